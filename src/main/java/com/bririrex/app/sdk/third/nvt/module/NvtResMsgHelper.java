/*
 * Builds the arguments for album commands and parses the device's XML file list into album
 * entries. Each File element's child tags give the name, path, size, attribute bits and creation
 * time. Named entries become a VVideo or a VImage, depending on the name. The list is sorted and
 * handed to the download manager of the LocalResService passed in at construction.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 资源操作相关消息处理
 **/
public class NvtResMsgHelper {
	private static final String TAG = "NvtResMsgHelper";

	private LocalResService resMgr;

	public NvtResMsgHelper(NvtResMsgHandler resMsgHandler,
                            LocalResService nvtLocalResService){
		this.resMgr = nvtLocalResService;
	}


	/**获取删除文件时的URL*/
	public  String getDelRemoteFile(VBaseFile file) {
		return file.remoteUrl;
	}


	/**
	 * Reads every File element in the reply. Nothing is sent to the download manager when the
	 * reply has no document or yields no named files.
	 */
	public void handlerRemoteResListQuery(RspMsg rspMsg) {
		Device dev = (Device) rspMsg.device;
		String hostUrl = dev.ipAddrStr;
		Document doc = ((XmlRspMsg) rspMsg).rstDom;
		if (null == doc)
			return;
		NodeList fileList = doc.getElementsByTagName("File");
		List<VBaseFile> files = new ArrayList<VBaseFile>();

		String fname = "";
		long fsize = 0;
		String fpath = "";
		long createTime = 0;
		int fattrVal = 0;
		boolean isLocked = false;
		// Device timestamps use slash-separated year, month and day, then 24-hour time, parsed in
		// the phone's default time zone.
		SimpleDateFormat frt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (int i = 0; i < fileList.getLength(); i++) {
			Node fileNode = fileList.item(i);
			NodeList rfList = fileNode.getChildNodes();
			for (int j = 0; j < rfList.getLength(); j++) {
				Node item = rfList.item(j);
				String nodeName = item.getNodeName();
				// Tag names are matched case-insensitively, and unknown child tags are skipped.
				if (nodeName.equalsIgnoreCase("NAME")) {
					fname = item.getTextContent();
				} else if (nodeName.equalsIgnoreCase("FPATH")) {
					fpath = item.getTextContent();
				} else if (nodeName.equalsIgnoreCase("SIZE")) {
					fsize = Long.valueOf(item.getTextContent());
				} else if (nodeName.equalsIgnoreCase("ATTR")) {
					// ATTR is hexadecimal text. For example, 21 parses to 33, whose bit 0 is set,
					// so the file is locked; 20 parses to 32 and is not.
					fattrVal = Integer.valueOf(item.getTextContent(),16); // 16进制
					isLocked = (fattrVal & 0x00000001) == 1; // bit[0]

				} else if (nodeName.equalsIgnoreCase("TIME")) {
					// An empty TIME leaves createTime untouched, while text that fails to parse
					// falls back to the current phone time.
					try {
						String ctimeStr = item.getTextContent();
						if (!StringUtils.isEmpty(ctimeStr)) {
							Date CreateDt = frt.parse(ctimeStr);
							createTime = CreateDt.getTime();
						}
					} catch (Exception e) {
						createTime = System.currentTimeMillis();
					}
				}
			}
			// Entries without a name are dropped.
			if (!StringUtils.isEmpty(fname)) {
				// FileUtils.isVideo decides the class from the name; everything that is not a
				// video is treated as an image.
				if(FileUtils.isVideo(fname)){
					VBaseFile toedit = new VVideo(fname, dev);
					toedit.createTime = createTime;
					toedit.remoteUrl = fpath;
					toedit.fileAttr = fattrVal;
					toedit.fileSize = fsize;
					toedit.isLocked = isLocked;
					files.add(toedit);
				}else {
					VBaseFile toedit = new VImage(fname, dev);
					toedit.createTime = createTime;
					toedit.remoteUrl = fpath;
					toedit.fileAttr = fattrVal;
					toedit.fileSize = fsize;
					toedit.isLocked = isLocked;
					files.add(toedit);
				}
				
			}
		}
		if (files.size() <= 0)
			return;
		// Sorting uses VBaseFile's natural ordering before the list replaces the device's file
		// entries in the download manager.
		Collections.sort(files);
		resMgr.downMgr.updateFiles(dev,files,false,false);
	}
}

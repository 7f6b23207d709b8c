/*
 * Parses XML replies from the device and writes the results into the Device carried by the
 * response, mostly its params, recordInfo and URL or version fields. Each parser works only when
 * the response is an XmlRspMsg and reads its rstDom. Most check the first Status element and read
 * the first Value or String element only when that status is 0. getElementsByTagName searches the
 * whole document, so the first match in document order wins. Some parsers also write faultNo or
 * dataStr back onto the response for the caller to read.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 设备操作相关响应消息处理
 **/
public class NvtDeviceMsgHelper {
	private DeviceService devMgr = null;

	public NvtDeviceMsgHelper() {
		// The DeviceService is looked up from AppLib once, so AppLib must be initialised before
		// the helper is built.
		this.devMgr = AppLib.getInstance().devMgr;
	}

	public void handleGeneralDev(RspMsg rspMsg) {

	}

	/**
	 * Reads a flat list of setting ID and value pairs from the root element and copies the known
	 * IDs into dev.params. Unknown IDs are ignored, and settings absent from the reply keep their
	 * old values.
	 */
	public void handleDevBaseInfo(RspMsg rspMsg) {
		Device dev = (Device) rspMsg.device;
		// cfg is the device's own params object, so every assignment below changes live device
		// state directly.
		DeviceParamInfo cfg = dev.params;
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			if(doc == null)
				return;
			NodeList deviceInfoList = doc.getChildNodes();  //响应获取基础信息消息
			int deviceInfoListLth = deviceInfoList.getLength();
			if(deviceInfoListLth > 0){
				// The first child of the document is taken as the root whose children hold the
				// pairs.
				Node DeviceInfo = deviceInfoList.item(0);  //<DeviceInfo></DeviceInfo>节点
				NodeList Components = DeviceInfo.getChildNodes();  // <Components></Components>节点，该节点默认下一级是Component
				int ComponentLth = Components.getLength();
				
				if (ComponentLth > 0) {
					List<Element> componentElements = new ArrayList<Element>();
					// Only element nodes are kept, so whitespace text between tags does not break
					// the pairing.
					for(int i=0;i<ComponentLth;i++){
						if(Components.item(i).getNodeType() == Node.ELEMENT_NODE){
							componentElements.add((Element)Components.item(i));
						}
					}
					// Element children are consumed two at a time. For example, elements with text
					// 2004 then 1 set isWdrOn to true.
					for(int i=0;i<componentElements.size();i+=2){
						Element component = componentElements.get(i);  //component的ID
						Element valueElement =componentElements.get(i+1);//component的Value
						// A non-numeric ID or numeric value throws NumberFormatException out of
						// the method, and pairs already applied stay applied.
						int id = Integer.parseInt(component.getTextContent());
						String valueStr = valueElement.getTextContent();
						switch (id) {
						case 2002:
							cfg.graphicQC = Integer.valueOf(valueStr);  //录像质量
							break;
						case 2003:
							cfg.recordIntervalTime = Integer.valueOf(valueStr);  //循环录像
							break;
						case 2004:
							// Any value other than the exact text 0 counts as on, so both 1 and 2
							// give true.
							cfg.isWdrOn = !valueStr.equals("0");  //WDR
							break;
						case 2006:
							cfg.isMotionDet = !valueStr.equals("0");  //移动监测
							break;
						case 2007:
							cfg.isOpenMIC = !valueStr.equals("0");  //录音开关
							break;
						case 2008:
							cfg.isDateImprint = !valueStr.equals("0");  //日期水印
							break;
						case 2010:
							cfg.graphicLiveQC = Integer.valueOf(valueStr);  //直播画质
							break;
						case 2011:
							cfg.gSensor = Integer.valueOf(valueStr);  //Gsensor
							break;
						case 2012:
							cfg.isAutoRecordOn = !valueStr.equals("0");  //自动录像
							break;
						case 2016:
							dev.recordInfo.isStarted = !valueStr.equals("0");  //录像状态
							// Unlike the other settings, recording state is also broadcast, with
							// the new Boolean as the payload.
							AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, dev.recordInfo.isStarted);
							break;
						case 3009:
							cfg.tvmode = Integer.valueOf(valueStr);  //电视制式
							break;
						case 1002:
							cfg.captureSize = Integer.valueOf(valueStr);
							break;
						default:
							break;
						}
					}	
				}
			}
		}
	}

	/**
	 * A nonzero Status leaves the stored sdcardStatus unchanged. The Value element is read only
	 * when Status is 0.
	 */
	public void handleQuerySdCardStatus(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList statusList = doc.getElementsByTagName("Status");
			if(statusList.getLength() > 0) {
				int status = Integer.parseInt(statusList.item(0).getTextContent());
				if(status == 0){
					NodeList valueList = doc.getElementsByTagName("Value");
					if(valueList.getLength() > 0)
						((Device) rspMsg.device).params.sdcardStatus = Integer.valueOf(valueList.item(0).getTextContent());
				}
			}
		}
	}	
	
	/**
	 * On status 0, the first String element becomes the device's update source URL. Otherwise the
	 * previous URL is kept.
	 */
	public void handleQueryUpdateSource(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList statusList = doc.getElementsByTagName("Status");
			if(statusList.getLength() > 0) {
				int status = Integer.parseInt(statusList.item(0).getTextContent());
				if(status == 0){
					NodeList stringList = doc.getElementsByTagName("String");
					if(stringList.getLength() > 0)
						((Device) rspMsg.device).updateSourceUrl = stringList.item(0).getTextContent();
				}
			}
		}
	}	
	
	/**
	 * Unlike the SD card and update-source parsers, this copies Status into faultNo, so the caller
	 * sees the device's own error code. On success the URL goes into rspMsg.dataStr rather than
	 * onto the Device.
	 */
	public void handleQueryUpdateUploadUrl(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList statusList = doc.getElementsByTagName("Status");
			if(statusList.getLength() > 0) {
				int status = Integer.parseInt(statusList.item(0).getTextContent());
				rspMsg.faultNo = status;
				if(status == 0){
					NodeList stringList = doc.getElementsByTagName("String");
					if(stringList.getLength() > 0)
						rspMsg.dataStr = stringList.item(0).getTextContent();
				}
			}
		}
	}
	
	/**
	 * There is no Status check here; the first Value element is stored as batteryStatus whatever
	 * the status.
	 */
	public void handleQueryBatteryStatus(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList valueList = doc.getElementsByTagName("Value");
			if(valueList.getLength() > 0)
				((Device) rspMsg.device).batteryStatus = Integer
						.parseInt(valueList.item(0).getTextContent());
		}
	}
	
	/**
	 * Status becomes faultNo. On success, Value is the elapsed recording time in seconds: 0 marks
	 * recording stopped, and 125 calls started(125).
	 */
	public void handleQueryRecordStatus(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList statusList = doc.getElementsByTagName("Status");
			if(statusList.getLength() > 0){
				rspMsg.faultNo = Integer.parseInt(statusList.item(0).getTextContent());
				if(rspMsg.faultNo == 0){
					NodeList valueList = doc.getElementsByTagName("Value");
					if(valueList.getLength() > 0) {
						int secs = Integer.valueOf(valueList.item(0).getTextContent());
						if(secs == 0)
							((Device) rspMsg.device).recordInfo.stoped();
						else
							((Device) rspMsg.device).recordInfo.started(secs);
					}
				}
			}
		}
	}
	
	/**
	 * No Status check; the first String element is stored as the device version.
	 */
	public void handleQueryVersion(RspMsg rspMsg) {
		if(rspMsg instanceof XmlRspMsg) {
			Document doc = ((XmlRspMsg) rspMsg).rstDom;
			NodeList valueList = doc.getElementsByTagName("String");
			if(valueList.getLength() > 0)
				((Device) rspMsg.device).version = valueList.item(0).getTextContent();
		}
	}
}

/*
 * Turns device messages into resource-list changes for LocalResService. Event lists from query
 * responses and single event mails become VImage and VVideo entries passed to downMgr.updateFiles.
 * Expiry mails become removals from downMgr and from the live manager's playback links. Delete
 * commands get a JSON detail built from file names. An empty query result instead purges the files
 * of the device's album that are not yet downloaded, refreshes the photo folder list and resets
 * the device's remote file count.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk资源消息分别的处理
 * 
 */
public class ResMsgHandlerHelper {
    private static final String TAG = "ResMsgHandlerHelper";

    private LocalResService resMgr;

    public ResMsgHandlerHelper(ResMsgHandler handler, LocalResService resManager) {

        resMgr = resManager;
    }



    /**
     * Produces {"file":[name,...]} from the file list in paramObj. The array is put into the
     * object before it is filled, which works because org.json stores the array reference. A
     * paramObj that is not a List throws ClassCastException, which the JSONException catch does
     * not cover.
     */
    public String getResEventDelDetail(SendMsg sMsg) {
        JSONObject jo = new JSONObject();
        try {
            @SuppressWarnings("unchecked")
            List<VBaseFile> fileList = (List<VBaseFile>) sMsg.paramObj;
            JSONArray jArray = new JSONArray();
            jo.put("file", jArray);
            for (VBaseFile file : fileList) {
                jArray.put(file.name);
            }
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jo.toString();
    }


    /**
     * 处理远程http请求的资源列表，将其放入下载列表
     */
    public void handlerRemoteResListQuery(RspMsg rspMsg) {
        // Only JSON responses carry an event list; other response types are ignored without any
        // purge.
        if (!(rspMsg instanceof JsonRspMsg)) {
            return;
        }
        JSONArray jArray = ((JsonRspMsg) rspMsg).jsonRstData.optJSONArray("event");
        if (jArray != null && jArray.length() > 0) {
            List<VBaseFile> fileList = new ArrayList<VBaseFile>();
            // Each event may yield a cover image, an S-rate video and a B-rate video. Entries that
            // are not objects are skipped.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jo = jArray.optJSONObject(i);
                if (jo != null) {
                    VImage img = null;
                    //封面图
                    String imgName = jo.optString("imgname");
                    if (!StringUtils.isEmpty(imgName)) {
                        img = new VImage(imgName,(Device)rspMsg.device);
                        img.fileSize = jo.optLong("imgsize");
                        fileList.add(img);
                    }

                    //s档视频
                    String fileName = jo.optString("svideoname");
                    if (!StringUtils.isEmpty(fileName)) {
                        VVideo svideo = new VVideo(fileName,(Device)rspMsg.device);
                        svideo.startTime = jo.optLong("sstarttime");
                        svideo.endTime = jo.optLong("sendtime");
                        // Times are in seconds and duration is stored in milliseconds, and it is
                        // set only when positive. Example: sstarttime 100 and sendtime 130 give
                        // duration 30000.
                        long du = svideo.endTime - svideo.startTime;
                        if(du>0){
                            svideo.duration = du*1000;
                        }
                        svideo.fileSize = jo.optLong("svideosize");
                        svideo.codeRate = VVideo.CODE_RATE_SMALL;
                        fileList.add(svideo);

                        // The cover image first links to the S video. A B video in the same event
                        // then overwrites this link.
                        if (img != null) {
                            img.attachVideoUrl = svideo.localUrl;
                        }
                    }

                    //b档视频
                    fileName = jo.optString("bvideoname");
                    if (!StringUtils.isEmpty(fileName)) {
                        VVideo bvideo = new VVideo(fileName,(Device)rspMsg.device);
                        bvideo.startTime = jo.optLong("bstarttime");
                        bvideo.endTime = jo.optLong("bendtime");
                        long du = bvideo.endTime - bvideo.startTime;
                        if(du>0){
                            bvideo.duration = du*1000;
                        }
                        bvideo.fileSize = jo.optLong("bvideosize");
                        bvideo.codeRate = VVideo.CODE_RATE_BIG;
                        fileList.add(bvideo);
                        if (img != null) {
                            img.attachVideoUrl = bvideo.localUrl;
                        }
                    }
                }
            }
            // Passes the device, the built list and the flags true and false to updateFiles, then
            // returns so the purge below runs only for a missing or empty list.
            resMgr.downMgr.updateFiles((Device) rspMsg.device, fileList, true, false);
            return;
        }

        //没有查询到列表资源，则清空所有未下载的视频图片
        int albumId = VAlbum.getIdByDevice((Device) rspMsg.device);
        resMgr.imageDao.deleteNoneDownload(albumId);
        resMgr.videoDao.deleteNoneDownload(albumId);
        // 更新查询列表目录
        resMgr.photosModeHandler.updateFolderList(false);
        ((Device) rspMsg.device).remoteFileNum = 0;
        resMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, rspMsg.device);
    }

    /**
     * 处理设备上报的事件文件，加入下载列表
     */
    public void mailHandleEventOccured(Device device, JSONObject jData) {
        List<VBaseFile> fileList = null;
        fileList = new ArrayList<VBaseFile>();
        VImage img = null;
        // The rear device is used only when the device is hardware-associated and has a non-empty
        // association list, and then it is always the first entry.
        Device rearDev = device.isAssociateByHard() && device.associationdevList!=null && !device.associationdevList.isEmpty()
                ? device.associationdevList.get(0): null;
        Device subDev = device;
        String bVideoname = jData.optString("bvideoname");
        String jpgName = jData.optString("imgname");
        subDev = device;
        // Once subDev switches to the rear device it is never switched back. Later files and the
        // final updateFiles call all use the last device chosen.
        if(VBaseFile.isRearCamFile(jpgName) && rearDev !=null){
            subDev = rearDev;
        }
        // The cover image is added only when the event has no B video name.
        if (StringUtils.isEmpty(bVideoname)) {
            if (!StringUtils.isEmpty(jpgName)) {
                img = new VImage(jpgName, subDev);
                img.fileSize = jData.optLong("imgsize");
                fileList.add(img);
            }
        }

        // S档视频处理
        String sVideoname = jData.optString("svideoname");
        if(VBaseFile.isRearCamFile(sVideoname)&& rearDev !=null){
            subDev = rearDev;
        }
        if (!StringUtils.isEmpty(sVideoname)) {
            VVideo svideo = new VVideo(sVideoname, subDev);
            svideo.startTime = jData.optLong("sstarttime");
            svideo.endTime = jData.optLong("sendtime");
            long du = svideo.endTime - svideo.startTime;
            if (du > 0) {
                svideo.duration = du * 1000;
            }
            svideo.fileSize = jData.optLong("svideosize");
            svideo.codeRate = VVideo.CODE_RATE_SMALL;
            fileList.add(svideo);
            if (img != null) {
                img.attachVideoUrl = svideo.localUrl;
            }
        }

        // B档视频处理
        if(VBaseFile.isRearCamFile(bVideoname)&& rearDev !=null){
            subDev = rearDev;
        }
        if (!StringUtils.isEmpty(bVideoname)) {
            VVideo bvideo = new VVideo(bVideoname, subDev);
            bvideo.startTime = jData.optLong("bstarttime");
            bvideo.endTime = jData.optLong("bendtime");
            long du = bvideo.endTime - bvideo.startTime;
            if (du > 0) {
                bvideo.duration = du * 1000;
            }else if(GlobalConfig.isGeometry()){
                long timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                long time = (bvideo.createTime + timeOffset )/ 1000;
                bvideo.startTime = time;
                bvideo.endTime = bvideo.startTime + bvideo.duration / 1000;
            }
           
            bvideo.fileSize = jData.optLong("bvideosize");
            bvideo.codeRate = VVideo.CODE_RATE_BIG;
            fileList.add(bvideo);
            if (img != null) {
                img.attachVideoUrl = bvideo.localUrl;
            }
        }

        // 所有文件加入下载列表
        resMgr.downMgr.updateFiles(subDev, fileList, true, true);

    }

    public void mailHandleEventOverdue(Device device, JSONObject jData) {
        // The expiry mail's "file" array lists names only. Each name becomes a VImage if it ends
        // in .JPG, compared case-insensitively, and a VVideo otherwise. Rear-camera names go to
        // the rear device when one exists.
        ArrayList<VBaseFile> subFileNameList = new ArrayList<VBaseFile>();
        Device subDev = null;
        Device rearDev = device.isAssociateByHard() && device.associationdevList!=null && !device.associationdevList.isEmpty()
                ? device.associationdevList.get(0): null;
        try {
            JSONArray jArray = jData.optJSONArray("file");
            for (int i = 0; i < jArray.length(); i++) {
                String name = jArray.getString(i);
                subDev = device;
                if(VBaseFile.isRearCamFile(name)&& rearDev !=null){
                    subDev = rearDev;
                }
                if(name.toUpperCase().endsWith(".JPG")){
                    subFileNameList.add(new VImage(name, subDev));
                }else {
                    subFileNameList.add(new VVideo(name, subDev));
                }

            }


            resMgr.downMgr.remove(subFileNameList);
            // Playback link events are cleared on the main device and, when present, on the rear
            // device, using the same list for both.
            AppLib.getInstance().liveMgr.removePlaybackLinkEvent(device, subFileNameList);
            if(rearDev!=null){
                AppLib.getInstance().liveMgr.removePlaybackLinkEvent(rearDev, subFileNameList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VLog.v(TAG, "mailHandleEventOverdue exception: " + jData.toString(), e);
        }
        // This runs after the try, so it also fires after a JSONException, carrying whatever names
        // were parsed before the failure.
        resMgr.notifyMessage(GlobalMsgID.RESOURCE_REMOTE_FILE_CHANGE, subFileNameList);
    }

    public void getResQueryCmdDetail(SendMsg sMsg) {

    }
}

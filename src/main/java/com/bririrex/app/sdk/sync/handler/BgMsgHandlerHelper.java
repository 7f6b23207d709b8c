/*
 * Turns JSON responses from a device into model updates: one method copies the session id onto the
 * response's device, and the other expands each event in a remote resource list into image and
 * video file entries for the background download manager. Both expect rspMsg.device to be a Device
 * and only read data when the response is a JsonRspMsg.
 */
package com.bririrex.app.sdk.sync.handler;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgMsgHandlerHelper {
    public static final String TAG = "BgMsgHandlerHelper";

    /**
     * The device is returned unchanged when the response is not JSON; a missing "acSessionId" key
     * sets session to the empty string through optString.
     */
    protected Device updateDeviceSession(RspMsg rspMsg) {
        Device d = (Device) rspMsg.device;
        if(rspMsg instanceof JsonRspMsg){
            JsonRspMsg jRsp = (JsonRspMsg)rspMsg;
            d.session = jRsp.jsonRstData.optString("acSessionId");
        }
        return d;
    }

    public void handlerRemoteResListQuery(RspMsg rspMsg){
        if(!(rspMsg instanceof JsonRspMsg)){
            VLog.v(TAG, "query remote res list is error. " + rspMsg);
            return;
        }

        JsonRspMsg jRsp = (JsonRspMsg)rspMsg;
        // A missing "event" key yields null and takes the same empty branch as a zero-length
        // array.
        JSONArray jsonArr = jRsp.jsonRstData.optJSONArray("event");
        if(jsonArr!=null&&jsonArr.length()>0){
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            for(int i=0;i<jsonArr.length();i++){
                JSONObject obj = jsonArr.optJSONObject(i);
                // Entries that are not JSON objects are skipped without adding anything.
                if(obj==null){
                    continue;
                }

                //添加图片文件
                String imageName = obj.optString("imgname");
                VImage image = null;
                if(!StringUtils.isEmpty(imageName)) {
                    image = new VImage(imageName, (Device) rspMsg.device);
                    image.fileSize = obj.optLong("imgsize");
                    list.add(image);
                }

                //添加视频文件(svideo)
                String sVideoName = obj.optString("svideoname");
                VVideo vVideo = null;
                if(!StringUtils.isEmpty(sVideoName)) {
                    vVideo = new VVideo(sVideoName, (Device) rspMsg.device);
                    vVideo.startTime = obj.optLong("sstarttime");
                    vVideo.endTime = obj.optLong("sendtime");
                    // Start and end are in seconds, so start 100 and end 130 give 30 and a
                    // duration of 30000 ms; when end is not after start, duration keeps its
                    // default.
                    long d = vVideo.endTime - vVideo.startTime;
                    if(d > 0){
                        vVideo.duration = d * 1000;//毫秒
                    }
                    vVideo.fileSize = obj.optLong("svideosize");
                    vVideo.codeRate = VVideo.CODE_RATE_SMALL;
                    list.add(vVideo);
                    // Links the event's image to its small video when both names are present.
                    if(image != null) {
                        image.attachVideoUrl = vVideo.localUrl;
                    }
                }

                //添加视频文件(bvideo)
                String bVideoName = obj.optString("bvideoname");
                if(!StringUtils.isEmpty(bVideoName)){
                    // The variable is reused, so when both videos exist the image's link below is
                    // overwritten with the big video's localUrl.
                    vVideo = new VVideo(bVideoName, (Device) rspMsg.device);
                    vVideo.startTime = obj.optLong("bstarttime");
                    vVideo.endTime = obj.optLong("bendtime");
                    long d = vVideo.endTime - vVideo.startTime;
                    if(d > 0){
                        vVideo.duration = d * 1000;//毫秒
                    }
                    vVideo.fileSize =obj.optLong("bvideosize");
                    vVideo.codeRate = VVideo.CODE_RATE_BIG;
                    list.add(vVideo);
                    if(image != null) {
                        image.attachVideoUrl = vVideo.localUrl;
                    }
                }
            }

            // Events with no usable names leave the list empty, and an empty list is still passed
            // on here.
            BgProcessService.getInstance().downMgr.updateRemoteFileList(list, true, false);
        }else{
            VLog.v(TAG, "remote res list is empty.");
            // With no events, the stored file count for the device's bssid is set to zero.
            BgProcessService.getInstance().devDao.updateFileNumByBssid(((Device) rspMsg.device).bssid, 0);
        }
    }
}

/*
 * Turns pushed device GPS messages and query replies into calls on the shared TrackService, and
 * builds the JSON bodies for the two GPS setting commands. The mail methods feed live fixes,
 * g-sensor data and sport points into onRealTrackData, or add single new track files. The unpack
 * methods read a whole file listing and hand it to updateTrackList or updateTrackFiles. The GPS
 * state path is shared: unpackGpsState passes the reply JSON to mailGpsState, which updates the
 * state object held by the service and notifies listeners.
 */
package com.bririrex.app.sdk.bz.gpsmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.ElevationDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.TimeSpanInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：地图GPS相关行车轨迹消息获取
 */
public class TrackMsgHandlerHelper {
    private static final String TAG = "MapMsgHandlerHelper";
    private TrackService trackMgr;

    public TrackMsgHandlerHelper(){
        // Read once here; the helper keeps this reference for its whole life.
        trackMgr = AppLib.getInstance().trackMgr;
    }

    /**
     * Nothing is done when the device reports GPS data as ready.
     */
    public void mailGpsDataReady(JSONObject jobj) {
    }

    public void mailAddGitFile(Device dev, JSONObject jobj) {
        // New files are ignored until the service reports its base track list as loaded, and names
        // rejected by GpsTrack.isFileNameValid are dropped. The single name goes into the first of
        // updateTrackList's four list arguments, the one the listing code fills with .git names;
        // the other three stay null.
        String fileName = jobj.optString("file");
        if(trackMgr.isBaseTracksOk && GpsTrack.isFileNameValid(fileName)) {
            ArrayList<String> gitList = new ArrayList<String>();
            gitList.add(fileName);
            trackMgr.updateTrackList(dev, gitList, null,null,null);
        }
    }

    public void mailAddGpxFile(Device dev, JSONObject jobj) {
        // Same pattern as mailAddGitFile, but the name goes into the second argument, used for
        // .gpx files.
        String fileName = jobj.optString("file");
        if(trackMgr.isBaseTracksOk && GpsTrack.isFileNameValid(fileName)) {
            ArrayList<String> gpxList = new ArrayList<String>();
            gpxList.add(fileName);
            trackMgr.updateTrackList(dev, null, gpxList,null,null);
        }
    }

    public void mailAddGstFile(Device dev, JSONObject jobj) {
        // Same pattern, with the name in the third argument, used for .gst files.
        String fileName = jobj.optString("file");
        if(trackMgr.isBaseTracksOk && GpsTrack.isFileNameValid(fileName)) {
            ArrayList<String> gstList = new ArrayList<String>();
            gstList.add(fileName);
            trackMgr.updateTrackList(dev, null, null,gstList,null);
        }
    }

    public void mailAddGsxFile(Device dev, JSONObject jobj) {
        // Same pattern, with the name in the fourth argument, used for .gsx files.
        String fileName = jobj.optString("file");
        if(trackMgr.isBaseTracksOk && GpsTrack.isFileNameValid(fileName)) {
            ArrayList<String> gsxList = new ArrayList<String>();
            gsxList.add(fileName);
            trackMgr.updateTrackList(dev, null, null,null,gsxList);
        }
    }

    public void mailSportPointData(Device dev, JSONObject jobj) {
        // jobj may lack "gpsarr"; a missing array makes gjarr null and the loop is skipped, so
        // no GPS fix is found.
        TrackPointData trackPointData = TrackPointData.build(jobj.optString("sportdata"), dev);
        // When TrackPointData.build returns null the whole message is dropped.
        if(trackPointData != null) {
            JSONArray gjarr = jobj.optJSONArray("gpsarr");
            GpsRmcInfo gprmc = null;
            ElevationDatas gpgga = null;
            GpsRmcInfo tgprmc;
            ElevationDatas tgpgga;
            // The loop keeps the last valid $GPRMC and the last valid $GPGGA found in the array;
            // an invalid sentence never overwrites an earlier valid one, and other sentence types
            // are ignored.
            for (int i = 0; gjarr != null && i < gjarr.length(); i++) {
                String gpscmd = gjarr.optString(i);
                if(gpscmd.startsWith("$GPRMC")) {
                    tgprmc = new GpsRmcInfo(gpscmd);
                    if(tgprmc.isValid) {
                        gprmc = tgprmc;
                    }
                }else if (gpscmd.startsWith("$GPGGA")) {
                    tgpgga = ElevationDatas.build(gpscmd);
                    if(tgpgga.isValid) {
                        gpgga = tgpgga;
                    }
                }
            }
            // Elevation is attached only when both a valid RMC and a valid GGA were found; with no
            // valid RMC the point is still reported, with a null GPS fix.
            if(gprmc != null && gpgga != null) {
              gprmc.setElevation(gpgga);
            }
            trackPointData.setGps(gprmc);
            trackMgr.onRealTrackData(null, null, trackPointData);
        }
    }

    public void mailGsensorData(JSONObject jobj) {
        // The sensor data goes in the first argument of onRealTrackData, and the other two
        // arguments are null.
        SensorDatas sensorDatas = SensorDatas.build(jobj.optString("gsensordata"));
        trackMgr.onRealTrackData(sensorDatas, null, null);
    }

    public void mailGpsData(JSONObject jobj) {
        // The RMC fix is forwarded even if it did not parse as valid; setElevation ignores an
        // invalid GGA, leaving elevation at its invalid default.
        GpsRmcInfo gpsRmcInfo = new GpsRmcInfo(jobj.optString("gpsdata"));
        ElevationDatas ggaData = ElevationDatas.build(jobj.optString("ggadata"));
        gpsRmcInfo.setElevation(ggaData);
        trackMgr.onRealTrackData(null, gpsRmcInfo, null);
    }

    public void mailGpsState(JSONObject jobj) {
        // optInt returns 0 when "gpsstate" is missing, which leaves the device flags untouched.
        trackMgr.gpsStateInfo.state = jobj.optInt("gpsstate");
        //更新本地设备通道。
        if (trackMgr.gpsStateInfo.state>0) {
            Device curConnDev = AppLib.getInstance().devMgr.getCurConnectDev();
            // The isSupportGps check means the capability update runs once per device. The
            // in-memory flag, the global flag and the stored row keyed by bssid are all set to
            // true, and nothing here resets them.
            if(curConnDev != null&& !curConnDev.isSupportGps) {
                curConnDev.isSupportGps = true;
                GlobalConfig.IS_SUPPORT_GPS = true;
                AppLib.getInstance().devMgr.devDao.updateGpsEnableByBssid(curConnDev.bssid, true);
            }
        }
        // The same gpsStateInfo instance is sent each time, so listeners holding it see later
        // state changes.
        trackMgr.notifyMessage(GlobalMsgID.GPS_STATE_CHANGE, trackMgr.gpsStateInfo);
    }

    public String packTimeBucket(SendMsg msg) {
        // paramObj must be a non-null list of TimeSpanInfo; an empty list produces {"data":[]},
        // and each span becomes an object with start_time and end_time strings.
        ArrayList<TimeSpanInfo> spans = (ArrayList<TimeSpanInfo>) msg.paramObj;
        JSONObject jobj = new JSONObject();
        JSONArray jarr = new JSONArray();
        try {
            for (TimeSpanInfo t : spans) {
                JSONObject j = new JSONObject();
                j.put("start_time", t.getStartStr());
                j.put("end_time", t.getEndStr());
                jarr.put(j);
            }
            jobj.put("data", jarr);
        } catch (JSONException e) {
            // On a JSONException the error is logged, and the body may come back without the
            // "data" array.
            VLog.e(TAG, "", e);
        }
        return jobj.toString();
    }

    public String packTrackDivideTime(SendMsg msg) {
        JSONObject jobject = new JSONObject();
        // A null Integer makes org.json remove the key, so the body becomes "{}".
        Integer divideTime = (Integer)msg.paramObj;
        try {
            jobject.put("divide_time", divideTime);
        } catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jobject.toString();
    }


    public void unpackTrackTarList(RspMsg rspMsg) {
        // Replies that are not JSON are ignored.
        if(rspMsg instanceof JsonRspMsg == false)
            return;
        JsonRspMsg jRspMsg = (JsonRspMsg) rspMsg;
        JSONArray fileArr = jRspMsg.jsonRstData.optJSONArray("file");
        // An absent or empty "file" array returns before updateTrackList is called, so the
        // service's current lists are kept.
        if (fileArr == null || fileArr.length() == 0)
            return;
        ArrayList<String> gitList = new ArrayList<String>();
        ArrayList<String> gpxList = new ArrayList<String>();
        for (int i = 0; i < fileArr.length(); i++) {
            JSONObject gitObj = fileArr.optJSONObject(i);
            String gitname = gitObj.optString("name");
            if(StringUtils.isEmpty(gitname) ||  (!GpsTrack.isFileNameValid(gitname))){
                continue;
            }
            // Names ending in neither .git nor .gpx are dropped.
            if(gitname.endsWith(".git")) {
                gitList.add(gitname);
            }else  if(gitname.endsWith(".gpx")){
                gpxList.add(gitname);
            }
        }
        // Both lists are sorted before being handed over, with the .gst and .gsx arguments left
        // null.
        StringUtils.sort(gitList, true);
        StringUtils.sort(gpxList, true);
        trackMgr.updateTrackList((Device) rspMsg.device, gitList, gpxList,null,null);
    }

    public void unpackTrackList(RspMsg rspMsg) {
        if(rspMsg instanceof JsonRspMsg == false)
            return;
        JsonRspMsg jRspMsg = (JsonRspMsg) rspMsg;
        JSONArray fileArr = jRspMsg.jsonRstData.optJSONArray("files");
        if (fileArr == null || fileArr.length() == 0)
            return;
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 0; i < fileArr.length(); i++) {
            // Unlike the tar listings, these entries are taken as plain strings, with no emptiness
            // or name check and no sorting.
            String rdFileName = fileArr.optString(i);
            files.add(rdFileName);
        }
        trackMgr.updateTrackFiles((Device)rspMsg.device, files);
    }
    public void unpackSensorTarList(RspMsg rspMsg) {
        if(rspMsg instanceof JsonRspMsg == false)
            return;
        JsonRspMsg jRspMsg = (JsonRspMsg) rspMsg;
        JSONArray fileArr = jRspMsg.jsonRstData.optJSONArray("file");
        if (fileArr == null || fileArr.length() == 0)
            return;
        ArrayList<String> gstList = new ArrayList<String>();
        ArrayList<String> gsxList = new ArrayList<String>();
        for (int i = 0; i < fileArr.length(); i++) {
            JSONObject gitObj = fileArr.optJSONObject(i);
            String gsxname = gitObj.optString("name");
            if(StringUtils.isEmpty(gsxname)|| (!GpsTrack.isFileNameValid(gsxname))){
                continue;
            }
            // Same filtering as unpackTrackTarList, here splitting .gst and .gsx names into the
            // last two arguments.
            if(gsxname.endsWith(".gst")) {
                gstList.add(gsxname);
            }else  if(gsxname.endsWith(".gsx")){
                gsxList.add(gsxname);
            }
        }
        StringUtils.sort(gstList, true);
        StringUtils.sort(gsxList, true);
        trackMgr.updateTrackList((Device) rspMsg.device, null, null,gstList,gsxList);
    }

    public void unpackGpsState(RspMsg rMsg) {
        if(rMsg instanceof JsonRspMsg == false)
            return;
        JsonRspMsg jRspMsg = (JsonRspMsg) rMsg;
        // Reuses the push handler, so a queried state and a pushed state update the device and
        // notify listeners the same way.
        mailGpsState(jRspMsg.jsonRstData);
    }
}

/*
 * Routes GPS and track commands, and the GPS messages the device pushes, to TrackMsgHandlerHelper.
 * The transport layer asks getRealCmd for the command name and getSendCmdDetail for the request
 * body. Replies to those requests go to handleSynMsg, and pushed messages go to handleMailMsg.
 * This class only picks the case; all parsing, packing and state changes happen in the one helper
 * it owns, which writes into the shared track service.
 */
package com.bririrex.app.sdk.bz.gpsmgr.handler;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * 描述：地图GPS相关行车轨迹消息获取
 */
public class TrackMsgHandler implements IMsgHandler{
    private static final String TAG = "MapMsgHandler";
    /**
     * The helper reads AppLib's track service once, when it is built, so that service must already
     * exist when this handler is constructed.
     */
    private TrackMsgHandlerHelper helper = new TrackMsgHandlerHelper();
    @Override
    public String getRealCmd(AbsApi cmd) {
        // Every listed case breaks without change, so the wire command is always the API's own
        // cmdName.
        String realCmd = cmd.cmdName;
        switch (cmd) {
            case GPS_STATE_QUERY: break;
            case GPS_FILE_TAR_QUERY: break;
            case TRACK_FILES_QUERY: break;
            case GSENSOR_FILE_TAR_QUERY: break;
            case GPS_SET_PACKBACK_FILE: break;
            case GPS_SET_TrackDivideTime: break;
            default:break;
        }
        return realCmd;
    }

    @Override
    public String getSendCmdDetail(AbsApi cmd, SendMsg msg) {
        // Only the two setting commands carry a body; queries and unknown commands send an empty
        // string.
        String detailCmd = "";
        switch (cmd) {
            case GPS_STATE_QUERY: break;
            case GPS_FILE_TAR_QUERY: break;
            case TRACK_FILES_QUERY: break;
            case GSENSOR_FILE_TAR_QUERY: break;
            case GPS_SET_PACKBACK_FILE:
                detailCmd = helper.packTimeBucket(msg);
                break;
            case GPS_SET_TrackDivideTime:
                detailCmd = helper.packTrackDivideTime(msg);
                break;
            default:break;
        }
        return detailCmd;
    }
    @Override
    public void handleMailMsg(final Device dev, Object cmd, final JSONObject jobj) {
        // The cast is unconditional, so callers must pass a VYMailMsg; any other type throws
        // ClassCastException before the switch.
        VYMailMsg mCmd = (VYMailMsg)cmd;
        switch (mCmd) {
            // State, ready, raw GPS and g-sensor messages do not use the device, while sport
            // points and the four added-file messages pass it on so track lists are updated for
            // that device.
            case MSG_GpsState:
                helper.mailGpsState(jobj);
                break;
            case MSG_GpsDataReady:
                helper.mailGpsDataReady(jobj);
                break;
            case MSG_GpsData:
                helper.mailGpsData(jobj);
                break;
            case MSG_GsensorData:
                helper.mailGsensorData(jobj);
                break;
            case MSG_SportPointData:
                helper.mailSportPointData(dev, jobj);
                break;
            case MSG_AddGpxFile:
                helper.mailAddGpxFile(dev, jobj);
                break;
            case MSG_AddGitFile:
                helper.mailAddGitFile(dev, jobj);
                break;
            case MSG_AddGsxFile:
                helper.mailAddGsxFile(dev, jobj);
                break;
            case MSG_AddGstFile:
                helper.mailAddGstFile(dev, jobj);
                break;
            default:break;
        }
    }

    @Override
    public void handleSynMsg(AbsApi cmd, RspMsg rspMsg) {
        switch (cmd) {
            // Only the four queries have replies to parse; the two setting commands need no
            // further work on reply.
            case GPS_STATE_QUERY:
                helper.unpackGpsState(rspMsg);
                break;
            case GPS_FILE_TAR_QUERY:
                helper.unpackTrackTarList(rspMsg);
                break;
            case TRACK_FILES_QUERY:
                helper.unpackTrackList(rspMsg);
                break;
            case GSENSOR_FILE_TAR_QUERY:
                helper.unpackSensorTarList(rspMsg);
                break;
            case GPS_SET_PACKBACK_FILE: break;
            case GPS_SET_TrackDivideTime: break;
            default:
                break;
        }
    }

}

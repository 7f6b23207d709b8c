/*
 * Routes device traffic for resource management to ResMsgHandlerHelper. Event-occurred and
 * delete-event mails map to the helper's mail handlers. Successful event-query responses, for both
 * cameras, update the remote file list. The delete command gets its JSON detail from the helper.
 * All other messages and APIs are ignored, and the send detail for them is an empty string.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * SDK内部资源管理模块，用于处理DV的消息通信，获取DV视频资源列表，同步给内部服务，以供展示使用。
 */
public class ResMsgHandler implements IMsgHandler {
    private final static String TAG = "ResMsgHandler";

    private LocalResService resMgr;

    private ResMsgHandlerHelper helper;

    public ResMsgHandler() {
        // Uses the app-wide localResMgr, so it must be initialised on AppLib before this handler
        // is constructed.
        resMgr = AppLib.getInstance().localResMgr;
        helper = new ResMsgHandlerHelper(this,resMgr);
    }

    @Override
    public void handleMailMsg(Device device, Object w, JSONObject jData) {
        VYMailMsg vyMsg = (VYMailMsg) w;
        switch (vyMsg) {
            case MSG_EventOccured:
                helper.mailHandleEventOccured(device, jData);
                break;

            case MSG_DeleteEvent:
                helper.mailHandleEventOverdue(device, jData);
                break;

            default:
                break;
        }
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Any response with a non-zero faultNo is logged and dropped before dispatch, so the
        // helper only sees successful replies.
        if (rspMsg.faultNo != 0) {
            VLog.w(TAG, "faultNo:" + rspMsg.faultNo);
            return;
        }

        switch (api) {
            case RES_EVENT_QUERY:
            case RES_EVENT_QUERY_REAR:
                helper.handlerRemoteResListQuery(rspMsg);
                break;

            default:
                break;
        }
    }

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sMsg) {
        String detail = "";
        switch (api) {
            case RES_EVENT_DEL:
                detail = helper.getResEventDelDetail(sMsg);
                break;

            default:
                break;
        }
        return detail;
    }

}

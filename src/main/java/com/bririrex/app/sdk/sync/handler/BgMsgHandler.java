/*
 * Message handler for the background sync path that forwards synchronous responses to
 * BgMsgHandlerHelper. Only the login-session and remote-resource-query APIs trigger work. The real
 * command is the API's own cmdName, and send details come back as an empty string.
 */
package com.bririrex.app.sdk.sync.handler;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

public class BgMsgHandler implements IMsgHandler {
    /**
     * A single helper per handler; it keeps no state of its own, so sharing it across calls is
     * harmless.
     */
    private BgMsgHandlerHelper helper = new BgMsgHandlerHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String sendCmd = "";
        api.ordinal();
        return sendCmd;
    }

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Any API other than these two falls through to default and the response is dropped.
        switch (api) {
            case DEV_LOGIN_SESSION_REQ: {
                helper.updateDeviceSession(rspMsg);
            }
            break;
            case RES_EVENT_QUERY: {
                helper.handlerRemoteResListQuery(rspMsg);
            }
            break;
            default:break;
        }
    }

    @Override
    public void handleMailMsg(Device dev, Object apiObj, JSONObject msg) {
    }
}

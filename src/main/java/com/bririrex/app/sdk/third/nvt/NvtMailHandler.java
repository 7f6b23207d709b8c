/*
 * Message handler whose methods do nothing: both command lookups return null, and synchronous
 * responses and mail messages are ignored.
 */
package com.bririrex.app.sdk.third.nvt;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

public class NvtMailHandler implements IMsgHandler {

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        // Callers get null rather than an empty string for both the send detail and the real
        // command.
        return null;
    }

    @Override
    public String getRealCmd(AbsApi api) {
        return null;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
    }

    @Override
    public void handleMailMsg(Device dev, Object mailMsg, JSONObject jsonMsg) {
    }
}

/*
 * Uses PushMsgShowActivity's message list as it is and only swaps in its own picture download task
 * through the newThumbDownTask factory.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.utils.VRunnable;

import org.json.JSONObject;

/**
 * The message screen of the main "mine" tab: the push message list of PushMsgShowActivity, whose
 * pictures it downloads with its own task.
 */
public class PushMulitMsgNewShowActivity extends PushMsgShowActivity {
    public static final String TAG = "PushMulitMsgNewShowActivity";

    @Override
    protected VRunnable newThumbDownTask(MsgBaseAdaper adapter, JSONObject json, String localPath, VPushMsg msg) {
        return new PushMulitMsgNewShowActivityThumbDownTask(adapter, "push_msg_thumb_down", json, localPath, msg);
    }
}

/*
 * Downloads the picture at a push message's JSON "url" to localPath for the multi-message screen,
 * running inside a VRunnable. When the download finishes, the path goes to the activity's
 * msgHandler as MSG_THUMB_DOWN. When it fails, the caller's JSON loses thumbLocalUrl, msg.extend
 * is rebuilt from it and the message is saved through pushMgr.updateMsg. The caller's JSON and
 * message are changed in place, not copied.
 */
package com.bririrex.app.ui.activity;

import android.os.Message;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import org.json.JSONObject;

/**
 * Background task that downloads the picture at the JSON "url" into localPath, reporting success
 * to the multi-message screen's handler.
 */
class PushMulitMsgNewShowActivityThumbDownTask
  extends VRunnable
{
  /**
   * Written through the subclass name, but MsgBaseAdaper is the nested class it inherits from
   * PushMsgShowActivity; its activity's msgHandler receives the result.
   */
  final PushMulitMsgNewShowActivity.MsgBaseAdaper adapter;
  /**
   * This is the caller's own JSONObject, so the removal in onDownError is visible wherever the
   * caller still holds it.
   */
  final JSONObject json;
  final String localPath;
  final VPushMsg msg;
  
  PushMulitMsgNewShowActivityThumbDownTask(PushMulitMsgNewShowActivity.MsgBaseAdaper adapter, String name, JSONObject json, String localPath, VPushMsg msg)
  {
    super(name);
    this.adapter = adapter;
    this.json = json;
    this.localPath = localPath;
    this.msg = msg;
  }
  
  public void vrun()
  {
    // When "url" is absent, optString returns an empty string, and that is what gets passed to
    // startDownRemotePic.
    AppLib.getInstance().vodService.startDownRemotePic(this.json.optString("url"), this.localPath, new DownloadProgressListener()
    {
      public void onDownError(TransportException error)
      {
        // Drop the cached thumbnail path so the message no longer points at a missing file
        PushMulitMsgNewShowActivityThumbDownTask.this.json.remove("thumbLocalUrl");
        // Reserializes the JSON after removal so extend and the persisted message no longer carry
        // thumbLocalUrl.
        PushMulitMsgNewShowActivityThumbDownTask.this.msg.extend = PushMulitMsgNewShowActivityThumbDownTask.this.json.toString();
        // The log line uses the subclass's TAG and runs before updateMsg, so it records the exact
        // text that is saved.
        VLog.d(PushMulitMsgNewShowActivity.TAG, "onDownError msg.extent:" + PushMulitMsgNewShowActivityThumbDownTask.this.msg.extend.toString());
        AppLib.getInstance().pushMgr.updateMsg(PushMulitMsgNewShowActivityThumbDownTask.this.msg);
      }
      
      public void onDownloadSize(long downloadSize) {}
      
      public void onFinish(String localPath)
      {
        // Posts MSG_THUMB_DOWN with the downloaded path as obj; the handler must treat it as a
        // finished picture download.
        Message msg = Message.obtain();
        msg.what = PushMsgShowActivity.MSG_THUMB_DOWN;
        msg.obj = localPath;
        PushMulitMsgNewShowActivityThumbDownTask.this.adapter.activity.msgHandler.sendMessage(msg);
      }
      
      public boolean isInterrupt()
      {
        // Returns false on every call, so the download runs to completion or error.
        return false;
      }
      
      public void onStart(long totalSize) {}
      
      public void onStopped(String localPath) {}
    });
  }
}

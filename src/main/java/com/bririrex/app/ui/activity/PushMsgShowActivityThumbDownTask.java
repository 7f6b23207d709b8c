/*
 * Downloads the picture named by a push message's JSON "url" to localPath inside a VRunnable and
 * tells the activity's msgHandler when it is done. The download listener is the only link between
 * the network call and the screen. On success it posts MSG_THUMB_DOWN with the file path. On
 * failure it edits the JSON and the message it was given, then saves the message through
 * pushMgr.updateMsg, so the caller's objects change as well.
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
 * Background task that downloads the picture named by the message's JSON "url" into localPath and
 * reports the outcome to the activity.
 */
class PushMsgShowActivityThumbDownTask
  extends VRunnable
{
  /**
   * The callback uses this only to reach adapter.activity.msgHandler.
   */
  final PushMsgShowActivity.MsgBaseAdaper adapter;
  /**
   * The constructor stores the caller's own JSONObject, not a copy, so the removal in onDownError
   * changes the caller's JSON too.
   */
  final JSONObject json;
  final String localPath;
  final VPushMsg msg;
  
  PushMsgShowActivityThumbDownTask(PushMsgShowActivity.MsgBaseAdaper adapter, String name, JSONObject json, String localPath, VPushMsg msg)
  {
    super(name);
    this.adapter = adapter;
    this.json = json;
    this.localPath = localPath;
    this.msg = msg;
  }
  
  public void vrun()
  {
    // optString gives an empty string, not null, when "url" is missing, and that empty string is
    // what goes to startDownRemotePic.
    AppLib.getInstance().vodService.startDownRemotePic(this.json.optString("url"), this.localPath, new DownloadProgressListener()
    {
      public void onDownError(TransportException error)
      {
        // Drop the cached thumbnail path so the message no longer points at a missing file
        PushMsgShowActivityThumbDownTask.this.json.remove("thumbLocalUrl");
        // Writes the trimmed JSON back into extend before persisting, so the stored message
        // matches the in-memory JSON.
        PushMsgShowActivityThumbDownTask.this.msg.extend = PushMsgShowActivityThumbDownTask.this.json.toString();
        // Logged before updateMsg, so the log shows exactly the extend text that is saved.
        VLog.d(PushMsgShowActivity.TAG, "onDownError msg.extent:" + PushMsgShowActivityThumbDownTask.this.msg.extend.toString());
        AppLib.getInstance().pushMgr.updateMsg(PushMsgShowActivityThumbDownTask.this.msg);
      }
      
      public void onDownloadSize(long downloadSize) {}
      
      public void onFinish(String localPath)
      {
        // Result goes through the activity's handler as MSG_THUMB_DOWN with the path in obj; the
        // handler, not this callback, updates the UI.
        Message msg = Message.obtain();
        msg.what = PushMsgShowActivity.MSG_THUMB_DOWN;
        msg.obj = localPath;
        PushMsgShowActivityThumbDownTask.this.adapter.activity.msgHandler.sendMessage(msg);
      }
      
      public boolean isInterrupt()
      {
        // Always false, so this listener never asks to stop the download early.
        return false;
      }
      
      public void onStart(long totalSize) {}
      
      public void onStopped(String localPath) {}
    });
  }
}

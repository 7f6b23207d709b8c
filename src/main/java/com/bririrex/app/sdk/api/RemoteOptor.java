/*
 * Sends a command to a device and waits for the reply. A handler is chosen by the command's module
 * and the device's API type, and the send message is filled from it. The message goes over the
 * device's CMD transport. The reply is then checked for a session timeout and passed back through
 * the same handler.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

public class RemoteOptor {
    private static final String TAG = "RemoteOptor";

      private static RspMsg sendCtrlCmd(ITransport transport, 
              IMsgHandler handler, HttpSendMsg httpSendMsg, Object obj) {
         //发送同步命令
          String cmdStr = handler.getRealCmd((AbsApi)httpSendMsg.sendCmd); 
          if (StringUtils.isEmpty(cmdStr)) {
             // 不支持此命令
             return new RspMsg();
          }
          httpSendMsg.sendCmdStr = cmdStr;
          httpSendMsg.httpMethod = DevApiTypeMgr.getInstance().getCmdHttpMethod(httpSendMsg.device.devApiType);
          httpSendMsg.paramObj = obj;
          // The payload is built last because getSendCmdDetail receives httpSendMsg, so the
          // command string, HTTP method and parameter object are already on it.
          httpSendMsg.payloadStr = handler.getSendCmdDetail((AbsApi)httpSendMsg.sendCmd, httpSendMsg);
          
          return transport.sendSynCmd(httpSendMsg);
      }

      public static RspMsg synSendCtrlCmd(final Device device, AbsApi absApi,
              Object obj) {
          return synSendCtrlCmd(device, absApi, obj, null);
      }

      /**
       * 发送命令，使用同步的方式
       * 
       *
       */
      public static RspMsg synSendCtrlCmd(final Device device, AbsApi absApi,
          Object obj, IMsgHandler handler) {
          // A null device yields faultNo -1 at once; no handler is looked up and nothing is sent.
          if (null == device) {
             RspMsg rspMsg = new RspMsg();
             rspMsg.faultNo = -1;
             return rspMsg;
          }
          HttpSendMsg httpSendMsg = new HttpSendMsg(device);
          httpSendMsg.sendCmd = absApi;
    
          // An explicit handler overrides the lookup; otherwise, for example, DEV_REBOOT (module
          // 1) gets the module-1 handler for this device's devApiType.
          if (null == handler) {
             // 判断设备对应的协议处理类型
             handler = DevApiTypeMgr.getInstance().getMsgHandler(
                     absApi.module, device.devApiType);

         }
          
          RspMsg rspMsg;
          try {
              // Any exception from getting the transport or sending becomes TRANSPORT_LAYER_ERR.
              // That reply returns early without rspMsg.device set, so handleSynMsg is not called
              // and there is no pause.
              rspMsg = sendCtrlCmd(device.getTransportLayer(Device.CMD_TP), handler, httpSendMsg, obj);
          } catch (Exception e) {
              VLog.e(TAG, e);
              rspMsg = new RspMsg();
              rspMsg.faultNo = ErrCode.TRANSPORT_LAYER_ERR;
              return rspMsg;
          }
        
          //添加设备
          rspMsg.device = device;
          // session超时
          if (rspMsg.faultNo == ErrCode.LOGIN_SESSION_ERROR) {
              if(AppLib.getInstance().devMgr != null){
                  VLog.v(TAG, "session错误");
                  AppLib.getInstance().devMgr.reAuthOnSessionTimeOut(device, 0, false);
              }
          }
          
         // Handler errors, including Errors, are only logged, so the caller always gets the reply.
         try {
             handler.handleSynMsg(absApi, rspMsg);
         } catch (Throwable e) {
             VLog.e(TAG, e);
         }

          // Unless the device needs downloads one by one, each command ends with a 100 ms pause
          // before returning.
          if (!VerConstant.isDeviceNeedDownloadOneByOne(device)) {
             TimeUtils.sleep(100L);
          }
          return rspMsg;
      }
      
      //****************************************************************************
      //*****************************http请求*****************************************
      //****************************************************************************
      /**
       * 下载文件
       * 
       */
      public static void download(String url, File localFile, DownloadProgressListener downloadProgressListener) {
      }
      
      /**
       * 上传文件
       * 
       */
      public static void upload(String url, File localFile, UploadProgressListener uploadProgressListener) {
          
      }
}

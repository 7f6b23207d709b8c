/*
 * Sends device commands as HTTP requests and passes the replies to a parser picked by device API
 * type, and also handles file upload and download against the same host. init must run first: it
 * checks the config type and builds the base URL that sendSynCmd, upload and download all prefix
 * to their paths. sendSynCmd builds the URL, sets timeouts and session headers, sends, then hands
 * the status code and body to a parser that is cached per type in a SparseArray. The uploader,
 * downloader and parsers are each created on first use and then reused.
 */
package com.bririrex.app.sdk.transport.impl.http;

import android.util.SparseArray;

import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;
import com.bririrex.app.sdk.transport.phraser.VYRawRspHandler;
import com.bririrex.app.sdk.transport.phraser.third.mstar.MSTARRawResHandler;
import com.bririrex.app.sdk.transport.phraser.third.nvt.NVTRawRspHandler;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpTransport implements ITransport {
    
    private static final String _TAG_ = "HttpTransportLayer";
    
    /**
     * Commands listed here are sent and parsed as usual, but their request and response are not
     * written to the verbose log.
     */
    private final ArrayList<String> filterCmds = new ArrayList<String>();
    private String baseUrl = null;
    private HttpDownloader downloader;
    private HttpFileUploader uploader;
    /**
     * Lazily filled cache of parsers keyed by devApiType, so each type builds its parser at most
     * once.
     */
    private SparseArray<IRawRspPhraser> phrasers = new SparseArray<IRawRspPhraser>(3);
    public HttpConnInfo connInfo;
    public final String queryDevInfoCmd = "query_devinfo";
    
    //设备登录会话请求接口
    public final String DEV_LOGIN_SESSION_REQ_VY = "API_RequestSessionID";
    public final String DEV_LOGIN_SESSION_REQ_NVT = "custom=1&cmd=3023";
    
    public void andFilterLog(String cmd) {
        filterCmds.add(cmd);
    }
    
    private String buildUrl(String cmdStr) {
        return baseUrl + cmdStr;
    }
    
    private boolean isFilteredCmd(String cmd) {
        for (String c : filterCmds) {
            if (c == cmd)
                return true;
        }
        
        return false;
    }
    
    private boolean isMailboxCmd(String cmd) {
        return "API_GetMailboxData".equals(cmd);
    }
    
    private boolean isSessionReqCmd(String cmd) {
        return DEV_LOGIN_SESSION_REQ_VY.equals(cmd) 
                || DEV_LOGIN_SESSION_REQ_NVT.equals(cmd);
    }

    @Override
    public void init(ConnInfo config) throws TransportUnInitiallizedException{
        // Any other ConnInfo subtype is rejected before connInfo or baseUrl change.
        if(!(config instanceof HttpConnInfo)){
            throw new TransportUnInitiallizedException("config is not right.");
        }
        connInfo = (HttpConnInfo)config;
        StringBuilder sb = new StringBuilder();
        sb.append(connInfo.protol);
        sb.append("://");
        sb.append(connInfo.ipAddr);
        if(connInfo.port > 0){
            sb.append(":");
            sb.append(connInfo.port);
        }
        
        this.baseUrl = sb.toString();
        VLog.i(_TAG_, "base url:" + baseUrl);
    }
    
    @Override
    public RspMsg sendSynCmd(SendMsg msg) {
        RspMsg rsp = null;
        String cmdPre;
        // The device-info query skips the configured httpUrlPre and uses "/?", so it becomes
        // baseUrl + "/?query_devinfo".
        if(!"query_devinfo".equals(msg.sendCmdStr)){
            cmdPre = connInfo.httpUrlPre;
        }else{
            cmdPre = "/?";
        }
        String url = cmdPre + msg.sendCmdStr;
        url = buildUrl(url);

        if (!isFilteredCmd(msg.sendCmdStr))
            VLog.v(_TAG_, "[HTTP SEND]" + "\n\t" + "url:" + url + "\n\t[params]:" + msg.payloadStr);
        
        HttpRequest req = null;
        int errCode = 0;
        try {
            
            // msg must be an HttpSendMsg, or this cast throws. For GET, the URL-encoded payload is
            // appended straight after the command with no separator, so the command string must
            // already end with whatever the payload needs.
            if(((HttpSendMsg)msg).httpMethod == NetworkContast.HTTP_METHOD_GET)        {
                url = url + URLEncoder.encode(msg.payloadStr, "UTF-8").toString();
                req = HttpRequest.get(url);
            } else {
                req = HttpRequest.post(url);
            }
            
            //邮箱命令单独设置接口超时时间
            if(isMailboxCmd(msg.sendCmdStr)) {
                req.connectTimeout(5000);
                req.readTimeout(5000);
            } else {
                req.connectTimeout(10000);
                req.readTimeout(10000);
            }
            
            // Session-request commands send an empty session, since none exists before login.
            // Every other command sends msg.device.session in both the header and the cookie.
            if (isSessionReqCmd(msg.sendCmdStr)) {
                req.header("sessionid", "");
                req.header("Cookie", "SessionID=");
            } else {
                req.header("sessionid", msg.device.session);
                req.header("Cookie", "SessionID=" + msg.device.session);
            }
            req.header("Connection", "Close");
            
            try {
                // Only non-GET requests carry a body, because the payload of a GET is already in
                // the URL.
                if(((HttpSendMsg)msg).httpMethod != NetworkContast.HTTP_METHOD_GET)        {
                    req.send(msg.payloadStr);
                }
            }  catch (Exception e) {
                //发送失败时忽略，继续读取响应
            }

            // The status code and body are read even when sending failed, and the parser receives
            // both.
            errCode = req.code();
            String content = req.body();
            IRawRspPhraser phraser = getPhraser(msg.device.devApiType);
            rsp = phraser.phrase(content, errCode);
            
            if (!isFilteredCmd(msg.sendCmdStr)) {
                VLog.v(_TAG_, "[HTTP RSP]" + "\n\t errcode:" + rsp.faultNo + "\n\t[content]" + rsp.dataStr
                        + "\n-----------------------------------------");
            }
        } catch(UnsupportedEncodingException e) {
            VLog.e(_TAG_, e);
        } finally {
            // The connection is released whether parsing succeeded or threw.
            if (req != null) {
                req.disconnect();
            }
        }
        
        return rsp;
    }

    @Override
    public void upload(final String uri, final File file, final UploadProgressListener li) {
        // The uri is joined to baseUrl with a slash, so it should not start with one.
        String fullUrl = baseUrl + "/" + uri;
               
        if(uploader == null){
            uploader = new HttpFileUploader();
        }

        try {
            uploader.startUpload(fullUrl, file, li);
        } catch (TransportException e) {
            if (li != null) {
                li.onUpError(new TransportException(e));
            }
        }
    }

    @Override
    public void download(String uri, final File targetFile, DownloadProgressListener li, boolean enableBreakTranSmission) {
        // The ITransport form never sends the session with the download.
        download(uri, targetFile, li, enableBreakTranSmission, false);
    }

    public void download(String uri, File targetFile, DownloadProgressListener li,  boolean enableBreakTranSmission, boolean enableSession) {
        String fullUrl = baseUrl + "/" + uri;
        if(downloader == null){
            downloader = new HttpDownloader();
        }
        try {
            downloader.downloadFile(fullUrl, targetFile, li, enableBreakTranSmission, enableSession);
        } catch (IOException e) {
            if (li != null) {
                li.onDownError(new TransportException(e));
            }
        }
    }
    
    @Override
    public ConnInfo getConInfo(){
        return connInfo;
    }
    
    private IRawRspPhraser getPhraser(int type){
        IRawRspPhraser p = phrasers.get(type);
        if(p == null){
            // Types 0 and 3 both use the VY parser, 1 uses NVT and 2 uses MSTAR.
            switch(type){
            case 0:
            case 3:
                p = new VYRawRspHandler();
                break;
            case 1:
                p = new NVTRawRspHandler();
                break;
            case 2:
                p = new MSTARRawResHandler();
                break;
                default:
                    break;
            }
            phrasers.put(type, p);
        }
        return p;
    }

}

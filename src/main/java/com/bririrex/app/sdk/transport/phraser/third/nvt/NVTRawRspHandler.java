/*
 * Turns an NVT device's HTTP response into an XmlRspMsg. A non-200 status sets HTTP_RSP_ERR first;
 * after that, any non-empty body is parsed into rstDom whatever the status.
 */
package com.bririrex.app.sdk.transport.phraser.third.nvt;

import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * NVT设备的xml响应，解析为 rstDom；命令的执行结果在 Status 节点，由 NvtContast.getFaultNo 读取。
 */
public class NVTRawRspHandler implements IRawRspPhraser {
    private static final String TAG = "NVTRawRspHandler";

    @Override
    public RspMsg phrase(String content, int httpCode) {
        XmlRspMsg msg = new XmlRspMsg();
        msg.dataStr = content;
        if (httpCode != HttpURLConnection.HTTP_OK) {
            msg.faultNo = ErrCode.HTTP_RSP_ERR;
        }
        if (TextUtils.isEmpty(content)) {
            // An empty body leaves rstDom null, so callers must check it before reading the Status
            // node.
            return msg;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不展开实体引用，避免解析外部实体
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The string is turned into UTF-8 bytes before it is handed to the parser.
            msg.rstDom = builder.parse(new ByteArrayInputStream(content.getBytes("utf8")));
        } catch (Exception e) {
            Log.e(TAG, "phrase failed", e);
            // A parse error is recorded only when no HTTP error was set, so the HTTP error wins;
            // either way rstDom stays null.
            if (msg.faultNo == ErrCode.COMN_OK) {
                msg.faultNo = ErrCode.COMN_PHRASE_XML_ERR;
            }
        }
        return msg;
    }
}

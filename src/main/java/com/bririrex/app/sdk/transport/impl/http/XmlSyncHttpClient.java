/*
 * Synchronous HTTP client whose GET turns an XML reply into an XmlRspMsg. The HTTP status sets a
 * first faultNo. The body is then parsed with one shared DocumentBuilder, and a Cmd or Status
 * element can override that code. Parse or number errors become COMN_PHRASE_XML_ERR. A static
 * helper reads a whole stream into a string.
 */
package com.bririrex.app.sdk.transport.impl.http;

import android.text.TextUtils;

import com.loopj.android.http.SyncHttpClient;
import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;

public class XmlSyncHttpClient extends SyncHttpClient {
	private DocumentBuilder documentBuilder;

	public XmlSyncHttpClient() {
		super();
		DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		// 不展开实体引用，避免解析外部实体
		mDocumentBuilderFactory.setExpandEntityReferences(false);
		try {
			documentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
  
	public synchronized RspMsg get(final String actname, final String action) {
		get(null, actname, responseHandler);
		XmlRspMsg msg =  new XmlRspMsg();
		if (getResponseCode() != HttpURLConnection.HTTP_OK) {
			VLog.e("VSynsHttpClient", "http getResponseCode():" + getResponseCode());
			msg.faultNo = ErrCode.HTTP_RSP_ERR;
		} else {
			msg.faultNo = ErrCode.COMN_OK;
		}
		msg.dataStr = result;
		// A null or empty body skips parsing, so rstDom stays unset and faultNo keeps the
		// HTTP-based value.
		if (!TextUtils.isEmpty(msg.dataStr)) {
			ByteArrayInputStream stream = null;
			try {
				stream = new ByteArrayInputStream(msg.dataStr.getBytes("utf8"));
				msg.rstDom = documentBuilder.parse(stream);
				NodeList nodeList = msg.rstDom.getElementsByTagName("Cmd");
				// When the first Cmd element reads 3012, the reply counts as success whatever the
				// HTTP code, and dataStr is replaced by the Status text if present.
				if (nodeList.getLength()>0&&nodeList.item(0).getTextContent().equals("3012")) {
					msg.faultNo = ErrCode.COMN_OK;
					nodeList = msg.rstDom.getElementsByTagName("Status");
					if (nodeList.getLength() > 0) {
						msg.dataStr = nodeList.item(0).getTextContent();
					}
					return msg;
				}
				nodeList = msg.rstDom.getElementsByTagName("Status");
				if (nodeList.getLength() > 0) {
					// Any Status number overrides the HTTP result: Status -1 gives COMN_FAILED,
					// while non-numeric text throws and becomes COMN_PHRASE_XML_ERR.
					msg.faultNo = Integer.valueOf(nodeList.item(0).getTextContent());
				}else if (getResponseCode() == HttpURLConnection.HTTP_OK) {
					msg.faultNo = ErrCode.COMN_OK;
				}
			} catch (Exception e) {
				msg.faultNo = ErrCode.COMN_PHRASE_XML_ERR;
				VLog.e("VSynsHttpClient", e);
			} finally {
				// Runs on the early return too.
				IoUtils.closeSilently(stream);
			}
		}
		return msg;
	}
	
	/**
	 * Reads until end of stream in 1024-byte chunks and decodes all the bytes as UTF-8; the stream
	 * is left open.
	 */
	public static String InputStreamTOString(InputStream in,String encoding) throws IOException{  
        
        ByteArrayOutputStream  outStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int count = -1;  
        while((count = in.read(data,0,1024)) != -1)  
            outStream.write(data, 0, count);  
          
        return new String(outStream.toByteArray(),"utf8");  
    }  

	@Override
	public String onRequestFailed(Throwable exception, String content) {
		return null;
	}
}

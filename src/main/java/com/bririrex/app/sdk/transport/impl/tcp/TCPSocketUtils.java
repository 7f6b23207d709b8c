/*
 * Sends one request over a new TCP connection, reads a single text line back as the reply, and
 * closes the connection again.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TCPSocketUtils {
	/**
	 * 短连接方式，发送模式
	 */
	public static RspMsg sendCmd(InetAddress destination, int port, SendMsg sendMsg) {
		RspMsg rspMsg = new RspMsg();
		Socket socket = null;
		try {
		    socket = new Socket(destination, port);
		    // A reply that takes longer than 60000 ms throws SocketTimeoutException and is
		    // reported as TRANSPORT_LAYER_ERR. With linger enabled, close() may block up to 100
		    // seconds while unsent data drains.
		    socket.setSoTimeout(60000);
		    socket.setTcpNoDelay(true);
		    socket.setSoLinger(true, 100);
		    socket.setKeepAlive(true);
	        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        OutputStream out = socket.getOutputStream();
	        out.write(sendMsg.getPayload());
	        out.flush();
	        StringBuilder stringBuilder = new StringBuilder();
	        // Only the first line is kept. If the peer closes without sending anything, readLine
	        // returns null and dataStr becomes an empty string.
	        String temp = br.readLine();
	        if (temp != null)
	            stringBuilder.append(temp);
	        VLog.v("TCPSocketUtils", "receive respond:" + stringBuilder);
	        rspMsg.dataStr = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether in connect, write or read, leaves dataStr unset and marks the
            // fault instead.
            rspMsg.faultNo = ErrCode.TRANSPORT_LAYER_ERR;
        } finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				VLog.e("TCPSocketUtils", e.getMessage(), e);
			}
		}
		return rspMsg;
	}
}

/*
 * Response message for TCP that passes the received bytes, their count and the sender's address
 * and port unchanged to AsynRspMsg.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

import java.net.InetAddress;

public class TcpRspMsg extends AsynRspMsg{

	public TcpRspMsg(byte[] data, int num, InetAddress dstAddr, int dstPort) {
		super(data, num, dstAddr, dstPort);
	}

}

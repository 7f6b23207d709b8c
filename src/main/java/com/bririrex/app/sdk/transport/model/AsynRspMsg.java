/*
 * Carries one asynchronous message from the long connection, together with the sender's address
 * and port.
 */
package com.bririrex.app.sdk.transport.model;

import java.net.InetAddress;

/**
 * 长连接上收到的异步消息，payload 保存收到数据的副本
 */
public class AsynRspMsg extends RspMsg {
    public InetAddress fromAddr;
    public int fromPort;
    public byte[] payload;
    public int payloadLength;

    /**
     * Copies only the first payloadLength bytes, so the caller can reuse its receive buffer once
     * this returns.
     */
    public AsynRspMsg(byte[] payload, int payloadLength, InetAddress fromAddr, int fromPort) {
        this.payload = new byte[payloadLength];
        System.arraycopy(payload, 0, this.payload, 0, payloadLength);
        this.payloadLength = payloadLength;
        this.fromAddr = fromAddr;
        this.fromPort = fromPort;
    }
}

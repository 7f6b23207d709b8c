/*
 * Holds one received datagram's bytes and the sender's address and port, with toString decoding
 * the bytes as text.
 */
package com.bririrex.app.sdk.utils.iovudp;

import com.bririrex.app.sdk.transport.model.RspMsg;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

/**
 * asyn response message
 */
public class IOVAsynRspMsg extends RspMsg{
    public InetAddress fromAddr;
    public int fromPort;
    public byte[] payload;
    public int payloadLength;

    public IOVAsynRspMsg(byte[] payload, int payloadLength, InetAddress fromAddr,
                         int fromPort) {
        // Copies only the first payloadLength bytes, so the caller may reuse its buffer; a
        // payloadLength larger than payload.length makes arraycopy throw.
        this.payload = new byte[payloadLength];
        System.arraycopy(payload, 0, this.payload, 0, payloadLength);
        this.payloadLength = payloadLength;
        this.fromAddr = fromAddr;
        this.fromPort = fromPort;
    }

    @Override
    public String toString() {
        try {
            // Every Java platform must support UTF-8, so the empty-string fallback is not reached
            // in practice.
            return new String(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}

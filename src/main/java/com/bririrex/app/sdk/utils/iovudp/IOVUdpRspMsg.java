/*
 * IOVAsynRspMsg subtype that the receiver thread creates for each UDP datagram; it adds no fields.
 */
package com.bririrex.app.sdk.utils.iovudp;

import java.net.InetAddress;

public class IOVUdpRspMsg extends IOVAsynRspMsg{

    public IOVUdpRspMsg(byte[] payload, int payloadLength, InetAddress fromAddr, int fromPort) {
        super(payload, payloadLength, fromAddr, fromPort);
    }
}

/*
 * Holds one received UDP payload with its length and the sender's address and port.
 */
package com.bririrex.app.sdk.transport.impl.udp;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

import java.net.InetAddress;

public class UdpRspMsg extends AsynRspMsg {
    public UdpRspMsg(final byte[] payload, int length, final InetAddress srcAddr, int srcPort) {
        super(payload, length, srcAddr, srcPort);
    }
}

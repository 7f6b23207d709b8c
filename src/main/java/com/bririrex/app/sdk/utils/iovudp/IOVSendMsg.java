/*
 * Describes one outgoing UDP message: the target device, a destination address and port taken from
 * that device, and the text payload. It implements Delayed, which the DelayQueue used by
 * IOVUdpSendThread requires of its elements.
 */
package com.bririrex.app.sdk.utils.iovudp;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.net.InetAddress;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class IOVSendMsg implements Delayed {
    public Device device;
    public InetAddress dstAddr;
    public int dstPort;
    public String payloadStr;
    public String sendCmdStr;
    public AbsApi sendCmd;
    public Object paramObj;

    public byte[] getPayload() {
        if (payloadStr != null) {
            // Encodes with the platform default charset; a null payload gives an empty array and
            // so a zero-length datagram.
            return payloadStr.getBytes();
        }
        return new byte[]{};
    }

    public IOVSendMsg(Device device) {
        this.device = device;
        dstAddr = this.device.getInetAddress();
        dstPort = this.device.cmdPort;
    }

    /**
     * The payloadStr argument is stored, so getPayload returns it unless the field is changed
     * afterwards.
     */
    public IOVSendMsg(Device device, String payloadStr) {
        this.device = device;
        this.payloadStr = payloadStr;
        dstAddr = this.device.getInetAddress();
        dstPort = this.device.cmdPort;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Zero delay makes every message available at once. Because compareTo always returns 0,
        // the queue promises no first-in-first-out order among waiting messages.
        return 0;
    }

    @Override
    public int compareTo(Delayed o) {
        return 0;
    }
}

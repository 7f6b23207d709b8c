/*
 * Describes one outgoing command: its destination, taken from a Terminal or given directly, plus
 * its text payload, command and parameters. As a Delayed it has zero delay and compares equal to
 * every other message, so a queue ordered by Delayed treats it as due at once, with no priority.
 */
package com.bririrex.app.sdk.transport.model;

import java.net.InetAddress;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 发送的命令；作为 Delayed 时总是立即到期
 */
public class SendMsg implements Delayed {
    public Terminal device;
    public InetAddress dstAddr;
    public int dstPort;
    public String payloadStr;
    public String sendCmdStr;
    public Object sendCmd;
    public Object paramObj;

    /**
     * Copies the terminal's address and command port here, so later changes to the terminal do not
     * affect dstAddr and dstPort.
     */
    public SendMsg(Terminal device) {
        this.device = device;
        dstAddr = device.address;
        dstPort = device.cmdPort;
    }

    public SendMsg(InetAddress dstAddr, int dstPort, String payloadStr) {
        this.dstAddr = dstAddr;
        this.dstPort = dstPort;
        this.payloadStr = payloadStr;
    }

    /**
     * Encodes with the platform default charset; a null payloadStr gives an empty array, never
     * null.
     */
    public byte[] getPayload() {
        if (payloadStr != null) {
            return payloadStr.getBytes();
        }
        return new byte[]{};
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return 0;
    }

    @Override
    public int compareTo(Delayed o) {
        return 0;
    }
}

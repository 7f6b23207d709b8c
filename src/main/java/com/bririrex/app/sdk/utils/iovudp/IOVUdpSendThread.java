/*
 * Takes IOVSendMsg items from a DelayQueue and sends each one as a datagram to its stored address
 * and port, until done() is called or any send fails. After each send it calls notifyAll on
 * itself, which wakes IOVUdpTransport callers waiting on this thread, then pauses 50 ms. The
 * socket is closed when the loop ends.
 */
package com.bririrex.app.sdk.utils.iovudp;

import com.bririrex.app.sdk.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class IOVUdpSendThread extends Thread {

    private static final String TAG = "IOVUdpSendThread";
    protected boolean stopRequested = false;
    protected boolean running = false;
    protected DelayQueue<IOVSendMsg> sendQueue;
    protected DatagramSocket socket;

    public IOVUdpSendThread(String name, DelayQueue<IOVSendMsg>  sendQueue, DatagramSocket socket) {
        super(name);
        this.sendQueue = sendQueue;
        this.socket = socket;

        setDaemon(true);
    }

    public IOVUdpSendThread(String name,  DelayQueue<IOVSendMsg> sendQueue)
            throws SocketException {
        // DatagramSocket() binds to any free local port.
        this(name,sendQueue,new DatagramSocket());
    }

    private DatagramPacket createDgPacket(IOVSendMsg sendMsg) {
        byte[] data = sendMsg.getPayload();
        DatagramPacket dp = new DatagramPacket(data, data.length, sendMsg.dstAddr,
                sendMsg.dstPort);
        VLog.v(TAG, "send to :" + sendMsg.dstAddr.getHostAddress() + ",port:" + sendMsg.dstPort);
        return dp;
    }

    public void done() {
        stopRequested = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {

        stopRequested = false;
        running = true;
        try {
            while (!stopRequested) {
                IOVSendMsg sendMsg;
                try {
                    // The one-second poll lets the loop check stopRequested at least once a second
                    // while the queue is empty.
                    sendMsg = sendQueue.poll(1, TimeUnit.SECONDS);
                    if (sendMsg == null) {
                        continue;
                    }
                    VLog.v(TAG, "send msg: " + sendMsg.payloadStr);
                    DatagramPacket dp = createDgPacket(sendMsg);
                    socket.send(dp);
                    synchronized (this) {
                        this.notifyAll();
                    }
                    // The pause limits output to at most about 20 messages per second.
                    Thread.sleep(50);
                } catch (Exception e) {
                    // Any failure ends the thread, so later messages stay queued; blocking
                    // senders stop waiting once the thread has ended.
                    stopRequested = true;
                    VLog.e(TAG, e);
                }

            }
        } finally {
            running = false;
            if (socket != null) {
                VLog.v(TAG, "upd send socket is closed.");
                // Closing here also ends any receiver thread built on the same socket, as
                // IOVUdpTransport sets up.
                socket.close();
            }
        }
    }
}

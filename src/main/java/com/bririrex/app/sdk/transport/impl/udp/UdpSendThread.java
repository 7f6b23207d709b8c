/*
 * Runs a daemon loop that takes due messages from a DelayQueue and sends each as one datagram to
 * the message's own destination address and port. The queue is polled with a one-second timeout,
 * so done() is noticed within about a second when nothing is queued. After each send the thread
 * calls notifyAll on its own monitor, letting callers that wait for the queue to drain re-check
 * it. Any exception ends the loop, and the socket is closed on exit.
 */
package com.bririrex.app.sdk.transport.impl.udp;

import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * 专门用于通过UDP套接字发送数据的线程
 */
public class UdpSendThread extends Thread {

    protected boolean stopRequested = false;
    protected boolean running = false;

    protected DatagramSocket socket;

    protected DelayQueue<SendMsg> sendQueue;

    public UdpSendThread(String name, DelayQueue<SendMsg> queue, DatagramSocket socket)   {
        super(name);

        this.sendQueue = queue;
        this.socket = socket;
        setDaemon(true);
    }

    public UdpSendThread(String name, DelayQueue<SendMsg> queue) throws SocketException {
    	// A DatagramSocket made with no arguments is bound to any free local port.
    	this(name, queue, new DatagramSocket());
    }

    private DatagramPacket buildPacket(SendMsg sendMsg) {
        byte[] buff = sendMsg.getPayload();
        VLog.v("UdpSendThread", "send to :"+sendMsg.dstAddr.getHostAddress()+",port:"+sendMsg.dstPort);
        // The whole payload array becomes the datagram, so its length is the payload length.
        DatagramPacket packet = new DatagramPacket(buff, buff.length, sendMsg.dstAddr, sendMsg.dstPort);
        return packet;
    }

    public void done() {
        stopRequested = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void run() {
        try {
            stopRequested = false;
            running = true;

            SendMsg sendMsg;
            while (!stopRequested) {
                try {
                    // A DelayQueue yields only messages whose delay has expired; null means none
                    // was due within one second.
                    sendMsg = sendQueue.poll(1, TimeUnit.SECONDS);
                    if (sendMsg == null) {
                        continue;
                    }
                    VLog.v("UdpSendThread", "send msg: "+sendMsg.payloadStr);
                    socket.send(buildPacket(sendMsg));
                    synchronized (this) {
                        this.notifyAll();
                    }
                    // Keeps consecutive sends at least 50 ms apart.
                    Thread.sleep(50);
                } catch (Exception e) {
                    // Unlike the receiver, any failure here, including a send error, ends the
                    // thread.
                    stopRequested = true;
                    VLog.e("UdpSendThread", e);
                }
            }

        } finally {
            running = false;
            if(socket != null){
            	VLog.v("UdpSendThread", "upd send socket is closed.");
            	socket.close();
            }
        }
    }

}

/*
 * Receives datagrams on a given socket in a loop until done() is called or the socket closes,
 * wrapping each one as an IOVUdpRspMsg and adding it to the caller's queue. After each packet it
 * calls notifyAll on itself and pauses 50 ms. The thread closes the socket when it ends.
 */
package com.bririrex.app.sdk.utils.iovudp;

import com.bririrex.app.sdk.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public class IOVUdpReceiverThread extends Thread {
    private static final String TAG = "IOVUdpReceiverThread";

    protected boolean stopRequested = false;
    protected boolean running = false;
    protected DatagramSocket socket;
    protected BlockingQueue<IOVAsynRspMsg> rspQueue;

    public IOVUdpReceiverThread(String name, BlockingQueue<IOVAsynRspMsg> rspQueue, DatagramSocket socket)
            throws SocketException {
        super(name);
        this.socket = socket;
        this.rspQueue = rspQueue;
        // The 5-second timeout makes receive return regularly, so a done() request is noticed
        // within about 5 seconds even when no data arrives.
        socket.setSoTimeout(5000);
        setDaemon(true);
    }

    private IOVAsynRspMsg createMsg(DatagramPacket dp, InetSocketAddress fromAddr) {
        String data = new String(dp.getData(), 0, dp.getLength());
        VLog.v(TAG, "[receive data]:" + data);
        IOVAsynRspMsg rspMsg = new IOVUdpRspMsg(dp.getData(), dp.getLength(), fromAddr.getAddress(),
                fromAddr.getPort());
        return rspMsg;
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
            VLog.v(TAG, "socket is start to receive...");
            byte[] buf;
            DatagramPacket dp;
            InetSocketAddress fromAddr;
            while (!stopRequested && !socket.isClosed()) {
                // A fresh 1024-byte buffer is used for each packet; receive cuts longer datagrams
                // to 1024 bytes.
                buf = new byte[1024];
                dp = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(dp);
                    fromAddr = (InetSocketAddress) dp.getSocketAddress();
                    rspQueue.add(createMsg(dp, fromAddr));
                    VLog.v(TAG, "rspQueue size:" + rspQueue.size());
                    synchronized (this) {
                        this.notifyAll();
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    // Timeouts and all other errors are only logged and the loop retries; a closed
                    // socket ends the loop through its condition.
                    VLog.w(TAG,e);
                }
            }
            VLog.v(TAG, "socket is stop or closed.");
        } finally {
            running = false;
            if (socket != null) {
                // IOVUdpTransport gives this same socket to the send thread, so ending this thread
                // also closes it for sending.
                socket.close();
            }
        }
    }


}

/*
 * UDP transport that runs one MulticastSocket shared by an IOVUdpSendThread and an
 * IOVUdpReceiverThread. Outgoing IOVSendMsg objects go into sendQueue, which the sender thread
 * drains. The receiver thread adds incoming datagrams to asynReceiveRspMsgs, which callers read
 * through its getter. Calls must follow the order init, start, send, stop: init builds the socket
 * and threads, start launches them, and stop drains pending sends and ends both threads. After
 * stop, init has to run again, which opens a new socket.
 */
package com.bririrex.app.sdk.utils.iovudp;

import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.net.MulticastSocket;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * IOV Udp传输层
 */
public class IOVUdpTransport extends LongConnTransport {
    private static final String TAG = "UdpTransportLayer";
    /**
     * Applied only when binding the multicast port, limiting outgoing multicast packets to 5 hops.
     */
    private int multicastTtl = 5;
    private ConnInfo connInfo;
    private IOVUdpSendThread senderThread;
    private IOVUdpReceiverThread receiveThread;
    private LinkedBlockingQueue<IOVAsynRspMsg> recvQueue = new LinkedBlockingQueue<IOVAsynRspMsg>();
    private DelayQueue<IOVSendMsg> sendQueue = new DelayQueue<IOVSendMsg>();
    private LinkedBlockingQueue<IOVAsynRspMsg> asynReceiveRspMsgs = new LinkedBlockingQueue<IOVAsynRspMsg>();

    public LinkedBlockingQueue<IOVAsynRspMsg> getasynReceiveRspMsgs() {
        return asynReceiveRspMsgs;
    }


    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        this.connInfo = connInfo;

        try {
            // With connInfo.port set to 0, the socket binds to any free port, and the else branch
            // writes the chosen port back into connInfo.
            MulticastSocket socket = new MulticastSocket(this.connInfo.port);
            if (this.connInfo.port == NetworkContast.multicastPort) {
                socket.setTimeToLive(multicastTtl);
                if (socket.getLocalPort() != NetworkContast.multicastPort)
                    throw new TransportUnInitiallizedException(
                            "Unable to bind multicast socket to multicast port,port is used:"
                                    + NetworkContast.multicastPort);
                socket.joinGroup(NetworkContast.multicastAddress);
            } else {
                this.connInfo.port = socket.getLocalPort();
            }
            // Both threads get the same socket, so the sender's source port is the port this
            // transport listens on.
            senderThread = new IOVUdpSendThread("send thread", sendQueue,
                    socket);
            isInited = true;
            receiveThread = new IOVUdpReceiverThread("receive thread",
                    asynReceiveRspMsgs, socket);
        } catch (IOException e) {
            throw new TransportUnInitiallizedException(
                    "Unable to open main socket." + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public ConnInfo getConInfo() {
        return null;
    }

    @Override
    public RspMsg sendSynCmd(SendMsg sendMsg) {
        return null;
    }

    /**
     * Waits without limit; an interrupt returns null rather than throwing.
     */
    public IOVAsynRspMsg recv() {
        try {
            return recvQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Returns null both on timeout and on interrupt.
     */
    public IOVAsynRspMsg recv(long timeout) {
        try {
            return recvQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public void upload(String url, File file, UploadProgressListener uploadProgressListener) {

    }

    @Override
    public void download(String url, File saveFile, DownloadProgressListener downloadProgressListener, boolean isTmp) {

    }

    /**
     * Blocking waits until the whole queue is empty, not just this message, or until the sender
     * thread is no longer alive.
     */
    public void send(IOVSendMsg msg, boolean isblocking) {
        sendQueue.add(msg);
        if (isblocking) {
            // The queue empties when the sender takes the message, before socket.send runs, so
            // returning means the message was dequeued, not that it was sent. init() must have
            // run, since senderThread is used here; before start() the sender is not alive and the
            // loop exits at once.
            while (!sendQueue.isEmpty() && senderThread.isAlive()) {
                // The wait is bounded, so a notify that comes before this lock is taken is not
                // waited on forever.
                synchronized (senderThread) {
                    try {
                        senderThread.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the device destination on the message object itself, so the same object now targets
     * the multicast group.
     */
    public void sendMulticast(IOVSendMsg msg) {
        msg.dstAddr = NetworkContast.multicastAddress;
        msg.dstPort = NetworkContast.multicastPort;
        send(msg, false);
    }

    public void sendMulticastBlocking(IOVSendMsg msg) {
        msg.dstAddr = NetworkContast.multicastAddress;
        msg.dstPort = NetworkContast.multicastPort;
        send(msg, true);
    }

    @Override
    public void start() throws TransportUnInitiallizedException {
        if (!isInited)
            throw new TransportUnInitiallizedException(
                    "start() called before init(). transport layer is not initialized.");

        senderThread.start();
        receiveThread.start();

        // Only the sender is awaited, polling every 100 ms; an interrupt ends the wait early and
        // the transport is still marked running.
        while (!senderThread.isRunning()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        isRunning = true;

    }

    @Override
    public void stop() {
        if (!isRunning)
            return;

        try {
            // Drains queued sends before stopping, unless the sender thread is no longer alive.
            while (!sendQueue.isEmpty() && senderThread.isAlive()) {
                synchronized (senderThread) {
                    try {
                        senderThread.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            senderThread.done();
            // done() only sets a flag; the receiver may stay in receive() for up to its 5-second
            // timeout.
            if (receiveThread != null && receiveThread.isRunning())
                receiveThread.done();
            // The sender sees its flag within about a second. When it exits it closes the shared
            // socket, which also stops the receiver because that loop checks socket.isClosed().
            while (senderThread.isRunning()) {
                try {
                    VLog.v(TAG, "receiverThread.isRunning():,senderThread.isRunning()" + senderThread.isRunning());
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            // Clearing isInited forces a new init() before the next start().
            isRunning = false;
            isInited = false;
        }
    }

}

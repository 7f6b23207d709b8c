/*
 * Keeps a long-lived TCP connection. init() builds a blocking Socket or a non-blocking
 * SocketChannel, a bounded response queue and a TCPReceiverThread; start() connects and launches
 * that thread; stop() asks the thread to finish and waits for it. The transport registers itself
 * as the thread's listener, so onStart and onEnd drive the running and initialized flags, and once
 * the connection ends init() must run again before start(). The NIO flag, timeout and data handler
 * must be set before init(), which hands them to the socket and thread. Synchronous commands
 * bypass this connection and use a one-shot socket.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import android.os.Looper;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.OnLongConnTracsportListener;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpTransport extends LongConnTransport implements OnLongConnTracsportListener
{
    private LinkedBlockingQueue<AsynRspMsg> rspQueue = null;// 异步命令的返回结果
    private TCPReceiverThread receiveThread = null;
    private Socket socket = null;
    private SocketChannel socketChannel = null;
    // 计数器，即每个命令都有唯一的ID， 即1～Integer.MAX_VALUE
    private int msgIdCounter = 0;
    // 是否已初始化
    private boolean initialized = false;
    private boolean running = false;//连接是否处于连接上的标志
    private ConnInfo connInfo;
    private boolean nioEnabled = true;
    private int timeout = 60000;
    private int priority = 9;
    private IDataHandler dataHandler;

    /**
     * Call before init() and leave it unchanged until start(), because both methods read it to
     * choose between socket and socketChannel.
     */
    public void enblaeUio(boolean enableNio)
    {
        nioEnabled = enableNio;
    }

    public int generateMsgId()
    {
        // After Integer.MAX_VALUE has been returned, the next call resets the counter and returns
        // 0, then 1, 2 and so on.
        if (msgIdCounter >= Integer.MAX_VALUE)
        {
            msgIdCounter = 0;
            return msgIdCounter;
        }
        msgIdCounter++;
        return msgIdCounter;
    }

    @Override
    public ConnInfo getConInfo()
    {
        return connInfo;
    }

    @Override
    public void init(ConnInfo conInfo) throws TransportUnInitiallizedException
    {
        connInfo = conInfo;
        // 初始化接受异步命令结果的队列。
        rspQueue = new LinkedBlockingQueue<AsynRspMsg>(100);
        if (!nioEnabled) {
            try {
                socket = new Socket();
                socket.setSendBufferSize(16384);
                socket.setReceiveBufferSize(16384);
                // Applies to the receiver thread's blocking reads: a silence longer than timeout
                // ms ends that thread with an exception.
                socket.setSoTimeout(timeout);
                socket.setTcpNoDelay(true);
            } catch (Exception e) {
                throw new TransportUnInitiallizedException("create receive socket failed.", e);
            }
        }else {
            try {
                socketChannel = SocketChannel.open();
                // Non-blocking mode is required for the selector registration in the receiver
                // thread, and it makes connect() in start() return at once.
                socketChannel.configureBlocking(false);
                socketChannel.socket().setSendBufferSize(16384);
                socketChannel.socket().setReceiveBufferSize(16384);
                socketChannel.socket().setTcpNoDelay(true);
            } catch (Exception e) {
                throw new TransportUnInitiallizedException("create receive socket failed.", e);
            }
        }
        try {
            // dataHandler is captured here, so a handler set after init() does not reach this
            // thread.
            receiveThread = new TCPReceiverThread(connInfo.ipAddr + "_" + connInfo.port, nioEnabled, rspQueue, nioEnabled ? socketChannel : socket, dataHandler);
            receiveThread.setOnLongConnTracsportListener(this);
        }catch (Exception e) {
            throw new TransportUnInitiallizedException("create receive thread failed.", e);
        }

        initialized = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void onEnd()
    {
        running = false;
        initialized = false;
    }

    @Override
    public void onStart()
    {
        running = true;
    }

    @Override
    public RspMsg sendSynCmd(SendMsg sendMsg)
    {
        return TCPSocketUtils.sendCmd(sendMsg.dstAddr, sendMsg.dstPort, sendMsg);
    }

    @Override
    public void setDataHandler(IDataHandler handler) {
        this.dataHandler = handler;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    @Override
    public synchronized void start() throws TransportUnInitiallizedException
    {
        if (!initialized)
            throw new TransportUnInitiallizedException("start() called before init(). transport layer is not initialized.");
        // 连接服务器
        try {
            InetSocketAddress addr = new InetSocketAddress(connInfo.ipAddr, connInfo.port);
            if (!nioEnabled){
                // A blocking connect that waits up to timeout ms.
                socket.connect(addr, timeout);
            }else {
                // Returns immediately; the handshake is completed by the receiver thread when the
                // OP_CONNECT key becomes ready.
                socketChannel.connect(addr);
                VLog.v("TcpTransport", "@@@@@@@@@" + "receive buffer:" + socketChannel.socket().getReceiveBufferSize());
            }
        } catch (IOException e) {
            throw new TransportUnInitiallizedException("create receive socket failed.", e);
        }
        // Thread.setPriority throws IllegalArgumentException for values outside 1 to 10.
        receiveThread.setPriority(priority);
        if (!receiveThread.hasBeenStarted())
            receiveThread.start();
        VLog.v("TcpTransport", "---recThread.start():" + System.currentTimeMillis());
        int index = 0;
        // Polls in 100 ms steps for at most 20 sleeps (about 2 s) until onStart has run. It
        // returns either way, so the caller is not told whether the thread actually started.
        while (!receiveThread.isRunning() && (index < 2000))
        {
            index += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public void stop()
    {
        stop(false);
    }

    @Override
    public synchronized void stop(boolean immediately)
    {
        // receiveThread is null only if init() has never created it.
        if (receiveThread == null) {
            return;
        }
        try {
            receiveThread.done(immediately);
            // True when called on the main looper's thread, which gets the shorter wait limits
            // below.
            boolean isCurThread = (Looper.myLooper() == Looper.getMainLooper());
            long time = System.currentTimeMillis();
            // With immediately true, done() has already closed the connection and nothing waits.
            // Otherwise the loop polls every 50 ms; on the main thread, after 500 ms it forces
            // done(true) on each poll until 1000 ms, then gives up. Other threads use the same
            // pattern with 5000 and 5500 ms.
            while (!immediately && receiveThread.isRunning()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
                if (isCurThread) {
                    if (System.currentTimeMillis() - time > 500) {
                        if (System.currentTimeMillis() - time < 1000) {
                            receiveThread.done(true);
                        } else {
                            break;
                        }
                    }
                } else {
                    if (System.currentTimeMillis() - time > 5000) {
                        if (System.currentTimeMillis() - time < 5500) {
                            receiveThread.done(true);
                        } else {
                            break;
                        }
                    }
                }
            }
        } finally {
            // Cleared even when the loop gave up while the receiver thread was still running.
            running = false;
            initialized = false;
        }
    }

    @Override
    public void upload(String url, File file, UploadProgressListener listener) {
    }

    @Override
    public void download(String url, File file, DownloadProgressListener listener, boolean resumeTransmit) {
    }

}

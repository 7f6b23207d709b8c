/*
 * Runs a background reader for device mail. startShakeHandler configures an unconnected socket and
 * starts a thread that connects to the device address, reads chunks in a loop and passes each one
 * to handleRevData. That method parses the chunk, works out a fault number and sends any known
 * message to the handler chosen by model and device API type. pause and resume gate the loop
 * through the handler's own monitor, and stoped ends it by setting isStop, closing the socket and
 * interrupting the thread. The flags and the socket are shared between the caller's thread and the
 * reader.
 */
package com.bririrex.app.ui.third.nvt;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.third.nvt.NvtMailMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.transport.phraser.third.nvt.NVTRawRspHandler;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Keeps one TCP connection to the device on port NvtContast.MAIL_SOCKET_PORT (3333) and feeds every
 * chunk it reads to the mail parser on a thread named "nvt_mail"; the listener hears once when that
 * thread ends.
 */
public class NvtShakeHandler {
    private static final String TAG = "NvtShakeHandler";
    public static final int SOCKET_BUFFER = 2 * 1024;
    private Socket socket;
    /**
     * Set true only by stoped(). The reader resets it when it starts and reads it in finally to
     * choose listener code 0 or -1.
     */
    private boolean isStop = false;
    /**
     * Checked only at the top of the loop, so a read that is already blocked keeps waiting for
     * data before the pause takes hold.
     */
    public boolean isPause = false;
    public boolean isRunning = false;
    private Device mdev;
    private Thread revThread;
    public socketMailListener mListener;
    private NVTRawRspHandler phraser = new NVTRawRspHandler();

    private void handleRevData(byte[] bytes, int len) {
        String data = new String(bytes, 0, len);
        VLog.v(TAG, data + "\n------------mail---------------");
        // If the parser result is not an XmlRspMsg, or any step here throws, the exception leaves
        // the read loop and the listener gets -1.
        XmlRspMsg msg = (XmlRspMsg) phraser.phrase(data, 200);
        msg.device = mdev;
        msg.faultNo = NvtContast.getFaultNo(msg);

        NvtMailMsg mMsg = NvtMailMsg.getMsgById(msg.faultNo);
        if (mMsg != null) {
            DevApiTypeMgr.getInstance().getMsgHandler(mMsg.model, msg.device.devApiType)
                    .handleMailMsg((Device) msg.device, mMsg, null);
        }
    }

    public void pause() {
        this.isPause = true;
    }

    public void resume() {
        synchronized (this) {
            this.isPause = false;
            this.notifyAll();
        }
    }

    /**
     * Returns false only when setting socket options fails, which happens before any thread starts
     * and without calling the listener. Otherwise it returns true at once, and connect or read
     * failures arrive later through the listener with -1.
     */
    public boolean startShakeHandler(Device dev, socketMailListener mListener) {
        mdev = dev;
        this.mListener = mListener;
        socket = new Socket();
        try {
            socket.setSendBufferSize(16 * 1024);
            socket.setReceiveBufferSize(16 * 1024);
            socket.setSoTimeout(0);
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e1) {
            VLog.e(TAG, e1);
            return false;
        }

        revThread = (new Thread(new Runnable() {

            private InputStream in = null;

            @Override
            public void run() {
                isStop = false;
                isRunning = true;
                byte[] tempBuffer = new byte[SOCKET_BUFFER];
                try {
                    // connect
                    SocketAddress targetAddr = new InetSocketAddress(mdev.ipAddrStr, NvtContast.MAIL_SOCKET_PORT);
                    socket.connect(targetAddr, 20 * 1000);
                    VLog.v(TAG, "start nvt mail from:" + mdev.ipAddrStr);
                    // handle receive data
                    in = socket.getInputStream();
                    while (!isStop) {
                        if (isPause) {
                            // wait on the handler's monitor, which resume() notifies
                            synchronized (NvtShakeHandler.this) {
                                // Checked again under the lock so that a resume between the first
                                // check and wait() is not lost; continue then re-reads isStop.
                                if (isPause) {
                                    NvtShakeHandler.this.wait();
                                }
                            }
                            continue;
                        }
                        int len = in.read(tempBuffer, 0, SOCKET_BUFFER);
                        if (-1 != len)
                            handleRevData(tempBuffer, len);
                        else {
                            VLog.v(TAG, "pear socket closed exception.");
                            return;
                        }
                    }
                    VLog.v(TAG, "nvt mail thread is stoped");
                } catch (Exception e) {
                    // When stoped() closes the socket, a blocked read throws; when it interrupts,
                    // a paused wait() throws. Both land here with isStop true, so the listener
                    // gets 0.
                    VLog.e(TAG, e);
                } finally {
                    isRunning = false;
                    IoUtils.closeSilently(in);
                    // close socket
                    if (socket != null) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException e) {
                            VLog.e(TAG, e);
                        }
                    }
                    if (isStop) {
                        NvtShakeHandler.this.mListener.scoketStoped(0);
                    } else {
                        NvtShakeHandler.this.mListener.scoketStoped(-1);
                    }
                }
            }
        }, "nvt_mail"));
        revThread.start();
        return true;
    }

    public void stoped() {
        isStop = true;
        // Local copy so the null check and close() use one reference while the reader's finally
        // may set the field to null.
        Socket s = socket;
        if (null != s) {
            try {
                // closing the socket ends a blocked read
                s.close();
            } catch (IOException e) {
                VLog.e(TAG, e);
            }
        }
        if (null != revThread) {
            // Interrupt only wakes a paused wait(). It does not end a blocked socket read, which
            // is why the socket is closed first.
            revThread.interrupt();
        }
    }

    /**
     * Called on the nvt_mail thread, not on the caller's thread.
     */
    public interface socketMailListener {
        /**
         * socket listener
         * @param ret 0: stopped on request, -1: closed otherwise
         */
        void scoketStoped(int ret);
    }
}

/*
 * Implements a UDP long-connection transport over one MulticastSocket that a send thread and a
 * receiver thread share. init() opens the socket, joins the multicast group when the configured
 * port is the audio/video data port and otherwise records the bound local port, then resolves the
 * server address. start() launches both threads, waits until each reports running and queues a
 * "start" message. stop() queues "stop", waits for the send queue to drain, signals both threads
 * and polls until both have exited. The data handler must be set before init(), because init()
 * hands it to the receiver thread.
 */
package com.bririrex.app.sdk.transport.impl.udp;

import android.util.Log;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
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
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * udp连接实现
 */
public class UdpTransport extends LongConnTransport {
	private ConnInfo connInfo;
	
	private IDataHandler dataHandler;
	
	/**
	 * Time-to-live set only on the audio/video multicast socket; 5 lets datagrams cross at most
	 * five router hops.
	 */
	private int ttl = 5;
	private LinkedBlockingQueue<AsynRspMsg> recvQueue;
	/**
	 * Drained by the send thread; send() and stop() wait on it until it is empty.
	 */
	private DelayQueue<SendMsg> sendQueue;
	private UdpReceiverThread  receiverThread;
	private UdpSendThread sendThread;
	private InetAddress serverAddress;
	
	public UdpTransport() {
		recvQueue = new LinkedBlockingQueue<AsynRspMsg>();
		sendQueue = new DelayQueue<SendMsg>();
	}
	
	@Override
	public ConnInfo getConInfo() {
		return connInfo;
	}

	@Override
	public void init(ConnInfo connInfo)
			throws TransportUnInitiallizedException {
		this.connInfo = connInfo;
		MulticastSocket socket;
		try {
			// With port 0 the system picks a free port, which the else branch writes back into
			// connInfo.
			socket = new MulticastSocket(this.connInfo.port);
			VLog.v("UdpTransportLayer", "connInfo.port = "+this.connInfo.port);
			//多播，音视频数据
			if(this.connInfo.port == NetworkContast.udpAvDataPort){
				socket.setTimeToLive(ttl);
				// Fails init when the socket is not on the expected multicast port, before joining
				// the group.
				if(socket.getLocalPort() != NetworkContast.udpAvDataPort){
					throw new TransportUnInitiallizedException("Unable to bind multicast socket to multicast port,port is used:"+NetworkContast.udpAvDataPort);
				}
				socket.joinGroup(NetworkContast.multicastAddress);
			}else{
				this.connInfo.port = socket.getLocalPort();
			}
			// Both threads get this same socket, and each one closes it when its loop ends.
			sendThread = new UdpSendThread("send thread", sendQueue, socket);
			// The handler is read here, so a setDataHandler() call after init() does not reach the
			// receiver.
			receiverThread = new UdpReceiverThread("udp rec thread", recvQueue, socket, dataHandler);
			isInited = true;
		} catch (IOException e) {
			throw new TransportUnInitiallizedException("Unable to open main socket."+e.getLocalizedMessage(), e);
		}
		try {
			// On lookup failure init fails and the socket is closed.
			serverAddress = InetAddress.getByName(this.connInfo.ipAddr);
		} catch (UnknownHostException e) {
			// Clearing the flag makes start() refuse, even though both thread objects were already
			// built.
			isInited = false;
			socket.close();
			throw new TransportUnInitiallizedException("Unable to resolve server address."+e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Blocks until a message is queued; an interrupt makes it return null.
	 */
	public AsynRspMsg recv() {
		try {
			return recvQueue.take();
		} catch (InterruptedException e) {
		}
		return null;
	}

	
	/**
	 * The message goes on the send queue; with blockUntilSent the caller waits on the send
	 * thread's monitor, which that thread notifies after each send.
	 */
	public void send(SendMsg message, boolean blockUntilSent) {
		Log.v("UdpTransportLayer", "message = "+ message+", blockUntilSent = "+blockUntilSent);
		sendQueue.add(message);
		
		if(blockUntilSent){
			synchronized(sendThread) {
				// Emptiness is re-checked after every wake-up, so with three queued messages the
				// caller stays until the third has been taken.
				while (!sendQueue.isEmpty()) {
					try {
						sendThread.wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
     * 发送UDP消息到多播地址.
     */
    public void sendMulticast(SendMsg message) {
    	// Any destination already set on the message is overwritten.
    	message.dstAddr = NetworkContast.multicastAddress;
        message.dstPort = NetworkContast.multicastPort;
        send(message,  false);
    }

    /**
     * 发送UDP消息到多播地址,并阻塞直到发送队列为空.
     */
    public void sendMulticastBlocking(SendMsg message) {
    	message.dstAddr = NetworkContast.multicastAddress;
        message.dstPort = NetworkContast.multicastPort;
        send(message,  true);
    }
    
    @Override
	public RspMsg sendSynCmd(SendMsg apiRequest) {
		// Only asynchronous traffic is offered; a synchronous request always throws.
		throw new UnsupportedOperationException("UdpTransportLayer is not support this operation.");
	}

	@Override
	public void setDataHandler(IDataHandler dataHandler) {
		this .dataHandler = dataHandler;
	}

	@Override
	public void start() throws TransportUnInitiallizedException {
		// init() must have succeeded; a failed address lookup also leaves the flag false.
		if(!isInited){
			throw new TransportUnInitiallizedException("start() called before init(). transport layer is not initialized.");
		}
		sendThread.start();
		receiverThread.start();
		// Polls every 100 ms until both run() methods have set their running flags; an interrupt
		// ends the wait early.
		while(!receiverThread.isRunning() || !sendThread.isRunning()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		isRunning = true;
		// Sends "start" to the resolved server address on the transport's port.
		send(new SendMsg(serverAddress, connInfo.port, "start"), false);
	}

	@Override
	public void stop() {
		// Does nothing unless start() completed.
		if(!isRunning){
			return;
		}
		send(new SendMsg(serverAddress, connInfo.port, "stop"), false);
		try {
			// Waits, as a blocking send() does, until the send thread has taken "stop" and every
			// message before it.
			synchronized(sendThread) {
				while (!sendQueue.isEmpty()) {
					try {
						sendThread.wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}

			//pull the cords
			receiverThread.done();
			// The receiver may need up to its 5 s receive timeout and the sender up to its 1 s
			// poll before they notice.
			sendThread.done();

			//wait for threads to stop
			while(receiverThread.isRunning() || sendThread.isRunning()){
				try {
					VLog.v("UdpTransportLayer", "receiverThread.isRunning():"
							+ receiverThread.isRunning() 
							+ ",senderThread.isRunning()"
									+ sendThread.isRunning());
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}finally{
			// Clearing isInited means init() must run again before start().
			isRunning = false;
			isInited = false;
		}
	}

    /**
     * Waits at most timeout milliseconds; returns null on timeout or interrupt.
     */
    public AsynRspMsg recv(long timeout) {
    	try {
			return recvQueue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
        return null;
    }

	/**
	 * Empty body: returns without downloading or calling the listener.
	 */
	@Override
	public void download(String url, File savePath, DownloadProgressListener progrssListener, boolean stopd) {
	}

	/**
	 * Empty body: returns without uploading or calling the listener.
	 */
	@Override
	public void upload(String uploadUrl, File uploadFile, UploadProgressListener progrssListener) {
	}

	@Override
	public synchronized void stop(boolean isWait) {
		stop();
	}
}

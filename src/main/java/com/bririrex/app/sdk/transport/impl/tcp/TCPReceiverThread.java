/*
 * Runs one TCP connection's receive loop on its own thread, reading either from a blocking Socket
 * stream or from a non-blocking SocketChannel polled through a Selector, as chosen at
 * construction. run() calls the listener's onStart and loops in receiveNio or receiveSocket until
 * a stop is requested, the peer closes, a timeout fires or an exception escapes. It then calls
 * onEnd, closes every connection object and passes the resulting fault number to the handler's
 * handleDataException. Each chunk that is read goes to the data handler when one was given;
 * otherwise it is wrapped as a TcpRspMsg and put on the shared response queue.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import android.util.Log;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.OnLongConnTracsportListener;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public class TCPReceiverThread extends Thread{
	private InputStream inputStream;
	protected Socket socket;
	private SocketChannel channel;
	private Selector selector;
	protected BlockingQueue<AsynRspMsg> rspQueue;
	private OnLongConnTracsportListener listener;
	//@formatter:off
	protected boolean stopRequested = false;
	protected boolean running = false;
	boolean started = false;
	/**
	 * Only receiveSocket checks this flag, so pausing has no effect in NIO mode.
	 */
	protected boolean paused = false;
	private boolean nioMode;
	private IDataHandler dataHandler;
	
	//@formatter:on

	public TCPReceiverThread(String name, boolean nioMode, BlockingQueue<AsynRspMsg> rspQueue, Object data, IDataHandler handler) {
		super(name);
		channel = null;
		selector = null;
		this.nioMode = nioMode;
		// data must be a SocketChannel in NIO mode and a Socket otherwise, or the cast throws
		// ClassCastException. The unused field stays null, which buildRspMsg and closeConnections
		// rely on.
		if (nioMode) {
			channel = (SocketChannel) data;
		} else {
			socket = (Socket) data;
		}
		this.rspQueue = rspQueue;
		this.dataHandler = handler;
	}

	public void done(boolean needCloseConn) {
		// Closing the connection when needCloseConn is true makes a blocked read or select fail.
		// interrupt() makes a paused wait() throw InterruptedException, which run() reports as
		// AV_TCP_EXP.
		stopRequested = true;
		if (needCloseConn) {
			closeConnections();
		}
		this.interrupt();
	}

	public boolean hasBeenStarted() {
		return started;
	}

	public boolean isRunning() {
		return running;
	}

	public void pauseData() {
		paused = true;
	}

	public void resumeData() {
		paused = false;
		// notifyAll must run while holding this object's monitor; it wakes the wait() in
		// receiveSocket, which then rechecks both flags.
		synchronized (this) {
			notifyAll();
		}
	}

	public void run() {
		stopRequested = false;
		running = true;
		// Stays 0 for a requested stop or an orderly peer close.
		int faultNo = 0;
		if (null != listener) {
			try {
				listener.onStart();
			} catch (Exception exception) {
			}
		}
		try {
			faultNo = nioMode ? receiveNio() : receiveSocket();
		} catch (Exception e) {
			VLog.e("TCPReceiverThread", e);
			faultNo = ErrCode.AV_TCP_EXP;
		}finally {
			if (null != listener) {
				try {
					listener.onEnd();
				} catch (Exception exception) {
				}
			}
			// Runs even after a clean return. A prior done(true) may already have closed
			// everything; this is harmless because closeConnections nulls each field it closes.
			closeConnections();
			try {
				dataHandler.handleDataException(faultNo);
			} catch (Exception exception) {
			}
			// Cleared last, so TcpTransport.stop, which polls isRunning, waits until onEnd, the
			// closes and the handler callback have all finished.
			running = false;
		}
	}

	public void setOnLongConnTracsportListener(OnLongConnTracsportListener listener) {
		this.listener = listener;
	}

	public synchronized void start() {
		// Set before super.start so TcpTransport can use hasBeenStarted to avoid a second start(),
		// which Thread rejects with IllegalThreadStateException.
		started = true;
		super.start();
	}

	private void closeConnections() {
		// Each close swallows its own error and the field is nulled afterwards, so a later call
		// skips objects that are already closed.
		IoUtils.closeSilently(inputStream); // this should terminate the
		// receiving
		// thread (or wake it up)
		if (socket != null) {
			try {
				socket.close();
			} catch (Throwable t) {
			}
			socket = null;
		}
		if (selector != null) {
			try {
				selector.close();
			} catch (Throwable t) {
			}
			selector = null;
		}
		if (channel != null) {
			try {
				channel.close();
			} catch (Throwable t) {
			}
			channel = null;
		}
	}

	// @formatter:off
	private int receiveNio() throws IOException
	{
		// Both buffers have the same capacity, so num never exceeds buf's length in the copy
		// below. The same buf array is passed on every read.
		ByteBuffer dataBuf = ByteBuffer.allocate(TransportConstants.VIDEO_DIRECT_DATA_BUF_SIZE);
		byte[] buf = new byte[TransportConstants.VIDEO_DIRECT_DATA_BUF_SIZE];
		int num = 0;
		Set<SelectionKey> selectedKeys = null;
		Iterator<SelectionKey> keyItor = null;
		SelectionKey key = null;
		VLog.v("TCPReceiverThread", "start receive data with nio.");
		if(selector == null){
			selector = Selector.open();
		}
		// The channel must be in non-blocking mode for register, and its connect must already be
		// under way; the first ready event is therefore the connect completion.
		channel.register(selector, SelectionKey.OP_CONNECT);
		long startTime  = System.currentTimeMillis();
		long curTime = System.currentTimeMillis();
		while(!stopRequested)
		{
			//selector.select(val milliseconds)阻塞val然后返回
			if(selector.select(10) <= 0){
				if (TransportConstants.IS_SHOW_REC_LOG) {
					Log.v("TCPReceiverThread", "selector.select <= 0:" + Thread.currentThread().getName());
				}
				if(System.currentTimeMillis() - startTime > 40000){
					VLog.v("TCPReceiverThread", "handleNio socket read data time out 1");
					return ErrCode.AV_TCP_DISCONNECTED;
				}
				continue;
			}
			startTime = System.currentTimeMillis();
			selectedKeys = selector.selectedKeys();
			keyItor = selectedKeys.iterator();
			while (keyItor.hasNext()) {
				key = keyItor.next();
				keyItor.remove();
				//连接就绪
				if (key.isConnectable()) {
					SocketChannel socketChannel = (SocketChannel) key.channel();
					if (socketChannel.isConnectionPending()) {
						socketChannel.finishConnect();
					}
					// Registering an already-registered channel with the same selector replaces
					// the key's interest set, switching it from OP_CONNECT to OP_READ.
					socketChannel.register(selector, SelectionKey.OP_READ);
					VLog.v("TCPReceiverThread", "start receive data with nio connected.");
				}else if (key.isReadable()) {
					SocketChannel socketChannel = (SocketChannel) key.channel();
					dataBuf.clear();
					//判断是否连接断开
					if (!socketChannel.isConnected()) {
						return ErrCode.AV_TCP_DISCONNECTED;
					}
					try {
						// A non-blocking read returns 0 when nothing is buffered. It returns -1 on
						// an orderly peer close, which ends the loop with fault 0.
						num = socketChannel.read(dataBuf);
						if (num < 0) {
							VLog.v("TCPReceiverThread", "pear socket closed exception.");
							return 0;
						}
						//接收不到就立即返回，而不像阻塞式套接字一样，要到超时时间才返回
						if(num <= 0){
							//超过40秒读不到数据则判断连接断了
							if(System.currentTimeMillis() - curTime > 40000){
								VLog.v("TCPReceiverThread", "handleNio socket read data time out 2");
								return ErrCode.AV_TCP_DISCONNECTED;
							}
							// curTime marks the last read that returned data, so 40 s of readable
							// events yielding no bytes counts as a disconnect.
							continue;
						}
						curTime = System.currentTimeMillis();
						if (TransportConstants.IS_SHOW_REC_LOG) {
							Log.v("TCPReceiverThread", "read data num:" + num + ":" + Thread.currentThread().getName());
						}
						// flip sets limit to num and position to 0, so the get below copies
						// exactly the bytes just received.
						dataBuf.flip();
						//回调数据处理器
						if (dataHandler != null) {
							long c = System.currentTimeMillis();
							dataBuf.get(buf, 0, num);
							dataHandler.handleData(buf, num);
							if (TransportConstants.IS_SHOW_REC_LOG) {
								Log.d("@@", "buf length:" + num + ":" + Thread.currentThread().getName());
								Log.v("TCPReceiverThread", "cost:" + (System.currentTimeMillis() - c));
							}
						} else {
							// put blocks once the queue is full (TcpTransport gives it capacity
							// 100), stalling reception until a consumer takes a message.
							rspQueue.put(buildRspMsg(buf, num));
							VLog.v("TCPReceiverThread", "rspQueue size:" + rspQueue.size() + ",data num: " + num);
						}
					} catch (Exception e) {
						VLog.w("TCPReceiverThread", e.getMessage());
						// An IOException propagates so run() reports AV_TCP_EXP. Any other
						// exception, such as InterruptedException from put, only skips to the next
						// ready key.
						if (e instanceof IOException) {
							throw (IOException) e;
						}
						continue ;
					}
				}else if(TransportConstants.IS_SHOW_REC_LOG){
					Log.v("TCPReceiverThread", "isReadable : false");
				}
			}
		}
		return 0;
	}
	//@formatter:on

	private int receiveSocket() throws IOException, InterruptedException {
		// Kept in a field so that done(true) can close it and unblock read(). read waits up to the
		// socket's SO timeout, and a SocketTimeoutException ends the thread through run()'s catch.
		inputStream = socket.getInputStream();
		int size = TransportConstants.VIDEO_DIRECT_DATA_BUF_SIZE;
		byte[] buf = new byte[size];
		VLog.v("TCPReceiverThread", "start receive data from:" + socket.getInetAddress().getHostAddress());
		while (!stopRequested) {
			// wait() has no timeout, so only resumeData's notifyAll or done's interrupt wakes it.
			// The continue rechecks stopRequested and paused.
			if (paused) {
				synchronized (this) {
					wait();
				}
				continue;
			}
			int data = inputStream.read(buf, 0, size);
			if (-1 == data) {
				VLog.v("TCPReceiverThread", "pear socket closed exception.");
				return 0;
			}
			if (TransportConstants.IS_SHOW_REC_LOG) {
				Log.d("@@", "buf length:" + data);
			}
			if (dataHandler != null) {
				dataHandler.handleData(buf, data);
			} else {
				rspQueue.put(buildRspMsg(buf, data));
				VLog.v("TCPReceiverThread", "rspQueue size:" + rspQueue.size() + ",data num: " + data);
			}
		}
		VLog.v("TCPReceiverThread", "TCPReceiverThread is stoped");
		return 0;
	}

	private AsynRspMsg buildRspMsg(byte[] data, int num) {
		// In NIO mode socket is null, so the peer address comes from the channel's socket; the
		// message records the peer's address and port.
		Socket s = socket != null ? socket : channel.socket();
		VLog.v("TCPReceiverThread", "[receive data size]:" + num + ",from " + s.getInetAddress().getHostAddress());
		AsynRspMsg rspMsg = new TcpRspMsg(data, num, s.getInetAddress(), s.getPort());
		return rspMsg;
	}
}

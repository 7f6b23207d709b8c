/*
 * Runs a daemon loop that receives UDP datagrams on a given socket and passes each payload and its
 * length to an optional IDataHandler. done() only sets a flag, which the loop checks after each
 * receive attempt, so a stop takes effect after the next packet or timeout. isRunning() reports
 * true from the start of run() until the finally block has closed the socket.
 */
package com.bririrex.app.sdk.transport.impl.udp;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

/**
 * 专门用于利用udpSocket接受数据的线程 <P>
 * 接收超时为5秒；done()被调用后线程退出循环并关闭UDP套接字。
 */
public class UdpReceiverThread extends Thread {
	protected boolean stopRequested = false;
	protected boolean running = false;
	
	// actual sockets that listens for traffic
	protected DatagramSocket socket;
	
	private IDataHandler dataHandler;
	
	public UdpReceiverThread(String name, BlockingQueue<AsynRspMsg> queue,
			DatagramSocket socket) throws SocketException {
		super(name);
		this.socket = socket;
		// With a 5000 ms timeout, receive() throws after five silent seconds, so the loop gets
		// back to the stop check instead of blocking forever.
		this.socket.setSoTimeout(5000);
		setDaemon(true);
	}
	
	public UdpReceiverThread(String name, BlockingQueue<AsynRspMsg> queue, DatagramSocket socket, IDataHandler dataHandler) throws SocketException {
		this(name, queue, socket);
		this.dataHandler = dataHandler;
	}

	public void done() {
		stopRequested = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void run() {
		stopRequested = false;
		running = true;
		try {
			VLog.v("UdpReceiverThread", "udp socket is start to receive...");
			while (!stopRequested) {

				// A new 1024-byte buffer per packet keeps earlier arrays handed to the handler
				// from being overwritten; longer datagrams are cut to 1024 bytes.
				byte[] rspBuff = new byte[1024];
				DatagramPacket rspPkt = new DatagramPacket(rspBuff,
						1024);
				// Timeouts and handler or network errors are only logged, and the loop goes on;
				// only done() ends it.
				try {

					socket.receive(rspPkt);
					
					if(dataHandler != null){
						// getLength() is the received byte count, e.g. 200 for a 200-byte
						// datagram, while the array stays 1024 long.
						dataHandler.handleData(rspPkt.getData(), rspPkt.getLength());
					}
					if(dataHandler != null){
						synchronized (this) {
		                    this.notifyAll();
		                }
					}
					Thread.sleep(2);
				} catch (Exception e) {
					// 只是网络异常，不影响线程接收的运行
					VLog.w("UdpReceiverThread", e);
				}
				
			}
			VLog.v("UdpReceiverThread", "socket is stop or closed.");
		} finally {
			running = false;
			if (socket != null) {
				socket.close();
			}
		}
	}
}

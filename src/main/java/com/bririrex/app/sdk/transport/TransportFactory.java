/*
 * Maps a transport type constant to a new ITransport instance on each call, with nothing cached.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.impl.udp.UdpTransport;

/**
 * 数据传输通道模块，对传输通道进行了统一封装
 */
public class TransportFactory {

    /** Transport类型*/
    public final static int HTTP_TRANSPORT = 0x01;
    public final static int UDP_TRANSPORT = 0x02;
    public final static int TCP_TRANSPORT = 0x03;

    /**
     * 获取Transport实例
     * @param transportType
     * @return
     */
    public static ITransport getTransportLayer(int transportType){
         // Any other value, such as 0 or 4, leaves this null, so callers must check the result
         // before calling init.
         ITransport curTransport = null;
         switch (transportType){
             case HTTP_TRANSPORT:
                 curTransport = new HttpTransport();
                 break;	
             case UDP_TRANSPORT:
            	 curTransport = new UdpTransport();
                 break;	
             // TCP_TRANSPORT (3) yields a TcpTransport; control then reaches default, which only
             // breaks.
             case TCP_TRANSPORT:
            	 curTransport = new TcpTransport();
             default:
                 break;
         }
        return curTransport;
    }
}

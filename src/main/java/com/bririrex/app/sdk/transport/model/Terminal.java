/*
 * Describes one device endpoint: its address, its command and audio/video data ports (which
 * default to NetworkContast values), its protocol type and its login session.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

import java.net.InetAddress;

/**
 * 通信终端：命令与数据通道共用的地址、端口和会话信息
 */
public class Terminal {
    /** 设备协议类型：0 VY，1 NVT，2 MSTAR */
    public int devApiType = 0;
    /** 登录后设备分配的会话id */
    public String session = "";
    public InetAddress address;
    /** 命令端口 */
    public int cmdPort = NetworkContast.ctrlPort;
    /** 音视频数据端口 */
    public int avDataPort = NetworkContast.avDataPort;

    public InetAddress getInetAddress() {
        return address;
    }
}

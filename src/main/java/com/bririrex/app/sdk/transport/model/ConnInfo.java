/*
 * Holds the address and port used to reach a transport endpoint.
 */
package com.bririrex.app.sdk.transport.model;

/**
 * Transport连接信息
 */
public class ConnInfo {
    public String ipAddr;
    public int port;
}

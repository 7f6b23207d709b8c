/*
 * Base for persistent-connection transports, holding public lifecycle flags and empty start, stop
 * and data-handler hooks that subclasses override; none of these bodies change the flags.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;

/**
 * 长链接 Transport，底层传送方式可以是一个 TCP、UDP等都可以
 */
public abstract class LongConnTransport implements ITransport {
    // 是否已初始化连接
    public boolean isInited = false;
    // 是否已经启动运行
    public boolean isRunning = false;
    // 是否已经暂停
    public boolean isPaused = false;
    // 是否已经停止运行
    public boolean isStopped = false;

    public void start() throws TransportUnInitiallizedException{
    }
    
    public void stop() throws TransportUnInitiallizedException{
    }
    
    /**
     * The default does nothing and does not call stop().
     */
    public void stop(boolean clean) throws TransportUnInitiallizedException{
    }
   
    public void setDataHandler(IDataHandler dataHandler) {
    }
}

/*
 * Wraps the player proxy HttpServer so callers can ask whether it has been shut down: stop() and
 * stopAndSave() both set a flag before passing the call to the base class.
 */
package com.bririrex.app.ui.networkvideo;

import com.bririrex.app.sdk.player.proxy.HttpServer;

public class HttpProxyServer extends HttpServer {

    private boolean   isStopped = false;

    public HttpProxyServer(String fileDir, HttpServerCallBack callBack) {
        super(fileDir, callBack);
    }

    public boolean isStopped() {
        return isStopped;
    }
    
    @Override
    public void stop() {
        isStopped = true;
        super.stop();
    }

    @Override
    public void stopAndSave(long waitTimeMs) {
        isStopped = true;
        super.stopAndSave(waitTimeMs);
    }
}

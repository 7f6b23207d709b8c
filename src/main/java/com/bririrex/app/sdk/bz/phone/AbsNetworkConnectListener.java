/*
 * Gives no-op defaults for the pre-connect, connecting and exception callbacks, with both boolean
 * ones returning false, so subclasses implement only onConnectResult.
 */
package com.bririrex.app.sdk.bz.phone;

/**
 * 抽象网络连接api
 */
public abstract class AbsNetworkConnectListener extends NetworkConnectListener {


    @Override
    public boolean onPreConn(boolean isNetworkOk, boolean isWifiConnected) {
        return false;
    }

    @Override
    public boolean onConnecting(){
        return false;
    }

    @Override
    public void onException(int codeEx){

    }

    @Override
    public abstract void onConnectResult(boolean newWorkAvailable, boolean isCameraNetwork);
}

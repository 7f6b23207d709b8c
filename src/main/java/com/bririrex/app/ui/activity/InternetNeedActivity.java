/*
 * Reports to the subclass, on every resume, whether the internet is reachable. If networkMgr
 * already reports a connection, it answers true at once. Otherwise it starts a connect task whose
 * listener forwards the connect result. Both paths go through one visibility guard.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;

/**
 * 需要网络连接才能使用的页面
 */

public abstract class InternetNeedActivity extends AbsActionbarActivity {
	private NetworkConnectListener networkListener;
	
	/**
	 * Both the immediate path and the connect callback pass through here, so a result that arrives
	 * after finish() or while the page is hidden is dropped and onInternetResult only runs while
	 * the page is visible.
	 */
	private void internetInnerResult(boolean result) {
		if (isFinishing() || !isActivityShow())
			return;

		onInternetResult(result);
	}
	
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	networkListener = null;
    }
    
    protected abstract void onInternetResult(boolean result);
    
	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!networkMgr.isInternetConnected()) {
			networkListener = new NetworkConnectListener() {
    			@Override
    			public void onException(int exceptionType) {}
    			
    			@Override
    			public boolean onPreConn(boolean isCurRegionTypeSupport, boolean isOnlyUseEncryptedConn) {
    				return isCurRegionTypeSupport;
    			}
    			
    			@Override
    			public boolean onConnecting() {
    				return !isActivityShow();
    			}
    			
    			@Override
    			public void onConnectResult(boolean result, boolean removed) {
    				internetInnerResult(result);
    			}
    		};
    		networkMgr.startInternetConnectTask(networkListener);
		}else {
			internetInnerResult(true);
		}
	}
	
}

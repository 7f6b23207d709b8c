/*
 * Tears down whichever player the owner is using and brings up the player for a new path, in three
 * stages that each first compare seq with owner.mediaSeq and stop if a later setMediaPath call has
 * moved the counter on. onPrepare stops or destroys the old live or playback player. doBackground
 * detaches both players' surface callbacks. doPost sets owner.curIsLive to the target mode,
 * re-initialises the owner while its surface is hidden, then applies the path. All work goes
 * through the owner's fields, so the task acts on the state of the instance that created it.
 */
package com.bririrex.app.sdk.player;

import android.view.View;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.async.VTask;

class MediaSwitchTask extends VTask<Void, Void> {
	/**
	 * Value of owner.mediaSeq when the task was created; any mismatch later means a newer request
	 * replaced this one.
	 */
	final int seq;
	/**
	 * Target mode; setMediaPath passes true exactly when playType is 0.
	 */
	final boolean isLive;
	final String path;
	final int playType;
	final boolean autoPlay;
	final TcpAndExoPlayerLib owner;
	
	MediaSwitchTask(TcpAndExoPlayerLib owner, int seq, boolean isLive, String path, int playType, boolean autoPlay) {
		this.owner = owner;
		this.seq = seq;
		this.isLive = isLive;
		this.path = path;
		this.playType = playType;
		this.autoPlay = autoPlay;
	}
	
	@Override
	protected void onPrepare() {
		super.onPrepare();
		//异步切换时，可能seq已经不是mediaSeq了
		if(seq != owner.mediaSeq) {
			return;
		}
		if(owner.curIsLive) {
			if(owner.livePlayer.decoder!=null && owner.livePlayer.decoder.isHwDecode()) {
				// A hardware decoder gets a full destroy, while a software-decoded live player is
				// only stopped.
				owner.livePlayer.destory();
			}else {
				owner.livePlayer.stop();
			}
	    }else {
	    	if(owner.isEnableProxy) {
	    		// The proxy's file cache is emptied before the playback player is destroyed.
	    		HttpMediaFileCacheMgr.getInstance().clearCache();
			}
	    	owner.backPlayer.destory();
        }
	}

	@Override
	protected Void doBackground(Void param) {
		if(seq != owner.mediaSeq) {
			return null;
		}
		//移除surfaceView的Callback
        if(owner.livePlayer.mSurfaceView!=null &&owner.livePlayer.mSurfaceView.getHolder()!=null) {
        	owner.livePlayer.mSurfaceView.getHolder().removeCallback(owner.livePlayer.surfaceCallback);
        }
        if(owner.backPlayer.mSurfaceView!=null &&owner.backPlayer.mSurfaceView.getHolder()!=null) {
        	owner.backPlayer.mSurfaceView.getHolder().removeCallback(owner.backPlayer.surfaceCallback);
        }
		return null;
	}

	@Override
	protected void doPost(Void result) {
		if(seq != owner.mediaSeq) {
			return;
		}
		if(!owner.curIsLive) {
			owner.backPlayer.destory();
		}
		// owner.init() dispatches on curIsLive, so the mode must be switched before it runs.
		owner.curIsLive = isLive;
		if(owner.mSurfaceView != null) {
			owner.mSurfaceView.setVisibility(View.GONE);
		}
		owner.init();
        if(owner.mSurfaceView != null) {
			owner.mSurfaceView.setVisibility(View.VISIBLE);
        }

		if(owner.curIsLive) {
			// Live paths are applied through ApplyMediaRunnable; playback paths are applied here,
			// and an UnsupportPlayerException is only logged.
			VThreadPool.start(new ApplyMediaRunnable(this,"set_media"));
		}else {
			try {
				owner.applyMediaPath(path, playType, autoPlay);
			} catch (UnsupportPlayerException e) {
				VLog.e("TcpAndExoPlayerLib", e);
			}
		}
	}
}

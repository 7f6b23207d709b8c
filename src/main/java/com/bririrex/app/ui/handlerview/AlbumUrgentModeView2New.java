/*
 * Lists every urgent file by setting up AlbumListDisplay with the all-urgent key (-30). It
 * registers for file-count changes and reloads with initData(false) on each one. onDestroy runs
 * the parent cleanup first, then unregisters.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;

/**
 * 所有紧急文件
 */
public class AlbumUrgentModeView2New extends AlbumListDisplay {
	
	public AlbumUrgentModeView2New(Context context) {
		super(context);
		init();
	}
	
	public AlbumUrgentModeView2New(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init() {
		init(-30);
		AppLib.getInstance().localResMgr.register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLib.getInstance().localResMgr.unRegister(this);
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		
		if (what == GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE) {
			initData(false);
		}
		
		return false;
	}
	
}

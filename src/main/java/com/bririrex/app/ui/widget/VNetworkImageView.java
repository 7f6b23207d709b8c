/*
 * Thin subclass of the file-cache library's network image view: every constructor sets the same
 * load delay, and the one-argument setImageUrl forwards a null cache directory to the two-argument
 * form, which simply calls the superclass.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 *
 * 描述:优化下网络图片的加载
 */

public class VNetworkImageView extends com.beltetix.filecache.widget.VNetworkImageView {

	private static final long DELAY_LOAD = 50;
	public VNetworkImageView(Context context) {
		super(context);
		setDelayLoadNetworkImage(DELAY_LOAD);
	}

	public void setImageUrl(String url){
		super.setImageUrl(url, null);
	}
	@Override
	 public void setImageUrl(String url, String cacheDir){
	     super.setImageUrl(url, cacheDir);
	 }

	public VNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDelayLoadNetworkImage(DELAY_LOAD);
	}

	public VNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDelayLoadNetworkImage(DELAY_LOAD);
	}

}

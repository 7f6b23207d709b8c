/*
 * Wraps a centred dialog that shows one drawable resource. The constructor inflates the layout,
 * keeps its image view, and builds the dialog to close on outside touch, with background alpha and
 * focus enabled. Callers set the picture with setShowImg and then call show; a tap anywhere on the
 * root view also closes it.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.dialog.CenterImgDialog;

/**
 * 居中弹出图片
 */
public class CenterImgHandler extends AbsHandlerView{
	
	private CenterImgDialog dlg;
	private Activity parentActivity;
	/**显示的图片*/
	private ImageView imageView;
	private View root;

	
	public CenterImgHandler(Activity activity) {
		super(activity);
		this.parentActivity = activity;
		
		//弹出框
		root = View.inflate(parentActivity, R.layout.dialog_center_layout, null);
		imageView=(ImageView)root.findViewById(R.id.img_url);
		dlg = new CenterImgDialog(parentActivity, root);
        dlg.setOutSideTouchDismiss(true);
        dlg.setBackgroundAlphaEnable(true);
        dlg.setFocusable(true);
        initListener();
	}
	
	
	private void initListener() {
    	root.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    }
	
	public void dismiss() {
		dlg.dismiss();
	}
	
	public boolean isShowing() {
		return dlg.isShowing();
	}
	
	

	@Override
	public void refreshUI() {

	}
	//设置图片
	public void setShowImg(int id){
		// Takes a drawable resource id; the image view exists from construction, so this works
		// before or after show.
		imageView.setImageResource(id);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onDestroy() {
		
	}


	public void show() {
		dlg.show();
	}
	

}

/*
 * Shows a fixed-size message dialog with one action button and a close icon. By default, the
 * action button marks the dialog as cancelled, calls cancleCallBack and then callback, each only
 * if set, and dismisses. The close icon only dismisses. setOpenConfirmListener replaces the action
 * button's default handler.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.common.VCallBack;

/**
 * Info show dialog
 */
public class InfoHintConfirmDlg extends VDialog {

	private final TextView text;
	private final Button btnOpenWechat;
	private int dlgWidth;
	private int dlgHeight;
	private DisplayMetrics dm;
	private boolean isCancel;
	private InfoSimpleDlg.Callback callback;
	private VCallBack cancleCallBack;
	private final ImageView btnDialogClose;

	public InfoHintConfirmDlg(Context context, String content, int dlgWidth, int dlgHeight) {
		super(context, "general_single_button_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		dm = context.getResources().getDisplayMetrics();
		View mainView = View.inflate(context, R.layout.info_dialog_jump_wechat, null);
		// Both width and height come from the caller, unlike the wrap-content height used by the
		// other dialogs here.
		setContentView(mainView, new ViewGroup.LayoutParams(dlgWidth,
				dlgHeight));
		text = findViewById(R.id.info_text);
		btnOpenWechat = findViewById(R.id.btn_open_wechat);
		text.setText(content);
		btnDialogClose = findViewById(R.id.dialog_close);
		initListen();
	}    
	
	private void initListen(){
		btnOpenWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isCancel is set before the callbacks run, and dismiss comes last.
				isCancel = true;
				if(cancleCallBack!=null)
					cancleCallBack.callBack(null);
				if(callback!=null)
					callback.onCancel();
				dismiss();
			}
		});

		btnDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses without setting isCancel or calling either callback.
				dismiss();
			}
		});
	}

	public void setCancleCallBack(VCallBack cancleCallBack) {
		this.cancleCallBack = cancleCallBack;
	}

	public void setOpenConfirmListener(View.OnClickListener listener) {
		// Replaces the listener set in initListen, so isCancel, both callbacks and dismiss no
		// longer run unless the new listener does them.
		btnOpenWechat.setOnClickListener(listener);
	}

}

/*
 * Base dialog that stays open when the user taps outside it, and that catches any exception thrown
 * while showing or dismissing, logging it instead of passing it to the caller.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bririrex.app.sdk.utils.VLog;

public class AbsDialog extends Dialog{

	public AbsDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
	}
	
	public AbsDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			VLog.e("AbsDialog.dismiss()","dismiss dialog exception: ", e);
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			VLog.e("AbsDialog.show()", "dismiss dialog exception: ", e);
		}
	}

}

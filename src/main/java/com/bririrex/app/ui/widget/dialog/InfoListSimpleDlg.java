/*
 * Shows a list of strings one page at a time in a dialog with a title, a scrolling text area and a
 * confirm button. The confirm button moves to the next string, and on the last string it closes
 * the dialog. Both constructors inflate the same layout, hide the cancel button, load the first
 * string, set the confirm label through updateConfirmBtn and then wire clicks in initListen.
 * showingIndex is the shared cursor that the click handler and updateConfirmBtn both read. Calls
 * to show and dismiss made off the main looper, and every content update, become messages that
 * uiHandler replays.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.geometry.R;

import java.util.List;

public class InfoListSimpleDlg extends VDialog {
    private int              dlgWidth;
    private int              dlgHeight;
    private View             viewDialog;
    private DisplayMetrics   dm;
    private boolean          isCancel;
    private TextView         title;
    private TextView         cancel;
    private TextView         confirm;
    private TextView         text;
    private TextView         hint;
    /**
     * The pages to show, in order. It may be null: the text then keeps its layout content,
     * updateConfirmBtn leaves the label alone, and a confirm click closes the dialog.
     */
    private List<String>     infos;
    /**
     * Index of the string now in the text view, or -1 before one is loaded. It stays -1 when infos
     * is null or empty, and the comparisons against infos.size()-1 then treat the list as already
     * finished.
     */
    private int              showingIndex = -1;
    /**
     * Label the confirm button takes once the last page is showing.
     */
    private String           btnOnCompleted;

    // 更新界面
    private static final int UPATE_TEXT   = 0;
    private static final int UPATE_BUTTON = 1;
    private static final int DISMISS_DLG  = 2;
    private static final int SHOW_DLG     = 3;
    private static final int SHOW_TIME_DLG= 4;

    /**
     * Applies the caller's width with wrap-content height. dlgHeight is stored but does not reach
     * the layout. Views come from the dialog's own findViewById, so setContentView must run before
     * these lookups.
     */
    public InfoListSimpleDlg(Context context, List<String> infos, int dlgWidth, int dlgHeight, String btnOnCompleted) {
        super(context, "waiting_cancel_dlg");
        this.dlgWidth = dlgWidth;
        this.dlgHeight = dlgHeight;
        dm = context.getResources().getDisplayMetrics();
        View inflate = View.inflate(context, R.layout.listinfos_dialog, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(inflate, layoutParams);
        title = findViewById(cn.smssdk.R.id.title);
        cancel = findViewById(R.id.cancel_btn);
        confirm = findViewById(R.id.confirm_btn);
        text = findViewById(R.id.info_text);
        hint = findViewById(R.id.hint_text);

        cancel.setVisibility(View.GONE);
        setTileText(context.getString(R.string.dev_alarm_info_show_title));

        this.infos = infos;
        this.btnOnCompleted = btnOnCompleted;
        // Only a non-empty list moves the cursor to 0.
        if (infos != null && infos.size() > 0) {
            showingIndex = 0;
            text.setText(infos.get(showingIndex));
        }
        // Runs after the cursor is set, so a one-item list shows btnOnCompleted at once.
        updateConfirmBtn();
        // Lets long entries scroll inside the text view instead of stretching the dialog.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        initListen();
    }

    /**
     * Sizes the dialog from the screen instead of from caller values, and keeps the inflated root
     * in viewDialog so that updateDialogSize can reapply it.
     */
    public InfoListSimpleDlg(Context context, List<String> infos, String btnOnCompleted) {
        super(context, "waiting_cancel_dlg");
        dm = context.getResources().getDisplayMetrics();
        viewDialog = View.inflate(context, R.layout.listinfos_dialog, null);

        // Width is 80% of the shorter screen side and base height is 30% of the longer side, and
        // the swap below gives the same result in either orientation. Example: 1080x2340 gives 864
        // wide and a 702 base, and 2340x1080 gives the same.
        int tempDlgWidth = (int) (dm.widthPixels * 0.8);
        int tempDlgMinHeight = (int) (dm.heightPixels * 0.3);
        if (dm.widthPixels > dm.heightPixels) {
            tempDlgWidth = (int) (dm.heightPixels * 0.8);
            tempDlgMinHeight = (int) (dm.widthPixels * 0.3);
        }

        // Lookups go through the inflated root because setContentView has not run yet.
        title = viewDialog.findViewById(cn.smssdk.R.id.title);
        cancel = viewDialog.findViewById(R.id.cancel_btn);
        confirm = viewDialog.findViewById(R.id.confirm_btn);
        text = viewDialog.findViewById(R.id.info_text);
        hint = viewDialog.findViewById(R.id.hint_text);

        cancel.setVisibility(View.GONE);
        setTileText(context.getString(R.string.dev_alarm_info_show_title));

        this.infos = infos;
        this.btnOnCompleted = btnOnCompleted;
        if (infos != null && infos.size() > 0) {
            showingIndex = 0;
            text.setText(infos.get(showingIndex));
        }
        updateConfirmBtn();
        text.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Measures the confirm button with no constraints, to learn its natural height before any
        // layout pass.
        confirm.measure(View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int lineH = confirm.getMeasuredHeight();
        // Reserves three button heights above the base. With a 120-pixel button, 702 + 360 = 1062.
        int tempDlgHeight = tempDlgMinHeight + lineH*3;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tempDlgWidth, tempDlgHeight);
        setContentView(viewDialog, layoutParams);

        initListen();
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private void initListen() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.cancel_btn) {
                    // The flag is set before onCancel and dismiss, so an override of onCancel, or
                    // a later isCancel() call, already sees it.
                    isCancel = true;
                    onCancel();
                    dismiss();
                } else if (id == R.id.confirm_btn) {
                    // On the last page, or with no list, confirm closes the dialog; otherwise the
                    // cursor is pre-incremented and the next string is shown. With three strings
                    // the clicks move 0→1→2, and the third click dismisses. With an empty list
                    // size()-1 is -1, so the -1 cursor dismisses on the first click.
                    if (infos == null || showingIndex >= infos.size()-1) {
                        dismiss();
                    } else {
                        text.setText(infos.get(++showingIndex));
                        updateConfirmBtn();
                    }
                }
            }
        };
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
    }

    /**
     * Shows btnOnCompleted once the cursor is at or past the last index, and otherwise the "next"
     * string resource.
     */
    private void updateConfirmBtn() {
        if (infos == null) {
            return;
        }
        if (showingIndex >= infos.size()-1) {
            confirm.setText(btnOnCompleted);
        } else {
            confirm.setText(context.getText(R.string.dev_alarm_info_show_next));
        }
    }

    @Override
    public void dismiss() {
        // On the main thread it dismisses directly. From any other thread it posts DISMISS_DLG, so
        // the real dismiss runs on uiHandler's thread.
        if (Looper.myLooper() == Looper.getMainLooper()){
            super.dismiss();
        }else{
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }
    public TextView getMsgTextView()
    {
       return text!=null ? text : null;
    }

    public boolean isCancel(){

        return isCancel;
    }

    /**
     * Empty hook that the cancel click runs before dismissing; subclasses override it.
     */
    public void onCancel(){};
    
    public void setCancelBtnText(String text){
        cancel.setText(text);
    }

    /**
     * Posted through uiHandler; the handler applies the flag as clickable, not as enabled.
     */
    public void setCancelButtonEnable(boolean enable){
        Message msg = uiHandler.obtainMessage(UPATE_BUTTON,enable);
        uiHandler.sendMessage(msg);
    }
    
    public void setConfirmBtnText(String text){
        confirm.setText(text);
    }

    /**
     * Replaces the paging listener set in initListen, so the confirm button then no longer steps
     * through infos.
     */
    public void setConfirmListener(View.OnClickListener lis){
        confirm.setOnClickListener(lis);
    }

    public void setHintText(String text){
        hint.setVisibility(View.VISIBLE);
        hint.setText(text);
    }

    /**
     * Makes the title visible as well as setting its text; both constructors call it with the
     * default title.
     */
    public void setTileText(String text){
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()){
            dismissDialog("waiting_cancel_dlg");
            super.show();
        }else{
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Always posts, even on the main thread, so the text changes on a later loop pass, not during
     * this call.
     */
    public void updateContentText(String info){
        Message msg = uiHandler.obtainMessage(UPATE_TEXT,info);
        uiHandler.sendMessage(msg);
    }
    /**
     * Reuses the root that the screen-sized constructor stored in viewDialog.
     */
    public void updateDialogSize(int w, int h){
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        setContentView(viewDialog, layoutParams);
    }
    @Override
    public void show(int time) {
        if (Looper.myLooper() == Looper.getMainLooper()){
            dismissDialog("waiting_cancel_dlg");
            super.show(time);
        }else{
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            msg.arg1 = time;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * dialog. Cases call the InfoListSimpleDlg.super methods so they skip the thread checks in the
     * overrides. Any exception thrown by a case is caught and dropped.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           try {
        	switch (msg.what) {
		case UPATE_TEXT:
		    text.setText((String) msg.obj);
		    break;
		case UPATE_BUTTON:
		    cancel.setClickable((Boolean) msg.obj);
		    break;
		case DISMISS_DLG:
		    InfoListSimpleDlg.super.dismiss();
		    break;
		case SHOW_DLG:
		    dismissDialog("waiting_cancel_dlg");
		    InfoListSimpleDlg.super.show();
		    break;
                case SHOW_TIME_DLG:
                    dismissDialog("waiting_cancel_dlg");
                    InfoListSimpleDlg.super.show(msg.arg1);
		    break;
		default:
		    break;
		}
	    } catch (Exception e) {
	    }
        };
    };
}

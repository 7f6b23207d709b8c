/*
 * Lets the user give a reason either by ticking one entry of a supplied list or by typing free
 * text of at most WORD_DESC characters, and never both at once: currentSelectIndex holds the
 * ticked row, or INVALID_INDEX while typed text is in use. Ticking a row clears the text, and
 * touching the edit box clears the tick. The confirm button is enabled only while a row is ticked
 * or the text is non-empty, and getReason reads whichever source is active. show, show(int),
 * dismiss, updateContentText and setCancelButtonEnable hand their work to uiHandler so they can be
 * called from other threads.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.text.MessageFormat;
import java.util.List;

public class ReasonEditDlg extends VDialog {
    
    private ReasonAdapter reasonAdapter;
    /**
     * Index into reasons of the ticked row; INVALID_INDEX means the typed text is the answer,
     * which is also the starting state.
     */
    private int currentSelectIndex = INVALID_INDEX;
    private List<String> reasons;
    private ListView reasonListView;
    /** 字数限制 **/
    public final static int WORD_DESC = 80;
    
    private TextView title;
    private TextView cancel;
    private TextView confirm;
    private EmojiconEditText text;
    private int dlgWidth; // 对话框宽度
    private int dlgHeight; // 对话框高度
    private DisplayMetrics dm;
    private String wordHintFormat;
    private TextView textNum;
    /** 是否点击了取消按钮 */
    private boolean isCancel;
    private static int INVALID_INDEX = -1;
    
    private TextView hint;
    
    private static final int UPATE_TEXT = 0;
    private static final int UPATE_BUTTON = 1;
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_DLG = 3;
    private static final int SHOW_TIME_DLG = 4;

    /**
     * Built with the no-arg constructor, so it runs messages on the looper of the thread that
     * creates the dialog. Off-thread calls reach the UI thread only when the dialog is built
     * there. Any exception thrown while a message is handled is swallowed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case UPATE_TEXT:
                    text.setString((String) msg.obj);
                    break;
                case UPATE_BUTTON:
                    cancel.setClickable((Boolean) msg.obj);
                    break;
                case DISMISS_DLG:
                    ReasonEditDlg.super.dismiss();
                    break;
                case SHOW_DLG:
                    dismissDialog("waiting_cancel_dlg");
                    ReasonEditDlg.super.show();
                    break;
                case SHOW_TIME_DLG:
                    dismissDialog("waiting_cancel_dlg");
                    // The delay travels in arg1 because show(int) stores it there before sending.
                    ReasonEditDlg.super.show(msg.arg1);
                    break;
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    };
    
    public ReasonEditDlg(Context ctx, String title, int viewWid, int viewHei, List<String> reasons) {
        // The same name is passed to dismissDialog each time the dialog is shown.
        super(ctx, "waiting_cancel_dlg");
        this.dlgWidth = viewWid;
        this.dlgHeight = viewHei;
        this.reasons = reasons;
        dm = ctx.getResources().getDisplayMetrics();
        View view = View.inflate(ctx, R.layout.reason_edit_dialog, null);
        // Only the width is fixed by the caller; the height wraps the content, so dlgHeight does
        // not size the window.
        this.setContentView(view, new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.title = (TextView) findViewById(cn.smssdk.R.id.title);
        if (!StringUtils.isEmpty(title)) {
            this.title.setText(title);
        }
        cancel = (TextView) findViewById(R.id.cancel_btn);
        confirm = (TextView) findViewById(R.id.confirm_btn);
        text = (EmojiconEditText) findViewById(R.id.info_text);
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        textNum = (TextView) findViewById(R.id.info_word_num_text);
        wordHintFormat = this.getContext().getString(R.string.comm_word_num_hint);
        // Starts with the full allowance, formatted as "80/80".
        textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC + "/" + WORD_DESC));
        reasonListView = (ListView) findViewById(R.id.reason_list);
        reasonAdapter = new ReasonAdapter();
        reasonListView.setAdapter(reasonAdapter);
        // Has to run after setAdapter, because the height comes from the adapter's row count.
        setListViewHeightBasedOnChildren(reasonListView);
        initListener();
    }
    
    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = true;
                onCancel();
                dismiss();
            }
        });
        // The length filter keeps the typed text within WORD_DESC, which keeps the counter from
        // going below zero.
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(WORD_DESC) });
        confirm.setEnabled(false);
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left. After typing 30 characters the argument is "50/80".
                textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC - s.length() + "/" + WORD_DESC));
                // With a row ticked, confirm stays enabled even when the text is empty. This
                // matters because the row click empties the text after setting the index.
                if (currentSelectIndex == INVALID_INDEX) {
                    if (s.length() > 0) {
                        confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                        confirm.setEnabled(true);
                    }
                    else {
                        confirm.setTextColor(context.getResources().getColor(R.color.gray_80));
                        confirm.setEnabled(false);
                    }
                }
                else {
                    confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                    confirm.setEnabled(true);
                }
            }
        });
        text.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starting to type drops the list pick and disables confirm unless text is already
                // entered. Returning false leaves normal touch handling, such as focus and the
                // cursor, to the edit text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSelectIndex = INVALID_INDEX;
                    if (text.length() == 0) {
                        confirm.setTextColor(context.getResources().getColor(R.color.gray_80));
                        confirm.setEnabled(false);
                    }
                    reasonAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before setText("") below. The watcher then sees a ticked row
                // and keeps confirm enabled instead of disabling it for the empty text.
                currentSelectIndex = position;
                confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                confirm.setEnabled(true);
                text.clearFocus();
                text.setText("");
                // Redraws the rows so the ticked checkbox moves to this row.
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void dismiss() {
        // On the main thread the dialog closes at once. Elsewhere a DISMISS_DLG message is posted,
        // and super.dismiss runs later on the handler's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        }
        else {
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }

    public EmojiconEditText getEditTextView() {
        return text;
    }

    /**
     * Returns the ticked list entry when a row is selected, otherwise the typed text, which can be
     * empty.
     */
    public String getReason() {
        if (currentSelectIndex == INVALID_INDEX){
            return text.getString();
        }else{
            return reasons.get(currentSelectIndex);
        }
    }

    public String getText() {
        return text.getString();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Empty hook that the cancel button calls before dismiss; a subclass can override it to react
     * to a cancel.
     */
    public void onCancel() {

    }

    public void setCancelBtnText(String str) {
        cancel.setText(str);
    }

    /**
     * Always goes through the handler, even on the main thread, so the clickable state changes
     * only when the message is handled.
     */
    public void setCancelButtonEnable(boolean enable) {
        Message msg = uiHandler.obtainMessage(UPATE_BUTTON, enable);
        uiHandler.sendMessage(msg);
    }

    public void setConfirmBtnText(String str) {
        confirm.setText(str);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void setHint(String hint) {
        if (StringUtils.isEmpty(hint)) {
            text.setHint("");
        }
        else {
            text.setHint(hint);
        }
    }

    /**
     * Computes the height instead of measuring rows, so each row is assumed to be exactly
     * reason_list_item_height tall. Three rows of 48 px with a 1 px divider give 3*48 + 1*2 = 146
     * px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = context.getResources().getDimensionPixelSize(R.dimen.reason_list_item_height)*listAdapter.getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        VLog.v("VDialog", "totalHeight = "+params.height);
        listView.setLayoutParams(params);
    }

    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the named dialog is dismissed and the dialog shown right away.
            // Off-thread the same two steps run later through SHOW_DLG.
            dismissDialog("waiting_cancel_dlg");
            super.show();
        }
        else {
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }
        // Moves the cursor to the end of any existing text. This step runs on the calling thread
        // right after the show is done or posted. A failure is only logged.
        int length = 0;
        if (text.getString() != null && text.getString().length() > 0) {
            length = text.getString().length();
        }
        try {
            text.setSelection(length);
        } catch (Exception e) {
            VLog.e("VDialog", e);
        }
    }

    /**
     * The text is applied later, on the handler's thread, through setString.
     */
    public void updateContentText(String str) {
        Message msg = uiHandler.obtainMessage(UPATE_TEXT, str);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void show(int time) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog("waiting_cancel_dlg");
            super.show(time);
        }
        else {
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            msg.arg1 = time;
            uiHandler.sendMessage(msg);
        }
    }
    
    
    /**
     * Lists reasons in order, each with a checkbox that is filled only for currentSelectIndex.
     */
    class ReasonAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            // A null list gives zero rows, so getItem's "" fallback is never reached through the
            // list view.
            return reasons == null ? 0 : reasons.size();
        }

        @Override
        public String getItem(int position) {
            return reasons == null ? "" : reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder = null;
            // Rows are inflated once and their child views cached in a ViewHolder tag. Recycled
            // rows skip findViewById.
            if (convertView == null){
                convertView = View.inflate(context, R.layout.reason_list_item, null);
                holder = new ViewHolder();
                holder.selectBtn = (ImageView) convertView.findViewById(R.id.reason_select_iv);
                holder.reasonTv = (EmojiconTextView) convertView.findViewById(R.id.reason_text);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is stored on each bind because a recycled holder may have shown a
            // different row before.
            holder.posstion = position;
            upDateHold(holder);
            return convertView;
        }
        
        private void upDateHold(ViewHolder holder){
            if (holder.posstion == currentSelectIndex){
                holder.selectBtn.setImageResource(R.drawable.comm_img_checkbox_full);
            }else{
                holder.selectBtn.setImageResource(R.drawable.comm_img_checkbox_empty_gray);
            }
            holder.reasonTv.setString(getItem(holder.posstion));
        }
    }
    
    public static class ViewHolder{
        public ImageView selectBtn;
        public EmojiconTextView reasonTv;
        public int posstion;
    }
}

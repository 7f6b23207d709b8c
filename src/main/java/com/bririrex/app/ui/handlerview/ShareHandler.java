/*
 * Shows a popup grid of share actions over an activity and starts the screen that matches the
 * tapped action. A static list of item types is built from five fixed entries, three of them added
 * only when language support or global config allows, and that list is read by the static lookups,
 * the adapter and the click handler. show() opens the popup and slides the grid cells in; a cell
 * tap passes a share check and a posting-ban check before onViewClick starts the target activity
 * and dismiss() closes the popup. GPS state messages rebuild the list and push it into the
 * adapter, so the host must call onDestroy to stop receiving them.
 */
package com.bririrex.app.ui.handlerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.CreatEventActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.SharingExposureSelectActivity;
import com.bririrex.app.ui.activity.SharingImageSelectActivity;
import com.bririrex.app.ui.activity.SharingVedioSelectActivity;
import com.bririrex.app.ui.activity.VerfyPhoneActivity;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.popwindow.KickBackAnimator;
import com.bririrex.app.ui.widget.popwindow.MorePopWindow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShareHandler extends AbsHandlerView implements IMsgObserver {
    public static final String TAG = "ShareHandler";

    private static int[]typeIds;
    private static int[]shareNames;
    /**
     * Builds a fresh list on each call, in a fixed order: picture (0), video (1), trace (2),
     * exposure (3), create event (4). Picture and video are always added; the other three depend
     * on the checks below. Because entries can be skipped, a list position need not equal a
     * typeId: with trace off and exposure on, position 2 holds typeId 3.
     */
    private static ArrayList<VType> getShareList() {
        ArrayList<VType> shareList = new ArrayList<VType>();
        VType v_share_pic = new VType(0, R.string.share_picture_title, R.drawable.onroad_share_pic);
        VType v_share_vedio = new VType(1, R.string.share_video_title, R.drawable.onroad_share_video);
        VType v_share_trace = new VType(2, R.string.share_trace_title, R.drawable.onroad_share_track);
        VType v_share_exposure = new VType(3, R.string.share_exposure_title, R.drawable.onroad_share_report);
        VType v_creat_active = new VType(4, R.string.create_active, R.drawable.onroad_share_active);
        shareList.add(v_share_pic);
        shareList.add(v_share_vedio);
        if (LanguageSupportChecker.isSupportTrackShare(null))
            shareList.add(v_share_trace);
        if (LanguageSupportChecker.isSupportExposure(null))
            shareList.add(v_share_exposure);
        if (GlobalConfig.isSupportDDActivity()) {
            shareList.add(v_creat_active);
        }
        return shareList;
    }
    /**
     * Static, so it is shared by every instance and by the static lookups; each constructor call
     * and each GPS state message replaces it with a new list.
     */
    private static ArrayList<VType>shareList;
    private int itemHeight;
    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this handler;
     * both animation methods schedule their delayed steps through it.
     */
    private Handler mHandler = new Handler();
    private View root;
    private GridView shareGridView;
    private ImageView cancleBtn;

    private ShareAdapter shareAdapter;

    private MorePopWindow dlg;

    private Activity parentActivity;

    /**
     * Registers for GPS state messages before anything else, so the host must later call onDestroy
     * to unregister. The popup wraps the inflated root view, closes on outside touches, and the
     * adapter starts with position 0 selected.
     */
    public ShareHandler(Activity activity) {
        super(activity);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.GPS_STATE_CHANGE, this);
        parentActivity = activity;
        shareList= getShareList();

        root = View.inflate(activity, R.layout.onroad_share_handler, null);
        shareGridView = (GridView) root.findViewById(R.id.share_gridview);
        cancleBtn = (ImageView) root.findViewById(R.id.cancle_btn);
        dlg = new MorePopWindow(activity, root);
        dlg.setOutsideTouchDismiss(true);
        shareAdapter = new ShareAdapter(shareList, 0);
        shareGridView.setAdapter(shareAdapter);
        initListener();
    }

    /**
     * SINGLE_TOP makes the launch reuse the event screen instead of stacking a second copy when it
     * is already on top.
     */
    private void Jump2CreateActivity() {
        Intent intent = new Intent(parentActivity, CreatEventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parentActivity.startActivity(intent);
    }

    /**
     * Slides each child except the cancel button down by 600 px in reverse order and hides it,
     * then closes the popup once the last slide has had time to finish.
     */
    private void closeAnimation(final ViewGroup root) {

        for (int i = 0; i < root.getChildCount(); i++) {
            final View v = root.getChildAt(i);
            if (v.getId() == R.id.cancle_btn) {
                continue;
            }
            // Delay is (count - i - 1) * 30 ms, so the last child moves first; with 4 children the
            // delays are 90, 60, 30 and 0 ms for children 0 to 3.
            mHandler.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                            ValueAnimator dlgAlpha = ObjectAnimator.ofFloat(v, "translationY", 0F, 600F);
                            dlgAlpha.setDuration(200);
                            KickBackAnimator kickBackAnimator = new KickBackAnimator();
                            kickBackAnimator.setDuration(100f);
                            dlgAlpha.setEvaluator(kickBackAnimator);
                            dlgAlpha.start();
                            dlgAlpha.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    v.setVisibility(View.INVISIBLE);
                                }

                            });
                        }
                    }, ((root.getChildCount() - i - 1) * 30));

            // Scheduled only once, while handling child 0, at count * 30 + 150 ms; with 4 children
            // the popup closes at 270 ms, 180 ms after child 0 starts its 200 ms slide.
            if (i == 0) {
                mHandler.postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                               dlg.dismiss();
                            }
                        }, ((root.getChildCount() - i) * 30) + 150);
            }

        }
    }

    /**
     * Searches by typeId rather than by position, so it stays correct when optional items are left
     * out. Rebuilds the static list first if it is null or empty, and returns null when no entry
     * has the given id.
     */
    public static VType getItemById(int typeId) {
        if (shareList == null || shareList.isEmpty()) {
            shareList = getShareList();
        }
        for (VType item : shareList) {
            if (typeId == item.typeId)
                return item;
        }
        return null;
    }
    /**
     * Lazily rebuilds the static list in the same way as getItemById before indexing into it by
     * position.
     */
    public static VType getItemByPossition(int position){
        if (shareList == null || shareList.isEmpty()) {
            shareList = getShareList();
        }
        if (!shareList.isEmpty()) {
         // Any position past the end returns the last item, and every valid position returns its
         // own item; for a list of 3, positions 0, 1 and 2 give items 0, 1 and 2, and 5 gives
         // item 2.
         if (position >= shareList.size())
            return shareList.get(shareList.size()-1);
         return shareList.get(position);
        }
        return null;
    }

    /*
     * 判断用户是不是绑定了手机号码
     */
    private boolean isPhoneNumberAvailable() {
        // True only when the current user's temporary contact string is non-empty per
        // StringUtils.isEmpty.
        return !StringUtils.isEmpty(AppLib.getInstance().userMgr.getUser().getTemporaryContact()) ? true
                : false;
    }

    /*
     * 跳转到验证手机号码界面
     */
    private void jump2VerfyPhoneActivity() {
        Intent intent = new Intent(parentActivity, VerfyPhoneActivity.class);
        intent.putExtra("extra_start_flag", 47);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parentActivity.startActivity(intent);
    }

    /**
     * Opens the popup first, then staggers the grid cells sliding up from 600 px below into place.
     */
    private void showAnimation(final ViewGroup root) {
        dlg.show();
        // Posted to the view so the loop runs after the popup has shown and the grid has its
        // children; run straight away, getChildCount could still report no cells.
        root.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < root.getChildCount(); i++) {
                    final View child = root.getChildAt(i);
                    if (child.getId() == R.id.cancle_btn) {
                        continue;
                    }
                    // Hidden first so each cell stays out of sight until its own delayed slide
                    // begins.
                    child.setVisibility(View.INVISIBLE);

                    // Each cell starts i * 50 ms after show, sliding for 300 ms; with 5 cells the
                    // last starts at 200 ms and settles at 500 ms.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            child.setVisibility(View.VISIBLE);
                            ValueAnimator dlgAlpha = ObjectAnimator.ofFloat(child, "translationY", 600F, 0F);
                            dlgAlpha.setDuration(300);
                            KickBackAnimator kickBackAnimator = new KickBackAnimator();
                            kickBackAnimator.setDuration(150f);
                            dlgAlpha.setEvaluator(kickBackAnimator);
                            dlgAlpha.start();

                        }
                    }, i * 50);

                }
            }
        });
    }

    /**
     * Besides closing the popup, restores the theme status bar colour that show() replaced;
     * parentActivity must be an AbsActionbarActivity or the cast fails.
     */
    public void dismiss() {
        dlg.dismiss();
        ((AbsActionbarActivity) parentActivity).changeStatusBarColor(R.color.comm_theme_color);
    }



    /**
     * Returns null when the selected position is outside the adapter's current list, since getItem
     * checks the range.
     */
    public VType getSelectType() {
        return shareAdapter.getItem(shareAdapter.selectedPosition);
    }

    /**
     * Both the cancel button and the view with id root close the popup, so a tap on the background
     * behaves like cancel.
     */
    public void initListener() {

        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        root.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public boolean isShowing() {
        return dlg.isShowing();
    }

    @Override
    public void onDestroy() {
        AppLib.getInstance().trackMgr.unRegister(this);
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Returns false in every case, whether or not the message was handled here.
     */
    @Override
    public boolean msgArrival(int what, Object arg) {
        if (what == GlobalMsgID.GPS_STATE_CHANGE) {
            // Rebuilds the list so that items gated by language or global config appear or
            // disappear after this message; the adapter is handed the new list and told to
            // redraw, so visible cells change right away.
            shareList = getShareList();
            shareAdapter.update(shareList);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void refreshUI() {

    }

    /**
     * Animates the grid rather than the whole root, then dims the status bar to match the popup;
     * like dismiss, it needs parentActivity to be an AbsActionbarActivity.
     */
    public void show() {
        showAnimation(shareGridView);
        ((AbsActionbarActivity) parentActivity).changeStatusBarColor(R.color.white_alpha59);
    }



    /**
     * Holds one grid entry: typeId picks the action in onViewClick, while the two resource ids
     * feed the cell's title and icon.
     */
    public static class VType {
        public int typeId;
        public int typeStringId;
        public int typeImageId;

        VType(int id, int name, int imageId) {
            typeId = id;
            typeStringId = name;
            typeImageId = imageId;
        }

        @Override
        public String toString() {
            return "VType [typeStringId=" + typeStringId + ", typeImageId=" + typeImageId + "]";
        }
    }

    /**
     * Grid adapter over a list of VType, acting as the click listener for every cell it inflates.
     */
    public class ShareAdapter extends BaseAdapter implements android.view.View.OnClickListener {
        List<VType> types;

        public ShareAdapter(List<VType> list, int current) {
            types = list;
            selectedPosition = current;
        }

        /**
         * Only the cell at this position gets an enabled icon; it starts at the constructor's
         * value, here 0.
         */
        int selectedPosition;

        @Override
        public int getCount() {
            if (types == null)
                return 0;
            return types.size();
        }

        @Override
        public VType getItem(int position) {
            if (types != null && position >= 0 && types.size() > position) {
                return types.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        HashSet<TypeHolder> holders=new HashSet<TypeHolder>();
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            TypeHolder holder = null;
            if (view == null) {
                holder = new TypeHolder();
                holder.root = View.inflate(context, R.layout.item_share_layout, null);
                holder.titleView = (TextView) holder.root.findViewById(R.id.txt_type_item);
                holder.imageView=(ImageView)holder.root.findViewById(R.id.img_type_item);
                view = holder.root;
                view.setTag(holder);
                view.setOnClickListener(this);
                holders.add(holder);
            } else {
                holder = (TypeHolder) view.getTag();
            }
            holder.position = position;
            if (position == selectedPosition) {
                holder.imageView.setEnabled(true);
            } else {
                holder.imageView.setEnabled(false);
            }
            holder.titleView.setText(getItem(position).typeStringId);
            holder.imageView.setImageResource(getItem(position).typeImageId);
            return view;
        }

        class TypeHolder {
            View root;
            TextView titleView;
            ImageView imageView;
            int position;
        }

        /**
         * Unlike update, this resets the selection to the first cell before swapping in the new
         * list and redrawing.
         */
        public void notifyDataSetChanged(List<VType> pics) {
            notifyDataSetInvalidated();
            selectedPosition = 0;
            types = pics;
            super.notifyDataSetChanged();
        }

        @Override
        public void onClick(final View view) {
            // The callback decides the real outcome: a banned user gets a toast, with the lock
            // time when one is set, and the popup closes; anyone else goes on to onViewClick with
            // the tapped cell.
            ServerUiUtils.OnLogonCallback callback=new ServerUiUtils.OnLogonCallback() {

                @Override
                public void onLogon(boolean suc) {
                    if(AppLib.getInstance().userMgr.isBannedToPost()){
                        if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())){
                            VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
                        }else{
                            VToast.makeLong(R.string.account_share_commit_limt_error);
                        }
                        dismiss();
                    }else{
                        onViewClick(view);
                    }
                }
            };
            // When checkShareEnable returns false the popup closes here and nothing is started;
            // when it returns true, any follow-up comes through the callback.
            if(!ShareUtils.checkShareEnable(parentActivity,callback)){
                dismiss();
                return;
            }
        }
        /**
         * Maps the tapped cell's stored position to a typeId through the static list, then starts
         * the matching screen. Create event goes to event creation only if the user has a contact
         * number, otherwise to phone verification.
         */
        public void onViewClick(View v) {
            TypeHolder holder = (TypeHolder) v.getTag();
            int position = holder.position;
            int type = shareList.get(position).typeId;
            android.content.Intent intent;
            switch (type) {
                case 2:
                    AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                    intent = new Intent(parentActivity, MyJourneyActivity.class);
                    intent.putExtra("IS_JUMP_FROM_SHARE", true);
                    parentActivity.startActivity(intent);
                    break;

                case 1:
                    intent = new Intent(parentActivity, SharingVedioSelectActivity.class);
                    intent.putExtra("select_inter_editpage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_video_share", true);
                    parentActivity.startActivity(intent);

                    break;
                case 0:
                    intent = new Intent(parentActivity, SharingImageSelectActivity.class);
                    intent.putExtra("select_inter_editpage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    parentActivity.startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(parentActivity, SharingExposureSelectActivity.class);
                    intent.putExtra("select_inter_editpage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    parentActivity.startActivity(intent);
                    break;
                case 4:
                    if (isPhoneNumberAvailable()) {
                        Jump2CreateActivity();
                    } else {
                        jump2VerfyPhoneActivity();
                    }
                    break;
                default:
                    break;
            }
            // Reached after every case, including an unknown typeId, so the popup always closes
            // once a choice has been handled.
            dismiss();
        }

        /**
         * Swaps in the new list and redraws while keeping the current selected position.
         */
        public void update(List<VType> list) {
            types = list;
            notifyDataSetChanged();

        }

    }
}

/*
 * Shows the user's recorded drive tracks in a pull-to-refresh list with a totals header, and lets
 * the user open, share or delete tracks. onCreateView builds the views, then initData starts
 * LoadTrackTask and LoadHeaderTask, whose results reach setTracksList and setHeadView on the UI
 * side. Pulling up, or emptying the list by deletion, fetches up to ten remote tracks from a
 * timestamp and merges them in with reorderJourney. The action bar check box drives a select mode
 * that collects MotionTrack objects in selectSet for the bottom menu's share and delete. Batch
 * delete results come back through msgArrival. MyJourneyAdapter draws two row types, one for GPS
 * tracks and one without.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.beltetix.filecache.VCacheBitmap;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackOptResult;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.JourneyUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTime;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.ListViewDrawable;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.adapter.AbsViewHolder;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class MyJourneyFragment extends AbsTabFragment implements IMsgObserver, View.OnClickListener {
    public static final String TAG    = "MyJourneyFragment";
    public static final String  IS_JUMP_FROM_SHARE = "IS_JUMP_FROM_SHARE";//从社区跳转过来
    public static final int REQUEST_DETAIL = 1;
    private PullToRefreshListView listView;
    private ListViewDrawable      listViewDrawable;
    private MyJourneyAdapter      tracksAdapter;
    private TextView              tvMe;
    private CheckBox              cbSelectAll;
    private TextView              tvMyJourney;
    private CheckBox              cbMyJourneySelect;
    private View                       headView;
    private TextView              tvTotalMileage;
    private TextView              tvTotalDuration;
    private TextView              tvTotalDurationDescription;
    private TextView              tvYear;
    private TextView              tvFirstMonth;
    private TextView              tvUrgencySpeedUpCounts;
    private TextView              tvUrgencySpeedCutCounts;
    private TextView              tvUrgencySwerveCounts;
    /**
     * Smallest createTime in the trailing run of the list, computed just before a batch delete; if
     * that delete empties the list, loadMoreOnLastItemDeleted fetches from this timestamp.
     */
    private long                  minCreateTime;
    /**
     * Obtained in onCreateView, where this fragment registers with it for
     * TRACK_REMOTE_DELETE_RESULT; onDestroy unregisters, so the pair must stay matched.
     */
    private LocalStoryService     storyService;

    /**
     * Created for each batch delete in doDeleteItemList and dismissed by the list form of
     * processMyJourneyDeleteResult.
     */
    private WaitingDialog         mDeleteDlg;

    /**
     * Set by updateOperateMenu: true when nothing or exactly one GPS track is selected. While it
     * is false the share button in the bottom menu does nothing.
     */
    private boolean okShare;

    private View bottomMenu;
    /**
     * Hosts bottomMenu; intoSelectMode shows it and exitSelectMode dismisses it, so it must exist
     * before select mode is first entered.
     */
    private BottomDialog bottomDlg;

    /**由条目点击取消全选时，不清空选中项*/
    private boolean isItemClickCancelAllSelect;
    /**
     * Whether setHeadView has attached headView to the list itself, checked before adding or
     * removing the header.
     */
    private boolean isAddHeadView = false;

    /**
     * After the first setTracksList this is the very object the adapter holds, so code that
     * mutates it and then calls tracksAdapter.setList(tracksList) only triggers a notify.
     */
    private List<Resfrag>         tracksList;
    private int                                             myJourneySelectNum;

    /**
     * Compared by reference in processMyJourneyDeleteResult; setTracksList sets it to the first
     * GPS track and hands it to the adapter as the expanded row.
     */
    private Resfrag expandedItem = null;  //refresh 时，搜索展开的item。

    /**
     * Row opened in TraceDetailActivity; onActivityResult removes this row if the detail screen
     * returns the track marked isDeleted. It is -1 until a row has been opened.
     */
    private int jumpPosition = -1;
    private View viewBottom;
    /**
     * Read by GetRemoteResTask when it is built: the first remote batch replaces the service's
     * newestTenTrackList and later batches append to it. Cleared after the first batch is applied.
     */
    private boolean firstTimeLoadMoreFromRemote = true;
    /**
     * While true, selection changes skip updateOperateMenu, leaving the share button state as it
     * was.
     */
    private boolean                                         isDeleteMode;

    /**
     * Tracks selected in select mode, created in initData. Rows draw their selected look when
     * their track is in here, so membership depends on MotionTrack's equals and hashCode.
     */
    private HashSet<MotionTrack>                            selectSet;
    /**
     * Filled from selectSet when a delete is confirmed and passed to doDeleteItemList; it is
     * cleared wherever selectSet is cleared.
     */
    private List<MotionTrack> selectList = new ArrayList<>();
    private    boolean                                         isSelectMode    = false;//是否可选中
    private boolean isJumpFromShare = false;//是否从社区跳转过来


    /**
     * Shared click handler for the selection area of every no-GPS row; the clicked view's tag must
     * be the NoGpsViewHolder set in bindData. Outside select mode it does nothing. It toggles the
     * row's track in selectSet and repaints just that row rather than rebinding the whole list.
     */
    private View.OnClickListener itemNoGpsOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyJourneyAdapter.NoGpsViewHolder noGpsViewHolder = (MyJourneyAdapter.NoGpsViewHolder) v.getTag();
            if (isSelectMode) {
                // 列表处于选择模式
                if (selectSet.contains(noGpsViewHolder.mResfrag.track)) {
                    selectSet.remove(noGpsViewHolder.mResfrag.track);
                    noGpsViewHolder.flMyJourneyNoGpsSelect.setBackgroundResource(R.color.white_translate_ff);
                    noGpsViewHolder.ivMyJourneyNoGpsListItemSelect.setBackgroundResource(R.drawable.bg_my_journey_unselect_tag);
                }
                else {
                    selectSet.add(noGpsViewHolder.mResfrag.track);
                    noGpsViewHolder.flMyJourneyNoGpsSelect.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_bottom_and_top);
                    noGpsViewHolder.ivMyJourneyNoGpsListItemSelect.setBackgroundResource(R.drawable.bg_select_tag);
                }
                // Keeps the title count, the share button state and the select-all check box in
                // step with the toggle just made.
                updateSelectNum();
            }
        }
    };

    /**
     * Same toggle for GPS rows: a selected row gets the translucent top and bottom shades and a
     * visible selection frame, a deselected row gets plain backgrounds with the frame hidden. The
     * tag must be the HasGpsViewHolder set in bindData.
     */
    private View.OnClickListener itemHasGpsOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyJourneyAdapter.HasGpsViewHolder hasGpsViewHolder = (MyJourneyAdapter.HasGpsViewHolder) v.getTag();
            if (isSelectMode) {
                // 列表处于选择模式
                if (selectSet.contains(hasGpsViewHolder.mHasGpsResfrag.track)) {
                    selectSet.remove(hasGpsViewHolder.mHasGpsResfrag.track);
                    hasGpsViewHolder.viewMyJourneyHasGpsShadeBottom.setBackgroundResource(R.color.white_translate_ff);
                    hasGpsViewHolder.viewMyJourneyHasGpsShadeTop.setBackgroundResource(R.color.white_translate_ff);
                    hasGpsViewHolder.flMyJourneyHasGpsSelect.setVisibility(View.GONE);
                    hasGpsViewHolder.ivMyJourneyHasGpsListItemSelect.setBackgroundResource(R.drawable.bg_my_journey_unselect_tag);
                }
                else {
                    selectSet.add(hasGpsViewHolder.mHasGpsResfrag.track);
                    hasGpsViewHolder.viewMyJourneyHasGpsShadeBottom.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_bottom);
                    hasGpsViewHolder.viewMyJourneyHasGpsShadeTop.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_top);
                    hasGpsViewHolder.flMyJourneyHasGpsSelect.setVisibility(View.VISIBLE);
                    hasGpsViewHolder.ivMyJourneyHasGpsListItemSelect.setBackgroundResource(R.drawable.bg_select_tag);
                }
                updateSelectNum();
            }
        }
    };

    /**
     * Deletes a single row through the service and applies the returned code with the position
     * form of processMyJourneyDeleteResult. An empty list returns at once.
     */
    private void doDeleteItem(int position) {
        if (tracksList.isEmpty())
            return;
        // Out-of-range positions are clamped to the list: with 5 rows, position 7 becomes 4 and
        // position -2 becomes 0.
        if (position >= tracksList.size())
            position = tracksList.size() - 1;
        else if (position < 0)
            position = 0;
        Resfrag tracks = tracksList.get(position);
        int ret = storyService.doDelete(tracks);
        processMyJourneyDeleteResult(ret, position);
        
    }
    /**
     * Starts a batch delete behind a waiting dialog. Rows are not removed here; the list form of
     * processMyJourneyDeleteResult, which msgArrival calls for TRACK_REMOTE_DELETE_RESULT, removes
     * them and dismisses this dialog. A null or empty list returns without showing anything.
     */
    private void doDeleteItemList(List<MotionTrack> trackList) {
        if(trackList==null ||trackList.size()==0){
            return;
        }
        mDeleteDlg = new WaitingDialog(getActivity(), "", "");
        mDeleteDlg.setBackground(R.color.white_translate_ff);
        mDeleteDlg.show();
        // Walks back from the last row keeping the minimum, and stops at a row later than the row
        // after it. For createTimes 100, 300, 200, 250 it starts at 250, takes 200 at index 2,
        // then sees 300 > 200 at index 1 and stops with 200.
        if(tracksList!=null&&tracksList.size()>0){
            minCreateTime = tracksList.get(tracksList.size()-1).track.createTime;
            for (int i=tracksList.size()-2; i>0; i--) {
                minCreateTime = Math.min(tracksList.get(i).track.createTime,minCreateTime);
                //列表是按照时间排序的，如果遇到断层，不需要再遍历了
                if(tracksList.get(i).track.createTime > tracksList.get(i+1).track.createTime){
                    break;
                }
            }
        }
        // minCreateTime is worked out before this call because the result handler uses it after
        // the rows are gone, when the list may be empty.
        storyService.doDeleteList(trackList);
    }

    /**
     * Used when a shared track's GPS data sits at a network URL, so the share editor opens only
     * after the detail and a cached file are available.
     */
    private void doDownloadMyJourneyDetailInfoFromRemote(Resfrag resfrag) {
        SystemUtils.asyncTaskExec(new DownloadJourneyTask(MyJourneyFragment.this, resfrag));
    }

    /**
     * Fetches a remote track's detail off the UI thread and, when it succeeds, points the track at
     * its cached GPS file before the share editor is opened.
     */
    static class DownloadJourneyTask  extends WAysnTask<MyJourneyFragment> {

        private Resfrag resfrag;

        public DownloadJourneyTask(MyJourneyFragment jfrag, Resfrag resfrag) {
            super(jfrag);
            this.resfrag = resfrag;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String gpsDataPath = resfrag.track.gpsDataPath;
            // The cache key joins the owner's id and nickname with '@'; s is the cached path for
            // gpsDataPath and may be null or empty, which makes the task fail.
            String s = VCacheUtil.cacheNetFile.getFilePath(resfrag.user.id+"@"+resfrag.user.nickName, gpsDataPath);
            Resfrag detail = LocalStoryService.instance().remoteTrackDao.queryDetail(resfrag);
            // Success needs both a detail from the remote DAO and a non-empty cached path; either
            // missing returns false and leads to the network error toast.
            if(detail != null && !TextUtils.isEmpty(s)) {
                // The network URL is replaced with the local path, so the Resfrag handed to
                // ShareEditActivity refers to the cached file.
                resfrag.track.gpsDataPath = s;
                return true;
            }
            return false;
        }

        @Override
        protected void handleResult(Object result) {
            MyJourneyFragment tFrag = getT();
            // When getT() returns null there is no fragment to act on, so the result is dropped
            // without a toast.
            if (tFrag == null){
                return;
            }
            boolean res = (Boolean) result;
            if (res) {
                tFrag.doJumpShareActivity(resfrag);
            } else {
                VToast.makeShort(R.string.svr_network_err);
            }
            
        }
        
    }

    /**
     * Opens the share editor with the track under extra_resfrag, the same extra key used when
     * opening TraceDetailActivity.
     */
    private void doJumpShareActivity(Parcelable resF) {
        Intent intent = new Intent(activity, ShareEditActivity.class);
        intent.putExtra("extra_resfrag", resF);
        startActivity(intent);
    }

    /**
     * Runs once ShareUtils.checkShareEnable calls back. Unchecking the select box first leaves
     * select mode through its listener; then a track whose gpsDataPath is a network URL is
     * downloaded before the editor opens, and a local one opens directly.
     */
    private void doShareJourney(final int position) {
        ShareUtils.checkShareEnable(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean ok) {
                Resfrag resfrag = tracksList.get(position);
                cbMyJourneySelect.setChecked(false);
                if (StringUtils.isNetworkUrl(resfrag.track.gpsDataPath)){
                    doDownloadMyJourneyDetailInfoFromRemote(resfrag);
                } else {
                    doJumpShareActivity(resfrag);
                }
            }
        });

    }

    /**
     * Builds the bottom action bar shown in select mode, with share and delete wired to one
     * listener. Filter, favourite, the delete label and download are hidden; share is shown only
     * with community support.
     */
    private void initBottomMenu() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            private int position;
            @Override
            public void onClick(View v) {
                // Both guards give the same nothing-selected toast: one for an empty list, one for
                // an empty selectSet, so the actions below always have at least one selected
                // track.
                if(tracksList != null && tracksList.isEmpty() && v.getId() != R.id.file_down_btn_lay) {
                    VToast.makeShort(R.string.album_msg_select_zero);
                    return;
                }
                if (selectSet.size() == 0) {
                    VToast.makeShort(R.string.album_msg_select_zero);
                    return;
                }
                switch (v.getId()) {
                    case R.id.file_share_btn_lay: {
                        if (okShare) {

                            // Leaves position at the row of the selected track; with several
                            // selected it ends at the row of whichever track the set yields last.
                            for (MotionTrack track : selectSet) {
                                for (int i = 0; i < tracksList.size(); i++) {
                                    if(tracksList.get(i).track.equals(track)){
                                        position = i;
                                    }
                                }
                            }
                            if(tracksList != null && tracksList.get(position).track.isGpsTrack()) {

                                // Sharing goes ahead only for a GPS track, with community support
                                // and exactly one track selected; otherwise the tap does nothing.
                                if (GlobalConfig.isSupportBeltetixCommunity() && selectSet.size()==1) {
                                    doShareJourney(position);
                                }
                            }
                        }
                        break;
                    }
                    case R.id.file_delete_btn_lay:{
                        // Deletion waits for confirmation; with isBackCancel set, back dismisses
                        // the dialog and nothing is deleted.
                        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(activity, getString(R.string.album_con_confirm_delete_file));
                        dlg.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                // Collects each selected track that is still present in
                                // tracksList, so the delete request names only rows currently
                                // shown.
                                for (MotionTrack track1 : selectSet) {
                                    for (Resfrag resfrag : tracksList) {
                                        if (resfrag.track.equals(track1)) {
                                            selectList.add(resfrag.track);
                                        }
                                    }
                                }
                                doDeleteItemList(selectList);
                            }
                        });
                        dlg.isBackCancel = true;
                        dlg.show();
                        break;
                    }

                }

            }
        };
        bottomMenu = View.inflate(getContext(), R.layout.album_file_bottom_layout_2new, null);

        bottomMenu.findViewById(R.id.file_filter_btn_lay).setVisibility(View.GONE);
        bottomMenu.findViewById(R.id.file_fave_btn_lay).setVisibility(View.GONE);
        bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setVisibility(View.GONE);
        bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.GONE);

        bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(GlobalConfig.isSupportBeltetixCommunity() ? View.VISIBLE : View.GONE);

        bottomMenu.findViewById(R.id.file_share_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay).setOnClickListener(onClickListener);
        // The dialog is created after the menu views are set up and before the share-flow branch
        // below, whose setChecked(true) runs intoSelectMode and shows bottomDlg.
        bottomDlg = new BottomDialog(getActivity(), bottomMenu);

        // Coming from the community screen the list is used only to pick a track to share: delete
        // is hidden and the select box is checked at once, entering select mode through its
        // listener.
        if (isJumpFromShare){
           bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.GONE);
            cbMyJourneySelect.setChecked(true);
        } else {
            bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);
        }

    }
    
    private void initData() {

        // selectSet is created before initBottomMenu because checking the select box there runs
        // intoSelectMode, which reads selectSet's size.
        selectSet = new HashSet<MotionTrack>();
        initBottomMenu();
        SystemUtils.asyncTaskExec(new LoadTrackTask(MyJourneyFragment.this));
        // The totals header loads only outside the share flow; in that flow headView is never
        // created, so setHeadView would return anyway.
        if (!isJumpFromShare) {
            SystemUtils.asyncTaskExec(new LoadHeaderTask(MyJourneyFragment.this));
        }
    }


    /**
     * Caches the header's text views once so setHeadView can fill them on each totals load.
     */
    private void initHeadView(View v) {
        tvTotalMileage = (TextView) v.findViewById(R.id.tv_total_Mileage);
        tvTotalDuration = (TextView) v.findViewById(R.id.tv_total_duration);
        tvTotalDurationDescription = (TextView) v.findViewById(R.id.tv_total_duration_description);
        tvYear = (TextView) v.findViewById(R.id.tv_year);
        tvFirstMonth = (TextView) v.findViewById(R.id.tv_first_month);
        tvUrgencySpeedUpCounts = (TextView) v.findViewById(R.id.tv_urgency_speed_up_counts);
        tvUrgencySpeedCutCounts = (TextView) v.findViewById(R.id.tv_urgency_speed_cut_counts);
        tvUrgencySwerveCounts = (TextView) v.findViewById(R.id.tv_urgency_swerve_counts);
    }

    /**
     * Loads remote tracks from timeStamp after a logon check; when GlobalConfig.isCustomVersion()
     * is true nothing is fetched at all.
     */
    private void loadMoreFromTimeStamp(final long timeStamp){
        if(GlobalConfig.isCustomVersion()){
            return;
        }

        ServerUiUtils.OnLogonCallback callback = new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean ok) {
                SystemUtils.asyncTaskExec(new GetRemoteResTask(MyJourneyFragment.this, timeStamp));
            }
        };
        ServerUiUtils.checkLogonAndDoSomething(activity, callback);
    }
    /**
     * Used when a delete empties the list. Without an internet connection it first starts a
     * connect task, loading on success and showing a network error toast on failure.
     */
    private void loadMoreOnLastItemDeleted(final long timeStamp) {
        if(!networkMgr.isInternetConnected()) {
            networkMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean connectSuccess, boolean isTimeout) {
                    if(connectSuccess) {
                        loadMoreFromTimeStamp(timeStamp);
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                }
            });
        } else {
            loadMoreFromTimeStamp(timeStamp);
        }
    }
    /**
     * Pull-up handler: after the logon check it ensures a connection and runs
     * LoadMoreFromLastTrackAsyncTask, whose handleResult completes the refresh.
     */
    private void loadMoreOnPullUp(){
        ServerUiUtils.OnLogonCallback callback = new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean ok) {
                if (!networkMgr.isInternetConnected()) {
                    networkMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                        @Override
                        public void onConnectResult(boolean connectSuccess, boolean isTimeout) {
                            if(connectSuccess) {
                                SystemUtils.asyncTaskExec(new LoadMoreFromLastTrackAsyncTask(MyJourneyFragment.this));
                            }else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                        }
                    });
                } else {
                    SystemUtils.asyncTaskExec(new LoadMoreFromLastTrackAsyncTask(MyJourneyFragment.this));
                }
            }
        };

        // When the logon check returns false the refresh is completed here, so the pull indicator
        // does not stay active without a load task.
        if (!ServerUiUtils.checkLogonAndDoSomething(activity, callback)) {
            runOnUi(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }
    /**
     * Handles taps on a GPS row's summary or map. In select mode they become clicks on
     * llMyJourneyItemClick, whose listener toggles selection. Otherwise the share flow shares the
     * track, and the normal flow opens TraceDetailActivity for a result, remembering the row in
     * jumpPosition.
     */
    private void onHasGpsItemClickListener(int position, View view) {
        Resfrag item = tracksList.get(position);

        if (item.track.isGpsTrack()) {
            // 列表处于选择模式
            if(isSelectMode){
                MyJourneyAdapter.HasGpsViewHolder holder= (MyJourneyAdapter.HasGpsViewHolder) view.getTag();

                if (view.getId() == R.id.map_lly) {
                    holder.llMyJourneyItemClick.performClick();
                }
                else if (view.getId() == R.id.rlyt_position) {
                    holder.llMyJourneyItemClick.performClick();
                }
                // Returning here keeps a tap in select mode from also opening the detail screen or
                // the share editor.
                return;
            }
            if (isJumpFromShare){
                doShareJourney(position);
            } else {
                jumpPosition = position;
                Resfrag resfrag = tracksList.get(position);
                if(resfrag.track!=null) {
                    Intent intent = new Intent(getContext(), TraceDetailActivity.class);
                    intent.putExtra("from_which_activity","MyJourneyFragment");
                    intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                    // The result arrives in onActivityResult under REQUEST_CODE_TRACK_DETAIL,
                    // where jumpPosition identifies the row to remove.
                    startActivityForResult(intent, UiConst.REQUEST_CODE_TRACK_DETAIL);
                }
            }

        }
    }

    //item长按监听
    private void onItemLongClickListener(int position, View v) {

            // Checking the box first enters select mode through its listener, so the routed click
            // below is seen as a selection toggle: one long press both enters select mode and
            // selects the pressed row.
            cbMyJourneySelect.setChecked(true);

            // rlyt_summary exists only on no-GPS rows; any other long-pressed view belongs to a
            // GPS row.
            if (v.getId() == R.id.rlyt_summary) {
                onNoGpsItemClickListener(position, v);
            } else {
                onHasGpsItemClickListener(position, v);
            }
    }

    /**
     * No-GPS rows have no detail screen, so taps matter only in select mode, where they toggle
     * selection through llMyJourneyItemClickNoGps.
     */
    private void onNoGpsItemClickListener(int position, View view) {
        // 列表处于选择模式
        if(isSelectMode){
            MyJourneyAdapter.NoGpsViewHolder holder = (MyJourneyAdapter.NoGpsViewHolder) view.getTag();

            if (view.getId() == R.id.rlyt_summary) {
                holder.llMyJourneyItemClickNoGps.performClick();
            }

        }

    }

    /**
     * Applies a batch delete result. Codes 0 and 4 remove each deleted track from both tracksList
     * and the service's newestTenTrackList, reset the selection and leave select mode; code 1
     * shows a failure toast and keeps the rows. The waiting dialog is dismissed for every code.
     */
    private void processMyJourneyDeleteResult(int result, List<MotionTrack> trackList) {
        switch (result) {
            case 0:
            case 4:
                for (MotionTrack track : trackList) {
                    // Iterator.remove lets rows be deleted while walking the list; every row equal
                    // to the track is removed, not only the first.
                    for (Iterator<Resfrag> it = tracksList.iterator(); it.hasNext();) {
                        Resfrag tc = it.next();
                        if (tc.track.equals(track)) {
                            it.remove();
                        }
                    }

                    for (Iterator<Resfrag> it = LocalStoryService.getInstance(getActivity()).newestTenTrackList.iterator(); it.hasNext();) {
                        Resfrag tc = it.next();
                        if (tc.track.equals(track)) {
                            it.remove();
                        }
                    }
                }

                // Selections are cleared before the title is rewritten so it shows a count of 0.
                selectSet.clear();
                selectList.clear();
                tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectSet.size()));
                tracksAdapter.setList(tracksList);
                if (tracksList.isEmpty()) {
                    cbSelectAll.setChecked(false);
                    // An emptied list triggers a remote fetch from minCreateTime, which
                    // doDeleteItemList saved before the delete started.
                    loadMoreOnLastItemDeleted(minCreateTime);
                }
                VToast.makeShort(R.string.album_msg_all_file_deleted);
                // Unchecking the select box runs exitSelectMode through its listener.
                cbMyJourneySelect.setChecked(false);

                break;
            case 1:
                VToast.makeShort(R.string.my_journey_journey_delete_fail);
                break;
        }
        if(!mDeleteDlg.isShowing()){
            return;
        }
        mDeleteDlg.dismiss();
    }

    /**
     * Applies a single-row delete result at a valid index; this form does not clamp position.
     * Codes 0 and 4 remove the row along with its selection and expanded state, and code 1 shows a
     * failure toast.
     */
    private void processMyJourneyDeleteResult(int result, int position) {
        switch (result) {
            case 0:
            case 4:
                // Reference comparison, matching how the adapter marks the expanded row, so a
                // deleted expanded item is forgotten.
                if(tracksList.get(position) == expandedItem){
                    expandedItem = null;
                }
                Resfrag resfrag=tracksList.remove(position);
                selectSet.remove(resfrag.track);
                tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectSet.size()));
                // The cached newest list is changed only for items whose id is -1, under a lock on
                // this fragment.
                synchronized(this) {  
                    if(storyService.newestTenTrackList!=null&&resfrag.id==-1) { 
                        storyService.newestTenTrackList.remove(resfrag);
                    }
                }
                tracksAdapter.setList(tracksList);
                // When the last row goes, the removed track's own createTime becomes the point to
                // fetch more from.
                if(tracksList.isEmpty()){
                    loadMoreOnLastItemDeleted(resfrag.track.createTime);
                }
                
                // 待删除离线项
                if (result == 4) {
                    // The pending list is created on first use; each Resfrag for code 4 is
                    // appended to it.
                    if (storyService.needDeleteTrackList == null) {
                        storyService.needDeleteTrackList = new ArrayList<Resfrag>();
                    }
                    storyService.needDeleteTrackList.add(resfrag);
                }
                break;
            case 1:
                VToast.makeShort(R.string.my_journey_journey_delete_fail);
                break;
        }
    }
    private void processMyJourneyRemoteDeleteResult(TrackOptResult opResult) {
        processMyJourneyDeleteResult(opResult.result, opResult.trackList);
    }

    /**
     * Loads up to ten remote tracks from timeStamp and merges them into the displayed list.
     */
    static class GetRemoteResTask extends WAysnTask<MyJourneyFragment> {
        private long timeStamp;
        boolean firstLoad;

        public GetRemoteResTask(MyJourneyFragment tFrag, long timeStamp) {
            super(tFrag);
            this.timeStamp = timeStamp;
            // Captured when the task is built, not when it runs, so two tasks created before the
            // first finishes both treat themselves as the first load.
            this.firstLoad=tFrag.firstTimeLoadMoreFromRemote;
        }

        @Override
        protected List<Resfrag> doInBackground(Object... params) {
            List<Resfrag> newTrackList = LocalStoryService.instance().getRemoteResFrags(timeStamp, 10);
            if (newTrackList != null && newTrackList.size() > 0) {
                if(firstLoad){
                    // On the first load the fetched list itself becomes newestTenTrackList; later
                    // loads append to that list.
                    LocalStoryService.instance().newestTenTrackList = newTrackList;
                }else {
                    LocalStoryService.instance().newestTenTrackList.addAll(newTrackList);
                }
            }else{
                // A null or empty fetch becomes an empty list so handleResult can call addAll
                // without a null check.
                newTrackList=new ArrayList<>();
            }
            
            return newTrackList;
        }

        @Override
        protected void handleResult(Object result) {
            List<Resfrag> trackList = (List<Resfrag>) result;
            MyJourneyFragment tFrag = getT();
            // Results for a fragment that is gone or hidden are dropped, and
            // firstTimeLoadMoreFromRemote is then left true.
            if (tFrag == null || !tFrag.isVisible()) {
                return;
            }
            if (firstLoad) {
                tFrag.firstTimeLoadMoreFromRemote = false;
            }
            // Appending then sorting keeps a day's tracks together; since the adapter shares
            // tracksList, setList only notifies.
            tFrag.tracksList.addAll(trackList);
            tFrag.reorderJourney(tFrag.tracksList);  
            tFrag.tracksAdapter.setList(tFrag.tracksList); 
        }
    }

    /**
     * Sorts the list in place and returns it, or a new empty list for null. The comparator only
     * orders tracks that TimeUtils.isSameDay puts on one day, earlier first, so 09:30 and 08:15 of
     * one day come out 08:15, 09:30; tracks from different days compare as 0.
     */
    private List<Resfrag> reorderJourney(List<Resfrag> list) {
        if(list == null) {
            return new ArrayList<Resfrag>();
        }
        Collections.sort(list, new Comparator<Resfrag>() {
            @Override public int compare(Resfrag o1, Resfrag o2) {
                if(TimeUtils.isSameDay(o1.track.createTime,o2.track.createTime)) {
                    if (o1.track.createTime > o2.track.createTime) {
                        return 1;
                    }
                    else if (o1.track.createTime < o2.track.createTime) {
                        return -1;
                    }
                }
                return 0;
            }
        });
        return list;
    }
    /**
     * Pull-up loader: onPreExecute picks the start timestamp from the current list on the UI
     * thread, doInBackground fetches up to ten tracks from it, and handleResult merges them.
     */
    private static class LoadMoreFromLastTrackAsyncTask extends WAysnTask<MyJourneyFragment> {
        /**
         * Set in onPreExecute before doInBackground reads it; stays 0 when the list is null or
         * empty.
         */
        private long minCreateTime;
        public LoadMoreFromLastTrackAsyncTask(MyJourneyFragment tFrag) {
            super(tFrag);
        }

        @Override
        protected List<Resfrag> doInBackground(Object... params) {
            List<Resfrag> trackList = LocalStoryService.instance().getRemoteResFrags(minCreateTime,
                    10);
            return trackList;
        }
        @Override
        protected void handleResult(Object result) {
            List<Resfrag> trackList = result != null ? (List<Resfrag>) result : null;
            MyJourneyFragment tFrag = getT();
            if (tFrag == null){
                return;
            }
            // Only a non-empty batch changes the list and may prompt the data-collection dialog;
            // the pull indicator is completed in either case, unless the fragment is gone.
            if(trackList!=null&&trackList.size()>0){
                if (tFrag.tracksList == null) {
                    tFrag.tracksList = new ArrayList<Resfrag>();
                }
                tFrag.tracksList.addAll(trackList);
                tFrag.reorderJourney(tFrag.tracksList);                
                tFrag.tracksAdapter.setList(tFrag.tracksList);
                tFrag.showCollectDataDlg(trackList);
            }
            tFrag.listView.onRefreshComplete();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyJourneyFragment tFrag = getT();
            if (tFrag == null){
                return;
            }
            // Same backward scan as doDeleteItemList, stopping at the first row later than the row
            // after it.
            if(tFrag.tracksList!=null && tFrag.tracksList.size()>0){
                minCreateTime = tFrag.tracksList.get(tFrag.tracksList.size()-1).track.createTime;
                for (int i=tFrag.tracksList.size()-2; i>0; i--) {
                    minCreateTime = Math.min(tFrag.tracksList.get(i).track.createTime,minCreateTime);
                    //列表是按照时间排序的，如果遇到断层，不需要再遍历了
                    if(tFrag.tracksList.get(i).track.createTime > tFrag.tracksList.get(i+1).track.createTime){
                        break;
                    }
                }
            }
        }
        
    }
    
    /**
     * Initial load: the share flow lists only local GPS tracks, the normal flow all tracks from
     * getResFrags.
     */
    static class LoadTrackTask extends WAysnTask<MyJourneyFragment> {

        boolean jumpFromShare;

        public  LoadTrackTask(MyJourneyFragment tFrag){

            super(tFrag);
            // Copied at construction, after onCreateView has read isJumpFromShare from the
            // activity intent.
            jumpFromShare = tFrag.isJumpFromShare;

        }

        @Override
        protected List<Resfrag> doInBackground(Object... params) {
            List<Resfrag> trackList;
            if (jumpFromShare) {
                 trackList = LocalStoryService.instance().getLocalGpsResFrags();
            }else {
                 trackList = LocalStoryService.instance().getResFrags();
            }
            return trackList;
        }

        @Override
        protected void handleResult(Object result) {
            List<Resfrag> trackList = (List<Resfrag>) result;
            MyJourneyFragment tFrag = getT();
            // Dropped if the fragment is gone or not visible; setTracksList also ignores a null or
            // empty list.
            if (tFrag != null && tFrag.isVisible()) {
                tFrag.setTracksList(trackList);
            }
        }
    }

    /**
     * Loads the last saved totals off the UI thread; setHeadView fills the header with them.
     */
    static class LoadHeaderTask extends WAysnTask<MyJourneyFragment> {

        public  LoadHeaderTask(MyJourneyFragment tFrag){

            super(tFrag);
        }
        
       
        @Override
        protected TrackTotalInfo doInBackground(Object... params) {
            TrackTotalInfo totalInfo = TrackTotalInfo.getLastInfo();
            return totalInfo;
        }

        @Override
        protected void handleResult(Object result) {
            TrackTotalInfo totalInfo = (TrackTotalInfo) result;
            MyJourneyFragment tFrag = getT();
            if (tFrag != null && tFrag.isVisible()) {
                tFrag.setHeadView(totalInfo);
            }
        }
    }

    /**
     * Fills the header with totals. It returns at once when headView was never created, that is in
     * the share flow or without community support.
     */
    private void setHeadView(TrackTotalInfo totalInfo) {
        if (headView == null) {
            return;
        }
        listView.getRefreshableView().removeHeaderView(headView);
        // With strat or end at 0 the header is detached and its fields are left unfilled.
        if(totalInfo.strat==0 || totalInfo.end==0){
            if(isAddHeadView){
                listView.getRefreshableView().removeHeaderView(headView);
                isAddHeadView = false;
            }
            return;
        }
        if(!isAddHeadView){
            listView.getRefreshableView().addHeaderView(headView);
            isAddHeadView = true;
        }
        tvTotalMileage.setText(JourneyUtils.formatMileage(totalInfo.totalMileage));

        TextView tvTotalMileageUnit = (TextView) headView.findViewById(R.id.tv_total_Mileage_unit);
        tvTotalMileageUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.my_journey_mileage, R.string.my_journey_mileage_english));

        // formatDuration yields two strings: index 0 goes in the large duration field and index 1
        // is formatted into my_journey_time.
        String[] durationStrings = TimeUtils.formatDuration(totalInfo.totalTime);

        tvTotalDuration.setText(durationStrings[0]);
        tvTotalDurationDescription.setText(getContext().getString(R.string.my_journey_time, durationStrings[1]));
        tvUrgencySpeedUpCounts.setText(String.valueOf(totalInfo.totalAccelerationNum));
        tvUrgencySpeedCutCounts.setText(String.valueOf(totalInfo.totalBrakesNum));
        tvUrgencySwerveCounts.setText(String.valueOf(totalInfo.totalTurnNum));
        // Year and month text come from strat through VTime; the month is inserted into
        // my_journey_to_today.
        VTime firstTrackTime = new VTime(totalInfo.strat);
        tvYear.setText(String.valueOf(firstTrackTime.year) + getStrings(R.string.comm_year));
        tvFirstMonth.setText(getContext().getString(R.string.my_journey_to_today, String.valueOf(firstTrackTime.month) + getStrings(R.string.comm_month)));
    }
    
    /**
     * 设置数据到ListView上
     */
    private void setTracksList(final List<Resfrag> tracksList) {
        // Null or empty loads are ignored, keeping what is already shown. The first GPS track
        // after sorting starts expanded; if there is none, expandedItem keeps its previous value.
        if (tracksList != null && tracksList.size() > 0) {
            this.tracksList = reorderJourney(tracksList);
            for (int i=0; i<tracksList.size(); i++) {
                if (tracksList.get(i).track.isGpsTrack()) {
                    expandedItem = tracksList.get(i);
                    break;
                }
            }
            // The first call hands the adapter this list object itself, after which the fragment
            // and the adapter share it.
            tracksAdapter.setList(this.tracksList, expandedItem);
        }

    }
    
    /**
     * 显示确认采集行车数据的dlg
     */
    private void showCollectDataDlg(List<Resfrag> tracksList) {
        // Shows the consent dialog at most once per call, for the first track whose isGpsTrackLack
        // is true while GPS is supported, collection is not yet allowed, community is enabled and
        // GlobalConfig.isShowSaveDataToSer is still false.
        if (tracksList == null)
            return;
        for (int i=0; i<tracksList.size(); i++) {
            if(tracksList.get(i).track.isGpsTrackLack() && FeatureSupportChecker.isSuporGps(null) 
                    && !AppLib.getInstance().configMgr.isAllowCollectDriveData()
                    && !GlobalConfig.isShowSaveDataToSer && GlobalConfig.isSupportBeltetixCommunity()) {
                final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getContext(), getStrings(R.string.track_data_allow_collect_tip));
                dlg.isBackCancel = true;
                dlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dlg.dismiss();
                        AppLib.getInstance().configMgr.setAllowCollectDriveData(true);
                    }
                });
                // The flag is set before the dialog shows, so later loads skip the prompt whether
                // the user confirms or backs out.
                GlobalConfig.isShowSaveDataToSer = true;
                dlg.show();
                break;
            }
        }
        
    }

    @Override
    public boolean onBack() {
        // In select mode back leaves select mode through the check box listener and consumes the
        // event; otherwise false lets the host handle back.
        if(isSelectMode){
            cbMyJourneySelect.setChecked(false);
            return true;
        }
        return false;
    }
    
    /**
     * Sets okShare and colours the share button. Two or more selected, or one non-GPS track,
     * disables sharing; none, or one GPS track, enables it.
     */
    private void updateOperateMenu() {

        MotionTrack track=null;
        if (selectSet.size() == 1) {
            for (MotionTrack item : selectSet) {
                track=item;
            }
        }
        // track is dereferenced only when exactly one item is selected, and then the loop above
        // has set it.
        if (selectSet.size() > 1 || (selectSet.size() == 1 && !track.isGpsTrack())) {
            ((ImageView) bottomMenu.findViewById(R.id.file_share_img)).setImageResource(R.drawable.mine_unshare_img);
            ((TextView) bottomMenu.findViewById(R.id.file_share_text)).setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            okShare = false;
        } else {
            okShare = true;
            ((ImageView) bottomMenu.findViewById(R.id.file_share_img)).setImageResource(R.drawable.mine_share_img);
            ((TextView) bottomMenu.findViewById(R.id.file_share_text)).setTextColor(getResources().getColor(R.color.gray_80));
        }
    }
    
    /**
     * 进入选中模式
     * @param v
     */
    public void intoSelectMode(View v) {
        // Calling it twice is harmless; the second call returns here without showing the menu
        // again.
        if(isSelectMode) return;
        tvMe.setVisibility(View.GONE);
        cbSelectAll.setVisibility(View.VISIBLE);
        tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectSet.size()));
        // Pull-to-refresh is disabled so a pull cannot load more rows while a selection is in
        // progress.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listViewDrawable.setColor(getResources().getColor(R.color.comm_transparent_00));
        listView.getRefreshableView().setBackgroundDrawable(listViewDrawable);
        cbSelectAll.setText(R.string.comm_btn_check_all);
        isSelectMode = true;
        bottomDlg.show();
        viewBottom.setVisibility(View.VISIBLE);
        // A non-null view is clicked after isSelectMode becomes true, so its row is toggled as a
        // selection; intoSelectMode(null) selects nothing.
        if(v != null) {
            v.performClick();
        }
        // Rebinding lets every row switch to its selection look through updateItemView.
        tracksAdapter.notifyDataSetChanged();
    }

    /**
     * 退出选中模式
     */
    public void exitSelectMode() {
        // Undoes intoSelectMode: clears both selections, restores the grey background (white for
        // an empty list), switches back to pull-up loading and hides the bottom menu.
        if(!isSelectMode) return;
        selectSet.clear();
        selectList.clear();
        tracksAdapter.notifyDataSetChanged();
        if (tracksList != null && tracksList.size() != 0) {
            listViewDrawable.setColor(getResources().getColor(R.color.gray_d2d2d2));
            listView.getRefreshableView().setBackgroundDrawable(listViewDrawable);
        }else{
            listViewDrawable.setColor(getResources().getColor(R.color.white_translate_ff));
            listView.getRefreshableView().setBackgroundDrawable(listViewDrawable);
        }
        tvMe.setVisibility(View.VISIBLE);
        cbSelectAll.setVisibility(View.GONE);
        // Unchecking here may run the select-all listener, which clears selections that are
        // already empty.
        cbSelectAll.setChecked(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tvMyJourney.setText(R.string.my_journey);
        bottomDlg.dismiss();
        viewBottom.setVisibility(View.GONE);
        isSelectMode = false;
        // isSelectMode is already false, so updateSelectNum sets the title back to my_journey.
        updateSelectNum();

    }

    /**
     * Syncs the title, the share state and the select-all box with selectSet after any selection
     * change.
     */
    private void updateSelectNum(){
        int selectNum=selectSet.size();
        if (!isDeleteMode) {
            updateOperateMenu();
        }
        if(isSelectMode) {
            tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectNum));
        }else{
            tvMyJourney.setText(R.string.my_journey);
        }
       
        //更新全选按钮状态
        if (tracksList != null && tracksList.size() != 0 && selectNum == tracksList.size()) {
            // Select all turns on only when every row is selected: with 3 rows and 3 selected it
            // is checked; deselecting one gives 2 and unchecks it.
            cbSelectAll.setChecked(true);
        }else{
            // The flag tells the select-all listener not to clear selectSet, so unchecking it
            // after one deselection keeps the other rows selected.
            isItemClickCancelAllSelect = true;
            cbSelectAll.setChecked(false);
            isItemClickCancelAllSelect = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled, and of those only ones from
        // TraceDetailActivity.
        if(resultCode == Activity.RESULT_OK && data != null) {
            switch(requestCode) {
                case UiConst.REQUEST_CODE_TRACK_DETAIL:
                    Resfrag resfrag = data.getParcelableExtra("extra_resfrag");
                    if (resfrag != null && resfrag.isDeleted) {
                        // A returned Resfrag marked isDeleted removes the row at jumpPosition with
                        // success code 0; the service is not called again here.
                        processMyJourneyDeleteResult(0, jumpPosition);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onClick(View v) {
        // The back label finishes the whole host activity, not only this fragment.
        if (v.getId() == R.id.tv_me) {
            getActivity().finish();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: storyService and isJumpFromShare are set before initData reads
        // them, and both check box listeners exist before initBottomMenu may check the select box.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_my_journey, container, false);
        
        storyService = LocalStoryService.getInstance(getContext());
        // Registration for batch delete results; msgArrival receives them and onDestroy
        // unregisters.
        storyService.register(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, this);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        viewBottom = rootView.findViewById(R.id.view_bottom);
        listViewDrawable = new ListViewDrawable(getContext());
        listViewDrawable.setColor(getResources().getColor(R.color.gray_d2d2d2));
        listView.getRefreshableView().setBackgroundDrawable(listViewDrawable);
        // Read from the host activity's intent; it decides pull mode, whether the header exists,
        // which tracks load and whether delete is offered.
        isJumpFromShare = activity.getIntent().getBooleanExtra(IS_JUMP_FROM_SHARE,false);
        // Pull-up loading and the header exist only outside the share flow and with community
        // support; otherwise pulling is disabled and headView stays null.
        if ((isJumpFromShare || !GlobalConfig.isSupportBeltetixCommunity())) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            headView = inflater.inflate(R.layout.my_journey_head_list_item, null);
            initHeadView(headView);
            listView.getRefreshableView().addHeaderView(headView);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Only pull-up loads data; pull-down does nothing in this fragment.
                    loadMoreOnPullUp();
                }
            });
        }

        // The adapter starts with no list; the first setTracksList supplies it.
        tracksAdapter = new MyJourneyAdapter(getContext(), this);
        listView.setAdapter(tracksAdapter);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionbarCustom = View.inflate(getContext(), R.layout.fragment_my_journey_actionbar, null);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionbarCustom, param);

        // 去掉Toolbar默认的内边距，使自定义actionbar左右对齐
        if (actionBar.getCustomView().getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        
        tvMe=(TextView) actionbarCustom.findViewById(R.id.tv_me);
        cbSelectAll=(CheckBox) actionbarCustom.findViewById(R.id.tv_select_all);
        tvMyJourney=(TextView) actionbarCustom.findViewById(R.id.tv_my_journey);
        cbMyJourneySelect=(CheckBox) actionbarCustom.findViewById(R.id.tv_my_journey_select);
        tvMe.setOnClickListener(this);

        // This check box is the one switch for select mode: onBack, doShareJourney, long presses,
        // batch deletes and the share flow all toggle it rather than calling intoSelectMode or
        // exitSelectMode.
        cbMyJourneySelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbMyJourneySelect.setText(getString(R.string.album_fragment_select_file_back));
                    intoSelectMode(null);
                }else{
                    exitSelectMode();
                    cbMyJourneySelect.setText(getString(R.string.share_already_select));
                }

            }
        });
        // Checking adds every listed track to selectSet; unchecking clears the selections unless
        // updateSelectNum has set isItemClickCancelAllSelect. Both paths refresh the share state
        // and title and rebind the rows.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbSelectAll.setText(R.string.album_fragment_select_file_un_select);
                    if (tracksList != null && tracksList.size() != 0){
                        for (Resfrag resfrag : tracksList) {
                            selectSet.add(resfrag.track);
                        }
                    }
                    if(!isDeleteMode) {
                        updateOperateMenu();
                    }
                    if(isSelectMode){
                        tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectSet.size()));
                    }
                    tracksAdapter.notifyDataSetChanged();
                }else{
                    cbSelectAll.setText(R.string.comm_btn_check_all);

                    if(!isItemClickCancelAllSelect) {
                        selectSet.clear();
                        selectList.clear();
                    }
                    if( !isDeleteMode) {
                        updateOperateMenu();
                    }
                    if(isSelectMode) {
                        tvMyJourney.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectSet.size()));
                    }
                    tracksAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs last, once every view and listener it depends on has been set up.
        initData();
        
        return rootView;
    }
    @Override
    public void onDestroy() {
        // Unregisters from storyService, pairing with the registration in onCreateView.
        storyService.unRegister(this);
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }
    @Override
    protected boolean isMainTab() {
        return false;
    }


    @Override
    public void tabFragmentAppear(boolean appear) {

    }

    @Override
    public boolean msgArrival(int msgType, final Object data) {
        // Only TRACK_REMOTE_DELETE_RESULT is handled; it is applied in a Runnable posted to the
        // application's globalUiHanlder rather than inline.
        if(msgType == GlobalMsgID.TRACK_REMOTE_DELETE_RESULT) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Data that is not a TrackOptResult is ignored, leaving the list unchanged.
                    if(data instanceof TrackOptResult) {
                        TrackOptResult opResult = (TrackOptResult) data;
                        processMyJourneyRemoteDeleteResult(opResult);
                    }
                }
            });
        }
        // Returns false for every message, handled or not.
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The index is used as the ListView view type, so values must stay from 0 up to
     * getViewTypeCount() minus 1.
     */
    static enum MyJourneyType{
        HAS_GPS(0), NO_GPS(1);
        private int index;
        MyJourneyType(int index) {
            this.index = index;
        }

        int getIndex(){
            return index;
        }
    }
    
    /**
     * Binds tracks to two row layouts chosen by MotionTrack.isGpsTrack. Rows read the fragment's
     * isSelectMode and selectSet to draw selection, and expandedResfrag names the single GPS row
     * whose map is open.
     */
    private class MyJourneyAdapter extends BaseAdapter {
        private List<Resfrag> tracksList;
        private Context                              context;
        private Resfrag expandedResfrag;
        /**
         * Height for the map thumbnail and the expanded shade, fixed when the adapter is built.
         */
        private final float ivHeigh;
        private MyJourneyFragment myJourneyFragment;


        public MyJourneyAdapter(Context context, MyJourneyFragment myJourneyFragment) {
            this(context, myJourneyFragment, null);
        }
        
        public MyJourneyAdapter(Context context, MyJourneyFragment myJourneyFragment, List<Resfrag> tracksList) {
            this.context = context;
            this.tracksList = tracksList;
            this.myJourneyFragment = myJourneyFragment;

            // ivHeigh is 9/16 of the screen width less 48dp: on a 1080 px screen where dip2px(48)
            // gives 144, 936 × 0.5625 = 526.5, used as 526.
            int width = DisplayUtils.getDisplaySize(context).widthPixels - DisplayUtils.dip2px(this.context, 48.0F);
            ivHeigh = width*0.5625f;
        }

        /**
         * Row for GPS tracks: date label, start and end with places, score, distance, duration,
         * average speed and a map thumbnail shown while the row is expanded.
         */
        public class HasGpsViewHolder extends AbsViewHolder<Resfrag> implements View.OnClickListener,View.OnLongClickListener {
            private TextView tvTraceDate;
            private ImageView ivExpandAndShrink;
            private ImageView ivIndicatorPoint;
            private TextView tvStartTimeAndPosition;
            private TextView tvEndTimeAndPosition;
            private TextView tvDriveScore;
            private LinearLayout mapLly;
            private VNetworkImageView ivTraceMapNetwork;
            private ImageView ivTraceMapLoction;
            private TextView tvDriveDimension;
            private TextView tvDriveDimensionUnit;
            private TextView tvDriveDuration;
            private TextView tvDriveDurationDescription;
            private TextView tvAvgSpeed;
            private TextView tvAvgSpeedUnit;
            private RelativeLayout rlytPosition;
            private LinearLayout llMyJourneyHasGpsTime;
            private LinearLayout scoreLayout;
            private View scoreLine;
            public FrameLayout flMyJourneyHasGpsSelect;
            public ImageView viewMyJourneyHasGpsShadeBottom;
            public View viewMyJourneyHasGpsShadeTop;
            public RelativeLayout rlMyJourneyHasGpsListItem;
            public  ImageView ivMyJourneyHasGpsListItemSelect;
            public RelativeLayout rlMyJourneyHasGpsListItemselect;
            public LinearLayout llMyJourneyItemClick;
            /**
             * The bound track, read by itemHasGpsOnclickListener through the view tag.
             */
            public   Resfrag mHasGpsResfrag;
            
            @Override
            protected int getLayoutId() {
                return R.layout.my_journey_has_gps_list_item;
            }

            @Override
            protected void initViews(View v) {
                this.rootView = v;
                tvTraceDate = (TextView) v.findViewById(R.id.tv_trace_date);
                ivExpandAndShrink= (ImageView) v.findViewById(R.id.iv_expand_and_shrink);
                ivIndicatorPoint = (ImageView) v.findViewById(R.id.iv_indicator_point);
                tvStartTimeAndPosition = (TextView) v.findViewById(R.id.tv_start_time_and_position);
                tvEndTimeAndPosition = (TextView) v.findViewById(R.id.tv_end_time_and_position);
                tvDriveScore = (TextView) v.findViewById(R.id.tv_drive_score);
                mapLly = (LinearLayout) v.findViewById(R.id.map_lly);
                ivTraceMapNetwork = (VNetworkImageView) v.findViewById(R.id.iv_trace_map_network);
                ivTraceMapLoction = (ImageView) v.findViewById(R.id.iv_trace_map_location);
                tvDriveDimension = (TextView) v.findViewById(R.id.tv_drive_dimension);
                tvDriveDimensionUnit = (TextView) v.findViewById(R.id.tv_drive_dimension_unit);
                tvDriveDuration = (TextView) v.findViewById(R.id.tv_drive_duration);
                tvDriveDurationDescription = (TextView) v.findViewById(R.id.tv_drive_duration_description);
                tvAvgSpeed = (TextView) v.findViewById(R.id.tv_avg_speed);
                tvAvgSpeedUnit = (TextView) v.findViewById(R.id.tv_avg_speed_unit);
                rlytPosition = (RelativeLayout) v.findViewById(R.id.rlyt_position);
                llMyJourneyHasGpsTime = (LinearLayout)v.findViewById(R.id.ll_my_journey_hasgps_time);
                scoreLine = v.findViewById(R.id.view);
                scoreLayout = (LinearLayout) v.findViewById(R.id.score_layout);

                // Summary and map clicks go to onHasGpsItemClickListener, the arrow toggles
                // expansion, and long presses on summary or map start select mode.
                rlytPosition.setOnClickListener(this);
                mapLly.setOnClickListener(this);
                ivExpandAndShrink.setOnClickListener(this);
                rlytPosition.setOnLongClickListener(this);
                mapLly.setOnLongClickListener(this);
                ivTraceMapNetwork.setDefaultImageResId(R.drawable.myjourney_icon_gps_thumb_default);

                flMyJourneyHasGpsSelect = (FrameLayout) v.findViewById(R.id.fl_my_journey_select_has_gps);
                viewMyJourneyHasGpsShadeBottom = (ImageView) v.findViewById(R.id.view_my_journey_has_gps_shade_bottom);
                viewMyJourneyHasGpsShadeTop = v.findViewById(R.id.view_my_journey_has_gps_shade_top);
                rlMyJourneyHasGpsListItem = (RelativeLayout) v.findViewById(R.id.rl_my_journey_has_gps_list_item);
                ivMyJourneyHasGpsListItemSelect = (ImageView) v.findViewById(R.id.iv_my_journey_has_gps_list_item_select);
                rlMyJourneyHasGpsListItemselect = (RelativeLayout) v.findViewById(R.id.rl_my_journey_has_gps_list_item_select);
                llMyJourneyItemClick = (LinearLayout) v.findViewById(R.id.ll_my_journey_item_click);
            }

            @Override
            public void bindData(Context context, Resfrag resfrag, Resfrag  prevResfrag, int position) {

            }

            @Override
            public void bindData(Context context, Resfrag resfrag, Resfrag  prevResfrag, int position, AbsViewHolder holder) {
                // position is stored on the holder for the click handlers and for the thumbnail
                // task's staleness check.
                mHasGpsResfrag = resfrag;
                this.position = position;
                MotionTrack track = resfrag.track;
                // totalTime is scaled by 1000 to add it to the millisecond createTime: 1,000,000
                // with a totalTime of 90 gives 1,090,000.
                long endTime = track.createTime + track.totalTime*1000L;
                // The first row uses 0 as the previous time, so its date label shows unless the
                // track falls on the same day as time 0.
                long prevTime = prevResfrag != null ? prevResfrag.track.createTime : 0;
                if (DateUtils.isToday(track.createTime)) {
                    tvTraceDate.setText(context.getString(R.string.date_today));
                    ivIndicatorPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_journey_red_point));
                    tvDriveScore.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                } else {
                    tvTraceDate.setText(TimeUtils.format(track.createTime, DateFormateConstant.getDate(), true));
                    ivIndicatorPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_journey_gray_point));
                    tvDriveScore.setTextColor(context.getResources().getColor(R.color.gray_98a5ab));
                }
                // A track on the same day as the row above hides its date, grouping a day's tracks
                // under one label; this relies on the list being sorted with same-day tracks
                // together.
                if (TimeUtils.isSameDay(track.createTime, prevTime)) {
                    tvTraceDate.setVisibility(View.GONE);
                } else {
                    // In select mode the time column gets a 4dp left margin.
                    if(isSelectMode){
                        ((LinearLayout.LayoutParams)llMyJourneyHasGpsTime.getLayoutParams()).setMargins(DisplayUtils.dip2px(getActivity(),4.0F),0,0,0);
                    }
                    tvTraceDate.setVisibility(View.VISIBLE);
                }

                // 根据展开或收缩状态更新视图
                if (MyJourneyAdapter.this.tracksList.get(position) == expandedResfrag) {
                    // This branch is the row identical to expandedResfrag: it shows the map and
                    // sizes the bottom shade to the map height.
                    ivExpandAndShrink.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shrink_arrow));
                    rlytPosition.setBackgroundColor(mContext.getResources().getColor(R.color.white_grey_4));
                    mapLly.setVisibility(View.VISIBLE);
                    flMyJourneyHasGpsSelect.setBackgroundResource(R.color.comm_black_translate_30);
                    viewMyJourneyHasGpsShadeBottom.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = viewMyJourneyHasGpsShadeBottom.getLayoutParams();
                    layoutParams.height = (int) ivHeigh;
                    viewMyJourneyHasGpsShadeBottom.setLayoutParams(layoutParams);
                } else {
                    ivExpandAndShrink.setImageDrawable(mContext.getResources().getDrawable(R.drawable.expand_arrow));
                    rlytPosition.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_my_journey_item_white_bottom));
                    mapLly.setVisibility(View.GONE);
                    flMyJourneyHasGpsSelect.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_bottom);
                    viewMyJourneyHasGpsShadeBottom.setVisibility(View.GONE);
                }
                tvStartTimeAndPosition.setText(context.getString(R.string.my_journey_time_and_pos,
                        TimeUtils.format(track.createTime, DateFormateConstant.getTimeLessSecond(), true), track.getLocationStart(true)));
                tvEndTimeAndPosition.setText(context.getString(R.string.my_journey_time_and_pos,
                        TimeUtils.format(endTime, DateFormateConstant.getTimeLessSecond(), true), track.getLocationEnd(true)));
                tvDriveScore.setText(String.valueOf(track.score));
                tvDriveDimension.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(track.totalMileage / 1000f)));
                tvDriveDimensionUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.my_journey_mileage, R.string.my_journey_mileage_english));
                // Tracks with SENSOR_STATUS_NULL hide the score line and score block.
                if (track.sensorStatus == MotionTrack.SENSOR_STATUS_NULL) {
                    scoreLine.setVisibility(View.GONE);
                    scoreLayout.setVisibility(View.GONE);
                } else {
                    scoreLine.setVisibility(View.VISIBLE);
                    scoreLayout.setVisibility(View.VISIBLE);
                }
                // totalTime is again turned into milliseconds; index 0 of the result goes in the
                // large field, index 1 into my_journey_time.
                String[] timeStr = TimeUtils.formatDuration(track.totalTime * 1000L );
                tvDriveDuration.setText(timeStr[0]);
                tvDriveDurationDescription.setText(context.getString(R.string.my_journey_time, timeStr[1]));

                tvAvgSpeed.setText(JourneyUtils.formatSpeed(track.avgSpeed));
                tvAvgSpeedUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_speed_average_description, R.string.track_detail_speed_average_description_english));

                // A network thumbnail goes to ivTraceMapNetwork; otherwise an existing local file
                // is decoded in the background, and a missing file or empty path shows the default
                // image.
                if (StringUtils.isNetworkUrl(track.thumbUrl)) {
                    switchImageView(true);
                    ivTraceMapNetwork.setImageUrl(RemoteUtils.getImgDownUrls(track.thumbUrl), track.averageColor);
                } else {
                    switchImageView(false);
                    if(!StringUtils.isEmpty(track.thumbUrl)&&new File(track.thumbUrl).exists()) {
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                            int savedPosition = HasGpsViewHolder.this.position; // 异步执行期间MyJourneyAdapter可能会改变
                            @Override protected Bitmap doInBackground(Object... arg0) {
                                try {
                                    Bitmap bmp = BitmapFactory.decodeFile(track.thumbUrl);
                                    return bmp;
                                }
                                catch (OutOfMemoryError e) {
                                    // On OutOfMemoryError the shared bitmap cache is released and
                                    // null is returned, so the default image is shown.
                                    VCacheBitmap.getInstance().releaseImgCache();
                                    return null;
                                }
                            }
                            @Override protected void onPostExecute(Bitmap result) {
                                if(savedPosition!=HasGpsViewHolder.this.position){// 异步执行期间MyJourneyAdapter已经改变
                                    return;
                                }
                                // A failed decode also falls back to the default thumbnail.
                                if(result!=null)
                                    ivTraceMapLoction.setImageBitmap(result);
                                else
                                    ivTraceMapLoction.setImageResource(R.drawable.myjourney_icon_gps_thumb_default);
                            }
                        });
                    }else
                        ivTraceMapLoction.setImageResource(R.drawable.myjourney_icon_gps_thumb_default);
                }

                // Tagging these views with the holder lets itemHasGpsOnclickListener and
                // onHasGpsItemClickListener recover the holder from the clicked view.
                llMyJourneyItemClick.setTag(holder);
                rlytPosition.setTag(holder);
                mapLly.setTag(holder);
                llMyJourneyItemClick.setOnClickListener(itemHasGpsOnclickListener);
                // Applied last so the select-mode look overrides the backgrounds set above.
                updateItemView(holder, mHasGpsResfrag);
            }

            /**
             * Shows one of the two thumbnail views and gives it the ivHeigh height; the other is
             * hidden.
             */
            private void switchImageView(boolean hasNetWorkImage) {
                if(hasNetWorkImage) {
                    ivTraceMapLoction.setVisibility(View.GONE);
                    ivTraceMapNetwork.setVisibility(View.VISIBLE);
                    ivTraceMapNetwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams layoutParams = ivTraceMapNetwork.getLayoutParams();
                    layoutParams.height = (int) ivHeigh;
                    ivTraceMapNetwork.setLayoutParams(layoutParams);
                } else {
                    ivTraceMapLoction.setVisibility(View.VISIBLE);
                    ivTraceMapNetwork.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = ivTraceMapLoction.getLayoutParams();
                    layoutParams.height = (int) ivHeigh;
                    ivTraceMapLoction.setLayoutParams(layoutParams);
                }
            }

            @Override
            public   void onClick(View view) {
                int id = view.getId();
                if (id == R.id.iv_expand_and_shrink) {
                    // 列表处于选择模式时不展开
                    if (!isSelectMode) {
                        switchExpandAndShrink();
                    }
                } else if (id == R.id.map_lly || id == R.id.rlyt_position) {
                    // position is the last bound position; negative values are skipped.
                    if (myJourneyFragment !=null && position >=0) {
                        myJourneyFragment.onHasGpsItemClickListener(position,view);
                    }
                }
            }


            @Override
            public boolean onLongClick(View v) {
                // The bound position is checked against the adapter's list size before it is used.
                if (myJourneyFragment !=null && position >=0 && position < tracksList.size() ) {
                    myJourneyFragment.onItemLongClickListener(position,v);
                    return true;
                }
                return false;
            }

            /**
             * 展开或收缩
             */
            private void switchExpandAndShrink() {
                // Map visibility shows the current state: opening one row replaces
                // expandedResfrag, so any row opened before collapses on the rebind.
                if (mapLly.getVisibility() == View.GONE) {
                    expandedResfrag = tracksList.get(position);
                } else {
                    expandedResfrag = null;
                }
                MyJourneyAdapter.this.notifyDataSetChanged();
             
            }
        }

        /**
         * Row for tracks without GPS: date label, start and end time, score and the acceleration,
         * braking and turn counts.
         */
        public class NoGpsViewHolder extends AbsViewHolder<Resfrag>implements View.OnLongClickListener,View.OnClickListener {
            private TextView tvTraceDate;
            private ImageView ivIndicatorPoint;

            private TextView tvStartTime;
            private TextView tvEndTime;
            private TextView tvSpeedUpCounts;
            private TextView tvSpeedCutCounts;
            private TextView tvSwerveCounts;
            private TextView tvDriveScore;
            private LinearLayout llMyJourneyNoGpsTime;
            private RelativeLayout rlytSummary;
            private LinearLayout scoreLayout;
            private View scoreLine;
            public Resfrag  mResfrag;
            public   RelativeLayout rlMyJourneyNoGpsListItem;
            public ImageView ivMyJourneyNoGpsListItemSelect;
            public LinearLayout llMyJourneyItemClickNoGps;
            public FrameLayout flMyJourneyNoGpsSelect;
            @Override
            protected int getLayoutId() {
                return R.layout.my_journey_no_gps_list_item;
            }

            @Override
            protected void initViews(View v) {
                this.rootView = v;
                ivIndicatorPoint = (ImageView) v.findViewById(R.id.iv_indicator_point);
                tvStartTime = (TextView) v.findViewById(R.id.tv_start_time);
                tvEndTime = (TextView) v.findViewById(R.id.tv_end_time);
                tvSpeedUpCounts = (TextView) v.findViewById(R.id.tv_speed_up_counts);
                tvSpeedCutCounts = (TextView) v.findViewById(R.id.tv_speed_cut_counts);
                tvSwerveCounts = (TextView) v.findViewById(R.id.tv_swerve_counts);
                tvDriveScore = (TextView) v.findViewById(R.id.tv_drive_score);
                tvTraceDate = (TextView) v.findViewById(R.id.tv_trace_date);
                llMyJourneyNoGpsTime = (LinearLayout)v.findViewById(R.id.ll_my_journey_no_gps_time);
                rlytSummary = (RelativeLayout) v.findViewById(R.id.rlyt_summary);
                rlytSummary.setOnLongClickListener(this);
                scoreLine = v.findViewById(R.id.view);
                scoreLayout = (LinearLayout) v.findViewById(R.id.score_layout);
                rlytSummary.setOnClickListener(this);

                flMyJourneyNoGpsSelect = (FrameLayout) v.findViewById(R.id.fl_my_journey_select);
                rlMyJourneyNoGpsListItem = (RelativeLayout)v.findViewById(R.id.rl_my_journey_no_gps_list_item);
                ivMyJourneyNoGpsListItemSelect = (ImageView) v.findViewById(R.id.iv_my_journey_no_gps_list_item_select);
                llMyJourneyItemClickNoGps = (LinearLayout)v.findViewById(R.id.ll_my_journey_item_click_no_gps);
            }

            @Override
            public void bindData(Context context, Resfrag resfrag, Resfrag  prevResfrag, int position) {

            }

            @Override
            public void bindData(Context context, Resfrag resfrag, Resfrag  prevResfrag, int position, AbsViewHolder holder) {
                mResfrag = resfrag;
                this.position = position;
                MotionTrack track = resfrag.track;
                long endTime = track.createTime + track.totalTime*1000L;
                long prevTime = prevResfrag != null ? prevResfrag.track.createTime : 0;
                // Today's tracks use the theme colour for the score and counts; older ones use
                // grey.
                if (DateUtils.isToday(track.createTime)) {
                    tvTraceDate.setText(context.getString(R.string.date_today));
                    ivIndicatorPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_journey_red_point));
                    tvDriveScore.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                    tvSpeedCutCounts.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                    tvSpeedUpCounts.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                    tvSwerveCounts.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                } else {
                    tvTraceDate.setText(TimeUtils.format(track.createTime, DateFormateConstant.getDate(), true));
                    ivIndicatorPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_journey_gray_point));
                    tvDriveScore.setTextColor(context.getResources().getColor(R.color.gray_98a5ab));
                    tvSpeedCutCounts.setTextColor(context.getResources().getColor(R.color.gray_98a5ab));
                    tvSpeedUpCounts.setTextColor(context.getResources().getColor(R.color.gray_98a5ab));
                    tvSwerveCounts.setTextColor(context.getResources().getColor(R.color.gray_98a5ab));
                }
                // Same date grouping as the GPS row: a repeated day hides the label.
                if (TimeUtils.isSameDay(track.createTime, prevTime)) {
                    tvTraceDate.setVisibility(View.GONE);
                } else {
                    if(isSelectMode){
                        ((LinearLayout.LayoutParams)llMyJourneyNoGpsTime.getLayoutParams()).setMargins(DisplayUtils.dip2px(getActivity(),4.0F),0,0,0);
                    }
                    tvTraceDate.setVisibility(View.VISIBLE);
                }
                tvStartTime.setText(TimeUtils.format(track.createTime, DateFormateConstant.getTimeLessSecond(), true));
                tvEndTime.setText(TimeUtils.format(endTime, DateFormateConstant.getTimeLessSecond(), true));
                tvDriveScore.setText(String.valueOf(track.score));
                tvSpeedCutCounts.setText(String.valueOf(track.brakesNum));
                tvSpeedUpCounts.setText(String.valueOf(track.accelerationNum));
                tvSwerveCounts.setText(String.valueOf(track.turnNum));
                if (track.sensorStatus == MotionTrack.SENSOR_STATUS_NULL) {
                    scoreLine.setVisibility(View.GONE);
                    scoreLayout.setVisibility(View.GONE);
                } else {
                    scoreLine.setVisibility(View.VISIBLE);
                    scoreLayout.setVisibility(View.VISIBLE);
                }
                // Tags let itemNoGpsOnclickListener and onNoGpsItemClickListener find this holder
                // from the clicked view.
                llMyJourneyItemClickNoGps.setTag(holder);
                rlytSummary.setTag(holder);
                llMyJourneyItemClickNoGps.setOnClickListener(itemNoGpsOnclickListener);
                updateItemView(holder, mResfrag);
            }

            @Override
            public   boolean onLongClick(View v) {
                if (myJourneyFragment !=null && position >=0 && position < tracksList.size() ) {
                    myJourneyFragment.onItemLongClickListener(position,v);
                    return true;
                }
                return false;
            }

            @Override
            public void onClick(View view) {
                int i = view.getId();
                if (i == R.id.rlyt_summary) {
                    if (myJourneyFragment != null && position >= 0) {
                        myJourneyFragment.onNoGpsItemClickListener(position, view);
                    }
                }
            }
        }

        /**
         * A null list counts as empty.
         */
        public int getCount() {
            if (tracksList != null) {
                return tracksList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (tracksList != null)
                return tracksList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps each row to HAS_GPS (0) or NO_GPS (1) so ListView recycles rows only within the
            // same layout.
            return getItemEnumType(position).getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resfrag resfrag =(Resfrag) getItem(position);
            AbsViewHolder holder = null;
            // ListView passes back only a view of the same type, so the cached holder matches this
            // row's class.
            if (convertView == null) {
                holder = createViewHolder(position);
                convertView = holder.inflate(context, parent);
                convertView.setTag(holder);
            } else {
                holder = (AbsViewHolder) convertView.getTag();
            }
            // The previous item lets the holder hide a repeated date label.
            Resfrag prevItem = position > 0 ? (Resfrag) getItem(position - 1) : null;
            holder.bindData(context, resfrag, prevItem, position,holder);
            return convertView;
        }

        private AbsViewHolder createViewHolder(int position) {
            AbsViewHolder viewHolder = null;
            MyJourneyType type = getItemEnumType(position);
            switch (type) {
                case NO_GPS:
                    viewHolder = new NoGpsViewHolder();
                    break;
                case HAS_GPS:
                    viewHolder = new HasGpsViewHolder();
                    break;
                default:
                    break;
            }
            return viewHolder;
        }
        
        private MyJourneyType getItemEnumType(int position) {
            if (isHasGps(position)) {
                return MyJourneyType.HAS_GPS;
            }
            return MyJourneyType.NO_GPS;
        }

        /**
         * Two view types, one per enum value.
         */
        public int getViewTypeCount() {
            return MyJourneyType.values().length;
        }
        
        /**
         * The expanded row is set before the list so the notify in setList rebinds with it.
         */
        public void setList(List<Resfrag> tracksList, Resfrag expandedResfrag) {
            this.expandedResfrag = expandedResfrag;
            setList(tracksList);
        }
        
        /**
         * The same list object only needs a notify. A different list is copied into the adapter's
         * existing list after clearing it, so that object is kept and anyone else holding it sees
         * the new contents; only an adapter with no list yet takes the reference itself.
         */
        public void setList(List<Resfrag> tracksList) {
            if (tracksList == this.tracksList) {
                this.notifyDataSetChanged();
                return;
            }

            if (this.tracksList != null) {
                this.tracksList.clear();
                if (tracksList != null && tracksList.size() != 0) {
                    this.tracksList.addAll(tracksList);
                }
            } else {
                this.tracksList = tracksList;
            }
            this.notifyDataSetChanged();
        }
        
        /**
         * Called for positions below getCount, from getItemViewType and createViewHolder.
         */
        private boolean isHasGps(int position) {
            MotionTrack track = ((Resfrag)(getItem(position))).track;
            return track.isGpsTrack();
        }
        /**
         * In select mode the normal body is hidden and the marker shown, styled by whether the
         * track is in selectSet; outside it the body returns and the marker is hidden.
         */
        private void noGpsUpdateItem(NoGpsViewHolder holder, Resfrag mResfrag) {
            if (isSelectMode) {
                holder.rlMyJourneyNoGpsListItem.setVisibility(View.GONE);
                holder.ivMyJourneyNoGpsListItemSelect.setVisibility(View.VISIBLE);
                if (selectSet.contains(mResfrag.track)) {
                    holder.flMyJourneyNoGpsSelect.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_bottom_and_top);
                    holder.ivMyJourneyNoGpsListItemSelect.setBackgroundResource(R.drawable.bg_select_tag);
                } else {
                    holder.flMyJourneyNoGpsSelect.setBackgroundResource(R.color.white_translate_ff);
                    holder.ivMyJourneyNoGpsListItemSelect.setBackgroundResource(R.drawable.bg_my_journey_unselect_tag);
                }
            } else {
                holder.flMyJourneyNoGpsSelect.setBackgroundResource(R.color.white_translate_ff);
                holder.ivMyJourneyNoGpsListItemSelect.setVisibility(View.GONE);
                holder.rlMyJourneyNoGpsListItem.setVisibility(View.VISIBLE);

            }
        }
        /**
         * In select mode the selection layout replaces the normal one and the shades and frame
         * follow selectSet; outside it the shades are cleared and the normal layout returns.
         */
        private void hasGpsUpdateItem(HasGpsViewHolder holder, Resfrag mHasGpsResfrag) {
            if (isSelectMode) {
                holder.rlMyJourneyHasGpsListItemselect.setVisibility(View.VISIBLE);
                holder.rlMyJourneyHasGpsListItem.setVisibility(View.GONE);
                if (selectSet.contains(mHasGpsResfrag.track)) {
                   holder.ivMyJourneyHasGpsListItemSelect.setBackgroundResource(R.drawable.bg_select_tag);
                   holder.viewMyJourneyHasGpsShadeBottom.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_bottom);
                   holder.viewMyJourneyHasGpsShadeTop.setBackgroundResource(R.drawable.bg_my_journey_item_translate_30_top);
                   holder.flMyJourneyHasGpsSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.viewMyJourneyHasGpsShadeBottom.setBackgroundResource(R.color.white_translate_ff);
                    holder.viewMyJourneyHasGpsShadeTop.setBackgroundResource(R.color.white_translate_ff);
                    holder.flMyJourneyHasGpsSelect.setVisibility(View.GONE);
                    holder.ivMyJourneyHasGpsListItemSelect.setBackgroundResource(R.drawable.bg_my_journey_unselect_tag);
                }

            } else {
                holder.viewMyJourneyHasGpsShadeBottom.setBackgroundResource(R.color.white_translate_ff);
                holder.viewMyJourneyHasGpsShadeTop.setBackgroundResource(R.color.white_translate_ff);
                holder.flMyJourneyHasGpsSelect.setVisibility(View.GONE);
                holder.rlMyJourneyHasGpsListItemselect.setVisibility(View.GONE);
                holder.rlMyJourneyHasGpsListItem.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Chooses the update by holder class, since the two rows use different views for
         * selection.
         */
        private void updateItemView(AbsViewHolder holder, Resfrag mHasGpsResfrag) {
                if (holder instanceof NoGpsViewHolder){
                    noGpsUpdateItem((NoGpsViewHolder) holder, mHasGpsResfrag);
                }else if (holder instanceof HasGpsViewHolder){
                    hasGpsUpdateItem((HasGpsViewHolder) holder, mHasGpsResfrag);
                }
        }
    }
}

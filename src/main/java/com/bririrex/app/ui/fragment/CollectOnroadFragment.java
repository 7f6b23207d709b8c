/*
 * Lists the user's collected drive fragments in a pull-to-refresh list with swipe-to-delete. Local
 * fragments come from LocalStoryService, and remote ones come first from an object cache and then
 * page by page from the server. Each adapter refresh rebuilds allFrags as local items followed by
 * remote items. A tap opens a detail screen whose returned Resfrag is merged back in
 * onActivityResult, a swipe delete drops the collection locally or on the server, and onDestroy
 * writes the remote list back to the cache.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.OnroadDetailActivityVideo;
import com.bririrex.app.ui.activity.OnroadTravelDetailActivity;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenu;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuItem;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾途收藏
 */
public class CollectOnroadFragment extends AbsTabFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, IMsgObserver {
    static String TAG = "CollectOnroadFragment";
    /**
     * Stored in onAttach; used for dialogs, intents and the liveness checks in every async
     * callback, which cast it to AbsActionbarActivity.
     */
    Activity mActivity;
    PullToRefreshAndSwipeMenu onroadListView;
    private TextView listEmptyTV;
    OnroadBaseAdaper onroadAdaper;
    AccountService userMgr;
    StorageService storageMgr;
    /**
     * Pixel size read from capture_thumb_height; used both as the swipe delete button width and as
     * the requested width and height of remote thumbnails.
     */
    private int trackSpac;
    /**
     * Collected fragments from local storage; always placed ahead of remoteFrags in allFrags.
     */
    private List<Resfrag> localFrags = new ArrayList<>();
    /**
     * Server-side collected fragments; seeded from the object cache, extended page by page, and
     * saved back to the cache in onDestroy.
     */
    List<Resfrag> remoteFrags = new ArrayList<>();
    /**
     * Concatenation the adapter and click handlers index into; rebuilt only by
     * OnroadBaseAdaper.notifyDataSetChanged(boolean), so it must be refreshed after either source
     * list changes.
     */
    private List<Resfrag> allFrags = new ArrayList<>();
    private SwipeMenuCreator menuCreator;
    private View rootView;
    /**
     * Set true when the cache load starts and false in its post step.
     */
    private boolean isLoadingCache = true;
    /**
     * Becomes true on the first non-empty server page, which then replaces the cached remote items
     * instead of adding to them.
     */
    boolean isFirstOk = false;
    /**
     * Passed as fromFirstPage on pull-up; stays true until a pull-up happens while the user is
     * logged on, so the first logged-on load starts at page 1.
     */
    private boolean isFirstResumed = true;
    /**
     * Server page size; also used to work out the next page number from the count of remote items
     * held.
     */
    private static final int HOT_PAGE_SIZE = 10;

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.mine_collect);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept before the super call so mActivity is set for anything that runs during attach.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against container.
        rootView = inflater.inflate(R.layout.mine_collect_onroad_fragment_list, null);
        initView(rootView);
        // The clicked Resfrag is Parcelable-cast into the intent; both branches use the same
        // request code, so any result is routed to updateData.
        onroadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position runs one ahead of allFrags: position 1 maps to allFrags[0].
                final Resfrag resfrag = allFrags.get(position - 1);
                // Travel-type stories open the travel detail screen; every other type opens the
                // video detail screen.
                if (resfrag.storyShowType != ResLocation.STROY_TRAVEL_TYPE) {
                    Intent intent = new Intent(mActivity, OnroadDetailActivityVideo.class);
                    intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                    if (resfrag.isLocalResFrag()) {
                        // Show mode 5 is sent for local fragments and 6 for remote ones.
                        intent.putExtra("extra_show_mode", 5);
                    } else {
                        intent.putExtra("extra_show_mode", 6);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                } else {
                    Intent intent = new Intent(CollectOnroadFragment.this.hostActivity, OnroadTravelDetailActivity.class);
                    intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                }
            }
        });

        return rootView;
    }


    private void doDelete(final int position) {
        // Resolved before the dialog shows, so the fragment deleted is the one swiped even if
        // allFrags changes while the dialog is open.
        final Resfrag frag = allFrags.get(position);
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity, getStrings(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The removal runs off the UI thread; a result of 0 means success.
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Object... params) {
                        // Local fragments are un-collected through LocalStoryService, and this
                        // branch always reports 0.
                        if (frag.isLocalResFrag()) {
                            LocalStoryService.instance().doEnshrine(frag, false);
                            return 0;
                        } else {
                            // Remote fragments are un-collected on the server by id; the returned
                            // code is passed through to onPostExecute.
                            return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(null, false, frag.id);
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // Skips list and toast updates once the host activity is hidden or
                        // finishing.
                        if (mActivity == null || !((AbsActionbarActivity) mActivity).isActivityShow() || mActivity.isFinishing()) {
                            return;
                        }
                        if (result == 0) {
                            if (frag.isLocalResFrag()) {
                                // Removal uses List.remove(Object), so it relies on Resfrag
                                // equality.
                                localFrags.remove(frag);
                            } else {
                                remoteFrags.remove(frag);
                            }
                            // Forced refresh: if this was the last remote item and the user is
                            // logged on, it also triggers a reload.
                            onroadAdaper.notifyDataSetChanged(true);
                            VToast.makeShort(R.string.comm_file_del_done);
                        } else {
                            VToast.makeShort(R.string.comm_file_del_failed);
                        }
                    }
                });
            }
        });
        dlg.isBackCancel = true;
        dlg.show();
    }

    private void initSwipeMenuCreator() {
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setBackground(getRes().getDrawable(R.drawable.listview_item_delete_red_bg));
                // set item width
                deleteItem.setWidth(trackSpac);
                // set a icon
                deleteItem.setIcon(R.drawable.swipemenu_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // The creator builds one red delete item, trackSpac wide, for each row.
        onroadListView.setMenuCreator(menuCreator);

        onroadListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button; the position is used directly
                // as an allFrags index.
                switch (index) {
                    case 0:
                        doDelete(position);
                        break;
                }
                return false;
            }
        });
    }

    private void initView(View v) {
        onroadListView = (PullToRefreshAndSwipeMenu) v.findViewById(R.id.listView);
        listEmptyTV = (TextView) v.findViewById(R.id.empty_tv);

        // Must be read before initSwipeMenuCreator, whose items take their width from it.
        trackSpac = getRes().getDimensionPixelSize(R.dimen.capture_thumb_height);

        userMgr = AppLib.getInstance().userMgr;
        storageMgr = userMgr.storageMgr;
        // The adapter is created before loadDataFromCache, whose post step calls it.
        onroadAdaper = new OnroadBaseAdaper();
        initSwipeMenuCreator();

        // Only pulling from the list end refreshes, so loading is a "load more" that pages forward
        // through remote items.
        onroadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        onroadListView.setOnRefreshListener(this);
        onroadListView.setAdapter(onroadAdaper);

        loadDataFromCache();
    }

    private void loadDataFromCache() {
        // Builds a VTask whose background step replaces localFrags and, if the cache holds a list,
        // remoteFrags; its post step rebuilds the adapter.
        isLoadingCache = true;
        new VTask<Object, List<Resfrag>>() {

            @Override
            protected List<Resfrag> doBackground(Object param) {
                localFrags = LocalStoryService.instance().getLocalEnshrineFrags();
                List<Resfrag> tempRs = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_enshrine", Resfrag.class);
                // A missing cache entry leaves the current remoteFrags list in place.
                if (tempRs != null) {
                    remoteFrags = tempRs;
                }
                return null;
            }

            @Override
            protected void doPost(List<Resfrag> stories) {
                // Not forced, so an empty cache does not by itself start a server refresh.
                onroadAdaper.notifyDataSetChanged(false);
                isLoadingCache = false;
            }
        };
    }

    private void updateRemoteData(final boolean fromFirstPage) {
        // The callback's isLogon argument is not read; the query runs whenever the callback fires.
        boolean retVlaue = ServerUiUtils.checkLogonAndDoSomething(hostActivity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isLogon) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<Resfrag>>() {
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected List<Resfrag> doInBackground(Object... params) {
                        User user = userMgr.getUser();
                        int currPage = 1;
                        if (!fromFirstPage) {
                            // Next page is size / 10 + 1: with 23 remote items held, integer
                            // division gives 2 and the request is for page 3.
                            currPage = remoteFrags.size() / HOT_PAGE_SIZE;
                            ++currPage;
                        }
                        return storageMgr.queryEnshireFragByUser(currPage, HOT_PAGE_SIZE, user.id);
                    }

                    @Override
                    protected void onPostExecute(List<Resfrag> result) {
                        // Skips all UI work, including ending the refresh indicator, once the
                        // activity is hidden or finishing.
                        if (mActivity == null || !((AbsActionbarActivity) mActivity).isActivityShow() || mActivity.isFinishing()) {
                            return;
                        }
                        // Ends the pull indicator before the result is checked, so it stops on
                        // success, empty pages and errors alike.
                        onroadListView.onRefreshComplete();
                        if (result != null) {
                            if (result.size() != 0) {
                                // The first non-empty page drops the cached remote items, so
                                // server data replaces the cache instead of being added to it.
                                if (!isFirstOk) {
                                    remoteFrags.clear();
                                    isFirstOk = true;
                                }
                                int recordSize = remoteFrags.size();
                                for (Resfrag frag : result) {
                                    // Items already present by equality are skipped, so pages that
                                    // overlap add no duplicates.
                                    if (!remoteFrags.contains(frag)) {
                                        remoteFrags.add(frag);
                                    }
                                }
                                // The adapter is only rebuilt when the page added something new;
                                // an empty page changes nothing.
                                if (recordSize != remoteFrags.size()) {
                                    onroadAdaper.notifyDataSetChanged(false);
                                }
                            }
                        } else {
                            // A null result is treated as a network error.
                            VToast.makeLong(R.string.svr_network_err);
                            VLog.v(TAG, "queryEnshireFragByUser result==null");
                        }
                    }
                });
            }
        });
        // When the logon check returns false, the pull indicator is still ended on the UI thread.
        if (!retVlaue) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onroadListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every detail screen is started with this request code; the result intent, possibly null,
        // goes to updateData.
        if (requestCode == UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT) {
            updateData(data);
        }
    }

    @Override
    public void tabFragmentAppear(boolean appear) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remote items are only saved to the cache while a user is signed in, on a separate
        // VRunnable thread.
        if (userMgr.getUser() != null) {
            new VRunnable(TAG + "save_obj_cache") {

                @Override
                public void vrun() {
                    VCacheUtil.cacheObject.putSerialObjList("cache_obj_mine_enshrine", remoteFrags, 20);
                }
            }.start();
        }
        // Unregisters this observer from the account service.
        userMgr.unRegister(this);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        return false;
    }

    @Override
    public void updateData(Object data) {
        // A detail screen closed with no result intent leaves the list unchanged.
        if (data == null) {
            return;
        }
        Intent intent = (Intent) data;
        final Resfrag resfrag = intent.getParcelableExtra("extra_resfrag");
        // The returned Resfrag is a new object from the Intent, so indexOf depends on equality
        // rather than identity. An item not found in its source list is ignored.
        List<Resfrag> source = localFrags.contains(resfrag) ? localFrags : remoteFrags;
        int index = source.indexOf(resfrag);
        if (index >= 0) {
            source.remove(index);
            // The returned copy goes back at its old index if it is still collected or not
            // deleted; otherwise the item stays removed.
            if (resfrag.isEnshrine() || !resfrag.isDeleted) {
                source.add(index, resfrag);
            }
            onroadAdaper.notifyDataSetChanged(true);
        }
        // Forced refresh runs even when the item was not found in either list.
        onroadAdaper.notifyDataSetChanged(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The first logged-on pull loads page 1; later pulls load the next page.
        updateRemoteData(isFirstResumed);
        if (userMgr.isLogon()) {
            isFirstResumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume of a logged-on user the list is put into its refreshing state.
        if (isFirstResumed && userMgr.isLogon()) {
            onroadListView.setRefreshing();
        }
    }

    /**
     * Adapter over allFrags whose notifyDataSetChanged(boolean) rebuilds that list from localFrags
     * and remoteFrags and toggles the empty message.
     */
    class OnroadBaseAdaper extends BaseAdapter {
        private OnroadBaseAdaper() {
        }

        @Override
        public int getCount() {
            return allFrags.size();
        }

        @Override
        public Object getItem(int position) {
            return allFrags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            Hodler holder;
            View reV = v;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // looked up.
            if (v == null) {
                holder = new Hodler();
                v = View.inflate(getActivity(), R.layout.mine_collect_onroad_fragment_item_detail, null);
                holder.thumbImg = (VNetworkImageView) v.findViewById(R.id.onroad_info_img);
                holder.videoTag = v.findViewById(R.id.video_tag_view);
                holder.mapThumb = (ImageView) v.findViewById(R.id.onroad_mapthumb_img);
                holder.siteTv = (EmojiconTextView) v.findViewById(R.id.onroad_site);
                holder.addressTv = (TextView) v.findViewById(R.id.onroad_address);
                holder.permissionImg = v.findViewById(R.id.permission_img);
                holder.speedLayout = v.findViewById(R.id.speed_layout);
                holder.speedTv = (TextView) v.findViewById(R.id.onroad_speed);
                holder.timeTv = (TextView) v.findViewById(R.id.onroad_time);
                holder.addressLayout = v.findViewById(R.id.onroad_address_layout);
                holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setTag(holder);
                reV = v;
            } else {
                holder = (Hodler) v.getTag();
            }
            final Resfrag frag = allFrags.get(position);
            // The video badge shows only for video content, and the lock icon only for private
            // fragments.
            holder.videoTag.setVisibility(frag.contentType == ResLocation.CONTENT_TYPE_VIDEO ? View.VISIBLE : View.GONE);
            holder.permissionImg.setVisibility(frag.permissionType == ResLocation.PERMISSION_TYPE_PRIVATE ? View.VISIBLE : View.GONE);
            boolean isLoc = frag.isLocalResFrag();
            // Local items show a decoded map thumbnail, while remote items show a network image.
            holder.thumbImg.setVisibility(isLoc ? View.GONE : View.VISIBLE);
            holder.mapThumb.setVisibility(isLoc ? View.VISIBLE : View.GONE);
            if (isLoc) {
                // The holder is captured for the async decode, whose result is applied to this
                // holder's map view.
                final Hodler itemHolder = holder;
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        // Decodes the track thumbnail file; no track or an empty thumbUrl gives
                        // null.
                        try {
                            MotionTrack track = frag.track;
                            if (track != null && !StringUtils.isEmpty(track.thumbUrl)) {
                                return BitmapFactory.decodeFile(frag.track.thumbUrl);
                            }
                        } catch (OutOfMemoryError e) {
                            // An out-of-memory error during decode falls back to the placeholder
                            // image.
                            System.gc();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // Leaves the image unset once the activity is hidden or finishing.
                        if (mActivity == null || !((AbsActionbarActivity) mActivity).isActivityShow() || mActivity.isFinishing()) {
                            return;
                        }
                        // A null bitmap, from a missing file or a failed decode, shows the
                        // mine_track_cache_bg placeholder.
                        if (result != null) {
                            itemHolder.mapThumb.setImageBitmap(result);
                        } else {
                            itemHolder.mapThumb.setImageResource(R.drawable.mine_track_cache_bg);
                        }
                    }
                });

            } else {
                //服务器
                String thumbUrl = null;
                String avgColor = null;
                // The remote thumbnail is picked in order: track thumbnail, then the first
                // resource's thumbPath, then its remotePath, then coverPath; each pick takes its
                // matching averageColor.
                if (frag.track != null && !StringUtils.isEmpty(frag.track.thumbUrl)) {
                    thumbUrl = frag.track.thumbUrl;
                    avgColor = frag.track.averageColor;
                } else {
                    // The first resource is used only when its remotePath is non-empty.
                    if (frag.resobjs.size() > 0 && !StringUtils.isEmpty(frag.resobjs.get(0).remotePath)) {
                        if (!StringUtils.isEmpty(frag.resobjs.get(0).thumbPath)) {
                            thumbUrl = frag.resobjs.get(0).thumbPath;
                            avgColor = frag.resobjs.get(0).averageColor;
                        } else {
                            thumbUrl = frag.resobjs.get(0).remotePath;
                            avgColor = frag.resobjs.get(0).averageColor;
                        }
                    } else {
                        if (!StringUtils.isEmpty(frag.coverPath)) {
                            thumbUrl = frag.coverPath;
                            avgColor = frag.averageColor;
                        }
                    }
                }
                // With no source found, the network image is left as the recycled row set it.
                if (thumbUrl != null) {
                    // Requests a trackSpac-by-trackSpac version of the URL, with the average color
                    // passed alongside it.
                    holder.thumbImg.setImageUrl(RemoteUtils.getImgDownUrls(thumbUrl, trackSpac, trackSpac), avgColor);
                }
            }

            String site = frag.title;
            // For local items whose title is empty or equals the track's start position, a
            // readable place name is built from that position instead.
            if (isLoc && (StringUtils.isEmpty(site) || frag.title.equals(frag.track.startPos))) {
                try {
                    site = "" + frag.track.startPos;
                    // A start position of the form "a////b" is split on "////" and its two parts
                    // are passed to MapUtils.formatLocation.
                    if (site.contains("////")) {
                        String[] poss = site.split("////");
                        site = MapUtils.formatLocation(poss[0], poss[1]);
                    } else {
                        // Any other value is parsed as a VLocationInfo and shortened with
                        // getShortPosition.
                        VLocationInfo location = new VLocationInfo(site);
                        site = location.getShortPosition();
                    }
                } catch (Exception e) {
                }
            }
            // If parsing throws, site keeps the raw start-position string; a null site shows as
            // empty.
            holder.siteTv.setString(site == null ? "" : site);

            if (!StringUtils.isEmpty(frag.location)) {
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.addressTv.setText(frag.location);
            } else {
                // INVISIBLE keeps the address row's space, so rows keep the same height with or
                // without an address.
                holder.addressLayout.setVisibility(View.INVISIBLE);
            }

            // Average speed is shown only when a track exists, followed by the km/h or mile/h unit
            // string.
            if (frag.track != null) {
                holder.speedLayout.setVisibility(View.VISIBLE);
                holder.speedTv.setText(MapUtils.formatSpeed(frag.track.avgSpeed) + getStrings(LengthUtils.getKmhOrMilehUnit()));
            } else {
                holder.speedLayout.setVisibility(View.INVISIBLE);
            }
            // A commitDate of zero or less shows no time.
            holder.timeTv.setText(frag.commitDate > 0 ? TimeUtils.formatMedium(frag.commitDate, true) : "");

            return reV;
        }

        public void notifyDataSetChanged(boolean force) {
            // Invalidates first, then rebuilds allFrags in place, with local items ahead of remote
            // ones.
            super.notifyDataSetInvalidated();
            allFrags.clear();
            allFrags.addAll(localFrags);
            allFrags.addAll(remoteFrags);

            // A forced rebuild with no remote items starts a refresh for a logged-on user, which
            // is how deleting the last remote item or returning from a detail screen can reload
            // the list.
            if (force && remoteFrags.isEmpty() && userMgr.isLogon()) {
                onroadListView.setRefreshing();
            }
            // The empty message reflects the combined list, so it shows only when both sources are
            // empty.
            if (allFrags.isEmpty()) {
                listEmptyTV.setVisibility(View.VISIBLE);
                listEmptyTV.setText(R.string.collect_onroad_list_empty);
            } else {
                listEmptyTV.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Holds the row's child views, looked up once per inflated row and reused when the row is
         * recycled.
         */
        class Hodler {
            VNetworkImageView thumbImg;
            View videoTag;
            ImageView mapThumb;
            EmojiconTextView siteTv;
            TextView addressTv;
            View permissionImg;
            View speedLayout;
            TextView speedTv;
            TextView timeTv;
            View addressLayout;
        }
    }
}

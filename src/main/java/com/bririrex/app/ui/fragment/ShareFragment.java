/*
 * Shows a user's shared items in a two-column pull-to-refresh grid and loads more of them page by
 * page in a background task. RemoteDataTask merges each new page into the items already held,
 * drops duplicates, sorts the result and swaps it in on the UI thread. When the profile is the
 * logged-in user's own, the grid is first filled from a memory cache, and onDestroy writes the
 * first ten items back to it. Tapping an item opens a detail screen for a result. That result
 * updates or removes the item and the shared count shown by the host PersonalHomePageActivity.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.OnroadDetailActivityVideo;
import com.bririrex.app.ui.activity.OnroadTravelDetailActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareFragment extends AbsTabFragment {

    public static final String TAG = "ShareFragment";
    View rootView;
    LinearLayout contentLayout;
    GridView gridView;
    private MyGridViewAdapter myGridViewAdapter;
    private int itemHeight = 0;
    private int itemWidth = 0;
    /**
     * Height-to-width ratio of a grid cell; for example, a 510-pixel-wide cell gets a height of
     * 340.
     */
    private static final float GRID_WH_RATE = 2 / 3f;
    /**
     * Replaced as a whole by each task result rather than appended to; the adapter reads it on
     * every call.
     */
    private List<Resfrag> shareList = new ArrayList<>();
    /**
     * True until the first load finishes; that load fetches the total count, and later loads work
     * out their page from the list size.
     */
    private boolean isFirstInit = true;
    private LinearLayout empty_layout;
    private boolean isSelf = false;
    private TextView emptyView;
    private ImageView emptyIv;
    private DisplayMetrics dm;
    /**
     * Total count of the user's items, taken from the cache or the DAO; updateRemoteData stops
     * loading once it is reached.
     */
    private int sharedNum = 0;
    /**
     * Items a non-owner was not shown because they carry a trafficEvt; they are counted so page
     * numbers still match the server's list.
     */
    private int filteredNum = 0;
    private static final int HOT_PAGE_SIZE = 10;
    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * Item opened in the detail screen, kept so its returned copy can be matched; cleared once
     * applied by upDataResfrag.
     */
    private Resfrag clickedRes;
    private int sigleWidth;
    private int sigleHeight;
    private AccountService userMgr;
    private StorageService storageMgr;

    static class GridHolder {
        public VNetworkImageView contentImg;
        public ImageView videoTag;
        public EmojiconTextView fragDesc;
        public TextView viewed_num;
        public EmojiconTextView vote_num;
        public EmojiconTextView comment_num;
        public ImageView icon_private;
        public TextView pic_num;
        public int position;
    }

    /**
     * Copies the fragment's state in its constructor so doInBackground works on those copies;
     * handleResult writes the outcome back to the fragment.
     */
    static class RemoteDataTask extends WAysnTask<ShareFragment> {
        User user;
        boolean isFirstInit;
        boolean isSelf;
        List<Resfrag> shareList;
        int sharedNum;
        int filteredNum;
        StorageService storageMgr;

        public RemoteDataTask(ShareFragment t) {
            super(t);
            this.user = t.user;
            this.isFirstInit = t.isFirstInit;
            this.isSelf = t.isSelf;
            // This is the same list object, not a copy; doInBackground only reads it and builds a
            // new list.
            this.shareList = t.shareList;
            this.sharedNum = t.sharedNum;
            this.filteredNum = t.filteredNum;
            this.storageMgr = t.storageMgr;
        }

        @Override
        protected void handleResult(Object result) {
            ShareFragment t = getT();
            // A fragment that is gone or an activity that is finishing drops the result.
            if (t == null) return;
            if (t.activity.isFinishing()) return;
            List<Resfrag> newFragList = null;
            if (result != null) newFragList = (List<Resfrag>) result;
            // The refresh indicator is stopped before the null check, so it also stops when
            // loading failed.
            t.mPullRefreshGridView.onRefreshComplete();
            if (newFragList == null) {
                VToast.makeLong(R.string.svr_network_err);
                return;
            }
            // The count is pushed only on the first load, because only then does doInBackground
            // fetch it into this task's sharedNum.
            if (t.isFirstInit) {
                t.sharedNum = sharedNum;
                ((PersonalHomePageActivity) t.activity).upDateSharedNum(sharedNum);
            }
            t.isFirstInit = false;
            t.myGridViewAdapter.notifyDataSetInvalidated();
            // The new list already contains the old items, so it replaces them instead of being
            // added.
            t.shareList = newFragList;
            // Takes the task's count, which includes the items filtered on this page.
            t.filteredNum = filteredNum;
            t.myGridViewAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<Resfrag> doInBackground(Object... params) {
            // Returning null makes handleResult show the network error toast.
            if (user == null) return null;
            List<Resfrag> newFragList = null;
            int pageIndex = 1;
            try {
                if (isFirstInit) {
                    // The first load reads the total count and then fetches page 1.
                    sharedNum = storageMgr.fragDao.queryUserFragCount(user.id);
                } else {
                    // Page is derived from how many rows are held, e.g. 23 held with page size 10
                    // gives page 3; filtered-out items are added so the count follows the server's.
                    pageIndex += ((shareList.size() + filteredNum) / HOT_PAGE_SIZE);
                }
                // A CommNetworkException is only logged; newFragList stays null and the method
                // returns null.
                newFragList = storageMgr.queryHotFragByUser(pageIndex, HOT_PAGE_SIZE, user.id);
            } catch (CommNetworkException e) {
                VLog.e(TAG, e);
            }
            if (newFragList == null) return null;
            // Starts from the items already held; contains relies on Resfrag equality to skip
            // items that are already present.
            List<Resfrag> tempList = new ArrayList<>();
            tempList.addAll(shareList);
            for (Resfrag resfrag : newFragList) {
                if (!tempList.contains(resfrag)) {
                    // Items with a trafficEvt are shown only to the owner; for others they are
                    // counted in filteredNum so the next page index stays aligned.
                    if (resfrag.trafficEvt == null || isSelf) {
                        tempList.add(resfrag);
                    } else {
                        filteredNum++;
                    }
                }
            }
            // Sorted by Resfrag's natural order, so cached, old and new items end up in one
            // consistent order.
            Collections.sort(tempList);
            return tempList;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_share, null);
        contentLayout = rootView.findViewById(R.id.ll);
        mPullRefreshGridView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                updateRemoteData();
            }
        });
        gridView = mPullRefreshGridView.getRefreshableView();
        empty_layout = contentLayout.findViewById(R.id.empty_layout);
        emptyIv = contentLayout.findViewById(R.id.iv_empty);
        emptyIv.setImageResource(R.drawable.icon_emptyview_share);
        emptyView = contentLayout.findViewById(R.id.tv_empty);
        emptyView.setText(R.string.share_empty_data);
        gridView.setEmptyView(empty_layout);

        DisplayMetrics dm = DisplayUtils.getDisplaySize(activity);
        this.dm = dm;
        // Sizes are based on portrait orientation: the smaller side is used as the width, so
        // 1920x1080 gives a width of 1080 either way.
        int minWidth = Math.min(dm.widthPixels, dm.heightPixels);
        this.dm.heightPixels = Math.max(this.dm.widthPixels, this.dm.heightPixels);
        this.dm.widthPixels = minWidth;
        int itemViewSpacing = getRes().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        // Two columns share three gaps; with a width of 1080 and a spacing of 20 this gives (1080
        // - 60) / 2 = 510.
        itemWidth = (dm.widthPixels - itemViewSpacing * 3) / 2;
        itemHeight = (int) (itemWidth * GRID_WH_RATE);

        int sigleItemHor = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        // Full width minus two margins at 16:9; for example, 1080 - 40 = 1040 wide and 585 high.
        // The detail screen receives these sizes.
        sigleWidth = dm.widthPixels - sigleItemHor * 2;
        sigleHeight = sigleWidth * 9 / 16;
        userMgr = AppLib.getInstance().userMgr;
        storageMgr = userMgr.storageMgr;

        // The adapter is also the click listener, so clicks index into the same shareList.
        myGridViewAdapter = new MyGridViewAdapter();
        gridView.setAdapter(myGridViewAdapter);
        gridView.setOnItemClickListener(myGridViewAdapter);
        // Must come after the adapter is created, because initData calls notifyDataSetChanged.
        initData();
        return rootView;
    }

    private void initData() {
        // Sets isSelf and may replace user with the logged-in account, which the task then uses.
        isMyself();
        if (isSelf) {
            // This cache is written by onDestroy with at most ten items; the count is stored under
            // the same key through the number cache.
            Object obj = VCacheUtil.getMemoryObj("cache_obj_mine_share_activity");
            if (obj != null && obj instanceof List) {
                List<Resfrag> caList = new ArrayList<>();
                caList.addAll((List<Resfrag>) obj);
                if (caList.size() > 0) {
                    int index = (int) VCacheUtil.getMemoryNum("cache_obj_mine_share_activity");
                    sharedNum = index;
                    if (sharedNum > 0) {
                        ((PersonalHomePageActivity) activity).upDateSharedNum(sharedNum);
                    }
                    this.shareList.addAll(caList);
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
        // Always fetches; while isFirstInit is true, updateRemoteData skips its show-all check,
        // and the merge drops cached items that come back again.
        updateRemoteData();
    }

    /**
     * isSelf is true only when a user is set and isPhoneSelfLogon holds; user is then replaced by
     * userMgr's current user.
     */
    private boolean isMyself() {
        if (user == null) {
            isSelf = false;
            return isSelf;
        }

        if (user.isPhoneSelfLogon()) {
            isSelf = true;
            user = AppLib.getInstance().userMgr.getUser();
        } else isSelf = false;
        return isSelf;
    }

    class MyGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return shareList.size();
        }

        @Override
        public Object getItem(int position) {
            return shareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            // Views are reused through a GridHolder kept as the tag, so every field below must be
            // set on each bind.
            if (convertView == null) {
                holder = new GridHolder();
                convertView = View.inflate(activity, R.layout.fragment_share_item, null);
                holder.contentImg = convertView.findViewById(R.id.content_img);
                holder.videoTag = convertView.findViewById(R.id.video_tag);
                holder.fragDesc = convertView.findViewById(R.id.frag_desc);
                holder.viewed_num = convertView.findViewById(R.id.viewed_num);
                holder.vote_num = convertView.findViewById(R.id.vote_num);
                holder.comment_num = convertView.findViewById(R.id.comment_num);
                holder.icon_private = convertView.findViewById(R.id.icon_private);
                holder.pic_num = convertView.findViewById(R.id.pic_num);
                holder.contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            Resfrag resfrag = shareList.get(position);

            // The image height is set on every bind so each cell keeps the 2:3 size computed in
            // onCreateView.
            ViewGroup.LayoutParams layoutParams = holder.contentImg.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.contentImg.setLayoutParams(layoutParams);

            holder.contentImg.setBackgroundColor(getRes()
                    .getColor(R.color.comm_image_unload_bg_color));
            MotionTrack motionTrack = resfrag.track;
            // There are three cases: a track thumbnail takes precedence even for video content,
            // then a video cover, then the first attached image.
            if (motionTrack != null && !StringUtils.isEmpty(motionTrack.thumbUrl)) {
                holder.videoTag.setImageResource(R.drawable.icon_picture);
                holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(
                        resfrag.track.thumbUrl, itemWidth, itemHeight), resfrag.track.averageColor);
                if (resfrag.resobjs != null && resfrag.resobjs.size() > 1) {
                    holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
                    holder.pic_num.setVisibility(View.VISIBLE);
                } else {
                    // Views are reused, so visibility set to GONE or INVISIBLE here is set back
                    // to visible whenever a count is shown.
                    holder.pic_num.setVisibility(View.GONE);
                }
            } else if (resfrag.contentType == ResLocation.CONTENT_TYPE_VIDEO) {
                // INVISIBLE hides the count but keeps its space in the layout.
                holder.pic_num.setVisibility(View.INVISIBLE);
                holder.videoTag.setImageResource(R.drawable.icon_video);
                holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(
                        resfrag.coverPath, itemWidth, itemHeight), resfrag.averageColor);
            } else {
                // The image is loaded only when the first object has a remote path; the count is
                // shown only when there is more than one object.
                if (resfrag.resobjs.size() > 0 && !StringUtils.isEmpty(resfrag.resobjs.get(0).remotePath)) {
                    if (resfrag.resobjs.size() == 1) {
                        holder.pic_num.setVisibility(View.GONE);
                    } else {
                        holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
                        holder.pic_num.setVisibility(View.VISIBLE);
                    }
                    holder.videoTag.setImageResource(R.drawable.icon_picture);
                    holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(resfrag.resobjs.get(0).remotePath, itemWidth, itemHeight));
                }
            }
            // The lock icon shows only for the private permission type.
            if (resfrag.permissionType != ResLocation.PERMISSION_TYPE_PRIVATE) {
                holder.icon_private.setVisibility(View.GONE);
            } else {
                holder.icon_private.setVisibility(View.VISIBLE);
            }
            String desc = resfrag.des;
            // An empty or missing description shows a placeholder text.
            if (desc == null || desc.length() <= 0)
                desc = getString(R.string.forget_write_some_things);
            holder.fragDesc.setString(desc);
            holder.viewed_num.setText(String.valueOf(resfrag.showViewedCount));
            holder.comment_num.setText(String.valueOf(resfrag.commentCount));
            holder.vote_num.setText(String.valueOf(resfrag.favCount));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Resfrag res = shareList.get(position);
            // Remembered so onActivityResult can match the copy the detail screen returns.
            clickedRes = res;

            // show type 2 opens the travel detail page
            if (res.storyShowType != ResLocation.STROY_TRAVEL_TYPE) {
                Intent intent = new Intent(activity, OnroadDetailActivityVideo.class);
                intent.putExtra("extra_resfrag", (Parcelable) res);
                intent.putExtra("extra_image_cache_width", sigleWidth);
                intent.putExtra("extra_image_cache_height", sigleHeight);
                // Both branches start the activity for the same request code, so onActivityResult
                // handles their results the same way.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            } else {
                Intent intent = new Intent(activity, OnroadTravelDetailActivity.class);
                intent.putExtra("extra_resfrag", (Parcelable) res);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }
        }

    }

    private void updateRemoteData() {
        // Stops once the held and filtered items cover the total; for example, 20 held plus 3
        // filtered of 23 shows the all-loaded toast.
        if (shareList.size() + filteredNum >= sharedNum && !isFirstInit) {
            VToast.makeLong(R.string.string_show_all_ready);
            mPullRefreshGridView.onRefreshComplete();
            return;
        }
        // The task copies the fragment's state at this moment.
        SystemUtils.asyncTaskExec(new RemoteDataTask(ShareFragment.this));
    }

    /**
     * Measuring with UNSPECIFIED specs gives the empty layout's natural height.
     */
    public int emptyLayoutMeasureHeight() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        empty_layout.measure(w, h);
        return empty_layout.getMeasuredHeight();
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.user_personal_works);
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void tabFragmentAppear(boolean appear) {

    }

    /**
     * A deleted item is removed and the count is lowered by one. Otherwise the held copy is
     * removed and the returned one is added and sorted in, so edited fields take its place. Null
     * does nothing, and clickedRes is cleared afterwards, so a repeat call does nothing.
     */
    private void upDataResfrag(Resfrag nowClickedRes) {
        if (nowClickedRes != null) {
            VLog.v(TAG, "clickedRes:" + clickedRes.toString());
            // Invalidates before the list is changed, then notifies afterwards.
            myGridViewAdapter.notifyDataSetInvalidated();
            if (nowClickedRes.isDeleted && shareList.contains(nowClickedRes)) {
                boolean isRemove = shareList.remove(nowClickedRes);
                if (isRemove) {
                    ((PersonalHomePageActivity) activity).upDateSharedNum(--sharedNum);
                }
            } else if (shareList.contains(nowClickedRes)) {
                boolean removed = shareList.remove(nowClickedRes);//delete
                if (removed) {
                    shareList.add(nowClickedRes);
                    Collections.sort(shareList);
                }
            }
            myGridViewAdapter.notifyDataSetChanged();
            clickedRes = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT:
                // A result without an intent is ignored; only a result equal to the tapped item is
                // applied.
                if (data == null) {
                    break;
                }
                // The detail screen sends back its possibly changed copy of the item under the
                // same extra key.
                Resfrag nowClickedRes = data.getParcelableExtra("extra_resfrag");
                if (nowClickedRes != null) {
                    if (nowClickedRes.equals(clickedRes)) {
                        // Only a change in deletion or favourite state is broadcast to the rest of
                        // the personal center.
                        if (nowClickedRes.isDeleted != clickedRes.isDeleted
                                || nowClickedRes.enshrineByMe != clickedRes.enshrineByMe) {
                            //意味有数据变化,通知整个个人中心.
                            AppLib.getInstance().storyMgr.notifyMessage(GlobalMsgID.PERSONAL_COLLECT_STATE_CHANGE, nowClickedRes);
                        }
                        // The returned copy replaces clickedRes before it is applied.
                        clickedRes = nowClickedRes;
                        upDataResfrag(nowClickedRes);
                    }
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the owner's list is cached, and only its first ten items along with the total
        // count, which initData reads back.
        if (isSelf && userMgr.getUser() != null) {
            List<Resfrag> cacheList = shareList;
            if (shareList.size() > 10) {
                cacheList = new ArrayList<>();
                cacheList.addAll(shareList.subList(0, 10));
            }
            VCacheUtil.putMemoryObj("cache_obj_mine_share_activity", cacheList);
            VCacheUtil.putMemoryNum("cache_obj_mine_share_activity", sharedNum);
        }
    }

    @Override
    public void onResume() {
        // Applies clickedRes if it is still set, for example when the detail screen returned no
        // matching result; otherwise it is null and nothing happens.
        upDataResfrag(clickedRes);
        super.onResume();

    }
}

/*
 * Shows a two-column grid of the Resfrag items a user has collected, loaded from StorageService
 * one page at a time by a background task. When the viewer is the logged-on phone user, the grid
 * is first seeded from an in-memory cache, and the first page plus the count are written back to
 * that cache in onDestroy. The remoteFrags field is the adapter's only data. RemoteDataTask reads
 * a snapshot of the fragment's state, merges in a fetched page, and handleResult swaps the merged
 * list in. Results from the detail screens, onResume and PERSONAL_COLLECT_STATE_CHANGE messages
 * all pass through upDataResfrag, which adds, removes or re-sorts one item and reports collectNum
 * to the hosting PersonalHomePageActivity.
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
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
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

public class CollectionFragment extends AbsTabFragment implements IMsgObserver {
	public static final String TAG = "CollectionFragment";
	
	/**
	 * Used as the query page size, to work out the next page number, and as the number of items
	 * kept in the cache.
	 */
	private static final int HOT_PAGE_SIZE = 10;
	/**
	 * Cell height is width times this ratio; for example, a width of 330 gives a height of 220.
	 */
	private static final float GRID_WH_RATE = 2f / 3;
	
    LinearLayout contentLayout;
    View rootView;
	GridView gridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private MyGridViewAdapter myGridViewAdapter;
	private DisplayMetrics dm;
	private int itemHeight=0;
	private int itemWidth=0;
	private int sigleWidth, sigleHeight;
	/** 当前用户收藏的视频列表(包括刚刚下拉刷新的所有缓存的视频) */
	private List<Resfrag> remoteFrags = new ArrayList<Resfrag>();
	private AccountService userMgr;
	private StorageService storageMgr;
	private boolean isLoadingCache = true;
	/**
	 * Stays true until the first successful remote load. While true, the task fetches the total
	 * count and page 1 and replaces the list outright, and updateRemoteData skips its "all shown"
	 * check.
	 */
	private boolean isFirstInit = true;
	/**
	 * Total collected count: set from the server on first load, then moved up or down by
	 * upDataResfrag. Once it is no larger than remoteFrags.size(), updateRemoteData stops paging.
	 */
	private int collectNum = 0;
	/** 标记被点击的对象 */
	private Resfrag clickedRes;
	/**
	 * Set by isMyself(). Only when it is true does the fragment use the cache or apply local add
	 * and remove updates.
	 */
	private boolean isSelf = false;
	private LinearLayout empty_layout;
	private ImageView emptyIv;
	private TextView emptyTv;

	/**
	 * With UNSPECIFIED specs on both axes, this returns the height empty_layout asks for with no
	 * parent limit. It needs onCreateView to have run first, because empty_layout is assigned
	 * there.
	 */
	public int emptyLayoutMeasureHeight() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		empty_layout.measure(w, h);
		return empty_layout.getMeasuredHeight();
	}

	@Override
	protected boolean isHandled() {
		return false;
	}

	@Override
	public void tabFragmentAppear(boolean appear) {

	}

	@Override
	public String getTitle() {
		return getStrings(R.string.activity_title_collect);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        rootView =  inflater.inflate(R.layout.fragment_share, null);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.ll);
		mPullRefreshGridView = (PullToRefreshGridView)rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Only pull-up does anything: it loads the next page. Pull-down is left empty.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				updateRemoteData();
			}
		});
		gridView = mPullRefreshGridView.getRefreshableView();
		empty_layout = (LinearLayout) contentLayout.findViewById(R.id.empty_layout);
		emptyIv = (ImageView)contentLayout.findViewById(R.id.iv_empty);
		emptyIv.setImageResource(R.drawable.icon_emptyview_collection);
		emptyTv = (TextView)contentLayout.findViewById(R.id.tv_empty);
		emptyTv.setText(R.string.collection_empty_data);
		// The grid shows empty_layout whenever the adapter count is zero.
		gridView.setEmptyView(empty_layout);
		dm = DisplayUtils.getDisplaySize(activity);
		// Sizes are always worked out for portrait from the shorter and longer sides, and dm is
		// overwritten so that dm.widthPixels afterwards means the short side.
		int minWidth = Math.min(dm.widthPixels, dm.heightPixels);
		int maxWidth = Math.max(dm.widthPixels, dm.heightPixels);
		dm.heightPixels=maxWidth;
		dm.widthPixels=minWidth;
		// Three spacings sit left of, between and right of the two columns. For a 1080 px side and
		// 10 px spacing, hspace is 30, itemWidth is 525 and itemHeight is 350.
		int hspace=getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing)*3;
		itemWidth=(minWidth-hspace)/2;
		itemHeight=(int) (itemWidth*GRID_WH_RATE);
		int normalspace=getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
		// Size passed to the detail screen: the full short side less one spacing per edge, at
		// 16:9. For example, 1080 - 20 = 1060 gives a height of 9540 / 16 = 596.
		sigleWidth=dm.widthPixels-normalspace*2;
		sigleHeight=sigleWidth*9/16;
		userMgr = AppLib.getInstance().userMgr;
		storageMgr = userMgr.storageMgr;
		myGridViewAdapter = new MyGridViewAdapter();
		gridView.setAdapter(myGridViewAdapter);
		gridView.setOnItemClickListener(myGridViewAdapter);
		// Paired with unRegister in onDestroy; messages arrive in msgArrival.
		AppLib.getInstance().storyMgr.register(GlobalMsgID.PERSONAL_COLLECT_STATE_CHANGE, this);
		// Must run after setAdapter, because initData notifies myGridViewAdapter.
		initData();
		return rootView;
	}

	/**
	 * For the user's own collection, a non-empty cached list is copied in, skipping items
	 * remoteFrags already contains by equals, and the cached count is pushed to the activity. The
	 * remote fetch starts in every case.
	 */
	private void initData() {
		isMyself();
		if(isSelf){
			Object object=VCacheUtil.getMemoryObj("cache_obj_mine_enshrine");
			if(object!=null&&object instanceof List<?>){
				List<Resfrag> list=new ArrayList<Resfrag>();
				list.addAll((List<Resfrag>)object);
				if(list.size()>0){
					// The count is read from VCacheUtil's number store under the same key as the
					// list.
					collectNum = (int) VCacheUtil.getMemoryNum("cache_obj_mine_enshrine");
					if(collectNum>0){
                        ((PersonalHomePageActivity)activity).upDateCollectNum(collectNum);
					}
					for (Resfrag frag : list) {
                        if(remoteFrags.contains(frag)){
                            continue;
                        }
                        remoteFrags.add(frag);
					}
                    myGridViewAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs even after cache seeding; on first init the task's page 1 then replaces the cached
		// items.
		updateRemoteData();
	}

	/**
	 * user is an inherited field. For the logged-on phone user, it is replaced with the account
	 * service's current user object. The result is stored in isSelf and also returned.
	 */
	private boolean isMyself(){
		if (user==null) {
			isSelf=false;
		}else{
			isSelf=user.isPhoneSelfLogon();
			if(isSelf){
				user=AppLib.getInstance().userMgr.getUser();
			}
		}
		return isSelf;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* 对于我的收藏,只有在登录的情况下退出,才缓存数据
		 * 如果执行cache_obj_mine_enshrine缓存,则查询绘制时会先显示,再刷新 */
		if(isSelf&&userMgr.getUser()!=null){
			// Only the first HOT_PAGE_SIZE items are cached, so the next opening can draw one page
			// at once before the remote load replaces it.
			List<Resfrag>temp=remoteFrags;
			if(remoteFrags.size()>HOT_PAGE_SIZE){
				temp=remoteFrags.subList(0, HOT_PAGE_SIZE);
			}
			VCacheUtil.putMemoryObj("cache_obj_mine_enshrine", temp);
			VCacheUtil.putMemoryNum("cache_obj_mine_enshrine", collectNum);
		}

		AppLib.getInstance().storyMgr.unRegister(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//详情页返回后，更新状态
		if (requestCode == UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT && data != null) {
			Resfrag upDateRes = (Resfrag) data.getParcelableExtra("extra_resfrag");
			if(upDateRes!=null&&upDateRes.equals(clickedRes)){
				clickedRes = upDateRes;
				upDataResfrag(upDateRes, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onResume() {
		// onActivityResult is delivered before onResume. If it already applied the returned item,
		// clickedRes is null here and nothing happens; otherwise the clicked item itself is
		// re-applied and then cleared.
		upDataResfrag(clickedRes, false);
		super.onResume();
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		// Only collect-state messages with a Resfrag payload are handled, and false is always
		// returned.
		if(what==GlobalMsgID.PERSONAL_COLLECT_STATE_CHANGE){
			if (obj instanceof Resfrag) {
				Resfrag upDateRes = (Resfrag) obj;
				upDataResfrag(upDateRes, true);
			}
		}
		return false;
	}
	/**
	 * @param shareRes 要更新的对象
	 * @param isMsgUpdate 是否由消息驱动
	 */
	private void upDataResfrag(Resfrag shareRes, boolean isMsgUpdate) {
        if (shareRes != null) {
            // The invalidate/changed pair brackets the list edits so the grid redraws from the new
            // contents.
            myGridViewAdapter.notifyDataSetInvalidated();
            if (isSelf) {
                if (clickedRes != null) {
                    VLog.v(TAG, "clickedRes:" + clickedRes.toString());
                }
                //被收藏
                if (shareRes.enshrineByMe && !shareRes.isDeleted && (!remoteFrags.contains(shareRes) || isMsgUpdate)) {
                    remoteFrags.add(0, shareRes);
					collectNum++;
					Collections.sort(remoteFrags);
					((PersonalHomePageActivity) activity).upDateCollectNum(collectNum);
                }//取消被收藏
                else if ((!shareRes.enshrineByMe || shareRes.isDeleted) && (remoteFrags.contains(shareRes) || isMsgUpdate)) {
                    VLog.v(TAG, "resfrag=" + shareRes.toString());
                    if (remoteFrags.remove(shareRes)) {
                        collectNum--;
                        ((PersonalHomePageActivity) activity).upDateCollectNum(collectNum);
                    }
                    VLog.v(TAG, "collectNum = " + collectNum + ", remoteFrags.size() = " + (remoteFrags == null ? null : remoteFrags.size()));
                    // If the last shown item was removed but the server still holds more, loading
                    // starts again. Size 0 is below collectNum, so the "all shown" check passes
                    // and page 1 is fetched.
                    if ((remoteFrags == null || remoteFrags.isEmpty()) && collectNum > 0) {
                        updateRemoteData();
                    }
                }//仍被收藏，更新后重新排序
                else if (shareRes.enshrineByMe && !shareRes.isDeleted && remoteFrags.contains(shareRes) && !isMsgUpdate) {
                    if (remoteFrags.remove(shareRes)) {
                        remoteFrags.add(shareRes);
                        Collections.sort(remoteFrags);
                    }
                }
            }
            myGridViewAdapter.notifyDataSetChanged();
            clickedRes = null;
        }

	}
	/** 远程取数据 */
	private void updateRemoteData() {
		// After the first load, a list already as long as collectNum ends paging with a toast and
		// stops the pull-up indicator.
		if(remoteFrags.size()>=collectNum&&!isFirstInit){
			VToast.makeLong(R.string.string_show_all_ready);
			mPullRefreshGridView.onRefreshComplete();
			return;
		}
		// Without a user, no task is started.
		if(user==null){
            VLog.i(TAG, "user==null");
			return;
		}
		RemoteDataTask updateRemoteDataTask = new RemoteDataTask(this);
		SystemUtils.asyncTaskExec(updateRemoteDataTask);
	}
	/**
	 * The constructor runs on the UI thread and copies fields from the fragment so the background
	 * work reads a fixed snapshot. cachedFrags refers to the fragment's list object itself. The
	 * fragment is reached again through getT() only in handleResult.
	 */
	static class RemoteDataTask extends WAysnTask<CollectionFragment> {
		User user;
		boolean firstInit;
		List<Resfrag> cachedFrags;
		int collectCount;
		StorageService storage;

        public RemoteDataTask(CollectionFragment t) {
			super(t);
			user = t.user;
			firstInit = t.isFirstInit;
			cachedFrags = t.remoteFrags;
			collectCount = t.collectNum;
			storage = t.storageMgr;
        }

		@Override
		protected List<Resfrag> doInBackground(Object... params) {
			if(user==null){
				return null;
			}
			List<Resfrag> queryEnshireFragByUser = null;
            int pageNum = 1;
            try {
				if (firstInit) {
					// First load: the total count comes from fragDao and page 1 is fetched.
					collectCount = storage.fragDao.queryUserEnshriseCount(user.id);
				}else{
					// Later pages: pageNum = 1 + size / 10 using integer division. For example, 23
					// items give page 3, and 20 items also give page 3.
					pageNum = 1 + cachedFrags.size() / HOT_PAGE_SIZE;
				}
				queryEnshireFragByUser = storage.queryEnshireFragByUser(pageNum, HOT_PAGE_SIZE, user.id);
			} catch (CommNetworkException e) {
				VLog.e(TAG, e);
			}
			// A CommNetworkException leaves the result null, which handleResult reports as a
			// network error.
			if (queryEnshireFragByUser == null) {// 远程查询失败
				return null;
			}
			// 第一页更新数据，不需要合并返回的集合
			if (firstInit) {
                return queryEnshireFragByUser;
            }
			// The merged list keeps the existing order and appends only fetched items not already
			// present by equals.
			List<Resfrag> ls = new ArrayList<Resfrag>();
			ls.addAll(cachedFrags);
			for (Resfrag f : queryEnshireFragByUser) {
                if (!ls.contains(f)) {
                    ls.add(f);
                }
            }
			return ls;
		}

		@Override
		protected void handleResult(Object result) {
			// The result is dropped if the fragment has gone or its activity is finishing.
			CollectionFragment t = getT();
			if(t==null){
				return;
			}
			if(t.activity.isFinishing()){
				return;
			}
            List<Resfrag> queryEnshireFragByUser = null;
            if (result != null) {
                queryEnshireFragByUser = (List<Resfrag>) result;
            }
            // Called before the null check so the refresh indicator also stops on failure.
            t.mPullRefreshGridView.onRefreshComplete();
            if (queryEnshireFragByUser == null) {
                VToast.makeLong(R.string.svr_network_err);
                return;
            }
            //加载数据
            if (t.isFirstInit) {
                // The fetched total is applied only while the fragment is still on its first load,
                // matching the snapshot under which the count was queried.
                t.collectNum = collectCount;
                ((PersonalHomePageActivity)t.activity).upDateCollectNum(collectCount);
            }
            t.isFirstInit = false;
            t.myGridViewAdapter.notifyDataSetInvalidated();
            // The list reference is replaced; the adapter reads the remoteFrags field on every
            // call, so it picks up the new list.
            t.remoteFrags = queryEnshireFragByUser;
            t.myGridViewAdapter.notifyDataSetChanged();
		}

	}
	
	 /**
	  * Reads the outer remoteFrags on each call. It also handles clicks, so grid positions map
	  * straight to list indexes.
	  */
	 class  MyGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return remoteFrags.size();
		}

		@Override
		public Object getItem(int position) {
			return remoteFrags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
            GridHolder holder = null;
            View currentView = null;
            // A new cell inflates its layout and stores its subviews in a GridHolder tag; a
            // recycled cell reuses the holder.
            if (contentView == null) {
                holder = new GridHolder();
                currentView = View.inflate(activity, R.layout.fragment_collection_item, null);
                holder.contentImg = (VNetworkImageView) currentView.findViewById(R.id.content_img);
                holder.videoTag = (ImageView) currentView.findViewById(R.id.video_tag);
				holder.pic_num=(TextView) currentView.findViewById(R.id.pic_num);
				holder.collect_tag=(ImageView) currentView.findViewById(R.id.collect_tag);
				holder.fragDesc = (EmojiconTextView) currentView.findViewById(R.id.frag_desc);
                holder.commentNum = (EmojiconTextView) currentView.findViewById(R.id.comment_num);
                holder.voteNum = (EmojiconTextView) currentView.findViewById(R.id.vote_num);
                holder.viewed_num = (TextView) currentView.findViewById(R.id.viewed_num);
                holder.contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                currentView.setTag(holder);
            } else {
                holder = (GridHolder) contentView.getTag();
                currentView = contentView;
            }
            Resfrag current = remoteFrags.get(position);
			// The image height is reset to itemHeight on each bind because recycled cells keep
			// their earlier params.
			ViewGroup.LayoutParams params = holder.contentImg.getLayoutParams();
			params.height = itemHeight;
			holder.contentImg.setLayoutParams(params);
			holder.contentImg.setBackgroundColor(getRes().getColor(R.color.comm_image_unload_bg_color));;
			//有轨迹缩略图
			if(current.track!=null&&!StringUtils.isEmpty(current.track.thumbUrl)){
				holder.videoTag.setImageResource(R.drawable.icon_picture);
				holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(current.track.thumbUrl, itemWidth, itemHeight),current.track.averageColor);
				if (current.resobjs!=null&&current.resobjs.size() > 1) {
					holder.pic_num.setVisibility(View.VISIBLE);
					holder.pic_num.setText(String.valueOf(current.resobjs.size()));
				}else{
					holder.pic_num.setVisibility(View.GONE);
				}
			}
			else{
				//视频
				if(current.contentType == ResLocation.CONTENT_TYPE_VIDEO){
					holder.pic_num.setVisibility(View.GONE);
					holder.videoTag.setImageResource(R.drawable.icon_video);
					holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(current.coverPath, itemWidth, itemHeight),current.averageColor);
				}//其他图片
				else{
					if(current.resobjs.size()>0 && !StringUtils.isEmpty(current.resobjs.get(0).remotePath)){
						if(current.resobjs.size() !=1){
							holder.pic_num.setVisibility(View.VISIBLE);
							holder.pic_num.setText(String.valueOf(current.resobjs.size()));
						}else{
							holder.pic_num.setVisibility(View.GONE);
						}
						holder.videoTag.setImageResource(R.drawable.icon_picture);
						holder.contentImg.setImageUrl(RemoteUtils.getImgDownUrls(current.resobjs.get(0).remotePath, itemWidth, itemHeight),current.resobjs.get(0).averageColor);
						
					}
				}
			}
            // collect_tag is hidden here unless permissionType is 1, when it is shown again for a
            // recycled cell.
            if(current.permissionType != ResLocation.PERMISSION_TYPE_PRIVATE){
           		holder.collect_tag.setVisibility(View.INVISIBLE);
			}else{
				holder.collect_tag.setVisibility(View.VISIBLE);
			}
            // An empty description falls back to a fixed prompt string.
            if (!StringUtils.isEmpty(current.des)) {
                holder.fragDesc.setString(current.des);
            } else {
                holder.fragDesc.setString(getString(R.string.forget_write_some_things));
            }
			holder.commentNum.setText(String.valueOf(current.commentCount));
			holder.voteNum.setText(String.valueOf(current.favCount));
			holder.viewed_num.setText(String.valueOf(current.showViewedCount));
            return currentView;
		}

		/**
		 * Caches a cell's subviews so getView need not call findViewById on each bind.
		 */
		class GridHolder {
            public ImageView collect_tag;
            public VNetworkImageView contentImg;
            public ImageView videoTag;
            public EmojiconTextView fragDesc;
            public TextView viewed_num;
            public EmojiconTextView commentNum;
            public EmojiconTextView voteNum;
            public TextView pic_num;
            public int position;
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Resfrag res = remoteFrags.get(position);
            clickedRes = res;
            if(res.storyShowType != ResLocation.STROY_TRAVEL_TYPE){
			Intent intent=new Intent(activity, OnroadDetailActivityVideo.class);
            intent.putExtra("extra_resfrag", (Parcelable) res);
			intent.putExtra("extra_image_cache_width", sigleWidth);
			intent.putExtra("extra_image_cache_height", sigleHeight);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }
            else {
                startActivityForResult( new Intent(activity, OnroadTravelDetailActivity.class).putExtra("extra_resfrag", (Parcelable) res).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }

		}

	}
}

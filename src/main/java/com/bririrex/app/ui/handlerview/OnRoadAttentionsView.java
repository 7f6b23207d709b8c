/*
 * Attentions tab built around a category list view, which becomes the root; a header holding up to
 * two recommended users is added above its pull-to-refresh list. Recommended users are fetched in
 * a background task on onShow, on refresh from the category view and on the refresh button. The
 * results are merged into recommendList, and the header list is re-measured to fit them. Tapping a
 * row's follow area changes the follow state through the account service after a logon check, and
 * tapping the user info opens that user's home page. Follow broadcasts update matching entries,
 * and lifecycle calls are forwarded to the category view.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnRoadAttentionsView extends AbsHandler implements View.OnClickListener,IMsgObserver,OnRoadCategoryView.OnRefreshNewstListener{
	private static final String TAG = "OnRoadAttentionsView";
	/**分类view*/
	private OnRoadCategoryView categoryHanlerView;
	private View recommendLy;
	private View refreshLayout;
	/**
	 * Shared by the adapter and the fetch task. Only its first two entries are displayed, and a
	 * failed fetch returns this same object as a marker.
	 */
	private List<User> recommendList = new ArrayList<User>();
	private RecommendAdapter recommendAdapter;
	/**
	 * Starts at 1 and is passed to updateRecommendRemoteData; only the refresh button advances it.
	 */
	private int recommendPage = 1;
	private AccountService userMgr;
	private ResourceService mResService;
	/**
	 * Crown overlay drawn on each recommended avatar; it stays null unless checkAvatarDecorate
	 * loads it.
	 */
	private Bitmap mAvatarDecorateBitmap;
//---------------------------------------------
	private Activity activity;
	private AbsFragment contextFragment;
	private ListView recommendListView;

	public OnRoadAttentionsView(Activity activity, AbsFragment fragment) {
		// Built with no root view; setRootView installs the category view right after it is
		// created.
		super(activity, null);
		categoryHanlerView = new OnRoadCategoryView(activity, fragment, -2, null);
		setRootView(categoryHanlerView);
		this.activity = activity;
		this.contextFragment = fragment;
		userMgr = AppLib.getInstance().userMgr;
		mResService = AppLib.getInstance().resMgr;
		initView();
		checkAvatarDecorate();
		registerLitener();
	}
	
	private void checkAvatarDecorate() {
		// Only loads the crown overlay in BelteTix mode when a resource update is flagged and the old
		// resource directory exists; otherwise the bitmap stays null and no overlay is drawn.
		if (!mResService.isShouldUpdate || GlobalConfig.appMode != GlobalConfig.APP_MODE.BelteTix)
			return;

		String path = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + mResService.getResDirName() + "/";
		File file = new File(path);
		if (!file.exists()) {
			return;
		}

		// Loaded once at construction, so every row bound later reuses this one bitmap.
		mAvatarDecorateBitmap = mResService.getBitmap(context, path + "avatar_crown.png", 40, 10);
	}

	private void doOnClickFollow(View v){
		// getView tagged this view with its row's holder, so the click carries the user it belongs
		// to.
		final RecommendHolder holder = (RecommendHolder) v.getTag();
		ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
			
			@Override
			public void onLogon(boolean logon) {
				AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
					
					@Override
					protected Integer doInBackground(Object... arg0) {
						// attentionType 0 is drawn as not followed, so only then is isAdd true; 1,
						// 2 or any other value passes false.
						boolean isAdd = holder.recommendUser.attentionType == 0;
						Integer result = userMgr.doAttentionOpt(holder.recommendUser, isAdd, false);
						return result;
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						// Any non-zero result is treated as failure and shows a toast; the button
						// is redrawn in both cases from the user's current attentionType.
						if (result != 0)
							VToast.makeShort(R.string.svr_network_err);
						recommendAdapter.upDateFollowBtn(holder);
					}
				};
				SystemUtils.asyncTaskExec(task);
			}
		});
	}
	
	private void doOnclickRefresh(){
		// Advances the page before fetching, so the first tap requests page 2.
		++recommendPage;
		updateRecommendRemoteData(recommendPage);
	}
	
	/**用户信息(头像、昵称、签名、等级)点击事件*/
	private void doUserInfoClock(View v){
		VLog.v(TAG, "onItemClick=");
		RecommendHolder holder = (RecommendHolder) v.getTag();
		// A row with no bound user ignores the tap.
		if(holder.recommendUser==null){
			return;
		}else{
			Intent intent =new Intent(activity,PersonalHomePageActivity.class);
			intent.putExtra("show_user", (Parcelable) holder.recommendUser);
			activity.startActivity(intent);
		}
	}
	
	private void doAfterFollow(){
	}
	
	private void initView() {
		//list
		categoryHanlerView.setBackgroundColor(getColor(R.color.comm_layout_bg_gray));
		categoryHanlerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		recommendLy = View.inflate(context, R.layout.onroad_attantions_head_view, null);
		refreshLayout = recommendLy.findViewById(R.id.refresh_ly);
		recommendListView = (ListView) recommendLy.findViewById(R.id.recommend_attentions_list);
		refreshLayout.setOnClickListener(this);
		recommendAdapter = new RecommendAdapter();
		recommendListView.setAdapter(recommendAdapter);
		// The recommendation block is a header view inside the category list, so it scrolls with
		// the feed.
		categoryHanlerView.getListView().getRefreshableView().addHeaderView(recommendLy);
		categoryHanlerView.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Registering this view makes onRefreshNewst reload recommendations when the category view
		// reports a refresh.
		categoryHanlerView.setOnRefreshNewstListener(this);
	}
	
	private void registerLitener(){
		// Paired with unRegister in onDestroy.
		userMgr.register(GlobalMsgID.USER_FOLLOW_ACTION, this);	
	}
	
	public List<Resfrag> getMFragList() {
		return categoryHanlerView.getMFragList();
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		switch (what) {
		case GlobalMsgID.USER_FOLLOW_ACTION:
			// The payload of this message is an Attention carrying a user id and the new follow
			// type.
			Attention follow = (Attention) obj;
			upDateUserInfo(follow);
			
			break;
		default:
			break;
		}
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    categoryHanlerView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.refresh_ly:
            doOnclickRefresh();
            break;
        case R.id.follow_ly:
            doOnClickFollow(v);
            break;
		case R.id.user_info_ly:
			doUserInfoClock(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		userMgr.unRegister(this);
		categoryHanlerView.onDestroy();
		// Cleared so that pending tasks and posted runnables find a null activity and stop before
		// touching views.
		activity = null;
	}
	
	@Override
	public void onPause() {
		categoryHanlerView.onPause();
	}
	@Override
	public void onRefreshNewst() {
		// Reloads with the current page without advancing it.
		updateRecommendRemoteData(recommendPage);
		
	}
	@Override
	public void onResume() {
		categoryHanlerView.onResume();
	}
	
	public void onShow(boolean refresh){
		//加载推荐关注数据
		updateRecommendRemoteData(recommendPage);
		if (categoryHanlerView != null) {
		    categoryHanlerView.onShow(refresh);
		}
	}

	public void refreshListView() {
		categoryHanlerView.getListView().setRefreshing();
	}
	
	/**推荐列表数据Holder*/
	public static class RecommendHolder{
		public ImageView folowIv;
		public TextView followText;
		public View followTextLy;
		
		public CircleNetworkImageView userAvatarImg;
		public ImageView avatarDecorateImg;
		/**签名*/
		public EmojiconTextView userSignature;
		/**昵称*/
		public EmojiconTextView nickName;
		/**身份标志*/
		public ImageView designationImg;
		/**性别*/
		public ImageView sexImg;
		public View userInfoLy;
		/**保存对象,进行各view的更新*/
		public User recommendUser;
	}
	
	/**推荐适配器*/
	class RecommendAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Caps the header at two rows even when more users are held; an empty list shows no
			// rows.
			int num = Math.min(2, recommendList.size());
			return num;
		}

		@Override
		public User getItem(int position) {
			return recommendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return recommendList.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendHolder holder;
			View v;
			// A new row wires its follow and user-info areas with the holder as tag and this outer
			// class as listener, so onClick can reach the user. A recycled row reuses its holder.
			if(convertView == null){
				holder = new RecommendHolder();
				v = View.inflate(activity, R.layout.onroad_recoment_item_layout, null);
				v.setTag(holder);
				holder.userAvatarImg = (CircleNetworkImageView) v.findViewById(R.id.user_avatar);
				holder.avatarDecorateImg = (ImageView) v.findViewById(R.id.iv_avatar_decorate);
				holder.designationImg = (ImageView) v.findViewById(R.id.designation);
				holder.nickName = (EmojiconTextView) v.findViewById(R.id.user_nickname);
				holder.sexImg = (ImageView) v.findViewById(R.id.user_sex);
				holder.userSignature = (EmojiconTextView) v.findViewById(R.id.user_signature);
				holder.followTextLy = v.findViewById(R.id.follow_ly);
				holder.folowIv = (ImageView) v.findViewById(R.id.follow_iv);
				holder.followText = (TextView) v.findViewById(R.id.follow_text);
				
				holder.followTextLy.setTag(holder);
				holder.followTextLy.setOnClickListener(OnRoadAttentionsView.this);
				holder.userInfoLy = v.findViewById(R.id.user_info_ly);
				holder.userInfoLy.setTag(holder);
				holder.userInfoLy.setOnClickListener(OnRoadAttentionsView.this);
				
			}else{
				v = convertView;
				holder = (RecommendHolder) convertView.getTag();
			}
			
			// The user is rebound on every call, so a recycled row always points at the entry for
			// its current position.
			holder.recommendUser=getItem(position);
			updateUserAvatar(holder);
			updateUserAvatarDecorate(holder);
			upDateUserDesignation(holder);
			updateUserSignature(holder);
			upDateUserSex(holder);
			upDateFollowBtn(holder);
			
			return v;
		}
		
		/**更新头像*/
		public void updateUserAvatar(RecommendHolder holder) {
			// A cover path that is not a network URL falls back to the unknown-user drawable.
			if(!StringUtils.isNetworkUrl(holder.recommendUser.coverPath)){
				holder.userAvatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.user_img_unknown_user));
			}else{
				holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(holder.recommendUser.coverPath));

			}
			holder.nickName.setString(holder.recommendUser.getShowNickName());
		}
		/**更新皇冠icon*/
		public void updateUserAvatarDecorate(RecommendHolder holder) {
			// There is no else branch: with a null bitmap the decorate view keeps whatever the
			// layout gave it.
			if (mAvatarDecorateBitmap != null) {
				holder.avatarDecorateImg.setImageBitmap(mAvatarDecorateBitmap);
			}
		}
		/**更新身份标志*/
		public void upDateUserDesignation(RecommendHolder holder){
			int designationUrl = -1;
			int colorId = R.color.comm_text_color_black;
			int designationType = holder.recommendUser.getShowDesignationType();
			// Only type 5 gets the red nickname and the badge; every other type hides the badge
			// and uses black.
			if (designationType == 5) {
				colorId = R.color.comm_text_color_red;
				designationUrl = R.drawable.icon_neice_user;
			}

			// designationUrl stays -1 unless a badge was chosen, so a positive value means there
			// is a drawable to show.
			if (designationUrl > 0) {
				holder.designationImg.setVisibility(View.VISIBLE);
				holder.designationImg.setImageResource(designationUrl);
			} else {
				holder.designationImg.setVisibility(View.GONE);
			}
			holder.nickName.setTextColor(getColor(colorId));
		}
		/**更新关注按钮*/
		public void upDateFollowBtn(RecommendHolder holder){
			int followType = holder.recommendUser.attentionType;
			// 2 and 1 both read as already followed and differ only in the icon; 0 and any other
			// value offer the add-follow button.
			switch (followType) {
			case 2:
				holder.followText.setText(R.string.onroad_follows_already);
				holder.followText.setTextColor(getColor(R.color.comm_text_hint_color));
				holder.folowIv.setBackgroundResource(R.drawable.icon_both_follow);
				break;
			case 1:
				holder.followText.setText(R.string.onroad_follows_already);
				holder.followText.setTextColor(getColor(R.color.comm_text_hint_color));
				holder.folowIv.setBackgroundResource(R.drawable.icon_follow);
				break;
			default:
				holder.followText.setText(R.string.onroad_add_follow);
				holder.followText.setTextColor(getColor(R.color.comm_text_color_theme));
				holder.folowIv.setBackgroundResource(R.drawable.icon_no_follow);
				break;
			}

		}
		/**更新性别显示*/
		public void upDateUserSex(RecommendHolder holder){
			if(holder.recommendUser.sex == User.SEX_MALE){
				holder.sexImg.setVisibility(View.VISIBLE);
				holder.sexImg.setImageResource(R.drawable.male);
			}else if (holder.recommendUser.sex == User.SEX_FEMALE) {
				holder.sexImg.setVisibility(View.VISIBLE);
				holder.sexImg.setImageResource(R.drawable.female);
			}else{
				// Any sex value other than male or female hides the icon.
				holder.sexImg.setVisibility(View.GONE);
			}
		}
		/***更新签名*/
		public void updateUserSignature(RecommendHolder holder) {
			// An empty signature shows the default signing_messages text.
			if (!StringUtils.isEmpty(holder.recommendUser.des)) {
				holder.userSignature.setString(holder.recommendUser.des);
			} else {
				holder.userSignature.setString(R.string.signing_messages);
			}
		}
		
	}

	/**
	 * 刷新列表高度
	 * @param listView listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Sums the measured heights of all rows, then adds one divider between each pair. Example:
		// two rows of 120 px and a 2 px divider give 120 + 120 + 2 × 1 = 242.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// Passing a null convertView makes the adapter inflate each row freshly, just for
			// measuring.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			VLog.v(TAG, "totalHeight = "+totalHeight);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		VLog.v(TAG, "totalHeight = "+params.height);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	@Override
	public void refreshUI() {
		
	}

	/****************************************************
	 * 4. 关注状态改变的话,更新推荐列表中对应User item
	 ******************************************************/
	private void upDateUserInfo(final Attention attention) {
		if(recommendList==null||attention==null){
			return;
		}
		// Every entry with a matching id gets the new type, duplicates included.
		for(User user:recommendList){
			if(user.id == attention.id){
				user.attentionType = attention.attentionType;
			}
		}
		// The redraw is posted to the global handler instead of running inline; the activity check
		// skips it once the view is destroyed or the activity is finishing.
		AppLib.getInstance().globalHandler.post(new Runnable() {

			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				recommendAdapter.notifyDataSetChanged();
			}
		});
	}
	private void updateRecommendRemoteData(final int page) {
		AsyncTask<Object, Void, List<User>> task = new AsyncTask<Object, Void, List<User>>() {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected List<User> doInBackground(Object... arg0) {
				// -1 is sent as the user id when no one is logged on.
				long userId = -1;
				if (userMgr.isLogon()) {
					userId = userMgr.getUser().id;
				}
				List<User> list = userMgr.queryAttentonRecommendList(userId);
				// A null result returns recommendList itself, which onPostExecute recognises by
				// identity as a network failure.
				if (list == null) {
					list = recommendList;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<User> cacheList) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (cacheList == recommendList) {
					VToast.makeLong(R.string.svr_network_err);
				} else {
					// An empty result leaves the list unchanged, but the height is still
					// re-measured below.
					if (cacheList.size() > 0) {
						VLog.v(TAG, "cacheList="+cacheList.size());
						recommendAdapter.notifyDataSetInvalidated();
						// Two or more users replace the list, while a single user is prepended to
						// it. Example: the list [A,B] plus the result [C] gives [C,A,B], which
						// shows C and A.
						if (cacheList.size() >= 2) {
							recommendList.clear();
						}
						recommendList.addAll(0, cacheList);
						recommendAdapter.notifyDataSetChanged();
					}
					// Re-measures after the data change so the nested header list's height matches
					// its rows.
					setListViewHeightBasedOnChildren(recommendListView);
				}

			}
		};

		SystemUtils.asyncTaskExec(task);

	}
}

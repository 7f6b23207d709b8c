/*
 * A "me" tab that shows the signed-in user's name and avatar, the counts of shares, collections,
 * messages and tracks, and badges for pending updates and storage alarms. onCreateView inflates
 * the layout, binds the views and registers this object with the user, alarm, update and push
 * managers; onDestroy unregisters it. onResume and tabFragmentAppear call reInitData, which starts
 * AsyncTasks that fill the count fields on a worker thread and write them to the labels in
 * onPostExecute on the UI thread. reInitWarns fills mineWarns, which isHasWarn reads, and then
 * tells the host activity to redraw its tabs. onClick routes each row to an activity, and the
 * share and track rows are gated on the counts from the last finished load.
 */
package com.bririrex.app.ui.third.roadeyes.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AvataActivity;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.activity.MineCollectActivity;
import com.bririrex.app.ui.activity.MineShareActivity;
import com.bririrex.app.ui.activity.PushMsgShowActivity;
import com.bririrex.app.ui.activity.SlideSettingActivity;
import com.bririrex.app.ui.activity.TracesActivity;
import com.bririrex.app.ui.activity.UserInfoActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.third.roadeyes.activity.AboutActivityRE;
import com.bririrex.app.ui.third.roadeyes.activity.HelpActivityRE;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * "我"Fragment
 */
public class MineFragmentRE extends AbsTabFragment implements
		View.OnClickListener, IMsgObserver {
	/**
	 * Tag used when the background tasks log errors.
	 */
	private static final String TAG = "MineFragment";
	/**
	 * settingWarnImg shows while either storage alarm is present, and versionNewImg shows while
	 * update downloads are pending; reInitWarns sets both.
	 */
	private ImageView settingWarnImg, versionNewImg;
	private EmojiconTextView logonNameTv;
	/**
	 * The counts are written by the background tasks and read back on the UI thread. sharedNum and
	 * trackNum also gate rows in onClick, so a tap before the first load sees 0 and gets the
	 * "none" toast.
	 */
	private int sharedNum = 0;
	private int collectNum = 0;
	private int msgNum = 0;
	private int newMsgNum = 0;
	public final static String POINT_COLOR_SLIP = "=\"#f36858\">";
	public final static String POINT_COLOR_SLIP2 = "=\"#ffffff\">";
	/**
	 * Set from userMgr in onCreateView and replaced on SVR_USER_LOGGED; only the avatar click
	 * reads it, because reInitData works on its own local copy.
	 */
	private User user;
	private CircleNetworkImageView headIV;
	/**
	 * Keys are "update", "appStore" and "devStore". The map stays empty until the first
	 * reInitWarns, so isHasWarn returns false before then.
	 */
	public HashMap<String, Boolean> mineWarns = new HashMap<>();

	private AlarmService alarmMgr;
	private LocalStoryService storyService;
	private TextView trackNumTv;
	private ImageView trackNextIv;
	private int trackNum = 0;

	private View rootView;
	/**
	 * Searches only inside the inflated layout and returns null until onCreateView has set
	 * rootView, so every cast-and-call below depends on onCreateView having run first.
	 */
	private View findViewById(int id){
		return rootView == null ? null : rootView.findViewById(id);
	}

	/**
	 * Puts "0" into the three count labels through their format strings, so they show a number
	 * before the async counts arrive.
	 */
	private void initDisplay(){
		((TextView) findViewById(R.id.share)).setText(String.format(getStrings(R.string.mine_share_withnum), "0"));
		((TextView) findViewById(R.id.collect)).setText(String.format(getStrings(R.string.mine_collect_withnum), "0"));
		((TextView) findViewById(R.id.msg)).setText(String.format(getStrings(R.string.mine_msg_withnum), "0"));
	}

	/**
	 * Name and avatar are set at once on the UI thread, while the track, share, collect and
	 * message counts arrive later from separate background tasks. The login state decides whether
	 * the server is asked for counts.
	 */
	private void reInitData() {
		updateTrackNum();

		final User currentUser = AppLib.getInstance().userMgr.getUser();
		boolean isLogon = AppLib.getInstance().userMgr.isLogon();
		if (isLogon) {

			// When logged in but no user object is available, the name falls back to an empty
			// string.
			String name = "";
			if (currentUser != null) {
				name = currentUser.nickName;
			}
			logonNameTv.setString(name);
			// 获取用户固定信息
			if (currentUser != null) {
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						try {
							//作品数量
							if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
								// The share count is refreshed from the DAO only when online;
								// offline it keeps the value from the previous load.
								sharedNum = AppLib.getInstance().userMgr.storageMgr.fragDao.queryUserFragCount(currentUser.id);
							}
							// When there are no shares, the cached share list is overwritten with
							// an empty list so the share screen's cache matches the count.
							if (sharedNum == 0) {
								VCacheUtil.cacheObject.putSerialObjList("cache_obj_mine_share_activity", new ArrayList<Object>());
							}

							//收藏
							if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
								// Offline, the count resets to 0 so that the cached list below is
								// used instead.
								collectNum = AppLib.getInstance().userMgr.storageMgr.fragDao.queryUserEnshriseCount(currentUser.id);
							} else {
								collectNum = 0;
							}
							// A zero count, whether because the device is offline or because the
							// query returned 0, falls back to the size of the cached enshrine
							// list.
							if (collectNum == 0) {
								collectNum = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_enshrine", Resfrag.class)
										.size();
							}

							// Local favourites are added on top of the remote or cached count
							// whatever the network state. For example, 3 cached items, 2 local
							// story frags, 1 image and 0 videos give 6.
							collectNum += storyService.getLocalEnshrineFrags().size();
							collectNum += AppLib.getInstance().localResMgr.imageDao.queryAllExistFave(true).size();
							collectNum += AppLib.getInstance().localResMgr.videoDao.queryAllExistFave(true).size();
						} catch (Exception e) {
							// After any exception, the share count falls back to the cached share
							// list's size only if it is still 0. collectNum keeps whatever partial
							// sum it had reached.
							if (sharedNum == 0) {
								sharedNum = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_share_activity", Resfrag.class)
										.size();
							}
						}
						// The return value is ignored; onPostExecute reads the fields directly.
						return 0;
					}

					@Override
					protected void onPostExecute(Integer integer) {
						((TextView) findViewById(R.id.share)).setText(String.format(getStrings(R.string.mine_share_withnum), "" + sharedNum));
						((TextView) findViewById(R.id.collect)).setText(String.format(getStrings(R.string.mine_collect_withnum), "" + collectNum));
					}
				});
				// The avatar prefers an existing local file. If there is none but a remote cover
				// path is set, only the placeholder is assigned. If neither exists, headIV is left
				// as it was.
				if (!StringUtils.isEmpty(currentUser.localCoverPath)
						&& new File(currentUser.localCoverPath).exists()) {
					Drawable draw = Drawable
							.createFromPath(currentUser.localCoverPath);
					headIV.setImageDrawable(draw);
				} else if (!StringUtils.isEmpty(currentUser.coverPath)) {
					headIV.setDefaultImageResId(R.drawable.user_img_unknown_user);
				}
			}
		} else {
			// When logged out, the share count is forced to 0 and shown synchronously, with no
			// task.
			sharedNum = 0;
			//作品
			((TextView) findViewById(R.id.share)).setText(String.format(getStrings(R.string.mine_share_withnum), "" + sharedNum));

			//收藏
			SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					try {
						// The logged-out collect count never queries the server: it takes the
						// cached list size and adds the local favourites.
						collectNum = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_enshrine", Resfrag.class).size();

						collectNum += storyService.getLocalEnshrineFrags().size();
						collectNum += AppLib.getInstance().localResMgr.imageDao.queryAllExistFave(true).size();
						collectNum += AppLib.getInstance().localResMgr.videoDao.queryAllExistFave(true).size();
					} catch (Exception e) {
						// On failure the error is only logged, and the label shows whatever
						// partial sum collectNum reached.
						VLog.e(TAG, e.toString());
					}
					return 0;
				}

				@Override
				protected void onPostExecute(Integer integer) {
					((TextView) findViewById(R.id.collect)).setText(String.format(getStrings(R.string.mine_collect_withnum), "" + collectNum));
				}
			});

			// Clearing the text lets the "unknown user" hint show.
			logonNameTv.setString(null);
			logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));
			// Even when logged out, userMgr may still hold a user, and that user's avatar is still
			// shown.
			if (AppLib.getInstance().userMgr != null && currentUser != null) {
				if (!StringUtils.isEmpty(currentUser.localCoverPath)
						&& new File(currentUser.localCoverPath).exists()) {
					Drawable draw = Drawable
							.createFromPath(currentUser.localCoverPath);
					headIV.setImageDrawable(draw);
				} else if (!StringUtils.isEmpty(currentUser.coverPath)) {
					headIV.setDefaultImageResId(R.drawable.user_img_unknown_user);
				}
			}
		}

		// true makes the message task ask the server for new messages first when online.
		updatePushMsg(true);
	}

	private void reInitWarns() {
		// The update flag is true while updateMgr has any pending download info.
		mineWarns.put("update",!AppLib.getInstance().updateMgr.allNeedDownInfos.isEmpty());
		versionNewImg.setVisibility(mineWarns.get("update") ? View.VISIBLE : View.GONE);
		// alarm mode keys of the app store and the device store
		mineWarns.put("appStore", alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));
		mineWarns.put("devStore", alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
		// One settings badge covers both storage alarms and shows if either is present.
		settingWarnImg.setVisibility(mineWarns.get("appStore") || mineWarns.get("devStore") ? View.VISIBLE : View.GONE);
		// tell the hosting activity that the warn state changed
		((AbsActionbarActivity) activity).onMsg(UiMsgId.UI_TABS_NEED_UPDATE, this);
	}



	/**
	 * reInitData passes true to query the server before reading counts. A push arrival passes
	 * false and only re-reads the push manager's counts.
	 */
	private void updatePushMsg(final boolean isQueryNoticeMsg){
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				try {
					if (isQueryNoticeMsg && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
						AppLib.getInstance().userMgr.queryWhetherHasNewMsg();
					}
					// Both counts are read after the optional server query. If they throw, the
					// fields keep their previous values.
					msgNum = AppLib.getInstance().pushMgr.getPushMsgListNum();
					newMsgNum = AppLib.getInstance().pushMgr.getNewPushMsgNum();
				} catch (Exception e){
					VLog.e(TAG, e);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				((TextView) findViewById(R.id.msg)).setText(String.format(getStrings(R.string.mine_msg_withnum), "" + msgNum));
				// With unread messages the icon switches and a badge shows the number, capped so
				// that 42 shows "42" and 100 shows "N".
				if (newMsgNum > 0) {
					((ImageView) findViewById(R.id.msg_icon)).setImageResource(R.drawable.msg_new_mine);
					findViewById(R.id.msg_new_num).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.msg_new_num)).setText(newMsgNum > 99 ? "N" : newMsgNum + "");
				} else {
					((ImageView) findViewById(R.id.msg_icon)).setImageResource(R.drawable.msg_mine);
					findViewById(R.id.msg_new_num).setVisibility(View.GONE);
				}
			}
		});
	}

	private void updateTrackNum(){
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				try {
					// Counts stories that have not been deleted; on an exception the previous
					// trackNum is kept.
					trackNum = storyService.queryUndeleteCount();
				} catch (Exception e){
					VLog.e(TAG, e);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				// A zero count shows the placeholder text and hides the arrow with INVISIBLE,
				// which keeps its space in the row.
				if(trackNum == 0) {
					trackNumTv.setText(R.string.user_info_shared_no);
					trackNextIv.setVisibility(View.INVISIBLE);
				}else {
					trackNumTv.setText(String.valueOf(trackNum));
					trackNextIv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public String getTitle() {
		return getStrings(R.string.main_fragment_mine);
	}

	@Override
	protected boolean isSupportTabSwitch() {
		return false;
	}

	@Override
	public boolean isHasWarn() {
		// Returns true if any warning flag is set, and false for an empty map.
		for (Boolean value : mineWarns.values()) {
			if(value){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean msgArrival(int msgId, Object obj) {
		// Callbacks may come from the managers' threads, so each case that touches views moves to
		// the UI thread through runOnUi or globalUiHanlder. The method always returns false.
		switch (msgId) {
			// alarm and update state changes
			case GlobalMsgID.SD_DEVICE_IS_OK:
			case GlobalMsgID.SD_PHONE_IS_OK:
			case GlobalMsgID.UPDATE_STATE_CHANGE:
				runOnUi(new Runnable() {
					@Override
					public void run() {
						reInitWarns();
					}
				});
				break;
			// user logged in
			case GlobalMsgID.SVR_USER_LOGGED:
				VApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						// The message object is cast to User and replaces the cached user used by
						// the avatar click.
						user = (User) obj;
						logonNameTv.setString(user.nickName);
						if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
							headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
						} else {
							// Unlike reInitData, a missing local file here falls back to the
							// placeholder resource.
							headIV.setImageResource(R.drawable.user_img_unknown_user);
						}
					}
				});
				break;
			// user logged out
			case GlobalMsgID.SVR_USER_LOGOUT:
				VApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						// Logout only clears the name: the cached user and the avatar stay as they
						// were until the next reInitData.
						logonNameTv.setString(null);
						logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));
					}
				});
				break;
			// user head image changed
			case GlobalMsgID.SVR_USER_AVATAR_CHANGED:
				VApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						// Loads the avatar from the local path carried by the message, without
						// checking whether the file exists.
						headIV.setImageDrawable(Drawable.createFromPath(((User)obj).localCoverPath));
					}
				});
				break;
			// new push message
			case GlobalMsgID.PUSH_MSG_NEW_ARRIVE:
				// A push arrival re-reads the message counts without a server query.
				updatePushMsg(false);
				break;
		}
		return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent; the returned root becomes the fragment's view and the scope of
		// findViewById.
		rootView = inflater.inflate(R.layout.fragment_mine_re, null);
		settingWarnImg = (ImageView) findViewById(R.id.setting_warn_img);
		versionNewImg = (ImageView) findViewById(R.id.news_hint_img);
		findViewById(R.id.personal_data_layout).setOnClickListener(this);
		findViewById(R.id.personal_head_img).setOnClickListener(this);
		findViewById(R.id.layout_collect).setOnClickListener(this);
		findViewById(R.id.layout_share).setOnClickListener(this);
		findViewById(R.id.layout_msg).setOnClickListener(this);
		findViewById(R.id.track_layout).setOnClickListener(this);
		findViewById(R.id.setting_layout).setOnClickListener(this);
		findViewById(R.id.help_layout).setOnClickListener(this);
		findViewById(R.id.about_layout).setOnClickListener(this);
		logonNameTv = (EmojiconTextView) findViewById(R.id.personal_account);
		trackNumTv = (TextView)findViewById(R.id.track_num_tv);
		trackNextIv = (ImageView)findViewById(R.id.track_next_img);
		headIV = (CircleNetworkImageView) findViewById(R.id.personal_head_img);
		// Gives the avatar a white border 1dp wide, converted to pixels for this screen.
		headIV.setBorderColor(getRes().getColor(R.color.comm_text_color_white));
		headIV.setBorderWidth(DisplayUtils.dip2px(getContext(), 1.0F));

		// Runs before the manager lookups because it only touches labels.
		initDisplay();
		// alarmMgr and storyService must be set here before onResume's reInitData and reInitWarns
		// use them.
		alarmMgr = AppLib.getInstance().alarmMgr;
		storyService = LocalStoryService.instance();
		user = AppLib.getInstance().userMgr.getUser();
		// These registrations are what route the ids handled in msgArrival to this fragment.
		AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGGED, this);
		AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGOUT, this);
		AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_AVATAR_CHANGED, this);
		alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
		alarmMgr.register(GlobalMsgID.SD_PHONE_IS_OK, this);
		AppLib.getInstance().updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE,this);
		AppLib.getInstance().pushMgr.register(GlobalMsgID.PUSH_MSG_NEW_ARRIVE, this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registrations with all four managers made in onCreateView.
		alarmMgr.unRegister(this);
		AppLib.getInstance().userMgr.unRegister(this);
		AppLib.getInstance().updateMgr.unRegister(this);
		AppLib.getInstance().pushMgr.unRegister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume refreshes both the counts and the warning badges.
		reInitData();
		reInitWarns();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.personal_data_layout:
				// Starts a connectivity task before routing; the tap continues without waiting for
				// it.
				AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
				boolean isLogon = AppLib.getInstance().userMgr.isLogon();
				if (isLogon) {
					String name = "";
					User currentUser = AppLib.getInstance().userMgr.getUser();
					if (currentUser != null) {
						name = currentUser.nickName;
					}
					logonNameTv.setString(name);
					Intent intent;
					// The RoadEyes build opens its own user info screen, and other builds open the
					// default one.
					if(GlobalConfig.isRoadEyesVersion()){
						intent = new Intent(getActivity(), UserInfoActivityRE.class);
					}else{
						intent = new Intent(getActivity(), UserInfoActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LogonActivity.class);
					logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				break;
			case R.id.personal_head_img://单击放大头像
				// The avatar viewer opens only when a user is cached. It gets an empty remote path
				// and the local path only if that file exists, otherwise an empty string.
				if(user != null) {
					String avataLocal = "";
					if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
						avataLocal = user.localCoverPath;
					}

					Intent intent = new Intent(getActivity(), AvataActivity.class);
					//暂时只支持查看本地头像
					intent.putExtra("avata_remote", "");
					intent.putExtra("avata_local", avataLocal);
					startActivity(intent);
				}
				break;
			case R.id.layout_collect://我的收藏
				Intent minecollectIntent = new Intent(getActivity(), MineCollectActivity.class);
				minecollectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(minecollectIntent);
				break;
			case R.id.layout_share://我的分享
				// Shares open only when logged in and the last loaded count is above 0; otherwise
				// a toast explains why.
				if (AppLib.getInstance().userMgr.isLogon()) {
					if(sharedNum > 0) {
						Intent mineShareIntent = new Intent(getActivity(), MineShareActivity.class);
						mineShareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mineShareIntent);
					}else {
						VToast.makeShort(R.string.mine_share_no);
					}
				}else {
					VToast.makeShort(R.string.user_need_logon);
				}
				break;
			case R.id.layout_msg://个人消息
				Intent msgIntent = new Intent(getActivity(), PushMsgShowActivity.class);
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(msgIntent);
				break;
			case R.id.track_layout: //行车轨迹分享
				// The track screen opens only when the last loaded track count is above 0.
				if(trackNum > 0) {
					Intent trackIntent = new Intent(getActivity(), TracesActivity.class);
					trackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(trackIntent);
				}else {
					VToast.makeLong(R.string.mine_track_no);
				}
				break;
			case R.id.setting_layout://设置
				Intent settingIntent = new Intent(getActivity(),
						SlideSettingActivity.class);
				settingIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(settingIntent);
				break;
			case R.id.help_layout://帮助与反馈
				Intent feedbackIntent = new Intent(getActivity(), HelpActivityRE.class);
				feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(feedbackIntent);
				break;
			case R.id.about_layout://关于
				Intent aboutIntent = new Intent(getActivity(), AboutActivityRE.class);
				aboutIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(aboutIntent);
				break;
		}
	}

	@Override
	public void tabFragmentAppear(boolean appear) {
		// On appear only the data is refreshed; warnings wait for onResume or a manager message.
		if (appear) {
			reInitData();
			// The track row shows only when GPS is supported and the precision map supports the
			// current language.
			findViewById(R.id.track_table_row).setVisibility(GlobalConfig.IS_SUPPORT_GPS && LanguageSupportChecker.isSupportPrecisionMap(null)? View.VISIBLE : View.GONE);
		}
	}
}

/*
 * Shows one Resfrag in detail: the author header, its images and videos, a map of its GPS track or
 * photo locations, an optional traffic violation card, the fav avatars and a comment list that
 * loads older pages when pulled from the end. onCreate reads the Resfrag, the show mode and the
 * image cache size from the Intent, builds the views, and then calls initData, unless a
 * nearby-mode Resfrag has no remote link, in which case initData waits for the server copy. Slow
 * work runs in WAysnTask subclasses: each one copies what it needs from the activity in its
 * constructor, works in doInBackground, and applies the result to the activity fetched with getT()
 * in handleResult. The showMode field decides which controls are visible and whether delete, fav
 * and enshrine go to LocalStoryService or to the server storage manager. Whenever the server
 * returns a fresh copy, it replaces the resFrag field, and finish() hands that object back to the
 * caller.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.gpsmgr.model.VTrackInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.modle.VMarker.MergeInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.networkvideo.OnVideoOperateListener;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ServerUiUtils.OnLogonCallback;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.OnRoadDriveScoreLayout;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Serves as the pull-to-refresh listener for loading older comments, the click handler for most
 * header and bottom-bar controls, and the video listener that shows or hides the info overlay of
 * inline videos.
 */
public class OnroadDetailActivity2New extends InternetNeedActivity implements OnRefreshListener<ListView>,
		OnClickListener, OnVideoOperateListener {
	/**
	 * Values for EXTRA_SHOW_MODE. isRemoteRes treats 1, 4 and 6 as server data; 2 and 5 are local
	 * and get the local delete and enshrine paths; 7 becomes 1 in onCreate; 3 hides the comment
	 * footer. Mode 8 takes none of these branches, so it is handled like a non-remote mode.
	 */
	public final static int SHOW_MODE_SHARE_DETAIL = 1;
	public final static int SHOW_MODE_LOCAL_DETAIL = 2;
	public final static int SHOW_MODE_PREVIEW = 3;
	public final static int SHOW_MODE_COMMENT = 4;
	public final static int SHOW_MODE_LOCAL_ENSHIRE = 5;
	public final static int SHOW_MODE_REMOTE_ENSHIRE = 6;
	public final static int SHOW_MODE_NEARBY = 7;
	public final static int SHOW_MODE_PUSH_MSG = 8;

	public static final String TAG = "OnroadDetailActivity2New";
	/**
	 * Request codes for startActivityForResult. REQ_CODE_EMOJI returns the text from the comment
	 * editor, and UPDATE_INFO returns the user from a profile page so the follow button can be
	 * redrawn.
	 */
	public static final int REQ_CODE_EMOJI = 1;
	public static final int UPDATE_INFO = 49;
	public static final String EXTRA_SHOW_MODE = "extra_show_mode";
	/**
	 * Pixel size used to decode and request single images. If the extras are missing, onCreate
	 * uses the screen width, and the height is width * 9 / 16.
	 */
	public static final String EXTRA_IMAGE_CACHE_W = "extra_image_cache_width";
	public static final String EXTRA_IMAGE_CACHE_H = "extra_image_cache_height";
	/**
	 * Boolean extra. onResume removes it before opening the comment editor, so the editor opens
	 * once and not on every later resume.
	 */
	public static final String IS_NEED_EXPAND_COMMOENT = "is_need_expand_commoent";

	/**
	 * Comment paging: pages hold 10 items, the first page is 1, and refreshComments stops loading
	 * once curCommentPage reaches 10. COMMENT_MAX_LEGTH is passed to the editor as its length
	 * limit.
	 */
	private static final long COMMENT_MAX_LEGTH = 110L;
	private static final int SHOW_COMMENT_START_PAGE_NUM = 1;
	private static final int SHOW_COMMENT_PAGE_SIZE = 10;
	private static final int SHOW_COMMENT_MAX_PAGE_NUM = 10;

	/**
	 * FAV_NUM is the number of avatar columns, the cap on visible avatars and the page size of the
	 * fav user query. SIGN_NEICE is the designation type that gets the special badge and a red
	 * name.
	 */
	private static final int FAV_NUM = 6;
	private static final int SIGN_NEICE = 5;

	private static final int startIndex = 1;
	/**
	 * addFav accepts a tap only if more than this many milliseconds have passed since the last
	 * accepted one. For example, with taps at 5000, 5600 and 6100 ms, the first and the third are
	 * sent.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;

	private long lastClickTime = 0;
	private EmojiconEditText newCommentEt;
	private int showMode = SHOW_MODE_SHARE_DETAIL;
	private View delArea;
	private Resfrag resFrag;

	/**
	 * The same list object is read by QueryResCommentsTask in the background, to find the id of
	 * the last loaded comment, and changed in its handleResult. Keep this reference stable and
	 * don't reassign it.
	 */
	private List<ResComment> commentList = new ArrayList<ResComment>();
	private PullToRefreshListView commentListView;
	private CommentListAdapter commentAdapter;
	private TextView commentNoView;
	/**
	 * Goes up by one each time an older-comments load leaves the list at a multiple of
	 * SHOW_COMMENT_PAGE_SIZE, and stays at or below SHOW_COMMENT_MAX_PAGE_NUM.
	 */
	private int curCommentPage = SHOW_COMMENT_START_PAGE_NUM;
	private int replayUserNameColor;
	private String replayText;
	/**
	 * isFirstShow lets onInternetResult query the server only once. isNeedReinitAllData is set in
	 * onCreate when initData was skipped, so QueryDataOnResumeTask runs the full initData instead
	 * of updateViewData.
	 */
	private boolean isFirstShow = true;
	private boolean isNeedReinitAllData = false;

	private boolean isMeManualFav = false;
	private CircleNetworkImageView avatarIv;
	private ImageView iconMore, listFav;
	private TextView middlefavNumTv, middle_comment_title;
	private EmojiconTextView userNickNameTv;
	private boolean isCommentEmpty = true;
	private TextView fragDate, fragLoc, viewedNumTv;
	private TextView enshrineNumTv;
	private ImageView enshrineImg;
	private EmojiconTextView fragTitleTv;
	private EmojiconTextView fragDesTv;
	private TextView favNumTv;
	private ImageView designation;
	private ImageView favImg;
	private ImageView fragLocImg;
	private LinearLayout dianzanLayout;

	private GridView favGridView;
	private FavAdapter favAdapter;
	private ArrayList<User> favUsersList = new ArrayList<>();

	private int imgCacheWidth = 0;
	private int imgCacheHeight = 0;
	private ImageView trafficViolationStatusImg;

	/**
	 * multiWidth and multiHeight are a third of the single size, and they are used as the decode
	 * size for grid cells and for the pager opened from a grid. The single size is copied from
	 * imgCacheWidth and imgCacheHeight in initContentImgs.
	 */
	private int multiWidth, multiHeight;
	private int sigleWidth, sigleHeight;
	int contentWidth;
	private float singleImgRadio = (float) 16 / 9;
	private TextView avgSpeedTv, totalTimeTv, totalMileTv;
	private View traceArea;
	private ViewGroup mainContentView;
	/**
	 * Normalised in onCreate so that widthPixels is the shorter screen side, which makes the
	 * layout sizes derived from it the same in either orientation.
	 */
	private DisplayMetrics dm;
	public static final int LINE_IMG_NUM = 3;

	private VMapView mapViewWrap;
	private View mapView;
	private AbsMapAdapter mapCtrl;
	/**
	 * markers is filled by DrawPolyLineTask on its worker thread; the task holds this same list
	 * object. updateMapMarker then merges it into the drawn icons. markerOverlay holds the overlay
	 * handles of the icons drawn last, so the next redraw can remove them first.
	 */
	private List<VMarker> markers = new ArrayList<VMarker>();
	private List<Object> markerOverlay = new ArrayList<Object>();
	/**
	 * The zoom seen at the end of the last map move. Markers are merged by zoom bound, so they are
	 * redrawn only when this value changes and not on every pan.
	 */
	private float mapZoomlevel = 0;
	/**
	 * Bounds of the track or photo points, set by DrawPolyLineTask. The location button uses them
	 * to re-centre the map. They stay null until that task has finished.
	 */
	private VLatLngBounds mBounds;

	private LinearLayout toggleLayout;
	private ImageView followBtn;
	private TextView followTv;
	private Attention attention;

	private ShareThirdPlatformHandler sharePlatformHandler;
	private View travelLinkLayout;
	private EmojiconTextView travelLinkText;

	/**
	 * Read from the "extra_jumpInto_main" extra. When true, finish() brings MainActivity to the
	 * front with CLEAR_TOP before this screen closes.
	 */
	private boolean isJumpMainActivity=false;
	
	private CircleNetworkImageView circleNetworkView;
	private OnRoadDriveScoreLayout driveScoreLayout;
	
	private TextView trafficCarPlate;
	private TextView trafficViolationType;
	private TextView trafficViolationSite;
	private TextView trafficViolationTime;
	private ImageView trafficSealImg;
	
	private TextWatcher newCommentTW;

	private ViewGroup.LayoutParams traceMapLp;
	/**
	 * Makes adjustView run its padding step at most once per activity instance.
	 */
	private boolean isViewAleadyAdjust=false;
	/**
	 * Holders are equal when they share the same image view, so adding a second holder for a view
	 * already in the set leaves the first one there. updateAllImageCacheView reloads each entry
	 * after the image pager returns.
	 */
	private HashSet<ImageViewCacheHolder> imgCacheViews = new HashSet<ImageViewCacheHolder>();


	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public void finish() {
		if (resFrag != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_resfrag", (Parcelable) resFrag);
			setResult(Activity.RESULT_OK, intent);
		}
		VLog.v(TAG,"isJumpMainActivity="+isJumpMainActivity);
		if(isJumpMainActivity) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		super.finish();
	}
	
	
	/**
	 * Adds right padding to the violation site text equal to the status icon width plus 8dp, so
	 * the text does not run under the icon. It runs from onWindowFocusChanged because widths are
	 * only known after layout. The flag is set before the null checks, so if the traffic card has
	 * not been inflated at the first focus, this call still counts as the single adjustment.
	 */
	private void adjustView(){
		if(isViewAleadyAdjust) {
			return;
		}
		isViewAleadyAdjust=true;
		
		if(null==trafficViolationStatusImg){
			return ;
		}
		if(null==trafficViolationSite){
			return ;
		}
		
		int trafficViolationStatusImgW =	 trafficViolationStatusImg.getWidth();
		trafficViolationSite.setPadding(0,0,trafficViolationStatusImgW+DisplayUtils.dip2px(this,8),0);
	}

	@Override
	protected void onInternetResult(boolean isConnected) {
		if (isFirstShow) {
			isFirstShow = false;

			if ((isNeedReinitAllData || !resFrag.isLocalResFrag()) && isConnected) {
				if (showMode == SHOW_MODE_COMMENT) {
					comment(false, null);
				}
				queryDataOnResume(resFrag.id, false);
			}
			if (!isConnected && (commentList == null || commentList.size() <= 0)) {
				commentNoView.setText(getString(R.string.comm_commment_no));
				commentNoView.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {

			case REQ_CODE_EMOJI: {
				if (data == null) {
					break;
				}
				// The editor returns a submit flag, the text and, for replies, the id of the
				// comment being answered. The reply target is looked up in the comments loaded
				// here; if it is not among them, the comment is still posted, but with no
				// replyToUser.
				boolean submit = data.getBooleanExtra("extra_submit", false);
				String spannable = data.getStringExtra("extra_spannable");
				VLog.v(TAG, "before resvered:" + spannable);
				long commentId = data.getLongExtra("extra_commentId", -1);
				if (!submit || StringUtils.isEmpty(spannable)) {
					break;
				}
				ResComment comment = new ResComment();
				comment.commitDate = System.currentTimeMillis();
				comment.comment = spannable;
				comment.fragId = resFrag.id;
				if (commentId > 0) {
					ResComment replyedCom = getCommentById(commentId);
					if (null != replyedCom) {
						User replyedUser = replyedCom.user;
						if (replyedUser != null) {
							comment.replyToUser = replyedUser;
						}
					}
				}
				submitComment2Svr(comment);
			}
			break;

			// edited share info returned
			case UiConst.REQUEST_CODE_ONROAD_EIDT_OPERATE_RESULT:
				if (data == null) {
					break;
				}
				// The edit screen signals a change with a "Resfrag.id" extra other than -1. Title,
				// description, location and the track ends are then copied over, and the thumbnail
				// URL is only filled in when the track had none.
				if (data.getLongExtra("Resfrag.id", -1) != -1
						&& null != resFrag) {
					resFrag.title = data.getStringExtra("Resfrag.title");
					resFrag.des = data.getStringExtra("Resfrag.des");
					resFrag.location = data.getStringExtra("Resfrag.location");
					if (resFrag.track != null) {
						resFrag.track.startPos = data
								.getStringExtra("MotionTrack.startPos");
						resFrag.track.endPos = data
								.getStringExtra("MotionTrack.endPos");
						if (StringUtils.isEmpty(resFrag.track.thumbUrl))
							resFrag.track.thumbUrl = data
									.getStringExtra("MotionTrack.thumbUrl");
					}
					updateViewData(resFrag);
				}
				break;

			// back from the image pager
			case UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN:
				updateAllImageCacheView();
				break;
			case UPDATE_INFO:
				if (data == null) {
					break;
				}
				// The profile page sends back the user it showed. The follow button is redrawn
				// from that user's attention state without a new query.
				User owner = data.getParcelableExtra("user_from_other");
				updateFollowBtn(new Attention(owner));
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called after returning from the full-screen pager: each registered image view is reloaded
	 * through updateImageCacheView.
	 */
	private void updateAllImageCacheView() {
		if (imgCacheViews == null) {
			return;
		}
		for (ImageViewCacheHolder holder : imgCacheViews) {
			updateImageCacheView(holder);
		}
	}

	/**
	 * A negative id skips the query. Otherwise the first page of fav users is loaded in the
	 * background and merged into favUsersList.
	 */
	private void updateFavData() {
		if (resFrag.id < 0) {
			return;
		}
		SystemUtils.asyncTaskExec(new QueryFavUserTask(this));
	}

	/**
	 * The Resfrag id is captured in the constructor on the UI thread. A CommNetworkException is
	 * logged and yields null, and handleResult then leaves the list unchanged. Non-null results
	 * are cleaned against the users already shown before they are appended.
	 */
	static class QueryFavUserTask extends WAysnTask<OnroadDetailActivity2New> {
		long resFragId;

		public QueryFavUserTask(OnroadDetailActivity2New gdActivity) {
			super(gdActivity);
			resFragId = gdActivity.resFrag.id;
		}

		@Override
		protected List<User> doInBackground(Object... params) {
			try {
				return AppLib
						.getInstance()
						.userMgr
						.storageMgr
						.fragDao
						.queryFavUser(resFragId, SHOW_COMMENT_START_PAGE_NUM, FAV_NUM);
			} catch (CommNetworkException e) {
				VLog.e(TAG, e);
			}
			return null;
		}

		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New gdActivity = getT();
			if (gdActivity != null && data != null) {
				List<User> list = gdActivity.cleanData((List<User>) data);
				gdActivity.favUsersList.addAll(list);
				gdActivity.favAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the users from favUsers whose id is not yet in favUsersList; ids are compared
	 * through their string form. Example: the list holds ids 3 and 7 and the query returns 7 and
	 * 9, so the result is [9]. A null input gives an empty list. Repeats inside the incoming batch
	 * are not filtered, only matches against the existing list.
	 */
	private List<User> cleanData(List<User> favUsers) {
		if (favUsers == null) {
			return Collections.emptyList();
		}
		List<User> result = new ArrayList<>();
		for (User usr : favUsers) {
			boolean isExist = false;
			for (User user2 : favUsersList) {
				if (String.valueOf(user2.id).equals(String.valueOf(usr.id))) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				result.add(usr);
			}
		}
		return result;
	}

	/**
	 * Inserts the user at the head of the list so the newest fav shows first, but only if the
	 * logged-in user is not already in favUsersList. The check uses the logged-in user rather than
	 * the user argument. The adapter is refreshed in both cases.
	 */
	private void addFavUser(List<User> list, User user) {
		if (findMeInFavList() == null) {
			list.add(0, user);
		}
		favAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the first entry whose id equals the user's id, then refreshes the grid and the count
	 * label, whose text comes from resFrag.favCount.
	 */
	private void removeFavUser(List<User> list, User user) {
		Iterator<User> iterator = list.iterator();
		while (iterator.hasNext()) {
			User favUser = iterator.next();
			if (user.id == favUser.id) {
				iterator.remove();
				break;
			}
		}
		favAdapter.notifyDataSetChanged();
		favAdapter.refreshFavCountView();
	}

	/**
	 * Returns the entry of favUsersList whose id matches the logged-in user, or null when no one
	 * is logged in or the user is not in the list.
	 */
	private User findMeInFavList() {
		if (favUsersList != null && AppLib.getInstance().userMgr.getUser() != null) {
			for (User user : favUsersList) {
				if (user.id == AppLib.getInstance().userMgr.getUser().id) {
					return user;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_show_emojs:
			comment(true, null);
			break;
		case R.id.edit_emoj_content:
			comment(false, null);
			break;
		case R.id.btn_send_emoj_content:
			String result = newCommentEt.getText().toString();
			if (result.length() > 0) {
				ResComment comment = new ResComment();
				comment.commitDate = System.currentTimeMillis();
				comment.comment = result;
				comment.fragId = resFrag.id;
				submitComment2Svr(comment);
			}
			break;
		case R.id.comment_area:
			comment(false, null);
			break;
		case R.id.fav_area:
			this.addFav();
			break;
		case R.id.enshrine_area:
			this.addEnshrine();
			break;
		case R.id.web_url_layout:
		case R.id.web_url_after_inflater: {
			Intent intent = new Intent(this, WebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("web_url", resFrag.adLink);
			intent.putExtra("title", "");
			startActivity(intent);
			break;
		}
		case R.id.share_area: {
			this.doShare(v);
			break;
		}
		case R.id.delete_btn:
			if (showMode == SHOW_MODE_LOCAL_DETAIL || showMode == SHOW_MODE_LOCAL_ENSHIRE) {
				ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
					@Override
					public void onLogon(boolean isAutoLogon) {
						confirmDelete(resFrag);
					}
				});
			} else {
				ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
					@Override
					public void onLogon(boolean isAutoLogon) {
						confirmDelete(resFrag);
					}
				});
			}
			break;
		case R.id.icon_more:
			if (favUsersList == null) {
				return;
			}
			// Opens the full list of fav users, passing the total count and the Resfrag id.
			Intent intent = new Intent(this, FavDetailUserActivity.class);
			intent.putExtra("max_fav_num", resFrag.favCount);
			intent.putExtra("frag_id", resFrag.id);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			break;
		case R.id.user_avatar: {
			User user = resFrag.user;
			if (null != user) {
				Intent userIntent;
				if(GlobalConfig.isRoadEyesVersion()) {
					userIntent = new Intent(OnroadDetailActivity2New.this,
							UserInfoActivityRE.class);
				}else{
					userIntent = new Intent(OnroadDetailActivity2New.this,
							PersonalHomePageActivity.class);
					userIntent.putExtra("show_user", (Parcelable) user);
				}
				userIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				userIntent.putExtra("extra_user", (Parcelable) user);
				startActivityForResult(userIntent, UPDATE_INFO);
			}
			break;
		}
		case R.id.after_viewstub_travel_link_layout:
		// Opens the travel detail page for this Resfrag and passes the single image size, so it
		// can request images at the same size.
		case R.id.travel_link_layout:{
			Intent i = new Intent(OnroadDetailActivity2New.this,
					OnroadTravelDetailActivity.class);
			i.putExtra("extra_resfrag", (Parcelable) resFrag);
			i.putExtra(EXTRA_IMAGE_CACHE_W, sigleWidth);
			i.putExtra(EXTRA_IMAGE_CACHE_H, sigleHeight);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;
		}
		case R.id.list_fav: {
			this.addFav();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Debounces fav taps using MIN_CLICK_DELAY_TIME, because each accepted tap toggles the fav on
	 * the server and a double tap would undo it.
	 */
	private void addFav() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			submitFav2Svr();
		}
	}

	/**
	 * Local Resfrags are toggled through LocalStoryService. The icon is then set from isEnshrine()
	 * read back after the call, and the count text is redrawn from enshrineCount. Remote Resfrags
	 * go to the server through a logon-gated task.
	 */
	private void addEnshrine() {
		if (resFrag.isLocalResFrag()) {
			LocalStoryService.getInstance(OnroadDetailActivity2New.this).doEnshrine(resFrag,
					!resFrag.isEnshrine());
			if (resFrag.isEnshrine()) {
				enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
				resFrag.enshrineByMe = true;
			} else {
				enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
				resFrag.enshrineByMe = false;
			}
			enshrineNumTv.setText(String.valueOf(resFrag.enshrineCount));
		} else {
			submitEnshrine2Svr(resFrag);
		}
	}

	private void queryDataOnResume(long fragId, final boolean isQueryComent) {
		SystemUtils.asyncTaskExec(new QueryDataOnResumeTask(this, fragId, isQueryComent));
	}

	/**
	 * Does nothing until resFrag reports isDataOk(). Local Resfrags must pass
	 * ShareUtils.checkShareEnable and then open ShareEditActivity; remote ones are shared through
	 * the platform handler.
	 */
	private void doShare(View v) {
		if (!resFrag.isDataOk()) {
			return;
		}
		if (resFrag.isLocalResFrag()) {
			ShareUtils.checkShareEnable(this, new OnLogonCallback() {
				@Override
				public void onLogon(boolean succ) {
					Intent intent = new Intent(OnroadDetailActivity2New.this, ShareEditActivity.class);
					intent.putExtra("extra_resfrag", (Parcelable) resFrag);
					startActivity(intent);
				}
			});
		} else {
			sharePlatformHandler.doShareFrag(resFrag, v, null);
		}
	}

	/**
	 * Fills every section from resFrag. It needs initView, initEmojViews and initMapView to have
	 * run, because it uses their views and the map adapter. It runs from onCreate, or later from
	 * QueryDataOnResumeTask when onCreate deferred it. initContentImgs clears the image area
	 * first, so the images are rebuilt rather than added twice.
	 */
	private void initData() {
		initAttention(resFrag.user);
		updateFavData();
		initMainWebLink();
		initMapTrack();
		initContentImgs(resFrag);
		initMode();
		updateViewData(resFrag);
		initTravelLinkLayout();
	}

	/**
	 * The scrollable header (author, images, map, favs) is added as a list header above the
	 * comment rows, so the page scrolls as one list. Pulling from the end triggers onRefresh,
	 * which loads older comments. The counters and action areas are looked up in the activity
	 * layout, not in the header.
	 */
	private void initView() {
		commentListView = (PullToRefreshListView) findViewById(R.id.onroad_detail_pull_refresh_list);
		commentAdapter = new CommentListAdapter();
		commentListView.setAdapter(commentAdapter);
		mainContentView = (ViewGroup) View.inflate(this, R.layout.onroad_activity_detail_list_head_new, null);
		commentListView.getRefreshableView().addHeaderView(mainContentView);
		commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		commentListView.setOnRefreshListener(this);
		commentNoView = (TextView) mainContentView.findViewById(R.id.comment_no);
		traceArea = mainContentView.findViewById(R.id.track_info_area);
		driveScoreLayout = (OnRoadDriveScoreLayout) mainContentView.findViewById(R.id.drive_score_view);

		avatarIv = (CircleNetworkImageView) mainContentView.findViewById(R.id.user_avatar);
		avatarIv.setDefaultImageResId(R.drawable.user_img_unknown_user);
		avatarIv.setOnClickListener(this);
		iconMore = (ImageView) mainContentView.findViewById(R.id.icon_more);
		iconMore.setOnClickListener(this);
		favGridView = (GridView) mainContentView.findViewById(R.id.fav_gridView_layout);
		favGridView.setNumColumns(FAV_NUM);
		favAdapter = new FavAdapter(favUsersList);
		favGridView.setAdapter(favAdapter);
		middlefavNumTv = (TextView) mainContentView.findViewById(R.id.middle_fav_num_tv);
		listFav = (ImageView) mainContentView.findViewById(R.id.list_fav);
		listFav.setOnClickListener(this);
		designation = (ImageView) mainContentView.findViewById(R.id.designation);
		userNickNameTv = (EmojiconTextView) mainContentView.findViewById(R.id.user_nickname);
		fragDate = (TextView) mainContentView.findViewById(R.id.frag_create_date);
		fragLoc = (TextView) mainContentView.findViewById(R.id.frag_create_loc);
		fragLocImg = (ImageView) mainContentView.findViewById(R.id.loc_flag);
		fragTitleTv = (EmojiconTextView) mainContentView.findViewById(R.id.frag_title);
		fragDesTv = (EmojiconTextView) mainContentView.findViewById(R.id.des_area);
		middle_comment_title = (TextView) mainContentView.findViewById(R.id.middle_comment_title);

		favNumTv = (TextView) findViewById(R.id.fav_num);
		favImg = (ImageView) findViewById(R.id.fav_img);
		viewedNumTv = (TextView) findViewById(R.id.viewed_num);
		enshrineNumTv = (TextView) findViewById(R.id.enshrine_num);
		enshrineImg = (ImageView) findViewById(R.id.enshrine_img);
		findViewById(R.id.fav_area).setOnClickListener(this);
		findViewById(R.id.enshrine_area).setOnClickListener(this);
		findViewById(R.id.comment_area).setOnClickListener(this);
		findViewById(R.id.share_area).setOnClickListener(this);
		delArea = findViewById(R.id.delete_btn);

		toggleLayout = (LinearLayout) mainContentView.findViewById(R.id.toggle_layout);
		followBtn = (ImageView) mainContentView.findViewById(R.id.toggleBtn);
		followTv = (TextView) mainContentView.findViewById(R.id.follow_tv);
		toggleLayout.setOnClickListener(new FollowListener());
	}

	/**
	 * The web link area is a ViewStub and is inflated only when the Resfrag has a non-empty ad
	 * link. Its click goes to WebActivity through onClick.
	 */
	private void initMainWebLink() {
		if (!StringUtils.isEmpty(StringUtils.removeNull(resFrag.adLink))) {
			((ViewStub) mainContentView.findViewById(R.id.web_url_viewstub)).inflate();
			mainContentView.findViewById(R.id.web_url_after_inflater).setOnClickListener(this);
		}
	}

	/**
	 * The delete button is always hidden here; deleting goes through the options menu. Both local
	 * modes hide the viewed, comment and fav areas and switch off pulling, and they hide share
	 * when LanguageSupportChecker reports that track sharing is unsupported. Preview hides the
	 * comment footer and its divider.
	 */
	private void initMode() {
		delArea.setVisibility(View.GONE);

		findViewById(R.id.comment_divide).setVisibility(View.VISIBLE);

		if (showMode == SHOW_MODE_LOCAL_DETAIL) {
			findViewById(R.id.viewed_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area_line).setVisibility(View.GONE);
			findViewById(R.id.fav_area).setVisibility(View.GONE);
			findViewById(R.id.fav_area_line).setVisibility(View.GONE);
			if (!LanguageSupportChecker.isSupportTrackShare(null)) {
				findViewById(R.id.share_area).setVisibility(View.GONE);
			}
			commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
			commentNoView.setVisibility(View.GONE);

		} else if (showMode == SHOW_MODE_LOCAL_ENSHIRE) {
			findViewById(R.id.viewed_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area_line).setVisibility(View.GONE);
			findViewById(R.id.fav_area).setVisibility(View.GONE);
			findViewById(R.id.fav_area_line).setVisibility(View.GONE);
			if (!LanguageSupportChecker.isSupportTrackShare(null)) {
				findViewById(R.id.share_area).setVisibility(View.GONE);
			}
			commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
			commentNoView.setVisibility(View.GONE);

		} else if (showMode == SHOW_MODE_REMOTE_ENSHIRE) {
			
			delArea.setVisibility(View.GONE);

		} else if (showMode == SHOW_MODE_PREVIEW) {
			findViewById(R.id.comment_foot_view).setVisibility(View.GONE);
			commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
			commentNoView.setVisibility(View.GONE);
			findViewById(R.id.comment_divide).setVisibility(View.GONE);
		}
	}

	/**
	 * After logon, opens EmojiconEditTextActivity with the current inline text, the length limit
	 * and, for replies, the extra bundle holding extra_commentId and extra_hit. The text comes
	 * back in onActivityResult under REQ_CODE_EMOJI.
	 */
	private void comment(final boolean openFace, final Bundle data) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
			@Override
			public void onLogon(boolean isAutoLogon) {
				Intent intent = new Intent(OnroadDetailActivity2New.this,
						EmojiconEditTextActivity.class);
				String emoji = newCommentEt.getText().toString();
				intent.putExtra("extra_open_face", openFace);
				intent.putExtra("extra_spannable", emoji);
				intent.putExtra("extra_max_length", COMMENT_MAX_LEGTH);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (data != null) {
					intent.putExtras(data);
				}
				startActivityForResult(intent, REQ_CODE_EMOJI);
			}
		});
	}

	/**
	 * The confirm button dismisses the dialog and starts DodeleteTask, which reads showMode and
	 * resFrag from the activity itself. Back cancels the dialog.
	 */
	private void confirmDelete(Resfrag resfrag) {

		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this,
				getString(R.string.album_con_confirm_delete_file));
		dlg.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				SystemUtils.asyncTaskExec(new DodeleteTask(OnroadDetailActivity2New.this));
			}
		});
		dlg.isBackCancel = true;
		dlg.show();
	}

	/**
	 * The delete path depends on showMode: local detail deletes the local copy, local enshrine
	 * removes the local enshrine mark, remote enshrine removes the server enshrine, and every
	 * other mode deletes the Resfrag on the server. Zero means success; the task then sets
	 * isDeleted and finishes, so finish() passes the flag back to the caller.
	 */
	static class DodeleteTask extends WAysnTask<OnroadDetailActivity2New> {
		int showMode;
		Resfrag resFrag;

		public DodeleteTask(OnroadDetailActivity2New home) {
			super(home);
			this.showMode = home.showMode;
			resFrag = home.resFrag;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (showMode == SHOW_MODE_LOCAL_DETAIL) {
				LocalStoryService.instance().doDelete(resFrag);
				return 0;
			} else if (showMode == SHOW_MODE_LOCAL_ENSHIRE) {
				LocalStoryService.instance().doEnshrine(resFrag, false);
				return 0;
			} else if (showMode == SHOW_MODE_REMOTE_ENSHIRE) {
				return AppLib.getInstance().userMgr.storageMgr
						.optResEnshrine(null, false, resFrag.id);
			} else {
				return AppLib.getInstance().userMgr.storageMgr.fragDao
						.deleteFrag(resFrag.id);
			}
		}

		@Override
		protected void handleResult(Object data) {
			Integer result = (Integer) data;
			OnroadDetailActivity2New home = getT();
			if (home == null) {
				return;
			}
			if (result == 0) {
				home.resFrag.isDeleted = true;
				home.finish();
				VToast.makeShort(R.string.comm_file_del_done);
			} else {
				VToast.makeShort(R.string.comm_file_del_failed);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.more_menu: {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {

					case 0:
						submitEnshrine2Svr(resFrag);
						break;
					case 1:
						if (isRemoteRes()) {
							Intent intent = new Intent(OnroadDetailActivity2New.this,
									OnRoadReportActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("key_story_id", resFrag.id);
							startActivity(intent);
						}

						break;
					case 2:
						if (showMode == SHOW_MODE_LOCAL_DETAIL
								|| showMode == SHOW_MODE_LOCAL_ENSHIRE) {
							confirmDelete(resFrag);
						} else {
							ServerUiUtils.checkLogonAndDoSomething(OnroadDetailActivity2New.this,
									new OnLogonCallback() {
										@Override
										public void onLogon(boolean isAutoLogon) {
											confirmDelete(resFrag);
										}
									});
						}
						break;
					default:
						break;
					}
				}
			};

			String[] array = null;

			User user = AppLib.getInstance().userMgr.getUser();
			if (isRemoteRes()) {
				if (user != null && null != resFrag.user
						&& (resFrag.user.simpleEquals(user) || AppLib.getInstance().userMgr.isAdmin(user))
						&& user.isLogon) {
					VLog.v(TAG, "enshrineByMe=" + resFrag.enshrineByMe);
					array = resFrag.enshrineByMe ? new String[] {
							getString(R.string.comm_btn_unfave),
							getString(R.string.comm_btn_report),
							getString(R.string.comm_btn_delete) } : new String[] {
							getString(R.string.comm_btn_fave), getString(R.string.comm_btn_report),
							getString(R.string.comm_btn_delete) };

				} else {
					array = resFrag.enshrineByMe ? new String[] {
							getString(R.string.comm_btn_unfave),
							getString(R.string.comm_btn_report) } : new String[] {
							getString(R.string.comm_btn_fave),
							getString(R.string.comm_btn_report) };

				}
			} else {
				array = new String[] { getString(R.string.comm_btn_delete) };
				listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							confirmDelete(resFrag);
							break;

						default:
							break;
						}
					}
				};
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(OnroadDetailActivity2New.this);
			builder.setItems(array, listener);
			builder.show();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Posting waits for logon and then runs InsertRescomment2SvrTask; on success that task clears
	 * the inline field and reloads the Resfrag and the newest comments.
	 */
	private void submitComment2Svr(final ResComment comment) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
			@Override
			public void onLogon(boolean isAutoLogon) {
				SystemUtils.asyncTaskExec(new InsertRescomment2SvrTask(OnroadDetailActivity2New.this,
						comment));
			}
		});
	}

	/**
	 * The fav toggle waits for logon. OptResFacTask decides between add and remove from favByMe.
	 */
	private void submitFav2Svr() {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
			@Override
			public void onLogon(boolean isAutoLogon) {
				SystemUtils.asyncTaskExec(new OptResFacTask(OnroadDetailActivity2New.this));
			}
		});
	}

	/**
	 * The enshrine toggle waits for logon. OptResEnshrineTask reads resFrag from the activity, not
	 * from the argument.
	 */
	private void submitEnshrine2Svr(final Resfrag resfrag) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
			@Override
			public void onLogon(boolean isAutoLogon) {
				SystemUtils.asyncTaskExec(new OptResEnshrineTask(OnroadDetailActivity2New.this));
			}
		});
	}

	static class InsertRescomment2SvrTask extends WAysnTask<OnroadDetailActivity2New> {
		private ResComment comment;

		public InsertRescomment2SvrTask(OnroadDetailActivity2New home, ResComment comment) {
			super(home);
			this.comment = comment;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return AppLib.getInstance().userMgr.storageMgr.insertResComment2Svr(comment);
		}

		/**
		 * Zero means the comment was stored: the inline field is cleared and QueryDataOnResumeTask
		 * runs with isQueryComment true, which fetches the first page so the new comment appears.
		 * For the lock code, the message includes the lock time when the user manager has one.
		 */
		@Override
		protected void handleResult(Object data) {
			Integer result = (Integer) data;
			OnroadDetailActivity2New home = getT();
			if (result == 0) {
				VToast.makeLong(R.string.comment_add_ok);
				home.newCommentEt.setText("");
				VLog.v(TAG, "insertResComment2Svr ok");
				home.queryDataOnResume(home.resFrag.id, true);
			} else if (65545 == result) {
				// commenting is temporarily locked for this account
				if (!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
					VToast.makeLong(MessageFormat.format(home.getString(R.string.limt_error_tip), AppLib
							.getInstance().userMgr.getLockTime()));
				} else {
					VToast.makeLong(R.string.account_share_commit_limt_error);
				}
			} else {
				VToast.makeLong(R.string.svr_network_err);
			}
		}

	}

	/**
	 * Captures resFrag at construction. If favByMe was true the fav is removed, otherwise a ResFav
	 * for this id is added.
	 */
	static class OptResFacTask extends WAysnTask<OnroadDetailActivity2New> {
		private Resfrag resFrag;

		public OptResFacTask(OnroadDetailActivity2New home) {
			super(home);
			resFrag = home.resFrag;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (resFrag.favByMe) {
				return AppLib.getInstance().userMgr.storageMgr
						.optResFav(null, false, resFrag.id);
			} else {
				ResFav rf = new ResFav();
				rf.fragId = resFrag.id;
				return AppLib.getInstance().userMgr.storageMgr.optResFav(rf, true, resFrag.id);
			}
		}

		/**
		 * On success the counter and flag are updated locally rather than re-queried. Example:
		 * favCount 4 and favByMe false become 5 and true, the icons switch to the on state, and
		 * the logged-in user is added to the head of the avatar grid. A non-zero result changes
		 * nothing and shows no message.
		 */
		@Override
		protected void handleResult(Object data) {
			Integer result = (Integer) data;
			OnroadDetailActivity2New home = getT();
			if (result == 0) {
				if (home.resFrag.favByMe) {
					home.resFrag.favCount--;
				} else
					home.resFrag.favCount++;

				home.resFrag.favByMe = !home.resFrag.favByMe;
				(home.favNumTv).setText(String.valueOf(home.resFrag.favCount));
				if (home.resFrag.favByMe) {
					(home.favImg).setImageResource(R.drawable.icon_list_dianzan2);
					(home.listFav).setImageResource(R.drawable.icon_list_dianzan2);
					home.addFavUser(home.favUsersList, AppLib.getInstance().userMgr.getUser());
				} else {
					(home.favImg).setImageResource(R.drawable.icon_list_dianzan_off2);
					(home.listFav).setImageResource(R.drawable.icon_list_dianzan_off2);
					home.removeFavUser(home.favUsersList, AppLib.getInstance().userMgr.getUser());
				}
			}
		}

	}

	static class OptResEnshrineTask extends WAysnTask<OnroadDetailActivity2New> {
		private Resfrag resFrag;

		public OptResEnshrineTask(OnroadDetailActivity2New home) {
			super(home);
			resFrag = home.resFrag;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// When isResFragmentExist reports that the Resfrag is missing, 0 is returned without
			// calling the server, and handleResult then flips the flag and counter as if the call
			// had succeeded.
			if (!AppLib.getInstance().userMgr.storageMgr.fragDao
					.isResFragmentExist(resFrag.id)) {
				return 0;
			}

			if (resFrag.enshrineByMe) {
				return AppLib.getInstance().userMgr.storageMgr
						.optResEnshrine(null, false, resFrag.id);
			} else {
				ResEnshrine rf = new ResEnshrine();
				rf.fragId = resFrag.id;
				return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(rf, true,
						resFrag.id);
			}
		}

		/**
		 * On success the enshrine counter goes up or down by one and the flag flips. The icon
		 * stays on for local Resfrags that LocalStoryService still reports as enshrined. Failures
		 * show a network error toast.
		 */
		@Override
		protected void handleResult(Object data) {
			Integer result = (Integer) data;
			OnroadDetailActivity2New home = getT();
			if (result == 0) {

				if (home.resFrag.enshrineByMe) {
					home.resFrag.enshrineCount--;
				} else
					home.resFrag.enshrineCount++;

				home.resFrag.enshrineByMe = !home.resFrag.enshrineByMe;
				(home.enshrineNumTv).setText(String.valueOf(home.resFrag.enshrineCount));
				if (home.resFrag.enshrineByMe || home.resFrag.isLocalResFrag()&&home.resFrag.isEnshrine()) {
					(home.enshrineImg).setImageResource(R.drawable.res_enshrine_on_btn);
				} else {
					(home.enshrineImg).setImageResource(R.drawable.res_enshrine_off_btn);
				}
			} else {
				VToast.makeLong(R.string.svr_network_err);
			}
		}

	}

	private void initEmojViews() {

		findViewById(R.id.btn_to_show_emojs).setOnClickListener(this);
		Button sendEmojiButton = (Button) findViewById(R.id.btn_send_emoj_content);
		newCommentEt = ((EmojiconEditText) findViewById(R.id.edit_emoj_content));

		// The inline field can't take focus, so a tap fires onClick, which opens the full editor
		// activity instead of a keyboard here. The watcher enables the send button only while the
		// field holds text.
		newCommentEt.clearFocus();
		newCommentEt.setFocusable(false);
		newCommentEt.setFocusableInTouchMode(false);
		newCommentEt.setOnKeyListener(null);
		newCommentEt.setMovementMethod(ScrollingMovementMethod.getInstance());

		newCommentTW = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					sendEmojiButton.setEnabled(true);
				} else
					sendEmojiButton.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		newCommentEt.addTextChangedListener(newCommentTW);
		newCommentEt.setOnClickListener(this);
		sendEmojiButton.setOnClickListener(this);
	}

	/**
	 * Takes the map adapter and its map view from the VMapView wrapper in the list header;
	 * initMapTrack and the lifecycle methods use both.
	 */
	private void initMapView(Bundle b) {

		mapViewWrap = (VMapView) mainContentView.findViewById(R.id.trace_map_wrapper);
		mapCtrl = mapViewWrap.getAdapter();
		mapView = mapCtrl.getMapView();
	}

	@SuppressLint("InflateParams")
	private void initMapTrack() {
		traceMapLp = mapViewWrap.getLayoutParams();
		traceMapLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		traceMapLp.height = ((dm.widthPixels - DisplayUtils.dip2px(this, 16))) * 9 / 16;
		mapViewWrap.setLayoutParams(traceMapLp);

		LinearLayout expandLay = (LinearLayout) mainContentView.findViewById(R.id.expand_lay);
		// With a track, the map area always shows. Without one, it shows only if at least one
		// attached object has a valid location; otherwise the map children are removed and the
		// area hidden. The full-screen button is hidden whenever there is no track.
		if (resFrag.track != null) {
			expandLay.setVisibility(View.GONE);
			traceArea.setVisibility(View.VISIBLE);
		} else {
			expandLay.setVisibility(View.GONE);
			boolean hasLaLng = false;
			if (resFrag.resobjs != null) {
				for (ResObj obj : resFrag.resobjs) {
					VLatLng latlng = obj.getLatLng();
					if (latlng != null && latlng.isValid()) {
						hasLaLng = true;
						break;
					}
				}
			}
			if (hasLaLng) {
				traceArea.setVisibility(View.VISIBLE);
			} else {
				mapViewWrap.removeAllViews();
				traceArea.setVisibility(View.GONE);
			}
			mainContentView.findViewById(R.id.full_mode_btn).setVisibility(View.GONE);
		}

		mapViewWrap.setParentView(commentListView.getRefreshableView());
		mapView.setVisibility(View.VISIBLE);

		mapCtrl.showScaleControl(false);
		mapCtrl.showZoomControls(false);
		mapCtrl.setCompassEnabled(false);
		mapCtrl.setOverlookingGesturesEnabled(false);
		mapCtrl.setRotateGesturesEnabled(false);
		// The marker layout is measured unconstrained to get its natural pixel size.
		// DrawPolyLineTask gives that size to each VMarker so that merging can tell which icons
		// would overlap at a given zoom.
		View markerView = View.inflate(this, R.layout.track_marker_pup, null);
		markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = markerView.getMeasuredWidth();
		int height = markerView.getMeasuredHeight();
		SystemUtils.asyncTaskExec(new DrawPolyLineTask(this, width, height));

		// Merging depends on zoom, so markers are redrawn only when a move ends at a zoom
		// different from the last one.
		mapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(VMapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(VMapStatus mapStatus) {
				if (mapZoomlevel != mapStatus.getZoom()) {
					updateMapMarker();
					mapZoomlevel = mapStatus.getZoom();
				}
			}

			@Override
			public void onMapStatusChange(VMapStatus mapStatus) {
			}
		});

		// The tapped marker's "key_path" extra is matched against each attached object's local or
		// remote path, and the first match opens the image pager. The index i counts every object
		// in resobjs, in order. Markers without that extra are not consumed, which leaves the
		// map's default handling in place.
		mapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {
			@Override
			public boolean onMarkerClick(VMapMarker marker) {
				if (!marker.isHaveExtraInfoString()) {
					return false;
				}
				String path = marker.getExtraInfoString("key_path");
				if (StringUtils.isEmpty(path)) {
					return false;
				}
				int i = -1;
				for (ResObj obj : resFrag.resobjs) {
					i++;
					if (path.equals(obj.localPath) || path.equals(obj.remotePath)) {
						intoImagePage(false, i);
						break;
					}
				}
				return true;
			}
		});

		// Re-centres the map on the stored bounds, using the zoom that fits them in the current
		// map size. Does nothing until DrawPolyLineTask has set mBounds; errors are logged.
		mainContentView.findViewById(R.id.location_mode_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBounds != null) {
							try {
								VLatLng latLng = mBounds.getCenter();
								float zoom = mBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(),
										mBounds);
								mapCtrl.moveCameraToLocation(latLng, zoom, 1);
							} catch (Exception e) {
								VLog.e(TAG, e);
							}
						}
					}
				});
		// Opens the full trace page, telling it which screen and mode it came from. Does nothing
		// without a track.
		mainContentView.findViewById(R.id.full_mode_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resFrag.track == null) {
					return;
				}
				Intent trackIntent = new Intent(OnroadDetailActivity2New.this,
						TraceDetailActivity.class);
				trackIntent.putExtra("extra_resfrag", (Parcelable) resFrag);
				trackIntent.putExtra("from_which_activity",
						"OnroadDetailActivity2New");
				trackIntent.putExtra("from_which_mode", showMode);
				trackIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(trackIntent);
			}
		});

		avgSpeedTv = (TextView) mainContentView.findViewById(R.id.avg_rate_text);
		totalTimeTv = (TextView) mainContentView.findViewById(R.id.total_run_text);
		totalMileTv = (TextView) mainContentView.findViewById(R.id.total_odograph_text);
		
		
		// The violation site line under the map is shown only for traffic events that have a
		// location.
		View vs = mainContentView.findViewById(R.id.traffic_violation_site_ly);
		TextView tv = (TextView) mainContentView.findViewById(R.id.traffic_violation_site_tv);
		if(null != resFrag.trafficEvt && !TextUtils.isEmpty(resFrag.trafficEvt.location)){
			vs.setVisibility(View.VISIBLE);
			tv.setText(resFrag.trafficEvt.getShowAdress());
		}else{
			vs.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the map data off the UI thread. Without a track, each attached object with a valid
	 * location adds its point to the bounds and gets a marker bound to its path. With a track, the
	 * GPS file gives the polyline, photos taken inside the track's valid time window get markers,
	 * and so do the track events. markerList is the activity's own markers list, so the markers
	 * become visible to updateMapMarker.
	 */
	static class DrawPolyLineTask extends WAysnTask<OnroadDetailActivity2New> {
		Resfrag resFrag;
		private int markerW;
		private int markerH;
		boolean isRemote = false;
		List<VMarker> markerList;
		private VLatLngBounds mBounds;

		public DrawPolyLineTask(OnroadDetailActivity2New home, int markerW, int markerH) {
			super(home);
			this.markerW = markerW;
			this.markerH = markerH;
			resFrag = home.resFrag;
			isRemote = home.isRemoteRes();
			markerList = home.markers;
		}

		@Override
		protected List<VLatLng> doInBackground(Object... params) {
			if (resFrag.track == null) {
				if (resFrag.resobjs == null || resFrag.resobjs.isEmpty()) {
					return null;
				}

				mBounds = new VLatLngBounds();
				for (ResObj obj : resFrag.resobjs) {
					VLatLng latlng = obj.getLatLng();
					if (latlng == null || !latlng.isValid()) {
						continue;
					}
					VLog.v(TAG, "ResObj.getLatLng  " + latlng);
					mBounds.putLagLng(latlng);
					String path = isRemote ? obj.remotePath : obj.localPath;
					markerList.add(new VMarker(latlng, markerW, markerH).bind(path));
					// For traffic events only the first located photo gets a marker; the loop
					// returns as soon as one has been added.
					if (resFrag.trafficEvt != null && markerList.size() >= 1) {
						VLog.v(TAG, "resFrag.trafficEvt != null && markers.size() >= 1");
						return null;
					}
				}
				return null;
			}

			// Remote tracks are read from the network file cache, keyed by the owner as
			// "id@nickName", instead of from the stored path.
			String path = resFrag.track.gpsDataPath;
			if (isRemote) {
				path = VCacheUtil.cacheNetFile.getFilePath(
						resFrag.user.id + "@" + resFrag.user.nickName,
						path);
			}

			List<VLatLng> latlngList = null;
			VTrackInfo trackInfo = new VTrackInfo();
			if (!StringUtils.isEmpty(path))
				latlngList = MapUtils.getLatlngs(new File(path), trackInfo);
			if (latlngList != null) {
				mBounds = new VLatLngBounds();
				// A track with fewer than two points returns null, so no polyline is drawn and
				// mBounds stays empty.
				if (latlngList.size() < 2) {
					return null;
				}

				// Long tracks are cut to their first 9999 points. For example, 12000 points become
				// points 0 to 9998, while 9999 points are kept whole.
				if (latlngList.size() >= 10000) {
					latlngList = latlngList.subList(0, 9999);
				}

				for (VLatLng latlng1 : latlngList) {
					mBounds.putLagLng(latlng1);
				}

				if (resFrag.resobjs != null && !resFrag.resobjs.isEmpty()) {
					for (ResObj obj : resFrag.resobjs) {
						try {
							VLatLng latlng = null;
							// A photo gets a marker only if its creation time lies within
							// validStart and validEnd of the track. Remote photos take the time
							// from their name and the location from the object; local ones read
							// both from the JPEG file. An exception from one photo skips only that
							// photo.
							if (isRemote) {
								VImage im = new VImage(null, obj.name);
								if (trackInfo.validStart.time <= im.createTime
										&& im.createTime <= trackInfo.validEnd.time) {
									latlng = obj.getLatLng();
								}
							} else {
								if (!StringUtils.isEmpty(obj.localPath)) {
									VImage im = new VImage(new File(obj.localPath));
									if (trackInfo.validStart.time <= im.createTime
											&& im.createTime <= trackInfo.validEnd.time) {
										latlng = MapUtils.getMapGpsByJpegFile(new File(obj.localPath));
									}
								}
							}

							if (latlng != null && latlng.isValid()) {
								path = isRemote ? obj.remotePath : obj.localPath;
								// The path is bound to the marker so a tap can find the object
								// again. It reuses the local variable that held the track file
								// path, which is no longer needed at this point.
								markerList.add(new VMarker(latlng, markerW, markerH).bind(path));
							}
						} catch (Exception e) {
						}
					}
				}

				if (resFrag.track.trackPointDatas != null && !resFrag.track.trackPointDatas.isEmpty()) {
					for (TrackPointData point : resFrag.track.trackPointDatas) {
						// point types 0, 1, 7 and 8 get no marker; type 2 only with valid property data
						if (point.type == TrackPointData.TYPE_END) {
							continue;
						}
						if (point.type == TrackPointData.TYPE_START) {
							continue;
						}
						if (point.type == TrackPointData.TYPE_GPS_FIRST
								|| point.type == TrackPointData.TYPE_GPS_LAST) {
							continue;
						}
						if (point.type == TrackPointData.TYPE_PROPERTY && !point.isPropertyValid()) {
							continue;
						}

						markerList.add(new VMarker(TrackPointData.getVMakerType(point.type),
								new VLatLng(point.latitude, point.longitude, point.gpsType), markerW,
								markerH).bind(point));
					}
				}
			}
			return latlngList;
		}

		/**
		 * Runs on the UI thread with the track points, or with null when there is no track. The
		 * polyline is drawn in the track colour at width 6. Round start and end icons go on its
		 * first and last point, then the fuzzy bounds polygon is added, the camera is moved to fit
		 * the bounds, and the markers are drawn. The Google and Baidu branches build the same
		 * overlays with each SDK's own types.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New home = getT();
			if (home == null) {
				return;
			}
			List<VLatLng> list = null;
			if (data != null) {
				list = (List<VLatLng>) data;
			}

			// Copying the bounds to the activity lets the location button re-centre later.
			home.mBounds = mBounds;
			try {
				if (list != null && list.size() > 0) {
					Object livo;
					if (GlobalConfig.IS_GOOGLE_MAP) {
						List<LatLng> latlngs = MapUtils.getGGLatlng(list);
						livo = new PolylineOptions().width(6.0f)
								.color(OverlayFactory.getTrackColor()).addAll(latlngs);
					} else {
						List<com.baidu.mapapi.model.LatLng> latlngs = MapUtils.getBDLatlng(list);
						livo = new com.baidu.mapapi.map.PolylineOptions().width(6)
								.color(OverlayFactory.getTrackColor()).points(latlngs);
					}
					home.mapCtrl.addOverlay(livo);

					VLatLng point1, point2;
					if (GlobalConfig.IS_GOOGLE_MAP) {
						point1 = new VLatLng(((PolylineOptions) livo).getPoints().get(0));
						point2 = new VLatLng(
								((PolylineOptions) livo).getPoints().get(
										((PolylineOptions) livo).getPoints().size() - 1));
					} else {
						point1 = new VLatLng(
								((com.baidu.mapapi.map.PolylineOptions) livo).getPoints().get(0));
						point2 = new VLatLng(
								((com.baidu.mapapi.map.PolylineOptions) livo).getPoints().get(
										((com.baidu.mapapi.map.PolylineOptions) livo).getPoints().size() - 1));
					}
					View msView = View.inflate(home, R.layout.track_maker_start, null);
					Object startZero;
					if (GlobalConfig.IS_GOOGLE_MAP) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils
								.makeBitmapFromView(msView));
						startZero = new MarkerOptions().position(point1.getGoogle()).anchor(0.5f, 0.5f)
								.icon(bitmap);
					} else {
						com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory
								.fromView(msView);
						startZero = new com.baidu.mapapi.map.MarkerOptions().position(point1.getBaidu())
								.anchor(0.5f, 0.5f).icon(bitmap);
					}
					home.mapCtrl.addOverlay(startZero);

					View meView = View.inflate(home, R.layout.track_maker_end, null);
					Object endZero;
					if (GlobalConfig.IS_GOOGLE_MAP) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils
								.makeBitmapFromView(meView));
						endZero = new MarkerOptions().position(point2.getGoogle()).anchor(0.5f, 0.5f)
								.icon(bitmap);
					} else {
						com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory
								.fromView(meView);
						endZero = new com.baidu.mapapi.map.MarkerOptions().position(point2.getBaidu())
								.anchor(0.5f, 0.5f).icon(bitmap);
					}
					home.mapCtrl.addOverlay(endZero);
				}

				// If the map has not been laid out yet (width 0), the zoom is computed from the
				// screen width and the fixed map height resource instead, so the first camera move
				// still fits the bounds.
				home.mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
				VLatLng latlng = home.mBounds.getCenter();
				float zoom = home.mBounds.zoomLevel(home.mapView.getWidth(), home.mapView.getHeight(),
						home.mBounds);
				if (home.mapView.getWidth() == 0) {
					int height = home.getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
					zoom = home.mBounds.zoomLevel(home.dm.widthPixels, height, home.mBounds);
				}
				home.mapCtrl.moveCameraToLocation(latlng, zoom, 1);
				home.updateMapMarker();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the icons drawn last and merges the current markers for the present zoom bound. Each
	 * merged entry draws one icon: a count bubble for groups, or a type icon for a single marker.
	 * Before DrawPolyLineTask has finished, for example on the first onResume, the list is empty
	 * and nothing is drawn. Any exception ends the redraw silently.
	 */
	private void updateMapMarker() {
		{
			try {
				for (Object overlay : markerOverlay) {
					mapCtrl.removeOverlay(overlay);
				}
				markerOverlay.clear();

				Map<VMarker, MergeInfo> retMap = VMarker.mergeMarkers(mapCtrl.getZoomBound(), markers);

				for (Entry<VMarker, MergeInfo> entry : retMap.entrySet()) {
					View markerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
					int num = retMap.get(entry.getKey()).num;
					if (num > 1) {
						markerView.setBackgroundResource(R.drawable.track_marker_normol);
						TextView text = (TextView) markerView.findViewById(R.id.num_text);
						text.setText("" + retMap.get(entry.getKey()).num);
					} else {
						Integer markerType = entry.getKey().markerType;
						if (markerType == VMarker.MARKER_TYPE_SPEED_UP) {
							markerView.setBackgroundResource(R.drawable.track_point_type_accelertion);
						} else if (markerType == VMarker.MARKER_TYPE_TURN_CORNER) {
							markerView.setBackgroundResource(R.drawable.track_point_type_turn);
						} else if (markerType == VMarker.MARKER_TYPE_CAPABILITY) {
							markerView.setBackgroundResource(R.drawable.track_point_type_property);
						} else if (markerType == VMarker.MARKER_TYPE_BRAKE) {
							markerView.setBackgroundResource(R.drawable.track_point_type_brake);
						} else if (markerType == VMarker.MARKER_TYPE_CAPTURE) {
							markerView.setBackgroundResource(R.drawable.track_point_type_image);
						}

					}

					// The group's first bound object, as a string, is stored as "key_path" so the
					// marker click handler can match it to a photo path. Google markers carry it
					// in the snippet and Baidu markers in the extra info bundle.
					Bundle b = new Bundle();
					b.putString("key_path", retMap.get(entry.getKey()).firstObj().toString());
					Object vlaynt;
					if (GlobalConfig.IS_GOOGLE_MAP) {
						BitmapDescriptor transToGoogle = BitmapDescriptorFactory
								.fromBitmap(MapUtils.makeBitmapFromView(markerView));
						vlaynt = new MarkerOptions().position(entry.getKey().lg.getGoogle())
								.icon(transToGoogle)
								.snippet(
										VMapMarker.extraInfoGoogle("key_path", retMap.get(entry.getKey()).firstObj().toString()));
					} else {
						com.baidu.mapapi.map.BitmapDescriptor transToBaidu = com.baidu.mapapi.map.BitmapDescriptorFactory
								.fromView(markerView);
						vlaynt = new com.baidu.mapapi.map.MarkerOptions().position(entry.getKey().lg.getBaidu())
								.icon(transToBaidu)
								.extraInfo(b);
					}
					Object ovLay = mapCtrl.addOverlay(vlaynt);
					markerOverlay.add(ovLay);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * For traffic events the author is shown only to the author; everyone else sees the anonymous
	 * protector header.
	 */
	private void updateUserInfo(Resfrag resfrag) {
		if (resfrag.trafficEvt != null) {
			if (isLoginAndSelf(resfrag)) {
				updateRemoteUserInfo(resfrag);
			} else {
				updateSecretUserInfo();
			}
		} else {
			updateRemoteUserInfo(resfrag);
		}
	}

	/**
	 * True only when a user is logged on and has the same id as the Resfrag's author; false when
	 * the Resfrag has no author.
	 */
	private boolean isLoginAndSelf(Resfrag resfrag) {
		if (resfrag.user == null) {
			return false;
		}
		return AppLib.getInstance().userMgr.isLogon()&&AppLib.getInstance().userMgr.getUser().id == resfrag.user.id;
	}
	
	/**
	 * Replaces the author header with a fixed icon, name and location text, and disables the
	 * avatar click so the author's profile can't be opened.
	 */
	private void updateSecretUserInfo(){
		designation.setVisibility(View.GONE);
		toggleLayout.setVisibility(View.GONE);
		avatarIv.setImageResource(R.drawable.icon_traffic_protecter);
		avatarIv.setEnabled(false);
		fragTitleTv.setString(R.string.traffic_secret_name);
		fragTitleTv.setTextColor(getResources().getColor(R.color.comm_text_color_black));
		fragLoc.setText(R.string.traffic_secret_share_location);
	}
	
	/**
	 * The follow toggle is hidden on your own Resfrags. When the location is empty, both location
	 * views are made invisible, but they keep their space.
	 */
	@SuppressWarnings("deprecation")
	private void updateRemoteUserInfo(Resfrag resfrag) {
		if (resfrag.user != null) {

			if (isLoginAndSelf(resfrag)) {
				toggleLayout.setVisibility(View.GONE);
			} else {
				toggleLayout.setVisibility(View.VISIBLE);
			}
			avatarIv.setEnabled(true);
			avatarIv.setImageUrl(RemoteUtils.getImgDownUrls(resfrag.user.coverPath));
			String userName = resfrag.user.getShowNickName();

			fragTitleTv.setString(userName);

			upDateUserDesignation(resfrag);

			if (StringUtils.isEmpty(resfrag.location)) {
				fragLocImg.setVisibility(View.INVISIBLE);
				fragLoc.setVisibility(View.INVISIBLE);
			} else {
				fragLocImg.setVisibility(View.VISIBLE);
				fragLoc.setVisibility(View.VISIBLE);
				fragLoc.setText(resfrag.location);
			}

			// Sets the text again with an "unknown" fallback, so the label holds a string even
			// when it is hidden.
			fragLoc.setText(StringUtils.isEmpty(resfrag.location) ? getString(R.string.comm_unknown)
					: resfrag.location);
		}
	}

	private void updateTrafficViolationView() {
		if (resFrag.trafficEvt != null) {
			initTrafficLayout();
			initDataTrafficLy();
		}
	}

	/**
	 * Inflates the traffic stub. A ViewStub inflates only once, so later calls reuse the inflated
	 * layout.
	 */
	private void initTrafficLayout() {
		ViewStub stub = (ViewStub) mainContentView.findViewById(R.id.stubview_traffic_event_ly);
		// After the first inflate the stub is gone from the tree and findViewById returns null, so
		// the null check lets later calls reuse the inflated card. The child views are looked up
		// again on every call.
		if (stub != null) {
			stub.inflate();
		}
		View trafficLayout = mainContentView.findViewById(R.id.traffic_event_after_inflater);
		trafficCarPlate = (TextView) trafficLayout.findViewById(R.id.traffic_car_plate);
		trafficViolationType = (TextView) trafficLayout.findViewById(R.id.traffic_violation_type);
		trafficViolationSite = (TextView) trafficLayout.findViewById(R.id.traffic_violation_site);
		trafficViolationTime = (TextView) trafficLayout.findViewById(R.id.traffic_violation_time);
		trafficViolationStatusImg = (ImageView) trafficLayout.findViewById(R.id.traffic_violation_status);
		trafficSealImg = (ImageView) trafficLayout.findViewById(R.id.traffic_seal_img);
	}

	/**
	 * Fills the violation card. The plate background depends on carInfo.type, with 0 giving the
	 * small plate. When the event has no description, text is looked up from its area code and
	 * type key. The time shown is the first attached object's creation time if positive, else the
	 * event commit date, so at least one attached object must exist.
	 */
	private void initDataTrafficLy() {
		CarInfo carInfo = resFrag.trafficEvt.carInfo;
		if (carInfo != null) {
			trafficCarPlate.setBackgroundResource(carInfo.type == 0 ? R.drawable.traffic_car_plate_small
					: R.drawable.traffic_car_plate_big);
			trafficCarPlate.setText(resFrag.trafficEvt.carInfo.plate);
		}
		String violationDes = resFrag.trafficEvt.wzdes;
		if (StringUtils.isEmpty(violationDes)) {
			TrafficEvent trafficEvt = resFrag.trafficEvt;
			violationDes = ErrCodeStr.getErrString(ErrCodeStr.getTrafficTypeHead(trafficEvt.areaCode, true,
					ReportTypeCode.getKeyByTypeCode(trafficEvt.type)),
					ReportTypeCode.getKeyByTypeCode(resFrag.trafficEvt.type));
		}
		trafficViolationType.setText(violationDes);
		trafficViolationSite.setText(resFrag.trafficEvt.getShowAdress());
		long time = resFrag.resobjs.get(0).createTime > 0 ? resFrag.resobjs.get(0).createTime
				: resFrag.trafficEvt.commitDate;
		trafficViolationTime.setText(TimeUtils.formatFull(time, true));
		if (resFrag.trafficEvt.isStatusSupportShow()) {
			trafficViolationStatusImg.setVisibility(View.VISIBLE);
			trafficViolationStatusImg.setImageResource(getTrafficVidolationStatusImg(resFrag.trafficEvt.status));
		} else {
			trafficViolationStatusImg.setVisibility(View.GONE);
		}
		if (resFrag.trafficEvt.isHandleStatus()) {
			trafficSealImg.setVisibility(View.VISIBLE);
		} else {
			trafficSealImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps an event status to its stamp: accepted, violation and violation-handled share the
	 * accepted stamp, rejected has its own, and any other value shows as submitted.
	 */
	private int getTrafficVidolationStatusImg(int status) {
		switch (status) {
		case TrafficEvent.TRAFFIC_EVT_ACCEPTED:
		case TrafficEvent.TRAFFIC_EVT_VIOLATION:
		case TrafficEvent.TRAFFIC_EVT_VIOLATION_HANDLE:
			return R.drawable.traffic_status_accepted;
		case TrafficEvent.TRAFFIC_EVT_REJECTED:
			return R.drawable.traffic_status_rejected;
		default:
			return R.drawable.traffic_status_submiited;
		}
	}

	/**
	 * Refreshes every header value from the resFrag field. The drive score shows only for track
	 * Resfrags without a traffic event. In preview mode with a logged-on user, the avatar comes
	 * from the local cover file when it exists, and the title shows the login nickname.
	 */
	private void updateViewData(Resfrag resfrag) {
		if (resFrag.track != null && resFrag.trafficEvt == null) {
			driveScoreLayout.setVisibility(View.VISIBLE);
			driveScoreLayout.updateData(resFrag);
		}
		if (StringUtils.isEmpty(resFrag.des)) {
			fragDesTv.setVisibility(View.GONE);
		} else {
			fragDesTv.setString(resFrag.des);
			fragDesTv.setVisibility(View.VISIBLE);
		}

		favNumTv.setText(String.valueOf(resFrag.favCount));
		middlefavNumTv.setText(String.valueOf(resFrag.favCount));
		if (resFrag.favByMe) {
			favImg.setImageResource(R.drawable.icon_list_dianzan2);
			listFav.setImageResource(R.drawable.icon_list_dianzan2);
		} else {
			favImg.setImageResource(R.drawable.icon_list_dianzan_off2);
			listFav.setImageResource(R.drawable.icon_list_dianzan_off2);
		}

		String text = MessageFormat.format(getString(R.string.viewed_num),
				String.valueOf(resFrag.showViewedCount));
		viewedNumTv.setText(text);
		enshrineNumTv.setText(String.valueOf(resFrag.enshrineCount));
		// The enshrine icon is on when the server says enshrineByMe, or when a local Resfrag is
		// enshrined in local storage.
		if (resFrag.enshrineByMe || resFrag.isLocalResFrag()&&resFrag.isEnshrine()) {
			enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
		} else {
			enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
		}
		updateUserInfo(resFrag);

		if (showMode == SHOW_MODE_PREVIEW && AppLib.getInstance().userMgr.isLogon()) {
			User user = AppLib.getInstance().userMgr.getUser();
			if (user != null && !StringUtils.isEmpty(user.localCoverPath)
					&& new File(user.localCoverPath).exists()) {
				avatarIv.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
			}

			String loginName = user == null ? "" : user.getShowNickName();
			fragTitleTv.setString(loginName);
		}


		fragDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), resFrag.commitDate));

		updateTrafficViolationView();
	}

	/**
	 * Only designation type SIGN_NEICE gets the badge and a red name; every other type gets black
	 * text and no badge.
	 */
	private void upDateUserDesignation(Resfrag resfrag) {
		int iconId = -1;
		int userNamecolor = R.color.comm_text_color_black;
		if (resfrag.user.getShowDesignationType() == SIGN_NEICE) {
			iconId = R.drawable.icon_neice_user;
			userNamecolor = R.color.comm_text_color_red;
		}

		if (iconId > 0) {
			designation.setVisibility(View.VISIBLE);
			designation.setImageResource(iconId);
		} else {
			designation.setVisibility(View.GONE);
		}
		fragTitleTv.setTextColor(getResources().getColor(userNamecolor));
	}

	/**
	 * Groups the attached objects, in order, into a LinkedHashMap keyed by caption. An object with
	 * a non-empty des gets its own group keyed by that text, made unique by getOnlyKey. A run of
	 * objects without des shares one group keyed by blanks from getKeyDes, and a described object
	 * ends the run. Example: des "A", "", "", "A", "" gives "A" [0], two spaces [1, 2], "A " [3],
	 * five spaces [4]. For traffic events every object forms its own blank-keyed group.
	 */
	private void initContentImgs(final Resfrag resFrag) {
		LinearLayout imgsLayout = (LinearLayout) mainContentView.findViewById(R.id.imgs_area);
		imgsLayout.removeAllViews();
		imgsLayout.setOrientation(LinearLayout.VERTICAL);

		int size = resFrag.resobjs.size();
		if (size <= 0) {
			return;
		}

		Map<String, ArrayList<ResObj>> map = new LinkedHashMap<String, ArrayList<ResObj>>();
		ArrayList<ResObj> arrayList = null;
		for (int i = 0; i < size; i++) {
			ResObj resobj = resFrag.resobjs.get(i);
			String key = resobj.des;

			if (this.resFrag.trafficEvt != null) {
				arrayList = new ArrayList<ResObj>();
				map.put(getKeyDes(i), arrayList);
				arrayList.add(resobj);
				continue;
			}

			if (!StringUtils.isEmpty(key)) {
				key = getOnlyKey(map.keySet(), key);
				arrayList = new ArrayList<ResObj>();
				map.put(key, arrayList);
				arrayList.add(resobj);
				arrayList = null;

			} else {
				if (arrayList == null) {
					arrayList = new ArrayList<ResObj>();
					map.put(getKeyDes(i), arrayList);
				}

				arrayList.add(resobj);
			}
		}

		// The single-item size comes from the Intent extras. Grid cells are square, at a third of
		// the screen width minus 16dp: at 1080px and density 3 that is (1080 - 48) / 3 = 344px.
		// Grid images are decoded at a third of the single size.
		sigleWidth = imgCacheWidth;
		sigleHeight = imgCacheHeight;
		contentWidth = sigleWidth - DisplayUtils.dip2px(this, 16) * 2;
		LinearLayout.LayoutParams sigleImgParam = new LinearLayout.LayoutParams(sigleWidth,
				sigleHeight);
		sigleImgParam.gravity = Gravity.CENTER;
		sigleImgParam.topMargin = DisplayUtils.dip2px(getApplicationContext(), 8);

		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineparams.gravity = Gravity.CENTER_VERTICAL;
		lineparams.topMargin = DisplayUtils.dip2px(getApplicationContext(), 8);

		LinearLayout.LayoutParams rllinePparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineparams.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textlp.gravity = Gravity.CENTER_VERTICAL;
		textlp.bottomMargin = 0;
		textlp.topMargin = 0;

		int resW = dm.widthPixels - DisplayUtils.dip2px(getApplicationContext(), 8) * 2;
		int wh = resW / LINE_IMG_NUM;
		multiWidth = sigleWidth / 3;
		multiHeight = sigleHeight / 3;
		LinearLayout.LayoutParams multiParam = new LinearLayout.LayoutParams(wh, wh);
		multiParam.bottomMargin = 8;
		multiParam.rightMargin = 8;

		int left = DisplayUtils.dip2px(getApplicationContext(), 8), right = DisplayUtils.dip2px(
				getApplicationContext(), 8), top = DisplayUtils.dip2px(getApplicationContext(), 10), bottom = DisplayUtils
				.dip2px(getApplicationContext(), 10);

		// globalIndex counts only image views, not videos, so it lines up with the image-only list
		// that intoImagePage builds from types 1 and 4.
		int globalIndex = 0;
		for (Entry<String, ArrayList<ResObj>> entry : map.entrySet()) {
			int objSize = entry.getValue().size();

			if (objSize == 1) {

				ResObj resObj = entry.getValue().get(0);
				// type 2 is shown as a video
				if (resObj.type == 2) {
					VVideoView tempVideo = new VVideoView(this);
					tempVideo.setLayoutParams(sigleImgParam);
					imgsLayout.addView(tempVideo);
					VideoOperateMgr.getInstance().registerVideoView(this, tempVideo);

					// Plays the remote path when there is one, else the local path. The H.265 path
					// replaces it when there is one and PhoneMgr reports hardware decoding.
					// Preview passes false for isCompressed.
					String temPlayUrl = StringUtils.isEmpty(resObj.remotePath) ? resObj.localPath
							: resObj.remotePath;
					if (!StringUtils.isEmpty(resObj.remotePathH265)
							&& PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE) {
						temPlayUrl = AppLib.getInstance().cloudMgr
								.replaceVideoCdnPath(resObj.remotePathH265);
					}
					if (showMode == SHOW_MODE_PREVIEW) {
						VideoOperateMgr.getInstance().reInitVideoView(tempVideo, temPlayUrl,
								resObj.quality, false, resObj.duration, resObj.thumbPath,
								resObj.averageColor, sigleWidth, sigleHeight);
					} else {
						VideoOperateMgr.getInstance().reInitVideoView(tempVideo, temPlayUrl,
								resObj.quality, resObj.isCompressed, resObj.duration, resObj.thumbPath,
								resObj.averageColor, sigleWidth, sigleHeight);
					}

				} else {
					View imageLayout = View.inflate(this,
							R.layout.onroad_activity_detail_imagewithlocation, null);
					VNetworkImageView imgView = (VNetworkImageView) imageLayout
							.findViewById(R.id.imgView);
					View linearLayout = imageLayout.findViewById(R.id.location_layout);
					TextView text = (TextView) imageLayout.findViewById(R.id.location_text);

					imgView.setBackgroundColor(getResources().getColor(R.color.comm_image_unload_bg_color));
					ImageViewCacheHolder holder;
					// Remote images carry their average colour so Glide can show it as a
					// placeholder; local images are decoded at the holder size by UpdateImageTask.
					if (isRemoteRes()) {
						holder = new ImageViewCacheHolder(imgView, map.get(entry.getKey()).get(0).remotePath,
								sigleWidth, sigleHeight,map.get(entry.getKey()).get(0).averageColor);
					} else {
						holder = new ImageViewCacheHolder(imgView, map.get(entry.getKey()).get(0).localPath,
								sigleWidth, sigleHeight);
					}
					imgCacheViews.add(holder);
					updateImageCacheView(holder);
					String address = map.get(entry.getKey()).get(0).getAddress();
					if (StringUtils.isEmpty(address) || resFrag.trafficEvt != null) {
						linearLayout.setVisibility(View.GONE);
					} else {
						linearLayout.setVisibility(View.VISIBLE);
						text.setText(address);
					}

					imageLayout.setLayoutParams(sigleImgParam);

					imgView.setOnClickListener(imgOnclickListener);
					imgView.setTag(R.id.glide_image_holder, new ImgCacheHolder(globalIndex, false));
					imgView.setScaleType(ScaleType.CENTER_CROP);
					imgsLayout.addView(imageLayout);
					globalIndex++;
				}

				// Blank keys trim to empty, so only text captions get a caption view under the
				// single item. The text starts with two wide spaces as an indent.
				if (!StringUtils.isEmpty(entry.getKey().trim())) {
					EmojiconTextView emojiconTextView = new EmojiconTextView(this);
					emojiconTextView.setBackgroundResource(R.drawable.onroad_detail_text_background);

					emojiconTextView.setPadding(left, top, right, bottom);
					emojiconTextView
							.setLineSpacing(DisplayUtils.dip2px(getApplicationContext(), 6), 1.0f);

					emojiconTextView.setLayoutParams(textlp);
					emojiconTextView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.font_size_14));
					emojiconTextView.setString("　　" + entry.getKey());
					emojiconTextView.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
					imgsLayout.addView(emojiconTextView);
				}
			} else {

				// Rows of LINE_IMG_NUM cells: rows = ceil(objSize / 3). For example, 7 objects
				// give 3 rows holding 3, 3 and 1 cells. Grids get no caption, and cells show a
				// small location mark only when the object has an address.
				int oneNum;
				if (objSize % LINE_IMG_NUM > 0) {
					oneNum = (objSize / LINE_IMG_NUM) + 1;
				} else {
					oneNum = objSize / LINE_IMG_NUM;
				}
				LinearLayout rowLayout;
				for (int i = 0; i < oneNum; i++) {
					rowLayout = new LinearLayout(this);
					if (i == 0) {
						rowLayout.setLayoutParams(lineparams);
					} else {
						rowLayout.setLayoutParams(rllinePparams);
					}

					for (int j = 0; j < LINE_IMG_NUM; j++) {
						int index = i * LINE_IMG_NUM + j;
						if (index >= objSize) {
							break;
						}

						View imageLayout = LayoutInflater.from(this).inflate(
								R.layout.onroad_activity_detail_imagewithlocation, null);
						VNetworkImageView imgView = (VNetworkImageView) imageLayout
								.findViewById(R.id.imgView);
						View linearLayout = imageLayout.findViewById(R.id.location_layout);
						View rightimage = imageLayout.findViewById(R.id.location_img_right);

						linearLayout.setVisibility(View.GONE);
						rightimage.setVisibility(View.VISIBLE);

						imgView.setBackgroundColor(getResources().getColor(R.color.comm_image_unload_bg_color));

						ImageViewCacheHolder holder;
						if (isRemoteRes()) {
							holder = new ImageViewCacheHolder(imgView, map.get(entry.getKey()).get(index).remotePath,
									multiWidth, multiHeight, map.get(entry.getKey()).get(index).averageColor);
						} else {
							holder = new ImageViewCacheHolder(imgView, map.get(entry.getKey()).get(index).localPath,
									multiWidth, multiHeight);
						}
						imgCacheViews.add(holder);
						updateImageCacheView(holder);

						if (StringUtils.isEmpty(map.get(entry.getKey()).get(index).getAddress())) {
							rightimage.setVisibility(View.GONE);
						} else {
							rightimage.setVisibility(View.VISIBLE);
						}

						imageLayout.setLayoutParams(multiParam);
						imgView.setScaleType(ScaleType.CENTER_CROP);
						imgView.setOnClickListener(imgOnclickListener);
						imgView.setTag(R.id.glide_image_holder, new ImgCacheHolder(globalIndex, true));
						rowLayout.addView(imageLayout);
						globalIndex++;

					}
					imgsLayout.addView(rowLayout);
				}
			}
		}

		// Resets the image area to full width and wrap content, so its height follows whatever
		// content was added above.
		ViewGroup.LayoutParams lp = imgsLayout.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		imgsLayout.setLayoutParams(lp);

	}

	/**
	 * Pairs an image view with the path and decode size to load into it. Equality and hash use
	 * only the view, so imgCacheViews holds one holder per view.
	 */
	public static class ImageViewCacheHolder {
		public VNetworkImageView imgView;
		public String imageUrl;
		int width;
		int height;
		String averageColor;

		public ImageViewCacheHolder(VNetworkImageView imgView, String imagePath, int width, int height) {
			super();
			this.imageUrl = imagePath;
			this.imgView = imgView;
			this.width = width;
			this.height = height;
		}

		public ImageViewCacheHolder(VNetworkImageView imgView, String imagePath, int width, int height, String averageColor) {
			super();
			this.averageColor = averageColor;
			this.imageUrl = imagePath;
			this.imgView = imgView;
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof ImageViewCacheHolder))
				return false;

			ImageViewCacheHolder that = (ImageViewCacheHolder) o;

			if (imgView != null ? !imgView.equals(that.imgView) : that.imgView != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = imgView != null ? imgView.hashCode() : 0;
			return result;
		}
	}

	/**
	 * Returns i + 1 spaces. Index 0 gives one space and index 3 gives four, so each run of
	 * undescribed objects gets a distinct blank key.
	 */
	private String getKeyDes(int i) {
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < i + 1; j++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Appends spaces until the key is not yet used. If "A" and "A " are taken, "A" becomes "A  "
	 * (two trailing spaces).
	 */
	private String getOnlyKey(Set<String> keySet, String key) {
		while (true) {
			if (keySet.contains(key)) {
				key += " ";
			} else {
				break;
			}
		}

		return key;
	}

	/**
	 * Order matters: extras are read before the views are built, and initView, initEmojViews and
	 * initMapView must run before initData. resFrag must be present in the extras, because many
	 * later steps use it without a check. Traffic events get their own title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onroad_activity_detail_new);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getSupportActionBar().setTitle(R.string.activity_title_paiu_detail);
		sharePlatformHandler = new ShareThirdPlatformHandler(this, null);
		dm = DisplayUtils.getDisplaySize(this);
		// Swaps width and height when needed so widthPixels is the shorter side. A 1920x1080
		// landscape reading becomes width 1080 and height 1920.
		int min = Math.min(dm.widthPixels, dm.heightPixels);
		dm.heightPixels = Math.max(dm.widthPixels, dm.heightPixels);
		dm.widthPixels = min;

		replayUserNameColor = R.color.comm_text_color_theme;
		replayText = getString(R.string.replay_to_pre) + " ";
		resFrag = getIntent().getParcelableExtra("extra_resfrag");
		showMode = getIntent().getIntExtra(EXTRA_SHOW_MODE, SHOW_MODE_SHARE_DETAIL);
		imgCacheWidth = getIntent().getIntExtra(EXTRA_IMAGE_CACHE_W, dm.widthPixels);
		imgCacheHeight = getIntent().getIntExtra(EXTRA_IMAGE_CACHE_H, dm.widthPixels * 9 / 16);
		isJumpMainActivity=getIntent().getBooleanExtra("extra_jumpInto_main", false);
		
		VLog.v(TAG,"isJumpMainActivity="+isJumpMainActivity);
		
		if(resFrag != null && resFrag.trafficEvt != null){
			getSupportActionBar().setTitle(R.string.activity_title_traffic_violation_detail);
		}
		setGestureEnable(true);
		
		VideoOperateMgr.getInstance().registerVideoOperateListener(this, this);
		
		// In local modes, images already downloaded for this id whose file still exists are
		// appended to resobjs as attached objects before the views are built.
		if (showMode == SHOW_MODE_LOCAL_DETAIL || showMode == SHOW_MODE_LOCAL_ENSHIRE) {
			Collection<VImage> imgColloction = AppLib.getInstance().localResMgr.imageDao
					.queryAllByStoryId(resFrag.id);
			for (VImage image : imgColloction) {
				if (image.isDownFinish) {
					File file = new File(image.localUrl);
					if (file.exists()) {
						resFrag.resobjs.add(ResObj.copyFromBaseFile(image));
					}
				}
			}
		}

		initView();
		initEmojViews();
		initMapView(savedInstanceState);

		// Nearby mode is treated as share detail from here on. Without a remote link the Resfrag
		// is incomplete, so initData is skipped and runs once the server copy arrives.
		if (showMode == SHOW_MODE_NEARBY) {
			showMode = SHOW_MODE_SHARE_DETAIL;
			if (StringUtils.isEmpty(resFrag.remoteLink)) {
				isNeedReinitAllData = true;
				return;
			}
		}

		initData();
	}

	/**
	 * The more menu appears for remote Resfrags and both local modes; preview and push modes get
	 * none.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isRemoteRes() || showMode == SHOW_MODE_LOCAL_DETAIL
				|| showMode == SHOW_MODE_LOCAL_ENSHIRE) {
			getMenuInflater().inflate(R.menu.menu_share_detail_more, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Server-backed modes are 1, 4 and 6. This choice also selects remote image paths, Glide
	 * loading and the cached track file.
	 */
	private boolean isRemoteRes() {
		return showMode == SHOW_MODE_SHARE_DETAIL || showMode == SHOW_MODE_COMMENT
				|| showMode == SHOW_MODE_REMOTE_ENSHIRE;
	}

	/**
	 * Fetches the current server copy of the Resfrag and replaces the activity's resFrag with it.
	 * Comments are reloaded and the view is rebuilt or updated. A missing resource marks the old
	 * copy deleted and closes the page. Other failures show the empty-comments label if nothing is
	 * loaded, plus an error toast.
	 */
	static class QueryDataOnResumeTask extends WAysnTask<OnroadDetailActivity2New> {
		private long resFragId;
		private boolean isQueryComment;

		public QueryDataOnResumeTask(OnroadDetailActivity2New home, long fragId, boolean isQueryComment) {
			super(home);
			this.resFragId = fragId;
			this.isQueryComment = isQueryComment;
		}

		@Override
		protected SvrRstWrapper<Resfrag> doInBackground(Object... params) {
			VLog.v(TAG, "querySingleFrag");
			return AppLib.getInstance().userMgr.storageMgr.querySingleFrag(resFragId);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void handleResult(Object data) {
			VLog.v(TAG, "querySingleFrag rst=" + data);
			if (getT() == null) {
				return;
			}

			OnroadDetailActivity2New home = getT();
			SvrRstWrapper<Resfrag> rstWrapper = (SvrRstWrapper<Resfrag>) data;
			try {
				if (rstWrapper.faultNo == 0 && rstWrapper.obj != null) {
					home.resFrag = rstWrapper.obj;
					VLog.v(TAG, "querySingleFrag refreshComments " + isQueryComment);
					// isQueryComment true fetches the newest page after a post; false loads the
					// next older page.
					home.refreshComments(isQueryComment);
					if (home.isNeedReinitAllData) {
						home.isNeedReinitAllData = false;
						home.initData();
					} else {
						home.updateViewData(home.resFrag);
					}
				} else if (rstWrapper.faultNo == SErrCode.FRAGMENT_ERR_NO_EXIST) {
					// the shared resource no longer exists on the server
					home.resFrag.isDeleted = true;
					home.finish();
					VToast.makeLong(R.string.svr_res_miss_err);
				} else {
					if (home.commentList == null || home.commentList.size() <= 0) {
						home.commentNoView.setText(home.getString(R.string.comm_commment_no));
						home.commentNoView.setVisibility(View.VISIBLE);
					}
					VToast.makeLong(R.string.svr_network_err);
				}
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Loads a page of comments: either the first page, or the page after the id of the last loaded
	 * comment (-1 when none are loaded). New items are added only if the list does not already
	 * contain them, and the list is then sorted with ResComment's own ordering.
	 */
	static class QueryResCommentsTask extends WAysnTask<OnroadDetailActivity2New> {
		private boolean isQueryNew;
		long resFragId;
		List<ResComment> comments;

		public QueryResCommentsTask(OnroadDetailActivity2New home, boolean isQueryNew) {
			super(home);
			this.isQueryNew = isQueryNew;
			resFragId = home.resFrag.id;
			comments = home.commentList;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New home = getT();
			List<ResComment> rstList = null;
			if (data != null) {
				rstList = (List<ResComment>) data;
			}

			if (rstList != null && rstList.size() > 0) {
				home.commentAdapter.notifyDataSetInvalidated();
				for (ResComment c : rstList) {
					if (!home.commentList.contains(c)) {
						home.commentList.add(c);
					}
				}

				if (home.commentList.size() > 0) {
					Collections.sort(home.commentList);
				}

				home.commentAdapter.notifyDataSetChanged();

				// Moves the page counter only for older-page loads that leave a full multiple of
				// 10. Example: 20 loaded plus 10 more gives 30, and the page goes from 1 to 2; 25
				// would leave it unchanged. The counter stops at 10, after which refreshComments
				// loads nothing.
				if (!isQueryNew && home.commentList.size() % SHOW_COMMENT_PAGE_SIZE == 0) {
					home.curCommentPage++;
					if (home.curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
						home.curCommentPage = SHOW_COMMENT_MAX_PAGE_NUM;
					}
				}
			} else if (rstList == null) {
				VToast.makeLong(R.string.svr_network_err);
			}

			if (home.commentList.size() <= 0) {
				home.commentNoView.setText(home.getString(R.string.comm_commment_no));
				home.commentNoView.setVisibility(View.VISIBLE);
			} else {
				home.commentNoView.setVisibility(View.GONE);
			}
			// Ends the pull animation in every case, including errors, so the list never stays in
			// refreshing state.
			home.commentListView.onRefreshComplete();
		}

		@Override
		protected List<ResComment> doInBackground(Object... params) {
			if (isQueryNew) {
				return AppLib
						.getInstance()
						.userMgr
						.storageMgr
						.queryResComments(resFragId, SHOW_COMMENT_START_PAGE_NUM,
								SHOW_COMMENT_PAGE_SIZE);
			} else {
				long commentId = -1;
				if (comments != null && comments.size() > 0) {
					commentId = comments.get(comments.size() - 1).id;
				}
				return AppLib
						.getInstance()
						.userMgr
						.storageMgr
						.queryResComments(commentId, resFragId, SHOW_COMMENT_START_PAGE_NUM,
								SHOW_COMMENT_PAGE_SIZE);
			}
		}
	}

	/**
	 * Once the page counter reaches the maximum, nothing is loaded. onRefreshComplete is then
	 * never called, so the pull state is not cleared for that pull.
	 */
	private void refreshComments(boolean isQueryNew) {
		if (curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
			return;
		}

		SystemUtils.asyncTaskExec(new QueryResCommentsTask(OnroadDetailActivity2New.this, isQueryNew));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshComments(false);
	}

	/**
	 * Unfollows the user in the background. The button is redrawn from the user object whatever
	 * the result; a non-zero code only adds a toast.
	 */
	static class DoCancelAttentionOptTask extends WAysnTask<OnroadDetailActivity2New> {
		private User user;

		public DoCancelAttentionOptTask(OnroadDetailActivity2New home, User user) {
			super(home);
			this.user = user;
		}

		@Override
		protected Integer doInBackground(Object[] params) {

			return AppLib.getInstance().userMgr.doAttentionOpt(user, false, false);
		}

		@Override
		protected void handleResult(Object data) {
			if (((Integer) data) != 0) {
				VToast.makeShort(R.string.svr_network_err);
			}
			getT().updateFollowBtn(new Attention(user));

		}
	}

	/**
	 * Follows the user in the background and redraws the button from the user object; a non-zero
	 * result shows a network error toast.
	 */
	static class DoAttentionOptTask extends WAysnTask<OnroadDetailActivity2New> {
		private User user;

		public DoAttentionOptTask(OnroadDetailActivity2New home, User user) {
			super(home);
			this.user = user;
		}

		@Override
		protected Integer doInBackground(Object[] params) {
			return AppLib.getInstance().userMgr.doAttentionOpt(user, true, false);
		}

		@Override
		protected void handleResult(Object data) {
			if (((Integer) data) != 0) {
				VToast.makeShort(R.string.svr_network_err);
			}

			getT().updateFollowBtn(new Attention(user));
		}
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

	/**
	 * The map needs onResume. Follow state is queried again on every resume, and markers are
	 * redrawn for the current zoom.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mapCtrl != null) {
			mapCtrl.onResume();
		}
		initAttention(resFrag.user);
		updateMapMarker();

		VideoOperateMgr.getInstance().onResume(this);
		if(getIntent().getBooleanExtra(IS_NEED_EXPAND_COMMOENT, false)){
			getIntent().removeExtra(IS_NEED_EXPAND_COMMOENT);
			comment(false, null);
		}
	}

	/**
	 * The map adapter needs onPause, onSaveInstanceState, onLowMemory and onDestroy forwarded from
	 * these lifecycle methods.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mapCtrl != null) {
			mapCtrl.onPause();
		}
		
		VideoOperateMgr.getInstance().onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mapCtrl != null) {
			mapCtrl.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapCtrl != null) {
			mapCtrl.onLowMemory();
		}
	}

	@Override
	protected void onDestroy() {
		// Errors while releasing the watcher, the share handler or the map are swallowed, so
		// super.onDestroy still runs.
		try {
			if (newCommentEt != null && newCommentTW != null)
				newCommentEt.removeTextChangedListener(newCommentTW);
			sharePlatformHandler.onDestroy();
			if (mapCtrl != null) {
				mapCtrl.onDestroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * A negative id hides the follow button. When no user is logged on, the button keeps its
	 * current state; otherwise the attention state is queried in the background.
	 */
	private void initAttention(User resFraguser) {
		if (resFrag.id < 0) {
			updateFollowBtn(null);
			return;
		}

		if (!AppLib.getInstance().userMgr.isLogon()) {
			return;
		}
		SystemUtils.asyncTaskExec(new QueryAttentonTask(this, resFraguser));
	}

	/**
	 * Stores the returned attention on the activity and redraws the follow button. A null result
	 * leaves both unchanged.
	 */
	static class QueryAttentonTask extends WAysnTask<OnroadDetailActivity2New> {
		private User resFraguser;

		public QueryAttentonTask(OnroadDetailActivity2New home, User resFraguser) {
			super(home);
			this.resFraguser = resFraguser;
		}

		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New home = getT();
			if (home != null && data != null) {
				Attention attention = (Attention) data;
				home.attention = attention;
				home.updateFollowBtn(attention);
			}

		}

		@Override
		protected Attention doInBackground(Object[] params) {
			return AppLib.getInstance().userMgr.queryAttentonInfo(resFraguser);
		}

	}

	/**
	 * Shows at most FAV_NUM avatars from the same list object as favUsersList, so changes to that
	 * list appear after notifyDataSetChanged.
	 */
	class FavAdapter extends BaseAdapter {
		List<User> favUsers;

		public FavAdapter(List<User> list) {
			this.favUsers = list;
		}

		/**
		 * Shows the avatar from its cover path, or the unknown-user image when there is no user or
		 * no cover. The badge is shown only for designation type SIGN_NEICE.
		 */
		void bindHolder(UserHolder holder) {
			if (holder.user == null) {
				holder.avatarImg.setImageResource(R.drawable.user_img_unknown_user);
			} else {
				if (!StringUtils.isEmpty(holder.user.coverPath)) {
					holder.avatarImg.setImageUrl(RemoteUtils.getImgDownUrls(holder.user.coverPath));
				} else {
					holder.avatarImg.setImageResource(R.drawable.user_img_unknown_user);
				}
			}

			int iconId = -1;
			if (holder.user != null
					&& holder.user.getShowDesignationType() == SIGN_NEICE) {
				iconId = R.drawable.icon_neice_user;
			}

			if (iconId > 0) {
				holder.designation.setVisibility(View.VISIBLE);
				holder.designation.setImageResource(iconId);
			} else {
				holder.designation.setVisibility(View.GONE);
			}
		}

		/**
		 * The "more" arrow and count show only when at least one avatar is listed. The number
		 * comes from resFrag.favCount, the server total, not from the list size.
		 */
		void refreshFavCountView() {
			VLog.v(TAG, "" + resFrag.favCount);
			if (getCount() != 0) {
				iconMore.setVisibility(View.VISIBLE);
				middlefavNumTv.setVisibility(View.VISIBLE);
			} else {
				iconMore.setVisibility(View.GONE);
				middlefavNumTv.setVisibility(View.GONE);
			}
			middlefavNumTv.setText(String.valueOf(resFrag.favCount));

		}

		@Override
		public int getCount() {
			if (favUsersList == null) {
				return 0;
			}
			if (favUsers.size() > FAV_NUM) {
				return FAV_NUM;

			} else {
				return favUsers.size();
			}
		}

		@Override
		public User getItem(int position) {
			return favUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the UserHolder tag, so the click listener reads the row's
		 * current user from the tag at click time. Every bind also refreshes the count label.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curView;
			final User user = getItem(position);
			UserHolder holder;
			if (convertView == null) {
				holder = new UserHolder();
				curView = View.inflate(OnroadDetailActivity2New.this, R.layout.onroad_fav_item_32dp,
						null);
				holder.avatarImg = (CircleNetworkImageView) curView
						.findViewById(R.id.personal_head_img);
				holder.avatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
				holder.designation = (ImageView) curView.findViewById(R.id.designation);
				curView.setTag(holder);

				curView.setOnClickListener(new myOnclickListener());
			} else {
				curView = convertView;
				holder = (UserHolder) curView.getTag();
			}

			holder.user = user;

			bindHolder(holder);
			refreshFavCountView();
			return curView;

		}

		class UserHolder {
			CircleNetworkImageView avatarImg;
			User user;
			ImageView designation;
		}

		class myOnclickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				UserHolder holder = (UserHolder) v.getTag();
				if (holder.user != null) {
					Intent intent = new Intent(OnroadDetailActivity2New.this,
							PersonalHomePageActivity.class);
					intent.putExtra("show_user", (Parcelable) holder.user);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					OnroadDetailActivity2New.this.startActivity(intent);
				}
			}
		}

	}

	/**
	 * Reports one row when no comments are loaded, so the list renders an "empty" placeholder row
	 * instead of nothing.
	 */
	class CommentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (commentList == null || commentList.isEmpty()) {
				return 1;
			} else {
				return commentList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (commentList == null) {
				return null;
			}
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * An empty list shows the placeholder row and hides the comment title. Users without an id
		 * above 0 show as anonymous. Replies begin with the reply prefix and the target's nickname
		 * in the theme colour.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curView;
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				curView = View.inflate(getBaseContext(), R.layout.paiu_comment_list_item, null);
				holder.rootView = curView.findViewById(R.id.root);
				holder.emptyView = curView.findViewById(R.id.empty_layout);
				holder.contentView = curView.findViewById(R.id.content_layout);
				holder.userAvatarImg = (CircleNetworkImageView) curView.findViewById(R.id.user_avatar);
				holder.userAvatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
				holder.nickName = (EmojiconTextView) curView.findViewById(R.id.user_nickname);
				holder.commentDetail = (EmojiconTextView) curView.findViewById(R.id.comment_datail);
				holder.commentDate = (TextView) curView.findViewById(R.id.comment_date);
				holder.commentFloor = (TextView) curView.findViewById(R.id.comment_floor);
				holder.newCommentIv = (ImageView) curView.findViewById(R.id.reply_comment);
				holder.designation = (ImageView) curView.findViewById(R.id.designation);

				holder.newCommentIv.setOnClickListener(imgListener);
				holder.newCommentIv.setTag(holder);
				holder.rootView.setOnClickListener(imgListener);
				holder.rootView.setTag(holder);
				holder.userAvatarImg.setOnClickListener(imgListener);
				holder.userAvatarImg.setTag(holder);
				curView.setTag(holder);
			} else {
				curView = convertView;
				holder = (Holder) curView.getTag();

			}

			if (commentList == null || commentList.isEmpty()) {
				holder.emptyView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
				middle_comment_title.setVisibility(View.GONE);
			} else {
				holder.emptyView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
				middle_comment_title.setVisibility(View.VISIBLE);

				ResComment comment = commentList.get(position);
				User user = comment.user;
				if (user == null || user.id <= 0) {
					holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
					holder.nickName.setText(R.string.comment_anonymous_user);
				} else {
					if (StringUtils.isEmpty(user.coverPath)) {
						holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
					} else {
						holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
					}
					holder.nickName.setString(user.getShowNickName());
				}

				if (comment.replyToUser != null) {
					Spanned sp1 = com.bririrex.app.ui.util.TextUtils.drawColor(
							StringUtils.phraseStr2EmojiText(comment.replyToUser.getShowNickName()),
							replayUserNameColor);
					holder.commentDetail.setStrings(replayText, sp1, " ", comment.comment);
				} else {
					holder.commentDetail.setString(comment.comment);
				}

				holder.commentDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(),
						comment.commitDate));
				// Floor numbers count down from the larger of the server comment count and
				// position + 1. With commentCount 25, row 0 is floor 25 and row 3 is floor 22;
				// with commentCount 0, row 2 is floor 1. The title shows that base count, or a
				// plain label when it is 0.
				int baseFloor = (int) resFrag.commentCount > position ? (int) resFrag.commentCount
						: position + 1;
				String floor = MessageFormat.format(getString(R.string.comment_floor),
						String.valueOf(baseFloor - position));
				holder.commentFloor.setText(floor);

				String count = "";
				if (baseFloor != 0) {
					count = MessageFormat.format(getString(R.string.commments),
							String.valueOf(baseFloor));
				} else {
					count = getString(R.string.comm_commment);
				}
				middle_comment_title.setText(count);

				upDateCommentUserDesignation(holder, user);

				holder.position = position;
			}
			return curView;
		}

		/**
		 * Comment authors of designation type SIGN_NEICE get the badge and a red name; all others,
		 * including null users, get neither.
		 */
		private void upDateCommentUserDesignation(Holder holder, User commentUser) {
			int iconId = -1;
			int userNamecolor = R.color.comm_text_color_black;
			if (commentUser != null
					&& commentUser.getShowDesignationType() == SIGN_NEICE) {
				iconId = R.drawable.icon_neice_user;
				userNamecolor = R.color.comm_text_color_red;
			}

			if (iconId > 0) {
				holder.designation.setVisibility(View.VISIBLE);
				holder.designation.setImageResource(iconId);
			} else {
				holder.designation.setVisibility(View.GONE);
			}
			holder.nickName.setTextColor(getResources().getColor(userNamecolor));
		}

	}

	/**
	 * Reads the image index and grid flag that initContentImgs stored under glide_image_holder and
	 * opens the pager there.
	 */
	private OnClickListener imgOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ImgCacheHolder holder = (ImgCacheHolder) v.getTag(R.id.glide_image_holder);
			intoImagePage(holder.isGridItem, holder.index);
		}
	};

	/**
	 * Rows and reply buttons start a reply to that comment. The position check stops the empty
	 * placeholder row, whose position is 0 while the list is empty, from indexing the list.
	 * Avatars of users with an id above 0 open their profile.
	 */
	private OnClickListener imgListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.reply_comment:
			case R.id.root:
				Holder holder = (Holder) v.getTag();
				if (holder.position >= commentList.size()) {
					return;
				}
				ResComment comment = commentList.get(holder.position);
				replayComment(comment);
				break;
			case R.id.user_avatar:
				Holder holderUser = (Holder) v.getTag();
				ResComment itemComment = commentList.get(holderUser.position);
				User user = itemComment.user;
				if (null != user && user.id > 0) {
					Intent intent;
					if(GlobalConfig.isRoadEyesVersion()) {
						intent = new Intent(OnroadDetailActivity2New.this,
								UserInfoActivityRE.class);
					}else{
						intent = new Intent(OnroadDetailActivity2New.this,
								PersonalHomePageActivity.class);
						intent.putExtra("show_user", (Parcelable) user);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("extra_user", (Parcelable) user);
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Passes the comment id and a hint holding the reply prefix and nickname to the editor;
	 * onActivityResult uses the id to find the reply target.
	 */
	private void replayComment(ResComment comment) {
		if (comment != null) {
			Bundle data = new Bundle();
			data.putLong("extra_commentId", comment.id);
			if (comment.user != null) {
				data.putString("extra_hit",
						replayText + comment.user.getShowNickName());
			}
			comment(false, data);
		}
	}

	/**
	 * Searches only the loaded comments by id, and returns null if the id is not among them.
	 */
	private ResComment getCommentById(long commentId) {
		for (ResComment comment : commentList) {
			if (comment.id == commentId) {
				return comment;
			}
		}
		return null;
	}

	public static class Holder {
		public View rootView, contentView, emptyView;
		public CircleNetworkImageView userAvatarImg;
		public EmojiconTextView nickName, commentDetail;
		public int position;
		public TextView commentDate, commentFloor;
		public ImageView newCommentIv, designation;
		public NetworkImageView contentImg;
	}

	/**
	 * index is the position in the image-only list; isGridItem chooses whether the pager gets the
	 * grid or the single decode size.
	 */
	public static class ImgCacheHolder {
		int index = 0;
		boolean isGridItem = true;

		public ImgCacheHolder(int index, boolean isGridItem) {
			super();
			this.index = index;
			this.isGridItem = isGridItem;
		}
	}

	/**
	 * Builds the pager list from objects of type 1 or 4 only and clamps the index into it. With 5
	 * images, 7 becomes 4 and -1 becomes 0. Nothing opens when there are no images.
	 */
	private void intoImagePage(boolean isGridItem, int pageIndex) {
		ArrayList<ResObj> imgs = new ArrayList<ResObj>();
		for (int i = 0; i < resFrag.resobjs.size(); i++) {
			ResObj obj = resFrag.resobjs.get(i);
			// only the image types go to the pager
			if (obj.type == 1 || obj.type == 4) {
				imgs.add(obj);
			}
		}
		if (imgs.isEmpty()) {
			return;
		}

		if (pageIndex < 0) {
			pageIndex = 0;
		} else if (pageIndex >= imgs.size()) {
			pageIndex = imgs.size() - 1;
		}

		Intent intent = new Intent(getBaseContext(), OnroadImagesPagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putParcelableArrayListExtra("imgs_extr", imgs);
		if (isGridItem) {
			intent.putExtra(OnroadDetailActivity2New.EXTRA_IMAGE_CACHE_W, multiWidth);
			intent.putExtra(OnroadDetailActivity2New.EXTRA_IMAGE_CACHE_H, multiHeight);
		} else {
			intent.putExtra(OnroadDetailActivity2New.EXTRA_IMAGE_CACHE_W, sigleWidth);
			intent.putExtra(OnroadDetailActivity2New.EXTRA_IMAGE_CACHE_H, sigleHeight);
		}
		intent.putExtra("img_pos", pageIndex);
		startActivityForResult(intent, UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN);
	}

	/**
	 * Decodes a local thumbnail at the holder size. An OutOfMemoryError returns null, which clears
	 * the view rather than crashing.
	 */
	static class UpdateImageTask extends WAysnTask<OnroadDetailActivity2New> {

		private ImageViewCacheHolder holder;


		public UpdateImageTask(OnroadDetailActivity2New context, ImageViewCacheHolder holder) {
			super(context);
			this.holder = holder;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			try {
				return ImgUtils.getImageThumbnail(holder.imageUrl, holder.width, holder.height);
			} catch (OutOfMemoryError e) {
				System.gc();
				return null;
			}
		}

		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New context = getT();
			if (context == null) {
				return;
			}
			Bitmap bitmap = (Bitmap) data;
			if (holder.imgView == null) {
				return;
			}
			try {
				holder.imgView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Remote images load through Glide from a URL sized to the holder, with the average colour as
	 * placeholder and the resized result cached on disk. Local paths are decoded in the
	 * background.
	 */
	private void updateImageCacheView(ImageViewCacheHolder holder) {
		if (isRemoteRes()) {
			Glide.with(this).load(RemoteUtils.getImgDownUrls(holder.imageUrl, holder.width, holder.height)).placeholder(new ColorDrawable(Color.parseColor(
					"#" + OnRoadFramgent.updateAvecolor(holder.averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView);
		} else {
			SystemUtils.asyncTaskExec(new UpdateImageTask(this, holder));
		}
	}

	/**
	 * The video info overlay is hidden only when playback starts from the full-screen control, and
	 * shown again when playback stops.
	 */
	@Override
	public void onPlay(Activity activity, VVideoView videoView, String type, boolean isFullClick) {
		if(isFullClick){
			videoView.setvideoInfoLayoutVisiable(false);
		}
	}

	@Override
	public void onStop(Activity activity, VVideoView videoView, String type) {
		videoView.setvideoInfoLayoutVisiable(true);
	}

	@Override
	public void onPause(Activity activity, VVideoView videoView, String type) {
		
	}
	
	@Override
	public void onIntoFullPlay(Activity activity, VVideoView videoView, String type) {
		
	}
	
	/**
	 * A right swipe closes the page when there is no map, or when the map reports it is resumed.
	 */
	@Override
	public boolean onHorizentalSlide(boolean slideRight, int distance) {
		if(slideRight &&(mapViewWrap==null || mapViewWrap!=null&&mapViewWrap.isResume())){
			finish();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs adjustView once focus arrives, because the view widths it reads are set by then.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			adjustView();
		}
	}
	
	/**
	 * Only Resfrags with a parent id above 0 query their travel Resfrag; the link appears only if
	 * that query returns one.
	 */
	private void initTravelLinkLayout() {
		if (resFrag.parentStoryId > 0) {
			SystemUtils.asyncTaskExec(new QueryTravelFragTask(this));
		}
	}

	/**
	 * Inflates the link stub and wires its click to onClick. The stub can be inflated only once,
	 * so this must run at most once per page.
	 */
	private void initTravelLayout() {
		ViewStub stub = (ViewStub) mainContentView.findViewById(R.id.viewstub_travel_link_layout);
		stub.inflate();
		travelLinkLayout = mainContentView.findViewById(R.id.after_viewstub_travel_link_layout);
		travelLinkText = (EmojiconTextView) travelLinkLayout.findViewById(R.id.travel_title_text);
		travelLinkLayout.setOnClickListener(this);
	}

	static class QueryTravelFragTask extends WAysnTask<OnroadDetailActivity2New> {
		long parentStoryId;

		public QueryTravelFragTask(OnroadDetailActivity2New home) {
			super(home);
			parentStoryId = home.resFrag.parentStoryId;
		}

		@Override
		protected Resfrag doInBackground(Object... params) {
			try {
				return AppLib.getInstance().userMgr.storageMgr.fragDao
						.queryTravelFrag(parentStoryId);
			} catch (CommNetworkException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void handleResult(Object data) {
			OnroadDetailActivity2New home = getT();
			if (home == null) {
				return;
			}
			if (data != null) {
				Resfrag frag = (Resfrag) data;
				// Stores the returned Resfrag's id as the parent id, then shows the link; the
				// title is set only when it is not empty.
				home.resFrag.parentStoryId = frag.id;
				home.initTravelLayout();
				if (!StringUtils.isEmpty(frag.title)) {
					home.travelLinkText.setText(frag.title);
				}
			}
		}
	}

	/**
	 * Copies the attention type onto the author. The button is hidden when there is no author or
	 * no attention, or when the viewer is the author. Types 1 and 2 show the followed state with
	 * different icons and no click action; any other value offers follow again with a fresh
	 * FollowListener.
	 */
	private void updateFollowBtn(Attention attention) {
		if (resFrag.user == null || attention == null) {
			toggleLayout.setVisibility(View.GONE);
			return;
		}

		this.resFrag.user.attentionType = attention.attentionType;

		if (AppLib.getInstance().userMgr.getUser() != null
				&& attention.id == AppLib.getInstance().userMgr.getUser().id) {
			toggleLayout.setVisibility(View.GONE);
			return;
		}

		switch (attention.attentionType) {
		case 1:
			toggleLayout.setOnClickListener(null);
			followTv.setText(R.string.onroad_follows_already);
			followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
			followBtn.setBackgroundResource(R.drawable.icon_follow);
			break;
		case 2:
			toggleLayout.setOnClickListener(null);
			followTv.setText(R.string.onroad_follows_already);
			followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
			followBtn.setBackgroundResource(R.drawable.icon_both_follow);
			break;
		default:
			toggleLayout.setOnClickListener(new FollowListener());
			followTv.setText(R.string.onroad_add_follow);
			followTv.setTextColor(getResources().getColor(R.color.comm_text_color_theme));
			followBtn.setBackgroundResource(R.drawable.icon_no_follow);
			break;
		}
	}

	/**
	 * On click, takes the current author from resFrag; if there is one, the logon check runs first
	 * and the author is then passed to OnroadDetailActivity2NewFollowLogonCallback.
	 */
	class FollowListener implements OnClickListener {
		/** The screen that hosts the confirm dialog and runs the follow tasks. */
		final OnroadDetailActivity2New activity = OnroadDetailActivity2New.this;

		@Override
		public void onClick(View v) {
			final User user = resFrag.user;
			if (user == null) {
				return;
			}
			ServerUiUtils.checkLogonAndDoSomething(OnroadDetailActivity2New.this,
					new OnroadDetailActivity2NewFollowLogonCallback(this, user));
		}
	}

}

/*
 * Shows one travel story in detail: a summary header with cover, counts and author, a map of its
 * GPS tracks and located photos, one block per day with big images, videos or rows of three small
 * images, then likes and paged comments. onCreate runs init, initView, initEmojViews and
 * initListener, in that order, then initData. initData rebuilds the shared lists allResobjs,
 * childStorys and imageHolderList, then starts a background task that groups photos with tracks
 * and draws them on the map. The first network callback calls queryDataOnResume, which replaces
 * resFrag with the server copy, bumps initStatus, rebuilds everything and loads comments.
 * initStatus lets a map task that finishes after a newer rebuild discard its result.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.FileUtils;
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
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ServerUiUtils.OnLogonCallback;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.MapWrapLinear;
import com.bririrex.app.ui.widget.OnRoadDriveScoreLayout;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.listview.ContentListView;
import com.bririrex.app.ui.widget.listview.HeaderListAdapter;
import com.bririrex.app.ui.widget.listview.HeaderListView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.bririrex.app.ui.widget.pulltorefresh.VPullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One Activity is the click handler for most views and switches on the view id. It also handles
 * pull-to-refresh for comment paging, and video callbacks that move the floating map back into the
 * header while a video plays inline.
 */
@SuppressLint("InflateParams")
public class OnroadTravelDetailActivity extends InternetNeedActivity implements OnRefreshListener<ContentListView>,
        OnClickListener, OnVideoOperateListener{
    private static final String TAG = "OnroadTravelDetailActivity";
	/**
	 * The mode comes from the "extra_show_mode" extra. onCreate rewrites mode 7 to mode 1, and
	 * isRemoteRes treats modes 1, 4 and 6 as stories held on the server.
	 */
	public final static int SHOW_MODE_SHARE_DETAIL = 1;
	public final static int SHOW_MODE_LOCAL_DETAIL = 2;
	public final static int SHOW_MODE_PREVIEW = 3;
	public final static int SHOW_MODE_COMMENT = 4;
	public final static int SHOW_MODE_LOCAL_ENSHIRE = 5;
	public final static int SHOW_MODE_REMOTE_ENSHIRE = 6;
	public final static int SHOW_MODE_NEARBY = 7;
	/**
	 * Images per row in filledImages: a run of 7 images with no description becomes three rows
	 * holding 3, 3 and 1 images.
	 */
	public static final int LINE_IMG_NUM = 3;
	/**评论最大长度*/
	private static final long COMMENT_MAX_LEGTH = 110;
	/**
	 * Request codes handled in onActivityResult: REQ_CODE_EMOJI returns the edited comment text
	 * and UPDATE_INFO returns the user from a profile screen.
	 */
	public static final int REQ_CODE_EMOJI = 1;
    public static final int UPDATE_INFO = 0x31;
	/**
	 * addFav accepts a tap only if more than 1000 ms have passed since the last accepted tap.
	 */
	public final static int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Used as the column count of the liker grid, the page size of the liker query and the upper
	 * bound of FavListAdapter.getCount.
	 */
	private static final int FAV_NUM = 6;
	/**最大评论分页数量*/
	private static final int SHOW_COMMENT_MAX_PAGE_NUM = 10;
	/**评论分页数量*/
	private static final int SHOW_COMMENT_PAGE_SIZE = 10;
	/**
	 * First page index sent to the server for comments and likers. It is also the value
	 * curCommentPage starts from.
	 */
	private static final int SHOW_COMMENT_START_PAGE_NUM = 1;
	/**
	 * Designation type that shows the icon_neice_user badge next to the author, likers and
	 * commenters.
	 */
	public final static int SIGN_NEICE = 5;
	
	/**
	 * Pull-to-refresh wrapper. Its ContentListView hosts the comment adapter, and the
	 * HeaderListView inside it hosts the image rows, the header views and the footer.
	 */
	private VPullToRefreshListView commentListView;
    private ContentListView mListview;
    private HeaderListView mheaderListView;
	private ImageAdapter mImageAdapter;
	private TextWatcher newCommentTW;
    private EmojiconEditText newCommentEt;
    private CircleNetworkImageView avatarIv;
	private TextView commentNoView;
	private View delArea;
	private View headerMapLayout;
	/**
	 * Starts as the "extra_resfrag" extra, is swapped for the server copy in queryDataOnResume,
	 * and is handed back to the caller in finish().
	 */
	private Resfrag resFrag;
	
	private CircleNetworkImageView circleNetworkView;
    private CommentListAdapter commentAdapter;
    private GridView favGridView;
    private FavListAdapter favAdapter;
	private TextView followTv;
    private View suspendShadow;
    private LinearLayout travelMapLayout;
    private LinearLayout travelMapLayoutSupend;
    private VNetworkImageView travleCoverImg;
	private TextView travelVideoNum;
	private EmojiconTextView travelTitle;
	private TextView travelImgNum;
	private ImageView travelVideoIcon;
	private RelativeLayout travelBmlayout;
	private RelativeLayout travelBmCover;
	private RelativeLayout suspendMapView;
    private ImageButton suspendBtn;
    private ImageButton toTopBtn;
    private TextView viewedNum;
    private LinearLayout toggleLayout;
    private ImageView toggleButton;
    private EmojiconTextView userNickNameTv;
    private ImageView designation;
	private TextView fragDate;
	private TextView fragLoc;
	private ImageView fragLocImg;
	private EmojiconTextView fragTitleTv;
	private EmojiconTextView fragDesTv;
	private ImageView favImg;
	private TextView favNumTv;
	ImageView enshrineImg;
	TextView enshrineNumTv;
    private TextView viewedNumTv;
    private TextView commentTitle;
    private ImageView listFav;
    private ImageView iconMore;
    private TextView middleFavNum;
    private LinearLayout dianzanLayout;

    private View travelMapView;
	private View travelMapviewLayout;
	private VMapView mapViewWrap;
    /**
     * Map adapter taken from mapViewWrap. One map view is moved between the header slot and the
     * floating slot, and this controller pauses and resumes it around each move.
     */
    private AbsMapAdapter travelMapCtrl;
	private ShareThirdPlatformHandler sharePlatformHandler;
	private DisplayMetrics dm;
	
	/**
	 * multi* are one third of the caller's cache sizes. setImage uses them for small grid images,
	 * and intoImagePage passes them when the clicked image was small.
	 */
	private int multiWidth;
	private int multiHeight;
	/**
	 * Copied from imgCacheWidth and imgCacheHeight in init. These sizes are used for big images,
	 * covers and videos.
	 */
	private int sigleWidth;
	private int sigleHeight;
	/**
	 * Pixel sizes laid out on screen, derived from the portrait display width in init. They are
	 * not the sizes asked of the server.
	 */
	private int smallImageWidth;
	private int smallImageHeight;
	private int bigImageWidth;
	private int bigImageHeight;
	/**小图间隔*/
	private int smallImgSpace;
	
	/**
	 * Time of the last accepted like tap, in milliseconds from Calendar. It is read and written
	 * only by addFav.
	 */
	private long lastClickTime = 0;
	private int replayUserNameColor;
	private int showMode = SHOW_MODE_SHARE_DETAIL;
	/**
	 * The user's floating-map toggle. onClick flips it, and onPlay turns it off through the same
	 * path.
	 */
	private boolean isShowSuspendMap = true;
	/**
	 * True once the list has scrolled past its first two positions. It is recomputed on every
	 * scroll event.
	 */
	private boolean isAllowSuspendShow = false;
	/**
	 * Set only when the map task finds at least one team. Until then doShowSuspendMapView does
	 * nothing.
	 */
	private boolean isHasLocationInfo = false;
	private boolean isVideoPlaying;
	/**
	 * Row models for ImageAdapter: one day header per story followed by its big or three-image
	 * rows. refreshResData clears the list and initEveryDayViews fills it again. The track cover's
	 * tag indexes into it.
	 */
	private ArrayList<mHolderInfo> imageHolderList = new ArrayList<mHolderInfo>();
	/**
	 * Grows with every located image and track point seen by the map task. Its center and
	 * zoomLevel place the camera in onPostExecute and in the location button handler.
	 */
	private VLatLngBounds mBounds = new VLatLngBounds();
    /**
     * Comments shown by CommentListAdapter, kept sorted by ResComment's natural order. The last
     * entry's id is the cursor for the next page.
     */
    private List<ResComment> commentList = new ArrayList<ResComment>();
    private int curCommentPage = SHOW_COMMENT_START_PAGE_NUM;
    private String replayText;
	private boolean isFirstShow = true;
	private boolean isNeedReinitAllData = false;
	private Attention attention;
	/**
	 * Generation counter. queryDataOnResume increments it before a rebuild, and initTravelMapTrack
	 * captures the value it was started with. An older task then returns -1 and draws nothing.
	 */
	private int initStatus = 0;

    private int imgCacheWidth = 0;
	private int imgCacheHeight = 0;
	/**
	 * Photo marker models built by ResTeamMap.addMarkersAndLink. updateMapMarker merges them again
	 * for each zoom level.
	 */
	private List<VMarker> markers = new ArrayList<>();
	/**
	 * Handles returned by addOverlay for the merged photo markers, kept so they can be removed
	 * before the next merge. The map task also locks on this list.
	 */
	private List<Object> markerOverlay = new ArrayList<Object>();
	/**
	 * Last zoom seen by the map status listener. Marker merging reruns only when the zoom differs
	 * from it.
	 */
	private float mapZoomlevel = 0;
	private boolean scrollFlag = false;
	/**
	 * The days in display order: the story itself first, then its child stories. It stays empty
	 * when the story has no child list.
	 */
	private List<Resfrag> childStorys = new ArrayList<Resfrag>();
	/**
	 * Flat list of the cover, each day's track thumbnail and each day's media, in display order.
	 * Indexes into it are what the image pager, the marker click handler and the image click
	 * handler pass on.
	 */
	private List<ResObj> allResobjs = new ArrayList<ResObj>();
	/**
	 * Measured once in initView from track_marker_pup with unspecified specs. Each VMarker gets
	 * this pixel size for merging.
	 */
	private int markerW;
	private int markerH;

    /**
     * Parent story id when parentStoryId is above 0, otherwise the story's own id. It is the id
     * used for comments, likes, deletion and the server reload.
     */
    long resFragId = -1;
	private boolean isJumpMainActivity = false;
	private boolean isMeManualFav = false;
	private boolean isCommentEmpty = true;

	/**
	 * Local stories are toggled through LocalStoryService. After the toggle, isEnshrine is read
	 * again to set the icon, enshrineByMe and the count. Remote stories go through
	 * submitEnshrine2Svr instead.
	 */
	private void addEnshrine() {
		if(resFrag.isLocalResFrag()) {
			// The toggle runs before the check below, so the check reads the state after the
			// change and the icon shows the new state.
			LocalStoryService.getInstance(this).doEnshrine(resFrag, !resFrag.isEnshrine());
			if(resFrag.isEnshrine()) {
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
	/**
	 * FavListAdapter is built on this same list instance, so adding to it and notifying the
	 * adapter updates the grid. initData does not clear it, which is why cleanData drops users
	 * already present.
	 */
	private List<User> favUsersList = new ArrayList<>();

	/**
	 * Debounces repeated taps on either like button. Only a tap more than MIN_CLICK_DELAY_TIME
	 * after the last accepted one reaches the server.
	 */
	private void addFav() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			//多次点击，只算一次
			lastClickTime = currentTime;
			submitFav2Svr();
		}
	}

	/**
	 * The duplicate check looks in favUsersList, not in the passed list. Every caller passes
	 * favUsersList, so the current user is put first only if not already listed.
	 */
	private void addFavUser(List<User> toAddUsers, User user) {
		//避免重复添加
		if(null == findMeInFavList()){
			toAddUsers.add(0, user);
		}
		VLog.v(TAG, "点赞的人数" + toAddUsers.size());
		favAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the users in sources whose id is not already in favUsersList, keeping their order.
	 * If favUsersList holds ids 3 and 5 and sources holds 5 and 7, only 7 is returned. A null
	 * input gives an immutable empty list.
	 */
	private List<User> cleanData(List<User> sources) {
		if(sources == null){
			return Collections.emptyList();
		}

		List<User> cleanResult = new ArrayList<>();
		for (User source : sources) {
			boolean isHave = false;
			for (User user : favUsersList) {
				if(user.id == source.id){
					isHave = true;
					break;
				}
			}
			if(!isHave){
				cleanResult.add(source);
			}
		}
		return cleanResult;
	}

	/**
	 * Opens EmojiconEditTextActivity behind a login check, seeded with the inline text, the
	 * emoji-panel flag and the length limit. The data bundle adds reply details when present. The
	 * result comes back under REQ_CODE_EMOJI and is sent to the server in onActivityResult.
	 */
	private void comment(final boolean openFace, final Bundle data) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
			@Override
			public void onLogon(boolean isSucess) {
				Intent intent = new Intent(OnroadTravelDetailActivity.this, EmojiconEditTextActivity.class);
				String commentStrs = newCommentEt.getText().toString();
				intent.putExtra("extra_open_face", openFace);
				intent.putExtra("extra_spannable", commentStrs);
				intent.putExtra("extra_max_length", COMMENT_MAX_LEGTH);
				// The reply bundle is merged after the fixed extras, so any key it shares with
				// them replaces the fixed value.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if(data != null) {
					intent.putExtras(data);
				}
				startActivityForResult(intent, REQ_CODE_EMOJI);
			}
		});
	}

	/**
	 * Asks for confirmation, then deletes the story by resFragId on a background thread. A result
	 * of 0 counts as success.
	 */
	private void confirmDelete() {
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.album_con_confirm_delete_file));
		dlg.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						return AppLib.getInstance().userMgr.storageMgr.fragDao.deleteFrag(resFragId);
					}

					@Override
					protected void onPostExecute(Integer result) {
						if(result == 0) {
							// isDeleted is set before finish() because finish() packs resFrag into
							// the result Intent for the calling screen.
							resFrag.isDeleted = true;
							OnroadTravelDetailActivity.this.finish();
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

	/**
	 * Shares only stories whose data is complete and that are not local. Local stories return
	 * without any action.
	 */
	private void doShare(View view) {
		if(!resFrag.isDataOk()) {
			return;
		}

		if(!resFrag.isLocalResFrag()) {
			sharePlatformHandler.doShareFrag(resFrag, view, null);
		}
	}
	
	/**
	 * 是否显示悬浮地图
	 * @param allow 是否符合悬浮显示条件
	 * @param isTouchShow 是否手工点亮
	 */
	private void doShowSuspendMapView(boolean allow, boolean isTouchShow) {
		if(!isHasLocationInfo){
			return;
		}
		// While a video plays inline the map cannot be made to float; only a call with the toggle
		// off can move it back.
		if(isVideoPlaying&&isTouchShow){
			return;
		}
		// The floating container's visibility follows allow alone. Which slot holds the map
		// depends on the branch below.
		suspendMapView.setVisibility(allow?View.VISIBLE:View.GONE);
		if(isTouchShow){
			suspendBtn.setImageResource(R.drawable.travel_mapview_suspend_visible);
		}else{
			suspendBtn.setImageResource(R.drawable.travel_mapview_suspend_gone);
		}
		
		if(allow&&isTouchShow){
			// The map is already floating, so adding it again would give a view that has a parent
			// a second parent, which Android rejects.
			if(travelMapLayoutSupend.getChildCount()>0){
				return;
			}
			// The map is paused before it leaves its parent and resumed after it is attached to
			// the new one.
			travelMapCtrl.onPause();
			travelMapLayout.removeAllViews();
			travelMapLayoutSupend.addView(travelMapviewLayout);
			suspendShadow.setVisibility(View.VISIBLE);
			travelMapCtrl.onResume();
		}else{
			// The map is already in the header slot, so there is nothing to move.
			if(travelMapLayout.getChildCount()>0){
				return;
			}
			initTravelCover();
			travelMapCtrl.onPause();
			travelMapLayoutSupend.removeAllViews();
			travelMapLayout.addView(travelMapviewLayout);
			suspendShadow.setVisibility(View.GONE);
			travelMapCtrl.onResume();
		}
	}
	
	@SuppressLint("InflateParams")
	private void filledImages(Resfrag resfrag) {
		int size = resfrag.resobjs.size();
		if(size<=0) return;
		// Insertion order is kept so rows follow the resobjs order. Each described image gets its
		// own key, so images that share a description still get separate rows.
		LinkedHashMap<String, ArrayList<ResObj>> desDatas = new LinkedHashMap<String, ArrayList<ResObj>>();
		ArrayList<ResObj> desTotals = null;
		//按照描述内容分段数据
		for(int i=0;i<size;i++) {
			ResObj imgObj = resfrag.resobjs.get(i);
			String des = imgObj.des;
			if(!StringUtils.isEmpty(des)) {
				ArrayList<ResObj> desItems = new ArrayList<ResObj>();
				desItems.add(imgObj);
				desDatas.put(des + "#" + i, desItems);
				// Clearing the run means the next object without a description starts a new group
				// after this described one, so display order is kept.
				desTotals = null;
			} else {
				if(desTotals == null) {
					desTotals = new ArrayList<ResObj>();
					// The key is i+1 spaces for a run starting at index i, so every run gets its
					// own entry.
					desDatas.put(getKeyDes(i), desTotals);
				}
				desTotals.add(imgObj);
			}
		}
		
		//按照每三张图片为一行新建容器
		for(Map.Entry<String, ArrayList<ResObj>> entry : desDatas.entrySet()) {
			int desSize = entry.getValue().size();
			// A group of one is shown as a big item. This covers every described object and any
			// lone object without a description.
			if(desSize == 1) {
				ResObj resObj = entry.getValue().get(0);
				mHolderInfo holderInfo =new mHolderInfo();
				imageHolderList.add(holderInfo);
				holderInfo.isBigItem = true;
				// Type 2 is treated as video here, matching getVideoNums. Other types are shown as
				// big images.
				if(resObj.type == 2) {
					holderInfo.isVideo = true;
					holderInfo.videoPath = StringUtils.isEmpty(resObj.remotePath)?resObj.localPath:resObj.remotePath;
					// When an H.265 path exists and PhoneMgr reports HD_DECODE, that path, after
					// cloudMgr.replaceVideoCdnPath, replaces the plain video path.
					if (!StringUtils.isEmpty(resObj.remotePathH265) && PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE) {
                        holderInfo.videoPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(resObj.remotePathH265);
                    }
					holderInfo.videoThumbPath = resObj.thumbPath;
					holderInfo.videoAverageColor = resObj.averageColor;
					holderInfo.videoDuration = resObj.duration;
					holderInfo.videoQuality = resObj.quality;
					holderInfo.videoIsCompressed = resObj.isCompressed;
					holderInfo.videoResourcePath = resObj.resourcePath;
				} else {
					holderInfo.bigImgPath = StringUtils.isEmpty(resObj.remotePath)?resObj.localPath:resObj.remotePath;
					holderInfo.bigImgAverageColor = resObj.averageColor;
					holderInfo.bigImgAddress = resObj.getAddress();
					holderInfo.bigImgDes = resObj.des;
				}
				continue;
			}
			// Rounds up: 7 images give 7/3 = 2 with remainder 1, so 3 rows; 6 images give exactly
			// 2 rows.
			int lineNum = (desSize%LINE_IMG_NUM) > 0?((desSize/LINE_IMG_NUM) + 1):(desSize/LINE_IMG_NUM);
			for(int i=0;i<lineNum;i++) {
				mHolderInfo holderInfo =new mHolderInfo();
				imageHolderList.add(holderInfo);
				for(int j=0;j<LINE_IMG_NUM;j++) {
					// Row i holds group entries 3i, 3i+1 and 3i+2. The break leaves later slots
					// empty, and ImageAdapter then shows them as INVISIBLE.
					int index = (i)*LINE_IMG_NUM + j;
					if(index >= desSize) break;
					ResObj resObj = entry.getValue().get(index);
					if(j == 0) {
						holderInfo.smallImgPath1 = StringUtils.isEmpty(resObj.remotePath)?resObj.localPath:resObj.remotePath;
						holderInfo.smallImgColor1 = resObj.averageColor;
						holderInfo.smallImgAddress1 = resObj.getAddress();
					} else if(j == 1) {
						holderInfo.smallImgPath2 = StringUtils.isEmpty(resObj.remotePath)?resObj.localPath:resObj.remotePath;
						holderInfo.smallImgColor2 = resObj.averageColor;
						holderInfo.smallImgAddress2 = resObj.getAddress();
					} else if(j == 2) {
						holderInfo.smallImgPath3 = StringUtils.isEmpty(resObj.remotePath)?resObj.localPath:resObj.remotePath;
						holderInfo.smallImgColor3 = resObj.averageColor;
						holderInfo.smallImgAddress3 = resObj.getAddress();
					}
				}
			}
		}
	}

	/**
	 * Returns the favUsersList entry whose id equals the logged-on user's id, or null when nobody
	 * is logged on or the user has not liked the story.
	 */
	private User findMeInFavList(){
		if(favUsersList != null && AppLib.getInstance().userMgr.getUser() != null){
			for (User user : favUsersList) {
				if(user.id == AppLib.getInstance().userMgr.getUser().id){
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search used by onActivityResult to find the comment being replied to. Returns null
	 * when it has left commentList, for example after a reset.
	 */
	private ResComment getCommentById(long commentId) {
		for(ResComment comment : commentList) {
			if(comment.id == commentId) {
				return comment;
			}
		}
		return null;
	}
	/**
	 * Counts type 1 objects only, so track thumbnails (type 4) and videos do not add to the photo
	 * count shown on the cover.
	 */
	private int getImgNums(List<ResObj> allResobjs){
		int imgNums = 0;
		for (ResObj resObj: allResobjs) {
			if(resObj.type == 1){
				imgNums ++;
			}
		}
		return imgNums;
	}
	/**
	 * Returns index+1 spaces, for example one space for 0 and three spaces for 2. This gives each
	 * run in filledImages a distinct key.
	 */
	private String getKeyDes(int index) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<index+1;i++) {
			sb.append(" ");
		}
		VLog.v(TAG, "keyDes = **"+sb.toString() +"**");
		return sb.toString();
	}
	/**
	 * Counts type 2 objects. initTravelCover uses the count both to show the video flag and as its
	 * text.
	 */
	private int getVideoNums(List<ResObj> allResobjs){
		int imgNums = 0;
		for (ResObj resObj: allResobjs) {
			if(resObj.type == 2){
				imgNums ++;
			}
		}
		return imgNums;
	}
	/**
	 * Reads intent extras and computes every size used for layout and thumbnails. It must run
	 * before initView and initData, which read these values.
	 */
	private void init() {
        dm = DisplayUtils.getDisplaySize(this);
		int tmp = dm.widthPixels;
		// Forces portrait: a 1920x1080 landscape screen becomes width 1080 and height 1920, so
		// sizes do not change with rotation.
		dm.widthPixels = Math.min(dm.widthPixels, dm.heightPixels);
		dm.heightPixels = Math.max(tmp, dm.heightPixels);
		
		replayUserNameColor = R.color.comm_text_color_theme;
		replayText = getString(R.string.replay_to_pre) + " ";
		resFrag = getIntent().getParcelableExtra("extra_resfrag");
		showMode = getIntent().getIntExtra("extra_show_mode", SHOW_MODE_SHARE_DETAIL);
        imgCacheWidth = getIntent().getIntExtra("extra_image_cache_width", dm.widthPixels);
        // Default cache height is 16:9 of the width. Integer division rounds down, so 1080 * 9 /
        // 16 = 607.
        imgCacheHeight = getIntent().getIntExtra("extra_image_cache_height", dm.widthPixels * 9 / 16);
        // Child stories point to their parent, so comments, likes and deletion all act on the
        // parent story.
        resFragId = resFrag.parentStoryId > 0 ? resFrag.parentStoryId : resFrag.id;
        sigleWidth = imgCacheWidth;
		sigleHeight = imgCacheHeight;
		isJumpMainActivity = getIntent().getBooleanExtra("extra_jumpInto_main", false);
		
		// Local modes append every image from the local image table that has finished downloading
		// and whose file still exists. These are added to resFrag.resobjs before the rows are
		// built.
		if (showMode == SHOW_MODE_LOCAL_DETAIL || showMode == SHOW_MODE_LOCAL_ENSHIRE) {
			List<VImage> storyImgs = AppLib.getInstance().localResMgr.imageDao.queryAllByStoryId(resFragId);
            for (VImage img : storyImgs) {
                if(img.isDownFinish && new File(img.localUrl).exists()){
                    resFrag.resobjs.add(ResObj.copyFromBaseFile(img));
                }
            }
        }
		int sideSpace = getResources().getDimensionPixelSize(R.dimen.onroad_travel_side_spacing);
		smallImgSpace  = getResources().getDimensionPixelSize(R.dimen.onroad_travel_small_img_spacing);
		
		// For a 1080 px width and 24 px side spacing, the big image is 1032 wide and 9 * 1032 / 16
		// = 580 high.
		bigImageWidth = dm.widthPixels - 2*sideSpace;
		bigImageHeight = 9 * bigImageWidth / 16;
		
		// Three square cells with two gaps fill the big width: with a 6 px gap, (1032 - 12) / 3 =
		// 340.
		smallImageWidth = (bigImageWidth - 2*smallImgSpace) / 3;
		smallImageHeight = smallImageWidth;

		sigleWidth = imgCacheWidth;
		sigleHeight = imgCacheHeight;

		// With the default 1080x607 cache size, small thumbnails are requested at 360x202.
		multiWidth = sigleWidth / 3;
		multiHeight = sigleHeight / 3;
	}
	
	/**
	 * A story with a negative id hides the follow button through updateFollowBtn(null). When
	 * nobody is logged on the button is left as it is. Otherwise the follow state is loaded in the
	 * background and applied in onPostExecute.
	 */
	private void initAttention(final User user) {
        if (resFrag.id < 0) {
            updateFollowBtn(null);
            return;
        }
        if (!AppLib.getInstance().userMgr.isLogon()) {
            return;
        }
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Attention>() {
			@Override
			protected Attention doInBackground(Object... params) {
				// The query result is stored in the field and also passed to onPostExecute.
				return attention = AppLib.getInstance().userMgr.queryAttentonInfo(user);
			};

			@Override
			protected void onPostExecute(Attention result) {
				updateFollowBtn(result);
			}
		});
	}

	/**
	 * Order matters. refreshResData clears and refills allResobjs, which initTravelCover (reads
	 * index 0) and the map task depend on, and clears imageHolderList before initEveryDayViews
	 * appends rows. The adapter is invalidated before the lists change and notified after every
	 * row is built. updateFavData and initAttention finish later, on their own.
	 */
	private void initData() {
		mImageAdapter.notifyDataSetInvalidated();
		updateFavData();
		initAttention(resFrag.user);
        refreshResData(resFrag);
		initTravelCover();
		initTravelMapTrack(initStatus);
		initEveryDayViews();
		initMode();
		updateViewData(resFrag);
		mImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The inline field is made unfocusable, so a tap reaches onClick and opens the full editor
	 * through comment(). The watcher enables the send button only while the field has text.
	 */
	private void initEmojViews() {
		findViewById(R.id.btn_to_show_emojs).setOnClickListener(this);
		final Button sendBtn = (Button)findViewById(R.id.btn_send_emoj_content);
		newCommentEt = (EmojiconEditText)findViewById(R.id.edit_emoj_content);
		newCommentEt.clearFocus();
		newCommentEt.setFocusable(false);
		newCommentEt.setFocusableInTouchMode(false);
		newCommentEt.setOnKeyListener(null);
		//支持滚动
		newCommentEt.setMovementMethod(ScrollingMovementMethod.getInstance());
		newCommentTW = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					sendBtn.setEnabled(true);
				}else {
					sendBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};
		newCommentEt.addTextChangedListener(newCommentTW);
		newCommentEt.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * Adds a numbered header row for each story in childStorys, followed by that story's media
	 * rows from filledImages. A parent with two child stories gives headers 1, 2 and 3, the
	 * parent's own media under header 1.
	 */
	private void initEveryDayViews() {
		int day = 1;
		for (Resfrag storyItem : childStorys) {
			mHolderInfo holderInfo =new mHolderInfo();
			imageHolderList.add(holderInfo);
			holderInfo.isDayHeader = true;
			holderInfo.dayNumText = String.format(getString(R.string.onroad_travel_publish_num), day ++);
			holderInfo.dayPublishDate = TimeUtils.formatDate(storyItem.commitDate, true);
			holderInfo.dayDes = storyItem.des;
			if(storyItem.track != null) {
				holderInfo.hasTrack = true;
				holderInfo.trackThumbUrl = storyItem.track.thumbUrl;
				holderInfo.trackAverageColor = storyItem.track.averageColor;
				// The row keeps the whole story so the track cover click can open it and the drive
				// score layout can show it.
				holderInfo.trackFrag = storyItem;
			}
			
			filledImages(storyItem);
		}
	}

	/**
	 * Must run after initView, because it uses travelMapCtrl, headerMapLayout and the list views
	 * created there.
	 */
	private void initListener() {
		toTopBtn.setOnClickListener(this);
		VideoOperateMgr.getInstance().registerVideoOperateListener(this, this);
        mheaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						scrollFlag = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrollFlag = true;
						break;
					// When scrolling stops, the top button shows if the last item is visible and
					// hides if the first is. At the top of a short list both hold, and the later
					// check hides it.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						scrollFlag = false;
						if (mheaderListView.getLastVisiblePosition() == mheaderListView.getCount() - 1) {
							toTopBtn.setVisibility(View.VISIBLE);
						}
						if (mheaderListView.getFirstVisiblePosition() == 0) {
							toTopBtn.setVisibility(View.GONE);
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Positions 0 and 1 belong to the two header views (summary and map), so the map
				// may float only once both have scrolled past.
				isAllowSuspendShow = firstVisibleItem>1;
				doShowSuspendMapView(isAllowSuspendShow, isShowSuspendMap);

				// && binds tighter than ||, so the button shows either during a touch scroll with
				// the list bottom past the screen height, or whenever the first visible item is
				// past 0.
				if (scrollFlag && mListview.getBottom() >= dm.heightPixels
                         || firstVisibleItem > 0) {
					toTopBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		travelMapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(VMapStatus status) {
                // Marker merging depends on the visible bounds at a given zoom, so markers are
                // merged again only when the zoom changes, not on every pan.
                if (mapZoomlevel != status.getZoom()) {
                    //地图放大缩小后，图片需要重新改变聚合，需要重新聚合
                    updateMapMarker();
                    mapZoomlevel = status.getZoom();
                }

            }
            @Override
            public void onMapStatusChangeStart(VMapStatus status) {

            }

            @Override
            public void onMapStatusChange(VMapStatus status) {

            }
        });
		this.travelMapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {
            @Override
            public boolean onMarkerClick(VMapMarker marker) {
                // key_path holds the string written by updateMapMarker. It is compared with each
                // ResObj's local and remote path to find the pager index. If nothing matches, the
                // click is still consumed without opening a page.
                if (!marker.isHaveExtraInfoString()) {
                    return false;
                }
                String path = marker.getExtraInfoString("key_path");
                if (StringUtils.isEmpty(path)) {
                    return false;
                }
                // pos is incremented before the comparison so it equals the index of obj in
                // allResobjs when a match is found.
                int pos = -1;
                for (ResObj obj : allResobjs) {
                    pos++;
                    if (path.equals(obj.localPath) || path.equals(obj.remotePath)) {
                        intoImagePage(false, pos);
                        break;
                    }
                }

                return true;
            }
        });

		headerMapLayout.findViewById(R.id.location_mode_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recenters on the area covered by every track point and located image, fitted to
				// the map view's current size.
				if(mBounds != null){
					try {
						VLatLng center = mBounds.getCenter();
						float baseZoom = mBounds.zoomLevel(travelMapView.getWidth(), travelMapView.getHeight(), mBounds);
						travelMapCtrl.moveCameraToLocation(center, baseZoom, 1);
					} catch (Exception e) {
						VLog.e(TAG, e);
					}
				}
			}
		});
	}

	/**
	 * Resets the shared views first, then hides what each mode does not use. Both local modes hide
	 * views, likes and comments and disable paging. Preview hides the comment footer and dividers.
	 * Modes 1 and 4 keep everything.
	 */
	private void initMode() {
		delArea.setVisibility(View.GONE);
		findViewById(R.id.comment_divide).setVisibility(View.VISIBLE);
		findViewById(R.id.comment_divide2).setVisibility(View.VISIBLE);
		if(showMode == SHOW_MODE_LOCAL_DETAIL) {
			findViewById(R.id.viewed_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area_line).setVisibility(View.GONE);
			findViewById(R.id.fav_area).setVisibility(View.GONE);
			findViewById(R.id.fav_area_line).setVisibility(View.GONE);
			commentListView.setMode(Mode.DISABLED);
		} else if(showMode == SHOW_MODE_LOCAL_ENSHIRE) {
			findViewById(R.id.viewed_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area).setVisibility(View.GONE);
			findViewById(R.id.comment_area_line).setVisibility(View.GONE);
			findViewById(R.id.fav_area).setVisibility(View.GONE);
			findViewById(R.id.fav_area_line).setVisibility(View.GONE);
			commentListView.setMode(Mode.DISABLED);
		} else if(showMode == SHOW_MODE_REMOTE_ENSHIRE) {
			delArea.setVisibility(View.GONE);
		} else if(showMode == SHOW_MODE_PREVIEW) {
			findViewById(R.id.comment_foot_view).setVisibility(View.GONE);
			commentListView.setMode(Mode.DISABLED);
			commentNoView.setVisibility(View.GONE);
			findViewById(R.id.comment_divide).setVisibility(View.GONE);
			findViewById(R.id.comment_divide2).setVisibility(View.GONE);
		}
	}

    /**
     * Requires allResobjs to hold at least one entry, because the cover is entry 0. That is the
     * story cover when coverPath is set, otherwise the first track thumbnail or the first media
     * object.
     */
    private void initTravelCover() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bigImageWidth, bigImageHeight);
        travleCoverImg.setScaleType(ScaleType.CENTER_CROP);
        travleCoverImg.setLayoutParams(params);
        travelBmlayout.setLayoutParams(params);
        travelBmCover.setLayoutParams(params);
        ResObj resObj = allResobjs.get(0);

        String showPath = StringUtils.isEmpty(resObj.remotePath) ? resObj.localPath : resObj.remotePath;
        // isMulImage=true asks for the full sigle size, and isBigCover=true marks the holder so a
        // click on the cover opens the first matching entry.
        setImage(travleCoverImg,showPath,resObj.averageColor,false ,true,true );

		if(!StringUtils.isEmpty(resFrag.title) ){
			travelTitle.setVisibility(View.VISIBLE);
			travelTitle.setString(resFrag.title);
		}else {
			travelTitle.setVisibility(View.GONE);
		}
		travelImgNum.setText("" + getImgNums(allResobjs));

		if(getVideoNums(allResobjs)>0){
			travelVideoIcon.setVisibility(View.VISIBLE);
			travelVideoNum.setVisibility(View.VISIBLE);
			travelVideoNum.setText("" + getVideoNums(allResobjs));
		}else {
			travelVideoIcon.setVisibility(View.GONE);
			travelVideoNum.setVisibility(View.GONE);
		}
    }

    /**
     * Clears previous photo-marker overlays and the map on the caller's thread, then groups images
     * and tracks in the background. onPostExecute draws the start marker, then links and contents
     * team by team, then the end marker, and fits the camera. The status argument is the
     * initStatus value this run belongs to.
     */
    private void initTravelMapTrack(final int status) {
		try {
			if (!travelMapCtrl.isSupportMap()) {
				return;
			}
            synchronized (markerOverlay) {
                for (Object overlay : markerOverlay) {
                    travelMapCtrl.removeOverlay(overlay);
                }
                markerOverlay.clear();
                travelMapCtrl.clearOverlay();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			// teams collects one entry per track and one per image that fell on no track.
			// lastPoint carries each team's end so the next team's start can be linked to it.
			ArrayList<ResTeamMap> teams = new ArrayList<>();
			VLatLng lastPoint = null;
			@SuppressLint("UseSparseArrays")
			private ArrayList<ResObj> initImage() {
				ArrayList<ResObj> imgs = new ArrayList<>();
				HashMap<String, ResObj> vMarker = new HashMap<>();
				for (ResObj resObj : allResobjs) {
					VLatLng lagLng = resObj.getLatLng();
					if (lagLng != null && lagLng.isValid()) {
						mBounds.putLagLng(resObj.getLatLng());
						vMarker.put(resObj.name, resObj);
					}
				}
				imgs.addAll(vMarker.values());
				Collections.sort(imgs, new Comparator<ResObj>() {
					@Override
					public int compare(ResObj lhs, ResObj rhs) {
						if (lhs.createTime > rhs.createTime) {
							return 1;
						} else if (lhs.createTime < rhs.createTime) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				return imgs;
			}

			// For each track in time order, photos taken within its time window are attached to
			// it: those named on a track image point keep their own position, and the rest get a
			// position interpolated along the track. Photos left over become single-photo teams.
			// All teams are then sorted by start time.
			private void initTeams() {
				ArrayList<MotionTrack> trackTeams = initTrack();
				ArrayList<ResObj> imgs = initImage();
				for (MotionTrack trackTeam : trackTeams) {
					String trackPath = trackTeam.gpsDataPath;
					File file = new File(trackPath);
					// Falls back to the network cache file keyed by the author's id and nickname
					// when the recorded GPS file is not on disk.
					if (!file.exists()) {
						trackPath = VCacheUtil.cacheNetFile.getFilePath(resFrag.user.id + "@" + resFrag.user.nickName, trackTeam.gpsDataPath);
						file = new File(trackPath);
					}
					ArrayList<TrackPointData> trackPoints = new ArrayList<TrackPointData>();
					List<GpsRmcInfo> gpsRmcInfosList = MapUtils.getRoutesByFlie(null, file, trackPoints);
                    // A track needs at least a start and an end point, so shorter ones are skipped
                    // and their photos stay available for other teams.
                    if (gpsRmcInfosList.size() < 2) {
                        continue;
                    }
					// Lists of 10000 points or more are cut to their first 9999. The cut changes
					// end.time, which bounds the time window below.
					if(gpsRmcInfosList.size() >= 10000) {
						gpsRmcInfosList = gpsRmcInfosList.subList(0, 9999);
					}
                    GpsRmcInfo start = gpsRmcInfosList.get(0);
                    GpsRmcInfo end = gpsRmcInfosList.get(gpsRmcInfosList.size() - 1);
                    ResTeamMap team = new ResTeamMap();
                    teams.add(team);

                    team.isTrack = true;
                    team.trackPoints = new ArrayList<>();
                    team.startTime = start.time;
                    team.endTime = end.time;
                    team.startPos = start.getLatLng();
                    team.endPos = end.getLatLng();

                    ArrayList<ResObj> dataImgs = new ArrayList<>();
                    for (ResObj resObj : imgs) {
                        // The window is inclusive at both ends, so a photo taken exactly at the
                        // first or last GPS time belongs to this track.
                        if (team.startTime <= resObj.createTime && resObj.createTime <= team.endTime) {
                            dataImgs.add(resObj);
                        }
                    }

                    //轨迹重合的图片直接添加marker,指定重合marker的pos
                    for (TrackPointData trackPointData : trackPoints) {
                        if(trackPointData.type != TrackPointData.TYPE_IMAGE){
                            continue;
                        }
                        for (ResObj resObj : dataImgs) {
                            if (resObj.name.endsWith(trackPointData.imgName)) {
                                team.markerObjs.add(resObj);
                            }
                        }
                    }
                    // Removing them from both lists keeps placed photos out of interpolation and
                    // out of the standalone teams.
                    dataImgs.removeAll(team.markerObjs);
                    imgs.removeAll(team.markerObjs);

                    //计算轨迹和图片的真实位置
                    int index = 0;
                    VLatLng preLatLng = null;
                    GpsRmcInfo pre = null;
                    // Walks GPS points and photos in time order together. Each photo at or before
                    // the current point is consumed; a photo after it waits for a later point.
                    // dataImgs keeps initImage's createTime order, which this single pass depends
                    // on.
                    for (GpsRmcInfo trackPosition : gpsRmcInfosList) {
                    	VLatLng location = trackPosition.getLatLng();
                        mBounds.putLagLng(location);
                        team.trackPoints.add(location);

                        while (index < dataImgs.size()) {
                            ResObj resObj = dataImgs.get(index);
                           if (resObj.createTime == trackPosition.time) {//等于点的时间，用点的坐标
                                team.posToMarkerObj.put(location, resObj);
                            } else if (resObj.createTime < trackPosition.time) {
                               if(pre!=null){//小于点的时间，用前后两点测量偏移
                                   // Linear interpolation between the previous and current point.
                                   // With lat 30.0 at t=100, lat 30.2 at t=110 and a photo at
                                   // t=105, the result is 30.2 - 0.2 / 10 * 5 = 30.1. Longitude is
                                   // computed the same way.
                                   VLatLng realPos = new VLatLng(location.latitude - (location.latitude - preLatLng.latitude) / (trackPosition.time - pre.time) * (trackPosition.time - resObj.createTime),
                                           location.longitude - (location.longitude - preLatLng.longitude) / (trackPosition.time - pre.time) * (trackPosition.time - resObj.createTime),
                                           location.gpsType);
                                   team.posToMarkerObj.put(realPos, resObj);
                               }else{//小于第一个点的时间，用第一个点的坐标
                                   // A photo before the first GPS point has no earlier point to
                                   // interpolate from, so it takes the first point's position.
                                   team.posToMarkerObj.put(location, resObj);
                               }

                            } else {//大于点的时间，说明图片比点多，更新点
                                break;
                            }
                            index++;
                        }
                        preLatLng = location;
                        pre = trackPosition;
                    }

                    // Every photo in this track's window has been placed, so none of them becomes
                    // a standalone team.
                    imgs.removeAll(dataImgs);
                }

                //没有轨迹的图片，每张单独成一个team
                for (ResObj resObj : imgs) {
                    ResTeamMap team = new ResTeamMap();
                    teams.add(team);

                    team.isTrack = false;
                    team.startTime = resObj.createTime;
                    team.startPos = resObj.getLatLng();
                    team.endPos = resObj.getLatLng();
                    team.markerObjs.add(resObj);
                }
                Collections.sort(teams);
            }

            @SuppressLint("UseSparseArrays")
            private ArrayList<MotionTrack> initTrack() {
				ArrayList<MotionTrack> tracks = new ArrayList<>();
				HashMap<Long, MotionTrack> vMarker = new HashMap<>();
				if (resFrag.childStorys != null) {
					for (Resfrag resfrag : resFrag.childStorys) {
						if (resfrag.track != null) {
							if (vMarker.containsKey(resfrag.track.createTime)) {
								if (vMarker.get(resfrag.track.createTime).totalTime < resfrag.track.totalTime) {//有些轨迹会重复，保留录制时间长的
									vMarker.put(resfrag.track.createTime, resfrag.track);
								}
							} else {
								vMarker.put(resfrag.track.createTime, resfrag.track);
							}
						}
					}
				}
				if (resFrag.track != null) {
					vMarker.put(resFrag.track.createTime, resFrag.track);
				}
				tracks.addAll(vMarker.values());
				Collections.sort(tracks, new Comparator<MotionTrack>() {
					@Override
					public int compare(MotionTrack lhs, MotionTrack rhs) {
						if (lhs.createTime > rhs.createTime) {
							return 1;
						} else if (lhs.createTime < rhs.createTime) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				return tracks;
			}

			@Override
			protected Integer doInBackground(Object... params) {
				initTeams();
				if (initStatus != status) {
					return -1;
				} else if (teams.isEmpty()) {
					return -2;
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A newer rebuild owns the map now, so this run neither draws nor changes
				// visibility.
				if (result == -1) {
					return;
				}

                if (result != -2) {
                    synchronized (markerOverlay) {
                        markers.clear();

                    	for (ResTeamMap team : teams) {
                            // lastPoint is null only before the first team, so the start marker
                            // goes at the first team's start position.
                            if (lastPoint == null) {
                                View startMarkerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
                                startMarkerView.setBackgroundResource(R.drawable.track_point_type_start);
                                Object markerOverlay;
                                if (GlobalConfig.IS_GOOGLE_MAP) {
                                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(startMarkerView));
                                    markerOverlay = new MarkerOptions().position(team.startPos.getGoogle()).icon(bitmap).anchor(0.5f, 0.5f);
                                } else {
                                    com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(startMarkerView);
                                    markerOverlay = new com.baidu.mapapi.map.MarkerOptions().position(team.startPos.getBaidu()).icon(bitmap);
                                }
                                travelMapCtrl.addOverlay(markerOverlay);
                            }

                            // Links the previous team's end to this team's start. On the first
                            // team this does nothing because lastPoint is still null.
                            drawTeamLink(lastPoint, team.startPos);
                            lastPoint = team.addMarkersAndLink();
                        }

                        // After the loop, lastPoint is the last team's end, where the end marker
                        // goes.
                        if (lastPoint != null) {
                            View sendMarkerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
                            sendMarkerView.setBackgroundResource(R.drawable.track_point_type_end);
                            Object markerOverlay;
                            if (GlobalConfig.IS_GOOGLE_MAP) {
                                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(sendMarkerView));
                                markerOverlay = new MarkerOptions().position(lastPoint.getGoogle()).icon(bitmap).anchor(0.5f, 0.5f);
                            } else {
                                com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(sendMarkerView);
                                markerOverlay = new com.baidu.mapapi.map.MarkerOptions().position(lastPoint.getBaidu()).icon(bitmap).anchor(0.5f, 0.5f);
                            }
                            travelMapCtrl.addOverlay(markerOverlay);
                        }
                    }
                }

				MapWrapLinear mapWrapperLinear = (MapWrapLinear)travelMapviewLayout.findViewById(R.id.travel_map_wrapper);
				// With nothing to show, every map container is hidden and the map view is detached
				// from its wrapper; isHasLocationInfo stays false, so the map cannot float.
				if (result == -2) {
					suspendMapView.setVisibility(View.GONE);
					travelMapLayout.setVisibility(View.GONE);
					travelMapviewLayout.setVisibility(View.GONE);
					if(mapWrapperLinear.getChildCount() > 0){
						mapWrapperLinear.removeView(travelMapView);
					}
					return;
				} else {
					// Enables doShowSuspendMapView and puts the map view back at index 0 if an
					// earlier run with no teams removed it.
					isHasLocationInfo = true;
					suspendMapView.setVisibility(View.VISIBLE);
					travelMapLayout.setVisibility(View.VISIBLE);
					travelMapviewLayout.setVisibility(View.VISIBLE);
					if (mapWrapperLinear.getChildCount() == 0) {
						mapWrapperLinear.addView(travelMapView, 0);
					}
				}

                try {
                    travelMapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
                    VLatLng bdLatLng = mBounds.getCenter();
                    int travel_mapview_height = getResources().getDimensionPixelSize(R.dimen.track_mapview_height_new);
                    // Before layout the map view's width is 0, so the zoom is first fitted to the
                    // display width and the track_mapview_height_new dimension, and refitted to
                    // the real size when it is known.
                    float baseZoom = mBounds.zoomLevel(dm.widthPixels, travel_mapview_height, mBounds);
                    if ((travelMapView.getWidth() != 0)) {
                        baseZoom = mBounds.zoomLevel(travelMapView.getWidth(), travelMapView.getHeight(), mBounds);
                    }
                    travelMapCtrl.moveCameraToLocation(bdLatLng, baseZoom, 1);
                    // Draws the merged photo markers at the new zoom. The listener only does this
                    // on later zoom changes.
                    updateMapMarker();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }

            }
        });
    }
	
	/**
	 * Builds the list as two header views (summary, then map) above the image rows, plus a footer
	 * with likes and the comment title. It sets up the map controls and measures the marker size.
	 * The comment adapter goes on the outer list and the image adapter on the inner header list.
	 */
	private void initView(Bundle savedInstanceState) {
		toTopBtn = findViewById(R.id.top_btn);
		commentListView = findViewById(R.id.onroad_travel_pull_refresh_list);
		mListview = commentListView.getRefreshableView();
		mheaderListView = mListview.getHeadListView();
		commentAdapter = new CommentListAdapter();
		commentListView.setAdapter(commentAdapter);

		mImageAdapter = new ImageAdapter();
		mheaderListView.addAdapter(mImageAdapter);
		mheaderListView.setDivider(null);

		View headView = View.inflate(this, R.layout.onroad_travel_detail_activity_list_head, null);
		mheaderListView.addHeaderView(headView);

		headerMapLayout = View.inflate(this, R.layout.onroad_travel_map_layout, null);
		mheaderListView.addHeaderView(headerMapLayout);

		View footView = View.inflate(this, R.layout.onroad_travel_comment_head_layout, null);
		mheaderListView.addFooterView(footView);
		// Comments page only when pulled from the end, which calls onRefresh and loads the next
		// page.
		commentListView.setMode(Mode.PULL_FROM_END);
		commentListView.setOnRefreshListener(this);

		commentNoView = footView.findViewById(R.id.comment_no);

		favGridView = (GridView) footView.findViewById(R.id.fav_gridView_layout);
		favGridView.setNumColumns(FAV_NUM);
		favAdapter = new FavListAdapter(favUsersList);
		favGridView.setAdapter(favAdapter);
        viewedNum = (TextView) footView.findViewById(R.id.viewed_num);
		listFav = (ImageView)footView.findViewById(R.id.list_fav);
        listFav.setOnClickListener(this);
        commentTitle = (TextView) footView.findViewById(R.id.middle_comment_title);
        iconMore = (ImageView) footView.findViewById(R.id.icon_more);
        iconMore.setOnClickListener(this);
        middleFavNum = (TextView) footView.findViewById(R.id.middle_fav_num);

		/*********header********/
		avatarIv = (CircleNetworkImageView) headView.findViewById(R.id.user_avatar);
		avatarIv.setDefaultImageResId(R.drawable.user_img_unknown_user);
		avatarIv.setOnClickListener(this);
		followTv = (TextView)findViewById(R.id.follow_tv);
		toggleLayout = (LinearLayout) headView.findViewById(R.id.toggle_layout);
		toggleButton = (ImageView)headView.findViewById(R.id.toggleBtn);
		toggleLayout.setOnClickListener(new FollowListener());
		userNickNameTv = (EmojiconTextView)headView.findViewById(R.id.user_nickname);
		designation = (ImageView)headView.findViewById(R.id.designation);
		fragDate = (TextView)headView.findViewById(R.id.frag_create_date);
		fragLoc = (TextView)headView.findViewById(R.id.frag_create_loc);
		fragLocImg = (ImageView)headView.findViewById(R.id.loc_flag);
		fragTitleTv = (EmojiconTextView)headView.findViewById(R.id.frag_title);
		fragDesTv = (EmojiconTextView)headView.findViewById(R.id.des_area);
		 
		favNumTv = (TextView)findViewById(R.id.fav_num);
		favImg = (ImageView)findViewById(R.id.fav_img);
        viewedNumTv = (TextView)findViewById(R.id.viewed_num);
		enshrineNumTv = (TextView)findViewById(R.id.enshrine_num);
		enshrineImg = (ImageView) findViewById(R.id.enshrine_img);
		
		findViewById(R.id.fav_area).setOnClickListener(this);
		findViewById(R.id.enshrine_area).setOnClickListener(this);
		findViewById(R.id.comment_area).setOnClickListener(this);
		findViewById(R.id.share_area).setOnClickListener(this);
		delArea = findViewById(R.id.delete_btn);
		delArea.setOnClickListener(this);
        
		travleCoverImg = (VNetworkImageView)headView.findViewById(R.id.travel_cover_img);
		travelTitle = (EmojiconTextView)headView.findViewById(R.id.travel_title);
		travelImgNum = (TextView)headView.findViewById(R.id.travel_img_size);
		travelVideoNum = (TextView)headView.findViewById(R.id.travel_video_size);
		travelVideoIcon = (ImageView)headView.findViewById(R.id.travel_siez_video_flag);
		travelBmlayout = (RelativeLayout)headView.findViewById(R.id.travel_title_bottom);
		travelBmCover = (RelativeLayout)headView.findViewById(R.id.travel_title_bottom_lv);

		suspendMapView = (RelativeLayout)findViewById(R.id.track_info_area_suspend);
		suspendBtn = (ImageButton)findViewById(R.id.travel_suspend_btn);
		suspendBtn.setOnClickListener(this);
		suspendShadow = findViewById(R.id.travel_map_suspend_shadow);
		travelMapLayoutSupend = (LinearLayout)findViewById(R.id.travel_map_layout_suspend);
		travelMapLayout = (LinearLayout)headerMapLayout.findViewById(R.id.travel_map_layout);
		travelMapviewLayout = headerMapLayout.findViewById(R.id.travel_mapview_wraplayout);
		mapViewWrap = (VMapView)headerMapLayout.findViewById(R.id.travel_map_wrapper);
		mapViewWrap.setParentView(mheaderListView);
		travelMapCtrl = mapViewWrap.getAdapter();
		travelMapView = travelMapCtrl.getMapView();
		travelMapCtrl.showScaleControl(false);
		travelMapCtrl.showZoomControls(false);
		travelMapCtrl.setCompassEnabled(false);
		travelMapCtrl.setOverlookingGesturesEnabled(false);
		travelMapCtrl.setRotateGesturesEnabled(false);
		View markerView = View.inflate(this, R.layout.track_marker_pup, null);
		// UNSPECIFIED specs measure the marker at its natural size; VMarker uses this size when
		// deciding which markers overlap.
		markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		markerW = markerView.getMeasuredWidth();
		markerH = markerView.getMeasuredHeight();
	}

	/**
	 * Opens the pager over all of allResobjs at the clicked index. isMulImage picks the one-third
	 * or the full cache size so the pager asks for the same size that was shown.
	 */
	private void intoImagePage(boolean isMulImage, int clickPosition) {
		Intent intent = null;
		intent = new Intent(getBaseContext(), OnroadImagesPagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putParcelableArrayListExtra("imgs_extr", (ArrayList<? extends Parcelable>)allResobjs);
		if(isMulImage) {
			intent.putExtra("extra_image_cache_width", multiWidth);
			intent.putExtra("extra_image_cache_height", multiHeight);
		} else {
			intent.putExtra("extra_image_cache_width", sigleWidth);
			intent.putExtra("extra_image_cache_height", sigleHeight);
		}
		// An index above the list size is changed to the last valid index.
		intent.putExtra("img_pos", clickPosition>allResobjs.size()?allResobjs.size()-1:clickPosition);
		startActivityForResult(intent, UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN);
	}

    /**
     * Modes backed by the server. They decide whether the more-menu is shown, which options it
     * lists, and whether markers bind remote or local paths.
     */
    private boolean isRemoteRes() {
		return showMode == SHOW_MODE_SHARE_DETAIL || showMode == SHOW_MODE_COMMENT || showMode == SHOW_MODE_REMOTE_ENSHIRE;
	}

	/**
	 * Reloads the story from the server. On success it replaces resFrag, bumps initStatus so older
	 * map tasks give up, rebuilds everything and appends comments. A missing story marks resFrag
	 * deleted and closes the screen. Other errors show the empty-comment hint if there are no
	 * comments.
	 */
	private void queryDataOnResume(final long resFragStoryId) {
		AsyncTask<Object, Void, SvrRstWrapper<Resfrag>> task = new AsyncTask<Object, Void, SvrRstWrapper<Resfrag>>() {
            @Override
			protected void onPreExecute() {
			}

            @Override
			protected SvrRstWrapper<Resfrag> doInBackground(Object... params) {
				return AppLib.getInstance().userMgr.storageMgr.querySingleFrag(resFragStoryId);
			}

			@Override
			protected void onPostExecute(SvrRstWrapper<Resfrag> result) {
				try {
					int resultCode = result.faultNo;
					if (resultCode == 0 && result.obj != null) {
					    // Views keep drawing from the field, so the new story must be assigned
					    // before initData runs.
					    resFrag = result.obj;
					    VLog.v(TAG, "queryDataOnResume favUsersList size" + favUsersList.size());
					    initStatus++;
						initData();
						VLog.v(TAG, "queryDataOnResume after initData size" + favUsersList.size());
						refreshComments(false);
					}else if(resultCode == SErrCode.FRAGMENT_ERR_NO_EXIST) {
						resFrag.isDeleted = true;
						OnroadTravelDetailActivity.this.finish();
						VToast.makeLong(R.string.svr_res_miss_err);
					}else {
						if(commentList == null || commentList.size() <= 0) {
							commentNoView.setText(getString(R.string.comm_commment_no));
							commentNoView.setVisibility(View.VISIBLE);
							commentTitle.setVisibility(View.GONE);
						}
						VToast.makeLong(R.string.svr_network_err);
					}
				} catch (Exception e) {
				}
			}
		};
		SystemUtils.asyncTaskExec(task);
	}

    /**
     * A reset fetches the first page. Otherwise the id of the last comment held, or -1 when none,
     * is the cursor for the next page. Results are merged without duplicates by ResComment
     * equality and sorted again. A null result means a network error; an empty one just ends the
     * pull.
     */
    private void refreshComments(final boolean resetData) {
        if(curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
            return;
        }

        AsyncTask<Object, Void, List<ResComment>> task = new AsyncTask<Object, Void, List<ResComment>>() {
			@Override
            protected List<ResComment> doInBackground(Object... params) {
				if(resetData) {
					return AppLib.getInstance().userMgr.storageMgr.queryResComments(resFragId, SHOW_COMMENT_START_PAGE_NUM, SHOW_COMMENT_PAGE_SIZE);
				}
				long minCommentId = -1;
				if(commentList != null && commentList.size()>0) {
					minCommentId = commentList.get(commentList.size()-1).id;
				}
				return AppLib.getInstance().userMgr.storageMgr.queryResComments(minCommentId, resFragId, SHOW_COMMENT_START_PAGE_NUM, SHOW_COMMENT_PAGE_SIZE);
            }

            @Override
			protected void onPostExecute(List<ResComment> result) {
				if(result != null && result.size()>0) {
					commentAdapter.notifyDataSetInvalidated();
					for(ResComment comment : result) {
						if(!commentList.contains(comment)){
							commentList.add(comment);
						}
					}
					if(commentList.size() > 0){
						Collections.sort(commentList);
					}
					commentAdapter.notifyDataSetChanged();
					//重置刷新在首页，不需要做分页处理；翻页时设置下一页数据参数
					if(!resetData) {
						// The page counter advances only when the list is full to a multiple of
						// 10: from 10 comments to page 2, while 15 leaves it unchanged. It stops
						// at SHOW_COMMENT_MAX_PAGE_NUM, after which no further loads run.
						if(commentList.size() % SHOW_COMMENT_PAGE_SIZE == 0) {
							curCommentPage = curCommentPage + 1;
							if(curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
								curCommentPage = SHOW_COMMENT_MAX_PAGE_NUM;
							}
						}
					}
				} else if(result == null) {
					VToast.makeLong(R.string.svr_network_err);
				}

				if(commentList.size() <= 0) {
					commentNoView.setText(getString(R.string.comm_commment_no));
					commentNoView.setVisibility(View.VISIBLE);
					commentTitle.setVisibility(View.GONE);
				} else {
					commentNoView.setVisibility(View.GONE);
					commentTitle.setVisibility(View.VISIBLE);
				}
				// Runs on every result, so the pull indicator always stops, including after an
				// error.
				commentListView.onRefreshComplete();
			}

        };
        SystemUtils.asyncTaskExec(task);
    }

	/**
	 * Rebuilds allResobjs as: the cover (type 1, carrying the story's description, location and
	 * commit date), then for each day its track thumbnail (type 4) followed by its media. The
	 * cover comes from the field resFrag and the days from the argument; initData passes the
	 * field, so both are the same story.
	 */
	private void refreshResData(Resfrag resfrag) {

		childStorys.clear();
		allResobjs.clear();
		imageHolderList.clear();
		if(!StringUtils.isEmpty(resFrag.coverPath)){
			ResObj resObj =  new ResObj();
			resObj.id = resFrag.id;
			if(StringUtils.isNetworkUrl(resFrag.coverPath)){
				resObj.remotePath = resFrag.coverPath;
			}else {
				resObj.localPath = resFrag.coverPath;
			}
			resObj.name = FileUtils.getFileName(resFrag.coverPath);
			resObj.type = 1;
			resObj.location = resFrag.location;
			resObj.des = resFrag.des;
			resObj.createTime = resFrag.commitDate;
			allResobjs.add(resObj);
		}
		// The story itself is the first day. When it has no child list, childStorys stays empty
		// and no day rows are built.
		if (resfrag.childStorys != null) {
			childStorys.add(resfrag);
			childStorys.addAll(resfrag.childStorys);
		}
		/**解析每天轨迹图片*/
		for (Resfrag resfragOneDay : childStorys) {
			if(resfragOneDay.track != null && resfragOneDay.track.thumbUrl!=null){
				ResObj resObj =  new ResObj();
				if(StringUtils.isNetworkUrl(resfragOneDay.track.thumbUrl)){
					resObj.remotePath = resfragOneDay.track.thumbUrl;
				}else {
					resObj.localPath = resfragOneDay.track.thumbUrl;
				}
				resObj.name = FileUtils.getFileName(resfragOneDay.track.thumbUrl);
				resObj.type = 4;
				resObj.location = resfragOneDay.track.getLocationAll(false);
				resObj.createTime = resfragOneDay.track.createTime;
				allResobjs.add(resObj);
			}
			if (resfragOneDay.resobjs != null && !resfragOneDay.resobjs.isEmpty()) {
				allResobjs.addAll(resfragOneDay.resobjs);
			}
		}
	}

	/**
	 * Removes only the first user with a matching id, then refreshes the grid and the visibility
	 * of the count and more-icon.
	 */
	private void removeFavUser(List<User> toRemoveUsers, User user) {
		Iterator<User> iterator = toRemoveUsers.iterator();
		while (iterator.hasNext()) {
			User temp = iterator.next();
			if(user.id == temp.id){
				iterator.remove();
				break;
			}
		}

		favAdapter.notifyDataSetChanged();
		favAdapter.refreshFavNum();
	}

	/**
	 * The editor receives the comment id and a hint of the reply prefix plus the author's name.
	 * onActivityResult uses the returned id to set replyToUser on the new comment.
	 */
	private void replayComment(ResComment comment) {
		if(comment != null) {
			Bundle data = new Bundle();
			data.putLong("extra_commentId", comment.id);
			if(comment.user != null) {
				data.putString("extra_hit", replayText + comment.user.getShowNickName());
			}
			comment(false, data);
		}
	}

	/**
	 * Loads an image into a view and records on it, under glide_image_holder, what was loaded so a
	 * click can find the matching entry. isMulImage=true asks for the full sigle size and false
	 * for the one-third multi size. The holder stores the negation because intoImagePage reads it
	 * the other way round. Nothing is loaded while the list reports it is moving.
	 */
	private void setImage(final VNetworkImageView imageView, String url,String averageColor, boolean isMoving,boolean isMulImage,boolean isBigCover) {
		if (isMoving) {
			return;
		}

		Object tag = imageView.getTag(R.id.glide_image_holder);
		ImgCacheHolder holder;
		// The holder and click listener are attached once per view; recycled views reuse them and
		// only the fields are overwritten.
		if (tag == null) {
			holder = new ImgCacheHolder();
			imageView.setTag(R.id.glide_image_holder, holder);
			imageView.setOnClickListener(imgOnclickListener);
		} else {
			holder = (ImgCacheHolder) tag;
		}
        holder.isMultiImage = !isMulImage;
		holder.isNetworkUrl = false;
        holder.path = url;
		holder.isFullSize = isBigCover;
        imageView.setBackgroundColor(getResources().getColor(R.color.comm_image_unload_bg_color));
        // Network images go through Glide using the server URL sized by RemoteUtils, with the
        // average colour as placeholder. Local files are decoded to a thumbnail on a background
        // thread.
        if (StringUtils.isNetworkUrl(url)) {
			holder.isNetworkUrl = true;
            if(isMulImage){
                Glide.with(this).load(RemoteUtils.getImgDownUrls(url, sigleWidth, sigleHeight))
                        .placeholder(new ColorDrawable(Color.parseColor("#"+ OnRoadFramgent.updateAvecolor(averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
            }else {
                Glide.with(this).load(RemoteUtils.getImgDownUrls(url, multiWidth,multiHeight))
                        .placeholder(new ColorDrawable(Color.parseColor("#"+OnRoadFramgent.updateAvecolor(averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
            }
        } else {
			final boolean isMul = isMulImage;
			final String imgUrl = url;
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    try {
                        if(isMul){
                            return ImgUtils.getImageThumbnail(imgUrl, sigleWidth, sigleHeight);
                        }else {
                            return ImgUtils.getImageThumbnail(imgUrl, multiWidth, multiHeight);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        return null;
                    }
                }

				@Override
                protected void onPostExecute(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
    }

	/**
	 * Scrolls both the outer and the header list smoothly and then jumps with setSelection, so
	 * they land on the position even if the smooth scroll stops short.
	 */
	private void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mListview.smoothScrollToPosition(pos);
			mheaderListView.smoothScrollToPosition(pos);
		}
		mheaderListView.setSelection(pos);
		mListview.setSelection(pos);
	}

	/**
	 * Sends the comment behind a login check. On success it clears the inline field, reloads the
	 * story so counts update, and reloads comments from the first page. The result code 65545
	 * shows the limt_error_tip text, with userMgr's lock time filled in when it has one. Any other
	 * non-zero code shows the network error.
	 */
	private void submitComment2Svr(final ResComment comment) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
            @Override
            public void onLogon(boolean isSucess) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        return AppLib.getInstance().userMgr.storageMgr.insertResComment2Svr(comment);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result == 0) {
                            VToast.makeLong(R.string.comment_add_ok);
                            newCommentEt.setText("");
                            VLog.v(TAG, "submitComment2Svr favUsersList size" + favUsersList.size());
                            queryDataOnResume(resFragId);
                            refreshComments(true);
                        } else {
                            if (65545 == result) {
                                if (!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                    String message = MessageFormat.format(getString(R.string.limt_error_tip),
                                            AppLib.getInstance().userMgr.getLockTime());
                                    VToast.makeLong(message);
                                } else {
                                    VToast.makeLong(R.string.account_share_commit_limt_error);
                                }
                            } else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                        }
                    }
                });
            }
        });
	}

	private void submitEnshrine2Svr(final Resfrag resfrag) {
		ServerUiUtils.checkLogonAndDoSomething(this, new OnroadTravelDetailActivityEnshrineLogonCallback(this, resfrag));
	}

	/**
	 * The request depends on the current favByMe: unlike when set, like when not. Local state
	 * changes only on result 0. With favCount 4 and favByMe false, success gives 5 and true, and
	 * the user is put first in the liker grid.
	 */
	private void submitFav2Svr() {
		ServerUiUtils.checkLogonAndDoSomething(this,new OnLogonCallback() {
			@Override
			public void onLogon(boolean isSucess) {
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						if(resFrag.favByMe) {
							return AppLib.getInstance().userMgr.storageMgr.optResFav(null, false, resFragId);
						} else {
							ResFav resFav = new ResFav();
							resFav.fragId = resFragId;
							return AppLib.getInstance().userMgr.storageMgr.optResFav(resFav, true, resFragId);
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						if(result == 0) {
							if(resFrag.favByMe) {
								resFrag.favCount--;
							} else {
								resFrag.favCount++;
							}
							resFrag.favByMe = !resFrag.favByMe;
							favNumTv.setText(String.valueOf(resFrag.favCount));
							if(resFrag.favByMe){
								favImg.setImageResource(R.drawable.icon_list_dianzan2);
                                listFav.setImageResource(R.drawable.icon_list_dianzan2);
								addFavUser(favUsersList, AppLib.getInstance().userMgr.getUser());
							}else {
								favImg.setImageResource(R.drawable.icon_list_dianzan_off2);
                                listFav.setImageResource(R.drawable.icon_list_dianzan_off2);
								removeFavUser(favUsersList, AppLib.getInstance().userMgr.getUser());
							}
						} else {
							VToast.makeLong(R.string.svr_network_err);
						}
					}
				});
			}
		});
	}

	/**
	 * Only the SIGN_NEICE type shows a badge; every other type hides the view.
	 */
	private void upDateUserDesignation(Resfrag userFrag) {
		int bgColor = -1;

		if(userFrag.user.getShowDesignationType() == SIGN_NEICE){
			bgColor = R.drawable.icon_neice_user;
		}else{
			bgColor = -1;
		}
		if(bgColor > 0){
			designation.setVisibility(View.VISIBLE);
			designation.setImageResource(bgColor);
		}else{
			designation.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the first FAV_NUM likers. initData runs this on each rebuild without clearing
	 * favUsersList, so cleanData drops users already present. Stories with a negative id are
	 * skipped, and a network exception gives null and changes nothing.
	 */
	private void updateFavData(){
		if(resFrag.id<0){
			return;
		}
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<User>>() {
			@Override
			protected List<User> doInBackground(Object... params) {
				try {
					return AppLib.getInstance().userMgr.storageMgr.fragDao.queryFavUser(resFrag.id, SHOW_COMMENT_START_PAGE_NUM,FAV_NUM);
				} catch (CommNetworkException e) {
					VLog.e(TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<User> result) {
				if(result == null){
					return;
				}else{
					List<User> cleandData = cleanData(result);
					favUsersList.addAll(cleandData);
					favAdapter.notifyDataSetChanged();
				}
			}

		});
	}
	
	/**
	 * Removes the previous photo-marker overlays, merges markers by the current zoom bounds and
	 * adds one overlay per merged group. Groups of more than one show their count on the
	 * track_marker_normol background. Each overlay carries key_path for the marker click listener:
	 * a snippet for Google Maps, a Bundle for Baidu.
	 */
	private void updateMapMarker() {
	    try {
	        for (Object overlay : markerOverlay) {
                travelMapCtrl.removeOverlay(overlay);
            }
            markerOverlay.clear();

            Map<VMarker, VMarker.MergeInfo> overlay = VMarker.mergeMarkers(travelMapCtrl.getZoomBound(), markers);
            for (Entry<VMarker,VMarker.MergeInfo> entry : overlay.entrySet()){
                // A merged group without a position cannot be placed, so it gets no overlay.
                if (entry.getKey().lg == null) {
                    continue;
                }

                View markerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
                if (entry.getValue().num > 1) {
                    markerView.setBackgroundResource(R.drawable.track_marker_normol);
                    ((TextView)markerView.findViewById(R.id.num_text)).setText(""+entry.getValue().num);
                }

                Bundle bundle = new Bundle();
                bundle.putString("key_path", entry.getValue().firstObj().toString());
                Object markerOverlay;
                if (GlobalConfig.IS_GOOGLE_MAP) {
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(markerView));
                    markerOverlay = new MarkerOptions().position(entry.getKey().lg.getGoogle()).icon(bitmap)
                            .snippet(VMapMarker.extraInfoGoogle("key_path", entry.getValue().firstObj().toString()));
                } else {
                    com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(markerView);
                    markerOverlay = new com.baidu.mapapi.map.MarkerOptions().position(entry.getKey().lg.getBaidu()).icon(bitmap).extraInfo(bundle);
                }
                // Keeps the handle addOverlay returns so the next call can remove this overlay
                // before drawing again.
                this.markerOverlay.add(travelMapCtrl.addOverlay(markerOverlay));
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
	}
    
    /**
     * Writes counts, like and favourite icons, author details, date and location into the header
     * and footer from the field resFrag; the frag argument is not read. Preview mode, when someone
     * is logged on, replaces the avatar and name with the current user's local cover and name.
     */
    private void updateViewData(Resfrag frag) {

        String userName = resFrag.user == null ? "" : resFrag.user.getShowNickName();
    	fragTitleTv.setString(userName);
        fragDesTv.setVisibility(View.GONE);
    	favNumTv.setText(String.valueOf(resFrag.favCount));
        middleFavNum.setText(String.valueOf(resFrag.favCount));
    	if(resFrag.favByMe){
    		favImg.setImageResource(R.drawable.icon_list_dianzan2);
            listFav.setImageResource(R.drawable.icon_list_dianzan2);
        }else{
        	favImg.setImageResource(R.drawable.icon_list_dianzan_off2);
            listFav.setImageResource(R.drawable.icon_list_dianzan_off2);
        }

        viewedNumTv.setText(String.valueOf(resFrag.showViewedCount));
        enshrineNumTv.setText(String.valueOf(resFrag.enshrineCount));
        // Local stories also count as favourited when LocalStoryService has them, even if
        // enshrineByMe is false.
        if (resFrag.enshrineByMe || (resFrag.isLocalResFrag()&&resFrag.isEnshrine())) {
        	enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
		} else {
			enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
		}

        String viewNumText = MessageFormat.format(getString(R.string.viewed_num), String.valueOf(resFrag.showViewedCount));
        viewedNum.setText(viewNumText);

        if (resFrag.user != null) {
			avatarIv.setImageUrl(RemoteUtils.getImgDownUrls(resFrag.user.coverPath));
			userNickNameTv.setString(resFrag.user.getShowNickName());
			upDateUserDesignation(resFrag);
		}

        if (showMode == SHOW_MODE_PREVIEW && AppLib.getInstance().userMgr.isLogon()) {
			User user = AppLib.getInstance().userMgr.getUser();
			if (user != null && !StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
				avatarIv.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
			}
			String name = user == null ? "" : user.getShowNickName();
			fragTitleTv.setString(name);
		}

        fragDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), resFrag.commitDate));
		if (StringUtils.isEmpty(resFrag.location)) {
			fragLocImg.setVisibility(View.INVISIBLE);
			fragLoc.setVisibility(View.INVISIBLE);
		} else {
			fragLocImg.setVisibility(View.VISIBLE);
			fragLoc.setVisibility(View.VISIBLE);
			fragLoc.setText(resFrag.location);
		}
		// Empty locations show comm_unknown text, though the views above are INVISIBLE in that
		// case.
		fragLoc.setText(StringUtils.isEmpty(resFrag.location)? getString(R.string.comm_unknown):resFrag.location);
    }

	/**
	 * Hands resFrag back to the caller, with its deleted flag, like and favourite state, as the
	 * result. If the screen was opened with "extra_jumpInto_main", it also brings MainActivity
	 * forward, clearing the screens above it.
	 */
	@Override
	public void finish() {
		if(resFrag != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_resfrag", (Parcelable) resFrag);
			setResult(RESULT_OK, intent);
		}
		if(isJumpMainActivity) {
			Intent intent = new Intent(OnroadTravelDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

	/**
	 * Acts only on the first callback. With a network and a valid id it reloads the story from the
	 * server, unless in preview mode without isNeedReinitAllData. Comment mode opens the editor
	 * straight away. Without a network it shows the empty-comment hint.
	 */
	@Override
	protected void onInternetResult(boolean isNetworkConnected) {
		if(isFirstShow) {
			isFirstShow = false;
			if ((isNeedReinitAllData || showMode != SHOW_MODE_PREVIEW) && isNetworkConnected && resFragId >= 0) {
				if(showMode == SHOW_MODE_COMMENT) {
					comment(false, null);
				}
				queryDataOnResume(resFragId);
			}
			if(!isNetworkConnected) {
				if(commentList == null || commentList.size() <= 0) {
					commentNoView.setText(getString(R.string.comm_commment_no));
					commentNoView.setVisibility(View.VISIBLE);
					commentTitle.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Ignores cancelled results and results without data. Handles three cases: a submitted comment
	 * or reply from the editor, a user returned from a profile screen to refresh the follow
	 * button, and edited story fields to write into resFrag.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
        switch(requestCode) {
            case REQ_CODE_EMOJI:
            	boolean isOk = data.getBooleanExtra("extra_submit", false);
            	String spanStr = data.getStringExtra("extra_spannable");
            	VLog.v(TAG, "before resvered:"+spanStr);
                VLog.v(TAG, "onActivityResult comment size" + favUsersList.size());
                long commentId = data.getLongExtra("extra_commentId", -1);
            	if(isOk && !StringUtils.isEmpty(spanStr)) {
            		ResComment comment = new ResComment();
            		comment.commitDate = System.currentTimeMillis();
            		comment.comment = spanStr;
            		comment.fragId = resFragId;
            		// Only ids above 0 are replies. The reply target is looked up in the comments
            		// on screen and skipped if it is no longer there.
            		if(commentId > 0) {
            			ResComment userComment = getCommentById(commentId);
            			if(userComment != null && userComment.user != null) {
            				comment.replyToUser = userComment.user;
            			}
            		}
            		submitComment2Svr(comment);
            	}
			break;
            case UPDATE_INFO:
                User user = (User) data.getParcelableExtra("user_from_other");
                updateFollowBtn(new Attention(user));
                break;
            case UiConst.REQUEST_CODE_ONROAD_EIDT_OPERATE_RESULT:
                long resId = data.getLongExtra("Resfrag.id", -1);
                if(resId != -1) {
                    if(resFrag != null) {
                        resFrag.title = data.getStringExtra("Resfrag.title");
                        resFrag.des = data.getStringExtra("Resfrag.des");
                        resFrag.location = data.getStringExtra("Resfrag.location");
                        if(resFrag.track != null) {
                            resFrag.track.startPos = data.getStringExtra("MotionTrack.startPos");
                            resFrag.track.endPos = data.getStringExtra("MotionTrack.endPos");
                            // A track thumbnail already set is kept; only an empty one is filled
                            // from the edit result.
                            if(StringUtils.isEmpty(resFrag.track.thumbUrl)) {
                                resFrag.track.thumbUrl = data.getStringExtra("MotionTrack.thumbUrl");
                            }
                        }
                        updateViewData(resFrag);
                    }
                }
                break;
            default:
            	break;
        }
    };

    /**
     * The comment field, the comment area and the emoji button all open the full editor. The send
     * button posts the inline text directly, but only when it is not empty.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
            case R.id.btn_to_show_emojs:
                comment(true, null);
                break;
            case R.id.comment_area:
            case R.id.edit_emoj_content:
                comment(false, null);
                break;
            case R.id.btn_send_emoj_content:
                String commentStr = newCommentEt.getText().toString();
                if (commentStr.length() > 0) {
                    ResComment comment = new ResComment();
                    comment.commitDate = System.currentTimeMillis();
                    comment.comment = commentStr;
                    comment.fragId = resFragId;
                    submitComment2Svr(comment);
                }
                break;
            case R.id.fav_area:
                addFav();
                break;
            case R.id.list_fav:
                addFav();
                break;
            case R.id.enshrine_area:
                addEnshrine();
                break;
            case R.id.share_area:
                doShare(v);
                break;
            case R.id.delete_btn:
                // Delete works only in the local modes and only after a login check. In other
                // modes a tap does nothing.
                if(showMode == SHOW_MODE_LOCAL_DETAIL || showMode == SHOW_MODE_LOCAL_ENSHIRE) {
                    ServerUiUtils.checkLogonAndDoSomething(this, new OnLogonCallback() {
                        public void onLogon(boolean isSucess) {
                            confirmDelete();
                        }
                    });
                }
                break;
            case R.id.travel_suspend_btn:
                // Flips the user's toggle and applies it at once with the current scroll
                // permission. onPlay reuses this by calling onClick(suspendBtn).
                isShowSuspendMap = !isShowSuspendMap;
                doShowSuspendMapView(isAllowSuspendShow, isShowSuspendMap);
                break;
            case R.id.top_btn:
                setListViewPos(0);
                toTopBtn.setVisibility(View.GONE);
                break;
            case R.id.user_avatar:
                User user = resFrag.user;
                // Opens the author's profile only for a user with a login name and a positive id.
                // The result returns as UPDATE_INFO to refresh the follow button.
                if (user != null && !StringUtils.isEmpty(user.loginName) && user.id > 0) {
                    Intent intent;
                    if (GlobalConfig.isRoadEyesVersion()) {
                        intent = new Intent(this, UserInfoActivityRE.class);
                    } else {
                        intent = new Intent(this, PersonalHomePageActivity.class);
                        intent.putExtra("show_user", (Parcelable) user);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("extra_user", (Parcelable) user);
                    startActivityForResult(intent, UPDATE_INFO);
                }
                break;
            case R.id.icon_more:
                if (favUsersList == null) {
                    return;
                }
                Intent intent = new Intent(OnroadTravelDetailActivity.this, FavDetailUserActivity.class);
                intent.putExtra("max_fav_num", resFrag.favCount);
                intent.putExtra("frag_id", resFrag.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * init must come first because initView and initData use its sizes and its resFrag.
     * initListener must follow initView because it uses the map controller created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onroad_travel_detail_activity);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getSupportActionBar().setTitle(R.string.onroad_new_travel_detail);
		sharePlatformHandler = new ShareThirdPlatformHandler(this, null);
		setGestureEnable(true);
		init();
		initView(savedInstanceState);
		initEmojViews();
		initListener();
		// Nearby mode becomes share-detail. When the story has no remoteLink, initData is skipped
		// here and isNeedReinitAllData is set, leaving the build to the server reload in
		// onInternetResult.
		if(showMode == SHOW_MODE_NEARBY) {
			showMode = SHOW_MODE_SHARE_DETAIL;
			if(StringUtils.isEmpty(resFrag.remoteLink)) {
				isNeedReinitAllData = true;
				return;
			}
		}
		initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(isRemoteRes()) {
    		getMenuInflater().inflate(R.menu.menu_share_detail_more, menu);
    	}
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
        	sharePlatformHandler.onDestroy();
			if (this.travelMapCtrl != null) {
				this.travelMapCtrl.onDestroy();
			}
        } catch (Exception e) {

        }
    }
    
    /**
     * A right swipe closes the screen only when there is no map wrapper or it reports resumed.
     */
    @Override
	public boolean onHorizentalSlide(boolean isSlideToRight, int startX) {
		if(isSlideToRight && (mapViewWrap == null || mapViewWrap.isResume())) {
			finish();
			return true;
		}
		return false;
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
		this.travelMapCtrl.onLowMemory();
    }

    /**
     * For remote stories the more-menu item at index 0 is favourite or unfavourite, 1 is report
     * and 2 is delete. Delete is listed only for the author or an admin who is logged on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.more_menu:
				DialogInterface.OnClickListener dlgBtnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								submitEnshrine2Svr(resFrag);
								break;
							case 1:
								Intent intent = new Intent(OnroadTravelDetailActivity.this, OnRoadReportActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("key_story_id", resFrag.id);
								startActivity(intent);
								break;
							case 2:
								if(showMode == SHOW_MODE_LOCAL_DETAIL||showMode == SHOW_MODE_LOCAL_ENSHIRE) {
									confirmDelete();
								} else {
									ServerUiUtils.checkLogonAndDoSomething(OnroadTravelDetailActivity.this, new OnLogonCallback() {
										@Override
										public void onLogon(boolean isSucess){
											confirmDelete();
										}
									});
								}
								break;
						}
					}
				};
				String[] strings;

				if(isRemoteRes()){
					User user = AppLib.getInstance().userMgr.getUser();
					if (user != null && resFrag.user != null && (resFrag.user.id == user.id || AppLib.getInstance().userMgr.isAdmin(user)) && user.isLogon) {
						if(resFrag.enshrineByMe) {
							strings = new String[] { getString(R.string.comm_btn_unfave), getString(R.string.comm_btn_report), getString(R.string.comm_btn_delete)};
						} else {
							strings = new String[] { getString(R.string.comm_btn_fave), getString(R.string.comm_btn_report),getString(R.string.comm_btn_delete)};
						}
					} else {
						if(resFrag.enshrineByMe) {
							strings = new String[] { getString(R.string.comm_btn_unfave), getString(R.string.comm_btn_report)};
						} else {
							strings = new String[] { getString(R.string.comm_btn_fave), getString(R.string.comm_btn_report)};
						}
					}
				} else {
					strings = new String[] { getString(R.string.comm_btn_delete)};
				}
				AlertDialog.Builder builderMore = new AlertDialog.Builder(this);
				builderMore.setItems(strings, dlgBtnListener);
				AlertDialog dialogMore = builderMore.create();
				dialogMore.show();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoOperateMgr.getInstance().onPause(this);
    }
    
    @Override
    public void onIntoFullPlay(Activity context, VVideoView player, String url) {
    }
    
    @Override
    public void onPause(Activity context, VVideoView player, String url) {
        
    }

    /**
     * Full-screen play hides the player's info layout. Inline play marks isVideoPlaying and, if
     * the floating map is on, turns it off through the suspend button so the map returns to the
     * header while the video plays.
     */
    @Override
    public void onPlay(Activity context, VVideoView player, String url, boolean isFullScreen) {
    	if(isFullScreen) {
    		player.setvideoInfoLayoutVisiable(false);
    	} else {
    		isVideoPlaying = true;
        	if(isShowSuspendMap) {
        		onClick(suspendBtn);
        	}
    	}
    }

    @Override
    public void onRefresh(PullToRefreshBase<ContentListView> refreshView) {
    	refreshComments(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAttention(resFrag.user);
        VideoOperateMgr.getInstance().onResume(this);
        if(getIntent().getBooleanExtra("is_need_expand_commoent", false)) {
            getIntent().removeExtra("is_need_expand_commoent");
            comment(false, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		travelMapCtrl.onSaveInstanceState(outState);
    }
    
    /**
     * Clears isVideoPlaying so the map may float again, and restores the info layout hidden by
     * onPlay.
     */
    @Override
    public void onStop(Activity context, VVideoView player, String url) {
        isVideoPlaying = false;
        player.setvideoInfoLayoutVisiable(true);
    }
    
    /**
     * Hides the button when there is no author or attention, or when the author is the logged-on
     * user. Type 1 and type 2 show the followed state with different icons and no click handler.
     * Any other type shows the follow button with a new FollowListener. The type is also copied
     * into resFrag.user, which FollowListener reads.
     */
    public void updateFollowBtn(Attention attention){
        if (resFrag.user == null || attention == null) {
            toggleLayout.setVisibility(View.GONE);
            return;
        }
        resFrag.user.attentionType = attention.attentionType;
    	if (AppLib.getInstance().userMgr.getUser() != null && attention.id == AppLib.getInstance().userMgr.getUser().id) {
    		toggleLayout.setVisibility(View.GONE);
    		return;
    	}
        switch (attention.attentionType) {
            case 1:
                toggleLayout.setOnClickListener(null);
                followTv.setText(R.string.onroad_follows_already);
                followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
                toggleButton.setBackgroundResource(R.drawable.icon_follow);
                break;
            case 2:
                toggleLayout.setOnClickListener(null);
                followTv.setText(R.string.onroad_follows_already);
                followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
                toggleButton.setBackgroundResource(R.drawable.icon_both_follow);
                break;
            default:
                toggleLayout.setOnClickListener(new FollowListener());
                followTv.setText(R.string.onroad_add_follow);
                followTv.setTextColor(getResources().getColor(R.color.comm_text_color_theme));
                toggleButton.setBackgroundResource(R.drawable.icon_no_follow);
                break;
        }
    }
	/**
	 * A time-ordered group drawn on the map: either a GPS track with the photos taken along it, or
	 * a single photo with no track. Sorting by startTime sets the order in which teams are linked.
	 */
	public class ResTeamMap implements Comparable<ResTeamMap>{
		boolean isTrack;
		long startTime; //群组起始时间
		long endTime;   //群组结束时间
		VLatLng startPos;  //群组起始位置
		VLatLng endPos;    //群组结束位置
		List<VLatLng> trackPoints;   //轨迹点
		HashMap<VLatLng, ResObj> posToMarkerObj = new HashMap<>(); //marker位置-对象
		ArrayList<ResObj> markerObjs = new ArrayList<>(); //轨迹重合的marker对象


		/**
		 * Adds photo markers and draws the team. A non-track team returns its start right after
		 * its single marker. For a track, it adds markers for placed photos and for interpolated
		 * ones, with a short link from each interpolated track position to the photo's own
		 * location, then draws the track polyline and returns its end.
		 */
		VLatLng addMarkersAndLink(){
            //画轨迹和marker
			for (ResObj resObj : markerObjs) {
				VLatLng pos = resObj.getLatLng();
				// Remote modes bind the remote path, others the local path; the marker click
				// listener compares against both.
				String path = isRemoteRes() ? resObj.remotePath : resObj.localPath;
				markers.add(new VMarker(pos, markerW, markerH).bind(path));
				if(isTrack){
					continue;
				}
				return startPos;
			}
			for(Entry<VLatLng, ResObj> entry : posToMarkerObj.entrySet()) {
                ResObj resObj = entry.getValue();
                VLatLng pos = resObj.getLatLng();
                String path = isRemoteRes()? resObj.remotePath : resObj.localPath;
				markers.add(new VMarker(entry.getValue().getLatLng(), markerW, markerH).bind(path));
				drawTeamLink(entry.getKey(), pos);
			}

			Object options;
			if (GlobalConfig.IS_GOOGLE_MAP) {
				List<LatLng> googleLatLngs = MapUtils.getGGLatlng(trackPoints);
				options = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(googleLatLngs).zIndex(1000f);
			} else {
				List<com.baidu.mapapi.model.LatLng> baiduLatLngs = MapUtils.getBDLatlng(trackPoints);
				options = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(baiduLatLngs).zIndex(1000);
			}
			travelMapCtrl.addOverlay(options);

			return endPos;
        }

		/**
		 * Orders by startTime ascending and returns 0 for equal times. A null argument always
		 * compares as greater.
		 */
		@Override
		public int compareTo(ResTeamMap another) {
			if(another != null){
				if(this.startTime <= another.startTime){
					return this.startTime < another.startTime?-1:0;
				}
			}
			return 1;
		}
	}

    /**
     * Draws a two-point line with the same width, colour and z-index as a track. It returns
     * without drawing when either end is null, as for the first team.
     */
    private void drawTeamLink(VLatLng pre, VLatLng cur) {
        if (pre == null || cur == null) {
            return;
        }

		ArrayList<VLatLng> points = new ArrayList<>();
		points.add(pre);
		points.add(cur);
		Object overlayOptions;
		if (GlobalConfig.IS_GOOGLE_MAP) {
			List<LatLng> googleLatLngs = MapUtils.getGGLatlng(points);
			overlayOptions = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(googleLatLngs).zIndex(1000f);
		} else {
			List<com.baidu.mapapi.model.LatLng> baiduLatLngs = MapUtils.getBDLatlng(points);
			overlayOptions = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(baiduLatLngs).zIndex(1000);
		}
		travelMapCtrl.addOverlay(overlayOptions);
	}

    /**
     * Maps a clicked image back to its allResobjs index by path. The cover stops at the first
     * match; grid images keep the last match; if nothing matches, index 0 is used. If the same
     * path is at 0 and 5, the cover opens 0 and a grid image opens 5.
     */
    private OnClickListener imgOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ImgCacheHolder holder = (ImgCacheHolder) v.getTag(R.id.glide_image_holder);
            //封面图取第一个匹配项，其余取最后一个匹配项
            int pos = 0;
            int lastMatchPos = 0;
            while (true) {
                if (pos >= allResobjs.size()) {
                    pos = lastMatchPos;
                    break;
                }
                ResObj obj = allResobjs.get(pos);
                // A network image is matched on remotePath and a local one on localPath, as
                // recorded by setImage.
                if (holder.isNetworkUrl) {
                    if (holder.path.equals(obj.remotePath)) {
                        if (holder.isFullSize) {
                            break;
                        }
                        lastMatchPos = pos;
                    }
                } else if (holder.path.equals(obj.localPath)) {
                    if (holder.isFullSize) {
                        break;
                    }
                    lastMatchPos = pos;
                }
                pos++;
            }
            intoImagePage(holder.isMultiImage, pos);
        }
    };

    private CompoundButton.OnCheckedChangeListener followChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setEnabled(false);
                return;
            }
            final User user = resFrag.user;
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    AppLib.getInstance().userMgr.doAttentionOpt(user, true, false);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    buttonView.setEnabled(false);
                }
            });
        }
    };

    /**
     * Opens the trace detail for the day whose track cover was tapped, passing the current show
     * mode. It returns early when the field resFrag has no track; the local variable of the same
     * name below shadows that field.
     */
    private OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.track_cover_img:
                    if (resFrag.track == null) {
                        return;
                    }
					// The row position is used as an index into imageHolderList. Only header rows
					// carry this tag, and each of them holds its day's story.
					int position = (Integer)v.getTag(R.id.track_cover_img);
					Resfrag resFrag = imageHolderList.get(position).trackFrag;
                    Intent intent = new Intent(OnroadTravelDetailActivity.this, TraceDetailActivity.class);
                    intent.putExtra("extra_resfrag", (Parcelable) resFrag);
                    intent.putExtra("from_which_activity", "OnroadTravelDetailActivity");
                    intent.putExtra("from_which_mode", showMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * Handles clicks inside comment rows through the Holder stored as each view's tag. A tap on
     * the row or the reply icon replies to that comment. A tap on the avatar opens the commenter's
     * profile.
     */
    private OnClickListener imgListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_comment:
                case R.id.root:
                    Holder Holder = (com.bririrex.app.ui.activity.OnroadTravelDetailActivity.Holder) v.getTag();
                    // A position past the end gives a null comment, which replayComment ignores.
                    ResComment comment = Holder.position < commentList.size() ? commentList.get(Holder.position) : null;
                    replayComment(comment);
                    break;
                case R.id.user_avatar:
                    Holder h = (com.bririrex.app.ui.activity.OnroadTravelDetailActivity.Holder) v.getTag();
                    ResComment tmpComment = commentList.get(h.position);
                    User user = tmpComment.user;
                    if (user != null) {
                        Intent intent = null;
                        if(GlobalConfig.isRoadEyesVersion()){
                            intent = new Intent(OnroadTravelDetailActivity.this, UserInfoActivityRE.class);
                        }else{
                            intent = new Intent(OnroadTravelDetailActivity.this, PersonalHomePageActivity.class);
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
     * Adapter for the day rows in imageHolderList. Each row is either a day header, a big image or
     * video, or a row of up to three small images. HeaderListAdapter passes isMoving, which
     * setImage uses to skip loading during scrolls.
     */
    class ImageAdapter extends HeaderListAdapter {
        @Override
        public int getCount() {
            return imageHolderList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageHolderList.get(position);
        }

        @Override
        public View getView(int position, View convertView, boolean isMoving) {
            ImageHolder holder;
            View view = null;
            // Fixed sizes are set once per inflated view, and each video view is registered with
            // VideoOperateMgr once, when inflated; recycled views keep both.
            if (convertView == null) {
                holder = new ImageHolder();
                view = View.inflate(OnroadTravelDetailActivity.this, R.layout.onroad_travel_every_day_layout, null);
                holder.headerLayout = view.findViewById(R.id.every_day_header_layout);
                holder.contentLayout = view.findViewById(R.id.every_day_content_layout);
                holder.headerNumText = (TextView)view.findViewById(R.id.every_day_num_text);
                holder.publishText = (TextView)view.findViewById(R.id.every_day_publish_text);
                holder.desText = (EmojiconTextView)view.findViewById(R.id.every_day_des_text);
                holder.trackLayout = view.findViewById(R.id.every_day_track_layout);
                holder.trackCoverImg = (VNetworkImageView)view.findViewById(R.id.track_cover_img);
            	holder.driveScoreLayout = (OnRoadDriveScoreLayout)view.findViewById(R.id.onroad_drive_score);
                holder.bigContentLayout = view.findViewById(R.id.content_img_big_layout);
                holder.smallContentLayout = view.findViewById(R.id.content_img_small_layout);

                holder.bigParentView = view.findViewById(R.id.img_big_parentview);
                holder.bigImg = (VNetworkImageView)view.findViewById(R.id.img_big_view);
                holder.bigDesText = (EmojiconTextView)view.findViewById(R.id.img_big_des_text);
                holder.bigLocationLayout = view.findViewById(R.id.img_big_location_layout);
                holder.bigLocationText = (TextView)view.findViewById(R.id.img_big_location_text);
                holder.videoView = (VVideoView)view.findViewById(R.id.video_view);

                holder.smallLayout1 = view.findViewById(R.id.img_small_layout1);
                holder.smallLayout2 = view.findViewById(R.id.img_small_layout2);
                holder.smallLayout3 = view.findViewById(R.id.img_small_layout3);
                holder.smallImg1 = (VNetworkImageView)view.findViewById(R.id.img_small_1);
                holder.smallImg2 = (VNetworkImageView)view.findViewById(R.id.img_small_2);
                holder.smallImg3 = (VNetworkImageView)view.findViewById(R.id.img_small_3);
                holder.smallLocation1 = view.findViewById(R.id.img_small_location1);
                holder.smallLocation2 = view.findViewById(R.id.img_small_location2);
                holder.smallLocation3 = view.findViewById(R.id.img_small_location3);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bigImageWidth,bigImageHeight);
                holder.trackCoverImg.setLayoutParams(params);
                holder.trackCoverImg.setScaleType(ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(bigImageWidth,bigImageHeight);
                view.findViewById(R.id.img_big_parentview).setLayoutParams(params);
                holder.bigParentView.setLayoutParams(params);
                holder.bigImg.setScaleType(ScaleType.CENTER_CROP);

                params = new LinearLayout.LayoutParams(smallImageWidth, smallImageHeight);
                holder.smallLayout1.setLayoutParams(params);
                holder.smallImg1.setScaleType(ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(bigImageWidth,bigImageHeight);
                holder.videoView.setLayoutParams(params);
                holder.videoView.setSportViewLayout(bigImageWidth,bigImageHeight);
                VideoOperateMgr.getInstance().registerVideoView(OnroadTravelDetailActivity.this, holder.videoView);


                params = new LinearLayout.LayoutParams(smallImageWidth, smallImageHeight);
                params.leftMargin = smallImgSpace;
                holder.smallLayout2.setLayoutParams(params);
                holder.smallImg2.setScaleType(ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(smallImageWidth, smallImageHeight);
                params.leftMargin = smallImgSpace;
                holder.smallLayout3.setLayoutParams(params);
                holder.smallImg3.setScaleType(ScaleType.CENTER_CROP);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ImageHolder)view.getTag();
            }

            mHolderInfo holderInfo = (mHolderInfo)getItem(position);
            // Header rows return early, so none of the content fields below are read for them.
            if (holderInfo.isDayHeader) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.headerNumText.setText(holderInfo.dayNumText);
                holder.publishText.setText(holderInfo.dayPublishDate);
                if (StringUtils.isEmpty(holderInfo.dayDes)) {
                    holder.desText.setVisibility(View.GONE);
                } else {
                    holder.desText.setVisibility(View.VISIBLE);
                    holder.desText.setString(holderInfo.dayDes);
                }

                if (holderInfo.hasTrack) {
                    holder.trackLayout.setVisibility(View.VISIBLE);
                    setImage(holder.trackCoverImg, holderInfo.trackThumbUrl, holderInfo.trackAverageColor,isMoving,true,false);
                    holder.trackCoverImg.setOnClickListener(itemOnclickListener);
					// The row position tag lets itemOnclickListener find this row's story in
					// imageHolderList.
					holder.trackCoverImg.setTag(R.id.track_cover_img, position);
                	holder.driveScoreLayout.updateData(holderInfo.trackFrag);
                } else {
                    holder.trackLayout.setVisibility(View.GONE);
                }
                return view;
            }

            holder.headerLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            if (holderInfo.isBigItem) {
                holder.bigContentLayout.setVisibility(View.VISIBLE);
                holder.smallContentLayout.setVisibility(View.GONE);

                setImage(holder.bigImg, holderInfo.bigImgPath, holderInfo.bigImgAverageColor,isMoving,true,false);
                if (StringUtils.isEmpty(holderInfo.bigImgDes)) {
                    holder.bigDesText.setVisibility(View.GONE);
                } else {
                    holder.bigDesText.setVisibility(View.VISIBLE);
                    holder.bigDesText.setString(holderInfo.bigImgDes);
                }
                if (holderInfo.isVideo) {
                    holder.bigParentView.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);
					// The video is bound with the full sigle size, like other big items.
					VideoOperateMgr.getInstance().reInitVideoView(holder.videoView,holderInfo.videoResourcePath, holderInfo.videoPath, holderInfo.videoQuality, holderInfo.videoIsCompressed, holderInfo.videoDuration, holderInfo.videoThumbPath, holderInfo.videoAverageColor,sigleWidth,sigleHeight);
                } else {
                    holder.bigParentView.setVisibility(View.VISIBLE);
                    holder.videoView.setVisibility(View.GONE);
                    setImage(holder.bigImg, holderInfo.bigImgPath, holderInfo.bigImgAverageColor,isMoving,true,false);
                    if (StringUtils.isEmpty(holderInfo.bigImgAddress)) {
                        holder.bigLocationLayout.setVisibility(View.GONE);
                    } else {
                        holder.bigLocationLayout.setVisibility(View.VISIBLE);
                        holder.bigLocationText.setText(holderInfo.bigImgAddress);
                    }
                }
            } else {
                holder.bigContentLayout.setVisibility(View.GONE);
                holder.smallContentLayout.setVisibility(View.VISIBLE);
                // Empty slots are INVISIBLE, not GONE, so a row with one or two images keeps each
                // image in its column.
                if (StringUtils.isEmpty(holderInfo.smallImgPath1)) {
                    holder.smallLayout1.setVisibility(View.INVISIBLE);
                } else {
                    holder.smallLayout1.setVisibility(View.VISIBLE);
                    setImage(holder.smallImg1, holderInfo.smallImgPath1, holderInfo.smallImgColor1,isMoving,false,false);
                    if (StringUtils.isEmpty(holderInfo.smallImgAddress1)) {
                        holder.smallLocation1.setVisibility(View.GONE);
                    } else {
                        holder.smallLocation1.setVisibility(View.VISIBLE);
                    }
                }
                if (StringUtils.isEmpty(holderInfo.smallImgPath2)) {
                    holder.smallLayout2.setVisibility(View.INVISIBLE);
                } else {
                    holder.smallLayout2.setVisibility(View.VISIBLE);
                    setImage(holder.smallImg2, holderInfo.smallImgPath2, holderInfo.smallImgColor2,isMoving,false,false);
                    if (StringUtils.isEmpty(holderInfo.smallImgAddress2)) {
                        holder.smallLocation2.setVisibility(View.GONE);
                    } else {
                        holder.smallLocation2.setVisibility(View.VISIBLE);
                    }
                }
                if (StringUtils.isEmpty(holderInfo.smallImgPath3)) {
                    holder.smallLayout3.setVisibility(View.INVISIBLE);
                } else {
                    holder.smallLayout3.setVisibility(View.VISIBLE);
                    setImage(holder.smallImg3, holderInfo.smallImgPath3, holderInfo.smallImgColor3,isMoving,false,false);
                    if (StringUtils.isEmpty(holderInfo.smallImgAddress3)) {
                        holder.smallLocation3.setVisibility(View.GONE);
                    } else {
                        holder.smallLocation3.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }

    }
    
    /**
     * Shows at most FAV_NUM likers from the list it was given, which is favUsersList. Each bind
     * also refreshes the count and more-icon in the footer.
     */
    class FavListAdapter extends BaseAdapter {
    	List<User> favListUsers;

    	public FavListAdapter(List<User> users){
    		this.favListUsers = users;
    	}

		@Override
		public int getCount() {
			if(favListUsers == null) return 0;
			// With 8 likers only 6 cells are shown; the full total is in resFrag.favCount.
			return favListUsers.size()>FAV_NUM?FAV_NUM:favListUsers.size();
		}

		@Override
		public User getItem(int position) {
			return favListUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserHolder userHolder;
			User user = getItem(position);
			if(convertView == null){
				userHolder = new UserHolder();
				convertView = View.inflate(OnroadTravelDetailActivity.this, R.layout.onroad_fav_item_32dp, null);
				userHolder.avatar = (CircleNetworkImageView)convertView.findViewById(R.id.personal_head_img);
				userHolder.avatar.setDefaultImageResId(R.drawable.user_img_unknown_user);
				userHolder.designation = (ImageView)convertView.findViewById(R.id.designation);
				convertView.setTag(userHolder);
				convertView.setOnClickListener(new myOnclickListener());
			}else{
				userHolder = (UserHolder)convertView.getTag();
			}
			
			userHolder.user = user;
			bindUser(userHolder);
			refreshFavNum();
			return convertView;
		}

		/**
		 * Shows the avatar when the user has a cover path and the default image otherwise, then
		 * the badge for SIGN_NEICE users. Each part is set every time because convert views are
		 * reused.
		 */
		void bindUser(UserHolder userHolder){
			if(userHolder.user == null){
				userHolder.avatar.setImageResource(R.drawable.user_img_unknown_user);;
			}else if(!StringUtils.isEmpty(userHolder.user.coverPath)){
				userHolder.avatar.setImageUrl(RemoteUtils.getImgDownUrls(userHolder.user.coverPath));
	         }else{
				userHolder.avatar.setImageResource(R.drawable.user_img_unknown_user);;
			}
			
			
			int bgColor = -1;
			if(userHolder.user != null){
				if(userHolder.user.getShowDesignationType() == SIGN_NEICE){
					bgColor = R.drawable.icon_neice_user;
				}else{
					bgColor = -1;
				}
			}
			if(bgColor > 0){
				userHolder.designation.setVisibility(View.VISIBLE);
				userHolder.designation.setImageResource(bgColor);
			}else{
				userHolder.designation.setVisibility(View.GONE);
			}
		}
		
		class UserHolder {
			User user;
			CircleNetworkImageView avatar;
			ImageView designation;
		}
		
		/**
		 * Opens the profile of the liker stored in the cell's UserHolder tag.
		 */
		class myOnclickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				UserHolder userHolder = (UserHolder)v.getTag();
				if(userHolder.user != null){
					Intent intent = new Intent(OnroadTravelDetailActivity.this, PersonalHomePageActivity.class);
					intent.putExtra("show_user", (Parcelable) userHolder.user);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
			
		}

		/**
		 * Hides the more-icon and count when the grid is empty. The count text always shows
		 * resFrag.favCount, not the size of the grid.
		 */
		void refreshFavNum(){
			if(getCount() == 0){
				iconMore.setVisibility(View.GONE);
                middleFavNum.setVisibility(View.GONE);
			}else{
				iconMore.setVisibility(View.VISIBLE);
                middleFavNum.setVisibility(View.VISIBLE);
			}
            middleFavNum.setText(String.valueOf(resFrag.favCount));
		}
    }
    
    /**
     * Returns one row when there are no comments so the empty placeholder appears. Rows are
     * numbered down from the story's comment count: with 12 comments the top row is 12 and the
     * next 11.
     */
    class CommentListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(commentList != null && !commentList.isEmpty()) {
                return commentList.size();
            }
            return 1;
        }
        
        @Override
        public Object getItem(int position) {
        	if(commentList == null) return null;
            return commentList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = null;
            if (convertView == null) {
                holder = new Holder();
                view = View.inflate(getBaseContext(), R.layout.paiu_comment_list_item, null);
                holder.rootView = view.findViewById(R.id.root);
                holder.emptyView = view.findViewById(R.id.empty_layout);
                holder.contentView = view.findViewById(R.id.content_layout);

                holder.userAvatarImg = (CircleNetworkImageView)view.findViewById(R.id.user_avatar);
                holder.userAvatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
                holder.designation = (ImageView)view.findViewById(R.id.designation);
                holder.nickName = (EmojiconTextView)view.findViewById(R.id.user_nickname);
                holder.commentDetail = (EmojiconTextView)view.findViewById(R.id.comment_datail);
                holder.commentDate = (TextView)view.findViewById(R.id.comment_date);
                holder.commentFloor = (TextView)view.findViewById(R.id.comment_floor);
                holder.newCommentIv = (ImageView)view.findViewById(R.id.reply_comment);
                // The Holder is also the tag on the reply icon, root and avatar, so imgListener
                // can read the row position from whichever was tapped.
                holder.newCommentIv.setOnClickListener(imgListener);
                holder.newCommentIv.setTag(holder);
                holder.rootView.setOnClickListener(imgListener);
                holder.rootView.setTag(holder);
                holder.userAvatarImg.setOnClickListener(imgListener);
                holder.userAvatarImg.setTag(holder);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder)view.getTag();
            }
            if(commentList == null || commentList.isEmpty()) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                return view;
            }
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            ResComment resComment = commentList.get(position);
            if(resComment.user != null && resComment.user.id > 0) {
                if(StringUtils.isEmpty(resComment.user.coverPath)) {
                	holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
                } else {
                	holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(resComment.user.coverPath));
                }
                holder.nickName.setString(resComment.user.getShowNickName());
            } else {
            	holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
                holder.nickName.setText(R.string.comment_anonymous_user);
            }
           
            if(resComment.replyToUser != null) {
            	Spanned replyNickName = TextUtils.drawColor(StringUtils.phraseStr2EmojiText(resComment.replyToUser.getShowNickName()), replayUserNameColor);
            	holder.commentDetail.setStrings(replayText, replyNickName, " ",resComment.comment);
            } else {
            	holder.commentDetail.setString(resComment.comment);
            }

            holder.commentDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), resComment.commitDate));

            // Set on every bind because recycled views move to new positions; imgListener reads it
            // to find the comment.
            holder.position = position;
            int floor = (int) resFrag.commentCount;
            int temp = floor - position;
            String floorStr = MessageFormat.format(getString(R.string.comment_floor), String.valueOf(temp));
            String comment_sum = MessageFormat.format(getString(R.string.commments), String.valueOf(floor));
            // The title with the total is rewritten on each bind from resFrag.commentCount.
            commentTitle.setText(comment_sum);
            holder.commentFloor.setText(floorStr);

            upDateCommentUserDesignation(holder,resComment.user);
            return view;
        }
        
        /**
         * Shows the badge and red name colour for SIGN_NEICE users, and black with no badge
         * otherwise. Both are reset on every bind because rows are reused.
         */
        private void upDateCommentUserDesignation(
				Holder holder ,User user) {
        	
        	int bgColor = -1;
        	int namecolor = R.color.comm_text_color_black;
        	if(user != null){
				if(user.getShowDesignationType() == SIGN_NEICE){
					bgColor = R.drawable.icon_neice_user;
					namecolor = R.color.comm_text_color_red;
				}
			}
			if(bgColor > 0){
				holder.designation.setVisibility(View.VISIBLE);
				holder.designation.setImageResource(bgColor);
			}else{
				holder.designation.setVisibility(View.GONE);
			}
			holder.nickName.setTextColor(getResources().getColor(namecolor));
		}
    }
   
    /**
     * After a login check, follows the author directly when attentionType is 0, and otherwise asks
     * for confirmation before unfollowing. In both cases a failure shows a network toast, and the
     * button is then rebuilt from the user.
     */
    class FollowListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			final User user = resFrag.user;
			if(user == null){
				return;
			}
            ServerUiUtils.checkLogonAndDoSomething(OnroadTravelDetailActivity.this, new OnLogonCallback() {
                @Override
                public void onLogon(boolean isSucess) {
				    if(user.attentionType == 0){
				    	SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
							@Override
							protected Integer doInBackground(Object... params) {
								return AppLib.getInstance().userMgr.doAttentionOpt(user, true, false);
							}

							@Override
							protected void onPostExecute(Integer result) {
                                if (result != 0) {
                                    VToast.makeShort(R.string.svr_network_err);
                                }
                                updateFollowBtn(new Attention(user));
                            }
						});
				    }else{
				    	final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(OnroadTravelDetailActivity.this, getString(R.string.confirm_unattention));
				    	dlg.setConfirmListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
									@Override
									protected Integer doInBackground(Object... params) {
										return AppLib.getInstance().userMgr.doAttentionOpt(user, false, false);
									}

									@Override
									protected void onPostExecute(Integer result) {
										if (result != 0) {
											VToast.makeShort(R.string.svr_network_err);
										}
										updateFollowBtn(new Attention(user));
									}
								});
							}
						});
				    	dlg.show();
				    }
                }
            });
		}
    }
    
    /**
     * Opens a profile when the clicked view's tag is a User. It starts the screen through its
     * activity field.
     */
    class myOnclickListener implements OnClickListener{
		OnroadTravelDetailActivity activity;

		@Override
		public void onClick(View v) {
			User user = (User)v.getTag();
			if(user != null){
				Intent intent = new Intent(activity, PersonalHomePageActivity.class);
				intent.putExtra("show_user", (Parcelable) user);
		        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        activity.startActivity(intent);
			}
		}
    	
    }

    /**
     * Stored on each image view: the loaded path, whether it is a network URL, which cache size to
     * open the pager with, and whether it is the cover, which selects first-match lookup.
     */
    static class ImgCacheHolder {
        String path;
        boolean isNetworkUrl;
        boolean isMultiImage;
        boolean isFullSize;
    }

    /**
     * Cached views of one day row, created once per inflated view and reused when the row is
     * recycled.
     */
    static class ImageHolder {
    	View headerLayout;
        TextView headerNumText;
        TextView publishText;
        EmojiconTextView desText;
        View trackLayout;
        VNetworkImageView trackCoverImg;
        OnRoadDriveScoreLayout driveScoreLayout;

        View contentLayout;
        View bigContentLayout;
        View smallContentLayout;
        View bigParentView;
        VNetworkImageView bigImg;
        View bigLocationLayout;
        TextView bigLocationText;

        EmojiconTextView bigDesText;
        VVideoView videoView;

        View smallLayout1;
        View smallLayout2;
        View smallLayout3;
        VNetworkImageView smallImg1;
        VNetworkImageView smallImg2;
        VNetworkImageView smallImg3;

        View smallLocation1;
        View smallLocation2;
        View smallLocation3;
    }
    
    /**
     * Cached views of one comment row. position is the row index from the latest bind, read by
     * imgListener.
     */
    public static class Holder {
        public View rootView;
    	public View emptyView;
        public View contentView;
        
    	public CircleNetworkImageView userAvatarImg;
        public ImageView designation;
        public EmojiconTextView nickName;
        public EmojiconTextView commentDetail;
        public TextView commentDate;
        public TextView commentFloor;
        public ImageView newCommentIv;
    	public NetworkImageView contentImg;
        public int position;
    }

    /**
     * Row model for ImageAdapter. isDayHeader rows use the day and track fields. isBigItem rows
     * use the big-image fields, or the video fields when isVideo is set. Other rows use up to
     * three small slots, where an empty path means an empty cell.
     */
    static class mHolderInfo {
    	boolean isDayHeader;
    	boolean hasTrack;
    	boolean isBigItem;
    	boolean isVideo;
    	
    	String dayNumText;
    	String dayPublishDate;
    	String dayDes;
        //轨迹
    	String trackThumbUrl;
    	String trackAverageColor;
    	Resfrag trackFrag;
        //大图
    	String bigImgPath;
    	String bigImgAverageColor;
    	String bigImgAddress;
    	String bigImgDes;
        //视频
    	String videoPath;
    	String videoThumbPath;
    	String videoAverageColor;
    	long videoDuration;
    	int videoQuality;
    	boolean videoIsCompressed;
		String videoResourcePath;

        //小图
    	String smallImgPath1;
    	String smallImgPath2;
    	String smallImgPath3;
    	String smallImgColor1;
    	String smallImgColor2;
    	String smallImgColor3;
    	String smallImgAddress1;
    	String smallImgAddress2;
    	String smallImgAddress3;
    }
}

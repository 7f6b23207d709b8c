/*
 * Shows one feed of road-story fragments (`Resfrag`) in a pull-to-refresh list. The feed is a hot
 * list, the followed-users list, or a numeric category, and the constructor's `categoryType` picks
 * which. Startup first loads a serialized cache. Pull-down fetches the newest page and merges it
 * into `mFragList`, and pull-up appends the next page after the last item's id. Pinned `topList`
 * entries are taken off before every merge and put back at the head afterwards. `mFragAdapter`
 * binds each row through a reusable `Holder`. One shared click listener dispatches taps on
 * avatars, counters, menus, images, video and travel links to detail screens or server actions,
 * and results come back through `onActivityResult` and `updateData`. Server messages about
 * deletes, favourites, avatars and nicknames patch matching items in place and refresh the
 * adapter.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.beltetix.filecache.widget.VNetworkImageView;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.OnRoadReportActivity;
import com.bririrex.app.ui.activity.OnroadDetailActivityVideo;
import com.bririrex.app.ui.activity.OnroadImagesPagerActivity;
import com.bririrex.app.ui.activity.OnroadTravelDetailActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.networkvideo.OnVideoOperateListener;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.OnRoadDriveScoreLayout;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the list's pull-to-refresh listener, as an observer of user-manager messages and as a
 * video-playback listener, so list state is changed from all three paths as well as from its own
 * async tasks.
 */
public class OnRoadCategoryView extends AbsHandlerView implements PullToRefreshBase.OnRefreshListener2<ListView>,IMsgObserver,OnVideoOperateListener {
    public static final String      TAG                       = "OnRoadCategoryView";
    /**
     * Negative sentinels; any other `categoryType` value is treated as a category id, both for the
     * server query and for the cache key.
     */
    public static final int    CATEGORY_TYPE_NEWST       = -1;
    public static final int    CATEGORY_TYPE_ATTENTIONS  = -2;
    private StorageService          storageMgr;
    private ResourceService         mResService;
    /**
     * Backing list of the adapter and the list most handlers index by `Holder.position`.
     * `updateNewestData` may replace the reference (with the result list or a `subList` view), so
     * callers must not keep an old reference.
     */
    List<Resfrag>                   mFragList                   = new ArrayList<Resfrag>();
    /**
     * Width of a full-row media item: screen short side minus twice `fuulPadding`. `sigleHeight`
     * is this width times 9/16. Both are set in `init`.
     */
    private int                     sigleWidth;
    private int                     sigleHeight;
    private int                     multiWidth;
    private int                     multiHeight;
    private int                     fuulPadding;
    private PullToRefreshListView   pullRefreshListView;
    /**
     * Adapter that draws `mFragList`. Its `activeViews` set is used elsewhere to rebind rows in
     * place.
     */
    mFragAdapter                    listAdapter;
    /**
     * Either `CATEGORY_TYPE_NEWST`, `CATEGORY_TYPE_ATTENTIONS` or a category id; it chooses the
     * query in both refresh tasks and the cache name in the constructor.
     */
    private int                     categoryType;
    /**
     * Per-cell size of the multi-image grid, recomputed on every `filledImages` call as a third of
     * the single size. It is also sent to the pager activity as the cache size for multi-image
     * stories.
     */
    private int                     multiImgDisplayWidth;
    private int                     multiImgDisplayHeight;
    /**
     * Shared layout params: `lineImgLayout` for each grid row, `singleImgLp` for one full-width
     * image or video, `multiImgLp` for each grid cell. They are built once in `initGridImgLayouts`
     * and reused across all rows.
     */
    private LinearLayout.LayoutParams          lineImgLayout;
    private LinearLayout.LayoutParams          singleImgLp;
    private LinearLayout.LayoutParams          multiImgLp;
    private OnRefreshNewstListener  onRefreshNewstListener;
    private AbsFragment contentFragment;
    /**
     * When true, the favourite-state messages in `msgArrival` are ignored by this view.
     */
    boolean                         isCurrPageEnshrine          = false;
    private DisplayMetrics          dm;
    /**
     * Pinned fragments given to the constructor. Every merge removes them from `mFragList` and
     * re-inserts them at index 0, so they always lead the list and appear once.
     */
    List<Resfrag> topList = new ArrayList<Resfrag>();
    /**
     * Image request size for single images and track thumbnails: half of `sigleWidth`, at 16:9.
     */
    private int                     singleWidthScale;
    private int                     singleHeightScale;
    private int                     multiImgDisplayWidthScale;
    private int                     multiImgDisplayHeightScale;
    /**
     * Page sizes: 10 items for a pull-up page in the hot and category feeds, 50 for a pull-down
     * page (also used by the followed feed's pull-up). 200 is the list length past which newest
     * results are trimmed and older pages are refused.
     */
    private static final int        HOT_PULL_UP_NUM = 10;
    private static final int        HOT_PULL_DOWN_NUM = 50;
    private static final int HOT_MAX_NUM = 200;
    /**
     * The grid lays out `LINE_IMG_NUM` images per row in at most two rows, so at most 6 are shown.
     * Each holder pre-creates `MAX_IMG_NUM` image views to cover that.
     */
    private static final int        LINE_IMG_NUM                = 3;
    private static final int        MAX_IMG_NUM                 = 7;
    // view id shared by all grid image views
    private static final int        IMG_VIEW_ID                 = 0x8f000000; 
    private Activity                            activity;
    /**
     * Optional decoration drawn over every row's avatar; it stays null unless
     * `checkAvatarDecorate` loads it.
     */
    private Bitmap mAvatarDecorateBitmap;
    /**
     * True until the cache load has posted its result. `forceRefresh` and `refreshListView` do
     * nothing while it is set.
     */
    private boolean   isLoading = true;
    /**
     * Guards against launching a detail or pager screen twice from rapid taps. Some paths clear it
     * right after launching, and the rest rely on `onPause` to clear it.
     */
    private boolean   isDoingClick;
    /**
     * Key under which this feed is stored in and read from the object cache; it is chosen in the
     * constructor from `categoryType`.
     */
    private String cacheName;
    private int imageBgColor;
    private ShareThirdPlatformHandler sharePlatformHandler;
    
    /**
     * Single listener for every clickable part of a row. Most views carry their `Holder` as the
     * plain tag. The grid image views and the track thumbnail carry it under the
     * `R.id.glide_image_holder` key, and the web-link layout carries the `Resfrag` itself.
     */
    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.comment_area:
                gotoDetailActivity(v,false);
                break;
            case R.id.fav_area: {
                Holder holder = (Holder) v.getTag();
                // `holder.position` is rewritten on every bind in `getView`, so it indexes the
                // item currently shown in this recycled row.
                Resfrag frag = mFragList.get(holder.position);
                submitFav2Svr(frag,holder,holder.position);
            }
            break;
            case R.id.enshrine_area: {
                Holder holder = (Holder) v.getTag();
                Resfrag frag = mFragList.get(holder.position);
                submitEnshrine2Svr(frag,holder,holder.position);
            }
            break;
            case R.id.root:
                gotoDetailActivity(v,false);
                break;
            case R.id.more_btn: {
                final Holder holder = (Holder) v.getTag();
                final Resfrag frag = mFragList.get(holder.position);
                // Menu indexes match `menuItems` built below: 0 toggles the favourite, 1 opens the
                // report screen, 2 asks to delete. Index 2 exists only for the owner or an admin.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Every menu choice first goes through the logon check. The `onLogon`
                            // callback then forwards the original `which` index to `onConfirm`.
                            ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                                @Override
                                public void onLogon(boolean isSuccess) {
                                    onConfirm(dialog, which);
                                }
                            });
                        }

                        public void onConfirm(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:// 收藏
                                    submitEnshrine2Svr(frag, holder, holder.position);
                                    break;
                                case 1: {
                                    Intent intent = new Intent(getActivity(), OnRoadReportActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("key_story_id", frag.id);
                                    getActivity().startActivity(intent);
                                }
                                break;
                                case 2://删除
                                    confirmDelete(frag);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    String[] menuItems;
                    User user = AppLib.getInstance().userMgr.getUser();
                    // The delete entry is offered only when a logged-on user either posted this
                    // fragment or is an admin. The first item reads unfave or fave depending on
                    // `enshrineByMe`.
                    if (user != null && (frag.user.id == user.id || AppLib.getInstance().userMgr.isAdmin(user)) && user.isLogon) {
                        menuItems = frag.enshrineByMe ? new String[]{getString(R.string.comm_btn_unfave), getString(R.string.comm_btn_report), getString(R.string.comm_btn_delete)} : new String[]{getString(R.string.comm_btn_fave), getString(R.string.comm_btn_report), getString(R.string.comm_btn_delete)};
                                    } else {
                                        menuItems = frag.enshrineByMe ? new String[]{getString(R.string.comm_btn_unfave), getString(R.string.comm_btn_report)} : new String[]{getString(R.string.comm_btn_fave), getString(R.string.comm_btn_report)};
                                    }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setItems(menuItems, listener);
                        builder.show();
                }
                break;
            case R.id.share_area: {
                Holder holder = (Holder) v.getTag();
                final Resfrag frag = mFragList.get(holder.position);
                // The share handler reports false when the server no longer has the resource. The
                // item is then dropped from the list and a missing-resource toast is shown; a true
                // result changes nothing here.
                sharePlatformHandler.doShareFrag(frag, v, new VCallBack() {
                    @Override
                    public Object callBack(Object result) {
                        if (!(Boolean) result) {
                            listAdapter.notifyDataSetInvalidated();
                            mFragList.remove(frag);
                            listAdapter.notifyDataSetChanged();
                            VToast.makeLong(R.string.svr_res_miss_err);
                        }
                        return null;
                    }
                });
            }
                break;
            case R.id.web_url_layout:
                // This layout's tag is set to the `Resfrag` itself in `getView`, not to a
                // `Holder`, and only while the fragment has an ad link.
                Resfrag frag = (Resfrag) v.getTag();
                Intent intent = new Intent(getActivity(),WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", frag.adLink);
                intent.putExtra("title", "");
                context.startActivity(intent);
                break;
            case R.id.travel_title_link:
                // The guard is set here but not cleared on this path, so further travel-link taps
                // are ignored until `onPause` resets it.
                if(isDoingClick) {
                    return;
                }
                isDoingClick = true;
                Holder holder = (Holder) v.getTag();
                Resfrag f = mFragList.get(holder.position);
                Intent i = new Intent(activity, OnroadTravelDetailActivity.class);
                i.putExtra("extra_resfrag", (Parcelable)f);
                i.putExtra("extra_image_cache_width", sigleWidth);
                i.putExtra("extra_image_cache_height", sigleHeight);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Launching through the fragment when there is one routes the detail result to
                // that fragment's `onActivityResult` rather than the activity's.
                if(contentFragment == null) {
                    activity.startActivityForResult(i,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                }else {
                    contentFragment.startActivityForResult(i,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                }
                break;
            case R.id.img_track_thumb:
                // The thumbnail counts as a view even when it then returns early because the
                // fragment has no track.
                holder =(Holder) v.getTag(R.id.glide_image_holder);
                doMarkViewed(holder);
                frag = mFragList.get(holder.position);
                if(frag.track == null) {
                    return;
                }
                intent = new Intent(getContext(),TraceDetailActivity.class);
                intent.putExtra("from_which_activity", "OnRoadCategoryView");
                intent.putExtra("extra_resfrag", (Parcelable)frag);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if(contentFragment == null) {
                    activity.startActivity(intent);
                }else {
                    contentFragment.startActivity(intent);
                }
                break;
            // Every grid image view shares this id (set in `getView`), so a tap on any cell lands
            // here. The cell's place in the grid comes from `imageView.index`.
            case IMG_VIEW_ID:
                holder =(Holder) v.getTag(R.id.glide_image_holder);
                doMarkViewed(holder);
                frag = mFragList.get(holder.position);
                List<ResObj> resList = frag.resobjs;
                // Opens the pager only when the resource list exists and either holds items or the
                // fragment has a track. An empty list with no track does nothing beyond the view
                // count.
                if (resList !=null && (resList.size() > 0 || frag.track !=null)) {
                    if(isDoingClick) {
                        return;
                    }
                    isDoingClick = true;
                    intent = new Intent(activity, OnroadImagesPagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    VNetworkImageView imageView = (com.bririrex.app.ui.widget.VNetworkImageView) v;
                    intent.putExtra("img_pos", imageView.index);
                    // Multi-image stories pass the grid cell size as the cache size and
                    // single-item stories pass the full-row size, matching the sizes
                    // `filledImages` loaded.
                    if(frag.resobjs.size() > 1) {
                        intent.putExtra("extra_image_cache_width",multiImgDisplayWidth);
                        intent.putExtra("extra_image_cache_height",multiImgDisplayHeight);
                    }else {
                        intent.putExtra("extra_image_cache_width",sigleWidth);
                        intent.putExtra("extra_image_cache_height",sigleHeight);
                    }
                    // With a track, a synthetic entry of type 4 built from the track thumbnail is
                    // put first, so the pager's positions move up by one. For example, tapping
                    // grid cell 2 opens position 3.
                    if(frag.track != null) {
                        ArrayList<ResObj> resobjs = new ArrayList<ResObj>();
                        ResObj obj = new ResObj();
                        // A network URL goes to `remotePath` and anything else is taken as a local
                        // file path.
                        if(StringUtils.isNetworkUrl(frag.track.thumbUrl)) {
                            obj.remotePath = frag.track.thumbUrl;
                        }else {
                            obj.localPath = frag.track.thumbUrl;
                        }
                        obj.name = FileUtils.getFileName(frag.track.thumbUrl);
                        obj.type = 4;
                        obj.location = frag.track.getLocationAll(false);
                        obj.createTime = frag.track.createTime;
                        resobjs.add(obj);
                        resobjs.addAll(frag.resobjs);
                        intent.putExtra("img_pos", imageView.index+1);
                        intent.putParcelableArrayListExtra("imgs_extr", resobjs);
                    }else {
                        intent.putParcelableArrayListExtra("imgs_extr", (ArrayList<? extends Parcelable>)resList);
                    }
                    if (contentFragment == null) {
                        activity.startActivityForResult(intent, UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN);
                    } else {
                        contentFragment.startActivityForResult(intent, UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN);
                    }
                    isDoingClick = false;
                }
                break;
            case R.id.user_avatar:
                Holder holder1 = (Holder) v.getTag();
                User user = mFragList.get(holder1.position).user;
                if (user != null) {
                    Intent personalHomeIntent;
                    // The RoadEyes build opens its own user-info screen. The other build also
                    // passes the user as `show_user`, and both pass `extra_user`.
                    if(GlobalConfig.isRoadEyesVersion()) {
                        personalHomeIntent = new Intent(getActivity(), UserInfoActivityRE.class);
                    } else {
                        personalHomeIntent = new Intent(getActivity(), PersonalHomePageActivity.class);
                        personalHomeIntent.putExtra("show_user", (Parcelable) user);
                    }
                    personalHomeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    personalHomeIntent.putExtra("extra_user", (Parcelable) user);
                    getActivity().startActivity(personalHomeIntent);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * `list` is copied into `topList`, so later changes to the caller's list do not reach this
     * view. `init` runs last because it reads `cacheName` and starts the cache load.
     */
    public OnRoadCategoryView(Activity activity,AbsFragment fragment,int categoryType,List<Resfrag> list) {
        super(activity);
        this.activity = activity;
        this.categoryType = categoryType;
        this.contentFragment = fragment;
        this.sharePlatformHandler = new ShareThirdPlatformHandler(activity, null);
        imageBgColor = activity.getResources().getColor(R.color.comm_image_unload_bg_color);
        if(list !=null) {
            topList.addAll(list);
        }
        // Gives each feed its own cache slot. For example, category 7 is stored under
        // "cache_obj_onroad_category_7".
        switch (this.categoryType) {
            case CATEGORY_TYPE_ATTENTIONS:
                cacheName = "cache_obj_attentions_fragmet";
                break;
            case CATEGORY_TYPE_NEWST:
                cacheName = "cache_obj_hot_fragmet";
                break;
            default:
                cacheName = "cache_obj_onroad_category_"+this.categoryType;
                break;
        }
        init();
    }
    
    private void checkAvatarDecorate() {
        // The crown decoration is loaded only in BelteTix mode when the resource service reports an
        // update and the old resource folder exists; otherwise rows show no decoration.
        if (mResService.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
            // The decoration is read from a folder named after the resource service's current
            // resource directory under the temp resource cache.
            String path = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + mResService.getResDirName()+"/";
            File dir = new File(path);
            if(dir.exists()) {
                mAvatarDecorateBitmap = mResService.getBitmap(context, path + "avatar_crown.png", 40, 10);
            }
        }
    }
    
    /**
     * The confirm listener receives this view, the dialog and the fragment, so the delete and its
     * list updates happen only after the user confirms.
     */
    private void confirmDelete(final Resfrag frag){
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getActivity(), getString(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new OnRoadCategoryViewDeleteConfirmListener(this, dlg, frag));
        dlg.isBackCancel = true;
        dlg.show();
    }
    
    /**
     * Removes the first cached entry equal to `frag` from the in-memory "my favourites" list, if
     * that cache holds a list. Both branches of the conditional store the list's new size as that
     * cache's count. The loop breaks right after `remove`, so the iterator is not advanced after
     * the list changes.
     */
    final void deleteCacheCollectionObj(Resfrag frag) {
       Object o = VCacheUtil.getMemoryObj("cache_obj_mine_enshrine");
        if (o != null && o instanceof List) {
            @SuppressWarnings("unchecked")
            List<Resfrag> cacheList = (List<Resfrag>) o;
            Iterator<Resfrag> it = cacheList.iterator();
            while (it.hasNext()) {
                Resfrag rf = it.next();
                VLog.v(TAG, " equals=" + frag.equals(rf) + " resfrag=" + frag+" rf"+rf);
                if (frag.equals(rf)) {
                    cacheList.remove(rf);
                    int needFreshTotal = (int) VCacheUtil.getMemoryNum("cache_obj_mine_enshrine");
                    VCacheUtil.putMemoryNum("cache_obj_mine_enshrine",
                            cacheList.size() != needFreshTotal ? cacheList.size() : needFreshTotal);
                    break;
                }
            }
        }
    }
    
    /**
     * Same removal as `deleteCacheCollectionObj`, applied to the in-memory "my shares" list and
     * its count.
     */
    final void deleteCacheShareObj(Resfrag frag) {
        Object o = VCacheUtil.getMemoryObj("cache_obj_mine_share_activity");
         if (o != null && o instanceof List) {
             @SuppressWarnings("unchecked")
             List<Resfrag> cacheList = (List<Resfrag>) o;
             Iterator<Resfrag> it = cacheList.iterator();
             while (it.hasNext()) {
                 Resfrag rf = it.next();
                 VLog.v(TAG, " equals=" + frag.equals(rf) + " resfrag=" + frag+" rf"+rf);
                 if (frag.equals(rf)) {
                     cacheList.remove(rf);
                     int needFreshTotal = (int) VCacheUtil.getMemoryNum("cache_obj_mine_share_activity");
                     VCacheUtil.putMemoryNum("cache_obj_mine_share_activity",
                             cacheList.size() != needFreshTotal ? cacheList.size() : needFreshTotal);
                     break;
                 }
             }
         }
     }
    
    /**
     * Drops stories whose first resource is a video (type 2) that this device cannot play: no
     * plain `remotePath`, and either no H.265 path or no hardware decoding. A story with only an
     * H.265 path stays when `PhoneMgr.supportHardDecode` equals `HD_DECODE`. Stories with no
     * resources are kept.
     */
    private void deleteUnValueList(List<Resfrag> rlist) {
        if (rlist != null && !rlist.isEmpty()) {
            List<Resfrag> delte = new ArrayList<Resfrag>();
            for (Resfrag resfrag : rlist) {
                if (resfrag == null || resfrag.resobjs == null || resfrag.resobjs.isEmpty()) {
                    continue;
                }
                ResObj obj = resfrag.resobjs.get(0);
                if (obj.type == 2) {
                    if (StringUtils.isEmpty(obj.remotePath)) {
                        if (StringUtils.isEmpty(obj.remotePathH265)) {
                            delte.add(resfrag);
                        } else if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
                            delte.add(resfrag);
                        }
                    }
                }
            }
            // Removal is collected first and applied after the loop so the list is not changed
            // while the for-each iterates it.
            if (!delte.isEmpty()) {
                VLog.v(TAG, "deleteUnValueList size:" + delte.toString());
                rlist.removeAll(delte);
            }
        }
    }
    
    /**
     * Counts a view of the tapped or played story and shows the new count. Nothing happens
     * offline. Any exception, including a failed cast of the content fragment, is only logged.
     */
    private void doMarkViewed(final Holder holder) {
        if(!netMgr.isInternetConnected()) {
            return;
        }
        try {
            int index = 0;
            // When hosted by the on-road fragment, the item comes from the list of the tab it
            // reports as current: 1 reads the followed view's list, 2 the news view's list, any
            // other value this view's own list.
            if(contentFragment!=null) {
                index = ((OnRoadFramgent)contentFragment).getcurCustomIndex();
            }
            final Resfrag frag;
            if (index == 1) {
                List<Resfrag> List;
                List = ((OnRoadFramgent) contentFragment).attentionsHanlerView.getMFragList();
                frag = List.get(holder.position);
            } else if (index == 2) {
                List<Resfrag> List;
                List = ((OnRoadFramgent) contentFragment).newsHanlerView.getMFragList();
                frag = List.get(holder.position);
            } else {
                frag = mFragList.get(holder.position);
            }
            // The position is captured before the background call, because the holder may be
            // rebound to another row by the time the result arrives.
            final int position = holder.position;
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {
                @Override
                protected Long doInBackground(Object... params) {
                    Long s;
                    s = AppLib.getInstance().userMgr.storageMgr.fragDao.addFragViewCount(frag.id);
                    return s;
                }

                @Override
                protected void onPostExecute(Long s) {
                    // -1 from the DAO means the count was not updated, and the old value is kept.
                    if (s == -1) {
                        return;
                    }
                    frag.showViewedCount = s;
                    // The stored count is always updated. The row text changes only if this holder
                    // still shows the same position, so a recycled row is not given another
                    // story's count.
                    if (holder.position == position) {
                        holder.viewedNum.setText("" + frag.showViewedCount); // 显示量
                    }
                }
            });
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
    
    private void doSaveCache() {
        // Writes `mFragList` to the object cache under `cacheName` on a worker thread, passing 20
        // to `putSerialObjList`. The list is read while the UI thread may still change it.
        VRunnable r = new VRunnable("OnRoadCategoryView:" + cacheName) {
            @Override
            public void vrun() {
                VCacheUtil.cacheObject.putSerialObjList(cacheName, mFragList, 20);
            }
        };
        r.start();
    }
    
    /**
     * Rebuilds a row's media area from scratch because rows are recycled. The result is either one
     * full-width image or video, or a grid of up to two rows of three images, or nothing, plus the
     * track view and thumbnail when the story has a track. The area's width is always set to
     * `sigleWidth` at the end.
     */
    private void filledImages(Holder holder,LinearLayout goalArea,Resfrag frag) {
        // The holder owns one `VVideoView`, which is torn down and detached before the children
        // are cleared so it can be re-added or left out for this story.
        if (goalArea.indexOfChild(holder.videoView) > -1) {
            holder.videoView.onDestry();
            goalArea.removeView(holder.videoView);
        }
        SystemUtils.removeAllChilds(goalArea);
        goalArea.setPadding(0, 0, 0, 0);
        goalArea.setOrientation(LinearLayout.VERTICAL);
        // Worked example with `sigleWidth` 1020 and `sigleHeight` 573: the cells are 340 by 191,
        // and the requested image size is 272 (0.8 × 340) by 153 (272 × 9 / 16).
        multiImgDisplayWidth = sigleWidth/3;
        multiImgDisplayHeight = sigleHeight/3;
        multiImgDisplayWidthScale = (int)(multiImgDisplayWidth * 0.8f);
        multiImgDisplayHeightScale = multiImgDisplayWidthScale * 9/16;
        if(frag.track != null) {
            holder.trackView.setVisibility(View.VISIBLE);
            holder.trackView.updateData(frag);
            if (!StringUtils.isEmpty((frag.track.thumbUrl))) {
                holder.trackThumb.setVisibility(View.VISIBLE);
                Glide.with(activity).load(RemoteUtils.getImgDownUrls(frag.track.thumbUrl, singleWidthScale, singleHeightScale))
                        .placeholder(new ColorDrawable(Color.parseColor(
                                "#" + OnRoadFramgent.updateAvecolor(frag.track.averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.trackThumb);
            }
        } 
        List<ResObj> resobjs = frag.resobjs;
        final int resCount = resobjs == null ? 0 : resobjs.size();
        // A single resource, or any list whose first item is a video, takes the full-width path.
        // Only the first item is shown then, so a video followed by images shows only the video.
        if (resCount == 1 || (resCount > 0 && resobjs.get(0).type == 2))// 单图或视频
        {
            ResObj obj = resobjs.get(0);
            // A resource with neither a remote path nor an H.265 path adds nothing to the area.
            if (!StringUtils.isEmpty(obj.remotePath) || !StringUtils.isEmpty(obj.remotePathH265)) {
                if (obj.type == 2) {
                    // Low-quality video gets a 2:1 box, and other qualities get the 16:9
                    // `sigleHeight`. This writes into the shared `singleImgLp`, which the
                    // single-image branch and the track thumbnail also use.
                    if (obj.quality == ResObj.QUALITY_LOW) {
                        singleImgLp.height = singleImgLp.width / 2;
                    } else {
                        singleImgLp.height = sigleHeight;
                    }
                    setRevolutionTitle(true, holder, VideoOperateService.getResolutionString(obj.quality));
                    holder.videoView.setTag(holder);
                    holder.videoView.setSportViewLayout(sigleWidth, sigleHeight);
                    holder.videoView.setLayoutParams(singleImgLp);
                    goalArea.addView(holder.videoView);
                    // Videos attached to a traffic report are put into the mode where
                    // `setSupportSport` is false.
                    if (frag.trafficEvt != null) {
                        holder.videoView.setSupportSport(false);
                    }
                    String videoPath = AppLib.getInstance().cloudMgr.replaceDataCdnPath(obj.resourcePath);
                    String url = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(obj.remotePath);
                    String remotePath = obj.remotePath;
                    // The H.265 stream and its CDN URL replace the plain stream only when the
                    // device reports hardware decoding; otherwise the plain `remotePath` is
                    // played.
                    if (!StringUtils.isEmpty(obj.remotePathH265)) {
                        if (PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE) {
                            remotePath = obj.remotePathH265;
                            url = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(remotePath);
                        }
                    }
                    String imgUrl = RemoteUtils.getImgDownUrls(obj.thumbPath);
                    VideoOperateMgr.getInstance().reInitVideoView(holder.videoView, videoPath, url, obj.quality, obj.isCompressed,
                            obj.duration, imgUrl, obj.averageColor, sigleWidth, sigleHeight);
                } else {
                    setRevolutionTitle(false, holder, "");
                    // A single image reuses grid cell 0 from the holder's pre-built views, so its
                    // click goes to the `IMG_VIEW_ID` case with index 0.
                    ImageView imgView = holder.cacheImgHolders.get(0);
                    imgView.setBackgroundColor(imageBgColor);
                    // The placeholder is a solid colour from the resource's average colour, and
                    // the request size is the half-size `singleWidthScale` by `singleHeightScale`.
                    Glide.with(activity).load(RemoteUtils.getImgDownUrls(obj.remotePath, singleWidthScale, singleHeightScale))
                            .placeholder(new ColorDrawable(Color.parseColor("#" + OnRoadFramgent.updateAvecolor(obj.averageColor))))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgView);
                    imgView.setLayoutParams(singleImgLp);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    goalArea.addView(imgView);
                }
            }
           
        } else if (resCount > 0) {
            setRevolutionTitle(false, holder, "");
            // Grid path: `count` walks the resources and `imgIndex` walks the holder's image views
            // in step, so cell i always shows resource i and its tap reports index i.
            goalArea.setPadding(0, 0, 0, DisplayUtils.dip2px(getActivity(), 4.0f));
            int count = 0;
            int imgIndex = 0;
            LinearLayout firstline = new LinearLayout(activity);
            firstline.setLayoutParams(lineImgLayout);
            // The first row takes up to `LINE_IMG_NUM` images and the second continues up to the
            // sixth. With 5 images the rows hold 0–2 and 3–4; with 8 images only 0–5 are shown.
            while (count < LINE_IMG_NUM) {
                if (count >= resCount || (imgIndex) >= resobjs.size()) {
                    break;
                }
                ImageView imgView = holder.cacheImgHolders.get(imgIndex);
                imgView.setBackgroundColor(imageBgColor);
                final ImageView finalImageView = imgView;
                Glide.with(activity)
                        .load(RemoteUtils.getImgDownUrls(resobjs.get(count).remotePath, multiImgDisplayWidthScale,
                                multiImgDisplayHeightScale))
                        .placeholder(
                                new ColorDrawable(Color.parseColor("#" + OnRoadFramgent.updateAvecolor(resobjs.get(count).averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(finalImageView);
                finalImageView.setLayoutParams(multiImgLp);
                finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                firstline.addView(finalImageView);
                count++;
                imgIndex++;
            }
            goalArea.addView(firstline);
            LinearLayout secondLine = new LinearLayout(activity);
            secondLine.setLayoutParams(lineImgLayout);
            while (count < (resobjs.size() > 6 ? 6 : resobjs.size())) {
                if (count >= resCount || (imgIndex) >= resobjs.size()) {
                    break;
                }
                ImageView imgView = holder.cacheImgHolders.get(imgIndex);
                imgView.setBackgroundColor(imageBgColor);
                final ImageView finalImageView = imgView;
                Glide.with(activity)
                        .load(RemoteUtils.getImgDownUrls(resobjs.get(count).remotePath, multiImgDisplayWidthScale,
                                multiImgDisplayHeightScale))
                        .placeholder(
                                new ColorDrawable(Color.parseColor("#" + OnRoadFramgent.updateAvecolor(resobjs.get(count).averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(finalImageView);
                finalImageView.setLayoutParams(multiImgLp);
                finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                secondLine.addView(finalImageView);
                count++;
                imgIndex++;
            }
            // An empty second row (three or fewer images) is not added, so no blank line takes up
            // space.
            if (secondLine.getChildCount() > 0) {
                goalArea.addView(secondLine);
            }
        } else {
            setRevolutionTitle(false, holder, "");
        }
        // The area takes the full single-item width and wraps its height, whether or not it
        // already had layout params.
        ViewGroup.LayoutParams layout = goalArea.getLayoutParams();
        if (layout == null) {
            layout = new LinearLayout.LayoutParams(sigleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layout.width = sigleWidth;
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        goalArea.setLayoutParams(layout);
    }
    
    private Activity getActivity() {
        return activity;
    }

    /**
     * Counts the images (type 1) of a story and its child stories, plus one when the parent has
     * any resources at all. For example, a parent with 2 images and 1 video and one child with 3
     * images gives 2 + 1 + 3 = 6. A null child list stops after the parent.
     */
    private int getResObjData(Resfrag frag) {
        List<ResObj> res = frag.resobjs;
        int count = 0;
        if (res != null && res.size() > 0) {
            for (ResObj obj : frag.resobjs) {
                if (obj.type == 1) {
                    count++;
                }
            }
            count++;
        }
        List<Resfrag> childs = frag.childStorys;
        if (childs == null) {
            return count;
        }
        for (Resfrag child : childs) {
            res = child.resobjs;
            if (res == null) {
                continue;
            }
            for (ResObj obj : res) {
                if (obj.type == 1) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Counts videos (type 2) across the story and its child stories, with no extra one added. The
     * travel card shows the video icon only when this is above zero.
     */
    private int getResObjVideoData(Resfrag frag) {
        List<ResObj> res = frag.resobjs;
        int count = 0;
        if (res != null && res.size() > 0) {
            for (ResObj obj : frag.resobjs) {
                if (obj.type == 2) {
                    count++;
                }
            }
        }
        List<Resfrag> childs = frag.childStorys;
        if (childs == null) {
            return count;
        }
        for (Resfrag child : childs) {
            res = child.resobjs;
            if (res == null) {
                continue;
            }
            for (ResObj obj : res) {
                if (obj.type == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Picks the detail screen from `storyShowType`. Travel stories open the travel detail,
     * external ads open the web page, and all other types open the video detail. `expandComment`
     * asks the detail screen to open with comments expanded.
     */
    private void gotoDetailActivity(final View v,boolean expandComment) {
        Holder holder = (Holder) v.getTag();
        Resfrag frag = mFragList.get(holder.position);
        switch (frag.storyShowType) {
        default:
            // The default path leaves `isDoingClick` set after launching, so repeated taps stay
            // blocked until `onPause`. The travel path below clears it right away.
            if(isDoingClick) {
                return;
            }
            isDoingClick = true;
            Intent intent = new Intent(activity, OnroadDetailActivityVideo.class);
            intent.putExtra("extra_resfrag", (Parcelable)frag);
            intent.putExtra("extra_image_cache_width", sigleWidth);
            intent.putExtra("extra_image_cache_height", sigleHeight);
            if(expandComment) {
                intent.putExtra("is_need_expand_commoent", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(contentFragment == null) {
                activity.startActivityForResult(intent,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }else {
                contentFragment.startActivityForResult(intent,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }
            break;
        case ResLocation.STROY_TRAVEL_TYPE:
            if(isDoingClick) {
                return;
            }
            isDoingClick = true;
            intent = new Intent(activity, OnroadTravelDetailActivity.class);
            intent.putExtra("extra_resfrag", (Parcelable)frag);
            intent.putExtra("extra_image_cache_width", sigleWidth);
            intent.putExtra("extra_image_cache_height", sigleHeight);
            if(expandComment) {
                intent.putExtra("is_need_expand_commoent", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(contentFragment == null) {
                activity.startActivityForResult(intent,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }else {
                contentFragment.startActivityForResult(intent,UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }
            isDoingClick = false;
            break;
        case ResLocation.STROY_EXTERNAL_AD_TYPE:
            // Starts a connection attempt with no listener and opens the ad link without waiting
            // for its result.
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
            intent = new Intent(activity,WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("web_url", frag.adLink);
            intent.putExtra("title", "");
            activity.startActivity(intent);
            break;
        }
    }
    
    private void initGridImgLayouts() {
        // Grid cells are square, a third of the padded screen width. With a 1080 px short side and
        // 30 px padding that is (1080 − 60) / 3 = 340. Each cell also gets 5 px left and top
        // margins.
        multiWidth = multiHeight = (dm.widthPixels - fuulPadding * 2) / LINE_IMG_NUM;
        multiImgLp = new LinearLayout.LayoutParams(multiWidth, multiHeight);
        multiImgLp.leftMargin = 5;
        multiImgLp.topMargin = 5;
        singleImgLp = new LinearLayout.LayoutParams(sigleWidth, sigleHeight);
        lineImgLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineImgLayout.bottomMargin = 0;
        lineImgLayout.topMargin = 0;
    }
    
    /**
     * Loads the cached feed on a background step and shows it. Cached entries equal to a pinned
     * item are dropped and the pinned list is prepended, so each pinned story appears once and
     * comes from the constructor, not from the cache.
     */
    private void loadDataFromCache() {
        new VTask<Object, List<Resfrag>>() {
            @Override
            public List<Resfrag> doBackground(Object param) {
                List<Resfrag> list = VCacheUtil.cacheObject.getSerialObjList(cacheName, Resfrag.class);
                if (list == null) {
                    list = new ArrayList<Resfrag>();
                }else {
                    Iterator<Resfrag> iterator = list.iterator();
                    while(iterator.hasNext()) {
                        Resfrag r = iterator.next();
                        if(topList.contains(r)) {
                            iterator.remove();
                        }
                    }
                }
                list.addAll(0, topList);
                return list;
            }

            @Override
            public void doPost(List<Resfrag> result) {
                // Invalidating before the list changes and notifying after keeps the `ListView`
                // from drawing a half-updated list.
                listAdapter.notifyDataSetInvalidated();
                mFragList.addAll(result);
                listAdapter.notifyDataSetChanged();
                // An empty followed feed goes straight to a newest fetch. Any empty feed on Wi-Fi
                // also starts the pull-down refresh, which runs the newest fetch through the
                // listener.
                if(result.size() == 0 && categoryType == CATEGORY_TYPE_ATTENTIONS) {
                    updateNewestData();
                }
                isLoading = false;
                if(netMgr.isInternetWifiConnected() && mFragList.isEmpty()) {
                    VLog.v(TAG, "empty refresh... OnRoadCategoryView on loadDataFromCache: "+cacheName);
                    if(mFragList.isEmpty()) {
                        pullRefreshListView.setRefreshing();
                    }
                }
            }
            
        };
    }
    
    /**
     * Makes sure there is a connection before fetching. `newest` true runs the pull-down fetch and
     * false the pull-up fetch. If connecting fails, a network toast is shown and the refresh
     * spinner is stopped so it does not stay spinning.
     */
    private void refreshData(final boolean newest) {
        if (!netMgr.isInternetConnected()) {
            netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {

                @Override
                public void onConnectResult(boolean success, boolean wifiNet) {
                    if (success) {
                        if(newest) {
                            updateNewestData();
                        }else {
                            updateOldData();
                        }
                    }else {
                        VToast.makeLong(R.string.svr_network_err);
                        pullRefreshListView.onRefreshComplete();
                    }
                }
          });
        } else {
            if(newest) {
                updateNewestData();
            }else {
                updateOldData();
            }
        }
    }
    
    /**
     * Puts `news` in place of the element that `equals` it, keeping its index. Nothing changes if
     * no such element is present.
     */
    private void replaceOldData(List<Resfrag> olds,Resfrag news) {
        int index = olds.indexOf(news);
        if (index < 0) {
            return;
        }
        olds.remove(index);
        olds.add(index, news);
    }

    /**
     * The resolution badge shows only when asked to and given non-empty text; every other call
     * hides it.
     */
    private void setRevolutionTitle(boolean showTitle, Holder holder, String text) {
        if (showTitle && !StringUtils.isEmpty(text)) {
            holder.resolutionTv.setText(text);
            holder.resolutionArea.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionArea.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the "part of a travel" link for stories with a positive `parentStoryId`. It looks up
     * the parent travel story in the background and hides the link if the lookup fails or finds
     * nothing. The theme view's tag is set to the parent id.
     */
    private void showStoryTravel(final Holder holder,final Resfrag frag) {
        if(frag.parentStoryId <= 0) {
            holder.travelLink.setVisibility(View.GONE);
        }else {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Resfrag>() {
                @Override
                protected Resfrag doInBackground(Object... params) {
                    Resfrag rs = null;
                    try {
                        rs = AppLib.getInstance().userMgr.storageMgr.fragDao.queryTravelFrag(frag.parentStoryId);
                    } catch (CommNetworkException e) {
                       VLog.e(TAG, e);
                    }
                    return rs;
                }

                @Override
                protected void onPostExecute(Resfrag result) {
                    if(result != null) {
                        holder.travelLink.setVisibility(View.VISIBLE);
                        holder.travelTheme.setTag(result.id);
                        if (!StringUtils.isEmpty(result.title)) {
                            holder.travelTheme.setText(result.title);
                        }
                    }else {
                        holder.travelLink.setVisibility(View.GONE);
                    }
                }
            });
        }
       
    }
    
    /**
     * Sizes the travel card to the 16:9 single-item box with an 8 px top margin. The cover image
     * is loaded only when the story has a cover path, and the counters come from `getResObjData`
     * and `getResObjVideoData`.
     */
    private void showTravelArea(Holder holder,Resfrag frag) {
        RelativeLayout.LayoutParams layoutParams ;
        if (!StringUtils.isEmpty(frag.coverPath)) {
            layoutParams = new RelativeLayout.LayoutParams(sigleWidth, sigleHeight);
            layoutParams.topMargin = 8;
            holder.travleCoverImg.setBackgroundColor(imageBgColor);
            holder.travleCoverImg.setImageUrl(RemoteUtils.getImgDownUrls(frag.coverPath),frag.averageColor);
            holder.travleCoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.travleCoverImg.setLayoutParams(layoutParams);
        }
        layoutParams = new RelativeLayout.LayoutParams(sigleWidth, sigleHeight);
        layoutParams.topMargin = 8;
        // The bottom layout and its cover overlay are given the same `LayoutParams` instance, so
        // both always share one size.
        holder.travelBmlayout.setLayoutParams(layoutParams);
        holder.travelBmCover.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams flagParams = holder.travelFlagLyout.getLayoutParams();
        flagParams.width = sigleWidth;
        holder.travelFlagLyout.setLayoutParams(flagParams);
        if(!StringUtils.isEmpty(frag.title)) {
            holder.travelTitle.setVisibility(View.VISIBLE);
            holder.travelTitle.setString(frag.title);
        }else {
            holder.travelTitle.setVisibility(View.GONE);
            
        }
        holder.travelImgNum.setText("" + getResObjData(frag));
        if (getResObjVideoData(frag)>0) {
            holder.travelVideoIcon.setVisibility(View.VISIBLE);
            holder.travelVideoNum.setVisibility(View.VISIBLE);
            holder.travelVideoNum.setText("" + getResObjVideoData(frag));
        }else {
            holder.travelVideoIcon.setVisibility(View.GONE);
            holder.travelVideoNum.setVisibility(View.GONE);
        }
    }
    
    /**
     * Both submit methods run only after the logon check. The callback objects get this view, the
     * item, its holder and position so they can update the row when the server answers.
     */
    private void submitEnshrine2Svr(final Resfrag frag,final Holder holder,final int position) {
        ServerUiUtils.checkLogonAndDoSomething(getActivity(), new OnRoadCategoryViewEnshrineLogonCallback(this, frag, holder, position));
    }
    
    private void submitFav2Svr(final Resfrag frag,final Holder holder,final int position) {
        ServerUiUtils.checkLogonAndDoSomething(getActivity(), new OnRoadCategoryViewFavLogonCallback(this, frag, holder, position));
    }

    /**
     * Designation type 5 shows its badge with red name text. Every other type uses the -1
     * sentinel, which fails the `bgId > 0` test, so the badge is hidden and the name is black.
     */
    private void upDateUserDesignation(Holder holder,Resfrag frag){
        int bgId = 0;
        int textColorId = 0 ;
        switch (frag.user.getShowDesignationType()) {
            case 5 :
                bgId = R.drawable.icon_neice_user;
                textColorId = R.color.comm_text_color_red;
                break;
            default:
                bgId = -1;
                textColorId = R.color.comm_text_color_black;
                break;
        }
        if(bgId > 0){
            holder.designation.setVisibility(View.VISIBLE);
            holder.designation.setImageResource(bgId);
        }else{
            holder.designation.setVisibility(View.GONE);
        }
        holder.desTitle.setTextColor(getResources().getColor(textColorId));
    }
    
    /**
     * Redraws every row view the adapter has created by calling `getView` with that same view.
     * Rows whose last position is past the end of the list are skipped.
     */
    private void updateCacheView() {
        if(listAdapter != null && listAdapter.activeViews !=null) {
            Holder holder;
            for(View view : listAdapter.activeViews) {
              holder = (Holder) view.getTag();
              if(holder == null || holder.position >= mFragList.size()) {
                  continue;
              }
              listAdapter.getView(holder.position, view, null);
            }
                
        }
    }
    
    /**
     * Pull-down fetch. The background step returns `mFragList` itself to signal failure (a null
     * page or any exception), which the post step recognises by reference. Otherwise it returns a
     * sorted, filtered page of up to `HOT_PULL_DOWN_NUM` items.
     */
    private void updateNewestData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<Resfrag>>() {
            @Override
            protected List<Resfrag> doInBackground(Object... params) {
                List<Resfrag> result = null;
                try {
                    List<Resfrag> rlist = null;
                    if (categoryType == CATEGORY_TYPE_NEWST) {
                        rlist = storageMgr.fragDao.queryHotFrag(1, HOT_PULL_DOWN_NUM, -1);
                        if(rlist == null) {
                            return mFragList;
                        }
                    } else if(categoryType == CATEGORY_TYPE_ATTENTIONS){
                        long touid = -1;
                        // The followed feed queries on behalf of the logged-on user's id, or -1
                        // when nobody is logged on.
                        if(AppLib.getInstance().userMgr.isLogon()) {
                            touid = AppLib.getInstance().userMgr.getUser().id;
                        }
                        rlist = storageMgr.fragDao.queryAttentionTrendFrags(-1, 1, HOT_PULL_DOWN_NUM, touid);
                        if(rlist == null) {
                            return mFragList;
                        }
                    } else {
                        rlist = storageMgr.fragDao.queryCategoryById(1, -1, HOT_PULL_DOWN_NUM, categoryType);
                        if(rlist == null) {
                            return mFragList;
                        }
                        // A fetched item equal to a pinned item is merged into the pinned one with
                        // `copyToOther` and removed from the page, so it is shown only in its
                        // pinned slot. The scan stops once every pinned item has been matched.
                        int topNum = topList.size();
                        Iterator<Resfrag> it = rlist.iterator();
                        while(it.hasNext() && topNum !=0) {
                            Resfrag f = it.next();
                            for(Resfrag t : topList) {
                                if(t.equals(f)) {
                                    topNum--;
                                    f.copyToOther(t);
                                    it.remove();
                                    break;
                                }
                            }
                        }
                    }
                    Collections.sort(rlist);
                    deleteUnValueList(rlist);
                    result = rlist;
                } catch (Exception e) {
                    result = mFragList;
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Resfrag> result) {
                // The spinner is stopped first, so it also ends on the failure path.
                pullRefreshListView.onRefreshComplete();
                if (result != null) {
                    if (mFragList == result) {
                        VToast.makeLong(R.string.svr_network_err);
                        return;
                    }else {
                        listAdapter.notifyDataSetInvalidated();
                        // Pinned items are taken off before comparing heads and merging, so
                        // `first` below is the first non-pinned item.
                        mFragList.removeAll(topList);
                        boolean flag = false;
                        // `flag` marks that new content arrived, and only then is the cache
                        // rewritten. An empty list always takes the whole page; an unchanged first
                        // id does not set it.
                        if(mFragList.isEmpty()) {
                            flag = true;
                            mFragList.addAll(result);
                        }else if(!result.isEmpty()) {
                            Resfrag first = mFragList.get(0);
                            Resfrag lastOfResult = result.get(result.size() - 1);
                            if (first.id != result.get(0).id) {
                               flag = true;
                            }else {
                                if(categoryType == CATEGORY_TYPE_NEWST) {
                                    VToast.makeLong(R.string.onroad_category_already_newest);
                                }
                            }
                            // A large id gap between the cached head and the fetched tail replaces
                            // the list outright. Otherwise the page is merged item by item and the
                            // list is re-sorted. For example, head id 100 with fetched tail 105
                            // gives 5 > 2 and a replacement, while a tail of 101 gives a merge.
                            if (lastOfResult.id - first.id > 2) {
                                mFragList = result;
                            } else {
                                for (Resfrag idr : result) {
                                    if (!mFragList.contains(idr)) {
                                        mFragList.add(idr);
                                    }else {
                                        replaceOldData(mFragList, idr);
                                    }
                                }
                                Collections.sort(mFragList);
                            }
                        }
                        mFragList.addAll(0, topList);
                        // Trimming uses `subList`, so `mFragList` becomes a view of the first
                        // `HOT_MAX_NUM` items of the previous list.
                        if (mFragList.size() > HOT_MAX_NUM) {
                            mFragList = mFragList.subList(0, HOT_MAX_NUM);
                        }
                        listAdapter.notifyDataSetChanged();
                        if (flag) {
                            doSaveCache();
                        }
                    }
                }
                // The newest-refresh listener runs after every result except the network-error
                // early return.
                if(onRefreshNewstListener!=null) {
                    onRefreshNewstListener.onRefreshNewst();
                }
            }

        });
    }
    
    /**
     * Pull-up fetch of the page after the last item's id (or -1 when the list is empty). A null
     * result, when the list already holds `HOT_MAX_NUM` items, only stops the spinner, and
     * `mFragList` returned by reference means a network error.
     */
    private void updateOldData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<Resfrag>>() {
            // The limit message is formatted once, when the task object is built, with
            // `HOT_MAX_NUM` filled in.
            String limitMsg = MessageFormat.format(getString(R.string.onroad_msg_load_limit),HOT_MAX_NUM);
            @Override
            protected List<Resfrag> doInBackground(Object... params) {
                List<Resfrag> result = null;
                if(mFragList.size() >= HOT_MAX_NUM) {
                    VToast.makeShort(limitMsg);
                    return result;
                }
                try {
                    List<Resfrag> rlist = null;
                    long id = mFragList.size() > 0 ? mFragList.get(mFragList.size() - 1).id : -1;
                    if(categoryType == CATEGORY_TYPE_NEWST ) {
                        rlist = storageMgr.fragDao.queryHotFrag(id, 1, HOT_PULL_UP_NUM, -1);
                        if(rlist == null) {
                            return mFragList;
                        }
                    }else if(categoryType == CATEGORY_TYPE_ATTENTIONS){
                        long touid = -1;
                        if(AppLib.getInstance().userMgr.isLogon()) {
                            touid = AppLib.getInstance().userMgr.getUser().id;
                        }
                        // The followed feed asks for `HOT_PULL_DOWN_NUM` items per pull-up page,
                        // where the hot and category feeds ask for `HOT_PULL_UP_NUM`.
                        rlist = storageMgr.fragDao.queryAttentionTrendFrags(id, 1, HOT_PULL_DOWN_NUM, touid);
                        if(rlist == null) {
                            return mFragList;
                        }
                    } else {
                        int topNum = topList.size();
                        // When the list holds only the pinned items and ends with the last pinned
                        // one, paging restarts from -1 instead of from that pinned item's id.
                        // Otherwise the page continues after the last item's id.
                        if(mFragList.size() == topNum && topNum>0 && id == topList.get(topNum-1).id) {
                            rlist = storageMgr.fragDao.queryCategoryById(1,-1,
                                    HOT_PULL_UP_NUM, categoryType);
                        }else {
                            rlist = storageMgr.fragDao.queryCategoryById(1,
                                    id, HOT_PULL_UP_NUM, categoryType);
                        }
                        if(rlist == null) {
                            return mFragList;
                        }
                        Iterator<Resfrag> it = rlist.iterator();
                        int toNum = topList.size();
                        while(it.hasNext() && toNum !=0) {
                            Resfrag f = it.next();
                            for(Resfrag t : topList) {
                                if(t.equals(f)) {
                                    toNum--;
                                    f.copyToOther(t);
                                    it.remove();
                                    break;
                                }
                            }
                        }
                    }
                    deleteUnValueList(rlist);
                    result = rlist;
                } catch (Exception e) {
                    result = mFragList;
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Resfrag> result) {
                pullRefreshListView.onRefreshComplete();
                if (result != null) {
                    if (mFragList == result) {
                        VToast.makeLong(R.string.svr_network_err);
                    }else {
                        listAdapter.notifyDataSetInvalidated();
                        // Pinned items come off, unseen items are appended (items already present
                        // by `equals` are skipped), the list is re-sorted and the pinned items go
                        // back on top.
                        mFragList.removeAll(topList);
                        Iterator<Resfrag> it = result.iterator();
                        while(it.hasNext()) {
                            Resfrag r = it.next();
                            if(!mFragList.contains(r)) {
                                mFragList.add(r);
                            }
                        }
                        Collections.sort(mFragList);
                        mFragList.addAll(0, topList);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            
        });
    }
    
    /**
     * Fills the traffic-report panel only for stories with a traffic event, at the width of the
     * single-item box. This reads `frag.resobjs.get(0)`, so a story with a traffic event must
     * carry at least one resource.
     */
    private void updateTrafficViolationView(final Holder holder, Resfrag frag) {
        if (frag.trafficEvt == null) {
            holder.trafficEventLy.setVisibility(View.GONE);
        } else {
            holder.trafficEventLy.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.trafficEventLy.getLayoutParams();
            layoutParams.width = singleImgLp.width;
            holder.trafficEventLy.setLayoutParams(layoutParams);
            if (null != holder.trafficCarPlate) {
                if (frag.trafficEvt.carInfo != null) {
                    // The plate background depends on the plate type: the small style for
                    // `BLUE_PLATE` and the big style for any other type.
                    holder.trafficCarPlate.setBackgroundResource(frag.trafficEvt.carInfo.type == CarInfo.BLUE_PLATE ? R.drawable.traffic_car_plate_small :
                            R.drawable.traffic_car_plate_big);
                    holder.trafficCarPlate.setText(frag.trafficEvt.carInfo.plate);
                }
            }

            String wzdes = frag.trafficEvt.wzdes;
            // Without a server-provided description, the text is built from the error-code tables
            // using the event's area code and report type.
            if (StringUtils.isEmpty(wzdes)) {
                TrafficEvent trafficEvt = frag.trafficEvt;
                String errCode = ErrCodeStr.getTrafficTypeHead(trafficEvt.areaCode, true, ReportTypeCode.getKeyByTypeCode(trafficEvt.type));
                wzdes = ErrCodeStr.getErrString(errCode,ReportTypeCode.getKeyByTypeCode(frag.trafficEvt.type));
            }
            holder.trafficViolationType.setText(wzdes);
            holder.trafficViolationSite.setText(frag.trafficEvt.getShowAdress());
            // The time shown is the first resource's capture time when it is positive, and
            // otherwise the event's commit date.
            long time = frag.resobjs.get(0).createTime > 0 ? frag.resobjs.get(0).createTime : frag.trafficEvt.commitDate;
            holder.trafficViolationTime.setText(TimeUtils.formatFull(time, true));
            if (frag.trafficEvt.isStatusSupportShow()) {
                holder.trafficViolationStatusImg.setVisibility(View.VISIBLE);
                holder.trafficViolationStatusImg.setImageResource(getTrafficVidolationStatusImg(frag.trafficEvt.status));
            } else {
                holder.trafficViolationStatusImg.setVisibility(View.GONE);
            }
            if (frag.trafficEvt.isHandleStatus()) {
                holder.trafficSealImg.setVisibility(View.VISIBLE);
            } else {
                holder.trafficSealImg.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Maps a report status to its stamp: 1 and 2 show submitted, 3, 7 and 8 show accepted, 4 shows
     * rejected. Any other status falls back to submitted.
     */
    private int getTrafficVidolationStatusImg(int status) {
        int resImg = R.drawable.traffic_status_submiited;
        switch (status) {
        case 1:
        case 2:
            resImg = R.drawable.traffic_status_submiited;
            break;
        case 3:
            resImg = R.drawable.traffic_status_accepted;
            break;
        case 4:
            resImg = R.drawable.traffic_status_rejected;
            break;
        case 7:
        case 8:
            resImg = R.drawable.traffic_status_accepted;
            break;
        default:
            break;
        }
        return resImg;
    }
    
    /**
     * Starts a refresh only after the cache load has finished and the list is still empty, so it
     * does not race the cache result.
     */
    public void forceRefresh() {
        if(!isLoading && mFragList.isEmpty()) {
            VLog.v(TAG, "empty refresh... OnRoadCategoryView on forceRefresh: "+cacheName);
            pullRefreshListView.setRefreshing();
        }
    }
    
    /**
     * Linear search by id over the current list; returns null when no item matches.
     */
    public Resfrag getFragById(long id) {
        for(Resfrag frag : mFragList) {
            if(id == frag.id) {
                return frag;
            }
        }
        return null;
    }
    
    public PullToRefreshListView getListView() {
        return this.pullRefreshListView;
    }
    
    /**
     * Returns the current backing list itself, not a copy. `doMarkViewed` in another instance
     * indexes it by row position.
     */
    public List<Resfrag> getMFragList(){
        return mFragList;
    }
    
    /**
     * Called once from the constructor. The order matters: services and the adapter first, then
     * the sizes and layout params that `getView` reads, then the cache load that fills the list,
     * then message and video registrations.
     */
    public void init() {
        LinearLayout.inflate(context, R.layout.onroad_category_details_view, this);
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        mResService = AppLib.getInstance().resMgr;
        checkAvatarDecorate();
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.onroad_category_pull_refresh_list);
        pullRefreshListView.setVerticalScrollBarEnabled(false);
        listAdapter = new mFragAdapter();
        pullRefreshListView.setAdapter(listAdapter);
        dm = DisplayUtils.getDisplaySize(getActivity());
        // Width is always taken as the short side and height as the long side, so media sizes do
        // not depend on the orientation at startup. For example, 1920×1080 becomes width 1080;
        // with 30 px padding `sigleWidth` is 1020 and `sigleHeight` is 573.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        dm.heightPixels = height;
        dm.widthPixels = width;
        fuulPadding = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        sigleWidth = dm.widthPixels - fuulPadding * 2;
        sigleHeight = sigleWidth * 9 / 16;
        singleWidthScale = (int)(sigleWidth * 0.5f);
        singleHeightScale = singleWidthScale * 9 / 16;
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(this);
        initGridImgLayouts();
        loadDataFromCache();
        // These five registrations are the messages handled in `msgArrival`; `onDestroy` removes
        // them.
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_FRAGMENT_DELETED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_NICKNAME_CHANGED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_AVATAR_CHANGED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_ENSHRINE_SUCCESS, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_UN_ENSHRINE_FAILED, this);
        VideoOperateMgr.getInstance().registerVideoOperateListener(activity,this);
    }
    
    /**
     * Every branch returns false. Updates are posted to the UI thread because messages may arrive
     * on other threads, and the runnables read `mFragList` when they run.
     */
    @Override
    public boolean msgArrival(int msgId, final Object data) {
        switch (msgId) {
        case GlobalMsgID.SVR_USER_FRAGMENT_DELETED:
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // The data is the deleted story's id. Only the first match is removed, and the
                    // loop breaks right away so iteration does not continue over the changed list.
                    long id = (Long) data;
                    if(mFragList == null) {
                        return;
                    }
                    for(Resfrag rf : mFragList) {
                        if(rf.id == id) {
                            listAdapter.notifyDataSetInvalidated();
                            mFragList.remove(rf);
                            listAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });

            break;
        case GlobalMsgID.SVR_USER_ENSHRINE_SUCCESS:
        case GlobalMsgID.SVR_USER_UN_ENSHRINE_FAILED:
            if(isCurrPageEnshrine) {
                return false;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(mFragList == null || mFragList.isEmpty()) {
                        return;
                    }
                    long id = (Long) data;
                    // The new favourite state is true only for the enshrine-success message. A
                    // story already in that state is left alone, so repeated messages do not
                    // double-count.
                    boolean state = msgId == GlobalMsgID.SVR_USER_ENSHRINE_SUCCESS ? true : false;
                    for(Resfrag rf : mFragList) {
                        if(rf.id == id) {
                            if(rf.enshrineByMe == state) {
                                return;
                            }
                            rf.enshrineByMe = state;
                            rf.enshrineCount = state ? rf.enshrineCount+1 : rf.enshrineCount -1;
                            // The count never goes below zero, and after a successful favourite it
                            // is at least one. For example, a stale count of 0 followed by an
                            // unfavourite stays 0, and a count of -1 followed by a favourite
                            // becomes 1.
                            if(rf.enshrineCount <= 0) {
                                rf.enshrineCount = state ? 1 : 0;
                            }
                           listAdapter.notifyDataSetInvalidated();
                           listAdapter.notifyDataSetChanged();
                           break;
                        }
                    }
                }
            });
            
            break;
        // Avatar and nickname changes update every story whose user `equals` the changed user,
        // then redraw once if anything matched.
        case GlobalMsgID.SVR_USER_AVATAR_CHANGED:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(mFragList != null && !mFragList.isEmpty()) {
                        boolean isNeedRefresh = false;
                        User u = (User) data;
                        for(Resfrag rf : mFragList) {
                            if(rf.user !=null && u.equals(rf.user)) {
                                rf.user.coverPath = u.coverPath;
                                isNeedRefresh = true;
                            }
                        }
                        if(isNeedRefresh) {
                            listAdapter.notifyDataSetInvalidated();
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            break;
        case GlobalMsgID.SVR_USER_NICKNAME_CHANGED:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(mFragList != null && !mFragList.isEmpty()) {
                        boolean isNeedRefresh = false;
                        User u = (User) data;
                        for(Resfrag rf : mFragList) {
                            if(rf.user !=null && u.equals(rf.user)) {
                                rf.user.nickName = u.nickName;
                                isNeedRefresh = true;
                            }
                        }
                        if(isNeedRefresh) {
                            listAdapter.notifyDataSetInvalidated();
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored. Detail screens return the edited story for `updateData`,
        // and the full-screen pager return only triggers a redraw of the visible rows.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        case UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT:
            updateData(data);
            break;
        case UiConst.REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN:
            updateCacheView();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        // Removes this view from both managers it may be registered with; the video manager
        // registration is not removed here.
        AppLib.getInstance().phoneMgr.unRegister(this);
        AppLib.getInstance().userMgr.unRegister(this);
    }
    
    @Override
    public void onLowMemory() {
       
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       
    }
    
    /**
     * The video view's tag is the row's `Holder` (set in `filledImages`), so entering full-screen
     * play counts a view for that row's story.
     */
    @Override
    public void onIntoFullPlay(Activity activity, VVideoView view, String videoPath) {
        Holder holder = (Holder) view.getTag();
        doMarkViewed(holder);
    }
    
    /**
     * Pausing stops video through the shared manager and clears the double-tap guard, so taps work
     * again after returning from a launched screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        onShow(false);
        isDoingClick = false;
        
    }

    @Override
    public void onPause(Activity activity, VVideoView view, String videoPath) {
       
    }

    /**
     * Only a play that starts in the resumed state counts as a view and hides the video info
     * overlay; `onStop` shows the overlay again.
     */
    @Override
    public void onPlay(Activity activity, VVideoView view, String videoPath, boolean resumeState) {
        if(resumeState) {
            Holder holder = (Holder) view.getTag();
            doMarkViewed(holder);
            view.setvideoInfoLayoutVisiable(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData(false);
    }
    
    /**
     * Resumes video and redraws rows so any changes made while away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        onShow(true);
        listAdapter.notifyDataSetChanged();
    }
    
    public void onShow(boolean resumeState) {
        if(resumeState) {
            VideoOperateMgr.getInstance().onResume(activity);
        }else {
            VideoOperateMgr.getInstance().onPause(activity);
        }
    }
    
    @Override
    public void onStop(Activity activity, VVideoView view, String videoPath) {
        view.setvideoInfoLayoutVisiable(true);
    }

    @Override
    public void refreshUI() {
       
    }
    
    /**
     * Unlike `forceRefresh`, this starts a refresh even when the list already has items, as long
     * as the cache load has finished.
     */
    public void refreshListView() {
        if(!isLoading) {
            VLog.v(TAG, "empty refresh... OnRoadCategoryView on refreshListView: "+cacheName);
            pullRefreshListView.setRefreshing();
        }
    }
    
    class mFragAdapter extends BaseAdapter {
        /**
         * Holds every row view ever inflated, and views are never taken out. `updateCacheView` and
         * `updateData` rebind through it.
         */
        HashSet<View> activeViews = new HashSet<View>();

        /**
         * An avatar with a network URL is loaded from the network; anything else gets the
         * unknown-user picture. An empty location is set `INVISIBLE` rather than `GONE`, so it
         * still takes up space.
         */
        private void updateRemoteUserInfo(Holder holder, Resfrag frag) {
            holder.userAvatarImg.setEnabled(true);
            if (frag.user != null && StringUtils.isNetworkUrl(frag.user.coverPath)) {
                holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(frag.user.coverPath));
            } else {
                holder.userAvatarImg.setImageDrawable(getResources().getDrawable(R.drawable.user_img_unknown_user));
            }
            upDateUserDesignation(holder, frag);
            holder.desTitle.setString(frag.user.getShowNickName());
            if (StringUtils.isEmpty(StringUtils.removeNull(frag.location))) {
                holder.createLoc.setVisibility(View.INVISIBLE);
            } else {
                holder.createLoc.setVisibility(View.VISIBLE);
                holder.createLoc.setText(frag.location);// 显示地点
            }
        }

        /**
         * Anonymous header for traffic reports viewed by anyone but their author: a fixed
         * protector avatar, fixed name and location texts, and avatar clicks disabled.
         */
        private void updateSecretUserInfo(Holder holder) {
            holder.userAvatarImg.setImageResource(R.drawable.icon_traffic_protecter);
            VLog.v(TAG, "加载本地安全卫士头像");
            holder.userAvatarImg.setEnabled(false);
            holder.designation.setVisibility(View.GONE);
            holder.desTitle.setVisibility(View.VISIBLE);
            holder.desTitle.setString(R.string.traffic_secret_name);
            holder.desTitle.setTextColor(getResources().getColor(R.color.comm_text_color_black));
            holder.createLoc.setVisibility(View.VISIBLE);
            holder.createLoc.setText(R.string.traffic_secret_share_location);
        }

        /**
         * A traffic-report story shows its real author only to that logged-on author. Every other
         * story always shows its real author.
         */
        private void updateUserInfo(Holder holder, Resfrag frag) {
            if (frag.trafficEvt != null) {
                if (AppLib.getInstance().userMgr.isLogon() && AppLib.getInstance().userMgr.getUser().id == frag.user.id) {
                    updateRemoteUserInfo(holder, frag);
                } else {
                    updateSecretUserInfo(holder);
                }
            } else {
                updateRemoteUserInfo(holder, frag);
            }
        }

        @Override
        public int getCount() {
            return (mFragList == null ? 0 : mFragList.size());
        }

        @Override
        public Object getItem(int position) {
            return mFragList == null ? null : mFragList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever items are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Holder holder;
            // A new row gets its `Holder`, all click wiring, one video view registered with the
            // video manager and `MAX_IMG_NUM` grid image views. Recycled rows reuse all of these
            // and are only rebound below.
            if (rowView == null) {
                rowView = View.inflate(activity, R.layout.paiu_listview_content_item_full, null);
                holder = new Holder();
                holder.userAvatarImg = (CircleNetworkImageView) rowView.findViewById(R.id.user_avatar);// 用户头像
                holder.avatarDecorateImg = (ImageView) rowView.findViewById(R.id.iv_road_avatar_decorate);
                holder.userAvatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
                holder.designation = (ImageView) rowView.findViewById(R.id.designation);// 用户头像后的标志
                holder.createDate = (TextView) rowView.findViewById(R.id.frag_create_date);// 发表时间
                holder.createLoc = (TextView) rowView.findViewById(R.id.frag_create_loc);// 位置
                holder.favImg = (ImageView) rowView.findViewById(R.id.fav_img);
                holder.enshrineImg = (ImageView) rowView.findViewById(R.id.enshrine_img);
                holder.moreView = rowView.findViewById(R.id.more_btn);
                holder.rootView = rowView.findViewById(R.id.root);
                holder.imgsArea = (LinearLayout) rowView.findViewById(R.id.img_area);
                holder.webLinklayout = rowView.findViewById(R.id.web_url_layout);
                holder.mainFragTag = (TextView) rowView.findViewById(R.id.main_frag_tag);
                holder.webLinklayout.setOnClickListener(itemOnclickListener);

                holder.desTitle = (EmojiconTextView) rowView.findViewById(R.id.frag_title);// 标题
                holder.desContent = (EmojiconTextView) rowView.findViewById(R.id.des_area);
                holder.viewedNum = (TextView) rowView.findViewById(R.id.viewed_num);
                holder.favNum = (TextView) rowView.findViewById(R.id.fav_num);
                holder.enshrineNum = (TextView) rowView.findViewById(R.id.enshrine_num);
                holder.commNum = (TextView) rowView.findViewById(R.id.comment_num);// 评论数量
                holder.travellayout = (RelativeLayout) rowView.findViewById(R.id.travel_area);
                holder.travelBmlayout = (RelativeLayout) rowView.findViewById(R.id.travel_title_bottom);
                holder.travelBmCover = (RelativeLayout) rowView.findViewById(R.id.travel_title_bottom_lv);
                holder.travelLink = (LinearLayout) rowView.findViewById(R.id.travel_title_link);
                holder.travelFlagLyout = (LinearLayout) rowView.findViewById(R.id.travel_flag_layout);
                holder.travleCoverImg = (com.bririrex.app.ui.widget.VNetworkImageView) rowView.findViewById(R.id.travel_cover_img);
                holder.travelTheme = (TextView) rowView.findViewById(R.id.travel_theme);
                holder.travelTitle = (EmojiconTextView) rowView.findViewById(R.id.travel_title);
                holder.travelImgIcon = (ImageView) rowView.findViewById(R.id.travel_siez_img_flag);
                holder.travelImgNum = (TextView) rowView.findViewById(R.id.travel_img_size);
                holder.travelVideoIcon = (ImageView) rowView.findViewById(R.id.travel_siez_video_flag);
                holder.travelVideoNum = (TextView) rowView.findViewById(R.id.travel_video_size);
                holder.resolutionTv = (TextView) rowView.findViewById(R.id.resolution_num);
                holder.resolutionArea = (LinearLayout) rowView.findViewById(R.id.resolution_area);
                holder.headPaddingView = rowView.findViewById(R.id.device_top_padding_lay);
                holder.trackView = (OnRoadDriveScoreLayout) rowView.findViewById(R.id.lay_track_drive_score);
                holder.trackThumb = (com.bririrex.app.ui.widget.VNetworkImageView) rowView.findViewById(R.id.img_track_thumb);
                holder.trackThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.trackThumb.setLayoutParams(singleImgLp);
                holder.trackThumb.setBackgroundColor(imageBgColor);
                
                holder.trafficEventLy = rowView.findViewById(R.id.traffic_event_ly);
                holder.trafficCarPlate = (TextView) rowView.findViewById(R.id.traffic_car_plate);
                holder.trafficViolationType = (TextView) rowView.findViewById(R.id.traffic_violation_type);
                holder.trafficViolationSite = (TextView) rowView.findViewById(R.id.traffic_violation_site);
                holder.trafficViolationTime = (TextView) rowView.findViewById(R.id.traffic_violation_time);
                holder.trafficViolationStatusImg = (ImageView) rowView.findViewById(R.id.traffic_violation_status);
                holder.trafficSealImg = (ImageView) rowView.findViewById(R.id.traffic_seal_img);
               
               
                rowView.setTag(holder);
                activeViews.add(rowView);
                View favArea = rowView.findViewById(R.id.fav_area);
                favArea.setOnClickListener(itemOnclickListener);
                favArea.setTag(holder);
                
                View enshrinceArea = rowView.findViewById(R.id.enshrine_area);
                enshrinceArea.setOnClickListener(itemOnclickListener);
                enshrinceArea.setTag(holder);

                View commArea = rowView.findViewById(R.id.comment_area);
                commArea.setOnClickListener(itemOnclickListener);
                commArea.setTag(holder);

                View shareArea = rowView.findViewById(R.id.share_area);
                shareArea.setOnClickListener(itemOnclickListener);
                shareArea.setTag(holder);
                
                holder.rootView.setOnClickListener(itemOnclickListener);
                holder.rootView.setTag(holder);

                holder.moreView.setOnClickListener(itemOnclickListener);
                holder.moreView.setTag(holder);

                holder.userAvatarImg.setOnClickListener(itemOnclickListener);
                holder.userAvatarImg.setTag(holder);

                holder.travelLink.setOnClickListener(itemOnclickListener);
                holder.travelLink.setTag(holder);
                
                holder.trackThumb.setOnClickListener(itemOnclickListener);
                // The thumbnail's holder goes under a keyed tag like the grid images, so both are
                // read the same way in the click listener.
                holder.trackThumb.setTag(R.id.glide_image_holder,holder);
                
                holder.videoView = new VVideoView(getActivity());
                VideoOperateMgr.getInstance().registerVideoView(activity, holder.videoView);
                for (int i = 0; i < MAX_IMG_NUM; i++) {
                    com.bririrex.app.ui.widget.VNetworkImageView imageView = new com.bririrex.app.ui.widget.VNetworkImageView(getActivity());
                    holder.cacheImgHolders.add(imageView);
                    imageView.setOnClickListener(itemOnclickListener);
                    // Each grid view gets the shared id that routes its click to the `IMG_VIEW_ID`
                    // case, plus its fixed cell index.
                    imageView.setId(IMG_VIEW_ID);
                    imageView.index = i;
                    imageView.setTag(R.id.glide_image_holder,holder);
                }
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The top spacer is hidden only for the first row of the hot and category feeds; the
            // followed feed keeps it on every row.
            if (position == 0 && categoryType != CATEGORY_TYPE_ATTENTIONS) {
               holder.headPaddingView.setVisibility(View.GONE);
            }else {
                holder.headPaddingView.setVisibility(View.VISIBLE);
            }
            // The position is set before any async work starts, so the tasks that compare
            // positions later see the current binding.
            holder.position = position;
            Resfrag frag = mFragList.get(position);
            // A story with an ad link shows the link bar and main tag, and the bar's tag becomes
            // the story for the web-link click.
            if (!StringUtils.isEmpty(StringUtils.removeNull(frag.adLink))) {
                holder.webLinklayout.setVisibility(View.VISIBLE);
                holder.mainFragTag.setVisibility(View.VISIBLE);
                holder.webLinklayout.setTag(frag);
            }else {
                holder.webLinklayout.setVisibility(View.GONE);
                holder.mainFragTag.setVisibility(View.GONE);
            }
            
            if (mAvatarDecorateBitmap != null) {
                holder.avatarDecorateImg.setImageBitmap(mAvatarDecorateBitmap);
            }

            updateUserInfo(holder, frag);
            holder.createDate.setText(TimeUtils.formatSocailDateTime(activity, frag.commitDate));// 发表时间
            if (!StringUtils.isEmpty(frag.des)) {
                holder.desContent.setVisibility(View.VISIBLE);
                holder.desContent.setString(frag.getShowDes());
            } else {
                holder.desContent.setVisibility(View.GONE);
            }
            
            // Track views are hidden by default and shown again only by `filledImages` for a
            // non-travel story that has a track.
            holder.trackView.setVisibility(View.GONE);
            holder.trackThumb.setVisibility(View.GONE);
            
            // Travel stories show only the travel card and hide the media area, text, link bar and
            // travel link. Other stories show the media area and may show a link to their parent
            // travel.
            if (frag.storyShowType == ResLocation.STROY_TRAVEL_TYPE) {
                holder.travellayout.setVisibility(View.VISIBLE);
                holder.desContent.setVisibility(View.GONE);
                holder.webLinklayout.setVisibility(View.GONE);
                holder.mainFragTag.setVisibility(View.GONE);
                holder.travelLink.setVisibility(View.GONE);
                holder.imgsArea.setVisibility(View.GONE);
                showTravelArea(holder,frag);
                setRevolutionTitle(false, holder, "");
            } else {
                holder.travellayout.setVisibility(View.GONE);
                holder.imgsArea.setVisibility(View.VISIBLE);
                showStoryTravel(holder,frag);
                filledImages(holder, holder.imgsArea, frag);
            }
            if(frag.favByMe) {
                holder.favImg.setImageResource(R.drawable.res_fav_on_btn);
            }else {
                holder.favImg.setImageResource(R.drawable.res_fav_off_btn);
            }
            updateTrafficViolationView(holder, frag);
            holder.viewedNum.setText("" + frag.showViewedCount); // 显示量
            if(frag.enshrineByMe) {
                holder.enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
            }else {
                holder.enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
            }
            holder.favNum.setText(String.valueOf(frag.favCount)); // 显示赞的数量
            holder.enshrineNum.setText(String.valueOf(frag.enshrineCount));
            holder.commNum.setText(String.valueOf(frag.commentCount)); // 显示评论的数量
            
            return rowView;
        }
       
    }
    
    /**
     * Per-row view cache kept as the row's tag. `position` is the list index the row was last
     * bound to, which the click listener and async tasks read.
     */
    public static class Holder {
        public EmojiconTextView desContent;
        public EmojiconTextView desTitle;
        public TextView createDate;
        public TextView createLoc;
        public ImageView enshrineImg;
        public LinearLayout imgsArea;
        public ImageView designation;
        public ImageView favImg;
        public TextView favNum;
        public TextView enshrineNum;
        public View moreView;
        public View rootView;
        public TextView commNum;
        /**
         * Filled with `MAX_IMG_NUM` views when the row is created; the index into this list is the
         * resource index shown in that cell.
         */
        public ArrayList<com.bririrex.app.ui.widget.VNetworkImageView> cacheImgHolders = new ArrayList<com.bririrex.app.ui.widget.VNetworkImageView>(MAX_IMG_NUM);
        public View webLinklayout;
        public TextView mainFragTag;
        public RelativeLayout travellayout;
        public RelativeLayout travelBmlayout;
        public LinearLayout travelLink;
        public LinearLayout travelFlagLyout;
        public com.bririrex.app.ui.widget.VNetworkImageView travleCoverImg;
        public EmojiconTextView travelTitle;
        public TextView travelTheme;
        public CircleNetworkImageView userAvatarImg;
        public ImageView travelImgIcon;
        public TextView travelImgNum;
        public ImageView travelVideoIcon;
        public TextView travelVideoNum;
        public TextView viewedNum;
        public LinearLayout resolutionArea;
        public TextView resolutionTv;
        public VVideoView videoView;
        public OnRoadDriveScoreLayout trackView;
        ImageView avatarDecorateImg;
        public View headPaddingView;
        public com.bririrex.app.ui.widget.VNetworkImageView trackThumb;
        public int position;
        public RelativeLayout travelBmCover;
        public View trafficEventLy;
        public TextView trafficCarPlate;
        public TextView trafficViolationType;
        public TextView trafficViolationSite;
        public TextView trafficViolationTime;
        public ImageView trafficViolationStatusImg;
        public ImageView trafficSealImg;
    }
    
    /**
     * Called on the UI thread after each newest refresh, except when that refresh ended with the
     * network-error toast.
     */
    public interface OnRefreshNewstListener{
        void onRefreshNewst();
    }

    public void setOnRefreshNewstListener(OnRefreshNewstListener onRefreshNewstListener) {
        this.onRefreshNewstListener = onRefreshNewstListener;
    }

    /**
     * Applies a detail screen's result: the returned story is matched by `equals`. A deleted story
     * is removed, and any other is swapped in at the same index, with only the rows bound to that
     * index redrawn. A story no longer in the list is ignored.
     */
    public void updateData(Object data) {
        if (data == null) {
            return;
        }
        Intent ci = (Intent) data;
        Resfrag rs = ci.getParcelableExtra("extra_resfrag");
        int index = mFragList.indexOf(rs);
        if (index >= 0) {
            if (rs.isDeleted) {
                listAdapter.notifyDataSetInvalidated();
                mFragList.remove(index);
                listAdapter.notifyDataSetChanged();
            } else {
                mFragList.remove(index);
                mFragList.add(index, rs);
                Holder holder;
                for (View view : listAdapter.activeViews) {
                    holder = (Holder) view.getTag();
                    if (holder == null) {
                        continue;
                    }
                    if (holder.position == index) {
                        listAdapter.getView(holder.position, view, null);
                    }
                }
            }
        }
    }
    
}

/*
 * Builds the on-road content tab: a three-page pager whose first page is a pull-to-refresh list of
 * content categories under an auto-scrolling banner of pinned items, while the other two pages are
 * handler views for followed and newest content. Data comes first from an object cache and then
 * from the local store on each pull-to-refresh. Both paths split categories into the one of type
 * TOP_TYPE, which feeds the banner through HeadAdapter, and the rest, which feed CategoryAdapter,
 * where each row drives its own GridAdapter. curCustomIndex is the shared tab state: action bar
 * labels, pager swipes and the refresh message all route through it, and updateCustomLayoutBg
 * keeps labels and pager page in step. Bus messages keep message counts, deletions and refreshes
 * in sync, and detail screens report edits back through onActivityResult.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalConfig.APP_MODE;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragCategory;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragMsg;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ActiveMainActivity;
import com.bririrex.app.ui.activity.AddCarInfoActivity;
import com.bririrex.app.ui.activity.MsgListActivity;
import com.bririrex.app.ui.activity.NearByActivity;
import com.bririrex.app.ui.activity.OnRoadCategoryActivity;
import com.bririrex.app.ui.activity.OnroadDetailActivityVideo;
import com.bririrex.app.ui.activity.OnroadTravelDetailActivity;
import com.bririrex.app.ui.activity.UserCarListActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.activity.YouZanWebActivity;
import com.bririrex.app.ui.handlerview.OnRoadAttentionsView;
import com.bririrex.app.ui.handlerview.OnRoadCategoryView;
import com.bririrex.app.ui.handlerview.ShareHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MapWrapFrame;
import com.bririrex.app.ui.widget.OnroadViewPager;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;
import com.bririrex.app.ui.widget.viewflow.CircleFlowIndicator;
import com.bririrex.app.ui.widget.viewflow.ViewFlow;
import com.bririrex.app.ui.widget.viewflow.ViewFlow.ViewSwitchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 行车纪录--任务的秀fragment
 */
@SuppressWarnings("deprecation")
public class OnRoadFramgent extends AbsTabFragment implements OnRefreshListener<ListView>, IMsgObserver, OnClickListener {

    /**
     * Grid cell height is width times this rate, 9/16 = 0.5625; a 522 px wide cell becomes 293 px
     * tall after the int cast in initPlazaView.
     */
    private static final float   GRID_WH_RATE = 9.0F / 16.0F;                                  // 展示图片的宽高比例
    private static final String TAG = "OnRoadFramgent";
    /**
     * A category whose type equals this becomes the banner category in loadDataFromCache and
     * updateNewestData; if several match, the last one after sorting wins, because each match
     * overwrites the previous one.
     */
    public static final int     TOP_TYPE = 1;                                                  // 置顶类别
    /**
     * Used only as the banner's first side buffer in initPlazaView; once data arrives the buffer
     * is reset to the real pinned count whenever that count changes.
     */
    private static final int    SHOW_TOP_NUM = 3;                                              // 显示前几条

    /**
     * Passed to queryFragMsgByUser together with the user id whenever the header message list is
     * loaded.
     */
    private static final int    HOT_PULL_UP_NUM = 10;
    /**
     * Fully transparent ARGB returned by updateAvecolor for null input or an unsupported length;
     * callers prefix it with # before Color.parseColor.
     */
    private static final String DEFAULT_COLOR_ARGB = "00000000";
    /**
     * Tab indices double as pager positions and as positions in tablist, so their order must match
     * initTablist: plaza, follows, newest.
     */
    public static final  int    INDEX_PLAZA = 0;                                               // 广场
    public static final  int    INDEX_ATTENTIONS = 1;                                          // 关注
    public static final  int    INDEX_NEWEST = 2;                                              // 最新

    /**
     * Static, so it outlives this fragment instance; CategoryAdapter.onClick sets it to the tapped
     * category row just before starting OnRoadCategoryActivity.
     */
    public static ResfragCategory curCategory;                                                 // 查看的分类

    private DisplayMetrics dm;
    private LinearLayout   header;
    private ViewFlow       viewFlow;
    private CircleFlowIndicator indic           = null;
    private HeadAdapter         headAdapter     = null;
    private PullToRefreshListView     pullRefreshListView;
    private CategoryAdapter     contentListAdapter            = null;
    /**
     * Holds string resource ids; its size is the pager page count, so initTablist must fill it
     * before the pager adapter is asked for items.
     */
    private ArrayList<Integer> tablist           = new ArrayList<Integer>();
    private OnroadViewPager     contentViewPager;
    private ContentPagerAdapter pagerAdapter;

    /**
     * Backing list of CategoryAdapter; it is cleared and refilled in place and never reassigned,
     * because the adapter reads this same reference on every call.
     */
    private List<ResfragCategory> contentCategorys = new ArrayList<>();
    /**
     * Banner category backing HeadAdapter; unlike contentCategorys it is replaced wholesale when
     * new data arrives, and a default-constructed instance stands in until then.
     */
    private ResfragCategory       topCategory = new ResfragCategory();
    private ContentPageListener   pagerLitener;
    private StorageService        storageMgr;

    private TextView            msgText;
    private VNetworkImageView   msgAvata;
    /**
     * Written on worker threads by updateNewestData and the SVR_USER_LOGGED handler, shown by
     * onPostExecute, and reset to 0 when the message list screen returns.
     */
    private long                msgCount     = 0;
    /**
     * Stays null until a logged-on user has messages; the message area is shown only while it is
     * non-empty, which is what the resfrag_msg click relies on when it converts this list.
     */
    private List<ResfragMsg>    msgList;
    private TrafficService      trafficMgr;
    /**
     * Guards doQueryViolation against re-entry while a car lookup runs; set in the logon callback
     * and cleared on both the cached-list path and the network path.
     */
    private boolean             isQueringViolation;

    // -----------------actionbar上的自定义view-----------
    private TextView customPlaza;
    private TextView customNews;
    private TextView customAttentions;

    /** 实时内容部分 **/
    public OnRoadAttentionsView attentionsHanlerView;
    public OnRoadCategoryView   newsHanlerView;
    /** the panel the action bar item action_onroad_share shows */
    private ShareHandler        shareHandler;

    /**
     * Selected tab, one of the INDEX_ constants; starts at plaza and changes only through the
     * three do*OnClick methods.
     */
    private int               curCustomIndex       = 0;
    private int               itemHeight           = 0;
    private int               itemWidth            = 0;
    /**
     * Requested download sizes for grid cells and banner video covers: 80 % of the on-screen cell
     * width, height again at 9/16, so fetched bitmaps are smaller than the view.
     */
    private int               itemWidthScale;
    private int               itemHeightScale;
    /**
     * True until the cache load posts its result; refresh triggers in onResume, tabFragmentAppear
     * and ONROAD_REFRESH_CONTENT are skipped while it is set.
     */
    private boolean           isLoading            = true;
    /**
     * Full-width banner size, passed to the detail screens as the image cache width and height
     * extras.
     */
    private int               sigleWidth;
    private int               sigleHeight;
    /**
     * Half of sigleWidth; used as the download size for banner pictures and tracks and for the
     * keep-list cache keys.
     */
    private int               singleWidthScale; // 图片显示实际宽度（etc:单张、历程）
    private int               singleHeightScale; // 图片显示实际高度
    private View plazaView;
    private View msgArea;
    private View activityBtnLayout;
    private View nearByBtnLayout;
    private View VideoInstallBtnLayout;
    private View illgalTrafficLayout;
    private View customView;
    private View youZanLayout;
    private View VideoInstallBtnLayoutNew;
    private View illgalTrafficLayoutNew;
    private View middleFuncLayout;
    private View middleFuncLayoutNew;
    private ImageView mIvIllegalTraffic;

    private ImageView mIvOfficialVideo;
    private ResourceService mResService;

    private WeakHandler<OnRoadFramgent> uiHandler = new WeakHandler<OnRoadFramgent>(this) {};

    /**
     * ViewFlow事件监听<br/>
     */
    private ViewSwitchListener viewSwitchListener = new ViewSwitchListener() {

        // When the view leaving the screen is still visible but its image has no drawable, or its
        // bitmap is gone or recycled, notifyDataSetChanged makes HeadAdapter.getView run again and
        // reload the image; any other drawable type is left alone.
        @Override
        public void onSwitched(View closing, int position) {
            // 解决viewpage回收图片问题
            if (closing != null && closing.getVisibility() == View.VISIBLE) {
                ImageView contentImg = closing.findViewById(R.id.vf_content_img);
                if (contentImg != null) {
                    Drawable drawable = contentImg.getDrawable();
                    if (drawable == null) {
                        VLog.v(TAG, "drawable == null headAdapter.notifyDataSetChanged()");
                        if (headAdapter != null) {
                            headAdapter.notifyDataSetChanged();
                        }
                    } else if (drawable instanceof BitmapDrawable) {
                        Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (srcBitmap == null || srcBitmap.isRecycled()) {
                            VLog.v(TAG, "bitmap == null || bitmap.isRecycled() headAdapter.notifyDataSetChanged()");
                            if (headAdapter != null) {
                                headAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 检测更新图标
     */
    private void checkUpdateIcon() {
        // Replacement icons are applied only in BelteTix mode, when the resource service flags an
        // update and the old-resource directory exists on disk.
        if (mResService.isShouldUpdate && GlobalConfig.appMode == APP_MODE.BelteTix) {
            // For a resource directory name d the path is CACHE_TEMP_RESOURCE + "old_resource/d/",
            // ending in a slash so image file names can be appended directly.
            String oldResPath = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + mResService.getResDirName() + "/";
            File res = new File(oldResPath);
            if (res.exists()) {
                handleUpdateIcon(getActivity(), oldResPath);
            }
        }
    }

    /**
     * Switches to the follows tab: restyles the labels, moves the pager, shows the attentions view
     * and hides the news view; attentionsHanlerView is used without a null check, so initView must
     * have run first.
     */
    private void doAttentionOnClick() {
        VLog.v(TAG, "doAttentionOnClick");
        // Returning on the current tab also ends the chain where updateCustomLayoutBg moves the
        // pager, onPageSelected fires and calls this method a second time.
        if (curCustomIndex == INDEX_ATTENTIONS) {
            return;
        }
        curCustomIndex = INDEX_ATTENTIONS;
        updateCustomLayoutBg();
        contentViewPager.clearLimit();
        attentionsHanlerView.onShow(true);
        if (newsHanlerView != null) {
            newsHanlerView.onShow(false);
        }
    }

    /**
     * Switches to the newest tab with the same steps as doAttentionOnClick, showing the news view
     * instead of the attentions view.
     */
    private void doNewsOnclick() {
        VLog.v(TAG, "doNewsOnclick");
        // Same re-entry stop as the follows tab: a second call from onPageSelected finds the index
        // already set and returns.
        if (curCustomIndex == INDEX_NEWEST) {
            return;
        }
        curCustomIndex = INDEX_NEWEST;
        updateCustomLayoutBg();
        contentViewPager.clearLimit();
        attentionsHanlerView.onShow(false);
        if (newsHanlerView != null) {
            newsHanlerView.onShow(true);
        }
    }

    /**
     * Switches back to the plaza tab and hides both handler views, since the plaza page is the
     * list held in plazaView.
     */
    private void doPlazaOnClick() {
        VLog.v(TAG, "doPlazaOnClick");
        if (curCustomIndex == INDEX_PLAZA) {
            return;
        }
        curCustomIndex = INDEX_PLAZA;
        updateCustomLayoutBg();
        contentViewPager.clearLimit();
        // Invalidating and then notifying makes the banner ViewFlow rebuild its item views when
        // the plaza page comes back.
        headAdapter.notifyDataSetInvalidated();
        headAdapter.notifyDataSetChanged();
        attentionsHanlerView.onShow(false);
        if (newsHanlerView != null) {
            newsHanlerView.onShow(false);
        }
    }

    /**
     * Looks up the user's cars after a logon check and opens either the car list or the add-car
     * screen; a second tap while a lookup runs is ignored.
     */
    private void doQueryViolation() {
        if (isQueringViolation) {
            return;
        }
        ServerUiUtils.checkLogonAndDoSomething(context, new ServerUiUtils.OnLogonCallback() {

            @Override
            public void onLogon(boolean logon) {
                // Set only inside the callback, so the guard covers the lookup itself and not the
                // logon step before it.
                isQueringViolation = true;
                List<CarInfo> carList = trafficMgr.getAllCars();
                // A non-empty list already held by trafficMgr is used at once, with no network
                // request and no waiting dialog.
                if (carList != null && !carList.isEmpty()) {
                    isQueringViolation = false;
                    jumpToCarActivity(carList);
                } else {
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<CarInfo>>() {

                        @Override
                        protected void onPreExecute() {
                            VDialog.dismissAll();
                            // Other dialogs are dismissed first so only the waiting dialog shows;
                            // onPostExecute closes it again through dismissAll.
                            WaitingDialog.createGeneralDialog(context, getString(R.string.comm_waiting)).show(25);
                        }

                        /*
                        *     同步车辆信息 网络请求，返回车辆信息
                        */
                        @Override
                        protected List<CarInfo> doInBackground(Object... params) {
                            // Runs off the UI thread; a null result is treated as a network
                            // failure in onPostExecute.
                            return trafficMgr.queryUserCards();
                        }

                        @Override
                        protected void onPostExecute(List<CarInfo> cars) {
                            isQueringViolation = false;
                            VDialog.dismissAll();
                            // Null means the request failed and only a toast is shown; an empty
                            // list still reaches jumpToCarActivity, which then opens the add-car
                            // screen.
                            if (cars == null) {
                                VToast.makeLong(R.string.svr_network_err);
                            } else {
                                jumpToCarActivity(cars);
                            }
                        }

                    });
                }

            }
        });
    }

    /**
     * Writes the banner category followed by all content categories to the object cache on a
     * background runnable, so loadDataFromCache can rebuild both lists at the next start.
     */
    private void doSaveCache() {
        // A new list is built here, so clearing contentCategorys later does not change what is
        // written, although the category objects themselves are shared.
        final List<ResfragCategory> categorys = new ArrayList<>();
        categorys.add(topCategory);
        categorys.addAll(contentCategorys);

        new VRunnable("OnRoadFramgentsave_obj_cache") {
            @Override
            public void vrun() {
                // Same key that loadDataFromCache reads; there the TOP_TYPE check separates the
                // banner category from the rest again.
                VCacheUtil.cacheObject.putSerialObjList("cache_obj_onroad_category", categorys);
            }
        }.start();
    }

    /**
     * Builds #W<width>#H<height><url>; for url u at 0×0 the key is #W0#H0u, and the builder is
     * sized to the url plus 12 characters for the prefix.
     */
    private String getCacheKey(String url, int width, int height) {
        StringBuilder sb = new StringBuilder(url.length() + 12);
        sb.append("#W").append(width).append("#H").append(height).append(url);
        return sb.toString();
    }

    /**
     * 处理更新背景
     * @param context
     * @param resMgr
     * @param oldResPath
     */
    private void handleUpdateBg(Context context, ResourceService resMgr, String oldResPath) {
        Drawable bannerDrawable = resMgr.getDrawable(context, oldResPath + "onTheRoad_banner_mask.png", 1242, 414);
        Drawable quickEntryDrawable = resMgr.getDrawable(context, oldResPath + "onTheRoad_quick_entry_background.png", 1242, 76);
        // Both images must load before anything changes, so the banner mask and the quick-entry
        // strip are never half replaced; the two entry layouts are made transparent so the new
        // strip shows through them.
        if (resMgr.isDrawablesNotNull(bannerDrawable, quickEntryDrawable)) {
            header.findViewById(R.id.iv_banner_mask).setBackgroundDrawable(bannerDrawable);
            illgalTrafficLayoutNew.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.comm_transparent_00));
            VideoInstallBtnLayoutNew.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.comm_transparent_00));
            middleFuncLayoutNew.setBackgroundDrawable(quickEntryDrawable);
        }
    }


    /**
     * 处理更新图标
     * @param context
     * @param oldResPath
     */
    private void handleUpdateIcon(Context context, String oldResPath) {
        try {
            Drawable illgalTrafficDrawable = mResService.getDrawable(context, oldResPath + "onTheRoad_illegal_query.png", 120);
            Drawable VideoInstallDrawable = mResService.getDrawable(context, oldResPath + "onTheRoad_official_video.png", 120);
            // The two icons are swapped only when both load, so the pair never mixes old and new
            // art.
            if (mResService.isDrawablesNotNull(illgalTrafficDrawable, VideoInstallDrawable)) {
                mIvIllegalTraffic.setImageDrawable(illgalTrafficDrawable);
                mIvOfficialVideo.setImageDrawable(VideoInstallDrawable);
            }
        } catch (Exception e) {
            // On any failure the layout icons stay as inflated; a garbage collection is requested
            // before the stack trace is printed.
            System.gc();
            e.printStackTrace();
        }

    }

    /**
     * 设置actionbar左上角的布局
     */
    private void initActionbarCustomView(LayoutInflater inflater) {
        // Inflated without a parent because getCustomView hands it to the host action bar; must
        // run before updateCustomLayoutBg, which styles these three labels.
        customView = inflater.inflate(R.layout.onroad_custom_layout, null);
        customPlaza = customView.findViewById(R.id.custom_plaza_text);
        customNews = customView.findViewById(R.id.custom_news_text);
        customAttentions = customView.findViewById(R.id.custom_attention_text);
        customPlaza.setOnClickListener(this);
        customNews.setOnClickListener(this);
        customAttentions.setOnClickListener(this);
    }

    private void initData(LayoutInflater inflater, View view) {
        // Must run after initView: instantiateItem in the pager adapter returns plazaView and the
        // two handler views created there.
        contentViewPager = view.findViewById(R.id.pager);
        pagerAdapter = new ContentPagerAdapter(inflater);
        contentViewPager.setAdapter(pagerAdapter);
    }

    private void initPlazaView(LayoutInflater inflater) {
        // Sets up the plaza page: the category list, its header with the message area, quick-entry
        // buttons and banner, the cell sizes used by every adapter, and the pull-to-refresh
        // listener.
        pullRefreshListView = plazaView.findViewById(R.id.on_road_plaza_pull_refresh_list);
        pullRefreshListView.setVerticalScrollBarEnabled(false);

        contentListAdapter = new CategoryAdapter();
        // Inflated without a parent so it can be added as a list header and later removed and
        // re-added when the banner has no items.
        header = (LinearLayout) inflater.inflate(R.layout.paiu_listview_viewflow, null);

        msgText = header.findViewById(R.id.resfrag_msg_num);
        msgAvata = header.findViewById(R.id.msg_user_avatar);
        msgArea = header.findViewById(R.id.resfrag_msg);
        msgArea.setOnClickListener(this);
        // Hidden until updateNewestData finds messages for the logged-on user.
        msgArea.setVisibility(View.GONE);

        middleFuncLayout = header.findViewById(R.id.middle_function_layout);
        middleFuncLayoutNew = header.findViewById(R.id.middle_function_layout_new);

        activityBtnLayout = header.findViewById(R.id.activity_layout);
        nearByBtnLayout = header.findViewById(R.id.nearby_layout);
        VideoInstallBtnLayout = header.findViewById(R.id.video_layout);
        illgalTrafficLayout = header.findViewById(R.id.illgal_traffic_layout);
        youZanLayout = header.findViewById(R.id.youzan_activity_layout);
        VideoInstallBtnLayoutNew = header.findViewById(R.id.video_layout_new);
        illgalTrafficLayoutNew = header.findViewById(R.id.illgal_traffic_layout_new);

        mIvIllegalTraffic = (ImageView) header.findViewById(R.id.home_ill_icon);
        mIvOfficialVideo = (ImageView) header.findViewById(R.id.home_video_icon);

        activityBtnLayout.setOnClickListener(this);
        nearByBtnLayout.setOnClickListener(this);
        VideoInstallBtnLayout.setOnClickListener(this);
        illgalTrafficLayout.setOnClickListener(this);
        youZanLayout.setOnClickListener(this);
        VideoInstallBtnLayoutNew.setOnClickListener(this);
        illgalTrafficLayoutNew.setOnClickListener(this);


        // These visibility checks run in order and later ones win: in Youmera mode both middle
        // layouts are hidden, but the abroad-version flag checked at the end shows
        // middleFuncLayout again and hides the new one.
        if(GlobalConfig.appMode== APP_MODE.BelteTix && GlobalConfig.isBelteTixAbroadVersion){
            middleFuncLayout.setVisibility(View.VISIBLE);
            middleFuncLayoutNew.setVisibility(View.GONE);
        }




        // Each quick entry and its new-layout twin follow the same feature flag, so both variants
        // always agree on visibility.
        if (GlobalConfig.isSupportDDActivity()) {
            activityBtnLayout.setVisibility(View.VISIBLE);
        } else {
            activityBtnLayout.setVisibility(View.GONE);
        }

        if (GlobalConfig.isSupportTraffic()) {
            illgalTrafficLayout.setVisibility(View.VISIBLE);
            illgalTrafficLayoutNew.setVisibility(View.VISIBLE);
        } else {
            illgalTrafficLayout.setVisibility(View.GONE);
            illgalTrafficLayoutNew.setVisibility(View.GONE);
        }

        if (GlobalConfig.isSupportYouZan()) {
            youZanLayout.setVisibility(View.VISIBLE);
        } else {
            youZanLayout.setVisibility(View.GONE);
        }

        if (GlobalConfig.appMode == APP_MODE.BelteTix) {
            VideoInstallBtnLayout.setVisibility(View.VISIBLE);
            VideoInstallBtnLayoutNew.setVisibility(View.VISIBLE);
        } else {
            VideoInstallBtnLayout.setVisibility(View.GONE);
            VideoInstallBtnLayoutNew.setVisibility(View.GONE);
        }

        if (GlobalConfig.appMode == APP_MODE.Youmera) {
            middleFuncLayout.setVisibility(View.GONE);
            middleFuncLayoutNew.setVisibility(View.GONE);
        }
        if(GlobalConfig.isBelteTixAbroadVersion){
            middleFuncLayout.setVisibility(View.VISIBLE);
            middleFuncLayoutNew.setVisibility(View.GONE);
        }

        dm = DisplayUtils.getDisplaySize(getActivity());
        // Swaps the sides so width is always the shorter edge whatever the rotation; a 1920×1080
        // landscape reading becomes width 1080, height 1920, keeping cell sizes stable across
        // rotation.
        final int smallersSize = Math.min(dm.heightPixels, dm.widthPixels);
        final int biggerSize = Math.max(dm.heightPixels, dm.widthPixels);
        dm.heightPixels = biggerSize;
        dm.widthPixels = smallersSize;

        int itemMargin = getRes().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        // Two cells per row with three margins; with width 1080 and a 12 px margin, itemWidth =
        // (1080 − 36) / 2 = 522, itemHeight = 293, itemWidthScale = 417 and itemHeightScale = 234.
        itemWidth = (dm.widthPixels - itemMargin * 3) / 2;
        itemHeight = (int) (itemWidth * GRID_WH_RATE);
        itemWidthScale = (int) (itemWidth * 0.8F);
        itemHeightScale = (int) (itemWidthScale * GRID_WH_RATE);

        int singleMargin = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        // With the same 1080 px width and 12 px margin, sigleWidth = 1056 and sigleHeight = 1056 ×
        // 9 / 16 = 594.
        sigleWidth = dm.widthPixels - singleMargin * 2;
        sigleHeight = sigleWidth * 9 / 16;

        // 单张、历程
        singleWidthScale = (int) (sigleWidth * 0.5F);
        // With sigleWidth 1056 this gives singleWidthScale 528 and singleHeightScale 528 × 9 / 16
        // = 297, in integer arithmetic.
        singleHeightScale = singleWidthScale * 9 / 16;

        MapWrapFrame pager = header.findViewById(R.id.view_flow_wrapper);
        // The banner wrapper is given the list view it sits inside before the header is attached
        // to that list.
        pager.setParentView(pullRefreshListView.getRefreshableView());

        pullRefreshListView.getRefreshableView().addHeaderView(header);
        pullRefreshListView.setMode(Mode.PULL_FROM_START);
        // Banner height is a third of the short screen edge, so a 1080 px wide screen gets a 360
        // px banner.
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dm.widthPixels * 1 / 3));

        viewFlow = header.findViewById(R.id.viewflow);
        headAdapter = new HeadAdapter();
        viewFlow.setAdapter(headAdapter);
        viewFlow.setmSideBuffer(SHOW_TOP_NUM);
        indic = plazaView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        // The banner advances every 6000 ms once onResume calls startAutoFlowTimer; onPause stops
        // the timer.
        viewFlow.setTimeSpan(6000);
        viewFlow.setOnViewSwitchListener(viewSwitchListener);

        ResourceService resMgr = AppLib.getInstance().resMgr;
        // Same old-resource path as checkUpdateIcon; resMgr and mResService are the same AppLib
        // instance, so the directory name matches.
        if (resMgr.isShouldUpdate && GlobalConfig.appMode == APP_MODE.BelteTix) {
            String oldResPath = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + mResService.getResDirName() + "/";
            File res = new File(oldResPath);
            if (res.exists()) {
                handleUpdateBg(getActivity(), resMgr, oldResPath);
            }
        }

        // The adapter is set after addHeaderView, so the header is part of the list from its first
        // layout.
        pullRefreshListView.setAdapter(contentListAdapter);
        pullRefreshListView.setOnRefreshListener(this);
    }

    /**
     * Order must match the INDEX_ constants, since position i of this list is pager page i.
     */
    private void initTablist() {
        tablist.add(R.string.onroad_btn_custom_plaza);
        tablist.add(R.string.onroad_follows);
        tablist.add(R.string.onroad_btn_custom_news);
    }

    /**
     * Builds the three page views; the handler views start GONE and become visible only when the
     * pager instantiates their page.
     */
    private void initView(LayoutInflater inflater) {
        initTablist();
        plazaView = inflater.inflate(R.layout.onroad_plaza_layout, null);
        initPlazaView(inflater);
        // Runs after initPlazaView because the two icons it may replace are looked up there.
        checkUpdateIcon();
        newsHanlerView = new OnRoadCategoryView(context, this, -1, null);
        attentionsHanlerView = new OnRoadAttentionsView(context, this);
        attentionsHanlerView.setVisibility(View.GONE);
        newsHanlerView.setVisibility(View.GONE);
    }

    private void initViewPagerListener() {
        pagerLitener = new ContentPageListener();
        contentViewPager.setOnPageChangeListener(pagerLitener);
    }

    /**
     * Opens the add-car screen for an empty list while the fragment is attached, and the car list
     * screen in every other case.
     */
    private void jumpToCarActivity(List<CarInfo> carList) {
        try {
            if (carList.isEmpty() && isAdded()) {
                Intent intent = new Intent(context, AddCarInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, UserCarListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        } catch (IllegalStateException e) {
            VLog.e(TAG, e.toString());
        }

    }

    /**
     * 本地缓存加载数据<br/>
     */
    private void loadDataFromCache() {
        // Rebuilds the banner and category lists from the object cache; the work runs in
        // doBackground and the UI update in doPost, following the same steps as updateNewestData.
        new VTask<Object, Integer>() {
            // Task-local results, shadowing the fragment field of the same name; doPost copies
            // them into the fragment only after checking them.
            ResfragCategory topCategory        = null;
            List<ResfragCategory> otherCategories = new ArrayList<>();

            @Override
            public Integer doBackground(Object param) {
                List<ResfragCategory> rcs = VCacheUtil.cacheObject.getSerialObjList("cache_obj_onroad_category", ResfragCategory.class);
                // Categories sort by their own natural order before splitting, so contentCategorys
                // keeps that order on screen.
                Collections.sort(rcs);
                for (ResfragCategory resfragCategory : rcs) {
                    // Categories with a null or empty item list are dropped entirely, including a
                    // TOP_TYPE category, so the banner is then hidden.
                    if (resfragCategory.topResFrag == null || resfragCategory.topResFrag.isEmpty()) {
                        continue;
                    }

                    if (resfragCategory.type == TOP_TYPE) {
                        topCategory = resfragCategory;
                    } else {
                        otherCategories.add(resfragCategory);
                    }
                    // 排序
                    Collections.sort(resfragCategory.topResFrag, new Comparator<Resfrag>() {

                        @Override
                        public int compare(Resfrag lhs, Resfrag rhs) {
                            return lhs.weight > rhs.weight ? -1 : (lhs.weight < rhs.weight ? 1 : 0);
                        }
                    });

                }
                return 0;
            }

            @Override
            public void doPost(Integer result) {
                headAdapter.notifyDataSetInvalidated();
                // 添加置顶分类
                if (topCategory == null || topCategory.topResFrag.isEmpty()) {
                    if (header.getParent() != null) {
                        header.setVisibility(View.GONE);
                        pullRefreshListView.getRefreshableView().removeHeaderView(header);
                    }
                } else {
                    // 显示header
                    if (header.getParent() == null) {
                        // The header is re-attached only when it has no parent, so it is never
                        // added twice.
                        header.setVisibility(View.VISIBLE);
                        pullRefreshListView.getRefreshableView().addHeaderView(header);
                    }

                    // The side buffer is reset only when the pinned count changes, for example
                    // from 3 to 5; the old field is read here before it is replaced.
                    if (topCategory.topResFrag.size() != OnRoadFramgent.this.topCategory.topResFrag.size()) {
                        viewFlow.setmSideBuffer(topCategory.topResFrag.size());
                        indic.invalidate();
                    }
                    OnRoadFramgent.this.topCategory = topCategory;
                }

                // Marks the banner images as entries the bitmap memory cache should keep.
                updateKeepCacheKeys(OnRoadFramgent.this.topCategory.topResFrag, true);
                headAdapter.notifyDataSetChanged();
                // 添加正常分类
                contentListAdapter.notifyDataSetInvalidated();
                contentCategorys.clear();
                contentCategorys.addAll(otherCategories);
                contentListAdapter.notifyDataSetChanged();
                // From here on refresh triggers elsewhere in the fragment are allowed to fire.
                isLoading = false;

                // On Wi-Fi the cached data is followed at once by a pull-to-refresh that reloads
                // from the store.
                if (netMgr.isInternetWifiConnected()) {
                    VLog.v(TAG, "empty refresh... on loadDataFromCache");
                    pullRefreshListView.setRefreshing();
                }
            }
        };
    }

    /**
     * @Title: updateAvecolor
     * @Description: 更新平均色
     * @param avragecolor 后台返回颜色 RGB 不包括透明度 ,allcolor如果为空,则返回00000000
     * @return 完整的avecolor
     */
    public static String updateAvecolor(String avragecolor) {
        // Expands a server color with no alpha into eight ARGB hex digits for Color.parseColor;
        // null yields the transparent default.
        String allcolor = DEFAULT_COLOR_ARGB;
        if (avragecolor == null) {
            return allcolor;
        }
        // replace removes every "0x" and "#" in the string, not only a leading one, before the
        // remaining length picks the case.
        avragecolor = avragecolor.replace("0x", "");
        avragecolor = avragecolor.replace("#", "");
        int len = avragecolor.length();
        StringBuilder stringBuilder = new StringBuilder(len + 2);
        // Cases by length: "12345678" is kept; "1234567" becomes "01234567"; "ff8800" becomes
        // "ffff8800"; "abcde" becomes "ff0abcde"; "1234" doubles each digit to "11223344"; "abc"
        // becomes "ffaabbcc"; any other length, including empty, returns "00000000".
        switch (len) {
            case 8: // Fill characters
                allcolor = avragecolor;
                break;
            case 7: // Fill with 0's
                stringBuilder.append("0");
                stringBuilder.append(avragecolor);
                allcolor = stringBuilder.toString();
                break;
            case 6:
                stringBuilder.append("ff");
                stringBuilder.append(avragecolor);
                allcolor = stringBuilder.toString();
                break;
            case 5:
                stringBuilder.append("ff0");
                stringBuilder.append(avragecolor);
                allcolor = stringBuilder.toString();
                break;
            case 4:
                // Four digits are read as ARGB shorthand, so alpha comes from the input rather
                // than being forced to ff.
                for (int ii = 0; ii < 4; ii++) {
                    stringBuilder.append(avragecolor.charAt(ii));
                    stringBuilder.append(avragecolor.charAt(ii));
                }
                allcolor = stringBuilder.toString();
                break;
            case 3:
                stringBuilder.append("ff");
                for (int ii = 0; ii < 3; ii++) {
                    stringBuilder.append(avragecolor.charAt(ii));
                    stringBuilder.append(avragecolor.charAt(ii));
                }
                allcolor = stringBuilder.toString();
                break;
            default:// Zeroes
                break;
        }
        return allcolor;
    }

    /**
     * Highlights the label of curCustomIndex, greys the other two, then moves the pager to the
     * matching page; unknown indices style as plaza.
     */
    private void updateCustomLayoutBg() {
        switch (curCustomIndex) {
            case INDEX_NEWEST:
                customPlaza.setBackgroundDrawable(null);
                customPlaza.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));
                customNews.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                customNews.setTextColor(context.getResources().getColor(R.color.comm_text_color_white));

                customAttentions.setBackgroundDrawable(null);
                customAttentions.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));
                break;
            case INDEX_ATTENTIONS:
                customPlaza.setBackgroundDrawable(null);
                customPlaza.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));
                customNews.setBackgroundDrawable(null);
                customNews.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));

                customAttentions.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                customAttentions.setTextColor(context.getResources().getColor(R.color.comm_text_color_white));
                break;
            case INDEX_PLAZA:
            default:
                customPlaza.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                customPlaza.setTextColor(context.getResources().getColor(R.color.comm_text_color_white));
                customNews.setBackgroundDrawable(null);
                customNews.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));

                customAttentions.setBackgroundDrawable(null);
                customAttentions.setTextColor(context.getResources().getColor(R.color.gray_ffc9c4));
                break;
        }

        // Null while onCreateView calls this before initData has created the pager; after that the
        // pager is kept on the selected tab.
        if (contentViewPager != null) {
            int pagerIndex = contentViewPager.getCurrentItem();
            if (pagerIndex != curCustomIndex) {
                // false switches without the slide animation; the index check skips the call when
                // the pager is already there, as it is when onPageSelected started the switch.
                contentViewPager.setCurrentItem(curCustomIndex, false);
            }
        }
    }

    /**
     * 记录保留缓存keys<br/>
     * @param isHead 是否为置顶资讯图片<br/>
     */
    private void updateKeepCacheKeys(List<Resfrag> frags, boolean isHead) {
        // Only banner lists change the keep list; GridAdapter.updateData passes false, so its
        // calls return here without effect.
        if (!isHead) {
            return;
        }
        boolean isSigleIndex = isHead;

        // isSigleIndex equals isHead, which is true past the check above, so the single-image
        // sizes are used and the grid sizes are not reached.
        int gridW = isSigleIndex ? singleWidthScale : itemWidthScale;
        int gridH = isSigleIndex ? singleHeightScale : itemHeightScale;

        List<String> keepUrls = new ArrayList<>(frags.size());
        for (Resfrag resfrag : frags) {
            // The first attached image wins; a track thumbnail is used only when there is no image
            // with a remote path, and items with neither add no key.
            if (resfrag.resobjs.size() > 0 && !StringUtils.isEmpty(resfrag.resobjs.get(0).remotePath)) {
                String thumbUrl = resfrag.resobjs.get(0).remotePath;
                // The download url already carries the size, so the key is built with 0×0, giving
                // #W0#H0 followed by the sized url.
                String key = getCacheKey(RemoteUtils.getImgDownUrls(thumbUrl, gridW, gridH), 0, 0);
                keepUrls.add(key);
            } else if (resfrag.track != null && !StringUtils.isEmpty(resfrag.track.thumbUrl)) {
                String thumbUrl = resfrag.track.thumbUrl;
                String key = getCacheKey(RemoteUtils.getImgDownUrls(thumbUrl, gridW, gridH), 0, 0);
                keepUrls.add(key);
            }
        }
        // The list is replaced on every call, so only the current banner items are marked to keep.
        VCacheUtil.cacheBitmap.setBitmapMemCahceKeepListKeys(keepUrls);

    }

    /**
     * 更新最新资讯<br/>
     */
    private void updateNewestData() {

        // Reloads messages and categories on a worker thread, then updates the header and both
        // adapters on the UI thread; it ends every pull-to-refresh, on success, empty result or
        // failure.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            ResfragCategory topCategory          = null;
            List<ResfragCategory> otherCategories   = new ArrayList<>();
            // Result codes for onPostExecute: OK rebuilds the lists, empty leaves them unchanged,
            // error shows a toast.
            int resultOk    = 0;
            int resultEmpty = 1;
            int resultError = 2;

            @Override
            protected Integer doInBackground(Object... params) {

                // Message data is fetched only for a logged-on user; a network failure here is
                // logged and does not stop the category query below.
                if (AppLib.getInstance().userMgr.isLogon()) {
                    try {
                        msgCount = storageMgr.countCurUserFragMsg();
                        if (msgCount > 0) {
                            msgList = storageMgr.queryFragMsgByUser(-1, 1, HOT_PULL_UP_NUM, AppLib.getInstance().userMgr.getUser().id);
                        } else if (msgList != null) {
                            // With no messages a previously loaded list is emptied, which hides
                            // the message area in onPostExecute.
                            msgList.clear();
                        }
                        // Tells listeners whether the user has any messages; the flag is true
                        // exactly when msgCount is above 0.
                        AppLib.getInstance().userMgr.storageMgr.notifyMessage(GlobalMsgID.RESFRAGMENT_MSG_NEW_CHANGE, msgCount > 0);
                    } catch (CommNetworkException e) {
                        VLog.e(TAG, e);
                    }
                }

                try {
                    // 查询热点
                    List<ResfragCategory> cs = storageMgr.fragDao.queryCategorys();
                    // An empty store returns early, so the lists on screen stay as they are
                    // instead of being cleared.
                    if (cs == null || cs.isEmpty()) {
                        return resultEmpty;
                    }

                    // 排序
                    Collections.sort(cs);
                    List<String> categoryIds = new ArrayList<>();
                    for (ResfragCategory resfragCategory : cs) {
                        if (resfragCategory.topResFrag == null || resfragCategory.topResFrag.isEmpty()) {
                            continue;
                        }

                        if (resfragCategory.type == TOP_TYPE) {
                            topCategory = resfragCategory;
                        } else {
                            otherCategories.add(resfragCategory);
                        }
                        // Collects the type of every kept category, including the banner one, for
                        // the cache cleanup below.
                        categoryIds.add(String.valueOf(resfragCategory.type));

                        // 排序
                        Collections.sort(resfragCategory.topResFrag, new Comparator<Resfrag>() {

                            @Override
                            public int compare(Resfrag lhs, Resfrag rhs) {
                                return lhs.weight > rhs.weight ? -1 : (lhs.weight < rhs.weight ? 1 : 0);
                            }
                        });

                    }

                    // Called with the prefix and the kept category types; it runs only after the
                    // loop so every kept type is in the list.
                    VCacheUtil.cacheObject.clearCache("cache_obj_onroad_category_", categoryIds);
                } catch (Exception e) {
                    // Any exception from the query, sort or cleanup becomes an error result;
                    // results already placed in topCategory and otherCategories are then not
                    // applied.
                    return resultError;
                }

                return resultOk;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Stops the pull-to-refresh spinner first so it ends on every result.
                pullRefreshListView.onRefreshComplete();

                // 查看用户消息提醒
                if (msgList != null && msgList.size() > 0) {
                    msgArea.setVisibility(View.VISIBLE);

                    msgText.setText(String.format(getStrings(R.string.user_msg_num), new Object[]{msgCount}));
                    if (msgList.get(0).occurUser == null) {
                        // A message without an acting user gets the local unknown-user avatar
                        // instead of a downloaded one.
                        msgAvata.setImageBitmap(BitmapFactory.decodeResource(getRes(), R.drawable.user_img_unknown_user));
                    } else {
                        msgAvata.setImageUrl(RemoteUtils.getImgDownUrls(msgList.get(0).occurUser.coverPath));
                    }

                } else {
                    msgArea.setVisibility(View.GONE);
                }

                // Both empty and error results return before the lists are touched, so only an OK
                // result reaches doSaveCache.
                if (result == resultEmpty) {
                    return;
                } else if (result == resultError) {
                    VToast.makeLong(R.string.svr_network_err);
                    return;
                } else {
                    headAdapter.notifyDataSetInvalidated();
                    // 添加置顶分类
                    if (topCategory == null || topCategory.topResFrag.isEmpty()) {
                        // With other categories but no pinned ones the current banner items are
                        // cleared; with no categories at all they are left as they were.
                        if (otherCategories == null || otherCategories.isEmpty()) {
                            // 数据为空这里
                        } else {
                            OnRoadFramgent.this.topCategory.topResFrag.clear();
                        }

                        if (header.getParent() != null) {
                            header.setVisibility(View.GONE);
                            pullRefreshListView.getRefreshableView().removeHeaderView(header);
                        }
                    } else {
                        // 显示header
                        if (header.getParent() == null) {
                            header.setVisibility(View.VISIBLE);
                            // Removing first guarantees the header is in the list only once before
                            // it is added back.
                            pullRefreshListView.getRefreshableView().removeHeaderView(header);
                            pullRefreshListView.getRefreshableView().addHeaderView(header);
                        }

                        // The side buffer is reset only when the pinned count changes, compared
                        // against the old field before it is replaced.
                        if (topCategory.topResFrag.size() != OnRoadFramgent.this.topCategory.topResFrag.size()) {
                            viewFlow.setmSideBuffer(topCategory.topResFrag.size());
                            indic.invalidate();
                        }
                        OnRoadFramgent.this.topCategory = topCategory;
                    }

                    updateKeepCacheKeys(OnRoadFramgent.this.topCategory.topResFrag, true);
                    headAdapter.notifyDataSetChanged();
                    // 添加正常分类
                    contentListAdapter.notifyDataSetInvalidated();
                    contentCategorys.clear();
                    contentCategorys.addAll(otherCategories);
                    contentListAdapter.notifyDataSetChanged();

                    // The cache is written only after a successful rebuild, from the same lists
                    // now on screen.
                    doSaveCache();

                }

            }
        });
    }

    /**
     * 自定义view中标识当前选中哪个tab
     *
     * @return
     */
    public int getCustomTagIndex() {
        return curCustomIndex;
    }

    /**
     * 获取自定义view
     *
     * @return
     */
    @Override
    public View getCustomView() {
        return customView;
    }

    /**
     * 根据ID取数据<br/>
     * @param fragId
     * @return
     */
    public Resfrag getFragById(long fragId) {
        // Searches the banner items first, then each content category in order, and finally the
        // news view; the first item with that id is returned, or null when none matches.
        Resfrag res = null;
        if (topCategory.topResFrag != null) {
            for (Resfrag resfrag : topCategory.topResFrag) {
                if (fragId == resfrag.id) {
                    res = resfrag;
                    break;
                }
            }
        }
        if (res != null) {
            return res;
        }
        for (ResfragCategory category : contentCategorys) {
            if (category.topResFrag != null) {
                for (Resfrag resfrag : category.topResFrag) {
                    if (fragId == resfrag.id) {
                        res = resfrag;
                        break;
                    }
                }
            }
            if (res != null) {
                return res;
            }
        }

        res = newsHanlerView.getFragById(fragId);

        return res;
    }

    @Override
    protected boolean isActionbarHidden() {
        return false;
    }

    /**
     * 获取当前选中哪个tab
     * 
     * @return
     */
    public int getcurCustomIndex() {
        return curCustomIndex;
    }

    @Override
    public int getOptionsMenu() {
        return R.menu.menu_action_onroad_share;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.main_fragment_onroad);
    }

    @Override
    public boolean isAllowSlide() {
        // Side sliding is blocked only while the fragment is visible with the newest tab selected:
        // visible on plaza gives true, visible on newest gives false.
        return !visible || curCustomIndex != INDEX_NEWEST;
    }

    @Override
    public boolean msgArrival(int what, final Object obj) {
        // Handles the three registered bus messages; it always returns false.
        switch (what) {
            case GlobalMsgID.SVR_USER_LOGGED:
                // After logon the message count is reloaded off the UI thread, and listeners are
                // told whether new messages exist.
                VThreadPool.start(new VRunnable("update_frag_msg_count") {
                    @Override
                    public void vrun() {
                        try {
                            msgCount = storageMgr.countCurUserFragMsg();
                            if (msgCount > 0) {
                                msgList = storageMgr.queryFragMsgByUser(-1, 1, HOT_PULL_UP_NUM, AppLib.getInstance().userMgr.getUser().id);
                            }
                            AppLib.getInstance().userMgr.storageMgr.notifyMessage(GlobalMsgID.RESFRAGMENT_MSG_NEW_CHANGE, msgCount > 0);
                        } catch (CommNetworkException e) {
                        }
                    }
                });
                break;
            // 删除片段
            case GlobalMsgID.SVR_USER_FRAGMENT_DELETED:
                Activity activity = getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message carries the deleted item's id as a Long; the lists are
                        // changed on the UI thread because the adapters read them there.
                        long id = ((Long) obj).longValue();
                        contentListAdapter.notifyDataSetInvalidated();
                        for (ResfragCategory category : contentCategorys) {
                            // Removing while iterating is allowed only because the loop breaks at
                            // once, so at most one item is removed per category and no
                            // ConcurrentModificationException follows.
                            for (Resfrag resfrag : category.topResFrag) {
                                if (resfrag.id == id) {
                                    category.topResFrag.remove(resfrag);
                                    break;
                                }
                            }
                        }
                        contentListAdapter.notifyDataSetChanged();

                        // The same id is removed from the banner too; the break after removal
                        // leaves the iteration before the modified list is touched again.
                        for (Resfrag resfrag : topCategory.topResFrag) {
                            if (resfrag.id != id) {
                                continue;
                            }
                            headAdapter.notifyDataSetInvalidated();
                            topCategory.topResFrag.remove(resfrag);
                            // Removing the last pinned item detaches the header; otherwise the
                            // side buffer is set to the new count, for example 3 down to 2.
                            if (topCategory.topResFrag.isEmpty()) {
                                if (header.getParent() != null) {
                                    header.setVisibility(View.GONE);
                                    pullRefreshListView.getRefreshableView().removeHeaderView(header);
                                }
                            } else {
                                if (header.getParent() == null) {
                                    header.setVisibility(View.VISIBLE);
                                    pullRefreshListView.getRefreshableView().addHeaderView(header);
                                }
                                viewFlow.setmSideBuffer(topCategory.topResFrag.size());
                                indic.invalidate();
                            }
                            updateKeepCacheKeys(OnRoadFramgent.this.topCategory.topResFrag, true);
                            headAdapter.notifyDataSetChanged();
                            break;
                        }

                    }
                });
                break;
            case GlobalMsgID.ONROAD_REFRESH_CONTENT:
                // Routes a refresh to whichever tab is showing; the plaza list refreshes only
                // after the cache load has finished.
                if (getcurCustomIndex() == INDEX_NEWEST) {// 最新表
                    newsHanlerView.refreshListView();
                } else if (getcurCustomIndex() == INDEX_ATTENTIONS) {// 关注
                    attentionsHanlerView.refreshListView();
                } else {// 热点表
                    if (!isLoading) {
                        VLog.v(TAG, "empty refresh... on msgID:983041");
                        pullRefreshListView.setRefreshing();
                    }

                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handler views see every result, canceled ones included, before the cancel check
        // below.
        newsHanlerView.onActivityResult(requestCode, resultCode, data);
        attentionsHanlerView.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT:
                // A detail screen returned the edited item; updateData replaces it in place or
                // drops it if it was deleted.
                updateData(data);
                break;
            case UiConst.REQUEST_CODE_MSG_LIST:
                // Returning from the message list counts as all messages read: the count is
                // zeroed, the area hidden and listeners told there are no new messages.
                msgCount = 0;
                if (msgList != null) {
                    msgList.clear();
                }
                msgArea.setVisibility(View.GONE);
                AppLib.getInstance().userMgr.storageMgr.notifyMessage(GlobalMsgID.RESFRAGMENT_MSG_NEW_CHANGE, msgCount > 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the action bar labels and from the header's message area and quick
        // entries.
        switch (v.getId()) {
            case R.id.custom_plaza_text:
                doPlazaOnClick();
                break;
            case R.id.custom_news_text:
                doNewsOnclick();
                break;
            case R.id.custom_attention_text:
                doAttentionOnClick();
                break;
            case R.id.activity_layout:
                Intent ddIntent = new Intent(getActivity(), ActiveMainActivity.class);
                ddIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ddIntent);
                break;

            case R.id.nearby_layout: //附近车友
                Intent nearByIntent = new Intent(getActivity(), NearByActivity.class);
                // This entry starts its screen with FLAG_ACTIVITY_NEW_TASK, unlike the other
                // entries here.
                nearByIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(nearByIntent);
                break;
            case R.id.video_layout:
            case R.id.video_layout_new: //视频安装
                Intent vIntent = new Intent(getActivity(), WebActivity.class);
                vIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                vIntent.putExtra("web_url", getStrings(R.string.app_main_publicize_url));
                vIntent.putExtra("title",getStrings(R.string.vidoe_install));
                startActivity(vIntent);
                break;
            // The new-layout violation entry behaves exactly like illgal_traffic_layout below:
            // connect first if needed, then query.
            case R.id.illgal_traffic_layout_new:
                if (!netMgr.isInternetConnected()) {
                    // Without a connection the query waits for the connect task and runs only if
                    // it succeeds; a failure shows the network error toast.
                    netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                        @Override
                        public void onConnectResult(boolean connected, boolean userChoice) {
                            if (connected) {
                                doQueryViolation();
                            } else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                        }
                    });
                } else {
                    doQueryViolation();
                }
                break;
            case R.id.illgal_traffic_layout: //违章查询
                if (!netMgr.isInternetConnected()) {
                    netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                        @Override
                        public void onConnectResult(boolean connected, boolean userChoice) {
                            if (connected) {
                                doQueryViolation();
                            } else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                        }
                    });
                } else {
                    doQueryViolation();
                }
                break;
            case R.id.resfrag_msg:
                Intent msgIntent = new Intent(context, MsgListActivity.class);
                // The message area is only visible when msgList is non-empty, so the list is set
                // here; it is passed as a Parcelable array for MsgListActivity.
                msgIntent.putExtra("extra_msg_list", (Parcelable[]) msgList.toArray(new ResfragMsg[msgList.size()]));
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(msgIntent, UiConst.REQUEST_CODE_MSG_LIST);
                break;

            case R.id.youzan_activity_layout:
                // Starts a connect task with no listener and opens the web screen at once without
                // waiting for its result.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                Intent webIntent = new Intent(context, YouZanWebActivity.class);
                webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(webIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG, "---------------onCreateView-----------------");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.onroad_fragment_layout, null);
        bindRootView(view);
        // Managers are fetched before initView, because checkUpdateIcon and initPlazaView read
        // mResService during it.
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        trafficMgr = AppLib.getInstance().reportMgr;
        mResService = AppLib.getInstance().resMgr;
        // Order matters: the labels must exist before updateCustomLayoutBg, the page views before
        // initData builds the pager, and the adapters before loadDataFromCache posts data to them.
        initActionbarCustomView(inflater);
        updateCustomLayoutBg();
        initView(inflater);
        initData(inflater, view);
        initViewPagerListener();
        loadDataFromCache();

        // Registers for the three messages msgArrival handles; onDestroy unregisters this fragment
        // from userMgr.
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_FRAGMENT_DELETED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGGED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.ONROAD_REFRESH_CONTENT, this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both managers before the handler views and share panel release their
        // own resources.
        AppLib.getInstance().userMgr.unRegister(this);
        AppLib.getInstance().phoneMgr.unRegister(this);
        newsHanlerView.onDestroy();
        attentionsHanlerView.onDestroy();
        if (shareHandler != null) {
            shareHandler.onDestroy();
        }
        uiHandler.destroy();
    }

    @Override
    public void onOptionsMenuShow(Menu menu, boolean show) {
        MenuItem shareItem = menu.findItem(R.id.action_onroad_share);
        shareItem.setVisible(show);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_onroad_share) {
            // The share panel is created on first use and reused afterwards.
            if (shareHandler == null) {
                shareHandler = new ShareHandler(mActivity);
            }
            shareHandler.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        newsHanlerView.onPause();
        attentionsHanlerView.onPause();
        // Stops the banner timer that onResume starts, so the banner does not advance while
        // paused.
        viewFlow.stopAutoFlowTimer();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a connection the refresh waits for the connect task; on failure the spinner is
        // stopped here, since updateNewestData never runs to stop it.
        if (!netMgr.isInternetConnected()) {

            netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {

                @Override
                public void onConnectResult(boolean connected, boolean userChoice) {
                    if (connected) {
                        updateNewestData();
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                        pullRefreshListView.onRefreshComplete();
                    }
                }
            });

        } else {
            updateNewestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner timer stopped in onPause.
        viewFlow.startAutoFlowTimer();
        // 如果有数据就正常显示，
        if (!contentCategorys.isEmpty()) {
            contentListAdapter.notifyDataSetChanged();
        }

        if (netMgr.isInternetWifiConnected()) {
            // 数据为空
            if (!isLoading && contentCategorys.isEmpty()) {
                VLog.v(TAG, "empty refresh... onResume");
                pullRefreshListView.setRefreshing();
            }

            newsHanlerView.forceRefresh();
        }
    }

    @Override
    public void tabFragmentAppear(boolean isShow) {
        // When hidden, or not yet visible, only the news view's shown state is updated; with
        // isShow false it is always told false.
        if (!isShow || !isVisible()) {
            if (newsHanlerView != null) {
                newsHanlerView.onShow(isShow && curCustomIndex == INDEX_PLAZA);
            }
        } else {
            VLog.v(TAG, "tabFragmentAppear isShow = " + isShow + ", isVisible() = " + isVisible() + ", isInitOk = " + isInitOk());
            // A shown and visible tab on Wi-Fi refreshes an empty, loaded plaza list and forces
            // the news view to refresh.
            if (isShow && netMgr.isInternetWifiConnected()) {

                // 数据为空
                if (!isLoading && contentCategorys.isEmpty()) {
                    VLog.v(TAG, "empty refresh... on tabFragmentAppear");
                    pullRefreshListView.setRefreshing();
                }
                newsHanlerView.forceRefresh();
            }
            if (newsHanlerView != null) {
                // The news view is told it is shown only when the tab is shown and curCustomIndex
                // is plaza.
                newsHanlerView.onShow(isShow && curCustomIndex == INDEX_PLAZA);
            }
        }
    }

    @Override
    public void updateData(Object obj) {
        if (obj == null) {
            return;
        }
        // obj is the Intent returned by a detail screen; a missing Intent or missing item returns
        // without change.
        Resfrag resfrag = ((Intent) obj).getParcelableExtra("extra_resfrag");
        if (resfrag == null) {
            return;
        }

        for (ResfragCategory category : contentCategorys) {
            if (category.topResFrag == null) {
                continue;
            }
            // indexOf uses Resfrag.equals to find the old copy; for [a, b, c] and an edited b' the
            // result is [a, b', c], or [a, c] when isDeleted is set.
            int pos = category.topResFrag.indexOf(resfrag);
            if (pos >= 0) {
                category.topResFrag.remove(pos);
                if (!resfrag.isDeleted) {
                    category.topResFrag.add(pos, resfrag);
                }
            }
        }

        // Notified once after every category has been updated, not per category.
        contentListAdapter.notifyDataSetChanged();

        // 置顶也要更新
        if (topCategory != null) {
            // The banner list is updated the same way, and HeadAdapter is notified only when the
            // item was found there.
            int pos = topCategory.topResFrag.indexOf(resfrag);
            if (pos >= 0) {
                topCategory.topResFrag.remove(pos);
                if (!resfrag.isDeleted) {
                    topCategory.topResFrag.add(pos, resfrag);
                }
                headAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the selected tab in step with pager swipes by routing each selected page to the
     * matching do*OnClick method.
     */
    private class ContentPageListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            VLog.v(TAG, "onPageSelected=" + position);
            // Any position beyond the three indices falls back to plaza.
            switch (position) {
                case INDEX_ATTENTIONS:
                    doAttentionOnClick();
                    break;
                case INDEX_NEWEST:
                    doNewsOnclick();
                    break;
                case INDEX_PLAZA:
                default:
                    doPlazaOnClick();
                    break;
            }
        }
    }

    /**
     * Serves the three prebuilt page views; pages are added to and removed from the container but
     * never recreated.
     */
    private class ContentPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ContentPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            // Only detaches the view; the fragment still holds it, so instantiateItem can add the
            // same view back later.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Page count follows tablist, three once initTablist has run.
            return tablist.size();
        }

        /**
         * Handler views are made visible here because initView created them GONE.
         */
        private View getLayoutViewByPosition(int pos) {
            View view = null;
            switch (pos) {
                case INDEX_ATTENTIONS:
                    attentionsHanlerView.setVisibility(View.VISIBLE);
                    view = attentionsHanlerView.getRootView();
                    break;
                case INDEX_NEWEST:
                    newsHanlerView.setVisibility(View.VISIBLE);
                    view = newsHanlerView;
                    break;
                case INDEX_PLAZA:
                default:
                    view = plazaView;
                    break;
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the index of the first tablist entry equal to the page object, otherwise 0.
            for (int i = 0; i < tablist.size(); i++) {
                if (tablist.get(i).equals(object)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Object object = null;
            VLog.v(TAG, "position=" + pos);
            object = getLayoutViewByPosition(pos);

            // The page view itself is returned as the page key, which is what isViewFromObject
            // compares.
            View view = (View) object;
            container.addView(view);
            return object;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void setPrimaryItem(View container, int pos, Object object) {
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    // GridView的adapter
    public class GridAdapter extends BaseAdapter implements OnItemClickListener {

        /**
         * Replaced by reference in updateData, so the grid shows the category's own list rather
         * than a copy.
         */
        ArrayList<Resfrag> resfrags = new ArrayList<Resfrag>();

        /**
         * Rebinds the grid to a new item list; invalidating before the swap and notifying after
         * makes the GridView redraw from the new list.
         */
        public void updateData(ArrayList<Resfrag> list) {
            super.notifyDataSetInvalidated();
            resfrags = list;
            // With false this call leaves the bitmap keep list unchanged.
            updateKeepCacheKeys(resfrags, false);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return resfrags.size();
        }

        @Override
        public Object getItem(int position) {
            return resfrags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            if (convertView == null) {
                holder = new GridHolder();
                // Holder pattern: views are looked up once per inflated cell and reused through
                // the tag on later calls.
                convertView = View.inflate(context, R.layout.onroad_category_griditem_layout, null);
                convertView.setTag(holder);
                holder.contentImg = convertView.findViewById(R.id.content_img);
                holder.videoTag = convertView.findViewById(R.id.video_tag);
                holder.resNum = convertView.findViewById(R.id.res_num);
                holder.fragTitle = convertView.findViewById(R.id.frag_title);
                holder.fragDesc = convertView.findViewById(R.id.frag_desc);
                holder.viewed_num = convertView.findViewById(R.id.viewed_num);
                holder.fragTitle.setVisibility(View.GONE);
                holder.contentImg.setScaleType(ScaleType.CENTER_CROP);
            } else {
                holder = (GridHolder) convertView.getTag();
            }

            ViewGroup.LayoutParams lp = holder.contentImg.getLayoutParams();
            // The cell height is reapplied on every bind, including recycled views, so each cell
            // matches the 9/16 size from initPlazaView.
            lp.height = itemHeight;
            holder.contentImg.setLayoutParams(lp);

            holder.position = position;
            Resfrag resfrag = resfrags.get(position);

            holder.fragTitle.setString(resfrag.title);
            holder.fragDesc.setString(resfrag.des);
            holder.viewed_num.setText(String.valueOf(resfrag.showViewedCount));
            // 设置异步图片背景
            holder.contentImg.setBackgroundColor(getRes().getColor(R.color.comm_image_unload_bg_color));
            if (resfrag.contentType == ResLocation.CONTENT_TYPE_VIDEO) {
                holder.resNum.setText("");
                holder.videoTag.setImageResource(R.drawable.icon_video);
                // Color.parseColor needs the # prefix and accepts the eight-digit form that
                // updateAvecolor returns.
                Glide.with(context).load(RemoteUtils.getImgDownUrls(resfrag.coverPath, itemWidthScale, itemHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(resfrag.averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.contentImg);
            } else {
                if (resfrag.resobjs.size() > 0 && !StringUtils.isEmpty(resfrag.resobjs.get(0).remotePath)) {
                    holder.videoTag.setImageResource(R.drawable.icon_picture);
                    // The count badge appears only for several images: three images show "3", a
                    // single image shows nothing.
                    holder.resNum.setText(resfrag.resobjs.size() > 1 ? String.valueOf(resfrag.resobjs.size()) : "");
                    Glide.with(context).load(RemoteUtils.getImgDownUrls(resfrag.resobjs.get(0).remotePath, itemWidthScale, itemHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(resfrag.resobjs.get(0).averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.contentImg);
                } else {
                    if (resfrag.track != null && !StringUtils.isEmpty(resfrag.track.thumbUrl)) {
                        holder.resNum.setText("");
                        Glide.with(context).load(RemoteUtils.getImgDownUrls(resfrag.track.thumbUrl, itemWidthScale, itemHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(resfrag.track.averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.contentImg);
                    } else {
                        holder.resNum.setText("");
                    }
                }
            }

            return convertView;
        }

        class GridHolder {
            public VNetworkImageView contentImg;
            public ImageView         videoTag;
            public TextView          resNum;
            public TextView          viewed_num;
            public EmojiconTextView   fragTitle;
            public EmojiconTextView   fragDesc;
            public ImageView         fragTag;
            public int               position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Travel stories open the travel detail screen and all others the video detail screen;
            // both return through REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT into updateData.
            Resfrag resfrag = resfrags.get(position);
            if (resfrag.storyShowType == ResLocation.STROY_TRAVEL_TYPE) {
                Intent mIntent = new Intent(context, OnroadTravelDetailActivity.class);
                mIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(mIntent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            } else {
                Intent mIntent = new Intent(context, OnroadDetailActivityVideo.class);
                mIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                // Only the video detail screen gets the banner-size image extras.
                mIntent.putExtra("extra_image_cache_width", sigleWidth);
                mIntent.putExtra("extra_image_cache_height", sigleHeight);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(mIntent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
            }
        }

    }

    // 分类列表的adapter
    class CategoryAdapter extends BaseAdapter implements OnClickListener {

        /**
         * Adapter for the plaza list: one row per category with a title, a description and a grid
         * of that category's items.
         */
        @Override
        public int getCount() {
            return contentCategorys.size();
        }

        @Override
        public Object getItem(int position) {
            return contentCategorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VLog.i(TAG, "position" + position);
            ContentHolder holder;
            if (convertView == null) {
                holder = new ContentHolder();
                convertView = View.inflate(context, R.layout.onroad_category_listitem_layout, null);
                convertView.setTag(holder);
                holder.typeTitle = convertView.findViewById(R.id.type_title);
                holder.typeDesc = convertView.findViewById(R.id.type_desc);
                holder.typeLay = convertView.findViewById(R.id.type_layout);
                holder.typeLay.setOnClickListener(this);
                holder.iv_blank = (ImageView) convertView.findViewById(R.id.iv_blank);

                holder.gridView = convertView.findViewById(R.id.gridview);
                // Each row holder owns its own GridAdapter, so recycled rows rebind that adapter
                // instead of creating a new one.
                holder.gridView.setOnItemClickListener(holder.adapter);
                holder.gridView.setAdapter(holder.adapter);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }

            // The blank spacer is hidden above the first row and shown above every later row.
            if (position == 0) {
                holder.iv_blank.setVisibility(View.GONE);
            } else {
                holder.iv_blank.setVisibility(View.VISIBLE);
            }

            // The row position is stored on the header layout so onClick can find the category.
            holder.typeLay.setTag(position);
            ResfragCategory category = contentCategorys.get(position);
            holder.typeTitle.setString(category.title);
            holder.typeDesc.setString(category.des);

            // Binds the grid to this category's items on every call, including recycled rows.
            holder.adapter.updateData(category.topResFrag);

            return convertView;
        }

        public class ContentHolder {
            public ImageView     iv_blank;
            public EmojiconTextView typeTitle;
            public EmojiconTextView typeDesc;
            public GridView      gridView;
            public GridAdapter   adapter = new GridAdapter();
            public int           position;
            public LinearLayout  typeLay;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.type_layout:
                    int tag = (Integer) v.getTag();
                    // The tag set in getView indexes contentCategorys; the tapped category is
                    // stored in the static curCategory before the activity starts.
                    curCategory = contentCategorys.get(tag);
                    Intent intent = new Intent(context, OnRoadCategoryActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }

    // 头布局viewFlow的adapter
    public class HeadAdapter extends BaseAdapter implements OnClickListener {

        /**
         * Adapter for the banner ViewFlow, backed by topCategory's pinned items; its count changes
         * as topCategory is replaced or items are removed.
         */
        @Override
        public int getCount() {
            return topCategory.topResFrag.size();
        }

        @Override
        public Object getItem(int position) {
            return topCategory.topResFrag.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeadHolder vfholder;
            if (convertView == null) {
                vfholder = new HeadHolder();
                convertView = View.inflate(context, R.layout.paiu_listview_viewflow_item, null);
                vfholder.contentImg = convertView.findViewById(R.id.vf_content_img);

                vfholder.fragTitle = convertView.findViewById(R.id.resfrag_title);
                vfholder.contentImg.setOnClickListener(this);
                // The holder is stored under a key id because Glide keeps its own request in the
                // view's default tag; onClick reads the position from this keyed tag.
                vfholder.contentImg.setTag(R.id.glide_image_holder,vfholder);
                vfholder.fragTitle.setVisibility(View.GONE);
                convertView.setTag(vfholder);
            } else {
                vfholder = (HeadHolder) convertView.getTag();
            }

            vfholder.position = position;
            Resfrag frag = topCategory.topResFrag.get(position);
            VLog.v(TAG, "getView vfholder.position = " + vfholder.position + ", frag.contentType = " + frag.contentType);
            if (frag.user != null) {
                vfholder.fragTitle.setString(frag.title + " @" + frag.user.getShowNickName());
            } else {
                vfholder.fragTitle.setString(frag.title);
            }

            // 页面已销毁时不加载图片
            if (context == null || !(context instanceof AbsActionbarActivity) || ((AbsActionbarActivity) context).isDestroy() || context.isFinishing()) {
                return convertView;
            }

            // IllegalArgumentException, thrown by Glide for a destroyed activity or by
            // Color.parseColor for an unparseable color, is logged and the view is returned
            // without an image.
            try {
                if (frag.contentType == ResLocation.CONTENT_TYPE_VIDEO) {
                    // Video covers use the grid download size, while pictures and track thumbnails
                    // below use the larger single-image size.
                    Glide.with(context).load(RemoteUtils.getImgDownUrls(frag.coverPath, itemWidthScale, itemHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(frag.averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(vfholder.contentImg);
                } else {
                    if (frag.resobjs.size() > 0 && !StringUtils.isEmpty(frag.resobjs.get(0).remotePath)) {
                        Glide.with(context).load(RemoteUtils.getImgDownUrls(frag.resobjs.get(0).remotePath, singleWidthScale, singleHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(frag.resobjs.get(0).averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(vfholder.contentImg);

                    } else {
                        if (frag.track != null && !StringUtils.isEmpty(frag.track.thumbUrl)) {
                            Glide.with(context).load(RemoteUtils.getImgDownUrls(frag.track.thumbUrl, singleWidthScale, singleHeightScale)).placeholder(new ColorDrawable(Color.parseColor("#" + updateAvecolor(frag.track.averageColor)))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(vfholder.contentImg);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                VLog.e(TAG, e.toString());
            }

            return convertView;
        }

        public class HeadHolder {
            public VNetworkImageView contentImg;
            public EmojiconTextView  fragTitle;
            public int           position;
            public View videoTag;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vf_content_img:
                    final HeadHolder holder = (HeadHolder) v.getTag(R.id.glide_image_holder);
                    // An empty banner list returns early so a click during a data change does not
                    // read a position that no longer exists.
                    if (topCategory.topResFrag.size() == 0) {
                        return;
                    }
                    Resfrag frag = topCategory.topResFrag.get(holder.position);
                    // default is listed first but still only catches types other than the two
                    // cases below: travel stories and external ads have their own screens.
                    switch (frag.storyShowType){
                        default:
                            Intent mIntent = new Intent(context, OnroadDetailActivityVideo.class);
                            mIntent.putExtra("extra_resfrag", (Parcelable) frag);
                            mIntent.putExtra("extra_image_cache_width", sigleWidth);
                            mIntent.putExtra("extra_image_cache_height", sigleHeight);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(mIntent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                            break;
                        case ResLocation.STROY_TRAVEL_TYPE:
                            Intent travelIntent = new Intent(context, OnroadTravelDetailActivity.class);
                            travelIntent.putExtra("extra_resfrag", (Parcelable) frag);
                            travelIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(travelIntent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                            break;
                        case ResLocation.STROY_EXTERNAL_AD_TYPE:
                            // External ads start a connect task with no listener and open the
                            // item's ad link in the web screen with an empty title.
                            netMgr.startInternetConnectTask(null);
                            Intent aIntent = new Intent(context, WebActivity.class);
                            aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            aIntent.putExtra("web_url", frag.adLink);
                            aIntent.putExtra("title", "");
                            startActivity(aIntent);
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

    }

}

/*
 * Shows a user's profile page: a header with avatar, nickname, signature, location, sex, level,
 * designation badge, fan and follow counts and a background image, above a ViewPager of tab
 * fragments whose labels and sliding underline follow the selected page. onCreate reads the shown
 * user from the launching Intent and decides whether it is the account logged in on this phone. It
 * then builds two or three tab fragments and fills the header, while onResume refreshes counts and
 * follow state in the background and redraws the header. On the owner's page the background can be
 * replaced by picking or shooting a photo, cropping it into PERSONAL_BG_PATH, saving it and
 * uploading it on a worker thread. On other users' pages the header offers follow/unfollow and a
 * report menu. Background work runs in static nested tasks built on WAysnTask, which reach the
 * activity through getT() and ignore results once it is null, finishing or destroyed.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.fragment.CollectionFragment;
import com.bririrex.app.ui.fragment.DriveFragment;
import com.bririrex.app.ui.fragment.ShareFragment;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.customactionbar.CustomActionBar;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.stickyNavLayout.StickyNavLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One onClick switch, keyed on view id, serves the header views and the action bar buttons that
 * register this activity as their listener.
 */
@SuppressLint("NewApi")
public class PersonalHomePageActivity extends AbsActionbarActivity implements OnClickListener {

    private static final String TAG = "PersonalHomePageActivity";
    public static final String NUM_COLLECTIONS = "num_collections";
    public static final String NUM_SHARES = "num_shares";
    /**
     * Intent extra key for the User to show; finish() also writes the current user back under this
     * key in the result Intent.
     */
    public static final String SHOWING_USER = "show_user";
    /**
     * Boolean extra; when true, a user already followed (attentionType 1) is drawn with the
     * both-follow icon in updateAttentionStatus.
     */
    public static final String IS_MY_FANS_FLAG = "is_my_fans_flag";
    /** 返回时携带的用户 **/
    public static final String USER_FROM_OTHER = "user_from_other";
    /**
     * One fixed file shared by the camera shot, the crop output and the owner's displayed
     * background. It is deleted before each new album pick or camera shot, after a cancelled crop
     * and during logout.
     */
    private static final String PERSONAL_BG_PATH = StorageMgr.TRUNK_PATH_IMAGE + "personbg.jpg";
    /**
     * Request code for the profile editing screen; its result makes onActivityResult redraw the
     * header with updateUserInfos.
     */
    private static final int MODIFY_USER_INFOS = 101;

    private HomePageViewPagerAdapter adapter;
    private TextView userLevelTv;
    /** 用户头像 **/
    private CircleNetworkImageView personal_head_img;
    /** 用户昵称 **/
    private EmojiconTextView person_nickname;
    /** 用户个性签名 **/
    private EmojiconTextView person_signature;
    /** 用户定位信息 **/
    private EmojiconTextView person_location;
    /** 用户性别**/
    private ImageView sex;
    /** 用户性别**/
    private EmojiconTextView person_sex;
    /** 用户分享数 **/
    private TextView tv_shares_num;
    /** 用户收藏数 **/
    private TextView tv_collections_num;
    private TextView tv_drive_score;
    /** 用户粉丝个数 **/
    private TextView num_fans;
    /** 用户关注个数 **/
    private TextView num_follows;
    /** 用户身份职位 **/
    private ImageView designation;
    private VNetworkImageView personnalBg;
    /** 我的分享 ，我的收藏底部灰色线 **/
    private View share_bottom_line, collect_bottom_line, drive_bottom_line;
    private CustomActionBar actionbar;
    /** ********** 关注 ********** **/
    private View attentionStatusLy;
    private ImageView attentionStatusIv;
    private TextView attentionStatusTv;

    /**
     * *************************** fragment相关 ***************************
     **/
    private ViewPager viewPager;
    /**
     * Pixel width of one tab slot, screen width divided by fragmentCount; the underline is
     * translated in whole or fractional multiples of it.
     */
    private int offsetWidth;
    private View indictor;
    /**
     * Starts with two tabs; initFragmentView raises it to three when a drive tab is added.
     */
    private int fragmentCount = 2;
    /**
     * Tab positions. indexDrive stays -1 unless initFragmentView adds the drive tab at position 0,
     * which shifts share to 1 and collect to 2.
     */
    private int indexDrive = -1, indexShare = 0, indexCollect = 1;
    private AbsTabFragment fragment[];

    /**
     * Seeded from VCacheUtil's memory cache in iniBundleData.
     */
    private int sharedNum = 0;
    private int collectNum = 0;
    /**
     * Both are filled by getStatusBarHeight before anything else reads them; screenWidth is the
     * target width when scaling the background bitmap.
     */
    private int statusBarHeight;
    private int screenWidth;

    /**
     * Account service taken from AppLib in onCreate and used by the follow and refresh tasks.
     */
    private AccountService userMgr;
    /** ********** 变量 ********** **/
    private User user;
    private Attention attention;
    /**
     * Blocks a second follow request while one runs; set in the logon callback and cleared at the
     * end of AttentionTask.handleResult.
     */
    private boolean isDoingFollow;
    /** ********** 控件 ********** **/
    private StickyNavLayout stickNavLayout;
    private FrameLayout personalLayout;
    private WaitingDialog waitDialog;

    /**
     * True when the shown user is the one logged in on this phone. It selects edit versus report
     * in the action bar, and it gates the background picker, the level screen, the drive tab and
     * whether the follow button shows.
     */
    private boolean isSelf = false;

    /**
     * Filled with five preset background drawables in initActionbarView.
     */
    private List<Integer> person_bg_img_id = new ArrayList<>();
    private boolean isMyFans;
    /**
     * EXIF rotation read from the last camera shot; saveCropAvatorAndUpload rotates only when it
     * is non-zero and isFromCamera is set.
     */
    private int degree;
    private boolean isFromCamera;

    /**
     * Applies a downloaded resource color to both the action bar and the status bar, but only when
     * the resource service reports an update and the app runs in BelteTix mode. Otherwise the
     * layout's own action bar background stays.
     */
    private void checkActionBarUseResBg() {
        ResourceService resMgr = AppLib.getInstance().resMgr;
        if (resMgr.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
            actionbar.setBackgroundColor(resMgr.getColor(resMgr.mResColor));
            StatusBarCompat.setStatusBarColor(this, resMgr.getColor(resMgr.mResColor));
        }
    }

    /**
     * Subtracts 90 on the device entries matched by isRotate and returns other degrees unchanged;
     * e.g. an EXIF degree of 90 becomes 0 on a listed device and stays 90 elsewhere.
     */
    private int ReviseRotate(int degree) {
        if (isRotate()) {
            return degree - 90;
        }
        return degree;
    }

    /**
     * Decodes the full image behind a file or content Uri through the ContentResolver. It returns
     * null when the Uri cannot be opened (the error is logged) or the data does not decode, and
     * the stream is closed on both paths.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(is);
        }

        return bitmap;
    }

    /**
     * Maps an image file to a MediaStore content Uri. It first looks for a row whose DATA column
     * equals the file's absolute path and builds the Uri from that row's _ID. Failing that, it
     * inserts a new row when the file exists and returns null when it does not.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Sends a report about the shown user by id off the UI thread and toasts success or a network
     * error. Being static, it holds only the User and no activity reference.
     */
    static class ReportAsyncTask extends AsyncTask<Object, Void, Boolean> {
        User reportedUser;

        ReportAsyncTask(User user) {
            this.reportedUser = user;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // With no user the task returns false, which shows the network-error toast.
            if (reportedUser == null) {
                return false;
            }
            return AppLib.getInstance().userMgr.reportUser(reportedUser.id);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                VToast.makeShort(R.string.onroad_msg_report_success);
            } else {
                VToast.makeShort(R.string.svr_network_err);
            }
        }
    }

    /**
     * Handles the menu built in showMoreMenu, where index 0 is Report; the Cancel item at index 1
     * does nothing.
     */
    private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                SystemUtils.asyncTaskExec(new ReportAsyncTask(user));
            }
        }
    };

    /**
     * Looks up the platform dimension named status_bar_height and reads the screen width in
     * pixels. It must run before updatePersonBg, which scales bitmaps to screenWidth.
     */
    private void getStatusBarHeight() {
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight =  getResources().getDimensionPixelSize(resourceId);

        // 屏幕宽度（像素）
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the shown user and the fans flag from the Intent, seeds the counts from the memory
     * cache, resolves isSelf, builds the tab fragments and tells the sticky layout whether this is
     * the owner's page. The order is required because initFragmentView depends on isSelf from
     * initMyself. Every step sits inside one catch that logs and swallows any exception.
     */
    private void iniBundleData() {
        try {
            Intent intent = getIntent();
            user = intent.getParcelableExtra(SHOWING_USER);
            isMyFans = intent.getBooleanExtra(IS_MY_FANS_FLAG, false);
            collectNum = (int) VCacheUtil.getMemoryNum("cache_obj_mine_enshrine");
            sharedNum = (int) VCacheUtil.getMemoryNum("cache_obj_mine_share_activity");
            initMyself();
            initFragmentView();
            stickNavLayout.setIsSelf(isSelf);
            VLog.v(TAG,"bundleUserId="+user.id+",sharedNum="+sharedNum+",collectNum="+collectNum);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    /**
     * Registers the five preset backgrounds, then starts the action bar fully transparent; the
     * sticky layout's callback raises its alpha as the header scrolls. mutate() gives this view
     * its own drawable state, so the alpha change does not spread to other views using the same
     * drawable. The owner gets an edit icon and the exit button, and others get a more-menu icon
     * and no exit button.
     */
    private void initActionbarView() {
        person_bg_img_id.addAll(Arrays.asList(R.drawable.person_bg_1, R.drawable.person_bg_2,
                R.drawable.person_bg_3, R.drawable.person_bg_4, R.drawable.person_bg_5));
        actionbar = ((CustomActionBar) findViewById(R.id.custom_actionbar));
        checkActionBarUseResBg();
        actionbar.setOnClickListener(this);
        actionbar.getBackground().mutate().setAlpha(0);
        actionbar.setTitle(getString(R.string.mine_homepage));
        if (isSelf) {
            actionbar.setFuncBtnIcon(R.drawable.car_info_reedit);
            actionbar.setExitBtnVisibility(true);
        } else {
            actionbar.setFuncBtnIcon(R.drawable.onroad_actionbar_more_btn);
            actionbar.setExitBtnVisibility(false);
        }
    }

    /**
     * Adds a leading drive tab only on the owner's page when LocalStoryService holds valid
     * half-year totals. In that case every index moves up by one, giving drive 0, share 1, collect
     * 2 and three fragments instead of share 0, collect 1 and two. It must run once and before
     * initView, because the pager and the indicator size read fragmentCount.
     */
    private void initFragmentView() {
        if (isSelf && LocalStoryService.instance().halfYearTotalInfo.isValid()) {
            indexDrive++;
            indexShare++;
            indexCollect++;
            fragmentCount++;
        }
        fragment = new AbsTabFragment[fragmentCount];
        if (indexDrive >= 0) {
            fragment[indexDrive] = new DriveFragment();
        }
        fragment[indexShare] = new ShareFragment();
        fragment[indexCollect] = new CollectionFragment();

        // Each fragment gets the same shown user, which may be the account service's User on the
        // owner's page.
        for (AbsTabFragment fragment : fragment) {
            fragment.setUser(user);
        }
    }

    /**
     * Sizes the tab underline to two thirds of one slot and centres it with a one-sixth left
     * margin. For example, a 1080-pixel-wide screen with three tabs gives offsetWidth 360, width
     * 240 and margin 60. The drive score header is hidden when there is no drive tab.
     */
    private void initIndictor() {
        indictor = findViewById(R.id.indictor);
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indictor.getLayoutParams();
        offsetWidth = width / fragmentCount;
        params.width = offsetWidth * 2 / 3;
        params.setMargins(offsetWidth / 6, 0, 0, 0);
        indictor.setLayoutParams(params);

        if (indexDrive < 0) {
            findViewById(R.id.ll_drive_score).setVisibility(View.GONE);
        }
    }

    /**
     * Runs after initView, because both views are looked up there.
     */
    private void initListener() {
        userLevelTv.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
    }

    /**
     * With no user, the page counts as someone else's. For the logged-in user, the User from the
     * Intent is replaced by the one the account service returns from getUser, so the header shows
     * that object's fields.
     */
    private boolean initMyself() {
        if (user == null) {
            return isSelf = false;
        }
        isSelf = user.isPhoneSelfLogon();
        if (isSelf) {
            user = AppLib.getInstance().userMgr.getUser();
        }
        return isSelf;
    }

    /**
     * Looks up the header views and wires the tab labels, the ViewPager and the follow button. It
     * must run after iniBundleData, because the pager's offscreen limit and adapter need
     * fragmentCount and the fragment array.
     */
    private void initView() {
        stickNavLayout.setCallBack(new StickyNavLayout.IcallBack() {
            @Override
            public void getAlpha(int alpha) {
                // The alpha comes from the sticky layout as the header scrolls, fading the action
                // bar in over the background image.
                actionbar.getBackground().setAlpha(alpha);
            }
        });
        personalLayout = (FrameLayout) findViewById(R.id.personal_data_layout);
        tv_drive_score = (TextView) findViewById(R.id.tv_drive_score);
        tv_drive_score.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the tab without the page animation; the drive label's container is
                // hidden in initIndictor when indexDrive is -1.
                updateTabs(indexDrive);
                viewPager.setCurrentItem(indexDrive, false);
            }
        });
        tv_shares_num = (TextView) findViewById(R.id.tv_shares_num);
        tv_shares_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(indexShare);
                viewPager.setCurrentItem(indexShare, false);
            }
        });
        tv_collections_num = (TextView) findViewById(R.id.tv_collections_num);
        tv_collections_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(indexCollect);
                viewPager.setCurrentItem(indexCollect, false);
            }
        });
        userLevelTv = (TextView) findViewById(R.id.user_level);
        personnalBg = (VNetworkImageView) findViewById(R.id.personnal_bg);
        personnalBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        share_bottom_line = findViewById(R.id.share_bottom_line);
        collect_bottom_line = findViewById(R.id.collect_bottom_line);
        drive_bottom_line = findViewById(R.id.drive_bottom_line);
        initIndictor();
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // Keeps every tab page alive, since the limit is one less than the page count.
        viewPager.setOffscreenPageLimit(fragmentCount - 1);
        FragmentManager fm = getSupportFragmentManager();
        adapter = new HomePageViewPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // pos is the last selected page. isAnim is true only from a user drag until settling,
            // so programmatic setCurrentItem calls do not slide the underline in onPageScrolled.
            private int pos = 0;
            private boolean isAnim = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isAnim = true;
                }
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isAnim = false;
                    // When settling, the underline snaps to the slot of the last selected page.
                    indictor.setTranslationX(pos * offsetWidth);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indictor.setTranslationX(pos * offsetWidth);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isAnim == true && positionOffset != 0) {
                    // Follows the drag proportionally; e.g. at page 0 with offset 0.5 and
                    // offsetWidth 360, the underline sits at 180 pixels.
                    indictor.setTranslationX(position * offsetWidth + offsetWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                // Snaps the underline and recolours the labels for the newly selected page.
                indictor.setTranslationX(position * offsetWidth);
                updateTabs(position);
            }
        });

        num_fans = (TextView) findViewById(R.id.num_fans);
        num_follows = (TextView) findViewById(R.id.num_follows);
        num_fans.setOnClickListener(this);
        num_follows.setOnClickListener(this);

        designation = (ImageView) findViewById(R.id.designation);
        personal_head_img = (CircleNetworkImageView) findViewById(R.id.personal_head_img);
        personal_head_img.setBorderColor(getResources().getColor(R.color.comm_text_color_white));
        // A one dp white border around the round avatar.
        personal_head_img.setBorderWidth(DisplayUtils.dip2px(getContext(), 1));
        person_nickname = (EmojiconTextView) findViewById(R.id.person_nickname);
        person_signature = (EmojiconTextView) findViewById(R.id.person_signature);
        person_location = (EmojiconTextView) findViewById(R.id.person_location);
        personal_head_img.setOnClickListener(this);
        sex = (ImageView) findViewById(R.id.sex);
        person_sex = (EmojiconTextView) findViewById(R.id.person_sex);

        attentionStatusLy = findViewById(R.id.attention_status_ly);
        attentionStatusIv = (ImageView) findViewById(R.id.attention_status_iv);
        attentionStatusTv = (TextView) findViewById(R.id.attention_status_tv);
        attentionStatusLy.setOnClickListener(this);
    }

    /**
     * True only when model, SDK string and release string together equal one of the two listed
     * entries, compared through PhoneModel.equals.
     */
    private boolean isRotate() {

        List<PhoneModel> listRotate = new ArrayList<PhoneModel>();



        PhoneModel pm1 = new PhoneModel("SM-N7508V", "18", "4.3");
        PhoneModel pm2 = new PhoneModel("SM-G9350", "23", "6.0.1");

        listRotate.add(pm1);
        listRotate.add(pm2);


        // Build.VERSION.SDK is the API level as a string, which is why the listed entries hold it
        // as text.
        PhoneModel pe = new PhoneModel(Build.MODEL, Build.VERSION.SDK, Build.VERSION.RELEASE);

        for (PhoneModel item:listRotate) {
            if (item.equals(pe)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Value holder for a device's model, SDK string and release string. equals compares all three
     * fields and treats two nulls as equal.
     */
    static class PhoneModel {
        String model;
        String sdkVersion;
        String releaseVersion;

        public PhoneModel(String model, String sdkVersion, String releaseVersion) {
            this.model = model;
            this.sdkVersion = sdkVersion;
            this.releaseVersion = releaseVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhoneModel that = (PhoneModel) o;

            if (model != null ? !model.equals(that.model) : that.model != null) return false;
            if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
                return false;
            return releaseVersion != null ? releaseVersion.equals(that.releaseVersion) : that.releaseVersion == null;

        }

        @Override
        public int hashCode() {
            int result = model != null ? model.hashCode() : 0;
            // Combines the three field hashes with factor 31, so objects that are equal under
            // equals get the same hash code.
            result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = 31 * result + (releaseVersion != null ? releaseVersion.hashCode() : 0);
            return result;
        }
    }

    private void logout() {
        SystemUtils.asyncTaskExec(new LogoutTask(this));
    }

    /**
     * Shows a waiting dialog, deletes the local background file and logs out with the server in
     * the background. A result of 0 marks the user logged out, toasts and closes the page, and any
     * other result toasts a network error.
     */
    static class LogoutTask extends WAysnTask<PersonalHomePageActivity> {

        WaitingDialog waitDialog;

        public LogoutTask(PersonalHomePageActivity t) {
            super(t);
            // Takes the activity's dialog reference at construction; onPreExecute then replaces it
            // with a dialog of its own.
            waitDialog = t.waitDialog;
        }

        @Override
        protected void handleResult(Object result) {
            PersonalHomePageActivity t = getT();
            // The activity may be gone by the time the request returns, and then nothing is
            // touched.
            if (t == null || t.isFinishing() || t.isDestroy()) {
                return;
            }
            // Any failure while dismissing is ignored, so the result is still handled.
            try {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            } catch (Exception e) {
            }

            // Only a page that is still showing toasts or finishes.
            if (t.isFinishing() || !t.isActivityShow()) {
                return;
            }

            // The Integer comes from logoutServer in doInBackground; 0 means the logout succeeded.
            int ret = (Integer) result;
            if (ret == 0) {
                t.user.isLogon = false;
                VToast.makeShort(R.string.user_logout);
                t.finish();
            } else {
                // 服务器网络问题
                VToast.makeLong(R.string.svr_network_err);
            }
        }

        @Override
        protected Integer doInBackground(Object... p) {
            FileUtils.deleteFile(PERSONAL_BG_PATH);
            return AppLib.getInstance().userMgr.logoutServer();
        }

        @Override
        protected void onPreExecute() {
            waitDialog = WaitingDialog.createGeneralDialog(getT(), getT().getString(R.string.account_logout_wait));
            waitDialog.show(10);
        }

    }

    /**
     * Upload listener passed to updateUserBg, handling only the error callback. Because the upload
     * runs on a worker thread, the toast is posted to the UI thread, and only while the page is
     * showing.
     */
    private AbsSvrUploadListener listener = new AbsSvrUploadListener() {
        /**
         * 网络问题，上传失败
         */
        @Override
        public void onUpError(Object param, Exception e) {
            // 服务器网络问题
            if (isActivityShow()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                });
            }
        }

    };

    @SuppressLint("SimpleDateFormat")
    private void saveCropAvatorAndUpload(Bitmap photo) {
        // The photo must be non-null; the crop branch in onActivityResult checks this before
        // calling.
        VLog.v(TAG, "head image - bitmap = "+photo+", bitmap.width = "+photo.getWidth()+", bitmap.height = "+photo.getHeight());
        if (NetworkUtils.isInternetConnected()) {
            // For example, a 90-degree EXIF value rotates the bitmap by 90 on most devices but by
            // 0 on a device listed in isRotate.
            if (isFromCamera && degree != 0) {//相机拍照需要根据图片旋转度数旋转图片
                photo = ImgUtils.rotaingImageView(ReviseRotate(degree), photo);
            }

            File imgFile = new File(user.getLocalBgPath());
            ImgUtils.saveBitmap(StorageMgr.CACHE_PATH_COVER, imgFile.getName(), photo, true);
            personnalBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            personnalBg.setImageBitmap(photo);
            if (photo != null) {
                if (photo.isRecycled()) {
                    photo.recycle();
                }
            }

            // 更新本地的用户数据
            user.localBackGroundPath = imgFile.getAbsolutePath();
            // 保存到本地
            AppLib.getInstance().userMgr.userDao.update(user);
            AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_AVATAR_CHANGED, user);
            // 上传本地图片到服务器
            VThreadPool.start(new VRunnable("updateUserBg") {
                @Override
                public void vrun() {
                    // This reads user.localBackGroundPath on the worker thread, so the field must
                    // be set before the runnable starts.
                    AppLib.getInstance().userMgr.storageMgr.updateUserBg(user.localBackGroundPath, user, listener);
                }
            });
        } else {
            // 服务器网络问题
            VToast.makeLong(R.string.svr_network_err);
        }
    }

    private void showMoreMenu() {
        // The item order must match dlgListener, where index 0 reports the user.
        String[] items = new String[] { getString(R.string.comm_btn_report), getString(R.string.comm_btn_cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, dlgListener);
        builder.show();
    }

    @SuppressLint("SimpleDateFormat")
    private void showSetPersonBg() {
        // Offers the album (index 0) or the camera (index 1) from R.array.user_avatar_item. Each
        // choice first deletes the file at PERSONAL_BG_PATH, so a stale image cannot pass for the
        // new result.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 相册选择
                if (which == 0) {
                    FileUtils.deleteFile(PERSONAL_BG_PATH);
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                    albumIntent.setType("image/*");
                    // The chosen image comes back as a Uri in onActivityResult under
                    // ACTIVITY_RST_PHOTO_CHOOSE.
                    startActivityForResult(albumIntent, UiConst.ACTIVITY_RST_PHOTO_CHOOSE);

                } else if (which == 1) { // 拍照选择
                    FileUtils.deleteFile(PERSONAL_BG_PATH);
                    File imgFile = new File(PERSONAL_BG_PATH);
                    // On a device without a camera, this choice closes the dialog and does
                    // nothing.
                    if (!CommonUtil.hasCamera(PersonalHomePageActivity.this)) {
                        return;
                    }
                    Intent snapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Up to API 23 a plain file Uri goes to the camera. Newer versions need a
                    // FileProvider content Uri with read and write grant flags, because Android
                    // rejects file Uris passed in Intents from API 24 on.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        snapIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                    } else {
                        snapIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        snapIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(PersonalHomePageActivity.this,
                                "com.geometry.apps.camera.takephoto.fileprovider", imgFile);

                        snapIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        grantUriPermission("com.android.camera", Uri.fromFile(imgFile),
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivityForResult(snapIntent, UiConst.ACTIVITY_RST_CAMERA);
                }

            }
        };

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setItems(getResources().getStringArray(R.array.user_avatar_item), listener);
        aBuilder.setTitle(getString(R.string.user_bg_set));
        aBuilder.show();
    }

    /**
     * Crops in place: the output Uri is the input Uri, so the cropped image overwrites the file it
     * came from, e.g. the camera shot at PERSONAL_BG_PATH.
     */
    private void startImageAction(Uri inputUri, int outputX, int outputY, int requestCode, boolean isCrop) {
        startImageAction(inputUri, inputUri, outputX, outputY, requestCode, isCrop, true);
    }

    /**
     * Builds a crop Intent, or ACTION_GET_CONTENT when isCrop is false, with a 2:1 aspect and the
     * given output size, e.g. 800x400 from HEAD_IMG_WIDTH and HEAD_IMG_HEIGHT. Setting return-data
     * to false asks the cropper to write a JPEG to outputUri instead of returning a bitmap in the
     * result Intent, and onActivityResult then reads that file.
     */
    private void startImageAction(Uri inputUri, Uri outputUri, int outputX, int outputY, int requestCode, boolean isCrop, boolean ignore) {
        Intent intent = null;
        if(isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }

        int sdkInt = Build.VERSION.SDK_INT;
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        if (sdkInt > 23 && ignore) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);    //头像识别
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VLog.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 拍照返回，启动裁剪
            case UiConst.ACTIVITY_RST_CAMERA:
                File file = new File(PERSONAL_BG_PATH);
                // The camera wrote straight to PERSONAL_BG_PATH, so a missing file means no shot
                // was taken. The EXIF rotation is read now, before the in-place crop rewrites the
                // file.
                if(resultCode == RESULT_OK && file.exists()){
                    isFromCamera = true;
                    degree = ImgUtils.readPictureDegree(PERSONAL_BG_PATH);
                    VLog.v(TAG, "camera degree:" + degree);
                    Uri uri = Uri.fromFile(file);
                    grantUriPermission("com.android.camera", Uri.fromFile(file),
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startImageAction(uri, HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, UiConst.ACTIVITY_RST_PHOTO_CROP, true);
                }
                break;
            case UiConst.ACTIVITY_RST_PHOTO_CHOOSE:
                if (data != null) {
                    if (data.getData() == null) {
                        // An album result without a Uri ends the handler with nothing changed.
                        return;
                    }
                    Uri inputUri = data.getData();
                    if (null == inputUri) {
                        return;
                    }
                    // When the Uri resolves to a file path, a file Uri goes to the cropper;
                    // otherwise the original content Uri does. In both cases the cropped output
                    // goes to PERSONAL_BG_PATH.
                    String uriPath = ImgUtils.getPath_above19(this, inputUri);
                    VLog.v(TAG, "inputUri:" + inputUri + " " + uriPath);
                    startImageAction(uriPath != null ? Uri.fromFile(new File(uriPath)) : inputUri,
                            Uri.fromFile(new File(PERSONAL_BG_PATH)), HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, UiConst.ACTIVITY_RST_PHOTO_CROP, true, false);
                }
                break;
            // 相册裁剪完毕
            case UiConst.ACTIVITY_RST_PHOTO_CROP:
                // A cancelled crop removes any uncropped file left at PERSONAL_BG_PATH and
                // loads nothing.
                if (resultCode != RESULT_OK) {
                    FileUtils.deleteFile(PERSONAL_BG_PATH);
                    break;
                }
                // Loads the cropped file through ImgUtils at HEAD_IMG_WIDTH by HEAD_IMG_HEIGHT; a
                // null result leaves the page unchanged.
                Bitmap bitmap = ImgUtils.getImageScale(PERSONAL_BG_PATH, HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT);
                if (bitmap != null) {
                    saveCropAvatorAndUpload(bitmap);
                }
                break;
            // 个人信息已经修改，刷新当前个人信息报面
            case MODIFY_USER_INFOS:
                updateUserInfos();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the fan and follow counts for the shown user and, on other users' pages, the
     * follow relation. It returns -1 when the activity is gone or either query returns null, and 0
     * otherwise. On 0 the counts and the follow button are redrawn.
     */
    static class UpdateRemoteTask extends WAysnTask<PersonalHomePageActivity> {

        public UpdateRemoteTask(PersonalHomePageActivity t) {
            super(t);
        }

        @Override
        protected Object doInBackground(Object[] p) {
            PersonalHomePageActivity t = getT();
            if (t == null) {
                return -1;
            }

            // 动态更新数据
            if (t.userMgr.queryAttentonNums(t.user) == null) {
                return -1;
            }

            // 查询关注信息
            if (!t.isSelf) {
                // Written on the worker thread; handleResult reads it on the UI thread through
                // updateAttentionStatus.
                t.attention = t.userMgr.queryAttentonInfo(t.user);
                if (t.attention == null) {
                    return -1;
                }
            }

            return 0;
        }

        @Override
        protected void handleResult(Object result) {
            PersonalHomePageActivity t = getT();
            if (t == null || t.isFinishing() || t.isDestroy()) {
                return;
            }

            Integer ret = (Integer) result;
            // A failure toasts and leaves the counts and follow button as they were.
            if (ret == -1) {
                // 服务器网络问题
                VToast.makeShort(R.string.svr_network_err);
                return;
            }

            t.updateFollowAndFansNum();
            t.updateAttentionStatus();
        }
    }

    /**
     * Toggles following. An attentionType of 0 means not followed, so the task follows; any other
     * value unfollows.
     */
    static class AttentionTask extends WAysnTask<PersonalHomePageActivity> {

        AccountService accountService;
        Attention pendingAttention;
        boolean isFollow;

        public AttentionTask(PersonalHomePageActivity t) {
            super(t);
            // Built on the UI thread in the constructor and needs t.attention to be non-null. For
            // other users' pages, updateAttentionStatus in onCreate creates one when it is
            // missing.
            pendingAttention = new Attention(t.user);
            isFollow = (t.attention.attentionType == 0 ? true : false);
            accountService = t.userMgr;
        }

        @Override
        protected Integer doInBackground(Object... p) {
            return accountService.doAttentionOpt(pendingAttention, isFollow, false);
        }

        @Override
        protected void handleResult(Object result) {
            PersonalHomePageActivity t = getT();
            if (t == null || t.isFinishing() || t.isDestroy()) {
                return;
            }

            // A non-zero response only toasts; the local count and the pending Attention are still
            // applied below.
            Integer resopnse = (Integer) result;
            if (resopnse != 0) {
                VToast.makeShort(R.string.svr_network_err);
            }
            if (isFollow) {
                // For example, following a user with 10 fans shows 11 at once, and unfollowing
                // shows 9.
                t.user.inviteNum += 1;
            } else {
                t.user.inviteNum -= 1;
            }
            t.attention = pendingAttention;
            t.updateAttentionStatus();
            t.updateFollowAndFansNum();
            // Clears the guard so the follow button works again; the early return above skips this
            // when the page is gone.
            t.isDoingFollow = false;
        }
    }

    public void doOnClickAttention() {
        // Ignored while a follow request is running; otherwise the toggle starts from
        // ServerUiUtils' logon callback.
        if (isDoingFollow) {
            return;
        }

        ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                // 登录成功，更新数据
                isDoingFollow = true;
                SystemUtils.asyncTaskExec(new AttentionTask(PersonalHomePageActivity.this));
            }
        });
    }

    private void updateUserAvator() {
        // Tries sources in order: another user's remote cover, then an existing local cover file,
        // then the unknown-user placeholder. On the owner's page the remote cover is never loaded
        // here, so it shows the local file or the placeholder.
        if (!isSelf && !StringUtils.isEmpty(user.coverPath)) {
            // 缓存服务器头像(默认)
            personal_head_img.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
        } else if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
            // 本地头像
            personal_head_img.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        } else {
            // 未知用户
            personal_head_img.setImageResource(R.drawable.user_img_unknown_user);
        }
    }

    private void updateUserNickName() {
        // An empty display name falls back to the anonymous-user string.
        if (!StringUtils.isEmpty(user.getShowNickName())) {
            person_nickname.setString(user.getShowNickName());
        } else {
            person_nickname.setString(R.string.comment_anonymous_user);
        }
    }

    private void updateUserDes() {
        // An empty signature shows a prompt string instead.
        if (!StringUtils.isEmpty(user.des)) {
            person_signature.setString(user.des);
        } else {
            person_signature.setString(R.string.signing_messages);
        }
    }

    private void updateUserLoc() {
        // An empty location shows the unknown string.
        if (!StringUtils.isEmpty(user.location)) {
            person_location.setText(user.location);
        } else {
            person_location.setText(R.string.comm_unknown);
        }
    }

    private void updateUserSex() {
        // Any sex value other than male or female hides both the icon and the label.
        if (user.sex == User.SEX_MALE) {
            sex.setVisibility(View.VISIBLE);
            person_sex.setVisibility(View.VISIBLE);
            sex.setImageResource(R.drawable.icon_homepage_male);
            person_sex.setText(getString(R.string.user_personal_male));
        } else if (user.sex == User.SEX_FEMALE) {
            sex.setVisibility(View.VISIBLE);
            person_sex.setVisibility(View.VISIBLE);
            sex.setImageResource(R.drawable.icon_homepage_female);
            person_sex.setText(getString(R.string.user_personal_female));
        } else {
            person_sex.setVisibility(View.GONE);
            sex.setVisibility(View.GONE);
        }
    }

    /** 更新用户背景图 **/
    private void updatePersonBg() {
        File viewFile = new File(PERSONAL_BG_PATH);
        // Tries the owner's local file at PERSONAL_BG_PATH, then the server background URL, then
        // the first preset drawable. Local and preset bitmaps are scaled to the full screen width
        // and 174 dp high, about 522 pixels at density 3.
        if (viewFile.exists() && isSelf) {// 从PERSONAL_BG_PATH获得图片并显示
            // 从文件中获取原始图片
            Uri viewUri = Uri.fromFile(new File(PERSONAL_BG_PATH));
            Bitmap bitmap = decodeUriAsBitmap(viewUri);
            // An undecodable local file leaves the current image in place; it does not fall
            // through to the server or preset source.
            if (bitmap == null) {
                return;
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, DisplayUtils.dip2px(this,174), true);
            personnalBg.setImageBitmap(newBitmap);
        } else if(!StringUtils.isEmpty(user.backgroundPath)){// 服务器背景图
            personnalBg.setImageUrl(RemoteUtils.getImgDownUrls(user.backgroundPath));
        }else{// 默认预置背景
            Drawable drawable = getResources().getDrawable(R.drawable.person_bg_1);
            Bitmap bitmap = ImgUtils.drawableToBitmap(drawable);
            if (bitmap == null) {
                return;
            }

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, DisplayUtils.dip2px(this, 174), true);
            personnalBg.setImageBitmap(newBitmap);
        }
    }

    private void updateUserLevel() {
        GradeInfo grade = user.grade;
        // A user without grade info shows level 1; the level goes into the level_text format as a
        // string.
        int level = (grade != null ? grade.level : 1);
        userLevelTv.setText(String.format(getString(R.string.level_text), "" + level));
    }

    private void updateFollowAndFansNum() {
        VLog.v(TAG, "inviteNum=" + user.inviteNum + ",followNum" + user.followNum);
        // MessageFormat inserts the counts into the resource patterns with locale grouping, so
        // 12345 fans can appear as 12,345.
        num_fans.setText(MessageFormat.format(getString(R.string.onroad_attention_fans), user.inviteNum));
        num_follows.setText(MessageFormat.format(getString(R.string.onroad_attention_follow), user.followNum));
    }

    private void updateAttentionStatus() {
        // Hidden on the owner's page. Otherwise a missing Attention is created from the user, and
        // attentionType picks the look. A value of 1 shows the followed icon, or the both-follow
        // icon when opened as one of my fans, and 2 shows the both-follow icon. Any other value
        // shows the add-follow button.
        if (isSelf) {
            attentionStatusLy.setVisibility(View.GONE);
        } else {
            attentionStatusLy.setVisibility(View.VISIBLE);
            if (attention == null) {
                attention = new Attention(user);
            }

            switch (attention.attentionType) {
                default:
                    attentionStatusIv.setImageResource(R.drawable.icon_no_follow);
                    attentionStatusTv.setText(R.string.onroad_add_follow);
                    attentionStatusTv.setTextColor(getResources().getColor(R.color.comm_text_color_theme));
                    break;
                case 1:
                    if (isMyFans) {
                        attentionStatusIv.setImageResource(R.drawable.icon_both_follow);
                    } else {
                        attentionStatusIv.setImageResource(R.drawable.icon_follow);
                    }
                    attentionStatusTv.setText(R.string.onroad_follows_already);
                    attentionStatusTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
                    break;
                case 2:
                    attentionStatusIv.setImageResource(R.drawable.icon_both_follow);
                    attentionStatusTv.setText(R.string.onroad_follows_already);
                    attentionStatusTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
                    break;
            }
        }
    }

    private void updateUserInfos() {
        // Redraws the profile fields from user; counts, follow state and designation are updated
        // by separate calls. It is called from onCreate, onResume and after profile editing.
        updateUserAvator();
        updateUserNickName();
        updateUserDes();
        updateUserLoc();
        updateUserSex();
        updatePersonBg();
        updateUserLevel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:// actionbar返回
                Intent intent = getIntent();
                // Returns the possibly changed user under USER_FROM_OTHER; the overridden finish()
                // also adds it under SHOWING_USER.
                intent.putExtra(USER_FROM_OTHER, (Parcelable) user);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.user_level:// 等级
                // The level screen opens only from the owner's page.
                if (isSelf) {
                    intent = new Intent(this, MyLevelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.personal_head_img:{// 用户头像
                String remoteUrl = "";
                String localPath;
                // AvataActivity receives either the remote cover path or an existing local path,
                // never both; an empty string marks the missing one.
                if (!StringUtils.isEmpty(user.coverPath)) {
                    remoteUrl = user.coverPath;
                    localPath = "";
                } else {
                    localPath = !StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()
                            ? user.localCoverPath : "";
                }

                intent = new Intent(PersonalHomePageActivity.this, AvataActivity.class);
                intent.putExtra("avata_remote", remoteUrl);
                intent.putExtra("avata_local", localPath);
                startActivity(intent);
                break;
            }

            case R.id.personal_data_layout:// 设置背景图
                if (isSelf) {
                    showSetPersonBg();
                }
                break;
            case R.id.num_fans: // 粉丝
                intent = new Intent(this, UserFansActivity.class);
                intent.putExtra("extra_user", (Parcelable) user);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.num_follows: // 关注
                intent = new Intent(this, UserFollowActivity.class);
                intent.putExtra("extra_user", (Parcelable) user);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.attention_status_ly:// 关注或已关注
                doOnClickAttention();
                break;
            case R.id.icon_function:// actionbar右边按钮
                // The owner edits the profile and returns through MODIFY_USER_INFOS; other users
                // get the report menu.
                if (isSelf) {
                    intent = new Intent(getContext(), UserInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, MODIFY_USER_INFOS);
                } else {
                    showMoreMenu();
                }
                break;
            case R.id.icon_exit: {
                // Logout runs only after confirmation, and the back key cancels the dialog.
                final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.account_con_logon_exit_confirm));
                dlg.isBackCancel = true;
                dlg.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        logout();
                    }
                });
                dlg.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_homepage);
        // 0xff<<24 is opaque black, ARGB 0xFF000000.
        StatusBarCompat.setStatusBarColor(this, 0xff<<24);
        userMgr = AppLib.getInstance().userMgr;
        stickNavLayout = (StickyNavLayout) findViewById(R.id.stickNavLayout);
        getStatusBarHeight();
        iniBundleData();
        initView();
        initActionbarView();
        updateUserInfos();
        upDateUserDesignation(user);
        updateAttentionStatus();
        updateFollowAndFansNum();
        initListener();
        updateTabs(0);
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still held, so it does not outlive the window.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateRemoteData();
        updateUserInfos();
        upDateUserDesignation(user);
    }

    public void upDateSharedNum(int size) {
        // The count is appended after a space only when positive; e.g. 0 shows the bare label and
        // 7 shows the label followed by " 7".
        tv_shares_num.setText(getString(R.string.user_personal_works) + (size > 0 ? " " + size : ""));
    }

    public void upDateCollectNum(int size) {
        // Same rule as the share label: a positive count is appended after a space.
        tv_collections_num.setText(getString(R.string.activity_title_collect) + (size > 0 ? " " + size : ""));
    }

    /**
     * Serves the prebuilt fragment array by position and takes page titles from each fragment's
     * getTitle. As an inner class, it reads the activity's fragment array and fragmentCount.
     */
    class HomePageViewPagerAdapter extends FragmentStatePagerAdapter {
        public HomePageViewPagerAdapter(FragmentManager fm) {
            super(fm);
            String sharePage = MessageFormat.format(getString(R.string.user_personal_works), sharedNum);
            String collectPage = MessageFormat.format(getString(R.string.activity_title_collect), collectNum);
        }

        @Override
        public Fragment getItem(int position) {
            return fragment[position];
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragment[position].getTitle();
        }
    }

    private void updateRemoteData() {
        SystemUtils.asyncTaskExec(new UpdateRemoteTask(this));
    }

    /**
     * Measures the header with unspecified width and height, so it returns the header's natural
     * height, unconstrained by the screen.
     */
    public int topViewLayoutMeasureHeight() {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        personalLayout.measure(width, height);
        return personalLayout.getMeasuredHeight();
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        if (user != null) {
            intent.putExtra(SHOWING_USER, (Parcelable) user);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Highlights the label and underline of the given tab; a position matching no index changes
     * nothing. Without a drive tab indexDrive is -1, so position 0 reaches the share branch.
     */
    public void updateTabs(int position) {
        if (position == indexDrive) {
            tv_drive_score.setTextColor(getResources().getColor(R.color.red_f36959));
            tv_shares_num.setTextColor(getResources().getColor(R.color.gray_80));
            tv_collections_num.setTextColor(getResources().getColor(R.color.gray_80));
            drive_bottom_line.setVisibility(View.VISIBLE);
            share_bottom_line.setVisibility(View.INVISIBLE);
            collect_bottom_line.setVisibility(View.INVISIBLE);
        } else if (position == indexShare) {
            tv_drive_score.setTextColor(getResources().getColor(R.color.gray_80));
            tv_shares_num.setTextColor(getResources().getColor(R.color.red_f36959));
            tv_collections_num.setTextColor(getResources().getColor(R.color.gray_80));
            drive_bottom_line.setVisibility(View.INVISIBLE);
            share_bottom_line.setVisibility(View.VISIBLE);
            collect_bottom_line.setVisibility(View.INVISIBLE);
        } else if (position == indexCollect) {
            tv_drive_score.setTextColor(getResources().getColor(R.color.gray_80));
            tv_shares_num.setTextColor(getResources().getColor(R.color.gray_80));
            tv_collections_num.setTextColor(getResources().getColor(R.color.red_f36959));
            drive_bottom_line.setVisibility(View.INVISIBLE);
            share_bottom_line.setVisibility(View.INVISIBLE);
            collect_bottom_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Crop output size, a 2:1 ratio that matches the aspectX and aspectY extras in
     * startImageAction.
     */
    private static final int HEAD_IMG_WIDTH = 800;
    private static final int HEAD_IMG_HEIGHT = 400;

    /**
     * Only designation type 5 has a badge. Any other type sets the -1 marker, which fails the
     * ticon > 0 check and hides the image view.
     */
    private void upDateUserDesignation(User user) {
        int ticon;
        switch (user.getShowDesignationType()) {
            case 5:
                ticon = R.drawable.icon_neice_user;
                break;

            default:
                ticon = -1;
                break;
        }

        if (ticon > 0) {
            designation.setVisibility(View.VISIBLE);
            designation.setImageResource(ticon);
        } else {
            designation.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }




}

/*
 * Shows one event in a scrolling list whose header holds the poster, type, place, deadline,
 * counts, organizer card, applicant grid and description, and whose rows are the comments. The
 * screen first draws everything from the EventInfo passed in the starting intent. It then starts
 * background tasks for fresh event data, the first page of applicants and the first page of
 * comments. Apply, quit, audit, stop, cancel and delete actions each run an AsyncTask that
 * re-queries the event and merges it into the shared eventInfo before acting. They then redraw
 * through doUpdateAfterDataChanged, and finish() hands the possibly changed eventInfo back to the
 * caller.
 */
package com.bririrex.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fennera.geometry.R;
import com.beltetix.check.account.VAccountChecker;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.handlerview.TypeHandler;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoEditDlg;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.PhoneEditDialog;
import com.bririrex.app.ui.widget.dialog.ReasonEditDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * One click listener dispatches every header and footer tap by view id. Pull-to-refresh is set to
 * pull from the end only, so onRefresh always loads comments after the last one held.
 */
public class EventDetailActivity extends InternetNeedActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
                                                                        View.OnClickListener {
    
    private static String TAG = "EventDetailActivity";
    /**
     * Intent key used three ways: the starting intent supplies the EventInfo under it, finish()
     * puts the current eventInfo back under it, and the re-edit round trip sends and receives the
     * event under the same key.
     */
    public final static String BUNDLE_DATA_INFO = "bundle_data_info";
    /**
     * Passed to the comment editor as extra_max_length; it is a long, so the editor must read it
     * with getLongExtra.
     */
    private static final long COMMENT_MAX_LEGTH = 110L;
    /**
     * Request codes 2, 101 and REQ_CODE_EMOJI (1) are distinct, so onActivityResult can tell the
     * re-edit, phone-verification and comment-editor results apart.
     */
    private static final int EVENT_REEDIT_CODE = 2;
    private static final int VERFYREQUESTCODE = 101;
    /**
     * Used as the grid's column count, as the page size of the applicant query, as the adapter's
     * cap on cells and as the threshold for showing the middle count label. Changing it changes
     * all four together.
     */
    private static final int MAX_SHOW_USER_NUM = 7;
    /**
     * Joins an area code and a number into one contact string, e.g. "12" and "3456" become
     * "12-3456". getShowPhoneNum and formatePhone split on the same character.
     */
    private static final String PHONE_CODE_NUM_LINK = "-";
    /**
     * Every comment query asks for page SHOW_COMMENT_START_PAGE_NUM with this size. curCommentPage
     * does not pick the page; it counts loads and stops paging once it reaches
     * SHOW_COMMENT_MAX_PAGE_NUM.
     */
    private static final int SHOW_COMMENT_PAGE_SIZE = 10;
    private static final int SHOW_COMMENT_START_PAGE_NUM = 1;
    private static final int SHOW_COMMENT_MAX_PAGE_NUM = 10;
    /**
     * Thresholds on contacts.size(): one contact fills the first cell of row one, two fill both
     * cells of row one, three also fill row two.
     */
    private static final int SHOW_CONTACT_ONE = 1;
    private static final int SHOW_CONTACT_TWO = 2;
    private static final int SHOW_CONTACT_THREE = 3;
    public static final int REQ_CODE_EMOJI = 1;
    public static final String EXTRA_IMAGE_CACHE_W = "extra_image_cache_width";
    public static final String EXTRA_IMAGE_CACHE_H = "extra_image_cache_height";
    
    /**
     * Header inflated apart from the activity layout and added to the comment ListView, so its
     * child views must be found through this view and not through the activity.
     */
    private View contentView;
    private VNetworkImageView placardIv;
    private TextView eventAssembingPlaceTv;
    private EmojiconTextView eventThemeTv;
    private TextView eventApplyNum;
    private TextView activeJoinNum;
    private TextView middleaApplyNumTv;
    private ImageView eventTypeIv;
    private TextView eventTypeTv;
    private View eventAssembingPlaceLy;
    private EmojiconTextView eventDesTv;
    private TextView eventApplyDeadTimeTv;
    private TextView eventApplyLeftimeTv;
    private View eventConvenorLy;
    private CircleNetworkImageView eventConvenorAvartIv;
    private EmojiconTextView eventConvenorNameTv;
    private ImageView descriptionIv;
    private ImageView eventConvenorSexIv;
    private TextView eventConvenorFlagIv;
    private EmojiconTextView eventConvenorIndividualityTv;
    private View eventConvenorContractLv;
    private View eventConvenorLine1Lv;
    private View eventConvenorLine2Lv;
    private View eventConvenorLine1SplitLv;
    private View eventConvenor11Lv;
    private ImageView eventConvenor11Iv;
    private TextView eventConvenor11Tv;
    private View eventConvenor12Lv;
    private ImageView eventConvenor12Iv;
    private TextView eventConvenor12Tv;
    private View eventConvenor21Lv;
    private ImageView eventConvenor21Iv;
    private TextView eventConvenor21Tv;
    private View applyInfoLy;
    private TextView eventAlreadyApplyNumTv;
    private GridView eventApplyerListLy;
    private ImageView moreApplyUser;
    private View commentNumLy;
    private TextView commentNumTv;
    private PullToRefreshListView commentListView;
    private ApplyUserAdapter applyUserAdapter;
    private CommentListAdapter commentAdapter;
    private TextView applyTv;
    private View commentShareLy;
    private ImageView commentiv;
    private ImageView shareiv;
    
    private int multiWidth;
    private int multiHeight;
    private RelativeLayout eventDeclarationLayout;
    
    /**
     * contacts and contactIcons are parallel lists: index i of one pairs with index i of the
     * other. parseConvenorContactInfo clears and refills both together.
     */
    private List<String> contacts;
    private List<Integer> contactIcons;
    /**
     * The same list instance is handed to ApplyUserAdapter, so adding or removing here changes
     * what the grid shows; notifyDataSetChanged must follow each change.
     */
    private ArrayList<User> applyUsersList = new ArrayList<>();
    /**
     * Kept sorted by ResComment's natural order after each merge. The id of its last element is
     * the cursor for loading the next batch.
     */
    private List<ResComment> commentList = new ArrayList<>();
    private AccountService userMgr;
    private StorageService storageMgr;
    private ShareThirdPlatformHandler sharePlatformHandler;
    /**
     * Holds a color resource id, not a resolved color; it is handed as is to TextUtils.drawColor.
     */
    private int replayUserNameColor;
    /**
     * Reply prefix with a trailing space. It is used in the reply hint sent to the editor and in
     * front of the colored nickname in reply rows.
     */
    private String replayText;
    private int curCommentPage = SHOW_COMMENT_START_PAGE_NUM;
    private EventInfo eventInfo;
    /**
     * The action flows return early while this is true, and each finished background task sets it
     * back to false.
     */
    private boolean isDoingClick;

    /**
     * joinUserPhone is the combined "area-number" form. areaCode and phone are the two parts that
     * doApplyRemoteEvent joins again when it sends the application.
     */
    private String joinUserPhone;
    private String areaCode;//手机区号
    private String phone;
    /**
     * Kept in a field so the confirm listener can read the typed number back from the dialog that
     * is being shown.
     */
    private PhoneEditDialog phoneEditDialog;
    private TextView commentNoView;


    /**
     * The starting intent must carry an EventInfo with a non-null resfrag and resobjs, because the
     * profile updates dereference them without checks. The screen draws from that local copy first
     * and only then starts the remote refresh. Views must exist before listeners and adapters are
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity_layout);
        // Replaces the window background with transparent, so only the layout's own backgrounds
        // are drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
        initGlobleVariant();
        initComentList();
        initActionbar();
        initApplyerList();
        updateEventProfile();
        upDateApplyStatusView();
        initApplyerList();
        initListener();
        updateRemoteData();
    }

    /**
     * Header views come from contentView. The list, the empty-comment label and the bottom bar
     * come from the activity's own layout.
     */
    private void initView() {

        contentView = getLayoutInflater().inflate(R.layout.event_detail_layout, null);
        placardIv = (VNetworkImageView)contentView.findViewById(R.id.event_placard_iv);
        eventDeclarationLayout = (RelativeLayout)contentView.findViewById(R.id.event_declaration_ly);
        eventThemeTv = (EmojiconTextView)contentView.findViewById(R.id.event_theme_tv);
        eventApplyNum = (TextView)contentView.findViewById(R.id.event_apply_num_tv);
        activeJoinNum = (TextView)contentView.findViewById(R.id.active_join_num);
        eventTypeIv = (ImageView)contentView.findViewById(R.id.event_type_iv);
        eventTypeTv = (TextView)contentView.findViewById(R.id.event_type_tv);
        eventAssembingPlaceLy = contentView.findViewById(R.id.event_assembing_place_ly);
        eventAssembingPlaceTv = (TextView)contentView.findViewById(R.id.event_assembing_place_tv);
        eventApplyDeadTimeTv = (TextView)contentView.findViewById(R.id.event_apply_deadtime_tv);
        eventApplyLeftimeTv = (TextView)contentView.findViewById(R.id.event_apply_left_time_tv);
        eventConvenorLy = contentView.findViewById(R.id.event_convenor_ly);
        eventConvenorAvartIv = (CircleNetworkImageView)contentView.findViewById(R.id.event_convenor_avart_iv);
        descriptionIv =  (ImageView)contentView.findViewById(R.id.designation);
        eventConvenorNameTv = (EmojiconTextView)contentView.findViewById(R.id.event_convenor_name_tv);
        eventConvenorSexIv = (ImageView)contentView.findViewById(R.id.event_convenor_sex_iv);
        eventConvenorFlagIv = (TextView)contentView.findViewById(R.id.event_convenor_flag_iv);
        eventConvenorIndividualityTv = (EmojiconTextView)contentView.findViewById(R.id.event_convenor_individuality_tv);
        eventConvenorContractLv = contentView.findViewById(R.id.event_convenor_contract_lv);
        eventConvenorLine1Lv = contentView.findViewById(R.id.event_convenor_line1_lv);
        eventConvenorLine2Lv = contentView.findViewById(R.id.contact_line2_lv);
        eventConvenorLine1SplitLv = contentView.findViewById(R.id.contact_line1_split);
        eventConvenor11Lv = contentView.findViewById(R.id.contact_1_1_lv);
        eventConvenor11Iv = (ImageView)contentView.findViewById(R.id.contact_1_1_iv);
        eventConvenor11Tv = (TextView)contentView.findViewById(R.id.contact_1_1_tv);
        eventConvenor12Lv = contentView.findViewById(R.id.contact_1_2_lv);
        eventConvenor12Iv = (ImageView)contentView.findViewById(R.id.contact_1_2_iv);
        eventConvenor12Tv = (TextView)contentView.findViewById(R.id.contact_1_2_tv);
        eventConvenor21Lv = contentView.findViewById(R.id.contact_2_1_lv);
        eventConvenor21Iv = (ImageView)contentView.findViewById(R.id.contact_2_1_iv);
        eventConvenor21Tv = (TextView)contentView.findViewById(R.id.contact_2_1_tv);
        applyInfoLy = contentView.findViewById(R.id.apply_info_ly);
        eventAlreadyApplyNumTv = (TextView)contentView.findViewById(R.id.all_apply_num_tv);
        eventApplyerListLy = (GridView)contentView.findViewById(R.id.apply_gridView_layout);
        middleaApplyNumTv = (TextView)contentView.findViewById(R.id.middle_apply_num_tv);
        moreApplyUser = (ImageView)contentView.findViewById(R.id.icon_more);
        eventDesTv = (EmojiconTextView)contentView.findViewById(R.id.event_des_tv);
        commentNumLy = contentView.findViewById(R.id.commend_num_ly);
        commentNumTv = (TextView)contentView.findViewById(R.id.middle_comment_title);
        
        // These views sit outside the list header in the activity layout, so they are found with
        // the activity's findViewById.
        commentListView = (PullToRefreshListView)findViewById(R.id.event_detail_pull_refresh_list);
        commentNoView = (TextView)findViewById(R.id.comment_no);
        applyTv = (TextView)findViewById(R.id.apply_status_tv);
        commentShareLy = findViewById(R.id.comment_share_ly);
        commentiv = (ImageView)findViewById(R.id.comment_iv);
        shareiv = (ImageView)findViewById(R.id.share_iv);
    }
    
    /**
     * Any exception here is only logged. A failure leaves later fields such as storageMgr or
     * eventInfo null, and the onCreate steps that follow would then fail on them.
     */
    private void initGlobleVariant() {
        try {
            storageMgr = AppLib.getInstance().userMgr.storageMgr;
            userMgr = AppLib.getInstance().userMgr;
            eventInfo = getIntent().getParcelableExtra(BUNDLE_DATA_INFO);

            sharePlatformHandler = new ShareThirdPlatformHandler(this, null);
            // Stores the resource id itself; the reply rows resolve it when they color the
            // replied-to name.
            replayUserNameColor = R.color.comm_text_color_theme;
            replayText = getString(R.string.replay_to_pre) + " ";
            contacts = new ArrayList<>();
            contactIcons = new ArrayList<>();
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    private void initActionbar() {
        getSupportActionBar().setTitle(R.string.creat_event_hint_detail);
    }

    /**
     * The registration for EVENT_USER_DEL_ACTION routes those messages to msgArrival. onDestroy
     * undoes it with unRegister(this).
     */
    private void initListener() {
        placardIv.setOnClickListener(this);
        eventAssembingPlaceLy.setOnClickListener(this);
        eventConvenorLy.setOnClickListener(this);
        moreApplyUser.setOnClickListener(this);
        applyTv.setOnClickListener(this);
        commentiv.setOnClickListener(this);
        shareiv.setOnClickListener(this);
        eventDeclarationLayout.setOnClickListener(this);
        commentListView.setOnRefreshListener(this);
        storageMgr.register(GlobalMsgID.EVENT_USER_DEL_ACTION, this);
        
    }

    /**
     * With MAX_SHOW_USER_NUM columns and at most that many cells from the adapter, the applicant
     * grid never grows past one row.
     */
    private void initApplyerList() {
        eventApplyerListLy.setNumColumns(MAX_SHOW_USER_NUM);
        applyUserAdapter = new ApplyUserAdapter(applyUsersList);
        eventApplyerListLy.setAdapter(applyUserAdapter);
    }

    /**
     * PULL_FROM_END means only pulling up past the last row fires onRefresh. The header holds all
     * event details and scrolls together with the comment rows.
     */
    private void initComentList() {
        commentAdapter = new CommentListAdapter();
        commentListView.setAdapter(commentAdapter);
        commentListView.getRefreshableView().addHeaderView(contentView);
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Redraws the header from the current eventInfo. It runs at start-up and again after a re-edit
     * result; the apply button and contact block are refreshed separately by
     * doUpdateAfterDataChanged.
     */
    private void updateEventProfile(){
        upDatePlacard();
        updateTheme();
        updateType();
        updateApplyNum();
        updaAlreadyApplyNum();
        upDateLocation();
        updateApplyEndTime();
        updateConvenorInfo(eventInfo.resfrag.user);
        upDateUserDesignation(eventInfo.resfrag.user);
        upDateDes();
    }
    
    /**
     * Starts three independent background tasks that may finish in any order. Each one touches
     * only its own part of the screen, apart from the shared eventInfo.
     */
    private void updateRemoteData() {
        querryEventInfo();
        updateApplyUserData();
        refreshComments(true);
    }

    /**
     * The address is shortened through getShortAdress with the same arguments in both branches, so
     * the event-level and media-level locations look alike.
     */
    private void upDateLocation(){
        if(isFinishing()){
            return;
        }
        // Without an event-level location, the first media object's location is used, and
        // "unknown" is shown if that is missing too, or if there are no media objects.
        if (StringUtils.isEmpty(eventInfo.resfrag.location)) {
            if (eventInfo.resfrag.resobjs.size() > 0 && eventInfo.resfrag.resobjs.get(0).location != null) {
                eventAssembingPlaceTv.setText(eventInfo.resfrag.resobjs.get(0).getShortAdress(3, "·"));
            } else {
                eventAssembingPlaceTv.setText(getString(R.string.album_lable_folder_all_unknown));
            }
        } else {
            VLocationInfo location = new VLocationInfo(eventInfo.resfrag.location);
            eventAssembingPlaceTv.setText(location.getShortAdress(3, "·"));
        }
    }
    
    /**
     * The deadline is always shown. The remaining-days text appears only while endTime is later
     * than the current time in milliseconds, and is blanked once the deadline has passed.
     */
    private void updateApplyEndTime(){
        if(isFinishing()){
            return;
        }
        eventApplyDeadTimeTv.setText(TimeUtils.formatShort(eventInfo.endTime, true));
        if(eventInfo.endTime > System.currentTimeMillis()){
            eventApplyLeftimeTv.setText(MessageFormat.format(
                    getString(R.string.event_apply_left_time), TimeUtils.getDaySpace(eventInfo.endTime)));
        }else{
            eventApplyLeftimeTv.setText("");
        }
    }
    
    /**
     * A userLimitNum of zero or less is treated as no limit: the joined count goes into
     * eventApplyNum in red and activeJoinNum is hidden. With limit 20 and 5 joined, activeJoinNum
     * shows "5" in red and eventApplyNum shows the limit 20 in gray.
     */
    private void updateApplyNum(){
        if(isFinishing()){
            return;
        }
        if(eventInfo.userLimitNum <= 0){
            eventApplyNum.setText(MessageFormat.format(getString(R.string.join_people_nums), 
                    eventInfo.hasJoinUser));
            eventApplyNum.setTextColor(getResources().getColor(R.color.comm_text_color_red));
            activeJoinNum.setVisibility(View.GONE);
        }else{
            activeJoinNum.setText(String.valueOf(eventInfo.hasJoinUser));
            activeJoinNum.setTextColor(getResources().getColor(R.color.comm_text_color_red));
            eventApplyNum.setText(MessageFormat.format(getString(R.string.limit_user_nums), 
                    eventInfo.userLimitNum));
            eventApplyNum.setTextColor(getResources().getColor(R.color.gray_80));
            }
    }
    
    
    /**
     * The whole applicant section is hidden when nobody has joined. With 3 joined, the section
     * becomes visible and the text is formatted with 3.
     */
    private void updaAlreadyApplyNum() {
        if(isFinishing()){
            return;
        }
        String keyNum = "";
        if(eventInfo.hasJoinUser > 0){
            applyInfoLy.setVisibility(View.VISIBLE);
            keyNum = MessageFormat.format(
                    getString(R.string.event_apply_already_num), eventInfo.hasJoinUser);
        }else{
            applyInfoLy.setVisibility(View.GONE);
        }
        eventAlreadyApplyNumTv.setText(keyNum);
    }
    
    /**
     * An id that TypeHandler does not know leaves the icon and label as they were.
     * getIconColorById returns -1 for ids outside 0..5, and then the label keeps its current text
     * color.
     */
    private void updateType(){
        if(isFinishing()){
            return;
        }
        TypeHandler.VType typeInfo = TypeHandler.getItemById(eventInfo.type);
        if(typeInfo == null){
            return;
        }
        eventTypeIv.setImageResource(typeInfo.typeImageId);
        eventTypeTv.setText(typeInfo.typeStringId);
        if(getIconColorById(typeInfo.typeId) != -1){
            eventTypeTv.setTextColor(getIconColorById(typeInfo.typeId));
        }
    }
    
    private void updateTheme(){
        if(isFinishing()){
            return;
        }
        eventThemeTv.setString(eventInfo.resfrag.title);
    }
    
    /**
     * The viewer who organized the event never sees the organizer card; it is hidden and nothing
     * else is bound. Avatar order is a local cover file that exists, then the remote cover path,
     * then the unknown-user placeholder. Missing nickname and signature fall back to string
     * resources, and an unknown sex hides the icon.
     */
    private void updateConvenorInfo(User user){
        if(isFinishing()){
            return;
        }
        if(user == null){
            return;
        }
        if(isMyself()){
            eventConvenorLy.setVisibility(View.GONE);
            return;
        }else{
            eventConvenorLy.setVisibility(View.VISIBLE);
        }
        if(!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()){
            eventConvenorAvartIv.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        }else if(!StringUtils.isEmpty(user.coverPath)){
            eventConvenorAvartIv.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
        }else{
            eventConvenorAvartIv.setImageResource(R.drawable.user_img_unknown_user);
        }
        if(!StringUtils.isEmpty(user.getShowNickName())){
            eventConvenorNameTv.setString(user.getShowNickName());
        }else{
            eventConvenorNameTv.setString(R.string.comment_anonymous_user);
        }
        if (!StringUtils.isEmpty(user.des)) {
            eventConvenorIndividualityTv.setString(user.des);
        }else {
            eventConvenorIndividualityTv.setString(R.string.signing_messages);
        }
        if (user.sex == User.SEX_MALE) {
            eventConvenorSexIv.setVisibility(View.VISIBLE);
            eventConvenorSexIv.setImageResource(R.drawable.icon_male);
        } else  if (user.sex == User.SEX_FEMALE) {
            eventConvenorSexIv.setVisibility(View.VISIBLE);
            eventConvenorSexIv.setImageResource(R.drawable.icon_female);
        } else {
            eventConvenorSexIv.setVisibility(View.GONE);
        }
    }

    
    /**
     * Matches by loginName when the applicant has one and by id otherwise. It returns the first
     * match, or null when no user is signed in or nobody matches.
     */
    private User findMeInApplyList(){
        User me = null;
        if(applyUsersList == null || userMgr.getUser() == null){
            return me;
        }
        for(User onceUser : applyUsersList){
            if(onceUser.loginName != null){
                if(onceUser.loginName.equals(userMgr.getUser().loginName)){
                    me = onceUser;
                    break;
                }
            }else{
                if(onceUser.id == userMgr.getUser().id){
                    me = onceUser;
                    break;
                }
            }
           
        }
        return me;
        
    }
    
    /**
     * True only when the event, its fragment, its organizer and the current user all exist, the
     * organizer id equals the current user's id, and that user is logged on.
     */
    private boolean isMyself(){
        boolean isMySelf = false;
        if(eventInfo != null && eventInfo.resfrag != null && eventInfo.resfrag.user != null 
                && userMgr.getUser() != null){
            if(eventInfo.resfrag.user.id == userMgr.getUser().id
                    && userMgr.getUser().isLogon){
                isMySelf = true;
            }
        }
        return isMySelf;
    }
    
    /**
     * Designation type 5 shows the icon and turns the organizer name red. Any other type hides the
     * icon and sets the name back to black, so the same view never keeps an old red color.
     */
    private void upDateUserDesignation(User user){
        if(isFinishing()){
            return;
        }
        if (user == null) {
            return;
        }
        int designationIcon = -1;
        int textColor = R.color.comm_text_color_black;
        if(user != null){
            int type = user.getShowDesignationType();
            if(type == 5){
                textColor = R.color.comm_text_color_red;
                designationIcon = R.drawable.icon_neice_user;
            }
        }
        if(designationIcon > 0){
            descriptionIv.setVisibility(View.VISIBLE);
            descriptionIv.setImageResource(designationIcon);
        }else{
            descriptionIv.setVisibility(View.GONE);
        }
        eventConvenorNameTv.setTextColor(getResources().getColor(textColor));
       
    }
    
    /**
     * The organizer sees a status label, and only the collecting and over-time states change its
     * background. Other viewers get the first state that matches: already joined, deadline over,
     * full, or open. With limit 10 and 10 joined, the button shows the full text in gray.
     */
    private void upDateApplyStatusView(){
        if(isFinishing()){
            return;
        }
        if(isMyself()){
            switch (eventInfo.resfrag.status){
                case Resfrag.STROY_DRAFT:
                    applyTv.setText(R.string.stroy_draft);
                    break;
                case Resfrag.STROY_AUDIT:
                    applyTv.setText(R.string.stroy_audit);
                    break;
                case Resfrag.STROY_COLLECTING:
                    applyTv.setText(R.string.event_applying);
                    applyTv.setBackgroundColor(getResources().getColor(R.color.comm_theme_color));
                    break;
                case Resfrag.STROY_APPLY_OVER_TIME:
                    applyTv.setText(R.string.event_apply_end);
                    applyTv.setBackgroundColor(getResources().getColor(R.color.gray_ce));
                    break;
                case Resfrag.STROY_AUDIT_REJECT:
                    applyTv.setText(R.string.event_apply_auditing_faild);
                    break;
                default:
                    break;
            }
        }else{
            
            if(eventInfo.apply == 1){
                applyTv.setText(R.string.alread_join_event);
                applyTv.setBackgroundColor(getResources().getColor(R.color.gray_ce));
            }else if(eventInfo.resfrag.status == Resfrag.STROY_APPLY_OVER_TIME){
                applyTv.setText(R.string.event_apply_end);
                applyTv.setBackgroundColor(getResources().getColor(R.color.gray_ce));
            }else if(eventInfo.userLimitNum > 0 && eventInfo.hasJoinUser >= eventInfo.userLimitNum){
                applyTv.setText(R.string.event_limit_num_already);
                applyTv.setBackgroundColor(getResources().getColor(R.color.gray_ce));
            }else{
                applyTv.setText(R.string.register_event);
                applyTv.setBackgroundColor(getResources().getColor(R.color.comm_theme_color));
            }
           
        }
       
    }
    
    /**
     * Comment and share are hidden while the event is a draft, under audit or rejected, and shown
     * for every other status.
     */
    private void updateCommentAndShareBtn(){
        if(isFinishing()){
            return;
        }
        VLog.v(TAG, "eventInfo:"+eventInfo.toString());
        switch (eventInfo.resfrag.status) {
            case Resfrag.STROY_DRAFT:
            case Resfrag.STROY_AUDIT:
            case Resfrag.STROY_AUDIT_REJECT:
                commentShareLy.setVisibility(View.GONE);
                break;
            default:
                commentShareLy.setVisibility(View.VISIBLE);
                break;
                
        }
    }
    
    /**
     * The payload is taken to be a Long user id. The removal is posted to the global handler so
     * the adapter and the count views change on the main thread. Returning false lets the message
     * go on to other handling.
     */
    @Override
    public boolean msgArrival(int what, final Object payload) {
        if (what == GlobalMsgID.EVENT_USER_DEL_ACTION) {
            // 主线程中进行
            (AppLib.getInstance().globalHandler).post(new Runnable() {
                @Override
                public void run() {
                    applyUserAdapter.removeUserById((Long)payload);
                }
            });
        }
        return false;
    }
    
    /**
     * Results are only handled when the code is RESULT_OK and an intent came back; a cancelled
     * editor or verifier changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode) {
                // The re-edited event is merged into the existing eventInfo object instead of
                // replacing it, so every reference to it stays valid. Only the header is redrawn
                // afterwards.
                case EVENT_REEDIT_CODE: {
                    EventInfo objData = data.getParcelableExtra(BUNDLE_DATA_INFO);
                    eventInfo.upDate(objData);
                    updateEventProfile();
                    break;
                }
                // An empty area code, or the literal text "null", counts as no area code. Area
                // "12" with number "3456" gives joinUserPhone "12-3456". The application is then
                // sent using the areaCode and phone fields.
                case VERFYREQUESTCODE:
                    phone = data.getStringExtra("extra_number");
                    areaCode = data.getStringExtra("extra_area_code");
                    if (StringUtils.isEmpty(areaCode) || "null".equals(areaCode)) {
                        areaCode = "";
                        joinUserPhone = phone;
                    }
                    else {
                        joinUserPhone = areaCode + PHONE_CODE_NUM_LINK + phone;
                    }
                    VLog.v(TAG, "数据返回" + joinUserPhone);
                    doApplyRemoteEvent();
                    break;
                // The comment is built locally with the current time and the fragment id.
                // extra_commentId defaults to -1, so only a positive id is looked up as a reply
                // target. If that comment is not in the loaded list, or has no user, the comment
                // is sent without a reply target.
                case REQ_CODE_EMOJI:
                    boolean submit = data.getBooleanExtra("extra_submit", false);
                    String commentDetail = data.getStringExtra("extra_spannable");
                    VLog.v(TAG, "before resvered:"+ commentDetail);
                    long extraCommentId = data.getLongExtra("extra_commentId", -1);
                    if (submit && !StringUtils.isEmpty(commentDetail)) {
                        final ResComment newComment = new ResComment();
                        newComment.commitDate = System.currentTimeMillis();
                        newComment.comment = commentDetail;
                        newComment.fragId = eventInfo.resfrag.id;
                        if (extraCommentId > 0) {
                            ResComment replayComment = getCommentById(extraCommentId);
                            if (replayComment != null && replayComment.user != null) {
                                newComment.replyToUser = replayComment.user;
                            }
                        }
                        submitComment2Svr(newComment);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Linear search over the loaded comments only; comments not yet paged in return null.
     */
    private ResComment getCommentById(long commentId) {
        for (ResComment comment : commentList) {
            if (comment.id == commentId) {
                return comment;
            }
        }
        return null;
    }
    
    private void upDateDes(){
        if(isFinishing()){
            return;
        }
        eventDesTv.setString(eventInfo.resfrag.des);
    }
    
    /**
     * Uses the event cover if it has one, otherwise the remote path of the first media object.
     * With neither, it logs the empty size and leaves the placeholder image as it was.
     */
    private void upDatePlacard(){
        if(isFinishing()){
            return;
        }
        if(!StringUtils.isEmpty(eventInfo.resfrag.coverPath)){
            placardIv.setImageUrl(RemoteUtils.getImgDownUrls(eventInfo.resfrag.coverPath));
        }else{
            if(eventInfo.resfrag.resobjs.size() > 0){
                placardIv.setImageUrl(RemoteUtils.getImgDownUrls(eventInfo.resfrag.resobjs.get(0).remotePath));
            }else{
                VLog.v(TAG, "upDatePlacard error :" + eventInfo.resfrag.resobjs.size());
            }
            
        }
        
    }
    
    /**
     * The contact block is visible only when the viewer has applied (apply == 1), but the rows are
     * filled either way. With two contacts, row one shows both cells and the splitter, and row two
     * is hidden. With none, both rows are hidden.
     */
    private void upDateConvernorContactInfo(){
        if(isFinishing()){
            return;
        }
        if(eventInfo.apply == 1){
            eventConvenorContractLv.setVisibility(View.VISIBLE);
        }else{
            eventConvenorContractLv.setVisibility(View.GONE);
        }
        parseConvenorContactInfo();
        if(contacts.size() >= SHOW_CONTACT_ONE){
            eventConvenorLine1Lv.setVisibility(View.VISIBLE);
            eventConvenor11Lv.setVisibility(View.VISIBLE);            
            eventConvenor11Iv.setImageResource(contactIcons.get(0));
            eventConvenor11Tv.setText(contacts.get(0));            
        }else{
            eventConvenorLine1Lv.setVisibility(View.GONE);
        }
        if(contacts.size() >= SHOW_CONTACT_TWO){
            eventConvenor12Lv.setVisibility(View.VISIBLE);
            eventConvenor12Iv.setImageResource(contactIcons.get(1));
            eventConvenor12Tv.setText(contacts.get(1));  
            eventConvenorLine1SplitLv.setVisibility(View.VISIBLE);
        }else{
            eventConvenor12Lv.setVisibility(View.GONE);
            eventConvenorLine1SplitLv.setVisibility(View.GONE);
        }
        if(contacts.size() >= SHOW_CONTACT_THREE){
            eventConvenorLine2Lv.setVisibility(View.VISIBLE);
            eventConvenor21Lv.setVisibility(View.VISIBLE);            
            eventConvenor21Iv.setImageResource(contactIcons.get(2));
            eventConvenor21Tv.setText(contacts.get(2));
            
        }else{
            eventConvenorLine2Lv.setVisibility(View.GONE);
        }

    }
    
    /**
     * Zero or less hides the comment-count header and clears its text; a count of 12 shows it
     * formatted with "12".
     */
    private void upDateCommentNum(long commentNum){
        if(isFinishing()){
            return;
        }
        String strNum = "";
        if(commentNum > 0){
            commentNumLy.setVisibility(View.VISIBLE);
            strNum = MessageFormat.format(getString(R.string.commments), String.valueOf(commentNum));
        }else{
            commentNumLy.setVisibility(View.GONE);
        }
        commentNumTv.setText(strNum);
    }
    
    /**
     * Both lists are cleared first so repeated calls don't add duplicates. Entries are added in
     * the order phone, then the other two keys, so the icon paired with each row depends on which
     * keys are present. optString gives "" for missing keys, and those are skipped. If contactInfo
     * fails to parse, the error is logged and the lists stay empty.
     */
    private void parseConvenorContactInfo(){
        try {
            contacts.clear();
            contactIcons.clear();
            JSONObject jsonInfo = new JSONObject(eventInfo.contactInfo);
            // The area code is stripped before the check, so VAccountChecker sees only the number
            // part. A value that fails isPhoneNO is left out entirely.
            String phoneNum = getShowPhoneNum(jsonInfo.optString("tel"));
            if (!StringUtils.isEmpty(phoneNum) && VAccountChecker.isPhoneNO(phoneNum)) {
                contacts.add(phoneNum);
                contactIcons.add(R.drawable.contact_phone_red);
            }
            String wechat = jsonInfo.optString("wechat");
            if (!StringUtils.isEmpty(wechat)) {
                contacts.add(wechat);
                contactIcons.add(R.drawable.contact_wechat_red);
            }
            String qq = jsonInfo.optString("qq");
            if (!StringUtils.isEmpty(qq)) {
                contacts.add(qq);
                contactIcons.add(R.drawable.contact_qq_red);
            }
            VLog.v(TAG, "contacts "+ contacts.toString());
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        
    }

    /**
     * Returns the text after the last separator: "12-3456" gives "3456", and "3456" is returned
     * unchanged. String.split drops trailing empty parts, so "12-" gives ["12"] and returns "12".
     * A lone "-" splits to nothing and is returned as is.
     */
    private String getShowPhoneNum(String num) {
        if (StringUtils.isEmpty(num)) {
            return "";
        }
        String number = num;
        if (num.contains(PHONE_CODE_NUM_LINK)) {
            String[] strSplit = num.split(PHONE_CODE_NUM_LINK);
            if (strSplit.length > 0) {
                number = strSplit[strSplit.length - 1];
            }
        }
        return number;
    }
    
    /**
     * A negative event id skips loading. Only the first page of MAX_SHOW_USER_NUM applicants is
     * fetched and appended to the list. The more button and count label are refreshed even when
     * the query returns null.
     */
    private void updateApplyUserData(){
        // 网络加载参与者
        if (eventInfo.id < 0) {
            return;
        }
        AsyncTask<Object, Void, List<User>> task = new AsyncTask<Object, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Object... params) {
                int pageNum = 1;
                int pageSize = MAX_SHOW_USER_NUM;
                return storageMgr.eventNao
                        .queryApplyList(eventInfo.id, pageNum, pageSize);
            }
            
            @Override
            protected void onPostExecute(List<User> list) {
                if(list!=null){
                    applyUsersList.addAll(list);
                    applyUserAdapter.notifyDataSetChanged();
                }
                applyUserAdapter.updateMoreBtn();
            }
        };
        SystemUtils.asyncTaskExec(task);
    }
    
    /**
     * Maps type ids 0 to 5 to resolved color values. Any other id returns -1, which updateType
     * reads as no color.
     */
    public int getIconColorById(int id){
        int color = -1;
        switch (id) {
            case 0:
                color = getResources().getColor(R.color.icon_others);
                break;
            case 1:
                color = getResources().getColor(R.color.icon_self_traving);
                break;
            case 2:
                color = getResources().getColor(R.color.icon_party);
                break;
            case 3:
                color = getResources().getColor(R.color.icon_car_pooling);
                break;
            case 4:
                color = getResources().getColor(R.color.icon_racing);
                break;
            case 5:
                color = getResources().getColor(R.color.icon_jiaoyou);
                break;
    
            default:
                break;
        }
        return color;
    }

    /**
     * Overrides the base hook to return false for this screen.
     */
    @Override
    protected boolean shouldReconnectApCamera(){
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_detail_more, menu);
        return true;
    }
    
    /**
     * Home closes through finish(), so the result and eventInfo are handed back. The more item
     * opens the action dialog and still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.more_menu) {
            showMoreMenu();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Sets RESULT_OK with the current eventInfo on each call, whichever way the screen closes. A
     * caller that started it for a result therefore sees merged server data and the isDelete flag.
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra(BUNDLE_DATA_INFO, (Parcelable) eventInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }
    
    /**
     * Undoes the storageMgr registration made in initListener before the base teardown.
     */
    @Override
    protected void onDestroy() {
        storageMgr.unRegister(this);
        super.onDestroy();
    }

    /**
     * Shares its list with applyUsersList, so it shows whatever that list holds at the moment it
     * is asked.
     */
    class ApplyUserAdapter extends BaseAdapter {

        List<User> applyUsers;

        public ApplyUserAdapter(List<User> applyUsers) {
            this.applyUsers = applyUsers;
        }

        @Override
        public int getCount() {
            // Caps the grid: with 9 applicants it shows 7 cells, and with 4 it shows 4.
            if (applyUsers.size() > 6) {
                return MAX_SHOW_USER_NUM;
            } else {
                return applyUsers.size();
            }
        }

        /**
         * Removes the first applicant with the matching id and lowers hasJoinUser only when one
         * was found. The loop breaks straight after remove, because going on with a for-each after
         * removing from the list would throw ConcurrentModificationException. The count views are
         * redrawn afterwards.
         */
        public void removeUserById(long onceUserId) {
            if(applyUsers == null) return;
            notifyDataSetInvalidated();
            for(User user : applyUsersList){
                if(user != null && onceUserId == user.id){
                    eventInfo.hasJoinUser--;
                    applyUsers.remove(user);
                    break;
                }
                
            }
            notifyDataSetChanged();
            updateApplyNum();
            updaAlreadyApplyNum();
        }

        @Override
        public User getItem(int position) {

            return applyUsers.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
        
        class UserHolder {
            CircleNetworkImageView avatarImg;
            ImageView designationIv;
            User user;
        }
        
        /**
         * New cells get a holder and one click listener. Reused cells take their holder from the
         * tag. holder.user is reset on every bind, so the listener always opens the user now shown
         * in that cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            UserHolder holder;
            User user = getItem(position);
            if (convertView == null) {
                view = View.inflate(EventDetailActivity.this, R.layout.onroad_fav_item, null);
                holder = new UserHolder();
                holder.avatarImg = (CircleNetworkImageView)view.findViewById(R.id.personal_head_img);
                holder.avatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
                holder.designationIv = (ImageView)view.findViewById(R.id.designation);
                view.setTag(holder);
                view.setOnClickListener(new myOnclickListener());
                
            } else {
                view = convertView;
                holder = (UserHolder)view.getTag();
                
            }
            holder.user = user;
            bindHolder(holder);
            updateMoreBtn();
            return view;
        }

        /**
         * A null user or missing cover gets the placeholder. Designation type 5 shows the icon,
         * and any other type hides it, so reused cells don't keep a stale icon.
         */
        void bindHolder(UserHolder holder) {
            User user = holder.user;
            if (user == null) {
                holder.avatarImg.setImageResource(R.drawable.user_img_unknown_user);
            }else{
                if(!StringUtils.isEmpty(user.coverPath)){
                    holder.avatarImg.setImageUrl(RemoteUtils.getImgDownUrls(holder.user.coverPath));
                }else{
                    holder.avatarImg.setImageResource(R.drawable.user_img_unknown_user); 
                }
            }
            int designationIcon = -1;
            if(holder.user != null){
                if(holder.user.getShowDesignationType() == 5){
                    designationIcon = R.drawable.icon_neice_user;
                }
            }
            if(designationIcon > 0){
                holder.designationIv.setVisibility(View.VISIBLE);
                holder.designationIv.setImageResource(designationIcon);
            }else{
                holder.designationIv.setVisibility(View.GONE);
            }
                
        }
        
        /**
         * Reads the holder from the tapped cell's tag and opens the personal page for its current
         * user, doing nothing for an empty cell.
         */
        class myOnclickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                UserHolder holder = (UserHolder)v.getTag();
                if(holder.user!=null){
                    Intent intent = new Intent(EventDetailActivity.this, PersonalHomePageActivity.class);
                    intent.putExtra("show_user", (Parcelable) holder.user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                
            }
            
        }

        /**
         * The more icon is made visible on every call. The middle count label appears only when
         * the grid is full at MAX_SHOW_USER_NUM cells, and it shows the event's total joined
         * count, not the number of cells.
         */
        public void updateMoreBtn() {
            moreApplyUser.setVisibility(View.VISIBLE);
            if(getCount() >= MAX_SHOW_USER_NUM){
                middleaApplyNumTv.setVisibility(View.VISIBLE);
            }else{
                middleaApplyNumTv.setVisibility(View.GONE);
            }
            middleaApplyNumTv.setText(String.valueOf(eventInfo.hasJoinUser));
        }

    }

    /**
     * Fired by pulling past the last row; it loads comments newer in the cursor sense than the
     * last one held.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshComments(false);
    }
    
    /**
     * 刷新评论
     * 
     * @param first
     *            true：查询第一页。false：查询最后一条之后的评论
     */
    private void refreshComments(final boolean first) {
        // Once curCommentPage reaches the maximum, the method returns before any query. From then
        // on the pull gesture loads nothing more.
        if (curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
            return;
        }
       SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ResComment>>() {

            @Override
            protected List<ResComment> doInBackground(Object... params) {
                List<ResComment> newComments;
                if (first) {
                    newComments = userMgr.storageMgr.queryResComments(eventInfo.resfrag.id,
                            SHOW_COMMENT_START_PAGE_NUM, SHOW_COMMENT_PAGE_SIZE);
                } else {
                    // The cursor is the id of the last comment in the sorted list, or -1 when none
                    // are loaded. The page number sent stays at the start page, and the cursor
                    // moves the window forward.
                    long maxId = (commentList != null && commentList.size() > 0) ? commentList
                            .get(commentList.size() - 1).id : -1;
                    newComments = userMgr.storageMgr.queryResComments(maxId, eventInfo.resfrag.id,
                            SHOW_COMMENT_START_PAGE_NUM, SHOW_COMMENT_PAGE_SIZE);
                }
                return newComments;
            }

            @Override
            protected void onPostExecute(final List<ResComment> newComments) {
                // New comments are merged rather than replacing the list; contains() relies on
                // ResComment equality to drop ones already held. A null result means a network
                // error and shows a toast, while an empty list is treated as nothing new.
                if ((newComments != null && newComments.size() > 0)) {
                    commentAdapter.notifyDataSetInvalidated();
                    for (ResComment comment : newComments) {
                        if (!commentList.contains(comment)) {
                            commentList.add(comment);
                        }
                    }
                    if (commentList.size() > 0) {
                        Collections.sort(commentList);
                    }
                    commentAdapter.notifyDataSetChanged();
                    // 非第一次进
                    if (!first) {
                        // The load counter moves only when the list size is a whole multiple of
                        // the page size. Ten loaded plus ten more gives 20 and page 2, while a
                        // batch of 7 making 17 leaves it unchanged. It is clamped at the maximum,
                        // which ends paging.
                        if ((commentList.size() % SHOW_COMMENT_PAGE_SIZE == 0)) {
                            curCommentPage++;
                            if (curCommentPage >= SHOW_COMMENT_MAX_PAGE_NUM) {
                                curCommentPage = SHOW_COMMENT_MAX_PAGE_NUM;
                            }
                        }
                    }
                } else if (newComments == null) {
                    VToast.makeLong(R.string.svr_network_err);
                }
                // The placeholder label tracks the merged list, so it stays hidden once any
                // comment is loaded, even if a later load fails.
                if (commentList.size() <= 0) {
                    commentNoView.setText(getString(R.string.comm_commment_no));
                    commentNoView.setVisibility(View.VISIBLE);
                } else {
                    commentNoView.setVisibility(View.GONE);
                }
                // The header count comes from the server's commentCount, not from how many
                // comments are loaded.
                upDateCommentNum(eventInfo.resfrag.commentCount);
                commentListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Row holder shared by the comment adapter and imgListener. It is stored as the tag of the row
     * and of its clickable children, and position records which list entry the row last showed.
     */
    public static class Holder {
        public View rootView;
        public View emptyView;
        public View contentView;
        public CircleNetworkImageView userAvatarImg;
        public EmojiconTextView nickName;

        public ImageView newCommentIv;

        public ImageView designation;

        public EmojiconTextView commentDetail;
        public TextView commentDate;
        public TextView commentFloor;

        public int position;

        public NetworkImageView contentImg;
    }


    /**
     * Shows one row when the list is empty; that row displays its empty layout instead of comment
     * content.
     */
    class CommentListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return (commentList != null && commentList.size() > 0) ? commentList.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            if (commentList == null) {
                return null;
            } else {
                return commentList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VLog.v(TAG, "position="+position);
            View view = null;
            Holder holder;
            if (convertView == null) {
                view = View.inflate(getBaseContext(), R.layout.paiu_comment_list_item, null);
                holder = new Holder();
                holder.rootView =  view.findViewById(R.id.root);
                holder.emptyView =  view.findViewById(R.id.empty_layout);
                holder.contentView = view.findViewById(R.id.content_layout);
                holder.userAvatarImg = (CircleNetworkImageView)view.findViewById(R.id.user_avatar);
                holder.userAvatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
                holder.nickName = (EmojiconTextView)view.findViewById(R.id.user_nickname);

                holder.commentDetail = (EmojiconTextView)view.findViewById(R.id.comment_datail);
                holder.commentDate = (TextView)view.findViewById(R.id.comment_date);
                holder.commentFloor = (TextView)view.findViewById(R.id.comment_floor);

                holder.newCommentIv = (ImageView)view.findViewById(R.id.reply_comment);

                holder.designation = (ImageView)view.findViewById(R.id.designation);

                holder.newCommentIv.setOnClickListener(imgListener);   
                holder.newCommentIv.setTag(holder);
                holder.rootView.setOnClickListener(imgListener);
                holder.rootView.setTag(holder);
                holder.userAvatarImg.setOnClickListener(imgListener);
                holder.userAvatarImg.setTag(holder);
                view.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
                view = convertView;
            }
            if (commentList == null || commentList.isEmpty()) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.emptyView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                // Positions index commentList directly. The ListView accounts for the header, so
                // position 0 here is the first comment.
                ResComment comment = commentList.get(position);
                User user = comment.user;
                // Only a user with a positive id counts as a real author. Otherwise the row shows
                // the placeholder avatar and the anonymous name.
                if(user!=null&&user.id>0){
                	if(!StringUtils.isEmpty(user.coverPath)){
                		holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
                	}else{
                		holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
                	}
                	String userNickname = user.getShowNickName();
                    holder.nickName.setString(userNickname);
                }else{
                	holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
                    holder.nickName.setText(R.string.comment_anonymous_user);
                }
                // 是否回复了其他人
                if (comment.replyToUser != null) {
                    // The reply text is assembled as the reply prefix, the replied-to nickname
                    // colored with replayUserNameColor after emoji conversion, a space, then the
                    // comment body.
                    Spanned replyName = TextUtils.drawColor(
                            StringUtils.phraseStr2EmojiText(comment.replyToUser.getShowNickName()), replayUserNameColor);
                    holder.commentDetail.setStrings(replayText, replyName, " ", comment.comment);
                } else {
                    holder.commentDetail.setString(comment.comment);
                }
                // 显示时间
                holder.commentDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), comment.commitDate));
                // 显示楼层
                int floorTitle = (int)(eventInfo.resfrag.commentCount);
                String floorContent = MessageFormat.format(getString(R.string.comment_floor), String.valueOf(floorTitle - position));
                holder.commentFloor.setText(floorContent);
                upDateCommentUserDesignation(holder,user);
                holder.position = position;
            }
            return view;
        }
        
        /**
         * Same rule as upDateUserDesignation: type 5 gives the icon and a red nickname, and
         * anything else hides the icon and sets black, which resets reused rows.
         */
        private void upDateCommentUserDesignation(Holder holder, User user){
            int designationIcon = -1;
            int textColor = R.color.comm_text_color_black;
            if(user != null){
                int type = user.getShowDesignationType();
                if(type == 5){
                    textColor = R.color.comm_text_color_red;
                    designationIcon = R.drawable.icon_neice_user;
                }
            }
            if(designationIcon > 0){
                holder.designation.setVisibility(View.VISIBLE);
                holder.designation.setImageResource(designationIcon);
            }else{
                holder.designation.setVisibility(View.GONE);
            }
            holder.nickName.setTextColor(getResources().getColor(textColor));
        }

        
    }

    /**
     * Reply and row taps check the stored position against the list size and pass null when it is
     * out of range, which replayComment ignores. Avatar taps open a profile only for authors with
     * a positive id.
     */
    private View.OnClickListener imgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_comment:
                case R.id.root: {
                    Holder holder = (Holder)v.getTag();
                    ResComment comment = holder.position < commentList.size() ? commentList.get(holder.position) : null;
                    replayComment(comment);
                    break;
                }
                case R.id.user_avatar: {
                    Holder holder = (Holder)v.getTag();
                    ResComment comment = commentList.get(holder.position);
                    User user = comment.user;
                    if (user != null && user.id > 0) {
                        showPesonalHomePage(user);
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };
    
    /**
     * Runs after the login check and opens the emoji editor with an empty text, the length cap and
     * any reply extras. The typed comment comes back through onActivityResult under
     * REQ_CODE_EMOJI.
     */
    private void comment(final boolean openFace,final Bundle extra) {
        ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                Intent emojiIntent = new Intent(EventDetailActivity.this, EmojiconEditTextActivity.class);
                emojiIntent.putExtra("extra_open_face", openFace);
                emojiIntent.putExtra("extra_spannable", "");
                emojiIntent.putExtra("extra_max_length", COMMENT_MAX_LEGTH);
                emojiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (extra!=null) {
                    emojiIntent.putExtras(extra);
                }
                startActivityForResult(emojiIntent, REQ_CODE_EMOJI);
            }
        });
    }

    /** 提交报名 */
    private void doApplyRemoteEvent() {
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            // Local result code for a status that doesn't allow the action; onPostExecute compares
            // against it.
            final int notAllowedCode = 2;
            
            @Override
            protected Integer doInBackground(Object... arg0) {
                // The event is queried again before applying. A server fault returns its code, and
                // a missing object returns -1. Someone who has already applied gets 0, treated as
                // success. A status other than collecting returns notAllowedCode, and only
                // otherwise is applyEvent called.
                int code = -1;
                SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                if (queryEventInfo.faultNo != 0) {
                    return queryEventInfo.faultNo;
                }
                if (queryEventInfo.obj == null) {
                    return -1;
                }
                eventInfo.upDate(queryEventInfo.obj);
                if(eventInfo.apply == 1){
                    return 0;
                }
                if(eventInfo.resfrag.status != Resfrag.STROY_COLLECTING){
                    return notAllowedCode;
                }
                // Rebuilds the contact from the fields, e.g. "12" and "3456" give "12-3456";
                // without an area code the number is sent alone.
                String contactPhone;
                if (!StringUtils.isEmpty(areaCode)) {
                    contactPhone = areaCode + PHONE_CODE_NUM_LINK + phone;
                }else {
                    contactPhone = phone;
                }
                code = storageMgr.applyEvent(eventInfo, contactPhone);
                return code;
            }
            @Override
            protected void onPostExecute(Integer code) {
                isDoingClick = false;
                // Success puts the current user at the front of the grid if not already there and
                // redraws the status-dependent views from the merged eventInfo.
                if(code == 0){
                    addMeToApplyUserList();
                    doUpdateAfterDataChanged();
                }else if(code == SErrCode.FRAGMENT_ERR_NO_EXIST){
                    // Marks the event deleted so finish() reports it to the caller, but leaves the
                    // screen open.
                    eventInfo.isDelete = true;
                    VToast.makeShort(R.string.event_no_exist);
                }else if(code == notAllowedCode){
                    VToast.makeShort(R.string.event_stop_apply_ok);
                    doUpdateAfterDataChanged();
                }else{
                    VToast.makeShort(R.string.svr_network_err);
                }
            }
        };
        SystemUtils.asyncTaskExec(task);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
         return super.onPrepareOptionsMenu(menu);
     }
    /**
     * Runs on each start. Success merges the server copy into eventInfo and redraws the status
     * views and description. A missing event shows a toast, sets isDelete and closes the screen.
     * Other faults leave the local copy shown as it was.
     */
    private void querryEventInfo() {
        AsyncTask<Object, Void, SvrRstWrapper<EventInfo>> task = new AsyncTask<Object, Void, SvrRstWrapper<EventInfo>>() {
            @Override
            protected SvrRstWrapper<EventInfo> doInBackground(Object... arg0) {
                return storageMgr.eventNao.queryEvent(eventInfo.id);
            }

            @Override
            protected void onPostExecute(SvrRstWrapper<EventInfo> rest) {
                if (rest.faultNo == 0 && rest.obj != null) {
                    eventInfo.upDate(rest.obj);
                    doUpdateAfterDataChanged();
                    upDateDes();
                } else if(rest.faultNo == SErrCode.FRAGMENT_ERR_NO_EXIST){
                    VToast.makeShort(R.string.event_no_exist);
                    eventInfo.isDelete = true;
                    finish();
                }
            }
        };
        SystemUtils.asyncTaskExec(task);
    }

   
    
    
    /**
     * Returns early for the organizer, while isDoingClick is set, when the viewer has already
     * applied, or when the event isn't collecting. Otherwise it logs in if needed and starts the
     * phone step.
     */
    private void onclickApply(){
        if(isMyself()){
            return;
        }
        if(isDoingClick){
            return;
         }
        if(eventInfo.apply == 0){
            if (eventInfo.resfrag.status != Resfrag.STROY_COLLECTING) {
                return;
            }
            ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean logon) {
                    doApplyEvent();
                }
            }); 
        }
       
    }
    
    /**
     * A single handler for all header and footer taps, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_placard_iv:
                doshowImage();
                break;
            case R.id.event_convenor_ly:
                showPesonalHomePage(eventInfo.resfrag.user);
                break;
            case R.id.icon_more:
                doShowMoreApplyUser();
                break;
            case R.id.apply_status_tv:
                onclickApply();
                break;
            // Opens the participant statement page from a string resource with an empty title.
            // CLEAR_TOP reuses an existing WebActivity in the task.
            case R.id.event_declaration_ly:
                Intent intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getString(R.string.event_participator_url));
		       	intent.putExtra("title", "");
		       	startActivity(intent);
			
                break;
            case R.id.comment_iv:
                comment(false,null);
                break;
            case R.id.event_assembing_place_ly:
                doNavigation();
                break;
            case R.id.share_iv:
                doShare();
                break;

            default:
                break;
        }
        
    }
    
    /** 分享 */
    private void doShare() {
        // Passes eventInfo and the description view to the share handler; the meaning of the
        // remaining arguments lies in that handler.
        sharePlatformHandler.doShareEvent(eventInfo, eventDesTv, null, true,true);
    }
    
    private void doNavigation(){
    }
    
    /**
     * Tapping the poster opens the viewer at the first item.
     */
    private void doshowImage() {
        intoImagePage(false, 0);
    }
    
    /** 浏览图片\视频 */
    private void intoImagePage(boolean showEdit, int position) {
        ArrayList<ResObj> list = new ArrayList<>();
        for (int i = 0; i < eventInfo.resfrag.resobjs.size(); i++) {
            ResObj obj = eventInfo.resfrag.resobjs.get(i);
            if (obj.type == 1 
                    || obj.type == 4) {
                list.add(obj);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= list.size()) {
            position = list.size() - 1;
        }
        Intent intent = new Intent(getBaseContext(), OnroadImagesPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putParcelableArrayListExtra("imgs_extr", list);
        intent.putExtra("img_pos", position);
        startActivity(intent);
    }
    
    /**
     * Sends the target comment id, plus a hint of the reply prefix and author name when there is
     * an author. onActivityResult later resolves that id against the loaded comments.
     */
    private void replayComment(ResComment comment) {
        if (comment == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putLong("extra_commentId", comment.id);
        if (comment.user != null) {
            String userName = comment.user.getShowNickName();
            extra.putString("extra_hit", replayText+userName);
        }
        comment(false,extra);
    }

    /**
     * The target activity depends on GlobalConfig.isRoadEyesVersion(). extra_user is set for both
     * branches, and show_user only for PersonalHomePageActivity.
     */
    private void showPesonalHomePage(User user) {

        if (user == null) {
            return;
        }

        Intent intent;
        if (GlobalConfig.isRoadEyesVersion()) {
            intent =  new Intent(this, UserInfoActivityRE.class);
        } else {
            intent =  new Intent(this, PersonalHomePageActivity.class);
            intent.putExtra("show_user", (Parcelable) user);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        /**传入被点击的用户*/
        intent.putExtra("extra_user", (Parcelable) user);

        startActivity(intent);
    }


    /**
     * Menu items depend on role and status, and their order is what dlgListener's which indexes
     * refer to. The organizer has no items for statuses outside the four listed, so no dialog
     * opens then. Other viewers get quit and report only while joined and collecting, and report
     * alone otherwise.
     */
    private void showMoreMenu(){
        String items[] = null;
        if(isMyself()){
            switch (eventInfo.resfrag.status) {
                case Resfrag.STROY_DRAFT:
                items = new String[]{
                        getString(R.string.event_more_menu_reedit), 
                        getString(R.string.event_more_menu_submit_audit),
                        getString(R.string.event_del_draft)};
                break;
                case Resfrag.STROY_AUDIT:
                items = new String[] { getString(R.string.event_more_menu_cancel_audit) };
                break;
                case Resfrag.STROY_AUDIT_REJECT:
                items = new String[]{getString(R.string.event_more_menu_reedit), getString(R.string.event_more_menu_del) };
                break;
                case Resfrag.STROY_COLLECTING:
                items = new String[] { getString(R.string.event_more_menu_stop_apply) };
                break;
            }
        }else{
            if(eventInfo.apply == 1 && eventInfo.resfrag.status == Resfrag.STROY_COLLECTING){
                items = new String[]{getString(R.string.event_more_menu_quit), getString(R.string.comm_btn_report) };
            }else {
                items = new String[] {getString(R.string.comm_btn_report) };
            }
            
        }
        
        if(items != null && items.length > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, dlgListener);
            builder.show();
        }
    }
    
    /**
     * Works out the role and status again at click time and maps which onto the same arrays
     * showMoreMenu built. Any change to either method's item order has to be made in both.
     */
    private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(isDoingClick){
                return;
            }
            if(isMyself()){
                switch (eventInfo.resfrag.status) {
                case Resfrag.STROY_DRAFT:
                    switch (which) {
                    case 0:
                        // Accounts banned from posting are stopped here with the lock-time toast,
                        // or a generic limit toast when no lock time is known. The same check
                        // guards re-edit, submit, cancel audit, cancel and stop apply.
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doReEditEvent();
                        break;
                    case 1:
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doAuditEvent();
                        break;
                        // Deleting a draft goes straight to its confirm dialog without the
                        // posting-ban check.
                        case 2:
                            doDelEvent();
                            break;    
                        default:
                            break;
                    }
                    break;
                case Resfrag.STROY_AUDIT:
                    if (which == 0) {
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doStopAuditEvent();
                    }
                    break;
                case Resfrag.STROY_AUDIT_REJECT:
                    switch (which) {
                    case 0:
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doReEditEvent();
                        break;
                    case 1:
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doCancelEvent();
                        break;
                    default:
                        break;
                    }
                    break;
                case Resfrag.STROY_COLLECTING:
                    if (which == 0) {
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            break;
                        }
                        doStopApplyEvent();
                    }
                    break;
                }
            }else{
                // Non-organizers see two items only while joined and collecting, so index 1 is
                // report there. In every other case report is index 0.
                if(eventInfo.apply == 1 && eventInfo.resfrag.status == Resfrag.STROY_COLLECTING){
                    switch (which) {
                    case 0:
                        doQuitEvent();
                        break;
                    case 1:
                        doReport();
                        break;
                    default:
                        break;
                    }
                 }else{
                     if(which == 0){
                       doReport();
                    }
                }
            }
        }
    };
    
    /**提交审核*/
    private void doAuditEvent(){
        // Stops before any network call when the end time has already passed.
        if(!checkDate()){
            return;
        }
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            final int notAllowedCode = 2;
            
            @Override
            protected Integer doInBackground(Object... arg0) {
                SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                if (queryEventInfo.faultNo != 0) {
                    return queryEventInfo.faultNo;
                }
                if (queryEventInfo.obj == null) {
                    return -1;
                }
                eventInfo.upDate(queryEventInfo.obj);
                // Checked against the merged server status: already under audit counts as success,
                // and only a draft can be submitted.
                if(eventInfo.resfrag.status == Resfrag.STROY_AUDIT){
                    return 0;
                }
                if(eventInfo.resfrag.status != Resfrag.STROY_DRAFT){
                    return notAllowedCode;
                }
                return storageMgr.auditEvent(eventInfo);
            }

            @Override
            protected void onPostExecute(Integer code) {
                isDoingClick = false;
                if (code == 0) {
                    doUpdateAfterDataChanged();
                } else if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                    eventInfo.isDelete = true;
                    VToast.makeShort(R.string.event_no_exist);
                } else if (code == notAllowedCode) {
                    VToast.makeShort(R.string.event_status_cannot_audit);
                    doUpdateAfterDataChanged();
                } else if (code == 65545) {
                    if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                        VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                    } else {
                        VToast.makeLong(R.string.account_share_commit_limt_error);
                    }
                } else {
                    VToast.makeShort(R.string.svr_network_err);
                }
            }
        };
        SystemUtils.asyncTaskExec(task);
    }
    
    /**
     * The event end time must still be in the future; otherwise a toast is shown and false is
     * returned.
     */
    private boolean checkDate(){
        if(eventInfo.endTime <= System.currentTimeMillis()){
            VToast.makeLong(R.string.event_status_endtime_invalid);
            return false;
        }
        return true;
    }
    
    /**
     * Asks for confirmation first, then re-queries. Only a draft or rejected event is deleted,
     * with an empty reason.
     */
    private void doDelEvent(){
        final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this, 
                getString(R.string.event_del_draft_comfirm));
        confirmDlg.setConfirmListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                    final int notAllowedCode = 2;
                    
                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        int code = -1;
                        SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                        if (queryEventInfo.faultNo != 0) {
                            return queryEventInfo.faultNo;
                        }
                        if (queryEventInfo.obj == null) {
                            return -1;
                        }
                        eventInfo.upDate(queryEventInfo.obj);
                        if (eventInfo.resfrag.status != Resfrag.STROY_DRAFT
                                && eventInfo.resfrag.status != Resfrag.STROY_AUDIT_REJECT) {
                            return notAllowedCode;
                        }
                        code = storageMgr.delEvent(eventInfo,"");
                        return code;
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        isDoingClick = false;
                        // The same "cancelled" message is shown whether the delete succeeded (0)
                        // or the event was already gone (196609). Both set isDelete (delEvent sets
                        // it on success), which is the flag that closes the screen.
                        if (code == 0) {
                            VToast.makeShort(R.string.event_cancel_ok);
                        } else if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                            VToast.makeShort(R.string.event_cancel_ok);
                            eventInfo.isDelete = true;
                        } else if (code == notAllowedCode) {
                            VToast.makeShort(R.string.event_status_cannot_cancel);
                            doUpdateAfterDataChanged();
                        } else {
                            VToast.makeShort(R.string.svr_network_err);
                        }
                        if (eventInfo.isDelete) {
                            finish();
                        }
                    }
                };
                SystemUtils.asyncTaskExec(task);
                
            }
         });
        confirmDlg.show();
    }
    
    /**取消审批*/
    private void doStopAuditEvent(){
        final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this, 
                getString(R.string.event_stop_audit_comfirt));
        confirmDlg.setConfirmListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                    final int notAllowedCode = 2;
                    
                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        int code = -1;
                        SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                        if (queryEventInfo.faultNo != 0) {
                            return queryEventInfo.faultNo;
                        }
                        if (queryEventInfo.obj == null) {
                            return -1;
                        }
                        // This task reads eventInfo's own status without merging the queried copy.
                        // A draft counts as already stopped and returns 0, and any other non-audit
                        // status returns -1, which ends in the network-error toast.
                        if(eventInfo.resfrag.status == Resfrag.STROY_DRAFT){
                            return 0;
                        }else if(eventInfo.resfrag.status != Resfrag.STROY_AUDIT){
                            return code;
                        }
                        code = storageMgr.stopAuditEvent(eventInfo);
                        return code;
                    }
                    @Override
                    protected void onPostExecute(Integer code) {
                        isDoingClick = false;
                        if(code == 0){
                            doUpdateAfterDataChanged();
                        }else if(code == SErrCode.FRAGMENT_ERR_NO_EXIST){
                            VToast.makeShort(R.string.event_no_exist);
                        }else if(code == notAllowedCode){
                            VToast.makeShort(R.string.event_status_cannot_stop_audit);
                             doUpdateAfterDataChanged();
                        }else if (code == 65545) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                        } else {
                            VToast.makeShort(R.string.svr_network_err);
                        }
                    }
                };
                SystemUtils.asyncTaskExec(task);
                
            }
         });
        confirmDlg.show();
    }
    
    /**重新编辑活动*/
    private void doReEditEvent() {
        // The event is handed to the editor, and the edited copy comes back through
        // onActivityResult under EVENT_REEDIT_CODE.
        Intent intent = new Intent(this,CreatEventActivity.class);
        intent.putExtra(BUNDLE_DATA_INFO, (Parcelable) eventInfo);
        startActivityForResult(intent, EVENT_REEDIT_CODE);
    }
    
    /** 报名活动 */
    
    private void doApplyEvent(){
        // The local full check is done before the dialog; the server-side status is checked again
        // in doApplyRemoteEvent.
        if(eventInfo.userLimitNum > 0 && eventInfo.hasJoinUser >= eventInfo.userLimitNum){
            VToast.makeShort(R.string.event_limit_num_already);
            return;
        }
        phoneEditDialog = DialogUitls.createPhoneEditDialog(this,getString(R.string.input_phone_number_titile));
        phoneEditDialog.show();
        // formatePhone fills areaCode and phone from the user's stored contact, and the dialog is
        // pre-filled with the number part.
        formatePhone();
        if (StringUtils.isEmpty(areaCode) || "null".equals(areaCode)) {
            areaCode = "";
        }
        phoneEditDialog.updateContentText(phone);
        phoneEditDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(phoneEditDialog.getText().trim())) {
                    VToast.makeLong(R.string.input_phone_number);
                    return;
                }
                phoneEditDialog.dismiss();
                phone = phoneEditDialog.getText().trim();
                // A number different from the stored contact goes through verification first and
                // comes back under VERFYREQUESTCODE. A matching number is sent at once.
                if (!StringUtils.isPhoneEqual(phone, AppLib.getInstance().userMgr.getUser().getTemporaryContact())) {
                    verfiyPhone(phone,areaCode);
                    VToast.makeShort(getString(R.string.rebind_phone));
                }else {
                    doApplyRemoteEvent();
                }
            } 
        });
    }
    
    /**
     * Needs a current user. "12-3456" gives area "12" and phone "3456", "3456" gives area "" and
     * phone "3456". Split drops the trailing empty part, so "12-" gives a single part and clears
     * both. An empty stored contact clears everything.
     */
    private void formatePhone() {
        joinUserPhone = AppLib.getInstance().userMgr.getUser().getTemporaryContact();
        if (StringUtils.isEmpty(joinUserPhone)) {
            joinUserPhone = "";
            areaCode = "";
            phone = "";
        }
        
        if (joinUserPhone.contains(PHONE_CODE_NUM_LINK)) {
            String[] codes = joinUserPhone.split(PHONE_CODE_NUM_LINK);
            if (codes.length>1) {
                areaCode = codes[0];
                phone = codes[1];
             } else {
                 areaCode = "";
                 phone = "";
            }
        } else {
            areaCode = "";
            phone = joinUserPhone;
        }
    }
    
    /** 验证手机号 */
    private void verfiyPhone(String phone,String areaCode) {
		// The verifier gets the number and area code as extras and returns the verified values
		// under the same keys.
		Intent intent = new Intent(this, VerfyPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_start_flag", VerfyPhoneActivity.FROM_EVENTDETAIL_ACTIVITY);
		intent.putExtra("extra_number", phone);
		intent.putExtra("extra_area_code", areaCode);
		startActivityForResult(intent, VERFYREQUESTCODE);
	}
    
    
    /**退出活动*/
    private void doQuitEvent(){
        // A reason is required: empty input shows a hint toast and keeps the dialog open.
        final InfoEditDlg quitEventDlg =  DialogUitls.createInfoEditDlgAutoPopInputMethod(EventDetailActivity.this, "");
        quitEventDlg.isBackCancel = true;
        quitEventDlg.setHint(getString(R.string.event_quit_apply_user_comfirt));
        quitEventDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reason = quitEventDlg.getText();
                if (StringUtils.isEmpty(reason)) {
                    VToast.makeShort(R.string.event_quit_apply_user_comfirt);
                    return;
                }else{
                    quitEventDlg.dismiss();
                    AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                        final int notAllowedCode = 2;
                        
                        @Override
                        protected Integer doInBackground(Object... arg0) {
                            int code = -1;
                            SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                            if (queryEventInfo.faultNo != 0) {
                                return queryEventInfo.faultNo;
                            }
                            if (queryEventInfo.obj == null) {
                                return -1;
                            }
                            eventInfo.upDate(queryEventInfo.obj);
                            // After the merge, a viewer no longer marked as applied counts as
                            // already quit, which returns 0 and removes them from the grid. Only a
                            // collecting event can be left.
                            if(eventInfo.apply == 0){
                                return 0;
                            }
                            if(eventInfo.resfrag.status != Resfrag.STROY_COLLECTING){
                                return notAllowedCode;
                            }
                            code = storageMgr.quitEvent(eventInfo,reason);
                            return code;
                        }

                        @Override
                        protected void onPostExecute(Integer code) {
                            isDoingClick = false;
                            if (code == 0) {
                                removeMeFromApplyUserList();
                                doUpdateAfterDataChanged();
                            } else if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                                VToast.makeShort(R.string.event_no_exist);
                                eventInfo.isDelete = true;
                            } else if (code == notAllowedCode) {
                                VToast.makeShort(R.string.event_status_cannot_quit);
                            } else {
                                VToast.makeShort(R.string.svr_network_err);
                            }
                        }
                    };
                    SystemUtils.asyncTaskExec(task);
                }
                
            }
        });
        quitEventDlg.show();
    }
    
    /**报名用户列表的 加号*/
    private void doShowMoreApplyUser(){
        // Opens the full applicant list. The cap passed is the user limit, or the joined count
        // when there is no limit.
        if(applyUsersList == null){
            return;
        }
        Intent intent = new Intent(this, FavDetailUserActivity.class);
        if(eventInfo.userLimitNum > 0){
            intent.putExtra("max_fav_num", eventInfo.userLimitNum);
        }else{
            intent.putExtra("max_fav_num", eventInfo.hasJoinUser);
        }
        intent.putExtra("frag_id", eventInfo.id);
        intent.putExtra("data_type_flag", FavDetailUserActivity.TYPE_EVENT_APPLY);
        intent.putExtra("data_event_convenor_id", eventInfo.resfrag.user.id);
        intent.putExtra("data_event_apply_num", eventInfo.hasJoinUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    
    /**举报*/
    private void doReport(){
        // Reports by fragment id rather than event id.
        Intent intent = new Intent(this, OnRoadReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_story_id", eventInfo.resfrag.id);
        startActivity(intent);
    }
    
    /**停止报名*/
    private void doStopApplyEvent(){
        // After confirmation, an event already past its deadline counts as stopped and returns 0.
        // Only a collecting event is stopped on the server.
        final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this, 
                getString(R.string.event_stop_aplly_comfirt));
        confirmDlg.setConfirmListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                    final int notAllowedCode = 2;
                    
                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        int code = -1;
                        SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                        if (queryEventInfo.faultNo != 0) {
                            return queryEventInfo.faultNo;
                        }
                        if (queryEventInfo.obj == null) {
                            return -1;
                        }
                        eventInfo.upDate(queryEventInfo.obj);
                        if(queryEventInfo.obj.resfrag.status == Resfrag.STROY_APPLY_OVER_TIME){
                            return 0;
                        }else if(queryEventInfo.obj.resfrag.status != Resfrag.STROY_COLLECTING){
                            return notAllowedCode;
                        }
                        code = storageMgr.stopApplyEvent(eventInfo);
                        return code;
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        isDoingClick = false;
                        if (code == 0) {
                            VToast.makeShort(R.string.event_stop_apply_ok);
                            doUpdateAfterDataChanged();
                        } else if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                            VToast.makeShort(R.string.event_no_exist);
                        } else if (code == notAllowedCode) {
                            VToast.makeShort(R.string.event_status_cannot_stop_apply);
                            doUpdateAfterDataChanged();
                        } else if (code == 65545) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                        } else {
                            VToast.makeShort(R.string.svr_network_err);
                        }
                    }
                };
                SystemUtils.asyncTaskExec(task);
                
            }
         });
        confirmDlg.show();
    }
    
    /**取消活动*/
    private void doCancelEvent(){
        // The reason picker offers two preset reasons. The reason is read before dismissing the
        // dialog, and the same draft-or-rejected delete path as doDelEvent follows.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.reason_bad_weather));
        items.add(getString(R.string.reason_wrong_time));
        final ReasonEditDlg reasonDlg = DialogUitls.createReasonEditDlg(this, items);
        reasonDlg.setConfirmListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               final String reason = reasonDlg.getReason();
               reasonDlg.dismiss();
               AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                   final int notAllowedCode = 2;
                   
                   @Override
                   protected Integer doInBackground(Object... arg0) {
                       int code = -1;
                       SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(eventInfo.id);
                       if (queryEventInfo.faultNo != 0) {
                           return queryEventInfo.faultNo;
                       }
                       if (queryEventInfo.obj == null) {
                           return -1;
                       }
                      eventInfo.upDate(queryEventInfo.obj);
                       if (eventInfo.resfrag.status != Resfrag.STROY_DRAFT
                               && eventInfo.resfrag.status != Resfrag.STROY_AUDIT_REJECT) {
                           return notAllowedCode;
                       }
                       code = storageMgr.delEvent(eventInfo,reason);
                       return code;
                   }

                   @Override
                   protected void onPostExecute(Integer code) {
                       isDoingClick = false;
                       if (code == 0) {
                           VToast.makeShort(R.string.event_cancel_ok);
                       } else if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                           VToast.makeShort(R.string.event_cancel_ok);
                           eventInfo.isDelete = true;
                       } else if (code == notAllowedCode) {
                           VToast.makeShort(R.string.event_status_cannot_cancel);
                           doUpdateAfterDataChanged();
                       } else {
                           VToast.makeShort(R.string.svr_network_err);
                       }
                       // Any result that leaves isDelete set closes the screen so the caller
                       // receives the deleted event.
                       if(eventInfo.isDelete){
                           finish();
                       }
                   }
               };
               SystemUtils.asyncTaskExec(task);
           }
        });
       reasonDlg.show();
    }
    
    /**
     * Redraws everything that depends on status or counts from the current eventInfo. For the
     * organizer, the convenor call hides the organizer card. The poster, title and description are
     * not redrawn here.
     */
    private void doUpdateAfterDataChanged(){
        if(isMyself()){
            updateConvenorInfo(userMgr.getUser());
        }
        upDateApplyStatusView();
        updateCommentAndShareBtn();
        upDateConvernorContactInfo();
        updaAlreadyApplyNum();
        updateApplyNum();
        upDateCommentNum(eventInfo.resfrag.commentCount);
    }
    
    /**
     * Puts the current user first only if findMeInApplyList finds no match, so repeated success
     * results don't add duplicates.
     */
    private void addMeToApplyUserList(){
        User me = findMeInApplyList();
        if(me == null && userMgr.getUser() != null){
            applyUsersList.add(0, userMgr.getUser());
        }
        applyUserAdapter.notifyDataSetChanged();
    }
    
    /**
     * Without a signed-in user there is nothing to match, so the list is left as it is.
     */
    private void removeMeFromApplyUserList(){
        if(userMgr.getUser() == null){
            return;
        }
        User me = findMeInApplyList();
        if(me != null){
            applyUsersList.remove(me);
        }
        applyUserAdapter.notifyDataSetChanged();
    }
    
    /**
     * When offline with nothing loaded, the empty-comment label is shown; an existing list stays
     * visible.
     */
    @Override
    protected void onInternetResult(boolean network) {
        if(!network){
            if(commentList == null || commentList.size() <= 0){
                commentNoView.setText(getString(R.string.comm_commment_no));
                commentNoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the comment after the login check. Success bumps the local commentCount and reloads
     * the first page; the merge skips comments already held. Code 65545 gets the lock-time toast,
     * and any other failure the network toast.
     */
    private void submitComment2Svr(final ResComment newComment) {
        ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        return userMgr.storageMgr.insertResComment2Svr(newComment);
                    }
                    @Override
                    protected void onPostExecute(Integer code) {
                        if (code == 0) {
                            eventInfo.resfrag.commentCount++;
                            VToast.makeLong(R.string.comment_add_ok);
                            refreshComments(true);
                        } else if (code == 65545) {
                            if (! StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                        }
                    }
                };
                SystemUtils.asyncTaskExec(task);
            }
        });
    }
}

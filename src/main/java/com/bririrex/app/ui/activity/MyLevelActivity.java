/*
 * Shows the user's level page: level icon, current experience, progress through the current level,
 * estimated hours left to level up by app use and by device use, and a grid of privileges with
 * lock covers. onCreate binds the views first. initData then loads levels, rules and privileges
 * from the grade manager and reads the locally saved app running time. From these it turns the
 * rules into hourly rates and derives userExp, userLevel and the level's range. Only then does
 * updateUserInfo draw, since it reads all those fields. On focus, a pending level-up flag in the
 * grade manager opens a dialog once.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.grade.ExpLevel;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.bz.usermgr.model.grade.PrivilegeInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.handlerview.LevelUpHandler;
import com.bririrex.app.ui.widget.CircleCompletedView;
import com.bririrex.app.ui.widget.gridview.NoScrollGridView;
import com.bririrex.app.ui.widget.progresswheel.LevelProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLevelActivity extends AbsActionbarActivity implements View.OnClickListener{
    private static final String TAG = "MyLevelActivity";
    private ExpLevel currentLevelExp;
    /**
     * Experience at which the current level starts: the previous level's maxExp, or 0 for level 1.
     * Progress is measured from here to currentLevelExp.maxExp.
     */
    private double bgnominalValue;//起始经验值
    private ActionBar actionBar;
    private ImageView levelIcon;
    private TextView seeDetailRule;
    private User user;
    private int userLevel = 1;//用户等级
    private double userExp; //用户经验值
    private TextView currentExp;
    private LevelProgressView levelProgress;
    private CircleCompletedView deviceLevelView;
    private CircleCompletedView appLevelView;
    private ScrollView root;
    /**
     * Hourly experience rates for app use and device use. These defaults stay unless initGainRule
     * finds a rule with code APP_RULE_CODE or DEVICE_RULE_CODE and overwrites them.
     */
    private double gainExpByAppinHour = 12;//12个经验值每小时
    private double gainExpByDevinHour = 0.25;
    private List<ExpLevel> levels = new ArrayList<>();
    private List<AddRule> rules = new ArrayList<>();
    private List<PrivilegeInfo> privilegeInfos = new ArrayList<>();
    private NoScrollGridView privilegeGridView;
    private privilegeAdapter adapter;
    /**
     * Background drawables for the privilege cards, matched to grid positions by index.
     */
    private List<Integer> privilegeImgId = new ArrayList<>();
    public static final int APP_RULE_CODE = 21;
    public static final int DEVICE_RULE_CODE = 22;
    private static final int MIN_PROGRESS = 0;
    private static final int MAX_PROGRESS = 100;
    /**
     * One day in milliseconds, used to count the days since the last login.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;
    private LevelUpHandler levelUpHandler;
    private long localAppRunningTime;
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        initActionBar();
        initView();
        // initData needs the views from initView because it sets the grid adapter, and
        // updateUserInfo needs the fields initData fills, so this order must be kept.
        initData();
        initListener();
        updateUserInfo();
    }

    private void initData() {//初始化数据


        // Must run before initGainRule and initUserData, which read levels and rules.
        getRemoteData();//获取远程数据

        getLocalAppTime();//获取本地App的运行时间

        getLocalImgId();//获取本地的图片ID

        initGainRule();//初始化获取经验值的规则

        initPrivilegeData();//初始化权限表

        initUserData();//初始化用户数据
    }

    private void getLocalAppTime() {
         // Saved running time in milliseconds; when nothing was stored it is 0, which adds no
         // local experience.
         localAppRunningTime = (Long) VParams.getParam("app_last_running_time_taglong", 0L);
    }

    private void getLocalImgId() {
        // Five entries; grid positions past the last one get no background image in getView.
        privilegeImgId.addAll(Arrays.asList(R.drawable.bg_privilege_1, R.drawable.bg_privilege_3,
                R.drawable.bg_privilege_4,R.drawable.bg_privilege_3,R.drawable.bg_privilege_5));

    }

    private void getRemoteData() {
        getRemoteLevelMaxExp();//获取远程下每个等级的最大经验值列表
        getRemoteUser();//获取远程用户数据
        getRemotePrivilege();//获取远程的权限信息
        getRemoteLevelRule();//获取远程经验值规则列表
    }
    public void getRemoteUser(){
    }
    private void getRemoteLevelMaxExp() {
        // A null result is replaced by an empty list so later code can iterate and call isEmpty
        // without null checks.
        levels = AppLib.getInstance().userMgr.gradeMgr.getLevels();
        if (levels == null){
            levels = Collections.emptyList();
        }
    }

    private void getRemoteLevelRule(){
        rules = AppLib.getInstance().userMgr.gradeMgr.getRules();
        if (rules == null){
            rules = Collections.emptyList();
        }
    }

    private void getRemotePrivilege() {
        privilegeInfos = AppLib.getInstance().userMgr.gradeMgr.getPrivilegeInfos();
        if (privilegeInfos == null){
            privilegeInfos = Collections.emptyList();
        }
    }

    private void initGainRule() {//初始化获取的规则
        if (rules == null || rules.isEmpty()){return;}
        for (AddRule addRule : rules) {
            switch (addRule.code){
                case APP_RULE_CODE:
                    // rule is used as seconds per experience point, so 3600 divided by it is
                    // points per hour; a rule of 300 gives 12 per hour. If a code appears more
                    // than once, the last rule wins.
                    gainExpByAppinHour = 3600.0 / addRule.rule;
                    break;
                case DEVICE_RULE_CODE:
                    gainExpByDevinHour = 3600.0 / addRule.rule;
                    break;
           default:break;
            }
        }
    }

    private void initPrivilegeData() {
        adapter = new privilegeAdapter();
        privilegeGridView.setAdapter(adapter);
    }

    private void initUserData() {
        user = AppLib.getInstance().userMgr.getUser();
        // A user without grade info gets an empty GradeInfo so level and experience can still be
        // read.
        if (user.grade == null){
            user.grade = new GradeInfo();
        }
        userLevel = user.grade.level;
        userExp = user.grade.experience;
        // localAppExpGain reads the user field assigned above, so this call must come after that
        // assignment.
        userExp += localAppExpGain(localAppRunningTime,rules);
        initLevelUpRange(userLevel);
    }

    private void initLevelUpRange(int userLevel) {
        // With no levels, currentLevelExp is an empty ExpLevel so the later progress updates can
        // read its maxExp.
        if (levels.isEmpty()){currentLevelExp = new ExpLevel();return;}
        // Level n maps to levels index n-1. For example, level 3 uses levels[2] as its top and
        // levels[1].maxExp as its start.
        int linshi = userLevel - 1;//方便跟levels数据源进行对接
        if (linshi >= 0){
            currentLevelExp = levels.get(linshi);
            int lastIndex = linshi - 1;
            if (lastIndex >= 0) {//防止数组越界
                bgnominalValue = levels.get(lastIndex).maxExp;
            }else {
                bgnominalValue = 0;
            }
        }else {
            // A level below 1 leaves bgnominalValue unchanged and uses an empty ExpLevel.
            currentLevelExp = new ExpLevel();
        }

    }

    private void initListener() {
        seeDetailRule.setOnClickListener(this);
    }

    private void initView() {
        root = (ScrollView) findViewById(R.id.root_scroll_layout);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
        seeDetailRule = (TextView) findViewById(R.id.see_detail_rule);
        currentExp = (TextView)findViewById(R.id.current_exp);
        levelProgress = (LevelProgressView)findViewById(R.id.level_progress);
        deviceLevelView = (CircleCompletedView)findViewById(R.id.device_level);
        appLevelView = (CircleCompletedView)findViewById(R.id.appView);
        privilegeGridView = (NoScrollGridView)findViewById(R.id.privilegeGridView);
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.my_level_text);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_detail_rule:
                Intent intent = new Intent(this, LevelTipActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Both lists go to the rules page as Parcelable extras.
                intent.putParcelableArrayListExtra("level_max_explist",(ArrayList<? extends Parcelable>) levels);
                // rules may be the immutable empty list set in getRemoteLevelRule, which is not an
                // ArrayList, so an empty ArrayList is sent in its place.
                if (rules instanceof ArrayList)
                    intent.putParcelableArrayListExtra("gain_exp_rule", (ArrayList<? extends Parcelable>) rules);
                else {
                    intent.putParcelableArrayListExtra("gain_exp_rule",new ArrayList<AddRule>());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls slightly down each time the page returns to the foreground.
        root.smoothScrollTo(0,20);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理Action Bar点击事件
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window gains focus, not only on first display.
        if (hasFocus){
            checkIsUserLevelUp();

        }
    }

    private void checkIsUserLevelUp() {
        if (AppLib.getInstance().userMgr.gradeMgr.isUserLevelUp()){
            showLevelUpDialog();
            // The flag is cleared after showing, so the dialog appears once per level-up.
            AppLib.getInstance().userMgr.gradeMgr.setUserLevelUp(false);
        }
    }

    private void showLevelUpDialog() {
        // The handler is created lazily and reused; a call while it is showing dismisses it
        // instead of showing it again.
        if (levelUpHandler == null){levelUpHandler = new LevelUpHandler(this);}
        if (levelUpHandler.isShowing()){
            levelUpHandler.dismiss();
        }else {
            levelUpHandler.updateViewByLevel(userLevel);
            levelUpHandler.show();
        }
    }

    private void updateUserInfo() {
        updateUserLevel(userLevel);
        updateNextLevelPb();
    }

    private void updateNextLevelPb(){
        updateLevelPb();
        updateAppHourPb();
        updateDevHourPb();
    }

    private void updateDevHourPb() {
        // Index 0 is the percent of the level done and index 1 the whole hours left. Here
        // realExpValue holds the hours, shown as text, and value holds the percent, sent as
        // progress.
        int[] calcuate = calcuateUserLevel( gainExpByDevinHour);
        int value = calcuate[0];
        int realExpValue = calcuate[1];
        int maxProgress = MAX_PROGRESS;
        // Negative hours, when experience is already past maxExp, show as 0, and the percent is
        // capped at 100.
        realExpValue = realExpValue < 0 ? 0 : realExpValue;
        value = value > maxProgress ? maxProgress : value;
        deviceLevelView.setText(realExpValue);
        deviceLevelView.setMaxProgress(value);
    }

    private int[] calcuateUserLevel(double gainExpByHour) {
        int[] result = new int[2];
        // Converts experience into hours at the given rate: the hours already spent in this level
        // and the hours the whole level takes. Example: start 100, maxExp 300, userExp 150, rate
        // 12 gives 4.17 and 16.67 hours. That makes 25 percent, and 16.67 - 4.17 = 12.5 is
        // truncated to 12 hours left. The rate cancels in the percentage, so only the hours differ
        // between app and device.
        double currentHourforBegin = (userExp - bgnominalValue) / gainExpByHour;
        double gap = (currentLevelExp.maxExp - bgnominalValue)/gainExpByHour;
        int realValue = (int)((currentHourforBegin / gap) * 100);
        int value = (int)(gap - currentHourforBegin);//剩余小时
        result[0] = realValue;
        result[1] = value;
        return result;
    }

    private void updateAppHourPb() {
        int[] calcuate = calcuateUserLevel(gainExpByAppinHour);
        int value = calcuate[0];
        int realExpValue = calcuate[1];
        int maxProgress = MAX_PROGRESS;
        realExpValue = realExpValue < 0 ? 0 : realExpValue;
        // Same clamping as for device hours.
        value = value >  maxProgress ? maxProgress : value;
        appLevelView.setText(realExpValue);
        appLevelView.setMaxProgress(value);
    }

    private void updateLevelPb() {
        // Same share of the level span as in calcuateUserLevel but without hours; 150 exp in a
        // 100-to-300 level gives 25. Values above 100 are capped.
        double length = (userExp - bgnominalValue);
        double span = currentLevelExp.maxExp - bgnominalValue;
        double value = (length / span) * 100;
        value = value > 100 ? 100 : value;
        levelProgress.setLevel(userLevel);
        levelProgress.setLevelProgress((int) value);
    }

    private void updateUserLevel(int userLevel) {
        // Experience is shown truncated to a whole number.
        currentExp.setText(String.format(getString(R.string.level_curren_exp_text),(int)userExp));
        switch (userLevel) {
            case 1:
                levelIcon.setImageResource(R.drawable.my_level_1);
                break;
            case 2:
                levelIcon.setImageResource(R.drawable.my_level_2);
                break;
            case 3:
                levelIcon.setImageResource(R.drawable.my_level_3);
                break;
            case 4:
                levelIcon.setImageResource(R.drawable.my_level_4);
                break;
            case 5:
                levelIcon.setImageResource(R.drawable.my_level_5);
                break;
            case 6:
                levelIcon.setImageResource(R.drawable.my_level_6);
                break;
            case 7:
                levelIcon.setImageResource(R.drawable.my_level_7);
                break;
            case 8:
                levelIcon.setImageResource(R.drawable.my_level_8);
                break;
            case 9:
                levelIcon.setImageResource(R.drawable.my_level_9);
                break;
            case 10:
                levelIcon.setImageResource(R.drawable.my_level_10);
                break;
            // Levels outside 1 to 10 fall back to the level 1 icon.
            default:
                levelIcon.setImageResource(R.drawable.my_level_1);
                break;
        }

    }


    /**
     * Binds privilegeInfos to the grid. Each card shows a title, description, image, required
     * level and a lock cover.
     */
    private class privilegeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return privilegeInfos == null ? 0 : privilegeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return privilegeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            privilegeHolder holder ;
            // Holder reuse: child views are looked up once per inflated row and cached in its tag.
            if (convertView == null){
                holder = new privilegeHolder();
                convertView = View.inflate(MyLevelActivity.this,R.layout.item_level_card_layout,null);
                holder.privilegeImg = (ImageView)convertView.findViewById(R.id.item_privilege_img);
                holder.privilegeDetail = (TextView)convertView.findViewById(R.id.item_privilege_detail);
                holder.requiredLevelText = (TextView)convertView.findViewById(R.id.item_privilege_required_level);
                holder.privilegeTitle = (TextView)convertView.findViewById(R.id.item_privilege_title);
                holder.coverLock = (ImageView)convertView.findViewById(R.id.cover_lock);
                convertView.setTag(holder);
            }else {
                holder = (privilegeHolder)convertView.getTag();
            }
            PrivilegeInfo info = privilegeInfos.get(position);
            holder.privilegeTitle.setText(info.title);
            holder.privilegeDetail.setText(info.des);
            // Resource id 0 clears the background for positions beyond the image list.
            holder.privilegeImg.setBackgroundResource(position < privilegeImgId.size() ? privilegeImgId.get(position) : 0);
            updatePrivilegeLevel(holder,info);
            isUserUnlockPrivilege(info,holder);
            return convertView;
        }
    }

    private void isUserUnlockPrivilege(PrivilegeInfo info, privilegeHolder holder) {
        String level = handlePrivilegeLevel(info);
        // The required level comes from the condition JSON; a missing "level" key gives the
        // default "1".
        if (userLevel >= Integer.parseInt(level)){//权限开启
            // INVISIBLE rather than GONE keeps the card layout the same whether locked or not.
            holder.coverLock.setVisibility(View.INVISIBLE);
        }else {
            holder.coverLock.setVisibility(View.VISIBLE);
        }
    }

    private void updatePrivilegeLevel(privilegeHolder holder,PrivilegeInfo info) {
        String level = handlePrivilegeLevel(info);
        holder.requiredLevelText.setText(String.format(getString(R.string.level_text),Integer.parseInt(level)));
    }



    private String handlePrivilegeLevel(PrivilegeInfo privilegeInfo) {
        // Default level when condition is null or is not valid JSON.
        String result = "1";
        String condition = privilegeInfo.condition;
        if (condition != null){
            try {
                JSONObject jsonObject = new JSONObject(condition);
                // A condition such as {"level":"3"} yields "3". A parse error is printed and the
                // default is kept.
                result = jsonObject.optString("level", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Caches one card's child views; it is stored as the row view's tag.
     */
    static class privilegeHolder{
        TextView privilegeTitle;
        TextView privilegeDetail;
        ImageView privilegeImg;
        TextView requiredLevelText;
        ImageView coverLock;
    }

    /**
     * 计算本地app应该获取的经验值数量
     */
    private double localAppExpGain(long lastRunningTime,List<AddRule> rules){
        // Converts the saved app running time into experience with the APP_RULE_CODE rule, capped
        // by that rule's maxNumber per day. Without rules or such a rule, nothing is added.
        if (rules == null)return 0;
        AddRule localAppRule = null;
        for (AddRule rule : rules) {
            if (rule.code == APP_RULE_CODE){
                localAppRule = rule;
                break;
            }
        }
        if (localAppRule == null)return 0;
        long lastLoginTime = AppLib.getInstance().userMgr.getUser().lastLoginDate;

        // Seconds of running time divided by seconds per point; 3,600,000 ms with a rule of 300
        // gives 12 points.
        double currentRunningTime = lastRunningTime / 1000 / localAppRule.rule;
        // Index 0 is read as the last save date in milliseconds and index 1 as the experience
        // already gained that day.
        List<Double> list = user.grade.getExtraGradeInfo();
        if (!list.isEmpty()){
            double lastSaveRunningDate = list.get(0);
            double todayExpGain = list.get(1);
            // A save from today uses what remains of today's allowance. An older save, or no saved
            // data, falls back to a cap based on days since the last login.
            if (DateUtils.isToday((long)lastSaveRunningDate)){//处理当天数据
                return todayLocalExpGain(localAppRule,todayExpGain,currentRunningTime);
            }else {
                return manyDayLocalExpGain(localAppRule,lastLoginTime,currentRunningTime);
            }
        }else {
            return manyDayLocalExpGain(localAppRule,lastLoginTime,currentRunningTime);
        }
    }

    private double todayLocalExpGain(AddRule localAppRule, double todayExpGain, double currentRunningTime) {
        double expTotal = todayExpGain + currentRunningTime;
        double maxExpGain = localAppRule.maxNumber;
        // Example: 40 gained today plus 20 more against maxNumber 50 gives 60 > 50, so only 10 is
        // added. If today's gain already reaches the cap, 0 is added.
        if (expTotal > maxExpGain){//超过当天的上限
           double rslt = maxExpGain - todayExpGain;
            return rslt > 0 ?rslt : 0;
        }else {
            return currentRunningTime;
        }
    }

    private double manyDayLocalExpGain(AddRule localAppRule, long lastLoginDate, double currentRunningTime){
        long lastLoginTime = lastLoginDate;
        // Whole days since the last login plus one for today. Login 30 hours ago gives 1 + 1 = 2
        // days, so with maxNumber 50 the gain is capped at 100.
        long value = (System.currentTimeMillis() - lastLoginTime) / DAY + 1;//上次登录时间到现在的时间天数，包括当天
        double maxExp = localAppRule.maxNumber * value;
        return maxExp < currentRunningTime ? maxExp : currentRunningTime;
    }
}

/*
 * Shows the user's half-year driving summary (score, description, mileage, duration, event counts)
 * and a line chart of this month's daily scores. Data comes first from the caches held by
 * LocalStoryService; a background LoadDataTask refreshes stale or empty caches and redraws through
 * reInitData. On the first resume, four circle views animate in one after another, and the score
 * block is shown only when the last one finishes. Sharing is allowed only after data has loaded
 * and that block is visible, and it captures the root view as a JPEG.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackDayInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackMonthInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTime;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.SimpleChartLineView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriveFragment extends AbsTabFragment implements View.OnClickListener {
    public static final String TAG = "ShareFragment";
    private View rootView;
    /**
     * Cleared on the first onResume so the circle intro animation plays once per fragment
     * instance.
     */
    private boolean isFirstInit = true;
    /**
     * Set once the caches are fresh or the background load has redrawn the view; onClick ignores
     * share taps until then.
     */
    private boolean isDataLoadOk = false;
    private View ivCircleBig;
    private View ivCircleMiddle;
    private View ivCircleSmall;
    private View ivCircleTop;
    private SimpleChartLineView chartLine;

    private View llMileageDivider;
    private TextView tvDriveScore;
    private TextView tvDriveDesc;
    private TextView tvDriveTimeStatiDesc;
    private View llMmileage;
    private TextView tvMileage;
    private TextView tvDuration;
    private TextView tvAcceleration;
    private TextView tvBrakes;
    private TextView tvTurn;
    private TextView tvMonthLable;
    private TextView tvMonthDays;

    @Override
    public String getTitle() {
        return getStrings(R.string.user_personal_drive);
    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView binds widgets before initData runs, because reInitData writes straight into
        // those TextViews.
        View rootView = inflater.inflate(R.layout.fragment_drive, null);
        initView(rootView);
        initData();
        return rootView;
    }

    void initView(View view) {
        rootView = view.findViewById(R.id.ll_rootview);
        ivCircleBig = rootView.findViewById(R.id.iv_circle_big);
        ivCircleMiddle = rootView.findViewById(R.id.iv_circle_middle);
        ivCircleSmall = rootView.findViewById(R.id.iv_circle_small);
        ivCircleTop = rootView.findViewById(R.id.iv_circle_top);
        chartLine = rootView.findViewById(R.id.chart_line);

        tvDriveScore = rootView.findViewById(R.id.tv_score_text);
        tvDriveDesc = rootView.findViewById(R.id.tv_desc_score);
        tvDriveTimeStatiDesc = rootView.findViewById(R.id.tv_drive_time_stati_desc);
        llMmileage = rootView.findViewById(R.id.ll_mileage);
        llMileageDivider = rootView.findViewById(R.id.divider_mileage);
        tvMileage = rootView.findViewById(R.id.tv_mileage);
        tvDuration = rootView.findViewById(R.id.tv_duration);
        tvAcceleration = rootView.findViewById(R.id.tv_acceleration);
        tvBrakes = rootView.findViewById(R.id.tv_brakes);
        tvTurn = rootView.findViewById(R.id.tv_turn);
        tvMonthLable = rootView.findViewById(R.id.tv_this_month_lable);
        tvMonthDays = rootView.findViewById(R.id.tv_this_month_desc);

        rootView.findViewById(R.id.iv_share_btn).setOnClickListener(this);
        // Runs last because it needs tvDriveTimeStatiDesc and rootView already bound.
        initViewSize();
    }

    private void initViewSize() {
        Locale locale = GlobalConfig.curLocale;
        if(locale != null) {
            String langCountry = locale.getLanguage() + "_" + locale.getCountry();
            // For these four language_country pairs only, the time-range title and description are
            // shrunk to the font_size_12 dimension; any other locale keeps the layout's sizes.
            if("de_DE".equals(langCountry) || "fr_FR".equals(langCountry) || "ru_RU".equals(langCountry) || "pt_PT".equals(langCountry)){
                TextView tvDriveTimeStatiTitle = rootView.findViewById(R.id.tv_drive_time_stati_title);
                int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_12);
                // getDimensionPixelSize already returns pixels, so the size is applied in PX units
                // so it is not scaled a second time.
                tvDriveTimeStatiDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tvDriveTimeStatiTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    private void initData() {
        // The cached values are drawn at once, possibly null, so the screen fills immediately
        // while a refresh may follow.
        TrackTotalInfo toalInfo = LocalStoryService.instance().halfYearTotalInfo;
        TrackMonthInfo monthInfo = LocalStoryService.instance().monthDayTotalInfo;
        reInitData(toalInfo,monthInfo);
        loadDataIfNeed(toalInfo,monthInfo);
    }

    private void loadDataIfNeed(TrackTotalInfo toalInfo, TrackMonthInfo monthInfo){
        boolean halfYearLoad = false;
        boolean monthLoad = false;
        // The half-year total is reloaded when there is no cache or its end time is not today, so
        // it is refreshed at most once per day once cached.
        if(toalInfo == null || !TimeUtils.isSameDay(toalInfo.end,System.currentTimeMillis())){
            halfYearLoad = true;
        }
        // A month cache with zero valid days counts as empty and is always reloaded.
        if(monthInfo == null || monthInfo.validDayNum == 0){
            monthLoad = true;
        }
        if(halfYearLoad || monthLoad){
            // The current cached objects go into the task so the part that is not reloaded keeps
            // its cached value when the task redraws.
            LoadDataTask task = new LoadDataTask(this,halfYearLoad,toalInfo,monthLoad,monthInfo);
            SystemUtils.asyncTaskExec(task);
        }else{
            isDataLoadOk = true;
        }
    }

    /**
     * Static so it holds no implicit reference to the fragment; the fragment is reached through
     * getT(), which handleResult checks for null.
     */
    static class LoadDataTask extends WAysnTask<DriveFragment> {
        boolean loadHalfYear;
        TrackTotalInfo halfYearTotalInfo;
        boolean loadMonthDay;
        TrackMonthInfo monthDayTotalInfo;

        public LoadDataTask(DriveFragment t,boolean loadHalfYear,TrackTotalInfo halfYearTotalInfo,boolean loadMonthDay,TrackMonthInfo monthDayTotalInfo) {
            super(t);
            this.loadHalfYear = loadHalfYear;
            this.halfYearTotalInfo = halfYearTotalInfo;
            this.loadMonthDay = loadMonthDay;
            this.monthDayTotalInfo = monthDayTotalInfo;
        }

        @Override
        protected TrackTotalInfo doInBackground(Object... params) {
            if(loadHalfYear) {
                // Both queries run on the background thread; each one runs only if its flag was
                // set by loadDataIfNeed.
                halfYearTotalInfo = LocalStoryService.instance().remoteTrackDao.queryHalfYearTotalInfo();
            }
            if(loadMonthDay){
                monthDayTotalInfo = LocalStoryService.instance().remoteTrackDao.queryMonthDayScores();
            }
            // Only the half-year value is returned; handleResult reads both results from the
            // task's fields and ignores this return value.
            return halfYearTotalInfo;
        }

        @Override
        protected void handleResult(Object result) {
            // Stored only if the end time is today; otherwise the previous cache, possibly null,
            // is what gets redrawn.
            if(halfYearTotalInfo != null && TimeUtils.isSameDay(halfYearTotalInfo.end,System.currentTimeMillis())) {
                LocalStoryService.instance().halfYearTotalInfo = halfYearTotalInfo;
            }
            // A month result with no valid days is not cached, so the next visit triggers the
            // month query again.
            if(monthDayTotalInfo != null && monthDayTotalInfo.validDayNum > 0){
                LocalStoryService.instance().monthDayTotalInfo = monthDayTotalInfo;
            }
            DriveFragment o = getT();
            if(o != null && !o.activity.isFinishing()) {
                // Redraws from the service caches rather than the raw results, so a rejected
                // result leaves the previous cached data on screen.
                o.reInitData(LocalStoryService.instance().halfYearTotalInfo,LocalStoryService.instance().monthDayTotalInfo);
                o.isDataLoadOk = true;
            }
        }
    }

    private void reInitData(TrackTotalInfo toalInfo, TrackMonthInfo monthInfo) {
        if(toalInfo != null) {
            // A comment supplied with the data takes priority; the score bands below apply only
            // when it is empty.
            String descScroe = toalInfo.driveComment;
            if (StringUtils.isEmpty(descScroe)) {
                if (toalInfo.totalTime == 0) {
                    //未有行驶数据
                    descScroe = getStrings(R.string.drive_con_none_data_desc);
                } else {
                    //根据分数计算
                    String[] scoreDesc = getRes().getStringArray(R.array.drive_scroe_descs);
                    // Bands map the score to one of six array entries, for example 65 fails the
                    // ≤60 test and passes ≤70, so index 2 is used; the drive_scroe_descs array
                    // must hold at least six strings.
                    if (toalInfo.driveScore <= 30) {
                        descScroe = scoreDesc[0];
                    } else if (toalInfo.driveScore <= 60) {
                        descScroe = scoreDesc[1];
                    } else if (toalInfo.driveScore <= 70) {
                        descScroe = scoreDesc[2];
                    } else if (toalInfo.driveScore <= 80) {
                        descScroe = scoreDesc[3];
                    } else if (toalInfo.driveScore <= 90) {
                        descScroe = scoreDesc[4];
                    } else {
                        descScroe = scoreDesc[5];
                    }
                }
            }
            tvDriveScore.setText(String.valueOf(toalInfo.driveScore));
            tvDriveDesc.setText(descScroe);
            // The start time of the half-year period is split into year and month for the "since …
            // to today" text.
            VTime vTime = new VTime(toalInfo.strat);
            String defaultStr = vTime.year + getStrings(R.string.comm_year) + getContext().getString(R.string.my_journey_to_today,String.valueOf(vTime.month) + getStrings(R.string.comm_month));
            String strTimeStati = defaultStr;
            if ("en_US".equals(LanguageMgr.getAppLanStr())) {
                // For the en_US app language the month is shown by name; the month minus one is
                // passed to TimeUtils.getMonth, which the code treats as a zero-based index.
                strTimeStati = TimeUtils.getMonth((vTime.month - 1)) + " " + vTime.year + " " + getContext().getString(R.string.my_journey_to_today_us);
            }
            tvDriveTimeStatiDesc.setText(strTimeStati);
            // A mileage of zero or less hides both the mileage block and its divider instead of
            // showing "0 km".
            if(toalInfo.totalMileage <= 0){
                llMmileage.setVisibility(View.GONE);
                llMileageDivider.setVisibility(View.GONE);
            }else{
                llMmileage.setVisibility(View.VISIBLE);
                llMileageDivider.setVisibility(View.VISIBLE);
                SpannableStringBuilder mileage = new SpannableStringBuilder();
                // The stored mileage is divided by 1000 before being shown next to the grey "km"
                // unit.
                mileage.append(StringUtils.getOnePointNum(toalInfo.totalMileage / 1000f));
                mileage.append(" ");
                mileage.append(TextUtils.drawColor("km",R.color.comm_text_hint_color));
                tvMileage.setText(mileage);
            }

            SpannableStringBuilder duration = new SpannableStringBuilder();
            // formatDuration returns the number in slot 0 and its unit in slot 1, and only the
            // unit is drawn in the hint color.
            String[] durationformat = TimeUtils.formatDuration(toalInfo.totalTime);
            duration.append(durationformat[0]);
            duration.append(" ");
            duration.append(TextUtils.drawColor(durationformat[1],R.color.comm_text_hint_color));
            tvDuration.setText(duration);

            tvAcceleration.setText(String.valueOf(toalInfo.totalAccelerationNum));
            tvBrakes.setText(String.valueOf(toalInfo.totalBrakesNum));
            tvTurn.setText(String.valueOf(toalInfo.totalTurnNum));
        }

        //图表
        SimpleChartLineView.CLBeeline hLine = new SimpleChartLineView.CLBeeline(new int[]{0,20,40,60,80,100},110);
        SimpleChartLineView.CLBeeline vLine = new SimpleChartLineView.CLBeeline(new int[]{1,5,10,15,20,25,30},35);
        List<SimpleChartLineView.CLData> dataList = new ArrayList<>();
        // With no month info the chart is still set, with an empty point list.
        if(monthInfo != null){
            if(monthInfo.start == 0){
                // A month object with a zero start is swapped for a freshly built, cleared one, so
                // the labels and chart below come from that instead.
                monthInfo = TrackMonthInfo.bulid();
                monthInfo.clearData();
            }
            //当月统计
            String[] monthNames = getRes().getStringArray(R.array.date_month_names);
            //月份数据
            int currMonthIndex = monthInfo.month - 1;
            // Clamps the month to the names array, for example a month of 13 gives index 12, which
            // becomes the last index, and a month of 0 gives -1, which becomes 0.
            if (currMonthIndex >= monthNames.length) {
                currMonthIndex = monthNames.length - 1;
            } else if (currMonthIndex < 0) {
                currMonthIndex = 0;
            }
            String tvLable = MessageFormat.format(getStrings(R.string.drive_lable_this_month_stati),monthNames[currMonthIndex]);
            tvMonthLable.setText(tvLable);

            //统计的天数
            String[] monthDaysConf = getStrings(R.string.drive_lable_this_month_num).split("%s");
            if(monthDaysConf.length == 2){
                SpannableStringBuilder totalDays = new SpannableStringBuilder();
                totalDays.append(monthDaysConf[0]);
                totalDays.append(TextUtils.drawColor(monthInfo.validDayNum + "",R.color.comm_text_color_theme));
                totalDays.append(monthDaysConf[1]);
                tvMonthDays.setText(totalDays);
            }else{
                // Fallback when the pattern does not split into exactly two parts; split drops
                // trailing empty strings, so a pattern ending in "%s" also lands here.
                tvMonthDays.setText(MessageFormat.format(getStrings(R.string.drive_lable_this_month_num),monthInfo.validDayNum));
            }

            for (TrackDayInfo temp:monthInfo.days) {
                dataList.add(new SimpleChartLineView.CLData(temp.monthDay,temp.score));
            }
        }
        chartLine.setDatas(hLine,vLine,dataList);
    }

    /**
     * Chains the intro animation big → middle → small → top, and each circle's onAnimationEnd
     * starts the next one.
     */
    private void startAnimCricle(View target){
        final View anim = target;
        View next = null;
        boolean scale = true;
        //比例
        float sp = 1f;
        if(target.equals(ivCircleBig)){
            next = ivCircleMiddle;
            // Each scale factor is the ratio of the enclosing size to the circle's own width, so
            // the circle starts that many times larger and shrinks to normal; for example a
            // 400-wide parent and a 200-wide big circle give 2, so it scales from 2x to 1x.
            sp = ((View)ivCircleBig.getParent()).getWidth() * 1f/ivCircleBig.getWidth();
            // The first step hides all four circles and the score views; each circle becomes
            // visible again only as its own animation starts.
            ivCircleBig.setVisibility(View.INVISIBLE);
            ivCircleMiddle.setVisibility(View.INVISIBLE);
            ivCircleSmall.setVisibility(View.INVISIBLE);
            ivCircleTop.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.ii_score).setVisibility(View.GONE);
            tvDriveDesc.setVisibility(View.GONE);
        }else if(target.equals(ivCircleMiddle)){
            next = ivCircleSmall;
            sp = ivCircleBig.getWidth() * 1f/ivCircleMiddle.getWidth();
        }else if(target.equals(ivCircleSmall)){
            next = ivCircleTop;
            sp = ivCircleMiddle.getWidth() * 1f/ivCircleSmall.getWidth();
        }else if(target.equals(ivCircleTop)){
            tvDriveDesc.setVisibility(View.VISIBLE);
            // The top circle rotates from -30 degrees to 0 instead of scaling, and it shows the
            // description text as it starts.
            scale = false;
        }
        Animation anime;
        if(scale){
            anime = new ScaleAnimation(sp, 1, sp, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }else{
            anime = new RotateAnimation(-30, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anime.setRepeatCount(0);
        anime.setDuration(300);
        anim.startAnimation(anime);
        final View nextView = next;
        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                anim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextView != null) {
                    startAnimCricle(nextView);
                }else{
                    // Only the last circle has no next view, so the score block reappears only
                    // after the whole chain ends, which is the condition onClick checks before
                    // sharing.
                    rootView.findViewById(R.id.ii_score).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void tabFragmentAppear(boolean firstAppear) {

    }

    @Override
    protected boolean isTabBarHidden() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstInit){
            isFirstInit = false;
            // Delayed by 40 ms and run only on the first resume; the widths read in
            // startAnimCricle come from the laid-out views.
            runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimCricle(ivCircleBig);
                }
            },40);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_share_btn){
            //分享
            if(!isDataLoadOk){
                return;
            }
            //分数信息未显示
            View iiScore = rootView.findViewById(R.id.ii_score);
            // Blocks sharing while the intro animation is still running and the score block is
            // hidden.
            if(iiScore.getVisibility() != View.VISIBLE){
                return;
            }
            // The snapshot file name comes from the user's flag plus ".jpg", and older snapshots
            // are deleted before the new one is written.
            VSingleFile.SFResult saveFile = VSingleFile.getSingle(VSingleFile.SFKey.snapshot_drive_score,user.getFlag() + ".jpg");
            saveFile.delHistorys(true);
            // The share button is hidden while the bitmap is captured so it does not appear in the
            // image, then restored.
            v.setVisibility(View.GONE);
            Bitmap bitmap = ImgUtils.loadBitmapFromView(rootView);
            ImgUtils.saveBitmapToFile(bitmap, saveFile.targetPath);
            v.setVisibility(View.VISIBLE);
            File jpgFile = new File(saveFile.targetPath);
            // The share sheet opens only if the JPEG was actually written and the context is an
            // AbsActionbarActivity; otherwise the tap does nothing.
            if(jpgFile.exists() && getContext() instanceof AbsActionbarActivity) {
                String uri = VImage.makeImgLoaderUrl(jpgFile.getAbsolutePath());
                ShareUtils.getInstance().showShare(getContext(), false,"", Uri.parse(uri),ShareUtils.SHARE_TYPE_IMG);
            }
        }
    }
}

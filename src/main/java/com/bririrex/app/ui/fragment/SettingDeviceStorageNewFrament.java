/*
 * Shows the storage card state of one connected device and lets the user format the card.
 * setParameters must run first, because it supplies the device, the services and the stats object
 * that the other methods read. onCreateView then either returns a not-connected placeholder, or
 * binds the storage views and registers for format and card alarm messages. Each onResume and each
 * arriving message runs initData, which fetches the stats in the background and then fills either
 * the smart-card panel or the dated line chart. updateAralm then refreshes the warnings and the
 * format dialog. Two timers post ticks to uiHandler: one animates the health arc and one advances
 * the format progress shown in formatWaitDlg.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.ArcProgressView;
import com.bririrex.app.ui.widget.CircleChartView;
import com.bririrex.app.ui.widget.LineChartView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SdcardFormattingDig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * 设置-存储-新版
 */
public class SettingDeviceStorageNewFrament extends AbsFragment implements IMsgObserver {

    private TextView totalSizeTv;
    private TextView formatTv;

    private TextView curUsedSizeTv;
    private TextView lastUsedSizeTv;
    private CircleChartView storageStatisticInfo;
    private LineChartView oldSizeUsedChart;
    private ArcProgressView newSdHealthCheckChart;

    private TextView smartSpareLifeTimeTv;
    private TextView smartConcumLifeTmTv;
    private TextView smSpareBuclokcNumTv;
    private TextView smConcumNumTv;
    private ImageView sdcardTypeIcon;

    /**
     * Set by updateAralm when a smart-card wear alarm (spare lifetime or backup blocks) is active;
     * it decides whether smartWarnTv is shown.
     */
    private boolean isSmartCardWarn;
    /**
     * Set by updateAralm when a capacity or card-fault warning applies; it decides whether
     * sdWarnTv is shown. Both flags are reset to false on every call.
     */
    private boolean isContainWarn;

    private DeviceService devService;
    private Device device;
    private DeviceParamInfo info;

    private String tag = SettingDeviceStorageNewFrament.class.getSimpleName();
    private AlarmService alarmMgr;
    private RemoteResStatis remoteStatis;

    private TextView sdWarnTv;

    /* 提示信息 */
    private TextView smartWarnTv;

    /**
     * 等待进度指示
     */
    private View waitInd;

    /**
     * Filled by setParameters and by each initData run. In the non-smart case it is sorted by date
     * before it reaches the line chart.
     */
    private List<RemoteResStatis.ShowCameraInfo> pieInfos;  //用于饼图显示,按日期显示

    /**
     * Holds the format confirmation dialog while it is open. The dialog's listeners set it back to
     * null, so a non-null, showing value blocks a second dialog.
     */
    private InfoSimpleDlg confirmDlg;

    /** 刷新健康度的改变 */
    public static final int  HEALTH_SCORE_FRESH    			  = 1;

    public static final int  FRESH_FORMAT_PTROGRESS           = 2;

    /**
     * Full length of the format progress animation. startFormatTimer divides it by 100, giving one
     * tick every 400 ms, so 100 ticks take about 40 s.
     */
    public static final int  FRESH_FORMAT_PROGRESS_DURATION   = 40 * 1000;

    /** 时间间隔 */
    public static final int HEALTH_SCORE_FRESH_TIME       = 5000;

    //格式化等待对话框
    private SdcardFormattingDig formatWaitDlg;

    /**
     * Receives the messages that the timer threads post and applies them to views.
     * HEALTH_SCORE_FRESH reads the progress field rather than msg.arg1, and stops the timer once
     * progress equals newSdHealthScore. FRESH_FORMAT_PTROGRESS relies on formatWaitDlg being
     * created before startFormatTimer posts its ticks.
     */
    private WeakHandler<SettingDeviceStorageNewFrament> uiHandler = new WeakHandler<SettingDeviceStorageNewFrament>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HEALTH_SCORE_FRESH:
                    newSdHealthCheckChart.setProgress(progress);
                    if(progress == newSdHealthScore){
                        progress = 0;
                        stopHealthScoreTimer();
                    }
                    break;

                case FRESH_FORMAT_PTROGRESS:
                    formatWaitDlg.setProgress(formatProgress);

                    break;
            }
        }
    };

    private LinearLayout curLastSizelayout;

    private RelativeLayout newSdcardInfo;

    /**
     * Limits the query-failure toast to the first load, so later refreshes triggered by messages
     * stay silent.
     */
    private boolean isFirstInitData = true; //是否首次加载数据

    /**
     * Health score from 0 to 100, computed by initNewSdcardInfo. It is also the end point and the
     * period divisor of the health animation.
     */
    private int newSdHealthScore;


    private void createFormatWaitDlg(){
        // A new dialog is built on each call; updateFormatState dismisses the previous one first.
        formatWaitDlg = new SdcardFormattingDig(context, "sdcard_storage_format_wait");
        formatWaitDlg.show(60);
    }

    private void disMissFormatWaitDlg(){
        // Resets the tick count so the next dialog starts at zero. The format timer is not stopped
        // here.
        formatProgress = 0;
        if(formatWaitDlg != null){
            formatWaitDlg.dismiss();
        }
    }

    private void startHealthScoreTimer(){
        // Stopping first keeps at most one health timer running.
        stopHealthScoreTimer();
        healthScroeTimer = new VTimer("refersh_health_score");
        healthScroeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                //每次进度加1,约HEALTH_SCORE_FRESH_TIME毫秒到达健康度值
                progress++;
                Message message = Message.obtain();
                message.arg1 = progress;
                message.what = HEALTH_SCORE_FRESH;
                uiHandler.sendMessage(message);
            }
        }, 0, HEALTH_SCORE_FRESH_TIME/newSdHealthScore);
    }

    private void stopHealthScoreTimer(){
        // Cancels and purges the timer, then clears the reference so a later start can create a
        // fresh one.
        if(healthScroeTimer != null){
            healthScroeTimer.cancel();
            healthScroeTimer.purge();
            healthScroeTimer = null;
        }

    }

    private VTimer healthScroeTimer;

    /**
     * Incremented once per format timer tick and shown by formatWaitDlg. It goes back to 0 only in
     * disMissFormatWaitDlg.
     */
    private int formatProgress = 0;
    private VTimer formatTimer;

    /**
     * 启动格式化进度计时器,进度从0开始
     */
    private void startFormatTimer(){
        // Only one format timer may run at a time, so any existing timer is stopped first.
        stopFormatTimer();
        formatTimer = new VTimer("format_storage_timer");
        formatTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                formatProgress++;
                Message message = Message.obtain();
                message.what = FRESH_FORMAT_PTROGRESS;
                uiHandler.sendMessage(message);
            }
        }, 0, FRESH_FORMAT_PROGRESS_DURATION/100);
    }

    /**
     * 在结束的时候调用此函数
     */
    private void stopFormatTimer(){
        if (formatTimer != null) {

            formatTimer.purge();
            formatTimer.cancel();
            formatTimer = null;
        }
    }
    private int progress = 0;       //健康度动画当前进度

    /**
     * Parses a yyyy-MM-dd string into epoch milliseconds for sorting. If parsing fails, the stack
     * trace is printed and the time of the call is returned, so an unparseable entry sorts as if
     * dated now.
     */
    private long getTimeFromDataStr(String str){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = df.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public void setParameters(Object param) {
        // param must be a Device, or the cast throws. devService and alarmMgr are set here and
        // later used by registerMsg and onDestroy, so this must run before the view is created.
        device = (Device) param;
        devService = AppLib.getInstance().devMgr;
        info = device.params;
        remoteStatis = device.resStatis;
        // Seeds the list from the device's playback list so it is non-null before the first
        // initData finishes.
        pieInfos = remoteStatis.getNewShowInfoList(AppLib.getInstance().liveMgr.getDevPlaybackList(device));
        alarmMgr = AppLib.getInstance().alarmMgr;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_storage);
    }

    @Override
    protected boolean isStatisticsEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View noConnectView;
        // A missing or disconnected device gets a full-size placeholder. No views are bound and
        // nothing is registered, and onResume also returns early for the same condition.
        if (device == null || !device.isConnected) {
            noConnectView = inflater.inflate(R.layout.dev_unconnect_layout, null);
            noConnectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return noConnectView;
        }

        View view = inflater.inflate(R.layout.setting_fragment_device_new_storage_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        totalSizeTv = (TextView) view.findViewById(R.id.storage_sum_size);
        formatTv = (TextView) view.findViewById(R.id.format_sdcard_btn);
        sdWarnTv = (TextView) view.findViewById(R.id.sdcard_warn_info);

        //存储使用详情
        storageStatisticInfo = (CircleChartView) view.findViewById(R.id.stroage_size_used_detail);
        curLastSizelayout = (LinearLayout) view.findViewById(R.id.storage_last_cur_used);
        curUsedSizeTv = (TextView) view.findViewById(R.id.storage_current_used_size);
        lastUsedSizeTv = (TextView) view.findViewById(R.id.storage_last_used_size);

        oldSizeUsedChart = (LineChartView) view.findViewById(R.id.old_sdcard_size_used_chart);
        // Two build flags choose the chart colour. The second check runs later, so its colour wins
        // if both flags hold.
        if(GlobalConfig.isVolvoVersion()){
            oldSizeUsedChart.setPaintColor(R.color.blue_007bcd);
        }
        if (GlobalConfig.isCustomVersion()){
            oldSizeUsedChart.setPaintColor(R.color.comm_theme_color);
        }

        newSdcardInfo = (RelativeLayout) view.findViewById(R.id.new_sdcard_detail_layout);
        newSdHealthCheckChart = (ArcProgressView) view.findViewById(R.id.sdcard_used_progerss_show);

        smartWarnTv = (TextView) view.findViewById(R.id.card_need_update_tip);
        smartSpareLifeTimeTv = (TextView) view.findViewById(R.id.spare_lifetime_data);
        smartConcumLifeTmTv = (TextView) view.findViewById(R.id.lifetime_used_data);
        smSpareBuclokcNumTv = (TextView) view.findViewById(R.id.spare_backup_block_data);
        smConcumNumTv = (TextView) view.findViewById(R.id.backup_block_used_data);
        sdcardTypeIcon = (ImageView) view.findViewById(R.id.sdcard_type_icon);

        waitInd = view.findViewById(R.id.wait_progress);

        // Registration happens after all views are bound, because every message leads to initData,
        // which writes to them.
        registerMsg();  //注册消息监听
        initListener();

        return view;
    }

    /**
     * Rebuilds both warning lines from scratch. The capacity warning is set first, then every key
     * in the alarm map is examined. A later matching key overwrites warnStr or warnTip, so the
     * text shown comes from the last match in the map's iteration order. The need-format and
     * unavailable alarms also replace the total size with the unknown text, which overrides the
     * value initData has just written.
     */
    private void updateAralm() {
        isContainWarn = false;
        isSmartCardWarn = false;
        String warnStr = "";
        String warnTip = "";
        // sd卡容量预警
        boolean isArrive = remoteStatis.isDataValid() && remoteStatis.isArriveWarn();
        // The capacity warning needs valid data, the arrive-warn flag and a device for which
        // DevVerConst.isUpdateFormatSDCard is true.
        if (isArrive && DevVerConst.isUpdateFormatSDCard(device)) {
            isContainWarn = true;
            warnStr = getStrings(R.string.storage_con_size_camera_clean_promp);
        } else{
            isContainWarn = false;
        }

        // Only the keys of alarmMgr.alarmMap are read, through a raw AbstractMap cast. Each key is
        // unboxed for the switch.
        for (Iterator<Integer> iterator = ((AbstractMap) alarmMgr.alarmMap).keySet().iterator(); iterator.hasNext();) {
            switch (iterator.next()) {
                case GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_notfound);
                    isContainWarn = true;
                    break;
                case GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_need_format);
                    isContainWarn = true;
                    totalSizeTv.setText(getStrings(R.string.comm_unknown));
                    break;
                case GlobalMsgID.SD_DEVICE_FULL_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_full);
                    isContainWarn = true;
                    break;
                case GlobalMsgID.SD_DEVICE_UNAVAILABE_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_error);
                    isContainWarn = true;
                    totalSizeTv.setText(getStrings(R.string.comm_unknown));
                    break;
                case GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_insert_error);
                    isContainWarn = true;

                    break;
                case GlobalMsgID.SD_DEVICE_RECORD_ALARM:
                    warnStr = getStrings(R.string.storage_con_dev_sdcard_full);
                    isContainWarn = true;

                    break;
                case GlobalMsgID.SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM:
                    //显示新卡提示预警
                    warnTip = String.format(getStrings(R.string.tfcard_storage_spare_lifetime_not_enought_for_devicelist), 24);
                    isSmartCardWarn = true;

                    break;
                case GlobalMsgID.SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM:
                    //显示新卡提示预警
                    warnTip = String.format(getStrings(R.string.tfcard_storage_backup_block_not_enought_for_devicelist), 2);
                    isSmartCardWarn = true;

                    break;
            }
        }
        if (isContainWarn) {
            sdWarnTv.setVisibility(View.VISIBLE);
            sdWarnTv.setText(warnStr);
        } else {
            sdWarnTv.setVisibility(View.GONE);
        }

        if(isSmartCardWarn){
            smartWarnTv.setVisibility(View.VISIBLE);
            smartWarnTv.setText(warnTip);
        }else{
            smartWarnTv.setVisibility(View.GONE);
        }
        // Runs on every refresh, so the format dialog follows remoteStatis.isSDcardFormating.
        updateFormatState();
    }

    /**
     * 更新格式化状态,格式化显示对话框、进度条
     */
    private void updateFormatState(){
        // If formatting is in progress and the dialog is already open, it is left alone so its
        // timer and progress keep running. For example, the first refresh during formatting
        // creates the dialog, later refreshes return here, and the first refresh after formatting
        // ends dismisses it and stops the timer.
        if(remoteStatis.isSDcardFormating && (formatWaitDlg != null && formatWaitDlg.isShowing())){
            //之前格式化对话框已经显示
            return;
        }
        // Dismisses any open dialog and resets progress before deciding whether a new dialog is
        // needed.
        disMissFormatWaitDlg();
        if(remoteStatis.isSDcardFormating){
            createFormatWaitDlg();
            startFormatTimer();
        }else{
            stopFormatTimer();
        }
    }

    /**
     * Queries the stats off the UI thread, then fills the views in onPostExecute. waitInd is shown
     * in onPreExecute and hidden once the result is applied.
     */
    private void initData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {
                // If the device is disconnected, nothing is fetched and the previous remoteStatis
                // and pieInfos are kept for the UI pass.
                if (!device.isConnected) {
                    return null;
                }

                remoteStatis = devService.getRemoteStorageStatis(device);
                // For devices where isUpdateFormatSDCard is false, event counts and per-day file
                // sizes are fetched, and the new statistics flag is set before the list is built.
                // Otherwise the list is built from the playback list.
                if(!DevVerConst.isUpdateFormatSDCard(device)){
                    devService.getDeviceEventNum(device);        //获取所有紧急文件个数
                    devService.getDevieStorageFileSize(device);  //获取分类分天数据
                    //更新表示数据逻辑
                    remoteStatis.isUseNewStatis = true;
                    pieInfos = remoteStatis.getNewShowInfoList();
                } else{
                    pieInfos = remoteStatis.getNewShowInfoList(AppLib.getInstance().liveMgr.getDevPlaybackList(device));
                }
                VLog.d(tag,"pieInfos:" + pieInfos + "pieInfos.size():" + pieInfos.size());

                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // If the fragment is not visible, no view is touched, and waitInd stays as it is.
                if(!isVisible())
                    return;
                waitInd.setVisibility(View.GONE);

                VLog.d(tag,"remoteStatis.isDataValid():" + remoteStatis.isDataValid());
                if(isFirstInitData){
                    isFirstInitData = false;
                    if(!remoteStatis.isDataValid()){
                        VToast.makeLong(R.string.query_fail);
                    }
                }
                //填充SD卡总容量
                String strSize = FileUtils.showFileSize(remoteStatis.storeAllSize);
                totalSizeTv.setText(strSize);
                VLog.d(tag,"remoteStatis.isSmartCard:" + remoteStatis.isSmartCard);
                //包括更新预警显示
                if(remoteStatis.isSmartCard){
                    //更新新的sd卡界面
                    newSdcardInfo.setVisibility(View.VISIBLE);
                    oldSizeUsedChart.setVisibility(View.GONE);
                    sdcardTypeIcon.setImageResource(R.drawable.sdcard_smart_type);
                    curLastSizelayout.setVisibility(View.VISIBLE);
                    initNewSdcardInfo();
                }else{
                    newSdcardInfo.setVisibility(View.GONE);
                    oldSizeUsedChart.setVisibility(View.VISIBLE);
                    curLastSizelayout.setVisibility(View.GONE);
                    setStorageStatisticsInfo();
                    sdcardTypeIcon.setImageResource(R.drawable.sdcard_normal_type);

                    // Sorts the entries by date, oldest first, so the line chart receives them in
                    // time order.
                    Collections.sort(pieInfos, new Comparator<RemoteResStatis.ShowCameraInfo>() {
                        @Override
                        public int compare(RemoteResStatis.ShowCameraInfo info1, RemoteResStatis.ShowCameraInfo info2) {
                            long time1 = getTimeFromDataStr(info1.dateStr);
                            long time2 = getTimeFromDataStr(info2.dateStr);
                            if (time1 > time2) {
                                return 1;
                            } else if (time1 < time2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    VLog.d(tag,"after sort pieInfos:" + pieInfos.toString());
                    oldSizeUsedChart.setShowInfos(pieInfos);
                }
                // Runs last, so alarm text, including the unknown total size, takes precedence
                // over the values written above.
                updateAralm();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitInd.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 设置图片、视频所占存储的比例显示
     */
    private void setStorageStatisticsInfo() {
        // Invalid data returns early and leaves the circle chart as it was.
        if (!remoteStatis.isDataValid()) {
            return;
        }
        // 图片所占角度
        int imgPres = (int)((double) remoteStatis.getImageSize() / remoteStatis.storeAllSize * 360.0);
        VLog.d(tag,"picPro:" + imgPres);
        // 视频所占角度
        int videoPres = (int)((double) remoteStatis.getVideoSize() / remoteStatis.storeAllSize * 360.0);
        VLog.d(tag,"videoPro:" + videoPres);
        storageStatisticInfo.setProgress(imgPres, videoPres);
    }

    /**
     * Only the first two list entries are used, in the list's current order. If entry 0 is marked
     * isToday, it supplies today's size and entry 1 the previous size. Otherwise today shows 0G
     * and entry 0 is shown as the previous size. An empty list shows 0G for both.
     */
    private void setCurLastStorageUsed(){
        if(pieInfos.size() == 0){
            //没数据显示为0
            curUsedSizeTv.setText("0G");
            lastUsedSizeTv.setText("0G");
        }else if(pieInfos.size() == 1){
            if(pieInfos.get(0).isToday){
                curUsedSizeTv.setText(FileUtils.showFileSize(pieInfos.get(0).size));
                lastUsedSizeTv.setText("0G");
            }else{
                curUsedSizeTv.setText("0G");
                lastUsedSizeTv.setText(FileUtils.showFileSize(pieInfos.get(0).size));
            }
        }else if(pieInfos.size() > 1){
            //第一个就是当天
            if(pieInfos.get(0).isToday){
                curUsedSizeTv.setText(FileUtils.showFileSize(pieInfos.get(0).size));
                lastUsedSizeTv.setText(FileUtils.showFileSize(pieInfos.get(1).size));
            }else{
                curUsedSizeTv.setText("0G");
                lastUsedSizeTv.setText(FileUtils.showFileSize(pieInfos.get(0).size));
            }
        }
    }

    /**
     * Fills the smart-card fields, the usage row and the circle chart, then picks a good or bad
     * score. The displayed spare lifetime is computed here as lifeTime minus consumeLifeTime,
     * while the good/bad test reads the spareLifeTime field.
     */
    private void initNewSdcardInfo(){
        VLog.d(tag,"remoteStatis:" + remoteStatis.toString() );
        smartSpareLifeTimeTv.setText(String.valueOf(remoteStatis.lifeTime - remoteStatis.consumeLifeTime));
        smartConcumLifeTmTv.setText(remoteStatis.consumeLifeTime + "h");
        smSpareBuclokcNumTv.setText(String.valueOf(remoteStatis.backUpBlockSpareNum));
        smConcumNumTv.setText(remoteStatis.backUpBlockUsedNum + getString(R.string.tfcard_storage_smart_backup_block_unit));

        //大小使用详情的显示
        setCurLastStorageUsed();
        //显示各种视频占比
        setStorageStatisticsInfo();

        //新卡健康度检测,如果smartCard=true
        if(remoteStatis.spareLifeTime >= 24
                && remoteStatis.backUpBlockSpareNum >= 2){
            //剩余寿命和备用块都足够,认为是好卡
            VLog.d(tag,"is good sdcard");
            newSdHealthCheckChart.setSdcardBad(false);

            //更新newSdHealthScore健康度值
            newSdHealthScore = getNewSdcardScore();
        }else{
            //坏卡
            VLog.d(tag,"is bad sdcard");
            newSdHealthCheckChart.setSdcardBad(true);
            //更新newSdHealthScore健康度值
            newSdHealthScore = getNewcardBadScore();
        }
        VLog.d(tag,"newSdHealthScore:" + newSdHealthScore);
        // The arc is set straight to the final score; no animation timer is started here.
        newSdHealthCheckChart.setProgress(newSdHealthScore);
    }

    /**
     * 获取新卡的时候显示的健康度
     */
    private int getNewSdcardScore(){
        // Averages the remaining-lifetime fraction and the spare-block fraction, scales the result
        // to 100 and truncates it. For example, lifeTime 1000 with 500 consumed gives 0.5, and 3
        // spare with 1 used gives 0.75; (0.5+0.75)/2*100 = 62.5, returned as 62. A zero lifetime
        // or a zero block total returns 0 and avoids division by zero.
        int score;
        int lifeTime = this.remoteStatis.lifeTime;
        int consumeLifeTime = this.remoteStatis.consumeLifeTime;
        int spareLifeTime = lifeTime - consumeLifeTime;

        int backup = this.remoteStatis.backUpBlockSpareNum;
        int usedbackup = this.remoteStatis.backUpBlockUsedNum;
        if(lifeTime==0 || backup+usedbackup==0) return 0;
        score = (int) (((double) spareLifeTime / lifeTime + (double) backup/(backup+usedbackup))/2 * 100);
        return score;
    }

    /**
     * 获取坏卡的时候显示的健康度
     */
    private int getNewcardBadScore(){
        int score;
        int lifeTime = this.remoteStatis.lifeTime;
        int consumeLifeTime = this.remoteStatis.consumeLifeTime;

        int backup = this.remoteStatis.backUpBlockSpareNum;
        int usedbackup = this.remoteStatis.backUpBlockUsedNum;
        if(lifeTime==0 || backup+usedbackup==0) return 0;
        score = (int) (((double) consumeLifeTime / lifeTime + (double) usedbackup/(backup+usedbackup))/2 * 100);
        return score;
    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        // Every registered message, whatever its id, leads to a full refresh. The refresh is
        // posted to the global UI handler so that initData starts from the main thread.
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }

        });
        return false;
    }

    /**
     * 监听消息
     */
    private void registerMsg() {
        // Format results come from the device service and card alarms from the alarm service.
        // onDestroy unregisters this fragment from both.
        devService.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
        devService.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_FULL_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_UNAVAILABE_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_RECORD_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_SMART_LIFETIME_NOT_ENOUGH_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_SMART_BACKUP_BLOCK_NOT_ENOUGH_ALARM, this);
    }

    private void handleFormatSDCard() {
        // An open confirmation dialog blocks a second one.
        if (confirmDlg != null && confirmDlg.isShowing()) {
            return;
        }
        String msg;
        // The dialog text depends on the device: an active edog state takes priority, then three
        // specific model strings from VerConstant.modeMatchMethod, then the default confirmation.
        if (device.params.edogStatus == DeviceParamInfo.EDOG_OPEN_WITH_DATA || device.params.edogStatus == DeviceParamInfo.EDOG_OPEN_NO_DATA) {
            msg = getStrings(R.string.storage_con_dev_sdcard_format_edog_hint);
        }else if(VerConstant.modeMatchMethod(device).equals("BelteTix Mini3") || VerConstant.modeMatchMethod(device).equals("BelteTix miniONE")
                || VerConstant.modeMatchMethod(device).equals("BelteTix mix3")){
            msg = getStrings(R.string.storage_con_dev_sdcard_format_confirm_emmc);
        	}else {
            msg = getStrings(R.string.storage_con_dev_sdcard_format_confirm);
        }

        confirmDlg = DialogUitls.createConfirmDlg(getActivity(), msg);
        confirmDlg.isBackCancel = true;
        confirmDlg.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check guards against a click arriving after the dialog was already
                // closed and cleared.
                if (confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
                // If the device has disconnected, the dialog just closes and no format request is
                // sent.
                if (device.isConnected) {
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(Object... params) {
                            return devService.formatDeviceSDCard(device).faultNo;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            if(!isVisible())
                                return;
                            // A faultNo of 0 means the request was accepted. The flag is set
                            // locally so the wait dialog and its timer start at once, without
                            // waiting for the next stats refresh.
                            if (result == 0) {
                                remoteStatis.isSDcardFormating = true;
                                updateFormatState();
                                VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                            } else {
                                VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                            }
                        }
                    });
                }
            }
        });
        confirmDlg.setSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmDlg == null){
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
            }
        });
        confirmDlg.isBackCancel = true;
        confirmDlg.show();
    }

    /**
     * Under the first build flag checked in GlobalConfig, only a user bound to the device may
     * format: an unbound device and a device bound by another user each get their own toast.
     * Otherwise, a press while formatting shows the in-progress toast instead of a second request.
     */
    private void initListener() {
        formatTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalConfig.isVolvoVersion()) {
                    if (!device.isBinded() && !device.isOtherBinded()) {
                        VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                        return;
                    } else if (!device.isBinded() && device.isOtherBinded()) {
                        VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                        return;
                    }
                }
                if(remoteStatis.isSDcardFormating){
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                }else{
                    handleFormatSDCard();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device == null || !device.isConnected) {
            return;
        }
        // Data is reloaded on every resume, so returning to the screen shows fresh stats.
        initData();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both services, stops the format timer and destroys uiHandler, so no
        // timer tick or message reaches this fragment after it is destroyed.
        alarmMgr.unRegister(this);
        devService.unRegister(this);
        stopFormatTimer();
        uiHandler.destroy();
    }

}

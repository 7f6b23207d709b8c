/*
 * Shows the data-flow usage and activation state of one device's SIM card and lets the user
 * activate the card. onCreate looks the Device up from the extra_uuid and extra_bssid extras,
 * binds the views and shows or hides the no-network bar. On each resume, and only for a custom SIM
 * card, it asks networkMgr for an internet connection. Once connected it starts background tasks
 * through VodService that query flow, rate plans and life state. Each task ends on onPostExecute,
 * which re-reads dev.simCardParamInfo to redraw the wave ball, the labels or the enable button.
 * Activation follows the same path: connect, call firstActivateDev, then query again; uiHandler
 * carries network-bar refresh requests.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.vod.model.BoughtRatePlan;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.WaveBallView;
import com.bririrex.app.ui.widget.dialog.SimFirstActivateSucDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * 云适配流量卡信息管理
 */
public class SimManage4UcpaasActivity extends AbsActionbarActivity implements OnClickListener {

    /**
     * Log tag passed to every VLog call in this class.
     */
    public static final String tag = "SimManage4UcpaasActivity";

    /**
     * Message code for uiHandler; its handling runs refreshNetworkTip.
     */
    private static final int REFRESH_NETWORK_TIP = 1;
    /**
     * Passed to WaitingDialog.show only in doInternetToGetFlow; activateSimcard passes 5000
     * directly instead.
     */
    private static final int DLG_SHOW_TIME = 30;//查询连接互连网络的最长等待时间
    private LinearLayout flowUseDetailLy, flowHandleLy;
    private TextView totalFlowTv, usedFlowTv,tvUsedFlowThisMonth,tvFlowAlarm;
    private LinearLayout setNetworkLy;
    private Button simEnableBtn;
    private TextView enbleTip;
    /**
     * Held against this activity through WeakHandler; both connect listeners post
     * REFRESH_NETWORK_TIP here, and onDestroy calls destroy on it.
     */
    public WeakHandler<SimManage4UcpaasActivity> uiHandler = new WeakHandler<SimManage4UcpaasActivity>(this) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_NETWORK_TIP:
                    refreshNetworkTip();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Set to this in onCreate; the anonymous listeners and tasks use it to build dialogs.
     */
    private Context context;
    private VodService vodMgr;
    private DeviceService devMgr;
    /**无网络时提示条*/
    private RelativeLayout networkTip;
    private TextView tvFlowExpiryDate;
    /**
     * Looked up in onCreate from the intent extras; initView and onResume check it for null before
     * reading simCardParamInfo, and initData only runs from onResume's non-null branch.
     */
    private Device dev;
    private WaveBallView waveBallView;

    //支持流量卡视图ui
    private View viewSupprotSimCard,viewNotSupportSimCard;
    /**
     * 激活sim卡
     */
    private void activateSimcard() {
        // Both onPreConn and onConnectResult start the activation when connectRet is true, so
        // whichever of them sees a connection starts firstActivateDev.
        networkMgr.startInternetConnectTask(new NetworkConnectListener() {

            @Override
            public boolean onPreConn(boolean connectRet, boolean isUcpaasCameraNet) {
                // Already connected: deviceDisconnected(dev) is called first, as onCreate does,
                // and then the activation task starts; connectRet is returned to networkMgr.
                if (connectRet) {
                    devMgr.deviceDisconnected(dev);
                    activateSimcardWhenNetOk(isUcpaasCameraNet);
                } else {
                    // Not connected: any open dialog is closed and a waiting dialog is shown with
                    // a 5000 argument while the switch to internet is attempted.
                    VDialog.dismissAll();
                    WaitingDialog.createGeneralDialog(context,getString(R.string.comm_con_wait_internet_switch)).show(5000);
                }
                return connectRet;
            }

            @Override
            public void onConnectResult(boolean connectRet, boolean isUcpaasCameraNet) {
                // Failure only toasts; success repeats the disconnect-then-activate path. Both
                // branches then close dialogs and post REFRESH_NETWORK_TIP so the no-network bar
                // matches the new state.
                if (!connectRet) {
                    VDialog.dismissAll();
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                } else {
                    devMgr.deviceDisconnected(dev);
                    activateSimcardWhenNetOk(isUcpaasCameraNet);

                }
                VDialog.dismissAll();
                uiHandler.sendEmptyMessage(REFRESH_NETWORK_TIP);
            }

            // Exceptions from the connect task are ignored here, and onConnecting returns false.
            @Override
            public void onException(int code) {

            }

            @Override
            public boolean onConnecting() {
                return false;
            }
        });
        
    }

    /**
     * Runs firstActivateDev(dev) off the UI thread; a result of 0 counts as success and anything
     * else as failure.
     */
    private void activateSimcardWhenNetOk(final boolean isUcpaasCameraNet) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            // Chooses, on success, between the SimFirstActivateSucDialog branch and the plain
            // toast branch.
            boolean isFirstActivate = true;
            protected void onPreExecute() {
                // The enable button stops taking taps while the request runs, so a second tap
                // cannot start a second activation.
                simEnableBtn.setClickable(false);
            }
            
            @Override
            protected Integer doInBackground(Object... params) {
                int err = -1;
                isFirstActivate = true;
                err = vodMgr.firstActivateDev(dev);
                return err;
            }

            @Override
            protected void onPostExecute(Integer err) {
                // On success the button stays unclickable and initRatePlanLy decides its
                // visibility later; on failure it is made clickable again so the user can retry.
                if (err == 0) {
                    if(isFirstActivate){
                        SimFirstActivateSucDialog tipDlg = new SimFirstActivateSucDialog(context);
                        // The dialog text depends on lifeState. "ACTIVATED_NAME" gets a free-flow
                        // message, built per ratePlanType: the months variant passes freeMonths
                        // and then the flow string, the days variant passes the flow string and
                        // then freeDays. Any other plan type falls back to the days text.
                        if("ACTIVATED_NAME".equals(dev.simCardParamInfo.lifeState)){
                            if(dev.simCardParamInfo.ratePlanType == SimCardParamInfo.RATE_PLAN_TYPE_MONTHS){
                                tipDlg.setFlowGiveTipTvText(String.format(getString(R.string.sim_first_activate_give_flow_tip), dev.simCardParamInfo.freeMonths,
                                        SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.freeRatePlan)));
                            }else if(dev.simCardParamInfo.ratePlanType == SimCardParamInfo.RATE_PLAN_TYPE_DAYS){
                                tipDlg.setFlowGiveTipTvText(String.format(getString(R.string.sim_first_activate_give_flow_tip_days), SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.freeRatePlan),
                                        dev.simCardParamInfo.freeDays));
                            }else{
                                tipDlg.setFlowGiveTipTvText(String.format(getString(R.string.sim_first_activate_give_flow_tip_days), SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.freeRatePlan),
                                        dev.simCardParamInfo.freeDays));
                            }
                        }else{
                            // Any other life state gets the text without a flow gift.
                            tipDlg.setFlowGiveTipTvText(getString(R.string.sim_first_activate_no_flow_tip));
                        }
                        
                        // The refresh waits until the user closes the dialog. It updates the
                        // enable button, then starts the server flow query and the rate plan query
                        // as two separate tasks.
                        tipDlg.setUserKnowCallback(new SimFirstActivateSucDialog.UserKnowCallback() {
                            
                            @Override
                            public void userKnowDone() {
                                initRatePlanLy();
                                queryFlowfromSerOrDev(true);//重新查询后者再查询套餐
                                querySimRatePlan();
                            }
                        });
                        tipDlg.show();
                    }else{
                        // No dialog in this branch, so the same three refresh steps run at once.
                        VToast.makeShort(R.string.sim_activated_successed);//激活成功	


                        initRatePlanLy();
                        queryFlowfromSerOrDev(true);//重新查询后者再查询套餐
                        querySimRatePlan();
                        
                    }
                } else {
                    simEnableBtn.setClickable(true);
                    VToast.makeShort(R.string.sim_activated_failed);//激活失败
                }

            }
        });
    }

    /**
     * 检查sim卡激活状态
     */
    private void checkSimState() {
        // Asks the server for the card's life state in the background. onPostExecute redraws the
        // enable button whatever the result, from whatever dev now holds.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                int ret =- 1;
                ret = vodMgr.checkSimcardLifeState(dev);
                return ret == 0;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                initRatePlanLy();
            }
        });

    }

    /**查询流量从互联网*/
    private void doInternetToGetFlow(){
        // Mirrors activateSimcard: whichever callback sees a connection starts the flow, rate plan
        // and life state queries. The three tasks are independent, so they may finish in any
        // order.
        networkMgr.startInternetConnectTask(new NetworkConnectListener() {
            
            @Override
            public boolean onPreConn(boolean connectRet, boolean isUcpaasCameraNet) {
                String msg = getString(R.string.comm_con_wait_internet_switch);
                if(connectRet){
                    queryFlowfromSerOrDev(true);//重新查询后者再查询套餐
                    querySimRatePlan();
                    checkSimState();
                }else{
                    msg = getString(R.string.comm_con_wait_internet_switch);
                    VDialog.dismissAll();
                    // The waiting dialog stays up for DLG_SHOW_TIME while the connect task keeps
                    // trying.
                    WaitingDialog.createGeneralDialog(context, msg).show(DLG_SHOW_TIME);
                }
                return connectRet;
            }
            
            @Override
            public void onConnectResult(boolean connectRet, boolean isUcpaasCameraNet) {
                // On failure the wave ball is redrawn from the values dev already holds, so the
                // screen still shows the last known remaining flow.
                if (!connectRet) {
                    WaitingDialog.dismissGeneralDialog();
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    initFlowWaveBallView();
                }else{
                    VDialog.dismissAll();
                    queryFlowfromSerOrDev(true);//重新查询后者再查询套餐
                    querySimRatePlan();
                    checkSimState();
                }
                // Posted on both outcomes so the no-network bar is updated after every attempt.
                uiHandler.sendEmptyMessage(REFRESH_NETWORK_TIP);
            }
            
            @Override
            public void onException(int code) {
                
            }
            
            @Override
            public boolean onConnecting() {
                return false;
            }
        });
        
    }

    /**初始化数据*/
    private void initData() {
        // Starts the connect-and-query chain, then at once draws the labels and enable button from
        // cached dev values. The async results redraw them again when they arrive.
        VLog.d(tag , "----initData():"+System.currentTimeMillis() + "dev.isConnected:"+ dev.isConnected);
        doInternetToGetFlow();
        initFlowTip();
        initRatePlanLayout();
        initRatePlanLy();
    }

    /**初始化显示模块*/
    private void initDisplay() {
        refreshNetworkTip();
    }

    //流量是否开启欠费提醒
    private void initFlowAlarm(){
        // The alarm line shows only when the card is in flow alarm and not overdue; an overdue
        // card hides it. The 50.0 passed to getFlowShowStr is fixed and not read from dev.
        if(dev != null && dev.simCardParamInfo.isFlowAlarm() && !dev.simCardParamInfo.isFlowOverdue()){//流量预警并且未欠费
            tvFlowAlarm.setVisibility(View.VISIBLE);
            tvFlowAlarm.setText(MessageFormat.format(getString(R.string.sim_card_flow_alarm_tip), SimCardParamInfo.getFlowShowStr(50.0)));
        }else{
            tvFlowAlarm.setVisibility(View.GONE);
        }
    }
    //初始化流量信息初始化
    private void initFlowTip(){
        totalFlowTv.setText(SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.dataTotalTraffic));
        usedFlowTv.setText(SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.dataUsedTraffic));
        tvUsedFlowThisMonth.setText(SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.dataUsedThisMonth));
        // Not-activated is checked first, so a card that was never activated shows no expiry row,
        // even when isFlowOverdue would also be true.
        if(dev.simCardParamInfo.isNotActivate()){
            tvFlowExpiryDate.setVisibility(View.GONE);
        }else if(dev.simCardParamInfo.isFlowOverdue()){
            tvFlowExpiryDate.setVisibility(View.VISIBLE);
            tvFlowExpiryDate.setText(R.string.sim_card_flow_overdue_tip);
        }else{
            tvFlowExpiryDate.setVisibility(View.VISIBLE);
            tvFlowExpiryDate.setText(MessageFormat.format(getString(R.string.sim_card_flow_expiry_date), formatTime(dev.simCardParamInfo.expiryDate)));
        }
    }

    /**
     * For the zh_CN app language the date uses a pattern with Chinese year, month and day
     * characters; other languages get TimeUtils.formatDate. Both calls pass true as the second
     * argument.
     */
    private String formatTime(long time) {
        if ("zh_CN".equals(LanguageMgr.getAppLanStr())) {
            return TimeUtils.format(time, "yyyy年MM月dd日", true);
        }
        return TimeUtils.formatDate(time, true);
    }
    /**初始化流量球*/
    private void initFlowWaveBallView(){
        VLog.d(tag , "----initFlowWaveBallView:"+System.currentTimeMillis());
        // The centre text is the remaining flow, formatted by getFlowShowStr.
        String dataStr = SimCardParamInfo.getFlowShowStr(dev.simCardParamInfo.dataRemainTraffic);
        waveBallView.setFlowDataStr(dataStr);
        // A zero total skips the division and sets the percent to 0.0, so there is no
        // divide-by-zero.
        if(dev.simCardParamInfo.dataTotalTraffic != 0){
            // The log casts to float, so 250 remaining of 1000 total logs 0.25.
            VLog.d(tag, "initFlowWaveBallView() :"+(float) dev.simCardParamInfo.dataRemainTraffic / dev.simCardParamInfo.dataTotalTraffic);
            waveBallView.setPercent(dev.simCardParamInfo.dataRemainTraffic /dev.simCardParamInfo.dataTotalTraffic);
        }else{
            waveBallView.setPercent(0.0);
        }
        // A card in flow alarm turns the inner circle red; otherwise it is white.
        if(dev != null &&dev.simCardParamInfo.isFlowAlarm()){
            waveBallView.setFlowAlarm(true);
            waveBallView.setInnerCicleColor(getContext().getResources().getColor(R.color.color_red_ff0000));
        }else{
            waveBallView.setFlowAlarm(false);
            waveBallView.setInnerCicleColor(getContext().getResources().getColor(R.color.comm_text_color_white));
        }

    }
    /**设置监听器*/
    private void initListener() {
        // These views are bound in initView, so this must run after initView, as onCreate orders
        // it.
        flowUseDetailLy.setOnClickListener(this);
        flowHandleLy.setOnClickListener(this);
        setNetworkLy.setOnClickListener(this);
        simEnableBtn.setOnClickListener(this);
    }

    /**计算当前套餐的结束日期和剩余天数*/
    private synchronized void initRatePlanLayout() {
        
        // With an empty curMonthPlans list, nothing below runs. Otherwise the loop adds up the
        // prices of plans whose type is 1 into totalPrices, and reads the flow of types 2 and 0
        // into locals.
        int size  = dev.simCardParamInfo.curMonthPlans.size();
        if (size > 0) {
            
                float totalPrices= 0;
                for (int i = 0; i < size; i++) {
                    BoughtRatePlan monthRatePlan = dev.simCardParamInfo.curMonthPlans.get(i);

                    if (monthRatePlan.getSimRatePlan().getRatePlanType() == 1) {
                        float ratePlanFlow = (float) monthRatePlan.getSimRatePlan().getRatePlanFlow().doubleValue();
                        float ratePlanPrice = (float) monthRatePlan.getSimRatePlan().getRatePlanPrice();

                        totalPrices += ratePlanPrice;
                    } else if (monthRatePlan.getSimRatePlan().getRatePlanType() == 2) {
                        float ratePlanFlow = (float) monthRatePlan.getSimRatePlan().getRatePlanFlow().doubleValue();
                        
                    } else if (monthRatePlan.getSimRatePlan().getRatePlanType() == 0) {
                        float ratePlanFlow = (float) monthRatePlan.getSimRatePlan().getRatePlanFlow().doubleValue();

                    }
                }
                
                // The billing period ends on the 26th at 23:59:59; spareDay and expiryDate are
                // written to the log.
                Calendar now = Calendar.getInstance();
                int curYear = now.get(Calendar.YEAR);
                int curMonth = now.get(Calendar.MONTH);
                int curDate = now.get(Calendar.DATE);
                
                
                long spareDay = 0;
                long finishMillis = 0;
                String expiryDate="";
                
                // Example for the 10th: the end is the 26th of this month, and spareDay = 26 - 10
                // + 1 = 17, counting today.
                if(curDate <= 26) {
                     Calendar  finishDate = Calendar.getInstance();
                     finishDate.set(curYear, curMonth, 26, 23, 59,59);
                     expiryDate = TimeUtils.formatDate(finishDate.getTimeInMillis(),true);
                     spareDay = 26 - curDate + 1;

                }else {
                    // Example for the 28th: the end is the 26th of next month. Calendar.add also
                    // rolls December over into January of the next year. spareDay comes from the
                    // millisecond gap through TimeUtils.getTimeDay.
                    Calendar  finishDate = Calendar.getInstance();
                    finishDate.set(curYear, curMonth, 26, 23, 59,59);
                    finishDate.add(Calendar.MONTH, 1);
                    expiryDate = TimeUtils.formatDate(finishDate.getTimeInMillis(),true);
                    finishMillis = finishDate.getTimeInMillis() - now.getTimeInMillis();
                    spareDay = TimeUtils.getTimeDay(finishMillis);
                }
                VLog.d(tag, "spareDay:"+spareDay +" expiryDate:"+expiryDate );
                
        }
    }
    /**
     * The normal state is checked first and hides the button and tip. The needs-enable state shows
     * both and makes the button clickable again. Any other state leaves their visibility
     * unchanged.
     */
    private void initRatePlanLy() {
        VLog.d(tag, "initRatePlanLy dev.simCardParamInfo:"+dev.simCardParamInfo.toString());
        if(dev.simCardParamInfo.isSimFLowShowNormalState()){
            simEnableBtn.setVisibility(View.GONE);
            enbleTip.setVisibility(View.GONE);
        }else if(dev.simCardParamInfo.isNeedSimEnableTip()){//需要提示启用
            simEnableBtn.setVisibility(View.VISIBLE);
            simEnableBtn.setClickable(true);
            enbleTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Needs setContentView and dev to be set first, which onCreate does. initFlowAlarm is
        // called only after tvFlowAlarm is bound.
        waveBallView = (WaveBallView) findViewById(R.id.flow_statistic_wavaball_view);
        tvFlowExpiryDate = (TextView) findViewById(R.id.tv_flow_expiry_date);
        networkTip = (RelativeLayout) findViewById(R.id.no_network_tip);
        totalFlowTv = (TextView) findViewById(R.id.sim_total_dataflow);
        usedFlowTv = (TextView) findViewById(R.id.sim_used_dataflow);
        flowUseDetailLy = (LinearLayout) findViewById(R.id.sim_flow_use_detail_ly);
        flowHandleLy = (LinearLayout) findViewById(R.id.sim_flow_handle_ly);
        tvFlowAlarm = (TextView) findViewById(R.id.tv_flow_alarm);   
        tvUsedFlowThisMonth = (TextView) findViewById(R.id.tv_sim_this_month_used_dataflow);
        initFlowAlarm();
        setNetworkLy = (LinearLayout) findViewById(R.id.setting_btn);
        
        viewSupprotSimCard = findViewById(R.id.view_support_sim_card);
        viewNotSupportSimCard = findViewById(R.id.view_not_support_sim_card);
        simEnableBtn = (Button) findViewById(R.id.sim_enable_btn);
        enbleTip = (TextView) findViewById(R.id.sim_enable_tip);
        //云适配定制流量卡
        if(dev != null && dev.simCardParamInfo.isUcpaasCustomSimCard()){
            viewSupprotSimCard.setVisibility(View.VISIBLE);
            viewNotSupportSimCard.setVisibility(View.GONE);
            initFlowWaveBallView();//第一次查询时 先刷新一边
        }else{
            viewSupprotSimCard.setVisibility(View.GONE);
            viewNotSupportSimCard.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 从服务器或着设备查询当前流量卡流量情况
     */
    private void queryFlowfromSerOrDev(final boolean isfromSer){
        // true queries the server through vodMgr; false asks the device through devMgr and uses
        // its faultNo. In both cases 0 means success. Every caller in this class passes true.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            protected Boolean doInBackground(Object... params) {
                int ret = -1;
                if(isfromSer){
                    ret = vodMgr.queryDevSimFlowFromServer(dev);
                }else{
                    ret = devMgr.getSimCardFlow(dev).faultNo;
                }
                return ret == 0;
            }

            // The ball, flow labels and alarm line are redrawn whether or not the query succeeded.
            protected void onPostExecute(Boolean isSuc) {
                initFlowWaveBallView();
                initFlowTip();
                initFlowAlarm();
            }
        });
    }
    
    /**
     * 查询流量卡套餐信息
     */
    private void querySimRatePlan() {
        // When the server rate plan query finishes, initRatePlanLayout runs again on whatever dev
        // now holds, regardless of the result.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            protected Boolean doInBackground(Object... params) {
                int err = -1;
                err = vodMgr.queryRatePlanFromSer(dev);
                return err == 0;
            }
            
            protected void onPostExecute(Boolean isSu) {
                initRatePlanLayout();
            }
        });
    }

    private void refreshNetworkTip() {
        VLog.d(tag, "refreshNetworkTip() NetworkUtils.isInternetConnected()" + NetworkUtils.isInternetConnected());
        // The bar is shown exactly when NetworkUtils reports no internet connection.
        if (NetworkUtils.isInternetConnected()) {
            networkTip.setVisibility(View.GONE);
        } else {
            networkTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.activity_title_simcard_manage);
        setContentView(R.layout.simcard_manage_4ucpaas_activity_layout);
        // Looked up by the same extra_uuid and extra_bssid keys that this class puts into intents
        // for the rate plan and flow business screens.
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        
        context = this;
        vodMgr = AppLib.getInstance().vodService;
        devMgr = AppLib.getInstance().devMgr;
        // Services must be assigned before initView, because the click and query paths it enables
        // use vodMgr and devMgr.
        devMgr.deviceDisconnected(dev);
        initView();
        initDisplay();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //云适配定制流量卡
        if(dev != null && dev.simCardParamInfo.isUcpaasCustomSimCard()){
            initData();
        }else{
            VLog.v(tag, "not support sim card.");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        
        // Activation first gets an internet connection, then calls firstActivateDev.
        case R.id.sim_enable_btn://首次激活sim卡
            activateSimcard();
            break;
            
        // ratePlan_more_layout gets no listener in initListener: its row in the layout sets this
        // onClick itself.
        case R.id.ratePlan_more_layout:
        	// Passes the current device's uuid and bssid so the detail screen can look up the same
        	// Device.
        	intent = new Intent(this, SimRatePlanDetailActivity.class);
        	intent.putExtra("extra_uuid", dev.devUuid);
        	intent.putExtra("extra_bssid", dev.bssid);
            startActivity(intent);
            break;
        case R.id.setting_btn:
            // Opens the system settings screen so the user can fix the network connection.
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            break;
        case R.id.sim_flow_handle_ly:
	        // Network is checked before activation state, so without internet the user sees the
	        // network tip even if the card also needs enabling.
	        if (!NetworkUtils.isInternetConnected()) {
	            VToast.makeLong(R.string.sim_no_network_tip);// 设置网络提示
			}else if(dev.simCardParamInfo.isNeedSimEnableTip()){
	            VToast.makeLong(R.string.sim_first_enable_tip);// 第一次激活提示启用
			}else {
				// Opened only when online and no enable tip is needed, with the same uuid/bssid
				// extras onCreate reads.
				intent = new Intent(this, SimFlowBusinessUcpaasActivity.class);
				intent.putExtra("extra_uuid", dev.devUuid);
				intent.putExtra("extra_bssid", dev.bssid);
				startActivity(intent);
			}
			break;
        case R.id.sim_flow_use_detail_ly:
	        // Offline use is allowed here; only a card needing enabling is blocked. The history
	        // screen gets the ICCID and card type instead of the device keys.
	        if(dev.simCardParamInfo.isNeedSimEnableTip()){
	            VToast.makeLong(R.string.sim_first_enable_tip);// 第一次激活提示启用
	            // Returning here has the same effect as the break below.
	            return;
	        }else {
	        	intent = new Intent(this, SimFlowHisRecordUsedActivity.class);
				intent.putExtra("bundle_iccid", dev.simCardParamInfo.simCcid);
	        	intent.putExtra("bundle_sim_card_type", dev.simCardParamInfo.simCardType);
	        	startActivity(intent);
			}
			break;
            
        default:
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home item closes the screen and is reported handled by returning true; any other
        // item goes to the superclass.
        case android.R.id.home:
            finish();
            break;

        default:
            return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uiHandler.destroy is called after super.onDestroy, once the activity is torn down.
        uiHandler.destroy();
    }

}

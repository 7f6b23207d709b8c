/*
 * Lets the user buy data plans for one device's SIM card, either main monthly plans or increment
 * plans, each chosen on its own tab of a two-page view pager. onCreate builds the tabs and
 * fragments first, then a background task loads the discount and the plans for sale and hands
 * sorted lists to the two fragments. Confirming payment copies the current fragment's choices into
 * fields and runs a chain of steps: a server limit check, a days-left warning, creating a
 * pre-order, and then a payment request through BCPay. The payment callback is turned into a
 * message code for uiHandler. On success, or on resuming with a payment still pending, the order
 * is queried again and a success dialog is shown.
 */
package com.bririrex.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.SimRatePlan;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.fragment.AbsSimFlowHandleFragment;
import com.bririrex.app.ui.fragment.SimIncrementFlowFragment;
import com.bririrex.app.ui.fragment.SimMainFlowHandleFragment;
import com.bririrex.app.ui.util.BeecloudUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MyViewPager;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimFlowHandleSuccessDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量购买界面
 * 
 */
public class SimFlowBusinessActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "SimFlowBusinessActivity";

    /**
     * Index of the visible tab: 0 is the main-plan page and 1 the increment page. Tab clicks and
     * the pager listener both set it, and doPay uses it to pick which fragment's selection to buy.
     */
    private int                 curFragmentItem;

    // 主流量tab页
    private LinearLayout        mianFlowTab;
    // 增量流量tab页
    private LinearLayout        increamFlowTab;
    // 流量选择tab页
    private MyViewPager         flowHandlePager;
    private BoughtFlowPagerListner pagerListner;
    private BuyFlowAdapter      flowAdapter;
    public TextView             totalPriceTv;
    private Button              ConfirmPayBtn;
    private ImageView           mainTabState;
    private ImageView           incrementTabState;
    private TextView            firstFrag;
    private TextView            secondFrag;
    private Context             mContext;
    private VodService          vodMgr;
    /**
     * Both lists are created in initView and filled by initData's background task, so they must
     * exist before initData runs.
     */
    private List<SimRatePlan>   mainFlows;
    private List<SimRatePlan>   incrementFlows;
    /**
     * This field and the purchase fields that follow are snapshots copied from the selected
     * fragment in doPay. Each later step reads them instead of asking the fragment again.
     */
    private boolean             isUsePointDeducation;
    private int                 purChaseMonthNum;
    private SimRatePlan             purChaseRatePlan;
    /**
     * Holds one of ALIPAY_STYLE, WXPAY_STYLE or NULL. doPayNext switches on it, and NULL falls to
     * the default branch, so no payment request is sent.
     */
    private int                 seclectPayStyle = ALIPAY_STYLE;
    private static final int    MAIN_NUM        = 2;
    public static final int     ALIPAY_STYLE    = 10;
    public static final int     WXPAY_STYLE     = 11;
    /**
     * Pay-style code set by doPay when the fragment has neither payment option selected.
     */
    public static final int     NULL            = 9;
    public double               pointDeductionPri;
    private ProgressDialog      loadingDialog;
    /**
     * Pre-order parameters. The map is reused across purchases, and each call to
     * doPayCreatePreOrder overwrites the same keys.
     */
    private HashMap<String, String> maps        = new HashMap<String, String>();
    /**
     * Set just before a payment request is issued and cleared by payCallback. If it is still true
     * when the screen resumes, onResume runs doPaySuccessWork itself instead of waiting for the
     * callback.
     */
    private boolean             isHasCalledPay  = false;
    // 支付是否成功，客户端一次只能处理一次成功回调,防止多次回调
    private boolean             isDopaySuccessed= false;
    /**
     * Bill number made in doPayCreatePreOrder. The same value is sent as the pre-order tradeId and
     * as the BCPay bill number, and it is later used to query the payment result, which ties all
     * three together.
     */
    private String              orderNum        = "";
    /**
     * Purchase limit returned by the monthly-plan sales query in initData; it is public so other
     * code holding this activity can read it.
     */
    public int                  mainBuyMonLimit;
    public Device                       dev;
    /**
     * Receives the message codes that payCallback posts and does the matching UI work: the success
     * flow or a toast. It is destroyed in onDestroy.
     */
    private WeakHandler<SimFlowBusinessActivity> uiHandler = new WeakHandler<SimFlowBusinessActivity>(this) {

                                                    @SuppressWarnings("incomplete-switch")
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        // Cancel shows its own message, while both the
                                                        // failed and the interrupted or unknown outcomes
                                                        // show the same invalid-state message.
                                                        switch (msg.what) {
                                                            // 支付成功
                                                            case USER_PAY_SUCCESS:
                                                                doPaySuccessWork();
                                                                break;
                                                            // 支付取消
                                                            case USER_PAY_CANCEL:
                                                                VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                                                                break;
                                                            // 支付失败
                                                            case USER_PAY_FAILED:
                                                                VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                                                        		break;
                                                            case PAY_INVALLID:
                                                                VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                                                                break;
                                                        }
                                                    }
                                                };
    private static final int   TRADE_SUCCESS             = 0;

    private static final int   TRADE_FAILED              = 1;
    private static final int   TRADE_REFUND              = 2;
    private static final int   PAY_RESULT_FROM_SERVER_NOT_AUDIT      = 0;
    private static final int   PAY_RESULT_FROM_SERVER_YES_AUDIT      = 1;
    private static final int   PAY_RESULT_FROM_SERVER_AUDIT_NOTPASS  = 2;

    /**
     * Message codes passed from payCallback to uiHandler. The four codes in use (5 to 8) must stay
     * distinct for the switch in handleMessage to tell them apart.
     */
    private static final int   USER_PAY_SUCCESS          = 7;
    // 用户取消
    private static final int   USER_PAY_CANCEL           = 6;
    // 支付中断
    private static final int   PAY_INVALLID              = 5;
	private static final int   USER_PAY_FAILED= 8;
	private int fragmentSelectCol;
	private int fragmentNotSelCol;
    /**
     * Days-left threshold. When doPayCheckForSpareTime returns this or fewer for a plan that
     * counts toward the current month, the user is asked to confirm before buying.
     */
    private static int EXPIRE_DAY_ALARM = 10;

    public double rateplanDiscount;
    /**
     * Amount to charge in currency units. doPayNext converts it to cents, so it must be non-null
     * before a payment is requested.
     */
    public BigDecimal toPaidPrice;

    /** 当前选中的流量页签 */
    public AbsSimFlowHandleFragment fragment = null;
    /**
     * Only one success dialog is kept. A new success replaces and dismisses the previous one.
     */
    private SimFlowHandleSuccessDlg handleSucDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_flow_business);
        // The device comes from the "extra_uuid" and "extra_bssid" intent extras. Its
        // simCardParamInfo supplies the card id, traffic and limits used by every purchase step.
        dev = AppLib.getInstance().devMgr
                .getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"),
                        getIntent().getStringExtra("extra_bssid"));
        vodMgr = AppLib.getInstance().vodService;
        mContext = SimFlowBusinessActivity.this;
        fragmentSelectCol = getResources().getColor(R.color.comm_theme_color);
        fragmentNotSelCol = mContext.getResources().getColor(R.color.gray_80);
        // initView must run before initData. It creates the plan lists and, through pageSelected,
        // both fragments, and initData fills and casts both.
        initView();
        initData();
        initListener();
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the weak handler so a payment result that arrives after the screen is gone does
        // not reach it.
        uiHandler.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        VLog.d(TAG, "-----onRestart()---");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        VLog.d(TAG, "-----onResume()---isHasCalledPay:" + isHasCalledPay);
        super.onResume();
        // Covers the case where the payment app returns control before payCallback fires. The flag
        // is cleared first so a later resume does not repeat the check. doPaySuccessWork still
        // asks the server, so this path does not assume the payment succeeded.
        if (isHasCalledPay) {
            isHasCalledPay = false;
            doPaySuccessWork();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is shown across several async steps, so it is dismissed here rather
        // than left over a stopped activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /*
     * 数据初始化
     */
    private void initData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                String comWaiting = getString(R.string.comm_con_waiting);
                VDialog.dismissAll();
                // Replaces any open dialog with a general waiting dialog while the plans load.
                WaitingDialog.createGeneralDialog(mContext, comWaiting).show(60);
            }

            @Override
            protected Boolean doInBackground(Object... param) {
                // The discount and the card's main and increment plans for sale are queried off
                // the main thread; the plan lists sorted below depend on SimRatePlan's natural order.
                rateplanDiscount = vodMgr.queryRateplanDiscount();
                HashMap<Long, List<SimRatePlan>> mains = new HashMap<Long, List<SimRatePlan>>();
                HashMap<Long, List<SimRatePlan>> increments = new HashMap<Long, List<SimRatePlan>>();
                // The plans come back grouped in maps keyed by Long and are flattened into one
                // list per kind. Only the monthly query's return value is kept, as the purchase
                // limit.
                mainBuyMonLimit = vodMgr.querySalesRatePlan(mains, dev.simCardParamInfo.simCcid, SimRatePlan.MONTHLY_RATE);
                vodMgr.querySalesRatePlan(increments, dev.simCardParamInfo.simCcid, SimRatePlan.INCREMENT_RATE);
                for (List<SimRatePlan> plans : mains.values()) {
                    mainFlows.addAll(plans);
                }
                for (List<SimRatePlan> plans : increments.values()) {
                    incrementFlows.addAll(plans);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The screen closes with an error toast when either kind of plan list came back
                // empty.
                if (mainFlows.size() == 0 || incrementFlows.size() ==0) {
                    finish();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                }
                // Runs on the UI thread, so sorting the lists and passing them to the fragments
                // happens after the background loading has finished.
                VDialog.dismissAll();
                Collections.sort(mainFlows);
                Collections.sort(incrementFlows);
                ((SimMainFlowHandleFragment) buyFlowFragments[0]).
                        setRatePlanAdapterData(mainFlows);
                ((SimIncrementFlowFragment) buyFlowFragments[1]).
                        setRatePlanAdapterData(incrementFlows);
            }
        });
    }

    private void initListener() {
        mianFlowTab.setOnClickListener(this);
        increamFlowTab.setOnClickListener(this);
        ConfirmPayBtn.setOnClickListener(this);
    }

    private void initView() {
        mianFlowTab = (LinearLayout) findViewById(R.id.main_flow_handle_tab);
        increamFlowTab = (LinearLayout) findViewById(R.id.increment_flow_handle_tab);
        flowHandlePager = (MyViewPager) findViewById(R.id.pager);
        flowAdapter = new BuyFlowAdapter(getSupportFragmentManager());
        // The adapter returns fragments cached in buyFlowFragments, so the pager and the activity
        // work with the same two instances.
        flowHandlePager.setAdapter(flowAdapter);
        flowHandlePager.setCurrentItem(curFragmentItem);
        pagerListner = new BoughtFlowPagerListner();
        flowHandlePager.setOnPageChangeListener(pagerListner);
        totalPriceTv = (TextView) findViewById(R.id.pay_price);
        ConfirmPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
        mainTabState = (ImageView) findViewById(R.id.mian_flow_state);
        incrementTabState = (ImageView) findViewById(R.id.increment_flow_state);
        firstFrag = (TextView) findViewById(R.id.first_fragment_title);
        secondFrag = (TextView) findViewById(R.id.second_fragment_title);
        // pageSelected calls flowAdapter.getItem for each index, which creates and caches both
        // fragments here. This happens before initData casts buyFlowFragments[0] and [1].
        pageSelected();
        refresTabState();

        // These must be created before initData starts, because its background task adds to them.
        mainFlows = new ArrayList<SimRatePlan>();
        incrementFlows = new ArrayList<SimRatePlan>();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.sim_rateplan_purchase_wait_tip));
        loadingDialog.setIndeterminate(true);
        // Shown from doPay until each step either fails or hands off to the payment request. Every
        // failure path dismisses it.
        loadingDialog.setCancelable(true);
    }

    private void refresTabState() {
        // Colours the indicator and title of the selected tab with the theme colour and the other
        // tab with the unselected colours. Values other than 0 or 1 change nothing.
        if (curFragmentItem == 0) {
            mainTabState
                    .setBackgroundColor(getResources().getColor(R.color.comm_theme_color));
            incrementTabState
                    .setBackgroundColor(getResources().getColor(R.color.shape_solid_nor_color));
            firstFrag.setTextColor(fragmentSelectCol);
            secondFrag.setTextColor(fragmentNotSelCol);
        } else if (curFragmentItem == 1) {
            mainTabState
                    .setBackgroundColor(getResources().getColor(R.color.shape_solid_nor_color));
            incrementTabState.setBackgroundColor(getResources().getColor(R.color.comm_theme_color));
            firstFrag.setTextColor(fragmentNotSelCol);
            secondFrag.setTextColor(fragmentSelectCol);
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab clicks move the pager and also refresh the tab state and fragment visibility
            // directly.
            case R.id.main_flow_handle_tab:
                curFragmentItem = 0;
                flowHandlePager.setCurrentItem(curFragmentItem);
                refresTabState();
                pageSelected();
                break;
            case R.id.increment_flow_handle_tab:
                curFragmentItem = 1;
                flowHandlePager.setCurrentItem(curFragmentItem);
                refresTabState();
                pageSelected();
                break;

            // Starts the purchase chain with the current tab's selection.
            case R.id.confirm_pay_btn:
                doPay();
                break;
            default:
                break;
        }
    }

    /**
     * Cache of the two tab fragments, index 0 for main plans and 1 for increments. It is filled by
     * BuyFlowAdapter.getItem and read by initData and doPay.
     */
    private AbsSimFlowHandleFragment[] buyFlowFragments = new AbsSimFlowHandleFragment[MAIN_NUM];
    
    private void pageSelected() {
        // Tells each fragment whether it is the selected tab, with exactly one receiving true when
        // curFragmentItem is 0 or 1.
        for (int j = 0; j < flowAdapter.getCount(); j++) {
            ((AbsSimFlowHandleFragment) flowAdapter.getItem(j)).tabFragmentAppear(curFragmentItem == j);
        }
    }
    
    /**
     * 流量已购买界面Pager监听器
     */
    private class BoughtFlowPagerListner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int i) {
            VLog.d(TAG, "onPageSelected i:" + i);
            // Keeps curFragmentItem, the tab colours and fragment visibility in step when the user
            // swipes between pages.
            curFragmentItem = i;
            refresTabState();
            pageSelected();
        }
    }

    /**
     * 判断所购套餐计入当月后是否超出当月限购流量
     */
    private boolean isCurMonFlowOutLimit() {
        // Only plans of type 2, or type 1 when the card has no main plan in the current month,
        // count toward this month. For these, the card's total traffic plus the plan's flow is
        // compared with LimitBuyMaxFlow. For example, total 800 plus plan 300 gives 1100, which
        // exceeds a limit of 1000, so the result is true.
        if (((purChaseRatePlan.getRatePlanType() == 2)
                || (purChaseRatePlan.getRatePlanType() == 1 && !dev.simCardParamInfo
                        .isMainPalnInCurMonth()))
                && (dev.simCardParamInfo.dataTotalTraffic + purChaseRatePlan.getRatePlanFlow() > dev.simCardParamInfo
                        .LimitBuyMaxFlow)) {
            return true;
        }

        return false;
    }
    /**
     * 计算距离下一个27号的剩余天数
     * @return
     */
    private long doPayCheckForSpareTime() {
        Calendar nowCa = Calendar.getInstance();
        Calendar partCa = Calendar.getInstance();
        long spareTime;
        // Up to the 26th, the count is a simple day difference that includes today. On the 20th it
        // gives 26 - 20 + 1 = 7, and on the 26th it gives 1.
        if (nowCa.get(Calendar.DATE) <= 26) {
            spareTime = 26 - nowCa.get(Calendar.DATE) + 1;
        } else {
            // From the 27th onward, the target is 00:00:00 on the 27th of the next month.
            // Calendar.add rolls the year over in December, and the millisecond gap is converted
            // to days by TimeUtils.getTimeDay.
            partCa.set(nowCa.get(Calendar.YEAR), nowCa.get(Calendar.MONTH), 27, 0, 0, 0);
            partCa.add(Calendar.MONTH, 1);

            spareTime = TimeUtils.getTimeDay(partCa.getTimeInMillis() - nowCa.getTimeInMillis());
        }

        VLog.d(TAG, "spareDay:"+spareTime+" nowCa:" + nowCa.getTimeInMillis());
        return spareTime;
    }

    private class BuyFlowAdapter extends FragmentPagerAdapter {

        public BuyFlowAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return MAIN_NUM;
        }

        @Override
        public Fragment getItem(int i) {
            VLog.d(TAG, "index:" + i);
            // Once cached, a fragment is returned as is, so the pager never gets a second instance
            // for an index.
            if (buyFlowFragments[i] != null) {
                return buyFlowFragments[i];
            }

            AbsSimFlowHandleFragment frag = null;
            // The first call fills every empty slot, not only index i. Both fragments are
            // therefore created together, whichever index the pager asks for first.
            for (int index = 0; index < buyFlowFragments.length; index++) {
                if (buyFlowFragments[index] != null) {
                    continue;
                }
                switch (index) {
                    case 0:
                        frag = new SimMainFlowHandleFragment(SimFlowBusinessActivity.this);
                        // The main-plan fragment receives the card's last bought plan calendar,
                        // but only when the device and its SIM info are present.
                        if (dev != null && dev.simCardParamInfo != null) {
                            ((SimMainFlowHandleFragment) frag).startCal = dev.simCardParamInfo
                                    .getLastBoughtRatePlanCal();
                        }
                        break;
                    case 1:
                        frag = new SimIncrementFlowFragment(SimFlowBusinessActivity.this);
                        break;

                    default:
                        return null;
                }
                buyFlowFragments[index] = frag;
            }

            return buyFlowFragments[i];
        }

    }
    
    /**
     * 弹框提示当月流量快过期,是否确定购买呢？
     */
    private void createExpiryAlarmDlg(long spareTime) {
        // The message is formatted with the days left, and the user can confirm or cancel the
        // purchase.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(SimFlowBusinessActivity.this, String.format(getString(R.string.sim_purchase_rateplan_expiry_day_alarm), spareTime));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 创建预订单
                doPayCreatePreOrder();
                dlg.dismiss();
                loadingDialog.show();
            }
        });
        dlg.setCallback(new InfoSimpleDlg.Callback() {
            @Override
            public void onCancel() {
                // Cancelling leaves the purchase unstarted, so only the loading dialog needs
                // closing; the pre-order is never created.
                loadingDialog.dismiss();
            }
        });
        dlg.show();
    }
    
    /**
     * 根据当前选中的页签收集购买参数并开始支付流程
     */
    private void doPay() {
        // The dialog stays up through the async limit check that doPayCheckForLimit starts at the
        // end.
        loadingDialog.show();
        if(curFragmentItem == 0){
        	fragment = buyFlowFragments[curFragmentItem];
        	// Main plans can span the number of months chosen in their fragment, while increment
        	// purchases are always one month.
        	purChaseMonthNum = ((SimMainFlowHandleFragment)fragment).buyMonthNum;
        }else if(curFragmentItem == 1){
        	fragment = buyFlowFragments[curFragmentItem];
        	purChaseMonthNum = 1;
        }
        
        // Reads the plan selected in the current fragment; later steps read its id, type, flow and
        // code.
        purChaseRatePlan = fragment.selectSimRatePlan;

        // Ali payment takes precedence if the fragment somehow reports both options as selected.
        if(fragment.isUseAlipay){
            seclectPayStyle = ALIPAY_STYLE;
        }else if(fragment.isUseWxPay){
            seclectPayStyle = WXPAY_STYLE;
        }else{
            seclectPayStyle = NULL;
        }
        isUsePointDeducation = fragment.isUsePointDeduction;
        pointDeductionPri = fragment.pointDeductionPri;
        // The rest of the purchase continues asynchronously from here.
        doPayCheckForLimit();
    }

    /**
     * 支付成功后处理
     */
    private void doPaySuccessWork() {
    	// Returns early while a success check is already running, so the resume path and the
    	// callback path do not both query the order.
    	if(isDopaySuccessed){
			return;
		}
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before the background work, so the flag is
				// set before any second call can check it.
				isDopaySuccessed = true;
				loadingDialog.show();
			}

			@Override
			protected Integer doInBackground(Object... params) {
				int ret = 1;
				try {
					//等10s再去查询后台账单
                    Thread.sleep(10000);
                } catch (Exception e) {
                    VLog.d(TAG, e.getMessage());
                }
				// A result of 1 from queryPayResult counts as paid and becomes 0 for
				// onPostExecute; any other value becomes 1, which shows the failure toast.
				ret = vodMgr.queryPayResult(orderNum);
				if (ret == 1) {
                    // After a confirmed payment, the SIM life state is rechecked unless it already
                    // reads "ACTIVATED_NAME".
                    if(!"ACTIVATED_NAME".equals(dev.simCardParamInfo.lifeState)){
                        AppLib.getInstance().vodService.checkSimcardLifeState(dev);
                    }
                    return 0;
				} else {
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				loadingDialog.dismiss();
				if (result == 0) {
					// Any earlier success dialog is dismissed and replaced. Closing the new one
					// through its done callback finishes the activity.
					if(handleSucDlg != null){
						handleSucDlg.dismiss();
						handleSucDlg = null;
					}
					handleSucDlg = new SimFlowHandleSuccessDlg(SimFlowBusinessActivity.this);
					handleSucDlg.setFlowHandleSuccessCallback(new SimFlowHandleSuccessDlg.FlowHandleSuccessCallback() {
						@Override
						public void handleSuccessDone() {
							finish();
						}
					});
					// A screen left during the ten-second wait has no window to show the dialog on.
					if (!isFinishing()) {
						handleSucDlg.show();
					}
				} else {
					VToast.makeLong(R.string.sim_rateplan_buy_pay_failed);
				}
				// Cleared after either outcome so a later purchase on the same screen can run the
				// success flow again.
				isDopaySuccessed = false;
			}

        });
    }
    
    /**
     * 查询限购流量，校验当月购买上限及套餐剩余天数后创建预订单
     */
    private void doPayCheckForLimit() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // A zero return from the limit query counts as success; any other value ends the
                // purchase with an error toast.
                return vodMgr.querySimPurchaseFlowMaxLimit(dev) == 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // 判断当月流量是否超出限购流量
                    if (isCurMonFlowOutLimit()) {
                        loadingDialog.dismiss();
                        String format = String.format(getString(R.string.sim_cur_month_purchase_flow_limit),
                                StringUtils.getShowFlow(dev.simCardParamInfo.LimitBuyMaxFlow));
                        VToast.makeLong(format);
                    } else {
                        // The expiry warning uses the same plan-type rule as isCurMonFlowOutLimit.
                        // For example, a type-2 plan bought on the 20th has 7 days left, which is
                        // within 10, so the confirm dialog is shown instead of creating the order
                        // straight away.
                        final long spareTime = doPayCheckForSpareTime();
                        // 套餐失效时间可能较快 给予用户相关提示
                        if (spareTime <= EXPIRE_DAY_ALARM && (purChaseRatePlan.getRatePlanType() == 2 || (purChaseRatePlan.getRatePlanType() == 1 && !dev.simCardParamInfo.isMainPalnInCurMonth()))) {
                            loadingDialog.dismiss();
                            createExpiryAlarmDlg(spareTime);
                        }
                        else {
                            // 创建预订单
                            doPayCreatePreOrder();
                        }
                    }
                }
                else {
                    // The loading dialog is dismissed before the toast because the chain stops
                    // here.
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                }
            }
        });
    }
    
    /**
     * 创建预订单
     */
    private void doPayCreatePreOrder() {
        // A new bill number is made from the SIM card id for each attempt, replacing any earlier
        // one.
        orderNum = BeecloudUtil.getBillNum(dev.simCardParamInfo.simCcid);

        maps.put("ratePlanId", String.valueOf(purChaseRatePlan.getId()));
        maps.put("months", String.valueOf(purChaseMonthNum));
        // Both branches give the plan type as a string, so a type-1 plan sends "1".
        if (purChaseRatePlan.getRatePlanType() == 1) {
            maps.put("buyType", String.valueOf(1));
        }
        else {
            maps.put("buyType", String.valueOf(purChaseRatePlan.getRatePlanType()));
        }
        maps.put("tradeId",  String.valueOf(orderNum));
        maps.put("iccid", dev.simCardParamInfo.simCcid);
        maps.put("ratePlanCode", purChaseRatePlan.getRatePlanCode());
        VLog.d(TAG, "doPayCreatePreOrder maps:" + maps.toString());

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            private VodService.TradeMsg tradeMsg;

            @Override
            protected Boolean doInBackground(Object... params) {
                tradeMsg = new VodService.TradeMsg();
                // A zero return means the pre-order was accepted, and only then is payment
                // requested. tradeMsg is filled by the call but not read afterwards.
                return vodMgr.preBuyRateplanOrder(maps, tradeMsg) == 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                  // 预订单创建成功，发起支付
                  doPayNext();                  
                }
                else {
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                }
            }
        });
    }
    
    /**
     * 支付金额以分为单位
     */
    private void doPayNext() {
        Map<String, String> mapOptional = new HashMap<String, String>();
        mapOptional.put("ratePlanId",  String.valueOf(purChaseRatePlan.getId()));
        // The point-deduction price is sent as the discount only when the user chose to use
        // points; otherwise 0 is sent.
        mapOptional.put("discount", String.valueOf(isUsePointDeducation ? pointDeductionPri : 0));
        mapOptional.put("buy_months", String.valueOf(purChaseMonthNum));
        mapOptional.put("iccid", dev.simCardParamInfo.simCcid);
        mapOptional.put("buyDate", String.valueOf(System.currentTimeMillis()));
        // Reads the current user's point record id, so a logged-in user with point data is
        // required here.
        mapOptional.put("pointsId", String.valueOf(AppLib.getInstance().userMgr.getUser().point.id));
        // 积分扣减数
        if(fragment.isUsePointDeduction){
        	mapOptional.put("deductionPoints", String.valueOf(fragment.deducationPoint));
        }else{
        	mapOptional.put("deductionPoints", String.valueOf(0));
        }
        if (purChaseRatePlan.getRatePlanType() == 1) {
            mapOptional.put("buyType", String.valueOf(1));
        }
        else {
            mapOptional.put("buyType", String.valueOf(purChaseRatePlan.getRatePlanType()));
        }
        VLog.d(TAG, "mapOptional:" + mapOptional.toString());

        // Converts to cents by multiplying by 100 and truncating, so 12.34 becomes 1234 and 12.345
        // becomes 1234.
        int totalFee = toPaidPrice.multiply(new BigDecimal("100")).intValue();
        VLog.d(TAG, "orderNum:" + orderNum.toString());
        // 支付方式-支付宝---_-微信--
        switch (seclectPayStyle) {
            case ALIPAY_STYLE:
                // The flag is raised before the asynchronous request so that onResume can detect a
                // return from the payment app even if payCallback has not run.
                isHasCalledPay = true;
                BCPay.getInstance(SimFlowBusinessActivity.this)
                        .reqAliPaymentAsync(getString(R.string.sim_flow_purchase_title), totalFee, orderNum,
                                mapOptional, payCallback);
                loadingDialog.dismiss();
                break;

            case WXPAY_STYLE:
                // If the WX app is missing or cannot pay, a toast is shown and no request is sent,
                // so isHasCalledPay stays false.
                if (!BCPay.isWXAppInstalledAndSupported() || !BCPay.isWXPaySupported()) {
                    VToast.makeLong(getString(R.string.sim_rateplan_handle_wxpay_no_ready));
                    break;
                }
                isHasCalledPay = true;
                BCPay.getInstance(SimFlowBusinessActivity.this)
                        .reqWXPaymentAsync(getString(R.string.sim_flow_purchase_title), totalFee, orderNum,
                                mapOptional, payCallback);
                break;
            default:
                break;
        }
        VLog.d(TAG, "-----after pay---isHasCalledPay:" + isHasCalledPay);
    }

    BCCallback  payCallback = new BCCallback() {
                                public void done(BCResult bcResult) {
                                    VLog.d(TAG, "-----BCCallback()---");
                                    // Clearing the flag here stops onResume from starting a second
                                    // success check once the callback has arrived.
                                    isHasCalledPay = false;
                                    VLog.d(TAG, "-----BCCallback()---isHasCalledPay:" + isHasCalledPay);
                                    final BCPayResult bcPayResult = (BCPayResult) bcResult;

                                    loadingDialog.dismiss();

                                    String result = bcPayResult.getResult();
                                    Message message = uiHandler.obtainMessage();
                                    // Maps the BCPay result string to a message code. "UNKNOWN"
                                    // and any unexpected string both become PAY_INVALLID, and the
                                    // failure details are only logged.
                                    if (result.equals("SUCCESS")) {
                                        message.what = USER_PAY_SUCCESS;
                                    }
                                    else if (result.equals("CANCEL")) {
                                        message.what = USER_PAY_CANCEL;
                                    }
                                    else if (result.equals("FAIL")) {
                                        String failReason = "failed reason" + bcPayResult.getErrCode() + " # "
                                                + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();
                                        VLog.d(TAG, "BCPayResult.RESULT_FAIL:" + failReason);
                                        message.what = USER_PAY_FAILED;
                                    }
                                    else if (result.equals("UNKNOWN")) {
                                        message.what = PAY_INVALLID;
                                    }
                                    else {
                                        message.what = PAY_INVALLID;
                                    }
                                    // The UI response happens in uiHandler.handleMessage rather
                                    // than inside this callback.
                                    uiHandler.sendMessage(message);
                                }
                            };
}

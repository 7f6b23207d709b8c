/*
 * Base fragment for buying a SIM data plan. It shows the plans in a grid and lets the user pick
 * one, toggle point deduction and choose one of two payment methods, and it works out how much the
 * user's points take off the price. onCreateView builds the views and click handlers. While
 * tabFragmentAppear has marked the tab as showing, onResume runs a refresh chain that computes the
 * deduction before it redraws the tip, the price and the check icons. The chosen plan is kept in
 * selectSimRatePlan, which the adapter, the cell click listener and the deduction math all share;
 * subclasses draw the totals through refreshPurchasePrice.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.SimRatePlan;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.SimFlowBusinessActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.widget.gridview.NoScrollGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsSimFlowHandleFragment extends AbsTabFragment {

    private static final String TAG = "AbsSimFlowHandleFragment";

    /**
     * Set only by the Activity constructor. With the no-arg constructor it stays null, and
     * calculateDideucationPri then returns without computing anything.
     */
    protected SimFlowBusinessActivity activity;
    protected View                    contentView;

    protected NoScrollGridView rateplanGrid;
    public RatePlanAdapter     rateAdapter;
    protected TextView         purchaseTotalPrice;
    protected TextView         payTotalPrice;
    //积分抵扣价格
    protected TextView         pointDeductionPrice;
    protected RelativeLayout   usePointCheckLayout;
    protected ImageView        usePointCheckIcon;
    protected TextView         pointDeductionTip;
    //支付宝
    protected RelativeLayout alipayCheckLayout;
    protected ImageView      alipayCheckIcon;
    //微信支付
    protected RelativeLayout wxpayCheckLayout;
    protected ImageView      wxpayCheckIcon;

    protected RelativeLayout purchaseRulesLayout;
    protected TextView       payAttention;
    protected TextView       payRules;

    /**
     * 在onResume中刷新数据
     */
    protected boolean        isShowing;

    //选择的流量
    public  SimRatePlan     selectSimRatePlan;
    //购买月份
    public  int             buyMonthNum = 1;
    //是否使用积分抵扣
    public  boolean         isUsePointDeduction;
    //抵扣积分点数
    public  int             deducationPoint;
    //积分抵扣价格
    public  double          pointDeductionPri;
    //是否使用支付宝
    public  boolean         isUseAlipay;
    //是否使用微信
    public  boolean         isUseWxPay;



    public AbsSimFlowHandleFragment(Activity activity) {
        super();
        // The passed Activity must be a SimFlowBusinessActivity, or this cast throws
        // ClassCastException.
        this.activity = (SimFlowBusinessActivity) activity;
    }

    public AbsSimFlowHandleFragment() {}

    /**
     * Below 1024 the value is truncated to an int with an MB suffix. Below 1024*1024 it is divided
     * by 1024 and truncated with a GB suffix, so 1536 gives "1GB" and 2048 gives "2GB". Anything
     * larger is printed as the raw double with an MB suffix.
     */
    private String getShowFlow(double flowThousand) {
        if (flowThousand < 1024) {

            Double bytesMb = Double.valueOf(flowThousand);
            int bytesMbInt = bytesMb.intValue();
            return String.valueOf(bytesMbInt + "MB");

        } else if (flowThousand < 1024 * 1024) {
            Double KbMb = Double.valueOf(flowThousand / 1024);
            int KbMbInt = KbMb.intValue();
            return String.valueOf(KbMbInt + "GB");
        }
        return flowThousand + "MB";
    }

    /**
     * Subclasses redraw the purchase and pay totals here. It runs after a plan is picked, after
     * the point toggle, after new data and on resume, so it should read selectSimRatePlan,
     * buyMonthNum, isUsePointDeduction and pointDeductionPri as they stand at that moment.
     */
    protected abstract void refreshPurchasePrice();

    /**
     * The order matters: the deduction amount and points must be computed before the tip and the
     * price read them, and the icons then show the current flags.
     */
    private void initDipaly(){
        calculateDideucationPri();
        refreshPointCheck();
        refreshDeducationPoint();
        refreshPurchasePrice();
        refreshPayStyle();
    }

    /**
     * Fills the tip with the user's total points, the points to be used and the deduction amount
     * prefixed with ¥. These come from calculateDideucationPri, so that method has to run first.
     */
    public void refreshDeducationPoint(){
        int totalPoints = AppLib.getInstance().userMgr.getUser().point.totalPoints;
        String point = getStrings(R.string.sim_rateplan_point_deducation_tip);
        String showPriceStr= "¥"+pointDeductionPri;
        pointDeductionTip.setText(String.format(point,totalPoints, deducationPoint,showPriceStr));
    }

    /**
     * The adapter ignores a null or empty list and keeps its old plans and selection, while
     * showPlans takes the list as given. A non-empty list makes its first plan the selection. The
     * price is redrawn only while the tab is showing; otherwise the next onResume catches up.
     */
    public void setRatePlanAdapterData(List<SimRatePlan> list) {
        rateAdapter.setData(list);
        showPlans=list;
        if (isShowing) {
            refreshPurchasePrice();
        }
    }

    private List<SimRatePlan> showPlans = new ArrayList<>();

    /**
     * All four rows share itemListener, which tells them apart by view id.
     */
    private void initListener() {
        //积分抵扣
        usePointCheckLayout.setOnClickListener(itemListener);
        //支付宝
        alipayCheckLayout.setOnClickListener(itemListener);
        //微信支付
        wxpayCheckLayout.setOnClickListener(itemListener);
        //购买流量规则协议
        purchaseRulesLayout.setOnClickListener(itemListener);

    }

    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.use_point_check:
                    isUsePointDeduction=!isUsePointDeduction;
                    refreshPointCheck();
                    refreshPurchasePrice();
                    break;
                case R.id.alipay_check_layout:
                    // The two payment methods exclude each other: choosing one clears the other,
                    // and tapping the chosen one again leaves neither selected.
                    isUseAlipay=!isUseAlipay;
                    isUseWxPay=false;
                    refreshPayStyle();
                    break;
                case R.id.wxpay_check_layout:
                    isUseAlipay=false;
                    isUseWxPay=!isUseWxPay;
                    refreshPayStyle();
                    break;
                case R.id.purchase_rules_layout:
                    Intent purchaseRules = new Intent(getActivity(), WebActivity.class);
                    // CLEAR_TOP reuses an existing WebActivity in the task by finishing the
                    // activities above it.
                    purchaseRules.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    purchaseRules.putExtra("web_url", getStrings(R.string.app_sim_rateplan_purchase_rules_url));
                    purchaseRules.putExtra("title", getStrings(R.string.sim_rateplan_purchase_and_use_rule));
                    startActivity(purchaseRules);
                    break;

            }
        }
    };

    public void refreshPayStyle(){
        refreshAlipayCheck();
        refreshWxpayCheck();
    }

    protected void refreshPointCheck() {
        usePointCheckIcon.setImageResource(isUsePointDeduction ? R.drawable.flow_selected : R.drawable.no_select_state);
    }

    protected void refreshAlipayCheck() {
        alipayCheckIcon.setImageResource(isUseAlipay ? R.drawable.flow_selected : R.drawable.no_select_state);
    }

    protected void refreshWxpayCheck() {
        wxpayCheckIcon.setImageResource(isUseWxPay ? R.drawable.flow_selected : R.drawable.no_select_state);
    }

    /**
     * Sets the defaults: point deduction off, the Alipay row selected and the WeChat row off. The
     * check icons only show these once initDipaly runs on resume.
     */
    private void initView() {
        rateplanGrid = contentView.findViewById(R.id.rateplan_grid);
        // Starts with an empty list, so the grid shows nothing until setRatePlanAdapterData
        // supplies plans.
        rateAdapter = new RatePlanAdapter(null);
        rateplanGrid.setAdapter(rateAdapter);

        //购买总额
        purchaseTotalPrice = contentView.findViewById(R.id.purchase_total_price);
        //支付金额
        payTotalPrice = contentView.findViewById(R.id.pay_total_price);
        //抵扣金额
        pointDeductionPrice = contentView.findViewById(R.id.point_deduction_price);
        //积分抵扣
        usePointCheckLayout = contentView.findViewById(R.id.use_point_check);
        usePointCheckIcon = contentView.findViewById(R.id.use_point_check_iv);
        pointDeductionTip = contentView.findViewById(R.id.point_deduction_tip);
        isUsePointDeduction=false;
        //支付宝
        alipayCheckLayout = contentView.findViewById(R.id.alipay_check_layout);
        alipayCheckIcon = contentView.findViewById(R.id.alipay_check_icon);
        isUseAlipay=true;
        //微信支付
        wxpayCheckLayout = contentView.findViewById(R.id.wxpay_check_layout);
        wxpayCheckIcon = contentView.findViewById(R.id.wxpay_check_icon);
        isUseWxPay=false;
        //购买流量规则协议
        purchaseRulesLayout = contentView.findViewById(R.id.purchase_rules_layout);
        payAttention = contentView.findViewById(R.id.pay_attention);
        payRules = contentView.findViewById(R.id.pay_rules);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_sim_main_flow_handle, null);
        // initView must run before initListener, because the listeners are attached to views it
        // looks up.
        initView();
        initListener();
        return contentView;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isHideActionBar() {
        return false;
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "onResume() isShow:" + isShowing);
        super.onResume();
        // Refreshes only when tabFragmentAppear has marked this tab visible.
        if (isShowing) {
            initDipaly();
        }
    }

    @Override
    public void tabFragmentAppear(boolean appear) {
        //流量购买页面显示
        this.isShowing = appear;
    }

    /**
     * Computes pointDeductionPri and deducationPoint from the activity's per-point value and the
     * chosen plan. The deduction is capped at the purchase price, and both values become 0 when
     * the per-point value is 0.
     */
    public void calculateDideucationPri() {
        if (activity == null) {
            return;
        }
        double rateplanDiscount = activity.rateplanDiscount;
        if (rateplanDiscount > 0) {
            User user = AppLib.getInstance().userMgr.getUser();
            // With no plan chosen, the previous deduction values stay as they are.
            if(selectSimRatePlan==null){
                return;
            }
            // Example: a plan costing 30 bought for 2 months gives 60. With 1000 points at 0.1
            // each the points cover 100, which is more than 60, so the deduction is 60 and 60 /
            // 0.1 = 600 points are used. With 200 points they cover only 20, so the deduction is
            // 20 and all 200 points are used.
            double purchasePrice = selectSimRatePlan.ratePlanDiscount * buyMonthNum;
            int totalPoints = user.point.totalPoints;
            double canDecuPrice = totalPoints * rateplanDiscount;
            if (canDecuPrice > purchasePrice) {
                pointDeductionPri = purchasePrice;
                // Both values are turned into BigDecimal from their decimal strings, so the whole
                // number of points is taken from the decimal values as printed, not from binary
                // double division.
                BigDecimal b1 = new BigDecimal(String.valueOf(purchasePrice));
                BigDecimal b2 = new BigDecimal(String.valueOf(rateplanDiscount));
                int rateplanPoint = b1.divideToIntegralValue(b2).intValue();
                deducationPoint = rateplanPoint;
            } else {
                pointDeductionPri = canDecuPrice;
                deducationPoint = totalPoints;
            }
        } else if (rateplanDiscount == 0) {
            pointDeductionPri = 0;
            deducationPoint = 0;
        }
    }

    /**
     * Caches one grid cell's views. plan is the plan last bound to that cell, which
     * itemOnclickListener reads back.
     */
    static class ViewHolder {
        TextView         name;
        TextView         price;
        RelativeLayout   root;
        SimRatePlan plan;
    }

    /**
     * Feeds the plan grid. It marks the plan equal to selectSimRatePlan as chosen, and the cells
     * report clicks through itemOnclickListener.
     */
    private class RatePlanAdapter extends BaseAdapter {

        private List<SimRatePlan> plans;

        public RatePlanAdapter(List<SimRatePlan> plans) {
            super();
            // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
            if (plans == null) {
                plans = new ArrayList<>();
                this.plans = plans;
            } else {
                this.plans = plans;
            }
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public Object getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return plans.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are reused: a new cell gets its holder stored as the tag, and a recycled cell
            // gets its holder back from it.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.sim_rateplan_item_for_buy, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.rateplan_name);
                holder.price = convertView.findViewById(R.id.rateplan_price);
                holder.root = convertView.findViewById(R.id.root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SimRatePlan currentRatePlan = plans.get(position);
            holder.name.setText(getShowFlow(currentRatePlan.getRatePlanFlow().doubleValue()));
            holder.price.setText(String.valueOf(currentRatePlan.getRatePlanPrice()) + getStrings(R.string.sim_ratePlan_purchase_price_unit));

            // The chosen plan gets the highlighted background and theme colors; all other plans
            // are shown in gray.
            if (currentRatePlan.equals(selectSimRatePlan)) {
                holder.root.setBackgroundResource(R.drawable.sim_rateplan_pre_back);
                holder.name.setTextColor(getResources().getColor(R.color.comm_theme_color));
                holder.price.setTextColor(getResources().getColor(R.color.comm_theme_color));
            } else {
                holder.root.setBackgroundResource(R.drawable.sim_rateplan_nor_back);
                holder.name.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
                holder.price.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            }
            // The root's tag holds the holder, and holder.plan is rewritten on every bind because
            // a recycled cell may now show a different plan.
            holder.root.setOnClickListener(itemOnclickListener);
            holder.root.setTag(holder);
            holder.plan = currentRatePlan;
            return convertView;
        }

        public void setData(List<SimRatePlan> datas) {
            //如果是空就不做添加
            if (datas == null || datas.size() == 0) {
                return;
            }
            //默认选中第一个套餐
            selectSimRatePlan = datas.get(0);
            plans = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles taps on a grid cell. It takes the plan from the cell's holder, repaints the grid so
     * the highlight moves, and redraws the totals.
     */
    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.root) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                selectSimRatePlan = viewHolder.plan;
                rateAdapter.notifyDataSetChanged();
                refreshPurchasePrice();
            }
        }

    };

}

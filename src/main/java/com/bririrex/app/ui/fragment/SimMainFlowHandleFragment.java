/*
 * Shows the purchase step for a SIM data plan, where the user picks how many months to buy, and
 * keeps the month count, the covered-month tip and the prices in step. onCreateView finds the
 * month controls after the base class builds contentView. onResume fills them when isShowing is
 * set, and each plus or minus tap re-runs the count, price and tip refreshes. refreshPurchasePrice
 * reads selectSimRatePlan, buyMonthNum and the point-deduction fields held by the base class, and
 * writes the amount to pay back into the host activity's totalPriceTv and toPaidPrice.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 流量办理 套餐列表页（列表在activity）
 */
public class SimMainFlowHandleFragment extends AbsSimFlowHandleFragment implements View.OnClickListener {
    private static final String TAG = "SimMainFlowHandleFragment";

    private ImageView buyMonthAddIv, buyMonthSubIv;

    private TextView buyMonthTv, buyMonthTip;

    private LinearLayout monthLayout;

    /**
     * When set, covered months are counted from this date instead of from the current date, and
     * the 26th-of-month rule in setBuyMonthTipTv is skipped.
     */
    public Calendar startCal;

    public SimMainFlowHandleFragment(Activity activity) {
        super(activity);
    }

    public SimMainFlowHandleFragment() {
    }

    /**
     * Called from onResume only while isShowing, after onCreateView has found the views it writes
     * to.
     */
    private void initDipaly() {
        refreshPurchasePrice();
        refresPurchaseLimit();
        refreshPayStyle();
        setBuyMonthTipTv();
    }

    private void initListener() {
        buyMonthAddIv.setOnClickListener(this);
        buyMonthSubIv.setOnClickListener(this);
    }

    /**
     * Reads views from contentView, which the base onCreateView builds, so it must run after that
     * call; it also makes the month picker row visible.
     */
    private void initView() {
        monthLayout = (LinearLayout) contentView.findViewById(R.id.purchase_month_layout);
        monthLayout.setVisibility(View.VISIBLE);
        buyMonthAddIv = (ImageView) contentView.findViewById(R.id.buy_month_add);
        buyMonthSubIv = (ImageView) contentView.findViewById(R.id.buy_month_sub);
        buyMonthTv = (TextView) contentView.findViewById(R.id.purchase_month);
        buyMonthTip = (TextView) contentView.findViewById(R.id.purchase_month_tip);
    }
    
    private void refresPurchaseLimit() {
        String buyMonStr = String.valueOf(buyMonthNum);
        buyMonthTv.setText(buyMonStr);
    }


    /**
     * Builds the tip listing the calendar months the purchase covers. Without startCal the base is
     * now, moved back one month if now is before 23:59:59 on the 26th; each bought month then adds
     * one month and records its 1-12 number. Example: on 10 March with two months the base becomes
     * 10 February and the tip lists 3 and 4, while on 27 March it lists 4 and 5.
     */
    private void setBuyMonthTipTv() {
        List<Integer> coincidingMonthList = new ArrayList<>();
        Calendar pastCal = Calendar.getInstance();
        if (startCal == null) {
            Calendar thresholdCal = Calendar.getInstance();
            thresholdCal.set(pastCal.get(Calendar.YEAR), pastCal.get(Calendar.MONTH),
                    26, 23, 59, 59);
            //当前时间还未过26号
            if (pastCal.getTimeInMillis() / 1000 < thresholdCal.getTimeInMillis() / 1000) {
                pastCal.add(Calendar.MONTH, -1);
            }
        } else {
            pastCal.setTimeInMillis(startCal.getTimeInMillis());
        }
        for (int i = 0; i < buyMonthNum; i++) {
            pastCal.add(Calendar.MONTH, 1);
            // Calendar.MONTH is zero-based, hence the plus one; adding past December rolls the
            // year, so the numbers wrap from 12 to 1.
            coincidingMonthList.add(pastCal.get(Calendar.MONTH) + 1);
        }
        String tipStr = getStrings(R.string.sim_rateplan_purchase_month_tip);

        Iterator<Integer> iterator = coincidingMonthList.iterator();
        while (iterator.hasNext()) {
            Integer monthNum = iterator.next();
            String monthStr = getStrings(R.string.comm_month);
            tipStr += (monthNum + monthStr) + "、";
        }
        // Drops the trailing separator; this needs at least one month in the list, so buyMonthNum
        // is expected to be 1 or more.
        tipStr = tipStr.substring(0, tipStr.lastIndexOf("、"));
        buyMonthTip.setText(tipStr);
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.sim_flow_pruchase_btn_txt);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_month_add:
                // The count stays between 1 and the activity's mainBuyMonLimit; each tap then
                // refreshes the count text, the price and the covered months in that order.
                int maxNum = activity.mainBuyMonLimit;
                if (buyMonthNum == maxNum) {
                    buyMonthNum = maxNum;
                } else {
                    buyMonthNum = buyMonthNum + 1;
                }

                refresPurchaseLimit();
                refreshPurchasePrice();
                setBuyMonthTipTv();
                break;
            case R.id.buy_month_sub:
                if (buyMonthNum == 1) {
                    buyMonthNum = 1;
                } else {
                    buyMonthNum = buyMonthNum - 1;
                }
                refresPurchaseLimit();
                refreshPurchasePrice();
                setBuyMonthTipTv();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initListener();
        return contentView;
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "-----onResume()---isShow:" + isShowing);
        super.onResume();
        if(isShowing) {
            initDipaly();
        }
    }

    /**
     * 表示切换到可看状态或由可看状态切换到不可看状态
     */
    @Override
    public void tabFragmentAppear(boolean isAppear) {
        super.tabFragmentAppear(isAppear);
        // contentView is null until onCreateView has run, so a tab switch before that leaves the
        // prices alone.
        if(contentView != null && isAppear) {
            VLog.d(TAG, "tabFragmentAppear view!=null:");
            refreshPurchasePrice();
        }
    }

    /**
     * 刷新实际购买价格信息
     */
    @Override
    public void refreshPurchasePrice() {
        BigDecimal totalPri = null;
        calculateDideucationPri();// 初始话可抵扣的积分数量
        refreshDeducationPoint();// 刷新积分提示信息

        if (selectSimRatePlan != null) {
            VLog.d(TAG, "refreshPurchasePrice() selectSimRatePlan:" + selectSimRatePlan.toString());
            // The double price goes through String.valueOf so the BigDecimal holds its short
            // decimal form rather than the exact binary value; e.g. 10.5 for 3 months gives 31.5.
            BigDecimal ratePlanPri = new BigDecimal(String.valueOf(selectSimRatePlan.getRatePlanPrice()));
            BigDecimal buyNum = new BigDecimal(buyMonthNum);
            BigDecimal multiply = ratePlanPri.multiply(buyNum);
            multiply.setScale(2, BigDecimal.ROUND_HALF_UP);
            purchaseTotalPrice.setText("¥" + multiply.toString());
            payTotalPrice.setText("¥" + multiply.toString());

            double point = isUsePointDeduction ? pointDeductionPri : 0;
            pointDeductionPrice.setText("¥" + point);
            // The deduction is subtracted only when isUsePointDeduction is set; e.g. 31.5 with a
            // 5.0 deduction leaves 26.5 to pay.
            totalPri = multiply.subtract(new BigDecimal(String.valueOf(isUsePointDeduction ? pointDeductionPri : 0.0)));
        } else {
            // Without a selected plan, all three price fields and the activity total fall back to
            // zero.
            purchaseTotalPrice.setText("¥0");
            payTotalPrice.setText("¥0");
            pointDeductionPrice.setText("¥0");
            totalPri = new BigDecimal(0);
        }
        activity.totalPriceTv.setText(getStrings(R.string.sim_flow_deal_total_price) + "¥" + totalPri);
        activity.toPaidPrice = totalPri;
    }
}

/*
 * Payment tab built on AbsSimFlowHandleFragment. It fills the attention and rule texts and
 * recomputes the price from the selected rate plan, minus an optional point deduction. The totals
 * are written to its own views and to the host activity's total label and toPaidPrice. Refreshing
 * runs on resume while showing, and when the tab appears once its view exists.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VLog;

import java.math.BigDecimal;

public class SimIncrementFlowFragment extends AbsSimFlowHandleFragment {

	private static final String TAG = "SimIncrementFlowFragment";

	/**
	 * Fragments need a public no-argument constructor so the system can re-create them.
	 */
	public SimIncrementFlowFragment() {
	}

	public SimIncrementFlowFragment(Activity act) {
		super(act);
		
	}

	
	private void initDisplay(){
		payAttention.setText(this.getStrings(R.string.sim_rateplan_purchase_increment_attention));
		payRules.setText(this.getStrings(R.string.sim_rateplan_purchase_increment_tip));
	}
	
	
	private void refreshStatus(){
		initDisplay();
		refreshPointCheck();
		refreshPayStyle();
	}
	
	
	@Override
	public String getTitle() {
		return this.getStrings(R.string.sim_flow_pruchase_btn_txt);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initDisplay();

		return contentView;
	}
	
	@Override
	public void onResume() {
		VLog.d(TAG, "-----onResume()---isShow:"+isShowing);
		super.onResume();
		if(isShowing){
			refreshStatus();
		}
	}
	

	@Override
	public void refreshPurchasePrice() {
		// The deduction is computed and shown first, because the price below reads
		// pointDeductionPri.
		this.calculateDideucationPri();
		refreshDeducationPoint();
		
		if(null != selectSimRatePlan){
			VLog.d(TAG, "refreshPurchasePrice() selectSimRatePlan:"+selectSimRatePlan.toString());
			// Built from the String form of the price, so the exact shown digits are kept and then
			// rounded half-up to two places; 9.995 becomes 10.00.
			BigDecimal a1 = new BigDecimal(String.valueOf(selectSimRatePlan.getRatePlanPrice()));
			a1 = a1.setScale(2, BigDecimal.ROUND_HALF_UP);
			purchaseTotalPrice.setText("¥"+a1.toString());
			payTotalPrice.setText("¥"+a1.toString());
			pointDeductionPrice.setText("¥"+(isUsePointDeduction?pointDeductionPri:0.00));
			
			// Amount to pay is the price minus the deduction, or minus zero when points are not
			// used; for example, 30.00 - 5.0 = 25.00.
			a1 = a1.subtract(new BigDecimal(String.valueOf(isUsePointDeduction?pointDeductionPri:0.00)));
			activity.totalPriceTv.setText(this.getStrings(R.string.sim_flow_deal_total_price)+"¥"+a1);
			activity.toPaidPrice = a1;
		}else{
			purchaseTotalPrice.setText("¥0");
			payTotalPrice.setText("¥0");
			pointDeductionPrice.setText("¥0");
			activity.totalPriceTv.setText(this.getStrings(R.string.sim_flow_deal_total_price)+"¥0");
			activity.toPaidPrice = new BigDecimal(0);
		}

	}

	
	@Override
	protected boolean isLazyLoadEnabled() {
		return false;
	}

	@Override
	public void tabFragmentAppear(boolean appear) {
		super.tabFragmentAppear(appear);
		// Skips the refresh until the view exists; content and price are refreshed together each
		// time the tab is shown.
		if(null != contentView && appear){
			VLog.d(TAG, "tabFragmentAppear view!=null:");
			refreshStatus();
			refreshPurchasePrice();
		}
	}
}

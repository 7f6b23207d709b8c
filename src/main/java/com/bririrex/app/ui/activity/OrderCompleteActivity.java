/*
 * Shows a submitted order's code and its receiver name, phone and address, read from the OrderInfo
 * parcelable in the intent. Both the commit button and the up arrow open the gold shop web page.
 * initBundleData must run before initData, which fills the views only when an order was passed.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 订单完成界面
 */
public class OrderCompleteActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * Key under which OrderActivity passes the order returned by the server.
     */
    public static final String EXTRA_ORDER = "extra_order";
    private ActionBar          actionBar;
    private TextView           orderSerialcode;
    private TextView           receiverName;
    private TextView           receiverPhone;
    private TextView           receiverLoc;
    private TextView           orderCommitBtn;
    private OrderInfo          completeorder;
    private static final String SPLIT = "-";
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        initBundleData();
        initView();
        initData();
        initListener();
        initActionBar();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.order_completed_title));
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up opens the shop page instead of just finishing this screen.
            Jump2GoldWebActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * 跳到H5积分商城兑换页面
     */
    private void Jump2GoldWebActivity() {
        Intent intent = new Intent(OrderCompleteActivity.this , GoldWebActivity.class);
        // Passes the shop URL and title together with the user's id, level, gold and coupon count
        // as extras. For exchange orders the gold is the balance OrderActivity has already
        // reduced.
        intent.putExtra("web_url", ServerApiPre.SERVER_URL_SHOPPING + "/appweb/shopping/index.html");
        intent.putExtra("title", getString(R.string.gold_exchange_text));
        intent.putExtra("isCanGoBack", true);
        //把用户信息放到intent
        User user = AppLib.getInstance().userMgr.getUser();
        intent.putExtra("userId", user.id);
        intent.putExtra("level", user.grade.level);
        intent.putExtra("gold", user.grade.gold);
        intent.putExtra("coupon", user.couponNum);
        
        // 标记从主页进入
        intent.putExtra("extra_jumpInto_main", true);
        // If a GoldWebActivity is already in the task, CLEAR_TOP removes the activities above it,
        // such as this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        orderSerialcode = (TextView)findViewById(R.id.order_serialcode);
        receiverName = (TextView)findViewById(R.id.receiver_name);
        receiverPhone = (TextView)findViewById(R.id.receiver_phone);
        receiverLoc = (TextView)findViewById(R.id.receiver_loc);
        orderCommitBtn = (TextView)findViewById(R.id.order_commit_btn);
    }
    
    /**
     * 获取Intent
     */
    private void initBundleData() {
        completeorder = getIntent().getParcelableExtra(EXTRA_ORDER);
    }
    
    
    /**
     * 初始化View相关的数据
     */
    private void initData() {
        // A missing order leaves every view as laid out.
        if (completeorder != null) {
            orderSerialcode.setText(StringUtils.isEmpty(completeorder.code) ? "" : completeorder.code);
            ReceiverAddr receiverAddr = completeorder.receiverAddr;
            if (receiverAddr != null) {
                receiverName.setText(String.format(getString(R.string.order_receiver_name), receiverAddr.recipient));
                receiverPhone.setText(StringUtils.isEmpty(receiverAddr.phoneNo) ? "" : receiverAddr.phoneNo);
                // Hyphens are stripped before formatting, so "A-B" shows as "AB"; a location
                // without one is used as is.
                if(receiverAddr.location.contains(SPLIT)){
                    receiverLoc.setText(String.format(getString(R.string.order_loc), receiverAddr.location.replaceAll(SPLIT, "")));
                }else{
                    receiverLoc.setText(String.format(getString(R.string.order_loc), receiverAddr.location));
                }
            }
        }
    }
    
    /**
     * 初始化Listener
     */
    private void initListener() {
        orderCommitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_commit_btn:
            Jump2GoldWebActivity();
            break;
        default:
            break;
        }
    }
   
   

}

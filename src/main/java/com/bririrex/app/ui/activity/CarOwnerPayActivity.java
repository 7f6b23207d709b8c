/*
 * Shows a car's unhandled traffic violations in a selectable list, totals the chosen fines with
 * any active discount, and pays them through the BeeCloud BCPay SDK with WeChat Pay or Alipay.
 * Tapping pay fetches the owner requirements for the selected violations. If required owner fields
 * are empty it sends the user to CarOwnerInfoActivity; otherwise it asks for confirmation and a
 * payment channel, creates orders on the server and starts the SDK payment. The outcome comes
 * either through payCallback, relayed to the main thread by uiHandler, or through onResume while
 * isHasCalledPay is still set. Both lead to a delayed order-detail query that opens
 * CarOwnerPayDetailActivity, while owner document images are queued and downloaded on a worker
 * thread.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwner;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwnerInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.FavorableInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.OwnerCarPlate;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.NumUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarOwnerPayActivity extends InternetNeedActivity implements View.OnClickListener{
    private static final String TAG = "CarOwnerPayActivity";
    /**
     * Intent extra key under which the caller passes the Parcelable CarInfo whose unhandled
     * violations are listed.
     */
    public static final String REPORT_CARINFO_DATA = "report_carinfo_data";
    private ActionBar actionBar;
    private ListView fineListView;
    private FineListAdapter fineListAdapter;
    private View payInfo;
    /**
     * Every unhandled violation of the car, backing the list adapter; replaced by
     * carInfo.getUnHandleList() in initData and left empty when no CarInfo was passed.
     */
    public  List<ViolationInfo> trafficInfos = new ArrayList<>();
    /**
     * Subset of trafficInfos the user has ticked; toggled in onClick, summed by updateFineMoney
     * and turned into the violation id array when paying. Items are added straight from
     * trafficInfos, and membership is tested with contains and remove.
     */
    private List<ViolationInfo> rulesSelect=new ArrayList<>();
    private CarInfo carInfo;
    private CarOwnerInfo carOwnerInfo;
    private CarOwner carOwner;
    private TextView ownerNameTv;
    private TextView ownerPhonetV;
    private View editorOwnerLayout;
    private TextView selectItemTv;
    /**
     * Discount rule read from reportMgr; it only counts when isUse is 1, with code 5001 taking a
     * capped amount off each service fee and code 5002 a percentage of it.
     */
    private FavorableInfo favorableInfo;
    //打款金额
    private int totalPay;
    private TextView payAllTv;
    private TextView payTotalTv;
    private TextView payFavorableTv;
    private TextView payOrderTv;

    private TextView payAllPayforTv;

    /**
     * Set just before an SDK payment is requested and cleared by payCallback; if it is still set
     * when the activity resumes, onResume starts the order check itself.
     */
    private boolean isHasCalledPay=false;
    /**
     * Guards doPaySuccessWork so that a second trigger, from the callback and onResume, does not
     * start another order query while one is running; set in onPreExecute and cleared once the
     * query finishes.
     */
    private boolean isDopaySuccessed=false;
    /**
     * True while the image download thread runs; downOwnerPhoto then only queues URLs instead of
     * starting a second thread.
     */
    private boolean isDownloading=false;
    //支付方式
    private int seclectPayStyle = WXPAY_STYLE;
    public static final int WXPAY_STYLE = 11;
    public static final int ALIPAY_STYLE = 21;
    protected BottomDialog bottomDialog;
    /**
     * Server order ids from the last createPayCarOwnerInfo call, one per returned order; queried
     * again after payment.
     */
    private String[] orderId;
    /**
     * Third-party ids of the selected violations, filled by getCarOwnerVioInfo and reused by doPay
     * to create the orders.
     */
    private String[] violation;
    /**
     * Payment id passed to the SDK as the bill number; when several orders come back, the last
     * one's value is kept.
     */
    private String payOrderId;
    /**
     * Drives the edit-row click: -1 and -2 retry the failed query, 2 opens the editor with the
     * rule-bearing CarOwner, and any other value opens it with the plain CarOwnerInfo.
     */
    private int ownerInfoState;//-1、-2查询失败,0无已填信息,1有已填信息,2需补充信息

    /**
     * Shared between the UI thread and the download thread, and used as the lock object in
     * downOwnerPhoto.
     */
    private List<String> downUrls;//从业人员证件图片下载url集合
    /**
     * Request code for the owner editor; onActivityResult reads the new state and owner data only
     * for this code.
     */
    private static final int REQUEST_CODE_OWNWER_EDIT = 3;
    /**
     * Message codes that payCallback posts to uiHandler; 5 and 8 show the same invalid-state
     * toast, 6 the cancel toast, and 7 runs doPaySuccessWork.
     */
    private static final int PAY_INVALLID = 5;
    private static final int USER_PAY_CANCEL = 6;
    private static final int USER_PAY_SUCCESS = 7;
    private static final int USER_PAY_FAILED = 8;
    /**
     * Shared indeterminate progress dialog shown around the owner query, order creation and the
     * post-payment check; several paths dismiss it, including payCallback.
     */
    private ProgressDialog loadingDialog;

    /**
     * Handles payment outcomes on the main thread; the SDK callback only builds the message, and
     * the toasts and doPaySuccessWork run here.
     */
    private WeakHandler<CarOwnerPayActivity> uiHandler = new WeakHandler<CarOwnerPayActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case PAY_INVALLID:
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                    break;
                case USER_PAY_SUCCESS:
                    doPaySuccessWork();
                    break;
                case USER_PAY_CANCEL:
                    VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                    break;
                case USER_PAY_FAILED:
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                    break;
            }
        }
    };
    /**
     * Maps the SDK result string to a message code: SUCCESS, CANCEL and FAIL map directly, while
     * UNKNOWN and any other string map to PAY_INVALLID. It clears isHasCalledPay first so that the
     * next onResume does not start a second check for the same payment.
     */
    BCCallback payCallback = new BCCallback() {
        @Override
        public void done(BCResult bcResult) {
            VLog.d(TAG, "-----BCCallback()---");
            isHasCalledPay =false;
            BCPayResult bcPayResult = (BCPayResult) bcResult;
            // The loading dialog left up for the Alipay request is closed here, whatever the
            // outcome.
            loadingDialog.dismiss();
            String result = bcPayResult.getResult();
            Message message=uiHandler.obtainMessage();
            if (result.equals("SUCCESS")) {
                message.what = USER_PAY_SUCCESS;
            }  else if (result.equals("CANCEL")) {
                message.what = USER_PAY_CANCEL;
            } else if (result.equals("FAIL")) {
                // The failure details only go to the log; the user sees the generic invalid-state
                // toast.
                String tip = "failed reason" + bcPayResult.getErrCode() + " # "
                        + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();
                VLog.d(TAG, "BCPayResult.RESULT_FAIL:" + tip);
                message.what = USER_PAY_FAILED;
            } else if (result.equals("UNKNOWN")) {
                message.what = PAY_INVALLID;
            } else {
                message.what = PAY_INVALLID;
            }
            uiHandler.sendMessage(message);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initActionbar and initData, which write to them.
        setContentView(R.layout.car_owner_pay_layout);
        initView();
        initActionbar();
        initData();
    }

    private void initActionbar() {
        actionBar = getSupportActionBar();
        updateActionBarMenu();
    }

    /**
     * Builds the list with a header (owner name, phone, edit row and selection count) and a footer
     * (fine total, discount, order total), routes the clickable rows to this activity and prepares
     * the loading dialog.
     */
    private void initView() {
        fineListView= (ListView) findViewById(R.id.pay_listview);

        View headView=View.inflate(this,R.layout.car_owner_pay_heed_layout,null);
        ownerNameTv= (TextView) headView.findViewById(R.id.pay_owner_name);
        ownerPhonetV= (TextView) headView.findViewById(R.id.pay_owner_phone);
        editorOwnerLayout=headView.findViewById(R.id.pay_owner_edit_layout);
        selectItemTv= (TextView) headView.findViewById(R.id.pay_select_text);
        fineListView.addHeaderView(headView);

        View footView=View.inflate(this,R.layout.car_owner_pay_foot_layout,null);
        payTotalTv= (TextView) footView.findViewById(R.id.pay_total_money);
        payFavorableTv= (TextView) footView.findViewById(R.id.pay_favorable_money);
        payOrderTv= (TextView) footView.findViewById(R.id.pay_order_money);
        fineListView.addFooterView(footView);


        payInfo=findViewById(R.id.pay_all_tip_info_layout);
        payAllPayforTv= (TextView) findViewById(R.id.pay_all_payfor);
        payAllTv= (TextView) findViewById(R.id.pay_all_money);

        editorOwnerLayout.setOnClickListener(this);
        payInfo.setOnClickListener(this);
        payAllPayforTv.setOnClickListener(this);

        // The user can cancel the loading dialog; the background tasks keep running and dismiss it
        // again when they finish.
        loadingDialog=new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.sim_rateplan_purchase_wait_tip));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
    }
    private void initData() {
        // A missing extra leaves carInfo null, so no adapter is set and the list stays empty.
        carInfo=getIntent().getParcelableExtra(REPORT_CARINFO_DATA);
        favorableInfo= AppLib.getInstance().reportMgr.favorableInfo;
        // Loads the saved owner data at once so the header shows name and phone before paying;
        // editor is false, so no editor opens afterwards.
        getCarOwnerInfo(false);
        if(carInfo!=null){
            trafficInfos = carInfo.getUnHandleList();
            downUrls = new ArrayList<>();
            fineListAdapter =new FineListAdapter();
            fineListView.setAdapter(fineListAdapter);
            // The header gets the total count and zero selected, for example 4 and 0 for four
            // violations.
            selectItemTv.setText(MessageFormat.format(getString(R.string.violation_car_user_info_pay_tip_text), trafficInfos.size(), 0));
        }
        // Footer and bottom bar start at zero because nothing is selected yet.
        updateTextState(0,0,0,0);
    }

    /**
     * Asks the server which owner fields the selected violations need, then continues the pay
     * flow. The thirdId array is built inside doInBackground and kept in violation for doPay. A
     * null answer sets state -2 so the next tap on the edit row retries this query. Otherwise the
     * header is refreshed, images are queued and the flow goes to the more-info dialog, the editor
     * (editor true) or the pay confirmation.
     */
    private void getCarOwnerVioInfo(final boolean editor) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object,Void,Integer>(){
            @Override
            protected Integer doInBackground(Object... params) {

                int size=rulesSelect.size();
                violation =new String[size];
                for (int i=0;i<size;i++){
                    violation[i]=rulesSelect.get(i).thirdId;
                }
                // The query runs on the background thread, and its result is kept in the carOwner
                // field for isNeedMoreCarOwnerInfo, doPay and the editor.
                carOwner= AppLib.getInstance().reportMgr.queryCarOwnerVioInfo(violation,carInfo.id);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPreExecute();
                loadingDialog.dismiss();
                if(carOwner==null){
                    ownerInfoState=-2;
                    VToast.makeLong(R.string.violation_car_user_info_self_info_fail);
                }else {
                    updateOwnerInfo(carOwner.data);
                    // Images named in the rule response are queued for download the same way as
                    // those of the saved owner info.
                    downOwnerPhoto(carOwner.data);
                    if(isNeedMoreCarOwnerInfo()){
                        showMoreOwnerInfoDlg();
                    }else {
                        if(editor){
                            // performClick re-enters onClick for the edit row, which now sees the
                            // refreshed state and opens the editor.
                            editorOwnerLayout.performClick();
                        }else {
                            showPayInfoDlg();
                        }
                    }

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }
        });
    }

    /**
     * Loads the owner info already stored for this car. Result 0 takes reportMgr.carOwnerInfo and
     * sets state 1 when any field is filled or 0 when none is; -1 shows a toast and sets state -1
     * so the edit row retries. Other codes leave the state unchanged. With editor true, the edit
     * row is clicked again once the data is in.
     */
    private void getCarOwnerInfo(final boolean editor) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object,Void,Integer>(){
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().reportMgr.queryCarOwnerInfo(carInfo.id);
            }

            @Override
            protected void onPostExecute(Integer iErr) {
                super.onPreExecute();
                if(iErr ==0){
                    carOwnerInfo= AppLib.getInstance().reportMgr.carOwnerInfo;
                    if(isCarOwnerInfoVaild(carOwnerInfo)){
                        ownerInfoState=1;
                    }else {
                        ownerInfoState=0;
                    }
                    updateOwnerInfo(carOwnerInfo);
                    downOwnerPhoto(carOwnerInfo);
                    if(editor){
                        editorOwnerLayout.performClick();
                    }
                }else if(iErr == -1){
                    VToast.makeLong(R.string.violation_car_user_info_self_info_fail);
                    ownerInfoState=-1;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        });
    }

    // 检查车主信息是否满足规则要求
    private boolean isNeedMoreCarOwnerInfo() {
        // Called only after getCarOwnerVioInfo has checked carOwner for null. needMore starts true
        // and takes the value of missing only when the last image rule is met. The result is
        // therefore true when any field from ownerName through majorSecondViolationPath whose rule
        // value is above 0 is empty. Example: rule.ownerPhone is 1, data.ownerPhone is empty and
        // everything else is filled; missing becomes true, the method returns true and the
        // more-info dialog is shown.
        CarOwner carOwner = this.carOwner;
        boolean needMore = true;
        boolean missing = carOwner.rule.ownerName > 0 && StringUtils.isEmpty(carOwner.data.ownerName);
        if (carOwner.rule.ownerPhone > 0 && StringUtils.isEmpty(carOwner.data.ownerPhone)) {
            missing = true;
        }
        if (carOwner.rule.driverLicenceCard > 0 && StringUtils.isEmpty(carOwner.data.driverLicenceCard)) {
            missing = true;
        }
        if (carOwner.rule.ownerCard > 0 && StringUtils.isEmpty(carOwner.data.ownerCard)) {
            missing = true;
        }
        if (carOwner.rule.driverLicenceFileNum > 0 && StringUtils.isEmpty(carOwner.data.driverLicenceFileNum)) {
            missing = true;
        }
        if (carOwner.rule.filePhone > 0 && StringUtils.isEmpty(carOwner.data.filePhone)) {
            missing = true;
        }
        if (carOwner.rule.carRegisterNum > 0 && StringUtils.isEmpty(carOwner.data.carRegisterNum)) {
            missing = true;
        }
        if (carOwner.rule.driverBarCode > 0 && StringUtils.isEmpty(carOwner.data.driverBarCode)) {
            missing = true;
        }
        if (carOwner.rule.driveBarCodeFileNum > 0 && StringUtils.isEmpty(carOwner.data.driveBarCodeFileNum)) {
            missing = true;
        }
        if (carOwner.rule.drivingLicensePath > 0 && StringUtils.isEmpty(carOwner.data.drivingLicensePath)) {
            missing = true;
        }
        if (carOwner.rule.drivingSecondLicensePath > 0
                && StringUtils.isEmpty(carOwner.data.drivingSecondLicensePath)) {
            missing = true;
        }
        if (carOwner.rule.majorViolationPath > 0 && StringUtils.isEmpty(carOwner.data.majorViolationPath)) {
            missing = true;
        }
        // When the second major-violation image is required but empty, needMore keeps its starting
        // value true, whatever the other fields hold.
        if (carOwner.rule.majorSecondViolationPath <= 0
                || !StringUtils.isEmpty(carOwner.data.majorSecondViolationPath)) {
            needMore = missing;
        }
        if (carOwner.rule.frameNum > 0 && !StringUtils.isEmpty(carOwner.data.frameNum)) {
            this.carOwner.data.frameNum.length();
        }
        if (carOwner.rule.engineNum > 0 && !StringUtils.isEmpty(carOwner.data.engineNum)) {
            this.carOwner.data.engineNum.length();
        }
        return needMore;
    }


    @Override
    public void updateActionBarMenu() {
        // Replaces the default bar with a custom view that holds a back row and a service-notice
        // row, both handled by onClick.
        super.updateActionBarMenu();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarNormalView = getLayoutInflater().inflate(R.layout.violation_query_custom_layout, null);
        ActionBar.LayoutParams actionLp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionBarNormalView, actionLp);
        TextView tvBack = (TextView) actionBarNormalView.findViewById(R.id.tv_back);
        TextView tvRight = (TextView) actionBarNormalView.findViewById(R.id.tv_pay_explain);
        View right= actionBarNormalView.findViewById(R.id.rl_pay_explain);
        ViewParent parentT=actionBarNormalView.getParent();
        // The Toolbar's padding and content insets are set to zero so the custom view spans the
        // full width.
        if (parentT instanceof Toolbar) {
            Toolbar toolbar= (Toolbar) parentT;
            toolbar.setPadding(0,0,0,0);
            toolbar.setContentInsetsAbsolute(0,0);
        }
        actionBarNormalView.findViewById(R.id.rl_back).setOnClickListener(this);
        right.setOnClickListener(this);

        tvBack.setText(R.string.violation_pay);
        tvRight.setText(R.string.violation_car_user_info_pay_service_notice);
        right.setVisibility(View.VISIBLE);
    }


    /**
     * Reacts only to TRACK_VIO_FAVORALBE carrying Boolean true, which reports a changed discount.
     * It posts a recomputation of the totals and a list redraw through AppLib's globalHandler, and
     * returns true for every message.
     */
    @Override
    public boolean msgArrival(int msgType, Object msgData) {
        if(msgType ==GlobalMsgID.TRACK_VIO_FAVORALBE&& msgData!=null&&(boolean)msgData){
            AppLib.getInstance().globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFineMoney();
                    fineListAdapter.notifyDataSetChanged();
                }
            });
        }
        return true;
    }

    /**
     * Recomputes the footer from rulesSelect. The fine total sums jkze. When isUse is 1, the
     * discount per violation is min(dbf, rule/100) for code 5001, or dbf minus dbf*rule/100 for
     * code 5002, which is skipped when the rule is outside 0..100. Example for 5001 with rule 500
     * and two items with dbf 3 and 8: discount 3 + 5 = 8. For 5002 with rule 80 and dbf 20:
     * discount 20 - 16 = 4. The order total, fine minus discount, is shown in two places.
     */
    private void updateFineMoney() {
        // The rule is read again on each call, so a change announced through msgArrival takes
        // effect.
        favorableInfo= AppLib.getInstance().reportMgr.favorableInfo;
        float fineTotal=0;
        float favorbcTotal=0;
        float favorAll=0;
        float orderTotal=0;
        for (ViolationInfo externalInfo:rulesSelect){
            fineTotal=fineTotal+(float) externalInfo.jkze;

           if(favorableInfo!=null && favorableInfo.isUse==1){
               if(favorableInfo.code==5001){
                  float faiSale=externalInfo.dbf;
                  float favorSale=favorableInfo.rule/100f;
                  favorbcTotal=favorbcTotal+Math.min(faiSale,favorSale);
               }else if(favorableInfo.code==5002){
                   long percentSale=favorableInfo.rule;
                   if(percentSale<=100&&percentSale>=0){
                       favorbcTotal=favorbcTotal+(externalInfo.dbf-(float) externalInfo.dbf*percentSale/100f);
                   }
               }
           }
        }
        favorAll=favorbcTotal;
        orderTotal=fineTotal-favorAll;
        updateTextState(fineTotal,favorbcTotal,orderTotal,orderTotal);
    }

    /**
     * All four values use the same violation_fine_txt pattern; the discount line gets a leading
     * minus sign.
     */
    private void updateTextState(float fineTotal, float favorbcTotal, float orderTotal, float money) {
        payTotalTv.setText(MessageFormat.format(getString(R.string.violation_fine_txt), fineTotal));
        payFavorableTv.setText("-"+MessageFormat.format(getString(R.string.violation_fine_txt), favorbcTotal));
        payOrderTv.setText(MessageFormat.format(getString(R.string.violation_fine_txt), orderTotal));
        payAllTv.setText(MessageFormat.format(getString(R.string.violation_fine_txt), money));

    }

    /**
     * Per-row cache of child views; position is rewritten on every bind so that a click on a
     * recycled row's select area finds the item the row now shows.
     */
    class Holder{
        ImageView selectImg;
        View selectImgLayout;
        TextView contentText;
        TextView locationText;
        TextView timeText;
        TextView pointText;
        TextView fineText;
        TextView overdueFineText;
        TextView coverText;
        TextView favorableText;
        int position;

    }
    class FineListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return trafficInfos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given, caching its children in a Holder
            // stored as the view's tag. The select area gets this activity as click listener and
            // the Holder under its own tag key so that onClick can find the row.
            View dataView;
            Holder dataViewHolder;
            if(convertView==null){
                dataViewHolder=new Holder();
                dataView=View.inflate(CarOwnerPayActivity.this,R.layout.car_owner_pay_item_layout,null);

                dataViewHolder.selectImg=(ImageView) dataView.findViewById(R.id.select_tag_img);
                dataViewHolder.selectImgLayout=dataView.findViewById(R.id.select_tag_img_layout);
                dataViewHolder.contentText=(TextView)dataView.findViewById(R.id.vio_content_text);
                dataViewHolder.locationText=(TextView)dataView.findViewById(R.id.vio_location_text);
                dataViewHolder.timeText=(TextView)dataView.findViewById(R.id.vio_time_text);
                dataViewHolder.pointText=(TextView)dataView.findViewById(R.id.vio_point_text);
                dataViewHolder.fineText=(TextView)dataView.findViewById(R.id.vio_fine_text);
                dataViewHolder.overdueFineText=(TextView)dataView.findViewById(R.id.vio_znj_text);
                dataViewHolder.coverText=(TextView) dataView.findViewById(R.id.vio_cover_text);
                dataViewHolder.favorableText=(TextView) dataView.findViewById(R.id.vio_favorable_text);
                dataViewHolder.selectImgLayout.setOnClickListener(CarOwnerPayActivity.this);
                dataView.setTag(dataViewHolder);
            }else {
                dataView=convertView;
                dataViewHolder= (Holder) dataView.getTag();
            }
            ViolationInfo item= getItem(position);
            dataViewHolder.position=position;
            dataViewHolder.selectImgLayout.setTag(R.id.select_tag_img_layout,dataViewHolder);
            dataViewHolder.contentText.setText(item.violationBehavior);
            dataViewHolder.locationText.setText(item.violationLocation);
            dataViewHolder.timeText.setText(item.violationTime);
            dataViewHolder.pointText.setText(MessageFormat.format(getString(R.string.violation_deduct_point), item.violationPoints));
            dataViewHolder.fineText.setText(MessageFormat.format(getString(R.string.pay_unit_text), item.fine));
            dataViewHolder.overdueFineText.setText(MessageFormat.format(getString(R.string.pay_unit_text), item.znj));
            // The struck-through cover text shows the original service fee and is visible only
            // while a discount applies.
            dataViewHolder.coverText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            dataViewHolder.coverText.setText(MessageFormat.format(getString(R.string.pay_unit_text), item.dbf));

            // The tick icon is set from rulesSelect on every bind because a recycled row keeps the
            // icon of its previous item.
            if(rulesSelect.contains(trafficInfos.get(dataViewHolder.position))){
                dataViewHolder.selectImg.setImageResource(R.drawable.vio_select_icon_pre);
            }else {
                dataViewHolder.selectImg.setImageResource(R.drawable.vio_select_icon_nor);
            }

            // The favourable text shows the fee after discount. For 5001 it is dbf minus the
            // capped amount, so dbf 8 with rule 500 gives 3. For 5002 it is dbf times rule
            // percent, so dbf 20 with rule 80 gives 16, and a rule outside 0..100 shows 0. Without
            // an active discount it shows dbf and hides the cover text.
            if(favorableInfo!=null && favorableInfo.isUse==1){
                float show=0;
                if(favorableInfo.code==5001){
                    int faiSale=item.dbf;
                    float favorSale=favorableInfo.rule/100f;
                    show=faiSale-Math.min(faiSale,favorSale);
                }else if(favorableInfo.code==5002){
                    long percentSale=favorableInfo.rule;
                    if(percentSale<=100&&percentSale>=0){
                        show=(float)item.dbf*percentSale/100f;
                    }
                }
                dataViewHolder.favorableText.setText(MessageFormat.format(getString(R.string.pay_unit_text), show));
                dataViewHolder.coverText.setVisibility(View.VISIBLE);
            }else {
                dataViewHolder.favorableText.setText(MessageFormat.format(getString(R.string.pay_unit_text), item.dbf));
                dataViewHolder.coverText.setVisibility(View.GONE);
            }
            return dataView;
        }

        @Override
        public ViolationInfo getItem(int position) {
            return trafficInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * One click handler serves the list rows, the header edit row, the bottom bar and the action
     * bar rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_tag_img_layout:
                // The Holder carries the row's current position, so the toggle adds or removes the
                // trafficInfos item at that position and flips the icon directly without a full
                // list refresh.
                Holder dataViewHolder= (Holder) v.getTag(R.id.select_tag_img_layout);
                if(!rulesSelect.contains(trafficInfos.get(dataViewHolder.position))){
                    dataViewHolder.selectImg.setImageResource(R.drawable.vio_select_icon_pre);
                    rulesSelect.add(trafficInfos.get(dataViewHolder.position));
                }else {
                    dataViewHolder.selectImg.setImageResource(R.drawable.vio_select_icon_nor);
                    rulesSelect.remove(trafficInfos.get(dataViewHolder.position));
                }
                selectItemTv.setText(MessageFormat.format(getString(R.string.violation_car_user_info_pay_tip_text), trafficInfos.size(), rulesSelect.size()));
                updateFineMoney();
            break;

            case R.id.pay_all_tip_info_layout:
                jump2PaymentExplainWebview();
                break;
            case R.id.pay_all_payfor:
                // Payment needs at least one selected violation; otherwise only a toast is shown.
                if(rulesSelect.isEmpty()){
                    VToast.makeLong(R.string.violation_car_user_info_pay_null_tip);
                    break;
                }
                // Starts the pay flow; editor false means the pay confirmation follows when no
                // owner data is missing.
                getCarOwnerVioInfo(false);
                break;
            case R.id.pay_owner_edit_layout:
                // A failed earlier query is retried instead of opening the editor; the retry
                // passes editor true so this click is repeated once the data has loaded.
                if(ownerInfoState==-1){
                    getCarOwnerInfo(true);
                    break;
                }else if(ownerInfoState==-2){
                    getCarOwnerVioInfo(true);
                    break;
                }
                Intent intent=new Intent(this, CarOwnerInfoActivity.class);
                // State 2 sends the rule-bearing CarOwner, tagged with this car's id and plate,
                // under carowner_need_info. Every other state sends the plain CarOwnerInfo under
                // carowner_old_info, creating an empty one if none was loaded.
                if(ownerInfoState==2) {
                    if(carOwner!=null&&carOwner.data!=null){
                        OwnerCarPlate ownerCarPlate = new OwnerCarPlate();
                        ownerCarPlate.id = carInfo.id;
                        ownerCarPlate.plate = carInfo.plate;
                        carOwner.data.setOwnerCarPlate(ownerCarPlate);
                    }
                    intent.putExtra("carowner_need_info", (Parcelable) carOwner);
                }else {
                    if(carOwnerInfo==null){
                        carOwnerInfo=new CarOwnerInfo();
                        VLog.v(TAG,"carOwnerInfo new ");
                    }
                    OwnerCarPlate ownerCarPlate = new OwnerCarPlate();
                    ownerCarPlate.id = carInfo.id;
                    ownerCarPlate.plate = carInfo.plate;
                    carOwnerInfo.setOwnerCarPlate(ownerCarPlate);
                    intent.putExtra("carowner_old_info", (Parcelable) carOwnerInfo);
                }
                // The editor receives the current state and may return a different one, which
                // onActivityResult reads.
                intent.putExtra("info_state", ownerInfoState);
                startActivityForResult(intent, REQUEST_CODE_OWNWER_EDIT);
                break;

            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_pay_explain:
                jump2ServiceNoticeWebview();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the service notice in WebActivity; FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * WebActivity in the task to the front and clears the activities above it.
     */
    private void jump2ServiceNoticeWebview() {
        Intent intent=new Intent(this, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url",getString(R.string.traffic_disclaimer));
        intent.putExtra("title",getString(R.string.violation_car_user_info_pay_service_notice));
        startActivity(intent);
    }

    /**
     * Last confirmation before payment; only confirming opens the channel picker.
     */
    private void showPayInfoDlg() {
        final InfoSimpleDlg dlg = new InfoSimpleDlg(this,getString(R.string.violation_car_user_info_pay_title_info),1);
        dlg.setTileText(getString(R.string.violation_car_user_info_pay_title_tip));
        dlg.setConfirmBtnText(getString(R.string.edit_user_input_pay_comfig));
        dlg.setCancelBtnText(getString(R.string.comm_btn_cancel));

        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                initButtomMenu();
            }
        });
        dlg.show();
    }

    /**
     * Shown when required owner fields are empty. Confirming sets state 2 and opens the editor
     * with the CarOwner so the user can fill those fields before paying.
     */
    private void showMoreOwnerInfoDlg() {
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.edit_user_input_owner_info_tip));
        dlg.setConfirmBtnText(getString(R.string.edit_user_input_owner_info_comfig));
        dlg.setCancelBtnText(getString(R.string.comm_btn_cancel));
        dlg.setContentTextCenter(true);

        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ownerInfoState=2;
                Intent intent=new Intent(CarOwnerPayActivity.this, CarOwnerInfoActivity.class);
                intent.putExtra("carowner_need_info", (Parcelable) carOwner);
                intent.putExtra("info_state", ownerInfoState);
                startActivityForResult(intent, REQUEST_CODE_OWNWER_EDIT);
            }
        });
        dlg.show();
    }
    /**
     * Same pattern as the service notice, using the payment explanation URL and title.
     */
    private void jump2PaymentExplainWebview() {
        Intent intent=new Intent(this, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url",getString(R.string.violation_payment_url));
        intent.putExtra("title",getString(R.string.violation_car_user_info_pay_info_text));
        startActivity(intent);
    }

    /**
     * Shown when an order reports a non-zero favourable status; it asks the user to confirm the
     * server total before paying. showType 1 uses the over text and any other value the update
     * text, both formatted with totalPay / 100, so 7800 passes 78.0. The text from the first ¥ to
     * the end is colored red, and confirming continues with doPayNext.
     */
    private void payFavorabFialTipDlg(int showType){
        loadingDialog.dismiss();
        String all;
        if(showType==1){
             all=MessageFormat.format(getString(R.string.vio_favorable_over_info), (float)totalPay/100f);
        }else {
            all=MessageFormat.format(getString(R.string.vio_favorable_udate_info), (float)totalPay/100f);
        }
        int chindex=all.indexOf("¥");
        int length=all.length();
       VLog.v(TAG,"builder color="+chindex+" "+length);
        SpannableStringBuilder  builder=new SpannableStringBuilder(all);
        ForegroundColorSpan colorSpanR= new ForegroundColorSpan(Color.RED);
        builder.setSpan(colorSpanR, chindex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final InfoSimpleDlg dlg= new InfoSimpleDlg(this,builder,1);
        dlg.setTileText(getString(R.string.violation_car_user_info_pay_title_tip));
        dlg.setConfirmBtnText(getString(R.string.edit_user_input_pay_comfig));
        dlg.setCancelBtnText(getString(R.string.comm_btn_cancel));

        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                loadingDialog.show();
                doPayNext();
            }
        });
        dlg.show();
    }

    /**
     * Only RESULT_OK results are used. For the editor request, the returned state replaces
     * ownerInfoState. State 2 brings back the CarOwner and state 1 the CarOwnerInfo, and either
     * refreshes the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_OWNWER_EDIT:
                int state =data.getIntExtra("info_state",0);
                 ownerInfoState =state;
                if(ownerInfoState ==2){
                    carOwner = (CarOwner) data.getParcelableExtra("carowner_need_info");
                    if(carOwner != null && carOwner.data != null){
                        updateOwnerInfo(carOwner.data);
                    }
                }
                if(ownerInfoState==1){
                    carOwnerInfo=data.getParcelableExtra("carowner_old_info");
                    if(carOwnerInfo != null){
                        updateOwnerInfo(carOwnerInfo);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Bottom sheet for choosing the channel. The WeChat and Alipay rows store 11 or 21, equal to
     * WXPAY_STYLE and ALIPAY_STYLE, and call doPay; the cancel row and the sheet background only
     * close it.
     */
    private void initButtomMenu() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttom_layout:
                    case R.id.cancel_dlg_layout:
                        if(bottomDialog != null && bottomDialog.isShowing()){
                            bottomDialog.dismiss();
                        }
                        break;
                    case R.id.pay_wechat:
                        if(bottomDialog != null && bottomDialog.isShowing()){
                            bottomDialog.dismiss();
                        }
                        seclectPayStyle = 11;
                        doPay();
                        break;
                    case R.id.pay_alipay:
                        if(bottomDialog != null && bottomDialog.isShowing()){
                            bottomDialog.dismiss();
                        }
                        seclectPayStyle = 21;
                        doPay();
                        break;
                }
            }
        };
        View contentView = View.inflate(this, R.layout.pay_buttom_dlg_layout, null);
        contentView.findViewById(R.id.pay_wechat).setOnClickListener(listener);
        contentView.findViewById(R.id.pay_alipay).setOnClickListener(listener);
        contentView.findViewById(R.id.cancel_dlg_layout).setOnClickListener(listener);
        contentView.findViewById(R.id.buttom_layout).setOnClickListener(listener);
        bottomDialog = new BottomDialog(this, contentView,true);
        bottomDialog.setOutsideTouchDismiss(true);
        bottomDialog.show();
    }
    /**
     * Creates server orders for carOwner and the violation ids from getCarOwnerVioInfo, passing
     * the discount id when one is active and 0 otherwise. The result fills orderId, payOrderId and
     * totalPay, while an empty or null list shows the order error. On success the loading dialog
     * stays up and a later step dismisses it.
     */
    private void doPay(){
        loadingDialog.show();
        SystemUtils.asyncTaskExec(new AsyncTask<Object,Void,List<ViolationOrderInfo>>(){
            @Override
            protected List<ViolationOrderInfo> doInBackground(Object... params) {
                long useful=0;
                if(favorableInfo!=null && favorableInfo.isUse==1){
                    useful=favorableInfo.id;
                }
                List<ViolationOrderInfo> orderInfoList=AppLib.getInstance().reportMgr.createPayCarOwnerInfo(carOwner,violation,useful);
                return orderInfoList;
            }

            @Override
            protected void onPostExecute(List<ViolationOrderInfo> result) {
                super.onPostExecute(result);
                if (result != null && !result.isEmpty()) {
                    int favor=0;
                    int favorStatus=0;
                    int size = result.size();
                    orderId = new String[size];
                    // totalPay is reset so that a second attempt does not add to the previous sum.
                    totalPay=0;
                    for (int index = 0; index < size; index++) {
                        orderId[index] = result.get(index).orderId;
                        payOrderId = result.get(index).payOrderId;
                        // Example: orders with amount 50 and 30 and favourable 200 and 0 give 8000
                        // - 200 = 7800.
                        totalPay = totalPay + result.get(index).amount *100;
                        favor=favor+result.get(index).favourable;
                        // Each order overwrites favorStatus, so the last order with a status from
                        // 0 to 3 decides: 0 pays at once, 1 or 2 map to dialog type 1, and 3 maps
                        // to type 2.
                        if(result.get(index).favourableStatus==0){
                            favorStatus=0;
                        }else if(result.get(index).favourableStatus==1 || result.get(index).favourableStatus==2){
                            favorStatus=1;
                        }else if(result.get(index).favourableStatus==3){
                            favorStatus=2;
                        }
                    }
                    totalPay=totalPay-favor;

                    if(favorStatus!=0){
                        payFavorabFialTipDlg(favorStatus);
                    }else {
                        doPayNext();
                    }
                }else {
                    VLog.v(TAG,"result null");
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.violation_create_order_error);
                }
            }
        });
    }

    /**
     * Sends the payment request. When set, TrafficService.orderId replaces the first order id and
     * TrafficService.payMoney replaces the total. The optional map carries order ids, channel,
     * user, car and discount rule for the server. WeChat is requested only when the app is
     * installed and supports payment, and isHasCalledPay is set just before each request.
     */
    private void doPayNext() {
        String orderIdStr= TrafficService.orderId;
        if(orderIdStr!=null && orderId.length>0){
            orderId[0]=orderIdStr;
            VLog.e(TAG,"violation test  orderId:orderId[0]="+TrafficService.orderId);
        }
        String pay=TrafficService.payMoney;

        if(pay!=null){
            totalPay=Integer.valueOf(pay);
            VLog.e(TAG,"violation test  orderId:payMoney="+totalPay);
        }
        Map<String, String> mapOptional = new HashMap<String, String>();
        // orderIds is the orderId array joined by StringUtils.turnToStr; totalFee repeats the
        // amount passed to the SDK call.
        mapOptional.put("orderIds", StringUtils.turnToStr(orderId));
        mapOptional.put("payOrderId",payOrderId);
        mapOptional.put("orderType", String.valueOf(1));
        mapOptional.put("totalFee", String.valueOf(totalPay));
        // buyDate is the local time, in milliseconds, at which the request is built.
        mapOptional.put("buyDate", String.valueOf(System.currentTimeMillis()));
        mapOptional.put("payChannel",String.valueOf(seclectPayStyle));
        mapOptional.put("userId", String.valueOf(AppLib.getInstance().userMgr.getUser().id));
        mapOptional.put("carInfoId ",String.valueOf(carInfo.id));
        FavorableInfo favorableInfo=AppLib.getInstance().reportMgr.favorableInfo;
        if(favorableInfo!=null && favorableInfo.isUse==1){
            mapOptional.put("ruleId",String.valueOf(favorableInfo.id));
        }else {
            mapOptional.put("ruleId",String.valueOf(0));
        }
        VLog.d(TAG, "mapOptional:" + mapOptional.toString());
        switch (seclectPayStyle){
            case WXPAY_STYLE:
                if(BCPay.isWXAppInstalledAndSupported()&&BCPay.isWXPaySupported()){
                    isHasCalledPay=true;
                    BCPay.getInstance(this).reqWXPaymentAsync(getString(R.string.violation_pay), totalPay, payOrderId, mapOptional, payCallback);
                }else {
                    VToast.makeLong(getString(R.string.sim_rateplan_handle_wxpay_no_ready));
                }
                // For WeChat the loading dialog closes here whether or not the request was made;
                // for Alipay it stays up until payCallback dismisses it.
                loadingDialog.dismiss();
                break;
            case ALIPAY_STYLE:
                isHasCalledPay=true;
                BCPay.getInstance(this).reqAliPaymentAsync(getString(R.string.violation_pay), totalPay, payOrderId, mapOptional, payCallback);
                break;
        }
        VLog.d(TAG, "-----after pay---isHasCalledPay:"+isHasCalledPay);
    }

    /**
     * A change in connectivity triggers nothing on this screen.
     */
    @Override
    protected void onInternetResult(boolean availabel) {

    }
    /**
     * Checks the payment with the server after a success signal. It returns early when a check is
     * already running or the activity is finishing. Otherwise it waits 10 seconds in the
     * background, calls queryOrderDetail(orderId), then opens CarOwnerPayDetailActivity with the
     * returned orders and finishes this activity. An empty result shows the invalid-state toast
     * and keeps the user here.
     */
    private void doPaySuccessWork(){
        if(isDopaySuccessed){
            return;
        }
        if(isFinishing()){
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object,Void,List<ViolationOrderInfo>>(){
            @Override
            protected List<ViolationOrderInfo> doInBackground(Object... params) {
                List<ViolationOrderInfo> result=null;
                try {
                    // The query runs after a 10-second wait; an interrupted sleep is only logged
                    // and the query still runs.
                    Thread.sleep(10000);
                } catch (Exception e) {
                    VLog.d(TAG, e.getMessage());
                }
                result = AppLib.getInstance().reportMgr.queryOrderDetail(orderId);
                return result;
            }

            @Override
            protected void onPreExecute() {
                isDopaySuccessed=true;
                if(!isFinishing()){
                    loadingDialog.show();
                }
            }

            @Override
            protected void onPostExecute(List<ViolationOrderInfo> result) {
                if(isFinishing()){
                    return;
                }
                loadingDialog.dismiss();
                if(result!=null && result.size()>0){
                    // The detail screen gets the order list as a Parcelable ArrayList, and this
                    // screen then finishes.
                    Intent intent=new Intent(CarOwnerPayActivity.this, CarOwnerPayDetailActivity.class);
                    intent.putParcelableArrayListExtra("order_detail_info", (ArrayList<? extends Parcelable>) result);
                    startActivityForResult(intent, REQUEST_CODE_OWNWER_EDIT);
                    finish();
                }else {
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                }
                isDopaySuccessed=false;
            }
        });
    }

    /**
     * Runs when the user comes back from the payment app. If the callback has not yet cleared
     * isHasCalledPay, the flag is cleared and the order check starts, so the check also runs
     * without a callback.
     */
    @Override
    protected void onResume() {
        VLog.d(TAG, "-----onResume()---isHasCalledPay:"+isHasCalledPay);
        super.onResume();
        if (isHasCalledPay) {
            isHasCalledPay=false;
            doPaySuccessWork();
        }
    }

    /**
     * Back first closes the channel picker if it is open, and leaves the screen only when it is
     * not.
     */
    @Override
    public void onBackPressed() {
        if(bottomDialog != null && bottomDialog.isShowing()){
            bottomDialog.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    //修改时判断之前是否已填过从业人员信息
    private boolean isCarOwnerInfoVaild(CarOwnerInfo carOwnerInfo) {
        // Returns true as soon as any of the ten checked owner fields is non-empty; only an
        // all-empty record gives state 0.
        if (!StringUtils.isEmpty(carOwnerInfo.ownerName)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.ownerPhone)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.filePhone)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.ownerCard)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.driverLicenceCard)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.driverLicenceFileNum)) {
            return true;
        }

        if (!StringUtils.isEmpty(carOwnerInfo.drivingLicensePath)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.drivingSecondLicensePath)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.majorViolationPath)) {
            return true;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.majorSecondViolationPath)) {
            return true;
        }
        return false;

    }
    /**
     * Queues each of the four image URLs that is set, has no local copy and is not queued yet. It
     * then starts one worker thread unless the queue is empty or a worker is already running. The
     * worker drains the queue, downloads each URL into the temp cache, moves each finished file
     * into the owner cache and broadcasts TRACK_DOWN_OWNER_COVER_SUCCESS. A running worker also
     * takes URLs queued while its loop is still going.
     */
    private void downOwnerPhoto(CarOwnerInfo carOwnerInfo) {
        synchronized (downUrls) {
            if (!(StringUtils.isEmpty(carOwnerInfo.drivingLicensePath)||FileUtils.isFileExist(carOwnerInfo.getLocalDrivingLicensePath())||downUrls.contains(carOwnerInfo.drivingLicensePath))) {
                downUrls.add(carOwnerInfo.drivingLicensePath);
            }
            if (!(StringUtils.isEmpty(carOwnerInfo.drivingSecondLicensePath)||FileUtils.isFileExist(carOwnerInfo.getLocalDrivingSecondLicensePath())||downUrls.contains(carOwnerInfo.drivingSecondLicensePath))) {
                downUrls.add(carOwnerInfo.drivingSecondLicensePath);
            }
            if (!(StringUtils.isEmpty(carOwnerInfo.majorViolationPath)||FileUtils.isFileExist(carOwnerInfo.getLocalMajorViolationPath())||downUrls.contains(carOwnerInfo.majorViolationPath))) {
                downUrls.add(carOwnerInfo.majorViolationPath);
            }
            if (!(StringUtils.isEmpty(carOwnerInfo.majorSecondViolationPath)||FileUtils.isFileExist(carOwnerInfo.getLocalMajorSecondViolationPath())||downUrls.contains(carOwnerInfo.majorSecondViolationPath))) {
                downUrls.add(carOwnerInfo.majorSecondViolationPath);
            }
            // The single | evaluates both sides and gives the same result as || here.
            if(downUrls.isEmpty()|isDownloading){
                return;
            }
            DownloadProgressListener listener = new DownloadProgressListener() {
                @Override
                public void onStart(long allNums) {

                }

                @Override
                public void onDownloadSize(long size) {

                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }

                @Override
                public void onFinish(String target) {
                    File tmp = new File(target);
                    String name = FileUtils.getFileName(target);
                    File dst = new File(StorageMgr.CACHE_PATH_OWNER + name);
                    // The finished file moves from the temp path into CACHE_PATH_OWNER under the
                    // same name.
                    tmp.renameTo(dst);
                    AppLib.getInstance().reportMgr.notifyMessage(GlobalMsgID.TRACK_DOWN_OWNER_COVER_SUCCESS, null);
                }

                @Override
                public void onStopped(String url) {

                }

                @Override
                public void onDownError(TransportException e) {

                }
            };
            // Set before the thread starts so that a concurrent call only queues; onFinish2 clears
            // it again.
            isDownloading=true;
            VRunnable vRunnable = new VRunnable("download_car_owner_cover_thread") {
                @Override
                protected void onFinish2() {
                    isDownloading=false;
                }

                @Override
                public void vrun() {
                    // Each pass waits 30 ms, takes the oldest URL and downloads it; an IOException
                    // for one URL is dropped and the loop goes on to the next.
                    while (!downUrls.isEmpty()) {
                        try {
                            VThreadUtil.sleep(30);
                            String url = downUrls.remove(0);
                            String localPath = StorageMgr.CACHE_PATH_TEMP + FileUtils.getFileName(url);
                            File localFile = new File(localPath);
                            HttpDownloader httpDownloader = new HttpDownloader();
                            httpDownloader.downloadFile(url, localFile, listener, false);
                        } catch (IOException e) {

                        }
                    }
                }
            };
            vRunnable.start();
        }
    }


    /**
     * Writes only non-empty values, so a partial record does not blank the header; the phone is
     * shown masked by NumUtil.hideChars, and null input is ignored.
     */
    private void updateOwnerInfo(CarOwnerInfo carOwnerInfo) {
        if(carOwnerInfo==null){
            return ;
        }
        if (!StringUtils.isEmpty(carOwnerInfo.ownerName)) {
            ownerNameTv.setText(carOwnerInfo.ownerName);
        }
        if (!StringUtils.isEmpty(carOwnerInfo.ownerPhone)) {
            ownerPhonetV.setText(NumUtil.hideChars(carOwnerInfo.ownerPhone));
        }
    }

    /**
     * Dismisses a still-visible loading dialog so it does not stay attached to the destroyed
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

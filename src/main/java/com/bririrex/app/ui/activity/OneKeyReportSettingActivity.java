/*
 * A three-step wizard that turns on automatic reporting for one device. Step 1 checks the device
 * SIM and can activate it. Step 2 collects real name, phone, ID card and bank card data and saves
 * them to the user's secrecy info, first sending the user to phone verification when the typed
 * number is not in the stored contact. Step 3 submits the device info and sets its auto-report
 * status to opened. currentStep decides which panel initStepView shows, and the next button, back
 * key and menu move it. Server calls run in AsyncTasks whose onPostExecute updates the UI.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.beltetix.check.account.VAccountChecker;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.model.account.BankCardInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.SecrecyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.IdentifyUtils;
import com.bririrex.app.ui.util.VToast;

public class OneKeyReportSettingActivity extends AbsActionbarActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "OneKeyReportSettingActivity";

    /**
     * These values 1, 2 and 3 match the step numbers that currentStep and initStepView work with.
     */
    private static final int     CHECK_SIM_STATE        = 1;
    private static final int     BIND_REPORTER_DATA     = CHECK_SIM_STATE + 1;
    private static final int     SET_SUCCESS            = BIND_REPORTER_DATA + 1;

    private static final int     VERFYREQUESTCODE       = 101;                       /* 验证码输入页请求码 */
    /**
     * Separator in the stored temporary contact, which holds the area code and the number; for
     * example "+86-12345" splits into area code "+86" and number "12345".
     */
    private static final String  PHONE_CODE_NUM_LINK   = "-";
    private Activity             context;
    private Device               dev;

    private LinearLayout         topArea;
    private ImageView            ivTopSimStateIcon, ivTopBindReporter,ivTopSuccess;
    private ImageView            ivSimActivateIcon, ivBindReportIcon,ivOpenSuccessIcon;
    private TextView             tvSimActivateTitle, tvBindReportTitle,tvOpenSuccessTitle;
    private LinearLayout         activateSimSecondArea;
    private ImageView            cameraIcon;
    private TextView             tvSimStateTip;
    private LinearLayout         llSimActivateArea;
    private TextView             tvSimActivatedState;

    private LinearLayout         llBindReporterArea;
    private ProgressBar          pb;
    private LinearLayout         llSettingSuccessArea;
    private LinearLayout         llNextArea;
    private TextView             stepTv;
    private EditText             etRealname, etPhoneno, etIdentifyNo, etBankno, etBankname;

    private String               phoneNo, areaCode, name, idcard, banknum, bankinfo;
    private VodService           vodMgr;
    /**
     * Set in onPreExecute and cleared in onPostExecute of the activation task, so taps on the
     * activate area are ignored while a request is running.
     */
    private boolean              isActivateing = false;
    /**
     * Ranges over 1 to 3 and selects the visible panel through initStepView; changed only by the
     * next button, onBackAction and a successful save.
     */
    private int                  currentStep   = 1;
    /**
     * The current user's secrecy info object, taken in onCreate; updateBankInfo and
     * doSaveUserSecreInfo write into this shared object directly.
     */
    private SecrecyInfo          secrecyInfo;

    /**
     * True only while a bank card lookup is in flight, so that text changes during that time start
     * no second lookup.
     */
    private boolean isQueryingBankInfo;
    /**
     * True after a lookup returned a result; it blocks further lookups until an edit begins in the
     * first four characters or the number drops to 10 characters or fewer.
     */
    private boolean isQueryedBankInfo;
    
    /**
     * The SIM life state picks the server call: inventory or test-ready states use
     * firstActivateDev, the deactivated state uses activateSimCard, and any other state returns -1
     * without contacting the server. After a successful call the flow data is queried again, so
     * initSimStateViewTip can show the new traffic state.
     */
    private void activateSimcardWhenNetOk() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                isActivateing = true;
            }

            @Override
            protected Integer doInBackground(Object... params) {
                if ("INVENTORY_NAME".equals(dev.simCardParamInfo.lifeState)
                        || "TEST_READY_NAME".equals(dev.simCardParamInfo.lifeState)) {
                    if (vodMgr.firstActivateDev(dev) == 0) {
                        vodMgr.queryDevSimFlowFromServer(dev);
                        return 0;
                    }
                } else if ("DEACTIVATED_NAME".equals(dev.simCardParamInfo.lifeState)) {
                    if (vodMgr.activateSimCard(dev) == 0) {
                        vodMgr.queryDevSimFlowFromServer(dev);
                        return 0;
                    }
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    VToast.makeLong(R.string.onekey_report_sim_activate_success_tip);
                    initSimStateViewTip();
                } else {
                    VToast.makeLong(R.string.sim_activated_failed);
                }

                isActivateing = false;
            }

        });
    }

    /**
     * Copies all five inputs into member fields, which verfiyPhone and doSaveUserSecreInfo read
     * later. Checks run in a fixed order and only the first failure is shown as a toast.
     */
    private boolean checkData() {
        name = etRealname.getText().toString();
        idcard = etIdentifyNo.getText().toString();
        phoneNo = etPhoneno.getText().toString();
        banknum = etBankno.getText().toString();
        bankinfo = etBankname.getText().toString();

        // The phone number is always checked against this fixed area code, whatever areaCode
        // holds.
        String phoneArea = "+86";

        if (StringUtils.isEmpty(name)) {
            VToast.makeLong(R.string.edit_user_advand_name_hint);
            return false;
        }
        
        if (StringUtils.isEmpty(phoneNo)) {
            VToast.makeLong(R.string.edit_user_input_phone_no);
            return false;
        }

        if (!VAccountChecker.isPhoneNO(phoneArea, phoneNo)) {
            VToast.makeLong(R.string.edit_user_please_input_correct_phone_no);
            return false;
        }

        if (StringUtils.isEmpty(idcard)) {
            VToast.makeLong(R.string.edit_user_advand_id_card_hint);
            return false;
        }
        if (StringUtils.isEmpty(banknum)) {
            VToast.makeLong(R.string.edit_user_advand_bank_num_hint);
            return false;
        }
        if (StringUtils.isEmpty(bankinfo)) {
            VToast.makeLong(R.string.edit_user_advand_bank_bank_info_check);
            return false;
        }

        // Format checks come after every emptiness check, so an empty field gets its own hint
        // before any format message appears.
        if (!IdentifyUtils.checkIDCard(idcard)) {
            VToast.makeLong(R.string.please_input_correct_identifyNum);
            return false;
        }

        if (!IdentifyUtils.isBankNo(banknum)) {
            VToast.makeLong(R.string.please_input_correct_bank_no);
            return false;
        }

        return true;
    }

    /**
     * Two server calls in order: the auto-report status is updated only if submitDevinfo returned
     * 0. An exception in either call is logged and counts as failure. Success closes the activity;
     * failure shows a toast and leaves the wizard on step 3.
     */
    private void doUpdateDevAutoReportStatus() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    if (AppLib.getInstance().userMgr.submitDevinfo(dev) == 0) {
                        if (AppLib.getInstance().reportMgr.updateDevAutoReportStatus(dev,
                                Device.REPORT_STATUS_OPEND) == 0) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    VLog.i(TAG, "updateDevAutoReportStatus", e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    VToast.makeLong(R.string.comm_msg_set_failed);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Highlights the step-2 indicator with the theme colour, or greys it out.
     */
    private void initBindReporterTopArea(boolean showToped) {
        if(showToped){
            ivTopBindReporter.setImageResource(R.drawable.bind_reporter_enable);
            ivBindReportIcon.setImageResource(R.drawable.onekey_report_sstep_two_cur);
            tvBindReportTitle.setTextColor(getResources().getColor(R.color.comm_theme_color));
        }else{
            ivTopBindReporter.setImageResource(R.drawable.bind_reporter_disable);
            ivBindReportIcon.setImageResource(R.drawable.onekey_report_sstep_two);
            tvBindReportTitle.setTextColor(getResources().getColor(R.color.gray_80));
        }
    }
    
    /**
     * One click listener serves both the activate area and the next area and tells them apart by
     * view id.
     */
    private void initListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.ll_sim_activate_area:
                    if (isActivateing) {
                        return;
                    }
                    activateSimcardWhenNetOk();
                    break;
                case R.id.ll_next_area:
                    // 是否需要激活
                    if (currentStep == 1
                            && dev.simCardParamInfo.isNeedSimEnableTip()) {
                        return;
                    }
                    // Step 1 only moves to step 2; step 2 saves and moves on only after a
                    // successful save; step 3 finishes the setup.
                    if (currentStep == 1) {
                        currentStep = 2;
                        initStepView(currentStep);
                    } else if (currentStep == 2) {
                        saveReporterDataToSer();
                    } else if (currentStep == 3) {
                        doUpdateDevAutoReportStatus();
                    }
                    break;
                }
            }
        };

        llSimActivateArea.setOnClickListener(clickListener);
        llNextArea.setOnClickListener(clickListener);
        etBankno.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only an edit that starts inside the first four characters allows a new lookup;
                // changing the eighth digit, for example, keeps the bank name already found.
                if(start<4) {
                    isQueryedBankInfo = false;
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts once the number is longer than 10 characters; for example,
                // typing the 11th digit triggers it, and deleting back to 10 clears the queried
                // flag.
                if(s.length()>10) {
                    updateBankInfo(s.toString());
                }else {
                    isQueryedBankInfo = false;
                }
            }
        });
    }
    
    /**
     * Highlights the step-1 indicator with the theme colour, or greys it out.
     */
    private void initSimStateTopArea(boolean showToped) {
        if(showToped){
            ivTopSimStateIcon.setImageResource(R.drawable.sim_state_enable);
            ivSimActivateIcon.setImageResource(R.drawable.onekey_report_sstep_one_cur);
            tvSimActivateTitle.setTextColor(getResources().getColor(R.color.comm_theme_color));
        }else{
            ivTopSimStateIcon.setImageResource(R.drawable.sim_state_disable);
            ivSimActivateIcon.setImageResource(R.drawable.onekey_report_sstep_one);
            tvSimActivateTitle.setTextColor(getResources().getColor(R.color.gray_80));
        }
    }
    
    /**
     * When the SIM still needs enabling, the activate area is shown and the next area is greyed,
     * because the next button then does nothing. Otherwise the tip reports either a normal SIM or
     * an empty data allowance.
     */
    private void initSimStateViewTip() {
        if (dev.simCardParamInfo.isNeedSimEnableTip()) {
            tvSimStateTip
                    .setText(getString(R.string.onekey_report_4g_simcard_not_activate));
            llSimActivateArea.setVisibility(View.VISIBLE);
            tvSimActivatedState.setVisibility(View.GONE);
            llNextArea.setBackgroundColor(getResources().getColor(R.color.gray_ce));
        } else {
            llSimActivateArea.setVisibility(View.GONE);
            tvSimActivatedState.setVisibility(View.VISIBLE);
            llNextArea.setBackgroundColor(getResources().getColor(R.color.comm_theme_color));
            // A total traffic of zero or less counts as having no data flow left.
            if (dev.simCardParamInfo.dataTotalTraffic <= 0) {
                tvSimStateTip.setText(getString(R.string.onekey_report_4g_simcard_dataflow_not_enough));
            }else{
                tvSimStateTip.setText(getString(R.string.onekey_report_4g_simcard_use_normal));
            }
        }
    }

    /**
     * Each step shows exactly one of the three panels and highlights its own indicator and those
     * of earlier steps. Step 1 refreshes the SIM tip and step 2 fills the form from stored data. A
     * step outside 1 to 3 changes nothing.
     */
    private void initStepView(int step) {
        switch (step) {
        case 1:
            activateSimSecondArea.setVisibility(View.VISIBLE);
            llBindReporterArea.setVisibility(View.GONE);
            llSettingSuccessArea.setVisibility(View.GONE);
            stepTv.setText(getString(R.string.share_video_publish));
            
            initSimStateViewTip();
            initSimStateTopArea(true);
            initBindReporterTopArea(false);
            initSuccessTopArea(false);
            break;
        case 2:
            activateSimSecondArea.setVisibility(View.GONE);
            llBindReporterArea.setVisibility(View.VISIBLE);
            llSettingSuccessArea.setVisibility(View.GONE);
            stepTv.setText(getString(R.string.share_video_publish));
            
            refershReporterData();
            initSimStateTopArea(true);
            initBindReporterTopArea(true);
            initSuccessTopArea(false);
            break;
        case 3:
            activateSimSecondArea.setVisibility(View.GONE);
            llBindReporterArea.setVisibility(View.GONE);
            llSettingSuccessArea.setVisibility(View.VISIBLE);
            stepTv.setText(getString(R.string.done));
            
            initSimStateTopArea(true);
            initBindReporterTopArea(true);
            initSuccessTopArea(true);
            break;        
        }
    }
    
    private void initSuccessTopArea(boolean showToped) {
        if(showToped){
            ivTopSuccess.setImageResource(R.drawable.setting_success_enable);
            ivOpenSuccessIcon.setImageResource(R.drawable.onekey_report_sstep_three_cur);
            tvOpenSuccessTitle.setTextColor(getResources().getColor(R.color.comm_theme_color));
        }else{
            ivTopSuccess.setImageResource(R.drawable.setting_success_disable);
            ivOpenSuccessIcon.setImageResource(R.drawable.onekey_report_sstep_three);
            tvOpenSuccessTitle.setTextColor(getResources().getColor(R.color.gray_80));
        }
    }
    
    /**
     * Must run before initListener, which attaches listeners to these views. The final
     * initStepView(1) reads dev, so onCreate sets dev first.
     */
    private void initView() {
        topArea = (LinearLayout) this.findViewById(R.id.top_area);
        ivTopSimStateIcon = (ImageView) this.findViewById(R.id.iv_sim_activate_step);
        ivSimActivateIcon = (ImageView) this.findViewById(R.id.iv_sim_activate_icon);
        tvSimActivateTitle = (TextView) this.findViewById(R.id.tv_sim_activate_title);
        
        ivTopBindReporter = (ImageView) this.findViewById(R.id.iv_bind_report_step);
        ivBindReportIcon = (ImageView) this.findViewById(R.id.iv_bind_report_icon);
        tvBindReportTitle = (TextView) this.findViewById(R.id.tv_bind_report_title);
        
        ivTopSuccess = (ImageView) this.findViewById(R.id.iv_open_success_step);
        ivOpenSuccessIcon = (ImageView) this.findViewById(R.id.iv_open_success_icon);
        tvOpenSuccessTitle = (TextView) this.findViewById(R.id.tv_open_success_title);

        activateSimSecondArea = (LinearLayout) this.findViewById(R.id.activate_sim_second_area);
        cameraIcon = (ImageView) this.findViewById(R.id.camera_icon);
        tvSimStateTip = (TextView) this.findViewById(R.id.tv_sim_state_tip);
        llSimActivateArea = (LinearLayout) this.findViewById(R.id.ll_sim_activate_area);
        tvSimActivatedState = (TextView) this.findViewById(R.id.tv_sim_activated_state);

        llBindReporterArea = (LinearLayout) this.findViewById(R.id.ll_bind_reporter_area);
        etRealname = (EditText) this.findViewById(R.id.et_realname);
        etPhoneno = (EditText) this.findViewById(R.id.et_phoneno);
        etIdentifyNo = (EditText) this.findViewById(R.id.et_identify_no);
        etBankno = (EditText) this.findViewById(R.id.et_bankno);
        etBankname = (EditText) this.findViewById(R.id.et_bankname);
        pb = (ProgressBar) this.findViewById(R.id.wait_progress);

        llSettingSuccessArea =  (LinearLayout) this.findViewById(R.id.ll_setting_success_area);

        llNextArea = (LinearLayout) this.findViewById(R.id.ll_next_area);
        stepTv = (TextView) this.findViewById(R.id.tv_step_text);

        initStepView(1);

    }

    /**
     * Back from step 3 finishes the setup instead of returning to step 2. Back from step 2 returns
     * to step 1 and keeps whatever was typed in the form.
     */
    private void onBackAction() {
        if (currentStep == 1) {
            finish();
        } else if (currentStep == 3) {
            doUpdateDevAutoReportStatus();
        } else if (currentStep == 2) {
            currentStep = 1;
            initStepView(currentStep);
        }
    }
    
    /**
     * Only non-empty stored values overwrite the fields, so empty stored values leave the current
     * text in place.
     */
    private void refershReporterData() {
        User user = AppLib.getInstance().userMgr.getUser();
        SecrecyInfo info = user.secrecyInfo;
        if (!StringUtils.isEmpty(info.realName)) {
            etRealname.setText(info.realName);
        }

        if (!StringUtils.isEmpty(info.idCardNo)) {
            etIdentifyNo.setText(info.idCardNo);
        }

        if (!StringUtils.isEmpty(info.bankCardNo)) {
            etBankno.setText(info.bankCardNo);
        }

        if (!StringUtils.isEmpty(info.bankInfo)) {
            etBankname.setText(info.bankInfo);
        }
        
        String temp = user.getTemporaryContact();
        if (!StringUtils.isEmpty(temp)) {
            // With a separator but fewer than two parts after the split (for example "+86-" gives
            // one part and "-" gives none), the login name fills the phone field instead. Without
            // a separator the area code is cleared and the phone field is left unchanged.
            if(temp.contains(PHONE_CODE_NUM_LINK)) {
                String phones[] = temp.split(PHONE_CODE_NUM_LINK);
                if (phones.length >= 2) {
                    areaCode = phones[0];
                    etPhoneno.setText(phones[1]);
                } else {
                    areaCode = "";
                    etPhoneno.setText(user.loginName);
                }
            }else {
                areaCode = "";
            }
        }
    }

    /**
     * Uses a substring test. If the typed number appears anywhere in the stored contact, for
     * example "12345" within "+86-12345", the data are saved directly; otherwise the number must
     * be verified first.
     */
    private void saveReporterDataToSer() {
        if (!checkData()) {
            return;
        }

        String areaCodeTemp = AppLib.getInstance().userMgr.getUser().getTemporaryContact();
        if (!areaCodeTemp.contains(etPhoneno.getText().toString())) {
            // 电话有变化，进入电话验证界面
            verfiyPhone();
        } else {
            doSaveUserSecreInfo();
        }
    }
    
    /**
     * Runs at most one lookup at a time and none after a successful one. A null result leaves the
     * queried flag false, so the next text change can try again.
     */
    private void updateBankInfo(final String cardNo) {
        if(StringUtils.isEmpty(cardNo)) {
            return;
        }
        if(isQueryingBankInfo || (isQueryedBankInfo)) {
            return;
        }
        isQueryingBankInfo = true;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, BankCardInfo>() {

            @Override
            protected BankCardInfo doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.queryBankCardInfo(cardNo);
            }

            @Override
            protected void onPostExecute(BankCardInfo result) {
                
                isQueryingBankInfo = false;
                if (result != null) {
                    // The bank name found is stored in the shared secrecy info as well as shown in
                    // the field; checkData later reads the field again.
                    secrecyInfo.bankInfo = result.getBankName();
                    etBankname.setText(StringUtils.isEmpty(secrecyInfo.bankInfo) ? "":secrecyInfo.bankInfo);
                    isQueryedBankInfo = true;
                }
            }

        });
    
    }

    /**
     * Sends the number read by checkData and the area code taken from the stored contact. The
     * verification result comes back through onActivityResult under VERFYREQUESTCODE.
     */
    private void verfiyPhone() {
        Intent intent = new Intent(this, VerfyPhoneActivity.class);
        intent.putExtra("extra_number", phoneNo);
        intent.putExtra("extra_area_code", areaCode);
        intent.putExtra("extra_start_flag", VerfyPhoneActivity.FROM_ONEKEYREPORTSETTING_ACTIVITY);
        intent.putExtra("extra_bind_phone_type", VerfyPhoneActivity.BIND_PHONE_TYPE_TEMP);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, VERFYREQUESTCODE);
    }

    /**
     * Copies the checked values into the shared secrecy info before the request, so the local
     * object holds them even if the server save fails. The phone number is not part of this
     * object. A result of 0 advances the wizard to step 3.
     */
    public void doSaveUserSecreInfo() {
        secrecyInfo.realName = name;
        secrecyInfo.idCardNo = idcard;
        secrecyInfo.bankCardNo = banknum;
        secrecyInfo.bankInfo = bankinfo;

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.updateUserSecreInfo(secrecyInfo);
            }

            @Override
            protected void onPostExecute(Integer result) {
                pb.setVisibility(View.GONE);
                if (result == 0) {
                    currentStep = 3;
                    initStepView(currentStep);
                } else {
                    VToast.makeLong(R.string.comm_msg_save_failed);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Only an OK result from phone verification is handled. The verified number and area code
     * replace the typed values, a missing area code or the string "null" becomes empty, and the
     * secrecy data are then saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == VERFYREQUESTCODE) {
            phoneNo = data.getStringExtra("extra_number");
            areaCode = data.getStringExtra("extra_area_code");

            if(StringUtils.isEmpty(areaCode) || "null".equals(areaCode)) {
                 areaCode = "";
            }
             
             etPhoneno.setText(phoneNo);
             
             doSaveUserSecreInfo();
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_onekey_report_setting);
        
        // The device is found from the uuid and bssid extras. dev, vodMgr and secrecyInfo must be
        // set before initView, because the step views and listeners read them.
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        vodMgr = AppLib.getInstance().vodService;
        secrecyInfo = AppLib.getInstance().userMgr.getUser().secrecyInfo;

        initView();
        initListener();
    }

    /**
     * Any menu item, including the action bar home button, is handled as a back action before the
     * base class sees it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackAction();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
    
    /**
     * Every time the screen resumes on step 1, the SIM life state and flow data are fetched again,
     * for example after the user returns from another screen. The tip is then redrawn. The Boolean
     * result is always true and only marks completion.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentStep == 1) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    vodMgr.checkSimcardLifeState(dev);
                    vodMgr.queryDevSimFlowFromServer(dev);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    initSimStateViewTip();
                }
            });
        }
    }
}

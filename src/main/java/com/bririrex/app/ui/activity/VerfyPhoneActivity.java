/*
 * Screen for verifying a phone number. The user enters an area code and number, then taps the
 * resend button. That asks for the SMS and phone-state permissions, checks the input and starts a
 * 120-second countdown on the button, driven by a main-thread Handler reposting the worker
 * Runnable. A ContentObserver registered in onCreate watches the SMS provider, reads the newest
 * inbox message and writes a digit run of the expected code length into the code field. In
 * force-bind mode, back and home log the user out and return to MainActivity; otherwise home
 * returns RESULT_CANCELED carrying the number and area code.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennera.geometry.R;
import com.beltetix.check.account.VAccountChecker;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PhoneCodeEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerfyPhoneActivity extends AbsActionbarActivity {
    private static final String TAG         = "VerfyPhoneActivity";

    /**
     * Intent extra key for the phone number; it is read on start and written back into result
     * intents.
     */
    public static final String EXTRA_NUMBER = "extra_number";

    public static final String EXTRA_START_FLAG = "extra_start_flag";

    /**
     * The four FROM_* values are matched against start_flag in activityFinsh to pick where to go
     * after verification.
     */
    public static final int FROM_ACTIVEMAIN_ACTIVITY = 47;

    public static final int FROM_CREATEACTIVE_ACTIVITY = 48;

    public static final int FROM_EVENTDETAIL_ACTIVITY = 49;

    public static final int FROM_ONEKEYREPORTSETTING_ACTIVITY = 50;

    public static final int BIND_PHONE_TYPE = 3;

    public static final int BIND_PHONE_TYPE_DEFUALT = 0;

    public static final int BIND_PHONE_TYPE_TEMP = 1;

    public static final int BIND_PHONE_TYPE_FORCE = 2;

    public static final String EXTRA_BIND_PHONE_TYPE_FLAG = "extra_bind_phone_type";

    public static final String EXTRA_AREA_CODE = "extra_area_code";

    private String phoneNum;

    private String areaCode;

    private String code;

    private EditText phoneEdt;

    private LinearLayout passwordLayout;

    private EditText verifyCodeEdt;

    private PhoneCodeEditText phoneCodeET;

    private int start_flag = 0;

    /**
     * Static, so it is shared by every instance; it is set true in onCreate and onStart and false
     * in onStop.
     */
    protected static boolean activityVisible = false;

    private ReadSmsContentObserver readSmsContent;

    private TextView retryButton, submitButton;

    private int retryCount;

    private Timer localTimer;

    /**
     * 绑定手机号类型
     * 0：默认状态
     * 1：临时绑定
     * 2：强制绑定，返回时会登出当前用户
     */
    private int    bindUserPhoneType;

    /**
     * Requested at runtime on API 23 and above before a code is requested; the SMS permissions let
     * the observer read the inbox.
     */
    private String[] needPermissions = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Countdown length in one-second ticks.
     */
    private static final int RETRY_COUNT = 120;

    /**
     * Created during construction on the main thread, so worker runs on the UI thread and may
     * touch the buttons.
     */
    private Handler myHandler = new Handler();

    /**
     * Refreshes the resend button from retryCount. At zero or below it makes the button clickable
     * again and restores its label; otherwise it shows the seconds left, counts down by one and
     * runs again a second later.
     */
    private Runnable worker = new Runnable() {

        @Override
        public void run() {
            // Stops the chain while hidden or finishing; onStart reposts it if the countdown was
            // still running.
            if (isFinishing() || !isActivityShow()) return;
            if (retryCount <= 0) {
                retryButton.setClickable(true);
                retryButton.setText(getString(R.string.get_vcode));
            } else {
                // With retryCount at 120 this shows 120 and stores 119; the run that shows 1
                // leaves 0, so the 121st run restores the button after about 120 seconds.
                retryButton.setText(retryCount + getString(R.string.comm_second));
                retryCount--;
                myHandler.postDelayed(this, 1000);
            }
        }
    };

    private static final String PHONE_CODE_NUM_LINK = "-";

    private static final int PHONE_EXSIT = 65544;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    };

    /**
     * 后台登出，并回到主界面
     */

    private void logout() {
        // The user is marked logged out locally and listeners are notified before the server call,
        // so the UI reacts at once.
        User user = AppLib.getInstance().userMgr.getUser();
        if (user != null) {
            user.isLogon = false;
            user.isManualLogout = true;
            AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_LOGOUT, null);
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // The user record is saved and the server logout is called off the main thread.
                AppLib.getInstance().userMgr.userDao.update(user);
                return AppLib.getInstance().userMgr.logoutServer();
            }
        });
        // 回到主界面
        Intent intent = new Intent(VerfyPhoneActivity.this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In force-bind mode, back always logs out; returning true keeps the default back
            // handling from just closing the screen.
            if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE) {
                logout();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        activityVisible = true;
        super.onStart();
        // A non-clickable button means a countdown is in progress; the callback is removed first
        // so two chains never decrement retryCount together. On the first start the click listener
        // set in initListener has already made the button clickable, so nothing is posted.
        if (!retryButton.isClickable()) {
            myHandler.removeCallbacks(worker);
            myHandler.post(worker);
        }
    }

    @Override
    protected void onStop() {
        activityVisible = false;
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home in force-bind mode logs out; otherwise the typed number and area code go back as a
        // cancelled result. Every menu item is reported as handled.
        if (id == android.R.id.home) {
            if (bindUserPhoneType == BIND_PHONE_TYPE_FORCE) {
                logout();
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_number", phoneNum);
                intent.putExtra(EXTRA_AREA_CODE, phoneCodeET.getCodeStr(true));
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityVisible = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_signup);
        getSupportActionBar().setTitle(R.string.verfy_phone);
        // Views must be found before initData writes the intent values into them, and before
        // initListener attaches the click handlers.
        initView();
        initBundleData();
        initData();
        initListener();
        // The observer gets a main-thread Handler, so onChange runs on the UI thread and can edit
        // verifyCodeEdt directly.
        readSmsContent = new ReadSmsContentObserver(new Handler(), VerfyPhoneActivity.this, verifyCodeEdt);
        // notifyForDescendants is true, so changes under child paths such as the inbox also
        // trigger the observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                readSmsContent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown tick from running after destruction.
        myHandler.removeCallbacks(worker);
        if(readSmsContent!=null){
            getContentResolver().unregisterContentObserver(readSmsContent);
        }
    }

    private void initListener() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallPermission();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    private void initData() {
        // areaCode is never null here because initBundleData turns null, empty and the literal
        // string "null" into "".
        if (!StringUtils.isEmpty(areaCode)) phoneCodeET.setText(areaCode);
        if(!StringUtils.isEmpty(phoneNum)){
            phoneEdt.setText(phoneNum);
            // Puts the cursor after the prefilled number.
            phoneEdt.setSelection(phoneNum.length());
        }
    }

    private void initBundleData() {
        phoneNum = getIntent().getStringExtra(EXTRA_NUMBER);
        areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
        start_flag = getIntent().getIntExtra(EXTRA_START_FLAG, 0);
        // Defaults to BIND_PHONE_TYPE_DEFUALT, so back and home only log out when the caller
        // passes BIND_PHONE_TYPE_FORCE.
        bindUserPhoneType = getIntent().getIntExtra(EXTRA_BIND_PHONE_TYPE_FLAG,
                BIND_PHONE_TYPE_DEFUALT);

        if (StringUtils.isEmpty(areaCode) || "null".equals(areaCode)) {
            areaCode = "";
        }
    }

    private void initView() {
        phoneEdt = (EditText) findViewById(R.id.account);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        // The password row of the shared signup layout is hidden because this screen only needs
        // the number and the code.
        passwordLayout.setVisibility(View.GONE);
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code);
        retryButton = (TextView) findViewById(R.id.do_retry);
        phoneCodeET = (PhoneCodeEditText) findViewById(R.id.country_code);
        submitButton = (TextView) findViewById(R.id.commit_button);
        phoneEdt.requestFocus();
    }

    private boolean isDataOk() {
        // The area-code widget gets focus when its code is not accepted; a rejected number shows a
        // toast instead.
        if (!phoneCodeET.isPhoneCodeOk()) {
            phoneCodeET.requestFocus();
            return false;
        }
        if (!VAccountChecker.isPhoneNO(phoneEdt.getText().toString())) {
            VToast.makeLong(getString(R.string.account_phone_error));
            return false;
        }
        return true;
    }

    private void activityFinsh() {
        // FROM_ACTIVEMAIN_ACTIVITY opens the event-creation screen, and the other three flags set
        // RESULT_OK with the number and area code. Any other flag, including the default 0,
        // finishes with no result set.
        switch (start_flag) {
        case FROM_ACTIVEMAIN_ACTIVITY:
            jump2CreateEventActivity();
            break;
        case FROM_CREATEACTIVE_ACTIVITY:
            activityResult(phoneNum);
            break;
        case FROM_EVENTDETAIL_ACTIVITY:
            activityResult(phoneNum);
            break;
        case FROM_ONEKEYREPORTSETTING_ACTIVITY:
            activityResult(phoneNum);
            break;
        }
        finish();
    }

    private void activityResult(String num){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NUMBER, num);
        intent.putExtra(EXTRA_AREA_CODE, phoneCodeET.getCodeStr(true));
        setResult(Activity.RESULT_OK, intent);
    }

    private void jump2CreateEventActivity(){
        Intent intent = new Intent(VerfyPhoneActivity.this, CreatEventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * on get vcode button
     */
    public void onCallPermission() {
        // Runtime permission checks apply from API 23; on older versions permissions are granted
        // at install, so the code is requested directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            for (int i = 0, len = needPermissions.length; i < len; i++) {
                String permission = needPermissions[i];
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(permission);
                }
            }

            if (lackedPermission.isEmpty()) {
                getVerifyCode();
            } else {
                String[] requestPermissions = lackedPermission
                        .toArray(new String[lackedPermission.size()]);
                // Request code 1 is what onRequestPermissionsResult matches on.
                requestPermissions(requestPermissions, 1);
            }
        } else {
            getVerifyCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty permissions array, as when the request is interrupted, falls through to the tip
        // toast.
        if (requestCode == 1 && permissions.length > 0) {
            boolean isAllGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                // permissions and grantResults are parallel arrays indexed together. The flag
                // turns true when at least one entry is granted, and only then is the code
                // requested.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                }
            }
            if (!isAllGranted) {
                Toast.makeText(
                        VerfyPhoneActivity.this,
                        getString(R.string.request_permissions_result_tip,
                                getString(cn.smssdk.R.string.app_name)), Toast.LENGTH_LONG).show();
                return;
            } else {
                getVerifyCode();
            }
        } else {
            Toast.makeText(VerfyPhoneActivity.this,
                    getString(R.string.request_permissions_result_tip,
                            getString(cn.smssdk.R.string.app_name)), Toast.LENGTH_LONG).show();
        }
    }

    private void getVerifyCode() {
        if (!isDataOk()) return;

        // The button is locked and the countdown restarted before the background task, so repeated
        // taps cannot start overlapping countdowns.
        retryButton.setClickable(false);
        retryCount = RETRY_COUNT;
        myHandler.removeCallbacks(worker);
        myHandler.post(worker);
        // The trimmed number is stored in phoneNum, which bindPhone later submits.
        phoneNum = phoneEdt.getText().toString().trim();
        String countryCode = phoneCodeET.getCodeStr(false);

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                VLog.v(TAG, "country:" + countryCode + " number:" + phoneNum);

                return 0;

            }

            @Override
            protected void onPostExecute(Integer result) {
                // The result is dropped if the screen has gone away meanwhile.
                if (isFinishing() || !isActivityShow()) return;

                if (result != 0) {
                    // Zeroing the counter makes the next worker tick re-enable the button at once.
                    retryCount = 0;
                    VToast.makeLong(R.string.account_vcode_falied);
                }

            }
        });

    }

    private void bindPhone() {
        code = verifyCodeEdt.getText().toString();
        // The code must have exactly the expected length; anything else marks the field with an
        // error and stops.
        if (code.length() != UiConst.VERTIFY_CODE_LENGTH) {
            verifyCodeEdt.requestFocus();
            verifyCodeEdt.setError(getString(R.string.account_vcode_noblank));
            return;
        }

        // phoneNum comes from the last code request, or from the intent extra if no code was
        // requested.
        submitVerificationCode(phoneNum, code);
    }

    private void submitVerificationCode(String number, String code) {
        // Both buttons are disabled before the submit goes ahead.
        submitButton.setEnabled(false);
        retryButton.setClickable(false);
        if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(code)) {

        }

    }

    /**
     * Reacts to SMS provider changes and copies an extracted code into the given EditText.
     */
    private class ReadSmsContentObserver extends ContentObserver {
        private EditText editText;

        private Activity activity;

        private Cursor cursor = null;

        public ReadSmsContentObserver(Handler handler, Activity activity, EditText editText) {
            super(handler);
            this.activity = activity;
            this.editText = editText;
        }

        public String getDynamicPassword(String str) {
            if (StringUtils.isEmpty(str)) return "";
            // Matches runs of digits and dots and keeps the last run whose length equals the code
            // length. With a length of 6, "code 123456, valid 10 min" gives runs "123456" and
            // "10", so "123456" is returned; with no such run it returns "".
            Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
            Matcher m = continuousNumberPattern.matcher(str);
            String dynamicPassword = "";
            while (m.find()) {
                if (m.group().length() == UiConst.VERTIFY_CODE_LENGTH) {
                    dynamicPassword = m.group();
                }
            }
            return dynamicPassword;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            VLog.v(TAG, "sms is change");
            try {
                Uri inboxUri = Uri.parse("content://sms/inbox");
                // Sorting by _id descending puts the newest message first.
                cursor = activity.managedQuery(inboxUri, new String[] { "_id", "address", "body",
                        "read" }, null, null, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");

                    // Moves from before the first row onto the first row, the most recent message.
                    cursor.moveToNext();
                    int smsbodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsbodyColumn);
                    Log.v(TAG, "smsBody received");
                    String dynamicPassword = getDynamicPassword(smsBody);
                    // Messages without a matching code leave the field untouched.
                    if (TextUtils.isEmpty(dynamicPassword)) {
                        return;
                    }
                    try {
                        if (isFinishing()) {
                            return;
                        }
                    } catch (Exception e) {
                        if (!isActivityShow()) return;
                    }
                    if (editText == null) {
                        return;
                    }
                    editText.setText(dynamicPassword);
                    // Focus and selection move to the filled code so the user can submit or edit
                    // it at once.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setSelection(dynamicPassword.length());

                }
                // Before Ice Cream Sandwich the cursor is closed here; on newer versions it is
                // left to the activity that manages it through managedQuery.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure reading the inbox is logged and swallowed, so an SMS change never
                // crashes the screen.
                VLog.e(TAG, e);
            }
        }
    }
}

/*
 * Builds the owner-details form in code and saves it. onCreate picks the details and the field
 * rule from the intent. addField adds one EditText per asked field and leaves null for the rest.
 * save then reads the fields back through read and sends them on a background task. A null field
 * reference is how later steps know a field was not shown, so the nine field variables, the values
 * array and the fields array must stay in the same order. RESULT_OK is set only after the cloud
 * accepts the save.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwner;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwnerInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.OwnerNeed;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Edits the car owner's details that paying a traffic violation needs and saves them to the
 * cloud. With "info_state" 2 it is given a CarOwner ("carowner_need_info") whose rule says which
 * fields are asked (0 not asked, 1 required, other optional); otherwise the saved details
 * ("carowner_old_info") with every field. The result carries state 2 with the CarOwner, or state 1 with the details.
 */
public class CarOwnerInfoActivity extends AbsActionbarActivity {
    /** Result state: the saved details come back as "carowner_old_info". */
    public static final int STATE_SAVED_INFO = 1;
    /**
     * Start and result state when the owner comes with a rule; the CarOwner then travels as
     * carowner_need_info.
     */
    public static final int STATE_NEED_INFO = 2;

    /**
     * Read once from info_state; any value other than 2 is handled like 1, both when reading the
     * extras and in the result.
     */
    private int state;
    /**
     * Set only in state 2; on a successful save the edited details are put back into it.
     */
    private CarOwner carOwner;
    /**
     * Details before editing; never null after onCreate, because an empty CarOwnerInfo is made
     * when none came.
     */
    private CarOwnerInfo info;
    private LinearLayout form;
    /**
     * Each is null when the rule does not ask for that field; read and save rely on that.
     */
    private EditText nameEt, phoneEt, licenceCardEt, ownerCardEt, licenceFileEt, filePhoneEt, registerEt,
            barCodeEt, barCodeFileEt;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = getIntent().getIntExtra("info_state", 0);
        OwnerNeed rule = null;
        // In state 2 without a CarOwner extra, info and rule both stay null and the defaults below
        // apply.
        if (state == STATE_NEED_INFO) {
            carOwner = getIntent().getParcelableExtra("carowner_need_info");
            if (carOwner != null) {
                info = carOwner.data;
                rule = carOwner.rule;
            }
        } else {
            info = getIntent().getParcelableExtra("carowner_old_info");
        }
        if (info == null) {
            info = new CarOwnerInfo();
        }
        if (rule == null) {
            // Every field is asked and none is required.
            rule = new OwnerNeed();
            // 2 is neither 0 nor 1, so addField shows each field and tags it as not required.
            rule.ownerName = rule.ownerPhone = rule.driverLicenceCard = rule.ownerCard = rule.filePhone = 2;
            rule.driverLicenceFileNum = rule.carRegisterNum = rule.driverBarCode = rule.driveBarCodeFileNum = 2;
        }
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Views stack in call order, so the fields appear in this order with the save button after
        // them.
        nameEt = addField(R.string.car_owner_name, info.ownerName, rule.ownerName);
        phoneEt = addField(R.string.car_owner_phone, info.ownerPhone, rule.ownerPhone);
        licenceCardEt = addField(R.string.car_owner_driver_licence, info.driverLicenceCard, rule.driverLicenceCard);
        ownerCardEt = addField(R.string.car_owner_id_card, info.ownerCard, rule.ownerCard);
        licenceFileEt = addField(R.string.car_owner_licence_file_num, info.driverLicenceFileNum, rule.driverLicenceFileNum);
        filePhoneEt = addField(R.string.car_owner_file_phone, info.filePhone, rule.filePhone);
        registerEt = addField(R.string.car_owner_register_num, info.carRegisterNum, rule.carRegisterNum);
        barCodeEt = addField(R.string.car_owner_bar_code, info.driverBarCode, rule.driverBarCode);
        barCodeFileEt = addField(R.string.car_owner_bar_code_file_num, info.driveBarCodeFileNum, rule.driveBarCodeFileNum);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.video_share_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(saveBtn);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.violation_car_user_info_pay_title_info);
    }

    /** A field the rule asks for (need not 0); a required one (need 1) is tagged so. */
    private EditText addField(int hint, String value, int need) {
        if (need == 0) {
            return null;
        }
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setSingleLine();
        // A null value shows as an empty field.
        et.setText(value == null ? "" : value);
        // read checks this Boolean tag: need 1 gives true, any other shown need gives false.
        et.setTag(need == 1);
        form.addView(et);
        return et;
    }

    /** The field's text, or the old value when the field is not shown; null after a blank required field. */
    private String read(EditText et, String old) {
        if (et == null) {
            return old;
        }
        // Trimmed, so a required field holding only spaces counts as blank, and a shown optional
        // field left blank saves as an empty string rather than its old value.
        String text = et.getText().toString().trim();
        if (Boolean.TRUE.equals(et.getTag()) && StringUtils.isEmpty(text)) {
            et.setError(getString(R.string.comm_msg_input_cannot_blank));
            return null;
        }
        return text;
    }

    /**
     * Sends the form, or only marks errors when a required field is blank.
     */
    private void save() {
        final CarOwnerInfo edited = info.clone();
        // The array initializer runs all nine reads before the check below, so every blank
        // required field gets its error at once, not only the first.
        String[] values = new String[]{read(nameEt, info.ownerName), read(phoneEt, info.ownerPhone),
                read(licenceCardEt, info.driverLicenceCard), read(ownerCardEt, info.ownerCard),
                read(licenceFileEt, info.driverLicenceFileNum), read(filePhoneEt, info.filePhone),
                read(registerEt, info.carRegisterNum), read(barCodeEt, info.driverBarCode),
                read(barCodeFileEt, info.driveBarCodeFileNum)};
        EditText[] fields = new EditText[]{nameEt, phoneEt, licenceCardEt, ownerCardEt, licenceFileEt, filePhoneEt,
                registerEt, barCodeEt, barCodeFileEt};
        for (int i = 0; i < values.length; i++) {
            // A null from a hidden field is only an old value that was null, so just shown fields
            // stop the save. For example, a hidden name with old name null gives values[0] null
            // but fields[0] null, and the save goes on.
            if (values[i] == null && fields[i] != null) {
                return;
            }
        }
        edited.ownerName = values[0];
        edited.ownerPhone = values[1];
        edited.driverLicenceCard = values[2];
        edited.ownerCard = values[3];
        edited.driverLicenceFileNum = values[4];
        edited.filePhone = values[5];
        edited.carRegisterNum = values[6];
        edited.driverBarCode = values[7];
        edited.driveBarCodeFileNum = values[8];
        // Disabled while the request runs so a second tap cannot send it twice; re-enabled only on
        // failure.
        saveBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Runs off the UI thread; onPostExecute treats 0 as success and anything else as
                // failure.
                return AppLib.getInstance().reportMgr.addCarOwnerInfo(edited);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The activity is already closing, so neither a toast nor a result is given.
                if (isFinishing()) {
                    return;
                }
                if (result != 0) {
                    saveBtn.setEnabled(true);
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    return;
                }
                Intent data = new Intent();
                // A state-2 start with no CarOwner answers as state 1, with the details alone.
                if (state == STATE_NEED_INFO && carOwner != null) {
                    carOwner.data = edited;
                    data.putExtra("info_state", STATE_NEED_INFO);
                    data.putExtra("carowner_need_info", (Parcelable) carOwner);
                } else {
                    data.putExtra("info_state", STATE_SAVED_INFO);
                    data.putExtra("carowner_old_info", (Parcelable) edited);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes without setResult, so the caller gets RESULT_CANCELED and no data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        // This page does not ask the base to reconnect to the camera.
        return false;
    }
}

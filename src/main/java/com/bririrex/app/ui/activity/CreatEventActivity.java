/*
 * Builds the event form in code, filled from the given event in edit mode, and sends it on submit.
 * pickEndDate and updateEndTime keep eventInfo.endTime and the button text in step. submit checks
 * the title and the end time, copies the fields into eventInfo and calls updateEvent or
 * createEvent on a background task. On success that same eventInfo object goes back as the result;
 * on failure the form stays open for another try.
 */
package com.bririrex.app.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.Calendar;

/**
 * Creates a community event (title, description, place, contact, user limit, end of
 * registration) on the cloud, or, started with an event as EventDetailActivity.BUNDLE_DATA_INFO,
 * edits it and returns the edited event under the same key.
 */
public class CreatEventActivity extends AbsActionbarActivity {

    private EventInfo eventInfo;
    /**
     * Chooses updateEvent over createEvent in submit; true only when an event came in the intent.
     */
    private boolean isEdit;
    private EditText titleEt, desEt, placeEt, contactEt, limitEt;
    private Button endTimeBtn, submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventInfo = getIntent().getParcelableExtra(EventDetailActivity.BUNDLE_DATA_INFO);
        isEdit = eventInfo != null;
        // The default end is 7 × 24 × 3600 × 1000 = 604,800,000 ms after now; the 7L keeps the
        // product in long arithmetic.
        if (!isEdit) {
            eventInfo = new EventInfo();
            // Registration is open for a week unless the user picks another day.
            eventInfo.endTime = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleEt = addEdit(root, R.string.event_create_title_hint, eventInfo.resfrag.title);
        desEt = addEdit(root, R.string.event_create_des_hint, eventInfo.resfrag.des);
        placeEt = addEdit(root, R.string.event_create_place_hint, eventInfo.resfrag.location);
        contactEt = addEdit(root, R.string.event_create_contact_hint, eventInfo.contactInfo);
        // A limit of 0 or less shows as a blank field, and a blank field is read back as 0.
        limitEt = addEdit(root, R.string.event_create_limit_hint,
                eventInfo.userLimitNum > 0 ? String.valueOf(eventInfo.userLimitNum) : "");
        // Digits only, at most 5 of them, so the largest limit is 99999 and parseInt in submit
        // cannot overflow or meet a sign.
        limitEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        limitEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        endTimeBtn = new Button(this);
        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEndDate();
            }
        });
        root.addView(endTimeBtn);
        submitBtn = new Button(this);
        submitBtn.setText(R.string.share_video_publish);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submitBtn);
        setContentView(root);
        // Called after endTimeBtn exists because it writes that button's text.
        updateEndTime();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.create_active);
    }

    private EditText addEdit(LinearLayout root, int hint, String text) {
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setText(text == null ? "" : text);
        root.addView(et);
        return et;
    }

    private void updateEndTime() {
        endTimeBtn.setText(getString(R.string.event_create_end_time, TimeUtils.formatShort(eventInfo.endTime, true)));
    }

    /**
     * The dialog opens on the current end date; Calendar and DatePicker both count months from 0,
     * so month passes through unchanged.
     */
    private void pickEndDate() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(eventInfo.endTime);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Registration ends at the end of the chosen day.
                cal.set(year, month, day, 23, 59, 59);
                eventInfo.endTime = cal.getTimeInMillis();
                updateEndTime();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Every check must pass before eventInfo is touched, so a rejected submit leaves the event as
     * it was.
     */
    private void submit() {
        String title = titleEt.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            titleEt.setError(getString(R.string.comm_msg_input_cannot_blank));
            return;
        }
        // This also applies in edit mode: an event whose registration end has passed cannot be
        // saved until a later day is picked.
        if (eventInfo.endTime <= System.currentTimeMillis()) {
            VToast.makeShort(R.string.event_create_end_time_passed);
            return;
        }
        eventInfo.resfrag.title = title;
        eventInfo.resfrag.des = desEt.getText().toString().trim();
        eventInfo.resfrag.location = placeEt.getText().toString().trim();
        eventInfo.contactInfo = contactEt.getText().toString().trim();
        String limit = limitEt.getText().toString().trim();
        eventInfo.userLimitNum = StringUtils.isEmpty(limit) ? 0 : Integer.parseInt(limit);
        // Disabled while the request runs so it is not sent twice; re-enabled only on failure.
        submitBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                if (isEdit) {
                    // Both calls return 0 on success, which is how onPostExecute reads them.
                    return AppLib.getInstance().userMgr.storageMgr.eventNao.updateEvent(eventInfo);
                }
                return AppLib.getInstance().userMgr.storageMgr.eventNao.createEvent(eventInfo);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (isFinishing()) {
                    return;
                }
                if (result == 0) {
                    VToast.makeShort(R.string.comm_msg_set_success);
                    Intent data = new Intent();
                    // The caller gets back the object that was sent, fields already updated, under
                    // the key it came in with.
                    data.putExtra(EventDetailActivity.BUNDLE_DATA_INFO, (Parcelable) eventInfo);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    submitBtn.setEnabled(true);
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}

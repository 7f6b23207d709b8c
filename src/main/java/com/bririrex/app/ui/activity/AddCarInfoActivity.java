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

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;

/**
 * Adds a car for traffic violation queries (plate, engine and frame numbers, the cities to query,
 * picked in ProvinceSelectedActivity), or edits the car passed as "bundle_data_info"; the saved car
 * goes back to the caller under the same key.
 */
public class AddCarInfoActivity extends AbsActionbarActivity {
    public static final String EXTRA_CAR = "bundle_data_info";
    private static final int REQUEST_CITYS = 1;

    private CarInfo carInfo;
    private ArrayList<ReportCity> citys;
    private EditText plateEt, engineEt, frameEt;
    private Button cityBtn, saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carInfo = getIntent().getParcelableExtra(EXTRA_CAR);
        if (carInfo == null) {
            carInfo = new CarInfo();
        }
        citys = CarInfo.getViolationCitys(carInfo.violationCitys);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        plateEt = addEdit(root, R.string.car_info_plate_hint, carInfo.plate);
        engineEt = addEdit(root, R.string.car_info_engine_hint, carInfo.engineNum);
        frameEt = addEdit(root, R.string.car_info_frame_hint, carInfo.frameNum);
        cityBtn = new Button(this);
        cityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCarInfoActivity.this, ProvinceSelectedActivity.class);
                intent.putParcelableArrayListExtra(ProvinceSelectedActivity.EXTRA_OTHER_ACTIVITY_CITY, citys);
                startActivityForResult(intent, REQUEST_CITYS);
            }
        });
        root.addView(cityBtn);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.video_share_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveBtn);
        setContentView(root);
        updateCitys();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.violation_titile_car_info);
    }

    private EditText addEdit(LinearLayout root, int hint, String text) {
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setSingleLine();
        et.setText(text == null ? "" : text);
        root.addView(et);
        return et;
    }

    private void updateCitys() {
        String show = CarInfo.getViolationCityShowString(citys);
        cityBtn.setText(StringUtils.isEmpty(show.trim()) ? getString(R.string.traffic_choose_city) : show);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITYS && resultCode == RESULT_OK && data != null) {
            ArrayList<ReportCity> list = data.getParcelableArrayListExtra(ProvinceSelectedActivity.EXTRA_SELECTED_CITY);
            citys = list != null ? list : new ArrayList<ReportCity>();
            updateCitys();
        }
    }

    private void save() {
        String plate = plateEt.getText().toString().trim().toUpperCase();
        if (StringUtils.isEmpty(plate)) {
            plateEt.setError(getString(R.string.comm_msg_input_cannot_blank));
            return;
        }
        carInfo.plate = plate;
        carInfo.engineNum = engineEt.getText().toString().trim();
        carInfo.frameNum = frameEt.getText().toString().trim();
        carInfo.violationCitys = CarInfo.getViolationCityString(citys);
        saveBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().reportMgr.updateUserCar(carInfo);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (isFinishing()) {
                    return;
                }
                if (result == 0) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_CAR, (Parcelable) carInfo);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    saveBtn.setEnabled(true);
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

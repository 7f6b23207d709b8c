/*
 * Builds a settings screen that shows phone storage (free and total) and the sizes of stored
 * images and videos. It also edits the reserved-space figure, in MB, kept in
 * configMgr.config.appStorageSize. The view is assembled in code as a vertical LinearLayout.
 * doSave validates the typed number, clamps it to the phone's total size in MB, and writes the
 * shared config object through configDao.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.model.DetailAppSdCardInfo;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * App 存储设置：手机存储的总量与可用量、相册中图片和视频的大小，
 * 以及给手机保留的空间（MB，可用空间低于它时不再下载，见 StorageMgr.isArriveDoorsill）
 */
public class SettingAppStorageFragment extends AbsFragment {
    private ConfigMgr configMgr;
    private DetailAppSdCardInfo sdCardInfo;
    private EditText needSpaceEt;

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_app_storage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        configMgr = AppLib.getInstance().configMgr;
        sdCardInfo = new DetailAppSdCardInfo();
        // Fills imgSize and videoSize before they are formatted into the text rows below.
        sdCardInfo.updateResSize();

        // 16 dp converted to pixels, used as padding on all four sides.
        int pad = DisplayUtils.dip2px(getActivity(), 16);
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(pad, pad, pad, pad);
        addText(rootView, getString(R.string.setting_storage_phone, StorageMgr.formatSize(sdCardInfo.getFreeSize()),
                StorageMgr.formatSize(sdCardInfo.getTotalSize())));
        addText(rootView, getString(R.string.setting_storage_images, StorageMgr.formatSize(sdCardInfo.imgSize)));
        addText(rootView, getString(R.string.setting_storage_videos, StorageMgr.formatSize(sdCardInfo.videoSize)));
        addText(rootView, getStrings(R.string.setting_storage_need_space));

        needSpaceEt = new EditText(getActivity());
        // A plain number keyboard without the signed flag, so a minus sign cannot be typed.
        needSpaceEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        needSpaceEt.setText(String.valueOf(configMgr.config.appStorageSize));
        rootView.addView(needSpaceEt);
        Button saveBtn = new Button(getActivity());
        saveBtn.setText(R.string.setting_storage_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        rootView.addView(saveBtn);
        return rootView;
    }

    private void addText(LinearLayout rootView, String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        rootView.addView(tv);
    }

    /**
     * As in DeviceAdvancedSettingActivity.doSave: a size above the phone's total space is clamped
     * to it and written back to the field.
     */
    private void doSave() {
        // Empty input shows the hint as a toast and saves nothing.
        String input = needSpaceEt.getText().toString().trim();
        if (input.length() == 0) {
            VToast.makeShort(R.string.setting_storage_need_space);
            return;
        }
        long needSpace = Long.parseLong(input);
        // Total bytes are turned into MB by dividing by 1024 twice. For example, 68,719,476,736
        // bytes gives 65,536. An input of 70000 is then lowered to 65536, and the field shows that
        // value.
        long totalSpace = sdCardInfo.getTotalSize() / 1024 / 1024;
        if (needSpace > totalSpace) {
            needSpace = totalSpace;
            needSpaceEt.setText(String.valueOf(totalSpace));
        }
        VConfig config = configMgr.config;
        config.appStorageSize = needSpace;
        // The config object held by configMgr is changed in place before being persisted, so code
        // reading configMgr.config sees the new size right away.
        configMgr.configDao.update(config);
        VToast.makeShort(R.string.setting_storage_saved);
    }
}

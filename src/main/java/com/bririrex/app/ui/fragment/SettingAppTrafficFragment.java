/*
 * Shows the mobile data used since the counter's start, plus two switches for mobile-data
 * warnings, all built in code in a vertical LinearLayout. Each switch writes its checked state to
 * FlowControlService when clicked. The first-remind switch reads its initial state from the
 * service. The level-remind switch reads its initial state straight from VParams.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.flowcontrol.FlowControlService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.switcher.Switch;

/**
 * 流量设置：显示本次运行以来用掉的移动数据，设置使用移动网络时的首次提醒和按用量分级提醒
 * （FlowRemindDialog 中的“不再提醒”设置的也是这两项）
 */
public class SettingAppTrafficFragment extends AbsFragment {
    private FlowControlService flowMgr;
    private Switch firstRemindSwitch;
    private Switch levelRemindSwitch;

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_app_traffic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        flowMgr = AppLib.getInstance().flowControlMgr;
        int pad = DisplayUtils.dip2px(getActivity(), 16);
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(pad, pad, pad, pad);

        TextView usedText = new TextView(getActivity());
        // FlowControlService.getFlowText formats the raw total from getTotalMobileDataFromStart
        // for display.
        usedText.setText(getString(R.string.setting_traffic_used, FlowControlService.getFlowText(flowMgr.getTotalMobileDataFromStart())));
        rootView.addView(usedText);

        firstRemindSwitch = new Switch(getActivity());
        firstRemindSwitch.setText(R.string.setting_traffic_first_remind);
        firstRemindSwitch.setChecked(flowMgr.isFirstRemind());
        firstRemindSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the checked state the switch reports at the moment of the click.
                flowMgr.setFirstRemind(firstRemindSwitch.isChecked());
            }
        });
        rootView.addView(firstRemindSwitch);

        levelRemindSwitch = new Switch(getActivity());
        levelRemindSwitch.setText(R.string.setting_traffic_level_remind);
        // Read from the stored parameter directly; it defaults to true when the key has never been
        // set. Changes still go through flowMgr.setLevelRemind.
        levelRemindSwitch.setChecked((Boolean) VParams.getParam("app_is_flow_control_level_tagboolean", true));
        levelRemindSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMgr.setLevelRemind(levelRemindSwitch.isChecked());
            }
        });
        rootView.addView(levelRemindSwitch);
        return rootView;
    }
}

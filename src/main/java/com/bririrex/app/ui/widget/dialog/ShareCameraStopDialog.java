/*
 * Full-screen summary dialog for a stopped camera share. It fills the duration, used data, viewer
 * count and remaining data fields from device.vodRelativeDev.shareInfo. It also draws a
 * three-slice chart of data used by the device, data used by this share and data remaining. The
 * constructor must run init before initData, because initData writes into the views init finds.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.widget.CustomChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停止分享行车记录仪分享信息弹框
 */
public class ShareCameraStopDialog extends VDialog {

    private View viewDialog;
    private Context context;
    private Device device;
    /**
     * Passed to the chart as its starting angle.
     */
    private int  startAngle = 0;
    private TextView shareTime;
    private TextView shareNetFlow;
    private TextView shareUserNum;
    private TextView devSpareFlow;
    private CustomChartView flowChart;
    /**
     * Filled once in initData; calling initData again would append a second set of three slices.
     */
    private List<CustomChartView.PieceInfo> pieceInfos = new ArrayList<CustomChartView.PieceInfo>();
    /**
     * Passed to VDialog.show(int) by show().
     */
    private static final int SHOWTIME = 4000;

    public ShareCameraStopDialog(Context context , Device d) {
        super(context, "share_camera_stop_dialog");
        this.context = context;
        device = d;
        init();
        initData();
        setViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void init() {
        viewDialog = getLayoutInflater().inflate(R.layout.dialog_share_camera_stop, null);
        shareTime = (TextView) viewDialog.findViewById(R.id.time_duration_realtime);
        shareNetFlow = (TextView) viewDialog.findViewById(R.id.network_flow_realdata);
        shareUserNum = (TextView) viewDialog.findViewById(R.id.share_usernum_realdata);
        flowChart = (CustomChartView) viewDialog.findViewById(R.id.flow_statistic_chart);
        devSpareFlow = (TextView) viewDialog.findViewById(R.id.spare_flow);
    }

    private void initData() {
        shareTime.setText(device.vodRelativeDev.shareInfo.getShareDurationStr());
        shareNetFlow.setText(device.vodRelativeDev.shareInfo.getCurUsedFlowStr());
        shareUserNum.setText(String.valueOf(device.vodRelativeDev.shareInfo.watchedTotalNum));
        devSpareFlow.setText(device.vodRelativeDev.shareInfo.currentSpareDataFlowStr());

        CustomChartView.PieceInfo pieceInfo = new CustomChartView.PieceInfo();   // 设备已用流量
        // The device slice is the sum of the direct and undirect used amounts; for example, 300
        // and 200 give a slice of 500.
        pieceInfo.pieceSize = device.params.dataDirectUsed + device.params.dataUnDirectUsed;
        pieceInfo.pieceColor = context.getResources().getColor(R.color.yellow_f5bd42);

        CustomChartView.PieceInfo pieceInfo1 = new CustomChartView.PieceInfo(); // 本次分享已用流量
        pieceInfo1.pieceSize  = device.vodRelativeDev.shareInfo.currentUsed;
        pieceInfo1.pieceColor = context.getResources().getColor(R.color.flow_cur_used);

        CustomChartView.PieceInfo pieceInfo2 = new CustomChartView.PieceInfo(); // 剩余流量
        pieceInfo2.pieceSize  = device.vodRelativeDev.shareInfo.currentSpareDataFlow;
        pieceInfo2.pieceColor = context.getResources().getColor(R.color.flow_spare);

        pieceInfos.add(pieceInfo);
        pieceInfos.add(pieceInfo1);
        pieceInfos.add(pieceInfo2);
        // The slices are drawn in list order: device used, this share, remaining.
        flowChart.setPieceInfos(pieceInfos);
        flowChart.setStartAngle(startAngle);
        flowChart.invalidate();
    }

    @Override
    public void show() {
        super.show(SHOWTIME);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // The device is cleared on dismiss, so initData can't run again after that.
        device = null;
        super.dismiss();
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
    }
}

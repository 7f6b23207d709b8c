/*
 * Shows a connected device's remote storage usage as a pie chart, together with card warnings and
 * a format button. setParameters has to run before onCreateView, because onCreateView reads
 * device.isConnected and registerMsg uses devService and alarmMgr. onResume and every arriving
 * message run initData. initData fetches statistics off the UI thread, then on the UI thread fills
 * the size text, runs updateAralm and updatePieData, and creates or repaints the chart.
 * remoteStatis and pieInfos are written by the background fetch and read by the UI methods, and
 * the chart and format-button listeners are attached only when the chart is first created.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.ChartNumformater;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Dash Cam存储
 *
 */
public class SettingDeviceStorageFragment extends AbsFragment implements IMsgObserver {
    private static final String TAG = "SettingDeviceStorageFragment";
    private Device device;
    private DeviceService devService;
    private AlarmService alarmMgr;
    private ViewGroup formateArea;
    private TextView storeSizeText;
    private Button formatSdcardBtn;
    private View waitInd;
    private View formatStateText;
    private InfoSimpleDlg confirmDlg;
    /**
     * Set by updateAralm when any warning text is chosen, and forced back to false while the card
     * is formatting.
     */
    private boolean isContainWarn;
    private ViewGroup cameraSdArea;
    private View warnPrompArea;
    private TextView warnText;
    /**
     * Rows framed by the chart click handler, whose list index is compared with the tapped pie
     * point index, so their order in onCreateView matters.
     */
    private List<View> promInfoViewLYs;
    private TextView nbTV;
    private TextView playbackTV;
    
    /**
     * Latest statistics from initData, and null until the first fetch returns. updateAralm,
     * updateFormatState and the format button read it, and all of them run only after a fetch.
     */
    private RemoteResStatis remoteStatis;
    private DeviceParamInfo info;
    /**
     * Slice colours picked by entry position in updatePieData, wrapping with a modulo when there
     * are more entries than colours.
     */
    private final int[] pirColor = new int[] { -16735767, -16711936, -65281, -256, -5978567, -3355444 };
    private View pieInfoView;
    private ViewGroup chartLayout;
    private View detailShowLayout;
    private ImageView pieInfoImg;
    private TextView pieInfoText;
    
    /**
     * The series and renderer live as long as the fragment instance and are refilled in place, so
     * a chart view built from them shows new data on repaint.
     */
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;
    private ChartNumformater formater = new ChartNumformater();
    /**
     * One entry per chart item from remoteStatis.getShowInfoList. updatePieData adds one renderer
     * per entry.
     */
    private List<RemoteResStatis.ShowCameraInfo> pieInfos;
    
    public SettingDeviceStorageFragment() {
        // Filled with the three row views each time onCreateView builds a connected layout.
        promInfoViewLYs = new ArrayList<>(4);
    }

    /**
     * 处理格式化SD卡
     */
    private void handleFormatSDCard() {
        if (null != confirmDlg && confirmDlg.isShowing()) {
            return;
        }
        confirmDlg = DialogUitls.createConfirmDlg(getActivity(),
                getStrings(R.string.storage_con_dev_sdcard_format_confirm));
        confirmDlg.isBackCancel = true;
        confirmDlg.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                // Clearing the reference lets the next tap build a fresh dialog instead of hitting
                // the isShowing check.
                confirmDlg = null;
                // A disconnected device gets no request and no toast, and the dialog simply
                // closes.
                if(!device.isConnected){
                    return;
                }
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        return devService.formatDeviceSDCard(device).faultNo;
                    }
                    
                    protected void onPostExecute(Integer result) {
                        // The fragment may have been hidden while the request ran, so its views
                        // are left untouched then.
                        if (!isVisible()) {
                            return;
                        }
                        // A faultNo of 0 is success. The formatting flag is set locally, so the
                        // button stays replaced by the state text until a later fetch replaces
                        // remoteStatis.
                        if (result == 0) {
                            remoteStatis.isSDcardFormating = true;
                            updateFormatState();
                            VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                        } else {
                            VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                        }
                        
                    };
                });
            }
        });
        confirmDlg.setSecondBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                confirmDlg = null;
            }
            
        });
        confirmDlg.isBackCancel = true;
        confirmDlg.show();
    }
    
    /**
     * Loads statistics in the background. When the device is disconnected, doInBackground returns
     * early and keeps the previous remoteStatis and pieInfos, but onPostExecute still runs on
     * them.
     */
    private void initData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                if(!device.isConnected){
                    return null;
                }
                // Both fields are written on the background thread and read in onPostExecute.
                remoteStatis = devService.getRemoteStorageStatis(device);
                // Chart entries combine the storage statistics with the device's playback list
                // from liveMgr.
                pieInfos = remoteStatis.getShowInfoList(
                        AppLib.getInstance().liveMgr.getDevPlaybackList(device));
                return null;
            }

            protected void onPostExecute(Void result) {
                if (!isVisible()) {
                    return;
                }
                // The wait indicator is hidden before the null check, so a skipped first fetch
                // leaves an empty screen without a spinner.
                waitInd.setVisibility(View.GONE);
                if (remoteStatis == null) {
                    return;
                }
                // A total of 0 or less shows the unknown label instead of a formatted size.
                if(remoteStatis.storeAllSize > 0){
                    storeSizeText.setText(MessageFormat.format(getStrings(R.string.storage_lable_camera_allsize),FileUtils.showFileSize(remoteStatis.storeAllSize)));
                } else {
                    storeSizeText.setText(MessageFormat.format(getStrings(R.string.storage_lable_camera_allsize),getStrings(R.string.comm_unknown)));
                }
                updateAralm();
                // The chart and info panel become visible only for valid data. Otherwise they stay
                // hidden from onCreateView, although updatePieData still fills them.
                if(remoteStatis.isDataValid()){
                    chartLayout.setVisibility(View.VISIBLE);
                    pieInfoView.setVisibility(View.VISIBLE);
                }
                updatePieData();
                // The chart view is created once per fragment view and reused. Later loads only repaint it, because
                // mSeries and mRenderer were refilled in place.
                if (mChartView == null) {
                    mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);
                    mRenderer.setClickEnabled(true);
                    chartLayout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Listeners are attached only here, because they need mChartView to exist.
                    initListener();
                } else {
                    mChartView.repaint();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                waitInd.setVisibility(View.VISIBLE);
            }
        });       
    }
    
    /**
     * A tap on the chart highlights the tapped slice, frames the row with the same index and shows
     * that slice's label, value and colour. For example, tapping point 1 highlights renderer 1,
     * frames the second row and writes category 1 with its formatted value.
     */
    private void initListener() {
        mChartView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SeriesSelection seriesSelection = mChartView
                        .getCurrentSeriesAndPoint();
                // The selection is null when the tap misses every slice, and then nothing changes.
                if (seriesSelection != null) {
                    int seriesIndex = seriesSelection.getPointIndex();
                    for (int i = 0; i < mSeries.getItemCount(); i++) {
                        SimpleSeriesRenderer renderer = mRenderer
                                .getSeriesRendererAt(i);
                        renderer.setHighlighted(i == seriesIndex);
                    }
                    // Only three rows exist, so a point index of 3 or more clears every frame.
                    for(int i=0; i<promInfoViewLYs.size(); i++){
                        promInfoViewLYs.get(i).setBackgroundDrawable(i == seriesSelection.getPointIndex() ? getRes().getDrawable(R.drawable.setting_sel_storage_frame_solid) : null);
                    }
                                     
                    pieInfoText.setText(mSeries.getCategory(seriesIndex)+" "+ formater.format(mSeries.getValue(seriesIndex)));
                    pieInfoImg.setBackgroundColor(mRenderer.getSeriesRendererAt(seriesIndex).getColor());

                    mChartView.repaint();
                }
            }
        });
        formatSdcardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a format is in progress, the button shows the progress toast instead of
                // opening the dialog.
                if(!remoteStatis.isSDcardFormating){
                    handleFormatSDCard();
                } else {
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                }
            }
        });
    }
    
    /**
     * Registers for two format-result messages from devService and six card alarms from alarmMgr.
     * msgArrival handles all of them by reloading.
     */
    private void registerMsg(){
        devService.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
        devService.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_FULL_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_UNAVAILABE_ALARM, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_RECORD_ALARM, this);
    }

    /**
     * Chooses warning text and which areas show. It starts from the low-space prompt, then lets
     * each active alarm in alarmMgr.alarmMap override it. For example, with only
     * SD_DEVICE_FULL_ALARM active, the text is the full message, the format area shows and i stays
     * 1, so the camera area shows.
     */
    private void updateAralm(){
        // 1 while no card error hides the camera data area
        int i = 1;
        String text = "";
        isContainWarn = false;
        // The low-space prompt needs valid data, a reached threshold and a device version that
        // supports formatting.
        if(remoteStatis.isDataValid() && remoteStatis.isArriveWarn() && DevVerConst.isUpdateFormatSDCard(device)){
            isContainWarn = true;
            text = getStrings(R.string.storage_con_size_camera_clean_promp);
            formateArea.setVisibility(View.VISIBLE); 
        }
        // Every case overwrites text, format-area visibility and i. With several alarms active,
        // the last key in the map's iteration order decides what is shown.
        for(int alarmType: alarmMgr.alarmMap.keySet()){
            switch (alarmType) {
                case GlobalMsgID.SD_DEVICE_NOTFOUND_ALARM:
                    isContainWarn = true;
                    text = getStrings(R.string.storage_con_dev_sdcard_notfound);
                    formateArea.setVisibility(View.GONE);
                    i = 0;
                    break;
                case GlobalMsgID.SD_DEVICE_NEED_FORMAT_ALARM:
                    isContainWarn = true;
                    text = getStrings(R.string.storage_con_dev_sdcard_need_format);
                    // Need-format and unavailable alarms also replace the size text set by
                    // initData with the unknown label.
                    storeSizeText.setText(MessageFormat.format(getStrings(R.string.storage_lable_camera_allsize),getStrings(R.string.comm_unknown)));
                    formateArea.setVisibility(View.VISIBLE);   
                    i = 0;
                    break;
                case GlobalMsgID.SD_DEVICE_UNAVAILABE_ALARM:
                    isContainWarn = true;
                    text = getStrings(R.string.storage_con_dev_sdcard_error);
                    storeSizeText.setText(MessageFormat.format(getStrings(R.string.storage_lable_camera_allsize),getStrings(R.string.comm_unknown)));
                    formateArea.setVisibility(View.VISIBLE);                        
                    i = 0;
                    break;
                case GlobalMsgID.SD_DEVICE_RECORD_ALARM:
                    text = getStrings(R.string.storage_con_dev_sdcard_full);
                    isContainWarn = true;
                    formateArea.setVisibility(View.VISIBLE); 
                    i = 1;
                    break;
                case GlobalMsgID.SD_DEVICE_FULL_ALARM:
                    isContainWarn = true;
                    text = getStrings(R.string.storage_con_dev_sdcard_full);
                    formateArea.setVisibility(View.VISIBLE);                     
                    i = 1;
                    break;
                case GlobalMsgID.SD_DEVICE_MOUNT_FAILED_ALARM:
                    isContainWarn = true;
                    text = getStrings(R.string.storage_con_dev_sdcard_insert_error);
                    formateArea.setVisibility(View.GONE);                        
                    i = 0;
                    break;
            }
        }
        if (isContainWarn) {
            warnPrompArea.setVisibility(View.VISIBLE);
            warnText.setText(text);
        } else {
            warnPrompArea.setVisibility(View.GONE);
        }
        if (i == 1) {
            cameraSdArea.setVisibility(View.VISIBLE);
        } else {
            cameraSdArea.setVisibility(View.GONE);
        }
        
        // Formatting overrides the warning result: the camera area and the warning are hidden and
        // isContainWarn is cleared.
        updateFormatState();
        if (remoteStatis.isSDcardFormating) {
            cameraSdArea.setVisibility(View.GONE);
            warnPrompArea.setVisibility(View.GONE);
            isContainWarn = false;
        }
    }
    
    /**
     * The format button and the formatting state text are always shown one at a time, driven by
     * remoteStatis.isSDcardFormating.
     */
    private void updateFormatState() {
        if (remoteStatis.isSDcardFormating) {
            formatSdcardBtn.setVisibility(View.GONE);
            formatStateText.setVisibility(View.VISIBLE);
        } else {
            formatSdcardBtn.setVisibility(View.VISIBLE);
            formatStateText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the series and renderers from pieInfos. Label colours and sizes are set only while
     * no chart exists, that is, on the first load after a view is created.
     */
    private void updatePieData(){
        if (mChartView == null) {
            mRenderer.setTitleLabelsColor(getRes().getColor(R.color.comm_text_color_black));
            mRenderer.setLabelsColor(getRes().getColor(R.color.comm_text_color_black));
            mRenderer.setLabelsTextSize(getRes().getDimensionPixelSize(R.dimen.font_chart));
        }
        mSeries.clear();
        mRenderer.removeAllRenderers();
        SimpleSeriesRenderer renderer;
        String dateStr = "";
        RemoteResStatis.ShowCameraInfo showCameraInfo;
        // Every entry gets a renderer, but only entries with isReamin add a series value, so the
        // renderer count can exceed the series count.
        for (int i = 0; i < pieInfos.size(); i++) {
            showCameraInfo = pieInfos.get(i);
            if(showCameraInfo.isReamin){
                dateStr = getStrings(R.string.storage_lable_camera_info_olddate);
                mSeries.add(dateStr, showCameraInfo.size);
            }
            renderer = new SimpleSeriesRenderer();            
            // For example, entry 7 takes pirColor[7 % 6], the second colour.
            renderer.setColor(pirColor[i % pirColor.length]);
            renderer.setChartValuesFormat(formater);
            mRenderer.addSeriesRenderer(renderer);
            // The first entry fills the info panel. If entry 0 lacks isReamin, dateStr is still
            // empty and only the formatted size follows the space.
            if(i == 0){
                pieInfoText.setText(dateStr+" "+ formater.format(showCameraInfo.size));
                pieInfoImg.setBackgroundColor(renderer.getColor());
            }
        }
    }
    
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_storage);
    }
    
    @Override
    public boolean msgArrival(int what, Object data) {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            
            @Override
            public void run() {
                initData();
            }
        });
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A disconnected device gets a placeholder layout: no views are bound and no messages are
        // registered.
        super.onCreateView(mInflater, container, savedInstanceState);
        View view;
        if(!device.isConnected){
            view = mInflater.inflate(R.layout.dev_unconnect_layout, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
        view = mInflater.inflate(R.layout.setting_fragment_device_storage_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        formateArea = (ViewGroup) view.findViewById(R.id.format_sdcard_layout);
        storeSizeText = (TextView) view.findViewById(R.id.storage_size_text);
        formatSdcardBtn = (Button) view.findViewById(R.id.format_sdcard_btn);
        formatStateText = view.findViewById(R.id.format_sdcard_state_text);
        waitInd = view.findViewById(R.id.wait_progress);
        cameraSdArea = (ViewGroup)view.findViewById(R.id.camera_data_area);
        // The camera area starts hidden until updateAralm decides from alarms and data.
        cameraSdArea.setVisibility(View.GONE);
        warnPrompArea = view.findViewById(R.id.warn_promp_layout);
        warnText = (TextView) view.findViewById(R.id.warn_text);
        
        // The old rows are cleared so a recreated view does not keep stale rows. The add order
        // matches the pie point index.
        promInfoViewLYs.clear();
        promInfoViewLYs.add(view.findViewById(R.id.nbevent_ly));
        promInfoViewLYs.add(view.findViewById(R.id.gwarn_ly));
        promInfoViewLYs.add(view.findViewById(R.id.playback_ly));
        
        nbTV = (TextView) view.findViewById(R.id.nbevent_promp);
        playbackTV = (TextView) view.findViewById(R.id.playback_promp);
        
        chartLayout = (LinearLayout)view.findViewById(R.id.local_store_chart);
        // Dropping the old chart makes the next initData build a new chart inside this view's
        // chartLayout and reapply the label styling.
        mChartView = null;
        pieInfoView = view.findViewById(R.id.pie_info_layout);
        chartLayout.setVisibility(View.GONE);
        pieInfoView.setVisibility(View.GONE);
        // The renderer is reconfigured on every view creation: it starts at 270 degrees, shows
        // values on slices, hides the legend and disables zoom and pan.
        mRenderer.setStartAngle(270);
        mRenderer.setDisplayValues(true);
        mRenderer.setShowLegend(false);
        mRenderer.setZoomEnabled(false);
        mRenderer.setPanEnabled(false);
        detailShowLayout = view.findViewById(R.id.detail_show_LL);
        detailShowLayout.setVisibility(View.GONE);
        pieInfoImg = (ImageView) view.findViewById(R.id.pie_info_color);
        pieInfoText = (TextView) view.findViewById(R.id.pie_info_text);
        // Registration happens only for connected layouts. The observers are removed in onDestroy.
        registerMsg();
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        alarmMgr.unRegister(this);
        devService.unRegister(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Skips loading for a disconnected device, which matches the placeholder layout.
        if(!device.isConnected){
            return;
        }
        initData();
    }
    

    @Override
    public void setParameters(Object parameters) {
        // The parameter must be a Device, or the cast throws. The services come from the AppLib
        // singleton and must be set before onCreateView.
        devService = AppLib.getInstance().devMgr;
        device = (Device)parameters;
        info = device.params;   
        alarmMgr = AppLib.getInstance().alarmMgr;
    }
}

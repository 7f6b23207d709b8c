/*
 * A device settings screen that shows one parameter editor at a time, chosen by `paramTag`: a
 * voice slider, an image quality list, a display mode list, a highlight-clip length list or an AI
 * sensitivity list. `setParameters` must run before the view is created, because `onCreateView`
 * calls `initView`, which reads `paramTag`, `device` and `devService`. `initView` hides every
 * section and shows the one for the tag, fills all lists from `device.params`, and attaches one
 * shared click listener. A tap on a new row saves a `GeneralParam` through `DeviceService` on an
 * `AsyncTask`. Only a `faultNo` of 0 writes the value back into `device.params` and moves the
 * adapter's check mark; any other result shows a toast.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.NumUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.VoiceSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SettingDeviceParamsFragment extends AbsFragment  {
    public static final String TAG = "SettingDeviceParamsFragment";
    /**
     * Values passed as `paramTag` through `setParameters`; each one selects a single visible
     * section in `displayCtrlByParamTag` and a branch in the shared click listener.
     */
    public static final int PARAMS_VOICE = 0;
    public static final int PARAMS_RECORD_SIZE = 1;
    public static final int PARAMS_VIDEO_MODE = 3;
    public static final int PARAMS_GRAPHIC_QC = 4;
    public static final int PARAMS_FETCH_VIDEO = 5;
    public static final int  AI_ALGORITHM = 6;
    private LayoutInflater mInflater;

    protected VoiceSeekBar voiceSeekBar;
    private View recSizeLayout;
    private ListView recSizeListView;
    
    private View fetchVideoLayout;
    private ListView fetchVideoListView;

    private View llAdasRemind;
    private ListView adasRemindListView;

    private ListView graphicQCList;
    private TextView recordTimeText;

    private ListView displayModeList;

    private Device device;
    private DeviceService devService;
    private int paramTag;
    private MSimpleListAdapter qcAdapter;
    private MSimpleListAdapter displayModeAdapter;
    private MSimpleListAdapter fetchVideoModeAdapter;
    private View mView;
    /**
     * Filled from `R.string.setting_exp_record_time` in `initData` and used with `String.format`
     * both there and after a successful quality save, so the record-time text is built the same
     * way in both places.
     */
    private String mFormat = "";
    private TextView graphicQCLable;
    /**
     * Quality labels in list order; an index into this array is the same number stored in
     * `device.params.graphicQC` and sent as the row position.
     */
    private String[] lableTexts;
    private Drawable[] lableImageIcons;
    private String[] displayModeTexts;
    /**
     * The index of the checked clip-length row. It is derived from params by
     * `NumUtil.initFetchVideoMode`, because params keep before/after times rather than an index.
     * It is updated only after a successful save.
     */
    private int selectMode;//选中的模式
    private MSimpleListAdapter adasRemindAdapter;
  

    public int getParamTag(){
        return paramTag;
    }

    /**
     * Returns the title for the current tag, or null for any tag without a branch here, such as
     * `PARAMS_RECORD_SIZE`.
     */
    @Override
    public String getTitle() {
        if(paramTag == PARAMS_VOICE) {
            return getStrings(R.string.setting_title_voice_adjust);
        }else if(PARAMS_GRAPHIC_QC == paramTag) {
            return getStrings(R.string.setting_title_graphic_QC);
        }else if(PARAMS_VIDEO_MODE == paramTag) {
            return  getStrings(R.string.setting_title_video_mode);
        }else if(PARAMS_FETCH_VIDEO == paramTag) {
            return  getStrings(R.string.setting_lable_device_img_fetch_video);
        }else if(AI_ALGORITHM == paramTag) {
            return  getStrings(R.string.label_adas_smart_remind_title);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the root view's layout attributes are not resolved against
        // `container`.
        mView = inflater.inflate(R.layout.setting_fragment_device_parameters_layout, null);
        mInflater = inflater;

        // `initView` needs `mView` assigned first, since every `findViewById` goes through it.
        initView();
        return mView;
    }

    private void initView() {
        voiceSeekBar  = (VoiceSeekBar)mView.findViewById(R.id.voice_seekbar);
        graphicQCList = (ListView)mView.findViewById(R.id.quality_list);
        recordTimeText = (TextView)mView.findViewById(R.id.record_time_text);
        // The record-time text is always hidden, yet `initData` and the quality save still set its
        // text.
        recordTimeText.setVisibility(View.GONE);
        graphicQCLable = (TextView)mView.findViewById(R.id.graphic_qc_labele);
        displayModeList = (ListView)mView.findViewById(R.id.display_mode_list);
        recSizeLayout = mView.findViewById(R.id.rec_size_layout);
        recSizeListView = (ListView)mView.findViewById(R.id.rec_size_list);
        fetchVideoLayout = mView.findViewById(R.id._fetch_video_layout);
        fetchVideoListView = (ListView) mView.findViewById(R.id._fetch_video_list);
        llAdasRemind = mView.findViewById(R.id.ll_adas_smart_remind_layout);
        adasRemindListView = (ListView) mView.findViewById(R.id.lv_adas_smart_remind);

        // Visibility is set before listeners and data. Every list is still filled and wired, even
        // the hidden ones.
        displayCtrlByParamTag();
        initListener();
        initData();
    }

    private void displayCtrlByParamTag() {
        voiceSeekBar.setVisibility(View.GONE);
        recSizeLayout.setVisibility(View.GONE);
        fetchVideoLayout.setVisibility(View.GONE);
        llAdasRemind.setVisibility(View.GONE);
        mView.findViewById(R.id.graphic_qc_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.display_mode_layout).setVisibility(View.GONE);

        // Casts the inherited `activity`, so this fragment only works inside an
        // `AbsActionbarActivity`. Gestures are switched on here and turned off again only for the
        // voice tag.
        AbsActionbarActivity mActivity = (AbsActionbarActivity)activity;
        mActivity.setGestureEnable(true);

        // A tag with no case leaves every section hidden.
        switch (paramTag) {
            case PARAMS_VOICE:
                mActivity.setGestureEnable(false);
                voiceSeekBar.setVisibility(View.VISIBLE);
                break;
            case PARAMS_GRAPHIC_QC:
                mView.findViewById(R.id.graphic_qc_layout).setVisibility(View.VISIBLE);
                break;
            case PARAMS_VIDEO_MODE:
                mView.findViewById(R.id.display_mode_layout).setVisibility(View.VISIBLE);
                break;
            case PARAMS_RECORD_SIZE:
                recSizeLayout.setVisibility(View.VISIBLE);
                break;
            case PARAMS_FETCH_VIDEO:
                fetchVideoLayout.setVisibility(View.VISIBLE);
                break;
            case AI_ALGORITHM:
                llAdasRemind.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Expects `device` and `device.params` to be non-null; all sections are populated whatever the
     * tag.
     */
    private void initData() {

        mFormat = getStrings(R.string.setting_exp_record_time);
        DeviceParamInfo params = device.params;
        // 语音调节
        voiceSeekBar.setVoice(params.sound);

        //画质调节
        if(device.params.support_query_quality){
            List<String> tempArray = new ArrayList<String>();
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_2160[1])){
                tempArray.add(getContext().getString(R.string.video_record_quality_2160));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_1620[1])){
                tempArray.add(getContext().getString(R.string.video_record_quality_1620));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_1600[1])){
                tempArray.add(getStrings(R.string.video_record_quality_1600));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_1440[1])){
                tempArray.add(getStrings(R.string.video_record_quality_1440));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_1296[1])){
                tempArray.add(getStrings(R.string.video_record_quality_1296));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_1080[1])){
                tempArray.add(getStrings(R.string.video_record_quality_1080));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_720[1])){
                tempArray.add(getStrings(R.string.video_record_quality_720));
            }
            if(!StringUtils.isEmpty(device.getCurOprDev().params.P_480[1])){
                tempArray.add(getStrings(R.string.video_record_quality_480));
            }
            lableTexts = tempArray.toArray(new String[0]);
        }else if(device.isSuport2K()) {
            lableTexts = getRes().getStringArray(R.array.graphic_level_2k);
        } else  if (device.isSuport1296P()) {
            lableTexts = getRes().getStringArray(R.array.graphic_level_1296p);
        }else if(device.isSuport2KPlus()){
            lableTexts = getRes().getStringArray(R.array.graphic_level_2kplus);
        }else {
            lableTexts = getRes().getStringArray(R.array.graphic_level_hd);	
        }
        // The checked row starts at `params.graphicQC`; this overload takes an extra null
        // argument, unlike the other adapters.
        qcAdapter = new MSimpleListAdapter(getActivity(), lableTexts, null, R.layout.graphic_level_line, params.graphicQC);
        graphicQCList.setAdapter(qcAdapter);
        // The record time for the current quality is scaled by 1000 before
        // `TimeUtils.generateTime`. For example, 3600 becomes 3600000.
        int recordTime = params.getRecordTime(params.graphicQC, false);
        String lableText = getStrings(R.string.setting_title_graphic_QC);
        String timeName = String.format(mFormat, String.valueOf(TimeUtils.generateTime(recordTime * 1000)));
        // Bounds guard. With two labels and `graphicQC` equal to 2, the heading text is left as
        // laid out instead of indexing past the array.
        if(lableTexts.length>device.params.graphicQC)
            graphicQCLable.setText(lableText + ": " + lableTexts[device.params.graphicQC]);
        recordTimeText.setText(timeName);

        //显示模式
        displayModeTexts = getRes().getStringArray(R.array.display_modes);
        displayModeAdapter = new MSimpleListAdapter(getActivity(), displayModeTexts,R.layout.graphic_level_line, params.displayMode);
        displayModeList.setAdapter(displayModeAdapter);
        //精彩画面提取模式
        selectMode = NumUtil.initFetchVideoMode(params);
        String[] fetchVideoModeTexts = getRes().getStringArray(R.array.fetch_video_modes);
        fetchVideoModeAdapter = new MSimpleListAdapter(getActivity(), fetchVideoModeTexts, R.layout.graphic_level_line, selectMode);
        fetchVideoListView.setAdapter(fetchVideoModeAdapter);

        //AI灵敏度设置
        String[] adasRemindModeTexts = getRes().getStringArray(R.array.ai_algorithm_sensitivity_mode);
        String[] adasRemindModeTextsDes = getContext().getResources().getStringArray(R.array.adas_ai_algorithmsensitivity_des);
        // This overload also takes a description array shown with each sensitivity option; the
        // checked row is `params.aiAlgorithmSensitivity`.
        adasRemindAdapter = new MSimpleListAdapter(getActivity(), adasRemindModeTexts, R.layout.graphic_level_line, params.aiAlgorithmSensitivity,adasRemindModeTextsDes);
        adasRemindListView.setAdapter(adasRemindAdapter);
    }

    /**
     * The anonymous `AsyncTask`s below keep a reference to this fragment while they run, which is
     * what the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    private void initListener() {
        AdapterView.OnItemClickListener listener =  new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the row that is already selected does nothing, so no save is sent. The
                // record-size tag has no check here and goes straight to the save.
                if(paramTag == PARAMS_GRAPHIC_QC){
                    if(position == device.params.graphicQC){
                        return;
                    }
                }else if(paramTag == PARAMS_VIDEO_MODE){
                    if(position == device.params.displayMode){
                        return;
                    }
                }else if(paramTag == PARAMS_FETCH_VIDEO){
                    if(position == selectMode){
                        return;
                    }
                    
                }else if(paramTag == AI_ALGORITHM){
                    if(position == device.params.aiAlgorithmSensitivity){
                        return;
                    }
                }
                if(paramTag == PARAMS_GRAPHIC_QC){
                    // Quality switches are rate-gated by `VerConstant`: when not allowed yet, a
                    // toast is posted on the UI thread and nothing is saved.
                    if(!VerConstant.isAllowSwitchImageQualityNow(device)){
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                VToast.makeLong(R.string.not_switch_frequency);
                            }
                        });
                        return;
                    }
                    // For such devices, the switch time is stored before the background save runs,
                    // whether or not that save later succeeds.
                    if(VerConstant.isUnSupportSwitchImageQuality(device)){
                        VerConstant.setLastSwitchImageQuality(System.currentTimeMillis());
                    }
                }
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        GeneralParam param = new GeneralParam();
                        if(paramTag == PARAMS_GRAPHIC_QC){
                            // Maps position 0, 1 or 2 to "high", "middle" or "low", so tapping the
                            // second row sends "middle". Results for other positions depend on
                            // `JsonUtils`.
                            String levelStr = JsonUtils.turnInt2String(position, new int[] { 0, 1, 2 }, new String[] { "high", "middle", "low" });
                            param.strParam.put("image_quality", levelStr);
                        }else if(paramTag == PARAMS_VIDEO_MODE){
                            param.intParam.put("display_mode", position);
                        }else if(paramTag == PARAMS_FETCH_VIDEO){
                            //精彩画面精取视频模式
                            int[] fetchTimeArray = NumUtil.getFetchVideoModeValue(position);
                            param.intParam.put("event_before_time", fetchTimeArray[0]);
                            param.intParam.put("event_after_time", fetchTimeArray[1]);
                        }else if(paramTag == AI_ALGORITHM){
                            // Defaults to "off": position 0 sends "high", 1 sends "low", and any
                            // other position, for example 2, keeps "off".
                            String aiAlgorithmSensitivity = "off";
                            switch (position){
                                case 0:
                                    aiAlgorithmSensitivity = "high";
                                    break;
                                case 1:
                                    aiAlgorithmSensitivity = "low";
                                    break;

                            }
                            param.strParam.put("ai_algorithm_sensitivity", aiAlgorithmSensitivity);
                        }
                        // A `faultNo` of 0 is treated as success here and in `onPostExecute`. Only
                        // then is the live module told of the new quality position.
                        int result = devService.generalSaveParams(device, param).faultNo;
                        if(result == 0 && paramTag == PARAMS_GRAPHIC_QC)
                        //手动画质切换后通知直播模块更新直播小窗口的画质
                        AppLib.getInstance().liveMgr.notifyResRatioChanged(position);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Integer faultNo) {
                        // If the fragment is no longer visible or params were cleared, the result
                        // is dropped. A value the device accepted is then not copied into
                        // `device.params`, and no failure toast appears.
                        if(!isVisible() ||device.params == null){
                            return;
                        }
                        if (faultNo == 0) {
                            if(paramTag == PARAMS_GRAPHIC_QC){
                                device.params.graphicQC = position;
                                qcAdapter.setCheckedItem(position);
                                // Recomputes the label and record time for the new position
                                // exactly as `initData` does, after `graphicQC` has been updated
                                // so the bounds check uses the new value.
                                int recordTime = device.params.getRecordTime(position, false);
                                String lableText = getStrings(R.string.setting_title_graphic_QC);
                                String timeName = String.format(mFormat, String.valueOf(TimeUtils.generateTime(recordTime * 1000)));
                                if(lableTexts.length > device.params.graphicQC)
                                    graphicQCLable.setText(lableText + ": " + lableTexts[device.params.graphicQC]);
                                recordTimeText.setText(timeName);
                            }else if(paramTag == PARAMS_VIDEO_MODE){
                                device.params.displayMode = position;
                                displayModeAdapter.setCheckedItem(position);
                            }else if(paramTag == PARAMS_FETCH_VIDEO) {
                                // Both the local index and the before/after times in params are
                                // updated, keeping `selectMode` consistent with what
                                // `initFetchVideoMode` would derive next time.
                                selectMode = position;
                                int[] modeValue = NumUtil.getFetchVideoModeValue(position);
                                device.params.eventBefore = modeValue[0];
                                device.params.eventAfter = modeValue[1];
                                fetchVideoModeAdapter.setCheckedItem(position);
                            } else if (paramTag == AI_ALGORITHM) {
                                device.params.aiAlgorithmSensitivity = position;
                                adasRemindAdapter.setCheckedItem(position);
                            }
                        } else {
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                    }
                });
            }

        };

        graphicQCList.setOnItemClickListener(listener);
        displayModeList.setOnItemClickListener(listener);
        fetchVideoListView.setOnItemClickListener(listener);
        adasRemindListView.setOnItemClickListener(listener);
        voiceSeekBar.setOnVoiceChangeListener(new VoiceSeekBar.OnVoiceChangeListener() {

            @Override
            public void onVoiceChange(int voice) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    // The level is read from the slider when the task is built, not taken from the
                    // callback argument. `onPostExecute` reads the slider again, so a later drag
                    // can make the stored sound differ from the saved one.
                    int voice = voiceSeekBar.getVoice();
                    @Override
                    protected Integer doInBackground(Object... params) {
                        GeneralParam param = new GeneralParam();
                        param.intParam.put("speaker_turn", voice);
                        return devService.generalSaveParams(device, param).faultNo;
                    }

                    @Override
                    protected void onPostExecute(Integer faultNo) {
                        // Unlike the list handler, this does not check `device.params` for null
                        // before writing `sound`.
                        if(!isVisible()){
                            return;
                        }
                        if (faultNo == 0) {
                            device.params.sound = voiceSeekBar.getVoice();
                        } else {
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                    }
                });
            }

            @Override
            public void onStartChange() {
            }

        });
    }

    /**
     * Must be called before the fragment's view is created; it also takes `devService` from the
     * app singleton's device manager.
     */
    public void setParameters(Device d, int finalI) {
        devService = AppLib.getInstance().devMgr;
        device = d;
        this.paramTag = finalI;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is off for this screen regardless of the tag.
        return false;
    }
}

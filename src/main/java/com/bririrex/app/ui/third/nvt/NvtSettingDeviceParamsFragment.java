/*
 * Edits one camera setting chosen by an item type, showing only the matching section of a shared
 * layout and hiding the rest. Each list section is a single-choice list whose labels come from a
 * string array and whose checked row comes from the cached DeviceParamInfo. A tap is first checked
 * against the guards and the current value, then sent to the device on a background AsyncTask
 * through the live or device service. On a zero fault number the cached value and the checked row
 * are updated; on any other result a save-failed toast is shown. When the system re-creates the
 * fragment, the item type is read from the arguments and the device from the host activity.
 */
package com.bririrex.app.ui.third.nvt;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VoiceSeekBar;
import com.bririrex.app.ui.widget.switcher.Switch;

/**
 * 
 * 摄像机的设置信息
 */
@SuppressLint("ValidFragment")
public class NvtSettingDeviceParamsFragment extends AbsFragment {

    public static final String                  TAG                          = "NvtSettingDeviceParamsFragment";

    /**
     * Item type ids. The one passed in picks the visible section, the title, and the service call
     * a tap makes.
     */
    public static final int                     PARAMS_VOICE                 = 0;                                       // 音量
    public static final int                     PARAMS_RECORD_SIZE           = 1;                                       // 图像质量
    public static final int                     MODE_DISPLAY                 = 3;                                       // 显示模式
    public static final int                     MODE_CAPTURE_SIZE            = 4;                                       // 抓拍大小
    public static final int                     MODE_GRAPHIC_LIVE            = 5;                                       // 网络直播图传质量
    public static final int                     MODE_TV                      = 6;                                       // TV输出模式
    public static final int                     MODE_NVT_GSENSOR             = 7;                                       // gsensor灵敏度
    public static final int                     MODE_RECORD_INTERVAL_TIME        = 8;                                       // 录像间隔   

    // 图像质量的值
    public static int[]                         IMG_QUALITY_RECORD_KEY       = new int[] { 0, 1, 2, 3, 4 };
    /**
     * Each value array runs parallel to its key array and to its list rows, so row i pairs with
     * key i and inner string i. On success, onPostExecute parses the inner string at the tapped
     * position into the cached field. For example, row 2 gives "2" and so graphicQC 2. A label
     * array from resources must not be longer than its inner array, or that lookup goes out of
     * bounds.
     */
    public static String[]                      IMG_QUALITY_RECORD_INNER_VALUE       = new String[] { "0", "1", "2", "3", "4" };

    // 直播图像质量
    public static int[]                         IMG_QUALITY_LIVE_KEY         = new int[] { 0, 1, 2, 3, 4, 5 };
    public static String[]                      IMG_QUALITY_LIVE_INNER_VALUE         = new String[] { "0", "1", "2", "3", "4", "5" };

    // 抓拍大小
    public static int[]                         CAPTURE_SIZE_KEY              ={0,1,2,3,4,5,6,7,8};
    public static String[]                      CAPTURE_SIZE_INNER_VALUE              = new String[] { "0", "1", "2", "3", "4", "5","6","7","8" };

    // TV模式
    public static int[]                         TV_MODE_KEY                  = new int[] { 0, 1 };
    public static String[]                      TV_MODE_INNER_VALUE                  = new String[] { "0", "1" };
    
    // 设置录像间隔时间
    public static int[]                         RECORD_INTERVAL_TIME_KEY              = new int[] { 0, 1, 2, 3 };
    public static String[]                      RECORD_INTERVAL_TIME_INNER_VALUE              = new String[] { "0", "1", "2", "3" };
    
    // 设置nvt_gSensor灵敏度
    public static int[]                         NVT_GSENSOR_KEY              = new int[] { 0, 1, 2, 3 };
    public static String[]                      NVT_GSENSOR_INNER_VALUE              = new String[] { "0", "1", "2", "3"};

    /**
     * Root view inflated in onCreateView; initView looks up every section inside it.
     */
    private View                                mView;
    /**
     * Read by the click listener, the background task and its completion callback, so it must be
     * set before initView runs.
     */
    private int itemType;
    private Device device;
    private LiveVideoService liveMgr;
    private DeviceService devService;
    /**
     * Used by MSimpleListAdapter.getView to inflate rows. It is assigned in onCreateView before
     * initView builds the adapters.
     */
    private LayoutInflater                      mInflater;

    protected VoiceSeekBar                      voiceSeekBar;

    private ListView                            recSizeListView;

    private View                                recSizeLayout;
    private String[]                            lableRecSizeTexts;
    private MSimpleListAdapter                  recSizeAdapter;

    private ListView                            graphicLiveQCList;
    private String[]                            lableLiveTexts;
    private MSimpleListAdapter                  qcLiveAdapter;

    private ListView                            displayModeList;
    private String[]                            displayModeTexts;
    private MSimpleListAdapter                  displayModeAdapter;

    private ListView                            captureSizeList;
    private String[]                            captureSizeLabelTexts;
    private MSimpleListAdapter                  captureSizeAdapter;

    private View                                tvmodeLayout;
    private ListView                            tvmodeList;
    private String[]                            tvmodeLabelTexts;
    private MSimpleListAdapter                  tvmodeAdapter;
    
    private View                                recordIntervalTimeLayout;
    private ListView                            recordIntervalTimeList;
    private String[]                            recordIntervalTimeLabelTexts;
    private MSimpleListAdapter                  recordIntervalTimeAdapter;

    private View                                gsonsorLayout;
    private Switch                              bandWidthAction;
    private ListView                            nvtGSensorList;
    private String[]                            nvtGSensorLabelTexts;
    private MSimpleListAdapter                  nvtGSensorAdapter;
    /**
     * Cached parameters, the same object as device.params when it was read. onPostExecute writes
     * accepted values into it, and both the initial checked rows and the "already selected" checks
     * read from it.
     */
    private DeviceParamInfo info;

    /**
     * The item type picks which single setting this screen edits. The device must not be null,
     * because its params are read here and cached in info. The item type is kept in the arguments
     * too, so that onCreateView finds it when the system re-creates the fragment.
     */
    public NvtSettingDeviceParamsFragment(int itemType, Device device) {
        this.itemType = itemType;
        this.devService = AppLib.getInstance().devMgr;
        this.liveMgr = AppLib.getInstance().liveMgr;
        this.device = device;
        this.info = device.params;
        Bundle args = new Bundle();
        args.putInt("itemType", itemType);
        setArguments(args);
    }

    /**
     * No-argument form used when the system re-creates the fragment. Only the services are set
     * here; itemType, device and info stay unset until onCreateView fills them from the arguments
     * and the host activity.
     */
    public NvtSettingDeviceParamsFragment() {
        this.devService = AppLib.getInstance().devMgr;
        this.liveMgr = AppLib.getInstance().liveMgr;
    }

    /**
     * 根据参数标识，仅显示对应的设置项，隐藏其它
     */
    private void displayCtrlByParamTag() {
        // Every section is hidden first, so exactly the one matched below ends up visible. An item
        // type with no case leaves all of them hidden.
        voiceSeekBar.setVisibility(View.GONE);
        recSizeLayout.setVisibility(View.GONE);

        gsonsorLayout.setVisibility(View.GONE);
        tvmodeLayout.setVisibility(View.GONE);
        recordIntervalTimeLayout.setVisibility(View.GONE);
        switch (itemType) {
            case PARAMS_VOICE:// 音量
                voiceSeekBar.setVisibility(View.VISIBLE);
                break;
            case PARAMS_RECORD_SIZE:// 图像质量
                recSizeLayout.setVisibility(View.VISIBLE);
                break;
            case MODE_TV:
                tvmodeLayout.setVisibility(View.VISIBLE);
                break;
            case MODE_RECORD_INTERVAL_TIME:
                recordIntervalTimeLayout.setVisibility(View.VISIBLE);
                break;
            case MODE_NVT_GSENSOR:
                gsonsorLayout.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * Builds one adapter per list. The starting checked row is whatever turnVaule2Key returns for
     * the cached value and that list's inner-value array. Needs info and the list views to be set,
     * so it runs last in initView.
     */
    private void initData() {
        lableRecSizeTexts = getRes().getStringArray(R.array.nvt_graphic_rec_level);
        recSizeAdapter = new MSimpleListAdapter(lableRecSizeTexts, JsonUtils.turnVaule2Key(info.graphicQC, IMG_QUALITY_RECORD_INNER_VALUE));
        recSizeListView.setAdapter(recSizeAdapter);

        nvtGSensorLabelTexts = getRes().getStringArray(R.array.nvt_gsensor_sensitivity);
        nvtGSensorAdapter = new MSimpleListAdapter(nvtGSensorLabelTexts, JsonUtils.turnVaule2Key(info.gSensor, NVT_GSENSOR_INNER_VALUE));
        nvtGSensorList.setAdapter(nvtGSensorAdapter);

        tvmodeLabelTexts = getRes().getStringArray(R.array.nvt_tv_mode);
        tvmodeAdapter = new MSimpleListAdapter(tvmodeLabelTexts, JsonUtils.turnVaule2Key(info.tvmode,TV_MODE_INNER_VALUE));
        tvmodeList.setAdapter(tvmodeAdapter);
        
        recordIntervalTimeLabelTexts = getRes().getStringArray(R.array.nvt_record_interval_time);
        recordIntervalTimeAdapter = new MSimpleListAdapter(recordIntervalTimeLabelTexts, JsonUtils.turnVaule2Key(info.recordIntervalTime,RECORD_INTERVAL_TIME_INNER_VALUE));
        recordIntervalTimeList.setAdapter(recordIntervalTimeAdapter);
    }

    private void initListener() {
        // One listener is shared by the record size, TV mode, record interval and g-sensor lists.
        // Which setting a tap changes comes from itemType, not from which list fired.
        OnItemClickListener itemCls = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (itemType == PARAMS_RECORD_SIZE) {
                    // No change is sent while the device reports recording as started. This also
                    // assumes device.recordInfo is not null.
                    if (device!=null&&device.recordInfo.isStarted) {
                        VToast.makeShort(R.string.set_moviesize_not_allow_recording);
                        return;
                    }
                    // Row 0 is refused while the live quality value is 0, with a toast instead of
                    // a request.
                    if(device!=null&&position == 0&&device.params.graphicLiveQC==0){
                        VToast.makeShort(R.string.nvt_max_quality);
                        return;
                    }
                    // A tap on the row that already matches the cached value sends nothing, which
                    // avoids a needless round trip to the device.
                    if (position == JsonUtils.turnVaule2Key(info.graphicQC, IMG_QUALITY_RECORD_INNER_VALUE)) {
                        return;
                    }
                } else if (itemType == MODE_GRAPHIC_LIVE) {
                    if (position == JsonUtils.turnVaule2Key(info.graphicLiveQC, IMG_QUALITY_LIVE_INNER_VALUE)) {
                        return;
                    }
                } else if (itemType == MODE_DISPLAY) {
                    if (position == info.displayMode) {
                        return;
                    }
                } else if (itemType == MODE_CAPTURE_SIZE) {
                    if (position == JsonUtils.turnVaule2Key(info.captureSize, CAPTURE_SIZE_INNER_VALUE)) {
                        return;
                    }
                }else if (itemType == MODE_TV) {
                    if (position == JsonUtils.turnVaule2Key(info.tvmode,TV_MODE_INNER_VALUE)) {
                        return;
                    }
                }else if (itemType == MODE_RECORD_INTERVAL_TIME) {
                    if (position == JsonUtils.turnVaule2Key(info.recordIntervalTime,RECORD_INTERVAL_TIME_INNER_VALUE)) {
                        return;
                    }
                }else if (itemType == MODE_NVT_GSENSOR) {
                    if (position == JsonUtils.turnVaule2Key(info.gSensor,NVT_GSENSOR_INNER_VALUE)) {
                        return;
                    }
                }
                // The device call runs off the UI thread; the result is handled back on it in
                // onPostExecute.
                AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        RspMsg result = null;
                        if (itemType == PARAMS_RECORD_SIZE) {
                            // The tapped position is turned into the device-side string through
                            // the key and inner-value arrays of this setting.
                            String param = JsonUtils.turnInt2String(position, IMG_QUALITY_RECORD_KEY, IMG_QUALITY_RECORD_INNER_VALUE);
                            result = liveMgr.setRecordVideoSize(device, param);
                        } else if (itemType == MODE_GRAPHIC_LIVE) {
                            String param = JsonUtils.turnInt2String(position, IMG_QUALITY_LIVE_KEY, IMG_QUALITY_LIVE_INNER_VALUE);
                            result = liveMgr.setLiveVideoSize(device, param);
                        } else if (itemType == MODE_CAPTURE_SIZE) {
                            String param = JsonUtils.turnInt2String(position, CAPTURE_SIZE_KEY, CAPTURE_SIZE_INNER_VALUE);
                            result = liveMgr.setImgCaptureSize(device, param);
                        }else if (itemType == MODE_TV) {
                            String param = JsonUtils.turnInt2String(position, TV_MODE_KEY, TV_MODE_INNER_VALUE);
                            result = devService.setTvMode(device, param);
                        }else if (itemType == MODE_RECORD_INTERVAL_TIME) {
                            String param = JsonUtils.turnInt2String(position, RECORD_INTERVAL_TIME_KEY, RECORD_INTERVAL_TIME_INNER_VALUE);
                            result = devService.setRecordIntervalTime(device, param);
                        }else if (itemType == MODE_NVT_GSENSOR) {
                            String param = JsonUtils.turnInt2String(position, NVT_GSENSOR_KEY, NVT_GSENSOR_INNER_VALUE);
                            result = devService.setGsensorSensitivity(device, param);
                        }

                        // A missing response counts as failure (-1), so the user still gets the
                        // save-failed toast.
                        if (result != null) {
                            if(result.faultNo==0&&itemType == PARAMS_RECORD_SIZE){
                                // Listeners are told about the new record resolution only after
                                // the device accepted it. This runs on the background thread.
                                AppLib.getInstance().liveMgr.notifyResRatioChanged(position);
                            }
                            return result.faultNo;
                        }
                        return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer faultNo) {
                        // If the fragment is no longer visible, neither the cache nor the checked
                        // row is touched, even when the device accepted the value.
                        if (!isVisible()) {
                            return;
                        }
                        if (info == null) {
                            return;
                        }
                        // On success the cache is updated before the adapter. The next tap's
                        // "already selected" check and the redrawn check mark then agree with the
                        // device.
                        if (faultNo == 0) {
                            if (itemType == PARAMS_RECORD_SIZE) {
                                info.graphicQC = Integer.parseInt(IMG_QUALITY_RECORD_INNER_VALUE[position]);
                                recSizeAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_GRAPHIC_LIVE) {
                                info.graphicLiveQC = Integer.valueOf(IMG_QUALITY_LIVE_INNER_VALUE[position]);
                                qcLiveAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_CAPTURE_SIZE) {
                                info.captureSize = Integer.valueOf(CAPTURE_SIZE_INNER_VALUE[position]);
                                captureSizeAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_TV) {
                                info.tvmode = Integer.valueOf(TV_MODE_INNER_VALUE[position]);
                                tvmodeAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_RECORD_INTERVAL_TIME) {
                                info.recordIntervalTime = Integer.valueOf(RECORD_INTERVAL_TIME_INNER_VALUE[position]);
                                recordIntervalTimeAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_NVT_GSENSOR) {
                                info.gSensor = Integer.valueOf(NVT_GSENSOR_INNER_VALUE[position]);
                                nvtGSensorAdapter.setCheckedItem(position);
                            } else if (itemType == MODE_DISPLAY) {
                                info.displayMode = position;
                                displayModeAdapter.setCheckedItem(position);
                            }
                            
                        } else {
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }

                    }

                };
                // Starts the task through SystemUtils rather than calling execute directly.
                SystemUtils.asyncTaskExec(task);
            }
        };
        // Listeners are attached before initData sets the adapters. Taps can only arrive later,
        // once the lists are on screen.
        recSizeListView.setOnItemClickListener(itemCls);
        tvmodeList.setOnItemClickListener(itemCls);
        recordIntervalTimeList.setOnItemClickListener(itemCls);
        nvtGSensorList.setOnItemClickListener(itemCls);
    }

    /**
     * Order matters here: the views must be found before visibility is set, listeners attached and
     * adapters built.
     */
    private void initView() {
        voiceSeekBar = (VoiceSeekBar) mView.findViewById(R.id.voice_seekbar);
        recSizeLayout = mView.findViewById(R.id.rec_size_layout);
        recSizeListView = (ListView) mView.findViewById(R.id.rec_size_list);

        gsonsorLayout = mView.findViewById(R.id.nvt_gsensor_layout);
        nvtGSensorList = (ListView) mView.findViewById(R.id.nvt_gsensor_list);

        tvmodeLayout = mView.findViewById(R.id.tv_mode_layout);
        tvmodeList = (ListView) mView.findViewById(R.id.tv_mode_list);
        
        recordIntervalTimeLayout = mView.findViewById(R.id.record_interval_time_layout);
        recordIntervalTimeList = (ListView) mView.findViewById(R.id.record_interval_time_list);
        displayCtrlByParamTag();
        initListener();
        initData();
    }

    @Override
    public String getTitle() {
        // Item types without a case get an empty title.
        String title = "";
        switch (itemType) {
            case PARAMS_RECORD_SIZE:
                title = getString(R.string.setting_lable_device_record_size);
                break;
            case MODE_TV:
                title = getString(R.string.setting_lable_device_tv_mode);
                break;
            case MODE_RECORD_INTERVAL_TIME:
                title = getString(R.string.setting_lable_device_rec_time_split);
                break;
            case MODE_NVT_GSENSOR:
                title = getString(R.string.setting_lable_camera_gsensor_mode);
                break;
        }
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout params of the root element are not
        // applied, so the returned view carries none.
        mView = inflater.inflate(R.layout.setting_fragment_device_nvt_parameters_layout, null);
        // A null device means the no-argument constructor was used.
        if (device == null) {
            // re-created by the system: the item type from the arguments, the device of the host
            itemType = getArguments().getInt("itemType");
            // The host must be NvtDevSettingActivity, otherwise this cast throws. Its device must
            // not be null, since its params are read next.
            device = ((NvtDevSettingActivity) getActivity()).getAssociationDevice();
            info = device.params;
        }
        // Must be assigned before initView, because building the adapters leads to getView, which
        // uses it.
        mInflater = inflater;
        initView();
        return mView;
    }

    /**
     * 单选列表适配器，勾选当前选中项
     */
    public class  MSimpleListAdapter extends BaseAdapter {
        private String[] itemTexts;
        private int checkedItem;

        public MSimpleListAdapter(String[] itemTexts, int checkedItem) {
            this.itemTexts = itemTexts;
            this.checkedItem = checkedItem;

        }

        @Override
        public int getCount() {
            return itemTexts.length;
        }

        @Override
        public Object getItem(int value) {
            // Returns the label string at the position, not a setting value.
            return itemTexts[value];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.graphic_level_line, null);
                holder = new ViewHolder();
                holder.checkBox = (ImageView) convertView.findViewById(R.id.dev_choice_cb);
                holder.text = (TextView) convertView.findViewById(R.id.dev_line_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(itemTexts[position]);
            if (position == checkedItem) {
                holder.checkBox.setImageDrawable(getRes().getDrawable(R.drawable.comm_img_checkbox_full));
            } else {
                holder.checkBox.setImageDrawable(getRes().getDrawable(R.drawable.comm_img_checkbox_empty_gray));
            }
            return convertView;
        }

        /**
         * Changes which row is marked and asks the list to redraw. Callers pass the position the
         * device has just accepted.
         */
        public void setCheckedItem(int checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the two row views on each inflated row, so getView skips findViewById on reuse.
     */
    static class ViewHolder {
        ImageView checkBox;
        TextView text;
    }

    /**
     * Answers the AbsFragment hook with false for every item type of this screen.
     */
    @Override
    protected boolean isVoiceControlEnabled() {
        return false;
    }

}

/*
 * Adjusts a device's speaker volume with a seek bar. onCreateView inflates the layout and initView
 * binds the bar, wires the listeners and loads the cached volume from device.params.sound. Each
 * volume change is saved in the background through generalSaveParams under "speaker_turn", and on
 * success device.params.sound is updated. paramTag only chooses the title.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VoiceSeekBar;

/**  
 * 音量的调整
 * 
 *
 */
public class SettingDeviceVoiceFragment4Car extends AbsFragment {
    public static final String TAG = "SettingDeviceVoiceFragment4Car";
    
    private Device device;
    private DeviceService devService;
    private LayoutInflater mInflater;
    private View mView;
    /**
     * One of the PARAMS constants, read only by getTitle.
     */
    private int paramTag;

    
    public static final int PARAMS_VOICE = 0;
    public static final int PARAMS_VIDEO_MODE = 3;
    public static final int PARAMS_GRAPHIC_QC = 4;

    protected VoiceSeekBar voiceSeekBar;

    /**
     * Takes the tag and device directly and resolves devService at construction time.
     */
    public SettingDeviceVoiceFragment4Car(int paramTag, Device device) {
        super();
        this.paramTag = paramTag;
        devService = AppLib.getInstance().devMgr;
        this.device = device;
    }

    /**
     * The seek bar is shown whatever paramTag holds.
     */
    private void displayCtrlByParamTag() {
        voiceSeekBar.setVisibility(View.VISIBLE);
    }
    
    private void initData() {  
        DeviceParamInfo info = device.params; 
        // Starts from the cached parameter value rather than reading the device again.
        voiceSeekBar.setVoice(info.sound);
    }
    
    private void initListener() {
        voiceSeekBar.setOnVoiceChangeListener(new VoiceSeekBar.OnVoiceChangeListener() {
            @Override
            public void onVoiceChange(int progress) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    // The volume is read when the task is created, on the UI thread, so the
                    // background step never touches the view.
                    int voice = voiceSeekBar.getVoice();

                    @Override
                    protected Integer doInBackground(Object... params) {
                        GeneralParam param = new GeneralParam();
                        param.intParam.put("speaker_turn", voice);
                        return devService.generalSaveParams(device, param).faultNo;
                    }

                    protected void onPostExecute(Integer result) {
                        // The fragment may have been hidden during the save, so the cached value
                        // and toast are skipped then.
                        if (!isVisible()) {
                            return;
                        }
                        if (result == 0) {
                            // On success the cache takes the seek bar's current value, read again
                            // instead of the value that was sent.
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
        mView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initView() {
        voiceSeekBar = (VoiceSeekBar) mView.findViewById(R.id.voice_seekbar);
        voiceSeekBar.setSeekBarCallback(new VoiceSeekBar.OnSeekBarCallback() {
            
            @Override
            public void onStartTrackingTouch() {
                // Activity gestures are turned off while the bar is dragged, so the drag is not
                // taken as a gesture, and turned back on when the touch stops.
                if(activity instanceof AbsActionbarActivity) {
                    ((AbsActionbarActivity)activity).setGestureEnable(false);
                }
                
            }
            @Override
            public void onStopTrackingTouch() {
                if(activity instanceof AbsActionbarActivity) {
                    ((AbsActionbarActivity)activity).setGestureEnable(true);
                }
                
            }
        });
        // Runs after the seek bar is bound, because all three steps use voiceSeekBar.
        displayCtrlByParamTag();
        initListener();
        initData();
    }
    
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
    
    @Override
    public String getTitle() {
        // Any tag other than the three constants gives a null title.
        if(paramTag == PARAMS_VOICE) {
            return getStrings(R.string.setting_title_voice_adjust);
        }else if(PARAMS_GRAPHIC_QC == paramTag) {
            return getStrings(R.string.setting_title_graphic_QC);
        }else if(PARAMS_VIDEO_MODE == paramTag) {
            return getStrings(R.string.setting_title_video_mode);
        }
        return null;
    }
    
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(mInflater, container, savedInstanceState);
        mView = mInflater.inflate(R.layout.setting_fragment_device_voice_layout_car, null);
        this.mInflater = mInflater;

        initView();
        return mView;
    }
    
}

/*
 * Provides a volume control made of a 0-100 seek bar, a title showing the level, minus and plus
 * buttons and a speaker toggle, plus a microphone toggle that starts hidden. Each toggle's on/off
 * state lives in its ImageView tag as a Boolean, and every state read casts that tag back, so init
 * must set both tags before anything reads them. Dragging, stepping or clicking updates the bar
 * and the tags, and OnVoiceChangeListener receives getVoice, which is 0 while the speaker is off.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;

public class VoiceSeekBar extends LinearLayout {
    private Context  mContext;
    private View     mView;
    private SeekBar  seekBar;
    private TextView tittleView;
    private ImageView soundSwtich, micSwtich, voiceCut, voiceAdd;
    private static final int MAX_VOICE = 100;

    private int currVoice = 0;
    private String tittle;
    private OnVoiceChangeListener voicelistener;
    private OnSeekBarCallback seekBarCallback;

    private View.OnClickListener listener;

    public VoiceSeekBar(Context context,AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is chosen by GlobalConfig.isCarVersion(); both layouts need every id that
        // init looks up, since the found views are used without checks.
        mView = inflater.inflate(GlobalConfig.isCarVersion() ? R.layout.widget_voice_seekbar_car : R.layout.widget_voice_seekbar, this);

        init();
        initLinstener();
    }

    private void init() {
        // The title string is a format pattern; updateTittle fills it with the volume value each
        // time progress changes.
        tittle = mContext.getString(R.string.widget_lable_device_voice);
        tittleView = (TextView) mView.findViewById(R.id.tittle);
        seekBar = (SeekBar) mView.findViewById(R.id.voice_my_seekbar);

        soundSwtich = (ImageView) mView.findViewById(R.id.sound_swtich);
        micSwtich = (ImageView) mView.findViewById(R.id.mic_switch);
        voiceCut = (ImageView) mView.findViewById(R.id.voice_btn_cut);
        voiceAdd = (ImageView) mView.findViewById(R.id.voice_btn_add);

        seekBar.setMax(MAX_VOICE);
        updateTittle(currVoice);

        // Both toggles start open; only the tags are set here, so the backgrounds stay whatever
        // the layout defines until the first toggle.
        soundSwtich.setTag(true);
        micSwtich.setTag(true);
        micSwtich.setVisibility(View.GONE);
    }

    private void initLinstener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTittle(progress);
                // Only drags by the user reopen the speaker; the setProgress calls from setStep
                // and setVoice just refresh the title.
                if (fromUser) {
                    setSoundState(true);
                }
            }

            /**
             * 开始移动
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarCallback != null) {
                    seekBarCallback.onStartTrackingTouch();
                }
            }

            /**
             * 结束移动
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is reported once the drag ends, not on each progress change.
                if (voicelistener != null) {
                    voicelistener.onVoiceChange(getVoice());
                }
                if (seekBarCallback != null) {
                    seekBarCallback.onStopTrackingTouch();
                }
            }
        });

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.sound_swtich:
                    switchSoundState();
                    break;
                case R.id.mic_switch:
                    switchMICState();
                    break;
                case R.id.voice_btn_cut:
                    setStep(false);
                    break;
                case R.id.voice_btn_add:
                    setStep(true);
                    break;
                default:
                    break;
                }
                // Runs after a click on any of the four buttons, so turning the speaker off
                // reports 0 and turning it back on reports the bar value.
                if (voicelistener != null) {
                    voicelistener.onVoiceChange(getVoice());
                }
            }
        };

        soundSwtich.setOnClickListener(listener);
        micSwtich.setOnClickListener(listener);
        voiceCut.setOnClickListener(listener);
        voiceAdd.setOnClickListener(listener);
    }

    /**
     * 设置音量
     * 
     * @param isIncrement 增加减小
     */
    private void setStep(boolean isIncrement) {
        int progress = seekBar.getProgress();
        if (isIncrement) {
            progress++;
        } else {
            progress--;
        }
        // The speaker is reopened even when the bounds check below rejects the step.
        setSoundState(true);

        // Steps past either end are dropped: at 100 a plus click computes 101 and leaves the bar
        // unchanged.
        if (progress >= 0 && progress <= MAX_VOICE) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * 切换MIC状态
     */
    private void switchMICState() {
        // The tag holds the current state; each branch flips it and shows the drawable for the new
        // state.
        if (isOpenMIC()) {
            micSwtich.setBackgroundResource(R.drawable.widget_voice_mic_close);
            micSwtich.setTag(false);
        } else {
            micSwtich.setBackgroundResource(R.drawable.widget_voice_mic_open);
            micSwtich.setTag(true);
        }
    }

    /**
     * 切换喇叭状态，更新UI
     */
    private void switchSoundState() {
        if (isOpenSound()) {
            soundSwtich.setBackgroundResource(R.drawable.widget_voice_sound_close);
            soundSwtich.setTag(false);
        } else {
            soundSwtich.setBackgroundResource(R.drawable.widget_voice_sound_open);
            soundSwtich.setTag(true);
        }
    }

    /**
     * 更新UI
     * 
     * @param value
     */
    private void updateTittle(int value) {
        String temp = String.format(tittle, value);
        tittleView.setText(temp);
    }

    // 获取当前音量，喇叭关闭时为0
    public int getVoice() {
        // A muted speaker reports 0 while the bar keeps its value, so unmuting brings back the
        // previous level.
        if (!isOpenSound()) {
            return 0;
        } else {
            return seekBar.getProgress();
        }
    }

    public boolean isOpenMIC() {
        return (Boolean) micSwtich.getTag();
    }

    public boolean isOpenSound() {
        return (Boolean) soundSwtich.getTag();
    }

    public void setOnVoiceChangeListener(OnVoiceChangeListener listener) {
        voicelistener = listener;
    }

    public void setSeekBarCallback(OnSeekBarCallback callback) {
        this.seekBarCallback = callback;
    }

    // 设置MIC状态，并更新UI
    public void setMicState(boolean isOpen) {
        // Stores the opposite state so that the toggle that follows lands on isOpen and also swaps
        // the drawable.
        micSwtich.setTag(!isOpen);
        switchMICState();
    }

    // 设置喇叭状态，并更新UI
    public void setSoundState(boolean isOpen) {
        // Same inverted-tag trick as setMicState, so the background always matches the requested
        // state.
        soundSwtich.setTag(!isOpen);
        switchSoundState();
    }

    public void setVoice(int value) {
        // Negative input is clamped to 0, which then mutes the speaker.
        if (value < 0) {
            value = 0;
        }
        seekBar.setProgress(value);
        // Zero mutes and any positive value unmutes: the tag is set to the opposite state, then
        // switchSoundState flips it and updates the drawable.
        if (value == 0) {
            soundSwtich.setTag(true);
            switchSoundState();
        } else {
            soundSwtich.setTag(false);
            switchSoundState();
        }
    }

    public interface OnVoiceChangeListener {
        void onVoiceChange(int voice);

        void onStartChange();
    }

    public interface OnSeekBarCallback {
        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

}

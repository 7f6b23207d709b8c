/*
 * Shows a choice between two download qualities for a cropped video, with an estimated size and
 * download time for each. The constructor inflates the layout, fills in the estimates from the
 * video duration and the device bitrates, and then wires one shared click listener. Tapping a row
 * stores the choice in downQualitType and updates the check icons. The download button calls the
 * callback given to setDownCallback and then closes the dialog, so the caller can read
 * downQualitType inside that callback.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

public class VideoCropDownDialog extends VDialog{
    private static final String TAG = "VideoCropDownDialog";

    private View viewDialog;

    private RelativeLayout ndLayout;
    private RelativeLayout fhdLayout;
    private ImageView closeBtn;
    private Button downBtn;

    private TextView fhdDownSizeTv;
    private TextView fhdDownDurationTv;
    private ImageView fhdSelectIv;

    private TextView ndDownDurationTv;
    private TextView ndDownSizeTv;
    private ImageView ndSelectIv;

    /**
     * Starts at 0, the full-HD choice, so that row is checked when the dialog opens; the rows set
     * it to 0 or 1.
     */
    public int downQualitType = 0;
    public static final int DOWN_VIDEO_QUALIT_OF_FHD=0;
    public static final int DOWN_VIDEO_QUALIT_OF_ND=1;

    /**
     * Assumed download rate in bytes per second, used as a divisor by both time estimates; zero
     * would throw ArithmeticException in initData.
     */
    public int downSpeed=1024;
    public interface DownCallBack{
        void downCallback();
    }


    private VVideo curCropVideo;
    private Device device;
    private Context context;
    private DownCallBack downCallback;
    /**
     * The order matters: init creates the views that initData writes into and that initListener
     * attaches listeners to.
     */
    public VideoCropDownDialog(Context context, VVideo curCropVideo, Device device){
        super(context, "video_crop_down_dlalog");
        this.curCropVideo = curCropVideo;
        this.device = device;
        this.context  = context;
        init();
        initData();
        initListener();

    }



    private void init() {
        viewDialog = getLayoutInflater().inflate(R.layout.video_crop_2k_select_down_dialog_layout, null);
        closeBtn = (ImageView) viewDialog.findViewById(R.id.dialog_close);
        downBtn = (Button) viewDialog.findViewById(R.id.down_btn);

        fhdDownSizeTv = (TextView) viewDialog.findViewById(R.id.fhd_video_size);
        fhdDownDurationTv = (TextView) viewDialog.findViewById(R.id.fhd_video_down_duration);
        fhdSelectIv= (ImageView) viewDialog.findViewById(R.id.fhd_select_state);

        ndDownSizeTv = (TextView) viewDialog.findViewById(R.id.nd_video_size);
        ndDownDurationTv = (TextView) viewDialog.findViewById(R.id.nd_video_down_duration);
        ndSelectIv = (ImageView) viewDialog.findViewById(R.id.nd_select_state);

        fhdLayout =(RelativeLayout) viewDialog.findViewById(R.id.first_content);
        ndLayout = (RelativeLayout) viewDialog.findViewById(R.id.second_content);

        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the content fills the
        // width and wraps its height.
        setViewLayoutParams(-1, -2);
    }


    private void initData(){
        VLog.d(TAG, "curCropVideo.duration:"+curCropVideo.duration);
        VLog.d(TAG, "device.params.hbBitrate:"+device.params.hbBitrate);
        VLog.d(TAG, "device.params.lbBitrate:"+device.params.lbBitrate);

        // Milliseconds are cut to whole seconds, multiplied by the bitrate and divided by 8. For
        // example, 60000 ms at 8,000,000 gives 60 × 8,000,000 / 8 = 60,000,000.
        long fhdSizeBtypes=(curCropVideo.duration/1000L)*device.params.hbBitrate/8L;
        String fhdSize = StringUtils.convertFlowDataToStr(fhdSizeBtypes);
        fhdDownSizeTv.setText(fhdSize);
        // Size divided by downSpeed gives seconds, and × 1000 turns them into the milliseconds
        // passed to generateTime. Despite its name, the variable holds a time. Example: 60,000,000
        // / 1024 = 58593 s, which becomes 58,593,000 ms.
        long fhdDurationBytes = fhdSizeBtypes/downSpeed*1000L;
        String fhdDuration= TimeUtils.generateTime(fhdDurationBytes);
        fhdDownDurationTv.setText(fhdDuration);

        // This estimate divides by 10, not 8. Example: 60 s at 1,000,000 gives 6,000,000.
        long ndSizeBtypes=(curCropVideo.duration/1000L)*device.params.lbBitrate/10L;
        String ndSize = StringUtils.convertFlowDataToStr(ndSizeBtypes);
        ndDownSizeTv.setText(ndSize);
        long ndDurationBytes = ndSizeBtypes/downSpeed*1000L;
        String ndDuration= TimeUtils.generateTime(ndDurationBytes);
        ndDownDurationTv.setText(ndDuration);
        // Sets the check icons to match the default choice.
        refreshSelected();
    }
    private void initListener() {
        fhdLayout.setOnClickListener(clickListener);
        ndLayout.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        downBtn.setOnClickListener(clickListener);
    }

    /**
     * Shared by both rows, the close icon and the download button, and told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_content:
                    downQualitType=0;
                    refreshSelected();
                    break;
                case R.id.second_content:
                    downQualitType=1;
                    refreshSelected();
                    break;
                case R.id.dialog_close:
                    dismiss();
                    break;
                case R.id.down_btn:
                    // Throws a NullPointerException unless setDownCallback was called first. The
                    // callback runs before dismiss.
                    downCallback.downCallback();
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Any value other than 0 or 1 leaves both icons as they are.
     */
    private void refreshSelected() {
        if(downQualitType==DOWN_VIDEO_QUALIT_OF_FHD){
            fhdSelectIv.setImageResource(R.drawable.setting_front_carmera_selected_icon);
            ndSelectIv.setImageResource(R.drawable.setting_front_carmera_select_icon);
        }else if(downQualitType==DOWN_VIDEO_QUALIT_OF_ND){
            ndSelectIv.setImageResource(R.drawable.setting_front_carmera_selected_icon);
            fhdSelectIv.setImageResource(R.drawable.setting_front_carmera_select_icon);
        }
    }

    public void setDownCallback(DownCallBack callback){
        downCallback = callback;
    }

    /**
     * Puts the inflated view in as the dialog content at the given size. Calling it again replaces
     * that size.
     */
    public void setViewLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        setContentView(viewDialog, params);
    }

    @Override
    public void show() {
        super.show();
        // Applied after every show, so back-press and outside taps close this dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}

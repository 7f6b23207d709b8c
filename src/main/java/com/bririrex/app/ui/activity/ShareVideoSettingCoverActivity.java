/*
 * Lets the user pick a video cover frame with a seek bar, extracts that frame in the background,
 * previews it, and returns the image path as the activity result. onCreate has to run its setup in
 * order: the action bar and display size first, then the intent extras, the 16:9 preview, the
 * custom action bar that supplies the confirm button, and last the seek bar, which uses that
 * button. While the video manager reports result 1 for the compressed-output path, extraction is
 * deferred. Listeners on that path re-enable confirm and replay a deferred seek. Extraction
 * requests go through a queue that keeps only the newest pending task.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.seekbar.VideoCoverSelSeekBar;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 视频分享设置封面
 */

public class ShareVideoSettingCoverActivity extends AbsActionbarActivity implements View.OnClickListener {

    public static final String TAG = "ShareVideoSettingCoverActivity";
    /**
     * Intent extra keys: callers pass the source path, duration in milliseconds, current cover,
     * compressed-output path, resolution flag, thumbnail flag and title, and the chosen cover
     * comes back under SHARE_VIDEO_COVER.
     */
    public final static String SHARE_SRC_VIDEO_PATH="share_src_video_path";
    public final static String SHARE_VIDEO_DURATION="share_video_duration";
    public final static String SHARE_VIDEO_COVER="share_video_cover";
    public final static String SHARE_ZIP_VIDEO_PATH="share_zip_video_path";
    public final static String SHARE_VIDEO_KEEP_RESOLUTION="share_video_keep+resolution";
    public final static String SHARE_EXSIT_THUMAIL="share_video_exsit_thumail";
    public final static String SHARE_TITLE="share_video_title";

  private ActionBar actionBar;
  private View customView;
  private String vvideoPath;
  private long vvideoDuration;
  private String vvideoCoverPath;
  private VideoOperateService videoMgr;
  private String resolution;
  /**
   * When true, the frame is extracted at the video's own resolution with a time in seconds;
   * otherwise it is extracted at the preview size with a time in milliseconds.
   */
  private boolean keepResulotion;
  /**
   * Set while a background extraction runs; the confirm button is ignored meanwhile, so a
   * half-written cover file is never returned.
   */
  private boolean isExtractintImg;

  private ImageView coverImg;
  private VideoCoverSelSeekBar coverSeekbar;
  /**
   * True while the compressed-output path is being processed; seeks made then are deferred instead
   * of extracted.
   */
  private boolean isZipping;
  /**
   * Records that a seek arrived while isZipping was set, so the zip listener's onFinish or onError
   * runs the deferred extraction.
   */
  private boolean isWaiting;
  private View confirmBt;
  private String zipvideoPath;
  private DisplayMetrics dm;
  private ViewGroup.LayoutParams coverImgLp;
  /**
   * Last seek time from the seek bar. Each extraction task reads it when its background work
   * starts, not when the task is queued.
   */
  private long coverseekTime;
  /**
   * Copy of isFinishing() taken in onPause; listener callbacks check it before touching views.
   */
  private boolean isFinishing;
  /**
   * Set only after a successful extraction; it decides whether confirming logs the cover-update
   * statistic.
   */
  private boolean isCoverChange;
  private boolean thumaiExsit;
  private String title= "";

  @Override
  protected boolean shouldReconnectApCamera() {
    return false;
  }

  @Override
  public boolean msgArrival(int what, Object obj) {
    return false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.share_video_back_ly:
      setResult(RESULT_CANCELED);
      finish();
      break;
    case R.id.share_video_confirm_tv:
      // Confirm is a no-op while a frame is still being written.
      if(isExtractintImg) return;
      if(isCoverChange) {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_UPDATE_COVER));
      }
      Intent intent=new Intent();
      // If no extraction succeeded, this is still the cover path that came in with the intent.
      intent.putExtra(SHARE_VIDEO_COVER,vvideoCoverPath);
      setResult(RESULT_OK,intent);
      finish();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_video_setting_cover_activity);
    StatusBarCompat.setStatusBarColor(ShareVideoSettingCoverActivity.this, getResources().getColor(R.color.comm_layout_bg_black));
    initP();
    initView();
    handleBundle(savedInstanceState);
    initCoverImgLayout();
    updateActionBarMenu();
    initCoverSeekBar();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      return true;
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The zip listener is removed only when the activity is really ending, so a pause for another
    // screen keeps receiving compression callbacks.
    isFinishing=isFinishing();
    if(isFinishing){
      videoMgr.unRegistOprListener(zipvideoPath);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @SuppressLint("InflateParams")
  @Override
  public void updateActionBarMenu() {
    super.updateActionBarMenu();
    // Only the custom view is shown, and the toolbar padding and insets are zeroed below, so the
    // back and confirm controls span the full toolbar width.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    customView = getLayoutInflater()
        .inflate(R.layout.share_video_setting_cover_custom_layout, null);
    androidx.appcompat.app.ActionBar.LayoutParams layoutParams = new androidx.appcompat.app.ActionBar.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    actionBar.setCustomView(customView, layoutParams);
    ViewParent parent=customView.getParent();
    if(parent instanceof Toolbar){
      Toolbar toolbar= (Toolbar) parent;
      toolbar.setPadding(0,0,0,0);
      toolbar.setContentInsetsAbsolute(0, 0);
    }
    findViewById(R.id.share_video_back_ly).setOnClickListener(this);
    confirmBt=findViewById(R.id.share_video_confirm_tv);
    confirmBt.setOnClickListener(this);
    changeStatusBarColor(R.color.comm_layout_bg_black);
    // The title goes both to the action bar and to the custom layout's text view, because the
    // custom view hides the standard title.
    if(!StringUtils.isEmpty(title)){
      actionBar.setTitle(title);
      TextView titleTv= (TextView) findViewById(R.id.share_video_back_tv);
      titleTv.setText(title);
    }
  }

  /**
   * savedInstanceState is ignored; every value is re-read from the launching intent's extras, so a
   * recreated activity starts again from the original cover.
   */
  private void handleBundle(Bundle savedInstanceState){
    Bundle bundle=getIntent().getExtras();
    vvideoPath=bundle.getString(SHARE_SRC_VIDEO_PATH);
    vvideoDuration=bundle.getLong(SHARE_VIDEO_DURATION);
    vvideoCoverPath=bundle.getString(SHARE_VIDEO_COVER);
    zipvideoPath=bundle.getString(SHARE_ZIP_VIDEO_PATH);
    keepResulotion=bundle.getBoolean(SHARE_VIDEO_KEEP_RESOLUTION,false);
    // Defaults to true but is recomputed in initCoverSeekBar when the source path's operate result
    // is not 1.
    thumaiExsit=bundle.getBoolean(SHARE_EXSIT_THUMAIL,true);
    title=bundle.getString(SHARE_TITLE);
    VLog.v(TAG,"cover path = "+vvideoCoverPath+":"+title);
  }

  private void initView(){
    coverImg= (ImageView) findViewById(R.id.share_video_cover_iv);
    coverSeekbar= (VideoCoverSelSeekBar) findViewById(R.id.videoCoverSeekbar);
  }

  private void initP(){
    actionBar=getSupportActionBar();
    dm= DisplayUtils.getDisplaySize(ShareVideoSettingCoverActivity.this);
    videoMgr=AppLib.getInstance().videoMgr;
  }

  private void initCoverImgLayout(){
    coverImgLp=coverImg.getLayoutParams();
    coverImgLp.width=dm.widthPixels;
    // 16:9 box across the full screen width using integer division, e.g. width 1080 gives height
    // 1080*9/16 = 607.
    coverImgLp.height=coverImgLp.width*9/16;
    coverImg.setLayoutParams(coverImgLp);
    coverImg.setImageBitmap(ImgUtils.getImageThumbnail(vvideoCoverPath,coverImgLp.width,coverImgLp.height));
  }

  private void initCoverSeekBar(){
    // Operate result 1 on the source path sends control to the else branch, which waits for the
    // compressed-output listener before the seek bar gets a listener.
    if(videoMgr.getOperateResult(vvideoPath) != 1){
      thumaiExsit=(VideoOperateService.extractVideoLocalImg(vvideoPath)!=null);
      // With no extractable local image and no support from the library check, the source is
      // marked with result 1 so later calls take the waiting branch.
      if(!thumaiExsit&&!VideoOperateService.isSuportMcLib(vvideoPath)) videoMgr.setOperateResult(vvideoPath,1);
      coverSeekbar.setVideo(vvideoPath,vvideoDuration);
      // Result 1 on the compressed-output path blocks confirm and defers seeks until this listener
      // reports onFinish or onError.
      if(videoMgr.getOperateResult(zipvideoPath)==1){
        isZipping=true;
        confirmBt.setEnabled(false);
        videoMgr.registOprListener(zipvideoPath, new VideoOperateListener() {
          @Override
          public void onStart(String path) {

          }

          @Override
          public void onEncodeEx(String s, String s1, String s2) {

          }

          @Override
          public boolean interrupt() {
            return false;
          }

          @Override
          public void onInterrupt(String s) {

          }

          @Override
          public void onError(String s) {
            // View changes are posted to the UI thread; the flags below are plain fields set
            // directly from the callback.
            if(!isFinishing) runOnUiThread(new Runnable() {
              @Override
              public void run() {
                coverSeekbar.setWaiting(false);
                confirmBt.setEnabled(true);
              }
            });
            isZipping=false;
            if (isWaiting)  doExtractImg();
          }

          @Override
          public void onProgressChanged(String s, int i, Object o) {

          }

          @Override
          public void onProgressChagnedDetail(String s, int i, long l, long l1, Object o) {

          }

          @Override
          public void onFinish(String s) {
            if(!isFinishing) runOnUiThread(new Runnable() {
              @Override
              public void run() {
                coverSeekbar.setWaiting(false);
                confirmBt.setEnabled(true);
              }
            });
            isZipping=false;
            if (isWaiting)  doExtractImg();
          }
        });
      }
      initSeekbarLisenter();
    }else{
      // The seek bar shows its waiting state and gets no seek listener until the compressed-output
      // operation ends.
      coverSeekbar.setWaiting(true);
      confirmBt.setEnabled(false);
      videoMgr.registOprListener(zipvideoPath, new VideoOperateListener() {
        @Override
        public void onStart(String path) {
          isZipping=true;
          if(!isFinishing) runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Re-runs the setup on the UI thread once the operation starts; isZipping is already
              // true, so seeks made afterwards are deferred.
              initCoverSeekBar();
            }
          });
        }

        @Override
        public void onEncodeEx(String s, String s1, String s2) {

        }

        @Override
        public boolean interrupt() {
          return false;
        }

        @Override
        public void onInterrupt(String s) {

        }

        @Override
        public void onError(String s) {
          if(!isFinishing) runOnUiThread(new Runnable() {
            @Override
            public void run() {
              coverSeekbar.setWaiting(false);
              confirmBt.setEnabled(true);
            }
          });
          isZipping=false;
          // Error and finish both end the wait the same way, by attaching the seek listener so the
          // user can start choosing a frame.
          initSeekbarLisenter();
        }

        @Override
        public void onProgressChanged(String s, int i, Object o) {

        }

        @Override
        public void onProgressChagnedDetail(String s, int i, long l, long l1, Object o) {

        }

        @Override
        public void onFinish(String s) {
          if(!isFinishing) runOnUiThread(new Runnable() {
            @Override
            public void run() {
              coverSeekbar.setWaiting(false);
              confirmBt.setEnabled(true);
            }
          });
          isZipping=false;
          initSeekbarLisenter();
        }
      });

    }

  }

  private void initSeekbarLisenter(){
    coverSeekbar.setSeekListener(new VideoCoverSelSeekBar.OnSeekListener() {
      @Override
      public void onStartTrackingSeek(VideoCoverSelSeekBar seekBar) {

      }

      @Override
      public void onStopTrackingSeek(VideoCoverSelSeekBar seekBar) {

      }

      @Override
      public void onSeekProgessChanged(VideoCoverSelSeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onSeekTimeChanged(VideoCoverSelSeekBar seekBar, long time, boolean fromUser) {
        VLog.v(TAG,"seekbar seekTime = "+time);
        // The time is stored before the checks, so a deferred extraction later uses the most
        // recent position.
        coverseekTime=time;
        if(isFinishing()) return;
        if(isZipping) {
          coverSeekbar.setWaiting(true);
          isWaiting=true;
          return;
        }else{
          doExtractImg();
        }
      }
    });
  }


  private AsyncTask<Object,Boolean,Integer> task;
  private void doExtractImg(){
   // Each call builds a new task, but it runs only if no earlier task is running; otherwise
   // onPostExecute of the running task starts the newest queued one.
   task=new AsyncTask<Object, Boolean, Integer>() {
      private String coverPath;
      @Override
      protected Integer doInBackground(Object... params) {
        isExtractintImg=true;
        coverPath = VideoOperateService.getDefualtCoverfile2(vvideoPath);
        // The default cover file is deleted before extraction, so a failed extraction leaves no
        // stale frame at that path.
        FileUtils.deleteFile(coverPath);
        if(keepResulotion) {
          // The video's resolution is used, with 1920x1080 as the fallback when the lookup returns
          // null.
          resolution=VideoOperateService.getVideoResolution(vvideoPath,"1920x1080");
          resolution=resolution!=null?resolution:"1920x1080";
          // This overload takes seconds, e.g. coverseekTime 2500 ms is passed as 2.5.
          return VideoOperateService.extractImgFromVideo(vvideoPath, coverPath,resolution,coverseekTime/1000.0f);
        }
        // This overload takes the preview width and height with the time still in milliseconds.
        return VideoOperateService.extractImgFromVideo(vvideoPath, coverPath, coverImgLp.width,coverImgLp.height, coverseekTime);
      }

      @Override
      protected void onPostExecute(Integer aInteger) {
        // A result of 0 is treated as success; any other value keeps the previous cover and
        // preview.
        if(aInteger==0) {
          isCoverChange=true;
          vvideoCoverPath = coverPath;
          if(!isFinishing) coverImg.setImageBitmap(ImgUtils.getImageThumbnail(vvideoCoverPath,coverImgLp.width,coverImgLp.height));
        }
        // Older pending requests are dropped and only the newest runs, e.g. three seeks during one
        // extraction produce one further task, not three.
        if(taskQuene.size()>0){
          while(taskQuene.size()>1) taskQuene.remove();
          runTask = taskQuene.poll();
          SystemUtils.asyncTaskExec(runTask);
        }
        isWaiting=false;
        isExtractintImg=false;
      }
    };
    taskQuene.offer(task);
    if(runTask != null)
    VLog.v(TAG," taskQuene size = "+taskQuene.size() + " status = " + runTask.getStatus());
    // A task starts right away only when none has been started yet or the last one has left
    // RUNNING; otherwise it waits in the queue.
    if(taskQuene.size()>0&&(runTask == null||runTask.getStatus()!= AsyncTask.Status.RUNNING)){
      while(taskQuene.size()>1) taskQuene.remove();
      runTask = taskQuene.poll();
      VLog.v(TAG," runTask taskQuene size = "+taskQuene.size());
      SystemUtils.asyncTaskExec(runTask);
    }
  }

	@Override
	public void finish() {
		super.finish();
		// Any frame extraction still in progress in VideoOperateService is stopped once the
		// activity finishes, on both the back and the confirm path.
		VideoOperateService.stopExtractImges();
	  }
  private AsyncTask<Object,Boolean,Integer> runTask = null;
  /**
   * Pending extraction tasks, trimmed to the newest before each run; runTask holds the one last
   * started.
   */
  private Queue<AsyncTask<Object,Boolean,Integer>> taskQuene=new LinkedList<>();
}

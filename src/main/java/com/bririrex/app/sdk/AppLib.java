/*
 * Keeps one shared object that owns every core service of the app and starts them in three phases:
 * each phase runs one step (preInit, init, then initData) for all services at once, each on its
 * own VRunnable thread. For the first two phases, firstInit polls the InitStatus flags until every
 * service reports done, so each preInit finishes before any init begins. The third phase is
 * started in the background and not awaited. isInit turns true once the second phase is done.
 * appContext must be set before firstInit or preUiInit is called.
 */
package com.bririrex.app.sdk;

import android.content.Context;
import android.os.Handler;

import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.bootscreenmgr.service.AppBootScreenService;
import com.bririrex.app.sdk.bz.cloud.CloudService;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.flowcontrol.FlowControlService;
import com.bririrex.app.sdk.bz.goodsmgr.service.GoodsService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.statistic.service.FunctionCountService;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.trackRank.service.TrackRankService;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;

/**
 * Callers reach the services through the public fields. Each field stays null until firstInit or
 * preUiInit assigns it.
 */
public class AppLib {

  /**
   * 实例
   */
  private static volatile AppLib instance;
  /**
   * 实例是否已初始化
   */
  private static volatile boolean inited;
  /**
   * Never assigned or read within this class.
   */
  public Handler globalHandler;
  /**
   * Passed to every service constructor in firstInit and preUiInit. isInit reports false while it
   * is null.
   */
  public Context appContext;
  /**
   * 正在进行全局service初始化
   */
  private boolean waitIniting = true;

  /**
   * APP版本号
   **/
  public String appVer = "";

  /**
   * app资源管理
   */
  public ResourceService resMgr;

  /** APP启动屏管理 */
  public AppBootScreenService appBootScreenService;

  public ConfigMgr configMgr;
  public FunctionCountService fcMgr;
  public StatisticService statisticMgr;
  public GpsService gpsMgr;
  public TrackService trackMgr;
  public AccountService userMgr;
  public CloudService cloudMgr;
  public DeviceService devMgr;
  public PhoneMgr phoneMgr;
  public LiveVideoService liveMgr;
  public LocalResService localResMgr;
  public AlarmService alarmMgr;
  public LocalStoryService storyMgr;
  public VPushService pushMgr;
  public FeedBackService fbserver;
  public UpdateMgr updateMgr;
  public VideoOperateService videoMgr;
  public TrafficService reportMgr;
  public VodService vodService;
  public FlowControlService flowControlMgr;
  public TrackRankService trackRankMgr;
  public GoodsService goodsService;
  public SportsTrackService sportsTrackMgr;
  /**
   * Leaves waitIniting true, so isInit stays false on a fresh instance until firstInit has
   * finished phase two.
   */
  public AppLib() {
    inited = true;
    waitIniting = true;
  }

  /**
   * Completion flag for one service phase. It is written by a worker thread and read by the
   * polling loop, hence volatile.
   */
  static class InitStatus {
    /**
     * 1 selects preInit, 2 selects init, 3 selects initData. Any other value runs no step but is
     * still marked finished.
     */
    int step;
    volatile boolean finished;
    InitStatus(int step) {
      this.step = step;
    }
  }

  /**
   * Starts one thread per call and returns the same status object at once, so the caller can
   * collect it and poll it. For status step 2 and a service whose TAG is "X", the thread is named
   * "doInitOnThread_2_X".
   */
  private InitStatus doInitOnThread(final InitStatus status, final AbsService service) {
    new VRunnable("doInitOnThread_" + status.step + "_" + service.TAG) {
      @Override
      public void vrun() {
        switch (status.step) {
        case 1:
          service.preInit();
          break;
        case 2:
          service.init();
          break;
        case 3:
          service.initData();
          break;
        }
        // 开发模式下在vrun结束时标记完成，否则在onFinish2中标记
        if (GlobalConfig.IS_DEV_MODE) {
          status.finished = true;
        }
      }
      @Override
      protected void onFinish2() {
        super.onFinish2();
        if (!GlobalConfig.IS_DEV_MODE) {
          status.finished = true;
        }
      }
    }.start();
    return status;
  }

  /**
   * Creates an instance lazily, and the null check is repeated inside the lock so that two racing
   * callers create only one. After destroy has cleared instance, the next call builds a new
   * object.
   */
  public static AppLib getInstance() {
    if (instance == null || !inited) {
      synchronized (AppLib.class) {
        if (instance == null) {
          instance = new AppLib();
        }
      }
    }
    return instance;
  }

  /**
   * Checks the flags every 10 ms and returns only once all of them are set, with no time limit. An
   * empty list returns on the first pass.
   */
  private void waitInitOk(ArrayList<InitStatus> list) {
    while (true) {
      boolean finished = true;
      for (InitStatus status : list) {
        if (!status.finished) {
          finished = false;
          break;
        }
      }
      if (!finished) {
        TimeUtils.sleep(10L);
      } else {
        break;
      }
    }
  }

  /**
   * Clears only the static reference. The old object and its services are not stopped here.
   */
  public void destroy() {
    instance = null;
  }

  /**
   * 初始化用户非UI模块
   */
  public void firstInit() {
    // Must run after appContext is set. The services in the list share no order within a phase,
    // because their threads run at the same time. Only the phases are ordered.
    final ArrayList<AbsService> services = new ArrayList<AbsService>();
    ArrayList<InitStatus> results = new ArrayList<InitStatus>();

    //new service
    long curStamp = System.currentTimeMillis();
    services.add(alarmMgr = new AlarmService(appContext));
    services.add(configMgr = new ConfigMgr(appContext));
    services.add(phoneMgr = new PhoneMgr(appContext));
    services.add(updateMgr = new UpdateMgr(appContext));
    services.add(devMgr = new DeviceService(appContext));
    services.add(liveMgr = new LiveVideoService(appContext));
    services.add(localResMgr = new LocalResService(appContext));
    services.add(userMgr = new AccountService(appContext));
    services.add(gpsMgr = new GpsService(appContext));
    services.add(trackMgr = new TrackService(appContext));
    // Unlike most entries, this service and flowControlMgr come from their own getInstance rather
    // than a new object.
    services.add(storyMgr = LocalStoryService.getInstance(appContext));
    services.add(pushMgr = new VPushService(appContext));
    services.add(fbserver = new FeedBackService(appContext));
    services.add(videoMgr= new VideoOperateService(appContext));
    services.add(reportMgr = new TrafficService(appContext));
    services.add(cloudMgr = new CloudService(appContext));
    services.add(vodService= new VodService(appContext));
    services.add(fcMgr=new FunctionCountService(appContext));
    services.add(statisticMgr=new StatisticService(appContext));
    services.add(flowControlMgr=FlowControlService.getInstance(appContext));
    services.add(trackRankMgr = new TrackRankService(appContext));
    services.add(goodsService = new GoodsService(appContext));
    services.add(sportsTrackMgr = new SportsTrackService(appContext));
    VLog.v("firstInit", "******* step 1 --- new ******* "+(System.currentTimeMillis() - curStamp));

    //init1
    curStamp = System.currentTimeMillis();
    for (AbsService service : services) {
      results.add(doInitOnThread(new InitStatus(1), service));
    }
    // Every preInit must finish before any init starts. Removing this wait would let phase two
    // overlap phase one.
    waitInitOk(results);
    // The list is reused for phase two. Without clearing it, the phase-one statuses would stay in
    // the wait list.
    results.clear();
    VLog.v("firstInit", "******* step 2 --- preInit ******* "+(System.currentTimeMillis() - curStamp));

    //init2
    curStamp = System.currentTimeMillis();
    for (AbsService service : services) {
      results.add(doInitOnThread(new InitStatus(2), service));
    }
    waitInitOk(results);
    // From here isInit can return true, even though initData may still be running.
    waitIniting = false;
    VLog.v("firstInit", "******* step 3 --- init ******* "+(System.currentTimeMillis() - curStamp));

    // Runs on a separate thread so firstInit can return at once. The statuses it creates are never
    // awaited.
    new VRunnable("doInitOnThread_start_init_data") {
      @Override
      public void vrun() {
        for (AbsService service : services) {
          doInitOnThread(new InitStatus(3), service);
        }
      }
    }.start();
  }

  /**
   * Not called by firstInit. It cleans the VSingleFile folder and the log files under
   * VLog.FolderPath, passing the limit 5 to LogcatUtils.
   */
  public void initDelay() {
    VSingleFile.cleanFolder(false);
    LogcatUtils.cleanLogcatFile(VLog.FolderPath,5);
  }
  /**
   * 判断Core Module是否初始化完成
   */
  public boolean isInit() {
    // Returns true only when the constructor has run, appContext is set and firstInit has passed
    // phase two.
    if (!inited)
      return false;
    if (appContext == null)
      return false;
    if (waitIniting)
      return false;
    return true;
  }

  /**
   * 初始化用户UI模块
   */
  public void preUiInit() {
    // These two services are not in the phased list, so none of their preInit, init or initData
    // steps run here.
    appBootScreenService=new AppBootScreenService(appContext);
    resMgr = new ResourceService(appContext);
  }

}

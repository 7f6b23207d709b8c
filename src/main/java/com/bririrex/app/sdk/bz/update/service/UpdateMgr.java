/*
 * Keeps the list of update packages that the app, connected cameras and their e-dog modules need,
 * checks it against a server, downloads the package files into the temp cache and uploads a
 * verified file to a camera. preInit creates the shared list, the DAO and the network helper and
 * subscribes to messages; init then rebuilds the list from the database and starts a server check
 * in the background. The server check builds query entries from the app and the devices, fills
 * them from the JSON reply, merges them into the database and the list through checkDevUpdate, and
 * starts downloads when Wi-Fi internet is up. downAllDeviceUpdateFile calls startDownloadFw for
 * each unfinished file, and uploadDeviceFw later sends an MD5-checked file to a device. Plain
 * boolean fields (isCheckVersion, isDownloading, isUploading, isDownAppFileing) stop a second run
 * while one is active, and most readers copy allNeedDownInfos before they iterate it.
 */
package com.bririrex.app.sdk.bz.update.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalConfig.APP_MODE;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.update.db.UpdateNao;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.contast.UpdateContast;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as a service and as a listener for device state, device updates and messages, so connection
 * events, e-dog status changes and internet connectivity all lead into the same refresh and check
 * paths.
 */
public class UpdateMgr extends AbsService implements IDeviceStateListener, IMsgObserver, IDeviceUpdateListener {
  private static final String TAG = "UpdateMgr";
  /**
   * Packages currently judged to need an update. It is null until preInit. forceRefreshUpdateInfo
   * replaces it wholesale, and checkDevUpdate and updateAllUpdateVerInfo clear it before refilling
   * it. Most readers copy it into a new ArrayList before iterating, because the synchronized
   * wrapper locks single calls but not iteration.
   */
  public List<UpdateInfo> allNeedDownInfos;
  public static final int DOWN_BLOCK = 1;
  public static final int DEFAULT_UPDATE_PACKAGE_SIZE = 10;
  /**
   * Downloader for the transfer in progress. startDownloadFw sets it and resets it to null in its
   * finally block. stopDownload and the internet-disconnect message use it to stop that transfer,
   * so only one transfer at a time can be stopped this way.
   */
  private ParallelDownloader fwLoader = null;
  private HttpFileUploader fwUploader;
  /**
   * True while a version check runs. asynUpdateAllUpdateVerInfo and doUdpateVersionCheck return
   * early while it is set, and doPost clears it after the result is reported.
   */
  public boolean isCheckVersion = false;
  /**
   * Set and cleared by downAllDeviceUpdateFile. While it is true, both the async starter and
   * asynUpdateAllUpdateVerInfo return without doing anything.
   */
  public boolean isDownloading = false;
  /**
   * Set before the upload runnable starts and cleared in its onFinish2, so a second uploadDeviceFw
   * call during an upload only logs a warning.
   */
  public boolean isUploading = false;
  public boolean isAllowCheck = true; // 是否允许检测版本信息
  /**
   * Becomes true only when the package being downloaded is the app's own. While it is set, every
   * startDownloadFw call returns at entry. The finally block of startDownloadFw resets it.
   */
  public boolean isDownAppFileing = false;// 表示app当前文件正在下载
  public boolean isOnUpdateActivity = false; // 标示当前是否在更新的activity页面
  public UpdateDao updateDao;
  private UpdateNao updateNao;
  /**
   * Set in msgArrival when internet connects. doPost clears it after sending the extra
   * connect-internet finish message, so that message goes out once per such check.
   */
  public static boolean isConnectInternetCheck; // 标记此次版本检测由连接互联网触发

  public static final int SDK_UPDATE_TYPE = 1; // 升级类型：升级sdk文件
  public static final int PART_UPDATE_TYPE = 2; // 升级类型：升级小文件
  /**
   * The bitwise OR of 1 and 2 gives 3. judgeDeviceUpgradeType returns exactly one of these three
   * values.
   */
  public static final int BOTH_UPDATE_TYPE = SDK_UPDATE_TYPE | PART_UPDATE_TYPE; // 升级类型：同时升级sdk文件和小文件
  // 界面下载监听
  public AbsDownloadProgressListener uiUpdateFileDownListener;

  public static final String UPDATE_URI = "http://%s/UploadFile";
  /**
   * Characteristic/prefix pairs used by getSpecialOverseaShowMode. When a model contains the
   * characteristic, everything before it is replaced by the prefix.
   */
  private static final String SILENT_WITNESS_CHARACTERISTIC = "SW";
  private static final String SILENT_WITNESS_PREFIX = "Silent Witness ";
  private static final String KAPTURE_KPT_CHARACTERISTIC = "KPT";
  private static final String KAPTURE_KPT_PREFIX = "Kapture";

  public UpdateMgr(Context context) {
    super(context);
  }

  @Override
  public void preInit() {
    // The list must exist before init runs, because forceRefreshUpdateInfo clears and refills it.
    // The synchronized wrapper makes single add, clear and contains calls from worker and UI
    // threads atomic.
    allNeedDownInfos = Collections.synchronizedList(new ArrayList<UpdateInfo>());
    updateDao = new UpdateDao(context);
    updateNao = new UpdateNao(); 
    // Subscribes to the three messages handled in msgArrival: an e-dog status change triggers a
    // refresh from the database, internet disconnect stops the current download, and internet
    // connect starts a server check.
    AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE, 1000, this);
    AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_DISCONNECT, this);
    AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED, this);
  }

  /**
   * Order matters. The list is first rebuilt from stored rows so that callers see packages right
   * away. The server check that may replace them then starts asynchronously. Finally the device
   * listeners are registered, so connect events only arrive once the list exists.
   */
  @Override
  public void init() {
    // 检测本地数据是否有对其有升级影响的信息
    forceRefreshUpdateInfo();
    // 升级信息有可能实效
    asynUpdateAllUpdateVerInfo();
    // After registration, connected and checkDeviceUpdate callbacks refresh the list and set each
    // device's updateStatus.
    AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    AppLib.getInstance().devMgr.registerDeviceUpdateListener(this);
  }

  @Override
  public void initData() {}

  /**
   * 获得需要向服务器检测版本的信息：app、相机和e-dog
   */
  private List<UpdateInfo> getNeedCheckVersionInfos() {
    // The first query entry is the app with its running version. The server fills entries in place
    // by matching model, so their order does not matter.
    List<UpdateInfo> getList = new ArrayList<>();
    UpdateInfo appUi = new UpdateInfo();
    appUi.updateType = UpdateInfo.UPDATE_TYPE_APP;
    appUi.model = GlobalConfig.appMode.getUpdateModel();
    appUi.version = AppLib.getInstance().appVer;
    getList.add(appUi);

    // Beta builds also ask about the non-beta app model at the same version. checkDevUpdate later
    // keeps only the newest of the returned app packages.
    if (GlobalConfig.IS_BETA_VER) {
      UpdateInfo appUiNoBeta = new UpdateInfo();
      appUiNoBeta.updateType = UpdateInfo.UPDATE_TYPE_APP;
      appUiNoBeta.model = GlobalConfig.appMode.getUpdateModelNoBeta();
      appUiNoBeta.version = AppLib.getInstance().appVer;
      getList.add(appUiNoBeta);
    }
    List<Device> devs = AppLib.getInstance().devMgr.getDevs();
    List<UpdateInfo> noCorresCamera = new ArrayList<>();
    List<UpdateInfo> noCorresEdig = new ArrayList<>();
    
    // During this loop getList holds only the app entries, because camera and e-dog entries are
    // collected in separate lists and appended at the end. As a result, two devices of the same
    // model produce two separate entries.
    for (Device device : devs) {
      boolean canAddCamera = true;
      boolean canAddEdog = true;
      // 从机的版本固件检测交给主机来检测。
      if (device.isAssociateByHardChild()) {
        // Hard-associated child devices are skipped, since their firmware is checked through the
        // host device.
        continue;
      }
        
      for (UpdateInfo info : getList) {
        // 匹配模式，需要修改version
        if (device.model != null && device.model.equalsIgnoreCase(info.model) && isLower(device.version, info.version)) {
          info.version = device.version;
          canAddCamera = false;
        }

        if (device.eDogModel != null && device.eDogModel.equalsIgnoreCase(info.model) && isLower(device.eDogVersion, info.version)) {
          info.version = device.eDogVersion;
          canAddEdog = false;
        }
      }

      // 如果不是从服务器获取的相机升级info,new一个
      if (canAddCamera) {
        // Created whenever no app entry matched. This includes devices whose model is null;
        // upateVersionCheck skips entries with a null model.
        UpdateInfo camerInfo = new UpdateInfo();
        camerInfo.updateType = UpdateInfo.UPDATE_TYPE_CAMERA;
        camerInfo.model = device.model;
        camerInfo.version = device.version;
        noCorresCamera.add(camerInfo);

      }
      // 如果不是从服务器获取的e-dog升级info,new一个
      if (canAddEdog && !StringUtils.isEmpty(device.eDogModel)) {
        // Only devices that report a non-empty e-dog model get an e-dog entry.
        UpdateInfo eDogInfo = new UpdateInfo();
        eDogInfo.updateType = UpdateInfo.UPDATE_TYPE_EDOG;
        eDogInfo.model = device.eDogModel;
        eDogInfo.version = device.eDogVersion;
        noCorresEdig.add(eDogInfo);
      }
    }

    // 添加对应的camera和eDog版本检测固件
    getList.addAll(noCorresCamera);
    // Result order is app entries, then cameras, then e-dogs.
    getList.addAll(noCorresEdig);
    return getList;
  }

  /**
   * 根据服务器返回的版本信息更新数据库，并筛选出需要下载的升级信息
   */
  private void checkDevUpdate(List<UpdateInfo> serverInfos) {
    // serverInfos is the same list that upateVersionCheck filled in place. The list is cleared
    // first, so a null argument leaves it empty for the caller's report.
    VLog.d(TAG, "checkDevUpdate allNeedDownInfos.clear():");
    allNeedDownInfos.clear();
    if (serverInfos == null) {
      return;
    }
    // beta版本只保留版本最高的app升级信息
    if (GlobalConfig.IS_BETA_VER) {
      // Beta handling: collect the valid app entries, keep the one with the highest version,
      // relabel it with the beta update model and make it the only app entry. For example, entries
      // 2.1 (beta model) and 2.3 (non-beta model) leave just 2.3 labelled with the beta model, so
      // the model filter below accepts it.
      List<UpdateInfo> appInfos = new ArrayList<>();
      UpdateInfo newestAppInfo = null;
      for (UpdateInfo info : serverInfos) {
        if (isUpdateInfoInvalid(info) || info.updateType != UpdateInfo.UPDATE_TYPE_APP) {
          continue;
        }
        appInfos.add(info);
        if (newestAppInfo == null || isLower(newestAppInfo.version, info.version)) {
          newestAppInfo = info;
        }
      }
      if (newestAppInfo != null) {
        newestAppInfo.model = GlobalConfig.appMode.getUpdateModel();
        serverInfos.removeAll(appInfos);
        serverInfos.add(newestAppInfo);
      }
    }
    // Iterates a local list built here rather than the device manager's list.
    List<Device> allDevs = AppLib.getInstance().devMgr.getDevs();
    List<Device> devs = new ArrayList<>();
    devs.addAll(allDevs);
    for (UpdateInfo info : serverInfos) {
      // Entries the server did not fill, or filled with an empty path, have no downloadUrl and are
      // skipped.
      if (isUpdateInfoInvalid(info)) {
        continue;
      }
      // Only the app's current update model is kept. Any other app model that reaches this point
      // is ignored.
      if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
        if (!info.model.equals(GlobalConfig.appMode.getUpdateModel())) {
          continue;
        }
        // Database rows are keyed by model. A missing row is inserted. When isNeedUpdateDbInfo
        // reports a difference, the server entry overwrites the row and keeps the stored id;
        // otherwise the stored row, with its download state, is kept.
        UpdateInfo dbInfo = updateDao.queryByModel(GlobalConfig.appMode.getUpdateModel());
        if (null == dbInfo) {
          updateDao.insert(info);
          dbInfo = info;
        } else if (isNeedUpdateDbInfo(dbInfo, info)) {
          info.id = dbInfo.id;
          updateDao.updateByModel(info);
          dbInfo = info;
        }
        VLog.d(TAG, "----checkDevUpdate---info.version:" + info.version + " AppLib.getInstance().appVer:"
            + AppLib.getInstance().appVer + "  AppLib.getInstance().appVer.equalsIgnoreCase(info.version):"
            + AppLib.getInstance().appVer.equalsIgnoreCase(info.version));
        // A package is needed only when the running version compares lower. For example, running
        // 1.2.0 against a stored 1.3.0 gives a negative compare, so the package is needed.
        dbInfo.isNeedUpdate = isLower(AppLib.getInstance().appVer, dbInfo.version);
        if (dbInfo.isNeedUpdate) {
          allNeedDownInfos.add(dbInfo);
          // 文件不存在表示文件无效
          if (!(new File(dbInfo.localFilePath).exists())) {
            // A missing local file resets the file state and rebuilds fileName under the model's
            // big folder. The last URL segment already begins with "/".
            info.fileInvalid(0);
            dbInfo.isDownload = false;
            dbInfo.fileName = info.model + "/big/" + info.downloadUrl.substring(info.downloadUrl.lastIndexOf("/"));
            updateDao.updateByModel(dbInfo);
          }
        }
        VLog.v(TAG, "current.app.version:" + AppLib.getInstance().appVer + " server.info:" + info);
        continue;
      }
      // From here on only camera and e-dog packages are handled; other update types fall through.
      if (info.updateType != UpdateInfo.UPDATE_TYPE_CAMERA && info.updateType != UpdateInfo.UPDATE_TYPE_EDOG) {
        continue;
      }
      VLog.v(TAG, "checkDevUpdate cmera:" + info.toString());
      // The full-file check runs first. When it replaces dbInfo with info, the part check then
      // compares info with itself, which gives equal versions and MD5s and so returns false. The
      // part file is therefore invalidated on its own only when the full file did not change.
      UpdateInfo dbInfo = updateDao.queryByModel(info.model);
      if (null == dbInfo) {
        updateDao.insert(info);
        dbInfo = info;
      } else {
        if (isNeedUpdateDbInfo(dbInfo, info)) {
          VLog.v(TAG, "isNeedUpdateDbInfo(dbInfo, info)");
          info.id = dbInfo.id;
          info.fileInvalid(1);
          updateDao.updateByModel(info);
          dbInfo = info;
        }
        if (isNeedUpdateDbPartInfo(dbInfo, info)) {
          VLog.v(TAG, "isNeedUpdateDbPartInfo(dbInfo, info)");
          info.id = dbInfo.id;
          info.fileInvalid(2);
          updateDao.updateByModel(info);
          dbInfo = info;
        }
      }
      // Devices bound to others and hard-associated children are skipped. In the
      // GlobalConfig.isGeometry() mode an entry already in the list is also skipped; outside that
      // mode a second device of the same model adds the same entry again.
      for (Device device : devs) {
        if (device.isOtherBinded() || device.isAssociateByHardChild()
            || (GlobalConfig.isGeometry() && allNeedDownInfos.contains(dbInfo))) {
          continue;
        }
        // For a camera match the full and small files are checked separately. The resulting
        // isDownload and isPartDownload flags tell downAllDeviceUpdateFile which files still need
        // fetching.
        if (dbInfo.model.equalsIgnoreCase(device.model)) {
          if (isLower(device.version, dbInfo.version)) {
            dbInfo.isNeedUpdate = true;
            allNeedDownInfos.add(dbInfo);
            if (!(new File(dbInfo.localFilePath).exists())) {
              dbInfo.fileInvalid(0);
              dbInfo.isDownload = false;
              // Example: model "M" with URL ending "/fw.bin" gives "M/big/fw.bin", because the
              // substring starts at the last "/".
              dbInfo.fileName = dbInfo.model + "/big" + dbInfo.downloadUrl.substring(dbInfo.downloadUrl.lastIndexOf("/"));
              updateDao.updateByModel(dbInfo);
            } else {
              dbInfo.isDownload = true;
            }
            if (!(new File(dbInfo.localPartFilePath).exists())) {
              dbInfo.fileInvalid(2);
              dbInfo.isPartDownload = false;
              // The small file name is rebuilt only when a small-file URL exists; otherwise only
              // the flag is cleared.
              if (!StringUtils.isEmpty(dbInfo.downPartLoadUrl)) {
                dbInfo.isPartDownload = false;
                dbInfo.filePartName = dbInfo.model + "/small"
                    + dbInfo.downPartLoadUrl.substring(dbInfo.downPartLoadUrl.lastIndexOf("/"));
              }
              updateDao.updateByModel(dbInfo);
            } else {
              dbInfo.isPartDownload = true;
            }
          }
          VLog.v(TAG, "current.vyou.dev.version:" + device.version + " server.info:" + info);
        } else if (dbInfo.model.equalsIgnoreCase(device.eDogModel)) {
          // An e-dog whose version is lower is added and its full-file state is checked. A device
          // with e-dog status 1 is added even when its version is not lower.
          if (isLower(device.eDogVersion, dbInfo.version)) {
            info.isNeedUpdate = true;
            allNeedDownInfos.add(dbInfo);
            File file = new File(dbInfo.localFilePath);
            VLog.d(TAG, "file.exists():" + file.exists());
            if (!file.exists()) {
              dbInfo.fileInvalid(1);
              if (dbInfo.downloadUrl != null) {
                dbInfo.isDownload = false;
                dbInfo.fileName = dbInfo.model + "/big" + dbInfo.downloadUrl.substring(dbInfo.downloadUrl.lastIndexOf("/"));
              }
              updateDao.updateByModel(dbInfo);
            } else {
              VLog.d(TAG, "info.isDownload:" + info.isDownload);
              dbInfo.isDownload = true;
            }
            VLog.d(TAG, "info.isDownload:" + info.isDownload);
          } else if (device.eDogStatus == 1) {
            // Added regardless of version comparison, as forceRefreshUpdateInfo also does for this
            // status.
            dbInfo.isNeedUpdate = true;
            allNeedDownInfos.add(dbInfo);
          }
          VLog.v(TAG, "current.vyou.edog.version:" + device.eDogVersion + " server.info:" + info);
        }
      }
    }
    VLog.d(TAG, "after checkDevUpdate debugInfos:" + updateDao.queryAll().toString());
  }

  /**
   * 下载并解析版本描述文件，检测所有的升级文件信息
   * 
   * @return false 表示正在检测更新中
   */
  private boolean updateAllUpdateVerInfo() {
    // Check path that reads XML description files instead of the JSON query. It runs on the
    // caller's thread, shares the isCheckVersion guard, and returns false when a check is already
    // running.
    if (isCheckVersion) {
      return false;
    }

    isCheckVersion = true;
    // Paired with the finish message sent near the end, which carries whether every description
    // file was read.
    notifyMessage(GlobalMsgID.UPDATE_CHECK_STATE_START, null);

    List<Device> devs = AppLib.getInstance().devMgr.getDevs();
    VLog.d(TAG, "updateAllUpdateVerInfo() allNeedDownInfos.clear():");
    // Cleared before any download, so callers that read the list during the check see it empty
    // until it is refilled.
    allNeedDownInfos.clear();
    Set<String> updateDesFiles = getUpdateDesFileUrl(devs);
    boolean getRst = true;
    List<UpdateInfo> infoAll = new ArrayList<UpdateInfo>();
    // One temp file is reused for every URL. It is deleted before each download so that stale
    // content from an earlier URL or run is never parsed.
    File tempFile = new File(StorageMgr.CACHE_PATH_TEMP + "fw_version.xml");
    HttpDownloader downloader = new HttpDownloader();
    for (String wsUrl : updateDesFiles) {
      try {
        // 如果文件已经存在，可能文件里面的信息已经过时，所以删除并重新下载
        if (tempFile.exists()) tempFile.delete();
        downloader.downloadFile(wsUrl, tempFile, null, false);
        // Only the file's existence after the download is taken as success. A missing file marks
        // the whole result as failed but the loop continues with the other URLs.
        if (tempFile.exists()) {
          infoAll.addAll(phraseUpdateInfo(tempFile, wsUrl));
          VLog.d(TAG, "after parse xml  info:" + infoAll.toString());
        } else {
          getRst = false;
          VLog.v(TAG, "download version file failed." + wsUrl);
        }
      } catch (IOException e) {
        // An IOException for one URL marks the result failed, removes any partial file and moves
        // on to the next URL.
        getRst = false;
        VLog.e(TAG, "download version file exception." + wsUrl, e);
        if (tempFile.exists()) tempFile.delete();
      }
    }

    // The merge mirrors checkDevUpdate. For devices, however, the server objects themselves are
    // added to the list and carry the download flags.
    for (UpdateInfo info : infoAll) {
      // app的升级信息
      if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
        if (!info.model.equals(GlobalConfig.appMode.getUpdateModel())) {
          continue;
        }

        UpdateInfo dbInfo = updateDao.queryByModel(GlobalConfig.appMode.getUpdateModel());
        if (null == dbInfo) {
          updateDao.insert(info);
          dbInfo = info;
        } else {// 避免更新数据不是最新的
          if (isNeedUpdateDbInfo(dbInfo, info)) {
            info.id = dbInfo.id;
            updateDao.updateByModel(info);
            dbInfo = info;
          }
        }
        // Same version rule as in checkDevUpdate: the package is needed only when the running app
        // version compares lower than the stored one.
        dbInfo.isNeedUpdate = isLower(AppLib.getInstance().appVer, dbInfo.version);
        if (dbInfo.isNeedUpdate) {
          allNeedDownInfos.add(dbInfo);
          // 文件不存在表示文件无效
          if (!(new File(dbInfo.localFilePath).exists())) {
            dbInfo.fileInvalid(0);
            updateDao.updateByModel(dbInfo);
          }
        }

        VLog.v(TAG, "current.app.version:" + AppLib.getInstance().appVer + " server.info:" + info);
        continue;
      }
      if (info.updateType != UpdateInfo.UPDATE_TYPE_CAMERA && info.updateType != UpdateInfo.UPDATE_TYPE_EDOG) {
        continue;
      }
      VLog.v(TAG, info.toString());
      // 更新或是插入匹配数据库typemodel版本信息
      UpdateInfo dbInfo = updateDao.queryByModel(info.model);
      if (null == dbInfo) {
        updateDao.insert(info);
        dbInfo = info;
      } else {// 服务器信息有变化时以服务器信息为准
        if (isNeedUpdateDbInfo(dbInfo, info)) {
          VLog.v(TAG, "isNeedUpdateDbInfo(dbInfo, info)");
          info.id = dbInfo.id;
          // The file state is reset on the old in-memory object, and the row is then written from
          // info, so the database receives the server object's own file fields.
          dbInfo.fileInvalid(1);
          updateDao.updateByModel(info);
          dbInfo = info;
        }
        if (this.isNeedUpdateDbPartInfo(dbInfo, info)) {
          VLog.v(TAG, "isNeedUpdateDbPartInfo(dbInfo, info)");
          info.id = dbInfo.id;
          dbInfo.fileInvalid(2);
          updateDao.updateByModel(info);
          dbInfo = info;
        }

      }
      // Only devices of devType 1 that are not bound to another user are matched.
      for (Device device : devs) {
        // 避免对所有当前没有用绑定的设备进行升级
        if (device.isOtherBinded() || device.devType != 1) {
          continue;
        }

        // 已在需要更新的列表中
        if (allNeedDownInfos.contains(info)) {
          continue;
        }

        // In this custom mode the NVT parser stores the description file URL as the model. A
        // device therefore matches by its updateSourceUrl, and the ordinary model matching below
        // is skipped.
        if (GlobalConfig.appMode == APP_MODE.Custom_DOD) {
          if (info.model.equalsIgnoreCase(device.updateSourceUrl)) {
            if (isLower(device.version, info.version)) {
              info.isNeedUpdate = true;
              allNeedDownInfos.add(info);
              // 文件不存在表示文件无效
              if (!(new File(dbInfo.localFilePath).exists())) {
                dbInfo.fileInvalid(0);
                updateDao.updateByModel(dbInfo);
              }
            }
            VLog.v(TAG, "current.DOD.dev.version:" + device.version + " server.info:" + info);
          }

          continue;
        }
        if (info.model.equalsIgnoreCase(device.model)) {
          if (isLower(device.version, info.version)) {
            info.isNeedUpdate = true;
            allNeedDownInfos.add(info);
            if (!(new File(dbInfo.localFilePath).exists())) {
              dbInfo.fileInvalid(0);
              updateDao.updateByModel(dbInfo);
            } else {
              info.isDownload = true;
            }
            if (!(new File(dbInfo.localPartFilePath).exists())) {
              dbInfo.fileInvalid(2);
              updateDao.updateByModel(dbInfo);
            } else {
              info.isPartDownload = true;
            }
          }
          VLog.v(TAG, "current.vyou.dev.version:" + device.version + " server.info:" + info);
        } else if (info.model.equalsIgnoreCase(device.eDogModel)) {
          // Same e-dog rule as in checkDevUpdate: a lower version or status 1 adds the entry, and
          // only the full-file state is checked.
          if (isLower(device.eDogVersion, info.version)) {
            info.isNeedUpdate = true;
            allNeedDownInfos.add(info);
            // 文件已经不存在表示文件无效
            File file = new File(dbInfo.localFilePath);
            VLog.d(TAG, "file.exists():" + file.exists());
            if (!(new File(dbInfo.localFilePath).exists())) {
              dbInfo.fileInvalid(1);
              updateDao.updateByModel(dbInfo);
            } else {
              VLog.d(TAG, "info.isDownload:" + info.isDownload);
              info.isDownload = true;
            }
            VLog.d(TAG, "info.isDownload:" + info.isDownload);
          } else if(device.eDogStatus == 1){
            //当前eDog没有版本号，无法判断升级与否。
            info.isNeedUpdate = true;
            allNeedDownInfos.add(info);
          }
          VLog.v(TAG, "current.vyou.edog.version:" + device.eDogVersion + " server.info:" + info);
        }
      }
    }

    VLog.d(TAG, "after judge update allNeedDownInfos:" + allNeedDownInfos.toString());
    // Files are fetched automatically only over Wi-Fi internet. Otherwise the list is only
    // reported.
    if (AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()) {
      VLog.d(TAG, "AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()");
      // 连接了wifi时开始下载升级文件
      startAsynDownloadAllUpdate();
    }
    // When no description yielded any entry, the list is rebuilt from stored rows.
    // forceRefreshUpdateInfo itself sends the state-change message.
    if (infoAll.size() > 0) {
      notifyMessage(GlobalMsgID.UPDATE_STATE_CHANGE, null);
    } else {
      forceRefreshUpdateInfo();
    }
    // The flag is cleared after all messages, so a check started by a listener during them returns
    // false.
    notifyMessage(GlobalMsgID.UPDATE_CHECK_STATE_FINISH, getRst);

    isCheckVersion = false;
    return true;
  }

  /**
   * 异步检测所有的升级文件信息
   */
  public void asynUpdateAllUpdateVerInfo() {
    // Skips when a check or download is already active, in one custom app mode, or when updates
    // are unsupported. A disabled isAllowCheck is handled separately with its own log line.
    if (isCheckVersion || isDownloading || GlobalConfig.appMode == APP_MODE.Custom_philips || !GlobalConfig.isSupportUpdate()) {
      VLog.v(TAG, "the check version has started.");
      return;
    }
    if (!isAllowCheck) {
      VLog.v(TAG, "not allow check version info.");
      return;
    }
    // The work runs on a pool thread, so callers on the UI thread are not blocked by the server
    // query.
    VThreadPool.start(new VRunnable("checkver_updatefile") {
      @Override
      public void vrun() {
        doUdpateVersionCheck();
      }
    });
  }

  /**
   * 向服务器检测版本信息，并根据结果判断需要下载的升级文件
   */
  public void doUdpateVersionCheck() {
    // The flag is set here and cleared only in doPost, so all checks started in between return at
    // once.
    if (isCheckVersion) {
      return;
    }
    isCheckVersion = true;
    // Query entries are built before the task, from the device list as it is now.
    final List<UpdateInfo> checkInfos = getNeedCheckVersionInfos();
    VLog.d(TAG, "before check version from server:infos:" + checkInfos.toString());
    new VTask<Object, Boolean>() {
      @Override
      protected Boolean doBackground(Object param) {
        try {
          // A return of 0 means the reply parsed and checkInfos was filled in place, so the same
          // list is merged next. A non-zero code or any exception during the query or merge yields
          // FALSE.
          if (upateVersionCheck(checkInfos) == 0) {
            checkDevUpdate(checkInfos);
            return Boolean.TRUE;
          }
        } catch (Exception e) {
          VLog.e(TAG, e);
        }
        return Boolean.FALSE;
      }

      @Override
      protected void doPost(Boolean result) {
        // On success the merged list is reported and downloads may start. On failure the list is
        // rebuilt from stored rows, so the UI still shows known packages.
        if (result) {
          VLog.d(TAG, "after judge update allNeedDownInfos:" + allNeedDownInfos.toString());
          if (AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()) {
            VLog.d(TAG, "AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()");
            startAsynDownloadAllUpdate();
          }
          UpdateMgr.this.notifyMessage(GlobalMsgID.UPDATE_STATE_CHANGE, null);
        } else {
          forceRefreshUpdateInfo();
        }
        // This path always reports TRUE in the finish message, unlike updateAllUpdateVerInfo,
        // which reports whether every description was read.
        UpdateMgr.this.notifyMessage(GlobalMsgID.UPDATE_CHECK_STATE_FINISH, Boolean.TRUE);
        // The extra finish message is sent only when an internet-connected event started this
        // check.
        if (isConnectInternetCheck) {
          isConnectInternetCheck = false;
          UpdateMgr.this.notifyMessage(GlobalMsgID.UPDATE_CONNECT_INTERNET_CHECK_FINISH, Boolean.TRUE);
        }
        isCheckVersion = false;
      }
    };
  }

  /**
   * 对比本地与之前后去的版本信息是否有区别，没有区别则沿袭本地信息，有区别强制使用服务器的信息
   */
  private boolean isNeedUpdateDbInfo(UpdateInfo dbInfo, UpdateInfo info) {
    // Returns false only when the versions are equal ignoring case, the MD5s are not both present
    // and different, and suggest is equal. Examples: stored 1.0/md5 a/suggest 0 against server
    // 1.0/md5 a/0 gives false; a server MD5 of null also gives false; server version 1.1 or a
    // different suggest gives true.
    if (dbInfo.version.equalsIgnoreCase(info.version)) {
      if (dbInfo.md5Code != null && info.md5Code != null && !dbInfo.md5Code.equals(info.md5Code)) {
        return true;
      }
      if (dbInfo.suggest == info.suggest) {
        return false;
      }
    }
    // 有任何与服务器不一样的地方，强制重新下载
    return true;
  }

  /**
   * 对比本地与之前后去的版本信息是否有区别，没有区别则沿袭本地信息，有区别强制使用服务器的信息
   */
  private boolean isNeedUpdateDbPartInfo(UpdateInfo dbInfo, UpdateInfo info) {
    // Compares only the version and the small-file MD5; suggest is ignored. A missing MD5 on
    // either side counts as unchanged.
    if (dbInfo.version.equalsIgnoreCase(info.version)) {
      if (dbInfo.md5PartCode != null && info.md5PartCode != null && !dbInfo.md5PartCode.equals(info.md5PartCode)) {
        return true;
      }
      return false;
    }
    // 有任何与服务器不一样的地方，强制重新下载
    return true;
  }

  /**
   * 强制刷新最新的可升级数据
   */
  public void forceRefreshUpdateInfo() {
    // Rebuilds the needed list from stored rows and the current devices without any network
    // access. The list is built locally first, so the shared list is touched by just one clear and
    // one addAll. UPDATE_STATE_CHANGE is always sent.
    VLog.d(TAG, "before forceRefreshUpdateInfo()");
    List<Device> devs = AppLib.getInstance().devMgr.getDevs();
    List<UpdateInfo> datas = updateDao.queryAll();
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<>();
    for (UpdateInfo info : datas) {
      // Rows without a download URL are ignored. This includes rows inserted by getAppUpdateInfo
      // with only a version.
      if (isUpdateInfoInvalid(info)) {
        continue;
      }
      // 判断当前是否有app更新数据
      if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
        if (!info.model.equals(GlobalConfig.appMode.getUpdateModel())) {
          continue;
        }
        // The app package is needed when the running version compares lower. The device loop below
        // does not apply to it.
        info.isNeedUpdate = isLower(AppLib.getInstance().appVer, info.version);
        if (info.isNeedUpdate) {
          newAllNeedDownInfos.add(info);
        }

        VLog.v(TAG, "current.app.version:" + AppLib.getInstance().appVer + " database.info:" + info);
        continue;
      }
      if (info.updateType != UpdateInfo.UPDATE_TYPE_CAMERA && info.updateType != UpdateInfo.UPDATE_TYPE_EDOG) {
        continue;
      }
      // Unlike checkDevUpdate, this filter also requires devType 1.
      for (Device device : devs) {
        // 避免对所有当前没有用绑定的设备进行升级
        if (device.isOtherBinded() || device.isAssociateByHardChild() || device.devType != 1) {
          continue;
        }

        // 已在需要更新的列表中
        if (newAllNeedDownInfos.contains(info)) {
          continue;
        }

        // In this custom mode rows match a device by updateSourceUrl, and the model matching below
        // is skipped.
        if (GlobalConfig.appMode == APP_MODE.Custom_DOD) {
          if (info.model.equalsIgnoreCase(device.updateSourceUrl) && isLower(device.version, info.version)) {
            info.isNeedUpdate = true;
            newAllNeedDownInfos.add(info);
          }
          VLog.v(TAG, "current.DOD.dev.version:" + device.version + " database.info:" + info);

          continue;
        }
        if (info.model.equalsIgnoreCase(device.model)) {
          // 下载数据只有比当前设备的型号版本高的时候才需要
          if (isLower(device.version, info.version)) {
            info.isNeedUpdate = true;
            newAllNeedDownInfos.add(info);
          }
          VLog.v(TAG, "current.vyou.dev.version:" + device.version + " database.info:" + info);
        } else if (info.model.equalsIgnoreCase(device.eDogModel)) {
          // An e-dog row is needed when the e-dog version compares lower or when the device
          // reports e-dog status 1.
          if (isLower(device.eDogVersion, info.version) || device.eDogStatus == 1) {
            info.isNeedUpdate = true;
            newAllNeedDownInfos.add(info);
          }
          VLog.v(TAG, "current.vyou.edog.version:" + device.eDogVersion + " database.info:" + info);
        }
      }
    }
    VLog.d(TAG, "forceRefreshUpdateInfo() allNeedDownInfos.clear():");
    allNeedDownInfos.clear();
    allNeedDownInfos.addAll(newAllNeedDownInfos);
    VLog.d(TAG, "after forceRefreshUpdateInfo allNeedDownInfos:" + allNeedDownInfos.toString());
    
    notifyMessage(GlobalMsgID.UPDATE_STATE_CHANGE, null);
  }

  /**
   * 判断更新信息是否无效化
   */
  private boolean isUpdateInfoInvalid(UpdateInfo info) {
    // A row counts as invalid when its downloadUrl is null or empty. Callers skip invalid rows.
    return info.downloadUrl == null || "".equals(info.downloadUrl);
  }

  /**
   * 获得app是否有需要更新的
   */
  public boolean appNeedUpdate() {
    // True as soon as any app entry is in the list; its version is not rechecked here.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    boolean result = false;
    for (UpdateInfo info : newAllNeedDownInfos) {
      if(info.updateType == UpdateInfo.UPDATE_TYPE_APP){
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * 获得app的升级信息，数据库中没有时插入一条
   */
  public UpdateInfo getAppUpdateInfo() {
    // Reads the stored app row. When there is none, a row with the running version is inserted and
    // read back; if the read-back fails, the in-memory object is kept. Such a row has a version
    // equal to the running one, so isNeedUpdate ends false.
    UpdateInfo appInfo = updateDao.queryByModel(GlobalConfig.appMode.getUpdateModel());
    if (appInfo == null) {
      appInfo = new UpdateInfo();
      appInfo.version = AppLib.getInstance().appVer;
      appInfo.updateType = UpdateInfo.UPDATE_TYPE_APP;
      appInfo.model = GlobalConfig.appMode.getUpdateModel();
      updateDao.insert(appInfo);
      UpdateInfo dbInfo = updateDao.queryByModel(GlobalConfig.appMode.getUpdateModel());
      if (dbInfo != null) {
        appInfo = dbInfo;
      }
    }
    // 数据库中没有本地文件路径时从需要更新的列表中取
    if (StringUtils.isEmpty(appInfo.localFilePath)) {
      // Fallback for a row without a stored path: the path is taken from app entries in the list,
      // and the last non-empty one wins.
      List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
      newAllNeedDownInfos.addAll(allNeedDownInfos);
      for (UpdateInfo info : newAllNeedDownInfos) {
        if (info.updateType == UpdateInfo.UPDATE_TYPE_APP && !StringUtils.isEmpty(info.localFilePath)) {
          appInfo.localFilePath = info.localFilePath;
        }
      }
    }
    // Recomputed on every call from the running version, so a stale stored flag is never returned.
    appInfo.isNeedUpdate = isLower(AppLib.getInstance().appVer, appInfo.version);
    return appInfo;
  }

  /**
   * 获得相机对应的需要更新的升级信息
   */
  public UpdateInfo getDevUpdateInfo(Device dev) {
    // Returns the first entry whose model matches the camera model ignoring case, or null. E-dog
    // models are not considered.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      if (dev.model.equalsIgnoreCase(info.model)) {
        return info;
      }
    }
    return null;
  }

  /**
   * 获得已下载完成的升级文件大小
   */
  public long getHasUpdateFileDownedFileSize() {
    // Counts only files marked as downloaded, per the upgrade type. Example: a BOTH entry with a
    // 30 000 000-byte full file downloaded and a small file not yet downloaded adds 30 000 000.
    long downedSize = 0;
    for (UpdateInfo info : allNeedDownInfos) {
      int type = judgeDeviceUpgradeType(info);
      if (type == UpdateMgr.BOTH_UPDATE_TYPE) {
        if (info.isDownload) {
          downedSize += info.fileSize;
        }
        if (info.isPartDownload) {
          downedSize += info.partFileSize;
        }
      } else if (type == UpdateMgr.PART_UPDATE_TYPE) {
        if (info.isPartDownload) {
          downedSize += info.partFileSize;
        }
      } else if (type == UpdateMgr.SDK_UPDATE_TYPE && info.isDownload) {
        downedSize += info.fileSize;
      }
    }
    return downedSize;
  }

  /**
   * 获得显示的更新信息，可指定相机
   */
  public String getUpdateShowInfo(String noDesDefault, Device dev) {
    // Builds the update text as the app section, then camera sections, then e-dog sections,
    // whatever the list order. A null dev includes every entry. Literal "\n" sequences in
    // descriptions become real line breaks, and noDesDefault fills any empty description.
    StringBuilder btSb = new StringBuilder();
    StringBuilder camSb = new StringBuilder();
    String appDes = "";
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
      for (UpdateInfo info : newAllNeedDownInfos) {
         if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
           if(GlobalConfig.appMode.getUpdateModel().equals(info.model)){
             String des = getDesByLanguage(info);
             if (StringUtils.isEmpty(des)) {
               appDes = "App" + "\n-----------------\n" + noDesDefault + "\n";
             } else {
               String desStr = des.replace("\\n", "\n");
               appDes = "App" + "\n- - - - - - - - - - - - - - -\n" + desStr + "\n";
             }
           }
         }else if(info.updateType == UpdateInfo.UPDATE_TYPE_EDOG){
           // With a device given, an e-dog entry must match its e-dog model, and the camera's own
           // version (not eDogVersion) must compare lower.
           if(dev != null && !info.model.equals(dev.eDogModel)){
             continue;
           }
           if(dev != null && !isLower(dev.version, info.version)){
             continue;
           }
           btSb.append("\n"+info.model+"\n- - - - - - - - - - - - - - -\n");
           String des = getDesByLanguage(info);
           if (StringUtils.isEmpty(des)) {
             btSb.append(noDesDefault);
            } else {
              String desStr = des.replace("\\n", "\n");
              btSb.append(desStr);
           }
           btSb.append("\n");
         }else{
           // With a device given, a camera entry must match its model and have a higher version;
           // otherwise it is left out.
           if(dev != null && !info.model.equals(dev.model)){
             continue;
           }
           if(dev != null && !isLower(dev.version, info.version)){
             continue;
           }
           // The display name rewrites part of the model depending on the app mode before the
           // custom-version mapping is applied.
           String devModel = info.model;
           if(devModel.contains("BelteTix")){
             if(GlobalConfig.appMode != APP_MODE.Custom_geometry){
               devModel = devModel.replace("BelteTix", "Halo");
             }else{
               devModel = devModel.replace("BelteTix", "").trim();
             }
           }
           //海外版型号做本地转换
           devModel = getSpecialOverseaShowMode( devModel);
           camSb.append("\n" + devModel + "\n- - - - - - - - - - - - - - -\n");
           String des = getDesByLanguage(info);
           if (StringUtils.isEmpty(des)) {
             camSb.append(noDesDefault);
            } else {
              String desStr = des.replace("\\n", "\n");
              camSb.append(desStr);
           }
           camSb.append("\n");
         }
      }
      //内置sd卡机器需要检测从机
      if(dev != null && dev.isAssociaParentSelf()){
        // Hosts that carry a slave with a built-in card also list the slave's camera and e-dog
        // entries. When there is no slave every entry is skipped.
        Device slaveDev = dev.getSlaveDev();
        newAllNeedDownInfos = new ArrayList<UpdateInfo>();
        newAllNeedDownInfos.addAll(allNeedDownInfos);
        for (UpdateInfo info : newAllNeedDownInfos) {
           if(info.updateType == UpdateInfo.UPDATE_TYPE_EDOG){
             if(slaveDev == null || !info.model.equals(slaveDev.eDogModel)){
               continue;
             }
             if(slaveDev != null && !isLower(slaveDev.version, info.version)){
               continue;
             }
             btSb.append("\n"+info.model+"\n- - - - - - - - - - - - - - -\n");
             String des = getDesByLanguage(info);
             if (StringUtils.isEmpty(des)) {
               btSb.append(noDesDefault);
              } else {
                String desStr = des.replace("\\n", "\n");
                btSb.append(desStr);
             }
             btSb.append("\n");
           }else{
             if(slaveDev == null || !info.model.equals(slaveDev.model)){
               continue;
             }
             if(slaveDev != null && !isLower(slaveDev.version, info.version)){
               continue;
             }
             // Only the first fixed mapping of getSpecialOverseaShowMode is applied to the slave's
             // model; the other rewrites are not.
             String devModel = "BelteTix M6_Overseas".equals(info.model) ? "BelteTix M4" : info.model;
             camSb.append("\n"+devModel+"\n- - - - - - - - - - - - - - -\n");
             String des = getDesByLanguage(info);
             if (StringUtils.isEmpty(des)) {
               camSb.append(noDesDefault);
              } else {
                String desStr = des.replace("\\n", "\n");
                camSb.append(desStr);
             }
             camSb.append("\n");
           }
        }
      }
      // When nothing matched, the result is the empty string.
      return appDes + camSb.toString() + btSb.toString();
  }

  /**
   * 海外版及定制版型号转换为显示的型号
   */
  private String getSpecialOverseaShowMode(String origin) {
    // Empty input gives "". Two fixed models map to fixed display names. Other models pass through
    // unless a custom version applies.
    if (StringUtils.isEmpty(origin)) return "";
    if ("BelteTix M6_Overseas".equals(origin)) {
      return "BelteTix M4";
    } else if ("BelteTix M6Plus_Overseas".equals(origin)) {
      return "BelteTix M4Plus";
    }
    //定制版本将型号中的特征字符之前的部分替换为定制前缀
    if(GlobalConfig.isCustomVersion()){
      // Example with made-up values: prefix "P ", characteristic "K" and origin "AB K1" give
      // indexOf 3, so the result is "P K1".
      String customSO_name = "";
      String customKEY_name = "";
      if(GlobalConfig.appMode == APP_MODE.Custom_silent_witness){
        customSO_name = SILENT_WITNESS_PREFIX;
        customKEY_name = SILENT_WITNESS_CHARACTERISTIC;
      }else if(GlobalConfig.appMode == APP_MODE.Custom_kpt_860){
        customSO_name = KAPTURE_KPT_PREFIX;
        customKEY_name = KAPTURE_KPT_CHARACTERISTIC;
      }
      if(!StringUtils.isEmpty(customSO_name)&&!StringUtils.isEmpty(customKEY_name)
          &&origin.indexOf(customKEY_name)!= -1){
        return customSO_name+origin.substring(origin.indexOf(customKEY_name));
      }else if(GlobalConfig.appMode == APP_MODE.Custom_saic){
        // Reached only when no characteristic matched. In this custom mode the name is hidden by
        // returning "".
        return "";
      }
    }
    return origin;
  }

  /**
   * 对升级文件状态进行无效化处理
   */
  private void invalidUpdateInfo(UpdateInfo info, int type) {
    // Only PART_UPDATE_TYPE marks the small file. Any other value, including 0 and 3, marks the
    // full file.
    if (type == PART_UPDATE_TYPE) {
      info.fileInvalid(2);
    } else {
      info.fileInvalid(1);
    }
  }

  /**
   * 当前String1是否小于String2
   */
  public static boolean isLower(String camer1, String camer2) {
    // An empty current version counts as lower, so a device that reports no version is always
    // offered the package. An empty target version never counts as newer. When both are empty the
    // result is true, because the first test wins. Otherwise the result is true only for a
    // negative CommonUtil.versionCompare.
    if (StringUtils.isEmpty(camer1)) return true;
    if (StringUtils.isEmpty(camer2)) return false;
    int compareCode = CommonUtil.versionCompare(camer1, camer2);
    VLog.v(TAG, "isLower curVer = " + camer1 + ",inVer = " + camer2 + ",  CommonUtil.versionCompare rst = " + compareCode);
    if (compareCode < 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 获得应用所有需要更新升级文件的总大小
   */
  public long getAllNeedDownFileSize() {
    // Sums only files still to fetch, because finished files are left out when getNeedDownFiles is
    // called with false.
    long fileSize = 0;
    List<FileLoadInfo> needDownFiles = getNeedDownFiles(false);
    for (FileLoadInfo file : needDownFiles) {
      fileSize = fileSize + file.fileSize;
    }
    return fileSize;
  }

  /**
   * 获得应用升级的文件大小
   */
  public long getAppUpdateFileSize() {
    // Uses the stored row rather than the list, so the size is known even when the app is current.
    // Returns 0 without a row.
    UpdateInfo appUpdateInfo = updateDao.queryByModel(GlobalConfig.appMode.getUpdateModel());
    return appUpdateInfo != null ? appUpdateInfo.fileSize : 0;
  }

  /**
   * 获得需要下载或是升级的相机固件
   */
  public List<FileLoadInfo> getNeedDownFiles(boolean all) {
    // For BOTH the small file is listed before the full file. Passing true lists every file of
    // every needed entry, whether downloaded or not.
    List<FileLoadInfo> fileInfos = new ArrayList<>();
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      int type = judgeDeviceUpgradeType(info);
      if (type == UpdateMgr.BOTH_UPDATE_TYPE) {
        addLoadInfos(fileInfos, info, PART_UPDATE_TYPE, all);// 升级最新的步骤文件
        addLoadInfos(fileInfos, info, SDK_UPDATE_TYPE, all);// 升级最新的固件文件
      } else if (type == UpdateMgr.PART_UPDATE_TYPE) {
        addLoadInfos(fileInfos, info, PART_UPDATE_TYPE, all);// 升级最新的步骤文件
      } else if (type == UpdateMgr.SDK_UPDATE_TYPE) {
        addLoadInfos(fileInfos, info, SDK_UPDATE_TYPE, all);// 升级最新的固件文件
      }
    }
    return fileInfos;
  }

  /**
   * A file is left out only when its local path is set, the file exists, its downloaded flag is
   * set and all is false. For example, an existing small file whose flag is false is still listed.
   */
  private void addLoadInfos(List<FileLoadInfo> fileInfos, UpdateInfo info, int type, boolean all) {
    FileLoadInfo fli = new FileLoadInfo();
    if (type == UpdateMgr.PART_UPDATE_TYPE) {
      fli.fileSize = info.partFileSize;
      fli.loadSize = info.curPartDownloadSize;
      fli.localPath = info.localPartFilePath;
      fli.remotePath = info.downPartLoadUrl;
      if (fli.localPath != null && new File(info.localPartFilePath).exists() && (info.isPartDownload) && !all) {
        return;
      } else {
        fileInfos.add(fli);
      }
    } else if (type == UpdateMgr.SDK_UPDATE_TYPE) {
      fli.fileSize = info.fileSize;
      fli.loadSize = info.curDownloadSize;
      fli.localPath = info.localFilePath;
      fli.remotePath = info.downloadUrl;
      if (fli.localPath != null && new File(info.localFilePath).exists() && (info.isDownload) && !all) {
        return;
      } else {
        fileInfos.add(fli);
      }
    }
  }

  /**
   * 判断当前应用所有需要升级的文件是否已经升级成功
   */
  public boolean isAllUpdateFileReady() {
    // An empty list gives true. Otherwise every entry must report its files downloaded for the
    // type judged from the current devices.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      int updateType = judgeDeviceUpgradeType(info);
      VLog.d(TAG, "isAllUpdateFileReady updateType:" + updateType + "  info:" + info.toString());
      if (!info.isUdpateDowned(updateType)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 判断当前相机是否需要进行升级
   */
  public boolean isDevNedUpdate(Device dev) {
    VLog.d(TAG, "isDevNedUpdate:" + allNeedDownInfos.toString());
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      // Matches either the camera model or the e-dog model, ignoring case, and does not compare
      // versions.
      if ((dev.model != null && dev.model.equalsIgnoreCase(info.model)) || (dev.eDogModel != null && dev.eDogModel.equalsIgnoreCase(info.model))) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断版本更新是否对相机有影响
   */
  public boolean isOnlyDevNedUpdate(Device localDev) {
    // Matches only the camera model. It is used by isDeviceNedForUpdateTip for host and slave
    // alike.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      if (localDev.model.equalsIgnoreCase(info.model)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断相机是否需要升级提示（强制升级）
   */
  public boolean isDeviceNedForUpdateTip(Device dev) {
    // 未关联的设备
    if (dev != null && !dev.isAssociated() && dev.isNeedForceUpdate() && this.isOnlyDevNedUpdate(dev)) {
      return true;
    }
    
    // 内置sd卡设备检测从机是否需要更新
    if (dev != null && dev.isAssociaParentSelf() && 
        ((dev.isNeedForceUpdate() && this.isOnlyDevNedUpdate(dev)) || (dev.getSlaveDev().isNeedForceUpdate() && this.isOnlyDevNedUpdate(dev.getSlaveDev()))))
      return true;
    
    // 从机自身需要更新
    if (dev != null && dev.isAssociaChildSelf() && dev.isNeedForceUpdate() && this.isOnlyDevNedUpdate(dev))
      return true;

    // Reached when none of the three cases holds: an unassociated device forced to update, a host
    // whose own or slave's forced update is listed, or a slave that itself is forced and listed.
    return false;
  }

  /**
   * 判断相机固件是否需要升级
   */
  public boolean isDeviceNeedUpdate(Device info) {
    // Reads the stored row, not the list, so a package dropped from the list still counts.
    // uploadDeviceFw uses this to choose between camera and e-dog files.
    UpdateInfo app = updateDao.queryByModel(info.model);
    return app != null && isLower(info.version, app.version);
  }

  /**
   * 判断相机的e-dog是否需要升级
   */
  public boolean judgeDevcieNeedEdogUp(Device dev) {
    // All of the following must hold: e-dog model equal, device online, e-dog version lower, entry
    // valid, and the SD card able to install.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      if (info.model.equals(dev.eDogModel) && dev.isOnLine && isLower(dev.eDogVersion, info.version)
          && !isUpdateInfoInvalid(info) && dev.isSdCardCanInstall()) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断相机是否需要升级
   */
  public boolean judgeDeviceNeedUpdate(Device dev) {
    // The model must be equal (case-sensitive), the device connected and online, the version
    // lower, and the SD card able to install.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      // 只要描述名称一致，并且当前版本小于文件版本
      if (info.model.equals(dev.model) && dev.isConnected && dev.isOnLine && isLower(dev.version, info.version) && dev.isSdCardCanInstall()) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断相机需要撒子升级的类型。（升级类型分为：UpdateMgr.SDK_UPDATE_TYPE，UpdateMgr.PART_UPDATE_TYPE，UpdateMgr.BOTH_UPDATE_TYPE）
   */
  public int judgeDeviceUpgradeType(UpdateInfo info) {
    // No device list gives the full-file type. Devices are matched by camera model ignoring case.
    List<Device> devs = AppLib.getInstance().devMgr.getDevs();
    if (null == devs) return UpdateMgr.SDK_UPDATE_TYPE;
    // 获得当前的型号相机
    List<Device> minDevs = new ArrayList<Device>();
    for (Device camer : devs) {
      if (info.model.equalsIgnoreCase(camer.model)) {
        minDevs.add(camer);
      }
    }
    boolean isSdkUp = false;
    boolean isPartUp = false;
    for (Device cr : minDevs) {
      // Example with part version 2.0 and full version 2.3: a device at 1.5 needs the full file,
      // 2.1 needs the small file, and 2.3 needs nothing. Devices at 1.5 and 2.1 together give BOTH
      // (3). An empty part version always means the full file.
      if (StringUtils.isEmpty(info.partVersion) || isLower(cr.version, info.partVersion)) {
        isSdkUp = true;
      } else if (!cr.version.equalsIgnoreCase(info.version)) {// 版本等于小版本就不需要进行更新
        isPartUp = true;
      }
    }

    // When no device matched, or every device was already current, the result falls back to the
    // full-file type.
    if (isSdkUp && isPartUp) {
      return UpdateMgr.BOTH_UPDATE_TYPE;
    } else if (isSdkUp && !isPartUp) {
      return UpdateMgr.SDK_UPDATE_TYPE;
    } else if (!isSdkUp && isPartUp) {
      return UpdateMgr.PART_UPDATE_TYPE;
    } else {
      return UpdateMgr.SDK_UPDATE_TYPE;
    }
  }

  /**
   * 获得对应语言的描述内容
   */
  private String getDesByLanguage(UpdateInfo info) {
    // Uses the exact locale string from LanguageMgr. An unsupported locale or an empty translation
    // falls back to the generic des text.
    String content = "";
    String lang = LanguageMgr.getAppLanStr();
    if ("en_US".equals(lang)) {
      content = info.desEn;
    } else if ("zh_CN".equals(lang)) {
      content = info.desCn;
    } else if ("zh_TW".equals(lang)) {
      content = info.desCnt;
    } else if ("ru_RU".equals(lang)) {
      content = info.desRu;
    } else if ("pt_PT".equals(lang)) {
      content = info.desPt;
    } else if ("es_ES".equals(lang)) {
      content = info.desEs;
    } else if ("de_DE".equals(lang)) {
      content = info.desDe;
    } else if ("it_IT".equals(lang)) {
      content = info.desIt;
    } else if ("fr_FR".equals(lang)) {
      content = info.desFr;
    }
    if (StringUtils.isEmpty(content)) {
      content = info.des;
    }
    return content;
  }

  /**
   * 从服务器获得相机的升级信息，结果写入传入的列表
   * @return 服务器返回的错误码，解析失败返回-1
   */
  private int upateVersionCheck(List<UpdateInfo> updateInfos) {
    // A server fault code other than 0 is returned as is and leaves the entries untouched.
    SvrRstWrapper rst = null;
    rst = updateNao.udpateVersionCheck(updateInfos);

    if (rst.faultNo == 0) {
      try {
        JSONObject json = new JSONObject((String) rst.obj);
        JSONArray dataArr = json.getJSONArray("data");
        for (int i = 0; i < dataArr.length(); i++) {
          JSONObject modleObj = dataArr.getJSONObject(i);
          String model = modleObj.getString("model");
          // Every query entry with the same model (ignoring case) is filled, so two cameras of one
          // model both receive the reply.
          for (UpdateInfo ui : updateInfos) {
            if (ui.model == null || !ui.model.equalsIgnoreCase(model)) continue;
            // 找到更新的剩余信息
            ui.version = modleObj.getString("version");
            ui.downloadUrl = modleObj.getString("bigPath");
            ui.fileSize = modleObj.getLong("bigSize");
            ui.md5Code = modleObj.getString("bigMd5");
            ui.bigUpdateTime = modleObj.getLong("bigTime");
            // getString and getLong throw when a key is missing. The method then returns -1, while
            // entries already filled from earlier array elements keep their new values.
            ui.partVersion = modleObj.getString("bigSmallSplit");
            ui.downPartLoadUrl = modleObj.getString("smallPath");
            ui.partFileSize = modleObj.getLong("smallSize");
            ui.md5PartCode = modleObj.getString("smallMd5");
            ui.smallUpdateTime = modleObj.getLong("smallTime");

            // 描述信息
            ui.suggest = modleObj.optInt("suggest");
            ui.des = modleObj.getString("desc");
            ui.desEn = modleObj.getString("descEn");
            ui.desFr = modleObj.getString("descFr");
            ui.desCn = modleObj.getString("descCn");
            ui.desCnt = modleObj.getString("descTw");
            ui.desIt = modleObj.getString("descIt");
            ui.desPt = modleObj.getString("descPt");
            ui.desEs = modleObj.getString("descEs");
            ui.desRu = modleObj.getString("descRu");
            ui.desDe = modleObj.getString("descDe");
          }
        }
        try {
          // An empty data array means the server has nothing to offer, so all stored rows are
          // dropped. A failure here is only logged and does not change the result.
          if (dataArr.length() == 0) {
            VLog.v(TAG, "upateVersionCheck no update");
            updateDao.deleteAll();
          }
        } catch (Throwable e) {
          VLog.e(TAG, "upateVersionCheck no update", e);
        }
      } catch (JSONException e1) {
        VLog.e(TAG, e1);
        return -1;
      }
    }
    // Reaching this line means the parse succeeded, so this returns 0.
    return rst.faultNo;
  }

  /**
   * 获得需要进行版本检测的url地址
   * @return 需要进行版本检测的地址的列表
   */
  private Set<String> getUpdateDesFileUrl(List<Device> devs) {
    // The set removes duplicate URLs. In one custom mode each device's update source URL is added,
    // and the default description URL is always added.
    Set<String> updateDesFileUrls = new HashSet<String>();
    if (GlobalConfig.appMode == APP_MODE.Custom_DOD) {
      for (Device dev : devs) {
        if (!StringUtils.isEmpty(dev.updateSourceUrl)) {
          updateDesFileUrls.add(dev.updateSourceUrl);
        }
      }
    }
    updateDesFileUrls.add(UpdateContast.UPDATE_VER_URL);
    return updateDesFileUrls;
  }


  /**
   * 解析版本描述文件中的升级信息
   */
  private List<UpdateInfo> phraseUpdateInfo(File file, String wsUrl) {
    // A description file is parsed in the NVT format only in that custom mode and only when its
    // file name is not fw_version.xml; all others use the standard format.
    List<UpdateInfo> infoAll = null;
    // Nvt平台需要解析的方式其它定制不太一样。
    if (GlobalConfig.appMode == APP_MODE.Custom_DOD && !FileUtils.getFileName(wsUrl).equalsIgnoreCase("fw_version.xml")) {
      infoAll = phraseNvtUpdateInfo(file, wsUrl);
    } else {
      infoAll = phraseVYUpdateInfo(file, wsUrl);
    }
    return infoAll;
  }


  /**
   * 获得特定的Nvt的解析升级文件的信息
   * 
   */
  private List<UpdateInfo> phraseNvtUpdateInfo(File file, String wsUrl) {
    // Produces at most one camera entry. Its model is the description URL, which is what the
    // custom-mode matching compares with device.updateSourceUrl. Parse errors are logged and the
    // entries collected so far are returned.
    List<UpdateInfo> infoAll = new ArrayList<UpdateInfo>();
    XmlPullParser pullParser = null;
    FileInputStream in = null;
    UpdateInfo info = new UpdateInfo();
    info.updateType = UpdateInfo.UPDATE_TYPE_CAMERA;
    String curName = "";
    try {
      XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
      pullParser = pullFactory.newPullParser();
      in = new FileInputStream(file);
      pullParser.setInput(in, "UTF-8");
      while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (pullParser.getEventType() == XmlPullParser.START_TAG) {
          curName = pullParser.getName();
          if ("FilePath".equalsIgnoreCase(curName)) {
            info.downloadUrl = pullParser.nextText().trim();
            info.fileName = FileUtils.getFileName(info.downloadUrl);
            info.model = wsUrl;
          } else if ("Version".equalsIgnoreCase(curName)) {
            info.version = pullParser.nextText().trim();
          } else if ("CheckValue".equalsIgnoreCase(curName)) {
            pullParser.nextText().trim();
          } else if ("CheckMethord".equalsIgnoreCase(curName)) {
            pullParser.nextText();
          } else if ("des".equalsIgnoreCase(curName)) {
            info.des = pullParser.nextText().trim();
          } else if ("size".equalsIgnoreCase(curName)) {
            try {
              info.descSize = Long.parseLong(pullParser.nextText().trim());
              // Example: a size of 2048 gives descSize 2048 and fileSize 2 048 000.
              info.fileSize = info.descSize * 1000l;
            } catch (Exception e) {
              VLog.e(TAG, "", e);
            }
          }
        } else if (pullParser.getEventType() == XmlPullParser.END_TAG
            && !StringUtils.isEmpty(info.downloadUrl) && !StringUtils.isEmpty(info.version)) {
          // 防止错误数据插入数据库
          infoAll.add(info);
          // Stops at the first end tag once both the URL and the version are known. Elements after
          // that point, such as des or size, are not read.
          break;
        }
        pullParser.next();
      }
    } catch (Exception e) {
      VLog.e(TAG, e);
    } finally {
      IoUtils.closeSilently(in);
    }

    return infoAll;
  }

  /**
   * 解析vyou格式的升级文件信息
   */
  private List<UpdateInfo> phraseVYUpdateInfo(File file, String wsUrl) {
    // Creates one entry per model element. The name attribute sets the model, and its prefix sets
    // the type: app for "camera_app_android", e-dog for "e-dog", camera for anything else. Child
    // elements are read only inside a model element. The closing model tag stores the entry and
    // starts a new one. After an exception the entries already closed are returned.
    List<UpdateInfo> infoAll = new ArrayList<UpdateInfo>();
    XmlPullParser pullParser = null;
    FileInputStream in = null;
    UpdateInfo info = new UpdateInfo();
    String curName = "";
    boolean isRightModelNode = false;
    try {
      VLog.v(TAG, "LanguageMgr.getAppLanStr() = " + LanguageMgr.getAppLanStr());

      XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
      pullParser = pullFactory.newPullParser();
      in = new FileInputStream(file);
      pullParser.setInput(in, "UTF-8");
      while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (pullParser.getEventType() == XmlPullParser.START_TAG) {
          if ("model".equalsIgnoreCase(pullParser.getName())) {
            info.model = pullParser.getAttributeValue("", "name").trim();
            // 根据型号前缀区分app、e-dog和相机
            if (info.model.startsWith("camera_app_android"))
              info.updateType = UpdateInfo.UPDATE_TYPE_APP;
            else if (info.model.startsWith("e-dog"))
              info.updateType = UpdateInfo.UPDATE_TYPE_EDOG;
            else info.updateType = UpdateInfo.UPDATE_TYPE_CAMERA;
            isRightModelNode = true;
          }
          // The flag stays true until the model end tag, so children of the current model keep
          // filling the same entry.
          if (isRightModelNode) {
            curName = pullParser.getName();
            if ("file_name".equalsIgnoreCase(curName)) {
              info.fileName = pullParser.nextText().trim();
              info.downloadUrl = UpdateContast.UPDATE_URL_PRE + info.fileName;
            } else if ("version".equalsIgnoreCase(curName)) {
              info.version = pullParser.nextText().trim();
            } else if ("md5".equalsIgnoreCase(curName)) {
              info.md5Code = pullParser.nextText().trim();
            } else if ("des".equalsIgnoreCase(curName)) {
              info.des = pullParser.nextText().trim();
            } else if ("des_en".equalsIgnoreCase(curName)) {
              info.desEn = pullParser.nextText().trim();
            } else if ("des_fr".equalsIgnoreCase(curName)) {
              info.desFr = pullParser.nextText().trim();
            } else if ("des_cn".equalsIgnoreCase(curName)) {
              info.desCn = pullParser.nextText().trim();
            } else if ("des_cnt".equalsIgnoreCase(curName)) {
              info.desCnt = pullParser.nextText().trim();
            } else if ("des_it".equalsIgnoreCase(curName)) {
              info.desIt = pullParser.nextText().trim();
            } else if ("des_pt".equalsIgnoreCase(curName)) {
              info.desPt = pullParser.nextText().trim();
            } else if ("des_es".equalsIgnoreCase(curName)) {
              info.desEs = pullParser.nextText().trim();
            } else if ("des_de".equalsIgnoreCase(curName)) {
              info.desDe = pullParser.nextText().trim();
            } else if ("des_ru".equalsIgnoreCase(curName)) {
              info.desRu = pullParser.nextText().trim();
            } else if ("size".equalsIgnoreCase(curName)) {
              try {
                info.descSize = Long.parseLong(pullParser.nextText().trim());
                info.fileSize = info.descSize * 1000l;
              } catch (Exception e) {
                VLog.e(TAG, "", e);
              }

            } else if ("part_file_name".equalsIgnoreCase(curName)) {
              info.filePartName = pullParser.nextText().trim();
              info.downPartLoadUrl = UpdateContast.UPDATE_URL_PRE + info.filePartName;
            } else if ("part_version".equalsIgnoreCase(curName)) {
              info.partVersion = pullParser.nextText().trim();
            } else if ("part_md5".equalsIgnoreCase(curName)) {
              info.md5PartCode = pullParser.nextText().trim();
            } else if ("part_size".equalsIgnoreCase(curName)) {
              try {
                info.descPartSize = Long.parseLong(pullParser.nextText().trim());
                info.partFileSize = info.descPartSize * 1000l;
              } catch (Exception e) {
                VLog.e(TAG, "", e);
              }
            }
          }
        } else if (pullParser.getEventType() == XmlPullParser.END_TAG) {
          // An entry is stored even when its children gave no URL. Callers drop such entries
          // through isUpdateInfoInvalid.
          if ("model".equalsIgnoreCase(pullParser.getName())) {
            infoAll.add(info);
            info = new UpdateInfo();
            isRightModelNode = false;
          }
        }
        pullParser.next();
      }
    } catch (Exception e) {
      VLog.e(TAG, e);
    } finally {
      IoUtils.closeSilently(in);
    }

    return infoAll;
  }

  /**
   * 校验下载的固件文件是否正确，服务器未提供校验码时不校验
   */
  public static boolean isUpdateFwCorrect(UpdateInfo info, int type) {
    // The file is looked up under the temp cache by the stored name for the type. A name that
    // resolves outside the cache is rejected before anything is read.
    File fwFile = null;
    if (type == PART_UPDATE_TYPE) {
      fwFile = new File(StorageMgr.CACHE_PATH_TEMP + info.filePartName);
    } else {
      fwFile = new File(StorageMgr.CACHE_PATH_TEMP + info.fileName);
    }
    if (!isInCacheDir(fwFile)) {
      return false;
    }

    VLog.v(TAG, "fwFile.getAbsolutePath():" + fwFile.getAbsolutePath() + " type:" + type);
    if (fwFile.exists()) {
      // Types 0 and 1 without a server MD5, or type 2 without a part MD5, are accepted as soon as
      // the file exists.
      if ((type == 0 || type == 1) && StringUtils.isEmpty(info.md5Code)) {
        return true;
      }
      if (type == 2 && StringUtils.isEmpty(info.md5PartCode)) {
        return true;
      }
      String fileMd5 = MD5Utils.getFileMd5(fwFile);
      VLog.v(TAG, StorageMgr.CACHE_PATH_TEMP + info.fileName + "--md5:::file:" + fileMd5 + ", server:" + info.md5Code + " ver.md5PartCode" + info.md5PartCode);
      // MD5s are compared ignoring case. Any other type, such as 3, is hashed but never matches,
      // so it returns false.
      if ((type == 0 || type == 1) && info.md5Code.equalsIgnoreCase(fileMd5)) {
        return true;
      } else if (type == 2 && info.md5PartCode.equalsIgnoreCase(fileMd5)) {
        return true;
      }
    } else {
      return false;
    }
    return false;
  }

  /**
   * 判断文件是否位于缓存目录之内
   */
  private static boolean isInCacheDir(File file) {
    // Canonical paths resolve "..", so a name like "../x" lands outside the base. The separator
    // suffix keeps a sibling such as "/c/tempX" from passing for the base "/c/temp". An
    // IOException gives false.
    try {
      String base = new File(StorageMgr.CACHE_PATH_TEMP).getCanonicalPath();
      String path = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(prefix);
    } catch (IOException e) {
      VLog.e(TAG, e);
      return false;
    }
  }

  /**
   * 判断设备是否需要升级
   */
  public boolean isHasEdogNedUpdate(Device dev) {
    // Reads the stored row for the e-dog model; a missing or invalid row gives false.
    UpdateInfo info = updateDao.queryByModel(dev.eDogModel);
    if (info == null || isUpdateInfoInvalid(info)) {
      return false;
    }
    return isLower(dev.eDogVersion, info.version);
  }

  /**
   * 判断设备是否需要升级
   * @return
   */
  public boolean isHasDeviceNeedUpdate() {
    // True when any camera or e-dog entry has at least one of its files downloaded.
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      if ((info.isDownload || info.isPartDownload) && (info.updateType == UpdateInfo.UPDATE_TYPE_EDOG || info.updateType == UpdateInfo.UPDATE_TYPE_CAMERA)) {
        return true;
      }
    }
    return false;
  }

  public void startAsynDownloadFw(final UpdateInfo info) {
    VThreadPool.start(new VRunnable("startDownloadFw") {
      @Override
      public void vrun() {

      }
    });
  }

  /**
   * 异步下载所有需要更新的文件
   */
  public void startAsynDownloadAllUpdate() {
    // Checked here and again on the worker thread, which then sets the flag.
    if (isDownloading) {
      return;
    }
    VThreadPool.start(new VRunnable("downall_updatefile") {
      @Override
      public void vrun() {
        downAllDeviceUpdateFile();
      }
    });
  }

  /**
   * 下载所有更新的固件，并对更新数据库数据
   */
  private void downAllDeviceUpdateFile() {
    // An empty list returns before the flag is set. Each startDownloadFw call is made in turn on
    // this one thread.
    if (isDownloading) {
      return;
    }
    if (allNeedDownInfos.isEmpty()) {
      return;
    }
    isDownloading = true;
    List<UpdateInfo> newAllNeedDownInfos = new ArrayList<UpdateInfo>();
    newAllNeedDownInfos.addAll(allNeedDownInfos);
    // Sorting a copy uses UpdateInfo's own ordering and leaves the shared list as it was.
    Collections.sort(newAllNeedDownInfos);
    for (UpdateInfo info : newAllNeedDownInfos) {
      // 已下载完成的跳过
      if(info.isDownload && info.partVersion.equals("")){
        continue;
      }

      if(!"".equals(info.partVersion) && info.isDownload && info.isPartDownload){
        continue;
      }
      // With no part version the type 0 is passed, which startDownloadFw treats as the full file.
      if("".equals(info.partVersion)){
        startDownloadFw(info, 0);
        continue;
      }

      // The type comes from the connected devices, so only the files that some device can use are
      // fetched.
      int type = judgeDeviceUpgradeType(info);
      VLog.d(TAG, "downType:" + type);
      if (type == UpdateMgr.BOTH_UPDATE_TYPE) {
        if (!info.isDownload) {
          startDownloadFw(info, SDK_UPDATE_TYPE);
        }
        if (!info.isPartDownload) {
          startDownloadFw(info, PART_UPDATE_TYPE);
        }
      } else if (type == UpdateMgr.PART_UPDATE_TYPE) {
        if (!info.isPartDownload) {
          startDownloadFw(info, PART_UPDATE_TYPE);
        }
      } else if (type == UpdateMgr.SDK_UPDATE_TYPE) {
        if (!info.isDownload) {
          startDownloadFw(info, SDK_UPDATE_TYPE);
        }
      }
    }

    // Sent after the loop whether or not any file succeeded. Per-file errors go to
    // uiUpdateFileDownListener.
    AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE, null);
    notifyMessage(GlobalMsgID.UPDATE_ALL_DOWN_FINISH, null);
    isDownloading = false;
  }

  /**
   * 下载应用固件的固件信息 info中的下载位置路径等相关信息要与download中的一致。
   * @param type 2表示UpdateMgr.PART_UPDATE_TYPE，其它表示下载完整文件
   */
  public void startDownloadFw(final UpdateInfo updateInfo, final int type) {
    // Returns silently while the app package is downloading, in one custom app mode, or when
    // updates are unsupported.
    VLog.d(TAG, "startDownloadFw info:" + updateInfo.toString() + "  type:" + type);
      if (isDownAppFileing || GlobalConfig.appMode == APP_MODE.Custom_philips || !GlobalConfig.isSupportUpdate()) {
        return;
      }

      final File targetFile ;
      if (type == UpdateMgr.PART_UPDATE_TYPE) {
        targetFile = new File(StorageMgr.CACHE_PATH_TEMP + updateInfo.filePartName);
      } else {
        targetFile = new File(StorageMgr.CACHE_PATH_TEMP + updateInfo.fileName);
      }
      // A file name that resolves outside the cache marks the file invalid and reports an error
      // with code 4097 to the UI listener instead of downloading.
      if (!isInCacheDir(targetFile)) {
        VLog.e(TAG, "startDownloadFw invalid target path:" + targetFile.getPath());
        invalidUpdateInfo(updateInfo, type);
        if (uiUpdateFileDownListener != null)
          uiUpdateFileDownListener.onDownError(new TransportException(4097));
        return;
      }
      // The flag becomes true only for the app's own package, so camera downloads never block
      // other calls.
      isDownAppFileing = updateInfo.model.equals(GlobalConfig.appMode.getUpdateModel());
      // The listener copies progress, errors and results into updateInfo. The finally block below
      // then writes updateInfo to the database.
      DownloadProgressListener listener = new DownloadProgressListener() {
        @Override
        public boolean isInterrupt() {
          return false;
        }

        @Override
        public void onDownError(TransportException tex) {
          if (type == UpdateMgr.PART_UPDATE_TYPE) {
            updateInfo.partDownErrcode = tex.errCode;
            updateInfo.partDownLoadStatus = UpdateInfo.DOWN_ERR;
          } else {
            updateInfo.downErrcode = tex.errCode;
            updateInfo.downLoadStatus = UpdateInfo.DOWN_ERR;
          }
          invalidUpdateInfo(updateInfo, type);
          VLog.e(TAG, updateInfo.fileName + " onDownError " + tex.errCode, tex);
          if (uiUpdateFileDownListener != null)
            uiUpdateFileDownListener.onDownError(tex);
        }

        @Override
        public void onFinish(String savePath) {
          // The block ids and sizes are stored per file type and passed back into the
          // ParallelDownloader constructor on the next attempt for that file.
          String[] blockStr = fwLoader.getBlockIdsAndSizes();
          if(type == UpdateMgr.PART_UPDATE_TYPE){
            updateInfo.blockPartId = blockStr[0];
            updateInfo.blockPartDownSize = blockStr[1];
          }else{
            updateInfo.blockId = blockStr[0];
            updateInfo.blockDownSize = blockStr[1];
          }
          //文件下载完成校验MD5，若md5校验有误需重新下载
          if(updateInfo.downLoadStatus != UpdateInfo.DOWN_STOP){
            if (type == UpdateMgr.PART_UPDATE_TYPE) {
              updateInfo.localPartFilePath = targetFile.getAbsolutePath();
            } else {
              updateInfo.localFilePath = targetFile.getAbsolutePath();
            }
            // A file whose MD5 does not match keeps its path but is marked invalid and reported
            // with code 4097, so the next run fetches it again.
            if (isUpdateFwCorrect(updateInfo, type)) {
              if (type == UpdateMgr.PART_UPDATE_TYPE) {
                updateInfo.isPartDownload = true;
              } else {
                updateInfo.isDownload = true;
              }
              isAllUpdateFileReady();
              if (uiUpdateFileDownListener != null)
                uiUpdateFileDownListener.onFinish(savePath);
            } else {
              VLog.d(TAG, "isUpdateFwCorrect(info,type) is false");
              invalidUpdateInfo(updateInfo, type);
              if (uiUpdateFileDownListener != null)
                uiUpdateFileDownListener.onDownError(new TransportException(4097));
            }
          }
          VLog.d(TAG, "after startDownloadFw info:" + updateInfo.toString() + "  type:" + type);
        }

        @Override
        public void onStart(long fileSize) {
          // The size reported at start overwrites the stored size in memory and in the database,
          // so later progress and total sizes use it.
          if (type == UpdateMgr.PART_UPDATE_TYPE) {
            updateInfo.partFileSize = fileSize;
            updateDao.updatePartFileSizeByModel(updateInfo.model, fileSize);
          } else {
            updateInfo.fileSize = fileSize;
            updateDao.updateFileSizeByModel(updateInfo.model, fileSize);
          }
          if (uiUpdateFileDownListener != null) {
            uiUpdateFileDownListener.objTag = updateInfo;
            uiUpdateFileDownListener.onStart(fileSize);
          }
        }

        @Override
        public void onStopped(String arg0) {
          // A stop is handled the same way as a failure: status DOWN_ERR, file invalidated, and
          // the UI listener told.
          onDownError(new TransportException(4097));
        }

        @Override
        public void onDownloadSize(long downSize) {
          if (type == UpdateMgr.PART_UPDATE_TYPE) {
            updateInfo.curPartDownloadSize = downSize;
          } else {
            updateInfo.curDownloadSize = downSize;
          }
          if (uiUpdateFileDownListener != null) {
            // Sets the tag if onStart did not run, so the UI listener always knows which entry is
            // progressing.
            if (uiUpdateFileDownListener.objTag == null) uiUpdateFileDownListener.objTag = updateInfo;
            uiUpdateFileDownListener.onDownloadSize(downSize);
          }
        }
      };
      try {
        if (type == UpdateMgr.PART_UPDATE_TYPE) {
          // The same info passed to isUpdateFwCorrect must name the file that is being saved here,
          // or the MD5 check looks at another path.
          fwLoader = new ParallelDownloader(updateInfo.downPartLoadUrl, updateInfo.blockPartId, updateInfo.blockPartDownSize,targetFile, 1);
          updateInfo.fileSize=fwLoader.getFileSize();
        } else {
          fwLoader = new ParallelDownloader(updateInfo.downloadUrl, updateInfo.blockId, updateInfo.blockDownSize, targetFile, 1);
          updateInfo.fileSize=fwLoader.getFileSize();
        }
        fwLoader.startDownload(listener);
      } catch (Exception e) {
        VLog.e(TAG, e);
        if (uiUpdateFileDownListener != null)
          uiUpdateFileDownListener.onDownError(new TransportException(4097));

      } finally {
        // The loader is cleared, so a later stopDownload does nothing. The whole entry, including
        // flags and block data from the listener, is persisted even after an exception.
        fwLoader = null;
        updateDao.updateByModel(updateInfo);
        isDownAppFileing = false;
      }
  }
  public void stopDownload() {
    // Does nothing when no download is running.
    if (fwLoader != null) {
      VLog.v(TAG, "start to stop cur download...");
      fwLoader.stopDownload();
    }
  }

  /**
   * 进行上传固件，可指定升级校验码
   */
  public void uploadDeviceFw(final Device device, final UploadProgressListener listener) {
    // Only one upload at a time. The flag is set before the worker starts and reset in onFinish2.
    VLog.d(TAG, "uploadDeviceFw device:" + device.toString());
      if (isUploading) {
        VLog.w(TAG, "uploadDeviceFw-------------------");
        return;
      }
      isUploading = true;
      VThreadPool.start(new VRunnable("upload_updatefile") {
        @Override
        public void vrun() {
          try {
            VLog.d(TAG, "uploadDeviceFw device:" + device.toString());
            UpdateInfo info = null;
            // When the stored camera row does not offer a newer version, the e-dog package is
            // uploaded instead. A missing row for the chosen model ends the upload without calling
            // the listener.
            boolean isEDogUpdate = !isDeviceNeedUpdate(device);
            if (isEDogUpdate) {
              info = updateDao.queryByModel(device.eDogModel);
            } else {
              info = updateDao.queryByModel(GlobalConfig.appMode == APP_MODE.Custom_DOD ? device.updateSourceUrl : device.model);
            }
            if (null == info) {
              return;
            }
            // 判断发送的是否是小文件的校验码
            boolean isPartUp = false;
            // Small-file uploads apply only to camera firmware and follow judgeDevUpPart.
            if (!isEDogUpdate) {
              isPartUp = judgeDevUpPart(device, info);
              VLog.d(TAG, "isPartUp:" + isPartUp);
            }

            // The chosen file must exist and pass the MD5 check for its type. Otherwise the
            // listener gets onUpError(null) and nothing is sent.
            File fwFile = null;
            boolean hasExsit = false;
            if (isEDogUpdate || !isPartUp) {
              hasExsit = new File(info.localFilePath).exists();
              if (hasExsit && !isUpdateFwCorrect(info, 1)) {
                hasExsit = false;
              }
              if (hasExsit) fwFile = new File(info.localFilePath);
            } else {
              if (isPartUp) {
                hasExsit = new File(info.localPartFilePath).exists();
                if (hasExsit && !isUpdateFwCorrect(info, 2)) {
                  hasExsit = false;
                }
                if (hasExsit) fwFile = new File(info.localPartFilePath);
              }
            }

            if (!hasExsit) {
              if (listener != null)
                listener.onUpError(null);
              return;
            }

            // The device is told the MD5 before the upload starts. Only a reply of 0 leads to the
            // transfer.
            RspMsg md5Rsp = null;
            // On a session error the small-file path retries with the full-file MD5 call. The
            // full-file path repeats the same call once.
            if (isPartUp) {
              md5Rsp = AppLib.getInstance().devMgr.sendUpdatePartFileMD5code(device, info);
              if (md5Rsp.faultNo == ErrCode.LOGIN_SESSION_ERROR) {
                md5Rsp = AppLib.getInstance().devMgr.sendUpdateFileMD5Code(device, info);
              }

            } else {
              md5Rsp = AppLib.getInstance().devMgr.sendUpdateFileMD5Code(device, info);
              if (md5Rsp.faultNo == ErrCode.LOGIN_SESSION_ERROR) {
                md5Rsp = AppLib.getInstance().devMgr.sendUpdateFileMD5Code(device, info);
              }
            }
            if (md5Rsp.faultNo == 0) {
              // the camera's HTTP port, as in every other camera URL
              String updateUrl = String.format(UPDATE_URI, device.ipAddrStr + ":" + NetworkContast.HTTP_PORT);
              // In one custom mode the device supplies its own upload URL. A failure there reports
              // onUpError(null).
              if (GlobalConfig.appMode == APP_MODE.Custom_DOD) {
                RspMsg rspGetUploadURL = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_UPDATE_UPLOAD_URL, null);
                if (rspGetUploadURL.faultNo == 0) {
                  updateUrl = rspGetUploadURL.dataStr;
                } else {
                  if (listener != null)
                    listener.onUpError(null);
                  return;
                }
              }

              fwUploader = new HttpFileUploader();
              if (GlobalConfig.appMode == APP_MODE.Custom_DOD) {
                // For that mode the URL is split into folder and file name, with overwrite=1 added
                // to the folder part.
                fwUploader.startUpload(FileUtils.getFileUrlNoName(updateUrl) + "?overwrite=1", FileUtils.getFileName(updateUrl), fwFile, listener);
              } else {
                VLog.d(TAG, "fwUploader.startUpload uploadUrl:" + updateUrl.toString());
                fwUploader.startUpload(updateUrl, fwFile, listener);
              }

            } else {
              if (listener != null)
                listener.onUpError(null);
            }
          } catch (Exception e) {
            VLog.e(TAG, e);
            // HttpFileUploader has already told the listener of its own TransportException.
            if (listener != null && !(e instanceof TransportException))
              listener.onUpError(null);
          }
        }

        // Runs after vrun in every case, so an early return or an exception still allows the next
        // upload.
        @Override
        protected void onFinish2() {
          super.onFinish2();
          isUploading = false;
        }
      });
  }

  /**
   * 判断是只升级小文件还是大文件
   */
  public boolean judgeDevUpPart(Device dev, UpdateInfo info) {
    // No part version means the full file. Otherwise the small file is used when the device
    // version is not lower than the part version. Example with part version 2.0: a device at 2.1
    // gives true, 1.9 gives false, and an empty version gives false.
    if (StringUtils.isEmpty(info.partVersion)) return false;
    if (!isLower(dev.version, info.partVersion)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void disconnected(Device dev) {

  }

  @Override
  public boolean msgArrival(int what, Object obj) {
    // Returns false for every message.
    switch (what) {
      case GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE:
        forceRefreshUpdateInfo();
        break;
      // Stopping only ends the transfer. onStopped then marks the file invalid through
      // onDownError.
      case GlobalMsgID.PHONE_INTERNET_DISCONNECT:
        // 停止下载
        if (fwLoader != null)
          fwLoader.stopDownload();
        break;
      case GlobalMsgID.PHONE_INTERNET_CONNECTED: // 连接到互联网
        // No automatic check while the update screen is open, because a check clears and refills
        // the list that screen is showing.
        if(isOnUpdateActivity) break;
        
        isConnectInternetCheck = true;
        asynUpdateAllUpdateVerInfo();
        break;
    }
    return false;
  }

  @Override
  public void connected(Device dev) {
    // Skipped while the update screen is open. Otherwise the list is rebuilt from stored rows and
    // the device's updateStatus is set from the files on disk.
    VLog.v(TAG, "connected start");
    if (!isOnUpdateActivity) {
      forceRefreshUpdateInfo();
      checkUpdate(dev);
    }
    VLog.v(TAG, "connected end");
  }
  
  @Override
  public void checkDeviceUpdate(Device device) {
    VLog.d(TAG, "checkDeviceUpdates");
    // Same steps as connected, started by the device manager's update callback.
    if(isOnUpdateActivity) return;
    forceRefreshUpdateInfo();
    checkUpdate(device);
  }
  
  public void checkUpdate(final Device device) {
    // Sets updateStatus to 1 when a verified file is ready for this device, and to -1 otherwise.
    boolean needUpdate = checkDeviceNowUpdate(device);
    if(needUpdate)
      device.updateStatus = 1;
    else
      device.updateStatus = -1;
  }
  
  public boolean checkDeviceUpdateable() {
    // True when at least one device has a verified file ready; no message is sent.
    List<Device> devs = AppLib.getInstance().devMgr.getDevs();
    for(Device dev:devs){
      if(checkDeviceUpdateable( dev))
        return true;
    }
    return false;
  }

  /**
   * 判断设备是否有可用的升级文件
   */
  public boolean checkDeviceUpdateable(Device device) {
    // Requires devType 1, a stored row for the model (or for the update source URL in one custom
    // mode), and a device version lower than the full version.
    if (device == null || device.devType != 1) {
      return false;
    }

    UpdateInfo info =null ;
    if(GlobalConfig.appMode == APP_MODE.Custom_DOD){
      if(device.updateSourceUrl == null) return false;
      info = updateDao.queryByModel(device.updateSourceUrl);
    }else{
      if(device.model == null) return false;
      info = updateDao.queryByModel(device.model);
    }
    if(info==null|| !isLower(device.version, info.version)){
      return false;
    }

      // Example with full 2.3 and part 2.0: a device at 2.1 needs an existing small file that
      // passes MD5, while a device at 1.8 needs the full file. A null small-file path gives false.
      if (!StringUtils.isEmpty(info.partVersion) && !isLower(device.version, info.partVersion)) {
        if (!isLower(device.version, info.partVersion)) {
          if (info.localPartFilePath == null) return false;
          if (!(new File(info.localPartFilePath).exists() && isUpdateFwCorrect(info, 2)) ) {
            return false;
          }
        }
      } else if (!(new File(info.localFilePath).exists() && isUpdateFwCorrect(info, 1)) ) {
        return false;
      }
      return true;
  }

  public boolean checkDeviceNowUpdate(Device device) {
    // Adds three conditions to checkDeviceUpdateable: the device must be connected, of devType 1,
    // and have an SD card able to install.
    if (device == null || !device.isConnected || device.devType != 1 || !device.isSdCardCanInstall()) {
      return false;
    }
    UpdateInfo info = updateDao.queryByModel(GlobalConfig.appMode == APP_MODE.Custom_DOD ? device.updateSourceUrl : device.model);
    if (info == null || !isLower(device.version, info.version)) {
      return false;
    }
    // Same small-or-full choice as checkDeviceUpdateable, with the same MD5 checks.
    if (!StringUtils.isEmpty(info.partVersion) && !isLower(device.version, info.partVersion)) {
      if (!isLower(device.version, info.partVersion)
          && !(new File(info.localPartFilePath).exists() && isUpdateFwCorrect(info, 2))) {
        return false;
      }
    } else if (!(new File(info.localFilePath).exists() && isUpdateFwCorrect(info, 1))) {
      return false;
    }
    // Sent only when a verified file is ready, with the device as payload, so listeners can
    // refresh that device's update state.
    AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE, device);
    return true;
  }

}

/*
 * Backs the online-help screen: it shows app and camera versions with new-version flags, opens the
 * FAQ page, starts a feedback email, and fetches and opens the user guide PDF. The version flags
 * come from UpdateMgr's cached state, refreshed in onResume and again whenever msgArrival gets one
 * of the two update messages registered in initData. The guide goes through the system
 * DownloadManager: doUserGuideAction enqueues or inspects a download whose id is kept in VParams,
 * and the completion receiver opens the file when that same id finishes.
 */
package com.bririrex.app.ui.third.roadeyes.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.handlerview.UpdateHandler;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;

import java.io.File;

public class HelpActivityRE extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "HelpActivityRE";
    private static final String USER_GUIDE_REMOTE_PATH = "http://www.vendor.example/assets/camera-userguide.pdf";
    private UpdateHandler updatehandler;
    private DeviceService devMgr;
    private UpdateMgr updateMgr;
    private View newFlagApp, newFlagCamera;
    /**
     * Reacts only when the finished id equals the saved guide id, and opens the file only on
     * STATUS_SUCCESSFUL; other ids and failed downloads are ignored.
     */
    private BroadcastReceiver receiverFileDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 0 when the broadcast carries no id.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long currentRequestId = (Long) VParams.getParam("roadeyes_user_guide_downlad_id_taglong", 0L);
            if (completeDownloadId == currentRequestId) {
                MyStatus status = queryDownloadStatus(currentRequestId);
                if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
                    openFile(status.localPath);
                }
            }
        }
    };
    /**
     * Set in initData. doUserGuideAction and the receiver both use it, so neither may run before
     * onCreate.
     */
    private DownloadManager downloadManager;
    /**
     * Static, so it is true once per process: the first guide tap in a process always starts a
     * fresh download, and later taps reuse the saved id until a failure, pause, missing file or
     * missing download entry sets it back to true.
     */
    private static boolean isNeedReDownload = true;

    /**
     * Reads only cached update state. When no device has logged in, the camera version text keeps
     * its layout value, while its flag still follows checkDeviceUpdateable().
     */
    private void doRefreshVersionNews() {
        // app new version
        TextView appVerInfo = (TextView)findViewById(R.id.app_version_text);
        appVerInfo.setText(AppLib.getInstance().appVer);
        if (updateMgr.getAppUpdateInfo().isNeedUpdate) {
            newFlagApp.setVisibility(View.VISIBLE);
        } else {
            newFlagApp.setVisibility(View.GONE);
        }

        Device lastLoginDev = devMgr.devDao.queryLastLoginDev();
        if (lastLoginDev != null) {
            TextView cameraVerInfo = (TextView)findViewById(R.id.camera_version_text);
            cameraVerInfo.setText(lastLoginDev.version);
        }

        // device new version
        if (updateMgr.checkDeviceUpdateable()) {
            newFlagCamera.setVisibility(View.VISIBLE);
        } else {
            newFlagCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Offline, it opens a finished local copy or cleans up the entry. Online with isNeedReDownload
     * set, it replaces any old entry with a fresh one; otherwise it acts on the saved download's
     * status. Each branch that calls this method again first sets isNeedReDownload, so the nested
     * call enqueues or, if offline, takes the offline branch, and recursion never goes past one
     * level.
     */
    private void doUserGuideAction() {
        // The saved id defaults to 0; with no matching row queryDownloadStatus returns id -1 and
        // status -1, which falls to the default case below.
        long requestId = (Long) VParams.getParam("roadeyes_user_guide_downlad_id_taglong", 0L);
        MyStatus status = queryDownloadStatus(requestId);
        if (!NetworkUtils.isInternetConnected()) {
            // Both checks matter: a row marked successful whose file was deleted falls to the
            // cleanup branch.
            if (status.status == DownloadManager.STATUS_SUCCESSFUL && new File(status.localPath).exists()) {
                openFile(status.localPath);
            } else {// 网络差，并且本地不存在，移除ID
                // id is above 0 only when a row was found, since queryDownloadStatus leaves it at
                // -1 otherwise. Removing the row makes a later online tap reach the default case
                // and download again.
                if (status.id > 0) {
                    downloadManager.remove(status.id);
                    FileUtils.deleteFile(status.localPath);
                }
                VLog.v(TAG, "network is bad and local file is inexists, remove old data：" + status);
                VToast.makeLong(R.string.comm_msg_net_connected_fail);
            }
            return;
        }
        if (isNeedReDownload) { // 重新下载
            // Cleared before enqueuing, so later taps in this process inspect the download's
            // status instead of starting another one.
            isNeedReDownload = false;
            if (status.id > 0) {
                downloadManager.remove(status.id);
                FileUtils.deleteFile(status.localPath);
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(USER_GUIDE_REMOTE_PATH));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.getFileName(USER_GUIDE_REMOTE_PATH));
            requestId = downloadManager.enqueue(request);
            // The stored id is what the completion receiver and later taps match against.
            VParams.putParam("roadeyes_user_guide_downlad_id_taglong", requestId);
            VToast.makeLong(R.string.down_capture_progress_ing);
        } else {
            switch (status.status) {
                case DownloadManager.STATUS_FAILED:
                case DownloadManager.STATUS_PAUSED:
                    VLog.v(TAG, "DownloadManager.STATUS_FAILED | STATUS_PAUSED re download: " + status);
                    // Setting the flag before the call makes the nested call remove this entry and
                    // enqueue a new one.
                    isNeedReDownload = true;
                    doUserGuideAction();
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    // Still downloading; only the same progress toast as after enqueue is shown.
                    VToast.makeLong(R.string.down_capture_progress_ing);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    VLog.v(TAG, "DownloadManager.STATUS_SUCCESSFUL " + status);
                    if (new File(status.localPath).exists()) {
                        openFile(status.localPath);
                    } else { // file is missing, download again
                        isNeedReDownload = true;
                        doUserGuideAction();
                    }
                    break;
                default: // no row for the saved id, download again
                    VLog.v(TAG, "download entry not found, re download: " + status);
                    isNeedReDownload = true;
                    doUserGuideAction();
                    break;
            }
        }
    }

    /**
     * Each registration here is paired with a release in onDestroy: the update listener with
     * unRegister and the receiver with unregisterReceiver.
     */
    private void initData() {

        updatehandler = new UpdateHandler(this, null);

        devMgr = AppLib.getInstance().devMgr;

        updateMgr = AppLib.getInstance().updateMgr;

        updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE, this);
        updateMgr.register(GlobalMsgID.UPDATE_CHECK_STATE_FINISH, this);

        // 目标目录
        File rootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the public Downloads directory exists before a download targets it; the
        // result is ignored, so an existing directory is fine.
        rootFile.mkdir();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        registerReceiver(receiverFileDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * id and status stay -1 when no row matches, which the callers treat as not found.
     */
    static class MyStatus {
        long id = -1;
        int status = -1;
        String remotePath;
        String localPath;
        String title;
        int fileSize;
        int loadSize;

        @Override
        public String toString() {
            return "MyStatus [id=" + id + ", status=" + status + ", remotePath="
                    + remotePath + ", localPath=" + localPath + ", title=" + title
                    + ", fileSize=" + fileSize + ", loadSize=" + loadSize + "]";
        }
    }

    /**
     * At most one row matches a single id. Fields are filled only when that row exists, and the
     * cursor is closed in both cases.
     */
    private MyStatus queryDownloadStatus(long id) {
        MyStatus tmpstatus = new MyStatus();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            tmpstatus.id = id;
            tmpstatus.localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            tmpstatus.remotePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            tmpstatus.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            tmpstatus.title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
            tmpstatus.fileSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            tmpstatus.loadSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            if (!TextUtils.isEmpty(tmpstatus.localPath)) { // file://
                tmpstatus.localPath = tmpstatus.localPath.replace("file://", "");
            }
        }
        if (c != null) {
            c.close();
        }
        return tmpstatus;
    }

    @Override
    public boolean msgArrival(int what, Object object) {
        if (what == GlobalMsgID.UPDATE_STATE_CHANGE || what == GlobalMsgID.UPDATE_CHECK_STATE_FINISH) {
            // Posts to the UI thread because doRefreshVersionNews changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRefreshVersionNews();
                }
            });
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.faq_layout: {
                Uri uri = Uri.parse(getString(R.string.app_help_address_url));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
            break;

            case R.id.app_version_layout: {
                // Both version rows hand the clicked view to the same UpdateHandler.onClick.
                updatehandler.onClick(view);
            }
            break;

            case R.id.camera_version_layout: {
                updatehandler.onClick(view);
            }
            break;

            case R.id.feedback_email_layout: {
                // startActivity throws when no app handles mailto; the catch only logs it, so the
                // tap does nothing visible.
                try {
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + getString(R.string.app_feedback_email)));
                    data.putExtra(Intent.EXTRA_SUBJECT, "[CamVendor android App] " + getString(R.string.roadeyes_lable_cantact_help));
                    startActivity(data);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            break;

            case R.id.user_guide: {
                doUserGuideAction();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.sliderbar_lab_onlinehelp));
        setContentView(R.layout.help_activity_re);

        // region user guide
        findViewById(R.id.user_guide).setOnClickListener(this);
        // endregion

        // region faq
        findViewById(R.id.faq_layout).setOnClickListener(this);
        // endregion

        // region app version
        findViewById(R.id.app_version_layout).setOnClickListener(this);
        // endregion

        // region camera version
        findViewById(R.id.camera_version_layout).setOnClickListener(this);
        // endregion

        // region contact us
        findViewById(R.id.feedback_email_layout).setOnClickListener(this);
        // endregion

        newFlagApp = findViewById(R.id.app_ver_new);
        newFlagCamera = findViewById(R.id.camera_ver_new);

        // Runs after the flag views are bound; onResume's doRefreshVersionNews then relies on
        // updateMgr and both flags being set.
        initData();
    }

    @Override
    protected void onDestroy() {
        updatehandler.onDestroy();
        updateMgr.unRegister(this);
        unregisterReceiver(receiverFileDownload);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {

            case android.R.id.home: // 返回键的id
                finish();
                // Returning true marks the home tap as handled after closing the screen.
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        updatehandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatehandler.onResume();
        // update ui from cache
        doRefreshVersionNews();
    }

    /**
     * Any exception from SystemUtils.openFile is only logged, so the user sees nothing when it
     * fails.
     */
    public void openFile(String filePath) {
        try {
            SystemUtils.openFile(this, filePath);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}

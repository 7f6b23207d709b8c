/*
 * Fetches auxiliary files from a device and tidies cached satellite almanac files. The two
 * download methods each run on their own VRunnable thread and use the device's file transport.
 * Each download lands in a .tmp file, which is then renamed over the final file; if nothing
 * arrived and no final file exists, an empty one is created. The equipment log path then reads
 * that file, stores a timestamp in dev.equipTime and saves the device through devMgr.devDao. The
 * constructor registers this object with phoneMgr for internet-connected messages.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceAssistMgr implements IMsgObserver{
    public static final String TAG = "com.bririrex.app.sdk.bz.devmgr.service.DeviceAssistMgr";
    //GPS星历文件匹配名称
    private final static String STAR_ALMANAC_NAME_PATTERN = "(GpsStarAlmanac)_([0-9]{14}).alp";
    //手机端GPS星历文件默认获取网站
    private final static String START_ALMANAC_REMOTE_PATH = "https://alp.u-blox.com/current_3d.alp";
    /**
     * Set only by refreshNewestStarAlmanac, so it stays null until a matching cache file has been
     * found.
     */
    File newestStarAlmanacFile;
    private final boolean IS_SUPPORT_START_ALMANAC = false;
    private final static String CAMERA_LOG_ADDR = "record.log";
    private final static String CAMER_EQUIP_LOG = "equiplog";
    boolean isCheckFinish = false;

    public DeviceAssistMgr() {
        isCheckFinish = true;
        // Registering here means every instance receives PHONE_INTERNET_CONNECTED through
        // msgArrival from construction on.
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED, this);
    }

    /**
     * Keeps the most recently modified almanac file in the temp cache, records it in
     * newestStarAlmanacFile and deletes every other matching file; it returns early, leaving the
     * field unchanged, when nothing matches.
     */
    final void refreshNewestStarAlmanac(){
        File cacheDir = new File(StorageMgr.CACHE_PATH_TEMP);
        File[] cacheFiles = cacheDir.listFiles();
        // File.listFiles returns null when the directory is missing or cannot be read, so both
        // null and empty mean there is nothing to prune.
        if(cacheFiles == null || cacheFiles.length == 0){
            return;
        }
        //查找所有符合条件的星历文件
        Pattern p = Pattern.compile(STAR_ALMANAC_NAME_PATTERN);
        List<File> availableFiles = new ArrayList<>();
        for(File f:cacheFiles){
            Matcher m = p.matcher(f.getName());
            // Directories are skipped even if their names match the pattern, and the whole name
            // must match, not just part of it.
            if(!f.isFile() || !m.matches()){
                continue;
            }
            availableFiles.add(f);
        }
        if(availableFiles.isEmpty()){
            return;
        }
        //按时间戳排序
        Collections.sort(availableFiles,new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Sorts newest first; files with equal lastModified compare as 0, and because
                // Collections.sort is stable they keep their listFiles order.
                if (file1.lastModified() > file2.lastModified()) {
                   return -1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // After the descending sort, index 0 holds the file with the latest modification time.
        newestStarAlmanacFile = availableFiles.get(0);
        //删除旧的
        for(int i=1;i<availableFiles.size();i++){
            // The result of delete is ignored, so a file that cannot be deleted stays in the cache
            // and may match again on the next run.
            availableFiles.get(i).delete();
        }
    }

    /**
     * 从设备下载记录仪日志文件
     */
    public void downLoadEquipLogs(final Device dev){
        if(dev == null){
            return;
        }
        new VRunnable("download_equip_logs") {
            @Override
            public void vrun() {
                // One staging file and one final file per device, named from its bssid after
                // FileUtils.forceTrimFileName is applied.
                String pathBase = StorageMgr.CACHE_PATH_TEMP_EQUIP_LOG+FileUtils.forceTrimFileName(dev.bssid);
                final File newfileOri = new File(pathBase+".tmp");
                final File newfile = new File(pathBase+".txt");
                // Removing a stale .tmp first means a .tmp found later must have come from this
                // download.
                if(newfileOri.exists()){
                    newfileOri.delete();
                }
                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public void onFinish(String fileUrl) {
                        try {
                            if(newfileOri.exists()){
                                if(newfile.exists()){
                                    newfile.delete();
                                }
                                // Replaces the final file with the new download. If no .tmp
                                // exists, an empty .txt is created so the read below finds an
                                // empty line rather than a missing file.
                                newfileOri.renameTo(newfile);
                            }else if(!newfile.exists()){
                                newfile.createNewFile();
                            }
                        }catch (Exception e){
                            VLog.e(TAG, e);
                        }
                        FileInputStream fis = null;
                        BufferedReader br = null;
                        try {
                            fis=new FileInputStream(newfile);
                            br = new BufferedReader(new InputStreamReader(fis));
                            String line = br.readLine();
                            VLog.d(TAG,"after read eqiuip log line:"+line);
                            // Only the first line is read; an empty file counts as no log entries,
                            // so the current time is recorded.
                            if(StringUtils.isEmpty(line)){
                                //如果文件为空, 更新设备的日志下载时间为当前时间
                                dev.equipTime = System.currentTimeMillis();
                                AppLib.getInstance().devMgr.devDao.update(dev);
                            }else{
                                // The line holds JSON objects written back to back. For example,
                                // {"time":"A"}{"time":"B"} splits into {"time":"A" and
                                // {"time":"B", and each piece gets its closing brace back before
                                // parsing.
                                String[] items = line.split("\\}");
                                long equipsTs=0;
                                for(int i=0;i<items.length;i++){
                                    String item = items[i]+"}";
                                    JSONObject obj = new JSONObject(item);
                                    String timetStr = obj.optString("time");
                                    long ts = TimeUtils.getTimeFromTimeStr(timetStr);
                                    // Keeps the largest parsed time. If no entry yields a value
                                    // above 0, equipTime is saved as 0.
                                    if(ts > equipsTs){
                                        equipsTs = ts;
                                    }
                                }
                                dev.equipTime = equipsTs;
                                VLog.d(TAG,"after read eqiuip log dev.equipTime:"+dev.equipTime);
                                AppLib.getInstance().devMgr.devDao.update(dev);
                            }
                        }catch (Exception e){
                            VLog.e(TAG,e.getStackTrace().toString());
                            // Any parse or I/O failure falls back to the current time, the same as
                            // an empty log.
                            dev.equipTime = System.currentTimeMillis();
                            AppLib.getInstance().devMgr.devDao.update(dev);
                        }finally {
                            IoUtils.closeSilently(fis);
                            IoUtils.closeSilently(br);
                        }
                    }

                    @Override
                    public void onStopped(String arg0) {
                    }

                    @Override
                    public void onStart(long arg0) {
                    }

                    @Override
                    public void onDownloadSize(long arg0) {
                    }

                    @Override
                    public void onDownError(TransportException e) {
                        // A failed download also stamps the current time, so the device record is
                        // updated on every outcome.
                        dev.equipTime = System.currentTimeMillis();
                        AppLib.getInstance().devMgr.devDao.update(dev);
                    }

                    @Override
                    public boolean isInterrupt() {
                        // Returning false means this listener never asks the transport to stop the
                        // download.
                        return false;
                    }
                };
                try {
                    // Asks the device for its "equiplog" file, writing it to the staging file. The
                    // bandwidth flag comes from the device itself.
                    dev.getTransportLayer(Device.FILE_TP).download(CAMER_EQUIP_LOG, newfileOri, listener, dev.isUnLimitBrandWidth());
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();
    }

    /**
     * 从设备下载摄像机日志文件
     */
    public void downloadCameraLogs(final Device dev) {
        if(dev == null){
            return;
        }

        new VRunnable("download_camrea_logs") {
            @Override
            public void vrun() {
                String pathBase = StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG+FileUtils.forceTrimFileName(dev.bssid);
                File newfileOri = new File(pathBase+".tmp");
                File newfile = new File(pathBase+".log");
                if(newfileOri.exists()){
                    newfileOri.delete();
                }
                try {
                    // No progress listener is passed here. The rename step below runs once
                    // download returns and acts on whatever the call left in the .tmp file.
                    dev.getTransportLayer(Device.FILE_TP).download(CAMERA_LOG_ADDR, newfileOri, null, dev.isUnLimitBrandWidth());
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                try {
                    if(newfileOri.exists()){
                        if(newfile.exists()){
                            newfile.delete();
                        }
                        // The camera log ends up as a .log file; as with equipment logs, an empty
                        // file is created when nothing was downloaded and no earlier copy exists.
                        newfileOri.renameTo(newfile);
                    }else if(!newfile.exists()){
                        newfile.createNewFile();
                    }
                }catch (Exception e){
                    VLog.e(TAG, e);
                }
            }
        }.start();
    }


    public void uploadDeviceStarAlmanac(Device dev,String starAlmanacFileName){
    }

    @Override
    public boolean msgArrival(int msgType, Object msgData) {
        return false;
    }
}

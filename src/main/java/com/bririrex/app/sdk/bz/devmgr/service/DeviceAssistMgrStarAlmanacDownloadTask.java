/*
 * Background job that keeps one current almanac file. It builds a UTC timestamp and asks the
 * manager to refresh its newest almanac file. If that file's name carries the same 14-digit stamp,
 * the job stops. Otherwise it downloads a new file, named with the stamp, into the temp cache
 * folder. On success the manager's newestStarAlmanacFile points at the new file, and onFinish2
 * flags the manager's check as finished.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 星历文件下载服务
 */
class DeviceAssistMgrStarAlmanacDownloadTask extends VRunnable{
        /**
         * mgr is set by the creator, because the constructor takes no manager.
         */
        DeviceAssistMgr mgr;
        protected DeviceAssistMgrStarAlmanacDownloadTask() {
            super(null);
        }

        @Override
        protected void onFinish2() {
            mgr.isCheckFinish = true;

        }

        /**
         * mgr must be set before the task runs.
         */
        @Override
        public void vrun() {
            //如果已有相同时间戳的星历文件,则不再下载.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
            // The timestamp is taken in UTC, so the skip check and the file names don't depend on
            // the phone's time zone.
            df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            // The pattern yields exactly 14 digits, from year down to second, so substring(0,14)
            // below takes the whole stamp.
            String currentDate = df.format(System.currentTimeMillis());
            mgr.refreshNewestStarAlmanac();
            if(mgr.newestStarAlmanacFile != null && mgr.newestStarAlmanacFile.exists()){
                final Pattern p = Pattern.compile("(GpsStarAlmanac)_([0-9]{14}).alp");
                Matcher m = p.matcher(mgr.newestStarAlmanacFile.getName());
                m.matches();
                // The full 14-digit stamp is compared, down to the second, so in practice a new
                // download happens almost every run. matches() must run first or group(2) throws;
                // the newest file always matches because refreshNewestStarAlmanac only keeps
                // matching names.
                if(m.group(2).substring(0,14).equals(currentDate.substring(0,14))){
                    return;
                }
            }
            //重新下载
            File saveFile = new File(StorageMgr.CACHE_PATH_TEMP+"GpsStarAlmanac_"+currentDate+".alp");
            HttpDownloader httpDown = new HttpDownloader();
            try {
                httpDown.downloadFile("https://alp.u-blox.com/current_3d.alp",saveFile,null,false);
                // The manager's newest file changes only when the download actually produced a
                // file.
                if(saveFile.exists()){
                    mgr.newestStarAlmanacFile = saveFile;
                }
            } catch (IOException e) {
                // A partial file left by a failed download is removed, so no file with a
                // valid-looking name stays behind.
                if(saveFile.exists()){
                    saveFile.delete();
                }
            }

        }
}

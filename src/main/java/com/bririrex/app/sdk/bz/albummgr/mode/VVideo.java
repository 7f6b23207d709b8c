/*
 * Represents one recorded video file in an album and derives its metadata from the file name. The
 * name-and-folder constructor matches the upper-cased name against NAME_PATTERN to set type, start
 * time, bitrate class and duration. Names that don't match fall back to the file's modification
 * time. For a file already on disk, the File constructor then fills in size, cover image,
 * small-preview path and meta text. Cover images come from two createThumbPath candidates, a saved
 * bitmap or, for a connected device, a frame fetched by playback time. Static helpers map between
 * a full-quality video path and its "_S.mp4" preview.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VVideo extends VBaseFile {
    private static final String   TAG             = "VVideo";
    //Q/S/G/N/L/UE/ND/R/U/O/M + _ + 开始时间时间(yyyyMMddHHmmss) + _ + B/S/T + 时长(s) + 文件结束标示 + 文件扩展名( flv/mp4/mov)
    private static final String NAME_PATTERN    = "((Q|S|G|N|L|UE|ND|R|U|O|M)?)((_)?)((19|20)[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))_((B|S|T)?)((_)?)([0-9]{0,10})((_)?)([0-9]{0,10})((_S|_A|_H)?).(FLV|MP4|MOV)";
    //清晰 标准 快速
    public static final int CODE_RATE_BIG         = 0;
    public static final int CODE_RATE_MIDDLE      = 1;
    public static final int CODE_RATE_SMALL       = 2;
    public static final int CODE_RATE_NUKNOWN     = 3;
    public static final int CODE_RATE_THIRD       = 4;
    /** 视频文件播放码流率*/
    public              int codeRate              = CODE_RATE_BIG;
    public static final  String SUFFIX_1 = ".FLV";
    public static final  String SUFFIX_2 = ".flv";

    public              long   startTime          = 0;
    public              long   endTime            = 0;
    /**
     * Milliseconds, taken from the seconds in the file name; it stays 0 when the number is missing
     * or unparseable.
     */
    public              long   duration           = 0;

    /**
     * 描述：点播视频清晰文件名对应的标清文件名
     */
    public static String getThumbVideo(String srcUrl){
        String  mineStr = "_S.mp4";
        // The preview path is the thumb-video folder StorageMgr gives for this URL, plus the URL's
        // file name and "_S.mp4". Null is returned unless that file exists and is non-empty.
        String videoPath = StorageMgr.getThumbVideoPathByFileLocalUrl(srcUrl) + FileUtils.getUrlFileName(srcUrl) + mineStr;
        if(srcUrl.startsWith("file://")){
            int beginIndex = videoPath.indexOf("/");
            videoPath = videoPath.substring(beginIndex + 2);
        }
        VLog.d("VVideo", "thumbVideo:" + videoPath);
        File ff = new File(videoPath);
        VLog.d("VVideo", "thumbVideo:" + videoPath);
        if (ff.exists() && ff.length() > 0) {
            return videoPath;
        }
        return null;
    }
    /**
     * 描述：通过本地文件名获取更清晰的视频
     * 
     */
    public static String getRateBigVideo(String srcUrl) {
        // Reverses the preview layout: the full-size file is looked for two folders up, under the
        // name cut at its last underscore plus the source's extension. For /a/b/c/X_S.mp4, whose
        // file name part is X_S, this gives /a/b/X.mp4. The name needs an underscore and the URL a
        // dot, otherwise substring throws.
        String dir = new File(srcUrl).getParent();
        String bigVideoFolder = new File(dir).getParent();
        String name = FileUtils.getUrlFileName(srcUrl);
        name = name.substring(0, name.lastIndexOf("_"));
        String suffStr = srcUrl.substring(srcUrl.lastIndexOf("."));
        VLog.d("VVideo", "suff:" + suffStr);
        String bigName = bigVideoFolder + "/" + name + suffStr;
        VLog.d("VVideo", "bigName:" + bigName);
        File ff = new File(bigName);
        VLog.d("VVideo", "ff.exists():" + ff.exists());
        if (ff.exists() && ff.length() > 0) {
            return bigName;
        }
        return null;
    }

    /** 作为缩略图标本的拍摄视频的缩略图小视频正确则有*/
    private  String  thumbVideo       = null;
    private  long    todayTime        = TimeUtils.weeHours(new Date(), 0).getTime();
    public   int obtainThumbUrlNum;
    private  String  showDuration=""; //用于显示的时间长度字符串

    private boolean hasLinkEvent; //和事件关联，防止重复请求

    public VVideo() {

    }

    public boolean isHasLinkEvent() {
        return hasLinkEvent;
    }

    public void setHasLinkEvent(boolean hasLinkEvent) {
        this.hasLinkEvent = hasLinkEvent;
    }

    /**
     * 描述：判断给定路径是否为缩略图小视频
     *
     */
    public static boolean isThumbVideo(String srcFilePath){
        // Decides purely by the case-sensitive "_S.mp4" suffix, so a name ending in "_S.MP4" is
        // not recognised.
        if (srcFilePath.endsWith("_S.mp4")) {
            return  true;
        }
        return false;
    }
    public static String  makeFileUrl(String filePath){
        if(filePath != null){
            return  "file://" + filePath;
        }
        return  null;
    }
    @Override
    public void  updateCacheImgUrl(){
        // Checks createThumbPath(true) first and keeps it if that file exists. Otherwise
        // cacheImgUrl stays at the false candidate, which is also where a fetched frame is copied.
        if(StringUtils.isEmpty(name)){
            name = FileUtils.getFileName(localUrl);
        }
        cacheImgUrl  = createThumbPath(true);
        VLog.v(TAG, "updateCacheImgUrl localUrl = " +localUrl + ", name = " + name + ", cacheImgUrl = " + cacheImgUrl
                + ", new File(cacheImgUrl).exists() = " + new File(cacheImgUrl).exists());
        if(new File(cacheImgUrl).exists()){
            return;
        }
        cacheImgUrl  = createThumbPath(false);
        // In the sync process no device fetch is attempted, so cacheImgUrl may point at a file
        // that does not exist.
        if(ProcessConstant.isSyncProcess()){
            return;
        }
        if(new File(cacheImgUrl).exists()){
            return;
        }
        if(GlobalConfig.isGeometry()){//地理位置设备不抓取
            return ;
        }
        VAlbum album = null;
        // Videos in the catch-all album have no album row to query, so no device is found and no
        // frame is fetched.
        if(albumsId != VAlbum.getOtherId()){
            album= AppLib.getInstance().localResMgr.albumDao.queryFirstById(albumsId);
        }
        if(album == null){
            return;
        }
        Device device = AppLib.getInstance().devMgr.getDevByBSSID(album.devName);
        // Fetching a frame needs the album's device, looked up by the album's devName, to be
        // connected.
        if(device != null && device.isConnected){
            //从设备获取
            long time = createTime;
            // Makes at most one request per whole second of video, moving the requested time
            // forward 1000 ms after each empty answer. A 60000 ms video gets up to 60 tries; one
            // shorter than 1000 ms gets none. The loop stops at the first frame copied or once the
            // device disconnects.
            long timeLen = duration/1000;
            for(int i=0;i<timeLen;i++){
                //请求一帧就可以
                if(device.isConnected){
                    String srcPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).
                            getThumbImgByTime(time + TimeZone.getDefault().getRawOffset());
                    time = time + 1000;
                    VLog.v(TAG, "getThumbImgByTime time = " + time + ", srcPath = " + srcPath);
                    if(StringUtils.isEmpty(srcPath)){
                        continue;
                    }
                    FileUtils.copyFile(srcPath, cacheImgUrl);
                    break;
                }else{
                    break;
                }
            }
        }
    }
    public void  updateCacheThumbVideoUrl(){
        if(StringUtils.isEmpty(name)){
            name = FileUtils.getFileName(localUrl);
        }
        String  mineStr = "_S.mp4";
        // Only builds the path; whether the preview file exists is checked later by getThubmVideo.
        thumbVideo = StorageMgr.getThumbVideoPathByFileLocalUrl(localUrl) + FileUtils.getUrlFileName(localUrl) + mineStr;
    }
    public void  updateMetaInfo(File file){
        if(file != null){
            // metaInfo becomes a space followed by the size text from storageSize2Kb.
            metaInfo = " " + SystemUtils.storageSize2Kb(file.length());
        }
    }
    private void  updateMetaInfo(String  date){
        // Same size text, but measured on the cover image at cacheImgUrl and prefixed by the given
        // date.
        metaInfo = date  + " " + SystemUtils.storageSize2Kb(new File(cacheImgUrl).length());
    }
    public VVideo(File file) {
        // The parent path gets a trailing slash because the name constructor joins it directly to
        // the name.
        this(file.getName(), file.getParentFile().getAbsoluteFile() + "/");
        // Size, cover, preview and meta data are filled only for files already on disk.
        if (file.exists()) {
            initWhenDownloaded(file);
        }
    }
    public VVideo(String name, Device device) {
        this(name, StorageMgr.getTrunkPath(device, 1));
    }
    public VVideo(String name, String parentPath){
        this.name = name;
        this.localUrl = parentPath + this.name;
        albumsId = VAlbum.getIdByPath(localUrl);
        // Groups used: 1 is the event prefix, 5 the fourteen-digit yyyyMMddHHmmss start, 12 the
        // rate letter, 16 the first number and 19 the optional second number. The name is
        // upper-cased first, so lowercase prefixes and extensions also match.
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name.toUpperCase(Locale.getDefault()));
        if(matcher.matches()){
            // G and U mean G-sensor, N, R and M mean NB, L lock, UE urgency and ND network-down.
            // Q, S, O and a missing prefix fall to TYPE_OTHER.
            if (matcher.group(1).equals("G")||matcher.group(1).equals("U")) {
                type = TYPE_GSENSOR;
            } else if (matcher.group(1).equals("N")||matcher.group(1).equals("R")||matcher.group(1).equals("M")) {
                type = TYPE_NB;
            } else if (matcher.group(1).equals("L")) {
                type = TYPE_LOCK;
            } else if (matcher.group(1).equals("UE")) {
                type = TYPE_URGENCY;
            } else if (matcher.group(1).equals("ND")) {
                type = TYPE_NET_DOWN;
            } else {
                type = TYPE_OTHER;
            }
            // The start is parsed in the default time zone; a parse failure falls back to the
            // current time.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            try {
                createTime = format.parse(matcher.group(5)).getTime();
            } catch (ParseException e) {
                createTime = System.currentTimeMillis();
                VLog.e(TAG, e);
            }
            String rateCode = matcher.group(12);
            // B and a missing letter both mean CODE_RATE_BIG.
            if (rateCode.equals("B")) {
                codeRate = CODE_RATE_BIG;
            } else if (rateCode.equals("S")) {
                codeRate = CODE_RATE_SMALL;
            } else if (rateCode.equals("T")) {
                codeRate = CODE_RATE_THIRD;
            } else {
                codeRate = CODE_RATE_BIG;
            }
            String timeStamp =  matcher.group(16); //一般是时长
            // With two numbers, the first is an offset in seconds added to the start and the
            // second is the duration. For example, _B30_60 moves createTime 30000 ms later (not
            // for lock videos) and gives a duration of 60000. With one number, that number is the
            // duration.
            if(!StringUtils.isEmpty(matcher.group(19))){//如果有就是时间戳
                if(type != TYPE_LOCK){//手动录像不叠加时间戳
                    try {
                        int startStamp = Integer.parseInt(timeStamp);
                        createTime +=  startStamp*1000;
                    }catch (Exception e){
                    }
                }
                timeStamp =  matcher.group(19);//时间戳后面的才是时长
            }

            if(!StringUtils.isEmpty(timeStamp)){
                try {
                    // Unparseable digits are ignored, leaving duration at 0.
                    duration =  Long.parseLong(timeStamp) * 1000;// s--ms
                }catch (Exception e){
                }
            }
        }else{//对于自定义格式的文件根据文件修改时间获取生成时间
            // Names outside the pattern take the file's modification time, or the current time if
            // the file isn't on disk yet; codeRate and duration keep their defaults.
            File file = new File(this.localUrl);
            if(file.exists()){
                createTime = file.lastModified();
            }else{
                createTime = System.currentTimeMillis();
            }
            type = TYPE_OTHER;
        }
    }

    private void initWhenDownloaded(File file) {
        localUrl = file.getAbsolutePath();
        fileSize = file.length();
        // localUrl is replaced by the absolute path before the cover and preview paths are derived
        // from it.
        updateCacheImgUrl();
        updateCacheThumbVideoUrl();
        updateMetaInfo(file);
    }

    @Override
    public boolean isVideoFile() {
        return true;
    }
    public String getShowDuration() {
        // The text is cached after it is first computed. A zero duration yields "" and is worked
        // out again on every call.
        if(!StringUtils.isEmpty(showDuration)){
            return showDuration;
        }
        if(duration>0) {
            showDuration = TimeUtils.generateTimeMinSec(duration);
            return showDuration;
        }
        return "";
    }
    public String getThubmVideo() {
         // thumbVideo is null until updateCacheThumbVideoUrl runs; till then null is returned.
         // getThubmVideoPath is the form that sets it first.
         if (thumbVideo == null) {
             return null;
         }
         File file = new File(thumbVideo);
        // A zero-length preview is treated as missing.
        if (file.exists() && file.length() > 0) {
            return  thumbVideo;
        }
        return null;
    }

    public String getThubmVideoName() {
        String name = FileUtils.getUrlFileName(localUrl);
        return name  + "_S.mp4";
    }
    public String getThubmVideoPath() {
        if(StringUtils.isEmpty(thumbVideo)){
            updateCacheThumbVideoUrl();
        }
        return  thumbVideo;
    }

    public String getThubmVideoProcessPath() {
        if(StringUtils.isEmpty(thumbVideo)){
            updateCacheThumbVideoUrl();
        }
        // The processing file sits beside the preview, with its extension replaced by
        // .process.mp4.
        return  FileUtils.getFileNameNoEx(thumbVideo) + ".process.mp4";
    }

    @Override
    public boolean delete() {
        // The preview is removed only after the main file is deleted, and a failure to delete it
        // does not change the result.
        if (!FileUtils.deleteFile(localUrl)) {
            return false;
        }
        FileUtils.deleteFile(thumbVideo);
        return  true;
    }

    public String getThumbImg() {
        // cacheImgUrl must already have been set by updateCacheImgUrl or setThumb.
        if (new File(cacheImgUrl).exists()) {
            return cacheImgUrl;
        }
        return null;
    }
    //更新封面到本地
    public void  setThumb(Bitmap bitmap){
        VLog.v(TAG, "setThumb ");
        // Checks the candidates in the opposite order to updateCacheImgUrl. An existing cover at
        // the false candidate is kept; otherwise the bitmap is written to the true candidate.
        this.cacheImgUrl = createThumbPath(false);
        if(new File(this.cacheImgUrl).exists()){
            return;
        }
        this.cacheImgUrl = createThumbPath(true);
        VLog.v(TAG, "cacheImgUrl: " + this.cacheImgUrl);
        ImgUtils.saveBitmapToFile(bitmap, this.cacheImgUrl);
    }
    @Override
    public String toString() {
        return "VVideo [codeRate=" + codeRate + ", id=" + id + ", localUrl="
                + localUrl + ", remoteUrl=" + remoteUrl + ", name=" + name
                + ", fileAttr=" + fileAttr + ", isNeedDelete=" + isNeedDelete
                + ", fileSize=" + fileSize + ", type=" + type + ", albumsId="
                + albumsId + ", isNew=" + isNew + ", isFave=" + isFave
                + ", isDeleted=" + isDeleted + ", location=" + location
                + ", longitude=" + longitude + ", latitude=" + latitude
                + ", createTime=" + createTime + ", metaInfo=" + metaInfo
                + ", cacheImgUrl=" + cacheImgUrl + ", isCheck=" + isCheck
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", duration=" + duration + ", showDuration='" + showDuration
                + '\'' + ", thumbVideo='" + thumbVideo + '\'' + "]";
    }
}

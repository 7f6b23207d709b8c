/*
 * Image model built either from a bare file name and directory before download, or from an
 * existing local file. The name constructor sets localUrl and the album from the path, then
 * matches the upper-cased name against NAME_PATTERN to pick the type and creation time. When the
 * name does not match, it falls back to the file's modification time or the current time. For a
 * file already on the phone, the path, size, thumbnail and size text are filled in afterwards
 * through updateThumbAndMeta, which reuses an existing thumbnail or generates one.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图像类型
 */
public class VImage extends VBaseFile {
    private static final String TAG = "VImage";
    /**
     * Upper-case image extension; FileLoadInfo compares upper-cased names against it.
     */
    public static final String SUFFIX_1 = ".JPG";
    public static final String SUFFIX_2 = ".jpg";

    /** 关联的视频(缓存地址) **/
    public VVideo attachVideo = null;
    /** 关联视频文件的地址 **/
    public String attachVideoUrl = null;
    /**
     * 关联图片地址
     */
    public String attachImgUrl;
    /**
     * Group 1 is the prefix letter or letters and group 2 is the 14-digit yyyyMMddHHmmss stamp.
     * Group 11 is the first optional run of up to five digits after the stamp.
     */
    private static final String NAME_PATTERN = "(G|N|A|ST|ND|R|U)_((19|20)[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))((_)?)([0-9]{0,5})((_)?)(([0-9]{0,5})?)((_)?)((L|X|D)?).JPG";

    public VImage() {

    }
    
    /**
     * 文件已经被下载时使用
     * @param file
     */
    public VImage(File file) {
        // Delegates with the parent directory plus "/". For a file that exists, it then replaces
        // localUrl with the absolute path and loads the size and thumbnail.
        this(file.getName(), file.getParentFile().getAbsoluteFile() + "/");
        if (file.exists()) {
            initWhenDownloaded(file);
        }
    }
    
    public VImage(String name, Device dev) {
        // Uses the storage manager's directory for this device as the local directory.
        this(name, StorageMgr.getTrunkPath(dev, 0));
    }
    
    /**
     * 文件未被下载时使用
     * @param name
     *            文件名,标准命名
     * @param dirPath
     *            本地目录路径
     */
    public VImage(String name, String dirPath) {
        this.name= name;
        this.localUrl = dirPath + this.name;
        // The album is resolved from the folder name before parsing, so the result depends on
        // which albums are registered by then.
        this.albumsId = VAlbum.getIdByPath(this.localUrl);
        // 创建时间宽松化处理
        Pattern pat = Pattern.compile(NAME_PATTERN);
        Matcher mat = pat.matcher(name.toUpperCase(Locale.getDefault()));
        if(mat.matches()) {
            // G and U map to TYPE_GSENSOR, N and R to TYPE_NB, A to TYPE_SNAPSHOT, and ST or ND to
            // TYPE_OTHER.
            if(mat.group(1).equals("G") || mat.group(1).equals("U")) {
                this.type = TYPE_GSENSOR;
            }else if(mat.group(1).equals("N") || mat.group(1).equals("R")) {
                this.type = TYPE_NB;
            }else if(mat.group(1).equals("A")) {
                this.type = TYPE_SNAPSHOT;
            }else {
                this.type = TYPE_OTHER;
            }
            
            // Parses in the default locale and time zone; on failure the current time is used
            // instead.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            try {
                createTime = sf.parse(mat.group(2)).getTime();
            } catch (ParseException e) {
                this.createTime = System.currentTimeMillis();
                VLog.e(TAG, e);
            }
            // The extra number is added as seconds, so a group 11 of "12" adds 12000 ms. A parse
            // failure is ignored and leaves the stamp unchanged.
            if(!StringUtils.isEmpty(mat.group(11))) {
                try {
                    createTime += Integer.parseInt(mat.group(11)) * 1000;
                } catch(Exception e){}
                
            }
        }else {
            // Names that do not match get TYPE_OTHER and the local file's modification time, or
            // the current time when the file is not there yet.
            File localFile= new File(localUrl);
            if(localFile.exists()) {
                this.createTime = localFile.lastModified();
            }else {
                this.createTime = System.currentTimeMillis();
            }
            this.type = TYPE_OTHER;
        }
        
    }

    /**
     * 文件已经被下载的情况下进行的初始化
     * @param file
     */
    private void initWhenDownloaded(File file) {
        this.localUrl = file.getAbsolutePath();
        this.fileSize = file.length();
        updateThumbAndMeta();
    }
    
    public static String makeImgLoaderUrl(String url){
        if(url != null){
            return "file://" + url;
        }
        return "";
    }
    
    @Override
    public boolean isVideoFile() {
        return false;
    }

    @Override
    public void updateCacheImgUrl() {
        // Looks for an existing phone-sized thumbnail first, then the plain one, and uses
        // whichever exists first. If neither exists, a new thumbnail is rendered at the phone
        // path, so cacheImgUrl always ends holding a path.
        cacheImgUrl = createThumbPath(true);
        if(new File(cacheImgUrl).exists()) {
            return;
        }
        cacheImgUrl = createThumbPath(false);
        if(new File(cacheImgUrl).exists()) {
            return;
        }
        cacheImgUrl = createThumbPath(true);
        if(!(new File(cacheImgUrl)).exists()) {
            Bitmap thumbBitmap = null;
            // 高分辨率屏幕使用两倍尺寸的缩略图
            int scale=1;
            // A screenLevel of 1 doubles the size, giving 320x180 instead of 160x90.
            if (PhoneMgr.screenLevel == 1) {
                scale = 2;
            }
            thumbBitmap = ImgUtils.getImageThumbnail(localUrl, THUMB_WIDTH*scale, THUMB_HEIGHT*scale, false);
            ImgUtils.saveBitmapToFile(thumbBitmap, cacheImgUrl);
        }
    }

    @Override
    public boolean delete() {
        boolean ret = FileUtils.deleteFile(localUrl);
        return ret;
    }
    
    /**
     * Unlike delete, this also removes the cached thumbnail; the return value reflects only the
     * image file.
     */
    public boolean deleteLocal(){
        boolean ret = FileUtils.deleteFile(localUrl);
        if(cacheImgUrl!=null)
            FileUtils.deleteFile(cacheImgUrl);
        return ret;
    }

    public void updateThumbAndMeta() {
        // Does nothing without a local path. Otherwise it fills an empty name from the path,
        // refreshes the thumbnail and stores the size text, with a leading space, in metaInfo.
        if (StringUtils.isEmpty(localUrl)) {
            return;
        }
        //兼容手动添加的图片
        if(StringUtils.isEmpty(name))
            name=FileUtils.getFileName(localUrl);
        updateCacheImgUrl();

        metaInfo = " " + SystemUtils.storageSize2Kb(new File(localUrl).length());
    }

    @Override
    public String toString() {
        return "VImage [attachVideo=" + attachVideo + ", attachVideoUrl="
                + attachVideoUrl + ", id=" + id + ", localUrl=" + localUrl
                + ", remoteUrl=" + remoteUrl + ", name=" + name
                + ", fileAttr=" + fileAttr + ", isNeedDelete=" + isNeedDelete
                + ", fileSize=" + fileSize + ", type=" + type + ", albumsId="
                + albumsId + ", isNew=" + isNew
                + ", isFave=" + isFave + ", isDeleted=" + isDeleted
                + ", location=" + location + ", longitude=" + longitude
                + ", latitude=" + latitude + ", createTime=" + createTime
                + ", metaInfo=" + metaInfo + ", cacheImgUrl=" + cacheImgUrl + ", isCheck="+isCheck+"]";
    }

}

/*
 * Models one update package made of a main file and an optional part file, each with its own URL,
 * local path, version, MD5, block resume fields, sizes, progress and status. Methods that take a
 * type use 1 for the main file and 2 for the part file; fileInvalid treats any other value as
 * both, while isUdpateDowned uses 3 for both and ignores other values. fileInvalid clears resume
 * and progress fields and deletes the local file, and isUdpateDowned calls it whenever the
 * downloaded flag and the file on disk disagree. updateToNewVersion re-targets the main file at a
 * newer package.
 */
package com.bririrex.app.sdk.bz.update.model;

import android.text.TextUtils;

import java.io.File;

/**
 * Sorting orders entries by updateType alone, so compareTo can return 0 for two objects that
 * equals reports as different.
 */
public class UpdateInfo implements Comparable<UpdateInfo>{
    public static final String SPLIT_FLAG = ",";

    public int id;
    public String model;
    public String downloadUrl;
    public String downPartLoadUrl;

    public String localFilePath = "";
    public String localPartFilePath = "";

    public String fileName;
    public String filePartName;


    public String version = "";
    public String partVersion = "";
    public String blockId;
    public String blockPartId;
    public String blockDownSize;
    public String blockPartDownSize;

    public String md5Code = "";
    public String md5PartCode = "";
    /**
     * isUdpateDowned trusts this flag only while the file at localFilePath also exists, and clears
     * it otherwise.
     */
    public boolean isDownload;   //是否下载完成
    public boolean isPartDownload;
    public long fileSize = 0;
    public long partFileSize = 0;
    public long descSize = 0;
    public long descPartSize = 0;
    public long bigUpdateTime = 0;
    public long smallUpdateTime = 0;

    public static final int UPDATE_TYPE_UNKNOW = -1;
    public static final int UPDATE_TYPE_APP = 0;
    public static final int UPDATE_TYPE_CAMERA = 1;
    public static final int UPDATE_TYPE_EDOG = 2;

    /**
     * Starts at UPDATE_TYPE_UNKNOW (-1), which compareTo places before the app, camera and edog
     * types.
     */
    public int updateType = UPDATE_TYPE_UNKNOW;
    public String des;
    public String desEn;
    public String desFr;
    public String desCn;
    public String desCnt;
    public String desIt;
    public String desPt;
    public String desEs;
    public String desRu;
    public String desDe;
    //下载状态，已下载的量
    public long curDownloadSize;
    public long curPartDownloadSize;
    public int downErrcode = 0;
    public int partDownErrcode = 0;
    public static final int DOWN_GOING = 1;
    public static final int DOWN_STOP = 2;
    public static final int DOWN_ERR = 3;
    public static final int DOWN_INIT = 4;
    public static final int DOWN_FINISH = 5;
    /**
     * fileInvalid and updateToNewVersion leave this and downErrcode untouched, so they have to be
     * reset separately.
     */
    public int downLoadStatus = DOWN_INIT;
    public int partDownLoadStatus = DOWN_INIT;

    public boolean isNeedUpdate = false; //App校验匹配是否需要更新
    public String modelVersion = ""; //匹配APP的版本号

    public static final int PROMPT_UPDATE = 0 ;   //提示更新
    public static final int MUST_UPDATE = 5;     //必须提示更新
    public static final int FORCE_UPDATE = 10;   //强制更新
    /**
     * The levels above grow with strictness, 0 prompt, 5 must prompt, 10 force; suggest also takes
     * part in equals.
     */
    public int suggest;

    /**
     * Resets main-file resume state: empties block id and size, deletes the local file if present,
     * clears the done flag and progress. localFilePath must be non-null, since new File(null)
     * throws NullPointerException, unlike the part variant which checks for null.
     */
    private void fileInvalidMain(){
        blockId = "";
        blockDownSize = "";
        File mainFile = new File(localFilePath);
        if (mainFile.exists()) {
            mainFile.delete();
        }
        isDownload = false;
        curDownloadSize = 0;
    }
    private void fileInvalidPart(){
        blockPartId = "";
        blockPartDownSize = "";
        File partFile = null;
        if(null != localPartFilePath )
            partFile = new File(localPartFilePath);
        if (partFile != null && partFile.exists()) {
            partFile.delete();
        }
        isPartDownload = false;
        curPartDownloadSize = 0;
    }

    /**
     * Compares sizes, type, suggest, URLs, file names, versions and MD5s; id, local paths,
     * progress, status and descriptions are ignored. TextUtils.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateInfo that = (UpdateInfo) o;

        if (fileSize != that.fileSize) return false;
        if (partFileSize != that.partFileSize) return false;
        if (updateType != that.updateType) return false;
        if (suggest != that.suggest) return false;
        if (!TextUtils.equals(model,that.model)) return false;
        if (!TextUtils.equals(downloadUrl,that.downloadUrl)) return false;
        if (!TextUtils.equals(downPartLoadUrl,that.downPartLoadUrl)) return false;
        if (!TextUtils.equals(fileName,that.fileName)) return false;
        if (!TextUtils.equals(filePartName,that.filePartName)) return false;
        if (!TextUtils.equals(version,that.version)) return false;
        if (!TextUtils.equals(partVersion,that.partVersion)) return false;
        if (!TextUtils.equals(md5Code,that.md5Code)) return false;
        return TextUtils.equals(md5PartCode, that.md5PartCode);
    }

    /**
     * 文件失效
     */
    public void fileInvalid(int type){
        // Example: fileInvalid(1) resets only the main file, fileInvalid(2) only the part, and 0,
        // 3 or any other value resets both.
        if(type == 1){
            fileInvalidMain();
        }else if(type == 2){
            fileInvalidPart();
        }else{
            fileInvalidMain();
            fileInvalidPart();
        }
    }

    /**
     * 判断APP升级资源下载完成且文件存在
     */
    public boolean isUdpateDowned(int type) {
        // Example for type 1: isDownload is true but the file was deleted from disk, so control
        // falls to fileInvalidMain, which clears the flag and progress, and false is returned. A
        // type outside 1 to 3 returns false without resetting anything.
        if(type == 1) {
            if (isDownload) {
                File mainFile = new File(localFilePath);
                if (mainFile.exists()) {
                    return true;
                }
            }
            fileInvalidMain();
        }else if(type == 2){
            if (isPartDownload) {
                File partFile = new File(localPartFilePath);
                if (partFile.exists()) {
                    return true;
                }
            }
            fileInvalidPart();
        }else if(type == 3){
            if (isDownload) {
                File mainFile = new File(localFilePath);
                if (mainFile.exists() && isPartDownload) {
                    File partFile = new File(localPartFilePath);
                    if (partFile.exists()) {
                        return true;
                    }
                }
            }
            // If either file is missing or unflagged, both are reset, so a finished part file is
            // thrown away along with a broken main file.
            fileInvalid(0);
        }
        return false;
    }
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "id=" + id +
                ", model='" + model + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downPartLoadUrl='" + downPartLoadUrl + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", localPartFilePath='" + localPartFilePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePartName='" + filePartName + '\'' +
                ", version='" + version + '\'' +
                ", partVersion='" + partVersion + '\'' +
                ", blockId='" + blockId + '\'' +
                ", blockPartId='" + blockPartId + '\'' +
                ", blockDownSize='" + blockDownSize + '\'' +
                ", blockPartDownSize='" + blockPartDownSize + '\'' +
                ", md5Code='" + md5Code + '\'' +
                ", md5PartCode='" + md5PartCode + '\'' +
                ", isDownload=" + isDownload +
                ", isPartDownload=" + isPartDownload +
                ", fileSize=" + fileSize +
                ", partFileSize=" + partFileSize +
                ", descSize=" + descSize +
                ", descPartSize=" + descPartSize +
                ", bigUpdateTime=" + bigUpdateTime +
                ", smallUpdateTime=" + smallUpdateTime +
                ", updateType=" + updateType +
                ", des='" + des + '\'' +
                ", desEn='" + desEn + '\'' +
                ", desFr='" + desFr + '\'' +
                ", desCn='" + desCn + '\'' +
                ", desCnt='" + desCnt + '\'' +
                ", desIt='" + desIt + '\'' +
                ", desPt='" + desPt + '\'' +
                ", desEs='" + desEs + '\'' +
                ", desRu='" + desRu + '\'' +
                ", desDe='" + desDe + '\'' +
                ", curDownloadSize=" + curDownloadSize +
                ", curPartDownloadSize=" + curPartDownloadSize +
                ", downErrcode=" + downErrcode +
                ", partDownErrcode=" + partDownErrcode +
                ", downLoadStatus=" + downLoadStatus +
                ", partDownLoadStatus=" + partDownLoadStatus +
                ", isNeedUpdate=" + isNeedUpdate +
                ", modelVersion='" + modelVersion + '\'' +
                ", suggest=" + suggest +
                '}';
    }

    /**
     * Points the main file at newInfo: deletes the old download, copies URL, name, version, MD5,
     * descriptions and descSize, and clears resume and progress. Part-file fields, fileSize,
     * updateType and suggest are kept, so equals may still see a difference from newInfo.
     */
    public void updateToNewVersion(UpdateInfo newInfo){
        File file = new File(localFilePath);
        if (file.exists()) {
            file.delete();
        }
        isDownload = false;
        downloadUrl = newInfo.downloadUrl;
        fileName = newInfo.fileName;
        version = newInfo.version;
        blockId = "";
        blockDownSize = "";
        md5Code = newInfo.md5Code;
        des = newInfo.des;
        desEn = newInfo.desEn;
        desFr = newInfo.desFr;
        desCn = newInfo.desCn;
        desCnt = newInfo.desCnt;
        desIt = newInfo.desIt;
        desPt = newInfo.desPt;
        desEs = newInfo.desEs;
        desRu = newInfo.desRu;
        desDe = newInfo.desDe;
        curDownloadSize = 0L;
        descSize = newInfo.descSize;
    }

    @Override
    public int compareTo(UpdateInfo another) {
        // Ascending by updateType, e.g. APP (0) before CAMERA (1), and UNKNOW (-1) first.
        if(updateType > another.updateType){
            return 1;
        } else if(updateType < another.updateType){
            return -1;
        } else{
            return 0;
        }
    }
}

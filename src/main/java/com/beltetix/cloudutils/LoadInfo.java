/*
 * Mutable record of one transfer: total length, bytes uploaded so far, remote and local paths, and
 * an image pixel-ratio string.
 */
package com.beltetix.cloudutils;

public class LoadInfo {
    public long length;
    /**
     * 上传成功的大小
     */
    public long loadSize;

    public String remotePath;

    public String locaPath;

    /**
     * 图片像素比例
     */
    public String imageAve;

    @Override
    public String toString() {
        return "LoadInfo [length=" + length + ", loadSize=" + loadSize + ", remotePath=" + remotePath + ", locaPath="
                + locaPath + "]";
    }

}

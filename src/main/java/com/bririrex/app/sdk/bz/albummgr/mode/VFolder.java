/*
 * Groups files under one album with a time span, a cover file and a file count; equality and
 * hashing consider only the album id and the count.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

/**
 * 故事文件夹
 */
public class VFolder {
    /**
     * Defaults to the fallback album id that is registered when the folder is created.
     */
    public int            albumId   = VAlbum.getOtherId();// 所属专辑id
    public long           startTime;                    // 起始时间
    public long           lastTime;                     // 文件夹结束时间
    public VBaseFile      coverFile;                    // 封面文件
    public int            fileNum;                      // 文件个数

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the fields equals compares, so folders with the same album and count but
        // different times or cover are treated as one in sets.
        result = prime * result + albumId;
        result = prime * result + fileNum;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VFolder other = (VFolder)obj;
        if (albumId != other.albumId)
            return false;
        if (fileNum != other.fileNum)
            return false;
        // 只比较文件所在的专辑id和文件个数
        return true;
    }

    @Override
    public String toString() {
        return "VFolder [albumId=" + albumId + ", fileNum=" + fileNum + ", coverFile=" + coverFile
               + "]";
    }
}

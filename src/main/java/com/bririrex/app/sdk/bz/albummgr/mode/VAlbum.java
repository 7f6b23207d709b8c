/*
 * Keeps a process-wide registry of albums, one per device key held in devName, and resolves file
 * paths, bssids and devices to an album or its id. Albums enter only through putAlbum, which
 * replaces any entry with the same devName and remembers the one named "other" as the fallback.
 * Every id lookup that finds no match returns the other album's id, or NUKNOWN_ID while no other
 * album has been registered. Equality and hashing use devName alone, which is what lets the set
 * hold one album per device key.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.HashSet;

/**
 * 逻辑相册
 */
public class VAlbum {
    /**
     * Sentinel id for an album that has not been assigned one, and the result of lookups when no
     * fallback album exists.
     */
    public static final int           NUKNOWN_ID   = -1000;
    public int                        id           = NUKNOWN_ID;
    /** 专辑名称 **/
    public String                     name;
    /** 设备名称或Wifi的bssid **/
    public String                     devName;
    /** 创建时间 **/
    public long                       createTime;
    /** 存所有加载到的设备专辑 **/
    private static HashSet<VAlbum>    albums       = new HashSet<VAlbum>();
    /** 其他专辑 **/
    private static VAlbum             otherAlbum;

    /** 通过文件路径取得专辑id **/
    public static int getIdByPath(String urlPath) {
        // 设备标识取自文件所在文件夹名中最后一个“.”之后的部分
        if (urlPath != null) {
            // The device key is the last "." segment of the parent directory name. For
            // "a/b.c/f.JPG" the parts are a, b.c and f.JPG, dirName is "b.c" and the key is "c". A
            // name without "." is used whole because lastIndexOf gives -1, and paths with fewer
            // than three segments go straight to the fallback.
            String[] parts = urlPath.split("/");
            if (parts.length > 2) {
                String dirName = parts[parts.length - 2];
                if (dirName.length() > 0) {
                    String bssid = dirName.substring(dirName.lastIndexOf(".") + 1);
                    if(StringUtils.isAbleToWifiBssid(bssid)){
                        bssid = StringUtils.toWifiBssid(bssid);
                    }
                    // A "_ddp_rear" suffix is split off and only the prefix is passed through
                    // toWifiBssid before the suffix is put back. This way a rear-camera folder
                    // maps to its own album key.
                    if (bssid.endsWith("_ddp_rear")) {
                        String bssidRear = bssid.substring(0, bssid.indexOf("_ddp_rear"));
                        bssidRear = StringUtils.toWifiBssid(bssidRear) + "_ddp_rear";
                        bssid = bssidRear;
                    }
                    // Linear scan over the set; the first album whose devName equals the key wins,
                    // and the set's equality keeps keys unique.
                    for (VAlbum album : albums) {
                        if (album.devName.equals(bssid)) {
                            return album.id;
                        }
                    }
                }
            }
        }

        return getOtherId();
    }

    public static int getIdByBssid(String bssid) {
        if (bssid != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(bssid)) {
                    return album.id;
                }
            }
        }

        return getOtherId();
    }
    
    public static int getIdByDevice(Device device) {
        if (device != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(device.bssid)) {
                    return album.id;
                }
            }
        }
        return getOtherId();
    }
    
    public static VAlbum getAlbum(String devName) {
        if (devName != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(devName)) {
                    return album;
                }
            }
        }
        return null;
    }
    
    public static VAlbum getAlbum(Device device) {
        if (device != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(device.bssid)) {
                    return album;
                }
            }
        }
        return null;
    }

    public static boolean isContain(String devName) {
        if (devName != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(devName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isContain(Device device) {
        if (device != null) {
            for (VAlbum album : albums) {
                if (album.devName.equals(device.bssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static VAlbum getAlbum(int id) {
        for (VAlbum album : albums) {
            if (album.id == id) {
                return album;
            }
        }
        return null;
    }

    /**
     * Checks the registry for the id. When includeQiniu is false the other album's id also
     * matches; when it is true, a match can only come from the scan.
     */
    public static boolean isContain(int id, boolean includeQiniu) {
        for (VAlbum album : albums) {
            if (album.id == id) {
                return true;
            }
        }
        if ( !includeQiniu && otherAlbum != null) {
            return otherAlbum.id != id ? false : true;
        }
        return false;
    }

    /**
     * 获取“其他”专辑
     */
    public static VAlbum getOtherAlbum() {
        return otherAlbum;
    }

    /**
     * 获取“其他”专辑的id
     */
    public static int getOtherId() {
        return otherAlbum != null ? otherAlbum.id : NUKNOWN_ID;
    }

    /**
     * 添加专辑，自动去重
     * @param album
     */
    public static void putAlbum(VAlbum album) {
        if (album == null) {
            return;
        }
        // The album named "other" becomes the fallback read by getOtherId, and it is still added
        // to the set like any other album.
        if (album.devName.equals("other")) {
            otherAlbum = album;
        }
        // HashSet.add keeps an existing equal element, so the old album with the same devName is
        // removed first. This lets the new instance, with its possibly different id and name, take
        // the old one's place.
        albums.remove(album);
        albums.add(album);
    }

    @Override
    public String toString() {
        return "VAlbum [id=" + id + ", name=" + name + ", devName=" + devName + ", createTime="
               + createTime + "]";
    }

    @Override
    public int hashCode() {
        // Hashes devName only, matching equals, so albums that differ just in id or name collide
        // and count as one entry.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((devName == null) ? 0 : devName.hashCode());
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
        VAlbum other = (VAlbum)obj;
        if (devName == null) {
            if (other.devName != null)
                return false;
        } else if ( !devName.equals(other.devName))
            return false;
        return true;
    }

}

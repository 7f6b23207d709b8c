/*
 * Serializable model of one camera device: CID and uuid, stream and cover addresses, GPS position,
 * bound user, share flags, MQTT status and rear-camera state, with nested config and share-info
 * objects created with each instance. Equality and hashing use deviceCId alone, so two instances
 * with the same CID match as set or map keys whatever their other fields hold. creatShareUrl
 * builds a share link from a random key, the CID and a role, and the rear-camera helpers read or
 * reset rearState and remoteOptCam.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * @ClassName: VodDevice
 * @Description: topvdn设备
 */

public class VodDevice implements Serializable{
    
    private static final long serialVersionUID = 2190744928226526171L;
    public String deviceCId; // 设备CID号码
    //摄像头状态
    public int status;
    public String rtmpUrl; // rtmp直播地址
    public String hlsUrl; // 直播hls地址
    public String coverUrl; // 设备封面图像地址
    public String type="camera" ; //设备类型
    public int gpsType = 0;  //GPS 
    public double latitude;//纬度
    public double longitude;//经度
    public float latDirection;//0-360
    public int speed;//存有格式为：整数.小数的方式。例如，速度为120.96(km/h)，则其存储为12096
    //**************自定义参数*****************************************************************************
    public VodCamConfInfo confInfo = new VodCamConfInfo();
    public String bindtopvdnUserName;//topvdn云中绑定摄像头对应的用户
    public String bindvyouUserName;
    public long bindUserId;
    public String bindUserCoverUrl;
    public String addrinfo; //当前位置
    public String extraInfo; //额外信息
    //*********************额外自定义参数*********************************************************************************
    public int rearState;//后置摄像头：0-不支持 1-支持
    public int remoteOptCam;//远程操作相机：0默认后摄，1反之
    public int gpsState;// 卫星：0 没有卫星；1有卫星
    public boolean isShared = false;
    public boolean isPublic = false;
    /**
     * Created with each device, so shareInfo is non-null unless a caller assigns null.
     */
    public VodDevShareInfo shareInfo = new VodDevShareInfo();
    
    public static final int DEVICE_STATUS_LIVING = 3;
    public static final int MQTT_STATUS_OFFLINE = 0;
    public static final int MQTT_STATUS_ONLINE = 1;
    /**
     * Only MQTT_STATUS_ONLINE counts as online in isMqttOnline; any other value reads as offline.
     */
    public int mqttStatus; //mqtt状态：0-offline,1-online
    public boolean isOnline; //是否在线
    public String devUuid;//设备uuid
    
    public String accessToken;
    
    public VodDevice() {
        
    }

    public boolean isSharing(){
        return false;
    }
    
    //创建分享地址
    public String creatShareUrl(int role, int devShareType) {
        // nextInt(Integer.MAX_VALUE) yields 0 up to Integer.MAX_VALUE - 1, so the key is a
        // non-negative decimal string.
        String keyID=String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
        // Share type 1 prefixes "wx" and 2 prefixes "wb", e.g. type 1 with 12345 gives "wx12345";
        // any other type keeps the bare number.
        switch (devShareType) {
        case 1:
            keyID="wx"+keyID;
            break;
        case 2:
            keyID="wb"+keyID;
            break;
        default:
            break;
        }
        // The template's placeholders are filled in the order key, CID, role.
        return String.format(ServerApiV1.VOD_SHARING_URL, keyID, deviceCId, role);
    }
    
    public VodDevice(String uuid) {
        devUuid = uuid;
    }
    
    public VodDevice(String cid, String dev_uuid) {
        this.deviceCId = cid;
        this.devUuid = dev_uuid;
    }
    
    /**
     * Uses only deviceCId, matching equals; a null CID hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceCId == null) ? 0 : deviceCId.hashCode());
        return result;
    }

    /**
     * getClass comparison means a subclass instance never equals a VodDevice, and two devices with
     * null CIDs are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VodDevice other = (VodDevice)obj;
        if (deviceCId == null) {
            if (other.deviceCId != null)
                return false;
        } else if (!deviceCId.equals(other.deviceCId))
            return false;
        return true;
    }
    
    public boolean isMqttOnline() {
        return mqttStatus == MQTT_STATUS_ONLINE;
    }
    
    public boolean isSupportRemoteSwitchCam() {
        return rearState == 1;
    }
    
    /**
     * Reports the value to switch to without changing any field: 1 only when rearState is 1 and
     * remoteOptCam is 0, otherwise 0. E.g. rearState 1 with remoteOptCam 1 gives 0, and rearState
     * 0 always gives 0.
     */
    public int switchRemoteOptCam() {
        if (!isSupportRemoteSwitchCam() || remoteOptCam != 0) {
            return 0;
        }
        return 1;
    }
    
    public int getCurRemoteOptCam() {
        return remoteOptCam;
    }
    
    public void resetRearStateAndRemoteOptCam() {
        rearState = 0;
        remoteOptCam = 0;
    }

    @Override
    public String toString() {
        return "VodDevice [deviceCId=" + deviceCId + ", rearState=" + rearState
                + ", remoteOptCam=" + remoteOptCam + ", bindUserName=" + bindtopvdnUserName + ", rtmpUrl=" + rtmpUrl + ", hlsUrl=" + hlsUrl + ", coverUrl=" + coverUrl
                + ", type=" + type + ", accessToken=" + accessToken
                + ", status=" + status + ", gpsType=" + gpsType
                + ", latitude=" + latitude + ", longitude=" + longitude
                + ", addrinfo=" + addrinfo + ", confInfo=" + confInfo
                + ", extraInfo=" + extraInfo+", isShared="+isShared+", isPublic="+isPublic+", shareInfo="+shareInfo+"]";
    }
}

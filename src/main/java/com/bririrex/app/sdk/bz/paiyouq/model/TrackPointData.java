/*
 * Represents one point on a recorded track and converts it between forms: a start or end point, a
 * photo, an acceleration, brake or turn event, or a vehicle-property result. The static build
 * methods pick a branch by the sensor flag's prefix ($GPSEVT, $SENSOR or $ABILITY) and fill a new
 * instance, always keeping the raw flag in originalFlag. For $ABILITY they also copy that flag
 * into carPropertyData. parseCarPropertyData later splits that stored string again into a
 * CarPropertyData, whose isValid and getDistanceStr judge and format the result. Instances travel
 * as a Parcelable, whose write and read orders must match, or through Serializable and JSON;
 * getVMakerType and sort support showing a list of points on a map.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackPointData implements Parcelable,Serializable,Cloneable {
    /**
     * Type codes kept in the type field; the build methods only produce IMAGE, TURN, ACCELERATION,
     * BRAKES and PROPERTY, and getVMakerType maps these event types to map marker types.
     */
    public static final int    TYPE_START        =0;
    public static final int    TYPE_END          =1;

    public static final int    TYPE_PROPERTY     =2;
    public static final int    TYPE_IMAGE        =3;
    public static final int    TYPE_TURN         =4;//拐弯
    public static final int    TYPE_ACCELERATION =5;//加速
    public static final int    TYPE_BRAKES       =6;//刹车
    public static final int    TYPE_GPS_FIRST    =7;
    public static final int    TYPE_GPS_LAST     =8;


    private static final String TAG = "TrackPointData";

    /**
     * A fixed serialVersionUID keeps data serialized earlier readable; changing it or a field's
     * type breaks deserializing such data.
     */
    private static final long serialVersionUID = -4573713605317713739L;

    public long              id            = -1;
    /**
     * Defaults to TYPE_START, so an instance not made by build counts as a start point until type
     * is set.
     */
    public int               type          = TYPE_START;//0-开始，1-结束，2-特征点，3-图片点，4-拐弯，5-加速，6-刹车

    public int               gpsType       = 0;

    /**
     * Left out of JSON but still written to the Parcel; build sets it from the device's bssid, or
     * "other" when no device is given.
     */
    @JsonIgnore
    public String            devBssid;
    public double            latitude;//纬度
    public double            longitude;//经度

    public long              time;     //单位：毫秒
    public int               speed;    //速度
    public double            elevation;    //海拔
    /**
     * The "////" default is the marker getLocation treats as no stored location, so it falls back
     * to formatted coordinates; any other value is parsed by VLocationInfo.
     */
    public String            location       ="////";//位置信息
    public String            imgName;
    public String            imgRemotePath;
    public String            averageColor;
    /**
     * Holds the whole $ABILITY flag as set by build; parseCarPropertyData splits it on commas and
     * needs at least seven fields.
     */
    public String            carPropertyData;//车辆特性字符串


    //sensor传过来的原始标志串
    @JsonIgnore
    public String originalFlag;

    /**
     * get real location string
     *
     * @return location
     */
    @JsonIgnore
    public String getLocation(boolean hasAddr) {
        // A coordinate of exactly 0 on either axis is taken as no fix, so the point yields an
        // empty string rather than a formatted position.
        if (latitude == 0 || longitude == 0) {
            return "";
        }
        if (location == null || "////".equals(location)) {
            return MapUtils.formatLocation(latitude,longitude);
        }
        else {
            VLocationInfo locationInfo = new VLocationInfo(location);
            // hasAddr chooses the full address over the short position taken from the parsed
            // location string.
            return hasAddr?locationInfo.getAddress():locationInfo.getShortPosition();
        }
    }

    @JsonIgnore
    public boolean isPropertyValid() {
        // Also false when the stored string does not parse into a CarPropertyData and null comes
        // back.
        CarPropertyData propertyData = parseCarPropertyData();
        return propertyData != null && propertyData.isValid();
    }

    /**
     * 解析车辆特性字符串
     * @return 格式不符时返回null
     */
    @JsonIgnore
    public CarPropertyData parseCarPropertyData() {
        CarPropertyData propertyData = new CarPropertyData();
        // Field layout as read below: [1] is U or D, [2] and [3] are two times whose difference is
        // divided by 1000, [4] and [5] are the speeds joined into propertyDes, and [6] is the
        // distance; number fields that fail to parse throw out of this method.
        String[] split = carPropertyData.split(",");
        if (split.length < 7) {
            return null;
        }
        // Acceleration results take the target speed from field 5 and brake results from field 4;
        // a target other than 60 or 100 rejects the string.
        if (split[1].equalsIgnoreCase("U")) {
            propertyData.type = CarPropertyData.UP_TYPE;
            if ("60".equalsIgnoreCase(split[5])) {
                propertyData.subType = CarPropertyData.SUB_60_TYPE;
            } else if ("100".equalsIgnoreCase(split[5])) {
                propertyData.subType = CarPropertyData.SUB_100_TYPE;
            } else {
                return null;
            }
        } else if (split[1].equalsIgnoreCase("D")) {
            propertyData.type = CarPropertyData.BRAKE_TYPE;
            if ("60".equalsIgnoreCase(split[4])) {
                propertyData.subType = CarPropertyData.SUB_60_TYPE;
            } else if ("100".equalsIgnoreCase(split[4])) {
                propertyData.subType = CarPropertyData.SUB_100_TYPE;
            } else {
                return null;
            }
        }
        // Example "$ABILITY,U,2000,9500,0,60,150": type UP_TYPE, subType SUB_60_TYPE, duration
        // (9500-2000)/1000 = 7.5, propertyDes "0-60KMH", distance 150.
        propertyData.duration = (Long.parseLong(split[3]) - Long.parseLong(split[2])) / 1000.0F;
        propertyData.propertyDes = split[4] + "-" + split[5] + "KMH";
        propertyData.distance = Integer.parseInt(split[6]);
        return propertyData;
    }

    public void setGps(GpsRmcInfo info) {
        // A null info leaves the point unchanged; otherwise position, speed, elevation and
        // coordinate-system type are all replaced, while time is kept.
        if (info == null) {
            return;
        }
        elevation = info.elevation;
        gpsType = info.gpsType;
        latitude = info.getLatitude();
        longitude = info.getLongitude();
        speed = info.getSpeed();
    }

    @Override
    public TrackPointData clone() {
        TrackPointData trackPointData = null;
        try {
            // Object.clone makes a shallow copy; every field is a primitive or an immutable
            // String, so the copy and the original share nothing they can change.
            trackPointData = (TrackPointData)super.clone();
        }
        catch (Exception e) {
            VLog.e("TrackPointData.clone()", e);
        }
        // If cloning failed, the original itself is returned, so a caller may get back the same
        // instance.
        return trackPointData==null?this:trackPointData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TrackPointData{")
                .append("id=").append(id).append(", ")
                .append("type=").append(type).append(", ")
                .append("gpsType=").append(gpsType).append(", ")
                .append("latitude=").append(latitude).append(", ")
                .append("longitude=").append(longitude).append(", ")
                .append("time=").append(time).append(", ")
                .append("speed=").append(speed).append(", ")
                .append("elevation=").append(elevation).append(", ")
                .append("location='").append(location).append("', ")
                .append("imgName='").append(imgName).append("', ")
                .append("imgRemotePath='").append(imgRemotePath).append("', ")
                .append("averageColor='").append(averageColor).append("', ")
                .append("carPropertyData='").append(carPropertyData).append("', ")
                .append("devBssid='").append(devBssid).append("'")
                .append("}\\n");
        return builder.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in a fixed order that createFromParcel reads back field by field; adding,
        // removing or reordering a field here needs the same change there. originalFlag and
        // devBssid are carried in the Parcel even though JSON skips them.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(gpsType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(time);
        dest.writeInt(speed);
        dest.writeDouble(elevation);
        dest.writeString(location);
        dest.writeString(imgName);
        dest.writeString(imgRemotePath);
        dest.writeString(averageColor);
        dest.writeString(carPropertyData);
        dest.writeString(devBssid);
        dest.writeString(originalFlag);
    }

    public static final Creator<TrackPointData> CREATOR = new Creator<TrackPointData>() {
        public TrackPointData createFromParcel(Parcel source) {
            // A fresh instance is overwritten in writeToParcel order, so defaults such as location
            // "////" are replaced by whatever was written, null included.
            TrackPointData trackPoint = new TrackPointData();
            trackPoint.id = source.readLong();
            trackPoint.type = source.readInt();
            trackPoint.gpsType = source.readInt();
            trackPoint.latitude = source.readDouble();
            trackPoint.longitude = source.readDouble();
            trackPoint.time = source.readLong();
            trackPoint.speed = source.readInt();
            trackPoint.elevation = source.readDouble();
            trackPoint.location = source.readString();
            trackPoint.imgName = source.readString();
            trackPoint.imgRemotePath = source.readString();
            trackPoint.averageColor = source.readString();
            trackPoint.carPropertyData = source.readString();
            trackPoint.devBssid = source.readString();
            trackPoint.originalFlag = source.readString();
            return trackPoint;
        }

        public TrackPointData[] newArray(int size) {
            return new TrackPointData[size];
        }
    };

    /**
     * 解析sensor传过来的标志字符串
     * @param flag 标志
     * @param devInfo 设备信息
     * @return 返回TrackPointData
     */
    public static TrackPointData build(String flag,Device devInfo) {
        // Chooses the branch by prefix; a null flag, or one with any other prefix, returns null.
        // Parse and index errors in the $GPSEVT and $SENSOR branches are not caught and reach the
        // caller, while those in the $ABILITY branch are only logged.
        TrackPointData trackPointData = null;
        if (flag==null){
            return null;
        }
        //图片标志(带GPS信息) "$GPSEVT,20180208_150613_IMG.JPG,20180208_150613,0000000000"
        if (flag.startsWith("$GPSEVT")) {
            String[] split = flag.trim().split(",");
            trackPointData = new TrackPointData();
            // The name comes from field 2, and the time from field 3 only when there are exactly
            // four fields.
            trackPointData.imgName = split[2];
            trackPointData.type = TrackPointData.TYPE_IMAGE;
            trackPointData.devBssid =devInfo!=null?devInfo.bssid:"other";
            trackPointData.originalFlag=flag;
            if(split.length == 4){//带时间戳
                trackPointData.time = Long.parseLong(split[3]);//时间
            }else{
                // Without an explicit timestamp, the time is the createTime of a VImage built from
                // the image name and the device.
                VImage img = new VImage(trackPointData.imgName, devInfo);
                trackPointData.time =img.createTime;
            }
        }
        //加速、减速、拐弯标志
        else if (flag.startsWith("$SENSOR")) {
            String[] split = flag.trim().split(",");
            //$SENSOR,D,1524816917870,1524816903543 拐弯、刹车、急加速，只有时间戳
            trackPointData = new TrackPointData();
            trackPointData.devBssid =devInfo!=null?devInfo.bssid:"other";
            // Field 2 is the time, and field 1 chooses the event without regard to case: U is
            // acceleration, D is a brake, and any other value is a turn.
            trackPointData.time = Long.parseLong(split[2]);//时间
            trackPointData.originalFlag=flag;
            if("U".equalsIgnoreCase(split[1])){
                trackPointData.type = TrackPointData.TYPE_ACCELERATION;//加速
            }else if("D".equalsIgnoreCase(split[1])){
                trackPointData.type = TrackPointData.TYPE_BRAKES;//刹车
            }else{
                trackPointData.type = TrackPointData.TYPE_TURN;//拐弯
            }
        }
        //车辆特性标志  $ABILITY,D,1524816903505,1524816884628,100,200,400
        else if (flag.startsWith("$ABILITY")) {
            try {
                String[] split = flag.trim().split(",");
                trackPointData = new TrackPointData();
                trackPointData.type = TrackPointData.TYPE_PROPERTY;
                // Time comes from field 3 here, unlike $SENSOR, which uses field 2. If parsing
                // fails, the partly filled instance is still returned, with type PROPERTY, time 0
                // and no carPropertyData.
                trackPointData.time = Long.parseLong(split[3]);//时间
                trackPointData.devBssid =devInfo!=null?devInfo.bssid:"other";
                trackPointData.carPropertyData = flag;
                trackPointData.originalFlag=flag;
            }catch (Exception e){
                VLog.e(TAG,e.getStackTrace().toString());
            }
        }
        return trackPointData;
    }

    /**
     * 解析sensor传过来的标志字符串
     * @param flag 标志
     * @return 返回TrackPointData
     */
    public static TrackPointData build(String flag) {
        // Parses the same way as build(String, Device) but without a device: devBssid stays null,
        // and a $GPSEVT flag with no fourth field keeps time 0 instead of asking VImage.
        TrackPointData trackPointData = null;
        if (flag==null){
            return null;
        }
        //图片标志(带GPS信息) "$GPSEVT,20180208_150613_IMG.JPG,20180208_150613,0000000000"
        if (flag.startsWith("$GPSEVT")) {
            String[] split = flag.trim().split(",");
            trackPointData = new TrackPointData();
            trackPointData.imgName = split[2];
            trackPointData.type = TrackPointData.TYPE_IMAGE;
            trackPointData.originalFlag=flag;
            if(split.length == 4){//带时间戳
                trackPointData.time = Long.parseLong(split[3]);//时间
            }
        }
        //加速、减速、拐弯标志
        else if (flag.startsWith("$SENSOR")) {
            String[] split = flag.trim().split(",");
            //$SENSOR,D,1524816917870,1524816903543 拐弯、刹车、急加速，只有时间戳
            trackPointData = new TrackPointData();
            trackPointData.time = Long.parseLong(split[2]);//时间
            trackPointData.originalFlag=flag;
            if("U".equalsIgnoreCase(split[1])){
                trackPointData.type = TrackPointData.TYPE_ACCELERATION;//加速
            }else if("D".equalsIgnoreCase(split[1])){
                trackPointData.type = TrackPointData.TYPE_BRAKES;//刹车
            }else{
                trackPointData.type = TrackPointData.TYPE_TURN;//拐弯
            }
        }

        //车辆特性标志  $ABILITY,D,1524816903505,1524816884628,100,200,400
        else if (flag.startsWith("$ABILITY")) {
            try {
                String[] split = flag.trim().split(",");
                trackPointData = new TrackPointData();
                trackPointData.type = TrackPointData.TYPE_PROPERTY;
                trackPointData.time = Long.parseLong(split[3]);//时间
                trackPointData.carPropertyData = flag;
                trackPointData.originalFlag=flag;
            }catch (Exception e){
                VLog.e(TAG,e.getStackTrace().toString());
            }
        }
        return trackPointData;
    }

    /**
     * 根据点类型获取mark点的type
     * @param type
     * @return
     */
    public static int getVMakerType(int type){
        // Any type without its own case, including START, END, GPS_FIRST and GPS_LAST, falls back
        // to the speed-up marker.
        switch (type) {
            case TrackPointData.TYPE_ACCELERATION:
                return VMarker.MARKER_TYPE_SPEED_UP;
            case TrackPointData.TYPE_BRAKES:
                return VMarker.MARKER_TYPE_BRAKE;
            case TrackPointData.TYPE_TURN:
                return VMarker.MARKER_TYPE_TURN_CORNER;
            case TrackPointData.TYPE_IMAGE:
                return VMarker.MARKER_TYPE_CAPTURE;
            case TrackPointData.TYPE_PROPERTY:
                return VMarker.MARKER_TYPE_CAPABILITY;
            default:
                return VMarker.MARKER_TYPE_SPEED_UP;
        }
    }

    /**
     * 按TrackPointData.time的升序或降序排序
     * @param list 待排序list
     */
    public static void sort(List<TrackPointData> list,final boolean isOrderAsc) {
        // A null list is left alone; any other list is sorted in place.
        if (list == null) {
            return;
        }
        // isOrderAsc flips the sign of each comparison; equal times compare as 0, and because
        // Collections.sort is stable, such points keep their existing order.
        Collections.sort(list, new Comparator<TrackPointData>() {
            @Override
            public int compare(TrackPointData o1, TrackPointData o2) {
                if (o1.time > o2.time) {
                    return isOrderAsc?1:-1;
                }
                else if (o1.time < o2.time) {
                    return isOrderAsc?-1:1;
                }
                else {
                    return 0;
                }
            }
        });
    }



    /**
     * Parsed vehicle test result: type and subType choose which limit isValid applies, with
     * duration checked for acceleration and distance for braking.
     */
    public static class CarPropertyData{
        public static final int UP_TYPE = 0;//冲力（加速）
        public static final int BRAKE_TYPE = 1;//制动（减速）

        public static final int SUB_60_TYPE = 0;//0-60
        public static final int SUB_100_TYPE = 1;//0-100

        public int type;
        public int subType;
        public float duration=0;
        public String propertyDes;
        public int distance=0; //前进距离  单位米

        public CarPropertyData(){}

        /**
         * This constructor leaves distance 0 and propertyDes null, so a BRAKE_TYPE with
         * SUB_60_TYPE or SUB_100_TYPE built this way passes isValid.
         */
        public CarPropertyData(int type,int subType,float duration){
            this.type=type;
            this.subType=subType;
            this.duration=duration;
        }

        public boolean isValid(){
            // Acceleration passes with duration up to 20 for 0-60 and up to 30 for 0-100; braking
            // passes with distance up to 100 for 60 and up to 200 for 100; every other type and
            // subType pair fails.
            if (type==UP_TYPE){
                if (subType==SUB_60_TYPE&&duration<=20){
                    return true;
                }else if (subType==SUB_100_TYPE&&duration<=30){
                    return true;
                }
            }else if (type==BRAKE_TYPE){
                if (subType==SUB_60_TYPE&&distance<=100){
                    return true;
                }else if (subType==SUB_100_TYPE&&distance<=200)
                    return true;
            }
            return false;
        }


        public String getDistanceStr(){
            // Output is metric unless both multi-unit support and English units are turned on.
            if(!GlobalConfig.isSupportMulticLengthUnit() || !GlobalConfig.isUseEnglishUnit()){
                // Splits meters into whole kilometers and a remainder and keeps one truncated
                // decimal: 1530 gives 1 and 530, then "1.5km". Values under 1000 are shown in
                // meters instead.
                int distanceInt=distance/1000;
                int distanceS=distance%1000;
                String distanceStr=String.valueOf(distanceInt == 0 ? "" : distanceInt);
                if (distanceInt != 0){
                    distanceStr+="."+distanceS/100+"km";
                }else{
                    distanceStr=StringUtils.getOnePointNum(distance) +"m";
                }
                return distanceStr;
            }else{
                //转为英制里程
                int distanceInt = (int)LengthUtils.getMeterOrFoot(distance);
                int distanceS = distanceInt % 5280;
                distanceInt = distanceInt / 5280;
                String distanceStr=String.valueOf(distanceInt == 0 ? "" : distanceInt);
                if (distanceInt != 0){
                    // 一英里的十分之一为528英尺
                    distanceStr+="."+distanceS/528+"mile";
                }else{
                    // Below one mile the remainder is the whole feet value, so it is shown in
                    // feet.
                    distanceStr=StringUtils.getOnePointNum(distanceS) +"ft";
                }
                return distanceStr;
            }
        }

        @Override
        public String toString() {
            return "CarPropertyData{" +
                    "propertyDes='" + propertyDes + "', " +
                    "type=" + type + ", " +
                    "subType=" + subType + ", " +
                    "duration=" + duration + ", " +
                    "distance=" + distance +
                    "}\\n";
        }
    }

}

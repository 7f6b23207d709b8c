/*
 * Holds one car's plate, engine and frame numbers, brand, chosen violation cities and fetched
 * violations. It passes through Parcelable, Java serialization and Jackson; @JsonIgnore keeps the
 * user links, violation list, status, message and helper getters out of JSON. Cities are kept as
 * one string of comma-separated entries, each "id-provinceid-enginenumlen-framenumlen-cityname".
 * getViolationCityString writes that form and getViolationCitys parses it back into ReportCity
 * objects. The counting helpers walk violationInfoList, and equals and hashCode identify a car by
 * engine number, then frame number, then id.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CarInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 5498189643612144457L;

    public static final int BLUE_PLATE = 0;
    public static final int YELLOW_PLATE = 1;

    /**
     * The id starts at -1. equals and hashCode fall back to it only when both the engine and frame
     * numbers are empty.
     */
    public long id = -1;
    public String plate;
    /** 车牌类型 */
    public int type = BLUE_PLATE;
    /** 车系 id*/
    public int brandCode;
    /** 车型 */
    public String brandDes;

    @JsonIgnore
    public User user;

    @JsonIgnore
    public Set<User> userSet;
    public String engineNum;
    public String frameNum;
    public String violationCitys;

    @JsonIgnore
    public List<ViolationInfo> violationInfoList;

    public CarSeries carSeries;

    @JsonIgnore
    public int status;

    @JsonIgnore
    public String msg;

    /**
     * Parses one city entry: "12-3-6-6-Name" gives id 12, provinceid 3 and cityname "Name",
     * skipping the two length parts. An entry with fewer than five parts, or with no dash, becomes
     * just a name, and an empty key gives null. A non-numeric id or province part throws
     * NumberFormatException.
     */
    private static ReportCity parserCity(String key) {
        if(StringUtils.isEmpty(key)) {
            return null;
        } else {
            ReportCity city = new ReportCity();
            if(key.contains("-")) {
                String[] array = key.split("-");
                if(array.length >= 5) {
                    city.id = Integer.parseInt(array[0]);
                    city.provinceid = Integer.valueOf(array[1]);
                    city.cityname = array[4];
                } else {
                    city.cityname = key;
                }
            } else {
                city.cityname = key;
            }

            return city;
        }
    }

    /**
     * Returns an empty list, never null, for an empty string. Entries that parse to null, such as
     * the empty one in "a,,b", are dropped.
     */
    @JsonIgnore
    public static ArrayList<ReportCity> getViolationCitys(String readCitys) {
        ArrayList<ReportCity> citys = new ArrayList<>();
        if(StringUtils.isEmpty(readCitys)) {
        } else if(readCitys.contains(",")) {
            String[] cityArray = readCitys.split(",");

            for(int i = 0; i < cityArray.length; ++i) {
                ReportCity city = parserCity(cityArray[i]);
                if(city != null) {
                    citys.add(city);
                }
            }
        } else {
            ReportCity city = parserCity(readCitys);
            if(city != null) {
                citys.add(city);
            }
        }

        return citys;
    }

    @JsonIgnore
    public static String getViolationCityShowString(String citys) {
        ArrayList<ReportCity> list = getViolationCitys(citys);
        return getViolationCityShowString(list);
    }


    /**
     * Each name is preceded by a space, so cities A and B give " A B" with a leading space. A null
     * or empty list gives "".
     */
    @JsonIgnore
    public static String getViolationCityShowString(List<ReportCity> citys) {
        StringBuilder city = new StringBuilder();
        if(citys != null && !citys.isEmpty()) {
            Iterator<ReportCity> iterator = citys.iterator();
            while(iterator.hasNext()) {
                ReportCity reportCity = iterator.next();
                city.append(" ");
                city.append(reportCity.cityname);

            }

            return city.toString();
        } else {
            return city.toString();
        }
    }

    /**
     * Inverse of getViolationCitys: the five fields are joined by dashes and entries by commas,
     * with none after the last. parserCity can then read back id, provinceid and cityname.
     */
    @JsonIgnore
    public static String getViolationCityString(List<ReportCity> citys) {
        StringBuilder city = new StringBuilder();
        if(citys == null || citys.isEmpty())
            return city.toString();

        for(int i = 0; i < citys.size(); ++i) {
            ReportCity reportCity = citys.get(i);
            city.append(String.format("%s-%s-%s-%s-%s", reportCity.id, reportCity.provinceid, reportCity.enginenumlen, reportCity.framenumlen, reportCity.cityname));
            if(i < citys.size() - 1) {
                city.append(",");
            }

        }

        return city.toString();
    }

    @JsonIgnore
    public String getViolationCitysShowString() {
        return getViolationCityShowString(this.violationCitys);
    }

    @JsonIgnore
    public String getViolationCitysString() {
        return StringUtils.isEmpty(this.violationCitys)?"":this.violationCitys;
    }

    /**
     * Only plates longer than two characters are split: "AB1234" gives head "AB" and number
     * "1234". For a two-character plate the head is empty and getPlateNum returns the whole plate.
     */
    @JsonIgnore
    public String getPlateHead() {
        if(StringUtils.isEmpty(this.plate)) {
            return "";
        } else {
            return this.plate.length() > 2?this.plate.substring(0, 2):"";
        }
    }

    @JsonIgnore
    public String getPlateNum() {
        if(StringUtils.isEmpty(this.plate)) {
            return "";
        } else {
            return this.plate.length() > 2?this.plate.substring(2, this.plate.length()):this.plate;
        }
    }

    @JsonIgnore
    public String getShowEngineNum() {
        return StringUtils.isEmpty(this.engineNum)?"":this.engineNum;
    }

    @JsonIgnore
    public String getShowFrameNum() {
        return StringUtils.isEmpty(this.frameNum)?"":this.frameNum;
    }

    /**
     * Trims carriage returns (13), line feeds (10) and spaces (32) from both ends. The right index
     * stops at 0 and the left never passes it, so a non-empty value always keeps at least one
     * character.
     */
    private String removeNewline(String value) {
        if(StringUtils.isEmpty(value)) {
            return value;
        } else {
            int left = 0;
            int right = value.length() - 1;

            while((value.charAt(right) == 13 || value.charAt(right) == 10 || value.charAt(right) == 32) && right > 0) {
                --right;
            }

            while((value.charAt(left) == 13 || value.charAt(left) == 10 || value.charAt(left) == 32) && right > left) {
                ++left;
            }

            return value.substring(left, right + 1);
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both. user and userSet are not parcelled and come back null.
     */
    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel container) {
            CarInfo item = new CarInfo();
            item.id = container.readLong();
            item.plate = container.readString();
            item.type = container.readInt();
            item.brandCode = container.readInt();
            item.brandDes = container.readString();
            item.engineNum = container.readString();
            item.frameNum = container.readString();
            item.violationCitys = container.readString();
            item.violationInfoList = container.readArrayList(ViolationInfo.class.getClassLoader());
            item.carSeries = container.readParcelable(CarSeries.class.getClassLoader());
            item.status = container.readInt();
            item.msg = container.readString();
            return item;
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.plate);
        dest.writeInt(this.type);
        dest.writeInt(this.brandCode);
        dest.writeString(this.brandDes);
        dest.writeString(this.engineNum);
        dest.writeString(this.frameNum);
        dest.writeString(this.violationCitys);
        dest.writeList(this.violationInfoList);
        dest.writeParcelable(this.carSeries, flags);
        dest.writeInt(status);
        dest.writeString(msg);
    }

    /**
     * The loop's update clause adds one per entry and the body takes one back for each exception,
     * so this counts non-exception entries. Three entries with one exception give 2.
     */
    @JsonIgnore
    public int getAllViolationNum() {
        if(this.violationInfoList == null) {
            return 0;
        } else {
            int ret = 0;

            ViolationInfo info;
            for(Iterator<ViolationInfo> iterator = this.violationInfoList.iterator(); iterator.hasNext(); ++ret) {
                info = iterator.next();
                if(info.isException()) {
                    --ret;
                }
            }

            return ret;
        }
    }

    /**
     * Uses the same counting pattern for entries without an order. getUnHandleList applies a
     * different test (payable and idle), so its size can differ from this count.
     */
    @JsonIgnore
    public int getUnHandleNum() {
        if(this.violationInfoList == null) {
            return 0;
        } else {
            int ret = 0;

            ViolationInfo info;
            for(Iterator<ViolationInfo> iterator = this.violationInfoList.iterator(); iterator.hasNext(); ++ret) {
                info = iterator.next();
                if(info.hasOrder()) {
                    --ret;
                }
            }

            return ret;
        }
    }

    /**
     * Counts entries for which isHandled is true, by subtracting each unhandled one from the
     * per-entry increment.
     */
    @JsonIgnore
    public int getHandleNum() {
        if(this.violationInfoList == null) {
            return 0;
        } else {
            int ret = 0;

            ViolationInfo info;
            for(Iterator<ViolationInfo> iterator = this.violationInfoList.iterator(); iterator.hasNext(); ++ret) {
                info = iterator.next();
                if(!info.isHandled()) {
                    --ret;
                }
            }

            return ret;
        }
    }

    /**
     * Sums jkze over entries without an order, which is the same set getUnHandleNum counts.
     */
    @JsonIgnore
    public int getUnHandleFine() {
        if(this.violationInfoList == null) {
            return 0;
        } else {
            int ret = 0;

            ViolationInfo info;
            for(Iterator<ViolationInfo> iterator = this.violationInfoList.iterator(); iterator.hasNext(); ) {
                info = iterator.next();
                if(!info.hasOrder()) {
                    ret += info.jkze;
                }
            }

            return ret;
        }
    }

    /**
     * Sums violationPoints over the same set of entries that have no order.
     */
    @JsonIgnore
    public int getUnHandlePoint() {
        if(this.violationInfoList == null) {
            return 0;
        } else {
            int ret = 0;

            ViolationInfo info;
            for(Iterator<ViolationInfo> iterator = this.violationInfoList.iterator(); iterator.hasNext(); ) {
                info = iterator.next();
                if(!info.hasOrder()) {
                    ret += info.violationPoints;
                }
            }

            return ret;
        }
    }

    /**
     * Keeps only entries with payable == 1 whose handle status is still idle. A null list gives an
     * empty list rather than null.
     */
    @JsonIgnore
    public List<ViolationInfo> getUnHandleList() {
        List<ViolationInfo> infoList = new ArrayList<>();
        if(this.violationInfoList == null) {
            return infoList;
        } else {
            Iterator<ViolationInfo> iterator = this.violationInfoList.iterator();

            while(iterator.hasNext()) {
                ViolationInfo info = iterator.next();
                if(info.payable == 1 && info.handleStatus == ViolationInfo.HANDLE_STATUS_IDLE) {
                    infoList.add(info);
                }
            }

            return infoList;
        }
    }

    /**
     * If this car has an engine number, only engine numbers are compared. Otherwise the other car
     * must have none either; frame numbers then decide the same way, and with neither number
     * present the ids must match. So two cars with engine number "E1" and different ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof CarInfo)) {
            return false;
        } else {
            CarInfo that = (CarInfo)o;
            if(StringUtils.isEmpty(this.engineNum)) {
                if(!StringUtils.isEmpty(that.engineNum)) {
                    return false;
                } else if(StringUtils.isEmpty(this.frameNum)) {
                    if(!StringUtils.isEmpty(that.frameNum)) {
                        return false;
                    } else {
                        return this.id == that.id;
                    }
                } else {
                    return !StringUtils.isEmpty(that.frameNum) && this.frameNum.equals(that.frameNum);
                }
            } else {
                return !StringUtils.isEmpty(that.engineNum) && this.engineNum.equals(that.engineNum);
            }
        }
    }

    /**
     * Follows the same precedence as equals, so equal cars hash alike. With neither number set, it
     * folds the long id into an int the way Long.hashCode does.
     */
    @Override
    public int hashCode() {
        if(!StringUtils.isEmpty(this.engineNum)) {
            return this.engineNum.hashCode();
        } else if(!StringUtils.isEmpty(this.frameNum)) {
            return this.frameNum.hashCode();
        } else {
            return (int)(this.id ^ this.id >>> 32);
        }
    }

    /**
     * Status 1 and below counts as valid, negative values included.
     */
    @JsonIgnore
    public boolean isInfoValid() {
        return this.status <= 1;
    }

    /**
     * 更新信息
     * @param info
     */
    @JsonIgnore
    public void update(CarInfo info) {
        // A null argument changes nothing. Otherwise every field except userSet is assigned by
        // reference, so later changes to info's violation list or car series show here too.
        if(info == null) {
            return;
        }

        this.id = info.id;
        this.plate = info.plate;
        this.type = info.type;
        this.brandCode = info.brandCode;
        this.brandDes = info.brandDes;
        this.user = info.user;
        this.engineNum = info.engineNum;
        this.frameNum = info.frameNum;
        this.violationCitys = info.violationCitys;
        this.violationInfoList = info.violationInfoList;
        this.carSeries = info.carSeries;
        this.status = info.status;
        this.msg = info.msg;
    }
}

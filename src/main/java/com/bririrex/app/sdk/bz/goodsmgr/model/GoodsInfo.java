/*
 * Holds one goods or prize record from the server. Fields are filled by Jackson, with itemObj
 * bound by name, or by Java serialization, and the record travels between Android components as a
 * Parcelable. Equality and hashing look only at id, code and name, so records that differ only in
 * price, stock or items compare equal. The price field holds JSON text that getPrize parses on
 * every call.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo implements Serializable, Parcelable {
    public long id;
    public String code;
    public String name;
    public String des;
    public String coverPath;
    public int surplus;
    public String price;
    public int level;
    public int type;

    @JsonProperty("itemObj")
    public List<ItemObj> itemObj;
    public double winPrize ;

    private static final long serialVersionUID = -2255024314481177409L;

    /**
     * True only when type is 0, so an object from the no-arg constructor counts as a prize until
     * type is set.
     */
    public boolean isPrize(){
        return this.type == 0 ;
    }

    public GoodsInfo(){

    }

    public GoodsInfo(long id){
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsInfo goodsInfo = (GoodsInfo) o;

        if (id != goodsInfo.id) return false;
        if (!code.equals(goodsInfo.code)) return false;
        if (!name.equals(goodsInfo.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in code and name with
        // factor 31, the same fields equals checks. Example: id 0x100000001 gives 0x100000001 ^
        // 0x1 = 0x100000000, which casts to int 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + code.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    /**
     * Returns {gold, rmb}: a price of {"gold":100,"rmb":5} yields [100, 5]. A missing key yields 0
     * through optInt. An empty price, or text that is not a JSON object, leaves both slots 0
     * because the JSONException is caught.
     */
    public int[] getPrize(){
        int[] price = new int[2];
        if(!StringUtils.isEmpty(this.price)){
            try {
                JSONObject jsonObject = new JSONObject(this.price);
                int gold = jsonObject.optInt("gold");
                int rmb = jsonObject.optInt("rmb");
                price[0] = gold;
                price[1] = rmb;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return price;
    }


    @Override
    public String toString() {
        return "GoodsInfo{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", des='" + des + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", surplus=" + surplus +
                ", price='" + price + '\'' +
                ", level=" + level +
                ", type='" + type + '\'' +
                ", itemObj=" + itemObj +
                ", winPrize=" + winPrize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one,
        // because Parcel data carries no field names. Adding or moving a field means changing both
        // places.
        dest.writeLong(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.des);
        dest.writeString(this.coverPath);
        dest.writeInt(this.surplus);
        dest.writeString(this.price);
        dest.writeInt(this.level);
        dest.writeInt(this.type);
        dest.writeTypedList(this.itemObj);
        dest.writeDouble(this.winPrize);
    }

    protected GoodsInfo(Parcel in) {
        this.id = in.readLong();
        this.code = in.readString();
        this.name = in.readString();
        this.des = in.readString();
        this.coverPath = in.readString();
        this.surplus = in.readInt();
        this.price = in.readString();
        this.level = in.readInt();
        this.type = in.readInt();
        // ItemObj.CREATOR rebuilds each element of the list that writeTypedList wrote.
        this.itemObj = in.createTypedArrayList(ItemObj.CREATOR);
        this.winPrize = in.readDouble();
    }

    public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel source) {
            return new GoodsInfo(source);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}

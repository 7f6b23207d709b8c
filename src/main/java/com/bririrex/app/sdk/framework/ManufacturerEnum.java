/*
 * Maps a device's manufacturer and model strings to a known entry that carries an API type.
 */
package com.bririrex.app.sdk.framework;

public enum ManufacturerEnum {

    VYOU_WIFI_NOR("vYou Technology", "BelteTix M5",0),
    NVT_WIFI_NOR("nvt", "",1),
    DOD_WIFI_NOR("dod", "",1),
    DOD_WIFI_HUM("dod", "humae",1),
    Unknown("unknown", "unknown",0);

    public String mfgr;
    public String model;
    public int apitType;

    ManufacturerEnum(String mfgr, String model,int apitType) {
        this.mfgr = mfgr;
        this.model = model;
        this.apitType = apitType;
    }

    public static ManufacturerEnum getInfo(String mfgr, String model) {
        ManufacturerEnum[] info = values();
        ManufacturerEnum manufacturerEnum = VYOU_WIFI_NOR;
        // Matching ignores case. The last manufacturer match is kept, and an exact model match
        // returns at once. For example ("DOD","x") gives DOD_WIFI_HUM, ("dod","") gives
        // DOD_WIFI_NOR, and an unknown or null manufacturer gives VYOU_WIFI_NOR.
        for( int i = 0; i<info.length ;i++){
            if(info[i].mfgr.equalsIgnoreCase(mfgr)){
                manufacturerEnum = info[i];
                if(info[i].model.equalsIgnoreCase(model)){
                    return info[i];
                }
            }
        }
        return manufacturerEnum;
    }
}

// Stand-in for the Baidu Map SDK's MKOLSearchRecord: a city of the offline-map catalogue.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public int cityType;
    public long size;
    public long dataSize;
    public ArrayList<MKOLSearchRecord> childCities;
}

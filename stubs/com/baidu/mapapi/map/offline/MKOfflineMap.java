// Stand-in for the Baidu Map SDK's MKOfflineMap (offline map data can't be had: the catalogue is
// empty and a started city waits; the queue of cities is kept as the SDK keeps it).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;
    public static final int TYPE_VER_UPDATE = 4;

    private MKOfflineMapListener listener;
    private final Map<Integer, MKOLUpdateElement> elements = new LinkedHashMap<Integer, MKOLUpdateElement>();

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public void destroy() {
        listener = null;
    }

    public int importOfflineData() {
        return 0;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    /**
     * Always empty here; the SDK lists the cities that offer offline data.
     */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        return null;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return elements.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(elements.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return elements.get(cityID);
    }

    /**
     * Only marks the city WAITING; no download or progress follows, unlike the SDK.
     */
    public boolean start(int cityID) {
        MKOLUpdateElement element = elements.get(cityID);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            elements.put(cityID, element);
        }
        if (element.status == MKOLUpdateElement.FINISHED) return false;
        element.status = MKOLUpdateElement.WAITING;
        if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement element = elements.get(cityID);
        if (element == null || element.status == MKOLUpdateElement.FINISHED) return false;
        element.status = MKOLUpdateElement.SUSPENDED;
        if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        return true;
    }

    public boolean remove(int cityID) {
        return elements.remove(cityID) != null;
    }
}

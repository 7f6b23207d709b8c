/*
 * Holds a device's uuid and its raw status JSON text, and builds a message that nests the parsed
 * status under the uuid; updateState has to run first for the status to be anything but empty.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供一个给前端展示摄像头模块运行状态的json串
 */
public class DeviceModuleState{

    @JsonIgnore
    public int battery;
    @JsonIgnore
    public int network4G;
    public String uuid = "";
    @JsonIgnore
    public  String getJsonStr() {
        return status;
    }

    private String status = "";

    /**
     * A null state is stored as an empty string, so status is never null.
     */
    public void updateState (String state) {
        status = state;
        if (status == null)
            status = "";
        parseState();
    }

    private void parseState () {
        if (StringUtils.isEmpty(status))
            return;

    }
    

    
    @JsonIgnore
    public String getSendString(){
        JSONObject result=new JSONObject();
        try {
            result.put("uuid", uuid);
            // When status is not JSON object text, the empty default included, this throws; the
            // catch logs it and the result keeps only the uuid added just before.
            result.put("status", new JSONObject(status));
        }catch(JSONException e) {
            VLog.e("DeviceModuleState", e);
        }
        VLog.v("DeviceModuleState", result.toString());
        return result.toString();
    }
}

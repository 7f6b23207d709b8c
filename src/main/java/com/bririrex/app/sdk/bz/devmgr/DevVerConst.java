/*
 * Decides whether a device's SD card should be formatted after an update. Each listed model has a
 * firmware version threshold. The answer is whatever UpdateMgr.isLower reports when the device's
 * version is compared with its model's threshold. Unlisted models always get false.
 */
package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;

import java.util.HashMap;

/**
 * desc   :设备版本固件常量
 */
public class DevVerConst {
    /**
     * 设备更新之后格式化sd卡
     */
    public static boolean isUpdateFormatSDCard(Device curDevice){
        // The lookup table is rebuilt on every call and is not kept between calls. Adding a model
        // means adding one put line with its threshold version.
        HashMap<String, String>modelVerMap=new HashMap<String, String>();
        modelVerMap.put("BelteTix M5", "v3.0.6.7");
        modelVerMap.put("BelteTix M6", "v3.1.6.0");
        modelVerMap.put("BelteTix M6C", "v3.1.6.0");
        modelVerMap.put("BelteTix M6_Kekejl", "v3.1.6.0");
        modelVerMap.put("BelteTix M6_Overseas", "v3.1.6.0");
        modelVerMap.put("BelteTix Mini", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_X1", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_X1_JiLi", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_Z1", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_YuJian", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_Gazer", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_Overseas", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_Z1_V110", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini_Recone", "v3.2.2.0");
        modelVerMap.put("BelteTix Mini2", "v3.5.2.0");
        modelVerMap.put("BelteTix M6Plus", "v3.3.2.0");
        modelVerMap.put("BelteTix M6Plus_4G", "v3.3.2.0");
        modelVerMap.put("BelteTix M6Plus_RoadEyes","v3.3.2.0");
        modelVerMap.put("BelteTix M6Plus_Overseas","v3.3.2.0");
        // VOLVO
        modelVerMap.put("VOLVO M6", "v3.3.2.0");
        modelVerMap.put("VOLVO Mini2", "v3.5.2.0");
        modelVerMap.put("VOLVO Mini2_Overseas", "v3.5.2.0");
        // Matching is on the exact model string, so a variant spelled differently is treated as
        // unlisted. A null curDevice fails here before any lookup.
        if(modelVerMap.containsKey(curDevice.model)){
            return UpdateMgr.isLower(curDevice.version,modelVerMap.get(curDevice.model));
        }
        return false;
    }
}

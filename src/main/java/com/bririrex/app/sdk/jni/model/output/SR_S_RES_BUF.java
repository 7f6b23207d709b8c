/*
 * A list of SR_S_RES_INFO records whose ArrayList is created on the first add, so infoList stays
 * null until then; add leaves length unchanged.
 */
package com.bririrex.app.sdk.jni.model.output;

import java.util.ArrayList;
import java.util.List;

public class SR_S_RES_BUF {
    public List<SR_S_RES_INFO> infoList;
    public int length;

    public void add(SR_S_RES_INFO info){
        if(infoList != null){
            infoList.add(info);
            return;
        }
        infoList = new ArrayList<>();
        infoList.add(info);
    }
}

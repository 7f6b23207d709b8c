/*
 * Serializable holder of one device's sharing statistics: viewer counts, share and local scan
 * durations, data used and data remaining, and the list of watching users. The two duration
 * counters grow only through their add methods and are turned into text by TimeUtils.generateTime.
 * The two data counters are formatted into "MB" or "G" strings by the same two-branch rule.
 * cleareLastState zeroes the share counters and empties the user list.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VodDevShareInfo implements Serializable {

    private static final long serialVersionUID = 6088441482380727925L;
    
    public int watchedTotalNum;
    public long shareTimeDuration;
    public long currentUsed;
    public long currentSpareDataFlow;
    /**
     * Created once and never reassigned; getShareUserList hands out this same instance, so
     * callers' changes show up here and are undone by cleareLastState.
     */
    private List<User> watchingUserList = new ArrayList<User>();
    //当前被观看的数量
    public int watchingNum;
    
    public long LocalScanTimeDura;
    
    @Override
    public String toString() {
        return "VodDevShareInfo [" +
                ", shareTimeDuration=" + shareTimeDuration +
                ", watchedTotalNum=" + watchedTotalNum +
                ", currentUsed=" + currentUsed +
                "]";
    }
    
    /**
     * Leaves watchingNum and LocalScanTimeDura untouched; only the share counters and the user
     * list are reset.
     */
    public void cleareLastState() {
        watchedTotalNum = 0;
        shareTimeDuration = 0;
        currentUsed = 0;
        currentSpareDataFlow = 0;
        watchingUserList.clear();
    }
    
    public String currentSpareDataFlowStr() {
        // Values under 1024*1024 are divided by 1024 and labelled MB; "000" is appended so two
        // decimals always exist, e.g. 1536 gives "1.5000", cut to "1.50MB", and 0 gives "0.00MB".
        if (currentSpareDataFlow < 1024*1024) {
            String s = String.valueOf(currentSpareDataFlow/1024f) + "000";
            return s.subSequence(0, s.indexOf(".")+3) + "MB";
        } else {
            // Here the cut length is the integer part's digits plus 3, e.g. 1572864 gives 1.5,
            // "1.5000", then "1.50G".
            float num = currentSpareDataFlow/1024f/1024f;
            String s = String.valueOf(num) + "000";
            return s.substring(0, String.valueOf((int)num).length()+3) + "G";
        }
    }
    
    /**
     * Same formatting rule as currentSpareDataFlowStr, applied to currentUsed.
     */
    public String getCurUsedFlowStr() {
        if (currentUsed < 1024*1024) {
            String s =  String.valueOf(currentUsed/1024f) + "000";
            return s.subSequence(0, s.indexOf(".")+3) + "MB";
        } else {
            float num = currentUsed/1024f/1024f;
            String s = String.valueOf(num) + "000";
            return s.substring(0, String.valueOf((int)num).length()+3) + "G";
        }
    }
    
    public String getFlowUsedStr() {
        return getCurUsedFlowStr();
    }
    
    public String getShareDurationStr() {
        return TimeUtils.generateTime(shareTimeDuration);
    }
    
    public String getLocalScanTimeDura(){
    	return TimeUtils.generateTime(LocalScanTimeDura);
    }
    
    public void localDurationAdd(long dura){
    	LocalScanTimeDura+=dura;
    }
    
    public void shareDurationAdd(long dura) {
        shareTimeDuration += dura;
    }

    public List<User> getShareUserList() {
        return watchingUserList;
    }
}

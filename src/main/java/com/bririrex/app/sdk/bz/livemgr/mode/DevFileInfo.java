/*
 * Adds to the inherited player-file fields a set of linked event ids, which is only created on
 * first use, and a match flag. Files sort by startTime alone.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import com.bririrex.app.sdk.player.VPlayerFile;

import java.util.HashSet;
import java.util.Set;

/**
 * 设备的文件的信息
 */
public class DevFileInfo extends VPlayerFile implements Comparable<DevFileInfo> {
    private Set<String> linkEvent;
    public static int MATCHVAL_NOT_DG = 0x00;   // 没有对应的大小码流文件
    public static int MATCHVAL_ONLY_BIG = 0x01; // 只有大码混流文件
    public static int MATCHVAL_ONLY_SMALL = 0x02;   // 只有小码混流文件
    public static int MATCHVAL_ALL = 0x03;      // 有大小码混流文件

    /**
     * Holds one of the MATCHVAL constants. MATCHVAL_ALL (0x03) equals MATCHVAL_ONLY_BIG |
     * MATCHVAL_ONLY_SMALL, so the two single flags can be OR-ed together.
     */
    public int matchval = MATCHVAL_NOT_DG;

    /**
     * 关联此文件的事件（有可能一个文件只摸捕获到了一个事件，也有可能捕获到了多个事件）
     * @param eventId
     */
    public void addLinkEvent(String eventId){
        // The set is created lazily, so getLinkEvent returns null until the first add. Adding the
        // same id twice keeps one entry.
        if(linkEvent == null){
            linkEvent = new HashSet<>();
        }

        linkEvent.add(eventId);
    }
    public Set<String> getLinkEvent(){
        return linkEvent;
    }
    public boolean hasLinkEvent(){
        return linkEvent != null && !linkEvent.isEmpty();
    }
    public void removeLinkEvent(String eventId){
        if(linkEvent != null){
            linkEvent.remove(eventId);
        }
    }
    @Override
    public String toString() {
        return "DevFileInfo{" +
                "name:"+name+
                ",startTime:" +startTime +
                ",endTime:"+endTime+
                ",compressRaito="+compressRaito+
                '}';
    }

    @Override
    public int compareTo(DevFileInfo another) {
        // A null argument ranks below this file. Two files with equal startTime compare as 0 even
        // when their names or end times differ.
        if (another == null) {
            return 1;
        }

        if (this.startTime > another.startTime) {
            return 1;
        } else if (this.startTime < another.startTime) {
            return -1;
        }

        return 0;
    }
}

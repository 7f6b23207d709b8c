/*
 * Holds whether the screen is on and whether it is locked; the phone counts as in the background
 * when the screen is off or locked.
 */
package com.bririrex.app.sdk.bz.phone.model;

public class VScreenLockInfo {
    /**
     * The defaults describe an awake, unlocked phone, so a new object reports that the phone is
     * not in the background.
     */
    public boolean isScrrenOn = true;
    //是否处于锁屏状态
    public boolean isScreenLocking = false;
    
    public VScreenLockInfo(){
        
    }
    /**
     * 判断当前手机是否在后台
     * 1.锁屏
     * 2.屏幕关闭
     */
    public boolean isPhoneBg(){
    	boolean isBg = !isScrrenOn || isScreenLocking;
    	return isBg;
    }
    
    @Override
    public String toString() {
        return "VScreenLockInfo [isScrrenOn=" + isScrrenOn + ", isScreenLocking=" + isScreenLocking
        + "]";
    }

    public VScreenLockInfo(boolean isScrrenOn, boolean isScreenLocking) {
        super();
        this.isScrrenOn = isScrrenOn;
        this.isScreenLocking = isScreenLocking;
    }
}

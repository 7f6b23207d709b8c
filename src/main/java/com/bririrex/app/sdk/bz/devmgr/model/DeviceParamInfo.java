/*
 * Mutable record of a camera's settings and state as the device reports them: audio, picture
 * quality and per-level bit rates, sensor and event timing, SD card and data-flow figures, and the
 * supported video resolutions. Besides the plain fields, it derives the remaining data flow as a
 * display string, the summed bit rate of the current quality, and how long a card can record at a
 * given quality. setQueryQuality fills the resolution arrays from a device string, and clone gives
 * a shallow copy.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 功能说明：摄像机参数,Internationalization方式返回的设备参数所对应的类
 *
 */
public class DeviceParamInfo implements Cloneable{
    public static final int NA=0;
    // 不存在
    public static final int SD_NOT_PRESENT=0;
    // 存在
    public static final int SD_PRESENT=1;
    // 锁定
    public static final int SD_LOCKED=2;
    /**
     * These are the values edogStatus holds, starting at EDOG_NOT_SUPPORT; 1 and 2 mean on and off
     * with data, 3 and 4 on and off without data.
     */
    public static final int EDOG_NOT_SUPPORT = 0;
    public static final int EDOG_OPEN_WITH_DATA= 1;
    public static final int EDOG_CLOSE_WITH_DATA= 2;
    public static final int EDOG_OPEN_NO_DATA = 3;
    public static final int EDOG_CLOSE_NO_DATA = 4;
    
    public static final int LAYASIDE_FORWARD = 1;
    public static final int LAYASIDE_BACKSIDE = 2;
    
    public static final int RELATINSHIP_MASTER = 1;
    public static final int RELATINSHIP_MINOR = 2;
    
    /**
     * Static and not final, so assigning it changes the default only for objects built afterwards.
     */
    public static int DEFUALT_MODE = 0;
	// 音量(仅设置)
	public int sound = 25;
    //mic：开关
    public boolean isOpenMIC = true;
    //恢复默认时需要区分设备类型默认值，设置为静态变量
    public static int DEFUALT_QC = 2;
    // 画质 0=高码率,1=中码率,2=低码率(仅设置)
    public int graphicQC = DEFUALT_QC;
    //直播画面质量
    public int graphicLiveQC = 2;
    // 时间戳显示开关,1开0关(仅设置)
    public boolean isDateImprint = true;
    
    //appconn:tv mode
    public int tvmode = 0;
    // 移动侦测开关,1开0关(仅设置)
    public boolean isMotionDet = true; 
    public boolean isWdrOn = true; 	
    public boolean isAutoRecordOn = true; 	
    // 拍照尺寸(0-->320x240,1-->640x480)
    public int captureSize = 1;  
	// 录像间隔时间
	public int recordIntervalTime = -1;
	//车牌识别灵敏度 -1为不支持
	public int aiAlgorithmSensitivity = -1;
	
	public boolean wdrSwitch = false;
    
    /**当前码流对应的码率**/
    //高码率高清
    public int hbBitrate;
    //高码率标清
    public int hsBitrate;
    //中码率高清
    public int mbBitrate;
    //中码率标清
    public int msBitrate;
    //低码率高清
    public int lbBitrate;
    //低码率标清
    public int lsBitrate;

    //停车监控模式ACC设置
    public String parkingModeACC = "";
    
	public int powerTime = -1;

    // g-sensor开关，三级0无1低2中3高
    public int gSensor;
    // g-sensor等级，1-7
    public int gSensorLevel;
    // g-sensor量程，2 4 8 16
    public int gSensorRange;
    // 事件前、事件后录像,1-30秒
    public int eventBefore;
    public int eventAfter;
    // SD卡总容量,SD卡剩余容量
    public long sdCapacity;//单位为byte
    public long sdSpare;//单位为byte
    // 已用流量 和 流量总额，以kb为单位
    public long dataDirectUsed;
    public long dataDirectVolume;
    public long dataUnDirectUsed;
    public long dataUnDirectVolume;

    // 循环录像空间,0-100%
    public int cycleRecordSpace;
    // 设备运行时间
    public int devRunTime;
    public int ldcState;
    // 除雾，0不可用、1可用(仅设置)
    public int ridFog;
    // 灯光提示音,1开0关(仅设置)
    public int bootSound;
    // 一键短信匹配
    public int btnMatch;
    // 电池电量,0-4（如果0-2则提示需要换电池,3-4表明电池正常）
    public int btnBattery;
    /**
     * DEFUALT_MODE is read once at construction, and later changes to that static leave this field
     * as it is.
     */
    public int displayMode = DEFUALT_MODE;
    //停车模式
    public int parkingMode=NA;
    public int parkingPower;
    
    
    /*********************************************************************************************************************
    /* 以下参数为AppConn相关参数
    /********************************************************************************************************************/
    
    //设备启动时间
  	public long devBootTime = System.currentTimeMillis() - devRunTime;
  	
  	//延時錄像模式：關閉0 1秒 2秒 5秒
  	public int timelapseRecMode = NA;
  	
  	//图像水平镜像
  	public int horizontalMirrorMode = NA;
  	
  	//图像垂直镜像
  	public int verticalMirrorMode = NA;
  	
    //一鍵短信模式
  	public int onekeyTrafficReport = NA;
  	
  	public int realHorizontalMirrorMode = NA;
  	
  	public int realVerticalMirrorMode = NA;
  	
  	public int edogStatus = EDOG_NOT_SUPPORT;
  	
  	//SD CARD 状态
  	public int sdcardStatus = SD_PRESENT;
  	
  	//record layaside
    public int layAside = NA;
  	
  	//record relationship
    public int relationShip= NA;
    
	// 剩余流量的显示字符串
	public String curSpareFlowStr() {
		String result = "0";
		// Both quotas and both used amounts are in KB, and 1024 * 1024 KB is the 1G boundary
		// between the two formats.
		long spreFlow = dataDirectVolume + dataUnDirectVolume - dataDirectUsed
				- dataUnDirectUsed;
		if (spreFlow < 1024 * 1024) {
			/** 当剩余流量小于1G时,显示格式为XXX.XXMB */
			String numStr = String.valueOf((float) (spreFlow / 1024) + "000");
			// The division by 1024 is on a long, so the MB figure is whole and the float plus
			// "000" is string concatenation; 512000 KB gives 500, then "500.0000", cut to
			// "500.00MB".
			result = numStr.subSequence(0, numStr.indexOf(".") + 3) + "MB";
		} else {
			/** 当剩余流量大于1G时,显示格式为整数部分加两位小数再加G */
			float numFlow = spreFlow / 1024f / 1024f;
			String numStr = String.valueOf(numFlow) + "000";
			// num counts the integer digits, so the cut keeps the dot and two decimals; 1572864 KB
			// gives 1.5, then "1.5000", num 1, and the result is "1.50G".
			int num = (String.valueOf((int) numFlow)).length();
			result = numStr.substring(0, num + 3) + "G";
		}
		return result;
	}

	/**
	 * @return 获取当前画质对应的码率
	 */
    public int getCurBiteRate() {
		int bite = 0;
        // Adds the high- and standard-definition rates of the level in graphicQC (0 high, 1
        // middle, 2 low), and any other level returns 0; level 1 with mbBitrate 3000 and msBitrate
        // 1000 gives 4000.
        switch (graphicQC) {
            case 0:
                bite = hbBitrate + hsBitrate;
                break;
            case 1:
                bite = mbBitrate + msBitrate;
                break;
            case 2:
                bite = lbBitrate + lsBitrate;
            default:
                break;
		}
		return bite;
	}

    /**
     * 算出该画质的最大录制时间
     * @param graphicQC 画质 0高 1中 2低
     * @param isRealRemain true按剩余容量计算，false按总容量计算
     */
    public int getRecordTime(int graphicQC, boolean isRealRemain) {
        int time;
        // Uses total capacity unless isRealRemain picks sdSpare; both are in bytes, so multiplying
        // by 8 gives bits.
        long spare = sdCapacity;
        if (isRealRemain) {
            spare = sdSpare;
        }
        long myspare = spare * 8;
        int bitRate = 0;
        // Only the high-definition rate of each level counts here, and an unknown level leaves the
        // rate at 0.
        switch (graphicQC) {
            case 0:
                bitRate = hbBitrate;
                break;
            case 1:
                bitRate = mbBitrate;
                break;
            case 2:
                bitRate = lbBitrate;
            default:
                break;
        }
        // A zero rate becomes Integer.MAX_VALUE, so the division cannot throw and the time comes
        // out near 0.
        if (bitRate == 0) {
            bitRate = Integer.MAX_VALUE;
        }

        // For example, 1000000 spare bytes make 8000000 bits, and with level 2 and lbBitrate
        // 2000000 the result is 4.
        time = (int) (myspare / bitRate);
        return time;
    }

    //设置该类的android支持的查询分辨率
    public boolean support_query_quality = false;//是否支持分辨率查询
    /**
     * Each array pairs a resolution label with its position in the string last passed to
     * setQueryQuality; the position stays "" until that label is seen.
     */
    public String[]  P_480 = new String[] {"480P",""};
    public String[]  P_720 = new String[] {"720P",""};
    public String[] P_1080 =  new String[] {"1080P",""};
    public String[]  P_1296 =  new String[] {"1296P",""};
    public String[] P_1440 = new String[] {"1440P",""};
    public String[]  P_1600 = new String[] {"1600P",""};
    public String[]  P_1620 = new String[] {"1620P",""};
    public String[]  P_2160 = new String[] {"2160P",""};
    public void setQueryQuality(String query_quality){
        // Empty input, or "na" in any letter case, turns support off and returns without touching
        // the arrays.
        if(StringUtils.isEmpty(query_quality) || query_quality.toLowerCase().equals("na")){
            support_query_quality= false;
            return;
        }
        // Stores each label's position after splitting on "_" as text in slot 1 of its array, and
        // turns support on at the first match; "1080P_720P" sets P_1080[1] to "0" and P_720[1] to
        // "1". Absent labels keep their earlier position, unknown parts are skipped, a repeated
        // label keeps its last position, and a string with no known label leaves the flag
        // unchanged.
        String[] qualitys = query_quality.split("_");
        for(int i=0;i<qualitys.length;i++){
        	if(P_2160[0].equals(qualitys[i])){
        		P_2160[1] = "" + i;
        		support_query_quality = true;
        		continue;
        	}
        	if(P_1620[0].equals(qualitys[i])){
        		P_1620[1] = "" + i;
        		support_query_quality = true;
        		continue;
        	}
            if(P_1600[0].equals(qualitys[i])){
                P_1600[1] = "" + i;
                support_query_quality = true;
                continue;
            }
            if(P_1440[0].equals(qualitys[i])){
                P_1440[1] = "" + i;
                support_query_quality = true;
                continue;
            }
            if(P_1296[0].equals(qualitys[i])){
                P_1296[1] = "" + i;
                support_query_quality = true;
                continue;
            }
            if(P_1080[0].equals(qualitys[i])){
                P_1080[1] = "" + i;
                support_query_quality = true;
                continue;
            }
            if(P_720[0].equals(qualitys[i])){
                P_720[1] = "" + i;
                support_query_quality = true;
                continue;
            }
            if(P_480[0].equals(qualitys[i])){
                P_480[1] = "" + i;
                support_query_quality = true;
            }
        }
        VLog.v("tag","16:"+P_1600[1]+" 14:"+P_1440[1]+" 12:"+P_1296[1]+" 10:"+P_1080[1]+" 7:"+P_720[1]+" 4:"+P_480[1]);
    }
    
  //appconn 新增设置开关
  	public int speedOsd = NA;
  	
  	public int videoOsd = NA;
  	
  	public int video_download_mode = NA;
  	
  	public int tar_download_mode = NA;
  	
  	public int previewEncType = NA;
  	public int video_codec;
  	
  	public int ifcan_set_eventTime= 0;
  	public boolean iovIsBind = false;
  	//设备端WIFI断开，APP进入单独直连S码流模式，只连单独直连的设备
  	public boolean isSmallStreamPlaying=true;
  	//断电保护值，3.5V--60 3,8V--63 4V--66
  	public  int powerGuardValue=-1;

  	
    /**
     * Object.clone copies fields shallowly, so the copy shares the P_* arrays with this object,
     * and setQueryQuality on either one changes both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
	@Override
	public String toString() {
		return "DeviceParamInfo [sound=" + sound + ", isOpenMIC=" + isOpenMIC + ", graphicQC=" + graphicQC
				+ ", wdrSwitch=" + wdrSwitch + ", gSensor=" + gSensor + ", gSensorLevel=" + gSensorLevel
				+ ", gSensorRange=" + gSensorRange + ", eventBefore=" + eventBefore + ", eventAfter=" + eventAfter
				+ ", sdCapacity=" + sdCapacity + ", sdSpare=" + sdSpare + ", hbBitrate=" + hbBitrate + ", hsBitrate="
				+ hsBitrate + ", mbBitrate=" + mbBitrate + ", msBitrate=" + msBitrate + ", lbBitrate=" + lbBitrate
				+ ", lsBitrate=" + lsBitrate + ", cycleRecordSpace=" + cycleRecordSpace + ", devRunTime=" + devRunTime
				+ ", ldcState=" + ldcState + ", ridFog=" + ridFog + ", btnMatch=" + btnMatch + ", displayMode="
				+ displayMode + ",layAside="+layAside+",relationShip="+relationShip + ",aiAlgorithmSensitivity="+aiAlgorithmSensitivity+ "]";
	}

	
}

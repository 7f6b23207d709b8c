/*
 * Plain mutable holder for one video's sport overlay job: the source video, the located sport file
 * with its lookup code and refresh count, crop and source/destination sizes, and overlay settings.
 */
package com.bririrex.app.ui.handlerview.ddsport;

public class SportInfo {
   public String videoPath;
   public boolean isHasData;
   public String sportPath;
   /**
    * Type values 0, 1, 2 and the prefixes below match those used by
    * SportHandHelper.creatSportFileName and isHasLoclData, e.g. type 1 gives "sr_" + name +
    * ".gpx".
    */
   public static final int TYPE_SPORT_NORMAL=0;
   public static final int TYPE_SPORT_SR=1;
   public static final int TYPE_SPORT_SRGPS=2;
   public static final String NAME_NORMAL ="normal_";
   public static final String NAME_SR ="sr_";
   public static final String NAME_SRGPS ="srgps_";
   public static final String NAME_SUFFIX =".gpx";

   //数据源的刷新次数
   public int refreshCount;

   public String cropPath;
   public int srcWidth;
   public int srcHeight;
   public int dstWidth;
   public int dstHeight;

   //0,1,2: 本地存在的普通/sr/srgps数据；4,5,6: 运动缓存路径下面的普通/sr/srgps数据
   //7,SR描点数据 8,普通gps描点数据 -1,本地无数据
   public int hasDataType;

   public boolean addOverlayData;
   public int dataSizes;
   public String overlayPath;
   
   public int sportType;
}

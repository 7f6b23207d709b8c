package com.bririrex.app.sdk.bz.report.model;

/**
 * Plate type codes; values 28 and 29 map to 31 and 32, so the constant suffix is not the stored
 * value.
 */
public class CardPlateType {
      public static int TYPE_01=1;    /*黄色车牌*/
      public static int TYPE_02=2;    /*蓝色车牌*/
      public static int TYPE_03=3;    /*军牌*/
      public static int TYPE_04=4;    /*白色车牌*/
      public static int TYPE_05=5;    /*咨字单车牌*/
      public static int TYPE_06=6;    /*咨字双车牌*/
      public static int TYPE_07=7;    /*黑色车牌*/
      public static int TYPE_08=8;    /*使馆车牌*/
      public static int TYPE_09=9;    /*境外车牌*/
      public static int TYPE_10=10;    /*武警车牌*/
      public static int TYPE_11=11;    /*警车车牌*/
      public static int TYPE_12=12;    /*挂车车牌*/
      public static int TYPE_13=13;    /*农用车车牌*/
      public static int TYPE_14=14;    /*军警车辆*/
      public static int TYPE_15=15;    /*军队车辆*/
      public static int TYPE_16=16;    /*绿色新能源车牌*/
      public static int TYPE_17=17;    /*渐变绿色车牌*/
      public static int TYPE_18=18;    /*驾培车车牌*/
      public static int TYPE_19=19;    /*使领馆车牌*/
      public static int TYPE_20=20;    /*外籍车牌*/
      public static int TYPE_21=21;    /*小型新能源车牌*/
      public static int TYPE_22=22;    /*教练车半牌*/
      public static int TYPE_23=23;    /*北京双拼绿牌*/
      public static int TYPE_24=24;    /*天津双拼绿牌*/
      public static int TYPE_25=25;    /*天津双拼蓝牌*/
      public static int TYPE_26=26;    /*河北双拼蓝牌*/
      public static int TYPE_27=27;    /*河北双拼绿牌*/
      public static int TYPE_28=31;    /* 试验牌照*/
      public static int TYPE_29=32;    /* 应急牌照*/
      /**
       * Catch-all code for plate types not listed above.
       */
      public static int TYPE_OTHER=99;
}

/*
 * Subtitle record holding Chinese and English text; id starts at -1.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

public class ImgSubtitles {
  public long id = -1;
  
  //中文
  public String cn;
  
  //英文
  public String en;
}

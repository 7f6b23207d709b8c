/*
 * Adds to the base placement the frames and names for an optional icon and for three text parts:
 * title, value and unit. Each text part has its own font, size, colour and alignment. There is no
 * logic here; several subclasses' isValid checks read iconFrame and iconName.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

public abstract class AbsTextIconWater extends AbsBaseWater{
    public String iconFrame;
    public String iconName;
    public String titleFrame;
    public String valueFrame;
    public String unitFrame;
    // 文本对应的属性设置
    public String titleFontName;
    public int    titleFontSize;
    public String titleTextColor;    
    public int    titleTextAlignment;
    // 文本对应的属性设置
    public String valueFontName;
    public int    valueFontSize;
    public String valueTextColor;
    public int    valueTextAlignment;
    // 文本对应的属性设置
    public String unitFontName;
    public int    unitFontSize;
    public String unitTextColor;
    public int    unitType;
    public int    unitTextAlignment;
    
    
}

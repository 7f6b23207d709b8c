/*
 * Root of a watermark template: the background image name and one element object per overlay, with
 * files resolved under localUrl. isTemplateValid checks the background file and then each element
 * in turn. Elements that look up a file read their own watermarkModel, which these initialisers
 * don't set, so setWatermarkModel must run on each of them first.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.utils.FileUtils;

public class WatermarkModel {
    public static final String TAG = "WatermarkModel";
    @JsonIgnore
    public String localUrl;
    public String iconName;//底层背景图
    //Attribute
    public WLogoInfo logoInfo=new WLogoInfo();
    public WTrackInfo trackInfo = new WTrackInfo(); // 轨迹

    //Attribute
    public WSpeedInfo speedInfo = new WSpeedInfo();
    //Attribute
    public WSpeedCurveInfo speedCurveInfo = new WSpeedCurveInfo();
    //Attribute
    public WDirectionInfo directionInfo=new WDirectionInfo();
    //Attribute
    public WDistanceInfo distanceInfo=new WDistanceInfo();
    //Attribute
    public WElevationInfo elevationInfo=new WElevationInfo();

    //Attribute
    public WElevationCurveInfo elevationCurveInfo = new WElevationCurveInfo();
    //Attribute
    public WTotalElevationInfo totalElevationInfo=new WTotalElevationInfo();
    //Attribute
    public WGSensorInfo gsensorInfo=new WGSensorInfo();


    public String getFilePath(String name) {
        return localUrl + "/" + name;
    }

    public Drawable getFilePathDrawable(String name) {
    	// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, and
    	// that null goes straight into the drawable.
    	Bitmap drawbleBitmap = BitmapFactory.decodeFile(localUrl + "/" + name);
        return new BitmapDrawable(drawbleBitmap);
    }

    // 模板是否有效
    public boolean isTemplateValid() {
        // A missing background image fails the check before any element is asked.
        if (!FileUtils.isFileExist(localUrl + "/" + iconName)) {
            return false;
        }
        
        // Every element, elevation included, is part of this check. The && chain stops at the first invalid
        // element.
        boolean  isValid= logoInfo.isValid()
        && trackInfo.isValid() 
        && speedInfo.isValid() 
        && speedCurveInfo.isValid()
        && directionInfo.isValid()
        && distanceInfo.isValid()
        && elevationInfo.isValid()
        && elevationCurveInfo.isValid()
        && totalElevationInfo.isValid()
        && gsensorInfo.isValid();        
        return isValid;
    }
    
    


}

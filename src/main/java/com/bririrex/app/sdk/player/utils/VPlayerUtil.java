/*
 * Static helpers for the player: dp-to-pixel conversion, screen size with or without system
 * decoration, extracting a video frame or testing that a thumbnail can be made, and writing a
 * Bitmap to a JPEG or PNG file. Each method works on its own, and the version checks come from the
 * libvlc Util class.
 */
package com.bririrex.app.sdk.player.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.videolan.libvlc.Util;

/**
 * @ClassName: VPlayerUtil
 */

public class VPlayerUtil {
   private static String logTag = VPlayerUtil.class.getSimpleName();
   
   public static int dip2px(Context context, float dpValue) {  
       final float scale = context.getResources().getDisplayMetrics().density;  
       // Adding 0.5 before the int cast rounds positive values to the nearest pixel: density 2.0
       // and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
       return (int) (dpValue * scale + 0.5f);  
   } 
   
   /**
    * 获取图片
    */
   @SuppressLint("NewApi")  
   public static Bitmap getBitmapByTime(String url, long time) {
       Bitmap bmp = null; 
       // On versions that fail this check, no frame is extracted and null is returned.
       if (Util.isHoneycombOrLater()) {
           MediaMetadataRetriever retriever = new MediaMetadataRetriever();
           try {
               retriever.setDataSource(url.replace("file://", ""));
               // MediaMetadataRetriever takes this time in microseconds. An exception from
               // setDataSource still releases the retriever in the finally before it propagates.
               bmp = retriever.getFrameAtTime(time); 
           } finally {
               try {
                   retriever.release();
               } catch (Exception e) {
                   VLog.e(logTag, e);
               }
           }
       }
       return bmp;
   }
   @SuppressLint("NewApi")  
   public static DisplayMetrics getDisplaySize(Context context){
       DisplayMetrics dm = new DisplayMetrics();
       if (Util.isJelly_Bean_Mr1OrLater()) {
           WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
           Display display = windowManager.getDefaultDisplay();
           Point point = new Point();
           // getRealSize includes system decorations such as a navigation bar. Only width and
           // height are set, so the other fields of the new DisplayMetrics keep their defaults.
           display.getRealSize(point);
           dm.widthPixels = point.x;
           dm.heightPixels = point.y;
       } else {
           // The resource metrics describe the area available to the app rather than the full
           // physical screen.
           dm = context.getResources().getDisplayMetrics();
       }
       return dm;
   }
   @SuppressLint("NewApi")  
   public static DisplayMetrics getDisplaySizeNoHasVirtualKey(Context context){
       DisplayMetrics dm = new DisplayMetrics();
       if (Util.isJelly_Bean_Mr1OrLater()) {
           WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
           Display display = windowManager.getDefaultDisplay();
           Point point = new Point();
           // Unlike getDisplaySize, getSize leaves out the area taken by system decorations.
           display.getSize(point);
           dm.widthPixels = point.x;
           dm.heightPixels = point.y;
       } else {
           dm = context.getResources().getDisplayMetrics();
       }
       return dm;
   }
   
   @SuppressLint("NewApi")
   public static boolean isVideoThumbnailGet(String url){
       try{
           Bitmap bmp = ThumbnailUtils.createVideoThumbnail(url.replace("file://", ""),  3);
           if(bmp != null){
               // Only whether a thumbnail could be made matters, so it is recycled at once; any
               // exception counts as failure.
               bmp.recycle();
               return true;
           }
       }catch(Exception e){
       }
       return false;
   }
   
   public static boolean saveBitmapToFile(Bitmap bitmap, String fileName) {
       boolean ret = false;
       if (null == bitmap || bitmap.isRecycled()) {
           return false;
       }
       BufferedOutputStream stream = null;
       try {
           File file = new File(fileName);
           stream = new BufferedOutputStream(new FileOutputStream(file));
           // Overwrites any existing file. The quality value 100 is the maximum for JPEG.
           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
           stream.flush();
           ret = true;
       } catch (Exception e) {
           VLog.e(logTag, e);
       } finally {
           // The bitmap is recycled whether or not the write succeeded, so the caller must not use
           // it after this call.
           bitmap.recycle();
           IoUtils.closeSilently(stream);
       }
       return ret;
   }
   
   public static boolean saveBitmapToFilePng(Bitmap bitmap, String fileName) {
       boolean ret = false;
       if (null == bitmap || bitmap.isRecycled()) {
           return false;
       }
       BufferedOutputStream stream = null;
       try {
           File file = new File(fileName);
           stream = new BufferedOutputStream(new FileOutputStream(file));
           bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
           stream.flush();
           ret = true;
       } catch (Exception e) {
           VLog.e(logTag, e);
       } finally {
           // Unlike the JPEG variant, the bitmap is not recycled here and stays usable by the
           // caller.
           IoUtils.closeSilently(stream);
       }
       return ret;
   }

}

/*
 * Shows a curve as two overlaid views, a line view and a point view, inflated from one layout and
 * kept in step. The constructor inflates the layout before anything else, because setCustomStyle,
 * setValue and the other setters all work on those two child views. setCustomStyle reads a pixel
 * rectangle from the curve frame, scales it to the screen and gives the same bounds and style to
 * both views. setValue then passes the same data holder to each view, so the line and the points
 * draw from identical values.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.ddsport.model.AbsBaseWater;
import com.bririrex.app.sdk.bz.ddsport.model.WElevationCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.model.WSpeedCurveInfo;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.widget.ddsport.DDCurveLine;
import com.bririrex.app.ui.widget.ddsport.DDCurvePoint;

public class DdCurveLineHandler extends AbsHandlerView{
	private Context      mContext;
	private DDCurveLine  curveLine;
	private DDCurvePoint curvePoint;
	private AbsBaseWater baseWater;
	
	public DdCurveLineHandler(Context context) {
		super(context);
		mContext = context;
		// This must run in the constructor, since every other method dereferences curveLine or
		// curvePoint.
		intiView();
	}
	
	
    /*
     * 初始化视图
     */
    private void intiView() {
    	// Inflating with this as root attaches the layout's children directly to this handler, so
    	// findViewById below can find them.
    	LinearLayout.inflate(mContext, R.layout.ddsport_curve_line_layout, this);
    	curveLine = (DDCurveLine)this.findViewById(R.id.line_view);
    	curvePoint = (DDCurvePoint)this.findViewById(R.id.point_view);
    }
    
    @Override
    public void refreshUI() {
    	
    }
    
    
    /*
     * 判断传递过来的数值是否有效
     */
    public int getValidValue() {
    	return curvePoint.getValidValue();
    }
    
    /*
     * 在配置图上，静态图上以第几点矩形，作为定位需要的坐标点
     */
    public void setCurNeedTranIndex(int index) {
    	curvePoint.setCurNeedTranIndex(index);
    }
    
	public void setCustomStyle(AbsBaseWater absBaseWater){
		//物理矩形框
		 RelativeLayout.LayoutParams paramsLine = (RelativeLayout.LayoutParams) curveLine.getLayoutParams();
		 RelativeLayout.LayoutParams paramsPoint = (RelativeLayout.LayoutParams) curvePoint.getLayoutParams();
		 String[] str;
		 // Any absBaseWater that is not a WElevationCurveInfo must be a WSpeedCurveInfo, or the
		 // cast below throws ClassCastException.
		 if(absBaseWater instanceof WElevationCurveInfo)
		 {
			 str = absBaseWater.getCommSplite(((WElevationCurveInfo)absBaseWater).curveFrame);  
		 }else{
			 str = absBaseWater.getCommSplite(((WSpeedCurveInfo)absBaseWater).curveFrame);
		 }
		 // The frame must split into at least four integer fields, read as left, top, width and
		 // height; fewer fields throws ArrayIndexOutOfBoundsException and non-numeric text throws
		 // NumberFormatException.
		 int left = Integer.valueOf(str[0]);//参照屏幕左上角坐标。像素单位
		 int top = Integer.valueOf(str[1]);//参照屏幕左上角坐标。像素单位
		 int width = Integer.valueOf(str[2]);//像素单位
		 int height = Integer.valueOf(str[3]);//像素单位;
		 
		// Each axis is scaled on its own, for example left 100 with screenScaleX 1.5 gives 150;
		// the int casts below truncate, so 100.8 becomes 100.
		float l = left * absBaseWater.screenScaleX;//参照屏幕左上角坐标。像素单位
		float t = top * absBaseWater.screenScaleY;//参照屏幕左上角坐标。像素单位
		float w = width * absBaseWater.screenScaleX;//像素单位
		float h = height * absBaseWater.screenScaleY;//像素单位;
		
		paramsLine.leftMargin = (int) l;
		paramsLine.topMargin = (int) t;
		paramsLine.width = (int) w;
		paramsLine.height = (int) h;
		
		// The point view gets exactly the line view's rectangle so the two overlay and share one
		// coordinate space.
		paramsPoint.leftMargin = (int) l;
		paramsPoint.topMargin = (int) t;
		paramsPoint.width = (int) w;
		paramsPoint.height = (int) h;
		 curveLine.setLayoutParams(paramsLine);
		 curvePoint.setLayoutParams(paramsPoint);
		 
		 curveLine.setCustomStyle(absBaseWater);
		 curvePoint.setCustomStyle(absBaseWater);
	}
    
    /** 设置的高度和速度值**/
    public void setValue(SportsTrackService.ValueHodler valueHodler){
    	// Both views receive the same holder, so the line and its points render from the same
    	// values.
    	curveLine.setValue(valueHodler);
    	curvePoint.setValue(valueHodler);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onLowMemory() {
		
	}
}

/*
 * Draws a speed gauge on the canvas as a 270-degree arc of tick marks with a triangular pointer.
 * setSpeed turns a speed into a target angle and a per-step increment, then starts one background
 * loop that posts handler messages. Each message moves curDegrees a step toward the target and
 * redraws. The loop ends after a quiet spell, and isUpdating keeps a second loop from starting.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;

public class VSimpleDialView extends View {

	private final static int HANDLER_ID = 6688;
	private final static int UPDATE_RATE = 40;
	private final static int sample = 3;
	/**
	 * Arc limits in degrees; with x = cx - cos and y = cy + sin, 135 lands bottom-right, 270 at
	 * the top and 405 bottom-left.
	 */
	private static final int[] degree = { 135, 135 + 270 };
	private Paint paintTheme = new Paint();
	private Paint paintBlack = new Paint();
	private boolean isUpdating = false;
	private int width, height;
	private int radius;
	private Point center;

	private float aimDegress = degree[1];
	private float curDegrees = degree[1];
	/**
	 * Angle added per handler message, set in setSpeed to a fortieth of the remaining distance.
	 */
	private float updateDegress;

	public WeakHandler<VSimpleDialView> uiHandler = new WeakHandler<VSimpleDialView>(this) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_ID) {
				curDegrees += updateDegress;
				// A zero step snaps straight to the target; the clamps below stop a step from
				// overshooting it.
				if(updateDegress == 0) {
					curDegrees = aimDegress;
				}
				if(updateDegress>0){
					if(curDegrees>aimDegress)curDegrees=aimDegress;
				}else{
					if(curDegrees<aimDegress)curDegrees=aimDegress;
				}
				invalidate();
			}
		}
	};

	public VSimpleDialView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int colorTheme = context.getResources().getColor(R.color.widget_trackmap_dial_speed);
		int colorBlack = context.getResources().getColor(R.color.widget_trackmap_dial_normal);
		paintTheme.setColor(colorTheme);
		paintTheme.setStrokeWidth(2);
		paintTheme.setAntiAlias(true);
		paintTheme.setStyle(Paint.Style.FILL);

		paintBlack.setColor(colorBlack);
		paintBlack.setStrokeWidth(2);
		paintBlack.setAntiAlias(true);
		paintBlack.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDial(canvas);
		super.onDraw(canvas);
	}

	private void drawDial(Canvas canvas) {
		// Only every third degree gets a tick; ticks from the pointer angle up to 405 use the
		// theme paint and the rest the normal paint, so the coloured run grows from the
		// bottom-left end as speed rises.
		for (int i = degree[0]; i <= degree[1]; i++) {
			if (i % sample != 0)continue;
			float dst = (float) Math.sin(Math.toRadians(i)) * radius;
			float dsc = (float) Math.cos(Math.toRadians(i)) * radius;
			float dstF = dst * 0.9F;
			float dscF = dsc * 0.9F;
			if (i >= curDegrees) {
				if (i % 5 == 0) {
					canvas.drawLine(center.x - dsc, center.y + dst, center.x - dscF, center.y + dstF, paintTheme);
				} else {
					canvas.drawLine(center.x - dsc, center.y + dst, center.x - dscF, center.y + dstF, paintTheme);
				}

			} else {
				if (i % 5 == 0) {
					canvas.drawLine(center.x - dsc, center.y + dst, center.x - dscF, center.y + dstF, paintBlack);
				} else {
					canvas.drawLine(center.x - dsc, center.y + dst, center.x - dscF, center.y + dstF, paintBlack);
				}
			}
		}

		float degree2 = curDegrees;
		// The triangle tip sits at 0.89 of the radius on the pointer angle, and its base corners
		// sit at 0.81 of the radius five degrees to either side.
		float dst = (float) Math.sin(Math.toRadians(degree2)) * radius * 0.89F;
		float dsc = (float) Math.cos(Math.toRadians(degree2)) * radius * 0.89F;
		float dstLeft = (float) Math.sin(Math.toRadians(degree2 - 5)) * radius * 0.81F;
		float dscLeft = (float) Math.cos(Math.toRadians(degree2 - 5)) * radius * 0.81F;
		float dstRight = (float) Math.sin(Math.toRadians(degree2 + 5)) * radius * 0.81F;
		float dscRight = (float) Math.cos(Math.toRadians(degree2 + 5)) * radius * 0.81F;
		Path path = new Path();
		path.moveTo(center.x - dsc, center.y + dst);
		path.lineTo(center.x - dscLeft, center.y + dstLeft);
		path.lineTo(center.x - dscRight, center.y + dstRight);
		path.close(); // 使这些点构成封闭的多边形
		canvas.drawPath(path, paintTheme);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(width != getWidth() || height != getHeight()) {
			width = getWidth();
			height = getHeight();
			center = new Point(width / 2, height / 2);
			radius = Math.min(width, height) / 2;
		}
	}

	private void startUpdateThread() {
		if(isUpdating)
			return;
		isUpdating = true;
		VThreadPool.start(new VRunnable("view_speed") {
			int stillLimit = 1000*10;
			int stillTime = 0;

			@Override
			protected void onFinish2() {
				super.onFinish2();
				isUpdating = false;
			}

			@Override
			public void vrun() {
				while(stillTime < stillLimit) {
					while(curDegrees != aimDegress) {
						uiHandler.sendEmptyMessage(HANDLER_ID);
						TimeUtils.sleep(UPDATE_RATE);
						stillTime = 0;
					}
					// Once settled, the idle counter grows by 200 per poll, so 50 idle polls reach
					// the 10000 limit and end the loop, while any movement resets it to zero.
					stillTime += 200;
					TimeUtils.sleep(200);
				}
				isUpdating = false;
			}
		});
	}

	public void setSpeed(float speed) {
		// Speed maps one unit to one degree, reversed and capped at 270: speed 0 gives 405, 90
		// gives 315, and 270 or more gives 135.
		int temp = (int) (-Math.min(speed, degree[1] - degree[0]) + degree[1]);
		if(aimDegress == temp)return;
		aimDegress = temp;
		// E.g. going from 405 to 315 gives a step of -2.25, so about 40 messages move the pointer
		// there.
		updateDegress = (aimDegress - curDegrees) / UPDATE_RATE;
		startUpdateThread();
	}
}

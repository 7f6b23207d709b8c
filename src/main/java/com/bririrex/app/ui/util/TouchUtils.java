/*
 * Static touch helpers: a per-tag five-second throttle for settings changes that shows a dialog
 * when it rejects a call, a click debounce, tests of a drag's direction against the tangent of an
 * angle, hit tests of a touch point against a view's bounds, and the distance between two
 * pointers. settingTimestamp and lastTime are static, so all callers in the process share the same
 * throttle and debounce state.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.dialog.DialogUitls;

import java.util.HashMap;

/** 
 * 触摸事件工具类
 */
public class TouchUtils {

    /**
     * Time of the last click that debounce let through. It is one value for every caller, whatever
     * interval each passes, and it starts at 0, so the first call passes.
     */
    private static long lastTime;
    public static final long TIME_A = 500;
    public static final long TIME_F = 2000;
    public static final long TIME_B = 800;
    public static final long TIME_C = 1000;
    public static final long TIME_D = 1500;
    public static final long TIME_E = 3000;

    /**
     * Last accepted time for each tag in canOperateSetting. Entries are never removed.
     */
    private static final HashMap<String, Long> settingTimestamp = new HashMap<>();

    /**
     * 开关或列表设置依次操作
     *
     * @return false:频繁操作、true可以操作
     */
    public static boolean canOperateSetting(Context context, String tag) {
        Long timestamp = settingTimestamp.get(tag);
        long nowTime = System.currentTimeMillis();
        // The window counts from the last accepted call, because a rejected call does not touch
        // the map. If a call is accepted at t=0, a call at 3000 is rejected and a call at 5000
        // passes, since 5000 is not below 5000.
        if (timestamp != null && nowTime - timestamp < 1000 * 5) {
            DialogUitls.createInfoDlg(context, context.getString(R.string.not_switch_frequency), 2);
            return false;
        }
        settingTimestamp.put(tag, nowTime);
        return true;
    }

    /**
     * 限制指定的时间间隔才触发一次点击事件
     * @return true:间隔内重复触发
     */
    public static boolean debounce(long time) {
        boolean result = false;
        long nowTime = System.currentTimeMillis();
        // The bound is inclusive, and only accepted calls move lastTime. With time 500 and
        // lastTime 1000, a call at 1500 returns true, while a call at 1501 returns false and
        // becomes the new lastTime.
        if ((nowTime - lastTime) <= time) {
            result = true;
        } else {
            lastTime = nowTime;
        }
        return result;
    }

    /**
     * 是否是水平滑动
     */
    public static boolean isHorizental(MotionEvent downE, MotionEvent moveE, int angle) {
        boolean result = false;
        if (downE != null && moveE != null) {
            // This holds the tangent of angle, not radians. The drag counts as horizontal when
            // |dy| is below tangent times |dx|. With angle 30 (tangent about 0.577), dx 100 and dy
            // 50 give 50 < 57.7, so true. No movement gives 0 < 0, so false.
            double radian = Math.tan(Math.toRadians(angle));
            float offsetY = Math.abs(moveE.getY() - downE.getY());
            float offsetX = Math.abs(moveE.getX() - downE.getX());
            if (offsetY < Math.abs(radian * offsetX)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 滑动距离是否大于指定距离
     */
    public boolean isGreaterDistance(MotionEvent downE, MotionEvent moveE, float maxDistance) {
        // Straight-line distance, compared strictly: offsets of 3 and 4 give 5, which is not
        // greater than a limit of 5.
        float offsetX = moveE.getX() - downE.getX();
        float offsetY = moveE.getY() - downE.getY();
        double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        return (distance > maxDistance);
    }

    /**
     * 触摸对象是否在指定的控件上
     *
     * @param target 触摸对象
     */
    public static boolean isTouchOnView(View target, MotionEvent event) {
        if (target == null || event == null) {
            return false;
        }
        // Compares the event's raw screen point with the view's on-screen rectangle, edges
        // included. A view at x 100 with width 50 accepts rawX 100 through 150.
        int[] location = new int[2];
        //控件在屏幕中的坐标
        target.getLocationOnScreen(location);
        //拿到控件的长宽高
        int width = target.getWidth();
        int height = target.getHeight();

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (rawX >= location[0] && rawX <= location[0] + width && rawY >= location[1]
                && rawY <= location[1] + height) {
            return true;
        }
        return false;
    }

    /**
     * 触摸对象是否在指定的控件上
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public static boolean isTouchOnView(View target, int x, int y) {
        if (target == null) {
            return false;
        }
        // getX and getY are relative to the view's parent, so x and y must be in the parent's
        // coordinates. Edges are inclusive.
        int tX = (int) target.getX();
        int tY = (int) target.getY();
        int width = target.getWidth();
        int height = target.getHeight();
        if (x >= tX && tX + width >= x && y >= tY && tY + height >= y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 触摸对象是否在指定控件的扩展范围上
     *
     * @param target 触摸对象
     * @param touchRangeExtW 扩展宽度
     * @param touchRangeExtH 扩展高度
     */
    public static boolean isTouchOnViewAround(View target, MotionEvent event,
                                              int touchRangeExtW, int touchRangeExtH) {
        if (target == null || event == null) {
            return false;
        }
        int[] location = new int[2];
        //控件在屏幕中的坐标
        target.getLocationOnScreen(location);
        // Grows the rectangle by the extension on each side. A 50 by 40 view at (100, 200) with
        // extensions of 10 accepts raw x 90 to 160 and raw y 190 to 250.
        location[0] -= touchRangeExtW;
        location[1] -= touchRangeExtH;
        //拿到控件的长宽高
        int width = target.getWidth() + 2 * touchRangeExtW;
        int height = target.getHeight() + 2 * touchRangeExtH;

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (rawX >= location[0] && rawX <= location[0] + width && rawY >= location[1]
                && rawY <= location[1] + height) {
            return true;
        }
        return false;
    }

    /**
     * 触摸对象是否在指定的控件中心区域上
     *
     * @param target 触摸对象
     */
    public static boolean isTouchOnViewCenterRect(View target, MotionEvent event,
                                                  int touchRangeExtW, int touchRangeExtH) {
        // Uses event-local coordinates, so the event should be one dispatched to target. The box
        // is centred on the view with half-sizes touchRangeExtW and touchRangeExtH, and its edges
        // are excluded: width 200 with touchRangeExtW 30 accepts x 71 to 129.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int left = target.getWidth() / 2 - touchRangeExtW;
        int right = target.getWidth() / 2 + touchRangeExtW;
        int top = target.getHeight() / 2 - touchRangeExtH;
        int bottom = target.getHeight() / 2 + touchRangeExtH;
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }
        return false;
    }

    /**
     * 触摸对象是否在指定的控件左侧上
     *
     * @param target 触摸对象
     */
    public static boolean isTouchOnViewLeft(View target, MotionEvent event) {
        if (!isTouchOnView(target, event)) {
            return false;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location); //控件在屏幕中的坐标
        // After the full hit test passes, this checks that raw x is strictly left of the midline.
        // The half width uses integer division, so a width of 51 adds 25.
        if (event.getRawX() < location[0] + (target.getWidth() / 2)) {
            return true;
        }
        return false;
    }

    /**
     * 双指触点之间的距离
     */
    public static float mutilTouchSpace(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 是否是垂直滑动
     */
    public static boolean isVertical(MotionEvent downE, MotionEvent moveE, int angle) {
        if (downE == null || moveE == null) {
            return false;
        }
        // Here the tangent scales |dy|, so the drag counts as vertical when it is within angle
        // degrees of the y axis. Angle 30 with dy 100 and dx 50 gives 50 < 57.7, so true.
        float radian = Math.abs(Math.abs(moveE.getY() - downE.getY()) * (float) Math.tan(Math.toRadians(angle)));
        float offsetX = Math.abs(moveE.getX() - downE.getX());
        if (offsetX < radian) {
            return true;
        }
        return false;
    }
}

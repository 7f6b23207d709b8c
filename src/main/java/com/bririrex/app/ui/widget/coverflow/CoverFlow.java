/*
 * A Gallery that draws its children as a 3D cover flow. Each child gets a static transformation
 * built with a shared Camera, rotated about Y and moved along Z according to its distance from the
 * centre, and the drawing order is changed so the selected item is painted last. The centre is
 * cached in onSizeChanged and read for each child. The extra scale for unselected items passes
 * through the normalizedPosition field, which getChildStaticTransformation sets before
 * transformImageBitmap reads it. Selection calls are clamped to the adapter kept by setAdapter,
 * touches can be switched off, and a listener hears of each scroll.
 */
package com.bririrex.app.ui.widget.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.bririrex.app.sdk.widget.WeakHandler;

public class CoverFlow extends Gallery {
    /**
     * One Camera is reused for all children; transformImageBitmap wraps its use in save and
     * restore so one child's moves do not carry into the next.
     */
    private Camera mCamera = new Camera();
    private int    mMaxRotationAngle = 60;// 最大旋转角度
    private int mMaxZoom = -380;// 最大缩放距离
    /**
     * Stays 0 until the first onSizeChanged call.
     */
    private int    mCoveflowCenter;// CoverFlow中心位置
    private boolean mAlphaMode = false;// 是否设置透明
    private boolean mCircleMode = false;// 是否设置环形
    private boolean isEnableScroll = true;// 是否允许滑动
    /**
     * Written by getChildStaticTransformation and read by transformImageBitmap for the same child,
     * so they must run in that order; it is only updated while unselectedScale is in (0, 1].
     */
    float normalizedPosition;// x归一化
    /**
     * The adapter last passed to setAdapter, used by getSize to clamp selections.
     */
    private SpinnerAdapter adapter;
    /**
     * Scale for a child at the edge; only values in (0, 1] take effect, and the default 0 leaves
     * the extra scaling off.
     */
    private float unselectedScale;

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context) {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    // 功能：设置最大旋转角度
    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    // 功能：设置最大缩放距离
    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    // 功能：返回CoverFlow中心位置
    private int getCenterOfCoverflow() {
        // Middle of the content area: width 1000 with padding 20 left and 40 right gives (1000 -
        // 60) / 2 + 20 = 490.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    // 功能：返回child中心位置（相对gallery）
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    public boolean getAlphaMode() {
        return mAlphaMode;
    }

    public void setAlphaMode(boolean alphaMode) {
        mAlphaMode = alphaMode;
    }

    public boolean getCircleMode() {
        return mCircleMode;
    }

    public void setCircleMode(boolean circleMode) {
        mCircleMode = circleMode;
    }

    /**
     * 重新定义绘制child顺序 默认情况下程序从前到后绘制每个childView 我们需要调整它以达到我们选定的view在最上方
     *
     * @param i childCount
     * @param j 正在绘制的child的index
     */
    @Override
    protected int getChildDrawingOrder(int i, int j) {
        // Index of the selected item among the attached children; when it is negative the
        // selection lies before the first visible item and the default order is kept.
        int position = getSelectedItemPosition() - getFirstVisiblePosition();
        if (position < 0) {
            return j;
        } else {
            // Example with 5 children and the selected child at index 2: draw steps 0 to 4 return
            // 0, 1, 4, 3, 2, so children right of the selection are drawn from the far end inward
            // and the selected one goes last, on top of its neighbours.
            if (j == i - 1) {
                return position;
            } else if (j >= position) {
                return i - 1 - (j - position);
            } else {
                return j;
            }
        }
    }

    /**
     * 定义每个child的位置和旋转角度
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.invalidate();
        }
        final int childCenter = getCenterOfView(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;
        // Maps the child's offset from the middle of the view into [-1, 1]: with width 1000 and
        // child width 200 the divisor is (1000 + 200) / 2 = 600 by integer division, so a child
        // centred at 800 gives 300 / 600 = 0.5.
        if (unselectedScale > 0 && unselectedScale <= 1) {
            /** 归一化x **/
            normalizedPosition = Math.min(1, Math.max(-1, 1 / Float.valueOf((getWidth() + childWidth) / 2) * (childCenter - getWidth() / 2)));
        }
        // Clear the reused Transformation so only the matrix built below applies.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        /** 如果达到中心位置 以原始大小正放置 */
        if (childCenter == mCoveflowCenter) {
            transformImageBitmap((ImageView) child, t, 0);
        } else {
            // The angle grows with the distance from the centre, measured in half child widths.
            // With centre 500, child width 200 and child centre 550 this gives -50 / 100 * 60 =
            // -30 degrees. A child centre of 700 gives -120, which the clamp cuts to -60.
            rotationAngle = (int) (((float) mCoveflowCenter - childCenter) / (childWidth / 2.0f) * mMaxRotationAngle);
            if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle
                        : mMaxRotationAngle;
            }
            transformImageBitmap((ImageView) child, t, rotationAngle);
        }
        return true;
    }

    /**
     * 对指定View进行翻转缩放
     *
     * @param imageView           需要变换的view
     * @param t
     * @param rotationAngle 旋转角度
     */
    private void transformImageBitmap(ImageView imageView, Transformation t,
                                      int rotationAngle) {
        // Saves the camera state so the restore at the end leaves the shared camera unchanged for
        // the next child.
        mCamera.save();
        final Matrix matrix = t.getMatrix();
        // The pivot size comes from the layout params, not the measured size;
        // CoverFlowImageAdapter sets them to its image size, 160 by 96 by default.
        int imageHeight = imageView.getLayoutParams().height;
        int imageWidth = imageView.getLayoutParams().width;
        int rotation = Math.abs(rotationAngle);
        /** 在Z轴上移动camera的视角，按旋转角度调整缩放 */
        mCamera.translate(0.0f, 0.0f, 0.0f);
        if (rotation <= mMaxRotationAngle) {
            float zoomAmount = 0;
            if (unselectedScale > 0 && unselectedScale <= 1) {
                // The Z offset rises from mMaxZoom toward zero as the angle grows: with the
                // default -380 and a 60 degree child it is -380 + 60 * 2.5 = -230 here, or -380 +
                // 90 = -290 when no unselected scale is set.
                zoomAmount = (float) (mMaxZoom + (rotation * 2.5));
            } else {
                zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
            }
            mCamera.translate(0.0f, 0.0f, zoomAmount);
            // 环形模式下按角度调整纵向位置
            if (mCircleMode) {
                // Children under 40 degrees shift by 155 along Y; past that the shift falls, for
                // example to 255 - 60 * 2.5 = 105 at 60 degrees.
                if (rotation < 40) {
                    mCamera.translate(0.0f, 155.0f, 0);
                } else {
                    mCamera.translate(0.0f, 255 - (rotation * 2.5f), 0.0f);
                }
            }
            if (mAlphaMode) {
                // Alpha drops one step per degree, so a 60 degree child gets 255 - 60 = 195.
                imageView.setAlpha(255 - rotation * 1);
            }
        }
        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(matrix);
        if(unselectedScale > 0 && unselectedScale <= 1){
            // The scale falls linearly from 1 at the centre to unselectedScale at the edge: with
            // unselectedScale 0.6 and normalizedPosition 0.5, s = 1 - 0.4 * 0.5 = 0.8.
            float s =(1 + (unselectedScale - 1) * Math.abs(normalizedPosition));
            matrix.postScale(s, s);
        }
        // Moves the pivot to the image centre: the pre-translate shifts that centre to the origin
        // before rotation and scaling, and the post-translate moves it back.
        matrix.preTranslate(-imageWidth / 2, -imageHeight / 2);
        matrix.postTranslate(imageWidth / 2, imageHeight / 2);
        mCamera.restore();
    }

    @Override
    public void setSelection(int position) {
        // Negative positions, or an empty or missing adapter, leave the selection as it is; larger
        // positions are clamped, so 10 with 4 items selects 3.
        int sizeOfadapter = getSize();
        /* 加载成功以后,数据集不为0的情况下 才选中数据 */
        if (position >= 0 && sizeOfadapter > 0) {
            super.setSelection(position >= sizeOfadapter ? sizeOfadapter - 1
                    : position);
        }
    }

    public void setScrollEnable(boolean isEnable) {
        isEnableScroll = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off both touch methods return false, so the gallery neither intercepts
        // nor consumes touches.
        if (isEnableScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnableScroll) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public interface OnScrollListener {
        void onScrolled();
    }

    public OnScrollListener scrollListener;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The listener is told after the Gallery has handled each scroll step, and the Gallery's
        // result is returned unchanged.
        boolean flag = super.onScroll(e1, e2, distanceX, distanceY);
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
        return flag;
    }

    /*
     * 得到数据数量
     */
    private int getSize() {
        // Counts the items of the adapter kept by setAdapter; 0 when none has been set.
        int sizeOfAdapter = 0;
        if (adapter != null) {
            sizeOfAdapter = adapter.getCount();
        }
        return sizeOfAdapter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the centre whenever the size changes; the child transformations compare each
        // child's centre against this value.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is ignored, so the previous adapter and its count stay in use.
        if (adapter != null) {// 如果adapter不为空,才把adapter赋值
            this.adapter = adapter;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same guard and clamp as the one-argument setSelection, with animate passed through.
        int sizeOfadapter = getSize();
        /* 加载成功以后,数据集不为0的情况下 才选中数据 */
        if (position >= 0 && sizeOfadapter > 0) {
            super.setSelection(position >= sizeOfadapter ? sizeOfadapter - 1
                    : position, animate);
        }
    }

    protected WeakHandler<CoverFlow> handler = new WeakHandler<CoverFlow>(this) {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    // 延迟选中，delaytime<=0时立即选中
    public void setSelection(final int position, final boolean animate, long delaytime) {
        // A delay of zero or less selects at once. Otherwise each call posts its own runnable on
        // the handler, and that runnable applies the clamped setSelection using the adapter count
        // at the later time.
        if(delaytime<=0){
            setSelection(position,animate);
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelection(position,animate);
                }
            },delaytime);
        }
    }
}

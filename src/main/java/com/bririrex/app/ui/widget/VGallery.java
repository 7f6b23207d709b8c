/*
 * Shows a horizontal strip of pages from a VGalleryAdapter, with one centred page and its
 * neighbours visible on both sides. A ViewPager sits between two weighted padding views, and an
 * empty layer on top takes touches, feeds a velocity tracker and forwards each event to the pager.
 * On release, a short, nearly still touch becomes an item click worked out from its x position. A
 * fling becomes a chain of handler messages that step the pager one page at a time. MyAdapter
 * wraps the VGalleryAdapter and records each built page in allViews for the listeners. The shared
 * isDataInvalidated flag blocks touches, flings and page building until the adapter next reports a
 * change.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.TouchUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;

public class VGallery extends FrameLayout {
    
    private Context context;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private MyViewPager viewPager;
    private View paddingLeftView, paddingRightView;
    /**
     * How many pages show across the width; onLayout turns it into the padding weights, and
     * setItemNum turns it into the pager's offscreen limit.
     */
    private int itemNum = 3;
    /**
     * Gap in pixels between pages. It is given to the pager as its page margin and is added into
     * pageWidth.
     */
    private int itemMargin = 4;
    /**
     * width is the width onLayout last worked with, and 0 forces a recompute. pageWidth is the
     * distance between the left edges of neighbouring pages and is used to map taps to positions.
     */
    private int width = 0, pageWidth = 0;
    private MyAdapter myAdapter;
    /**
     * True until the adapter first reports a change, and true again after
     * notifyDataSetInvalidated. While it is set, touches are swallowed, flings and clicks are
     * ignored and no pages are built.
     */
    private boolean isDataInvalidated = true;
    /**
     * Maps each position to its page view. It is filled in instantiateItem and read when reporting
     * selections and clicks, so a lookup is null for a page not yet built.
     */
    private HashMap<Integer, View> allViews = new HashMap<Integer, View>(15);
    private boolean isEnableGesture = true;
    /**
     * Count of first-finger downs not yet matched by an up or cancel; clicks and flings are acted
     * on only once it is back to 0.
     */
    private int downNum = 0;
    private long clickTime;
    private float clickX;
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    /**
     * Runs fling steps: message 1 carries in arg1 the pages still to move, and its sign gives the
     * direction.
     */
    private WeakHandler<VGallery> uiHandler = new WeakHandler<VGallery>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Each step moves one page, then queues the next with arg1 one closer to zero. The
            // chain ends at zero, at either end of the list or once data is invalidated. For arg1
            // = 3 the pager moves three pages, after gaps of 40, 60 and 80 ms.
            if (msg.what == 1 && !isDataInvalidated) {
                int currentItem = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount();
                int item = msg.arg1 > 0 ? currentItem + 1 : currentItem - 1;
                if (item > -1 && item < count) {
                    viewPager.setCurrentItem(item, true);
                    Message msgNext = uiHandler.obtainMessage();
                    msgNext.what = 1;
                    msgNext.arg1 = msg.arg1 > 0 ? msg.arg1 - 1 : msg.arg1 + 1;
                    if (msgNext.arg1 != 0) {
                        uiHandler.sendMessageDelayed(msgNext, getSpeedBy(msgNext.arg1));
                    }
                }
            }
        }
    };
    
    
    public VGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPageView();
    }
    
    private void doScroll() {
        // Skipped while a finger is still down or while no usable data is set.
        if (downNum > 0 || myAdapter == null || isDataInvalidated) {
            return;
        }
        // Velocity is taken in pixels per 100 ms, negated so that a leftward swipe gives a
        // positive count, and divided by 90. A velocity of -450 gives 5 pages forward, while
        // anything under 90 in size truncates to 0 and starts no fling.
        mVelocityTracker.computeCurrentVelocity(100);
        int xVel = (int) -mVelocityTracker.getXVelocity() / 90;
        if (-1 < xVel && xVel < 1) {
            return;
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = xVel;
        uiHandler.sendMessageDelayed(msg, getSpeedBy(msg.arg1));
    }
    
    /**
     * Maps the remaining step count to the delay in milliseconds before the next step, so a fling
     * starts fast and slows as it runs out: 5 waits 10 ms and 1 waits 80 ms. Counts above 5 wait 5
     * ms until they fall to 5.
     */
    private int getSpeedBy(int speed) {
        switch (Math.abs(speed)) {
            case 5:
                speed = 10;
                break;
            case 4:
                speed = 20;
                break;
            case 3:
                speed = 40;
                break;
            case 2:
                speed = 60;
                break;
            case 1:
                speed = 80;
                break;
            default:
                speed = 5;
                break;
        }
        return speed;
    }
    
    /**
     * Builds two layers. linearPage lays out the left padding, the pager and the right padding by
     * weight. linearPage2 is an empty full-size layer that takes the touches.
     */
    private void initPageView() {
        LinearLayout linearPage = new LinearLayout(context);
        LinearLayout linearPage2 = new LinearLayout(context);
        paddingLeftView = new View(context);
        paddingRightView = new View(context);
        viewPager = new MyViewPager(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        linearPage.setLayoutParams(flp);
        linearPage2.setLayoutParams(flp2);
        linearPage.addView(paddingLeftView);
        linearPage.addView(viewPager);
        linearPage.addView(paddingRightView);
        // Clipping is off here and on the pager, so neighbouring pages drawn outside the pager's
        // bounds show over the padding views.
        linearPage.setClipChildren(false);
        linearPage.setOrientation(LinearLayout.HORIZONTAL);
        linearPage.setGravity(Gravity.CENTER_HORIZONTAL);
        linearPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams vllp2 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams vllp3 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Equal weights apply only until the first layout; onLayout then sets both padding weights
        // from itemNum.
        vllp.weight = 1.0f;
        vllp2.weight = 1.0f;
        vllp3.weight = 1.0f;
        paddingLeftView.setLayoutParams(vllp);
        viewPager.setLayoutParams(vllp2);
        paddingRightView.setLayoutParams(vllp3);
        // Both setters post their work to the handler, so the margin and offscreen limit reach the
        // pager only after the constructor returns.
        setItemMargin(itemMargin);
        setItemNum(itemNum);
        viewPager.setClipChildren(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pos) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(pos, allViews.get(pos));
                }
            }
            
            @Override
            public void onPageScrolled(int pos, float offset, int offsetPx) {
                // Redraws both padding areas on every scroll frame, as the neighbouring pages
                // shown over them move.
                paddingLeftView.invalidate();
                paddingRightView.invalidate();
            }
            
            @Override
            public void onPageScrollStateChanged(int stat) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onScrollStateChanged(stat);
                }
            }
        });
        
        linearPage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed by this layer, and neither the
                // velocity tracker nor the down count sees it.
                if (!isEnableGesture || isDataInvalidated) {
                    return false;
                }
                // The event goes to the current tracker before a down swaps in a fresh one, so the
                // velocity read at the up comes only from this gesture's moves and up.
                mVelocityTracker.addMovement(event);
                // getAction is compared unmasked, so only the first finger's down and the last
                // finger's up match; extra fingers' pointer events fall through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downNum++;
                    clickTime = System.currentTimeMillis();
                    clickX = event.getX();
                    mVelocityTracker = VelocityTracker.obtain();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    downNum--;
                    // A tap is handled as a click and skips the fling; any other release may start
                    // one.
                    if (!isClick(event)) {
                        doScroll();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A gesture taken over by a parent ends here instead of with an up.
                    downNum--;
                }
                // The pager still gets every event, so it drags with the finger, and its answer is
                // this listener's result.
                return viewPager.dispatchTouchEvent(event);
            }
        });
        
        // Index 1 puts the touch layer above the pages, so it is offered touches first.
        addView(linearPage, 0);
        addView(linearPage2, 1);
    }
    
    /**
     * Replaces the pager's internal scroller with one that uses a fixed scroll duration.
     */
    private void initViewPagerScroll() {
        try {
            // The pager's private scroller field is replaced by reflection. If the field cannot be
            // found or set, the exception is dropped and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }
    
    /**
     * A tap is an up event within 130 ms of the down and no further from it than the touch slop, past
     * which the pager takes the move as a drag. It returns true for any tap, even with no
     * click listener, so the caller skips the fling. The page hit is worked out from which padding
     * area was touched, counting pageWidth steps out from the current item.
     */
    private boolean isClick(MotionEvent event) {
        // Only a gesture with every finger lifted, on valid data, can count.
        if (downNum > 0 || myAdapter == null || isDataInvalidated) {
            return false;
        }
        if (System.currentTimeMillis() - clickTime >= 130
                || Math.abs(event.getX() - clickX) > ViewConfiguration.get(context).getScaledTouchSlop()) {
            return false;
        }
        if (onItemClickListener == null) {
            return true;
        }
        int currentItem = viewPager.getCurrentItem();
        int pos = 0;
        int offset = 0;
        // On the left padding, the distance back from the right padding's left edge counts whole
        // pages to step back. With width 1080 and itemNum 3, pages are 360 wide and pageWidth is
        // 364. A tap at x 100 is 620 from x 720, which gives one page back and offset 364 - 256 =
        // 108.
        if (TouchUtils.isTouchOnView(paddingLeftView, event)) {
            offset = pageWidth - (int) (paddingRightView.getX() - event.getX()) % pageWidth;
            pos = currentItem - (int) (paddingRightView.getX() - event.getX()) / pageWidth;
            // A tap left of the first page reports nothing but still counts as a tap.
            if (pos >= 0) {
                onItemClickListener.onItemClick(pos, allViews.get(pos), offset, (int) event.getY());
            }
        } else if (TouchUtils.isTouchOnView(paddingRightView, event)) {
            // On the right padding, the distance from the pager's left edge counts pages forward.
            // A tap at x 800 is 440 from x 360, which gives the next page and offset 76. Taps past
            // the last page report nothing.
            offset = (int) (event.getX() - paddingLeftView.getWidth()) % pageWidth;
            pos = currentItem + (int) (event.getX() - paddingLeftView.getWidth()) / pageWidth;
            if (pos < myAdapter.getCount()) {
                onItemClickListener.onItemClick(pos, allViews.get(pos), offset, (int) event.getY());
            }
        } else {
            // A tap on the pager itself is the current item, with the offset measured from the
            // pager's left edge.
            pos = currentItem;
            offset = (int) (event.getX() - paddingLeftView.getWidth());
            onItemClickListener.onItemClick(pos, allViews.get(pos), offset, (int) event.getY());
        }
        return true;
    }
    
    public void destroy() {
        // Forwards to the WeakHandler that carries fling steps and the posted setter tasks.
        uiHandler.destroy();
    }
    
    public VGalleryAdapter getAdapter() {
        return myAdapter.galleryAdapter;
    }
    
    public int getSelection() {
        return viewPager.getCurrentItem();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when the width has changed or a setter has reset width to 0, since
        // setting layout params requests another layout.
        if (width != getWidth()) {
            width = getWidth();
            LinearLayout.LayoutParams vllp = (LinearLayout.LayoutParams) paddingLeftView.getLayoutParams();
            LinearLayout.LayoutParams vllp3 = (LinearLayout.LayoutParams) paddingRightView.getLayoutParams();
            // Each side's weight is (itemNum - 1) / 2 plus itemMargin / width / 2. itemMargin /
            // width is integer division, so that term is 0 whenever the margin is narrower than
            // the view. With itemNum 3, each side gets weight 1 against the pager's 1. For width
            // 1080 and margin 4, pageWidth is 1080 / 3 + 4 = 364, one page plus one gap.
            vllp.weight = vllp3.weight = (itemNum - 1) / 2.0f + itemMargin / width / 2.0f;
            pageWidth = (int) (width / (vllp3.weight * 2 + 1)) + itemMargin;
            paddingLeftView.setLayoutParams(vllp);
            paddingRightView.setLayoutParams(vllp3);
        }
    }
    
    /**
     * Attaching runs in order. If the adapter already has a wrapper, the first call marks that
     * wrapper's gallery invalid; for a new adapter it does nothing. Wrapping then links the
     * adapter to a new MyAdapter. The final change notification clears the invalid flag and makes
     * the pager rebuild its pages. A null adapter is ignored and the current one stays.
     */
    public void setAdapter(VGalleryAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetInvalidated();
        myAdapter = new MyAdapter(adapter);
        viewPager.setAdapter(myAdapter);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 设置是否允许手势
     * @param isEnableGesture
     */
    public void setGestureEnable(boolean isEnableGesture) {
        this.isEnableGesture = isEnableGesture;
    }
    
    /**
     * 设置两场景之间的间距
     * @param itemMargin
     */
    public void setItemMargin(int itemMargin) {
        // A negative margin is ignored and the old one stays. The new value reaches the pager and
        // the layout only when the posted task runs.
        if (itemMargin < 0) {
            return;
        }
        this.itemMargin = itemMargin;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setPageMargin(VGallery.this.itemMargin);
                // onLayout works the side weights and pageWidth out again only when width changes.
                width = 0;
                requestLayout();
                invalidate();
            }
        });
    }
    
    public void setItemNum(int num) {
        // Counts below 1 are ignored. The offscreen limit is set to itemNum so the pages showing
        // beside the current one stay built.
        if (num < 1) {
            return;
        }
        itemNum = num;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setOffscreenPageLimit(itemNum);
                width = 0;
                requestLayout();
                invalidate();
            }
        });
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        setOnItemSelectedListener(onItemSelectedListener, true);
    }
    
    public void setSelection(final int position) {
        // Positions outside the adapter's current count are ignored; the move itself runs later,
        // on the handler.
        if (position <= -1 || position >= myAdapter.getCount()) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            }
        });
        
    }
    
    /**
     * 设置选中事件
     * @param notifyCurrent 立即通知当前事件
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener, boolean notifyCurrent) {
        this.onItemSelectedListener = onItemSelectedListener;
        if (!notifyCurrent) {
            return;
        }
        // With notifyCurrent, the current page is reported 50 ms later, and only if its view has
        // been built and a listener is still set at that time.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int cpos = viewPager.getCurrentItem();
                if (allViews.get(cpos) != null && VGallery.this.onItemSelectedListener != null) {
                    VGallery.this.onItemSelectedListener.onItemSelected(cpos, allViews.get(cpos));
                }
            }
        }, 50);
    }
    
    /**
     * Subclasses supply getCount and getView. The notify methods forward to the wrapper set by
     * MyAdapter's constructor and do nothing before the adapter is given to a gallery.
     */
    public static abstract class VGalleryAdapter extends BaseAdapter {
        private MyAdapter mdapter;
        
        @Override
        public abstract View getView(int pos, View curView, ViewGroup parent);
        
        @Override
        public Object getItem(int position) {
            // Returns the page view built for the position, or null, rather than a data item.
            return mdapter == null ? null : mdapter.getItem(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public void notifyDataSetChanged() {
            if (mdapter != null) {
                mdapter.notifyDataSetChanged();
            }
        }
        
        @Override
        public void notifyDataSetInvalidated() {
            if (mdapter != null) {
                mdapter.notifyDataSetInvalidated();
            }
        }
    }
    
    /**
     * Adapts the VGalleryAdapter to the pager, hands removed page views back to getView as convert
     * views and records built pages in allViews.
     */
    private class MyAdapter extends PagerAdapter {
        
        LinkedList<View> recycledViews = new LinkedList<View>();
        VGalleryAdapter galleryAdapter;
        /**
         * True from a change notification until the observer below clears it; while it is true,
         * getItemPosition answers POSITION_NONE so the pager drops and rebuilds its pages.
         */
        boolean dataChanged = false;
        
        public MyAdapter(VGalleryAdapter adapter) {
            this.galleryAdapter = adapter;
            galleryAdapter.mdapter = this;
            // After each change the current page is reported again. The report is posted to the
            // handler rather than made in place, and happens only if the current position has a
            // view and a listener is set.
            registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    dataChanged = false;
                    getGallery().uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int cpos = viewPager.getCurrentItem();
                            if (allViews.get(cpos) != null && onItemSelectedListener != null) {
                                onItemSelectedListener.onItemSelected(cpos, allViews.get(cpos));
                            }
                        }
                    });
                }
            });
        }
        
        View obtainRecycledView() {
            if (recycledViews.isEmpty()) {
                return null;
            }
            return recycledViews.removeFirst();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Removed views go to the back of the recycle list and are taken from the front as the
            // convert view for later positions.
            recycledViews.addLast(view);
        }
        
        @Override
        public int getCount() {
            return galleryAdapter.getCount();
        }
        
        public View getItem(int position) {
            return allViews.get(position);
        }
        
        @Override
        public int getItemPosition(Object object) {
            if (dataChanged) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // While data is invalid, no view is made and null is returned as the page key.
            if (!isDataInvalidated) {
                view = galleryAdapter.getView(position, obtainRecycledView(), container);
                container.addView(view);
                allViews.put(position, view);
            }
            return view;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Clearing the invalid flag here is what lets pages be built again after setAdapter or
            // notifyDataSetInvalidated.
            isDataInvalidated = false;
            dataChanged = true;
            super.notifyDataSetChanged();
        }
        
        public void notifyDataSetInvalidated() {
            // Only sets the flag: pages already shown stay until the next change, while touches
            // and new pages are blocked.
            isDataInvalidated = true;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, since instantiateItem returns the view.
            return view == object;
        }
        
        final VGallery getGallery() {
            return VGallery.this;
        }
    }
    
    /**
     * Consumes every touch without acting on it while data is invalid.
     */
    private class MyViewPager extends ViewPager {
        public MyViewPager(Context context) {
            super(context);
        }
        
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (isDataInvalidated) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
        
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Intercepting every event keeps touches away from the page views, so taps reach items
            // only through isClick.
            return true;
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (isDataInvalidated) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }
    
    /**
     * Scroller whose two startScroll overloads both use mScrollDuration in place of any duration
     * passed in.
     */
    private static class ViewPagerScroller extends Scroller {
        private int mScrollDuration = 0;
        
        public ViewPagerScroller(Context context) {
            super(context);
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
    }
    
    /**
     * xoffset is the tap's x within the hit page as worked out by isClick, and yoffset is the
     * touch's y on the top layer.
     */
    public interface OnItemClickListener {
        public void onItemClick(int pos, View view, int xoffset, int yoffset);
    }
    
    /**
     * onItemSelected gets the page view from allViews, which may be null; onScrollStateChanged
     * passes the pager's scroll state through.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int pos, View viewy);
        
        public void onScrollStateChanged(int state);
    }
    
}

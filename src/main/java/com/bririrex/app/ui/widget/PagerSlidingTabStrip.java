/*
 * Builds one tab view per adapter page in a horizontal container and keeps the tabs in step with a
 * ViewPager. setViewPager adds a page listener and builds the tabs. The listener stores the scroll
 * position and redraws, and onDraw slides the indicator between the current tab and the next by
 * the scroll offset. A tap on a tab pages the pager, and the listener then restyles the selected
 * tab. notifyDataSetChanged must be called again whenever the adapter's pages change.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, one per page: the page's title, or its icon when the adapter is
 * an IconTabProvider or a DrawableTabProvider. A line under the selected tab follows the paging;
 * a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter whose tabs show icons instead of titles. */
    public interface IconTabProvider {
        Drawable getPageIconResId(int position);

        Drawable getPageSelectedIconResId(int position);
    }

    /** An adapter whose tabs show icons that keep their proportions. */
    public interface DrawableTabProvider {
        Drawable getPageIconRes(int position);

        Drawable getPageSelectedIconRes(int position);
    }

    private static final int SELECTED_TEXT_COLOR = 0xFF2271F2;
    private static final int TEXT_COLOR = 0xFF8D959D;

    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    /**
     * The page count at the last rebuild; drawing and styling loop over this many children.
     */
    protected int tabCount;
    /** Whether icon tabs also show the page title under the icon. */
    protected boolean isIconShowText;
    protected int iconSize;
    protected int textSize;

    /**
     * While scrolling, the page on the left of the visible pair, and the fraction, 0 to 1, by
     * which the next page is in view.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int indicatorHeight;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Filling the viewport lets the weighted tabs share the full width when they fit on
        // screen.
        setFillViewport(true);
        // Without this, onDraw may be skipped and the indicator would not appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iconSize = dp(24);
        indicatorHeight = dp(2);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // A pager without an adapter is refused before a listener is added.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            // IconTabProvider is checked first, so an adapter that implements both interfaces uses
            // its icons.
            if (adapter instanceof IconTabProvider) {
                addIconTab(i, ((IconTabProvider) adapter).getPageIconResId(i));
            } else if (adapter instanceof DrawableTabProvider) {
                addIconTab(i, ((DrawableTabProvider) adapter).getPageIconRes(i));
            } else {
                CharSequence title = adapter.getPageTitle(i);
                // A page without a title gets an empty tab rather than failing.
                addTextTab(i, title == null ? "" : title.toString());
            }
        }
        // Taken from the pager so the indicator and styles start on the page already showing.
        currentPosition = pager.getCurrentItem();
        updateTabStyles(currentPosition);
    }

    protected void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addTab(position, tab);
    }

    protected void addIconTab(final int position, Drawable drawable) {
        ImageButton tab = new ImageButton(getContext());
        // Dropping the button background leaves only the icon visible.
        tab.setBackgroundDrawable(null);
        tab.setImageDrawable(drawable);
        addTab(position, tab);
    }

    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem scrolls the pager, whose listener callbacks then move the
                // indicator and restyle the tabs.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives each tab an equal share of the width. position is also the
        // child index, which the drawing and styling code relies on.
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /** The middle tab of an odd number of tabs. */
    protected boolean isCenterPosion(int position) {
        // With 5 tabs the middle is 5 / 2 = 2; an even count has no middle tab.
        return tabCount % 2 == 1 && position == tabCount / 2;
    }

    /** Marks the selected tab; text tabs take the selected colour. */
    protected void updateTabStyles(int selectedPosition) {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // Icon tabs change only through their selected state.
            v.setSelected(i == selectedPosition);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == selectedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        // Null when currentPosition is beyond the tabs, for example before they are built.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && nextTab != null) {
            // Interpolates both edges. With the current tab at 0 to 100, the next at 100 to 200
            // and an offset of 0.25, the line runs from 25 to 125.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // A bar indicatorHeight pixels tall along the bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // When scrolling back from page 2 to page 1, position is 1 and the offset falls from 1
            // towards 0, so the same interpolation serves both directions.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

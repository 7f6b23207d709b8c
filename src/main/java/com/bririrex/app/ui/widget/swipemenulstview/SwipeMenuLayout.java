/*
 * Builds a horizontal bar of buttons from the menu items and lays the content view over it.
 * Opening and closing only change the content's horizontal translation, so the row's layout never
 * changes. A button tap reports the row and that button's index to the list view.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One row of a SwipeMenuListView: the adapter's view lying over the menu buttons at its right end.
 * Sliding the row left by the menu's width opens the menu.
 */
class SwipeMenuLayout extends FrameLayout {
    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private int mMenuWidth;
    private int mPosition;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu,
                    final SwipeMenuListView listView) {
        super(context);
        mContentView = contentView;
        mMenu = menu;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        int index = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            ImageView button = new ImageView(context);
            button.setBackgroundDrawable(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            // Each button captures its own index in menu order for the click report.
            final int itemIndex = index++;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuButtonClick(SwipeMenuLayout.this, itemIndex);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // The sum of the item widths is how far the content can slide.
            mMenuWidth += item.getWidth();
        }
        // The menu is added before the content so the content is drawn on top and hides the menu
        // while closed.
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    View getContentView() {
        return mContentView;
    }

    View getMenuView() {
        return mMenuView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    boolean isOpen() {
        // Any non-zero offset counts, so a row left part-way swiped also reads as open.
        return mContentView.getTranslationX() != 0;
    }

    /** Moves the row by dx (negative is left), no further than the menu's width. */
    void swipe(float dx) {
        // With a 200 px menu, dx -350 is held at -200 and dx 30 at 0.
        mContentView.setTranslationX(Math.max(-mMenuWidth, Math.min(0, dx)));
    }

    /** Opens the menu when it was pulled out half way or more, else closes it. */
    void settle() {
        // With a 200 px menu, -120 px (240 >= 200) opens and -90 px (180) closes; an empty menu
        // always closes.
        if (-mContentView.getTranslationX() * 2 >= mMenuWidth && mMenuWidth > 0) {
            open();
        } else {
            close();
        }
    }

    void open() {
        mContentView.setTranslationX(-mMenuWidth);
    }

    void close() {
        mContentView.setTranslationX(0);
    }
}

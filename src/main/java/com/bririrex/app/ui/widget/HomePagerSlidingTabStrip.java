/*
 * Renders a home-screen tab strip on top of PagerSlidingTabStrip. addIconTab builds each tab
 * either as a bare ImageView or, when labels are on, as a vertical LinearLayout with the icon at
 * child 0 and a title TextView at child 1. updateTabStyles depends on that exact child order: it
 * restores the normal icon and unselected text color on every other tab, then gives the selected
 * tab its selected icon and a color picked by position. Text colors are read from resources once,
 * on the first styling pass, and the car build swaps in its own background and color variants.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

public class HomePagerSlidingTabStrip extends PagerSlidingTabStrip{
    /**
     * Child indexes inside a labelled tab; updateTabStyles reads getChildAt(0) as the ImageView
     * and getChildAt(1) as the TextView, so these must stay 0 and 1.
     */
    private static final int IMG_POS = 0;
    private static final int TEXT_POS = 1;
    /**
     * Selected text colors indexed by tab position, filled lazily in updateTabStyles; null until
     * the first call.
     */
    private int[] textSelectColors;
    private int textUnSelectColor;
    public HomePagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePagerSlidingTabStrip(Context context) {
        super(context);
    }

    @Override
    protected void addIconTab(final int position, final Drawable drawable){
        ImageView imageView = new ImageView(getContext());
        View tabView = imageView;
        imageView.setImageDrawable(drawable);
        imageView.setAdjustViewBounds(true);
        // Only labelled tabs that are not isCenterPosion get the icon-plus-text wrapper; any other
        // tab stays a plain ImageView, which is why updateTabStyles branches on instanceof
        // LinearLayout.
        if(isIconShowText && !isCenterPosion(position)) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconSize, iconSize);
            linearLayout.addView(tabView, IMG_POS, lp);
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setGravity(Gravity.CENTER);
            // Starting color only; the next updateTabStyles pass sets the real selected or
            // unselected color.
            textView.setTextColor(getContext().getResources().getColor(R.color.widget_home_pager_tab_text_unselect_color));
            // getPageTitle must return non-null for labelled tabs, or toString throws.
            textView.setText(pager.getAdapter().getPageTitle(position).toString());
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gap between icon and label is 5dp on the car build and 2dp otherwise.
            tlp.topMargin = DisplayUtils.dip2px(getContext(), GlobalConfig.isCarVersion()?5:2);
            linearLayout.addView(textView, TEXT_POS, tlp);
            tabView = linearLayout;
        }

        addTab(position, tabView);
    }

    @Override
    protected void updateTabStyles(int selectedPosition) {
        // Cached after the first call: four selected colors for positions 0 to 3, plus one
        // unselected color.
        if(textSelectColors == null){
            Resources resources = getContext().getResources();
            textSelectColors = new int[4];
            textSelectColors[0] = resources.getColor(R.color.widget_home_pager_tab_text_select_color_0);
            textSelectColors[1] = resources.getColor(R.color.widget_home_pager_tab_text_select_color_1);
            textSelectColors[2] = resources.getColor(R.color.widget_home_pager_tab_text_select_color_2);
            textSelectColors[3] = resources.getColor(R.color.widget_home_pager_tab_text_select_color_3);
            textUnSelectColor = resources.getColor(R.color.widget_home_pager_tab_text_unselect_color);
        }
        // Returns early unless the adapter is an IconTabProvider or a DrawableTabProvider.
        if(!(pager.getAdapter() instanceof IconTabProvider)
                && !(pager.getAdapter() instanceof DrawableTabProvider)) return;
        // The first pass resets every tab except the selected one; the selected tab is styled
        // once, after the loop.
        for (int i = 0; i < tabCount; i++) {
            if(i ==selectedPosition) continue;
            View v = tabsContainer.getChildAt(i);
            if(v instanceof LinearLayout) {
                // When the adapter implements both interfaces, IconTabProvider wins.
                if(pager.getAdapter() instanceof IconTabProvider) {
                    ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(
                            ((IconTabProvider) pager.getAdapter()).getPageIconResId(i));
                }else{
                    ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(
                            ((DrawableTabProvider) pager.getAdapter()).getPageIconRes(i));
                    ((ImageView) ((ViewGroup)v).getChildAt(0)).setAdjustViewBounds(true);
                }
                // The car build marks unselected tabs with the divider background; the selected
                // tab's background is replaced with a solid color further down.
                if(GlobalConfig.isCarVersion()){
                    v.setBackgroundResource(R.drawable.car_divide);
                    ((TextView) ((ViewGroup)v).getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_8d959d));
                }else {
                    ((TextView) ((ViewGroup)v).getChildAt(1)).setTextColor(textUnSelectColor);
                }
            }else{
                if(pager.getAdapter() instanceof IconTabProvider) {
                    ((ImageView) v).setImageDrawable(
                            ((IconTabProvider) pager.getAdapter()).getPageIconResId(i));
                }else{
                    ((ImageView) v).setImageDrawable(
                            ((DrawableTabProvider) pager.getAdapter()).getPageIconRes(i));
                    ((ImageView) v).setAdjustViewBounds(true);
                }
            }
        }
        View v = tabsContainer.getChildAt(selectedPosition);
        if(v instanceof LinearLayout) {
            if(pager.getAdapter() instanceof IconTabProvider) {
                ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(
                        ((IconTabProvider) pager.getAdapter()).getPageSelectedIconResId(selectedPosition));
            }else{
                ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(
                        ((DrawableTabProvider) pager.getAdapter()).getPageSelectedIconRes(selectedPosition));
                ((ImageView) ((ViewGroup)v).getChildAt(0)).setAdjustViewBounds(true);
            }

            if(GlobalConfig.isCarVersion()){
                v.setBackgroundColor(getResources().getColor(R.color.blue_2271f2));
                ((TextView) ((ViewGroup)v).getChildAt(1)).setTextColor(getResources().getColor(R.color.white_efecf2));
            }else {
                int p = selectedPosition;
                // Positions beyond the four cached colors fall back to the first one: position 2
                // uses textSelectColors[2], but position 5 uses textSelectColors[0].
                if(textSelectColors.length<=selectedPosition){
                    p = 0;
                }
                ((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(textSelectColors[p]);
            }
        }else{
            // A bare ImageView tab only has its icon swapped, since it has no text to recolor.
            if(pager.getAdapter() instanceof IconTabProvider) {
                ((ImageView) v).setImageDrawable(
                        ((IconTabProvider) pager.getAdapter()).getPageSelectedIconResId(selectedPosition));
            }else{
                ((ImageView) v).setImageDrawable(
                        ((DrawableTabProvider) pager.getAdapter()).getPageSelectedIconRes(selectedPosition));
                ((ImageView) v).setAdjustViewBounds(true);
            }
        }
    }
}

/*
 * Builds a horizontal bar in code: back button, a title that takes the free width, an exit button
 * hidden at start, and a function button. One listener serves all three buttons, and setTitle,
 * setFuncBtnIcon and setExitBtnVisibility change the rest.
 */
package com.bririrex.app.ui.widget.customactionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;

/**
 * An action bar laid inside a page: back button, title, a function button and an exit button.
 * Its click listener goes to the buttons, told apart by their ids (icon_back, icon_function,
 * icon_exit). It starts with a plain colour background that the page may fade.
 */
public class CustomActionBar extends LinearLayout {
    private ImageView backBtn;
    private TextView titleText;
    private ImageView funcBtn;
    private ImageView exitBtn;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.comm_theme_color)));
        backBtn = new ImageView(context);
        backBtn.setId(R.id.icon_back);
        backBtn.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        // Width 0 with weight 1: the title takes whatever the buttons leave, so they keep their
        // natural widths.
        addView(titleText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        exitBtn = new ImageView(context);
        exitBtn.setId(R.id.icon_exit);
        exitBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden until setExitBtnVisibility(true); while it is GONE its width goes to the title.
        exitBtn.setVisibility(GONE);
        addView(exitBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        funcBtn = new ImageView(context);
        funcBtn.setId(R.id.icon_function);
        // Shows no image until setFuncBtnIcon gives it one.
        addView(funcBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        backBtn.setOnClickListener(listener);
        funcBtn.setOnClickListener(listener);
        exitBtn.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setFuncBtnIcon(int resId) {
        funcBtn.setImageResource(resId);
    }

    public void setExitBtnVisibility(boolean visible) {
        exitBtn.setVisibility(visible ? VISIBLE : GONE);
    }
}

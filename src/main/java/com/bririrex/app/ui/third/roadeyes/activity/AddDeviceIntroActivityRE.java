/*
 * Walks the user through four intro images before device search. curIndex picks both the image,
 * with its scale type and padding, and the single visible child of introLayout; the custom
 * action-bar views call back() and next() to move it. On the last page next is hidden and the
 * start button is shown, which opens DeviceSearchActivity and closes this screen. Backing out of
 * the first page just closes it.
 */
package com.bririrex.app.ui.third.roadeyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.DeviceSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceIntroActivityRE extends AbsActionbarActivity implements View.OnClickListener {

    private Button startBtn;
    private ActionBar actionBar;
    private ImageView introImgView;
    private LinearLayout introLayout;
    private List<Integer> imgs;
    /**
     * Only the list's initial capacity; the page count comes from imgs.size(), which is 4.
     */
    private int INTRO_NUM = 4;
    /**
     * Starts at 0 as a field default. next() keeps it at most imgs.size() - 1, and back() lets it
     * reach -1 only to finish.
     */
    private int curIndex;
    private LinearLayout backBtn;
    private LinearLayout nextBtn;
    private View customView;

    /**
     * From page 3 it goes to 2, restoring next and hiding start; from page 0 it reaches -1 and
     * closes the screen.
     */
    private void back() {
        curIndex--;
        if (curIndex < 0) {

            finish();
        } else {
            startBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
            showIntro();
        }
    }

    private void init() {

        startBtn = (Button) findViewById(R.id.start_button);
        introImgView = (ImageView) findViewById(R.id.intro_img);
        introLayout = (LinearLayout) findViewById(R.id.intro_layout);
        imgs = new ArrayList<Integer>(INTRO_NUM);
        imgs.add(Integer.valueOf(R.drawable.add_intro1));
        imgs.add(Integer.valueOf(R.drawable.add_intro2));
        imgs.add(Integer.valueOf(R.drawable.add_intro3));
        imgs.add(Integer.valueOf(R.drawable.add_intro4));

        // Sets page 0's image directly; scale type, padding and child visibility stay as the
        // layout defines them until the first showIntro().
        introImgView.setImageResource(imgs.get(curIndex));

        startBtn.setVisibility(View.GONE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        customView = getLayoutInflater().inflate(R.layout.add_device_intro_activity_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        actionBar.setCustomView(customView, params);

        // remove padding and content insets
        ViewParent viewParent = customView.getParent();
        // When the action bar is backed by a Toolbar, the custom view's parent is that Toolbar,
        // and zero padding and insets let the custom view span its full width.
        if (viewParent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) viewParent;
            toolbar.setPadding(0, 0, 0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        backBtn = (LinearLayout) customView.findViewById(R.id.add_cancel_ly);

        nextBtn = (LinearLayout) customView.findViewById(R.id.add_next_ly);

        startBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

    }

    /**
     * Example: from 1 it goes to 2, and 2 >= 3 fails, so only the page changes. From 2 it goes to
     * 3: start appears, next turns INVISIBLE so it keeps its space, and the clamp keeps the index
     * inside the list.
     */
    private void next() {
        curIndex++;
        if (curIndex >= (imgs.size() - 1)) {
            startBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
            curIndex = imgs.size() - 1;
        }
        showIntro();
    }

    private void setImgViewLayout() {
        switch (curIndex) {
            case 0:
                introImgView.setScaleType(ScaleType.FIT_START);
                introImgView.setPadding(0, 0, 0, 0);
                break;
            case 1:
                introImgView.setScaleType(ScaleType.FIT_START);
                introImgView.setPadding(0, 0, 0, 0);
                break;
            case 2:
                introImgView.setScaleType(ScaleType.FIT_END);
                introImgView.setPadding(0, 0, 0, 0);
                break;
            case 3:
                introImgView.setScaleType(ScaleType.FIT_CENTER);
                // Padding is in pixels, so the inset around the last image varies with screen
                // density.
                introImgView.setPadding(60, 60, 60, 60);
                break;
            default:
                break;
        }
        introImgView.setImageResource(imgs.get(curIndex));
    }

    private void showIntro() {
        int count = introLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = introLayout.getChildAt(i);
            if (i == curIndex) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
        setImgViewLayout();
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cancel_ly:
                back();
                break;
            case R.id.add_next_ly:
                next();
                break;
            case R.id.start_button:
                Intent intent = new Intent(AddDeviceIntroActivityRE.this, DeviceSearchActivity.class);
                intent.putExtra("isjumpHome", false);
                startActivity(intent);
                // finish() drops the intro from the back stack, so leaving the search screen does
                // not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_intro_activity_layout);
        // init() must follow setContentView because it looks up views in that layout.
        init();
    }
}

/*
 * Shows one online video category in an OnRoadCategoryView that fills the content view. The
 * category is taken from the static curCategory field of OnRoadFramgent, not from the intent. The
 * action bar shows the category title, or no title when it is null. The view receives the
 * activity's result, pause, resume, save-state and destroy calls.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragCategory;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.handlerview.OnRoadCategoryView;

import java.util.ArrayList;

public class OnRoadCategoryActivity extends AbsActionbarActivity {
	private OnRoadCategoryView				moduleView;
	private ActionBar	            		actionBar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	moduleView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
        //在线视频category信息
        ResfragCategory curCategory = OnRoadFramgent.curCategory;
        // With no current category, the view gets type -1 and a null list, and the action bar
        // title setting stays unchanged.
        int type = -1;
        ArrayList<Resfrag> topResFragList = null;
        if (curCategory != null) {
            type = curCategory.type;
            topResFragList = curCategory.topResFrag;
            if(curCategory.title == null) {
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(OnRoadFramgent.curCategory.title);
            }
        }
		moduleView = new OnRoadCategoryView(this, null ,type, topResFragList);
		setContentView(moduleView);
        setGestureEnable(true);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        moduleView.onDestroy();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes the activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		moduleView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		moduleView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		moduleView.onSaveInstanceState(outState);
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}
}

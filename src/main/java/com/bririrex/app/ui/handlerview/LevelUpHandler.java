/*
 * Level-up popup. The constructor inflates the layout, finds the close button, level icon and
 * privilege text, and wraps them in a popup window that ignores outside touches. Both clickable
 * views are routed through onClick, and either one just dismisses the popup. Callers pick the
 * level artwork with updateViewByLevel and then call show.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.popwindow.LevelUpPopwindow;

/**
 * 等级提升弹出框
 */
public class LevelUpHandler extends AbsHandlerView implements View.OnClickListener{

	private int user_level;
	private LevelUpPopwindow dlg;
	private Activity parentActivity;
	private ImageView cancelBtn;
	private TextView levelNewPrivilege;
	private View root;
	private ImageView levelIcon;
	public LevelUpHandler(Activity activity) {
		super(activity);
		this.parentActivity = activity;
		root = View.inflate(parentActivity, R.layout.level_up_dialog, null);
		cancelBtn=(ImageView)root.findViewById(R.id.dialog_close);
		levelIcon=(ImageView)root.findViewById(R.id.level_icon);
		levelNewPrivilege = (TextView) root.findViewById(R.id.level_new_privilege);
		dlg = new LevelUpPopwindow(parentActivity, root);
		// Outside taps do not close it, so within the view only the close button and the privilege
		// text dismiss it.
		dlg.setOutsideTouchDismiss(false);
		initListener();
	}
	
	private void initListener() {
		cancelBtn.setOnClickListener(this);
		levelNewPrivilege.setOnClickListener(this);
    }
	
	public void dismiss() {
		if(dlg!=null)
			dlg.dismiss();
	}
	
	/**
	 * Reports false instead of failing when no popup was built.
	 */
	public boolean isShowing() {
		if(dlg!=null)
			return dlg.isShowing();
		return false;
	}

	@Override
	public void refreshUI() {
		
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both handled ids lead to the same dismissal; other ids are ignored.
		switch (viewId) {
			case R.id.dialog_close:
				dlg.dismiss();
				break;
			case R.id.level_new_privilege:
			    dlg.dismiss();
				break;
		}
		
	}
	
	public void show() {
		if(dlg!=null)
			dlg.show();
	}


	/**********************************************************************
	 * ④. 对外接口供调用
	 **********************************************************************/
	/**
	 * 根据等级改变用户的等级头像
	 * @param user_level
	 */
	public void updateViewByLevel(int user_level){
		this.user_level=user_level;
		// Levels 1 to 10 each map to their own big icon. Any other value, such as 0 or 11, falls
		// back to the level 1 icon.
		switch (user_level) {
		case 1:
			levelIcon.setImageResource(R.drawable.icon_big_level1);
			break;
		case 2:
			levelIcon.setImageResource(R.drawable.icon_big_level2);
			break;
		case 3:
			levelIcon.setImageResource(R.drawable.icon_big_level3);
			break;
		case 4:
			levelIcon.setImageResource(R.drawable.icon_big_level4);
			break;
		case 5:
			levelIcon.setImageResource(R.drawable.icon_big_level5);
			break;
		case 6:
			levelIcon.setImageResource(R.drawable.icon_big_level6);
			break;
		case 7:
			levelIcon.setImageResource(R.drawable.icon_big_level7);
			break;
		case 8:
			levelIcon.setImageResource(R.drawable.icon_big_level8);
			break;
		case 9:
			levelIcon.setImageResource(R.drawable.icon_big_level9);
			break;
		case 10:
			levelIcon.setImageResource(R.drawable.icon_big_level10);
			break;				
		default:
			levelIcon.setImageResource(R.drawable.icon_big_level1);
			break;
		}
		
	}
	
}

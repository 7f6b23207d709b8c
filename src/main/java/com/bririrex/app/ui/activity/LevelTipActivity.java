/*
 * Explains the level system from data passed in by the caller. Level thresholds and
 * experience-gain rules arrive as parcelable intent extras. onCreate reads the extras, sets up the
 * action bar, binds the views and then fills them. initGainRule turns the rules with codes 21 and
 * 22 into per-unit rates, updateGainRule formats those rates, and updateLevel writes ten
 * experience ranges.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.grade.ExpLevel;

import java.util.ArrayList;

/**
 * app等級說明
 */
public class LevelTipActivity extends AbsActionbarActivity{
	/**
	 * Extra key for the list of ExpLevel entries; updateLevel reads indices 0 to 9.
	 */
	public static final String LEVEL_MAX_EXPLIST = "level_max_explist";
	/**
	 * Extra key for the list of AddRule entries consumed by initGainRule.
	 */
	public static final String GAIN_EXP_RULE = "gain_exp_rule";
	private ArrayList<ExpLevel> levels = new ArrayList<ExpLevel>();
	private ArrayList<AddRule> rules = new ArrayList<AddRule>();
	private ActionBar actionBar;
	private TextView level1RequiredExp;
	private TextView level2RequiredExp;
	private TextView level3RequiredExp;
	private TextView level4RequiredExp;
	private TextView level5RequiredExp;
	private TextView level6RequiredExp;
	private TextView level7RequiredExp;
	private TextView level8RequiredExp;
	private TextView level9RequiredExp;
	private TextView level10RequiredExp;
	private TextView deviceLevelUpRule;
	private TextView appLevelUpRule;
	private long appLocalLastRunningTime;
	/**
	 * Device rule value divided by 3600; stays 0 when no rule with code 22 is present.
	 */
	private double gainExpByDevinRule;
	/**
	 * App rule value divided by 60; stays 0 when no rule with code 21 is present.
	 */
	private double gainExpByAppinRule;
	private double gainExpByAppMax;
	private static final int APP_RULE_CODE = 21;
	private static final int DEVICE_RULE_CODE = 22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_tip);
		initBundleData();
		initActionBar();
		// initView must run before initData, because the update methods write into the TextView
		// fields it assigns.
		initView();
		initData();
	}
	
	private void initBundleData() {
		// These replace the empty lists from the field initializers and can come back null when an
		// extra is missing, which is why both consumers check for null.
		levels = getIntent().getParcelableArrayListExtra(LEVEL_MAX_EXPLIST);
		rules =  getIntent().getParcelableArrayListExtra(GAIN_EXP_RULE);
	}

	private void initData() {
		initGainRule();
		updateGainRule();
		updateLevel();
	}

	/**
	 * 初始化等级规则
	 */
	private void initGainRule() {
		if(rules != null && !rules.isEmpty()){
			for(AddRule rule : rules){
				switch (rule.code) {
				case APP_RULE_CODE:
					// Rule 120 gives 2.0 here, which updateGainRule shows as "2"; rule 90 gives
					// 1.5 and is shown as "1" after the int cast.
					gainExpByAppinRule = rule.rule/60.0;
					gainExpByAppMax = rule.maxNumber;
					break;

				case DEVICE_RULE_CODE:
					// Rule 7200 gives 2.0 here; with rule 5400 the result is 1.5 and is shown as
					// "1".
					gainExpByDevinRule = rule.rule/3600.0;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 填充等级表
	 */
	private void updateLevel() {
		if(levels != null && !levels.isEmpty()){
			// Level n spans from the previous level's maxExp plus one to its own maxExp, and level
			// 1 starts at 0. For example, maxExp values 100 and 300 give "0"–"100" and
			// "101"–"300". Any non-empty list must hold at least ten entries.
			level1RequiredExp.setText(String.format(getString(R.string.level_exp_text), "0", (int) levels.get(0).maxExp + ""));
			level2RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(0).maxExp + 1 + "", (int) levels.get(1).maxExp + ""));
			level3RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(1).maxExp + 1 + "", (int) levels.get(2).maxExp + ""));
			level4RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(2).maxExp + 1 + "", (int) levels.get(3).maxExp + ""));
			level5RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(3).maxExp + 1 + "", (int) levels.get(4).maxExp + ""));
			level6RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(4).maxExp + 1 + "", (int) levels.get(5).maxExp + ""));
			level7RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(5).maxExp + 1 + "", (int) levels.get(6).maxExp + ""));
			level8RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(6).maxExp + 1 + "", (int) levels.get(7).maxExp + ""));
			level9RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(7).maxExp + 1 + "", (int) levels.get(8).maxExp + ""));
			level10RequiredExp.setText(String.format(getString(R.string.level_exp_text), (int) levels.get(8).maxExp + 1 + "", (int) levels.get(9).maxExp + ""));
		}
	}

	/**
	 * 填充获取规则表
	 */
	private void updateGainRule() {
		// The rates are truncated to int before formatting, so fractional gains are shown rounded
		// down.
		deviceLevelUpRule.setText(String.format(getString(R.string.level_how_getxp_fromdevice_text),(int)gainExpByDevinRule+""));
		appLevelUpRule.setText(String.format(getString(R.string.level_how_getxp_fromapp_text),(int)gainExpByAppinRule+"",(int)gainExpByAppMax + ""));
	}

	private void initActionBar(){
		actionBar = getSupportActionBar();
		// Shows the up arrow, whose android.R.id.home press onOptionsItemSelected handles by
		// finishing.
		actionBar.setDisplayHomeAsUpEnabled(true); 
		actionBar.setTitle(R.string.level_title);
	}
	
	private void initView(){
		deviceLevelUpRule = (TextView) findViewById(R.id.device_level_up_rule);
		appLevelUpRule = (TextView) findViewById(R.id.app_level_up_rule);
		level1RequiredExp = (TextView) findViewById(R.id.level1_required_exp);
		level2RequiredExp = (TextView) findViewById(R.id.level2_required_exp);
		level3RequiredExp = (TextView) findViewById(R.id.level3_required_exp);
		level4RequiredExp = (TextView) findViewById(R.id.level4_required_exp);
		level5RequiredExp = (TextView) findViewById(R.id.level5_required_exp);
		level6RequiredExp = (TextView) findViewById(R.id.level6_required_exp);
		level7RequiredExp = (TextView) findViewById(R.id.level7_required_exp);
		level8RequiredExp = (TextView) findViewById(R.id.level8_required_exp);
		level9RequiredExp = (TextView) findViewById(R.id.level9_required_exp);
		level10RequiredExp = (TextView) findViewById(R.id.level10_required_exp);
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            return true;
        default: 
        	return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}
}

/*
 * Keeps a single-line field holding an international dialling code that always starts with "+" and
 * checks it against the calling codes known to libphonenumber. The VTask's doBackground picks the
 * device region and builds a calling-code-to-region map; its doPost installs the map and pre-fills
 * the matching code. The watcher, focus and touch listeners keep the "+" prefix and the cursor
 * after it. They also set or clear the error hint. isPhoneCodeOk and getCode both read the text
 * and the map that doPost installs.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fennera.geometry.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class PhoneCodeEditText extends EditText {
	private static final String TAG = "PhoneCodeEditText";
	private static final String COUNTRY_CODE_FILENAME = "country_code.xml";
	public static final String PHONE_PLUS_FLAG="+";
	
	PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
	/**
	 * Starts empty, so isPhoneCodeOk returns false for any text until doPost swaps in a non-empty
	 * map.
	 */
	private Map<Integer, String> phoneCodes = new HashMap<>();
	private WeakHandler<PhoneCodeEditText> uiHandler = new WeakHandler<PhoneCodeEditText>(this) {};
	
	public PhoneCodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public PhoneCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PhoneCodeEditText(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The code map is set up before the listeners, so a doPost that fills the text goes through
	 * the same watcher as user typing.
	 */
	private void init(final Context context) {
		initPhoneCode(context);
		initListener(context);
		this.setSingleLine();
		this.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}
	
	private void initListener(final Context context) {
		this.setLongClickable(false); // 设置不能被长按
		// 禁用右击后的菜单
		this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return true;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}
			
			// Returning true consumes any item click here, so the item's default handling does not
			// run.
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		this.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// Calling setText from inside the watcher re-enters it, but the new text starts with
			// "+", so the second pass changes nothing. Example: clearing the field gives "+" with
			// the cursor at 1; if "86" somehow lacks the prefix it becomes "+86", cursor at 1.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					PhoneCodeEditText.this.setText(PHONE_PLUS_FLAG);
					PhoneCodeEditText.this.setSelection(1);
				}else {
					if (!s.toString().startsWith(PHONE_PLUS_FLAG)) {
						PhoneCodeEditText.this.setText(PHONE_PLUS_FLAG+s.toString());
						PhoneCodeEditText.this.setSelection(1);
					}
				}
			}
			
			// Only clears the error; setting it is left to the focus listener, so no error shows
			// while the user is still typing.
			@Override
			public void afterTextChanged(Editable s) {
				if (isPhoneCodeOk()) {
					PhoneCodeEditText.this.setError(null);
				}
			}
		});
		
		this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!isPhoneCodeOk()) {
						setError(context.getString(R.string.account_phone_code_error));
					}
				}
			}
		});
		
		this.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//防止将光标移至加号前
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The 10 ms delay lets the EditText's own touch handling place the cursor
					// first; a tap before the "+" is then moved to just after it.
					PhoneCodeEditText.this.uiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (PhoneCodeEditText.this.getSelectionStart() == 0
									&& PhoneCodeEditText.this.getText().toString().contains(PHONE_PLUS_FLAG)) {
								PhoneCodeEditText.this.setSelection(1);
							}
						}
					}, 10);
						
				}
				// Returning false lets the touch reach the normal EditText handling, which places
				// the cursor and opens the keyboard.
				return false;
			}
		});
	}
	
	private void initPhoneCode(final Context context) {
		new VTask<Object, Map<Integer, String>>() {
			private int matchCode;
			// Region falls back from SIM country, to network country, to "CN". It is uppercased to
			// compare with libphonenumber's region codes.
			@Override
			protected Map<Integer, String> doBackground(Object params) {
				Map<Integer, String> codes = new HashMap<Integer, String>();
				TelephonyManager telManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String regionCode = telManager.getSimCountryIso();
				if(StringUtils.isEmpty(regionCode)) {
					regionCode = telManager.getNetworkCountryIso();
				}
				if(StringUtils.isEmpty(regionCode)) {
					//默认使用中国
					regionCode = "CN";
				}
				regionCode = regionCode.toUpperCase();
				
				// Several regions share one calling code; containsKey keeps only the first region
				// seen per code. If the device region shares a code with a region stored before
				// it, matchCode stays 0 and no default is filled in.
				for (String regionCodeTmp : phoneNumberUtil.getSupportedRegions()) {
					int countrtyCodeTmp = phoneNumberUtil.getCountryCodeForRegion(regionCodeTmp);
					if (!codes.containsKey(countrtyCodeTmp)) {
						codes.put(countrtyCodeTmp, regionCodeTmp);
						if (regionCodeTmp.equals(regionCode)) {
							matchCode = countrtyCodeTmp;
						}
					}
				}
				return codes;
			}
			
			// An empty result leaves the previous map in place. A matched code, e.g. 86, sets the
			// text to "+86" with the cursor at 3, the end.
			@Override
			protected void doPost(Map<Integer, String> result) {
				if (result.size()>0) {
					phoneCodes = result;
				}
				if (matchCode!=0) {
					setText(PHONE_PLUS_FLAG+matchCode);
					setSelection((PHONE_PLUS_FLAG+matchCode).length());
				}
			}
		};
	}
	
	/**
	 * Strips every "+" and parses the rest, e.g. "+86" gives 86. Text "+" parses "" and throws, so
	 * the error is logged and 0 is returned.
	 */
	public int getCode() {
		try {
			int code = Integer.parseInt(getText().toString().replace(PHONE_PLUS_FLAG, ""));
			return code;
		}catch (Exception e) {
			VLog.e(TAG, e);
		}
		return 0;
	}
	
	/**
	 * With plus false, "+852" gives "852"; with plus true, exactly one "+" is put back in front.
	 */
	public String getCodeStr(boolean plus) {
		String code = getText().toString().replace(PHONE_PLUS_FLAG, "");
		if(plus) {
			code = PHONE_PLUS_FLAG+code;
		}
		return code;
	}
	
	/**
	 * The code is valid when it is a key of the map from doPost. Unparsable text gives 0, which
	 * matches only if 0 is a key.
	 */
	public boolean isPhoneCodeOk(){
		return phoneCodes.containsKey(getCode());
	}
}

/*
 * Holds one feature switch parsed from a function element's attributes. init fills every field
 * from a SAX Attributes object, and plain getters and setters give later access.
 */
package com.bririrex.app.sdk.utils.function;

import android.text.TextUtils;

import java.util.Arrays;

import org.xml.sax.Attributes;

public class VFunction {

	private static final String TAG = "VFunction";

	/**
	 * Attribute names read from the XML; mode is read by FunctionUtils from the fwfunction
	 * element, and the rest are read by init.
	 */
	public static final String FUNCTION_ATTR_MODE = "mode";
	public static final String FUNCTION_ATTR_NAME = "name";
	public static final String FUNCTION_ATTR_ACTION = "action";
	public static final String FUNCTION_ATTR_ENABLE = "enable";
	public static final String FUNCTION_ATTR_LANGUAGE = "language";
	public static final String FUNCTION_ATTR_REGION = "region";
	public static final String FUNCTION_ATTR_AIPMFR = "apiMfr";
	public static final String FUNCTION_ATTR_OBJECT = "object";

	/**功能特性名称**/
	private String name;
	/**该功能动作**/
	private String action;
	/**开关**/
	private boolean enable = false;
	/**功能支持的多语言**/
	private String[] languages = new String[]{};
	/**功能支持的区域**/
	private String[] regions = new String[]{};
	/**厂家api**/
	private String apiMfr;
	/**关联对象**/
	private Object obj;

	public String getAction() {
		return action;
	}

	public String getApiMfr() {
		return apiMfr;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * instance.
	 */
	public String[] getLanguages() {
		return languages;
	}

	public String getName() {
		return name;
	}

	public Object getObj() {
		return obj;
	}

	public String[] getRegions() {
		return regions;
	}

	public void init(Attributes attribute) {
		//--
		this.name = attribute.getValue(FUNCTION_ATTR_NAME);
		String action = attribute.getValue(FUNCTION_ATTR_ACTION);
		// Any value other than exactly "restart", including a missing attribute, becomes "soon".
		this.action = "restart".equals(action) ? action : "soon";
		//--
		//判断是只有true和false字符串
		action = attribute.getValue(FUNCTION_ATTR_ENABLE);
		if(!TextUtils.isEmpty(action)){
			// Only the exact strings "true" and "false" change enable; "TRUE", "1" or a missing
			// attribute leave the default false.
			if(action.equals("true") || action.equals("false")){
				this.enable = "true".equals(action);
			}
		}
		//--
		String language = attribute.getValue(FUNCTION_ATTR_LANGUAGE);
		// split does not trim, so "zh, en" gives "zh" and " en", and the trailing empty entry from
		// "zh," is dropped.
		if(!TextUtils.isEmpty(language)){
			// A comma-separated list such as "zh,en" becomes one entry per language.
			this.languages = language.split(",");
		}
		//--
		String region = attribute.getValue(FUNCTION_ATTR_REGION);
		if(!TextUtils.isEmpty(region)){
			// Same rule as languages: one entry per comma-separated region.
			this.regions = region.split(",");
		}
		//--
		this.apiMfr = attribute.getValue(FUNCTION_ATTR_AIPMFR);
		//--
		this.obj = attribute.getValue(FUNCTION_ATTR_OBJECT);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setApiMfr(String apiMfr) {
		this.apiMfr = apiMfr;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setLanguages(String[] languages) {
		this.languages = languages;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setRegions(String[] regions) {
		this.regions = regions;
	}

	/**
	 * An unset array prints as [] because both arrays default to empty; a null set through a
	 * setter prints as null.
	 */
	@Override
	public String toString() {
		return "VFunction{" +
				"name='" + name + '\'' +
				", action='" + action + '\'' +
				", enable=" + enable +
				", languages=" + Arrays.toString(languages) +
				", regions=" + Arrays.toString(regions) +
				", apiMfr='" + apiMfr + '\'' +
				", obj=" + obj +
				'}';
	}
}

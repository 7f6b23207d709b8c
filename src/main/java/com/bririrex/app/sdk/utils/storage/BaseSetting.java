/*
 * Stores app-wide key-value settings in one private SharedPreferences file named after the package
 * plus a trailing underscore, e.g. com.example.app_, and reaches it through a single shared
 * instance. init must run before setting() is used, because setting() returns null until then;
 * later init calls return early and ignore their context. Every write opens an editor and commits
 * synchronously, so each put, remove or clear blocks until that single change is written.
 */
package com.bririrex.app.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 
 * 配置信息类
 *
 */
public class BaseSetting {
	private static BaseSetting instance;
	private SharedPreferences preferences;
	
	/***
	 * 构造函数
	 */
	private BaseSetting(Context context, int mode, String prefName) {
		// A null name is treated as empty, which gives the same file that init uses.
		if(prefName == null) {
			prefName = "";
		}
		preferences = context.getSharedPreferences(context.getPackageName()+"_"+prefName, mode);
		// init also assigns the result, so both writes store the same object.
		instance = this;
	}
	
	public static void init(Context context){
		if (instance != null)
			return;
		
		// The second check inside the lock stops two concurrent first callers from both building
		// an instance.
		synchronized (BaseSetting.class) {
			if (instance != null)
				return;
			
			instance = new BaseSetting(context, Context.MODE_PRIVATE, "");
		}
	}
	
	public static BaseSetting setting(){
		return instance;
	}
	
	public SharedPreferences params(){
		return preferences;
	}
	
	public void clear(){
		SharedPreferences.Editor edit = params().edit();
		edit.clear();
		edit.commit();
	}
	
	public boolean contains(String key){
		return params().contains(key);
	}
	
	public void remove(String key){
		SharedPreferences.Editor edit = params().edit();
		edit.remove(key);
		edit.commit();
	}
	
	public Map<String, ?> getAll(){
		// The result is a new HashMap copy, so changes to the returned map do not touch the stored
		// settings.
		return new HashMap<String, Object>(params().getAll());
	}
	
	public String getString(String key, String defValue){
		return params().getString(key, defValue);
	}
	
	public int getInt(String key, int defValue){
		return params().getInt(key, defValue);
	}
	
	public Set<String> getStringSet(String key, Set<String> defValues){
		return params().getStringSet(key, defValues);
	}
	
	public long getLong(String key, long defValue){
		return params().getLong(key, defValue);
	}
	
	public float getFloat(String key, float defValue){
		return params().getFloat(key, defValue);
	}
	
	public boolean getBoolean(String key, boolean defValue){
		return params().getBoolean(key, defValue);
	}
	
	public void putString(String key, String value){
		SharedPreferences.Editor edit = params().edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void putInt(String key, int value){
		SharedPreferences.Editor edit = params().edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public void putStringSet(String key, Set<String> value){
		SharedPreferences.Editor edit = params().edit();
		edit.putStringSet(key, value);
		edit.commit();
	}
	
	public void putLong(String key, long value){
		SharedPreferences.Editor edit = params().edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	public void putFloat(String key, float value){
		SharedPreferences.Editor edit = params().edit();
		edit.putFloat(key, value);
		edit.commit();
	}
	
	public void putBoolean(String key, boolean value){
		SharedPreferences.Editor edit = params().edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
}

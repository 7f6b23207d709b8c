/*
 * Hands out VFilter objects by type number, building a known type on first request and caching it
 * in a list indexed by that number. getInstance lazily creates one shared factory under a class
 * lock.
 */
package com.bririrex.app.sdk.utils.video;

import java.util.ArrayList;
import java.util.List;

public class VFilterFactory {
	public static VFilterFactory instance;
	
	public List<VFilter> filters;
	
	/** 黑白渐变 */
	public static final int VF_WHITE_BLACK = 1;
	
	public static final int TOTAL_FILTER_NUM = 3;
	
	public static VFilterFactory getInstance() {
		if (instance == null) {
			synchronized (VFilterFactory.class) {
				if (instance == null) {
					instance = new VFilterFactory();
				}
			}
		}
		return instance;
	}
	
	public VFilterFactory() {
		filters = new ArrayList<VFilter>(TOTAL_FILTER_NUM);
	}
	
	/**
	 * 获取滤镜对象
	 * @Title: getVFilter
	 * @param filterType
	 * @return VFilter
	 */
	public VFilter getVFilter(int filterType){
		// 按类型下标缓存，空位先补null
		while (filters.size() <= filterType) {
			filters.add(null);
		}
		VFilter filter = filters.get(filterType);
		if(filter != null){
			return filter;
		}
		
		// A type without a case returns null and leaves only a null slot behind.
		switch(filterType){
			case VF_WHITE_BLACK:
				filter = new VFilter();
				filter.name = "white black";
				filter.cmd = "xxxxxxxxxxxxxxxxxxxxxxxxxxxx";
				filter.openGl = "xxxxxxxxxxxxxxxxxxxxxxxxxxxx";
				filters.set(filterType, filter);
				break;
		}
		return filter;
	}
}

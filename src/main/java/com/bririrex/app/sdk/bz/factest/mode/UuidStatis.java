/*
 * Counts of uuid rows by status, filled by FacService.queryUuidStatis.
 */
package com.bririrex.app.sdk.bz.factest.mode;

/**
 * 当前序列号集合统计信息
 */
public class UuidStatis {
	public int total = 0;
	public int unused = 0; //未使用
	public int unbind = 0; //已使用，但未绑定MAC
	public int bind = 0;
	
}

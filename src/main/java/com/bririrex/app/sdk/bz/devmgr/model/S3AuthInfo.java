/*
 * Plain holder for a cloud bucket name, an access key pair, and a sync time with its time zone.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * 云上相关参数,上云时需的接口，用于给APP加密上传文件
 *
 */
public class S3AuthInfo {

	public String bucket;

	public String accessKey;
	
	public String secretAccessKey;

	public String syncTime;

	public String syncTimeZoneId;

	public int syncTimeZone;
}

/*
 * Carries the outcome of a track delete or save as one of the RESULT_ codes along with the
 * affected track or tracks; result stays RESULT_NUKNOW (-1) until set.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import java.util.List;

public class TrackOptResult {
	public static final int  RESULT_DELETE_OK			= 0;// 删除成功
	public static final int  RESULT_DELETE_FAILED		= 1;// 删除失败
	public static final int  RESULT_SAVE_OK				= 2;// 保存成功
	public static final int  RESULT_SAVE_FAILED			= 3;// 保存失败
	public static final int  RESULT_FAKE_DELETE_OK		= 4;// 假删除成功
	public static final int  RESULT_NUKNOW				= -1;// 未知

	public int               result						= RESULT_NUKNOW;
	public MotionTrack       track;
	public List<MotionTrack> trackList;
}

package com.bririrex.app.sdk.transport.constant;

/**
 *	线程优先级定义
 */
public class ThreadPriority {
	/** 视频帧解码线程优先级 **/
	public static final int VIDEO_DATA_DECODE_PRIORITY = Thread.MAX_PRIORITY;
    /** 视频帧渲染显示线程优先级 **/
    public static final int VIDEO_FRAME_REND_PRIORITY = Thread.MAX_PRIORITY - 2;
    /** TCP实时数据读取线程优先级 **/
    public static final int VIDEO_TCP_DATA_PRIORITY = Thread.MAX_PRIORITY - 1;
    /** Parallel的下载线程优先级 **/
    public static final int DOWN_PARALLEL_PRIORITY = Thread.NORM_PRIORITY;
}

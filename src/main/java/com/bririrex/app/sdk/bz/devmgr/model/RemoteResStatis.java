/*
 * Holds a device's SD card storage figures and playback file list, and derives what the front end
 * shows from them. Usable space is free space minus a 200 MiB reserve. From it come a low-space
 * warning and counts of the events, photos or G-sensor events that still fit. Image and video
 * sizes come either from item counts times per-item sizes or from byte totals, as isUseNewStatis
 * selects. The list builders walk playback files newest first into a capped number of display
 * entries, and two of them reset allTimeLong, which getEventSize divides by.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SDCARD和录像，归属统计
 * 
 */
public class RemoteResStatis {
	/** 总共的空间. 单位：byte */
	public long storeAllSize = 0;
	// 事件视频， 包含照片 需要单位转换
	public long nbNum = 0;
	public long nbSize = 0;
	// 剩余空间，可用 加上 不可用
	public long freeSize = 0;
	// 其他的占用空间
	public long otherSize = 0;
	// G-Senser 事件数目，所占用空间，需要的时候去取，否则不去取
	public long gWarnNum = 0;
	public long gWarnSize = 0;
	// 存储卡上的录像文件
	public long playbackSize = 0;
	// 剩余可用空间,存储卡上的录像文件
	public long playbackRemainSize = 0;

	public long lastUpdateTime = 0;
	public boolean isSdcardOk = true;
	// 主要用来判断此时拉流时候，要不要弹提示窗提示格式化更mode
	public boolean isSDcardFormating = false;
	private boolean isJustFormat = false;
	// 所有录像总时长
	public long allTimeLong = 0;
	// 提前预留空间，在前端进行图标展示时用到
	private static final long SD_REMAIN_SIZE = 200 * 1024 * 1024;

	/** 是否是有效数据 */
	public boolean isDataValid() {
		// A zero total means the figures have not been filled in yet.
		return storeAllSize > 0;
	}

	/** 实际可用空间小于一个Event所需容量时表示快用完了 */
	public boolean isArriveWarn() {
		// Per the comment above, 9113600 bytes is one event here; getFreeNbNum divides by the same
		// figure for videos.
		if (getRealAvalibeSize() < 9113600L) {
			return true;
		} else
			return false;
	}

	/**
	 * @return 实际上truly可以使用的空间,和cam返回的有差别
	 */
	public long getRealAvalibeSize() {
		// Subtracts the 200 MiB reserve and floors the result at 0, so 300 MiB free gives 100 MiB
		// and 150 MiB free gives 0.
		long result = freeSize - SD_REMAIN_SIZE;
		if (result <= 0) {
			result = 0;
		}
		return result;
	}

	/** @return还能录制的Event的数量 */
	public long getFreeNbNum(boolean isVideo) {
		if (isVideo) {
			// Counts whole items by integer division, using 921600 bytes for non-video items; 100
			// MiB usable fits 11 videos or 113 other items.
			return getRealAvalibeSize() / 9113600L;
		} else {
			return getRealAvalibeSize() / 921600L;
		}
	}

	public long getFreeGWarnNum() {
		long result;
		result = getRealAvalibeSize() / 9113600L;
		// The count is capped by the slots left under MAX_GSENSOR_NUM of 5, floored at 0; with 3
		// recorded and room for 10 events, the result is 2.
		long space = MAX_GSENSOR_NUM - gWarnNum;
		if (space <= 0) {
			space = 0;
		}
		result = Math.min(result, space);

		return result;
	}

	/** @return已经使用的空间(事件录像+其它录像+回放) */
	public long getHasUsedSize() {
		return storeAllSize - freeSize;
	}

	public static final int MAX_REFRESH_TIME = 2 * 60 * 1000;
	public static final int MAX_GSENSOR_NUM = 5;

	/** @return img size /*/
	public long getImageSize() {
		// With isUseNewStatis, the size is the image count times singleImageSize, or times 1572864
		// bytes (15 MiB / 10) when that is 0; 10 images at the default size give 15728640.
		// Otherwise it is the event total nbSize.
		if (isUseNewStatis) {
			/** 还没重新隔夜统计或格式化 数据还没统计出来 */
			if (singleImageSize == 0) {
				return iamgeNum * 15L * 1024 * 1024 / 10;
			} else {
				return iamgeNum * singleImageSize;
			}
		} else {
			return nbSize;
		}
	}

	/**
	 * @return video size
	 */
	public long getVideoSize() {
		// Uses the same scheme with 150 MiB per file as the fallback; the older path counts all
		// used space that is not event data, so 5 GiB used with nbSize 1 GiB gives 4 GiB.
		if (isUseNewStatis) {
			/** 还没重新隔夜统计或格式化 数据还没统计出来 */
			if (singleVideoSize == 0) {
				return playbackFileNum * 150L * 1024L * 1024L;
			} else {
				return playbackFileNum * singleVideoSize;
			}
		} else {
			return getHasUsedSize() - nbSize;
		}
	}

	public boolean isUseNewStatis = false;
	public List<PlaybackFileInfo> playbackFiles = new ArrayList<PlaybackFileInfo>();
	private static final int MAX_SHOW_INFO_NUM = 7;

	/**
	 * Returns one entry per recent file, newest first, each sized by its share of total duration,
	 * plus a free-space entry when usable space remains.
	 */
	public List<ShowCameraInfo> getShowInfoList(List<PlaybackFileInfo> videoFiles) {
		List<ShowCameraInfo> result = new ArrayList<ShowCameraInfo>();
		try {
			/** 得到总的播放时间 */
			allTimeLong = 0;
			for (PlaybackFileInfo pinfo : videoFiles) {
				allTimeLong += pinfo.duration;
			}
			if (videoFiles.size() > MAX_SHOW_INFO_NUM) {
				// With more than seven files, the six newest get their own entries (i stays above
				// size-7), and the rest fold into one remainder entry; for 10 files, that is
				// indices 9 to 4 and then 3 to 0.
				for (int i = videoFiles.size() - 1; i > videoFiles.size() - MAX_SHOW_INFO_NUM; i--) {
					PlaybackFileInfo info = videoFiles.get(i);
					ShowCameraInfo showInfo = new ShowCameraInfo();
					showInfo.size = getEventSize(info.duration);
					result.add(showInfo);
				}

				ShowCameraInfo showInfo = new ShowCameraInfo();
				long coutDu = 0;
				for (int i = 0; i < videoFiles.size() - MAX_SHOW_INFO_NUM + 1; i++) {
					coutDu += videoFiles.get(i).duration;
				}
				showInfo.size = getEventSize(coutDu);
				showInfo.isReamin = true;
				result.add(showInfo);
			} else {
				for (int i = videoFiles.size() - 1; i >= 0; i--) {
					PlaybackFileInfo info = videoFiles.get(i);
					ShowCameraInfo showInfo = new ShowCameraInfo();
					showInfo.size = getEventSize(info.duration);
					result.add(showInfo);
				}
			}
			// This entry comes after the file entries, so the list holds eight entries when there
			// are more than seven files.
			if (getRealAvalibeSize() > 0) {
				ShowCameraInfo showInfo = new ShowCameraInfo();
				showInfo.size = getRealAvalibeSize();
				result.add(showInfo);
			}
		} catch (Exception e) {
			VLog.e("RemoteResStatis.getShowInfoList", e);
		}
		return result;
	}

	/**
	 * Scales the video size by time over allTimeLong, so allTimeLong must be set first; a duration
	 * of 60 out of 600 on a 1000 MB total gives 100 MB.
	 */
	private long getEventSize(long time) {
		return (long) (getVideoSize() * ((double) time / allTimeLong));
	}

	/**
	 * Groups files by calendar day from the end of the list and sizes each day at a flat 150 MiB
	 * per file, without using singleVideoSize or allTimeLong; it stops after seven days.
	 */
	public List<ShowCameraInfo> getX2PNewShowInfoList(List<PlaybackFileInfo> videoFiles) {
		List<ShowCameraInfo> result = new ArrayList<ShowCameraInfo>();
		try {
			List<PlaybackFileInfo> temInfo = new ArrayList<PlaybackFileInfo>();
			for (int i = videoFiles.size() - 1; i >= 0; i--) {
				temInfo.clear();
				ShowCameraInfo info = new ShowCameraInfo();
				/** 找到的第一个元素 **/
				PlaybackFileInfo file = videoFiles.get(i);
				temInfo.add(file);
				// startTime is scaled by 1000 to match the millisecond clock value used in the
				// today check below.
				String tem = TimeUtils.formatDate(file.startTime * 1000L, false);
				if (tem.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis(), false))) {
					info.isToday = true;
				}
				info.dateStr = tem;

				// This shares the outer index: the inner loop stops at the first file from another
				// day, and i is stepped back so the outer i-- starts the next day with that file.
				// Files are expected to be sorted by start time.
				for (i--; i >= 0; i--) {
					PlaybackFileInfo fil = videoFiles.get(i);
					String tm = TimeUtils.formatDate(fil.startTime * 1000L, false);
					if (info.dateStr.equalsIgnoreCase(tm)) {
						temInfo.add(fil);
					} else {
						i++;
						break;
					}
				}
				// For example, three files on one day give 3 × 157286400 = 471859200 bytes.
				info.size = temInfo.size() * 150L * 1024 * 1024;
				
				result.add(info);
				if (result.size() >= MAX_SHOW_INFO_NUM) {
					break;
				}
			}
		} catch (Exception e) {
			VLog.e("RemoteResStatis.getShowInfoList", e);
		}
		return result;
	}

	/**
	 * Groups by day the same way as getX2PNewShowInfoList, but sizes each day by its share of
	 * total duration through getEventSize, after recomputing allTimeLong.
	 */
	public List<ShowCameraInfo> getNewShowInfoList(List<PlaybackFileInfo> videoFiles) {
		List<ShowCameraInfo> result = new ArrayList<ShowCameraInfo>();
		try {
			/** 得到总的播放时间 */
			allTimeLong = 0;
			for (PlaybackFileInfo pinfo : videoFiles) {
				allTimeLong += pinfo.duration;
			}
			for (int i = videoFiles.size() - 1; i >= 0; i--) {
				ShowCameraInfo info = new ShowCameraInfo();
				/** 找到的第一个元素 **/
				PlaybackFileInfo file = videoFiles.get(i);
				String tem = TimeUtils.formatDate(file.startTime * 1000L, false);
				if (tem.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis(), false))) {
					info.isToday = true;
				}
				info.dateStr = tem;
				long timelen = file.duration;
				// The durations of same-day files add up in timelen, with the index handling of
				// getX2PNewShowInfoList.
				for (i--; i >= 0; i--) {
					PlaybackFileInfo fil = videoFiles.get(i);
					String tm = TimeUtils.formatDate(fil.startTime * 1000L, false);
					if (info.dateStr.equalsIgnoreCase(tm)) {
						timelen += fil.duration;
					} else {
						i++;
						break;
					}
				}
				info.size = getEventSize(timelen);
				result.add(info);
				if (result.size() >= MAX_SHOW_INFO_NUM) {
					break;
				}
			}
		} catch (Exception e) {
			VLog.e("RemoteResStatis.getShowInfoList", e);
		}
		return result;
	}

	/**
	 * Groups this object's own playbackFiles by day, sizing each day at singleVideoSize per file,
	 * or at 150 MiB per file when that is 0.
	 */
	public List<ShowCameraInfo> getNewShowInfoList() {
		List<ShowCameraInfo> result = new ArrayList<ShowCameraInfo>();
		try {
			List<PlaybackFileInfo> temInfo = new ArrayList<PlaybackFileInfo>();
			for (int i = playbackFiles.size() - 1; i >= 0; i--) {
				temInfo.clear();
				ShowCameraInfo info = new ShowCameraInfo();
				/** 找到的第一个元素 **/
				PlaybackFileInfo file = playbackFiles.get(i);
				temInfo.add(file);
				String tem = TimeUtils.formatDate(file.startTime * 1000L, false);
				if (tem.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis(), false))) {
					info.isToday = true;
				}
				info.dateStr = tem;

				for (i--; i >= 0; i--) {
					PlaybackFileInfo fil = playbackFiles.get(i);
					String tm = TimeUtils.formatDate(fil.startTime * 1000L, false);
					if (info.dateStr.equalsIgnoreCase(tm)) {
						temInfo.add(fil);
					} else {
						i++;
						break;
					}
				}
				if (singleVideoSize == 0) {
					info.size = temInfo.size() * 150L * 1024 * 1024;
				} else {
					info.size = temInfo.size() * singleVideoSize;
				}
				
				result.add(info);
				if (result.size() >= MAX_SHOW_INFO_NUM) {
					break;
				}
			}
		} catch (Exception e) {
			VLog.e("RemoteResStatis.getShowInfoList", e);
		}
		return result;
	}

	/**
	 * One bar of the storage display: a byte size, a date label, and flags marking the remainder
	 * entry and today.
	 */
	public static class ShowCameraInfo {
		/** 比如 图片 需要的容量，视频需要的容量等 */
		public long size = 0;
		/** 日期 格式如:1月2日 */
		public String dateStr = "";
		/** 最后总结的剩 余图标 */
		public boolean isReamin = false;
		/** 是不是今天 */
		public boolean isToday = false;

		@Override
		public String toString() {
			return "ShowCameraInfo [size=" + size + ", dateStr=" + dateStr + ", isReamin=" + isReamin + "]";
		}

	}

	/**智能SD卡信息*/
	public int backUpBlockUsedNum;
	public int backUpBlockSpareNum;
	public int lifeTime;
	public int consumeLifeTime;
	public int spareLifeTime;
	public boolean isSmartCard;
	public int smartVersion;
	
	
	public static final int SMART_SDCARD_LIFETIME_THRESHOLD = 24;
	public static final int SAMRT_SDCARD_BACKUP_BLOCK_THRESHOLD = 2;

	public void clearSmartInfo() {
		isSmartCard = false;
		smartVersion = 0;
		backUpBlockUsedNum = 0;
		backUpBlockSpareNum = 0;
		lifeTime = 0;
		consumeLifeTime = 0;
	}
	
	//文件数量
	public int playbackFileNum;
	//图片数量
	public int iamgeNum;
	//每个视频大小
	public long singleVideoSize = 150 * 1024 * 1024;
	//每张图片大小
	public long singleImageSize = 3 * 512 * 1024;
	
	@Override
	public String toString() {
		return "RemoteResStatis{" +
				"storeAllSize=" + storeAllSize +
				", nbNum=" + nbNum +
				", nbSize=" + nbSize +
				", freeSize=" + freeSize +
				", otherSize=" + otherSize +
				", gWarnNum=" + gWarnNum +
				", gWarnSize=" + gWarnSize +
				", playbackSize=" + playbackSize +
				", playbackRemainSize=" + playbackRemainSize +
				", lastUpdateTime=" + lastUpdateTime +
				", isSdcardOk=" + isSdcardOk +
				", isSDcardFormating=" + isSDcardFormating +
				", isJustFormat=" + isJustFormat +
				", allTimeLong=" + allTimeLong +
				", isSmartCard=" + isSmartCard +
				", smartVersion=" + smartVersion +
				", backUpBlockUsedNum=" + backUpBlockUsedNum +
				", backUpBlockSpareNum=" + backUpBlockSpareNum +
				", lifeTime=" + lifeTime +
				", consumeLifeTime=" + consumeLifeTime +
				", spareLifeTime=" + spareLifeTime +
				", playbackFileNum=" + playbackFileNum +
				", iamgeNum=" + iamgeNum +
				", singleVideoSize=" + singleVideoSize +
				", singleImageSize=" + singleImageSize +
				", isUseNewStatis=" + isUseNewStatis +
				'}';
	}
}

/*
 * Holds one user device operation awaiting upload; equality and hashing look at what was done,
 * while ordering looks at when.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 未同步到服务器的用户设备操作
 * <p>
 * operateType: 0 删除设备 1 授权设备 2 绑定设备. Two records are the same operation when user, device
 * and type match. Natural order is by operation time, oldest first.
 */
public class LocalSaveUserOptBean implements Comparable<LocalSaveUserOptBean> {
	/** 本地数据库id */
	public int id;
	public long userServerId;
	public String devUuid;
	public int operateType;
	public boolean isSyncServer;
	public long optTime;

	public LocalSaveUserOptBean() {
	}

	public LocalSaveUserOptBean(long userServerId, String devUuid, int operateType, boolean isSyncServer) {
		this.userServerId = userServerId;
		this.devUuid = devUuid;
		this.operateType = operateType;
		this.isSyncServer = isSyncServer;
		// Only this constructor stamps the time. The empty one leaves optTime at 0, which sorts
		// before every stamped record.
		this.optTime = System.currentTimeMillis();
	}

	@Override
	public int compareTo(LocalSaveUserOptBean another) {
		// Looks at optTime alone, so records from the same millisecond compare as 0 even when
		// their user, device or type differ.
		if (optTime < another.optTime) {
			return -1;
		} else if (optTime > another.optTime) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LocalSaveUserOptBean that = (LocalSaveUserOptBean) o;
		// id, isSyncServer and optTime are ignored, so a synced and an unsynced copy of the same
		// operation are equal.
		if (userServerId != that.userServerId || operateType != that.operateType)
			return false;
		return devUuid != null ? devUuid.equals(that.devUuid) : that.devUuid == null;
	}

	@Override
	public int hashCode() {
		// Folds the long's high and low 32 bits together, so userServerId 1 starts the hash at 1.
		// The same three fields as equals feed the hash, so equal records hash alike.
		int result = (int) (userServerId ^ (userServerId >>> 32));
		result = 31 * result + (devUuid != null ? devUuid.hashCode() : 0);
		result = 31 * result + operateType;
		return result;
	}

	@Override
	public String toString() {
		return "LocalSaveUserOptBean{id=" + id + ", userServerId=" + userServerId + ", devUuid='" + devUuid
				+ "', operateType=" + operateType + ", isSyncServer=" + isSyncServer + ", optTime=" + optTime + "}";
	}
}

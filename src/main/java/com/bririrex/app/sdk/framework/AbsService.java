/*
 * Per-service message bus: observers register for integer message IDs with a priority level, and
 * notifyMessage hands a message to that ID's observers from highest to lowest level. Every read
 * and write of the observer map locks on msgMap. The constructor runs initInner, so the maps exist
 * before any register or notify call. Subclasses supply the preInit, init and initData lifecycle
 * steps.
 */
package com.bririrex.app.sdk.framework;

import android.content.Context;

import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsService {

	/**
	 * Levels given to register are clamped into 0..1000; for example 1500 is stored as 1000 and -5
	 * as 0.
	 */
	private static final int MAX_LEVEL = 1000;
	private static final int MIN_LEVEL = 0;

	protected Context context;
	public String TAG = "AbsService";
	private Map<Integer, List<MyObserver>> msgMap;
	private Map<Integer, Object> msgDataMap;

	private static class MyObserver implements Comparable<MyObserver> {
		private int level = 0;
		public IMsgObserver observer;

		public MyObserver(int level, IMsgObserver observer) {
			if (level < MIN_LEVEL) {
				level = MIN_LEVEL;
			} else if (level > MAX_LEVEL) {
				level = MAX_LEVEL;
			}
			this.level = level;
			this.observer = observer;
		}

		@Override
		public int compareTo(MyObserver myObserver) {
			if (null == myObserver) {
				return -1;
			}
			if (myObserver.level > this.level) {
				return 1;
			} else if (myObserver.level < this.level) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	public AbsService(Context context) {
		this.context = context;
		initInner();
	}

	private void initInner() {
		// TAG becomes the concrete subclass's simple name, for example "LanguageMgr", so log lines
		// name the real service.
		TAG = getClass().getSimpleName();
		msgMap = new LinkedHashMap<Integer, List<MyObserver>>();
		msgDataMap = new LinkedHashMap<Integer, Object>();
	}

	public abstract void preInit();

	public abstract void init();

	public abstract void initData();

	public void destroy() {
		synchronized (msgMap) {
			msgMap.clear();
		}
	}

	public void notifyMessage(int msgID, Object msgData) {
		notifyMessage(msgID, msgData, true);
	}

	public void register(int msgKey, IMsgObserver observer) {
		register(msgKey, 0, observer);
	}

	public void unRegister(IMsgObserver observer) {
		if (null == observer) {
			return;
		}
		synchronized (msgMap) {
			for (Map.Entry<Integer, List<MyObserver>> entry : msgMap.entrySet()) {
				MyObserver tempTag = null;
				List<MyObserver> tempList = entry.getValue();
				for (MyObserver ob : tempList) {
					// Observers are matched with equals, and at most one wrapper is removed per
					// message ID.
					if (ob.observer.equals(observer)) {
						tempTag = ob;
						break;
					}
				}
				tempList.remove(tempTag);
			}
		}
	}

	public void notifyMessage(int msgID, Object msgData, boolean isInterrupt) {
		// Logging is skipped for G-sensor track messages only.
		if (msgID != GlobalMsgID.TRACK_G_SENSOR_CHANGE) {
			VLog.v(TAG, "IMsgArrival msgID: 0x" + Integer.toHexString(msgID) + "  msgData: " + msgData);
		}
		boolean isHandle = false;
		synchronized (msgMap) {
			List<MyObserver> temp = msgMap.get(msgID);
			if (null == temp) {
				return;
			}
			// Iterating over a copy lets an observer register or unregister from inside msgArrival
			// on the same thread without breaking this loop, since the lock is reentrant.
			for (MyObserver ob : new ArrayList<MyObserver>(temp)) {
				try {
					isHandle = ob.observer.msgArrival(msgID, msgData);
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				// With isInterrupt, the first observer that returns true stops delivery to lower
				// levels; the two-argument overload always interrupts.
				if (isHandle && isInterrupt) {
					break;
				}
			}
		}
	}

	public void register(int msgKey, int level, IMsgObserver observer) {
		if (null == observer) {
			return;
		}
		synchronized (msgMap) {
			boolean hasResiter = false;
			List<MyObserver> temp = msgMap.get(msgKey);
			if (null == temp) {
				temp = new ArrayList<MyObserver>();
				msgMap.put(msgKey, temp);
			}
			// A repeated registration keeps the original level, and the new level is ignored.
			for (MyObserver ob : temp) {
				if (ob.observer.equals(observer)) {
					hasResiter = true;
					break;
				}
			}
			if (!hasResiter) {
				temp.add(new MyObserver(level, observer));
				Collections.sort(temp);
			}

			// If a value is stored for this key, the observer receives it at once, while the lock
			// is still held.
			Object msgData = msgDataMap.get(msgKey);
			if (null != msgData) {
				observer.msgArrival(msgKey, msgData);
			}
		}
	}

	public void unRegister(int msgKey, IMsgObserver observer) {
		synchronized (msgMap) {
			if (null == observer || !msgMap.containsKey(msgKey)) {
				return;
			}
			MyObserver tempTag = null;
			List<MyObserver> tempList = msgMap.get(msgKey);
			for (MyObserver ob : tempList) {
				if (ob.observer.equals(observer)) {
					tempTag = ob;
					break;
				}
			}
			tempList.remove(tempTag);
		}

	}

}

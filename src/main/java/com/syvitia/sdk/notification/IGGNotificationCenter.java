/*
 * Keeps one shared registry that maps notification names to lists of observers. addObserver and
 * removeObserver edit the list for a name. postNotification looks up the notification's name and
 * calls each registered observer synchronously on the caller's thread, in registration order.
 */
package com.syvitia.sdk.notification;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

//通知管理类
public class IGGNotificationCenter {
	
	private static final String TAG = "IGGNotificationCenter";

	private static IGGNotificationCenter instance;
	private HashMap<String, ArrayList<NotificationObserver>> observers = new HashMap<String, ArrayList<NotificationObserver>>();

	/**
	 * Created lazily on the first call; every later call returns that same instance.
	 */
	public static IGGNotificationCenter sharedInstance() {
		if (instance == null) {
			instance = new IGGNotificationCenter();
		}
		return instance;
	}

	public void addObserver(String notificationName,
			NotificationObserver observer) {
		LogUtils.i(TAG, "addObserver notificationName:" + notificationName);
		if (!observers.containsKey(notificationName)) {
			observers.put(notificationName, new ArrayList<NotificationObserver>());
		}
		// An observer already in the list is not added again, so each post notifies it once.
		if (!observers.get(notificationName).contains(observer)) {
			observers.get(notificationName).add(observer);
		}
	}

	public void removeObserver(String notificationName,
			NotificationObserver observer) {
		if (!observers.containsKey(notificationName)) {
			return;
		}
		// The name's list stays in the map even when it becomes empty; only clearObservers removes
		// the entry.
		if (observers.get(notificationName).contains(observer)) {
			observers.get(notificationName).remove(observer);
		}
	}

	public void clearObservers(String notificationName) {
		if (observers.containsKey(notificationName)) {
			observers.remove(notificationName);
		}
	}

	public void postNotification(IGGNotification notification) {
		String name = notification.getName();
		LogUtils.i(TAG, "containsKey:" + name);
		// A name with no entry is ignored, with no error.
		if (observers.containsKey(name)) {
			LogUtils.i(TAG, "containsKey:" + name);
			for (NotificationObserver observer : observers.get(name)) {
				observer.onNotification(notification);
			}
		}
	}

	public interface NotificationObserver {
		void onNotification(IGGNotification notification);
	}
}

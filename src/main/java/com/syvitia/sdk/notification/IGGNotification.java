/*
 * Immutable value object that carries a notification's name, an optional sender object and
 * optional extra info; IGGNotificationCenter passes it to each observer registered for that name.
 */
package com.syvitia.sdk.notification;

//通知信息对象
public class IGGNotification {

	private String name;
	private Object object;
	private Object userInfo;

	public IGGNotification(String name) {
		this(name, null);
	}

	public IGGNotification(String name, Object object) {
		this(name, object, null);
	}

	public IGGNotification(String name, Object object, Object userInfo) {
		this.name = name;
		this.object = object;
		this.userInfo = userInfo;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}

	public Object getUserInfo() {
		return userInfo;
	}
}

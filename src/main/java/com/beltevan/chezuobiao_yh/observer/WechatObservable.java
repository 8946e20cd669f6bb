/*
 * A process-wide Observable reached through getObserverable; sendStateChange swaps the registered
 * login screen's dialog for a loading one, then notifies every observer with the payload.
 */
package com.beltevan.chezuobiao_yh.observer;

import com.beltevan.chezuobiao_yh.LoginActivity;

import java.util.Observable;

public class WechatObservable extends Observable {
	public static WechatObservable observerable;
	public  static LoginActivity login;

	public WechatObservable() {

	}

	public static WechatObservable getObserverable() {
		if (observerable == null) {
			observerable = new WechatObservable();
		}
		return observerable;
	}

	public void sendStateChange(Object string) {
		if (login != null) {
			login.disDialog();
			login.createDialog("登陆中...");
		}
		// Goes through the static instance, which getObserverable must have created first.
		observerable.setChanged();
		observerable.notifyObservers(string);
	}
}

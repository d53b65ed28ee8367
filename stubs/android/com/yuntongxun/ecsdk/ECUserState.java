/* Stand-in for the Yuntongxun IM SDK's user state (the SDK is not served to these machines):
 * whether a user is logged in to the IM server. */
package com.yuntongxun.ecsdk;

public class ECUserState {

	private String userId;
	private boolean online;

	public ECUserState(String userId, boolean online) {
		this.userId = userId;
		this.online = online;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOnline() {
		return online;
	}
}

/* Stand-in for the Yuntongxun IM SDK's person info (the SDK is not served to these machines): the
 * nick name a user shows to the others. */
package com.yuntongxun.ecsdk;

public class PersonInfo {

	private String userId;
	private String nickName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}

/* Stand-in for the Yuntongxun IM SDK's error (the SDK is not served to these machines): the result
 * code of a call, 200 when it succeeded. */
package com.yuntongxun.ecsdk;

public class ECError {

	public static final int REQUEST_SUCCESS = 200;

	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}

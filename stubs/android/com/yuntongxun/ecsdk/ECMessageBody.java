/* Stand-in for the Yuntongxun IM SDK's message body (the SDK is not served to these machines):
 * the common type of the bodies a message carries. */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}

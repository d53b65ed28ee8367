/*
 * Callback run once when a Connection closes, or immediately if registered after it closed.
 */
package com.lornenia.net.persistent.link;

/**监听Connection关闭进行回调
 */
public interface ConnectionCloseListener {
	public void onConnectionClose();
}

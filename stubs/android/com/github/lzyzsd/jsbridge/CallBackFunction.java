/* Stand-in for jsbridge's CallBackFunction (not served to these machines): carries the answer string back to the caller. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);
}

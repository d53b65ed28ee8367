/* Stand-in for jsbridge's BridgeHandler (not served to these machines): Java code a page calls by name, with a data string. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}

/* Stand-in for the Baidu location SDK's BDLocationListener (not served to these machines): receives LocationClient's fixes. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

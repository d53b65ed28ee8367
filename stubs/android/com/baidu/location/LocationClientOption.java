/* Stand-in for the Baidu location SDK's LocationClientOption (not served to these machines): the request settings (the stand-in fix is the same whatever they are). */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mCoorType;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}

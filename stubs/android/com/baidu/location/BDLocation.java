/* Stand-in for the Baidu location SDK's BDLocation (not served to these machines): one fix with its city and address. */
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final String mCity;
	private final Address mAddress;

	BDLocation(double latitude, double longitude, float radius, String city, String address) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mCity = city;
		mAddress = new Address(address);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getCity() {
		return mCity;
	}

	public Address getAddress() {
		return mAddress;
	}
}

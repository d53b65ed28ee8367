/* Stand-in for the Baidu location SDK's Address (not served to these machines): the street address of a fix. */
package com.baidu.location;

public class Address {

	public final String address;

	Address(String address) {
		this.address = address;
	}
}

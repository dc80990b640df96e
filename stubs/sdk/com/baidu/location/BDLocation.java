/* STAND-IN for the Baidu location SDK's BDLocation: a located city. */
package com.baidu.location;

public class BDLocation {

	private String city;

	/**
	 * Always null, as nothing sets city; Baidu's gives the located city name.
	 */
	public String getCity() {
		return city;
	}
}

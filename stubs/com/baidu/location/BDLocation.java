// Stand-in for the Baidu location SDK (not served by any registry): a located position (city and address).
package com.baidu.location;

public class BDLocation {

	private String city;
	private String addrStr;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}

package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap services SDK's address: the full address and its province, city and
 * district names.
 */
public class RegeocodeAddress {

	/**
	 * The SDK's address also gives the township, roads and nearby places, which this stub does not
	 * hold.
	 */
	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;

	RegeocodeAddress(String formatAddress, String province, String city, String district) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getFormatAddress() { return formatAddress; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
}

/*
 * Serializable city record that combines the app's own city identity (id, names, code,
 * coordinates, hot flag, short name, address) with a second set of Amap-prefixed province, city,
 * telephone and district values. Instances are built through the full constructor or through the
 * no-arg constructor plus setters. getCopy builds a new instance from an existing one, and
 * toString produces a semicolon-separated summary of a subset of the fields.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

public class SupportCity implements Serializable {

	/**
	 * An explicit serialVersionUID keeps serialized instances readable across builds; changing
	 * this value makes previously stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = -3162075693407931360L;
	
	private int id;
	
	private String cityName;
	
	private String enCityName;
	
	private String cityCode;
	
	/**
	 * Latitude and longitude are stored as raw doubles with no range check, so 0.0 is
	 * indistinguishable from "not set".
	 */
	private double latitude;
	
	private double longitude;
	
	private boolean isHotCity;
	
	private String shortName;
	
	private String address;

	/**
	 * These Amap-prefixed fields start with a capital letter, so the setters assign them without
	 * "this.", because the parameter names differ only in case.
	 */
	private String AmapProvince;
	private int AmapProvinceCode;
	
	private String AmapCityName;
	private int AmapCityCode;
	private int AmapTel;

	private String AmapDistrictName;
	
	public int getId() {
		return id;
	}

	public String getCityName() {
		return cityName;
	}

	public String getEnCityName() {
		return enCityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isHotCity() {
		return isHotCity;
	}

	public String getShortName() {
		return shortName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setEnCityName(String enCityName) {
		this.enCityName = enCityName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setHotCity(boolean isHotCity) {
		this.isHotCity = isHotCity;
	}

	/**
	 * Writes the same shortName field as setShortName, so either setter gives the same result.
	 */
	public void setShotName(String shortName) {
		this.shortName = shortName;
	}

	public String getAmapProvince() {
		return AmapProvince;
	}

	public void setAmapProvince(String amapProvince) {
		AmapProvince = amapProvince;
	}

	public int getAmapProvinceCode() {
		return AmapProvinceCode;
	}

	public void setAmapProvinceCode(int amapProvinceCode) {
		AmapProvinceCode = amapProvinceCode;
	}
	public int getAmapCityCode() {
		return AmapCityCode;
	}

	public void setAmapCityCode(int amapCityCode) {
		AmapCityCode = amapCityCode;
	}

	public int getAmapTel() {
		return AmapTel;
	}

	public void setAmapTel(int amapTel) {
		AmapTel = amapTel;
	}

	public String getAmapDistrictName() {
		return AmapDistrictName;
	}

	public void setAmapDistrictName(String amapDistrictName) {
		AmapDistrictName = amapDistrictName;
	}

	public String getAmapCityName() {
		return AmapCityName;
	}

	public void setAmapCityName(String amapCityName) {
		AmapCityName = amapCityName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param id
	 * @param cityName
	 * @param enCityName
	 * @param cityCode
	 * @param latitude
	 * @param longitude
	 * @param isHotCity
	 * @param shortName
	 */
	public SupportCity(int id, String cityName, String enCityName,
			String cityCode, double latitude, double longitude,
			boolean isHotCity, String shortName, String amapProvince,
			int amapProvinceCode, 
			String amapCityName, int amapCityCode, int amapTel,
			String amapDistrict) {
		// The constructor has no address parameter, so address stays null until setAddress is
		// called.
		super();
		this.id = id;
		this.cityName = cityName;
		this.enCityName = enCityName;
		this.cityCode = cityCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isHotCity = isHotCity;
		this.shortName = shortName;
		this.AmapProvince = amapProvince;
		this.AmapProvinceCode = amapProvinceCode;
		this.AmapCityName = amapCityName;
		this.AmapCityCode = amapCityCode;
		this.AmapTel = amapTel;
		this.AmapDistrictName = amapDistrict;
	}

	/**
	 * The no-arg constructor leaves every reference null and every number zero; setters fill in
	 * the values afterwards, as getCopy does.
	 */
	public SupportCity() {
	}
	
	/**
	 * Prints nine fields, each followed by ';', in this fixed order: cityName, cityCode,
	 * enCityName, latitude, longitude, AmapProvince, AmapCityName, AmapCityCode, AmapDistrictName.
	 * For example, name "X", code "010", enCityName "x", latitude 39.9, longitude 116.4 and all
	 * Amap fields unset give "X;010;x;39.9;116.4;null;null;0;null;". id, shortName, isHotCity,
	 * address, AmapProvinceCode and AmapTel are left out.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(cityName).append(";");
		sb.append(cityCode).append(";");
		sb.append(enCityName).append(";");
		sb.append(latitude).append(";");
		sb.append(longitude).append(";");
		sb.append(AmapProvince).append(";");
		sb.append(AmapCityName).append(";");
		sb.append(AmapCityCode).append(";");
		sb.append(AmapDistrictName).append(";");
		return sb.toString();
	}	
	
	/**
	 * Copies each field from origin onto a new instance through its getters and setters, so the
	 * two objects can be changed separately afterwards. String fields end up referring to the same
	 * String objects, which cannot be changed anyway. A null origin throws NullPointerException at
	 * the first getter.
	 */
	public static SupportCity getCopy(SupportCity origin) {
		SupportCity target = new SupportCity();
		
		//复制信息
		target.setId(origin.getId());
		target.setAddress(origin.getAddress());
		
		target.setAmapCityCode(origin.getAmapCityCode());
		target.setAmapCityName(origin.getAmapCityName());
		target.setAmapDistrictName(origin.getAmapDistrictName());
		target.setAmapProvince(origin.getAmapProvince());
		target.setAmapProvinceCode(origin.getAmapProvinceCode());
		target.setAmapTel(origin.getAmapTel());
		target.setCityCode(origin.getCityCode());
		target.setCityName(origin.getCityName());
		target.setEnCityName(origin.getEnCityName());
		target.setHotCity(origin.isHotCity());
		target.setLatitude(origin.getLatitude());
		target.setLongitude(origin.getLongitude());
		target.setShortName(origin.getShortName());
		target.setShotName(origin.getShortName());

		return target;
	}
}

/*
 * Bean holding the five query parameters of a keyword place search. Every field is a String and
 * none is checked or encoded here, so callers must supply values already in the form the request
 * needs.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * Query parameters of the MapBar keyword POI search, appended to the request URL as given.
 */
public class MapBarPOIParameter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	private String keyword;
	private String searchType;
	private String customer;
	/**
	 * The name of the character encoding, given as text like the other parameters.
	 */
	private String encode;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getSearchType() {
		return searchType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getEncode() {
		return encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
}

package com.dalretia.pandabus.ui.vo;

import com.amap.api.maps.offlinemap.OfflineMapCity;

/**
 * Wraps an OfflineMapCity with a completed count, an update flag and a pinyin string. None are set
 * by the no-argument constructor, so update starts false.
 */
public class DownCityWrapper {

	private OfflineMapCity downCity;
	private int completed;
	private boolean update;
	private String pinYin;
	/**
	 * @return the downCity
	 */
	public OfflineMapCity getDownCity() {
		return downCity;
	}
	/**
	 * @param downCity the downCity to set
	 */
	public void setDownCity(OfflineMapCity downCity) {
		this.downCity = downCity;
	}
	/**
	 * @return the completed
	 */
	public int getCompleted() {
		return completed;
	}
	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(int completed) {
		this.completed = completed;
	}
	
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}
	public String getPinYin() {
		return pinYin;
	}
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
	public DownCityWrapper() {
	}
	/**
	 * @param downCity
	 * @param completed
	 */
	public DownCityWrapper(OfflineMapCity downCity, int completed) {
		// Sets only downCity and completed, so update stays false and pinYin stays null until set.
		super();
		this.downCity = downCity;
		this.completed = completed;
	}
	
	
	
}

/*
 * Records downloaded offline cities in the offlineCity table, one row per city name with a
 * completed value and a version. saveAndUpdate ties the methods together: getByName decides
 * whether the city exists, then update rewrites the completed value or add inserts a full row.
 * Reads look up columns by name rather than by position. The constructor opens the database
 * through DbHelper and closeConnection closes it.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.vo.DownloadCity;

import java.util.ArrayList;
import java.util.List;

public class DownCityDbUtil extends DbUtils{
	
	private static final FFLog LOG = FFLog.getLogInstance(DownCityDbUtil.class);
	private static final String OFFLINE_CITY_TABLE = "offlineCity";

	public DownCityDbUtil(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}

	@Override
	public List<DownloadCity> getAll() {
		Cursor cursor = null;
		List<DownloadCity> downloadCities = new ArrayList<DownloadCity>();
		try {
			String sql = "select * from " + OFFLINE_CITY_TABLE;
			cursor = m_dbDatabase.rawQuery(sql, null);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				// Runs exactly getCount passes after moveToFirst, each reading the current row and
				// then advancing.
				for (int i = 0; i < cursor.getCount(); i++) {
					String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
					int completed = cursor.getInt(cursor.getColumnIndex("completed"));
					String version = cursor.getString(cursor.getColumnIndex("version"));
					DownloadCity downloadCity = new DownloadCity(cityName,completed,version);
					downloadCities.add(downloadCity);
					cursor.moveToNext();
				}
				// Closed here on success; the isClosed check in finally keeps it from being closed
				// again.
				cursor.close();
			}
		} catch (Exception e) {
			LOG.error("get offline city error:" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return downloadCities;
	}

	@Override
	public Object getById(int id, String cityCode) {
		
		return null;
	}

	/**
	 * Returns null when no row has that name or the query fails; otherwise it returns a new
	 * DownloadCity built without reading any columns, which saveAndUpdate uses only to test
	 * whether the city exists.
	 */
	@Override
	public Object getByName(String name) {
		Cursor c = null;
		DownloadCity downCity = null;
		try {
			String sql = "select * from offlineCity where cityName = ?";
			c = m_dbManager.query(sql, new String[] { name});
			if (c.getCount() == 0) {
				LOG.info("there is no stop!");
				return null;
			}
			c.moveToFirst();
			if (!c.isAfterLast()) {
				downCity = new DownloadCity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Pandabus", "get fav stop by id error:" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return downCity;
	}

	@Override
	public long add(Object obj) {
		DownloadCity city = (DownloadCity) obj;
		ContentValues cv = new ContentValues();
		cv.put("cityName", city.getCityName());
		cv.put("completed", city.getCompleted());
		cv.put("version", city.getVersion());
		return m_dbDatabase.insert(OFFLINE_CITY_TABLE, null, cv);
	}
	
	/**
	 * Upserts by city name: for an existing name only completed is rewritten and the version
	 * column keeps its old value. It returns the updated row count or the new row id, which is -1
	 * if the insert fails.
	 */
	public long saveAndUpdate(Object obj){
		DownloadCity downloadCity = (DownloadCity) obj;
		DownloadCity existing = (DownloadCity) getByName( downloadCity .getCityName());
		long ret=0;
		if (existing != null) {
			ret=update(downloadCity);
		} else {
			ret=add(downloadCity);
		}
		return ret;
	}

	@Override
	public long update(Object obj) {
		DownloadCity city = (DownloadCity) obj;
		ContentValues cv = new ContentValues();
		cv.put("completed", city.getCompleted());
		String where = "cityName=?";
		String[] whereValues = { city.getCityName() };
		return m_dbDatabase.update(OFFLINE_CITY_TABLE, cv, where, whereValues);
	}
	
	@Override
	public int delById(int id) {
		return 0;
	}
	

	/**
	 * The where clause has one placeholder, so the array is expected to hold a single city name;
	 * returns the number of rows deleted.
	 */
	public int delCity(String[] cityName) {
		return m_dbDatabase.delete(OFFLINE_CITY_TABLE, "cityName = ?" ,cityName);
	}
	

	@Override
	public void clearTable() {
		
	}
	
	@Override
	public void closeConnection() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		super.closeConnection();
	}

}

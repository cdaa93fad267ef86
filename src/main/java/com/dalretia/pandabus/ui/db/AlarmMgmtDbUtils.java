/*
 * Stores and reads per-city stop alarms in the alarm_stop table of the bundled SQLite database.
 * The constructor opens the database through DbHelper. It keeps the helper for parameter-checked
 * raw queries and the SQLiteDatabase handle for inserts, updates and deletes. Every list or map
 * reader starts from getAll(cityCode) and then narrows the rows in memory by route, type or the
 * switcher flag. A row is identified by stop id plus city code, and closeConnection releases the
 * handle.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.ArrayList;
import java.util.List;

public class AlarmMgmtDbUtils extends DbUtils {
	private static final FFLog LOG = FFLog.getLogInstance(AlarmMgmtDbUtils.class);
	private static final String ALARM_STOP_TABLE = "alarm_stop";
	
	/**
	 * Opens the database, copying it on first run, as soon as the object is built; if opening
	 * fails both the helper's handle and m_dbDatabase are null, so writes throw
	 * NullPointerException and reads log the error and return nothing.
	 */
	public AlarmMgmtDbUtils(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}
	
	/**
	 * Keys each of the city's alarms by stop id; if two rows share a stop id, the one read later
	 * replaces the earlier one in the map.
	 */
	public SparseArray<AlarmStop> getAllAlarmStops(String cityCode){
		List<AlarmStop> alarmStop = getAll(cityCode);
		SparseArray<AlarmStop> saAlarmStop = new SparseArray<AlarmStop>(alarmStop.size());
		for (AlarmStop as : alarmStop) {
			saAlarmStop.put(as.getStopId(), as);
		}
		
		return saAlarmStop;
	}

	/**
	 * Reads columns by position and skips index 0, so alarm_stop must keep stopId, stopName,
	 * sequence, latitude, longitude, routeId, routeName, destination, switcher, cityCode and type
	 * at indexes 1 to 11.
	 */
	public List<AlarmStop> getAll(String cityCode) {
		Cursor c = null;
		List<AlarmStop> alarmStops = new ArrayList<AlarmStop>();
		try {
			String sql = "select * from alarm_stop where cityCode = ?";
			c = m_dbManager.query(sql, new String[]{cityCode});
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AlarmStop as = new AlarmStop();
				as.setStopId(c.getInt(1));
				as.setStopName(c.getString(2));
				LOG.info(c.getString(2));
				as.setSequence(c.getInt(3));
				as.setLatitude(c.getDouble(4));
				as.setLongitude(c.getDouble(5));
				as.setRouteId(c.getInt(6));
				as.setRouteName(c.getString(7));
				as.setDestination(c.getString(8));
				// Switcher is stored as an integer, and only 1 counts as on; any other value reads
				// as off.
				as.setSwitcher(c.getInt(9) == 1);
				as.setCityCode(c.getString(10));
				as.setType(c.getInt(11));
				
				alarmStops.add(as);
				c.moveToNext();
			}
		} catch (Exception e) {
			LOG.error("get alarm stops error:" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return alarmStops;
	}
	
	/**
	 * The map is keyed by type rather than by stop id, so it holds at most one alarm per type;
	 * with two type-0 stops on route 5, only the one read last is kept.
	 */
	public SparseArray<AlarmStop> getRouteStopAlarm(String cityCode,int routeId){
		List<AlarmStop> alarmStop = getAll(cityCode);
		SparseArray<AlarmStop> saAlarmStop = new SparseArray<AlarmStop>(alarmStop.size());
		for (AlarmStop as : alarmStop) {
			if(as.getRouteId()==routeId){
				 System.out.println("as"+as.getType()+",name"+as.getStopName()+",routeid"+as.getRouteId());
				saAlarmStop.put(as.getType(),as);
			}
		}
		return saAlarmStop;
	}
	/**
	 * Returns enabled alarms of type 0 keyed by stop id; getRealBusOpenAlarmStop applies the same
	 * filter with type 1.
	 */
	public SparseArray<AlarmStop>  getOffBusOpenAlarmStop(String cityCode){
		List<AlarmStop> alarmStop = getAll(cityCode);
		SparseArray<AlarmStop> saAlarmStop = new SparseArray<AlarmStop>(alarmStop.size());
	   for (AlarmStop as : alarmStop) {
		   if(as.isSwitcher()&&as.getType()==0){
				saAlarmStop.put(as.getStopId(),as);
			}
	   }
	   return saAlarmStop;
	}
	
	/**
	 * Uses the same switcher filter with no type condition and returns a list, so rows that share
	 * a stop id are all kept.
	 */
	public List<AlarmStop> getAllOpenAlarmStopList(String cityCode){
		List<AlarmStop> alarmStop = getAll(cityCode);
		List<AlarmStop> alarmStops=new ArrayList<AlarmStop>();
	   for (AlarmStop as : alarmStop) {
		   if(as.isSwitcher()){
			   alarmStops.add(as);
			}
	   }
	   return alarmStops;
	}
	public SparseArray<AlarmStop>  getRealBusOpenAlarmStop(String cityCode){
		List<AlarmStop> alarmStop = getAll(cityCode);
		SparseArray<AlarmStop> saAlarmStop = new SparseArray<AlarmStop>(alarmStop.size());
	   for (AlarmStop as : alarmStop) {
		   if(as.isSwitcher()&&as.getType()==1){
				saAlarmStop.put(as.getStopId(),as);
			}
	   }
	   return saAlarmStop;
	}

	@Override
	public List<?> getAll() {
		return null;
	}

	/**
	 * Returns the first row that matches both stop id and city code, mapped by the same column
	 * positions as getAll(cityCode), or null when nothing matches or the query fails.
	 */
	@Override
	public Object getById(int id, String cityCode) {
		Cursor c = null;
		AlarmStop as = null;
		try {
			String sql = "select * from alarm_stop where stopId = ? and cityCode = ? ";
			c = m_dbManager.query(sql, new String[] { String.valueOf(id),cityCode});
			// This early return still runs the finally block, so the cursor is closed.
			if (c.getCount() == 0) {
				LOG.info("there is no stop!");
				return null;
			}
			c.moveToFirst();
			if (!c.isAfterLast()) {
				as = new AlarmStop();
				as.setStopId(c.getInt(1));
				as.setStopName(c.getString(2));
				as.setSequence(c.getInt(3));
				as.setLatitude(c.getDouble(4));
				as.setLongitude(c.getDouble(5));
				as.setRouteId(c.getInt(6));
				as.setRouteName(c.getString(7));
				as.setDestination(c.getString(8));
				as.setSwitcher(c.getInt(9) == 1);
				as.setCityCode(c.getString(10));
				as.setType(c.getInt(11));
			}
		} catch (Exception e) {
			LOG.error("get alarm stop by id error:" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return as;
	}
	//保存
	public long saveAlarm(AlarmStop stop) {
			// Delegates to addAlarm, so the caller receives its return codes.
			return addAlarm(stop);
	}
	
	/**
	 * Looks the alarm up through getById by stop id and city code and returns the stored row or
	 * null.
	 */
	public AlarmStop isAlarmExist(String cityCode,int routeId,int stopId){
		return (AlarmStop) getById(stopId, cityCode);
	}

	@Override
	public Object getByName(String name) {
		return null;
	}

	/**
	 * Returns -2 when the stop is already stored with its alarm on. It returns the updated row
	 * count when a stored, switched-off alarm is turned back on, and otherwise the new row id from
	 * insert, or -1 if the insert fails. For example, a stored stop 12 with switcher 0 is set to 1
	 * and the call returns 1.
	 */
	public long addAlarm(AlarmStop stop){
		long ret = 0;
		AlarmStop existing = (AlarmStop) getById(stop.getStopId(),
				stop.getCityCode());
		if (existing != null) {
			//更新
			if (!existing.isSwitcher()) {
				// Only the switcher column is written; the other fields of the passed stop,
				// including its own switcher value, are not stored.
				ret = update(true,existing.getStopId(),stop.getCityCode());
			}else{
				ret = -2;
			}
		} else {
			//新增
			ContentValues cv = new ContentValues();
			cv.put("stopId", stop.getStopId());
			cv.put("stopName", stop.getStopName());
			cv.put("sequence", stop.getSequence());
			cv.put("latitude", stop.getLatitude());
			cv.put("longitude", stop.getLongitude());
			cv.put("routeId", stop.getRouteId());
			cv.put("routeName", stop.getRouteName());
			cv.put("destination", stop.getDestination());
			cv.put("switcher", stop.isSwitcher() ? 1 : 0);
			cv.put("cityCode", stop.getCityCode());
			cv.put("type", stop.getType());
			ret = m_dbDatabase.insert(ALARM_STOP_TABLE, null, cv);
		}
		return ret;
	}
	
	/**
	 * Inserts with no existence check, so calling it for a stop already stored in the city adds a
	 * second row with the same stop id.
	 */
	public long insertAlarm(AlarmStop stop){
		ContentValues cv = new ContentValues();
		cv.put("stopId", stop.getStopId());
		cv.put("stopName", stop.getStopName());
		cv.put("sequence", stop.getSequence());
		cv.put("latitude", stop.getLatitude());
		cv.put("longitude", stop.getLongitude());
		cv.put("routeId", stop.getRouteId());
		cv.put("routeName", stop.getRouteName());
		cv.put("destination", stop.getDestination());
		cv.put("switcher", stop.isSwitcher() ? 1 : 0);
		cv.put("cityCode", stop.getCityCode());
		cv.put("type", stop.getType());
		System.out.println("type"+stop.getType());
		return m_dbDatabase.insert(ALARM_STOP_TABLE, null, cv);
	}

	@Override
	public long add(Object obj) {
		long ret = 0;
		return ret;
	}

	/**
	 * Writes only the switcher column of the row that matches the stop's id and city code, and
	 * returns the affected row count.
	 */
	@Override
	public long update(Object obj) {
		AlarmStop stop = (AlarmStop) obj;
		ContentValues cv = new ContentValues();
		cv.put("switcher", stop.isSwitcher() ? 1 : 0);
		return m_dbDatabase.update(ALARM_STOP_TABLE, cv, "stopId = ? and cityCode = ?",
				new String[] { String.valueOf(stop.getStopId()), stop.getCityCode() });
	}

	/**
	 * Sets switcher without reading the row first and returns 0 when no row matches.
	 */
	public long update(boolean switcher,int stopId,String cityCode) {
		ContentValues cv = new ContentValues();
		cv.put("switcher", switcher ? 1 : 0);
		return m_dbDatabase.update(ALARM_STOP_TABLE, cv, " stopId = ?  and cityCode = ? ",
				new String[] { String.valueOf(stopId) ,cityCode});
	}
	
	/**
	 * Changes only the type column, which moves the alarm between the type-0 and type-1 readers
	 * above.
	 */
	public long update(int type,AlarmStop as) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		return m_dbDatabase.update(ALARM_STOP_TABLE, cv, " stopId = ?  and cityCode = ? ",
				new String[] { String.valueOf(as.getStopId()),as.getCityCode()});
	}

	/**
	 * Matches on stop id only, so it removes that stop's alarms in every city;
	 * delByStopIdAndCityCode limits the delete to one city.
	 */
	@Override
	public int delById(int id) {
		return m_dbDatabase.delete(ALARM_STOP_TABLE, " stopId = ?",
				new String[] { String.valueOf(id) });
	}
	
	public int delByStopIdAndCityCode(int id,String cityCode) {
		return m_dbDatabase.delete(ALARM_STOP_TABLE, " stopId = ? and cityCode = ? ",
				new String[] { String.valueOf(id) ,cityCode});
	}

	@Override
	public void clearTable() {
		
	}

	/**
	 * Closes the handle before the base class asks SQLite to release memory; after this, reads and
	 * writes on this instance fail.
	 */
	@Override
	public void closeConnection() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		super.closeConnection();
	}

}

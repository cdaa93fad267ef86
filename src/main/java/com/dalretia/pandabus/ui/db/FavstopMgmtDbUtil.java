/*
 * Stores and reads favourite bus stops in the favorite_stop SQLite table. The constructor keeps
 * two handles from DbHelper: the helper runs raw select queries, and the opened SQLiteDatabase
 * does the inserts and deletes. Rows are mapped by column position into FavoriteStop objects. The
 * list read is limited to the city in Session.currentCity, but the lookup by stop id is not.
 * addFavStop calls getFavoriteStopById first, so a stop id that is already stored is not inserted
 * again. closeDataBase closes the database handle that insert and delete use.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.vo.FavoriteStop;

import java.util.ArrayList;
import java.util.List;

public class FavstopMgmtDbUtil {

	private static final FFLog LOG = FFLog
			.getLogInstance(FavstopMgmtDbUtil.class);
	private static final String FAV_STOP_TABLE = "favorite_stop";

	/**
	 * Opened once in the constructor and used by addFavStop and delFavStop; queries go through
	 * m_dbManager instead.
	 */
	private SQLiteDatabase m_dbDatabase = null;
	private DbHelper m_dbManager = null;

	public FavstopMgmtDbUtil(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}

	public List<FavoriteStop> getFavoriteStops() {
		List<FavoriteStop> favStops = new ArrayList<FavoriteStop>();
		Cursor c = null;
		try {
			// Any exception, including a NullPointerException when Session.currentCity is null, is
			// caught below and logged. The method then returns the stops gathered so far, which
			// may be an empty list.
			c = m_dbManager
					.query("select * from favorite_stop where cityCode = ?",
							new String[] { Session.currentCity
									.getCityCode() });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				FavoriteStop stop = new FavoriteStop();
				// Column 0 is skipped and columns 1 to 10 are read by position, so this mapping
				// relies on the table keeping its column order.
				stop.setStopId(c.getInt(1));
				stop.setStopName(c.getString(2));
				stop.setSequence(c.getInt(3));
				stop.setLatitude(c.getDouble(4));
				stop.setLongitude(c.getDouble(5));
				stop.setRouteId(c.getInt(6));
				stop.setRouteName(c.getString(7));
				stop.setDestination(c.getString(8));
				stop.setCreateDate(c.getString(9));
				stop.setCityCode(c.getString(10));
				favStops.add(stop);
				c.moveToNext();
			}
		} catch (Exception ex) {
			LOG.error("get fav stops error:" + ex.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return favStops;
	}

	public FavoriteStop getFavoriteStopById(int stopId) {
		FavoriteStop stop = null;
		Cursor c = null;
		try {
			c = m_dbManager.query("select * from favorite_stop where stopId = ?",
					new String[] { stopId + "" });

			// A null result is how addFavStop learns that the stop id is not yet stored.
			if (c.getCount() == 0) {
				LOG.info("there is no stop!");
			} else {
				c.moveToFirst();
				// only the first matching row is read
				if (!c.isAfterLast()) {
					stop = new FavoriteStop();
					stop.setStopId(c.getInt(1));
					stop.setStopName(c.getString(2));
					stop.setSequence(c.getInt(3));
					stop.setLatitude(c.getDouble(4));
					stop.setLongitude(c.getDouble(5));
					stop.setRouteId(c.getInt(6));
					stop.setRouteName(c.getString(7));
					stop.setDestination(c.getString(8));
					stop.setCreateDate(c.getString(9));
					stop.setCityCode(c.getString(10));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LOG.error("get fav stop by id error:" + ex.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return stop;
	}

	/**
	 * Returns the new row id from insert, or 0 when the stop id is already present. For example,
	 * adding stop 42 twice inserts it once, and the second call returns 0.
	 */
	public long addFavStop(FavoriteStop stop) {
		FavoriteStop favStop = getFavoriteStopById(stop.getStopId());
		long ret = 0;
		if (favStop == null) {
			ContentValues newStop = new ContentValues();
			newStop.put("stopId", stop.getStopId());
			newStop.put("stopName", stop.getStopName());
			newStop.put("sequence", stop.getSequence());
			newStop.put("latitude", stop.getLatitude());
			newStop.put("longitude", stop.getLongitude());
			newStop.put("routeId", stop.getRouteId());
			newStop.put("routeName", stop.getRouteName());
			newStop.put("destination", stop.getDestination());
			// The create date is written to the column named date, which the reads fetch back by
			// position as column 9.
			newStop.put("date", stop.getCreateDate());
			newStop.put("cityCode", stop.getCityCode());

			ret = m_dbDatabase.insert(FAV_STOP_TABLE, null, newStop);
		} else {
			Log.w("Pandabus", "stop already exist in databse."
					+ favStop.getStopName());
		}
		return ret;
	}

	/**
	 * The array is used as the selection arguments for the single placeholder, so it must hold
	 * exactly one stop id as text.
	 */
	public int delFavStop(String[] stopId) {
		return m_dbDatabase.delete(FAV_STOP_TABLE, "stopId = ?", stopId);
	}

	public void closeDataBase() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		// releaseMemory is a static SQLite call that frees memory for the whole process, not just
		// for this database.
		SQLiteDatabase.releaseMemory();
	}

}

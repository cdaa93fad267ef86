/*
 * Keeps the stop names a user has searched, per city, in the stop_search_history table. Reads map
 * column 1 to the city code and column 2 to the stop name. getAllHistory is limited to
 * Session.currentCity. addStopSearch inserts only when getStopSearch finds no row with the same
 * city and name, so the history holds each pair at most once. clearStopSearchHistory empties the
 * table for all cities.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.vo.StopSearch;

import java.util.ArrayList;
import java.util.List;

public class StopSeachHistoryDbUtil {

	private static final FFLog LOG = FFLog
			.getLogInstance(StopSeachHistoryDbUtil.class);
	private static final String STOP_SEARCH_HISTORY_TABLE = "stop_search_history";

	private SQLiteDatabase m_dbDatabase = null;
	private DbHelper m_dbManager = null;

	public StopSeachHistoryDbUtil(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}

	public List<StopSearch> getAllHistory() {
		List<StopSearch> stopHis = new ArrayList<StopSearch>();
		Cursor c = null;
		try {
			// An exception here, such as a null Session.currentCity, is logged, and the list built
			// so far is returned.
			c = m_dbManager.query(
					"select * from stop_search_history where cityCode = ?",
					new String[] { Session.currentCity.getCityCode() });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				StopSearch stop = new StopSearch();
				// Column 0 is not read, so the returned StopSearch objects carry only the city
				// code and the stop name.
				stop.setCityCode(c.getString(1));
				stop.setStopName(c.getString(2));
				stopHis.add(stop);
				c.moveToNext();
			}
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return stopHis;
	}

	public StopSearch getStopSearch(StopSearch stopSearch) {
		StopSearch stop = null;
		Cursor c = null;
		try {
			// Both the city code and the stop name must match, so the same stop name in another
			// city counts as a new entry.
			c = m_dbManager
					.query("select * from stop_search_history where cityCode = ? and stopName = ?",
							new String[] { stopSearch.getCityCode(),
									stopSearch.getStopName() + "" });
			if (c.getCount() == 0) {
				// no matching stop
			} else {
				c.moveToFirst();
				// only the first matching row is read
				if (!c.isAfterLast()) {
					stop = new StopSearch();
					stop.setCityCode(c.getString(1));
					stop.setStopName(c.getString(2));
				}
			}
		} catch (Exception ex) {
			LOG.error("get stop search history error:" + ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return stop;
	}

	/**
	 * Returns the new row id, or 0 when the city and name pair already exists.
	 */
	public long addStopSearch(StopSearch stop) {
		StopSearch stopSearch = getStopSearch(stop);
		long ret = 0;
		if (stopSearch == null) {
			ContentValues newstop = new ContentValues();
			newstop.put("cityCode", stop.getCityCode());
			newstop.put("stopName", stop.getStopName());
			ret = m_dbDatabase.insert(STOP_SEARCH_HISTORY_TABLE, null, newstop);
		}
		return ret;
	}

	public int clearStopSearchHistory() {
		// Passing null for the where clause and its arguments deletes all rows and returns how
		// many were removed.
		return m_dbDatabase.delete(STOP_SEARCH_HISTORY_TABLE, null, null);
	}

	public void closeDataBase() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		// Called after closing the handle. This static call asks SQLite to release memory across
		// the process.
		SQLiteDatabase.releaseMemory();
	}
}

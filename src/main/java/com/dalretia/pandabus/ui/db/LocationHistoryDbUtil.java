/*
 * Keeps a short history of searched locations in the location_history table, using the database
 * handles inherited from DbUtils. add looks up an existing row by location name and deletes it
 * before inserting, so a repeated name ends up as a fresh row with a new id. getAll walks the
 * cursor backwards from its last row and returns at most three entries. closeConnection closes
 * this database handle and then hands over to the DbUtils cleanup.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.vo.LocationHistory;

import java.util.ArrayList;
import java.util.List;

public class LocationHistoryDbUtil extends DbUtils {

	private static final FFLog LOG = FFLog
			.getLogInstance(LocationHistoryDbUtil.class);
	private static final String LOCATION_HISTORY_TABLE = "location_history";

	public LocationHistoryDbUtil(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}

	@Override
	public List<LocationHistory> getAll() {
		List<LocationHistory> locationHis = new ArrayList<LocationHistory>();
		Cursor c = null;
		try {
			// A null argument array is passed because the query has no placeholders.
			c = m_dbManager.query("select * from location_history", null);

			// newest entries first, at most three
			c.moveToLast();
			int num = 0;
			// On an empty cursor, moveToLast fails and the position stays before the first row, so
			// the loop does not run. With five rows holding ids 1 to 5, the loop returns ids 5, 4
			// and 3 and then stops at the count check.
			while (!c.isBeforeFirst()) {
				if (num == 3) {
					break;
				}
				LocationHistory tempLoc = new LocationHistory();
				// Unlike the favourite stop table, column 0 here is the row id, and it is kept so
				// that delById can remove the row later.
				tempLoc.setId(c.getInt(0));
				tempLoc.setLocation(c.getString(1));
				tempLoc.setLatitude(c.getDouble(2));
				tempLoc.setLongitude(c.getDouble(3));
				tempLoc.setCityCode(c.getString(4));
				tempLoc.setCity(c.getString(5));

				locationHis.add(tempLoc);
				c.moveToPrevious();
				num += 1;
			}
		} catch (Exception ex) {
			LOG.info("get fav stops error:" + ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return locationHis;
	}

	@Override
	public long add(Object obj) {
		LocationHistory newLoc = (LocationHistory) obj;
		// The cast is needed because getByName is declared to return Object. A match with the same
		// location name is deleted, so the new insert becomes the last row and shows up first in
		// getAll.
		LocationHistory loc = (LocationHistory) getByName(newLoc.getLocation());
		if (loc != null) {
			LOG.warn("stop already exist in databse." + newLoc.getLocation());
			delById(loc.getId());
		}
		ContentValues values = new ContentValues();
		values.put("location", newLoc.getLocation());
		values.put("latitude", newLoc.getLatitude());
		values.put("longitude", newLoc.getLongitude());
		values.put("cityCode", newLoc.getCityCode());
		values.put("city", newLoc.getCity());
		return m_dbDatabase.insert(LOCATION_HISTORY_TABLE, null, values);
	}

	@Override
	public long update(Object obj) {
		return 0;
	}

	@Override
	public void clearTable() {
	}

	@Override
	public Object getById(int id, String cityCode) {
		return null;
	}

	@Override
	public int delById(int id) {
		// The integer id is turned into text to serve as the single selection argument.
		return m_dbDatabase.delete(LOCATION_HISTORY_TABLE, "id = ?",
				new String[] { "" + id });
	}

	@Override
	public Object getByName(String name) {
		LocationHistory loc = null;
		Cursor c = null;
		try {
			c = m_dbManager
					.query("select * from location_history where location = ?",
							new String[] { name });

			// Returning null here tells add that there is no earlier row to remove.
			if (c.getCount() == 0) {
				LOG.info("there is no stop!");
			} else {
				c.moveToFirst();
				// only the first matching row is read
				if (!c.isAfterLast()) {
					loc = new LocationHistory();
					loc.setId(c.getInt(0));
					loc.setLocation(c.getString(1));
					loc.setLatitude(c.getDouble(2));
					loc.setLongitude(c.getDouble(3));
					loc.setCityCode(c.getString(4));
					loc.setCity(c.getString(5));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Pandabus", "get fav stop by id error:" + ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return loc;
	}

	@Override
	public void closeConnection() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		super.closeConnection();
	}
}

/*
 * Records which bus routes were searched, per city, in the route_search_history table. Reads
 * through DbHelper map columns 0 to 6 by position into RouteSearch objects. getAllHistory is
 * limited to Session.currentCity. addRouteSearch first calls getRouteSearchByRouteID with the
 * route id and city code, and inserts only when that pair is not stored yet. Clearing removes rows
 * for every city, and closeDataBase closes the handle that the insert and delete use.
 */
package com.dalretia.pandabus.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.vo.RouteSearch;

import java.util.ArrayList;
import java.util.List;

public class RouteSeachHistoryDbUtil {

	private static final FFLog LOG = FFLog
			.getLogInstance(RouteSeachHistoryDbUtil.class);
	private static final String ROUTE_SEARCH_HISTORY_TABLE = "route_search_history";

	private SQLiteDatabase m_dbDatabase = null;
	private DbHelper m_dbManager = null;

	public RouteSeachHistoryDbUtil(Context context) {
		m_dbManager = new DbHelper(context);
		m_dbDatabase = m_dbManager.OpenDatabase();
	}

	public List<RouteSearch> getAllHistory() {
		List<RouteSearch> routeHis = new ArrayList<RouteSearch>();
		Cursor c = null;
		try {
			// If Session.currentCity is null, the resulting exception is caught and logged, and an
			// empty list is returned.
			c = m_dbManager.query(
					"select * from route_search_history where cityCode = ?",
					new String[] { Session.currentCity.getCityCode() });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				RouteSearch route = new RouteSearch();
				route.setId(c.getInt(0));
				route.setCityCode(c.getString(1));
				route.setRouteId(c.getInt(2));
				route.setRouteName(c.getString(3));
				route.setRouteEndStop(c.getString(4));
				route.setRouteStartTime((c.getString(5)));
				route.setRouteEndTime(c.getString(6));
				routeHis.add(route);
				c.moveToNext();
			}
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return routeHis;
	}

	public RouteSearch getRouteSearchByRouteID(int routeId, String cityCode) {
		RouteSearch route = null;
		Cursor c = null;
		try {
			// A route id is unique only within a city, so both values are matched. For example,
			// route 5 in two different cities gives two separate rows.
			c = m_dbManager
					.query("select * from route_search_history where routeId = ? and cityCode = ?",
							new String[] { routeId + "", cityCode });
			if (c.getCount() == 0) {
				// no matching route
			} else {
				c.moveToFirst();
				// only the first matching row is read
				if (!c.isAfterLast()) {
					route = new RouteSearch();
					route.setId(c.getInt(0));
					route.setCityCode(c.getString(1));
					route.setRouteId(c.getInt(2));
					route.setRouteName(c.getString(3));
					route.setRouteEndStop(c.getString(4));
					route.setRouteStartTime((c.getString(5)));
					route.setRouteEndTime(c.getString(6));
				}
			}
		} catch (Exception ex) {
			LOG.error("get route search history  by id error:"
					+ ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return route;
	}

	/**
	 * Returns the new row id, or 0 when this route id and city code pair is already recorded. In
	 * that case the existing row is left unchanged, including its times.
	 */
	public long addRouteSearch(RouteSearch route) {
		RouteSearch routeSearch = getRouteSearchByRouteID(route.getRouteId(),
				route.getCityCode());
		long ret = 0;
		if (routeSearch == null) {
			ContentValues newroute = new ContentValues();
			newroute.put("cityCode", route.getCityCode());
			newroute.put("routeId", route.getRouteId());
			newroute.put("routeName", route.getRouteName());
			newroute.put("routeEndStop", route.getRouteEndStop());
			newroute.put("routeStartTime", route.getRouteStartTime());
			newroute.put("routeEndTime", route.getRouteEndTime());
			ret = m_dbDatabase.insert(ROUTE_SEARCH_HISTORY_TABLE, null,
					newroute);
		}
		return ret;
	}

	public int clearRouteSearchHistory() {
		// The null where clause deletes every row, whatever the city, and the return value is the
		// number of rows removed.
		return m_dbDatabase.delete(ROUTE_SEARCH_HISTORY_TABLE, null, null);
	}

	public void closeDataBase() {
		if (m_dbDatabase != null && m_dbDatabase.isOpen()) {
			m_dbDatabase.close();
		}
		// Frees SQLite memory for the whole process after the handle is closed.
		SQLiteDatabase.releaseMemory();
	}
}

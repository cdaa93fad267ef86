/*
 * A process-wide singleton Timer that polls the server for arrival status on the routes that have
 * alarm stops. monitor() schedules sendGnsld at a fixed period starting at once. Each poll
 * flattens the alarms into three parallel lists and sends them with the current city's code.
 * Replies reach onReceivedGnsld, which broadcasts the ids of routes whose arrive info parses to 1.
 * stop() cancels the timer and clears the singleton, so getMonitor must be called again to get a
 * Timer that can be scheduled.
 */
package com.dalretia.pandabus.ui.common;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.RouteArriveInfo;
import com.dalretia.pandabus.ui.msg.GnsldListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RealAlarmMonitor extends Timer implements GnsldListener {

	private static RealAlarmMonitor timer;
	private Context context;
	/**
	 * Fifteen seconds by default. setPeriod only affects later calls to monitor().
	 */
	private long period = 15 * 1000l;
	private MessageSender sender;
	/**
	 * Alarms are keyed by route id, so a second alarm on the same route replaces the first.
	 */
	private SparseArray<AlarmStop> alarmStops = new SparseArray<AlarmStop>();

	/**
	 * These parallel lists are reused on every poll, and index i refers to the same alarm in all
	 * three.
	 */
	private List<Integer> routeIds = new ArrayList<Integer>();
	private List<Integer> stopIds = new ArrayList<Integer>();
	private List<Integer> stopSeqs = new ArrayList<Integer>();

	private RealAlarmMonitor() {
	};

	public static RealAlarmMonitor getMonitor() {
		if (RealAlarmMonitor.timer == null)
			RealAlarmMonitor.timer = new RealAlarmMonitor();
		return RealAlarmMonitor.timer;
	}

	public void addRealAlarmToMonitor(AlarmStop realAlarmStop) {
		this.alarmStops.put(realAlarmStop.getRouteId(), realAlarmStop);
	}

	public void removeRealAlarm(int routeId) {
		this.alarmStops.remove(routeId);
		// Removing the last alarm shuts the whole monitor down, including the socket close that
		// stop() does when at home.
		if (this.alarmStops.size() == 0)
			stop();
	}

	public void clearAlarms() {
		this.alarmStops.clear();
	}

	public SparseArray<AlarmStop> getAlarms() {
		return this.alarmStops;
	}

	public AlarmStop getAlarmStop(int routeId) {
		return this.alarmStops.get(routeId);
	}

	/**
	 * The value is in seconds. For example, 30 becomes 30000 ms.
	 */
	public void setPeriod(long seconds) {
		this.period = 1000 * seconds;
	}

	public void monitor(Context context) {
		this.context = context;
		this.sender = MessageSender.getInstance(this.context);
		// An initial delay of 0 sends the first request at once, then again every period.
		RealAlarmMonitor.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sendGnsld();
			}
		}, 0, this.period);
	}

	public void stop() {
		// The socket is closed only when Session.isHome is set, and closeSocketConnection may
		// still keep it open.
		if (Session.isHome)
			Session.closeSocketConnection(this.context);
		this.context = null;
		if (RealAlarmMonitor.timer != null) {
			RealAlarmMonitor.timer.cancel();
			RealAlarmMonitor.timer.purge();
			RealAlarmMonitor.timer = null;
		}
		this.alarmStops.clear();
	}

	public boolean isSchedule() {
		// monitor() sets context and stop() clears it, so this reports whether polling is active.
		return this.context != null;
	}

	void sendGnsld() {
		this.routeIds.clear();
		this.stopIds.clear();
		this.stopSeqs.clear();
		for (int i = 0; i < this.alarmStops.size(); i++) {
			AlarmStop as = this.alarmStops.valueAt(i);
			this.routeIds.add(as.getRouteId());
			this.stopIds.add(as.getStopId());
			this.stopSeqs.add(as.getSequence());
		}

		System.out.println("send" + this.routeIds.size());

		// Session.currentCity must be non-null here, because its city code goes into every
		// request.
		UIMessageHandler.getInstance().sendGnsld(this, this.sender, Session.currentCity.getCityCode(), this.routeIds, this.stopIds, this.stopSeqs);

	}

	@Override
	public void onReceivedGnsld(Protocols protocol, RGNSLD_V1 gnsld) {
		// An error or timeout reply arrives as null; the next poll asks again.
		if (gnsld == null)
			return;
		List<RouteArriveInfo> arriveInfo = gnsld.getRouteArriveInfo();
		ArrayList<Integer> routeIds = new ArrayList<Integer>();
		for (RouteArriveInfo route : arriveInfo) {
			// A route whose alarm was removed since the request went out is skipped.
			if (this.alarmStops.get(route.getRouteId()) == null)
				continue;
			// The first character of the arrive info is dropped and the rest is parsed as an
			// integer. For example, a value such as "01" gives 1 and the route is reported.
			if (Integer.parseInt(route.getArriveInfo().substring(1)) == 1)
				routeIds.add(route.getRouteId());
			System.out.println(this.alarmStops.get(route.getRouteId()).getStopName());
			System.out.println(route.getRouteId() + "," + route.getArriveInfo());
		}
		// After stop() clears context, late replies are not broadcast.
		if (!routeIds.isEmpty() && this.context != null) {
			Intent intent = new Intent("com.dalretia.pandabus.realtime.arriving");
			intent.putExtra("routeIds", routeIds);
			this.context.sendBroadcast(intent);
		}
	}

}

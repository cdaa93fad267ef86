package com.dalretia.pandabus.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * The network of the stand-in bus server: stops and directional routes read from the data file,
 * buses simulated from the clock, and the reply payloads of the bus commands. Bad input throws
 * IllegalArgumentException (or another runtime exception), which the server answers with "error".
 */
class BusNetwork {

	static final double SPEED_KMH = 20; // every bus runs at this speed, no stops dwell
	static final double BUS_M_PER_MIN = SPEED_KMH * 1000 / 60;
	static final double WALK_M_PER_MIN = 80;
	static final double NEAR = 1000, FAR = 3000, TRANSFER = 300; // metres
	static final int FAR_STOPS = 3, MAX_TRIPS = 5;

	static class Stop {
		int id;
		String name;
		double lat, lng;
	}

	static class Route {
		int id, type, flag, headway, first, last; // first and last bus in minutes of the day
		String name, firstText, lastText, price;
		boolean live;
		List<Stop> stops = new ArrayList<>(); // index = stop sequence - 1
		List<double[]> path = new ArrayList<>(); // lat,lng
		List<Integer> stopPoint = new ArrayList<>(); // path index of each stop
		double[] along; // metres from the first stop of each path point

		String destination() {
			return stops.get(stops.size() - 1).name;
		}

		double at(int seq) {
			return along[stopPoint.get(seq - 1)];
		}

		double length() {
			return along[along.length - 1];
		}

		/** 1-based sequence of the stop on this route, 0 if it is not on it. */
		int seqOf(int stopId) {
			for (int i = 0; i < stops.size(); i++) {
				if (stops.get(i).id == stopId) return i + 1;
			}
			return 0;
		}
	}

	String cityCode, cityName;
	final Map<Integer, Stop> stops = new LinkedHashMap<>();
	final Map<Integer, Route> routes = new LinkedHashMap<>();
	private final Clock clock;

	BusNetwork(Path dataFile, Clock clock) throws IOException {
		this.clock = clock;
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("city")) {
				cityCode = f[1];
				cityName = f[2];
			} else if (f[0].equals("stop")) {
				Stop s = new Stop();
				s.id = Integer.parseInt(f[1]);
				s.name = f[2];
				s.lat = Double.parseDouble(f[3]);
				s.lng = Double.parseDouble(f[4]);
				stops.put(s.id, s);
			} else if (f[0].equals("route")) {
				routes.put(Integer.parseInt(f[1]), route(f));
			}
		}
	}

	private Route route(String[] f) {
		Route r = new Route();
		r.id = Integer.parseInt(f[1]);
		r.name = f[2];
		r.type = Integer.parseInt(f[3]);
		r.flag = Integer.parseInt(f[4]);
		r.live = f[5].equals("1");
		r.headway = Integer.parseInt(f[6]);
		r.firstText = f[7];
		r.lastText = f[8];
		r.first = minutes(f[7]);
		r.last = minutes(f[8]);
		r.price = f[9];
		for (int i = 10; i < f.length; i++) {
			if (f[i].contains(",")) {
				String[] p = f[i].split(",");
				r.path.add(new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])});
			} else {
				Stop s = stops.get(Integer.parseInt(f[i]));
				r.stopPoint.add(r.path.size());
				r.stops.add(s);
				r.path.add(new double[] {s.lat, s.lng});
			}
		}
		r.along = new double[r.path.size()];
		for (int i = 1; i < r.along.length; i++) {
			double[] a = r.path.get(i - 1), b = r.path.get(i);
			r.along[i] = r.along[i - 1] + metres(a[0], a[1], b[0], b[1]);
		}
		return r;
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String num(double v) {
		return BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	Route route(int id) {
		Route r = routes.get(id);
		if (r == null) throw new IllegalArgumentException("no route " + id);
		return r;
	}

	// ---- simulation: buses leave the first stop every headway minutes from the first bus, the last one at last

	double now() {
		return LocalTime.now(clock).toNanoOfDay() / 60e9;
	}

	/** Metres from the first stop of each bus now on the route, keyed by its departure number; the last bus leaves at last. */
	Map<Integer, Double> buses(Route r) {
		Map<Integer, Double> buses = new LinkedHashMap<>();
		double now = now();
		for (int k = 0, departure = r.first; ; k++, departure = Math.min(departure + r.headway, r.last)) {
			double pos = (now - departure) * BUS_M_PER_MIN;
			if (pos >= 0 && pos <= r.length()) buses.put(k, pos);
			if (departure == r.last) return buses;
		}
	}

	/** Sequence of the last stop a bus at pos has passed (or stands at). */
	static int lastSeq(Route r, double pos) {
		int seq = 1;
		while (seq < r.stops.size() && r.at(seq + 1) <= pos) seq++;
		return seq;
	}

	/** l<stops away> for the nearest live bus before the stop, else s<headway>, a0 before the first bus, p0 after the last. */
	String arrival(Route r, int seq) {
		double stopAt = r.at(seq), nearest = -1;
		if (r.live) {
			for (double pos : buses(r).values()) {
				if (pos < stopAt && pos > nearest) nearest = pos;
			}
			if (nearest >= 0) return "l" + (seq - lastSeq(r, nearest));
		}
		double now = now();
		if (now < r.first) return "a0";
		if (now > r.last + stopAt / BUS_M_PER_MIN) return "p0";
		return "s" + r.headway;
	}

	/** One LiveBusInfo record: routeId:routeName:busId:busName:lat:lng:speed:lastStopId:lastStopName:lastStopSeq:distance. */
	String bus(Route r, int k, double pos) {
		int seq = lastSeq(r, pos), i = 1;
		Stop last = r.stops.get(seq - 1);
		while (i < r.along.length - 1 && r.along[i] < pos) i++;
		double[] a = r.path.get(i - 1), b = r.path.get(i);
		double t = r.along[i] == r.along[i - 1] ? 0 : (pos - r.along[i - 1]) / (r.along[i] - r.along[i - 1]);
		double toNext = seq < r.stops.size() ? r.at(seq + 1) - pos : 0;
		String busId = String.valueOf(r.id * 1000 + k);
		return r.id + ":" + r.name + ":" + busId + ":辽B" + busId + ":" + num(a[0] + (b[0] - a[0]) * t) + ":"
				+ num(a[1] + (b[1] - a[1]) * t) + ":" + SPEED_KMH + ":" + last.id + ":" + last.name + ":" + seq + ":"
				+ Math.round(toNext);
	}

	String liveBuses(Route r) {
		StringJoiner sj = new StringJoiner(";");
		if (r.live) buses(r).forEach((k, pos) -> sj.add(bus(r, k, pos)));
		return sj.toString();
	}

	/** The stop sequence of a (route, stop, sequence) request: the sequence if it fits the stop, else the stop's own. */
	static int seq(Route r, int stopId, int seq) {
		if (seq >= 1 && seq <= r.stops.size() && r.stops.get(seq - 1).id == stopId) return seq;
		int own = r.seqOf(stopId);
		if (own == 0) throw new IllegalArgumentException("stop " + stopId + " not on route " + r.id);
		return own;
	}

	// ---- reply payloads

	/**
	 * GNS: one record per route direction, at its nearest stop where it can be boarded (not its last stop): stops
	 * within 1000 m, or if there are none the 3 nearest within 3000 m. The nearby-stops screen pairs the records
	 * by route name (up and down) and updates arrivals by routeId, so a direction appears once.
	 */
	String nearbyStops(double lat, double lng) {
		List<Stop> byDistance = new ArrayList<>(stops.values());
		byDistance.sort(Comparator.comparingDouble(s -> metres(lat, lng, s.lat, s.lng)));
		List<Stop> near = byDistance.stream().filter(s -> metres(lat, lng, s.lat, s.lng) <= NEAR).toList();
		if (near.isEmpty()) {
			near = byDistance.stream().filter(s -> metres(lat, lng, s.lat, s.lng) <= FAR).limit(FAR_STOPS).toList();
		}
		StringJoiner sj = new StringJoiner(":");
		Set<Integer> seen = new HashSet<>();
		for (Stop s : near) {
			for (Route r : routes.values()) {
				int seq = r.seqOf(s.id);
				if (seq > 0 && seq < r.stops.size() && seen.add(r.id)) {
					sj.add(r.id + "," + r.name + "," + s.id + "," + s.name + "," + seq + "," + r.destination() + ","
							+ arrival(r, seq) + "," + (r.live ? 1 : 0) + "," + num(s.lat) + "," + num(s.lng) + ","
							+ Math.round(metres(lat, lng, s.lat, s.lng)));
				}
			}
		}
		return sj.toString();
	}

	/** GSL: key;count;name:name for the distinct stop names containing key. */
	String stopNames(String key) {
		Set<String> names = new LinkedHashSet<>();
		for (Stop s : stops.values()) {
			if (s.name.contains(key)) names.add(s.name);
		}
		return key + ";" + names.size() + ";" + String.join(":", names);
	}

	/** GRL: routeId,routeName,destination for both directions of the routes whose name contains the keyword. */
	String routeList(String keyword) {
		StringJoiner sj = new StringJoiner(":");
		for (Route r : routes.values()) {
			if (r.name.contains(keyword)) sj.add(r.id + "," + r.name + "," + r.destination());
		}
		return sj.toString();
	}

	/** GRS: id:name:flag:headway:first:last:mileage:price;seq,stopId,name,lat,lng:...;lat,lng:... */
	String routeDetail(int id) {
		Route r = route(id);
		StringJoiner st = new StringJoiner(":"), path = new StringJoiner(":");
		for (int i = 0; i < r.stops.size(); i++) {
			Stop s = r.stops.get(i);
			st.add((i + 1) + "," + s.id + "," + s.name + "," + num(s.lat) + "," + num(s.lng));
		}
		r.path.forEach(p -> path.add(num(p[0]) + "," + num(p[1])));
		return r.id + ":" + r.name + ":" + r.flag + ":" + r.headway + ":" + r.firstText + ":" + r.lastText + ":"
				+ Math.round(r.length()) + ":" + r.price + ";" + st + ";" + path;
	}

	/** GSRL: count;routeId,routeName,destination,stopId,stopName,seq,lat,lng:... for every route direction through stops of that name. */
	String routesAtStop(String name) {
		List<String> recs = new ArrayList<>();
		for (Route r : routes.values()) {
			for (int i = 0; i < r.stops.size(); i++) {
				Stop s = r.stops.get(i);
				if (s.name.equals(name)) {
					recs.add(r.id + "," + r.name + "," + r.destination() + "," + s.id + "," + s.name + "," + (i + 1) + ","
							+ num(s.lat) + "," + num(s.lng));
				}
			}
		}
		return recs.size() + ";" + String.join(":", recs);
	}

	/** GLD: arrival code, then the live buses of the route, joined by ';'. */
	String liveDetail(int routeId, int stopId, int seq) {
		Route r = route(routeId);
		String buses = liveBuses(r);
		return arrival(r, seq(r, stopId, seq)) + (buses.isEmpty() ? "" : ";" + buses);
	}

	/** GNSLD: routeId,code:... for each requested routeId,stopId,seq that names a stop of a known route. */
	String arrivals(String request) {
		StringJoiner sj = new StringJoiner(":");
		for (String item : request.split(":")) {
			try {
				String[] f = item.split(",");
				Route r = route(Integer.parseInt(f[0]));
				sj.add(r.id + "," + arrival(r, seq(r, Integer.parseInt(f[1]), Integer.parseInt(f[2]))));
			} catch (RuntimeException e) {
				// not a stop of a known route: no entry
			}
		}
		return sj.toString();
	}

	/** GNRS: the legs "routeId:from:to", each as routeId:name:lat,lng:...;stopId,name,lat,lng,seq:...; a single leg ends with ';'. */
	String tripStops(String leg1, String leg2) {
		String reply = leg(leg1) + ";";
		if (leg2 != null && Integer.parseInt(leg2.split(":")[0]) > 0) reply += leg(leg2);
		return reply;
	}

	private String leg(String leg) {
		String[] f = leg.split(":");
		Route r = route(Integer.parseInt(f[0]));
		int from = r.seqOf(Integer.parseInt(f[1])), to = r.seqOf(Integer.parseInt(f[2]));
		if (from == 0 || to <= from) throw new IllegalArgumentException("no ride " + leg);
		StringJoiner path = new StringJoiner(":"), st = new StringJoiner(":");
		for (int i = r.stopPoint.get(from - 1); i <= r.stopPoint.get(to - 1); i++) {
			path.add(num(r.path.get(i)[0]) + "," + num(r.path.get(i)[1]));
		}
		for (int seq = from; seq <= to; seq++) {
			Stop s = r.stops.get(seq - 1);
			st.add(s.id + "," + s.name + "," + num(s.lat) + "," + num(s.lng) + "," + seq);
		}
		return r.id + ":" + r.name + ":" + path + ";" + st;
	}

	// ---- GNI: trip planning

	/** A ride on one route from stop sequence from to stop sequence to. */
	record Ride(Route route, int from, int to) {
		Stop board() {
			return route.stops.get(from - 1);
		}

		Stop alight() {
			return route.stops.get(to - 1);
		}

		double distance() {
			return route.at(to) - route.at(from);
		}

		double minutes() {
			return route.headway / 2.0 + distance() / BUS_M_PER_MIN;
		}
	}

	/** A trip: walk, ride, optionally walk to a second ride, walk; minutes is the estimated travel time. */
	record Trip(Ride first, Ride second, double walkStart, double walkMiddle, double walkEnd) {
		double minutes() {
			return (walkStart + walkMiddle + walkEnd) / WALK_M_PER_MIN + first.minutes() + (second == null ? 0 : second.minutes());
		}
	}

	/**
	 * GNI: the direct trips (best per route direction), and when a route direction has none, trips with one
	 * transfer at a stop of the same name or within 300 m (best per pair of routes), fastest first, at most 5.
	 * Boarding and alighting stops are within 1000 m of the points.
	 */
	String trips(double sLat, double sLng, double eLat, double eLng) {
		List<Trip> trips = new ArrayList<>();
		Set<Route> direct = new HashSet<>();
		for (Route r : routes.values()) {
			Trip best = null;
			for (int i = 1; i <= r.stops.size(); i++) {
				for (int j = i + 1; j <= r.stops.size(); j++) {
					best = better(best, trip(new Ride(r, i, j), null, sLat, sLng, eLat, eLng));
				}
			}
			if (best != null) {
				trips.add(best);
				direct.add(r);
			}
		}
		for (Route r1 : routes.values()) {
			for (Route r2 : routes.values()) {
				if (r1.name.equals(r2.name) || direct.contains(r1) || direct.contains(r2)) continue;
				Trip best = null;
				for (int i = 1; i <= r1.stops.size(); i++) {
					for (int k = i + 1; k <= r1.stops.size(); k++) {
						for (int l = 1; l <= r2.stops.size(); l++) {
							for (int j = l + 1; j <= r2.stops.size(); j++) {
								best = better(best, trip(new Ride(r1, i, k), new Ride(r2, l, j), sLat, sLng, eLat, eLng));
							}
						}
					}
				}
				if (best != null) trips.add(best);
			}
		}
		trips.sort(Comparator.comparingDouble(Trip::minutes));
		StringJoiner sj = new StringJoiner(";");
		trips.stream().limit(MAX_TRIPS).forEach(t -> sj.add(navigationInfo(t)));
		return sj.toString();
	}

	private static Trip trip(Ride first, Ride second, double sLat, double sLng, double eLat, double eLng) {
		Stop board = first.board(), alight = second == null ? first.alight() : second.alight();
		double start = metres(sLat, sLng, board.lat, board.lng), end = metres(alight.lat, alight.lng, eLat, eLng), middle = 0;
		if (second != null) {
			Stop a = first.alight(), b = second.board();
			middle = metres(a.lat, a.lng, b.lat, b.lng);
			if (!a.name.equals(b.name) && middle > TRANSFER) return null;
		}
		return start <= NEAR && end <= NEAR ? new Trip(first, second, start, middle, end) : null;
	}

	private static Trip better(Trip best, Trip t) {
		return t != null && (best == null || t.minutes() < best.minutes()) ? t : best;
	}

	/** The 23 NavigationInfo fields; a direct trip has mark 0, end route 0 and empty transfer fields. */
	private static String navigationInfo(Trip t) {
		Ride a = t.first(), b = t.second();
		Ride last = b == null ? a : b;
		List<Object> f = new ArrayList<>(List.of(b == null ? 0 : 1, a.to() - a.from() + (b == null ? 0 : b.to() - b.from()),
				Math.round(a.distance() + (b == null ? 0 : b.distance())), a.route().id, a.route().name, a.route().type,
				a.route().destination(), a.board().id, a.board().name, Math.round(t.walkStart())));
		if (b == null) {
			f.addAll(List.of("", "", 0, 0, "", "", "", "", ""));
		} else {
			f.addAll(List.of(a.alight().id, a.alight().name, Math.round(t.walkMiddle()), b.route().id, b.route().name,
					b.route().type, b.route().destination(), b.board().id, b.board().name));
		}
		f.addAll(List.of(last.alight().id, last.alight().name, Math.round(t.walkEnd()), Math.round(t.minutes())));
		return f.stream().map(String::valueOf).collect(Collectors.joining(":"));
	}

}

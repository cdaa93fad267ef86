package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the AMap offline map SDK's manager. The cities come from
 * stubs/data/offline_cities.txt (name|size in bytes|version|...). A download fetches nothing: it
 * moves the city's percent up by 10 every 200 ms on the main looper and reports each step to the
 * listener as status 0, then status 4 at 100; a pause reports status 3. The percent of every city
 * is kept for the process, so a paused download goes on where it stopped.
 */
public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String cityName);
	}

	static final String CITIES = "stubs/data/offline_cities.txt";
	private static final int STEP = 10;
	private static final long STEP_MS = 200;
	private static final Map<String, Integer> percents = new HashMap<String, Integer>();

	private final OfflineMapDownloadListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String downloading;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			String name = downloading;
			if (!percents.containsKey(name)) {
				// another manager removed the city's data
				downloading = null;
				return;
			}
			int percent = Math.min(100, percents.get(name) + STEP);
			percents.put(name, percent);
			report(0, percent, name);
			if (percent < 100) {
				main.postDelayed(this, STEP_MS);
			} else {
				downloading = null;
				report(4, 100, name);
			}
		}
	};

	/**
	 * The context is ignored in this stub, unlike AMap's offline map manager, which needs it to
	 * work.
	 */
	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public List<OfflineMapCity> getOfflineMapCityList() {
		List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
		try {
			for (String line : Files.readAllLines(Paths.get(CITIES), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] field = line.split("\\|");
				OfflineMapCity city = new OfflineMapCity();
				city.setCity(field[0]);
				city.size = Long.parseLong(field[1]);
				city.version = field[2];
				cities.add(city);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return cities;
	}

	/** The cities begun and not finished, paused ones included. */
	public List<City> getDownloadingCityList() {
		List<City> cities = new ArrayList<City>();
		for (Map.Entry<String, Integer> entry : percents.entrySet()) {
			if (entry.getValue() < 100) {
				City city = new City();
				city.setCity(entry.getKey());
				cities.add(city);
			}
		}
		return cities;
	}

	/** False for a city not in the list; a finished city downloads again from 0. */
	public boolean downloadByCityName(String name) throws AMapException {
		boolean known = false;
		for (OfflineMapCity city : getOfflineMapCityList())
			known |= city.getCity().equals(name);
		if (!known)
			return false;
		stop();
		Integer percent = percents.get(name);
		if (percent == null || percent >= 100)
			percents.put(name, 0);
		downloading = name;
		main.postDelayed(step, STEP_MS);
		return true;
	}

	public void pause() {
		final String name = downloading;
		stop();
		if (name != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					report(3, percents.containsKey(name) ? percents.get(name) : 0, name);
				}
			});
		}
	}

	public void stop() {
		main.removeCallbacks(step);
		downloading = null;
	}

	public void remove(String name) {
		if (name.equals(downloading))
			stop();
		percents.remove(name);
	}

	private void report(int status, int percent, String name) {
		if (listener != null)
			listener.onDownload(status, percent, name);
	}
}

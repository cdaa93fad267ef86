/*
 * Binds one offline-map city row to the AMap offline map manager, reading the city name, total
 * size and state from the row's views and button tags. Start, pause and stop calls drive the
 * manager, and its onDownload callbacks write progress back onto the progress bar, size text and
 * button. The button's download_key3 tag holds the state: 0 while downloading, -1 when paused,
 * stopped or after an error, and 1 once finished. Progress is saved to the local database through
 * recordCompleted. The listener set by traceStatus receives -1 on start, 0 on pause and 1 on
 * completion, so traceStatus must be called before any of these.
 */
package com.dalretia.pandabus.ui.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.City;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.db.DownCityDbUtil;
import com.dalretia.pandabus.ui.vo.DownloadCity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapDownloadUtil implements OfflineMapManager.OfflineMapDownloadListener {

	private OfflineMapManager mOffline = null;
	private ProgressBar proBar;
	private ImageButton downloadBtn;
	private TextView cityNameView;
	private TextView sizeView;
	private View view;
	private float totalSize;
	/**
	 * Last progress percentage seen; -1 means none yet. onDownload uses it to spot a drop in
	 * progress, and status 3 saves it.
	 */
	private int lastCode = -1;
	private DecimalFormat df;
	private Context mContext;
	private FeedBackListener<Integer> listener;

	public static Map<String, OfflineMapDownloadUtil> citiesStatus = new HashMap<String, OfflineMapDownloadUtil>();

	public OfflineMapDownloadUtil(Context context, View view) {
		this.mContext = context;
		this.mOffline = new OfflineMapManager(context, this);
		this.view = view;
		df = new DecimalFormat("0.0");
		initView();
	}

	public List<OfflineMapCity> getAllCity() {
		return this.mOffline.getOfflineMapCityList();
	}

	public List<City> getDownloadingCity() {
		return this.mOffline.getDownloadingCityList();
	}

	private void initView() {
		this.cityNameView = (TextView) this.view.findViewById(R.id.cityName);
		this.proBar = (ProgressBar) this.view.findViewById(R.id.downloadBar);
		this.downloadBtn = (ImageButton) this.view.findViewById(R.id.downloadBtn);
		this.sizeView = (TextView) this.view.findViewById(R.id.downloadSize);
		// The total size comes from the button's download_key2 tag and is shown with an "M"
		// suffix. A tag that is not a number makes the constructor throw NumberFormatException.
		this.totalSize = Float.parseFloat(this.downloadBtn.getTag(R.string.download_key2).toString());
	}

	public void startDownload() throws AMapException {
		// A tag of 0 means a download is already running, so starting again does nothing.
		if (Integer.parseInt(this.downloadBtn.getTag(R.string.download_key3).toString()) == 0)
			return;

		// retry once after removing any stale download of this city
		if (!this.mOffline.downloadByCityName(this.getCityName())) {
			deleteByCityName(this.getCityName());
			if (!this.mOffline.downloadByCityName(this.getCityName()))
				return;
		}

		// The button is switched to the downloading state only after the manager has accepted the
		// city name.
		this.downloadBtn.setTag(R.string.download_key3, 0);
		this.downloadBtn.setImageResource(R.drawable.download_pause);
		this.listener.invoke(-1);
		this.proBar.setVisibility(View.VISIBLE);
	}

	public void stopDownload() {
		// A tag of -1 means the download is already halted, so the manager is not called again.
		if (Integer.parseInt(this.downloadBtn.getTag(R.string.download_key3).toString()) == -1)
			return;
		
		this.mOffline.stop();
		this.downloadBtn.setImageResource(R.drawable.download_start);
		this.downloadBtn.setTag(R.string.download_key3, -1);
	}

	public void pauseDownload() {
		if (Integer.parseInt(this.downloadBtn.getTag(R.string.download_key3).toString()) == -1)
			return;
		
		this.mOffline.pause();
		this.downloadBtn.setImageResource(R.drawable.download_start);
		this.downloadBtn.setTag(R.string.download_key3, -1);
		this.listener.invoke(0);
	}

	public void deleteByCityName(String name) {
		this.mOffline.remove(name);
		// the next download starts again from 0
		this.lastCode = -1;
	}

	public String getCityName() {
		return this.cityNameView.getText().toString();
	}

	public void traceStatus(FeedBackListener<Integer> listener) {
		this.listener = listener;
	}
	
	public int getCompleted(){
		return lastCode;
	}
	
	public View getView(){
		return view;
	}

	@Override
	public void onDownload(int status, int completeCode, String cityName) {
		Log.i("Pandabus", status + "-" + completeCode);

		switch (status) {
		// Status -1 puts the plain download icon back, saves the reported percentage and marks the
		// row as halted, so it can be started again.
		case -1:
			this.downloadBtn.setImageResource(R.drawable.download_button);
			this.recordCompleted(completeCode);
			this.downloadBtn.setTag(R.string.download_key3, -1);
			break;
		case 0:
			this.proBar.setProgress(completeCode);
			int percent = completeCode;
			// For example, a totalSize of 20.0 at 35 percent gives 20.0*35/100 = 7.0, shown as
			// "7.0M/20.0M". The total uses Float.toString rather than df.
			String current = df.format(this.totalSize * percent / 100.0F) + "M";
			this.sizeView.setText(current + "/" + totalSize + "M");
			// a drop in progress means the download has finished
			if (percent == 100 || percent < this.lastCode) {
				this.proBar.setProgress(100);
				this.proBar.setVisibility(View.GONE);
				this.sizeView.setText(this.totalSize + "M");
				this.downloadBtn.setImageResource(R.drawable.download_check);
				this.downloadBtn.setEnabled(false);
				this.downloadBtn.setTag(R.string.download_key3, 1);
				this.recordCompleted(100);
				this.listener.invoke(1);
			}
			// This is updated after the check, so the comparison above sees the previous
			// callback's percentage.
			this.lastCode = percent;
			break;
		// Status 3 saves the last percentage seen. It does not change the views.
		case 3:
			this.recordCompleted(lastCode);
			break;
		// Status 4 is handled like reaching 100 percent: the row is locked as finished and the
		// listener gets 1.
		case 4:
			this.proBar.setProgress(100);
			this.proBar.setVisibility(View.GONE);
			this.downloadBtn.setImageResource(R.drawable.download_check);
			this.downloadBtn.setEnabled(false);
			this.sizeView.setText(this.totalSize + "M");
			this.downloadBtn.setTag(R.string.download_key3, 1);
			this.recordCompleted(100);
			this.listener.invoke(1);
			break;
		default:
			break;
		}
	}

	public void recordCompleted(int completeCode) {
		// Zero or negative codes are saved as 1. For example, the initial lastCode of -1 is stored
		// as 1, so a saved row always has positive progress.
		if (completeCode <= 0) {
			completeCode = 1;
		}
		DownloadCity city = new DownloadCity(this.cityNameView.getText().toString().trim(), completeCode, this.downloadBtn.getTag(R.string.download_key4).toString());
		// Each call opens a fresh database helper and closes it after a single save or update.
		DownCityDbUtil db = new DownCityDbUtil(this.mContext);
		db.saveAndUpdate(city);
		db.closeConnection();
	}

}

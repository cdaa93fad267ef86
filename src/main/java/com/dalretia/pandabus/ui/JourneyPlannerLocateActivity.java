/*
 * Lets the user pick a journey start or end point in one of two ways. Typing or speaking a keyword
 * runs a point-of-interest search and lists the hits. Dragging the map under a fixed marker
 * reverse-geocodes that spot into a tappable address bubble. Both searches run on background timer
 * threads and post their results to myHandler, which makes every view update on the main thread.
 * The et_ontouch flag separates typing mode from map-drag mode, and a chosen place is stored in
 * the shared switcher map as "name;lat;lng", broadcast, and the screen finishes.
 */
package com.dalretia.pandabus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.LatLng;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.MapDisplayMode;
import com.dalretia.pandabus.ui.vo.MapBarPOIResult;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own back, clear and speak buttons, and as the touch listener
 * for the title and layout areas.
 */
public class JourneyPlannerLocateActivity extends BaseMapActivity implements
		OnClickListener, OnTouchListener {
	
	/**
	 * Message codes dispatched by myHandler's switch; they must stay distinct, because messages
	 * from timer threads and from view callbacks share one queue.
	 */
	private static final int INITIAL_CENTER = 13;
  private static final FFLog LOG = FFLog.getLogInstance(JourneyPlannerLocateActivity.class);
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private static final int CENTER_DELAY = 10;
	private static final int FINISH_DELAY = 9;
	private static final int MAP_LOADED = 11;
	private static final int HANDLER_MSG_MAP_MOVE = 2;
  private static final int JUMP_POI_NOTICE = 3;
	private static final int HANDLER_MSG_LOCATE_BACK = 4;
	private  static final int HANDLER_SEARCH_DELAY = 5;
  private static final int HANDLER_MSG_GAODE_POI = 8;
	private Animation popup;
	private Resources resources;
	LinearLayout desc_map_mask;
	RelativeLayout jp_rl_map;
	ImageView iv_center_men ,tick;
	String switcherKey;
	private EditText et_locate;
	InputMethodManager imm;
    ListView lv_desc;
    RelativeLayout rl_bubble;
    String name;
    LinearLayout focus_hidden;
    SimpleAdapter adapter;
    TextView tv_bubble;
    List<MapBarPOIResult> addresses;
    List<PoiItem> poiItems;
	/**
	 * Screen y coordinate where the centre marker is anchored. It is set in INITIAL_CENTER and
	 * read both to place the marker and to project that screen point back to map coordinates after
	 * a drag.
	 */
	int footPoint;
	boolean isMoved;
	Timer poiTimer;
	/**
	 * Coordinates of the place currently named in the bubble. animateTo and each finished drag set
	 * it, and a bubble tap passes it to broadcastLocation.
	 */
	LatLng centerPoint;
	Timer timer;
	/**
	 * Pending reverse-geocode task for the latest drag; onCameraChange cancels it, so only a
	 * camera that stays still for 500 ms gets looked up.
	 */
	private Timer delayRequest;
	/**
	 * Last accepted map point; HANDLER_MSG_LOCATE_BACK re-centres here when a drag lands outside
	 * the current city.
	 */
	private com.amap.api.maps.model.LatLng cachedLatLng;
	private boolean clear;
	/**
	 * Stamp of the latest text-change search; HANDLER_SEARCH_DELAY drops any message whose stamp
	 * differs, so only the newest keyword reaches getGaoDePOI.
	 */
	private long newest;
	/**
	 * True while the user is typing. Only then do text changes start searches and search replies
	 * fill the list. While false, geocoded names can be written into the field without starting a
	 * search.
	 */
	private boolean et_ontouch;
	/**
	 * Stays true until the first camera stop, which comes from the initial centring rather than a
	 * drag, so that stop is never reverse-geocoded.
	 */
	private boolean firstMove = true;
	/**
	 * Set once the first recognizer batch is shown, so later batches of the same session are
	 * ignored; reset when a session starts or ends.
	 */
	private volatile boolean isResult;
	Drawable center_men;
	LatLng latLng;
	private RecognizerDialog  recognizerDialog = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the "search" extra here, which later decides which switcher entry is shown and
		// which is written on a pick.
		initView();
		
		//iflytek
		recognizerDialog = new RecognizerDialog(this,"appid=YOUR_APP_ID");
		
		Button btn_speak = (Button)findViewById(R.id.btn_speak);
		btn_speak.setOnClickListener(this);
		
		MobclickAgent.onEvent(this, "Change Location");
		
		super.initMapTools();
  }
	
	
	@SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_GAODE_POI:
				// Reply from getGaoDePOI's timer thread; the result is null when the keyword was
				// blank or the search threw.
				PoiResult result = (PoiResult) msg.obj;
				LoadingView.hideLoading();
				
				// Replies arriving after typing mode ended, for example because the map was
				// dragged, are dropped, though the loading view is still hidden.
				if(et_ontouch){
					try {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						
						if(result != null){
							iv_center_men.setVisibility(View.GONE);
							rl_bubble.setVisibility(View.GONE);
							poiItems = result.getPois();
							if(poiItems!=null&&poiItems.size()>0){
								for (PoiItem poiItem : poiItems) {
									LOG.debug(poiItem.getTitle()+","+poiItem.getSnippet()+","+poiItem.getTypeDes());
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title", poiItem.getTitle());
									// A blank snippet falls back to the title, so the second line
									// of a row is not left empty.
									map.put("info", "".equals(poiItem.getSnippet().trim())?poiItem.getTitle():poiItem.getSnippet());
									list.add(map);
								}
							}
						}
						// An empty or failed search shows a single row keyed "result"; the item
						// click handler recognises that key and ignores taps on it.
						if(list.isEmpty()){
							List<Map<String, Object>> noResult = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("result", getString(R.string.no_result));
							noResult.add(map);
							adapter = new SimpleAdapter(
									JourneyPlannerLocateActivity.this,
									noResult,
									R.layout.no_result_list_item,
									new String[] { "result" },
									new int[] { R.id.result });
						}else{
							// Rows follow the order of poiItems, so a clicked row's position
							// indexes straight into poiItems.
							adapter = new SimpleAdapter(
									JourneyPlannerLocateActivity.this,
									list,
									R.layout.planner_locate_item,
									new String[] { "title", "info" },
									new int[] {R.id.title, R.id.info });
						}
						lv_desc.setAdapter(adapter);
						lv_desc.setVisibility(View.VISIBLE);
						JourneyPlannerLocateActivity.super.hideMapTools();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MAP_LOADED:
				useMap();
				break;
			case INITIAL_CENTER:
				int top = msg.arg1;
				// Half the height below the help line's top: with screenHeight 1920 and top 320,
				// footPoint is 800.
				footPoint = (screenHeight - top) / 2;
				initialCenterImage();
				// The marker and bubble must exist before useMap, which shows the bubble and sets
				// its text.
				useMap();
				
				break;
			case CENTER_DELAY:
				break;
			// A drag ended outside the current city: warn, then move back to the last accepted
			// point.
			case HANDLER_MSG_LOCATE_BACK:
				ToastView.showErrorToast(JourneyPlannerLocateActivity.this,
						msg.obj.toString());
				centerMap(cachedLatLng);
				break;
			case JUMP_POI_NOTICE:
				String moveResult = msg.obj.toString();
				
				tv_bubble.setText(moveResult);
				// An unresolved address shows the error icon and leaves the field alone; the
				// bubble's click handler also rejects this name.
				if (getResources().getString(R.string.unknow_address)
						.equals(moveResult)) {
					
					tick.setBackgroundResource(R.drawable.error);
				}else{
					// The field is overwritten only while not typing; the text watcher ignores
					// changes when et_ontouch is false, so this starts no search.
					if(!et_ontouch){
						et_locate.setText(moveResult);
					}
					tick.setBackgroundResource(R.drawable.tick);
				}
				rl_bubble.setVisibility(View.VISIBLE);
				rl_bubble.startAnimation(popup);
				break;
			case FINISH_DELAY:
				finish();
				break;
			case HANDLER_MSG_MAP_MOVE:
				latLng = (LatLng) msg.obj;
				break;
			case HANDLER_SEARCH_DELAY:
				// Payload is "stamp;keyword", split at the first semicolon, so "123;A;B" gives
				// stamp 123 and keyword "A;B".
				String text = msg.obj.toString();
				int div = text.indexOf(";");
				String stamp = text.substring(0, div);
				if(newest == Long.parseLong(stamp)){
					String keyword = text.substring(div+1);
					if("".equals(keyword)){
						iv_center_men.setVisibility(View.GONE);
						rl_bubble.setVisibility(View.GONE);
						break;
					}
					getGaoDePOI(text.substring(div+1));
				}
				break;
			}
		}
	};

 private RecognizerDialogListener mRecoListener = new RecognizerDialogListener()
 {
    /**
     * @param isLast  是否说完了
     */ 
     public void onResults(ArrayList<RecognizerResult> results, boolean isLast) 
     {
    	 // Recognizer results may come in several batches and only the first of a session is
    	 // written. Because the speak button set et_ontouch, this setText starts a search through
    	 // the text watcher.
    	 if(!isResult){
    		 StringBuilder result = new StringBuilder();
    		 for (int i = 0; i < results.size(); i++) {
    			 result.append(results.get(i).text);
    		 } 
    		 clear = "".equals(result.toString());
    		 et_locate.setText(result.toString());	
    	 }
    	 isResult = true; 
     }
 
     public void onEnd(SpeechError error) 
     {
    	 isResult = false;
     }
 
 };

	void setContentViewWithMap() {
		setContentView(R.layout.journey_planner_desc);
	}

	void findMapView() {
		super.initialMapView(R.id.journey_locate_map,true);
	}

	/**
	 * Centres the map on the stored value for the current switcher key. For the start point with
	 * nothing stored, a my-location entry is built inside the current city from the GPS fix, else
	 * the AMap fix, else the city centre. Outside the current city it uses only the city centre.
	 */
	void useMap() {
		rl_bubble.setVisibility(View.VISIBLE);
		if ("from".equals(switcherKey)) {
			String fromInfo = JourneyPlannerHelper.getSwitcher().get("from");
			if(fromInfo == null){
				double latitude,longitude;
				if(Session.isInCurrentCity){
					Location loc = Session.gpsLocation;
					if(loc == null){
						AMapLocation location = Session.currentLocation;
						if(location != null){
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}else{
							latitude = Session.currentCity.getLatitude();
							longitude = Session.currentCity.getLongitude();
						}
					}else{
						latitude = loc.getLatitude();
						longitude = loc.getLongitude();
					}
				}else{
					latitude = Session.currentCity.getLatitude();
					longitude = Session.currentCity.getLongitude();
				}
				// Builds the "name;lat;lng" form that animateTo parses, e.g. "<my location
				// label>;30.6;104.1".
				fromInfo = getResources().getString(R.string.my_location) + ";" + (latitude) +";" + (longitude);
			}
			animateTo(fromInfo);
		} else {
			String toInfo = JourneyPlannerHelper.getSwitcher().get("to");
			animateTo(toInfo);
		}
	}
	
	/**
	 * Enters typing mode and raises the keyboard, but only if the field actually took focus.
	 */
	private void showInput(){
		et_ontouch = true;
		if (et_locate.requestFocus()) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_locate, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void initialVariable() {

	}

	void initView() {
		resources = getResources();
		Button planner_home_back = (Button) findViewById(R.id.planner_home_back);
		planner_home_back.setOnClickListener(this);
		TextView desc_title = findTextViewById(R.id.desc_title);
		// "from" selects the start point; any other value, including none, is treated as the end
		// point.
		switcherKey = getIntent().getStringExtra("search");
		boolean change = getIntent().getBooleanExtra("changeAddress", false);
		String title;
		if ("from".equals(switcherKey)) {
			title = resources.getString(R.string.start_point);
		} else {
			title = resources.getString(R.string.end_point);
		}
		String hint = title;
		// When changing an existing address, the hint is blank and a different title is shown.
		if (!change) {
			desc_title.setText(title);
		} else {
			hint = "";
			desc_title.setText(getString(R.string.change_address));
		}
		LinearLayout desc_base = (LinearLayout) findViewById(R.id.desc_base);
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		LinearLayout ll_located = (LinearLayout) findViewById(R.id.ll_located);
		// The activity's own onTouch handles these three areas.
		desc_base.setOnTouchListener(this);
		rl_title.setOnTouchListener(this);
		ll_located.setOnTouchListener(this);
		jp_rl_map = (RelativeLayout) findViewById(R.id.jp_rl_map);
		final TextView help_line = (TextView) findViewById(R.id.help_line);
		// Posted so it runs after layout, when the help line's window position is known; its y
		// drives INITIAL_CENTER.
		help_line.post(new Runnable() {
			public void run() {
				int position[] = new int[2];
				help_line.getLocationInWindow(position);
				Message msg = new Message();
				msg.what = INITIAL_CENTER;
				msg.arg1 = position[1];
				myHandler.sendMessage(msg);
			}
		});
		focus_hidden = (LinearLayout) findViewById(R.id.focus_hidden);
		et_locate = (EditText) findViewById(R.id.et_locate);
		et_locate.requestFocus();
		et_locate.setHint(hint);
		imm = (InputMethodManager) et_locate.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		lv_desc= (ListView) findViewById(R.id.lv_desc);
		lv_desc.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// Items are the row maps handed to SimpleAdapter.
				Map map = (Map) lv_desc.getAdapter().getItem(position);
				if(!map.containsKey("result")){
					MobclickAgent.onEvent(JourneyPlannerLocateActivity.this, "change location table cell click");
					PoiItem poiItem = poiItems.get(position);
					broadcastLocation(poiItem.getTitle(), poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());				
					finish();
				}
			}
		});
		// Touching the list leaves typing mode and hides the keyboard; with an empty field the
		// list gives way to the marker. Returning false keeps scrolling and clicks working.
		lv_desc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_ontouch = false;
				imm.hideSoftInputFromWindow(et_locate.getWindowToken(),0);
				focus_hidden.requestFocus();
				if("".equals(et_locate.getText().toString())){
					lv_desc.setVisibility(View.GONE);
					iv_center_men.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		et_locate.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key searches at once on non-blank text and refreshes newest, so a
				// queued search message with an older stamp is dropped.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					et_ontouch = true;
					imm.hideSoftInputFromWindow(et_locate.getWindowToken(),0);
					String content = et_locate.getText().toString();
					if(!"".equals(content.trim())){
						newest = new java.util.Date().getTime();
						getGaoDePOI(content);
					}
				}
				return false;
			}
		});
		et_locate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text set by code while not typing, such as geocoded names, is ignored here.
				if (et_ontouch) {
					// Cancels any search already scheduled; getGaoDePOI schedules a new one.
					if (poiTimer != null) {
						poiTimer.cancel();
						poiTimer = null;
					}
					String content = et_locate.getText().toString().trim();
					if ("".equals(content)) {
						lv_desc.setVisibility(View.GONE);
						iv_center_men.setVisibility(View.VISIBLE);
						JourneyPlannerLocateActivity.super.showMapTools();
					} else {
						// The my-location label is display text, not a keyword, so it is not
						// searched.
						if(!content.equals(getResources().getString(R.string.my_location))){
							newest = new Date().getTime();
							Message msg = new Message();
							msg.what = HANDLER_SEARCH_DELAY;
							msg.obj = String.valueOf(newest) +";" + content;
							myHandler.sendMessage(msg);
						}
						clear = false;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_locate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_ontouch = true;
				return false;
			}
		});
		Button del_desc = (Button) findViewById(R.id.del_desc);
		del_desc.setOnClickListener(this);
		desc_map_mask = (LinearLayout) findViewById(R.id.desc_map_mask);
		// Swallows every touch until the first camera stop removes this mask, so the map cannot be
		// dragged while it is being centred.
		desc_map_mask.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Parses "name;lat;lng", caches the point and centres the map. A blank name, as in "
	 * ;30.6;104.1", hides the bubble and empties the field. A named point becomes the bubble text
	 * and the pick candidate, with the my-location label kept out of the field.
	 */
	void animateTo(String locationInfo) {
		String[] infos = locationInfo.split(";");
		Double lat = Double.parseDouble(infos[1]);
		Double lng = Double.parseDouble(infos[2]);
		cachedLatLng = new com.amap.api.maps.model.LatLng(lat, lng);
		if ("".equals(infos[0].trim())) {
			rl_bubble.setVisibility(View.GONE);
			centerMap(cachedLatLng);
			clear = true;
			et_locate.setText("");
		} else {
			centerPoint = new LatLng(cachedLatLng.latitude,cachedLatLng.longitude);
			centerMap(cachedLatLng);
			name = infos[0];
			tv_bubble.setText(infos[0]);
			if(resources.getString(R.string.my_location).equals(infos[0])){
				et_locate.setText("");
			}else{
				et_locate.setText(infos[0]);
			}
		}
	}

	/**
	 * Saves the pick under the current key in the form animateTo reads back. It then sends the
	 * "planner_location" broadcast carrying the key and the caller's FromPage extra, and closes.
	 */
	void broadcastLocation(String name, double latitude, double longitude) {
		Intent result = new Intent("planner_location");
		JourneyPlannerHelper.getSwitcher().put(switcherKey, name + ";" + latitude + ";" + longitude);
		result.putExtra("search", switcherKey);
		result.putExtra("FromPage", getIntent().getStringExtra("FromPage"));
		sendBroadcast(result);
		finish();
	}
	
	/**
	 * Debounces searches: each call cancels the pending timer and schedules a fresh one 500 ms
	 * ahead, so fast typing runs only the last keyword. The daemon timer thread does the blocking
	 * search and posts the result, possibly null, to myHandler.
	 */
	void getGaoDePOI(final String keyword) {
		
		if(poiTimer != null){
			poiTimer.cancel();
		}
		poiTimer = new Timer(true);
		poiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The looper is quit before Looper.loop() below, which then only runs what the search
				// queued and returns, freeing the timer thread.
				Looper.prepare();
				PoiResult result = null;
				if (keyword != null && !"".equals(keyword.trim())) {
					// 搜索当前城市当前中心周围
					double lat,lng;
					// The search centre is the AMap fix inside the current city, else the city
					// centre; unlike useMap, the GPS fix is not consulted.
					if(Session.isInCurrentCity){
						AMapLocation location = Session.currentLocation;
						if(location != null){
							lat = location.getLatitude();
							lng = location.getLongitude();
						}else{
							lat = Session.currentCity.getLatitude();
							lng = Session.currentCity.getLongitude();
						}
					}else{
						lat = Session.currentCity.getLatitude();
						lng = Session.currentCity.getLongitude();
					}
					
					// Limited to the current city, 30 results per page, within a 50000-metre
					// radius of that centre.
					Query query = new PoiSearch.Query(keyword, "", Session.currentCity.getCityName());
					query.setPageSize(30);
					PoiSearch poiSearch = new PoiSearch(JourneyPlannerLocateActivity.this, query);
					poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat,lng), 50000));
		            try {
		            	result = poiSearch.searchPOI(); 
						
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = HANDLER_MSG_GAODE_POI;
				msg.obj = result;
				myHandler.sendMessage(msg);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}, 500);
	}
	
	/**
	 * Adds the fixed centre marker and the address bubble over the map. The marker is shifted up
	 * and left from (screenWidth/2, footPoint) by fractions of its size. With footPoint 800 and an
	 * 84-pixel-high drawable, topMargin is 800 - ceil(84 * 73/84) = 727.
	 */
	void initialCenterImage() {
		iv_center_men = new ImageView(this);
		center_men = getResources().getDrawable(R.drawable.poi_marker);
		iv_center_men.setBackgroundDrawable(center_men);
		// Ids 10 and 11 are used by the layout rules below: the line aligns to the marker's top,
		// and the bubble to the line's bottom.
		iv_center_men.setId(10);
		double menOffsetY = 73d / 84d;
		double menOffsetX = 26d / 86d;
		int topMargin = footPoint
				- (int) Math
						.ceil(center_men.getIntrinsicHeight() * menOffsetY);
		int leftMargin = screenWidth / 2
				- (int) Math.ceil(center_men.getIntrinsicWidth() * menOffsetX);
		RelativeLayout.LayoutParams rl_center = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_center.topMargin = topMargin;
		rl_center.leftMargin = leftMargin;
		jp_rl_map.addView(iv_center_men, rl_center);

		View bubble_view = LayoutInflater.from(this).inflate(R.layout.bubble,
				null);
		rl_bubble = (RelativeLayout) bubble_view.findViewById(R.id.rl_bubble);
		tv_bubble = findTextViewInflateView(bubble_view, R.id.tv_bubble);

		tick = (ImageView) bubble_view.findViewById(R.id.tick);

		// A 10-by-1 view, centred horizontally at the marker's top edge, anchors the bubble so it
		// sits just above the marker.
		TextView line = new TextView(this);
		line.setId(11);
		line.setTypeface(Session.face);
		RelativeLayout.LayoutParams lp_line = new RelativeLayout.LayoutParams(10, 1);
		lp_line.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp_line.addRule(RelativeLayout.ALIGN_TOP, 10);
		jp_rl_map.addView(line, lp_line);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, 11);
		jp_rl_map.addView(rl_bubble, rlp);
		rl_bubble.setVisibility(View.GONE);
		// Tapping the bubble picks its place unless there is no name, the name is the
		// unknown-address text, or no point is known; the bubble hides in every case.
		rl_bubble.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(JourneyPlannerLocateActivity.this, "callout click");
				rl_bubble.setVisibility(View.GONE);
				if(name != null && !getResources().getString(R.string.unknow_address).equals(name) && centerPoint != null)
				{
					imm.hideSoftInputFromWindow(et_locate.getWindowToken(),0);
					broadcastLocation(name,centerPoint.getLatitude(), centerPoint.getLongitude());
					finish();
				}
			}
		});
		// Grows from nothing to full size about its bottom centre over 200 ms, so the bubble
		// appears to rise from the marker.
		popup = new ScaleAnimation(0f, 1f, 0, 1f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		popup.setInterpolator(new AccelerateInterpolator());
		popup.setDuration(200);
		rl_bubble.setAnimation(popup);

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setClickListener() {

	}

	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
		
		 // Paired with MobclickAgent.onResume in onResume for session tracking.
		 MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.planner_home_back:
			imm.hideSoftInputFromWindow(et_locate.getWindowToken(), 0);
			// Finishing waits 500 ms, giving the keyboard time to close first.
			myHandler.sendEmptyMessageDelayed(FINISH_DELAY, 500);
			break;
		case R.id.del_desc:
			// Clearing enters typing mode, so the empty text also runs the text watcher's empty
			// branch, which hides the list and restores the marker and map tools.
			clear = true;
			et_ontouch = true;
			et_locate.setText("");
			lv_desc.setVisibility(View.GONE);
			et_locate.requestFocus();
			imm.showSoftInput(et_locate, 0);
			iv_center_men.setVisibility(View.VISIBLE);
			super.showMapTools();
			break;
		case R.id.btn_speak:
			et_ontouch = true;
			// Without a voice connection, the recognizer is registered again instead of opening
			// the dialog.
			if(Session.voiceConnected){
				isResult = false;
				 recognizerDialog.setListener(mRecoListener);
				 // Passes the current city name as the search area for place-name recognition.
				 recognizerDialog.setEngine("poi", "search_area=" + Session.currentCity.getCityName() + ",vad_bos=4000,vad_eos=2000", null); 
				 recognizerDialog.show();
			}else{
				JourneyPlannerHelper.logoutSpeecher();
				JourneyPlannerHelper.registerSpeecher(this);
			}
			MobclickAgent.onEvent(this, "voice recognize click");
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// Touching desc_base leaves typing mode; touches on the title and location bar are
		// consumed so they do not reach views below.
		switch (v.getId()) {
		case R.id.desc_base:
			et_ontouch = false;
			imm.hideSoftInputFromWindow(et_locate.getWindowToken(), 0);
			focus_hidden.requestFocus();
			break;
		case R.id.rl_title:
		case R.id.ll_located:
			consumed = true;
		}
		return consumed;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes at once on the first press; repeats from a held key go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK
	              && event.getRepeatCount() == 0)
	        {
			finish();
			return true;
	       }else{
			return super.onKeyDown(keyCode, event);
	    	   
	       }
	}
	
	
	@Override
	public void onMapLoaded() {
		
		super.onMapLoaded();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		super.onCameraChangeFinish(cameraPosition);
		// After the first stop, each camera stop outside the follow modes takes the point under
		// the marker, (screenWidth/2, footPoint), as the new candidate. It then schedules a
		// reverse geocode 500 ms later on a timer thread.
		if(!firstMove){
			if(mapDisplayMode == MapDisplayMode.FOLLOW_ANGLE || mapDisplayMode == MapDisplayMode.FOLLOW)
			return;
			MobclickAgent.onEvent(JourneyPlannerLocateActivity.this, "drag map");
			
			Projection projection = aMap.getProjection();
			if(projection != null)
			{
				final com.amap.api.maps.model.LatLng latLng = projection.fromScreenLocation(new Point(screenWidth/2, footPoint));
				centerPoint = new LatLng(latLng.latitude,latLng.longitude);
				delayRequest = new Timer();
				delayRequest.schedule(new TimerTask() {
					@Override
					public void run() {
						// Gives the timer thread a looper; the loop() call below keeps the thread
						// alive until the reply callback quits it.
						Looper.prepare();
						final Looper looper = Looper.myLooper();
						
						//逆地址信息
						GeocodeSearch geocoder = new GeocodeSearch(JourneyPlannerLocateActivity.this);
						geocoder.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
							
							@Override
							public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
								// One reply per query: the timer thread's looper ends after it.
								looper.quit();
								// Any non-zero code posts nothing, so the bubble stays hidden
								// after the drag.
								if(rCode == 0){
									if (result != null && result.getRegeocodeAddress()!= null && result.getRegeocodeAddress().getFormatAddress()!= null) {
										LOG.info("poi address :"+result.getRegeocodeAddress().getFormatAddress()+","+"city :"+result.getRegeocodeAddress().getCity()+",session"+Session.currentCity.getCityName());
										RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
										//city out of city
										if(!regeocodeAddress.getFormatAddress().contains(Session.currentCity.getCityName())){
											Message msg = new Message();
											msg.what = HANDLER_MSG_LOCATE_BACK;
											msg.obj = resources.getString(R.string.jpl_outof_city);
											myHandler.sendMessage(msg);
											return;
										}
										double lat = centerPoint.getLatitude();
										double lng = centerPoint.getLongitude();
										// Only points inside the city become the fallback for
										// later out-of-city drags.
										cachedLatLng = new com.amap.api.maps.model.LatLng(lat, lng);
										String fullAdd = regeocodeAddress.getFormatAddress();
										
										//remove longer province
										if(fullAdd.indexOf(regeocodeAddress.getProvince())!=-1){
											fullAdd = fullAdd.substring(regeocodeAddress.getProvince().length());
										}
										//remove longer city
										if(fullAdd.indexOf(regeocodeAddress.getCity())!=-1){
											fullAdd = fullAdd.substring(regeocodeAddress.getCity().length());
										}
									
										name = fullAdd+resources.getString(R.string.nearby);
									}else{
										name = getResources().getString(R.string.unknow_address);
									}
									Message msg = new Message();
									msg.what = JUMP_POI_NOTICE;
									msg.obj = name;
									myHandler.sendMessage(msg);
								}
							}
							
							@Override
							public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
								
							}
						});
						LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
						// Looks within 200 metres of the projected point, using AMap coordinates.
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
						geocoder.getFromLocationAsyn(query);
						
											
						Looper.loop();
					}
				}, 500);
			
			}
				
		}else{
			// The first stop follows the initial centring: it drops the touch mask and opens
			// typing mode instead of geocoding.
			firstMove = false;
			jp_rl_map.removeView(desc_map_mask);
			showInput();
		}
	}


	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// While the camera moves after the first stop, the bubble hides, any pending geocode is
		// cancelled, and typing mode ends with the keyboard closed, so the reply for the final
		// position can fill the field.
		super.onCameraChange(cameraPosition);
		if(!firstMove){
			if(rl_bubble.getVisibility() == View.VISIBLE)rl_bubble.setVisibility(View.GONE);
			
			if(delayRequest != null){
				delayRequest.cancel();
				delayRequest = null;
			}
			if(et_ontouch){
				et_ontouch = false;
				imm.hideSoftInputFromWindow(et_locate.getWindowToken(),0);
				focus_hidden.requestFocus();
			}
			
		}
	}
	
}

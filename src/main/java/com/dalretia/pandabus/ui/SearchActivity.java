/*
 * Lets the user search bus routes or stops by name, switching between the two modes with a sliding
 * cover over two tabs. Queries go out through MessageSender, and replies come back on the four
 * receiver callbacks that are registered in onResume and unregistered in onPause. Each callback
 * only posts its payload to myHandler, which fills the list, opens RouteDetailActivity at the
 * nearest stop of a chosen route, or slides in a panel listing the routes through a chosen stop.
 * isRouteSearch picks the mode, and the routes, stops and routeStops lists back the adapters and
 * are indexed by click position. Past searches are read from and written to local history
 * databases.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.RouteSearchHelper;
import com.dalretia.pandabus.helper.StopSearchHelper;
import com.dalretia.pandabus.protocol.client.RGRL_V1;
import com.dalretia.pandabus.protocol.client.RGRS_V1;
import com.dalretia.pandabus.protocol.client.RGSL_V1;
import com.dalretia.pandabus.protocol.client.RGSRL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.GrslInfo;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.RouteInfo;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.protocol.vo.StopInfo;
import com.dalretia.pandabus.ui.adapter.GsrlAdapter;
import com.dalretia.pandabus.ui.adapter.RouteSearchAdapter;
import com.dalretia.pandabus.ui.adapter.StopSearchAdapter;
import com.dalretia.pandabus.ui.common.HanYuPInYinUtils;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.RouteSeachHistoryDbUtil;
import com.dalretia.pandabus.ui.db.StopSeachHistoryDbUtil;
import com.dalretia.pandabus.ui.msg.GrlListener;
import com.dalretia.pandabus.ui.msg.GrsListener;
import com.dalretia.pandabus.ui.msg.GslListener;
import com.dalretia.pandabus.ui.msg.GsrlListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.RouteSearch;
import com.dalretia.pandabus.ui.vo.StopSearch;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The receiver callbacks below never touch views directly; they wrap their result in a Message so
 * that all list and view changes happen in myHandler.handleMessage.
 */
public class SearchActivity extends BaseActivity implements GrlListener,GrsListener,GslListener,GsrlListener{	
	
	private TextView tv_search_route;
	private TextView tv_search_stop;
	
	private RelativeLayout search_detail;
	
	private ListView lv_search;	
	private EditText et_search;
	
	/**
	 * Kept from findViews so onSearchDone can hide the keyboard before sending a query.
	 */
	private InputMethodManager imm;
	
	private Resources resources;
	
	/**
	 * Inflated once in initInflateView, but only added over the content on the first non-null
	 * MSG_GSRL reply.
	 */
	private View gsrl_search;//二次搜索
	private Button gsrl_back;
	private TextView gsrl_title;
	
	private Button clear_search_history;
	private GsrlAdapter gsrlAdapter;
	
	/**
	 * Values for Message.what: MSG_RGL carries a route search reply, MSG_STOP_LIST a single route,
	 * MSG_GSL a stop search reply and MSG_GSRL the routes through one stop.
	 */
	private final int MSG_RGL = 1;
	private final int MSG_STOP_LIST = 2;
	private final int MSG_GSL = 3;
	private final int MSG_GSRL = 4;
		
	private static final FFLog LOG = FFLog.getLogInstance(SearchActivity.class);
	
	private UIMessageHandler msgHandler;
	
	/**
	 * True in route mode and false in stop mode; it decides whether a list click indexes routes or
	 * stops, and whether a query sends GRL or GSL.
	 */
	private Boolean isRouteSearch = true;
	
	private boolean isSoftKeyTrigger;
	private StopSearchAdapter stopAdapter;
	private RouteSearchAdapter routeSearchAdapter;
	private TextView tv_search_cover;
	
	private MessageSender sender;
	/**
	 * Null at start and after every mode switch, so the first query in a mode always passes the
	 * repeat check in onSearchDone.
	 */
	private String lastInput;
	
	/**
	 * The cover's margin holds the committed mode: leftMargin 0 means route search and leftMargin
	 * moveRange means stop search.
	 */
	private RelativeLayout.LayoutParams coverRlp;
	private int leftMargin;
	/**
	 * moveDiv is the drag offset built up since touch down, kept within [-moveRange, 0] from the
	 * stop position or [0, moveRange] from the route position.
	 */
	private float lastMotionX;
	private float moveDiv;
	private int moveRange;
	
	private static final int SEND = 66;
	

	/**
	 * Each list is sorted in place before its adapter is built, so a click position indexes the
	 * field directly.
	 */
	private List<StopInfo> stops;
	private List<RouteInfo> routes;
	private List<GrslInfo> routeStops;
	/**
	 * Index into stops of the stop whose routes were last requested; -1 until the first stop is
	 * clicked.
	 */
	private int currentStop = -1;
	
	private static final int NEXT = 20;
	
	/**
	 * False only while the stop-routes panel is showing; the panel's touch listener and onKeyDown
	 * act on it then.
	 */
	private boolean animateBack = true;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		super.onCreate(savedInstanceState);
		super.addMenuButton(null, R.id.search_detail);
		// Receivers are registered with this shared handler in onResume, not here.
		msgHandler = UIMessageHandler.getInstance();
		MobclickAgent.onEvent(this, "Route Search");
	};
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// All four receivers are dropped while paused and registered again in onResume, so no
		// reply reaches this activity in between.
		msgHandler.unregisterGrlReceiver();
		msgHandler.unregisterGrsReceiver();
		msgHandler.unregisterGsrlReceiver();
		msgHandler.unregisterGslReceiver();
		// A reply that comes while paused is dropped and would never clear the guard.
		isSoftKeyTrigger = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		Session.addActivityInfoList(this);
		msgHandler.registerGrlReceiver(this);	
		msgHandler.registerGrsReceiver(this);
		msgHandler.registerGslReceiver(this);
		msgHandler.registerGsrlReceiver(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
    /**
     * animLeftIn slides the stop-routes panel in and animRightOut slides it out.
     */
    Animation animLeftOut, animLeftIn, animRightOut, animRightIn;
    
	@Override
	protected void initialVariable() {
		sender = MessageSender.getInstance(this);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		animRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		animRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		resources = getResources();
		
	}

	@Override
	protected void findViews() {
		tv_search_route = (TextView)findViewById(R.id.tv_search_route);
		tv_search_stop = (TextView)findViewById(R.id.tv_search_stop);
		search_detail = (RelativeLayout)findViewById(R.id.search_detail);
		
		tv_search_cover = (TextView)findViewById(R.id.tv_search_cover);
		
		// moveRange is the cover's layout width, so the cover moves by exactly its own width
		// between the two tabs.
		coverRlp = (RelativeLayout.LayoutParams) tv_search_cover.getLayoutParams();
		moveRange = coverRlp.width;
		tv_search_cover.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					tv_search_cover.setText("");
					lastMotionX = event.getX();
				}
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					// The new offset is the stored offset plus the movement since the last event;
					// e.g. with moveRange 200 and the cover at the stop position, dragging 60 px
					// left gives div -60.
					float div = moveDiv + event.getX() - lastMotionX;
					// From the stop position only leftward offsets are taken and from the route
					// position only rightward ones; an out-of-range move is ignored, but
					// lastMotionX still advances.
					if(coverRlp.leftMargin==moveRange && div >= -moveRange && div<=0){//坐标在移动范围内
						moveDiv = div;
						moveLandscape(moveDiv,moveDiv);
					}else if(coverRlp.leftMargin==0 && div >= 0 && div <= moveRange){
						moveDiv = div;
						moveLandscape(moveDiv,moveDiv);
					}
					lastMotionX = event.getX();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					tv_search_cover.clearAnimation();
					// Release snaps past half the range; with moveRange 200, moveDiv -120 is below
					// -100 and switches to route mode, while -80 leaves the margin as it was.
					if(moveDiv < -moveRange/2){
						leftMargin = 0;
					}else if(moveDiv > moveRange/2){
						leftMargin = moveRange;
					}else{
						leftMargin = coverRlp.leftMargin;
					}
					coverRlp.leftMargin = leftMargin;
					tv_search_cover.setLayoutParams(coverRlp);
					lastMotionX = 0;
					moveDiv = 0;
					isRouteSearch = (leftMargin==0?true:false);
					// Runs even when the mode did not change, which clears the input and reloads
					// that mode's history.
					afterAnimationEnd();
				}
				return true;
			}
		});
		
		lv_search = (ListView)findViewById(R.id.lv_search);
		
		lv_search.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// routes is the same list the adapter shows, so position maps straight to the
					// clicked route; the MSG_STOP_LIST reply then opens its detail.
					if(isRouteSearch){
						MobclickAgent.onEvent(SearchActivity.this, "route search table cell click");
						LOG.debug(position+"");
						sendGRS(routes.get(position).getRouteId());
						
					}else{
						// currentStop must be set before sendGSRL, because both sendGSRL and the
						// MSG_GSRL branch read stops.get(currentStop).
						currentStop = position;
						sendGSRL();
						StopSeachHistoryDbUtil helper = new StopSeachHistoryDbUtil(SearchActivity.this);
						// Stop history is written at click time, while route history is written
						// only when the GRS reply arrives.
						helper.addStopSearch(StopSearchHelper.convertSsFromStopInfo(stops.get(position)));//记录搜索历史
						helper.closeDataBase();
					}
			}
		});
		
		lv_search.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Moving focus to the list and hiding the keyboard on any touch; returning false
				// leaves scrolling and item clicks to the list.
				lv_search.requestFocus();
				InputMethodManager imm = (InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				return false;
			}
		});
		et_search = (EditText)findViewById(R.id.et_search);
		et_search.setTypeface(Session.face);
		imm = (InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Both this listener and the key listener pass their code to onSearchDone and return
		// false, so default handling still runs.
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				onSearchDone(actionId);
				return false;
			}
		});
		
		et_search.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				onSearchDone(keyCode);
				return false;
			}
		});
		
		clear_search_history = (Button)findViewById(R.id.clear_search_history);
		clear_search_history.setTypeface(Session.face);
		
		// Route mode is the starting mode, so its history fills the list first; an empty history
		// brings up the keyboard instead of the clear button.
		RouteSeachHistoryDbUtil helper = new RouteSeachHistoryDbUtil(this);
		List<RouteSearch> history = helper.getAllHistory();
		buildListAdapter(routes = RouteSearchHelper.convertRouteFromRs(history));
		if(routes==null || routes.isEmpty()){
			showInput();
		}else{
			clear_search_history.setVisibility(View.VISIBLE);
		}
		helper.closeDataBase();
		// Must run before setClickListener, which dereferences gsrl_back, a view that exists only
		// after the panel is inflated.
		initInflateView();
	}
	
	void onSearchDone(int code){
		// code is a key code when called from the key listener and an editor action id when called
		// from the editor listener, so both kinds are tested together. isSoftKeyTrigger blocks the
		// second call from one key press until the MSG_RGL or MSG_GSL reply, or onPause, clears it.
		if((code==SEND || code==NEXT || code==EditorInfo.IME_ACTION_NEXT || code==EditorInfo.IME_ACTION_DONE) && (!isSoftKeyTrigger)){
			MobclickAgent.onEvent(SearchActivity.this, "route search key value");
			String content = et_search.getText().toString().trim();
			// The query must be non-empty and differ from lastInput; e.g. pressing the key again
			// on "K1" after searching "K1" does nothing, and changing it to "K2" sends.
			if(!"".equals(content) && !"".equals(lastInput) && (!content.equals(lastInput))){//键盘事件
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				
				if(isRouteSearch){
					sendGRL();
				}else{
					sendGSL();
				}
				
				// Results replace the history list, so the clear-history button is hidden.
				if(clear_search_history.getVisibility()==View.VISIBLE){
					clear_search_history.setVisibility(View.GONE);
				}
				
				lastInput = content;
				// A route search without a city code sends nothing, so no reply would clear it.
				isSoftKeyTrigger = !isRouteSearch || Session.currentCity.getCityCode() != null;
			}
		}
	}
	
	
	/**
	 * Flips animateBack to true and slides the panel out; at start it re-enables the input and
	 * tabs that the slide-in disabled, and at end it hides the back button and route list while
	 * the panel view stays attached for reuse.
	 */
	void animateBack(){
		animateBack = !animateBack;
		gsrl_search.startAnimation(animRightOut);
		animRightOut.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				et_search.setEnabled(true);
				tv_search_stop.setEnabled(true);
				tv_search_route.setEnabled(true);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				gsrl_back.setVisibility(View.GONE);
				lv_gsrl.setVisibility(View.GONE);
			}
		});
	}
	
	ListView lv_gsrl;
	/**
	 * Builds the stop-routes panel once; its touch listener returns !animateBack, so touches are
	 * consumed while the panel is showing and do not reach the views beneath it.
	 */
	void initInflateView(){
		gsrl_search = LayoutInflater.from(this).inflate(R.layout.gsrl_search, null);
		gsrl_search.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return !animateBack;
			}
		});
		gsrl_title = findTextViewInflateView(gsrl_search,R.id.gsrl_title);
		gsrl_back = (Button)gsrl_search.findViewById(R.id.gsrl_back);
		lv_gsrl = (ListView)gsrl_search.findViewById(R.id.lv_gsrl);
		lv_gsrl.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MobclickAgent.onEvent(SearchActivity.this, "stop search detail table cell click");
				// routeStops was sorted in place before GsrlAdapter was built, so position indexes
				// the clicked row.
				GrslInfo grsl = routeStops.get(position);
				SearchActivity.this.position = position;
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this , RouteDetailActivity.class);
				List<Map<String,NearbyStopInfo>> nearbyStops = new ArrayList<Map<String,NearbyStopInfo>>();
				NearbyStopInfo nsi = new NearbyStopInfo();
				nsi.setArrivalTime("");
				nsi.setBusId("");
				
				// Distance is measured from the device location when in the current city and from
				// the city's own coordinates otherwise, then truncated to whole units.
				double lat,lng;
				if(Session.isInCurrentCity){
					lat = Session.currentLocation.getLatitude();
					lng = Session.currentLocation.getLongitude();
				}else{
					lat = Session.currentCity.getLatitude();
					lng = Session.currentCity.getLongitude();
				}
				
				int distance = (int)Utils.getDistanceByLocation(lat, lng, grsl.getStopLat(), grsl.getStopLng());
				
				nsi.setDestination(grsl.getDirection());
				nsi.setDistance(distance);
				nsi.setLatitude(grsl.getStopLat());
				nsi.setLongitude(grsl.getStopLng());
				nsi.setLive(false);
				nsi.setRouteId(grsl.getRouteId());
				nsi.setRouteName(grsl.getRouteName());
				nsi.setStopId(grsl.getStopId());
				nsi.setStopSequence(grsl.getStopSequence());
				nsi.setStopShortName(grsl.getStopName());
				nsi.setUnit("");
				
				Map<String,NearbyStopInfo> map = new HashMap<String,NearbyStopInfo>();
				// RouteDetailActivity gets a one-element list keyed "up" and position 0, so the
				// chosen stop is the one it shows.
				map.put("up",nsi);
				nearbyStops.add(map);
				intent.putExtra("nearbystops", (Serializable)nearbyStops);
				intent.putExtra("position", 0);
				intent.putExtra("routeFlag", "up");
				intent.putExtra("drawWalkPath", false);
				intent.putExtra("isNotComeFromHome", true);
				
				startActivity(intent);	
			}
		});
	}
	
	
	/**
	 * Called when the current mode has no history, so the user can start typing at once.
	 */
	private void showInput(){
		et_search.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Scans the stops in a line and keeps the closest to the reference point; between < 0 marks
	 * the first stop. Distances 300, 120 and 120 give index 1, since ties keep the earlier stop.
	 * Returns -1 for a null route or no stops.
	 */
	int getNearestStopIndex(Route route){
		if(route==null){
			return -1;
		}
		List<Stop> stops = route.getStops();
		int index = -1;
		if(stops!=null && stops.size()>0){
			double between = -1;
			for(int i=0;i<stops.size();i++){
				Stop stop = stops.get(i);					
				double lat,lng;
				if(Session.isInCurrentCity){
					lat = Session.currentLocation.getLatitude();
					lng = Session.currentLocation.getLongitude();
				}else{
					lat = Session.currentCity.getLatitude();
					lng = Session.currentCity.getLongitude();
				}
				if(between<0){
					between = Utils.getDistanceByLocation(lat, lng, stop.getLatitude(), stop.getLongitude());
					index = i;
				}else{
					double currentBetween = Utils.getDistanceByLocation(lat, lng, stop.getLatitude(), stop.getLongitude());
					if(between>currentBetween){
						between = currentBetween;
						index = i;
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Without a city code nothing is sent and no loading view is shown; onSearchDone then leaves
	 * isSoftKeyTrigger false.
	 */
	void sendGRL(){		
		String cityCode = Session.currentCity.getCityCode();
		if(cityCode!=null){
			LoadingView.showLoading(false, this,null);
			sender.sendGRL(cityCode,"","",et_search.getText().toString().trim());
		}
	}
	
	/**
	 * The loading view shown here is hidden in the MSG_STOP_LIST branch.
	 */
	void sendGRS(int routeId){
		LoadingView.showLoading(false,this, null);
		sender.sendGRS(Session.currentCity.getCityCode(),"","",routeId);
	}
	
	void sendGSL(){
		LoadingView.showLoading(false, this,null);
		sender.sendGSL(Session.currentCity.getCityCode(), "","", et_search.getText().toString());
	}
	
	/**
	 * Sends the name of stops[currentStop], so currentStop must be a valid index; no loading view
	 * is shown for this request.
	 */
	void sendGSRL(){
		sender.sendGSRL(Session.currentCity.getCityCode(),"","",stops.get(currentStop).getStopName());		
	}
	
	/**
	 * Sorts the list in place by the String2Alpha key of each stop name, so the stops field and
	 * the adapter share one order; callers pass an empty list instead of null.
	 */
	void buildStopsAdapter(List<StopInfo> stops){
		Collections.sort(stops, new Comparator<StopInfo>() {
			public int compare(StopInfo o1, StopInfo o2) {
				return HanYuPInYinUtils.String2Alpha(o1.getStopName()).compareTo(HanYuPInYinUtils.String2Alpha(o2.getStopName()));
			}
		});
		
		stopAdapter = new StopSearchAdapter(SearchActivity.this, stops);
		lv_search.setAdapter(stopAdapter);
	}
	
	protected void setClickListener() {
		clear_search_history.setOnClickListener(this);
		gsrl_back.setOnClickListener(this);
		tv_search_route.setOnClickListener(this);
		tv_search_stop.setOnClickListener(this);
	}
	
	/**
	 * A tab click for the mode already active returns at once; otherwise the mode flips and
	 * handleSearchClick animates the cover.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gsrl_back:
			animateBack();
			break;
		case R.id.tv_search_route:
			if(isRouteSearch){
				return;
			}
			isRouteSearch = true;
			handleSearchClick();
			break;
		case R.id.tv_search_stop:
			if(!isRouteSearch){
				return;
			}
			isRouteSearch = false;
			handleSearchClick();
			break;
		case R.id.clear_search_history:
			// Clearing empties both the in-memory list and the history table of the current mode
			// only.
			if(isRouteSearch){//线路搜索
				routes = new ArrayList<RouteInfo>();
				buildListAdapter(routes);
				RouteSeachHistoryDbUtil helper = new RouteSeachHistoryDbUtil(SearchActivity.this);
				helper.clearRouteSearchHistory();
				helper.closeDataBase();
			}else{
				stops = new ArrayList<StopInfo>();
				buildStopsAdapter(stops);
				StopSeachHistoryDbUtil helper = new StopSeachHistoryDbUtil(SearchActivity.this);
				helper.clearStopSearchHistory();
				helper.closeDataBase();
			}
			clear_search_history.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * With fromX equal to toX this holds the cover at a fixed offset through fillAfter, so the 500
	 * ms duration changes nothing; the layout margin is only changed on release.
	 */
	void moveLandscape(float fromX,float toX){
		TranslateAnimation translate = new TranslateAnimation(fromX, toX, 0, 0);
		translate.setFillEnabled(true);
		translate.setFillAfter(true);
		translate.setDuration(500);
		tv_search_cover.startAnimation(translate);
	}	
	
	/**
	 * Sets the final margin first, then animates from the old spot; in route mode the margin
	 * becomes 0 and the translation starts at +moveRange, so the cover appears to slide left into
	 * place before afterAnimationEnd runs after 200 ms.
	 */
	void handleSearchClick(){
		tv_search_cover.setText("");
		int fromX,toX;
		if(isRouteSearch){
			fromX = moveRange;
			toX = 0;
			coverRlp.leftMargin = 0;
		}else{
			fromX = -moveRange;
			toX = 0;
			coverRlp.leftMargin = moveRange;
		}
		
		tv_search_cover.setLayoutParams(coverRlp);
		
		TranslateAnimation translate = new TranslateAnimation(fromX, toX, 0, 0);
		translate.setFillEnabled(true);
		translate.setFillAfter(true);
		translate.setDuration(200);
		translate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				afterAnimationEnd();
			}
		});
		tv_search_cover.startAnimation(translate);
	}
	
	/**
	 * Resets the input and lastInput for the new mode and loads that mode's history into the list;
	 * stop mode decides on the clear button from the raw history rows.
	 */
	void afterAnimationEnd(){
		et_search.setText("");
		lastInput = null;
		clear_search_history.setVisibility(View.GONE);
		List<StopSearch> all;
		StopSeachHistoryDbUtil stopHelper = null;
		if(isRouteSearch){
			tv_search_cover.setText("线路搜索");
			et_search.setHint(getString(R.string.input_address_search));
			RouteSeachHistoryDbUtil routeHelper = new RouteSeachHistoryDbUtil(SearchActivity.this);
			List<RouteSearch> history = routeHelper.getAllHistory();
			
			routeHelper.closeDataBase();
			buildListAdapter(routes = RouteSearchHelper.convertRouteFromRs(history));
			if(routes==null || routes.isEmpty()){
				showInput();
			}else{
				clear_search_history.setVisibility(View.VISIBLE);
			}
		}else{
			tv_search_cover.setText("站点搜索");
			et_search.setHint(getString(R.string.input_stop_search));
			stopHelper = new StopSeachHistoryDbUtil(SearchActivity.this);
			all = stopHelper.getAllHistory();
			
			stopHelper.closeDataBase();
			stops = StopSearchHelper.convertStopsFromSS(all);//读取历史记录
			buildStopsAdapter(stops);
			if(!all.isEmpty()){
				clear_search_history.setVisibility(View.VISIBLE);
			}else{
				showInput();
			}
		}
	}
	
	/**
	 * A null reply posts a null list, which the MSG_RGL branch turns into an error toast and an
	 * empty list.
	 */
	public void onReceiveGrl(Protocols protocol, RGRL_V1 grl) {		
		 Message msg = new Message();
		 msg.what = MSG_RGL;
		 msg.obj = grl!=null?grl.getRoutes():null;
		 myHandler.sendMessage(msg); 
	}	
	
	/**
	 * Sorts routes in place by the String2Alpha key of each route name before wrapping them, so
	 * click positions match the list; the list must not be null.
	 */
	void buildListAdapter(List<RouteInfo> routes){
		Collections.sort(routes, new Comparator<RouteInfo>() {
			public int compare(RouteInfo o1, RouteInfo o2) {
				return HanYuPInYinUtils.String2Alpha(o1.getRouteName()).compareTo(HanYuPInYinUtils.String2Alpha(o2.getRouteName()));
			}
		});
		
		routeSearchAdapter = new RouteSearchAdapter(SearchActivity.this, routes);
		lv_search.setAdapter(routeSearchAdapter);
	}
	
	private int position = -1;
	
	/**
	 * A null reply or route is only logged, and no MSG_STOP_LIST is posted.
	 */
	public void onReceivedGrs(Protocols protocol, RGRS_V1 grs) {
		if(grs==null){
			LOG.warn("grs is null");
			return;
		}
		if(grs.getRoute()==null){
			LOG.warn("route is null");
			return;
		}
		LOG.debug("route name"+grs.getRoute().getRouteName());
		Message msg = new Message();
		msg.what = MSG_STOP_LIST;
		msg.obj = grs.getRoute();
		myHandler.sendMessage(msg);
	}	
	
	public void onReceivedGsrl(Protocols protocol, RGSRL_V1 gsrl) {		
		Message msg = new Message();
		msg.what = MSG_GSRL;
		msg.obj = gsrl!=null?gsrl.getRoutes():null;
		myHandler.sendMessage(msg);
	}
	
	public void onReceivedGsl(Protocols protocol, RGSL_V1 gsl) {
		Message msg = new Message();
		msg.what = MSG_GSL;
		msg.obj = gsl!=null?gsl.getStops():null;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper and every branch below
	 * runs on the UI thread.
	 */
	Handler myHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RGL:
				LoadingView.hideLoading();
				// Clears the guard set in onSearchDone so the next query can be sent.
				isSoftKeyTrigger = false;
				routes = (List<RouteInfo>)msg.obj;
				if(routes==null){
					ToastView.showErrorToast(SearchActivity.this, resources.getString(R.string.empty_route));
					routes = new ArrayList<RouteInfo>();
				}				
				buildListAdapter(routes);
				break;
				
			case MSG_STOP_LIST:
				LoadingView.hideLoading();
				Route route = (Route)msg.obj;
				if(route==null){
					ToastView.showErrorToast(SearchActivity.this, getResources().getString(R.string.connect_timeout));
					break;
				}
				// A route enters the history only once its details arrive.
				RouteSeachHistoryDbUtil helper = new RouteSeachHistoryDbUtil(SearchActivity.this);
				helper.addRouteSearch(RouteSearchHelper.convertRsFromRoute(route));//记录搜索历史
				helper.closeDataBase();
				// The detail screen opens only when the route has at least one stop; it gets
				// distance 0, stop sequence -1 and the whole route object.
				int index = getNearestStopIndex(route);
				if(index!=-1){
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this , RouteDetailActivity.class);
					List<Map<String,NearbyStopInfo>> nearbyStops = new ArrayList<Map<String,NearbyStopInfo>>();
					NearbyStopInfo nsi = new NearbyStopInfo();
					nsi.setArrivalTime("");
					nsi.setBusId("");
					Stop stop = route.getStops().get(index);
					nsi.setDestination(route.getDestination());
					nsi.setDistance(0);
					nsi.setLatitude(stop.getLatitude());
					nsi.setLongitude(stop.getLongitude());
					nsi.setLive(false);
					nsi.setRouteId(route.getRouteId());
					nsi.setRouteName(route.getRouteName());
					nsi.setStopId(stop.getStopId());
					nsi.setStopSequence(-1);
					nsi.setStopShortName(stop.getStopName());
					nsi.setUnit("");
					Map<String,NearbyStopInfo> map = new HashMap<String,NearbyStopInfo>();
					map.put("up",nsi);
					nearbyStops.add(map);
					intent.putExtra("nearbystops", (Serializable)nearbyStops);
					intent.putExtra("position", 0);
					intent.putExtra("routeFlag", "up");
					intent.putExtra("drawWalkPath", false);
					intent.putExtra("showDistance", false);
					intent.putExtra("isNotComeFromHome", true);
					
					intent.putExtra("route", (Serializable)route);
					
					startActivity(intent);	
				}
				break;
				
			case MSG_GSRL:
				MobclickAgent.onEvent(SearchActivity.this, "Stop Search Detail");
				routeStops = (List<GrslInfo>)msg.obj; 
				if(routeStops!=null){
					// Marks the panel as showing, which enables its touch blocking and the
					// back-key slide-out.
					animateBack = false;
					gsrl_title.setText(stops.get(currentStop).getStopName());
					Collections.sort(routeStops, new Comparator<GrslInfo>() {

						public int compare(GrslInfo o1, GrslInfo o2) {
							return HanYuPInYinUtils.String2Alpha(o1.getRouteName()).compareTo(HanYuPInYinUtils.String2Alpha(o2.getRouteName()));
						}
					});
					gsrlAdapter = new GsrlAdapter(SearchActivity.this, routeStops);
					lv_gsrl.setAdapter(gsrlAdapter);
					animLeftIn.setAnimationListener(new AnimationListener() {
						
						public void onAnimationStart(Animation arg0) {
							et_search.setEnabled(false);
							tv_search_stop.setEnabled(false);
							tv_search_route.setEnabled(false);
							gsrl_back.setVisibility(View.VISIBLE);
							lv_gsrl.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation arg0) {}
						public void onAnimationEnd(Animation arg0) {}
					});
					// The panel is added to the content only the first time; later replies reuse
					// the attached view.
					if(gsrl_search.getParent()==null){
						addContentView(gsrl_search, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					}
					gsrl_search.startAnimation(animLeftIn);				
				}else{
					ToastView.showErrorToast(SearchActivity.this, resources.getString(R.string.empty_route));
				}
				break;
				
			case MSG_GSL:
				LoadingView.hideLoading();
				stops = (List<StopInfo>)msg.obj;
				if(stops==null){
					stops = new ArrayList<StopInfo>();
					ToastView.showErrorToast(SearchActivity.this, resources.getString(R.string.empty_stop));	
				}				
				buildStopsAdapter(stops);
				// Cleared only after the stop list is rebuilt, so a second key event cannot send
				// GSL before this reply is handled.
				isSoftKeyTrigger = false;
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press (repeat count 0) while the panel is showing slides it out and is
		// consumed there.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(!animateBack){
				animateBack();
				return true;
			}
			return false;
		} 
		return super.onKeyDown(keyCode, event);
	}
}

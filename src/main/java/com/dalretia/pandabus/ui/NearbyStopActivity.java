/*
 * Shows the bus stops near a chosen point and keeps their arrival times current. A GNS request
 * sends the point to the server, and onReceivedGns passes the reply through the handler, which
 * builds nearbyStopsList, marks favourite stops, sorts the rows and restarts a 15-second timer.
 * Each timer tick collects the live stops and sends a GNSLD request; onReceivedGnsld writes the
 * returned arrival times into the visible cells and into the row data. Swipe gestures flip a row
 * between its "up" and "down" direction or reveal a favourite button. A popup changes the point to
 * a searched address, the GPS fix or a saved history entry. A first-use tutorial overlay, timeout
 * checks and reverse geocoding (used when no stops come back) share the static Session state with
 * the rest of the app.
 */
package com.dalretia.pandabus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.RouteArriveInfo;
import com.dalretia.pandabus.ui.adapter.ChangeLocationAdapter;
import com.dalretia.pandabus.ui.adapter.NearbyStopAdapter;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.MyAnimationDrawable;
import com.dalretia.pandabus.ui.common.NearbyStopComparator;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.TutorialManager;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.db.FavstopMgmtDbUtil;
import com.dalretia.pandabus.ui.db.LocationHistoryDbUtil;
import com.dalretia.pandabus.ui.db.SupportCityDbUtil;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;
import com.dalretia.pandabus.ui.enums.HandlerMessage;
import com.dalretia.pandabus.ui.http.AutoNaviGeocoderService;
import com.dalretia.pandabus.ui.http.GeocoderCallbackListener;
import com.dalretia.pandabus.ui.map.AMapUtil;
import com.dalretia.pandabus.ui.msg.GnsListener;
import com.dalretia.pandabus.ui.msg.GnsldListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.AlarmStop;
import com.dalretia.pandabus.ui.vo.FavoriteStop;
import com.dalretia.pandabus.ui.vo.LocationHistory;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.ImageDialog;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.MenuView;
import com.dalretia.pandabus.widget.OnSwipeItemListener;
import com.dalretia.pandabus.widget.RefreshableListView;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives GNS and GNSLD replies and swipe callbacks for the list. Work that runs on background
 * threads reaches the UI through the handler field or runOnUiThread.
 */
public class NearbyStopActivity extends BaseListActivity implements GnsListener,GnsldListener,OnSwipeItemListener{
	/**
	 * Swipe threshold in pixels for 100 density-independent units, set in onCreate.
	 */
	static int REL_SWIPE_MAX_OFF_PATH;
	private static final FFLog LOG=FFLog.getLogInstance(NearbyStopActivity.class);
	private View changeLocView;
	/**
	 * Rows of the change-location popup: three fixed header strings at indexes 0 to 2, then saved
	 * history places, padded with empty strings. It stays null until the popup is first opened.
	 */
	private List<String> groups;
	/**
	 * Saved location history rows, reloaded from the database by getLocationHistory. Popup rows 3,
	 * 4 and 5 map to indexes 0, 1 and 2 here.
	 */
	private List<LocationHistory> locationHis;
	PopupWindow popupWindow;
	private ListView lv_changeLocation;
	ChangeLocationAdapter locAdapter;
	Button changeLocationBtn;
	private Button navigationBtn;
	LinearLayout errorLayout;
	String address;
	RefreshableListView lv_nearbyStop;
	/**
	 * True during a pull-to-refresh, so saveLocationHistory does not store the same place again
	 * when the refreshed reply arrives.
	 */
	boolean isRefresh=false;
	/**
	 * Set when any GNS reply arrives; checkTimeout uses it to tell a connection timeout from a GPS
	 * timeout.
	 */
	boolean isGnsOK=false;
	/**
	 * One map per list row, holding the "up" stop info and, when the route has one, the "down"
	 * info. After a GNS reply this is the same list object as Session.nearbyStops.
	 */
	List<Map<String,NearbyStopInfo>> nearbyStopsList;
	/**
	 * Direction last chosen for a row by go2RouteDetail or changeRouteDirection.
	 */
	String flag = "up";
	//方向
	SparseArray<String> routeDirection;
	/**
	 * Direction handed to the route detail screen; it is "up" whenever the chosen direction has no
	 * stop info.
	 */
	String routeFlag;
	Vibrator vibrator;
	/**
	 * route, stop and stopSeq are parallel lists rebuilt by findOutLiveBus: index i of each
	 * describes the same live stop sent in GNSLD.
	 */
	List<Integer> route=null;
	List<Integer> stop=null;
	List<Integer> stopSeq=null;
	NearbyStopAdapter stopAdapter;
	/**
	 * Daemon timer driving the 15-second GNSLD polling. startSendGnsld replaces it and onPause
	 * cancels it, so at most one timer polls at a time.
	 */
	Timer gnsldTimer=null;

	 /**
	  * Created lazily by showRealDialogOnce and reused; updateListViewItem dismisses it when live
	  * data arrives.
	  */
	 private ImageDialog dialog;
	 private View baseTutorial;//添加动画，必须要加入其父容器，才能显示


	 //-----------start----------
	 private ImageView iv_nearby_anim;
	 /**
	  * Top offset of the first list cell inside the top view, read from the "nearbyCellTopMargin"
	  * preference. Used as the animation strip's top margin and in the touch filter.
	  */
	 private int nearby_anim_location;
	 private RelativeLayout rl_tutorial;
	 private RelativeLayout tutorial;
	 //-----------end----------

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. changeLocationBtn, used below, is only assigned
		// in findViews.
		LOG.debug("nearby stop onCreate");
		Session.isRestoreFromBackend=false;
		setContentView(R.layout.nearby_stop_activity);
		address=getString(R.string.current_location);
		super.onCreate(savedInstanceState);
		super.addMenuButton(new MenuView.OnMenuButtonCliekListener() {
			@Override
			public void onMenuClick(Context context) {
				lv_nearbyStop.resetItem();
			}
		},R.id.nearbystop_layout);
		UIMessageHandler msgHandler=UIMessageHandler.getInstance();
		// Registers this activity for GNS replies, which then arrive in onReceivedGns.
		msgHandler.registerGnsReceiver(this);
		//按屏幕密度换算滑动距离
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    // Converts 100 dp to pixels, rounding to the nearest integer. For example, densityDpi 320
	    // gives 100*320/160 + 0.5 = 200.5, cast to 200.
	    REL_SWIPE_MAX_OFF_PATH = (int) (100*dm.densityDpi/160f + 0.5);
	    LOG.info("REL_SWIPE_MAX_OFF_PATH:"+REL_SWIPE_MAX_OFF_PATH);
		// Button text preference: first the address saved on the current city, then the city name
		// when the user is outside the current city, else the default "current location" string.
		if(Session.currentCity!=null&&Session.currentCity.getAddress()!=null){
			address=Session.currentCity.getAddress();
		}else if(!Session.isInCurrentCity){
			address=Session.currentCity.getCityName();
		}
		//切换城市后，隐含地址
		if(address.indexOf(",")!=-1){
			changeLocationBtn.setText(address.substring(0,address.indexOf(",")));
		}else{
			changeLocationBtn.setText(address);
		}

		// The first time the user is located in the current city, that city is remembered as the
		// home city.
		if(Session.isInCurrentCity&&Session.homeCity==null){
			Session.homeCity=Session.currentCity;
		}
		// A one-shot request for a fresh GNS query; the flag is cleared right after, whether or
		// not it was set.
		if(Session.isNeedRefreshNearbystop){
			sendGns2Server();
		}
		Session.isNeedRefreshNearbystop=false;
		//获取地名历史
		getLocationHistory();

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("planner_location");
		// Listens for the place picked on the address search screen; unregistered in onDestroy.
		registerReceiver(mReceiver, mIntentFilter);

		MobclickAgent.onEvent(this, "Home");
		//启动时监控实时公交开通
		if(Session.isInCurrentCity){
			checkAlarm();
		}

	}

	/**
	 * 检查是否有实时公交开通站提醒,有则加入监控
	 */
	private void checkAlarm() {
		// Loads the stored real-time opening alarms for the current city. The loaded results live
		// in the returned SparseArray, so the connection can be closed before use.
		if(Session.currentCity!=null){
			AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
			SparseArray<AlarmStop> as = alarmDB.getRealBusOpenAlarmStop(Session.currentCity.getCityCode());
			alarmDB.closeConnection();
			// Alarms are added and monitoring is started only when the monitor is not already
			// scheduled, so a repeated call while it runs adds nothing.
			if(as.size()>0&&!RealAlarmMonitor.getMonitor().isSchedule()){
				for(int i=0;i<as.size();i++){
					System.out.println("rid"+as.valueAt(i).getRouteId()+",sid"+as.valueAt(i).getStopName());
					RealAlarmMonitor.getMonitor().addRealAlarmToMonitor(as.valueAt(i));
				}
				RealAlarmMonitor.getMonitor().monitor(this);
			}
		}
	}

	/**
	 * 获取位置变更数据
	 */
	private void getLocationHistory() {
		// Replaces locationHis with a fresh list of all history rows read from the database.
		LocationHistoryDbUtil locHisDB=new LocationHistoryDbUtil(this);
		if(this.locationHis!=null&&this.locationHis.size()>0){
			this.locationHis.clear();
		}
		this.locationHis=locHisDB.getAll();
		LOG.info("this.locationHis.size()"+this.locationHis.size());
		locHisDB.closeConnection();
	}

	@Override
	protected void onResume() {
		// Preferences are initialised first because the restore task below and the tutorial code
		// read them.
		SharedPreferencesUtils.initSharedPreferencesUtils(this);

		LOG.debug("nearby stop onResume"+Session.isRestoreFromBackend);
		MenuActivity.showContentView();
		Session.currentActivity=this;
		Session.addActivityInfoList(this);

		// A change in the number of favourite stops since the last check (for example, one added
		// on another screen) posts REFRESH_NEARBY_STOP with the fresh favourites, so the rows are
		// re-marked and re-sorted.
		List<FavoriteStop> favStop = getFavStops();
		if(Session.nearbyStops!=null&&Session.favStopSize!=favStop.size()){
			Session.favStopSize = favStop.size();
			LOG.info("refresh nearby stop ");
			Message msg = new Message();
			msg.what = HandlerMessage.REFRESH_NEARBY_STOP.value();
			msg.obj = favStop;
			handler.sendMessage(msg);
		}
		// fromMain is a one-shot flag: the real-time dialog appears on the first resume after
		// coming from the main screen, and only if a live stop is listed.
		if(Session.fromMain){
			boolean hasLive=hasQdAndSzhLive();
			if(hasLive){
				showRealDialogOnce();
			}
			Session.fromMain=false;
		}
		super.onResume();
		LOG.info("reverse activity:"+Session.isRestoreFromBackend+"-Session.gpsLocated:"+Session.gpsLocated);
		// On return from the background the GPS fix is treated as stale. A 15-second CHECK_TIMEOUT
		// is armed, and the task below waits for a new fix before querying.
		if(Session.isRestoreFromBackend){
			Session.gpsLocated=false;
			//超时机制：15秒后检查定位是否成功
			handler.sendMessageDelayed(handler.obtainMessage(HandlerMessage.CHECK_TIMEOUT.value()), 15000);
			LOG.debug("reverse activity ,get nearby stops from server");
			//异步等待定位后获取附近站
			new AsyncTask<String, Integer, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					// CityChanged is true after a history place was chosen
					// (getNearbyStopByLocationHistory). In that case the city's stored coordinates
					// are queried at once instead of waiting for GPS.
					if(!SharedPreferencesUtils.getPreferencesBoolean("CityChanged", false)){
						// This polls every 500 ms on a worker thread until a GPS fix is flagged or
						// CHECK_TIMEOUT has run (or a GNS reply removed it).
						while(!Session.gpsLocated&&handler.hasMessages(HandlerMessage.CHECK_TIMEOUT.value())){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
						// If the wait ends without a fix, nothing is sent and CHECK_TIMEOUT
						// reports the GPS failure.
						if(Session.gpsLocated&&Session.gpsLocation!=null){
							sendGns2Server(Session.gpsLocation.getLatitude(), Session.gpsLocation.getLongitude());
						}
					}else{
						sendGns2Server(Session.currentCity.getLatitude(), Session.currentCity.getLongitude());
					}
					return null;
				}
			}.execute("");


		}
		// onPause cancels the timer, so polling is restarted on every resume.
		startSendGnsld();
		Session.isRestoreFromBackend=false;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		LOG.debug("nearby stop onDestroy");
		unregisterReceiver(mReceiver);
		super.onDestroy();

	}
	List<FavoriteStop> getFavStops() {
		FavstopMgmtDbUtil db = new FavstopMgmtDbUtil(this);
		List<FavoriteStop> favstop = db.getFavoriteStops();
		db.closeDataBase();
		return favstop;
	}


	@Override
	protected void onPause() {
		// Stops live polling while the page is hidden and stops any vibration pattern started by
		// changeRouteDirection.
		if (gnsldTimer != null) {
			gnsldTimer.cancel();
			gnsldTimer.purge();
		}
		gnsldTimer = null;
		vibrator.cancel();
		LOG.debug("nearby stop onPause");
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onStop() {
		// Clearing the fix flag makes the next restore in onResume wait for a new GPS fix.
		Session.gpsLocated = false;
		LOG.debug("nearby stop onStop");
		super.onStop();
	}


	protected void initialVariable() {
		// Must run before findViews, which adds the cached stops to nearbyStopsList.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		routeDirection = new SparseArray<String>();
		nearbyStopsList = new ArrayList<Map<String,NearbyStopInfo>>();
		route = new ArrayList<Integer>();
		stop = new ArrayList<Integer>();
		stopSeq = new ArrayList<Integer>();
	}

		/**
		 * Root container that the tutorial overlay is added to and removed from.
		 */
		private RelativeLayout nearbystop_layout;
	// ----------------引导界面各控件-start----------------
		/**
		 * 显示附近站引导
		 */
	void showTutorial() {
		//底部添加的到附近站TextView
		TextView tv_nearby_below = (TextView) findViewById(R.id.tv_nearby_below);
		// Builds the tutorial overlay, places it over the page and fills the list. It needs
		// nearbyStopsList to hold at least one row, because the first row is used to measure a
		// cell.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseTutorial = inflater.inflate(R.layout.tutorial,
				null);

		//底部文字
		tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.tutorial);
		//滑动布局rl_tutorial
		rl_tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.rl_tutorial);
		//将底部的到附近站变为可见
		tv_nearby_below.setVisibility(View.VISIBLE);
		//设置透明度
		tutorial.getBackground().setAlpha(204);
		//加入根布局并设置高度和宽度
		nearbystop_layout.addView(baseTutorial);
		tutorial.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		tutorial.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		// Swallows every touch on the bottom label while the tutorial is up.
		tv_nearby_below.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		// The cell geometry is measured once and kept in preferences; -1 means it has not been
		// measured yet.
		int preCellHeight = SharedPreferencesUtils.getPreferencesInt("nearbyCellHeight", -1);
		if (preCellHeight == -1) {
			List<Map<String, NearbyStopInfo>> list = new ArrayList<Map<String, NearbyStopInfo>>();
			list.add(nearbyStopsList.get(0));
			// Shows only the first stop, so the measured gap below the list equals one cell.
			setListAdapter(new NearbyStopAdapter(NearbyStopActivity.this, list, routeDirection));
			// Posted so the positions are read after layout has run; before layout,
			// getLocationInWindow would give unplaced values.
			tv_nearby_below.post(new Runnable() {
				@Override
				public void run() {
					//测量单元格高度和顶部间距并保存
					int[] position=new int[2];
					lv_nearbyStop.getLocationInWindow(position);
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lv_nearbyStop.getLayoutParams();
					int[] location = new int[2];
					tv_nearby_below.getLocationInWindow(location);
					// Cell height is the label's top minus the list's bottom margin minus the
					// list's top. For example, 400 - 20 - 200 gives 180.
					int div=(location[1]-rlp.bottomMargin-position[1]);
					int[] top = new int[2];
					RelativeLayout nearbystopTopView = (RelativeLayout) findViewById(R.id.nearbystopTopView);
					nearbystopTopView.getLocationInWindow(top);
					SharedPreferencesUtils.savePreferences("nearbyCellHeight", div);
					// Stores the list's top relative to the top view. For example, 200 - 80 gives
					// 120, used later as the strip's top margin.
					SharedPreferencesUtils.savePreferences("nearbyCellTopMargin", position[1]-top[1]);
					fillNearByList();
					executeTutorial();
				}
			});
		}else{
			fillNearByList();
			executeTutorial();
		}
	}

	private void executeTutorial() {
		//单元格的高度
		int cellHeight = SharedPreferencesUtils.getPreferencesInt("nearbyCellHeight", -1);

		// Sizes the animation strip to one cell and moves it down by the stored top margin, so it
		// covers the first row.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl_tutorial.getLayoutParams();
		//设置动画滑动区域的高度
		rlp.height = cellHeight;
		nearby_anim_location = SharedPreferencesUtils.getPreferencesInt("nearbyCellTopMargin", -1);
		//动画区域顶部margin值为nearby_anim_location
		rlp.topMargin = nearby_anim_location;

		tutorial.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false, letting the touch through, only when y lies strictly between
				// cellHeight and cellHeight plus the top margin. For example, with 180 and 120, y
				// = 200 passes and y = 100 is consumed.
				return !(event.getY() > cellHeight && event.getY() < cellHeight + nearby_anim_location);
			}
		});
		//周边站缩略图布局
		iv_nearby_anim = (ImageView) baseTutorial.findViewById(R.id.iv_nearby_anim);
		iv_nearby_anim.setBackgroundResource(R.drawable.nearby_right);

		//跳过按钮
		ImageView skip_tutorial = (ImageView) baseTutorial.findViewById(R.id.skip_tutorial);
		// Skipping records the tutorial as done, resets the manager and removes the overlay.
		skip_tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//不再显示教程、清除所有点击
				SharedPreferencesUtils.savePreferences("nearbyTutorial", true);
				TutorialManager.getInstance().reset();
				tutorial.setVisibility(View.GONE);
				nearbystop_layout.removeView(baseTutorial);
			}
		});

		//初始位置就从左侧开始
		final int fromX =  -(screenWidth / 2 + iv_nearby_anim.getBackground().getIntrinsicWidth() / 2 + 1);
		// The manager reports step numbers through the callback. Steps 2, 3, 4, 6, 7 and 8 move
		// the strip or swap its image; other steps do nothing here.
		TutorialManager.getInstance().enableTutorial(true).
				registerCallBack(new FeedBackListener<Integer>() {
					@Override
					public void invoke(Integer feedBack) {
						System.out.println("step"+feedBack);
						switch (feedBack) {
							//滑屏动画完毕之后，继续滑到最右侧
							case 2:

								// Step 2 slides the strip off the right edge in 200 ms.
								final int toX = screenWidth / 2 + iv_nearby_anim.getBackground().getIntrinsicWidth() / 2;
								TutorialManager.getInstance().assignAnimation(rl_tutorial,0, toX, 0, 0).setDuration(200).executeAnimation();
								break;
							//在动画切换期间将动画区域设置为不可见
							case 3:
								rl_tutorial.setVisibility(View.INVISIBLE);
								break;
							//切换动画图片资源，从底部滑上去
							case 4:

								rl_tutorial.setVisibility(View.VISIBLE);
								iv_nearby_anim.setBackgroundResource(R.drawable.nearby_left);

								// Step 4 slides the strip up from the bottom edge, a distance of
								// screen height minus the strip's top margin.
								TutorialManager.getInstance().assignAnimation(rl_tutorial, 0,0,screenHeight-nearby_anim_location,0).executeAnimation();
								break;
							//再向左滑出去
							case 6:
								// Step 6 slides the strip off the left edge, mirroring the
								// starting offset.
								final int toLeftX = -(screenWidth / 2 + iv_nearby_anim.getBackground().getIntrinsicWidth() / 2 + 1);
								TutorialManager.getInstance().assignAnimation(rl_tutorial,0, toLeftX, 0, 0).setDuration(200).executeAnimation();
								break;
							case 7:
								rl_tutorial.setVisibility(View.INVISIBLE);

								break;
							case 8:
								rl_tutorial.setVisibility(View.VISIBLE);
								iv_nearby_anim.setBackgroundResource(R.drawable.nearby_detail);
								// Step 8 brings in the detail image from the bottom in 300 ms.
								// onListItemClick then accepts a tap, since the step is above 7.
								TutorialManager.getInstance().assignAnimation(rl_tutorial, 0,0,screenHeight-nearby_anim_location,0).setDuration(300).executeAnimation();
								break;
							default:break;
						}
					}
				}).assignAnimation(rl_tutorial, fromX, 0, 0, 0).executeAnimation();
	}
		// ----------------引导界面各控件-end----------------

	protected void findViews() {
		nearbystop_layout = (RelativeLayout) findViewById(R.id.nearbystop_layout);
		errorLayout = (LinearLayout) findViewById(R.id.no_nearbystop_error);
		changeLocationBtn = (Button) findViewById(R.id.bt_changeLocation);
		lv_nearbyStop=(RefreshableListView) getListView();
		lv_nearbyStop.setVerticalFadingEdgeEnabled(false);
		lv_nearbyStop.setFooterDividersEnabled(false);
		// A pull disables the list and starts NewDataTask. The list is enabled again by the GNS
		// reply branch of the handler or by the 8-second timeout message 99.
		lv_nearbyStop.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh(RefreshableListView listView) {
				isRefresh=true;
				lv_nearbyStop.setClickable(false);
				lv_nearbyStop.setEnabled(false);
				new NewDataTask().execute();
			}
		});
		/*加入右滑动态布局初始化*/
		lv_nearbyStop.setOnItemSwipeListener(this);

		// Cached stops from an earlier query are shown straight away. The tutorial runs instead on
		// first use, when "nearbyTutorial" is still false.
		if(Session.nearbyStops!=null){
			nearbyStopsList.addAll(Session.nearbyStops);
			LOG.info("nearby stop size:" + Session.nearbyStops.size());

			//如果是第一次使用
			if (!SharedPreferencesUtils.getPreferencesBoolean("nearbyTutorial", false)) {
				showTutorial();
			} else {
				fillNearByList();
			}
		}
		navigationBtn=(Button) findViewById(R.id.bt_navigate);
	}

	private void fillNearByList() {
		// A new adapter shares nearbyStopsList and routeDirection, so later edits to either show
		// on the next notify.
		stopAdapter=new NearbyStopAdapter(this, nearbyStopsList,routeDirection);
		setListAdapter(stopAdapter);
		stopAdapter.notifyDataSetChanged();
	}

	/**
	 * 判断当前城市是否支持实时公交，并且附近站中是否有实时公交
	 * @return
	 */
	private boolean hasQdAndSzhLive() {
		// True only when the current city code is one of the three listed codes and at least one
		// row's "up" stop is live. "down" entries are not checked.
		boolean hasLive=false;
		if(Session.currentCity!=null){
			String cityCode=Session.currentCity.getCityCode();
			if(("dl".equals(cityCode)||"qd".equals(cityCode)||"szh".equals(cityCode))&&!nearbyStopsList.isEmpty()){
				for(Map<String, NearbyStopInfo> map:nearbyStopsList){
					NearbyStopInfo nsi=map.get("up");
					if(nsi.isLive()){
						hasLive=true;
						break;
					}
				}
			}
		}
		return hasLive;
	}

	private void showRealDialogOnce() {
		// The dialog is built once and reused, but shown on every call. It cannot be cancelled
		// with back; its own click or a live update dismisses it.
		if(dialog==null){
			dialog=new ImageDialog(this,R.style.myDialog,"\u6b63\u5728\u8bf7\u6c42\u5b9e\u65f6\u6570\u636e");
			//指定点击事件
			dialog.injectClick(new FeedBackListener<Object>() {
				@Override
				public void invoke(Object object) {
					//关闭对话框
					dialog.dismiss();

				}
			}).setDialogCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.alpha = (float) 0.8;
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
		}
		dialog.show();
	}


	void sendGns2Server(double lat, double lng) {
		// Queries stops around the given point using the current city's code; the reply comes back
		// through onReceivedGns.
		MessageSender sender=MessageSender.getInstance(this);
		sender.sendGNS(Session.currentCity.getCityCode(), "", "", lat, lng, (short)0);

	}

	/**
	 * Outside the current city the city's stored coordinates are used. Inside it, the current
	 * location is used with the GPS city's code, falling back to the current city's code.
	 */
	void sendGns2Server(){
		MessageSender sender=MessageSender.getInstance(this);
		if(!Session.isInCurrentCity){
			sender.sendGNS(Session.currentCity.getCityCode(), "", "", Session.currentCity.getLatitude(), Session.currentCity.getLongitude(), (short)0);
		}else{
			Location curLoc=Session.currentLocation;
			String cityCode;
			if(Session.gpsCity!=null){
				cityCode=Session.gpsCity.getCityCode();
			}else{
				cityCode=Session.currentCity.getCityCode();
			}
			sender.sendGNS(cityCode, "", "", curLoc.getLatitude(), curLoc.getLongitude(), (short)0);
		}
	}

	void findOutLiveBus(){
		// Rebuilds the parallel lists from every live "up" and "down" entry. For example, a row
		// whose live up route is 12 at stop 5, sequence 3, with a non-live down entry, gives route
		// [12], stop [5], stopSeq [3].
		route.clear();
		stop.clear();
		stopSeq.clear();
		for (Map<String,NearbyStopInfo> nearbystopInfoMap : nearbyStopsList) {
			NearbyStopInfo nearbyStopInfoUp = nearbystopInfoMap.get("up");
			if (nearbyStopInfoUp != null && nearbyStopInfoUp.isLive()) {
				route.add(nearbyStopInfoUp.getRouteId());
				stop.add(nearbyStopInfoUp.getStopId());
				stopSeq.add(nearbyStopInfoUp.getStopSequence());
			}
			NearbyStopInfo nearbyStopInfoDown = nearbystopInfoMap.get("down");
			if (nearbyStopInfoDown != null && nearbyStopInfoDown.isLive()) {
				route.add(nearbyStopInfoDown.getRouteId());
				stop.add(nearbyStopInfoDown.getStopId());
				stopSeq.add(nearbyStopInfoDown.getStopSequence());
			}
		}
	}

	/**
	 * 启动每隔15秒发送一次gnsld
	 */
	void startSendGnsld(){
		// Cancels any running timer first, so repeated calls leave exactly one poller.
		if (gnsldTimer!=null) {
			gnsldTimer.cancel();
			gnsldTimer = null;
		}
		//每15秒刷新一次实时公交数据
		if(gnsldTimer==null){
			gnsldTimer=new Timer(true);
			// The first run is immediate (delay 0), then every 15000 ms on the timer thread. Each
			// run recomputes the live stops before sending.
			gnsldTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					NearbyStopActivity.this.findOutLiveBus();
					sendGnsld();
				}
			}, 0, 15000);
		}
	}

	void sendGnsld(){
		// Nothing is sent when no listed stop is live.
		if (route == null||route.isEmpty()) {
			return;
		}
		MessageSender sender=MessageSender.getInstance(this);
		UIMessageHandler.getInstance().sendGnsld(this, sender, Session.currentCity.getCityCode(), route, stop,stopSeq);
	}

	@Override
	protected void setClickListener() {
		navigationBtn.setOnClickListener(this);
		changeLocationBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The plan button opens the journey planner marked as coming from this page. The location
		// button opens the change-location popup. The favourite button inside a swiped cell
		// toggles the favourite.
		if(v.getId()==R.id.bt_navigate){
			MenuActivity.hideContentView();
			Intent intent=new Intent();
			intent.setClass(NearbyStopActivity.this, JourneyPlannerActivity.class);
			//标志此页面是从附近站页面过来的
			intent.putExtra("from_nearbystop", true);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			MobclickAgent.onEvent(this,"journey planner click");
		}else if(v.getId()==R.id.bt_changeLocation){
			showChangeLocationWindow(v);
			MobclickAgent.onEvent(this, "current location click");

		}else if(v.getId() == R.id.ns_add_fav){
			addOrDelFav(v);
			// Collapses the swiped cell after toggling, so its button is hidden again.
			lv_nearbyStop.resetItem();//清除按钮滑出状态
		}
	}

	/**
	 * 点击后跳转到路线详情
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//教程进行到最后一步时点击，结束教程
		if (TutorialManager.getInstance().isTutorial()
				&&TutorialManager.getInstance().getStep()>7) {
			SharedPreferencesUtils.savePreferences("nearbyTutorial", true);
			TutorialManager.getInstance().reset();
			go2RouteDetail(position);
			tutorial.setVisibility(View.GONE);
			nearbystop_layout.removeView(baseTutorial);
			MobclickAgent.onEvent(this,"stop detail click");
		} else if (!TutorialManager.getInstance().isTutorialStarted()) {
			go2RouteDetail(position);
			MobclickAgent.onEvent(this,"stop detail click");
		}
		super.onListItemClick(l, v, position, id);
	}

	private void go2RouteDetail(final int position) {
		// The list reference is captured in a local so the posted runnable sends the rows as they
		// are now.
		final List<Map<String,NearbyStopInfo>> nearbyStopsList = this.nearbyStopsList;
		// A row with no recorded direction is treated as "up", and that choice is stored for
		// later.
		String rflag=routeDirection.get(position);
		if(rflag==null){
			rflag="up";
			flag = rflag;
			routeDirection.put(position, flag);
		}else{
			flag = rflag;
		}
		routeFlag=flag;
		// If the row has no stop info for the chosen direction, the detail screen is sent "up"
		// while flag keeps the chosen value.
		if(nearbyStopsList.get(position).get(flag)==null){
			//该方向没有线路时使用up方向
			routeFlag = "up";
		}
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent=new Intent();
				intent.setClass(NearbyStopActivity.this, RouteDetailActivity.class);
				intent.putExtra("position",position);
				intent.putExtra("routeFlag",routeFlag);
				intent.putExtra("drawWalkPath", true);
				//不是从首页来的
				intent.putExtra("isNotComeFromHome",false);
				// A new ArrayList of the same row maps is passed as the Serializable extra,
				// together with the tapped position.
				List<Map<String,NearbyStopInfo>> nearbyStops = new ArrayList<Map<String,NearbyStopInfo>>();
				nearbyStops.addAll(nearbyStopsList);
				intent.putExtra("nearbystops",(Serializable)nearbyStops);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		});
	}

	@Override
	public void onReceivedGns(Protocols protocol, RGNS_V1 gns) {
		LOG.warn("get GNS");
		// Any reply cancels the pending GPS/connection timeout and the pull-to-refresh timeout
		// (what 99), and hides the loading view.
		isGnsOK=true;
		handler.removeMessages(HandlerMessage.CHECK_TIMEOUT.value());
		handler.removeMessages(99);
		handler.sendEmptyMessage(HandlerMessage.HIDE_LOADING.value());

		if (gns!=null) {
			Message msg=new Message();
			//当前城市有附近站的情况，直接发送success
			if (gns.getGnsList()!=null
					&&gns.getGnsList().size()!=0) {
				msg.what=0;
				msg.obj=gns;
			}else{
				// No stops found: the GPS location is reverse geocoded to tell an unsupported
				// city, a different city or simply no stops nearby.
				LOG.warn("no nearby stops found");
				msg.what=HandlerMessage.GET_CURRENT_ADDRESS.value();
				msg.obj=Session.gpsLocation;
				msg.arg1=1;
			}

			handler.sendMessage(msg);
		}else{
			// A null reply shows a timeout toast and leaves the list as it was.
			ToastView.showErrorToast(this, getString(R.string.get_nearbystop_timeout));
			LOG.info("--->>>>!!!!!!!received gns error!");
		}
	}
	/**
	 * 检查超时状况 1.gps定位超时 2.服务器连接超时
	 */
	void checkTimeout(){
		//超时时gps，或者网络连接问题
		if (!Session.gpsLocated) {
			showErrorPage(getString(R.string.no_gps),AppErrorEnum.LOCATE_TIMEOUT);
		}else if(!isGnsOK){
			showErrorPage(getString(R.string.connect_timeout),AppErrorEnum.CONNECT_TIMEOUT);
		}
	}
	/**
	 * Created on the main thread, so every branch runs on the UI thread. Each message's what
	 * selects one branch, and unmatched values fall into the final branch.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {

			// what 99 is the 8-second pull-to-refresh timeout from NewDataTask; onReceivedGns
			// removes it when a reply arrives in time.
			if (msg.what==99) {
				lv_nearbyStop.completeRefreshing();
				lv_nearbyStop.setEnabled(true);
				LoadingView.hideLoading();
				ToastView.showErrorToast(NearbyStopActivity.this, "\u83b7\u53d6\u6570\u636e\u8d85\u65f6,\u8bf7\u91cd\u8bd5.");
			}else if(msg.what==HandlerMessage.CHECK_TIMEOUT.value()){
				checkTimeout();
			}else if(msg.what==HandlerMessage.GET_CURRENT_ADDRESS.value()){
				getCurrentAddress((Location)msg.obj);
			}else if(msg.what==HandlerMessage.NO_NEARBY_STOP.value()){
				LoadingView.hideLoading();
				errorLayout.setVisibility(View.VISIBLE);
				lv_nearbyStop.setVisibility(View.INVISIBLE);
			}else if(msg.what==HandlerMessage.DO_NOT_SUPPORT_CITY.value()){
				LoadingView.hideLoading();
				showErrorPage(msg.obj.toString(),AppErrorEnum.DONOT_SUPPORT_CITY);
			}else if(msg.what==HandlerMessage.NOT_CURRENT_CITY.value()){
				// The geocoded city differs from the current one; changeCity caches it and queries
				// again.
				changeCity((String)msg.obj);
			}else if(msg.what==HandlerMessage.SHOW_LOADING.value()){
				LoadingView.showLoading(false,NearbyStopActivity.this,null);
			}else if(msg.what==HandlerMessage.HIDE_LOADING.value()){
				LoadingView.hideLoading();
			}else if(msg.what==HandlerMessage.REFRESH_NEARBY_STOP.value()){

				List<Map<String,NearbyStopInfo>> favList = new ArrayList<Map<String,NearbyStopInfo>>();
				List<Map<String,NearbyStopInfo>> favStopList = new ArrayList<Map<String,NearbyStopInfo>>();
				List<FavoriteStop> favStops = (List<FavoriteStop>)msg.obj;
				int size = nearbyStopsList.size();
				// Walks backwards so removing a row does not shift the rows still to visit.
				// Favourite rows are marked and moved out into favList; the rest are unmarked.
				for (int i = size - 1; i >= 0; i--) {
					Map<String,NearbyStopInfo> nsiMap = nearbyStopsList.get(i);
					NearbyStopInfo nsi = nsiMap.get("up");
					if(favStops.size()!=0){
						for (FavoriteStop stop : favStops) {
							// The flag is set false on each non-matching favourite and true on a
							// match, which ends the loop. It ends up true only if some favourite
							// has this row's "up" stop id.
							if(stop.getStopId()==nsi.getStopId()){
								nsi.setFavStop(true);
								favList.add(nsiMap);
								nearbyStopsList.remove(nsiMap);
								break;
							}else{
								nsi.setFavStop(false);
							}
						}
					}else{
						nsi.setFavStop(false);
					}

				}
				// Favourites come first, then the rest. For example, rows A, B, C with B a
				// favourite give [B, A, C] before the comparator sort.
				favStopList.addAll(favList);
				favStopList.addAll(nearbyStopsList);
				nearbyStopsList.clear();
				nearbyStopsList.addAll(favStopList);

				Collections.sort(nearbyStopsList, new NearbyStopComparator());
				Collections.sort(Session.nearbyStops, new NearbyStopComparator());
				stopAdapter.updateAdapterData(nearbyStopsList);
				stopAdapter.notifyDataSetChanged();
				// Restarting the timer rebuilds the live lists from the new row order.
				startSendGnsld();
			}else if(msg.what==HandlerMessage.RESET_NEARBY_STOP_CELL.value()){
				// Drops further queued RESET_NEARBY_STOP_CELL messages, so swipes made within the
				// 300 ms delay collapse into this one flip.
				removeMessages(msg.what);

				View v = (View) msg.obj;
				int position = msg.arg1;
				changeRouteDirection(position,v);
				FavstopMgmtDbUtil favDb=new FavstopMgmtDbUtil(NearbyStopActivity.this);
				// After the flip, the favourite icon is shown or hidden for the stop of the newly
				// shown direction.
				String routeDir = routeDirection.get(position, "up");
				NearbyStopInfo ns = nearbyStopsList.get(position).get(routeDir);
				if(ns!=null){
					FavoriteStop stop=favDb.getFavoriteStopById(ns.getStopId());
					ImageView favImage = (ImageView) v.findViewById(R.id.ns_fav_stop);
					if (stop == null) {
						favImage.setVisibility(ImageView.INVISIBLE);
					}else{
						favImage.setVisibility(ImageView.VISIBLE);
					}
					favDb.closeDataBase();
				}
			}else{
				//此时能获取到gns，说明error界面已经正常了
				errorLayout.setVisibility(View.INVISIBLE);
				lv_nearbyStop.setVisibility(View.VISIBLE);

				RGNS_V1 gns=(RGNS_V1) msg.obj;
				lv_nearbyStop.setEnabled(true);
				if (gns.getGnsList()!=null
						&&gns.getGnsList().size()>0) {
					nearbyStopsList.clear();
					// The list is replaced by a freshly parsed one and Session.nearbyStops points
					// to the same object. Sorting Session.nearbyStops therefore sorts the rows
					// shown here.
					nearbyStopsList=Utils.parseNearbyStops(gns.getGnsList());
					Session.nearbyStops=nearbyStopsList;
					List<FavoriteStop> favStops = getFavStops();

					int size = Session.nearbyStops.size();
					for (int i = size - 1; i >= 0; i--) {
						Map<String,NearbyStopInfo> nsiMap = Session.nearbyStops.get(i);
						NearbyStopInfo nsi = nsiMap.get("up");
						// Same favourite matching as the refresh branch, but rows are only marked,
						// not moved; the comparator sort sets the order.
						if(favStops.size()!=0){
							for (FavoriteStop stop : favStops) {
								if(stop.getStopId()==nsi.getStopId()){
									nsi.setFavStop(true);
									break;
								}else{
									nsi.setFavStop(false);
								}
							}
						}else{
							nsi.setFavStop(false);
						}
					}
					Collections.sort(Session.nearbyStops, new NearbyStopComparator());
					stopAdapter=new NearbyStopAdapter(NearbyStopActivity.this, nearbyStopsList,routeDirection);
					setListAdapter(stopAdapter);
					stopAdapter.notifyDataSetChanged();
					// Saves the current address to history; saveLocationHistory skips this during
					// a pull-to-refresh or when the address is the default text.
					saveLocationHistory(address);
					startSendGnsld();

					boolean hasLive=hasQdAndSzhLive();
					if(hasLive){
						showRealDialogOnce();
					}
				}

				// Ends the pull-to-refresh animation whether or not the reply held stops.
				lv_nearbyStop.completeRefreshing();
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * 接收地址变更广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			//1，接收广播
			//2，判断是否在当前城市
			//3，修改address
			//4，发送gns
			LOG.debug("received broadcast:");
			// Only the place asked for by this page's "change address", not a journey planner pick.
			if(!"NearbyStop".equals(intent.getStringExtra("FromPage"))){
				return;
			}
			LOG.info("is in current city:"+address);
			// The switcher's "from" value has the form "name;lat;lng", as seeded by
			// gotoAddressSearch. For example, "Home;31.2;121.4" gives name "Home", lat 31.2 and
			// lng 121.4.
			address=JourneyPlannerHelper.getSwitcher().get("from");
			LOG.info(address);
			if(!"".equals(address)){
				String [] location = address.split(";");
				// The button shows just the name, while the stored address gets ",CityName"
				// appended for history.
				address = location[0];
				changeLocationBtn.setText(address);
				//拼上当前城市名
				if(Session.currentCity!=null)
					address+=","+Session.currentCity.getCityName();
				LOG.info("is in current city:"+Session.isInCurrentCity);
				// Outside the current city the picked point moves the city's coordinates; inside
				// it, it moves the current location. sendGns2Server reads the same pair.
				if (!Session.isInCurrentCity) {
					Session.currentCity.setLatitude(Double.valueOf(location[1]));
					Session.currentCity.setLongitude(Double.valueOf(location[2]));
				}else{
					Session.currentLocation.setLatitude(Double.valueOf(location[1]));
					Session.currentLocation.setLongitude(Double.valueOf(location[2]));
				}
				Session.currentCity.setAddress(address);
				LOG.info("is in current city:"+Session.currentLocation.getLatitude()+"-"+Session.currentLocation.getLongitude());
				//显示
				handler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());
				sendGns2Server();
				// Cleared so the address is saved to history when the reply arrives.
				isRefresh=false;
			}
		}
	};
	/**
	 * 保存位置变更历史
	 * @param addr
	 */
	void saveLocationHistory(String addr){
		// Saves nothing until the popup has been built, while the address is the default "current
		// location" text, or during a refresh.
		if (groups!=null) {
			if (!address.equals(getString(R.string.current_location))&&!isRefresh) {
				LocationHistory locHis=new LocationHistory();
				locHis.setLocation(addr);	//位置
				locHis.setCity(Session.currentCity.getCityName());	//城市
				locHis.setCityCode(Session.currentCity.getCityCode());	//城市简称
				if (!Session.isInCurrentCity) {
					locHis.setLatitude(Session.currentCity.getLatitude());
					locHis.setLongitude(Session.currentCity.getLongitude());
				}else{
					locHis.setLatitude(Session.currentLocation.getLatitude());
					locHis.setLongitude(Session.currentLocation.getLongitude());
				}
				LOG.info("save location into db"+addr+"-"+locHis.getLatitude());
				LocationHistoryDbUtil locHisDB=new LocationHistoryDbUtil(this);
				long result=locHisDB.add(locHis);
				locHisDB.closeConnection();
				getLocationHistory();
				// A positive row id means the insert worked. The new place goes to index 3, the
				// first history slot, and the last row is dropped so the list keeps its length.
				// For example, [h0, h1, h2, a, b, c] becomes [h0, h1, h2, x, a, b].
				if(result>0){
					groups.add(3,addr);
					groups.remove(groups.size()-1);
					locAdapter.setData(groups);
					locAdapter.notifyDataSetChanged();
				}
				isRefresh=false;
			}
		}
	}
	private void showChangeLocationWindow(View parent) {
		// The popup and its adapter are built on first use; later calls rebuild groups from the
		// database and refresh the same adapter.
		if(popupWindow==null){
			LOG.info("popupWindow is null!!!!!!!!!!!");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			this.changeLocView = inflater.inflate(R.layout.change_location, null);
			this.lv_changeLocation = (ListView)this.changeLocView.findViewById(R.id.lv_change_loc);
			groups = new ArrayList<String>();
			groups.add(getString(R.string.popup_change_addr));
			groups.add(getString(R.string.popup_current_addr));
			groups.add(getString(R.string.popup_recently_addr));
			for (LocationHistory locHis:locationHis) {
				groups.add(locHis.getLocation());
			}
			// The loop bound is re-read as groups grows. For example, a size of 4 adds two blanks
			// and reaches 6.
			if (groups.size()<6) {
				for (int i = 0; i <=6-groups.size(); i++) {
					groups.add("");
				}
			}
			locAdapter=new ChangeLocationAdapter(this, groups);
			lv_changeLocation.setAdapter(locAdapter);
			// The popup is 100 pixels narrower than the screen and as tall as its content.
			popupWindow = new PopupWindow(changeLocView, screenWidth-100, ViewGroup.LayoutParams.WRAP_CONTENT);

		}else{
			if(groups==null){
				groups = new ArrayList<String>();
			}
			if(groups.size()>0){
				groups.clear();
			}
			groups.add(getString(R.string.popup_change_addr));
			groups.add(getString(R.string.popup_current_addr));
			groups.add(getString(R.string.popup_recently_addr));
			getLocationHistory();
			for (LocationHistory locHis:locationHis) {
				groups.add(locHis.getLocation());
			}
			if (groups.size()<6) {
				for (int i = 0; i <=6-groups.size(); i++) {
					groups.add("");
				}
			}
			locAdapter.setData(groups);
			locAdapter.notifyDataSetChanged();
		}

		// Focusable and outside-touchable with a background drawable, so a tap outside or back
		// dismisses the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Centres the popup under the button. For example, a 300-pixel button and a 620-pixel
		// popup give an offset of -160.
		int xPos = (parent.getWidth() - popupWindow.getWidth()) / 2;
		popupWindow.showAsDropDown(parent,xPos,2);
		lv_changeLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				// Row 0 opens address search and row 1 returns to the GPS position. Row 2 is a
				// header and does nothing; rows 3 to 5 pick history entries 0 to 2.
				switch (position) {
					case 0:
						//"修改地址"
						gotoAddressSearch();
						break;
					case 1:
						//"当前位置"
						gotoCurrentLocation();
						break;
					case 2:
						//"最近使用的地点"
						break;
					case 3:
						getNearbyStopByLocationHistory(0);
						break;
					case 4:
						getNearbyStopByLocationHistory(1);
						break;
					case 5:
						getNearbyStopByLocationHistory(2);
						break;
					default:
						break;
				}
			}
		});
	}
	void gotoCurrentLocation(){
		//gps获取成功，就切换到当前位置
		if (Session.gpsCity!=null&&Session.gpsCity.getCityCode()!=null) {
			Session.isInCurrentCity=true;
			Session.currentCity=SupportCity.getCopy(Session.gpsCity);
			Session.currentLocation.setLatitude(Session.currentCity.getLatitude());
			Session.currentLocation.setLongitude(Session.currentCity.getLongitude());
			address=getString(R.string.current_location);
			changeLocationBtn.setText(address);
			Session.currentCity.setAddress(address);
			JourneyPlannerHelper.getSwitcher().put("from", null);
			handler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());
			sendGns2Server(Session.gpsLocation.getLatitude(),Session.gpsLocation.getLongitude());
			// Clearing CityChanged makes a later restore wait for GPS again.
			SharedPreferencesUtils.savePreferences("CityChanged", false);
		}else{
			ToastView.showDefaultToast(NearbyStopActivity.this, "\u65e0\u6cd5\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e");
		}
	}
	void gotoAddressSearch(){
		MobclickAgent.onEvent(this, "change location click");
		// Seeds "from" with the current point, so the search screen opens there. The "NearbyStop"
		// page tag makes mReceiver accept the result.
		double lat=0.00,lng=0.00;
		if (Session.isInCurrentCity) {
			lat=Session.currentLocation.getLatitude();
			lng=Session.currentLocation.getLongitude();
		}else{
			lat=Session.currentCity.getLatitude();
			lng=Session.currentCity.getLongitude();
		}
		String myLocation = this.getResources().getString(R.string.my_location);
		JourneyPlannerHelper.getSwitcher().put("from", myLocation+";"+lat+";"+lng);
		Intent editAddressIntent = new Intent(this,
				JourneyPlannerLocateActivity.class);
		editAddressIntent.putExtra("search", "from");
		editAddressIntent.putExtra("FromPage", "NearbyStop");
		//展示地图
		editAddressIntent.putExtra("changeAddress", true);
		startActivity(editAddressIntent);
	}
	/**
	 * 更新附近站信息
	 * @param position
	 */
	void getNearbyStopByLocationHistory(int position){
		// Positions past the end of the history are ignored, which covers the empty padding rows.
		if (position<locationHis.size()) {
			LocationHistory locHis=locationHis.get(position);
			LOG.info(locHis.getLocation()+locHis.getLatitude());
			//判断是不是在当前城市
			if(Session.gpsCity!=null){
				String locCode = locHis.getCityCode();
				String gpsCode = Session.gpsCity.getCityCode().trim();
				if((locCode!=null)&&(gpsCode!=null)){
					Session.isInCurrentCity = locCode.equals(gpsCode);
				}
			}else{
				Session.isInCurrentCity=false;
			}
			// Overwrites the current city's name, code, coordinates and address with the entry's
			// values, and moves the current location to the same point.
			address=locHis.getLocation();
			Session.currentCity.setCityCode(locHis.getCityCode());
			Session.currentCity.setCityName(locHis.getCity());
			Session.currentCity.setAmapCityName(locHis.getCity());
			Session.currentCity.setAmapDistrictName("");
			Session.currentCity.setAmapProvince("");
			Session.currentCity.setLatitude(locHis.getLatitude());
			Session.currentCity.setLongitude(locHis.getLongitude());
			Session.currentCity.setAddress(address);
			Session.currentLocation.setLatitude(locHis.getLatitude());
			Session.currentLocation.setLongitude(locHis.getLongitude());
			//切换城市后，隐含地址
			if(address.indexOf(",")!=-1){
				changeLocationBtn.setText(address.substring(0,address.indexOf(",")));
			}else{
				changeLocationBtn.setText(address);
			}
			// Saving again moves the chosen entry to the top of the history.
			saveLocationHistory(address);
			handler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());

			sendGns2Server();
			// Marks that the city was picked by hand, so a restore queries this city's coordinates
			// without waiting for GPS.
			SharedPreferencesUtils.savePreferences("CityChanged", true);
		}
	}

	void changeRouteDirection(int position,View v) {

		MobclickAgent.onEvent(NearbyStopActivity.this, "stop detail swipe");
		Map<String,NearbyStopInfo> nsMap = nearbyStopsList.get(position);
		// Flips the row's direction, reading a missing entry as "up". For example, none or "up"
		// gives "down", and "down" gives "up".
		String flag = routeDirection.get(position);
		String newFlag = null;
		if (flag == null) {
			newFlag = "down";
		} else if (flag.equals("up")) {
			newFlag = "down";
		} else {
			newFlag = "up";
		}
		this.flag = newFlag;
		routeDirection.put(position, newFlag);
		stopAdapter.updateRouteDirection(routeDirection);
		// notify only if there are more than one route.
		if (nsMap.size() > 1) {
			TextView destination = (TextView) v.findViewById(R.id.tv_destination);
			TextView arriveTime = (TextView) v.findViewById(R.id.tv_time);
			TextView unit = (TextView) v.findViewById(R.id.tv_unit);
			TextView stopNameAndDistance = (TextView) v.findViewById(R.id.tv_stop_distance);
			ImageView iv_noBus = (ImageView) v.findViewById(R.id.iv_no_bus);
			ImageView radar=(ImageView) v.findViewById(R.id.ns_live_radar);
			NearbyStopInfo nsi = nsMap.get(newFlag);
			destination.setText("> " +nsi.getDestination()+" "+this.getString(R.string.direction));

			stopNameAndDistance.setText(nsi.getStopShortName()+" | "+
					AMapUtil.getFriendlyLength(this, nsi.getDistance()));
			//统一时间使用
			String arrTime = nsi.getArrivalTime();
			String timeInfo = arrTime.substring(1);
			arriveTime.setTextSize(32f);
			unit.setTextSize(14f);
			unit.setVisibility(View.VISIBLE);
			//设置更新内容
			String unitInfo = "";
			// Prefix "l" shows the radar. A value of "1" or the arrive_soon text gives the
			// arrive_soon label with an empty time; otherwise the value is shown with
			// station_to_here. Prefix "s" uses the min_a_bus unit; anything else shows the no-bus
			// image.
			if (arrTime.startsWith("l")) {
				iv_noBus.setVisibility(View.GONE);
				if (("1").equals(timeInfo)||this.getString(R.string.arrive_soon).equals(timeInfo)) {
					//如果时间为1分钟，则显示即将到达
					arriveTime.setTextSize(14f);
					timeInfo="";
					unitInfo=this.getString(R.string.arrive_soon);
					radar.setVisibility(View.VISIBLE);
				} else {
					unitInfo=this.getString(R.string.station_to_here);
					radar.setVisibility(View.VISIBLE);
				}
			} else if(arrTime.startsWith("s")) {
				unitInfo=this.getString(R.string.min_a_bus);
				iv_noBus.setVisibility(View.GONE);
				radar.setVisibility(View.INVISIBLE);
			}else {
				timeInfo = "";
				unitInfo = "";
				iv_noBus.setVisibility(View.VISIBLE);
				radar.setVisibility(View.INVISIBLE);
			}
			//设置更新内容
			arriveTime.setText(timeInfo);
			unit.setText(unitInfo);
		}else{
			if (vibrator!=null) {
				long [] pattern = {50,50,50}; // 停止 开启 停止
				vibrator.vibrate(pattern,-1);//不重复
			}
		}
	}
	/**
	 * 接收到实时公交信息回传
	 */
	public void onReceivedGnsld(Protocols protocol, RGNSLD_V1 gnsld) {
		// An error or timeout reply arrives as null and changes no arrival.
		List<RouteArriveInfo> arriveInfo = gnsld == null ? new ArrayList<RouteArriveInfo>() : gnsld.getRouteArriveInfo();

		//更新界面
		updateListViewItem(arriveInfo);

		//同时更新数据
		updateNearbyStopData(arriveInfo);
	}
	private void updateNearbyStopData(List<RouteArriveInfo> arriveInfo) {
		// Each arrival is matched by route id to the row's "up" stop, or else to its "down" stop.
		// The row needs an "up" entry.
		for (Map<String, NearbyStopInfo> map : nearbyStopsList) {
			NearbyStopInfo up = map.get("up");
			NearbyStopInfo down = map.get("down");
			for (RouteArriveInfo route : arriveInfo) {
				if (route.getRouteId() == up.getRouteId()) {
					up.setArrivalTime(route.getArriveInfo());
				} else {
					if(down!=null){
						if (route.getRouteId() ==  down.getRouteId()) {
							down.setArrivalTime(route.getArriveInfo());
						}
					}
				}
			}
		}
		stopAdapter.updateAdapterData(nearbyStopsList);
	}
	private void updateListViewItem(List<RouteArriveInfo> arriveInfo) {
		// Any live update dismisses the real-time dialog.
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		// The first visible position and the row count are read before posting the runnable, which
		// maps each row to its child view.
		final int visiblePosition = lv_nearbyStop.getFirstVisiblePosition();

		final int size = nearbyStopsList.size();
		runOnUiThread(new Runnable() {
			// index is a field of the runnable, so it counts matches over the whole run, not per
			// row.
			int index = 0;
			@Override
			public void run() {
				for(int i=0;i<size;i++){
					// Child 0 is the list header, hence the +1. For example, first visible 2 and
					// row 4 give child 3. A negative value means the row is scrolled above view,
					// and its cell is not touched.
					int itemIndex = i - visiblePosition+1;	//加上header
					String routeDir = routeDirection.get(i);
					if(routeDir==null){
						routeDir="up";
					}
					Map<String, NearbyStopInfo> map = nearbyStopsList.get(i);
					NearbyStopInfo ns = map.get(routeDir);
					// A missing direction falls back to "up". The other direction's info then only
					// has its data updated, not its cell.
					if(ns==null){
						//该方向没有线路时使用up方向
						routeDir="up";
						ns = map.get(routeDir);
					}
					if("up".equals(routeDir)){
						routeDir="down";
					}else{
						routeDir="up";
					}
					NearbyStopInfo nsAnother = map.get(routeDir);
					for (RouteArriveInfo arrive : arriveInfo) {
						if(nsAnother!=null){
							if(nsAnother.getRouteId() ==  arrive.getRouteId()){
								nsAnother.setArrivalTime(arrive.getArriveInfo());
								index++;
							}
						}
						if (arrive.getRouteId() == ns.getRouteId()) {
							index++;
							String ai = arrive.getArriveInfo();
							if(itemIndex>=0){
								View view = lv_nearbyStop.getChildAt(itemIndex);
								// A row below the visible children ends the whole pass.
								// updateNearbyStopData still stores the times for every row.
								if(view == null)
									return;
								TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
								TextView tv_unit = (TextView)view.findViewById(R.id.tv_unit);
								ImageView iv_radar = (ImageView)view.findViewById(R.id.ns_live_radar);
								ImageView noBusImage = (ImageView)view.findViewById(R.id.iv_no_bus);

								tv_time.setTextSize(32f);
								tv_unit.setTextSize(14f);
								// The same prefix rules as changeRouteDirection apply, except that
								// only "1" counts as arriving soon.
								if (ai .startsWith("l")) {
									//先显示，再操作动画
									iv_radar.setVisibility(View.VISIBLE);
									String aiinfo = ai.substring(1);
									if(("1").equals(aiinfo)){
										tv_time.setText("");
										tv_time.setTextSize(14f);
										tv_unit.setText(getString(R.string.arrive_soon));
										tv_unit.setVisibility(View.VISIBLE);
									}else{
										tv_time.setText(aiinfo);
										tv_unit.setText(getString(R.string.station_to_here));
										tv_unit.setVisibility(View.VISIBLE);
									}
									noBusImage.setVisibility(View.GONE);

									// Each live update installs and starts a new radar animation
									// on the cell.
									MyAnimationDrawable mad = new MyAnimationDrawable((AnimationDrawable)getResources().getDrawable(R.drawable.radar)){
										@Override
										public void onAnimationEnd(AnimationDrawable ad) {
											LOG.info("radar run end!!");
										}
									};
									iv_radar.setBackgroundDrawable(mad);
									mad.start();
								}else if(ai.startsWith("s")){
									iv_radar.setVisibility(View.INVISIBLE);
									tv_time.setText(ai.substring(1));
									tv_unit.setText(getString(R.string.min_a_bus));
									tv_unit.setVisibility(View.VISIBLE);
									noBusImage.setVisibility(View.GONE);
								}else{
									iv_radar.setVisibility(View.INVISIBLE);
									tv_time.setText("");
									tv_unit.setText("");
									noBusImage.setVisibility(View.VISIBLE);
								}
							}
							ns.setArrivalTime(ai);// 更新routeInfo数据
						}
						// Once the matches counted reach the number of arrivals, the rest of this
						// row's arrivals are skipped.
						if(index==arriveInfo.size()){
							//已经完成数据（主要针对nsAnother为空的情况）
							break;
						}
					}
				}
			}
		});
	}
	/**
	 * 根据定位信息获取当前城市
	 * @param loc
	 */
	void getCurrentAddress(final Location loc){
		LOG.info("get address by autonavi");
		// Reverse geocodes the GPS fix to decide why no stops came back. The callbacks run the
		// city lookup and post the result to the handler.
		AutoNaviGeocoderService geocoder=new AutoNaviGeocoderService(this,new GeocoderCallbackListener() {
			@Override
			public void onRequestError(int errorCode) {
				address=null;
				// Only error code 0, while this page is in front, records an unknown GPS city and
				// shows the unsupported-city page; other codes just clear the address.
				if (Session.currentActivity==NearbyStopActivity.this
						&&errorCode==0) {
					Message msg=new Message();
					msg.what=HandlerMessage.DO_NOT_SUPPORT_CITY.value();
					String unknow = getString(R.string.unknow_city);
					String message = getString(R.string.not_support_city_confirm,"("+unknow+")");
					msg.obj=message;
					SupportCity gpsCity=new SupportCity(0, unknow, unknow, "", 0.0, 0.0, true, "", unknow,0,unknow,0,0 ,"");
					Session.gpsCity=gpsCity;
					handler.sendMessage(msg);

				}
			}

			@Override
			public void onRequestSuccess(String address, String cityName) {

			}
			@Override
			public void onRequestSuccess(RegeocodeResult result) {
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				String addr=regeocodeAddress.getFormatAddress();
				if(addr==null){
					LOG.warn("get address null");
				}else{
					String cityName=regeocodeAddress.getCity();

					//查询本地数据库，获得支持的城市
					List<SupportCity> citys = getSupportCity();
					boolean isNotCurrentCity = false;
					//通过判断返回的地址是否在支持城市列表中获得城市信息
					if (citys!=null&&citys.size()>0) {
						for (SupportCity city : citys) {
							// A supported city matches when its province, city and district joined
							// together appear in the formatted address. For example, province "P",
							// city "C" and district "" need "PC" in the address.
							String ourCityName =  city.getAmapProvince()+city.getAmapCityName()+city.getAmapDistrictName();
							if (addr.indexOf(ourCityName)!=-1) {

								if (Session.currentCity!=null) {
									LOG.debug("city:"+city.getCityName()+";curCity:"+Session.currentCity.getCityName());
									//如果定位到的城市与当前城市不一致
									if(!Session.currentCity.getCityName().equals(city.getCityName())){
										Session.currentCity=city;
										Message msg=new Message();
										msg.obj=cityName;
										msg.what=HandlerMessage.NOT_CURRENT_CITY.value();
										handler.sendMessage(msg);
									}else{
										Session.currentCity=city;//使用当前城市
										if(Session.currentActivity==NearbyStopActivity.this){
											Message msg=new Message();
											msg.obj=getString(R.string.no_nearby_stop);
											msg.what=HandlerMessage.NO_NEARBY_STOP.value();
											handler.sendMessage(msg);
										}
									}
									// Despite its name, the flag means the match was already
									// handled, which skips the fallback below.
									isNotCurrentCity=true;
								}

								LOG.debug("get current city:"+city.getCityName()+"-citycode:"+city.getCityCode());
								LOG.debug("get current city:"+Session.currentCity.getAmapCityName()+Session.currentCity.getAmapProvince());
								break;
							}
						}

					}
					// With no match, a known current city is cached and queried around the current
					// location. Without a current city, an unsupported GPS city is recorded and
					// the error page is shown.
					if(!isNotCurrentCity ){
						if (Session.currentCity!=null) {
							LOG.debug("send gns and asc to server");
							cacheCurrentCity(Session.currentCity);
							sendGns2Server(Session.currentLocation.getLatitude(), Session.currentLocation.getLongitude());
						}else{
							Message msg=new Message();
							msg.what=HandlerMessage.DO_NOT_SUPPORT_CITY.value();
							String message = getString(R.string.not_support_city_confirm,cityName);
							msg.obj=message;
							SupportCity gpsCity=new SupportCity(0, cityName, cityName, null, 0.0, 0.0, false, "", regeocodeAddress.getProvince(), 0, cityName, 0, 0,regeocodeAddress.getDistrict());
							Session.gpsCity=gpsCity;//放入全局

							handler.sendMessage(msg);
						}
					}
				}
			}
		});
		geocoder.execute(loc);
	}

	List<SupportCity> getSupportCity(){
		// Reads the supported cities stored in the local database.
		SupportCityDbUtil db=new SupportCityDbUtil(this);
		return db.getSupportCityFromDB();
	}
	/**
	 * 显示错误页面（定位超时、没有附近站、连接服务器超时、所在城市没有进行支持）
	 * @param msg
	 */
	void showErrorPage(String msg,AppErrorEnum type){
		// Finishing replaces this page with the error screen, so back does not return to it.
		handler.sendEmptyMessage(HandlerMessage.HIDE_LOADING.value());
		Intent intent=new Intent(this, ErrorActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("type", type.value());

		startActivity(intent);
		finish();
	}
	void cacheCurrentCity(SupportCity city){

		// Stores eight fields separated by semicolons in a fixed order: name, English name, code,
		// latitude, longitude, province, city and district. For example,
		// "N;E;cc;31.2;121.4;P;C;D". Readers must split in the same order.
		StringBuffer sb = new StringBuffer();
		sb.append(city.getCityName()).append(";");
		sb.append(city.getEnCityName()).append(";");
		sb.append(city.getCityCode()).append(";");
		sb.append(city.getLatitude()).append(";");
		sb.append(city.getLongitude()).append(";");

		sb.append(city.getAmapProvince()).append(";");
		sb.append(city.getAmapCityName()).append(";");
		sb.append(city.getAmapDistrictName());
		LOG.info("cache city:"+sb.toString());
		//放入缓存
		SharedPreferencesUtils.savePreferences("CURRENT_CITY", sb.toString());
	}

	/**
	 * 定位城市与当前城市不一致时切换到定位城市
	 * @param addr
	 */
	void changeCity(String addr){
		// Caches the newly matched city, marks the user as in it and queries around the city's
		// stored coordinates.
		cacheCurrentCity(Session.currentCity);
		Session.isInCurrentCity=true;
		// currentLocation gets a copy of the fix, so setting coordinates on it leaves gpsLocation
		// as it is.
		Session.currentLocation=new AMapLocation(Session.gpsLocation.getProvider());
		Session.currentLocation.set(Session.gpsLocation);
		sendGns2Server(Session.currentCity.getLatitude(),Session.currentCity.getLongitude());
	}

	/**
	 * 下拉刷新时重新获取附近站
	 */
	private class NewDataTask extends AsyncTask<Void, Void, List<Map<String,NearbyStopInfo>>> {

		public NewDataTask() {
		}

		@Override
		protected List<Map<String,NearbyStopInfo>> doInBackground(Void... params) {
			try {
				// The 500 ms pause and the request run on a worker thread. The 8-second message 99
				// shows the timeout toast unless onReceivedGns removes it first.
				Thread.sleep(500);
				sendGns2Server();
				handler.sendEmptyMessageDelayed(99, 8000);// 8秒后提示超时
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String,NearbyStopInfo>> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 滑动时改变按钮状态为可点击
	 */
	@Override
	public void onLeftSwipe( View v,int position) {
		// Enables the favourite button in the swiped cell; the child index is the position minus
		// the first visible position.
		int firstVisiblePosition = lv_nearbyStop.getFirstVisiblePosition();
		ImageView btn = (ImageView)lv_nearbyStop.getChildAt(position - firstVisiblePosition).findViewById(R.id.ns_add_fav);
		btn.setClickable(true);
		btn.setEnabled(true);
		btn.setOnClickListener(this);

	}

	/**
	 * 滑动结束收到通知时将可点击的按钮恢复
	 */
	@Override
	public void onCloseItemView(int position) {
		int firstVisiblePosition = lv_nearbyStop.getFirstVisiblePosition();
		// The child is null once the row has scrolled out of view, and then there is nothing to
		// reset.
		View item = lv_nearbyStop.getChildAt(position - firstVisiblePosition);
		if(item!=null){
			ImageView btn = (ImageView)item.findViewById(R.id.ns_add_fav);
			btn.setClickable(false);
			btn.setFocusable(false);
		}

	}

	@Override
	public void onSwipeRight(View v, int position) {
		MobclickAgent.onEvent(this, "stop detail swipe");
		// A right swipe flips the row's direction after a short delay.
		resetStopCell(v, position);
	}


	/**
	 *延迟切换单元格的线路方向
	 */
	private void resetStopCell(View v, int position) {
		// The 300 ms delay and the shared what value let the handler drop duplicate flips queued
		// in that window.
		Message msg = new Message();
		msg.what = HandlerMessage.RESET_NEARBY_STOP_CELL.value();// 通过这个方式来完成清除消息。
		msg.obj = v;
		msg.arg1 = position;

		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * 增加或删除收藏站点
	 * @param v
	 */
	public void addOrDelFav(View v){
		MobclickAgent.onEvent(this, "favourite click");
		FavstopMgmtDbUtil favDb=new FavstopMgmtDbUtil(this);
		// The button's tag holds the row position as text. The child index adds 1 for the header;
		// for example, position 5 with first visible 3 gives child 3.
		int pos = Integer.parseInt(v.getTag().toString());
		int firstVisiblePosition = lv_nearbyStop.getFirstVisiblePosition();
		int selectedItem = pos - firstVisiblePosition+1;//添加了一个header
		String routeDir = routeDirection.get(pos, "up");
		// Toggles the stop of the direction shown, falling back to "up" when that direction has no
		// entry. The toggle is keyed by stop id in the favourites table.
		NearbyStopInfo ns = nearbyStopsList.get(pos).get(routeDir);
		if(ns==null){
			ns = nearbyStopsList.get(pos).get("up");
		}
		FavoriteStop stop=favDb.getFavoriteStopById(ns.getStopId());
		if(stop==null){
			FavoriteStop favStop = new FavoriteStop(ns);
			favDb.addFavStop(favStop);
			ToastView.showSuccessToast(this,getString(R.string.add_fav_stop_success));
			ImageView favImage = (ImageView) ((RelativeLayout)lv_nearbyStop.getChildAt(selectedItem)).findViewById(R.id.ns_fav_stop);
			favImage.setVisibility(ImageView.VISIBLE);
		}else{
			favDb.delFavStop(new String[]{stop.getStopId()+""});
			ToastView.showSuccessToast(this,getString(R.string.del_fav_stop_success));
			ImageView favImage = (ImageView) lv_nearbyStop.getChildAt(selectedItem).findViewById(R.id.ns_fav_stop);
			favImage.setVisibility(ImageView.INVISIBLE);

		}
		favDb.closeDataBase();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//清除按钮滑出状态
		lv_nearbyStop.resetItem();
		return super.onKeyDown(keyCode, event);
	}

}

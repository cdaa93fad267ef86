/*
 * Acts as the startup screen: it locates the user, resolves a supported city, asks the server for
 * nearby stops and then opens the nearby-stop page of MenuActivity. onResume makes sure a socket
 * connection exists, connecting on an AsyncTask when needed, and then startApp binds the GPS
 * service and arms a 20-second timeout. The service delivers fixes to OnLocationUpdate. The first
 * usable fix goes through getCurrentAddress, which uses a cached city, the AMap city name or a
 * reverse geocode, and handleCity then sends ASC and GNS. onReceivedGns handles the GNS reply by
 * retrying the lookup, showing an error page or moving on, most UI steps go through mainhandler,
 * and several flags are static so they outlive one instance.
 */
package com.dalretia.pandabus.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RASC_V1;
import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.CheckGpsSetting;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.MessyCodeCheck;
import com.dalretia.pandabus.ui.common.NearbyStopComparator;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.LocationHistoryDbUtil;
import com.dalretia.pandabus.ui.db.SupportCityDbUtil;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;
import com.dalretia.pandabus.ui.enums.HandlerMessage;
import com.dalretia.pandabus.ui.http.AutoNaviGeocoderService;
import com.dalretia.pandabus.ui.http.GeocoderCallbackListener;
import com.dalretia.pandabus.ui.msg.AscListener;
import com.dalretia.pandabus.ui.msg.GnsListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.LocationHistory;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.BaseDialog;
import com.dalretia.pandabus.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面，初始化<br>
 */
public class MainActivity extends BaseMapActivity implements AscListener,
		GnsListener, GpsLocationServiceClient{
	/** 日志记录器 */
	private final static FFLog LOG = FFLog.getLogInstance(MainActivity.class);
	/**
	 * null means no lookup has started for the current fix, "" marks a lookup in progress or one
	 * served from the city cache, and any other text is the resolved address that onReceivedGns
	 * saves to history.
	 */
	String address = null;
	private final int GET_DATA_TIMEOUT = 20;// 获取位置信息超时时间，单位：秒
	private Timer timer;
	/** Set in onPause; startApp, which may run on a background thread, arms no timer then. */
	private boolean paused;
	/**
	 * Set by a timeout or a null GNS reply and only ever set to true here; once set, every later
	 * startApp shows loading again and rearms the timer.
	 */
	static boolean connectTimeout = false;
	/**
	 * Reset to true on each resume and cleared by the first fix; CheckTimerTask uses it to choose
	 * between the locate and connect timeout pages.
	 */
	static boolean locateTimeout = true;
	/**
	 * Set when the matched city equals the cached one; the next startApp then resends GNS at
	 * locHis and clears it.
	 */
	static boolean isNoNearbyStop = false;
	private boolean isFirstStart = false;
	/**
	 * Set by any GNS reply, including a null one, that arrives while this screen is current; the
	 * timeout task reads it.
	 */
	boolean isGnsOK;
	/**
	 * Limits ASC to one send per timed start cycle; startApp clears it when it arms the timer.
	 */
	private boolean isAscSent;
	/**
	 * Holds the onResume timestamp until the first fix replaces it with the elapsed milliseconds.
	 */
	private long getLocationTime;
	Context m_Context;
	UIMessageHandler msgHandler;
	private Location curLocation;
	/**
	 * Static, so the last saved location survives this instance and startApp can reuse it after a
	 * no-nearby-stop page.
	 */
	static LocationHistory locHis;

	/**
	 * True while a bind to the GPS service is in effect or under way.
	 */
	boolean bindService = false;
	// Stores the reference to GpsServiceConnection after
	// binding to service. Unbind using this.
	public final ServiceConnection gpsServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.debug("onServiceDisconnected");
			// Clears the shared references so that no code keeps using a service that has gone.
			Session.gpsServiceConnection = null;
			bindService=false;
			Session.gpsLocationService=null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.debug("onServiceConnected");
			Session.gpsServiceConnection = this;
			bindService=true;
			// The cast only works because the binder is the service's own GpsLoggingBinder, which
			// hands back the service instance directly.
			Session.gpsLocationService=((GpsLocationService.GpsLoggingBinder) service)
					.getService();
			// Registers this activity as the service's client so that fixes reach
			// OnLocationUpdate.
			GpsLocationService.SetServiceClient(MainActivity.this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.warn("main activity onCreat");
		// 创建UIMessageHandler单例对象
		msgHandler = UIMessageHandler.getInstance();
		// 注册异步回复监听的Activity
		msgHandler.registerAscReceiver(this);
		msgHandler.registerGnsReceiver(this);
		
		super.onCreate(savedInstanceState);

		// 初始化SharedPreferencesUtils对象
		SharedPreferencesUtils.initSharedPreferencesUtils(this);
	}

	@Override
	void findMapView() {
		super.initialMapView(R.id.map,true);
	}

	@Override
	void setContentViewWithMap() {
		// 加载布局文件
		setContentView(R.layout.main);
	}

	@Override
	public void onResume() {
		// Posted through the handler, so the overlay appears before the socket check or connection
		// runs.
		mainhandler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());
		// 将当前Activity加入信息列表，用户关闭所有Activity
		Session.addActivityInfoList(this);
		isFirstStart = true;
		paused = false;
		
		getLocationTime =System.currentTimeMillis(); 
		
		MobclickAgent.onEventBegin(this, "AppUseTime");
		LOG.warn("main activity onResume");
		locateTimeout = true;
		// Forcing the flag false makes startApp bind again on every resume, and the connection
		// object has to sit in Session before StartAndBindService reads it.
		bindService=false;
		Session.gpsServiceConnection=gpsServiceConnection;
		LOG.info("main activity onResume");

		//  检查socket连接是否正常
		SocketClient socketClient = SocketClient.getSocketClient();
		// With a live socket, startApp runs on the main thread; otherwise it runs after connecting
		// on the AsyncTask's worker thread.
		if (socketClient != null && socketClient.isConnect()) {
			startApp();
		} else {
			LOG.info("socket is closed,start connect to server");
			
			//  如果不正常则先尝试连接
			new InitSocketConnection().execute("");
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	//  连接socket服务器
	private class InitSocketConnection extends AsyncTask<String, Integer, String> {
		public InitSocketConnection() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The connection is made off the main thread, and startApp follows on the same worker
			// thread, which is why the timer arming is guarded by the paused lock.
			Session.connectSocket(MainActivity.this);
			startApp();
			return null;
		}
	}
	
	//  重新恢复Activity时需要进行的操作
	void startApp(){
		// Binding comes first so that location updates can begin while the GNS or timer path below
		// is prepared.
		StartAndBindService();
		Session.currentActivity = this;
		// A previous no-nearby-stop result is retried at the last saved location, with its stored
		// address, and in that case no timer is armed.
		if (isNoNearbyStop && locHis!=null) {
			LOG.info("send gns by loc hist" );
			address = locHis.getLocation();
			sendGns2Server(locHis.getLatitude(),locHis.getLongitude());	
			isNoNearbyStop=false;
		} else {
			//  如果socket连接超时，则显示loading页面
			if (connectTimeout) {
				mainhandler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());
			}
			
			// 如果第一次启动或连接超时, 则计时等待异步回复
			if (isFirstStart || connectTimeout) {
				// Clearing address lets the next fix start a fresh lookup, and clearing the two
				// flags allows a new ASC and a new timeout check.
				address = null;
				isAscSent = false;
				isGnsOK = false;
				LOG.info("start timer check timeout");
				// A daemon timer with a 20 * 1000 = 20000 ms delay, armed only while onPause has not
				// run, so onPause always finds and cancels it.
				synchronized (this) {
					if (!paused) {
						timer = new Timer(true);
						timer.schedule(new CheckTimerTask(), GET_DATA_TIMEOUT * 1000);
					}
				}
			}
			isFirstStart=false;
		}
	}
	
	private void StartAndBindService() {
		// The service is addressed by an action string rather than a class, and BIND_AUTO_CREATE
		// starts it if it isn't running.
		Intent gpsServiceIntent=new Intent("com.dalretia.pandabus.ui.map.GpsLoggingService");
		if(!bindService){
			LOG.info("StartAndBindService - binding now");
			// The return value records whether binding began, and the connection object is the one
			// onResume stored in Session.
			bindService=this.bindService(gpsServiceIntent, Session.gpsServiceConnection, Context.BIND_AUTO_CREATE);
		}	
	}
	private void StopAndUnbindServiceIfRequired() {
		LOG.info("GpsMainActivity.StopAndUnbindServiceIfRequired");
		if (bindService) {
			try {
				// Any exception from unbinding still clears the flag, so the next resume tries a
				// fresh bind.
				unbindService(Session.gpsServiceConnection);
				bindService = false;
			} catch (Exception ex) {
				bindService=false;
			}
		}
	}

	@Override
	public void onPause() {
		LOG.debug("main activity onPause");
		synchronized (this) {
			paused = true;
		}
		// 如果Timer还没有停掉, 则取消掉Timer
		if (timer != null) {
			LOG.warn("cancel timer !!!!");
			timer.cancel();

			// 强制回收Timer对象的所有资源
			timer.purge();
			timer = null;
		}

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		LOG.warn("main activity onStop!!!!!");
		//  如果没有实时提醒任务，则解绑服务并关闭socket连接
		// Only when the app is left from this screen: the menu or error page it opened is already
		// current and goes on with the same socket.
		if (!RealAlarmMonitor.getMonitor().isSchedule() && Session.currentActivity == this) {
			StopAndUnbindServiceIfRequired();
			Session.closeSocketConnection(this);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LOG.warn("main activity destroy!!!!!");
		super.onDestroy();
	}

	// 向服务器发送ASC 协议
	void sendASC2Server() {
		// Only the first call per cycle sends anything, and nothing is sent until a current city
		// exists.
		if (!isAscSent) {
			if (Session.currentCity != null) {
				// 把当前城市保存到 gpscityVO中
				Session.gpsCity = SupportCity.getCopy(Session.currentCity);
				MessageSender util = MessageSender.getInstance(this);
				MobclickAgent.onEvent(this, "ASC");
				
				//  发送ASC协议
				util.sendASC(Session.currentCity.getCityCode(), "", "", -1,
						Session.currentLocation.getLatitude(),
						Session.currentLocation.getLongitude(), "android",
						Utils.getDeviceModel() + "-" + Utils.getVersionName(),
						Session.currentCity.getCityName(), Utils.getImei(this),
						String.valueOf(CheckGpsSetting.isGpsOpen(this)),
						String.valueOf(Session.currentLocation.getAccuracy()),
						Utils.getAppVersion(this));
				isAscSent = true;
				
				// An analytics event records the city, the coordinates and the build channel of
				// this start.
				HashMap<String,String> people=new HashMap<String,String>();
				people.put("cityName", Session.currentCity.getCityName());
				people.put("latitude", ""+Session.currentLocation.getLatitude());
				people.put("longitude", ""+Session.currentLocation.getLongitude());
				people.put("Channel", Utils.getMetaValue(this, "UMENG_CHANNEL"));
				MobclickAgent.onEvent(this, "people",people);
			}
		}
	}

	// 向服务器发送GNS 协议
	void sendGns2Server(double lat, double lon) {
		LOG.info("send GNS TO SERVER");
		MessageSender util = MessageSender.getInstance(this);
		// Requires Session.currentCity to be set; its code is sent with whichever coordinates the
		// caller picked, either the live fix, the cached city or the GPS city.
		util.sendGNS(Session.currentCity.getCityCode(), "", "", lat, lon,
				(short) 0);
	}

	// 初始化变量
	@Override
	protected void initialVariable() {
		m_Context=this;
	}

	@Override
	protected void findViews() {
		
	}

	// 根据当前经纬度取得当前的地址
	void getCurrentAddress(AMapLocation loc,boolean requestAddress) {
		// Checking for null and then setting "" makes this a single-entry lookup: later fixes skip
		// it until an error or an empty GNS reply resets address to null.
		if (address == null) {
			address = "";
			Message msg = new Message();
			msg.obj = getString(R.string.getting_nearbystop);
			msg.what = HandlerMessage.REFRESH_LOADING.value();
			mainhandler.sendMessage(msg);

			curLocation = loc;
			address = "";
			
			//  如果有位置缓存，直接使用缓存
			if (!requestAddress) {
				LOG.info("get city in cache");
				// false means the live fix is used as coordinates; a cached city ends the lookup
				// here with address left as "".
				boolean result = this.sendProtocolWithCache(false);

				if (result) {
					return;
				}
			}

			
			//  如果返回结果中已经携带了完整地址信息，则不再使用autonavi的Geolocation
			String amapCity=loc.getCity();
			// The AMap city name is used only when it is non-empty and MessyCodeCheck does not
			// flag it, since otherwise a reverse geocode is needed.
			if((amapCity!=null) && !"".equals(amapCity) && !MessyCodeCheck.isMessyCode(amapCity)){
				LOG.info("already get city , deal with city");
				address = amapCity;
				handleCity(amapCity);
			}
			else{//  如果没有城市信息，再通过AutoNavi 的 GeocoderService 来分析地址
				LOG.info("get address by autonavi");
				AutoNaviGeocoderService mAutoNaviGeocoderService = new AutoNaviGeocoderService(this,
						new GeocoderCallbackListener() {
							@Override
							public void onRequestSuccess(RegeocodeResult result) {						
								// The formatted address becomes the text that is saved to history
								// later, while the geocoded city name drives the city match.
								address = result.getRegeocodeAddress().getFormatAddress();
								if(address==null){
									LOG.warn("get address null");
								}
								else{	
									String cityName = result.getRegeocodeAddress().getCity();						
									handleCity(cityName);
								}
							}		
							@Override
							public void onRequestSuccess(String address,
									String districtAddress) {
							}

							@Override
							public void onRequestError(int errorStatus) {
								Log.e("Pandabus", "request address error.try get address by next location");
								// Resetting to null reopens the lookup, so the next fix tries
								// again.
								address = null;
								Message msg;
								switch (errorStatus) {
								// Status 0 is treated as an unsupported region: a placeholder GPS
								// city named with the unknown-city string is stored, and the
								// unsupported-city page is shown, but only while this screen is
								// current.
								case 0: // 不支持的地区
									if (Session.currentActivity == MainActivity.this) {
										msg = new Message();
										msg.what = HandlerMessage.DO_NOT_SUPPORT_CITY.value();
										String msgText=getString(R.string.unknow_city);
										String confirmMsg=getString(R.string.not_support_city_confirm,"("+msgText+")");
										
										msg.obj = confirmMsg;
										SupportCity gpsCity=new SupportCity(0,
												msgText, msgText, "", 0.0, 0.0, true,
												"", msgText, 0, msgText, 0, 0, "");
										Session.gpsCity = gpsCity;
										//  显示提示信息页面
										MainActivity.this.mainhandler.sendMessage(msg);										
									}
									break;
								default:
									break;
								}
							}
						});
				// The geocode runs asynchronously, and its callbacks above finish the lookup.
				mAutoNaviGeocoderService.execute(loc);
			}			
		}
	}
	
	/**
	 * The first supported city wins where the AMap province, city and district names run together
	 * contain the trimmed name, which must not be empty. For example "P", "C" and "D" give "PCD",
	 * which " C " matches. If a current city already exists, a match only triggers a switch or a
	 * no-nearby-stop notice and no ASC/GNS is sent here.
	 */
	void handleCity(String cityName) {
		// The cached city is read before the loop because the match compares against its AMap city
		// name, not against Session.currentCity.
		SupportCity cachecity = getCityFromCache();
		List<SupportCity> citys = getSupportCity();
		boolean isNotCurrentCity = false;
		LOG.debug("address:" + address + ";cityName" + cityName + "--");
		if (citys != null && citys.size() > 0) {
			SupportCity city = null;
			for (Iterator<SupportCity> iterator = citys.iterator(); iterator.hasNext();) {
				city = iterator.next();
				String ourCityName = city.getAmapProvince()
						+ city.getAmapCityName() + city.getAmapDistrictName();
				// A null or blank name matches nothing, so it falls through to the current city or
				// to the unsupported-city page.
				if (cityName != null && cityName.trim().length() > 0 && ourCityName.contains(cityName.trim())) {
					LOG.debug("ourCityName" + ourCityName);
					if (Session.currentCity != null) {
						// For example, with a cached AMap city "X", a match on "Y" posts
						// NOT_CURRENT_CITY, while a match on "X" shows the no-nearby-stop page and
						// sets the retry flag.
						if (!cityName.equals(cachecity.getAmapCityName())) {
							LOG.debug("change city to " + ourCityName);
							Message msg = new Message();
							msg.obj = cityName;
							msg.what = HandlerMessage.NOT_CURRENT_CITY.value();
							mainhandler.sendMessage(msg);
						} else {
							if (Session.currentActivity == this) {
								Message msg = new Message();
								msg.obj = getString(R.string.no_nearby_stop);
								msg.what = HandlerMessage.NO_NEARBY_STOP.value();
								mainhandler.sendMessage(msg);
							}
							isNoNearbyStop=true;
						}
						isNotCurrentCity = true;
					}
					// Every match replaces the current city, including the switch case that
					// NOT_CURRENT_CITY then caches.
					Session.currentCity = city;
					break;
				}
			}
		}
		// Without a match, an existing current city is still used; only when there is none does
		// the unsupported-city page appear, with a GPS city built from the raw name.
		if (!isNotCurrentCity) {
			if (Session.currentCity != null) {// 处理当前城市
				LOG.debug("send gns and asc to server");
				cacheCurrentCity(Session.currentCity);
				sendASC2Server();

				sendGns2Server(Session.currentLocation.getLatitude(),
						Session.currentLocation.getLongitude());
				
				//  不等服务后回复，直接给当前城市发推送
				sendLocalToJPush(cityName);
			} else {
				Message msg = new Message();
				msg.what = HandlerMessage.DO_NOT_SUPPORT_CITY.value();
				msg.obj = getString(R.string.not_support_city_confirm, cityName);
				SupportCity gpsCity=new SupportCity(0,
						cityName, cityName, null, 0.0, 0.0, false,
						"", "", 0, cityName, 0, 0, "");
				Session.gpsCity = gpsCity;
				mainhandler.sendMessage(msg);
			}
		}
	}
	
	//  注册当前城市、渠道和版本号作为推送标签
	//  注册前需要去掉别名里面的"-" 
	private void sendLocalToJPush(String city){
		// A HashSet collapses duplicates, so a city name equal to the channel or version yields
		// fewer tags.
		Set<String> tag=new HashSet<String>();
		tag.add(city);
		tag.add(Utils.getMetaValue(this, "UMENG_CHANNEL"));
		tag.add(Utils.getAppVersion(m_Context));
		// The stored user name becomes the push alias, with each "-" turned into "_", for example
		// "a-b" becomes "a_b".
		String userId=AccessTokenKeeper.readUserName(m_Context).replace("-", "_");
		JPushInterface.setAliasAndTags(this, userId, tag);
	}
	
	
	//  使用本地的城市缓存，直接发送协议到服务器
	boolean sendProtocolWithCache(boolean withCacheLocation) {
		// A null result means nothing is cached, and the method then returns false so that the
		// caller resolves the city itself.
		SupportCity city = getCityFromCache();
		boolean result = false;
		if (city != null) {
			Session.currentCity = city;
			LOG.info("get cache city info from cache" + city.toString());
			sendASC2Server();
			
			//  根据开关来判断使用实时的gps经纬度还是缓存的gps经纬度
			if(withCacheLocation){
				sendGns2Server(city.getLatitude(),
						city.getLongitude());
			}
			else{
				sendGns2Server(Session.currentLocation.getLatitude(),
						Session.currentLocation.getLongitude());
			}
			
			result = true;
		} else {
			LOG.info("can not get city in cache");
		}
		return result;
	}

	// 保存位置信息到数据库
	private void saveLocationIntoDB(LocationHistory loc) {
		// A connection is opened and closed on each call; the returned row id is only logged.
		LocationHistoryDbUtil locHisDB = new LocationHistoryDbUtil(this);
		long rowId = locHisDB.add(loc);
		locHisDB.closeConnection();
		LOG.info("save location result:" + rowId);
	}


	// 把城市信息写入缓存
	void cacheCurrentCity(SupportCity city) {
		// Eight fields are joined with ";" in a fixed order, for example
		// "Name;EnName;Code;lat;lon;Province;City;District", under the key CURRENT_CITY.
		StringBuffer sb = new StringBuffer();
		sb.append(city.getCityName()).append(";");
		sb.append(city.getEnCityName()).append(";");
		sb.append(city.getCityCode()).append(";");
		sb.append(city.getLatitude()).append(";");
		sb.append(city.getLongitude()).append(";");
		sb.append(city.getAmapProvince()).append(";");
		sb.append(city.getAmapCityName()).append(";");
		sb.append(city.getAmapDistrictName());
		LOG.info("cache city:" + sb.toString());
		SharedPreferencesUtils.savePreferences(
				"CURRENT_CITY", sb.toString());
	}

	// 获取所有支持的城市
	List<SupportCity> getSupportCity() {
		// A new database helper is created on each call, and the caller handles a null or empty
		// list.
		SupportCityDbUtil db = new SupportCityDbUtil(this);
		return db.getSupportCityFromDB();
	}

	@Override
	protected void setClickListener() {
	}

	@Override
	public void onClick(View v) {
	}

	// 接收异步回复
	@Override
	public void onReceivedAsc(Protocols protocol, RASC_V1 asc) {
		// The ASC reply is only logged, so nothing in the flow waits on it.
		if(asc!=null){
			LOG.debug(asc.getGoogleKey());
		}
	}

	// 接收gns回复
	@Override
	public void onReceivedGns(Protocols protocol, RGNS_V1 gns) {
		LOG.info("received gns");
		// Replies that arrive after another screen has become current are ignored, and isGnsOK
		// stays unchanged.
		if (Session.currentActivity == this) {
			isGnsOK = true;
			// A null reply is treated as a connection timeout, so the flag makes the next resume
			// rearm the timer.
			if(gns==null){
				address = null;
				connectTimeout=true;
				showErrorPage(this
						.getString(R.string.connect_timeout),
						AppErrorEnum.CONNECT_TIMEOUT);
			}
			else if ((gns.getGnsList() == null)
					|| (gns.getGnsList().size() == 0)) {// 如果为空,则重新获取当前地址
				// With no stops, arg1 = 1 makes the handler call getCurrentAddress with
				// requestAddress true, which skips the cache and resolves the city again from the
				// current location.
				LOG.warn("no nearby stops found");
				address = null;
				Message msg = new Message();
				msg.what = HandlerMessage.GET_CURRENT_ADDRESS.value();
				msg.obj = Session.currentLocation;
				msg.arg1 = 1;
				mainhandler.sendMessage(msg);
			} else {
				// An address of "" means the cache path was taken and there is no address text, so
				// no history entry is written.
				if (!"".equals(address)) {
					//  获取地址成功后，保存用户位置
					locHis = new LocationHistory();
					locHis.setLocation(address);
					locHis.setCityCode(Session.currentCity.getCityCode());
					locHis.setCity(Session.currentCity.getCityName());
					// curLocation is the fix that started the lookup, set in getCurrentAddress,
					// and it may differ from later fixes.
					locHis.setLatitude(curLocation.getLatitude());
					locHis.setLongitude(curLocation.getLongitude());
					saveLocationIntoDB(locHis);
				}
				// 不为空,转去查看最近站点页面
				gotoNearbyStopActivity(gns);
			}
		}
		
	}

	/**
	 * The dialog cannot be cancelled, so the user has to choose: confirm keeps the new current
	 * city at its stored coordinates, and cancel returns to the cached city.
	 */
	void showDialogChangeCity(String addr) {
		final BaseDialog dialog = new BaseDialog(this, R.style.myDialog,
				getString(R.string.change_to_current_confirm, (addr)));
		dialog.setConfirmDialog(new FeedBackListener<Object>() {
			@Override
			public void invoke(Object feedBack) {
				dialog.dismiss();
				cacheCurrentCity(Session.currentCity);
				sendGns2Server(Session.currentCity
						.getLatitude(), Session.currentCity
						.getLongitude());
				
			}
		}, this.getString(R.string.ok)).setCancelDialog(
				new FeedBackListener<Object>() {
					@Override
					public void invoke(Object feedBack) {
						dialog.dismiss();
						// true sends GNS at the cached city's stored coordinates rather than the
						// live fix.
						sendProtocolWithCache(true);
					}
				}, this.getString(R.string.cancel)).setDialogCancelable(false);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
	}

	// 转去查看最近站点页面
	private void gotoNearbyStopActivity(RGNS_V1 gns) {
		LOG.info("Go nearby stop activity");
		//  关闭错误提示页面
		Session.closeErrorActivity();
		
		//  将最近的站点信息保存到session中
		Session.nearbyStops = Utils.parseNearbyStops(gns.getGnsList());
	
		
		
		//  对站点进行排序
		Collections.sort(Session.nearbyStops, new NearbyStopComparator());
		mainhandler.sendEmptyMessage(HandlerMessage.NEARBY_STOP_ACTIVITY.value());
	}

	// 显示错误提示Activity
	void showErrorPage(String msg, AppErrorEnum type) {
		// Hiding goes through the handler because this may run on the timer thread, while the
		// error activity is started directly.
		mainhandler.sendEmptyMessage(HandlerMessage.HIDE_LOADING.value());
		Intent intent = new Intent(this, ErrorActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("type", type.value());
		this.startActivity(intent);
	}

	/**
	 * Created during construction, so it runs on the main thread's looper, and messages posted
	 * from the timer, the AsyncTask or the callbacks are handled there.
	 */
	Handler mainhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is turned back into a HandlerMessage, so every value sent must have a
			// matching constant.
			HandlerMessage msgEnum = HandlerMessage.valueOf(msg.what);
			
			switch (msgEnum) {
			case GET_CURRENT_ADDRESS:
				// arg1 of 0 allows the cache and any other value skips it; messages built in this
				// class only use 1.
				boolean requestAddress=(msg.arg1==0)?false:true;
				getCurrentAddress((AMapLocation) msg.obj,requestAddress);
				break;
			case SHOW_LOADING:
				LoadingView.showLoading(true,MainActivity.this,getString(R.string.locating));
				break;
			case HIDE_LOADING:
				LoadingView.hideLoading();
				break;
			case REFRESH_LOADING:
				LoadingView.refreshLoadingMessage(msg.obj.toString());
				break;
			case DO_NOT_SUPPORT_CITY:
				LoadingView.hideLoading();
				showErrorPage(msg.obj.toString(), AppErrorEnum.DONOT_SUPPORT_CITY);
				break;
			case NOT_CURRENT_CITY:
				// Switches to the city handleCity matched, at the GPS city's coordinates, which the
				// location updates keep current.
				if (Session.gpsCity != null) {
					cacheCurrentCity(Session.currentCity);
					sendGns2Server(Session.gpsCity
							.getLatitude(), Session.gpsCity
							.getLongitude());
				}
				break;
				
			case NO_NEARBY_STOP:
				LoadingView.hideLoading();
				showErrorPage(msg.obj.toString(), AppErrorEnum.NO_NEARBYSTOP);
				break;
				
			case NEARBY_STOP_ACTIVITY:
				//  显示附近站点列表
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// 关闭对话框
						MainActivity.this.closeExitDialog();
						// 跳转至最近站点页面
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MenuActivity.class);
						intent.putExtra("defaultPage", ActivitysEnum.NEARBY_STOP.value());
						MainActivity.this.startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.fade_in, 0);
						LoadingView.hideLoading();
						
						//  通知GPS服务开始提醒任务
						Session.tellGpsServiceAlarm();
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取位置信息的超时任务
	class CheckTimerTask extends TimerTask {
		@Override
		public void run() {
			// No fix at all means a locate timeout; otherwise a missing GNS reply means a connect
			// timeout, and a received reply means nothing happens.
			if(locateTimeout){
				connectTimeout=true;
				showErrorPage(MainActivity.this.getString(R.string.no_gps),
						AppErrorEnum.LOCATE_TIMEOUT);
			}
			else{
				if (!isGnsOK) {
					LOG.info("get GNS timeout!!!!");
					connectTimeout=true;
					showErrorPage(MainActivity.this.getString(R.string.connect_timeout),
							AppErrorEnum.CONNECT_TIMEOUT);
				}
			}
		}
	}

	@Override
	public void OnLocationUpdate(AMapLocation location) {
		if(location!=null){
			LOG.info("service loc changed:"+location.getAccuracy()+"-city:"+location.getCity());
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String msg="定位成功:(" + geoLng + "," + geoLat
					+ "," + location.getAccuracy() + ")";
			LOG.debug(msg);

			// Fixes reporting an accuracy of 0 or less are ignored and never count as located.
			if (location.getAccuracy() > 0) {
				updateWithNewLocation(location);
			}
		}
		
	}

	void updateWithNewLocation(AMapLocation location) {

		if (location != null) {
			// Any accepted fix clears the locate timeout, even one that starts no lookup.
			locateTimeout=false;
			
			LOG.debug("get new location");
			Session.gpsLocation = location;
			
			//  地址等于空 说明是第一次拿到位置信息
			if (address == null
					&& Session.currentActivity instanceof MainActivity) {
				// Stored only for the lookup fix, which is the position ASC and GNS later read.
				Session.currentLocation = location;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				showCurrentLocationMarker(ll, location.getAccuracy());
				centerMap(ll, false);
				// The start timestamp becomes the elapsed time, for example a start at 1000 ms and
				// a fix at 6500 ms give 5500 ms, reported as 5 seconds by integer division.
				getLocationTime =System.currentTimeMillis()-getLocationTime; 
				MobclickAgent.onEventDuration(this, "GetLocationTime", getLocationTime/1000);
				
				// false lets the lookup use the cached city first.
				getCurrentAddress(location,false);
			}
			//  缓存用户的经纬度
			if (Session.gpsCity != null) {
				Session.gpsCity.setLatitude(location.getLatitude());
				Session.gpsCity.setLongitude(location.getLongitude());
			}
		}
	}

	@Override
	public void OnSatelliteCount(int satellites) {
		LOG.info("OnSatelliteCount"+satellites);
	}

	@Override
	public Activity GetActivity() {
		return this;
	}

	@Override
	public void onMapLoaded() {
		LOG.debug("map loaded!!!!!!!!!!");
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
	}
}

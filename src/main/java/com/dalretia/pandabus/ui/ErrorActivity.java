/*
 * Shows an error screen chosen by the int extra "type", with the text from "msg", and offers one
 * way out per case: choosing a city, retrying the socket, checking the network, or picking another
 * address when no nearby stop was found. Each button is tagged with its AppErrorEnum constant, and
 * onClick dispatches on that tag. The address path runs through JourneyPlannerLocateActivity.
 * gotoAddressSearch writes "name;lat;lng" under "from" in JourneyPlannerHelper's switcher, and the
 * "planner_location" broadcast makes mReceiver read it back into Session.currentCity and send a
 * GNS request. onReceivedGns then either shows a toast or opens the nearby-stop page and closes
 * this screen.
 */
package com.dalretia.pandabus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.adapter.ChangeLocationAdapter;
import com.dalretia.pandabus.ui.common.CheckGpsSetting;
import com.dalretia.pandabus.ui.common.NetworkUtils;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.LocationHistoryDbUtil;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;
import com.dalretia.pandabus.ui.msg.GnsListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.LocationHistory;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ErrorActivity extends BaseActivity implements GnsListener{

	private static final FFLog LOG = FFLog.getLogInstance(ErrorActivity.class);
	private TextView tv_msg;
	private ImageView iv_pic;
	private Button bottomBtn;
	private Button topButton;
	private View changeLocView;
	private ListView lv_changeLocation;
	/**
	 * Location history read once in onCreate; the popup rows and the history picks both index into
	 * it.
	 */
	private List<LocationHistory> locationHis;
	/**
	 * Popup rows: three fixed entries, then one row per history entry, then blank padding.
	 */
	private List<String> groups;
	/**
	 * Built on first use and kept for later taps.
	 */
	private PopupWindow popupWindow;
	ChangeLocationAdapter locAdapter;

    private BroadcastReceiver mReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			LOG.debug("received broadcast:");
			// Expects the "name;lat;lng" form written by gotoAddressSearch: "My
			// location;31.2;121.4" gives latitude 31.2 and longitude 121.4.
			String address=JourneyPlannerHelper.getSwitcher().get("from");
			LOG.info(address);
			// An empty value skips both the update and the request.
			if(!"".equals(address)){
                    String[] location=address.split(";");
                    LOG.info("is in current city:"+Session.isInCurrentCity);
                    Session.isInCurrentCity = false;
                    if(!Session.isInCurrentCity){
                        // Overwrites the current city's coordinates in place, so any later reader
                        // of Session.currentCity sees the picked place.
                        Session.currentCity.setLatitude(Double.valueOf(location[1]));
                    	Session.currentCity.setLongitude(Double.valueOf(location[2]));
                    }
                    else{
                    	Session.currentLocation.setLatitude(Double.valueOf(location[1]));
                    	Session.currentLocation.setLongitude(Double.valueOf(location[2]));
                    }
                    sendGns2Server();
			}
	 
                
		}
    	
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is set before super.onCreate, and initView below uses the views looked up in
		// findViews.
		setContentView(R.layout.error_activity);
		Session.addActivityInfoList(this);
		// The result of the GPS settings check is not used here.
		openGPSSettings();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Type defaults to 0 when absent. A type that matches none of the cases in initView leaves
		// only the message shown.
		int type = intent.getIntExtra("type", 0);
		String message = intent.getStringExtra("msg");
		initView(type, message);
		getLocationHistory();
		// Registered for the screen's life: the place comes back while the locate screen, not this
		// one, is in front.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("planner_location");
		this.registerReceiver(mReceiver, mIntentFilter);
	}
	
	private void initView(int type, String msg){
		tv_msg.setText(msg);
				
		if(type == AppErrorEnum.DONOT_SUPPORT_CITY.value()){
			iv_pic.setImageResource(R.drawable.confirm);
			bottomBtn.setText(R.string.choose_city);
			bottomBtn.setTag(AppErrorEnum.DONOT_SUPPORT_CITY);
		}else 
		if(type == AppErrorEnum.NO_NEARBYSTOP.value()){
		    // Only this case listens for GNS replies, which come after an address is picked. The
		    // bottom button is hidden, and the top one opens the address popup.
		    UIMessageHandler msgHandler=UIMessageHandler.getInstance();
			msgHandler.registerGnsReceiver(this);
			iv_pic.setImageResource(R.drawable.confirm);
			bottomBtn.setVisibility(View.INVISIBLE);
			topButton.setVisibility(View.VISIBLE);
			topButton.setTag(AppErrorEnum.NO_NEARBYSTOP);
		}else
		if(type == AppErrorEnum.CONNECT_TIMEOUT.value()){
			iv_pic.setImageResource(R.drawable.networkerror);
			bottomBtn.setText(R.string.try_again);
			bottomBtn.setTag(AppErrorEnum.CONNECT_TIMEOUT);
		}else		
		if(type == AppErrorEnum.LOCATE_TIMEOUT.value()){
			iv_pic.setImageResource(R.drawable.no_gps);
			bottomBtn.setText(R.string.choose_city);
			bottomBtn.setTag(AppErrorEnum.LOCATE_TIMEOUT);
		}else
		if(type == AppErrorEnum.NO_NETWORK.value()){
				
				// The socket is closed while there is no network; in this class only the
				// connect-timeout retry connects it again.
				Session.closeSocketConnection(this);
				iv_pic.setImageResource(R.drawable.networkerror);
				bottomBtn.setText(R.string.check_net);
				bottomBtn.setTag(AppErrorEnum.NO_NETWORK);
			
				
		}
		
	}
	private boolean openGPSSettings() {
		CheckGpsSetting checkGps = new CheckGpsSetting(this);
		return checkGps.checkSetting();
    }
	@Override
	protected void onResume() {
		Session.currentActivity = this;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
 

	@Override
	public void onClick(View v) {
		
		// Tags are enum constants, so comparing by identity matches the constant set in initView;
		// a view without a tag matches none.
		if(v.getTag()==AppErrorEnum.DONOT_SUPPORT_CITY){
			Intent intent = new Intent();				
			intent.setClass(this, MenuActivity.class);
			// Opens the menu host on its change-city page and closes this screen.
			intent.putExtra("defaultPage" ,ActivitysEnum.CHANGE_CITY.value());
			this.startActivity(intent);
			
			this.finish();
		}else if(v.getTag()==AppErrorEnum.NO_NEARBYSTOP){
			LOG.info("AppErrorEnum.NO_NEARBYSTOP");
			showChangeLocationWindow(v);
			
			
		}else if(v.getTag()==AppErrorEnum.LOCATE_TIMEOUT){
			LOG.info("AppErrorEnum.CONNECT_TIMEOUT");
			String unknow = "("+getString(R.string.unknow_city)+")";
			// Session.gpsCity becomes a SupportCity built from the bracketed unknown-city text,
			// with zero for the numbers.
			SupportCity gpsCity = new SupportCity(0, unknow, unknow, null, 0, 0, false, unknow, unknow, 0, unknow, 0, 0,"");
			Session.gpsCity = gpsCity;
			
			Intent intent = new Intent(this, MenuActivity.class);
			Bundle bundle =new Bundle();
			// showMenu false makes ChangeCityActivity hide its menu and set
			// Session.currentLocation from whichever city is then picked.
			bundle.putBoolean("showMenu", false);
			intent.putExtra("param", bundle);
			intent.putExtra("defaultPage" ,ActivitysEnum.CHANGE_CITY.value());
			this.startActivity(intent);
			
			this.finish();
		}else
		if(v.getTag()==AppErrorEnum.CONNECT_TIMEOUT){
			LOG.info("AppErrorEnum.CONNECT_TIMEOUT");
			// Starts a new socket connection and closes this screen without waiting for the
			// result.
			initSocket();
			this.finish();
			
		}else
		if(v.getTag()==AppErrorEnum.NO_NETWORK){
			// Closes only once a network is active; otherwise a toast asks the user to check the
			// connection and the screen stays.
			if(NetworkUtils.isNetworkActive(this)){
				this.finish();
			}else{
				ToastView.showDefaultToast(this, "没有网络连接,请检查您的网络连接");
			}
			
		}

	}
	
	void initSocket(){
		Session.connectSocket(this);	
	}

	@Override
	protected void initialVariable() {
		
		
	}

	@Override
	protected void findViews() {
		
		tv_msg = (TextView)findViewById(R.id.error_message);
		iv_pic = (ImageView)findViewById(R.id.error_image);
		bottomBtn = (Button)findViewById(R.id.error_try_again);
		topButton = (Button)findViewById(R.id.error_change_address);
	}

	@Override
	protected void setClickListener() {
		bottomBtn.setOnClickListener(this);
		topButton.setOnClickListener(this);
	}
	private void getLocationHistory(){
		LocationHistoryDbUtil locHisDB = new LocationHistoryDbUtil(this);
		// Loads all saved locations, then closes the database connection at once.
		locationHis = locHisDB.getAll();
		locHisDB.closeConnection();
		
	}
	private void showChangeLocationWindow(View parent){
		if(popupWindow == null){
			LOG.info("popupWindow is null!!!!!!!!!!!");
			changeLocView = ((LayoutInflater)getSystemService("layout_inflater")).inflate(
	                R.layout.change_location, null);
			lv_changeLocation = (ListView)changeLocView.findViewById(R.id.lv_change_loc);
			groups = new ArrayList<String>();
			
			groups.add(getString(R.string.popup_change_addr));
			groups.add(getString(R.string.popup_current_addr));
			groups.add(getString(R.string.popup_recently_addr));
			for(LocationHistory locHis : locationHis){
				groups.add(locHis.getLocation());
					
			}
            // Pads with blank rows. The bound 6 - groups.size() is read again as the list grows,
            // so 3 entries end at 5 and 4 or 5 entries end at 6.
            if(groups.size() < 6){
				for(int i = 0;i <= 6 - groups.size();i++){
					groups.add("");
				}
			}
			
			locAdapter = new ChangeLocationAdapter(this, groups);
			lv_changeLocation.setAdapter(locAdapter);
			// Width is screenWidth minus 100; height wraps the list.
			popupWindow = new PopupWindow(changeLocView,screenWidth - 100,
    				ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
        // Focusable and touchable outside, with a background drawable, so a touch outside the
        // popup or the back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centres the popup under the button: a 600-wide button and a 500-wide popup give an x
        // offset of 50.
        int  xPos = (parent.getWidth() - popupWindow.getWidth())/2;
        popupWindow.showAsDropDown(parent, xPos, 2);
		// A new item listener is set each time the popup is shown.
		lv_changeLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				// Row 0 opens address search, and rows 3 to 5 are the first three history entries.
				// Rows 1 and 2 do nothing, and later rows match no case.
				switch(position){
				case 0:
					
					gotoAddressSearch();
					break;
				case 3: case 4: case 5:
					getNearbyStopByLocationHistory(position-3);
					break;
				case 1:
					break;
				case 2:
					
					break;
				}
				
			}
			
		} );
		
	}
	void gotoAddressSearch(){
		double lat;
		double lng;
		// Starts the search from currentLocation when the user is in the current city, otherwise
		// from the city's stored coordinates.
		if(Session.isInCurrentCity){
			lat = Session.currentLocation.getLatitude();
		    lng = Session.currentLocation.getLongitude();
		}
		else{
			lat = Session.currentCity.getLatitude();
		    lng = Session.currentCity.getLongitude();
		} 
		
		String myLocation=getResources().getString(R.string.my_location);
		// Same "name;lat;lng" form that mReceiver splits when the locate screen broadcasts back.
		JourneyPlannerHelper.getSwitcher().put("from",myLocation+";"+lat+";"+lng);
		Intent intent=new Intent(this,JourneyPlannerLocateActivity.class);
		intent.putExtra("search","from");
		intent.putExtra("FromPage", "ErrorPage");
		intent.putExtra("changeAddress", true);
		startActivity(intent);
	}

	void getNearbyStopByLocationHistory(int position){
		// An index past the history, such as a padding row, does nothing.
		if(position <locationHis.size())
		{
			LocationHistory locHis = locationHis.get(position);
		
			// Moves the current city to the saved place and hands the entry to MainActivity, then
			// closes this screen without sending a request.
			Session.currentCity.setLatitude(locHis.getLatitude());
			Session.currentCity.setLongitude(locHis.getLongitude());
			MainActivity.locHis = locHis;
		
			this.finish();
		}
		
		
	}
	void sendGns2Server(){
		// The loading view is hidden in onReceivedGns when the reply arrives. The picked place is
		// in currentCity (the receiver sets isInCurrentCity false).
		LoadingView.showLoading(false,this,"get nearby stop");
		MessageSender sender=MessageSender.getInstance(this);
		sender.sendGNS(Session.currentCity.getCityCode(), "", "", Session.currentCity.getLatitude(), Session.currentCity.getLongitude(), (short)1);
	}


	@Override
	public void onReceivedGns(Protocols protocol, RGNS_V1 gns) {
		// Hides the loading view shown by sendGns2Server, whatever the reply.
		LoadingView.hideLoading();
		
		// A null or empty stop list keeps this screen open and shows a toast.
		if(gns.getGnsList()==null || gns.getGnsList().size()<=0){
			
			ToastView.showTextToast(this, getString(R.string.no_nearbystop_message), Gravity.CENTER);
			
		}else{
			gotoNearbyStopActivity(gns);
		}

	}
	
	private void gotoNearbyStopActivity(RGNS_V1 gns){
		LOG.info("Go nearby stop activity");
		// Stores the parsed stops in Session and flags the nearby-stop page to refresh before
		// opening it in MenuActivity. This screen then closes with a fade.
		Session.nearbyStops = Utils.parseNearbyStops(gns.getGnsList());
		Session.isNeedRefreshNearbystop = true;
		Intent intent = new Intent();				
		intent.setClass(this, MenuActivity.class);
		intent.putExtra("defaultPage" ,ActivitysEnum.NEARBY_STOP.value());
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		this.finish();
	}
}

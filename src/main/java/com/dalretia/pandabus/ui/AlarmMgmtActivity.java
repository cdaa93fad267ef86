/*
 * Lists the stored alarms for the current city and lets the user delete an alarm with a long press
 * or toggle it with its switch. initialVariable loads the list from the alarm database, and
 * findViews then builds the adapter over that same list. The list is reloaded on resume when its
 * size has changed, and when an alarm_callback broadcast carrying a stopId arrives. A change goes
 * to the database first, then to the in-memory list and adapter. For real-time alarms it also goes
 * to the shared RealAlarmMonitor, keyed by route id.
 */
package com.dalretia.pandabus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalretia.pandabus.ui.adapter.AlarmStopAdapter;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;
import com.dalretia.pandabus.widget.ExitDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AlarmMgmtActivity extends BaseListActivity implements OnItemLongClickListener{
	
	private ListView lv_alarm;
	
	private AlarmMgmtDbUtils alarmDB;
	List<AlarmStop> alarmStops;
	AlarmStopAdapter alarmListAdapter;
	private AlarmReceiver receiver;
   	    
	private static final int HANDLER_ALARM_CALLBACK = 9;
    
    /**
     * Receives the reload request posted by AlarmReceiver, so the list is rebuilt on the handler's
     * thread rather than inside onReceive.
     */
    Handler myHandler = new Handler() {  
        @Override
		public void handleMessage(Message msg) {
        	switch(msg.what){
        	case HANDLER_ALARM_CALLBACK:
        		refreshAlarmStops();
	            break;
	        }
        }
    };
    
	class AlarmReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {				   
			int stopId = intent.getIntExtra("stopId", -1);
			// An intent without a stopId reads as -1 and triggers no reload.
			if(stopId != -1){
				myHandler.sendEmptyMessage(HANDLER_ALARM_CALLBACK);
			}		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alarm_mgmt_activity);
		super.onCreate(savedInstanceState);
		super.addMenuButton(null, R.id.alarm_layout);
		MobclickAgent.onEvent(this, "Alarm");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initialVariable, so the receiver stays live from creation
		// until here.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {

		List<AlarmStop> stops = getAlarmStops();
		// Reloads only when the count has changed, so an alarm toggled elsewhere with the same
		// count is not picked up here.
		if(stops != null && stops.size() != alarmStops.size()){
			 alarmStops.clear();
			 alarmStops.addAll(stops);
			 alarmListAdapter.refreshAdapter(alarmStops);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void refreshAlarmStops(){
		List<AlarmStop> stops = getAlarmStops();
		if(stops != null){
			 alarmStops.clear();
			 alarmStops.addAll(stops);
			 alarmListAdapter.refreshAdapter(alarmStops);
		}
	}
	
	private List<AlarmStop> getAlarmStops(){
		// A fresh helper is opened for each query and closed right after it, so no connection is
		// held between calls.
		alarmDB = new AlarmMgmtDbUtils(this);		
		List<AlarmStop> asList = alarmDB.getAll(Session.currentCity.getCityCode());
		alarmDB.closeConnection();
		return asList;
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initialVariable() {
		  alarmStops = getAlarmStops();
		  receiver = new AlarmReceiver();
		  IntentFilter filter = new IntentFilter("alarm_callback");
		  registerReceiver(receiver, filter);
	}

	@Override
	protected void findViews() {
		lv_alarm = getListView();
	    lv_alarm.setOnItemLongClickListener(this); 
	   
	    alarmListAdapter = new AlarmStopAdapter(this, 0, alarmStops);
	    setListAdapter(alarmListAdapter);
	    
	    RelativeLayout ll = (RelativeLayout)this.findViewById(R.id.alarm_list_layout);
	    //禁止getview避免抢焦点
	    ll.setFocusable(true); 
	    ll.setFocusableInTouchMode(true); 
	    ll.requestFocus();
	}

	@Override
	protected void setClickListener() {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long arg3) {
		final ExitDialog dialog = new ExitDialog(this, getString(R.string.alert), getString(R.string.del_alarm_title));
		dialog.setDialogListener(new OnClickListener() {     
			@Override
			public void onClick(View v) {
				// The dialog tags its confirm button with y; any other tag only dismisses the
				// dialog.
				if("y".equals(v.getTag())){
					AlarmStop as = alarmStops.get(position);				
					alarmStops.remove(as);
					alarmListAdapter.remove(as);
					alarmListAdapter.notifyDataSetChanged();
					AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(AlarmMgmtActivity.this);
					alarmDB.delByStopIdAndCityCode(as.getStopId(),as.getCityCode());
					alarmDB.closeConnection();
					// The monitor also tracks real-time alarms under the route id, so a deleted
					// alarm is dropped there as well.
					if(RealAlarmMonitor.getMonitor().getAlarmStop(as.getRouteId())!=null){
						RealAlarmMonitor.getMonitor().removeRealAlarm(as.getRouteId());
					}
				}
				dialog.dismiss();
			}
		});	 
		dialog.show();					 
		return true;
	}
	
	/**
	 *  点击开关进行闹铃开启，关闭
	 *  
	 * @param v
	 */
	public void onSwitcherClick(View v) {
		// The switch view's tag holds its row position as text; for example, "3" selects
		// alarmStops.get(3).
		int position = Integer.valueOf(v.getTag().toString());
		AlarmStop as = alarmStops.get(position);
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(AlarmMgmtActivity.this);
		if(!as.isSwitcher()){
			long result = alarmDB.update(true, as.getStopId(), Session.currentCity.getCityCode());
			if(result>0){
				v.setBackgroundResource(IconUtils.getAlarmStatus(as.getType(), true));
				// type 1: real-time bus alarm
				if(as.getType() == 1){
					if(Session.isInCurrentCity){
						RealAlarmMonitor.getMonitor().addRealAlarmToMonitor(as);
						// Starts the monitor's schedule only if it is not already running, so
						// several enabled alarms share one schedule.
						if(!RealAlarmMonitor.getMonitor().isSchedule()){
							RealAlarmMonitor.getMonitor().monitor(this);
						}
					}
				}
			}
		}else{
			long result = alarmDB.update(false, as.getStopId(), Session.currentCity.getCityCode());
			if(result>0){
				v.setBackgroundResource(IconUtils.getAlarmStatus(as.getType(), false));
				if(as.getType() == 1){
					if(RealAlarmMonitor.getMonitor().getAlarmStop(as.getRouteId())!=null){
						RealAlarmMonitor.getMonitor().removeRealAlarm(as.getRouteId());
					}
				}
			}
		}
		// as is this same list entry, so this flips its switcher to match the state just written.
		alarmStops.get(position).setSwitcher(as.isSwitcher()?false:true);
		alarmDB.closeConnection();
		
		// type 0: stop alarm, notify the GPS service of the change
		if(as.getType() == 0){
			Session.tellGpsServiceAlarm();
		}
		super.onClick(v);
	}

}

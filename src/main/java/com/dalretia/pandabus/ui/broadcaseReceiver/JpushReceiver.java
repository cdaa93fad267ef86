/*
 * Handles JPush broadcasts. It logs registration and notification events, opens the splash screen
 * when a notification is tapped, and applies custom messages to the local supported-city database.
 * Message text "addCity" adds the city described by the JSON extra, and "delCity" deletes a city
 * by name and code. Every broadcast first has its whole extras bundle logged. JSON parse errors
 * are caught inside the two database helpers.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalretia.pandabus.ui.SplashActivity;
import com.dalretia.pandabus.ui.db.SupportCityDbUtil;
import com.dalretia.pandabus.ui.vo.SupportCity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "Pandabus";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
		} 
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// An empty JSON object is skipped, so a message that carries no city data never
			// touches the database.
			if (extra != null && !"{}".equals(extra)) {
				if ("addCity".equals(msg)) {
					saveSupportCity(context, extra);
				}
				else if ("delCity".equals(msg)) {
					deleteCity(context, extra);
				}
			}

		} 
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notificationId);
			
		} 
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			
			//打开自定义的Activity
			Intent i = new Intent(context, SplashActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void saveSupportCity(Context context,String cityStr) {
		try {
			if(cityStr != null && !cityStr.equals("{}"))
			{   
				
				// A JSONException from bad text is caught below and only logged.
				JSONObject json = new JSONObject(cityStr);
				SupportCity city = createCity(json);
				SupportCityDbUtil db = new SupportCityDbUtil(context);
				db.addSupportCity(city);
				Log.d(TAG,  "Message: " + json.optString("cityName"));
				Log.d(TAG,  "Message: " + json.optString("cityCode"));
			}
			
		} 
		catch (JSONException e) {
			Log.e(TAG,  "Message: " + e.getMessage());
		}
	}
	
	private SupportCity createCity(JSONObject json)
	{

		// The opt getters never throw on a missing key. They return "" for strings, NaN for
		// doubles, 0 for ints and false for booleans.
		String cityName = json.optString("cityName");
		String cityCode = json.optString("cityCode");
		String enCityName = json.optString("enCityName");
		String amapCityName = json.optString("amap_city_name");
		boolean isHotCity = json.optBoolean("isHotCity");
		String pinyin = json.optString("pinyin_short");
		double lat = json.optDouble("latitude");
		double lng = json.optDouble("longitude");
		String amap_province_name = json.optString("amap_province_name");
		String amap_district_name = json.optString("amap_district_name");
		int amap_province_code = json.optInt("amap_province_code");
		int amap_city_code = json.optInt("amap_city_code");
		int tel = json.optInt("amap_city_tel");

		SupportCity city;
		// Name, code, English name, short pinyin, province and positive coordinates are required.
		// A missing latitude is NaN, and NaN>0 is false, so the city is rejected. Example:
		// "latitude":0 also gives null. The other AMap fields fall back to "" or 0.
		if(!cityName.isEmpty() && !cityCode.isEmpty() && !enCityName.isEmpty() && !pinyin.isEmpty() 
			&& !amap_province_name.isEmpty() && lat>0 && lng>0){
			city = new SupportCity();
			city.setCityName(cityName);
			city.setEnCityName(enCityName);
			city.setShortName(pinyin);
			city.setLatitude(lat);
			city.setLongitude(lng);
			city.setCityCode(cityCode);
			city.setHotCity(isHotCity);
			city.setAmapCityName(amapCityName);
			city.setAmapCityCode(amap_city_code);
			city.setAmapProvince(amap_province_name);
			city.setAmapProvinceCode(amap_province_code);
			city.setAmapDistrictName(amap_district_name);
			city.setAmapTel(tel);

			// The city name also serves as the address.
			city.setAddress(cityName);
		}
		else{
			city = null;
		}
		return city;
	}
	
	private void deleteCity(Context context,String jsonStr){
		SupportCityDbUtil db = new SupportCityDbUtil(context);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String cityName = json.optString("cityName");
			String cityCode = json.optString("cityCode");
			// A city is deleted only when both the name and the code are present; malformed JSON
			// is ignored silently.
			if(!cityName.isEmpty() && !cityCode.isEmpty())
			{
				db.deleteCityByName(cityName,cityCode);
			}
		}
		catch (JSONException e) {
		}
		
		
	}
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID is stored as an int and read with getInt. Every other key is
			// read with getString, which gives null for values that are not strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}

/*
 * Feeds the app's push receiver the broadcasts JPush would send: two custom messages that add and
 * remove a supported city, then a notification-opened event. The city changes are read back from
 * the change-city page's adapter, skipping its header rows. They show the new city placed right
 * after 杭州 and the removed city gone. The opened notification must start SplashActivity with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a non-activity
 * context.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.ChangeCityActivity;
import com.dalretia.pandabus.ui.MenuActivity;
import com.dalretia.pandabus.ui.SplashActivity;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.SupportCity;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages: a city added to or taken from the supported cities, and a tapped notification. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	@Test
	public void pushedCitiesChangeTheCityListAndANotificationOpensTheApp() {
		AppHost host = new AppHost();
		// The extra carries the whole city record as JSON, while a removal sends only the name and
		// code.
		push(host, "addCity", "{\"cityName\":\"南京\",\"cityCode\":\"nj\",\"enCityName\":\"nanjing\",\"pinyin_short\":\"nj\","
				+ "\"latitude\":32.0603,\"longitude\":118.7969,\"isHotCity\":false,\"amap_province_name\":\"江苏省\","
				+ "\"amap_city_name\":\"南京市\",\"amap_city_code\":320100,\"amap_district_name\":\"玄武区\"}");
		push(host, "delCity", "{\"cityName\":\"武汉\",\"cityCode\":\"wh\"}");
		List<String> cities = cities(host);
		assertTrue(cities.contains("南京"));
		assertFalse(cities.contains("武汉"));
		assertEquals(cities.indexOf("杭州") + 1, cities.indexOf("南京"));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(host.app.getPackageName());
		host.app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		// Broadcasts are delivered through the main looper, so it is idled before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// peekNextStartedActivity leaves the Intent in the queue, unlike getNextStartedActivity.
		Intent started = shadowOf(host.app).peekNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** A custom message as the push service hands it to the app. */
	private static void push(AppHost host, String message, String extra) {
		host.app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(host.app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		host.settle();
	}

	/** The cities the change-city page lists. */
	private static List<String> cities(AppHost host) {
		// Opens the menu straight on the change-city page through the defaultPage extra.
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.CHANGE_CITY.value()));
		android.widget.ListView list = ((ChangeCityActivity) menu.getLocalActivityManager().getCurrentActivity()).getListView();
		List<String> out = new ArrayList<String>();
		// The loop starts past the header views, because the ListView's adapter counts them among
		// its positions.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((SupportCity) list.getAdapter().getItem(i)).getCityName());
		}
		return out;
	}
}

/*
 * Stars a stop by swiping a nearby row left and tapping its add button. The test then checks the
 * database, the favourites page and the nearby list, where the favourite moves to the top;
 * deleting it by long press on the favourites page undoes all three. openFavourites and openNearby
 * switch pages through MenuActivity.jumpToPage, so they rely on the menu opened by the first
 * NearbyPage.open. The second test exercises FavoriteStopAdapter's sort alone.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.adapter.FavoriteStopAdapter;
import com.dalretia.pandabus.ui.db.FavstopMgmtDbUtil;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.FavoriteStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Favourite stops: starred on the nearby page (swipe left), kept, marked and listed first; the
 * favourites page lists them and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FavStopMgmtActivityTest {

	@Test
	public void starListAndDeleteAFavouriteStop() {
		AppHost host = new AppHost();
		NearbyStopActivity nearby = NearbyPage.open(host);
		assertEquals("13路", NearbyPage.rows(nearby).get(0).get(1));

		// 2路 at 胜利广场, the second row
		NearbyPage.swipe(nearby, 1, -200);
		host.settle();
		NearbyPage.row(nearby, 1).findViewById(R.id.ns_add_fav).performClick();
		host.settle();
		assertEquals(View.VISIBLE, NearbyPage.row(nearby, 1).findViewById(R.id.ns_fav_stop).getVisibility());
		List<FavoriteStop> stored = favourites(host);
		assertEquals(1, stored.size());
		// Only 胜利广场 (2002) is stored, not the route.
		assertEquals(2002, stored.get(0).getStopId());

		FavStopMgmtActivity favPage = openFavourites(host);
		// The favourites row shows the stop name, then route and direction.
		assertEquals(Arrays.asList("胜利广场", "2路-火车站"), AppHost.texts(favPage.getListView()));

		nearby = openNearby(host);
		// The starred 2路 row is now first on the nearby page.
		assertEquals("2路", NearbyPage.rows(nearby).get(0).get(2));
		assertEquals(View.VISIBLE, NearbyPage.row(nearby, 0).findViewById(R.id.ns_fav_stop).getVisibility());

		favPage = openFavourites(host);
		ListView list = favPage.getListView();
		// The long-click listener is called directly with row 0's view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the dialog's list is the delete action.
		shadowOf(delete).clickOnItem(0);
		host.settle();
		assertTrue(AppHost.texts(list).isEmpty());
		assertTrue(favourites(host).isEmpty());

		nearby = openNearby(host);
		assertEquals("13路", NearbyPage.rows(nearby).get(0).get(1));
		// 13路 leads again, and row 1's star is hidden but keeps its space.
		assertEquals(View.INVISIBLE, NearbyPage.row(nearby, 1).findViewById(R.id.ns_fav_stop).getVisibility());
	}

	@Test
	public void sortingTheListSortsTheStopsShown() {
		List<FavoriteStop> stops = new ArrayList<FavoriteStop>();
		for (int id : new int[] { 2002, 1001 }) {
			FavoriteStop stop = new FavoriteStop();
			stop.setStopId(id);
			stops.add(stop);
		}
		// Built with resource 0; only sort and getItem are used.
		FavoriteStopAdapter adapter = new FavoriteStopAdapter(RuntimeEnvironment.getApplication(), 0, stops);
		// Sorting by id turns 2002, 1001 into 1001, 2002, and getItem follows the new order.
		adapter.sort(Comparator.comparingInt(FavoriteStop::getStopId));
		assertEquals(1001, adapter.getItem(0).getStopId());
	}

	private static List<FavoriteStop> favourites(AppHost host) {
		FavstopMgmtDbUtil db = new FavstopMgmtDbUtil(host.app);
		List<FavoriteStop> stops = db.getFavoriteStops();
		db.closeDataBase();
		return stops;
	}

	/** Menu row 5. */
	private static FavStopMgmtActivity openFavourites(AppHost host) {
		MenuActivity menu = host.top(MenuActivity.class);
		MenuActivity.jumpToPage(ActivitysEnum.FAV_STOP_MANAGEMENT);
		host.waitFor("the favourites page", () -> menu.getLocalActivityManager().getCurrentActivity() instanceof FavStopMgmtActivity);
		return (FavStopMgmtActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Menu row 1. */
	private static NearbyStopActivity openNearby(AppHost host) {
		MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
		return NearbyPage.current(host);
	}
}

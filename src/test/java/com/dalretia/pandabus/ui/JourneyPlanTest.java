/*
 * These tests plan a trip through PlannerScreen: the start is set by dragging the map and the end
 * by searching, then the two options are compared before and after swapping the boxes. The first
 * option's detail page follows, with its steps and map lines. The test also checks that swiping to
 * another option and back before its stops arrive leaves the first option's lines unchanged. Two
 * smaller tests open the planner with no current city and check switchView's slide distance.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.widget.SwipeView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J6 from menu row 2: the start picked by dragging the map, the end by typing; the options, the swap, and
 * the step-by-step detail of each option (one GNRS per page).
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlanTest {

	@Test
	public void planSwapAndOpenEachOption() {
		PlannerScreen s = new PlannerScreen(false);
		AppHost host = s.host;
		s.open(R.id.tv_from);
		// drag returns the name the start box shows for the point the map is dragged to.
		assertEquals("中山区劳动公园 (nearby)", s.drag(38.9110, 121.6290));
		s.takeBubble();
		s.pick(R.id.tv_to, "中山广场");
		assertEquals(Arrays.asList("中山区劳动公园 (nearby)", "中山广场"), Arrays.asList(s.field(R.id.tv_from), s.field(R.id.tv_to)));
		// the place name and the place search each ran on a timer thread, which is gone after it
		host.waitFor("timer threads done", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getName()
				.startsWith("Timer") && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("loop"))));
		// The walk distances differ by direction, and the check after the swap depends on that
		// difference.
		assertEquals(Arrays.asList("23路", "Direct, 3 stops, walk about 10 m", "13路", "Direct, 3 stops, walk about 900 m"),
				s.trips("23路"));

		// the boxes change places and the trips are asked for the other way
		s.planner.findViewById(R.id.alter_location).performClick();
		// After the swap "23路" still heads the list, so "50 m", a text found only in the reversed
		// trips, is what marks their arrival.
		assertEquals(Arrays.asList("23路", "Direct, 3 stops, walk about 50 m", "13路", "Direct, 3 stops, walk about 900 m"),
				s.trips("50 m"));
		// The swap also moves the boxes: the destination box's row ends up above the start box's
		// row.
		assertTrue(s.planner.findViewById(R.id.rl_switch_to).getTop() < s.planner.findViewById(R.id.rl_switch_from).getTop());

		// Tapping the first option opens NavigationDetailActivity on top.
		s.tap(s.trips(), 0);
		NavigationDetailActivity detail = host.top(NavigationDetailActivity.class);
		host.waitFor("itinerary", () -> shown(detail).contains("Take 23路"));
		// The steps run in the swapped direction, from 中山广场 back to the dragged start point.
		assertTrue(shown(detail).toString(), shown(detail).containsAll(Arrays.asList("From 中山广场", "Walk to 中山广场",
				"Ride 4 stops, get off at 劳动公园", "Arrive at 中山区劳动公园 (nearby)")));
		// walk to the stop, the ride, walk to the end
		assertEquals(3, detail.aMap.getPolylines().size());

		// swiped to the second option and back before its stops come: the first option's lines stay
		SwipeView pages = (SwipeView) detail.findViewById(R.id.navi_guide_pages);
		// The drawn lines are captured as one string of their points, so any later change to them
		// shows in the comparison.
		String lines = detail.aMap.getPolylines().stream().map(p -> p.getPoints().toString()).toList().toString();
		// The first option's cache entry is kept so the wait below can tell by identity whether it
		// was replaced.
		Object first = JourneyPlannerHelper.getNavigationCacheLine().get(0);
		// Moving to page 1 and straight back asks for the second option's stops while page 0 is
		// shown again.
		pages.scrollToPage(1);
		pages.scrollToPage(0);
		// The wait ends once the second option's stops are cached or the first option's entry
		// changes; after that the map must still hold the first option's lines.
		host.waitFor("its stops", () -> JourneyPlannerHelper.getNavigationCacheLine().get(1) != null
				|| JourneyPlannerHelper.getNavigationCacheLine().get(0) != first);
		assertEquals(lines, detail.aMap.getPolylines().stream().map(p -> p.getPoints().toString()).toList().toString());
		pages.scrollToPage(1);
		// Staying on page 1 then loads and shows the second option's steps.
		host.waitFor("second option", () -> shown(detail).contains("Take 13路"));
		assertTrue(shown(detail).toString(), shown(detail).containsAll(Arrays.asList("Walk to 胜利广场",
				"Ride 4 stops, get off at 劳动公园")));
	}

	@Test
	public void plannerOpensAndClosesBeforeACityIsKnown() {
		AppHost host = new AppHost();
		// With no current city, the planner still has to open from the menu's defaultPage and then
		// leave for the change-city page.
		Session.currentCity = null;
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.JOURNEY_PLAN.value()));
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof JourneyPlannerActivity);
		MenuActivity.jumpToPage(ActivitysEnum.CHANGE_CITY);
		// The test has no assertion after this; it passes as long as opening and leaving the
		// planner throw nothing.
		host.settle();
	}

	@Test
	public void switchViewSlidesFromItsOwnPlaceToTheOthers() {
		View from = new View(RuntimeEnvironment.getApplication()), to = new View(RuntimeEnvironment.getApplication());
		// Tops at 100 and 300 give a 200 px gap between the two views.
		from.layout(0, 100, 50, 150);
		to.layout(0, 300, 50, 350);
		TranslateAnimation slide = JourneyPlannerHelper.switchView(from, to);
		// initialize(width, height, parentWidth, parentHeight) must run before getTransformation
		// can produce values.
		slide.initialize(50, 50, 50, 400);
		// The call at time 0 comes first: the animation starts at its first frame, so calling at
		// 250 first would make 250 the start.
		assertEquals(0f, dy(slide, 0), 0f);
		// By 250 ms the slide has covered the full gap, 300 minus 100 = 200 px.
		assertEquals(200f, dy(slide, 250), 0f);
	}

	/**
	 * Reads the vertical translation the animation applies at the given time from its
	 * transformation matrix.
	 */
	private static float dy(TranslateAnimation slide, long time) {
		Transformation t = new Transformation();
		slide.getTransformation(time, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	static List<String> shown(NavigationDetailActivity detail) {
		return AppHost.texts(detail.getWindow().getDecorView());
	}
}

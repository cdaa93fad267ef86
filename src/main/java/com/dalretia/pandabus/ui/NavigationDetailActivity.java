/*
 * Shows one journey-planner result: a swipeable row of route options, the selected option's legs
 * drawn on the map, and a step-by-step text panel the user drags or taps between collapsed and
 * full height. When JourneyPlannerHelper has no route list the journey is on foot, so one page is
 * built, a straight walk path is drawn and the text is filled without route data. Otherwise each
 * page change either reuses the route-stop list cached for that page or sends a GNRS request after
 * 200 ms; onReceiveGnrs posts the reply to myHandler, which caches it, draws it and rebuilds the
 * text and share text. Timer threads and the panel animation do not resize views or move the map
 * themselves but post messages to myHandler. findViews must have run before setOnTouchListener and
 * judgeLines, which use the views it looks up.
 */
package com.dalretia.pandabus.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.client.RGNRS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.NavigationInfo;
import com.dalretia.pandabus.protocol.vo.NavigationRouteStop;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.TutorialManager;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.map.NavigationLine;
import com.dalretia.pandabus.ui.msg.GnrsListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.PageControl;
import com.dalretia.pandabus.widget.SwipeView;
import com.dalretia.pandabus.widget.SwipeView.OnPageChangedListener;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own swipe listener, GNRS reply receiver and touch listener for the detail panel's
 * drag handle and the swipe row.
 */
public class NavigationDetailActivity extends BaseMapActivity implements OnPageChangedListener, GnrsListener,
		OnTouchListener {
	private static final FFLog LOG = FFLog.getLogInstance(NavigationDetailActivity.class);
	MessageSender sender;

	private TextView invisible_line;
	/**
	 * Shared layout params of sv_navi; their height is the panel state: 1 means collapsed to show
	 * the map, availHeight means fully open, and values in between occur while dragging or
	 * animating.
	 */
	private LayoutParams navi_detail_lp;
	private Button navi_back, navi_share, btn_scroll;
	private RelativeLayout tutorial, rl_scroll, rl_scroll_cover, rl_tutorial, rl_navi_detail, navi_swipe,
			nav_left_layout, transfer_walk_layout, transfer_bus_layout, single_walk_layout, single_bus_layout;
	private TextView nav_start, nav_fs_text, nav_fs_meter, nav_fs_route_text, nav_fs_stop_text, nav_ss_text,
			nav_ss_meter, nav_ss_route_text, nav_ss_stop_text, nav_tt_desc_text, nav_end;
	private ScrollView sv_navi;
	private LinearLayout navigation_detail_layout;
	private View baseTutorial;
	private ImageView iv_nearby_anim;

	/**
	 * Message codes handled by myHandler; senders on other threads use them to get work done on
	 * the UI thread.
	 */
	private final int HANDLER_MSG_GNRS = 1;
	private final int HANDLER_EMPTY_MSG_GNRS = 3;
	private final int HANDLER_MSG_UPDATE_HEIGHT = 5;
	private final int HANDLER_MSG_ROUTE_CENTER = 9;

	/**
	 * Text offered by the share button; it stays null until buildDetailText has run, and onClick
	 * then falls back to a stock message.
	 */
	private String share;
	private List<View> pageViews;
	private LayoutInflater inflater;
	private PageControl mPageControl;
	private SwipeView mSwipeView;
	private Timer gnrsTimer, fitMapTimer;
	/**
	 * lastPage is the selected route option and the index buildDetailText reads; onDownX/Y hold
	 * the touch-down point for tap detection; swipeHeight and topHeight are window y positions of
	 * the swipe row and detail layout; availHeight is the screen height below the detail layout;
	 * scrollHeight is the drag handle's layout height.
	 */
	private int lastPage, onDownX, onDownY, availHeight, scrollHeight, swipeHeight, topHeight;
	/**
	 * Set between onPause and onResume; while true, replies still update text and cache but the
	 * map is not drawn.
	 */
	private boolean paused;
	/** The page of the last route-stop request sent; its reply is for that page. */
	private volatile int gnrsPage;
	private Resources resources;
	private LinearLayout.LayoutParams scroll_lp;

	private List<NavigationRouteStop> nrsLines;// 路线规划详细结果
	/**
	 * Overlay currently on the map; it is cleared before each redraw and used for marker
	 * visibility and info windows.
	 */
	private NavigationLine navigationLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rl_scroll, mSwipeView and btn_scroll are looked up in findViews, so they must exist by
		// this point or this call fails.
		setOnTouchListener();
		// Chooses between the on-foot path and showing the cached legs of the opened page.
		judgeLines();

		MobclickAgent.onEvent(this, "Journey Planner Result");
	}

	@Override
	void setContentViewWithMap() {
		setContentView(R.layout.navigation_detail);
	}

	@Override
	void findMapView() {
		initialMapView(R.id.navigation_map, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With no route list, draws a single walk segment from the foot start to the foot end point
	 * and builds the text with null legs; otherwise shows the cache entry for the current page.
	 */
	void judgeLines() {
		if (JourneyPlannerHelper.getRgniList() == null) {
			List<LatLonPoint> latLonPoint = new ArrayList<LatLonPoint>();
			latLonPoint.add(new LatLonPoint(JourneyPlannerHelper.getFootStartLatLng().getLatitude(),
					JourneyPlannerHelper.getFootStartLatLng().getLongitude()));
			latLonPoint.add(new LatLonPoint(JourneyPlannerHelper.getFootEndLatLng().getLatitude(),
					JourneyPlannerHelper.getFootEndLatLng().getLongitude()));

			List<List<LatLonPoint>> latLonPoints = new ArrayList<List<LatLonPoint>>();
			latLonPoints.add(latLonPoint);
			NavigationLine walk = new NavigationLine(this, aMap, latLonPoints);
			walk.drawWalkPath();
			buildDetailText(null);
		} else {
			// The cache must already hold a list for the current page, since that message reads it
			// without a null check.
			myHandler.sendEmptyMessage(HANDLER_EMPTY_MSG_GNRS);
		}
	}

	/**
	 * Created while the activity is constructed, so this handler runs on the main thread and is
	 * where background timers and the GNRS reply hand over view and map work.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_GNRS:
				LOG.debug("inject cash");
				LoadingView.hideLoading();
				List<NavigationRouteStop> list = (List<NavigationRouteStop>) msg.obj;
				// A null list means no reply arrived, and an empty one holds no leg to show. Neither
				// is cached, so returning to this page sends the request again.
				if (list == null || list.isEmpty()) {
					ToastView
							.showErrorToast(NavigationDetailActivity.this, getResources().getString(R.string.jd_timeout));
					break;
				}
				// The result is cached under the page it was asked for, and later swipes back to
				// that page reuse it.
				JourneyPlannerHelper.getNavigationCacheLine().put(gnrsPage, list);
				if (gnrsPage != mSwipeView.getCurrentPage()) {
					// The user has swiped on since the request: the reply is only cached.
					break;
				} else if (list.size() > 0 && !paused) {// 若state处于保存状态不能绘制地图
					drawNavLines(list);
				}
				// Text is rebuilt even while paused; only map drawing waits for the activity to be
				// visible.
				buildDetailText(list);
				break;
			case HANDLER_EMPTY_MSG_GNRS:
				LOG.debug("use cash" + mSwipeView.getCurrentPage());
				// No null check: this case relies on the sender having confirmed a cached list for
				// the current page.
				list = JourneyPlannerHelper.getNavigationCacheLine().get(mSwipeView.getCurrentPage());
				if (!list.isEmpty()) {
					if (!paused) {// 若state处于保存状态不能绘制地图
						drawNavLines(list);
					}
				}
				buildDetailText(list);
				break;

			case HANDLER_MSG_UPDATE_HEIGHT:
				int height = msg.arg1;
				// Heights from the animation are applied as they come, but 0 becomes 1 so the
				// collapsed state can be recognised elsewhere by height == 1.
				navi_detail_lp.height = height;
				if (height == 0) {
					navi_detail_lp.height = 1;
					scroll_lp.height = LayoutParams.WRAP_CONTENT;
					// Collapsed look: the handle wraps its content and gets a bottom margin; for
					// density 1.5, ceil gives 2, so the margin is 20 px.
					scroll_lp.bottomMargin = (int) Math.ceil(density) * 10;
					rl_scroll.setLayoutParams(scroll_lp);
					rl_scroll.setBackgroundResource(R.color.dark_gray);
					invisible_line.setVisibility(View.VISIBLE);
					navigation_detail_layout.setBackgroundResource(R.color.dark_gray);
				}
				sv_navi.setLayoutParams(navi_detail_lp);
				break;
			case HANDLER_MSG_ROUTE_CENTER:
				// Sent from fitMapTimer or drawNavLines so the camera is fitted on the main
				// thread.
				List<LatLng> paths = (List<LatLng>) msg.obj;
				fitMapWithPoints(aMap, paths);
				break;
			}
		}
	};

	/**
	 * Shows the loading view, then sends the route-stop request for the given page 200 ms later on
	 * a timer thread.
	 */
	void sendGnrs(final int index) {
		LoadingView.showLoading(false, this, null);
		// Cancelling the earlier timer means fast swipes within 200 ms send only the request for
		// the last page reached.
		if (gnrsTimer != null) {
			gnrsTimer.cancel();
		}
		gnrsTimer = new Timer();
		gnrsTimer.schedule(new TimerTask() {
			public void run() {
				NavigationInfo navigationInfo = JourneyPlannerHelper.getRgniList().get(index);
				// gnrsPage is written on the timer thread just before sending, so the reply
				// handler caches the result under this page.
				gnrsPage = index;
				sender = MessageSender.getInstance(NavigationDetailActivity.this);
				sender.sendGNRS(Session.currentCity.getCityCode(), "", "", navigationInfo.getStartRouteId(),
						navigationInfo.getStartStopId(), navigationInfo.getStartMiddleStopId(), navigationInfo
								.getEndRouteId(), navigationInfo.getMiddleEndStopId(), navigationInfo.getEndStopId());
			}
		}, 200L);
	}

	/**
	 * Builds the swipe pages into pageViews: one walking page when there is no route list, else
	 * one page per route option.
	 */
	void generateSwipeData() {
		LOG.debug("startRouteName");
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.journey_list_item, null);

		RelativeLayout rl_navi_item = (RelativeLayout) view.findViewById(R.id.rl_navi_item);
		rl_navi_item.setBackgroundColor(0x000000);
		// Text width for the walking page's description: screen width less 20 dp of margins.
		int left = screenWidth - (int) (20 * density);
		RelativeLayout rl_navi_item_bg = (RelativeLayout) view.findViewById(R.id.rl_navi_item_bg);
		rl_navi_item_bg.setBackgroundResource(R.color.dark_gray);

		if (JourneyPlannerHelper.getRgniList() == null) {
			ImageView jd_first_arrow = (ImageView) view.findViewById(R.id.item_first_arrow);
			ImageView jd_first_bus = (ImageView) view.findViewById(R.id.item_first_bus);
			TextView jd_first_route_name = (TextView) view.findViewById(R.id.item_first_route_name);
			ImageView jd_third_arrow = (ImageView) view.findViewById(R.id.item_third_arrow);
			ImageView jd_second_men = (ImageView) view.findViewById(R.id.item_second_men);

			TextView jd_journey_descrition = (TextView) view.findViewById(R.id.item_journey_descrition);
			jd_first_arrow.setVisibility(View.GONE);
			jd_first_bus.setVisibility(View.GONE);
			jd_first_route_name.setVisibility(View.GONE);
			jd_third_arrow.setVisibility(View.GONE);
			jd_second_men.setVisibility(View.GONE);

			String walkDistance = resources.getString(R.string.walk_distance_sentence);
			int totalDistance = (int) Utils.getDistanceByLocation(JourneyPlannerHelper.getFootStartLatLng()
					.getLatitude(), JourneyPlannerHelper.getFootStartLatLng().getLongitude(), JourneyPlannerHelper
					.getFootEndLatLng().getLatitude(), JourneyPlannerHelper.getFootEndLatLng().getLongitude());
			// Walking summary: the distance phrase replaces '@' in the sentence, followed by the
			// destination name, which is the first ';'-separated field of the "to" entry.
			jd_journey_descrition.setText(walkDistance.replace("@", JourneyPlannerHelper.getAboutDistance(resources,
					totalDistance, true, false))
					+ "，"
					+ resources.getString(R.string.arrive)
					+ JourneyPlannerHelper.getSwitcher().get("to").split(";")[0]);
			jd_journey_descrition.setText(JourneyPlannerHelper.buildSpan(this, jd_journey_descrition, -1, left));
			pageViews.add(view);
		} else {
			int w_men = resources.getDrawable(R.drawable.navi_people).getIntrinsicWidth();// 行人;
			int w_arrow = resources.getDrawable(R.drawable.navi_detail_arrow).getIntrinsicWidth();
			int w_bus = resources.getDrawable(R.drawable.navi_bus).getIntrinsicWidth();
			int trueMargin = (int) (10 * density);
			int bm = (int) (2 * density);// border margin;
			/**** MEDIA_WIDTH = WIDTH_MEN*2+W_ARROW*2+W_BUS+MEDIA_LR*5+BM*2 */
			int directTotal = w_men * 2 + w_arrow * 2 + w_bus + trueMargin * 5 + bm * 2;
			/***** JOURNEY_WIDTH = MEDIA_WIDTH + W_ARROW+ W_BUS+ 30+BM*2 */
			int journeyTotal = directTotal + w_arrow + w_bus + 30 + bm * 2;
			// Width left for route names after icons and margins, e.g. density 2, people icon 30,
			// arrow 20, bus 40: trueMargin 20, bm 4, directTotal 60+40+40+100+8 = 248,
			// journeyTotal 248+20+40+30+8 = 346.
			for (NavigationInfo navigationInfo : JourneyPlannerHelper.getRgniList()) {
				fillSwipeData(navigationInfo, left - directTotal, left - journeyTotal);
			}
		}
	}

	/**
	 * Inflates one route-option page: route icons and names, with a second leg shown only for
	 * transfers, then a description of stop count and total walking distance.
	 */
	void fillSwipeData(NavigationInfo navigationInfo, int directLeft, int journeyLeft) {
		View view = inflater.inflate(R.layout.journey_list_item, null);

		RelativeLayout rl_navi_item = (RelativeLayout) view.findViewById(R.id.rl_navi_item);
		rl_navi_item.setBackgroundColor(0x000000);
		RelativeLayout rl_navi_item_bg = (RelativeLayout) view.findViewById(R.id.rl_navi_item_bg);
		rl_navi_item_bg.setBackgroundResource(R.color.dark_gray);

		TextView jd_first_route_name = (TextView) view.findViewById(R.id.item_first_route_name);

		ImageView jd_second_arrow = (ImageView) view.findViewById(R.id.item_second_arrow);
		ImageView jd_second_bus = (ImageView) view.findViewById(R.id.item_second_bus);
		TextView jd_second_route_name = (TextView) view.findViewById(R.id.item_second_route_name);

		TextView jd_journey_descrition = (TextView) view.findViewById(R.id.item_journey_descrition);

		// Width handed to buildSpan for the description: screen width minus the item's own
		// horizontal padding.
		int left = screenWidth - view.getPaddingLeft() - view.getPaddingRight();
		String startRouteName = navigationInfo.getStartRouteName();
		jd_first_route_name.setText(startRouteName);
		ImageView jd_first_bus = (ImageView) view.findViewById(R.id.item_first_bus);

		// Route type 1 gets the bus icon and any other value the metro icon; the second leg below
		// uses the same rule.
		if (navigationInfo.getStartRouteType() == 1) {
			// 公交
			jd_first_bus.setBackgroundResource(R.drawable.navi_bus);
		} else {
			// 地铁
			jd_first_bus.setBackgroundResource(R.drawable.navi_metro);
		}

		// Mark 1 is a transfer journey with a second route, so both names share journeyLeft.
		if (navigationInfo.getMark() == 1) {
			String endRouteName = navigationInfo.getEndRouteName();
			int startLength = startRouteName.length();
			int endLength = endRouteName.length();
			// The shorter name gets one extra unit, and a tie bumps the start name. E.g. "K12" (3)
			// and "Metro 2" (7) with journeyLeft 400 become 4 and 7: widths 4*400/11 = 145 and
			// 7*400/11 = 254. The sum is at least 1, so empty names cannot divide by zero.
			if (startLength > endLength) {
				endLength++;
			} else {
				startLength++;
			}
			// share the available width between both route names by their length
			jd_first_route_name.setMaxWidth((startLength * journeyLeft) / (startLength + endLength));
			jd_second_arrow.setVisibility(View.VISIBLE);
			if (navigationInfo.getEndRouteType() == 1) {
				jd_second_bus.setBackgroundResource(R.drawable.navi_bus);
			} else {
				jd_second_bus.setBackgroundResource(R.drawable.navi_metro);
			}
			jd_second_bus.setVisibility(View.VISIBLE);
			jd_second_route_name.setVisibility(View.VISIBLE);
			jd_second_route_name.setMaxWidth((endLength * journeyLeft) / (startLength + endLength));
			jd_second_route_name.setText(endRouteName);
		} else {
			// A direct journey has one route name, so it takes the whole width left after the
			// direct-row icons.
			jd_first_route_name.setMaxWidth((directLeft));
			jd_second_arrow.setVisibility(View.GONE);
			jd_second_bus.setVisibility(View.GONE);
			jd_second_route_name.setVisibility(View.GONE);
		}
		String direct = resources.getString(R.string.direct_sentence);
		String planner = resources.getString(R.string.journey_sentence);
		String walkDistance = resources.getString(R.string.walk_distance_sentence);
		// Each of the three walking legs is rounded by getAboutIntDistance before summing, so the
		// total matches the rounded figures shown elsewhere.
		int totalDistance = JourneyPlannerHelper.getAboutIntDistance(navigationInfo.getStartDistance())
				+ JourneyPlannerHelper.getAboutIntDistance(navigationInfo.getMiddleDistance())
				+ JourneyPlannerHelper.getAboutIntDistance(navigationInfo.getEndDistance());

		StringBuilder description = new StringBuilder();
		// Transfer and direct sentences differ, but both take the stop count in place of '@'.
		description.append(navigationInfo.getMark() == 1 ? planner
				.replace("@", String.valueOf(navigationInfo.getCountStop())) : direct.replace("@",
				String.valueOf(navigationInfo.getCountStop())));
		description.append(walkDistance.replace("@", JourneyPlannerHelper.getAboutDistance(resources, totalDistance,
				true, false)));
		jd_journey_descrition.setText(description.toString());
		jd_journey_descrition.setText(JourneyPlannerHelper.buildSpan(this, jd_journey_descrition, -1, left));
		pageViews.add(view);

	}

	/**
	 * Fills the step panel and the share text for lastPage from the given legs; nrss is null only
	 * on the walking path, and otherwise its first element supplies the first leg's stop count.
	 */
	void buildDetailText(List<NavigationRouteStop> nrss) {
		int currentHeight;
		share = getString(R.string.msg_from);
		String from_sentence = getString(R.string.navi_from);
		String walk_sentence = getString(R.string.navi_walk);
		String by_down_sentence = getString(R.string.navi_by_downs);
		String arrived_sentence = getString(R.string.arrived);
		String sitby = getString(R.string.navi_sitby);
		// Height 1 means collapsed: the layout is hidden behind the cover while its text changes,
		// and the posted runnable shows it again.
		currentHeight = navi_detail_lp.height;
		if (currentHeight == 1) {
			navigation_detail_layout.setVisibility(View.INVISIBLE);
			rl_scroll_cover.setVisibility(View.VISIBLE);
		}
		StringBuilder shareBuilder = new StringBuilder();
		// "from" and "to" entries are ';'-separated with the place name first; drawNavLines reads
		// the next two fields as latitude and longitude.
		String from = JourneyPlannerHelper.getSwitcher().get("from").split(";")[0];
		String to = JourneyPlannerHelper.getSwitcher().get("to").split(";")[0];
		nav_start.setText(String.format(from_sentence, from));
		// Share text starts with the destination in quotes and the origin; the legs and the
		// msg_from suffix follow.
		shareBuilder.append(getString(R.string.to) + "\"" + to + "\":");
		shareBuilder.append(from);
		// Walking only: all leg rows are hidden and the summary shows just the walking distance.
		if (JourneyPlannerHelper.getRgniList() == null) {
			transfer_walk_layout.setVisibility(View.GONE);
			transfer_bus_layout.setVisibility(View.GONE);
			single_bus_layout.setVisibility(View.GONE);
			single_walk_layout.setVisibility(View.GONE);
			String distance = JourneyPlannerHelper.getAboutDistance(resources,
					(int) Utils.getDistanceByLocation(JourneyPlannerHelper.getFootStartLatLng().getLatitude(),
							JourneyPlannerHelper.getFootStartLatLng().getLongitude(), JourneyPlannerHelper
									.getFootEndLatLng().getLatitude(), JourneyPlannerHelper.getFootEndLatLng()
									.getLongitude()), true, false);
			shareBuilder.append(getString(R.string.foot) + distance + getString(R.string.arrive) + to + "。");
			shareBuilder.append(share);
			share = shareBuilder.toString();
			nav_tt_desc_text.setText(getString(R.string.foot) + distance);
		} else {
			single_bus_layout.setVisibility(View.VISIBLE);
			single_walk_layout.setVisibility(View.VISIBLE);
			// lastPage is updated by onPageChanged before the reply or cache message arrives, so
			// this matches the page whose legs are in nrss.
			NavigationInfo navigationInfo = JourneyPlannerHelper.getRgniList().get(lastPage);
			/*** 第一段名称 */
			String firstStop = navigationInfo.getStartStopName();
			String startDistance = JourneyPlannerHelper.getAboutDistance(resources, navigationInfo.getStartDistance(),
					true, false);
			/*** 第一段公交或地铁 */
			String startRoute = navigationInfo.getStartRouteName();
			// The first leg's stop count picks the wording: exactly 1 uses the singular
			// navi_by_down sentence, any other count the plural.
			int startStops = nrss.get(0).getStops().size();

			nav_fs_text.setText(String.format(walk_sentence, firstStop));
			nav_fs_meter.setText(startDistance.trim());
			nav_fs_route_text.setText(String.format(sitby, startRoute));
			if(startStops==1){
				by_down_sentence=getString(R.string.navi_by_down);
			}
			nav_fs_stop_text.setText(String.format(by_down_sentence, startStops, navigationInfo.getEndStopName()));
			transfer_walk_layout.setVisibility(View.GONE);
			transfer_bus_layout.setVisibility(View.GONE);

			shareBuilder.append(getString(R.string.foot) + startDistance + getString(R.string.arrive) + firstStop);
			shareBuilder.append(getString(R.string.signal_sitby) + startRoute);
			shareBuilder.append(getString(R.string.signal_pass) + startStops + getString(R.string.stops));
			/*** 最后一段下车名称 */
			String endStop = navigationInfo.getEndStopName();
			// Transfer rows are shown only when the option is a transfer and the reply holds a
			// second leg; otherwise the first leg runs to the end stop.
			if (navigationInfo.getMark() == 1 && nrss.size() > 1) {
				/*** 转乘下车名称 */
				String middleEndStop = navigationInfo.getMiddleEndStopName();
				String middleStartStop = navigationInfo.getStartMiddleStopName();
				int endStops = nrss.get(1).getStops().size();
				/*** 第二段公交或地铁 */
				String endRouteName = navigationInfo.getEndRouteName();

				// The first leg keeps its own sentence, chosen by startStops above.
				nav_fs_stop_text.setText(String.format(by_down_sentence, startStops, middleStartStop));
				// The second leg picks its sentence from its own stop count, independently of the
				// first leg's choice.
				if(endStops==1){
					by_down_sentence=getString(R.string.navi_by_down);
				}else{
					by_down_sentence=getString(R.string.navi_by_downs);
				}
				transfer_walk_layout.setVisibility(View.VISIBLE);
				transfer_bus_layout.setVisibility(View.VISIBLE);
				String middleDistance = JourneyPlannerHelper.getAboutDistance(resources,
						navigationInfo.getMiddleDistance(), true, false);
				nav_ss_text.setText(String.format(walk_sentence, navigationInfo.getMiddleEndStopName()));
				nav_ss_meter.setText(middleDistance.trim());
				nav_ss_route_text.setText(String.format(sitby, endRouteName));
				nav_ss_stop_text.setText(String.format(by_down_sentence, endStops, navigationInfo.getEndStopName()));
				shareBuilder.append(getString(R.string.signal_in) + middleStartStop + getString(R.string.down));
				shareBuilder.append("，" + getString(R.string.foot) + middleDistance + getString(R.string.arrive)
						+ middleEndStop);
				shareBuilder.append(getString(R.string.signal_sitby) + endRouteName);
				shareBuilder.append(getString(R.string.signal_pass) + endStops + getString(R.string.stops));
				shareBuilder.append(getString(R.string.signal_in) + endStop + getString(R.string.down));
				String lastDistance = JourneyPlannerHelper.getAboutDistance(resources, navigationInfo.getEndDistance(),
						true, false);

				shareBuilder.append("，" + getString(R.string.foot) + lastDistance + getString(R.string.arrive) + to + "。");
			}
			// The final walk from the last stop to the destination is shown for both direct and
			// transfer journeys.
			String lastDistance = JourneyPlannerHelper.getAboutDistance(resources, navigationInfo.getEndDistance(),
					true, false);
			nav_tt_desc_text.setText(getString(R.string.foot) + lastDistance);
			shareBuilder.append(share);
			share = shareBuilder.toString();
		}
		nav_end.setText(String.format(arrived_sentence, to));
		// Runs after layout, once the new text is measured: the panel goes back to full height
		// unless it was collapsed, and the cover is removed.
		rl_scroll.post(new Runnable() {
			public void run() {
				int[] loc = new int[2];
				rl_scroll.getLocationInWindow(loc);
				// currentHeight was read before the rebuild, so a collapsed panel stays at 1
				// instead of reopening.
				navi_detail_lp.height = currentHeight!=1 ? availHeight : currentHeight;
				sv_navi.setLayoutParams(navi_detail_lp);
				navigation_detail_layout.setVisibility(View.VISIBLE);
				rl_scroll_cover.setVisibility(View.GONE);

				// Lets the left column stretch to the new content height.
				LayoutParams lp = nav_left_layout.getLayoutParams();
				lp.height=LayoutParams.FILL_PARENT;
				nav_left_layout.setLayoutParams(lp);
			}
		});
	}

	/**
	 * ************* 画线 start ************
	 */
	void drawNavLines(List<NavigationRouteStop> list) {
		// nrsLines is reused between draws, so it is emptied and the previous overlay removed
		// before anything new is drawn.
		if (nrsLines == null) {
			nrsLines = new ArrayList<NavigationRouteStop>();
		}
		if (!nrsLines.isEmpty()) {
			nrsLines.clear();
		}
		if (navigationLine != null) {
			navigationLine.clear();
		}
		// The first leg must have stops; if not, the method returns with the map already cleared,
		// leaving no route drawn.
		NavigationRouteStop first = list.get(0);
		List<Stop> firstStops = first.getStops();
		if (firstStops == null || firstStops.isEmpty()) {
			return;
		}

		List<List<LatLonPoint>> latLonPoints = new ArrayList<List<LatLonPoint>>();

		// Walking connectors are collected as two-point segments: origin to first stop, first
		// leg's end to second leg's start, and last stop to destination.
		String fromInfo = JourneyPlannerHelper.getSwitcher().get("from");
		Stop begin = firstStops.get(0);
		List<LatLonPoint> pointList;
		if (fromInfo != null && !"".equals(fromInfo)) {
			String[] fromLatLngs = fromInfo.split(";");
			// Field 1 is latitude and field 2 longitude; a malformed entry makes parseDouble
			// throw.
			double startLat = Double.parseDouble(fromLatLngs[1]);
			double startLng = Double.parseDouble(fromLatLngs[2]);
			pointList = new ArrayList<LatLonPoint>();
			pointList.add(new LatLonPoint(startLat, startLng));
			pointList.add(new LatLonPoint(begin.getLatitude(), begin.getLongitude()));
			latLonPoints.add(pointList);
		} else {
			begin.getLatitude();
			begin.getLongitude();
		}

		Stop end = null;
		nrsLines.add(first);
		// Only a two-leg reply gets the transfer connector, and the second leg is drawn only when
		// it has stops.
		if (list.size() == 2) {
			NavigationRouteStop second = list.get(1);
			List<Stop> secondStops = second.getStops();
			if (!secondStops.isEmpty()) {
				Stop firstEnd = firstStops.get(firstStops.size() - 1);
				Stop secondFirst = secondStops.get(0);

				pointList = new ArrayList<LatLonPoint>();
				pointList.add(new LatLonPoint(firstEnd.getLatitude(), firstEnd.getLongitude()));
				pointList.add(new LatLonPoint(secondFirst.getLatitude(), secondFirst.getLongitude()));
				latLonPoints.add(pointList);
				nrsLines.add(second);
			}
			// The final walk needs at least two stops on the last leg; with fewer, end stays null
			// and no destination segment is added.
			if (secondStops.size() >= 2) {
				end = secondStops.get(secondStops.size() - 1);
			}
		} else {
			if (firstStops.size() >= 2) {
				end = firstStops.get(firstStops.size() - 1);
			}
		}

		if (end != null) {
			String toInfo = JourneyPlannerHelper.getSwitcher().get("to");
			if (toInfo != null && !"".equals(toInfo)) {
				String[] toLatLngs = toInfo.split(";");
				double endLat = Double.parseDouble(toLatLngs[1]);
				double endLng = Double.parseDouble(toLatLngs[2]);
				pointList = new ArrayList<LatLonPoint>();
				pointList.add(new LatLonPoint(end.getLatitude(), end.getLongitude()));
				pointList.add(new LatLonPoint(endLat, endLng));
				latLonPoints.add(pointList);
			} else {
				end.getLatitude();
				end.getLongitude();
			}
		}

		// NavigationLine draws the walking segments and the bus or metro legs, and returns the
		// points used to fit the camera.
		navigationLine = new NavigationLine(this, aMap, latLonPoints, nrsLines);
		final List<LatLng> paths = navigationLine.drawNavigationLine();
		// A poll left from an earlier draw is stopped so it cannot fit the camera to old paths.
		if (fitMapTimer != null) {
			fitMapTimer.cancel();
			fitMapTimer = null;
		}
		if (!paths.isEmpty()) {
			// The camera can only be fitted once the map is loaded, so until then a daemon timer
			// polls every 100 ms.
			if (!mapLoaded) {
				fitMapTimer = new Timer(true);
				fitMapTimer.scheduleAtFixedRate(new TimerTask() {
					private List<LatLng> myPaths = paths;
					private int overtime_count = 0;

					public void run() {
						if (!mapLoaded) {
							// Gives up after about 5 s: at count 50, 50*100 = 5000 ms, the timer
							// is cancelled.
							if (overtime_count * 100 >= 5 * 1000) {
								fitMapTimer.cancel();
							}
							overtime_count++;
							return;
						} else {
							if (!myPaths.isEmpty()) {
								// The timer runs on its own thread, so fitting is handed to
								// myHandler on the main thread.
								Message msg = new Message();
								msg.what = HANDLER_MSG_ROUTE_CENTER;
								msg.obj = myPaths;
								myHandler.sendMessage(msg);
							}
							fitMapTimer.cancel();
						}
					}
				}, 0, 100);
			} else {
				Message msg = new Message();
				msg.what = HANDLER_MSG_ROUTE_CENTER;
				msg.obj = paths;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * ************* 画线 end ************
	 */

	@Override
	public void onMapLoaded() {
		// Removes the mask overlay that covers the map until it has loaded.
		LinearLayout navigation_map_mask = (LinearLayout) findViewById(R.id.navigation_map_mask);
		rl_navi_detail.removeView(navigation_map_mask);
		super.onMapLoaded();
	}

	private float lastZoom = 0;

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		super.onCameraChangeFinish(cameraPosition);
		float zoomLevel = cameraPosition.zoom;
		// Markers are hidden below zoom 13 and shown from 13 up, but only on a real zoom change
		// after the first camera event; e.g. 14 to 12 hides them, and 12 to 12 does nothing.
		if (navigationLine != null && lastZoom != 0 && lastZoom != zoomLevel) {
			if (zoomLevel < 13) {
				navigationLine.hideMarkers();
			} else {
				navigationLine.showMarkers();
			}
		}
		lastZoom = zoomLevel;
	}

	/**
	 * A null reply is passed on as a null list, which the handler reports as a timeout.
	 */
	public void onReceiveGnrs(Protocols protocol, RGNRS_V1 gnrs) {
		Message msg = new Message();
		msg.what = HANDLER_MSG_GNRS;
		msg.obj = gnrs != null ? gnrs.getNgrs() : null;
		myHandler.sendMessage(msg);
	}

	public void onPageChanged(int oldPage, int newPage) {
		// Set first because buildDetailText reads lastPage when the reply or cached list is
		// handled.
		lastPage = newPage;
		// Pages with no cached list are fetched; cached ones are shown straight from the cache.
		if (JourneyPlannerHelper.getNavigationCacheLine().get(newPage) == null) {
			sendGnrs(newPage);
		} else {
			myHandler.sendEmptyMessage(HANDLER_EMPTY_MSG_GNRS);
		}
		super.resetMapStatus();
		MobclickAgent.onEvent(this, "swipe to next");
	}

	@Override
	protected void initialVariable() {
		// Registers this activity as the receiver of GNRS replies; the opened page comes from the
		// "currentPlanner" extra, -1 if absent.
		inflater = LayoutInflater.from(this);
		resources = getResources();
		pageViews = new ArrayList<View>();
		lastPage = getIntent().getIntExtra("currentPlanner", -1);
		sender = MessageSender.getInstance(this);
		UIMessageHandler msgHandler = UIMessageHandler.getInstance();
		msgHandler.registerGnrsReceiver(this);
	}

	@Override
	protected void findViews() {

		navi_back = (Button) findViewById(R.id.navi_back);
		navi_share = (Button) findViewById(R.id.navi_share);
		rl_navi_detail = (RelativeLayout) findViewById(R.id.rl_navi_detail);
		nav_left_layout=(RelativeLayout)findViewById(R.id.nav_left_layout);
		super.initMapTools();
		super.aMap.setOnMapClickListener(new OnMapClickListener() {
			public void onMapClick(LatLng arg0) {
				if (navigationLine != null) {
					navigationLine.hideInfoWindow();
				}
			}
		});
		// Initial map centre: the current location when the user is in the current city and a fix
		// exists, else the city's own coordinates.
		Location loc = new Location("gps");
		if (Session.isInCurrentCity) {
			AMapLocation location = Session.currentLocation;
			if (location != null) {
				loc = location;
			} else {
				loc.setLatitude(Session.currentCity.getLatitude());
				loc.setLongitude(Session.currentCity.getLongitude());
			}
		} else {
			loc.setLatitude(Session.currentCity.getLatitude());
			loc.setLongitude(Session.currentCity.getLongitude());
		}
		LatLng center = Utils.convertLocationToLatLng(loc);
		super.centerMap(center);

		LOG.debug("init ...");
		mPageControl = (PageControl) findViewById(R.id.navi_page_control);
		mSwipeView = (SwipeView) findViewById(R.id.navi_guide_pages);

		// pageViews must be filled before the loop below; child i of the swipe container is page
		// i, matching index i of the route list used by sendGnrs.
		generateSwipeData();

		for (int i = 0; i < pageViews.size(); i++) {
			mSwipeView.addView(new FrameLayout(this));
			((FrameLayout) mSwipeView.getChildContainer().getChildAt(i)).addView(pageViews.get(i));
		}

		mSwipeView.setPageControl(mPageControl);
		// Scrolling to the opened page before adding the listener keeps this initial scroll from
		// triggering a request.
		mSwipeView.scrollToPage(lastPage);
		mSwipeView.setOnPageChangedListener(this);

		navi_swipe = (RelativeLayout) findViewById(R.id.navi_swipe);
		// Window positions are only known after layout, so swipeHeight, topHeight, availHeight and
		// scrollHeight are measured in posted runnables.
		navi_swipe.post(new Runnable() {
			public void run() {
				int[] loc = new int[2];
				navi_swipe.getLocationInWindow(loc);
				swipeHeight = loc[1];
			}
		});

		// The tutorial shows until the user dismisses it, which stores the "journeyDetailTutorial"
		// flag.
		if (!SharedPreferencesUtils.getPreferencesBoolean("journeyDetailTutorial", false)) {
			showTutorial();
		}

		navigation_detail_layout = (LinearLayout) findViewById(R.id.navigation_detail_layout);
		navigation_detail_layout.post(new Runnable() {
			public void run() {
				int[] loc = new int[2];
				navigation_detail_layout.getLocationInWindow(loc);
				topHeight = loc[1];
				// availHeight is the room below the detail layout's top, the panel's full open
				// height.
				availHeight = screenHeight - topHeight;
			}
		});
		rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
		scroll_lp = (LinearLayout.LayoutParams) rl_scroll.getLayoutParams();

		rl_scroll.post(new Runnable() {
			public void run() {
				scrollHeight = rl_scroll.getLayoutParams().height;
			}
		});
		sv_navi = (ScrollView) findViewById(R.id.sv_navi);
		navi_detail_lp = sv_navi.getLayoutParams();
		// The panel starts at screen height; buildDetailText later sets it to availHeight.
		navi_detail_lp.height = screenHeight;
		sv_navi.setLayoutParams(navi_detail_lp);
		btn_scroll = (Button) findViewById(R.id.btn_scroll);
		rl_scroll_cover = (RelativeLayout) findViewById(R.id.rl_scroll_cover);
		transfer_walk_layout = (RelativeLayout) findViewById(R.id.transfer_walk_layout);
		transfer_bus_layout = (RelativeLayout) findViewById(R.id.transfer_bus_layout);
		single_walk_layout = (RelativeLayout) findViewById(R.id.single_walk_layout);
		single_bus_layout = (RelativeLayout) findViewById(R.id.single_bus_layout);

		nav_start = findTextViewById(R.id.nav_start);
		nav_fs_text = findTextViewById(R.id.nav_fs_text);
		nav_fs_meter = findTextViewById(R.id.nav_fs_meter);
		nav_fs_route_text = findTextViewById(R.id.nav_fs_route_text);
		nav_fs_stop_text = findTextViewById(R.id.nav_fs_stop_text);
		nav_ss_text = findTextViewById(R.id.nav_ss_text);
		nav_ss_meter = findTextViewById(R.id.nav_ss_meter);
		nav_ss_route_text = findTextViewById(R.id.nav_ss_route_text);
		nav_ss_stop_text = findTextViewById(R.id.nav_ss_stop_text);
		nav_tt_desc_text = findTextViewById(R.id.nav_tt_desc_text);
		nav_end = findTextViewById(R.id.nav_end);
		invisible_line = findTextViewById(R.id.invisible_line);
	}

	/**
	 * Lays a tutorial overlay on the screen; the animation offsets are measured once after layout,
	 * saved in preferences and reused on later openings.
	 */
	private void showTutorial() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		baseTutorial = inflater.inflate(R.layout.tutorial, null);
		tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.tutorial);
		rl_tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.rl_tutorial);
		// Alpha 204 of 255 leaves the overlay about 80 percent opaque.
		tutorial.getBackground().setAlpha(204);
		rl_navi_detail.addView(baseTutorial);
		tutorial.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tutorial.getLayoutParams().width = LayoutParams.FILL_PARENT;
		if (SharedPreferencesUtils.getPreferencesInt("naviDetailAnimateTopMargin", -1) == -1) {
			LinearLayout navigation_map_mask = (LinearLayout) findViewById(R.id.navigation_map_mask);
			navigation_map_mask.post(new Runnable() {
				public void run() {
					int[] loc = new int[2];
					navigation_map_mask.getLocationInWindow(loc);
					int[] top = new int[2];
					RelativeLayout navi_title_layout = (RelativeLayout) findViewById(R.id.navi_title_layout);
					navi_title_layout.getLocationInWindow(top);

					// Top margin is the swipe row's offset below the title bar, and cell height
					// the distance from the swipe row to the map mask.
					SharedPreferencesUtils.savePreferences("naviDetailAnimateTopMargin", swipeHeight - top[1]);
					SharedPreferencesUtils.savePreferences("naviDetailAnimateCellHeight", loc[1] - swipeHeight);
					executeTutorial();
				}
			});
		} else {
			executeTutorial();
		}
	}

	/**
	 * Animates the pull hint and dismisses the overlay only on a touch low enough on the screen.
	 */
	private void executeTutorial() {
		final int cellHeight = SharedPreferencesUtils.getPreferencesInt("naviDetailAnimateCellHeight", -1);
		iv_nearby_anim = (ImageView) baseTutorial.findViewById(R.id.iv_nearby_anim);
		iv_nearby_anim.setBackgroundResource(R.drawable.navi_pull);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl_tutorial.getLayoutParams();
		int mheight = iv_nearby_anim.getBackground().getIntrinsicHeight();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.FILL_PARENT);
		rlp.height = mheight;
		rl_tutorial.setVisibility(View.VISIBLE);
		// Slides the hint up by its own height over one second, repeated once.
		TutorialManager.getInstance().enableTutorial(true)
				.registerCallBack(new FeedBackListener<Integer>() {
					public void invoke(Integer feedBack) {

					}
				}).assignAnimation(rl_tutorial, 0, 0, 0, -mheight).setDuration(1000).setRepeatCount(1)
				.executeAnimation();
		final int topMargin = SharedPreferencesUtils.getPreferencesInt("naviDetailAnimateTopMargin", -1);
		tutorial.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Dismiss threshold, e.g. availHeight 900, cellHeight 150, topMargin 80,
					// scrollHeight 60: touches below y = 1070 dismiss.
					if (event.getY() > availHeight + cellHeight + topMargin - scrollHeight) {
						SharedPreferencesUtils.savePreferences("journeyDetailTutorial", true);
						TutorialManager.getInstance().reset();
						tutorial.setVisibility(View.GONE);
						rl_navi_detail.removeView(baseTutorial);
						return false;
					}
				}
				// Every other touch is consumed so the screen under the overlay cannot be used.
				return true;
			}
		});
	}

	@Override
	protected void setClickListener() {
		navi_back.setOnClickListener(this);
		navi_share.setOnClickListener(this);
	}

	/**
	 * Back closes the activity; share sends the built journey text through the system chooser.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			NavigationDetailActivity.this.finish();
			break;
		case R.id.navi_share:
			MobclickAgent.onEvent(this, "share result");
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_pandabus_title));
			if (this.share != null) {
				share.putExtra(Intent.EXTRA_TEXT, this.share);
			} else {
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_pandabus_message));
			}
			startActivity(Intent.createChooser(share, getTitle()));
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		paused = false;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		paused = true;
	}

	void setOnTouchListener() {
		rl_scroll.setOnTouchListener(this);
		mSwipeView.setOnTouchListener(this);
		btn_scroll.setOnTouchListener(this);
	}

	/**
	 * Drag handle touches resize the panel; swipe-row touches become panel drags or taps only
	 * below the detail layout's top, and otherwise return false so the row can swipe pages.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int y = (int) event.getY();
		int x = (int) event.getX();
		switch (v.getId()) {
		case R.id.rl_scroll:
			// The new height is the current height plus the touch y within the handle, so dragging
			// down grows the panel.
			handleUpAndDownMotion(navi_detail_lp.height + y, event);
			return true;
		case R.id.btn_scroll:
			handleUpAndDownMotion(navi_detail_lp.height + y, event);
			return true;// 不能返回false
		case R.id.navi_guide_pages:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onDownX = x;
				onDownY = y;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// topHeight - swipeHeight is the detail layout's top in the swipe row's
				// coordinates; moves below it resize the panel unless it is fully open.
				if (navi_detail_lp.height != availHeight && y >= topHeight - swipeHeight) {
					handleUpAndDownMotion(y - (topHeight - swipeHeight), event);
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int deviationX = x - onDownX;
				int deviationY = y - onDownY;
				// A tap moves under 3 px on each axis and in their difference; e.g. dx 2, dy -2
				// gives -4, so it is not a tap.
				if (Math.abs(deviationX) < 3 && Math.abs(deviationY) < 3 && Math.abs(deviationY - deviationX) < 3) {
					int from = 1, to = availHeight;
					// A tap on an open or partly open panel collapses it from availHeight; on a
					// collapsed one it restores the handle look and opens from 1.
					if (navi_detail_lp.height != 1) {
						from = availHeight;
						to = 0;
						MobclickAgent.onEvent(this, "swipe to map");
					} else {
						scroll_lp.height = scrollHeight;
						scroll_lp.bottomMargin = 0;
						rl_scroll.setLayoutParams(scroll_lp);
						invisible_line.setVisibility(View.GONE);
						rl_scroll.setBackgroundResource(R.color.black);
					}
					triggerAnimation(sv_navi, from, to, 500);
					return true;
				} else if (y >= topHeight - swipeHeight) {
					handleUpAndDownMotion(y - (topHeight - swipeHeight), event);
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Applies a drag height while moving and snaps on release; height is in sv_navi's layout
	 * pixels.
	 */
	void handleUpAndDownMotion(int height, MotionEvent event) {
		// Leaving the collapsed state restores the handle's normal height, margin, colour and
		// hidden line before resizing.
		if (navi_detail_lp.height == 1) {
			scroll_lp.height = scrollHeight;
			scroll_lp.bottomMargin = 0;
			rl_scroll.setLayoutParams(scroll_lp);
			invisible_line.setVisibility(View.GONE);
			rl_scroll.setBackgroundResource(R.color.black);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only heights above 1 and up to availHeight are applied, so a drag cannot collapse
			// the panel or overshoot it.
			if (height > 1 && height <= availHeight) {
				navi_detail_lp.height = height;
				sv_navi.setLayoutParams(navi_detail_lp);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int curLoc = sv_navi.getLayoutParams().height;
			// Snaps to the nearer end: with availHeight 900, 450 opens fully and 449 collapses,
			// the handler turning 0 into 1.
			triggerAnimation(sv_navi, curLoc, curLoc >= availHeight / 2 ? availHeight : 0, 500);
		}
	}

	/**
	 * Animates the panel height from one value to another, and clears the animation when it ends.
	 */
	void triggerAnimation(final View view, int from, int to, final long durationMillis) {
		Animation expand = new ExpandAnimation(from, to);
		expand.setInterpolator(new AccelerateInterpolator());
		expand.setFillAfter(true);
		expand.setDuration(durationMillis);
		view.startAnimation(expand);
		expand.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				view.clearAnimation();
			}
		});
	}

	/**
	 * Drives the height through myHandler messages rather than transforming the view, so the
	 * layout really changes each frame.
	 */
	private class ExpandAnimation extends Animation {
		private final int mStartHeight, mDeltaHeight;

		public ExpandAnimation(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Message msg = new Message();
			msg.what = HANDLER_MSG_UPDATE_HEIGHT;
			// interpolatedTime already passed through the interpolator; e.g. 900 to 0 at 0.25
			// gives 900 + (-900 * 0.25) = 675.
			msg.arg1 = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			myHandler.sendMessage(msg);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity on the first press only; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void afterFitMap() {
		
	}
}

/*
 * Lets the user pick a trip's start and end points, swap them with an animation, and see the route
 * plans found between them. Both points live in JourneyPlannerHelper's switcher map under "from"
 * (trip start) and "to" (trip end) as "name;lat;lng" strings, whichever box shows them. Points
 * chosen on the locate screen come back as a "planner_location" broadcast, which updates the boxes
 * and calls sendGNI. sendGNI either shows a walking result or sends a plan request after a 500 ms
 * delay, and the reply fills the list. Tapping a plan loads its route stops through sendGnrs,
 * unless they are cached, and then opens NavigationDetailActivity. Callbacks and the timer thread
 * hand their work to myHandler.
 */
package com.dalretia.pandabus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.client.RGNI_V1;
import com.dalretia.pandabus.protocol.client.RGNRS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.LatLng;
import com.dalretia.pandabus.protocol.vo.NavigationInfo;
import com.dalretia.pandabus.protocol.vo.NavigationRouteStop;
import com.dalretia.pandabus.ui.adapter.JourneyListAdapter;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.msg.GniListener;
import com.dalretia.pandabus.ui.msg.GnrsListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Journey Planner Entry activity
 */
public class JourneyPlannerActivity extends BaseActivity implements GniListener,
		GnrsListener, View.OnClickListener {

	/**
	 * Message codes for myHandler; each only has to differ from the others.
	 */
	private static final int ALTER_POSITION = 6;
	private static final int RECEIVED_POSITION = 8;
	private static final int PLANNER_FOOT = 1;
	private static final int PLANNER_DETAIL = 123;
	private static final int HANDLER_GNRS = 9;
	private static final int DIALOG_SHOWING = 3;
	/**
	 * True while the boxes are swapped: the from box then shows the trip end ("to" key) and the to
	 * box shows the trip start.
	 */
	private boolean isAlter;
	private Bitmap bitMap;
	private ListView lv_journey_list;
	/**
	 * Set when a swap animation starts and cleared when the from box's animation ends; it blocks
	 * new swap taps and the layout listener meanwhile.
	 */
	private volatile boolean animating;
	private int inputWidth;// 输入框宽度

	/**
	 * Tops of the to box and the from box inside their parent, read after the first layout; boxes
	 * are laid out at these slots for the normal or swapped order.
	 */
	private int lowerTop;
	private int higherTop;

	private JourneyListAdapter journeyListAdapter;

	/**
	 * Window positions of the two boxes; the difference of their y values is the distance each box
	 * moves in a swap.
	 */
	private int[] position_switch_top = new int[2];
	private int[] position_switch_bottom = new int[2];

	private RelativeLayout rl_switch_from, rl_switch_to, rl_journey_planner;

	private ImageView iv_alter;
	private Animation rotate;
	private Animation rotated;

	private UIMessageHandler msgHandler;

	TextView tv_from, tv_to;

	/**
	 * Pending delayed plan request; it is cancelled before a new one is scheduled, so only the
	 * latest pair of points is sent.
	 */
	private Timer delayRequest;

	private LocationReceiver receiver;

	String my_location;
	String start_input;
	String end_input;

	/**
	 * Row of the last tapped plan; used as the key into the route-stop cache and as the
	 * "currentPlanner" extra.
	 */
	private int lastIndex;

	/**
	 * Plan list from the last reply, passed from the callback to the handler; null means the
	 * request failed.
	 */
	List<NavigationInfo> rgniList;
	
	/**
	 * Left plus right margin of the list, subtracted from the screen width to give the adapter its
	 * row width.
	 */
	private int listPadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opened from the nearby-stop screen, the page shows a back button instead of the menu
		// button, and the Back key follows it too.
		boolean lastAct = getIntent().getBooleanExtra("from_nearbystop", false);
		super.setContentView(R.layout.journey_planner_home);
		super.onCreate(savedInstanceState);
		Session.addActivityInfoList(this);
		
		super.addMenuButton(null, R.id.rl_journey_planner);
		super.addBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MenuActivity.showContentView();
			}
		});
		if (lastAct) {
			menuButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
		}

		// Prompt texts; they are compared with box texts to tell a real address from a prompt when
		// clearing or swapping.
		Resources resources = this.getResources();
		start_input = resources.getString(R.string.start_input);
		end_input = resources.getString(R.string.end_input);
		my_location = resources.getString(R.string.my_location);

		initViews();
		resetSwitcher();

		// add broadcast receiver
		receiver = new LocationReceiver();
		// Receives the points chosen on the locate screen; unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("planner_location");
		registerReceiver(receiver, filter);

		msgHandler = UIMessageHandler.getInstance();

		MobclickAgent.onEvent(this, "Journey Planner");
	}

	/**
	 * Seeds the switcher from the best known position: in the current city it takes the current
	 * location, then the city, then GPS; elsewhere the city, then GPS; with none of them lat and
	 * lng stay 0. "to" gets an empty name, so sendGNI does nothing until a destination is chosen.
	 * Example: from text "A", lat 1.5, lng 2.5 gives from "A;1.5;2.5" and to ";1.5;2.5".
	 */
	void resetSwitcher() {
		double lat = 0;
		double lng = 0;
		if (Session.isInCurrentCity) {
			if (Session.currentLocation != null) {
				lat = Session.currentLocation.getLatitude();
				lng = Session.currentLocation.getLongitude();
			} else if (Session.currentCity != null) {
				lat = Session.currentCity.getLatitude();
				lng = Session.currentCity.getLongitude();
			} else if (Session.gpsLocation != null) {
				lat = Session.gpsLocation.getLatitude();
				lng = Session.gpsLocation.getLongitude();
			}

		} else {
			if (Session.currentCity != null) {
				lat = Session.currentCity.getLatitude();
				lng = Session.currentCity.getLongitude();
			} else if (Session.gpsLocation != null) {
				lat = Session.gpsLocation.getLatitude();
				lng = Session.gpsLocation.getLongitude();
			}

		}
		// The city address, when present, replaces the from box text before it is written into the
		// "from" entry.
		if (Session.currentCity != null && Session.currentCity.getAddress() != null) {
			tv_from.setText(Session.currentCity.getAddress());
		}
		JourneyPlannerHelper
				.getSwitcher()
				.put("from",
						tv_from.getText().toString() + ";" + (lat) + ";" + (lng));
		JourneyPlannerHelper.getSwitcher().put("to",
				";" + (lat) + ";" + (lng));
	}

	void initViews() {
		rl_journey_planner = (RelativeLayout) this
				.findViewById(R.id.rl_journey_planner);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_to = (TextView) findViewById(R.id.tv_to);

		tv_to.setFocusable(true);
		tv_to.setFocusableInTouchMode(true);
		tv_to.requestFocus();

		// 获取View大小
		tv_from.post(new Runnable() {
			@Override
			public void run() {
				inputWidth = tv_from.getMeasuredWidth()
						- tv_from.getPaddingLeft() - tv_from.getPaddingRight();
			}
		});

		Button del_from = (Button) this.findViewById(R.id.del_from);
		Button del_to = (Button) this.findViewById(R.id.del_to);
		del_from.setOnClickListener(this);
		del_to.setOnClickListener(this);

		findTextViewById(R.id.jp_title);
		tv_from.setOnClickListener(this);
		tv_to.setOnClickListener(this);

		lv_journey_list = (ListView) findViewById(R.id.lv_journey_list);
		// The cast needs the list's parent to be a LinearLayout.
		LinearLayout.LayoutParams journey_rlp = (LinearLayout.LayoutParams) lv_journey_list.getLayoutParams();
		int left = journey_rlp.leftMargin;
		int right = journey_rlp.rightMargin;
		listPadding = left + right;
		lv_journey_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				MobclickAgent.onEvent(JourneyPlannerActivity.this,
						"journey planner table cell click");

				// Disabled to block repeat taps while a request or screen change is pending.
				// onResume, or a failed route-stop request, enables it again.
				lv_journey_list.setEnabled(false);

				// A null plan list is the walking case (see PLANNER_FOOT), so the detail screen
				// opens with no stop request.
				if (JourneyPlannerHelper.getRgniList() == null) {
					Intent intent = new Intent(JourneyPlannerActivity.this,
							NavigationDetailActivity.class);
					intent.putExtra("currentPlanner", position);
					JourneyPlannerActivity.this.startActivity(intent);
				} else {
					lastIndex = position;

					sendGnrs();
				}
			}

		});

		rl_switch_from = (RelativeLayout) findViewById(R.id.rl_switch_from);
		// Posted so the position and top are read after layout; before it they would be zero.
		rl_switch_from.post(new Runnable() {

			@Override
			public void run() {
				rl_switch_from.getLocationInWindow(position_switch_top);
				higherTop = rl_switch_from.getTop();
			}
		});

		rl_switch_to = (RelativeLayout) findViewById(R.id.rl_switch_to);
		rl_switch_to.post(new Runnable() {
			@Override
			public void run() {
				rl_switch_to.getLocationInWindow(position_switch_bottom);
				lowerTop = rl_switch_to.getTop();
			}
		});

		// A layout pass puts both boxes back where the layout file has them, so a swapped pair
		// is moved to the other slots again after each pass.
		rl_switch_to.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Skipped while animating, because the animation end handlers place the
						// boxes themselves.
						if (isAlter && !animating) {
							rl_switch_from.layout(rl_switch_from.getLeft(), lowerTop,
									rl_switch_from.getRight(), lowerTop + rl_switch_from.getHeight());
							rl_switch_to.layout(rl_switch_to.getLeft(), higherTop,
									rl_switch_to.getRight(), higherTop + rl_switch_to.getHeight());
						}
					}
				});

		RelativeLayout alter_location = (RelativeLayout) this
				.findViewById(R.id.alter_location);
		alter_location.setOnClickListener(this);
		iv_alter = (ImageView) findViewById(R.id.iv_alter);
		// rotated plays when the boxes are swapped, rotate when they are swapped back.
		rotated = AnimationUtils.loadAnimation(this, R.anim.rotated);
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
	}

	@Override
	public void onClick(View v) {
		// Logged for every click in this listener, before the switch picks the view.
		if (!isAlter) {
			MobclickAgent.onEvent(JourneyPlannerActivity.this,
					"start point value");
		} else {
			MobclickAgent.onEvent(JourneyPlannerActivity.this,
					"end point value");
		}
		switch (v.getId()) {
		case R.id.tv_from:
			Intent intent_from = new Intent(JourneyPlannerActivity.this,
					JourneyPlannerLocateActivity.class);
			// When swapped the from box shows the trip end, so the locate screen is asked to fill
			// "to" instead.
			intent_from.putExtra("search", isAlter == false ? "from" : "to");
			JourneyPlannerActivity.this.startActivity(intent_from);
			break;

		case R.id.del_from:
			String from = tv_from.getText().toString();
			// Only a real address is cleared; prompts and my-location are kept. The cleared box
			// gets its prompt, and the switcher entry it shows is emptied, so sendGNI stops until
			// a new point is chosen.
			if (!(my_location.equals(from) || start_input.equals(from) || end_input
					.equals(from))) {
				if (isAlter) {
					tv_from.setText(end_input);
					JourneyPlannerHelper.getSwitcher().put("to", "");
				} else {
					tv_from.setText(start_input);
					JourneyPlannerHelper.getSwitcher().put("from", "");
				}
			}
			// The list is emptied unless the from box showed my-location; del_to below always
			// empties it.
			if (!my_location.equals(from)) {
				lv_journey_list.setAdapter(new JourneyListAdapter(
						JourneyPlannerActivity.this, new ArrayList(),
						(screenWidth-listPadding), density));
			}
			break;

		case R.id.tv_to:
			Intent intent_to = new Intent(JourneyPlannerActivity.this,
					JourneyPlannerLocateActivity.class);
			intent_to.putExtra("search", isAlter == false ? "to" : "from");
			JourneyPlannerActivity.this.startActivity(intent_to);
			break;
		case R.id.del_to:
			String to = tv_to.getText().toString();
			if (!(my_location.equals(to) || start_input.equals(to) || end_input
					.equals(to))) {
				if (isAlter) {
					tv_to.setText(start_input);
					JourneyPlannerHelper.getSwitcher().put("from", "");
				} else {
					tv_to.setText(end_input);
					JourneyPlannerHelper.getSwitcher().put("to", "");
				}
			}
			lv_journey_list.setAdapter(new JourneyListAdapter(
					JourneyPlannerActivity.this, new ArrayList(),
					(screenWidth-listPadding), density));
			break;
		case R.id.alter_location:
			// Taps during a swap are ignored, so the boxes cannot be moved twice from stale
			// positions.
			if (animating) {
				return;
			}
			isAlter = (isAlter == false);
			if (isAlter) {
				iv_alter.setAnimation(rotated);
				iv_alter.startAnimation(rotated);
			} else {

				iv_alter.setAnimation(rotate);
				iv_alter.startAnimation(rotate);

			}
			// Distance between the two boxes. Example: tops at 100 and 180 give sub 80; swapping
			// moves the from box down 80 and the to box up 80, and swapping back moves them the
			// other way.
			int sub = 0;
			sub = (position_switch_bottom[1] - position_switch_top[1]);
			TranslateAnimation fromAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					isAlter ? (sub) : sub * -1);

			fromAnimation.setDuration(200);// 设置动画持续时间
			fromAnimation.setInterpolator(new LinearInterpolator());
			// 线性变化
			fromAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The animation only shifts drawing, so the box is cleared and laid out at its
					// new slot to stay there.
					rl_switch_from.clearAnimation();
					int top = 0;
					if (isAlter) {
						top = lowerTop;
					} else {
						top = higherTop;
					}
					int height = top + rl_switch_from.getHeight();
					rl_switch_from.layout(rl_switch_from.getLeft(), top,
							rl_switch_from.getRight(), height);

					// Only this listener ends the swap; both animations last 200 ms, so the to box
					// is finished too. ALTER_POSITION then swaps the stored points and texts.
					animating = false;
					myHandler.sendEmptyMessage(ALTER_POSITION);
				}
			});

			rl_switch_from.setAnimation(fromAnimation);

			TranslateAnimation toAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					isAlter ? (sub * -1) : sub);

			toAnimation.setDuration(200);// 设置动画持续时间
			toAnimation.setInterpolator(new LinearInterpolator());
			// 线性变化
			toAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					rl_switch_to.clearAnimation();
					int top = 0;
					if (isAlter) {
						top = higherTop;
					} else {
						top = lowerTop;
					}

					int height = top + rl_switch_to.getHeight();
					rl_switch_to.layout(rl_switch_to.getLeft(), top,
							rl_switch_to.getRight(), height);
					return;
				}
			});

			rl_switch_to.setAnimation(toAnimation);
			rl_switch_from.startAnimation(fromAnimation);
			rl_switch_to.startAnimation(toAnimation);
			// Set once both animations have started; cleared again in the from box's end handler.
			animating = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceivedGni(Protocols protocol, RGNI_V1 gni) {
		// Saves the plans and lets the handler update the list; a null reply leads to the timeout
		// toast.
		rgniList = (gni != null ? gni.getRgniList() : null);
		myHandler.sendEmptyMessage(PLANNER_DETAIL);
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALTER_POSITION:// relayout
				// The stored points are swapped so "from" stays the trip start after the boxes
				// trade places.
				String from = JourneyPlannerHelper.getSwitcher().get(
						"from");
				String to = JourneyPlannerHelper.getSwitcher().get(
						"to");
				JourneyPlannerHelper.getSwitcher().put("from", to);
				JourneyPlannerHelper.getSwitcher().put("to", from);

				String from_text = tv_from.getText().toString();
				String to_text = tv_to.getText().toString();

				// Prompts are swapped to match the new order, e.g. a start prompt left in the from
				// box becomes the end prompt once swapped; my-location and addresses stay as they
				// are.
				if (isAlter) {

					tv_from.setText((my_location.equals(from_text) ? my_location
							: (from_text.equals(start_input) ? end_input : from_text)));
					tv_to.setText((to_text.equals(end_input) ? start_input : to_text));
				} else {
					tv_from.setText((from_text.equals(my_location) ? my_location
							: (from_text.equals(end_input) ? start_input : from_text)));
					tv_to.setText((to_text.equals(start_input) ? end_input
							: to_text));
				}
				// Only checks that both entries are non-empty; sendGNI itself also needs a
				// non-blank name in each.
				if ((from != null && !"".equals(from) && (to != null && !""
						.equals(to)))) {
					sendGNI();
				}

				break;
			case PLANNER_DETAIL:
				LoadingView.hideLoading();

				if (rgniList != null) {
					// Kept in the helper so row taps and the detail screen can read the plans.
					JourneyPlannerHelper.setRgniList(rgniList);
					journeyListAdapter = new JourneyListAdapter(
							JourneyPlannerActivity.this, rgniList, (screenWidth-listPadding),
							density);
					lv_journey_list.setAdapter(journeyListAdapter);
				} else {
					ToastView.showErrorToast(JourneyPlannerActivity.this,
							JourneyPlannerActivity.this.getResources()
									.getString(R.string.jd_timeout));
				}

				break;
			case DIALOG_SHOWING:
				LoadingView.showLoading(false, JourneyPlannerActivity.this,
						null);
				break;

			case RECEIVED_POSITION:
				String from1 = JourneyPlannerHelper.getSwitcher().get(
						"from");
				String to1 = JourneyPlannerHelper.getSwitcher().get(
						"to");
				// msg.obj names the key the locate screen wrote; its name part, before the first
				// ';', goes to whichever box shows that key under the current order.
				if (msg.obj.toString().equals("from")) {
					String addressName = from1.split(";")[0];
					if (isAlter) {
						tv_to.setText(addressName);
					} else {
						tv_from.setText(addressName);
					}

				} else {
					String addressName = to1.split(";")[0];
					if (isAlter) {
						tv_from.setText(addressName);
					} else {
						tv_to.setText(addressName);
					}
				}
				if (from1 != null && !"".equals(from1) && to1 != null
						&& !"".equals(to1)) {
					sendGNI();
				}
				break;

			case HANDLER_GNRS:// NavigationDetail
				LoadingView.hideLoading();
				@SuppressWarnings("unchecked")
				List<NavigationRouteStop> cacheLine = (List<NavigationRouteStop>) msg.obj;
				if (cacheLine != null && !cacheLine.isEmpty()) {
					// Cached by row, so tapping the same plan again opens the detail screen
					// without another request.
					JourneyPlannerHelper.getNavigationCacheLine().put(lastIndex,
							cacheLine);

					Intent intent = new Intent(JourneyPlannerActivity.this,
							NavigationDetailActivity.class);
					intent.putExtra("currentPlanner", lastIndex);
					JourneyPlannerActivity.this.startActivity(intent);

				} else {
					// Re-enabled only on failure; after a successful open, onResume enables the
					// list again.
					lv_journey_list.setEnabled(true);
					ToastView.showErrorToast(JourneyPlannerActivity.this,
							JourneyPlannerActivity.this.getResources()
									.getString(R.string.jd_timeout));
				}
				break;

			case PLANNER_FOOT:
				LoadingView.hideLoading();
				// A list holding one null entry stands for the walking result; the helper list is
				// set to null so a tap opens the detail screen directly.
				List<NavigationInfo> rgniList = new ArrayList();
				rgniList.add(null);
				JourneyPlannerHelper.setRgniList(null);
				journeyListAdapter = new JourneyListAdapter(
						JourneyPlannerActivity.this, rgniList,
						(screenWidth-listPadding), density);

				lv_journey_list.setAdapter(journeyListAdapter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initialVariable() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setClickListener() {

	}

	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Passes the broadcast to myHandler, so the box texts are changed there.
			Message msg = new Message();
			msg.what = RECEIVED_POSITION;
			msg.obj = intent.getStringExtra("search");
			myHandler.sendMessage(msg);
		}

	}

	void sendGNI() {
		String from = JourneyPlannerHelper.getSwitcher().get("from");
		String to = JourneyPlannerHelper.getSwitcher().get("to");
		// The name part is checked first; an empty name (as in the seeded "to") means no request.
		String judgeFrom = from.split(";")[0];
		String judgeTo = to.split(";")[0];
		if (!"".equals(judgeFrom.trim()) && !"".equals(judgeTo.trim())) {

			// query station + do foot
			JourneyPlannerHelper.getNavigationCacheLine().clear();

			// Entries are "name;lat;lng", so parts 1 and 2 are parsed as coordinates.
			String[] fromLocationInfo = from.split(";");
			String[] toLocationInfo = to.split(";");
			final double startLat = Double.parseDouble(fromLocationInfo[1]);
			final double startLng = Double.parseDouble(fromLocationInfo[2]);
			final double endLat = Double.parseDouble(toLocationInfo[1]);
			final double endLng = Double.parseDouble(toLocationInfo[2]);

			// Points within 500 by Utils.getDistanceByLocation get the walking result and no
			// request.
			if (Utils.getDistanceByLocation(startLat, startLng, endLat, endLng) <= 500) {
				// A query still pending for the earlier points would replace the walking result.
				if (delayRequest != null) {
					delayRequest.cancel();
				}
				JourneyPlannerHelper.setFootStartLatLng(new LatLng(startLat,
						startLng));
				JourneyPlannerHelper
						.setFootEndLatLng(new LatLng(endLat, endLng));

				myHandler.sendEmptyMessage(PLANNER_FOOT);
			} else {

				if (delayRequest != null) {
					delayRequest.cancel();
				}

				// A fresh timer per request; a new point within 500 ms cancels the old one, so
				// quick changes send one request.
				delayRequest = new Timer();
				delayRequest.schedule(new TimerTask() {

					@Override
					public void run() {
						// Runs on the timer thread, so the loading view is shown through
						// myHandler; the reply comes back in onReceivedGni.
						myHandler.sendEmptyMessage(DIALOG_SHOWING);
						MessageSender.getInstance(JourneyPlannerActivity.this)
								.sendGNI(
										Session.currentCity.getCityCode(),
										"",
										"",
										startLat,
										startLng,
										endLat,
										endLng
										);
					}
				}, 500);
			}
		} // End Judge end location and start location;
	}

	void sendGnrs() {
		// Stops already cached for this row open the detail screen at once; otherwise a request is
		// sent and onReceiveGnrs continues.
		if (JourneyPlannerHelper.getNavigationCacheLine().get(lastIndex) == null) {
			myHandler.sendEmptyMessage(DIALOG_SHOWING);
			MessageSender sender = MessageSender
					.getInstance(JourneyPlannerActivity.this);

			// Reads the plan at the tapped row from the list stored by PLANNER_DETAIL; its route
			// and stop ids form the request.
			NavigationInfo info = JourneyPlannerHelper.getRgniList().get(
					lastIndex);
			sender = MessageSender.getInstance(JourneyPlannerActivity.this);
			sender.sendGNRS(Session.currentCity.getCityCode(), "", "", info.getStartRouteId(),
					info.getStartStopId(), info.getStartMiddleStopId(),
					info.getEndRouteId(),
					info.getMiddleEndStopId(),
					info.getEndStopId());

		} else {
			Intent intent = new Intent(JourneyPlannerActivity.this,
					NavigationDetailActivity.class);
			intent.putExtra("currentPlanner", lastIndex);
			JourneyPlannerActivity.this.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// reset the switcher
		resetSwitcher();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reply listeners are registered here and removed in onPause.
		msgHandler.registerGniReceiver(this);
		msgHandler.registerGnrsReceiver(this);

		// Boxes are laid out at the slots matching the current order again, since they may return
		// to the layout file's positions.
		int from_top = 0;
		if (isAlter) {
			from_top = lowerTop;
		} else {
			from_top = higherTop;
		}
		int from_bottom = from_top + (rl_switch_from.getHeight());
		rl_switch_from.layout(rl_switch_from.getLeft(), from_top,
				rl_switch_from.getRight(), from_bottom);
		int to_top = 0;
		if (isAlter) {
			to_top = higherTop;
		} else {
			to_top = lowerTop;
		}
		int to_bottom = to_top + (rl_switch_to.getHeight());
		rl_switch_to.layout(rl_switch_to.getLeft(), to_top,
				rl_switch_to.getRight(), to_bottom);
		// Re-enables the list that a row tap disabled.
		lv_journey_list.setEnabled(true);

		// Hides any loading view left from a request started before leaving the screen.
		LoadingView.hideLoading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		msgHandler.unregisterGniReceiver();
		msgHandler.unregisterGnrsReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opened from the nearby-stop screen, Back goes back there as the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& getIntent().getBooleanExtra("from_nearbystop", false)) {
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceiveGnrs(Protocols protocol, RGNRS_V1 gnrs) {
		// The stop list goes to myHandler in the message; a null reply gives a null list, which
		// takes the failure branch.
		Message msg = new Message();
		msg.what = HANDLER_GNRS;
		msg.obj = gnrs != null ? gnrs.getNgrs() : null;
		myHandler.sendMessage(msg);
	}
	
}

/*
 * Shows one bus route for the nearby stops passed in the launching intent, as swipeable pages of
 * arrival info over a map with the route line, a walking path and live bus markers, plus a
 * slide-in stop list where alarms can be set. onResume draws the current page's route from
 * Session.routeLineCache, or requests it with sendGrs and draws it when onReceivedGrs posts
 * SHOW_ROUTE_ON_MAP to routeDetailHandler. Drawing starts handleLiveData, which polls every 15
 * seconds with sendGld or sendGrld; the replies in onReceivedGld and onReceivedGrld refresh
 * liveBuses, the bus markers and the arrival text. position, nearbyStopInfo, route and contentView
 * together describe the page being shown, and onResume and onPageChanged keep them in step. Alarms
 * chosen from the stop list are checked against the route's existing alarms in preAddAlarmStop and
 * then written through AlarmMgmtDbUtils.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RGLD_V1;
import com.dalretia.pandabus.protocol.client.RGRLD_V1;
import com.dalretia.pandabus.protocol.client.RGRS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.LiveBusInfo;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.adapter.RouteStopAdapter;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.common.MyAnimationDrawable;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.TutorialManager;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.enums.HandlerMessage;
import com.dalretia.pandabus.ui.map.AMapUtil;
import com.dalretia.pandabus.ui.map.BusLine;
import com.dalretia.pandabus.ui.map.BusMarker;
import com.dalretia.pandabus.ui.map.WalkPath;
import com.dalretia.pandabus.ui.msg.GldListener;
import com.dalretia.pandabus.ui.msg.GrldListener;
import com.dalretia.pandabus.ui.msg.GrsListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.AlarmStop;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.PageControl;
import com.dalretia.pandabus.widget.SwipeView;
import com.dalretia.pandabus.widget.ToastView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RouteDetailActivity extends BaseMapActivity implements GrsListener , GldListener , GrldListener , SwipeView.OnPageChangedListener , AdapterView.OnItemClickListener {
	private static final FFLog LOG = FFLog.getLogInstance(RouteDetailActivity.class);
	private Button backBtn;
	private Button listBtn;
	List<LatLng> points;
	private TextView title;
	private View baseTutorial;
	private RelativeLayout tutorial;
	private RelativeLayout rl_tutorial;
	private RelativeLayout rl_swipe;
	private ImageView iv_nearby_anim;
	private RelativeLayout mainLayout;
	private UIMessageHandler msgHandler;
	/**
	 * Index of the page being shown in nearbyStops. It also picks the page background colour and
	 * is passed on to BusLine, BusMarker and RouteStopAdapter.
	 */
	private int position;
	private boolean drawWalkPath;
	private Bitmap bitMap;
	/**
	 * Key used to pick one NearbyStopInfo out of each page's map. stopOnPage falls back to the
	 * "up" entry when a page has nothing under this key.
	 */
	private String routeFlag;
	PageControl mPageControl;
	/**
	 * One inflated view per page, in the same order as nearbyStops, so contentViews.get(page) is
	 * that page's arrival panel.
	 */
	private List<View> contentViews;
	/**
	 * The panel of the page being shown. updateBusArrivedInfo and showRouteInfo write into it, so
	 * it must be switched whenever position changes.
	 */
	View contentView ;
	View routeDetailView;
    private int nearby_anim_location;
    SwipeView mSwipeView;
    MyAnimationDrawable mad;
    Route route;
    WalkPath walkpath;
    BusMarker busMarkers;
    /**
     * Live buses keyed by their last stop sequence. It is shared with RouteStopAdapter, which is
     * refreshed from it.
     */
    SparseArray<LiveBusInfo> liveBuses;
    BusLine busline = null;
    LayoutInflater li;
    /**
     * Set only by onMapLoaded. fitRouteStop waits on it before moving the camera.
     */
    private boolean mapLoaded;
    /**
     * True while the stop list slides in or out, so that a second animation cannot start on top of
     * the first.
     */
    boolean isMoving = false;
    private RouteStopAdapter routeStopAdapter;
    private Button rsl_backBtn ;
    View routeStopListView;
    /**
     * True only after the stop list has fully slid in. It decides what the back key does and
     * whether live bus replies refresh the list.
     */
    boolean isRouteStopListPageShown = false;
    private boolean showDistance;
    private boolean isFromFavStop;
    /**
     * Null means no live polling is running. handleLiveData creates this timer and onPause cancels
     * it.
     */
    Timer liveBusTimer = null;
    View.OnTouchListener gestureListener;
    Timer fitMapTimer;
    private List<Map<String, NearbyStopInfo>> nearbyStops;
    NearbyStopInfo nearbyStopInfo;
    /**
     * Chooses the polling request in handleLiveData (GRLD when true, GLD when false) and, together
     * with isLive, gates showRouteInfo.
     */
    private boolean isNotComeFromHome;
    /**
     * Zero means no camera change has finished yet, so the first one never toggles marker
     * visibility.
     */
    float lastZoom = 0;

    /**
     * Handler built on the activity's thread. Replies and timer tasks post here so that map and
     * view work runs on that thread. msg.what is mapped back to a HandlerMessage constant before
     * the switch.
     */
    Handler routeDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HandlerMessage msgEnum = HandlerMessage.valueOf(msg.what);
            switch (msgEnum) {
                case ADD_ALARM: {
                    Boolean.valueOf(String.valueOf(msg.obj)).booleanValue();
                    break;
                }
                case SET_ROUTE_INFO:
                    showRouteInfo((String) msg.obj);
                    break;
                case SCROLL_STOP_LIST: {
                    ListView stopList = (ListView) msg.obj;
                    break;
                }
                // Posted by fitRouteStop, either directly or from its polling timer once the map
                // has loaded.
                case FIT_MAP_MARKERS: {
                    List<LatLng> myPoints = (List<LatLng>) msg.obj;
                    fitMapWithPoints(aMap, myPoints);
                    break;
                }
                case SHOW_LOADING:
                    LoadingView.showLoading(false, RouteDetailActivity.this, null);
                    break;
                case HIDE_LOADING:
                    LoadingView.hideLoading();
                    break;
                // The route object is passed in the message, so the one drawn is the route from
                // that reply even if the route field changes later.
                case SHOW_ROUTE_ON_MAP: {
                    Route route = (Route) msg.obj;
                    showRouteOnMap(route);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.info("route detail activity on create");
        Intent intent = getIntent();
        // Page to open on, defaulting to the first page.
        position = intent.getIntExtra("position", 0);
        routeFlag  = intent.getStringExtra("routeFlag");
        drawWalkPath = intent.getBooleanExtra("drawWalkPath", true);
        showDistance = intent.getBooleanExtra("showDistance", true);
        isNotComeFromHome = intent.getBooleanExtra("isNotComeFromHome", true);
        // Each list element stands for one page and maps a direction key such as routeFlag or "up"
        // to that page's stop.
        nearbyStops = (List<Map<String, NearbyStopInfo>>) intent.getSerializableExtra("nearbystops");
        // Provisional value only. onResume replaces it with stopOnPage(position), which also
        // covers a page with no entry under routeFlag.
        this.nearbyStopInfo = nearbyStops.get(position).get(routeFlag);
        // isFromFavStop always has the same value as isNotComeFromHome.
        this.isFromFavStop = isNotComeFromHome;
        // The extras are read before super.onCreate. li, mSwipeView and mPageControl are only
        // assigned in initialVariable and findViews, which must have run before the branch below
        // uses them.
        super.onCreate(savedInstanceState);
        super.initMapTools();
        msgHandler = UIMessageHandler.getInstance();
        // A "route" extra switches the screen to a single route header instead of one page per
        // nearby stop. The page dots are hidden whenever there is only one page.
        Route route = (Route)intent.getSerializableExtra("route");
        if (route != null) {
            initRouteInfo(route);
        } else {
            initSwipeView();
            if (nearbyStops.size() == 1) {
                mPageControl.setVisibility(View.GONE);
            }
        }

        MobclickAgent.onEvent(this, "Route");
    }

    @Override
    void setContentViewWithMap() {
        this.setContentView(R.layout.route_detail);
    }

    @Override
    void findMapView() {
        super.initialMapView(R.id.route_detail_amap , true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * For each nearby stop, adds an empty FrameLayout page to the swipe view and puts an inflated
     * panel into it. This keeps container index, contentViews index and nearbyStops index equal.
     * initContentView leaves contentView on the last page; onResume resets it to the page at
     * position.
     */
    private void initSwipeView(){
        int size = nearbyStops.size();
        for(int i=0; i<size; i++){
            mSwipeView.addView(new FrameLayout(this));
            View contentview = li.inflate(R.layout.route_detail_content_view, null );
            initContentView(i,contentview);
            contentViews.add(contentview);
            ((FrameLayout)mSwipeView.getChildContainer().getChildAt(i)).addView(contentview);
        }

        mSwipeView.setPageControl(mPageControl);
        // The dots and the scroll position both start at the page from the intent, and the page
        // listener is attached only after that first scroll.
        mPageControl.setCurrentPage(position);
        mSwipeView.scrollToPage(position);
        mSwipeView.setOnPageChangedListener(this);
    }

    /**
     * Caches the route first, so that onResume finds it in Session.routeLineCache and draws it
     * without sending GRS. It then replaces the hidden swipe pages with a 90dp header showing the
     * route's names and times.
     */
    private void initRouteInfo(Route route) {
        Session.routeLineCache.put(route.getRouteId(), route);
        View inflateRouteInfo = li.inflate(R.layout.route_info, null);
        mSwipeView.setVisibility(View.GONE);
        mPageControl.setVisibility(View.GONE);
        rl_swipe.addView(inflateRouteInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDipToPixel(this, 90)));

        TextView rsl_route_long_name = findTextViewById(R.id.rsl_route_long_name);
        rsl_route_long_name.setText(route.getRouteLongName());
        TextView rsl_run_time_value = findTextViewById(R.id.rsl_run_time_value);
        rsl_run_time_value.setText(route.getStartTime() + "-" + route.getEndTime());
        TextView rsl_schudle_value = findTextViewById(R.id.rsl_schudle_value);
        rsl_schudle_value.setText(route.getRouteTime() + " " + getString(R.string.min));
        
        // Releasing a touch on the header opens the stop list. Returning true consumes every touch
        // on the header.
        inflateRouteInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showRouteStopList();
                }
                return true;
            }
        });
    }
    
    private void updateBarTitle(String title){
    	this.title.setText(title);
    }

    /**
     * Marks this activity as current, which onReceivedGrs checks before using a reply. It then
     * reselects the page's stop and panel and registers the three reply listeners that onPause
     * unregisters.
     */
    @Override
    protected void onResume() {
    	LOG.info("route detail activity onResume");
    	Session.currentActivity = this ;
    	
    	this.nearbyStopInfo = stopOnPage(position);
    	if (mSwipeView.getVisibility() == View.VISIBLE) {
            this.contentView = contentViews.get(position);
        }

    	updateBarTitle(nearbyStopInfo.getRouteName());
    	
		this.msgHandler.registerGrsReceiver(this);
		this.msgHandler.registerGldReceiver(this);
		this.msgHandler.registerGrldReceiver(this);
		
		// A cache hit draws at once; a miss sends GRS and leaves drawing to onReceivedGrs. The
		// route-time text is written only when the swipe pages are visible, because in
		// route-header mode contentView is never set.
		Route route = Session.routeLineCache.get(nearbyStopInfo.getRouteId());
		
		if(route == null){
		    this.sendGrs(nearbyStopInfo.getRouteId());
	    }else{
	        this.route = route;
	        if (mSwipeView.getVisibility() == View.VISIBLE) {
	            showRouteInfo(route.getRouteTime());
	        }
	    	this.showRouteOnMap(route);
	    }
		// Cleared so the stop list can open again after the activity returns to the foreground.
		this.isMoving = false;
		super.onResume();
		MobclickAgent.onResume(this);
    }

    /**
     * Requests the full route for routeId in the current city; the reply arrives in onReceivedGrs.
     */
    private void sendGrs(int routeId){
    	MessageSender sender = MessageSender.getInstance(this);
		sender.sendGRS(Session.currentCity.getCityCode(), "",  "", routeId);
    }

    /**
     * Requests live data for the current page's route, stop id and stop sequence. The reply, which
     * includes the arrival string, arrives in onReceivedGld. It is called from the polling timer's
     * thread as well as from onPageChanged.
     */
    void sendGld() {
    	MessageSender sender = MessageSender.getInstance(this);
		sender.sendGLD(Session.currentCity.getCityCode(), "",  "", nearbyStopInfo.getRouteId() , nearbyStopInfo.getStopId(), nearbyStopInfo.getStopSequence());
    }
    
    /**
     * Requests the live buses of the whole route, without stop arrival text; the reply arrives in
     * onReceivedGrld.
     */
    void sendGrld() {
    	MessageSender sender = MessageSender.getInstance(this);
		sender.sendGRLD(Session.currentCity.getCityCode(), "",  "", nearbyStopInfo.getRouteId());
    }
    
    @Override
    protected void onDestroy() {
    	LOG.info("route detail activity  onDestroy");
		// Nulling the map makes any later showRouteOnMap call return early.
		aMap = null ;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	// The live bus timer is dropped and set to null so handleLiveData starts a new one the
    	// next time the route is drawn.
    	if (liveBusTimer != null) {
    		liveBusTimer.cancel();
    		liveBusTimer.purge();
			liveBusTimer = null;
    	}
    	LOG.info("route detail activity  onPause");
    	
    	// These pair with the registrations in onResume, so replies arriving while paused are no
    	// longer routed to this activity.
    	msgHandler.unregisterGrsReceiver();
    	msgHandler.unregisterGldReceiver();
    	msgHandler.unregisterGrldReceiver();
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void initialVariable() {
		this.li = LayoutInflater.from(this);
		this.nearbyStopInfo = nearbyStops.get(position).get(routeFlag);
		// Sized to the page count, since initSwipeView adds one panel per page.
		contentViews = new ArrayList<View>(nearbyStops.size());
        points = new ArrayList<LatLng>();
		// Listens for "alarm_callback" broadcasts through receiver.
		IntentFilter filter = new IntentFilter("alarm_callback");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void findViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		rl_swipe = (RelativeLayout) findViewById(R.id.rl_swipe);
		title = (TextView) findViewById(R.id.rd_title);
		backBtn = (Button) findViewById(R.id.bt_back);
		listBtn = (Button) findViewById(R.id.rd_btn_list);
		
		mPageControl = (PageControl) findViewById(R.id.rd_page_control);
		mSwipeView = (SwipeView) findViewById(R.id.content_view);
		
	}
	
	/**
	 * Fills one page panel from its stop's arrival string. A leading "l" marks live data and shows
	 * the radar; "l" or "s" is followed by a value. For example "l3" shows the radar with time "3"
	 * and the stop's unit, while "s1" hides the radar and shows the arrive_soon text at 20sp with
	 * no unit. Any other start, including an empty string, shows the no-bus image with blank
	 * texts. Clicks on the panel reach onClick, which opens the stop list.
	 */
	private void initContentView(int position , View content){
		int color = IconUtils.getContentViewBgColor(position);

		contentView = content;
		contentView.setOnClickListener(this);

        content.setBackgroundColor(this.getResources().getColor(color));

        NearbyStopInfo ns = stopOnPage(position);
        /*将站点名称设置到view中*/
        TextView stopName = (TextView) content.findViewById(R.id.rd_stop_name);
        stopName.setText(ns.getStopShortName());

        /*设置目的地*/
        TextView destination = (TextView) content.findViewById(R.id.rd_destination);
        destination.setText("> " + ns.getDestination() + " " + this.getString(R.string.direction));

        TextView time = (TextView) content.findViewById(R.id.rd_time);
        String arriveTime = ns.getArrivalTime();
        TextView unit = (TextView) content.findViewById(R.id.rd_unit);
        ImageView noBusImage = (ImageView) content.findViewById(R.id.rd_no_bus);
        
        ImageView radarImage = (ImageView) content.findViewById(R.id.rd_live_radar);
        // Visibility and text size are reset first because the "1" case below changes them.
        unit.setVisibility(View.VISIBLE);
        time.setTextSize(30);

    	if (arriveTime.startsWith("l")) {
    		radarImage.setVisibility(View.VISIBLE);
    	} else {
    		radarImage.setVisibility(View.GONE);
    	}
        
        if (arriveTime.startsWith("l") || arriveTime.startsWith("s")) {
        	String arriveInfo = arriveTime.substring(1);
        	
        	if ("1".equals(arriveInfo)) {
        		arriveInfo = this.getString(R.string.arrive_soon);
        		unit.setVisibility(View.GONE);
        		time.setTextSize(20);
			}
        	
        	time.setText(arriveInfo);
        	unit.setText(ns.getUnit());
        	noBusImage.setVisibility(View.GONE);
		} else {
			noBusImage.setVisibility(View.VISIBLE);
			time.setText("");
			unit.setText("");
		}
	}

	/**
	 * Attaches both buttons, then shows the tutorial until the "routeDetailTutorial" preference
	 * has been saved as true.
	 */
	@Override
	protected void setClickListener() {
		if (this.backBtn != null) {
			LOG.debug("set back button click listener");
			this.backBtn.setOnClickListener(this);
		}
		if (this.listBtn != null) {
			this.listBtn.setOnClickListener(this);
		}
		if (!SharedPreferencesUtils.getPreferencesBoolean("routeDetailTutorial", false)) {
			showTutorial();
		}
	}


	/**
	 * Lays a tutorial overlay at alpha 204 of 255 over the main layout. On first use it measures,
	 * after layout, where the stop panel sits and caches those numbers in preferences, so later
	 * runs skip the measuring.
	 */
	private void showTutorial() {
		baseTutorial = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial, null);
		tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.tutorial);
		rl_tutorial = (RelativeLayout) baseTutorial.findViewById(R.id.rl_tutorial);
		tutorial.getBackground().setAlpha(204);
		mainLayout.addView(baseTutorial);
		// MATCH_PARENT makes the overlay cover the whole main layout.
		tutorial.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		tutorial.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (SharedPreferencesUtils.getPreferencesInt("routeDetailAnimateTopMargin", -1) == -1) {
			final LinearLayout mapMask = (LinearLayout) findViewById(R.id.map_mask);
			// Posted so the locations are read once the views have window positions.
			mapMask.post(new Runnable() {
				@Override
				public void run() {
					int[] location = new int[2];
					mapMask.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
					
					// 获取列表距离顶部的高度
					int[] position = new int[2];
					rl_swipe.getLocationInWindow(position);
					
					int[] top = new int [2];
					RelativeLayout rd_layout = (RelativeLayout) findViewById(R.id.rd_layout);
					rd_layout.getLocationInWindow(top);
					
					// Top margin is the swipe area's y minus the detail layout's y, and cell
					// height is the map mask's y minus the swipe area's y. For example, layout at
					// 50, swipe at 130 and mask at 330 give a margin of 80 and a height of 200.
					SharedPreferencesUtils.savePreferences("routeDetailAnimateTopMargin", position[1] - top[1]);
					
					int cellHeight = location[1] - position[1];
					SharedPreferencesUtils.savePreferences("routeDetailAnimateCellHeight", cellHeight);
					
					executeTutorial();
				}})
			;
		} else {
			executeTutorial();
		}
	}
	
	/**
	 * Sizes and places the tutorial frame from the cached measurements, then slides it down into
	 * place.
	 */
	private void executeTutorial() {
		final int cellHeight = SharedPreferencesUtils.getPreferencesInt("routeDetailAnimateCellHeight", -1);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl_tutorial.getLayoutParams();
		rlp.height = cellHeight;
		nearby_anim_location = SharedPreferencesUtils.getPreferencesInt("routeDetailAnimateTopMargin", -1);
		rlp.topMargin = nearby_anim_location;
        tutorial.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
            	// Touches whose y lies strictly between cellHeight and cellHeight plus the top
            	// margin pass through; all others are consumed. With 200 and 80, y = 250 passes
            	// and y = 150 is consumed.
            	if (event.getY() > cellHeight && event.getY() < cellHeight + nearby_anim_location) {
            		return false;
            	} else {
            		return true;
            	}
			}
        });
		iv_nearby_anim = (ImageView) baseTutorial.findViewById(R.id.iv_nearby_anim);
		iv_nearby_anim.setBackgroundResource(R.drawable.routedetail_list);
		ImageView skip_tutorial = (ImageView) baseTutorial.findViewById(R.id.skip_tutorial);
		skip_tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.savePreferences("routeDetailTutorial", true);
				TutorialManager.getInstance().reset();
				tutorial.setVisibility(View.GONE);
				mainLayout.removeView(baseTutorial);
			}
		});
		// The animation starts the frame above its slot by its top margin plus the hint image's
		// height, so it enters from above the panel.
		int fromY = -(nearby_anim_location + iv_nearby_anim.getBackground().getIntrinsicHeight());
		TutorialManager.getInstance().enableTutorial(true).registerCallBack(new FeedBackListener<Integer>() {
			@Override
			public void invoke(Integer feedBack) {}
		}).assignAnimation(rl_tutorial, 0, 0, fromY, 0).executeAnimation();
	}

	/**
	 * Returns true for every key. Back closes the screen with a fade when the stop list is hidden,
	 * and otherwise slides the list out instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isRouteStopListPageShown) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				onBackButtonClick(rsl_backBtn);
			}
		}
		return true;
	}
    
	/**
	 * Clicks on page panels fall into the last branch. During a tutorial at step 1 or later they
	 * finish the tutorial and open the list; with no tutorial started they just open the list. If
	 * a tutorial has started but is still at step 0, they do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		} else if (v.getId() == R.id.rd_btn_list) {
			showRouteStopList();
		} else if (v.getId() != R.id.rsl_content_view) {
			if (TutorialManager.getInstance().isTutorial() && TutorialManager.getInstance().getStep() >= 1) {
				SharedPreferencesUtils.savePreferences("routeDetailTutorial", true);
				TutorialManager.getInstance().reset();
				tutorial.setVisibility(View.GONE);
				mainLayout.removeView(baseTutorial);
				showRouteStopList();
			} else if (!TutorialManager.getInstance().isTutorialStarted()) {
				showRouteStopList();
			}
		}
	}
	
	/**
	 * Opens the stop list over the detail view. It needs a loaded route and is ignored while an
	 * animation runs. Both playTogether calls add to the same 300ms set: the detail view scales to
	 * 98% and fades out while the list slides in from the right edge.
	 */
	private void showRouteStopList() {
		MobclickAgent.onEvent(this, "Route Detail");
		
		if (route == null) {
			ToastView.showDefaultToast(this , "请重新获取路线信息");
			return ;
		}
		
		if(this.isMoving == false){
			this.isMoving = true;
			routeDetailView = findViewById(R.id.rd_layout);
			routeStopListView = li.inflate(R.layout.route_stop_list_activity, null);
			initRouteStopListView(routeStopListView);
			this.mainLayout.addView(routeStopListView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT));
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
			  ObjectAnimator.ofFloat(routeDetailView, "scaleX", 0.98F),
			  ObjectAnimator.ofFloat(routeDetailView, "scaleY", 0.98F),
			  ObjectAnimator.ofFloat(routeDetailView, "alpha", 0)
			);
			
			set.playTogether(ObjectAnimator.ofFloat(routeStopListView, "x", this.screenWidth, 0));
			set.setDuration(300);
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					System.out.println("onAnimationStart");
					isMoving = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isMoving = false ;
					isRouteStopListPageShown = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			set.start();
		}
	}
	
	  /**
	   * The button tag holds a 1-based stop number, so tag "3" selects route.getStops().get(2).
	   * alarmShowWay returns [type 1 allowed, type 0 allowed]. When neither is allowed no dialog
	   * appears; otherwise feedback 1 adds a type 1 alarm and any other value adds a type 0 alarm.
	   */
	  public void onAddAlarmButtonClick(View v) {
	    	final Stop stop = route.getStops().get(Integer.valueOf(String.valueOf(v.getTag())) - 1);
			final boolean[] way = alarmShowWay(stop);
			if (!way[0] && !way[1]) {
				System.out.println("not live show dialog");
				return;
			} else {
				showAlarmChoosen(new FeedBackListener<Integer>() {
					@Override
					public void invoke(Integer feedBack) {
						System.out.println("feedback---" + feedBack);
						preAddAlarmStop(stop, feedBack == 1);
					}
				}, way[0], way[1], position);	
			}
		}
	
	
	/**
	 * Fills an AlarmStop from the route and the stop at the given list index, then passes the stop
	 * to the alarm database and closes it.
	 */
	void saveAlarmStop(int position){
        AlarmStop alarmstop = new AlarmStop();
        alarmstop.setCityCode(Session.currentCity.getCityCode());
        alarmstop.setRouteId(route.getRouteId());
        Stop stop = route.getStops().get(position);
        alarmstop.setDestination(route.getDestination());
        alarmstop.setStopId(stop.getStopId());
        alarmstop.setLatitude(stop.getLatitude());
        alarmstop.setLongitude(stop.getLongitude());
        alarmstop.setRouteName(route.getRouteName());
        alarmstop.setSequence(stop.getIndex());
        alarmstop.setSwitcher(true);
        alarmstop.setStopName(stop.getStopName());
        AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
        alarmDB.add(stop);
        alarmDB.closeConnection();
    }

	/**
	 * Replies are dropped unless this activity is current. A reply with a route is cached and its
	 * drawing posted to routeDetailHandler. A reply with no route only warns. A null reply is
	 * treated as a timeout and hides the loading view.
	 */
	@Override
	public void onReceivedGrs(Protocols protocol, RGRS_V1 grs) {
		if (Session.currentActivity == this) {
		if(grs != null){
			if(grs.getRoute() != null){
				LOG.info(grs.getRoute().getRouteName());
				route = grs.getRoute();

				Session.routeLineCache.put(route.getRouteId(), route);
				
				Message showRoute = new Message();
				showRoute.what = HandlerMessage.SHOW_ROUTE_ON_MAP.value();
				showRoute.obj = route;
				routeDetailHandler.sendMessage(showRoute);
				
				// The route time is shown only for screens opened with isNotComeFromHome, which
				// isFromFavStop copies.
				if (isFromFavStop) {
					Message msg = new Message();
					msg.obj = route.getRouteTime();
					msg.what = HandlerMessage.SET_ROUTE_INFO.value();
					routeDetailHandler.sendMessage(msg);
				}
			}else{
				LOG.warn("route is null");
				ToastView.showErrorToast(this, getString(R.string.no_routeline_info));
			}
		}else{
			Message msg = new Message();
			msg.what = HandlerMessage.HIDE_LOADING.value();
			routeDetailHandler.sendMessage(msg);
			ToastView.showErrorToast(this, getString(R.string.get_routeline_timeout));
			LOG.warn("grs is null");
		}
		}
	}

	
	/**
	 * Work is moved to the UI thread. liveBuses is rebuilt before the markers and the list adapter
	 * use it, and the arrival string updates the current page's panel.
	 */
	@Override
	public void onReceivedGld(Protocols protocol, final RGLD_V1 gld) {
		if(gld != null){
			 this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					List<LiveBusInfo> liveBusesList = gld.getLiveBusInfos();
                    if (liveBusesList != null) {
                    	initLiveBus(liveBusesList);
                    	showBusOnMap(liveBusesList);
                    	updateBusArrivedInfo(gld.getLiveStops());
                    	if (isRouteStopListPageShown) {
                            routeStopAdapter.refreshLivebus(liveBuses);
						}
                    }
				}
			 });
		}
	}
	
	/**
	 * Reuses the array when present. Buses sharing a last stop sequence overwrite each other:
	 * sequences 4, 4, 7 leave two entries, with 4 holding the later bus.
	 */
	void initLiveBus(List<LiveBusInfo> liveBusesList) {
		if (liveBuses == null) {
            this.liveBuses = new SparseArray<LiveBusInfo>(liveBusesList.size());
		} else {
			liveBuses.clear();
		}
		for (LiveBusInfo lb : liveBusesList){
			this.liveBuses.put(lb.getLastStopSequence(), lb);
		}
	}
	
	/**
	 * Old markers are cleared first so that each reply replaces the buses on the map rather than
	 * adding more.
	 */
	void showBusOnMap(List<LiveBusInfo> bus) {
		if(busMarkers!=null){
			busMarkers.cleanBusMarker();
			busMarkers = null;
		}
		busMarkers = new BusMarker(this, position, aMap, bus, route) ;
		busMarkers.showBusOnMap();
	}
	
	void removeBus() {
		if (busMarkers != null) {
			busMarkers.cleanBusMarker();
		}
	}
	
	/**
	 * Arrival string formats: "s5" shows 5 with the min_a_bus unit and no radar; a string starting
	 * with "a" or "p" shows the no-bus image; any other value is a stop count with the radar
	 * restarted, where "1" shows arrive_soon at 20sp without a unit and "5" shows 5 with the
	 * station_to_here unit.
	 */
	void updateBusArrivedInfo(String stops) {
		LOG.info("arrive info:" + stops);
		TextView tv_time = (TextView) contentView.findViewById(R.id.rd_time);
		TextView tv_unit = (TextView) this.contentView.findViewById(R.id.rd_unit);
		ImageView radar = (ImageView) this.contentView.findViewById(R.id.rd_live_radar);
		ImageView noBus = (ImageView) this.contentView.findViewById(R.id.rd_no_bus);
		
		String time = "";
		String unit = "";
		tv_time.setTextSize(30);
		tv_unit.setVisibility(View.VISIBLE);
		
		if (stops.startsWith("s")){
			time = stops.substring(1);
			unit = getString(R.string.min_a_bus);
			
			radar.setVisibility(View.GONE);
			noBus.setVisibility(View.GONE);
		} else {
			
			if (stops.startsWith("a") || stops.startsWith("p")) {
				time = "";
				unit = "";
				noBus.setVisibility(View.VISIBLE);
				radar.setVisibility(View.GONE);
			} else {
				noBus.setVisibility(View.GONE);
				radar.setVisibility(View.VISIBLE);
				MyAnimationDrawable mad = new MyAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.radar)) {
                      @Override
                      public void onAnimationEnd(AnimationDrawable ad) {
                		  LOG.info("radar run end!!");
                      }
               };

				radar.setBackgroundDrawable(mad);
				mad.start();
				
				if ("1".equals(stops)) {
					time = getString(R.string.arrive_soon);
					tv_time.setTextSize(20);
					tv_unit.setVisibility(View.GONE);
				} else {
					time = stops;
					unit = getString(R.string.station_to_here);
				}
			}
		}
		tv_time.setText(time);
		tv_unit.setText(unit);
	}
	
	/**
	 * Shows the route's time for a page whose stop has no live data, only on screens opened with
	 * isNotComeFromHome. It hides the no-bus image.
	 */
	void showRouteInfo(String routeTime) {
		if (!nearbyStopInfo.isLive() && isNotComeFromHome) {
			TextView time = (TextView) this.contentView.findViewById(R.id.rd_time);
			TextView unit = (TextView) this.contentView.findViewById(R.id.rd_unit);
			ImageView noBusIv = (ImageView) this.contentView.findViewById(R.id.rd_no_bus);
			
			time.setText(routeTime);
			unit.setText(getString(R.string.min_a_bus));
			
			noBusIv.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Converts the route path into map coordinates. The task's background step only posts the
	 * drawing to the UI thread, so all map calls stay on that thread. The order is: line (created
	 * once, then updated), walking path, live polling, the info window of the page's stop unless
	 * its sequence is -1, camera fit, and finally hiding the loading view. Nothing is drawn for a
	 * route with no stops.
	 */
	void showRouteOnMap(final Route route) {
        if (aMap == null) {
        	return ;
        }
		List<Stop> stops = route.getStops();
		final List<LatLng> path = new ArrayList<LatLng>();
		for (com.dalretia.pandabus.protocol.vo.LatLng ll : route.getPath()) {
			LatLng latlng = new LatLng(ll.getLatitude(), ll.getLongitude());
			path.add(latlng);
		}
		
		final List<Stop> finalStops = stops;
		if(stops != null && stops.size() > 0){
			new AsyncTask<List<Stop>, Integer, String>() {
				@Override
				protected String doInBackground(List<Stop>... params) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/*显示公交路线*/
							if(busline == null){
		        	    	    busline = new BusLine(RouteDetailActivity.this, aMap, path ,position, finalStops, route.getRouteName());
		        	    	    busline.showBusLine() ;
		        			}else{
		        				busline.updateLine(path, position, finalStops, route.getRouteName());
		        			}

		        			/*画步行路线*/
		        			if(drawWalkPath == true ){
		        				showWalkPathOnMap();
		        			}

		        			handleLiveData();

		        			int stopSeq = nearbyStopInfo.getStopSequence();
		        			if (stopSeq != -1) {
		        				busline.showMarkerInfoWindow(stopSeq);
		        			}
		        			
		        			fitRouteStop();
		        			
		        			routeDetailHandler.sendEmptyMessage(HandlerMessage.HIDE_LOADING.value());
						}
        	    	});
					return null;
				}   	    	    	    	

        	    }.execute(stops);
        	}
	}
	
	/**
	 * Collects up to six stops around the page's stop for the camera. With 20 stops: sequence 10
	 * gives stops 7 to 12, sequence 1 gives 0 to 5, and sequence 18 gives 14 to 19. Six or fewer
	 * stops are all used, and a sequence of -1 starts at 0.
	 */
	void fitRouteStop(){
		this.points.clear();
		int startIndex = 0;
		List<Stop> stops = route.getStops();
		int stopSeq = nearbyStopInfo.getStopSequence();
		final int showingCount = 6;
		if (stops.size() > showingCount) {
			if (stopSeq < 3) {
				startIndex = 0;
			} else if (stopSeq > stops.size() - 3) {
				startIndex = stops.size() - showingCount;
			} else {
				startIndex = stopSeq - 3;
			}
		}

		LOG.info("start index:" + startIndex);
		for (int i=0; i<stops.size(); i++) {
			if (i >= startIndex && i < startIndex + showingCount) {
				Stop s  = stops.get(i);
				LatLng p = new LatLng(s.getLatitude(), s.getLongitude());
				points.add(p);
			}
		}
        
    	// Only one pending fit may exist, so an earlier wait is cancelled before a new one starts.
    	if(this.fitMapTimer != null ){
    		this.fitMapTimer.cancel();
    		this.fitMapTimer = null ;
    	}

    	if(!points.isEmpty()){
    		if(this.mapLoaded == false) {
                // wait for the map to load, giving up after 5 seconds
                this.fitMapTimer = new Timer(true);
                // Checks every 100ms on the timer thread and posts to the handler once the map is
                // loaded. It gives up on the run where overtime_count reaches 50, about 5 seconds
                // in. myPoints refers to the same list as points.
                this.fitMapTimer.scheduleAtFixedRate(new TimerTask() {
                    private List<LatLng> myPoints = points;
                    private int overtime_count = 0;

                    @Override
					public void run() {
                        if(mapLoaded) {
                            if(!myPoints.isEmpty()) {
                                Message msg = new Message();
                                msg.what = HandlerMessage.FIT_MAP_MARKERS.value();
                                msg.obj = myPoints;
                                routeDetailHandler.sendMessage(msg);
                            }
                            fitMapTimer.cancel();
                        } else {
                            if(overtime_count * 100 >= 5000) {
                                fitMapTimer.cancel();
                            }
                            overtime_count++;
                        }
                    }
                }, 0, 100);
            }	else {
                Message msg = new Message();
                msg.what = HandlerMessage.FIT_MAP_MARKERS.value();
                msg.obj = points;
                routeDetailHandler.sendMessage(msg);
            }
    	}
	}

    /** The page's stop in the routeFlag direction, or its "up" entry when the page has none. */
    private NearbyStopInfo stopOnPage(int page) {
        NearbyStopInfo ns = nearbyStops.get(page).get(routeFlag);
        return ns != null ? ns : nearbyStops.get(page).get("up");
    }

    /**
     * Draws a walking path from the user's location when Session.isInCurrentCity is set, otherwise
     * from the current city's coordinates, to the page's stop. Any previous path is cleared first.
     */
    private void showWalkPathOnMap(){
        if(aMap != null && nearbyStops.size() > position ){
        	NearbyStopInfo stop = stopOnPage(position);
        	LatLonPoint start  ;
        	if(Session.isInCurrentCity){
        		start = new LatLonPoint(Session.currentLocation.getLatitude(), Session.currentLocation.getLongitude());
        	}else{
        		start = new LatLonPoint(Session.currentCity.getLatitude(), Session.currentCity.getLongitude());
        	}
        	LatLonPoint end = new LatLonPoint(stop.getLatitude() , stop.getLongitude());
        	if(walkpath != null ){
        		walkpath.cleanWalkPath();
        	}
        	this.walkpath = new WalkPath(this, this.aMap, start, end,stop.getRouteId()) ;
        	walkpath.showWalkPath();
        }
    }

    /**
     * Switches every per-page field to newPage. Bus markers are removed, the route is drawn from
     * cache or requested with GRS, contentView moves to the new panel, and an immediate GLD is
     * sent for the new stop without waiting for the next polling tick.
     */
    @Override
	public void onPageChanged(int oldPage, int newPage) {
    	LOG.info("onPageChanged");
    	this.routeDetailHandler.sendEmptyMessage(HandlerMessage.SHOW_LOADING.value());
		removeBus();
		position = newPage;
		nearbyStopInfo = stopOnPage(position);
		updateBarTitle(nearbyStopInfo.getRouteName());
		Route route= Session.routeLineCache.get(nearbyStopInfo.getRouteId(), null);
		if(busMarkers != null ) {
			busMarkers.cleanBusMarker();
			busMarkers = null;
		}
		if(route != null){
			this.route = route ;
			if (isFromFavStop) {
				Message msg = new Message();
				msg.obj = this.route.getRouteTime();
				msg.what = HandlerMessage.SET_ROUTE_INFO.value();
				routeDetailHandler.sendMessage(msg);
			}
			showRouteOnMap(route);
		}else{
			sendGrs(nearbyStopInfo.getRouteId());
		}
		this.contentView = contentViews.get(newPage);
		super.resetMapStatus();
		if (this.liveBuses != null) {
			this.liveBuses.clear();
		}
		sendGld();
		MobclickAgent.onEvent(this, "route swipe to next or prev");
	}


	/**
	 * Starts at most one polling timer. It runs at once and then every 15000ms on a daemon timer
	 * thread. The request type is read from isNotComeFromHome on each tick, and sendGld reads
	 * nearbyStopInfo at that moment, so a page change affects the next tick.
	 */
	void handleLiveData() {
		if(liveBusTimer == null ) {
			liveBusTimer = new Timer(true) ;
			liveBusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!isNotComeFromHome) {
						LOG.info("send gld to server");
						sendGld();
					} else {
						LOG.info("send grld to server");
						sendGrld();
					}
				}

			}, 0 , 15000);
        }
	}
	
	/**
	 * Releasing a touch anywhere on the list overlay slides it back out. The adapter gets the
	 * stops, the page's stop sequence, an optional distance text and the shared liveBuses array.
	 * The selection puts the row four above the page's stop at the top of the list.
	 */
	private void initRouteStopListView(View routeStopListView) {
		routeStopListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onBackButtonClick(rsl_backBtn);
				}
				return true;
			}
		});
		ListView stopsListView = (ListView) routeStopListView.findViewById(R.id.rsl_stop_list);
		stopsListView.setOnItemClickListener(this);
		
		if (route != null) {
			List<Stop> stopList = route.getStops();
			if(stopList != null && stopList.size() > 0) {
				String distance = showDistance ? AMapUtil.getFriendlyLength(this,  nearbyStopInfo.getDistance()) : "";
				routeStopAdapter = new RouteStopAdapter(this, stopList,position, nearbyStopInfo.getStopSequence(), distance, liveBuses);
				stopsListView.setAdapter(routeStopAdapter);
				stopsListView.setSelection(nearbyStopInfo.getStopSequence() - 4);
			}
			if (nearbyStopInfo == null) {
				nearbyStopInfo = nearbyStops.get(position).get(routeFlag);
			}
			// back button
			rsl_backBtn = (Button) this.routeStopListView.findViewById(R.id.rsl_btn_back);
			View listContentView = routeStopListView.findViewById(R.id.rsl_content_view);
			int color = getResources().getColor(IconUtils.getContentViewBgColor(position));
			listContentView.setBackgroundColor(color);
			TextView title = (TextView) routeStopListView.findViewById(R.id.rsl_title);
			title.setText(nearbyStopInfo.getRouteName());
			TextView routeLongName = (TextView) listContentView.findViewById(R.id.rsl_route_long_name);
			routeLongName.setText(route.getRouteLongName());
			TextView routeRunTime = (TextView) listContentView.findViewById(R.id.rsl_run_time_value);
			routeRunTime.setText(route.getStartTime() + "-" + route.getEndTime());
			TextView routeSchedule = (TextView) listContentView.findViewById(R.id.rsl_schudle_value);
			routeSchedule.setText(route.getRouteTime() + " " + getString(R.string.min));

		}
	}
	
	/**
	 * Reverses the opening animation. The touch listener is removed at once so further taps cannot
	 * start another exit. When the slide ends, the list view is removed and dropped, and
	 * showRouteStopList inflates a fresh one next time.
	 */
	public void onBackButtonClick(View v) {
		if (!this.isMoving) {
			routeStopListView.setOnTouchListener(null);
			this.isRouteStopListPageShown = false;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
			  ObjectAnimator.ofFloat(routeDetailView, "scaleX", 1.0F),
			  ObjectAnimator.ofFloat(routeDetailView, "scaleY", 1.0F),
			  ObjectAnimator.ofFloat(routeDetailView, "alpha", 1)
			);
			set.playTogether(ObjectAnimator.ofFloat(routeStopListView, "x", 0, screenWidth));
			set.setDuration(300);
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					isMoving = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isMoving = false;
					isRouteStopListPageShown = false;
					mainLayout.removeView(routeStopListView);
					routeStopListView = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			set.start();
		}
	}

	/**
	 * List positions are already 0-based and index route.getStops() directly. After an alarm
	 * change, the adapter is redrawn so the new marks show.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		final Stop stop = route.getStops().get(index);
		final boolean[] way = alarmShowWay(stop);
		if (!way[0] && !way[1]) {
			System.out.println("not live show dialog");
			return;
		} else {
			showAlarmChoosen(new FeedBackListener<Integer>() {
				@Override
				public void invoke(Integer feedBack) {
					System.out.println("item feedback---" + feedBack);
					preAddAlarmStop(stop, feedBack == 1);
					routeStopAdapter.refreshListView();
				}
			}, way[0], way[1], position);
		}
	}
	
	/**
	 * Reads the route's saved alarms, type 1 under key 1 and type 0 under key 0. A type 1 alarm is
	 * offered unless this stop already holds it; with no type 1 alarm saved, it is offered only
	 * when the page's stop is live. A type 0 alarm is offered unless this stop already holds it.
	 * For example, with a type 1 alarm at sequence 5, stop 5 gives way[0] false.
	 */
	boolean[] alarmShowWay(Stop stop)  {
		boolean[] way = new boolean[]{true, true};
		String cityCode = Session.currentCity.getCityCode();
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
		SparseArray<AlarmStop> alarmStops = alarmDB.getRouteStopAlarm(cityCode, route.getRouteId());
		
		AlarmStop asUp = alarmStops.get(1);
		AlarmStop asDown = alarmStops.get(0);
		alarmDB.closeConnection();
		if (asUp != null) {
			way[0] = stop.getIndex() != asUp.getSequence();
		} else {
			way[0] = nearbyStopInfo.isLive();
		}
		if (asDown != null) {
			way[1] = stop.getIndex() != asDown.getSequence() ? true : false;
		}
		return way ;
	}
	
	/**
	 * Keeps each route to at most one alarm of each type, with the type 1 alarm's sequence not
	 * after the type 0 alarm's. For a type 1 alarm with a type 0 alarm at 8: stop 10 is rejected,
	 * stop 8 converts that alarm to type 1 and deletes the old type 1 alarm, and other stops
	 * replace or insert the type 1 alarm. The adapter's alarm map is kept in step, and the
	 * database is closed on every exit.
	 */
	void preAddAlarmStop(Stop stop, boolean isReal) {
		if (route == null || route.getStops() == null) {
			return;
		}
		String cityCode = Session.currentCity.getCityCode();
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
		SparseArray<AlarmStop> alarmStops = alarmDB.getRouteStopAlarm(cityCode, route.getRouteId());
		AlarmStop asUp = alarmStops.get(1);
		AlarmStop asDown = alarmStops.get(0);
		if (isReal) {
			// 上车
			if (asDown != null) {
				if (stop.getIndex() > asDown.getSequence()) {
					System.out.println("fail to add real alarm because of morn than down alarm sequence");
					ToastView.showErrorToast(this, "上车闹铃需在下车闹铃之前");
					alarmDB.closeConnection();
					return;
				}
				
				if (stop.getIndex() == asDown.getSequence()) {
					System.out.println("alter type from down to real alarm");
					asDown.setType(1);
					asDown.setSwitcher(true);
					long result = alarmDB.update(1, asDown);
					afterAddAlarmStop(result, true, asDown);
					if (asUp != null) {
						alarmDB.delByStopIdAndCityCode(asUp.getStopId(), asUp.getCityCode());
					}
					alarmDB.closeConnection();
					return;
				}
			}
			
			if (asUp != null) {
				if (asUp.getStopId() == stop.getStopId()) {
					System.out.println("already exist real show exist dialog");
					ToastView.showErrorToast(this, "上车闹铃已经设置");
				} else {
					System.out.println("del and add real or up alarm");
					alarmDB.delByStopIdAndCityCode(asUp.getStopId(), Session.currentCity.getCityCode());
					AlarmStop as = buildAlarmStop(route, stop, true);
					long result = alarmDB.insertAlarm(as);
					if (routeStopAdapter != null) {
						routeStopAdapter.getAlarmStops().remove(asUp.getStopId());
						routeStopAdapter.getAlarmStops().put(stop.getStopId(), as);
					}
					afterAddAlarmStop(result, true, as);
				}
			} else {
				System.out.println("add real or up alarm");
				AlarmStop as = buildAlarmStop(route, stop, true);
				long result = alarmDB.insertAlarm(as);
				if (routeStopAdapter != null) {
					routeStopAdapter.getAlarmStops().put(stop.getStopId(), as);
				}
				afterAddAlarmStop(result, true, as);
			}
		} else {
			// 下车
			if (asUp != null) {
				if (stop.getIndex() < asUp.getSequence()) {
					ToastView.showErrorToast(this, "下车闹铃需在上车闹铃之后");
					System.out.println("fail to add down alarm because of less than real alarm sequence");
					alarmDB.closeConnection();
					return;
				}
				
				if (stop.getIndex() == asUp.getSequence()) {
					System.out.println("alter type from real to down alarm");
					asUp.setType(0);
					asUp.setSwitcher(true);
					long result = alarmDB.update(0, asUp);
					afterAddAlarmStop(result, true, null);
					if (asDown != null) {
						alarmDB.delByStopIdAndCityCode(asDown.getStopId(), asDown.getCityCode());
					}
					if (RealAlarmMonitor.getMonitor().getAlarmStop(asUp.getRouteId()) != null) {
						RealAlarmMonitor.getMonitor().removeRealAlarm(asUp.getRouteId());
					}
					alarmDB.closeConnection();
					return;
				}
			}
			
			
			if (asDown != null) {
				if (asDown.getStopId() == stop.getStopId()) {
					System.out.println("already exist down show exist dialog");
					ToastView.showErrorToast(this, "下车闹铃已经设置");
				} else {
					System.out.println("del and add down alarm");
					alarmDB.delByStopIdAndCityCode(asDown.getStopId(), Session.currentCity.getCityCode());
					AlarmStop as = buildAlarmStop(route, stop, false);
					long result = alarmDB.insertAlarm(as);
					if (routeStopAdapter != null) {
						routeStopAdapter.getAlarmStops().remove(asDown.getStopId());
						routeStopAdapter.getAlarmStops().put(stop.getStopId(), as);
					}
					afterAddAlarmStop(result, true, null);
				}
			} else {
				System.out.println("add down alarm");
				AlarmStop as = buildAlarmStop(route, stop, false);
				long result = alarmDB.insertAlarm(as);
				if (routeStopAdapter != null) {
					routeStopAdapter.getAlarmStops().put(stop.getStopId(), as);
				}
				afterAddAlarmStop(result, true, null);
			}
		}
		alarmDB.closeConnection();
	}
	
	/**
	 * Copies the stop and route fields into a switched-on alarm, with type 1 when isReal and type
	 * 0 otherwise.
	 */
	AlarmStop buildAlarmStop(Route route, Stop stop, boolean isReal) {
		AlarmStop as = new AlarmStop();
		as.setCityCode(Session.currentCity.getCityCode());
		as.setStopId(stop.getStopId());
		as.setStopName(stop.getStopName());
		as.setSequence(stop.getIndex());
		as.setLatitude(stop.getLatitude());
		as.setLongitude(stop.getLongitude());
		as.setRouteId(route.getRouteId());
		as.setRouteName(route.getRouteName());
		as.setDestination(route.getDestination());
		as.setSwitcher(true);
		as.setType(isReal ? 1 : 0);
		return as;
	}
	
	/**
	 * A positive result means success and -2 means the alarm already exists; anything else is an
	 * error. A type 1 alarm is added to RealAlarmMonitor, which is started if not yet scheduled;
	 * all other successes notify the GPS service. Every call here passes true, so the add texts
	 * are used.
	 */
	void afterAddAlarmStop(long result, boolean isInsert ,AlarmStop real) {
		if( result > 0  ){
			ToastView.showSuccessToast(this, isInsert ? getString(R.string.add_alarm_success) : getString(R.string.del_alarm_success));
			if (real != null && real.getType() == 1) {
				RealAlarmMonitor.getMonitor().addRealAlarmToMonitor(real);
				if (!RealAlarmMonitor.getMonitor().isSchedule()) {
					RealAlarmMonitor.getMonitor().monitor(this);
				}
			} else {
				Session.tellGpsServiceAlarm();
			}
		} else if (result == -2l) {
			ToastView.showDefaultToast(this, getString(R.string.add_alarm_exist));
		} else {
			ToastView.showErrorToast(this, isInsert ?getString(R.string.add_alarm_error) : getString(R.string.del_alarm_error));
		}
	}

	@Override
	public void onMapLoaded() {
		// While the tutorial measurements are not yet cached, the mask is only hidden, because
		// showTutorial's posted runnable still reads its position; once cached, it is removed.
		final LinearLayout mapMask = (LinearLayout) findViewById(R.id.map_mask);
		if (SharedPreferencesUtils.getPreferencesInt("routeDetailAnimateTopMargin", -1) == -1) {
			mapMask.setVisibility(View.INVISIBLE);
		} else {
			this.mainLayout.removeView(mapMask);
		}
		this.mapLoaded = true;
		super.onMapLoaded();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		super.onCameraChange(cameraPosition);
	}

	/**
	 * Zooming out below 13 hides the stop markers and buses, and zooming back to 13 or more shows
	 * them. It ignores the first finished change and any change that keeps the zoom: 14 to 12
	 * hides, while a pan at 12 does nothing.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		super.onCameraChangeFinish(cameraPosition);
		float zoomLevel = cameraPosition.zoom;
		if (lastZoom != 0 && lastZoom != zoomLevel) {
			if (zoomLevel < 13) {
				if (busline != null) {
					busline.hideMarkers();
				}
				if (busMarkers != null) {
					busMarkers.hideBus();
				}
			} else {
				if (busline != null) {
					busline.showMarkers();
				}
				if (busMarkers != null) {
					busMarkers.showBus();
				}
			}
		}
		lastZoom = zoomLevel;
	}

	/**
	 * A tap on the map closes the open stop info window.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (busline != null) {
			busline.hideMarkerInfoWindow();
		}
		super.onMapClick(latLng);
	}

	/**
	 * Same flow as onReceivedGld but for the route-wide reply, which carries no arrival string for
	 * the panel.
	 */
	@Override
	public void onReceivedGrld(Protocols protocol, final RGRLD_V1 grld) {
		if(grld != null){
			 this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					List<LiveBusInfo> liveBusesList = grld.getLiveBusInfos();
                    if (liveBusesList != null) {
                    	initLiveBus(liveBusesList);
                    	showBusOnMap(liveBusesList);
                    	if (isRouteStopListPageShown) {
                    		routeStopAdapter.refreshLivebus(liveBuses);
						}
                    }
				}
			 });
		}
	}
	
}

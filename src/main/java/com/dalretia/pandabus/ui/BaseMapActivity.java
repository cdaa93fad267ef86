/*
 * Provides a shared base for map screens built on AMap. onCreate gathers screen metrics, registers
 * the home-key receiver and sensor manager, then runs the subclass hooks in a fixed order around
 * MapView and AMap setup. The locate button cycles a display mode through NORMAL, FOLLOW and
 * FOLLOW_ANGLE; while the user is in the current city, a timer started on resume moves the
 * location marker and recenters the camera in follow modes, and in FOLLOW_ANGLE orientation
 * readings tilt and rotate the camera. The loadMove, following and animateComplete flags let
 * onCameraChange tell its own moves from user panning, which drops the mode back to NORMAL.
 */
package com.dalretia.pandabus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.broadcaseReceiver.HomeKeyEventBroadCastReceiver;
import com.dalretia.pandabus.ui.common.ExitAppHandler;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.enums.MapDisplayMode;
import com.dalretia.pandabus.ui.map.AMapUtil;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.AlarmWindow;
import com.dalretia.pandabus.widget.MenuView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.amap.api.maps.CameraUpdateFactory.newCameraPosition;
import static com.amap.api.maps.CameraUpdateFactory.newLatLng;
import static com.amap.api.maps.CameraUpdateFactory.newLatLngBounds;
import static com.dalretia.pandabus.ui.enums.MapDisplayMode.FOLLOW;
import static com.dalretia.pandabus.ui.enums.MapDisplayMode.FOLLOW_ANGLE;
import static com.dalretia.pandabus.ui.enums.MapDisplayMode.NORMAL;

/**
 * Subclasses supply layout and view setup through the abstract hooks; findMapView must assign
 * mapView, because onCreate calls mapView.onCreate right after it and initAmap reads the map from
 * it.
 */
public abstract class BaseMapActivity extends FragmentActivity implements View.OnClickListener, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, SensorEventListener {
    /**
     * The what value on maphandler messages that recenters on the LatLng in msg.obj at the current
     * zoom; any other what recenters on the stored last known location at zoom 18 and redraws the
     * marker.
     */
    private static final int OFF_MAP = 0;
    private static final FFLog LOG = FFLog.getLogInstance(BaseMapActivity.class);
    protected AMap aMap;
    protected MapView mapView;

    private AlarmWindow alarmWindow;

    HomeKeyEventBroadCastReceiver receiver;
    Button locateBtn;
    Button zoomUpBtn;
    Button zoomDownBtn;
    AlertDialog alert;

    private SensorManager sm;

    protected int screenHeight;
    protected int screenWidth;
    protected int windowHeight;
    protected float density;
    protected float densityDpi;
    protected Button menuButton;

    protected Marker myMarker;
    protected Circle mCircle;

    /**
     * Set in onMapLoaded; until then onSensorChanged ignores every reading.
     */
    protected boolean mapLoaded;
    /**
     * Last heading sent to the bearing handler; a new reading must differ from it by more than 0.5
     * degrees to be sent.
     */
    private float angle;
    /**
     * True while a camera move is started by this code, so onCameraChange does not treat it as a
     * user pan; onCameraChangeFinish clears it.
     */
    protected boolean loadMove = true;
    protected MapDisplayMode mapDisplayMode = MapDisplayMode.NORMAL;
    /**
     * False while a bearing animation runs, so sensor readings do not queue animations on top of
     * each other; InnerCancelableCallback sets it back.
     */
    private boolean animateComplete = true;
    /**
     * True only during the follow timer's 500 ms recenter animation, which onCameraChange must not
     * treat as a pan.
     */
    private boolean following;

    private Timer followTimer;

    /**
     * Set by fitMapWithPoints and cleared by the next onCameraChangeFinish.
     */
    private boolean fitMap = false;

    /**
     * Both branches reset bearing and tilt to 0; each camera change runs only when
     * AMapUtil.checkReady passes.
     */
    Handler maphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OFF_MAP) {
                LatLng gp = (LatLng) (msg.obj);
                CameraPosition center = new CameraPosition.Builder().target(gp)
                        .zoom(aMap.getCameraPosition().zoom).bearing(0).tilt(0)
                        .build();

                if (AMapUtil.checkReady(BaseMapActivity.this, aMap))
                    changeCamera(newCameraPosition(center), true);
            } else {
                // When no coordinates are stored, the message does nothing.
                Location loc = getLastKnowLocation();

                if (loc != null) {
                    LatLng gp = new LatLng(loc.getLatitude(), loc.getLongitude());
                    CameraPosition center = new CameraPosition.Builder()
                            .target(gp).zoom(18).bearing(0).tilt(0).build();

                    if (AMapUtil.checkReady(BaseMapActivity.this, aMap)) {
                        changeCamera(newCameraPosition(center), true);
                        showCurrentLocationMarker(gp, loc.getAccuracy());
                    }
                }

            }
        }
    };

    /**
     * Receives the heading that onSensorChanged boxed into msg.obj; the cast unboxes it back to a
     * float.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives while a bearing animation still runs is dropped rather than
            // queued.
            if (animateComplete) {
                animateComplete = false;

                CameraPosition position = aMap.getCameraPosition();

                // Keeps target and zoom, tilts to 45 degrees and turns the bearing to the heading
                // over 500 ms.
                aMap.animateCamera(newCameraPosition(CameraPosition.builder().target(position.target).tilt(45f)
                                .zoom(position.zoom).bearing((float) (msg.obj)).build()), 500,
                        new InnerCancelableCallback());
            }
        }
    };

    /**
     * Metrics are read before super.onCreate, the map view gets its onCreate before initAmap asks
     * it for the map, and the subclass hooks run last so they see a configured map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the content view exists, so it reads only display metrics and system
        // services.
        beforeOnCreate();

        super.onCreate(savedInstanceState);
        setContentViewWithMap();

        findMapView();
        // MapView needs each lifecycle call forwarded; this class also forwards onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        initAmap();
        initialVariable();
        findViews();
        setClickListener();

    }

    private void beforeOnCreate() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        // Height below the title bar; for example 1920 px screen minus a 144 px title bar gives
        // 1776.
        this.windowHeight = screenHeight - (int) getResources().getDimension(R.dimen.titlebar_height);
        this.density = dm.density;
        this.densityDpi = dm.densityDpi;
        LOG.debug("height:" + screenHeight + " px width:" + screenWidth + " density:" + density + "densityDpi:" + densityDpi);
        receiver = new HomeKeyEventBroadCastReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    abstract void setContentViewWithMap();

    abstract void findMapView();

    protected abstract void initialVariable();

    protected abstract void findViews();

    protected abstract void setClickListener();

    @Override
    protected void onPause() {
        // Stops orientation updates while paused; onResume registers again, keeping the two calls
        // paired.
        sm.unregisterListener(this);

        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Needs a layout that contains bt_menu; the click toggles the side menu through onButtonClick.
     */
    void addMenuButton() {
        menuButton = (Button) findViewById(R.id.bt_menu);
        menuButton.setOnClickListener(new onButtonClick());
    }

    /**
     * Cancels any running timer first, so repeated onResume calls never stack several follow
     * timers. The timer is a daemon and ticks every 2000 ms starting immediately. Its task posts
     * each step to the main thread.
     */
    private void startFollow() {
        stopFollow();

        followTimer = new Timer(true);

        followTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Map, marker and circle calls and the follow flags belong to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In NORMAL a tick does nothing, so the timer can keep running while the
                        // user pans freely.
                        if (mapDisplayMode != MapDisplayMode.NORMAL) {
                            CameraPosition position = aMap.getCameraPosition();

                            // Marks the move as programmatic for onCameraChange;
                            // onCameraChangeFinish clears it again.
                            loadMove = true;
                            // Null when no marker or circle is drawn or no location is known; the
                            // camera then keeps its current target.
                            LatLng latLng = moveCurrentLocationMarker();

                            // Held until the animation finishes or is cancelled, so onCameraChange
                            // ignores the intermediate positions.
                            following = true;
                            aMap.animateCamera(newCameraPosition(CameraPosition.builder().target(latLng != null ? latLng : position.target).tilt
                                    (position.tilt).zoom(position.zoom).bearing(position.bearing).build()), 500,
                                    new AMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            following = false;
                                        }

                                        @Override
                                        public void onCancel() {
                                            following = false;
                                        }
                                    });
                        }
                    }
                });
            }
        }, 0L, 2000L);
    }

    /**
     * Nulling the field lets startFollow and stopFollow be called repeatedly without effect on an
     * already stopped timer.
     */
    private void stopFollow() {
        if (followTimer != null) {
            followTimer.cancel();
            followTimer.purge();
            followTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer restarts only in onResume, and only when Session.isInCurrentCity is set.
        stopFollow();
    }

    /**
     * Animated moves take 1000 ms and may pass a null callback; an instant move ignores the
     * callback.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback, boolean animated) {
        if (animated)
            aMap.animateCamera(update, 1000, callback);
        else
            aMap.moveCamera(update);
    }

    void changeCamera(CameraUpdate update, boolean animated) {
        changeCamera(update, null, animated);
    }

    /**
     * The checkReady guard keeps the zoom from reaching a map that is not ready.
     */
    public void onZoomIn() {
        if (AMapUtil.checkReady(this, aMap))
            changeCamera(CameraUpdateFactory.zoomIn(), true);
    }

    public void onZoomOut() {
        if (AMapUtil.checkReady(this, aMap))
            changeCamera(CameraUpdateFactory.zoomOut(), true);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Clears the home flag, reconnects the socket if needed, registers the orientation sensor,
     * resumes the map and then starts following.
     */
    protected void onResume() {

        LOG.error("BaseMapactivity onResume");

        if (Session.isHome)
            Session.isHome = false;

        SocketClient socketClient = SocketClient.getSocketClient();

        if (socketClient == null || !socketClient.isConnect()) {
            LOG.info("socket is closed,start connect to server");
            // The connection runs in an AsyncTask so the network work stays off the main thread.
            new InitSocketConnection().execute("");
        }

        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);

        super.onResume();
        mapView.onResume();

        if (Session.isInCurrentCity)
            startFollow();
    }

    /**
     * Only assigns mapView from the layout; it must run before mapView.onCreate, for example from
     * findMapView.
     */
    protected void initialMapView(int mapId, boolean showMyLocation) {

        mapView = (MapView) findViewById(mapId);

    }

    /**
     * When checkReady fails, listeners and UI settings are not set up and no initial location is
     * shown.
     */
    private void initAmap() {
        aMap = mapView.getMap();

        if (AMapUtil.checkReady(this, aMap)) {
            setUpMap();
        }

    }

    private void setUpMap() {
        LOG.info("Set up map in base activity");
        // Null when external storage is not mounted.
        MapsInitializer.sdcardDir = getSdCacheDir(this);
        aMap.setMyLocationEnabled(false);// 设置为false后，不使用sdk自带的位置显示

        UiSettings mUiSettings = aMap.getUiSettings();

        mUiSettings.setLogoPosition(1);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        // With rotation gestures off, only the FOLLOW_ANGLE handler changes the bearing.
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(true);

        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);

        locateMapWithLastKnowLocation();
    }

    /**
     * Session.gpsLocation gets a marker and an animated move to zoom 16; the stored fallback only
     * recenters, without a marker or animation.
     */
    protected void locateMapWithLastKnowLocation() {
        if (Session.gpsLocation != null)
            showLocationMarkerAndCenterMap(Session.gpsLocation);
        else {
            Location loc = getLastKnowLocation();

            if (loc != null) {
                LatLng latlng = Utils.convertLocationToLatLng(loc);
                centerMap(latlng, false);
            }
        }
    }

    public void onClearMap() {
        if (AMapUtil.checkReady(this, aMap)) {
            aMap.clear();
        }
    }

    /**
     * The cached value holds eight fields split by ';'; the limit of 8 keeps any further
     * semicolons inside the last field. Fields 3 and 4 are parsed with Double.valueOf, the rest go
     * in as strings. Returns null when nothing is cached.
     */
    SupportCity getCityFromCache() {
        String cacheCityInfo = SharedPreferencesUtils.getPreferencesString(this, "CURRENT_CITY", "");

        LOG.info("cacheCityInfo--->>" + cacheCityInfo);
        if (!"".equals(cacheCityInfo)) {
            String[] cityProperty = cacheCityInfo.split(";", 8);

            if (cityProperty != null && cityProperty.length > 0) {
                LOG.info("get cache city info from cache" + cityProperty.length);
                return new SupportCity(0, cityProperty[0],
                        cityProperty[1], cityProperty[2],
                        Double.valueOf(cityProperty[3]), Double
                        .valueOf(cityProperty[4]), false, "",
                        cityProperty[5], 0, cityProperty[6], 0,
                        0, cityProperty[7]);
            }
        }

        return null;
    }

    /**
     * Each button gets its own onButtonClick, which dispatches by view id.
     */
    protected void initMapTools() {
        locateBtn = (Button) findViewById(R.id.map_locate_btn);
        zoomUpBtn = (Button) findViewById(R.id.map_plus_btn);
        zoomDownBtn = (Button) findViewById(R.id.map_minus_btn);

        locateBtn.setOnClickListener(new onButtonClick());
        zoomDownBtn.setOnClickListener(new onButtonClick());
        zoomUpBtn.setOnClickListener(new onButtonClick());
    }

    protected void showMapTools() {
        locateBtn.setVisibility(View.VISIBLE);
        zoomDownBtn.setVisibility(View.VISIBLE);
        zoomUpBtn.setVisibility(View.VISIBLE);
    }

    protected void hideMapTools() {
        locateBtn.setVisibility(View.GONE);
        zoomDownBtn.setVisibility(View.GONE);
        zoomUpBtn.setVisibility(View.GONE);
    }

    protected void centerMap(LatLng ll) {
        centerMap(ll, true);
    }

    /**
     * Always uses zoom 16 and resets bearing and tilt to 0.
     */
    protected void centerMap(LatLng ll, boolean animated) {
        if (AMapUtil.checkReady(this, aMap)) {
            CameraPosition center = new CameraPosition.Builder().target(ll)
                    .zoom(16).bearing(0).tilt(0).build();
            changeCamera(newCameraPosition(center), animated);
        }

    }

    /**
     * fitMap is set even when the list is empty, though then the camera does not move. Bounds
     * include every point, with 14 px padding.
     */
    protected void fitMapWithPoints(final AMap map,
                                    final List<LatLng> point) {
        fitMap = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (point == null || point.size() == 0)
                    return;

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng p : point)
                    builder.include(p);

                LatLngBounds bounds = builder.build();
                map.animateCamera(
                        newLatLngBounds(bounds, 14));
            }
        });

    }

    protected void showLocationMarkerAndCenterMap(Location location) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

        showCurrentLocationMarker(ll, location.getAccuracy());
        centerMap(ll, true);
    }

    /**
     * Removes the previous marker and circle first, so at most one pair is shown; the circle
     * radius is the accuracy in metres, 50 for a stored location.
     */
    protected void showCurrentLocationMarker(LatLng latLng, float accuracy) {
        if (myMarker != null)
            myMarker.remove();

        if (mCircle != null)
            mCircle.remove();

        LOG.debug("latitude" + latLng.latitude);
        myMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)).draggable(true)

        );
        mCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(accuracy).fillColor
                (getResources().getColor(R.color.accuracy_color)).strokeColor(getResources().getColor(R.color.accuracy_border_color)).strokeWidth(2));
    }

    /**
     * Moves the existing marker and circle without redrawing them; the GPS fix wins over the
     * stored location, and the returned point is what the follow timer centers on.
     */
    protected LatLng moveCurrentLocationMarker() {
        LatLng latLng = null;

        if (myMarker == null || mCircle == null)
            return null;


        if (Session.gpsLocation != null)
            latLng = new LatLng(Session.gpsLocation.getLatitude(), Session.gpsLocation.getLongitude());
        else {
            Location loc = getLastKnowLocation();

            if (loc != null)
                latLng = Utils.convertLocationToLatLng(loc);
        }

        if (latLng != null) {
            LOG.debug("move latitude" + latLng.latitude);
            myMarker.setPosition(latLng);
            mCircle.setCenter(latLng);
        }

        return latLng;
    }

    /**
     * Keeps the current zoom and moves without animation; Session.gpsLocation must be set.
     */
    protected void resetOffMap(AMap map) {
        if (AMapUtil.checkReady(this, map))
            changeCamera(newLatLng(new LatLng(Session.gpsLocation
                    .getLatitude(), Session.gpsLocation.getLongitude())), false);
    }

    /**
     * Scrolls the camera by offset pixels in the negative y direction, without animation.
     */
    protected void OffsetMap(AMap map, int offset) {
        int y = (screenHeight - offset) / 2
                - screenHeight / 2;
        LOG.info("offset map:x:;y:" + y);

        if (AMapUtil.checkReady(this, map))
            changeCamera(CameraUpdateFactory.scrollBy(0, -offset), false);
    }

    /**
     * One listener shared by the menu, locate and zoom buttons.
     */
    class onButtonClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_menu) {
                // Toggles the menu between pages 0 and 1: page 0 shows page 1, any other page
                // shows page 0.
                int menuShown = MenuView.currentPage == 0 ? 1 : 0;

                MenuActivity.getMenuViewInstance().snapToScreen(menuShown);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View editView = getCurrentFocus();

                // Hides the soft keyboard only when an EditText has focus.
                if (imm.isActive() && editView != null
                        && editView instanceof EditText) {
                    editView.findFocus();
                    imm.hideSoftInputFromWindow(editView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }
            } else if (id == R.id.map_locate_btn) {
                // NORMAL goes to FOLLOW when in the current city, recentering first if the camera
                // is more than 10 m away; FOLLOW and FOLLOW_ANGLE then toggle between each other.
                switch (mapDisplayMode) {
                    case NORMAL:
                        if (outOfConditionDistance(aMap.getCameraPosition(), 10)) {
                            loadMove = true;

                            double lat = 0.0;
                            double lng = 0.0;

                            // In the current city the live location wins over the city center;
                            // elsewhere the city center wins. In the first case, when both are
                            // null, the target stays 0.0, 0.0.
                            if (Session.isInCurrentCity) {
                                if (Session.currentLocation != null) {
                                    lat = Session.currentLocation.getLatitude();
                                    lng = Session.currentLocation.getLongitude();
                                } else if (Session.currentCity != null) {
                                    lat = Session.currentCity.getLatitude();
                                    lng = Session.currentCity.getLongitude();
                                }
                            } else {
                                if (Session.currentCity != null) {
                                    lat = Session.currentCity.getLatitude();
                                    lng = Session.currentCity.getLongitude();
                                } else {
                                    lat = Session.currentLocation.getLatitude();
                                    lng = Session.currentLocation.getLongitude();
                                }
                            }

                            LatLng latlng = new LatLng(lat, lng);

                            CameraPosition loc = new CameraPosition.Builder().target(latlng)
                                    .zoom(aMap.getCameraPosition().zoom).bearing(0).tilt(0).build();

                            if (AMapUtil.checkReady(BaseMapActivity.this, aMap)) {
                                // Instant move at the current zoom, with bearing and tilt reset to
                                // 0.
                                changeCamera(newCameraPosition(loc), false);

                                locateBtn.setBackgroundResource(R.drawable.map_locate_button);

                                if (Session.isInCurrentCity) {
                                    mapDisplayMode = FOLLOW;
                                    locateBtn.setBackgroundResource(R.drawable.follow);
                                }
                            }

                        } else if (Session.isInCurrentCity) {
                            mapDisplayMode = FOLLOW;
                            locateBtn.setBackgroundResource(R.drawable.follow);
                        } else
                            locateBtn.setBackgroundResource(R.drawable.map_locate_button);

                        break;
                    case FOLLOW:
                        mapDisplayMode = FOLLOW_ANGLE;
                        // Clears the flag so the first sensor reading can start a bearing
                        // animation at once.
                        animateComplete = true;
                        locateBtn.setBackgroundResource(R.drawable.compass);
                        break;
                    case FOLLOW_ANGLE:
                        // Leaving FOLLOW_ANGLE stops new bearing animations but keeps the current
                        // bearing and tilt.
                        mapDisplayMode = FOLLOW;
                        locateBtn.setBackgroundResource(R.drawable.follow);
                        break;
                }
            } else if (id == R.id.map_minus_btn) {
                onZoomOut();
            } else if (id == R.id.map_plus_btn) {
                onZoomIn();
            }

        }

    }

    /**
     * Connects through Session.connectSocket on a worker thread and returns no result.
     */
    private class InitSocketConnection extends AsyncTask<String, Integer, String> {
        public InitSocketConnection() {

        }

        @Override
        protected String doInBackground(String... params) {

            Session.connectSocket(BaseMapActivity.this);

            return null;
        }

    }

    /**
     * Back always exits the app and consumes the event; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void exitApp() {
        ExitAppHandler.setActivity(this);
        ExitAppHandler.exitApp();
    }

    /**
     * Both preference strings must be non-empty; accuracy is fixed at 50 m. For example "30.5" and
     * "104.0" give a Location at 30.5, 104.0. A non-numeric value makes Double.parseDouble throw
     * NumberFormatException.
     */
    protected Location getLastKnowLocation() {
        String lat = SharedPreferencesUtils.getPreferencesString(this, "last_know_location", "last_know_lat", "");
        String lng = SharedPreferencesUtils.getPreferencesString(this, "last_know_location", "last_know_lng", "");

        Location location = null;

        if (!Utils.isEmptyString(lat) && !Utils.isEmptyString(lng)) {
            location = new Location("GPS");
            location.setAccuracy(50);
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
        }

        return location;
    }

    void closeExitDialog() {
        if (alert != null && alert.isShowing())
            alert.dismiss();
    }

    /**
     * Applies Session.face to each text view it looks up.
     */
    TextView findTextViewById(int id) {
        TextView textView = (TextView) findViewById(id);
        textView.setTypeface(Session.face);
        return textView;
    }

    TextView findTextViewInflateView(View inflate, int id) {
        TextView textView = (TextView) inflate.findViewById(id);
        textView.setTypeface(Session.face);
        return textView;

    }

    /**
     * Reacts only to user moves: skips programmatic moves, NORMAL mode and follow animations.
     * FOLLOW_ANGLE also waits for animateComplete, so a bearing animation is not read as a pan.
     * Moving the target more than 10 m from the current position returns to NORMAL.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!loadMove && mapDisplayMode != NORMAL && !following) {
            if (mapDisplayMode == FOLLOW) {
                if (outOfConditionDistance(cameraPosition, 10)) {
                    mapDisplayMode = NORMAL;
                    locateBtn.setBackgroundResource(R.drawable.map_locate_button);
                }
            } else if (mapDisplayMode == FOLLOW_ANGLE && animateComplete) {
                if (outOfConditionDistance(cameraPosition, 10)) {
                    mapDisplayMode = NORMAL;
                    locateBtn.setBackgroundResource(R.drawable.map_locate_button);
                }
            }
        }
    }

    /**
     * Stops the timer and returns to NORMAL; the timer stays off until the next onResume.
     */
    protected void resetMapStatus() {
        stopFollow();

        mapDisplayMode = NORMAL;
        locateBtn.setBackgroundResource(R.drawable.map_locate_button);
    }

    /**
     * Uses the live location, else the city center. Coordinates at or below 0.00001, including the
     * 0.0 defaults and any negative value, make it return false. For example, a camera 15 m away
     * with condition 10 returns true.
     */
    private boolean outOfConditionDistance(CameraPosition cameraPosition, int condition) {
        double lat = 0.0;
        double lng = 0.0;

        if (Session.currentLocation != null) {
            lat = Session.currentLocation.getLatitude();
            lng = Session.currentLocation.getLongitude();
        } else if (Session.currentCity != null) {
            lat = Session.currentCity.getLatitude();
            lng = Session.currentCity.getLongitude();
        }

        if (lat > 0.00001 && lng > 0.00001) {
            LatLng currentLatlng = new LatLng(lat, lng);

            float distance = AMapUtils.calculateLineDistance(currentLatlng, cameraPosition.target);

            if (distance > condition)
                return true;
        }

        return false;
    }

    /**
     * Outside the current city it also drops a green pin on the city center; then it recenters at
     * the current zoom, with no animation.
     */
    protected void afterFitMap() {
        Location loc = new Location("gps");

        if (Session.isInCurrentCity)
            loc = Session.currentLocation;
        else {
            loc.setLatitude(Session.currentCity.getLatitude());
            loc.setLongitude(Session.currentCity.getLongitude());
            AMapUtil.addMarker(this, aMap, new LatLng(Session.currentCity.getLatitude(), Session.currentCity
                    .getLongitude()), "", null, R.drawable.pin_green);
        }

        LatLng ll = Utils.convertLocationToLatLng(loc);

        if (AMapUtil.checkReady(this, aMap)) {
            CameraPosition center = new CameraPosition.Builder().target(ll)
                    .zoom(aMap.getCameraPosition().zoom).bearing(0).tilt(0)
                    .build();
            changeCamera(newCameraPosition(center), false);
        }

    }

    /**
     * Any finished camera move clears both flags, ending the programmatic-move window that
     * loadMove opened.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (loadMove) {
            loadMove = false;
        }

        if (fitMap)
            fitMap = false;
    }

    @Override
    public void onMapClick(LatLng latLng) {


    }

    /**
     * Creates Pandabus, then offlineMap inside it, one level at a time, and returns the path with
     * a trailing slash.
     */
    private String getSdCacheDir(Context context) {
        String sdCacheDir = null;


        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File externalStorageDir = Environment
                    .getExternalStorageDirectory();
            File pandabusDir = new File(externalStorageDir,
                    "Pandabus");
            if (!pandabusDir.exists()) {
                pandabusDir.mkdir();
            }
            File offlineMapDir = new File(pandabusDir, "offlineMap");
            if (!offlineMapDir.exists()) {
                offlineMapDir.mkdir();
            }
            sdCacheDir = offlineMapDir.toString() + "/";
        }

        return sdCacheDir;
    }

    /**
     * values[0] is the heading, shifted by the display rotation; for example 300 with ROTATION_90
     * gives (90+300)%360 = 30. Low-accuracy readings are skipped. The angle updates before the
     * animateComplete check, so a reading that arrives during an animation is lost, not retried.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mapLoaded && mapDisplayMode == FOLLOW_ANGLE) {
            float orientation = event.values[0];

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();

            if (event.accuracy > SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                if (rotation != Surface.ROTATION_0) {
                    if (rotation == Surface.ROTATION_90)
                        orientation = (90 + orientation) % 360;
                    else if (rotation == Surface.ROTATION_180)
                        orientation = (180 + orientation) % 360;
                    else if (rotation == Surface.ROTATION_270)
                        orientation = (270 + orientation) % 360;
                }

                if (Math.abs(angle - orientation) > 0.5) {
                    angle = orientation;

                    if (animateComplete) {
                        // The what value 1 is not read; the handler uses only msg.obj.
                        Message msg = handler.obtainMessage(1, orientation);
                        msg.sendToTarget();
                    }

                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Seeds angle from the current bearing, so the first reading is compared with the bearing the
     * map actually shows.
     */
    @Override
    public void onMapLoaded() {
        angle = aMap.getCameraPosition().bearing;
        mapLoaded = true;
    }

    /**
     * Reuses one lazily created window; each flag maps to VISIBLE or GONE, and the window is
     * anchored at the bottom of mapView.
     */
    void showAlarmChoosen(FeedBackListener<Integer> popupListener, boolean upShown, boolean downShown, int position) {
        if (alarmWindow == null)
            alarmWindow = new AlarmWindow(this);

        alarmWindow.setListener(popupListener);
        alarmWindow.reset(upShown ? View.VISIBLE : View.GONE, downShown ? View.VISIBLE : View.GONE, position);

        alarmWindow.showWhere(mapView, Gravity.BOTTOM);
    }

    void dismissPop() {
        if (alarmWindow != null && alarmWindow.isShowing())
            alarmWindow.dismiss();
    }

    /**
     * Finishing or cancelling a bearing animation both reopen the gate for the next one.
     */
    private class InnerCancelableCallback implements AMap.CancelableCallback {
        @Override
        public void onFinish() {
            animateComplete = true;
        }

        @Override
        public void onCancel() {
            animateComplete = true;
        }
    }
}

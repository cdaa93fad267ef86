/*
 * Collects stateless helpers used across the UI: time and date formatting, distance between
 * coordinates, conversions between Android Location, GeoPoint and LatLng, pairing of nearby stops
 * by route, screen unit conversion, manifest metadata and package lookups, phone number checks,
 * and a status-bar notification. Most methods stand alone. findNearestStopDistance reads the
 * shared position held in Session and measures with getDistanceByLocation. getDistance falls back
 * to getHaversineDistance. finishActivity and showNotificationOnStatusBar act on activity and
 * notification state kept in Session and SplashActivity.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.model.LatLng;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.SplashActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static final String TAG = "Pandabus";
    /**
     * Mean earth radius in metres, so getDistance and getHaversineDistance return metres.
     */
    public static final double RADIUS_OF_EARTH = 6.371E06;

    static final FFLog LOG = FFLog.getLogInstance(Utils.class);

    static Context context;
    private static final String PANDABUS_URL = "http://www.citytransit.example/";
    private static ProgressDialog mypDialog;

    /**
     * Whitespace-only text counts as empty, so "  " returns true, as does null.
     */
    public static boolean isEmptyString(String string) {
        return string == null || "".equals(string.trim());
    }

    /**
     * A timeType of "12" selects 12-hour output with an am/pm suffix; any other value, including
     * null, re-prints the time as HH:mm.
     */
    public static String HourTimeFormat(String dateStr, String timeType) {
        String formatted = "";
        try {
            if ("12".equals(timeType)) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                java.util.Date date = new SimpleDateFormat("HH:mm").parse(dateStr);
                // The time is read as 24-hour and printed as 12-hour, so "13:05" gives
                // "01:05 pm" and "12:30" gives "12:30 pm". Unparseable input returns "".
                if (date.getHours() > 11)
                    formatted = sdf.format(date) + " pm";
                else
                    formatted = sdf.format(date) + " am";
            } else {
                // Parsing and formatting with the same pattern re-prints the time in HH:mm; parse
                // reads from the start of the text and ignores anything after the minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                java.util.Date date = sdf.parse(dateStr);
                formatted = sdf.format(date);
            }
        } catch (ParseException e) {
            LOG.error("format time error:" + e.getMessage());
        }

        return formatted;
    }

    public static void finishActivity() {
        // Finishes every tracked activity and leaves the process alive, so alarms kept running in
        // the background can still fire. Nothing happens when the list is null or empty.
        if (Session.getActivityList() != null && Session.getActivityList().size() > 0) {
            for (Activity ac : Session.getActivityList()) {
                if (ac.isFinishing()) {
                    LOG.info(" activity:" + ac.getLocalClassName() + "is finishing");
                    continue;
                }
                LOG.info("finish activity:" + ac.getLocalClassName());
                ac.finish();
            }

            // The list is cleared after the loop rather than inside it, so the for-each iteration
            // never sees the list change under it.
            Session.getActivityList().clear();
        }
    }

    /**
     * Uses Android's geodesic calculation on the WGS84 ellipsoid and returns the distance in
     * metres.
     */
    public static double getDistanceByLocation(double lat1, double long1, double lat2, double long2) {
        float[] result = new float[1];
        android.location.Location.distanceBetween(lat1, long1, lat2, long2, result);
        return (result.length > 0) ? result[0] : 0;
    }

    /**
     * Spherical law of cosines: the central angle between the two points, multiplied by the earth
     * radius, gives metres.
     */
    public static double getDistance(double lat1, double long1, double lat2, double long2) {
        double result;

        if (long1 == long2 && lat1 == lat2) { // 两个点相同
            result = 0;
        } else {
            double lon1 = Math.toRadians(long1);
            double lat1InRadian = Math.toRadians(lat1);
            double lon2 = Math.toRadians(long2);
            double lat2InRadian = Math.toRadians(lat2);

            result = Math.acos(Math.cos(lat1InRadian) * Math.cos(lat2InRadian) * Math.cos(lon2 - lon1) + Math.sin(lat1InRadian) * Math.sin(lat2InRadian))
                    * RADIUS_OF_EARTH;

            // For very close points, rounding can push the acos argument just above 1, which
            // yields NaN; the haversine form stays stable there.
            if (Double.isNaN(result)) { // 返回NaN的异常处理
                result = getHaversineDistance(long1, lat1, long2, lat2);
            }
        }

        return result;
    }

    /**
     * Takes longitude before latitude, unlike getDistance. a is the squared half-chord between the
     * points and c is the central angle in radians; points one degree of latitude apart give c ≈
     * 0.01745, or about 111,195 m.
     */
    public static double getHaversineDistance(double long1, double lat1, double long2, double lat2) {
        double result;

        if (long1 == long2 && lat1 == lat2) { // 两个点相同
            result = 0;
        } else {
            double curLat = Math.toRadians(lat2 - lat1);
            double curLon = Math.toRadians(long2 - long1);

            double a = Math.sin(curLat / 2) * Math.sin(curLat / 2) + Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1)) * Math.sin(curLon / 2)
                    * Math.sin(curLon / 2);

            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            result = RADIUS_OF_EARTH * c;
        }

        return result;
    }

    /**
     * Reads with the platform default charset and appends '\n' to every line, including the last,
     * so "\r\n" endings become "\n" and a stream without a final newline gains one. On a read
     * error it returns the text read so far, and the stream is closed either way.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Tapping OK closes the dialog and finishes act, so the calling screen goes away only after
     * the user acknowledges the message.
     */
    public static void showDialogWithFinishActivity(final Activity act, String title, String messages) {
        AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title).setMessage(messages)
                .setPositiveButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        act.finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Returns the Android OS release string, not the app's version; getAppVersion gives the app's
     * version.
     */
    public static String getVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Needs the READ_PHONE_STATE permission, and the returned value can be null.
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * A null location gives a null point.
     */
    public static GeoPoint convertLocationToGeopoint(Location loc) {
        GeoPoint point = null;
        if (loc != null) {
            // GeoPoint stores microdegrees, so 31.2304 becomes 31230400; the cast truncates toward
            // zero.
            int lat = (int) (loc.getLatitude() * 1E6);
            int lng = (int) (loc.getLongitude() * 1E6);
            point = new GeoPoint(lat, lng);
        }

        return point;
    }

    public static LatLng convertLocationToLatLng(Location loc) {
        LatLng latLng = null;
        if (loc != null) {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            latLng = new LatLng(lat, lng);
        }

        return latLng;
    }

    public static Location ConvertGeopointToLocation(GeoPoint point) {
        // Reverses convertLocationToGeopoint. The provider name and the 50 m accuracy are fixed
        // values, not measured ones.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setAccuracy((float) 50.0);
        location.setLatitude((double) point.getLatitudeE6() / 1E6);
        location.setLongitude((double) point.getLongitudeE6() / 1E6);

        return location;
    }

    /**
     * Groups stops by route name into maps keyed "up" and "down". The first stop of a route waits
     * in map; the next stop of the same route completes a pair and frees the slot, so a third stop
     * starts a new pair. Example: A (route 5), B (route 7), C (route 5, arrival "leave…") gives
     * [{up:C, down:A}, {up:B}]. Pairs come in input order, and unpaired stops follow in HashMap
     * order.
     */
    public static List<Map<String, NearbyStopInfo>> parseNearbyStops(List<NearbyStopInfo> nearbyStops) {
        List<Map<String, NearbyStopInfo>> newNearbyStop = new ArrayList<Map<String, NearbyStopInfo>>();
        String routeName = "";
        NearbyStopInfo ns = null;
        NearbyStopInfo stop = null;
        Map<String, NearbyStopInfo> map = new HashMap<String, NearbyStopInfo>();
        Map<String, NearbyStopInfo> pair = null;
        Iterator<NearbyStopInfo> iterator = nearbyStops.iterator();

        while (iterator.hasNext()) {
            stop = iterator.next();
            routeName = stop.getRouteName();
            ns = map.get(routeName);
            if (ns == null) {
                map.put(routeName, stop);
            } else {

                pair = new HashMap<String, NearbyStopInfo>();

                // an arrival time starting with 'l' means 'leave'; that stop
                // goes to the up panel and ns to the down panel, otherwise
                // the other way round
                if (stop.getArrivalTime().startsWith("l")) {
                    pair.put("up", stop);
                    pair.put("down", ns);
                } else {
                    pair.put("up", ns);
                    pair.put("down", stop);
                }

                newNearbyStop.add(pair);
                // remove from map once the opposite direction of the route is found
                map.remove(ns.getRouteName());

            }
        }

        // for remaining stops, which donot have opposite direction
        if (map.size() > 0) {
            iterator = map.values().iterator();
            while (iterator.hasNext()) {
                NearbyStopInfo value = iterator.next();
                pair = new HashMap<String, NearbyStopInfo>();
                // Unpaired stops carry only "up", so get("down") on these maps returns null.
                pair.put("up", value);

                newNearbyStop.add(pair);
            }
        }

        return newNearbyStop;
    }

    public static int convertDipToPixel(Context context, int dip) {
        Resources r = context.getResources();
        // applyDimension multiplies by the display density, so 10 dip at density 2.0 gives 20 px;
        // the cast truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    public static int convertPixelToDip(Context context, float pxValue) {
        // Inverse of convertDipToPixel and also truncated: 25 px at density 1.5 gives 16.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    public static String getCurrentDatetime() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return s.format(new Date());
    }

    /**
     * An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
     */
    public static String getDateTimeWithFormat(String format) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        return s.format(new Date());
    }

    public static String getMetaValue(Context context, String metaKey) {
        String apiKey = null;
        if (context != null && metaKey != null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = null;
                if (ai != null) {
                    metaData = ai.metaData;
                }
                if (metaData != null) {
                    // String.valueOf turns a missing key into the text "null" rather than null, so
                    // null comes back only for a null argument or a failed package lookup.
                    apiKey = String.valueOf(metaData.get(metaKey));
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return apiKey;
    }

    public static boolean getBooleanMeta(Context context, String metaKey) {
        boolean result = false;

        if (context != null && metaKey != null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = null;
                if (ai != null) {
                    metaData = ai.metaData;
                }
                // Defaults to true when the app has no metadata bundle at all. With a bundle, a
                // missing key reads as false, and null arguments or a failed lookup also give
                // false.
                boolean value = true;
                if (metaData != null) {
                    value = metaData.getBoolean(metaKey);
                }
                result = value;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return result;

    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tMgr.getLine1Number();
    }

    /**
     * Returns this app's versionName, or "" if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("get app version error:" + e.getMessage());
        }

        return appVersion;
    }

    /**
     * run in background,but remind user by notification bar
     * 
     * @param context
     */
    public static void showNotificationOnStatusBar(Context context) {
        // Does nothing until SplashActivity has set its NotificationManager.
        if (SplashActivity.nm != null) {
            Notification notification = new Notification(R.drawable.icon, context.getString(R.string.run_in_background),
                    System.currentTimeMillis());
            // set default lights
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // The ongoing flag keeps the user from clearing the notification. Tapping it reopens
            // SplashActivity, FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, and the
            // fixed NOTIFICATION_ID makes repeated calls update one notification.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent(context, SplashActivity.class);
            PendingIntent pt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(context, context.getString(R.string.app_name),
                    context.getString(R.string.run_in_background), pt);
            SplashActivity.nm.notify(STATIC.NOTIFICATION_ID, notification);
        }
    }

    public static boolean isChinaTelNumber(String tel) {
        // Accepts 11 digits: '1', then '3' followed by any digit or one of 59, 58, 88, 89, then
        // eight digits. "13912345678" matches; "15012345678" does not.
        String regExp = "^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(tel);
        return m.find();
    }

    public static boolean isElevenTelNumber(String tel) {
        // The anchors make find() require the whole string to be exactly 11 digits.
        String regExp = "^[0-9]{11}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(tel);
        return m.find();
    }

    public static boolean isIntNumber(String input) {
        // Matches the whole string against one or more digits, so "", "-5" and "1.0" all give
        // false.
        return Pattern.matches("\\d+", input);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        // getPackageInfo throws for an unknown package instead of returning null, so a non-null
        // value means the package is installed.
        return packageInfo != null;
    }

    /**
     * Returns the distance from the current location (or the current city's
     * position when not in the current city) to the nearest of the given stops.
     * 
     * @param stops
     * @return the nearest distance, or -1 if the list is empty
     */
    public static double findNearestStopDistance(List<Stop> stops) {
        // nearest stays negative until the first stop is measured, which is how -1 comes to mark
        // an empty list.
        double nearest = -1.0, distance;
        double lat, lng;

        // Reads the shared Session position; currentLocation or currentCity must be set for
        // whichever branch is taken.
        if (Session.isInCurrentCity) {
            lat = Session.currentLocation.getLatitude();
            lng = Session.currentLocation.getLongitude();
        } else {
            lat = Session.currentCity.getLatitude();
            lng = Session.currentCity.getLongitude();
        }

        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            if (nearest < 0.0) {
                nearest = Utils.getDistanceByLocation(lat, lng, stop.getLatitude(), stop.getLongitude());
            } else {
                distance = Utils.getDistanceByLocation(lat, lng, stop.getLatitude(), stop.getLongitude());
                if (nearest > distance)
                    nearest = distance;
            }
        }
        return nearest;
    }

    /**
     * Serialises the list to bytes and reads it back, giving a copy whose elements share no
     * references with src. The list and every element must be Serializable, otherwise writeObject
     * throws an IOException.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);

        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    /**
     * Lowers the size one pixel per call, measuring name with a new TextView, until the text fits
     * width; the result is always at least one below textSize. Example: with textSize 20 and text
     * that first fits at 17, it returns 17 after three calls.
     */
    public static float desize(Context context, String name, float textSize, float width) {
        float size = textSize - 1;
        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        float textWidth = textView.getPaint().measureText(name);
        if (textWidth > width) {
            size = desize(context, name, size, width);
        }
        return size;
    }

}

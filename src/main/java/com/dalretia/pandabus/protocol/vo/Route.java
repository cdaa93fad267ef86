/*
 * Holds a bus route parsed from one server string with three ';'-separated parts: route details,
 * stops and path points. Each part is handled by its own init method, in that order. Null or empty
 * input leaves every field at its default. destination is taken from the last parsed stop.
 * getRouteLongName builds "first-last" from the stop names on each call.
 */
package com.dalretia.pandabus.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 线路（公交线路）
 */
public class Route implements Parcelable, Serializable {

    private static final long serialVersionUID = -2222206956742568115L;
    private int routeId;            //路线id
    private String routeName;       //路线名称
    private String destination;      //路线终点站
    private int mileage;            //路线总长度
    private String price;           //路线票价

    private List<Stop> stops;       //经过的站
    private List<LatLng> path;      //路线经过的点

    private String startTime;
    private String endTime;
    private short flag;
    private String routeLongName;
    private String routeTime;

    public static final Creator CREATOR = new Creator() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route("");
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    public Route(String str) {
        // Stops here with stops and path still null, so getRouteLongName on such an object throws.
        if (str == null || "".equals(str)) {
            Log.w("Pandabus", "str is null");
            return;
        }

        // split drops trailing empty strings, so "a;b;" yields only two parts and content[2]
        // throws ArrayIndexOutOfBoundsException. "a;;c" keeps the empty middle part, which
        // initStopInfo then skips.
        String[] content = str.split(Utils.MESSAGE_PART_DELIMITER);
        Log.i("Pandabus", content[0]);
        initRouteInfo(content[0]);
        initStopInfo(content[1]);
        initPathInfo(content[2]);
    }

    public Route() {

    }

    /**
     * 解析路线坐标点
     *
     * @param pathInfo
     */
    private void initPathInfo(String pathInfo) {
        if (!Utils.isEmptyString(pathInfo)) {
            // Collapses consecutive duplicate points the same way NavigationRouteStop does. path
            // stays null when pathInfo is empty.
            path = new ArrayList<LatLng>();
            String[] arrPath = pathInfo.split(Utils.SUB_MESSAGE_COLON_DELIMITER);
            String lastPoint = "";
            for (String p : arrPath) {
                if (!p.equals(lastPoint)) {
                    String[] pp = p.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
                    LatLng ll = new LatLng(Double.valueOf(pp[0]), Double.valueOf(pp[1]));
                    path.add(ll);
                    lastPoint = p;
                }
            }
        }
    }

    /**
     * 解析经过的站信息
     *
     * @param stopInfo
     */
    private void initStopInfo(String stopInfo) {
        if (!Utils.isEmptyString(stopInfo)) {
            Stop stop = new Stop();
            stops = new ArrayList<Stop>();
            // stops becomes whatever createStops returns; destination is the last stop's name, or
            // "" for an empty list, and stays null when stopInfo is empty.
            stops = stop.createStops(stopInfo);
            // 取最后一个经过的站为终点
            if (stops.size() > 0) {
                destination = stops.get(stops.size() - 1).getStopName();
            } else {
                destination = "";
            }

        }
    }

    /**
     * 解析路线基本信息
     *
     * @param routeInfo
     */
    private void initRouteInfo(String routeInfo) {
        if (!Utils.isEmptyString(routeInfo)) {
            String[] routeInfos = routeInfo.split(Utils.SUB_MESSAGE_COLON_DELIMITER);
            // Field order: 0 routeId, 1 routeName, 2 flag as a short, 3 routeTime, 4 startTime, 5
            // endTime, 6 mileage, then the optional price at 7. A route name containing ':' would
            // shift every later field.
            this.routeId = Integer.valueOf(routeInfos[0]);
            this.routeName = routeInfos[1];
            this.flag = Short.valueOf(routeInfos[2]);
            this.routeTime = routeInfos[3];
            this.startTime = routeInfos[4];
            this.endTime = routeInfos[5];
            this.mileage = Integer.valueOf(routeInfos[6]);
            if (routeInfos.length > 7) { // 有票价字段时
                this.price = routeInfos[7];
            }

        }
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    public List<LatLng> getPath() {
        return path;
    }

    public void setPath(List<LatLng> path) {
        this.path = path;
    }

    public String getStartTime() {

        // startTime is stored without a separator, and a ':' is inserted after its first two
        // characters on each read, so "0630" becomes "06:30". A null value throws
        // NullPointerException, and a value shorter than two characters throws
        // StringIndexOutOfBoundsException.
        return new StringBuffer(startTime).insert(2, ":").toString();
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        // Formats endTime the same way as getStartTime, with the same failures on null or short
        // values.
        return new StringBuffer(endTime).insert(2, ":").toString();
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public short getFlag() {
        return flag;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    /**
     * Computed from stops on every call rather than stored.
     */
    public String getRouteLongName() {
        return getLongName();
    }

    private String getLongName() {
        String result = "";
        // Needs at least one stop; a null or empty list throws. With a single stop named A, the
        // result is "A-A".
        result = stops.get(0).getStopName() + "-" + stops.get(stops.size() - 1).getStopName();
        return result;
    }

    public void setRouteLongName(String routeLongName) {
        this.routeLongName = routeLongName;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

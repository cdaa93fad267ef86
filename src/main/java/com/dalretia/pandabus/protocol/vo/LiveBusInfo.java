/*
 * Holds one bus's live position and progress on a route, parsed from a colon-separated server
 * string. The parsing constructor fills every field except the two timestamps, which stay 0 until
 * their setters are called. Coordinates, speed, stop id, sequence and distance are boxed types so
 * that an empty field becomes null instead of failing. routeId is a primitive and has to be
 * present.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

/**
 * 实时巴士信息
 */
public class LiveBusInfo implements Serializable {
    private static final long serialVersionUID = -5698377213437940699L;
    private int routeId;					//线路ID 
    private String routeName;				//线路名称
    private String busId;					//巴士ID
    private String busName;					//巴士名称
    private Double latitude;				//纬度
    private Double longitude;				//经度
    private Float speed;					//速度
    private Integer lastStopId;				//最后一次停站站ID
    private String lastStopName;			//最后一次停站站名
    private Integer lastStopSequence;		//最后停靠站序号
    private Float distance;					//距离
    private long gpsTimestamp;				//GPS数据时间
    private long serverTimestamp;			//服务器发送时间

    /**
     * 构造函数，解析服务器传递过来的信息
     *
     * @param str 以冒号分隔的巴士信息
     */
    public LiveBusInfo(String str) {
        // Expects 11 ':'-separated fields: routeId, routeName, busId, busName, latitude,
        // longitude, speed, lastStopId, lastStopName, lastStopSequence, distance. No name may
        // contain ':'. Fields past index 10 are ignored; the limit -1 keeps trailing empty fields.
        String subMessage[] = str.split(Utils.SUB_MESSAGE_COLON_DELIMITER, -1);

        // routeId has no empty check, so an empty or non-numeric first field throws
        // NumberFormatException. An input with fewer than 11 fields throws
        // ArrayIndexOutOfBoundsException at the first missing index.
        this.routeId = Integer.valueOf(subMessage[0]);
        this.routeName = subMessage[1];
        this.busId = subMessage[2];
        this.busName = subMessage[3];
        // Each numeric field follows the same rule: "" becomes null, and any other text must
        // parse. For example "22.19" gives 22.19, while "abc" throws NumberFormatException.
        this.latitude = "".equals(subMessage[4])?null:Double.valueOf(subMessage[4]);
        this.longitude = "".equals(subMessage[5])?null:Double.valueOf(subMessage[5]);
        this.speed = "".equals(subMessage[6])?null:Float.valueOf(subMessage[6]);
        this.lastStopId = "".equals(subMessage[7])?null:Integer.valueOf(subMessage[7]);
        // The names at indexes 1, 3 and 8 are kept as given, so an empty field stays "" rather
        // than null.
        this.lastStopName = subMessage[8];
        this.lastStopSequence ="".equals(subMessage[9])?null:Integer.valueOf(subMessage[9]);
        this.distance = "".equals(subMessage[10])?null:Float.valueOf(subMessage[10]);
        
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

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    /**
     * Null when the server sent an empty latitude field; unboxing that result into a double throws
     * NullPointerException. getLongitude, getSpeed and getDistance behave the same way.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Integer getLastStopId() {
        return lastStopId;
    }

    /**
     * Takes a primitive, so a stop id that parsing left null cannot be set back to null through
     * this setter.
     */
    public void setLastStopId(int lastStopId) {
        this.lastStopId = lastStopId;
    }

    public String getLastStopName() {
        return lastStopName;
    }

    public void setLastStopName(String lastStopName) {
        this.lastStopName = lastStopName;
    }

    public Integer getLastStopSequence() {
        return lastStopSequence;
    }

    /**
     * Same as setLastStopId: the argument is a primitive, so it always stores a non-null value.
     */
    public void setLastStopSequence(int lastStopSequence) {
        this.lastStopSequence = lastStopSequence;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

}

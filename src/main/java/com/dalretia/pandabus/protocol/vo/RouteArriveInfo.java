/*
 * Pairs a route id with the arrival text to display for it. The constructor sets both fields and
 * the setters replace either one. The class is Serializable with a fixed serialVersionUID.
 */
package com.dalretia.pandabus.protocol.vo;

import java.io.Serializable;

public class RouteArriveInfo implements Serializable {

    // 序列化ID
    private static final long serialVersionUID = 4383620629440122367L;
    private int routeId;                // 线路id
    private String arriveInfo;          // 显示到达信息

    public RouteArriveInfo(int routeId, String arriveInfo) {
        this.routeId = routeId;
        this.arriveInfo = arriveInfo;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getArriveInfo() {
        return arriveInfo;
    }

    public void setArriveInfo(String arriveInfo) {
        this.arriveInfo = arriveInfo;
    }

}

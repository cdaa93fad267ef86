/*
 * Parses one ';'-separated string into a key and a stop name, and is serializable so it can be
 * passed around whole.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

public class StopInfo implements Serializable {

    private static final long serialVersionUID = -5408444394204510079L;

    private String key;

    private String stopName;

    public StopInfo() {
    }

    public StopInfo(String stopInfo) {
        if (!Utils.isEmptyString(stopInfo)) {
            // Expects at least two parts. For "12;Main St" the key is "12" and stopName is "Main
            // St", and any later parts are ignored. Input that Utils.isEmptyString accepts leaves
            // both fields null.
            String stopS[] = stopInfo.split(";");
            key = stopS[0];
            stopName = stopS[1];
            System.out.println("key" + key + ",stopName" + stopName);
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
}

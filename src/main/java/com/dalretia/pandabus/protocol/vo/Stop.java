package com.dalretia.pandabus.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The bean which response to each stop message from server.Great majority of the fields are in each message.
 * <br>To be specified, after getLatitude(),getLongitude() and getStopId() has success invoked,and return type is not null or 0,then it means
 * these data are in server message.If return null or 0,then means server not return these fields to client.
 */
public class Stop implements Parcelable, Serializable {
    
    private static final long serialVersionUID = -3693564781574060255L;
    
    /**
     * Stop id in server.
     */
    private int stopId;
    
    /**
     * Stop index in each line's stop list.
     */
    private int index;
    
    /**
     * Stop's name.
     */
    private String stopName;
    
    /**
     * Stop's latitude.
     */
    private double latitude;
    
    /**
     * Stop's longitude.
     */
    private double longitude;
    
    public Stop() {}
    
    /**
     * Expects "index,stopId,stopName,latitude,longitude", for example "3,1024,Park,30.25,120.16".
     * Index comes first, ahead of stopId. Fewer than five fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric number field throws NumberFormatException.
     * A name containing a comma shifts the later fields. Empty input leaves 0, null and 0.0.
     */
    public Stop(String stopInfo) {
        if (!Utils.isEmptyString(stopInfo)) {
            String[] stopDetail = stopInfo.split(",");
            this.index = Integer.valueOf(stopDetail[0]);
            // set stopId
            this.stopId = Integer.valueOf(stopDetail[1]);
            // set stopName
            this.stopName = stopDetail[2];
            // set latitude
            this.latitude = Double.valueOf(stopDetail[3]);
            // set longitude
            this.longitude = Double.valueOf(stopDetail[4]);
        }
    }
    
    /**
     * Stops are separated by ':' and each piece goes through the string constructor, so
     * "1,11,A,30.1,120.1:2,12,B,30.2,120.2" gives two stops in the same order. Null or "" gives an
     * empty list, never null. It reads no field of this instance.
     */
    public List<Stop> createStops(String stops) {
        List<Stop> stopL = new ArrayList<Stop>();
        if (stops != null && !"".equals(stops)) {
            String[] stopD = stops.split(":");
            for (int i = 0; i < stopD.length; i++) {
                Stop stop = new Stop(stopD[i]);
                stopL.add(stop);
            }
        }
        return stopL;
    }
    
    /**
     * id.
     * 
     * @return int stop id if stop has.0 if no this field in server message.
     */
    public int getStopId() {
        return stopId;
    }
    
    public void setStopId(int stopId) {
        this.stopId = stopId;
    }
    
    /**
     * index.
     * 
     * @return int the stop's index if message has.0 if no this field in server message. 
     */
    public int getIndex() {
        return index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * name.
     * 
     * @return String stop's name if stop has.null if no this field in server message.  
     */
    public String getStopName() {
        return stopName;
    }
    
    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
    
    /**
     * latitude.
     * 
     * @return double stop's latitude if stop has.0.0 if no this field in server message.  
     */
    public double getLatitude() {
        return latitude;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    /**
     * longitude.
     * 
     * @return double stop's longitude if stop has.0.0 if no this field in server message.  
     */
    public double getLongitude() {
        return longitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}

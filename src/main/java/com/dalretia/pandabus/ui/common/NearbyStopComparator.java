/*
 * Sorts nearby-stop entries, each a map holding stop info under up and optionally under down.
 * Favourite stops come first, then live stops, which are ordered by distance. The rest fall
 * through arrival-time prefix checks and finally distance.
 */
package com.dalretia.pandabus.ui.common;

import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;

import java.util.Comparator;
import java.util.Map;

public class NearbyStopComparator implements Comparator<Map<String, NearbyStopInfo>> {
    
    @Override
    public int compare(Map<String, NearbyStopInfo> lhs, Map<String, NearbyStopInfo> rhs) {
        
        int result = 1;
        // Both maps must contain up, or the calls below throw NullPointerException; down may be
        // absent.
        NearbyStopInfo ns1 = lhs.get("up");
        NearbyStopInfo ns2 = rhs.get("up");
        
        NearbyStopInfo ns1D = lhs.get("down");
        NearbyStopInfo ns2D = rhs.get("down");
        
        // favourite stops first, then live stops, then by arrival state, then by distance
        if(ns1.isFavStop() && !ns2.isFavStop()){
           return -1;
        }else if(!ns1.isFavStop() && ns2.isFavStop()){
            return result;
        }else if(ns1.isLive() && !ns2.isLive()){
            return -1;
        }else if(!ns1.isLive() && ns2.isLive()){
            return result;
        }else if(ns1.isLive() && ns2.isLive()){
            result = (ns1.getDistance() > ns2.getDistance()) ? 1 : ((ns1.getDistance() < ns2.getDistance()) ? -1:0);
        }else if(ns1D != null && ns2D != null && ns1D.getArrivalTime().startsWith("l") && !ns2D.getArrivalTime().startsWith("l")){
            return -1;
        }else if(ns1D != null && ns2D != null && !ns1D.getArrivalTime().startsWith("l") && ns2D.getArrivalTime().startsWith("l")){
            return result;
        }else if(ns1.getArrivalTime().startsWith("p") && !ns2.getArrivalTime().startsWith("p")){
            return result;
        }else if(!ns1.getArrivalTime().startsWith("p") && ns2.getArrivalTime().startsWith("p")){
            return -1;
        }else if(ns1.getArrivalTime().startsWith("a") && !ns2.getArrivalTime().startsWith("a")){
            return result;
        }else if(!ns1.getArrivalTime().startsWith("a") && ns2.getArrivalTime().startsWith("a")){
            return -1;
        }else{
            // Ties reach here; the nearer distance sorts first, e.g. 120 against 300 gives -1.
            result = (ns1.getDistance() > ns2.getDistance()) ? 1 : ((ns1.getDistance() < ns2.getDistance()) ? -1:0);
        }
        return result;
    }
    
   
}

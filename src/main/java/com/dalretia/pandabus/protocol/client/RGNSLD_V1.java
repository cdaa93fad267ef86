/*
 * Parses route arrival data made of colon-separated groups, each holding a comma-separated route
 * id and arrival text, into RouteArriveInfo entries. toString then lists them with labels.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.utils.Utils;
import com.dalretia.pandabus.protocol.vo.RouteArriveInfo;

import java.util.ArrayList;
import java.util.List;

public class RGNSLD_V1 extends BaseRProtocol_V1 {
    
    private static final long serialVersionUID = 1L;
    /**
     * The list starts empty and each parse call appends to it rather than replacing it, so parsing
     * the same reply twice doubles the entries.
     */
    private List<RouteArriveInfo> arriveInfo = new ArrayList<RouteArriveInfo>();

    @Override
    public void createProtocolWithString(String aStr) {
        if (!Utils.isEmptyString(aStr)) {
            String[] routes = aStr.split(":");
            
            for (int i = 0, length = routes.length; i < length; i++) {
                
                String[] routeInfo = routes[i].split(",");
               
                // "12,3:7,s" gives (12,"3") and (7,"s"). A non-numeric id throws
                // NumberFormatException, and a group without a comma has no routeInfo[1], so
                // indexing throws.
                int routeId = Integer.valueOf(routeInfo[0]);
                String arrive = routeInfo[1];
              
                RouteArriveInfo ai = new RouteArriveInfo(routeId, arrive);
                arriveInfo.add(ai);
                
            }
        }
        
    }
    /**
     * Returns the field itself, so changes made by the caller show up in this object.
     */
    public List<RouteArriveInfo> getRouteArriveInfo() {
        return arriveInfo;
    }
    
    @Override
    public String toString() {
        // Each entry adds a routeId part and an arrive part, and ends with a semicolon; an empty
        // list gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (RouteArriveInfo s: arriveInfo) {
            sb.append("routeId:");
            sb.append(s.getRouteId());
            sb.append(",");
            
            sb.append("arrive:");
            sb.append(s.getArriveInfo());
            sb.append(";");
        }
        return sb.toString();
    }
}

/*
 * Parses a stop list reply. The second semicolon field is a stop count and the third a
 * colon-separated list; each stop is built from that count joined to its own text.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.StopInfo;

import java.util.ArrayList;
import java.util.List;

public class RGSL_V1 extends BaseRProtocol_V1 {
    
    private static final long serialVersionUID = 4877502243865996058L;
    private List<StopInfo> stops;
    
    @Override
    public void createProtocolWithString(String aStr) {
        if (!(aStr == null || "".equals(aStr))) {
            
            String[] msg = aStr.split(";");
            
            // Replies with fewer than three semicolon fields are ignored.
            if (msg.length > 2) {
                String[] gsls = msg[2].split(":");
                
                // "x;2;a:b" gives StopInfo("2;a") and StopInfo("2;b"). "x;3;a:b" leaves stops
                // unchanged, and a non-numeric count throws NumberFormatException.
                if (gsls.length == Integer.parseInt(msg[1])) {
                    stops = new ArrayList<StopInfo>();
                    for (String string : gsls) {
                        stops.add(new StopInfo(msg[1]+";"+string));
                    }
                }
            }
           
        }
    }
    public List<StopInfo> getStops() {
        return stops;
    }
    public void setStops(List<StopInfo> stops) {
        this.stops = stops;
    }
    

}

/*
 * Maps a list position to a drawable or color resource id by cycling through five variants with
 * position modulo 5, so positions 0 and 5 share a look. Each method is independent. The bus, stop
 * and alarm icon sets follow the same index order, so one row's icons match. getAlarmStatus is the
 * exception: it chooses by a type flag instead of by position.
 */
package com.dalretia.pandabus.ui.common;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.enums.NearbyStopCellColor;

public class IconUtils {
    
    public static int getStaticBusIcon(int position) {
        int resId = 0;
        // Java's remainder keeps the sign, so a negative position such as -3 gives -3, matches no
        // case and returns 0, which is not a resource id.
        int i = position % 5;
        
        switch (i) {
            case 0:
                resId = R.drawable.bus_0;
                break;
            case 1:
                resId = R.drawable.bus_1;
                break;
            case 2:
                resId = R.drawable.bus_2;
                break;
            case 3:
                resId = R.drawable.bus_3;
                break;
            case 4:
                resId = R.drawable.bus_4;
                break;
        }
        return resId;
    }

    public static int getBusIcon(int position) {
        
        int resId = 0;
        int i = position % 5;
        
        // The order is green, blue, orange, purple, red; e.g. position 7 gives 7 % 5 = 2, the
        // orange bus.
        switch (i) {
            case 0:
                resId = R.drawable.greenbus;
                break;
            case 1:
                resId = R.drawable.bluebus;
                break;
            case 2:
                resId = R.drawable.orangebus;
                break;
            case 3:
                resId = R.drawable.purplebus;
                break;
            case 4:
                resId = R.drawable.redbus;
                break;
        }
        
        return resId;
    }
   
    
    public static int getAlarmIcon(int position){
    	int resId = 0;
        int i = position % 5;
        
        switch (i) {
            case 0:
                resId = R.drawable.alarm_0;
                break;
            case 1:
                resId = R.drawable.alarm_1;
                break;
            case 2:
                resId = R.drawable.alarm_2;
                break;
            case 3:
                resId = R.drawable.alarm_3;
                break;
            case 4:
                resId = R.drawable.alarm_4;
                break;
        }
        
        return resId;
    }
    
    public static int getAlarmTypeIcon(int position,boolean isReal){
    	int id = 0;
    	int i = position % 5;
    	
    	// isReal picks between two parallel icon sets that use the same five-step cycle.
    	switch(i){
    		case 0:
    			id = isReal?R.drawable.gub_alarm_0:R.drawable.gob_alarm_0;
    			break;
    		case 1:
    			id = isReal?R.drawable.bub_alarm_1:R.drawable.bob_alarm_1;
    			break;
    		case 2:
    			id = isReal?R.drawable.yub_alarm_2:R.drawable.yob_alarm_2;
    			break;
    		case 3:
    			id = isReal?R.drawable.pub_alarm_3:R.drawable.pob_alarm_3;
    			break;
    		case 4:
    			id = isReal?R.drawable.rub_alarm_4:R.drawable.rob_alarm_4;
    			break;
    	}
    	
    	return id;
    }
    
	public static int getAlarmStatus(int type,boolean isSwitcher){
		int id = 0;
		// Only type 1 selects the first pair; every other type, including 0 and negatives, selects
		// the second, and isSwitcher picks within the pair.
		if (type == 1) {
			id = isSwitcher?R.drawable.gub_alarm_0:R.drawable.grub_alarm;
		}else{
			id = isSwitcher?R.drawable.gob_alarm_0:R.drawable.grob_alarm;
		}
		
		return id;
	}
    
    public static  int getStopIcon(int position) {
        
        int icon = 0;
        int i = position % 5;
        // Same index order as getBusIcon, so a stop and a bus at one position share a color.
        switch (i) {
            case 0:
                icon = R.drawable.greenstop;
                break;
            case 1:
                icon = R.drawable.bluestop;
                break;
            case 2:
                icon = R.drawable.orangestop;
                break;
            case 3:
                icon = R.drawable.purplestop;
                break;
            case 4:
                icon = R.drawable.redstop;
                break;
        }
        return icon;
       
    }
    
    public static int  getContentViewBgColor(int position) {
        int color = 0;
        // The enum is looked up by the remainder, so which color each index gets depends on
        // NearbyStopCellColor's mapping, not on the case order here.
        NearbyStopCellColor cellColor = NearbyStopCellColor.valueOf(position % 5);
        switch (cellColor) {
            case BLUE:
                color = R.color.blue;
                break;
            case GREEN:
                color = R.color.green;
                break;
            case ORANGE:
                color = R.color.orange;
                break;
            case PURPLE:
                color = R.color.purple;
                break;
            case RED:
                color = R.color.red;
                break;
        }
        return color;
    }
}

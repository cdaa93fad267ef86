/*
 * Holds a navigation result parsed from one colon-separated server string of 23 fields. The fields
 * cover a start route and stop, an optional middle segment, and an end route and stop. The parsing
 * constructor reads each field by position. Optional numeric fields that arrive empty are stored
 * as -100, while their name fields keep whatever text was sent, possibly "". The no-argument
 * constructor leaves every int at 0 and every String null, for callers that fill the object
 * through setters.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

public class NavigationInfo implements Serializable {
	private static final long serialVersionUID = 3812237449750531626L;
	private int mark;
	private int countStop;				

	private int stopDistance;			
	private int startRouteId;			
	private String startRouteName;		
	private int startRouteType;			
	private String startRouteEndstop;	
	private int startStopId;			
	private String startStopName;		
	private int startDistance;			
	private int startMiddleStopId;		
	private String startMiddleStopName;	
	private int middleDistance;			

	private int endRouteId;				
	private String endRouteName;		
	private int endRouteType;			
	private String endRouteEndstop;		

	private int middleEndStopId;		
	private String middleEndStopName;	

	private int endStopId;				
	private String endStopName;			
	private int endDistance;			

	private int timeMark;				
	/**
	 * Gives an empty object: ints 0 and Strings null, so the -100 markers appear only after
	 * parsing.
	 */
	public NavigationInfo() {

	}

	/**
	 * Field order: 0 mark, 1 countStop, 2 stopDistance, 3 to 9 start route id, name, type and
	 * end-stop name, then start stop id, name and distance. 10 to 12 are the start-middle stop id,
	 * name and middle distance. 13 to 16 are the end route id, name, type and end-stop name. 17
	 * and 18 are the middle-end stop id and name, 19 to 21 the end stop id, name and distance, and
	 * 22 timeMark.
	 */
	public NavigationInfo(String rgni){
		// No name may contain ':', since each ':' starts a new field and every later index would
		// shift. The split has no limit, so trailing empty fields are dropped. Fields 19 to 22 are
		// parsed as required ints, so an empty one among them fails with an exception either way.
		String[] routeInfo = rgni.split(Utils.SUB_MESSAGE_COLON_DELIMITER);
		// mark is assigned directly and the rest go through setters; the setters only store the
		// value, so the effect is the same.
		this.mark=Integer.parseInt(routeInfo[0]);		
		this.setCountStop(Integer.parseInt(routeInfo[1]));		
		this.setStopDistance(Integer.parseInt(routeInfo[2]));			
		this.setStartRouteId(Integer.parseInt(routeInfo[3]));			
		this.setStartRouteName(routeInfo[4]);		
		this.setStartRouteType(Integer.parseInt(routeInfo[5]));			
		this.setStartRouteEndstop(routeInfo[6]);	
		this.setStartStopId(Integer.parseInt(routeInfo[7]));			
		this.setStartStopName(routeInfo[8]);		
		this.setStartDistance(Integer.parseInt(routeInfo[9]));			
		// Empty optional ids and distances become -100. For example, a start-middle stop id of ""
		// gives -100 and "57" gives 57, so -100 marks the value as absent, distinct from the 0 of
		// a default-built object.
		this.setStartMiddleStopId("".equals(routeInfo[10])?-100:Integer.parseInt(routeInfo[10]));		
		this.setStartMiddleStopName(routeInfo[11]);	
		this.setMiddleDistance("".equals(routeInfo[12])?-100:Integer.parseInt(routeInfo[12]));			

		// The end-route block uses the same -100 rule for its id and type. The required ints
		// around it (0 to 3, 5, 7, 9 and 19 to 22) have no empty check and throw
		// NumberFormatException on "".
		this.setEndRouteId("".equals(routeInfo[13])?-100:Integer.parseInt(routeInfo[13]));				
		this.setEndRouteName(routeInfo[14]);		
		this.setEndRouteType("".equals(routeInfo[15])?-100:Integer.parseInt(routeInfo[15]));			
		this.setEndRouteEndstop(routeInfo[16]);		

		this.setMiddleEndStopId("".equals(routeInfo[17])?-100:Integer.parseInt(routeInfo[17]));		
		this.setMiddleEndStopName(routeInfo[18]);	

		// A non-numeric or empty value in field 19, 21 or 22 throws NumberFormatException and
		// leaves no object built.
		this.setEndStopId(Integer.parseInt(routeInfo[19]));				
		this.setEndStopName(routeInfo[20]);			
		this.setEndDistance(Integer.parseInt(routeInfo[21]));			
		this.setTimeMark(Integer.parseInt(routeInfo[22]));
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getCountStop() {
		return countStop;
	}



	public void setCountStop(int countStop) {
		this.countStop = countStop;
	}

	public int getStopDistance() {
		return stopDistance;
	}

	public void setStopDistance(int stopDistance) {
		this.stopDistance = stopDistance;
	}

	public int getStartRouteId() {
		return startRouteId;
	}



	public void setStartRouteId(int startRouteId) {
		this.startRouteId = startRouteId;
	}

	public String getStartRouteName() {
		return startRouteName;
	}



	public void setStartRouteName(String startRouteName) {
		this.startRouteName = startRouteName;
	}

	public int getStartRouteType() {
		return startRouteType;
	}

	public void setStartRouteType(int startRouteType) {
		this.startRouteType = startRouteType;
	}

	public String getStartRouteEndstop() {
		return startRouteEndstop;
	}



	public void setStartRouteEndstop(String startRouteEndstop) {
		this.startRouteEndstop = startRouteEndstop;
	}

	public int getStartStopId() {
		return startStopId;
	} 

	public void setStartStopId(int startStopId) {
		this.startStopId = startStopId;
	}

	public String getStartStopName() {
		return startStopName;
	}



	public void setStartStopName(String startStopName) {
		this.startStopName = startStopName;
	}

	public int getStartDistance() {
		return startDistance;
	}

	public void setStartDistance(int startDistance) {
		this.startDistance = startDistance;
	}

	/**
	 * -100 after parsing when the start-middle stop id field was empty; the same holds for
	 * getMiddleDistance, getEndRouteId, getEndRouteType and getMiddleEndStopId.
	 */
	public int getStartMiddleStopId() {
		return startMiddleStopId;
	}

	public void setStartMiddleStopId(int startMiddleStopId) {
		this.startMiddleStopId = startMiddleStopId;
	}

	/**
	 * Holds the raw field text, so it is "" rather than null when the middle segment is absent in
	 * the parsed string.
	 */
	public String getStartMiddleStopName() {
		return startMiddleStopName;
	}



	public void setStartMiddleStopName(String startMiddleStopName) {
		this.startMiddleStopName = startMiddleStopName;
	}

	public int getMiddleDistance() {
		return middleDistance;
	}

	public void setMiddleDistance(int middleDistance) {
		this.middleDistance = middleDistance;
	}

	public int getEndRouteId() {
		return endRouteId;
	}

	public void setEndRouteId(int endRouteId) {
		this.endRouteId = endRouteId;
	}

	public String getEndRouteName() {
		return endRouteName;
	}

	public void setEndRouteName(String endRouteName) {
		this.endRouteName = endRouteName;
	}

	public int getEndRouteType() {
		return endRouteType;
	}

	public void setEndRouteType(int endRouteType) {
		this.endRouteType = endRouteType;
	}

	public String getEndRouteEndstop() {
		return endRouteEndstop;
	}

	public void setEndRouteEndstop(String endRouteEndstop) {
		this.endRouteEndstop = endRouteEndstop;
	}

	public int getMiddleEndStopId() {
		return middleEndStopId;
	}

	public void setMiddleEndStopId(int middleEndStopId) {
		this.middleEndStopId = middleEndStopId;
	}

	public String getMiddleEndStopName() {
		return middleEndStopName;
	}

	public void setMiddleEndStopName(String middleEndStopName) {
		this.middleEndStopName = middleEndStopName;
	}

	public int getEndStopId() {
		return endStopId;
	}

	public void setEndStopId(int endStopId) {
		this.endStopId = endStopId;
	}

	public String getEndStopName() {
		return endStopName;
	}

	public void setEndStopName(String endStopName) {
		this.endStopName = endStopName;
	}

	public int getEndDistance() {
		return endDistance;
	}

	public void setEndDistance(int endDistance) {
		this.endDistance = endDistance;
	}

	public int getTimeMark() {
		return timeMark;
	}

	public void setTimeMark(int timeMark) {
		this.timeMark = timeMark;
	}

	/**
	 * Each entry is the field name followed directly by its value and a ';'. For example, mark 1
	 * gives "mark1;" and a null name prints as "null". The output is not in the 23-field colon
	 * format the parsing constructor reads, so it cannot be passed back to that constructor.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mark").append(this.mark).append(";");
		sb.append("countStop").append(this.countStop).append(";");
		sb.append("startDistance").append(this.startDistance).append(";");
		sb.append("startMiddleStopId").append(this.startMiddleStopId).append(";");
		sb.append("startMiddleStopName").append(this.startMiddleStopName).append(";");
		sb.append("startRouteId").append(this.startRouteId).append(";");
		sb.append("startRouteEndstop").append(this.startRouteEndstop).append(";");
		sb.append("startRouteName").append(this.startRouteName).append(";");
		sb.append("startRouteType").append(this.startRouteType).append(";");
		sb.append("startStopId").append(this.startStopId).append(";");
		sb.append("startStopName").append(this.startStopName).append(";");
		sb.append("stopDistance").append(this.stopDistance).append(";");
		sb.append("middleDistance").append(this.middleDistance).append(";");
		sb.append("middleEndStopId").append(this.middleEndStopId).append(";");
		sb.append("middleEndStopName").append(this.middleEndStopName).append(";");
		sb.append("endDistance").append(this.endDistance).append(";");
		sb.append("endRouteEndstop").append(this.endRouteEndstop).append(";");
		sb.append("endRouteId").append(this.endRouteId).append(";");
		sb.append("endRouteName").append(this.endRouteName).append(";");
		sb.append("endRouteType").append(this.endRouteType).append(";");
		sb.append("endStopId").append(this.endStopId).append(";");
		sb.append("endStopName").append(this.endStopName).append(";");
		sb.append("stopDistance").append(this.stopDistance).append(";");
		sb.append("timeMark").append(this.timeMark).append(";");

		sb.append("startRouteName").append(this.startRouteName).append(";");
		return sb.toString();
	}
}

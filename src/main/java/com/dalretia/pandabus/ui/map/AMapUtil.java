/*
 * Static helpers for the map screens. They check that a map exists, showing a toast if not; build
 * small HTML snippets (colored text, line breaks, spaces) and turn them into Spanned text; format
 * a distance in meters as a rough km or m string; build and add markers with a chosen icon and
 * anchor; and convert LatLonPoint search coordinates to LatLng map coordinates. The methods are
 * independent and take all their input as arguments.
 */
package com.dalretia.pandabus.ui.map;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.enums.IconAlignOnMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * AMapUtils
 *
 */
public class AMapUtil {
	/**
	 * Color strings for colorFont.
	 */
	public final static String HtmlBlack = "#000000";
	public final static String HtmlGray = "#808080";
	private static SparseArray<Polyline> walkpath;
	private static Marker startMarker;
	private static Marker endMarker;

	/**
	 * Check if Map is ready
	 */
	public static boolean checkReady(Context mContext,
			AMap mAmap) {
		if (mAmap == null) {
			Toast.makeText(mContext,
					mContext.getString(R.string.map_not_ready),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Transfer string to Spanned
	 * 
	 * @param src
	 *            String content
	 * @return Spanned content
	 */
	public static Spanned stringToSpan(String src) {
		// Raw newlines are ignored by HTML parsing, so each one becomes a break tag first; null
		// input gives null.
		return src == null ? null : Html.fromHtml(src.replace("\n", "<br />"));
	}

	/**
	 * String set with color
	 */
	public static String colorFont(String src, String color) {
		StringBuffer strBuf = new StringBuffer();

		// The color is inserted unquoted: colorFont("5 km", HtmlGray) gives "<font color=#808080>5
		// km</font>".
		strBuf.append("<font color=").append(color).append(">").append(src)
				.append("</font>");
		return strBuf.toString();
	}

	public static String makeHtmlNewLine() {
		return "<br />";
	}

	public static String makeHtmlSpace(int number) {
		final String space = "&nbsp;";
		StringBuilder result = new StringBuilder();
		// Zero or a negative count gives an empty string.
		for (int i = 0; i < number; i++) {
			result.append(space);
		}
		return result.toString();
	}

	public static String getFriendlyLength(Context context, int lenMeter) {
		String string = "";
		// Only distances over 1000 m use km with one decimal: 2340 becomes "2.3". Exactly 1000
		// stays in meters.
		if (lenMeter > 1000) {
			float dis = (float) lenMeter / 1000;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr = fnum.format(dis);
			string = context.getResources().getString(R.string.about_km, dstr);
		} else {
			// Integer division rounds down to a multiple of 10: 987 gives 980. Values from 0 to 9
			// would show 0, so they are raised to 10.
			int dis = lenMeter / 10 * 10;
			if (dis == 0) {
				dis = 10;
			}
			string = context.getResources().getString(R.string.about_m, dis + "");
		}
		return string;
	}

	public static boolean IsEmptyOrNullString(String s) {
		// A string of only whitespace counts as empty.
		if ((s == null) || (s.trim().length() == 0)) {
			return true;
		}
		return false;
	}

	public static void clearMap(AMap mapView, Context context) {
		// Removes everything drawn on this map, including markers and lines added by other
		// classes.
		mapView.clear();
	}
	
	public static void removeMarkers(List<Marker> markers) {
		for(Marker m:markers) {
			m.remove();
		}
	}
	
	public static MarkerOptions createMarkerOption(LatLng latLng, String title, String subTitle, int resource,IconAlignOnMap align){
		MarkerOptions mOptions = new MarkerOptions();
		mOptions.position(latLng);
		mOptions.title(title).snippet(subTitle).perspective(true).draggable(false);
		// Resource id 0 means no drawable was given, so the library's default pin is used.
		if(resource != 0) {
			mOptions.icon(BitmapDescriptorFactory.fromResource(resource));
		} else {
			mOptions.icon(BitmapDescriptorFactory.defaultMarker());
		}
		
		// The anchor is the point of the icon, as fractions of its width and height, placed on the
		// position; BOTTOM puts the icon's bottom center on the point. A value not listed leaves
		// the library's default anchor.
		switch(align) {
			case BOTTOM:
				mOptions.anchor(0.5f, 1.0f);
				break;
			case CENTER:
				mOptions.anchor(0.5f, 0.5f);
				break;
			case TOP:
				mOptions.anchor(0.5f, 0.0f);
				break;
		}
		
		return mOptions;
	}

	public static Marker addMarker(Context context, AMap aMap, LatLng latLng,
			String title, String define, int resId) {
		// Unlike createMarkerOption, this always centers the icon and requires a real drawable id.
		return aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.5f)
				.title(title)
				.snippet(define)
				.icon(BitmapDescriptorFactory.fromResource(resId)));
	}

	/**
	 * Keeps the order of the points, so a route shape stays in sequence.
	 */
	public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
		ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
		for (LatLonPoint point : shapes) {
			lineShapes.add(AMapUtil.PointConvert(point));
		}
		return lineShapes;
	}

	public static LatLng PointConvert (LatLonPoint latLonPoint){
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	


}

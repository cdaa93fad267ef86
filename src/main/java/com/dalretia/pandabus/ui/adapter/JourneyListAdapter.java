/*
 * Builds rows for journey planner results, each showing either one route (direct) or two routes
 * with a transfer (journey), plus a sentence with stop count and walking distance. The constructor
 * measures icon widths once in calculate to find how much horizontal space is left for route
 * names. getView then fills a row from a NavigationInfo via fillItem or, when the first list entry
 * is null, shows a walking-only row via showSingleItem. Styled description text is cached per
 * position in map.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.vo.NavigationInfo;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourneyListAdapter extends BaseAdapter {

	private Context context;
	private List<NavigationInfo> rgniList;
	private int directLeft, journeyLeft;
	/**
	 * margin and busMargin are in dp and scaled by density before use; deviation is added to one
	 * route name length when splitting space.
	 */
	private final int margin = 10, busMargin = 2, deviation = 1;
	private int descriptionWidth;
	private int currentPosition;
	private float density;
	private Resources resources;

	/**
	 * Cache of built description spans keyed by row position; entries are added in fillItem and
	 * never removed by this class.
	 */
	private Map<Integer, SpannableStringBuilder> map;

	public JourneyListAdapter(Context context,
			List<NavigationInfo> rgniList, int validateWidth, float density) {
		currentPosition = -1;
		this.context = context;
		this.rgniList = rgniList;
		this.resources = context.getResources();
		this.density = density;
		// Example: validateWidth 720 and density 2.0 give 720 - 20 - 20 = 680 pixels for the
		// description.
		descriptionWidth = validateWidth - (int) Math.ceil(margin * this.density)
				- (int) (margin * this.density);
		map = new HashMap<Integer, SpannableStringBuilder>();
		
		calculate(validateWidth);
	}

	private void calculate(int validateWidth) {

		Resources resources = this.context.getResources();
		int w_men = resources.getDrawable(R.drawable.navi_people)
				.getIntrinsicWidth(), w_arrow = resources.getDrawable(
				R.drawable.navi_detail_arrow).getIntrinsicWidth(), w_bus = resources
				.getDrawable(R.drawable.navi_bus).getIntrinsicWidth();

		int m_margin = (int) (margin * this.density);
		int m_bus_margin = (int) (busMargin * this.density);

		// Width of the fixed parts of a direct row: two walking icons, two arrows, one vehicle
		// icon and their margins; a journey row adds one more arrow, vehicle icon and margins.
		int directWidth = w_men * 2 + w_arrow * 2 + w_bus + m_margin * 5
				+ m_margin / 2 + m_bus_margin * 2;
		int journeyWidth = directWidth + w_arrow + w_bus + m_margin * 3
				+ m_bus_margin * 2;

		// What remains after the icons is the width available to route name text, used as a max
		// width in fillItem.
		this.directLeft = validateWidth - directWidth;
		this.journeyLeft = validateWidth - journeyWidth;
	}

	@Override
	public int getCount() {
		return rgniList.size();
	}

	@Override
	public Object getItem(int position) {
		return rgniList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updatePosition(int position) {
		this.currentPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.journey_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.item_first_arrow = (ImageView) convertView
					.findViewById(R.id.item_first_arrow);
			holder.item_first_bus = (ImageView) convertView
					.findViewById(R.id.item_first_bus);
			holder.item_first_route_name = (TextView) convertView
					.findViewById(R.id.item_first_route_name);
			holder.item_second_arrow = (ImageView) convertView
					.findViewById(R.id.item_second_arrow);
			holder.item_second_bus = (ImageView) convertView
					.findViewById(R.id.item_second_bus);
			holder.item_second_route_name = (TextView) convertView
					.findViewById(R.id.item_second_route_name);
			holder.item_third_arrow = (ImageView) convertView
					.findViewById(R.id.item_third_arrow);
			holder.item_second_men = (ImageView) convertView
					.findViewById(R.id.item_second_men);
			holder.item_journey_descrition = (TextView) convertView
					.findViewById(R.id.item_journey_descrition);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null first entry selects the walking-only row, which is drawn without route icons.
		if (this.rgniList.get(0) != null) {
			for (int i = 0; i < rgniList.size(); i++) {
				fillItem(holder, position);
			}
		} else {
			this.showSingleItem(holder);
		}

		return convertView;
	}

	private void fillItem(final ViewHolder holder, final int index) {
		NavigationInfo rgni = rgniList.get(index);

		final String startRouteName = rgni.getStartRouteName();

		holder.item_first_route_name.setText(startRouteName);

		// Route type 1 shows the bus icon; any other value shows the metro icon.
		if (rgni.getStartRouteType() == 1) {
			holder.item_first_bus.setBackgroundResource(R.drawable.navi_bus);

		} else {
			holder.item_first_bus.setBackgroundResource(R.drawable.navi_metro);
		}

		if (rgni.getMark() == 1) {
			// Journey

			// item_first_route_name
			final String endRouteName = rgni.getEndRouteName();
			int startLength = startRouteName.length();
			int endLength = endRouteName.length();

			// Adding deviation to the shorter name gives it slightly more than its share; when
			// lengths are equal the start name gets it.
			if (startLength > endLength) {
				endLength += deviation;
			} else {
				startLength += deviation;
			}
			// Integer split of journeyLeft by length: start "12" (2) and end "345A" (4) become 3
			// and 4, so with journeyLeft 300 the first name gets 300*3/7 = 128 and the second
			// 300*4/7 = 171.
			holder.item_first_route_name.setMaxWidth(this.journeyLeft * startLength
					/ (startLength + endLength));

			// arrow
			holder.item_second_arrow.setVisibility(View.VISIBLE);

			// bus type
			if (rgni.getEndRouteType() == 1) {
				holder.item_second_bus.setBackgroundResource(R.drawable.navi_bus);

			} else {
				holder.item_second_bus
						.setBackgroundResource(R.drawable.navi_metro);
			}

			holder.item_second_bus.setVisibility(View.VISIBLE);
			holder.item_second_route_name.setVisibility(View.VISIBLE);

			// item_second_route_name
			holder.item_second_route_name.setMaxWidth(this.journeyLeft * endLength
					/ (startLength + endLength));
			holder.item_second_route_name.setText(endRouteName);

		} else {
			// Direct

			// item_first_route_name
			holder.item_first_route_name.setMaxWidth(this.directLeft);

			// arrow
			holder.item_second_arrow.setVisibility(View.GONE);

			// bus type
			holder.item_second_bus.setVisibility(View.GONE);
			// With the second arrow, vehicle and name hidden, a direct row has one route name,
			// which was given all of directLeft as its max width.
			holder.item_second_route_name.setVisibility(View.GONE);
		}

		// Description
		final String direct = resources.getString(R.string.direct_sentence);
		final String planner = resources.getString(R.string.journey_sentence);
		final String walkSentence = resources
				.getString(R.string.walk_distance_sentence);

		final int distance = rgni.getStartDistance()
				+ rgni.getMiddleDistance() + rgni.getEndDistance();

		StringBuilder sbld = new StringBuilder();
		// The "@" in the chosen sentence is replaced by the stop count, then the walk sentence's
		// "@" by the text getAboutDistance makes from the summed start, middle and end distances.
		sbld.append(rgni.getMark() == 1 ? planner.replace("@",
				String.valueOf(rgni.getCountStop())) : direct.replace("@",
				String.valueOf(rgni.getCountStop())));
		sbld.append(walkSentence.replace("@",
				JourneyPlannerHelper.getAboutDistance(resources, distance, true, false)));

		// The plain sentence must be set before buildSpan, which is handed this TextView.
		holder.item_journey_descrition.setText(sbld.toString());

		// The span is built only the first time a position is shown; later binds of that position
		// reuse the cached one.
		if (map.get(index) == null) {
			SpannableStringBuilder ssb = JourneyPlannerHelper.buildSpan(context, holder.item_journey_descrition, -1, 
					this.descriptionWidth);
			map.put(index, ssb);
		}
		
		holder.item_journey_descrition.setText(map.get(index));
	}

	private void showSingleItem(ViewHolder holder) {
		holder.item_first_arrow.setVisibility(View.GONE);
		holder.item_first_bus.setVisibility(View.GONE);
		holder.item_third_arrow.setVisibility(View.GONE);
		holder.item_second_men.setVisibility(View.GONE);
		holder.item_first_route_name.setVisibility(View.GONE);
		holder.item_second_arrow.setVisibility(View.GONE);
		holder.item_second_bus.setVisibility(View.GONE);
		holder.item_second_route_name.setVisibility(View.GONE);

		final String walkSentence = resources
				.getString(R.string.walk_distance_sentence);

		// Walking distance is the value Utils.getDistanceByLocation returns for the stored foot
		// start and end points, truncated by the int cast.
		int distance = (int) Utils.getDistanceByLocation(
				JourneyPlannerHelper.getFootStartLatLng().getLatitude(), JourneyPlannerHelper
						.getFootStartLatLng().getLongitude(), JourneyPlannerHelper
						.getFootEndLatLng().getLatitude(), JourneyPlannerHelper
						.getFootEndLatLng().getLongitude());

		String distanceSentence = walkSentence.replace("@", JourneyPlannerHelper
				.getAboutDistance(resources, distance, true, false));

		String arriveSentence = resources.getString(R.string.arrive);
		// Only the text before the first ";" of the "to" entry is used as the destination address.
		String address = JourneyPlannerHelper.getSwitcher().get("to").split(";")[0];

		holder.item_journey_descrition.setText(distanceSentence + "，"
				+ arriveSentence + address);
		
		// The plain text is replaced by a span built from it, sized to descriptionWidth.
		holder.item_journey_descrition.setText(JourneyPlannerHelper.buildSpan(
				this.context, holder.item_journey_descrition, -1, descriptionWidth));
	}

	class ViewHolder {
		ImageView item_first_arrow;
		ImageView item_first_bus;
		TextView item_first_route_name;
		ImageView item_second_arrow;
		ImageView item_second_bus;
		TextView item_second_route_name;
		ImageView item_third_arrow;
		ImageView item_second_men;
		TextView item_journey_descrition;
	}

}

/*
 * Fills a fixed-shape menu for picking a location: rows 0 and 1 carry search and location icons,
 * row 2 is a non-clickable header, and rows 3 to 5 show history entries. Labels come from the
 * supplied string list, while icons, backgrounds and text colour are chosen purely by row index in
 * initItems. setData swaps the list without notifying, so the caller must trigger a redraw.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;

import java.util.List;

public class ChangeLocationAdapter extends BaseAdapter {

	private List<String> list;

	private Context context;

	public ChangeLocationAdapter(Context context, List<String> list) {

		this.context = context;
		this.list = list;

	}

	@Override
	public boolean isEnabled(int position) {
		// Row 2 is the header, so it cannot be selected; every other row keeps BaseAdapter's
		// default.
		if (position == 2) {
			return false;
		}
		return super.isEnabled(position);
	}

	public int getCount() {
		return list.size();
	}

	public void setData(List<String> list) {
		this.list = list;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView image;
		TextView item;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.change_location_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) convertView
					.findViewById(R.id.location_item);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.cl_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		initItems(position, convertView, viewHolder);

		return convertView;
	}

	private void initItems(int position, View convertView, ViewHolder viewHolder) {
		// Positions above 5 match no case and leave id at 0, which clears the row background.
		int id = 0;
		// White is reset on every bind because a recycled view may have been the black header row.
		viewHolder.item.setTextColor(Color.WHITE);

		viewHolder.item.setText(list.get(position));
		switch (position) {
		case 0:
			id = R.drawable.cl_cell_0;
			viewHolder.image.setImageResource(R.drawable.cl_search);
			viewHolder.image.setVisibility(View.VISIBLE);
			break;
		case 1:
			id = R.drawable.cl_cell_1;
			viewHolder.image.setImageResource(R.drawable.cl_location);
			viewHolder.image.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.item.setTextColor(Color.BLACK);
			id = R.drawable.cl_cell_header;
			viewHolder.image.setVisibility(View.INVISIBLE);
			break;
		case 3:
			id = R.drawable.cl_cell_2;
			viewHolder.image.setImageResource(R.drawable.cl_history_loc);
			viewHolder.image.setVisibility(View.VISIBLE);
			break;
		case 4:
			id = R.drawable.cl_cell_3;
			viewHolder.image.setImageResource(R.drawable.cl_history_loc);
			viewHolder.image.setVisibility(View.VISIBLE);
			break;
		case 5:
			id = R.drawable.cl_cell_4;
			viewHolder.image.setImageResource(R.drawable.cl_history_loc);
			viewHolder.image.setVisibility(View.VISIBLE);
			break;
		}
		// Background
		viewHolder.item.setBackgroundResource(android.R.color.transparent);
		// The row takes the cell drawable chosen above; the text view was made transparent just
		// before so that this drawable shows through behind the label.
		convertView.setBackgroundResource(id);
	}

}

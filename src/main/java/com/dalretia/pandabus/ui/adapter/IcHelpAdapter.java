/*
 * Renders help text lines as TextViews built in code, with no layout file. Each string picks its
 * own style: "0:Title" becomes a title row with an arrow icon, any other "prefix:text" becomes an
 * item row, and a string without a colon becomes a plain padded row.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IcHelpAdapter extends ArrayAdapter<String> {
	private Context context;
	private List<String> data;

	public IcHelpAdapter(Context context, int textViewResourceId,
			List<String> data) {
		super(context, textViewResourceId);
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public String getItem(int position) {
		return data.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(context);
		}
		TextView t = (TextView) convertView;
		String item = data.get(position);
		// Only the part after the first colon is shown; for "0:Cards:x" the split gives ["0",
		// "Cards", "x"] and "Cards" is displayed.
		if (item.contains(":")) {
			String[] items = TextUtils.split(item, ":");
			t.setText(items[1]);
			if ("0".equals(items[0])) {// 标题
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.ic_label_arrow);
				// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds
				// variant, draws nothing for a drawable with empty bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				t.setCompoundDrawablePadding(30);
				t.setCompoundDrawables(drawable, null, null, null);
				t.setTextSize(15);
				t.setBackgroundResource(R.drawable.ic_help_device_title_bg);
			} else {
				t.setTextSize(18);
				// The arrow is cleared here because a recycled view may have been a title row.
				t.setCompoundDrawables(null, null, null, null);
				t.setBackgroundResource(R.drawable.ic_help_device_item_bg);
				t.setTextColor(context.getResources().getColor(R.color.white));
			}
		} else {
			t.setText(item);
			t.setCompoundDrawables(null, null, null, null);
			t.setPadding(30, 0, 0, 0);
			t.setTextColor(context.getResources().getColor(R.color.white));
			t.setTextSize(16);
			t.setBackgroundResource(R.drawable.listview_bg);
		}
		t.setGravity(Gravity.CENTER_VERTICAL);
		return convertView;
	}

	@Override
	public void sort(Comparator<? super String> comparator) {
		Collections.sort(data, comparator);
		notifyDataSetChanged();
	}

}

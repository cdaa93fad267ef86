/*
 * Shows a list of text records, each split on ';' into a title and an optional second line.
 * getCount and getView read only the records list given here or to updateAdapterData, while
 * getItem and sort pass straight through to ArrayAdapter's own storage.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.vo.FavoriteStop;

import java.util.Comparator;
import java.util.List;

public class NfcItemAdapter extends ArrayAdapter<FavoriteStop> {

	private List<String> records;
	private LayoutInflater listContainer; // 视图容器
	
	public NfcItemAdapter(Context context, int textViewResourceId, 
			List<String> records) {
		super(context, textViewResourceId);
		this.records = records;
		listContainer = LayoutInflater.from(context);
	}
	
	/**
	 * Unlike the other adapters here, this one notifies the list itself after swapping the
	 * records.
	 */
	public void updateAdapterData(List<String> records) {
		this.records = records;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public FavoriteStop getItem(int position) {
		return super.getItem(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = listContainer.inflate(R.layout.nfc_charge_item, null);

			holder.title = ((TextView) convertView
					.findViewById(R.id.nfc_title));
			holder.date = (TextView) convertView.findViewById(R.id.nfc_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String record = records.get(position);
		// For example "A;B" shows title "A" with "B" below it. A record with no ';' shows only its
		// title, and the second line is hidden.
		String[] items = TextUtils.split(record, ";");
		if (items.length > 0) {
			holder.title.setText(items[0]);
		}
		
		if (items.length > 1) {
			holder.date.setText(items[1]);
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	public void sort(Comparator<? super FavoriteStop> comparator) {
		super.sort(comparator);
	}
	
	public final class ViewHolder {
		public TextView title;
		public TextView date;
	}

}

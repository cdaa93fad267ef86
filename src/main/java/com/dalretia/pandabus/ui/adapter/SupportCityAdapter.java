/*
 * Backs a city picker list that shows hot cities first and then the other cities grouped by the
 * first letter of their English name, with a header above row 0 and above each row where that
 * letter changes. The rows come from cityList, which setCityList replaces with a full list and
 * filterSupportCity with search results; the flag each one sets decides the wording of row 0's
 * header. getCount, getItem and getView all read cityList, so they agree after a swap, and neither
 * setter refreshes the view itself. getPositionForSection turns a side-index character into the
 * row to jump to.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.vo.SupportCity;

import java.util.List;
import java.util.Locale;

public class SupportCityAdapter extends ArrayAdapter<SupportCity> implements SectionIndexer{

	private Context context;
	private List<SupportCity> cityList;
	private List<SupportCity> hotCityList;
	/**
	 * True only while cityList holds search results, so row 0's header reads as a search heading
	 * instead of the hot city heading.
	 */
	private boolean filtered = false;
	public SupportCityAdapter(Context context, int textViewResourceId,
			List<SupportCity> objects,List<SupportCity> hotCity) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.cityList = objects;
		this.hotCityList = hotCity;
        this.filtered = false;
	}
	
	/**
	 * Shows a full list again and clears the search flag so row 0 gets the hot city heading.
	 */
	public void setCityList(List<SupportCity> cityList) {
        this.filtered = false;
	    this.cityList = cityList;
	}

    /**
     * Shows search results; the list must still be sorted by enCityName for the letter headers to
     * group correctly.
     */
    public void filterSupportCity(List<SupportCity> cityList) {
        this.cityList = cityList;
        this.filtered = true;
    }
	
	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public SupportCity getItem(int position) {		
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are positions, so an ID stays valid only until the list is swapped.
		return position;

	}
	@Override	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;		
		// Only a new row is inflated and looked up; a recycled row reuses the views cached in its
		// tag by the ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.change_city_item, null);
			// 获得控件对象实例
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			holder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SupportCity city = cityList.get(position);

		// Row 0 always shows a header, because no earlier row exists to compare with.
		if (position == 0) {
			holder.tvLetter.setVisibility(View.VISIBLE);
            if(filtered){
                holder.tvLetter.setText(context.getString(R.string.search_city));
            }
            else{
                holder.tvLetter.setText(context.getString(R.string.hot_city_long));
            }
		} else {
			// A letter header appears only when the first character of enCityName differs from the
			// previous row's, or the previous row is a hot city. The list must therefore be sorted by
			// enCityName. Example: "Beijing" after "Anqing" shows "B", but "Baoding" after "Beijing"
			// shows none. An empty enCityName throws at charAt(0).
			String lastCatalog = String.valueOf(cityList.get(position-1).getEnCityName().charAt(0));
			String cityChar = String.valueOf(city.getEnCityName().charAt(0));
			// Hot city rows never show a letter, since they sit under the row 0 heading.
			if(city.isHotCity()){
				holder.tvLetter.setVisibility(View.GONE);
			}
			else{
				if (cityChar.equals(lastCatalog) && !cityList.get(position-1).isHotCity()) {
					holder.tvLetter.setVisibility(View.GONE);
				} 
				else {
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(cityChar.toUpperCase(Locale.getDefault()));
				}
			}
		}
		holder.tvTitle.setText(city.getCityName());
		return convertView;
	}

	/**
	 * Caches the header and title views of one row so findViewById runs only when the row is
	 * inflated.
	 */
	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// The index characters '!', '#' and '*' map to the fixed rows 0, 1 and 2 instead of to a
		// letter.
		if(section == '!'){
			return 0;
		}
		if(section == '#'){
			return 1;
		}
		if(section == '*'){
			return 2;
		}

		// Hot cities are skipped so a letter jumps into the alphabetical part. Example: if the
		// first non-hot city starting with 'B' is at index 5, section 'B' returns 6.
		for (int i = 0; i < getCount(); i++) {
			SupportCity city = getItem(i);
			if(city.isHotCity())continue;
			String l = city.getEnCityName();
			char firstChar = l.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section) {
				return i+1;
			}
		}
		// -1 means no city starts with that letter.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}

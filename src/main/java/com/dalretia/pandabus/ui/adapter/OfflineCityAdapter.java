/*
 * Lists cities for offline map download with a pinyin letter header, size and download state per
 * row. Header rows are those whose name matches either of two resource labels, and they show only
 * a title. Each position's view is built once, stored in views and returned as is on later calls.
 * A row whose city has an entry in the cache map is replaced by that entry's own view. Recycling
 * is turned off through getItemViewType so cached views are never handed to other positions.
 * Fast-scroll lookup is given by getPositionForSection, which scans the rows that have not started
 * downloading.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.OfflineMapDownloadUtil;
import com.dalretia.pandabus.ui.vo.DownCityWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OfflineCityAdapter extends ArrayAdapter<DownCityWrapper> implements SectionIndexer {

	private List<DownCityWrapper> citys;
	private LayoutInflater listContainer;
	/**
	 * One cached row view per position, sized from the list given to the constructor or to update;
	 * positions index directly into this array.
	 */
	private View[] views;
	private Context context;
	/**
	 * Maps a city name to a download helper whose view stands in for that city's row; may be null.
	 */
	private Map<String, OfflineMapDownloadUtil> cache;
	/**
	 * Two header labels read from resources; a row whose city name equals either is drawn as a
	 * section title, not a city.
	 */
	private String offline;
	private String allCity;
	/**
	 * Locale.US fixes '.' as the decimal separator, so the formatted size can be read back by
	 * Float.parseFloat even when the device locale writes decimals with a comma.
	 */
	private DecimalFormat df;

	public OfflineCityAdapter(Context context, int resource, 
			List<DownCityWrapper> list, Map<String, OfflineMapDownloadUtil> cache) {
		super(context, resource, list);
		this.citys = list;
		this.views = new View[citys.size()];
		this.context = context;
		this.cache = cache;
		listContainer = LayoutInflater.from(context);
		this.offline = this.context.getResources().getString(R.string.downloaded_city);
		this.allCity = this.context.getResources().getString(R.string.undownload_city);
		df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
	}
	
	/**
	 * Resets the view cache to the new list's size so old views are not reused. It does not notify
	 * the list.
	 */
	public void update(List<DownCityWrapper> list, Map<String, OfflineMapDownloadUtil> cache) {
		this.citys = list;
		this.cache = cache;
		this.views = new View[citys.size()];
	}
	
	public int getCount() {
		return citys.size();
	}

	public DownCityWrapper getItem(int position) {
		return citys.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.offline_city_item, null);
			
			holder.rl_can_down = (RelativeLayout) convertView.findViewById(R.id.rl_can_down);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.downloadBar = (ProgressBar) convertView.findViewById(R.id.downloadBar);
			holder.downloadBtn = (ImageButton) convertView.findViewById(R.id.downloadBtn);
			holder.rl_down_hide = (RelativeLayout) convertView.findViewById(R.id.rl_down_hide);
			holder.offline_hide_title = (TextView) convertView.findViewById(R.id.offline_hide_title);
			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.size = (TextView) convertView.findViewById(R.id.downloadSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DownCityWrapper item = citys.get(position);
		// Converts bytes to megabytes rounded to one decimal; for example 5,452,595 bytes is about
		// 5.19999 MB, formatted "5.2" and parsed to 5.2.
		float totalSize = Float.parseFloat(df.format(item.getDownCity().getSize()*1.0/1024/1024));
		String cityName = item.getDownCity().getCity();
		
		// Once a position has a view it is returned unchanged and never rebound. This works
		// together with getItemViewType keeping every row out of the list's recycling.
		if (views[position] != null) {
			return views[position];
		}
		
		// A city with a download helper shows the helper's view in place of this row, with its
		// letter header hidden, and that view becomes the cached view for the position.
		if (cache != null) {
			OfflineMapDownloadUtil managerCache = cache.get(cityName);
			if (managerCache != null) {
				holder.letter.setVisibility(View.GONE);
				View managerView = managerCache.getView();
				((TextView)managerView.findViewById(R.id.letter)).setVisibility(View.GONE);
				holder.downloadBtn.setTag(R.string.download_key1, managerView);
				views[position] = managerCache.getView();
				return managerView;
			}
		}
		
		// The button's tags carry this row's data for code that reads them: key0 the city name,
		// key2 the size in MB, key1 the row view and key4 the version. Key3 is set below to the
		// download state.
		holder.downloadBtn.setTag(R.string.download_key0, cityName);
		holder.downloadBtn.setTag(R.string.download_key2, totalSize);
		holder.downloadBtn.setTag(R.string.download_key1, convertView);
		holder.downloadBtn.setTag(R.string.download_key4, item.getDownCity().getVersion());
		
		if (cityName.equals(offline) || cityName.equals(allCity)) {
			holder.rl_can_down.setVisibility(View.GONE);
			holder.rl_down_hide.setVisibility(View.VISIBLE);
			holder.offline_hide_title.setText(cityName);
			holder.letter.setVisibility(View.GONE);
		} else {
			// A letter header appears only when the first pinyin letter differs from the previous
			// row's; for example "beijing" after "anshan" shows "B", and a second "b…" row shows
			// none.
			String lastCatalog = citys.get(position-1).getPinYin().substring(0,1);
			String currentCatalog = item.getPinYin().substring(0,1);
			
			if(currentCatalog.equals(lastCatalog)){
				holder.letter.setVisibility(View.GONE);
			} else {
				holder.letter.setVisibility(View.VISIBLE);
				holder.letter.setText(currentCatalog.toUpperCase());
			}
	
			holder.rl_can_down.setVisibility(View.VISIBLE);
			holder.rl_down_hide.setVisibility(View.GONE);
	
			holder.cityName.setText(cityName);
			holder.size.setText(totalSize + "M");
			
			// 对不同状态城市下载的处理
			if (item.getCompleted() == 100) {
				if (item.isUpdate()) {
					holder.downloadBtn.setImageResource(R.drawable.download_update);
					holder.downloadBtn.setTag(R.string.download_key3, -1);
				} else {
					holder.downloadBtn.setImageResource(R.drawable.download_check); // 设置按钮的图片--完成
					holder.downloadBtn.setTag(R.string.download_key3, 1);			// 下载状态
				}
				holder.letter.setVisibility(View.GONE);
				holder.downloadBar.setVisibility(View.GONE);
			} else if (item.getCompleted() > 0 && item.getCompleted() < 100) {
				holder.letter.setVisibility(View.GONE);
				holder.downloadBar.setProgress(item.getCompleted());
				// Shows downloaded over total; for example 40 percent of 5.2 gives 2.08, shown as
				// "2.1M/5.2M".
				holder.size.setText(df.format(item.getCompleted()*totalSize*1.0/100) + "M/" + totalSize + "M");
				holder.downloadBtn.setTag(R.string.download_key3, 0);	// 下载状态
				holder.downloadBtn.setImageResource(R.drawable.download_start);
				holder.downloadBar.setVisibility(View.VISIBLE);
			} else {
				holder.downloadBtn.setImageResource(R.drawable.download_button); // 没有下载--选择图片
				holder.downloadBtn.setTag(R.string.download_key3, -1);	// 下载状态
				holder.downloadBar.setVisibility(View.GONE);
			}
		}

		if (views[position] == null) {
			views[position] = convertView;
		}
		
		return convertView;
	}

	/**
	 * Rows are never recycled, so the list never hands one row's cached view to another position.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Marking every position as ignored keeps ListView from recycling rows, which the per-position
	 * views cache relies on.
	 */
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public final class ViewHolder {
		public TextView cityName;
		public ProgressBar downloadBar;
		public ImageButton downloadBtn;
		public TextView offline_hide_title;
		public RelativeLayout rl_can_down;
		public RelativeLayout rl_down_hide;
		public TextView letter;
		public TextView size;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * '!' and '*' map to the fixed positions 0 and 1. Any other section index is matched against
	 * the upper-cased first pinyin letter of rows with a completed value of 0 or less; for example
	 * 'C' returns the first such row starting with "c". The result is -1 if none match.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex == '!')
			return 0;
		
		if (sectionIndex == '*')
			return 1;
		
		// 在未下载的城市中查找拼音首字母匹配的位置
		for (int index = 0; index < this.getCount(); index++) {
			DownCityWrapper downCity = this.getItem(index);
            if (downCity.getCompleted() > 0)
                    continue;
            String l = downCity.getPinYin();
            char firstChar = l.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == sectionIndex)
                    return index;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}

/*
 * Lists the cities available for offline maps from the AMap OfflineMapManager, split into cities
 * recorded in the local download database and the rest, with each part sorted by pinyin and
 * introduced by a heading row, below a search bar added as the list header. getAllCities builds
 * that list in place and calls insertDivider to add the headings. searchCityLike and
 * refreshCitiesList rebuild the list and replace the adapter. OfflineMapDownloadUtil.citiesStatus,
 * a static map from city name to its active downloader, is shared by the adapter, the row download
 * buttons, the long-press clear dialog and onPause, which saves the progress of every entry in it.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dalretia.pandabus.ui.adapter.OfflineCityAdapter;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.HanYuPInYinUtils;
import com.dalretia.pandabus.ui.common.OfflineMapDownloadUtil;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.DownCityDbUtil;
import com.dalretia.pandabus.ui.vo.DownCityWrapper;
import com.dalretia.pandabus.ui.vo.DownloadCity;
import com.dalretia.pandabus.widget.ExitDialog;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.OfflineSideBar;
import com.dalretia.pandabus.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class OfflineMapActivity extends BaseActivity {
    /**
     * Compared against both editor action ids and raw key codes in the search bar listeners,
     * alongside SEND.
     */
    private static final int NEXT = 20;
    private OfflineMapDownloadUtil omdu;
    private OfflineCityAdapter offlineCityAdapter;
    private ListView lv_offline_city;
    private OfflineSideBar offline_sideBar;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private View head;
    private EditText et_offline_search;
    private static final int SEND = 66;
    /**
     * Heading labels read from string resources. A row whose city name equals one of them is a
     * heading, so getAllCities, the empty search and the long-press handler use these values to
     * skip such rows.
     */
    private String offline;
    private String allCity;
    /**
     * Full list shown on first load. getAllCities fills it in place, and searchCityLike filters
     * from it, so it keeps its heading rows between rebuilds.
     */
    private List<DownCityWrapper> allCities = new ArrayList<DownCityWrapper>();
    /**
     * The list last rebuilt by getAllCities. Long-press positions index into it after subtracting
     * the header row.
     */
    private List<DownCityWrapper>currentCities;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. lv_offline_city and offline_sideBar are
        // used right after it but are assigned only in findViews, so they must already be set when
        // super.onCreate returns.
        setContentView(R.layout.offline_map);
        super.onCreate(savedInstanceState);
        super.addMenuButton(null, R.id.rl_offline_map);

        // allCities starts empty and is allCities itself, so this takes the else branch of
        // getAllCities and loads every offline city.
        getAllCities(allCities);
		offlineCityAdapter = new OfflineCityAdapter(this,
				0, allCities,
				OfflineMapDownloadUtil.citiesStatus);
		lv_offline_city.setAdapter(offlineCityAdapter);

        offline_sideBar.setListView(lv_offline_city);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initialVariable() {
        offline = getString(R.string.downloaded_city);
        allCity = getString(R.string.undownload_city);
    }

    @Override
    protected void findViews() {
        lv_offline_city = (ListView) findViewById(R.id.lv_offline_city);
        offline_sideBar = (OfflineSideBar) findViewById(R.id.offline_sideBar);
        SideBar.setContext(this);
        // Letter bubble handed to the side bar through setTextView. It starts invisible, is
        // attached as its own window in onResume and is removed in onPause.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        mDialogText.setTypeface(Session.face);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        head = LayoutInflater.from(this).inflate(
                R.layout.offline_city_searchbar, null);
        et_offline_search = (EditText) head
                .findViewById(R.id.et_offline_search);
        // Because the search bar is the list header, every list position is one more than its
        // index in currentCities.
        lv_offline_city.addHeaderView(head);
        mDialogText.setVisibility(View.INVISIBLE);
        offline_sideBar.setTextView(mDialogText);
        
        et_offline_search
		.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search runs on SEND, NEXT or the IME next/done actions. Returning false
				// leaves the editor's default handling in place.
				if (actionId == SEND || actionId == NEXT
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) et_offline_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							et_offline_search.getWindowToken(), 0);
					searchCityLike(et_offline_search.getText().toString());
				}
				return false;
			}
		});

        et_offline_search.setOnKeyListener(
                new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The same check is applied to raw key codes: it hides the keyboard and
                        // runs the search. Returning false lets the key still reach the text
                        // field.
                        if (keyCode == SEND || keyCode == NEXT
                                || keyCode == EditorInfo.IME_ACTION_NEXT
                                || keyCode == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) et_offline_search
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    et_offline_search.getWindowToken(), 0);
                            searchCityLike(et_offline_search.getText().toString());
                        }
                        return false;
                    }
                });
        lv_offline_city.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard. Returning false keeps scrolling and
				// item clicks working.
				InputMethodManager imm = (InputMethodManager) et_offline_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						et_offline_search.getWindowToken(), 0);
				return false;
			}
		});
        lv_offline_city.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
            		final int position, long id) {
            	if(position!=0){//位置0为搜索栏
            		// Subtracting one converts the list position to a currentCities index, so
            		// position 3 reads currentCities.get(2).
            		final String clickedCity = currentCities.get(position-1).getDownCity().getCity();
            		System.out.println("clickedCity"+clickedCity+",position"+position+",percent"+currentCities.get(position-1).getCompleted());
            		// Heading rows cannot be cleared.
            		if(!(clickedCity.equals(allCity)||clickedCity.equals(offline))){
            			// Clearing is offered only when the row has recorded progress or a
            			// downloader is active for the city.
            			if(currentCities.get(position-1).getCompleted()!=0||
            					OfflineMapDownloadUtil.citiesStatus.get(clickedCity)!=null){
                			String clear = getString(R.string.offline_clear);
            				final ExitDialog	dialog = new ExitDialog(OfflineMapActivity.this, getString(R.string.alert),
                					String.format(clear, clickedCity));
            				dialog.setDialogListener(new View.OnClickListener() {

            					@Override
            					public void onClick(View v) {
            						 // The "y" tag marks the confirming button. Any other button
            						 // only dismisses the dialog.
            						 if("y".equals(v.getTag().toString())){
            							// The active download is removed from the shared map and
            							// stopped. Then the database row and the SDK's offline
            							// data are deleted, and currentCities is rebuilt in place
            							// so the city moves to the undownloaded part.
            							OfflineMapDownloadUtil manager = OfflineMapDownloadUtil.citiesStatus.get(clickedCity);
            							if(manager!=null){
            								OfflineMapDownloadUtil.citiesStatus.remove(clickedCity);
            								manager.stopDownload();
            							}
            							DownCityDbUtil db = new DownCityDbUtil(OfflineMapActivity.this);
            							String[]whereArgs = {clickedCity};
            							db.delCity(whereArgs);
                						OfflineMapManager mOffline = new OfflineMapManager(OfflineMapActivity.this, null);
                						mOffline.remove(clickedCity);
                						refreshCitiesList(currentCities);
            						 }
            						dialog.dismiss();
            					}
            				});
            				dialog.show();
            			}
            		}
            	}
            	// Returns true whether or not a dialog opened, so the long press is always
            	// consumed.
            	return true;
            }

        });


    }

    @Override
    protected void setClickListener() {

    }

    void getAllCities(List<DownCityWrapper>downCityWrapper){
    	List<OfflineMapCity>downloadCitys;
    	// A non-empty list, or any list but allCities, is read as the set to show: heading rows
    	// are dropped, the list is emptied and refilled in place, so the caller's list object
    	// becomes the new currentCities. An empty allCities loads every offline city from
    	// OfflineMapManager.
    	if(!downCityWrapper.isEmpty() || downCityWrapper != allCities){//搜索条件,只比较cityName
    		downloadCitys = new ArrayList<OfflineMapCity>();
    		for(DownCityWrapper city:downCityWrapper)
    			if(!city.getDownCity().getCity().equals(allCity)&&
    					!city.getDownCity().getCity().equals(offline))//不是分隔项
    				downloadCitys.add(city.getDownCity());
    		// The list is cleared only after the loop above has copied the city objects out,
    		// because the rows are read from this same list object.
    		downCityWrapper.clear();
    	}else {//列表为空时取全部离线城市
        	OfflineMapManager omm = new OfflineMapManager(this,null);
        	downloadCitys = omm.getOfflineMapCityList();
    	}

    	DownCityDbUtil db = new DownCityDbUtil(this);
    	List<DownloadCity>downCities = db.getAll();
    	db.closeConnection();

    	int completedSize = 0;
    	List<DownCityWrapper> nonDown = new ArrayList<DownCityWrapper>();
    	for(OfflineMapCity city:downloadCitys){//各个城市下载完成状况
    		DownCityWrapper dcw = new DownCityWrapper();
    		dcw.setDownCity(city);
    		// Pinyin is cached in Session.citiesPinyin, so each city name is converted once and
    		// reused on later rebuilds.
    		String pinyin = Session.citiesPinyin.get(city.getCity());
    		if(pinyin==null){
    			pinyin = HanYuPInYinUtils.getPinyin(city.getCity());
    			Session.citiesPinyin.put(city.getCity(), pinyin);
    		}
    		dcw.setPinYin(pinyin);


    			boolean has = false;
    	    	// A city counts as downloaded when a database row has the same name. The break
    	    	// stops at the first match, so duplicate rows count once, and completedSize equals
    	    	// the number of rows appended to downCityWrapper.
    	    	for(DownloadCity downloadCity:downCities){//数据库中已下载城市及版本、下载进度
    	    		int completedCode = downloadCity.getCompleted();
    				if(city.getCity().equals(downloadCity.getCityName())){//和list中的城市对比,已下载
    					System.out.println(downloadCity.getCityName()+",down->"+city.getVersion()+",db-->"+downloadCity.getVersion()+",percent"+downloadCity.getCompleted());
    	    			completedSize ++;
    	    			has = true;
        				try {
        					// An update is flagged when the SDK version is numerically higher than
        					// the stored one, e.g. "5" against "3". A non-numeric version throws,
        					// is caught, and leaves the flag unset.
        					if(Long.parseLong(city.getVersion())>Long.parseLong(downloadCity.getVersion()))
        						dcw.setUpdate(true);
        				} catch (Exception e) {}//版本不能转为数值不管
        				downCityWrapper.add(dcw);
        				dcw.setCompleted(completedCode);
        				break;
					}
    	    	}
    	    	if(!has){//未下载
    	    		nonDown.add(dcw);
    	    	}
    	}


    	// The downloaded and undownloaded cities are sorted separately by pinyin and then
    	// concatenated, so downloaded cities precede the others.
    	Collections.sort(downCityWrapper, new Comparator<DownCityWrapper>(){

			@Override
			public int compare(DownCityWrapper o1,
					DownCityWrapper o2) {
				return o1.getPinYin().compareTo(o2.getPinYin());
			}
    		});
    	Collections.sort(nonDown, new Comparator<DownCityWrapper>(){

			@Override
			public int compare(DownCityWrapper o1,
					DownCityWrapper o2) {
				return o1.getPinYin().compareTo(o2.getPinYin());
			}
    		});
    	downCityWrapper.addAll(nonDown);
    	// Headings are inserted after sorting, so their "$" and "%" pinyin values never affect the
    	// order here.
    	insertDivider(downCityWrapper,completedSize);
    	currentCities = downCityWrapper;
    }

    /**
     * 在“下载好的城市”和“全部城市”之前插入分隔数据
     */
    void insertDivider(List<DownCityWrapper>wrapper,int divider){
    	DownCityWrapper insert = new DownCityWrapper();
    	OfflineMapCity dc_insert = new OfflineMapCity();
    	// With no downloaded cities, only the all-cities heading is added, at index 0.
    	if(divider==0){
    		dc_insert.setCity(allCity);
    		insert.setDownCity(dc_insert);
    		insert.setPinYin("%");
    		wrapper.add(0, insert);
    	}else{
    		// Example: with 3 downloaded and 5 other cities, the size is 8. The downloaded heading
    		// goes to index 0, shifting the downloaded cities to 1..3, so the all-cities heading
    		// goes to 4, which is divider + 1.
    		if(divider>0&&divider<wrapper.size()){//分城市情况为“下载好的城市”-->插槽0 --》“全部城市”-->插槽 divider + 1-->剩余城市
    			dc_insert.setCity(offline);
    			insert.setDownCity(dc_insert);
    			insert.setPinYin("$");
        		wrapper.add(0, insert);

        		DownCityWrapper insert_else = new DownCityWrapper();
    			OfflineMapCity dc_else = new OfflineMapCity();
        		dc_else.setCity(allCity);
        		insert_else.setDownCity(dc_else);
        		insert_else.setPinYin("%");
        		wrapper.add(divider + 1, insert_else);
    		}else//divider=wrapper.size()
            if(divider == wrapper.size()) {//只有“下载好的城市”
                dc_insert.setCity(offline);
                insert.setDownCity(dc_insert);
                insert.setPinYin("$");
                wrapper.add(0, insert);
            }
    	}
    }

    public void searchCityLike(String condition) {
		List<DownCityWrapper> wrapperFilter = new ArrayList<DownCityWrapper>();
		// A blank query selects every non-heading row of allCities.
		if ("".equals(condition.trim())) {
			for(DownCityWrapper dw:allCities){
				String cityName = dw.getDownCity().getCity().trim();
				if(!cityName.equals(allCity)&&!cityName.equals(offline))
					wrapperFilter.add(dw);
			}
		} else {
    		for(DownCityWrapper dw:allCities){
    			// Case-sensitive prefix match against the untrimmed query. Heading rows are not
    			// excluded here; getAllCities drops them later.
    			if(dw.getDownCity().getCity().startsWith(condition)){
    				wrapperFilter.add(dw);
    			}
    		}
        }

        // A new list is passed rather than allCities, so getAllCities takes its filtering branch
        // even when nothing matched. An empty result then becomes a list holding only the
        // all-cities heading, since completedSize is 0.
        refreshCitiesList(wrapperFilter);
    }

    Handler myHandler = new Handler() {
        private static final int HANDLER_GET_ALL_CITY_DONE = 1;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_ALL_CITY_DONE:
                    // Message 1 hides the loading view and rebuilds the adapter from allCities,
                    // not from currentCities.
                    LoadingView.hideLoading();
                    offlineCityAdapter = new OfflineCityAdapter(OfflineMapActivity.this,
                            0, allCities,
                            OfflineMapDownloadUtil.citiesStatus);
                    lv_offline_city.setAdapter(offlineCityAdapter);
                    offline_sideBar.setListView(lv_offline_city);
                    break;
            }
        }
    };

    void refreshCitiesList(List<DownCityWrapper>currentCities){
    	// getAllCities rebuilds the given list in place and makes it currentCities. A new adapter
    	// is then set and the side bar is rebound to the list.
    	getAllCities(currentCities);
		offlineCityAdapter = new OfflineCityAdapter(this,
				0,currentCities,
				OfflineMapDownloadUtil.citiesStatus);
		lv_offline_city.setAdapter(offlineCityAdapter);
		offline_sideBar.setListView(lv_offline_city);
    }

    public void onDownloadButtonClick(View view) {
        // The row button carries its state in tags: key3 holds the status, key0 the city name and
        // key1 the icon view. Status 1 does nothing.
        int downloadStatus = Integer.parseInt(view.getTag(R.string.download_key3).toString());
        if(downloadStatus!=1){
            String cityName = view.getTag(R.string.download_key0).toString();
            // One downloader per city is kept in citiesStatus, so a later pause reaches the same
            // instance that started the download.
            if(OfflineMapDownloadUtil.citiesStatus.get(cityName)==null){
	           View v = (View) view.getTag(R.string.download_key1); //downloadIcon
	            omdu = new OfflineMapDownloadUtil(this,v);
                OfflineMapDownloadUtil.citiesStatus.put(cityName, omdu);
            }else{
                omdu = OfflineMapDownloadUtil.citiesStatus.get(cityName);
            }
	        // A listener is registered on each click. On feedback 1 the city is removed from the
	        // map and currentCities is rebuilt.
	        omdu.traceStatus(new FeedBackListener<Integer>() {

				@Override
				public void invoke(Integer feedBack) {
		            switch (feedBack) {
		            case 1://下载完成
		            	if(OfflineMapDownloadUtil.citiesStatus.get(cityName)!=null)
		            		OfflineMapDownloadUtil.citiesStatus.remove(cityName);
		            	refreshCitiesList(currentCities);
		                break;
		            default:
		                break;
		            }
				}

	        });

            // Status -1 starts the download and 0 pauses it; other values only register the
            // listener. A failure to start is printed and otherwise ignored.
            switch (downloadStatus) {
            case -1://未开始
                try {
					omdu.startDownload();
				} catch (AMapException e) {
					e.printStackTrace();
				}
                break;
            case 0://下载中
                omdu.pauseDownload();
                break;
            default:
                break;
            }
        }
    }

    @Override
	protected void onResume() {
		// Overlay window for the letter bubble. It is neither focusable nor touchable, so touches
		// and keys still go to the activity.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The view is added here and removed in onPause. A view can be attached to the window
		// manager only once at a time, so the two calls must stay paired.
		mWindowManager.addView(mDialogText, lp);
		super.onResume();
	}
    @Override
	protected void onPause() {
    	// Progress is saved before leaving, for every downloader still held in citiesStatus.
    	recordDownloadProgressOnFinish();
		mWindowManager.removeView(mDialogText);
		super.onPause();
	}

    void recordDownloadProgressOnFinish(){
    	if(!OfflineMapDownloadUtil.citiesStatus.isEmpty()){
    		Iterator<Entry<String, OfflineMapDownloadUtil>>it = OfflineMapDownloadUtil.citiesStatus.entrySet().iterator();
    		while(it.hasNext()){
    			Entry<String, OfflineMapDownloadUtil> entry =it.next();
    			OfflineMapDownloadUtil lastDown = entry.getValue();
    	    	// Each downloader records its own current completed value.
    	    	lastDown.recordCompleted(lastDown.getCompleted());
    		}
    	}
   	}
}

/*
 * Lets the user pick the city the app works in. The list comes from the local city database, with
 * hot cities in a block at the top, a search bar that filters by prefix, a side index bar, and
 * header rows for the current and the GPS-located city. initialVariable fills citys and hotCitys,
 * and findViews adds the header rows and the floating index letter. onCreate then reorders the
 * list and sets the adapter, so those two must already have run. Every way of choosing a city ends
 * in gotoNearbyStopActivity, which writes the choice into the shared Session fields and jumps to
 * the nearby-stop page through MenuActivity.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.adapter.SupportCityAdapter;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.SupportCityDbUtil;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.HotCityComparator;
import com.dalretia.pandabus.widget.PinyinComparator;
import com.dalretia.pandabus.widget.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeCityActivity extends BaseListActivity implements
										TextWatcher, TextView.OnEditorActionListener, AbsListView.OnScrollListener{
	private static final FFLog LOG = FFLog
			.getLogInstance(ChangeCityActivity.class);

	private View head;
	private View gpsLocateCity;
	private ListView mListView;
	private EditText searchBar;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private SupportCityAdapter adapter;
	private TextView mDialogText;

	/**
	 * Full display list. After onCreate it holds the hot block followed by every city again,
	 * including non-hot copies of the hot ones. It is the list that resetListView restores.
	 */
	List<SupportCity> citys;
	/**
	 * Reused buffer for search results; each filter pass clears it first.
	 */
	List<SupportCity> filterCitys;
	/**
	 * Hot cities as loaded from the database, the same objects as in the first citys list. Its
	 * size decides how many leading entries onCreate treats as the hot block.
	 */
	List<SupportCity> hotCitys;
	
	/**
	 * False hides the menu button and swallows the menu key. It also makes gotoNearbyStopActivity
	 * set Session.currentLocation from the chosen city.
	 */
	boolean showMenuButton = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Keeps the keyboard closed on entry even though the search bar sits at the top of the
		// list.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.change_city_activity);
		
		super.onCreate(savedInstanceState);
		
		showMenuButton = true;
		Bundle bundle = this.getIntent().getBundleExtra("param");
		// The extra is removed and the bundle cleared below, so the flag is read once and a later
		// read of this intent finds no param.
		this.getIntent().removeExtra("param");
		if(bundle != null){
			showMenuButton = bundle.getBoolean("showMenu", true);
			bundle.clear();
		}
		
		// With no current city the menu is hidden, whatever the showMenu extra says.
		if(Session.currentCity == null){
			showMenuButton = false;
		}
		
		LOG.info("show menu:"+showMenuButton);
		super.addMenuButton(null, R.id.change_city_layout);
		
		if(showMenuButton == false)
			super.hideMenuButton();

		MobclickAgent.onEvent(this, "Change City");

		// The lists sorted here are filled by initialVariable. After the pinyin sort, the first
		// hotCitys.size() entries are taken as the hot block, and only that slice is ordered with
		// HotCityComparator.
		Collections.sort(citys, new PinyinComparator());
        Collections.sort(citys.subList(0, hotCitys.size()), new HotCityComparator());
		// Example with 3 hot cities among 20: hot gets indices 0..2, nonHot gets 3..19, and hotNon
		// gets copies of the 3 hot cities. The copies are flagged non-hot and mixed into nonHot,
		// so each hot city shows twice: once at the top and once in the main order.
		List<SupportCity> hot = subSupportCity(citys,0,hotCitys.size()-1);
        List<SupportCity> nonHot = subSupportCity(citys, hotCitys.size(), citys.size()-1);
        List<SupportCity> hotNon = subSupportCity(hotCitys,0,hotCitys.size()-1);
        // These are deep copies, so clearing the flag leaves the hot block and hotCitys flagged as
        // hot. filterSupportCity skips hot-flagged entries, so a search lists each city once.
        for (SupportCity supportCity : hotNon) {
            supportCity.setHotCity(false);
        }
        nonHot.addAll(hotNon);
        Collections.sort(nonHot, new HotCityComparator());
        hot.addAll(nonHot);
        // The old list is emptied and replaced by the combined one, which the adapter and the
        // search filter use from here on.
        citys.clear();
        citys = hot;
		adapter = new SupportCityAdapter(this,
				android.R.layout.simple_list_item_single_choice, citys,hotCitys);
		mListView.setAdapter(adapter);
		indexBar.setListView(mListView);

	}

	/**
	 * 将list里面的弄到一个新的list
	 */
	private List<SupportCity> subSupportCity(List<SupportCity> src,int from,int to){
	    // Copies src[from..to] inclusive, clamping to to the last index. With a list of 5, from 3
	    // and to 9 gives indices 3 and 4. With to at -1, as when there are no hot cities, the
	    // result is empty.
	    List<SupportCity> sub = new ArrayList<SupportCity>();
	    int limit = to;
	    if(to > src.size() - 1){
            limit = src.size() - 1;
        }
	    for(int i = from;i < limit + 1;i++){
	        sub.add(src.get(i));
	    }
	    try {
            // The deep copy lets callers change entries without touching src. If copying throws,
            // the stack trace is printed and the uncopied list is returned, whose entries are the
            // same objects as in src.
            sub = Utils.deepCopy(sub);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return sub;
	}
	private void getSupportCity() {
		// Loads every supported city into citys and collects the hot ones into hotCitys; at this
		// point both lists hold the same objects.
		SupportCityDbUtil db = new SupportCityDbUtil(this);
		List<SupportCity> tmpList = db.getSupportCityFromDB();
		 citys.addAll(tmpList);
		 for(SupportCity city : tmpList){
		    if(city.isHotCity()){
		        hotCitys.add(city);
		    }
		}
	}

	@Override
	protected void onResume() {
		// Registers this screen in Session and readies SharedPreferencesUtils before the base
		// resume runs; the click handlers save preferences through it.
		Session.currentActivity = this;
		Session.addActivityInfoList(this);
		SharedPreferencesUtils.initSharedPreferencesUtils(this);
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The floating letter was added to the window manager in findViews.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}
	

	public void onClick(View v) {
		Log.i("Pandabus", "" + v.getTag());
		// Taps on the two city header rows act only when both the GPS city and the current city
		// are known and the GPS city has a non-empty code; otherwise they do nothing.
		if (Session.gpsCity != null
				&& Session.currentCity != null
				&& !com.dalretia.pandabus.protocol.utils.Utils
						.isEmptyString(Session.gpsCity.getCityCode())) {
			if ("current".equals(v.getTag())) {
				// Re-choosing the current city passes true, which gotoNearbyStopActivity uses only
				// when no home city is set.
				gotoNearbyStopActivity(Session.currentCity,
						true);
			} else if ("gps".equals(v.getTag())) {
				// The GPS row stores CityChanged false, while changeCity stores true for a pick
				// from the list.
				SharedPreferencesUtils.savePreferences("CityChanged",
						false);
				gotoNearbyStopActivity(Session.gpsCity, false);
			}
		}
	}

	@Override
	protected void initialVariable() {
		// findViews adds header rows to this list, so mListView has to be set here first.
		mListView = getListView();
		mListView.setOnScrollListener(this);
		// The lists are created and filled here, before onCreate sorts them.
		citys = new ArrayList<SupportCity>();
		hotCitys = new ArrayList<SupportCity>();
		getSupportCity();
		filterCitys = new ArrayList<SupportCity>();
	}

	@Override
	protected void findViews() {
		indexBar = (SideBar) findViewById(R.id.sideBar);
		SideBar.setContext(this);

		// Floating letter for the side bar. It is added to the window as its own view below, not
		// to the layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setTypeface(Session.face);

		head = LayoutInflater.from(this).inflate(
				R.layout.change_city_searchbar, null);

		searchBar = (EditText) head.findViewById(R.id.searchBar);
		searchBar.setOnEditorActionListener(this);
		searchBar.addTextChangedListener(this);

		// Three header rows go in before onCreate sets the adapter: the search bar, the current
		// city and the GPS city.
		mListView.addHeaderView(head);

		View currentCity = LayoutInflater.from(this).inflate(
				R.layout.change_city_item, null);
		findTextViewInflateView(currentCity, R.id.catalog).setText(
				getString(R.string.locate_city));

		if (Session.currentCity != null) {
			findTextViewInflateView(currentCity, R.id.title).setText(
					Session.currentCity.getCityName());
		} else {
			findTextViewInflateView(currentCity, R.id.title).setText(
					getString(R.string.unknow_city));
		}

		// onClick tells the two city rows apart by this tag.
		currentCity.setTag("current");
		currentCity.setOnClickListener(this);
		mListView.addHeaderView(currentCity);

		gpsLocateCity = LayoutInflater.from(this).inflate(
				R.layout.change_city_item, null);
		findTextViewInflateView(gpsLocateCity, R.id.catalog).setText(
				getString(R.string.gps_locate_city));
		if (Session.gpsCity != null) {
			findTextViewInflateView(gpsLocateCity, R.id.title).setText(
					Session.gpsCity.getCityName());
		} else {
			findTextViewInflateView(gpsLocateCity, R.id.title).setText(
					getString(R.string.unknow_city));
		}

		gpsLocateCity.setTag("gps");
		gpsLocateCity.setOnClickListener(this);
		mListView.addHeaderView(gpsLocateCity);

		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Wrap-sized, translucent overlay that takes neither focus nor touches, so both stay with
		// the screen beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Added while invisible; onDestroy removes it again.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

	}

	@Override
	protected void setClickListener() {
		searchBar.setOnEditorActionListener(this);
		searchBar.addTextChangedListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// On a list with header views, getAdapter returns the wrapping adapter, so position counts
		// the header rows and still maps to the right city.
		SupportCity city = (SupportCity) l.getAdapter().getItem(position);
		// Entries with an empty city code are ignored.
		if(!com.dalretia.pandabus.protocol.utils.Utils.isEmptyString(city.getCityCode())){
			changeCity(city);
			MobclickAgent.onEvent(this, "change city table cell click");
			super.onListItemClick(l, v, position, id);
		}
	}

	private void changeCity(final SupportCity city) {
		// CityChanged true marks a city picked from the list, before the shared navigation step.
		SharedPreferencesUtils.savePreferences("CityChanged", true);
		gotoNearbyStopActivity(city, false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text filters again; clearing the box restores the full combined list.
		if (s.length() > 0) {
			filterSupportCity(s.toString());
		} else {
			resetListView();
		}

	}

	private void resetListView() {
		// Gives the adapter the full list again after filterSupportCity has narrowed it.
		adapter.setCityList(citys);
		adapter.notifyDataSetChanged();
	}

	private void filterSupportCity(String key) {
		filterCitys.clear();
		// Case-sensitive prefix match on the name, English name or code. Hot-flagged entries are
		// skipped, so only the non-hot copies match: key "Ab" matches an English name "Abc" but
		// not "abc".
		for (SupportCity city : citys) {
			if ((city.getCityName().startsWith(key)
					|| city.getEnCityName().startsWith(key) || city
					.getCityCode().startsWith(key))&&!city.isHotCity()) {
				filterCitys.add(city);
			}
		}

		adapter.filterSupportCity(filterCitys);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard when the search action is pressed; returning false lets the default
		// handling of the action go on.
		imm.hideSoftInputFromWindow(
				ChangeCityActivity.this.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any change of scroll state, including the start of a drag, closes the keyboard.
		imm.hideSoftInputFromWindow(
				ChangeCityActivity.this.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
	}
	 
	void gotoNearbyStopActivity(SupportCity city,boolean isInCurrentCity){
		// With a home city known, isInCurrentCity comes from comparing city names and the argument
		// is ignored; without one, the argument is used.
		if(Session.homeCity != null){
			if(Session.homeCity.getCityName().equals(city.getCityName())){
				Session.isInCurrentCity = true;
			}
			else{
				Session.isInCurrentCity = false;
			}
		}
		else{
			Session.isInCurrentCity = isInCurrentCity;
		}
										
		Session.currentCity = city;
		Session.isNeedRefreshNearbystop = true;
		
		// The menu is hidden when ErrorActivity opens this screen after a location timeout. In
		// that case the chosen city's coordinates also become Session.currentLocation, with
		// accuracy 50.
		if(showMenuButton == false){
			AMapLocation loc = new AMapLocation("GPS");
			loc.setAccuracy(50);
			loc.setLatitude(city.getLatitude());
			loc.setLongitude(city.getLongitude());
			
			Session.currentLocation = loc;			
		}
		
		MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// With the menu hidden, the menu key is consumed so it opens nothing.
		if(showMenuButton == false && keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dialog button listener that logs the negated button code with the city name. It then goes to
	 * that city like a list pick, but without setting CityChanged.
	 */
	public class OnNegativeButtonClick implements DialogInterface.OnClickListener{
		private final SupportCity supportCity;
		public OnNegativeButtonClick(SupportCity supportCity) {
			this.supportCity = supportCity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LOG.debug(-which+"-"+supportCity.getCityName());
			gotoNearbyStopActivity(supportCity, false);
		}
	}
}

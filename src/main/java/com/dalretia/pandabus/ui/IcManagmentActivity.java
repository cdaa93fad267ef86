/*
 * Shows the contents of a transit card read over NFC. A tag arrives either in the launching intent
 * (onCreate passes it to onNewIntent) or through foreground dispatch, which fires the
 * pendingIntent broadcast that nfcMessageReceiver picks up. Both paths go through parseCardInfo.
 * It resets the views, splits CardManager's semicolon-separated result, shows the name, balance
 * and valid date, and sorts the transaction records into the charge and recharge tabs. When the
 * network is up it also reports the card to analytics and to the server. The receiver and
 * foreground dispatch are registered in onResume and released in onPause, so tags are only handled
 * while the activity is in front.
 */
package com.dalretia.pandabus.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.icard.CardManager;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.adapter.NfcItemAdapter;
import com.dalretia.pandabus.ui.common.NetworkUtils;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.utils.CNString;
import com.dalretia.pandabus.widget.SupportCityDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IcManagmentActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, OnClickListener {

	/**
	 * Action of the broadcast that pendingIntent fires; the receiver registered in onResume
	 * filters on this same string.
	 */
	private static final String NFC_MSG = "com.pandabus.nfc.msg";

	private static final FFLog LOG = FFLog
			.getLogInstance(IcManagmentActivity.class);

	NfcItemAdapter chargeAdapter;
	// 充值适配器
	NfcItemAdapter reChargeAdapter;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private TabHost tabHost;
	private ListView chargeListView;
	private TextView chargeTitle;
	private TextView rechargeTitle;
	private ListView rechargeListView;
	private List<String> chargeList;
	private List<String> rechargeList;
	private Button menuBtn;

	private PopupWindow popupWindow;

	TextView tv_card;
	TextView tv_money;
	TextView tv_validDate;
	ImageView iv_cardlogo;
	TextView tv_promptTab1Msg;
	TextView tv_promptTab2Msg;

	/**
	 * True when the activity was launched with a tag extra. It hides the menu, makes back finish
	 * the activity, and stops onResume from covering the shown card with the "put card back"
	 * prompt.
	 */
	private boolean hasParcelable = false;

	/**
	 * -1 means no NFC adapter, 0 means NFC is enabled, 1 means NFC is disabled; onClick opens
	 * settings only when the value is 1.
	 */
	private int nfcStatus = 0;
	/**
	 * First set to the raw card name, then replaced by showCard with the resolved display name,
	 * which is the value saveICI later reports.
	 */
	private String name;
	MessageSender sender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ic_managment_activity);
		super.onCreate(savedInstanceState);

		// Opens the session socket on a background thread; the task's result is ignored.
		new initSocket().execute("");

		Intent i = getIntent();
		super.addMenuButton(null, R.id.ic_main_layout);
		hasParcelable = i.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null;
		if (hasParcelable)
			super.hideMenuButton();
		// Sends the launch intent down the same path as later tags.
		onNewIntent(i);
	}

	@Override
	protected void initialVariable() {
		SharedPreferencesUtils.initSharedPreferencesUtils(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// A broadcast rather than an activity intent, so dispatched tags arrive at
		// nfcMessageReceiver instead of restarting the activity.
		pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(NFC_MSG),
				0);
		rechargeList = new ArrayList<String>();
		chargeList = new ArrayList<String>();
		rechargeList = new ArrayList<String>();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			// CardManager.load may return null (unsupported card) or an empty string, and
			// parseCardInfo handles both.
			parseCardInfo(CardManager.load(tag, getResources()));
		}
	}

	/**
	 * Handles three cases: null shows the unsupported-card prompt, an empty string only clears the
	 * views, and anything else is shown as card data.
	 */
	private void parseCardInfo(String cardInfo) {
		resetCardInfo();
		if (cardInfo == null) {
			showPromptMessage(Html.fromHtml(getString(R.string.not_support_card)), R.drawable.ic_face);
		} else if (cardInfo.length() > 0) {
			showCardInfo(cardInfo);
		}
	}

	private void hidePrompt() {
		tv_promptTab1Msg.setVisibility(View.GONE);
		tv_promptTab2Msg.setVisibility(View.GONE);
	}

	/**
	 * Clears both lists and pushes them to the adapters so records from a previous card never stay
	 * on screen; the adapters from findViews must already exist.
	 */
	private void resetCardInfo() {
		tv_card.setText("IC 卡");
		tv_money.setText("-");
		tv_validDate.setText("-");
		chargeList.clear();
		rechargeList.clear();
		chargeAdapter.updateAdapterData(chargeList);
		reChargeAdapter.updateAdapterData(rechargeList);
	}

	/**
	 * Field order: 0 name, 1 id, 2 version, 3 valid date, 4 balance, 5 comma-separated records, 6
	 * app string used for matching. A result with no semicolon gives one field and is ignored, so
	 * the prompt stays visible.
	 */
	private void showCardInfo(String cardInfo) {
		String[] infos = TextUtils.split(cardInfo, ";");
		if (infos.length > 1) {
			hidePrompt();
			name = infos[0];
			tv_money.setText(infos[4]);
			tv_validDate.setText(infos[3]);
			showCard(infos[6], infos[0]);
			initLog(infos[5]);
			// The report is skipped when offline; the card is still shown.
			if (NetworkUtils.isNetworkActive(IcManagmentActivity.this)) {
				saveICI(infos[1], name, infos[4], infos[2], infos[5]);
			}
		}
	}
/**
 * Sends one "ICARD" analytics event carrying the five card fields and flushes it at once.
 */
void	saveEvent(String id ,String name,String balance,String version,String record){
    	HashMap<String,String> map=new HashMap<String, String>();
    	map.put("id", id);
    	map.put("name", name);
    	map.put("balance", balance);
    	map.put("version", version);
    	map.put("record", record);
		MobclickAgent.onEvent(this,"ICARD", map);
		MobclickAgent.flush(this);

    }
	private void saveICI(String id, String name, String balance, String version, String record) {
		// "?" is sent as the city code when no GPS city is known.
		String cityCode = "?";
		if(Session.gpsCity != null)
			cityCode = Session.gpsCity.getCityCode();

        saveEvent(id,name,balance,version,record);
		// saveIciTask reads exactly eight positions in sendICI's order: city code, two empty
		// strings, id, name, version, balance, record.
		new saveIciTask().execute(cityCode,"","",id,name,version,balance,record);
	}

	/**
	 * Resolves the display name and icon. If the name ends with CNString.name_cac, CARD_SUFFIX is
	 * scanned by substring match on app; there is no break, so the last match wins. Only if that
	 * finds nothing is CARD_PREFIX scanned by prefix. Any other name is shown as it is.
	 */
	private void showCard(String app, String name) {
		String cardName = null;
		String iconName = null;
		if (name.endsWith(CNString.name_cac)) {
			for (String c : CARD_SUFFIX) {
				String[] ci = TextUtils.split(c, ":");
				if (app.contains(ci[0])) {
					cardName = ci[1];
					iconName = ci[2];
				}
			}
			if (cardName == null) {
				for (String c : CARD_PREFIX) {
					String[] ci = TextUtils.split(c, ":");
					if (app.startsWith(ci[0])) {
						// Empty name fields such as in "6F32::" are skipped, so such a match
						// leaves cardName null and falls through to "IC 卡".
						if (!ci[1].isEmpty())
							cardName = ci[1];
						// Later prefix matches overwrite the name, but the icon keeps the first
						// non-empty value found.
						if (iconName == null && !ci[2].isEmpty())
							iconName = ci[2];
					}
				}
			}

		} else {
			cardName = name;
		}

		if (cardName == null || cardName.length() == 0) {
			cardName = "IC 卡";
		}

		this.name = cardName;
		tv_card.setText(cardName);

		// The fallback tests the parameter name, which shadows the field, so it checks the raw
		// card name, not the resolved one.
		if (iconName == null) {
			if (name.contains(CNString.name_szt)){
				iconName = "shenzhen";
			}else if(name.contains(CNString.name_shjt)){
				//上海交通
				iconName="shanghai";
			}else if(name.contains(CNString.name_octopuscard)){
				iconName="badabatong";
			}else if(name.contains(CNString.name_wht)){
				//武汉
				iconName="wuhan";
			}
			else{
				iconName = "ic_card";
			}
		}

		// The icon is looked up by drawable name at runtime; getIdentifier returns 0 when no
		// drawable has that name.
		int id_icon = getResources().getIdentifier(iconName, "drawable",
				getPackageName());
		iv_cardlogo.setImageResource(id_icon);

	}

	/**
	 * Records are comma-separated; empty pieces are skipped. Each tab whose list stays empty shows
	 * a text-only "no records" prompt.
	 */
	private void initLog(String records) {
		String[] logs = TextUtils.split(records, ",");
		for (String s : logs) {
			if (!s.isEmpty())
				initChargeList(s);
		}

		if (chargeList.size() == 0) {
			tv_promptTab1Msg.setVisibility(View.VISIBLE);
			tv_promptTab1Msg.setText(getString(R.string.no_charge_records));
			tv_promptTab1Msg.setCompoundDrawables(null, null, null, null);
		} else {
			tv_promptTab1Msg.setVisibility(View.GONE);
		}
		if (rechargeList.size() == 0) {
			tv_promptTab2Msg.setVisibility(View.VISIBLE);
			tv_promptTab2Msg.setText(getString(R.string.no_recharge_records));
			tv_promptTab2Msg.setCompoundDrawables(null, null, null, null);
		} else {
			tv_promptTab2Msg.setVisibility(View.GONE);
		}

		// Empty lists were already pushed in resetCardInfo, so only non-empty ones need updating.
		if (chargeList.size() > 0) {
			chargeAdapter.updateAdapterData(chargeList);
		}
		if (rechargeList.size() > 0) {
			reChargeAdapter.updateAdapterData(rechargeList);
		}
	}

	/**
	 * A record needs at least three space-separated tokens, taken as date, time and amount;
	 * shorter records are dropped. For example, "a b +20" goes to rechargeList as the recharge
	 * label, "+20", the yuan label, ";", the date label and "a b", while "a b -2" goes to
	 * chargeList.
	 */
	private void initChargeList(String record) {
		String[] recordInfo = TextUtils.split(record, " ");
		if (recordInfo.length > 2) {
			StringBuilder sb = new StringBuilder();
			String money = recordInfo[2];
			if (money.startsWith("+")) {
				sb.append(getString(R.string.recharge)).append(money)
						.append(getString(R.string.yuan)).append(";");
				sb.append(getString(R.string.date)).append(recordInfo[0])
						.append(" ").append(recordInfo[1]);
				rechargeList.add(sb.toString());
			} else {
				sb.append(getString(R.string.charge)).append(money)
						.append(getString(R.string.yuan)).append(";");
				sb.append(getString(R.string.date)).append(recordInfo[0])
						.append(" ").append(recordInfo[1]);
				chargeList.add(sb.toString());
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and paired with unregisterReceiver in onPause.
		registerReceiver(nfcMessageReceiver, new IntentFilter(NFC_MSG));
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				// The "put card back" prompt only appears when no card is currently on screen.
				if (!hasParcelable && chargeList.size() == 0
						&& rechargeList.size() == 0) {
					nfcStatus = 0;
					showPromptMessage(
							Html.fromHtml(getString(R.string.put_card_back)),
							R.drawable.ic_prompt);
					tv_promptTab1Msg.setOnClickListener(null);
					tv_promptTab2Msg.setOnClickListener(null);
					tv_promptTab1Msg.setClickable(false);
					tv_promptTab2Msg.setClickable(false);
				}
				// Routes tags matching CardManager's filters and tech lists to pendingIntent while
				// this activity is in front.
				nfcAdapter.enableForegroundDispatch(this, pendingIntent,
						CardManager.FILTERS, CardManager.TECHLISTS);
			} else {
				// With NFC off, the prompts become clickable and lead to settings through onClick.
				showPromptMessage(Html.fromHtml(getString(R.string.open_nfc)),
						R.drawable.ic_face);
				nfcStatus = 1;
				tv_promptTab1Msg.setClickable(true);
				tv_promptTab2Msg.setClickable(true);
				tv_promptTab1Msg.setOnClickListener(this);
				tv_promptTab2Msg.setOnClickListener(this);
			}
		} else {
			nfcStatus = -1;
			showPromptMessage(
					Html.fromHtml(getString(R.string.not_support_nfc)),
					R.drawable.ic_face);
		}
		
		MobclickAgent.onResume(this);
	}

	/**
	 * Puts the same message and icon on both tabs. The bounds are set because setCompoundDrawables
	 * draws using the drawable's own bounds.
	 */
	private void showPromptMessage(Spanned msg, int iconId) {
		Drawable prompt_face = getResources().getDrawable(iconId);
		prompt_face.setBounds(0, 0, prompt_face.getMinimumWidth(),
				prompt_face.getMinimumHeight());
		tv_promptTab1Msg.setVisibility(View.VISIBLE);
		tv_promptTab1Msg.setText(msg);
		tv_promptTab1Msg.setCompoundDrawables(null, prompt_face, null, null);
		tv_promptTab2Msg.setVisibility(View.VISIBLE);
		tv_promptTab2Msg.setText(msg);
		tv_promptTab2Msg.setCompoundDrawables(null, prompt_face, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(nfcMessageReceiver);
		// Foreground dispatch has to be disabled before the activity leaves the foreground.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
		MobclickAgent.onPause(this);
	}

	BroadcastReceiver nfcMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("on receive bfc message!!");
			if (intent != null) {
				Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

				// An intent without a tag is handled as an unsupported card.
				parseCardInfo(tag != null ? CardManager
						.load(tag, getResources()) : null);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_tab1_prompt_msg:
		case R.id.ic_tab2_prompt_msg:
			if (nfcStatus == 1) {
				gotoSetting();
			}
			break;
		case R.id.ic_menu:
			showMenu(v);
			break;
		default:
			break;
		}
	}

	/**
	 * A new popup is built on each tap. It is focusable and touchable outside, and its background
	 * is set so outside taps dismiss it.
	 */
	private void showMenu(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mContentView = mLayoutInflater.inflate(
				R.layout.ic_help_menu_layout, null);
		popupWindow = new PopupWindow(mContentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, -320, 10);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode---->>" + requestCode);
	}

	private void gotoSetting() {
		Intent gotoSetting = new Intent(Settings.ACTION_SETTINGS);
		startActivityForResult(gotoSetting, 0);
	}

	/**
	 * When launched by a tag, back simply finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasParcelable) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViews() {
		// An exception is only logged, and the remaining lookups are skipped, so the later fields
		// stay null.
		try {
			tabHost = (TabHost) findViewById(R.id.tabhost);
			tabHost.getTabContentView();
			initTabView();
			chargeListView = (ListView) findViewById(R.id.charge_list);
			rechargeListView = (ListView) findViewById(R.id.recharge_list);
			tv_card = (TextView) findViewById(R.id.cardName);
			tv_money = (TextView) findViewById(R.id.left_money);
			tv_validDate = (TextView) findViewById(R.id.valid_time);
			iv_cardlogo = (ImageView) findViewById(R.id.ic_logo);
			chargeAdapter = new NfcItemAdapter(this, 0, chargeList);
			reChargeAdapter = new NfcItemAdapter(this, 0, rechargeList);
			chargeListView.setAdapter(chargeAdapter);
			chargeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			rechargeListView.setAdapter(reChargeAdapter);
			rechargeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			tv_promptTab1Msg = (TextView) findViewById(R.id.ic_tab1_prompt_msg);
			tv_promptTab2Msg = (TextView) findViewById(R.id.ic_tab2_prompt_msg);
			menuBtn = (Button) findViewById(R.id.ic_menu);
		} catch (Exception ex) {
			Log.d("EXCEPTION", "ex:" + ex.getMessage());
		}
	}

	private void initTabView() {
		tabHost.setup();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View leftTitle = layoutInflater.inflate(
				R.layout.tab_title_left_layout, null);
		chargeTitle = (TextView) leftTitle.findViewById(R.id.tab_title_l);
		chargeTitle.setBackgroundResource(R.drawable.tab_title_bg_highlight_layer);
		chargeTitle.setText(this.getString(R.string.charge_records));
		View rightTitle = layoutInflater.inflate(
				R.layout.tab_title_right_layout, null);
		rechargeTitle = (TextView) rightTitle.findViewById(R.id.tab_title_r);
		rechargeTitle.setBackgroundResource(R.drawable.tab_title_bg_layer);
		rechargeTitle.setText(this.getString(R.string.recharge_records));
		tabHost.addTab(tabHost.newTabSpec("tab_1").setContent(R.id.tab1)
				.setIndicator(leftTitle));
		tabHost.addTab(tabHost.newTabSpec("tab_2").setContent(R.id.tab2)
				.setIndicator(rightTitle));

		// The listener is attached after these switches, so they don't trigger onTabChanged; the
		// initial highlight is set directly in the titles above.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTabByTag("tab_1");
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void setClickListener() {
		menuBtn.setOnClickListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i("nfc", tabId);
		if ("tab_1".equals(tabId)) {
			chargeTitle
					.setBackgroundResource(R.drawable.tab_title_bg_highlight_layer);
			rechargeTitle.setBackgroundResource(R.drawable.tab_title_bg_layer);
		} else {
			rechargeTitle
					.setBackgroundResource(R.drawable.tab_title_bg_highlight_layer);
			chargeTitle.setBackgroundResource(R.drawable.tab_title_bg_layer);
		}
	}

	/**
	 * Assumes showMenu has already created popupWindow.
	 */
	public void showSupportDevice(View v) {
		SupportCityDialog supportCityDialog = new SupportCityDialog(this,
				android.R.style.Animation_Activity,
				getString(R.string.support_device), 1);
		supportCityDialog.show();
		popupWindow.dismiss();
	}

	public void showSupportCity(View v) {
		SupportCityDialog supportCityDialog = new SupportCityDialog(this,
				android.R.style.Animation_Activity,
				getString(R.string.support_city), 0);
		supportCityDialog.show();
		popupWindow.dismiss();
	}

	/**
	 * Entries are "key:name:icon", matched by prefix of the app string; empty fields leave the
	 * current value unchanged.
	 */
	private static final String[] CARD_PREFIX = {
			"6F11:抚顺城市通:fushun",
			"6F32::", 
			"6F33:武汉通:wuhan",
			"6F44:兰州市民卡:lanzhou",
			"6F36:洪城通:nanchang",
			"6F37:武汉通:wuhan", 
			"6F34:宜居通卡:chongqing" };

	/**
	 * Same "key:name:icon" layout, matched anywhere in the app string.
	 */
	private static final String[] CARD_SUFFIX = { 
		"59443150:宁波市民卡:ningbo",
		"59444100:湘行一卡通:changsha",
		"86982000:上海交通卡:shanghai",
		"86982660:琴岛通:qingdao",
		"84751250:葫芦岛畅行卡:huludao",
		"00000027:武汉通:wuhan",
		"84757300:兰州市民卡:lanzhou",
		"86983300:洪城通:nanchang",
		"00014000:宜居通卡:chongqing",
		"86987100:长安通卡:xian"
	};

	private class initSocket extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			Session.connectSocket(IcManagmentActivity.this);
			return null;
		}
	}

	/**
	 * Expects exactly eight positional strings and passes them to sendICI in that order.
	 */
	private class saveIciTask extends AsyncTask<String,Integer,String[]>{

		@Override
		protected String[] doInBackground(String... params) {
			LOG.info("send ici to server");
			MessageSender ms = MessageSender.getInstance(IcManagmentActivity.this);
			ms.sendICI(params[0],params[1],params[2],
					params[3],params[4],params[5],params[6],params[7]);
			LOG.info("send ici end");
			return null;
		}
	}

}

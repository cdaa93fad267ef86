/*
 * Shows a dialog with a title, a back button and a list of strings from one of two string-array
 * resources, chosen by the type passed in. findViews wires everything and is called right after
 * the content view is set, so both constructors store the title and type before calling it.
 */
package com.dalretia.pandabus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.adapter.IcHelpAdapter;

import java.util.Arrays;
import java.util.List;

public class SupportCityDialog extends Dialog implements android.view.View.OnClickListener{


	private TextView title;
	private ListView listView;
	private Button backBtn;
	private TextView contentTitle;
	Context context;
	private String dialogTitle;
	private int dialogType;//1是手机机型，其他是支持的城市

	/**
	 * Leaves dialogType at 0, so this form always lists the cities array.
	 */
	public SupportCityDialog(Context context, int theme,String title) {
		super(context, theme);
		this.context = context;
		dialogTitle = title;
		setContentView(R.layout.activity_ic_help);
		findViews();
	}
	
	public SupportCityDialog(Context context, int theme,String title,int type) {
		super(context, theme);
		this.context = context;
		dialogType = type;
		dialogTitle = title;
		setContentView(R.layout.activity_ic_help);
		findViews();
	}
	

	private void findViews() {
		title = (TextView) findViewById(com.dalretia.pandabus.ui.R.id.ic_help_title);
		title.setText(dialogTitle) ;
		contentTitle = (TextView) findViewById(com.dalretia.pandabus.ui.R.id.ic_help_content_title);
		backBtn = (Button) findViewById(com.dalretia.pandabus.ui.R.id.bt_back);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(com.dalretia.pandabus.ui.R.id.ic_help_listview);
		// Disable the over-scroll glow
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
        List<String> data = null;
        if(dialogType == 1){
        	contentTitle.setText("手机型号") ;
        	data= Arrays.asList(context.getResources().getStringArray(com.dalretia.pandabus.ui.R.array.ic_support_device));
        }else{
        	contentTitle.setText("支持城市") ;
        	data= Arrays.asList(context.getResources().getStringArray(com.dalretia.pandabus.ui.R.array.ic_support_city));
        }
		
		// The adapter receives the whole array as a fixed-size list.
		IcHelpAdapter  icadapter = new IcHelpAdapter(context, 0,data);
		listView.setAdapter(icadapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click here dismisses the dialog.
		this.dismiss();
	}


}

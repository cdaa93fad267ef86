/*
 * A bottom-style popup that lets the user pick one of two alarm rows, an "up" row and a "down"
 * row, or cancel. The caller first calls reset to choose which rows are visible and which icons
 * they show, registers a FeedBackListener<Integer>, and then calls showWhere. Tapping either row
 * button sends 1 or 0 to the listener and closes the popup, while cancel only closes it.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.IconUtils;

/**
 * 通知闹钟选择对话框
 **/
public class AlarmWindow extends PopupWindow implements View.OnClickListener {

	private Resources resources;
	private FeedBackListener<Integer> listener;

	private Button alarm_up, alarm_down, alarm_cancel;
	private ImageView iv_alarm_up, iv_alarm_down;
	private TextView alarm_title;
	private RelativeLayout rl_alarm_up, rl_alarm_down;
		
	/**
	 * Inflates the layout once and keeps references to its views, so reset can later change icons,
	 * title and visibility without inflating again.
	 */
	public AlarmWindow(Context context) {
		resources = context.getResources();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alarm_choosen_item, null);

		alarm_title = (TextView) layout.findViewById(R.id.alarm_title);
		rl_alarm_up = (RelativeLayout)layout.findViewById(R.id.rl_alarm_up);
		rl_alarm_down = (RelativeLayout)layout.findViewById(R.id.rl_alarm_down);
		iv_alarm_up = (ImageView)layout.findViewById(R.id.iv_alarm_up);
		iv_alarm_down = (ImageView)layout.findViewById(R.id.iv_alarm_down);

		alarm_up = (Button) layout.findViewById(R.id.alarm_up);
		alarm_down = (Button) layout.findViewById(R.id.alarm_down);
		alarm_cancel = (Button) layout.findViewById(R.id.alarm_cancel);
		alarm_up.setOnClickListener(this);
		alarm_down.setOnClickListener(this);
		alarm_cancel.setOnClickListener(this);

		// Uses full width and content height; focusable lets the popup take key events such as
		// back.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupAnimation);
		setFocusable(true);
		// The popup gets an empty drawable as its background, so it has a non-null background.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(layout);
		
	}
	
	/**
	 * up and down are View visibility constants (VISIBLE, INVISIBLE or GONE) applied straight to
	 * the two rows. status chooses both icons through IconUtils, with true for the up row and
	 * false for the down row.
	 */
	public void reset(int up, int down, int status){
		int image_up = IconUtils.getAlarmTypeIcon(status, true);
		int image_down = IconUtils.getAlarmTypeIcon(status, false);

		iv_alarm_up.setBackgroundResource(image_up);
		iv_alarm_down.setBackgroundResource(image_down);

		alarm_title.setText("公交闹铃");
		
		rl_alarm_up.setVisibility(up);
		rl_alarm_down.setVisibility(down);
		
		// Hiding either row with GONE changes the title to "更换闹铃" ("change alarm"). Any other mix,
		// including INVISIBLE, keeps "公交闹铃" ("bus alarm").
		if(up == View.GONE || down == View.GONE)  alarm_title.setText("更换闹铃");
		
	}

	public void setListener(FeedBackListener<Integer> listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alarm_up:
				// The up row reports 1 and the down row reports 0; a null listener is skipped, but
				// the popup still closes.
				if(listener != null) listener.invoke(1);
				dismiss();
				break;
			case R.id.alarm_down:
				if(listener != null) listener.invoke(0);
				dismiss();
				break;
			case R.id.alarm_cancel:
				dismiss();
				break;
		}
	}

	/**
	 * gravity is a Gravity value, and the window is placed with zero x and y offset relative to
	 * parent's window.
	 */
	public void showWhere(View parent, int gravity) {
		this.showAtLocation(parent, gravity, 0, 0);
	}

}

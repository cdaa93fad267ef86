/*
 * onCreate builds one SwipeView page per entry in HELP_IMAGES and attaches the PageControl. Only
 * the last page's start button is visible and wired to onClick. onClick then uses isFirstStart to
 * decide between opening MainActivity and simply closing. onResume and onPause open and close the
 * MobclickAgent analytics session.
 */
package com.dalretia.pandabus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalretia.pandabus.widget.PageControl;
import com.dalretia.pandabus.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

/**
 * The help pages, one picture each, swiped through. Shown on the first launch, where the start
 * button of the last page goes on to MainActivity, and as the story from the More screen (extra
 * "isFirstStart" false), where it only closes the pages.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private static final int[] HELP_IMAGES = { R.drawable.help_0, R.drawable.help_1,
			R.drawable.help_2, R.drawable.help_3, R.drawable.help_4 };

	private boolean isFirstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		// A missing extra defaults to true, so any launch without "isFirstStart" is treated as the
		// first start.
		isFirstStart = getIntent().getBooleanExtra("isFirstStart", true);

		SwipeView swipeView = (SwipeView) findViewById(R.id.help_content_view);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < HELP_IMAGES.length; i++) {
			// Inflated with a null parent, so the layout parameters of the page's root are dropped
			// and addView applies the default ones.
			View page = inflater.inflate(R.layout.help_content_view, null);
			((ImageView) page.findViewById(R.id.help_image)).setImageResource(HELP_IMAGES[i]);
			View startBtn = page.findViewById(R.id.startBtn);
			// With five images, pages 0 to 3 hide the button with GONE, so it takes no space, and
			// page 4 shows it.
			if (i == HELP_IMAGES.length - 1) {
				startBtn.setVisibility(View.VISIBLE);
				startBtn.setOnClickListener(this);
			} else {
				startBtn.setVisibility(View.GONE);
			}
			swipeView.addView(page);
		}
		swipeView.setPageControl((PageControl) findViewById(R.id.help_page_control));
	}

	@Override
	public void onClick(View v) {
		if (isFirstStart) {
			// finish removes the help pages from the back stack, so Back in MainActivity does not
			// return to them.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			finish();
			// Called after finish, so the closing uses the fade animations instead of the default
			// transition.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

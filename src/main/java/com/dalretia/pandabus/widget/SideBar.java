/*
 * Maps a touch height to one of its section characters by splitting its height into equal rows,
 * then asks the list's adapter where that section starts. setListView and setTextView may be left
 * unset; touches are then still consumed, but nothing scrolls or shows. The static setContext
 * value is shared by every SideBar and only decides whose resources size the letters in onDraw.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;

/**
 * Index bar beside the city list. Touching it picks the section under the finger, shows it in the
 * overlay TextView and selects the row the list adapter (a SectionIndexer) gives for it. '!' is
 * the search row, drawn as the search icon; '#' and '*' are the current and GPS city rows.
 */
public class SideBar extends View {

	/**
	 * 29 sections by default; subclasses pass their own array through the protected constructor.
	 */
	private static final char[] SECTIONS = "!#*ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/** The screen showing the bar; its resources size the letters. */
	private static Context context;

	private char[] sections;
	private ListView list;
	private TextView textView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Loaded on the first draw and reused afterwards.
	 */
	private Drawable searchIcon;

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, SECTIONS);
	}

	protected SideBar(Context context, AttributeSet attrs, char[] sections) {
		super(context, attrs);
		this.sections = sections;
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Example: a 580 px bar with 29 sections has 20 px rows, so a touch at y = 45 gives
		// 45/580*29 = 2.25, index 2, the '*' row.
		int index = (int) (event.getY() / getHeight() * sections.length);
		// Clamps a finger that slides above or below the bar while held down, since that gives
		// negative or too-large indices.
		index = Math.max(0, Math.min(index, sections.length - 1));
		char section = sections[index];
		int action = event.getAction();
		// Release or cancel only hides the overlay; the selection made during the move stays.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			// Returning true for every action keeps the gesture's later events coming to this
			// view.
			return true;
		}
		if (textView != null) {
			textView.setText(String.valueOf(section));
			textView.setVisibility(View.VISIBLE);
		}
		if (list != null) {
			ListAdapter adapter = list.getAdapter();
			// Lists with header rows wrap their adapter.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				// The char widens to the int section index, so the adapter receives character
				// codes; for example, 'A' arrives as 65.
				int position = ((SectionIndexer) adapter).getPositionForSection(section);
				// A result of -1 is skipped, which leaves the list where it is.
				if (position != -1) {
					list.setSelection(position);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Falls back to the view's own context when setContext was never called.
		Resources res = (context != null ? context : getContext()).getResources();
		// The integer resource is scaled like sp: 12 with scaledDensity 2 gives 24 px text.
		float textSize = res.getInteger(R.integer.change_city_sidebar_font)
				* res.getDisplayMetrics().scaledDensity;
		paint.setTextSize(textSize);
		paint.setTypeface(Session.face);
		float rowHeight = (float) getHeight() / sections.length;
		// Letters and icon are centred horizontally in the bar.
		float x = getWidth() / 2f;
		for (int i = 0; i < sections.length; i++) {
			float centerY = rowHeight * i + rowHeight / 2;
			if (sections[i] == '!') {
				if (searchIcon == null) {
					searchIcon = res.getDrawable(R.drawable.scroll_bar_search_icon);
				}
				// The icon is a square sized by the smaller of the text size and the row height.
				int half = (int) (Math.min(textSize, rowHeight) / 2);
				searchIcon.setBounds((int) x - half, (int) centerY - half, (int) x + half, (int) centerY + half);
				searchIcon.draw(canvas);
			} else {
				// Adding a third of the text size to the row centre lowers the baseline so the
				// letter looks vertically centred; with 24 px text it moves down 8 px.
				canvas.drawText(String.valueOf(sections[i]), x, centerY + textSize / 3, paint);
			}
		}
	}
}

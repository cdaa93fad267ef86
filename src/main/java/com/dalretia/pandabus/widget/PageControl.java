/*
 * Draws one dot per page, side by side with a fixed gap, using the focused drawable for the
 * current page. The owner calls setPageCount when pages are added or removed, which measures
 * again, and setCurrentPage when the page changes, which only redraws.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalretia.pandabus.ui.R;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is the focused one.
 */
public class PageControl extends View {

	private Drawable focused;
	private Drawable unfocused;
	private int dotSize;
	private int gap;
	private int pageCount;
	private int currentPage;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		focused = getResources().getDrawable(R.drawable.page_indicator_focused);
		unfocused = getResources().getDrawable(R.drawable.page_indicator_unfocused);
		float density = getResources().getDisplayMetrics().density;
		// Both drawables are drawn in a square of this one size, the larger of their two intrinsic
		// widths.
		dotSize = Math.max(focused.getIntrinsicWidth(), unfocused.getIntrinsicWidth());
		// Shapes without a size get 8 dp.
		if (dotSize <= 0) {
			dotSize = (int) (8 * density);
		}
		// 6 dp between dots; at density 2 this is 12 px.
		gap = (int) (6 * density);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	private int dotsWidth() {
		// Example: 3 pages with 16 px dots and a 12 px gap give 3*16 + 2*12 = 72 px; a count of 0
		// or less gives 0.
		return pageCount > 0 ? pageCount * dotSize + (pageCount - 1) * gap : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = dotsWidth() + getPaddingLeft() + getPaddingRight();
		int height = dotSize + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec caps or fixes it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the row of dots; in a 200 px wide view with a 72 px row, the first dot starts at
		// x = 64.
		int x = (getWidth() - dotsWidth()) / 2;
		int y = (getHeight() - dotSize) / 2;
		for (int i = 0; i < pageCount; i++) {
			// A currentPage outside 0..pageCount-1 leaves every dot unfocused.
			Drawable dot = i == currentPage ? focused : unfocused;
			dot.setBounds(x, y, x + dotSize, y + dotSize);
			dot.draw(canvas);
			x += dotSize + gap;
		}
	}
}

/*
 * Puts every page in one horizontal LinearLayout, the scroll view's only child, and moves between
 * pages by scrolling to multiples of its own width. onMeasure sizes each page to the current
 * width, onLayout keeps the scroll on currentPage after size changes, and dispatchTouchEvent picks
 * a page to snap to after each release. Every page change goes through showPage, which clamps the
 * number and keeps currentPage, the optional PageControl and the listener in step.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager. Pages added with addView sit side by side in an inner LinearLayout, each as
 * wide as this view, and every drag ends by snapping to a whole page.
 */
public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private LinearLayout container;
	private PageControl pageControl;
	private OnPageChangedListener listener;
	/**
	 * Index of the page shown; only showPage changes it.
	 */
	private int currentPage;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// This container is the scroll view's single child, and pages always go inside it, never
		// beside it.
		super.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a page after the last one.
	 */
	@Override
	public void addView(View page) {
		// getWidth() is 0 before the first layout; onMeasure later overwrites every page's width
		// with the measured one.
		container.addView(page, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		if (pageControl != null) {
			// Only the dot count changes here; the current page stays as it is.
			pageControl.setPageCount(container.getChildCount());
		}
	}

	/**
	 * The pages, in order.
	 */
	public LinearLayout getChildContainer() {
		return container;
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		// Brings the dots in line at once with any pages already added.
		pageControl.setPageCount(container.getChildCount());
		pageControl.setCurrentPage(currentPage);
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Shows the page at once. Before the first layout the page is only remembered, and onLayout
	 * scrolls to it.
	 */
	public void scrollToPage(int page) {
		showPage(page, false);
	}

	/**
	 * Page numbers out of range are clamped. The page dots follow, and the listener hears of a
	 * change of page.
	 */
	private void showPage(int page, boolean smooth) {
		// With no pages, min gives -1 and max lifts it back to 0; with 3 pages, a request for page
		// 5 becomes 2.
		page = Math.max(0, Math.min(page, container.getChildCount() - 1));
		if (smooth) {
			// The scroll offset is the page times the width; page 2 at 480 px wide scrolls to 960.
			smoothScrollTo(page * getWidth(), 0);
		} else {
			scrollTo(page * getWidth(), 0);
		}
		// The dots are updated on every call, but the listener only hears of a real change, so
		// snapping back to the same page reports nothing.
		int oldPage = currentPage;
		currentPage = page;
		if (pageControl != null) {
			pageControl.setCurrentPage(page);
		}
		if (oldPage != page && listener != null) {
			listener.onPageChanged(oldPage, page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Writes the width straight into each page's params before the normal measure, so the
			// pages follow rotations and resizes.
			container.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// After a size change the old scroll offset no longer lines up with a page, and before
			// the first layout scrollToPage could not scroll yet.
			scrollTo(currentPage * getWidth(), 0);
		}
	}

	/**
	 * Snaps after the event is handled, also when a touch listener took the finger's release.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The scroll view handles the event first, so getScrollX already includes this drag.
		boolean handled = super.dispatchTouchEvent(ev);
		// Masking off the pointer index leaves the plain action to compare.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int width = getWidth();
			// Skipped before the first layout, when there is nothing to snap to.
			if (width > 0) {
				// A drag over a quarter of the width turns one page that way.
				int offset = getScrollX() - currentPage * width;
				int page = currentPage;
				// Example at 480 px wide on page 1 (the quarter is 120): a scroll at 620 gives
				// offset 140, so page 2; at 540 the offset is 60 and page 1 stays.
				if (offset > width / 4) {
					page++;
				} else if (offset < -width / 4) {
					page--;
				}
				showPage(page, true);
			}
		}
		return handled;
	}
}

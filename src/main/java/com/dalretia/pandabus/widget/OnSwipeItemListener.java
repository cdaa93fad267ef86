/*
 * Callbacks for swipe gestures on list rows, each given the row position; onCloseItemView reports
 * a row closing.
 */
package com.dalretia.pandabus.widget;

import android.view.View;

/**
 * 滚动内容时调用这些方法处理与单元项相关的事件
 *
 */
public interface OnSwipeItemListener {
	public void onLeftSwipe(View view,int position);
	public void onSwipeRight(View view,int position);
	public void onCloseItemView(int position);
}

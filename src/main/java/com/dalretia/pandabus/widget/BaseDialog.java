/*
 * A themed dialog with a title and two buttons whose labels and click actions are attached
 * afterwards through chainable setters.
 */
package com.dalretia.pandabus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.FeedBackListener;

public class BaseDialog extends Dialog {

	private Button cancel, sure;
	private TextView title;

	/**
	 * The content view must be set before any findViewById call; otherwise the lookups return
	 * null.
	 */
	public BaseDialog(Context context, int theme, String dialog_title) {
		super(context, theme);
		this.setContentView(R.layout.dialog);
		title = (TextView) findViewById(R.id.dialog_alert);
		title.setText(dialog_title);
		sure = (Button) findViewById(R.id.dialog_button_sure);
		cancel = (Button) findViewById(R.id.dialog_button_cancel);
	}

	public void setDialogCancelable(boolean cancelable) {
		this.setCancelable(cancelable);
	}

	// 注入成功事件
	public BaseDialog setConfirmDialog(final FeedBackListener<Object> listener, String sure_title) {
		// Makes the confirm button visible with the given label. The click calls
		// listener.invoke(null) without closing the dialog, so the listener must dismiss it. A
		// null listener causes a NullPointerException on click.
		sure.setText(sure_title);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.invoke(null);
			}
		});
		return this;
	}

	// 注入取消事件
	public BaseDialog setCancelDialog(final FeedBackListener<Object> listener,String cancel_title) {
		// Same as the confirm setter but for the cancel button; it returns this, so both setters
		// can be chained.
		cancel.setText(cancel_title);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.invoke(null);
			}
		});
		return this;
	}
}

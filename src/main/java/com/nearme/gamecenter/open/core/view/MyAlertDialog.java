/*
 * Base dialog for the SDK. It inflates the "nmgc_dialog" layout by resource name and exposes its
 * title, content and two button views to subclasses. The subclasses either call oneButton or set
 * the buttons themselves, and fetch their strings by name through string().
 */
package com.nearme.gamecenter.open.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * The SDK's dialog: a title, a text and two buttons (confirm, cancel).
 */
public class MyAlertDialog extends Dialog {

	protected TextView mTitle, mContent, mConfirm, mCancel;

	public MyAlertDialog(Context context, String title, int code) {
		// Theme 0 gives the default dialog theme.
		this(context, 0, title);
	}

	protected MyAlertDialog(Context context, int theme, String title) {
		super(context, theme);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must define the four ids looked up below, or findViewById returns null and
		// setText fails.
		setContentView(GetResource.getLayoutResource("nmgc_dialog"));
		mTitle = (TextView) findViewById(GetResource.getIdResource("nmgc_dialog_title"));
		mContent = (TextView) findViewById(GetResource.getIdResource("nmgc_dialog_content"));
		mConfirm = (TextView) findViewById(GetResource.getIdResource("nmgc_dialog_btn_confirm"));
		mCancel = (TextView) findViewById(GetResource.getIdResource("nmgc_dialog_btn_cancel"));
		mTitle.setText(title);
	}

	protected String string(String name) {
		return getContext().getString(GetResource.getStringResource(name));
	}

	protected void oneButton(String text, String confirm, View.OnClickListener listener) {
		mContent.setText(text);
		mConfirm.setText(confirm);
		mConfirm.setOnClickListener(listener);
		// Cancel is hidden, so only the confirm button shows.
		mCancel.setVisibility(View.GONE);
	}
}

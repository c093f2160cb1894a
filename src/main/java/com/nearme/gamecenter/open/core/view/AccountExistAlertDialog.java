/*
 * One-button dialog telling the player the number already has an account, with the confirm press
 * forwarded to an optional SelectCB.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.view.View;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * Tells that the number already has an account.
 */
public class AccountExistAlertDialog extends MyAlertDialog {

	public interface SelectCB {
		void onSelected();
	}

	private SelectCB mSelectCB;

	public AccountExistAlertDialog(Context context, int theme) {
		// Title text is read through the context because the instance method string() cannot be
		// called before super returns.
		super(context, theme, context.getString(GetResource.getStringResource("nmgc_account_exist_title")));
		oneButton(string("nmgc_account_exist_content"), string("nmgc_global_queding"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does not call dismiss here, unlike the other dialogs; with no callback
				// set, the press does nothing.
				if (mSelectCB != null) {
					mSelectCB.onSelected();
				}
			}
		});
	}

	public void setSelectCB(SelectCB cb) {
		mSelectCB = cb;
	}
}

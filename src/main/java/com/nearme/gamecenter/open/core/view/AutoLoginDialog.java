/*
 * Non-cancellable one-button dialog announcing automatic login as the given account, whose display
 * name prefixes the text. Its only button dismisses the dialog and then notifies an optional
 * SwitchCB so the caller can offer another account.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.view.View;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * "Logging in as ..." with a button to switch to another account instead.
 */
public class AutoLoginDialog extends MyAlertDialog {

	public interface SwitchCB {
		void onSwich();
	}

	private SwitchCB mSwitchCB;

	public AutoLoginDialog(Context context, int theme, AccountManager.AccountInfo info) {
		super(context, theme, context.getString(GetResource.getStringResource("nmgc_auto_login_title")));
		// With back and outside taps disabled, the switch button is the only way this dialog
		// closes itself.
		setCancelable(false);
		oneButton(info.getShowAccountName() + string("nmgc_auto_login_content"), string("nmgc_switch_account"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed before the callback, so the callback can open another dialog
						// without this one still showing.
						dismiss();
						if (mSwitchCB != null) {
							mSwitchCB.onSwich();
						}
					}
				});
	}

	public void setSwitchCB(SwitchCB cb) {
		mSwitchCB = cb;
	}
}

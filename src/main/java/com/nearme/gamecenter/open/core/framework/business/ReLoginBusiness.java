/*
 * Builds the account-choice dialog from AccountManager's saved accounts, most recent first, plus a
 * last item that opens LoginActivity. Picking a saved account checks its token on a worker. If the
 * server still accepts the token, the account becomes current, moves to the top of the saved list
 * and the callback gets success. Otherwise a toast shows the reason and the dialog opens again.
 * Cancelling sends failure 1008 straight to the callback.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.LoginActivity;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;

import java.util.List;

/**
 * The account choice: the saved accounts, then "other account", which opens the login screen.
 * A chosen account whose token still holds becomes current and the callback gets success.
 */
public class ReLoginBusiness {

	private final ApiCallback mCallback;
	private final ApiManager mApiManager;
	private Activity mActivity;
	/**
	 * Default title; setTitleRes changes it only if called before executeSelf.
	 */
	private int mTitleRes = GetResource.getStringResource("choice_account");

	public ReLoginBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
		mCallback = callback;
		mApiManager = apiManager;
		mActivity = activity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setTitleRes(int titleRes) {
		mTitleRes = titleRes;
	}

	public void executeSelf() {
		final AccountManager accountManager = GCInternal.getInstance().getAccountManager();
		final List<AccountManager.AccountInfo> accounts = accountManager.getAllAccounts();
		// One slot more than the saved accounts: with 2 saved, items has 3 entries and index 2 is
		// the other-account item.
		String[] items = new String[accounts.size() + 1];
		for (int i = 0; i < accounts.size(); i++) {
			items[i] = accounts.get(i).getShowAccountName();
		}
		items[accounts.size()] = mActivity.getString(GetResource.getStringResource("nmgc_other_account"));
		new AlertDialog.Builder(mActivity).setTitle(mTitleRes)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == accounts.size()) {
							Intent it = new Intent(mActivity, LoginActivity.class);
							// The login screen answers the game's callback through ApiManager
							// under a newly registered id.
							it.putExtra("api_id", mApiManager.register(mCallback));
							mActivity.startActivity(it);
						} else {
							choose(accountManager, accounts.get(which));
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling skips ApiManager and calls the game's callback directly.
						mCallback.onFailure(Util.getStringByCode(1008), 1008);
					}
				}).show();
	}

	private void choose(final AccountManager accountManager, final AccountManager.AccountInfo info) {
		accountManager.checkToken(info, MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				accountManager.setCurrentLoginAccount(info, true);
				mCallback.onSuccess(Util.getStringByCode(1001), 1001);
			}

			@Override
			public void onFailure(Bundle data) {
				Util.makeToast(data.getString("checkTokenMsg"), mActivity);
				// The failing account stays in the list, so the dialog keeps reopening until a
				// token holds, another account is chosen or the dialog is cancelled.
				executeSelf();
			}
		}));
	}
}

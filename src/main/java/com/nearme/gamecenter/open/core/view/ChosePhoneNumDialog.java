/*
 * Non-cancellable dialog showing two phone numbers on its buttons, with the message line hidden.
 * Either press dismisses it and passes 1 or 2 to an optional SelectCB.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.view.View;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * Asks which SIM card to use: the confirm button is SIM 1, the cancel button SIM 2.
 */
public class ChosePhoneNumDialog extends MyAlertDialog {

	public interface SelectCB {
		void onSelected(int simId);
	}

	private SelectCB mSelectCB;

	public ChosePhoneNumDialog(Context context, int theme, String num1, String num2) {
		super(context, theme, context.getString(GetResource.getStringResource("nmgc_chose_sim_title")));
		setCancelable(false);
		// Hidden with GONE, so the empty message line takes no space between the title and the
		// buttons.
		mContent.setVisibility(View.GONE);
		mConfirm.setText(num1);
		mCancel.setText(num2);
		mConfirm.setOnClickListener(select(1));
		// The ids handed to the callback are 1 and 2, while InternalUtils numbers its slots 0 and
		// 1.
		mCancel.setOnClickListener(select(2));
	}

	/**
	 * Each listener keeps its own final simId, so one factory serves both buttons.
	 */
	private View.OnClickListener select(final int simId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mSelectCB != null) {
					mSelectCB.onSelected(simId);
				}
			}
		};
	}

	public void setSelectCB(SelectCB cb) {
		mSelectCB = cb;
	}
}

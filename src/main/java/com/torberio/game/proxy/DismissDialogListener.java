/*
 * Dialog button handler that clears the dialog field of its XMExtDataListenerImpl, then dismisses
 * the clicked dialog.
 */
package com.torberio.game.proxy;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	private final XMExtDataListenerImpl listener;

	DismissDialogListener(XMExtDataListenerImpl listener)
	{
		this.listener = listener;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.listener.dialog = null;

		dialog.dismiss();
	}
}

/*
 * Bridges worker threads to the main thread through a Handler on the main looper. getCommonHandler
 * builds the receiver, and the send methods post a Message whose what is 1 or 0 and whose data is
 * a Bundle.
 */
package com.nearme.gamecenter.open.core.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries a worker's result to the main thread: what 1 is success, what 0 failure.
 */
public class MessageUtil {

	public interface CommonHDCallback {
		void onSuccess(Bundle data);

		void onFailure(Bundle data);
	}

	public static Handler getCommonHandler(final CommonHDCallback callback) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A what other than 1 or 0 is ignored.
				if (msg.what == 1) {
					callback.onSuccess(msg.getData());
				} else if (msg.what == 0) {
					callback.onFailure(msg.getData());
				}
			}
		};
	}

	public static void sendOkToHandler(Handler handler) {
		// An empty Bundle is sent so that onSuccess never gets null from getData.
		sendOkToHandler(handler, new Bundle());
	}

	public static void sendOkToHandler(Handler handler, Bundle b) {
		send(handler, 1, b);
	}

	public static void sendFailToHandler(Handler handler, Bundle b) {
		send(handler, 0, b);
	}

	private static void send(Handler handler, int what, Bundle b) {
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = handler.obtainMessage(what);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}

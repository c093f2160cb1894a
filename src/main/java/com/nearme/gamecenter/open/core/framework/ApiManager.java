/*
 * Keeps pending callbacks by id so screens can answer a request without holding the callback
 * itself. register stores the callback under a rising id starting at 1. Each trigger removes it
 * before calling it, so only the first answer arrives, and answers for unknown or already-used ids
 * do nothing.
 */
package com.nearme.gamecenter.open.core.framework;

import com.nearme.gamecenter.open.api.ApiCallback;

import java.util.HashMap;

/**
 * Hands each pending request an id; its result reaches the request's callback once.
 */
public class ApiManager {

	private final HashMap<Integer, ApiCallback> mCallbacks = new HashMap<Integer, ApiCallback>();

	private int mNextId = 1;

	public synchronized int register(ApiCallback callback) {
		mCallbacks.put(mNextId, callback);
		return mNextId++;
	}

	/**
	 * Removing under the lock means two threads answering the same id cannot both get the
	 * callback.
	 */
	private synchronized ApiCallback take(int apiId) {
		return mCallbacks.remove(apiId);
	}

	public void triggerSuccess(int apiId, String content, int code) {
		ApiCallback cb = take(apiId);
		if (cb != null) {
			cb.onSuccess(content, code);
		}
	}

	public void triggerFailure(int apiId, String content, int code) {
		ApiCallback cb = take(apiId);
		if (cb != null) {
			cb.onFailure(content, code);
		}
	}
}

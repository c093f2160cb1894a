/*
 * Resolves the SDK's resources by name with getIdentifier in the package of GCInternal's context,
 * so the host app must include them. A name with no match gives 0.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;

import com.nearme.gamecenter.open.core.framework.GCInternal;

/**
 * Looks the SDK's resources up by name in the app that carries them.
 */
public class GetResource {

	/**
	 * The type is the resource folder kind ("id", "layout", "string" or "style") that each public
	 * wrapper passes in.
	 */
	private static int get(String name, String type) {
		Context context = GCInternal.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdResource(String name) {
		return get(name, "id");
	}

	public static int getLayoutResource(String name) {
		return get(name, "layout");
	}

	public static int getStringResource(String name) {
		return get(name, "string");
	}

	public static int getStyleResource(String name) {
		return get(name, "style");
	}
}

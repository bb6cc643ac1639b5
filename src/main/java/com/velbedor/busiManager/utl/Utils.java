/*
 * Resolves resource ids by name and type, using either a given Context or the static activity
 * field on BusiUtl for the package name and Resources. The two-argument lookups depend on that
 * field having been set.
 */
package com.velbedor.busiManager.utl;

import android.content.Context;
import android.content.res.Resources;

import com.velbedor.busiManager.BusiUtl;

public class Utils {
	/** get package name for resources **/
	private static String getPackageName() {
		if (BusiUtl.mActivity != null) {
			return BusiUtl.mActivity.getPackageName();
		}
		// An empty package name is returned when no activity is set.
		return "";
	}

	private static String getPackageName(Context context) {
		if (context != null) {
			return context.getPackageName();
		}
		return "";
	}

	/** get resources **/
	private static Resources getResources() {
		if (BusiUtl.mActivity != null) {
			return BusiUtl.mActivity.getResources();
		}
		return null;
	}

	private static Resources getResources(Context context) {
		if (context != null) {
			return context.getResources();
		}
		return null;
	}

	/** get resource id **/
	public static int getResourceId(String name, String type) {
		String pkg = getPackageName();
		Resources res = getResources();
		// getIdentifier returns 0 when no resource with that name and type exists.
		return res.getIdentifier(name, type, pkg);
	}

	/**
	 * The context must be non-null for the same reason as in the two-argument overload.
	 */
	public static int getResourceId(String name, String type, Context context) {
		String pkg = getPackageName(context);
		Resources res = getResources(context);
		return res.getIdentifier(name, type, pkg);
	}
}

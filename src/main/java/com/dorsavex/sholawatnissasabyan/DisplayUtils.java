/*
 * Static helpers that read from the context's current resources, so their results follow
 * configuration changes such as rotation.
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.Context;
import android.content.res.Configuration;

final class DisplayUtils {
	private DisplayUtils() {
	}

	/**
	 * Landscape and an undefined orientation both give false.
	 */
	static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The screen width in pixels.
	 */
	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

/*
 * Reads the display metrics once, when built from an activity; the getters then return those saved
 * values, so later changes to the display are not seen.
 */
package com.telnovik.homeschool.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size and density of the screen an activity shows on.
 */
public class ScreenInfo {

	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public float getDensity() {
		return dm.density;
	}

	public int getWidthPixels() {
		return dm.widthPixels;
	}

	public int getHeightPixels() {
		return dm.heightPixels;
	}
}

/*
 * Saves the screen width, height and density into static fields when the process starts, then sets
 * up the crash handler with the application context.
 */
package com.telnovik.homeschool;

import android.app.Application;
import android.util.DisplayMetrics;

import com.telnovik.homeschool.utils.CrashHandler;

public class App extends Application {
	private final static boolean isLog = true;
	public static String AGENT_URL;

	public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;

	@Override
	public void onCreate() {
		super.onCreate();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;

		CrashHandler handler = CrashHandler.getInstance();
		handler.init(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}

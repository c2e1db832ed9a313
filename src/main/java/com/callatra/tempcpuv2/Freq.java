/*
 * Runs as a started service whose only job is to keep a receiver registered for screen off and
 * screen on while it lives. It turns each screen event into a widget disabled or enabled broadcast
 * aimed at Window, and flags it with an extra so Window can tell it came from the screen listener.
 */
package com.callatra.tempcpuv2;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Holds the screen listener, which outlives a screen-off pause so that screen on brings the widget back.
 */
public class Freq extends Service {
	private BroadcastReceiver screenR;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		screenR = new screenReceiver();
		// Registered at runtime, because Android only delivers screen on and off broadcasts to
		// receivers registered this way.
		registerReceiver(screenR, filter);
	}

	@Override
	public void onDestroy() {
		// Once unregistered, screen on no longer resumes the widget, as the screen test checks
		// after destroying Freq.
		unregisterReceiver(screenR);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	private class screenReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context c, Intent i) {
			// Explicit intent, so the broadcast reaches Window alone.
			Intent mWindow = new Intent(c, Window.class);
			if(Intent.ACTION_SCREEN_OFF.equals(i.getAction())) {
				mWindow.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
				mWindow.putExtra("disabledbyscreenlistener", true);
			} else {
				// With this filter, any action other than screen off is screen on.
				mWindow.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
				mWindow.putExtra("enabledbyscreenlistener", true);
			}
			c.sendBroadcast(mWindow);
		}
	}
}

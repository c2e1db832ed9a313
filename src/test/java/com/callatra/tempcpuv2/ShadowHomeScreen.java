/*
 * Robolectric shadow of AppWidgetManager that replaces only the ComponentName overload of
 * updateAppWidget, forwarding the views to every widget id of that provider.
 */
package com.callatra.tempcpuv2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the part of a phone's home screen that Robolectric leaves out: views sent to a
 * provider's ComponentName reach every widget of that provider, as they do on a phone.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
	@RealObject private AppWidgetManager manager;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// The id-array overload is left to Robolectric, so this call does not come back into the
		// shadow.
		manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
	}
}

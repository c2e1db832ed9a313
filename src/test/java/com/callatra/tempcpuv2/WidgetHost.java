/*
 * Helpers that fake the device state the widget reads and the actions taken on it, plus one test
 * that prints the widget text after an alarm, a tap, and a second tap followed by an alarm. Each
 * helper that posts work ends with idle, so queued main-looper messages run before the caller
 * reads the view. Battery and memory are set before place so the first render already sees them.
 */
package com.callatra.tempcpuv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stand-in for a phone's home screen, the widget's host: it gives the device a battery and free
 * memory, places the widget, fires its update alarm and taps it, as a person and the phone would.
 * Run by the README's start command; the tests place and drive the widget through it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetHost {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void battery(int temperature, int level, int scale) {
		Intent batt = new Intent(Intent.ACTION_BATTERY_CHANGED);
		batt.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		batt.putExtra(BatteryManager.EXTRA_LEVEL, level);
		batt.putExtra(BatteryManager.EXTRA_SCALE, scale);
		// Sticky, so a receiver registered later still gets this intent at once.
		app().sendStickyBroadcast(batt);
		idle();
	}

	static void memory(long availMem) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(info);
	}

	static int place() {
		// The returned id is what view and tap look up.
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Window.class, R.layout.window);
		idle();
		return id;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf(app().getSystemService(AlarmManager.class));
	}

	static void fireAlarm() throws Exception {
		// Sends the earliest alarm's PendingIntent directly instead of advancing the clock, and
		// throws NullPointerException when no alarm is scheduled.
		alarms().peekNextScheduledAlarm().operation.send();
		idle();
	}

	static TextView view(int id) {
		// The cast assumes the root of the widget's layout is a TextView.
		return (TextView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
	}

	static void tap(int id) {
		view(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		// A temperature of 312 tenths gives 31.2 °C, and level 45 of scale 50 gives 90%.
		battery(312, 45, 50);
		memory(512000000L);
		int id = place();
		fireAlarm();
		System.out.println("Update:\n" + view(id).getText());
		tap(id);
		System.out.println("Tap:" + view(id).getText());
		tap(id);
		fireAlarm();
		System.out.println("Tap and update:\n" + view(id).getText());
	}
}

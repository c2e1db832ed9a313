/*
 * Robolectric tests of the widget's life cycle: placing it starts Freq and registers a battery
 * receiver and a five-second elapsed-realtime alarm, while taps, screen events, a rate change and
 * removal pause or restart that set. Kernel files are plain files under target/device, written by
 * placeWidget before placement. Each test ends by broadcasting a disable so alarm, service and
 * receiver don't carry over. Tests call nextService to drain the start left by placement, so later
 * checks see only new starts or stops.
 */
package com.callatra.tempcpuv2;

import static com.callatra.tempcpuv2.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetTest {
	/**
	 * Relative to target/device; cpuLinesFollowKernelFiles shows the widget's CPU lines following
	 * these files.
	 */
	static final String FREQ = "sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", STAT = "proc/stat";
	/**
	 * 1200000 kHz shows as 1.2 Ghz, any CPU percentage matches, 312 tenths shows as 31.2 °C B, and
	 * 512000000 bytes free shows as 512 MB.
	 */
	static final String LINES = "1\\.2 Ghz\n\\d+% CPU\n31\\.2 °C B\n512 MB";
	static final Intent BATTERY = new Intent(Intent.ACTION_BATTERY_CHANGED);
	int id;

	static void device(String file, String value) throws Exception {
		// Replaces the whole file, and throws if target/device or its subfolders don't exist.
		Files.writeString(Path.of("target/device", file), value);
	}

	static String shown(int id) {
		return view(id).getText().toString();
	}

	static String nextService(boolean started) {
		// Each call removes one intent from its queue and returns null once the queue is empty.
		Intent service = started ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStoppedService();
		return service == null ? null : service.getComponent().getClassName();
	}

	static void broadcast(String action) {
		app().sendBroadcast(new Intent(action).setClass(app(), Window.class));
		idle();
	}

	@Before
	public void placeWidget() throws Exception {
		device(FREQ, "1200000");
		device("sys/class/thermal/thermal_zone0/temp", "41000");
		battery(312, 45, 50);
		memory(512000000L);
		id = place();
	}

	@After
	public void removeWidget() {
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
	}

	@Test
	public void placedWidgetShowsFourLinesEveryFiveSeconds() throws Exception {
		assertEquals(Freq.class.getName(), nextService(true));
		assertTrue(shadowOf(app()).hasReceiverForIntent(BATTERY));
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		assertEquals(5000, alarm.interval);
		fireAlarm();
		assertTrue(shown(id), shown(id).matches(LINES));
		assertEquals(Color.BLACK, view(id).getCurrentTextColor());
	}

	@Test
	public void tapPausesAndTapAgainResumes() throws Exception {
		// Drains the start from placement, so the check after the second tap sees the resumed
		// start.
		nextService(true);
		tap(id);
		assertEquals("\nDisabled\n", shown(id));
		// The expected color is taken from the windowred layout, so the test follows whatever that
		// layout sets.
		ColorDrawable red = (ColorDrawable) LayoutInflater.from(app()).inflate(R.layout.windowred, null).getBackground();
		assertEquals(red.getColor(), ((ColorDrawable) view(id).getBackground()).getColor());
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(Freq.class.getName(), nextService(false));
		assertFalse(shadowOf(app()).hasReceiverForIntent(BATTERY));
		tap(id);
		assertEquals(5000, alarms().peekNextScheduledAlarm().interval);
		assertEquals(Freq.class.getName(), nextService(true));
		fireAlarm();
		assertTrue(shown(id), shown(id).matches(LINES));
	}

	@Test
	public void changedUpdateRateRestartsWidget() {
		nextService(true);
		// Setting time to 7 must stop and restart Freq and reschedule the alarm at 60000 ms.
		app().getSharedPreferences("tempcpuv2", 0).edit().putInt("time", 7).commit();
		idle();
		assertEquals(Freq.class.getName(), nextService(false));
		assertEquals(Freq.class.getName(), nextService(true));
		assertEquals(60000, alarms().peekNextScheduledAlarm().interval);
	}

	@Test
	public void screenOffPausesAndScreenOnResumes() throws Exception {
		// Creating Freq from its start intent registers the screen receiver and also consumes that
		// start.
		ServiceController<Freq> freq = Robolectric.buildService(Freq.class, shadowOf(app()).getNextStartedService()).create();
		String lines = shown(id);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(alarms().peekNextScheduledAlarm());
		// Screen off cancels the alarm but keeps Freq alive, because its receiver must bring the
		// widget back; the text stays as it was.
		assertNull(nextService(false));
		assertEquals(lines, shown(id));
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(5000, alarms().peekNextScheduledAlarm().interval);
		// Screen on reschedules the alarm without starting Freq again.
		assertNull(nextService(true));
		fireAlarm();
		// A tap while running stops Freq; after destroy its receiver is gone, so the last screen
		// on resumes nothing.
		tap(id);
		assertEquals(Freq.class.getName(), nextService(false));
		freq.destroy();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void updateInFreshProcessRebuildsWithoutFreq() throws Exception {
		// Disables first, then clears appWidgetManager and gives pref a fresh Prefs, as after a
		// process restart.
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		for(String name : new String[]{"appWidgetManager", "pref"}) {
			Field f = Window.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("pref") ? new Prefs() : null);
		}
		nextService(true);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// An update with no prior enable redraws at once and schedules the alarm without starting
		// Freq.
		assertTrue(shown(id).startsWith("1.2 Ghz\n"));
		assertNull(nextService(true));
		fireAlarm();
		assertTrue(shown(id), shown(id).matches(LINES));
	}

	@Test
	public void removedWidgetStopsAlarmAndFreq() {
		nextService(true);
		String lines = shown(id);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(Freq.class.getName(), nextService(false));
		assertFalse(shadowOf(app()).hasReceiverForIntent(BATTERY));
		assertEquals(lines, shown(id));
	}

	@Test
	public void otherLinesAndBatteryRule() {
		Window w = new Window();
		// The thermal file holds 41000 millidegrees, giving 41 °C, and battery level 45 of 50
		// gives 90% B.
		assertEquals("41 °C", w.funcArray[2].runFunction());
		assertEquals("31.2 °C B", w.funcArray[3].runFunction());
		assertEquals("90% B", w.funcArray[5].runFunction());
		assertEquals(new SimpleDateFormat("M/d/yyyy").format(new Date()), w.funcArray[6].runFunction());
	}

	@Test
	public void cpuLinesFollowKernelFiles() throws Exception {
		device(FREQ, "800000");
		// The first read only sets the baseline of user, nice, system and idle ticks.
		device(STAT, "cpu  1000 0 1000 1000 0 0 0 0 0 0\n");
		fireAlarm();
		assertTrue(shown(id).startsWith("800 Mhz\n"));
		// User and system each rise by 30 and idle by 60, so 60 busy of 120 ticks gives 50%.
		device(STAT, "cpu  1030 0 1030 1060 0 0 0 0 0 0\n");
		fireAlarm();
		assertTrue(shown(id).startsWith("800 Mhz\n50% CPU\n"));
		// With the frequency file gone, the line falls back to 0 Mhz.
		Files.delete(Path.of("target/device", FREQ));
		fireAlarm();
		assertTrue(shown(id).startsWith("0 Mhz\n"));
	}
}

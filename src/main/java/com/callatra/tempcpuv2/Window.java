/*
 * Home-screen widget provider that shows four live readings chosen from CPU frequency, CPU load,
 * CPU temperature, battery temperature, free RAM, battery level and date. It reacts to three
 * broadcasts: ENABLED loads settings, caches system services, registers a battery receiver and a
 * preference listener, and schedules a repeating alarm that sends UPDATE. Each UPDATE rebuilds the
 * view text from the Function objects selected by pref.stats and pushes it to every placed widget.
 * DISABLED undoes the alarm and registrations and, when it comes from a tap, shows a "Disabled"
 * view whose tap re-enables. State is kept in static fields, so it is shared by the separate
 * receiver instances created for each broadcast in the process.
 */
package com.callatra.tempcpuv2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.util.Calendar;

public class Window extends AppWidgetProvider {
	/**
	 * Implemented in the cpufreq library loaded by the static block; their raw ints are formatted
	 * by the Function classes below.
	 */
	public native int cpuLoadJNI();
	public native int cpuFreqJNI();
	public native int cpuTempJNI();
	
	/**
	 * sbatt and sbattlvl stay null until the battery receiver's first broadcast, and string
	 * concatenation shows a null as "null".
	 */
	private static String sdate, action, sbatt, sbattlvl;
	private static AlarmManager alarms;
	private static PendingIntent pi, pi2;
	private static Intent active;
	private static ActivityManager am;
	/**
	 * Reused by every getMem call, which refills it in place.
	 */
	private static ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    private static Context thiscontext;
	private static BroadcastReceiver battR;
	private static RemoteViews remoteView;
	private static AppWidgetManager appWidgetManager;
	/**
	 * Names the provider rather than one widget id, so updateAppWidget with it redraws every
	 * placed instance.
	 */
	private static ComponentName component = new ComponentName("com.callatra.tempcpuv2", "com.callatra.tempcpuv2.Window");
	private static Intent widgetUpdate = new Intent();
	private static SharedPreferences sp;
	/**
	 * running pairs setup with teardown so repeated ENABLED or DISABLED broadcasts do nothing;
	 * tempinc selects Celsius.
	 */
	private static boolean running = false, tempinc = true;
    private static Prefs pref = new Prefs(); 
    private static int textcolor;
    
	
	/**
	 * Order matches Prefs.statnames, so a stats value i shows the reading named statnames[i].
	 */
	Function[] funcArray = new Function[]{  new CpuFreqFunction(),
											new CpuLoadFunction(),
											new CpuTempFunction(),
											new BattTempFunction(),
											new RamFunction(),
											new BattLevelFunction(),
											new DateFunction()};
	
    static {
       // Runs at class load, so the native methods resolve before any broadcast is handled.
       System.loadLibrary("cpufreq");
    }
    
	/**
	 * Needs am, which only the ENABLED branch sets; availMem is in bytes, so 2,500,000,000 becomes
	 * "2500 MB".
	 */
	private String getMem() {
		am.getMemoryInfo(outInfo);
		return new StringBuilder(String.valueOf((int)(outInfo.availMem/1000000))).
				   append(" MB").toString();
	}
	/**
	 * Below 1000 the value is truncated, so 999.7 gives "999 Mhz"; otherwise 1500 gives "1.5 Ghz".
	 */
	private String formatFreq(float freq) {
		if(freq < 1000)
			return new StringBuilder(String.valueOf((int)freq)).
				   append(" Mhz").toString();
		return new StringBuilder(String.valueOf(freq/1000)).
			       append(" Ghz").toString();
	}
	/**
	 * Fixed values replace whatever pref held on every enable, but for the update rate, read from
	 * sp; time 4, the default, selects 5000 ms.
	 */
	private static void getData() {
		// Needs sp assigned first, as the ENABLED branch does just before calling this.
		pref.time = sp.getInt("time", 4);
		pref.tempinc = 1; // 0 means f, 1 means c
		pref.textcolor = 0;
		pref.icon = 0;
		pref.stats = new int[]{0,1,3,4}; // CPU freq, CPU load, battery temp, available RAM
		
	}
	
	// Restarts the widget so a changed update rate takes effect
	private static SharedPreferences.OnSharedPreferenceChangeListener spl =  new SharedPreferences.OnSharedPreferenceChangeListener() {
		// Only a change to "time" reruns teardown and setup, so the new interval reaches the
		// alarm; it relies on thiscontext from the last ENABLED.
		public void onSharedPreferenceChanged(SharedPreferences a, String key) {
			if("time".equals(key)) {
				Intent mDisabled = new Intent(thiscontext, Window.class);
				mDisabled.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
				thiscontext.sendBroadcast(mDisabled);
				mDisabled = new Intent(thiscontext, Window.class);
				mDisabled.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
				thiscontext.sendBroadcast(mDisabled);
			}
		}
	};

	@Override
	public void onReceive(Context context,Intent intent) {
	    action = intent.getAction();
	    
	    //widget update
	    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){
	    	// The tap target is a DISABLED broadcast carrying "disabled", so tapping the widget
	    	// switches it off.
	    	remoteView = new RemoteViews("com.callatra.tempcpuv2", Prefs.views[pref.icon]);
			active = new Intent(context, Window.class);
			active.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
			active.putExtra("disabled", true);

			pi = PendingIntent.getBroadcast (context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteView.setOnClickPendingIntent(R.id.windowview, pi);

			remoteView.setTextColor(R.id.windowview, textcolor);
	    	// Each Function runs per update, so CPU and RAM values are read fresh, while battery
	    	// and date return cached strings.
	    	remoteView.setTextViewText(R.id.windowview,funcArray[pref.stats[0]].runFunction()+"\n"+
	    											   funcArray[pref.stats[1]].runFunction()+"\n"+
	    											   funcArray[pref.stats[2]].runFunction()+"\n"+
	    											   funcArray[pref.stats[3]].runFunction());
	    	// A null manager means the ENABLED branch has not run in this process; the
	    	// DISABLED/ENABLED pair, flagged as screen-listener broadcasts, rebuilds state without
	    	// stopping or restarting Freq.
	    	if(appWidgetManager == null) {
	    		appWidgetManager = AppWidgetManager.getInstance(context);
	    		Intent mDisabled = new Intent(context, Window.class);
	    		mDisabled.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
				mDisabled.putExtra("disabledbyscreenlistener", true);
				context.sendBroadcast(mDisabled);
				mDisabled = new Intent(context, Window.class);
				mDisabled.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
				mDisabled.putExtra("enabledbyscreenlistener", true);
				context.sendBroadcast(mDisabled);
	    	}
			appWidgetManager.updateAppWidget(component, remoteView);
			//widget enabled
	    } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)){
	    	if(!running) { 
	    		// This extra is set by the rebuild in the update branch and by Freq's screen
	    		// listener, neither of which must start the service again.
	    		if(!intent.getBooleanExtra("enabledbyscreenlistener", false)) {
	    			context.startService(new Intent(context, Freq.class));
	    		}
	    		running = true;
	    		thiscontext = context;
	    		// Must precede getData, which reads the update rate from sp.
	    		sp= context.getSharedPreferences("tempcpuv2", Context.MODE_PRIVATE);
	    		getData();
	    		
	    		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    		alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    		appWidgetManager = AppWidgetManager.getInstance(context);
	    		remoteView = new RemoteViews("com.callatra.tempcpuv2", Prefs.views[pref.icon]);
	    		active = new Intent(context, Window.class);
	    		battR = new battReceiver();
	    	    Calendar date = Calendar.getInstance();
	    	  //resources
	    		textcolor = context.getResources().getColor(Prefs.color[pref.textcolor]);
	    		tempinc = pref.tempinc == 1;
	    		
	    	    // Calendar months start at zero, hence the +1; the fifth of the third month gives
	    	    // "3/5/" plus the year. Computed once per enable, the date changes only on
	    	    // re-enable.
	    	    sdate = new StringBuilder(String.valueOf(date.get(Calendar.MONTH) + 1)).
	    		 				  		  append("/").
	    		 				          append(date.get(Calendar.DATE)).
	    	    		 		          append("/").
	    	    		 		          append(date.get(Calendar.YEAR)).toString();
	    	    
	    		// The same static Intent later rebuilds an equal PendingIntent so the alarm can be
	    		// cancelled.
	    		widgetUpdate.setComponent(component);
				widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				//Broadcast
				active.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
				active.putExtra("disabled", true);
				pi = PendingIntent.getBroadcast (context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				
	    		//Reset Colors
	    		remoteView.setOnClickPendingIntent(R.id.windowview, pi);
	    		remoteView.setTextColor(R.id.windowview, context.getResources().getColor(Prefs.color[pref.textcolor]));
				//registers
	    		sp.registerOnSharedPreferenceChangeListener(spl);
				// Registered on the application context so it outlives this short-lived receiver;
				// the sticky battery broadcast fills sbatt and sbattlvl at once.
				context.getApplicationContext().registerReceiver(battR, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				// Shares request code 0 with pi, but the differing actions keep the two
				// PendingIntents distinct.
				pi2 = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
				// First fires now, then every timea[time] ms; ELAPSED_REALTIME does not wake a
				// sleeping device.
				alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
									Prefs.timea[pref.time], pi2);
	    	}
	    	//widget disabled
	    } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
	    	if(running) {
	    		if(!intent.getBooleanExtra("disabledbyscreenlistener", false)) {
	    			context.getApplicationContext().stopService(new Intent(context, Freq.class));
	    		}
	    		running = false;
	    		
	    		// Only the tap intent carries "disabled"; its view's tap reuses active, switched
	    		// to ENABLED, to turn the widget back on.
	    		if(intent.getBooleanExtra("disabled", false)) {
	    			active.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
	    			remoteView = new RemoteViews("com.callatra.tempcpuv2", pref.icon == 9? R.layout.window10 : R.layout.windowred);
			    	remoteView.setTextViewText(R.id.windowview, "\nDisabled\n");
			    	remoteView.setOnClickPendingIntent(R.id.windowview, PendingIntent.
			    			getBroadcast(context.getApplicationContext(), 0, active, PendingIntent.FLAG_UPDATE_CURRENT));

					appWidgetManager.updateAppWidget(component, remoteView);
	    		}
	    		// Each item here was created or registered in the ENABLED branch; the running
	    		// guard keeps the pairing, since unregisterReceiver throws for a receiver not
	    		// registered.
	    		alarms.cancel(PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT));
	    		pi.cancel();
	    		pi2.cancel();
	    		context.getApplicationContext().unregisterReceiver(battR);
	    		sp.unregisterOnSharedPreferenceChangeListener(spl);
	    	}
	    }
	}
	/**
	 * Inner, non-static classes so they can call the outer instance's native methods and helpers.
	 */
	class CpuFreqFunction implements Function {
		@Override
		public String runFunction() {
			return formatFreq(cpuFreqJNI());
		}
	}
	class CpuLoadFunction implements Function {
		@Override
		public String runFunction() {
			return new StringBuilder(String.valueOf(cpuLoadJNI())).append("% CPU").toString();
		}
	}
	class CpuTempFunction implements Function {
		@Override
		public String runFunction() {
			// Fahrenheit uses integer arithmetic, so 37 gives 37*9/5+32 = 98, truncated.
			return tempinc ? new StringBuilder(String.valueOf(cpuTempJNI())).
									 append(" ").append((char)176).append("C").toString() : 
									 new StringBuilder(String.valueOf(cpuTempJNI()*9/5+32)).
									 append(" ").append((char)176).append("F").toString();
		}
	}
	class BattTempFunction implements Function {
		@Override
		public String runFunction() {
			return sbatt;
		}
	}
	class RamFunction implements Function {
		@Override
		public String runFunction() {
			return getMem();
		}
	}
	class BattLevelFunction implements Function {
		@Override
		public String runFunction() {
			return sbattlvl;
		}
	}
	class DateFunction implements Function {
		@Override
		public String runFunction() {
			return  sdate;
		}
	}
	
	/**
	 * Converts each battery broadcast into the cached strings that BattTempFunction and
	 * BattLevelFunction return.
	 */
	private class battReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context c, Intent i) { 
			if(i.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				if(tempinc) {
					// EXTRA_TEMPERATURE is in tenths of a degree: 325 gives "32.5 °C B", or 90.5
					// °F.
					sbatt = new StringBuilder(String.valueOf(i.getIntExtra(BatteryManager.
							EXTRA_TEMPERATURE, 0)/10.0)).append(" ").append((char)176).append("C B").toString();
				} else {
					sbatt = new StringBuilder(String.valueOf(i.getIntExtra(BatteryManager.
							EXTRA_TEMPERATURE, 0)/10.0*9.0/5.0+32.0)).append(" ").append((char)176).append("F B").toString();
				}
				// Level scaled to percent with integer division: level 150 of scale 200 gives "75%
				// B".
				sbattlvl = new StringBuilder(String.valueOf(100 * i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
								/ i.getIntExtra(BatteryManager.EXTRA_SCALE, 0))).append("% B").toString();
			}
		}
	}
}

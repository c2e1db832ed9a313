/*
 * Holds widget settings as indices into the static tables below: icon picks a layout in views,
 * textcolor a resource in color, time an interval in timea, and each of the four stats an entry in
 * statnames.
 */
package com.callatra.tempcpuv2;

public class Prefs {
	public int icon;
	public int time;
	public int textcolor;
	public int tempinc; //0=False, 1=True
	public int statchanged;
	public int stats[] = new int[4];
	
	public static final String statnames[] = new String[]{"CPU Freq","CPU %","CPU temp","Batt temp","RAM","Battery %","Date"};
	public static final int views[] = new int[]{R.layout.window,
										 		R.layout.windowred,
										 		R.layout.window3,
												R.layout.window4,
												R.layout.window5,
												R.layout.window6,
												R.layout.window7,
												R.layout.window8,
												R.layout.window9,
												R.layout.window10,};
	public static final int color[] = new int[]{R.color.black, R.color.white, R.color.red, R.color.green,
												   R.color.blue,R.color.yellow,R.color.cyan,R.color.purple};
	/**
	 * Update intervals in milliseconds; index 4, the default, gives 5000.
	 */
	public static final int timea[] = new int[]{250, 500, 1000, 2000, 5000, 10000, 30000, 60000, 
														 120000, 300000, 600000, 1800000};
}

/*
 * Contract for widget readings: each call returns one display line.
 */
package com.callatra.tempcpuv2;

public interface Function {
	public String runFunction();
}

#include <jni.h>
#include <stdio.h>

/* Where the kernel's files are found: empty on a phone, a folder of stand-in files on a host. */
#ifndef ROOT
#define ROOT ""
#endif

static long long prevBusy, prevTotal;

/* The first number in a file, or 0 when it cannot be read. */
static long long readNumber(const char *path) {
	long long value = 0;
	FILE *f = fopen(path, "r");
	if(f) {
		if(fscanf(f, "%lld", &value) != 1)
			value = 0;
		fclose(f);
	}
	return value;
}

/* kHz in the kernel's file, MHz returned. */
JNIEXPORT jint JNICALL Java_com_callatra_tempcpuv2_Window_cpuFreqJNI(JNIEnv *env, jobject obj) {
	return (jint)(readNumber(ROOT "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq") / 1000);
}

/* The busy share of the time counted in /proc/stat's first line since the previous call, in percent.
   Idle time is the fourth and fifth counters (idle, iowait). */
JNIEXPORT jint JNICALL Java_com_callatra_tempcpuv2_Window_cpuLoadJNI(JNIEnv *env, jobject obj) {
	long long v[10] = {0}, idle, total = 0, busy, load = 0;
	int i;
	FILE *f = fopen(ROOT "/proc/stat", "r");
	if(!f)
		return 0;
	i = fscanf(f, "cpu %lld %lld %lld %lld %lld %lld %lld %lld %lld %lld",
			v, v + 1, v + 2, v + 3, v + 4, v + 5, v + 6, v + 7, v + 8, v + 9);
	fclose(f);
	if(i < 4)
		return 0;
	for(i = 0; i < 10; i++)
		total += v[i];
	idle = v[3] + v[4];
	busy = total - idle;
	if(total > prevTotal)
		load = (busy - prevBusy) * 100 / (total - prevTotal);
	prevBusy = busy;
	prevTotal = total;
	return (jint)load;
}

/* Millidegrees in the kernel's file, degrees Celsius returned. */
JNIEXPORT jint JNICALL Java_com_callatra_tempcpuv2_Window_cpuTempJNI(JNIEnv *env, jobject obj) {
	return (jint)(readNumber(ROOT "/sys/class/thermal/thermal_zone0/temp") / 1000);
}

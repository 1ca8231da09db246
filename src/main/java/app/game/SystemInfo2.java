/*
 * Keeps a session timer and cached memory and CPU usage strings. checkTimeout sets a flag once
 * threshold minutes have passed since startTime, and consumeTimeout reports and clears the flag
 * while restarting the timer. getMemoryText and getCpuText share refreshUsage, which samples at
 * most once per 500 ms: heap use in megabytes, and process CPU load read by reflection from the
 * platform management bean when that bean supports it. Any failure leaves "-".
 */
package app.game;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemInfo2 {
	private static long startTime;
	/**
	 * Measured in minutes; the default of 1 makes the timeout 60000 ms after startTime.
	 */
	public static int threshold;
	static boolean timedOut;
	private static String memoryText;
	private static String cpuText;
	private static long lastSampleTime;
	private static boolean monitoringEnabled;
	private static Object osBean;
	private static Method cpuLoadMethod;
	/**
	 * Set before the probe runs, so a failed probe is not retried.
	 */
	private static boolean probeDone;
	// Encoded strings, decoded in the static initializer
	private static String beanAccessorName;
	private static String cpuLoadMethodName;
	private static String memoryFormat;
	private static String cpuFormat;
	private static void initStrings() {
		{byte[] data={};beanAccessorName=decodeString(data);}
		{byte[] data={};cpuLoadMethodName=decodeString(data);}
		{byte[] data={};memoryFormat=decodeString(data);}
		{byte[] data={};cpuFormat=decodeString(data);}
	}
	static {
		initStrings();
		threshold = 1;
		monitoringEnabled = true;
		startTime = System.currentTimeMillis();
		timedOut = false;
		lastSampleTime = 0L;
		memoryText = "-";
		cpuText = "-";
		probeDone = false;
	}

	public static void reportEvent(int code, GameEvent evt) {
	}

	public static String getMemoryText() {
		refreshUsage();
		return memoryText;
	}

	private static void refreshUsage() {
		long now;
		// Calls at 1000 ms and 1400 ms share one sample; the second returns the cached texts.
		if ((now = System.currentTimeMillis()) - lastSampleTime < 500L) {
			return;
		}
		lastSampleTime = now;
		try {
			long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			// Used bytes divided by 1024 twice; 3145728 bytes formats from 3.0.
			memoryText = String.format(Locale.US, memoryFormat, used / 1024.0 / 1024.0);
		} catch (Throwable t) {
			memoryText = "-";
		}
		try {
			initCpuProbe();
			if (cpuLoadMethod != null && osBean != null) {
				double load;
				// A negative load means the value is unavailable and shows "-"; a load of 0.25
				// formats from 25.0.
				cpuText = (load = ((Double) cpuLoadMethod.invoke(osBean)).doubleValue()) < 0.0 ? "-" : String.format(Locale.US, cpuFormat, load * 100.0);
				return;
			}
			cpuText = "-";
		} catch (Throwable t) {
			cpuText = "-";
		}
	}

	public static void checkTimeout() {
		if (monitoringEnabled && !timedOut) {
			// The multiplication is done in long, so large thresholds do not overflow int.
			if (System.currentTimeMillis() - startTime >= threshold * 60000L) {
				timedOut = true;
				System.currentTimeMillis();
			}
			return;
		}
	}

	/**
	 * Restarts the timer even when no timeout occurred, so calling it regularly postpones the next
	 * timeout.
	 */
	public static boolean consumeTimeout() {
		boolean wasTimedOut = timedOut;
		startTime = System.currentTimeMillis();
		if (timedOut) {
			timedOut = false;
		}
		return wasTimedOut;
	}

	public static String getCpuText() {
		refreshUsage();
		return cpuText;
	}

	private static void initCpuProbe() {
		if (probeDone) {
			return;
		}
		probeDone = true;
		try {
			// Reflection keeps the class loadable where these management classes are absent; any
			// resulting error lands in the catch and leaves CPU text at "-".
			Object bean = Class.forName("java.lang.management.ManagementFactory").getMethod(beanAccessorName).invoke(null);
			Class osClass;
			if ((osClass = Class.forName("com.sun.management.OperatingSystemMXBean")).isInstance(bean)) {
				cpuLoadMethod = osClass.getMethod(cpuLoadMethodName);
				osBean = bean;
			}
			return;
		} catch (Throwable t) {
			cpuLoadMethod = null;
			osBean = null;
		}
	}

	// Decodes an encoded string; returns "" when the trailing checksum does not match
	private static String decodeString(byte[] enc) {
		int dn = enc.length - 2;
		byte[] k = {};
		if (enc.length < 2 || k.length == 0) return "";
		byte[] d = new byte[dn];
		for (int i = 0; i < dn; i++) {
			d[i] = (byte) (((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[((i * 7) + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF));
		}
		int cs = 0;
		for (int j = 0; j < dn; j++) {
			cs = (cs * 31 + (d[j] & 0xFF)) & 0xFFFF;
		}
		int es = ((enc[dn] & 0xFF) << 8) | (enc[dn + 1] & 0xFF);
		if (cs != es) return "";
		try {
			return new String(d, 0, dn, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

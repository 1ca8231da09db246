/*
 * Produces memory-use and CPU-load text, refreshed at most every 500 ms, and runs a simple minute
 * timer. Memory comes from Runtime. CPU load is read once-resolved through reflection on
 * ManagementFactory and the com.sun OperatingSystemMXBean, falling back to "-" when unavailable.
 * checkElapsed raises a flag once checkMinutes have passed since startTime, and consumeThreshold
 * reports and clears that flag while restarting the timer.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Locale;

public class SysMonitor {

	private static long startTime;
	private static boolean thresholdReached;
	public static int checkMinutes;
	private static boolean enabled;

	private static long lastRefreshTime;
	private static String decodedMemory;
	private static String decodedCPU;
	private static String memoryFormatStr;
	private static String cpuFormatStr;
	private static String cpuLoadMethodName2;
	private static String actualMethodC;
	private static Object cachedOsMxBean;
	private static Method cachedCpuLoadMethod;
	private static boolean initialized;

	static {
		initStrings();
		checkMinutes = 1;
		enabled = true;
		startTime = System.currentTimeMillis();
		thresholdReached = false;
		lastRefreshTime = 0;
		decodedMemory = "-";
		decodedCPU = "-";
		initialized = false;
	}
	/**
	 * actualMethodC names the ManagementFactory method invoked for the bean, cpuLoadMethodName2
	 * the bean method for CPU load; the two format strings are passed to String.format.
	 */
	private static void initStrings() {
		byte[] encoded1 = {  };
		actualMethodC = asciiString(encoded1);
		byte[] encoded2 = {  };
		cpuLoadMethodName2 = asciiString(encoded2);
		byte[] encoded3 = {  };
		memoryFormatStr = asciiString(encoded3);
		byte[] encoded4 = {  };
		cpuFormatStr = asciiString(encoded4);
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
	private static String asciiString(final byte[] data) {
		final int payloadLen = data.length - 2;
		final byte[] result = new byte[payloadLen];
		final byte[] key = {};
		for (int i = 0; i < payloadLen; i++)
			result[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		int checksum = 0;
		for (int i = 0; i < payloadLen; i++)
			checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
		final int check = ((data[payloadLen] & 0xFF) << 8) | (data[payloadLen + 1] & 0xFF);
		if (checksum != check)
			return "";
		try {
			return new String(result, 0, payloadLen, "UTF-8");
		} catch (final Exception e) {
			return "";
		}
	}

	public static String getMemoryText() {
		refreshStats();
		return decodedMemory;
	}

	public static String getCpuText() {
		refreshStats();
		return decodedCPU;
	}

	private static void refreshStats() {
		final long now = System.currentTimeMillis();
		// lastRefreshTime starts at 0, so the first call always refreshes; calls within 500 ms
		// return the previous strings.
		if (now - lastRefreshTime < 500)
			return;
		lastRefreshTime = now;
		try {
			final long usedBytes = Runtime.getRuntime().totalMemory()
					- Runtime.getRuntime().freeMemory();
			// Example: 3145728 used bytes gives 3.0 MB.
			final double usedMb = usedBytes / 1024.0 / 1024.0;
			decodedMemory = String.format(Locale.US, memoryFormatStr, usedMb);
		} catch (final Throwable t) {
			decodedMemory = "-";
		}
		try {
			initOsBean();
			if (cachedCpuLoadMethod == null || cachedOsMxBean == null) {
				decodedCPU = "-";
				return;
			}
			final double cpuLoad = ((Double) cachedCpuLoadMethod
					.invoke(cachedOsMxBean)).doubleValue();
			// The bean reports load as a fraction, so 0.25 becomes 25; a negative value means no
			// reading and shows "-".
			decodedCPU = cpuLoad < 0 ? "-" : String.format(Locale.US,
					cpuFormatStr, cpuLoad * 100);
		} catch (final Throwable t) {
			decodedCPU = "-";
		}
	}

	private static void initOsBean() {
		if (initialized)
			return;
		// The flag is set before the lookup, so a failed lookup is not retried and CPU stays "-".
		initialized = true;
		try {
			final Object osMxBean = Class.forName("java.lang.management.ManagementFactory")
					.getMethod(actualMethodC).invoke(null);
			final Class osClass = Class.forName("com.sun.management.OperatingSystemMXBean");
			if (osClass.isInstance(osMxBean)) {
				cachedCpuLoadMethod = osClass.getMethod(cpuLoadMethodName2);
				cachedOsMxBean = osMxBean;
			}
		} catch (final Throwable t) {
			cachedCpuLoadMethod = null;
			cachedOsMxBean = null;
		}
	}

	public static void onEvent(final int event, final Listener listener) {
	}

	public static boolean consumeThreshold() {
		final boolean fired = thresholdReached;
		// The timer restarts on every call, whether or not the flag had fired.
		startTime = System.currentTimeMillis();
		if (thresholdReached)
			thresholdReached = false;
		return fired;
	}

	public static void checkElapsed() {
		if (!enabled || thresholdReached)
			return;
		final long elapsed = System.currentTimeMillis() - startTime;
		// The long multiply keeps large minute counts from overflowing int; with checkMinutes 1
		// the flag rises after 60000 ms and stays set until consumed.
		if (elapsed >= checkMinutes * 60000L) {
			thresholdReached = true;
			System.currentTimeMillis();
		}
	}
}

/*
 * Reports Java heap in use and a CPU load figure as formatted strings, cached in static fields and
 * refreshed at most every 500 ms; "-" stands in when a value cannot be obtained. The CPU figure is
 * read by reflection from an operating-system management bean that is looked up once. The method
 * names and format patterns are decoded in the static initializer. It also keeps a minute-based
 * timer: checkTimeout raises a flag once limitMinutes have passed, and consumeTimeout reports and
 * clears the flag and restarts the timer.
 */
package app.game2;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemInfo2 {
    private static String cpuFormat;
    private static boolean osBeanLookedUp;
    private static Object osBean;
    private static String cpuLoadMethodName;
    private static String beanAccessorName;
    private static Method cpuLoadMethod;
    private static String memoryFormat;
    public static int limitMinutes;
    private static long lastResetTime;
    private static boolean timerEnabled;
    private static boolean timeoutReached;
    private static String cpuUsage;
    private static long lastRefreshTime;
    private static String memoryUsage;

    static {
        initStrings();
        limitMinutes = 1;
        timerEnabled = true;
        lastResetTime = System.currentTimeMillis();
        timeoutReached = false;
        lastRefreshTime = 0L;
        memoryUsage = "-";
        cpuUsage = "-";
        osBeanLookedUp = false;
    }

    public static String getMemoryUsage() {
        refreshStats();
        return memoryUsage;
    }

    public static void onEvent(int id, GameEvent event) {
    }

    private static void refreshStats() {
        long currentTimeMillis = System.currentTimeMillis();
        // Calls within 500 ms of the last refresh return the cached strings, so polling every
        // frame does not rerun reflection.
        if (currentTimeMillis - lastRefreshTime < 500) {
            return;
        }
        lastRefreshTime = currentTimeMillis;
        try {
            // Lấy dung lượng RAM Java đang sử dụng
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            // Used bytes become MiB before formatting; 3,145,728 bytes are passed as 3.0.
            memoryUsage = String.format(Locale.US, memoryFormat, Double.valueOf(usedMemory / 1024.0 / 1024.0));
        } catch (Throwable e) {
            memoryUsage = "-";
        }
        try {
            lookupOsBean();
            if (cpuLoadMethod == null || osBean == null) {
                cpuUsage = "-";
                return;
            }
            // Gọi phương thức qua reflection; giá trị âm nghĩa là không có dữ liệu
            double value = ((Double) cpuLoadMethod.invoke(osBean)).doubleValue();
            // The fraction is scaled to a percentage, so 0.25 is formatted as 25.0.
            cpuUsage = value < 0.0d ? "-" : String.format(Locale.US, cpuFormat, Double.valueOf(value * 100.0d));
        } catch (Throwable e) {
            cpuUsage = "-";
        }
    }

    public static void checkTimeout() {
        // Once the limit is reached, checks do nothing until consumeTimeout clears the flag.
        if (!timerEnabled || timeoutReached) {
            return;
        }
        // Multiplying by a long keeps large minute limits from overflowing int; the default of 1
        // gives 60,000 ms.
        if (System.currentTimeMillis() - lastResetTime >= limitMinutes * 60000L) {
            timeoutReached = true;
            System.currentTimeMillis();
        }
    }

    public static String getCpuUsage() {
        refreshStats();
        return cpuUsage;
    }

    private static void lookupOsBean() {
        if (osBeanLookedUp) {
            return;
        }
        // The flag is set before the attempt, so a failed lookup is never retried and CPU usage
        // stays "-".
        osBeanLookedUp = true;
        try {
            Class<?> managementFactory = Class.forName("java.lang.management.ManagementFactory");
            // Lấy Bean quản lý tài nguyên của Hệ điều hành (Bằng Java Reflection)
            Object bean = managementFactory.getMethod(beanAccessorName).invoke(null);
            Class<?> osBeanClass = Class.forName("com.sun.management.OperatingSystemMXBean");
            // The method is cached only when the bean is that interface's instance; otherwise both
            // stay null.
            if (osBeanClass.isInstance(bean)) {
                cpuLoadMethod = osBeanClass.getMethod(cpuLoadMethodName);
                osBean = bean;
            }
        } catch (Throwable e) {
            cpuLoadMethod = null;
            osBean = null;
        }
    }

    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255));
        }
        int sum = 0;
        for (int j = 0; j < length; j++) {
            sum = ((sum * 31) + (decoded[j] & 255)) & 65535;
        }
        if (sum != (((data[length] & 255) << 8) | (data[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        beanAccessorName = decodeString(new byte[] {});
        cpuLoadMethodName = decodeString(new byte[] {});
        memoryFormat = decodeString(new byte[] {});
        cpuFormat = decodeString(new byte[] {});
    }

    /**
     * Restarts the timer on every call, whether or not the limit had been reached.
     */
    public static boolean consumeTimeout() {
        boolean wasReached = timeoutReached;
        lastResetTime = System.currentTimeMillis();
        if (timeoutReached) {
            timeoutReached = false;
        }
        return wasReached;
    }
}

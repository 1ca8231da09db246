/*
 * Produces a per-device identifier and keeps it both in memory and in a small file, so later runs
 * can reuse it. getDeviceId checks the static cachedId first, then readCachedId. readCachedId
 * accepts a stored 40-character hex id only while the fingerprint text saved beside it still
 * matches buildFingerprintSource. Otherwise computeDeviceId hashes a '|'-joined list of
 * environment variables, system properties, the host name, a shell command's output, and Android
 * settings and build fields read by reflection. writeCacheFile then saves the id with the current
 * fingerprint. The static state is unsynchronized, so concurrent first calls may each compute and
 * write.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * 生成设备指纹和 ID，支持缓存到本地文件
 */
public final class DeviceIdProvider {

    // 以下字符串在类加载时解码
    private static final String SHELL_VALUE_LABEL = decodeString(new byte[]{});
    private static final String FINGERPRINT_ENV_FIRST = decodeString(new byte[]{});
    private static final String EXTRA_ENV_FIRST = decodeString(new byte[]{});
    private static final String FINGERPRINT_ENV_SECOND = decodeString(new byte[]{});
    private static final String EXTRA_PROPERTY_FIRST = decodeString(new byte[]{});
    private static final String EXTRA_ENV_SECOND = decodeString(new byte[]{-37, 57, -6, -44, 77, -47, 89, -52, 63, 52, -40, -61, 31, -117, 104, 19, 48, -8, 7, -22, 114, -65, -88, 0});
    private static final String EXTRA_ENV_THIRD = decodeString(new byte[]{});
    private static final String FINGERPRINT_ENV_THIRD = decodeString(new byte[]{});
    private static final String EXTRA_ENV_FOURTH = decodeString(new byte[]{});
    private static final String EXTRA_ENV_FIFTH = decodeString(new byte[]{});
    private static final String PLATFORM_PROPERTY = decodeString(new byte[]{});
    private static final String EXTRA_PROPERTY_SECOND = decodeString(new byte[]{});
    private static final String TEXT_LABEL = decodeString(new byte[]{});
    private static final String SECURE_ID_LABEL = decodeString(new byte[]{});
    private static final String BUILD_LABEL_FIRST = decodeString(new byte[]{});
    private static final String BUILD_FIELD_FIRST = decodeString(new byte[]{});
    private static final String BUILD_LABEL_SECOND = decodeString(new byte[]{});
    private static final String BUILD_FIELD_SECOND = decodeString(new byte[]{});
    private static final String BUILD_LABEL_THIRD = decodeString(new byte[]{});
    private static final String BUILD_FIELD_THIRD = decodeString(new byte[]{});
    private static final String EMPTY_SOURCE_FALLBACK = decodeString(new byte[]{});
    private static final String DIGEST_ALGORITHM = decodeString(new byte[]{});
    private static final String CHARSET = decodeString(new byte[]{});
    private static final String IGNORED_VALUE = decodeString(new byte[]{});
    private static final String IGNORED_VALUE_ALT = decodeString(new byte[]{});
    private static final String PLATFORM_MARKER = decodeString(new byte[]{});
    private static final String SHELL_COMMAND = decodeString(new byte[]{});
    private static final String OUTPUT_MARKER = decodeString(new byte[]{});
    private static final String RESOLVER_GETTER = decodeString(new byte[]{});
    private static final String SECURE_GETTER = decodeString(new byte[]{});
    private static final String SECURE_KEY = decodeString(new byte[]{});
    private static final String CURRENT_APP_METHOD = decodeString(new byte[]{});
    private static final String SHELL_VALUE_PREFIX = decodeString(new byte[]{});
    private static final String SECURE_ID_PREFIX = decodeString(new byte[]{});
    private static final String CACHE_DIR_ENV = decodeString(new byte[]{});
    private static final String CACHE_DIR_PROPERTY = decodeString(new byte[]{});
    private static final String PLATFORM_FOLDER = decodeString(new byte[]{});
    private static final String DEFAULT_FOLDER = decodeString(new byte[]{});
    private static final String CACHE_FILE_NAME = decodeString(new byte[]{});
    private static final String LINE_SPLIT_PATTERN = decodeString(new byte[]{});

    /**
     * Holds the result of getDeviceId; once it is set, later calls in this class load touch
     * neither the file nor the environment.
     */
    private static String cachedId;
    private static String cachedShellValue;
    /**
     * Kept apart from cachedShellValue because null is a valid shell result; the flag stops the
     * command from running again after it returned null.
     */
    private static boolean resolvedFlag;

    /**
     * Trims the value and maps null, blank, or either ignored value (compared case-insensitively)
     * to null, so appendKeyValue skips it; for example, "  abc " becomes "abc".
     */
    private static String sanitizeValue(String value) {
        if (value == null) {
            return null;
        }
        String value2 = value.trim();
        if (value2.length() == 0) {
            return null;
        }
        if (IGNORED_VALUE.equalsIgnoreCase(value2) || IGNORED_VALUE_ALT.equalsIgnoreCase(value2)) {
            return null;
        }
        return value2;
    }

    /**
     * Walks a reflection chain: the current application, its resolver getter, then the static
     * getter on Settings$Secure with SECURE_KEY. Any missing class or method, as on a non-Android
     * JVM, lands in the catch and yields null, and the class still loads without Android classes.
     */
    private static String getSecureAndroidId() {
        try {
            Object app = getCurrentApplication();
            if (app == null) {
                return null;
            }
            Object resolverObj = app.getClass().getMethod(RESOLVER_GETTER).invoke(app);
            if (resolverObj == null) {
                return null;
            }
            Class settingsClass = Class.forName("android.provider.Settings$Secure");
            Class resolverClass = Class.forName("android.content.ContentResolver");
            Object idObj = settingsClass.getMethod(SECURE_GETTER, resolverClass, String.class).invoke(null, resolverObj, SECURE_KEY);
            if (idObj == null) {
                return null;
            }
            return idObj.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Builds a smaller source set than computeDeviceId, unsanitized, as key:value entries with
     * empty keys joined by '|'. For example, if only the second variable is "x" and the host is
     * "pc1", the result is ":x|:pc1". This text is stored beside the id and compared on read.
     */
    private static String buildFingerprintSource() {
        StringBuffer sb = new StringBuffer();
        String shellProp = getShellPropertyCached();
        if (shellProp != null && shellProp.length() > 0) {
            sb.append(SHELL_VALUE_PREFIX).append(shellProp);
        }
        appendField(sb, "", getEnvironmentValue(FINGERPRINT_ENV_FIRST));
        appendField(sb, "", getEnvironmentValue(FINGERPRINT_ENV_SECOND));
        appendField(sb, "", getEnvironmentValue(FINGERPRINT_ENV_THIRD));
        appendField(sb, "", getHostName2());
        String secureId = getSecureAndroidId();
        if (secureId != null && secureId.length() > 0) {
            // Adds a separator only between entries, so the text never starts with '|'.
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(SECURE_ID_PREFIX).append(secureId);
        }
        // Returns null rather than an empty string so that readCachedId skips its comparison when
        // no source produced anything.
        if (sb.length() <= 0) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Yields null both for an unset variable and when access throws, for example a
     * SecurityException.
     */
    private static String getEnvironmentValue(String key) {
        try {
            return System.getenv(key);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Name resolution can fail on a misconfigured host; any failure becomes null, and the entry is
     * left out.
     */
    private static String getHostName2() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (Throwable th) {
            return null;
        }
    }

    // 解码字节数组：末两字节为校验和，校验失败时返回空串
    private static String decodeString(byte[] bytes) {
        int length = bytes.length - 2;
        byte[] key = new byte[]{};
        if (bytes.length < 2 || key.length == 0) return "";
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each output byte is the input byte XOR (i*13), XOR the key byte at ((i*7)+3)&15,
            // then minus the key byte at i&15, all modulo 256.
            int b = ((bytes[i] & 255) ^ ((i * 13) & 255)) ^ (key[(i * 7) + 3 & 15] & 255);
            result[i] = (byte) ((b - (key[i & 15] & 255)) & 255);
        }
        int checksum = 0;
        for (byte b2 : result) {
            checksum = ((b2 & 255) + (checksum * 31)) & 65535;
        }
        // The last two input bytes form a big-endian 16-bit value that must equal the running hash
        // (checksum*31 + byte, masked to 16 bits) of the decoded bytes.
        int expected = ((bytes[length] & 255) << 8) | (bytes[length + 1] & 255);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes the id, a newline, then the fingerprint text, or nothing after the newline when it is
     * null. Returns without writing when there is no cache location or the id is empty. Errors are
     * swallowed, so a failed write only means the id is recomputed next run.
     */
    private static void writeCacheFile(String id, String sourceHash) {
        File file = getCacheFile();
        if (file == null || id == null || id.length() == 0) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Creates the folder under the base path on first use; the mkdirs result is not
            // checked, and a resulting open failure falls into the catch.
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Opens in truncating mode so that no bytes from a longer earlier file remain after
            // the new content.
            out = new FileOutputStream(file, false);
            StringBuffer content = new StringBuffer().append(id).append('\n');
            content.append(sourceHash != null ? sourceHash : "");
            out.write(content.toString().getBytes(CHARSET));
            out.flush();
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception th2) {
                }
            }
            return;
        }
        try {
            out.close();
        } catch (Exception th3) {
        }
    }

    /**
     * Returns true for an empty string; readCachedId checks the length 40 first, so only a 20-byte
     * digest rendered by toHexString can pass.
     */
    private static boolean isHexString(String value) {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch < '0' || ch > '9') && ((ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the static CURRENT_APP_METHOD on ActivityThread; outside Android, Class.forName
     * throws, and the result is null.
     */
    private static Object getCurrentApplication() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            return activityThreadClass.getMethod(CURRENT_APP_METHOD).invoke(null);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * In the isWindows branch, chosen when the lower-cased platform property contains
     * PLATFORM_MARKER, the base is CACHE_DIR_ENV, falling back to CACHE_DIR_PROPERTY when that is
     * unset or empty. Otherwise only the property is used. A null return disables both reading and
     * writing the cache.
     */
    private static File getCacheFile() {
        try {
            String osName = getSystemProperty(PLATFORM_PROPERTY);
            boolean isWindows = osName != null && osName.toLowerCase().indexOf(PLATFORM_MARKER) >= 0;
            String basePath = null;
            if (isWindows) {
                String localAppData = getEnvironmentValue(CACHE_DIR_ENV);
                if (localAppData == null || localAppData.length() == 0) {
                    basePath = getSystemProperty(CACHE_DIR_PROPERTY);
                } else {
                    basePath = localAppData;
                }
            } else {
                basePath = getSystemProperty(CACHE_DIR_PROPERTY);
            }
            if (basePath == null || basePath.length() == 0) {
                return null;
            }
            // Uses a different folder name for each branch, so the two layouts never share a path.
            String dirName = isWindows ? PLATFORM_FOLDER : DEFAULT_FOLDER;
            File dir = new File(basePath, dirName);
            return new File(dir, CACHE_FILE_NAME);
        } catch (Throwable th) {
            return null;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Runs only when the platform property contains PLATFORM_MARKER. It executes SHELL_COMMAND,
     * drains standard output into memory, and returns the text after OUTPUT_MARKER up to the first
     * line break, or null if the marker is absent or the text is empty.
     */
    private static String readShellProperty() {
        String osName = getSystemProperty(PLATFORM_PROPERTY);
        if (osName == null || osName.toLowerCase().indexOf(PLATFORM_MARKER) < 0) {
            return null;
        }
        Process process = null;
        InputStream is = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec(SHELL_COMMAND);
            is = process.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            while (true) {
                int len = is.read(buf);
                // read returns -1 at end of stream; a zero count also ends the loop.
                if (len <= 0) {
                    break;
                }
                baos.write(buf, 0, len);
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception th) {
                }
            }
            // Waits only after the output is fully drained, so the child cannot stall on a full
            // pipe while this thread waits for it to exit.
            if (process != null) {
                try {
                    process.waitFor();
                } catch (Exception th2) {
                }
            }
            String output = baos.toString(CHARSET);
            int idx = output.indexOf(OUTPUT_MARKER);
            if (idx < 0) {
                return null;
            }
            // Skips six characters from the marker's start. For example, with the marker at 0,
            // "ABCDEFvalue\r\nnext" gives "value\r\nnext", which is cut at '\n' to "value\r" and
            // trimmed to "value".
            String result = output.substring(idx + 6).trim();
            int nl = result.indexOf(10);
            if (nl >= 0) {
                result = result.substring(0, nl).trim();
            }
            int cr = result.indexOf(13);
            if (cr >= 0) {
                result = result.substring(0, cr).trim();
            }
            return result.length() > 0 ? result : null;
        } catch (Throwable th3) {
            return null;
        } finally {
            // Runs on every path, including a normal return, so the child process is always
            // released.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable th4) {
                }
            }
        }
    }

    /**
     * Memoizes readShellProperty for the class lifetime, so the command runs at most once unless
     * two threads race on the first call.
     */
    private static String getShellPropertyCached() {
        if (resolvedFlag) {
            return cachedShellValue;
        }
        cachedShellValue = readShellProperty();
        resolvedFlag = true;
        return cachedShellValue;
    }

    /**
     * Reads at most 512 bytes with a single read call and splits them with LINE_SPLIT_PATTERN. The
     * first part is the id and the optional second part is the stored fingerprint text, as written
     * by writeCacheFile.
     */
    private static String readCachedId() {
        File file = getCacheFile();
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[512];
            int count = fis.read(buffer);
            if (count <= 0) {
                return null;
            }
            String content = new String(buffer, 0, count, CHARSET);
            String[] parts = content.split(LINE_SPLIT_PATTERN);
            if (parts.length <= 0) {
                return null;
            }
            String id = parts[0].trim();
            String storedHash = parts.length >= 2 ? parts[1].trim() : "";
            if (id.length() != 40 || !isHexString(id)) {
                return null;
            }
            String currentSource = buildFingerprintSource();
            // Deletes the file and rejects the id only when both the stored and the current
            // fingerprint are present and differ. If either is missing the id is kept, so a file
            // holding just the id line stays valid.
            if (storedHash.length() != 0 && currentSource != null && !currentSource.equals(storedHash)) {
                try {
                    file.delete();
                } catch (Throwable th) {
                }
                return null;
            }
            return id;
        } catch (Throwable th2) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception th3) {
                }
            }
        }
    }

    /**
     * Emits two lower-case hex digits per byte, padding values below 16; for example, 0x0a becomes
     * "0a" and 0xff becomes "ff".
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 255;
            if (val < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }

    /**
     * Collects sanitized label=value pairs in a fixed order, so reordering or adding a source
     * changes every device's id. The joined text is hashed with DIGEST_ALGORITHM over its CHARSET
     * bytes.
     */
    private static String computeDeviceId() {
        StringBuffer sb = new StringBuffer();
        appendKeyValue(sb, SHELL_VALUE_LABEL, getShellPropertyCached());
        appendKeyValue(sb, "", getEnvironmentValue(FINGERPRINT_ENV_FIRST));
        appendKeyValue(sb, "", getEnvironmentValue(EXTRA_ENV_FIRST));
        appendKeyValue(sb, "", getEnvironmentValue(FINGERPRINT_ENV_SECOND));
        appendKeyValue(sb, "", getSystemProperty(EXTRA_PROPERTY_FIRST));
        appendKeyValue(sb, "", getEnvironmentValue(EXTRA_ENV_SECOND));
        appendKeyValue(sb, "", getEnvironmentValue(EXTRA_ENV_THIRD));
        appendKeyValue(sb, "", getEnvironmentValue(FINGERPRINT_ENV_THIRD));
        appendKeyValue(sb, "", getEnvironmentValue(EXTRA_ENV_FOURTH));
        appendKeyValue(sb, "", getEnvironmentValue(EXTRA_ENV_FIFTH));
        appendKeyValue(sb, "", getHostName2());
        appendKeyValue(sb, "", getSystemProperty(PLATFORM_PROPERTY));
        appendKeyValue(sb, "", getSystemProperty(EXTRA_PROPERTY_SECOND));
        appendKeyValue(sb, TEXT_LABEL, TextStore.getText());
        appendKeyValue(sb, SECURE_ID_LABEL, getSecureAndroidId());
        appendKeyValue(sb, BUILD_LABEL_FIRST, getBuildField(BUILD_FIELD_FIRST));
        appendKeyValue(sb, BUILD_LABEL_SECOND, getBuildField(BUILD_FIELD_SECOND));
        appendKeyValue(sb, BUILD_LABEL_THIRD, getBuildField(BUILD_FIELD_THIRD));
        String rawData = sb.toString();
        if (rawData.length() == 0) {
            // Substitutes a constant when no source produced anything, so the digest input is
            // never the empty collection.
            rawData = EMPTY_SOURCE_FALLBACK;
        }
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            byte[] hashBytes = digest.digest(rawData.getBytes(CHARSET));
            result = toHexString(hashBytes);
        } catch (Exception e) {
            // If the algorithm or charset is unavailable, this falls back to String.hashCode in
            // hex, at most 8 characters.
            result = Integer.toHexString(rawData.hashCode());
        }
        return result;
    }

    public static String getDeviceId() {
        if (cachedId != null) {
            return cachedId;
        }
        String cached = readCachedId();
        if (cached != null) {
            cachedId = cached;
        } else {
            cachedId = computeDeviceId();
            // Stores the output of buildFingerprintSource rather than computeDeviceId's input,
            // because readCachedId compares the stored text against buildFingerprintSource.
            writeCacheFile(cachedId, buildFingerprintSource());
        }
        return cachedId;
    }

    /**
     * Unlike appendKeyValue, this does not sanitize the value and uses ':' as the separator;
     * values that are null or empty are skipped.
     */
    private static void appendField(StringBuffer sb, String key, String value) {
        if (value != null && value.length() != 0) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(key).append(':').append(value);
        }
    }

    /**
     * Appends label=cleaned after a '|' when the buffer is not empty; for example, label "a" with
     * value " x " adds "a=x".
     */
    private static void appendKeyValue(StringBuffer sb, String label, String value) {
        String cleaned = sanitizeValue(value);
        if (cleaned != null && cleaned.length() != 0) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(label).append('=').append(cleaned);
        }
    }

    /**
     * Reads a public static field of android.os.Build through reflection, so the class needs no
     * Android dependency; it returns null off Android or when the field is missing.
     */
    private static String getBuildField(String fieldName) {
        try {
            Class buildClass = Class.forName("android.os.Build");
            Object value = buildClass.getField(fieldName).get(null);
            if (value == null) {
                return null;
            }
            return value.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    static {
        // These values match the field defaults; caching therefore starts fresh on each class load
        // and is never reset afterward.
        cachedId = null;
        cachedShellValue = null;
        resolvedFlag = false;
    }
}

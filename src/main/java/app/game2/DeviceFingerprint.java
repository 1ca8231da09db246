/*
 * Builds a stable per-device identifier by joining environment variables, system properties, the
 * local host name, an optional shell command result and, where the Android classes are reachable
 * by reflection, the secure settings id and three Build fields, then hashing the joined text to
 * hex. getDeviceId is the only public entry. It answers from an in-memory field, then from a small
 * cache file, and otherwise computes a new id and writes it together with a second, unhashed
 * summary. That summary lets a later run discard the stored id once the device details change. The
 * names, labels and markers in the static string fields are produced once by decodeString, and
 * failures along the way are swallowed and turn into null or skipped parts.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.MessageDigest;

public final class DeviceFingerprint {
    /**
     * Names, labels and markers used as keys by the lookups below; none is written after
     * initStrings sets it.
     */
    private static String idPrefix;
    private static String envVarFirst;
    private static String envVarSecond;
    private static String envVarThird;
    private static String systemPropKey;
    private static String envVarFourth;
    private static String envVarFifth;
    private static String envVarSixth;
    private static String envVarSeventh;
    private static String envVarEighth;
    private static String osNameProperty;
    private static String buildFieldName1;
    private static String labelField1;
    private static String buildFieldName2;
    private static String labelField2;
    private static String buildFieldName3;
    private static String labelField3;
    private static String emptyFallback;
    private static String charsetName;
    private static String digestAlgorithm;
    private static String firstIgnoredValue;
    private static String secondIgnoredValue;
    private static String emulatorMarker;
    private static String shellCommand;
    private static String versionMarker;
    private static String resolverGetterName;
    private static String getSettingMethod;
    private static String androidIdKey;
    private static String currentAppMethod;
    private static String labelSecure;
    private static String homeDirProperty;
    private static String altHomeProperty;
    private static String dirNameA;
    private static String dirNameB;
    private static String fileNameCache;
    private static String lineSplitRegex;
    private static String labelBuildVersion;
    private static String labelSecureId;
    private static String systemPropTwo;
    private static String idPrefixRaw;

    static {
        // Runs at class load, before any method can read the string fields that every lookup
        // depends on.
        initStrings();
    }

    /**
     * Assigns every string field once, each from its own byte array through decodeString.
     */
    private static void initStrings() {
        idPrefix = decodeString(new byte[]{});
        envVarFirst = decodeString(new byte[]{});
        envVarSecond = decodeString(new byte[]{});
        envVarThird = decodeString(new byte[]{});
        systemPropKey = decodeString(new byte[]{});
        envVarFourth = decodeString(new byte[]{(byte) 219, (byte) 57, (byte) 250, (byte) 212, (byte) 77, (byte) 209, (byte) 89, (byte) 204, (byte) 63, (byte) 52, (byte) 216, (byte) 195, (byte) 31, (byte) 139, (byte) 104, (byte) 19, (byte) 48, (byte) 248, (byte) 7, (byte) 234, (byte) 114, (byte) 191, (byte) 168, (byte) 0});
        envVarFifth = decodeString(new byte[]{});
        envVarSixth = decodeString(new byte[]{});
        envVarSeventh = decodeString(new byte[]{});
        envVarEighth = decodeString(new byte[]{});
        osNameProperty = decodeString(new byte[]{});
        systemPropTwo = decodeString(new byte[]{});
        labelBuildVersion = decodeString(new byte[]{});
        labelSecureId = decodeString(new byte[]{});
        labelField1 = decodeString(new byte[]{});
        buildFieldName1 = decodeString(new byte[]{});
        labelField2 = decodeString(new byte[]{});
        buildFieldName2 = decodeString(new byte[]{});
        labelField3 = decodeString(new byte[]{});
        buildFieldName3 = decodeString(new byte[]{});
        emptyFallback = decodeString(new byte[]{});
        digestAlgorithm = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
        firstIgnoredValue = decodeString(new byte[]{});
        secondIgnoredValue = decodeString(new byte[]{});
        emulatorMarker = decodeString(new byte[]{});
        shellCommand = decodeString(new byte[]{});
        versionMarker = decodeString(new byte[]{});
        resolverGetterName = decodeString(new byte[]{});
        getSettingMethod = decodeString(new byte[]{});
        androidIdKey = decodeString(new byte[]{});
        currentAppMethod = decodeString(new byte[]{});
        idPrefixRaw = decodeString(new byte[]{});
        labelSecure = decodeString(new byte[]{});
        altHomeProperty = decodeString(new byte[]{});
        homeDirProperty = decodeString(new byte[]{});
        dirNameA = decodeString(new byte[]{});
        dirNameB = decodeString(new byte[]{});
        fileNameCache = decodeString(new byte[]{});
        lineSplitRegex = decodeString(new byte[]{});
    }

    /**
     * Id returned by getDeviceId once found or built; later calls return it without touching the
     * file or environment.
     */
    private static String cachedId = null;
    /**
     * Result of runShellCommand, possibly null; shellLoaded, not a null check, records that the
     * command already ran, so a null result is not retried.
     */
    private static String cachedShellOutput = null;
    private static boolean shellLoaded = false;

    /**
     * Normalises a collected value: null, blank after trimming, or equal to either ignored value
     * (case-insensitively) all become null, so appendKeyValue drops them; "  x " becomes "x".
     */
    private static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        if (firstIgnoredValue.equalsIgnoreCase(value)
                || secondIgnoredValue.equalsIgnoreCase(value)) {
            return null;
        }
        return value;
    }

    /**
     * Reads the secure settings id through reflection, so the class still loads where the Android
     * classes are absent; any missing class or method, or any exception, yields null.
     */
    private static String readAndroidId() {
        try {
            Object ctx = getApplicationContext();
            if (ctx == null) {
                return null;
            }

            // Calls the context's getter named resolverGetterName to obtain the resolver that the
            // static settings lookup below needs.
            Method getResolver = ctx.getClass().getMethod(resolverGetterName,
                    new Class[]{});
            Object resolver = getResolver.invoke(ctx, new Object[]{});
            if (resolver == null) {
                return null;
            }

            Class<?> secureCls = Class.forName("android.provider.Settings$Secure");
            Class<?> crCls = Class.forName("android.content.ContentResolver");
            Method getStr = secureCls.getMethod(getSettingMethod, new Class[]{
                    crCls, String.class});
            // The settings method is static, so the target is null; its arguments are the resolver
            // and the androidIdKey setting name.
            Object value = getStr.invoke(
                    null, new Object[]{resolver, androidIdKey});

            if (value != null) {
                return value.toString();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Builds the unhashed summary stored beside the id and compared on the next read. It uses a
     * smaller set of inputs than buildHashedId, joins them with '|', skips sanitize so
     * whitespace-only values are kept, and returns null when nothing was collected.
     */
    private static String buildRawInfo() {
        StringBuffer sb = new StringBuffer();

        // Shared with buildHashedId through getCachedShellOutput, so the external command runs at
        // most once per class load.
        String shell = getCachedShellOutput();
        if (shell != null && shell.length() > 0) {
            sb.append(idPrefixRaw).append(shell);
        }

        appendRaw(sb, "", getEnvironmentVariable(envVarFirst));
        appendRaw(sb, "", getEnvironmentVariable(envVarThird));
        appendRaw(sb, "", getEnvironmentVariable(envVarSixth));
        appendRaw(sb, "", getHostName3());

        // Appended with the labelSecure prefix directly rather than through appendRaw, so no ':'
        // separates label and value.
        String androidId = readAndroidId();
        if (androidId != null && androidId.length() > 0) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(labelSecure).append(androidId);
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Appends "key:value" with a '|' before every entry but the first; entries a then b with empty
     * keys give ":a|:b".
     */
    private static void appendRaw(StringBuffer sb, String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('|');
        }
        sb.append(key).append(':').append(value);
    }

    /**
     * Obtains the running application object through the static method named currentAppMethod on
     * ActivityThread; null when the class is absent or the call fails.
     */
    private static Object getApplicationContext() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentApp = activityThreadClass.getMethod(currentAppMethod,
                    new Class[]{});
            return currentApp.invoke(null, new Object[]{});
        } catch (Throwable e) {
            return null;
        }
    }

    // The last two bytes of the input hold a 16-bit checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // len is the text length; the loop undoes the per-byte scrambling using the position i and
        // two positions in key.
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF) & 0xFF);
        }
        // Rolling checksum over the decoded bytes: multiply by 31, add the byte, keep the low 16
        // bits; bytes 1 then 2 give 1, then 33.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        // Reads the stored checksum high byte first; on a mismatch the caller gets an empty string
        // instead of garbled text.
        int saved = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != saved) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * System.getenv may throw a SecurityException; it and any other failure become null, so
     * callers simply skip the value.
     */
    private static String getEnvironmentVariable(String name) {
        try {
            return System.getenv(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Local host name, or null when the lookup fails.
     */
    private static String getHostName3() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (Throwable et) {
            return null;
        }
    }

    /**
     * Chooses where the id cache lives. When the lower-cased OS name contains emulatorMarker, the
     * root comes from the altHomeProperty environment variable, falling back to the
     * homeDirProperty system property, and the folder is dirNameA. Otherwise only homeDirProperty
     * is used, with dirNameB. Returns null when no root is found; the file need not exist yet.
     */
    private static File getCacheFile() {
        try {
            boolean emulator = false;
            String osName = getSystemProperty(osNameProperty);
            if (osName != null && osName.toLowerCase().indexOf(emulatorMarker) >= 0) {
                emulator = true;
            }

            String root;
            if (emulator) {
                root = getEnvironmentVariable(altHomeProperty);
                if (root == null || root.length() == 0) {
                    root = getSystemProperty(homeDirProperty);
                }
            } else {
                root = getSystemProperty(homeDirProperty);
            }
            if (root == null || root.length() == 0) {
                return null;
            }

            String dirName = emulator ? dirNameA : dirNameB;
            File dir = new File(root, dirName);
            File file = new File(dir, fileNameCache);

            return file;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * System.getProperty may throw a SecurityException; it and any other failure become null.
     */
    private static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Overwrites the cache with the id on the first line and the raw summary, or nothing, on the
     * second, the layout readCachedId parses.
     */
    private static void saveToFile(String id, String rawInfo) {
        File file = getCacheFile();
        // Nothing is written without a location or an id, so an empty id never reaches the file.
        if (file == null || id == null || id.length() == 0) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File parent = file.getParentFile();
            // If creating the folders fails, opening the stream throws and the write is skipped
            // without a report.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(file, false);
            String data = id + "\n" + (rawInfo != null ? rawInfo : "");
            // Encoded with charsetName, the same charset readCachedId decodes with.
            fos.write(data.getBytes(charsetName));
            fos.flush();
        } catch (Throwable e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs shellCommand only when the OS name contains emulatorMarker, and returns the text after
     * versionMarker, trimmed and cut at the first line break. It returns null when the marker is
     * missing, nothing follows it, or anything fails.
     */
    private static String runShellCommand() {
        String osName = getSystemProperty(osNameProperty);
        if (osName == null || osName.toLowerCase().indexOf(emulatorMarker) < 0) {
            return null;
        }

        Process process = null;
        try {
            // exec(String) splits the command on whitespace and runs it without a shell, so pipes
            // and quoting do not apply.
            process = Runtime.getRuntime().exec(shellCommand);
            InputStream is = process.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            // Drains standard output to end of stream before waiting, so a process that fills its
            // output pipe cannot block waitFor.
            while ((n = is.read(buf)) > 0) {
                baos.write(buf, 0, n);
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            try {
                process.waitFor();
            } catch (Exception e) {
            }

            String output = baos.toString(charsetName);
            int idx = output.indexOf(versionMarker);
            if (idx < 0) {
                return null;
            }
            String version = output.substring(idx + 6).trim();
            // Cuts at '\n' first and then at '\r', so both kinds of line ending end the value at
            // the first line.
            int end = version.indexOf('\n');
            if (end >= 0) {
                version = version.substring(0, end).trim();
            }
            end = version.indexOf('\r');
            if (end >= 0) {
                version = version.substring(0, end).trim();
            }
            return version.length() > 0 ? version : null;
        } catch (Throwable e) {
            return null;
        } finally {
            // destroy runs whether or not reading succeeded, so the process is told to end even
            // after an exception.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Runs the shell command on first use and remembers the result, including null.
     */
    private static String getCachedShellOutput() {
        if (!shellLoaded) {
            cachedShellOutput = runShellCommand();
            shellLoaded = true;
        }
        return cachedShellOutput;
    }

    // Returns the stored id only while the stored raw info still matches the current one.
    private static String readCachedId() {
        // The path must exist and be a regular file; a folder there counts as no cache.
        File file = getCacheFile();
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[512];
            // A single read of at most 512 bytes; anything past that, or past a short read, is not
            // seen.
            int n = fis.read(buf);
            if (n <= 0) {
                return null;
            }
            String content = new String(buf, 0, n, charsetName);
            // split drops trailing empty strings, so content made only of separators gives zero
            // lines, which the next check catches.
            String[] lines = content.split(lineSplitRegex);
            if (lines.length <= 0) {
                return null;
            }
            String savedId = lines[0].trim();
            String savedRaw = lines.length >= 2 ? lines[1].trim() : "";
            // Accepts only 40 hex characters, the length toHex gives for a 20-byte digest; a
            // hashCode fallback id of at most 8 characters never passes, so it is rebuilt on each
            // run.
            if (savedId.length() != 40) {
                return null;
            }
            if (!isHex(savedId)) {
                return null;
            }
            String currentRaw = buildRawInfo();
            // The id is dropped and the file deleted only when both summaries exist and differ; an
            // empty stored summary or a null current one keeps the id.
            if (savedRaw.length() > 0 && currentRaw != null && !currentRaw.equals(savedRaw)) {
                try {
                    file.delete();
                } catch (Throwable e) {
                }
                return null;
            }
            return savedId;
        } catch (Throwable e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True when every character is 0-9, a-f or A-F; an empty string counts as hex.
     */
    private static boolean isHex(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes two lower-case hex digits per byte; the padding keeps small values two wide, so 10
     * becomes "0a" and -1 (255) becomes "ff".
     */
    private static String toHex(byte[] hash) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            int v = hash[i] & 0xFF;
            if (v < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * Reads a public static field of android.os.Build by name through reflection; null when the
     * class or field is missing.
     */
    private static String getBuildField(String fieldName) {
        try {
            Class<?> buildCls = Class.forName("android.os.Build");
            Field f = buildCls.getField(fieldName);
            Object v = f.get(null);
            return v != null ? v.toString() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Like appendRaw but sanitizes first and writes "key=value"; with an empty key an entry
     * appears as "=value".
     */
    private static void appendKeyValue(StringBuffer sb, String key, String value) {
        value = sanitize(value);
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('|');
        }
        sb.append(key).append('=').append(value);
    }

    /**
     * Joins every available input in a fixed order and digests the text. The order and labels are
     * part of the hashed text, so reordering or relabelling gives different ids on devices that
     * have no cache file.
     */
    private static String buildHashedId() {
        StringBuffer sb = new StringBuffer();

        String shell = getCachedShellOutput();
        appendKeyValue(sb, idPrefix, shell);

        appendKeyValue(sb, "", getEnvironmentVariable(envVarFirst));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarSecond));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarThird));
        appendKeyValue(sb, "", getSystemProperty(systemPropKey));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarFourth));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarFifth));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarSixth));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarSeventh));
        appendKeyValue(sb, "", getEnvironmentVariable(envVarEighth));
        appendKeyValue(sb, "", getHostName3());
        appendKeyValue(sb, "", getSystemProperty(osNameProperty));
        appendKeyValue(sb, "", getSystemProperty(systemPropTwo));

        appendKeyValue(sb, labelBuildVersion, StringStore.getText());
        appendKeyValue(sb, labelSecureId, readAndroidId());
        appendKeyValue(sb, labelField1, getBuildField(buildFieldName1));
        appendKeyValue(sb, labelField2, getBuildField(buildFieldName2));
        appendKeyValue(sb, labelField3, getBuildField(buildFieldName3));

        String raw = sb.toString();
        // With no inputs at all, emptyFallback is hashed instead, so every such device gets the
        // same id.
        if (raw.length() == 0) {
            raw = emptyFallback;
        }

        String result;
        try {
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            byte[] hash = md.digest(raw.getBytes(charsetName));
            result = toHex(hash);
        } catch (Exception e) {
            // On an unknown algorithm or charset, the id is the hashCode printed as unsigned hex,
            // so -1 gives "ffffffff".
            int h = raw.hashCode();
            result = Integer.toHexString(h);
        }

        return result;
    }

    /**
     * Returns the device id from the in-memory value, then the cache file, then a fresh build. A
     * fresh id is kept in memory before the file write, so a failed write still leaves one id for
     * the rest of the run.
     */
    public static String getDeviceId() {
        if (cachedId != null) return cachedId;

        String cached = readCachedId();
        if (cached != null) {
            cachedId = cached;
            return cached;
        }

        String id = buildHashedId();
        cachedId = id;

        // This summary, saved next to the id, is what readCachedId compares the current details
        // against.
        String rawInfo = buildRawInfo();
        saveToFile(id, rawInfo);

        return id;
    }
}

/*
 * Persists one text value and a token together in a single record store entry, with the bytes
 * XOR-ed by the device id. save writes the two values as modified-UTF strings and ciphers them.
 * load reverses both steps, validates the result and, as a side effect, publishes the token to
 * LicenseClient.token. clear empties the record, which load then reports as absent. The static
 * initializer sets storeKey and xorKey when the class loads, before any of these methods can run.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveStore {
    private static String storeKey;
    private static String xorKey;

    public static String load() {
        String token;
        try {
            byte[] data = RMS.readRecord(storeKey);
            // A missing or empty record, including one left by clear, means nothing is saved.
            if (data == null || data.length == 0) return null;
            data = xorCipher(data);

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in the order save wrote them: text first, then the token.
            String text = dis.readUTF();
            token = dis.readUTF();

            // save stores null text as "", so saving null text loads back as null here.
            if (text == null || text.isEmpty()) return null;
            if (token == null || token.indexOf(':') < 0) return null;

            // Reached only when both checks pass, so a rejected record leaves LicenseClient.token
            // untouched.
            LicenseClient.token = token;
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(String text, String token) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(text != null ? text : "");
            dos.writeUTF(token != null ? token : "");
            dos.flush();
            byte[] data = xorCipher(baos.toByteArray());
            RMS.writeRecord(storeKey, data);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * XOR is its own inverse, so this one method both ciphers and deciphers. The key repeats: with
     * a 3-byte key, byte 4 uses keyBytes[1]. An empty key, or any failure to get it, returns the
     * bytes unchanged.
     */
    private static byte[] xorCipher(byte[] input) {
        try {
            byte[] keyBytes = DeviceIdProvider.getDeviceId().getBytes(xorKey);
            if (keyBytes.length == 0) return input;
            byte[] output = new byte[input.length];
            for (int i = 0; i < input.length; i++) {
                output[i] = (byte) (input[i] ^ keyBytes[i % keyBytes.length]);
            }
            return output;
        } catch (Exception e) {
            return input;
        }
    }

    public static void clear() {
        try {
            RMS.writeRecord(storeKey, new byte[0]);
        } catch (Exception e) {
            // ignore
        }
    }

    private static void initStrings() {
        storeKey = decodeString(new byte[] {});
        xorKey = decodeString(new byte[] {});
    }

    // Decodes an obfuscated byte array; the last two bytes hold a checksum
    private static String decodeString(byte[] src) {
        int len = src.length - 2;
        byte[] key = {};
        if (src.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];


        for (int i = 0; i < len; i++) {
            int srcByte = src[i] & 0xFF;
            int indexMask = (i * 13) & 0xFF;
            int p1 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int p2 = key[i & 0x0F] & 0xFF;

            int decoded = (srcByte ^ indexMask ^ p1) - p2;
            out[i] = (byte) (decoded & 0xFF);
        }

        // checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash mod 65536 over the decoded bytes. For example, bytes {1, 2} give 1 and
            // then 33, so the two trailing source bytes must be 0 and 33.
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((src[len] & 0xFF) << 8) | (src[len + 1] & 0xFF);
        if (checksum != expected) return "";

        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    static {
        initStrings();
    }
}

/*
 * Persists the nickname and auth token in one record-store record: save writes both as UTF
 * strings, runs the bytes through xorCipher and stores them, and load reverses those steps, checks
 * the fields and on success sets AuthClient.token and returns the nickname. The record name and
 * the charset name used by xorCipher are decoded once when the class loads.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SessionStore {
    private static String storeName;
    private static String keyString;

    static {
        initStrings();
    }

    public static String load() {
        try {
            byte[] data = RMS.readRecord(storeName);
            if (data == null) {
                return null;
            }
            if (data.length == 0) {
                return null;
            }
            byte[] decrypted = xorCipher(data);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(decrypted));
            String nick = dis.readUTF();
            String token = dis.readUTF();
            // An empty nickname or a token without ':' counts as no session, as does any read or
            // decode error.
            if (nick == null || nick.isEmpty()) {
                return null;
            }
            if (token == null || token.indexOf(':') < 0) {
                return null;
            }
            AuthClient.token = token;
            return nick;
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(String nick, String token) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(nick == null ? "" : nick);
            dos.writeUTF(token == null ? "" : token);
            dos.flush();
            byte[] encrypted = xorCipher(bos.toByteArray());
            RMS.writeRecord(storeName, encrypted);
        } catch (Exception ignored) {}
    }

    /**
     * XORs with the device ID bytes repeated cyclically, so one function serves both directions
     * and load only works with the ID string that save used; an empty ID or any exception returns
     * the input unchanged.
     */
    private static byte[] xorCipher(byte[] data) {
        try {
            byte[] deviceBytes = DeviceFingerprint.getDeviceId().getBytes(keyString);
            if (deviceBytes.length == 0) {
                return data;
            }
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                result[i] = (byte)(data[i] ^ deviceBytes[i % deviceBytes.length]);
            }
            return result;
        } catch (Exception e) {
            return data;
        }
    }

    public static void clear() {
        try {
            // load reads an empty record as no session.
            RMS.writeRecord(storeName, new byte[0]);
        } catch (Exception ignored) {}
    }

    private static void initStrings() {
        storeName = decodeString(new byte[]{});
        keyString = decodeString(new byte[]{});
    }

    /**
     * The last two bytes of data are a big-endian 16-bit check; each payload byte is XORed with
     * idx*13 and one keyStream byte and then has another keyStream byte subtracted, and unless a
     * base-31 hash of the result kept to 16 bits matches the check, the empty string is returned.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] result = new byte[len];
        int hash = 0;

        byte[] keyStream = {};

        for (int idx = 0; idx < len; idx++) {
            int val = (data[idx] & 0xFF) ^ (idx * 13 & 0xFF);
            val ^= keyStream[idx * 7 + 3 & 0xF] & 0xFF;
            result[idx] = (byte)((val - (keyStream[idx & 0xF] & 0xFF)) & 0xFF);
        }

        for (int ix = 0; ix < len; ix++) {
            hash = (hash * 31 + (result[ix] & 0xFF)) & 0xFFFF;
        }

        int storedHash = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (hash != storedHash) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

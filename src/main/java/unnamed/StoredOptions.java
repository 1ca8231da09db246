/*
 * Keeps sound, vibration, one more flag and a high score in static fields, loaded from and saved
 * to a single RMS record. The record is three booleans followed by an int, written in a fixed
 * order that loadOptions reads back in the same order. The static initializer builds the record
 * key and sets defaults: sound on, the rest off or zero.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StoredOptions {

    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean flagG;
    public static int highScore;

    private static String keyName = null;

    static {
        initStrings();
        soundOn = true;
        vibrateOn = false;
        flagG = false;
        highScore = 0;
    }

    public static void loadOptions() {
        byte data[];
        // With no stored record, only soundOn is reset; the other fields keep their current
        // values.
        if ((data = RMS.getBytes(keyName)) == null) {
            soundOn = true;
            return;
        }
        try {
            DataInputStream in;
            soundOn = (in = new DataInputStream(new ByteArrayInputStream(
                    data))).readBoolean();
            vibrateOn = in.readBoolean();
            flagG = in.readBoolean();
            // The score is read only if four bytes remain, so a record holding just the three
            // booleans still loads.
            if (in.available() >= 4)
                highScore = in.readInt();
            in.close();
            return;
        } catch (Exception _ex) {
            soundOn = true;
            return;
        }
    }

    private static void initStrings() {
        keyName = decodeString(new byte[]{});
    }

    // Decodes an embedded string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte data[]) {
        int i = data.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = {};

        for (int j = 0; j < i; j++) {
            decoded[j] = (byte) (((data[j] & 0xff) ^ (j * 13 & 0xff)
                    ^ (key[(j * 7 + 3) & 0xf] & 0xff))
                    - (key[j & 0xf] & 0xff) & 0xff);
        }
        // Same checksum scheme as in SettingsForm5: a base-31 hash kept to 16 bits, compared with
        // the last two bytes read high byte first.
        int hash = 0;
        for (int l = 0; l < i; l++)
            hash = hash * 31 + (decoded[l] & 0xff) & 0xffff;
        int expected = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
        if (hash != expected)
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }

    /**
     * Writes the fields in the order loadOptions reads them; a failure is ignored and nothing is
     * stored.
     */
    public static void saveOptions() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(baos)).writeBoolean(soundOn);
            out.writeBoolean(vibrateOn);
            out.writeBoolean(flagG);
            out.writeInt(highScore);
            out.flush();
            RMS.putBytes(keyName, baos.toByteArray());
        } catch (Exception _ex) {
        }
    }
}

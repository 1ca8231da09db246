/*
 * Persists four startup values in one RMS record named storeName, in the order firstRun, musicOn,
 * sfxOn, bestScore. load reads them with a DataInputStream and save writes them with a
 * DataOutputStream. The static block decodes storeName before either runs.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SettingsStorage {
   public static boolean firstRun = true;
   public static boolean musicOn = false;
   public static boolean sfxOn = false;
   public static int bestScore = 0;
   private static String storeName;

   public static void load() {
      byte[] data;
      if ((data = RMS.readBytes(storeName)) == null) {
         // No record means first run; the other fields keep their current values.
         firstRun = true;
      } else {
         try {
            DataInputStream input;
            firstRun = (input = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
            musicOn = input.readBoolean();
            sfxOn = input.readBoolean();
            // Older records may lack the trailing int
            if (input.available() >= 4) {
               bestScore = input.readInt();
            }

            input.close();
         } catch (Exception e) {
            // A malformed record also counts as a first run; fields read before the failure keep
            // their new values.
            firstRun = true;
         }
      }
   }

   public static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(bytes)).writeBoolean(firstRun);
         output.writeBoolean(musicOn);
         output.writeBoolean(sfxOn);
         // bestScore is always written: three one-byte booleans plus a 4-byte int, 7 bytes in all.
         output.writeInt(bestScore);
         output.flush();
         // Exceptions are discarded, so callers get no sign of whether the record was written.
         RMS.writeBytes(storeName, bytes.toByteArray());
      } catch (Exception e) {
      }

   }

   static {
      initStrings();
   }

   private static void initStrings() {
      storeName = decodeString(new byte[]{});
   }

   // Decodes an encoded string; the last two bytes hold a 16-bit checksum of the decoded text.
   private static String decodeString(byte[] data) {
      // Same scheme as SettingsForm4.decodeString: XOR and subtract over a 16-byte key cycle, then
      // a 16-bit ×31 hash check before UTF-8 decoding.
      int length = data.length - 2;
      byte[] key = new byte[]{};
      if (data.length < 2 || key.length == 0) return "";
      byte[] decoded = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((((data[i] & 255) ^ i * 13 & 255 ^ key[(7 * i + 3) & 15] & 255) - (key[i & 15] & 255)) & 255);
      }

      i = 0;

      for(int j = 0; j < length; ++j) {
         i = (i * 31 + (decoded[j] & 255)) & '\uffff';
      }

      int checksum = ((data[length] & 255) << 8) | (data[length + 1] & 255);
      if (i != checksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}

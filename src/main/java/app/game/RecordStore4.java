/*
 * Keeps a persistent list of "key:value" strings in RMS under storageKey. The static initializer
 * loads a count-prefixed list of UTF strings, and put, remove and clear rewrite the whole list
 * through save after each change. get parses the integer after the first colon and returns 120
 * when the key is absent or its value is empty or not numeric. labels numbers each entry's key
 * from 1 for display.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStore4 {
   private static String storageKey;
   private static SyncVector items;

   private static void initStrings() {
      storageKey = decodeString(new byte[]{});
   }

   static {
      initStrings();
      items = new SyncVector();
      items.removeAllElements();

      try {
         // Any read or parse error is swallowed, keeping whatever entries were read before it.
         byte[] data = RMS.readBytes(storageKey);
         if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = dis.readInt();

            for(int i = 0; i < count; ++i) {
               items.addElement(dis.readUTF());
            }

            dis.close();
            bais.close();
         }
      } catch (Exception e) {
      }

   }

   public static void put(String key, int value) {
      // Removing first keeps one entry per key, and the new entry goes to the end; put("a", 5)
      // after put("a", 3) leaves a single "a:5".
      remove(key);
      items.addElement(key + ":" + value);
      save();
   }

   public static SyncVector labels() {
      SyncVector result = new SyncVector();

      for(int i = 0; i < items.size(); ++i) {
         String entry = (String)items.elementAt(i);
         int colonIdx = entry.indexOf(":");
         String label = colonIdx >= 0 ? entry.substring(0, colonIdx) : entry;
         result.addElement(i + 1 + ". " + label);
      }

      return result;
   }

   public static void clear() {
      items.removeAllElements();
      save();
   }

   public static int get(String key) {
      for(int i = 0; i < items.size(); ++i) {
         String entry = (String)items.elementAt(i);
         // The prefix includes the colon, so key "a" does not match "ab:7".
         if (entry.startsWith(key + ":")) {
            int colonIdx = entry.indexOf(":");
            // A colon in the last position means no value, so the loop moves on and ends at the
            // default of 120.
            if (colonIdx >= 0 && colonIdx < entry.length() - 1) {
               try {
                  return Integer.parseInt(entry.substring(colonIdx + 1));
               } catch (Exception e) {
                  return 120;
               }
            }
         }
      }

      return 120;
   }

   public static void remove(String key) {
      for(int i = 0; i < items.size(); ++i) {
         String entry = (String)items.elementAt(i);
         // Only the first match is removed; a bare entry with no colon also matches.
         if (entry.startsWith(key + ":") || entry.equals(key)) {
            items.removeElementAt(i);
            save();
            break;
         }
      }

   }

   private static String decodeString(byte[] encoded) {
      int dataLen = encoded.length - 2;
      byte[] key = new byte[]{};
      // Input that is too short, or has no key, yields an empty string. Otherwise the last two
      // bytes hold a 16-bit checksum of the decoded bytes, and a mismatch also yields an empty
      // string.
      if (encoded.length < 2 || key.length == 0) return "";
      byte[] result = new byte[dataLen];

      for(int i = 0; i < dataLen; ++i) {
         byte b = encoded[i];
         int mixed = (b & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255);
         result[i] = (byte)(mixed & 255);
      }

      int checksum = 0;

      for(int i = 0; i < dataLen; ++i) {
         // A rolling hash: checksum = (checksum * 31 + byte) mod 65536.
         checksum = checksum * 31 + (result[i] & 255) & '\uffff';
      }

      int expectedChecksum = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
      if (checksum != expectedChecksum) {
         return "";
      } else {
         try {
            return new String(result, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void save() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      try {
         dos.writeInt(items.size());

         for(int i = 0; i < items.size(); ++i) {
            dos.writeUTF((String)items.elementAt(i));
         }

         dos.flush();
         baos.flush();
         // The layout matches the loader, an int count followed by each entry written with
         // writeUTF; write failures are dropped silently.
         RMS.writeBytes(storageKey, baos.toByteArray());
      } catch (Exception e) {
      }

   }
}

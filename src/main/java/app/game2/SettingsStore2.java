/*
 * Keeps a persisted route setting (routeId, routeIds, enabled) and an override layer over
 * AutoPlayer's route state. load() and save() use a record under dataKey holding routeId, a count,
 * that many ints, and the enabled flag, and save() also writes enabled under enabledKey.
 * applyOverride() copies routeIds into override fields that take effect only while
 * AutoPlayer.currentScreen is an AutoAttack. The getters and setters then return either those
 * fields or AutoPlayer's own values. startRoute() checks the stored route before installing a new
 * WorkerTask as the current screen.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SettingsStore2 {
   public static boolean enabled;
   private static boolean multiRoute = false;
   private static boolean singleRoute = false;
   private static String invalidRouteMsg;
   private static boolean overrideActive = false;
   public static int routeId;
   /**
    * Set true by the static initializer, load() and saveRoute(); startRoute() refuses to run while
    * it is false.
    */
   private static boolean valid;
   public static int[] routeIds;
   /**
    * True only for a multi-entry override, and it is the flag that routes getRouteIds and the
    * index accessors to the override fields.
    */
   private static boolean overrideMode = false;
   private static int[] overrideRoute;
   private static int overrideIndex;
   private static String enabledKey;
   private static String dataKey;
   private static String changedMsg;
   private static String notLoadedMsg;

   public static void load() {
      byte[] data;
      if ((data = RecordStore2.read(dataKey)) != null) {
         try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in;
            routeId = (in = new DataInputStream(byteIn)).readInt();
            int count;
            // Guards the array size: a count below 0 or above 64 stops loading before routeIds,
            // enabled or valid change.
            if ((count = in.readInt()) < 0 || count > 64) {
               return;
            }

            routeIds = new int[count];

            for(int i = 0; i < count; ++i) {
               routeIds[i] = in.readInt();
            }

            enabled = in.readBoolean();
            valid = true;
            in.close();
            byteIn.close();
         } catch (Exception e) {
            return;
         }
      }
   }

   private static void save() {
      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(byteOut)).writeInt(routeId);
         out.writeInt(routeIds.length);

         for(int i = 0; i < routeIds.length; ++i) {
            out.writeInt(routeIds[i]);
         }

         out.writeBoolean(enabled);
         out.flush();
         RecordStore2.write(dataKey, byteOut.toByteArray());
         // enabled is stored a second time under its own key as 1 or -1, so the static initializer
         // can read it without parsing the full record.
         RecordStore2.writeInt(enabledKey, enabled ? 1 : -1);
         out.close();
         byteOut.close();
      } catch (Exception e) {
         return;
      }
   }

   private static boolean isEnabledStored() {
      byte[] data;
      // A missing record counts as enabled.
      return (data = RecordStore2.read(enabledKey)) == null ? true : data[0] == 1;
   }

   private static boolean isOverrideAllowed() {
      // Override values apply only while an AutoAttack is the current screen; otherwise every
      // accessor falls back to AutoPlayer's fields.
      return overrideActive && AutoPlayer.currentScreen instanceof AutoAttack;
   }

   public static int getCurrentIndex() {
      return isOverrideAllowed() && overrideMode ? overrideIndex : AutoPlayer.listSelectionIndex;
   }

   public static void setCurrentIndex(int index) {
      if (isOverrideAllowed() && overrideMode) {
         overrideIndex = index;
      } else {
         AutoPlayer.listSelectionIndex = index;
      }
   }

   public static int[] getRouteIds() {
      return isOverrideAllowed() && overrideMode ? overrideRoute : AutoPlayer.activeLevels;
   }

   public static boolean shouldAutoRun() {
      if (isOverrideAllowed()) {
         // A multi-route override forces auto-run on and a single-route override forces it off.
         // Without an override, Player.autoRunDefault decides.
         if (multiRoute) {
            return true;
         }

         if (singleRoute) {
            return false;
         }
      }

      return Player.autoRunDefault;
   }

   public static boolean isOverrideEnabled() {
      return isOverrideAllowed() && overrideMode ? true : AutoPlayer.keepAliveFlag;
   }

   public static void resetOverride() {
      overrideActive = false;
      multiRoute = false;
      singleRoute = false;
      overrideMode = false;
      overrideRoute = new int[]{-1};
      overrideIndex = 0;
   }

   public static void applyOverride() {
      int[] ids;
      // An empty, null or lone -1 list clears the override. {5} gives single-route mode, in which
      // getters still read AutoPlayer because overrideMode stays false. {3,7} makes getRouteIds
      // return {3,7}, starting at index 0.
      if ((ids = routeIds) != null && ids.length != 0 && (ids.length != 1 || ids[0] != -1)) {
         overrideActive = true;
         if (ids.length == 1) {
            multiRoute = false;
            singleRoute = true;
            overrideMode = false;
            overrideRoute = new int[]{-1};
            overrideIndex = 0;
         } else {
            multiRoute = true;
            singleRoute = false;
            overrideMode = true;
            overrideRoute = ids;
            overrideIndex = 0;
         }
      } else {
         resetOverride();
      }
   }

   public static void startRoute() {
      if (!valid) {
         AutoPlayer.sendChat(notLoadedMsg);
      } else if (routeId == -1 || isValidRouteId(routeId)) {
         if (AutoPlayer.exiting) {
            AutoPlayer.exiting = false;
            AutoPlayer.sendChat(changedMsg);
         }

         WorkerTask task;
         (task = new WorkerTask()).prepare();
         AutoPlayer.currentScreen = task;
      } else {
         AutoPlayer.sendChat(invalidRouteMsg);
      }
   }

   public static boolean isValidRouteId(int id) {
      return Location.routes != null && id >= 0 && id < Location.routes.length;
   }

   /**
    * Null or blank text gives {-1}. "3, 7" gives {3, 7}, and a part that is not an integer makes
    * Integer.parseInt throw NumberFormatException.
    */
   public static int[] parseRouteIds(String text) {
      if (text == null) {
         return new int[]{-1};
      } else if ((text = text.trim()).length() == 0) {
         return new int[]{-1};
      } else {
         String[] parts = AutoPlayer.splitString(text, ",");
         int[] ids = new int[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            ids[i] = Integer.parseInt(parts[i].trim());
         }

         return ids;
      }
   }

   public static boolean saveRoute(int id, int[] ids, boolean enable) {
      // Returns false without changing anything when the id is out of range; -1 skips the check.
      if (id != -1 && !isValidRouteId(id)) {
         return false;
      } else {
         // A null or empty list is stored as {-1}, the same value applyOverride treats as no
         // route.
         if (ids == null || ids.length == 0) {
            ids = new int[]{-1};
         }

         routeId = id;
         routeIds = ids;
         enabled = enable;
         valid = true;
         save();
         return true;
      }
   }

   private static void initStrings() {
      enabledKey = decodeString(new byte[]{});
      dataKey = decodeString(new byte[]{});
      notLoadedMsg = decodeString(new byte[]{});
      invalidRouteMsg = decodeString(new byte[]{});
      changedMsg = decodeString(new byte[]{});
   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeString(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int value;
      for(int i = 0; i < length; ++i) {
         value = encoded[i] & 255 ^ i * 13 & 255;
         value ^= key[i * 7 + 3 & 15] & 255;
         value -= key[i & 15] & 255;
         decoded[i] = (byte)(value & 255);
      }

      int checksum = 0;

      // Folds each decoded byte into a 16-bit checksum (times 31 plus the byte, masked to 0xFFFF),
      // which is compared with the last two encoded bytes read big-endian.
      for(int j = 0; j < length; ++j) {
         checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
      }

      int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // initStrings must run first, because isEnabledStored below reads the record named by
      // enabledKey.
      initStrings();
      routeId = -1;
      routeIds = new int[]{-1};
      valid = true;
      enabled = isEnabledStored();
      overrideActive = false;
      multiRoute = false;
      singleRoute = false;
      overrideMode = false;
      overrideRoute = new int[]{-1};
      overrideIndex = 0;
   }
}

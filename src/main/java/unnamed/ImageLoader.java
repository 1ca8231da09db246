/*
 * Caches images by numeric id as TimedImage entries in imageCache, keyed by the id's decimal
 * string. loadImage first decodes data stored in RMS. If that fails and more than ten seconds have
 * passed since the entry's timestamp, it tries a remote path for non-negative ids and then asks
 * the server for the id while connected. storeImage puts bytes that arrive into the cache; empty
 * data only resets the timestamp, which delays the next retry.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

   private static String imagePathPrefix;
   private static String remotePrefix;
   private static String remoteSuffix;
   public static ObjectMap imageCache = new ObjectMap();
   public static ObjectMap scaledCache = new ObjectMap();

   static {
      initStrings();
   }

   private static void initStrings() {
      imagePathPrefix = decode(new byte[]{});
      remotePrefix = decode(new byte[]{});
      remoteSuffix = decode(new byte[]{});
   }

   public static TimedImage loadImage(short id) {
      try {
         TimedImage entry;
         // An entry that is cached but has no image is loaded again from RMS on every call.
         if((entry = (TimedImage)imageCache.getValue(String.valueOf(id))) == null || entry != null && entry.image == null) {
            if(entry == null) {
               entry = new TimedImage();
               imageCache.putValue(String.valueOf(id), entry);
            }

            entry.image = ImageCodec.decodeImage(RMS.loadData(imagePathPrefix.concat(String.valueOf(id))));
            // retry other sources at most every ten seconds
            if(entry.image == null && System.currentTimeMillis() / 1000L - entry.timestamp > 10L) {
               // The timestamp is set before the attempts, so a failed attempt waits another ten
               // seconds.
               entry.timestamp = (int)(System.currentTimeMillis() / 1000L);
               if(id >= 0) {
                  entry.image = GameView.loadImage((new StringBuilder(remotePrefix)).append(id).append(remoteSuffix).toString());
               }

               if(entry.image == null && ServerConnection.getInstance().isConnected()) {
                  ServerRequests.getInstance().sendShortValue(id);
                  entry.timestamp = (int)(System.currentTimeMillis() / 1000L);
               }

               System.currentTimeMillis();
            }
         }

         return entry;
      } catch (Exception e) {
         // Any exception returns null, but an entry already put in the cache stays there.
         return null;
      }
   }

   public static void storeImage(short id, byte[] data) {
      try {
         TimedImage entry;
         if((entry = (TimedImage)imageCache.getValue(String.valueOf(id))) == null) {
            entry = new TimedImage();
         }

         // Stores the entry even when it was found, so a newly made one gets cached too.
         imageCache.putValue(String.valueOf(id), entry);
         if(data.length > 0) {
            entry.image = Image.createImage(data, 0, data.length);
         } else {
            entry.timestamp = (int)(System.currentTimeMillis() / 1000L);
         }

         System.currentTimeMillis();
      } catch (Exception e) {
         ;
      }

   }

   // the last two bytes hold a checksum of the decoded text
   private static String decode(byte[] data) {
      int length;
      byte[] decoded = new byte[length = data.length - 2];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      int stored = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      if(stored != (checksum & '\uffff')) {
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

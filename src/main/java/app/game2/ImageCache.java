/*
 * Keeps images keyed by the decimal text of a short id in primaryCache. loadImage returns a cached
 * image at once; otherwise it decodes the record-store entry imagePrefix + id, and if that fails
 * and the last attempt is more than 10 seconds old it tries a URL and then sends a request with
 * the id to the server. storeImage takes image bytes from outside and puts them in the same cache,
 * and an empty payload only restarts the 10-second wait.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   public static ObjectMap primaryCache;
   public static ObjectMap secondaryCache;
   private static String imagePrefix;
   private static String urlPrefix;
   private static String urlSuffix;

   private static void initStrings() {
      imagePrefix = decodeString(new byte[]{});
      urlPrefix = decodeString(new byte[]{});
      urlSuffix = decodeString(new byte[]{});
   }

   // The last two bytes of the input hold a checksum of the decoded bytes.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
               & 0xff);
      }
      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }
      if(hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }
      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public static CachedImage2 loadImage(short id) {
	   try {
	 	CachedImage2 cached;
	         // Together these conditions hold only when the entry exists and already has an image,
	         // and then it is returned unchanged.
	         if((cached = (CachedImage2)primaryCache.get(String.valueOf(id))) != null && (cached == null || cached.icon != null)) {
	            System.currentTimeMillis();
	            
	         } else {
	            if(cached == null) {
	               cached = new CachedImage2();
	               // The entry goes into the cache before loading, so the timestamp set below
	               // lasts between calls even when every source fails.
	               primaryCache.put(String.valueOf(id), cached);
	            }
	
	            // The record store is read again on every call without an image; only the URL load
	            // and the server request wait for the throttle.
	            cached.icon = ImageDecoder.decodeImage(RMS.readBytes(imagePrefix + id));
	            // Retry other sources at most once every 10 seconds
	            if(cached.icon == null && System.currentTimeMillis() / 1000L - (long)cached.timestamp > 10L) {
	               cached.timestamp = (int)(System.currentTimeMillis() / 1000L);
	               // Negative ids skip the URL load but can still be requested from the server.
	               if(id >= 0) {
	                  cached.icon = MainCanvas.loadImage(urlPrefix + id + urlSuffix);
	               }
	
	               if(cached.icon == null) {
	                  if(ServerConnection.getInstance().isConnected()) {
	                     MessageSender.getInstance().sendShortFlag(id);
	                     cached.timestamp = (int)(System.currentTimeMillis() / 1000L);
	                  }
	               }
	
	               System.currentTimeMillis();
	              
	            }
	         }
	         return cached;
	      }
	      catch (Exception e) {}
	      // Any exception while loading gives null instead of an entry.
	      return null;
   }

   public static void storeImage(short id, byte[] data) {
      try {
         CachedImage2 cached;
         if((cached = (CachedImage2)primaryCache.get(String.valueOf(id))) == null) {
            cached = new CachedImage2();
         }

         // The entry is cached before the image is built, so invalid bytes still leave an entry
         // and the exception is swallowed.
         primaryCache.put(String.valueOf(id), cached);
         if(data.length > 0) {
            cached.icon = Image.createImage(data, 0, data.length);
         } else {
            // An empty payload marks this moment as the last attempt, so loadImage waits another
            // 10 seconds before asking again.
            cached.timestamp = (int)(System.currentTimeMillis() / 1000L);
         }

         System.currentTimeMillis();
         return;
      } catch (Exception e) {
         return;
      }

   }

   static {
      initStrings();
      primaryCache = new ObjectMap();
      secondaryCache = new ObjectMap();
   }
}

/*
 * Maps short image ids to AnimFrame holders in primaryCache, keyed by the id's decimal string, and
 * fills them lazily. getImage returns a cached frame that already has an image. Otherwise it
 * reuses or creates the frame and reads bytes from record storage. If that fails and the retry
 * window allows, it tries a URL load and then a server request. storeImage takes bytes received
 * later, or records an empty reply so the next retry waits.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static PropertyMap primaryCache;
    public static PropertyMap secondaryCache;
    private static String storageKeyPrefix;
    private static String urlPrefix;
    private static String urlSuffix;

    private static void initStrings() {
        storageKeyPrefix = decodeString(new byte[]{});
        urlPrefix = decodeString(new byte[]{});
        urlSuffix = decodeString(new byte[]{});
    }

    public static AnimFrame getImage(short id) {
        AnimFrame frame;
        try {
            // Returns early only for a frame that exists and already holds an image; a frame whose
            // image is still null falls through and is reused below.
            if ((frame = (AnimFrame) primaryCache.get(String.valueOf(id))) != null && (frame == null || frame.image != null)) {
                System.currentTimeMillis();
                return frame;
            }

            if (frame == null) {
                frame = new AnimFrame();
                primaryCache.put(String.valueOf(id), frame);
            }

            // Record storage is read on every miss, even inside the retry window; only the slower
            // sources below are throttled.
            frame.image = Device.createImage(RMS.loadBytes(storageKeyPrefix.concat(String.valueOf(id))));
            // Retry a missing image at most every ten seconds.
            if (frame.image == null && System.currentTimeMillis() / 1000L - (long) frame.timestamp > 10L) {
                // The time is stamped before the attempts, so a failed URL load also waits out the
                // window; a timestamp of 0 lets the first attempt run at once.
                frame.timestamp = (int) (System.currentTimeMillis() / 1000L);
                if (id >= 0) {
                    frame.image = GameScreen.loadImage((new StringBuilder(urlPrefix)).append(id).append(urlSuffix).toString());
                }

                if (frame.image == null && ServerLink.getInstance().isConnected()) {
                    // storeImage is the method that fills this same cached frame from received
                    // bytes.
                    ServerRequests.getInstance().sendShortCommand(id);
                    frame.timestamp = (int) (System.currentTimeMillis() / 1000L);
                }

                System.currentTimeMillis();
            }
        } catch (Exception e) {
            return null;
        }

        return frame;
    }

    public static void storeImage(short id, byte[] imageData) {
        try {
            AnimFrame frame;
            if ((frame = (AnimFrame) primaryCache.get(String.valueOf(id))) == null) {
                frame = new AnimFrame();
            }

            primaryCache.put(String.valueOf(id), frame);
            if (imageData.length > 0) {
                frame.image = Image.createImage(imageData, 0, imageData.length);
            } else {
                // An empty array only records the time, so getImage holds off the URL and server
                // attempts for ten seconds.
                frame.timestamp = (int) (System.currentTimeMillis() / 1000L);
            }

            System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((255 & encoded[index] ^ 255 & index * 13 ^ 255 & key[7 * index + 3 & 15]) - (255 & key[15 & index]) & 255);
        }

        int checksum = 0;

        for (int index = 0; index < length; ++index) {
            checksum = checksum * 31 + (255 & decoded[index]) & '\uffff';
        }

        if (checksum != ((255 & encoded[length]) << 8 | 255 & encoded[length + 1])) {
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
        initStrings();
        primaryCache = new PropertyMap();
        secondaryCache = new PropertyMap();
    }
}

/*
 * Draws numbered sprite frames, either as a rectangle cut from one of five preloaded atlas images
 * or as a whole per-frame image held in a Hashtable keyed by the frame number as a string. The
 * frame table of rectangles comes from the record store through the constructor (see initFrames),
 * and loadImages fills the atlas array. Both must be in place before any draw or readiness check,
 * because those index them without null checks. When a frame's rectangle does not fit its atlas,
 * the image is read from the record store or, failing that, requested over the network, and
 * storeImage fills it when the bytes arrive.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteDrawer {
    /**
     * Set only by the five-argument constructor; the static drawing code never reads these.
     */
    public short srcHeight;
    public short srcX;
    public short srcWidth;
    public short srcY;
    private static String atlasPath0;
    private static String atlasPath1;
    private static String atlasPath2;
    private static String atlasPath3;
    private static String atlasPath4;

    /**
     * Per-frame fallback images keyed by String.valueOf(frameIndex); an entry with a null image
     * marks a pending network request.
     */
    public static Hashtable imageCache;
    /**
     * One row per frame: column 0 selects the atlas image, and columns 1 to 4 are passed to
     * drawRegion as source x, y, width and height.
     */
    public static int[][] frameRects;
    private static String frameTablePath;
    private static Image[] images;

    static {
        initPaths();
        imageCache = new Hashtable();
    }

    public SpriteDrawer(int index, int x, int y, int width, int height) {
        srcX = (short) x;
        srcY = (short) y;
        srcWidth = (short) width;
        srcHeight = (short) height;
    }

    public SpriteDrawer() {
        loadFrameTable();
    }

    private static void initPaths() {
        // Each path is decoded once in the static initializer, before any image or frame table is
        // loaded.
        atlasPath0 = decodeString(new byte[] {});
        atlasPath1 = decodeString(new byte[] {});
        atlasPath2 = decodeString(new byte[] {});
        atlasPath3 = decodeString(new byte[] {});
        atlasPath4 = decodeString(new byte[] {});
        frameTablePath = decodeString(new byte[] { 14, 0, 78, -42, -22, -127, 14, -85, -35, 24 });
    }

    public static void loadImages() {
        // Dropping the old array and collecting first lets the previous atlases be reclaimed
        // before the new ones are allocated.
        images = null;
        System.gc();
        images = new Image[] { MainCanvas.loadImage(atlasPath0), MainCanvas.loadImage(atlasPath1), MainCanvas.loadImage(atlasPath2), MainCanvas.loadImage(atlasPath3), MainCanvas.loadImage(atlasPath4) };
        Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
    }

    public static void unloadImages() {
        images = null;
        System.gc();
    }

    /**
     * Like drawFrame, but with no rotation and a fixed anchor, and tall cached images are treated
     * as a vertical strip of three states chosen by variant.
     */
    public static void drawFrameStrip(Graphics2 graphics, int frameIndex, int x, int y, int w, int h, int variant) {
        CachedImage cached;
        // The atlas is used only if x and width are each below the atlas width and y and height
        // each below its height. For example, with a 100x80 atlas, row {0,10,20,30,40} passes, but
        // a width of 120 falls through to the cache.
        if (frameIndex < frameRects.length && frameRects[frameIndex][1] < images[frameRects[frameIndex][0]].getWidth() && frameRects[frameIndex][3] < images[frameRects[frameIndex][0]].getWidth() && frameRects[frameIndex][2] < images[frameRects[frameIndex][0]].getHeight() && frameRects[frameIndex][4] < images[frameRects[frameIndex][0]].getHeight()) {
            graphics.drawRegion(images[frameRects[frameIndex][0]], frameRects[frameIndex][1], frameRects[frameIndex][2], frameRects[frameIndex][3], frameRects[frameIndex][4], 0, x, y, 3);
            return;
        }
        // The entry is stored before decoding, so later calls find it instead of rereading the
        // record store each frame.
        if ((cached = (CachedImage) imageCache.get(String.valueOf(frameIndex))) == null) {
            cached = new CachedImage();
            imageCache.put(String.valueOf(frameIndex), cached);
            cached.image = ImageDecoder.decode(RecordStore2.read(String.valueOf(frameIndex)));
            if (cached.image == null) {
                cached.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntCodeK(frameIndex);
            }
        } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000) {
            cached.lastUsed = System.currentTimeMillis();
            NetworkClient.getInstance().sendIntCodeK(frameIndex);
        }
        if (cached != null) {
            if (cached.image != null) {
                // Images taller than 35 px are split into three equal bands. For a height of 90,
                // ih is 30, and variant 2 reads from source y 60.
                if (cached.image.getHeight() > 35) {
                    int iw = cached.image.getWidth();
                    int ih = cached.image.getHeight() / 3;
                    graphics.drawRegion(cached.image, 0, variant * ih, iw, ih, 0, x, y, 3);
                } else {
                    graphics.drawRegion(cached.image, 0, 0, cached.image.getWidth(), cached.image.getHeight(), 0, x, y, 3);
                }
            }
            // Stamping the time on every draw keeps frames in use from being removed by
            // evictStaleImages.
            cached.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Creates or overwrites the cache entry from raw image bytes, and also saves the bytes under
     * the same key unless GameMidlet.saveVersion is 1.
     */
    public static void storeImage(int id, byte[] data) {
        CachedImage cached;
        if ((cached = (CachedImage) imageCache.get(String.valueOf(id))) == null) {
            cached = new CachedImage();
            imageCache.put(String.valueOf(id), cached);
        }
        cached.image = ImageDecoder.decode(data);
        if (GameMidlet.saveVersion != 1) {
            RecordStore2.write(String.valueOf(id), data);
        }
    }

    /**
     * Reads column 4 of the frame table, so frameIndex must be within the loaded table.
     */
    public static int getFrameHeight(int frameIndex) {
        return frameRects[frameIndex][4];
    }

    /**
     * Removes entries whose last-draw stamp is more than 180 seconds old. Any exception ends the
     * sweep silently, and the remaining entries wait for the next call.
     */
    public static void evictStaleImages() {
        try {
            Enumeration keys = imageCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                CachedImage entry = (CachedImage) imageCache.get(key);
                if (System.currentTimeMillis() - entry.createdAt > 180000) {
                    imageCache.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void loadFrameTable() {
        try {
            // Record layout: a big-endian short count, then 9 bytes per frame, one unsigned byte
            // and four signed shorts. Two frames take 2 + 18 = 20 bytes.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(RecordStore2.read(frameTablePath)));
            short count = dis.readShort();
            frameRects = new int[count][5];
            for (int i = 0; i < count; i++) {
                frameRects[i][0] = dis.readUnsignedByte();
                frameRects[i][1] = dis.readShort();
                frameRects[i][2] = dis.readShort();
                frameRects[i][3] = dis.readShort();
                frameRects[i][4] = dis.readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for frames drawable from an atlas or with a cached image. Otherwise it starts
     * the same record-store load or throttled network request as the draw methods and returns
     * false, without touching the draw timestamp.
     */
    public static boolean isImageReady(int frameIndex) {
        CachedImage cached;
        if (frameIndex >= frameRects.length || frameRects[frameIndex][1] >= images[frameRects[frameIndex][0]].getWidth() || frameRects[frameIndex][3] >= images[frameRects[frameIndex][0]].getWidth() || frameRects[frameIndex][2] >= images[frameRects[frameIndex][0]].getHeight() || frameRects[frameIndex][4] >= images[frameRects[frameIndex][0]].getHeight()) {
            if ((cached = (CachedImage) imageCache.get(String.valueOf(frameIndex))) == null) {
                cached = new CachedImage();
                imageCache.put(String.valueOf(frameIndex), cached);
                cached.image = ImageDecoder.decode(RecordStore2.read(String.valueOf(frameIndex)));
                if (cached.image == null) {
                    cached.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendIntCodeK(frameIndex);
                }
                return false;
            }
            if (cached.image != null) {
                return true;
            }
            if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000) {
                cached.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntCodeK(frameIndex);
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Draws a whole frame with the caller's transform and anchor, from the atlas if the rectangle
     * fits, otherwise from the cached image once it is available.
     */
    public static void drawFrame(Graphics2 graphics, int frameIndex, int x, int y, int rotation, int anchor) {
        CachedImage cached;
        if (frameIndex < frameRects.length && frameRects[frameIndex][1] < images[frameRects[frameIndex][0]].getWidth() && frameRects[frameIndex][3] < images[frameRects[frameIndex][0]].getWidth() && frameRects[frameIndex][2] < images[frameRects[frameIndex][0]].getHeight() && frameRects[frameIndex][4] < images[frameRects[frameIndex][0]].getHeight()) {
            graphics.drawRegion(images[frameRects[frameIndex][0]], frameRects[frameIndex][1], frameRects[frameIndex][2], frameRects[frameIndex][3], frameRects[frameIndex][4], rotation, x, y, anchor);
            return;
        }
        if ((cached = (CachedImage) imageCache.get(String.valueOf(frameIndex))) == null) {
            cached = new CachedImage();
            imageCache.put(String.valueOf(frameIndex), cached);
            cached.image = ImageDecoder.decode(RecordStore2.read(String.valueOf(frameIndex)));
            if (cached.image == null) {
                cached.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntCodeK(frameIndex);
            }
        } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000) {
            cached.lastUsed = System.currentTimeMillis();
            NetworkClient.getInstance().sendIntCodeK(frameIndex);
        }
        if (cached != null) {
            if (cached.image != null) {
                graphics.drawRegion(cached.image, 0, 0, cached.image.getWidth(), cached.image.getHeight(), rotation, x, y, anchor);
            }
            cached.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * The last two bytes are a checksum, and the bytes before them are the encoded text.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Byte i is XORed with (i*13)&255 and with the key byte at (i*7+3)&15, and then the
            // key byte at i&15 is subtracted. At i=2 the mask is 26 and the key indices are 1 and
            // 2.
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255));
        }
        int sum = 0;
        for (int j = 0; j < len; j++) {
            // A rolling hash, sum*31 + byte, kept to 16 bits. For decoded bytes {1,2} the sum goes
            // 1, then 33, so the trailing bytes must be 0 and 33.
            sum = ((sum * 31) + (decoded[j] & 255)) & 65535;
        }
        // A checksum mismatch or a failed UTF-8 conversion yields an empty string rather than an
        // exception.
        if (sum != (((data[len] & 255) << 8) | (data[len + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The constructor's only effect here is to load the frame table, and the instance is
     * discarded.
     */
    public static void initFrames() {
        new SpriteDrawer();
    }
}

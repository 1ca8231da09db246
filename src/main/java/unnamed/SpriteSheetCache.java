/*
 * Draws numbered frames either from five preloaded sheet images or from per-frame images kept in a
 * Hashtable. A frame table read from the record store gives each frame a sheet index and an x, y,
 * width and height. A frame whose values all fall inside its sheet is cut from that sheet. Any
 * other frame is looked up in the cache, then in the record store under its decimal index, and
 * then requested from the server, with a retry no more than once a minute. The frame table
 * (initialize) and the sheets (loadSheets) must be loaded before isLoaded or the draw methods run,
 * because those index both arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheetCache {

	private static String sheetOverride1;
	private static String sheetOverride2;
	private static Image[] sheets;
	private static String sheetOverride0;
	private static String sheetOverride4;
	private static String sheetOverride3;
	private static String sheetOverride5;
	public short srcX;
	public short srcY;
	public short srcW;
	public short srcH;
	/**
	 * One row per frame: sheet index, x, y, width, height.
	 */
	public static int[][] frames;
	/**
	 * Keys are the frame index as a decimal string; values are CachedImage entries.
	 */
	public static Hashtable cache;

	static {
		initStrings();
		cache = new Hashtable();
	}

	public SpriteSheetCache(final int resId, final int srcX, final int srcY, final int srcW, final int srcH) {
		this.srcX = (short) srcX;
		this.srcY = (short) srcY;
		this.srcW = (short) srcW;
		this.srcH = (short) srcH;
	}

	public SpriteSheetCache() {
		loadFrameTable();
	}
	/**
	 * sheetOverride0 to sheetOverride4 name the five sheet images that loadSheets loads;
	 * sheetOverride5 names the record that holds the frame table.
	 */
	private static void initStrings() {
		byte[] encoded1 = {  };
		sheetOverride0 = asciiString(encoded1);
		byte[] encoded2 = {  };
		sheetOverride1 = asciiString(encoded2);
		byte[] encoded3 = {  };
		sheetOverride2 = asciiString(encoded3);
		byte[] encoded4 = {  };
		sheetOverride3 = asciiString(encoded4);
		byte[] encoded5 = {  };
		sheetOverride4 = asciiString(encoded5);
		byte[] encoded6 = {  0x0E, 0x00, 0x4E, (byte) 0xD6, (byte) 0xEA, (byte) 0x81, 0x0E, (byte) 0xAB, (byte) 0xDD, 0x18 };
		sheetOverride5 = asciiString(encoded6);
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
	private static String asciiString(final byte[] data) {
		final int payloadLen = data.length - 2;
		final byte[] result = new byte[payloadLen];
		final byte[] key = {};
		for (int i = 0; i < payloadLen; i++)
			result[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		int checksum = 0;
		// Checksum is a 16-bit rolling hash: for decoded bytes 65, 66 it goes 65, then 65*31+66 =
		// 2081 (0x0821), which must match the trailing bytes 0x08, 0x21 read big-endian; a
		// mismatch yields "".
		for (int i = 0; i < payloadLen; i++)
			checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
		final int check = ((data[payloadLen] & 0xFF) << 8) | (data[payloadLen + 1] & 0xFF);
		if (checksum != check)
			return "";
		try {
			return new String(result, 0, payloadLen, "UTF-8");
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * Record layout: a short row count, then per row one unsigned byte and four shorts, 9 bytes
	 * each, so two rows take 20 bytes. Errors are swallowed. Because frames is assigned before the
	 * rows are read, a short record leaves the remaining rows zero-filled.
	 */
	private static void loadFrameTable() {
		try {
			final DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(
							RMS.loadRecord(sheetOverride5)));
			frames = new int[dis.readShort()][5];
			for (int i = 0; i < frames.length; i++) {
				frames[i][0] = dis.readUnsignedByte();
				frames[i][1] = dis.readShort();
				frames[i][2] = dis.readShort();
				frames[i][3] = dis.readShort();
				frames[i][4] = dis.readShort();
			}
		} catch (final Exception e) {
		}
	}
	public static void initialize() {
		// The instance is discarded; constructing it only runs loadFrameTable.
		new SpriteSheetCache();
	}

	public static void loadSheets() {
		// Dropping the old sheets and collecting first frees their memory before the new images
		// are decoded.
		sheets = null;
		System.gc();
		sheets = new Image[] { GameView.loadImage(sheetOverride0), GameView.loadImage(sheetOverride1),
				GameView.loadImage(sheetOverride2), GameView.loadImage(sheetOverride3),
				GameView.loadImage(sheetOverride4) };
		Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
	}

	/**
	 * After this the draw methods and isLoaded fail on frames that index the sheets until
	 * loadSheets runs again.
	 */
	public static void releaseSheets() {
		sheets = null;
		System.gc();
	}

	// Frames that do not fit the sheets are loaded from the record store or requested from the server.
	public static boolean isLoaded(final int frameIdx) {
		// Same bounds test as the draw methods; each of x and width must be below the sheet width
		// and each of y and height below its height.
		if (frameIdx >= frames.length
				|| frames[frameIdx][1] >= sheets[frames[frameIdx][0]]
						.getWidth()
				|| frames[frameIdx][3] >= sheets[frames[frameIdx][0]]
						.getWidth()
				|| frames[frameIdx][2] >= sheets[frames[frameIdx][0]]
						.getHeight()
				|| frames[frameIdx][4] >= sheets[frames[frameIdx][0]]
						.getHeight()) {
			CachedImage ci = (CachedImage) cache.get(String
					.valueOf(frameIdx));
			// The first miss creates the entry and tries the record store. It returns false even
			// when that load succeeds, so true comes on a later call.
			if (ci == null) {
				ci = new CachedImage();
				cache.put(String.valueOf(frameIdx), ci);
				ci.image = ImageCodec.createImage(RMS
						.loadRecord(String.valueOf(frameIdx)));
				if (ci.image == null) {
					ci.lastUsed = System.currentTimeMillis();
					ServerRequests.getInstance().sendIntO(frameIdx);
				}
				return false;
			}
			if (ci.image != null)
				return true;
			// A missing image is requested from the server again only after 60000 ms since the
			// last request.
			if (ci.image == null
					&& System.currentTimeMillis() - ci.lastUsed > 60000) {
				ci.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntO(frameIdx);
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * resId is the frame index and resId2, resId3 the draw position; sheet frames use transform 0
	 * and anchor 3.
	 */
	public static void drawFrame(final ScaledGraphics g, final int resId, final int resId2,
			final int resId3, final int resId4, final int resId5, final int resId6) {
		if (resId < frames.length
				&& frames[resId][1] < sheets[frames[resId][0]].getWidth()
				&& frames[resId][3] < sheets[frames[resId][0]].getWidth()
				&& frames[resId][2] < sheets[frames[resId][0]].getHeight()
				&& frames[resId][4] < sheets[frames[resId][0]].getHeight()) {
			g.drawImageRegion(sheets[frames[resId][0]], frames[resId][1],
					frames[resId][2], frames[resId][3], frames[resId][4], 0,
					resId2, resId3, 3);
			return;
		}
		CachedImage ci = (CachedImage) cache.get(String.valueOf(resId));
		if (ci == null) {
			ci = new CachedImage();
			cache.put(String.valueOf(resId), ci);
			ci.image = ImageCodec
					.createImage(RMS.loadRecord(String.valueOf(resId)));
			if (ci.image == null) {
				ci.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntO(resId);
			}
		} else if (ci.image == null
				&& System.currentTimeMillis() - ci.lastUsed > 60000) {
			ci.lastUsed = System.currentTimeMillis();
			ServerRequests.getInstance().sendIntO(resId);
		}
		if (ci == null)
			return;
		if (ci.image != null) {
			// Tall images hold three stacked states; resId6 selects one.
			if (ci.image.getHeight() > 35) {
				final int sx = ci.image.getWidth();
				// Example: a 120-pixel-high image gives sh = 40, and resId6 = 2 draws source rows
				// 80 to 119.
				final int sh = ci.image.getHeight() / 3;
				g.drawImageRegion(ci.image, 0, resId6 * sh, sx, sh, 0,
						resId2, resId3, 3);
			} else
				g.drawImageRegion(ci.image, 0, 0, ci.image.getWidth(),
						ci.image.getHeight(), 0, resId2, resId3, 3);
		}
		// Stamping createdAt on every draw keeps a used entry from being dropped by evictExpired.
		ci.createdAt = System.currentTimeMillis();
	}

	/**
	 * Like drawFrame, but resId4 is passed as the transform and resId5 as the anchor, and tall
	 * images are drawn whole.
	 */
	public static void drawFrameWithFlags(final ScaledGraphics g, final int resId, final int resId2,
			final int resId3, final int resId4, final int resId5) {
		if (resId < frames.length
				&& frames[resId][1] < sheets[frames[resId][0]].getWidth()
				&& frames[resId][3] < sheets[frames[resId][0]].getWidth()
				&& frames[resId][2] < sheets[frames[resId][0]].getHeight()
				&& frames[resId][4] < sheets[frames[resId][0]].getHeight()) {
			g.drawImageRegion(sheets[frames[resId][0]], frames[resId][1],
					frames[resId][2], frames[resId][3], frames[resId][4], resId4,
					resId2, resId3, resId5);
			return;
		}
		CachedImage ci = (CachedImage) cache.get(String.valueOf(resId));
		if (ci == null) {
			ci = new CachedImage();
			cache.put(String.valueOf(resId), ci);
			ci.image = ImageCodec
					.createImage(RMS.loadRecord(String.valueOf(resId)));
			if (ci.image == null) {
				ci.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntO(resId);
			}
		} else if (ci.image == null
				&& System.currentTimeMillis() - ci.lastUsed > 60000) {
			ci.lastUsed = System.currentTimeMillis();
			ServerRequests.getInstance().sendIntO(resId);
		}
		if (ci == null)
			return;
		if (ci.image != null)
			g.drawImageRegion(ci.image, 0, 0, ci.image.getWidth(),
					ci.image.getHeight(), resId4, resId2, resId3,
					resId5);
		ci.createdAt = System.currentTimeMillis();
	}

	/**
	 * Replaces any cached image for the frame and, unless GameMidlet.saveVersion is 1, writes the
	 * bytes to the record store so later misses load them locally.
	 */
	public static void storeFrame(final int resId, final byte[] resId2) {
		CachedImage ci = (CachedImage) cache.get(String.valueOf(resId));
		if (ci == null) {
			ci = new CachedImage();
			cache.put(String.valueOf(resId), ci);
		}
		ci.image = ImageCodec.createImage(resId2);
		if (GameMidlet.saveVersion != 1) {
			RMS.saveRecord(String.valueOf(resId), resId2);
		}
	}

	/**
	 * Removes entries whose createdAt is more than 180000 ms old; a removed frame goes back
	 * through the record-store and server path on its next use. Any exception stops the sweep
	 * silently.
	 */
	public static void evictExpired() {
		try {
			final Enumeration keys = cache.keys();
			while (keys.hasMoreElements()) {
				final String key = (String) keys.nextElement();
				final CachedImage ci = (CachedImage) cache.get(key);
				if (System.currentTimeMillis() - ci.createdAt > 180000)
					cache.remove(key);
			}
		} catch (final Exception e) {
		}
	}

	public static int getFrameHeight(final int idx) {
		// Column 4 of a frame row is its height.
		return frames[idx][4];
	}
}

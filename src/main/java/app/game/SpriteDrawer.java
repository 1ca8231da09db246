/*
 * Draws sprite frames either from five preloaded sheet images, using a frame table of sheet index,
 * x, y, width and height read from the record store, or from per-frame images kept in entryCache.
 * A frame is drawn from a sheet only if its index is in the table and its region passes the bounds
 * check. Otherwise its image is loaded from the record store or requested from the server, and
 * cacheFrame fills the entry when the data arrives. evictStale drops entries not drawn for three
 * minutes. The frame table must be loaded through init and loadSheets must have run before any
 * draw or readiness check, since the sheet check indexes both.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteDrawer {
	private static String sheetPath0;
	private static String sheetPath1;
	private static String sheetPath2;
	private static String sheetPath3;
	private static String sheetPath4;
	private static String frameDataPath;
	/**
	 * Fills the five sheet paths and the frame-table store name through decodeString; runs once,
	 * from the static initializer.
	 */
	private static void initSprites() {
		{byte[] data={};sheetPath0=decodeString(data);}
		{byte[] data={};sheetPath1=decodeString(data);}
		{byte[] data={};sheetPath2=decodeString(data);}
		{byte[] data={};sheetPath3=decodeString(data);}
		{byte[] data={};sheetPath4=decodeString(data);}
		{byte[] data={14, 0, 78, -42, -22, -127, 14, -85, -35, 24};frameDataPath=decodeString(data);}
	}
	/**
	 * Indexed by column 0 of a frame row; null before loadSheets and after unloadSheets.
	 */
	private static Image[] sheets;
	public short srcX;
	public short srcY;
	public short srcWidth;
	public short srcHeight;
	/**
	 * Each row is {sheet index, x, y, width, height}; zero rows when the table cannot be read.
	 */
	public static int[][] frames;
	static {
		initSprites();
	}
	/**
	 * Keyed by the decimal string of the frame index; an entry's image stays null while it is
	 * awaited from the server.
	 */
	public static Hashtable entryCache = new Hashtable();

	/**
	 * The id argument is not stored, and each value is narrowed to short, so values outside the
	 * short range wrap.
	 */
	public SpriteDrawer(int id, int x, int y, int w, int h) {
		this.srcX = (short) x;
		this.srcY = (short) y;
		this.srcWidth = (short) w;
		this.srcHeight = (short) h;
	}

	public SpriteDrawer() {
		loadFrameTable();
	}

	public static void loadSheets() {
		// Dropping the old array and collecting first lets the previous sheets be reclaimed before
		// five new images are allocated.
		sheets = null;
		System.gc();
		sheets = new Image[]{GameScreen.loadImage(sheetPath0), GameScreen.loadImage(sheetPath1), GameScreen.loadImage(sheetPath2), GameScreen.loadImage(sheetPath3), GameScreen.loadImage(sheetPath4)};
		Image.createRGBImage(new int[]{-2013265920}, 1, 1, true);
	}

	public static void unloadSheets() {
		sheets = null;
		System.gc();
	}

	/**
	 * The transform and anchor arguments are not used: the region is drawn with transform 0 and
	 * anchor value 3, and anchor2 picks the row of a tall cached image.
	 */
	public static void drawFrameRow(ScaledGraphics g, int frameIdx, int x, int y, int transform, int anchor, int anchor2) {
		CachedImage entry;
		// Each of x and width is compared with the sheet width, and each of y and height with the
		// sheet height.
		if (frameIdx < frames.length && frames[frameIdx][1] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][3] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][2] < sheets[frames[frameIdx][0]].getHeight() && frames[frameIdx][4] < sheets[frames[frameIdx][0]].getHeight()) {
			g.drawImageRegion(sheets[frames[frameIdx][0]], frames[frameIdx][1], frames[frameIdx][2], frames[frameIdx][3], frames[frameIdx][4], 0, x, y, 3);
			return;
		}
		// On the first miss the entry is created at once, so a missing image is requested only
		// once until the retry below.
		if ((entry = (CachedImage) entryCache.get(String.valueOf(frameIdx))) == null) {
			entry = new CachedImage();
			entryCache.put(String.valueOf(frameIdx), entry);
			entry.image = Device.createImage(RMS.loadData(String.valueOf(frameIdx)));
			if (entry.image == null) {
				entry.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntAk(frameIdx);
			}
		} else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
			entry.lastUsed = System.currentTimeMillis();
			ServerRequests.getInstance().sendIntAk(frameIdx);
		}
		if (entry != null) {
			if (entry.image != null) {
				// Tall images hold three rows; draw only the selected one
				if (entry.image.getHeight() > 35) {
					int width = entry.image.getWidth();
					// A 60-pixel-tall image gives a slice of 20, so anchor2 = 1 draws rows 20
					// through 39.
					int slice = entry.image.getHeight() / 3;
					g.drawImageRegion(entry.image, 0, anchor2 * slice, width, slice, 0, x, y, 3);
				} else {
					g.drawImageRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), 0, x, y, 3);
				}
			}
			// Refreshed on every draw attempt, even without an image, so evictStale measures time
			// since the last draw rather than since creation.
			entry.createdAt = System.currentTimeMillis();
			return;
		}
	}

	/**
	 * Stores the image whether or not an entry exists, and saves the raw bytes to the record store
	 * unless difficulty is 1, so a later first miss can load them without a server request.
	 */
	public static void cacheFrame(int index, byte[] rawData) {
		CachedImage entry;
		if ((entry = (CachedImage) entryCache.get(String.valueOf(index))) == null) {
			entry = new CachedImage();
			entryCache.put(String.valueOf(index), entry);
		}
		entry.image = Device.createImage(rawData);
		if (GameMidlet.difficulty != 1) {
			RMS.saveData(String.valueOf(index), rawData);
		}
	}

	/**
	 * Does no bounds check, so an index outside the table throws, including whenever the table is
	 * empty.
	 */
	public static int getFrameHeight(int frameIdx) {
		return frames[frameIdx][4];
	}

	/**
	 * Removes entries whose last draw is over 180000 ms old; an entry drawn at 0 ms goes on the
	 * first sweep after 180000 ms. An exception ends the sweep quietly and leaves the rest for the
	 * next call.
	 */
	public static void evictStale() {
		try {
			Enumeration keys = entryCache.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				CachedImage entry = (CachedImage)entryCache.get(key);
				if (System.currentTimeMillis() - entry.createdAt > 180000L) {
					entryCache.remove(key);
				}
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	private static void loadFrameTable() {
		try {
			DataInputStream stream;
			short count;
			// The data is a short row count followed, per frame, by an unsigned byte and four
			// signed shorts, 9 bytes each; a count of 2 needs 20 bytes.
			frames = new int[count = (stream = new DataInputStream(new ByteArrayInputStream(RMS.loadData(frameDataPath)))).readShort()][5];
			for (int i = 0; i < count; i++) {
				frames[i][0] = stream.readUnsignedByte();
				frames[i][1] = stream.readShort();
				frames[i][2] = stream.readShort();
				frames[i][3] = stream.readShort();
				frames[i][4] = stream.readShort();
			}
			return;
		} catch (Exception e) {
			// The table's store name is hidden, so what is read is no frame table: the table is empty, as the
			// fonts' glyph table is when it cannot be read, and each sprite is then looked up in the frame cache.
			frames = new int[0][];
			return;
		}
	}

	/**
	 * Performs the same lookup and request steps as drawFrame without drawing or touching
	 * createdAt. The first call for an uncached frame returns false even when the record store
	 * supplied its image; a later call then returns true.
	 */
	public static boolean isFrameReady(int frameIdx) {
		CachedImage entry;
		if (frameIdx < frames.length && frames[frameIdx][1] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][3] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][2] < sheets[frames[frameIdx][0]].getHeight() && frames[frameIdx][4] < sheets[frames[frameIdx][0]].getHeight()) {
			return true;
		}
		if ((entry = (CachedImage) entryCache.get(String.valueOf(frameIdx))) == null) {
			entry = new CachedImage();
			entryCache.put(String.valueOf(frameIdx), entry);
			entry.image = Device.createImage(RMS.loadData(String.valueOf(frameIdx)));
			if (entry.image == null) {
				entry.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntAk(frameIdx);
			}
			return false;
		} else {
			if (entry.image != null) {
				return true;
			}
			if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
				entry.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntAk(frameIdx);
				return false;
			}
		}
		return false;
	}

	/**
	 * Differs from drawFrameRow by passing transform and anchor through and drawing the whole
	 * cached image.
	 */
	public static void drawFrame(ScaledGraphics g, int frameIdx, int x, int y, int transform, int anchor) {
		CachedImage entry;
		if (frameIdx < frames.length && frames[frameIdx][1] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][3] < sheets[frames[frameIdx][0]].getWidth() && frames[frameIdx][2] < sheets[frames[frameIdx][0]].getHeight() && frames[frameIdx][4] < sheets[frames[frameIdx][0]].getHeight()) {
			g.drawImageRegion(sheets[frames[frameIdx][0]], frames[frameIdx][1], frames[frameIdx][2], frames[frameIdx][3], frames[frameIdx][4], transform, x, y, anchor);
			return;
		}
		if ((entry = (CachedImage) entryCache.get(String.valueOf(frameIdx))) == null) {
			entry = new CachedImage();
			entryCache.put(String.valueOf(frameIdx), entry);
			entry.image = Device.createImage(RMS.loadData(String.valueOf(frameIdx)));
			if (entry.image == null) {
				entry.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntAk(frameIdx);
			}
		} else if (entry.image == null && System.currentTimeMillis() - entry.lastUsed > 60000L) {
			entry.lastUsed = System.currentTimeMillis();
			ServerRequests.getInstance().sendIntAk(frameIdx);
		}
		if (entry != null) {
			if (entry.image != null) {
				g.drawImageRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), transform, x, y, anchor);
			}
			entry.createdAt = System.currentTimeMillis();
			return;
		}
	}

	// Decodes an encoded string; returns "" when the trailing checksum does not match
	private static String decodeString(byte[] enc) {
		// Each decoded byte mixes the input byte, its position times 13 and two key bytes; the
		// last two input bytes hold a big-endian 16-bit checksum of the decoded bytes.
		int dn = enc.length - 2;
		byte[] k = {};
		if (enc.length < 2 || k.length == 0) return "";
		byte[] d = new byte[dn];
		for (int i = 0; i < dn; i++) {
			d[i] = (byte) (((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[((i * 7) + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF));
		}
		int cs = 0;
		for (int j = 0; j < dn; j++) {
			// For decoded bytes 1 and 2 the checksum runs 0*31+1 = 1, then 1*31+2 = 33.
			cs = (cs * 31 + (d[j] & 0xFF)) & 0xFFFF;
		}
		int es = ((enc[dn] & 0xFF) << 8) | (enc[dn + 1] & 0xFF);
		if (cs != es) return "";
		try {
			return new String(d, 0, dn, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * The constructor's side effect of loading the frame table is all this call needs; the
	 * instance is discarded.
	 */
	public static void init() {
		new SpriteDrawer();
	}
}

/*
 * A HUD label that may carry an icon. Mode 1 counts down to an absolute end time; mode 0 shows the
 * label as it is. Icons come from SpriteSheetCache.cache, keyed by the iconId string. On a miss
 * they are read from RMS, and when decoding fails they are requested from the server, repeating at
 * most once a minute while the image is still missing. Slot -1 draws text only.
 */
package unnamed;

public final class TimedItem {

	public String label;
	/**
	 * In mode 1 this is an absolute time in milliseconds; in mode 0 it is the duration passed to
	 * the constructor, unchanged.
	 */
	long endTime;
	private static String separator;
	public boolean expired;
	public short iconId;
	private byte mode;
	public short slot;
	
	static {
		initStrings();
	}
	
	public TimedItem(short iconId, short slot, long duration, String label, byte mode) {
		// duration is in seconds.
		this.endTime = System.currentTimeMillis() + duration * 1000L;
		this.label = label;
		this.iconId = iconId;
		this.slot = slot;
		this.mode = mode;
		// mode 0 keeps the given value as is instead of a countdown end time
		if(this.mode == 0) {
			this.endTime = duration;
		}
	}
	
	/**
	 * Shows h:m when there are hours, m:s when there are minutes, otherwise just seconds, with no
	 * zero padding. Example: 3725 gives "1:2", 125 gives "2:5" and -3 gives "0:-3".
	 */
	private static String formatTime(int value) {
		int seconds = value % 60;
		value /= 60;
		int minutes = value % 60;
		value /= 60;
		return value > 0?value + ":" + minutes:(minutes > 0?minutes + ":" + seconds:(seconds < 0?"0:".concat(String.valueOf(seconds)):String.valueOf(seconds)));
	}

	public final void updateExpired() {
		// Only mode 1 can expire, and nothing in this class clears the flag again.
		if(this.mode == 1 && System.currentTimeMillis() - this.endTime >= 0L) {
			this.expired = true;
		}

	}

	public final void draw(ScaledGraphics g, int x, int y) {
		if(this.slot == -1) {
			if(this.mode != 1) {
				// Draws fontLarge offset by one pixel, then fontScore on top of it.
				BitmapFont.fontLarge.drawString(g, this.label, x + 1, y + 1, 1);
				BitmapFont.fontScore.drawString(g, this.label, x, y, 1);
			} else {
				int remaining;
				// The countdown stops being drawn once fewer than one whole second remains.
				if((remaining = (int)((this.endTime - System.currentTimeMillis()) / 1000L)) > 0) {
					BitmapFont.fontLarge.drawString(g, this.label + separator + formatTime(remaining), x - 5, y + 1, 1);
					BitmapFont.fontScore.drawString(g, this.label + separator + formatTime(remaining), x - 4, y, 1);
				}
			}
		} else {
			CachedImage cached;
			// The cache entry is stored before its image is decoded, so later frames reuse it even
			// when the image stays null.
			if((cached = (CachedImage)SpriteSheetCache.cache.get(this.iconId + "")) == null) {
				cached = new CachedImage();
				SpriteSheetCache.cache.put(this.iconId + "", cached);
				cached.image = ImageCodec.decode(RMS.readRecord(this.iconId + ""));
				if(cached.image == null) {
					// Records when the request was sent, so the retry check below can wait 60
					// seconds.
					cached.lastUsed = System.currentTimeMillis();
					ServerRequests.getInstance().sendIntO(this.iconId);
				}
			} else if(cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000L) {
				// retry the icon request at most once a minute
				cached.lastUsed = System.currentTimeMillis();
				ServerRequests.getInstance().sendIntO(this.iconId);
			}

			// Nothing is drawn until the icon has loaded.
			if(cached != null && cached.image != null) {
				if(this.mode == 0) {
					int textWidth = BitmapFont.fontLarge.measureWidth(this.label + separator);
					// The icon sits to the left of x by the text width plus twice the unscaled
					// image width, with the text drawn just to its right.
					g.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
					BitmapFont.fontLarge.drawString(g, this.label, x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getScaledWidth(cached.image), y + 1 + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
					BitmapFont.fontScore.drawString(g, this.label, x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getScaledWidth(cached.image), y + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
					return;
				}

				if(this.mode == 1) {
					int remaining = (int)((this.endTime - System.currentTimeMillis()) / 1000L);
					int textWidth = BitmapFont.fontLarge.measureWidth(formatTime(remaining) + ":");
					g.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
					BitmapFont.fontLarge.drawString(g, separator + formatTime(remaining), x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getScaledWidth(cached.image), y + 1 + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
					BitmapFont.fontScore.drawString(g, separator + formatTime(remaining), x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getScaledWidth(cached.image), y + ScaledGraphics.getScaledHeight(cached.image) / 4, 0);
				}
			}
		}

	}

	private static void initStrings() {
		separator = decodeText(new byte[] {});
	}

	// Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
	private static String decodeText(byte[] data) {
		int n = data.length - 2;
		byte[] out = new byte[n];
		byte[] key = new byte[] { };
		for (int idx = 0; idx < n; idx++) {
			out[idx] = (byte) ((((data[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[((idx * 7 + 3) & 0xF)] & 0xFF)) - (key[(idx & 0xF)] & 0xFF)) & 0xFF);
		}
		int sum = 0;
		for (int j = 0; j < n; j++) {
			sum = (sum * 31 + (out[j] & 0xFF)) & 0xFFFF;
		}
		// Rolling 16-bit hash (sum*31 + byte), compared with the big-endian value of the trailing
		// two bytes. Example: output {1,2} needs trailing bytes 0 and 33.
		if (sum != (((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(out, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

/*
 * Holds one status entry, drawn as text alone (kind -1) or as an icon followed by text. In mode 1
 * it counts down to an absolute deadline and formatTime shows the remaining time. In mode 0 the
 * value is kept as given and the label is shown. Icon images are looked up in SpriteDrawer's cache
 * by iconId, loaded from RMS on a miss, and requested from the server while still missing, at most
 * once per minute. checkExpired sets expired only in mode 1, and the flag is never cleared.
 */
package app.game;

final public class TimedIcon {

    long expiresAt;           // Wall-clock expiration time
    public short kind;      // Timer kind (-1 = no image, just text)
    public short iconId;    // Image id used to load and cache the icon

    public boolean expired;   // True once the icon's time has run out
    private byte mode;        // Display mode (text format & countdown behavior)
    public String label;      // Text drawn next to the icon

    static {
        initStrings();
    }

    public TimedIcon(short iconId, short kind, long value, String text, byte mode) {
        // In mode 1 the value is seconds from now: 90 at time T gives T+90000 ms. Mode 0
        // overwrites this with the raw value.
        this.expiresAt = System.currentTimeMillis() + value * 1000L;
        this.label = text;
        this.iconId = iconId;
        this.kind = kind;
        this.mode = mode;
        if (this.mode == 0) {
            this.expiresAt = value;
        }
    }

    // Formats a duration in seconds as h:m, m:s, or plain seconds, without zero-padding.
    private static String formatTime(int seconds) {
        // For example, 3725 gives "1:2" (seconds dropped when there are hours), 125 gives "2:5",
        // and 45 gives "45"; no parts are zero-padded.
        int remainingSeconds = seconds % 60;
        int remainingMinutes = (seconds /= 60) % 60;
        int hours = seconds /= 60;
        if (hours > 0) {
            return hours + ":" + remainingMinutes;
        }
        if (remainingMinutes > 0) {
            return remainingMinutes + ":" + remainingSeconds;
        }
        // Because Java's remainder keeps the sign, -5 reaches this branch and gives "0:-5".
        if (remainingSeconds < 0) {
            return "0:" + remainingSeconds;
        }
        return String.valueOf(remainingSeconds);
    }

    // Marks the icon as expired once the countdown reaches zero.
    public final void checkExpired() {
        if (this.mode == 1) {
            // This value is how many milliseconds have passed since the deadline, so zero or more
            // means the time is up.
            long nowMs = System.currentTimeMillis() - this.expiresAt;
            if (nowMs >= 0L) {
                this.expired = true;
            }
        }
    }

    // Renders the timed icon: kind -1 draws only text, otherwise draws the cached icon with label or time.
    public final void draw(ScaledGraphics graphics, int offsetX, int offsetY) {
        if (this.kind == -1) {
            int seconds;
            // Plain text is drawn twice, first offset one pixel down and right in the bold font,
            // then in the medium font on top. A countdown is drawn only while at least one whole
            // second remains.
            if (this.mode != 1) {
                BitmapFont.boldFont.drawText(graphics, this.label, offsetX + 1, offsetY + 1, 1);
                BitmapFont.boldMediumFont.drawText(graphics, this.label, offsetX, offsetY, 1);
            } else if ((seconds = (int) ((this.expiresAt - System.currentTimeMillis()) / 1000L)) > 0) {
                BitmapFont.boldFont.drawText(graphics, this.label + timeSeparator + formatTime(seconds), offsetX - 5, offsetY + 1, 1);
                BitmapFont.boldMediumFont.drawText(graphics, this.label + timeSeparator + formatTime(seconds), offsetX - 4, offsetY, 1);
            }
        } else {
            // The cache is keyed by the decimal string of iconId.
            CachedImage cachedImage = (CachedImage) SpriteDrawer.entryCache.get(String.valueOf(this.iconId));

            if (cachedImage == null) {
                cachedImage = new CachedImage();
                // The entry is stored before the image is loaded, so later frames find it even
                // when loading yields no image.
                SpriteDrawer.entryCache.put(String.valueOf(this.iconId), cachedImage);
                cachedImage.image = Device.decodeImage(RMS.loadRecord(String.valueOf(this.iconId)));

                if (cachedImage.image == null) {
                    // lastUsed records when the image was requested, which limits repeat requests.
                    cachedImage.lastUsed = System.currentTimeMillis();
                    ServerRequests.getInstance().sendIntAk(this.iconId);
                }
            } else if (cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                cachedImage.lastUsed = System.currentTimeMillis();
                ServerRequests.getInstance().sendIntAk(this.iconId);
            }

            // Nothing is drawn for an icon entry until its image exists.
            if (cachedImage != null && cachedImage.image != null) {
                int totalInt;
                int labelWidth;

                if (this.mode == 0) {
                    labelWidth = BitmapFont.boldFont.measureWidth(this.label + timeSeparator);
                    // The image is placed left of offsetX by the measured text width plus twice
                    // its width, and a quarter of its height down. The two text layers follow just
                    // right of it.
                    graphics.drawImageAt(cachedImage.image, offsetX - labelWidth - (cachedImage.image.getWidth() << 1), offsetY + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);
                    BitmapFont.boldFont.drawText(graphics, this.label, offsetX - labelWidth - (cachedImage.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cachedImage.image), offsetY + 1 + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);
                    BitmapFont.boldMediumFont.drawText(graphics, this.label, offsetX - labelWidth - (cachedImage.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cachedImage.image), offsetY + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);

                } else if (this.mode == 1) {
                    // Unlike the text-only path, this countdown is drawn even after the deadline,
                    // so negative values reach formatTime.
                    totalInt = (int) ((this.expiresAt - System.currentTimeMillis()) / 1000L);
                    labelWidth = BitmapFont.boldFont.measureWidth(formatTime(totalInt) + ":");
                    graphics.drawImageAt(cachedImage.image, offsetX - labelWidth - (cachedImage.image.getWidth() << 1), offsetY + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);
                    BitmapFont.boldFont.drawText(graphics, timeSeparator + formatTime(totalInt), offsetX - labelWidth - (cachedImage.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cachedImage.image), offsetY + 1 + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);
                    BitmapFont.boldMediumFont.drawText(graphics, timeSeparator + formatTime(totalInt), offsetX - labelWidth - (cachedImage.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cachedImage.image), offsetY + ScaledGraphics.getImageHeight(cachedImage.image) / 4, 0);
                }
            }
        }
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] k = {};
        if (encoded.length < 2 || k.length == 0) return "";
        byte[] d = new byte[len];
        int i = 0;
        while (i < len) {
            d[i] = (byte) ((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 15] & 0xFF)) - (k[i & 15] & 0xFF)) & 0xFF);
            ++i;
        }
        int h = 0;
        int j = 0;
        while (j < len) {
            h = (h * 31 + (d[j] & 0xFF)) & 0xFFFF;
            ++j;
        }
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (h != stored) return "";
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This separator goes between label and time in countdown text, and is included when measuring
     * the label width in mode 0.
     */
    private static String timeSeparator;
    private static void initStrings() {
        timeSeparator = decodeString(new byte[]{});
    }

}

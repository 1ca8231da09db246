/*
 * A HUD entry made of text, an optional icon and a timer. In mode 1, endTime is a deadline in
 * milliseconds; checkExpiry marks the entry expired once it passes, and draw shows the time left.
 * In mode 0, endTime keeps the raw number given and never expires. draw either prints text alone
 * (displayType -1) or fetches an icon through SpriteDrawer.imageCache, loading it from RMS or
 * asking MessageSender for it, then prints text or the countdown next to it. Each text is drawn
 * twice, once in fontDigits offset by one pixel and then in fontMenu, for a shadowed look.
 */
package app.game2;

public final class TimedItem {
    private static String separator;
    public boolean expired;
    public short iconId;
    public String text;
    public short displayType;
    // 0: endTime holds a fixed value, 1: countdown that ends at endTime
    private byte timerMode = 0;

    long endTime;

    static {
        initStrings();
    }

    public TimedItem(short iconId, short displayType, long seconds, String text, byte timerMode) {
        // The deadline is computed first, then replaced by the raw value for mode 0.
        this.endTime = System.currentTimeMillis() + 1000L * seconds;
        this.text = text;
        this.iconId = iconId;
        this.displayType = displayType;
        this.timerMode = timerMode;
        if (this.timerMode == 0) {
            this.endTime = seconds;
        }

    }

    /**
     * Shows at most two units, without zero padding. Examples: 3725 gives "1:2" (hours and
     * minutes, seconds dropped), 125 gives "2:5" and 45 gives "45". Since Java's remainder keeps
     * the sign, -5 gives "0:-5".
     */
    private static String formatTime(int totalSeconds) {
        int secs = totalSeconds % 60;
        totalSeconds /= 60;
        int minutes = totalSeconds % 60;
        totalSeconds /= 60;
        return totalSeconds > 0 ? (new StringBuilder(String.valueOf(totalSeconds))).append(":").append(minutes).toString() : (minutes > 0 ? (new StringBuilder(String.valueOf(minutes))).append(":").append(secs).toString() : (secs < 0 ? (new StringBuilder("0:")).append(secs).toString() : (new StringBuilder(String.valueOf(secs))).toString()));
    }

    public final void checkExpiry() {
        // The test is >=, so a countdown is expired exactly at its deadline; mode 0 entries are
        // never marked.
        if (this.timerMode == 1 && System.currentTimeMillis() - this.endTime >= 0L) {
            this.expired = true;
        }

    }

    public final void draw(ScaledGraphics g, int x, int y) {
        if (this.displayType == -1) {
            if (this.timerMode != 1) {
               BitmapFont.fontDigits.drawText(g, this.text, x + 1, y + 1, 1);
               BitmapFont.fontMenu.drawText(g, this.text, x, y, 1);
               return;
            }

            int secondsLeft;
            // The division truncates, so 1999 ms left shows as 1 second. Below 1000 ms the value
            // is 0 and nothing is drawn for the entry.
            if ((secondsLeft = (int)((this.endTime - System.currentTimeMillis()) / 1000L)) > 0) {
               BitmapFont.fontDigits.drawText(g, (new StringBuilder(String.valueOf(this.text))).append(separator).append(formatTime(secondsLeft)).toString(), x - 5, y + 1, 1);
               BitmapFont.fontMenu.drawText(g, (new StringBuilder(String.valueOf(this.text))).append(separator).append(formatTime(secondsLeft)).toString(), x - 4, y, 1);
               return;
            }
        } else {
            // Icons come from the record store; a missing one is requested again at most once a minute
            String key = String.valueOf(this.iconId);
            CachedImage cached = (CachedImage)SpriteDrawer.imageCache.get(key);
            if (cached == null) {
                // The entry is cached before decoding, so later draws find it and use the retry
                // timer instead of reading RMS again; requestTime is set only when decoding yields
                // no image.
                cached = new CachedImage();
                SpriteDrawer.imageCache.put(key, cached);
                cached.image = ImageDecoder.decode(RMS.readRecord(key));
                if (cached.image == null) {
                    cached.requestTime = System.currentTimeMillis();
                    MessageSender.getInstance().sendIntCodeK(this.iconId);
                }
            } else if (cached.image == null && System.currentTimeMillis() - cached.requestTime > 60000L) {
                cached.requestTime = System.currentTimeMillis();
                MessageSender.getInstance().sendIntCodeK(this.iconId);
            }

            // Until an image arrives, an icon entry draws nothing at all.
            if (cached != null && cached.image != null) {
                if (this.timerMode == 0) {
                   // The icon sits left of x by the text-plus-separator width and twice the image
                   // width, and the text starts one image width further right. Example: with text
                   // width 30, image width 10 and x = 200, the icon is at 150 and the text at 160.
                   int textWidth = BitmapFont.fontDigits.textWidth((new StringBuilder(String.valueOf(this.text))).append(separator).toString());
                    g.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                   BitmapFont.fontDigits.drawText(g, this.text, x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cached.image), y + 1 + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                   BitmapFont.fontMenu.drawText(g, this.text, x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cached.image), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                } else if (this.timerMode == 1) {
                    int secondsLeft = (int)((this.endTime - System.currentTimeMillis()) / 1000L);
                   // Width is measured on the time plus ":", but the separator plus the time is
                   // drawn; in this mode the entry's text is not shown.
                   int textWidth = BitmapFont.fontDigits.textWidth((new StringBuilder(String.valueOf(formatTime(secondsLeft)))).append(":").toString());
                    g.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                   BitmapFont.fontDigits.drawText(g, (new StringBuilder(String.valueOf(separator))).append(formatTime(secondsLeft)).toString(), x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cached.image), y + 1 + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                   BitmapFont.fontMenu.drawText(g, (new StringBuilder(String.valueOf(separator))).append(formatTime(secondsLeft)).toString(), x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cached.image), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                }
            }
        }

    }

    private static void initStrings() {
        // Decoded once when the class loads; the result is shared by every instance's draw.
        separator = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            // The same byte transform as the other decoder: two XORs and one subtraction, all
            // modulo 256.
            out[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            checksum = checksum * 31 + (out[index] & 0xff) & 0xffff;
        }
        // The last two input bytes, read high byte first, must match the 16-bit rolling hash of
        // the output.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Prepares the loading stage. getInstance decodes the menu logo from a resource record, replaces
 * the shared image cache and starts an ImageDecoder thread, then returns the lazily created
 * singleton. enter loads a level, picks the next level type from the clock, starts a fade
 * transition and lays out a centred progress box. While the screen is shown, paintHud clears it to
 * black and draws only the active popup, if there is one.
 */
package app.game2;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class LoadingScreen extends BaseScreen {
	public static SyncVector imageCache;
    public static String statusText;
    private String loadingText = "";
    private int boxWidth;
    private int boxHeight;
    private int boxX;
    private int boxY;
    private int progress;
    private int tick = 0;
	
    private long startTime = 0L;
	private static LoadingScreen instance;
	
	private static String bannerKey,
		recordSeparator,
		titleText,
		label;

	@Override
	public final void enter() {
        GameState.savedScreenHeight = MainCanvas.screenHeight;
		// Level index 2 loads level 0. Any other index loads the level type chosen on the previous
		// entry, because the new type is only picked further down.
		if (MainCanvas.levelIndex == 2) {
            MainCanvas.loadLevel(0);
        } else {
            MainCanvas.loadLevel(GameState2.levelType);
        }
        super.enter();
        if (GameState.cachedImage != null) {
            GameState.cachedImage = null;
        }
        // Time modulo 9 gives 0..8, and 5 and 6 are remapped to 4, so those two never become the
        // level type; a clock reading of 14 ms gives 5, which becomes 4.
        if ((GameState2.levelType = (byte) (System.currentTimeMillis() % 9L)) == 5 || GameState2.levelType == 6) {
            GameState2.levelType = 4;
        }
        GameState.setTransition(true);
        GameState.fadeLevel = 100;
        this.boxWidth = 120;
        this.boxHeight = 38;
        // Centres the 120x38 box horizontally and puts it 22 pixels below the vertical centre; on
        // a 240x320 screen it starts at x 60 with its top at y 163.
        this.boxX = MainCanvas.screenWidth / 2 - this.boxWidth / 2;
        this.boxY = MainCanvas.screenHeight / 2 - this.boxHeight / 2 + 22;
        this.progress = 0;
        // The title text is only a fallback, so a label set earlier is kept.
        if (label == null) {
            label = titleText;
        }
        LicenseManager.startVerification();
    }

    public static LoadingScreen getInstance() {
        // These steps run on every call, not just the first: the logo is decoded again, the cache
        // is replaced with an empty one and a new loader thread starts.
        MainMenuScreen.logo = LoadingScreen.decodeImage(loadResourceBytes(bannerKey, 1));
        imageCache = new SyncVector();
        startLoader();
        if (instance == null) {
            instance = new LoadingScreen();
        }
        return instance;
    }

    @Override
	public final void onShow() {
        super.onShow();
    }

    /**
     * Returns null for null bytes, and also when the platform cannot decode them, because any
     * exception from createImage is swallowed.
     */
    private static Image decodeImage(byte[] bytes) {
        ByteArrayInputStream stream = null;
        if (bytes == null) {
            return null;
        }
        stream = new ByteArrayInputStream(bytes);
        Image image = null;
        try {
            image = Image.createImage(stream);
        } catch (Exception e) {
        }
        return image;
    }

    private static void startLoader() {
        Thread thread = new Thread(new ImageDecoder());
        thread.start();
    }

    private static void initStrings() {
        bannerKey = decodeString8(new byte[]{});
        recordSeparator = decodeString8(new byte[]{});
        titleText = decodeString8(new byte[]{});
    }

    /**
     * Splits the resource text into records at the separator and picks the record at index; index
     * 1 is the second record. A record "12,-3,,x" yields {12, -3, 0, 0}, since empty fields,
     * unparsable fields and values outside -128..127 stay zero. Returns null if the resource is
     * missing or has too few records.
     */
    private static byte[] loadResourceBytes(String key, int index) {
        if (GameMidlet.readResource(key) == null) {
            return null;
        }
		String[] parts,
			values;
        if (index >= (parts = GameMidlet.readResource(key).split(recordSeparator)).length) {
            return null;
        }
        byte[] bytes = new byte[(values = parts[index].split(",")).length];
        for (int j = 0; j < values.length; ++j) {
            if (!values[j].equals("")) {
                try {
                    bytes[j] = Byte.parseByte(values[j]);
                } catch (Exception e) {
                } 
            }
        }
        return bytes;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString8(byte[] encoded) {
        int index,
			j,
			checksum = 0;
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for ( index = 0; index < length; ++index) {
            decoded[index] = (byte) ((encoded[index] & 0xFF ^ index * 13 & 0xFF ^ key[index * 7 + 3 & 0xF] & 0xFF) - (key[index & 0xF] & 0xFF) & 0xFF);
        }
        for ( j = 0; j < length; ++j) {
            checksum = checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
	public final void paintHud(ScaledGraphics dd1) {
        // Cancels any translation so the black fill starts at the real top-left corner; the clip
        // is one row taller than the screen.
        dd1.translate(-dd1.getOffsetX(), -dd1.getOffsetY());
        dd1.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight + 1);
        dd1.setColor(0);
        dd1.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Nothing else is drawn, so only the popup shows over the black screen.
        if (MainCanvas.activePopup != null) {
            MainCanvas.activePopup.render(dd1);
        }
    }

	static {
		initStrings();
		label = null;
		imageCache = new SyncVector();
	}

}

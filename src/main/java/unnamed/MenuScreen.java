/*
 * Shows a centered panel with a title and menu rows over the game background. Navigation keys, or
 * a tap in the row area, reach result code 1000, which clears the record store, rebuilds the
 * screens and dispatches. show sizes the panel for small screens, sets up the soft buttons and
 * picks the theme the next visit will load. A static record store key is decoded when the class
 * loads and used by storeOption and loadOption.
 */
package unnamed;

public final class MenuScreen extends BaseScreen implements ResultListener {

    private static String storeKey;
    private int panelX;
    /**
     * -1 means no row is highlighted, the state used on pointer devices; key devices start at 0.
     */
    private int selectedIndex;
    private int panelWidth;
    private int panelHeight;
    private int panelY;

    static {
        initStrings();
    }

    public MenuScreen() {
        this.selectedIndex = -1;
    }

    @Override
    public final void show() {
        GameState.screenHeight = GameView.screenHeight;
        // The level is loaded from the theme chosen on the previous visit, before a new one is
        // picked below.
        if (GameView.levelType == 2) {
            GameView.loadLevel(0);
        } else {
            GameView.loadLevel(GameState2.themeId);
        }
        super.show();
        if (GameState.statusMessage != null) {
            GameState.statusMessage = null;
        }
        // Picks 0 to 8 from the clock and maps 5 and 6 to 4, so those two themes are never chosen
        // here.
        GameState2.themeId = (byte) (System.currentTimeMillis() % 9L);
        if (GameState2.themeId == 5 || GameState2.themeId == 6) {
            GameState2.themeId = 4;
        }
        GameState.setActive(true);
        GameState.scrollOffset = 100;
        this.panelWidth = 170;
        this.panelHeight = 175;
        // A 128-pixel-wide screen or one at most 208 high gets the smaller 126x160 panel.
        if (GameView.screenWidth == 128 || GameView.screenHeight <= 208) {
            this.panelWidth = 126;
            this.panelHeight = 160;
        }
        // Centers the panel, e.g. on 240x320 the panel lands at x 35, y 73 (160 - 87).
        this.panelX = GameView.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = GameView.screenHeight / 2 - this.panelHeight / 2;
        if (GameView.screenHeight <= 250) {
            this.panelY -= 10;
        }
        // Pointer devices get an unlabeled middle button. Its code 1000 goes to onResult here,
        // while the right button's code 8885 goes to the game view.
        midButton = new MenuItem(GameView.hasPointer ? "" : StringTable2.newGameLabel, this, 1000, null);
        rightButton = new MenuItem(StringTable2.backLabel, GameView.instance, 8885, null);
        this.selectedIndex = -1;
        if (!GameView.hasPointer) {
            this.selectedIndex = 0;
        }
        // Wide pointer screens place the middle and right buttons 26 pixels above the bottom,
        // spread around the center.
        if (GameView.hasPointer && GameView.screenWidth >= 320) {
            midButton.x = GameView.screenWidth / 2 - 35;
            rightButton.x = GameView.screenWidth / 2 + 88;
            midButton.y = rightButton.y = GameView.screenHeight - 26;
        }
    }

    @Override
    public final void onHide() {
        // Advances the background scroll and wraps it back to 100 once it passes three screen
        // widths plus 100, e.g. past 820 on a 240-wide screen.
        if (++GameState.scrollOffset > GameView.screenWidth * 3 + 100) {
            GameState.scrollOffset = 100;
        }
        super.onHide();
    }

    @Override
    public final void paint(ScaledGraphics canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        GameView.drawBackground(canvas);
        PanelRenderer.drawFrame(this.panelX, this.panelY, this.panelWidth, this.panelHeight, canvas);
        canvas.setColor(PanelRenderer.colorShadowDark);
        // The title box is 22 pixels wider than the title text and starts 12 pixels left of its
        // centered start, so the text sits inside with padding.
        canvas.fillRoundedRect(GameView.halfWidth - BitmapFont.fontOutline.measureWidth(StringTable2.titleLabel) / 2 - 12, this.panelY + 7,
                BitmapFont.fontOutline.measureWidth(StringTable2.titleLabel) + 22, 24, 6, 6);
        canvas.setColor(PanelRenderer.colorBorderRed);
        canvas.drawRoundedRect(GameView.halfWidth - BitmapFont.fontOutline.measureWidth(StringTable2.titleLabel) / 2 - 12, this.panelY + 7,
                BitmapFont.fontOutline.measureWidth(StringTable2.titleLabel) + 22, 24, 6, 6);
        BitmapFont.fontOutline.drawString(canvas, StringTable2.titleLabel, GameView.halfWidth, this.panelY + 12, 2);
        String[] items = StringTable2.menuItems;
        int yy = this.panelY + 50;
        for (int i = 0; i < items.length; i++) {
            canvas.setColor(PanelRenderer.colorShadowDark);
            // Rows are 28 pixels tall on a 35-pixel pitch, starting 50 pixels below the panel top.
            canvas.fillRect(this.panelX + 10, yy + i * 35, this.panelWidth - 20, 28);
            canvas.setColor(0x574949);
            canvas.drawRect(this.panelX + 10, yy + i * 35, this.panelWidth - 20, 28);
            if (i == this.selectedIndex) {
                canvas.setColor(PanelRenderer.colorBorderRed);
                canvas.fillRect(this.panelX + 10, yy + i * 35, this.panelWidth - 20, 28);
                canvas.setColor(0xa8a8a8);
                canvas.drawRect(this.panelX + 10, yy + i * 35, this.panelWidth - 20, 28);
            }
            BitmapFont.fontSmall.drawString(canvas, items[i], this.panelX + this.panelWidth / 2, yy + i * 35 + 8, 2);
        }
        super.paint(canvas);
        PanelRenderer.drawButtons(canvas, leftButton, midButton, rightButton);
    }

    @Override
    public final void onResult(int code, Object data) {
        switch (code) {
            case 1000:
                GameView.overlay = null;
                RMS.clearStore();
                GameView.initScreens();
                MainMenuScreen2.selectAndSave(0);
                GameView.dispatcher.dispatch();
                break;

            default:
                break;
        }
    }

    @Override
    public final void processInput() {
        // Any of the four navigation keys flips the highlight between rows 0 and 1; from -1 it
        // goes to 0.
        if (GameView.keyStates[2] || GameView.keyStates[4] || GameView.keyStates[6] || GameView.keyStates[8]) {
            this.selectedIndex = this.selectedIndex == 0 ? 1 : 0;
        }
        // The tap area is 70 pixels tall from 45 below the panel top, covering two rows. Either
        // row leads to result code 1000.
        if (GameView.pointerUp && GameView.isPointerInRect(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70)) {
            if (GameView.pointerPressed) {
                // A tap at panelY + 80 gives 35 / 35 = 1, the second row.
                this.selectedIndex = (GameView.pointerY - (this.panelY + 45)) / 35;
            }
            onResult(1000, null);
        }
        super.processInput();
        // Keys are cleared after handling so a held key toggles once per pass, not repeatedly.
        GameView.resetKeyStates();
    }

    public static void storeOption(int value) {
        // Relies on storeKey, which the static initializer decodes when the class loads.
        RMS.writeInt(storeKey, value);
    }

    public static int loadOption() {
        return RMS.readInt(storeKey);
    }

    private static void initStrings() {
        storeKey = decodeString16(new byte[]
                {});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString16(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] text = new byte[len];
        byte[] key = new byte[]
                {};
        for (int i = 0; i < len; i++) {
            int k = (i * 13) & 255;
            int k2 = (i * 7 + 3) & 15;
            text[i] = (byte) (((encoded[i] & 255) ^ k ^ (key[k2] & 255)) - (key[i & 15] & 255));
        }
        int checksum = 0;
        // The checksum keeps 16 bits of a running value times 31 plus each decoded byte, and is
        // compared with the last two input bytes read high byte first.
        for (int i = 0; i < len; i++) checksum = (checksum * 31 + (text[i] & 255)) & 65535;
        int actual = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
        if (checksum != actual) {
            return "";
        }
        try {
            return new String(text, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Runs the main menu: a titled panel listing StringConstants.menuItems as stacked buttons over the
 * moving world background. showScene picks the stage, resets the world, sizes and centers the
 * panel for the screen, and builds the soft buttons. paint draws the panel from the layout fields
 * and selectedIndex. handleInput changes the selection with keys or taps, and a tap inside the
 * list sends message 1000 to onResult. onResult opens the record store, sets up the game screens,
 * chooses slot 0 and shows the record-store screen. Static helpers separately read and write one
 * integer in RMS under a name decoded at class load.
 */
package app.game;

public final class MainMenuScreen extends BaseScreen implements Callback {

    /**
     * Panel size and top-left corner, computed in showScene and shared by paint and the tap hit
     * test in handleInput.
     */
    private int menuWidth;
    private int menuHeight;
    private int menuX;
    private int menuY;
    /**
     * -1 means no row is highlighted, which is the start state on pointer devices; key-driven
     * devices start on row 0.
     */
    private int selectedIndex = -1;
    /**
     * RMS record name, decoded once at class load and used by both saveSelection and
     * readSavedValue.
     */
    private static String savedKey;

    static {
        initKeys();
    }

    @Override
    public final void showScene() {
        World.viewHeight = GameScreen.screenHeight;
        // Stage 2 always falls back to stage 0. Otherwise the stage comes from themeIndex as left
        // by the previous showScene, because themeIndex is only re-rolled below.
        if (GameScreen.stageId == 2) {
            GameScreen.setStage(0);
        } else {
            GameScreen.setStage(GameState.themeIndex);
        }
        super.showScene();
        if (World.cachedData != null) {
            World.cachedData = null;
        }
        // Pseudo-random stage index, never 5 or 6.
        GameState.themeIndex = (byte) ((int) (System.currentTimeMillis() % 9L));
        if (GameState.themeIndex == 5 || GameState.themeIndex == 6) {
            GameState.themeIndex = 4;
        }
        // The scroll starts at 100 and is advanced by onHide.
        World.reset(true);
        World.scrollOffset = 100;

        menuWidth = 170;
        menuHeight = 175;
        // Narrow (128 wide) or short (208 tall or less) screens get the smaller 126x160 panel.
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            menuWidth = 126;
            menuHeight = 160;
        }
        // The panel is centered. For a 240x320 screen: menuX = 120 - 85 = 35 and menuY = 160 - 87
        // = 73, with no extra shift since 320 > 250.
        menuX = GameScreen.screenWidth / 2 - menuWidth / 2;
        menuY = GameScreen.screenHeight / 2 - menuHeight / 2;
        if (GameScreen.screenHeight <= 250) {
            menuY -= 10;
        }
        // Message 1000 from the center button comes back to this screen's onResult; the right
        // button sends 8885 to GameScreen.instance instead.
        centerButton = new MenuItem2(
                GameScreen.hasPointer ? "" : StringConstants.selectLabel, this, 1000, null);
        rightButton = new MenuItem2(
                StringConstants.exitLabel, GameScreen.instance, 8885, null);
        selectedIndex = -1;
        if (!GameScreen.hasPointer) {
            selectedIndex = 0;
        }
        // On wide pointer screens both buttons sit 26 px above the bottom. For a width of 320,
        // center posX is 125 and right posX is 248.
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            centerButton.posX = GameScreen.screenWidth / 2 - 35;
            rightButton.posX = GameScreen.screenWidth / 2 + 88;
            centerButton.posY = rightButton.posY =
                    GameScreen.screenHeight - 26;
        }
    }

    @Override
    public final void onHide() {
        // Each call advances the scroll by one and wraps to 100 past three screen widths; at width
        // 240 it wraps after 820.
        World.scrollOffset++;
        if (World.scrollOffset > GameScreen.screenWidth * 3 + 100) {
            World.scrollOffset = 100;
        }
        super.onHide();
    }

    public static void saveSelection(int value) {
        RMS.putInt(savedKey, value);
    }

    private static void initKeys() {
        byte[] encoded = new byte[]{};
        savedKey = decodeString4(encoded);
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decodeString4(byte[] enc) {
        // Same scheme as LicenseChecker.decodeString: a two-byte big-endian checksum after the
        // payload and a key indexed modulo 16.
        int len = enc.length - 2;
        byte[] key = new byte[]{};
        if (enc.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int decrypted = ((enc[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF);
            out[i] = (byte) (decrypted & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int check = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (hash != check) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0x000000);
        g.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);

        PanelPainter.drawPanelFrame(menuX, menuY, menuWidth, menuHeight, g);

        g.setColor(PanelPainter.colorMid);
        // The title pill is the text width plus 22, starting 12 px left of the text, so it extends
        // 12 px on the left and 10 px on the right.
        g.fillRoundedRect(GameScreen.centerX - BitmapFont.negativeSpacingFont
                .measureWidth(StringConstants.menuTitle) / 2 - 12,
                menuY + 7, BitmapFont.negativeSpacingFont.measureWidth(
                StringConstants.menuTitle) + 22, 24, 6, 6);
        g.setColor(PanelPainter.colorAlt);
        g.drawRoundedRect(
                GameScreen.centerX - BitmapFont.negativeSpacingFont
                        .measureWidth(StringConstants.menuTitle) / 2 - 12,
                menuY + 7,
                BitmapFont.negativeSpacingFont.measureWidth(StringConstants.menuTitle) + 22,
                24, 6, 6);
        BitmapFont.negativeSpacingFont.drawText(g, StringConstants.menuTitle,
                GameScreen.centerX, menuY + 12, 2);

        String[] items = StringConstants.menuItems;
        // Row i spans 28 px from menuY + 50 + 35i, and its label is drawn 8 px lower. The selected
        // row is painted again in the highlight colors over the base fill.
        for (int i = 0; i < items.length; i++) {
            g.setColor(PanelPainter.colorMid);
            g.fillRectangle(menuX + 10, menuY + 50 + i * 35,
                    menuWidth - 20, 28);
            g.setColor(0x574949);
            g.drawRectangle(menuX + 10, menuY + 50 + i * 35,
                    menuWidth - 20, 28);
            if (i == selectedIndex) {
                g.setColor(PanelPainter.colorAlt);
                g.fillRectangle(menuX + 10, menuY + 50 + i * 35,
                        menuWidth - 20, 28);
                g.setColor(0xA8A8A8);
                g.drawRectangle(menuX + 10, menuY + 50 + i * 35,
                        menuWidth - 20, 28);
            }
            BitmapFont.hugeFont.drawText(g, items[i],
                    menuX + menuWidth / 2, menuY + i * 35 + 58, 2);
        }

        super.paint(g);
        PanelPainter.drawActionBar(g, leftButton, centerButton, rightButton);
    }

    public static int readSavedValue() {
        return RMS.getInt(savedKey);
    }

    @Override
    public final void onResult(int msgId, Object data) {
        // Only message 1000 is handled; any other id does nothing.
        switch (msgId) {
            case 1000:
                GameScreen.activeDialog = null;
                RMS.open();
                GameScreen.initScreens();
                MainMenuScreen3.chooseSlot(0);
                GameScreen.recordStore.showScene();
                return;
            default:
        }
    }

    @Override
    public final void handleInput() {
        // Any of the four direction keys toggles between rows 0 and 1, so key navigation covers
        // only the first two items.
        if (GameScreen.keyPressed[2] || GameScreen.keyPressed[4]
                || GameScreen.keyPressed[6] || GameScreen.keyPressed[8]) {
            selectedIndex = selectedIndex == 0 ? 1 : 0;
        }
        // The hit box starts at menuY + 45 and is 70 px tall, covering two rows. The row is
        // (pointerY - (menuY + 45)) / 35: an offset of 0..34 gives 0 and 35..69 gives 1. With
        // menuY = 73, a tap at y = 130 gives 12 / 35 = 0. The action fires even when tapPending is
        // false, keeping the previous selection.
        if (GameScreen.pointerDown && GameScreen.isTapInside(
                menuX + 10, menuY + 45,
                menuWidth - 10, 70)) {
            if (GameScreen.tapPending) {
                selectedIndex = (GameScreen.pointerY - (menuY + 45)) / 35;
            }
            onResult(1000, null);
        }
        super.handleInput();
        GameScreen.resetKeys();
    }
}

/*
 * Shows a centred panel with a title and a single option row over the map background. enter()
 * reloads a level, picks the next background level and lays out the panel. paintHud() draws it,
 * and handleInput() updates selectedIndex; a touch inside the row calls onResult(1000) at once.
 * onResult then closes any popup, deletes stored resources, writes the option value under storeKey
 * and exits. All labels come from a check-summed decoder run in the static initializer.
 */
package app.game2;

/**
 * Option selection screen; confirming stores the chosen option and exits the application.
 */
public final class MainMenuScreen3 extends TouchControls implements ResultCallback {
    private static String titleText;
    private static String leftLabel;
    private int panelWidth;
    private int panelHeight;
    private int selectedIndex;
    private static String rightLabel;
    private int panelX;
    private int panelY;
    private static String optionLabel0;
    private static String optionLabel1;
    private static String optionLabel2;
    private static String fallbackLabel;
    private static String storeKey;

    @Override
    public void enter() {
        // Level 2 goes back to level 0; any other level loads the menuLevel picked on the previous
        // entry.
        GameState.viewHeight = MainCanvas.screenHeight;

        // Reload map
        if (MainCanvas.levelIndex == 2) {
            MainCanvas.loadLevel((byte) 0);
        } else {
            MainCanvas.loadLevel(GameState2.menuLevel);
        }
        super.enter();

        if (GameState.cachedData != null) {
            GameState.cachedData = null;
        }

        // Picks the next background level from the clock, 0 to 8; 5 and 6 become 4, so those two
        // are never picked.
        GameState2.menuLevel = (byte) (System.currentTimeMillis() % 9L);
        if (GameState2.menuLevel == 5 || GameState2.menuLevel == 6) {
            GameState2.menuLevel = 4;
        }
        GameState.setMenuMode(true);
        GameState.scrollOffset = 100;

        // Layout
        panelWidth = 170;
        panelHeight = 200;
        // Narrow screens (128 wide) or short ones (208 or less) get the smaller panel.
        if (MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
            panelWidth = 126;
            panelHeight = 160;
        }

        // Centres the panel, then lifts it 10 pixels on screens 250 tall or less.
        panelX = MainCanvas.screenWidth / 2 - panelWidth / 2;
        panelY = MainCanvas.screenHeight / 2 - panelHeight / 2;
        if (MainCanvas.screenHeight <= 250) {
            panelY -= 10;
        }

        // Button setup
        leftButton = new MenuItem2(leftLabel, MainCanvas.instance, 8884, null);
        rightButton = new MenuItem2(rightLabel, MainCanvas.instance, 8885, null);

        // Selection defaults
        selectedIndex = -1;
        // Without a pointer the row starts highlighted so keys can confirm it; with a pointer
        // nothing is highlighted until touched.
        if (!MainCanvas.hasPointer) {
            selectedIndex = 0;
        }
    }

    @Override
    public void paintHud(ScaledGraphics g) {
        g.setColor(0);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        MainCanvas.drawBackground(g);
        DialogRenderer.drawPanel(panelX, panelY, panelWidth, panelHeight, g);

        // Title
        String title = titleText;
        g.setColor(DialogRenderer.colorShadow);
        // The title pill is the text width plus 22 wide and starts 12 left of the centred text: a
        // shadow fill, then a highlight outline.
        g.fillRoundRect(
                MainCanvas.centerX - BitmapFont.fontCompact.textWidth(title) / 2 - 12, panelY + 7,
                BitmapFont.fontCompact.textWidth(title) + 22, 24, 6, 6);
        g.setColor(DialogRenderer.colorHighlight);
        g.drawRoundRect(
                MainCanvas.centerX - BitmapFont.fontCompact.textWidth(title) / 2 - 12, panelY + 7,
                BitmapFont.fontCompact.textWidth(title) + 22, 24, 6, 6);
        BitmapFont.fontCompact.drawText(g, title, MainCanvas.centerX, panelY + 12, 2);

        // ── Option rows ─────────────────────────────────────────
        int rowGap = 15;
        // The first row starts 50 below the panel top, and each row box is 28 high (rowHeight
        // minus 7).
        int rowY = panelY + 35 + rowGap;
        int rowHeight = 35;
        String[] labels = {optionLabel0, optionLabel1, optionLabel2};
        // Only option 0 is listed, so a single row is drawn; an index outside labels would fall
        // back to fallbackLabel.
        int[] optionIndices = {0};

        for (int row = 0; row < optionIndices.length; row++) {
            int optionIndex = optionIndices[row];
            String label = optionIndex >= 0 && optionIndex < labels.length ? labels[optionIndex] : fallbackLabel;
            g.setColor(DialogRenderer.colorShadow);
            g.setClip(panelX + 10, rowY, panelWidth - 20, rowHeight - 7);
            g.setColor(5720393);
            g.fillRect(panelX + 10, rowY, panelWidth - 20, rowHeight - 7);

            // The selected row is repainted in the highlight fill before its label is drawn.
            if (selectedIndex == row) {
                g.setColor(DialogRenderer.colorHighlight);
                g.setClip(panelX + 10, rowY, panelWidth - 20, rowHeight - 7);
                g.setColor(11053224);
                g.fillRect(panelX + 10, rowY, panelWidth - 20, rowHeight - 7);
            }

            BitmapFont.fontCaption.drawText(g, label, panelX + panelWidth / 2, rowY + 8, 2);
        }

        super.paintHud(g);
        DialogRenderer.drawBottomSlots(g, leftButton, centerButton, rightButton);
    }

    @Override
    public void handleInput() {
        int[] optionIndices = {0};
        int optionCount = optionIndices.length;

        // If any of keyPressedFlags 2, 4, 6 or 8 is set, row 0 is selected, since it is the only
        // row.
        if (MainCanvas.keyPressedFlags[2]
                || MainCanvas.keyPressedFlags[4]
                || MainCanvas.keyPressedFlags[6]
                || MainCanvas.keyPressedFlags[8]) {
            int previous = selectedIndex;
            selectedIndex = 0;
        }

        if (MainCanvas.pointerEventSeen && MainCanvas.touchValid) {
            // The touch offset is measured from 45 below the panel top. A value of 0 to 34 picks
            // row 0 and confirms it immediately, with no separate confirm step.
            int offset = MainCanvas.touchY - (panelY + 45);
            if (offset >= 0 && offset < 35) {
                selectedIndex = offset / 35;
                this.onResult(1000, null);
            }
        }

        super.handleInput();
    }

    @Override
    public void onShow() {
        // Scrolls the background one step per show, wrapping back to 100 after three screen widths
        // plus 100.
        if (++GameState.scrollOffset > MainCanvas.screenWidth * 3 + 100) {
            GameState.scrollOffset = 100;
        }
        super.onShow();
    }

    // Command handler (0x3e8 applies the selected option)
    @Override
    public void onResult(int command, Object data) {
        // For command 1000 with a valid selection, it stores optionValues[selectedIndex] under
        // storeKey after deleting stored resources, then exits with status -1. With the single
        // option that value is 0. Other commands, and a selection of -1, do nothing.
        switch (command) {
            case 1000: {
                int[] optionValues = {0};
                if (selectedIndex >= 0 && selectedIndex < optionValues.length) {
                    int value = optionValues[selectedIndex];
                    MainCanvas.activePopup = null;
                    RMS.deleteAllResInNso();
                    RMS.putInt(storeKey, value);
                    System.exit(-1);
                }
            }
        }
    }

    /**
     * Check-summed decoder: it unmasks all but the last two bytes and returns empty text when the
     * 16-bit hash does not match them or UTF-8 decoding fails.
     */
    private static String decodeString10(byte[] data) {
        byte keyLength = 16;
        byte checksumLength = 2;
        int length = data.length - checksumLength;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & keyLength - 1] & 255) - (key[i & keyLength - 1] & 255) & 255);
        }

        int hash = 0;

        for (int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = ((data[length] & 255) << 8) + (data[length + 1] & 255);
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Runs from the static initializer, so every label is set before any screen is built; a label
     * whose checksum fails stays empty.
     */
    private static void initStrings() {
        leftLabel = decodeString10(new byte[]{});
        rightLabel = decodeString10(new byte[]{});
        titleText = decodeString10(new byte[]{});
        optionLabel0 = decodeString10(new byte[]{});
        optionLabel1 = decodeString10(new byte[]{});
        optionLabel2 = decodeString10(new byte[]{-53, -43, -124, -117, -33, -19, 110, 34, 51, -73, -82, 0, -52, 75, -86, -78, -19, 16});
        fallbackLabel = decodeString10(new byte[]{});
        storeKey = decodeString10(new byte[]{});
    }

    static {
        initStrings();
    }

    public MainMenuScreen3() {
        // Starts with no selection; enter() sets the real default.
        this.selectedIndex = -1;
    }
}

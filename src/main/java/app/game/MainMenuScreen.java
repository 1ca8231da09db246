package app.game;

public final class MainMenuScreen extends BaseScreen implements Callback {

    private int menuWidth;
    private int menuHeight;
    private int menuX;
    private int menuY;
    private int selectedIndex = -1;
    private static String savedKey;

    static {
        initKeys();
    }

    @Override
    public final void showScene() {
        World.viewHeight = GameState.screenHeight;
        if (GameState.stageId == 2) {
            GameState.setStage(0);
        } else {
            GameState.setStage(GameState2.menuStage);
        }
        super.showScene();
        if (World.cachedData != null) {
            World.cachedData = null;
        }
        // Pseudo-random stage index, never 5 or 6.
        GameState2.menuStage = (byte) ((int) (System.currentTimeMillis() % 9L));
        if (GameState2.menuStage == 5 || GameState2.menuStage == 6) {
            GameState2.menuStage = 4;
        }
        World.reset(true);
        World.scrollOffset = 100;

        menuWidth = 170;
        menuHeight = 175;
        if (GameState.screenWidth == 128 || GameState.screenHeight <= 208) {
            menuWidth = 126;
            menuHeight = 160;
        }
        menuX = GameState.screenWidth / 2 - menuWidth / 2;
        menuY = GameState.screenHeight / 2 - menuHeight / 2;
        if (GameState.screenHeight <= 250) {
            menuY -= 10;
        }
        centerButton = new MenuItem2(
                GameState.hasPointer ? "" : Resources.selectLabel, this, 1000, null);
        rightButton = new MenuItem2(
                Resources.exitLabel, GameState.instance, 8885, null);
        selectedIndex = -1;
        if (!GameState.hasPointer) {
            selectedIndex = 0;
        }
        if (GameState.hasPointer && GameState.screenWidth >= 320) {
            centerButton.posX = GameState.screenWidth / 2 - 35;
            rightButton.posX = GameState.screenWidth / 2 + 88;
            centerButton.posY = rightButton.posY =
                    GameState.screenHeight - 26;
        }
    }

    @Override
    public final void onHide() {
        World.scrollOffset++;
        if (World.scrollOffset > GameState.screenWidth * 3 + 100) {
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
    public final void paint(Graphics2 g) {
        g.setColor(0x000000);
        g.fillRectangle(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameState.drawBackground(g);

        Painter.drawPanelFrame(menuX, menuY, menuWidth, menuHeight, g);

        g.setColor(Painter.colorMid);
        g.fillRoundedRect(GameState.centerX - Fonts.negativeSpacingFont
                .measureWidth(Resources.menuTitle) / 2 - 12,
                menuY + 7, Fonts.negativeSpacingFont.measureWidth(
                Resources.menuTitle) + 22, 24, 6, 6);
        g.setColor(Painter.colorAlt);
        g.drawRoundedRect(
                GameState.centerX - Fonts.negativeSpacingFont
                        .measureWidth(Resources.menuTitle) / 2 - 12,
                menuY + 7,
                Fonts.negativeSpacingFont.measureWidth(Resources.menuTitle) + 22,
                24, 6, 6);
        Fonts.negativeSpacingFont.drawText(g, Resources.menuTitle,
                GameState.centerX, menuY + 12, 2);

        String[] items = Resources.menuItems;
        for (int i = 0; i < items.length; i++) {
            g.setColor(Painter.colorMid);
            g.fillRectangle(menuX + 10, menuY + 50 + i * 35,
                    menuWidth - 20, 28);
            g.setColor(0x574949);
            g.drawRectangle(menuX + 10, menuY + 50 + i * 35,
                    menuWidth - 20, 28);
            if (i == selectedIndex) {
                g.setColor(Painter.colorAlt);
                g.fillRectangle(menuX + 10, menuY + 50 + i * 35,
                        menuWidth - 20, 28);
                g.setColor(0xA8A8A8);
                g.drawRectangle(menuX + 10, menuY + 50 + i * 35,
                        menuWidth - 20, 28);
            }
            Fonts.hugeFont.drawText(g, items[i],
                    menuX + menuWidth / 2, menuY + i * 35 + 58, 2);
        }

        super.paint(g);
        Painter.drawActionBar(g, leftButton, centerButton, rightButton);
    }

    public static int readSavedValue() {
        return RMS.getInt(savedKey);
    }

    @Override
    public final void onResult(int msgId, Object data) {
        switch (msgId) {
            case 1000:
                GameState.activeDialog = null;
                RMS.open();
                GameState.initScreens();
                CommandConfig.chooseSlot(0);
                GameState.recordStore.load();
                return;
            default:
        }
    }

    @Override
    public final void handleInput() {
        if (GameState.keyPressed[2] || GameState.keyPressed[4]
                || GameState.keyPressed[6] || GameState.keyPressed[8]) {
            selectedIndex = selectedIndex == 0 ? 1 : 0;
        }
        if (GameState.pointerDown && GameState.isTapInside(
                menuX + 10, menuY + 45,
                menuWidth - 10, 70)) {
            if (GameState.tapPending) {
                selectedIndex = (GameState.pointerY - (menuY + 45)) / 35;
            }
            onResult(1000, null);
        }
        super.handleInput();
        GameState.resetKeys();
    }
}

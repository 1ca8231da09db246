package app.game;

public final class ConfirmExitScreen
        extends app.game.BaseScreen
        implements app.game.Callback {
    private int selectedIndex;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private static String leftLabel;
    private static String rightLabel;
    private static String titleText;
    private static String optionA;
    private static String optionB;
    private static String optionC;
    private static String emptyText;
    private static String exitRecord;

    public ConfirmExitScreen() {
        selectedIndex = -1;
    }

    @Override
    public final void showScene() {
        app.game.World.viewHeight = app.game.GameScreen.screenHeight;
        if (app.game.GameScreen.stageId == 2) {
            app.game.GameScreen.setStage(0);
        } else {
            app.game.GameScreen.setStage(app.game.GameState.randomSeed);
        }
        super.showScene();
        if (app.game.World.pendingDialog != null) {
            app.game.World.pendingDialog = null;
        }
        app.game.GameState.randomSeed = (byte) (int)
                (System.currentTimeMillis() % (long) 9);
        if (app.game.GameState.randomSeed == 5 ||
                app.game.GameState.randomSeed == 6) {
            app.game.GameState.randomSeed = 4;
        }
        app.game.World.setSuspended(true);
        app.game.World.tickCounter = 100;
        panelWidth = 170;
        panelHeight = 200;
        if (app.game.GameScreen.screenWidth == 128 ||
                app.game.GameScreen.screenHeight <= 208) {
            panelWidth = 126;
            panelHeight = 160;
        }
        panelX = app.game.GameScreen.screenWidth / 2 - panelWidth /
                2;
        panelY = app.game.GameScreen.screenHeight / 2 -
                panelHeight / 2;
        if (app.game.GameScreen.screenHeight <= 250) {
            panelY -= 10;
        }
        leftButton = new app.game.MenuItem2(leftLabel, app.game
                .GameScreen.instance, 8884, null);
        rightButton = new app.game.MenuItem2(rightLabel,
                app.game.GameScreen.instance, 8885, null);
        selectedIndex = -1;
        if (!app.game.GameScreen.hasPointer) {
            selectedIndex = 0;
        }
    }

    @Override
    public final void onResult(int action, Object data) {
        switch (action) {
            case 1000:
                int sel = selectedIndex;
                int[] targets = new int[]{0};
                if (sel >= 0 && sel < targets.length) {
                    int result = targets[sel];
                    app.game.GameScreen.activeDialog = null;
                    app.game.RMS.deleteAllResInNso();
                    app.game.RMS.writeSlot(exitRecord,
                            result);
                    System.exit(-1);
                }
                break;
            default:
                break;
        }
    }

    private static String xorDecode(byte[] obfBytes) {
        int dataLen = obfBytes.length - 2;
        byte[] cipherKey = new byte[]{};
        if (obfBytes.length < 2 || cipherKey.length == 0) return "";
        byte[] decoded = new byte[dataLen];
        for (int i = 0; i < dataLen; i++) {
            int val = obfBytes[i] & 255;
            val ^= i * 13 & 255;
            val ^= cipherKey[i * 7 + 3 & 15] & 255;
            val -= cipherKey[i & 15] & 255;
            decoded[i] = (byte)(val & 255);
        }
        int hash = 0;
        for (int j = 0; j < dataLen; j++) {
            hash = hash * 31 + (decoded[j] & 255) & 65535;
        }
        int expected = (obfBytes[dataLen] & 255) <<
                8 | obfBytes[dataLen + 1] & 255;
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, dataLen,
                    "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // handleInput handles keyboard selection (keys 2,4,6,8) and pointer
    // row tap that immediately confirms the highlighted option.
    @Override
    public final void handleInput() {
        int[] targets = new int[]{0};
        int targetCount = targets.length;
        boolean moveKey = app.game.GameScreen.keyPressed[2] ||
                app.game.GameScreen.keyPressed[4] ||
                app.game.GameScreen.keyPressed[6] ||
                app.game.GameScreen.keyPressed[8];
        if (moveKey) {
            int oldSelection = selectedIndex;
            selectedIndex = 0;
        }
        if (app.game.GameScreen.pointerDown && app.game.GameScreen
                .tapPending) {
            int rowTopBoundary = panelY +
                    45;
            int pointerRx = app.game.GameScreen.pointerY -
                    rowTopBoundary;
            if (pointerRx >= 0 && pointerRx <
                    35 * targetCount) {
                selectedIndex = pointerRx / 35;
                onResult(1000, null);
            }
        }
        super.handleInput();
    }

    @Override
    public final void paint(ScaledGraphics canvas) {
        canvas.setColor(0);
        canvas.setClipRect(0, 0,
                app.game.GameScreen.screenWidth,
                app.game.GameScreen.screenHeight);
        app.game.GameScreen.drawBackground(canvas);
        PanelPainter.drawPanelFrame(panelX, panelY, panelWidth,
                panelHeight, canvas);
        String title = titleText;
        int title_col = PanelPainter.colorMid;
        canvas.setColor(title_col);
        canvas.fillRoundedRect(app.game.GameScreen.centerX -
                app.game.BitmapFont.negativeSpacingFont
                        .measureWidth(title) / 2 - 12,
                panelY + 7,
                app.game.BitmapFont.negativeSpacingFont
                        .measureWidth(title) + 22,
                24, 6, 6);
        title_col = PanelPainter.colorAlt;
        canvas.setColor(title_col);
        canvas.drawRoundedRect(app.game.GameScreen.centerX -
                app.game.BitmapFont.negativeSpacingFont
                        .measureWidth(title) / 2 - 12,
                panelY + 7,
                app.game.BitmapFont.negativeSpacingFont
                        .measureWidth(title) + 22,
                24, 6, 6);
        app.game.BitmapFont.negativeSpacingFont.drawText(canvas,
                title,
                app.game.GameScreen.centerX, panelY + 12, 2);
        String[] allOptions = new String[]{optionA, optionB, optionC};
        int[] optionIndices = new int[]{0};
        int startY = panelY + 50;
        int iteration = 0;
        while (iteration < optionIndices.length)
        {
            String optionLabel = optionIndices[0] >= 0 &&
                    optionIndices[0] < allOptions.length ?
                    allOptions[optionIndices[0]] :
                    emptyText;
            title_col = PanelPainter.colorMid;
            canvas.setColor(title_col);
            canvas.setClipRect(panelX + 10,
                    startY, panelWidth - 20, 28);
            canvas.setColor(5720393);
            canvas.fillRectangle(panelX + 10, startY,
                    panelWidth - 20, 28);
            if (selectedIndex == 0) {
                title_col = PanelPainter.colorAlt;
                canvas.setColor(title_col);
                canvas.setClipRect(panelX + 10,
                        startY, panelWidth - 20, 28);
                canvas.setColor(11053224);
                canvas.fillRectangle(panelX + 10,
                        startY, panelWidth - 20, 28);
            }
            app.game.BitmapFont.hugeFont.drawText(canvas,
                    optionLabel,
                    panelX + panelWidth / 2, startY + 8, 2);
            iteration++;
        }
        super.paint(canvas);
        PanelPainter.drawActionBar(canvas, leftButton,
                centerButton, rightButton);
    }

    @Override
    public final void onHide() {
        app.game.World.tickCounter++;
        if (app.game.World.tickCounter > app.game.GameScreen
                .screenWidth * 3 + 100) {
            app.game.World.tickCounter = 100;
        }
        super.onHide();
    }

    static {
        initStrings();
    }

    private static void initStrings() {
        leftLabel = xorDecode(new byte[]{});
        rightLabel = xorDecode(new byte[]{});
        titleText = xorDecode(new byte[]{});
        optionA = xorDecode(new byte[]{});
        optionB = xorDecode(new byte[]{});
        optionC = xorDecode(new byte[]{(byte) 203,
                (byte) 213, (byte) 132, (byte) 139, (byte) 223,
                (byte) 237, (byte) 110, (byte) 34, (byte) 51,
                (byte) 183, (byte) 174, 0, (byte) 204,
                (byte) 75, (byte) 170, (byte) 178, (byte) 237,
                (byte) 16});
        emptyText = xorDecode(new byte[]{});
        exitRecord = xorDecode(new byte[]{});
    }
}

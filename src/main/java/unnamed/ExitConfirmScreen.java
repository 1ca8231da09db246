package unnamed;

/**
 * Confirmation dialog with a single option. Choosing it clears the stored
 * resources, writes a record and exits the application.
 */
public final class ExitConfirmScreen extends GameView2
        implements ResultListener {

    private int selectedIndex = -1;
    private int dialogX, dialogY, dialogWidth, dialogHeight;

    static {
        initStrings();
    }

    @Override
    public final void show() {
        GameState.savedHeight = GameView.screenHeight;
        if (GameView.levelType == 2)
            GameView.loadLevel(0);
        else
            GameView.loadLevel(AnimClock.phase);

        super.show();
        if (GameState.pendingDialog != null) {
            GameState.pendingDialog = null;
        }

        // Pick a phase from 0 to 8, using 4 in place of 5 and 6
        AnimClock.phase = (byte) (System.currentTimeMillis() % 9L);
        if (AnimClock.phase == 5 || AnimClock.phase == 6) {
            AnimClock.phase = 4;
        }

        GameState.setSuspended(true);
        GameState.tickCounter = 100;

        // Centered dialog
        dialogWidth = 170;
        dialogHeight = 200;
        if (GameView.screenWidth == 128 || GameView.screenHeight <= 208) {
            dialogWidth = 126;
            dialogHeight = 160;
        }
        dialogX = GameView.screenWidth / 2 - dialogWidth / 2;
        dialogY = GameView.screenHeight / 2 - dialogHeight / 2;
        if (GameView.screenHeight <= 250) dialogY -= 10;

        leftButton = new MenuItem(leftButtonLabel, GameView.instance, 8884, null);
        rightButton = new MenuItem(rightButtonLabel, GameView.instance, 8885, null);

        // Without a pointer the first option starts selected
        selectedIndex = -1;
        if (!GameView.hasPointer) selectedIndex = 0;
    }

    @Override
    public final void onResult(int status, Object result) {
        switch (status) {
            case 1000: { // Option chosen
                int[] options = {0};
                if (selectedIndex >= 0 && selectedIndex < options.length) {
                    int option = options[selectedIndex];
                    GameView.overlay = null;
                    RMS.deleteAllResInNso();
                    RMS.writeRecord(recordStoreName, option);
                    System.exit(-1);
                }
                break;
            }
            default:
                break;
        }
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};

        int i;
        for(i = 0; i < len; ++i) {
            out[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        i = 0;

        for(int j = 0; j < len; ++j) {
            i = i * 31 + (out[j] & 255) & '\uffff';
        }

        if(i != ((data[len] & 255) << 8 | data[len + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public final void processInput() {
        int optionCount = (new int[]{0}).length;
        if(GameView.keysHeld[2] || GameView.keysHeld[4] || GameView.keysHeld[6] || GameView.keysHeld[8]) {
            int previous = this.selectedIndex;
            this.selectedIndex = 0;
        }

        int offset;
        if(GameView.pointerUp && GameView.pointerDown && (offset = GameView.pointerY - (this.dialogY + 45)) >= 0 && offset < 35) {
            offset /= 35;
            this.selectedIndex = offset;
            this.onResult(1000, null);
        }

        super.processInput();
    }

    private static void initStrings() {
        leftButtonLabel = decodeString(new byte[]{});
        rightButtonLabel = decodeString(new byte[]{});
        titleText = decodeString(new byte[]{});
        firstOptionLabel = decodeString(new byte[]{});
        secondOptionLabel = decodeString(new byte[]{});
        thirdOptionLabel = decodeString(new byte[]{-53, -43, -124, -117, -33, -19, 110, 34, 51, -73, -82, 0, -52, 75, -86, -78, -19, 16});
        fallbackLabel = decodeString(new byte[]{});
        recordStoreName = decodeString(new byte[]{});
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        GameView.drawBackground(g);
        PanelRenderer.drawFrame(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, g);
        String title = titleText;
        g.setColor(PanelRenderer.colorShadowDark);
        g.fillRoundedRect(GameView.halfWidth - BitmapFont.fontOutline.measureWidth(title) / 2 - 12, this.dialogY + 7, BitmapFont.fontOutline.measureWidth(title) + 22, 24, 6, 6);
        g.setColor(PanelRenderer.colorBorderRed);
        g.drawRoundedRect(GameView.halfWidth - BitmapFont.fontOutline.measureWidth(title) / 2 - 12, this.dialogY + 7, BitmapFont.fontOutline.measureWidth(title) + 22, 24, 6, 6);
        BitmapFont.fontOutline.drawString(g, title, GameView.halfWidth, this.dialogY + 12, 2);
        String[] labels = new String[]{firstOptionLabel, secondOptionLabel, thirdOptionLabel};
        int[] options = new int[]{0};
        int rowY = this.dialogY + 50;

        for(int row = 0; row < options.length; ++row) {
            String label;
            if(options[0] >= 0 && options[0] < labels.length) {
                label = labels[options[0]];
            } else {
                label = fallbackLabel;
            }

            g.setColor(PanelRenderer.colorShadowDark);
            g.setClip(this.dialogX + 10, rowY, this.dialogWidth - 20, 28);
            g.setColor(5720393);
            g.fillRect(this.dialogX + 10, rowY, this.dialogWidth - 20, 28);
            if(this.selectedIndex == 0) {
                g.setColor(PanelRenderer.colorBorderRed);
                g.setClip(this.dialogX + 10, rowY, this.dialogWidth - 20, 28);
                g.setColor(11053224);
                g.fillRect(this.dialogX + 10, rowY, this.dialogWidth - 20, 28);
            }

            BitmapFont.fontSmall.drawString(g, label, this.dialogX + this.dialogWidth / 2, rowY + 8, 2);
        }

        super.paint(g);
        PanelRenderer.drawButtons(g, this.leftButton, this.midButton, this.rightButton);
    }

    @Override
    public final void onHide() {
        if(++GameState.tickCounter > GameView.screenWidth * 3 + 100) {
            GameState.tickCounter = 100;
        }

        super.onHide();
    }

    private static String leftButtonLabel;
    private static String rightButtonLabel;
    private static String titleText;
    private static String firstOptionLabel;
    private static String secondOptionLabel;
    private static String thirdOptionLabel;
    private static String fallbackLabel;
    private static String recordStoreName;
}

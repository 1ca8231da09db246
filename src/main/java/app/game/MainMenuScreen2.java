/*
 * A form screen with seven text input fields stacked in a centred panel under a large header, with
 * one caption drawn above each field and a small italic footer line below them. Key presses, taps
 * and scroller drags all set one shared selected index, and that index decides which field
 * receives typed keys. The captions are static strings, built once by the class's static
 * initializer before any instance exists. When the left button reports result 1, the texts of all
 * seven fields go to the server in field order and the game-over scene starts.
 */
package app.game;

public final class MainMenuScreen2 extends BaseScreen implements Callback {
    /**
     * The constructor assigns every new screen here, so this holds the most recently constructed
     * one.
     */
    public static MainMenuScreen2 instance;
    /**
     * Eight captions against seven fields: the last entry, the footer, is drawn without a field
     * beneath it.
     */
    private String[] menuLabels = new String[]{firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, footerLabel};
    private String[] menuHints = new String[]{"", "", "", "", "", "", "", ""};
    private TextInputField[] menuItems = new TextInputField[7];
    public ScrollPhysics scroller = new ScrollPhysics();
    private int padding;
    private int width;
    private int height;
    private int itemWidth;
    private int itemX;
    private int top;
    /**
     * Runs from 0 to menuLabels.length (8), so there are nine positions; at 7 or 8 no field is
     * focused.
     */
    private int selectedIndex;

    public MainMenuScreen2() {
        // Used as the panel's left x: with width 200, centerX - 100 centres the panel
        // horizontally.
        this.top = GameScreen.centerX - 100;
        this.padding = 10;
        this.width = 200;
        this.height = GameScreen.screenHeight - 40;
        this.itemWidth = this.width - 40;
        // For example, width 200 gives itemWidth 160 and itemX = centerX - 80, centring each field
        // inside the panel.
        this.itemX = GameScreen.centerX - (this.itemWidth / 2);
        instance = this;
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = new TextInputField();
            this.menuItems[i].title = this.menuLabels[i];
            this.menuItems[i].x = this.itemX;
            // 50-pixel rows match the cell size given to the scroller in paint, and each caption
            // is drawn 13 pixels above its field (field 0 at y 50, its caption at 37).
            this.menuItems[i].y = (i + 1) * 50;
            this.menuItems[i].width = this.itemWidth;
            this.menuItems[i].height = BaseScreen.lineHeight + 2;
            this.menuItems[i].focused = false;
            this.menuItems[i].setInputMode(3);
            this.menuItems[i].setText(this.menuHints[i]);
            // Only the first field starts focused, so typed keys go to it until the selection
            // moves.
            if (i == 0) {
                this.menuItems[i].focused = true;
            }
        }
        // Result id 1 is the case onResult acts on.
        this.leftButton = new MenuItem2(StringConstants.headerText, this, 1, null);
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString5(byte[] input) {
        int dataLength = input.length - 2;
        byte[] mask = {};
        if (input.length < 2 || mask.length == 0) return "";
        byte[] payload = new byte[dataLength];
        for (int i = 0; i < dataLength; i++) {
            payload[i] = (byte) (((((input[i] & 255) ^ ((i * 13) & 255)) ^ (mask[((i * 7) + 3) & 15] & 255)) - (mask[i & 15] & 255)) & 255);
        }
        // A 16-bit rolling hash over the decoded bytes, checked against the last two input bytes
        // read big-endian; for payload {1, 2} the hash is 1, then 31 + 2 = 33, which must equal
        // bytes 0x00 0x21.
        int hash = 0;
        for (int i2 = 0; i2 < dataLength; i2++) {
            hash = ((hash * 31) + (payload[i2] & 255)) & 65535;
        }
        if (hash != (((input[dataLength] & 255) << 8) | (input[dataLength + 1] & 255))) {
            return "";
        }
        try {
            return new String(payload, 0, dataLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void paint(ScaledGraphics graphics) {
        graphics.setColor(0);
        graphics.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(graphics);
        PanelPainter.drawPanelFrame(this.top, this.padding, this.width, this.height, graphics);
        BitmapFont bitmapFont = BitmapFont.hugeFont;
        String str = StringConstants.headerText;
        int i = GameScreen.centerX;
        int i2 = this.padding;
        bitmapFont.drawText(graphics, str, i, i2 + 10, 2);
        // Reconfigured on every paint: eight 50-pixel cells, placed in the panel area 25 pixels
        // below its top edge, which leaves room for the header.
        this.scroller.configure(this.menuLabels.length, 50, this.top, this.padding + 25, this.width, this.height - 25, true, 0);
        this.scroller.applyClipRect(graphics, this.top, this.padding + 25, this.width, this.height - 25);
        for (int i3 = 0; i3 < this.menuLabels.length; i3++) {
            // The last caption is the footer and uses the small italic font; every other caption
            // uses the bold large font.
            if (i3 != this.menuLabels.length - 1) {
                BitmapFont.boldLargeFont.drawText(graphics, this.menuLabels[i3], GameScreen.centerX, ((i3 + 1) * 50) - 13, 2);
            } else {
                BitmapFont.italicSmallFont.drawText(graphics, this.menuLabels[i3], GameScreen.centerX, ((i3 + 1) * 50) - 13, 2);
            }
        }
        for (int i4 = 0; i4 < this.menuItems.length; i4++) {
            this.menuItems[i4].paintPlain(graphics);
        }
        // The base screen paints after the form, so what it draws sits on top.
        super.paint(graphics);
    }

    @Override
    public final void onKeyPressed(int n) {
        super.onKeyPressed(n);
        // Each focused field gets the key; handleInput keeps at most one field focused.
        for (int i = 0; i < this.menuItems.length; i++) {
            if (this.menuItems[i].focused) {
                this.menuItems[i].handleKey(n);
            }
        }
    }

    @Override
    public final void handleInput() {
        // Key index 2 steps back and index 8 steps forward, both wrapping over the nine positions:
        // stepping back from 0 gives 8, and stepping forward from 8 gives 0.
        if (GameScreen.keyPressed[2]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.menuLabels.length;
            }
            this.scroller.centerOn(this.selectedIndex * this.scroller.cellSize);
        } else if (GameScreen.keyPressed[8]) {
            this.selectedIndex++;
            if (this.selectedIndex > this.menuLabels.length) {
                this.selectedIndex = 0;
            }
            this.scroller.centerOn(this.selectedIndex * this.scroller.cellSize);
        }
        // After a step, focus is cleared everywhere and moved to the new field if the index names
        // one; at 7 or 8 none is focused.
        if (GameScreen.keyPressed[2] || GameScreen.keyPressed[8]) {
            GameScreen.resetKeys();
            for (int i = 0; i < this.menuItems.length; i++) {
                this.menuItems[i].focused = false;
            }
            if (this.selectedIndex < this.menuItems.length) {
                this.menuItems[this.selectedIndex].focused = true;
            }
            this.scroller.centerOn(this.selectedIndex * this.scroller.cellSize);
        }
        // A tap inside the panel while the pointer is down selects the field under it; if
        // rectangles overlap, the last match wins. Focus is not changed here.
        if ((!GameScreen.isTapInside(this.top, this.padding, this.width, this.height) || !GameScreen.pointerDown) ? false : true) {
            for (int i2 = 0; i2 < this.menuItems.length; i2++) {
                if (GameScreen.isTapInside(this.menuItems[i2].x, this.menuItems[i2].y, this.menuItems[i2].width, this.menuItems[i2].height)) {
                    this.selectedIndex = i2;
                }
            }
        }
        super.handleInput();
        // Clears key flags after the base screen has handled them, so a press is not seen again
        // next frame.
        GameScreen.resetKeys();
    }

    @Override
    public final void onHide() {
        super.onHide();
        // The shared frame counter wraps back to 100 once it passes three screen widths plus 100.
        if (++World.frameCount > (GameScreen.screenWidth * 3) + 100) {
            World.frameCount = 100;
        }
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i].update();
        }
        new ScrollState();
        ScrollState scrollState = this.scroller.updateScroll();
        // While the list is dragged or has just snapped, the scroller's cell index becomes the
        // selection, truncated to a byte.
        if (scrollState.isDragging || scrollState.snapped) {
            this.selectedIndex = (byte) scrollState.index;
        }
        this.scroller.advance();
        // An index of -1 leaves no field focused.
        if (this.selectedIndex == -1) {
            for (int i2 = 0; i2 < this.menuItems.length; i2++) {
                this.menuItems[i2].focused = false;
            }
        }
    }

    private static String firstLabel;

    private static void initLabels() {
        firstLabel = decodeString5(new byte[]{});
        byte[] data = {120, -28, -103, 114, -41, -101, -65, 97, -106, -112, -60, -116, -2, 60, 41, 29, -55, 77, 57, -11, -16, 0, -110, -104};
        secondLabel = decodeString5(data);
        thirdLabel = decodeString5(new byte[]{});
        fourthLabel = decodeString5(new byte[]{});
        fifthLabel = decodeString5(new byte[]{});
        sixthLabel = decodeString5(new byte[]{});
        seventhLabel = decodeString5(new byte[]{});
        byte[] data2 = {92, -99, 24, -120, 30, -41, -28, -74, -56, 23, -7, -35, -19, 58, -40, -69, 59, -58, 55, 34, -3, 0, 82, -26, -8, 39, 27, -16, -120, 94, -23, 82, 37, -104, 121, 18, 45, -16, 73, 8, -88, 119, 89, 125, 93, -34, -107, 107, 54, -97, 85, 63, -98, -65, -123, -40};
        footerLabel = decodeString5(data2);
    }

    @Override
    public final void onResult(int n, Object obj) {
        switch (n) {
            case 1:
                // Field texts are sent in index order 0 through 6.
                ServerRequests.getInstance().sendSevenStrings(this.menuItems[0].getText(), this.menuItems[1].getText(), this.menuItems[2].getText(), this.menuItems[3].getText(), this.menuItems[4].getText(), this.menuItems[5].getText(), this.menuItems[6].getText());
                GameScreen.controlsEnabled2 = false;
                World.getGameOverScene().start();
                return;
            default:
                return;
        }
    }

    @Override
    public final void showScene() {
        super.showScene();
        // Each time the scene is shown, the scroll position starts over.
        this.scroller.reset();
    }

    static {
        initLabels();
    }

    /**
     * These fields come after the static block and have no initializers; an initializer added here
     * would run after initLabels and overwrite its results.
     */
    private static String secondLabel;
    private static String thirdLabel;
    private static String fourthLabel;
    private static String fifthLabel;
    private static String sixthLabel;
    private static String seventhLabel;
    private static String footerLabel;
}

/*
 * Shows a centred, scrollable panel of eight label rows, with a text input field under each of the
 * first seven rows. Focus moves between the fields with the keys, the pointer or by dragging the
 * list. When the left menu item reports result 1, the seven field texts are passed to
 * ServerRequests.sendSevenStrings. The constructor lays the fields out at 50-pixel spacing, and
 * paint draws labels and fields inside the scroller's clipped area. processInput, onTick and
 * onHide keep selectedIndex, field focus and the scroller in step with each other.
 */
package unnamed;

/**
 * Scrollable screen with labelled text fields whose contents are submitted together.
 */
public final class MainMenuScreen extends GameView2 implements ResultListener {

    // Row labels, decoded at class init
    private static String encodedLabelA;
    private static String encodedLabelB;
    private static String encodedLabelC;
    private static String encodedLabelD;
    private static String encodedLabelE;
    private static String encodedLabelF;
    private static String encodedLabelG;
    private static String encodedLabelH;
    /**
     * Each constructor call overwrites this, so it refers to the most recently built screen.
     */
    public static MainMenuScreen instance;
    public TouchScroller scrollList;
    // One text field per row, except the last label row
    private TextInputField[] buttons = new TextInputField[7];
    private int width;
    private int height;
    private int left;
    private int top;
    private int buttonWidth3;
    private int buttonX;
    /**
     * Ranges from 0 to labels.length (8), one past the last label. Any value of 7 or more focuses
     * no field, and onHide treats -1 as "clear all focus".
     */
    private int selectedIndex;
    private String[] labels;
    private String[] subtitles;

    static {
        initEncodedLabels();
    }

    public MainMenuScreen() {
        // labels[i] becomes the title of buttons[i] for i below 7, while labels[7] is drawn only
        // as a hint row with no field under it.
        this.labels = new String[]{encodedLabelA, encodedLabelG, encodedLabelH, encodedLabelC, encodedLabelD, encodedLabelE, encodedLabelB, encodedLabelF};

        this.subtitles = new String[]{"", "", "", "", "", "", "", ""};
        this.scrollList = new TouchScroller();
        instance = this;
        // The 200-pixel panel is centred on halfWidth, and the fields are 40 pixels narrower
        // (160), so buttonX = halfWidth - 80.
        this.left = GameView.halfWidth - 100;
        this.top = 10;
        this.width = 200;
        this.height = GameView.screenHeight - 40;
        this.buttonWidth3 = this.width - 40;
        this.buttonX = GameView.halfWidth - this.buttonWidth3 / 2;
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i] = new TextInputField();
            this.buttons[i].title = this.labels[i];
            this.buttons[i].x = this.buttonX;
            // Field i sits at y = (i + 1) * 50, the same row pitch paint uses for labels and the
            // scroller's 50-pixel item size.
            this.buttons[i].y = (i + 1) * 50;
            this.buttons[i].width = this.buttonWidth3;
            this.buttons[i].height = margin + 2;
            this.buttons[i].focused = false;
            this.buttons[i].setMode(3);
            this.buttons[i].setText(this.subtitles[i]);
            // The first field starts focused, matching the default selectedIndex of 0.
            if (i == 0) {
                this.buttons[i].focused = true;
            }
        }
        // Result id 1 from this item is delivered to onResult below, which sends the field texts.
        this.leftButton = new MenuItem(StringTable2.mainTitle, this, 1, null);
    }

    /**
     * Decodes an encoded byte array into a string.
     * Bytes: [encoded..., checksum_hi, checksum_lo]; returns "" on checksum mismatch.
     */
    private static String decodeString(byte[] encoded) {
        int dataLen = encoded.length - 2;
        byte[] buf = new byte[dataLen];
        byte[] seed = {};
        for (int i = 0; i < dataLen; i++) {
            buf[i] = (byte)((encoded[i] & 0xff) ^ ((i * 13) & 0xff) ^ (seed[(i * 7 + 3) & 0xf] & 0xff));
            buf[i] = (byte)((buf[i] & 0xff) - (seed[i & 0xf] & 0xff));
        }
        int hash = 0;
        // A 16-bit rolling hash, h = h * 31 + byte masked to 0xffff, is taken over the decoded
        // bytes. For example, bytes 1 and 2 give 1, then 1 * 31 + 2 = 33.
        for (int i = 0; i < dataLen; i++) hash = (hash * 31 + (buf[i] & 0xff)) & 0xffff;
        // The last two input bytes hold the expected hash, big-endian, so a hash of 33 would be
        // stored as 0x00, 0x21.
        int expected = ((encoded[dataLen] & 0xff) << 8) | (encoded[dataLen + 1] & 0xff);
        // On a mismatch the label becomes an empty string rather than garbled text.
        if (hash != expected) return "";
        try {
            return new String(buf, 0, dataLen, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // The whole screen is cleared to black before the shared background and the frame are
        // drawn.
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        GameView.drawBackground(g);
        PanelRenderer.drawFrame(this.left, this.top, this.width, this.height, g);
        BitmapFont.fontSmall.drawString(g, StringTable2.mainTitle, GameView.halfWidth, this.top + 10, 2);
        // Reconfigured on every frame for eight 50-pixel items in the area below the 25-pixel
        // title strip.
        this.scrollList.configure(this.labels.length, 50, this.left, this.top + 25, this.width, this.height - 25, true, 0);
        // Clipping keeps the scrolled rows inside the frame; the rows below are drawn in list
        // coordinates.
        this.scrollList.clipAndTranslate(g, this.left, this.top + 25, this.width, this.height - 25);
        for (int i = 0; i < this.labels.length; i++) {
            // Only the final row uses the hint font, since no field is placed under it.
            if (i != this.labels.length - 1) {
                BitmapFont.fontTimer.drawString(g, this.labels[i], GameView.halfWidth, (i + 1) * 50 - 13, 2);
            } else {
                BitmapFont.fontHint.drawString(g, this.labels[i], GameView.halfWidth, (i + 1) * 50 - 13, 2);
            }
        }
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].paintText(g);
        }
        // Drawn last, so whatever the base view paints lies on top of the list.
        super.paint(g);
    }

    @Override
    public final void onTick(int elapsed) {
        super.onTick(elapsed);
        // Only focused fields receive the elapsed time for key handling.
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i].focused) {
                this.buttons[i].handleKey(elapsed);
            }
        }
    }

    @Override
    public final void processInput() {
        // keyStates[2] moves the selection up and wraps from 0 to labels.length. For example, at 0
        // an up press gives 8, which focuses no field.
        if (GameView.keyStates[2]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.labels.length;
            }
            this.scrollList.centerOn(this.selectedIndex * this.scrollList.itemSize);
        } else if (GameView.keyStates[8]) {
            // keyStates[8] moves the selection down, wrapping from 8 back to 0.
            this.selectedIndex++;
            if (this.selectedIndex > this.labels.length) {
                this.selectedIndex = 0;
            }
            this.scrollList.centerOn(this.selectedIndex * this.scrollList.itemSize);
        }
        if (GameView.keyStates[2] || GameView.keyStates[8]) {
            // Clearing the key states stops the same press from being handled again. Afterwards
            // focus is cleared on every field and set only on the selected one, if it has a field.
            GameView.resetKeyStates();
            for (int i = 0; i < this.buttons.length; i++) {
                this.buttons[i].focused = false;
            }
            if (this.selectedIndex < this.buttons.length) {
                this.buttons[this.selectedIndex].focused = true;
            }
            this.scrollList.centerOn(this.selectedIndex * this.scrollList.itemSize);
        }
        // A pointer release inside the panel selects whichever field's rectangle contains the
        // pointer. This changes selectedIndex but not focus.
        if (GameView.isPointerInRect(this.left, this.top, this.width, this.height) && GameView.pointerUp) {
            for (int i = 0; i < this.buttons.length; i++) {
                if (GameView.isPointerInRect(this.buttons[i].x, this.buttons[i].y, this.buttons[i].width, this.buttons[i].height)) {
                    this.selectedIndex = i;
                }
            }
        }
        super.processInput();
        // Keys are reset again after the base handling, so each press is consumed in a single
        // call.
        GameView.resetKeyStates();
    }

    @Override
    public final void onHide() {
        super.onHide();
        // The shared counter wraps back to 100 once it passes screenWidth * 3 + 100. For example,
        // with a width of 240 it resets after exceeding 820.
        if (++GameState.tickCounter > GameView.screenWidth * 3 + 100) {
            GameState.tickCounter = 100;
        }
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].update();
        }
        new ScrollResult();
        ScrollResult scroll = this.scrollList.update();
        if (scroll.dragging || scroll.tapped) {
            // A drag or tap on the scroller takes its item index, narrowed to a byte.
            this.selectedIndex = (byte)scroll.index;
        }
        this.scrollList.stepScroll();
        scroll.getClass();
        // An index of -1 from the scroller clears focus on every field.
        if (this.selectedIndex == -1) {
            for (int i = 0; i < this.buttons.length; i++) {
                this.buttons[i].focused = false;
            }
        }
    }

    /** Decodes all row labels at class-init time (one-shot). */
    private static void initEncodedLabels() {
        // Run once from the static initializer, so the labels are set before any constructor
        // copies them into the labels array.
        encodedLabelA = decodeString(new byte[]{});
        encodedLabelG = decodeString(new byte[]{(byte)0x78, (byte)0xE4, (byte)0x99, (byte)0x72, (byte)0xD7, (byte)0x9B, (byte)0xBF, (byte)0x61, (byte)0x96, (byte)0x90, (byte)0xC4, (byte)0x8C, (byte)0xFE, (byte)0x3C, (byte)0x29, (byte)0x1D, (byte)0xC9, (byte)0x4D, (byte)0x39, (byte)0xF5, (byte)0xF0, (byte)0x00, (byte)0x92, (byte)0x98});
        encodedLabelH = decodeString(new byte[]{});
        encodedLabelC = decodeString(new byte[]{});
        encodedLabelD = decodeString(new byte[]{});
        encodedLabelE = decodeString(new byte[]{});
        encodedLabelB = decodeString(new byte[]{});
        encodedLabelF = decodeString(new byte[]{(byte)0x5C, (byte)0x9D, (byte)0x18, (byte)0x88, (byte)0x1E, (byte)0xD7, (byte)0xE4, (byte)0xB6, (byte)0xC8, (byte)0x17, (byte)0xF9, (byte)0xDD, (byte)0xED, (byte)0x3A, (byte)0xD8, (byte)0xBB, (byte)0x3B, (byte)0xC6, (byte)0x37, (byte)0x22, (byte)0xFD, (byte)0x00, (byte)0x52, (byte)0xE6, (byte)0xF8, (byte)0x27, (byte)0x1B, (byte)0xF0, (byte)0x88, (byte)0x5E, (byte)0xE9, (byte)0x52, (byte)0x25, (byte)0x98, (byte)0x79, (byte)0x12, (byte)0x2D, (byte)0xF0, (byte)0x49, (byte)0x08, (byte)0xA8, (byte)0x77, (byte)0x59, (byte)0x7D, (byte)0x5D, (byte)0xDE, (byte)0x95, (byte)0x6B, (byte)0x36, (byte)0x9F, (byte)0x55, (byte)0x3F, (byte)0x9E, (byte)0xBF, (byte)0x85, (byte)0xD8});
    }

    @Override
    public final void onResult(int resultId, Object result) {
        switch (resultId) {
            case 1:
                // The seven texts are sent in row order; after that, connecting is cleared and the
                // session is started. Any other result id is ignored.
                ServerRequests.getInstance().sendSevenStrings(this.buttons[0].getText(), this.buttons[1].getText(), this.buttons[2].getText(), this.buttons[3].getText(), this.buttons[4].getText(), this.buttons[5].getText(), this.buttons[6].getText());
                GameView.connecting = false;
                GameState.getSession().start();
                break;
        }
    }

    @Override
    public final void show() {
        super.show();
        // Each time the screen is shown the scroll position starts over.
        this.scrollList.reset();
    }
}

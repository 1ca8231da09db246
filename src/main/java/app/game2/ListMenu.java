/*
 * A horizontal strip of fixed-width menu entries drawn near the bottom of the screen, driven by
 * keys and by touch. setItems lays the strip out and makes it active. Each frame, updateInput
 * turns keys and pointer events into selection changes, drags and flings; updateScroll eases the
 * drawn offset toward the target and counts down to activating an entry; renderItems draws the
 * strip. The scroll target, the drawn offset, the scroll limit and both background images are
 * static, so every instance shares them. Choosing an entry clears active and calls that entry's
 * activate. Result code 1000 instead makes onResult rebuild the list.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class ListMenu implements ResultCallback {

    /**
     * Background drawn behind each unselected entry, loaded once in the static initializer.
     */
    private static Image normalBg;
    /**
     * Background drawn behind the highlighted entry, loaded once in the static initializer.
     */
    private static Image selectedBg;
    private static String normalBgName;
    private static String selectedBgName;
    /**
     * Index of the highlighted entry, or -1 for none. Pointer devices start at -1, and any drag
     * movement sets it back to -1.
     */
    public int selectedIndex;
    /**
     * Entries as MenuItem2 objects; options holds a label split into lines when the label is wider
     * than itemSize minus 8.
     */
    private SyncVector items;
    public boolean active;
    /**
     * Left edge of the first entry in strip coordinates, never below 1 after setItems.
     */
    private int listX;
    /**
     * Resting top edge of the strip, and the top of the pointer hit-test rectangle.
     */
    private int listY;
    /**
     * Top edge used for drawing; updateScroll slides it up toward listY.
     */
    private int listTop;
    /**
     * Width of each entry, also the divisor that maps a pointer x to an entry index.
     */
    private int itemSize;
    private int viewHeight;
    /**
     * Scroll position the strip eases toward; most updates clamp it to 0..maxOffset.
     */
    private static int targetScroll;
    /**
     * Scroll position actually drawn. A drag can push it past either end, and updateScroll eases
     * it back to the target.
     */
    private static int scrollOffset;
    /**
     * Fractional remainder of the easing step, kept in the low 4 bits and carried between frames.
     */
    private int scrollVelocityRem;
    /**
     * Last easing input, which is four times the gap between the target and the drawn offset.
     */
    private int scrollDelta;
    /**
     * Pointer x where the current press began, or -1000 once the press has chosen an entry.
     */
    private int dragX;
    /**
     * True when the current press began while a fling was running; such a press only stops the
     * fling and is never taken as a tap.
     */
    private boolean wasFlinging;
    private boolean dragging;
    /**
     * Last three pointer x samples, newest first, used for per-frame deltas and for the fling
     * estimate.
     */
    private int[] touchHistory;
    /**
     * Fling velocity in hundredths of a pixel per frame; its sign is opposite to the finger's
     * motion.
     */
    private int flingSpeed;
    /**
     * Set to 50 by setItems and halved on every updateScroll call until it reaches 0.
     */
    private static int decayTimer;
    /**
     * Largest scroll position: total strip width minus screen width. setItems clamps it to at
     * least 0.
     */
    private static int maxOffset;
    /**
     * Frames left before the highlighted entry is activated; 0 means no activation is pending.
     */
    private int settleFrames;
    /**
     * When set, closing the strip with back sends one exit message, and the flag is then cleared.
     */
    public boolean sentExit;
    /**
     * On-screen back button for devices without a pointer; null on touch devices.
     */
    private MenuItem2 backItem;
    /**
     * Rebuilt on every updateInput call; holds the result-1000 action for the highlighted entry
     * when that entry qualifies.
     */
    private MenuItem2 pendingItem;
    private int listWidth;
    private MenuItem2 fastItem;
    /**
     * Frames, counted down in updateInput, during which a pointer event outside the strip does not
     * close it.
     */
    public byte cooldown;
    /**
     * Blocks closing the strip by back key, back button or a pointer event outside it.
     */
    boolean locked;
    /**
     * Number of frames the current press has lasted.
     */
    private int dragFrames;

    static {
        // The image names must be set before the two images below are loaded from them.
        initTexts();
        ListMenu.normalBg = MainCanvas.loadImage(ListMenu.normalBgName);
        ListMenu.selectedBg = MainCanvas.loadImage(ListMenu.selectedBgName);
    }

    /**
     * Builds the fast-action entry. Only on devices without a pointer, it also builds a back
     * button 71 pixels in from the right edge and one pixel below the top of the bottom button
     * bar. Three pointer samples are kept for drag tracking.
     */
    public ListMenu() {
        this.fastItem = new MenuItem2(Resources.fastLabel, 0);
        this.backItem = MainCanvas.hasPointer ? null : new MenuItem2(Resources.backLabel, 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - BaseScreen.buttonHeight + 1);
        this.pendingItem = null;
        this.touchHistory = new int[3];
    }

    /**
     * Handles only result 1000. The given MenuItem is removed from the controller's items and
     * tags, and the strip is rebuilt from the items that remain. Each remaining item gets action
     * 12001 with its index as data, and a final add entry gets action 12008. selectedIndex is kept
     * as it was, not reset.
     */
    @Override
    public final void onResult(final int n, final Object o) {
        if (n == 1000) {
            final MenuItem menuItem = (MenuItem) o;
            this.items.removeAllElements();
            MenuController.getInstance().removeTag(menuItem.title);
            MenuController.getInstance().items.removeElement(menuItem);
            for (int i = 0; i < MenuController.getInstance().items.size(); ++i) {
                final MenuItem menuItem2 = (MenuItem) MenuController.getInstance().items.elementAt(i);
                this.items.addElement(new MenuItem2(menuItem2.title, null, 12001, Integer.valueOf(i)));
            }
            this.items.addElement(new MenuItem2(Resources.addLabel, null, 12008, null));
            // Labels wider than an entry minus 8 pixels of padding are split into lines for
            // drawing.
            for (int j = 0; j < this.items.size(); ++j) {
                final MenuItem2 menuItem3 = (MenuItem2) this.items.elementAt(j);
                if (BitmapFont.fontScore.textWidth(menuItem3.label) > this.itemSize - 8) {
                    menuItem3.options = BitmapFont.fontScore.splitText(menuItem3.label, this.itemSize - 8);
                }
            }
            // The scroll limit follows the new entry count.
            maxOffset = this.items.size() * this.itemSize - MainCanvas.screenWidth;
            // Centres the selection: target = selectedIndex*itemSize + itemSize - screenWidth/2,
            // then clamped to 0..maxOffset. With itemSize 60 and screenWidth 240, index 3 gives
            // 180 + 60 - 120 = 120.
            if ((ListMenu.targetScroll = this.selectedIndex * this.itemSize + this.itemSize - MainCanvas.screenWidth / 2) > maxOffset) {
                ListMenu.targetScroll = maxOffset;
            }
            if (ListMenu.targetScroll < 0) {
                ListMenu.targetScroll = 0;
            }
            // At either end of the list, the drawn offset jumps straight to the target instead of
            // easing.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                ListMenu.scrollOffset = ListMenu.targetScroll;
            }
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)((((array[i] & 0xFF) ^ i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            // The checksum is a base-31 rolling hash of the decoded bytes, cut to 16 bits after
            // each step.
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        final int n3 = n2;
        // The stored checksum is the last two bytes, high byte first.
        final int n4 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
        if (n3 != n4) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Sets the two background image names. The static initializer calls this before it loads the
     * images.
     */
    private static void initTexts() {
        ListMenu.normalBgName = decodeText(new byte[] {});
        ListMenu.selectedBgName = decodeText(new byte[] {});
    }

    /**
     * Moves the highlight back to the first entry, but only on pointer devices that have a
     * non-empty list.
     */
    public final void resetSelection() {
        if (MainCanvas.hasPointer && this.items != null && this.items.size() > 0) {
            this.selectedIndex = 0;
        }
    }

    /**
     * Draws every entry after clearing any translation and shifting left by scrollOffset, so entry
     * i starts at listX + i*itemSize + 1 in strip coordinates. The two branches differ only in
     * height: without a pointer, everything is drawn 23 pixels higher. Any exception ends drawing
     * for the frame without being passed on.
     */
    public final void renderItems(final ScaledGraphics scaledGraphics) {
        try {
            scaledGraphics.translate(-scaledGraphics.getOffsetX(), -scaledGraphics.getOffsetY());
            scaledGraphics.translate(-ListMenu.scrollOffset, 0);
            if (MainCanvas.hasPointer) {
                for (int i = 0; i < this.items.size(); ++i) {
                    if (i == this.selectedIndex) {
                        scaledGraphics.drawImage(ListMenu.selectedBg, this.listX + i * this.itemSize + 1, this.listTop + 1, 0);
                    }
                    else {
                        scaledGraphics.drawImage(ListMenu.normalBg, this.listX + i * this.itemSize + 1, this.listTop + 1, 0);
                    }
                    String[] options;
                    // A label that was not split is drawn as a single line.
                    if ((options = ((MenuItem2) this.items.elementAt(i)).options) == null) {
                        options = new String[] { ((MenuItem2) this.items.elementAt(i)).label };
                    }
                    final int n = this.listTop + (this.viewHeight - options.length * 14) / 2 + 1;
                    for (int j = 0; j < options.length; ++j) {
                        // While selection is allowed, labels the controller has tagged blink: they
                        // switch to fontLabel on frames whose count mod 10 is 6 to 9.
                        if (GameState.selectable) {
                            if (MenuController.getInstance().hasTag(options[j])) {
                                if (MainCanvas.frameCount % 10 > 5) {
                                    // Text is anchored two pixels left of the entry's centre.
                                    BitmapFont.fontLabel.drawText(scaledGraphics, options[j], this.listX + i * this.itemSize + this.itemSize / 2 - 2, n + j * 14, 2);
                                }
                                else {
                                    BitmapFont.fontScore.drawText(scaledGraphics, options[j], this.listX + i * this.itemSize + this.itemSize / 2 - 2, n + j * 14, 2);
                                }
                            }
                            else {
                                BitmapFont.fontScore.drawText(scaledGraphics, options[j], this.listX + i * this.itemSize + this.itemSize / 2 - 2, n + j * 14, 2);
                            }
                        }
                        else {
                            BitmapFont.fontScore.drawText(scaledGraphics, options[j], this.listX + i * this.itemSize + this.itemSize / 2 - 2, n + j * 14, 2);
                        }
                    }
                }
            }
            else {
                for (int k = 0; k < this.items.size(); ++k) {
                    if (k == this.selectedIndex) {
                        scaledGraphics.drawImage(ListMenu.selectedBg, this.listX + k * this.itemSize + 1, this.listTop + 1 - 23, 0);
                    }
                    else {
                        scaledGraphics.drawImage(ListMenu.normalBg, this.listX + k * this.itemSize + 1, this.listTop + 1 - 23, 0);
                    }
                    String[] options2;
                    if ((options2 = ((MenuItem2) this.items.elementAt(k)).options) == null) {
                        options2 = new String[] { ((MenuItem2) this.items.elementAt(k)).label };
                    }
                    final int n2 = this.listTop + (this.viewHeight - options2.length * 14) / 2 + 1 - 23;
                    for (int l = 0; l < options2.length; ++l) {
                        if (GameState.selectable) {
                            if (MenuController.getInstance().hasTag(options2[l])) {
                                if (MainCanvas.frameCount % 10 > 5) {
                                    BitmapFont.fontLabel.drawText(scaledGraphics, options2[l], this.listX + k * this.itemSize + this.itemSize / 2 - 2, n2 + l * 14, 2);
                                }
                                else {
                                    BitmapFont.fontScore.drawText(scaledGraphics, options2[l], this.listX + k * this.itemSize + this.itemSize / 2 - 2, n2 + l * 14, 2);
                                }
                            }
                            else {
                                BitmapFont.fontScore.drawText(scaledGraphics, options2[l], this.listX + k * this.itemSize + this.itemSize / 2 - 2, n2 + l * 14, 2);
                            }
                        }
                        else {
                            BitmapFont.fontScore.drawText(scaledGraphics, options2[l], this.listX + k * this.itemSize + this.itemSize / 2 - 2, n2 + l * 14, 2);
                        }
                    }
                }
            }
            // Clears the scroll translation so later drawing uses screen coordinates.
            scaledGraphics.translate(-scaledGraphics.getOffsetX(), -scaledGraphics.getOffsetY());
        }
        catch (Exception ex) {}
    }

    /**
     * Does nothing unless active. At most one key action is handled per frame, in this priority:
     * left, right, fire, fast, back. After that it rebuilds pendingItem, recentres the strip after
     * a key move, and then processes the pointer.
     */
    public final void updateInput() {
        if (this.active) {
            if (this.cooldown > 0) {
                --this.cooldown;
            }
            boolean b = false;
            // Left keys step back and wrap from the first entry to the last; right keys step
            // forward and wrap from the last entry to the first.
            if (MainCanvas.keyPressedFlags[2] || MainCanvas.keyPressedFlags[4]) {
                b = true;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
            else if (MainCanvas.keyPressedFlags[8] || MainCanvas.keyPressedFlags[6]) {
                b = true;
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
            }
            else if (MainCanvas.keyPressedFlags[5]) {
                // pendingItem still holds the value built on the previous frame, because it is
                // only cleared further down. Its action goes to the active menu when that menu is
                // the listener, and otherwise to onResult here.
                if (this.pendingItem != null) {
                    if (this.pendingItem.action > 0) {
                        if (this.pendingItem.listener == GameState.getActiveMenu()) {
                            GameState.getActiveMenu().handle(this.pendingItem.action, this.pendingItem.data);
                        }
                        else {
                            this.onResult(this.pendingItem.action, this.pendingItem.data);
                        }
                    }
                }
                else {
                    // With no pending action, fire schedules activation of the highlighted entry
                    // two frames later, in updateScroll.
                    this.settleFrames = 2;
                }
            }
            else if (MainCanvas.keyPressedFlags[12]) {
                if (this.fastItem.action > 0) {
                    this.onResult(this.fastItem.action, this.fastItem.data);
                }
                else {
                    this.settleFrames = 2;
                }
            }
            else if (!this.locked && (MainCanvas.keyPressedFlags[13] || BaseScreen.isButtonPressed(this.backItem))) {
                this.active = false;
                AlertOverlay.reset();
                if (this.sentExit) {
                    NetworkClient.getInstance().sendByteTriple2((byte)1, Player.getInstance().session.account.id, -1, 0);
                    this.sentExit = false;
                }
            }
            this.pendingItem = null;
            // Only on keypad devices while selection is allowed: if the highlighted label names a
            // controller item of type 2, the fire key on the next frame delivers result 1000 with
            // that item.
            if (GameState.selectable && !MainCanvas.hasPointer && this.selectedIndex != -1) {
                final MenuItem menuItem;
                if ((menuItem = MenuController.getInstance().findItem(((MenuItem2) this.items.elementAt(this.selectedIndex)).label)) != null && menuItem.itemType == 2) {
                    this.pendingItem = new MenuItem2(Resources.selectLabel, this, 1000, menuItem);
                }
            }
            // After a key move, the strip is recentred on the new selection using the same formula
            // and clamping as onResult.
            if (b) {
                if ((ListMenu.targetScroll = this.selectedIndex * this.itemSize + this.itemSize - MainCanvas.screenWidth / 2) > maxOffset) {
                    ListMenu.targetScroll = maxOffset;
                }
                if (ListMenu.targetScroll < 0) {
                    ListMenu.targetScroll = 0;
                }
                if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                    ListMenu.scrollOffset = ListMenu.targetScroll;
                }
            }
            // A pointer event outside the strip closes it once the cooldown has run out, unless
            // the strip is locked or a drag is in progress. The event is consumed, and this early
            // return skips clearing the key state.
            if (this.cooldown <= 0 && !this.locked && MainCanvas.pointerEventSeen && !MainCanvas.isPointerInRect(this.listX, this.listY, this.listWidth, this.viewHeight) && !this.dragging) {
                this.dragX = 0;
                this.dragFrames = 0;
                this.dragging = false;
                this.active = false;
                MainCanvas.pointerEventSeen = false;
                return;
            }
            else {
                if (MainCanvas.pointerDown) {
                    // A press inside the strip starts a drag. The history is filled with the
                    // current x so the first deltas are zero, and any running fling is stopped and
                    // remembered in wasFlinging.
                    if (!this.dragging && MainCanvas.isPointerInRect(this.listX, this.listY, this.listWidth, this.viewHeight)) {
                        for (int i = 0; i < this.touchHistory.length; ++i) {
                            this.touchHistory[i] = MainCanvas.touchX;
                        }
                        this.dragX = MainCanvas.touchX;
                        this.dragging = true;
                        this.wasFlinging = (this.flingSpeed != 0);
                        this.flingSpeed = 0;
                    }
                    else if (this.dragging) {
                        ++this.dragFrames;
                        // Holding still at the start point for more than 5 frames selects the
                        // entry under the finger; dragX then becomes -1000 so this happens only
                        // once. Example: targetScroll 120, touchX 100, listX 1 and itemSize 60
                        // give (120 + 99) / 60 = 3.
                        if (this.dragFrames > 5 && this.dragX == MainCanvas.touchX && !this.wasFlinging) {
                            this.dragX = -1000;
                            this.selectedIndex = (ListMenu.targetScroll + MainCanvas.touchX - this.listX) / this.itemSize;
                        }
                        final int n = MainCanvas.touchX - this.touchHistory[0];
                        // Any movement since the last sample drops the selection.
                        if (n != 0 && this.selectedIndex != -1) {
                            this.selectedIndex = -1;
                        }
                        for (int j = this.touchHistory.length - 1; j > 0; --j) {
                            this.touchHistory[j] = this.touchHistory[j - 1];
                        }
                        this.touchHistory[0] = MainCanvas.touchX;
                        // The target follows the finger, clamped to 0..maxOffset. The drawn offset
                        // may go past either end, and once it has, it moves at half the finger's
                        // speed.
                        if ((ListMenu.targetScroll -= n) < 0) {
                            ListMenu.targetScroll = 0;
                        }
                        if (ListMenu.targetScroll > maxOffset) {
                            ListMenu.targetScroll = maxOffset;
                        }
                        int n2;
                        if (ListMenu.scrollOffset < 0 || ListMenu.scrollOffset > maxOffset) {
                            n2 = n / 2;
                        }
                        else {
                            n2 = n;
                        }
                        ListMenu.scrollOffset -= n2;
                    }
                }
                // On release, the pointer event is consumed and the press is treated as a tap, a
                // long press or a swipe.
                if (MainCanvas.pointerEventSeen && this.dragging) {
                    final int n3 = MainCanvas.touchX - this.touchHistory[0];
                    MainCanvas.pointerEventSeen = false;
                    // A tap is under 20 pixels of movement both since the last sample and since
                    // the press began, and was not stopping a fling. The entry under the finger is
                    // selected (-1 if past the last entry) and activated after 10 frames. A
                    // long-press selection has set dragX to -1000, so it fails this test.
                    if (MathUtil.abs(n3) < 20 && MathUtil.abs(MainCanvas.touchX - this.dragX) < 20 && !this.wasFlinging) {
                        this.flingSpeed = 0;
                        ListMenu.targetScroll = ListMenu.scrollOffset;
                        this.dragX = -1000;
                        this.selectedIndex = (ListMenu.targetScroll + MainCanvas.touchX - this.listX) / this.itemSize;
                        if (this.selectedIndex >= this.items.size()) {
                            this.selectedIndex = -1;
                        }
                        this.dragFrames = 0;
                        this.settleFrames = 10;
                    }
                    else if (this.selectedIndex != -1 && this.dragFrames > 5) {
                        this.dragFrames = 0;
                        this.settleFrames = 1;
                    }
                    else if (this.selectedIndex == -1 && !this.wasFlinging) {
                        if (ListMenu.scrollOffset < 0) {
                            ListMenu.targetScroll = 0;
                        }
                        else if (ListMenu.scrollOffset > maxOffset) {
                            ListMenu.targetScroll = maxOffset;
                        }
                        else {
                            int n4;
                            // The three terms add up to touchX - touchHistory[2], the movement
                            // over the last three samples. More than 10 pixels either way becomes
                            // a fixed fling of 10 pixels per frame; anything less gives no fling.
                            // Example: a 30-pixel move right gives 10, so flingSpeed is -1000 and
                            // targetScroll first falls by 10 per frame.
                            if ((n4 = MainCanvas.touchX - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2])) > 10) {
                                n4 = 10;
                            }
                            else if (n4 < -10) {
                                n4 = -10;
                            }
                            else {
                                n4 = 0;
                            }
                            this.flingSpeed = -n4 * 100;
                        }
                    }
                    this.dragging = false;
                    this.dragFrames = 0;
                    MainCanvas.pointerEventSeen = false;
                }
                // Key and held state are cleared on every frame that reaches this point, so each
                // press is handled only once.
                MainCanvas.clearKeyState();
                MainCanvas.clearKeyHeld();
            }
        }
    }

    /**
     * Lays out a new strip and makes it active. An empty vector only resets the flags and message
     * state, then returns with the previous items and active state unchanged. Entries are 60 by 60
     * pixels.
     */
    public final void setItems(final SyncVector items) {
        this.locked = false;
        this.sentExit = false;
        MessageBubble.activeBubble = null;
        AlertOverlay.reset();
        if (items.size() == 0) {
            return;
        }
        this.items = items;
        this.itemSize = 60;
        this.viewHeight = 60;
        for (int i = 0; i < items.size(); ++i) {
            final MenuItem2 menuItem2 = (MenuItem2) items.elementAt(i);
            if (BitmapFont.fontScore.textWidth(menuItem2.label) > this.itemSize - 8) {
                menuItem2.options = BitmapFont.fontScore.splitText(menuItem2.label, this.itemSize - 8);
            }
        }
        // Centres the strip: 3 entries on a 240-pixel screen give (240 - 180) / 2 = 30. When the
        // entries are wider than the screen, listX is 1 and the strip scrolls instead.
        if ((this.listX = (MainCanvas.screenWidth - items.size() * this.itemSize) / 2) <= 0) {
            this.listX = 1;
        }
        // Places the strip above the dialog bar with a one-pixel gap, and 3 pixels higher on
        // pointer devices.
        this.listY = MainCanvas.screenHeight - this.viewHeight - (DialogRenderer.barHeight + 1);
        if (MainCanvas.hasPointer) {
            this.listY -= 3;
        }
        this.listTop = this.listY;
        this.active = true;
        this.selectedIndex = 0;
        if ((maxOffset = this.items.size() * this.itemSize - MainCanvas.screenWidth) < 0) {
            maxOffset = 0;
        }
        ListMenu.targetScroll = (ListMenu.scrollOffset = 0);
        decayTimer = 50;
        // Hit-test width covers the whole strip, but is never wider than the screen minus 2.
        this.listWidth = items.size() * this.itemSize - 1;
        if (this.listWidth > MainCanvas.screenWidth - 2) {
            this.listWidth = MainCanvas.screenWidth - 2;
        }
        // Pointer devices start with nothing highlighted, so the first tap decides the selection.
        if (MainCanvas.hasPointer) {
            this.selectedIndex = -1;
        }
    }

    /**
     * Per-frame motion: advances any fling, eases the drawn offset toward the target, slides
     * listTop up to listY, halves decayTimer, and counts down any pending activation.
     */
    public final void updateScroll() {
        // While a fling runs and no drag is in progress, the target moves flingSpeed/100 pixels
        // per frame. Inside the range, the drawn offset follows at once. At an end, the target is
        // clamped and the easing below takes over.
        if (this.flingSpeed != 0 && !this.dragging) {
            if ((ListMenu.targetScroll += this.flingSpeed / 100) < 0) {
                ListMenu.targetScroll = 0;
            }
            else if (ListMenu.targetScroll > maxOffset) {
                ListMenu.targetScroll = maxOffset;
            }
            else {
                ListMenu.scrollOffset = ListMenu.targetScroll;
            }
            // Speed drops by a tenth each frame and stops once it is under 1 pixel per frame;
            // starting from 1000 this takes about twenty frames.
            this.flingSpeed = this.flingSpeed * 9 / 10;
            if (this.flingSpeed < 100 && this.flingSpeed > -100) {
                this.flingSpeed = 0;
            }
        }
        // Moves a quarter of the gap each frame and keeps the fraction in 4 bits of
        // scrollVelocityRem, so small gaps still close. A gap of 40 gives 160 >> 4 = 10 pixels. A
        // gap of 3 gives 12, which moves 0 and leaves 12; the next frame gives 24, which moves 1
        // and leaves 8.
        if (ListMenu.scrollOffset != ListMenu.targetScroll && !this.dragging) {
            ListMenu.scrollOffset += (this.scrollVelocityRem += (this.scrollDelta = ListMenu.targetScroll - ListMenu.scrollOffset << 2)) >> 4;
            this.scrollVelocityRem &= 0xF;
        }
        // Halves the remaining distance each frame, moving at least 1 pixel.
        if (this.listTop > this.listY) {
            int n;
            if ((n = (this.listTop - this.listY >> 1)) <= 0) {
                n = 1;
            }
            this.listTop -= n;
        }
        // Starting from 50, successive calls give 25, 12, 6, 3, 1 and then 0.
        if (decayTimer != 0 && (decayTimer >>= 1) < 0) {
            decayTimer = 0;
        }
        // While counting down, selection stays disabled. On the last frame the strip closes and
        // the highlighted entry, if any, is activated.
        if (this.settleFrames > 0) {
            --this.settleFrames;
            GameState.selectable = false;
            if (this.settleFrames == 0) {
                this.active = false;
                if (this.selectedIndex >= 0) {
                    final MenuItem2 menuItem2;
                    if ((menuItem2 = (MenuItem2) this.items.elementAt(this.selectedIndex)) != null) {
                        menuItem2.activate();
                    }
                }
            }
        }
    }
}

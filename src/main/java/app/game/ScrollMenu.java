/*
 * Runs a horizontal strip of 60-pixel menu items that can be driven by keys or by pointer drag,
 * tap and fling. setItems lays out the strip and resets the scroll. Each frame, update turns keys
 * and pointer events into a new selection or target scroll, and updateScroll eases the drawn
 * offset towards that target, slows a fling and fires the chosen item when a countdown ends. paint
 * draws the strip shifted by the drawn offset. The scroll values are static, so all instances
 * share them. onResult rebuilds the strip once a detail action has removed an entry from Menu.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Callback {
    private SyncVector items;
    /**
     * Counts down one per update; while it is above zero, a pointer event outside the panel does
     * not close the menu.
     */
    public byte cooldown;
    public boolean notifyServerOnClose;
    public boolean active;
    /**
     * The y position used for drawing. setItems sets it equal to top, and updateScroll slides it
     * back towards top whenever it is larger.
     */
    private int itemsY;
    private int left;
    private int top;
    public int selected;
    /**
     * Width of the pointer hit box that starts at left and top: the strip width minus 1, capped at
     * screenWidth - 2.
     */
    private int maxScroll;
    /**
     * The pointer x where the current touch began; -1000 marks a touch that has already been
     * resolved into a selection.
     */
    private int dragStart;
    private boolean touching;
    /**
     * Measured in hundredths of a pixel per frame, so 1000 moves the target 10 pixels on the next
     * updateScroll.
     */
    private int flingVelocity;
    private int springForce;
    private int velocityRemainder;
    /**
     * The number of update frames the current touch has lasted; a still hold longer than 5 frames
     * selects the item under the pointer.
     */
    private int dragTicks;
    /**
     * A countdown run by updateScroll. When it reaches zero the menu closes and the selected item
     * fires, so 1, 2 or 10 sets how many frames that takes.
     */
    private int pauseCounter;
    private int itemWidth;
    private int panelHeight;
    /**
     * The on-screen back button; it is only created on devices without a pointer.
     */
    private MenuItem2 backItem;
    /**
     * A details action for the selected entry, used by key 5. update rebuilds it every active
     * frame.
     */
    private MenuItem2 pendingItem;
    private MenuItem2 defaultItem;
    /**
     * Set when a new touch stops a running fling; that touch can then neither select nor start a
     * new fling.
     */
    private boolean wasDragging;
    /**
     * While set, neither the back key nor a pointer event outside the panel closes the menu.
     */
    boolean locked;
    private static Image normalImage;
    private static Image selectedImage;
    /**
     * The largest value targetScroll may take: the strip width minus the screen width.
     */
    private static int maxScrollOffset;
    private static int targetScroll;
    /**
     * The horizontal offset paint actually uses. Unlike targetScroll it may pass either end during
     * a drag, and easing then pulls it back.
     */
    private static int scrollOffset;
    /**
     * Set to 50 and halved on every updateScroll: 50, 25, 12, 6, 3, 1, 0.
     */
    private static int decayFrames;
    /**
     * The last three pointer x samples, newest at index 0; they give the per-frame drag delta and
     * the fling speed.
     */
    private int[] touchHistory;
    private static String normalImageName;
    private static String selectedImageName;

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] keys = {};
        if (encoded.length < 2 || keys.length == 0) return "";
        byte[] raw = new byte[len];
        for (int i = 0; i < len; i++) {
            raw[i] = (byte) (((((encoded[i] & 255) ^ ((i * 13) & 255)) ^ (keys[((i * 7) + 3) & 15] & 255)) - (keys[i & 15] & 255)) & 255);
        }
        int computed = 0;
        for (int i2 = 0; i2 < len; i2++) {
            computed = ((computed * 31) + (raw[i2] & 255)) & 65535;
        }
        int actual = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
        if (computed != actual) {
            return "";
        }
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        normalImageName = decodeString(new byte[]{});
        selectedImageName = decodeString(new byte[]{});
    }

    @Override
    public final void onResult(int tag, Object data) {
        // Tag 1000 is the action id that update gives the details item, with a MenuItem as its
        // data.
        if (tag == 1000) {
            MenuItem entry = (MenuItem) data;
            // The strip is rebuilt from whatever stays in Menu after the removal. Each entry gets
            // action 12001 with its index as data, and an exit item with action 12008 is added
            // last.
            this.items.removeAllElements();
            Menu.getInstance().removeOption(entry.label);
            Menu.getInstance().items.removeElement(entry);
            for (int i = 0; i < Menu.getInstance().items.size(); i++) {
                MenuItem other = (MenuItem) Menu.getInstance().items.elementAt(i);
                this.items.addElement(new MenuItem2(other.label, null, 12001, Integer.valueOf(i)));
            }
            this.items.addElement(new MenuItem2(StringConstants.exitLabel, null, 12008, null));
            for (int i2 = 0; i2 < this.items.size(); i2++) {
                MenuItem2 item = (MenuItem2) this.items.elementAt(i2);
                // Labels wider than itemWidth - 8 (52 pixels at the width of 60 set in setItems)
                // are wrapped into several lines for paint.
                if (BitmapFont.boldLargeFont.measureWidth(item.text) > this.itemWidth - 8) {
                    item.labels = BitmapFont.boldLargeFont.wrapLines(item.text, this.itemWidth - 8);
                }
            }
            maxScrollOffset = (this.items.size() * this.itemWidth) - GameScreen.screenWidth;
            // Centres the selected item on screen, for example selected 3, width 60 and screen 240
            // give 180 + 60 - 120 = 120, which is then clamped to the range 0 to maxScrollOffset.
            targetScroll = ((this.selected * this.itemWidth) + this.itemWidth) - (GameScreen.screenWidth / 2);
            if (targetScroll > maxScrollOffset) {
                targetScroll = maxScrollOffset;
            }
            if (targetScroll < 0) {
                targetScroll = 0;
            }
            // At the first or the last item the drawn offset jumps straight to the target instead
            // of easing towards it.
            if (this.selected == this.items.size() - 1 || this.selected == 0) {
                scrollOffset = targetScroll;
            }
        }
    }

    static {
        // initStrings has to run first, because both image names are assigned there before the
        // images are loaded once for the class.
        initStrings();
        normalImage = GameScreen.loadImage(normalImageName);
        selectedImage = GameScreen.loadImage(selectedImageName);
    }

    public ScrollMenu() {
        this.defaultItem = new MenuItem2(StringConstants.emptyLabel, 0);
        this.backItem = null;
        if (!GameScreen.hasPointer) {
            // The back button sits 71 pixels in from the right edge, with its top one pixel above
            // the bottom button bar.
            this.backItem = new MenuItem2(StringConstants.backLabel, 0, GameScreen.screenWidth - 71, (GameScreen.screenHeight - BaseScreen.buttonHeight) + 1);
        }
        this.pendingItem = null;
        this.touchHistory = new int[3];
    }

    public final void selectFirst() {
        // Without a pointer, or with no items, the current selection is left as it is.
        if (GameScreen.hasPointer && this.items != null && this.items.size() > 0) {
            this.selected = 0;
        }
    }

    public final void paint(ScaledGraphics g) {
        try {
            // The translation goes back to the origin first, then shifts left by scrollOffset, so
            // every item at left + i * itemWidth scrolls together.
            g.translate(-g.getOriginX(), -g.getOriginY());
            g.translate(-scrollOffset, 0);
            if (GameScreen.hasPointer) {
                for (int i = 0; i < this.items.size(); i++) {
                    if (i == this.selected) {
                        g.drawImageAt(selectedImage, this.left + (i * this.itemWidth) + 1, this.itemsY + 1, 0);
                    } else {
                        g.drawImageAt(normalImage, this.left + (i * this.itemWidth) + 1, this.itemsY + 1, 0);
                    }
                    String[] lines = ((MenuItem2) this.items.elementAt(i)).labels;
                    if (lines == null) {
                        lines = new String[]{((MenuItem2) this.items.elementAt(i)).text};
                    }
                    // Centres the label lines vertically at 14 pixels each, for example
                    // panelHeight 60 with two lines starts at itemsY + 16 + 1.
                    int startY = (this.itemsY + ((this.panelHeight - (lines.length * 14)) / 2)) + 1;
                    for (int j = 0; j < lines.length; j++) {
                        // In selection mode, labels that are Menu options blink: on frames 6 to 9
                        // of every 10 they switch to the small italic font.
                        if (World.selectionMode) {
                            if (Menu.getInstance().containsOption(lines[j])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    // The x position is the centre of the item cell, moved 2
                                    // pixels to the left.
                                    BitmapFont.italicSmallFont.drawText(g, lines[j], this.left + (i * this.itemWidth) + (this.itemWidth / 2) + -2, startY + (j * 14), 2);
                                } else {
                                    BitmapFont.boldLargeFont.drawText(g, lines[j], this.left + (i * this.itemWidth) + (this.itemWidth / 2) + -2, startY + (j * 14), 2);
                                }
                            } else {
                                BitmapFont.boldLargeFont.drawText(g, lines[j], this.left + (i * this.itemWidth) + (this.itemWidth / 2) + -2, startY + (j * 14), 2);
                            }
                        } else {
                            BitmapFont.boldLargeFont.drawText(g, lines[j], this.left + (i * this.itemWidth) + (this.itemWidth / 2) + -2, startY + (j * 14), 2);
                        }
                    }
                }
            } else {
                for (int i2 = 0; i2 < this.items.size(); i2++) {
                    if (i2 == this.selected) {
                        g.drawImageAt(selectedImage, this.left + (i2 * this.itemWidth) + 1, (this.itemsY + 1) - 23, 0);
                    } else {
                        g.drawImageAt(normalImage, this.left + (i2 * this.itemWidth) + 1, (this.itemsY + 1) - 23, 0);
                    }
                    String[] lines2 = ((MenuItem2) this.items.elementAt(i2)).labels;
                    if (lines2 == null) {
                        lines2 = new String[]{((MenuItem2) this.items.elementAt(i2)).text};
                    }
                    int startY2 = ((this.itemsY + ((this.panelHeight - (lines2.length * 14)) / 2)) + 1) - 23;
                    for (int j2 = 0; j2 < lines2.length; j2++) {
                        if (World.selectionMode) {
                            if (Menu.getInstance().containsOption(lines2[j2])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    BitmapFont.italicSmallFont.drawText(g, lines2[j2], this.left + (i2 * this.itemWidth) + (this.itemWidth / 2) + -2, startY2 + (j2 * 14), 2);
                                } else {
                                    BitmapFont.boldLargeFont.drawText(g, lines2[j2], this.left + (i2 * this.itemWidth) + (this.itemWidth / 2) + -2, startY2 + (j2 * 14), 2);
                                }
                            } else {
                                BitmapFont.boldLargeFont.drawText(g, lines2[j2], this.left + (i2 * this.itemWidth) + (this.itemWidth / 2) + -2, startY2 + (j2 * 14), 2);
                            }
                        } else {
                            BitmapFont.boldLargeFont.drawText(g, lines2[j2], this.left + (i2 * this.itemWidth) + (this.itemWidth / 2) + -2, startY2 + (j2 * 14), 2);
                        }
                    }
                }
            }
            // The translation is reset again, so later drawing is not shifted. An exception
            // anywhere in this block silently ends the strip's drawing for this frame.
            g.translate(-g.getOriginX(), -g.getOriginY());
        } catch (Exception e) {
        }
    }

    public final void update() {
        // Does nothing while the menu is inactive, so input is only consumed while the strip is
        // shown.
        if (this.active) {
            if (this.cooldown > 0) {
                this.cooldown = (byte) (this.cooldown - 1);
            }
            boolean dirty = false;
            // The key branches form one chain, so at most one key acts per frame. Keys 2 or 4 take
            // the else branch below and move left, wrapping to the last item.
            if (!GameScreen.keyPressed[2] && !GameScreen.keyPressed[4]) {
                if (GameScreen.keyPressed[8] || GameScreen.keyPressed[6]) {
                    dirty = true;
                    // Keys 8 or 6 move right, wrapping from the last item back to 0.
                    this.selected++;
                    if (this.selected > this.items.size() - 1) {
                        this.selected = 0;
                    }
                } else if (GameScreen.keyPressed[5]) {
                    // This pendingItem was built on the previous frame, because it is cleared and
                    // rebuilt further down. It goes to the active World handler if that handler is
                    // its listener, and to this menu's onResult otherwise.
                    if (this.pendingItem != null) {
                        if (this.pendingItem.actionId > 0) {
                            if (this.pendingItem.listener == World.getActiveHandler()) {
                                World.getActiveHandler().handleAction(this.pendingItem.actionId, this.pendingItem.actionData);
                            } else {
                                onResult(this.pendingItem.actionId, this.pendingItem.actionData);
                            }
                        }
                    } else {
                        // With no details action, key 5 closes the menu and fires the selected
                        // item two updateScroll frames later.
                        this.pauseCounter = 2;
                    }
                } else if (GameScreen.keyPressed[12]) {
                    if (this.defaultItem.actionId > 0) {
                        onResult(this.defaultItem.actionId, this.defaultItem.actionData);
                    } else {
                        this.pauseCounter = 2;
                    }
                } else if (!this.locked && (GameScreen.keyPressed[13] || BaseScreen.isButtonPressed(this.backItem))) {
                    this.active = false;
                    PopupMessage.clear();
                    if (this.notifyServerOnClose) {
                        ServerRequests.getInstance().sendByteIntTriple((byte) 1, Player.getInstance().account.profile.itemId, -1, 0);
                        this.notifyServerOnClose = false;
                    }
                }
            } else {
                dirty = true;
                this.selected--;
                if (this.selected < 0) {
                    this.selected = this.items.size() - 1;
                }
            }
            this.pendingItem = null;
            // A details item exists only in selection mode on devices without a pointer, when an
            // item is selected and its text matches a Menu item of kind 2.
            if (World.selectionMode && !GameScreen.hasPointer && this.selected != -1) {
                MenuItem2 selectedItem = (MenuItem2) this.items.elementAt(this.selected);
                MenuItem menuItem = Menu.getInstance().findItem(selectedItem.text);
                if (menuItem != null && menuItem.kind == 2) {
                    this.pendingItem = new MenuItem2(StringConstants.detailsLabel, this, 1000, menuItem);
                }
            }
            if (dirty) {
                // Same centring as in onResult, so a key move brings the new selection to the
                // middle of the screen.
                targetScroll = ((this.selected * this.itemWidth) + this.itemWidth) - (GameScreen.screenWidth / 2);
                if (targetScroll > maxScrollOffset) {
                    targetScroll = maxScrollOffset;
                }
                if (targetScroll < 0) {
                    targetScroll = 0;
                }
                if (this.selected == this.items.size() - 1 || this.selected == 0) {
                    scrollOffset = targetScroll;
                }
            }
            // A pointerDown event outside the hit box with no touch in progress closes the menu
            // without firing, once the cooldown has run out and the menu is not locked. The event
            // is consumed so nothing else acts on it.
            if (this.cooldown <= 0 && !this.locked && GameScreen.pointerDown && !GameScreen.isPointerInside(this.left, this.top, this.maxScroll, this.panelHeight) && !this.touching) {
                this.dragStart = 0;
                this.dragTicks = 0;
                this.touching = false;
                this.active = false;
                GameScreen.pointerDown = false;
                return;
            }
            if (GameScreen.pointerPressed) {
                if (!this.touching && GameScreen.isPointerInside(this.left, this.top, this.maxScroll, this.panelHeight)) {
                    // Filling the history with the current x makes the first drag delta 0.
                    for (int i = 0; i < this.touchHistory.length; i++) {
                        this.touchHistory[i] = GameScreen.pointerX;
                    }
                    this.dragStart = GameScreen.pointerX;
                    this.touching = true;
                    // A touch that lands on a moving strip only stops the fling; wasDragging keeps
                    // that touch from selecting or flinging.
                    this.wasDragging = this.flingVelocity != 0;
                    this.flingVelocity = 0;
                } else if (this.touching) {
                    this.dragTicks++;
                    // A hold of more than 5 frames with the pointer exactly at its start selects
                    // the item under it. For example targetScroll 120, x 100 and left 1 give 219 /
                    // 60 = 3; dragStart -1000 then keeps this from repeating.
                    if (this.dragTicks > 5 && this.dragStart == GameScreen.pointerX && !this.wasDragging) {
                        this.dragStart = -1000;
                        this.selected = (targetScroll + GameScreen.pointerX) - this.left;
                        this.selected /= this.itemWidth;
                    }
                    int delta = GameScreen.pointerX - this.touchHistory[0];
                    // Any movement during the touch drops the selection, so a drag never fires an
                    // item.
                    if (delta != 0 && this.selected != -1) {
                        this.selected = -1;
                    }
                    for (int i2 = this.touchHistory.length - 1; i2 > 0; i2--) {
                        this.touchHistory[i2] = this.touchHistory[i2 - 1];
                    }
                    this.touchHistory[0] = GameScreen.pointerX;
                    // The target follows the finger inside its clamp, while the drawn offset
                    // follows without a clamp so the strip can be pulled past either end.
                    targetScroll -= delta;
                    if (targetScroll < 0) {
                        targetScroll = 0;
                    }
                    if (targetScroll > maxScrollOffset) {
                        targetScroll = maxScrollOffset;
                    }
                    // Dragging past either end moves at half speed.
                    if (scrollOffset < 0 || scrollOffset > maxScrollOffset) {
                        delta /= 2;
                    }
                    scrollOffset -= delta;
                }
            }
            if (GameScreen.pointerDown && this.touching) {
                int delta2 = GameScreen.pointerX - this.touchHistory[0];
                GameScreen.pointerDown = false;
                // Counts as a tap when the pointer moved less than 20 pixels since the last sample
                // and since the start, on a strip that was not flinging. The target snaps to the
                // drawn offset, so the index is computed from what is on screen, and the item
                // fires ten frames later.
                if (TrigMath.abs(delta2) < 20 && TrigMath.abs(GameScreen.pointerX - this.dragStart) < 20 && !this.wasDragging) {
                    this.flingVelocity = 0;
                    targetScroll = scrollOffset;
                    this.dragStart = -1000;
                    this.selected = (targetScroll + GameScreen.pointerX) - this.left;
                    this.selected /= this.itemWidth;
                    // released past the last entry (beside the list or over its overscroll): no entry
                    if (this.selected >= this.items.size()) {
                        this.selected = -1;
                    }
                    this.dragTicks = 0;
                    this.pauseCounter = 10;
                } else if (this.selected != -1 && this.dragTicks > 5) {
                    this.dragTicks = 0;
                    this.pauseCounter = 1;
                } else if (this.selected == -1 && !this.wasDragging) {
                    // If the strip was let go while overscrolled, the target goes to the nearest
                    // end and easing pulls the strip back.
                    if (scrollOffset < 0) {
                        targetScroll = 0;
                    } else if (scrollOffset > maxScrollOffset) {
                        targetScroll = maxScrollOffset;
                    } else {
                        int step;
                        // The sum telescopes to pointerX - touchHistory[2], which is the movement
                        // over the last three samples.
                        int speed = (GameScreen.pointerX - this.touchHistory[0]) + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
                        if (speed > 10) {
                            step = 10;
                        } else if (speed < -10) {
                            step = -10;
                        } else {
                            step = 0;
                        }
                        // The sign is flipped because dragging right scrolls back. For example, 30
                        // pixels to the right gives step 10 and flingVelocity -1000, which moves
                        // the target 10 pixels left per frame at first.
                        this.flingVelocity = -step;
                        this.flingVelocity = 100 * this.flingVelocity;
                    }
                }
                this.touching = false;
                this.dragTicks = 0;
                GameScreen.pointerDown = false;
            }
            // The keys are cleared on every active frame, so a press acts only once.
            GameScreen.resetKeys();
            GameScreen.clearKeyHeld();
        }
    }

    public final void setItems(SyncVector items) {
        this.locked = false;
        this.notifyServerOnClose = false;
        SpeechBubble.current = null;
        PopupMessage.clear();
        // An empty list is ignored: the previous items and the active state stay, though locked,
        // notifyServerOnClose, the speech bubble and the popup have already been reset.
        if (items.size() != 0) {
            this.items = items;
            this.itemWidth = 60;
            this.panelHeight = 60;
            for (int i = 0; i < items.size(); i++) {
                MenuItem2 item = (MenuItem2) items.elementAt(i);
                if (BitmapFont.boldLargeFont.measureWidth(item.text) > this.itemWidth - 8) {
                    item.labels = BitmapFont.boldLargeFont.wrapLines(item.text, this.itemWidth - 8);
                }
            }
            // Centres the strip on screen, for example 3 items on a 240-pixel screen give (240 -
            // 180) / 2 = 30. A strip as wide as the screen or wider starts at x 1.
            this.left = (GameScreen.screenWidth - (items.size() * this.itemWidth)) / 2;
            if (this.left <= 0) {
                this.left = 1;
            }
            // Places the panel just above the header band; on devices with a pointer it sits 3
            // pixels higher.
            this.top = (GameScreen.screenHeight - this.panelHeight) - (PanelPainter.headerHeight + 1);
            if (GameScreen.hasPointer) {
                this.top -= 3;
            }
            this.itemsY = this.top;
            this.active = true;
            this.selected = 0;
            maxScrollOffset = (this.items.size() * this.itemWidth) - GameScreen.screenWidth;
            // Clamped so that a strip narrower than the screen cannot scroll.
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
            targetScroll = 0;
            scrollOffset = 0;
            decayFrames = 50;
            this.maxScroll = (items.size() * this.itemWidth) - 1;
            if (this.maxScroll > GameScreen.screenWidth - 2) {
                this.maxScroll = GameScreen.screenWidth - 2;
            }
            if (GameScreen.hasPointer) {
                // Devices with a pointer start with no selection, and key devices start on the
                // first item.
                this.selected = -1;
            }
        }
    }

    public final void updateScroll() {
        if (this.flingVelocity != 0 && !this.touching) {
            // Mid-range the drawn offset jumps with the target. At an end the target is clamped
            // and easing takes over the drawn offset. For example 1000 decays through 900, 810 and
            // 729, moving 10, 9, 8 and 7 pixels, and stops once the magnitude is below 100.
            targetScroll += this.flingVelocity / 100;
            if (targetScroll < 0) {
                targetScroll = 0;
            } else if (targetScroll > maxScrollOffset) {
                targetScroll = maxScrollOffset;
            } else {
                scrollOffset = targetScroll;
            }
            this.flingVelocity = ((this.flingVelocity * 9) / 10);
            if (this.flingVelocity < 100 && this.flingVelocity > -100) {
                this.flingVelocity = 0;
            }
        }
        // Ease the drawn offset towards the target in 1/16 steps, carrying the remainder.
        if (scrollOffset != targetScroll && !this.touching) {
            // For example a gap of 10 gives force 40: the offset moves 2 and 8 is carried. A gap
            // of 8 then gives 32 + 8 = 40, another 2 pixels, so each frame closes roughly a
            // quarter of the gap.
            this.springForce = (targetScroll - scrollOffset) << 2;
            this.velocityRemainder += this.springForce;
            scrollOffset += this.velocityRemainder >> 4;
            this.velocityRemainder &= 15;
        }
        if (this.itemsY > this.top) {
            // Halves the gap to top each frame, moving at least 1 pixel: a gap of 20 closes in
            // steps of 10, 5, 2, 1, 1 and 1.
            int i = (this.itemsY - this.top) >> 1;
            if (i <= 0) {
                i = 1;
            }
            this.itemsY -= i;
        }
        if (decayFrames != 0) {
            decayFrames >>= 1;
            if (decayFrames < 0) {
                decayFrames = 0;
            }
        }
        // Clears World.selectionMode on each counting frame. At zero the menu closes and fires the
        // selected item; a selection of -1 fires nothing.
        if (this.pauseCounter > 0) {
            this.pauseCounter--;
            World.selectionMode = false;
            if (this.pauseCounter == 0) {
                this.active = false;
                if (this.selected >= 0) {
                    MenuItem2 item = (MenuItem2) this.items.elementAt(this.selected);
                    if (item != null) {
                        item.fire();
                    }
                }
            }
        }
    }
}

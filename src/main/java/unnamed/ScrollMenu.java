/*
 * Runs a horizontal strip of Buttons that can be scrolled with keys or with a pointer. setItems
 * lays out the strip and makes it active. update reads keys and pointer input once per frame,
 * moving the selection and scrollTarget. updateScroll then applies fling and easing to the shared
 * static savedScroll, which paint uses as the drawing offset, and counts pendingAction down to
 * fire the selected button. onResult rebuilds the strip from ItemStore after an entry is removed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Listener {
    /**
     * Scroll offset that is actually drawn. It eases toward scrollTarget and can move past 0 or
     * scrollMax while a drag is in progress.
     */
    private static int savedScroll;
    /**
     * Number of update frames the pointer has been held during the current drag. More than 5
     * counts as a long press.
     */
    private int dragFrames;
    private int itemStartX;
    private int itemY;
    private int itemTopY;
    private int panelHeight;
    public boolean active;
    public int selectedIndex;
    private static Image highlightImage;
    private ItemList items;
    /**
     * Last three pointer x samples, newest at index 0. The fling speed is worked out from them.
     */
    private int[] dragHistory;
    /**
     * Number of updateScroll calls left before the strip closes and fires the selected button. 0
     * means none is pending.
     */
    private int pendingAction;
    /**
     * Pointer x when the drag began. It is set to -1000 once a press has been handled, so the
     * release is not seen as a tap as well.
     */
    private int dragStart;
    private static Image normalImage;
    /**
     * Command for the selected store entry, built again each update. The select key runs the one
     * built on the update before.
     */
    private Button pendingCommand;
    public boolean commandSent;
    /**
     * Scroll position that input asks for, kept between 0 and scrollMax.
     */
    private static int scrollTarget;
    /**
     * Holds the remainder below 1/16 that is carried between easing steps.
     */
    private int scrollAccum;
    /**
     * Fling speed in hundredths of a pixel per frame.
     */
    private int flingVelocity;
    private int scrollDelta;
    private int itemWidth;
    private boolean wasFlinging;
    /**
     * Set to 50 by setItems and halved on each updateScroll call, reaching 0 after six calls.
     */
    private static int scrollVelocity;
    private Button menuCommand;
    private boolean dragging;
    private static String normalImageName;
    /**
     * While true, the strip cannot be closed by the close key or by tapping outside it.
     */
    boolean locked;
    /**
     * Width of the touch rectangle: the strip width minus 1, at most screenWidth - 2.
     */
    private int maxDragPos;
    private static int scrollMax;
    /**
     * Counts down once per update. Tapping outside closes the strip only after it reaches 0.
     */
    public byte cooldown;
    private Button cancelCommand;
    private static String highlightImageName;

    /**
     * For action 1000 with a StoredItem: removes that item from ItemStore and rebuilds the strip.
     * Each remaining entry becomes a Button with action 12001 and its index as data, and a final
     * Button with action 12008 is added at the end. The outer loop adds the entries; once they run
     * out it appends the final button and runs the inner loop, which wraps long labels and
     * recomputes the scroll.
     */
    @Override
    public final void onResult(int action, Object data) {
  
        if(action == 1000) {
            StoredItem removed = (StoredItem)data;
            this.items.removeAllElements();
            ItemStore.getInstance().removeItem(removed.key);
            ItemStore.getInstance().entries.removeElement(removed);
            int index = 0;

            while(true) {
                if(index >= ItemStore.getInstance().entries.size()) {
                    // Each entry has been added, so the closing button goes last, after all
                    // entries.
                    this.items.addElement(new Button(Resources.lastItemLabel, (Listener)null, 12008, (Object)null));
                    index = 0;

                    while(true) {
                        if(index >= this.items.size()) {
                            // Unlike setItems, this value is not clamped at 0, so a strip narrower
                            // than the screen gives a negative scrollMax here.
                            scrollMax = this.items.size() * this.itemWidth - GameState.screenWidth;

                            // Centers the scroll on the kept selection. Example: screen 240, index
                            // 3, width 60 gives 180 + 60 - 120 = 120, then clamped.
                            if((scrollTarget = this.selectedIndex * this.itemWidth + this.itemWidth - GameState.screenWidth / 2) > scrollMax) {
                                scrollTarget = scrollMax;
                            }

                            if(scrollTarget < 0) {
                                scrollTarget = 0;
                            }

                            // At either end the drawn offset jumps straight to the target instead
                            // of easing toward it.
                            if(this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                                savedScroll = scrollTarget;
                            }
                            break;
                        }

                        Button button;
                        // Labels wider than the item width minus 8 are split into lines and stored
                        // in options, which paint draws in place of text.
                        if(Fonts.fontTimer.measureWidth((button = (Button)this.items.elementAt(index)).text) > this.itemWidth - 8) {
                            button.options = Fonts.fontTimer.splitLines(button.text, this.itemWidth - 8);
                        }

                        ++index;
                    }
                    break;
                }

                StoredItem entry = (StoredItem)ItemStore.getInstance().entries.elementAt(index);
                Button entryButton;
                ItemList list = this.items;
                // The Integer data holds the entry's position in ItemStore.entries at the time of
                // the rebuild.
                entryButton = new Button(entry.key, (Listener)null, 12001, Integer.valueOf(index));
                list.addElement(entryButton);
                ++index;
            }
        }
    }

    /**
     * Only applies in pointer mode, where setItems leaves no item selected.
     */
    public final void selectFirst() {
        if(GameState.hasPointer && this.items != null && this.items.size() > 0) {
            this.selectedIndex = 0;
        }

    }

    /**
     * Resets the translation to the screen origin, then shifts left by savedScroll. Both layouts
     * are the same except that keypad mode draws 23 pixels higher. Exceptions thrown while drawing
     * are caught and dropped.
     */
    public final void paint(Graphics graphics) {
   
        try {
            // Cancels any translation left by earlier drawing, so the scroll shift starts from the
            // screen origin.
            graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
            graphics.translate(-savedScroll, 0);
            int index;
            int textY;
            if(GameState.hasPointer) {
                for(index = 0; index < this.items.size(); ++index) {
                    if(index == this.selectedIndex) {
                        graphics.drawImage(highlightImage, this.itemStartX + index * this.itemWidth + 1, this.itemTopY + 1, 0);
                    } else {
                        graphics.drawImage(normalImage, this.itemStartX + index * this.itemWidth + 1, this.itemTopY + 1, 0);
                    }

                    String[] lines;
                    if((lines = ((Button)this.items.elementAt(index)).options) == null) {
                        lines = new String[]{((Button)this.items.elementAt(index)).text};
                    }

                    // Centers the label lines in the panel at 14 pixels per line. Example: 2 lines
                    // gives (60 - 28) / 2 + 1 = 17 below itemTopY.
                    textY = this.itemTopY + (this.panelHeight - lines.length * 14) / 2 + 1;

                    for(int line = 0; line < lines.length; ++line) {
                        // While the menu is open, lines that name an item in ItemStore blink: the
                        // hint font is used when frameCounter % 10 is 6 to 9, and the timer font
                        // otherwise.
                        if(World.menuOpen) {
                            if(ItemStore.getInstance().containsItem(lines[line])) {
                                if(GameState.frameCounter % 10 > 5) {
                                    Fonts.fontHint.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                                } else {
                                    Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                                }
                            } else {
                                Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                            }
                        } else {
                            Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        }
                    }
                }
            } else {
                // Keypad layout: same drawing as above, shifted 23 pixels up.
                for(index = 0; index < this.items.size(); ++index) {
                    if(index == this.selectedIndex) {
                        graphics.drawImage(highlightImage, this.itemStartX + index * this.itemWidth + 1, this.itemTopY + 1 - 23, 0);
                    } else {
                        graphics.drawImage(normalImage, this.itemStartX + index * this.itemWidth + 1, this.itemTopY + 1 - 23, 0);
                    }

                    String[] lines;
                    if((lines = ((Button)this.items.elementAt(index)).options) == null) {
                        lines = new String[]{((Button)this.items.elementAt(index)).text};
                    }

                    textY = this.itemTopY + (this.panelHeight - lines.length * 14) / 2 + 1 - 23;

                    for(int line = 0; line < lines.length; ++line) {
                        if(World.menuOpen) {
                            if(ItemStore.getInstance().containsItem(lines[line])) {
                                if(GameState.frameCounter % 10 > 5) {
                                    Fonts.fontHint.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                                } else {
                                    Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                                }
                            } else {
                                Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                            }
                        } else {
                            Fonts.fontTimer.drawString(graphics, lines[line], this.itemStartX + index * this.itemWidth + this.itemWidth / 2 - 2, textY + line * 14, 2);
                        }
                    }
                }
            }

            graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        } catch (Exception exception) {
        }

    }

    /**
     * Does nothing unless active. Keys are checked in a fixed order, so only one key action runs
     * per frame: previous, next, select, cancel, then close. After that come the pointer checks:
     * tap outside, drag and release. Key and held states are cleared at the end of every active
     * frame.
     */
    public final void update() {
        if(this.active) {
            if(this.cooldown > 0) {
                --this.cooldown;
            }

            boolean moved = false;
            // Keys 2 and 4 move back and keys 8 and 6 move forward. Both wrap around the ends of
            // the list.
            if(!GameState.keys[2] && !GameState.keys[4]) {
                if(!GameState.keys[8] && !GameState.keys[6]) {
                    if(GameState.keys[5]) {
                        // The select key runs the entry command if there is one. Otherwise it
                        // schedules the selected button to fire after two updateScroll calls.
                        if(this.pendingCommand != null) {
                            if(this.pendingCommand.actionId > 0) {
                                // The command goes to the world's active listener when it belongs
                                // to it. Otherwise this menu handles it through onResult.
                                if(this.pendingCommand.listener == World.activeListener()) {
                                    World.activeListener().handleResult(this.pendingCommand.actionId, this.pendingCommand.actionData);
                                } else {
                                    this.onResult(this.pendingCommand.actionId, this.pendingCommand.actionData);
                                }
                            }
                        } else {
                            this.pendingAction = 2;
                        }
                    } else if(GameState.keys[12]) {
                        if(this.cancelCommand.actionId > 0) {
                            this.onResult(this.cancelCommand.actionId, this.cancelCommand.actionData);
                        } else {
                            this.pendingAction = 2;
                        }
                    } else if(!this.locked && (GameState.keys[13] || BaseScreen.checkButtonPress(this.menuCommand))) {
                        this.active = false;
                        Messages.clear();
                        if(this.commandSent) {
                            NetworkClient.getInstance().sendFourBytes((byte)1, Player.getInstance().state.info.id, -1, 0);
                            this.commandSent = false;
                        }
                    }
                } else {
                    moved = true;
                    ++this.selectedIndex;
                    if(this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = 0;
                    }
                }
            } else {
                moved = true;
                --this.selectedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }

            // Rebuilt after key handling, so the select key acts on the command from the previous
            // frame.
            this.pendingCommand = null;
            StoredItem entry;
            // Built only in keypad mode while the menu is open, and only for store entries of type
            // 2. Running it reaches onResult with action 1000.
            if(World.menuOpen && !GameState.hasPointer && this.selectedIndex != -1) {
                Button selected = (Button)this.items.elementAt(this.selectedIndex);
                if((entry = ItemStore.getInstance().findEntry(selected.text)) != null && entry.type == 2) {
                    this.pendingCommand = new Button(Resources.detailIcon, this, 1000, entry);
                }
            }

            if(moved) {
                // Same centering as in onResult, applied only when a key moved the selection.
                if((scrollTarget = this.selectedIndex * this.itemWidth + this.itemWidth - GameState.screenWidth / 2) > scrollMax) {
                    scrollTarget = scrollMax;
                }

                if(scrollTarget < 0) {
                    scrollTarget = 0;
                }

                // Wrapping from one end to the other jumps the view at once instead of sliding
                // across the whole strip.
                if(this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                    savedScroll = scrollTarget;
                }
            }

            // A release outside the strip, when not dragging and once cooldown has run out, closes
            // the strip and uses up the release.
            if(this.cooldown <= 0 && !this.locked && GameState.pointerUp && !GameState.isPointerInRectAlt(this.itemStartX, this.itemY, this.maxDragPos, this.panelHeight) && !this.dragging) {
                this.dragStart = 0;
                this.dragFrames = 0;
                this.dragging = false;
                this.active = false;
                GameState.pointerUp = false;
                return;
            }

            if(GameState.pointerDown) {
                // A press inside the strip starts a drag. The history is filled with the current x
                // so the first frame's movement is 0.
                if(!this.dragging && GameState.isPointerInRectAlt(this.itemStartX, this.itemY, this.maxDragPos, this.panelHeight)) {
                    for(int index = 0; index < this.dragHistory.length; ++index) {
                        this.dragHistory[index] = GameState.pointerX;
                    }

                    this.dragStart = GameState.pointerX;
                    this.dragging = true;
                    // Records whether a fling was still running, so the touch that stops it is not
                    // taken as a tap or a flick.
                    this.wasFlinging = this.flingVelocity != 0;
                    this.flingVelocity = 0;
                } else if(this.dragging) {
                    ++this.dragFrames;
                    // Holding still for more than 5 frames selects the item under the pointer.
                    // Example: scrollTarget 120, pointer 100, itemStartX 1 gives 219 / 60 = item
                    // 3.
                    if(this.dragFrames > 5 && this.dragStart == GameState.pointerX && !this.wasFlinging) {
                        this.dragStart = -1000;
                        this.selectedIndex = (scrollTarget + GameState.pointerX - this.itemStartX) / this.itemWidth;
                    }

                    int delta;
                    // Any movement since the last sample clears the selection.
                    if((delta = GameState.pointerX - this.dragHistory[0]) != 0 && this.selectedIndex != -1) {
                        this.selectedIndex = -1;
                    }

                    // Shifts the samples one place older, dropping the oldest, before the newest
                    // is stored at index 0.
                    for(int index = this.dragHistory.length - 1; index > 0; --index) {
                        this.dragHistory[index] = this.dragHistory[index - 1];
                    }

                    this.dragHistory[0] = GameState.pointerX;
                    // The target stays clamped, but savedScroll below follows the finger and may
                    // go past the ends.
                    if((scrollTarget -= delta) < 0) {
                        scrollTarget = 0;
                    }

                    if(scrollTarget > scrollMax) {
                        scrollTarget = scrollMax;
                    }

                    // Dragging past either end moves at half speed
                    if(savedScroll < 0 || savedScroll > scrollMax) {
                        delta /= 2;
                    }

                    savedScroll -= delta;
                }
            }

            // Handles the end of a drag. A small movement that did not stop a fling is a tap. A
            // long press with a selection fires it. Anything else either snaps back from
            // overscroll or starts a fling.
            if(GameState.pointerUp && this.dragging) {
                int delta = GameState.pointerX - this.dragHistory[0];
                GameState.pointerUp = false;
                // Both the movement in the last frame and the total movement since the press must
                // be under 20 pixels.
                if(MathUtil.abs(delta) < 20 && MathUtil.abs(GameState.pointerX - this.dragStart) < 20 && !this.wasFlinging) {
                    this.flingVelocity = 0;
                    scrollTarget = savedScroll;
                    this.dragStart = -1000;
                    // Uses the drawn offset, so the hit matches what is on screen. A position past
                    // the last item selects nothing.
                    this.selectedIndex = (scrollTarget + GameState.pointerX - this.itemStartX) / this.itemWidth;
                    if(this.selectedIndex >= this.items.size()) {
                        this.selectedIndex = -1;
                    }
                    this.dragFrames = 0;
                    this.pendingAction = 10;
                } else if(this.selectedIndex != -1 && this.dragFrames > 5) {
                    this.dragFrames = 0;
                    this.pendingAction = 1;
                } else if(this.selectedIndex == -1 && !this.wasFlinging) {
                    if(savedScroll < 0) {
                        scrollTarget = 0;
                    } else if(savedScroll > scrollMax) {
                        scrollTarget = scrollMax;
                    } else {
                        // The three terms add up to pointerX minus the oldest sample. Movements
                        // over 10 pixels are capped at 10, and smaller ones give no fling.
                        delta = GameState.pointerX - this.dragHistory[0] + (this.dragHistory[0] - this.dragHistory[1]) + (this.dragHistory[1] - this.dragHistory[2]);
                        if(delta > 10) {
                            delta = 10;
                        } else if(delta < -10) {
                            delta = -10;
                        } else {
                            delta = 0;
                        }

                        // The sign is flipped because dragging right moves the scroll toward 0.
                        // Example: delta 10 gives -1000, which is -10 pixels on the first frame.
                        this.flingVelocity = -delta * 100;
                    }
                }

                this.dragging = false;
                this.dragFrames = 0;
                GameState.pointerUp = false;
            }

            GameState.resetKeyStates();
            GameState.clearKeyHeld();
        }
    }

    /**
     * An empty list only resets the flags and dialog state, and keeps the previous items.
     * Otherwise it lays out 60 by 60 items, wraps long labels, and resets the scroll. It selects
     * item 0 in keypad mode and nothing in pointer mode.
     */
    public final void setItems(ItemList newItems) {
        this.locked = false;
        this.commandSent = false;
        Dialog.current = null;
        Messages.clear();
        if(newItems.size() != 0) {
            this.items = newItems;
            this.itemWidth = 60;
            this.panelHeight = 60;

            int index;
            for(index = 0; index < newItems.size(); ++index) {
                Button button;
                if(Fonts.fontTimer.measureWidth((button = (Button)newItems.elementAt(index)).text) > this.itemWidth - 8) {
                    button.options = Fonts.fontTimer.splitLines(button.text, this.itemWidth - 8);
                }
            }

            // Centers the strip. Example: screen 240 with 3 items gives (240 - 180) / 2 = 30. A
            // strip wider than the screen starts at 1.
            this.itemStartX = (GameState.screenWidth - newItems.size() * this.itemWidth) / 2;
            if(this.itemStartX <= 0) {
                this.itemStartX = 1;
            }

            // Places the panel above the bottom text row. Pointer mode raises it 3 more pixels.
            this.itemY = (GameState.screenHeight - this.panelHeight - (Painter.rowHeight + 1));
            if(GameState.hasPointer) {
                this.itemY -= 3;
            }

            this.itemTopY = this.itemY;
            this.active = true;
            this.selectedIndex = 0;
            scrollMax = this.items.size() * this.itemWidth - GameState.screenWidth;
            if(scrollMax < 0) {
                scrollMax = 0;
            }

            scrollTarget = 0;
            savedScroll = 0;
            scrollVelocity = 50;
            // Example: 3 items gives 179. 5 items on a 240 screen gives 299, capped to 238.
            this.maxDragPos = newItems.size() * this.itemWidth - 1;
            if(this.maxDragPos > GameState.screenWidth - 2) {
                this.maxDragPos = GameState.screenWidth - 2;
            }

            if(GameState.hasPointer) {
                this.selectedIndex = -1;
            }

        }
    }

    /**
     * Call once per frame after update. The steps run in order: fling, easing, panel slide-in,
     * scrollVelocity decay, then the pendingAction countdown.
     */
    public final void updateScroll() {

        // The fling moves the target. The drawn offset follows it directly while in range, and
        // eases in once the fling reaches a clamped end.
        if(this.flingVelocity != 0 && !this.dragging) {
            scrollTarget += this.flingVelocity / 100;
            if(scrollTarget < 0) {
                scrollTarget = 0;
            } else if(scrollTarget > scrollMax) {
                scrollTarget = scrollMax;
            } else {
                savedScroll = scrollTarget;
            }

            // Slows the fling by a tenth each frame and stops it below one pixel per frame.
            // Example: 1000, 900, 810, and so on.
            this.flingVelocity = this.flingVelocity * 9 / 10;
            if(this.flingVelocity < 100 && this.flingVelocity > -100) {
                this.flingVelocity = 0;
            }
        }

        // Eases the drawn scroll position toward the target in 1/16 steps
        if(savedScroll != scrollTarget && !this.dragging) {
            // Moves about a quarter of the gap each frame. Example: gap 100 gives 400 >> 4 = 25.
            // Next, gap 75 gives 300 >> 4 = 18, and 12 is kept for later steps.
            this.scrollDelta = scrollTarget - savedScroll << 2;
            this.scrollAccum += this.scrollDelta;
            savedScroll += this.scrollAccum >> 4;
            this.scrollAccum &= 15;
        }

        // Slides the panel up to itemY by half the remaining gap, at least 1 pixel. Example: 10,
        // 5, 3, 2, 1, 0.
        if(this.itemTopY > this.itemY) {
            int step;
            if((step = this.itemTopY - this.itemY >> 1) <= 0) {
                step = 1;
            }

            this.itemTopY -= step;
        }

        // A negative value stays negative when shifted right, so it is set to 0.
        if(scrollVelocity != 0 && (scrollVelocity >>= 1) < 0) {
            scrollVelocity = 0;
        }

        // Each call keeps the menu closed. On the last count the strip goes inactive and the
        // selected button fires, if one is selected. Example: a tap sets 10, so the button fires
        // on the 10th call.
        if(this.pendingAction > 0) {
            --this.pendingAction;
            World.menuOpen = false;
            if(this.pendingAction == 0) {
                this.active = false;
                Button selected;
                if(this.selectedIndex >= 0 && (selected = (Button)this.items.elementAt(this.selectedIndex)) != null) {
                    selected.fire();
                }
            }
        }

    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int index;
        for(index = 0; index < length; ++index) {
            byte value = data[index];
            decoded[index] = (byte)((((value & 255) ^ index * 13 & 255) ^ key[(index * 7 + 3) & 15] & 255) - (key[index & 15] & 255) & 255);
        }

        // The checksum is a base-31 hash kept to 16 bits. It must equal the last two bytes read in
        // big-endian order.
        int checksum = 0;

        for(int position = 0; position < length; ++position) {
            checksum = checksum * 31 + (decoded[position] & 255) & '\uffff';
        }

        // A bad checksum or a failed UTF-8 conversion gives an empty string instead of an
        // exception.
        if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception exception) {
                return "";
            }
        }
    }

    /**
     * Must run before the static block loads the images, because it fills in the two names they
     * use.
     */
    private static void initStrings() {
        normalImageName = decodeString(new byte[]{});
        highlightImageName = decodeString(new byte[]{});
    }

    /**
     * Keypad mode adds a close button near the bottom right of the screen. Pointer mode has none.
     */
    public ScrollMenu() {
        this.cancelCommand = new Button(Resources.cancelIcon, 0);
        this.menuCommand = GameState.hasPointer ? null : new Button(Resources.scrollIcon, 0, GameState.screenWidth - 71, GameState.screenHeight - BaseScreen.buttonRowHeight + 1);
        this.pendingCommand = null;
        // Three samples are needed because the fling calculation reads indexes 0 to 2.
        this.dragHistory = new int[3];
    }

    static {
        // The names are set first, then both images are loaded once for every instance.
        initStrings();
        normalImage = GameState.loadImage(normalImageName);
        highlightImage = GameState.loadImage(highlightImageName);
    }
}

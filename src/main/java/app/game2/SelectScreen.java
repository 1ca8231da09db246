/*
 * A three-row selection screen. Row 0 is a text field, row 1 picks a page (type) and row 2 picks
 * an item within that page. Keypad input moves between rows and cycles values in handleInput. On
 * touch devices two MenuItem2 buttons do the same through onResult, which also handles confirm
 * (8000: send the text, page and item code via MessageSender) and back (8001). paintHud draws
 * three layered sprites chosen from small lookup tables by the current page and item. The
 * selection state is static, shared through the singleton that getInstance builds.
 */
package app.game2;

public final class SelectScreen extends BaseScreen implements ResultCallback {
    private static SelectScreen instance;
    private static int[] typeIndices;
    /**
     * pageIndices and typeIndices each have two entries, indexed by selectedPage; they give the
     * sprite numbers drawn as the slot and weapon layers.
     */
    private static int[] pageIndices = new int[]{9, 0};
    private int focusRow = 0;
    /**
     * itemTable[page][item] is both the sprite drawn as the item layer and the code sent on
     * confirm. Example: page 1, item 2 gives 4.
     */
    private static int[][] itemTable = new int[][]{{11, 12, 13, 14}, {2, 3, 4, 5}};
    /**
     * 0 is the text field, 1 the page choice, 2 the item choice; key movement wraps over
     * rowLabels.length.
     */
    private static int selectedRow;
    private static int itemIndex;
    private static int selectedPage;
    private static TextInputField menu;
    private MenuItem2 prevButton;
    private MenuItem2 nextButton;

    static {
        typeIndices = new int[]{10, 1};
    }

    /**
     * On 128-wide screens the view is 128x120 at the top; otherwise it is 170x190, centered
     * horizontally and offset against a 220-pixel height. Example: on a 240x320 screen, viewX =
     * (240 - 170) / 2 = 35 and viewY = (320 - 220) / 2 = 50.
     */
    public SelectScreen() {
        if (MainCanvas.screenWidth == 128) {
            GameState.setViewport(128, 120);
            GameState.viewX = (MainCanvas.screenWidth - 128) / 2;
            GameState.viewY = 0;
        } else {
            GameState.setViewport(170, 190);
            GameState.viewX = (MainCanvas.screenWidth - 170) / 2;
            GameState.viewY = (MainCanvas.screenHeight - 220) / 2;
        }

        selectedPage = 1;
        menu = new TextInputField();
        menu.title = StringConstants.menuTitle;
        menu.width = 100;
        menu.x = GameState.viewX + 45;
        // This second assignment replaces the first and centers the field at the 100 width.
        // Narrowing to 60 afterwards is recentered later in paintHud.
        menu.x = GameState.viewX + GameState.viewWidth / 2 - menu.width / 2;
        menu.y = GameState.viewY + 62;
        if (MainCanvas.screenWidth == 128) {
            menu.width = 60;
        }

        menu.height = 26;
        menu.focused = true;
        menu.setInputMode(0);
        selectedPage = 1;
        itemIndex = 0;
        // Passing this as the listener routes actions 8000 to 8003 to onResult.
        this.centerButton = new MenuItem2(StringConstants.centerLabel, this, 8000, null);
        this.leftButton = new MenuItem2(StringConstants.leftLabel, this, 8001, null);
        // The two touch buttons are centered horizontally, stacked at viewY + 100 and viewY + 140.
        this.prevButton = new MenuItem2("", this, 8002, null, GameState.viewX + GameState.viewWidth / 2 - BaseScreen.buttonWidth / 2, GameState.viewY + 70 + 30);
        this.nextButton = new MenuItem2("", this, 8003, null, GameState.viewX + GameState.viewWidth / 2 - BaseScreen.buttonWidth / 2, GameState.viewY + 70 + 70);
        // The right soft button is the text field's cursorTimer item; handleInput removes it while
        // row 1 is selected and restores it on row 0.
        this.rightButton = menu.cursorTimer;
    }

    @Override
    public final void handleInput() {
        // Flags 2 and 8 move up and down with wraparound. Example: with three row labels, moving
        // up from row 0 goes to row 2.
        if (MainCanvas.keyPressedFlags[2]) {
            --selectedRow;
            if (selectedRow < 0) {
                selectedRow = StringConstants.rowLabels.length - 1;
            }
        }

        if (MainCanvas.keyPressedFlags[8]) {
            ++selectedRow;
            if (selectedRow >= StringConstants.rowLabels.length) {
                selectedRow = 0;
            }
        }

        // The text field is ticked only while its row is selected.
        if (selectedRow == 0) {
            this.rightButton = menu.cursorTimer;
            menu.tick();
        }

        if (selectedRow == 1) {
            // Flags 4 and 6 cycle the page over typeNames.length, wrapping at both ends.
            if (MainCanvas.keyPressedFlags[4]) {
                --selectedPage;
                if (selectedPage < 0) {
                    selectedPage = StringConstants.typeNames.length - 1;
                }
            }

            if (MainCanvas.keyPressedFlags[6]) {
                ++selectedPage;
                if (selectedPage > StringConstants.typeNames.length - 1) {
                    selectedPage = 0;
                }
            }

            this.rightButton = null;
        }

        if (selectedRow == 2) {
            if (MainCanvas.keyPressedFlags[4]) {
                --itemIndex;
                if (itemIndex < 0) {
                    // Both pages wrap the item index by the length of the first page's name list.
                    itemIndex = StringConstants.itemNameTable[0].length - 1;
                }
            }

            if (MainCanvas.keyPressedFlags[6]) {
                ++itemIndex;
                if (itemIndex > StringConstants.itemNameTable[0].length - 1) {
                    itemIndex = 0;
                }
            }
        }

        // A touch in the strip starting at viewY + 65 selects the text field row.
        if (MainCanvas.pointerEventSeen && MainCanvas.isTouchInRect(GameState.viewX + 5, GameState.viewY + 65, GameState.viewWidth - 5, BaseScreen.labelHeight)) {
            selectedRow = 0;
        }

        super.handleInput();
        // Key state is cleared after the base handling, so each press acts only once.
        MainCanvas.clearKeyHeld();
        MainCanvas.clearKeyState();
    }

    @Override
    public final void enter() {
        // The starting page and item come from the frame count. Example: frame 7 gives page 1 and
        // item 3.
        selectedPage = MainCanvas.frameCount % 2;
        itemIndex = MainCanvas.frameCount % 4;
        super.enter();
    }

    @Override
    public final void onShow() {
        ++GameState.animTimer;
        // The animation timer loops. Example: on a 240-wide screen it returns to 100 once it
        // passes 820.
        if (GameState.animTimer > MainCanvas.screenWidth * 3 + 100) {
            GameState.animTimer = 100;
        }

        // Only on touch screens at least 320 wide are the soft buttons pinned along the bottom 26
        // pixels: left at center - 160, middle at center - 35, right at center + 88.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
            if (this.leftButton != null) {
                this.leftButton.posX = MainCanvas.screenWidth / 2 - 160;
                this.leftButton.posY = MainCanvas.screenHeight - 26;
            }

            if (this.centerButton != null) {
                this.centerButton.posX = MainCanvas.screenWidth / 2 - 35;
                this.centerButton.posY = MainCanvas.screenHeight - 26;
            }

            if (this.rightButton != null) {
                this.rightButton.posX = MainCanvas.screenWidth / 2 + 88;
                this.rightButton.posY = MainCanvas.screenHeight - 26;
            }
        }

        // Both touch buttons are polled here; handleTouch fires onResult through the buttons'
        // listener.
        if (this.nextButton != null) {
            this.nextButton.handleTouch();
        }

        if (this.prevButton != null) {
            this.prevButton.handleTouch();
        }

    }

    @Override
    public final void onKey(int key) {
        // Every key code goes to the text field, whatever row is selected.
        menu.handleKey(key);
    }

    public static SelectScreen getInstance() {
        if (instance == null) {
            instance = new SelectScreen();
        }

        return instance;
    }

    @Override
    public final void paintHud(ScaledGraphics g) {
        try {
            MainCanvas.drawBackground(g);
            DialogRenderer.drawPanel(GameState.viewX, GameState.viewY, GameState.viewWidth, GameState.viewHeight, g);
            // step is the vertical spacing between rows: 40, or 20 on 128-wide screens.
            int step = 40;
            if (MainCanvas.screenWidth == 128) {
                step = 20;
            }

            int code = itemTable[selectedPage][itemIndex];
            int slotIndex = pageIndices[selectedPage];
            int weaponIndex = typeIndices[selectedPage];
            Sprite item = GameState.sprites[code];
            Sprite slot = GameState.sprites[slotIndex];
            Sprite weapon = GameState.sprites[weaponIndex];
            int centerX = MainCanvas.screenWidth / 2;
            int centerY = GameState.viewY + 50;
            // Each layer reads Player.layoutOffsets[0][layer] as {sprite entry, x offset, y
            // offset}. The x offset is added, the y offset subtracted, and the entry's own offset
            // applied. Drawing slot, then weapon, then item leaves the item on top.
            SpriteDrawer.drawFrame(g, slot.entries[Player.layoutOffsets[0][1][0]].frameIndex, centerX + Player.layoutOffsets[0][1][1] + slot.entries[Player.layoutOffsets[0][1][0]].offsetX, centerY - Player.layoutOffsets[0][1][2] + slot.entries[Player.layoutOffsets[0][1][0]].offsetY, 0, 0);
            SpriteDrawer.drawFrame(g, weapon.entries[Player.layoutOffsets[0][2][0]].frameIndex, centerX + Player.layoutOffsets[0][2][1] + weapon.entries[Player.layoutOffsets[0][2][0]].offsetX, centerY - Player.layoutOffsets[0][2][2] + weapon.entries[Player.layoutOffsets[0][2][0]].offsetY, 0, 0);
            SpriteDrawer.drawFrame(g, item.entries[Player.layoutOffsets[0][0][0]].frameIndex, centerX + Player.layoutOffsets[0][0][1] + item.entries[Player.layoutOffsets[0][0][0]].offsetX, centerY - Player.layoutOffsets[0][0][2] + item.entries[Player.layoutOffsets[0][0][0]].offsetY, 0, 0);
            if (!MainCanvas.hasPointer) {
                for(int i = 0; i < StringConstants.rowLabels.length; ++i) {
                    if (selectedRow == i) {
                        // Rows after the first shift up 5 pixels. For 4 of every 7 frames both
                        // arrows move 1 pixel inward, which makes them pulse.
                        int offset = i > 0 ? -5 : 0;
                        SpriteDrawer.drawFrame(g, 989, GameState.viewX + 10 + (MainCanvas.frameCount % 7 > 3 ? 1 : 0), GameState.viewY + 76 + i * step + offset, 2, Palette.accentColor);
                        SpriteDrawer.drawFrame(g, 989, GameState.viewX + GameState.viewWidth - 15 - (MainCanvas.frameCount % 7 > 3 ? 1 : 0), GameState.viewY + 76 + i * step + offset, 0, Palette.accentColor);
                    }
                }
            }

            if (MainCanvas.hasPointer) {
                // On touch devices the button labels show the current type and item names; keypad
                // devices draw bordered boxes instead, filled for the selected row, with the names
                // placed at viewX + 85.
                this.prevButton.label = StringConstants.typeNames[selectedPage];
                this.prevButton.draw(g);
                this.nextButton.label = StringConstants.itemNameTable[selectedPage][itemIndex];
                this.nextButton.draw(g);
            } else {
                DialogRenderer.drawBorder(this.prevButton.posX, this.prevButton.posY, this.prevButton.width, this.prevButton.height, g);
                if (selectedRow == 1) {
                    g.setColor(DialogRenderer.colorHighlight);
                    g.fillRect(this.prevButton.posX, this.prevButton.posY, this.prevButton.width, this.prevButton.height);
                    DialogRenderer.drawBorder(this.prevButton.posX, this.prevButton.posY, this.prevButton.width, this.prevButton.height, g);
                }

                DialogRenderer.drawBorder(this.nextButton.posX, this.nextButton.posY, this.nextButton.width, this.nextButton.height, g);
                if (selectedRow == 2) {
                    g.setColor(DialogRenderer.colorHighlight);
                    g.fillRect(this.nextButton.posX, this.nextButton.posY, this.nextButton.width, this.nextButton.height);
                    DialogRenderer.drawBorder(this.nextButton.posX, this.nextButton.posY, this.nextButton.width, this.nextButton.height, g);
                }

                BitmapFont.fontCaption.drawText(g, StringConstants.typeNames[selectedPage], GameState.viewX + 85, GameState.viewY + 66 + step, 2);
                BitmapFont.fontCaption.drawText(g, StringConstants.itemNameTable[selectedPage][itemIndex], GameState.viewX + 85, GameState.viewY + 66 + (step << 1), 2);
            }

            // Position and default text are reapplied on every paint, so the narrower width set on
            // small screens is centered here.
            menu.x = GameState.viewX + GameState.viewWidth / 2 - menu.width / 2;
            menu.y = GameState.viewY + 62;
            menu.defaultText = StringConstants.menuTitle;
            menu.paintWithBorder(g);
            super.paintHud(g);
            g.setColor(0);
        } catch (Exception e) {
        }

    }

    /**
     * 8002 always selects row 1 and steps the page backward, since focusRow and selectedRow are
     * set to the same value just before the test. 8003 selects row 2 and steps the item forward,
     * wrapping like the key handling.
     */
    @Override
    public final void onResult(int code, Object data) {
        switch(code) {
        case 8000:
            MessageSender.getInstance().sendStringBytes(menu.getText(), selectedPage, itemTable[selectedPage][itemIndex]);
            return;
        case 8001:
            // With every save slot empty, back leads to the start screen; otherwise it opens the
            // save slot screen.
            if (SaveSlotScreen.getInstance().allEmpty) {
                MainCanvas.startScreen.enter();
                return;
            }
            SaveSlotScreen.getInstance().enter();
            return;
        case 8002:
            this.focusRow = 1;
            selectedRow = 1;
            if (this.focusRow == selectedRow) {
                --selectedPage;
                if (selectedPage < 0) {
                    selectedPage = StringConstants.typeNames.length - 1;
                }
            }
            break;
        case 8003:
            this.focusRow = 2;
            selectedRow = 2;
            if (this.focusRow == selectedRow) {
                ++itemIndex;
                if (itemIndex > StringConstants.itemNameTable[0].length - 1) {
                    itemIndex = 0;
                }
            }
        }

    }
}

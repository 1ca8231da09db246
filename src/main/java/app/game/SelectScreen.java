/*
 * Shows a panel with a name field and two selectors, one for a tab index (0 or 1) and one for an
 * option index (0 to 3). Together they pick the sprite cells drawn as a preview, and the create
 * action sends the name and choices to the server. On keypads, handleInput moves focus among the
 * three rows and cycles the focused selector. On pointer devices, the two MenuItem2 rows are fired
 * from onHide, which also lays out the soft buttons. Button actions 8000 to 8003 come back through
 * onResult. Selection state is static and shared with the singleton from getInstance.
 */
package app.game;

final public class SelectScreen extends BaseScreen implements Callback {
    private static SelectScreen instance;

    // Focused row: 0 = text field, 1 = first selector, 2 = second selector
    private static int focusedRow = 0;
    private static int selectedTab = 0;
    private static int selectedOption = 0;
    private int lastSelected = 0;

    public SelectScreen() {
        // 128-wide screens get a 128x120 panel at the top. Others get 170x190, centred
        // horizontally and offset as if 220 tall; on a 240x320 screen that is panelX 35 and panelY
        // 50.
        if (GameScreen.screenWidth == 128) {
            World.setPanelSize(128, 120);
            World.panelX = (GameScreen.screenWidth - 128) / 2;
            World.panelY = 0;
        } else {
            World.setPanelSize(170, 190);
            World.panelX = (GameScreen.screenWidth - 170) / 2;
            World.panelY = (GameScreen.screenHeight - 220) / 2;
        }
        selectedTab = 1;

        form = new TextInputField();
        form.title = StringConstants.namePrompt;
        form.width = 100;
        form.x = World.panelX + 45;
        // This second assignment centres the field. On 128-wide screens the width changes to 60
        // afterwards, which is why paint recomputes x every frame.
        form.x = World.panelX + World.panelWidth / 2 - form.width / 2;
        form.y = World.panelY + 62;
        if (GameScreen.screenWidth == 128) {
            form.width = 60;
        }
        form.height = 26;
        form.focused = true;
        form.setInputMode(0);

        selectedTab = 1;
        selectedOption = 0;
        // All four items use this screen as listener, so their ids 8000 to 8003 are handled in
        // onResult.
        centerButton = new MenuItem2(StringConstants.createLabel, this, 8000, null);
        leftButton = new MenuItem2(StringConstants.backLabel, this, 8001, null);
        // The two selector rows are centred in the panel, 100 and 140 pixels below its top; being
        // placed above 0,0 lets update() fire them.
        leftArrow = new MenuItem2("", this, 8002, null, World.panelX + World.panelWidth / 2 - BaseScreen.buttonWidth / 2, World.panelY + 70 + 30);
        rightArrow = new MenuItem2("", this, 8003, null, World.panelX + World.panelWidth / 2 - BaseScreen.buttonWidth / 2, World.panelY + 70 + 70);
        // While the name field is focused, the right soft button is the field's repeat handler;
        // focusing the tab row clears it.
        rightButton = form.repeatHandler;
    }

    private static TextInputField form;
    private MenuItem2 leftArrow;
    private MenuItem2 rightArrow;
    /**
     * These tables are indexed by selectedTab. Tab 1 with option 2 gives option group 4, slot
     * group 0 and side group 1, and the option id is also what gets sent on create.
     */
    private static int[] slotIndexes = new int[] {9, 0};
    private static int[][] optionIds = new int[][] {{11, 12, 13, 14}, {2, 3, 4, 5}};
    private static int[] sideIndexes = new int[] {10, 1};

    @Override
    public final void handleInput() {
        // Key index 2 moves focus back and index 8 moves it forward, both wrapping over the
        // rowLabels count.
        if (GameScreen.keyPressed[2]) {
            if (--focusedRow < 0) {
                focusedRow = StringConstants.rowLabels.length - 1;
            }
        }
        if (GameScreen.keyPressed[8]) {
            if (++focusedRow >= StringConstants.rowLabels.length) {
                focusedRow = 0;
            }
        }
        if (focusedRow == 0) {
            // Only the name row restores the field's repeat handler and passes updates to the
            // field.
            rightButton = form.repeatHandler;
            form.update();
        }
        if (focusedRow == 1) {
            // On the tab row, key index 4 steps back and index 6 steps forward, wrapping over
            // tabNames.
            if (GameScreen.keyPressed[4]) {
                if (--selectedTab < 0) {
                    selectedTab = StringConstants.tabNames.length - 1;
                }
            }

            if (GameScreen.keyPressed[6]) {
                if (++selectedTab > StringConstants.tabNames.length - 1) {
                    selectedTab = 0;
                }
            }
            rightButton = null;
        }
        if (focusedRow == 2) {
            if (GameScreen.keyPressed[4]) {
                if (--selectedOption < 0) {
                    // The option bound comes from optionNames[0] whichever tab is selected, so
                    // each tab must have the same number of options.
                    selectedOption = StringConstants.optionNames[0].length - 1;
                }

            }
            if (GameScreen.keyPressed[6]) {
                if (++selectedOption > StringConstants.optionNames[0].length - 1) {
                    selectedOption = 0;
                }
            }
        }
        // A tap in the band where the name field sits refocuses the first row.
        if (GameScreen.pointerDown && GameScreen.isTapInside(World.panelX + 5, World.panelY + 65, World.panelWidth - 5, BaseScreen.lineHeight)) {
            focusedRow = 0;
        }
        // Base-class handling runs first; the key state is cleared only afterwards.
        super.handleInput();
        GameScreen.clearKeyHeld();
        GameScreen.resetKeys();
    }

    @Override
    public final void showScene() {
        // Starting selections come from the frame counter; at frame 7 this gives tab 1 and option
        // 3.
        selectedTab = GameScreen.frameCounter % 2;

        selectedOption = GameScreen.frameCounter % 4;
        super.showScene();
    }

    @Override
    public final void onHide() {
        // The background scroll advances by one per call and wraps back to 100 once it passes
        // three screen widths plus 100; at width 240 that happens after 820.
        if (++World.backgroundScroll > GameScreen.screenWidth * 3 + 100) {
            World.backgroundScroll = 100;
        }
        // Only pointer devices at least 320 wide get the soft buttons laid out along the bottom 26
        // pixels, left, centre and right of the screen centre.
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            if (leftButton != null) {
                leftButton.posX = GameScreen.screenWidth / 2 - 160;
                leftButton.posY = GameScreen.screenHeight - 26;
            }
            if (centerButton != null) {
                centerButton.posX = GameScreen.screenWidth / 2 - 35;
                centerButton.posY = GameScreen.screenHeight - 26;
            }
            if (rightButton != null) {
                rightButton.posX = GameScreen.screenWidth / 2 + 88;
                rightButton.posY = GameScreen.screenHeight - 26;
            }
        }
        if (rightArrow != null) {
            // The selector rows are updated here so that taps on them reach onResult as actions
            // 8003 and 8002.
            rightArrow.update();
        }
        if (leftArrow != null) {
            leftArrow.update();
        }
    }

    @Override
    public final void onKeyPressed(int key) {
        form.handleKey(key);
    }

    public static SelectScreen getInstance() {
        if (instance == null) {
            instance = new SelectScreen();
        }
        return instance;
    }

    @Override
    public final void paint(ScaledGraphics graphics) {
        try {
            GameScreen.drawBackground(graphics);
            PanelPainter.drawPanelFrame(World.panelX, World.panelY, World.panelWidth, World.panelHeight, graphics);
            // This is the vertical spacing between selector rows, halved on 128-wide screens.
            int spacing = 40;

            if (GameScreen.screenWidth == 128) {
                spacing = 20;
            }

            int optionId = optionIds[selectedTab][selectedOption];
            int slotIndex = slotIndexes[selectedTab];
            int sideIndex = sideIndexes[selectedTab];
            CellGroup optionCell = World.cellGroups[optionId];
            CellGroup slotCell = World.cellGroups[slotIndex];
            CellGroup sideCell = World.cellGroups[sideIndex];
            int centerX = GameScreen.screenWidth / 2;
            int baseY = World.panelY + 50;
            // Each part's layout entry holds a cell index, an x offset and a y offset measured
            // upward. A part is drawn at centerX+x plus the cell's offset and at baseY-y plus the
            // cell's offset. The option part comes last, so it is drawn over the other two.
            SpriteDrawer.drawFrame(graphics, slotCell.cells[Player.partLayout[0][1][0]].tileId, centerX + Player.partLayout[0][1][1] + slotCell.cells[Player.partLayout[0][1][0]].offsetXByte, baseY - Player.partLayout[0][1][2] + slotCell.cells[Player.partLayout[0][1][0]].offsetYByte, 0, 0);
            SpriteDrawer.drawFrame(graphics, sideCell.cells[Player.partLayout[0][2][0]].tileId, centerX + Player.partLayout[0][2][1] + sideCell.cells[Player.partLayout[0][2][0]].offsetXByte, baseY - Player.partLayout[0][2][2] + sideCell.cells[Player.partLayout[0][2][0]].offsetYByte, 0, 0);
            SpriteDrawer.drawFrame(graphics, optionCell.cells[Player.partLayout[0][0][0]].tileId, centerX + Player.partLayout[0][0][1] + optionCell.cells[Player.partLayout[0][0][0]].offsetXByte, baseY - Player.partLayout[0][0][2] + optionCell.cells[Player.partLayout[0][0][0]].offsetYByte, 0, 0);

            if (!GameScreen.hasPointer) {
                for (int row = 0; row < StringConstants.rowLabels.length; ++row) {
                    if (focusedRow == row) {
                        int rowOffset = row > 0 ? -5 : 0;

                        // On keypads, the same frame is drawn at both panel edges beside the
                        // focused row and moves 1 pixel on frames 4 to 6 of every 7. Rows after
                        // the first are raised 5 pixels.
                        SpriteDrawer.drawFrame(graphics, 989, World.panelX + 10 + (GameScreen.frameCounter % 7 > 3 ? 1 : 0), World.panelY + 76 + row * spacing + rowOffset, 2, Colors.highlight);
                        SpriteDrawer.drawFrame(graphics, 989, World.panelX + World.panelWidth - 15 - (GameScreen.frameCounter % 7 > 3 ? 1 : 0), World.panelY + 76 + row * spacing + rowOffset, 0, Colors.highlight);
                    }
                }
            }
            if (GameScreen.hasPointer) {
                // On pointer devices the current choices become the two items' captions, so the
                // rows act as tappable selectors.
                leftArrow.text = StringConstants.tabNames[selectedTab];
                leftArrow.draw(graphics);
                rightArrow.text = StringConstants.optionNames[selectedTab][selectedOption];
                rightArrow.draw(graphics);
            } else {
                PanelPainter.drawOutline(leftArrow.posX, leftArrow.posY, leftArrow.width, leftArrow.height, graphics);
                // The focused box is filled and then outlined again, so the border stays visible
                // over the fill.
                if (focusedRow == 1) {
                    graphics.setColor(PanelPainter.colorAlt);
                    graphics.fillRectangle(leftArrow.posX, leftArrow.posY, leftArrow.width, leftArrow.height);
                    PanelPainter.drawOutline(leftArrow.posX, leftArrow.posY, leftArrow.width, leftArrow.height, graphics);
                }
                PanelPainter.drawOutline(rightArrow.posX, rightArrow.posY, rightArrow.width, rightArrow.height, graphics);
                if (focusedRow == 2) {
                    graphics.setColor(PanelPainter.colorAlt);
                    graphics.fillRectangle(rightArrow.posX, rightArrow.posY, rightArrow.width, rightArrow.height);
                    PanelPainter.drawOutline(rightArrow.posX, rightArrow.posY, rightArrow.width, rightArrow.height, graphics);
                }
                // Show the labels of the current selections
                BitmapFont.hugeFont.drawText(graphics, StringConstants.tabNames[selectedTab], World.panelX + 85, World.panelY + 66 + spacing, 2);
                // spacing<<1 is twice the spacing, which places this label in the second selector
                // row.
                BitmapFont.hugeFont.drawText(graphics, StringConstants.optionNames[selectedTab][selectedOption], World.panelX + 85, World.panelY + 66 + (spacing << 1), 2);
            }

            // The field is re-centred on every paint because its width can change after
            // construction.
            form.x = World.panelX + World.panelWidth / 2 - form.width / 2;
            form.y = World.panelY + 62;
            form.hint = StringConstants.namePrompt;
            form.paint(graphics);
            super.paint(graphics);
            graphics.setColor(0);

        } catch (Exception e) {
        }
    }

    @Override
    public final void onResult(int cmd, Object tag) {
        switch (cmd) {
            case 8000:
                // Create sends the field text, the tab index and the option id looked up from the
                // table, not the option index; tab 0 with option 1 sends 12.
                ServerRequests.getInstance().sendStringByteByte(form.getText(), selectedTab, optionIds[selectedTab][selectedOption]);
                return;
            case 8001:
                // Back returns to the record-store scene when there are no saves, and otherwise to
                // the save-slot screen.
                if (SaveSlotScreen.getInstance().noSaves) {
                    GameScreen.recordStore.showScene();
                } else {
                    SaveSlotScreen.getInstance().showScene();
                }

                return;
            case 8002:
                // Tapping the tab row focuses it and steps the tab back with wraparound; 8003 does
                // the same for the option row, stepping forward.
                lastSelected = 1;
                focusedRow = 1;
                if (lastSelected == focusedRow) {
                    if (--selectedTab < 0) {
                        selectedTab = StringConstants.tabNames.length - 1;
                    }

                    return;
                }

                break;
            case 8003:
                lastSelected = 2;
                focusedRow = 2;
                if (lastSelected == focusedRow) {
                    if (++selectedOption > StringConstants.optionNames[0].length - 1) {
                        selectedOption = 0;
                    }
                    break;
                }
        }

    }
}

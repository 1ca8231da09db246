/*
 * Shows a three-slot character picker. The slot arrays (names, scores, descriptions, the four
 * sprite id arrays and iconTypes) are indexed by slot 0 to 2, and a null name marks an empty slot.
 * showScene switches to SelectScreen when every name is null. handleInput moves selected by keys
 * or taps. A tap inside the slot strip starts a five-tick countdown that each onHide call runs
 * down before loadSelected sends the chosen name to the server. Action 1000 calls loadSelected at
 * once, and 1001 disconnects.
 */
package app.game;

public final class SaveSlotScreen extends BaseScreen implements Callback {

    public boolean noSaves = true;
    /**
     * Slot arrays indexed in parallel; paint reads indexes 0 to 2 unconditionally, so names must
     * hold at least three entries, and the other arrays must have entries wherever a name is
     * non-null.
     */
    public String[] names;
    /**
     * Slot index 0 to 2, or -1 after a release outside the strip; -1 keeps the onHide countdown
     * from loading.
     */
    public int selected;
    public int[] scores;
    public String[] descriptions;
    public int[] icon1Ids;
    public int[] icon2Ids;
    public int[] icon3Ids;
    public int[] icon4Ids;
    public byte[] iconTypes;

    private static SaveSlotScreen instance;

    private int slotWidth;
    private int slotHeight;
    private int slotGap;
    private int slotsStartX;
    private int slotsY;
    /**
     * Ticks left before a tapped slot is loaded; 0 means no load is pending.
     */
    private int delayFrames;

    /**
     * Name last sent by loadSelected; stays empty until a filled slot is loaded.
     */
    public static String selectedName = "";
    private MenuItem2 loadButton;
    private int midLeft;
    private int midRight;

    @Override
    public final void showScene() {
        GameState.releaseResources();
        System.gc();
        super.showScene();
        // noSaves is true with each new character list (Device.readLoginResult) and goes false at
        // its first name; when all three names are null the create screen is shown instead.
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                noSaves = false;
                break;
            }
        }
        if (noSaves) {
            SelectScreen.getInstance().showScene();
        }
    }

    @Override
    public final void onHide() {
        // World.frameTicks is advanced here and wrapped back to 100 once it passes three screen
        // widths plus 100; on a 240-pixel screen it runs up to 820, then restarts at 100.
        if (++World.frameTicks > GameScreen.screenWidth * 3 + 100)
            World.frameTicks = 100;
        if (delayFrames > 0) {
            delayFrames--;
            // Loads only on the tick the countdown reaches zero, and only if no later release
            // outside the strip has set selected to -1.
            if (delayFrames == 0 && selected >= 0) {
                loadSelected();
            }
        }
    }

    /**
     * Expects selected in 0 to 2. A filled slot records its name, sends it, shows the loading
     * hint, pauses GameScreen and starts the watchdog; an empty slot opens SelectScreen instead.
     */
    private void loadSelected() {
        if (names[selected] != null) {
            selectedName = names[selected];
            ServerRequests.getInstance().sendStringY(names[selected]);
            GameScreen.showHint(StringConstants.loadingHint);
            GameScreen.paused = true;
            TimeoutWatchdog2.start4();
        } else {
            SelectScreen.getInstance().showScene();
        }
    }

    @Override
    public final void paint(ScaledGraphics gfx) {
        GameScreen.drawBackground(gfx);
        // Slot i's left edge is slotsStartX + i * (slotWidth + slotGap); with width 48 and gap 7
        // the panels start 0, 55 and 110 pixels right of slotsStartX. The selected panel gets the
        // highlight fill, the others the plain fill, and every panel is outlined.
        for (int i = 0; i < 3; i++) {
            if (selected == i) {
                PanelPainter.fillHighlight(slotsStartX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, gfx);
            } else {
                PanelPainter.fillBackground(slotsStartX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, gfx);
            }
            PanelPainter.drawOutline(slotsStartX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, gfx);
        }
        for (int i = 0; i < 3; i++) {
            if (names[i] != null) {
                CellGroup hair = World.sprites[icon1Ids[i]];
                CellGroup axe = World.sprites[icon2Ids[i]];
                CellGroup terrarian = World.sprites[icon3Ids[i]];
                CellGroup body = World.sprites[icon4Ids[i]];
                // The hair group must have at least 8 cells, each non-null with its frame ready;
                // if any check fails, Player sprites are refreshed and hair is reloaded from the
                // slot's iconTypes entry. The other three groups are used as fetched.
                boolean needReload = false;
                if (hair.cells == null || hair.cells.length < 8) {
                    needReload = true;
                } else {
                    for (int ci = 0; ci < hair.cells.length; ci++) {
                        if (hair.cells[ci] == null || !SpriteDrawer.isFrameReady(hair.cells[ci].tileId)) {
                            needReload = true;
                            break;
                        }
                    }
                }
                if (needReload) {
                    Player.refreshSprites();
                    hair = Player.loadSprite(iconTypes[i]);
                }
                // posX is the slot's horizontal centre. Each layer draws cell spriteSlots[0][k][0]
                // of its group, shifted by spriteSlots[0][k][1] in x and by minus
                // spriteSlots[0][k][2] in y, plus the cell's byte offsets. Drawing body, axe,
                // terrarian, then hair leaves hair on top.
                int posX = (slotsStartX + i * (slotWidth + slotGap)) + (slotWidth / 2);
                if (!GameScreen.hasPointer) {
                    // Without a pointer the figure sits 16 pixels below slot centre. Only the
                    // selected slot's name, score and description are written, centred on screen
                    // above the strip.
                    int posY = slotHeight / 2 + 16;
                    SpriteDrawer.drawFrame(gfx, body.cells[Player.spriteSlots[0][3][0]].tileId, posX +
                            Player.spriteSlots[0][3][1] + body.cells[Player.spriteSlots[0][3][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][3][2] + body.cells[Player.spriteSlots[0][3][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, axe.cells[Player.spriteSlots[0][1][0]].tileId, posX +
                            Player.spriteSlots[0][1][1] + axe.cells[Player.spriteSlots[0][1][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][1][2] + axe.cells[Player.spriteSlots[0][1][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, terrarian.cells[Player.spriteSlots[0][2][0]].tileId, posX +
                            Player.spriteSlots[0][2][1] + terrarian.cells[Player.spriteSlots[0][2][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][2][2] + terrarian.cells[Player.spriteSlots[0][2][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, hair.cells[Player.spriteSlots[0][0][0]].tileId, posX +
                            Player.spriteSlots[0][0][1] + hair.cells[Player.spriteSlots[0][0][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][0][2] + hair.cells[Player.spriteSlots[0][0][0]].offsetYByte, 0, 0);
                    if (selected == i) {
                        BitmapFont.negativeSpacingFont.drawText(gfx, StringConstants.slotLabels[0] + ": " + names[i], GameScreen.centerX, slotsY - 45, 2);
                        BitmapFont.hugeFont.drawTextShadowed(gfx, StringConstants.slotLabels[1] + ": " + scores[i], GameScreen.centerX, slotsY - 28, 2, BitmapFont.tinyFont);
                        BitmapFont.hugeFont.drawTextShadowed(gfx, descriptions[i], GameScreen.centerX, slotsY - 16, 2, BitmapFont.tinyFont);
                    }
                } else {
                    // With a pointer the figure sits 5 pixels above centre. Every filled slot
                    // shows its name and score beneath it, and its description only on screens
                    // wider than 200 pixels.
                    int posY = slotHeight / 2 - 5;
                    SpriteDrawer.drawFrame(gfx, body.cells[Player.spriteSlots[0][3][0]].tileId, posX +
                            Player.spriteSlots[0][3][1] + body.cells[Player.spriteSlots[0][3][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][3][2] + body.cells[Player.spriteSlots[0][3][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, axe.cells[Player.spriteSlots[0][1][0]].tileId, posX +
                            Player.spriteSlots[0][1][1] + axe.cells[Player.spriteSlots[0][1][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][1][2] + axe.cells[Player.spriteSlots[0][1][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, terrarian.cells[Player.spriteSlots[0][2][0]].tileId, posX +
                            Player.spriteSlots[0][2][1] + terrarian.cells[Player.spriteSlots[0][2][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][2][2] + terrarian.cells[Player.spriteSlots[0][2][0]].offsetYByte, 0, 0);
                    SpriteDrawer.drawFrame(gfx, hair.cells[Player.spriteSlots[0][0][0]].tileId, posX +
                            Player.spriteSlots[0][0][1] + hair.cells[Player.spriteSlots[0][0][0]].offsetXByte, slotsY + posY -
                            Player.spriteSlots[0][0][2] + hair.cells[Player.spriteSlots[0][0][0]].offsetYByte, 0, 0);
                    BitmapFont.negativeSpacingFont.drawText(gfx, names[i], posX, slotsY + slotHeight / 2 + 5, 2);
                    BitmapFont.hugeFont.drawText(gfx, StringConstants.slotLabels[1] + ": " + scores[i], posX, slotsY + slotHeight / 2 + 22, 2);
                    if (GameScreen.screenWidth > 200)
                        BitmapFont.hugeFont.drawText(gfx, descriptions[i], posX, slotsY + slotHeight / 2 + 34, 2);
                }
            }
        }
        // The base screen paints last, over the slots.
        super.paint(gfx);
    }

    @Override
    public final void onResult(int action, Object data) {
        // Both loadButton and the center button send 1000; the Exit button sends 1001.
        switch (action) {
            case 1000:
                loadSelected();
                break;
            case 1001:
                ServerLink.getInstance().disconnect();
                GameScreen.instance.resume();
                break;
            default:
        }
    }

    public static SaveSlotScreen getInstance() {
        // Created on first call and reused, so the layout below is computed once from the
        // GameScreen sizes at that moment.
        if (instance == null) {
            instance = new SaveSlotScreen();
        }
        return instance;
    }

    public SaveSlotScreen() {
        midLeft = (GameScreen.screenHeight / 2) - 2;
        midRight = (GameScreen.screenHeight / 2) + 2;
        slotWidth = 48;
        slotHeight = 85;
        if (GameScreen.screenWidth < 160)
            slotWidth = 32;
        slotGap = 7;
        // The strip is centred on three panel widths, not counting the gaps, then shifted 5 left;
        // at 176 pixels wide, (176 - 144) / 2 - 5 = 11.
        slotsStartX = ((GameScreen.screenWidth - slotWidth * 3) >> 1) - 5;
        slotsY = GameScreen.centerY - (slotHeight >> 1) + 10;
        // Pointer screens wider than 200 use 74x110 panels. Below 320 the gap drops to 6, so at
        // 240 wide slotsStartX = (240 - 222) / 2 - 6 = 3 and the panels span 3 to 237.
        if (GameScreen.hasPointer && GameScreen.screenWidth > 200) {
            slotWidth = 74;
            slotGap = 25;
            slotHeight = 110;
            slotsStartX = ((GameScreen.screenWidth - slotWidth * 3) >> 1) - 20;
            slotsY = GameScreen.centerY - (slotHeight >> 1);
            if (GameScreen.screenWidth < 320) {
                slotGap = 6;
                slotsStartX = ((GameScreen.screenWidth - slotWidth * 3) >> 1) - 6;
            }
        }
        leftButton = null;
        loadButton = new MenuItem2(StringConstants.loadLabel, this, 1000, null);
        centerButton = new MenuItem2("", this, 1000, null);
        rightButton = new MenuItem2(StringConstants.exitLabel, this, 1001, null);
        leftButton = loadButton;
        // On pointer screens the left and center soft keys are removed and a slot is loaded by
        // tapping it. Exit stays, and at 320 wide or more it moves 88 pixels right of centre and
        // 26 above the bottom.
        if (GameScreen.hasPointer) {
            centerButton = null;
            leftButton = null;
        }
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            rightButton.posX = GameScreen.screenWidth / 2 + 88;
            rightButton.posY = GameScreen.screenHeight - 26;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        // Key 6 steps right and key 4 left, wrapping within 0 to 2; from -1, key 6 gives 0 and key
        // 4 gives 2.
        if (GameScreen.keyPressed[6]) {
            selected++;
            if (selected >= 3)
                selected = 0;
        }
        if (GameScreen.keyPressed[4]) {
            selected--;
            if (selected < 0)
                selected = 2;
        }
        // The hit strip is 3 * (slotWidth + slotGap) wide, reaching one gap past the last panel.
        // Integer division maps a gap to the slot on its left; with start 3 and stride 80,
        // pointerX 170 gives (170 - 3) / 80 = 2. The clamp keeps the result within 0 to 2.
        if (GameScreen.pointerPressed && GameScreen.isTapInside(slotsStartX, slotsY, 3 * (slotWidth + slotGap), slotHeight)) {
            int slot = (GameScreen.pointerX - slotsStartX) / (slotWidth + slotGap);
            if (slot > 2)
                slot = 2;
            if (slot < 0)
                slot = 0;
            selected = slot;
        }
        if (GameScreen.pointerDown) {
            if (GameScreen.isTapInside(slotsStartX, slotsY, 3 * (slotWidth + slotGap), slotHeight)) {
                // short delay before loading so the selection is drawn first
                delayFrames = 5;
            } else {
                // A release outside the strip clears the selection, so a countdown already running
                // loads nothing.
                selected = -1;
            }
        }
        GameScreen.clearKeyHeld();
        GameScreen.resetKeys();
    }
}

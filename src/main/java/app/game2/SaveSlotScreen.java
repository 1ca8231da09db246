/*
 * Shows up to three saved slots side by side, each with a layered character figure, name, score
 * and subtitle, and starts the chosen one. enter() sends the user straight to SelectScreen when no
 * slot has a name. Otherwise handleInput moves selectedSlot by keys or taps, and a tap arms a
 * five-frame delay that onShow counts down before calling launchSelected. The start button reaches
 * launchSelected directly through onResult. paintHud reads the per-slot arrays by index 0–2
 * together with layout fields that only the constructor sets.
 */
package app.game2;

public final class SaveSlotScreen extends BaseScreen implements ResultCallback {
    /**
     * One array per drawn layer, indexed by slot; each value indexes GameState.tileSets. Only the
     * layer read from cachedPlayerIdx0 has a fallback in paintHud, while the other three are drawn
     * as stored.
     */
    public int[] cachedPlayerIdx0;
    public int[] cachedPlayerIdx1;
    public int[] cachedPlayerIdx2;
    public int[] cachedPlayerIdx3;
    public int[] scores;
    /**
     * A null entry marks an empty slot: paintHud draws no figure or text for it, and
     * launchSelected opens SelectScreen instead of launching it.
     */
    public String[] slotNames;
    /**
     * Holds 0–2 for a highlighted slot and -1 after a release outside the slots; onShow launches
     * only when it is not negative.
     */
    public int selectedSlot;
    public String[] subtitles;
    public boolean allEmpty;
    /**
     * Per-slot value passed to Player.getTileSetFor when the cached first-layer tile set is not
     * ready.
     */
    public byte[] types;
    private int upperBound;
    private int lowerBound;
    private int slotWidth;
    private int slotHeight;
    private int slotGap;
    private int slotsTop;
    private int slotsLeft;
    /**
     * Frames left before a tapped slot launches; 0 means nothing is pending.
     */
    private int delayFrames;
    private MenuItem2 startButton;
    private static SaveSlotScreen instance;
    /**
     * Name of the last launched slot; the static block starts it as an empty string.
     */
    public static String selectedName;

    public SaveSlotScreen() {
        this.allEmpty = true;
        this.upperBound = MainCanvas.screenHeight / 2 - 2;
        this.lowerBound = MainCanvas.screenHeight / 2 + 2;
        this.slotWidth = 48;
        this.slotHeight = 85;
        if (MainCanvas.screenWidth < 160) {
            this.slotWidth = 32;
        }
        this.slotGap = 7;
        // The row is centred on three slot widths and then moved 5 px left; for example, width 176
        // gives (176-144)/2-5 = 11.
        this.slotsLeft = (MainCanvas.screenWidth - this.slotWidth * 3 >> 1) - 5;
        this.slotsTop = MainCanvas.centerY - (this.slotHeight >> 1) + 10;
        // Wide pointer screens get larger slots, and below 320 px the gap shrinks to 6. At width
        // 240 that gives slotsLeft = (240-222)/2-6 = 3, and the row ends at 3+222+12 = 237.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth > 200) {
            this.slotWidth = 74;
            this.slotGap = 25;
            this.slotHeight = 110;
            this.slotsLeft = (MainCanvas.screenWidth - this.slotWidth * 3 >> 1) - 20;
            this.slotsTop = MainCanvas.centerY - (this.slotHeight >> 1);
            if (MainCanvas.screenWidth < 320) {
                this.slotGap = 6;
                this.slotsLeft = (MainCanvas.screenWidth - this.slotWidth * 3 >> 1) - 6;
            }
        }
        this.leftButton = null;
        // Start and the empty centre button both report action 1000 to onResult, and exit reports
        // 1001.
        this.startButton = new MenuItem2(StringConstants.startLabel, this, 1000, null);
        this.centerButton = new MenuItem2("", this, 1000, null);
        this.rightButton = new MenuItem2(StringConstants.exitLabel, this, 1001, null);
        this.leftButton = this.startButton;
        // On pointer devices only the exit button stays; slots are launched by tapping them
        // instead.
        if (MainCanvas.hasPointer) {
            this.centerButton = null;
            this.leftButton = null;
        }
        // On wide pointer screens the exit button sits 88 px right of centre and 26 px above the
        // bottom.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
            this.rightButton.posX = MainCanvas.screenWidth / 2 + 88;
            this.rightButton.posY = MainCanvas.screenHeight - 26;
        }
    }

    @Override
    public final void enter() {
        Location.refresh();
        System.gc();
        super.enter();
        // allEmpty starts true from the constructor and is cleared at the first named slot; if no
        // slot has a name, SelectScreen is entered right after this screen.
        for(int i = 0; i < slotNames.length; ++i) {
            if (slotNames[i] != null) {
                allEmpty = false;
                break;
            }
        }
        if (allEmpty) {
            SelectScreen.getInstance().enter();
        }
    }

    @Override
    public final void onShow() {
        // Advances the shared frame counter and wraps it back to 100 once it passes three screen
        // widths plus 100, for example 628 on a 176-px screen.
        if (++GameState.frameCounter > MainCanvas.screenWidth * 3 + 100) {
            GameState.frameCounter = 100;
        }
        // A tap on a slot launches it a few frames later
        if (delayFrames > 0) {
            --delayFrames;
            // A release outside the slots sets selectedSlot to -1, so a pending launch is dropped.
            if (delayFrames == 0 && selectedSlot >= 0) {
                launchSelected();
            }
        }
    }

    /**
     * Expects selectedSlot to index slotNames. A filled slot's name is stored in selectedName and
     * sent through MessageSender, then a notice is shown, the canvas paused and the watchdog
     * halted.
     */
    private void launchSelected() {
        if (slotNames[selectedSlot] != null) {
            selectedName = slotNames[selectedSlot];
            MessageSender.getInstance().sendStringK(slotNames[selectedSlot]);
            MainCanvas.showNotice(StringConstants.launchNotice);
            MainCanvas.paused = true;
            TimeoutWatchdog.halt();
        } else {
            SelectScreen.getInstance().enter();
        }
    }

    @Override
    public final void paintHud(ScaledGraphics g) {
        MainCanvas.drawBackground(g);
        int i;
        // Slot i is drawn at slotsLeft + i * (slotWidth + slotGap). The selected slot gets the
        // highlight fill, the others the plain fill, and every slot gets a border.
        for(i = 0; i < 3; ++i) {
            if (selectedSlot == i) {
                DialogRenderer.fillHighlight(slotsLeft + i * (slotWidth + slotGap), slotsTop, slotWidth, slotHeight, g);
            } else {
                DialogRenderer.fillBackground(slotsLeft + i * (slotWidth + slotGap), slotsTop, slotWidth, slotHeight, g);
            }
            DialogRenderer.drawBorder(slotsLeft + i * (slotWidth + slotGap), slotsTop, slotWidth, slotHeight, g);
        }
        for(i = 0; i < 3; ++i) {
            if (slotNames[i] != null) {
                // Only the first layer's tile set is checked for completeness; the other three are
                // used as cached.
                TileSet playerTileSet = GameState.tileSets[this.cachedPlayerIdx0[i]];
                TileSet headTileSet = GameState.tileSets[this.cachedPlayerIdx1[i]];
                TileSet bodyTileSet = GameState.tileSets[this.cachedPlayerIdx2[i]];
                TileSet legTileSet = GameState.tileSets[this.cachedPlayerIdx3[i]];
                // Fall back to the default tile set while the cached one is incomplete
                boolean setValid = false;
                // A set with fewer than 8 entries, a null entry or an image that is not ready yet
                // all count as incomplete.
                if (playerTileSet.entries != null && playerTileSet.entries.length >= 8) {
                    setValid = true;
                }
                if (setValid) {
                    for(int k = 0; k < playerTileSet.entries.length; ++k) {
                        if (playerTileSet.entries[k] == null || !SpriteDrawer.isImageReady(playerTileSet.entries[k].imageIndex)) {
                            setValid = false;
                            break;
                        }
                    }
                }
                if (!setValid) {
                    playerTileSet = Player.getInstance().getTileSetFor(types[i]);
                }
                // Horizontal centre of slot i, shared by the figure and the pointer-mode labels.
                int drawX = slotsLeft + i * (slotWidth + slotGap) + slotWidth / 2;
                int fontIdx;
                // Layers are drawn in the order 3, 1, 2, 0 of Player.layoutIndex[0], so layer 0
                // ends on top. Each row gives the entry to draw and its x and y offsets, and the
                // entry's own yOffset and ascent are added to them.
                if (!MainCanvas.hasPointer) {
                    int drawY = slotsTop + slotHeight / 2 + 16;
                    fontIdx = legTileSet.entries[Player.layoutIndex[0][3][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][3][1] + legTileSet.entries[Player.layoutIndex[0][3][0]].yOffset, drawY - Player.layoutIndex[0][3][2] + legTileSet.entries[Player.layoutIndex[0][3][0]].ascent, 0, 0);
                    fontIdx = headTileSet.entries[Player.layoutIndex[0][1][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][1][1] + headTileSet.entries[Player.layoutIndex[0][1][0]].yOffset, drawY - Player.layoutIndex[0][1][2] + headTileSet.entries[Player.layoutIndex[0][1][0]].ascent, 0, 0);
                    fontIdx = bodyTileSet.entries[Player.layoutIndex[0][2][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][2][1] + bodyTileSet.entries[Player.layoutIndex[0][2][0]].yOffset, drawY - Player.layoutIndex[0][2][2] + bodyTileSet.entries[Player.layoutIndex[0][2][0]].ascent, 0, 0);
                    fontIdx = playerTileSet.entries[Player.layoutIndex[0][0][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][0][1] + playerTileSet.entries[Player.layoutIndex[0][0][0]].yOffset, drawY - Player.layoutIndex[0][0][2] + playerTileSet.entries[Player.layoutIndex[0][0][0]].ascent, 0, 0);
                    // Without a pointer, only the selected slot's details are drawn, centred on
                    // the screen above the row.
                    if (selectedSlot == i) {
                        BitmapFont.fontCompact.drawText(g, StringConstants.slotLabels[0] + ": " + slotNames[i], MainCanvas.centerX, slotsTop - 45, 2);
                        BitmapFont.fontCaption.drawText(g, StringConstants.slotLabels[1] + ": " + scores[i], MainCanvas.centerX, slotsTop - 28, 2, BitmapFont.fontBold);
                        BitmapFont.fontCaption.drawText(g, subtitles[i], MainCanvas.centerX, slotsTop - 16, 2, BitmapFont.fontBold);
                    }
                } else {
                    // With a pointer, every slot shows its own name and score under the figure,
                    // and the subtitle only when the screen is wider than 200 px.
                    int drawY = slotsTop + slotHeight / 2 - 5;
                    fontIdx = legTileSet.entries[Player.layoutIndex[0][3][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][3][1] + legTileSet.entries[Player.layoutIndex[0][3][0]].yOffset, drawY - Player.layoutIndex[0][3][2] + legTileSet.entries[Player.layoutIndex[0][3][0]].ascent, 0, 0);
                    fontIdx = headTileSet.entries[Player.layoutIndex[0][1][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][1][1] + headTileSet.entries[Player.layoutIndex[0][1][0]].yOffset, drawY - Player.layoutIndex[0][1][2] + headTileSet.entries[Player.layoutIndex[0][1][0]].ascent, 0, 0);
                    fontIdx = bodyTileSet.entries[Player.layoutIndex[0][2][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][2][1] + bodyTileSet.entries[Player.layoutIndex[0][2][0]].yOffset, drawY - Player.layoutIndex[0][2][2] + bodyTileSet.entries[Player.layoutIndex[0][2][0]].ascent, 0, 0);
                    fontIdx = playerTileSet.entries[Player.layoutIndex[0][0][0]].imageIndex;
                    SpriteDrawer.drawFrame(g, fontIdx, drawX + Player.layoutIndex[0][0][1] + playerTileSet.entries[Player.layoutIndex[0][0][0]].yOffset, drawY - Player.layoutIndex[0][0][2] + playerTileSet.entries[Player.layoutIndex[0][0][0]].ascent, 0, 0);
                    BitmapFont.fontCompact.drawText(g, slotNames[i], drawX, slotsTop + slotHeight / 2 + 5, 2);
                    BitmapFont.fontCaption.drawText(g, StringConstants.slotLabels[1] + ": " + scores[i], drawX, slotsTop + slotHeight / 2 + 22, 2);
                    if (MainCanvas.screenWidth > 200) {
                        BitmapFont.fontCaption.drawText(g, subtitles[i], drawX, slotsTop + slotHeight / 2 + 34, 2);
                    }
                }
            }
        }
        // The base HUD is drawn last, over the slots.
        super.paintHud(g);
    }

    @Override
    public final void onResult(int action, Object data) {
        // Action 1000 comes from the start and centre buttons, and 1001 from exit, which
        // disconnects from the server and resumes the game.
        switch(action) {
            case 1000:
                launchSelected();
                return;
            case 1001:
                ServerConnection.getInstance().disconnect();
                MainCanvas.instance.resumeGame();
                break;
            default:
                break;
        }
    }

    /**
     * Created on first use and then kept, so its layout uses the screen size at that moment.
     */
    public static SaveSlotScreen getInstance() {
        if (instance == null) {
            instance = new SaveSlotScreen();
        }
        return instance;
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        // Key flag 6 moves to the next slot (rightwards on screen) and flag 4 to the previous one,
        // wrapping around the three slots.
        if (MainCanvas.keyPressedFlags[6]) {
            ++selectedSlot;
            if (selectedSlot >= 3) {
                selectedSlot = 0;
            }
        }
        if (MainCanvas.keyPressedFlags[4]) {
            --selectedSlot;
            if (selectedSlot < 0) {
                selectedSlot = 2;
            }
        }
        int slot;
        // The hit strip spans three slot strides, including a gap past the last box. For example,
        // slotsLeft 3, stride 80 and touchX 170 give (170-3)/80 = 2, and the result is clamped to
        // 0–2.
        if (MainCanvas.pointerDown && MainCanvas.isTouchInRect(slotsLeft, slotsTop, (slotWidth + slotGap) * 3, slotHeight)) {
            slot = (MainCanvas.touchX - slotsLeft) / (slotWidth + slotGap);
            if (slot > 2) {
                slot = 2;
            }
            if (slot < 0) {
                slot = 0;
            }
            selectedSlot = slot;
        }
        // A pointer event inside the strip queues the launch for 5 frames (see onShow); one
        // outside it clears the selection.
        if (MainCanvas.pointerEventSeen) {
            if (MainCanvas.isTouchInRect(slotsLeft, slotsTop, (slotWidth + slotGap) * 3, slotHeight)) {
                delayFrames = 5;
            } else {
                selectedSlot = -1;
            }
        }
        MainCanvas.clearKeyHeld();
        MainCanvas.clearKeyState();
    }

    static {
        selectedName = "";
    }
}

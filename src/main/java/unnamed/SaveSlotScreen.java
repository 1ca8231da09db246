/*
 * Shows three save slots side by side, each a panel with a layered character figure and its title,
 * and lets the player pick one with the left and right keys or by touch. The public arrays hold
 * the slot contents and must be filled before show(), which goes straight to the options screen
 * when every title is null. A pointer release over the slots starts a short countdown that
 * onHide() runs down, and a button reporting id 1000 skips the wait; either path reaches
 * openSelectedSlot(), which sends an occupied slot's name to the server and suspends the view, or
 * shows the options screen for an empty slot. Id 1001 disconnects and resumes the game.
 */
package unnamed;

public final class SaveSlotScreen extends GameView2 implements ResultListener {

    /**
     * Created on the first getInstance() call; the constructor does not set it.
     */
    private static SaveSlotScreen instance;

    /**
     * Title of the slot most recently opened; written only in openSelectedSlot.
     */
    public static String selectedSaveName = "";

    /**
     * One entry per slot, at least three because paint reads indexes 0 to 2; null marks an empty
     * slot, which paint leaves blank and opening sends to the options screen.
     */
    public String[] titles;

    public String[] subtitles;

    /** Frames left before the tapped slot is opened. */
    private int pendingOpenTicks;

    /**
     * 0 to 2, or -1 after a pointer release outside the slots; at -1 a countdown already running
     * opens nothing.
     */
    public int selectedSlot;

    /**
     * Indexes into GameState.animationSets, one figure layer per slot; this is the only layer that
     * falls back to a default when its frames are not ready.
     */
    public int[] primaryTileIds;

    /**
     * Used like primaryTileIds but with no fallback, so these sets must hold the frames that
     * partLayout points at.
     */
    public int[] secondaryTileIds;

    public int[] tertiaryTileIds;

    public int[] quaternaryTileIds;

    /**
     * Per-slot type passed to Player.defaultAnimation when the primary layer falls back.
     */
    public byte[] tileTypes;

    /**
     * Starts true and is only ever cleared, in show(), once a non-null title is found.
     */
    public boolean allEmpty = true;

    private int slotsY;

    private int slotsX;

    private int slotWidth;

    private int slotHeight;

    private int slotGap;

    private MenuItem continueButton;

    /**
     * Per-slot number printed after the second slot label.
     */
    public int[] statsValues;

    private int panelLeft;

    private int panelRight;

    public SaveSlotScreen() {
        panelLeft = GameView.screenHeight / 2 - 2;
        panelRight = GameView.screenHeight / 2 + 2;
        slotWidth = 48;
        slotHeight = 85;

        if (GameView.screenWidth < 160) {
            slotWidth = 32;
        }

        slotGap = 7;
        // The shift applies after the subtraction, so this is half the width left over by three
        // slots, less 5; width 176 gives (176 - 144) / 2 - 5 = 11, which puts the slots at 11, 66
        // and 121 with a stride of 55.
        slotsX = (GameView.screenWidth - slotWidth * 3 >> 1) - 5;
        slotsY = GameView.halfHeight - (slotHeight >> 1) + 10;

        // Larger touch layout; below a width of 320 the gap shrinks to 6, so at width 240 the
        // slots start at (240 - 222) / 2 - 6 = 3 and end at 237.
        if (GameView.hasPointer && GameView.screenWidth > 200) {
            slotWidth = 74;
            slotGap = 25;
            slotHeight = 110;
            slotsX = (GameView.screenWidth - slotWidth * 3 >> 1) - 20;
            slotsY = GameView.halfHeight - (slotHeight >> 1);

            if (GameView.screenWidth < 320) {
                slotGap = 6;
                slotsX = (GameView.screenWidth - slotWidth * 3 >> 1) - 6;
            }
        }

        // leftButton, deleteButton and backButton are inherited; on pointer devices only the back
        // button is kept, because a release over a slot opens it directly.
        leftButton = null;
        continueButton = new MenuItem(StringTable2.openLabel, this, 1000, null);

        deleteButton = new MenuItem("", this, 1000, null);
        backButton = new MenuItem(StringTable2.backLabel, this, 1001, null);
        leftButton = continueButton;

        if (GameView.hasPointer) {
            deleteButton = null;
            leftButton = null;
        }

        if (GameView.hasPointer && GameView.screenWidth >= 320) {
            backButton.x = GameView.screenWidth / 2 + 88;
            backButton.y = GameView.screenHeight - 26;
        }
    }

    @Override
    public final void show() {
        AnimClock.clear();
        System.gc();
        super.show();

        // titles must already be assigned here; a null array would throw.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] != null) {
                allEmpty = false;
                break;
            }
        }

        if (allEmpty) {
            OptionsScreen.getInstance().show();
        }
    }

    @Override
    public final void onHide() {
        // Counts up on each call and drops back to 100 once it passes three screen widths plus
        // 100; at width 176 that happens when it exceeds 628.
        GameState.frameTicks = (GameState.frameTicks + 1);
        if (GameState.frameTicks > GameView.screenWidth * 3 + 100) {
            GameState.frameTicks = 100;
        }

        // processInput sets this to 5, so the open fires on the fifth call after the release.
        // selectedSlot is checked again at zero because a later release outside the slots sets it
        // to -1.
        if (pendingOpenTicks > 0) {
            pendingOpenTicks -= 1;

            if (pendingOpenTicks == 0 && selectedSlot >= 0) {
                openSelectedSlot();
            }
        }
    }

    private void openSelectedSlot() {
        // Needs selectedSlot in 0 to 2, which onHide checks before calling.
        if (titles[selectedSlot] != null) {
            selectedSaveName = titles[selectedSlot];
            ServerRequests.getInstance().sendSaveName(titles[selectedSlot]);
            GameView.showTitleMessage(StringTable2.waitMessage);
            GameView.suspended = true;
            WatchdogThread.begin();
        } else {
            OptionsScreen.getInstance().show();
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        GameView.drawBackground(g);
        int i = 0;

        // Slot i starts at slotsX + i * (slotWidth + slotGap); the selected slot gets the
        // highlight fill, and every slot is framed on top of its fill.
        for (; i < 3; i++) {
            if (selectedSlot == i) {
                PanelRenderer.fillHighlight(slotsX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
            } else {
                PanelRenderer.fillBackground(slotsX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
            }

            PanelRenderer.drawFrameNoBackground(slotsX + i * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
        }

        i = 0;

        for (; i < 3; i++) {
            if (titles[i] != null) {
                AnimationSet as0 = GameState.animationSets[primaryTileIds[i]];
                AnimationSet as1 = GameState.animationSets[secondaryTileIds[i]];
                AnimationSet as2 = GameState.animationSets[tertiaryTileIds[i]];
                AnimationSet as3 = GameState.animationSets[quaternaryTileIds[i]];

                /* fall back to the default animation when frames are missing or not loaded */
                if (as0.slots == null || as0.slots.length < 8) {
                    Player.loadDefaults();
                    as0 = Player.defaultAnimation(tileTypes[i]);
                } else {
                    int k = 0;

                    for (; k < as0.slots.length; k++) {
                        if (as0.slots[k] == null || !SpriteSheetCache.isLoaded(as0.slots[k].sprite)) {
                            Player.loadDefaults();
                            as0 = Player.defaultAnimation(tileTypes[i]);
                            break;
                        }
                    }
                }

                // Horizontal centre of slot i; each layer's partLayout x offset and frame offset
                // are added to it.
                int centerX = slotsX + i * (slotWidth + slotGap) + slotWidth / 2;

                // Layers are drawn in the order 3, 1, 2, 0, so the primary layer lands on top.
                // partLayout[0][layer] gives the frame index plus x and y offsets, and the y
                // offset is subtracted from baseY. Without a pointer the figure sits lower, and
                // only the selected slot's details are shown, centred above the panels.
                if (!GameView.hasPointer) {
                    int baseY = slotsY + slotHeight / 2 + 16;
                    SpriteSheetCache.drawFrameWithFlags(g, as3.slots[Player.partLayout[0][3][0]].sprite, centerX + Player.partLayout[0][3][1] + as3.slots[Player.partLayout[0][3][0]].offsetX, baseY - Player.partLayout[0][3][2] + as3.slots[Player.partLayout[0][3][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as1.slots[Player.partLayout[0][1][0]].sprite, centerX + Player.partLayout[0][1][1] + as1.slots[Player.partLayout[0][1][0]].offsetX, baseY - Player.partLayout[0][1][2] + as1.slots[Player.partLayout[0][1][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as2.slots[Player.partLayout[0][2][0]].sprite, centerX + Player.partLayout[0][2][1] + as2.slots[Player.partLayout[0][2][0]].offsetX, baseY - Player.partLayout[0][2][2] + as2.slots[Player.partLayout[0][2][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as0.slots[Player.partLayout[0][0][0]].sprite, centerX + Player.partLayout[0][0][1] + as0.slots[Player.partLayout[0][0][0]].offsetX, baseY - Player.partLayout[0][0][2] + as0.slots[Player.partLayout[0][0][0]].offsetY, 0, 0);

                    if (selectedSlot == i) {
                        BitmapFont.fontOutline.drawString(g, StringTable2.slotLabels[0] + ": " + titles[i], GameView.halfWidth, slotsY - 45, 2);
                        BitmapFont.fontSmall.drawString(g, StringTable2.slotLabels[1] + ": " + statsValues[i], GameView.halfWidth, slotsY - 28, 2, BitmapFont.fontBold);
                        BitmapFont.fontSmall.drawString(g, subtitles[i], GameView.halfWidth, slotsY - 16, 2, BitmapFont.fontBold);
                    }
                } else {
                    // With a pointer, each slot labels itself under its own figure; the subtitle
                    // is left out on screens 200 pixels wide or narrower.
                    int baseY = slotsY + slotHeight / 2 - 5;
                    SpriteSheetCache.drawFrameWithFlags(g, as3.slots[Player.partLayout[0][3][0]].sprite, centerX + Player.partLayout[0][3][1] + as3.slots[Player.partLayout[0][3][0]].offsetX, baseY - Player.partLayout[0][3][2] + as3.slots[Player.partLayout[0][3][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as1.slots[Player.partLayout[0][1][0]].sprite, centerX + Player.partLayout[0][1][1] + as1.slots[Player.partLayout[0][1][0]].offsetX, baseY - Player.partLayout[0][1][2] + as1.slots[Player.partLayout[0][1][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as2.slots[Player.partLayout[0][2][0]].sprite, centerX + Player.partLayout[0][2][1] + as2.slots[Player.partLayout[0][2][0]].offsetX, baseY - Player.partLayout[0][2][2] + as2.slots[Player.partLayout[0][2][0]].offsetY, 0, 0);
                    SpriteSheetCache.drawFrameWithFlags(g, as0.slots[Player.partLayout[0][0][0]].sprite, centerX + Player.partLayout[0][0][1] + as0.slots[Player.partLayout[0][0][0]].offsetX, baseY - Player.partLayout[0][0][2] + as0.slots[Player.partLayout[0][0][0]].offsetY, 0, 0);
                    BitmapFont.fontOutline.drawString(g, titles[i], centerX, slotsY + slotHeight / 2 + 5, 2);
                    BitmapFont.fontSmall.drawString(g, StringTable2.slotLabels[1] + ": " + statsValues[i], centerX, slotsY + slotHeight / 2 + 22, 2);

                    if (GameView.screenWidth > 200) {
                        BitmapFont.fontSmall.drawString(g, subtitles[i], centerX, slotsY + slotHeight / 2 + 34, 2);
                    }
                }
            }
        }

        // Drawn last so the inherited buttons appear over the slots.
        super.paint(g);
    }

    @Override
    public final void onResult(int id, Object data) {
        // The open button and the blank-labelled button both report id 1000.
        switch (id) {
            case 1000:
                openSelectedSlot();
                break;

            case 1001:
                ServerConnection.getInstance().disconnect();
                GameView.instance.resumeGame();
        }
    }

    /**
     * The layout is computed on the first call, from the screen size at that moment.
     */
    public static SaveSlotScreen getInstance() {
        if (instance == null) {
            instance = new SaveSlotScreen();
        }

        return instance;
    }

    @Override
    public final void processInput() {
        super.processInput();

        // Key 6 moves right and key 4 moves left, wrapping across the three slots; from -1, key 6
        // gives 0 and key 4 gives -2, which wraps to 2.
        if (GameView.keyPressed[6]) {
            selectedSlot = (selectedSlot + 1);

            if (selectedSlot >= 3) {
                selectedSlot = 0;
            }
        }

        if (GameView.keyPressed[4]) {
            selectedSlot -= 1;

            if (selectedSlot < 0) {
                selectedSlot = 2;
            }
        }

        // A press selects the slot under the pointer; with slotsX 11 and stride 55, pointerX 70
        // gives (70 - 11) / 55 = 1. Pixels in a gap count toward the slot on their left.
        if (GameView.pointerDown && GameView.isPointerInRect(slotsX, slotsY, 3 * (slotWidth + slotGap), slotHeight)) {
            int slotIndex = (GameView.pointerX - slotsX) / (slotWidth + slotGap);
            if (slotIndex > 2) {
                slotIndex = 2;
            }

            if (slotIndex < 0) {
                slotIndex = 0;
            }

            selectedSlot = slotIndex;
        }

        // A release over the slots arms the open for the slot chosen on press; a release anywhere
        // else clears the selection.
        if (GameView.pointerUp) {
            if (GameView.isPointerInRect(slotsX, slotsY, 3 * (slotWidth + slotGap), slotHeight)) {
                pendingOpenTicks = 5;
            } else {
                selectedSlot = -1;
            }
        }

        // Must stay after every key check above, because these calls clear the state those checks
        // read.
        GameView.clearKeyHeld();
        GameView.resetKeyStates();
    }
}

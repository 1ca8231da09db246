/*
 * Acts as the game's central canvas: it owns the frame-loop thread, takes raw key and pointer
 * events, and turns dialog button results into server requests or new dialogs. run() advances
 * timers, the active dialog or list menu, the current screen and any due delayed action, then
 * repaints, which calls onPaint to draw the screen, effect layer, dialog or menu, HUD and
 * countdown box in that order. Input handlers write shared static state (keyHeld, keyPressedFlags,
 * touch coordinates), which screens read during their update and which clearKeyPresses and
 * clearKeyHeld reset. setupLevel loads and positions the parallax background layers, and
 * drawBackground tiles them against the camera each frame. The static initializer runs initStrings
 * first, so the decoded paths and prefixes exist before the constructor loads any image.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends CanvasView implements ResultCallback, Runnable {

    /**
     * Current frame of each of the two side effects, 0 to 4 while playing and -1 when that slot is
     * idle; startEffect claims a slot only when it holds -1.
     */
    private int[] effectFrame;
    /**
     * Set on pointer release and cleared only by clearKeyPresses, so the isTouchIn* hit tests
     * still see a tap for the frames between the release and that reset.
     */
    public static boolean pointerReleased;
    private static String level10LayerPath;
    /**
     * Singleton set by the constructor and read by getInstance; the static helpers pass it as the
     * MenuAction callback, so it must exist before any dialog is shown.
     */
    public static MainCanvas instance;
    public static TwoFieldForm accountForm;
    private static String level2SkyObjectPath;
    private static String confirmPrefix;
    /**
     * Right-shift applied to cameraX per layer (index 0 ground to 3 top); a shift of n scrolls
     * that layer at 1/2^n of the camera speed, so larger values give slower, farther-looking
     * layers.
     */
    private static int[] scrollShifts;
    /**
     * Held state for 14 logical keys: slots 0 to 9 follow the keypad digits, 10 is '*', 11 is '#',
     * and 12 and 13 are the two soft-key pairs; set on press and cleared on release.
     */
    public static boolean[] keyHeld;
    /**
     * Time of the last key or pointer press; inputIdle compares it with 800 ms and run() with 20 s
     * on the start screen.
     */
    private static long lastInputTime;
    private static int skyObjectX;
    public static int centerX;
    /**
     * Screen that the loop updates and paints; onKeyPressed calls it without a null check, so it
     * must be set before key events arrive outside a dialog.
     */
    public static Screen currentScreen;
    private static Image[] markerImages;
    public static Panel panel;
    private static String imagePathSetTwo;
    private static String level2CloudPath;
    public static boolean pointerDown;
    public static boolean reservedFlag;
    public static int lastKeyCode;
    private static String cloudPath;
    public static boolean optionOn;
    private static String platformPropertyKey;
    private static String layerImagePrefix;
    private static int[] markerX;
    private static String level12LayerPath;
    /**
     * Ring index into touchHistory, pre-incremented before each write and wrapped from 4 back to
     * 0.
     */
    private static int touchHistoryIndex;
    /**
     * Deferred action run by result 8880, i.e. when the user confirms the dialog opened by result
     * 8886.
     */
    public static PendingAction pendingAction;
    /**
     * Bottom of the sky band filled with backgroundColor; setupLevel derives it from the layer
     * heights and drawBackground fills down to it.
     */
    private static int skyHeight;
    private static String imageSuffix;
    private static String touchButtonPrefix;
    /**
     * Time the last one-frame blink pulse fired; see the blink logic in run().
     */
    private static long lastBlinkTime;
    /**
     * True only after setupLevel has laid out layers in full-detail mode; drawBackground draws
     * layered scenery only when it is set.
     */
    private static boolean layoutReady;
    /**
     * Set by requestReset, possibly from another thread, and consumed by the frame loop, which
     * calls resetGame on its own thread.
     */
    private boolean resetPending;
    public static SingleFieldForm inputForm;
    private static String loadingImagePath;
    /**
     * Y where ground layer 0 is tiled; also the base from which the hill row is stacked upward.
     */
    private static int groundY;
    public static int touchButtonWidth;
    private static int[] cloudY;
    public static int touchY;
    private static String imagePathSetOne;
    private static String secondOptionLabel;
    public static boolean running;
    public static ListMenu listMenu;
    private static String effectImagePrefix;
    private static boolean isPlatformMatch;
    /**
     * Frames left in the background flash; updateFlash counts it down and clears flashing once it
     * goes below zero.
     */
    public static int flashTicks;
    /**
     * Stays true while the pointer has not moved 10 or more pixels from where it went down, so
     * screens can tell a tap from a drag.
     */
    public static boolean touchValid;
    private static String firstOptionLabel;
    /**
     * Last four drag positions, written in ring order by onPointerDragged.
     */
    private static Position[] touchHistory;
    /**
     * State of the two marker slots, -1 when free; startMarker sets a slot to 0 to start it.
     */
    private static int[] markerState;
    private static Image loadingImage;
    public static boolean smallScreen;
    /**
     * Frame counter advanced once per loop pass and wrapped after 10000; used to pick animation
     * frames (mod 3 for the loading spinner, mod 10 for the flash) and to pace clouds.
     */
    public static int frameCount;
    public static Image backgroundImage;
    public static volatile int asyncState;
    private static Image skyObjectImage;
    private static String altCloudPath;
    private static int farRowY;
    /**
     * Effect images indexed [side][frame], 2 sides by 5 frames; static, so the constructor loads
     * them only the first time.
     */
    private static Image[][] effectFrames;
    public static int touchButtonHeight;
    private static String infoSuffixOff;
    public static boolean altMode;
    /**
     * Set on release for the keys that report releases; screens can read them as one-shot release
     * events.
     */
    private static boolean[] keyReleasedFlags;
    /**
     * True for exactly one loop pass at least every 7800 ms, the same one-frame pulse scheme as
     * blinkFlag.
     */
    public static boolean pulseFlag;
    /**
     * Background set chosen by setupLevel; -1 until a level is set up, so no band in
     * drawBackground matches.
     */
    public static int levelIndex;
    public static StartScreen startScreen;
    public static MessageBox messageBox;
    private static int[] markerY;
    private static String skyObjectPath;
    /**
     * While set, drawBackground alternates a white and black full-view fill instead of scenery.
     */
    public static boolean flashing;
    private static int backgroundColor;
    private static int[] cloudX;
    private static int skyObjectY;
    private static int midRowY;
    public static int centerY;
    /**
     * Seconds left on the on-screen countdown; run() takes one off per elapsed second and onPaint
     * draws the box only while it is above zero.
     */
    public static int countdownSeconds;
    /**
     * Dialog currently shown; while non-null it receives every key press and is updated and
     * painted instead of the list menu.
     */
    public static Dialog activeDialog;
    /**
     * Low-detail mode: effects, markers, layer images and clouds are skipped wherever this is
     * checked.
     */
    public static boolean lowDetail;
    private int[] effectX;
    private GameGraphics graphicsContext = new GameGraphics();
    /**
     * Stops currentScreen.update and currentScreen.paint; currentScreen.tick still runs each
     * frame.
     */
    public static boolean screenPaused;
    private static int topRowY;
    private static Image cloudImage;
    private static String markerImagePrefix;
    public static int touchDownY;
    private static String countdownPrefix;
    private static int nearRowY;
    public static SessionState sessionState;
    public static Image[] iconImages;
    public static Image overlayImage;
    public static int touchDownX;
    private int[] effectY;
    private static int hillRowY;
    public static boolean blinkFlag;
    private static String platformPrefix;
    public static long countdownCheckTime;
    /**
     * Pixel width of each loaded layer image, used as the tiling step and modulus in
     * drawBackground; stays 0 for a missing layer.
     */
    private static int[] layerWidths;
    private static String settingsRecordName;
    /**
     * Background layer images, index 0 ground/near up to 3 top; entries can be null and each draw
     * checks for that.
     */
    private static Image[] layerImages;
    private static String infoSuffixOn;
    /**
     * True on devices that report pointer events; selects touch button images and some layout
     * offsets.
     */
    public static boolean hasPointer;
    public static Reconnector reconnector;
    public static boolean wideScreen;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean reservedOption;
    private static long lastPulseTime;
    private static String infoPrefix;
    public static Image[] touchButtonImages;
    public static int touchX;
    /**
     * Count of frames still marked busy; run() decreases it by one each frame until 0.
     */
    public static int busyTicks;
    public static boolean numberKeysEnabled;
    /**
     * Time of the last countdown decrement, so one second is counted per 1000 ms of real time, not
     * per frame.
     */
    public static long lastCountdownTick;
    /**
     * One-shot press flags for the same 14 slots as keyHeld; set on press and cleared only by
     * clearKeyPresses.
     */
    public static boolean[] keyPressedFlags;

    /**
     * Sets the canvas up once: switches the display to full screen, records its size, probes
     * pointer support, then loads effect, marker, loading and touch-button images and the text,
     * map, sprite and screen resources.
     */
    public MainCanvas() {
        DisplayCanvas.instance.setFullScreenMode(true);
        DisplayCanvas.instance.setView(this);
        screenWidth = DisplayCanvas.instance.getScreenWidth();
        screenHeight = DisplayCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        String property;
        // Platform match means the system property exists and starts with platformPrefix (indexOf
        // == 0); it later decides whether sendClientInfo appends a suffix.
        isPlatformMatch = (property = System.getProperty(platformPropertyKey)) != null && property.indexOf(platformPrefix) == 0;
        if (DisplayCanvas.instance.hasPointerEvents()) {
            hasPointer = true;
            // Both size flags are set only for pointer devices; a 240-pixel-wide touch screen, for
            // example, gets wideScreen and smallScreen together.
            if (screenWidth >= 240) {
                wideScreen = true;
            }
            if (screenWidth < 320) {
                smallScreen = true;
            }
        }
        messageBox = new MessageBox();
        // Screens 160 pixels tall or less get tighter line heights for panels and screens.
        if (screenHeight <= 160) {
            Panel.lineHeight = 15;
            Screen.lineHeight = 17;
        }
        sessionState = new SessionState();
        instance = this;
        System.gc();
        panel = new Panel();
        if (!lowDetail) {
            if (effectFrames == null) {
                effectFrames = new Image[2][5];
                for (int side = 0; side < 2; side++) {
                    for (int frame = 0; frame < 5; frame++) {
                        // Each path is prefix + side + frame + suffix, so side 1 frame 3 yields
                        // prefix "13" suffix.
                        effectFrames[side][frame] = loadImage(new StringBuilder(effectImagePrefix).append(side).append(frame).append(imageSuffix).toString());
                    }
                }
            }
            effectX = new int[2];
            effectY = new int[2];
            effectFrame = new int[2];
            // Both effect slots start idle so startEffect can claim them.
            effectFrame[1] = -1;
            effectFrame[0] = -1;
        }
        loadMarkers();
        Texts.load(0);
        MapInfo.init();
        loadingImage = loadImage(loadingImagePath);
        if (hasPointer) {
            for (int index = 0; index < 2; index++) {
                touchButtonImages[index] = loadImage(new StringBuilder(touchButtonPrefix).append(index).append(imageSuffix).toString());
            }
            // Touch-button hit sizes come from image 0 only.
            touchButtonWidth = GameGraphics.getWidth(touchButtonImages[0]);
            touchButtonHeight = GameGraphics.getHeight(touchButtonImages[0]);
            GameGraphics.getWidth(touchButtonImages[1]);
            GameGraphics.getHeight(touchButtonImages[1]);
        } else if (RMS.loadInt(settingsRecordName) == 1) {
            lowDetail = true;
        }
        Sprites.load();
        if (DisplayCanvas.instance.hasPointerEvents()) {
            new ItemList();
        }
        Screen.loadResources();
        pendingAction = new PendingAction();
    }

    /**
     * Counts the flash down by one per call; with flashTicks at 2 the flash ends on the third
     * call, when the counter reaches -1.
     */
    public static void updateFlash() {
        if (flashing && --flashTicks < 0) {
            flashing = false;
        }
    }

    /**
     * True once 800 ms or more have passed since the last key or pointer press.
     */
    public static boolean inputIdle() {
        return System.currentTimeMillis() - lastInputTime >= 800L;
    }

    /**
     * Starts a marker at (x, y) in the first free slot: slot 0 if it is free, otherwise slot 1;
     * returns false when both are busy or in low-detail mode.
     */
    public static boolean startMarker(int x, int y) {
        if (!lowDetail) {
            int slot = markerState[0] == -1 ? 0 : 1;
            if (markerState[slot] == -1) {
                markerState[slot] = 0;
                markerX[slot] = x;
                markerY[slot] = y;
                return true;
            }
        }

        return false;
    }

    @Override
    protected final void onPaint(Graphics graphics) {
        try {
            graphicsContext.graphics = graphics;
            if (currentScreen != null && !screenPaused) {
                currentScreen.paint(graphicsContext);
                // The screen may narrow the clip while painting, so it is reset to the full screen
                // before overlays draw.
                graphicsContext.setClip(0, 0, screenWidth, screenHeight);
            }

            // Translating by the negative of the current translation returns the origin to (0,0),
            // so overlays draw in screen coordinates whatever the screen left behind.
            graphicsContext.translate(-graphicsContext.getTranslateX(), -graphicsContext.getTranslateY());
            graphicsContext.setClip(0, 0, screenWidth, screenHeight);
            EffectLayer.paint(graphicsContext);
            // A dialog hides the list menu; only one of the two is painted.
            if (activeDialog != null) {
                activeDialog.paint(graphicsContext);
            } else if (listMenu.visible) {
                listMenu.paint(graphicsContext);
            }

            GameScreen.paintHud(graphicsContext);
            // The countdown box is drawn only while seconds remain; otherwise painting ends after
            // the HUD.
            if (countdownSeconds <= 0) {
                return;
            }

            Panel.drawBox(30, screenHeight - 118, screenWidth - 60, 80, graphicsContext);
            // The spinner cycles through three 16x16 cells stacked in one image: frameCount 7
            // gives 7 % 3 = 1, shifted left 4 to source y = 16.
            graphicsContext.drawRegion(loadingImage, 0, frameCount % 3 << 4, 16, 16, 0, centerX, screenHeight - 98, 3);
            Fonts.normal.drawString(graphicsContext, new StringBuilder(countdownPrefix).append(countdownSeconds).append("").toString(), centerX, screenHeight - 78, 2);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onResult(int id, Object data) {
        switch (id) {
        case 1608:
            // Sends both account fields with mode 0; id 16081 sends the same fields with mode 1.
            ServerApi.getInstance().sendAccount(accountForm.firstField.getText(), accountForm.secondField.getText(), (byte) 0);
            closeDialog();
            return;
        case 1700:
            ServerApi.getInstance().sendChat((short) 100, inputForm.field.getText(), GameScreen.currentTarget);
            closeDialog();
            // break instead of return, so this id falls through to the EventPrompt id checks after
            // the switch.
            break;
        case 2024:
            SocialScreen.instance.open();
            return;
        case 8880:
            closeDialog();
            // The dialog is closed before the stored action runs, so that action can open a new
            // dialog of its own.
            pendingAction.execute();
            return;
        case 8881:
            Platform.openLink((String) data);
            // Assigning null clears the dialog directly, skipping closeDialog's field-length
            // reset.
            activeDialog = null;
            return;
        case 8882:
            activeDialog = null;
            return;
        case 8883: {
            // The payload built by showSendConfirm holds the short code at element 0 and the
            // target string at element 1.
            short code = (Short) ((ItemList) data).elementAt(0);
            Platform.sendRequest((String) ((ItemList) data).elementAt(1), code);
            activeDialog = null;
            return;
        }
        case 8884:
            closeDialog();
            reconnector.start();
            return;
        case 8885:
            GameMidlet.instance.notifyDestroyed();
            // Notifies the MIDlet and then ends the VM with status -1.
            System.exit(-1);
            return;
        case 8886:
            // Opens a confirm whose OK button fires 8880, which runs pendingAction, and whose
            // cancel fires 8882, which only clears the dialog.
            showConfirm(Texts.confirmActionText, new MenuAction(Texts.confirmLabel, instance, 8880, null), new MenuAction(Texts.cancelLabel, instance, 8882, null));
            return;
        case 8887: {
            closeDialog();
            int value = (Integer) data;
            ServerApi.getInstance().acceptRequest(value);
            return;
        }
        case 8888: {
            int value = (Integer) data;
            ServerApi.getInstance().declineRequest(value);
            closeDialog();
            return;
        }
        case 8889: {
            String name = (String) data;
            closeDialog();
            ServerApi.getInstance().sendName(name);
            return;
        }
        case 8890:
            closeDialog();
            ServerApi.getInstance().sendChoice((Integer) data);
            return;
        case 8891:
            ServerApi.getInstance().sendChoice(0);
            activeDialog = null;
            return;
        case 9996:
            new UpdateCheck().start();
            return;
        case 10792:
            new UpdateCheck().start();
            return;
        case 16081:
            ServerApi.getInstance().sendAccount(accountForm.firstField.getText(), accountForm.secondField.getText(), (byte) 1);
            closeDialog();
            return;
        case 88810: {
            int value = (Integer) data;
            closeDialog();
            ServerApi.getInstance().selectEntry(value);
            return;
        }
        case 88811:
            closeDialog();
            ServerApi.getInstance().cancelEntry();
            return;
        case 88812: {
            Actor actor = (Actor) data;
            closeDialog();
            ServerApi.getInstance().inviteActor(actor.id);
            return;
        }
        case 88813: {
            closeDialog();
            ItemSlot[] slots = (ItemSlot[]) data;
            ServerApi.getInstance().sendItems(slots);
            return;
        }
        case 88814: {
            ItemSlot[] slots = (ItemSlot[]) data;
            closeDialog();
            ServerApi.getInstance().confirmItems(slots);
            return;
        }
        case 88815:
            GameScreen.getInstance();
            GameScreen.refresh();
            return;
        case 88816:
            ServerApi.getInstance().sendFormData(accountForm.firstField.getText(), accountForm.secondField.getText());
            closeDialog();
            return;
        case 88817:
            // Sends the player's target id when there is a target, and 0 otherwise, along with the
            // current menu selection.
            if (Actor.getPlayer().target != null) {
                ServerApi.getInstance().sendMenuAction((byte) 0, Actor.getPlayer().target.data.id, listMenu.selectedValue, 0);
            } else {
                ServerApi.getInstance().sendMenuAction((byte) 0, 0, listMenu.selectedValue, 0);
            }

            return;
        case 88818: {
            short value = (Short) data;
            ServerApi.getInstance().sendReply(value, inputForm.field.getText());
            closeDialog();
            return;
        }
        case 88819: {
            short value = (Short) data;
            ServerApi.getInstance().sendOption(value);
            GameScreen.getInstance().closeMenu();
            return;
        }
        case 88820: {
            String[] options = (String[]) data;
            // Does nothing without a target.
            if (Actor.getPlayer().target == null) {
                return;
            }

            Integer selected = new Integer(listMenu.selectedValue);
            // options[0] is never offered; with only that entry the selection goes straight to the
            // server with sub-choice 0.
            if (options.length <= 1) {
                MessageLog.add("", 1, Actor.getPlayer().target);
                ServerApi.getInstance().sendMenuAction((byte) 0, Actor.getPlayer().target.data.id, selected.intValue(), 0);
                return;
            }

            ItemList items = new ItemList();

            // Builds one entry per option after the first, each firing 88821 with the first
            // selection as data; options {"x","A","B"} gives entries A and B.
            for (int index = 0; index < options.length - 1; index++) {
                items.addElement(new MenuAction(options[index + 1], instance, 88821, selected));
            }

            listMenu.setItems(items);
            listMenu.open();
            return;
        }
        case 88821: {
            // value is the earlier selection carried by the entry; listMenu.selectedValue is the
            // sub-choice just picked, so both reach the server.
            int value = (Integer) data;
            MessageLog.add("", 1, Actor.getPlayer().target);
            ServerApi.getInstance().sendMenuAction((byte) 0, Actor.getPlayer().target.data.id, value, listMenu.selectedValue);
            return;
        }
        case 88822:
            MessageLog.add("", 1, Actor.getPlayer().target);
            ServerApi.getInstance().sendMenuAction((byte) 0, Actor.getPlayer().target.data.id, listMenu.selectedValue, 0);
            return;
        case 88823:
            showMessage(Texts.helpText);
            return;
        case 88824:
            showMessage(Texts.aboutText);
            return;
        case 88825:
            showMessage(Texts.rulesText);
            return;
        case 88826:
            showMessage(Texts.tipsText);
            return;
        case 88827:
            showMessage(Texts.creditsText);
            return;
        case 88828:
            showMessage(Texts.guideText);
            return;
        case 88829: {
            String text;
            // Empty input is ignored and the form stays open.
            if ((text = inputForm.field.getText()).equals("")) {
                return;
            }

            ServerApi.getInstance().sendTextWithValue(text, ((Integer) data).intValue());
            // A blocking wait message replaces the form until a reply arrives.
            showBlockingMessage(Texts.waitText);
            return;
        }
        case 88830: {
            int value = (Integer) data;
            closeDialog();
            ServerApi.getInstance().joinGroup(value);
            return;
        }
        case 88831: {
            int value = (Integer) data;
            closeDialog();
            ServerApi.getInstance().leaveGroup(value);
            return;
        }
        case 88832: {
            String text = inputForm.field.getText();
            closeDialog();
            // Empty text breaks out of the switch to the EventPrompt id checks below.
            if (!text.equals("")) {
                ServerApi.getInstance().searchName(text);
                return;
            }
            break;
        }
        case 88833: {
            String text = inputForm.field.getText();
            closeDialog();
            if (!text.equals("")) {
                try {
                    // Non-numeric input throws and is dropped silently in the catch below.
                    int amount = Integer.parseInt(text);
                    // Accepts 0 up to the player's money: with 500 money, "600" shows the
                    // invalid-amount notice and "-5" does the same.
                    if (Actor.getPlayer().money >= amount && amount >= 0) {
                        ServerApi.getInstance().sendAmount(amount);
                        return;
                    }
                    Notice.show(Texts.invalidAmountText, 20, Fonts.highlight);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            break;
        }
        case 88834: {
            String text = inputForm.field.getText();
            closeDialog();
            if (!text.equals("")) {
                try {
                    int quantity;
                    // Zero or negative quantities are dropped without a message.
                    if ((quantity = Integer.parseInt(text)) <= 0) {
                        return;
                    }
                    ServerApi.getInstance().sendQuantity(quantity);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            break;
        }
        case 88835: {
            // data is the item index as a string, parsed here before being used to index the
            // player's items.
            int itemIndex = Integer.parseInt((String) data);
            int count = Integer.parseInt(inputForm.field.getText());
            activeDialog = null;
            // The count must be strictly between 0 and the stack size: with 10 items, 1 to 9 are
            // sent and 10 shows the invalid-count message.
            if (count > 0 && count < Actor.getPlayer().items[itemIndex].count) {
                ServerApi.getInstance().sendItemCount(itemIndex, count);
                return;
            }
            showMessage(Texts.invalidCountText);
            return;
        }
        case 88836:
            // Limits the input to 6 characters for this form; closeDialog restores the 500 limit
            // afterwards.
            inputForm.field.setMaxLength(6);
            inputForm.open(Texts.enterCodeTitle, new MenuAction(Texts.sendLabel, instance, 888361, null), 1);
            return;
        case 88837: {
            String text = inputForm.field.getText();
            closeDialog();
            try {
                // Surrounding spaces are trimmed before parsing; a parse failure is dropped
                // silently.
                ServerApi.getInstance().sendNumber(Integer.parseInt(text.trim()));
                return;
            } catch (Exception e) {
                return;
            }
        }
        case 88838: {
            String first = accountForm.firstField.getText().trim();
            String second = accountForm.secondField.getText().trim();
            closeDialog();
            // Both codes need at least 6 characters after trimming and a value of 99999 or more:
            // "012345" passes the length check but parses to 12345, so it gets the invalid-code
            // message.
            if (first.length() >= 6 && second.length() >= 6) {
                try {
                    int firstCode = Integer.parseInt(first);
                    int secondCode = Integer.parseInt(second);
                    if (firstCode >= 99999 && secondCode >= 99999) {
                        ServerApi.getInstance().sendCodePair(firstCode, secondCode);
                        return;
                    }
                    showMessage(Texts.invalidCodeText);
                    return;
                } catch (Exception e) {
                    showMessage(Texts.codeFormatText);
                    return;
                }
            }
            showMessage(Texts.codeLengthText);
            return;
        }
        case 88839: {
            String text = inputForm.field.getText();
            closeDialog();
            try {
                Integer.parseInt(text);
                // The text is only validated here; it is carried as data to 888391, which parses
                // it again and sends it when the user confirms.
                showChoice(Texts.confirmNumberText, 888391, text, 8882, null);
                return;
            } catch (Exception e) {
                Notice.show(Texts.numberFormatText, 20, Fonts.highlight);
                return;
            }
        }
        case 88840: {
            Actor actor = (Actor) data;
            closeDialog();
            ServerApi.getInstance().addFriend(actor.id);
            return;
        }
        case 88841: {
            Actor actor = (Actor) data;
            closeDialog();
            ServerApi.getInstance().removeFriend(actor.id);
            return;
        }
        case 88842:
            ServerApi.getInstance().refreshList();
            return;
        case 88843: {
            String text = inputForm.field.getText();
            closeDialog();
            if (text.equals("")) {
                showMessage(Texts.emptyNameText);
                return;
            }

            ServerApi.getInstance().sendQuery(text);
            return;
        }
        case 888181: {
            short value = (Short) data;
            ServerApi.getInstance().sendAnswer((short) value, inputForm.field.getText());
            closeDialog();
            return;
        }
        case 888361: {
            String text = inputForm.field.getText();
            closeDialog();
            // With the 6-character limit set by 88836, only an entry of exactly 6 characters
            // reaches the parse.
            if (text.length() >= 6 && !text.equals("")) {
                try {
                    ServerApi.getInstance().sendCode(Integer.parseInt(text));
                    return;
                } catch (Exception e) {
                    showMessage(Texts.codeFormatText);
                    return;
                }
            }
            showMessage(Texts.codeLengthText);
            return;
        }
        case 888391:
            try {
                closeDialog();
                // A parse failure is swallowed after the dialog has already closed.
                int code = Integer.parseInt((String) data);
                ServerApi.getInstance().confirmCode(code);
                return;
            } catch (Exception e) {
                return;
            }
        case 2042001:
            SocialScreen.instance.close();
            return;
        case 2042002:
            activeDialog = null;
            // Recreates the start screen, reconnector and forms before the login flow starts.
            createScreens();
            LoginFlow.getInstance().start();
            LoginFlow.getInstance();
            return;
        case 13000712: {
            ItemList items;
            (items = new ItemList()).addElement(new MenuAction(firstOptionLabel, instance, 13000713, null));
            items.addElement(new MenuAction(secondOptionLabel, instance, 13000714, null));
            listMenu.setItems(items);
            return;
        }
        case 13000713:
            return;
        case 13000714:
            return;
        default:
            break;
        }

        // Ids from EventPrompt are not compile-time constants, so they are compared here after the
        // switch; ids that break out of the switch also reach these checks.
        if (id == EventPrompt.acceptActionId) {
            closeDialog();
            EventPrompt.accept();
            return;
        }
        if (id == EventPrompt.declineActionId) {
            closeDialog();
            EventPrompt.decline();
            return;
        }
        if (id == EventPrompt.laterActionId) {
            closeDialog();
            EventPrompt.postpone();
            return;
        }
        // Closing the event prompt also clears the social selection and refreshes that screen.
        if (id == EventPrompt.closeActionId) {
            activeDialog = null;
            SocialScreen.selection = null;
            SocialScreen.refresh();
        }
    }

    /**
     * Tests a world point against the camera view, with bounds inclusive and 30 extra pixels
     * allowed below the bottom edge; with cameraY 0 and viewHeight 200, y = 230 is on screen and
     * 231 is not.
     */
    public static boolean isOnScreen(int x, int y) {
        if (x < GameScreen.cameraX) {
            return false;
        } else if (x > GameScreen.cameraX + GameScreen.viewWidth) {
            return false;
        } else if (y < GameScreen.cameraY) {
            return false;
        } else {
            return y <= GameScreen.cameraY + GameScreen.viewHeight + 30;
        }
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }

        running = true;
        while (running) {
            try {
                long startTime;
                // blinkFlag is true for one pass only: the next pass sees it set and takes the
                // else branch, so the flag fires once every 780 ms or more.
                if ((startTime = System.currentTimeMillis()) - lastBlinkTime >= 780L && !blinkFlag) {
                    lastBlinkTime = startTime;
                    blinkFlag = true;
                } else {
                    blinkFlag = false;
                }

                if (startTime - lastPulseTime >= 7800L && !pulseFlag) {
                    lastPulseTime = startTime;
                    pulseFlag = true;
                } else {
                    pulseFlag = false;
                }

                if (busyTicks > 0) {
                    busyTicks--;
                }

                // Screen.frameCounter cycles 0 to 59.
                if (++Screen.frameCounter >= 60) {
                    Screen.frameCounter = 0;
                }

                // The counter wraps after passing 10000, so the idle check below runs only at each
                // wrap, about every 350 s at 35 ms per frame.
                if (++frameCount > 10000) {
                    // Quit when left idle on the start screen
                    if (System.currentTimeMillis() - lastInputTime > 20000L && currentScreen == startScreen) {
                        GameMidlet.instance.notifyDestroyed();
                    }

                    frameCount = 0;
                }

                if (currentScreen != null) {
                    // A dialog takes input priority; the list menu is updated only when no dialog
                    // is open.
                    if (activeDialog != null) {
                        activeDialog.update();
                    } else if (listMenu.visible) {
                        listMenu.handleInput();
                        listMenu.update();
                    }

                    if (!screenPaused) {
                        currentScreen.update();
                    }

                    currentScreen.tick();
                }

                long now = System.currentTimeMillis();
                // A delayed action fires on the first pass after its due time and is cleared
                // first, so a throwing action is not retried.
                if (DelayedAction.pending && now > DelayedAction.dueTime) {
                    DelayedAction.pending = false;

                    try {
                        if (DelayedAction.actionId > 0) {
                            GameScreen.getInstance().performAction(DelayedAction.actionId, null);
                        }
                    } catch (Exception e) {
                    }
                }

                // A positive effect-layer timer counts down once per frame and clears the layer
                // when it reaches 0.
                if (EffectLayer.timer > 0 && --EffectLayer.timer == 0) {
                    EffectLayer.clear();
                }

                // The reset runs here, on the loop thread, rather than in the thread that called
                // requestReset.
                if (resetPending) {
                    resetGame();
                }

                Notifier.update();
                Scheduler.update();
                EventPrompt.update();
                // The countdown is tied to wall time: one decrement per 1000 ms or more, and
                // TimerEvents.onTimeout fires on the step that reaches 0.
                if (countdownSeconds > 0
                        && (countdownCheckTime = System.currentTimeMillis()) - lastCountdownTick >= 1000L) {
                    lastCountdownTick = countdownCheckTime;
                    if (--countdownSeconds == 0) {
                        TimerEvents.onTimeout();
                    }
                }

                // serviceRepaints blocks until onPaint has run, so each loop pass draws exactly
                // the state it just updated.
                DisplayCanvas.instance.repaint();
                DisplayCanvas.instance.serviceRepaints();
                long elapsed = System.currentTimeMillis() - startTime;
                // Frame budget is Settings.frameDelay when positive, else 35 ms: a 12 ms pass
                // sleeps 23 ms, while a pass of 35 ms or more sleeps only 1 ms.
                long frameTime = Settings.frameDelay > 0 ? Settings.frameDelay : 35L;
                long sleepTime = elapsed < frameTime ? frameTime - elapsed : 1L;

                try {
                    if (elapsed < frameTime) {
                        Thread.sleep(sleepTime);
                        continue;
                    }
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                // Any exception in a pass pauses the loop for one second and then continues, so
                // the loop keeps running.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                }
            }
        }
    }

    public static void showMessageWithAction(String text, int actionId, Object data) {
        // The close button sits at a fixed spot near the bottom centre of the screen and fires the
        // given action id.
        messageBox.show(text, null, new MenuAction(Texts.closeLabel, instance, actionId, null, screenWidth / 2 - 35, screenHeight - 50), null);
        activeDialog = messageBox;
    }

    public static void drawLoading(int x, int y, GameGraphics gfx, boolean enabled) {
        // Same three-cell spinner as the countdown box, drawn centred on (x, y) and driven by
        // frameCount.
        int frame = frameCount % 3;
        gfx.drawRegion(MainCanvas.loadingImage, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * Shows a two-button dialog: okAction in the first slot, cancelAction in the last.
     */
    public static void showConfirm(String text, MenuAction okAction, MenuAction cancelAction) {
        messageBox.show(text, okAction, null, cancelAction);
        activeDialog = messageBox;
    }

    public static void sendClientInfo(int reason) {
        // Builds infoPrefix + version name + ":" + version code; a suffix is appended only on a
        // matching platform, chosen by optionOn.
        String info = new StringBuilder(infoPrefix).append(GameMidlet.versionName).append(":").append(GameMidlet.versionCode).toString();
        if (isPlatformMatch) {
            if (!optionOn) {
                info = info + infoSuffixOff;
            } else {
                info = info + infoSuffixOn;
            }
        }

        Connection.getInstance().sendInfo(info);
    }

    public static void showWaitNotice() {
        showBlockingMessage(Texts.waitText);
    }

    /**
     * Starts the frame loop on a new thread; run() waits 10 ms before its first pass.
     */
    public final void startLoop() {
        (new Thread(this)).start();
    }

    /**
     * Builds the image path from Settings.imageSet (set 2, set 1, or the default GameGraphics
     * path) and returns null when loading fails, so every caller must allow a null image.
     */
    public static Image loadImage(String name) {
        String path;
        if (Settings.imageSet == 2) {
            path = imagePathSetTwo.concat(String.valueOf(name));
        } else if (Settings.imageSet == 1) {
            path = imagePathSetOne.concat(String.valueOf(name));
        } else {
            path = new StringBuilder("").append(GameGraphics.imagePath).append(name).toString();
        }

        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Draws each playing effect centred at its position, skipping any that isOnScreen rejects.
     */
    public final void drawEffects(GameGraphics gfx) {
        if (!lowDetail) {
            for (int side = 0; side < 2; ++side) {
                if (effectFrame[side] != -1 && isOnScreen(effectX[side], effectY[side])) {
                    gfx.drawImage(effectFrames[side][effectFrame[side]], effectX[side], effectY[side], 3);
                }
            }
        }

    }

    /**
     * Inclusive screen-space hit test; it reports a hit only while the pointer is down or a
     * release is still pending.
     */
    public static boolean isTouchInRect(int x, int y, int width, int height) {
        if (!pointerDown && !pointerReleased) {
            return false;
        } else {
            return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
        }
    }

    /**
     * Adds the camera offset to the touch point to get world coordinates before the inclusive
     * test: touch (10, 20) with camera (100, 0) tests the point (110, 20).
     */
    public static boolean isTouchInView(int x, int y, int width, int height, Camera camera) {
        int pointX = touchX + camera.x;
        int pointY = camera.y + touchY;
        if (!pointerDown && !pointerReleased) {
            return false;
        } else {
            return pointX >= x && pointX <= x + width && pointY >= y
                    && pointY <= y + height;
        }
    }

    /**
     * Advances each playing effect by one frame per call; the side 0 effect drifts left and the
     * side 1 effect drifts right, and both rise one pixel per step.
     */
    public final void updateEffects() {
        if (!lowDetail) {
            for (int side = 0; side < 2; ++side) {
                if (effectFrame[side] != -1) {
                    ++effectFrame[side];
                    // After frame 4 the slot is freed, so an effect shows frames 0 to 4 over five
                    // calls; it still moves on the step that frees it.
                    if (effectFrame[side] >= 5) {
                        effectFrame[side] = -1;
                    }

                    if (side == 0) {
                        --effectX[side];
                    } else {
                        ++effectX[side];
                    }

                    --effectY[side];
                }
            }
        }

    }

    /**
     * Moves cloud i one pixel right every (i + 2) * 8 frames, i.e. every 16 frames for cloud 0 and
     * every 24 for cloud 1, so nearer clouds appear slower.
     */
    public static void updateClouds() {
        if (!lowDetail && cloudImage != null) {
            for (int index = 0; index < cloudX.length; ++index) {
                if (frameCount % (index + 2 << 3) == 0) {
                    ++cloudX[index];
                    // Once a cloud's centre passes the right edge by half the image width, it is
                    // placed half a width off the left edge, fully hidden, so it re-enters
                    // smoothly.
                    if (cloudX[index] > GameScreen.viewWidth + (GameGraphics.getWidth(cloudImage) >> 1)) {
                        cloudX[index] = -(GameGraphics.getWidth(cloudImage) >> 1);
                    }
                }
            }
        }

    }

    /**
     * Returns the shared canvas, building it on first use; the constructor also sets instance
     * itself.
     */
    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }

        return instance;
    }

    @Override
    protected final void onPointerPressed(int x, int y) {
        pointerDown = true;
        touchValid = true;
        // The press point is kept separately so onPointerDragged can measure the distance moved
        // from it.
        lastInputTime = System.currentTimeMillis();
        touchDownX = x;
        touchDownY = y;
        touchX = x;
        touchY = y;
    }

    /**
     * Loads three marker images and frees both marker slots; nothing is loaded in low-detail mode.
     */
    private static void loadMarkers() {
        if (!lowDetail) {
            markerImages = new Image[3];

            for (int index = 0; index < 3; ++index) {
                markerImages[index] = loadImage(markerImagePrefix + index + imageSuffix);
            }

            markerX = new int[2];
            markerY = new int[2];
            markerState = new int[2];
            markerState[1] = -1;
            markerState[0] = -1;
        }

    }

    // Decodes a stored string; an empty string is returned when the trailing checksum does not match
    private static String decodeText(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // Polynomial hash with multiplier 31, kept to 16 bits after each step and compared
            // with the last two input bytes read big-endian.
            checksum = checksum * 31 + (decoded[index] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows a button-less message for 500 time units and marks the box blocking; showWaitProgress
     * does the same with the standard wait text.
     */
    public static void showProgress(String text) {
        messageBox.duration = 500;
        messageBox.show(text, null, null, null);
        activeDialog = messageBox;
        messageBox.blocking = true;
    }

    public static void showWaitProgress() {
        messageBox.duration = 500;
        messageBox.show(Texts.waitText, null, null, null);
        activeDialog = messageBox;
        messageBox.blocking = true;
    }

    @Override
    protected final void onKeyReleased(int keyCode) {
        lastKeyCode = 0;
        switch (keyCode) {
        case -39:
        case -2:
            keyHeld[8] = false;
            return;
        case -38:
        case -1:
            keyHeld[2] = false;
            return;
        // Soft-key and fire releases also set a one-shot release flag; the direction-only codes in
        // the cases above do not.
        case -22:
        case -7:
            keyHeld[13] = false;
            keyReleasedFlags[13] = true;
            return;
        case -21:
        case -6:
            keyHeld[12] = false;
            keyReleasedFlags[12] = true;
            return;
        case -5:
        case 10:
            keyHeld[5] = false;
            keyReleasedFlags[5] = true;
            return;
        case -4:
            keyHeld[6] = false;
            return;
        case -3:
            keyHeld[4] = false;
            return;
        case 35:
            keyHeld[11] = false;
            keyReleasedFlags[11] = true;
            return;
        case 42:
            keyHeld[10] = false;
            keyReleasedFlags[10] = true;
            return;
        case 48:
            keyHeld[0] = false;
            keyReleasedFlags[0] = true;
            return;
        case 49:
            // Digit releases are gated by the same screen, number-key and info-panel checks as
            // presses, but not by movementLocked, so a key pressed before movement was locked
            // still has its held flag cleared.
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[1] = false;
                keyReleasedFlags[1] = true;
            }
            return;
        case 50:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[2] = false;
                keyReleasedFlags[2] = true;
            }
            return;
        case 51:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[3] = false;
                keyReleasedFlags[3] = true;
            }
            return;
        case 52:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[4] = false;
                keyReleasedFlags[4] = true;
            }
            return;
        case 53:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[5] = false;
                keyReleasedFlags[5] = true;
            }
            break;
        case 54:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[6] = false;
                keyReleasedFlags[6] = true;
            }
            return;
        case 55:
            // Keys 7, 9, 0, '*' and '#' are always tracked, with no screen or number-key check.
            keyHeld[7] = false;
            keyReleasedFlags[7] = true;
            return;
        case 56:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[8] = false;
                keyReleasedFlags[8] = true;
            }
            return;
        case 57:
            keyHeld[9] = false;
            keyReleasedFlags[9] = true;
            return;
        default:
            break;
        }

    }

    @Override
    protected final void onPointerReleased(int x, int y) {
        pointerDown = false;
        pointerReleased = true;
        Screen.touchedIndex = -1;
        touchX = x;
        touchY = y;
    }

    @Override
    protected final void onKeyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        // lastKeyCode keeps only text-like codes: digits, 65 to 122 (A to Z, a to z and the six
        // symbols between them), backspace 8, line feed 10, carriage return 13 and space 32.
        if (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10
                || keyCode == 8 || keyCode == 13 || keyCode == 32) {
            lastKeyCode = keyCode;
        }

        if (activeDialog != null) {
            activeDialog.keyPressed(keyCode);
            // A dialog consumes the key and the text code is dropped, so screens behind it do not
            // also type the character.
            lastKeyCode = 0;
            return;
        }

        currentScreen.keyPressed(keyCode);
        switch (keyCode) {
        case -39:
        case -2:
            if (currentScreen instanceof GameScreen) {
                Actor.getPlayer();
            }

            // Negative direction codes share slots with the keypad digit in the same position:
            // down joins '8' in slot 8, up '2' in 2, left '4' in 4, right '6' in 6, and fire '5'
            // in 5.
            keyHeld[8] = true;
            keyPressedFlags[8] = true;
            return;
        case -38:
        case -1:
            if (currentScreen instanceof GameScreen) {
                Actor.getPlayer();
            }

            keyHeld[2] = true;
            keyPressedFlags[2] = true;
            return;
        case -22:
        case -7:
            keyHeld[13] = true;
            keyPressedFlags[13] = true;
            return;
        case -21:
        case -6:
            keyHeld[12] = true;
            keyPressedFlags[12] = true;
            return;
        case -5:
        case 10:
            // While the info panel is visible, fire goes to its handler with action 8000 and no
            // key flags are set.
            if (InfoPanel.getInstance().visible) {
                InfoPanel.getInstance().handleAction(8000, null);
                return;
            }

            if (currentScreen instanceof GameScreen) {
                Actor.getPlayer();
            }

            // Pressing fire turns automatic mode off unless the game screen reports it is busy.
            if (!GameScreen.isBusy()) {
                Settings.setAutoMode(false);
            }

            keyHeld[5] = true;
            keyPressedFlags[5] = true;
            return;
        case -4:
            if (currentScreen instanceof GameScreen) {
                Actor.getPlayer();
            }

            keyHeld[6] = true;
            keyPressedFlags[6] = true;
            return;
        case -3:
            if (currentScreen instanceof GameScreen) {
                Actor.getPlayer();
            }

            keyHeld[4] = true;
            keyPressedFlags[4] = true;
            return;
        case 35:
            keyHeld[11] = true;
            keyPressedFlags[11] = true;
            return;
        case 42:
            keyHeld[10] = true;
            keyPressedFlags[10] = true;
            return;
        case 48:
            keyHeld[0] = true;
            keyPressedFlags[0] = true;
            return;
        case 49:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[1] = true;
                keyPressedFlags[1] = true;
            }
            return;
        case 50:
            // Movement digits 2, 4, 5, 6 and 8 are also blocked while movement is locked; 1 and 3
            // only need the screen, number-key and info-panel checks.
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible && !GameScreen.movementLocked) {
                keyHeld[2] = true;
                keyPressedFlags[2] = true;
            }
            return;
        case 51:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible) {
                keyHeld[3] = true;
                keyPressedFlags[3] = true;
            }
            return;
        case 52:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible && !GameScreen.movementLocked) {
                keyHeld[4] = true;
                keyPressedFlags[4] = true;
            }
            return;
        case 53:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible && !GameScreen.movementLocked) {
                keyHeld[5] = true;
                keyPressedFlags[5] = true;
            }
            break;
        case 54:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible && !GameScreen.movementLocked) {
                keyHeld[6] = true;
                keyPressedFlags[6] = true;
            }
            return;
        case 55:
            keyHeld[7] = true;
            keyPressedFlags[7] = true;
            return;
        case 56:
            if (currentScreen == GameScreen.activeScreen && numberKeysEnabled && !InfoPanel.getInstance().visible && !GameScreen.movementLocked) {
                keyHeld[8] = true;
                keyPressedFlags[8] = true;
            }
            return;
        case 57:
            keyHeld[9] = true;
            keyPressedFlags[9] = true;
            return;
        default:
            break;
        }
    }

    /**
     * Same inclusive screen-space test as isTouchInRect.
     */
    public static boolean isTouchInArea(int x, int y, int width, int height) {
        if (!pointerDown && !pointerReleased) {
            return false;
        } else {
            return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
        }
    }

    /**
     * Picks per-level parallax speeds and row offsets, loads the level's layer, cloud and sky
     * images, then stacks the rows upward from the bottom of the view and shifts them down so the
     * scenery sits in the lower part of the screen.
     */
    public static void setupLevel(int level) {
        int hillOffset = 0;
        int farOffset = 0;
        int topOffset = 0;
        levelIndex = level;
        switch (level) {
        case 2:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 3:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 4:
            hillOffset = 9;
            farOffset = 6;
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 5:
            // Levels 5 and 10 scroll every layer at the same half camera speed; most others use
            // shifts 1 to 4, from half speed for the ground to a sixteenth for the top layer.
            scrollShifts = new int[]{1, 1, 1, 1};
            break;
        case 6:
            hillOffset = 12;
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 7:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 8:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 9:
            hillOffset = 16;
            farOffset = 10;
            topOffset = 6;
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 10:
            scrollShifts = new int[]{1, 1, 1, 1};
            break;
        case 11:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 12:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 13:
            hillOffset = 60;
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 14:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 15:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        case 16:
            scrollShifts = new int[]{1, 2, 3, 4};
            break;
        default:
            break;
        }

        // Plain-background mode loads no images: every row sits at the view bottom and the sky
        // band fills the whole view.
        if (Settings.plainBackground) {
            backgroundColor = 0;
            layerImages = null;
            layerWidths = new int[4];
            cloudImage = null;
            skyObjectImage = null;
            layoutReady = false;
            skyHeight = GameScreen.viewHeight;
            nearRowY = GameScreen.viewHeight;
            midRowY = GameScreen.viewHeight;
            farRowY = GameScreen.viewHeight;
            topRowY = GameScreen.viewHeight;
            groundY = GameScreen.viewHeight;
            hillRowY = GameScreen.viewHeight;
            skyObjectX = 3 * GameScreen.viewWidth / 4;
            skyObjectY = skyHeight / 3;
            cloudX = new int[]{GameScreen.viewWidth / 3, 2 * GameScreen.viewWidth / 3};
            cloudY = new int[]{skyHeight / 2 - 8, skyHeight / 2 + 8};
            return;
        }

        backgroundColor = LevelTable.backgroundColors[levelIndex];
        try {
            if (!lowDetail) {
                layerImages = new Image[4];
                layerWidths = new int[4];

                for (int layer = 0; layer < 4; layer++) {
                    try {
                        // An id of -1 means the level has no image for that layer; a load failure
                        // leaves the entry null and its width 0.
                        if (LevelTable.layerImageIds[levelIndex][layer] != -1) {
                            layerImages[layer] = loadImage(new StringBuilder(layerImagePrefix).append(layer).append(LevelTable.layerImageIds[levelIndex][layer])
                                    .append(imageSuffix).toString());
                        }
                    } catch (Exception e) {
                    }

                    if (layerImages[layer] != null) {
                        layerWidths[layer] = GameGraphics.getWidth(layerImages[layer]);
                    }
                }

                // Level 10 uses the same fixed image for layers 1 and 2, and level 12 replaces
                // layer 3.
                if (levelIndex == 10) {
                    layerImages[1] = loadImage(level10LayerPath);
                    layerImages[2] = loadImage(level10LayerPath);
                    layerWidths[1] = GameGraphics.getWidth(layerImages[1]);
                    layerWidths[2] = GameGraphics.getWidth(layerImages[2]);
                }

                if (levelIndex == 12) {
                    layerImages[3] = loadImage(level12LayerPath);
                    layerWidths[3] = GameGraphics.getWidth(layerImages[3]);
                }

                if (levelIndex == 14) {
                    if (hasPointer) {
                        // Levels 14 to 16 place the ground from the full screen height;
                        // non-pointer devices lift it 45 or 40 pixels, and levels 15 and 16 then
                        // lower the hill row by 100.
                        hillRowY = (groundY = screenHeight - GameGraphics.getHeight(layerImages[0])) - GameGraphics.getHeight(layerImages[1]);
                    } else {
                        hillRowY = (groundY = screenHeight - GameGraphics.getHeight(layerImages[0]) - 45) - GameGraphics.getHeight(layerImages[1]);
                    }
                }

                if (levelIndex == 15 && hasPointer) {
                    hillRowY = (groundY = screenHeight - GameGraphics.getHeight(layerImages[0])) - GameGraphics.getHeight(layerImages[1]) + 100;
                }

                if (levelIndex == 16) {
                    if (hasPointer) {
                        hillRowY = (groundY = screenHeight - GameGraphics.getHeight(layerImages[0])) - GameGraphics.getHeight(layerImages[1]) + 100;
                    } else {
                        hillRowY = (groundY = screenHeight - GameGraphics.getHeight(layerImages[0]) - 40) - GameGraphics.getHeight(layerImages[1]) + 100;
                    }
                }
            }

            // Only levels 0 to 2 get a sky object; levels 7, 11 and 12 get the standard cloud
            // unless the map id is 20, and levels 13 and 15 use the alternate cloud.
            if (levelIndex >= 0 && levelIndex <= 1) {
                cloudImage = loadImage(cloudPath);
                skyObjectImage = loadImage(skyObjectPath);
            } else {
                cloudImage = null;
                skyObjectImage = null;
            }

            if (levelIndex == 2) {
                cloudImage = loadImage(level2CloudPath);
                skyObjectImage = loadImage(level2SkyObjectPath);
            }

            if (levelIndex == 7 || levelIndex == 11 || levelIndex == 12) {
                if (MapInfo.mapId == 20) {
                    cloudImage = null;
                } else {
                    cloudImage = loadImage(cloudPath);
                }
            }

            if (level == 13 || level == 15) {
                cloudImage = loadImage(altCloudPath);
            }
        } catch (Exception e) {
        }

        layoutReady = false;
        if (!lowDetail) {
            layoutReady = true;
            if (layerImages[0] != null && layerImages[1] != null && layerImages[2] != null) {
                // The sky band ends where the three stacked layers begin, plus 11 pixels of
                // overlap.
                skyHeight = GameScreen.viewHeight
                        - (GameGraphics.getHeight(layerImages[0])
                                + GameGraphics.getHeight(layerImages[1]) + GameGraphics.getHeight(layerImages[2]))
                        + 11;
            }

            if (layerImages[0] != null) {
                // Rows stack upward: near at the view bottom, mid above it, far above mid; the top
                // layer sits 10 pixels above its own height over mid.
                nearRowY = GameScreen.viewHeight - GameGraphics.getHeight(layerImages[0]);
            }

            if (layerImages[1] != null) {
                midRowY = nearRowY - GameGraphics.getHeight(layerImages[1]);
            }

            if (layerImages[2] != null) {
                farRowY = midRowY - GameGraphics.getHeight(layerImages[2]);
            }

            if (layerImages[3] != null) {
                topRowY = midRowY - GameGraphics.getHeight(layerImages[3]) - 10;
            }

            // Levels 2 to 13 restack from the ground, adding the level's hill, far and top
            // offsets; the sky band then ends at the top row, except level 2, which keeps sky over
            // the whole screen.
            if (levelIndex >= 2 && levelIndex <= 13) {
                int rowY;
                groundY = rowY = GameScreen.viewHeight - GameGraphics.getHeight(layerImages[0]);
                if (layerImages[1] != null) {
                    rowY = rowY - GameGraphics.getHeight(layerImages[1]) + hillOffset;
                }

                hillRowY = rowY;
                if (layerImages[3] != null) {
                    rowY = rowY - GameGraphics.getHeight(layerImages[3]) + topOffset;
                }

                topRowY = rowY;
                skyHeight = rowY;
                if (layerImages[2] != null) {
                    farRowY = hillRowY - GameGraphics.getHeight(layerImages[2]) + farOffset;
                }

                if (levelIndex == 2) {
                    skyHeight = screenHeight;
                }
            }
        }

        int shift;
        if (levelIndex >= 2 && levelIndex <= 12) {
            // The shift pushes scenery down until the reference row (hill for levels 2 to 12, mid
            // otherwise) is at least at two-thirds of the view: viewHeight 300 with hillRowY 150
            // gives 200 - 150 = 50.
            shift = 2 * GameScreen.viewHeight / 3 - hillRowY;
        } else {
            shift = 2 * GameScreen.viewHeight / 3 - midRowY;
        }

        // A row already below the two-thirds line is never moved up.
        if (shift < 0) {
            shift = 0;
        }

        if (MapInfo.mapId == 48 && MapInfo.mapId == 51) {
            groundY += shift;
        }

        // The hill row is shifted only for levels 2 to 6; the ground row stays where it was
        // placed.
        if (levelIndex >= 2 && levelIndex <= 6) {
            hillRowY += shift;
        }

        skyHeight += shift;
        nearRowY += shift;
        midRowY += shift;
        farRowY += shift;
        topRowY += shift;
        // Sky object and two clouds are placed from the final sky height, e.g. skyHeight 120 puts
        // clouds at y 52 and 68.
        skyObjectX = 3 * GameScreen.viewWidth / 4;
        skyObjectY = skyHeight / 3;
        cloudX = new int[2];
        cloudY = new int[2];
        cloudX[0] = GameScreen.viewWidth / 3;
        cloudY[0] = skyHeight / 2 - 8;
        cloudX[1] = 2 * GameScreen.viewWidth / 3;
        cloudY[1] = skyHeight / 2 + 8;
        // Level 2 instead spreads five clouds over the sky and raises the sky object to a fifth of
        // the sky height.
        if (levelIndex == 2) {
            skyObjectY = skyHeight / 5;
            cloudX = new int[5];
            cloudY = new int[5];
            cloudX[0] = GameScreen.viewWidth / 3;
            cloudY[0] = skyHeight / 3 - 35;
            cloudX[1] = 3 * GameScreen.viewWidth / 4;
            cloudY[1] = skyHeight / 3 + 12;
            cloudX[2] = GameScreen.viewWidth / 3 - 15;
            cloudY[2] = skyHeight / 3 + 12;
            cloudX[3] = GameScreen.viewWidth / 15;
            cloudY[3] = skyHeight / 2 + 12;
            cloudX[4] = 2 * GameScreen.viewWidth / 3 + 25;
            cloudY[4] = skyHeight / 3 + 12;
        }

        if (!lowDetail) {
            if (levelIndex == 8) {
                // Level 8 pins ground and hills 50 pixels above the game screen's floor.
                groundY = hillRowY = GameScreen.floorY - 50;
            }

            if (levelIndex == 10 && layerImages[3] != null) {
                topRowY = farRowY - GameGraphics.getHeight(layerImages[3]);
            }

            if (levelIndex == 11 || levelIndex == 12) {
                topRowY = 0;
            }
        }
    }

    private static void initStrings() {
        // Fills every string field from encoded bytes via decodeText; it runs first in the static
        // initializer, before any path or prefix is used.
        platformPropertyKey = decodeText(new byte[]{});
        platformPrefix = decodeText(new byte[]{});
        effectImagePrefix = decodeText(new byte[]{});
        imageSuffix = decodeText(new byte[]{});
        loadingImagePath = decodeText(new byte[]{});
        touchButtonPrefix = decodeText(new byte[]{});
        settingsRecordName = decodeText(new byte[]{-87, -71, -36, 68, -113, -28, 71, 13, 118, -113, 0, -12});
        infoPrefix = decodeText(new byte[]{});
        infoSuffixOff = decodeText(new byte[]{});
        infoSuffixOn = decodeText(new byte[]{});
        layerImagePrefix = decodeText(new byte[]{});
        level10LayerPath = decodeText(new byte[]{});
        level12LayerPath = decodeText(new byte[]{});
        cloudPath = decodeText(new byte[]{});
        skyObjectPath = decodeText(new byte[]{});
        level2CloudPath = decodeText(new byte[]{});
        level2SkyObjectPath = decodeText(new byte[]{});
        altCloudPath = decodeText(new byte[]{});
        countdownPrefix = decodeText(new byte[]{});
        confirmPrefix = decodeText(new byte[]{});
        imagePathSetTwo = decodeText(new byte[]{});
        imagePathSetOne = decodeText(new byte[]{});
        markerImagePrefix = decodeText(new byte[]{});
        firstOptionLabel = decodeText(new byte[]{});
        secondOptionLabel = decodeText(new byte[]{});
    }

    /**
     * Starts an effect at (x, y): direction 1 uses side 0 and any other value side 1; returns
     * false in low-detail mode or while that side is still playing.
     */
    public final boolean startEffect(int direction, int x, int y) {
        if (lowDetail) {
            return false;
        } else {
            int side = direction == 1 ? 0 : 1;
            if (effectFrame[side] != -1) {
                return false;
            } else {
                effectFrame[side] = 0;
                effectX[side] = x;
                effectY[side] = y;
                return true;
            }
        }
    }

    /**
     * Drops the level image references so they can be collected; setupLevel loads them again.
     */
    public static void releaseLevelImages() {
        layerImages = null;
        cloudImage = null;
        skyObjectImage = null;
    }

    /**
     * Shows text with a single close button whose id, 8882, only clears the dialog.
     */
    public static void showMessage(String text) {
        messageBox.show(text, null, new MenuAction(Texts.closeLabel, instance, 8882, null), null);
        activeDialog = messageBox;
    }

    /**
     * Paints the backdrop behind the game view: black for plain mode or image sets 1 and 2, a
     * white/black flash, a solid backgroundColor when layers are not ready, or tiled parallax
     * layers chosen by level band.
     */
    public static void drawBackground(GameGraphics gfx) {
        if (Settings.plainBackground) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
            return;
        }
        if (Settings.imageSet != 1 && Settings.imageSet != 2) {
            if (flashing) {
                // Flashes white on frames 8 and 9 of every 10 and black otherwise.
                if (frameCount % 10 > 7) {
                    gfx.setColor(16777215);
                } else {
                    gfx.setColor(0);
                }
                gfx.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                return;
            }
            if (layoutReady && !lowDetail && layerImages != null) {
                gfx.setColor(backgroundColor);
                gfx.fillRect(0, 0, GameScreen.viewWidth, skyHeight);
                if (levelIndex >= 0 && levelIndex <= 1) {
                    if (layerImages[0] != null) {
                        // Each tiled layer starts at the negative remainder of the scaled camera
                        // and steps by the tile width: cameraX 100 shifted by 1 gives 50, and 50 %
                        // 24 = 2, so tiles start at x = -2.
                        for (int x = -((GameScreen.cameraX >> 1) % 24); x < GameScreen.viewWidth; x += 24) {
                            gfx.drawImage(layerImages[0], x, nearRowY, 0);
                        }
                    }
                    if (layerImages[1] != null) {
                        for (int x = -((GameScreen.cameraX >> 2) % 24); x < GameScreen.viewWidth; x += 24) {
                            gfx.drawImage(layerImages[1], x, midRowY, 0);
                        }
                    }
                    if (layerImages[3] != null) {
                        for (int x = -((GameScreen.cameraX >> 4) % 64); x < GameScreen.viewWidth; x += 64) {
                            gfx.drawImage(layerImages[3], x, topRowY, 0);
                        }
                    }
                    if (skyObjectImage != null) {
                        gfx.drawImage(skyObjectImage, skyObjectX, skyObjectY, 3);
                    }
                    if (cloudImage != null) {
                        for (int index = 0; index < 2; index++) {
                            gfx.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                        }
                    }
                    // In levels 0 and 1 the far layer is drawn last, over the clouds and the other
                    // layers.
                    if (layerImages[2] != null) {
                        for (int x = -((GameScreen.cameraX >> 3) % 192); x < GameScreen.viewWidth; x += 192) {
                            gfx.drawImage(layerImages[2], x, farRowY, 0);
                        }
                        return;
                    }
                } else if (levelIndex >= 2 && levelIndex <= 6) {
                    if (skyObjectImage != null) {
                        gfx.drawImage(skyObjectImage, skyObjectX, skyObjectY, 3);
                    }
                    if (cloudImage != null) {
                        for (int index = 0; index < cloudX.length; index++) {
                            gfx.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                        }
                    }
                    // Level 2 draws only the sky colour, sky object and clouds; the other levels
                    // in this band draw top, far, hill and ground back to front.
                    if (levelIndex != 2) {
                        if (layerImages[3] != null) {
                            for (int x = -((GameScreen.cameraX >> scrollShifts[3]) % layerWidths[3]); x < GameScreen.viewWidth; x += layerWidths[3]) {
                                gfx.drawImage(layerImages[3], x, topRowY, 0);
                            }
                        }
                        if (layerImages[2] != null) {
                            for (int x = -((GameScreen.cameraX >> scrollShifts[2]) % layerWidths[2]); x < GameScreen.viewWidth; x += layerWidths[2]) {
                                gfx.drawImage(layerImages[2], x, farRowY, 0);
                            }
                        }
                        if (layerImages[1] != null) {
                            for (int x = -((GameScreen.cameraX >> scrollShifts[1]) % layerWidths[1]); x < GameScreen.viewWidth; x += layerWidths[1]) {
                                gfx.drawImage(layerImages[1], x, hillRowY, 0);
                            }
                        }
                        if (layerImages[0] != null) {
                            for (int x = -((GameScreen.cameraX >> scrollShifts[0]) % layerWidths[0]); x < GameScreen.viewWidth; x += layerWidths[0]) {
                                gfx.drawImage(layerImages[0], x, groundY, 0);
                            }
                            return;
                        }
                    }
                } else if (levelIndex >= 7 && levelIndex <= 16) {
                    // Levels 7 to 16 fill the whole view first, so gaps between layers show the
                    // level colour instead of the last frame.
                    gfx.setColor(backgroundColor);
                    gfx.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                    if (levelIndex != 8 && layerImages[3] != null) {
                        for (int x = -((GameScreen.cameraX >> scrollShifts[3]) % layerWidths[3]); x < GameScreen.viewWidth; x += layerWidths[3]) {
                            if (levelIndex != 11 && levelIndex != 12) {
                                gfx.drawImage(layerImages[3], x, topRowY, 0);
                            } else {
                                // Levels 11 and 12 anchor the top layer to the view bottom,
                                // ignoring topRowY.
                                gfx.drawImage(layerImages[3], x, GameScreen.viewHeight - GameGraphics.getHeight(layerImages[3]), 0);
                            }
                        }
                    }
                    if (levelIndex != 8 && levelIndex != 11 && levelIndex != 12 && layerImages[2] != null) {
                        // On map 45 the far layer is drawn once at x = viewWidth instead of being
                        // tiled.
                        if (MapInfo.mapId == 45) {
                            gfx.drawImage(layerImages[2], GameScreen.viewWidth, farRowY, 0);
                        } else {
                            for (int x = -((GameScreen.cameraX >> scrollShifts[2]) % layerWidths[2]); x < GameScreen.viewWidth; x += layerWidths[2]) {
                                if (levelIndex == 14) {
                                    gfx.drawImage(layerImages[2], x, farRowY + 12, 0);
                                } else {
                                    gfx.drawImage(layerImages[2], x, farRowY, 0);
                                }
                            }
                        }
                    }
                    if (levelIndex != 11 && levelIndex != 12 && layerImages[1] != null && MapInfo.mapId != 52) {
                        for (int x = -((GameScreen.cameraX >> scrollShifts[1]) % layerWidths[1]); x < GameScreen.viewWidth; x += layerWidths[1]) {
                            gfx.drawImage(layerImages[1], x, hillRowY, 0);
                        }
                    }
                    if (MapInfo.mapId == 45 || MapInfo.mapId == 55) {
                        // Maps 45 and 55 fill below groundY + 20 with 0x110000, a near-black red,
                        // before the ground tiles are drawn over it.
                        gfx.setColor(1114112);
                        gfx.fillRect(0, groundY + 20, GameScreen.viewWidth, GameScreen.viewHeight);
                    }
                    if (layerImages[0] != null) {
                        for (int x = -((GameScreen.cameraX >> scrollShifts[0]) % layerWidths[0]); x < GameScreen.viewWidth; x += layerWidths[0]) {
                            gfx.drawImage(layerImages[0], x, groundY, 0);
                        }
                    }
                    if (cloudImage != null) {
                        if (levelIndex != 13 && levelIndex != 15) {
                            for (int index = 0; index < 2; index++) {
                                gfx.drawImage(cloudImage, cloudX[index], cloudY[index], 3);
                            }
                            return;
                        }
                        // Levels 13 and 15 draw their clouds 130 pixels higher than their computed
                        // positions.
                        for (int index = 0; index < 2; index++) {
                            gfx.drawImage(cloudImage, cloudX[index], cloudY[index] - 130, 3);
                        }
                        return;
                    }
                }
                return;
            }
            gfx.setColor(backgroundColor);
            gfx.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
            return;
        }
        gfx.setColor(0);
        gfx.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
    }

    /**
     * Like showMessage but with an OK label and marked blocking after it is shown.
     */
    public static void showBlockingMessage(String text) {
        messageBox.show(text, null, new MenuAction(Texts.okLabel, instance, 8882, null), null);
        activeDialog = messageBox;
        messageBox.blocking = true;
    }

    /**
     * OK fires 8881, which opens the given link, and cancel fires 8882.
     */
    public final void showOpenConfirm(String okLabel, String cancelLabel, String link, String text) {
        messageBox.show(text, new MenuAction(okLabel, this, 8881, link), null, new MenuAction(cancelLabel, this, 8882, null));
        activeDialog = messageBox;
    }

    /**
     * Yes and the unlabelled middle button both fire actionId with data; cancel fires cancelId
     * with cancelData.
     */
    public static void showChoice(String text, int actionId, Object data, int cancelId, Object cancelData) {
        confirmPrefix.concat(String.valueOf(cancelId));
        messageBox.show(text, new MenuAction(Texts.yesLabel, instance, actionId, data), new MenuAction("", instance, actionId, data), new MenuAction(Texts.cancelLabel, instance, cancelId, cancelData));
        activeDialog = messageBox;
    }

    /**
     * Restores the 500-character limit on every form field, undoing shorter limits such as 88836's
     * 6, then clears the active dialog.
     */
    public static void closeDialog() {
        if (inputForm != null) {
            inputForm.field.setMaxLength(500);
        }

        if (accountForm != null) {
            accountForm.firstField.setMaxLength(500);
            accountForm.secondField.setMaxLength(500);
        }

        activeDialog = null;
    }

    /**
     * Clears the one-shot press flags and the pending pointer release; held flags are cleared
     * separately by clearKeyHeld.
     */
    public static void clearKeyPresses() {
        for (int index = 0; index < 14; ++index) {
            keyPressedFlags[index] = false;
        }

        pointerReleased = false;
    }

    /**
     * Re-reads the screen size and rebuilds the start screen, reconnector, options screen and both
     * input forms; the options screen object is not kept here.
     */
    public static void createScreens() {
        screenWidth = DisplayCanvas.instance.getScreenWidth();
        screenHeight = DisplayCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        startScreen = new StartScreen();
        reconnector = new Reconnector();
        new OptionsScreen();
        inputForm = new SingleFieldForm();
        accountForm = new TwoFieldForm();
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        // A move of 10 or more pixels on either axis from the press point turns the touch into a
        // drag for the rest of the gesture.
        if (MathUtil.abs(x - touchDownX) >= 10 || MathUtil.abs(y - touchDownY) >= 10) {
            touchValid = false;
        }

        touchX = x;
        touchY = y;
        // The index is incremented before the write, so the first drag after start fills slot 1
        // and slot 0 is written after the wrap.
        if (++touchHistoryIndex > 3) {
            touchHistoryIndex = 0;
        }

        touchHistory[touchHistoryIndex] = new Position(x, y);
    }

    /**
     * Clears the reset request, restarts the reconnector and returns the game view to an empty
     * loading state with the background rebuilt for the map's type; any exception ends the reset
     * quietly.
     */
    public void resetGame() {
        resetPending = false;
        reconnector.start();
        try {
            Actor.resetAll();
            GameScreen.reset();
            GameScreen.clearEntities();
            closeDialog();
            EffectLayer.clear();
            GameScreen.setLoading(true);
            // The camera starts at x = 100 before setupLevel, which uses the view size but not the
            // camera.
            GameScreen.cameraX = 100;
            setupLevel(MapInfo.backgroundType);
            GameScreen.players.removeAllElements();
            GameScreen.monsters.removeAllElements();
            GameScreen.dropItems.removeAllElements();
            GameScreen.effectList.removeAllElements();
            Actor.cache = null;
        } catch (Exception e) {
        }

    }

    /**
     * World-space hit test using the game screen's camera, the same as isTouchInView with that
     * camera.
     */
    public static boolean isTouchInWorld(int x, int y, int width, int height) {
        int pointX = touchX + GameScreen.cameraX;
        int pointY = GameScreen.cameraY + touchY;
        if (!pointerDown && !pointerReleased) {
            return false;
        } else {
            return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
        }
    }

    public final void showSendConfirm(String okLabel, String cancelLabel, short code, String target, String text) {
        ItemList request;
        (request = new ItemList()).addElement(code);
        request.addElement(target);
        messageBox.show(text, new MenuAction(okLabel, this, 8883, request), null, new MenuAction(cancelLabel, this, 8882, null));
        activeDialog = messageBox;
    }

    public static void clearKeyHeld() {
        for (int index = 0; index < 14; ++index) {
            keyHeld[index] = false;
        }

    }

    /**
     * Unpauses the screen and asks the frame loop to call resetGame on its next pass.
     */
    public final void requestReset() {
        screenPaused = false;
        resetPending = true;
    }

    public static void showWithButton(String text, MenuAction action) {
        messageBox.show(text, null, action, null);
        activeDialog = messageBox;
    }

    static {
        // Strings are decoded before anything else, so the constructor's image loads have their
        // paths.
        initStrings();
        lowDetail = false;
        numberKeysEnabled = true;
        optionOn = true;
        flashing = false;
        hasPointer = false;
        // Key tables have 14 slots, matching the digit, '*', '#' and soft-key slots used by the
        // key handlers.
        keyPressedFlags = new boolean[14];
        keyReleasedFlags = new boolean[14];
        keyHeld = new boolean[14];
        // Four positions for the drag ring in onPointerDragged.
        touchHistory = new Position[4];
        listMenu = new ListMenu();
        new ItemList();
        touchHistoryIndex = 0;
        touchButtonImages = new Image[2];
        levelIndex = -1;
        lastInputTime = 0L;
        new ItemList();
        altMode = false;
    }
}

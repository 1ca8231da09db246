/*
 * Runs a login and registration form drawn over a scrolling background: a name and a password
 * field, plus a confirm and a fourth field shown only while `registering` is true. The constructor
 * lays the fields out and builds the soft buttons. handleInput, onKeyPressed and onHide move
 * focus, feed keys to the focused field and swap buttons each time they are called, and paint
 * draws whichever fields the mode shows. Every button carries a numeric id, and onResult switches
 * on those ids to validate input, open confirms and send requests through ServerRequests. The
 * static block fills the private string fields before any instance exists.
 */
package app.game;

import javax.microedition.lcdui.Image;

/**
 * The numbers given to each MenuItem2 built here are the command values handled in onResult, so
 * adding a button means adding a matching case there.
 */
public final class RegisterScreen extends BaseScreen implements Callback {
    /**
     * Set by the constructor and returned by getInstance, so it holds the most recently built
     * screen.
     */
    private static RegisterScreen instance;
    /**
     * Toggled by command 2001 and by a tap below the fields in login mode; onHide reads it to pick
     * the help button's label.
     */
    private boolean showHints = false;
    /**
     * Row cursor from 0 to 3: 0 is name and 1 is password. In registering mode 2 and 3 are confirm
     * and the fourth field. In login mode 2 is the help-toggle row and 3 focuses nothing.
     */
    private int selectedIndex;

    /**
     * False shows the two login fields and true shows all four; paint, input routing, updates and
     * the button choice in onHide all branch on it.
     */
    private boolean registering = false;
    private TextInputField nameField;
    private TextInputField passwordField;
    private TextInputField confirmField;
    private TextInputField emailField;
    /**
     * The left button that command 10021 puts back when leaving registering mode; showScene and
     * enterEditMode replace it.
     */
    private MenuItem2 currentButton;
    private MenuItem2 mainButton;
    private MenuItem2 helpButton;
    private MenuItem2 okButton;

    /**
     * Tip text split to fit the screen width, drawn by paint only while a dialog is active.
     */
    private String[] wrappedLines;
    /**
     * Starts at -1, and onHide rotates tips only once this is 0 or more.
     */
    private int scrollIndex;
    /**
     * With speed 0, accel 2, Y at -40 and direction 1, onHide drives a bounce; the trace is in
     * onHide.
     */
    private int bounceSpeed = 0;
    private int bounceAccel = 2;
    private int bounceY = -40;
    private int bounceDir = 1;
    /**
     * Running y cursor: each field after the first takes this plus 35, so the fields stand 35
     * pixels apart.
     */
    private int itemY;
    /**
     * Field width, clamped to 135..155 pixels.
     */
    private int fieldX;
    /**
     * Resting value that animOffset eases toward.
     */
    private int targetY;
    private int animOffset;
    /**
     * Text read from the text dialog by command 20041 and reused by 200421 and 200422.
     */
    private String enteredCode = "";
    public static Image logoImage;

    public RegisterScreen() {
        this.scrollIndex = -1;
        instance = this;
        this.registering = false;
        // The remainder of the clock modulo 9 gives 0..8; 5 and 6 are folded into 4, so the theme
        // is one of 0-4, 7 or 8.
        GameState.themeIndex = (byte) (System.currentTimeMillis() % 9L);
        if (GameState.themeIndex == 5 || GameState.themeIndex == 6) {
            GameState.themeIndex = 4;
        }
        World.setBackgroundActive(true);
        World.scrollX = 100;
        if (GameScreen.screenHeight > 200) {
            // Taller screens rest 15 pixels higher, e.g. centerY 160 gives 80, while centerY 100
            // gives 35.
            this.targetY = GameScreen.centerY - 80;
        } else {
            this.targetY = GameScreen.centerY - 65;
        }
        this.animOffset = -50;
        // Screen width less 30, kept within 135..155: a width of 240 gives 210, clamped to 155,
        // and 176 gives 146 unchanged.
        this.fieldX = GameScreen.screenWidth - 30;
        if (this.fieldX < 135) {
            this.fieldX = 135;
        }
        if (this.fieldX > 155) {
            this.fieldX = 155;
        }
        // Name field row sits just above centre; on screens 160 pixels tall or less it is pinned
        // to y=20 so all four rows fit.
        this.itemY = GameScreen.centerY - BaseScreen.lineHeight - 5;
        if (GameScreen.screenHeight <= 160) {
            this.itemY = 20;
        }
        this.nameField = new TextInputField();
        this.nameField.title = StringConstants.nameLabel;
        // Every field starts 77 pixels left of centre, so a 155-wide field on a 240-wide screen
        // spans x 43..198.
        this.nameField.x = GameScreen.centerX - 20 - 57;
        this.nameField.y = this.itemY;
        this.nameField.width = this.fieldX;
        this.nameField.height = BaseScreen.lineHeight + 2;
        this.nameField.focused = true;
        this.nameField.setInputMode(3);
        // Static hooks shared by every TextInputField, set before the other fields are built.
        TextInputField.midlet = GameMidlet.instance;
        TextInputField.screens = GameCanvas.instance;
        this.passwordField = new TextInputField();
        this.passwordField.title = StringConstants.passwordLabel;
        this.passwordField.x = GameScreen.centerX - 20 - 57;
        // The compound assignment moves itemY down 35 and hands the new value to this field, so
        // the next field lands 35 lower again.
        this.passwordField.y = this.itemY += 35;
        this.passwordField.width = this.fieldX;
        this.passwordField.height = BaseScreen.lineHeight + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        this.confirmField = new TextInputField();
        this.confirmField.title = StringConstants.confirmPasswordLabel;
        this.confirmField.x = GameScreen.centerX - 20 - 57;
        this.confirmField.y = this.itemY += 35;
        this.confirmField.width = this.fieldX;
        this.confirmField.height = BaseScreen.lineHeight + 2;
        this.confirmField.focused = false;
        this.confirmField.setInputMode(2);
        this.emailField = new TextInputField();
        this.emailField.title = thirdLabel;
        this.emailField.x = GameScreen.centerX - 20 - 57;
        this.emailField.y = this.itemY += 35;
        this.emailField.width = this.fieldX;
        this.emailField.height = BaseScreen.lineHeight + 2;
        this.emailField.focused = false;
        this.emailField.setInputMode(3);
        this.showHints = true;
        // Saved credentials prefill the fields unless the stored name starts with emptyPrefix, in
        // which case both fields are cleared.
        if (MainMenuScreen3.accountName != null) {
            if (MainMenuScreen3.accountName.startsWith(emptyPrefix)) {
                this.nameField.setText("");
                this.passwordField.setText("");
            } else {
                this.nameField.setText(MainMenuScreen3.accountName);
                this.passwordField.setText(MainMenuScreen3.accountPassword);
            }
        }
        this.selectedIndex = 0;
        this.mainButton = new MenuItem2(StringConstants.loginLabel, this, 2000, null);
        this.helpButton = new MenuItem2(StringConstants.toggleOffLabel, this, 2001, null);
        this.okButton = new MenuItem2(StringConstants.registerLabel, this, 2002, null);
        new MenuItem2(StringConstants.infoLabel, this, 2004, null);
        // `registering` was set false above, so this builds the info button with id 2005; the back
        // branch is reached only if that assignment changes.
        if (!this.registering) {
            this.leftButton = (this.currentButton = new MenuItem2(StringConstants.infoLabel, this, 2005, null));
        } else {
            this.leftButton = (this.currentButton = new MenuItem2(StringConstants.backLabel, this, 20051, null));
        }
        // Wide touch screens put the login button on the right with no centre button; otherwise
        // login goes in the centre and the right button edits the name field.
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            this.centerButton = null;
            this.rightButton = this.mainButton;
        } else {
            this.centerButton = this.mainButton;
            this.rightButton = this.nameField.repeatHandler;
        }
    }

    public static RegisterScreen getInstance() {
        return instance;
    }

    /**
     * Switches the screen into registering mode: stage 2 maps to stage 0, otherwise the random
     * theme stage is used; selection is cleared, and an existing popup panel is replaced by a
     * fresh ScrollMenu. The cancel item becomes currentButton, and onResult(1002) then sets a back
     * item (10021) on the left. Pressing it runs 10021, which restores the cancel item with id
     * 20051. The parameter is not read.
     */
    public final void enterEditMode(final boolean b) {
        this.registering = true;
        this.animOffset = -50;
        World.viewHeight = GameScreen.screenHeight;
        if (GameScreen.stageId == 2) {
            GameScreen.setStage(0);
        } else {
            GameScreen.setStage(GameState.themeIndex);
        }
        super.showScene();
        if (World.selection != null) {
            World.selection = null;
        }
        if (GameScreen.popupPanel != null) {
            GameScreen.popupPanel = new ScrollMenu();
        }
        GameScreen.useLongLabel = false;
        this.leftButton = (this.currentButton = new MenuItem2(cancelLabel, this, 20051, null));
        // the registration fields take the input; back leads to the login fields
        this.onResult(1002, null);
    }

    @Override
    public final void handleInput() {
        // Keys 2 and 8 step the cursor backward and forward through 0..3 with wraparound: 2 from 0
        // gives 3, and 8 from 3 gives 0.
        if (GameScreen.keyPressed[2]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 3;
            }
        } else if (GameScreen.keyPressed[8]) {
            this.selectedIndex++;
            if (this.selectedIndex > 3) {
                this.selectedIndex = 0;
            }
        }
        // Focus moves only on a key press, and keys are reset first so a held key moves one row
        // per press.
        if (GameScreen.keyPressed[2] || GameScreen.keyPressed[8]) {
            GameScreen.resetKeys();
            if (this.selectedIndex == 1) {
                this.nameField.focused = false;
                this.passwordField.focused = true;
                this.confirmField.focused = false;
                this.emailField.focused = false;
                this.rightButton = this.passwordField.repeatHandler;
            } else if (this.selectedIndex == 0) {
                this.nameField.focused = true;
                this.passwordField.focused = false;
                this.confirmField.focused = false;
                this.emailField.focused = false;
                this.rightButton = this.nameField.repeatHandler;
            } else {
                this.nameField.focused = false;
                this.passwordField.focused = false;
                if (this.registering) {
                    if (this.selectedIndex == 2) {
                        this.confirmField.focused = true;
                        this.emailField.focused = false;
                        this.rightButton = this.confirmField.repeatHandler;
                    } else if (this.selectedIndex == 3) {
                        this.emailField.focused = true;
                        this.confirmField.focused = false;
                        this.rightButton = this.emailField.repeatHandler;
                    }
                }
            }
        }
        // A tap on a field rectangle picks that row by index alone; focus flags change only in the
        // key path above.
        if (GameScreen.pointerDown) {
            if (GameScreen.isTapInside(this.nameField.x, this.nameField.y, this.nameField.width, this.nameField.height)) {
                this.selectedIndex = 0;
            } else if (GameScreen.isTapInside(this.passwordField.x, this.passwordField.y, this.passwordField.width, this.passwordField.height)) {
                this.selectedIndex = 1;
            } else {
                if (this.registering) {
                    if (GameScreen.isTapInside(this.confirmField.x, this.confirmField.y, this.confirmField.width, this.confirmField.height)) {
                        this.selectedIndex = 2;
                    } else if (GameScreen.isTapInside(this.emailField.x, this.emailField.y, this.emailField.width, this.emailField.height)) {
                        this.selectedIndex = 3;
                    }
                } else if (GameScreen.isTapInside(this.nameField.x - 20, GameScreen.centerY + 40, 80, 20)) {
                    this.showHints = !this.showHints;
                }
                // Any tap outside the first two fields ends on index 2
                this.selectedIndex = 2;
            }
        }
        // Base handling runs after this screen's own routing, then the keys are reset again so the
        // same press does not act twice.
        super.handleInput();
        GameScreen.resetKeys();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Resets to login mode. A random digit string is stored once under generatedKey if none exists
     * yet. The info button (2005) goes on the left, and all world entities are removed.
     */
    @Override
    public final void showScene() {
        if (RMS.load(generatedKey) == null) {
            RMS.save(generatedKey, MainMenuScreen3.generateRandomDigits());
        }
        this.animOffset = -50;
        this.registering = false;
        World.viewHeight = GameScreen.screenHeight;
        if (GameScreen.stageId == 2) {
            GameScreen.setStage(0);
        } else {
            GameScreen.setStage(GameState.themeIndex);
        }
        super.showScene();
        if (World.selection != null) {
            World.selection = null;
        }
        if (GameScreen.popupPanel != null) {
            GameScreen.popupPanel = new ScrollMenu();
        }
        GameScreen.useLongLabel = false;
        this.leftButton = (this.currentButton = new MenuItem2(StringConstants.infoLabel, this, 2005, null));
        World.entities.removeAllElements();
    }

    @Override
    public final void onKeyPressed(final int n) {
        // Only one field receives the key, checked in order name, password, confirm, fourth; the
        // last two count only while registering.
        if (this.nameField.focused) {
            this.nameField.handleKey(n);
        } else if (this.passwordField.focused) {
            this.passwordField.handleKey(n);
        } else if (this.registering && this.confirmField.focused) {
            this.confirmField.handleKey(n);
        } else if (this.registering && this.emailField.focused) {
            this.emailField.handleKey(n);
        }
        super.onKeyPressed(n);
    }

    /**
     * Clears to black and, when no dialog is open, draws a panel 170 wide (150 tall registering,
     * 90 in login mode) starting 15 above the name field. The logo goes 45 above the name field,
     * 40 on screens 220 tall or less, and is skipped on screens 160 or shorter. Empty fields get
     * placeholder labels; when a dialog is open only the tip lines are drawn.
     */
    @Override
    public final void paint(final ScaledGraphics graphics) {
        graphics.setColor(0);
        graphics.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        int n = this.nameField.y - 45;
        if (GameScreen.screenHeight <= 220) {
            n += 5;
        }
        if (GameScreen.activeDialog == null) {
            if (this.registering) {
                PanelPainter.drawPanelFrame(GameScreen.centerX - 85, this.nameField.y - 15, 170, 150, graphics);
            } else {
                PanelPainter.drawPanelFrame(GameScreen.centerX - 85, this.nameField.y - 15, 170, 90, graphics);
            }
            if (GameScreen.screenHeight > 160 && logoImage != null) {
                graphics.drawImageAt(logoImage, GameScreen.centerX, n - 2, 3);
            }
            this.nameField.paint(graphics);
            this.passwordField.paint(graphics);
            if (this.registering) {
                this.confirmField.paint(graphics);
                this.emailField.paint(graphics);
            }
            // Resets the clip to the full screen, since field painting may narrow it, before the
            // placeholders are drawn.
            graphics.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // Wider screens put the label inside an empty field, italic when focused; screens 200
            // wide or less put short labels 35 pixels left of the field instead.
            if (GameScreen.screenWidth > 200) {
                if (this.nameField.getText().equals("")) {
                    if (!this.nameField.focused) {
                        BitmapFont.hugeFont.drawText(graphics, StringConstants.nameLabel, this.nameField.x + 5, this.nameField.y + 7, 0);
                    } else {
                        BitmapFont.italicFont.drawText(graphics, StringConstants.nameLabel, this.nameField.x + 5, this.nameField.y + 7, 0);
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    if (!this.passwordField.focused) {
                        BitmapFont.hugeFont.drawText(graphics, StringConstants.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    } else {
                        BitmapFont.italicFont.drawText(graphics, StringConstants.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    }
                }
                if (this.registering) {
                    if (this.confirmField.getText().equals("")) {
                        if (!this.confirmField.focused) {
                            BitmapFont.hugeFont.drawText(graphics, StringConstants.retypeLabel, this.confirmField.x + 5, this.confirmField.y + 7, 0);
                            BitmapFont.hugeFont.drawText(graphics, StringConstants.passwordLabel, this.confirmField.x + 50, this.confirmField.y + 7, 0);
                        } else {
                            BitmapFont.italicFont.drawText(graphics, StringConstants.retypeLabel, this.confirmField.x + 5, this.confirmField.y + 7, 0);
                            BitmapFont.italicFont.drawText(graphics, StringConstants.passwordLabel, this.confirmField.x + 50, this.confirmField.y + 7, 0);
                        }
                    }
                    if (this.emailField.getText().equals("")) {
                        if (!this.emailField.focused) {
                            BitmapFont.hugeFont.drawText(graphics, hintLabel, this.emailField.x + 5, this.emailField.y + 5, 0);
                        } else {
                            BitmapFont.italicFont.drawText(graphics, hintLabel, this.emailField.x + 5, this.emailField.y + 5, 0);
                        }
                    }
                }
            } else {
                if (this.nameField.getText().equals("")) {
                    BitmapFont.hugeFont.drawText(graphics, StringConstants.nameShortLabel, this.nameField.x - 35, this.nameField.y + 7, 0);
                }
                if (this.passwordField.getText().equals("")) {
                    BitmapFont.hugeFont.drawText(graphics, StringConstants.passwordShortLabel, this.passwordField.x - 35, this.passwordField.y + 7, 0);
                }
                // On narrow screens the registering labels are drawn whether or not the fields
                // hold text.
                if (this.registering) {
                    BitmapFont.hugeFont.drawText(graphics, StringConstants.retypeShortLabel, this.confirmField.x - 35, this.confirmField.y - 1, 0);
                    BitmapFont.hugeFont.drawText(graphics, StringConstants.passwordShortLabel, this.confirmField.x - 35, this.confirmField.y + 13, 0);
                    BitmapFont.hugeFont.drawText(graphics, hintLabel, this.emailField.x - 35, this.emailField.y + 5, 0);
                }
            }
        } else if (this.wrappedLines != null) {
            for (int i = 0; i < this.wrappedLines.length; ++i) {
                // Tip lines are centred on the screen, 10 pixels apart, starting 15 above the name
                // field.
                BitmapFont.boldMediumFont.drawTextShadowed(graphics, this.wrappedLines[i], GameScreen.screenWidth / 2, this.nameField.y - 15 + i * 10, 2, BitmapFont.italicFont);
            }
        }
        super.paint(graphics);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, on mismatch "" is returned
    private static String decodeString(byte[] value) {
        // Output is the input minus two bytes; each output byte mixes the input byte, its index
        // times 13 and two key bytes chosen from the index, wrapping the subtraction into 0..255.
        int length = value.length - 2;
        byte[] key = {};
        if (value.length < 2 || key.length == 0) return "";
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int keyIndex = (i * 7 + 3) & 0xF;
            int step1 = ((value[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[keyIndex] & 0xFF)) & 0xFF;
            int step2 = step1 - (key[(i + 0) & 0xF] & 0xFF);
            if (step2 < 0) step2 += 256;
            result[i] = (byte) step2;
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits, e.g. bytes 1 and 2 give 1*31+2 = 33. It is compared
            // with the last two input bytes read as a big-endian number.
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((value[length] & 0xFF) << 8) | (value[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private void submitRegistration(String login) {
        GameMidlet.pendingUrl = GameMidlet.values[0];
        GameScreen.showHint(StringConstants.connectingHint);
        GameScreen.updateStatusLine(3);
        GameScreen.showHint(StringConstants.registeringHint);
        ServerRequests.getInstance().sendClientInfo();
        ServerRequests.getInstance().sendThreeStrings(login, this.passwordField.getText(), this.emailField.getText());
    }

    /**
     * Sets GameScreen.useLongLabel and stores 1 for true or 2 for false.
     */
    private static void saveSoundSetting(boolean enabled) {
        GameScreen.useLongLabel = enabled;
        RMS.saveInt(soundSettingKey, enabled ? 1 : 2);
    }

    /**
     * Fills every private static string through decodeString; it is called from the static block
     * at the end of the class.
     */
    private static void initStrings() {
        generatedKey = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        thirdLabel = decodeString(new byte[]{});
        emptyPrefix = decodeString(new byte[]{});
        soundSettingKey = decodeString(new byte[]{});
        hintLabel = decodeString(new byte[]{});
        platformUrl = decodeString(new byte[]{});
        accountTypeKey = decodeString(new byte[]{114, -41, -126, 37, -37, -104, 33, 119, -4, 66, 0, -12});
        dialogLabelA = decodeString(new byte[]{});
        dialogLabelB = decodeString(new byte[]{});
        confirmPrompt = decodeString(new byte[]{
                -100, -95, -63, -125, -33, -39, 50, 119, -101, 15, -121, -105, 105, 124, -67, 87,
                -31, 0, -53, -9, -18, -56, 104, 3, 82, 98, -41, -86, -70, -44, 8, -76,
                30, 44, 8, 35, -116, -16, -97, -42, 97, -33, 3, 104, 58, -109, -48, -126,
                59, -47, 78, 35, -103, 109, -56, -97, 41, -96, 119, 10, -62, -58, -89, -35,
                55, 105, -106, -6, -103, 25, -13, 12, 79, -64, -70, -41, 47, -69, 2, 104,
                85, 112, -65, -45, 19, 72, 40, 63, -48, 48, 62, 24, 71, 20, 67, -11,
                29, 122, 80, 87, 41, 2, 89, 20, 21, 108, -25, -99, -58, 72, -36, -128,
                77, 42, 28, -128, -39, -46, -119, -100, -1, 88, 67, -66, -108});
        helpUrl = decodeString(new byte[]{});
        logoutMessage = decodeString(new byte[]{
                -100, -95, -63, -125, -33, -39, 50, -86, -122, -65, -5, -64, 26, -95, 109, -29,
                110, 2, -124, -95, -26, 61, -95, 0, 36, 41, -21, 19, 43, -95, 4, 60,
                -92, 73, 36, -4, 60, -63, -14, 27, -93, 38, 5, 86, -6});
        defaultTitle = decodeString(new byte[]{});
    }

    private static String generatedKey;
    private static String cancelLabel;
    private static String thirdLabel;
    private static String emptyPrefix;
    private static String soundSettingKey;
    private static String hintLabel;
    private static String platformUrl;
    private static String accountTypeKey;
    private static String dialogLabelA;
    private static String dialogLabelB;
    private static String confirmPrompt;
    private static String helpUrl;
    private static String logoutMessage;
    private static String defaultTitle;
    public static boolean debugMode;
    public static String titleText;

    @Override
    public final void onResult(int command, Object data) {
        switch (command) {
            case 20041: {
                // Command 20041 saves the dialog text; an empty entry raises an alert, anything
                // else asks for confirmation with send (200421) or no (200422).
                this.enteredCode = GameScreen.textDialog.option.getText().toString();
                GameScreen.clearSelections();
                if (this.enteredCode.equals("")) {
                    GameScreen.showAlert(StringConstants.emptyNameError);
                    return;
                }
                GameScreen.showConfirm(StringConstants.inputConfirmPrompt, new MenuItem2(StringConstants.sendLabel, this, 200421, null), new MenuItem2(StringConstants.noLabel, this, 200422, null));
                return;
            }
            case 200421: {
                GameScreen.clearSelections();
                String login = this.enteredCode;
                GameMidlet.pendingUrl = GameMidlet.values[0];
                GameScreen.showHint(StringConstants.connectingHint);
                GameScreen.updateStatusLine(1);
                GameScreen.showHint(StringConstants.sendingHint);
                ServerRequests.getInstance().sendStringX(login);
                return;
            }
            case 200422:
                GameScreen.showAlert(StringConstants.format(StringConstants.rejectedFormat, this.enteredCode));
                return;
            // Enters registering mode with focus on the name field; its back button (10021)
            // reverses this.
            case 1002:
                this.registering = true;
                this.confirmField.focused = false;
                this.emailField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                this.rightButton = this.nameField.repeatHandler;
                this.leftButton = new MenuItem2(StringConstants.backLabel, this, 10021, null);
                return;
            case 1003:
                // Any failure of the platform request is swallowed, so the screen stays as it is.
                try {
                    GameMidlet.instance.platformRequest(platformUrl);
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 1004: {
                SyncVector items = new SyncVector();
                // The stored account type picks the toggle label: 1 offers the disable item
                // (10041, writes 0), and any other value offers enable (10042, writes 1). The
                // toggle is added only without a pointer, and clear-data only while this screen is
                // current.
                int accountType = RMS.loadInt(accountTypeKey);
                if (!GameScreen.hasPointer) {
                    if (accountType == 1) {
                        items.addElement(new MenuItem2(StringConstants.disableOptionLabel, this, 10041, null));
                    } else {
                        items.addElement(new MenuItem2(StringConstants.enableOptionLabel, this, 10042, null));
                    }
                }
                items.addElement(new MenuItem2(StringConstants.exitLabel, this, 1006, null));
                if (GameScreen.currentScene == this) {
                    items.addElement(new MenuItem2(StringConstants.clearDataLabel, this, 1009, null));
                }
                GameScreen.popupPanel.setItems(items);
                return;
            }
            case 1005:
                // Choosing A stores the flag false (3000) and B stores it true (3001).
                GameScreen.showConfirm(StringConstants.settingPrompt, new MenuItem2(dialogLabelA, this, 3000, null), new MenuItem2(dialogLabelB, this, 3001, null));
                return;
            case 1006:
                GameScreen.showConfirm(StringConstants.exitPrompt, new MenuItem2(StringConstants.yesLabel, this, 10061, null), new MenuItem2(StringConstants.noLabel, GameScreen.getInstance(), 8882, null));
                return;
            case 1009:
                RMS.clearAll();
                return;
            case 10021:
                // Leaves registering mode and restores currentButton on the left; the fourth
                // field's focus flag is not cleared here.
                this.registering = false;
                this.confirmField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                this.rightButton = this.nameField.repeatHandler;
                this.leftButton = this.currentButton;
                return;
            case 10041:
                RMS.saveInt(accountTypeKey, 0);
                GameScreen.showDialog(StringConstants.settingChangedNotice, 8885, null);
                return;
            case 10042:
                RMS.saveInt(accountTypeKey, 1);
                GameScreen.showDialog(StringConstants.settingChangedNotice, 8885, null);
                return;
            case 10061:
                // Saves -1 as the menu selection before the midlet ends itself.
                GameScreen.clearSelections();
                MainMenuScreen.saveSelection(-1);
                GameMidlet.instance.notifyDestroyed();
                return;
            case 2000:
                // The name and password are handed over only when both are non-empty; the login
                // scene opens either way.
                if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
                    MainMenuScreen3.pendingName = this.nameField.getText();
                    MainMenuScreen3.pendingPassword = this.passwordField.getText();
                }
                GameScreen.recordStore.showScene();
                return;
            case 2001:
                if (this.showHints) {
                    this.showHints = false;
                    return;
                }
                this.showHints = true;
                return;
            case 20051:
                // back: the login menu, the one screen that opens this one (the twin's back 20051 enters its menu)
                GameScreen.recordStore.showScene();
                return;
            // Checks run in a fixed order and stop at the first failure: empty name, any
            // non-alphanumeric character, empty password, empty confirm, name under 5 characters,
            // mismatch. For name "abc" with password "x" and confirm "y", the short-name alert
            // shows before the mismatch.
            case 2002: {
                if (this.nameField.getText().equals("")) {
                    GameScreen.showAlert(StringConstants.emptyNameError);
                    return;
                }
                char[] i = this.nameField.getText().toCharArray();
                for (int idx = 0; idx < i.length; ++idx) {
                    if (!TextInputField.isAlphanumeric(i[idx])) {
                        GameScreen.showAlert(StringConstants.invalidNameError);
                        return;
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    GameScreen.showAlert(StringConstants.emptyPasswordError);
                    return;
                }
                if (this.confirmField.getText().equals("")) {
                    GameScreen.showAlert(StringConstants.emptyConfirmError);
                    return;
                }
                this.confirmField.getText().equals("");
                if (this.nameField.getText().length() < 5) {
                    GameScreen.showAlert(StringConstants.shortNameError);
                    return;
                }
                if (!this.passwordField.getText().equals(this.confirmField.getText())) {
                    GameScreen.showAlert(StringConstants.passwordMismatchError);
                    return;
                }
                // A non-empty fourth field gets a personalised dialog (yes 4000); an empty one
                // gets the stored confirmPrompt (accept 4001). Both lead to submitRegistration.
                if (!this.emailField.getText().equals("")) {
                    GameScreen.dialogScreen.setContent(StringConstants.registerConfirmParts[0] + " " + this.nameField.getText() + ", " + StringConstants.registerConfirmParts[1], new MenuItem2(StringConstants.yesLabel, this, 4000, null), null, new MenuItem2(StringConstants.noLabel, GameScreen.instance, 8882, null));
                    GameScreen.activeDialog = GameScreen.dialogScreen;
                    return;
                }
                GameScreen.showConfirm(confirmPrompt, new MenuItem2(StringConstants.acceptLabel, this, 4001, null), new MenuItem2(StringConstants.noLabel, GameScreen.instance, 8882, null));
                return;
            }
            case 2003:
                GameMidlet.openUrl(helpUrl);
                return;
            case 2004:
                GameScreen.textDialog.show(StringConstants.inputPrompt, new MenuItem2(StringConstants.loginLabel, this, 20041, null), 0);
                return;
            case 2005:
                // The confirm's login choice (20052) opens the same help URL as 2003.
                GameScreen.showConfirm(logoutMessage, new MenuItem2(StringConstants.loginLabel, this, 20052, null), new MenuItem2(StringConstants.noLabel, GameScreen.instance, 8882, null));
                return;
            case 20052:
                GameMidlet.openUrl(helpUrl);
                return;
            case 3000:
                saveSoundSetting(false);
                GameScreen.clearSelections();
                return;
            case 3001:
                saveSoundSetting(true);
                GameScreen.clearSelections();
                return;
            case 4000:
                this.submitRegistration(this.nameField.getText());
                return;
            case 4001:
                this.submitRegistration(this.nameField.getText());
                return;
            default:
                return;
        }
    }

    @Override
    public final void onHide() {
        World.scrollX++;
        // Scroll wraps back to 100 after three screen widths plus 100, e.g. past 820 on a 240-wide
        // screen.
        if (World.scrollX > GameScreen.screenWidth * 3 + 100) {
            World.scrollX = 100;
        }
        this.nameField.update();
        this.passwordField.update();
        if (this.registering) {
            this.confirmField.update();
            this.emailField.update();
        }
        if (this.targetY != this.animOffset) {
            // Halves the gap each call: from -50 toward 40 the offset goes -5, 17, 28, 34.
            this.animOffset += this.targetY - this.animOffset >> 1;
        }
        // Touch screens show no centre button and put register or login on the right; keypad
        // screens choose the centre button from the mode and the cursor, with the help toggle only
        // on row 2 in login mode.
        if (GameScreen.hasPointer) {
            this.centerButton = null;
            if (this.registering) {
                this.rightButton = this.okButton;
            } else {
                this.rightButton = this.mainButton;
            }
        } else if (this.registering) {
            this.centerButton = this.okButton;
        } else if (this.selectedIndex == 2) {
            this.centerButton = this.helpButton;
            if (this.showHints) {
                this.centerButton.text = StringConstants.toggleOnLabel;
            } else {
                this.centerButton.text = StringConstants.toggleOffLabel;
            }
        } else {
            this.centerButton = this.mainButton;
        }
        // Speed grows by 2 per call while Y rises by the old speed: Y goes -40, -38, -34, -28,
        // -20, -10, 2. Once Y passes 0 the direction flips and speed drops by 4, so Y falls to -28
        // as speed reaches 0. The direction flips again and the cycle repeats.
        if (this.bounceSpeed >= 0) {
            this.bounceY += this.bounceDir * this.bounceSpeed;
            this.bounceSpeed += this.bounceDir * this.bounceAccel;
            if (this.bounceSpeed <= 0) {
                this.bounceDir = -this.bounceDir;
            }
            if (this.bounceY > 0) {
                this.bounceDir = -this.bounceDir;
                this.bounceSpeed -= 2 * this.bounceAccel;
            }
        }
        // Every 100th frame the tip index advances, wrapping at the end of the tips list, and the
        // new tip is wrapped to the screen width less 40.
        if (this.scrollIndex >= 0 && GameScreen.frameCounter % 100 == 0) {
            ++this.scrollIndex;
            if (this.scrollIndex >= StringConstants.tips.length) {
                this.scrollIndex = 0;
            }
            this.wrappedLines = BitmapFont.boldMediumFont.wrapLines(StringConstants.tips[this.scrollIndex], GameScreen.screenWidth - 40);
        }
    }

    static {
        // Runs after the static fields are declared, so titleText receives the value initStrings
        // has just set.
        initStrings();
        RegisterScreen.titleText = RegisterScreen.defaultTitle;
    }
}

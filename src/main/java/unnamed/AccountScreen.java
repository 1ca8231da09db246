/*
 * Runs a login and registration form built from four text input fields, each kept in step with a
 * selection index and a softkey layout. The constructor lays the fields out from the screen size
 * and fills username and password from the saved player name; show and showRegister then reset the
 * scene into login or registration mode. Each frame, processInput moves focus by keys or taps,
 * onTick routes a key to the focused field, onHide eases the layout offset and rebuilds the
 * softkeys, and paint draws the frame, fields and placeholder labels. All command buttons call
 * back into onResult with integer event codes, which validate input, open prompts and dialogs,
 * write settings records and send account requests.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Login/register screen
public final class AccountScreen extends GameView2 implements ResultListener {
    /**
     * Flipped by event 2001 and, in login mode, by a tap on a small box below the username field;
     * onHide uses it to choose the toggle button's label.
     */
    private boolean showPassword = false;
    /**
     * When true the confirm and email fields are also painted, updated, fed keys and hit-tested by
     * taps, and the frame is drawn 150 tall instead of 90.
     */
    private boolean registering = false;
    private int bounceSpeed = 2;
    private int bounceVelocity = 0;
    private int bounceOffset = -40;
    private int bounceDirection = 1;
    /**
     * Focused row from 0 to 3 (username, password, confirm, email); key navigation wraps at both
     * ends.
     */
    private int selectedIndex;
    /**
     * Holds the field width rather than a y position: screen width minus 30, clamped to 135..155.
     */
    private int fieldY;
    /**
     * Eased toward targetOffset by halving the gap on each onHide call; show and showRegister
     * reset it to -50.
     */
    private int currentOffset;
    private int targetOffset;
    /**
     * Running y position used while laying out the fields, advanced by 35 per field.
     */
    private int rowY;
    private TextInputField usernameField;
    private TextInputField passwordField;
    private TextInputField confirmField;
    private TextInputField emailField;
    private MenuItem mainCommand;
    private MenuItem hintCommand;
    private MenuItem secondaryCommand;
    /**
     * Left softkey item kept so event 10021 can restore it after leaving registration mode.
     */
    private MenuItem activeCommand;
    private String enteredName = "";
    private static AccountScreen instance;
    /**
     * Wrapped lines of the current help text, painted only while an overlay is up.
     */
    private String[] helpLines;
    /**
     * Below zero disables help rotation in onHide.
     */
    private int helpIndex = -1;

    public static String titleScreen;
    public static boolean accountFlag;

    /**
     * A saved player name starting with this marker makes the constructor leave both credential
     * fields empty.
     */
    private static String emptyMarker;
    private static String menuLabel;
    private static String emailLabel;
    private static String storeUrl;
    private static String accountKey;
    private static String emailHint;
    private static String dataKey;
    private static String soundKey;
    private static String confirmTitle;
    private static String cancelTitle;
    private static String registerConfirmText;
    private static String exitUrl;
    private static String logoutText;
    private static String defaultTitle;

    static {
        // Must run first: titleScreen is copied from defaultTitle, which only exists after the
        // strings are decoded.
        initStrings();
        titleScreen = defaultTitle;
    }

    public static AccountScreen getInstance() { return instance; }

    public AccountScreen() {
        // Publishes the newest instance for getInstance; a later construction replaces it.
        instance = this;
        this.registering = false;
        // Picks a phase 0..8 from the clock; 5 and 6 are mapped to 4, so only 0-4, 7 and 8 reach
        // loadLevel.
        AnimClock.phase = (byte)(System.currentTimeMillis() % 9L);
        if (AnimClock.phase == 5 || AnimClock.phase == 6) {
            AnimClock.phase = 4;
        }
        GameState.setPaused(true);
        GameState.editCounter = 100;

        // Screens taller than 200 get a target offset 15 pixels higher than smaller ones.
        if (GameView.screenHeight > 200) {
            this.targetOffset = GameView.halfHeight - 80;
        } else {
            this.targetOffset = GameView.halfHeight - 65;
        }
        this.currentOffset = -50;
        // Field width follows screen width within 135..155, e.g. 176 wide gives 146 and 240 wide
        // gives 210, clamped to 155.
        this.fieldY = GameView.screenWidth - 30;
        if (this.fieldY < 135) {
            this.fieldY = 135;
        }
        if (this.fieldY > 155) {
            this.fieldY = 155;
        }
        this.rowY = GameView.halfHeight - GameView2.margin - 5;
        // Very short screens (160 or less) start the first row at y 20 regardless of the margin.
        if (GameView.screenHeight <= 160) {
            this.rowY = 20;
        }
        this.usernameField = new TextInputField();
        this.usernameField.title = StringTable2.usernameLabel;
        // Every field is left-aligned 77 pixels left of the horizontal centre.
        this.usernameField.x = GameView.halfWidth - 20 - 57;
        this.usernameField.y = this.rowY;
        this.usernameField.width = this.fieldY;
        this.usernameField.height = GameView2.margin + 2;
        this.usernameField.focused = true;
        this.usernameField.setMode(3);

        // Shared statics of TextInputField are set here, after the first field is built and before
        // the rest.
        TextInputField.midlet = GameMidlet.instance;
        TextInputField.defaultStyle = GameCanvas.instance;

        this.passwordField = new TextInputField();
        this.passwordField.title = StringTable2.passwordLabel;
        this.passwordField.x = GameView.halfWidth - 20 - 57;
        // The compound assignment advances rowY and uses the new value, so rows sit 35 apart;
        // starting from 20 the password, confirm and email rows land at 55, 90 and 125.
        this.passwordField.y = this.rowY += 35;
        this.passwordField.width = this.fieldY;
        this.passwordField.height = GameView2.margin + 2;
        this.passwordField.focused = false;
        // Both password fields use mode 2, while username and email use mode 3.
        this.passwordField.setMode(2);

        this.confirmField = new TextInputField();
        this.confirmField.title = StringTable2.confirmPasswordLabel;
        this.confirmField.x = GameView.halfWidth - 20 - 57;
        this.confirmField.y = this.rowY += 35;
        this.confirmField.width = this.fieldY;
        this.confirmField.height = GameView2.margin + 2;
        this.confirmField.focused = false;
        this.confirmField.setMode(2);
        this.emailField = new TextInputField();
        this.emailField.title = AccountScreen.emailLabel;
        this.emailField.x = GameView.halfWidth - 20 - 57;
        this.emailField.y = this.rowY += 35;
        this.emailField.width = this.fieldY;
        this.emailField.height = GameView2.margin + 2;
        this.emailField.focused = false;
        this.emailField.setMode(3);
        this.showPassword = true;
        // With no saved player name the fields keep whatever text the TextInputField constructor
        // gives them.
        if (MainMenuScreen2.playerName != null) {
            if (MainMenuScreen2.playerName.startsWith(AccountScreen.emptyMarker)) {
                this.usernameField.setText("");
                this.passwordField.setText("");
            } else {
                this.usernameField.setText(MainMenuScreen2.playerName);
                this.passwordField.setText(MainMenuScreen2.playerSecret);
            }
        }
        this.selectedIndex = 0;

        // Event codes 2000, 2001 and 2002 route back to onResult as OK, show-password toggle and
        // register.
        this.mainCommand = new MenuItem(StringTable2.okLabel, this, 2000, null);
        this.hintCommand = new MenuItem(StringTable2.toggleOffLabel, this, 2001, null);
        this.secondaryCommand = new MenuItem(StringTable2.registerLabel, this, 2002, null);
        MenuItem command;
        command = new MenuItem(StringTable2.optionsLabel, this, 2004, null);
        if(!this.registering) {
            command = new MenuItem(StringTable2.optionsLabel, this, 2005, null);
            leftButton = activeCommand = command;
        } else {
            command = new MenuItem(StringTable2.backLabel, this, 20051, null);
            leftButton = activeCommand = command;
        }
        // Wide touch screens put OK on the right softkey and leave the middle empty; otherwise OK
        // is in the middle and the right softkey is the focused field's own timer item.
        if(GameView.hasPointer && GameView.screenWidth >= 320) {
            midButton = (MenuItem)null;
            super.rightButton = mainCommand;
        } else {
            midButton = mainCommand;
            super.rightButton = usernameField.timer;
        }
    }

    /**
     * Prepares the scene like show but in registration mode; it skips the first-run record and the
     * pending-list clear, and its left softkey sends 20051, which resets the current machine.
     */
    public final void showRegister(boolean flag) {
        registering = true;
        currentOffset = -50;
        GameState.savedHeight = GameView.screenHeight;
        // Level type 2 always loads level 0; other types load the level picked by the clock phase.
        if(GameView.levelType == 2) {
            GameView.loadLevel(0);
        } else {
            GameView.loadLevel(AnimClock.phase);
        }
        super.show();
        if(GameState.pendingDialog != null) {
            GameState.pendingDialog = (Dialog)null;
        }
        // An existing menu is replaced with a fresh empty ScrollMenu; a null menu is left null.
        if(GameView.menu != null) {
            GameView.menu = new ScrollMenu();
        }
        GameView.soundEnabled = false;
        leftButton = activeCommand = new MenuItem(menuLabel, this, 20051, null);
    }

    @Override
    public final void processInput() {
        // Key index 2 moves the selection back one row and index 8 moves it forward, wrapping
        // within 0..3.
        if (GameView.keyStates[2]) {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = 3;
        } else if (GameView.keyStates[8]) {
            selectedIndex++;
            if (selectedIndex > 3) selectedIndex = 0;
        }

        // Key states are cleared so one press moves only one row; focus is then set so at most one
        // field is focused and the right softkey follows it.
        if (GameView.keyStates[2] || GameView.keyStates[8]) {   
            GameView.resetKeyStates();

            if (selectedIndex == 1) {
                usernameField.focused = false;
                passwordField.focused = true;
                confirmField.focused = false;
                emailField.focused = false;
                super.rightButton = passwordField.timer;
            } else if (selectedIndex == 0) {
                usernameField.focused = true;
                passwordField.focused = false;
                confirmField.focused = false;
                emailField.focused = false;
                super.rightButton = usernameField.timer;
            } else  {
                usernameField.focused = false;
                passwordField.focused = false;                    
                if (registering && selectedIndex == 2) {
                    confirmField.focused = true;
                    emailField.focused = false;
                    super.rightButton = confirmField.timer;
                } else if (registering && selectedIndex == 3) {
                    emailField.focused = true;
                    confirmField.focused = false;
                    super.rightButton = emailField.timer;
                }
            }
        }

        // Taps select the field whose rectangle contains the pointer, checked in row order.
        if (GameView.pointerUp) {
            if (GameView.isPointerInRect(this.usernameField.x, this.usernameField.y, this.usernameField.width, this.usernameField.height)) {
                selectedIndex = 0;
            } else if (GameView.isPointerInRect(this.passwordField.x, this.passwordField.y, this.passwordField.width, this.passwordField.height)) {
                selectedIndex = 1;
            } else {
                if (this.registering) {
                    if (GameView.isPointerInRect(this.confirmField.x, this.confirmField.y, this.confirmField.width, this.confirmField.height)) {
                        selectedIndex = 2;
                    } else if (GameView.isPointerInRect(this.emailField.x, this.emailField.y, this.emailField.width, this.emailField.height)) {
                        selectedIndex = 3;
                    }
                } else if (GameView.isPointerInRect(this.usernameField.x - 20, GameView.halfHeight + 40, 80, 20)) {
                    showPassword = !showPassword;
                }
                // Any tap outside the first two fields ends on the third row
                selectedIndex = 2;
            }
        }
        // Field handling runs before the base class input, and key states are cleared again
        // afterwards so no key is seen twice.
        super.processInput();
        GameView.resetKeyStates();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }

    @Override
    public final void show() {
        // On first run, when no record exists under dataKey, a random-digit string is stored
        // there.
        if(RMS.read(AccountScreen.dataKey) == null) {
            RMS.writeRecord(AccountScreen.dataKey, MainMenuScreen2.randomDigits());
        }
        currentOffset = -50;
        // Always returns to login mode, so confirm and email are hidden again after registration.
        registering = false;
        GameState.savedHeight = GameView.screenHeight;
        if (GameView.levelType == 2) {
            GameView.loadLevel(0);
        } else {
            GameView.loadLevel(AnimClock.phase);
        }
        super.show();
        if (GameState.pendingDialog != null) {
            GameState.pendingDialog = null;
        }
        if (GameView.menu != null) {
            GameView.menu = new ScrollMenu();
        }
        GameView.soundEnabled = false;
        leftButton = activeCommand = new MenuItem(StringTable2.optionsLabel, this, 2005, null);
        // Pending entries left from an earlier scene are dropped each time the screen is shown.
        GameState.pendingList.removeAllElements();
    }

    @Override
    public final void onTick(int key) {
        // A key goes to the first focused field in row order only; confirm and email get keys just
        // in registration mode.
        if (usernameField.focused) {
            usernameField.handleKey(key);
        } else if (passwordField.focused) {
            passwordField.handleKey(key);
        } else if (registering && confirmField.focused) {
            confirmField.handleKey(key);
        } else if (registering && emailField.focused) {
            emailField.handleKey(key);
        }
        super.onTick(key);
    }


    @Override
    public final void paint(ScaledGraphics gfx) {
        // Clears the whole screen to black before anything else is drawn.
        gfx.setColor(0);
        gfx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        // The logo sits 45 pixels above the username field, 5 lower on screens 220 tall or less.
        int labelY = this.usernameField.y - 45;
        if(GameView.screenHeight <= 220) {
            labelY += 5;
        }
        // The form is drawn only with no overlay; while an overlay is up, the help lines are drawn
        // instead.
        if(GameView.overlay == null) {
            if(registering) {
                PanelRenderer.drawFrame(GameView.halfWidth - 85, this.usernameField.y - 15, 170, 150, gfx);
            } else {
                PanelRenderer.drawFrame(GameView.halfWidth - 85, this.usernameField.y - 15, 170, 90, gfx);
            }
            if(GameView.screenHeight > 160 && logo != null) {
                gfx.drawImage(logo, GameView.halfWidth, labelY - 2, 3);
            }
            usernameField.paint(gfx);
            this.passwordField.paint(gfx);
            if(registering) {
                this.confirmField.paint(gfx);
                this.emailField.paint(gfx);
            }
            // The clip is reset to the full screen before the placeholder labels are drawn over
            // the fields.
            gfx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            // Screens wider than 200 draw placeholder labels inside empty fields, in menuFont when
            // focused and mainFont otherwise; narrower screens draw short labels 35 pixels to the
            // left.
            if(GameView.screenWidth > 200) {
                if(usernameField.getText().equals("")) {
                    if(!usernameField.focused) {
                        BitmapFont.mainFont.drawString(gfx, StringTable2.usernameLabel, usernameField.x + 5, usernameField.y + 7, 0);
                    } else {
                        BitmapFont.menuFont.drawString(gfx, StringTable2.usernameLabel, usernameField.x + 5, usernameField.y + 7, 0);
                    }
                }
                if(passwordField.getText().equals("")) {
                    if(!this.passwordField.focused) {
                        BitmapFont.mainFont.drawString(gfx, StringTable2.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    } else {
                        BitmapFont.menuFont.drawString(gfx, StringTable2.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    }
                }
                if(registering) {
                    if(this.confirmField.getText().equals("")) {
                        if(!this.confirmField.focused) {
                            // The confirm placeholder is two strings, the second drawn 50 pixels
                            // further right.
                            BitmapFont.mainFont.drawString(gfx, StringTable2.retypeLabel, this.confirmField.x + 5, this.confirmField
                            .y + 7, 0);
                            BitmapFont.mainFont.drawString(gfx, StringTable2.passwordLabel, this.confirmField.x + 50, this.confirmField
                            .y + 7, 0);
                        } else {
                            BitmapFont.menuFont.drawString(gfx, StringTable2.retypeLabel, this.confirmField.x + 5, this.confirmField.y + 7, 0);
                            BitmapFont.menuFont.drawString(gfx, StringTable2.passwordLabel, this.confirmField.x + 50, this.confirmField.y + 7, 0);
                        }
                    }
                    if(this.emailField.getText().equals("")) {
                        if(!this.emailField.focused) {
                            BitmapFont.mainFont.drawString(gfx, emailHint, this.emailField.x + 5, this.emailField.y + 5, 0);
                        } else {
                            BitmapFont.menuFont.drawString(gfx, emailHint, this.emailField.x + 5, this.emailField.y + 5, 0);
                        }
                    }
                }
            } else {
                if(usernameField.getText().equals("")) {
                    BitmapFont.mainFont.drawString(gfx, StringTable2.usernameShortLabel, this.usernameField.x - 35, this.usernameField.y + 7, 0);
                }
                if(passwordField.getText().equals("")) {
                    BitmapFont.mainFont.drawString(gfx, StringTable2.passwordShortLabel, this.passwordField.x - 35, this.passwordField.y + 7, 0);
                }
                // On narrow screens the confirm and email labels are drawn whatever the fields
                // contain.
                if(registering) {
                    BitmapFont.mainFont.drawString(gfx, StringTable2.retypeShortLabel, this.confirmField.x - 35, this.confirmField
                    .y - 1, 0);
                    BitmapFont.mainFont.drawString(gfx, StringTable2.passwordShortLabel, this.confirmField.x - 35, this.confirmField
                    .y + 13, 0);
                    BitmapFont.mainFont.drawString(gfx, emailHint, this.emailField.x - 35, this.emailField.y + 5, 0);
                }
            }
        } else if(this.helpLines != null) {
            // Help lines are centred on the screen, 10 pixels apart, starting 15 above the
            // username field.
            for(int k = 0; k < this.helpLines.length; k++) {
                BitmapFont.fontScore.drawStringWithShadow(gfx, this.helpLines[k], GameView.screenWidth / 2, this.usernameField.y - 15 + k * 10, 2, BitmapFont.menuFont);
            }
        }
        super.paint(gfx);
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString14(byte[] encoded) {
        // The last two bytes of the input are a checksum, so only the first len bytes are decoded.
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = { };
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a value from its position, XORed with one key byte and then
            // has another key byte subtracted, all modulo 256; key bytes are chosen by index
            // modulo 16.
            int v = encoded[i] & 0xFF;
            v ^= (i * 13) & 0xFF;
            v ^= key[(i * 7 + 3) & 15] & 0xFF;
            v = (v - (key[i & 15] & 0xFF)) & 0xFF;
            decoded[i] = (byte) v;
        }
        int expected = 0;
        // Rolling hash over the decoded bytes: multiply by 31, add the byte, keep the low 16 bits.
        for (int i = 0; i < len; i++) {
            expected = ((expected * 31) + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is read big-endian from the final two bytes.
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (expected != stored) {
            return "";
        }
        try {
            // Bytes are read as UTF-8; an encoding failure falls through and returns an empty
            // string.
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends a registration through the first server: shows wait messages, sets status 3, sends
     * client info, then username, password and email in one request.
     */
    private void registerAccount(String username) {
        GameMidlet.currentServer = GameMidlet.servers[0];
        GameView.showTitleMessage(StringTable2.pleaseWaitMessage);
        GameView.updateStatusText(3);
        GameView.showTitleMessage(StringTable2.registeringMessage);
        ServerRequests.getInstance().sendClientInfo();
        ServerRequests.getInstance().sendThreeStrings(username, passwordField.getText(), emailField.getText());
    }

    /**
     * Stores 1 for sound on and 2 for off under soundKey, and updates the live flag too.
     */
    private static void saveSoundSetting(boolean enabled) {
        GameView.soundEnabled = enabled;
        RMS.writeInt(AccountScreen.soundKey, enabled ? 1 : 2);
    }

    /**
     * Fills every static string at class load; any entry whose checksum fails becomes an empty
     * string.
     */
    private static void initStrings() {
        dataKey = decodeString14(new byte[] { });
        menuLabel = decodeString14(new byte[] { });
        emailLabel = decodeString14(new byte[] { });
        emptyMarker = decodeString14(new byte[] { });
        soundKey = decodeString14(new byte[] { });
        emailHint = decodeString14(new byte[] { });
        storeUrl = decodeString14(new byte[] { });
        accountKey = decodeString14(new byte[] {
            114, -41, -126, 37, -37, -104, 33, 119, -4, 66, 0, -12
        });
        confirmTitle = decodeString14(new byte[] { });
        cancelTitle = decodeString14(new byte[] { });
        registerConfirmText = decodeString14(new byte[] {
            -100, -95, -63, -125, -33, -39, 50, 119, -101, 15, -121, -105, 105,
            124, -67, 87, -31, 0, -53, -9, -18, -56, 104, 3, 82, 98, -41, -86,
            -70, -44, 8, -76, 30, 44, 8, 35, -116, -16, -97, -42, 97, -33, 3,
            104, 58, -109, -48, -126, 59, -47, 78, 35, -103, 109, -56, -97, 41,
            -96, 119, 10, -62, -58, -89, -35, 55, 105, -106, -6, -103, 25, -13,
            12, 79, -64, -70, -41, 47, -69, 2, 104, 85, 112, -65, -45, 19, 72,
            40, 63, -48, 48, 62, 24, 71, 20, 67, -11, 29, 122, 80, 87, 41, 2,
            89, 20, 21, 108, -25, -99, -58, 72, -36, -128, 77, 42, 28, -128,
            -39, -46, -119, -100, -1, 88, 67, -66, -108
        });
        exitUrl = decodeString14(new byte[] { });
        logoutText = decodeString14(new byte[] {
            -100, -95, -63, -125, -33, -39, 50, -86, -122, -65, -5, -64, 26,
            -95, 109, -29, 110, 2, -124, -95, -26, 61, -95, 0, 36, 41, -21, 19,
            43, -95, 4, 60, -92, 73, 36, -4, 60, -63, -14, 27, -93, 38, 5, 86,
            -6
        });
        defaultTitle = decodeString14(new byte[] { });
    }

    @Override
    public final void onResult(int event, Object param) {
        // Dispatches every command and dialog callback of this screen by event code; unknown codes
        // do nothing.
        switch(event) {
        case 2000:
            // Credentials are handed over only when both fields are non-empty, but the next screen
            // is shown either way.
            if(!this.usernameField.getText().equals("") && !passwordField.getText().equals("")) {
                MainMenuScreen2.pendingName = this.usernameField.getText();
                MainMenuScreen2.pendingSecret = passwordField.getText();
            }
            GameView.nextScreen.show();
            return;
        case 2001:
            if(this.showPassword) {
                this.showPassword = false;
                return;
            } else {
                this.showPassword = true;
                return;
            }
        case 2002:
            // Registration checks run in order: empty name, non-alphanumeric character, empty
            // password, empty confirmation, name under 5 characters, then password mismatch; the
            // first failure shows its message and stops, so "abc" passes the character check but
            // fails on length.
            if(this.usernameField.getText().equals("")) {
                GameView.showMessage(StringTable2.emptyNameMessage);
                return;
            }
            char[] chars = this.usernameField.getText().toCharArray();
            for(int k = 0; k < chars.length; k++) {
                if(!TextInputField.isAlphanumeric(chars[k])) {
                    GameView.showMessage(StringTable2.invalidNameMessage);
                    return;
                }
            }
            if(passwordField.getText().equals("")) {
                GameView.showMessage(StringTable2.emptyPasswordMessage);
                return;
            }
            if(this.confirmField.getText().equals("")) {
                GameView.showMessage(StringTable2.emptyConfirmMessage);
                return;
            }
            this.confirmField.getText().equals("");
            if(this.usernameField.getText().length() < 5) {
                GameView.showMessage(StringTable2.shortNameMessage);
                return;
            }
            if(!passwordField.getText().equals(this.confirmField.getText())) {
                GameView.showMessage(StringTable2.passwordMismatchMessage);
                return;
            }
            // With an email the user gets a yes/no dialog naming the account (event 4000); without
            // one a prompt shows registerConfirmText (event 4001); both end in registerAccount,
            // and No sends 8882 to the GameView instance.
            if(!this.emailField.getText().equals("")) {
                GameView.confirmDialog.open(StringTable2.registerConfirmParts[0] + " " + this.usernameField.getText() + ", " + StringTable2.registerConfirmParts[1], new MenuItem(StringTable2.yesLabel, this, 4000, null), null, new MenuItem(StringTable2.noLabel, GameView.instance, 8882, null));
                GameView.overlay = GameView.confirmDialog;
                return;
            } else {
                GameView.showPrompt(AccountScreen.registerConfirmText, new MenuItem(StringTable2.acceptLabel, this, 4001, null), new MenuItem(StringTable2.noLabel, GameView.instance, 8882, null));
            }
            return;
        case 2003:
            GameMidlet.openUrl(AccountScreen.exitUrl);
            return;
        case 2004:
            // Starts a name request: OK sends 20041, which reads the entered name and asks for
            // confirmation before anything is sent.
            GameView.promptDialog.open(StringTable2.enterNamePrompt, new MenuItem(StringTable2.okLabel, this, 20041, null), 0);
            return;
        case 2005:
            GameView.showPrompt(AccountScreen.logoutText, new MenuItem(StringTable2.okLabel, this, 20052, null), new MenuItem(StringTable2.noLabel, GameView.instance, 8882, null));
            return;
        case 3000:
            saveSoundSetting(false);
            GameView.clearPendingInputs();
            return;
        case 3001:
            saveSoundSetting(true);
            GameView.clearPendingInputs();
            return;
        case 4000:
        case 4001:
            this.registerAccount(this.usernameField.getText());
            return;
        case 10021:
            leftButton = this.activeCommand;
            this.registering = false;
            this.confirmField.focused = false;
            this.passwordField.focused = false;
            this.usernameField.focused = true;

            super.rightButton = this.usernameField.timer;
            return;
        case 200421:
            GameView.clearPendingInputs();
            // The name captured by 20041 is sent after the user picks continue; status 1 is used
            // here, where registration uses 3.
            final String accountName = enteredName;
            GameMidlet.currentServer = GameMidlet.servers[0];
            GameView.showTitleMessage(StringTable2.pleaseWaitMessage);
            GameView.updateStatusText(1);
            GameView.showTitleMessage(StringTable2.sendingMessage);
            ServerRequests.getInstance().sendStringX(accountName);
            return;
        case 200422:
            // Cancelling shows the cancelled template combined with the entered name.
            GameView.showMessage(StringTable2.concatWithHash(StringTable2.cancelledTemplate, enteredName));
            return;
        case 20041:
            this.enteredName = GameView.promptDialog.input.getText().toString();
            GameView.clearPendingInputs();
            // An empty entry shows the empty-name message and sends nothing.
            if(this.enteredName.equals("")) {
                GameView.showMessage(StringTable2.emptyNameMessage);
                return;
            } else {
                GameView.showPrompt(StringTable2.confirmNamePrompt, new MenuItem(StringTable2.continueLabel, this, 200421, null), new MenuItem(StringTable2.noLabel, this, 200422, null));
                return;
            }
        case 20051:
            GameState.currentMachine().reset();
            return;
        case 20052:
            GameMidlet.openUrl(AccountScreen.exitUrl);
            return;
        case 10061:
            GameView.clearPendingInputs();
            Settings.storeOption(-1);
            // The option value -1 is stored before the MIDlet is destroyed.
            GameMidlet.instance.notifyDestroyed();
            return;
        case 1004:
            // Builds the settings menu: an enable or disable item only on devices without a
            // pointer, then exit, then clear data only while this screen is the current scene.
            SyncVector vector = new SyncVector();
            int value = RMS.readInt(AccountScreen.accountKey);
            if (!GameView.hasPointer) {
                // A stored value of 1 offers disable (10041 writes 0); any other value, including
                // a missing record, offers enable (10042 writes 1).
                if (value == 1) {
                    vector.addElement(new MenuItem(StringTable2.disableLabel, this, 10041, null));
                } else {
                    vector.addElement(new MenuItem(StringTable2.enableLabel, this, 10042, null));
                }
            }
            vector.addElement(new MenuItem(StringTable2.exitLabel, this, 1006, null));
            if (GameView.currentScene == this) {
                vector.addElement(new MenuItem(StringTable2.clearDataLabel, this, 1009, null));
            }

            GameView.menu.setItems(vector);
            return;
        case 1005:
            // The two answers map to 3000 (sound off) and 3001 (sound on).
            GameView.showPrompt(StringTable2.soundPrompt, new MenuItem(AccountScreen.confirmTitle, this, 3000, null), new MenuItem(AccountScreen.cancelTitle, this, 3001, null));

            return;
        case 1006:
            GameView.showPrompt(StringTable2.exitPrompt, new MenuItem(StringTable2.yesLabel, this, 10061, null), new MenuItem(StringTable2.noLabel, GameView.getInstance(), 8882, null));
            return;
        case 1009:
            RMS.clearRecords();
            return;
        case 1002:
            // Switches into registration mode with focus back on the username field; the left
            // softkey becomes back (10021), which undoes this.
            this.registering = true;
            this.confirmField.focused = false;
            this.emailField.focused = false;
            this.passwordField.focused = false;
            this.usernameField.focused = true;
            super.rightButton = this.usernameField.timer;
            leftButton = new MenuItem(StringTable2.backLabel, this, 10021, null);
            return;
        case 10041:
            RMS.writeInt(AccountScreen.accountKey, 0);
            GameView.showDialog(StringTable2.savedMessage, 8885, null);
            return;
        case 10042:
            RMS.writeInt(AccountScreen.accountKey, 1);
            GameView.showDialog(StringTable2.savedMessage, 8885, null);
            return;
        case 1003:
            try {
                // Any exception from platformRequest is swallowed, so the screen stays unchanged
                // when the store link cannot be opened.
                GameMidlet.instance.platformRequest(AccountScreen.storeUrl);
            } catch (Exception exception) { }
            return;
        }
    }

    @Override
    public final void onHide() {
        // Counter runs from 100 and wraps back to 100 once it passes three times the screen width
        // plus 100; on a 240 wide screen it wraps after 820.
        if(++GameState.editCounter > GameView.screenWidth * 3 + 100) {
            GameState.editCounter = 100;
        }
        // Only visible fields are updated; confirm and email are skipped in login mode.
        usernameField.update();
        this.passwordField.update();
        if(this.registering) {
            this.confirmField.update();
            this.emailField.update();
        }
        if(this.targetOffset != this.currentOffset) {
            // Moves half the remaining gap per call using a shift, so going from -50 toward 40
            // gives -5, 17, 28, 34 and so on.
            int i = this.targetOffset - this.currentOffset;
            this.currentOffset += i >> 1;
        }
        // Softkeys are rebuilt on every call: pointer devices get register or OK on the right;
        // others get register in the middle when registering, the show-password toggle on row 2,
        // or OK otherwise.
        if(GameView.hasPointer) {
            midButton = (MenuItem)null;
            if(this.registering) {
                super.rightButton = this.secondaryCommand;
            } else {
                super.rightButton = this.mainCommand;
            }
        } else if(this.registering) {
            midButton = this.secondaryCommand;
        } else if(this.selectedIndex == 2) {
            midButton = this.hintCommand;
            // The toggle label is rewritten each call so it always matches showPassword.
            if(this.showPassword) {
                midButton.text = StringTable2.toggleOnLabel;
            } else {
                midButton.text = StringTable2.toggleOffLabel;
            }
        } else {
            midButton = this.mainCommand;
        }
        // Runs only while the offset is zero or more; the velocity grows by bounceSpeed in the
        // current direction, the direction flips when velocity drops to zero, and it flips again
        // with a velocity cut once the offset passes zero.
        if(this.bounceOffset >= 0) {
            this.bounceOffset += this.bounceDirection * this.bounceVelocity;
            this.bounceVelocity += this.bounceDirection * this.bounceSpeed;
            if(this.bounceVelocity <= 0) {
                this.bounceDirection = -this.bounceDirection;
            }
            if(this.bounceOffset > 0) {
                this.bounceDirection = -this.bounceDirection;
                this.bounceVelocity -= 2 * this.bounceSpeed;
            }
        }
        // Every 100th frame advances to the next help text, wrapping to the first, and rewraps it
        // to the screen width minus 40.
        if(this.helpIndex >= 0 && GameView.frameCounter % 100 == 0) {
            this.helpIndex++;
            if(this.helpIndex >= StringTable2.helpTexts.length) {
                this.helpIndex = 0;
            }
            this.helpLines = BitmapFont.fontScore.splitLines(StringTable2.helpTexts[this.helpIndex], GameView.screenWidth - 40);
        }
    }

    /**
     * Drawn above the form only when set and the screen is taller than 160.
     */
    public static Image logo;
}

/*
 * Runs the start screen, where a player types a name and password to play, switches to a
 * four-field registration form, or asks for a password reset. The constructor lays out four
 * TextInputFields and the command items; enter or resetLogin then pick a backdrop level and reset
 * per-visit state each time the screen is shown. The input, key, tick and paint overrides read and
 * update that layout through the shared focusIndex and loggedIn fields. When loggedIn is true, the
 * repeat and email fields are ticked, painted, focusable and fed keys. Commands and dialog answers
 * come back through onResult as numeric action ids, which chain into further dialogs, for example
 * 2002 to 4000 or 4001 and then to submitRegistration.
 */
package app.game2;

import javax.microedition.lcdui.Image;

/**
 * Login and registration screen; it is also the ResultCallback for every MenuItem2 it creates, so
 * each button press ends up in onResult.
 */
public final class MainMenuScreen extends TouchControls implements ResultCallback
{
    private TextInputField nameField;
    private TextInputField passwordField;
    private TextInputField repeatField;
    private TextInputField emailField;
    /**
     * When true the form has four fields (name, password, repeat, email) and a taller panel; when
     * false only name and password are live.
     */
    private boolean loggedIn;
    private String[] helpLines;
    /**
     * Index of the focused field: 0 name, 1 password, 2 repeat, 3 email. Keys cycle it through
     * 0..3 even when only two fields are shown.
     */
    private int focusIndex;
    /**
     * slideCurrent eases toward slideTarget in onShow, moving half the remaining distance each
     * tick.
     */
    private int slideCurrent;
    private int slideTarget;
    private int slideStep;
    private int buttonY;
    private int buttonWidth2;
    /**
     * Index into StringConstants.tips; at -1 the tip rotation in onShow stays idle.
     */
    private int tipIndex;
    public static String title;
    private static String titleText;
    private static String registerPrompt;
    private static String resetPrompt;
    private static String modeSettingKey;
    private static String soundSettingKey;
    private static String accountDataKey;
    private static String soundOnLabel;
    private static String soundOffLabel;
    private static String emailLabel;
    private static String resetTitle;
    private static String guestPrefix;
    private static String supportUrl;
    private static String gameUrl;
    public static boolean soundEnabled;
    private MenuItem2 primaryCommand;
    private MenuItem2 secondaryCommand;
    private MenuItem2 bottomCommand;
    private MenuItem2 defaultCommand;
    private static String emailHint;
    private boolean showOptions;
    public static Image logo;
    /**
     * Most recently constructed screen, returned by getInstance.
     */
    private static MainMenuScreen instance;
    /**
     * bounceVelocity, bounceAccel, slideOffset and slideStep2 drive the bouncing offset computed
     * in onShow; slideStep2 is always +1 or -1 and gives the direction.
     */
    private int bounceVelocity;
    private int bounceAccel;
    private int slideOffset;
    private String playerName;
    private int slideStep2;

    public MainMenuScreen()
    {
        this.loggedIn = false;
        this.showOptions = false;
        this.tipIndex = -1;
        this.bounceAccel = 2;
        this.bounceVelocity = 0;
        this.slideOffset = -40;
        this.slideStep2 = 1;
        this.playerName = "";
        instance = this;
        this.loggedIn = false;
        // Picks a backdrop level from the clock: millis mod 9 gives 0..8, and 5 or 6 become 4. For
        // example, a time ending in ...14 gives 14 % 9 = 5, which becomes 4.
        Location.index = (byte)(System.currentTimeMillis() % 9L);
        if (Location.index == 5 || Location.index == 6)
        {
            Location.index = 4;
        }
        GameState.setMenuMode(true);
        GameState.idleTicks = 100;
        // Taller screens place the eased target higher, 80 rather than 65 above the centre.
        if (MainCanvas.screenHeight > 200)
        {
            this.slideTarget = MainCanvas.centerY - 80;
        }
        else
        {
            this.slideTarget = MainCanvas.centerY - 65;
        }
        this.slideCurrent = -50;
        // Field width is the screen width minus 30, clamped to 135..155. For example, 240 wide
        // gives 210, clamped to 155; 128 wide gives 98, raised to 135.
        this.buttonWidth2 = MainCanvas.screenWidth - 30;
        if (this.buttonWidth2 < 135)
        {
            this.buttonWidth2 = 135;
        }
        if (this.buttonWidth2 > 155)
        {
            this.buttonWidth2 = 155;
        }
        // First field sits just above the vertical centre; screens 160 or fewer pixels tall pin it
        // to y=20 so all fields fit.
        this.buttonY = MainCanvas.centerY - TouchControls.labelHeight - 5;
        if (MainCanvas.screenHeight <= 160)
        {
            this.buttonY = 20;
        }
        this.nameField = new TextInputField();
        this.nameField.title = StringConstants.nameLabel;
        // Every field shares x = centerX - 77, so the fields stack in one column.
        this.nameField.x = MainCanvas.centerX - 20 - 57;
        this.nameField.y = this.buttonY;
        this.nameField.width = this.buttonWidth2;
        this.nameField.height = TouchControls.labelHeight + 2;
        this.nameField.focused = true;
        this.nameField.setInputMode(3);
        TextInputField.midlet = GameMidlet.instance;
        TextInputField.mainCanvas = GameCanvas.instance;
        this.passwordField = new TextInputField();
        this.passwordField.title = StringConstants.passwordLabel;
        this.passwordField.x = MainCanvas.centerX - 20 - 57;
        // The compound += moves buttonY down 35 for each following field, so after the email field
        // it holds that field's y.
        this.passwordField.y = this.buttonY += 35;
        this.passwordField.width = this.buttonWidth2;
        this.passwordField.height = TouchControls.labelHeight + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        this.repeatField = new TextInputField();
        this.repeatField.title = StringConstants.repeatLabel;
        this.repeatField.x = MainCanvas.centerX - 20 - 57;
        this.repeatField.y = this.buttonY += 35;
        this.repeatField.width = this.buttonWidth2;
        this.repeatField.height = TouchControls.labelHeight + 2;
        this.repeatField.focused = false;
        this.repeatField.setInputMode(2);
        this.emailField = new TextInputField();
        this.emailField.title = emailLabel;
        this.emailField.x = MainCanvas.centerX - 20 - 57;
        this.emailField.y = this.buttonY += 35;
        this.emailField.width = this.buttonWidth2;
        this.emailField.height = TouchControls.labelHeight + 2;
        this.emailField.focused = false;
        this.emailField.setInputMode(3);
        this.showOptions = true;
        // A stored guest name starting with guestPrefix leaves both fields empty. Otherwise the
        // stored name and CommandConfig.serverAddress prefill the name and password fields.
        if (CommandConfig.playerName != null)
        {
            if (CommandConfig.playerName.startsWith(guestPrefix))
            {
                this.nameField.setText("");
                this.passwordField.setText("");
            }
            else
            {
                this.nameField.setText(CommandConfig.playerName);
                this.passwordField.setText(CommandConfig.serverAddress);
            }
        }
        this.focusIndex = 0;
        // Action ids carried by these items select the branch in onResult: 2000 play, 2001
        // show/hide options, 2002 register.
        this.primaryCommand = new MenuItem2(StringConstants.playLabel, this, 2000, null);
        this.bottomCommand = new MenuItem2(StringConstants.showOptionsLabel, this, 2001, null);
        this.secondaryCommand = new MenuItem2(StringConstants.registerLabel, this, 2002, null);
        new MenuItem2(StringConstants.resetLabel, this, 2004, null);
        // The left soft button opens the reset prompt (2005) in the two-field form, or goes back
        // to the menu screen (20051) in the four-field form.
        if (!this.loggedIn)
        {
            leftButton = this.defaultCommand = new MenuItem2(StringConstants.resetLabel, this, 2005, null);
        }
        else
        {
            leftButton = this.defaultCommand = new MenuItem2(StringConstants.backLabel, this, 20051, null);
        }
        // Wide touch screens put play on the right button and leave the centre empty; other
        // devices put play in the centre and give the right button to the name field's
        // cursorTimer.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320)
        {
            centerButton = null;
            rightButton = this.primaryCommand;
        }
        else
        {
            centerButton = this.primaryCommand;
            rightButton = nameField.cursorTimer;
        }
    }

    public static MainMenuScreen getInstance()
    {
        return instance;
    }

    /**
     * Prepares the screen like enter but opens it in the four-field form, with resetTitle on a
     * left button that returns to the menu screen (20051). Unlike enter, it neither creates the
     * account record nor clears pendingItems.
     */
    public final void resetLogin(boolean clearFields)
    {
        this.loggedIn = true;
        this.slideCurrent = -50;
        GameState.savedHeight = MainCanvas.screenHeight;
        // Level 2 is never reused as the backdrop; it falls back to level 0, otherwise the
        // clock-chosen Location.index is loaded.
        if (MainCanvas.activeLevel == 2)
        {
            MainCanvas.loadLevel(0);
        }
        else
        {
            MainCanvas.loadLevel(Location.index);
        }
        super.enter();
        if (GameState.activeLevel != null)
        {
            GameState.activeLevel = null;
        }
        if (MainCanvas.listMenu != null)
        {
            MainCanvas.listMenu = new ListMenu();
        }
        MainCanvas.inputEnabled = false;
        leftButton = this.defaultCommand = new MenuItem2(resetTitle, this, 20051, null);
    }

    @Override
    public final void handleInput()
    {
        // keyPressedFlags[2] and [8] move focus up and down with wraparound, for example 0 up goes
        // to 3 and 3 down goes to 0.
        if (MainCanvas.keyPressedFlags[2])
        {
            --this.focusIndex;
            if (this.focusIndex < 0)
            {
                this.focusIndex = 3;
            }
        }
        else if (MainCanvas.keyPressedFlags[8])
        {
            ++this.focusIndex;
            if (this.focusIndex > 3)
            {
                this.focusIndex = 0;
            }
        }
        // After a vertical move the key state is cleared so one press moves one step. The focused
        // flags are then set to match focusIndex, and the right button follows the focused field's
        // cursorTimer.
        if (MainCanvas.keyPressedFlags[2] || MainCanvas.keyPressedFlags[8])
        {
            MainCanvas.clearKeyState();
            if (this.focusIndex == 1)
            {
                this.nameField.focused = false;
                this.passwordField.focused = true;
                this.repeatField.focused = false;
                this.emailField.focused = false;
                super.rightButton = this.passwordField.cursorTimer;
            }
            else if (this.focusIndex == 0)
            {
                this.nameField.focused = true;
                this.passwordField.focused = false;
                this.repeatField.focused = false;
                this.emailField.focused = false;
                super.rightButton = this.nameField.cursorTimer;
            }
            else
            {
                this.nameField.focused = false;
                this.passwordField.focused = false;
                // In the two-field form, indices 2 and 3 leave name and password unfocused and
                // focus nothing else, so typed keys reach no field.
                if (this.loggedIn)
                {
                    if (this.focusIndex == 2)
                    {
                        this.repeatField.focused = true;
                        this.emailField.focused = false;
                        super.rightButton = this.repeatField.cursorTimer;
                    }
                    else if (this.focusIndex == 3)
                    {
                        this.emailField.focused = true;
                        this.repeatField.focused = false;
                        super.rightButton = this.emailField.cursorTimer;
                    }
                }
            }
        }
        // A touch inside a field's rectangle moves focus to it; rectangles use each field's own x,
        // y, width and height.
        if (MainCanvas.pointerEventSeen)
        {
            if (MainCanvas.isTouchInRect(this.nameField.x, this.nameField.y, this.nameField.width, this.nameField.height))
            {
                this.focusIndex = 0;
            }
            else if (MainCanvas.isTouchInRect(this.passwordField.x, this.passwordField.y, this.passwordField.width, this.passwordField.height))
            {
                this.focusIndex = 1;
            }
            else
            {
                if (this.loggedIn)
                {
                    if (MainCanvas.isTouchInRect(this.repeatField.x, this.repeatField.y, this.repeatField.width, this.repeatField.height))
                    {
                        this.focusIndex = 2;
                    }
                    else if (MainCanvas.isTouchInRect(this.emailField.x, this.emailField.y, this.emailField.width, this.emailField.height))
                    {
                        this.focusIndex = 3;
                    }
                }
                else if (MainCanvas.isTouchInRect(this.nameField.x - 20, MainCanvas.centerY + 40, 80, 20))
                {
                    this.showOptions = !this.showOptions;
                }
                this.focusIndex = 2;
            }
        }
        // Base handling runs after focus is settled, then key state is cleared again so no press
        // carries into the next frame.
        super.handleInput();
        MainCanvas.clearKeyState();
    }

    @Override
    public final void onHide()
    {
        super.onHide();
    }

    @Override
    public final void enter()
    {
        // On the first visit, the account record is created with random digits from CommandConfig;
        // later visits keep the stored value.
        if (RecordStore2.readString(accountDataKey) == null)
        {
            String randomDigits = CommandConfig.randomDigits();
            RecordStore2.writeString(accountDataKey, randomDigits);
        }
        this.slideCurrent = -50;
        // Every entry starts in the two-field form with the reset command on the left button,
        // whatever the previous visit left.
        this.loggedIn = false;
        GameState.savedHeight = MainCanvas.screenHeight;
        if (MainCanvas.activeLevel == 2)
        {
            MainCanvas.loadLevel(0);
        }
        else
        {
            MainCanvas.loadLevel(Location.index);
        }
        super.enter();
        if (GameState.activeLevel != null)
        {
            GameState.activeLevel = null;
        }
        if (MainCanvas.listMenu != null)
        {
            MainCanvas.listMenu = new ListMenu();
        }
        MainCanvas.inputEnabled = false;
        leftButton = this.defaultCommand = new MenuItem2(StringConstants.resetLabel, this, 2005, null);
        // Items queued in GameState from earlier play are dropped on each entry.
        GameState.pendingItems.removeAllElements();
    }

    @Override
    public final void onKey(int key)
    {
        // Only the first focused field in this order gets the key, and repeat and email are
        // reachable only in the four-field form. The key is then also passed to the base class.
        if (this.nameField.focused)
        {
            this.nameField.handleKey(key);
        }
        else if (this.passwordField.focused)
        {
            this.passwordField.handleKey(key);
        }
        else if (this.loggedIn && this.repeatField.focused)
        {
            this.repeatField.handleKey(key);
        }
        else if (this.loggedIn && this.emailField.focused)
        {
            this.emailField.handleKey(key);
        }
        super.onKey(key);
    }

    @Override
    public final void paintHud(ScaledGraphics g)
    {
        // Clears the whole screen to black before drawing the form.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The logo is centred 45 px above the first field, or 40 px on screens up to 220 tall.
        int titleY = this.nameField.y - 45;
        if (MainCanvas.screenHeight <= 220)
        {
            titleY += 5;
        }
        // The form is drawn only when no popup is open; while one is, helpLines (if set) are drawn
        // instead.
        if (MainCanvas.activePopup == null)
        {
            if (this.loggedIn)
            {
                // The panel is 170 wide around the centre line; its height is 150 for four fields
                // and 90 for two.
                DialogRenderer.drawPanel(MainCanvas.centerX - 85, this.nameField.y - 15, 170, 150, g);
            }
            else
            {
                DialogRenderer.drawPanel(MainCanvas.centerX - 85, this.nameField.y - 15, 170, 90, g);
            }
            if (MainCanvas.screenHeight > 160)
            {
                if (logo != null)
                {
                    g.drawImage(logo, MainCanvas.centerX, titleY - 2, 3);
                }
            }
            this.nameField.paintWithBorder(g);
            this.passwordField.paintWithBorder(g);
            if (this.loggedIn)
            {
                this.repeatField.paintWithBorder(g);
                this.emailField.paintWithBorder(g);
            }
            // Resets the clip to the whole screen before the placeholder text is drawn.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Screens wider than 200 show placeholders inside empty fields, in fontTimer when
            // focused and fontCaption otherwise. Narrower screens show short labels 35 px to the
            // left of the fields.
            if (MainCanvas.screenWidth > 200)
            {
                if (this.nameField.getText().equals(""))
                {
                    if (!this.nameField.focused)
                    {
                        BitmapFont.fontCaption.drawText(g, StringConstants.nameLabel, this.nameField.x + 5, this.nameField.y + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontTimer.drawText(g, StringConstants.nameLabel, this.nameField.x + 5, this.nameField.y + 7, 0);
                    }
                }
                if (this.passwordField.getText().equals(""))
                {
                    if (!this.passwordField.focused)
                    {
                        BitmapFont.fontCaption.drawText(g, StringConstants.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontTimer.drawText(g, StringConstants.passwordLabel, this.passwordField.x + 5, this.passwordField.y + 7, 0);
                    }
                }
                if (this.loggedIn)
                {
                    if (this.repeatField.getText().equals(""))
                    {
                        if (!this.repeatField.focused)
                        {
                            BitmapFont.fontCaption.drawText(g, StringConstants.repeatPrefix, this.repeatField.x + 5, this.repeatField.y + 7, 0);
                            // The repeat placeholder is two pieces: the prefix at x+5 and the
                            // password label at x+50.
                            BitmapFont.fontCaption.drawText(g, StringConstants.passwordLabel, this.repeatField.x + 50, this.repeatField.y + 7, 0);
                        }
                        else
                        {
                            BitmapFont.fontTimer.drawText(g, StringConstants.repeatPrefix, this.repeatField.x + 5, this.repeatField.y + 7, 0);
                            BitmapFont.fontTimer.drawText(g, StringConstants.passwordLabel, this.repeatField.x + 50, this.repeatField.y + 7, 0);
                        }
                    }
                    if (this.emailField.getText().equals(""))
                    {
                        if (!this.emailField.focused)
                        {
                            BitmapFont.fontCaption.drawText(g, emailHint, this.emailField.x + 5, this.emailField.y + 5, 0);
                        }
                        else
                        {
                            BitmapFont.fontTimer.drawText(g, emailHint, this.emailField.x + 5, this.emailField.y + 5, 0);
                        }
                    }
                }
            }
            else
            {
                if (this.nameField.getText().equals(""))
                {
                    BitmapFont.fontCaption.drawText(g, StringConstants.nameShort, this.nameField.x - 35, this.nameField.y + 7, 0);
                }
                if (this.passwordField.getText().equals(""))
                {
                    BitmapFont.fontCaption.drawText(g, StringConstants.passwordShort, this.passwordField.x - 35, this.passwordField.y + 7, 0);
                }
                if (this.loggedIn)
                {
                    // On narrow screens the repeat label is stacked on two lines, 14 px apart,
                    // beside the field.
                    BitmapFont.fontCaption.drawText(g, StringConstants.repeatShort, this.repeatField.x - 35, this.repeatField.y - 1, 0);
                    BitmapFont.fontCaption.drawText(g, StringConstants.passwordShort, this.repeatField.x - 35, this.repeatField.y + 13, 0);
                    BitmapFont.fontCaption.drawText(g, emailHint, this.emailField.x - 35, this.emailField.y + 5, 0);
                }
            }
        }
        else if (this.helpLines != null)
        {
            // Help lines are centred horizontally, one every 10 px, starting 15 px above the name
            // field.
            for (int i = 0; i < this.helpLines.length; ++i)
            {
                BitmapFont.fontMenu.drawText(g, this.helpLines[i], MainCanvas.screenWidth / 2, this.nameField.y - 15 + i * 10, 2, BitmapFont.fontTimer);
            }
        }
        super.paintHud(g);
    }

    /**
     * Turns an encoded byte array into a string. The last two bytes hold a 16-bit checksum, high
     * byte first, and the other bytes are transformed one by one.
     */
    private static String decodeBytes(byte[] encoded)
    {
        int srcLen = encoded.length - 2;
        byte[] decoded = new byte[srcLen];
        byte[] key = {
        };
        for (int i = 0; i < srcLen; i++)
        {
            int k = (i * 13) & 0xFF;
            decoded[i] = (byte) ((((encoded[i] & 0xFF) ^ k ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        // The checksum runs over the decoded bytes as hash*31 + byte, kept to 16 bits. For
        // example, decoded bytes 1 and 2 give 1, then 1*31 + 2 = 33. A mismatch yields an empty
        // string.
        int hash = 0;
        for (int i = 0; i < srcLen; i++)
        {
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[srcLen] & 0xFF) << 8) | (encoded[srcLen + 1] & 0xFF);
        if (hash != expected)
        {
            return "";
        }
        try
        {
            // A failed UTF-8 conversion also yields an empty string, so callers never get null
            // from here.
            return new String(decoded, 0, srcLen, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Shows the connecting and waiting notices, then sends the settings state before the name,
     * password and email. The email may be empty when the player chose to continue without one.
     */
    private void submitRegistration(String name)
    {
        GameMidlet.statusText = GameMidlet.itemDescriptions[0];
        MainCanvas.showNotice(StringConstants.connectingNotice);
        MainCanvas.updateStatusText(3);
        MainCanvas.showNotice(StringConstants.waitingNotice);
        MessageSender.getInstance().sendSettingsState();
        MessageSender.getInstance().sendThreeStrings(name, this.passwordField.getText(), this.emailField.getText());
    }
    /**
     * Stores 1 for sound on and 2 for sound off, and mirrors the choice into
     * MainCanvas.inputEnabled.
     */
    private static void saveSoundSetting(boolean on)
    {
        MainCanvas.inputEnabled = on;
        RecordStore2.writeInt(soundSettingKey, on ? 1 : 2);
    }

    /**
     * Fills the static string constants through decodeBytes; it must run before any of them is
     * read.
     */
    private static void initStrings()
    {
        accountDataKey = decodeBytes(new byte[]{});
        resetTitle = decodeBytes(new byte[]{});
        emailLabel = decodeBytes(new byte[]{});
        guestPrefix = decodeBytes(new byte[]{});
        soundSettingKey = decodeBytes(new byte[]{});
        emailHint = decodeBytes(new byte[]{});
        gameUrl = decodeBytes(new byte[]{});
        modeSettingKey = decodeBytes(new byte[]{
            114, -41, -126, 37, -37, -104, 33, 119, -4, 66, 0, -12
        });
        soundOffLabel = decodeBytes(new byte[]{});
        soundOnLabel = decodeBytes(new byte[]{});
        registerPrompt = decodeBytes(new byte[]{
            -100, -95, -63, -125, -33, -39, 50, 119, -101, 15,
            -121, -105, 105, 124, -67, 87, -31, 0, -53, -9,
            -18, -56, 104, 3, 82, 98, -41, -86, -70, -44,
            8, -76, 30, 44, 8, 35, -116, -16, -97, -42,
            97, -33, 3, 104, 58, -109, -48, -126, 59, -47,
            78, 35, -103, 109, -56, -97, 41, -96, 119, 10,
            -62, -58, -89, -35, 55, 105, -106, -6, -103, 25,
            -13, 12, 79, -64, -70, -41, 47, -69, 2, 104,
            85, 112, -65, -45, 19, 72, 40, 63, -48, 48,
            62, 24, 71, 20, 67, -11, 29, 122, 80, 87,
            41, 2, 89, 20, 21, 108, -25, -99, -58, 72,
            -36, -128, 77, 42, 28, -128, -39, -46, -119, -100,
            -1, 88, 67, -66, -108
        });
        supportUrl = decodeBytes(new byte[]{});
        resetPrompt = decodeBytes(new byte[]{
            -100, -95, -63, -125, -33, -39, 50, -86, -122, -65,
            -5, -64, 26, -95, 109, -29, 110, 2, -124, -95,
            -26, 61, -95, 0, 36, 41, -21, 19, 43, -95,
            4, 60, -92, 73, 36, -4, 60, -63, -14, 27,
            -93, 38, 5, 86, -6
        });
        titleText = decodeBytes(new byte[]{});
    }

    static
    {
        // Strings are decoded first so that title can copy the decoded titleText.
        initStrings();
        title = titleText;
    }

    @Override
    public final void onResult(int actionId, Object data)
    {
        switch (actionId)
        {
        // 1002 switches to the four-field form, focuses the name field, and makes the left button
        // a back command (10021).
        case 1002:
            this.loggedIn = true;
            this.repeatField.focused = false;
            this.emailField.focused = false;
            this.passwordField.focused = false;
            this.nameField.focused = true;
            rightButton = this.nameField.cursorTimer;
            leftButton = new MenuItem2(StringConstants.backLabel, this, 10021, null);
            return;
        case 1003: /* url */
            try
            {
                GameMidlet.instance.platformRequest(gameUrl);
            }
            catch (Exception ex)
            {
            }
            return;
        // Builds the settings list. The mode toggle appears only on devices without a pointer, and
        // clear-data only while this screen is current.
        case 1004: /* settings */
            MenuItemList cmds = new MenuItemList();
            // A stored mode value of 1 offers disable (10041 writes 0); any other value, including
            // no record, offers enable (10042 writes 1).
            int rc = RecordStore2.readInt(modeSettingKey);
            if (!MainCanvas.hasPointer)
            {
                if (rc == 1)
                {
                    cmds.addElement(new MenuItem2(StringConstants.disableModeLabel, this, 10041, null));
                }
                else
                {
                    cmds.addElement(new MenuItem2(StringConstants.enableModeLabel, this, 10042, null));
                }
            }
            cmds.addElement(new MenuItem2(StringConstants.quitLabel, this, 1006, null));
            if (MainCanvas.currentScreen == this)
            {
                cmds.addElement(new MenuItem2(StringConstants.clearDataLabel, this, 1009, null));
            }
            MainCanvas.listMenu.show(cmds);
            return;
        case 1005:
            // The two answers arrive as 3000 (off) and 3001 (on), and each closes the dialog after
            // saving.
            MainCanvas.showConfirm(StringConstants.soundPrompt, new MenuItem2(soundOffLabel, this, 3000, null), new MenuItem2(soundOnLabel, this, 3001, null));
            return;
        case 1006: /* quit */
            // The no answer is routed to the MainCanvas instance with id 8882, so this screen only
            // handles yes (10061).
            MainCanvas.showConfirm(StringConstants.quitPrompt, new MenuItem2(StringConstants.yesLabel, this, 10061, null), new MenuItem2(StringConstants.noLabel, MainCanvas.getInstance(), 8882, null));
            return;
        case 1009: /* rms */
            RecordStore2.deleteAll();
            return;
        case 2000: /* play */
            // Credentials are stored for the login screen only when both fields are non-empty; the
            // login screen is entered either way.
            if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals(""))
            {
                CommandConfig.loginName = this.nameField.getText();
                CommandConfig.loginPassword = this.passwordField.getText();
            }
            MainCanvas.loginScreen.enter();
            return;
        case 2001: /* showhide */
            if (this.showOptions == true)
            {
                this.showOptions = false;
            }
            else
            {
                this.showOptions = true;
            }
            return;
        case 2002: /* register */
            // Validation stops at the first failure, in this order: empty name, a character
            // rejected by isAllowedChar, empty password, empty repeat, name shorter than 5,
            // passwords differing.
            if (this.nameField.getText().equals(""))
            {
                MainCanvas.showMessage(StringConstants.emptyNameError);
                return;
            }
            String ss = this.nameField.getText();
            char[] sc = ss.toCharArray();
            for (int i = 0; i < sc.length; ++i)
            {
                if (TextInputField.isAllowedChar(sc[i]) == false)
                {
                    MainCanvas.showMessage(StringConstants.invalidCharError);
                    return;
                }
            }
            if (this.passwordField.getText().equals(""))
            {
                MainCanvas.showMessage(StringConstants.emptyPasswordError);
                return;
            }
            if (this.repeatField.getText().equals(""))
            {
                MainCanvas.showMessage(StringConstants.emptyRepeatError);
                return;
            }
            if (this.repeatField.getText().equals(""))
            {
                ;
            }
            if (this.nameField.getText().length() < 5)
            {
                MainCanvas.showMessage(StringConstants.shortNameError);
                return;
            }
            if (!this.passwordField.getText().equals(this.repeatField.getText()))
            {
                MainCanvas.showMessage(StringConstants.passwordMismatchError);
                return;
            }
            // With an email given, a confirm dialog built around the name answers 4000. Without
            // one, registerPrompt asks to continue, answering 4001. Both end in
            // submitRegistration.
            if (this.emailField.getText().equals("") == false)
            {
                MainCanvas.confirmDialog.show(StringConstants.registerConfirmParts[0] + " " + this.nameField.getText() + ", " + StringConstants.registerConfirmParts[1], new MenuItem2(StringConstants.yesLabel, this, 4000, null), null, new MenuItem2(StringConstants.noLabel, MainCanvas.instance, 8882, null));
                MainCanvas.activePopup = MainCanvas.confirmDialog;
            }
            else
            {
                MainCanvas.showConfirm(registerPrompt, new MenuItem2(StringConstants.continueLabel, this, 4001, null), new MenuItem2(StringConstants.noLabel, MainCanvas.instance, 8882, null));
            }
            return;
        case 2003: /* help */
            GameMidlet.openUrl(supportUrl);
            return;
        case 2004: /* reset */
            // Asks for the name whose password should be reset; the answer returns as 20041.
            MainCanvas.inputDialog.show(StringConstants.resetNamePrompt, new MenuItem2(StringConstants.playLabel, this, 20041, null), 0);
            return;
        case 2005:
            MainCanvas.showConfirm(resetPrompt, new MenuItem2(StringConstants.playLabel, this, 20052, null), new MenuItem2(StringConstants.noLabel, MainCanvas.instance, 8882, null));
            return;
        case 3000:
            saveSoundSetting(false);
            MainCanvas.closeDialog();
            return;
        case 3001:
            saveSoundSetting(true);
            MainCanvas.closeDialog();
            return;
        case 4000: /* email */
            submitRegistration(this.nameField.getText());
            return;
        case 4001: /* noemail */
            submitRegistration(this.nameField.getText());
            return;
        // Back returns to the two-field form and restores the default left command. emailField
        // keeps its focus flag, but onKey ignores it while loggedIn is false.
        case 10021: /* back */
            this.loggedIn = false;
            this.repeatField.focused = false;
            this.passwordField.focused = false;
            this.nameField.focused = true;
            rightButton = this.nameField.cursorTimer;
            leftButton = defaultCommand;
            return;
        case 10041:
            RecordStore2.writeInt(modeSettingKey, 0);
            MainCanvas.showAlert(StringConstants.modeChangedNotice, 8885, null);
            return;
        case 10042:
            RecordStore2.writeInt(modeSettingKey, 1);
            MainCanvas.showAlert(StringConstants.modeChangedNotice, 8885, null);
            return;
        // Closes the dialog, sets AppState to -1, then tells the platform the MIDlet has finished.
        case 10061:
            MainCanvas.closeDialog();
            AppState.setState(-1);
            GameMidlet.instance.notifyDestroyed();
            return;
        case 20041: /* reset2 */
            // Keeps the typed name in playerName so the later confirm answers (200421 and 200422)
            // can use it after the dialog closes.
            this.playerName = MainCanvas.inputDialog.textField.getText().toString();
            MainCanvas.closeDialog();
            if (this.playerName.equals(""))
            {
                MainCanvas.showMessage(StringConstants.emptyNameError);
            }
            else
            {
                MainCanvas.showConfirm(StringConstants.resetConfirm, new MenuItem2(StringConstants.confirmLabel, this, 200421, null), new MenuItem2(StringConstants.noLabel, this, 200422, null));
            }
            return;
        case 20051: /* back */
            GameState.getMenuScreen().enter();
            return;
        case 20052:
            GameMidlet.openUrl(supportUrl);
            return;
        // Sends the password reset request for the saved name after showing the connecting and
        // request notices.
        case 200421: /* yes */
            MainCanvas.closeDialog();
            String name = this.playerName;
            GameMidlet.statusText = GameMidlet.itemDescriptions[0];
            MainCanvas.showNotice(StringConstants.connectingNotice);
            MainCanvas.updateStatusText(1);
            MainCanvas.showNotice(StringConstants.requestNotice);
            MessageSender.getInstance().sendPasswordReset(name);
            return;
        case 200422: /* no */
            // Declining shows resetDeclinedText with the saved name substituted.
            MainCanvas.showMessage(StringConstants.format(StringConstants.resetDeclinedText, this.playerName));
            return;
        default:
        }
    }

    @Override
    public final void onShow()
    {
        // Counts ticks from 100 and wraps back to 100 past screenWidth*3 + 100. For example, 240
        // wide wraps after 820.
        GameState.idleTicks = GameState.idleTicks + 1;
        if (GameState.idleTicks > MainCanvas.screenWidth * 3 + 100)
        {
            GameState.idleTicks = 100;
        }
        // Each visible field is ticked; repeat and email only in the four-field form.
        this.nameField.tick();
        this.passwordField.tick();
        if (this.loggedIn == true)
        {
            this.repeatField.tick();
            this.emailField.tick();
        }
        // Moves half the remaining distance per tick, using the arithmetic shift. From -50 toward
        // 40: -50 to -5 to 17 to 28, and so on.
        if (this.slideTarget != this.slideCurrent)
        {
            this.slideCurrent += this.slideTarget - this.slideCurrent >> 1;
        }
        // Pointer devices use the right button for register in the four-field form, otherwise
        // play. Keypad devices use the centre button, which shows the show/hide options item while
        // focus is on index 2.
        if (MainCanvas.hasPointer)
        {
            this.centerButton = null;
            if (this.loggedIn == true)
            {
                super.rightButton = this.secondaryCommand;
            }
            else
            {
                super.rightButton = this.primaryCommand;
            }
        }
        else if (this.loggedIn == true)
        {
            this.centerButton = this.secondaryCommand;
        }
        else if (this.focusIndex == 2)
        {
            this.centerButton = this.bottomCommand;
            if (this.showOptions == true)
            {
                this.centerButton.label = StringConstants.hideOptionsLabel;
            }
            else
            {
                this.centerButton.label = StringConstants.showOptionsLabel;
            }
        }
        else
        {
            this.centerButton = this.primaryCommand;
        }
        // Bounce: the offset grows by velocity while velocity grows by accel; once the offset
        // passes 0 the direction flips and velocity drops by 2*accel. From -40: -38, -34, -28,
        // -20, -10, 2, then back down to -8, -16 and so on.
        if (bounceVelocity >= 0)
        {
            slideOffset = slideOffset + slideStep2 * bounceVelocity;
            bounceVelocity = bounceVelocity + slideStep2 * bounceAccel;
            // When the falling velocity reaches 0 the direction turns again, so the offset keeps
            // swinging below 0.
            if (bounceVelocity <= 0)
            {
                slideStep2 = -slideStep2;
            }
            if (slideOffset > 0)
            {
                slideStep2 = -slideStep2;
                bounceVelocity = bounceVelocity - bounceAccel * 2;
            }
        }
        // Every 100th frame the next tip is chosen, wrapping to the first. It is wrapped to the
        // screen width minus 40 and becomes the helpLines that paintHud shows under a popup.
        if (tipIndex >= 0 && MainCanvas.frameCounter % 100 == 0)
        {
            tipIndex = tipIndex + 1;
            if (tipIndex >= StringConstants.tips.length)
            {
                tipIndex = 0;
            }
            helpLines = BitmapFont.fontMenu.wrapText(StringConstants.tips[tipIndex], MainCanvas.screenWidth - 40);
        }
    }

}

/*
 * Runs the main menu screen: a three-row menu when no account is known, or a four-row menu with a
 * leading continue entry when a saved or pending account name exists. show sizes and centres the
 * panel, builds the row commands once, restores the saved server slot and creates a stored uid if
 * none exists. paint and processInput both choose the layout with the same name test, so labels
 * and commands stay aligned. Row commands and prompt buttons come back through onResult as action
 * codes, which perform the logins, open the forms or switch the server slot. The slot index and
 * name are persisted through RMS under keys set up by initStrings in the static block.
 */
package unnamed;

public final class MainMenuScreen2 extends GameView2 implements ResultListener {
  /**
   * Saved account credentials, loaded from RMS in the static block and turned from null into empty
   * strings there; an empty name means no saved account.
   */
  public static String playerName;
  public static String playerSecret;
  /**
   * Credentials waiting to replace the saved ones; actions 1003 and 10001 copy them into
   * playerName and playerSecret, persist them and reset both to empty.
   */
  public static String pendingName;
  public static String pendingSecret;
  /**
   * Panel bounds in screen units, computed in show and shared by paint and the pointer hit test in
   * processInput.
   */
  private int menuLeft;
  private int menuTop;
  private int menuWidth;
  private int menuHeight;
  /**
   * Highlighted row; stays -1 until show sets it to 0.
   */
  private int selectedIndex = -1;
  /**
   * Command captured from the highlighted row during onHide and fired by key 5 in processInput.
   */
  private static MenuItem selectedCommand;
  private static int currentSlot;

  private static String[] menuItems;
  /**
   * Row-to-command tables: group 0 matches the three-row menu and group 1 the four-row menu, which
   * adds the continue command in front of the same three shared commands.
   */
  private static MenuItem[][] commandGroups;
  private static MenuItem enterCommand;
  private static MenuItem backCommand;
  private static MenuItem connectCommand;
  private static MenuItem slotCommand;
  private static boolean wasPressed;


  public MainMenuScreen2() {
  }

  /**
   * wasPressed is set while GameView.remainingSeconds is positive and cleared on the first call
   * after it reaches zero.
   */
  @Override
  public final void onHide() {
    if (GameView.remainingSeconds > 0) {
      wasPressed = true;
      int seconds = GameView.remainingSeconds;
      System.currentTimeMillis();
    } else if (wasPressed) {
      wasPressed = false;
    }

    // Uses the same name test as paint to pick the group, so the captured command matches the
    // highlighted label; an index outside the group keeps the previous command.
    if (playerName.equals("") && pendingName.equals("")) {
      if (this.selectedIndex >= 0 && this.selectedIndex < commandGroups[0].length) {
        selectedCommand = commandGroups[0][this.selectedIndex];
      }
    } else if (this.selectedIndex >= 0 && this.selectedIndex < commandGroups[1].length) {
      selectedCommand = commandGroups[1][this.selectedIndex];
    }

    // scrollOffset grows by one per call and wraps to 100 once it passes three screen widths plus
    // 100; at width 240 that limit is 820.
    if (++GameState.scrollOffset > GameView.screenWidth * 3 + 100) {
      GameState.scrollOffset = 100;
    }

    super.onHide();
  }

  /**
   * Actions from 20000 up are server slots chosen from the list built by action 1002; smaller
   * codes are menu commands or prompt confirmations sent back by the MenuItems this class creates.
   */
  @Override
  public final void onResult(int action, Object data) {
    if (action >= 20000) {
      if (ServerConnection.getInstance().isConnected()) {
        ServerConnection.getInstance().disconnect();
      }
      // For example, action 20002 selects slot 2, which must be a valid index into every
      // GameMidlet array read here.
      int slotIndex = action - 20000;
      GameView.menu.visible = false;
      GameMidlet.baseUrl = GameMidlet.values[slotIndex];
      GameMidlet.port = GameMidlet.scores[slotIndex];
      GameMidlet.dirty = GameMidlet.flags[slotIndex];
      // Both the index and the name are stored so that loadSavedSlot can match by name first and
      // fall back to the index.
      RMS.saveInt(slotIndexKey, slotIndex);
      RMS.saveString(slotNameKey, GameMidlet.names[slotIndex]);
      GameView.menu.selectedIndex = slotIndex;
      return;
    } else {
      switch (action) {
        case 1000:
          // A non-empty name that isGuest accepts must carry guestPrefix, so a guest account is
          // saved; its prompt confirms through 10001 and cancels through action 8882 on
          // GameView.instance.
          if (isGuest() && !playerName.equals("")) {
            GameView.showPrompt(StringTable2.guestWarning, new MenuItem(StringTable2.continueLabel, this, 10001, null), new MenuItem(StringTable2.cancelLabel, GameView.instance, 8882, null));
          } else {
            this.returnToMenu();
            // Quick play logs in with the fixed name "-1" and guestSecret.
            ServerRequests.getInstance().sendLoginDetails("-1", guestSecret, AccountScreen.titleText);
          }
          break;
        case 1001:
          // The prompt appears only for a saved guest with no pending account; confirming leads to
          // 10004, which opens the login form.
          if (isGuest() && !playerName.equals("") && pendingName.equals("")) {
            GameView.showPrompt(StringTable2.guestWarning, new MenuItem(StringTable2.accountConfirmLabel, this, 10004, null), new MenuItem(StringTable2.cancelLabel, GameView.instance, 8882, null));
          } else {
            GameView.loginForm.show();
          }
          break;
        case 1002:
          // Each slot i gets action 20000 + i, and a last entry fires 2007 to open the profile
          // menu.
          SyncVector serverItems = new SyncVector();

          for (int i = 0; i < GameMidlet.names.length; i++) {
            serverItems.addElement(new MenuItem(GameMidlet.names[i], this, i + 20000, null));
          }

          serverItems.addElement(new MenuItem(profileLabel, this, 2007, null));
          GameView.menu.setItems(serverItems);
          // Only on devices without a pointer, and only when an index is stored, the list
          // preselects that slot's entry through GameMidlet.counters.
          if (RMS.loadInt(slotIndexKey) != -1 && !GameView.hasPointer) {
            GameView.menu.selectedIndex = GameMidlet.counters[RMS.loadInt(slotIndexKey)];
          }
          break;
        case 1003:
          this.returnToMenu();
          // Pending credentials are promoted and saved before the request, so the login sends the
          // new account.
          if (!pendingName.equals("")) {
            playerName = pendingName;
            playerSecret = pendingSecret;
            pendingName = "";
            pendingSecret = "";
            RMS.saveString(playerNameKey, playerName);
            RMS.saveString(playerSecretKey, playerSecret);
          }

          ServerRequests.getInstance().sendLoginDetails(playerName, playerSecret, AccountScreen.titleText);
          break;
        case 2006:
          EntryListScreen.getInstance().refresh();
          break;
        case 2007:
          ProfileMenu.getInstance().show();
          break;
        case 10001:
          // The guest login is sent first, so it uses the fixed guest name; the pending
          // credentials are promoted only after that.
          this.returnToMenu();
          ServerRequests.getInstance().sendLoginDetails("-1", guestSecret, AccountScreen.titleText);
          if (!pendingName.equals("")) {
            playerName = pendingName;
            playerSecret = pendingSecret;
            pendingName = "";
            pendingSecret = "";
            RMS.saveString(playerNameKey, playerName);
            RMS.saveString(playerSecretKey, playerSecret);
          }
          break;
        case 10004:
          // Clears GameView.overlay before the login form opens.
          GameView.overlay = null;
          GameView.loginForm.show();
      }

    }
  }

  /**
   * Status text code 5 is set only while not logged in, and the default message is always shown.
   */
  private void returnToMenu() {
    if (!ServerConnection.getInstance().loggedIn) {
      GameView.updateStatusText(5);
    }

    GameView.showDefaultMessage();
  }

  /**
   * Appends twelve values from MathUtil.randomRange(0, 9) into one string; show stores the result
   * as the uid once.
   */
  public static String randomDigits() {
    String digits = "";

    for (int i = 0; i < 12; i++) {
      Integer digit = MathUtil.randomRange(0, 9);
      String text = digit.toString();
      digits = digits + text;
    }

    return digits;
  }

  /**
   * The key-based XOR and subtraction steps run over every byte except the last two; those two
   * hold a checksum that must match before the bytes are returned as UTF-8 text.
   */
  private static String decodeString19(byte[] data) {
    byte keyLength = 16;
    byte[] keyBytes = new byte[]{};
    int length = data.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = keyBytes;

    for (int index = 0; index < length; index++) {
      int mask = index * 13 & 255;
      int value = data[index] & 255;
      value ^= mask;
      mask = index * 7 + 3 & keyLength - 1;
      int keyByte = key[mask] & 255;
      value ^= keyByte;
      keyByte = index & keyLength - 1;
      byte rawKey = key[keyByte];
      keyByte = rawKey & 255;
      value -= keyByte;
      decoded[index] = (byte) (value & 255);
    }

    // Rolling hash of the decoded bytes (hash * 31 + byte), masked to 16 bits after each step.
    int hash = 0;

    for (int index = 0; index < length; index++) {
      int scaled = hash * 31;
      int current = decoded[index] & 255;
      hash = scaled + current & '\uffff';
    }

    // The last two input bytes form the expected value in big-endian order; a mismatch or a failed
    // UTF-8 conversion returns an empty string.
    int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
    if (hash != expected) {
      return "";
    } else {
      try {
        String result = new String(decoded, 0, length, "UTF-8");
        return result;
      } catch (Exception e) {
        return "";
      }
    }
  }

  /**
   * Sets every RMS key and label used by this class; the static block calls it before the first
   * RMS lookup that needs a key.
   */
  private static void initStrings() {
    slotNameKey = decodeString19(new byte[]{});
    slotIndexKey = decodeString19(new byte[]{});
    firstRunKey = decodeString19(new byte[]{});
    rightButtonLabel = decodeString19(new byte[]{});
    leftButtonLabel = decodeString19(new byte[]{});
    uidKey = decodeString19(new byte[]{});
    guestPrefix = decodeString19(new byte[]{});
    byte[] bytes = new byte[7];
    bytes[0] = 58;
    bytes[1] = -37;
    bytes[2] = -14;
    bytes[3] = 37;
    bytes[4] = -52;
    bytes[6] = 51;
    guestSecret = decodeString19(bytes);
    profileLabel = decodeString19(new byte[]{});
    playerNameKey = decodeString19(new byte[]{});
    playerSecretKey = decodeString19(new byte[]{});
  }

  @Override
  public final void show() {
    // A negative stored first-run value is reset to 0.
    if (RMS.loadInt(firstRunKey) < 0) {
      RMS.saveInt(firstRunKey, 0);
    }

    GameState.viewHeight = GameView.screenHeight;
    // The level is loaded with the background index picked on the previous visit; a new index is
    // chosen only after super.show.
    if (GameView.levelType == 2) {
      GameView.loadLevel(0);
    } else {
      GameView.loadLevel(AnimClock.backgroundIndex);
    }

    super.show();
    if (GameState.pendingTarget != null) {
      GameState.pendingTarget = null;
    }

    // The next background comes from the clock modulo 9, with 5 and 6 replaced by 4, so the
    // possible values are 0 to 4, 7 and 8.
    AnimClock.backgroundIndex = (byte) (System.currentTimeMillis() % 9L);
    if (AnimClock.backgroundIndex == 5 || AnimClock.backgroundIndex == 6) {
      AnimClock.backgroundIndex = 4;
    }

    GameState.setMenuMode(true);
    GameState.scrollOffset = 100;
    // The default panel is 170x175; screens 128 wide or at most 208 tall get 126x160.
    menuWidth = 170;
    menuHeight = 175;
    if (GameView.screenWidth == 128 || GameView.screenHeight <= 208) {
      menuWidth = 64 + 62;
      menuHeight = 160;
    }

    // Centres the panel: a 240x320 screen with the default size gives left 35 and top 73; screens
    // at most 250 tall move it up another 10.
    menuLeft = GameView.screenWidth / 2 - menuWidth / 2;
    menuTop = GameView.screenHeight / 2 - menuHeight / 2;
    if (GameView.screenHeight <= 250) {
      menuTop -= 10;
    }

    // The right soft button fires 8885 on GameView.instance; the left one fires 2006, which
    // refreshes EntryListScreen.
    rightButton = new MenuItem(rightButtonLabel, GameView.instance, 8885, null);
    leftButton = new MenuItem(leftButtonLabel, this, 2006, null);
    midButton = null;
    this.selectedIndex = 0;
    // Wide pointer screens move the right button to 88 right of centre.
    if (GameView.hasPointer && GameView.screenWidth >= 320) {
      rightButton.x = GameView.screenWidth / 2 + 88;
    }

    // The commands are built once and reused on later shows; on pointer devices their labels are
    // empty.
    if (enterCommand == null) {
      enterCommand = new MenuItem(!GameView.hasPointer ? StringTable2.selectLabel : "", this, 1000, null);
      backCommand = new MenuItem(!GameView.hasPointer ? StringTable2.selectLabel : "", this, 1001, null);
      slotCommand = new MenuItem(!GameView.hasPointer ? StringTable2.selectLabel : "", this, 1002, null);
      connectCommand = new MenuItem(!GameView.hasPointer ? StringTable2.selectLabel : "", this, 1003, null);
      commandGroups = new MenuItem[][]{{enterCommand, backCommand, slotCommand}, {connectCommand, enterCommand, backCommand, slotCommand}};
    }

    // && binds tighter than ||, so a pending name alone also selects the four-row menu.
    if (playerName != null && !playerName.equals("") || !pendingName.equals("")) {
      menuItems = new String[]{StringTable2.continueLabel, StringTable2.quickPlayLabel, StringTable2.accountLabel, StringTable2.serverLabel};
    } else {
      menuItems = new String[]{StringTable2.quickPlayLabel, StringTable2.accountLabel, StringTable2.serverLabel};
    }

    // Reapplying the saved slot also disconnects any open connection; the uid is generated only if
    // none is stored yet.
    loadSavedSlot();
    if (RMS.loadString(uidKey) == null) {
      RMS.saveString(uidKey, randomDigits());
    }

  }

  @Override
  public final void paint(ScaledGraphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
    // The logo is centred horizontally, with its vertical centre 10 below menuTop.
    if (AccountScreen.logoImage != null) {
      graphics.drawImage(AccountScreen.logoImage, GameView.halfWidth - AccountScreen.logoImage.getWidth() / 2,
          this.menuTop + 10 - AccountScreen.logoImage.getHeight() / 2, 0);
    }

    // On devices without a pointer, a menu with no selection is reset to its first entry.
    if (!GameView.hasPointer && GameView.menu.selectedIndex == -1) {
      GameView.menu.selectedIndex = 0;
    }

    // Rows start 50 below menuTop and step 35, each 28 tall and inset 10 on both sides; the
    // highlighted row is painted over with PanelRenderer.colorBorderRed.
    int listTop = this.menuTop + 50;

    for (int row = 0; row < menuItems.length; row++) {
      graphics.setColor(PanelRenderer.colorShadowDark);
      graphics.fillRect(this.menuLeft + 10, listTop + row * 35, this.menuWidth - 10 - 10, 28);
      PanelRenderer.drawFrameNoBackground(this.menuLeft + 10, listTop + row * 35, this.menuWidth - 10 - 10, 28,
          graphics);
      if (this.selectedIndex == row) {
        graphics.setColor(PanelRenderer.colorBorderRed);
        graphics.fillRect(this.menuLeft + 10, listTop + row * 35, this.menuWidth - 10 - 10, 28);
        PanelRenderer.drawFrameNoBackground(this.menuLeft + 10, listTop + row * 35, this.menuWidth - 10 - 10, 28,
            graphics);
      }


      if (row < menuItems.length) {
        // The labels follow commandGroups: in the three-row menu row 2 is the server entry; in the
        // four-row menu row 0 shows an account name and row 3 is the server entry.
        if (playerName.equals("") && pendingName.equals("")) {
          if (row == 2) {
            // The stored slot index chooses the name appended to the server label, so it must be a
            // valid GameMidlet.names index whenever this menu is painted.
            String label = GameMidlet.names[RMS.loadInt(slotIndexKey)];
            BitmapFont.fontSmall.drawString(graphics,
                menuItems[row] + label, this.menuLeft + this.menuWidth / 2, listTop + row * 35 + 8, 2);
          } else {
            BitmapFont.fontSmall.drawString(graphics,
                menuItems[row], this.menuLeft + this.menuWidth / 2, listTop + row * 35 + 8, 2);
          }
        } else if (row == 0) {
          // A pending name takes precedence over the saved one, and a saved guest name is not
          // shown.
          String label = (!pendingName.equals("") ? ": " + pendingName : (!playerName.startsWith(guestPrefix) ? ": "
              + playerName : ""));
          BitmapFont.fontSmall.drawString(graphics,
              menuItems[row] + label, this.menuLeft + this.menuWidth / 2, listTop + row * 35 + 8, 2);
        } else if (row == 3) {
          String label = GameMidlet.names[RMS.loadInt(slotIndexKey)];
          BitmapFont.fontSmall.drawString(graphics,
              menuItems[row] + label, this.menuLeft + this.menuWidth / 2, listTop + row * 35 + 8, 2);
        } else {
          BitmapFont.fontSmall.drawString(graphics,
              menuItems[row], this.menuLeft + this.menuWidth / 2, listTop + row * 35 + 8, 2);
        }
      }

    }

    // The soft buttons are drawn only while no overlay is showing.
    if (GameView.overlay == null) {
      PanelRenderer.drawButtons(graphics, leftButton, midButton, rightButton);
    }

    super.paint(graphics);
  }

  /**
   * True for an empty name or one starting with guestPrefix; false when playerName is null.
   */
  public static boolean isGuest() {
    if (playerName != null && (playerName.startsWith(guestPrefix) || playerName.equals(""))) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final void processInput() {
    // Keys 2 or 4 move up and keys 8 or 6 move down, each wrapping at the row count; up is checked
    // first, so it wins when both are held.
    if (!GameView.keyPressed[2] && !GameView.keyPressed[4]) {
      if (GameView.keyPressed[8] || GameView.keyPressed[6]) {
        this.selectedIndex++;
        if (this.selectedIndex > menuItems.length - 1) {
          this.selectedIndex = 0;
        }
      }
    } else {
      this.selectedIndex--;
      if (this.selectedIndex < 0) {
        this.selectedIndex = menuItems.length - 1;
      }
    }

    // A pointer release inside the list area fires a row command; a tap first recomputes the row
    // as (pointerY - (menuTop + 45)) / 35, so pointerY at menuTop + 120 gives row 2.
    if (GameView.pointerUp && GameView.isPointerInRect(this.menuLeft + 10, this.menuTop + 45, this.menuWidth - 10, 170)) {
      if (GameView.pointerTapped) {
        this.selectedIndex = (GameView.pointerY - (this.menuTop + 45)) / 35;
      }

      // Rows outside the active group fire nothing; the bottom of the 170-high area gives row 4,
      // which neither group has.
      if (playerName.equals("") && pendingName.equals("")) {
        if (this.selectedIndex >= 0 && this.selectedIndex < commandGroups[0].length) {
          commandGroups[0][this.selectedIndex].fire();
        }
      } else if (this.selectedIndex >= 0 && this.selectedIndex < commandGroups[1].length) {
        commandGroups[1][this.selectedIndex].fire();
      }
    }

    // The key is cleared after firing so that one press fires the command once.
    if (GameView.keyPressed[5] && selectedCommand != null) {
      selectedCommand.fire();
      GameView.keyPressed[5] = false;
    }

    super.processInput();
    // Key states are reset only after the superclass has processed this frame's input.
    GameView.resetKeyStates();
  }

  /**
   * Disconnects first so that the next connection uses the new slot's baseUrl, port and dirty
   * values, then persists the index and resets StringTable2 to mode 0.
   */
  private static void applySlot(int slot) {
    if (ServerConnection.getInstance().isConnected()) {
      ServerConnection.getInstance().disconnect();
    }

    currentSlot = slot;
    RMS.saveInt(slotIndexKey, currentSlot);
    GameMidlet.baseUrl = GameMidlet.values[currentSlot];
    GameMidlet.port = GameMidlet.scores[currentSlot];
    GameMidlet.dirty = GameMidlet.flags[currentSlot];
    StringTable2.applyMode(0);
    if (GameView.menu != null) {
      GameView.menu.selectedIndex = GameMidlet.counters[currentSlot];
    }

  }

  public static void loadSavedSlot() {
    String savedName = RMS.loadString(slotNameKey);
    int targetSlot = -1;
    // A stored slot name wins when it matches one of GameMidlet.names exactly.
    if (savedName != null && !savedName.isEmpty()) {
      for (int i = 0; i < GameMidlet.names.length; i++) {
        if (GameMidlet.names[i].equals(savedName)) {
          targetSlot = i;
          break;
        }
      }
    }

    // Falls back to the stored index and uses 0 when that index is out of range; for example, a
    // stored 7 with three names, or a negative value, gives slot 0.
    if (targetSlot < 0) {
      currentSlot = RMS.loadInt(slotIndexKey);
      targetSlot = currentSlot >= 0 && currentSlot <= GameMidlet.names.length - 1 ? currentSlot : 0;
    }

    applySlot(targetSlot);
  }

  /**
   * Same as applySlot, but also stores the slot name so that later loads match by name.
   */
  public static void selectAndSave(int slot) {
    applySlot(slot);
    RMS.saveString(slotNameKey, GameMidlet.names[currentSlot]);
  }

  /**
   * RMS keys and labels, all filled by initStrings.
   */
  private static String uidKey;
  private static String rightButtonLabel;
  private static String leftButtonLabel;
  private static String slotNameKey;
  private static String slotIndexKey;
  private static String firstRunKey;
  private static String guestSecret;
  private static String profileLabel;
  private static String playerNameKey;
  private static String playerSecretKey;
  private static String guestPrefix;

  static {
    // initStrings must run first because loading the credentials needs the keys it sets; null
    // credentials become empty strings so that the equals calls in paint and processInput work.
    initStrings();
    playerName = RMS.loadString(playerNameKey);
    playerSecret = RMS.loadString(playerSecretKey);
    pendingName = "";
    pendingSecret = "";
    wasPressed = false;
    enterCommand = null;
    backCommand = null;
    connectCommand = null;
    slotCommand = null;
    selectedCommand = null;
    commandGroups = null;
    if (playerName == null) {
      playerName = "";
    }
    if (playerSecret == null) {
      playerSecret = "";
    }
  }
}

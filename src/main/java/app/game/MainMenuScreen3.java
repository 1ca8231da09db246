/*
 * Drives a start menu panel with three rows when no stored or pending account name exists, and
 * four otherwise. Each row is tied to a MenuItem2 whose action code comes back through onResult.
 * handleInput moves selectedIndex by key or pointer and fires the row's button, onHide copies the
 * selection into focusedButton for the fire key, and paint draws the rows from menuLabels.
 * Buttons, labels, credentials and the chosen server slot are static, so they persist across
 * showings, and the slot choice and credentials are also written to RMS. The static initializer
 * fills the RMS key strings through initStrings before it reads the stored credentials.
 */
package app.game;

public final class MainMenuScreen3 extends BaseScreen implements Callback {
   private static String sessionIdKey;
   private int panelY;
   private static String rightLabel;
   static String defaultHost;
   public static String accountPassword;
   private int panelWidth;
   private static String addSlotLabel;
   public static String accountName;
   /**
    * Highlighted row; -1 until showScene sets it to 0.
    */
   private int selectedIndex = -1;
   /**
    * Button fired by keyPressed[5]; onHide keeps it in step with selectedIndex.
    */
   private static MenuItem2 focusedButton;
   private static String slotKey;
   private static boolean wasPressed;
   /**
    * Index into the parallel GameMidlet slot arrays; persists across showings.
    */
   private static int currentSlot;
   private static MenuItem2 secondButton;
   private int panelHeight;
   private static MenuItem2 firstButton;
   private static String guestPrefix;
   private static MenuItem2 thirdButton;
   /**
    * Row-to-button tables. Row 0 serves the three-row menu. Row 1 serves the four-row menu, which
    * puts fourthButton first and shares the other three buttons.
    */
   private static MenuItem2[][] buttonGroups;
   private static MenuItem2 fourthButton;
   private int panelX;
   private static String leftLabel;
   /**
    * Held here until a login action promotes it to accountName and accountPassword and stores
    * them.
    */
   public static String pendingName;
   public static String pendingPassword;
   public static String sessionId;
   private static String accountNameKey;
   private static String accountPasswordKey;
   private static String[] menuLabels;
   private static String firstRunKey;
   private static String lastSlotNameKey;

   @Override
   public final void onHide() {
      // wasPressed follows whether GameScreen.timeoutSeconds is positive.
      if (GameScreen.timeoutSeconds > 0) {
         wasPressed = true;
         int remaining = GameScreen.timeoutSeconds;
         System.currentTimeMillis();
      } else if (wasPressed) {
         wasPressed = false;
      }

      // Picks the table that matches the menu shape paint draws. The bounds check is needed
      // because selectedIndex starts at -1.
      if (accountName.equals("") && pendingName.equals("")) {
         if (this.selectedIndex >= 0 && this.selectedIndex < buttonGroups[0].length) {
            focusedButton = buttonGroups[0][this.selectedIndex];
         }
      } else if (this.selectedIndex >= 0 && this.selectedIndex < buttonGroups[1].length) {
         focusedButton = buttonGroups[1][this.selectedIndex];
      }

      // Wraps World.tickCounter back to 100 once it passes three screen widths plus 100, e.g. past
      // 820 on a 240-wide screen.
      if (++World.tickCounter > GameScreen.screenWidth * 3 + 100) {
         World.tickCounter = 100;
      }

      super.onHide();
   }

   @Override
   public final void onResult(int action, Object data) {
      // Actions from 20000 upwards select a server slot by its index.
      if (action >= 20000) {
         if (ServerLink.getInstance().isConnected()) {
            ServerLink.getInstance().disconnect();
         }

         // Turns the action code back into the slot index, e.g. 20002 becomes 2.
         action -= 20000;
         GameScreen.popupPanel.active = false;
         // The slot's entries in the parallel GameMidlet arrays become current. Its index and name
         // are both stored, so loadSelectedSlot can find it by name later.
         GameMidlet.pendingUrl = GameMidlet.values[action];
         GameMidlet.seed = GameMidlet.levels[action];
         GameMidlet.paused = GameMidlet.types[action];
         currentSlot = action;
         RMS.writeInt(slotKey, action);
         RMS.writeString(lastSlotNameKey, GameMidlet.names[action]);
         GameScreen.popupPanel.selected = action;
      } else {
         switch (action) {
            case 1000:
               // A guest who has a name is asked first. Choosing login in the dialog comes back as
               // action 10001, which sends this same login.
               if (isGuestAccount() && !accountName.equals("")) {
                  GameScreen.showConfirm(StringConstants.confirmTitle, new MenuItem2(StringConstants.loginLabel, this, 10001, null), new MenuItem2(StringConstants.okLabel, GameScreen.instance, 8882, null));
                  return;
               }

               this.exitToMainMenu();
               // Logs in with "-1" as the name and defaultHost as the second argument.
               ServerRequests.getInstance().sendLogin("-1", defaultHost, RegisterScreen.titleText);
               return;
            case 1001:
               // A guest who has a name and no pending name is asked first. Confirming comes back
               // as 10004, which opens the title scene.
               if (isGuestAccount() && !accountName.equals("") && pendingName.equals("")) {
                  GameScreen.showConfirm(StringConstants.confirmTitle, new MenuItem2(StringConstants.resetWarning, this, 10004, null), new MenuItem2(StringConstants.okLabel, GameScreen.instance, 8882, null));
                  return;
               }

               if (accountName.equals("") && pendingName.equals("")) {
                  // no account yet: the account screen opens on registration
                  GameScreen.titleScene.enterEditMode(true);
                  return;
               }

               GameScreen.titleScene.showScene();
               return;
            case 1002:
               MainMenuScreen3 listener = this;
               SyncVector items = new SyncVector();

               // One popup entry per slot, each with action slot + 20000 so onResult can recover
               // the index. The extra entry with action 2007 opens the server list.
               for(int slot = 0; slot < GameMidlet.names.length; ++slot) {
                  items.addElement(new MenuItem2(GameMidlet.names[slot], listener, slot + 20000, null));
               }

               items.addElement(new MenuItem2(addSlotLabel, listener, 2007, null));
               GameScreen.popupPanel.setItems(items);
               // Without a pointer, the popup preselects counts[] of the saved slot; an RMS value
               // of -1 means none is saved.
               if (RMS.readInt(slotKey) != -1 && !GameScreen.hasPointer) {
                  GameScreen.popupPanel.selected = GameMidlet.counts[RMS.readInt(slotKey)];
               }
               break;
            case 1003:
               this.exitToMainMenu();
               // Pending credentials replace the stored ones before the login, so the login goes
               // out with the new name.
               if (!pendingName.equals("")) {
                  accountName = pendingName;
                  accountPassword = pendingPassword;
                  pendingName = "";
                  pendingPassword = "";
                  RMS.writeString(accountNameKey, accountName);
                  RMS.writeString(accountPasswordKey, accountPassword);
               }

               ServerRequests.getInstance().sendLogin(accountName, accountPassword, RegisterScreen.titleText);
               return;
            case 2006:
               ProfileList.getInstance().reload();
               return;
            case 2007:
               ServerListScreen.getInstance().show();
               return;
            case 10001:
               this.exitToMainMenu();
               // Unlike 1003, this sends the guest login first and only then promotes any pending
               // credentials.
               ServerRequests.getInstance().sendLogin("-1", defaultHost, RegisterScreen.titleText);
               if (!pendingName.equals("")) {
                  accountName = pendingName;
                  accountPassword = pendingPassword;
                  pendingName = "";
                  pendingPassword = "";
                  RMS.writeString(accountNameKey, accountName);
                  RMS.writeString(accountPasswordKey, accountPassword);
                  return;
               }
               break;
            case 10004:
               GameScreen.activeDialog = null;
               GameScreen.titleScene.showScene();
         }
      }

   }

   private void exitToMainMenu() {
      if (!ServerLink.getInstance().connected) {
         GameScreen.updateStatusLine(5);
      }

      GameScreen.showHelp();
   }

   /**
    * Concatenates the decimal text of twelve TrigMath.randomRange(0, 9) results.
    */
   public static String generateRandomDigits() {
      String digits = "";

      for(int i = 0; i < 12; ++i) {
         String digit = Integer.toString(TrigMath.randomRange(0, 9));
         digits = digits + digit;
      }

      return digits;
   }

   // Decodes an obfuscated string; returns "" when the trailing two-byte checksum does not match.
   private static String decodeString6(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] key = new byte[]{};
      if (encoded.length < 2 || key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)(((encoded[i] & 255) ^ i * 13 & 255 ^ key[(i * 7 + 3 & 15)] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void showScene() {
      // A negative read is taken as no value and replaced by 0.
      if (RMS.readInt(firstRunKey) < 0) {
         RMS.writeInt(firstRunKey, 0);
      }

      World.viewHeight = GameScreen.screenHeight;
      // Stage 2 falls back to stage 0; otherwise the seed rolled on the previous showing is used.
      if (GameScreen.stageId == 2) {
         GameScreen.setStage(0);
      } else {
         GameScreen.setStage(GameState.stageSeed);
      }

      super.showScene();
      if (World.trackedPlayer != null) {
         World.trackedPlayer = null;
      }

      // Rolls the next showing's stage from the clock. millis % 9 gives 0 to 8, with 5 and 6
      // folded to 4; e.g. 15 % 9 = 6 becomes 4.
      GameState.stageSeed = (byte)((int)(System.currentTimeMillis() % 9L));
      if (GameState.stageSeed == 5 || GameState.stageSeed == 6) {
         GameState.stageSeed = 4;
      }

      World.setRunning(true);
      World.tickCounter = 100;
      // The panel is 170x175, or 126x160 on 128-wide screens or screens at most 208 high, and is
      // centred. On 240x320, panelX = 120 - 85 = 35 and panelY = 160 - 87 = 73.
      this.panelWidth = 170;
      this.panelHeight = 175;
      if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
         this.panelWidth = 126;
         this.panelHeight = 160;
      }

      this.panelX = GameScreen.screenWidth / 2 - this.panelWidth / 2;
      this.panelY = GameScreen.screenHeight / 2 - this.panelHeight / 2;
      // Short screens lift the panel by 10.
      if (GameScreen.screenHeight <= 250) {
         this.panelY -= 10;
      }

      rightButton = new MenuItem2(rightLabel, GameScreen.instance, 8885, null);
      leftButton = new MenuItem2(leftLabel, this, 2006, null);
      centerButton = null;
      this.selectedIndex = 0;
      if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
         rightButton.posX = GameScreen.screenWidth / 2 + 88;
      }

      // Buttons are built once and reused because they are static. Both tables share firstButton
      // to thirdButton, and the labels are empty when a pointer is present.
      if (firstButton == null) {
         firstButton = new MenuItem2(GameScreen.hasPointer ? "" : StringConstants.defaultLabel, this, 1000, null);
         secondButton = new MenuItem2(GameScreen.hasPointer ? "" : StringConstants.defaultLabel, this, 1001, null);
         thirdButton = new MenuItem2(GameScreen.hasPointer ? "" : StringConstants.defaultLabel, this, 1002, null);
         fourthButton = new MenuItem2(GameScreen.hasPointer ? "" : StringConstants.defaultLabel, this, 1003, null);
         buttonGroups = new MenuItem2[][]{{firstButton, secondButton, thirdButton}, {fourthButton, firstButton, secondButton, thirdButton}};
      }

      // Four labels when a stored or pending name exists and three otherwise, matching the two
      // button tables.
      if (accountName != null && !accountName.equals("") || !pendingName.equals("")) {
         menuLabels = new String[]{StringConstants.loginLabel, StringConstants.playLabel, StringConstants.selectSlotLabel, StringConstants.profileLabel};
      } else {
         menuLabels = new String[]{StringConstants.playLabel, StringConstants.selectSlotLabel, StringConstants.profileLabel};
      }

      loadSelectedSlot();
      // Stores a fresh id only when none is saved yet.
      if (RMS.readString(sessionIdKey) == null) {
         RMS.writeString(sessionIdKey, generateRandomDigits());
      }

   }

   @Override
   public final void paint(ScaledGraphics g) {
      g.setColor(0);
      g.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if (RegisterScreen.logoImage != null) {
         g.drawImageAt(RegisterScreen.logoImage, GameScreen.centerX - RegisterScreen.logoImage.getWidth() / 2, this.panelY + 10 - RegisterScreen.logoImage.getHeight() / 2, 0);
      }

      // Key-only devices get the popup's first entry preselected.
      if (!GameScreen.hasPointer && GameScreen.popupPanel.selected == -1) {
         GameScreen.popupPanel.selected = 0;
      }

      // Rows start 50 below panelY and step down 35 pixels, each 28 high; the selected row is
      // painted over in colorAlt.
      int top = this.panelY + 50;

      for(int row = 0; row < menuLabels.length; ++row) {
         g.setColor(PanelPainter.colorMid);
         g.fillRectangle(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
         PanelPainter.drawOutline(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28, g);
         if (row == this.selectedIndex) {
            g.setColor(PanelPainter.colorAlt);
            g.fillRectangle(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
            PanelPainter.drawOutline(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28, g);
         }

         if (row < menuLabels.length) {
            String suffix;
            // The slot name is appended to the row whose button is thirdButton, which opens the
            // slot list: row 2 in the three-row menu and row 3 in the four-row menu.
            if (accountName.equals("") && pendingName.equals("")) {
               if (row == 2) {
                  suffix = GameMidlet.names[currentSlot];
                  BitmapFont.hugeFont.drawText(g, menuLabels[row] + suffix, this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
               } else {
                  BitmapFont.hugeFont.drawText(g, menuLabels[row], this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
               }
            } else if (row == 0) {
               // Row 0 of the four-row menu shows the pending name if there is one, else the
               // stored name unless it starts with guestPrefix.
               suffix = "";
               if (!pendingName.equals("")) {
                  suffix = ": " + pendingName;
               } else if (!accountName.startsWith(guestPrefix)) {
                  suffix = ": " + accountName;
               }

               BitmapFont.hugeFont.drawText(g, menuLabels[row] + suffix, this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
            } else if (row == 3) {
               suffix = GameMidlet.names[currentSlot];
               BitmapFont.hugeFont.drawText(g, menuLabels[row] + suffix, this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
            } else {
               BitmapFont.hugeFont.drawText(g, menuLabels[row], this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
            }
         }
      }

      if (GameScreen.activeDialog == null) {
         PanelPainter.drawActionBar(g, leftButton, centerButton, rightButton);
      }

      super.paint(g);
   }

   /**
    * Parsed as (accountName == null || non-guest and non-empty) ? false : true. So it is true only
    * for an empty name or one starting with guestPrefix, and null gives false.
    */
   public static boolean isGuestAccount() {
      return accountName == null || !accountName.startsWith(guestPrefix) && !accountName.equals("") ? false : true;
   }

   /**
    * Disconnects any live link before switching. It then copies the slot's entries, calls
    * StringConstants.setMode(0) and syncs the popup selection to counts[slot].
    */
   private static void selectSlot(int slot) {
      if (ServerLink.getInstance().isConnected()) {
         ServerLink.getInstance().disconnect();
      }

      currentSlot = slot;
      RMS.writeInt(slotKey, currentSlot);
      GameMidlet.pendingUrl = GameMidlet.values[currentSlot];
      GameMidlet.seed = GameMidlet.levels[currentSlot];
      GameMidlet.paused = GameMidlet.types[currentSlot];
      StringConstants.setMode(0);
      if (GameScreen.popupPanel != null) {
         GameScreen.popupPanel.selected = GameMidlet.counts[currentSlot];
      }

   }

   private static void initStrings() {
      lastSlotNameKey = decodeString6(new byte[]{});
      slotKey = decodeString6(new byte[]{});
      firstRunKey = decodeString6(new byte[]{});
      rightLabel = decodeString6(new byte[]{});
      leftLabel = decodeString6(new byte[]{});
      sessionIdKey = decodeString6(new byte[]{});
      guestPrefix = decodeString6(new byte[]{});
      defaultHost = decodeString6(new byte[]{58, -37, -14, 37, -52, 0, 51});
      addSlotLabel = decodeString6(new byte[]{});
      accountNameKey = decodeString6(new byte[]{});
      accountPasswordKey = decodeString6(new byte[]{});
   }

   /**
    * Prefers the slot whose name matches the saved name, so the choice survives a list reordered
    * between runs; e.g. names {A, B, C} and saved "B" give slot 1. Without a match it uses the
    * stored index, or else currentSlot, and falls back to 0 when the index is out of range.
    */
   public static void loadSelectedSlot() {
      String savedName = RMS.readString(lastSlotNameKey);
      int slot = -1;
      if (savedName != null && !savedName.isEmpty()) {
         for(int i = 0; i < GameMidlet.names.length; ++i) {
            if (GameMidlet.names[i].equals(savedName)) {
               slot = i;
               break;
            }
         }
      }

      if (slot < 0) {
         // -1: no slot saved (the store's name is hidden); the slot chosen in this run stays
         if (RMS.readInt(slotKey) != -1) {
            currentSlot = RMS.readInt(slotKey);
         }
         if (currentSlot >= 0 && currentSlot <= GameMidlet.names.length - 1) {
            slot = currentSlot;
         } else {
            slot = 0;
         }
      }

      selectSlot(slot);
   }

   /**
    * Also stores the slot's name, so loadSelectedSlot matches it by name next time.
    */
   public static void chooseSlot(int slot) {
      selectSlot(slot);
      RMS.writeString(lastSlotNameKey, GameMidlet.names[currentSlot]);
   }

   static {
      // Must run first, since it sets the RMS keys read below.
      initStrings();
      accountName = RMS.readString(accountNameKey);
      accountPassword = RMS.readString(accountPasswordKey);
      pendingName = "";
      pendingPassword = "";
      wasPressed = false;
      firstButton = null;
      secondButton = null;
      fourthButton = null;
      thirdButton = null;
      focusedButton = null;
      buttonGroups = null;
      // Missing stored values become "", so the equals and startsWith calls elsewhere never see
      // null.
      if (accountName == null) {
         accountName = "";
      }

      if (accountPassword == null) {
         accountPassword = "";
      }

      // The client's id, sent with each login. Its store's name is hidden, so it is kept here for the run.
      sessionId = RMS.readString(sessionIdKey);
      if (sessionId == null) {
         sessionId = generateRandomDigits();
      }

   }

   @Override
   public final void handleInput() {
      // keyPressed indices 2 or 4 move up and 8 or 6 move down, wrapping at both ends of
      // menuLabels.
      if (GameScreen.keyPressed[2] || GameScreen.keyPressed[4]) {
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = menuLabels.length - 1;
         }
      } else if (GameScreen.keyPressed[8] || GameScreen.keyPressed[6]) {
         ++this.selectedIndex;
         if (this.selectedIndex > menuLabels.length - 1) {
            this.selectedIndex = 0;
         }
      }

      // Maps a tap to a row in 35-pixel steps from panelY + 45, e.g. 80 pixels down gives row 2.
      // It then fires that row's button from the table for the current menu shape.
      if (GameScreen.pointerDown && GameScreen.isTapInside(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 170)) {
         if (GameScreen.tapPending) {
            this.selectedIndex = (GameScreen.pointerY - (this.panelY + 45)) / 35;
         }

         if (accountName.equals("") && pendingName.equals("")) {
            if (this.selectedIndex >= 0 && this.selectedIndex < buttonGroups[0].length) {
               buttonGroups[0][this.selectedIndex].fire();
            }
         } else if (this.selectedIndex >= 0 && this.selectedIndex < buttonGroups[1].length) {
            buttonGroups[1][this.selectedIndex].fire();
         }
      }

      // The flag is cleared after firing, so one press fires once.
      if (GameScreen.keyPressed[5] && focusedButton != null) {
         focusedButton.fire();
         GameScreen.keyPressed[5] = false;
      }

      super.handleInput();
      // Keys are cleared after the base handler, so the next call starts from no presses.
      GameScreen.resetKeys();
   }
}

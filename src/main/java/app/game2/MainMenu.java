/*
 * Main menu screen: it draws a column of labelled rows, moves the selection by keys or touch, and
 * routes each chosen row's action code back into onResult. The player name, server address, chosen
 * server index and name, and a generated id are kept through RecordStore2. enter must run before
 * painting or input, because it builds itemGroups and menuLabels. Without a name the menu has
 * three rows mapped to itemGroups[0]; with a committed or pending name it has four rows mapped to
 * itemGroups[1], whose first item is the confirm action. Server choices arrive as codes 20000 plus
 * the server index.
 */
package app.game2;

public final class MainMenu extends BaseScreen implements ResultCallback {
   /**
    * Created once, on the first enter, and shared between both itemGroups rows.
    */
   private static MenuItem2 loginItem;
   private static MenuItem2 logoutItem;
   private static MenuItem2 confirmItem;
   private static MenuItem2 serverListItem;

   public static String playerName;
   /**
    * Name and server typed but not yet committed; actions 1003 and 10001 copy them into playerName
    * and serverAddress, persist them and reset them to "".
    */
   public static String pendingName;
   public static String serverAddress;
   public static String pendingServer;

   private static String playerNameKey;
   private static String serverAddressKey;
   private static String serverNameKey;
   private static String selectedIndexKey;
   private static String menuVisitKey;
   private int menuX;
   private int menuY;
   private static String headerItemKey;
   private static String backItemKey;
   private static String[] menuLabels;
   private int menuWidth;
   private int menuHeight;
   /**
    * True while MainCanvas.countdown is positive; onShow resets it once the countdown ends.
    */
   private static boolean pointerDown = false;
   /**
    * Server index used by selectServer; it is static, so all instances share it.
    */
   private static int selectedIndex;
   /**
    * Instance row cursor: -1 until enter sets it to 0, then kept within 0..menuLabels.length-1 by
    * key input.
    */
   private int selectedRow = -1;
   /**
    * Item fired by key 5; onShow refreshes it from selectedRow and leaves it unchanged when the
    * row falls outside the active group.
    */
   private static MenuItem2 focusedItem;
   private static MenuItem2[][] itemGroups;
   private static String uidKey;
   private static String guestPrefix;
   private static String connectPrompt;
   private static String serverListLabel;

   static {
      // Runs first, because the record keys read just below are set by initStrings.
      initStrings();
      playerName = RecordStore2.readString(playerNameKey);
      serverAddress = RecordStore2.readString(serverAddressKey);
      pendingName = "";
      pendingServer = "";
      pointerDown = false;
      loginItem = null;
      logoutItem = null;
      confirmItem = null;
      serverListItem = null;
      focusedItem = null;
      itemGroups = null;
      // Null values become "" so the later equals and startsWith calls on these fields do not
      // throw.
      if (playerName == null) {
         playerName = "";
      }

      if (serverAddress == null) {
         serverAddress = "";
      }
   }

   @Override
   public final void onShow() {
      if (MainCanvas.countdown > 0) {
         pointerDown = true;
         int countdown = MainCanvas.countdown;
         System.currentTimeMillis();
      } else if (pointerDown) {
         pointerDown = false;
      }

      // Chooses the group the same way paintHud chooses its layout, so the focused item matches
      // the highlighted row.
      if (playerName.equals("") && pendingName.equals("")) {
         if (this.selectedRow >= 0 && this.selectedRow < itemGroups[0].length) {
            focusedItem = itemGroups[0][this.selectedRow];
         }
      } else if (this.selectedRow >= 0 && this.selectedRow < itemGroups[1].length) {
         focusedItem = itemGroups[1][this.selectedRow];
      }

      // Wraps the counter back to 100 once it exceeds screenWidth*3+100; on a 240-wide screen that
      // is after 820.
      if (++GameState.tickCounter > MainCanvas.screenWidth * 3 + 100) {
         GameState.tickCounter = 100;
      }

      super.onShow();
   }

   @Override
   public final void onResult(int action, Object param) {
      // Server picks made from the list built in case 1002; action 20003 selects index 3. The
      // server's metadata is copied into GameMidlet, and both its index and its name are
      // persisted.
      if (action >= 20000) {
         if (ServerConnection.getInstance().isConnected()) {
            ServerConnection.getInstance().disconnect();
         }

         int serverIdx = action - 20000;
         MainCanvas.listScreen.enabled = false;
         GameMidlet.statusText = GameMidlet.itemDescriptions[serverIdx];
         GameMidlet.appId = GameMidlet.itemLevels[serverIdx];
         GameMidlet.flags = GameMidlet.itemTypes[serverIdx];
         RecordStore2.writeInt(selectedIndexKey, serverIdx);
         RecordStore2.writeString(serverNameKey, GameMidlet.itemNames[serverIdx]);
         MainCanvas.listScreen.selectedIndex = serverIdx;
      } else {
         switch (action) {
            // A guest who already has a name must first confirm; accepting routes back here as
            // 10001. Otherwise it connects at once, sending "-1".
            case 1000:
               if (this.isGuest() && !playerName.equals("")) {
                  MainCanvas.showDialogWithButtons(
                     StringConstants.confirmTitle,
                     new MenuItem2(StringConstants.accountLabel, this, 10001, null),
                     new MenuItem2(StringConstants.cancelLabel, MainCanvas.instance, 8882, null)
                  );
               } else {
                  this.leaveMenu();
                  NetworkClient.getInstance().sendThreeStrings("-1", connectPrompt, MainMenuScreen.title);
               }
               break;
            case 1001:
               // A guest with a committed name and no pending name must confirm (10004) before the
               // level screen opens.
               if (this.isGuest() && !playerName.equals("") && pendingName.equals("")) {
                  MainCanvas.showDialogWithButtons(
                     StringConstants.confirmTitle,
                     new MenuItem2(StringConstants.replaceLabel, this, 10004, null),
                     new MenuItem2(StringConstants.cancelLabel, MainCanvas.instance, 8882, null)
                  );
               } else {
                  MainCanvas.levelScreen.enter();
               }
               break;
            case 1002:
               // Builds one item per server, coded 20000+i, followed by a final server-list item
               // coded 2007.
               SyncVector items = new SyncVector();

               for (int i = 0; i < GameMidlet.itemNames.length; i++) {
                  items.addElement(new MenuItem2(GameMidlet.itemNames[i], this, 20000 + i, null));
               }

               items.addElement(new MenuItem2(serverListLabel, this, 2007, null));
               MainCanvas.listScreen.setItems(items);
               // On devices without a pointer it preselects the saved server, using
               // itemCounts[saved] as the list position rather than the raw index.
               if (RecordStore2.readInt(selectedIndexKey) != -1 && !MainCanvas.hasPointer) {
                  MainCanvas.listScreen.selectedIndex = GameMidlet.itemCounts[RecordStore2.readInt(selectedIndexKey)];
               }
               break;
            case 1003:
               this.leaveMenu();
               // Commits the pending name before sending, so the request carries the new values.
               if (!pendingName.equals("")) {
                  playerName = pendingName;
                  serverAddress = pendingServer;
                  pendingName = "";
                  pendingServer = "";
                  RecordStore2.writeString(playerNameKey, playerName);
                  RecordStore2.writeString(serverAddressKey, serverAddress);
               }

               NetworkClient.getInstance().sendThreeStrings(playerName, serverAddress, MainMenuScreen.title);
               break;
            case 2006:
               EntryEditor.getInstance().refresh();
               break;
            case 2007:
               ServerMenu.getInstance().show();
               break;
            case 10001:
               this.leaveMenu();
               // Here the request is sent before the pending name is committed, so this connection
               // uses "-1" and the committed values only take effect later.
               NetworkClient.getInstance().sendThreeStrings("-1", connectPrompt, MainMenuScreen.title);
               if (!pendingName.equals("")) {
                  playerName = pendingName;
                  serverAddress = pendingServer;
                  pendingName = "";
                  pendingServer = "";
                  RecordStore2.writeString(playerNameKey, playerName);
                  RecordStore2.writeString(serverAddressKey, serverAddress);
               }
               break;
            case 10004:
               // Closes the confirmation popup before entering the level screen.
               MainCanvas.activePopup = null;
               MainCanvas.levelScreen.enter();
         }
      }
   }

   /**
    * Updates the status text with code 5 only when not connected; the welcome notice is shown in
    * every case.
    */
   private void leaveMenu() {
      if (!ServerConnection.getInstance().connected) {
         MainCanvas.updateStatusText(5);
      }

      MainCanvas.showWelcomeNotice();
   }

   /**
    * Concatenates twelve MathUtil.randomInt(0, 9) results; enter stores the string under uidKey
    * only when no value is stored there yet.
    */
   public static String randomDigits() {
      String result = "";

      for (int i = 0; i < 12; i++) {
         String digit = Integer.toString(MathUtil.randomInt(0, 9));
         result = result + digit;
      }

      return result;
   }

   // Decodes a stored string; the last two bytes hold a checksum of the decoded text.
   private static String decodeString12(byte[] encoded) {
      byte[] key = new byte[]{};
      int dataLen = encoded.length - 2;
      byte[] decoded = new byte[dataLen];

      for (int i = 0; i < dataLen; i++) {
         decoded[i] = (byte)(
            (encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255
         );
      }

      int checksum = 0;

      // Forms a 16-bit rolling hash, checksum*31 + byte masked to 0xFFFF; decoded bytes 1 then 2
      // give 1, then 33.
      for (int i = 0; i < dataLen; i++) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The stored checksum is big-endian, high byte first; a mismatch returns "", and so does any
      // exception from the UTF-8 conversion.
      int expectedChecksum = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
      if (checksum != expectedChecksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void enter() {
      // Gives the visit record a starting value of 0 whenever readInt returns a negative value.
      if (RecordStore2.readInt(menuVisitKey) < 0) {
         RecordStore2.writeInt(menuVisitKey, 0);
      }

      GameState.viewHeight = MainCanvas.screenHeight;
      // Loads the level using the current locationKind before it is re-randomised below, so the
      // new kind applies to the next entry.
      if (MainCanvas.levelIndex == 2) {
         MainCanvas.loadLevel(0);
      } else {
         MainCanvas.loadLevel(Location.locationKind);
      }

      super.enter();
      if (GameState.focusedPlayer != null) {
         GameState.focusedPlayer = null;
      }

      // currentTimeMillis % 9 gives 0..8; 5 and 6 are replaced by 4, leaving 0–4, 7 and 8.
      Location.locationKind = (byte)((int)(System.currentTimeMillis() % 9L));
      if (Location.locationKind == 5 || Location.locationKind == 6) {
         Location.locationKind = 4;
      }

      GameState.setActive(true);
      GameState.tickCounter = 100;
      // The panel is 170x175, shrinking to 126x160 on 128-wide or short screens, and is centred;
      // on 240x320 that gives menuX 35 and menuY 73.
      this.menuWidth = 170;
      this.menuHeight = 175;
      if (MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
         this.menuWidth = 126;
         this.menuHeight = 160;
      }

      this.menuX = MainCanvas.screenWidth / 2 - this.menuWidth / 2;
      this.menuY = MainCanvas.screenHeight / 2 - this.menuHeight / 2;
      if (MainCanvas.screenHeight <= 250) {
         this.menuY -= 10;
      }

      // Right soft key action 8885 goes to the canvas; left soft key action 2006 comes back here
      // to refresh the entry editor.
      rightButton = new MenuItem2(headerItemKey, MainCanvas.instance, 8885, null);
      leftButton = new MenuItem2(backItemKey, this, 2006, null);
      centerButton = null;
      this.selectedRow = 0;
      if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
         rightButton.posX = MainCanvas.screenWidth / 2 + 88;
      }

      // Created only once; the labels are blank on pointer devices. Group 1 puts confirmItem
      // first, so row 0 connects when a name exists.
      if (loginItem == null) {
         loginItem = new MenuItem2(MainCanvas.hasPointer ? "" : StringConstants.defaultLabel, this, 1000, null);
         logoutItem = new MenuItem2(MainCanvas.hasPointer ? "" : StringConstants.defaultLabel, this, 1001, null);
         serverListItem = new MenuItem2(MainCanvas.hasPointer ? "" : StringConstants.defaultLabel, this, 1002, null);
         confirmItem = new MenuItem2(MainCanvas.hasPointer ? "" : StringConstants.defaultLabel, this, 1003, null);
         itemGroups = new MenuItem2[][]{
            {loginItem, logoutItem, serverListItem}, {confirmItem, loginItem, logoutItem, serverListItem}
         };
      }

      // Parsed as (playerName non-null and non-empty) or pendingName non-empty; either case
      // selects the four-row layout.
      if (playerName != null && !playerName.equals("") || !pendingName.equals("")) {
         menuLabels = new String[]{
            StringConstants.accountLabel, StringConstants.loginLabel, StringConstants.logoutLabel, StringConstants.confirmLabel
         };
      } else {
         menuLabels = new String[]{StringConstants.loginLabel, StringConstants.logoutLabel, StringConstants.confirmLabel};
      }

      // Reapplies the saved server on every entry, which also disconnects an open connection.
      restoreSelection();
      if (RecordStore2.readString(uidKey) == null) {
         RecordStore2.writeString(uidKey, randomDigits());
      }
   }

   @Override
   public final void paintHud(ScaledGraphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      if (MainMenuScreen.logo != null) {
         g.drawImage(
            MainMenuScreen.logo,
            MainCanvas.centerX - MainMenuScreen.logo.getWidth() / 2,
            this.menuY + 10 - MainMenuScreen.logo.getHeight() / 2,
            0
         );
      }

      // On keypad devices, an unset list selection defaults to the first entry.
      if (!MainCanvas.hasPointer && MainCanvas.listScreen.selectedIndex == -1) {
         MainCanvas.listScreen.selectedIndex = 0;
      }

      // Row i is a 28-pixel box at menuY+50+35*i, so row 2 starts at menuY+120; the selected row
      // is redrawn in the highlight colour.
      int startY = this.menuY + 50;

      for (int i = 0; i < menuLabels.length; i++) {
         g.setColor(DialogRenderer.colorShadow);
         g.fillRect(this.menuX + 10, startY + i * 35, this.menuWidth - 20, 28);
         DialogRenderer.drawBorder(this.menuX + 10, startY + i * 35, this.menuWidth - 20, 28, g);
         if (i == this.selectedRow) {
            g.setColor(DialogRenderer.colorHighlight);
            g.fillRect(this.menuX + 10, startY + i * 35, this.menuWidth - 20, 28);
            DialogRenderer.drawBorder(this.menuX + 10, startY + i * 35, this.menuWidth - 20, 28, g);
         }

         if (i < menuLabels.length) {
            // In the three-row layout, row 2 appends the saved server's name. In the four-row
            // layout, row 0 shows the pending name, or the player name unless it starts with
            // guestPrefix, and row 3 shows the server name.
            if (playerName.equals("") && pendingName.equals("")) {
               if (i == 2) {
                  String label = GameMidlet.itemNames[RecordStore2.readInt(selectedIndexKey)];
                  BitmapFont.fontCaption.drawText(g, menuLabels[i] + label, this.menuX + this.menuWidth / 2, startY + i * 35 + 8, 2);
               } else {
                  BitmapFont.fontCaption
                     .drawText(g, menuLabels[i], this.menuX + this.menuWidth / 2, startY + i * 35 + 8, 2);
               }
            } else if (i == 0) {
               String label = menuLabels[i]
                  + (
                     !pendingName.equals("")
                        ? ": " + pendingName
                        : (playerName.startsWith(guestPrefix) ? "" : ": " + playerName)
                  );
               BitmapFont.fontCaption.drawText(g, label, this.menuX + this.menuWidth / 2, startY + i * 35 + 8, 2);
            } else if (i == 3) {
               String label = GameMidlet.itemNames[RecordStore2.readInt(selectedIndexKey)];
               BitmapFont.fontCaption.drawText(g, menuLabels[i] + label, this.menuX + this.menuWidth / 2, startY + i * 35 + 8, 2);
            } else {
               BitmapFont.fontCaption
                  .drawText(g, menuLabels[i], this.menuX + this.menuWidth / 2, startY + i * 35 + 8, 2);
            }
         }
      }

      // Soft buttons are drawn only when no popup is open.
      if (MainCanvas.activePopup == null) {
         DialogRenderer.drawBottomSlots(g, leftButton, centerButton, rightButton);
      }

      super.paintHud(g);
   }

   public static boolean isGuest() {
      // Returns true when playerName is non-null and either empty or starts with guestPrefix; a
      // null name gives false.
      return playerName == null || !playerName.startsWith(guestPrefix) && !playerName.equals("") ? false : true;
   }

   private static void selectServer(int serverIndex) {
      // Closes any open connection before switching. serverIndex must be a valid index into the
      // GameMidlet arrays; no bounds check is made here.
      if (ServerConnection.getInstance().isConnected()) {
         ServerConnection.getInstance().disconnect();
      }

      selectedIndex = serverIndex;
      RecordStore2.writeInt(selectedIndexKey, selectedIndex);
      GameMidlet.statusText = GameMidlet.itemDescriptions[selectedIndex];
      GameMidlet.appId = GameMidlet.itemLevels[selectedIndex];
      GameMidlet.flags = GameMidlet.itemTypes[selectedIndex];
      StringConstants.setLocale(0);
      if (MainCanvas.listScreen != null) {
         MainCanvas.listScreen.selectedIndex = GameMidlet.itemCounts[selectedIndex];
      }
   }

   private static void initStrings() {
      serverNameKey = decodeString12(new byte[]{});
      selectedIndexKey = decodeString12(new byte[]{});
      menuVisitKey = decodeString12(new byte[]{});
      headerItemKey = decodeString12(new byte[]{});
      backItemKey = decodeString12(new byte[]{});
      uidKey = decodeString12(new byte[]{});
      guestPrefix = decodeString12(new byte[]{});
      connectPrompt = decodeString12(new byte[]{(byte)58, (byte)219, (byte)242, (byte)37, (byte)204, (byte)0, (byte)51});
      serverListLabel = decodeString12(new byte[]{});
      playerNameKey = decodeString12(new byte[]{});
      serverAddressKey = decodeString12(new byte[]{});
   }

   public static void restoreSelection() {
      // Matching by saved name comes first, so the choice survives if the server list is
      // reordered. Failing that, the stored index is used if it is in range, otherwise 0; for
      // example, stored index 7 with 5 servers gives 0.
      String savedName = RecordStore2.readString(serverNameKey);
      int idx = -1;
      if (savedName != null && !savedName.isEmpty()) {
         for (int ii = 0; ii < GameMidlet.itemNames.length; ii++) {
            if (GameMidlet.itemNames[ii].equals(savedName)) {
               idx = ii;
               break;
            }
         }
      }

      if (idx < 0) {
         selectedIndex = RecordStore2.readInt(selectedIndexKey);
         if (selectedIndex < 0 || selectedIndex > GameMidlet.itemNames.length - 1) {
            idx = 0;
         } else {
            idx = selectedIndex;
         }
      }

      selectServer(idx);
   }

   public static void selectAndSave(int serverIndex) {
      selectServer(serverIndex);
      // Also saves the name so that restoreSelection can find the server by name later.
      RecordStore2.writeString(serverNameKey, GameMidlet.itemNames[selectedIndex]);
   }

   @Override
   public final void handleInput() {
      // Keys 2 or 4 move up and take precedence over 8 or 6, which move down; both wrap, so up
      // from row 0 of four rows goes to row 3.
      if (!MainCanvas.keyPressedFlags[2] && !MainCanvas.keyPressedFlags[4]) {
         if (MainCanvas.keyPressedFlags[8] || MainCanvas.keyPressedFlags[6]) {
            this.selectedRow++;
            if (this.selectedRow > menuLabels.length - 1) {
               this.selectedRow = 0;
            }
         }
      } else {
         this.selectedRow--;
         if (this.selectedRow < 0) {
            this.selectedRow = menuLabels.length - 1;
         }
      }

      // The touch area starts 5 pixels above the first row. The row is (touchY - (menuY+45)) / 35,
      // so touchY at menuY+120 gives row 2, and it is activated at once.
      if (MainCanvas.pointerEventSeen && MainCanvas.isTouchInRect(this.menuX + 10, this.menuY + 45, this.menuWidth - 10, 170)) {
         if (MainCanvas.touchValid) {
            this.selectedRow = (MainCanvas.touchY - (this.menuY + 45)) / 35;
         }

         if (playerName.equals("") && pendingName.equals("")) {
            if (this.selectedRow >= 0 && this.selectedRow < itemGroups[0].length) {
               itemGroups[0][this.selectedRow].activate();
            }
         } else if (this.selectedRow >= 0 && this.selectedRow < itemGroups[1].length) {
            itemGroups[1][this.selectedRow].activate();
         }
      }

      // Consumes key 5 so the same press does not fire the item again.
      if (MainCanvas.keyPressedFlags[5] && focusedItem != null) {
         focusedItem.activate();
         MainCanvas.keyPressedFlags[5] = false;
      }

      super.handleInput();
      // Clears the key state after the superclass has read it.
      MainCanvas.clearKeyState();
   }
}

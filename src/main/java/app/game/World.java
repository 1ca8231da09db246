package app.game;

import javax.microedition.lcdui.Image;

// The in-game scene: the map with its players, npcs, objects and effects, the party, the trade
// dialog and the panels the server opens, drawn and updated by the game loop like the other scenes.
// Lists, tables and states that the server sends are plain fields. The Device listener fills the
// map's lists, the party, the quest target, dialogOpen, pathCosts and the start-up tables levelExp,
// levelTable, expTable, levelThresholds and slotIds, and sizes slotItems and skillEffects, left empty, to
// slotIds; no message fills the other game tables (README).
public class World extends BaseScreen implements Callback {
   public static World instance;
   public static World scene;

   // map view
   public static int width;
   public static int height;
   public static int scrollX;
   public static int scrollY;
   public static int cameraX;
   public static int cameraY;
   public static int midX;
   public static int viewHeight;
   public static int lastScreenHeight;
   public static int panelX;
   public static int panelY;
   public static int panelWidth;
   public static int panelHeight;
   // background scroll counters of the title, menu and account scenes
   public static int tickCounter;
   public static int frameCount;
   public static int frameTicks;
   public static int scrollOffset;
   public static int backgroundScroll;
   public static int loadProgress;

   // scene flags
   public static boolean active;
   public static boolean running;
   public static boolean ready;
   public static boolean hidden;
   public static boolean inputLocked;
   public static boolean dialogOpen;
   public static boolean selectionMode;
   public static boolean loading;
   public static boolean backgroundActive;
   public static boolean suspended;
   public static int mode;
   public static int cursorIndex;
   public static String channel;

   // what is on the map
   public static SyncVector players = new SyncVector();
   /**
    * The same vector as players, not a copy: a change to either is seen through both.
    */
   public static SyncVector activePlayers = players;
   public static SyncVector units = new SyncVector();
   public static SyncVector entities = new SyncVector();
   public static SyncVector movements = new SyncVector();
   public static SyncVector buildings = new SyncVector();
   public static SyncVector actors = new SyncVector();
   public static SyncVector drops = new SyncVector();
   public static SyncVector entries = new SyncVector();
   public static SyncVector icons = new SyncVector();
   public static SyncVector minions = new SyncVector();
   public static SyncVector missiles = new SyncVector();
   public static SyncVector queue = new SyncVector();
   public static SyncVector pendingMoves = new SyncVector();
   public static SyncVector pendingAttacks = new SyncVector();
   public static SyncVector pendingLoot = new SyncVector();
   public static SyncVector pendingMarkers = new SyncVector();
   // the party: one list of ChatEntry, leader first (the tasks read chatEntries, partyMembers,
   // party and members as the party, so chat lines do not go here)
   public static SyncVector partyMembers = new SyncVector();
   /**
    * party, members and chatEntries all name this one vector, so reset(true) empties all four at
    * once.
    */
   public static SyncVector party = partyMembers;
   public static SyncVector members = partyMembers;
   public static SyncVector chatEntries = partyMembers;
   // chat: the lines received, apart from the party
   public static SyncVector chatLines = new SyncVector();

   // art
   public static Image bannerImage;
   public static Image buttonImage;
   public static Image buttonPressedImage;
   public static Image missileSheet;
   public static Image markerSheet;
   public static Image largeSheet;
   public static Image mediumSheet;
   public static Image mediumSheetB;
   public static Image smallSheetA;
   public static Image smallSheetB;
   public static CellGroup[] cellGroups;
   public static CellGroup[] sprites;
   public static AnimationFrames[] animations;
   public static AnimationFrames[] animSets;
   public static AnimationFrames[] effects;
   public static AnimationFrames[] skillEffects;
   public static BonusDef[] bonusDefs;

   // game tables
   public static long[] expTable;
   public static long[] levelExp;
   public static long[] levelTable;
   public static long[] levelThresholds;
   public static int[] costTable;
   public static int[] itemPoints;
   public static int[] itemValues;
   public static int[] typeCounts;
   public static int[] levelReq;
   public static int[] acqChance;
   public static int[] refineValues;
   public static int[] refineCosts;
   public static int[] armorRefineValues;
   public static int[] armorRefineCosts;
   public static int[] jewelRefineValues;
   public static int[] jewelRefineCosts;
   public static int[] maxEven;
   public static int[] thresholdEven;
   public static int[] maxOdd;
   public static int[] thresholdOdd;
   public static int[] maxOne;
   public static int[] thresholdOne;
   public static int[] targetPercent;
   public static int[] slotIds;
   public static Task[] slotItems;
   public static Task[] zeroFirst;
   public static Task[] zeroSecond;
   public static Task[] oneSlots;
   public static Task[] twoFirst;
   public static Task[] twoSecond;
   public static Task[] threeSlots;
   public static Task[] fourFirst;
   public static Task[] fourSecond;
   public static Task[] fiveSlots;
   public static Task[] sixFirst;
   public static Task[] sixSecond;
   public static Task[] sevenSlots;
   public static Task[] eightFirst;
   public static Task[] eightSecond;
   public static Task[] nineSlots;

   // items picked for a request: the request writes them, the server's answer empties them
   public static Task[] batch;
   public static Task dropTarget;
   public static Task[] bundleItems;
   public static Task bundleSource;
   public static int bundleIndex;
   public static Task[] mergeBatch;
   public static Task mergeTarget;
   public static Task[] upgradeMaterials;
   public static Task upgradeTarget;
   public static Task[] refineStones;
   public static Task refineTarget;
   public static Task[] offeredItems;
   public static Task[] pendingBatch;
   public static Task[] selectedCard;
   public static Task[] unitBuffer;
   public static Task[] unitSlots;
   public static Task[] mapPieces;
   public static Task batchOwner;
   public static Task[] batchTasks;
   public static int selectedId;
   public static int selectedSlot;
   // the other player picked in the player list (an index into players)
   public static int selectedPlayerIndex;
   // reset to 0 when a trade or repair mode starts (CommandMenu 118/119)
   public static int transitionStep;
   public static int enhanceLevel;

   // held objects the title scenes let go of
   public static Player trackedPlayer;
   public static Object selection;
   public static Object cachedData;
   public static Object worldData;
   public static Object pendingDialog;

   // where a pending travel goes
   public static int pendingMapId = -1;
   public static int pendingZoneId = -1;
   public static int pendingX = -1;
   public static int pendingY = -1;

   // the quest target: map and npc template of the current quest step
   public static byte questMapId = -1;
   public static byte questNpcId = -1;
   private static byte targetType = -1;

   // the panel last asked for: type, tab, argument
   public static boolean panelOpen;
   public static int panelType = -1;
   public static int panelTab;
   public static int panelArg;

   // skills put on the key slots
   public static BattleContext[] slotSkills = new BattleContext[10];

   // trade dialog and map exchange states, set by the server's answers
   public int offerState;
   public int confirmState;
   public int partnerState;
   public int mapId;
   public int mapRequest;
   public int mapState;
   public int[] pathCosts;
   // session counters of the unit selection
   public int sendCount;
   public int requestState;
   public int responseState;
   // the button put back on the right when a trade or repair mode starts
   public MenuItem2 defaultButton;

   static {
      // Read once when the class loads; onHide() takes the size again every frame.
      width = GameScreen.screenWidth;
      height = GameScreen.screenHeight;
      // no copy loads the banner art: a blank (white) image as large as PanelPainter cuts from,
      // 29 wide and six rows of 27
      bannerImage = Image.createImage(29, 162);
   }

   /**
    * Each construction replaces both instance and scene, so every getter returns the newest World.
    */
   public World() {
      instance = this;
      scene = this;
   }

   /**
    * Creates the scene on first use. The constructor stores itself, so the result is never null.
    */
   public static World getInstance() {
      if(instance == null) {
         new World();
      }

      return instance;
   }

   public static World currentScene() {
      return getInstance();
   }

   public static World currentWorld() {
      return getInstance();
   }

   public static World getScreen() {
      return getInstance();
   }

   public static World getCurrentScreen() {
      return getInstance();
   }

   public static World getGameScreen() {
      return getInstance();
   }

   public static World getWorldMap() {
      return getInstance();
   }

   public static World dialog() {
      return getInstance();
   }

   public static World currentSession() {
      return getInstance();
   }

   public static World getActiveHandler() {
      return getInstance();
   }

   public static World gameOverScene() {
      return getInstance();
   }

   public static World getGameOverScene() {
      return getInstance();
   }

   // Enters the game: the scene runs and is shown.
   public final void start() {
      running = true;
      ready = true;
      active = true;
      loading = false;
      this.showScene();
      // Entering the game starts the bot's loop when the bot mode is on (AutoPlayer.start3 keeps it to one thread).
      AutoPlayer.instance.start3();
   }

   // ---- players and npcs ----

   public static Player findPlayer(int id) {
      // An id not found among players goes to findNpc, which takes it as a template index, not a
      // unit id.
      for(int i = 0; i < players.size(); ++i) {
         Player p = (Player)players.elementAt(i);
         if(p != null && p.id == id) {
            return p;
         }
      }

      return findNpc(id);
   }

   public static Player findPlayerById(int id) {
      return findPlayer(id);
   }

   // The npc of the given template on this map.
   public static Player findNpc(int templateId) {
      // Null for an index outside the templates, or before the templates exist.
      if(UnitSprite.templates == null || templateId < 0 || templateId >= UnitSprite.templates.length) {
         return null;
      }

      UnitTemplate template = UnitSprite.templates[templateId];
      for(int i = 0; i < units.size(); ++i) {
         UnitSprite unit = (UnitSprite)units.elementAt(i);
         // Templates are compared by reference, and the first unit of that template on the map is
         // returned.
         if(unit != null && unit.template == template) {
            return unit;
         }
      }

      return null;
   }

   public static Player findEntity(int templateId) {
      return findNpc(templateId);
   }

   public static Player findCharacter(int templateId) {
      return findNpc(templateId);
   }

   public static Player findSpawned(int templateId) {
      return findNpc(templateId);
   }

   public static Player getPlayer(int templateId) {
      return findNpc(templateId);
   }

   // Walks up to the npc of the template to talk to it.
   public static void talkTo(int templateId) {
      Player npc = findNpc(templateId);
      Player self = Player.getInstance();
      // Near means within 22 on both axes, and then nothing is sent. Example: npc at (100,100) and
      // self at (120,80) differ by 20 and 20, so no move; self at (123,100) walks. Only a move is
      // sent here.
      if(npc != null && (Math.abs(npc.x - self.x) > 22 || Math.abs(npc.y - self.y) > 22)) {
         Player.moveTo(npc.x, npc.y);
      }
   }

   // ---- the quest target ----

   public static byte getQuestMap() {
      return questMapId;
   }

   public static byte getQuestNpc() {
      return questNpcId;
   }

   /**
    * getCursorX and getCursorY return the quest map and npc ids.
    */
   public static byte getCursorX() {
      return questMapId;
   }

   public static byte getCursorY() {
      return questNpcId;
   }

   public static void prepareTarget() {
      // targetType stays -1 unless the quest npc id has a loaded template.
      if(questNpcId >= 0 && UnitSprite.templates != null && questNpcId < UnitSprite.templates.length && UnitSprite.templates[questNpcId] != null) {
         targetType = (byte)UnitSprite.templates[questNpcId].type;
      } else {
         targetType = -1;
      }
   }

   public static byte getTargetType() {
      return targetType;
   }

   public static byte currentLevel() {
      return questMapId;
   }

   // ---- panels: a menu of an npc or of the player, asked of the server ----

   public static void issueCommand(int type, int tab, int arg) {
      // Stored before the send so refresh() can repeat the same request. panelOpen stays true
      // until closePanel() or resetWorld().
      panelType = type;
      panelTab = tab;
      panelArg = arg;
      panelOpen = true;
      ServerRequests.getInstance().sendTripleIntG(type, tab, arg);
   }

   public static void selectMenu(int npc, int menu, int option) {
      issueCommand(npc, menu, option);
   }

   public static void selectAction(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void openMenu(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void switchState(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void trigger(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void triggerEvent(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void resume(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void requestAction(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void sendCommand(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void spawn(int npc, int menu, int option) {
      issueCommand(npc, menu, option);
   }

   public static void applyState(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void prepareBagIfNeeded(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void useItem(int type, int tab, int arg) {
      issueCommand(type, tab, arg);
   }

   public static void moveCursor(int npc, int menu, int option) {
      issueCommand(npc, menu, option);
   }

   public final void openPanel(int type) {
      issueCommand(type, 0, 0);
   }

   public final void showPanel(int type) {
      issueCommand(type, 0, 0);
   }

   public final void select(int type) {
      issueCommand(type, 0, 0);
   }

   // Asks the server again for the panel that is open.
   public static void refresh() {
      // With no panel open nothing is sent.
      if(panelOpen) {
         issueCommand(panelType, panelTab, panelArg);
      }
   }

   public static boolean hasPending() {
      return panelOpen;
   }

   public static boolean hasDialog() {
      return panelOpen;
   }

   public final void close() {
      closePanel();
   }

   public final void closePanel() {
      panelOpen = false;
      panelType = -1;
      GameScreen.clearSelections();
   }

   // A title over its text in the message box, closed with the back button; the flag puts the box's icon on.
   public final void showAlert(String title, String text, boolean withIcon) {
      // Title and text become one message split by a newline; the icon flag is set after the
      // message is shown.
      GameScreen.showAlert(new StringBuilder(title).append('\n').append(text).toString());
      GameScreen.dialogScreen.hasIcon = withIcon;
   }

   public static void refreshPanels() {
      refresh();
   }

   public static boolean isBusy() {
      // Any open panel, trade dialog, active dialog or chat line makes the scene busy.
      return panelOpen || dialogOpen || GameScreen.activeDialog != null || ChatInput.getInstance().visible;
   }

   // The fire key acts on the map only when the map has the input.
   public static boolean isLocked() {
      return GameScreen.currentScene != scene || inputLocked || isBusy();
   }

   public static boolean isLoading() {
      return loading;
   }

   public static void selectMode(int value) {
      mode = value;
   }

   public final void setMode(int value) {
      mode = value;
   }

   public static void setState(int value) {
      mode = value;
   }

   public static void setPanelSize(int w, int h) {
      panelWidth = w;
      panelHeight = h;
   }

   public static void setActive(boolean value) {
      active = value;
   }

   public static void setRunning(boolean value) {
      running = value;
   }

   public static void setLoading(boolean value) {
      loading = value;
   }

   public static void setBackgroundActive(boolean value) {
      backgroundActive = value;
   }

   public static void setSuspended(boolean value) {
      suspended = value;
   }

   public static BattleContext getSlotSkill(int index) {
      // Null both for an empty slot and for an index outside the ten.
      return index >= 0 && index < slotSkills.length ? slotSkills[index] : null;
   }

   // The view follows the list it shows: the last line is scrolled into place.
   public static void refreshView() {
      Menu menu = Menu.getInstance();
      // With no menu items cursorIndex keeps its value. Otherwise it is the last line of the
      // current item, or -1 when that item has no lines.
      if(menu.items.size() > 0) {
         cursorIndex = menu.current().lines.size() - 1;
      }
   }

   // ---- trade dialog ----

   public final void closeDialog() {
      dialogOpen = false;
      this.offerState = 0;
      this.confirmState = 0;
      this.partnerState = 0;
      // The offered items are dropped with the dialog, and the three states return to 0.
      offeredItems = null;
   }

   // ---- actions ----

   // Switches the scene to the mode (the tab the player views).
   public final void doAction(int action) {
      mode = action;
   }

   public final void sendRequest(int action, Object data) {
      this.handleAction(action, data);
   }

   public final void handleEvent(int action, Object data) {
      this.handleAction(action, data);
   }

   // The default handler of menu items that name no listener: the bot menu's entries, a skill
   // put on a key slot, and otherwise the game's own actions.
   public final void handleAction(int action, Object data) {
      // params[0] is the skill and params[1] the slot number as text. Text that is no number
      // throws NumberFormatException, and a slot outside 0..9 is ignored. Either way, 11120 is
      // handled only here.
      if(action == 11120) {
         Object[] params = (Object[])data;
         int index = Integer.parseInt((String)params[1]);
         if(index >= 0 && index < slotSkills.length) {
            slotSkills[index] = (BattleContext)params[0];
         }

         return;
      }

      // CommandMenu gets the action first; GameScreen sees only what CommandMenu does not take.
      if(!CommandMenu.getInstance().handleCommand(action, data)) {
         GameScreen.instance.onResult(action, data);
      }
   }

   @Override
   public final void onResult(int action, Object data) {
      this.handleAction(action, data);
   }

   // ---- chat ----

   // A typed line is first offered to the bot's command handler; a line that is no command
   // goes out as chat: to everyone, or to the player named by the channel.
   public final void sendChat(String text, String toChannel) {
      if(text == null || text.length() == 0) {
         return;
      }

      // A line the bot takes as a command never reaches the server.
      if(AutoPlayer.isValidName2(text)) {
         return;
      }

      // A null or empty channel sends to everyone.
      if(toChannel == null || toChannel.length() == 0) {
         ServerRequests.getInstance().sendStringG(text);
      } else {
         ServerRequests.getInstance().sendStringPairI(toChannel, text);
      }
   }

   public final void closeChat() {
      GameScreen.resetKeys();
      GameScreen.clearKeyHeld();
   }

   // ---- reset ----

   public static void reset(boolean all) {
      // reset(false) keeps the map lists and the party; only reset(true) empties them.
      resetWorld();
      if(all) {
         clearEntities();
         partyMembers.removeAllElements();
      }
   }

   /**
    * Map lists are left alone. Before any World exists, only the static state is reset.
    */
   public static void resetWorld() {
      panelOpen = false;
      panelType = -1;
      dialogOpen = false;
      ready = false;
      inputLocked = false;
      mode = 0;
      pendingMapId = -1;
      pendingZoneId = -1;
      pendingX = -1;
      pendingY = -1;
      questMapId = -1;
      questNpcId = -1;
      targetType = -1;
      if(instance != null) {
         instance.closeDialog();
         instance.mapState = 0;
         instance.mapRequest = 0;
         instance.pathCosts = null;
      }
   }

   public static void clearEntities() {
      players.removeAllElements();
      units.removeAllElements();
      entities.removeAllElements();
      movements.removeAllElements();
      buildings.removeAllElements();
      actors.removeAllElements();
      drops.removeAllElements();
      entries.removeAllElements();
      icons.removeAllElements();
      minions.removeAllElements();
      missiles.removeAllElements();
      queue.removeAllElements();
      // Effects go with the map. pendingMoves, pendingAttacks, pendingLoot, pendingMarkers and
      // chatLines are not cleared here.
      Effect.effectList.removeAllElements();
   }

   // ---- the scene ----

   // A typed letter opens the chat line; while it is open the keys go to it.
   @Override
   public void onKeyPressed(int key) {
      ChatInput chat = ChatInput.getInstance();
      // Keys 65 to 122 are the codes of 'A' to 'z', including the signs between 'Z' and 'a'. The
      // first key opens chat only when no dialog is up and input is not locked.
      if(chat.visible) {
         chat.input.handleKey(key);
      } else if(GameScreen.activeDialog == null && !inputLocked && (key >= 65 && key <= 122)) {
         chat.open(key, this, "");
      }
   }

   // Left and right step the selection over the other players; the selected one is the target (marked
   // over his head), on whom the select key opens the player popup.
   @Override
   public void handleInput() {
      if((GameScreen.keyPressed[4] || GameScreen.keyPressed[6]) && !GameScreen.popupPanel.active && players.size() > 0) {
         // Adding size-1 steps back one without going below 0. Example, with 4 players: left from
         // 0 gives (0+3)%4 = 3, and right from 3 gives (3+1)%4 = 0.
         selectedPlayerIndex = (selectedPlayerIndex + (GameScreen.keyPressed[6] ? 1 : players.size() - 1)) % players.size();
         Player.getInstance().target = (Player)players.elementAt(selectedPlayerIndex);
         // Cleared so super.handleInput() does not act on the same press again.
         GameScreen.keyPressed[4] = GameScreen.keyPressed[6] = false;
      }
      super.handleInput();
   }

   // Called every frame by the game loop.
   @Override
   public void onHide() {
      // Walking from the end, with a size check, lets an update remove entries from its list
      // without skipping one or reading past the end.
      for(int i = Effect.effectList.size() - 1; i >= 0; --i) {
         if(i < Effect.effectList.size()) {
            ((Effect)Effect.effectList.elementAt(i)).update();
         }
      }

      for(int i = minions.size() - 1; i >= 0; --i) {
         if(i < minions.size()) {
            ((Minion)minions.elementAt(i)).update();
         }
      }

      for(int i = missiles.size() - 1; i >= 0; --i) {
         if(i < missiles.size()) {
            ((HomingMissile)missiles.elementAt(i)).update();
         }
      }

      MessageBanner.update();
      MessageTicker.update();
      width = GameScreen.screenWidth;
      height = GameScreen.screenHeight;
      Player self = Player.getInstance();
      // Centres the view on the player. Example: width 240 and player x 500 give scrollX 380.
      scrollX = self.x - (width >> 1);
      scrollY = self.y - (height >> 1);
      cameraX = scrollX;
      cameraY = scrollY;
   }

   @Override
   public void paint(ScaledGraphics g) {
      g.setColor(0);
      g.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameScreen.drawBackground(g);
      // Everything up to the translate back is drawn in map coordinates, so banners and the ticker
      // stay fixed on screen. Later lists draw over earlier ones: npcs, other players, the own
      // player, minions, effects.
      g.translate(-scrollX, -scrollY);

      for(int i = 0; i < units.size(); ++i) {
         ((Player)units.elementAt(i)).draw(g);
      }

      for(int i = 0; i < players.size(); ++i) {
         ((Player)players.elementAt(i)).draw(g);
      }

      Player.getInstance().draw(g);

      for(int i = 0; i < minions.size(); ++i) {
         ((Minion)minions.elementAt(i)).render(g);
      }

      for(int i = 0; i < Effect.effectList.size(); ++i) {
         ((Effect)Effect.effectList.elementAt(i)).draw(g);
      }

      g.translate(scrollX, scrollY);
      MessageBanner.render(g);
      MessageTicker.render(g);
      super.paint(g);
   }

   // Drawn over every scene and dialog: the chat line.
   public static void draw(ScaledGraphics g) {
      ChatInput.getInstance().draw(g);
   }
}

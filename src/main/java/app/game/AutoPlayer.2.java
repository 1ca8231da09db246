package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import lib.Display;

public class AutoPlayer implements Runnable {
    private static String autoRepairKey;
    private static RoutineTask routineTask;
    private static String messagePrefix;
    public static boolean statusVisible;
    private static String autoPickupKey;
    public static int startMinute;
    public static int dailyCount;
    public static int targetMapId;
    static long lastChatTime;
    public static CombatTask combatState;
    public static int endMinute;
    public static boolean trading;
    private static long lastHealTime;
    public static int autoMode;
    public static int xValue;
    public static int settingsLevel;
    public static int selectedIndex;
    public static long lastSeenTick;
    public static PhaseController combatTask;
    private static boolean pendingReply;
    static long lastTradeTime;
    public static boolean autoSell;
    public static int pageCount;
    public static int dropCount;
    public static boolean autoBuy;
    public static boolean bagFull;
    private static int autoHealLevel;
    private static String flagMarker;
    private static String waitTimeKey;
    public static boolean autoSaveEnabled;
    public static int endHour;
    private static String settingsLevelKey;
    public static int skillLevel;
    public static int retryCount;
    private static String scheduleKey;
    private static String autoReviveKey;
    public static int targetZoneId;
    public static short[] blockedIds2;
    private static boolean tradeLocked;
    public static int slotCursor;
    public static CycleTask cycleTask;
    public static boolean autoCollect;
    private static ResetState resetState;
    private static String gameTimeKey;
    public static boolean autoPickup;
    public static long lastPollTime;
    public static SyncVector[] commandTables;
    private static String pollIntervalKey;
    public static long waitTime;
    static boolean cycleDone;
    static long lastBagTime;
    private static String gameTimeResetValue;
    public static short[] blockedIds;
    public static MoveTask trackers;
    private static ItemCheckTask itemCheckTask;
    private static String lastSeenTickKey;
    private static String layoutHeader;
    public static ScanTask scanTask;
    private static volatile boolean stopRequested;
    public static int startHour;
    public static int maxPages;
    private static String autoFightKey;
    public static boolean autoEquip;
    public static String secondaryName;
    public static int eventCount;
    public static int lastSlot;
    public static StageTask stageTask;
    private static GuardTask guardTask;
    public static boolean autoBattle;
    public static AutoPlayer instance;
    private static boolean started;
    private static RefillTask refillTask;
    private static LevelAdvanceTask levelAdvanceTask;
    public static boolean autoAccept;
    public static AutoAttackState focusTarget;
    public static int[] intScratch;
    private static ScoreWatchTask scoreWatchTask;
    private static String lastPollTimeKey;
    public static int currentTarget;
    public static int killCount;
    public static int targetMobId;
    private static long lastAttackTime;
    private static SyncVector pendingItems;
    public static SyncVector[] itemLists;
    private static boolean autoRepair;
    private static int moveStep;
    private static SyncVector visitedMaps;
    private static int stuckCount;
    private static volatile long lastPingTime;
    public static int colorScheme;
    public static int minHealth;
    private static boolean autoChat;
    public static int priorityItem;
    public static int clickX;
    public static int[] dropSlots;
    private static String moveToTargetKey;
    public static boolean autoFight;
    public static boolean firstLoop;
    public static boolean leaving;
    public static volatile boolean interrupted;
    private static String autoRestartKey;
    private static long lastSaveTime;
    private static String settingsFallbackKey;
    public static int sessionCount;
    public static int maxItems;
    private static SyncVector failedItems;
    public static int deathCount;
    private static long lastMoveTime;
    public static boolean paused;
    private static SpotTask spotTask;
    private static int loopCount;
    public static boolean autoRevive;
    public static volatile boolean running;
    private static long lastRoomCheck;
    public static volatile int authLevel;
    public static boolean moveToTargetEnabled;
    public static boolean tradeEnabled;
    private static long lastLoginTime;
    private static String saveDataKey;
    private static String autoSellKey;
    public static long elapsedTime;
    private static String autoSaveKey;
    private long runStartTime;
    private static boolean busy;
    private static AttackTask attackTask;
    public static int pendingCount;
    private static String pageSettingsKey;
    private static String sessionCountKey;
    public static boolean showHints;
    private static String tradeSettingsKey;
    private static String showHintsKey;
    private static boolean ready;
    public static long gameTime;
    static long lastBuyTime;
    public static String playerName;
    private static String autoHealKey;
    public static boolean lootEnabled;
    public static boolean autoRestart;
    private static TargetTask targetTask;
    public static int clickY;
    private static long lastReviveTime;
    public static LevelTask levelTask;
    public static SyncVector nameList;
    private static long lastTickTime;
    public static boolean autoCycle;
    public static int targetNpcId;
    public static int pollInterval;
    private static long lastCycleTime;
    public static int selectedTab;
    private static String autoAcceptKey;
    private static String autoBuyKey;
    public static int maxAttempts;
    private static String settingsListKey;
    public static int stateIndex;
    public static int pageIndex;
    private static String autoChatKey;
    private static AutoPlayer3 timers;

    // Sets the defaults and restores the saved settings from the record store.
    static {
        // The key fields read below are not assigned in this initializer, so this call runs before
        // any RMS read.
        initStatics();
        pollInterval = 35;
        instance = new AutoPlayer();
        started = false;
        trackers = new MoveTask();
        levelAdvanceTask = new LevelAdvanceTask();
        scoreWatchTask = new ScoreWatchTask();
        itemCheckTask = new ItemCheckTask();
        paused = false;
        dropSlots = new int[0];
        eventCount = 0;
        playerName = null;
        lastLoginTime = 0L;
        nameList = new SyncVector();
        firstLoop = true;
        selectedTab = 0;
        showHints = RMS.loadInt(showHintsKey) == 1;
        dropCount = 0;
        itemLists = new SyncVector[200];
        commandTables = new SyncVector[200];
        stateIndex = 0;
        slotCursor = 0;
        lastSlot = -1;
        lastMoveTime = 0L;
        visitedMaps = new SyncVector();
        bagFull = false;
        ready = false;
        // authLevel is stored as a side effect, and running is true only for a positive mode.
        running = (authLevel = loadMode()) > 0;
        currentTarget = -1;
        autoRevive = RMS.loadInt(autoReviveKey) == 1;
        blockedIds = new short[120];
        blockedIds2 = new short[120];
        settingsLevel = 0;
        busy = false;
        lastHealTime = 0L;
        stuckCount = 0;
        lastReviveTime = 0L;
        moveStep = 0;
        moveToTargetEnabled = false;
        intScratch = new int[]{-1, -1, -1, -1, -1};
        xValue = -1;
        lootEnabled = false;
        maxItems = 100;
        elapsedTime = 25L;
        gameTime = 1500L;
        autoFight = RMS.loadInt(autoFightKey) == 1;
        resetState = new ResetState();
        autoBattle = false;
        skillLevel = 8;
        autoRestart = RMS.loadInt(autoRestartKey) == 1;
        autoSaveEnabled = RMS.loadInt(autoSaveKey) == 1;
        targetTask = new TargetTask();
        autoCycle = false;
        autoMode = 0;
        secondaryName = "";
        pendingReply = false;
        pendingItems = new SyncVector();
        failedItems = new SyncVector();
        lastSaveTime = 0L;
        autoBuy = RMS.loadInt(autoBuyKey) == 1;
        autoAccept = RMS.loadInt(autoAcceptKey) == -1 ? false : RMS.loadInt(autoAcceptKey) == 1;
        autoHealLevel = 0;
        autoSell = RMS.loadInt(autoSellKey) == 1;
        minHealth = 7;
        colorScheme = 5;
        selectedIndex = -1;
        lastRoomCheck = 0L;
        lastCycleTime = 0L;
        cycleDone = false;
        lastTradeTime = 0L;
        loopCount = 0;
        lastPollTime = 50L;
        lastSeenTick = 200L;
        cycleTask = new CycleTask();
        levelTask = new LevelTask();
        guardTask = new GuardTask();
        routineTask = new RoutineTask();
        autoPickup = RMS.loadInt(autoPickupKey) == 1;
        refillTask = new RefillTask();
        spotTask = new SpotTask();
        attackTask = new AttackTask();
        autoRepair = false;
        targetMobId = -1;
        targetZoneId = -1;
        trading = false;
        targetMapId = -1;
        targetNpcId = -1;
        tradeEnabled = false;
        priorityItem = -1;
        clickX = -1;
        clickY = -1;
        maxAttempts = 1;
        pendingCount = 0;
        retryCount = 0;
        lastAttackTime = 0L;
        lastTickTime = 0L;
        tradeLocked = false;
        maxPages = 0;
        pageIndex = 0;
        pageCount = 0;
        stopRequested = false;
        leaving = false;
        startHour = -1;
        startMinute = 0;
        endHour = -1;
        endMinute = 0;
        combatState = new CombatTask();
        scanTask = new ScanTask();
        stageTask = new StageTask();
        sessionCount = 0;
        statusVisible = true;
        waitTime = 50L;
        autoChat = RMS.loadInt(autoChatKey) == 1;
        interrupted = false;
        dailyCount = 0;
        lastBagTime = 0L;
        lastChatTime = 0L;
        lastBuyTime = 0L;
        new StartupHook();
        deathCount = 0;
        killCount = 0;
        lastPingTime = 0L;
        // The layout is a UTF name, then a signed byte count, then that many UTF names. The count
        // can be at most 127, and a negative count adds nothing. An empty name means no player
        // name.
        if (RMS.loadBytes(saveDataKey) != null) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(RMS.loadBytes(saveDataKey));
                DataInputStream dataStream;
                if ((playerName = (dataStream = new DataInputStream(stream)).readUTF()).equals("")) {
                    playerName = null;
                }
                byte count = dataStream.readByte();
                for (byte i = 0; i < count; i++) {
                    nameList.addElement(dataStream.readUTF());
                }
                dataStream.close();
                stream.close();
            } catch (Exception e) {}
        }
        loadOptions();
        loadSettings();
        // These fills run after loadOptions and loadSettings, so any ids set there are reset to
        // -1, which marks a free slot. The itemLists and commandTables slots stay null until the
        // loop below.
        for (int i = 0; i < blockedIds2.length; i++) {
            blockedIds2[i] = -1;
        }
        for (int i = 0; i < blockedIds.length; i++) {
            blockedIds[i] = -1;
        }
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i] = new SyncVector();
            commandTables[i] = new SyncVector();
        }
        // For each stored value, a missing key or an unparsable value keeps the default assigned
        // earlier in this block.
        if (RMS.loadString(gameTimeKey) != null) {
            try {
                gameTime = Long.parseLong(RMS.loadString(gameTimeKey));
            } catch (Exception e) {}
        }
        // A stored 3000, 2000 or 200 is replaced with 1500 in memory, and the store is rewritten
        // with gameTimeResetValue.
        if (gameTime == 3000L || gameTime == 2000L || gameTime == 200L) {
            gameTime = 1500L;
            RMS.saveString(gameTimeKey, gameTimeResetValue);
        }
        if (RMS.loadString(pollIntervalKey) != null) {
            try {
                pollInterval = Integer.parseInt(RMS.loadString(pollIntervalKey));
            } catch (Exception e) {}
        }
        // A stored 45 or 40 is replaced with 35, both in memory and in the store.
        if (pollInterval == 45 || pollInterval == 40) {
            pollInterval = 35;
            RMS.saveString(pollIntervalKey, "35");
        }
        if (RMS.loadString(autoHealKey) != null) {
            try {
                autoHealLevel = Integer.parseInt(RMS.loadString(autoHealKey));
            } catch (Exception e) {}
        }
        if (RMS.loadString(lastPollTimeKey) != null) {
            try {
                lastPollTime = Long.parseLong(RMS.loadString(lastPollTimeKey));
            } catch (Exception e) {}
        }
        if (RMS.loadString(lastSeenTickKey) != null) {
            try {
                lastSeenTick = Long.parseLong(RMS.loadString(lastSeenTickKey));
            } catch (Exception e) {}
        }
        if (RMS.loadString(waitTimeKey) != null) {
            try {
                waitTime = Long.parseLong(RMS.loadString(waitTimeKey));
            } catch (Exception e) {}
        }
        if (RMS.loadString(sessionCountKey) != null) {
            try {
                sessionCount = Integer.parseInt(RMS.loadString(sessionCountKey));
            } catch (Exception e) {}
        }
        int savedLevel;
        // Only 0 to 3 are accepted. Anything else, including whatever loadInt gives for a missing
        // key, is rewritten as 0.
        if ((savedLevel = RMS.loadInt(settingsLevelKey)) >= 0 && savedLevel <= 3) {
            settingsLevel = savedLevel;
        } else {
            settingsLevel = 0;
            RMS.saveInt(settingsLevelKey, 0);
        }
        // The fallback key is read only when the primary key is absent, not when the primary value
        // is malformed.
        if (RMS.loadString(settingsListKey) != null) {
            String[] parts = split(RMS.loadString(settingsListKey), ";");
            try {
                // The expected layout is a header, six ints and five flags, so at least 12 fields.
                // A flag is on only when it equals flagMarker. A bad header or a bad number leaves
                // BotConfig unchanged.
                if (parts.length >= 12 && parts[0].equals(layoutHeader)) {
                    BotConfig.apply(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
                            Integer.parseInt(parts[4]), Integer.parseInt(parts[5]), Integer.parseInt(parts[6]),
                            parts[7].equals(flagMarker), parts[8].equals(flagMarker), parts[9].equals(flagMarker),
                            parts[10].equals(flagMarker), parts[11].equals(flagMarker));
                }
            } catch (Exception e) {}
        } else if (RMS.loadString(settingsFallbackKey) != null) {
            // This layout has no header. The first four fields are assigned one by one before the
            // full apply, so a later parse failure keeps the ones already set.
            String[] parts = split(RMS.loadString(settingsFallbackKey), ";");
            try {
                BotConfig.lives = Integer.parseInt(parts[0]);
                BotConfig.maxEnemies = Integer.parseInt(parts[1]);
                BotConfig.speed = Integer.parseInt(parts[2]);
                BotConfig.bullets = Integer.parseInt(parts[3]);
                if (parts.length >= 11) {
                    BotConfig.apply(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
                            parts[6].equals(flagMarker), parts[7].equals(flagMarker), parts[8].equals(flagMarker),
                            parts[9].equals(flagMarker), parts[10].equals(flagMarker));
                }
            } catch (Exception e) {}
        } else {
            // These defaults apply only when neither settings key exists.
            BotConfig.width = 72;
            BotConfig.height = 22;
        }
        loadRosters();
        SettingsForm7.loadSettings();
        RouteStore.loadState();
        SettingsForm5.loadSettings();
        SettingsStorage.load();
        SettingsScreen.loadSettings();
        GameSettings.load();
        SettingsForm6.loadSettings();
        if (RMS.loadString(moveToTargetKey) != null) {
            try {
                String[] parts;
                // A first field of "1" enables the option. Up to five following ints fill
                // intScratch, limited by whichever is shorter. A bad number stops the loading, and
                // the remaining slots stay at -1.
                moveToTargetEnabled = (parts = split(RMS.loadString(moveToTargetKey), ";"))[0].equals("1");
                for (int i = 0; i < intScratch.length && i + 1 < parts.length; i++) {
                    intScratch[i] = Integer.parseInt(parts[i + 1]);
                }
            } catch (Exception e) {}
        }
        autoRepair = RMS.loadInt(autoRepairKey) == 1;
        SettingsForm2.loadSettings();
        loadSettings2();
        timers = new AutoPlayer3();
        combatTask = new PhaseController();
        focusTarget = new AutoAttackState();
        try {
            String tradeData;
            if ((tradeData = RMS.loadString(tradeSettingsKey)) != null && tradeData.length() > 0) {
                String[] parts = split(tradeData, ";");
                // Saved data never turns trading on at startup, and field 0 is not read.
                tradeEnabled = false;
                // Trailing fields are optional and keep their defaults. A bad number stops the
                // loading of the fields after it.
                if (parts.length > 1) {
                    priorityItem = Integer.parseInt(parts[1]);
                }
                if (parts.length > 2) {
                    clickX = Integer.parseInt(parts[2]);
                }
                if (parts.length > 3) {
                    clickY = Integer.parseInt(parts[3]);
                }
                if (parts.length > 4) {
                    maxAttempts = Integer.parseInt(parts[4]);
                }
                if (parts.length > 5) {
                    pendingCount = Integer.parseInt(parts[5]);
                }
            }
        } catch (Exception e) {}
        try {
            String pageData;
            if ((pageData = RMS.loadString(pageSettingsKey)) != null && pageData.length() > 0) {
                String[] parts;
                if ((parts = split(pageData, ";")).length > 0) {
                    maxPages = Integer.parseInt(parts[0]);
                }
                if (parts.length > 1) {
                    pageIndex = Integer.parseInt(parts[1]);
                }
                if (parts.length > 2) {
                    pageCount = Integer.parseInt(parts[2]);
                }
            }
        } catch (Exception e) {}
        try {
            String schedule;
            // The layout is startHour;startMinute;endHour;endMinute. Both hours stay at -1 when
            // they are not stored.
            if ((schedule = RMS.loadString(scheduleKey)) != null && schedule.length() > 0) {
                String[] parts;
                if ((parts = split(schedule, ";")).length > 0) {
                    startHour = Integer.parseInt(parts[0]);
                }
                if (parts.length > 1) {
                    startMinute = Integer.parseInt(parts[1]);
                }
                if (parts.length > 2) {
                    endHour = Integer.parseInt(parts[2]);
                }
                if (parts.length > 3) {
                    endMinute = Integer.parseInt(parts[3]);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Every slot holding the id is cleared, not just the first. Passing -1 changes nothing.
     */
    public static void unblockId2(short id) {
        for (int i = 0; i < blockedIds2.length; i++) {
            if (blockedIds2[i] == id) {
                blockedIds2[i] = -1;
            }
        }
    }

    /**
     * A null message is shown as the text "null" after the prefix.
     */
    public static void sendMessage(String message) {
        SpeechBubble.show(messagePrefix.concat(String.valueOf(message)), 0, Player.getInstance());
    }

    /**
     * Every slot holding the id is cleared, not just the first. Passing -1 changes nothing.
     */
    public static void unblockId(short id) {
        for (int i = 0; i < blockedIds.length; i++) {
            if (blockedIds[i] == id) {
                blockedIds[i] = -1;
            }
        }
    }

    /**
     * A null sprite or a null template gives false rather than an exception.
     */
    public static boolean isSpecialItem(UnitSprite sprite) {
        if (sprite != null && sprite.template != null && sprite.template.type == 13) {
            return true;
        }
        return false;
    }

    public static boolean isValidName(String name) {
        return LicenseClient.activate(name);
    }

    private static void showSplashScreen() {
        Display.getDisplay(GameMidlet.instance).setCurrent(new NewGameForm());
    }

    // Upgrades equipped items of the given level with the materials of the given id once enough are carried.
    private static void tryUpgradeItems(int level, int groupId) {
        SyncVector candidates = new SyncVector();
        int requiredQuantity = 0;
        int requiredWeight = 0;
        for (int i = 0; i < Player.getInstance().equipment.length; i++) {
            Task item;
            if ((item = Player.getInstance().equipment[i]) != null && item.level == level && isTargetItem(item)) {
                candidates.addElement(item);
                // requiredWeight sums the offsets of all candidates, and the total is compared
                // with the player's capacity before anything is used.
                requiredWeight += new TileStats(item).offset;
                // At level 15 an item counts only for its matching group: even-kind and civilian
                // items need group 7, type-one items need group 8.
                if (level == 15) {
                    if (item.isEvenKind() && groupId == 7) {
                        requiredQuantity += 4;
                    } else if (item.isCivilian() && groupId == 7) {
                        requiredQuantity += 5;
                    } else if (item.isTypeOne() && groupId == 8) {
                        requiredQuantity += 4;
                    }
                }
                // For example, at level 14 two even-kind items and one type-one item need 2 + 2 +
                // 7 = 11 material slots.
                if (level == 14) {
                    if (item.isEvenKind()) {
                        requiredQuantity += 2;
                    } else if (item.isCivilian()) {
                        requiredQuantity += 3;
                    } else if (item.isTypeOne()) {
                        requiredQuantity += 7;
                    }
                }
                if (level == 13) {
                    if (item.isEvenKind()) {
                        requiredQuantity++;
                    } else if (item.isCivilian()) {
                        requiredQuantity += 2;
                    } else if (item.isTypeOne()) {
                        requiredQuantity += 5;
                    }
                }
                if (level == 12) {
                    if (item.isEvenKind()) {
                        requiredQuantity++;
                    } else if (item.isCivilian()) {
                        requiredQuantity += 2;
                    } else if (item.isTypeOne()) {
                        requiredQuantity += 4;
                    }
                }
                if (level == 11) {
                    if (item.isEvenKind()) {
                        requiredQuantity++;
                    } else if (item.isCivilian()) {
                        requiredQuantity += 2;
                    } else if (item.isTypeOne()) {
                        requiredQuantity += 5;
                    }
                }
                // These configured levels are tested independently of the fixed 11 to 15 checks
                // above. A configured level that equals one of them adds both amounts.
                if (level == DefaultConfig.getInstance().speedHigh - 1) {
                    if (item.isTypeOne()) {
                        int cooldown = DefaultConfig.getInstance().cooldown;
                        requiredQuantity++;
                    } else if (item.isCivilian()) {
                        requiredQuantity += DefaultConfig.getInstance().speedLow;
                    } else if (item.isEvenKind()) {
                        requiredQuantity += DefaultConfig.getInstance().sizeTiny;
                    }
                } else if (level == DefaultConfig.getInstance().maxMp + 1) {
                    if (!item.isTypeOne() && !item.isCivilian()) {
                        if (item.isEvenKind()) {
                            requiredQuantity += DefaultConfig.getInstance().sizeLarge - 10;
                        }
                    } else {
                        requiredQuantity += DefaultConfig.getInstance().speedLow - 1;
                    }
                } else if (level == DefaultConfig.getInstance().sizeMedium) {
                    if (groupId == DefaultConfig.getInstance().sizeSmall) {
                        if (!item.isTypeOne() && !item.isCivilian()) {
                            if (item.isEvenKind()) {
                                requiredQuantity += DefaultConfig.getInstance().speedLow;
                            }
                        } else {
                            int cooldown = DefaultConfig.getInstance().cooldown;
                            requiredQuantity++;
                        }
                    } else if (item.isTypeOne()) {
                        requiredQuantity += DefaultConfig.getInstance().speedLow;
                    } else if (item.isCivilian()) {
                        requiredQuantity += DefaultConfig.getInstance().sizeLarge - 10;
                    } else if (item.isEvenKind()) {
                        requiredQuantity += DefaultConfig.getInstance().sizeMedium;
                    }
                }
            }
        }
        // This counts occupied slots, not stack sizes. Each category-26 slot whose id equals
        // groupId adds exactly one.
        int availableQuantity = 0;
        for (int i = 0; i < Player.getInstance().inventory.length; i++) {
            Task item;
            if ((item = Player.getInstance().inventory[i]) != null && item.type.category == 26 && item.type.id == groupId) {
                availableQuantity++;
            }
        }
        // When no candidate needs material, too few slots are carried, or the summed offsets
        // exceed capacity, processUnitGroups runs instead. When the test passes but the upgrade is
        // not unlocked, nothing further happens.
        if (requiredQuantity > 0 && availableQuantity >= requiredQuantity && requiredWeight <= Player.getInstance().capacity) {
            // Reagent choice is id 37 first, then id 35, and only then a purchase followed by a
            // new search for 35. If all of these fail, the use step is skipped.
            if (GameState.isEnabled(GameState.upgradeFlag)) {
                Task reagent = null;
                for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                    Task item;
                    if ((item = Player.getInstance().inventory[i]) != null && item.type.id == 37) {
                        reagent = item;
                        break;
                    }
                }
                if (reagent == null) {
                    for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                        Task item;
                        if ((item = Player.getInstance().inventory[i]) != null && item.type.id == 35) {
                            reagent = item;
                            break;
                        }
                    }
                }
                if (reagent == null) {
                    World.openMenu(4, 0, 0);
                    ServerRequests.getInstance().buyItem(9, 6, 1);
                    CapabilityChecker.waitForPurchase();
                    StateManager.sleepMillis(100L);
                    for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                        Task item;
                        if ((item = Player.getInstance().inventory[i]) != null && item.type.id == 35) {
                            reagent = item;
                            break;
                        }
                    }
                }
                if (reagent != null) {
                    // gainAmount serves as the item's inventory slot index. The same value indexes
                    // inventory when the target is removed below.
                    ServerRequests.getInstance().useItem(reagent.gainAmount, 5);
                    WaitSignals.waitFor(2000L);
                }
            }
            // This is tested separately from isEnabled above, after the reagent step has run.
            if (GameState.isUnlocked(GameState.upgradeFlag)) {
                for (int i = 0; i < candidates.size(); i++) {
                    Task item = (Task) candidates.elementAt(i);
                    TileStats stats;
                    int baseValue = (stats = new TileStats(item)).baseValue;
                    int offset = stats.offset;
                    int targetPercent = stats.level;
                    int totalPoints = 0;
                    for (int p = 0; p < Player.getInstance().inventory.length; p++) {
                        Task material;
                        if ((material = Player.getInstance().inventory[p]) != null && material.type.category == 26 && material.type.id == groupId) {
                            totalPoints += World.itemPoints[material.type.id];
                        }
                    }
                    // The percentage is integer division done before the float cast. For example,
                    // 7 points against a base of 30 gives 700 / 30 = 23, which must reach
                    // targetPercent. The baseValue > 0 test keeps the division from running on
                    // zero.
                    if (baseValue > 0 && (float) (totalPoints * 100 / baseValue) >= targetPercent && offset <= Player.getInstance().capacity) {
                        World.selectedSlot = item.gainAmount;
                        autoCollect = true;
                        ServerRequests.getInstance().selectUpgradeItem(item.gainAmount);
                        Task targetItem;
                        // selectedIndex is read after the wait and reset to -1 at once, so a stale
                        // index is never used for a later candidate.
                        if (CapabilityChecker.waitForResult() && selectedIndex >= 0 && (targetItem = Player.getInstance().inventory[selectedIndex]) != null) {
                            selectedIndex = -1;
                            World.openMenu(6, 0, 0);
                            CapabilityChecker.waitForMenu();
                            World.upgradeTarget = targetItem;
                            // The target and each chosen material are nulled in the local
                            // inventory, so later scans cannot pick them again. This also lowers
                            // the totals seen by later candidates.
                            Player.getInstance().inventory[targetItem.gainAmount] = null;
                            World.upgradeMaterials = new Task[18];
                            int materialCount = 0;
                            int points = 0;
                            float percent = 0.0F;
                            for (int p = 0; p < Player.getInstance().inventory.length; p++) {
                                Task material;
                                if ((material = Player.getInstance().inventory[p]) != null && material.type.category == 26 && material.type.id == groupId) {
                                    World.selectedSlot = material.gainAmount;
                                    World.upgradeMaterials[materialCount] = material;
                                    Player.getInstance().inventory[p] = null;
                                    // Materials are taken in inventory order until the running
                                    // percentage reaches targetPercent or slot 17 is filled. That
                                    // keeps the write inside the 18-slot array. For example, 10
                                    // points against a base of 40 reach 25%. materialCount only
                                    // advances when the loop does not stop, so the last material
                                    // placed is always included.
                                    if ((percent = (points += World.itemPoints[material.type.id]) * 100 / baseValue) >= targetPercent || materialCount >= 17) {
                                        break;
                                    }
                                    materialCount++;
                                }
                            }
                            // This stays zero, and no upgrade request is sent, when the chosen
                            // materials add too few points to reach 1%.
                            if (percent > 0.0F) {
                                StateManager.sleepMillis(1000L);
                                ServerRequests.getInstance().upgrade(World.upgradeTarget, World.upgradeMaterials, false);
                                if (CapabilityChecker.waitForResult()) {
                                    StateManager.sleepMillis(1000L);
                                }
                            }
                            // The dialog is closed whether or not the upgrade request succeeded.
                            if (World.hasDialog()) {
                                World.dialog().close();
                            }
                            Task upgraded;
                            // The slot the target came from is checked for a returned item. If
                            // reselecting it fails, the whole routine ends.
                            if ((upgraded = Player.getInstance().inventory[targetItem.gainAmount]) != null) {
                                World.selectedSlot = upgraded.gainAmount;
                                ServerRequests.getInstance().selectItem(upgraded.gainAmount);
                                if (!CapabilityChecker.waitForResult()) {
                                    return;
                                }
                                StateManager.sleepMillis(1000L);
                            }
                            // After a full attempt the loop moves on to the next candidate.
                            // Candidates below the threshold are skipped without any request.
                            continue;
                        }
                        // When the upgrade screen could not be reached, the item is reselected
                        // only if the stored slot holds the same type id. Then the routine ends.
                        if (selectedIndex >= 0) {
                            Task selected = Player.getInstance().inventory[selectedIndex];
                            selectedIndex = -1;
                            if (selected != null && selected.type.id == item.type.id) {
                                ServerRequests.getInstance().selectItem(selected.gainAmount);
                                CapabilityChecker.waitForMenu();
                            }
                        }
                        // Only the first candidate that fails to open the upgrade screen is
                        // handled; the remaining candidates are not tried.
                        return;
                    }
                }
                return;
            }
        } else {
            processUnitGroups(groupId, false);
        }
    }
}

/*
 * Restores the automation's shared state when the class loads and then acts on it. The static
 * initializer creates the task objects and reads persisted settings through RMS: numbers, flags
 * and ';'-separated records, keeping built-in defaults whenever a value is absent or fails to
 * parse. The static fields it fills are read and written by the methods below. The small helpers
 * clear ids from two short tables, show chat text, test sprites and start a screen.
 * countMatchingItems scans the player's units to work out how many pending units a batch requires.
 * It then either sends matching pending units through MessageSender, waiting on ThreadSignal
 * between requests, or falls back to mergeInventory.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

/**
 * All state is held in static fields shared across the program; the static initializer creates an
 * instance and stores it in instance, and the only instance field is timestamp.
 */
public class AutoPlayer implements Runnable {
    private static String keyAutoHeal;
    private static WaitTask controller;
    private static String chatPrefix;
    public static boolean introShown;
    private static String keyDebugOn;
    public static int quietStartMinute;
    public static int pendingActionY;
    public static int selectedSlotH;
    static long lastTickTimeO;
    public static ItemCollectTask options;
    public static int quietEndMinute;
    public static boolean chatEnabled;
    private static long combatCheckStart;
    public static int lastResultCode;
    public static int selectedIndexW;
    /**
     * Kept in the range 0..3 by the static initializer; any other stored value is replaced by 0
     * and written back.
     */
    public static int phase;
    public static int focusedSlotD;
    public static long lastSaveTime;
    public static RetreatState inventory;
    private static boolean stopped;
    static long dayOfMonthMarker;
    public static boolean flagV;
    public static int buttonIndexR;
    public static int retryCount;
    public static boolean optionEnabled;
    public static boolean inputBlocked;
    private static int autoRefreshLevel;
    private static String keyValueTrue;
    private static String keyTimeoutMs;
    public static boolean debugOverlay;
    public static int quietEndHour;
    private static String keyPhase;
    public static int maxVisibleRows;
    public static int attemptCount;
    private static String keyQuietHours;
    private static String keyHasBonus;
    public static int focusedItemG;
    /**
     * Fixed table of 120 ids where -1 marks a free entry; every entry starts at -1 and
     * unregisterSlotE resets matching entries to -1.
     */
    public static short[] blockedIds;
    private static boolean paused2;
    public static int pageCounter;
    public static TimedEventScreen battleScreen;
    public static boolean autoMatching;
    private static AutoMove defaultSlot;
    private static String keyPollDelay;
    public static boolean debugOn;
    private static Thread thread;
    public static long lastSyncTime;
    /**
     * Holds 200 entries, each given its own empty SyncVector at load time, so indexing within
     * range never yields null.
     */
    public static SyncVector[] cachedBuffers;
    private static String keyTargetFps;
    public static long timeoutMs;
    static boolean pendingStart;
    static long lastFrameTime;
    private static String defaultPollText;
    /**
     * Same layout as blockedIds: 120 entries, -1 meaning free, cleared by unregisterSlotD.
     */
    public static short[] blockIds;
    public static AutoAttack itemRegistry;
    private static NearbyPlayerTask effectTable;
    private static String keySaveTime;
    private static String keyHeaderTag;
    public static ScoreWatchTask battleState;
    private static volatile boolean busy;
    /**
     * -1 means no quiet window start is stored; it is replaced only when a quiet-hours record is
     * found.
     */
    public static int quietStartHour;
    public static int scrollRowP;
    private static String keyAutoFlagB;
    public static boolean syncFlag;
    public static String playerName;
    public static int listSelectionIndex;
    public static int lastPickedIndex;
    public static MapState mapState;
    private static ItemCollector focusedObject;
    public static boolean active;
    public static AutoPlayer instance;
    private static boolean debugEnabled;
    private static RoutineTask homeTarget;
    private static AutoHunt craftTable;
    public static boolean animationsOn;
    public static IdleState chatView;
    /**
     * Five cached values that default to -1; they are overwritten in order from the stored path
     * record.
     */
    public static int[] pathCache;
    private static MarkPositionTask fightState;
    private static String keySyncTime;
    public static int selectedSkillDs;
    public static int activeRequests;
    public static int focusedPanelF;
    private static long lastActionTime2;
    private static SyncVector activeSprites;
    public static SyncVector[] itemIds;
    private static boolean autoHealEnabled;
    private static int comboCounter;
    private static SyncVector itemIds2;
    private static int idleAtStart;
    private static volatile long frameCounter;
    public static int fallbackSlot;
    public static int hpThreshold;
    private static boolean fancyFonts;
    public static int gridColumnsJ;
    public static int clickX;
    public static int[] activeLevels;
    private static String keyPathCache;
    public static boolean autoFlagB;
    public static boolean autoConnect;
    public static boolean alertShown3;
    public static volatile boolean exiting;
    private static String keyTooltips;
    private static long lastAdjustTime;
    private static String keyLayoutFallback;
    public static int maxLevelW;
    public static int defaultCapacity;
    private static SyncVector activeBots;
    public static int hudTick;
    private static long lastAnimTime;
    public static boolean keepAliveFlag;
    private static AutoRestock timerManager;
    private static int focusedIndexE;
    public static boolean hasBonus;
    public static volatile boolean paused;
    private static long idleTimeMs;
    /**
     * Loaded from loadMode; paused is set from it so that any positive mode starts paused.
     */
    public static volatile int mode;
    public static boolean connected;
    public static boolean autoEnabled;
    private static long lastCheckTime;
    private static String accountSaveKey;
    private static String keyFlagV;
    public static long inputDelayMs;
    private static String keyDebugOverlay;
    private long timestamp;
    private static boolean alertShown2;
    private static AutoTravel autoTravel;
    public static int blockItemId;
    private static String keyScrollRows;
    private static String keyMaxLevel;
    public static boolean debugMode;
    private static String keyLayoutA;
    private static String keyDebugMode;
    private static boolean cleanupDone;
    /**
     * Poll delay in milliseconds, defaulting to 1500; stored values of 200, 2000 or 3000 are reset
     * to 1500 when loading.
     */
    public static long elapsedRunTime;
    static long idleSince;
    public static String statusLine;
    private static String keyRefreshLevel;
    public static boolean pendingConnect;
    public static boolean tooltipsOn;
    private static TargetTask targetTask;
    public static int clickY;
    private static long combatStart;
    public static AutoCombatTask fieldScreen;
    public static SyncVector accountNames;
    private static long lastAlertTime;
    public static boolean logEnabled;
    public static int focusedColumnI;
    /**
     * Defaults to 35; a stored 40 or 45 is reset to 35 and written back.
     */
    public static int targetFps;
    private static long lastAutoSaveTime;
    public static int listCountJ;
    private static String keyAnimations;
    private static String keyOptionEnabled;
    public static int maxAttempts;
    private static String keyBlockSettings;
    public static int listCountL;
    public static int scrollRowQ;
    private static String keyFancyFonts;
    private static AutoBattle autoBattle;

    static {
        // Must run first, because every RMS lookup below uses the key fields and they are read
        // only after this call.
        initStrings();
        targetFps = 35;
        instance = new AutoPlayer();
        debugEnabled = false;
        itemRegistry = new AutoAttack();
        craftTable = new AutoHunt();
        fightState = new MarkPositionTask();
        effectTable = new NearbyPlayerTask();
        keepAliveFlag = false;
        activeLevels = new int[0];
        listSelectionIndex = 0;
        statusLine = null;
        lastCheckTime = 0L;
        accountNames = new SyncVector();
        autoConnect = true;
        listCountJ = 0;
        // Only a stored value of exactly 1 turns this flag on; any other result leaves it false.
        debugMode = RMS.readInt(keyDebugMode) == 1;
        retryCount = 0;
        itemIds = new SyncVector[200];
        cachedBuffers = new SyncVector[200];
        listCountL = 0;
        pageCounter = 0;
        lastPickedIndex = -1;
        lastAnimTime = 0L;
        itemIds2 = new SyncVector();
        inputBlocked = false;
        cleanupDone = false;
        // Assigns mode and paused together: paused becomes true only when loadMode returns a value
        // greater than 0.
        paused = (mode = AutoPlayer.loadMode()) > 0;
        selectedSkillDs = -1;
        hasBonus = RMS.readInt(keyHasBonus) == 1;
        blockIds = new short[120];
        blockedIds = new short[120];
        phase = 0;
        alertShown2 = false;
        combatCheckStart = 0L;
        idleAtStart = 0;
        combatStart = 0L;
        comboCounter = 0;
        connected = false;
        pathCache = new int[]{-1, -1, -1, -1, -1};
        selectedIndexW = -1;
        pendingConnect = false;
        defaultCapacity = 100;
        inputDelayMs = 25L;
        elapsedRunTime = 1500L;
        autoFlagB = RMS.readInt(keyAutoFlagB) == 1;
        defaultSlot = new AutoMove();
        active = false;
        maxVisibleRows = 8;
        tooltipsOn = RMS.readInt(keyTooltips) == 1;
        debugOverlay = RMS.readInt(keyDebugOverlay) == 1;
        targetTask = new TargetTask();
        logEnabled = false;
        lastResultCode = 0;
        playerName = "";
        stopped = false;
        activeSprites = new SyncVector();
        activeBots = new SyncVector();
        lastAdjustTime = 0L;
        optionEnabled = RMS.readInt(keyOptionEnabled) == 1;
        // The key is read twice; a -1 result and any value other than 1 both leave animations off.
        animationsOn = RMS.readInt(keyAnimations) == -1 ? false : RMS.readInt(keyAnimations) == 1;
        autoRefreshLevel = 0;
        flagV = RMS.readInt(keyFlagV) == 1;
        hpThreshold = 7;
        fallbackSlot = 5;
        focusedSlotD = -1;
        idleTimeMs = 0L;
        lastAutoSaveTime = 0L;
        pendingStart = false;
        dayOfMonthMarker = 0L;
        focusedIndexE = 0;
        lastSyncTime = 50L;
        lastSaveTime = 200L;
        battleScreen = new TimedEventScreen();
        fieldScreen = new AutoCombatTask();
        focusedObject = new ItemCollector();
        controller = new WaitTask();
        debugOn = RMS.readInt(keyDebugOn) == 1;
        homeTarget = new RoutineTask();
        timerManager = new AutoRestock();
        autoTravel = new AutoTravel();
        autoHealEnabled = false;
        focusedPanelF = -1;
        focusedItemG = -1;
        chatEnabled = false;
        selectedSlotH = -1;
        focusedColumnI = -1;
        autoEnabled = false;
        gridColumnsJ = -1;
        clickX = -1;
        clickY = -1;
        maxAttempts = 1;
        blockItemId = 0;
        attemptCount = 0;
        lastActionTime2 = 0L;
        lastAlertTime = 0L;
        paused2 = false;
        scrollRowP = 0;
        scrollRowQ = 0;
        buttonIndexR = 0;
        busy = false;
        alertShown3 = false;
        quietStartHour = -1;
        quietStartMinute = 0;
        quietEndHour = -1;
        quietEndMinute = 0;
        options = new ItemCollectTask();
        battleState = new ScoreWatchTask();
        mapState = new MapState();
        maxLevelW = 0;
        introShown = true;
        timeoutMs = 50L;
        fancyFonts = RMS.readInt(keyFancyFonts) == 1;
        exiting = false;
        pendingActionY = 0;
        lastFrameTime = 0L;
        lastTickTimeO = 0L;
        idleSince = 0L;
        // The new object is not stored, so only its constructor's effects matter here.
        new StartupTask();
        hudTick = 0;
        activeRequests = 0;
        frameCounter = 0L;
        // Account record layout: a UTF status line, where an empty string means none, then a
        // signed byte count, then that many UTF names. A negative count skips the loop. If reading
        // fails partway, the exception is swallowed and any names already added stay in
        // accountNames.
        if (RMS.readBytes(accountSaveKey) != null) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(RMS.readBytes(accountSaveKey));
                DataInputStream dataStream;
                if ((statusLine = (dataStream = new DataInputStream(byteStream)).readUTF()).equals("")) {
                    statusLine = null;
                }
                byte count = dataStream.readByte();
                for (byte i = 0; i < count; ++i) {
                    accountNames.addElement(dataStream.readUTF());
                }
                dataStream.close();
                byteStream.close();
            } catch (Exception exception) {
            }
        }
        AutoPlayer.loadSettings();
        AutoPlayer.loadFlags();
        int n;
        // Every id slot starts as -1 (free) before any other code looks up or registers ids.
        for (n = 0; n < blockedIds.length; ++n) {
            blockedIds[n] = -1;
        }
        for (n = 0; n < blockIds.length; ++n) {
            blockIds[n] = -1;
        }
        // Both arrays are filled in the same pass because they share the length 200.
        for (n = 0; n < itemIds.length; ++n) {
            itemIds[n] = new SyncVector();
            cachedBuffers[n] = new SyncVector();
        }
        // A value that is not a number throws inside the try and is ignored, so the 1500 default
        // stays.
        if (RMS.readString(keyPollDelay) != null) {
            try {
                elapsedRunTime = Long.parseLong(RMS.readString(keyPollDelay));
            } catch (Exception exception) {
            }
        }
        // For example, a stored 3000 becomes 1500, and the default text is written back so the old
        // value is not read again.
        if (elapsedRunTime == 3000L || elapsedRunTime == 2000L || elapsedRunTime == 200L) {
            elapsedRunTime = 1500L;
            RMS.writeString(keyPollDelay, defaultPollText);
        }
        if (RMS.readString(keyTargetFps) != null) {
            try {
                targetFps = Integer.parseInt(RMS.readString(keyTargetFps));
            } catch (Exception exception) {
            }
        }
        // The corrected value is written back as text, matching how the key is read.
        if (targetFps == 45 || targetFps == 40) {
            targetFps = 35;
            RMS.writeString(keyTargetFps, "35");
        }
        if (RMS.readString(keyRefreshLevel) != null) {
            try {
                autoRefreshLevel = Integer.parseInt(RMS.readString(keyRefreshLevel));
            } catch (Exception exception) {
            }
        }
        if (RMS.readString(keySyncTime) != null) {
            try {
                lastSyncTime = Long.parseLong(RMS.readString(keySyncTime));
            } catch (Exception exception) {
            }
        }
        if (RMS.readString(keySaveTime) != null) {
            try {
                lastSaveTime = Long.parseLong(RMS.readString(keySaveTime));
            } catch (Exception exception) {
            }
        }
        if (RMS.readString(keyTimeoutMs) != null) {
            try {
                timeoutMs = Long.parseLong(RMS.readString(keyTimeoutMs));
            } catch (Exception exception) {
            }
        }
        if (RMS.readString(keyMaxLevel) != null) {
            try {
                maxLevelW = Integer.parseInt(RMS.readString(keyMaxLevel));
            } catch (Exception exception) {
            }
        }
        // For example, a stored phase of 5 fails the range test, so phase becomes 0 and 0 is
        // persisted.
        if ((n = RMS.readInt(keyPhase)) >= 0 && n <= 3) {
            phase = n;
        } else {
            phase = 0;
            RMS.writeInt(keyPhase, 0);
        }
        // Main format: at least 12 fields with the header tag first, six integers in fields 1..6
        // and five booleans in fields 7..11, each true only when equal to keyValueTrue. A shorter
        // record or a different header is skipped silently. The fallback record is not tried in
        // that case, because the else-if checks only whether the main key exists.
        if (RMS.readString(keyBlockSettings) != null) {
            String[] parts = AutoPlayer.splitString(RMS.readString(keyBlockSettings), ";");
            try {
                if (parts.length >= 12 && parts[0].equals(AutoPlayer.keyHeaderTag)) {
                    OptionsForm.loadOptions(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
                            Integer.parseInt(parts[6]), parts[7].equals(keyValueTrue),
                            parts[8].equals(keyValueTrue), parts[9].equals(keyValueTrue),
                            parts[10].equals(keyValueTrue), parts[11].equals(keyValueTrue));
                }
            } catch (Exception exception) {
            }
        } else if (RMS.readString(keyLayoutFallback) != null) {
            // Headerless format: fields 0..3 are assigned directly, and loadOptions runs only when
            // 11 or more fields exist. With fewer than 4 fields the index error is caught, and
            // assignments made before it stay.
            String[] parts = AutoPlayer.splitString(RMS.readString(keyLayoutFallback), ";");
            try {
                OptionsForm.maxPages = Integer.parseInt(parts[0]);
                OptionsForm.pageLimit = Integer.parseInt(parts[1]);
                OptionsForm.preloadCount = Integer.parseInt(parts[2]);
                OptionsForm.retryCount = Integer.parseInt(parts[3]);
                if (parts.length >= 11) {
                    OptionsForm.loadOptions(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                            Integer.parseInt(parts[5]), parts[6].equals(keyValueTrue),
                            parts[7].equals(keyValueTrue), parts[8].equals(keyValueTrue),
                            parts[9].equals(keyValueTrue), parts[10].equals(keyValueTrue));
                }
            } catch (Exception exception) {
            }
        } else {
            // Neither record is stored, so the page size defaults to 72 by 22.
            OptionsForm.pageWidth = 72;
            OptionsForm.pageHeight = 22;
        }
        // These loaders run after the option records above, each reading its own stored settings.
        AutoPlayer.loadSlotData();
        SettingsForm7.loadSettings();
        SettingsStore2.load();
        SettingsStore.load();
        OptionsForm2.load();
        GameSettings.loadSettings();
        SettingsForm6.loadDefaults();
        LayoutSettings.load();
        // Record layout: "1" in field 0 marks connected, and the following fields fill pathCache
        // in order. The loop stops at whichever runs out first. For example, "1;4;7" gives
        // connected true and pathCache {4, 7, -1, -1, -1}.
        if (RMS.readString(keyPathCache) != null) {
            try {
                String[] str2;
                connected = (str2 = AutoPlayer.splitString(RMS.readString(keyPathCache),
                        ";"))[0].equals("1");
                for (n = 0; n < pathCache.length && n + 1 < str2.length; ++n) {
                    pathCache[n] = Integer.parseInt(str2[n + 1]);
                }
            } catch (Exception exception) {
            }
        }
        autoHealEnabled = RMS.readInt(AutoPlayer.keyAutoHeal) == 1;
        SettingsForm2.loadSettings();
        AutoPlayer.loadSettings2();
        autoBattle = new AutoBattle();
        inventory = new RetreatState();
        chatView = new IdleState();
        try {
            String str;
            // Field 0 is not read, and autoEnabled is forced false whenever the record exists.
            // Each later field is optional. A non-numeric field throws and stops parsing there,
            // while fields already parsed keep their values.
            if ((str = RMS.readString(keyLayoutA)) != null && str.length() > 0) {
                String[] parts = AutoPlayer.splitString(str, ";");
                autoEnabled = false;
                if (parts.length > 1) {
                    gridColumnsJ = Integer.parseInt(parts[1]);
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
                    blockItemId = Integer.parseInt(parts[5]);
                }
            }
        } catch (Exception exception) {
        }
        try {
            String str;
            // Up to three integers, in the order scrollRowP, scrollRowQ, buttonIndexR; missing
            // trailing fields keep their defaults of 0.
            if ((str = RMS.readString(keyScrollRows)) != null && str.length() > 0) {
                String[] parts;
                if ((parts = AutoPlayer.splitString(str, ";")).length > 0) {
                    scrollRowP = Integer.parseInt(parts[0]);
                }
                if (parts.length > 1) {
                    scrollRowQ = Integer.parseInt(parts[1]);
                }
                if (parts.length > 2) {
                    buttonIndexR = Integer.parseInt(parts[2]);
                }
            }
        } catch (Exception exception) {
        }
        try {
            String str;
            // Four fields, in the order start hour, start minute, end hour, end minute. Missing
            // fields keep -1 for the hours and 0 for the minutes.
            if ((str = RMS.readString(keyQuietHours)) != null && str.length() > 0) {
                String[] parts;
                if ((parts = AutoPlayer.splitString(str, ";")).length > 0) {
                    quietStartHour = Integer.parseInt(parts[0]);
                }
                if (parts.length > 1) {
                    quietStartMinute = Integer.parseInt(parts[1]);
                }
                if (parts.length > 2) {
                    quietEndHour = Integer.parseInt(parts[2]);
                }
                if (parts.length > 3) {
                    quietEndMinute = Integer.parseInt(parts[3]);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears every entry equal to id, not only the first one, so duplicates are all freed.
     */
    public static void unregisterSlotE(short id) {
        for (int i = 0; i < blockedIds.length; ++i) {
            if (blockedIds[i] != id) continue;
            blockedIds[i] = -1;
        }
    }

    /**
     * The text gets chatPrefix in front and is shown as a bubble attached to the player, with a 0
     * argument.
     */
    public static void sendChat(String text) {
        MessageBubble.show(chatPrefix + text, 0, Player.getInstance());
    }

    /**
     * Same scan as unregisterSlotE, applied to blockIds.
     */
    public static void unregisterSlotD(short id) {
        for (int i = 0; i < blockIds.length; ++i) {
            if (blockIds[i] != id) continue;
            blockIds[i] = -1;
        }
    }

    /**
     * Null-safe: a null sprite or a null frameInfo gives false, and only a frame kind of 13 gives
     * true.
     */
    public static boolean isTurnStarted(MapSprite sprite) {
        if (sprite != null && sprite.frameInfo != null && sprite.frameInfo.kind == 13) {
            return true;
        }
        return false;
    }

    /**
     * The result is exactly what AuthClient.login returns for the text.
     */
    public static boolean isValidName(String text) {
        return AuthClient.login(text);
    }

    /**
     * Replaces whatever is currently shown on the midlet's display with a new ModeForm.
     */
    private static void showStartScreen() {
        Display display = Display.getDisplay(GameMidlet.instance);
        display.setCurrent(new ModeForm());
    }

    // Sums the units of the given level and, when enough matching pending units are held, sends them off
    private static void countMatchingItems(int armorTier, int mode) {
        // collected keeps each qualifying unit for later sending, needed sums their UnitStats
        // armor for the capacity check, and total counts how many pending units the batch
        // requires.
        SyncVector collected = new SyncVector();
        int total = 0;
        int needed = 0;
        // A unit qualifies only when its level equals armorTier and isTargetInRange accepts it.
        for (int i = 0; i < Player.getInstance().units.length; ++i) {
            Unit unit;
            if ((unit = Player.getInstance().units[i]) != null && unit.level == armorTier
                    && isTargetInRange(unit)) {
                collected.addElement(unit);
                needed += new UnitStats(unit).armor;
                // Fixed requirements for tiers 11 to 15. At tier 15 they also depend on mode 7 or
                // 8. For example, at tier 14, two basic units and one headquarters give a total of
                // 2 + 2 + 7 = 11.
                if (armorTier == 15) {
                    if (unit.isBasic() && mode == 7) {
                        total += 4;
                    } else if (unit.isFarm() && mode == 7) {
                        total += 5;
                    } else if (unit.isHeadquarters() && mode == 8) {
                        total += 4;
                    }
                }
                if (armorTier == 14) {
                    if (unit.isBasic()) {
                        total += 2;
                    } else if (unit.isFarm()) {
                        total += 3;
                    } else if (unit.isHeadquarters()) {
                        total += 7;
                    }
                }
                if (armorTier == 13) {
                    if (unit.isBasic()) {
                        total += 1;
                    } else if (unit.isFarm()) {
                        total += 2;
                    } else if (unit.isHeadquarters()) {
                        total += 5;
                    }
                }
                if (armorTier == 12) {
                    if (unit.isBasic()) {
                        total += 1;
                    } else if (unit.isFarm()) {
                        total += 2;
                    } else if (unit.isHeadquarters()) {
                        total += 4;
                    }
                }
                if (armorTier == 11) {
                    if (unit.isBasic()) {
                        total += 1;
                    } else if (unit.isFarm()) {
                        total += 2;
                    } else if (unit.isHeadquarters()) {
                        total += 5;
                    }
                }
                // This chain is separate from the fixed tier checks above. If a GameConfig value
                // equals one of the tiers 11 to 15, a single unit adds to total twice.
                if (armorTier == GameConfig.getInstance().gridY - 1) {
                    if (unit.isHeadquarters()) {
                        int n = GameConfig.getInstance().flagA;
                        total++;
                    } else if (unit.isFarm()) {
                        total += GameConfig.getInstance().gridX;
                    } else if (unit.isBasic()) {
                        total += GameConfig.getInstance().basicBonus;
                    }
                } else if (armorTier == GameConfig.getInstance().maxMp + 1) {
                    // For a basic unit this adds levelCap - 10; a headquarters or farm adds gridX
                    // - 1; any other unit adds nothing.
                    if (!unit.isHeadquarters() && !unit.isFarm()) {
                        if (unit.isBasic()) {
                            total += GameConfig.getInstance().levelCap - 10;
                        }
                    } else {
                        total += GameConfig.getInstance().gridX - 1;
                    }
                } else if (armorTier == GameConfig.getInstance().defense) {
                    // When mode equals the configured speed, a headquarters or farm adds 1 and a
                    // basic unit adds gridX. Otherwise the usual per-kind values below apply.
                    if (mode == GameConfig.getInstance().speed) {
                        if (!unit.isHeadquarters() && !unit.isFarm()) {
                            if (unit.isBasic()) {
                                total += GameConfig.getInstance().gridX;
                            }
                        } else {
                            int n = GameConfig.getInstance().flagA;
                            total++;
                        }
                    } else if (unit.isHeadquarters()) {
                        total += GameConfig.getInstance().gridX;
                    } else if (unit.isFarm()) {
                        total += GameConfig.getInstance().levelCap - 10;
                    } else if (unit.isBasic()) {
                        total += GameConfig.getInstance().defense;
                    }
                }
            }
        }
        // have counts pending units of category 26 whose type id equals mode, which is the pool
        // the batch draws from.
        int have = 0;
        for (int j = 0; j < Player.getInstance().pendingUnits.length; ++j) {
            Unit unit2;
            if ((unit2 = Player.getInstance().pendingUnits[j]) != null && unit2.type.category == 26 && unit2.type.id == mode) {
                have++;
            }
        }
        // All three conditions must hold. If any fails, including a total of 0, the else branch
        // runs mergeInventory instead.
        if (total > 0 && have >= total && needed <= Player.getInstance().capacity) {
            // Before sending, the code looks for a pending unit of type 37, then one of type 35.
            // If neither exists, it requests one, waits on the signal and 100 ms, and searches for
            // type 35 again.
            if (GameState2.hasFlag(GameState2.modeX)) {
                Unit target = null;
                for (int k = 0; k < Player.getInstance().pendingUnits.length; ++k) {
                    Unit unit3;
                    if ((unit3 = Player.getInstance().pendingUnits[k]) != null && unit3.type.id == 37) {
                        target = unit3;
                        break;
                    }
                }
                if (target == null) {
                    for (int l = 0; l < Player.getInstance().pendingUnits.length; ++l) {
                        Unit unit4;
                        if ((unit4 = Player.getInstance().pendingUnits[l]) != null && unit4.type.id == 35) {
                            target = unit4;
                            break;
                        }
                    }
                }
                if (target == null) {
                    GameState.setState(4, 0, 0);
                    MessageSender.getInstance().sendByteAndShort(9, 6, 1);
                    ThreadSignal.waitWithFlag();
                    GameManager.sleepQuietly(100L);
                    for (int i = 0; i < Player.getInstance().pendingUnits.length; ++i) {
                        Unit unit5;
                        if ((unit5 = Player.getInstance().pendingUnits[i]) != null && unit5.type.id == 35) {
                            target = unit5;
                            break;
                        }
                    }
                }
                if (target != null) {
                    // Sends the found unit's cost with 5, then waits 2000 ms through ThreadGate
                    // before the sending loop.
                    MessageSender.getInstance().sendBytePairB(target.cost, 5);
                    ThreadGate.waitForMillis(2000L);
                }
            }
            // This branch is reached only when the checks above passed; if the flag is off, the
            // method ends without sending anything.
            if (GameState2.isFlagOn(GameState2.modeX)) {
                for (int i1 = 0; i1 < collected.size(); ++i1) {
                    Unit shipItem = (Unit) collected.elementAt(i1);
                    UnitStats stats;
                    // For each collected unit: attack is the amount to reach, armor is checked
                    // against capacity, and cost is the percentage threshold. pct adds up
                    // unitCounts for every matching pending unit.
                    int need = (stats = new UnitStats(shipItem)).attack;
                    int armor = stats.armor;
                    int armor2 = stats.cost;
                    int pct = 0;
                    for (int i2 = 0; i2 < Player.getInstance().pendingUnits.length; ++i2) {
                        Unit item2;
                        if ((item2 = Player.getInstance().pendingUnits[i2]) != null && item2.type.category == 26 && item2.type.id == mode) {
                            pct += GameState.unitCounts[item2.type.id];
                        }
                    }
                    // The percentage uses integer division before the cast, so pct 7 with need 20
                    // gives 700 / 20 = 35, which is then compared with the cost. The need > 0 test
                    // prevents division by zero.
                    if (need > 0 && (float) (pct * 100 / need) >= armor2 && armor <= Player.getInstance().capacity) {
                        GameState.selectedTarget = shipItem.cost;
                        autoMatching = true;
                        MessageSender.getInstance().sendCodeByte(shipItem.cost);
                        Unit slotUnit;
                        // Continues only when the lock wait succeeds and focusedSlotD holds a
                        // valid slot with a unit in it. focusedSlotD is reset to -1 so the slot is
                        // used only once.
                        if (ThreadSignal.waitAltLock() && focusedSlotD >= 0 && (slotUnit = Player.getInstance().pendingUnits[focusedSlotD]) != null) {
                            focusedSlotD = -1;
                            GameState.setState(6, 0, 0);
                            ThreadSignal.waitShort();
                            GameState.selectedUnit = slotUnit;
                            // The unit's cost serves as its index in pendingUnits, so the selected
                            // unit is removed from the pool before the batch is built.
                            Player.getInstance().pendingUnits[slotUnit.cost] = null;
                            // Holds at most 18 units. The loop stops once the running percentage
                            // reaches the threshold or the array is full at n = 17. For example,
                            // with need 20, counts of 5 each and a threshold of 50, the sums 5 and
                            // 10 give 25 and 50, so it stops after two units.
                            GameState.pendingArray = new Unit[18];
                            int n = 0;
                            int sum = 0;
                            float f = 0.0F;
                            for (int i2 = 0; i2 < Player.getInstance().pendingUnits.length; ++i2) {
                                Unit itemI2;
                                if ((itemI2 = Player.getInstance().pendingUnits[i2]) != null && itemI2.type.category == 26 && itemI2.type.id == mode) {
                                    GameState.selectedTarget = itemI2.cost;
                                    GameState.pendingArray[n] = itemI2;
                                    Player.getInstance().pendingUnits[i2] = null;
                                    // Each chosen unit is removed from pendingUnits as it is
                                    // added. f takes the integer percentage, so fractions are
                                    // dropped before the comparison.
                                    if ((f = (sum += GameState.unitCounts[itemI2.type.id]) * 100 / need) >= armor2 || n >= 17) {
                                        break;
                                    }
                                    ++n;
                                }
                            }
                            // f stays 0 unless at least one matching unit was taken with a
                            // positive count, and in that case no list is sent.
                            if (f > 0.0F) {
                                GameManager.sleepQuietly(1000L);
                                MessageSender.getInstance().sendUnitListFlag(GameState.selectedUnit, GameState.pendingArray, false);
                                if (ThreadSignal.waitAltLock()) {
                                    GameManager.sleepQuietly(1000L);
                                }
                            }
                            if (GameState.isBusy()) {
                                GameState.getScreen().refresh();
                            }
                            Unit unit6;
                            // If the slot at the selected unit's cost index is filled again, that
                            // unit is sent. A failed lock wait then exits the whole method rather
                            // than moving to the next unit.
                            if ((unit6 = Player.getInstance().pendingUnits[slotUnit.cost]) != null) {
                                GameState.selectedTarget = unit6.cost;
                                MessageSender.getInstance().sendByteCodeG(unit6.cost);
                                if (!ThreadSignal.waitAltLock()) {
                                    return;
                                }
                                GameManager.sleepQuietly(1000L);
                            }
                            // On the success path, the loop moves to the next collected unit.
                            continue;
                        }
                        // This runs when the unit passed the percentage check but no slot was
                        // selected. Any pending focusedSlotD is used only if its unit has the same
                        // type, and the method then ends.
                        if (focusedSlotD >= 0) {
                            Unit itemP = Player.getInstance().pendingUnits[focusedSlotD];
                            focusedSlotD = -1;
                            if (itemP != null && itemP.type.id == shipItem.type.id) {
                                MessageSender.getInstance().sendByteCodeG(itemP.cost);
                                ThreadSignal.waitShort();
                            }
                        }
                        return;
                    }
                }
                return;
            }
        } else {
            // Reached when total is 0, when too few matching pending units are held, or when
            // needed exceeds capacity.
            AutoPlayer.mergeInventory(mode, false);
        }
    }
}

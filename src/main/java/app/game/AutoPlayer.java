package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Almost all state here is static, so every AutoPlayer instance and every thread running one reads
 * and writes the same fields. Only lastNotifyTime and lastActionTime belong to a single object. No
 * field has an initializer, so numbers start at 0, booleans at false and references at null until
 * something assigns them.
 */
public class AutoPlayer implements Runnable
{
	/**
	 * The encodedStringNNN fields and the named message and key strings are all null until
	 * assigned. Any code that concatenates one of them before then gets the text "null" instead of
	 * failing.
	 */
	private static String encodedString001;
	private static String encodedString002;
	private static String encodedString003;
	private static String encodedString004;
	private static String encodedString005;
	private static String encodedString006;
	private static String encodedString007;
	private static String encodedString008;
	public static boolean optionEnabled;
	private static String encodedString009;
	private static String encodedString010;
	private static String encodedString011;
	public static int stepCount;
	private static String cuCommandMessage;
	private static String encodedString013;
	public static int retryCount;
	public static int mode;
	private static String createSessionMessage;
	public static int chatDelay;
	public static int actionHour;
	private static String encodedString015;
	/**
	 * Package-private fields like this one can be read and written by any class in app.game, not
	 * just this one.
	 */
	static long startTime;
	public static LevelAdvanceTask cmdRunnableA;
	private static String encodedString016;
	private static String encodedString017;
	private static String encodedString018;
	private static String encodedString019;
	public static int endMinute;
	private static String encodedString020;
	public static boolean actionEnabled;
	private static String encodedString021;
	private static long lastUpdateTime;
	private static String encodedString022;
	private static String encodedString023;
	private static String encodedString024;
	private static String encodedString025;
	public static int autoMode;
	private static String encodedString026;
	private static String encodedString027;
	private static String auCommand;
	private static String encodedString029;
	public static int xValue;
	public static int tickInterval;
	private static String encodedString030;
	public static int delayTime;
	public static long lastTickTime;
	private static String encodedString031;
	private static long lastResetTime;
	private static int bufferIndex;
	private static String dropLogFormat;
	public static GuardTask newGameState;
	private static boolean stateChanged;
	private static String encodedString033;
	static long idleTicks;
	private static String encodedString034;
	public static boolean featureActive;
	public static int rangeLimit;
	private static String encodedString035;
	private static String encodedString036;
	private static String encodedString037;
	private static String encodedString038;
	private static String encodedString039;
	private static String encodedString040;
	private static String encodedString041;
	public static int dropCount;
	private static String dungeonToggleMessage;
	public static boolean toggleState;
	private static String encodedString043;
	private static String modeStorageKey;
	public static boolean checkEnabled;
	private static String encodedString045;
	private static int autoHealLevel;
	private static String encodedString046;
	private static String emptyStatusSuffix;
	private static String encodedString048;
	private static String encodedString049;
	private static String encodedString050;
	private static String encodedString051;
	private static String clearMessage;
	private static String ckCommandMessage;
	public static boolean autoSaveEnabled;
	public static int endHour;
	private static String dungeonBlockedMessage;
	private static String encodedString055;
	private static String encodedString056;
	private static String encodedString057;
	private static String bcCommandMessage;
	private static String encodedString059;
	private static String encodedString060;
	private static String encodedString061;
	private static String bInactiveMessage;
	private static int startIndex;
	private static String chatSuffix;
	private static String encodedString064;
	public static int sLevel;
	private static String encodedString065;
	private static String bCommandA;
	public static int attemptCount;
	private static String encodedString067;
	private static String bagLogFormat;
	private static String bToggleKey;
	public static int actionDay;
	private static String encodedString070;
	/**
	 * A public static array is shared by reference, so any class that writes an element changes it
	 * for every reader. Because the array reference is not volatile, a new array assigned on one
	 * thread may not be seen on another.
	 */
	public static short[] blockedIds2;
	private static boolean busy;
	private static String bUToggleKey;
	public static int bestTick;
	private static String encodedString072;
	private static String encodedString073;
	private static String encodedString074;
	private static String encodedString075;
	private static String encodedString076;
	private static String cmdRunnableB;
	private static String encodedString078;
	private static String encodedString079;
	public static boolean autoCollect;
	private static String dMessagePrefix;
	private static String encodedString081;
	private static String encodedString082;
	private static String bcBothMessage;
	private static String encodedString084;
	private static String cnMessage;
	private static String encodedString086;
	private static String encodedString087;
	private static String dayStartMessage;
	private static String encodedString089;
	public static boolean paused;
	/**
	 * This is the only Thread field in the class. Starting a second thread with a Runnable from
	 * this class would run against the same static state.
	 */
	private static Thread loopThread;
	private static String encodedString090;
	private static String encodedString091;
	private static String encodedString092;
	public static long lastPollTime;
	public static SyncVector[] commandTables;
	private static String encodedString093;
	private static String encodedString094;
	private static String encodedString095;
	private static String cmdWorkMessage;
	/**
	 * Because active is volatile, a write on one thread is seen by the next read on any other
	 * thread. A read followed by a write is still not atomic, so two threads flipping it at the
	 * same time can lose an update.
	 */
	public static volatile boolean active;
	private static String encodedString097;
	private static String encodedString098;
	private static String encodedString099;
	private static String encodedString100;
	private static String encodedString101;
	private static String encodedString102;
	static boolean restartPending;
	private static String eCommandMessage;
	private static int actionIndex;
	private static String encodedString104;
	private static String encodedString105;
	private static String chatOffMessage;
	private static String encodedString107;
	static long lastBagRequestTime;
	private static String encodedString108;
	private static String encodedString109;
	public static short[] blockedIds;
	public static StageState activeEntity;
	private static String encodedString110;
	private static String encodedString111;
	private static String encodedString112;
	private static String encodedString113;
	public static ItemCheckTask activeSession2;
	private static String eToggleCommand;
	private static String encodedString115;
	private static String encodedString116;
	private static String encodedString117;
	/**
	 * running is volatile for the same visibility reason as active. It is private, so only code
	 * inside AutoPlayer can change it.
	 */
	private static volatile boolean running;
	private static String encodedString118;
	private static String encodedString119;
	private static String encodedString120;
	public static int speedLevel;
	public static int maxPages;
	private static String encodedString121;
	private static String encodedString122;
	public static String playerName2;
	private static String encodedString123;
	private static String encodedString124;
	private static String encodedString125;
	private static String encodedString126;
	private static String encodedString127;
	public static int itemIndex;
	private static String encodedString128;
	public static int targetPage;
	private static String encodedString129;
	private static String bkMessage;
	private static String encodedString131;
	private static String encodedString132;
	private static String aeCommandKey;
	/**
	 * This is an instance field, unlike the static timestamps around it. Each AutoPlayer object
	 * keeps its own value, starting at 0.
	 */
	private long lastNotifyTime;
	private static String encodedString134;
	private static String nlMessage;
	private static String cxCommandMessage;
	private static AutoAttackState focusTarget;
	private static String encodedString135;
	public static boolean autoBattle;
	private static String fCommandKey;
	private static String typeTwoMessage;
	private static String gmCommandKey;
	/**
	 * This holds a reference to one AutoPlayer and is null until assigned. Its instance fields,
	 * lastNotifyTime and lastActionTime, are the only per-object state reached through it.
	 */
	public static AutoPlayer instance;
	private static String gmValueMessage;
	private static String optionsKey;
	private static String cbCommandKey;
	private static boolean pendingReset;
	private static String encodedString136;
	private static String stopQuietKey;
	private static String timeZoneId;
	private static LevelTask2 activeSession;
	private static String encodedString137;
	private static String kMessage;
	private static String encodedString138;
	private static String noCountMessage;
	private static String encodedString139;
	private static String cMessage;
	private static String encodedString140;
	private static String sTimedCommand;
	private static String toggleNCommand;
	public static boolean updatePending;
	private static String resetBDMessage;
	private static String encodedString141;
	public static CombatTask tradeState;
	/**
	 * intScratch is a public static array shared by every caller. Two threads using it at once
	 * would overwrite each other's values.
	 */
	public static int[] intScratch;
	public static boolean initDone;
	private static SpotTask gameOverScreen;
	private static String encodedString142;
	private static String encodedString143;
	public static int stageIndex;
	public static AutoPlayer2 currentScreen;
	private static String fCommandMessage;
	private static String aFScreenCommand;
	private static String modeFlagKey;
	private static String enabledMessage;
	private static String encodedString144;
	private static String cmCountMessage;
	private static String connectorMessage;
	private static String encodedString145;
	private static String fromMessage;
	private static String dungeonStateMessage;
	private static String cmCountSetMessage;
	private static String timeSuffix;
	public static int eventCode;
	public static int actionDayA;
	public static int targetX;
	private static long lastLoopTick;
	private static SyncVector cachedSlot;
	private static String crStateMessage;
	public static SyncVector[] itemLists;
	private static String encodedString146;
	private static String encodedString147;
	private static boolean autoRepair;
	private static String encodedString148;
	private static String encodedString149;
	private static String encodedString150;
	private static String encodedString151;
	private static String encodedString152;
	private static int dropCount2;
	private static String encodedString153;
	private static String encodedString154;
	public static int queueSize;
	private static SyncVector blockedItems;
	public static boolean filterEnabled;
	private static String encodedString155;
	private static int startEmptySlots;
	private static String encodedString156;
	private static String encodedString157;
	/**
	 * Being volatile makes reads and writes of this 64-bit long atomic. Java only guarantees that
	 * for long and double fields that are volatile. The non-volatile long timestamps in this class
	 * carry no such guarantee when they are shared across threads.
	 */
	private static volatile long lastMoveTime;
	private static String encodedString158;
	private static String encodedString159;
	public static int colorScheme;
	private static String encodedString160;
	private static String encodedString161;
	private static String encodedString162;
	public static int minHealth;
	private static String encodedString163;
	private static String encodedString164;
	private static String encodedString165;
	private static String optionsStoreKey;
	private static String encodedString166;
	private static String encodedString167;
	private static String encodedString168;
	private static String countSuffix;
	private static boolean syncEnabled;
	private static int cycleCount;
	private static String encodedString169;
	private static String encodedString170;
	private static String encodedString171;
	private static String encodedString172;
	private static String encodedString173;
	private static String encodedString174;
	private static String encodedString175;
	public static int jobIndex;
	private static String encodedString176;
	private static String encodedString177;
	private static String encodedString178;
	public static int clickX;
	public static int[] dropSlots;
	private static String encodedString179;
	private static String encodedString180;
	private static String encodedString181;
	private static String encodedString182;
	private static String waitMessage;
	private static String encodedString183;
	public static boolean autoFight;
	private static String encodedString184;
	private static String encodedString185;
	private static String encodedString186;
	private static String encodedString187;
	public static boolean alertEnabled;
	public static boolean scheduleEnabled;
	private static String encodedString188;
	/**
	 * leaveRequested is volatile, so a flag set by one thread is seen by a thread polling it in a
	 * loop without any lock.
	 */
	public static volatile boolean leaveRequested;
	private static String encodedString189;
	private static String encodedString190;
	private static String encodedString191;
	private static String encodedString192;
	private static String encodedString193;
	private static String encodedString194;
	private static String encodedString195;
	private static String idleMessage;
	private static String encodedString196;
	private static String encodedString197;
	private static String encodedString198;
	private static String encodedString199;
	private static long lastCheckTime;
	private static String encodedString200;
	public static int offsetX;
	private static String encodedString201;
	private static SyncVector deadUnits;
	public static int mapX;
	private static String encodedString202;
	private static String encodedString203;
	public static boolean autoJoin;
	// Settings read by the tasks, the screen and the menus.
	public static boolean useOverrideSlot;
	public static int overrideSlot;
	public static boolean smartTargeting;
	public static boolean useInvite;
	public static boolean focusTargetEnabled;
	public static int pathMode;
	public static boolean bonusActive;
	public static int bonusValue;
	private static String encodedString204;
	private static String encodedString205;
	private static String encodedString206;
	private static long lastScanTime;
	private static String encodedString207;
	private static String encodedString208;
	public static boolean retryEnabled;
	private static String encodedString209;
	private static RefillTask refillTask;
	private static String encodedString210;
	private static String encodedString211;
	private static String encodedString212;
	private static String encodedString213;
	private static String encodedString214;
	private static int emptySlots;
	private static String encodedString215;
	private static String levelMessagePrefix;
	public static boolean holdEnabled;
	/**
	 * interruptRequested is volatile for the same reason as leaveRequested. It is a plain flag and
	 * is separate from Thread.interrupt, so setting one does not set the other.
	 */
	public static volatile boolean interruptRequested;
	private static String encodedString216;
	private static String encodedString217;
	private static int failCount;
	private static String encodedString218;
	private static String encodedString219;
	private static String encodedString220;
	private static long dayStartTime;
	private static String encodedString221;
	private static String encodedString222;
	/**
	 * Being volatile makes each read and write of modeLevel visible across threads. An increment
	 * such as modeLevel++ is still a separate read and write and is not atomic.
	 */
	public static volatile int modeLevel;
	public static boolean moveToTargetEnabled;
	private static String encodedString223;
	public static boolean continueEnabled;
	private static long lastRoomCheck;
	private static String encodedString224;
	private static String encodedString225;
	private static String encodedString226;
	private static String encodedString227;
	private static String encodedString228;
	private static String encodedString229;
	private static String encodedString230;
	public static long elapsedTime;
	private static String encodedString231;
	private static String encodedString232;
	private static String encodedString233;
	private static String encodedString234;
	private static String encodedString235;
	private static String encodedString236;
	private static String encodedString237;
	private static String encodedString238;
	private static String encodedString239;
	private static int groupIndex;
	private static String encodedString240;
	private static String encodedString241;
	private static String encodedString242;
	/**
	 * This is per-instance, while the similarly named lastAutoTime and
	 * lastActionTime-style static timestamps are shared by all instances.
	 */
	private long lastActionTime;
	private static String encodedString243;
	private static boolean allowAction;
	private static MoveTask moveTask;
	private static String encodedString244;
	private static String encodedString245;
	private static String encodedString246;
	private static String encodedString247;
	public static int pendingCount;
	private static String encodedString248;
	private static String encodedString249;
	private static String encodedString250;
	public static boolean backupEnabled;
	private static String encodedString251;
	private static String encodedString252;
	private static String encodedString253;
	private static String encodedString254;
	private static String encodedString255;
	private static String encodedString256;
	private static String encodedString257;
	private static String encodedString258;
	private static String encodedString259;
	private static String encodedString260;
	private static boolean loading;
	public static int energyLevel;
	private static String encodedString261;
	private static String encodedString262;
	public static long gameTime;
	static long lastCycleTime;
	private static String encodedString263;
	public static String playerName;
	private static String encodedString264;
	private static String encodedString265;
	private static String encodedString266;
	private static String encodedString267;
	private static String skillMessagePrefix;
	private static String encodedString268;
	private static String encodedString269;
	private static String encodedString270;
	private static String encodedString271;
	public static boolean limitEnabled;
	public static boolean priorityEnabled;
	private static String encodedString272;
	private static String encodedString273;
	private static String encodedString274;
	private static String encodedString275;
	private static String encodedString276;
	public static int errorCount;
	public static int clickY;
	private static String encodedString277;
	private static String encodedString278;
	private static String encodedString279;
	private static String encodedString280;
	private static String encodedString281;
	static long lastSaveTime;
	private static String encodedString282;
	private static String encodedString283;
	private static String encodedString284;
	private static String encodedString285;
	public static PhaseController combatTask;
	private static String encodedString286;
	private static String encodedString287;
	public static SyncVector nameList;
	private static String encodedString288;
	private static String encodedString289;
	private static long lastNotifyTime2;
	public static boolean repeatEnabled;
	public static int actionMinuteB;
	private static String encodedString290;
	private static String encodedString291;
	public static boolean hideEnabled;
	public static int hitCount;
	private static long lastAutoTime;
	public static int maxSlots;
	private static String encodedString292;
	private static String encodedString293;
	private static String encodedString294;
	private static String encodedString295;
	private static String encodedString296;
	public static int maxAttempts;
	private static String encodedString297;
	private static String encodedString298;
	private static String encodedString299;
	private static String encodedString300;
	public static int repeatLimit;
	public static int questIndex;
	private static String encodedString301;
	private static long lastPauseTime;
	private static String encodedString302;
	private static String encodedString303;
	private static String encodedString304;
	private static String encodedString305;
	private static String encodedString306;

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
    public static boolean trading;
    private static long lastHealTime;
    public static int selectedIndex;
    private static boolean pendingReply;
    static long lastTradeTime;
    public static boolean autoSell;
    public static int pageCount;
    public static boolean autoBuy;
    public static boolean bagFull;
    private static String flagMarker;
    private static String waitTimeKey;
    private static String settingsLevelKey;
    private static String scheduleKey;
    private static String autoReviveKey;
    public static int targetZoneId;
    private static boolean tradeLocked;
    public static int slotCursor;
    public static CycleTask cycleTask;
    private static ResetState resetState;
    private static String gameTimeKey;
    public static boolean autoPickup;
    private static String pollIntervalKey;
    public static long waitTime;
    static boolean cycleDone;
    static long lastBagTime;
    private static String gameTimeResetValue;
    public static MoveTask trackers;
    public static ItemCheckTask itemCheckTask;
    private static String lastSeenTickKey;
    private static String layoutHeader;
    public static ScanTask scanTask;
    private static volatile boolean stopRequested;
    public static int startHour;
    private static String autoFightKey;
    public static boolean autoEquip;
    public static String secondaryName;
    public static int eventCount;
    public static int cursorIndex;
    public static int lastSlot;
    public static StageTask stageTask;
    private static GuardTask guardTask;
    private static boolean started;
    public static LevelAdvanceTask levelAdvanceTask;
    public static boolean autoAccept;
    public static ScoreWatchTask scoreWatchTask;
    private static String lastPollTimeKey;
    public static int currentTarget;
    public static int killCount;
    public static int targetMobId;
    private static long lastAttackTime;
    private static SyncVector pendingItems;
    private static int moveStep;
    private static SyncVector visitedMaps;
    private static int stuckCount;
    private static volatile long lastPingTime;
    private static boolean autoChat;
    public static int priorityItem;
    private static String moveToTargetKey;
    public static boolean firstLoop;
    public static boolean leaving;
    public static volatile boolean interrupted;
    private static String autoRestartKey;
    private static String settingsFallbackKey;
    public static int sessionCount;
    public static int maxItems;
    private static SyncVector failedItems;
    public static int alternateRange;
    public static int deathCount;
    private static SpotTask spotTask;
    private static int loopCount;
    public static boolean tradeEnabled;
    private static long lastLoginTime;
    private static String saveDataKey;
    private static String autoSellKey;
    private static String autoSaveKey;
    private long runStartTime;
    private static AttackTask attackTask;
    private static String pageSettingsKey;
    private static String sessionCountKey;
    private static String tradeSettingsKey;
    private static String showHintsKey;
    private static boolean ready;
    static long lastBuyTime;
    private static String autoHealKey;
    public static boolean lootEnabled;
    public static boolean autoRestart;
    private static TargetTask targetTask;
    private static long lastReviveTime;
    public static LevelTask levelTask;
    public static boolean autoCycle;
    public static int targetNpcId;
    public static int pollInterval;
    public static int selectedTab;
    private static String autoAcceptKey;
    private static String autoBuyKey;
    private static String settingsListKey;
    public static int stateIndex;
    public static int pageIndex;
    private static String autoChatKey;
    private static AutoPlayer3 timers;

    // Sets the defaults and restores the saved settings from the record store.
    static {
        // The key fields read below are not assigned in this initializer, so this call runs before
        // any RMS read.
        initStrings();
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
        cursorIndex = 0;
        playerName = null;
        lastLoginTime = 0L;
        nameList = new SyncVector();
        firstLoop = true;
        selectedTab = 0;
        SettingsForm4.showHints = RMS.loadInt(showHintsKey) == 1;
        compactStatus = RMS.loadInt(AutoPlayer.compactStatusKey) == 1;
        lowHp = RMS.loadInt(HitStats.flagKey) == 1;
        dropCount = 0;
        itemLists = new SyncVector[200];
        commandTables = new SyncVector[200];
        stateIndex = 0;
        slotCursor = 0;
        lastSlot = -1;
        lastMoveTime = 0L;
        visitedMaps = new SyncVector();
        blockedItems = new SyncVector();
        bagFull = false;
        ready = false;
        // modeLevel is stored as a side effect, and running is true only for a positive mode.
        running = (modeLevel = loadMode()) > 0;
        currentTarget = -1;
        Player.autoRevive = RMS.loadInt(autoReviveKey) == 1;
        blockedIds = new short[120];
        blockedIds2 = new short[120];
        busy = false;
        lastHealTime = 0L;
        stuckCount = 0;
        lastReviveTime = 0L;
        moveStep = 0;
        moveToTargetEnabled = false;
        intScratch = new int[]{-1, -1, -1, -1, -1};
        xValue = -1;
        // no anchor (the anchor command stores a radius of 0 as -1)
        anchorRadius = -1;
        lootEnabled = false;
        maxItems = 100;
        alternateRange = 100;
        elapsedTime = 25L;
        gameTime = 1500L;
        autoFight = RMS.loadInt(autoFightKey) == 1;
        resetState = new ResetState();
        autoBattle = false;
        Player.skillLevel = 8;
        autoRestart = RMS.loadInt(autoRestartKey) == 1;
        autoSaveEnabled = RMS.loadInt(autoSaveKey) == 1;
        targetTask = new TargetTask();
        activeEntity = new StageState();
        autoCycle = false;
        autoMode = 0;
        secondaryName = "";
        pendingReply = false;
        pendingItems = new SyncVector();
        failedItems = new SyncVector();
        cachedSlot = new SyncVector();
        deadUnits = new SyncVector();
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
        lastTickTime = 200L;
        cycleTask = new CycleTask();
        generalMenu = new CycleTask2();
        levelTask = new LevelTask();
        guardTask = new GuardTask();
        routineTask = new RoutineTask();
        activeSession = new LevelTask2();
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
                lastTickTime = Long.parseLong(RMS.loadString(lastSeenTickKey));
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
            botState = savedLevel;
        } else {
            botState = 0;
            RMS.saveInt(settingsLevelKey, 0);
        }
        // The fallback key is read only when the primary key is absent, not when the primary value
        // is malformed.
        if (RMS.loadString(settingsListKey) != null) {
            String[] parts = split(RMS.loadString(settingsListKey), ";");
            try {
                // The expected layout is a header, six ints and five flags, so at least 12 fields.
                // A flag is on only when it equals flagMarker. A bad header or a bad number leaves
                // SettingsForm4 unchanged.
                if (parts.length >= 12 && parts[0].equals(layoutHeader)) {
                    SettingsForm4.applySettings(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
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
                SettingsForm4.lives = Integer.parseInt(parts[0]);
                SettingsForm4.maxEnemies = Integer.parseInt(parts[1]);
                SettingsForm4.speed = Integer.parseInt(parts[2]);
                SettingsForm4.bullets = Integer.parseInt(parts[3]);
                if (parts.length >= 11) {
                    SettingsForm4.applySettings(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
                            parts[6].equals(flagMarker), parts[7].equals(flagMarker), parts[8].equals(flagMarker),
                            parts[9].equals(flagMarker), parts[10].equals(flagMarker));
                }
            } catch (Exception e) {}
        } else {
            // These defaults apply only when neither settings key exists.
            SettingsForm4.width = 72;
            SettingsForm4.height = 22;
        }
        loadRosters();
        HitStats.loadSettings();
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
                if (level == BoardLayout.getInstance().speedHigh - 1) {
                    if (item.isTypeOne()) {
                        int cooldown = BoardLayout.getInstance().cooldown;
                        requiredQuantity++;
                    } else if (item.isCivilian()) {
                        requiredQuantity += BoardLayout.getInstance().speedLow;
                    } else if (item.isEvenKind()) {
                        requiredQuantity += BoardLayout.getInstance().sizeTiny;
                    }
                } else if (level == BoardLayout.getInstance().maxMp + 1) {
                    if (!item.isTypeOne() && !item.isCivilian()) {
                        if (item.isEvenKind()) {
                            requiredQuantity += BoardLayout.getInstance().sizeLarge - 10;
                        }
                    } else {
                        requiredQuantity += BoardLayout.getInstance().speedLow - 1;
                    }
                } else if (level == BoardLayout.getInstance().sizeMedium) {
                    if (groupId == BoardLayout.getInstance().sizeSmall) {
                        if (!item.isTypeOne() && !item.isCivilian()) {
                            if (item.isEvenKind()) {
                                requiredQuantity += BoardLayout.getInstance().speedLow;
                            }
                        } else {
                            int cooldown = BoardLayout.getInstance().cooldown;
                            requiredQuantity++;
                        }
                    } else if (item.isTypeOne()) {
                        requiredQuantity += BoardLayout.getInstance().speedLow;
                    } else if (item.isCivilian()) {
                        requiredQuantity += BoardLayout.getInstance().sizeLarge - 10;
                    } else if (item.isEvenKind()) {
                        requiredQuantity += BoardLayout.getInstance().sizeMedium;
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
                    ThreadGate.waitForPurchase();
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
                        if (ThreadGate.waitForResult() && selectedIndex >= 0 && (targetItem = Player.getInstance().inventory[selectedIndex]) != null) {
                            selectedIndex = -1;
                            World.openMenu(6, 0, 0);
                            ThreadGate.waitForMenu();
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
                                if (ThreadGate.waitForResult()) {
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
                                if (!ThreadGate.waitForResult()) {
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
                                ThreadGate.waitForMenu();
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
            claimWS(groupId, false);
        }
    }

    static long lastPageSyncTime;
    private static String cooldownLabel;
    private static long firstTriggerTime;
    public static int botState;
    private static long idleSince;
    public static int actionValue;
    private static boolean pendingMessagePosted;
    private static String hintsSuffix;
    public static short[] watchedIds;
    private static String notFoundPrefix;
    /** True while the repeated action thread is running. */
    private static volatile boolean runningRepeat;
    public static int actionTargetId;
    public static boolean autoSkip;
    public static String targetName;
    private static String ratioSeparator;
    private static String pendingMessagePrefix;
    private static String alreadyRunningMessage;
    public static int mapIdMax;
    private static SyncVector dropPieces;
    private static int storedCount;
    private static int emptySlotsAtTrigger;
    private static String threshold2Label;
    public static boolean autoActive;
    public static int mapIdMin;
    private static String noTargetMessage;
    private static String closedMessage;
    public static boolean pendingCheckEnabled;
    private static String namesKey;
    private static String logSeparator;
    private static String threshold1Label;
    private static String targetMessagePrefix;
    private static String notFoundSuffix;
    private static String noThresholdsText;
    private static String savedPrefix;
    private static String stoppedMessage;
    private static String pendingMessageSuffix;
    private static String fullscreenSuffix;
    private static long lastRetryNoticeTime;
    public static boolean notifyEnabled;
    public static int lastSelectedNum;
    private static String threshold0Label;
    public static int actionParam;

    /**
     * Resets the route store, configures the stage screen with the given values
     * and shows it.
     */
    public static void sendLevelCommand(int page, int selectedIndex) {

        RouteStore.reset();

        activeEntity.setStage(page, selectedIndex, GameState.subStatus);

        pushScreen(activeEntity);
    }

    /**
     * Outside a fight, at most every two seconds: when the pending id is no longer
     * in use, posts a message about it and flees from the current target.
     */
    private static void checkRetryTimeout() {

        if (!pendingCheckEnabled)
            return;

        if (pendingCount <= 0)
            return;

        if (GameState.isFighting(GameState.status) || GameState.isBattleOver(GameState.status))
            return;

        if (System.currentTimeMillis() - lastRetryNoticeTime < 2000L)
            return;

        lastRetryNoticeTime = System.currentTimeMillis();

        if (!isIdInUse(pendingCount)) {
            if (!(currentScreen instanceof StageState))
                return;
            sendMessage(pendingMessagePrefix + pendingCount + pendingMessageSuffix);
            attemptCount = 0;
            pendingMessagePosted = true;
            AutoPlayer2.returnToTown();
        }
    }

    /**
     * Whether the fight should be kept going. Gives up when 30 seconds pass
     * without the number of empty inventory slots growing.
     */
    private static boolean shouldKeepWaiting() {
        if (!allowAction)
            return false;

        if (isInMenu()) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (currentScreen instanceof AutoPlayer3) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (currentScreen instanceof CycleTask2) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (botState < 2) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (!GameState.isFighting(GameState.status) && !GameState.isBattleOver(GameState.status)) {
            return false;
        }

        if (hasActiveUnit(true)) {
            long now = System.currentTimeMillis();
            if (firstTriggerTime == 0L) {
                firstTriggerTime = now;
                // Remember how many slots were empty when waiting started.
                emptySlotsAtTrigger = countEmptySlots();
            } else if (now - firstTriggerTime > 30000L && countEmptySlots() <= emptySlotsAtTrigger) {
                allowAction = false;
                firstTriggerTime = 0L;
                return false;
            }
            return true;
        } else {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }
    }

    public static void saveNameList() {
        writeSavedData();
    }

    /**
     * Stores or uses inventory pieces according to the saved mode.
     */
    private static void processInventory(boolean inTown) {
        if (botState == 0) return;
        if (isInMenu()) {
            allowAction = false;
            firstTriggerTime = 0L;
            return;
        }
        if (currentScreen instanceof AutoPlayer3) return;
        if (currentScreen instanceof CycleTask2) return;

        Task[] slots = Player.getInstance().inventory;
        if (slots == null)
            return;

        int mode = getModeIndex();
        long now = System.currentTimeMillis();

        // Modes 0 and 1
        if (mode == 0 || mode == 1) {
            for (int i = 0; i < slots.length; i++) {
                if (!needsProcessing(slots[i])) continue;
                if (mode == 1 && inTown) {
                    slots[i].startTime = now;
                    ServerRequests.getInstance().useItem(slots[i].gainAmount, 1);
                } else if (mode == 0 && !slots[i].isCopy) {
                    slots[i].startTime = now;
                    ServerRequests.getInstance().storeItem(slots[i].gainAmount);
                    storedCount++;
                }
            }
        }

        // Mode 3, only on the stage screen
        if (mode == 3 && currentScreen instanceof StageState) {
            for (int i = 0; i < slots.length; i++) {
                Task p = slots[i];
                if (canActOn(p)) {
                    p.startTime = now;
                    ServerRequests.getInstance().storeItem(p.gainAmount);
                }
            }
            if(inTown) {
                for (int i = 0; i < slots.length; i++) {
                    Task p = slots[i];
                    if (canAutoPlay(p)) {
                        p.startTime = now;
                        ServerRequests.getInstance().useItem(p.gainAmount, 1);
                    }
                }
            }
        }

        if (inTown && botState >= 2 && hasActiveUnit(true)) {
            allowAction = true;
        }

        updateFightState(inTown);

    }

    /**
     * Overwrites the stored options record with an empty one.
     */
    public static void clearStoredData() {
        try {
            byte[] empty = {};
            RMS.saveBytes(optionsKey, empty);
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static boolean isLocked(Task item) {
        return deadUnits.contains(item);
    }

    /**
     * Sends the player to the server at most once every 60 seconds.
     */
    public static void refreshRemoteSlots() {
        if (System.currentTimeMillis() - idleSince > 60000L) {
            idleSince = System.currentTimeMillis();
            SyncVector w1 = new SyncVector();
            w1.addElement(Player.getInstance());
            ServerRequests.getInstance().sendTargets(new SyncVector(), w1, 2);
        }
    }

    /** Goes to the named player and requests a random map between the configured bounds. */
    public static void travelTo(String targetName) {
        Player self = Player.getInstance();

        Player target = StateManager.findPlayerByName(targetName);
        if (target == null) {
            sendMessage(notFoundPrefix + targetName + notFoundSuffix);
            return;
        }
        // Move close to the target first.
        if (Math.abs(self.x - target.x) > 50
                || Math.abs(self.y - target.y) > 50) {
            Player.moveTo(target.x, target.y);
            StateManager.sleepMillis(100L);
        }
        ServerRequests.getInstance().requestJoin(target.id);

        // Wait up to 2 seconds for the trade window to open.
        long tw1 = System.currentTimeMillis();
        while (!World.dialogOpen) {
            if (System.currentTimeMillis() - tw1 >= 2000L) {
                sendMessage(notFoundPrefix + target.name + notFoundSuffix);
                return;
            }
            StateManager.sleepMillis(100L);
        }

        int newMapId = GameUtil.randomBetween(mapIdMin, mapIdMax);
        World.getInstance().mapId = newMapId;
        World.mapPieces = new Task[12];
        ServerRequests.getInstance().requestMap(newMapId, World.mapPieces);

        World.getInstance().mapRequest = 1;
        // Wait up to 2 seconds for map state 1.
        long tw2 = System.currentTimeMillis();
        while (World.getInstance().mapState != 1) {
            if (System.currentTimeMillis() - tw2 >= 2000L) {
                ServerRequests.getInstance().cancelMapRequest();
                sendMessage(notFoundPrefix + target.name + notFoundSuffix);
                return;
            }
            StateManager.sleepMillis(100L);
        }
        ServerRequests.getInstance().confirmMapRequest();

        // Wait up to 1 second for map state 2.
        long tw3 = System.currentTimeMillis();
        while (World.getInstance().mapState != 2) {
            if (System.currentTimeMillis() - tw3 >= 1000L) {
                ServerRequests.getInstance().cancelMapRequest();
                return;
            }
            StateManager.sleepMillis(100L);
        }
    }

    /**
     * Sends the configured action {@code count} times on a background thread, 100 ms apart. Its
     * target, parameter and value are ExtraSettingsForm's three fields (maxPages, pageIndex,
     * pageCount), as loaded from pageSettingsKey.
     */
    private static void runRepeatedAction(final int count) {
        if (runningRepeat) {
            sendMessage(alreadyRunningMessage);
            return;
        }
        runningRepeat = true;
        new Thread(new Runnable() {
            private String missingPlayerMessage;
            private String repeatedMessageSuffix;
            private String repeatedMessagePrefix;

            {
                initStrings();
            }

            @Override
            public void run() {
                try {
                    Player target = World.findPlayer(maxPages);
                    if (target == null) {
                        sendMessage(missingPlayerMessage + maxPages);
                        return;
                    }
                    Player.moveTo(target.x, target.y);
                    StateManager.sleepMillis(300L);
                    ServerRequests.getInstance().selectTarget(maxPages);
                    StateManager.sleepMillis(300L);

                    for (int i = 0; i < count; i++) {
                        ServerRequests.getInstance().sendAction((byte) 0, maxPages,
                                pageIndex, pageCount);
                        StateManager.sleepMillis(100L);
                    }
                    sendMessage(repeatedMessagePrefix + count + repeatedMessageSuffix);
                } catch (Exception ignored) {
                } finally {
                    runningRepeat = false;
                }
            }

            private void initStrings() {
                byte[] encodedMissing = new byte[28];
                encodedMissing[0] = 94;
                encodedMissing[1] = 115;
                encodedMissing[2] = -84;
                encodedMissing[3] = 39;
                encodedMissing[4] = 86;
                encodedMissing[5] = 78;
                encodedMissing[6] = -71;
                encodedMissing[8] = 100;
                encodedMissing[9] = 120;
                encodedMissing[10] = -45;
                encodedMissing[11] = -105;
                encodedMissing[12] = 7;
                encodedMissing[13] = 19;
                encodedMissing[14] = -12;
                encodedMissing[15] = 45;
                encodedMissing[16] = -32;
                encodedMissing[17] = -78;
                encodedMissing[18] = -71;
                encodedMissing[19] = -99;
                encodedMissing[20] = 68;
                encodedMissing[21] = 50;
                encodedMissing[22] = -23;
                encodedMissing[23] = 95;
                encodedMissing[24] = -77;
                encodedMissing[25] = -60;
                encodedMissing[26] = 46;
                encodedMissing[27] = -2;
                missingPlayerMessage = decodeString(encodedMissing);
                byte[] encodedPrefix = new byte[16];
                encodedPrefix[0] = 84;
                encodedPrefix[1] = 110;
                encodedPrefix[2] = -3;
                encodedPrefix[3] = 108;
                encodedPrefix[4] = 36;
                encodedPrefix[5] = 105;
                encodedPrefix[6] = -119;
                encodedPrefix[7] = -47;
                encodedPrefix[8] = -57;
                encodedPrefix[9] = -116;
                encodedPrefix[10] = -47;
                encodedPrefix[11] = 101;
                encodedPrefix[12] = 48;
                encodedPrefix[13] = -37;
                encodedPrefix[14] = 80;
                repeatedMessagePrefix = decodeString(encodedPrefix);
                repeatedMessageSuffix = decodeString(new byte[]{});
            }

            /**
             * Decodes an obfuscated string; the last two bytes hold a checksum and
             * an empty string is returned when it does not match.
             */
            private String decodeString(byte[] data) {
                int len = data.length - 2;
                byte[] key = {};
                if (data.length < 2 || key.length == 0) return "";
                byte[] result = new byte[len];
                for (int i = 0; i < len; i++) {
                    int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
                    result[i] = (byte) ((xored - (key[i & 0xF] & 0xFF)) & 0xFF);
                }
                int checksum = 0;
                for (int i = 0; i < len; i++) {
                    checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
                }
                int embedded = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
                if (checksum != embedded) return "";
                try {
                    return new String(result, 0, len, "UTF-8");
                } catch (Exception ignored) {
                    return "";
                }
            }
        }).start();
    }

    /**
     * Checks whether one of the menu screens is the current screen.
     */
    private static boolean isInMenu() {
        if (currentScreen instanceof AttackTask) return true;
        if (currentScreen instanceof SpotTask) return true;
        if (currentScreen instanceof ScanTask) return true;
        return false;
    }

    /**
     * Joins the levels into a space-separated string.
     */
    public static String levelsToString() {
        String s = "";
        for (int i = 0; i < dropSlots.length; i++) {
            if (i == dropSlots.length - 1) s += String.valueOf(dropSlots[i]);
            else s += dropSlots[i] + " ";
        }
        return s;
    }

    /**
     * Uses the first pending drop in the world: requests info on the player's first
     * cooldown every 60 seconds and sends the drop once its cooldown plus 3 seconds passed.
     */
    private static void updateNotifyTimers() {
        long now = System.currentTimeMillis();
        Actor pendingEntity = null;
        if (World.drops != null)
            for (int i = 0; i < World.drops.size(); i++) {
                Actor candidate = (Actor) World.drops.elementAt(i);
                if (candidate != null) {
                    pendingEntity = candidate;
                    break;
                }
            }
        if (pendingEntity != null) {
            BattleContext cooldown = null;
            if (Player.getInstance().cooldowns != null
                    && Player.getInstance().cooldowns.size() > 0)
                cooldown = (BattleContext) Player.getInstance().cooldowns.elementAt(0);
            if (cooldown != null) {
                if (now - lastBagRequestTime >= 60000L) {
                    lastBagRequestTime = now;
                    ServerRequests.getInstance().requestInfo(cooldown.type.typeId);
                    new StringBuilder(bagLogFormat).append(cooldown.type.typeId).append(logSeparator).append(cooldown.type.displayName);
                }
                long kt = cooldown.cooldownMillis + 3000L;
                if (now - lastPageSyncTime >= kt) {
                    lastPageSyncTime = now;
                    SyncVector w2 = new SyncVector();
                    w2.addElement(pendingEntity);
                    ServerRequests.getInstance().sendTargets(w2, new SyncVector(), 1);
                    new StringBuilder(savedPrefix).append(pendingEntity.id).append(cooldownLabel).append(cooldown.cooldownMillis)
                            .append(dropLogFormat).append(kt).append("");
                }
            }
        }
    }

    /**
     * Builds a string from the current game settings.
     */
    private static String buildStatusKey() {
        String s = SettingsForm4.lives + ""
                + SettingsForm4.maxEnemies + ""
                + (SettingsForm4.vibrateOn
                ? (SettingsForm4.speed + "" + SettingsForm4.bullets + "")
                : emptyStatusSuffix);
        if (SettingsForm4.fullscreen) s += fullscreenSuffix;
        if (SettingsForm4.showHints) s += hintsSuffix;
        return s;
    }

    /**
     * Adds the message to the menu under the player's name and sends it to the server.
     */
    public static void sendChatMessage(String m, String n) {
        Menu.getInstance().addOrUpdateItem(m, Player.getInstance().getName(), n);
        ServerRequests.getInstance().sendChat(m, n);
        StateManager.sleepMillis(20L);
    }

    /**
     * Reads the saved mode (0 to 3) from the record store.
     */
    private static int loadMode() {
        String s = RMS.loadString(modeStorageKey);
        if (s != null) {
            try {
                int mode = Integer.parseInt(s);
                if (mode >= 0 && mode <= 3) return mode;
                return 0;
            } catch (Exception ignored) {
            }
        }
        try {
            if (RMS.loadInt(modeFlagKey) != 1) {
                return 0;
            }
            RMS.saveString(modeStorageKey, "1");
            return 1;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Checks whether the piece is below the target level and can reach it.
     */
    private static boolean isTargetItem(Task piece) {
        if (piece.type.category < 0
                || piece.type.category > 9 || piece.type.id > 780)
            return false;
        int lvl = piece.level;
        return lvl < minHealth && piece.getTier() >= minHealth
                && lvl < piece.getTier();
    }

    /**
     * Counts the inventory slots that currently have nothing in them.
     */
    public static int countEmptySlots() {
        Task[] slots = Player.getInstance().inventory;
        int n = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) n++;
        }
        return n;
    }

    public static boolean isLowPriority() {
        if (modeLevel < 2) return true;
        return false;
    }

    /**
     * Lists the enabled thresholds as percentages.
     */
    private static String buildHudText() {
        String result = "";
        if (SettingsScreen.enabledType0) {
            result += (result.length() > 0 ? ", " : "") + threshold0Label + SettingsScreen.threshold0 + "%";
        }
        if (SettingsScreen.enabledType1) {
            result += (result.length() > 0 ? ", " : "") + threshold1Label + SettingsScreen.threshold1 + "%";
        }
        if (SettingsScreen.enabledType2) {
            result += (result.length() > 0 ? ", " : "") + threshold2Label + SettingsScreen.threshold2 + "%";
        }
        return result.length() > 0 ? result : noThresholdsText;
    }

    /**
     * Formats the player's level and the player's value against that level's
     * threshold, in hundredths of a percent.
     */
    private static String formatRatio(Player player) {
        long threshold = World.levelThresholds[player.level];
        long value = player.experienceDeficit > 0L ? -player.experienceDeficit : player.experience;
        long pct = threshold > 0L ? value * 10000L / threshold : 0L;
        return player.level + ratioSeparator + formatCents(pct) + "%";
    }

    /**
     * Starts the target screen with the current mode and target, shows it unless
     * it is already the current screen, and reports the target.
     */
    private static void finishBattle() {
        targetTask.start(GameState.status, GameState.subStatus, true, false, autoMode, targetName);
        if (!(currentScreen instanceof TargetTask)) {
            pushScreen(targetTask);
        }
        sendMessage(autoMode == 0 ? noTargetMessage : targetMessagePrefix + targetName);
    }

    public static void removeFromDrops(Task item) {
        dropPieces.removeElement(item);
    }

    /**
     * Every two seconds, uses the slot of each wanted item whose effect is not active
     * on the player, and drops items that are no longer in use or not found.
     */
    static void cleanupTracked() {
        Player self = Player.getInstance();
        if (System.currentTimeMillis() - lastScanTime > 2000L) {
            for (int i = 0; i < blockedItems.size(); i++) {
                int targetId = (Integer) blockedItems.elementAt(i);
                ItemType itemType = ItemTypes.getType((short) targetId);
                if (!isIdInUse(targetId)) {
                    blockedItems.removeElementAt(i);
                    i--;
                    continue;
                }
                // Skip items whose effect is already active.
                boolean effectActive = false;
                for (int k = 0; k < self.effects.size(); k++) {
                    EffectSlot es = (EffectSlot) self.effects.elementAt(k);
                    if (es != null && es.type.speed == itemType.price) {
                        effectActive = true;
                        break;
                    }
                }
                if (!effectActive) {
                    int slot = findSlotOf(targetId);
                    if (slot >= 0) {
                        ServerRequests.getInstance().useSlot(slot);
                    } else {
                        blockedItems.removeElementAt(i);
                        i--;
                    }
                }
            }
            lastScanTime = System.currentTimeMillis();
        }
    }

    /**
     * Finds the slot index of the item with the given id.
     */
    public static int findSlotOf(int pieceId) {
        Task[] items = Player.getInstance().inventory;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].type.id == pieceId)
                return i;
        }
        return -1;
    }

    /**
     * Decodes an obfuscated string; the last two bytes hold a checksum and an
     * empty string is returned when it does not match.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            result[i] = (byte) ((xored - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int embedded = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != embedded) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Writes the player name and the name list to the record store.
     */
    private static void writeSavedData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(playerName == null ? "" : playerName);
            dos.writeByte(nameList.size());
            for (int i = 0; i < nameList.size(); i++) {
                dos.writeUTF((String) nameList.elementAt(i));
            }
            dos.flush();
            baos.flush();
            RMS.saveBytes(namesKey, baos.toByteArray());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true if the id is in the blocked list.
     */
    public static boolean containsBlockedItem(short pieceId) {
        for (int i = 0; i < blockedIds.length; i++) {
            if (blockedIds[i] == pieceId)
                return true;
        }
        return false;
    }

    /**
     * Switches back to the screen the current one returns to.
     */
    public static void exitToParent() {
        ThreadGate.releaseAll();
        currentScreen = ((AutoPlayer2) currentScreen).other;
    }

    public static boolean isInCraftMenu() {
        if (CycleTask2.findBestPlayer() == 157)
            return true;
        return false;
    }

    private static void resetIfFlagged() {
        if (Player.dead && AutoPlayer2.searching) {
            AutoPlayer2.searching = false;
            AutoPlayer2.returnToTown();
        }
    }

    /**
     * Toggles the spot screen: closes it when it is current, otherwise resets and shows it.
     */
    public static void closeScreen() {
        if (currentScreen instanceof SpotTask) {
            currentScreen = null;
            sendMessage(stoppedMessage);
            return;
        }
        spotTask.reset();
        pushScreen(spotTask);
        sendMessage(closedMessage);
    }

    /**
     * Merges pieces of types 455 and 456 in batches of 9 when the respective option
     * is enabled and there is a free slot.
     */
    public static void moveItemsToStorage() {
        if (Player.combineCrystals && countEmptySlots() > 0) {
            SyncVector crystals = getUnitsOfType(455);
            while (crystals.size() >= 9) {
                Task[] batch = new Task[24];
                for (int i = 0; i < 9; i++) {
                    Task piece = (Task) crystals.elementAt(crystals.size() - 1);
                    batch[i] = piece;
                    Player.getInstance().inventory[piece.gainAmount] = null;
                    crystals.removeElementAt(crystals.size() - 1);
                }
                ServerRequests.getInstance().mergeItems(batch);
            }
        }
        if (Player.combineRubies && countEmptySlots() > 0) {
            SyncVector rubies = getUnitsOfType(456);
            while (rubies.size() >= 9) {
                Task[] batch = new Task[24];
                for (int i = 0; i < 9; i++) {
                    Task piece = (Task) rubies.elementAt(rubies.size() - 1);
                    batch[i] = piece;
                    Player.getInstance().inventory[piece.gainAmount] = null;
                    rubies.removeElementAt(rubies.size() - 1);
                }
                ServerRequests.getInstance().mergeItems(batch);
            }
        }
    }

    public static boolean isNotFull() {
        if (modeLevel < 3) return true;
        return false;
    }

// This section is one part of the AutoPlayer class: the slot and unit helpers, server command
// handling, item list persistence, settings load and save, and the timed checks. Members used
// here but declared in other parts of the class:
//   public static void sendMessage(String text)
//   public static void pushScreen(AutoPlayer2 screen)
//   public static int countEmptySlots()
//   public static int countUnits(int kind)
//   private static int countItemsOfKind(int kind)
//   private static boolean hasMatchingUnit()
//   private static void updateNotifyTimers()
//   private static void relocateAndRetry()
//   private static boolean requestUnitReady(Task piece)
//   private static boolean isValidUnit(Task piece)
//   private static boolean handleCommand(String text)

    private static RoutineTask controller;



    public static boolean replayMode;
    private static boolean flagBy;
    public static boolean flagBC;
    public static boolean autoRefill;







    static void checkAutoJoin()
    {
        if (!autoSkip)
            return;
        
        if (currentScreen instanceof AutoPlayer3 && AutoPlayer3.notifyTimerA == 5)
            return;

        Player player;
        if ((player = Player.getInstance()) == null || player.loginName == null)
            return;

        if (playerName == null || System.currentTimeMillis() - lastRoomCheck <= 5000)
            return;

        if (playerName != null && playerName.length() > 0)
        {
            if (playerName.equals(Player.getInstance().loginName))
            {
                if (World.partyMembers.size() == 0) {
                    ServerRequests.getInstance().sendInventoryRequest();
                    StateManager.sleepMillis(50);
                }

                if (nameList.size() > 0)
                {
                    String temp;
                    for (int i = 0; i < nameList.size(); i++)
                    {
                        if (!containsPlayerName(temp = (String)nameList.elementAt(i)))
                        {
                            ServerRequests.getInstance().sendStringC(temp);
                            StateManager.sleepMillis(50);
                        }
                    }
                }
            }
            else
            {
                if (World.partyMembers.size() <= 0)
                    ServerRequests.getInstance().sendStringE(playerName);
                else if (playerName != null && !playerName.equals(((ChatEntry)World.partyMembers.firstElement()).text))
                    ServerRequests.getInstance().sendRequestY();
            }
        }

        lastRoomCheck = System.currentTimeMillis();
    }

    private static String setTargetCommand;
    private static String flagOnValue;
    private static String settingsKey;
    private static String leaveMessage;
    private static String presetCommand;
    private static String positionPrefix;
    private static String modeNameDefault;
    private static String targetCommand;
    private static String replayToggleCommand;
    private static String clearedPrefix;
    private static String sessionStartedMessage;
    private static String exceptionSeparator;
    private static String setCurrentCommand;
    private static String refreshCommand;
    private static String itemListsKey;
    private static String modeNameOne;
    private static String modeNameTwo;
    private static String modeNameThree;
    private static String configCommand;
    private static String addUnitCommand;
    private static String clearUnitCommand;
    private static String startPrefix;
    private static String exceptionPrefix;
    private static String indexSeparator;
    private static String addUnitPrefix;
    private static String configDoneMessage;

    private static long firstSeenTime;

    private static boolean canAutoPlay(Task unit)
    {
        if (!isValidUnit(unit))
            return false;

        if (unit.level > 0)
            return false;

        if (!requestUnitReady(unit))
            return false;

        if (unit.extraPoints == 5)
            return false;

        return true;
    }

    public static void removeQueueItem(int kind)
    {
        blockedItems.removeElement(kind);
    }

    public static void removeDeadUnit(Task unit)
    {
        if (unit != null)
            deadUnits.removeElement(unit);
    }

    public static void pruneStaleEntries()
    {
        Player player = Player.getInstance();
        Task data;
        int i = 0;
        while (i < cachedSlot.size())
        {
             if ((data = (Task) cachedSlot.elementAt(i)).gainAmount >= 0 && data.gainAmount < player.pieces.length)
            {
                if (player.pieces[data.gainAmount] != null
                        && ( (player.pieces[data.gainAmount].getCapacity() >= 0  && player.pieces[data.gainAmount].getCapacity() < 9) ||
                             (player.pieces[data.gainAmount].getCapacity() == -1)) )
                    cachedSlot.setElementAt(player.pieces[data.gainAmount], i);
                else
                    cachedSlot.removeElementAt(i--);
            }
            
            i++;
        }
    }

    public static boolean isIdInUse(int typeId)
    {
        Task[] pieces = Player.getInstance().pieces;
        for (int i = 0; i < pieces.length; i++)
            if (pieces[i] != null && pieces[i].type.id == typeId)
                return true;
        
        return false;
    }

    public static boolean hasStackedKind()
    {
        for (int i = 0; i < Player.kindCount - 1; i++)
            if (countUnits(i) >= 4)
                return true;

        return false;
    }

    public void start3()
    {
        running = modeLevel > 0;
        if (!flagBy)
        {
            if (currentScreen != null)
                currentScreen.onStart();
            
            flagBy = true;
            LimitsForm2.loadSettings();
            SystemInfo2.reportEvent(1, new BasicEntity());
            loopThread = new Thread(this);
            loopThread.start();
            lastNotifyTime = System.currentTimeMillis();
            MessageTicker.enqueue(startPrefix + (String)SplashScreen.imageList.firstElement(), 80, BitmapFont.largeFont);
        }
        startLoop();
    }

    // The loop runs whenever the bot mode is on: a new loop thread starts when none is alive (on
    // entering the world, after a reconnect, and when the mode is switched on).
    public static void startLoop()
    {
        if (running && (loopThread == null || !loopThread.isAlive()))
        {
            loopThread = new Thread((Runnable)instance);
            loopThread.start();
        }
    }

    public static void leaveGame()
    {
        if (currentScreen instanceof ScanTask) {
            currentScreen = null;
            sendMessage(leaveMessage);
            return;
        }

        scanTask.saveSpot();
        pushScreen(scanTask);
        sendMessage(sessionStartedMessage);
    }

    public static void processCommand(String sender, String text)
    {
        String[] buffer;
        if ((buffer = split(text, " ")) == null || buffer.length == 0)
            return;

        if (AutoPlayer2.isGroupLeaderSelf())
            return;

        if (buffer[0].equals(configCommand))
        {
            try
            {
                if (buffer.length >= 12)
                {
                    SettingsForm4.applySettings(Integer.parseInt(buffer[1]), Integer.parseInt(buffer[2]), Integer.parseInt(buffer[3]), Integer.parseInt(buffer[4]), Integer.parseInt(buffer[5]), Integer.parseInt(buffer[6]),
                            (buffer[7].equals(flagOnValue)), (buffer[8].equals(flagOnValue)), (buffer[9].equals(flagOnValue)), (buffer[10].equals(flagOnValue)), (buffer[11].equals(flagOnValue)));
                    AutoPlayer.sendMessage(configDoneMessage);
                }
            }
            catch (Exception e)
            {
                return;
            }

            return;
        }
        else if (buffer[0].equals(presetCommand))
        {
            if (buffer.length < 2)
                return;

            if (buffer[1].equals("95") && Player.getInstance().level < 90)
                return;

            if (buffer[1].equals("95"))
            {
                combatTask.start();
                pushScreen(combatTask);
            }
            else
            {
                if (AutoPlayer.currentScreen instanceof TargetTask)
                {
                    currentScreen.targetSlot = SettingsForm4.width > 0 ? SettingsForm4.width : 72;
                    currentScreen.currentSlot = SettingsForm4.height > 0 ? SettingsForm4.height : 22;
                    currentScreen.disabled = GameState.tileKind(currentScreen.targetSlot);
                }
            }

            return;
        }
        else if (buffer[0].equals(targetCommand))
        {
            if (buffer.length < 4)
                return;

            int kind = StateManager.parseIntOrNegative(buffer[1]);
            int x = StateManager.parseIntOrNegative(buffer[2]);
            int y = StateManager.parseIntOrNegative(buffer[3]);

            if ( (kind == 157 || kind == 158 || kind == 159) && Player.getInstance().level < 90)
                return;

            if (kind == 157 || kind == 158 || kind == 159)
                return;

            if (AutoPlayer.currentScreen instanceof TargetTask)
            {
                currentScreen.targetSlot = kind;
                currentScreen.currentSlot = x;
                currentScreen.disabled = GameState.tileKind(kind);
                return;
            }

            activeEntity.setStage(y, kind, x);
            activeEntity.inGroup = true;
            pushScreen(activeEntity);
            return;
        }
        else if (buffer[0].equals("f"))
        {
            if (Player.getInstance().scoreWatch.state == 6)
                refreshRound(true, true);

            return;
        }
        else if (buffer[0].equals(refreshCommand))
        {
            if (Player.getInstance().scoreWatch.state == 6)
                refreshRound(true, false);

            return;
        }
        else if (buffer[0].equals("ts"))
        {
            if (buffer.length < 4)
                return;

            int kind = StateManager.parseIntOrNegative(buffer[1]);
            int x = StateManager.parseIntOrNegative(buffer[2]);
            int y = StateManager.parseIntOrNegative(buffer[3]);

            if ( (kind == 157 || kind == 158 || kind == 159) && Player.getInstance().level < 90)
                return;

            if (AutoPlayer.currentScreen instanceof TargetTask)
            {
                currentScreen.targetSlot = kind;
                currentScreen.currentSlot = x;
                currentScreen.disabled = GameState.tileKind(kind);
                return;
            }

            activeEntity.setStage(y, kind, x);
            activeEntity.inGroup = true;
            pushScreen(activeEntity);
            return;
        }
        else if (buffer[0].equals(replayToggleCommand))
        {
            if (buffer.length < 2)
                return;

            try
            {
                replayMode = Integer.parseInt(buffer[1]) == 1;
            }
            catch (NumberFormatException e)
            {
                return;
            }
            return;
        }
        else if (buffer[0].equals(addUnitCommand))
        {
            if (buffer.length < 3)
                return;

            Integer unitId;
            Integer commandId;
            try
            {
                unitId = Integer.valueOf(buffer[1]);
                commandId = Integer.valueOf(buffer[2]);
            }
            catch (NumberFormatException e)
            {
                return;
            }

            sendMessage(addUnitPrefix+itemLists[GameState.selectedIndex].size()+indexSeparator+GameState.selectedIndex);
            itemLists[GameState.selectedIndex].addElement(unitId);
            commandTables[GameState.selectedIndex].addElement(commandId);
            saveRosters();
            return;
        }
        else if (buffer[0].equals(clearUnitCommand))
        {
            sendMessage(clearedPrefix+String.valueOf(GameState.selectedIndex));
            itemLists[GameState.selectedIndex].removeAllElements();
            commandTables[GameState.selectedIndex].removeAllElements();
            saveRosters();
            return;
        }
        else
        {
            if (currentScreen != null && buffer.length >= 2)
            {
                if (buffer[0].equals(setCurrentCommand))
                    currentScreen.currentSlot = StateManager.parseIntOrNegative(buffer[1]);
                else if (buffer[0].equals(setTargetCommand))
                    currentScreen.targetSlot = StateManager.parseIntOrNegative(buffer[1]);
            }
        }
    }

    private static void loadRosters()
    {
        String record;
        if ((record = RMS.loadRecordString(itemListsKey)) != null)
        {
            try
            {
                String[] buffer = split(record, "_");
                for (int i = 0; i < buffer.length; i++)
                {
                    try
                    {
                        if (buffer[i].length() > 0)
                        {
                             String[] temp;
                             int slot = Integer.parseInt((temp = split(buffer[i], ","))[0]);
                             String[] entries = split(temp[1], "@");

                             itemLists[slot].removeAllElements();
                             commandTables[slot].removeAllElements();

                             for (int k = 0; k < entries.length; k++)
                             {
                                 try
                                 {
                                      if (entries[k].length() > 0)
                                      {
                                           temp = split(entries[k], ".");
                                           itemLists[slot].addElement(Integer.valueOf(Integer.parseInt(temp[0])));
                                           commandTables[slot].addElement(Integer.valueOf(Integer.parseInt(temp[1])));
                                      }
                                 }
                                 catch (Exception e) {}
                            }
                        }
                    }
                    catch (Exception e2) {}
                }
            }
            catch (Exception e) {}
        }
    }

    private static void saveRosters()
    {
        String result = "";
        for (int i = 0; i < itemLists.length; i++)
        {
            if (itemLists[i].size() > 0)
            {
                String temp = "";

                for (int k = 0; k < itemLists[i].size(); k++)
                {
                    temp = temp + itemLists[i].elementAt(k) + ".";
                    temp = temp + commandTables[i].elementAt(k) + "@";
                }

                result = result + i + "," + temp + "_";
            }
        }

        RMS.saveRecord(itemListsKey, result);
    }

    public static void loadSettings2()
    {
        try
        {
            byte[] data;
            if ((data = RMS.loadRMS(settingsKey)) == null)
                return;

            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            active2 = stream.readBoolean();
            minHealth = stream.readInt();
            colorScheme = stream.readInt();

            if (minHealth < 4 || minHealth > 16)
                minHealth = 7;

            if (colorScheme != 5 && colorScheme != 6)
                colorScheme = 5;
        }
        catch (Exception e)
        {
            RMS.deleteRMS(settingsKey);
        }
    }

    public static void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeBoolean(active2);
            stream.writeInt(minHealth);
            stream.writeInt(colorScheme);
            RMS.saveRMS(settingsKey, bytes.toByteArray());
        }
        catch (Exception e) {}
    }

    private static boolean needsProcessing(Task unit)
    {
        if (currentScreen instanceof TutorialStep)
            return false;

        if (unit == null)
            return false;

        if (unit.level > 0 && unit.type.tier < 100)
        {
            unit.isSelected = true;
            return false;
        }

        for (int i = 0; i < blockedIds2.length; i++)
        {
            if (blockedIds2[i] <= 0)
                continue;

            if (unit.type.id == blockedIds2[i])
                return true;
        }

        if (!unit.isSelected && System.currentTimeMillis() - unit.startTime >= 5000)
        {
            if (unit.type.category == 26 && unit.type.id < (Player.altMode ? Player.maxTierAlt : Player.maxTier) - 1)
                return true;

            if (unit.type.category < 10 || (unit.type.category >= 29 && unit.type.category <= 32))
            {
                if (unit.type.category < 10 && !Player.strictMode)
                {
                    if (unit.type.tier < 50 && unit.type.id <= 780)
                        return true;

                    return false;
                }

                if (!requestUnitReady(unit))
                    return false;

                if (unit.hasEffect(85))
                {
                    unit.isSelected = true;
                    return false;
                }

                if (unit.type.category >= 29 && unit.type.category <= 32)
                {
                    if (unit.extraPoints != 0)
                    {
                        unit.isSelected = true;
                        return false;
                    }
                    else
                        return true;
                }

                if (unit.extraPoints == 5 && unit.type.id <= 780)
                    return true;

                if (unit.countBonusesOfKind(2) == 0)
                    return true;

                if (unit.type.category == 1)
                {
                    if (!unit.hasEffect(0) || !unit.hasEffect(1))
                        return true;

                    if (!unit.hasEffect(8) && !unit.hasEffect(9))
                        return true;

                    if (!unit.hasEffect(10))
                        return true;

                    unit.isSelected = true;
                    return false;
                }
                else
                {
                    if (!unit.hasEffect(6) || !unit.hasEffect(7))
                        return true;

                    if (unit.countBonusesOfKind(0) < 2)
                        return true;

                    if (unit.type.category == 8)
                        if (!unit.hasEffect(16))
                            return true;
                }
            }

            unit.isSelected = true;
            return false;
        }

        return false;
    }

    private static boolean isThreatening(Task unit)
    {
        if (unit == null)
            return false;

        if (currentScreen instanceof TutorialStep)
            return false;

        if (currentScreen instanceof AutoPlayer3)
            return false;

        if (unit.level > 0 && unit.type.tier < 100)
            return false;

        for (int i = 0; i < blockedIds2.length; i++)
        {
            if (blockedIds2[i] <= 0)
                continue;

            if (unit.type.id == blockedIds2[i])
                return true;
        }

        if (unit.type.category == 26)
        {
            if (unit.type.id < (Player.altMode ? Player.maxTierAlt : Player.maxTier) - 1)
                return true;

            return false;
        }

        if (unit.type.category < 10)
        {
            if (!Player.strictMode)
            {
                if (unit.type.tier < 50 && unit.type.id <= 780)
                    return true;

                return false;
            }

            if (!unit.isHighlighted)
            {
                if (unit.type.tier < 50 && unit.type.id <= 780)
                    return true;

                return false;
            }

            if (unit.hasEffect(85))
                return false;

            if (unit.extraPoints == 5 && unit.type.id <= 780)
                return true;

            if (unit.countBonusesOfKind(2) == 0)
                return true;

            if (unit.type.category == 1)
            {
                if (!unit.hasEffect(0) || !unit.hasEffect(1))
                    return true;

                if (!unit.hasEffect(8) && !unit.hasEffect(9))
                    return true;

                if (!unit.hasEffect(10))
                    return true;

                return false;
            }
            else
            {
                if (!unit.hasEffect(6) || !unit.hasEffect(7))
                    return true;

                if (unit.countBonusesOfKind(0) < 2)
                    return true;

                if (unit.type.category == 8)
                    if (!unit.hasEffect(16))
                        return true;
            }

            return false;
        }
        else if (unit.type.category >= 29  && unit.type.category <= 32)
        {
            if (!unit.isHighlighted)
                return true;

            if (unit.hasEffect(85))
                return false;

            if (unit.extraPoints == 0)
                return true;

            return false;
        }

        return false;
    }

    private static int[] slotIndices(Task unit)
    {
         BoardLayout config = BoardLayout.getInstance();

         int start;
         int end;

         if (unit.level == 15)
         {
             if ( (unit.isEvenKind() || unit.isCivilian()) && !unit.isTypeOne())
                 return new int[] { 7 };

             if (unit.isTypeOne())
                 return new int[] { 8 };

             return null;
         }
         else if (unit.level >= 11 && unit.level <= 14)
         {
             return new int[] { 7 };
         }
         else if (unit.level == config.speedHigh - 1)
         {
             return new int[] { config.sizeSmall };
         }
         else if (unit.level == config.maxMp + 1)
         {
             return new int[] { config.sizeSmall };
         }
         else if (unit.level == config.sizeMedium)
         {
             return new int[] { colorScheme };
         }
         else if (unit.level == config.maxMp)
         {
             if (unit.isTypeOne())
             {
                 start = config.sizeSmall;
                 end = config.sizeMedium;
             }
             else
             {
                 start = config.maxHp - 10;
                 end = config.sizeSmall;
             }
         }
         else if (unit.level == config.sizeSmall)
         {
             start = config.sizeTiny;
             end = config.maxHp - 10;
         }
         else if (unit.level == config.sizeTiny + 1)
         {
             start = config.sizeTiny;
             end = unit.isEvenKind() ? config.maxHp - 10 : config.sizeTiny;
         }
         else if (unit.level == config.sizeTiny)
         {
             start = config.sizeLarge - 10;
             end = config.sizeTiny;
         }
         else if (unit.level == config.sizeLarge - 10)
         {
             start = config.speedLow;
             end = config.sizeTiny;
         }
         else if (unit.level == config.speedLow)
         {
             start = unit.isEvenKind() ? 1 : config.cooldown;
             end = config.sizeTiny;
         }
         else
         {
             start = config.cooldown;
             end = config.sizeTiny;
         }

         int[] result = new int[end - start + 1];
         for (int p = 0; p < result.length; p++)
             result[p] = start + p;

         return result;
    }

    public static String getModeName()
    {
        switch (AutoPlayer.botState)
        {
            case 1:
                return modeNameOne;
            case 2:
                return modeNameTwo;
            case 3:
                return modeNameThree;
            default:
                return modeNameDefault;
        }
    }

    private static int getModeIndex()
    {
        switch (AutoPlayer.botState)
        {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
            default:
                return 2;
        }
    }

    public static boolean containsPlayerName(String name)
    {
        for (int i = 0; i < World.partyMembers.size(); i++)
            if ( ((ChatEntry)World.partyMembers.elementAt(i)).text.equals(name))
                return true;

        return false;
    }

    // Groups the digits in threes with '.' as the separator.
    private static String formatThousands(long value)
    {
        boolean negative = value < 0;
        if (negative)
            value = -value;

        String digits = String.valueOf(value);
        StringBuffer buffer = new StringBuffer();
        int group = 0;
        for (int i = digits.length() - 1; i >= 0; i--)
        {
            if (group == 3)
            {
                buffer.insert(0, '.');
                group = 0;
            }

            buffer.insert(0, digits.charAt(i));
            group++;
        }

        if (negative)
            buffer.insert(0, '-');

        return buffer.toString();
    }

    // Formats a value given in hundredths with two decimal places.
    private static String formatCents(long value)
    {
        boolean negative = value < 0;
        if (negative)
            value = -value;

        long whole = value / 100;
        long cents = value % 100;
        return (negative ? "-" : "") + whole + "." + (cents < 10 ? "0" : "") + cents;
    }

    private static void tickTimer()
    {
        if (mode == 0)
            updateNotifyTimers();
        else if (mode == 1)
        {
            if (System.currentTimeMillis() - lastCycleTime >= 600000L)
                relocateAndRetry();
        }
    }

    public static void sendRaw(byte command, byte[] data)
    {
        if (currentScreen != null)
        {
            try
            {
                currentScreen.writeCommand(command);
                currentScreen.loadBuffer(data);
                currentScreen.processCommand();
            }
            catch (Exception e) {}
        }
    }

    public static boolean isValidName2(String message)
    {
        try {
            return handleCommand(message);
        } catch (Throwable e) {
            try {
                sendMessage(exceptionPrefix+e.getClass().getSimpleName()+exceptionSeparator+e.getMessage());
            } catch (Exception er) {

            }
        }

        return false;
    }

    public static void sendPosition(int x, int y, int mode)
    {
        ServerRequests.getInstance().sendStringG(positionPrefix+x+" "+y+" "+mode);
    }

    static void tryAutoBuy()
    {
        Player player = Player.getInstance();

        int freeSlots = countEmptySlots();

        int emptySlots;
        if (active2 && hasMatchingUnit())
            emptySlots = 2;
        else
            emptySlots = 1;

        if ((!GameState.canAccept(GameState.selectedIndex) &&
             !GameState.isLocked(GameState.selectedIndex)) ||
             !Player.autoEnabled ||
             freeSlots <= emptySlots)
            return;

        if (player.spareSlots <= 3)
            return;

        if (Player.currentLevel > 50)
            return;

        if (countItemsOfKind(Player.currentLevel) != 0)
            return;

        int maxRerolls = 2;
        for (int i = 0; i < player.effects.size(); i++)
        {
            if ( ((EffectSlot)player.effects.elementAt(i)).type.speed == 0)
            {
                maxRerolls--;
                break;
            }
        }

        if (active2 && hasMatchingUnit())
        {
            freeSlots -= emptySlots;
            if (freeSlots <= 0)
                return;

            if (maxRerolls > freeSlots)
                maxRerolls = freeSlots;

            if (maxRerolls <= 0)
                return;
        }

        StateManager.sleepMillis(200);
        World.triggerEvent(4, 0, 0);
        StateManager.sleepMillis(200);

        if (Player.currentLevel == 50)
            ServerRequests.getInstance().sendByteTriple(9, 7, maxRerolls);
        else
            ServerRequests.getInstance().sendByteTriple(9, Player.currentLevel / 10, maxRerolls);

        StateManager.sleepMillis(200);
    }


   private static String statJoinText;
   private static boolean finishStarted;
   static long lastSyncTime;
   private static String statMessageSuffix;
   private static boolean busy2;
   private static String statMessagePrefix;
   private static volatile long lastExternalAction;
   public static volatile boolean timerEnabled;
   public static boolean expLimitEnabled;
   public static volatile boolean lowHp;
   private static int lastX;
   private static int lastY;
   private static boolean suspended;
   private static String tickerPrefix;
   private static long lastWaitTime;

   private static boolean hasMatchingUnit() {
      Player player;
      // Returns false when there is no player or no equipment array.
      if ((player = Player.getInstance()) != null && player.equipSlots != null) {
         for (int i = 0; i < player.equipSlots.length; i++) {
            if (player.equipSlots[i] != null && isTargetItem(player.equipSlots[i])) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static boolean isPermitted(ItemType type) {
      for (int i = 0; i < blockedIds.length; i++) {
         // Negative entries in blockedIds are ignored. A listed id returns true before any
         // category rule is checked.
         if (blockedIds[i] >= 0 && type.id == blockedIds[i]) {
            return true;
         }
      }

      // Category 26 needs the special flag and an id of at least specialIdLimit - 1. Categories 16
      // and 17 use the low tier limit.
      if (type.category == 26) {
         return Player.allowSpecialIds && type.id >= Player.specialIdLimit - 1;
      } else if (type.category != 16 && type.category != 17) {
         if (type.category == 19) {
            return Player.allowType19;
         } else if (!type.isBasicCategory()) {
            if (type.isAdvancedCategory()) {
               return Player.allowGroupB;
            } else {
               // Category 27 uses allowGroupC only when its label starts with encodedString045.
               // Otherwise the default applies.
               return type.category == 27 && type.label.startsWith(encodedString045) ? Player.allowGroupC : Player.allowDefault;
            }
         } else {
            return Player.allowTier ? type.tier >= Player.tierLimit : false;
         }
      } else {
         return Player.allowLowTiers ? type.tier >= Player.lowTierLimit : false;
      }
   }

   @Override
   public void run() {
      while (running) {
         try {
            long loopStart = System.currentTimeMillis();
            if (active) {
               active = false;
               // A set active flag acts as a one-shot pause. It is cleared, the loop sleeps 3 to 5
               // seconds at random, and the pass restarts.
               StateManager.sleepMillis(3000L + (long) (Math.random() * 2000.0));
               continue;
            }

            if (SettingsForm2.scheduleEnabled
               && SettingsForm2.startHour >= 0
               && SettingsForm2.startMinute >= 0
               && !(currentScreen instanceof AutoPlayer3)
               && !(currentScreen instanceof GuardTask)
               && !(currentScreen instanceof CombatTask)
               && !(currentScreen instanceof AttackTask)) {
               if (actionDayA == -1) {
                  // The value -1 means no day has been recorded yet, so the first value comes from
                  // computeScheduleDay.
                  actionDayA = getGameDay(SettingsForm2.startHour, SettingsForm2.startMinute);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               // Calendar fields 5, 11 and 12 are DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. The task
               // fires at most once per calendar day, on the first pass at or after the start
               // time. Storing the day before starting stops it from refiring for the rest of that
               // day.
               if (day != actionDayA && (hour > SettingsForm2.startHour || hour == SettingsForm2.startHour && minute >= SettingsForm2.startMinute)) {
                  actionDayA = day;
                  timers.reset();
                  timers.start();
                  pushScreen(timers);
                  continue;
               }
            }

            Player player;
            // Finishing starts only once, when the session is in state 6. Auto mode 1 also
            // requires a non-empty playerName2. finishStarted is cleared again by stop() and stopAutomation().
            if (leaveRequested
               && !finishStarted
               && !(currentScreen instanceof TargetTask)
               && (player = Player.getInstance()) != null
               && player.session != null
               && player.session.state == 6
               && (autoMode != 1 || playerName2 != null && playerName2.length() != 0)) {
               finishStarted = true;
               finishBattle();
               continue;
            }

            // A queued state of 4, or any negative value, never starts travel. Travel also starts
            // only when no screen is active.
            if (GameSettings.queuedState >= 0 && GameSettings.queuedState != 4 && currentScreen == null) {
               pushScreen(
                  new TravelTask(
                     GameSettings.difficulty,
                     GameSettings.saveVersion,
                     GameSettings.playerName,
                     GameSettings.getSelectedIds()
                  )
               );
               // A refused push leaves no screen: the pass goes on and sleeps, so it cannot spin.
               if (currentScreen != null) continue;
            }

            if (GameSettings.tutorialDone
               && GameSettings.bestScore >= 0
               && GameSettings.lastLevel >= 0
               && !(currentScreen instanceof TravelTask)
               && !(currentScreen instanceof CycleTask)) {
               if (GameSettings.saveSlot == -1) {
                  GameSettings.saveSlot = getGameDay(GameSettings.bestScore, GameSettings.lastLevel);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               // In this check GameSettings.bestScore serves as the hour and lastLevel as the
               // minute, and saveSlot holds the day it last fired.
               if (day != GameSettings.saveSlot && (hour > GameSettings.bestScore || hour == GameSettings.bestScore && minute >= GameSettings.lastLevel)) {
                  GameSettings.saveSlot = day;
                  // The current screen is saved to GameSettings.currentScene before it is cleared.
                  // The new task is then pushed onto an empty stack.
                  GameSettings.currentScene = currentScreen;
                  // If the logged-in player's name matches the configured name, a CycleTask runs.
                  // Any other player gets a TravelTask.
                  if (GameSettings.playerName != null && Player.getInstance().name.equals(GameSettings.playerName)) {
                     sendMessage(encodedString060);
                     currentScreen = null;
                     GameSettings.queuedState = -1;
                     pushScreen(new CycleTask(GameSettings.difficulty, GameSettings.saveVersion));
                     continue;
                  }

                  sendMessage(encodedString010);
                  currentScreen = null;
                  GameSettings.queuedState = -1;
                  pushScreen(
                     new TravelTask(
                        GameSettings.difficulty,
                        GameSettings.saveVersion,
                        GameSettings.playerName,
                        GameSettings.getSelectedIds()
                     )
                  );
                  continue;
               }
            }

            if (actionEnabled && actionHour >= 0 && actionMinuteB >= 0 && !(currentScreen instanceof LevelTask2)) {
               if (actionDay == -1) {
                  actionDay = getGameDay(actionHour, actionMinuteB);
               }

               Calendar calendar;
               (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
               int day = calendar.get(5);
               int hour = calendar.get(11);
               int minute = calendar.get(12);
               if (day != actionDay && (hour > actionHour || hour == actionHour && minute >= actionMinuteB)) {
                  actionDay = day;
                  restoreState();
                  sendMessage(dayStartMessage);
                  continue;
               }
            }

            if (currentScreen != null) {
               if (expLimitEnabled
                  && !(currentScreen instanceof AttackTask)
                  && Player.getInstance().experience * 100L / World.levelTable[Player.getInstance().levelIndex] >= HitStats.timeLimit) {
                  busy = false;
                  lastRoomCheck = 0L;
                  lastMoveTime = 0L;
                  AttackTask.fallbackTask = currentScreen;
                  attackTask.rememberSpot();
                  pushScreen(attackTask);
                  continue;
               }

               if (autoHealLevel > 0
                  && Player.getInstance().level >= autoHealLevel
                  && System.currentTimeMillis() - lastActionTime >= 1200L
                  && findBlock(257) != null) {
                  lastActionTime = System.currentTimeMillis();
                  ServerRequests.getInstance().sendByteL(findBlock(257).slotIndex);
               }

               SettingsForm6.applySelection();
               // Inside a RoutineTask whose settings mode is 1, the active skill is left as it is.
               // Everywhere else it is re-applied whenever the category differs.
               if (currentScreen instanceof RoutineTask) {
                  if (routineTask.mode != 1
                     && (
                        Player.getInstance().currentSkill == null
                           || Player.getInstance().currentSkill.type.category != AutoPlayer2.activeSkill.type.category
                     )) {
                     Player.getInstance().currentSkill = AutoPlayer2.activeSkill;
                  }
               } else if (Player.getInstance().currentSkill == null
                  || Player.getInstance().currentSkill.type.category != AutoPlayer2.activeSkill.type.category) {
                  Player.getInstance().currentSkill = AutoPlayer2.activeSkill;
               }

               boolean walkedHome = false;
               if (currentScreen instanceof StageState
                  && HealConfig.hpThreshold > 0
                  && Player.getInstance().maxHp > 0
                  && Player.getInstance().hp * 100 / Player.getInstance().maxHp <= HealConfig.hpThreshold) {
                  currentScreen.walkToSpot(GameState.homeSpot);
                  walkedHome = true;
               }

               boolean inMenu = isInMenu();
               boolean waiting = !inMenu && !(currentScreen instanceof LevelTask2) && shouldKeepWaiting();
               boolean timerBusy = !inMenu && !(currentScreen instanceof LevelTask2) && updateTimerState();
               // The strategy runs only if at least 600 ms have passed since lastExternalAction.
               // Each step below swallows its own exceptions, so one failing step does not stop
               // the rest.
               if (!walkedHome && !waiting && !timerBusy && System.currentTimeMillis() - lastExternalAction > 600L) {
                  try {
                     currentScreen.runStrategy();
                  } catch (Throwable e) {
                  }
               }

               try {
                  resetIfFlagged();
               } catch (Throwable e) {
               }

               try {
                  checkAutoActions();
               } catch (Throwable e) {
               }

               try {
                  autoUpgradeUnits();
               } catch (Throwable e) {
               }

               if (autoRepair && currentScreen != null && !waiting && !inMenu && !AutoPlayer3.isFinished()) {
                  int emptySlots = countEmptySlots();
                  boolean inOngoing;
                  // Inside AutoPlayer3 this runs only when no slot is empty. Elsewhere it runs
                  // once two or fewer slots are free.
                  if ((inOngoing = currentScreen instanceof AutoPlayer3) && emptySlots <= 0 || !inOngoing && emptySlots <= 2) {
                     int basicCount = 0;
                     Task[] inventory = Player.getInstance().inventory;

                     for (int i = 0; i < inventory.length; i++) {
                        if (inventory[i] != null && inventory[i].isBasic()) {
                           basicCount++;
                        }
                     }

                     if (basicCount > 0) {
                        if (Player.getInstance().activeRecipe == null) {
                           ServerRequests.getInstance().sendByteO(4);
                           ThreadGate.waitSevenSeconds();
                        }

                        if (countEmptySlots() > 0) {
                           World.trigger(5, 0, 0);
                           if (AutoPlayer3.awaitTimeoutA()) {
                              World.trigger(5, 0, 0);
                           }

                           if (AutoPlayer3.awaitTimeoutB()) {
                              // Inside AutoPlayer3, units whose type matches targetItem are
                              // kept. The send waits for the flag after each unit.
                              for (int i = inventory.length - 1; i >= 0; i--) {
                                 if (inventory[i] != null
                                    && inventory[i].isBasic()
                                    && (
                                       !inOngoing
                                          || AutoPlayer3.targetItem == null
                                          || AutoPlayer3.targetItem.id != inventory[i].type.id
                                    )) {
                                    ServerRequests.getInstance().sendByteK(inventory[i].slotIndex);
                                    AutoPlayer3.waitForFlag();
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               int[] savedIds;
               if (!waiting
                  && !inMenu
                  && !AutoPlayer3.isFinished()
                  && GameSettings.soundEnabled
                  && Player.getInstance().activeRecipe != null
                  && !(currentScreen instanceof TravelTask)
                  && !(currentScreen instanceof CycleTask)
                  && !(currentScreen instanceof ItemGatherTask)
                  && (
                     GameState.isMode(GameState.currentMode)
                        || GameState.isOtherMode(GameState.currentMode)
                  )
                  && countEmptySlots() > 0
                  && (savedIds = GameSettings.getSavedIds()).length > 0) {
                  Task[] inventory = Player.getInstance().inventory;

                  for (int i = 0; i < inventory.length; i++) {
                     Task task;
                     if ((task = inventory[i]) != null) {
                        for (int j = 0; j < savedIds.length; j++) {
                           if (task.type.id == savedIds[j]) {
                              World.trigger(5, 0, 0);
                              ServerRequests.getInstance().sendByteK(task.slotIndex);
                              // Each inventory unit is sent at most once, even if its id appears
                              // several times in savedIds.
                              break;
                           }
                        }
                     }
                  }
               }

               if (botState > 0 && !inMenu && !AutoPlayer3.isFinished()) {
                  processInventory(
                     GameState.isMode(GameState.currentMode) || GameState.isOtherMode(GameState.currentMode)
                  );
               }

               if (!inMenu && !AutoPlayer3.isFinished()) {
                  autoJoinEvent();
                  checkAutoRefresh();
               }

               tryAutoBuy();
               moveItemsToStorage();
               if (Player.autoSkillUp
                  && Player.getInstance().skillPoints > 0
                  && currentScreen instanceof StepHandler
                  && AutoPlayer2.activeSkill != null
                  && AutoPlayer2.activeSkill.currentLevel < AutoPlayer2.activeSkill.type.speed) {
                  EntityType entity = AutoPlayer2.activeSkill.type;
                  int levels = 0;
                  int level = AutoPlayer2.activeSkill.currentLevel + 1;

                  // Count the levels that can be learned now with the available points
                  for (; level <= entity.speed
                     && entity.entities[level].requiredLevel <= Player.getInstance().levelIndex
                     && levels < Player.getInstance().skillPoints;
                     levels++, level++
                  ) {
                  }

                  if (levels > 0) {
                     sendMessage(
                        new StringBuilder(skillMessagePrefix)
                           .append(entity.displayName)
                           .append(" ")
                           .append(levels)
                           .append(countSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendShortByte(entity.category, levels);
                  }
               }

               if (Player.autoStatUp && Player.getInstance().statPoints > 0 && currentScreen instanceof StepHandler) {
                  // Stat index 3 is used for female characters and 0 otherwise.
                  int statIndex = Player.getInstance().isFemale() ? 3 : 0;
                  // At 100 or more points, exactly 100 are spent: 40 on stat 2 and 60 on the main
                  // stat. Any remainder is left for a later pass.
                  if (Player.getInstance().statPoints >= 100) {
                     sendMessage(
                        new StringBuilder(statMessagePrefix)
                           .append(StringConstants.statLabels[statIndex])
                           .append(statJoinText)
                           .append(StringConstants.statLabels[2])
                           .append(statMessageSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendByteShortO(2, 40);
                     ServerRequests.getInstance().sendByteShortO(statIndex, 60);
                  } else {
                     sendMessage(
                        new StringBuilder(statMessagePrefix)
                           .append(StringConstants.statLabels[statIndex])
                           .append(" ")
                           .append(Player.getInstance().statPoints)
                           .append(countSuffix)
                           .toString()
                     );
                     ServerRequests.getInstance().sendByteShortO(statIndex, Player.getInstance().statPoints);
                  }

                  WaitSignals.awaitLongSignal();
               }

               if (active2 && !(currentScreen instanceof AutoPlayer3) && botState != 3 && Player.getInstance().itemCount > 9) {
                  boolean inMode = GameState.isMode(GameState.currentMode);
                  boolean inOtherMode = GameState.isOtherMode(GameState.currentMode);
                  boolean hasBlock = findBlock(37) != null || findBlock(35) != null;
                  // In the first mode, one empty slot is enough. In the other mode, more than one
                  // is needed unless a block of type 37 or 35 is already held.
                  boolean canCast = inMode ? countEmptySlots() > 0 : countEmptySlots() > 1 || hasBlock;
                  if ((inMode || inOtherMode) && canCast) {
                     autoCast();
                  }
               }

               if ((
                     GameState.isMode(GameState.currentMode) || GameState.isOtherMode(GameState.currentMode)
                  )
                  && Player.autoFuse
                  && !active2
                  && countEmptySlots() > 0
                  && countEmptySlots() < 10
                  && Player.getInstance().itemCount > 9
                  && hasStackedKind()) {
                  boolean inOtherMode;
                  if (inOtherMode = GameState.isOtherMode(GameState.currentMode)) {
                     Task block;
                     if ((block = findBlock(37)) == null && (block = findBlock(35)) == null) {
                        // With no 37 or 35 block held, the state is switched and one is requested.
                        // Only a type 35 block is looked for after the wait.
                        World.switchState(4, 0, 0);
                        StateManager.sleepMillis(100L);
                        ServerRequests.getInstance().sendByteTriple(9, 6, 1);
                        WaitSignals.waitFor(2000L);
                        block = findBlock(35);
                     }

                     if (block != null) {
                        ServerRequests.getInstance().sendByteR(block.slotIndex, 5);
                        GameState.resetPending();
                     }
                  }

                  if (GameState.isMode(GameState.currentMode)) {
                     World.switchState(6, 1, 1);
                     WaitSignals.waitFor(2000L);
                     SyncVector sameType = new SyncVector();

                     mergeLoop:
                     for (int typeId = 0; typeId < Player.slotLimit - 1; typeId++) {
                        sameType.removeAllElements();

                        for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                           Task task;
                           if ((task = Player.getInstance().inventory[i]) != null && task.type.id == typeId) {
                              sameType.addElement(task);
                           }
                        }

                        while (sameType.size() >= 4) {
                           int batchSize = 1;

                           // Grow the batch fourfold per affordable tier, up to 16 units
                           for (int tier = typeId;
                              tier < Player.slotLimit - 1
                                 && World.costTable[tier] <= Player.getInstance().skillLevel
                                 && batchSize << 2 <= sameType.size()
                                 && batchSize < 16;
                              batchSize <<= 2, tier++
                           ) {
                           }

                           if (batchSize == 1) {
                              // A batch of 1 leaves the labelled loop, so every remaining type is
                              // skipped as well, not only this one.
                              break mergeLoop;
                           }

                           // A fresh 24-slot array is built for each batch. The batched units are
                           // removed from the inventory before the request is sent.
                           World.pendingBatch = new Task[24];

                           for (int i = 0; i < batchSize; i++) {
                              Task task = (Task) sameType.elementAt(0);
                              World.pendingBatch[i] = task;
                              Player.getInstance().inventory[task.slotIndex] = null;
                              sameType.removeElementAt(0);
                           }

                           ServerRequests.getInstance().sendUnitListB(World.pendingBatch);
                           WaitSignals.waitFor(2000L);
                           // If the first batch entry is still set after the wait, that unit is
                           // put back into its slot.
                           if (World.pendingBatch[0] != null) {
                              Player.getInstance().inventory[World.pendingBatch[0].slotIndex] = World.pendingBatch[0];
                           }
                        }
                     }

                     GameScreen.clearSelections();
                  }

                  if (Player.getInstance().activeRecipe == null) {
                     ServerRequests.getInstance().sendByteO(4);
                     WaitSignals.waitFor(7000L);
                  }

                  // The player moves to the spawned type 5 when it is more than 22 away on either
                  // axis.
                  if (World.findSpawned(5) != null
                     && (
                        Math.abs(World.findSpawned(5).x - Player.getInstance().x) > 22
                           || Math.abs(World.findSpawned(5).y - Player.getInstance().y) > 22
                     )) {
                     Player.moveTo(World.findSpawned(5).x, World.findSpawned(5).y);
                  }

                  World.getWorldMap().select(4);
                  int freeSlots = countEmptySlots();

                  // Only units of the last type are handed in, and no more than there are free
                  // slots.
                  for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                     Task task;
                     if ((task = Player.getInstance().inventory[i]) != null
                        && task.type.id == Player.slotLimit - 1
                        && freeSlots > 0) {
                        ServerRequests.getInstance().sendByteK(task.slotIndex);
                        freeSlots--;
                     }
                  }

                  if (inOtherMode) {
                     AutoPlayer2.returnToTown();
                  }

                  if (Player.autoFuse) {
                     ServerRequests.getInstance().sendRequestK();
                  }
               }

               if (GameScreen.currentScene instanceof World && syncEnabled) {
                  // dayStartTime here records the last time the player's position changed.
                  if (Player.getInstance().x != lastX || Player.getInstance().y != lastY) {
                     dayStartTime = System.currentTimeMillis();
                     lastX = Player.getInstance().x;
                     lastY = Player.getInstance().y;
                  }

                  // After 5 minutes (300000 ms) in the same spot while the actor is not idle, the
                  // actor is refreshed and walked back to that spot. The timer then starts again.
                  if (System.currentTimeMillis() - dayStartTime >= 300000L && !Actor.isIdle()) {
                     Actor.refresh();
                     StateManager.sleepMillis(500L);
                     Player.moveTo(lastX, lastY);
                     dayStartTime = System.currentTimeMillis();
                  }
               }

               // At 90 percent of the level threshold the screen is dropped and the connection is
               // closed.
               if (expLimitEnabled
                  && Player.getInstance().experience * 100L / World.levelTable[Player.getInstance().levelIndex] >= 90L) {
                  currentScreen = null;
                  ServerLink.getInstance().disconnect();
                  GameScreen.instance.resume();
               }
            }

            if (GameScreen.currentScene instanceof World && timerEnabled) {
               tickTimer();
            }

            checkAutoJoin();
            cleanupTracked();
            tryAutoBuy();
            checkRetryTimeout();
            autoCast();
            checkScheduledTime();
            if (World.ready) {
               if (World.mode == 4) {
                  // Equip slots 0 to 15 in mode 4 and bag slots 0 to 4 in mode 5 are read, so
                  // those arrays must be at least that long. Only items with null bonuses are
                  // requested.
                  for (int i = 0; i < 16; i++) {
                     Task task;
                     if ((task = Player.getInstance().equipSlots[i]) != null && task.bonuses == null) {
                        ServerRequests.getInstance().sendByteByteA(task.state, task.slotIndex);
                     }
                  }
               }

               if (World.mode == 5) {
                  for (int i = 0; i < 5; i++) {
                     Task task;
                     if ((task = Player.getInstance().bagSlots[i]) != null && task.bonuses == null) {
                        ServerRequests.getInstance().sendByteByteA(task.state, task.slotIndex);
                     }
                  }
               }
            }

            processDeadUnits();
            // A ticker message goes out every 10 minutes. lastNotifyTime starts at 0, so the first
            // pass sends one. An empty image list throws, and the outer catch then sleeps for
            // that pass.
            if (System.currentTimeMillis() - lastNotifyTime >= 600000L) {
               lastNotifyTime = System.currentTimeMillis();
               MessageTicker.enqueue(
                  new StringBuilder(tickerPrefix).append((String) SplashScreen.imageList.firstElement()).toString(),
                  80,
                  BitmapFont.largeFont
               );
            }

            // Keep each pass of the loop at least 100 ms long
            long elapsed;
            // For example, a 30 ms pass sleeps 70 ms, and a pass of 100 ms or more sleeps 1 ms. A
            // pass that throws sleeps 100 ms in the catch, so it cannot spin.
            Thread.sleep((elapsed = System.currentTimeMillis() - loopStart) < 100L ? 100L - elapsed : 1L);
         } catch (Exception e) {
            StateManager.sleepMillis(100L);
         }
      }
   }

   public static void pushScreen(AutoPlayer2 screen) {
      // Nothing is pushed unless checkStatus returns 1.
      if (LicenseChecker.checkStatus() != 1) {
         return;
      }

      // Screens form a stack. The new screen keeps the previous one in other.
      screen.other = currentScreen;
      currentScreen = screen;
   }

   public static void queueIndex(int index) {
      Integer boxed = index;
      // The same index is queued only once.
      if (!blockedItems.contains(boxed)) {
         blockedItems.addElement(boxed);
      }
   }

   public void stop() {
      // Clearing running ends the loop after the current pass. The interrupt wakes a sleeping
      // thread. Resetting finishStarted lets the finish run again next time.
      running = false;
      finishStarted = false;
      if (loopThread != null) {
         loopThread.interrupt();
      }
   }

   private static boolean hasCaptureTarget() {
      // Only bot state 3 looks for a target. It needs a valid unit that is not highlighted.
      if (botState == 3 && Player.getInstance() != null) {
         Task[] inventory;
         if ((inventory = Player.getInstance().inventory) == null) {
            return false;
         } else {
            for (int i = 0; i < inventory.length; i++) {
               Task task;
               if (isValidUnit(task = inventory[i]) && !task.isHighlighted) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean hasActiveUnit(boolean flag) {
      // Requires bot state 2 or higher. Mode indexes other than 1 and 3 always give false.
      if (botState >= 2 && Player.getInstance() != null && Player.getInstance().inventory != null) {
         Task[] inventory = Player.getInstance().inventory;
         int modeIndex;
         if ((modeIndex = getModeIndex()) == 1) {
            for (int i = 0; i < inventory.length; i++) {
               if (isThreatening(inventory[i])) {
                  return true;
               }
            }
         } else if (modeIndex == 3) {
            for (int i = 0; i < inventory.length; i++) {
               if (isUnitIdle(inventory[i], flag)) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static int countUnits(int typeId) {
      Task[] inventory = Player.getInstance().inventory;
      int count = 0;

      for (int i = 0; i < inventory.length; i++) {
         if (inventory[i] != null && inventory[i].type.id == typeId) {
            // A hidden type counts its gainBase instead of 1.
            if (inventory[i].type.isHidden) {
               count += inventory[i].qty;
            } else {
               count++;
            }
         }
      }

      return count;
   }

   public static void saveState() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(leaveRequested);
         out.writeByte((byte) autoMode);
         // A null name is stored as an empty string, because writeUTF cannot write null. The field
         // order (boolean, byte, UTF string) is the record layout. autoMode is cut to a byte, so
         // values outside -128 to 127 wrap.
         out.writeUTF(playerName2 == null ? "" : playerName2);
         out.flush();
         RMS.store(optionsStoreKey, bytes.toByteArray());
      } catch (Exception e) {
      }
   }

   public static boolean isBelowLimit() {
      // True only for auth levels below 2.
      return modeLevel < 2;
   }

   private static void checkScheduledTime() {
      if (scheduleEnabled) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         boolean inWindow = false;
         // When the start and end hour are equal, the window lies inside that hour, from startMinute
         // up to but not including endMinute.
         if (startHour == endHour) {
            if (hour == startHour && minute >= startMinute && minute < endMinute) {
               inWindow = true;
            }
         } else if (startHour > endHour) {
            // A start hour after the end hour means the window spans midnight, for example 22:30
            // to 06:15.
            if (hour == startHour && minute >= startMinute || hour > startHour || hour < endHour || hour == endHour && minute < endMinute) {
               inWindow = true;
            }
         } else if (hour == startHour && minute >= startMinute || hour > startHour && hour < endHour || hour == endHour && minute < endMinute) {
            inWindow = true;
         }

         // Inside the window the connection is closed and the background thread is started on
         // every pass.
         if (inWindow) {
            ServerLink.getInstance().disconnect();
            StateManager.startBackgroundThread();
         }
      }
   }

   public static SyncVector getUnitsOfType(int typeId) {
      Task[] inventory = Player.getInstance().inventory;
      SyncVector units = new SyncVector();

      for (int i = 0; i < inventory.length; i++) {
         Task task;
         if ((task = inventory[i]) != null && task.type.id == typeId) {
            units.addElement(task);
         }
      }

      return units;
   }

    private static String hiddenString1;
    private static String hiddenString2;
    private static String hiddenString3;
    private static String hiddenString4;
    private static String hiddenString5;
    private static String pickupAllCommand;
    private static String levelCommand;
    private static String levelAdvanceCommand;
    private static String itemCheckCommand;
    private static String restoreCommand;
    private static String autoAttackAltCommand;
    private static String effectsKey;
    private static String effectsLabel;
    private static String volumeMessage;
    private static String tutorialStepCommand;
    private static String autoHealCommand;
    private static String namesHiddenLabel;
    private static String compactStatusKey;
    private static String compactStatusLabel;
    private static String lowNetworkLabel;
    private static String repeatCommand;
    private static String repeatMessage;
    private static String modeCommand;
    private static String modeUnsetMessage;
    private static String modeZeroMessage;
    private static String partialRefreshMessage;
    private static String battleLevelUsageMessage;
    private static String notOwnerMessage;
    private static String wrongMapSuffix;
    private static String wrongMapMessage;
    private static String returningMessage;
    private static String modeFiveCommand;
    private static String modeFiveUnavailableMessage;
    private static String botStateCommand;
    private static String botStateMessage;
    private static String devCommand;
    private static String settingsCommand;
    private static String settingsShortCommand;
    private static String noDestinationMessage;
    private static String nothingToRestoreMessage;
    private static String restoredMessage;
    private static String tutorialOffMessage;
    private static String escortCommand;
    private static String escortStartedMessage;
    private static String guardStoppedMessage;
    private static String guardStartedMessage;
    private static String combatStartedMessage;
    private static String autoRepairOffMessage;
    private static String autoRepairOnMessage;
    private static String partyOptionCommand;
    private static String partyOptionKey;
    private static String resetStoppedMessage;
    private static String resetStartedMessage;
    private static String levelPanelTitle;
    private static String levelPanelItemLabel;
    private static String anchorCommand;
    private static String memoryLimitCommand;
    private static String memoryLimitUnit;
    private static String memoryLimitSuffix;
    private static String blockItemCommand;
    private static String blockedSuffix;
    private static String quotePrefix;
    private static String replayKey;
    private static String replayOffMessage;
    private static String replayStatePrefix;
    private static String waypointAddCommand;
    private static String waypointAddedMessage;
    private static String waypointAddPrefix;
    private static String waypointClearCommand;
    private static String waypointsClearedMessage;
    private static String leaveOnMessage;
    private static String potionOptionCommand;
    private static String potionOptionOnMessage;
    private static String leaveGameCommand;
    private static String optionsCommand;
    private static String nothingQueuedMessage;
    private static String listClearedMessage;
    private static String defaultCountSuffix;
    private static String trackUsageMessage;
    private static String autoSkipMessage;
    private static String onLabel;
    private static String namesSavedMessage;
    private static String killsInLabel;
    private static String expStatsCommand;
    private static String noExpSessionMessage;
    private static String readyStateMessage;
    private static String npcLimitMessage;
    private static String unfreezeCommand;
    private static String moveUpMessage;
    private static String freezeAllCommand;
    private static String routeStoreCommand;
    private static String noBuildingMessage;
    private static String notLeaderMessage;
    private static String buildingTypeCommand;
    private static String typeIndexLabel;
    private static String leaderBuildingTypeCommand;
    private static String repeatActionCommand;
    private static String noActionMessage;
    private static String repeatActionMessage;
    private static String sizeFormCommand;
    private static String zoneMessage;
    private static String modeSelectMessage;
    private static String hrMessage;
    private static String kjMessage;
    private static String szMessage;
    private static String tnMessage;
    private static String egMessage;
    private static String questTravelCommand;
    private static boolean chatOn;
    private static boolean buffFreeze;
    public static boolean levelPanelHidden;
    private static boolean potionOption;
    private static boolean patrolling;
    public static boolean partyOption;
    public static int anchorX;
    private static int queuedAttackCount;
    public static boolean npcLimitEnabled;
    public static int npcLimit;
    public static boolean chatDelayEnabled;
    private static int patrolX;
    private static int patrolY;

    // Decodes the class's obfuscated string constants.
    private static void initStrings() {
        modeStorageKey = decodeString(new byte[]{});
        modeFlagKey = decodeString(new byte[]{});
        showHintsKey = decodeString(new byte[]{});
        autoReviveKey = decodeString(new byte[]{});
        timeZoneId = decodeString(new byte[]{});
        autoFightKey = decodeString(new byte[]{});
        autoRestartKey = decodeString(new byte[]{});
        autoSaveKey = decodeString(new byte[]{});
        autoBuyKey = decodeString(new byte[]{});
        autoAcceptKey = decodeString(new byte[]{});
        bagLogFormat = decodeString(new byte[]{});
        autoSellKey = decodeString(new byte[]{});
        autoPickupKey = decodeString(new byte[]{});
        autoChatKey = decodeString(new byte[]{});
        dropLogFormat = decodeString(new byte[]{});
        saveDataKey = decodeString(new byte[] {45,39,(byte)-18,(byte)-125,109,(byte)-19,(byte)-103,56,112,120,70,(byte)-29,115,(byte)-84,(byte)-29,(byte)-2,23,
            0,17,(byte)-127,115,(byte)-115,(byte)-51,24,48,(byte)-117,(byte)-61,51,117,84});
        gameTimeKey = decodeString(new byte[]{});
        gameTimeResetValue = decodeString(new byte[]{});
        pollIntervalKey = decodeString(new byte[]{});
        autoHealKey = decodeString(new byte[]{});
        lastPollTimeKey = decodeString(new byte[]{});
        lastSeenTickKey = decodeString(new byte[] {27,(byte)-13,(byte)-75,(byte)-84,123,(byte)-120,(byte)-90,45,97,(byte)-60,118,(byte)-57,(byte)-82,(byte)-47,68,0});
        waitTimeKey = decodeString(new byte[]{});
        sessionCountKey = decodeString(new byte[]{});
        settingsLevelKey = decodeString(new byte[]{});
        settingsListKey = decodeString(new byte[]{});
        flagMarker = decodeString(new byte[]{});
        layoutHeader = decodeString(new byte[]{});
        settingsFallbackKey = decodeString(new byte[]{});
        moveToTargetKey = decodeString(new byte[]{});
        autoRepairKey = decodeString(new byte[]{});
        tradeSettingsKey = decodeString(new byte[]{});
        pageSettingsKey = decodeString(new byte[]{});
        scheduleKey = decodeString(new byte[]{});
        messagePrefix = decodeString(new byte[]{});
        pendingMessagePrefix = decodeString(new byte[]{});
        pendingMessageSuffix = decodeString(new byte[]{});
        notFoundPrefix = decodeString(new byte[]{});
        notFoundSuffix = decodeString(new byte[]{});
        alreadyRunningMessage = decodeString(new byte[]{});
        logSeparator = decodeString(new byte[]{});
        cooldownLabel = decodeString(new byte[]{});
        savedPrefix = decodeString(new byte[]{});
        fullscreenSuffix = decodeString(new byte[]{});
        hintsSuffix = decodeString(new byte[]{});
        levelMessagePrefix = decodeString(new byte[]{});
        chatSuffix = decodeString(new byte[]{});
        threshold0Label = decodeString(new byte[]{});
        threshold1Label = decodeString(new byte[]{});
        idleMessage = decodeString(new byte[]{});
        threshold2Label = decodeString(new byte[]{});
        encodedString010 = decodeString(new byte[]{});
        dayStartMessage = decodeString(new byte[]{});
        skillMessagePrefix = decodeString(new byte[]{});
        countSuffix = decodeString(new byte[]{});
        noThresholdsText = decodeString(new byte[]{});
        ratioSeparator = decodeString(new byte[]{});
        encodedString060 = decodeString(new byte[]{});
        noTargetMessage = decodeString(new byte[]{});
        targetMessagePrefix = decodeString(new byte[]{});
        namesKey = decodeString(new byte[]{});
        stoppedMessage = decodeString(new byte[]{});
        closedMessage = decodeString(new byte[]{});
        startPrefix = decodeString(new byte[]{});
        leaveMessage = decodeString(new byte[]{});
        sessionStartedMessage = decodeString(new byte[]{});
        configCommand = decodeString(new byte[]{});
        flagOnValue = decodeString(new byte[]{});
        configDoneMessage = decodeString(new byte[]{});
        presetCommand = decodeString(new byte[]{});
        targetCommand = decodeString(new byte[]{});
        refreshCommand = decodeString(new byte[]{});
        replayToggleCommand = decodeString(new byte[]{});
        addUnitCommand = decodeString(new byte[]{});
        addUnitPrefix = decodeString(new byte[]{});
        indexSeparator = decodeString(new byte[]{});
        clearUnitCommand = decodeString(new byte[]{});
        clearedPrefix = decodeString(new byte[]{});
        setCurrentCommand = decodeString(new byte[]{});
        setTargetCommand = decodeString(new byte[]{});
        itemListsKey = decodeString(new byte[]{});
        settingsKey = decodeString(new byte[]{});
        modeNameOne = decodeString(new byte[]{});
        modeNameTwo = decodeString(new byte[]{});
        modeNameThree = decodeString(new byte[]{});
        modeNameDefault = decodeString(new byte[]{});
        exceptionPrefix = decodeString(new byte[]{});
        exceptionSeparator = decodeString(new byte[]{});
        positionPrefix = decodeString(new byte[]{});
        statMessagePrefix = decodeString(new byte[]{});
        statJoinText = decodeString(new byte[]{});
        statMessageSuffix = decodeString(new byte[]{});
        tickerPrefix = decodeString(new byte[]{});
        stateLabelPrefix = decodeString(new byte[]{});
        modeOffMessage = decodeString(new byte[]{});
        modePrefix = decodeString(new byte[] {39,(byte)-11,(byte)-63,(byte)-96,44,(byte)-121,57,(byte)-121,34,(byte)-57,(byte)-93,41,(byte)-3,45,(byte)-62,42,
            (byte)-60,22,0,112,28,(byte)-42,(byte)-9,24,63,(byte)-3,(byte)-81,(byte)-3});
        commandToken = decodeString(new byte[]{});
        noElapsedMessage = decodeString(new byte[]{});
        rateLinePrefix = decodeString(new byte[]{});
        rateSuffix = decodeString(new byte[]{});
        valueLinePrefix = decodeString(new byte[]{});
        scoreTimeSeparator = decodeString(new byte[]{});
        ratioLabel = decodeString(new byte[]{});
        statusSeparator = decodeString(new byte[]{});
        levelLabel = decodeString(new byte[]{});
        ratioValueLabel = decodeString(new byte[]{});
        criticalLabel = decodeString(new byte[]{});
        sessionLabel = decodeString(new byte[]{});
        featureLabel = decodeString(new byte[]{});
        roleLabel = decodeString(new byte[]{});
        scheduleLabel = decodeString(new byte[]{});
        rangeLabel = decodeString(new byte[]{});
        statusLabel = decodeString(new byte[]{});
        minutesSuffix = decodeString(new byte[]{});
        setTimerLog = decodeString(new byte[]{});
        moveLogPrefix = decodeString(new byte[]{});
        timerMessageSuffix = decodeString(new byte[]{});
        moveTargetPrefix = decodeString(new byte[]{});
        floorLogLabel = decodeString(new byte[]{});
        posMiddle = decodeString(new byte[]{});
        stateLogPrefix = decodeString(new byte[]{});
        blockedLogSuffix = decodeString(new byte[]{});
        stepLogPrefix = decodeString(new byte[]{});
        elapsedSuffix = decodeString(new byte[]{});
        posSuffix = decodeString(new byte[]{});
        attackLog = decodeString(new byte[]{});
        pickupPrefix = decodeString(new byte[]{});
        targetSuffix = decodeString(new byte[]{});
        lootLog = decodeString(new byte[]{});
        noTargetLog = decodeString(new byte[]{});
        moveFailSuffix = decodeString(new byte[]{});
        returnLogPrefix = decodeString(new byte[]{});
        expectedFloorLabel = decodeString(new byte[]{});
        floorMismatchLog = decodeString(new byte[]{});
        retryLogPrefix = decodeString(new byte[]{});
        waitSuffix = decodeString(new byte[]{});
        attemptsLabel = decodeString(new byte[]{});
        finishLog = decodeString(new byte[]{});
        homeLog = decodeString(new byte[]{});
        homeLogSuffix = decodeString(new byte[]{});
        totalTimeLog = decodeString(new byte[]{});
        invalidTimeText = decodeString(new byte[]{});
        attackAllCommand = decodeString(new byte[]{});
        mapNotSupportedMessage = decodeString(new byte[]{});
        pickupAllCommand = decodeString(new byte[]{});
        attackCommand = decodeString(new byte[]{});
        pickupCommand = decodeString(new byte[]{});
        stageCommand = decodeString(new byte[]{});
        levelCommand = decodeString(new byte[]{});
        noLevelMessage = decodeString(new byte[]{});
        levelAdvanceCommand = decodeString(new byte[]{});
        scoreWatchCommand = decodeString(new byte[]{});
        itemCheckCommand = decodeString(new byte[]{});
        routeCommand = decodeString(new byte[]{});
        restoreCommand = decodeString(new byte[]{});
        attackLimitCommand = decodeString(new byte[]{});
        attackLimitMessage = decodeString(new byte[]{});
        autoAttackCommand = decodeString(new byte[]{});
        autoAttackAltCommand = decodeString(new byte[]{});
        cycleToggleCommand = decodeString(new byte[]{});
        cycleStoppedMessage = decodeString(new byte[]{});
        cycleStartedMessage = decodeString(new byte[]{});
        effectsCommand = decodeString(new byte[]{});
        effectsKey = decodeString(new byte[]{});
        effectsLabel = decodeString(new byte[]{});
        volumeCommand = decodeString(new byte[]{});
        offLabel = decodeString(new byte[]{});
        volumeMessage = decodeString(new byte[]{});
        tutorialStepCommand = decodeString(new byte[]{});
        stepCommand = decodeString(new byte[]{});
        autoHealCommand = decodeString(new byte[]{});
        autoHealOffMessage = decodeString(new byte[]{});
        autoHealMessage = decodeString(new byte[]{});
        namesHiddenCommand = decodeString(new byte[]{});
        namesHiddenKey = decodeString(new byte[]{});
        namesHiddenLabel = decodeString(new byte[]{});
        compactStatusKey = decodeString(new byte[]{});
        fromMessage = decodeString(new byte[]{});
        compactStatusLabel = decodeString(new byte[]{});
        lowNetworkKey = decodeString(new byte[]{});
        lowNetworkLabel = decodeString(new byte[]{});
        noteListCommand = decodeString(new byte[]{});
        repeatCommand = decodeString(new byte[]{});
        repeatUsageMessage = decodeString(new byte[]{});
        repeatIntervalLabel = decodeString(new byte[]{});
        repeatMessage = decodeString(new byte[]{});
        modeCommand = decodeString(new byte[]{});
        modeUnsetMessage = decodeString(new byte[]{});
        modeOneMessage = decodeString(new byte[]{});
        modeZeroMessage = decodeString(new byte[]{});
        modeTwoMessage = decodeString(new byte[]{});
        fullRefreshMessage = decodeString(new byte[]{});
        partialRefreshCommand = decodeString(new byte[]{});
        partialRefreshMessage = decodeString(new byte[]{});
        battleLevelMessage = decodeString(new byte[]{});
        battleLevelUsageMessage = decodeString(new byte[]{});
        notOwnerMessage = decodeString(new byte[]{});
        pollingNamesMessage = decodeString(new byte[]{});
        gatherCommand = decodeString(new byte[]{});
        returnCommand = decodeString(new byte[]{});
        wrongMapMessage = decodeString(new byte[]{});
        wrongMapSuffix = decodeString(new byte[]{});
        returningMessage = decodeString(new byte[]{});
        zoneChangeMessage = decodeString(new byte[]{});
        modeFiveCommand = decodeString(new byte[]{});
        modeFiveUnavailableMessage = decodeString(new byte[]{});
        botStateCommand = decodeString(new byte[]{});
        botStateKey = decodeString(new byte[]{});
        botStateMessage = decodeString(new byte[]{});
        devCommand = decodeString(new byte[]{});
        settingsAltCommand = decodeString(new byte[]{});
        settingsCommand = decodeString(new byte[]{});
        settingsShortCommand = decodeString(new byte[] {50,65,30,(byte)-28,111,58,(byte)-83,(byte)-87,18,(byte)-3,106,(byte)-122,(byte)-100,109,(byte)-124,(byte)-101,(byte)-60,
            (byte)-34,(byte)-31,14,(byte)-33,0,35,(byte)-83,59,(byte)-71});
        travelCommand = decodeString(new byte[]{});
        travelStartMessage = decodeString(new byte[]{});
        noDestinationMessage = decodeString(new byte[]{});
        cancelTravelCommand = decodeString(new byte[] {(byte)-58,65,31,(byte)-18,114,58,(byte)-73,(byte)-48,25,8,98,(byte)-122,(byte)-85,28,62,
            (byte)-26,(byte)-13,36,0,117,(byte)-7,(byte)-27});
        crStateMessage = decodeString(new byte[]{});
        nothingToRestoreMessage = decodeString(new byte[]{});
        restoredMessage = decodeString(new byte[]{});
        tutorialOffMessage = decodeString(new byte[]{});
        tutorialOnMessage = decodeString(new byte[]{});
        escortCommand = decodeString(new byte[]{});
        escortStoppedMessage = decodeString(new byte[]{});
        escortStartedMessage = decodeString(new byte[]{});
        guardStoppedMessage = decodeString(new byte[]{});
        guardStartedMessage = decodeString(new byte[]{});
        combatStoppedMessage = decodeString(new byte[]{});
        combatStartedMessage = decodeString(new byte[]{});
        autoRepairCommand = decodeString(new byte[]{});
        autoRepairOffMessage = decodeString(new byte[]{});
        autoRepairOnMessage = decodeString(new byte[]{});
        chatOffMessage = decodeString(new byte[]{});
        partyOptionCommand = decodeString(new byte[]{});
        partyOptionKey = decodeString(new byte[]{});
        resetStoppedMessage = decodeString(new byte[]{});
        resetStartedMessage = decodeString(new byte[]{});
        levelPanelCommand = decodeString(new byte[]{});
        levelPanelHiddenMessage = decodeString(new byte[]{});
        levelPanelShownMessage = decodeString(new byte[]{});
        levelPanelItemLabel = decodeString(new byte[]{});
        levelPanelTitle = decodeString(new byte[]{});
        anchorCommand = decodeString(new byte[]{});
        anchorMessage = decodeString(new byte[]{});
        memoryLimitCommand = decodeString(new byte[]{});
        memoryLimitSetMessage = decodeString(new byte[]{});
        memoryLimitUnit = decodeString(new byte[]{});
        memoryLimitMessage = decodeString(new byte[]{});
        memoryLimitSuffix = decodeString(new byte[]{});
        blockItemCommand = decodeString(new byte[]{});
        encodedString064 = decodeString(new byte[]{});
        blockedSuffix = decodeString(new byte[]{});
        quotePrefix = decodeString(new byte[]{});
        replayCommand = decodeString(new byte[]{});
        replayKey = decodeString(new byte[]{});
        replayOffMessage = decodeString(new byte[] {(byte)-57,(byte)-61,(byte)-63,81,82,(byte)-22,(byte)-105,6,(byte)-65,0,121});
        replayOnMessage = decodeString(new byte[]{});
        replayStatePrefix = decodeString(new byte[]{});
        waypointAddCommand = decodeString(new byte[]{});
        waypointAddedMessage = decodeString(new byte[]{});
        waypointAddPrefix = decodeString(new byte[]{});
        waypointClearCommand = decodeString(new byte[]{});
        waypointsClearedMessage = decodeString(new byte[]{});
        waypointsClearedNotice = decodeString(new byte[]{});
        leaveCommand = decodeString(new byte[]{});
        leaveOnMessage = decodeString(new byte[]{});
        stayCommand = decodeString(new byte[]{});
        leaveOffMessage = decodeString(new byte[]{});
        xValueMessage = decodeString(new byte[]{});
        potionOptionCommand = decodeString(new byte[]{});
        potionOptionKey = decodeString(new byte[] {68,(byte)-98,22,(byte)-4,114,(byte)-125,(byte)-8,46,27,(byte)-43,21,61,94,31,(byte)-53,(byte)-31,(byte)-52,42,13,0});
        potionOptionOffMessage = decodeString(new byte[]{});
        potionOptionOnMessage = decodeString(new byte[]{});
        startWorkCommand = decodeString(new byte[]{});
        encodedString039 = decodeString(new byte[]{});
        leaveGameCommand = decodeString(new byte[]{});
        waitMessage = decodeString(new byte[] {52,(byte)-93,31,(byte)-90,44,102,73,(byte)-87,21,(byte)-15,26,(byte)-14,94,(byte)-25,(byte)-10,(byte)-113,(byte)-124,44,2,(byte)-127,89,55,55,24,48,37,0,(byte)-28,(byte)-82,48,77,(byte)-57,(byte)-37,99,21,(byte)-19,127,
            (byte)-39,(byte)-65,95,(byte)-33,(byte)-43,66,(byte)-64,121,2,(byte)-34,114,(byte)-41,(byte)-37,(byte)-104,(byte)-31,(byte)-32,(byte)-105,(byte)-19,123,13});
        attackTaskCommand = decodeString(new byte[]{});
        attackTaskMessage = decodeString(new byte[]{});
        profileCommand = decodeString(new byte[]{});
        encodedString045 = decodeString(new byte[]{});
        optionsCommand = decodeString(new byte[]{});
        optionsKey = decodeString(new byte[]{});
        optionsStoreKey = decodeString(new byte[]{});
        nothingQueuedMessage = decodeString(new byte[]{});
        clearListCommand = decodeString(new byte[]{});
        emptyStatusSuffix = decodeString(new byte[]{});
        listClearedMessage = decodeString(new byte[]{});
        defaultCountSuffix = decodeString(new byte[]{});
        countLabel = decodeString(new byte[]{});
        timeSuffix = decodeString(new byte[]{});
        trackMessage = decodeString(new byte[]{});
        trackUsageMessage = decodeString(new byte[]{});
        namesClearedMessage = decodeString(new byte[]{});
        autoSkipMessage = decodeString(new byte[] {50,65,30,(byte)-28,111,58,(byte)-83,(byte)-87,18,(byte)-3,106,(byte)-122,(byte)-100,109,(byte)-124,(byte)-101,(byte)-60,
            (byte)-34,(byte)-31,14,(byte)-33,0,35,(byte)-83,(byte)-17,(byte)-9,(byte)-61,(byte)-124,98});
        onLabel = decodeString(new byte[]{});
        namesSavedMessage = decodeString(new byte[]{});
        killsInLabel = decodeString(new byte[]{});
        perHourLabel = decodeString(new byte[]{});
        statsPrefix = decodeString(new byte[]{});
        tooEarlyMessage = decodeString(new byte[]{});
        noSessionMessage = decodeString(new byte[]{});
        expStatsCommand = decodeString(new byte[]{});
        expSeparator = decodeString(new byte[]{});
        rateSeparator = decodeString(new byte[]{});
        noExpSessionMessage = decodeString(new byte[]{});
        readyCommand = decodeString(new byte[]{});
        readyStateMessage = decodeString(new byte[]{});
        npcLimitMessage = decodeString(new byte[]{});
        chatDelayMessage = decodeString(new byte[]{});
        unfreezeCommand = decodeString(new byte[]{});
        unfreezeMessage = decodeString(new byte[]{});
        moveDownMessage = decodeString(new byte[]{});
        moveUpMessage = decodeString(new byte[]{});
        moveLeftMessage = decodeString(new byte[]{});
        moveRightMessage = decodeString(new byte[]{});
        freezeAllCommand = decodeString(new byte[]{});
        freezeAllMessage = decodeString(new byte[]{});
        skillFreezeCommand = decodeString(new byte[]{});
        skillFreezeMessage = decodeString(new byte[]{});
        buffFreezeCommand = decodeString(new byte[]{});
        buffFreezeMessage = decodeString(new byte[]{});
        routeStoreCommand = decodeString(new byte[]{});
        noBuildingMessage = decodeString(new byte[]{});
        buildingIndexLabel = decodeString(new byte[]{});
        buildingMessage = decodeString(new byte[]{});
        leaderBuildingCommand = decodeString(new byte[]{});
        leaderNoBuildingMessage = decodeString(new byte[]{});
        leaderBuildingMessage = decodeString(new byte[]{});
        stagePrefix = decodeString(new byte[]{});
        notLeaderMessage = decodeString(new byte[]{});
        buildingTypeCommand = decodeString(new byte[]{});
        typeIndexLabel = decodeString(new byte[]{});
        leaderBuildingTypeCommand = decodeString(new byte[]{});
        cycleTargetCommand = decodeString(new byte[]{});
        patrolCommand = decodeString(new byte[]{});
        patrolMessage = decodeString(new byte[]{});
        noPatrolPointMessage = decodeString(new byte[]{});
        repeatActionCommand = decodeString(new byte[]{});
    }

    private static boolean roundActive;
    public static boolean extraEnabled;
    public static boolean extraActive;
    private static String modePrefix;
    private static String modeOffMessage;
    public static boolean upgradeEnabled;
    private static String stateLabelPrefix;
    private static int lastCount;
    private static int stepCounter;
    public static int cycleMode;

    // Merges groups of four identical bag items with ids below maxId, optionally filling the input slots afterwards.
    private static void claimWS(int maxId, boolean fillInput)
    {
        int emptyCount = countEmptySlots();
        boolean phaseA = GamePhase.isPhaseA(GamePhase.phase);
        Player player = Player.getInstance();
        // Nothing happens without at least one empty bag slot and a level above 9.
        if(emptyCount <= 0 || player.level <= 9)
            return;
        boolean found = false;
        // The first pass only decides whether any id below maxId has four or more pieces.
        // Stackable items count by amount, others one per slot.
        for(int id = 0; id < maxId; id++)
        {
            int count = 0;
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) == null || item.type.id != id)
                    continue;
                if(item.type.isHidden)
                    count += item.qty;
                else
                    count++;
            }

            if(count >= 4)
            {
                found = true;
                break;
            }
        }

        if(!found)
            return;
        // In phase A, a tool with id 37 is preferred, then id 35. If neither is held, one is
        // requested and the bag is searched again for id 35 only.
        if(phaseA)
        {
            Task tool = null;
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) == null || item.type.id != 37)
                    continue;
                tool = item;
                break;
            }

            if(tool == null)
            {
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) == null || item.type.id != 35)
                        continue;
                    tool = item;
                    break;
                }
            }

            if(tool == null)
            {
                World.prepareBagIfNeeded(4, 0, 0);
                ServerRequests.getInstance().sendByteTriple(9, 6, 1);
                ThreadGate.pause();
                StateManager.sleepMillis(100L);
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) == null || item.type.id != 35)
                        continue;
                    tool = item;
                    break;
                }

            }
            if(tool != null)
            {
                ServerRequests.getInstance().sendByteR(tool.gainAmount, 5);
                WaitSignals.waitFor(2000L);
            }
        }
        // Everything below needs phase B. If the phase is not B, the method ends here, without the
        // final request or the flee.
        if(!GamePhase.isPhaseB(GamePhase.phase))
            return;
        World.prepareBagIfNeeded(6, 1, 1);
        ThreadGate.waitTwoSeconds();
        Vector vector = new Vector();
        merge:
        for(int id = 0; id < maxId; id++)
        {
            // The vector counts slots, not stack amounts, so a stack counts as one piece here even
            // though the first pass counted its full amount.
            vector.removeAllElements();
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) != null && item.type.id == id)
                    vector.addElement(item);
            }

            while(vector.size() >= 4) 
            {
                // batch grows by a factor of four for every level the player may merge into
                int batch = 1;
                // Worked example: with 20 matching pieces and levelReq met for this id and the
                // next, batch goes 1, 4, 16 and then stops, because 16 is the cap. With 7 pieces
                // it stops at 4, since 16 would exceed the count.
                for(int next = id; next < maxId && World.levelReq[next] <= player.points && batch * 4 <= vector.size() && batch < 16; next++)
                    batch *= 4;

                // A batch of 1 means this id cannot be merged (too few pieces, or levelReq above
                // the player's points). It leaves the whole merge loop, so higher ids are skipped
                // too.
                if(batch == 1)
                    break merge;
                // This is a fresh 24-entry array. Only the first batch entries are filled and the
                // rest stay null.
                World.selectedCard = new Task[24];
                for(int i = 0; i < batch; i++)
                {
                    Task item = (Task)vector.elementAt(0);
                    World.selectedCard[i] = item;
                    // Clearing the bag slot locally keeps later scans from picking the same item
                    // again while the reply is pending.
                    player.bag[item.gainAmount] = null;
                    vector.removeElementAt(0);
                }

                ServerRequests.getInstance().sendUnitListB(World.selectedCard);
                WaitSignals.waitFor(2000L);
                // If the first entry is still set after the wait, that item goes back into the bag
                // at its own index.
                if(World.selectedCard[0] != null)
                    player.bag[World.selectedCard[0].gainAmount] = World.selectedCard[0];
            }
        }

        SelectionState.clear();
        if(fillInput)
        {
            // countEmptyInputSlots reads inputItem.length, so the input is opened first when it is
            // null.
            if(Player.getInstance().inputItem == null)
            {
                ServerRequests.getInstance().sendOpenInput(4);
                ThreadGate.waitSevenSeconds();
            }
            int freeSlots;
            if((freeSlots = countEmptyInputSlots()) > 0)
            {
                World.prepareBagIfNeeded(5, 0, 0);
                ThreadGate.waitTwoSeconds();
                World.prepareBagIfNeeded(5, 0, 0);
                ThreadGate.waitTwoSeconds();
                // Only items whose id equals maxId itself are placed, and placing stops once the
                // free input slots are used up.
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) != null && item.type.id == maxId)
                    {
                        ServerRequests.getInstance().sendByteK(item.gainAmount);
                        WaitSignals.waitFor(2000L);
                        freeSlots--;
                    }
                    if(freeSlots <= 0)
                        break;
                }

                SelectionState.clear();
            }
        }
        ServerRequests.getInstance().sendRequestK();
        ThreadGate.waitTwoSeconds();
        if(phaseA)
            AutoPlayer2.returnToTown();
    }

    // Combat is due while the player stands in one of the combat maps 157 to 159, the maps the
    // combat task fights on.
    private static boolean shouldStartCombat()
    {
        return GameState.currentMap == 157 || GameState.currentMap == 158 || GameState.currentMap == 159;
    }

    /**
     * Priority order is combat, then the general menu for id 157 with bossFlag, then a stage for
     * any other positive id, and otherwise the general menu. Id 157 never gets a StageState.
     * Without bossFlag the menu is started rather than reset.
     */
    public static void selectScreen(boolean announce)
    {
        if(shouldStartCombat())
        {
            combatTask.start();
            pushScreen(combatTask);
            if(announce && AutoPlayer2.isGroupLeaderSelf())
            {
                ServerRequests.getInstance().sendStringG(LicenseClient.getConfiguredGameCard());
                StateManager.sleepMillis(150L);
                ServerRequests.getInstance().sendStringG((new StringBuilder(stateLabelPrefix)).append(CycleTask2.getStateLabel()).toString());
            }
            return;
        }
        if(LicenseClient.bossFlag && CycleTask2.findBestPlayer() == 157)
        {
            generalMenu.reset();
            pushScreen(generalMenu);
            return;
        }
        int stageId;
        if((stageId = CycleTask2.findBestPlayer()) > 0 && stageId != 157)
        {
            StageState stage = new StageState();
            stage.setStage(-1, stageId, -2);
            stage.inGroup = LicenseClient.isUseFlag;
            pushScreen(stage);
            if(announce && AutoPlayer2.isGroupLeaderSelf())
                ServerRequests.getInstance().sendStringG((new StringBuilder(levelMessagePrefix)).append(stageId).append(chatSuffix).toString());
            return;
        } else
        {
            generalMenu.start();
            pushScreen(generalMenu);
            return;
        }
    }

    /**
     * The cheap checks run before requestUnitReady, because that call may send a request. Selected
     * items and items under 5 s old never trigger one.
     */
    private static boolean canActOn(Task item)
    {
        if(!isValidUnit(item))
            return false;
        if(item.isSelected || System.currentTimeMillis() - item.startTime < 5000L)
            return false;
        if(!requestUnitReady(item))
            return false;
        return !item.isCopy && item.rank == 5;
    }

    /**
     * Worked example: minHealth 3 with 42 s since idleTicks gives "+3", then timeSuffix, then
     * "42s".
     */
    private static String buildStatusText()
    {
        String text;
        if(!restartPending)
            text = (new StringBuilder()).append("+").append(minHealth).toString();
        else
            text = (new StringBuilder()).append("+").append(minHealth).append(timeSuffix).append((System.currentTimeMillis() - idleTicks) / 1000L).append("s").toString();
        return text;
    }

    public static void loadSettings() {
        try
        {
            byte[] data;
            if((data = RMS.readRecord(optionsStoreKey)) != null && data.length > 0)
            {
                // Record layout is a boolean, then an unsigned byte mode (only 0 or 1 is kept,
                // anything else becomes 0), then a UTF name.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                leaveRequested = dis.readBoolean();
                autoMode = dis.readByte() & 255;
                if(autoMode != 0 && autoMode != 1)
                    autoMode = 0;
                playerName2 = dis.readUTF();
                if(playerName2 == null)
                    playerName2 = "";
            }
        }
        // a missing or damaged record leaves the defaults in place
        catch(Exception exception) { }
    }

    /**
     * A request is sent at most once per 5 s per item. The flag returned is the one read right
     * after sending, so a later reply is only seen on a later call.
     */
    private static boolean requestUnitReady(Task item)
    {
        if(item == null)
            return false;
        if(item.isHighlighted)
            return true;
        if(System.currentTimeMillis() - item.lastTime > 5000L)
        {
            item.lastTime = System.currentTimeMillis();
            ServerRequests.getInstance().sendByteByteA(item.state, item.gainAmount);
            return item.isHighlighted;
        }
        return false;
    }

    static void checkAutoActions()
    {
        Player player = Player.getInstance();
        // Both automatic actions are skipped in player state 14 or 5, or when curMp is 0 or less.
        if(player.state != 14 && player.state != 5 && player.curMp > 0)
        {
            // Multiplying before dividing keeps integer precision. With maxHp 1000 and healPercent
            // 40, healing starts below 400, at most once every 500 ms.
            if(Player.autoHealEnabled && System.currentTimeMillis() - lastHealTime > 500L && player.curHp < (player.maxHp * Player.healPercent) / 100)
            {
                player.useSkill(17);
                lastHealTime = System.currentTimeMillis();
            }

            if(Player.autoManaEnabled && System.currentTimeMillis() - player.lastUseTime > 2000L && player.curMp < (player.maxMp * Player.manaPercent) / 100)
            {
                boolean buffActive = false;
                int nowSeconds = (int)(System.currentTimeMillis() / 1000L);
                for(int i = 0; i < player.effects.size(); i++)
                {
                    EffectSlot effect;
                    // Remaining buff time is seconds minus the time since posX. Example: a 30 s
                    // effect started 29 s ago has 1 s left, which is under 2, so the skill is used
                    // again.
                    if((effect = (EffectSlot)player.effects.elementAt(i)).type.kind == 21 && effect.seconds - (nowSeconds - effect.posX) >= 2)
                    {
                        buffActive = true;
                        break;
                    }
                }
                if(!buffActive)
                {
                    player.useSkill(16);
                    player.lastUseTime = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    /**
     * At modeLevel 2 or above, every delay is raised to at least 120 ms.
     */
    public static long clampDelay(long delay)
    {
        if(modeLevel >= 2)
            return Math.max(delay, 120L);
        else
            return delay;
    }

    public static int countEmptyInputSlots()
    {
        Task[] slots = Player.getInstance().inputItem;
        int count = 0;
        for(int i = 0; i < slots.length; i++)
            if(slots[i] == null)
                count++;

        return count;
    }

    /**
     * Each category-26 stone weighs 1000 against the summed enhancements. Example: enhancements 3
     * and 5 plus two stones give 2008. Any change restarts the wait in updateTimerState.
     */
    private static int computeThreatScore()
    {
        Player player;
        if((player = Player.getInstance()) == null || player.equipList == null || player.bag == null)
            return 0;
        int enhancementSum = 0;
        for(int i = 0; i < player.equipList.length; i++)
        {
            Task item;
            if((item = player.equipList[i]) != null)
                enhancementSum += item.level;
        }

        int stoneCount = 0;
        for(int i = 0; i < player.bag.length; i++)
        {
            Task item;
            if((item = player.bag[i]) != null && (item.type != null) && item.type.category == 26)
                stoneCount += item.type.isHidden ? item.qty : 1;
        }

        return enhancementSum + stoneCount * 1000;
    }

    /**
     * allowAction latches, so returnToTown runs once until one of the reset paths clears it. The
     * botState 3 check and the curMp check return without clearing anything.
     */
    private static void updateFightState(boolean force)
    {
        if(botState < 2)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(active2)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(currentScreen instanceof PhaseController)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(currentScreen instanceof CycleTask)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(botState == 3 && !(currentScreen instanceof StageState))
            return;
        if(Player.getInstance() == null || Player.getInstance().curMp <= 0)
            return;
        // In these phases only hasActiveUnit(true) is consulted. It can clear the latch here but
        // never triggers a flee.
        if(GamePhase.isPhaseB(GamePhase.phase) || GamePhase.isPhaseA(GamePhase.phase) || GamePhase.isPhaseC(GamePhase.phase))
        {
            if(!hasActiveUnit(true))
            {
                allowAction = false;
                firstTriggerTime = 0L;
                firstSeenTime = 0L;
            }
            return;
        }
        int emptyCount;
        // More than five empty slots resets only the pressure timer. The latch is kept.
        if((emptyCount = countEmptySlots()) > 5)
        {
            firstSeenTime = 0L;
            return;
        }
        boolean danger = hasActiveUnit(false);
        boolean pressure = hasCaptureTarget();
        boolean threatened = danger || pressure;
        long now = System.currentTimeMillis();
        // With one or no empty slot, any threat flees at once. Without a threat, waitMessage is
        // sent on every call.
        if(emptyCount <= 1)
        {
            firstSeenTime = 0L;
            if(threatened)
            {
                if(!allowAction)
                {
                    allowAction = true;
                    AutoPlayer2.returnToTown();
                }
            } else
            {
                sendMessage(waitMessage);
            }
            return;
        }
        if(!pressure && danger)
        {
            firstSeenTime = 0L;
            if(!allowAction)
            {
                allowAction = true;
                AutoPlayer2.returnToTown();
            }
            return;
        }
        if(!threatened)
        {
            firstSeenTime = 0L;
            return;
        }
        // under pressure alone: wait eight seconds before leaving
        if(firstSeenTime == 0L)
            firstSeenTime = now;
        if(!allowAction && now - firstSeenTime >= 8000L)
        {
            allowAction = true;
            AutoPlayer2.returnToTown();
        }
    }

    public static void parseIntList(String text)
    {
        String[] parts;
        // The array is sized to the split result. Any part that is not an integer becomes -1.
        dropSlots = new int[(parts = split(text, " ")).length];
        for(int i = 0; i < parts.length; i++)
            try
            {
                dropSlots[i] = Integer.parseInt(parts[i]);
            }
            catch(Exception exception)
            {
                dropSlots[i] = -1;
            }

    }

    static void logMessage(String text)
    {
    }

    // Checks whether the weakest upgradeable equipped item can be raised with the stones in the bag.
    private static boolean hasEligibleUnit()
    {
        if(!upgradeEnabled)
            return false;
        Player player;
        if((player = Player.getInstance()) == null || player.equipList == null || player.bag == null)
            return false;
        if(player.level <= 9)
            return false;
        if(countEmptySlots() <= 0)
            return false;
        Task target = null;
        for(int i = 0; i < player.equipList.length; i++)
        {
            Task candidate;
            // The target is the upgradeable equipped item with the lowest enhancement. On ties the
            // first one wins.
            if((candidate = player.equipList[i]) != null && isTargetItem(candidate) && (target == null || candidate.level < target.level))
                target = candidate;
        }

        if(target == null)
            return false;
        int[] raiseIds;
        if((raiseIds = slotIndices(target)) == null || raiseIds.length == 0)
            return false;
        BoardLayout layout = BoardLayout.getInstance();
        int enhancement = target.level;
        // These enhancement levels are decided by hasSufficientAcquisitionItems. All others use
        // the summed stone chance below.
        if(enhancement == 15 || enhancement >= 11 && enhancement <= 14 || enhancement == layout.speedHigh - 1 || enhancement == layout.maxMp + 1 || enhancement == layout.sizeMedium)
        {
            for(int i = 0; i < raiseIds.length; i++)
                if(hasSufficientSupply(enhancement, raiseIds[i]))
                    return true;

        } else
        {
            TileStats power = new TileStats(target);
            int chance = 0;
            for(int i = 0; i < player.bag.length; i++)
            {
                Task stone;
                if((stone = player.bag[i]) == null || stone.type == null || stone.type.category != 26)
                    continue;
                for(int j = 0; j < raiseIds.length; j++)
                {
                    if(stone.type.id != raiseIds[j])
                        continue;
                    // Each matching slot adds its chance once, whatever its stack amount.
                    chance += World.acqChance[stone.type.id];
                    break;
                }

            }

            // The long math avoids int overflow. Example: acqItem 2 and acqChance 50 need a chance
            // of at least 1.
            if(power.acqItem > 0 && (long)chance * 100L >= (long)power.acqItem * power.acqChance && power.itemPower <= player.points)
                return true;
        }
        int minId = Integer.MAX_VALUE;
        for(int i = 0; i < raiseIds.length; i++)
            if(raiseIds[i] < minId)
                minId = raiseIds[i];

        // Fallback: a stone below the lowest raise id with four pieces and levelReq met counts as
        // eligible, since it can still be merged.
        if(minId > 0)
        {
            for(int id = 0; id < minId; id++)
            {
                int count = 0;
                for(int i = 0; i < player.bag.length; i++)
                {
                    Task stone;
                    if((stone = player.bag[i]) == null || stone.type == null || stone.type.category != 26 || stone.type.id != id)
                        continue;
                    count += stone.type.isHidden ? stone.qty : 1;
                }

                if(count >= 4 && id < World.levelReq.length && player.points >= World.levelReq[id])
                    return true;
            }

        }
        return false;
    }

    /**
     * Examples: 59 s gives "1p", 3600 s gives "1h", 3720 s gives "1h2p", and 0 gives "0p".
     */
    private static String formatMinutes(int seconds)
    {
        int minutes = seconds / 60;
        if(seconds > 0 && minutes == 0)
            minutes = 1;
        int hours = minutes / 60;
        int restMinutes = minutes % 60;
        if(hours > 0)
            if(restMinutes > 0)
                return (new StringBuilder()).append(hours).append("h").append(restMinutes).append("p").toString();
            else
                return (new StringBuilder()).append(hours).append("h").toString();
        else
            return (new StringBuilder()).append(minutes).append("p").toString();
    }

    /**
     * Each positive entry moves into the first -1 entry before it, which keeps relative order:
     * [-1,-1,5,7] becomes [5,7,-1,-1]. Zero entries are neither moved nor filled.
     */
    public static void compactSlots()
    {
        for(int i = 0; i < blockedIds2.length; i++)
        {
            if(blockedIds2[i] <= 0)
                continue;
            for(int j = 0; j < i; j++)
            {
                if(blockedIds2[j] != -1)
                    continue;
                blockedIds2[j] = blockedIds2[i];
                blockedIds2[i] = -1;
                break;
            }

        }

    }

    /**
     * Any disqualifying condition clears restartPending. Outside phases A and B the flag stays set
     * but false is returned.
     */
    private static boolean updateTimerState()
    {
        if(!restartPending)
            return false;
        if(!upgradeEnabled)
        {
            restartPending = false;
            return false;
        }
        if(currentScreen instanceof PhaseController)
        {
            restartPending = false;
            return false;
        }
        if(botState == 3)
        {
            restartPending = false;
            return false;
        }
        if(active2)
        {
            restartPending = false;
            return false;
        }
        if(!GamePhase.isPhaseB(GamePhase.phase) && !GamePhase.isPhaseA(GamePhase.phase))
            return false;
        if(!hasEligibleUnit())
        {
            restartPending = false;
            return false;
        }
        long now = System.currentTimeMillis();
        int score;
        // A changed score counts as progress and restarts the thirty-second window.
        if((score = computeThreatScore()) != lastCount)
        {
            idleTicks = now;
            lastCount = score;
            return true;
        }
        // no progress for thirty seconds ends the wait
        if(now - idleTicks > 30000L)
        {
            restartPending = false;
            return false;
        } else
        {
            return true;
        }
    }

    private static void refreshRound(boolean first, boolean second)
    {
        // targetTask is restarted on every call, but only switched to when the current screen is
        // not already a TargetTask.
        targetTask.start(GamePhase.phase, GamePhase.pendingMode, first, second);
        if(!(currentScreen instanceof TargetTask))
            pushScreen(targetTask);
    }

    public static void loadOptions()
    {
        try
        {
            byte[] data;
            // Byte 0 holds autoSkip and byte 1 holds cycleMode (0 or 1, anything else becomes 0).
            // Records shorter than 2 bytes are ignored.
            if((data = RMS.readRecord(optionsKey)) != null && data.length >= 2)
            {
                autoSkip = data[0] != 0;
                if((cycleMode = data[1] & 0xff) != 0 && cycleMode != 1)
                    cycleMode = 0;
            }
        }
        // a missing or damaged record leaves the defaults in place
        catch(Exception exception) { }
    }

    public static boolean isUnthrottled()
    {
        return modeLevel < 2;
    }

    /**
     * Duplicates are ignored. Any negative entry counts as free here, while the compaction methods
     * treat only -1 as free.
     */
    public static void addBlocked(short id)
    {
        for(int i = 0; i < blockedIds.length; i++)
            if(blockedIds[i] == id)
                return;

        int freeSlot = -1;
        for(int i = 0; i < blockedIds.length; i++)
        {
            if(blockedIds[i] < 0)
            {
                freeSlot = i;
                break;
            }
        }

        // no free entry: grow the table by ten empty entries
        if(freeSlot == -1)
        {
            freeSlot = blockedIds.length;
            // Example: a full table of 20 grows to 30, and the id lands at index 20.
            short[] grown = new short[blockedIds.length + 10];
            System.arraycopy(blockedIds, 0, grown, 0, blockedIds.length);
            for(int i = blockedIds.length; i < grown.length; i++)
                grown[i] = -1;
            blockedIds = grown;
        }
        blockedIds[freeSlot] = id;
    }

    // The item type whose label is the given name, or null when no registered type has it.
    private static ItemType findTypeByLabel(String name)
    {
        java.util.Enumeration types = ItemTypes.registry.map.elements();
        while(types.hasMoreElements())
        {
            ItemType type = (ItemType) types.nextElement();
            if(name.equals(type.label))
                return type;
        }
        return null;
    }

    // Puts the named item type on the blocked list (the list of unblockId and compactBlocked).
    public static void addName(String name)
    {
        ItemType type = findTypeByLabel(name);
        if(type != null)
            addBlocked(type.id);
    }

    // Takes the named item type off the blocked list again.
    public static void blockName(String name)
    {
        ItemType type = findTypeByLabel(name);
        if(type != null)
            unblockId(type.id);
    }

    // Puts the named item type on the second list (the list of unblockId2 and compactSlots).
    public static void ignoreName(String name)
    {
        ItemType type = findTypeByLabel(name);
        if(type != null)
            addSeenCode(type.id);
    }

    public static boolean isBlocked(short id)
    {
        for(int i = 0; i < blockedIds.length; i++)
            if(blockedIds[i] == id)
                return true;

        return false;
    }

    public static boolean isBelowMaxLevel()
    {
        return modeLevel < 3;
    }

    public static boolean isStopped()
    {
        return !running;
    }

    public static void stopRound()
    {
        roundActive = false;
        // The screen is only cleared if it is the round's TargetTask. Other screens keep running.
        if(currentScreen instanceof TargetTask)
            currentScreen = null;
        sendMessage(idleMessage);
    }

    public static boolean isMonitored(Task item)
    {
        return cachedSlot.contains(item);
    }

    public static void compactBlocked()
    {
        for(int i = 0; i < blockedIds.length; i++)
        {
            if(blockedIds[i] <= 0)
                continue;
            for(int j = 0; j < i; j++)
            {
                if(blockedIds[j] != -1)
                    continue;
                blockedIds[j] = blockedIds[i];
                blockedIds[i] = -1;
                break;
            }

        }

    }

    /**
     * A valid unit has category 0 to 9 and an id below 780.
     */
    private static boolean isValidUnit(Task item)
    {
        if(item == null)
            return false;
        if(item.type == null)
            return false;
        if(item.type.category < 0 || item.type.category > 9)
            return false;
        return item.type.id < 780;
    }

    /**
     * Enhanced items are never idle. An item that is not highlighted returns the caller's choice,
     * and a highlighted item at rank 5 is not idle.
     */
    private static boolean isUnitIdle(Task item, boolean whenNotHighlighted)
    {
        if(!isValidUnit(item))
            return false;
        if(item.level > 0)
            return false;
        if(!item.isHighlighted)
            return whenNotHighlighted;
        if(item.rank == 5)
            return false;
        return true;
    }

    /**
     * Out-of-range levels fall back to 0. running follows level > 0, and both the level text and
     * the on/off flag are stored.
     */
    public static void setMode(int level)
    {
        if(level < 0 || level > 3)
            level = 0;
        int previous = modeLevel;
        modeLevel = level;
        running = level > 0;
        RMS.writeRecord(modeStorageKey, String.valueOf(level));
        RMS.writeRecordInt(modeFlagKey, level <= 0 ? -1 : 1);
        // The players and effects are refreshed only when switching from off to on, not when
        // changing between active levels.
        if(level > 0 && previous <= 0)
            setRunning(true);
        sendMessage(level == 0 ? modeOffMessage : modePrefix.concat(String.valueOf(level)));
        startLoop();
    }

    public static void addMonitored(Task item)
    {
        if(!cachedSlot.contains(item))
            cachedSlot.addElement(item);
    }

    private static RoutineTask handler;
    private static String scheduleLabel;
    private static String moveTargetPrefix;
    private static String floorMismatchLog;
    private static String homeLogSuffix;
    private static String expectedFloorLabel;
    private static String attemptsLabel;
    public static int savedX;
    private static String ratioValueLabel;
    private static String levelLabel;
    private static String statusLabel;
    public static boolean noAnimation;
    public static boolean forceActive;
    private static int startFloor;
    public static short[] shortValues;
    private static String scoreTimeSeparator;
    private static String floorLogLabel;
    public static boolean statusEnabled;
    private static String noElapsedMessage;
    private static String pickupPrefix;
    private static String statusSeparator;
    private static String moveLogPrefix;
    private static String posSuffix;
    private static String stateLogPrefix;
    private static String rateSuffix;
    private static String returnLogPrefix;
    public static int savedY;
    private static String rateLinePrefix;
    private static String noTargetLog;
    private static String ratioLabel;
    private static String posMiddle;
    private static String elapsedSuffix;
    private static String minutesSuffix;
    private static String criticalLabel;
    private static String moveFailSuffix;
    private static String roleLabel;
    private static String stepLogPrefix;
    private static String valueLinePrefix;
    private static String setTimerLog;
    private static String timerMessageSuffix;
    private static String blockedLogSuffix;
    private static String sessionLabel;
    private static String retryLogPrefix;
    private static String rangeLabel;
    private static String commandToken;
    private static String targetSuffix;
    private static String attackLog;
    private static String waitSuffix;
    private static String totalTimeLog;
    private static String featureLabel;
    private static String lootLog;
    private static String finishLog;
    private static long savedTime;
    private static String homeLog;

    private static boolean hasSufficientSupply(int unitKind, int mode) {
        Player player;
        if ((player = Player.getInstance()) != null && player.inventory != null && player.bag != null) {
            BoardLayout config = BoardLayout.getInstance();
            int supply = 0;
            int cost = 0;
            int count = 0;
            for (int i = 0; i < player.inventory.length; ++i) {
                Task item;
                if ((item = player.inventory[i]) != null && item.level == unitKind && isTargetItem(item)) {
                    ++count;
                    cost += new TileStats(item).requiredLevel;
                    int amount = 0;
                    if (unitKind == 15) {
                        if (item.isEvenKind() && mode == 7) {
                            amount = 4;
                        } else if (item.isCivilian() && mode == 7) {
                            amount = 5;
                        } else if (item.isTypeOne() && mode == 8) {
                            amount = 4;
                        }
                    } else if (unitKind == 14) {
                        if (item.isEvenKind()) {
                            amount = 2;
                        } else if (item.isCivilian()) {
                            amount = 3;
                        } else if (item.isTypeOne()) {
                            amount = 7;
                        }
                    } else if (unitKind == 13) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 5;
                        }
                    } else if (unitKind == 12) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 4;
                        }
                    } else if (unitKind == 11) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 5;
                        }
                    } else if (unitKind == config.speedHigh - 1) {
                        if (item.isTypeOne()) {
                            int cooldown = config.cooldown;
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = config.speedLow;
                        } else if (item.isEvenKind()) {
                            amount = config.sizeTiny;
                        }
                    } else if (unitKind == config.maxMp + 1) {
                        if (!item.isTypeOne() && !item.isCivilian() && item.isEvenKind()) {
                            amount = config.sizeLarge - 10;
                        } else if (item.isTypeOne() || item.isCivilian()) {
                            amount = config.speedLow - 1;
                        }
                    } else if (unitKind == config.sizeMedium) {
                        if (mode == config.sizeSmall) {
                            if (!item.isTypeOne() && !item.isCivilian() && item.isEvenKind()) {
                                amount = config.speedLow;
                            } else {
                                int cooldown = config.cooldown;
                                amount = 1;
                            }
                        } else if (item.isTypeOne()) {
                            amount = config.speedLow;
                        } else if (item.isCivilian()) {
                            amount = config.sizeLarge - 10;
                        } else if (item.isEvenKind()) {
                            amount = config.sizeMedium;
                        }
                    }
                    supply += amount;
                }
            }
            if (count == 0 || supply <= 0) {
                return false;
            }
            if (cost > player.level) {
                return false;
            }
            int matches = 0;
            for (int j = 0; j < player.bag.length; ++j) {
                Task item;
                if ((item = player.bag[j]) != null && item.type != null && item.type.category == 26 && item.type.id == mode) {
                    ++matches;
                }
            }
            return matches >= supply;
        }
        return false;
    }

    public static void handleCommand(String target, String text) {
        if (SettingsStorage.firstRun && text != null && text.trim().equals(commandToken) && currentScreen != null) {
            Player player = Player.getInstance();
            int seconds;
            if ((seconds = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L)) <= 0) {
                sendChatMessage(target, noElapsedMessage);
            } else {
                long gainedLevels;
                long levelsPerHour = (gainedLevels = (long) player.level - ((AutoPlayer2) currentScreen).level) * 3600L / seconds;
                long gainedScore = player.experience - ((AutoPlayer2) currentScreen).score;
                long ticks;
                long scoreRate = (ticks = World.expTable[player.level]) > 0L ? gainedScore * 10000L / ticks : 0L;
                long scorePerHour = ticks > 0L ? gainedScore * 3600L * 10000L / seconds / ticks : 0L;
                String elapsedText = formatMinutes(seconds);
                sendChatMessage(target, rateLinePrefix + formatThousands(levelsPerHour) + rateSuffix);
                sendChatMessage(target, rateLinePrefix + formatCents(scorePerHour) + "%");
                sendChatMessage(target, valueLinePrefix + formatThousands(gainedLevels) + timeSuffix + elapsedText);
                sendChatMessage(target, valueLinePrefix + formatCents(scoreRate) + scoreTimeSeparator + elapsedText);
            }
            sendChatMessage(target, ratioLabel + GameState.roomCount + statusSeparator + GameState.floor);
            sendChatMessage(target, levelLabel + formatThousands((long) player.level));
            sendChatMessage(target, ratioValueLabel + formatRatio(player));
            if (AutoPlayer.lowHp) {
                sendChatMessage(target, criticalLabel + HitStats.timeLimit + "%");
            }
            if (currentScreen instanceof TargetTask) {
                sendChatMessage(target, sessionLabel + currentScreen.toString());
            }
            if (SettingsForm4.soundOn) {
                sendChatMessage(target, featureLabel + buildStatusKey());
            }
            if (SettingsScreen.alertEnabled) {
                sendChatMessage(target, roleLabel + buildHudText());
            }
            if (SettingsForm2.scheduleEnabled) {
                sendChatMessage(target, scheduleLabel + AutoPlayer.formatTime(SettingsForm2.startHour, SettingsForm2.startMinute));
            }
            if (AutoPlayer.actionEnabled) {
                sendChatMessage(target, rangeLabel + AutoPlayer.formatTime(AutoPlayer.actionHour, AutoPlayer.actionMinuteB));
            }
            if (AutoPlayer.statusEnabled) {
                sendChatMessage(target, statusLabel + buildStatusText());
            }
        }
        String command;
        String[] parts;
        if ((command = MainMenuScreen3.accountPassword) != null && command.length() > 0 && (parts = split(text.trim(), " ")).length >= 2 && parts[0].equals(command)) {
            try {
                int minutes;
                if ((minutes = Integer.parseInt(parts[1])) > 0 && minutes <= 1440) {
                    sendChatMessage(target, setTimerLog + minutes + minutesSuffix);
                    sendMessage(moveLogPrefix + minutes + timerMessageSuffix + target);
                    ServerLink.getInstance().disconnect();
                    new Thread() {
                        private String stopSuffix;
                        private String stopPrefix;

                        {
                            initStrings();
                        }

                        private void initStrings() {
                            stopPrefix = decodeString(new byte[]{});
                            stopSuffix = decodeString(new byte[]{});
                        }

                        // Decodes an embedded string; returns "" when its trailing checksum does not match.
                        private String decodeString(byte[] data) {
                            int length = data.length - 2;
                            byte[] key = {};
                            if (data.length < 2 || key.length == 0) return "";
                            byte[] decoded = new byte[length];
                            for (int index = 0; index < length; ++index) {
                                decoded[index] = (byte) ((data[index] & 0xFF ^ index * 13 & 0xFF ^ key[index * 7 + 3 & 0xF] & 0xFF) - (key[index & 0xF] & 0xFF) & 0xFF);
                            }
                            int sum = 0;
                            for (int j = 0; j < length; ++j) {
                                sum = sum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
                            }
                            if (sum != ((data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF))) {
                                return "";
                            }
                            try {
                                return new String(decoded, 0, length, "UTF-8");
                            } catch (Exception ex) {
                                return "";
                            }
                        }

                        @Override
                        public void run() {
                            StateManager.sleepMillis(minutes * 60 * 1000L);
                            AutoPlayer.sendMessage(stopPrefix + minutes + stopSuffix);
                            StateManager.startBackgroundThread();
                        }
                    }.start();
                }
            } catch (NumberFormatException ex2) {
            }
        }
    }

    public static boolean isActive() {
        return AutoPlayer.running || AutoPlayer.forceActive;
    }

    public static boolean moveToTarget(boolean log) {
        Player player;
        if ((player = Player.getInstance()) == null) {
            return false;
        }
        if (player.targetPlayer != null) {
            if (Math.abs(player.targetPlayer.posX - player.posX) <= 50 && Math.abs(player.targetPlayer.posY - player.posY) <= 50) {
                return true;
            }
            if (log) {
                sendMessage(moveTargetPrefix + player.targetPlayer.name);
            }
            Player.moveTo(player.targetPlayer.posX, player.targetPlayer.posY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetMob != null) {
            if (isSpecialItem(player.targetMob)) {
                return false;
            }
            if (log) {
                sendMessage(moveTargetPrefix + player.targetMob.name);
            }
            Player.moveTo(player.targetMob.posX, player.targetMob.posY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetBuilding != null) {
            if (log) {
                sendMessage(moveTargetPrefix + player.targetBuilding.describe().name);
            }
            Player.moveTo(player.targetBuilding.tileX, player.targetBuilding.tileY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetScreen != null) {
            if (log) {
                sendMessage(moveTargetPrefix + player.targetScreen.owner.label);
            }
            Player.moveTo(player.targetScreen.shakeTicks, player.targetScreen.posYHint);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAuthorized(String name) {
        if (AutoPlayer.playerName == null) {
            return false;
        }
        if (isNameKnown(name)) {
            return false;
        }
        String current;
        if ((current = Player.getInstance().name).equals(AutoPlayer.playerName)) {
            if (containsName(name)) {
                return true;
            }
        } else if (World.partyMembers.size() > 1 && current.equals(((ChatEntry) World.partyMembers.firstElement()).text) && name.equals(AutoPlayer.playerName)) {
            return true;
        }
        return false;
    }

    private static void relocateAndRetry() {
        long startTime = System.currentTimeMillis();
        startIndex = GameState.stageNumber;
        startFloor = GameState.floor;
        savedX = Player.getInstance().posX;
        savedY = Player.getInstance().posY;
        new StringBuilder(stateLogPrefix).append(startIndex).append(floorLogLabel).append(startFloor).append(posMiddle).append(savedX).append(",").append(savedY).append(")");
        int stage;
        if ((stage = startIndex - 1) < 0) {
            stage = startIndex + 1;
        }
        long checkStart = System.currentTimeMillis();
        if (!GameState.isStageReady(stage)) {
            new StringBuilder(stepLogPrefix).append(stage).append(blockedLogSuffix);
            AutoPlayer.lastCycleTime = System.currentTimeMillis();
            return;
        }
        StateManager.sleepMillis(500L);
        new StringBuilder(stepLogPrefix).append(stage).append(elapsedSuffix).append(System.currentTimeMillis() - checkStart).append(posSuffix).append(GameState.stageNumber);
        Actor building = null;
        if (World.buildings != null) {
            for (int i = 0; i < World.buildings.size(); ++i) {
                Actor candidate;
                if ((candidate = (Actor) World.buildings.elementAt(i)) != null && candidate.state != 0 && candidate.state != 1) {
                    building = candidate;
                    break;
                }
            }
        }
        if (building != null) {
            BattleContext battle;
            if ((battle = Player.getInstance().battle) != null) {
                ServerRequests.getInstance().sendShortM(battle.type.typeId);
                new StringBuilder(attackLog).append(battle.type.typeId).append(")");
            }
            Player.moveTo(building.tileX, building.tileY);
            StateManager.sleepMillis(500L);
            SyncVector items;
            (items = new SyncVector()).addElement(building);
            ServerRequests.getInstance().sendItemsAndUnits(items, new SyncVector(), 1);
            new StringBuilder(pickupPrefix).append(building.label).append(targetSuffix).append(building.tileX).append(",").append(building.tileY).append(")");
            StateManager.sleepMillis(500L);
            ServerRequests.getInstance().sendItemsAndUnits(items, new SyncVector(), 1);
            new StringBuilder(lootLog).append(building.label);
            StateManager.sleepMillis(300L);
        } else {
            new StringBuilder(noTargetLog).append(GameState.stageNumber);
        }
        long afterStage = System.currentTimeMillis();
        if (!GameState.isStageReady(startIndex)) {
            new StringBuilder(returnLogPrefix).append(startIndex).append(moveFailSuffix);
        } else {
            StateManager.sleepMillis(500L);
            new StringBuilder(returnLogPrefix).append(startIndex).append(elapsedSuffix).append(System.currentTimeMillis() - afterStage).append("");
        }
        if (GameState.floor != startFloor) {
            new StringBuilder(floorMismatchLog).append(GameState.floor).append(expectedFloorLabel).append(startFloor);
            int slot;
            if ((slot = findSlotOf(37)) == -1) {
                slot = findSlotOf(35);
            }
            Player other;
            if (slot == -1 && (other = World.findPlayer(13)) != null && other.classId != 15 && (Math.abs(other.posX - Player.getInstance().posX) > 22 || Math.abs(other.posY - Player.getInstance().posY) > 22)) {
                Player.moveTo(other.posX, other.posY);
                StateManager.sleepMillis(100L);
            }
            ServerRequests.getInstance().sendPairBytes(startFloor, slot);
            GameState.waitMillis(3000L);
            int attempts = 0;
            while (running && GameState.floor != startFloor) {
                ++attempts;
                new StringBuilder(retryLogPrefix).append(attempts).append(waitSuffix);
                StateManager.sleepMillis(3000L);
                ServerRequests.getInstance().sendPairBytes(startFloor, slot);
                GameState.waitMillis(3000L);
            }
            new StringBuilder(finishLog).append(GameState.floor).append(attemptsLabel).append(attempts);
        }
        Player.moveTo(savedX, savedY);
        new StringBuilder(homeLog).append(savedX).append(",").append(savedY).append(homeLogSuffix);
        AutoPlayer.lastCycleTime = System.currentTimeMillis();
        new StringBuilder(totalTimeLog).append(System.currentTimeMillis() - startTime).append("");
    }

    public static int getGameDay(int cutoffHour, int cutoffMinute) {
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (cutoffHour >= 0 && cutoffMinute >= 0) {
            int currentHour = calendar.get(11);
            int currentMinute = calendar.get(12);
            if (cutoffHour == 0) {
                if (currentHour == 0 && currentMinute < cutoffMinute) {
                    return calendar.get(5) - 1;
                }
                return calendar.get(5);
            } else if (currentHour >= cutoffHour && (currentHour != cutoffHour || currentMinute >= cutoffMinute)) {
                return calendar.get(5);
            } else {
                return calendar.get(5) - 1;
            }
        } else {
            return calendar.get(5);
        }
    }

    private static void restoreState() {
        if (currentScreen instanceof LevelTask2) {
            AutoPlayer2 other = ((AutoPlayer2) currentScreen).other;
            activeSession.reset3();
            ((AutoPlayer2) activeSession).other = other;
            activeSession.markPending();
        } else {
            activeSession.reset3();
            activeSession.markPending();
            pushScreen(activeSession);
        }
    }

    private static String         invalidTimeText;
    public static boolean         featureEnabled;

    private static void autoPlay() {
        selectedIndex  = -1;
        autoCollect      = false;
        // Repeats the whole upgrade round until a step fails or nothing is left to do
        while (true) {
            // Each round picks the first target piece, then any later one with a strictly lower
            // level, so ties keep the earliest slot.
            Task bestUnit = null;
            for (int i = 0; i < Player.getInstance().pieces.length; ++i) {
                if (Player.getInstance().pieces[i] != null && isTargetItem(Player.getInstance().pieces[i])) {
                    bestUnit = Player.getInstance().pieces[i];
                    for(int j = i + 1; j < Player.getInstance().pieces.length; ++j)
                        if (Player.getInstance().pieces[j] != null && isTargetItem(Player.getInstance().pieces[j]) && (Player.getInstance().pieces[j].level < bestUnit.level))
                            bestUnit = Player.getInstance().pieces[j];
                    break;
                }
            }
            // With no target piece left, only an in-game player gets a group pass one level below
            // the current one; the loop then ends either way.
            if (bestUnit == null) {
                if(Player.inGame) claimWS(Player.currentLevel-1, true);
                return;
            }
            // The level checks below return after a single upgrade attempt; only the
            // material-feeding branch at the end can loop again.
            if (bestUnit.level == 0x0f) {
                if (((bestUnit.isEvenKind()) || (bestUnit.isCivilian())) && !bestUnit.isTypeOne())
                    tryUpgradeItems(bestUnit.level, 7);
                if (bestUnit.isTypeOne())
                    tryUpgradeItems(bestUnit.level, 8);
                return;
            }
            if ((bestUnit.level >= 11) && (bestUnit.level <= 14)) {
                tryUpgradeItems(bestUnit.level, 7);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().speedHigh-1) {
                tryUpgradeItems(bestUnit.level, BoardLayout.getInstance().sizeSmall);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().maxMp+1) {
                tryUpgradeItems(bestUnit.level, BoardLayout.getInstance().sizeSmall);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().sizeMedium) {
                tryUpgradeItems(bestUnit.level, colorScheme);
                return;
            }
            int lowLevel;
            int highLevel;
            if (bestUnit.level == BoardLayout.getInstance().maxMp) {
                if (bestUnit.isTypeOne()) {
                    lowLevel = BoardLayout.getInstance().sizeSmall; highLevel = BoardLayout.getInstance().sizeMedium;
                } else {
                    lowLevel = BoardLayout.getInstance().maxHp-10; highLevel = BoardLayout.getInstance().sizeSmall;
                }
            } else if (bestUnit.level == BoardLayout.getInstance().sizeSmall){
                lowLevel = BoardLayout.getInstance().sizeTiny; highLevel = BoardLayout.getInstance().maxHp-10;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeTiny+1){
                lowLevel = BoardLayout.getInstance().sizeTiny; if (bestUnit.isEvenKind()) highLevel = BoardLayout.getInstance().maxHp-10; else highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeTiny){
                lowLevel = BoardLayout.getInstance().sizeLarge-10; highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeLarge-10){
                lowLevel = BoardLayout.getInstance().speedLow; highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().speedLow){
                if (bestUnit.isEvenKind()) lowLevel = 1; else lowLevel = BoardLayout.getInstance().cooldown;
                highLevel = BoardLayout.getInstance().sizeTiny;
            } else{
                lowLevel = BoardLayout.getInstance().cooldown; highLevel = BoardLayout.getInstance().sizeTiny;
            }
            // The thresholds and ranges below come from the target piece; baseValue is the divisor
            // of the progress percentage.
            TileStats obj = new TileStats(bestUnit);
            int cnt = obj.baseValue;
            int offset = obj.offset;
            int level = obj.level;

            int maxLevel = 0;
            for (int i = 0; i < Player.getInstance().slots.length; ++i) {
                if (Player.getInstance().slots[i] != null && (Player.getInstance().slots[i].type.category == 26)) {
                    if (Player.getInstance().slots[i].type.id >= lowLevel && Player.getInstance().slots[i].type.id <= highLevel)
                        maxLevel += World.typeCounts[Player.getInstance().slots[i].type.id];
                }
            }
            // The cnt > 0 test guards the division here and the one in the feeding loop, which is
            // only reached through this branch. Integer division happens before the float cast:
            // materials worth 7 with cnt 3 give 233, not 233.33.
            if (cnt > 0 && ((float)(maxLevel*100/cnt) >= level) && offset <= Player.getInstance().maxCount) {
                World.selectedId = bestUnit.gainAmount;
                autoCollect    = true;
                ServerRequests.getInstance().sendCommandByte(bestUnit.gainAmount);
                // Sending the target's id is expected to set selectedIndex, which was reset to -1
                // on entry. If the wait fails or the slot is empty, a half-made selection of the
                // same type is undone before stopping.
                Task selItem;
                if (!ThreadGate.waitOnAltLock() || (selectedIndex < 0) || (selItem = Player.getInstance().slots[selectedIndex]) == null) {
                    if (selectedIndex >= 0) {
                        Task oldItem = Player.getInstance().slots[selectedIndex];
                        selectedIndex = -1;
                        if (oldItem != null && oldItem.type.id == bestUnit.type.id) {
                            ServerRequests.getInstance().sendByteL(oldItem.gainAmount);
                            ThreadGate.waitTwoSeconds();
                        }
                    }
                    return;
                }
                selectedIndex = -1;
                // In state A a tool is found first by id 37, then by 0x23. If neither is held, a
                // request is sent and only 0x23 is searched for again.
                if (GameState.isStateA(GameState.stateCode)) {
                    Task tool = null;
                    for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                        if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 37)) { tool = Player.getInstance().slots[k]; break; }
                    }
                    if (tool == null) {
                        for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                            if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 0x23)) { tool = Player.getInstance().slots[k]; break; }
                        }
                    }
                    if (tool == null)  {
                        World.applyState(0x04, 0, 0);
                        ServerRequests.getInstance().sendByteTriple(0x09, 0x06, 0x01);
                        ThreadGate.pause();
                        StateManager.sleepMillis(100L);
                        for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                            if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 0x23)) { tool = Player.getInstance().slots[k]; break; }
                        }
                    }
                    if (tool != null) {
                        ServerRequests.getInstance().sendByteR(tool.gainAmount, 0x05);
                        WaitSignals.waitFor(2000L);
                    }
                }
                // Feeding only goes ahead in state C; any other state ends the run.
                if (!GameState.isStateC(GameState.stateCode)) {
                    return;
                }
                World.applyState(0x06, 0, 0);
                ThreadGate.waitTwoSeconds();
                // The target's slot is cleared so the scan below cannot take the target itself as
                // material.
                World.dropTarget = selItem;
                Player.getInstance().slots[selItem.gainAmount] = null;
                // Materials are taken in slot order and removed from slots as they are picked,
                // until the percentage reaches the threshold. The break at the last index caps the
                // batch at 18 pieces; unused entries stay null.
                World.batch = new Task[18];
                int batchCount = 0;
                maxLevel = 0;
                float fraction = 0.0F;
                for (int pieceIdx = 0; pieceIdx < Player.getInstance().slots.length; ++pieceIdx) {
                    Task piece = Player.getInstance().slots[pieceIdx];
                    if (piece != null && (piece.type.category == 26)) {
                        if (piece.type.id >= lowLevel  && piece.type.id <= highLevel) {
                            World.selectedId = piece.gainAmount;
                            World.batch[batchCount] = piece;
                            Player.getInstance().slots[pieceIdx] = null;
                            maxLevel += World.typeCounts[piece.type.id];
                            if ((fraction = (float)(maxLevel * 100 / cnt)) >= level || batchCount >= World.batch.length-1) break;
                            ++batchCount;
                        }
                    }
                }
                // The request goes out only when the picked materials gave a nonzero percentage.
                if (fraction > 0.0F) {
                    StateManager.sleepMillis(1000L);
                    ServerRequests.getInstance().sendUnitSelectionFlag(World.dropTarget, World.batch, false);
                    if (ThreadGate.waitOnAltLock())
                        StateManager.sleepMillis(1000L);
                }
                if (World.hasPending())
                    World.currentScene().refresh();
                // Another round runs only if, after the refresh, the target's slot holds a piece
                // again; that piece is then selected and waited on.
                Task nextItem = Player.getInstance().slots[selItem.gainAmount];
                if (nextItem == null) return;
                World.selectedId = nextItem.gainAmount;
                ServerRequests.getInstance().sendByteL(nextItem.gainAmount);
                if (!ThreadGate.waitOnAltLock()) return;
                StateManager.sleepMillis(1000L);
            } else {
                // Without enough material, or over maxCount, a group pass at the range's low level
                // runs instead, skipped when that level is not positive.
                if (lowLevel > 0) claimWS(lowLevel, false);
                return;
            }
        }
    }

    /**
     * Each guard leaves without refreshing: not in game, active2 set, a loading, message or option
     * screen showing, waiting, no live player, rank 9 or lower, or one of states A, B or C.
     */
    private static void checkAutoRefresh() {
        if (!Player.inGame) {
            return;
        }
        if (active2) {
            return;
        }
        if (currentScreen instanceof StageState) {
            return;
        }
        if (currentScreen instanceof AutoPlayer3) {
            return;
        }
        if (currentScreen instanceof PhaseController) {
            return;
        }
        if (isInMenu()) {
            return;
        }
        Player player;
        if ((player = Player.getInstance()) != null && player.hp > 0) {
            if (player.rank <= 9) {
                return;
            }
            if (!GameState.isStateC(GameState.stateCode) && !GameState.isStateA(GameState.stateCode) && !GameState.isStateB(GameState.stateCode)) {
                if (countEmptySlots() > 5) {
                    return;
                }
                if (!hasStackedKind()) {
                    return;
                }
                long now;
                // At most once a minute
                if ((now = System.currentTimeMillis()) - lastAutoTime < 60000L) {
                    return;
                }
                // The stamp is taken before the refresh, so a failed refresh still waits a full
                // minute.
                lastAutoTime = now;
                AutoPlayer2.returnToTown();
                AutoPlayer2.updateLoot(false);
            }
        }
    }

    // Formats hours and minutes as two-digit "HHhMMp"
    private static String formatTime(int hours, int minutes) {
        if (hours >= 0 && minutes >= 0) {
            return (hours < 10 ? "0" : "") + hours + "h" + (minutes < 10 ? "0" : "") + minutes + "p";
        }
        return invalidTimeText;
    }

    /**
     * Works through deadUnits from the head. Entries that are null, level 10 or higher, not in the
     * slot their gainAmount names, or without any free level-1 material are dropped. At most one
     * merge request goes out per call, at least 700 ms apart.
     */
    private static void processDeadUnits() {
        if (deadUnits.size() == 0) {
            return;
        }
        if (System.currentTimeMillis() - lastCheckTime < 700L) {
            return;
        }
        if (Player.getInstance() != null && Player.getInstance().slots != null) {
            if (!World.isBusy() && !GameScreen.popupPanel.active && GameScreen.activeDialog == null) {
                Task[] slots = Player.getInstance().slots;
                while (0 < deadUnits.size()) {
                    Task target;
                    if ((target = (Task) deadUnits.elementAt(0)) != null && target.level < 10) {
                        if (target.gainAmount >= 0 && target.gainAmount < slots.length && slots[target.gainAmount] == target) {
                            int matches = 0;
                            for (int i = 0; i < slots.length; i++) {
                                Task other;
                                if ((other = slots[i]) != null && other != target && (other.type.id == 652 || other.type.id == 653
                                        || other.type.id == 654 || other.type.id == 655) && other.level == 1 && !other.isCopy) {
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                deadUnits.removeElementAt(0);
                                continue;
                            }
                            // Up to 24 unlocked level-1 pieces of ids 652 to 655 are moved out of
                            // slots into the merge batch. The head entry stays queued and is
                            // looked at again on a later call.
                            World.currentScene().openPanel(46);
                            World.mergeTarget = target;
                            World.mergeBatch = new Task[24];
                            int count = 0;
                            for (int i = 0; i < slots.length && count < 24; i++) {
                                Task other;
                                if ((other = slots[i]) != null && other != target && other.level == 1 && !other.isCopy && (other.type.id == 652
                                        || other.type.id == 653 || other.type.id == 654 || other.type.id == 655)) {
                                    World.mergeBatch[count++] = other;
                                    slots[other.gainAmount] = null;
                                }
                            }
                            StateManager.sleepMillis(600L);
                            ServerRequests.getInstance().sendMergeRequest((byte) 1, null, World.mergeTarget, World.mergeBatch);
                            // The throttle stamp is set only when a request was sent, so dropping
                            // entries does not delay the next merge.
                            lastCheckTime = System.currentTimeMillis();
                            return;
                        }
                        deadUnits.removeElementAt(0);
                        continue;
                    }
                    deadUnits.removeElementAt(0);
                }
            }
        }
    }

    public static boolean isRunningOrLoading() {
        return (running || loading);
    }

    /**
     * Delimiters are counted first to size the array, so n matches give n + 1 parts. For example
     * "a,,b" split on "," gives "a", "", "b"; text without the delimiter gives one part holding
     * all of it.
     */
    public static String[] split(String source, String delimiter) {
        int count = 0;
        int delimLength = delimiter.length();
        for (int pos = source.indexOf(delimiter, 0);
             pos != -1;
             pos = source.indexOf(delimiter, pos+delimLength))
            ++count;
        String[] parts = new String[count+1];
        int pos = source.indexOf(delimiter);
        int start = 0;
        int index;
        for (index = 0;
             pos != -1;
             pos = source.indexOf(delimiter, start = pos+delimLength))
            parts[index++] = source.substring(start, pos);
        parts[index] = source.substring(start, source.length());
        return parts;
    }

    /**
     * A negative entry marks a free cell, and a code already present is not added twice. When no
     * cell is free the array grows by 10, and the new cells are set to -1 so they count as free.
     */
    public static void addSeenCode(short code) {
        boolean found = false;
        for (int i = 0; i < blockedIds2.length; ++i) {
            if (blockedIds2[i] == code) found = true;
        }
        if (!found) {
            int freeIndex = -1;
            for (int i = 0; i < blockedIds2.length; ++i) {
                if ( blockedIds2[i] < 0) {
                    freeIndex = i;
                    break;
                }
            }
            if (freeIndex == -1) {
                freeIndex = blockedIds2.length;
                short[] oldArr = blockedIds2;
                blockedIds2 = new short[oldArr.length+10];
                System.arraycopy(oldArr, 0, blockedIds2, 0, oldArr.length);
                for (int i = oldArr.length; i < blockedIds2.length; ++i) {
                    blockedIds2[i] = -1;
                }
            }
            blockedIds2[freeIndex] = code;
        }
    }

    public static Task findBlock(int id) {
        Task[] slots = Player.getInstance().inventory;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null && (slots[i].type.id == id)) {
                return slots[i];
            }
        }
        return null;
    }

    /**
     * Counts only category-18 pieces whose tier equals kind; empty slots are skipped.
     */
    private static int countItemsOfKind(int kind) {
        int count = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < player.inventory.length; ++i) {
            Task item = player.inventory[i];
            if (item != null && (item.type.category == 18) && item.type.tier == kind) {
                ++count;
            }
        }
        return count;
    }


	private static String noSessionMessage;
	private static String ozMessage;
	private static String trackMessage;
	private static String readyCommand;
	private static String buffFreezeCommand;
	private static String attackTaskMessage;
	private static String gatherCommand;
	private static String travelStartMessage;
	private static String autoHealOffMessage;
	private static String buffFreezeMessage;
	private static String cancelTravelCommand;
	private static String buildingIndexLabel;
	private static String cycleToggleCommand;
	private static String stageCommand;
	private static String pollingNamesMessage;
	private static String routeCommand;
	private static String battleLevelMessage;
	private static String leaveCommand;
	private static String questTravelMessage;
	private static String leaveOffMessage;
	public static boolean effectsHidden;
	private static String moveDownMessage;
	private static String leaderBuildingMessage;
	private static String pickupCommand;
	private static String patrolCommand;
	public static boolean compactStatus;
	private static String effectsCommand;
	public static boolean skillFreeze;
	private static String cycleStoppedMessage;
	private static String leaderNoBuildingMessage;
	private static String waypointsClearedNotice;
	private static String ckMessage;
	public static boolean lowNetwork;
	private static String noPatrolPointMessage;
	private static String settingsAltCommand;
	private static String hsMessage;
	private static String botStateKey;
	private static String skillFreezeMessage;
	private static String lowNetworkKey;
	private static String moveRightMessage;
	private static String potionOptionOffMessage;
	private static String timesSuffix;
	public static int battleLevel;
	private static String autoAttackCommand;
	private static String potionOptionKey;
	private static String cycleStartedMessage;
	private static String namesHiddenKey;
	public static int anchorY;
	private static String levelPanelHiddenMessage;
	public static CycleTask2 generalMenu;
	private static String tooEarlyMessage;
	private static String noLevelMessage;
	private static String combatStoppedMessage;
	private static String scoreWatchCommand;
	private static String anchorMessage;
	private static String autoHealMessage;
	private static String buildingMessage;
	private static String freezeAllMessage;
	private static String namesClearedMessage;
	private static String moveLeftMessage;
	private static String osMessage;
	private static String zoneChangeMessage;
	private static String attackTaskCommand;
	private static String xValueMessage;
	public static long repeatInterval;
	private static String mapNotSupportedMessage;
	private static String startWorkCommand;
	private static String stagePrefix;
	private static String levelPanelCommand;
	private static String lcMessage;
	private static String leaderBuildingCommand;
	private static String namesHiddenCommand;
	private static String stepCommand;
	private static String offLabel;
	private static String noteListCommand;
	private static String replayCommand;
	private static String returnCommand;
	private static String volumeCommand;
	public static int actionId;
	private static String clearListCommand;
	private static String statsPrefix;
	private static String perHourLabel;
	private static String skillFreezeCommand;
	private static String expSeparator;
	public static int anchorRadius;
	private static String modeOneMessage;
	private static String cycleTargetCommand;
	private static String attackAllCommand;
	private static String profileCommand;
	private static String levelPanelShownMessage;
	private static String modeSelectCommand;
	private static String partialRefreshCommand;
	private static String modeTwoMessage;
	private static String attackLimitCommand;
	private static String attackLimitMessage;
	private static String travelCommand;
	private static String stayCommand;
	private static String rateSeparator;
	private static String escortStoppedMessage;
	private static String repeatIntervalLabel;
	private static String repeatUsageMessage;
	private static String chatDelayMessage;
	private static String attackCommand;
	private static String autoRepairCommand;
	public static boolean primaryOptionOn;
	public static boolean namesHidden;
	private static String unfreezeMessage;
	private static String replayOnMessage;
	public static boolean sendingNames;
	private static String fullRefreshMessage;
	private static String limitFormCommand;
	private static String tutorialOnMessage;
	private static String memoryLimitMessage;
	private static String countLabel;
	private static String patrolMessage;
	private static String memoryLimitSetMessage;
	public static int queuedTargetCount;

	// Runs a typed command: the leading word picks the action, the digits after it give the amount.
	private static boolean handleCommand(String line)
	{
		// Split the line into its leading command word and the number that follows it
		StringBuffer wordPart = new StringBuffer();
		StringBuffer numPart = new StringBuffer();

		// The word ends at the first digit or space, and the number is read only from that exact
		// spot. So "k5" gives amount 5, but "k 5" gives amount 0, because the space stops both
		// loops.
		int scanIdx;
		for (scanIdx = 0; scanIdx < line.length(); scanIdx++)
		{
			char ch = line.charAt(scanIdx);
			if (ch >= '0' && ch <= '9' || ch == ' ')
			{
				break;
			}
			wordPart.append(ch);
		}

		for (; scanIdx < line.length(); scanIdx++)
		{
			char ch = line.charAt(scanIdx);
			if (ch >= '0' && ch <= '9')
			{
				numPart.append(ch);
			}
			else
			{
				break;
			}
		}

		// Only the word part is lowercased. The branches that compare the whole line instead must
		// match its case and any trailing text exactly.
		String command = wordPart.toString().toLowerCase();
		int amount = 0;
		if (numPart.length() > 0)
		{
			try
			{
				// A run of digits too long for an int makes parseInt throw, and the empty catch
				// leaves amount at 0. Every branch below therefore treats an overlong number like
				// no number at all.
				amount = Integer.parseInt(numPart.toString());
			}
			catch (Exception _ex) {}
		}

		if (command.equals(attackAllCommand))
		{
			// Automated attack and pickup run only on maps that support auto or event tasks.
			// Otherwise just a notice is sent and the command still counts as handled.
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new TargetAttacker(-1));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(pickupAllCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new ItemPickupTask(-1));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(attackCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new TargetAttacker(amount));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(pickupCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				pushScreen(new ItemPickupTask(amount));
			}
			else
			{
				sendMessage(mapNotSupportedMessage);
			}
			return true;
		}

		if (command.equals(stageCommand))
		{
			stageTask.restart();
			pushScreen(stageTask);
			return true;
		}

		if (command.equals("nv"))
		{
			// The loading screen runs synchronously on this thread before it is pushed.
			LoadingScreen2 loadingScreen = new LoadingScreen2();
			loadingScreen.run();
			pushScreen(loadingScreen);
			return true;
		}

		if (command.equals(levelCommand))
		{
			byte levelIndex = World.currentLevel();
			// A negative level index means there is no current level, so no task is started.
			if (levelIndex < 0)
			{
				sendMessage(noLevelMessage);
			}
			else
			{
				LevelTask levelTask = new LevelTask();
				levelTask.setLevel(levelIndex);
				pushScreen(levelTask);
			}
			return true;
		}

		// This and the other whole-line checks compare the raw input, digits included, so a number
		// after these commands makes them fall through.
		if (line.equals(levelAdvanceCommand))
		{
			levelAdvanceTask.run();
			pushScreen(levelAdvanceTask);
			return true;
		}

		if (line.equals(scoreWatchCommand))
		{
			scoreWatchTask.run();
			pushScreen(scoreWatchTask);
			return true;
		}

		if (line.equals(itemCheckCommand))
		{
			itemCheckTask.reload();
			pushScreen(itemCheckTask);
			return true;
		}

		if (command.equals(routeCommand))
		{
			refillTask.refreshAction();
			pushScreen(refillTask);
			return true;
		}

		if (command.equals(restoreCommand))
		{
			restoreState();
			return true;
		}

		if (command.equals(attackLimitCommand))
		{
			AutoAttackState.targetId = amount;
			sendMessage(new StringBuilder(attackLimitMessage).append(AutoAttackState.targetId).toString());
			return true;
		}

		if (command.equals(autoAttackCommand))
		{
			focusTarget.configure(amount, 0);
			pushScreen(focusTarget);
			return true;
		}

		if (command.equals(autoAttackAltCommand))
		{
			focusTarget.configure(amount, 1);
			pushScreen(focusTarget);
			return true;
		}

		if (command.equals("hd"))
		{
			new SettingsForm4().show();
			return true;
		}

		if (command.equals(cycleToggleCommand))
		{
			// Stops only a cycle or phase screen. Any other screen state starts a new cycle
			// through selectScreen(true).
			if (currentScreen != null && (currentScreen instanceof CycleTask2 || currentScreen instanceof PhaseController))
			{
				// currentScreen is cleared before ThreadGate.releaseAll(), so released threads see
				// no active screen. The same order is kept in the escort, guard and combat
				// branches.
				currentScreen = null;
				ThreadGate.releaseAll();
				sendMessage(cycleStoppedMessage);
			}
			else
			{
				selectScreen(true);
				sendMessage(cycleStartedMessage);
			}
			return true;
		}

		if (command.equals("cd"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm5());
			return true;
		}

		if (command.equals("ky"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsScreen());
			return true;
		}

		if (command.equals(effectsCommand))
		{
			effectsHidden = StateManager.updateRecordStore(effectsHidden, effectsKey, effectsLabel);
			return true;
		}

		if (command.equals(volumeCommand))
		{
			int tempMode = amount;
			// Volume outside 0..100 falls back to 0, which is shown as offLabel rather than "0%".
			if (amount < 0 || tempMode > 100)
			{
				tempMode = 0;
			}
			SettingsStorage.bestScore = tempMode;
			SettingsStorage.save();
			String label = tempMode > 0 ? tempMode + "%" : offLabel;
			sendMessage(new StringBuilder(volumeMessage).append(label).toString());
			return true;
		}

		if (line.equals(tutorialStepCommand))
		{
			pushScreen(new TutorialStep());
			return true;
		}

		if (line.equals(stepCommand))
		{
			pushScreen(new StepHandler());
			return true;
		}

		if (command.equals(autoHealCommand))
		{
			// Zero or no number turns auto-heal off and stores -1. Any positive value becomes the
			// new level.
			if (amount <= 0)
			{
				sendMessage(autoHealOffMessage);
				autoHealLevel = -1;
				RMS.saveInt(autoHealKey, -1);
			}
			else
			{
				autoHealLevel = amount;
				sendMessage(new StringBuilder(autoHealMessage).append(autoHealLevel).toString());
				RMS.saveString(autoHealKey, String.valueOf(autoHealLevel));
			}
			return true;
		}

		if (command.equals(namesHiddenCommand))
		{
			namesHidden = StateManager.updateRecordStore(namesHidden, namesHiddenKey, namesHiddenLabel);
			return true;
		}

		if (command.equals("cs"))
		{
			compactStatus = StateManager.updateRecordStore(compactStatus, compactStatusKey, compactStatusLabel);
			return true;
		}

		if (command.equals("ln"))
		{
			lowNetwork = StateManager.updateRecordStore(lowNetwork, lowNetworkKey, lowNetworkLabel);
			return true;
		}

		if (command.equals(noteListCommand))
		{
			NoteListScreen.getInstance().showListScreen();
			return true;
		}

		if (command.equals(repeatCommand))
		{
			// A zero or missing interval only shows the usage text. No action is sent and no
			// thread is started.
			if (amount == 0)
			{
				sendMessage(repeatUsageMessage);
				return true;
			}
			World.getInstance().doAction(38);
			// The count is the runner's limit too, as the bot menu's count (1577) is.
			repeatLimit = amount;
			new Thread(new DelayedRepeater(amount)).start();
			sendMessage(new StringBuilder(repeatMessage).append(amount).append(repeatIntervalLabel).append(repeatInterval).toString());
			return true;
		}

		if (command.equals(modeCommand))
		{
			// With no mode chosen (modeIndex 0), the stage task starts instead and amount is
			// ignored.
			if (SettingsForm5.modeIndex == 0)
			{
				sendMessage(modeUnsetMessage);
				stageTask.restart();
				pushScreen(stageTask);
				return true;
			}
			if (amount == 1)
			{
				sendMessage(modeOneMessage);
			}
			else if (amount == 0)
			{
				sendMessage(modeZeroMessage);
			}
			else if (amount == 2)
			{
				sendMessage(modeTwoMessage);
			}
			// Values other than 0, 1 or 2 still reach setMode, just without a confirmation
			// message.
			routineTask.setMode(amount);
			pushScreen(routineTask);
			return true;
		}

		// The branches for "f" depend on amount: only a bare "f" refreshes here. With a number it
		// falls through to the doAction branch further down.
		if (command.equals("f") && amount == 0)
		{
			sendMessage(fullRefreshMessage);
			refreshRound(true, true);
			return true;
		}

		if (command.equals(partialRefreshCommand))
		{
			sendMessage(partialRefreshMessage);
			refreshRound(true, false);
			return true;
		}

		if (command.equals("hd"))
		{
			new SettingsForm4().show();
			return true;
		}

		if (command.equals("s"))
		{
			if (amount > 0)
			{
				autoBattle = true;
				battleLevel = amount;
				sendMessage(new StringBuilder(battleLevelMessage).append(battleLevel).toString());
			}
			else
			{
				sendMessage(battleLevelUsageMessage);
			}
			return true;
		}

		if (command.equals("pt"))
		{
			// Only the stored owner name may poll. Names already known are skipped, so only
			// unknown names cost a server request.
			if (!Player.getInstance().name.equals(playerName))
			{
				sendMessage(notOwnerMessage);
				return true;
			}
			sendMessage(pollingNamesMessage);
			for (int i = 0; i < nameList.size(); i++)
			{
				String statusName = (String) nameList.elementAt(i);
				if (isNameKnown(statusName))
				{
					continue;
				}
				NetClient.getInstance().sendName(statusName);
			}
			return true;
		}

		if (command.equals(gatherCommand))
		{
			if (Player.getInstance().target != null)
			{
				pushScreen(new ItemGatherTask(Player.getInstance().target.name));
			}
			else
			{
				sendMessage(noTargetMessage);
			}
			return true;
		}

		if (command.equals("gd"))
		{
			if (Player.getInstance().target != null)
			{
				pushScreen(new ItemGatherTask(Player.getInstance().target.name, amount));
			}
			else
			{
				sendMessage(noTargetMessage);
			}
			return true;
		}

		if (command.equals(returnCommand))
		{
			// Return works only on the map stored in GameSettings.difficulty. The zone is
			// announced only when it differs from the saved one.
			if (GameState.mapId != GameSettings.difficulty)
			{
				sendMessage(new StringBuilder(wrongMapMessage).append(GameSettings.difficulty).append(wrongMapSuffix).toString());
				return true;
			}
			sendMessage(GameState.zoneId != GameSettings.saveVersion ? new StringBuilder(zoneChangeMessage).append(GameSettings.saveVersion).toString() : returningMessage);
			// The running screen is parked in GameSettings.currentScene before it is cleared, so
			// the cancel-travel branch can put it back later.
			GameSettings.currentScene = currentScreen;
			currentScreen = null;
			pushScreen(new CycleTask(GameSettings.difficulty, GameSettings.saveVersion));
			return true;
		}

		if (command.equals(modeFiveCommand))
		{
			if (GameState.supportsAutoTasks(GameState.mapId) || GameState.supportsEventTasks(GameState.mapId))
			{
				World.selectMode(5);
				ServerRequests.getInstance().requestMode(5);
				ServerRequests.getInstance().sendAction((byte) 0, 5, 1, 0);
			}
			else
			{
				sendMessage(modeFiveUnavailableMessage);
			}
			return true;
		}

		if (command.equals(botStateCommand))
		{
			// The bot state cycles through 0, 1, 2, 3 and back to 0, and each step is saved.
			botState = (botState + 1) % 4;
			RMS.saveInt(botStateKey, botState);
			GameScreen.showAlert(new StringBuilder(botStateMessage).append(getModeName()).toString());
			return true;
		}

		if (command.equals("dv") || command.equals(devCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm2.getInstance());
			return true;
		}

		if (command.equals("cu"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsScreen());
			return true;
		}

		if (command.equals(settingsCommand) || command.equals(settingsShortCommand) || command.equals(settingsAltCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(SettingsForm6.getInstance());
			return true;
		}

		if (command.equals(travelCommand))
		{
			// A destination that is null or only whitespace sends the no-destination notice
			// instead.
			if (GameSettings.playerName != null && GameSettings.playerName.trim().length() != 0)
			{
				sendMessage(travelStartMessage);
				// As with the return command, the current screen is saved first so cancelling the
				// trip can restore it.
				GameSettings.currentScene = currentScreen;
				GameSettings.queuedState = -1;
				currentScreen = null;
				pushScreen(new TravelTask(GameSettings.difficulty, GameSettings.saveVersion, GameSettings.playerName, GameSettings.getSelectedIds()));
				return true;
			}
			sendMessage(noDestinationMessage);
			return true;
		}

		if (command.equals(cancelTravelCommand))
		{
			if (currentScreen instanceof TravelTask || currentScreen instanceof CycleTask)
			{
				// Restores whatever was parked when travel or return began, then clears the parked
				// slot so it is not restored twice. If nothing was parked, currentScreen ends up
				// null.
				AutoPlayer2 saved = GameSettings.currentScene;
				GameSettings.currentScene = null;
				GameSettings.queuedState = -1;
				GameSettings.phase = 0;
				currentScreen = saved;
				sendMessage(saved == null ? nothingToRestoreMessage : restoredMessage);
			}
			else
			{
				// With no travel or cycle running, the same command toggles tutorialDone instead
				// and resets saveSlot to -1 before saving.
				GameSettings.tutorialDone = !GameSettings.tutorialDone;
				GameSettings.saveSlot = -1;
				GameSettings.save();
				sendMessage(GameSettings.tutorialDone ? tutorialOnMessage : tutorialOffMessage);
			}
			return true;
		}

		if (command.equals(escortCommand))
		{
			if (currentScreen != null && currentScreen instanceof AutoPlayer3)
			{
				currentScreen = null;
				ThreadGate.releaseAll();
				sendMessage(escortStoppedMessage);
			}
			else
			{
				// Before escort starts, only guard, combat and attack screens are dropped. Any
				// other screen is left for pushScreen to deal with.
				if (currentScreen instanceof GuardTask || currentScreen instanceof CombatTask || currentScreen instanceof AttackTask)
				{
					currentScreen = null;
				}
				timers.reset();
				timers.start();
				pushScreen(timers);
				sendMessage(escortStartedMessage);
			}
			return true;
		}

		if (command.equals("nw"))
		{
			// Acts as a toggle: a running guard task is stopped. Otherwise any current screen is
			// dropped and the guard task is reset and started.
			if (currentScreen != null && currentScreen instanceof GuardTask)
			{
				sendMessage(guardStoppedMessage);
				currentScreen = null;
				ThreadGate.releaseAll();
			}
			else
			{
				currentScreen = null;
				guardTask.reset();
				pushScreen(guardTask);
				sendMessage(guardStartedMessage);
			}
			return true;
		}

		if (command.equals("nl"))
		{
			// The same toggle as the guard command, applied to the combat task.
			if (currentScreen != null && currentScreen instanceof CombatTask)
			{
				sendMessage(combatStoppedMessage);
				currentScreen = null;
				ThreadGate.releaseAll();
			}
			else
			{
				currentScreen = null;
				combatState.reset();
				pushScreen(combatState);
				sendMessage(combatStartedMessage);
			}
			return true;
		}

		if (command.equals(autoRepairCommand))
		{
			// The flag flips first, so the saved value, 1 or -1, matches the new state.
			autoRepair = !autoRepair;
			if (!autoRepair)
			{
				RMS.saveInt(autoRepairKey, -1);
				sendMessage(autoRepairOffMessage);
			}
			else
			{
				RMS.saveInt(autoRepairKey, 1);
				sendMessage(autoRepairOnMessage);
			}
			return true;
		}

		if (command.equals(partyOptionCommand))
		{
			partyOption = StateManager.updateRecordStore(partyOption, partyOptionKey, partyOptionCommand);
			return true;
		}

		// This runs only for "f" with a positive number. A bare "f" was already handled by the
		// refresh branch above.
		if (command.equals("f") && amount > 0)
		{
			World.getInstance().doAction(amount);
			return true;
		}

		if (command.equals("ak"))
		{
			// Acts as a toggle, using reference equality with the shared resetState instance.
			if (currentScreen == resetState)
			{
				sendMessage(resetStoppedMessage);
				currentScreen = null;
			}
			else
			{
				sendMessage(resetStartedMessage);
				resetState.prepare();
				pushScreen(resetState);
			}
			return true;
		}

		if (command.equals(levelPanelCommand))
		{
			levelPanelHidden = !levelPanelHidden;
			if (levelPanelHidden)
			{
				sendMessage(levelPanelHiddenMessage);
			}
			else
			{
				sendMessage(levelPanelShownMessage);
				GameScreen.textDialog.show(levelPanelTitle, new MenuItem2(levelPanelItemLabel, 1241), 1);
				GameScreen.textDialog.option.setText(levelsToString());
			}
			return true;
		}

		if (command.equals("ta"))
		{
			World.getInstance().doAction(9);
			return true;
		}

		if (command.equals(anchorCommand))
		{
			// An anchor radius of 0 is stored as -1. The anchor point is always the player's
			// current position when the command runs.
			if (amount == 0)
			{
				amount = -1;
			}
			sendMessage(anchorMessage.concat(String.valueOf(amount)));
			anchorX = Player.getInstance().posX;
			anchorY = Player.getInstance().posY;
			anchorRadius = amount;
			return true;
		}

		if (command.equals(memoryLimitCommand))
		{
			if (amount > 0)
			{
				SystemInfo2.threshold = amount;
				sendMessage(new StringBuilder(memoryLimitSetMessage).append(amount).append(memoryLimitUnit).toString());
			}
			else
			{
				sendMessage(new StringBuilder(memoryLimitMessage).append(SystemInfo2.threshold).append(memoryLimitSuffix).toString());
			}
			return true;
		}

		if (command.equals(blockItemCommand))
		{
			// The amount is narrowed to short, so values above 32767 wrap. For example, 40000
			// becomes -25536 before the lookup. An unknown id adds nothing and sends no reply.
			ItemType itemType = ItemTypes.getType((short) amount);
			if (itemType != null)
			{
				addBlocked(itemType.id);
				sendMessage(new StringBuilder(quotePrefix).append(itemType.label).append(blockedSuffix).toString());
			}
			return true;
		}

		if (command.equals(replayCommand))
		{
			// The saved value reflects the new state, -1 when turning off and 1 when turning on.
			// The flag flips only after the save.
			if (replayMode)
			{
				RMS.saveInt(replayKey, -1);
				sendMessage(replayOffMessage);
			}
			else
			{
				RMS.saveInt(replayKey, 1);
				sendMessage(replayOnMessage);
			}
			replayMode = !replayMode;
			// Only the group leader broadcasts the new replay state to the group.
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(new StringBuilder(replayStatePrefix).append(replayMode ? 1 : 0).toString());
			}
			return true;
		}

		if (command.equals(waypointAddCommand))
		{
			// The X list and the Y list for a map are kept in step. Each waypoint appends to both,
			// and a clear empties both, so index i in one always pairs with index i in the other.
			itemLists[GameState.mapId].addElement(new Integer(Player.getInstance().posX));
			AutoPlayer.commandTables[GameState.mapId].addElement(new Integer(Player.getInstance().posY));
			saveRosters();
			sendMessage(new StringBuilder(waypointAddedMessage).append(itemLists[GameState.mapId].size()).append(fromMessage).append(GameState.mapId).toString());
			// The leader also sends the new point to the group, using the player's position.
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(new StringBuilder(waypointAddPrefix).append(Player.getInstance().posX).append(" ").append(Player.getInstance().posY).toString());
			}
			return true;
		}

		if (command.equals(waypointClearCommand))
		{
			// Both lists are cleared together so the X and Y entries stay paired.
			itemLists[GameState.mapId].removeAllElements();
			AutoPlayer.commandTables[GameState.mapId].removeAllElements();
			saveRosters();
			sendMessage(new StringBuilder(waypointsClearedMessage).append(String.valueOf(GameState.mapId)).toString());
			if (AutoPlayer2.isGroupLeaderSelf())
			{
				ServerRequests.getInstance().sendCommand(waypointsClearedNotice);
			}
			return true;
		}

		if (command.equals(leaveCommand))
		{
			leaveRequested = true;
			sendMessage(leaveOnMessage);
			return true;
		}

		if (command.equals(stayCommand))
		{
			leaveRequested = false;
			sendMessage(leaveOffMessage);
			return true;
		}

		if (command.equals("x"))
		{
			// Zero is stored as -1 rather than 0.
			if (amount == 0)
			{
				xValue = -1;
			}
			else
			{
				xValue = amount;
			}
			sendMessage(new StringBuilder(xValueMessage).append(xValue).toString());
			return true;
		}

		if (command.equals(potionOptionCommand))
		{
			// The same pattern as replay: save the new state, then flip the flag.
			if (potionOption)
			{
				RMS.saveInt(potionOptionKey, -1);
				sendMessage(potionOptionOffMessage);
			}
			else
			{
				RMS.saveInt(potionOptionKey, 1);
				sendMessage(potionOptionOnMessage);
			}
			potionOption = !potionOption;
			return true;
		}

		if (command.equals("a"))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(new HitStats());
			return true;
		}

		if (command.equals(startWorkCommand))
		{
			closeScreen();
			return true;
		}

		if (command.equals(leaveGameCommand))
		{
			leaveGame();
			return true;
		}

		if (command.equals(attackTaskCommand))
		{
			attackTask.rememberSpot();
			pushScreen(attackTask);
			sendMessage(attackTaskMessage);
			return true;
		}

		if (command.equals("cx"))
		{
			new SizeSettingsForm().show();
			return true;
		}

		if (command.equals(profileCommand))
		{
			ProfileList.getInstance().reload();
			return true;
		}

		if (command.equals(optionsCommand))
		{
			OptionsForm.show();
			return true;
		}

		if (command.equals("at"))
		{
			// Sending starts only when the map range's low end (SizeSettingsForm) or targets are
			// set. The flag is set before the thread starts.
			if (mapIdMin <= 0 && queuedTargetCount <= 0)
			{
				sendMessage(nothingQueuedMessage);
				return true;
			}
			sendingNames = true;
			new Thread(new NameSender()).start();
			return true;
		}

		if (command.equals(clearListCommand))
		{
			sendMessage(listClearedMessage);
			RecordStore4.clear();
			return true;
		}

		if (command.equals("ad"))
		{
			int count = 5;
			if (amount > 0)
			{
				count = amount;
			}

			// The name is the second space-separated part. The count comes from digits glued to
			// the word, as in "ad3 name", and defaults to 5 when absent.
			String[] foundNames = split(line, " ");
			if (foundNames.length > 1)
			{
				String name = foundNames[1];
				// A count of exactly 5, whether defaulted or typed, uses the default-count
				// wording.
				if (count == 5)
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(defaultCountSuffix).toString());
				}
				else
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(countLabel).append(count).append(countSuffix).toString());
				}
				RecordStore4.put(name, count);
			}
			else if (Player.getInstance().target != null)
			{
				String name = Player.getInstance().target.name;
				if (count == 5)
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(defaultCountSuffix).toString());
				}
				else
				{
					sendMessage(new StringBuilder(quotePrefix).append(name).append(countLabel).append(count).append(countSuffix).toString());
				}
				RecordStore4.put(name, count);
			}
			return true;
		}

		if (command.equals("v"))
		{
			ServerRequests.getInstance().sendRequest((short) 101, "", (byte) 0);
			return true;
		}

		if (command.equals("t"))
		{
			sendMessage(trackMessage);
			Player target = Player.getInstance().target;
			if (target != null)
			{
				// The name list holds no duplicates, because a name is added only if it is absent.
				if (!nameList.contains(target.name))
				{
					nameList.addElement(target.name);
				}
				NetClient.getInstance().sendName(target.name);
				writeSavedData();
			}
			else
			{
				// With no target, a name is added to the list only when the line has exactly two
				// space-separated parts. Info is still requested when there are more parts, using
				// the second one.
				String[] foundNames = split(line, " ");
				if (foundNames.length == 2)
				{
					if (!nameList.contains(foundNames[1]))
					{
						nameList.addElement(foundNames[1]);
					}
				}
				else
				{
					sendMessage(trackUsageMessage);
				}
				if (foundNames.length > 1)
				{
					NetClient.getInstance().sendName(foundNames[1]);
					writeSavedData();
				}
			}
			return true;
		}

		if (command.equals("cn"))
		{
			sendMessage(namesClearedMessage);
			playerName = null;
			nameList.removeAllElements();
			autoSkip = false;
			writeSavedData();
			clearStoredData();
			return true;
		}

		if (command.equals(profileCommand))
		{
			autoSkip = !autoSkip;
			clearStoredData();
			sendMessage(new StringBuilder(autoSkipMessage).append(autoSkip ? onLabel : offLabel).toString());
			return true;
		}

		if (command.equals("sn"))
		{
			writeSavedData();
			sendMessage(namesSavedMessage);
			return true;
		}

		if (command.equals("cy"))
		{
			if (currentScreen != null)
			{
				// Both stats read their baseline from the running screen, so they need an active
				// session. With no screen, the branch only reports that there is none.
				int delta = Player.getInstance().level - ((AutoPlayer2) currentScreen).level;
				int secs = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L);
				// The secs > 0 guard keeps the per-hour division below from dividing by zero in
				// the first second of a session.
				if (secs > 0)
				{
					// Kills per hour use integer division. For example, 30 kills in 600 s gives 30
					// * 3600 / 600 = 180.
					sendMessage(new StringBuilder(statsPrefix).append(delta).append(killsInLabel).append(GameUtil.formatDuration(secs)).append(perHourLabel).append(delta * 3600 / secs).toString());
				}
				else
				{
					sendMessage(tooEarlyMessage);
				}
			}
			else
			{
				sendMessage(noSessionMessage);
			}
			return true;
		}

		if (command.equals(expStatsCommand))
		{
			if (currentScreen != null)
			{
				long gained = Player.getInstance().experience - ((AutoPlayer2) currentScreen).score;
				int secs = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L);
				if (secs > 0)
				{
					// The percent keeps two decimals by scaling before the integer division. For
					// example, 1234 gained against a table value of 50000 gives 12340000 / 50000 =
					// 246, which becomes 2.46. Digits past the second are lost to integer
					// truncation.
					float pct = gained * 10000L / World.expTable[Player.getInstance().level] / 100.0F;
					// Hourly rate from the elapsed whole seconds. For example, 5000 gained in 600
					// s gives 5000 * 3600 / 600 = 30000 per hour.
					long perHour = gained * 3600L / secs;
					float perHourPct = perHour * 10000L / World.expTable[Player.getInstance().level] / 100.0F;
					sendMessage(new StringBuilder(statsPrefix).append(gained).append(expSeparator).append(pct).append(rateSeparator).append(GameUtil.formatDuration(secs)).append(perHourLabel).append(perHour).append(expSeparator).append(perHourPct).append("%").toString());
				}
				else
				{
					sendMessage(tooEarlyMessage);
				}
			}
			else
			{
				sendMessage(noExpSessionMessage);
			}
			return true;
		}

		if (command.equals("b"))
		{
			showSplashScreen();
			return true;
		}

		if (command.equals("cr"))
		{
			Menu.loaded = !Menu.loaded;
			sendMessage(new StringBuilder(crStateMessage).append(Menu.loaded ? StringConstants.onText : StringConstants.offText).toString());
			return true;
		}

		if (command.equals(readyCommand))
		{
			Menu.ready = !Menu.ready;
			sendMessage(new StringBuilder(readyStateMessage).append(Menu.ready ? StringConstants.onText : StringConstants.offText).toString());
			return true;
		}

		if (command.equals("n"))
		{
			// A missing or zero amount defaults to 100. The same default applies to the chat delay
			// below.
			if (amount == 0)
			{
				amount = 100;
			}
			sendMessage(npcLimitMessage.concat(String.valueOf(amount)));
			npcLimitEnabled = true;
			npcLimit = amount;
			return true;
		}

		if (command.equals("c"))
		{
			if (amount == 0)
			{
				amount = 100;
			}
			sendMessage(chatDelayMessage.concat(String.valueOf(amount)));
			chatDelayEnabled = true;
			chatDelay = amount;
			return true;
		}

		if (command.equals(unfreezeCommand))
		{
			sendMessage(unfreezeMessage);
			buffFreeze = false;
			skillFreeze = false;
			return true;
		}

		if (command.equals("d"))
		{
			// Movement steps default to 50. "d" adds to Y and "u" subtracts from it, so Y grows
			// downward.
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveDownMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX, Player.getInstance().posY + amount);
			return true;
		}

		if (command.equals("u"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveUpMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX, Player.getInstance().posY - amount);
			return true;
		}

		if (command.equals("l"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveLeftMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX - amount, Player.getInstance().posY);
			return true;
		}

		if (command.equals("r"))
		{
			if (amount == 0)
			{
				amount = 50;
			}
			sendMessage(moveRightMessage.concat(String.valueOf(amount)));
			Player.moveTo(Player.getInstance().posX + amount, Player.getInstance().posY);
			return true;
		}

		if (command.equals("fz") || command.equals(freezeAllCommand))
		{
			sendMessage(freezeAllMessage);
			buffFreeze = true;
			skillFreeze = true;
			refreshAllPlayers();
			return true;
		}

		if (command.equals("fs") || command.equals(skillFreezeCommand))
		{
			sendMessage(skillFreezeMessage);
			skillFreeze = true;
			refreshAllPlayers();
			return true;
		}

		if (command.equals("fb") || command.equals(buffFreezeCommand))
		{
			sendMessage(buffFreezeMessage);
			buffFreeze = true;
			return true;
		}

		if (command.equals(unfreezeCommand))
		{
			sendMessage(unfreezeMessage);
			buffFreeze = false;
			skillFreeze = false;
			return true;
		}

		if (command.equals("g"))
		{
			moveToTarget(true);
			return true;
		}

		if (command.equals(routeStoreCommand))
		{
			RouteStore.start();
			return true;
		}

		if (command.equals("ts"))
		{
			// Chat is switched off, with a notice, before the building level command is sent. The
			// same step repeats in each building branch.
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			Actor building = Actor.byIndex(amount);
			if (building == null)
			{
				sendMessage(noBuildingMessage);
				sendLevelCommand(-1, GameState.mapId);
			}
			else
			{
				sendMessage(new StringBuilder(buildingMessage).append(building.getType().name).append(buildingIndexLabel).append(amount).toString());
				sendLevelCommand(building.typeId, GameState.mapId);
			}
			return true;
		}

		if (command.equals(leaderBuildingCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// Counts as leader only when the first party entry carries this player's id. An empty
			// party never qualifies.
			if (World.party.size() > 0 && ((ChatEntry) World.party.firstElement()).ownerId == Player.getInstance().id)
			{
				Actor building = Actor.byIndex(amount);
				if (building == null)
				{
					sendMessage(leaderNoBuildingMessage);
					sendLevelCommand(-1, GameState.mapId);
				}
				else
				{
					sendMessage(new StringBuilder(leaderBuildingMessage).append(building.getType().name).append(buildingIndexLabel).append(amount).toString());
					sendLevelCommand(building.typeId, GameState.mapId);
				}
				// activeEntity is flagged pending before its target and stage are broadcast to the
				// party.
				activeEntity.inGroup = true;
				ServerRequests.getInstance().sendCommand(new StringBuilder(stagePrefix).append(((AutoPlayer2) activeEntity).targetSlot).append(" ").append(((AutoPlayer2) activeEntity).currentSlot).append(" ").append(activeEntity.stageIndex).toString());
			}
			else
			{
				sendMessage(notLeaderMessage);
			}
			return true;
		}

		if (command.equals(buildingTypeCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// The index is bounds-checked against Actor.types, so an out-of-range number is
			// handled like a missing building. A level command with -1 is still sent.
			LevelData2 levelData = amount >= 0 && amount < Actor.types.length ? Actor.types[amount] : null;
			if (levelData == null)
			{
				sendMessage(noBuildingMessage);
				sendLevelCommand(-1, GameState.mapId);
			}
			else
			{
				sendMessage(new StringBuilder(buildingMessage).append(levelData.name).append(typeIndexLabel).append(amount).toString());
				sendLevelCommand(levelData.mapId, GameState.mapId);
			}
			return true;
		}

		if (command.equals(leaderBuildingTypeCommand))
		{
			if (chatOn)
			{
				chatOn = false;
				sendMessage(chatOffMessage);
			}
			// The same leader test as above: the first party entry must be this player.
			if (World.party.size() > 0 && ((ChatEntry) World.party.firstElement()).ownerId == Player.getInstance().id)
			{
				LevelData2 levelData = amount >= 0 && amount < Actor.types.length ? Actor.types[amount] : null;
				if (levelData == null)
				{
					sendMessage(leaderNoBuildingMessage);
					sendLevelCommand(-1, GameState.mapId);
				}
				else
				{
					sendMessage(new StringBuilder(leaderBuildingMessage).append(levelData.name).append(typeIndexLabel).append(amount).toString());
					sendLevelCommand(levelData.mapId, GameState.mapId);
				}
				activeEntity.inGroup = true;
				ServerRequests.getInstance().sendCommand(new StringBuilder(stagePrefix).append(((AutoPlayer2) activeEntity).targetSlot).append(" ").append(((AutoPlayer2) activeEntity).currentSlot).append(" ").append(activeEntity.stageIndex).toString());
			}
			else
			{
				sendMessage(notLeaderMessage);
			}
			return true;
		}

		if (command.equals(cycleTargetCommand))
		{
			moveToHome();
			return true;
		}

		if (command.equals(patrolCommand))
		{
			// Patrol needs both coordinates non-negative. Toggling also resets attemptCount and
			// the busy flag.
			if (patrolX >= 0 && patrolY >= 0)
			{
				patrolling = !patrolling;
				attemptCount = 0;
				busy = false;
				String status = patrolling ? onLabel : offLabel;
				sendMessage(new StringBuilder(patrolMessage).append(status).toString());
			}
			else
			{
				sendMessage(noPatrolPointMessage);
			}
			return true;
		}

		if (command.equals(repeatActionCommand))
		{
			// The repeat count defaults to 1. Nothing runs until the action's target (maxPages) is positive.
			int count = amount > 0 ? amount : 1;
			if (maxPages <= 0)
			{
				sendMessage(noActionMessage);
				return true;
			}
			sendMessage(new StringBuilder(repeatActionMessage).append(maxPages).append(": ").append(count).append(timesSuffix).toString());
			runRepeatedAction(count);
			return true;
		}

		if (command.equals(sizeFormCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(SizeSettingsForm.getInstance());
			return true;
		}

		if (command.equals(limitFormCommand))
		{
			Display.getDisplay(GameMidlet.instance).setCurrent(LimitForm.getInstance());
			return true;
		}

		if (command.equals("gm"))
		{
			new Thread(new CleanupTask(amount)).start();
			return true;
		}

		if (command.equals("p") || command.equals("e"))
		{
			sendMessage(stoppedMessage);
			currentScreen = null;
			return true;
		}

		if (command.equals("k"))
		{
			new Thread(new TargetTracker(amount)).start();
			return true;
		}

		if (command.equals("nm"))
		{
			sendMessage(zoneMessage.concat(String.valueOf(amount)));
			GameState.requestZone(amount);
			return true;
		}

		if (command.equals(modeSelectCommand))
		{
			// amount is never negative, because only digits are parsed, so checking the upper
			// bound alone keeps the index in range.
			if (amount < UnitSprite.templates.length)
			{
				sendMessage(new StringBuilder(modeSelectMessage).append(UnitSprite.templates[amount].displayName).toString());
				World.selectMode(amount);
			}
			return true;
		}

		if (command.equals("hs"))
		{
			sendMessage(hsMessage);
			new Thread(new CleanupTask(1)).start();
			return true;
		}

		if (command.equals("hr"))
		{
			sendMessage(hrMessage);
			new Thread(new CleanupTask(27)).start();
			return true;
		}

		if (command.equals("oz"))
		{
			sendMessage(ozMessage);
			new Thread(new CleanupTask(72)).start();
			return true;
		}

		if (command.equals("kj"))
		{
			sendMessage(kjMessage);
			new Thread(new CleanupTask(10)).start();
			return true;
		}

		if (command.equals("sz"))
		{
			sendMessage(szMessage);
			new Thread(new CleanupTask(17)).start();
			return true;
		}

		if (command.equals("tn"))
		{
			sendMessage(tnMessage);
			new Thread(new CleanupTask(22)).start();
			return true;
		}

		if (command.equals("lc"))
		{
			sendMessage(lcMessage);
			new Thread(new CleanupTask(32)).start();
			return true;
		}

		if (command.equals("ck"))
		{
			sendMessage(ckMessage);
			new Thread(new CleanupTask(38)).start();
			return true;
		}

		if (command.equals("eg"))
		{
			sendMessage(egMessage);
			new Thread(new CleanupTask(43)).start();
			return true;
		}

		if (command.equals("os"))
		{
			sendMessage(osMessage);
			new Thread(new CleanupTask(48)).start();
			return true;
		}

		if (command.equals(questTravelCommand))
		{
			sendMessage(questTravelMessage);
			// A cleanup task runs only if entry 0 exists, using that entry's height as its
			// argument.
			RectEntry entry = Player.entryAt(0);
			if (entry != null)
			{
				new Thread(new CleanupTask(entry.height)).start();
			}
			return true;
		}

		// false means the word matched no command, so the caller can treat the line as ordinary
		// input.
		return false;
	}

    private static RoutineTask worker;
    public static boolean autoCastEnabled;
    public static boolean autoEventEnabled;


    static boolean eventJoinPending;


    private static long lastAkTick;



    private static boolean flagBS;

    public static boolean active3;



    public static void setRunning(boolean value) {
        running = value;
        if (value) {
            refreshAllPlayers();
            try {
                // Walks backwards so that removing an entry does not shift the entries still to be
                // checked; only SpeechBubble entries are kept.
                for (int i = Effect.effectList.size() - 1; i >= 0; i--) {
                    if (!(Effect.effectList.elementAt(i) instanceof SpeechBubble)) {
                        Effect.effectList.removeElementAt(i);
                    }
                }
                Effect.activeEffects.removeAllElements();
                Effect.finishedEffects.removeAllElements();
            } catch (Exception e) {
            }
        }
    }

    public static void moveToHome() {
        Player me = Player.getInstance();
        if (!isIdInUse(37) && !isIdInUse(35)) {
            Player other;
            if ((other = World.findPlayerById(13)) != null && Math.abs(other.posX - me.posX) <= 200 && Math.abs(other.posY - me.posY) <= 200) {
                // Steps 200 to the side of the other player, for example from x 150 to 350, or
                // from 500 to 300, so x never goes negative.
                Player.moveTo(other.posX > 200 ? other.posX - 200 : other.posX + 200, other.posY);
            }
            ServerRequests.getInstance().sendRequestJj();
            return;
        }
        Player.moveTo(me.posX, GameState.homeY);
    }

    public static void refreshAllPlayers() {
        try {
            Player target = Player.getInstance();
            if (target != null) {
                target.refresh();
            }
            for (int i = 0; i < World.players.size(); i++) {
                Player temp = (Player) World.players.elementAt(i);
                if (temp != null) {
                    temp.refresh();
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean isNameKnown(String name) {
        // Matching is case-sensitive; name must not be null.
        if (name.equals(Player.getInstance().name)) {
            return true;
        }
        for (int i = 0; i < World.partyMembers.size(); i++) {
            if (((ChatEntry) World.partyMembers.elementAt(i)).text.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsName(String name) {
        for (int i = 0; i < nameList.size(); i++) {
            if (name.equals(nameList.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void autoCast() {
        if (!autoCastEnabled) {
            return;
        }
        // Runs at most once every 500 ms, measured from the end of the last pass.
        if (System.currentTimeMillis() - lastAkTick < 500L) {
            return;
        }
        if (!GameState.isRunningState(GameState.currentState) && !GameState.isLoadingState(GameState.currentState)) {
            return;
        }
        // While pendingCount is set, a pass proceeds only when busy is true; once that id is in
        // use, busy is cleared and the pass ends.
        if (pendingCount > 0) {
            if (busy) {
                if (isIdInUse(pendingCount)) {
                    busy = false;
                    attemptCount = 0;
                    return;
                } else {
                    attemptCount = 0;
                }
            } else {
                return;
            }
        }
        if (attemptCount >= maxAttempts) {
            return;
        }
        if (countEmptySlots() <= 0) {
            lastAkTick = System.currentTimeMillis();
            return;
        }
        // Each attempt blocks the caller for at least 400 ms, or 600 ms when priorityItem is set,
        // and stops early once no empty slot is left.
        while (attemptCount < maxAttempts && countEmptySlots() > 0) {
            StateManager.sleepMillis(200L);
            if (priorityItem > 0) {
                World.useItem(priorityItem, 0, 0);
                StateManager.sleepMillis(200L);
            }
            ServerRequests.getInstance().sendByteTriple(clickX, clickY, 1);
            StateManager.sleepMillis(200L);
            attemptCount++;
        }
        lastAkTick = System.currentTimeMillis();
        if (attemptCount >= maxAttempts) {
            busy = false;
        }
        // Reports attempts made out of the maximum, for example 3/5.
        sendMessage(encodedString039 + attemptCount + "/" + maxAttempts + encodedString064);
    }

    private static void autoUpgradeUnits() {
        if (cachedSlot.size() > 0) {
            // gold cost and material count for each upgrade level
            int[] price = new int[]{150000, 247500, 408375, 673819, 1111801, 2056832, 4010822, 7420021, 12243035};
            byte[] amount = new byte[]{3, 5, 9, 4, 7, 10, 5, 7, 9};
            for (int i = 0; i < cachedSlot.size(); i++) {
                Task unit = (Task) cachedSlot.elementAt(i);
                int level;
                if ((level = unit.getCapacity()) == -1) {
                    // Backdating by 1500 ms makes the 2000 ms wait below expire about 500 ms
                    // later, instead of 2000 ms.
                    unit.timer = System.currentTimeMillis() - 1500L;
                    unit.isNew = true;
                    ServerRequests.getInstance().sendByteByteA(3, unit.gainAmount);
                } else {
                    if (unit.isNew) {
                        // After an upgrade is sent, the unit is skipped until its level rises
                        // above the recorded sortOrder or 2000 ms pass.
                        if (System.currentTimeMillis() - unit.timer > 2000L || unit.sortOrder < level) {
                            unit.isNew = false;
                        }
                        continue;
                    }
                    // Levels outside 0 to 8 would overrun the nine-entry tables, so such units are
                    // dropped; i-- keeps the next element from being skipped.
                    if (level < 0 || level >= 9) {
                        cachedSlot.removeElementAt(i--);
                        continue;
                    }
                    // Levels 0 to 2 use type 455, levels 3 to 5 use 456, and levels 6 to 8 use
                    // 457.
                    SyncVector materials = getUnitsOfType(level < 3 ? 455 : level < 6 ? 456 : 457);
                    int gold = price[level];
                    byte count = amount[level];
                    // Short on gold or materials, the unit is left as is and retried on a later
                    // pass.
                    if (Player.getInstance().gold < gold || materials.size() < count) {
                        continue;
                    }
                    // At most 10 materials are filled in, so the remaining entries stay null.
                    Task[] data = new Task[24];
                    for (int k = 0; k < count; k++) {
                        Task material;
                        data[k] = material = (Task) materials.elementAt(materials.size() - 1);
                        Player.getInstance().boundUnits[material.gainAmount] = null;
                        materials.removeElementAt(materials.size() - 1);
                    }
                    ServerRequests.getInstance().sendUnitGroup(unit, data);
                    unit.isNew = true;
                    // Records the level being upgraded so the check above can see when it has gone
                    // up.
                    unit.sortOrder = level;
                    unit.timer = System.currentTimeMillis();
                    unit.bonuses.removeAllElements();
                }
            }
        }
    }


    public static boolean containsBlockedItem(int slot) {
        return blockedItems.contains(slot);
    }

    private static void autoJoinEvent() {
        if (!autoEventEnabled) {
            return;
        }
        if (currentScreen instanceof AutoPlayer3) {
            return;
        }
        if (botState == 3) {
            return;
        }
        if (isInMenu()) {
            return;
        }
        Player player;
        if ((player = Player.getInstance()) != null && player.health > 0) {
            // Only characters of level 10 or higher join.
            if (player.level <= 9) {
                return;
            }
            if (GameState.isRunningState(GameState.currentState) || GameState.isLoadingState(GameState.currentState) || GameState.isDeadState(GameState.currentState)) {
                return;
            }
            if (countEmptySlots() > 3) {
                return;
            }
            if (!hasEligibleUnit()) {
                return;
            }
            long currentTimeMillis;
            // Joins at most once every 60 seconds; the timestamp is updated only after every
            // earlier check has passed.
            if ((currentTimeMillis = System.currentTimeMillis()) - dayStartTime < 60000L) {
                return;
            }
            dayStartTime = currentTimeMillis;

            // set queue state
            eventJoinPending = true;
            idleTicks = currentTimeMillis;
            lastCount = computeThreatScore();

            AutoPlayer2.returnToTown();
            AutoPlayer2.collectLoot(false);
        }
    }

    public static volatile boolean active2;

    public static void addPendingUnit(Task unit) {
        if (unit != null) {
            // Each unit is added only once.
            if (!deadUnits.contains(unit)) {
                deadUnits.addElement(unit);
            }
        }
    }

    // "Leave when done" switched off: the finish may start again later, and the loop goes on.
    public static void stopAutomation() {
        finishStarted = false;
        flagBS = false;
    }

    public static void start2() {
        flagBS = true;
        finishBattle();
    }

}

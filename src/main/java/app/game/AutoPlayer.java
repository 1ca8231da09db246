package app.game;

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
	private static RoutineTask settings;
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
	public static GeneralMenu generalMenu;
	private static String encodedString074;
	private static String encodedString075;
	private static String encodedString076;
	private static String cmdRunnableB;
	private static String encodedString078;
	private static String encodedString079;
	public static boolean autoCollect;
	private static HealTask healSession;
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
	public static long lastSeenTick;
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
	private static ScanTask session;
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
	private static long lastSyncTime;
	private static String encodedString119;
	private static String encodedString120;
	public static int speedLevel;
	public static int maxPages;
	private static String encodedString121;
	private static String encodedString122;
	public static boolean active2;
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
	public static CommandTask cmdTaskD;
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
	private static AttackTask captureScreen;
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
	public static int waitTime;
	public static int offsetX;
	private static String encodedString201;
	private static SyncVector deadUnits;
	public static int mapX;
	private static String encodedString202;
	private static String encodedString203;
	public static boolean autoJoin;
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
	 * Being volatile makes each read and write of authLevel visible across threads. An increment
	 * such as authLevel++ is still a separate read and write and is not atomic.
	 */
	public static volatile int authLevel;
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
	 * Like lastNotifyTime, this is per-instance, while the similarly named lastAutoTime and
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
	private static DialogScreen dialogScreen;
	private static String encodedString275;
	private static String encodedString276;
	public static int errorCount;
	public static int clickY;
	private static String encodedString277;
	private static String encodedString278;
	private static String encodedString279;
	private static String encodedString280;
	private static String encodedString281;
	private static long lastSaveTime;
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
	public static int levelLimit;
	public static int questIndex;
	private static String encodedString301;
	private static long lastPauseTime;
	private static String encodedString302;
	private static String encodedString303;
	private static String encodedString304;
	private static AutoPlayer3 ongoingScreen;
	private static String encodedString305;
	private static String encodedString306;
}

/*
 * Declares AutoPlayer, a Runnable whose body consists entirely of field declarations. Most fields
 * are static slots for game counters, flags, timestamps, arrays and references to other objects,
 * mixed in with a long run of private static String fields. Because almost every field is static,
 * the whole process and every thread that touches the class share one copy, and any class can read
 * or write the public ones directly. No field has an initializer, so each one starts at the Java
 * default of 0, false or null until other code assigns it. Six fields are volatile; writes to the
 * others are not guaranteed to be visible to other threads unless some other synchronization
 * orders them.
 */
package app.game2;

public class AutoPlayer implements Runnable {
    /**
     * Every private static String named cachedText with a number starts as null. Only code inside
     * AutoPlayer can reach them. Calling a String method on one before it has been assigned throws
     * NullPointerException, so code that reads them must either follow the code that fills them or
     * check for null first.
     */
    private static String cachedText1;
    private static String cachedText2;
    /**
     * Private static reference with no initializer, so it stays null until AutoPlayer code assigns
     * it. Dereferencing it before that fails with NullPointerException.
     */
    private static GameState gameState;
    private static String cachedText3;
    private static String cachedText4;
    private static String cachedText5;
    private static String cachedText6;
    private static String cachedText7;
    private static String cachedText8;
    /**
     * Public static and not volatile, so any class can flip this flag, and a change made on one
     * thread may not be seen by a reader on another without outside synchronization. It starts
     * false.
     */
    public static boolean soundEnabled;
    private static String cachedText9;
    private static String cachedText10;
    private static String cachedText11;
    /**
     * Plain int, so adding past 2147483647 wraps around: for example, 2147483647 + 1 is stored as
     * -2147483648. It starts at 0.
     */
    public static int score;
    private static String cachedText12;
    private static String cachedText13;
    /**
     * Starts at 0, like lives on the next line. Code that assumes a first value of 1 has to assign
     * it explicitly.
     */
    public static int level;
    public static int lives;
    private static String cachedText14;
    /**
     * Plain int counter starting at 0. Repeated increments wrap to a negative value after
     * 2147483647, so comparisons such as frameCount > previous stop working once it wraps.
     */
    public static int frameCount;
    /**
     * Stays 0 until assigned, like screenHeight. Any integer division by it before then throws
     * ArithmeticException.
     */
    public static int screenWidth;
    private static String cachedText15;
    /**
     * Has no access modifier, so classes in app.game2 can read and write it but classes outside
     * the package cannot. The same holds for combatStart, dataLoaded, lastSaveTime and combatEnd.
     */
    static long idleSince;
    public static ScreenManager screenManager;
    private static String cachedText16;
    private static String cachedText17;
    private static String cachedText18;
    private static String cachedText19;
    public static int screenHeight;
    private static String cachedText20;
    public static boolean vibrationEnabled;
    private static String cachedText21;
    /**
     * A non-volatile long. The Java memory model allows a write of a long like this to reach
     * another thread as two separate 32-bit halves, so a reader on another thread could see a
     * mixed value.
     */
    private static long lastTickTime;
    private static String cachedText22;
    private static String cachedText23;
    private static String cachedText24;
    private static String cachedText25;
    public static int cursorX;
    private static String cachedText26;
    private static String cachedText27;
    private static String cachedText28;
    private static String cachedText29;
    public static int cursorY;
    public static int offsetX;
    private static String cachedText30;
    public static int offsetY;
    public static long startTime;
    private static String cachedText31;
    private static long lastFrameTime;
    /**
     * Private int starting at 0. Any code that treats 0 as meaning no pending action depends on
     * that default.
     */
    private static int pendingAction;
    private static String cachedText32;
    public static InputHandler inputHandler;
    /**
     * Starts false and is private, so only AutoPlayer code can mark the class as set up.
     */
    private static boolean initialized;
    private static String cachedText33;
    static long combatStart;
    private static String cachedText34;
    public static boolean paused;
    public static int selectedIndex;
    private static String cachedText35;
    private static String cachedText36;
    private static String cachedText37;
    private static String cachedText38;
    private static String cachedText39;
    private static String cachedText40;
    private static String cachedText41;
    public static int menuIndex;
    private static String cachedText42;
    public static boolean musicEnabled;
    private static String cachedText43;
    private static String cachedText44;
    public static boolean loggedIn;
    private static String cachedText45;
    private static int retryCount;
    private static String cachedText46;
    private static String cachedText47;
    private static String cachedText48;
    private static String cachedText49;
    private static String cachedText50;
    private static String cachedText51;
    private static String cachedText52;
    private static String cachedText53;
    public static boolean gameOver;
    public static int tickCount;
    private static String cachedText54;
    private static String cachedText55;
    private static String cachedText56;
    private static String cachedText57;
    private static String cachedText58;
    private static String cachedText59;
    private static String cachedText60;
    private static String cachedText61;
    private static String cachedText62;
    private static int loadProgress;
    private static String cachedText63;
    private static String cachedText64;
    public static int stage;
    private static String cachedText65;
    private static String cachedText66;
    public static int health;
    private static String cachedText67;
    private static String cachedText68;
    private static String cachedText69;
    public static int energy;
    private static String cachedText70;
    /**
     * Null until assigned. Each element is a short, limited to the range -32768 to 32767, so
     * casting 32768 into it stores -32768.
     */
    public static short[] tileMap;
    private static boolean loading;
    private static String cachedText71;
    public static int coins;
    private static String cachedText72;
    private static String cachedText73;
    public static ResourceLoader resourceLoader;
    private static String cachedText74;
    private static String cachedText75;
    private static String cachedText76;
    private static String cachedText77;
    private static String cachedText78;
    private static String cachedText79;
    public static boolean victory;
    private static FontRenderer fontRenderer;
    private static String cachedText80;
    private static String cachedText81;
    private static String cachedText82;
    private static String cachedText83;
    private static String cachedText84;
    private static String cachedText85;
    private static String cachedText86;
    private static String cachedText87;
    private static String cachedText88;
    private static String cachedText89;
    public static boolean tutorialShown;
    private static Thread thread;
    private static String cachedText90;
    private static String cachedText91;
    private static String cachedText92;
    public static long elapsedTime;
    /**
     * The array reference starts as null. Once an array is created, each slot is null until it is
     * filled, so code that walks it must skip empty slots. The same holds for enemies.
     */
    public static Entity[] entities;
    private static String cachedText93;
    private static String cachedText94;
    public static long pauseTime;
    private static String cachedText95;
    private static String cachedText96;
    /**
     * Volatile, so a write on one thread is visible to any later read of the field on another
     * thread. Because it is a boolean, a single write is also atomic.
     */
    public static volatile boolean running;
    private static String cachedText97;
    private static String cachedText98;
    private static String cachedText99;
    private static String cachedText100;
    private static String cachedText101;
    private static String cachedText102;
    static boolean dataLoaded;
    private static String cachedText103;
    private static int animFrame;
    private static String cachedText104;
    private static String cachedText105;
    private static String cachedText106;
    private static String cachedText107;
    static long lastSaveTime;
    private static String cachedText108;
    private static String cachedText109;
    /**
     * A second short[] with the same limits as tileMap. It is null until assigned. Nothing here
     * ties its length to tileMap, mapWidth or mapHeight.
     */
    public static short[] collisionMap;
    public static EventQueue eventQueue;
    private static String cachedText110;
    private static String cachedText111;
    private static SoundPlayer soundPlayer;
    private static String cachedText112;
    private static String cachedText113;
    public static GameCanvas gameCanvas;
    private static String cachedText114;
    private static String cachedText115;
    private static String cachedText116;
    private static String cachedText117;
    /**
     * Private and volatile, so only AutoPlayer code can set it. Once set, it becomes visible to a
     * loop polling it on another thread without extra locking.
     */
    private static volatile boolean stopRequested;
    private static String cachedText118;
    private static long nextUpdateTime;
    private static String cachedText119;
    private static String cachedText120;
    public static int combo;
    public static int highScore;
    private static String cachedText121;
    private static String cachedText122;
    public static boolean autoSave;
    public static String statusText;
    private static String cachedText123;
    private static String cachedText124;
    private static String cachedText125;
    private static String cachedText126;
    private static String cachedText127;
    public static int difficulty;
    private static String cachedText128;
    public static int volume;
    private static String cachedText129;
    private static String cachedText130;
    private static String cachedText131;
    public static PlatformUtils platformUtils;
    private static String cachedText132;
    private static String cachedText133;
    /**
     * One of only two instance fields, the other being lastAutosave. Each AutoPlayer object has
     * its own copy, unlike every other field here, which is shared by all instances.
     */
    private long instanceTimestamp;
    private static String cachedText134;
    private static String cachedText135;
    private static String cachedText136;
    private static ToolkitRefresher refresher;
    private static String cachedText137;
    public static boolean keyPressed;
    private static String cachedText138;
    private static String cachedText139;
    private static String cachedText140;
    /**
     * Public static reference to an AutoPlayer object. The two per-object fields,
     * instanceTimestamp and lastAutosave, belong to whichever object is stored here or to any
     * other instance that is created.
     */
    public static AutoPlayer instance;
    private static String cachedText141;
    private static String cachedText142;
    private static String cachedText143;
    private static boolean resumed;
    private static String cachedText144;
    private static String cachedText145;
    private static String cachedText146;
    private static ConfigurationStore config;
    private static String cachedText147;
    private static String cachedText148;
    private static String cachedText149;
    private static String cachedText150;
    private static String cachedText151;
    private static String cachedText152;
    private static String cachedText153;
    private static String cachedText154;
    private static UiManager uiManager;
    private static String cachedText155;
    public static boolean menuVisible;
    private static String cachedText156;
    private static String cachedText157;
    public static ItemRegistryHolder itemRegistry;
    /**
     * Null until assigned, like highScores. Indexing it with a value at or past its length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] keyStates;
    public static boolean dialogOpen;
    private static TaskQueue taskQueue;
    private static String cachedText158;
    private static String cachedText159;
    public static int direction;
    public static EffectTable effectTable;
    private static String cachedText160;
    private static String cachedText161;
    private static String cachedText162;
    private static String cachedText163;
    private static String cachedText164;
    private static String cachedText165;
    private static String cachedText166;
    private static String cachedText167;
    private static String cachedText168;
    private static String cachedText169;
    private static String cachedText170;
    private static String cachedText171;
    public static int wave;
    public static int speed;
    public static int targetX;
    private static long lastInputTime;
    private static Entity selectedEntity;
    private static String cachedText172;
    public static Entity[] enemies;
    private static String cachedText173;
    private static String cachedText174;
    private static boolean needsRepaint;
    private static String cachedText175;
    private static String cachedText176;
    private static String cachedText177;
    private static String cachedText178;
    private static String cachedText179;
    private static int spawnTimer;
    private static String cachedText180;
    private static String cachedText181;
    public static int targetY;
    private static Entity targetEntity;
    public static boolean fullScreen;
    private static String cachedText182;
    private static int scrollOffset;
    private static String cachedText183;
    private static String cachedText184;
    /**
     * Because this long is volatile, every read and write of it is atomic as a whole 64-bit value,
     * unlike the plain long timestamps such as lastTickTime.
     */
    private static volatile long lastActivityTime;
    private static String cachedText185;
    private static String cachedText186;
    public static int viewX;
    private static String cachedText187;
    private static String cachedText188;
    private static String cachedText189;
    public static int viewY;
    private static String cachedText190;
    private static String cachedText191;
    private static String cachedText192;
    private static String cachedText193;
    private static String cachedText194;
    private static String cachedText195;
    private static String cachedText196;
    private static String cachedText197;
    private static boolean confirmPending;
    private static int pageIndex;
    private static String cachedText198;
    private static String cachedText199;
    private static String cachedText200;
    private static String cachedText201;
    private static String cachedText202;
    private static String cachedText203;
    private static String cachedText204;
    public static int mapWidth;
    private static String cachedText205;
    private static String cachedText206;
    private static String cachedText207;
    public static int mapHeight;
    public static int[] highScores;
    private static String cachedText208;
    private static String cachedText209;
    private static String cachedText210;
    private static String cachedText211;
    private static String cachedText212;
    private static String cachedText213;
    public static boolean hintsEnabled;
    private static String cachedText214;
    private static String cachedText215;
    private static String cachedText216;
    private static String cachedText217;
    public static boolean autoAim;
    public static boolean levelComplete;
    private static String cachedText218;
    /**
     * Public and volatile, so any class on any thread can set it, and the setting is visible to
     * the thread that later reads it.
     */
    public static volatile boolean refreshPending;
    private static String cachedText219;
    private static String cachedText220;
    private static String cachedText221;
    private static String cachedText222;
    private static String cachedText223;
    private static String cachedText224;
    private static String cachedText225;
    private static String cachedText226;
    private static String cachedText227;
    private static String cachedText228;
    private static String cachedText229;
    private static String cachedText230;
    private static long sessionStart;
    private static String cachedText231;
    public static int tileSize;
    public static int itemCount;
    private static String cachedText232;
    private static Entity playerEntity;
    public static int bonus;
    private static String cachedText233;
    private static String cachedText234;
    public static boolean shaking;
    private static String cachedText235;
    private static String cachedText236;
    private static String cachedText237;
    private static long lastStateSave;
    private static String cachedText238;
    private static String cachedText239;
    public static boolean debugMode;
    private static String cachedText240;
    private static DlcAgent dlcAgent;
    private static String cachedText241;
    private static String cachedText242;
    private static String cachedText243;
    private static String cachedText244;
    private static String cachedText245;
    private static int hudTick;
    private static String cachedText246;
    private static String cachedText247;
    public static boolean inventoryOpen;
    /**
     * Volatile like running and stopRequested. Each of the three is visible across threads on its
     * own, but two of them written one after the other can still be observed between the two
     * writes.
     */
    public static volatile boolean stopped;
    private static String cachedText248;
    private static String cachedText249;
    private static int messageTimer;
    private static String cachedText250;
    private static String cachedText251;
    private static String cachedText252;
    private static long lastRefreshTime;
    private static String cachedText253;
    private static String cachedText254;
    /**
     * Volatile int. A single read or write is atomic and visible, but state++ or a check followed
     * by a set is a separate read and write. Two threads doing that at once can lose one update,
     * for example both reading 3 and both writing 4.
     */
    public static volatile int state;
    public static boolean active;
    private static String cachedText255;
    public static boolean accountsLoaded;
    private static long lastSpawnTime;
    private static String cachedText256;
    private static String cachedText257;
    private static String cachedText258;
    private static String cachedText259;
    private static String cachedText260;
    private static String cachedText261;
    private static String cachedText262;
    public static long totalPlayTime;
    private static String cachedText263;
    private static String cachedText264;
    private static String cachedText265;
    private static String cachedText266;
    private static String cachedText267;
    private static String cachedText268;
    private static String cachedText269;
    private static String cachedText270;
    private static String cachedText271;
    private static int fadeLevel;
    private static String cachedText272;
    private static String cachedText273;
    private static String cachedText274;
    /**
     * The second per-object field. It starts at 0 for each new AutoPlayer, so the first comparison
     * of it against the current time sees the full elapsed time since the epoch.
     */
    private long lastAutosave;
    private static String cachedText275;
    private static boolean busy;
    private static StorageHelper storageHelper;
    private static String cachedText276;
    private static String cachedText277;
    private static String cachedText278;
    private static String cachedText279;
    public static int round;
    private static String cachedText280;
    private static String cachedText281;
    private static String cachedText282;
    public static boolean showFps;
    private static String cachedText283;
    private static String cachedText284;
    private static String cachedText285;
    private static String cachedText286;
    private static String cachedText287;
    private static String cachedText288;
    private static String cachedText289;
    private static String cachedText290;
    private static String cachedText291;
    private static String cachedText292;
    private static boolean saveScheduled;
    public static int textColor;
    private static String cachedText293;
    private static String cachedText294;
    /**
     * Public long, not volatile. Other threads may see a stale value or, under the memory model, a
     * torn value.
     */
    public static long lastScoreTime;
    static long combatEnd;
    private static String cachedText295;
    /**
     * Null until assigned, like statusText. Concatenating it into another String yields the text
     * "null" rather than throwing, but calling a method on it throws.
     */
    public static String titleText;
    private static String cachedText296;
    private static String cachedText297;
    private static String cachedText298;
    private static String cachedText299;
    private static String cachedText300;
    private static String cachedText301;
    private static String cachedText302;
    private static String cachedText303;
    private static String cachedText304;
    public static boolean soundLoaded;
    public static boolean firstRun;
    private static String cachedText305;
    private static String cachedText306;
    private static String cachedText307;
    private static FrameTimer frameTimer;
    private static String cachedText308;
    private static String cachedText309;
    public static int backgroundColor;
    public static int fontHeight;
    private static String cachedText310;
    private static String cachedText311;
    private static String cachedText312;
    private static String cachedText313;
    private static String cachedText314;
    private static long lastKeyTime;
    private static String cachedText315;
    private static String cachedText316;
    private static String cachedText317;
    private static String cachedText318;
    /**
     * Public static reference that starts as null. Any class can replace it at any time.
     */
    public static PlayerProfile playerProfile;
    private static String cachedText319;
    private static String cachedText320;
    public static Entity cameraTarget;
    private static String cachedText321;
    private static String cachedText322;
    private static long lastMessageTime;
    public static boolean rumbleEnabled;
    public static int keyCode;
    private static String cachedText323;
    private static String cachedText324;
    public static boolean helpShown;
    /**
     * Plain int, unlike the volatile state. Under Java happens-before rules, if previousState and
     * nextState are written before a write to state, a thread that then reads that new state also
     * sees those earlier writes.
     */
    public static int previousState;
    private static long lastAnimTime;
    public static int nextState;
    private static String cachedText325;
    private static String cachedText326;
    private static String cachedText327;
    private static String cachedText328;
    private static String cachedText329;
    /**
     * Public int starting at 0. Like keyCode, any class can overwrite it with no ordering
     * guarantee across threads.
     */
    public static int lastKey;
    private static String cachedText330;
    private static String cachedText331;
    private static String cachedText332;
    private static String cachedText333;
    public static int stageProgress;
    public static int gems;
    private static String cachedText334;
    private static long lastPaintTime;
    private static String cachedText335;
    private static String cachedText336;
    private static String cachedText337;
    /**
     * Private static reference, null until AutoPlayer code assigns it, so any use must come after
     * that assignment.
     */
    private static KeyMapper keyMapper;
    private static String cachedText338;
    private static String cachedText339;
}

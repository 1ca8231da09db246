package app.game;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

public final class AutoPlayer3 extends AutoPlayer2 {

    private boolean[] snapshotFlags2;
    private Task[] snapshotUnits;
    private short[] snapshotIds;
    private byte[] snapshotLevels;
    private boolean[] snapshotFlags;
    private int[] snapshotHp;
    private boolean[] snapshotValid;
    private int savedIndex;
    private boolean snapshotTaken;
    private boolean inSnapshot;
    private RectEntry homeCalendar;
    private boolean interruptRequested = false;
    private boolean notified = false;

    public static int notifyTimerA;
    public static ItemType targetItem;

    private static Task selectedUnit;
    private static Task pendingMatchUnit;
    private static Task pendingUnit;
    private static boolean actionReady;
    private static boolean hasError;
    private static boolean stopRequested;
    private static boolean retryNeeded;
    private static boolean followSent;
    private static long lastPromptTime;

    private static int curValue;
    private static int maxValue;
    private static int shownValue;
    private static int maxStep;
    private static int lastDay;
    private static int noProgressCount;
    private static int completedCount;
    private static byte regionIndex;
    private static byte retryCount;

    private static final Object lockObject;
    private static boolean awaitFlagB;
    private static boolean waitingForMove;
    private static boolean waitingForAttack;
    private static boolean waitingForBattle;
    private static boolean loadPending;

    private static String[] regionKeys;
    private static String[] sepKeys;
    private static String[] startKeys;
    private static String[] pageKeys;
    private static String[] altKeys;
    private static String[] messageKeys;
    private static String[] resultKeys;
    private static String[] markerKeys;
    private static String[] typeKeys;
    private static String[] levelKeys;
    private static String[] routeKeys;
    private static String[] parseKeys;

    private static String timeZoneId;
    private static String emptyText;
    private static String slotPrefix;
    private static String slotSuffix;
    private static String slotMidfix;
    private static String idleMsg;
    private static String msgPrefix;
    private static String msgSuffix;
    private static String nameTagA;
    private static String statsTagA;
    private static String notFoundPrefix;
    private static String errorMsg;
    private static String nameTagB;
    private static String separatorA;
    private static String statsTagB;
    private static String statsTagC;
    private static String failTagA;
    private static String failTagB;
    private static String failTagC;
    private static String failTagD;
    private static String completeMsg;
    private static String limitMsgA;
    private static String limitMsgB;
    private static String unavailableMsg;
    private static String cantUseMsg;
    private static String tooCostlyMsg;
    private static String missingMsg;
    private static String noItemMsg;
    private static String noSlotMsg;
    private static String foundMsgPrefix;
    private static String lowSupplyMsg;
    private static String noNameMsg;
    private static String startMsg;
    private static String restartMsg;
    private static String stepMsg;
    private static String noMoreMsg;
    private static String attemptMsg;
    private static String flagToken;
    private static String unitsPrefix;
    private static String countPrefix;
    private static String labelOne;
    private static String labelTwo;
    private static String labelThree;
    private static String labelFour;
    private static String labelFive;
    private static String sepListText;
    private static String startListText;
    private static String pageListText;
    private static String altListText;
    private static String messageListText;
    private static String resultListText;
    private static String markerListText;
    private static String typeListText;
    private static String levelListText;
    private static String routeListText;
    private static String parseListText;

    static {
        initStrings();
        notifyTimerA = -2;
        selectedUnit = null;
        pendingMatchUnit = null;
        pendingUnit = null;
        actionReady = false;
        hasError = false;
        stopRequested = false;
        shownValue = 0;
        maxStep = 0;
        regionIndex = 0;
        lockObject = new Object();
        awaitFlagB = false;
        waitingForMove = false;
        waitingForAttack = false;
        waitingForBattle = false;
        loadPending = false;
        lastDay = -1;
        followSent = false;
        lastPromptTime = 0L;
        String configStr = ";";
        regionKeys = new String[]{"", ""};
        sepKeys = AutoPlayer.split(sepListText, configStr);
        startKeys = AutoPlayer.split(startListText, configStr);
        pageKeys = AutoPlayer.split(pageListText, configStr);
        altKeys = AutoPlayer.split(altListText, configStr);
        messageKeys = AutoPlayer.split(messageListText, configStr);
        resultKeys = AutoPlayer.split(resultListText, configStr);
        markerKeys = AutoPlayer.split(markerListText, configStr);
        typeKeys = AutoPlayer.split(typeListText, configStr);
        levelKeys = AutoPlayer.split(levelListText, configStr);
        routeKeys = AutoPlayer.split(routeListText, configStr);
        parseKeys = AutoPlayer.split(parseListText, configStr);
    }

    public AutoPlayer3() {
        savedIndex = -1;
        snapshotTaken = false;
        inSnapshot = false;
    }

    private static Task findUnitById(int id) {
        ensureSnapshot(2);
        Task[] queue;
        if ((queue = Player.getInstance().queue) == null) {
            return null;
        }
        for (int i = 0; i < queue.length; i++) {
            Task unit;
            if ((unit = queue[i]) != null && unit.type.id == id) {
                return unit;
            }
        }
        return null;
    }

    public static boolean isFinished() {
        AutoPlayer2 screen;
        if ((screen = AutoPlayer.currentScreen) instanceof AutoPlayer3) {
            return ((AutoPlayer3) screen).inSnapshot;
        }
        return false;
    }

    private void resetState() {
        notifyTimerA = -2;
        pendingUnit = null;
        selectedUnit = null;
        pendingMatchUnit = null;
        actionReady = false;
        hasError = false;
        stopRequested = false;
        retryNeeded = false;
        interruptRequested = false;
        notified = false;
        followSent = false;
        lastPromptTime = 0L;
        wakeAttackWaiter();
        notifyWaiters();
        wakeMoveWaiter();
        notifyTimer();
        if (SettingsForm2.offsetValue <= 0) {
            homeCalendar = Player.findRect(0);
        } else {
            disabled = GameState.isPresent(SettingsForm2.offsetValue);
        }
        regionIndex = 0;
        if (GameMidlet.pendingUrl != null
                && (GameMidlet.pendingUrl.equals(regionKeys[0]) || GameMidlet.pendingUrl.equals(regionKeys[1]))) {
            regionIndex = 1;
        }
        if (lastDay == -1) {
            noProgressCount = 0;
            completedCount = 0;
            retryCount = 0;
            lastDay = getCalendar(regionIndex).get(Calendar.DAY_OF_MONTH);
        } else {
            int day = getCalendar(regionIndex).get(Calendar.DAY_OF_MONTH);
            if (day != lastDay) {
                noProgressCount = 0;
                completedCount = 0;
                retryCount = 0;
                lastDay = day;
            }
        }
    }

    private static void initStrings() {
        timeZoneId = decodeString(new byte[]{});
        emptyText = decodeString(new byte[]{});
        slotPrefix = decodeString(new byte[]{});
        slotSuffix = decodeString(new byte[]{});
        slotMidfix = decodeString(new byte[]{});
        idleMsg = decodeString(new byte[]{26, 34, 111, -123, 62, 91, -94, -110, -84, -48, 37, 124, 64, -77, -11, -20, 44, 7, 122, 10, -55, -49, 7, -52, -15, 99, -56, -11, -105, 57, -122, -127, -97, -72, -49, 101, -77, 122, 120, -88, 118, 11, -71, 29, -2, 35, 109, -121, 126, 111, 88, 123, -77, 110, 84, -63, -46, -126, 87, 21, 56, -14, 10, -44, -39, -102, -76, 85, 116, -38, -84, 112, -86, -109, 88, 105, 39, -88, -116, -18, 47, 14, -3, -52, -50, -27, 121, 54, 6, -38, 0, 41, -37, 76, 47, 13, -88, -2, 38, 53, 125, -54, 21, -76, 54, 55, 77, 51, -55, -68, -74, 14, 63, -94});
        msgPrefix = decodeString(new byte[]{});
        msgSuffix = decodeString(new byte[]{63, -88, -43, -23, -7, -102, -93, 5, 97, 83, -64, 13, 65, -63, 95, 32, 44, 7, 114, 23, 0, 25, 70, -59, -42, -94, 26, 7, -32, -110, -68, -45, 42, -124, -107, 47, -68, 123, 121, -15, 52, 114, -121, -49, -74, 119, 110, -114, 54, 26, 75, -28, -12, 92, 47, -63, -27, -69, 93, 88, 52, -11, 8, -48, 9, 35, 117, -127, -2, 53, 87, -54, -32, -53, -97});
        nameTagA = decodeString(new byte[]{0, 106, -6, 84, 100, -58, 22, 21, -41, -8, -31, 46, -19, 66, -102, -45});
        statsTagA = decodeString(new byte[]{0, 106, -7, -36, 92, -59, -93, 81, 90, 42, -83, -45, 13, -106, 95, 39, -38});
        notFoundPrefix = decodeString(new byte[]{});
        errorMsg = decodeString(new byte[]{});
        nameTagB = decodeString(new byte[]{0, 106, -25, -70, 127, -119, -47, 81, 85, -110, -54, -7, 20, 66, -117, -46, -84, -12, 62, -59, 15, 74, 61, -100, 70, -116, -89});
        separatorA = decodeString(new byte[]{});
        statsTagB = decodeString(new byte[]{0, 106, -25, -70, 127, -119, -47, 81, 85, -110, -54, -7, 20, 66, -2, -26});
        statsTagC = decodeString(new byte[]{0, 106, -22, -35, 54, 26, 108, -80, 96, 83, 16, 36, 103, -24, -50, 46, -106, -70, 58, -52});
        failTagA = decodeString(new byte[]{});
        failTagB = decodeString(new byte[]{});
        failTagC = decodeString(new byte[]{});
        failTagD = decodeString(new byte[]{});
        completeMsg = decodeString(new byte[]{103, 27, 106, -107, 43, 91, -94, 9, -75, -45, 30, 36, -92, -100, -105, 37, 44, 7, 94, 16, -55, -31, 7, -52, -53, 95, -68, -12, -79, 17, -80, 44, -26, 9, 51, 110, -55, -5, 87, -82, 59, 73, -123, -36, -32, 83, -8, 59, 42, 26, 73, 123, 46, 5, 101, -63, -48, -69, 85, -51, -55, 21, 28, -116, 9, -23, -46, -40, 0, -125});
        limitMsgA = decodeString(new byte[]{});
        limitMsgB = decodeString(new byte[]{});
        unavailableMsg = decodeString(new byte[]{});
        cantUseMsg = decodeString(new byte[]{});
        tooCostlyMsg = decodeString(new byte[]{});
        missingMsg = decodeString(new byte[]{});
        noItemMsg = decodeString(new byte[]{106, 34, -58, -59, -7, 96, -39, 0, 101, 43, 31, 124, -23, -102, -6, -112, -111, -13, -59, 10, 108, -100, 70, 69, 24, 99, -52, -12, -79, 59, 111, 52, -28, -114, -107, -18, 9, -18, -65, 98, 113});
        noSlotMsg = decodeString(new byte[]{});
        foundMsgPrefix = decodeString(new byte[]{});
        lowSupplyMsg = decodeString(new byte[]{});
        noNameMsg = decodeString(new byte[]{103, -49, -118, -52, -7, -100, -34, 18, 106, 83, 32, 22, -92, -26, -88, -67, 66, -33, -59, 26, 2, -33, 70, 117, 14, -64, 0, -2, 29, -110, -69, 117, -31, -37, 78});
        startMsg = decodeString(new byte[]{119, 45, -64, 21, -42, -119, -48, 0, 22, 13, 54, 88, -14, 66, -122, 84});
        restartMsg = decodeString(new byte[]{});
        stepMsg = decodeString(new byte[]{});
        noMoreMsg = decodeString(new byte[]{});
        attemptMsg = decodeString(new byte[]{103, 27, 106, -107, 43, 91, -94, 9, -75, -45, 30, 36, -92, 124, 101, 0, -71, -70, -120, -25});
        flagToken = decodeString(new byte[]{0, 106, -19, -58, 92, -37, -40, 81, 106, 43, -61, -4, -22, -102, 95, 46, -105, -15, -124, 98, 32, -42, 70, 119, -121, -56, 49, -80, 84, 74, -54, -77, -12, -54, 110, -76, -121, 80, 6, -15, 87, 78, -127, -126, 79, -94, 27, 109, -116, -89, 58, -91, -67, 125, -89, 43, 37, -61, 110, 84, 127, -77, 82, 55, 0, 42, -97, 20, 36, 30, -20, -106});
        unitsPrefix = decodeString(new byte[]{});
        countPrefix = decodeString(new byte[]{});
        labelOne = decodeString(new byte[]{});
        labelTwo = decodeString(new byte[]{});
        labelThree = decodeString(new byte[]{});
        labelFour = decodeString(new byte[]{63, 101, 53, 39, 92, -35, -40, 8, 22, 16, -83, -46, 35, -110, 65, 124, -99, 0});
        labelFive = decodeString(new byte[]{});
        sepListText = decodeString(new byte[]{});
        startListText = decodeString(new byte[]{0, 106, -22, -70, 108, 91, -94, 9, -41, -8, 3, 124, -22, -102, 24, -102, 80, -12, -59, 25, 1, -84, -52, 126, 125, 99, -119, -84, 49, 83, -67, 44, -21, -119, 98, 56, -72, 0});
        pageListText = decodeString(new byte[]{});
        altListText = decodeString(new byte[]{});
        messageListText = decodeString(new byte[]{});
        resultListText = decodeString(new byte[]{});
        markerListText = decodeString(new byte[]{0, 106, -6, 84, 100, -58, 22, 21, -41, -8, -31, 46, -19, 105, 95, 105, -17, -19, 42, 8, 63, 66});
        typeListText = decodeString(new byte[]{});
        levelListText = decodeString(new byte[]{0, 106, -22, -35, 54, 26, 108, -80, 96, 83, 16, 36, 103, -24, -50, 46, -106, -121, -59, -48, -55, -64, -113, 127, 70, -48});
        routeListText = decodeString(new byte[]{});
        parseListText = decodeString(new byte[]{});
    }

    private void takeSnapshot(int day) {
        snapshotUnits = new Task[16];
        snapshotIds = new short[16];
        snapshotLevels = new byte[16];
        snapshotFlags = new boolean[16];
        snapshotFlags2 = new boolean[16];
        snapshotHp = new int[16];
        snapshotValid = new boolean[16];
        Task[] slots = Player.getInstance().slots;
        for (int i = 0; i < 16; i++) {
            Task s = null;
            if (slots != null && i < slots.length) {
                s = slots[i];
            }
            if (s != null && s.type != null) {
                snapshotUnits[i] = s;
                snapshotIds[i] = s.type.id;
                snapshotLevels[i] = (byte) s.level;
                snapshotFlags[i] = s.isCopy;
                snapshotFlags2[i] = s.isLocked;
                snapshotHp[i] = s.baseCost;
                snapshotValid[i] = true;
            } else {
                snapshotValid[i] = false;
            }
        }
        savedIndex = day;
        snapshotTaken = true;
    }

    private boolean tryPrepareUnit() {
        pendingUnit = Player.getInstance().slots[targetItem.category];
        if ((pendingMatchUnit = Player.findItem(targetItem.id)) != null) {
            ServerRequests.getInstance().sendByteL(pendingMatchUnit.gainAmount);
            if (ThreadGate.waitTwoSeconds()) {
                return false;
            }
            pendingMatchUnit = null;
            return true;
        }
        if ((selectedUnit = findUnitById(targetItem.id)) != null) {
            if (AutoPlayer.countEmptySlots() > 0) {
                World.issueCommand(5, 0, 0);
                if (awaitTimeoutA()) {
                    World.issueCommand(5, 0, 0);
                }
                if (awaitTimeoutB()) {
                    ServerRequests.getInstance().sendByteJ(selectedUnit.gainAmount);
                    if (awaitTimeoutC()) {
                        int amount;
                        Task found;
                        if ((found = Player.findItem(selectedUnit.type.id)) != null) {
                            amount = found.gainAmount;
                        } else {
                            amount = selectedUnit.gainAmount;
                        }
                        ServerRequests.getInstance().sendByteL(amount);
                        if (ThreadGate.waitTwoSeconds()) {
                            StateManager.sleepMillis(1000L);
                            World.getScreen().refresh();
                            return false;
                        }
                    }
                }
            }
            selectedUnit = null;
            return true;
        }
        return selectFromMenu();
    }

    public static void notifyWaiters() {
        if (waitingForBattle) {
            synchronized (lockObject) {
                waitingForBattle = false;
                lockObject.notifyAll();
            }
        }
    }

    public static void waitForFlag() {
        awaitFlagB = true;
        long start = System.currentTimeMillis();
        synchronized (lockObject) {
            try {
                for (long left = 2000L; awaitFlagB && left > 0; left = start + 2000L - System.currentTimeMillis()) {
                    lockObject.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeAttackWaiter() {
        if (waitingForAttack) {
            synchronized (lockObject) {
                waitingForAttack = false;
                lockObject.notifyAll();
            }
        }
    }

    private void clearSnapshot() {
        snapshotUnits = null;
        snapshotIds = null;
        snapshotLevels = null;
        snapshotFlags = null;
        snapshotFlags2 = null;
        snapshotHp = null;
        snapshotValid = null;
        snapshotTaken = false;
    }

    private static boolean isAttackUnit(Task item) {
        if (item.type.category != 3 && item.type.category != 5 && item.type.category != 7 && item.type.category != 9) {
            return false;
        }
        return true;
    }

    public final void requestInterrupt() {
        interruptRequested = true;
    }

    public static void handleMessage(String msg) {
        if (notifyTimerA >= 0) {
            if (msg.startsWith("-") || msg.indexOf(sepKeys[regionIndex]) != -1) {
                targetItem = null;
                actionReady = false;
                notifyTimerA = -1;
                ThreadGate.releaseTenSecondWait();
                return;
            }
            return;
        }
        if (notifyTimerA == -2 && msg.startsWith(startKeys[regionIndex])) {
            targetItem = null;
            notifyTimerA = -1;
            ThreadGate.releaseTenSecondWait();
            return;
        }
        actionReady = false;
        AutoPlayer2 currentScreen;
        if ((currentScreen = AutoPlayer.currentScreen) instanceof AutoPlayer3) {
            ((AutoPlayer3) currentScreen).notified = false;
        }
        String[] parts;
        if ((parts = AutoPlayer.split(msg, "\n"))[0].equals(pageKeys[regionIndex])) {
            notifyTimerA = 1;
        } else if (parts[0].equals(altKeys[regionIndex]) && !SettingsForm2.flagOne) {
            notifyTimerA = 2;
        } else if (parts[0].equals(messageKeys[regionIndex]) && !SettingsForm2.flagTwo) {
            notifyTimerA = 3;
        } else if (parts[0].startsWith(routeKeys[regionIndex]) && SettingsForm2.typeIndex != 0) {
            notifyTimerA = 4;
        } else if (parts[0].equals(resultKeys[regionIndex]) && !SettingsForm2.flagThree) {
            notifyTimerA = 5;
        } else {
            notifyTimerA = 0;
        }
        if (notifyTimerA != 0) {
            if (notifyTimerA < 4) {
                if (parts[1].startsWith(nameTagA) && parts[2].startsWith(statsTagA)) {
                    String name = trimValue(parts[1].substring(10));
                    String v = parts[2].substring(12).trim();
                    int slash = v.indexOf('/');
                    String curStr = v.substring(0, slash);
                    int space = v.indexOf(' ', slash);
                    String maxStr = space > 0 ? v.substring(slash + 1, space) : v.substring(slash + 1);
                    try {
                        curValue = Integer.parseInt(curStr);
                        shownValue = curValue;
                        maxValue = Integer.parseInt(maxStr);
                        maxStep = maxValue;
                        if ((targetItem = findItemType(name, (byte) Player.getInstance().serverType)) != null) {
                            if (containsFlag(parts)) {
                                actionReady = true;
                            } else {
                                retryNeeded = false;
                            }
                        } else {
                            throw new Exception(notFoundPrefix + name);
                        }
                    } catch (Exception e) {
                        AutoPlayer.sendMessage(errorMsg);
                        hasError = true;
                    }
                } else {
                    AutoPlayer.sendMessage(errorMsg);
                    hasError = true;
                }
            } else if (notifyTimerA == 4) {
                if (parts[1].startsWith(nameTagB)) {
                    String rest;
                    int storedSep;
                    if ((storedSep = (rest = parts[1].substring(20)).indexOf(separatorA)) <= 0) {
                        AutoPlayer.sendMessage(errorMsg);
                        hasError = true;
                        return;
                    }
                    String itemName = rest.substring(0, storedSep);
                    String v = rest.substring(storedSep + 9);
                    int slash = v.indexOf('/');
                    String curStr = v.substring(0, slash);
                    String maxStr = v.substring(slash + 1).trim();
                    try {
                        curValue = Integer.parseInt(curStr);
                        shownValue = curValue;
                        maxValue = Integer.parseInt(maxStr);
                        maxStep = maxValue;
                        if ((targetItem = findItemType(itemName, (byte) Player.getInstance().serverType)) != null) {
                            if (containsFlag(parts)) {
                                actionReady = true;
                            } else if (delayForLevel(targetItem.tier) < maxValue) {
                                notifyTimerA = 0;
                            }
                        } else {
                            throw new Exception(notFoundPrefix + itemName);
                        }
                    } catch (Exception e) {
                        AutoPlayer.sendMessage(errorMsg);
                        hasError = true;
                    }
                } else if (parts[1].startsWith(nameTagA) && parts.length > 2 && parts[2].startsWith(statsTagB)) {
                    String name = trimValue(parts[1].substring(10));
                    String v = parts[2].substring(11).trim();
                    int slash = v.indexOf('/');
                    String curStr = v.substring(0, slash);
                    int space = v.indexOf(' ', slash);
                    String maxStr = space > 0 ? v.substring(slash + 1, space) : v.substring(slash + 1);
                    try {
                        curValue = Integer.parseInt(curStr);
                        shownValue = curValue;
                        maxValue = Integer.parseInt(maxStr);
                        maxStep = maxValue;
                        if ((targetItem = findItemType(name, (byte) Player.getInstance().serverType)) != null) {
                            if (containsFlag(parts)) {
                                actionReady = true;
                            } else if (delayForLevel(targetItem.tier) < maxValue) {
                                notifyTimerA = 0;
                            }
                        } else {
                            throw new Exception(notFoundPrefix + name);
                        }
                    } catch (Exception e) {
                        AutoPlayer.sendMessage(errorMsg);
                        hasError = true;
                    }
                } else {
                    AutoPlayer.sendMessage(errorMsg);
                    hasError = true;
                }
            } else if (notifyTimerA == 5) {
                if (parts[1].startsWith(nameTagA) && parts[2].startsWith(statsTagC)) {
                    String name = trimValue(parts[1].substring(10));
                    String v = parts[2].substring(14).trim();
                    int slash = v.indexOf('/');
                    String curStr = v.substring(0, slash);
                    int space = v.indexOf(' ', slash);
                    String maxStr = space > 0 ? v.substring(slash + 1, space) : v.substring(slash + 1);
                    try {
                        curValue = Integer.parseInt(curStr);
                        shownValue = curValue;
                        maxValue = Integer.parseInt(maxStr);
                        maxStep = maxValue;
                        if ((targetItem = findItemType(name, (byte) Player.getInstance().serverType)) != null) {
                            if (containsFlag(parts)) {
                                actionReady = true;
                            } else {
                                AutoPlayer.newGameState.reset();
                            }
                        } else {
                            throw new Exception(notFoundPrefix + name);
                        }
                    } catch (Exception e) {
                        AutoPlayer.sendMessage(errorMsg);
                        hasError = true;
                    }
                } else {
                    AutoPlayer.sendMessage(errorMsg);
                    hasError = true;
                }
            }
            if (targetItem != null && targetItem.tier > Player.getInstance().maxTier) {
                notifyTimerA = 0;
            }
        }
        ThreadGate.releaseTenSecondWait();
    }

    public static boolean awaitTimeoutA() {
        waitingForAttack = true;
        long start = System.currentTimeMillis();
        synchronized (lockObject) {
            try {
                for (long left = 5000L; waitingForAttack && left > 0; left = start + 5000L - System.currentTimeMillis()) {
                    lockObject.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - start < 5000L) {
            return true;
        }
        return false;
    }

    private void refreshSnapshot() {
        if (Player.getInstance() != null && Player.getInstance().slots != null) {
            int day = getCalendar(regionIndex).get(Calendar.DAY_OF_MONTH);
            if (snapshotTaken) {
                if (savedIndex == day) {
                    return;
                }
                clearSnapshot();
            }
            takeSnapshot(day);
        }
    }

    @Override
    public final void reset() {
        super.reset();
        resetState();
        clearSnapshot();
    }

    private static String trimValue(String value) {
        if (value == null) {
            return value;
        }
        String trimmed;
        if ((trimmed = value.trim()).startsWith(unitsPrefix)) {
            trimmed = trimmed.substring(9);
        }
        if (trimmed.endsWith(".")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.trim();
    }

    private static boolean awaitLoad() {
        loadPending = true;
        long start = System.currentTimeMillis();
        synchronized (lockObject) {
            try {
                for (long left = 5000L; loadPending && left > 0; left = start + 5000L - System.currentTimeMillis()) {
                    lockObject.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - start < 5000L) {
            return true;
        }
        return false;
    }

    // The last two bytes of data hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        int dataLen = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[dataLen];
        for (int i = 0; i < dataLen; i++) {
            result[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)
                    & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < dataLen; i++) {
            sum = sum * 31 + (result[i] & 0xFF) & 0xFFFF;
        }
        if (sum != ((data[dataLen] & 0xFF) << 8 | data[dataLen + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(result, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Task findSameUnit(Task target, Task[] list) {
        if (target != null && list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] == target) {
                    return list[i];
                }
            }
            return null;
        }
        return null;
    }

    private boolean tryUnit(int slot) {
        if (isUnitReady(slot)) {
            return true;
        }
        Task matching;
        if ((matching = findMatchingUnit(slot)) != null) {
            ServerRequests.getInstance().sendByteL(matching.gainAmount);
            ThreadGate.waitTwoSeconds();
            return waitForSlot(slot, 1, matching);
        }
        if (!ensureSnapshot(2)) {
            return false;
        }
        Task spare;
        if ((spare = findSpareUnit(slot)) == null) {
            return false;
        }
        if (!hasFreeSlot()) {
            return false;
        }
        World.issueCommand(5, 0, 0);
        if (awaitTimeoutA()) {
            World.issueCommand(5, 0, 0);
        }
        if (!awaitTimeoutB()) {
            return false;
        }
        ServerRequests.getInstance().sendByteJ(spare.gainAmount);
        awaitTimeoutC();
        if ((matching = findMatchingUnit(slot)) == null) {
            return false;
        }
        ServerRequests.getInstance().sendByteL(matching.gainAmount);
        ThreadGate.waitTwoSeconds();
        return waitForSlot(slot, 1, matching);
    }

    private static boolean isTypeOne(Task item) {
        if (item.type.category == 1) {
            return true;
        }
        return false;
    }

    private static Calendar getCalendar(int region) {
        Calendar cal = Calendar.getInstance();
        if (region == 0) {
            cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return cal;
    }

    @Override
    protected final void runStrategy() {
        refreshSnapshot();
        if (followSent && GameState.sceneId != SettingsForm2.offsetValue) {
            followSent = false;
        }
        if (AutoPlayer2.canAct()) {
            if (GameState.isSafeScene(GameState.sceneId) || GameState.isTradeScene(GameState.sceneId)) {
                collectLoot(false);
                return;
            }
            if (Player.isBusy) {
                collectLoot(false);
                return;
            }
        } else {
            if (interruptRequested && (GameState.isTradeScene(GameState.sceneId) || GameState.isSafeScene(GameState.sceneId))) {
                interruptRequested = false;
            }
            if (stopRequested) {
                if (SettingsForm2.maxLevel > 0 && retryCount < SettingsForm2.maxLevel) {
                    Task item;
                    if ((item = Player.findItem(705)) != null) {
                        ServerRequests.getInstance().sendByteL(item.gainAmount);
                        if (awaitLoad()) {
                            retryCount++;
                            resetState();
                            retryNeeded = true;
                        }
                        return;
                    }
                    if (Player.getInstance().itemCount >= 5) {
                        if (!GameState.isSafeScene(GameState.sceneId) && !GameState.isTradeScene(GameState.sceneId)) {
                            onClick(SettingsForm2.frameLimit, -2, -1, -1);
                            return;
                        }
                        World.issueCommand(26, 0, 0);
                        ThreadGate.waitTenSeconds();
                        int slot = -1;
                        if (World.unitSlots != null) {
                            for (int i = 0; i < World.unitSlots.length; i++) {
                                if (World.unitSlots[i].type.id == 705) {
                                    slot = i;
                                    break;
                                }
                            }
                        }
                        if (slot >= 0) {
                            ServerRequests.getInstance().sendByteTriple(World.unitSlots[slot].state, World.unitSlots[slot].gainAmount, 1);
                            ThreadGate.pause();
                            World.getScreen().refresh();
                            return;
                        }
                        AutoPlayer.sendMessage(noItemMsg);
                        hasError = true;
                    }
                }
                advance(false);
                return;
            }
            int day;
            if ((day = getCalendar(regionIndex).get(Calendar.DAY_OF_MONTH)) != lastDay) {
                noProgressCount = 0;
                completedCount = 0;
                retryCount = 0;
                lastDay = day;
            }
            if (notifyTimerA > 0 && !actionReady && !hasError) {
                if (notifyTimerA < 4) {
                    if (Player.getInstance().slots[targetItem.category] != null && Player.getInstance().slots[targetItem.category].type.id == targetItem.id) {
                        if (SettingsForm2.offsetValue <= 0) {
                            if (homeCalendar == null) {
                                World.issueCommand(25, 1, 0);
                                ThreadGate.sleepOnLock();
                                homeCalendar = Player.findRect(0);
                            }
                            if (homeCalendar != null) {
                                retryNeeded = true;
                                SettingsForm2.offsetValue = homeCalendar.height;
                                disabled = GameState.isPresent(SettingsForm2.offsetValue);
                            }
                        }
                        if (SettingsForm2.offsetValue <= 0) {
                            AutoPlayer.sendMessage(noSlotMsg);
                            hasError = true;
                            return;
                        }
                        if (GameState.sceneId == SettingsForm2.offsetValue) {
                            if (!disabled) {
                                if (SettingsForm2.limitValue >= 0 && GameState.selectedId != SettingsForm2.limitValue) {
                                    moveToSpot(SettingsForm2.limitValue);
                                } else if (SettingsForm2.limitValue < 0 && System.currentTimeMillis() - lastPromptTime > 30000L) {
                                    lastPromptTime = System.currentTimeMillis();
                                    walkToSpot(GameState.selectedId);
                                    return;
                                }
                            }
                            if (curValue < maxValue) {
                                if (!followSent && !disabled && AutoPlayer2.isGroupLeaderSelf()
                                        && World.members.size() > 1
                                        && (SettingsForm2.limitValue < 0 || GameState.selectedId == SettingsForm2.limitValue)) {
                                    int moveTo = SettingsForm2.limitValue >= 0 ? SettingsForm2.limitValue : (int) GameState.selectedId;
                                    AutoPlayer.sendPosition(SettingsForm2.offsetValue, moveTo, -1);
                                    followSent = true;
                                }
                                if (SettingsForm2.styleIndex == 0) {
                                    attackTarget(-1, notifyTimerA == 2 ? 3 : (notifyTimerA == 3 ? 5 : 1));
                                } else {
                                    if (!Player.unlocked) {
                                        Player.unlocked = true;
                                    }
                                    attackTarget(-1, buildFlags(Player.spotX, Player.spotY, Player.spotZ));
                                }
                                collectNearbyMobs(-1);
                                return;
                            }
                            actionReady = true;
                            if (handlePause()) {
                                return;
                            }
                            onClick(SettingsForm2.frameLimit, -2, -1, -1);
                            return;
                        }
                        if (!retryNeeded && SettingsForm2.levelValue > 0
                                && (GameState.isTradeScene(SettingsForm2.levelValue) || GameState.isSafeScene(SettingsForm2.levelValue))) {
                            if (GameState.sceneId != SettingsForm2.levelValue) {
                                onClick(SettingsForm2.levelValue, -2, -1, -1);
                            }
                            World.issueCommand(5, 1, 0);
                            if (ThreadGate.waitFiveSeconds()) {
                                retryNeeded = true;
                                StateManager.sleepMillis(1000L);
                            }
                        }
                        onClick(SettingsForm2.offsetValue, SettingsForm2.limitValue, -1, -1);
                        return;
                    }
                    if (tryPrepareUnit()) {
                        hasError = true;
                        retryNeeded = true;
                        return;
                    }
                } else if (notifyTimerA == 4) {
                    if (SettingsForm2.typeIndex == 1) {
                        AutoPlayer.sendMessage(new StringBuilder(foundMsgPrefix).append(targetItem.label).toString());
                        hasError = true;
                        return;
                    }
                    if (SettingsForm2.retryCount < maxValue) {
                        notifyTimerA = 0;
                        return;
                    }
                    int slotIndex = findItemIndex(targetItem.id);
                    if (slotIndex < 0) {
                        if (tryFallbackUnit()) {
                            hasError = true;
                            retryNeeded = true;
                            return;
                        }
                        if (notifyTimerA == 0) {
                            return;
                        }
                    } else if (curValue < maxValue) {
                        Player player = Player.getInstance();
                        Task item = player.items[slotIndex];
                        int bonusMax = 0;
                        int bonusMin = 0;
                        if (isEvenType(item)) {
                            bonusMax = World.maxEven[item.level];
                            bonusMin = World.thresholdEven[item.level];
                        } else if (isAttackUnit(item)) {
                            bonusMax = World.maxOdd[item.level];
                            bonusMin = World.thresholdOdd[item.level];
                        } else if (isTypeOne(item)) {
                            bonusMax = World.maxOne[item.level];
                            bonusMin = World.thresholdOne[item.level];
                        }
                        int targetPct = World.targetPercent[item.level];
                        float pct;
                        if (((pct = sumBonusCounts() * 100 / bonusMax) >= targetPct * 0.9F
                                || AutoPlayer.countEmptySlots() <= 2 && pct > 0.0F)
                                && bonusMin <= player.weightLimit) {
                            if (Player.autoFightOn && !GameState.isTradeScene(GameState.sceneId) && !GameState.isSafeScene(GameState.sceneId)) {
                                returnToTown();
                                StateManager.sleepMillis(500L);
                                return;
                            }
                            if (!GameState.isTradeScene(GameState.sceneId)) {
                                if (SettingsForm2.levelValue > 0 && GameState.isTradeScene(SettingsForm2.levelValue)) {
                                    onClick(SettingsForm2.levelValue, -2, -1, -1);
                                } else {
                                    onClick(22, -2, -1, -1);
                                }
                            } else {
                                World.issueCommand(6, 0, 0);
                                ThreadGate.waitTwoSeconds();
                                World.bundleSource = item;
                                World.bundleItems = new Task[18];
                                int count = 0;
                                int sum = 0;
                                float pct2 = 0.0F;
                                for (int i = 0; i < player.items.length; i++) {
                                    Task bonus;
                                    if ((bonus = player.items[i]) != null && bonus.type.category == 26 && bonus.type.id <= 4) {
                                        World.bundleIndex = i;
                                        World.bundleItems[count] = bonus;
                                        player.items[i] = null;
                                        sum += World.itemValues[bonus.type.id];
                                        pct2 = sum * 100 / bonusMax;
                                        if (pct2 >= targetPct * 0.9F || count >= 17) {
                                            break;
                                        }
                                        count++;
                                    }
                                }
                                if (pct2 > 0.0F) {
                                    StateManager.sleepMillis(1000L);
                                    ServerRequests.getInstance().sendUnitSelectionFlag(World.bundleSource, World.bundleItems, false);
                                    if (ThreadGate.waitTwoSeconds()) {
                                        StateManager.sleepMillis(1000L);
                                    }
                                }
                                World.bundleSource = null;
                            }
                            return;
                        }
                        if (World.isLoading()) {
                            World.getScreen().refresh();
                            StateManager.sleepMillis(1500L);
                        }
                        if (AutoPlayer.countEmptySlots() <= 2) {
                            hasError = true;
                            AutoPlayer.sendMessage(lowSupplyMsg);
                            return;
                        }
                        if (SettingsForm2.offsetValue <= 0) {
                            if (homeCalendar == null) {
                                World.issueCommand(25, 1, 0);
                                ThreadGate.sleepOnLock();
                                homeCalendar = Player.findRect(0);
                            }
                            if (homeCalendar != null) {
                                retryNeeded = true;
                                SettingsForm2.offsetValue = homeCalendar.height;
                                disabled = GameState.isPresent(SettingsForm2.offsetValue);
                            }
                        }
                        if (SettingsForm2.offsetValue <= 0) {
                            AutoPlayer.sendMessage(noSlotMsg);
                            hasError = true;
                            return;
                        }
                        if (GameState.sceneId == SettingsForm2.offsetValue) {
                            if (!disabled) {
                                if (SettingsForm2.limitValue >= 0 && GameState.selectedId != SettingsForm2.limitValue) {
                                    moveToSpot(SettingsForm2.limitValue);
                                } else if (SettingsForm2.limitValue < 0 && System.currentTimeMillis() - lastPromptTime > 30000L) {
                                    lastPromptTime = System.currentTimeMillis();
                                    walkToSpot(GameState.selectedId);
                                    return;
                                }
                            }
                            if (!followSent && !disabled && AutoPlayer2.isGroupLeaderSelf()
                                    && World.members.size() > 1
                                    && (SettingsForm2.limitValue < 0 || GameState.selectedId == SettingsForm2.limitValue)) {
                                int moveTo = SettingsForm2.limitValue >= 0 ? SettingsForm2.limitValue : (int) GameState.selectedId;
                                AutoPlayer.sendPosition(SettingsForm2.offsetValue, moveTo, -1);
                                followSent = true;
                            }
                            collectNearbyMobs(-1);
                            if (SettingsForm2.styleIndex == 0) {
                                attackTarget(-1, 1);
                                return;
                            }
                            attackTarget(-1, buildFlags(Player.spotX, Player.spotY, Player.spotZ));
                            return;
                        }
                        if (!retryNeeded && SettingsForm2.levelValue > 0
                                && (GameState.isTradeScene(SettingsForm2.levelValue) || GameState.isSafeScene(SettingsForm2.levelValue))) {
                            if (GameState.sceneId != SettingsForm2.levelValue) {
                                onClick(SettingsForm2.levelValue, -2, -1, -1);
                            }
                            World.issueCommand(5, 1, 0);
                            if (ThreadGate.waitFiveSeconds()) {
                                retryNeeded = true;
                                StateManager.sleepMillis(1000L);
                            }
                        }
                        onClick(SettingsForm2.offsetValue, SettingsForm2.limitValue, -1, -1);
                    }
                    return;
                } else if (notifyTimerA == 5) {
                    if (SettingsForm2.playerName == null || SettingsForm2.playerName.length() == 0) {
                        AutoPlayer.sendMessage(noNameMsg);
                        hasError = true;
                        return;
                    }
                    if (World.members.size() > 1 && ((ChatEntry) World.members.firstElement()).text.equals(Player.getInstance().leaderName)) {
                        ServerRequests.getInstance().sendRequestY();
                        StateManager.sleepMillis(300L);
                        return;
                    }
                    if (Player.getInstance().slots[targetItem.category] != null && Player.getInstance().slots[targetItem.category].type.id == targetItem.id) {
                        if (curValue < maxValue) {
                            AutoPlayer.newGameState.runStrategy();
                            return;
                        }
                    } else if (tryPrepareUnit()) {
                        hasError = true;
                        return;
                    }
                }
            } else {
                if (!GameState.isSafeScene(GameState.sceneId)) {
                    if (checkRequest()) {
                        return;
                    }
                    if (GameState.sceneId != 111) {
                        if (GameState.sceneId == 129 || GameState.sceneId == 149) {
                            StateManager.sleepMillis(1000L);
                            returnToTown();
                            return;
                        }
                        if (handlePause()) {
                            return;
                        }
                        onClick(SettingsForm2.frameLimit, -2, -1, -1);
                    }
                    return;
                }
                if (!retryNeeded && SettingsForm2.levelValue > 0
                        && (GameState.isTradeScene(SettingsForm2.levelValue) || GameState.isSafeScene(SettingsForm2.levelValue))) {
                    World.issueCommand(5, 1, 0);
                    if (ThreadGate.waitFiveSeconds()) {
                        retryNeeded = true;
                        StateManager.sleepMillis(1000L);
                    }
                }
                if (notifyTimerA == -2) {
                    AutoPlayer.sendMessage(new StringBuilder(startMsg).append(noProgressCount + 1).toString());
                    World.issueCommand(2, 1, 6);
                    ThreadGate.waitTenSeconds();
                    return;
                }
                if (notifyTimerA == -1) {
                    AutoPlayer.sendMessage(new StringBuilder(restartMsg).append(noProgressCount + 1).toString());
                    World.issueCommand(2, 1, 0);
                    ThreadGate.waitTenSeconds();
                    return;
                }
                if (notifyTimerA == 0) {
                    AutoPlayer.sendMessage(new StringBuilder(stepMsg).append(noProgressCount + 1).toString());
                    World.setState(2);
                    ServerRequests.getInstance().sendByteU(8);
                    ThreadGate.waitTenSeconds();
                    notifyTimerA = -1;
                    noProgressCount++;
                    return;
                }
                if (hasError || actionReady) {
                    if (selectedUnit != null) {
                        if (pendingUnit != null) {
                            int amount = pendingUnit.gainAmount;
                            ServerRequests.getInstance().sendByteL(amount);
                            if (ThreadGate.waitTwoSeconds()) {
                                if (Player.getInstance().queue == null) {
                                    ServerRequests.getInstance().sendByteO(4);
                                    ThreadGate.waitSevenSeconds();
                                }
                                if (AutoPlayer.countEmptySlots() > 0) {
                                    World.issueCommand(5, 0, 0);
                                    if (awaitTimeoutA()) {
                                        World.issueCommand(5, 0, 0);
                                    }
                                    if (awaitTimeoutB()) {
                                        ServerRequests.getInstance().sendByteK(amount);
                                        waitForFlag();
                                        World.getScreen().refresh();
                                    }
                                }
                            }
                            pendingUnit = null;
                        } else {
                            if (Player.getInstance().queue == null) {
                                ServerRequests.getInstance().sendByteO(4);
                                ThreadGate.waitSevenSeconds();
                            }
                            if (AutoPlayer.countEmptySlots() > 0) {
                                World.issueCommand(5, 0, 0);
                                if (awaitTimeoutA()) {
                                    World.issueCommand(5, 0, 0);
                                }
                                if (awaitTimeoutB()) {
                                    ServerRequests.getInstance().sendByteK(selectedUnit.gainAmount);
                                    waitForFlag();
                                    World.getScreen().refresh();
                                }
                            }
                        }
                        selectedUnit = null;
                    } else if (pendingMatchUnit != null) {
                        if (pendingUnit != null) {
                            ServerRequests.getInstance().sendByteL(pendingUnit.gainAmount);
                            ThreadGate.waitTwoSeconds();
                            pendingUnit = null;
                        }
                        pendingMatchUnit = null;
                    }
                    if (actionReady) {
                        if (notifyTimerA == 4) {
                            World.getScreen().refresh();
                            StateManager.sleepMillis(1500L);
                        }
                        if (AutoPlayer.countEmptySlots() <= 0) {
                            actionReady = false;
                            hasError = true;
                            AutoPlayer.sendMessage(noMoreMsg);
                            return;
                        }
                        AutoPlayer.sendMessage(new StringBuilder(attemptMsg).append(noProgressCount + 1).toString());
                        World.issueCommand(2, 1, 1);
                        ThreadGate.waitTenSeconds();
                        noProgressCount++;
                        completedCount++;
                        return;
                    }
                    advance(super.other != null && !(super.other instanceof AutoPlayer3));
                }
            }
        }
    }

    private boolean handlePause() {
        if (actionReady && !notified && !GameState.isTradeScene(GameState.sceneId) && !GameState.isSafeScene(GameState.sceneId)) {
            notified = true;
            returnToTown();
            return true;
        }
        return false;
    }

    // mode 0 waits for the slot to empty, mode 1 for the given unit to appear in it
    private boolean waitForSlot(int slot, int mode, Task target) {
        int i = 0;
        while (i < 20) {
            Task current = null;
            Task[] slots;
            if ((slots = Player.getInstance().slots) != null && slot < slots.length) {
                current = slots[slot];
            }
            if (mode == 0 && current == null) {
                return true;
            }
            if (mode == 1) {
                if (current == target) {
                    return true;
                }
                if (current != null && matchesSnapshot(slot, current)) {
                    return true;
                }
            }
            StateManager.sleepMillis(150L);
            i++;
        }
        return false;
    }

    public static void wakeMoveWaiter() {
        if (waitingForMove) {
            synchronized (lockObject) {
                waitingForMove = false;
                lockObject.notifyAll();
            }
        }
    }

    private boolean hasFreeSlot() {
        if (AutoPlayer.countEmptySlots() > 0) {
            return true;
        }
        if (Player.getInstance().queue == null) {
            ServerRequests.getInstance().sendByteO(4);
            ThreadGate.waitSevenSeconds();
        }
        if (Player.getInstance().queue == null) {
            return false;
        }
        World.issueCommand(5, 0, 0);
        if (awaitTimeoutA()) {
            World.issueCommand(5, 0, 0);
        }
        if (!awaitTimeoutB()) {
            return false;
        }
        Task[] items;
        if ((items = Player.getInstance().items) == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            Task item;
            if ((item = items[i]) != null && item.type != null && (targetItem == null || item.type.id != targetItem.id)) {
                boolean inSnapshot = false;
                if (snapshotUnits != null) {
                    for (int j = 0; j < 16; j++) {
                        if (snapshotValid[j] && (item == snapshotUnits[j] || matchesSnapshot(j, item))) {
                            inSnapshot = true;
                            break;
                        }
                    }
                }
                if (!inSnapshot) {
                    ServerRequests.getInstance().sendByteK(item.gainAmount);
                    waitForFlag();
                    if (AutoPlayer.countEmptySlots() > 0) {
                        return true;
                    }
                }
            }
        }
        if (AutoPlayer.countEmptySlots() > 0) {
            return true;
        }
        return false;
    }

    private String describeNext() {
        if (!ensureSnapshot(2)) {
            return emptyText;
        }
        for (int i = 0; i < 16; i++) {
            if (snapshotValid[i] && !isUnitReady(i) && findMatchingUnit(i) == null && findSpareUnit(i) == null) {
                return describeSlot(i);
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        String text = new StringBuilder(countPrefix).append(completedCount).append("/").append(noProgressCount).toString();
        if (notifyTimerA > 0 && notifyTimerA <= 5) {
            switch (notifyTimerA) {
                case 1:
                    text = text + labelOne;
                    break;
                case 2:
                    text = text + labelTwo;
                    break;
                case 3:
                    text = text + labelThree;
                    break;
                case 4:
                    text = text + labelFour;
                    break;
                case 5:
                    text = text + labelFive;
                    break;
                default:
                    break;
            }
            text = text + shownValue + "/" + maxStep;
        }
        return text;
    }

    private String findBlocker() {
        if (!snapshotTaken || snapshotUnits == null) {
            return null;
        }
        inSnapshot = true;
        try {
            if (SettingsForm2.levelValue > 0
                    && (GameState.isTradeScene(SettingsForm2.levelValue) || GameState.isSafeScene(SettingsForm2.levelValue))) {
                if (GameState.sceneId != SettingsForm2.levelValue) {
                    onClick(SettingsForm2.levelValue, -2, -1, -1);
                }
                World.issueCommand(5, 1, 0);
                if (ThreadGate.waitFiveSeconds()) {
                    StateManager.sleepMillis(1000L);
                }
            }
            if (!ensureSnapshot(2)) {
                return emptyText;
            }
            String next = describeNext();
            if (next != null) {
                return next;
            }
            for (int i = 0; i < 16; i++) {
                if (!snapshotValid[i] && !fillSlot(i)) {
                    return new StringBuilder(slotPrefix).append(i).append(slotSuffix).toString();
                }
            }
            for (int i = 0; i < 16; i++) {
                if (snapshotValid[i] && !tryUnit(i)) {
                    return describeSlot(i);
                }
            }
            for (int i = 0; i < 16; i++) {
                Task slot = null;
                Task[] slots;
                if ((slots = Player.getInstance().slots) != null && i < slots.length) {
                    slot = slots[i];
                }
                if (snapshotValid[i]) {
                    if (slot != null && (slot == snapshotUnits[i] || matchesSnapshot(i, slot))) {
                        continue;
                    }
                    return describeSlot(i);
                }
                if (slot == null) {
                    continue;
                }
                return new StringBuilder(slotPrefix).append(i).append(slotSuffix).toString();
            }
            return null;
        } finally {
            inSnapshot = false;
        }
    }

    private static boolean isEvenType(Task item) {
        if (item.type.category != 0 && item.type.category != 2 && item.type.category != 4 && item.type.category != 6 && item.type.category != 8) {
            return false;
        }
        return true;
    }

    private boolean matchesSnapshot(int slot, Task live) {
        if (live == null || live.type == null) {
            return false;
        }
        if (live.type.id == snapshotIds[slot] && live.level == (snapshotLevels[slot] & 0xFF)
                && live.isCopy == snapshotFlags[slot] && live.isLocked == snapshotFlags2[slot]
                && live.baseCost == snapshotHp[slot]) {
            return true;
        }
        return false;
    }

    private Task findMatchingUnit(int slot) {
        Task found;
        Task[] items = Player.getInstance().items;
        if ((found = findSameUnit(snapshotUnits[slot], items)) != null) {
            return found;
        }
        return findInList(slot, items);
    }

    private boolean checkRequest() {
        if (!interruptRequested) {
            return false;
        }
        interruptRequested = false;
        if (!GameState.isTradeScene(GameState.sceneId) && !GameState.isSafeScene(GameState.sceneId)) {
            returnToTown();
            return true;
        }
        return false;
    }

    private boolean selectFromMenu() {
        int highestTier;
        switch (SettingsForm2.modeIndex) {
            case 0:
                highestTier = -1;
                break;
            case 1:
                highestTier = 40;
                break;
            case 3:
                highestTier = 60;
                break;
            case 4:
                highestTier = 70;
                break;
            case 5:
                highestTier = 0;
                break;
            default:
                highestTier = 50;
                break;
        }
        if (highestTier >= 0 && (highestTier <= 0 || targetItem.tier < highestTier)) {
            if (!GameState.isSafeScene(GameState.sceneId)) {
                onClick(SettingsForm2.frameLimit, -2, -1, -1);
                return false;
            }
            if (targetItem.category == 1) {
                World.issueCommand(0, 0, 0);
            } else if (targetItem.category == 8) {
                World.issueCommand(1, 0, 4);
            } else if (targetItem.category == 6) {
                World.issueCommand(1, 0, 3);
            } else if (targetItem.category == 4) {
                World.issueCommand(1, 0, 2);
            } else if (targetItem.category == 2) {
                World.issueCommand(1, 0, 1);
            } else if (targetItem.category == 0) {
                World.issueCommand(1, 0, 0);
            } else if (targetItem.category == 9) {
                World.issueCommand(2, 0, 3);
            } else if (targetItem.category == 7) {
                World.issueCommand(2, 0, 2);
            } else if (targetItem.category == 5) {
                World.issueCommand(2, 0, 1);
            } else if (targetItem.category == 3) {
                World.issueCommand(2, 0, 0);
            }
            if (!ThreadGate.waitTenSeconds()) {
                AutoPlayer.sendMessage(new StringBuilder(cantUseMsg).append(targetItem.label).toString());
                return true;
            }
            byte type = targetItem.category;
            int serverType = Player.getInstance().serverType;
            Task[] slots;
            switch (type) {
                case 0:
                    slots = serverType == 1 ? World.zeroFirst : World.zeroSecond;
                    break;
                case 1:
                    slots = World.oneSlots;
                    break;
                case 2:
                    slots = serverType == 1 ? World.twoFirst : World.twoSecond;
                    break;
                case 3:
                    slots = World.threeSlots;
                    break;
                case 4:
                    slots = serverType == 1 ? World.fourFirst : World.fourSecond;
                    break;
                case 5:
                    slots = World.fiveSlots;
                    break;
                case 6:
                    slots = serverType == 1 ? World.sixFirst : World.sixSecond;
                    break;
                case 7:
                    slots = World.sevenSlots;
                    break;
                case 8:
                    slots = serverType == 1 ? World.eightFirst : World.eightSecond;
                    break;
                case 9:
                    slots = World.nineSlots;
                    break;
                default:
                    slots = null;
                    break;
            }
            if (slots == null) {
                AutoPlayer.sendMessage(new StringBuilder(cantUseMsg).append(targetItem.label).toString());
                return true;
            }
            Task match = null;
            for (int j = 0; j < slots.length; j++) {
                if (slots[j].type.id == targetItem.id) {
                    match = slots[j];
                    break;
                }
            }
            if (match != null) {
                ServerRequests.getInstance().sendByteByteA(match.state, match.gainAmount);
                if (ThreadGate.waitSevenSeconds() && match.factor > Player.getInstance().priceLimit) {
                    AutoPlayer.sendMessage(new StringBuilder(tooCostlyMsg).append(match.type.label).toString());
                    return true;
                }
                ServerRequests.getInstance().sendByteTriple(match.state, match.gainAmount, 1);
                ThreadGate.pause();
                return false;
            }
            AutoPlayer.sendMessage(new StringBuilder(missingMsg).append(targetItem.label).toString());
            notifyTimerA = 0;
            retryNeeded = true;
            return false;
        }
        AutoPlayer.sendMessage(new StringBuilder(unavailableMsg).append(targetItem.label).toString());
        if (SettingsForm2.variantIndex != 0) {
            notifyTimerA = 0;
            retryNeeded = true;
            return false;
        }
        return true;
    }

    private boolean isUnitReady(int slot) {
        Task slotUnit = null;
        Task[] slots;
        if ((slots = Player.getInstance().slots) != null && slot < slots.length) {
            slotUnit = slots[slot];
        }
        if (slotUnit == null) {
            return false;
        }
        if (slotUnit == snapshotUnits[slot]) {
            return true;
        }
        return matchesSnapshot(slot, slotUnit);
    }

    private static ItemType findItemType(String name, byte group) {
        String prefixed = name + " (";
        Enumeration e = ItemTypes.registry.map.elements();
        while (e.hasMoreElements()) {
            ItemType entry;
            if ((entry = (ItemType) e.nextElement()).label != null && (entry.label.startsWith(prefixed) || entry.label.equals(name)) && (entry.group == 2 || entry.group == group)) {
                return entry;
            }
        }
        if (name.length() > 1) {
            String shorter = name.substring(0, name.length() - 1);
            String prefixedShorter = shorter + " (";
            e = ItemTypes.registry.map.elements();
            while (e.hasMoreElements()) {
                ItemType entry;
                if ((entry = (ItemType) e.nextElement()).label != null && (entry.label.startsWith(prefixedShorter) || entry.label.equals(shorter)) && (entry.group == 2 || entry.group == group)) {
                    return entry;
                }
            }
        }
        e = ItemTypes.registry.map.elements();
        while (e.hasMoreElements()) {
            ItemType entry;
            if ((entry = (ItemType) e.nextElement()).label != null && entry.label.startsWith(name) && (entry.group == 2 || entry.group == group)) {
                return entry;
            }
        }
        return null;
    }

    // Makes sure the player's queue is loaded, requesting it up to the given number of times.
    private static boolean ensureSnapshot(int attempts) {
        if (Player.getInstance().queue != null) {
            return true;
        }
        for (int i = 0; i < attempts; i++) {
            ServerRequests.getInstance().sendByteO(4);
            ThreadGate.waitSevenSeconds();
            if (Player.getInstance().queue != null) {
                return true;
            }
        }
        return false;
    }

    public static void notifyLoad() {
        if (awaitFlagB) {
            synchronized (lockObject) {
                awaitFlagB = false;
                lockObject.notifyAll();
            }
        }
    }

    public static boolean awaitTimeoutB() {
        waitingForBattle = true;
        long start = System.currentTimeMillis();
        synchronized (lockObject) {
            try {
                for (long left = 5000L; waitingForBattle && left > 0; left = start + 5000L - System.currentTimeMillis()) {
                    lockObject.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - start < 5000L) {
            return true;
        }
        return false;
    }

    private boolean fillSlot(int slot) {
        Task[] slots;
        if ((slots = Player.getInstance().slots) != null && slot < slots.length && slots[slot] != null) {
            if (!hasFreeSlot()) {
                return false;
            }
            ServerRequests.getInstance().sendCommandByte(slot);
            return waitForSlot(slot, 0, null);
        }
        return true;
    }

    private boolean advance(boolean force) {
        if (force) {
            StateManager.sleepMillis(3000L);
        }
        String blocker;
        if ((blocker = findBlocker()) != null) {
            AutoPlayer.sendMessage(emptyText.equals(blocker) ? idleMsg : new StringBuilder(msgPrefix).append(blocker).append(msgSuffix).toString());
            AutoPlayer.currentScreen = null;
            ThreadGate.releaseAll();
            return true;
        }
        clearSnapshot();
        if (super.other != null && !(super.other instanceof AutoPlayer3)) {
            AutoPlayer2 parent = super.other;
            boolean wasInGroup = parent instanceof StageState && parent.inGroup && AutoPlayer2.isGroupLeaderSelf() && World.members.size() > 1 && parent.targetSlot > 0;
            AutoPlayer.exitToParent();
            if (wasInGroup) {
                StageState parentState = (StageState) parent;
                AutoPlayer.sendPosition(parent.targetSlot, parent.currentSlot, parentState.stageIndex);
            }
        } else {
            AutoPlayer.currentScreen = null;
            ThreadGate.releaseAll();
        }
        return true;
    }

    private Task findInList(int slot, Task[] list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length; i++) {
            if (matchesSnapshot(slot, list[i])) {
                return list[i];
            }
        }
        return null;
    }

    private static int findItemIndex(short id) {
        for (int i = 0; i < Player.getInstance().items.length; i++) {
            if (Player.getInstance().items[i] != null && Player.getInstance().items[i].type.id == id
                    && (Player.getInstance().items[i].level <= maxValue || Player.getInstance().items[i].level <= SettingsForm2.delayValue)) {
                return i;
            }
        }
        return -1;
    }

    public static void notifyTimer() {
        if (loadPending) {
            synchronized (lockObject) {
                loadPending = false;
                lockObject.notifyAll();
            }
        }
    }

    private static int sumBonusCounts() {
        Task[] items = Player.getInstance().items;
        int sum = 0;
        for (int i = 0; i < items.length; i++) {
            Task item;
            if ((item = items[i]) != null && item.type.category == 26 && item.type.id <= 4) {
                sum += World.itemValues[item.type.id];
            }
        }
        return sum;
    }

    private static boolean containsFlag(String[] lines) {
        for (int i = 2; i < lines.length; i++) {
            if (lines[i] != null && lines[i].trim().equals(flagToken)) {
                return true;
            }
        }
        return false;
    }

    private static boolean awaitTimeoutC() {
        waitingForMove = true;
        long start = System.currentTimeMillis();
        synchronized (lockObject) {
            try {
                for (long left = 5000L; waitingForMove && left > 0; left = start + 5000L - System.currentTimeMillis()) {
                    lockObject.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - start < 5000L) {
            return true;
        }
        return false;
    }

    private static int delayForLevel(byte level) {
        if (level > 0 && level < 20) {
            return 4;
        }
        if (level >= 20 && level < 40) {
            return 8;
        }
        if (level >= 40 && level < 50) {
            return 12;
        }
        if (level >= 50 && level < 60) {
            return 14;
        }
        return 16;
    }

    public static boolean handleStatus(String text) {
        if (text == null) {
            return false;
        }
        boolean hasLimit = text.indexOf(failTagA) >= 0 && text.indexOf(failTagB) >= 0;
        boolean isDone = text.indexOf(failTagC) >= 0 && text.indexOf(failTagD) >= 0;
        if (!hasLimit) {
            if (isDone) {
                stopRequested = true;
                retryCount = SettingsForm2.maxLevel;
                return true;
            }
            if (text.equals(completeMsg)) {
                curValue = maxValue;
                shownValue = maxStep;
                if (notifyTimerA >= 4) {
                    actionReady = true;
                }
                if (notifyTimerA <= 4) {
                    retryNeeded = false;
                }
                return true;
            }
            int startIdx;
            int endIdx;
            String numStr;
            if (text.indexOf(markerKeys[regionIndex]) != -1) {
                if (notifyTimerA < 4) {
                    startIdx = text.indexOf(typeKeys[regionIndex]);
                    endIdx = text.indexOf('/');
                    if (regionIndex != 0) {
                        numStr = text.substring(startIdx + 7, endIdx);
                    } else {
                        numStr = text.substring(startIdx + 10, endIdx);
                    }
                    try {
                        shownValue = Integer.parseInt(numStr);
                        curValue = shownValue;
                    } catch (NumberFormatException e) {
                    }
                } else if (notifyTimerA == 5) {
                    startIdx = text.indexOf(levelKeys[regionIndex]);
                    endIdx = text.indexOf('/');
                    if (regionIndex != 0) {
                        numStr = text.substring(startIdx + 6, endIdx);
                    } else {
                        numStr = text.substring(startIdx + 14, endIdx);
                    }
                    try {
                        shownValue = Integer.parseInt(numStr);
                        curValue = shownValue;
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (text.indexOf(routeKeys[regionIndex]) != -1 && notifyTimerA == 4) {
                startIdx = text.indexOf(parseKeys[regionIndex]);
                endIdx = text.indexOf('/');
                if (regionIndex != 0) {
                    numStr = text.substring(startIdx + 9, endIdx);
                } else {
                    numStr = text.substring(startIdx + 8, endIdx);
                }
                try {
                    int parsed = Integer.parseInt(numStr);
                    shownValue = parsed;
                    curValue = parsed;
                    if (parsed >= maxValue) {
                        actionReady = true;
                    }
                } catch (NumberFormatException e) {
                }
            }
            return true;
        }
        stopRequested = true;
        if (SettingsForm2.maxLevel > 0 && retryCount < SettingsForm2.maxLevel) {
            AutoPlayer.sendMessage(limitMsgA);
        } else {
            AutoPlayer.sendMessage(limitMsgB);
        }
        return true;
    }

    private String describeSlot(int slot) {
        if (snapshotUnits != null && snapshotUnits[slot] != null && snapshotUnits[slot].type != null && snapshotUnits[slot].type.label != null) {
            return snapshotUnits[slot].type.label;
        }
        return new StringBuilder(slotPrefix).append(slot).append(slotMidfix).append(snapshotIds == null ? 0 : (int) snapshotIds[slot])
                .append(" +").append(snapshotLevels == null ? 0 : snapshotLevels[slot] & 0xFF).append(")").toString();
    }

    private Task findSpareUnit(int slot) {
        Task found;
        Task[] queue = Player.getInstance().queue;
        if ((found = findSameUnit(snapshotUnits[slot], queue)) != null) {
            return found;
        }
        return findInList(slot, queue);
    }

    private boolean tryFallbackUnit() {
        if ((selectedUnit = findUnitById(targetItem.id)) != null) {
            if (selectedUnit.level > maxValue && selectedUnit.level > SettingsForm2.delayValue) {
                selectedUnit = null;
                return selectFromMenu();
            }
            if (AutoPlayer.countEmptySlots() > 0) {
                World.issueCommand(5, 0, 0);
                if (awaitTimeoutA()) {
                    World.issueCommand(5, 0, 0);
                }
                if (awaitTimeoutB()) {
                    ServerRequests.getInstance().sendByteJ(selectedUnit.gainAmount);
                    if (awaitTimeoutC()) {
                        StateManager.sleepMillis(1000L);
                        World.getScreen().refresh();
                        return false;
                    }
                }
            }
            selectedUnit = null;
            return true;
        }
        return selectFromMenu();
    }
}

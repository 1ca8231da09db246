package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

public final class BotController extends BotBase {
    private byte[] slotTypes;
    private boolean[] slotUsed;
    private boolean[] slotFlags;
    private short[] slotIds;
    public static int state;
    private boolean[] slotFilled;
    private Message[] slotItems;
    private static Message pendingBook;
    private boolean slotsReady;
    private static boolean hasPending;
    private int stepIndex;
    private int[] slotLevels;
    private static int targetSlot;
    private static int startLevel;
    private static int currentLevel;
    private static int targetLevel;
    private static boolean waitingN;
    private static boolean waitingT;
    private static boolean waitingL;
    private static byte deathCount;
    private static int lastDay;
    private static boolean waitingM;
    private static int attemptCount;
    private static int attemptCountB;
    private static boolean hasError;
    private static boolean needsRetry;
    private static boolean waitingP;
    private static long lastActionTime;
    private static final Object lock;
    private static String[] emptyPair;
    private static boolean hasFinished;
    private ItemRecord calendarHandle;
    private static Message pendingItem;
    private static Message currentItem;
    private static boolean waitingO;
    private static byte botKind;
    private boolean active;
    private boolean stopRequested = false;
    public static ItemDef currentBook;
    private boolean paused = false;

    private static String[] prefixesF;
    private static String[] prefixesA;
    private static String[] keysTwo;
    private static String[] prefixesG;
    private static String[] stepsA;
    private static String[] stepsB;
    private static String[] progressMarkers;
    private static String[] progressLabels;
    private static String[] craftProgressLabels;
    private static String[] prefixesC;
    private static String[] dungeonProgressLabels;

    private static String timeZoneId;
    private static String storageClosedMarker;
    private static String emptyLabel;
    private static String labelSuffix;
    private static String labelMid;
    private static String msgStorageClosed;
    private static String msgStatusPrefix;
    private static String msgStatusSuffix;
    private static String bookLinePrefix;
    private static String progressLinePrefix;
    private static String msgNoBookFound;
    private static String msgBadStatus;
    private static String dungeonBookPrefix;
    private static String separatorTag;
    private static String dungeonProgressPrefix;
    private static String craftProgressPrefix;
    private static String endMarkerFirst;
    private static String endMarkerSecond;
    private static String capMarkerFirst;
    private static String capMarkerSecond;
    private static String completionMessage;
    private static String msgFinishRetry;
    private static String msgFinishDone;
    private static String msgRankTooHigh;
    private static String msgShopUnavailable;
    private static String msgTooPricey;
    private static String msgNotInShop;
    private static String msgTokenNotInShop;
    private static String msgNoHuntMap;
    private static String msgModeBlocked;
    private static String msgBagFull;
    private static String msgNameMissing;
    private static String msgStartPrefix;
    private static String msgRetryPrefix;
    private static String msgCyclePrefix;
    private static String msgNoFreeSlot;
    private static String msgRetryCount;
    private static String markerDone;
    private static String prefixTrimmed;
    private static String statusPrefix;
    private static String stateTag1;
    private static String stateTag2;
    private static String stateTag3;
    private static String stateTag4;
    private static String stateTag5;
    private static String prefixesFJoined;
    private static String prefixesAJoined;
    private static String keysTwoJoined;
    private static String prefixesGJoined;
    private static String stepsAJoined;
    private static String stepsBJoined;
    private static String progressMarkersJoined;
    private static String progressLabelsJoined;
    private static String craftProgressLabelsJoined;
    private static String prefixesCJoined;
    private static String dungeonProgressLabelsJoined;

    static {
        initStrings();
        state = -2;
        currentItem = null;
        pendingBook = null;
        pendingItem = null;
        hasPending = false;
        hasError = false;
        hasFinished = false;
        startLevel = 0;
        targetSlot = 0;
        botKind = 0;
        lock = new Object();
        waitingL = false;
        waitingM = false;
        waitingN = false;
        waitingO = false;
        waitingP = false;
        lastDay = -1;
        waitingT = false;
        lastActionTime = 0L;
        String separator = ";";
        emptyPair = new String[]{"", ""};
        prefixesF = AutoPlayer.split(prefixesFJoined, separator);
        prefixesA = AutoPlayer.split(prefixesAJoined, separator);
        keysTwo = AutoPlayer.split(keysTwoJoined, separator);
        prefixesG = AutoPlayer.split(prefixesGJoined, separator);
        stepsA = AutoPlayer.split(stepsAJoined, separator);
        stepsB = AutoPlayer.split(stepsBJoined, separator);
        progressMarkers = AutoPlayer.split(progressMarkersJoined, separator);
        progressLabels = AutoPlayer.split(progressLabelsJoined, separator);
        craftProgressLabels = AutoPlayer.split(craftProgressLabelsJoined, separator);
        prefixesC = AutoPlayer.split(prefixesCJoined, separator);
        dungeonProgressLabels = AutoPlayer.split(dungeonProgressLabelsJoined, separator);
    }

    public BotController() {
        stepIndex = -1;
        slotsReady = false;
        active = false;
    }

    private static void initStrings() {
        timeZoneId = decodeString(new byte[]{});
        storageClosedMarker = decodeString(new byte[]{});
        emptyLabel = decodeString(new byte[]{});
        labelSuffix = decodeString(new byte[]{});
        labelMid = decodeString(new byte[]{});
        msgStorageClosed = decodeString(new byte[]{26, 34, 111, -123, 62, 91, -94, -110, -84, -48, 37, 124, 64, -77, -11, -20,
                44, 7, 122, 10, -55, -49, 7, -52, -15, 99, -56, -11, -105, 57, -122, -127, -97, -72, -49, 101, -77, 122, 120, -88,
                118, 11, -71, 29, -2, 35, 109, -121, 126, 111, 88, 123, -77, 110, 84, -63, -46, -126, 87, 21, 56, -14, 10, -44,
                -39, -102, -76, 85, 116, -38, -84, 112, -86, -109, 88, 105, 39, -88, -116, -18, 47, 14, -3, -52, -50, -27, 121, 54,
                6, -38, 0, 41, -37, 76, 47, 13, -88, -2, 38, 53, 125, -54, 21, -76, 54, 55, 77, 51, -55, -68, -74, 14, 63, -94});
        msgStatusPrefix = decodeString(new byte[]{});
        msgStatusSuffix = decodeString(new byte[]{63, -88, -43, -23, -7, -102, -93, 5, 97, 83, -64, 13, 65, -63, 95, 32, 44, 7,
                114, 23, 0, 25, 70, -59, -42, -94, 26, 7, -32, -110, -68, -45, 42, -124, -107, 47, -68, 123, 121, -15, 52, 114, -121,
                -49, -74, 119, 110, -114, 54, 26, 75, -28, -12, 92, 47, -63, -27, -69, 93, 88, 52, -11, 8, -48, 9, 35, 117, -127, -2,
                53, 87, -54, -32, -53, -97});
        bookLinePrefix = decodeString(new byte[]{0, 106, -6, 84, 100, -58, 22, 21, -41, -8, -31, 46, -19, 66, -102, -45});
        progressLinePrefix = decodeString(new byte[]{0, 106, -7, -36, 92, -59, -93, 81, 90, 42, -83, -45, 13, -106, 95, 39, -38});
        msgNoBookFound = decodeString(new byte[]{});
        msgBadStatus = decodeString(new byte[]{});
        dungeonBookPrefix = decodeString(new byte[]{0, 106, -25, -70, 127, -119, -47, 81, 85, -110, -54, -7, 20, 66, -117, -46,
                -84, -12, 62, -59, 15, 74, 61, -100, 70, -116, -89});
        separatorTag = decodeString(new byte[]{});
        dungeonProgressPrefix = decodeString(new byte[]{0, 106, -25, -70, 127, -119, -47, 81, 85, -110, -54, -7, 20, 66, -2, -26});
        craftProgressPrefix = decodeString(new byte[]{0, 106, -22, -35, 54, 26, 108, -80, 96, 83, 16, 36, 103, -24, -50, 46, -106,
                -70, 58, -52});
        endMarkerFirst = decodeString(new byte[]{});
        endMarkerSecond = decodeString(new byte[]{});
        capMarkerFirst = decodeString(new byte[]{});
        capMarkerSecond = decodeString(new byte[]{});
        completionMessage = decodeString(new byte[]{103, 27, 106, -107, 43, 91, -94, 9, -75, -45, 30, 36, -92, -100, -105, 37, 44,
                7, 94, 16, -55, -31, 7, -52, -53, 95, -68, -12, -79, 17, -80, 44, -26, 9, 51, 110, -55, -5, 87, -82, 59, 73, -123, -36,
                -32, 83, -8, 59, 42, 26, 73, 123, 46, 5, 101, -63, -48, -69, 85, -51, -55, 21, 28, -116, 9, -23, -46, -40, 0, -125});
        msgFinishRetry = decodeString(new byte[]{});
        msgFinishDone = decodeString(new byte[]{});
        msgRankTooHigh = decodeString(new byte[]{});
        msgShopUnavailable = decodeString(new byte[]{});
        msgTooPricey = decodeString(new byte[]{});
        msgNotInShop = decodeString(new byte[]{});
        msgTokenNotInShop = decodeString(new byte[]{106, 34, -58, -59, -7, 96, -39, 0, 101, 43, 31, 124, -23, -102, -6, -112, -111,
                -13, -59, 10, 108, -100, 70, 69, 24, 99, -52, -12, -79, 59, 111, 52, -28, -114, -107, -18, 9, -18, -65, 98, 113});
        msgNoHuntMap = decodeString(new byte[]{});
        msgModeBlocked = decodeString(new byte[]{});
        msgBagFull = decodeString(new byte[]{});
        msgNameMissing = decodeString(new byte[]{103, -49, -118, -52, -7, -100, -34, 18, 106, 83, 32, 22, -92, -26, -88, -67, 66, -33,
                -59, 26, 2, -33, 70, 117, 14, -64, 0, -2, 29, -110, -69, 117, -31, -37, 78});
        msgStartPrefix = decodeString(new byte[]{119, 45, -64, 21, -42, -119, -48, 0, 22, 13, 54, 88, -14, 66, -122, 84});
        msgRetryPrefix = decodeString(new byte[]{});
        msgCyclePrefix = decodeString(new byte[]{});
        msgNoFreeSlot = decodeString(new byte[]{});
        msgRetryCount = decodeString(new byte[]{103, 27, 106, -107, 43, 91, -94, 9, -75, -45, 30, 36, -92, 124, 101, 0, -71, -70, -120,
                -25});
        markerDone = decodeString(new byte[]{0, 106, -19, -58, 92, -37, -40, 81, 106, 43, -61, -4, -22, -102, 95, 46, -105, -15, -124,
                98, 32, -42, 70, 119, -121, -56, 49, -80, 84, 74, -54, -77, -12, -54, 110, -76, -121, 80, 6, -15, 87, 78, -127, -126, 79,
                -94, 27, 109, -116, -89, 58, -91, -67, 125, -89, 43, 37, -61, 110, 84, 127, -77, 82, 55, 0, 42, -97, 20, 36, 30, -20,
                -106});
        prefixTrimmed = decodeString(new byte[]{});
        statusPrefix = decodeString(new byte[]{});
        stateTag1 = decodeString(new byte[]{});
        stateTag2 = decodeString(new byte[]{});
        stateTag3 = decodeString(new byte[]{});
        stateTag4 = decodeString(new byte[]{63, 101, 53, 39, 92, -35, -40, 8, 22, 16, -83, -46, 35, -110, 65, 124, -99, 0});
        stateTag5 = decodeString(new byte[]{});
        prefixesFJoined = decodeString(new byte[]{});
        prefixesAJoined = decodeString(new byte[]{0, 106, -22, -70, 108, 91, -94, 9, -41, -8, 3, 124, -22, -102, 24, -102, 80, -12, -59,
                25, 1, -84, -52, 126, 125, 99, -119, -84, 49, 83, -67, 44, -21, -119, 98, 56, -72, 0});
        keysTwoJoined = decodeString(new byte[]{});
        prefixesGJoined = decodeString(new byte[]{});
        stepsAJoined = decodeString(new byte[]{});
        stepsBJoined = decodeString(new byte[]{});
        progressMarkersJoined = decodeString(new byte[]{0, 106, -6, 84, 100, -58, 22, 21, -41, -8, -31, 46, -19, 105, 95, 105, -17,
                -19, 42, 8, 63, 66});
        progressLabelsJoined = decodeString(new byte[]{});
        craftProgressLabelsJoined = decodeString(new byte[]{0, 106, -22, -35, 54, 26, 108, -80, 96, 83, 16, 36, 103, -24, -50, 46, -106,
                -121, -59, -48, -55, -64, -113, 127, 70, -48});
        prefixesCJoined = decodeString(new byte[]{});
        dungeonProgressLabelsJoined = decodeString(new byte[]{});
    }

    private static int countSpecialItems() {
        Message[] bag = Player.getInstance().bag;
        Message item;
        int total = 0;
        for (int i = 0; i < bag.length; i++)
            if ((item = bag[i]) != null && item.def.kindCode == 26 && item.def.id <= 4)
                total += GameState.gemValues[item.def.id];
        return total;
    }

    private void refreshSnapshot() {
        if (Player.getInstance() == null || Player.getInstance().equipment == null) return;
        int day = getCalendar(botKind).get(5);
        if (slotsReady) {
            if (stepIndex == day) return;
            clearSnapshot();
        }
        snapshotInventory(day);
    }

    private void snapshotInventory(int day) {
        slotItems = new Message[16];
        slotIds = new short[16];
        slotTypes = new byte[16];
        slotFlags = new boolean[16];
        slotUsed = new boolean[16];
        slotLevels = new int[16];
        slotFilled = new boolean[16];
        Message[] equipment = Player.getInstance().equipment;
        for (int i = 0; i < 16; i++) {
            Message item;
            if ((item = equipment != null && i < equipment.length ? equipment[i] : null) != null && item.def != null) {
                slotItems[i] = item;
                slotIds[i] = item.def.id;
                slotTypes[i] = (byte) item.tier;
                slotFlags[i] = item.processed;
                slotUsed[i] = item.flagEc;
                slotLevels[i] = item.count;
                slotFilled[i] = true;
            } else {
                slotFilled[i] = false;
            }
        }
        stepIndex = day;
        slotsReady = true;
    }

    private void resetRun() {
        state = -2;
        pendingItem = null;
        currentItem = null;
        pendingBook = null;
        hasPending = false;
        hasError = false;
        hasFinished = false;
        needsRetry = false;
        stopRequested = false;
        paused = false;
        waitingT = false;
        lastActionTime = 0L;
        wakeWaiterN();
        wakeWaiterO();
        wakeWaiterM();
        wakeWaiterP();
        if (SettingsForm3.offsetValue <= 0)
            calendarHandle = Player.findRecord(0);
        else
            disabled = AnimClock.isNoZoneMap(SettingsForm3.offsetValue);
        botKind = 0;
        if (GameMidlet.locale != null && (GameMidlet.locale.equals(emptyPair[0]) || GameMidlet.locale.equals(emptyPair[1])))
            botKind = 1;
        if (lastDay == -1) {
            attemptCount = 0;
            attemptCountB = 0;
            deathCount = 0;
            lastDay = getCalendar(botKind).get(5);
            return;
        }
        int day;
        if ((day = getCalendar(botKind).get(5)) != lastDay) {
            attemptCount = 0;
            attemptCountB = 0;
            deathCount = 0;
            lastDay = day;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        resetRun();
        clearSnapshot();
    }

    private static boolean waitForPSignal() {
        waitingP = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 5000; waitingP && left > 0; left = t + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - t < 5000;
    }

    private static int findItemIndexById(short id) {
        for (int i = 0; i < Player.getInstance().bag.length; i++)
            if (Player.getInstance().bag[i] != null
                    && Player.getInstance().bag[i].def.id == id
                    && (Player.getInstance().bag[i].tier <= targetLevel || Player.getInstance().bag[i].tier <= SettingsForm3.repeatCount))
                return i;
        return -1;
    }

    private boolean tryUseRecipe() {
        int minRank;
        switch (SettingsForm3.kindIndex) {
            case 0:
                minRank = -1;
                break;
            case 1:
                minRank = 40;
                break;
            case 3:
                minRank = 60;
                break;
            case 4:
                minRank = 70;
                break;
            case 5:
                minRank = 0;
                break;
            default:
                minRank = 50;
        }
        if (minRank >= 0 && (minRank <= 0 || currentBook.rank < minRank)) {
            if (AnimClock.isVillage(AnimClock.currentMap)) {
                if (currentBook.kindCode == 1)
                    GameState.openMenu(0, 0, 0);
                else if (currentBook.kindCode == 8)
                    GameState.openMenu(1, 0, 4);
                else if (currentBook.kindCode == 6)
                    GameState.openMenu(1, 0, 3);
                else if (currentBook.kindCode == 4)
                    GameState.openMenu(1, 0, 2);
                else if (currentBook.kindCode == 2)
                    GameState.openMenu(1, 0, 1);
                else if (currentBook.kindCode == 0)
                    GameState.openMenu(1, 0, 0);
                else if (currentBook.kindCode == 9)
                    GameState.openMenu(2, 0, 3);
                else if (currentBook.kindCode == 7)
                    GameState.openMenu(2, 0, 2);
                else if (currentBook.kindCode == 5)
                    GameState.openMenu(2, 0, 1);
                else if (currentBook.kindCode == 3)
                    GameState.openMenu(2, 0, 0);
                if (!WaitGate.waitTenSeconds()) {
                    AutoPlayer.sendChatMessage(msgShopUnavailable + currentBook.label);
                    return true;
                }
                Message[] shopList;
                byte kind = currentBook.kindCode;
                int classType = Player.getInstance().classType;
                switch (kind) {
                    case 0:
                        if (classType == 1)
                            shopList = GameState.kind0ItemsClass1;
                        else
                            shopList = GameState.kind0Items;
                        break;
                    case 1:
                        shopList = GameState.kind1Items;
                        break;
                    case 2:
                        if (classType == 1)
                            shopList = GameState.kind2ItemsClass1;
                        else
                            shopList = GameState.kind2Items;
                        break;
                    case 3:
                        shopList = GameState.kind3Items;
                        break;
                    case 4:
                        if (classType == 1)
                            shopList = GameState.kind4ItemsClass1;
                        else
                            shopList = GameState.kind4Items;
                        break;
                    case 5:
                        shopList = GameState.kind5Items;
                        break;
                    case 6:
                        if (classType == 1)
                            shopList = GameState.kind6ItemsClass1;
                        else
                            shopList = GameState.kind6Items;
                        break;
                    case 7:
                        shopList = GameState.kind7Items;
                        break;
                    case 8:
                        if (classType == 1)
                            shopList = GameState.kind8ItemsClass1;
                        else
                            shopList = GameState.kind8Items;
                        break;
                    case 9:
                        shopList = GameState.kind9Items;
                        break;
                    default:
                        shopList = null;
                        break;
                }
                Message[] candidates = shopList;
                if (shopList == null) {
                    AutoPlayer.sendChatMessage(msgShopUnavailable + currentBook.label);
                    return true;
                }
                Message base = null;
                for (int i = 0; i < candidates.length; i++) {
                    if (candidates[i].def.id == currentBook.id) {
                        base = candidates[i];
                        break;
                    }
                }
                if (base != null) {
                    ServerRequests.getInstance().sendBytePairB(base.kind, base.slotF);
                    if (WaitGate.waitSevenSeconds() && base.slotJ > Player.getInstance().gold) {
                        AutoPlayer.sendChatMessage(msgTooPricey + base.def.label);
                        return true;
                    }
                    ServerRequests.getInstance().sendThreeByteE(base.kind, base.slotF, 1);
                    WaitGate.markAndWaitTwoSeconds();
                    return false;
                }
                AutoPlayer.sendChatMessage(msgNotInShop + currentBook.label);
                state = 0;
                needsRetry = true;
                return false;
            } else {
                attemptStep(SettingsForm3.sizeValue, -2, -1, -1);
                return false;
            }
        } else {
            AutoPlayer.sendChatMessage(msgRankTooHigh + currentBook.label);
            if (SettingsForm3.groupIndex != 0) {
                state = 0;
                needsRetry = true;
                return false;
            } else
                return true;
        }
    }

    public static void wakeWaiterN() {
        if (waitingN) {
            synchronized (lock) {
                waitingN = false;
                lock.notifyAll();
            }
        }
    }

    private boolean waitForSlot(int slot, int mode, Message movedItem) {
        for (int i = 0; i < 20; i++) {
            Message[] inv;
            Message current = (inv = Player.getInstance().equipment) != null && slot < inv.length ? inv[slot] : null;
            if (mode == 0 && current == null)
                return true;
            if (mode == 1) {
                if (current == movedItem)
                    return true;
                if (current != null && matchesSlot(slot, current))
                    return true;
            }
            SessionManager.sleepMillis(150);
        }
        return false;
    }

    private static int levelToSlots(byte rank) {
        if (rank > 0 && rank < 20)
            return 4;
        if (rank >= 20 && rank < 40)
            return 8;
        if (rank >= 40 && rank < 50)
            return 12;
        if (rank >= 50 && rank < 60)
            return 14;
        return 16;
    }

    private boolean tryIdleNotify() {
        if (hasPending && !paused && !AnimClock.isCity(AnimClock.currentMap) && !AnimClock.isVillage(AnimClock.currentMap)) {
            paused = true;
            BotBase.moveToSafeSpot();
            return true;
        }
        return false;
    }

    private static Calendar getCalendar(int kind) {
        Calendar calendar = Calendar.getInstance();
        if (kind == 0)
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return calendar;
    }

    private static boolean hasMarkerArg(String[] parts) {
        for (int i = 2; i < parts.length; i++)
            if (parts[i] != null && parts[i].trim().equals(markerDone))
                return true;
        return false;
    }

    private boolean finishTask(boolean waitFlag) {
        String missing;
        if (waitFlag)
            SessionManager.sleepMillis(3000);
        if ((missing = findWeakestPlayer()) != null) {
            if (storageClosedMarker.equals(missing))
                AutoPlayer.sendChatMessage(msgStorageClosed);
            else
                AutoPlayer.sendChatMessage(msgStatusPrefix + missing + msgStatusSuffix);
            AutoPlayer.currentScreen = null;
            WaitGate.resetWaits();
            return true;
        } else {
            clearSnapshot();
            if (super.linkedBot != null && !(super.linkedBot instanceof BotController)) {
                BotBase linked = super.linkedBot;
                boolean followMode = linked instanceof TargetedMoveAction && linked.followLeader && BotBase.hasPartyLeader()
                        && GameState.partyMembers.size() > 1 && linked.targetMap > 0;
                AutoPlayer.exitSubScreen();
                if (followMode) {
                    TargetedMoveAction move = (TargetedMoveAction) linked;
                    AutoPlayer.sendCoordinates(linked.targetMap, linked.targetZone, move.targetSpot);
                }
            } else {
                AutoPlayer.currentScreen = null;
                WaitGate.resetWaits();
            }
            return true;
        }
    }

    private static boolean isTypeOne(Message item) {
        if (item.def.kindCode == 1)
            return true;
        return false;
    }

    public static void wakeWaiterL() {
        if (waitingL) {
            synchronized (lock) {
                waitingL = false;
                lock.notifyAll();
            }
        }
    }

    private static Message findOwnedItem(int id) {
        ensureLoaded(2);
        Message[] storage;
        if ((storage = Player.getInstance().storage) == null)
            return null;
        for (int i = 0; i < storage.length; i++) {
            Message item;
            if ((item = storage[i]) != null && item.def.id == id)
                return item;
        }
        return null;
    }

    private String findWeakestPlayer() {
        if (!slotsReady || slotItems == null)
            return null;
        active = true;
        String details;
        try {
            String missingDetails;
            if (SettingsForm3.rangeShort > 0 && (AnimClock.isCity(SettingsForm3.rangeShort)
                    || AnimClock.isVillage(SettingsForm3.rangeShort))) {
                if (AnimClock.currentMap != SettingsForm3.rangeShort)
                    attemptStep(SettingsForm3.rangeShort, -2, -1, -1);
                GameState.openMenu(5, 1, 0);
                if (WaitGate.waitFiveSeconds())
                    SessionManager.sleepMillis(1000L);
            }
            if (!ensureLoaded(2))
                return storageClosedMarker;
            if ((details = describeFirstMissing()) != null)
                return details;
            for (int i = 0; i < 16; i++)
                if (!slotFilled[i] && !tryFillSlot(i)) {
                    missingDetails = emptyLabel + i + labelSuffix;
                    return missingDetails;
                }
            for (int i = 0; i < 16; i++)
                if (slotFilled[i] && !ensureItemLoaded(i)) {
                    missingDetails = describeSlot(i);
                    return missingDetails;
                }
            Message[] inv;
            for (int i = 0; i < 16; i++) {
                Message current = (inv = Player.getInstance().equipment) != null && i < inv.length ? inv[i] : null;
                if (slotFilled[i]) {
                    if (current == null || current != slotItems[i] && !matchesSlot(i, current)) {
                        String action = describeSlot(i);
                        return action;
                    }
                } else if (current != null) {
                    String action = emptyLabel + i + labelSuffix;
                    return action;
                }
            }
        } finally {
            active = false;
        }
        return null;
    }

    public static void onServerMessage(String text) {
        if (state >= 0) {
            if (!text.startsWith("-") && text.indexOf(prefixesF[(int) botKind]) == -1)
                return;
            currentBook = null;
            hasPending = false;
            state = -1;
            WaitGate.notifyIfTenSecondWait();
        } else {
            if (state == -2 && text.startsWith(prefixesA[(int) botKind])) {
                currentBook = null;
                state = -1;
                WaitGate.notifyIfTenSecondWait();
                return;
            }
            hasPending = false;
            if (AutoPlayer.currentScreen instanceof BotController)
                ((BotController) AutoPlayer.currentScreen).paused = false;
            String[] parts = AutoPlayer.split(text, "\n");
            if (parts[0].equals(keysTwo[(int) botKind]))
                state = 1;
            else if (parts[0].equals(prefixesG[(int) botKind]) && !SettingsForm3.optionZeroEnabled)
                state = 2;
            else if (parts[0].equals(stepsA[(int) botKind]) && !SettingsForm3.optionOneEnabled)
                state = 3;
            else if (parts[0].startsWith(prefixesC[(int) botKind]) && SettingsForm3.modeIndex != 0)
                state = 4;
            else if (parts[0].equals(stepsB[(int) botKind]) && !SettingsForm3.optionTwoEnabled)
                state = 5;
            else
                state = 0;
            if (state != 0) {
                if (state < 4) {
                    if (!parts[1].startsWith(bookLinePrefix) || !parts[2].startsWith(progressLinePrefix)) {
                        AutoPlayer.sendChatMessage(msgBadStatus);
                        hasError = true;
                    } else {
                        String uString = trimPath(parts[1].substring(10));
                        String lString = parts[2].substring(12).trim();
                        int slashIndex = lString.indexOf('/');
                        String sNum = lString.substring(0, slashIndex);
                        int spaceIdx = lString.indexOf(' ', slashIndex);
                        String rNum = spaceIdx > 0 ? lString.substring(slashIndex + 1, spaceIdx) : lString.substring(slashIndex + 1);
                        try {
                            int val3 = Integer.parseInt(sNum);
                            startLevel = val3;
                            currentLevel = val3;
                            val3 = Integer.parseInt(rNum);
                            targetLevel = val3;
                            targetSlot = val3;
                            currentBook = findBookByName(uString, (byte) Player.getInstance().classType);
                            if (currentBook == null)
                                throw new Exception(msgNoBookFound.concat(String.valueOf(uString)));
                            if (hasMarkerArg(parts))
                                hasPending = true;
                            else
                                needsRetry = false;
                        } catch (Exception e) {
                            AutoPlayer.sendChatMessage(msgBadStatus);
                            hasError = true;
                        }
                    }
                } else if (state == 4) {
                    if (parts[1].startsWith(dungeonBookPrefix)) {
                        String value1 = parts[1].substring(20);
                        int separatorIndex = value1.indexOf(separatorTag);
                        if (separatorIndex <= 0) {
                            AutoPlayer.sendChatMessage(msgBadStatus);
                            hasError = true;
                            return;
                        } else {
                            String bookName = value1.substring(0, separatorIndex);
                            String levelPart = value1.substring(separatorIndex + 9);
                            int slashIndex = levelPart.indexOf(47);
                            String currentText = levelPart.substring(0, slashIndex);
                            String targetText = levelPart.substring(slashIndex + 1).trim();
                            try {
                                int val = Integer.parseInt(currentText);
                                startLevel = val;
                                currentLevel = val;
                                val = Integer.parseInt(targetText);
                                targetLevel = val;
                                targetSlot = val;
                                currentBook = findBookByName(bookName, (byte) Player.getInstance().classType);
                                if (currentBook == null)
                                    throw new Exception(msgNoBookFound.concat(String.valueOf(bookName)));
                                if (hasMarkerArg(parts))
                                    hasPending = true;
                                else if (levelToSlots(currentBook.rank) < targetLevel)
                                    state = 0;
                            } catch (Exception e) {
                                AutoPlayer.sendChatMessage(msgBadStatus);
                                hasError = true;
                            }
                        }
                    } else if (parts[1].startsWith(bookLinePrefix) && parts.length > 2
                            && parts[2].startsWith(dungeonProgressPrefix)) {
                        String value2 = parts[1].substring(10);
                        value2 = trimPath(value2);
                        String levelText = parts[2].substring(11).trim();
                        int slashIndex = levelText.indexOf(47);
                        String currentText = levelText.substring(0, slashIndex);
                        int spaceIndex = levelText.indexOf(' ', slashIndex);
                        String targetText = spaceIndex > 0 ? levelText.substring(slashIndex + 1, spaceIndex) : levelText.substring(slashIndex + 1);
                        try {
                            int nv = Integer.parseInt(currentText);
                            startLevel = nv;
                            currentLevel = nv;
                            nv = Integer.parseInt(targetText);
                            targetLevel = nv;
                            targetSlot = nv;
                            currentBook = findBookByName(value2, (byte) Player.getInstance().classType);
                            if (currentBook == null)
                                throw new Exception(msgNoBookFound.concat(String.valueOf(value2)));
                            if (hasMarkerArg(parts))
                                hasPending = true;
                            else if (levelToSlots(currentBook.rank) < targetLevel)
                                state = 0;
                        } catch (Exception e) {
                            AutoPlayer.sendChatMessage(msgBadStatus);
                            hasError = true;
                        }
                    } else {
                        AutoPlayer.sendChatMessage(msgBadStatus);
                        hasError = true;
                    }
                } else if (state == 5) {
                    if (!parts[1].startsWith(bookLinePrefix) || !parts[2].startsWith(craftProgressPrefix)) {
                        AutoPlayer.sendChatMessage(msgBadStatus);
                        hasError = true;
                    } else {
                        String bookName = parts[1].substring(10);
                        bookName = trimPath(bookName);
                        String levelText = parts[2].substring(14).trim();
                        int slashIndex = levelText.indexOf(47);
                        String currentText = levelText.substring(0, slashIndex);
                        int spaceIndex = levelText.indexOf(' ', slashIndex);
                        String targetText = spaceIndex > 0 ? levelText.substring(slashIndex + 1, spaceIndex) : levelText.substring(slashIndex + 1);
                        try {
                            int nv2 = Integer.parseInt(currentText);
                            startLevel = nv2;
                            currentLevel = nv2;
                            nv2 = Integer.parseInt(targetText);
                            targetLevel = nv2;
                            targetSlot = nv2;
                            currentBook = findBookByName(bookName, (byte) Player.getInstance().classType);
                            if (currentBook == null)
                                throw new Exception(msgNoBookFound.concat(String.valueOf(bookName)));
                            if (hasMarkerArg(parts))
                                hasPending = true;
                            else {
                                AutoPlayer.screen.reset();
                            }
                        } catch (Exception e) {
                            AutoPlayer.sendChatMessage(msgBadStatus);
                            hasError = true;
                        }
                    }
                }
                if (currentBook != null && currentBook.rank > Player.getInstance().level)
                    state = 0;
            }
            WaitGate.notifyIfTenSecondWait();
        }
    }

    // Decodes an embedded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++)
            result[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        int checksum = 0;
        for (int i = 0; i < len; i++)
            checksum = (checksum * 31 + (result[i] & 255)) & 65535;
        int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isHealingType(Message item) {
        if (item.def.kindCode == 0 || item.def.kindCode == 2 || item.def.kindCode == 4
                || item.def.kindCode == 6 || item.def.kindCode == 8)
            return true;
        return false;
    }

    public final void requestStop() {
        stopRequested = true;
    }

    private void clearSnapshot() {
        slotItems = null;
        slotIds = null;
        slotTypes = null;
        slotFlags = null;
        slotUsed = null;
        slotLevels = null;
        slotFilled = null;
        slotsReady = false;
    }

    private boolean tryAcquireTarget() {
        pendingItem = Player.getInstance().equipment[currentBook.kindCode];
        if ((pendingBook = Player.findItemById(currentBook.id)) != null) {
            ServerRequests.getInstance().sendByteL(pendingBook.slotF);
            if (WaitGate.waitTwoSeconds())
                return false;
            pendingBook = null;
            return true;
        } else if ((currentItem = findOwnedItem(currentBook.id)) != null) {
            if (AutoPlayer.countEmptySlots() > 0) {
                GameState.openMenu(5, 0, 0);
                if (waitForDelay())
                    GameState.openMenu(5, 0, 0);
                if (waitForMoveSignal()) {
                    ServerRequests.getInstance().sendByteJ2(currentItem.slotF);
                    if (waitForMSignal()) {
                        Message found = Player.findItemById(currentItem.def.id);
                        int moveTargetSlot = found != null ? found.slotF : currentItem.slotF;
                        ServerRequests.getInstance().sendByteL(moveTargetSlot);
                        if (WaitGate.waitTwoSeconds()) {
                            SessionManager.sleepMillis(1000);
                            GameState.getInstance().closeDialogs();
                            return false;
                        }
                    }
                }
            }
            currentItem = null;
            return true;
        } else
            return tryUseRecipe();
    }

    public static boolean isActiveBot() {
        BotBase bot;
        if ((bot = AutoPlayer.currentScreen) instanceof BotController)
            return ((BotController) bot).active;
        return false;
    }

    private static String trimPath(String s) {
        if (s == null)
            return s;
        s = s.trim();
        if (s.startsWith(prefixTrimmed))
            s = s.substring(9);
        if (s.endsWith("."))
            s = s.substring(0, s.length() - 1);
        return s.trim();
    }

    private boolean isSlotSatisfied(int slot) {
        Message[] inv;
        Message current = (inv = Player.getInstance().equipment) != null && slot < inv.length ? inv[slot] : null;
        if (current == null)
            return false;
        if (current == slotItems[slot])
            return true;
        return matchesSlot(slot, current);
    }

    private String describeFirstMissing() {
        if (!ensureLoaded(2))
            return storageClosedMarker;
        for (int i = 0; i < 16; i++)
            if (slotFilled[i]
                    && !isSlotSatisfied(i)
                    && findItemInBag(i) == null
                    && findSpareItem(i) == null)
                return describeSlot(i);
        return null;
    }

    public static boolean waitForMoveSignal() {
        waitingO = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 5000; waitingO && left > 0; left = t + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - t < 5000;
    }

    @Override
    public final String toString() {
        String msg = statusPrefix + attemptCountB + "/" + attemptCount;
        if (state > 0 && state <= 5) {
            switch (state) {
                case 1:
                    msg = msg + stateTag1;
                    break;
                case 2:
                    msg = msg + stateTag2;
                    break;
                case 3:
                    msg = msg + stateTag3;
                    break;
                case 4:
                    msg = msg + stateTag4;
                    break;
                case 5:
                    msg = msg + stateTag5;
            }
            msg = msg + startLevel + "/" + targetSlot;
        }
        return msg;
    }

    public static void waitForSignalL() {
        waitingL = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 2000; waitingL && left > 0; left = t + 2000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static boolean waitForDelay() {
        waitingN = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 5000; waitingN && left > 0; left = t + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - t < 5000;
    }

    private boolean matchesSlot(int slot, Message item) {
        if (item == null || item.def == null)
            return false;
        if (item.def.id == slotIds[slot] && item.tier == (slotTypes[slot] & 255)
                && item.processed == slotFlags[slot] && item.flagEc == slotUsed[slot]
                && item.count == slotLevels[slot])
            return true;
        return false;
    }

    private boolean ensureItemLoaded(int slot) {
        if (isSlotSatisfied(slot))
            return true;
        Message item;
        if ((item = findItemInBag(slot)) != null) {
            ServerRequests.getInstance().sendByteL(item.slotF);
            WaitGate.waitTwoSeconds();
            return waitForSlot(slot, 1, item);
        } else if (!ensureLoaded(2))
            return false;
        else {
            Message spare;
            if ((spare = findSpareItem(slot)) == null)
                return false;
            else if (!cycleAttackTarget())
                return false;
            else {
                GameState.openMenu(5, 0, 0);
                if (waitForDelay())
                    GameState.openMenu(5, 0, 0);
                if (!waitForMoveSignal())
                    return false;
                int id = spare.slotF;
                ServerRequests.getInstance().sendByteJ2(id);
                waitForMSignal();
                if ((item = findItemInBag(slot)) == null)
                    return false;
                else {
                    ServerRequests.getInstance().sendByteL(item.slotF);
                    WaitGate.waitTwoSeconds();
                    return waitForSlot(slot, 1, item);
                }
            }
        }
    }

    private Message findItemInBag(int slot) {
        Message[] bag = Player.getInstance().bag;
        Message found = indexOfItem(slotItems[slot], bag);
        if (found != null)
            return found;
        return findMatchingItem(slot, bag);
    }

    private Message findSpareItem(int slot) {
        Message[] spares = Player.getInstance().storage;
        Message found = indexOfItem(slotItems[slot], spares);
        if (found != null)
            return found;
        return findMatchingItem(slot, spares);
    }

    private boolean consumeRequestFlag() {
        if (!stopRequested)
            return false;
        stopRequested = false;
        if (!AnimClock.isCity(AnimClock.currentMap) && !AnimClock.isVillage(AnimClock.currentMap)) {
            BotBase.moveToSafeSpot();
            return true;
        }
        return false;
    }

    @Override
    protected final void tick() {
        refreshSnapshot();
        if (waitingT && AnimClock.currentMap != SettingsForm3.offsetValue)
            waitingT = false;
        if (BotBase.isSelfDead()) {
            if (AnimClock.isVillage(AnimClock.currentMap) || AnimClock.isCity(AnimClock.currentMap)) {
                BotBase.processWaitState(false);
                return;
            } else if (Player.respawnPending) {
                BotBase.processWaitState(false);
                return;
            }
        } else {
            if (stopRequested && (AnimClock.isCity(AnimClock.currentMap) || AnimClock.isVillage(AnimClock.currentMap)))
                stopRequested = false;
            if (hasFinished) {
                if (SettingsForm3.maxLevel > 0 && deathCount < SettingsForm3.maxLevel) {
                    Message token;
                    if ((token = Player.findItemById(705)) != null) {
                        ServerRequests.getInstance().sendByteL(token.slotF);
                        if (waitForPSignal()) {
                            deathCount++;
                            resetRun();
                            needsRetry = true;
                        }
                        return;
                    }
                    if (Player.getInstance().tokenCount >= 5) {
                        if (!AnimClock.isVillage(AnimClock.currentMap) && !AnimClock.isCity(AnimClock.currentMap)) {
                            attemptStep(SettingsForm3.sizeValue, -2, -1, -1);
                            return;
                        }
                        GameState.openMenu(26, 0, 0);
                        WaitGate.waitTenSeconds();
                        int found = -1;
                        if (GameState.shopItems != null) {
                            for (int i = 0; i < GameState.shopItems.length; i++)
                                if (GameState.shopItems[i].def.id == 705) {
                                    found = i;
                                    break;
                                }
                        }
                        if (found >= 0) {
                            ServerRequests.getInstance().sendThreeByteE(GameState.shopItems[found].kind, GameState.shopItems[found].slotF, 1);
                            WaitGate.markAndWaitTwoSeconds();
                            GameState.getInstance().closeDialogs();
                            return;
                        }
                        AutoPlayer.sendChatMessage(msgTokenNotInShop);
                        hasError = true;
                    }
                }
                finishTask(false);
                return;
            }
            int day = getCalendar(botKind).get(5);
            if (day != lastDay) {
                attemptCount = 0;
                attemptCountB = 0;
                deathCount = 0;
                lastDay = day;
            }
            if (state > 0 && !hasPending && !hasError) {
                if (state < 4) {
                    if (Player.getInstance().equipment[currentBook.kindCode] != null
                            && Player.getInstance().equipment[currentBook.kindCode].def.id == currentBook.id) {
                        if (SettingsForm3.offsetValue <= 0) {
                            if (calendarHandle == null) {
                                GameState.openMenu(25, 1, 0);
                                WaitGate.waitBriefly();
                                calendarHandle = Player.findRecord(0);
                            }
                            if (calendarHandle != null) {
                                needsRetry = true;
                                SettingsForm3.offsetValue = calendarHandle.rows;
                                disabled = AnimClock.isNoZoneMap(SettingsForm3.offsetValue);
                            }
                        }
                        if (SettingsForm3.offsetValue <= 0) {
                            AutoPlayer.sendChatMessage(msgNoHuntMap);
                            hasError = true;
                            return;
                        }
                        if (AnimClock.currentMap == SettingsForm3.offsetValue) {
                            if (!disabled) {
                                if (SettingsForm3.thresholdValue >= 0 && AnimClock.currentZone != SettingsForm3.thresholdValue)
                                    switchZone(SettingsForm3.thresholdValue);
                                else if (SettingsForm3.thresholdValue < 0
                                        && System.currentTimeMillis() - lastActionTime > 30000L) {
                                    lastActionTime = System.currentTimeMillis();
                                    navigateToPage(AnimClock.currentZone);
                                    return;
                                }
                            }
                            if (currentLevel < targetLevel) {
                                if (!waitingT && !disabled && BotBase.hasPartyLeader() && GameState.partyMembers.size() > 1
                                        && (SettingsForm3.thresholdValue < 0 || AnimClock.currentZone == SettingsForm3.thresholdValue)) {
                                    int zone = SettingsForm3.thresholdValue >= 0 ? SettingsForm3.thresholdValue : (int) AnimClock.currentZone;
                                    AutoPlayer.sendCoordinates(SettingsForm3.offsetValue, zone, -1);
                                    waitingT = true;
                                }
                                if (SettingsForm3.selectIndex == 0)
                                    fightStep(-1, state == 2 ? 3 : (state == 3 ? 5 : 1));
                                else {
                                    if (!Player.autoTargetEnabled) Player.autoTargetEnabled = true;
                                    fightStep(-1, isThreatened(Player.targetX, Player.targetY, Player.targetZ));
                                }
                                collectLoot(-1);
                                return;
                            }
                            hasPending = true;
                            if (tryIdleNotify())
                                return;
                            attemptStep(SettingsForm3.sizeValue, -2, -1, -1);
                            return;
                        }
                        if (!needsRetry && SettingsForm3.rangeShort > 0 && (AnimClock.isCity(SettingsForm3.rangeShort)
                                || AnimClock.isVillage(SettingsForm3.rangeShort))) {
                            if (AnimClock.currentMap != SettingsForm3.rangeShort)
                                attemptStep(SettingsForm3.rangeShort, -2, -1, -1);
                            GameState.openMenu(5, 1, 0);
                            if (WaitGate.waitFiveSeconds()) {
                                needsRetry = true;
                                SessionManager.sleepMillis(1000);
                            }
                        }
                        attemptStep(SettingsForm3.offsetValue, SettingsForm3.thresholdValue, -1, -1);
                        return;
                    }
                    if (tryAcquireTarget()) {
                        hasError = true;
                        needsRetry = true;
                        return;
                    }
                } else {
                    if (state == 4) {
                        if (SettingsForm3.modeIndex == 1) {
                            AutoPlayer.sendChatMessage(msgModeBlocked + currentBook.label);
                            hasError = true;
                            return;
                        }
                        if (SettingsForm3.levelByte < targetLevel) {
                            state = 0;
                            return;
                        }
                        int bookSlot;
                        if ((bookSlot = findItemIndexById(currentBook.id)) < 0) {
                            if (trySpecialAction()) {
                                hasError = true;
                                needsRetry = true;
                                return;
                            }
                            if (state == 0)
                                return;
                        } else if (currentLevel < targetLevel) {
                            Player player = Player.getInstance();
                            Message targetItem = player.bag[bookSlot];
                            int typeLimit = 0;
                            int weightLimit = 0;
                            if (isHealingType(targetItem)) {
                                typeLimit = GameState.healingCapacity[targetItem.tier];
                                weightLimit = GameState.healingCost[targetItem.tier];
                            } else if (isWeaponType(targetItem)) {
                                typeLimit = GameState.weaponCapacity[targetItem.tier];
                                weightLimit = GameState.weaponCost[targetItem.tier];
                            } else if (isTypeOne(targetItem)) {
                                typeLimit = GameState.typeOneCapacity[targetItem.tier];
                                weightLimit = GameState.typeOneCost[targetItem.tier];
                            }
                            int maxStars = GameState.starThresholds[targetItem.tier];
                            float starsT;
                            if (((starsT = countSpecialItems() * 100 / typeLimit) >= maxStars * 0.9F
                                    || AutoPlayer.countEmptySlots() <= 2 && starsT > 0.0F) && weightLimit <= player.upgradeCurrency) {
                                if (Player.underAttack && !AnimClock.isCity(AnimClock.currentMap) && !AnimClock.isVillage(AnimClock.currentMap)) {
                                    BotBase.moveToSafeSpot();
                                    SessionManager.sleepMillis(500);
                                    return;
                                }
                                if (!AnimClock.isCity(AnimClock.currentMap)) {
                                    if (SettingsForm3.rangeShort > 0 && AnimClock.isCity(SettingsForm3.rangeShort)) {
                                        attemptStep(SettingsForm3.rangeShort, -2, -1, -1);
                                        return;
                                    }
                                    attemptStep(22, -2, -1, -1);
                                    return;
                                }
                                GameState.openMenu(6, 0, 0);
                                WaitGate.waitTwoSeconds();
                                GameState.upgradeTarget = targetItem;
                                GameState.upgradeMaterials = new Message[18];
                                int coinCount = 0;
                                int totalStars = 0;
                                float filled = 0.0F;
                                // Feed gems into the upgrade until the threshold is reached or the material list is full.
                                for (int i = 0; i < player.bag.length; i++) {
                                    Message token;
                                    if ((token = player.bag[i]) != null && token.def.kindCode == 26 && token.def.id <= 4) {
                                        GameState.materialIndex = i;
                                        GameState.upgradeMaterials[coinCount] = token;
                                        player.bag[i] = null;
                                        if ((filled = (totalStars += GameState.gemValues[token.def.id]) * 100 / typeLimit) >= maxStars * 0.9F
                                                || coinCount >= 17)
                                            break;
                                        coinCount++;
                                    }
                                }
                                if (filled > 0.0F) {
                                    SessionManager.sleepMillis(1000);
                                    ServerRequests.getInstance().sendUnitsWithFlag(GameState.upgradeTarget, GameState.upgradeMaterials, false);
                                    if (WaitGate.waitTwoSeconds())
                                        SessionManager.sleepMillis(1000);
                                }
                                GameState.upgradeTarget = null;
                                return;
                            }
                            if (GameState.hasOpenDialog()) {
                                GameState.getInstance().closeDialogs();
                                SessionManager.sleepMillis(1500);
                            }
                            if (AutoPlayer.countEmptySlots() <= 2) {
                                hasError = true;
                                AutoPlayer.sendChatMessage(msgBagFull);
                                return;
                            }
                            if (SettingsForm3.offsetValue <= 0) {
                                if (calendarHandle == null) {
                                    GameState.openMenu(25, 1, 0);
                                    WaitGate.waitBriefly();
                                    calendarHandle = Player.findRecord(0);
                                }
                                if (calendarHandle != null) {
                                    needsRetry = true;
                                    SettingsForm3.offsetValue = calendarHandle.rows;
                                    disabled = AnimClock.isNoZoneMap(SettingsForm3.offsetValue);
                                }
                            }
                            if (SettingsForm3.offsetValue <= 0) {
                                AutoPlayer.sendChatMessage(msgNoHuntMap);
                                hasError = true;
                                return;
                            }
                            if (AnimClock.currentMap == SettingsForm3.offsetValue) {
                                if (!disabled) {
                                    if (SettingsForm3.thresholdValue >= 0 && AnimClock.currentZone != SettingsForm3.thresholdValue)
                                        switchZone(SettingsForm3.thresholdValue);
                                    else if (SettingsForm3.thresholdValue < 0
                                            && System.currentTimeMillis() - lastActionTime > 30000L) {
                                        lastActionTime = System.currentTimeMillis();
                                        navigateToPage(AnimClock.currentZone);
                                        return;
                                    }
                                }
                                if (!waitingT && !disabled && BotBase.hasPartyLeader() && GameState.partyMembers.size() > 1
                                        && (SettingsForm3.thresholdValue < 0 || AnimClock.currentZone == SettingsForm3.thresholdValue)) {
                                    int zone = SettingsForm3.thresholdValue >= 0 ? SettingsForm3.thresholdValue : (int) AnimClock.currentZone;
                                    AutoPlayer.sendCoordinates(SettingsForm3.offsetValue, zone, -1);
                                    waitingT = true;
                                }
                                collectLoot(-1);
                                if (SettingsForm3.selectIndex == 0) {
                                    fightStep(-1, 1);
                                    return;
                                }
                                fightStep(-1, isThreatened(Player.targetX, Player.targetY, Player.targetZ));
                                return;
                            }
                            if (!needsRetry && SettingsForm3.rangeShort > 0 && (AnimClock.isCity(SettingsForm3.rangeShort)
                                    || AnimClock.isVillage(SettingsForm3.rangeShort))) {
                                if (AnimClock.currentMap != SettingsForm3.rangeShort)
                                    attemptStep(SettingsForm3.rangeShort, -2, -1, -1);
                                GameState.openMenu(5, 1, 0);
                                if (WaitGate.waitFiveSeconds()) {
                                    needsRetry = true;
                                    SessionManager.sleepMillis(1000);
                                }
                            }
                            attemptStep(SettingsForm3.offsetValue, SettingsForm3.thresholdValue, -1, -1);
                        }
                        return;
                    }
                    if (state == 5) {
                        if (SettingsForm3.nameText == null || SettingsForm3.nameText.length() == 0) {
                            AutoPlayer.sendChatMessage(msgNameMissing);
                            hasError = true;
                            return;
                        }
                        if (GameState.partyMembers.size() > 1
                                && ((Notice) GameState.partyMembers.firstElement()).text.equals(Player.getInstance().name)) {
                            ServerRequests.getInstance().sendRequestH();
                            SessionManager.sleepMillis(300);
                            return;
                        }
                        if (Player.getInstance().equipment[currentBook.kindCode] != null
                                && Player.getInstance().equipment[currentBook.kindCode].def.id == currentBook.id) {
                            if (currentLevel < targetLevel) {
                                AutoPlayer.screen.tick();
                                return;
                            }
                        } else if (tryAcquireTarget()) {
                            hasError = true;
                            return;
                        }
                    }
                }
            } else {
                if (!AnimClock.isVillage(AnimClock.currentMap)) {
                    if (consumeRequestFlag())
                        return;
                    if (AnimClock.currentMap != 111) {
                        if (AnimClock.currentMap == 129 || AnimClock.currentMap == 149) {
                            SessionManager.sleepMillis(1000);
                            BotBase.moveToSafeSpot();
                            return;
                        }
                        if (tryIdleNotify())
                            return;
                        attemptStep(SettingsForm3.sizeValue, -2, -1, -1);
                    }
                    return;
                }
                if (!needsRetry && SettingsForm3.rangeShort > 0 && (AnimClock.isCity(SettingsForm3.rangeShort)
                        || AnimClock.isVillage(SettingsForm3.rangeShort))) {
                    GameState.openMenu(5, 1, 0);
                    if (WaitGate.waitFiveSeconds()) {
                        needsRetry = true;
                        SessionManager.sleepMillis(1000);
                    }
                }
                if (state == -2) {
                    AutoPlayer.sendChatMessage(msgStartPrefix + (attemptCount + 1));
                    GameState.openMenu(2, 1, 6);
                    WaitGate.waitTenSeconds();
                    return;
                }
                if (state == -1) {
                    AutoPlayer.sendChatMessage(msgRetryPrefix + (attemptCount + 1));
                    GameState.openMenu(2, 1, 0);
                    WaitGate.waitTenSeconds();
                    return;
                }
                if (state == 0) {
                    AutoPlayer.sendChatMessage(msgCyclePrefix + (attemptCount + 1));
                    GameState.selectTab(2);
                    ServerRequests.getInstance().sendByteU(8);
                    WaitGate.waitTenSeconds();
                    state = -1;
                    attemptCount++;
                    return;
                }
                if (hasError || hasPending) {
                    if (currentItem != null) {
                        if (pendingItem != null) {
                            int pendingSlot = pendingItem.slotF;
                            ServerRequests.getInstance().sendByteL(pendingSlot);
                            if (WaitGate.waitTwoSeconds()) {
                                if (Player.getInstance().storage == null) {
                                    ServerRequests.getInstance().sendByteO(4);
                                    WaitGate.waitSevenSeconds();
                                }
                                if (AutoPlayer.countEmptySlots2() > 0) {
                                    GameState.openMenu(5, 0, 0);
                                    if (waitForDelay())
                                        GameState.openMenu(5, 0, 0);
                                    if (waitForMoveSignal()) {
                                        ServerRequests.getInstance().sendByteK(pendingSlot);
                                        waitForSignalL();
                                        GameState.getInstance().closeDialogs();
                                    }
                                }
                            }
                            pendingItem = null;
                        } else {
                            if (Player.getInstance().storage == null) {
                                ServerRequests.getInstance().sendByteO(4);
                                WaitGate.waitSevenSeconds();
                            }
                            if (AutoPlayer.countEmptySlots2() > 0) {
                                GameState.openMenu(5, 0, 0);
                                if (waitForDelay())
                                    GameState.openMenu(5, 0, 0);
                                if (waitForMoveSignal()) {
                                    ServerRequests.getInstance().sendByteK(currentItem.slotF);
                                    waitForSignalL();
                                    GameState.getInstance().closeDialogs();
                                }
                            }
                        }
                        currentItem = null;
                    } else if (pendingBook != null) {
                        if (pendingItem != null) {
                            ServerRequests.getInstance().sendByteL(pendingItem.slotF);
                            WaitGate.waitTwoSeconds();
                            pendingItem = null;
                        }
                        pendingBook = null;
                    }
                    if (hasPending) {
                        if (state == 4) {
                            GameState.getInstance().closeDialogs();
                            SessionManager.sleepMillis(1500);
                        }
                        if (AutoPlayer.countEmptySlots() <= 0) {
                            hasPending = false;
                            hasError = true;
                            AutoPlayer.sendChatMessage(msgNoFreeSlot);
                            return;
                        }
                        AutoPlayer.sendChatMessage(msgRetryCount + (attemptCount + 1));
                        GameState.openMenu(2, 1, 1);
                        WaitGate.waitTenSeconds();
                        attemptCount++;
                        attemptCountB++;
                        return;
                    }
                    finishTask(super.linkedBot != null && !(super.linkedBot instanceof BotController));
                    return;
                }
            }
        }
    }

    private static boolean ensureLoaded(int retries) {
        if (Player.getInstance().storage != null)
            return true;
        for (int i = 0; i < retries; i++) {
            ServerRequests.getInstance().sendByteO(4);
            WaitGate.waitSevenSeconds();
            if (Player.getInstance().storage != null)
                return true;
        }
        return false;
    }

    private static ItemDef findBookByName(String baseName, byte kind) {
        String prefix = baseName + " (";
        for (Enumeration e = ItemRegistry.table.entries.elements(); e.hasMoreElements(); ) {
            ItemDef def;
            if (((def = (ItemDef) e.nextElement()).label != null && (def.label.startsWith(prefix) || def.label.equals(baseName)) && (def.tierByte == 2 || def.tierByte == kind)))
                return def;
        }
        if (baseName.length() > 1) {
            String shortName = baseName.substring(0, baseName.length() - 1);
            String prefix2 = shortName + " (";
            for (Enumeration e = ItemRegistry.table.entries.elements(); e.hasMoreElements(); ) {
                ItemDef def;
                if (((def = (ItemDef) e.nextElement()).label != null && (def.label.startsWith(prefix2) || def.label.equals(shortName)) && (def.tierByte == 2 || def.tierByte == kind)))
                    return def;
            }
        }
        for (Enumeration e = ItemRegistry.table.entries.elements(); e.hasMoreElements(); ) {
            ItemDef def;
            if (((def = (ItemDef) e.nextElement()).label != null && def.label.startsWith(baseName)) && (def.tierByte == 2 || def.tierByte == kind))
                return def;
        }
        return null;
    }

    private static Message indexOfItem(Message target, Message[] list) {
        if (target != null && list != null) {
            for (int i = 0; i < list.length; i++)
                if (list[i] == target)
                    return list[i];
            return null;
        } else
            return null;
    }

    private static boolean isWeaponType(Message item) {
        if (item.def.kindCode == 3 || item.def.kindCode == 5 || item.def.kindCode == 7 || item.def.kindCode == 9)
            return true;
        return false;
    }

    private String describeSlot(int slot) {
        return slotItems != null && slotItems[slot] != null && slotItems[slot].def != null
                && slotItems[slot].def.label != null
                ? slotItems[slot].def.label
                : emptyLabel + slot + labelMid + (slotIds == null ? 0 : slotIds[slot])
                        + " +" + (slotTypes == null ? 0 : (slotTypes[slot] & 255)) + ")";
    }

    private boolean trySpecialAction() {
        if ((currentItem = findOwnedItem(currentBook.id)) != null) {
            if (currentItem.tier > targetLevel && currentItem.tier > SettingsForm3.repeatCount) {
                currentItem = null;
                return tryUseRecipe();
            } else {
                if (AutoPlayer.countEmptySlots() > 0) {
                    GameState.openMenu(5, 0, 0);
                    if (waitForDelay())
                        GameState.openMenu(5, 0, 0);
                    if (waitForMoveSignal()) {
                        ServerRequests.getInstance().sendByteJ2(currentItem.slotF);
                        if (waitForMSignal()) {
                            SessionManager.sleepMillis(1000);
                            GameState.getInstance().closeDialogs();
                            return false;
                        }
                    }
                }
                currentItem = null;
                return true;
            }
        } else
            return tryUseRecipe();
    }

    private boolean tryFillSlot(int slot) {
        Message[] inv;
        if ((inv = Player.getInstance().equipment) != null && slot < inv.length && inv[slot] != null) {
            if (!cycleAttackTarget())
                return false;
            else {
                ServerRequests.getInstance().sendStatusByte(slot);
                return waitForSlot(slot, 0, null);
            }
        } else
            return true;
    }

    private Message findMatchingItem(int slot, Message[] list) {
        if (list == null) return null;
        for (int i = 0; i < list.length; i++)
            if (matchesSlot(slot, list[i]))
                return list[i];
        return null;
    }

    private boolean cycleAttackTarget() {
        if (AutoPlayer.countEmptySlots() > 0)
            return true;
        else if (Player.getInstance().storage == null) {
            ServerRequests.getInstance().sendByteO(4);
            WaitGate.waitSevenSeconds();
        }
        if (Player.getInstance().storage == null)
            return false;
        GameState.openMenu(5, 0, 0);
        if (waitForDelay()) GameState.openMenu(5, 0, 0);
        if (!waitForMoveSignal()) return false;
        Message[] bag = Player.getInstance().bag;
        if (bag == null)
            return false;
        for (int i = 0; i < bag.length; i++) {
            Message item;
            if ((item = bag[i]) == null || item.def == null)
                continue;
            if (currentBook != null && item.def.id == currentBook.id)
                continue;
            boolean belongsToEntry = false;
            if (slotItems != null)
                for (int j = 0; j < 16; j++)
                    if (slotFilled[j] && (item == slotItems[j] || matchesSlot(j, item))) {
                        belongsToEntry = true;
                        break;
                    }
            if (!belongsToEntry) {
                ServerRequests.getInstance().sendByteK(item.slotF);
                waitForSignalL();
                if (AutoPlayer.countEmptySlots() > 0)
                    return true;
            }
        }
        if (AutoPlayer.countEmptySlots() > 0)
            return true;
        else
            return false;
    }

    private static boolean waitForMSignal() {
        waitingM = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 5000; waitingM && left > 0; left = t + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - t < 5000;
    }

    public static boolean handleProgressMessage(String text) {
        if (text == null)
            return false;
        boolean endReached = text.indexOf(endMarkerFirst) >= 0 && text.indexOf(endMarkerSecond) >= 0;
        boolean capReached = text.indexOf(capMarkerFirst) >= 0 && text.indexOf(capMarkerSecond) >= 0;
        if (!endReached) {
            if (capReached) {
                hasFinished = true;
                deathCount = SettingsForm3.maxLevel;
                return true;
            }
            if (text.equals(completionMessage)) {
                currentLevel = targetLevel;
                startLevel = targetSlot;
                if (state >= 4)
                    hasPending = true;
                if (state <= 4)
                    needsRetry = false;
                return true;
            }
            if (text.indexOf(progressMarkers[botKind]) != -1) {
                if (state < 4) {
                    int labelIndex = text.indexOf(progressLabels[botKind]);
                    int slashIndex = text.indexOf(47);
                    String number;
                    if (botKind != 0)
                        number = text.substring(labelIndex + 7, slashIndex);
                    else
                        number = text.substring(labelIndex + 10, slashIndex);
                    try {
                        currentLevel = startLevel = Integer.parseInt(number);
                    } catch (NumberFormatException ignored) {
                    }
                } else if (state == 5) {
                    int labelIndex = text.indexOf(craftProgressLabels[botKind]);
                    int slashIndex = text.indexOf(47);
                    String number;
                    if (botKind != 0)
                        number = text.substring(labelIndex + 6, slashIndex);
                    else
                        number = text.substring(labelIndex + 14, slashIndex);
                    try {
                        currentLevel = startLevel = Integer.parseInt(number);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else if (text.indexOf(prefixesC[botKind]) != -1 && state == 4) {
                int labelIndex = text.indexOf(dungeonProgressLabels[botKind]);
                int slashIndex = text.indexOf(47);
                String number;
                if (botKind != 0)
                    number = text.substring(labelIndex + 9, slashIndex);
                else
                    number = text.substring(labelIndex + 8, slashIndex);
                try {
                    int level = Integer.parseInt(number);
                    startLevel = level;
                    currentLevel = level;
                    if (level >= targetLevel)
                        hasPending = true;
                } catch (NumberFormatException ignored) {
                }
            }
            return true;
        }
        hasFinished = true;
        if (SettingsForm3.maxLevel > 0 && deathCount < SettingsForm3.maxLevel)
            AutoPlayer.sendChatMessage(msgFinishRetry);
        else
            AutoPlayer.sendChatMessage(msgFinishDone);
        return true;
    }

    public static void wakeWaiterP() {
        if (waitingP) {
            synchronized (lock) {
                waitingP = false;
                lock.notifyAll();
            }
        }
    }

    public static void wakeWaiterM() {
        if (waitingM) {
            synchronized (lock) {
                waitingM = false;
                lock.notifyAll();
            }
        }
    }

    public static void wakeWaiterO() {
        if (waitingO) {
            synchronized (lock) {
                waitingO = false;
                lock.notifyAll();
            }
        }
    }
}

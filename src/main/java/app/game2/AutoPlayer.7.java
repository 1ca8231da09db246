/*
 * Automates a game client's player by merging same-tier inventory items, consuming booster and
 * recovery items, choosing a travel task, deciding when the running task should restart, and
 * loading or storing settings through RMS records. Almost all state is held in static fields
 * shared by every method, such as currentScreen, autoLevel, mode, mergeActive and the restart
 * timers, so all callers act on one global session. Merging sends MessageSender requests and waits
 * a fixed time after each before the local item array is used again. updateRestartState and
 * isMergeStillActive read the same inventory and equipment to decide whether to call Task.restart
 * or end merging. The id lists blockIds and blockedIds use -1 as the free marker, which addId,
 * containsId and the compact methods depend on.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Automation engine: inventory merging, unit checks, recovery items,
 * travel and persisted settings.
 */
public class AutoPlayer implements Runnable {
    private static ActionHandler actionHandler;
    public static TargetTask targetTask;
    /**
     * Cleared to 0 together with lowSlotsSince whenever updateRestartState finds nothing to wait
     * for.
     */
    private static long idleStart;
    /**
     * Set by loadSettings and kept to 0 or 1 there; any other stored byte becomes 0.
     */
    public static int retryCount;
    public static int autoLevel;
    private static long lastCheckTime;
    public static EventScreen eventScreen;
    private static boolean fieldTaskActive;
    /**
     * Time of the last threat-score change; isMergeStillActive ends merging 30 s after it and
     * formatMergeStatus shows the seconds since it.
     */
    static long mergeStartTime;
    public static boolean autoConnect;
    public static int stepCount;
    public static boolean showHints;
    private static String modeKey;
    private static String zoneSuffix;
    private static String modePrefix;
    /**
     * Entries of -1 are free; compactBlockedIds moves positive ids into earlier free entries.
     */
    public static short[] blockedIds;
    public static ZoneTask zoneTask;
    public static boolean debugMode;
    private static Thread workerThread;
    static boolean mergeActive;
    private static String modeOffText;
    /**
     * Entries below 0 count as free for addId, which grows the array by 10 when none is left;
     * compactIds fills only entries equal to -1.
     */
    public static short[] blockIds;
    public static boolean flagV;
    public static String playerName;
    private static String zonePrefix;
    private static String emptySaveKey;
    public static int[] pathCache;
    public static Task currentScreen;
    private static String modeFlagKey;
    private static String elapsedSeparator;
    /**
     * Units that have been issued a command; addPending adds a unit only when it is not already
     * present.
     */
    private static SyncVector activeSprites;
    public static int mergeCount;
    private static String saveKey;
    /**
     * Filled by parseNumbers, with -1 for each token that fails to parse.
     */
    public static int[] activeLevels;
    private static String lowSlotsMessage;
    public static boolean flagEnabled;
    private static String fieldStopMessage;
    private static long lastSaveTime;
    /**
     * Last value from computeThreatScore; a different new value counts as merge progress.
     */
    private static int lastThreatScore;
    private static String movePrefix;
    /**
     * setMode sets this true for every mode above 0 and false for mode 0.
     */
    public static volatile boolean paused;
    private static int tickCounter;
    /**
     * Kept in 0..3 by setMode; clampDelay, isBasicMode and isLimitedMode compare against it.
     */
    public static volatile int mode;
    /**
     * Limits Task.restart to one call per low-slot episode; only the reset paths in
     * updateRestartState clear it.
     */
    private static boolean restartIssued;
    public static long elapsedRunTime;
    public static String statusLine;
    private static FieldTask fieldTask;
    /**
     * 0 means no timer is running; otherwise the time since which 2 to 5 slots were free while
     * work was pending.
     */
    private static long lowSlotsSince;
    public static HomeTask homeTask;
    public static SyncVector accountNames;
    public static boolean animationsOn;
    public static int flagOption;
    /**
     * Time of the last HP quick-item use; autoUseRecovery allows at most one use per 500 ms.
     */
    private static long lastAlarmTime;

    /**
     * Uses a booster item if enabled, merges groups of four or more items of
     * the same tier and optionally moves items of the top tier into the bag.
     */
    private static void mergeInventory(int tierCount, boolean depositExtras) {
        int freeSlots = countFreeSlots();
        boolean boostOn = AutoConfig.isBoostOn(AutoConfig.modeFlags);
        Player player = Player.getInstance();
        // Nothing happens unless at least one slot is free and the player level is above 9.
        if (freeSlots > 0 && player.level > 9) {
            int mergeable = 0;
            // A tier is mergeable once its items reach four, counting a stack's quantity, so a
            // stack of 3 plus one single item gives 4.
            for (int tier = 0; tier < tierCount; tier++) {
                int count = 0;
                for (int slot = 0; slot < player.items.length; slot++) {
                    Unit unit;
                    if ((unit = player.items[slot]) != null && unit.type.id == tier) {
                        if (unit.type.stackable) {
                            count += unit.quantity;
                        } else {
                            count++;
                        }
                    }
                }
                if (count >= 4) {
                    mergeable = 1;
                    break;
                }
            }
            if (mergeable != 0) {
                // The booster is the first type-37 item, else the first type-35 item; if neither
                // exists, menu 4 and menu action 9, 6, 1 are sent and the items are scanned again
                // for type 35.
                if (boostOn) {
                    Unit booster = null;
                    for (int slot = 0; slot < player.items.length; slot++) {
                        Unit unit;
                        if ((unit = player.items[slot]) != null && unit.type.id == 37) {
                            booster = unit;
                            break;
                        }
                    }
                    if (booster == null) {
                        for (int slot = 0; slot < player.items.length; slot++) {
                            Unit unit;
                            if ((unit = player.items[slot]) != null && unit.type.id == 35) {
                                booster = unit;
                                break;
                            }
                        }
                    }
                    if (booster == null) {
                        World.openMenu(4, 0, 0);
                        MessageSender.getInstance().sendMenuAction(9, 6, 1);
                        ScreenWait.waitForDialog();
                        Delay.pause(100L);
                        for (int slot = 0; slot < player.items.length; slot++) {
                            Unit unit;
                            if ((unit = player.items[slot]) != null && unit.type.id == 35) {
                                booster = unit;
                                break;
                            }
                        }
                    }
                    if (booster != null) {
                        // The booster is used by slot index with argument 5, then a 2 s wait lets
                        // the reply arrive before merging starts.
                        MessageSender.getInstance().useItem(booster.slotIndex, 5);
                        ThreadGate.waitForMillis(2000L);
                    }
                }
                if (AutoConfig.isMergeOn(AutoConfig.modeFlags)) {
                    World.openMenu(6, 1, 1);
                    ScreenWait.waitForMenu();
                    Vector group = new Vector<>();
                    tiers: for (int tier = 0; tier < tierCount; tier++) {
                        // One vector is reused for every tier, so it is emptied before each tier
                        // is collected.
                        group.removeAllElements();
                        for (int slot = 0; slot < player.items.length; slot++) {
                            Unit unit;
                            if ((unit = player.items[slot]) != null && unit.type.id == tier) {
                                group.addElement(unit);
                            }
                        }
                        while (group.size() >= 4) {
                            // batch grows by a factor of 4 per reachable tier, up to 16
                            int batch = 1;
                            int step = tier;
                            // batch is multiplied by 4 while the step tier's threshold is within
                            // the player's power, the group holds at least four times batch, and
                            // batch is below 16, so it ends as 1, 4 or 16. Example: 10 units with
                            // both thresholds met go 1 to 4, then stop because 16 exceeds 10; 20
                            // units reach 16.
                            for (; step < tierCount && World.thresholds[step] <= player.power && batch << 2 <= group.size() && batch < 16; batch <<= 2, step++) {}
                            if (batch == 1) {
                                // batch 1 means even one merge step is beyond the player's power,
                                // and the labelled break ends the scan of all higher tiers too,
                                // not just this one.
                                break tiers;
                            }
                            // A fresh 24-entry array is filled from index 0; the picked units are
                            // cleared from the local items so later passes of this loop cannot
                            // pick them again.
                            World.selectedUnits = new Unit[24];
                            for (int pick = 0; pick < batch; pick++) {
                                Unit unit = (Unit) group.elementAt(0);
                                World.selectedUnits[pick] = unit;
                                player.items[unit.slotIndex] = null;
                                group.removeElementAt(0);
                            }
                            MessageSender.getInstance().sendMerge(World.selectedUnits);
                            ThreadGate.waitForMillis(2000L);
                            // If the first entry is still set after the wait, it is written back
                            // into its own inventory slot; the other picks stay cleared.
                            if (World.selectedUnits[0] != null) {
                                player.items[World.selectedUnits[0].slotIndex] = World.selectedUnits[0];
                            }
                        }
                    }
                    MenuHelper.closeAll();
                    // Items whose type id equals tierCount, one above the last merged tier, are
                    // stored one by one until the bag's empty slots run out; the bag is requested
                    // first when it is missing because countEmptySlots reads it.
                    if (depositExtras) {
                        if (Player.getInstance().bag == null) {
                            MessageSender.getInstance().openPanel(4);
                            ScreenWait.waitForBag();
                        }
                        int emptyBagSlots;
                        if ((emptyBagSlots = countEmptySlots()) > 0) {
                            World.openMenu(5, 0, 0);
                            ScreenWait.waitForMenu();
                            World.openMenu(5, 0, 0);
                            ScreenWait.waitForMenu();
                            for (int slot = 0; slot < player.items.length; slot++) {
                                Unit unit;
                                if ((unit = player.items[slot]) != null && unit.type.id == tierCount) {
                                    MessageSender.getInstance().storeItem(unit.slotIndex);
                                    ThreadGate.waitForMillis(2000L);
                                    emptyBagSlots--;
                                }
                                // Checked after every slot so no store request is sent once the
                                // counted empty bag slots reach 0.
                                if (emptyBagSlots <= 0) {
                                    break;
                                }
                            }
                            MenuHelper.closeAll();
                        }
                    }
                    MessageSender.getInstance().closeMenu();
                    ScreenWait.waitForMenu();
                    if (boostOn) {
                        // When the booster option is on, the running task is restarted after
                        // merging.
                        Task.restart();
                    }
                    return;
                }
            }
            // Reached when no tier has four items, or when merging is off after a booster may
            // already have been used.
            return;
        }
    }

    /**
     * Starts the task that returns home or moves to the current zone,
     * optionally announcing it in chat.
     */
    public static void startTravel(boolean announce) {
        // Three outcomes: the home task, the zone task reset for home when zone 157 is current and
        // auto-return is on, or a new move task toward a positive zone other than 157.
        if (shouldReturnHome()) {
            homeTask.reset();
            pushScreen(homeTask);
            if (announce && Task.canAnnounce()) {
                MessageSender.getInstance().sendChatMessage(NavState.describe());
                Delay.pause(150L);
                // The two chat messages are sent 150 ms apart.
                MessageSender.getInstance().sendChatMessage(new StringBuilder(zonePrefix).append(ZoneTask.zoneName()).toString());
                return;
            }
        } else {
            if (NavState.autoReturn && ZoneTask.currentZoneId() == 157) {
                zoneTask.resetForHome();
                pushScreen(zoneTask);
                return;
            }
            int zoneId;
            if ((zoneId = ZoneTask.currentZoneId()) > 0 && zoneId != 157) {
                MoveTask moveTask = new MoveTask();
                Task task = moveTask;
                // The target uses -1 and -2 around the zone id, and the travel mode comes from
                // NavState.returnMode.
                moveTask.setTarget(-1, zoneId, -2);
                task.travelMode = NavState.returnMode;
                pushScreen(task);
                if (announce && Task.canAnnounce()) {
                    MessageSender.getInstance().sendChatMessage(new StringBuilder(movePrefix).append(zoneId).append(zoneSuffix).toString());
                }
                return;
            }
            // Fallback for a zone id of 0 or below, or zone 157 without auto-return.
            zoneTask.reset();
            pushScreen(zoneTask);
        }
    }

    /**
     * A unit is ready when it is valid, not paused, at least 5 s old,
     * loaded, inactive and at cap 5.
     */
    private static boolean isUnitReady(Unit unit) {
        if (!isValidUnit(unit)) {
            return false;
        }
        // Paused units and units under 5000 ms old are rejected before any info request is sent.
        if (!unit.paused && System.currentTimeMillis() - unit.createdAt >= 5000L) {
            // This may send an info request; it returns false until the unit's details have
            // arrived.
            if (!ensureUnitLoaded(unit)) {
                return false;
            }
            if (!unit.active && unit.cap == 5) {
                return true;
            }
            return false;
        }
        return false;
    }

    /** Builds the merge counter text, with the elapsed seconds while merging. */
    private static String formatMergeStatus() {
        // Example: mergeCount 3 while merging for 12 s gives "+3", then elapsedSeparator, then
        // "12s".
        String status = new StringBuilder("+").append(mergeCount).toString();
        if (mergeActive) {
            long seconds = (System.currentTimeMillis() - mergeStartTime) / 1000L;
            status = status + elapsedSeparator + seconds + "s";
        }
        return status;
    }

    /**
     * Hydrates the player name, animation toggle and retry setting from RMS.
     */
    public static void loadSettings() {
        /* name + animation + retry setting */
        try {
            // The record holds a boolean, an unsigned byte and a UTF string, in that order; a null
            // or empty record leaves all three fields unchanged.
            byte[] bData = RMS.readRecord(saveKey);

            if (bData != null && bData.length > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bData));
                animationsOn = dis.readBoolean();
                // Masking reads the byte as 0..255 before the range check.
                retryCount = dis.readByte() & 0xFF;
                if (retryCount != 0 && retryCount != 1) retryCount = 0;  // only 0 and 1 are valid
                playerName = dis.readUTF();
                if (playerName == null) playerName = "";
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns whether the unit's details are loaded; otherwise requests
     * them from the server at most once every 5 s.
     */
    private static boolean ensureUnitLoaded(Unit unit) {
        if (unit == null) {
            return false;
        }
        if (unit.loaded) {
            return true;
        }
        // Throttles requests to one per 5000 ms per unit, using the unit's own timestamp.
        if (System.currentTimeMillis() - unit.lastInfoRequest > 5000L) {
            unit.lastInfoRequest = System.currentTimeMillis();
            MessageSender.getInstance().requestUnitInfo(unit.ownerId, unit.slotIndex);
            // The reply is not awaited here, so the result shows only what was already set when
            // the request was sent.
            return unit.loaded;
        }
        return false;
    }

    /**
     * Uses the quick recovery items when HP or MP fall below their
     * configured percentages.
     */
    static void autoUseRecovery() {
        // Nothing is used in player states 14 or 5, or when mp is 0 or less.
        if (Player.getInstance().state != 14 && Player.getInstance().state != 5 && Player.getInstance().mp > 0) {
            // The threshold is computed in integers: maxHp 800 with healThreshold 30 gives 240, so
            // hp 239 uses quick item 17.
            if (Player.autoHp && System.currentTimeMillis() - lastAlarmTime > 500L && Player.getInstance().hp < Player.getInstance().maxHp * Player.healThreshold / 100) {
                Player.getInstance().useQuickItem(17);
                lastAlarmTime = System.currentTimeMillis();
            }
            // MP recovery runs at most once per 2 s, measured from the player's own
            // lastRecoverTime.
            if (Player.autoMp && System.currentTimeMillis() - Player.getInstance().lastRecoverTime > 2000L && Player.getInstance().mp < Player.getInstance().maxMp * Player.mpThreshold / 100) {
                int alreadyRecent = 0;
                int timestamp = (int) (System.currentTimeMillis() / 1000L);
                for (int i = 0; i < Player.getInstance().effects.size(); i++) {
                    ScheduledEffect effect;
                    // A type-21 effect with at least 2 s left, delay minus the seconds since x,
                    // blocks the item; delay 10 started 7 s ago leaves 3, so no item is used.
                    if ((effect = (ScheduledEffect) Player.getInstance().effects.elementAt(i)).template.typeCode == 21 && effect.delay - (timestamp - effect.x) >= 2) {
                        alreadyRecent = 1;
                        break;
                    }
                }
                if (alreadyRecent == 0) {
                    Player.getInstance().useQuickItem(16);
                    Player.getInstance().lastRecoverTime = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    /**
     * Floors intervals to 120 ms in modes 2 and above.
     */
    public static long clampDelay(long delay) {
        // Example: in mode 2 a 50 ms delay becomes 120 ms; in mode 1 it stays 50 ms.
        if (mode >= 2) {
            return Math.max(delay, 120L);
        }
        return delay;
    }

    /** Counts the empty slots of the player's bag. */
    public static int countEmptySlots() {
        // The bag must already be loaded; mergeInventory requests it before calling this.
        Unit[] bag = Player.getInstance().bag;
        int count = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sum of equipped unit levels plus 1000 per category-26 item, used to
     * detect whether merging still makes progress.
     */
    private static int computeThreatScore() {
        // Example: equipped levels 3 and 5 plus two category-26 items give 8 + 2000 = 2008; only
        // changes in this value matter to isMergeStillActive.
        Player p;
        if ((p = Player.getInstance()) != null && p.equipment != null && p.items != null) {
            int levelSum = 0;
            for (int i = 0; i < p.equipment.length; i++) {
                Unit eq;
                if ((eq = p.equipment[i]) != null) {
                    levelSum += eq.level;
                }
            }
            int crystals = 0;
            for (int i = 0; i < p.items.length; i++) {
                Unit it;
                if ((it = p.items[i]) != null && it.type != null && it.type.category == 26) {
                    crystals += it.type.stackable ? it.quantity : 1;
                }
            }
            return levelSum + crystals * 1000;
        }
        // 0 is returned when the player or either array is missing.
        return 0;
    }

    /**
     * Decides whether the running task should be restarted, based on the
     * free inventory slots and on pending unit work.
     */
    private static void updateRestartState(boolean flag) {
        // Below autoLevel 2, while busy, or with a combat or zone task current, the whole restart
        // state is cleared.
        if (autoLevel < 2) {
            restartIssued = false;
            idleStart = 0L;
            lowSlotsSince = 0L;
            return;
        }
        if (isBusy()) {
            restartIssued = false;
            idleStart = 0L;
            lowSlotsSince = 0L;
            return;
        }
        if (currentScreen instanceof AutoCombatTask) {
            restartIssued = false;
            idleStart = 0L;
            lowSlotsSince = 0L;
            return;
        }
        if (currentScreen instanceof ZoneTask) {
            restartIssued = false;
            idleStart = 0L;
            lowSlotsSince = 0L;
            return;
        }
        // At autoLevel 3 only a current move task is checked; otherwise the state is left
        // untouched.
        if (autoLevel == 3 && !(currentScreen instanceof MoveTask)) {
            return;
        }
        if (Player.getInstance() != null && Player.getInstance().mp > 0) {
            // When merge, boost or collect is on, this branch never restarts; it only clears the
            // state once nothing is actionable under the strict check.
            if ((!AutoConfig.isMergeOn(AutoConfig.modeFlags) && !AutoConfig.isBoostOn(AutoConfig.modeFlags) && !AutoConfig.isCollectOn(AutoConfig.modeFlags) ? 0 : 1) != 0) {
                if (!hasActionable(true)) {
                    restartIssued = false;
                    idleStart = 0L;
                    lowSlotsSince = 0L;
                }
                return;
            }
            int freeSlots;
            // More than 5 free slots only stops the timer; restartIssued keeps its value.
            if ((freeSlots = countFreeSlots()) > 5) {
                lowSlotsSince = 0L;
                return;
            }
            boolean actionable = hasActionable(false);
            boolean unfinished = hasUnfinishedUnit();
            int pending = !actionable && !unfinished ? 0 : 1;
            long currentTimeMillis = System.currentTimeMillis();
            // With 0 or 1 free slot, pending work triggers one immediate restart; with none
            // pending, lowSlotsMessage is sent on each call.
            if (freeSlots <= 1) {
                lowSlotsSince = 0L;
                if (pending != 0) {
                    if (!restartIssued) {
                        restartIssued = true;
                        Task.restart();
                        return;
                    }
                } else {
                    sendChat(lowSlotsMessage);
                }
                return;
            }
            // With 2 to 5 free slots, actionable work and no unfinished unit, the restart is
            // immediate.
            if (!unfinished && actionable) {
                lowSlotsSince = 0L;
                if (!restartIssued) {
                    restartIssued = true;
                    Task.restart();
                }
                return;
            }
            // Nothing pending means no timer is needed.
            if (pending == 0) {
                lowSlotsSince = 0L;
                return;
            }
            if (lowSlotsSince == 0L) {
                lowSlotsSince = currentTimeMillis;
            }
            // restart once the slots have stayed low for 8 s
            if (!restartIssued && currentTimeMillis - lowSlotsSince >= 8000L) {
                restartIssued = true;
                Task.restart();
            }
            return;
        }
    }

    /**
     * Parses the space-separated numeric string into {@link #activeLevels}.
     * Bad tokens fall back to {@code -1}.
     */
    public static void parseNumbers(String numsStr) {
        // Example: "3 x 12" gives [3, -1, 12].
        String[] lvlTokens = splitString(numsStr, " ");
        activeLevels = new int[lvlTokens.length];

        for (int i = 0; i < lvlTokens.length; i++) {
            try {
                activeLevels[i] = Integer.parseInt(lvlTokens[i]);
            } catch (Exception e) {
                activeLevels[i] = -1;
            }
        }
    }

    /**
     * Has an empty body, so calls to it do nothing.
     */
    static void logDebug(String formatted) {}

    /**
     * Checks whether an equipped unit can be upgraded with the category-26
     * items in the inventory.
     */
    private static boolean shouldUseSkill() {
        if (!flagV) {
            return false;
        }
        Player player;
        if ((player = Player.getInstance()) != null && player.equipment != null && player.items != null) {
            // The same gate as mergeInventory: a level above 9 and at least one free slot.
            if (player.level <= 9) {
                return false;
            }
            if (countFreeSlots() <= 0) {
                return false;
            }

            /* Lowest-level equipped unit that is in range. */
            Unit target = null;
            for (int i = 0; i < player.equipment.length; i++) {
                Unit eq;
                // Picks the lowest-level equipped unit that passes isTargetInRange; on equal
                // levels the first one found is kept.
                if ((eq = player.equipment[i]) != null && isTargetInRange(eq) && (target == null || eq.level < target.level)) {
                    target = eq;
                }
            }
            if (target == null) {
                return false;
            }

            int[] damageTypeIds;
            // A null or empty id list ends with false.
            if ((damageTypeIds = getTargetCells(target)) != null && damageTypeIds.length != 0) {
                GameConfig config = GameConfig.getInstance();
                int targetLevel;
                // Levels 11 to 15, or a level equal to gridY - 1, maxMp + 1 or defense from
                // GameConfig, use the supporting-units check; every other level uses the value
                // comparison.
                if (((targetLevel = target.level) != 15 && (targetLevel < 11 || targetLevel > 14) && targetLevel != config.gridY - 1 && targetLevel != config.maxMp + 1 && targetLevel != config.defense
                        ? 0 : 1) != 0) {
                    for (int i = 0; i < damageTypeIds.length; i++) {
                        if (hasSupportingUnits(targetLevel, damageTypeIds[i])) {
                            return true;
                        }
                    }
                } else {
                    UnitStats targetStats = new UnitStats(target);
                    int unitValue = 0;
                    for (int i = 0; i < player.items.length; i++) {
                        Unit bagItem;
                        if ((bagItem = player.items[i]) != null && bagItem.type != null && bagItem.type.category == 26) {
                            for (int j = 0; j < damageTypeIds.length; j++) {
                                if (bagItem.type.id == damageTypeIds[j]) {
                                    // Each matching item adds its type's value once, whatever the
                                    // stack's quantity.
                                    unitValue += World.unitValues[bagItem.type.id];
                                    break;
                                }
                            }
                        }
                    }
                    // The long math avoids int overflow. Example: attack 5 and cost 40 need
                    // unitValue * 100 >= 200, so a unitValue of 2 passes if armor is within power.
                    if (targetStats.attack > 0 && unitValue * 100L >= (long) targetStats.attack * targetStats.cost && targetStats.armor <= player.power) {
                        return true;
                    }
                }

                /* Any lower tier with four or more items that the player can merge. */
                int minDamageTypeId = Integer.MAX_VALUE;
                for (int i = 0; i < damageTypeIds.length; i++) {
                    if (damageTypeIds[i] < minDamageTypeId) {
                        minDamageTypeId = damageTypeIds[i];
                    }
                }
                // Any tier below the lowest target id with four or more category-26 items,
                // counting stack quantities, also counts, provided its threshold exists and is
                // within power.
                if (minDamageTypeId > 0) {
                    for (int checkId = 0; checkId < minDamageTypeId; checkId++) {
                        int count = 0;
                        for (int i = 0; i < player.items.length; i++) {
                            Unit bagItem;
                            if ((bagItem = player.items[i]) != null && bagItem.type != null && bagItem.type.category == 26 && bagItem.type.id == checkId) {
                                count += bagItem.type.stackable ? bagItem.quantity : 1;
                            }
                        }
                        if (count >= 4 && checkId < World.thresholds.length && player.power >= World.thresholds[checkId]) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /** Formats seconds as hours and minutes; any positive value shows at least one minute. */
    private static String formatDuration(int seconds) {
        // Example: 59 s gives 1 minute, so "1p"; 3720 s gives 62 minutes, so "1h2p"; 7200 s gives
        // "2h".
        int minutes = seconds / 60;
        if (seconds > 0 && minutes == 0) {
            minutes = 1;
        }
        int hours = minutes / 60;
        int restMinutes = minutes % 60;
        if (hours > 0) {
            if (restMinutes > 0) {
                return hours + "h" + restMinutes + "p";
            }
            return hours + "h";
        }
        return minutes + "p";
    }

    /**
     * Compacts {@link #blockedIds} so all in-use ids are contiguous at the
     * start of the array.
     */
    public static void compactBlockedIds() {
        // Each positive id moves into the first -1 entry before it, keeping order: [-1, 4, -1, 7]
        // becomes [4, 7, -1, -1]. Entries of 0 are neither moved nor filled.
        for (int i = 0; i < blockedIds.length; i++) {
            if (blockedIds[i] > 0) {
                for (int j = 0; j < i; j++) {
                    if (blockedIds[j] == -1) {
                        blockedIds[j] = blockedIds[i];
                        blockedIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps merging active while it is allowed and the threat score keeps
     * changing; stops after 30 s without change.
     */
    private static boolean isMergeStillActive() {
        if (!mergeActive) {
            return false;
        }
        // Each failed precondition also clears mergeActive, so merging stays off until it is
        // started again.
        if (!flagV) {
            mergeActive = false;
            return false;
        }
        if (currentScreen instanceof AutoCombatTask) {
            mergeActive = false;
            return false;
        }
        if (autoLevel == 3) {
            mergeActive = false;
            return false;
        }
        if (isBusy()) {
            mergeActive = false;
            return false;
        }
        // With both merge and boost off, false is returned but mergeActive stays set, so a later
        // call can continue the same merge session.
        if (!AutoConfig.isMergeOn(AutoConfig.modeFlags) && !AutoConfig.isBoostOn(AutoConfig.modeFlags)) {
            return false;
        }
        if (!shouldUseSkill()) {
            mergeActive = false;
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int score;
        // Any score change restarts the 30 s window; a score unchanged for more than 30000 ms ends
        // merging.
        if ((score = computeThreatScore()) != lastThreatScore) {
            mergeStartTime = currentTimeMillis;
            lastThreatScore = score;
            return true;
        }
        if (currentTimeMillis - mergeStartTime > 30000L) {
            mergeActive = false;
            return false;
        }
        return true;
    }

    /** Configures the field task and shows it unless it is already the current screen. */
    private static void showFieldTask(boolean firstFlag, boolean secondFlag) {
        // Setup runs on every call, even when the field task is already the current screen.
        fieldTask.setup(AutoConfig.modeFlags, AutoConfig.extraFlags, firstFlag, secondFlag);
        if (!(currentScreen instanceof FieldTask)) {
            pushScreen(fieldTask);
        }
    }

    /**
     * Loads the persisted toggle and option flags.
     */
    public static void loadFlags() {
        try {
            byte[] bData = RMS.readRecord(emptySaveKey);
            // The record needs at least two bytes: byte 0 nonzero enables the flag, and byte 1 is
            // read unsigned and kept to 0 or 1.
            if (bData == null || bData.length < 2) return;
            flagEnabled = bData[0] != 0;
            flagOption = bData[1] & 0xff;
            if (flagOption != 0 && flagOption != 1) flagOption = 0;  // only 0 and 1 are valid
        } catch (Exception e) {
        }
    }

    public static boolean isBasicMode() {
        // True for modes 0 and 1.
        if (mode < 2) {
            return true;
        }
        return false;
    }

    /** Adds an id to {@link #blockIds}, growing the array by 10 when full. */
    public static void addId(short id) {
        // Duplicate ids are ignored.
        for (int i = 0; i < blockIds.length; i++) {
            if (blockIds[i] == id) {
                return;  // already present
            }
        }
        int freeIndex = -1;
        for (int i = 0; i < blockIds.length; i++) {
            // Any negative entry counts as free, not only -1.
            if (blockIds[i] < 0) {
                freeIndex = i;
                break;
            }
        }
        if (freeIndex == -1) {
            /* No free slot - grow by 10 */
            freeIndex = blockIds.length;
            short[] grown = new short[blockIds.length + 10];
            System.arraycopy(blockIds, 0, grown, 0, blockIds.length);
            for (int i = blockIds.length; i < grown.length; i++) {
                grown[i] = -1;
            }
            blockIds = grown;
        }
        blockIds[freeIndex] = id;
    }

    public static boolean containsId(short id) {
        // A linear scan; a negative id can match a free entry.
        for (int i = 0; i < blockIds.length; i++) {
            if (blockIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLimitedMode() {
        // True for modes 0, 1 and 2.
        if (mode < 3) {
            return true;
        }
        return false;
    }

    public static boolean isNotPaused() {
        if (!paused) {
            return true;
        }
        return false;
    }

    /** Stops the field task and reports it in chat. */
    public static void stopFieldTask() {
        fieldTaskActive = false;
        // currentScreen is cleared only when the field task is the one showing.
        if (currentScreen instanceof FieldTask) {
            currentScreen = null;
        }
        sendChat(fieldStopMessage);
    }

    /**
     * @return {@code true} if {@code unit} is in {@link #activeSprites}.
     */
    public static boolean isPending(Unit unit) {
        return activeSprites.contains(unit);
    }

    /**
     * Compacts the ignore-list {@link #blockIds} so all in-use ids are
     * contiguous at the start of the array.
     */
    public static void compactIds() {
        // The same compaction as compactBlockedIds, applied to blockIds.
        for (int i = 0; i < blockIds.length; i++) {
            if (blockIds[i] > 0) {
                for (int j = 0; j < i; j++) {
                    if (blockIds[j] == -1) {
                        blockIds[j] = blockIds[i];
                        blockIds[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    /** A unit is valid when it has a type of category 0..9 and an id below 780. */
    private static boolean isValidUnit(Unit unit) {
        if (unit == null) return false;
        if (unit.type == null) return false;
        int t = unit.type.category;
        // Example: category 10 or type id 780 fails; category 9 with id 779 passes.
        if ((t < 0 || t > 9) || unit.type.id >= 780) return false;
        return true;
    }

    /**
     * A valid level-0 unit qualifies when loaded and not at cap 5; an
     * unloaded one qualifies only if {@code allowUnloaded} is set.
     */
    private static boolean isUpgradeCandidate(Unit unit, boolean allowUnloaded) {
        if (!isValidUnit(unit)) {
            return false;
        }
        // Only level-0 units qualify; a loaded unit must not be at cap 5, the opposite of what
        // isUnitReady requires.
        if (unit.level > 0) {
            return false;
        }
        if (!unit.loaded) {
            return allowUnloaded;
        }
        if (unit.cap != 5) {
            return true;
        }
        return false;
    }

    /**
     * Applies a new mode (values outside 0-3 become 0), persists it with
     * its on/off flag and reports it in chat.
     */
    public static void setMode(int useLocalMode) {
        // Example: 7 or -1 becomes 0, which turns automation off.
        if (useLocalMode < 0 || useLocalMode > 3) useLocalMode = 0;
        int oldMode = mode;
        mode = useLocalMode;
        paused = useLocalMode > 0;
        RMS.writeRecord(modeKey, String.valueOf(useLocalMode));
        // The flag record stores 1 for any active mode and -1 for mode 0.
        RMS.writeRecord(modeFlagKey, useLocalMode > 0 ? 1 : -1);

        // setPaused(true) runs only when moving from mode 0 or below to an active mode.
        if (useLocalMode > 0 && oldMode <= 0) setPaused(true);

        // Sends modeOffText for mode 0, otherwise modePrefix followed by the number, such as
        // modePrefix then "2".
        sendChat(useLocalMode == 0 ? modeOffText : modePrefix.concat(String.valueOf(useLocalMode)));
    }

    /**
     * Records a unit that has been issued a command.
     */
    public static void addPending(Unit unit) {
        // The containment check keeps each unit listed once.
        if (!activeSprites.contains(unit)) activeSprites.addElement(unit);
    }
}

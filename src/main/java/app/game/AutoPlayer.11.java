package app.game;

public class AutoPlayer implements Runnable {
    private static Worker worker;
    public static boolean active;
    public static volatile boolean running;
    public static boolean autoSkip;
    public static boolean autoCastEnabled;
    public static boolean autoEventEnabled;

    public static SyncVector nameList;
    private static int lastCount;

    static long idleTicks;
    private static long idleSince;
    static boolean eventJoinPending;

    private static String encodedString039;
    private static String encodedString064;

    private static long lastAkTick;

    private static SyncVector deadUnits;
    public static SyncVector[] commandTables;
    private static SyncVector cachedSlot;
    private static long lastCheckTime;
    public static int[] intScratch;

    private static long dayStartTime;

    private static boolean flagBS;
    private static boolean loading;
    private static boolean busy;

    public static boolean active3;

    public static String playerName;

    public static AutoPlayer2 currentScreen;

    public static void setPaused(boolean value) {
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

    public static int[] dropSlots;
    public static int priorityItem;
    public static int pendingCount;
    public static int attemptCount;
    public static int maxAttempts;
    public static int clickX;
    public static int clickY;
    private static SyncVector blockedItems;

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

            AutoPlayer2.fleeFromTarget();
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

    public static void start2() {
        flagBS = true;
        finishBattle();
    }

    public static int botState;
}

/*
 * Holds static state and helpers that drive automatic in-game actions from shared globals. Name
 * checks look at the local player and party members, or at a queued account list. moveToTarget
 * steps toward the home row or away from a nearby player, then signals the server. The private
 * routines repeat a click until slots fill or a cap is hit, arm a timed start behind a set of
 * guards, and check gold and use up stacked source items to raise tracked units. setPaused clears
 * pending updatables except message bubbles.
 */
package app.game2;

public class AutoPlayer implements Runnable {
    public static int blockItemId;
    public static boolean autoEnabled;
    public static int[] activeLevels;
    public static boolean autoConnect;
    private static SyncVector activeSprites;
    private static SyncVector activeBots;
    public static boolean cleanupDone;
    public static int clickX;
    public static int gridColumnsJ;
    public static int clickY;
    public static volatile boolean paused;
    private static WaitTask controller;
    public static volatile boolean refreshPending;
    private static long lastActionTime;
    private static long lastActionTime2;
    private static long idleTimeMs;
    public static Task currentScreen;
    private static int focusedIndexE;
    public static boolean active;
    private static boolean stopped;
    private static boolean paused2;
    private static Thread worker;
    public static int phase;
    static long dayOfMonthMarker;
    private static String progressPrefix;
    private static String progressSuffix;
    public static int attemptCount;
    private static boolean connected;
    static boolean pendingStart;
    private static SyncVector itemIds2;
    public static int[] targetLevels;
    private static long lastCheckTime;
    public static boolean autoOption;
    public static String statusText;
    public static SyncVector accountNames;
    public static int maxAttempts;

    /**
     * Compares against the local player's name first, then scans party member labels in order.
     * equals is called on name, so a null name throws at once.
     */
    public static boolean isNameListed(String name) {
        if (name.equals(Player.getInstance().name)) {
            return true;
        } else {
            int i = 0;
            while (i < GameState.partyMembers.size()) {
                if (((PartyMember) GameState.partyMembers.elementAt(i)).label.equals(name)) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    public static boolean containsItemId(int itemId) {
        return itemIds2.contains(itemId);
    }

    /**
     * If sprite 37 or 35 is present, moves to the home row at the current x and returns without
     * signalling. Otherwise a player found by id 13 within 200 units on both axes is approached at
     * a 200-unit horizontal offset, e.g. x=350 gives 150 and x=120 gives 320. The signal is sent
     * whether or not such a player was found.
     */
    public static void moveToTarget() {
        Player p = Player.getInstance();
        if (hasSpriteWithId(37) || hasSpriteWithId(35)) {
            Player.moveTo(p.posX, Location.homeY);
            return;
        }
        Player target = GameState.findPlayer(13);
        if (target != null && Math.abs(target.posX - p.posX) <= 200 && Math.abs(target.posY - p.posY) <= 200) {
            int targetX = target.posX > 200 ? target.posX - 200 : target.posX + 200;
            Player.moveTo(targetX, target.posY);
        }
        MessageSender.getInstance().sendSignal32();
    }

    /**
     * Refreshes the local player, then each player in the list, skipping nulls. An exception
     * silently ends the pass, so later players stay unrefreshed.
     */
    public static void refreshPlayers() {
        try {
            Player p = Player.getInstance();
            if (p != null) {
                p.refresh();
            }

            for (int i = 0; i < GameState.players.size(); i++) {
                p = (Player)GameState.players.elementAt(i);
                if (p != null) {
                    p.refresh();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs at most once per 500 ms after the last stamped pass, and only in one of two location
     * states.
     */
    private static void runAutoClickLoop() {
        if (!autoEnabled) return;
        if (System.currentTimeMillis() - lastActionTime2 < 500L) return;
        if (!Location.inState(Location.state) && !Location.inAltState(Location.state)) return;
        // With a block item set, a pass needs connected. Seeing that sprite clears connected and
        // the count; otherwise the count restarts at zero each pass.
        if (blockItemId > 0) {
            if (!connected) return;
            if (hasSpriteWithId(blockItemId)) {
                connected = false;
                attemptCount = 0;
                return;
            }
            attemptCount = 0;
        }
        if (attemptCount >= maxAttempts) return;
        // A full inventory still stamps the time, so the next try waits 500 ms.
        if (countEmptySlots() <= 0) {
            lastActionTime2 = System.currentTimeMillis();
            return;
        }
        // Free slots are rechecked before each attempt. Each attempt takes about 400 ms, or 600 ms
        // when gridColumnsJ names an item to use before the click.
        while (attemptCount < maxAttempts && countEmptySlots() > 0) {
            GameManager.sleepQuietly(200L);
            if (gridColumnsJ > 0) {
                GameState.useItem(gridColumnsJ, 0, 0);
                GameManager.sleepQuietly(200L);
            }
            MessageSender.getInstance().sendByteAndShort(clickX, clickY, 1);
            GameManager.sleepQuietly(200L);
            attemptCount++;
        }
        lastActionTime2 = System.currentTimeMillis();
        // Hitting the cap clears connected, so later passes with a block item set return early.
        // The message reads prefix, count/max, suffix, e.g. 3/10.
        if (attemptCount >= maxAttempts) connected = false;
        sendChat(progressPrefix + attemptCount + "/" + maxAttempts + progressSuffix);
    }

    /**
     * Each guard returns early: inactive, auto-battle screen, phase 3, busy, dead or at most level
     * 9, any of three location states, more than three empty slots, or a failed skill check. Once
     * past them, a start is armed at most once per 60 s. The time goes into both idleTimeMs and
     * dayOfMonthMarker, the threat score is cached, and Task is reset and disabled.
     */
    private static void tryStartTimedTask() {
        if (!active) return;
        if (currentScreen instanceof AutoBattle) return;
        if (phase == 3) return;
        if (isBusyState()) return;
        Player p = Player.getInstance();
        if (p == null || p.health <= 0) return;
        if (p.level <= 9) return;
        if (Location.inState(Location.state) || Location.inAltState(Location.state) || Location.inThirdState(Location.state)) return;
        if (countEmptySlots() > 3) return;
        if (!shouldUseSkill()) return;
        long now = System.currentTimeMillis();
        if (now - idleTimeMs < 60000L) return;
        idleTimeMs = now;
        pendingStart = true;
        dayOfMonthMarker = now;
        focusedIndexE = computeThreatScore();
        Task.reset();
        Task.setEnabled(false);
    }

    /**
     * Linear scan with equals called on name, so a null name throws when the list is non-empty.
     */
    public static boolean containsQueued(String name) {
        for (int i = 0; i < accountNames.size(); i++) {
            if (name.equals(accountNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips null and units already present, so each unit is queued once.
     */
    public static void addTarget(Unit mob) {
        if (mob != null && !activeBots.contains(mob))
            activeBots.addElement(mob);
    }

    /**
     * getBonusValue gives each unit's target level. -1 hides the unit, backdates its deadline by
     * 1.5 s and sends its cost. A hidden unit is shown again once 2 s pass its deadline or its
     * state falls below the value. Values 0-8 request an upgrade if gold and items suffice. Any
     * other value drops the unit, and i-- keeps the next one from being skipped.
     */
    private static void processItemSlots() {
        if (activeSprites.size() > 0) {
            // Per level: required gold and number of source items consumed
            int[] requiredGoldByLevel = {150000, 247500, 408375, 673819, 1111801, 2056832, 4010822, 7420021, 12243035};
            byte[] sourceCounts = {3, 5, 9, 4, 7, 10, 5, 7, 9};
            for (int i = 0; i < activeSprites.size(); i++) {
                Unit mob = (Unit) activeSprites.elementAt(i);
                int requiredSlots = mob.getBonusValue();
                if (requiredSlots == -1) {
                    mob.deadline = System.currentTimeMillis() - 1500L;
                    mob.hidden = true;
                    MessageSender.getInstance().sendBytePair(3, mob.cost);
                } else if (mob.hidden) {
                    if (System.currentTimeMillis() - mob.deadline > 2000L || mob.state < requiredSlots)
                        mob.hidden = false;
                } else if (requiredSlots >= 0 && requiredSlots < 9) {
                    // Values 0-2 use label 455, 3-5 use 456 and 6-8 use 457. For example, 4 needs
                    // 1111801 gold and 7 items.
                    int sourceLabel = requiredSlots < 3 ? 455 : (requiredSlots < 6 ? 456 : 457);
                    SyncVector sourceList = collectByLevel(sourceLabel);
                    int requiredGold = requiredGoldByLevel[requiredSlots];
                    byte neededCount = sourceCounts[requiredSlots];
                    if (Player.getInstance().gold < requiredGold || sourceList.size() < neededCount) continue;
                    // Items are taken from the list's end and their player slot is cleared at the
                    // cost index. At most 10 of the 24 entries are filled.
                    Unit[] selectedItems = new Unit[24];
                    for (int j = 0; j < neededCount; j++) {
                        Unit selected = (Unit) sourceList.elementAt(sourceList.size() - 1);
                        selectedItems[j] = selected;
                        Player.getInstance().slots[selected.cost] = null;
                        sourceList.removeElementAt(sourceList.size() - 1);
                    }
                    MessageSender.getInstance().sendUnitTargets(mob, selectedItems);
                    // Stamping the level and time keeps the hidden branch skipping this unit until
                    // 2 s pass or its state drops.
                    mob.hidden = true;
                    mob.state = requiredSlots;
                    mob.deadline = System.currentTimeMillis();
                    mob.modifiers.removeAllElements();
                } else activeSprites.removeElementAt(i--);
            }
        }
    }

    public static void stop() {
        stopped = true;
        showResult();
    }

    /**
     * Walks backward so removals don't shift unvisited indices, and keeps only MessageBubble
     * entries. Errors are swallowed, and unpausing only clears the flag.
     */
    public static void setPaused(boolean isPaused) {
        paused = isPaused;
        if (isPaused) {
            refreshPlayers();

            try {
                for(int i = Updatable.active.size() - 1; i >= 0; --i) {
                    if (!(Updatable.active.elementAt(i) instanceof MessageBubble)) {
                        Updatable.active.removeElementAt(i);
                    }
                }

                Updatable.removals.removeAllElements();
                Updatable.additions.removeAllElements();
            } catch (Exception e) {
            }
        }

    }
}

/*
 * A bot strategy that either travels to a level-chosen map and attacks there, or, at level 90 and
 * above, runs a three-stage sequence over maps 157, 158 and 159. runStrategy is the per-tick entry
 * point. beginSession and resumeSession reset the shared static stage flags and set the static
 * resumed flag, which decides whether runStateMachine or runWithHost drives the sequence. Each
 * stage is marked done once it has seen a category-19 movement and none remains. After all three
 * stages, one path logs and tries a timed sync via trySyncEvent and finishSync; the other keeps
 * cycling the maps attacking eligible actors, or waits at a configured map until every chat-entry
 * target is present.
 */
package app.game;

import java.util.Calendar;
import java.util.TimeZone;

public class CycleTask2 extends AutoPlayer2 {
    /**
     * Time zone that getCalendarField applies to every hour and minute reading in this class.
     */
    private static String timeZoneId;
    private static String cycleLogMessage;
    /**
     * Chooses runWithHost over runStateMachine in runStrategy; resumeSession sets it true and
     * beginSession sets it false.
     */
    public static boolean resumed = false;
    /**
     * Set by requestInit and consumed once by the next flushPendingAction.
     */
    private boolean needsInit;
    /**
     * Throttles the 30-second log and sync attempts; a long field starts at 0, so the first
     * attempt in a process fires at once.
     */
    private long lastActionMillis;
    private long startMillis;

    /**
     * Throttles the 10-second wait message and restarts whenever a new host cycle begins.
     */
    private long lastCheckMillis;
    /**
     * Spaces map hops in the final host stage at least 3 seconds apart; zeroed in resumeSession so
     * the first hop is not delayed.
     */
    private long lastRetryMillis = 0;
    /**
     * trySyncEvent acts only while this is true and syncDone is false, and clears it after
     * sending.
     */
    public static boolean pendingSync;
    /**
     * finishSync acts only while this is true and pendingSync is false, and clears it afterwards.
     */
    public static boolean syncDone;
    private static String waitLogMessage;
    private static String timeoutLogMessage;
    private static String displayPrefix;
    private static String resetLogMessage;
    static {
        // Runs at class load, so the message fields are set before any method reads them.
        initStrings();
    }
    public static boolean active;
    /**
     * Both session starters clear this flag, and nothing else here reads it.
     */
    public static boolean pendingReset;
    public static boolean phase1Done;
    public static boolean phase2Done;

    /**
     * Returns true when there is at most one chat entry. Otherwise every entry whose target is
     * neither null nor the local player must match a World.players name. Example: entries for self
     * and a player named B, with no B in World.players, gives false.
     */
    public static boolean allHostsPresent() {
        if (World.chatEntries.size() <= 1) {
            return true;
        }
        for (int i = 0; i < World.chatEntries.size(); i++) {
            ChatEntry ce = (ChatEntry) World.chatEntries.elementAt(i);
            if (ce.target == null || ce.target == Player.getInstance()) {
                continue;
            }
            String name = ce.target.name;
            boolean found = false;
            for (int j = 0; j < World.players.size(); j++) {
                if (((Player) World.players.elementAt(j)).name.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Advances the sequence by at most one step per call. Each stage travels to its map, attacks
     * with a stage-specific argument until a category-19 movement appears, then arms and picks it
     * up. Once armed with none left, the stage is marked done.
     */
    private void runStateMachine() {
        // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE.
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);

        // Standing on any of the three maps with window 0 while any flag is set restarts from
        // stage one; targetSlot is also put back to 157.
        if ((GameState.currentMap == 157 || GameState.currentMap == 158 || GameState.currentMap == 159)
                && Player.currentWindow == 0
                && (phase1Done || phase2Done || phase3Done || armed1 || armed2 || armed3)) {
            phase1Done = false;
            phase2Done = false;
            phase3Done = false;
            armed1 = false;
            armed2 = false;
            armed3 = false;
            targetSlot = 157;
        }

        if (phase1Done || phase2Done || phase3Done) {
            if (phase1Done && !phase2Done && !phase3Done) {
                if (GameState.currentMap != 158) {
                    onClick(158, -2, -1, -1);
                } else if (!hasNearbyTarget() && armed2) {
                    phase2Done = true;
                    StateManager.sleepMillis(250);
                } else if (!armed2 && !hasNearbyTarget()) {
                    attackTarget(200, -1);
                } else if (hasNearbyTarget()) {
                    armed2 = true;
                    selectNearestTarget();
                }
            } else if (phase1Done && phase2Done && !phase3Done) {
                if (GameState.currentMap != 159) {
                    onClick(159, -2, -1, -1);
                    return;
                }
                if (armed3 && !hasNearbyTarget()) {
                    phase3Done = true;
                    StateManager.sleepMillis(250);
                    return;
                }
                if (!armed3 && !hasNearbyTarget()) {
                    // Inside the window from hour lives to minute maxEnemies of the next hour, it
                    // attacks only while currentWindow is below 61, and otherwise logs and tries
                    // the sync. Example: lives 20 and maxEnemies 15 give 20:00 to 21:14; outside
                    // that window it always attacks.
                    if (hour == SettingsForm4.lives || (hour == SettingsForm4.lives + 1 && minute < SettingsForm4.maxEnemies)) {
                        if (Player.currentWindow < 61) {
                            attackTarget(198, -1);
                            return;
                        }
                        // At most one log and sync attempt every 30 seconds.
                        if (System.currentTimeMillis() - lastActionMillis >= 30000L) {
                            AutoPlayer.sendMessage(cycleLogMessage);
                            lastActionMillis = System.currentTimeMillis();
                            trySyncEvent();
                            finishSync();
                        }
                    } else {
                        attackTarget(198, -1);
                    }
                }
                // Not an else branch, so arming and pickup can follow an attack or sync attempt in
                // the same tick.
                if (hasNearbyTarget()) {
                    armed3 = true;
                    selectNearestTarget();
                }
            } else if (phase1Done && phase2Done && phase3Done) {
                // With all three stages done, it stays on any of the three maps and retries the
                // log and sync every 30 seconds; from anywhere else it travels to 157.
                if (GameState.currentMap == 159 || GameState.currentMap == 158 || GameState.currentMap == 157) {
                    if (System.currentTimeMillis() - lastActionMillis >= 30000L) {
                        AutoPlayer.sendMessage(resetLogMessage);
                        lastActionMillis = System.currentTimeMillis();
                        trySyncEvent();
                        finishSync();
                    }
                } else {
                    onClick(157, -2, -1, -1);
                }
            }
        } else if (GameState.currentMap != 157) {
            onClick(157, -2, -1, -1);
        } else if (!hasNearbyTarget() && armed1) {
            phase1Done = true;
            StateManager.sleepMillis(250);
        } else if (!armed1 && !hasNearbyTarget()) {
            attackTarget(199, -1);
        } else if (hasNearbyTarget()) {
            armed1 = true;
            selectNearestTarget();
        }
    }
    // Integer square root of the squared distance, by Newton iteration.
    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        int i = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (i <= 0) {
            return 0;
        }
        int j = (i + 1) / 2;
        int k;
        do {
            k = j;
            j = j / 2 + i / (j * 2);
        } while (Math.abs(k - j) > 1);
        return j;
    }


    /**
     * Maps level bands to a map number, and returns -1 below level 30. The value 157 is what
     * switches runStrategy to the three-stage logic.
     */
    public static int findBestPlayer() {
        if (Player.getInstance().level >= 30 && Player.getInstance().level <= 39) {
            return 91;
        }
        if (Player.getInstance().level >= 40 && Player.getInstance().level <= 49) {
            return 94;
        }
        if (Player.getInstance().level >= 50 && Player.getInstance().level <= 59) {
            return 105;
        }
        if (Player.getInstance().level >= 60 && Player.getInstance().level <= 69) {
            return 114;
        }
        if (Player.getInstance().level >= 70 && Player.getInstance().level <= 89) {
            return 125;
        }
        return Player.getInstance().level >= 90 ? 157 : -1;
    }

    /**
     * Gives each message field the decodeString result of its byte array.
     */
    private static void initStrings() {
            timeZoneId = decodeString(new byte[]{});
            cycleLogMessage = decodeString(new byte[]{});
            resetLogMessage = decodeString(new byte[]{});
            waitLogMessage = decodeString(new byte[]{});
            timeoutLogMessage = decodeString(new byte[]{});
            displayPrefix = decodeString(new byte[]{});
    }

    /**
     * Starts a standalone session: the target map comes from the level band, and resumed is
     * cleared so runStrategy uses runStateMachine. requestInit lets the first tick send the player
     * to town.
     */
    public void beginSession() {
        super.reset();
        targetSlot = findBestPlayer();
        disabled = GameState.isRestrictedMap(findBestPlayer());
        currentSlot = -2;
        resumed = false;
        startMillis = System.currentTimeMillis();
        phase1Done = false;
        phase2Done = false;
        phase3Done = false;
        armed1 = false;
        armed2 = false;
        armed3 = false;
        if (pendingReset) {
            pendingReset = false;
        }
        requestInit();
    }

    public static boolean armed1;
    public static boolean armed2;
    public static boolean armed3;




    /**
     * Builds a new Calendar on each call, in the zone named by timeZoneId.
     */
    public static int getCalendarField(int field) {
            Calendar instance;
            (instance = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
            return instance.get(field);
    }

    /**
     * Checks every movement's type category, whatever its distance; the stage logic treats any
     * category-19 movement as the sign of an engagement.
     */
    public static boolean hasNearbyTarget() {
        for (int i = 0; i < World.movements.size(); i++) {
            Movement mob = (Movement) World.movements.elementAt(i);
            if (mob.type.category == 19) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects, in this order: null or dead actors, state 0 or 1, ones SettingsScreen warns about,
     * template 202 in state 8, and template 225. Elites are then accepted. Tiers 0 to 2 follow the
     * player's per-tier toggles, and any other tier is rejected.
     */
    private static boolean isEligible(Actor npc) {
        if (npc == null || npc.hp <= 0) {
            return false;
        }
        if (npc.state == 0 || npc.state == 1) {
            return false;
        }
        if (SettingsScreen.shouldWarn(npc)) {
            return false;
        }
        if (npc.templateId == 202 && npc.state == 8) {
            return false;
        }
        if (npc.templateId == 225) {
            return false;
        }
        if (npc.elite) {
            return true;
        }
        if (npc.tier == 0) {
            return Player.attackTier0;
        }
        if (npc.tier == 1) {
            return Player.attackTier1;
        }
        if (npc.tier == 2) {
            return Player.attackTier2;
        }
        return false;
    }

    /**
     * Uses the same level bands as findBestPlayer and returns an empty label below level 30;
     * toString appends it to the display prefix.
     */
    public static String getStateLabel() {
        return Player.getInstance().level >= 30 && Player.getInstance().level <= 39 ? "35"
                : Player.getInstance().level >= 40 && Player.getInstance().level <= 49 ? "45"
                : Player.getInstance().level >= 50 && Player.getInstance().level <= 59 ? "55"
                : Player.getInstance().level >= 60 && Player.getInstance().level <= 69 ? "65"
                : Player.getInstance().level >= 70 && Player.getInstance().level <= 89 ? "75"
                : Player.getInstance().level >= 90 ? "95"
                : "";
    }

    @Override
    public String toString() {
        return new StringBuilder(displayPrefix).append(getStateLabel()).toString();
    }

    /**
     * Prefers the nearest eligible elite. Failing that, it takes the highest-tier non-elite,
     * breaking ties by shorter distance. Example: a tier 1 actor at distance 50 loses to a tier 2
     * actor at 200. With no player every distance is 0, so the first actor of the best tier wins.
     */
    private Actor findBestCandidate() {
        Actor nearest = null;
        Actor highestLevel = null;
        int nearestDist = 0;
        int highestDist = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < World.actors.size(); i++) {
            Actor npc = (Actor) World.actors.elementAt(i);
            if (!isEligible(npc)) continue;
            int dist = player == null ? 0
                    : TrigMath.distance(player.x, player.y, npc.x, npc.y);
            if (npc.elite) {
                if (nearest == null || dist < nearestDist) {
                    nearest = npc;
                    nearestDist = dist;
                }
            } else if (highestLevel == null
                    || npc.tier > highestLevel.tier
                    || (npc.tier == highestLevel.tier && dist < highestDist)) {
                highestLevel = npc;
                highestDist = dist;
            }
        }
        return nearest != null ? nearest : highestLevel;
    }

    /**
     * The steps run in order, and each early return ends the tick. Ignored players only collect
     * loot. A pending init may send the player to town. Only then does level-based play begin.
     */
    @Override
    protected void runStrategy() {
        if (AutoPlayer.primaryOptionOn) {
            useHealingPotions();
        }
        if (this.isIgnored(Player.getInstance())) {
            collectLoot(false);
            return;
        }
        if (this.flushPendingAction()) {
            return;
        }
        // Without hints and with more than one chat entry, it sends a request on every tick.
        if (!SettingsForm4.showHints && World.chatEntries.size() > 1) {
            ServerRequests.getInstance().sendRequestY();
        }
        // Level 90 and above runs the three-stage sequence, chosen by how the session was started.
        if (findBestPlayer() == 157) {
            if (resumed) {
                runWithHost();
            } else {
                runStateMachine();
            }
            return;
        }
        // Other level bands attack once on the target map, and travel there otherwise.
        if (GameState.currentMap == targetSlot) {
            attackTarget(-1, -1);
        } else {
            this.onClick(targetSlot, currentSlot, -1, -1);
        }
    }

    /**
     * Starts a hosted session. When hints are on with a positive width, width and height become
     * the target map and second travel argument; otherwise 157 and -2 are used. resumed is set
     * true.
     */
    public void resumeSession() {
        super.reset();
        targetSlot = SettingsForm4.showHints && SettingsForm4.width > 0 ? SettingsForm4.width : 157;
        currentSlot = SettingsForm4.showHints && SettingsForm4.width > 0 ? SettingsForm4.height : -2;
        disabled = GameState.isRestrictedMap(targetSlot);
        resumed = true;
        phase1Done = false;
        phase2Done = false;
        phase3Done = false;
        armed1 = false;
        armed2 = false;
        armed3 = false;
        lastRetryMillis = 0;
        lastCheckMillis = System.currentTimeMillis();
        if (pendingReset) {
            pendingReset = false;
        }
        requestInit();
    }

    /**
     * Fires only during one clock minute, (lives+1):(maxEnemies+1), with the minute carrying into
     * the hour. Example: lives 20 and maxEnemies 59 give 22:00. It sends a request with an empty
     * item list, the local player and 2, clears pendingSync so it fires once, and exits to the
     * parent.
     */
    public static void trySyncEvent() {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        int resetMinute = (SettingsForm4.maxEnemies + 1) % 60;
        int resetHour = (SettingsForm4.lives + 1 + (SettingsForm4.maxEnemies + 1) / 60) % 24;

        if (pendingSync && !syncDone && hour == resetHour && minute == resetMinute) {
            SyncVector emptyItems = new SyncVector();
            SyncVector selfOnly = new SyncVector();
            selfOnly.addElement(Player.getInstance());
            ServerRequests.getInstance().sendItemsAndUnits(emptyItems, selfOnly, 2);
            pendingSync = false;
            AutoPlayer.exitToParent();
        }
    }

    public final void requestInit() {
        this.needsInit = true;
    }

    public static boolean phase3Done;

    /**
     * One-shot check that returns true, after calling returnToTown, only when init was pending and
     * the current map is neither a town nor a safe map.
     */
    private boolean flushPendingAction() {
        if (!this.needsInit) {
            return false;
        }
        this.needsInit = false;
        if (GameState.isTownMap(GameState.currentMap)
                || GameState.isSafeMap(GameState.currentMap)) {
            return false;
        }
        returnToTown();
        return true;
    }

    /**
     * Runs the same three stages as runStateMachine, but stage three attacks with no time window
     * and targetSlot is left alone. The final stage keeps hunting or waits for the host group.
     */
    private void runWithHost() {
        if ((GameState.currentMap == 157 || GameState.currentMap == 158 || GameState.currentMap == 159)
                && Player.currentWindow == 0
                && (phase1Done || phase2Done || phase3Done || armed1 || armed2 || armed3)) {
            phase1Done = false;
            phase2Done = false;
            phase3Done = false;
            armed1 = false;
            armed2 = false;
            armed3 = false;
        }

        if (phase1Done || phase2Done || phase3Done) {
            if (phase1Done && !phase2Done) {
                if (GameState.currentMap != 158) {
                    onClick(158, -2, -1, -1);
                } else if (!hasNearbyTarget() && armed2) {
                    phase2Done = true;
                    StateManager.sleepMillis(250);
                } else if (!armed2 && !hasNearbyTarget()) {
                    attackTarget(200, -1);
                } else if (hasNearbyTarget()) {
                    armed2 = true;
                    selectNearestTarget();
                }
            } else if (phase1Done && phase2Done && !phase3Done) {
                if (GameState.currentMap != 159) {
                    onClick(159, -2, -1, -1);
                } else if (armed3 && !hasNearbyTarget()) {
                    phase3Done = true;
                    StateManager.sleepMillis(250);
                } else if (!armed3 && !hasNearbyTarget()) {
                    attackTarget(198, -1);
                } else if (hasNearbyTarget()) {
                    armed3 = true;
                    selectNearestTarget();
                }
            } else if (phase1Done && phase2Done && phase3Done) {
                long now = System.currentTimeMillis();

                if (GameState.currentMap == 159 || GameState.currentMap == 158 || GameState.currentMap == 157) {
                    // Nothing here runs until 3 seconds after the last map hop; only a hop updates
                    // lastRetryMillis, so attacks run on every tick once that gap has passed.
                    if (now - lastRetryMillis >= 3000L) {
                        if (hasNearbyTarget()) {
                            selectNearestTarget();
                        } else {
                            Actor npc;
                            if ((npc = findBestCandidate()) != null) {
                                selectLoot(npc);
                                attackTarget(-1, -1);
                            } else {
                                // Rotates through the maps 157, 158, 159 and back to 157.
                                int nextSlot = GameState.currentMap == 157 ? 158
                                        : (GameState.currentMap == 158 ? 159 : 157);
                                lastRetryMillis = now;
                                onClick(nextSlot, -2, -1, -1);
                            }
                        }
                    }
                } else if (SettingsForm4.showHints) {
                    int cycleSlot = SettingsForm4.width > 0 ? SettingsForm4.width : 157;
                    int cycleY = SettingsForm4.width > 0 ? SettingsForm4.height : -2;
                    if (GameState.currentMap != cycleSlot) {
                        onClick(cycleSlot, cycleY, -1, -1);
                    } else if (allHostsPresent()) {
                        phase1Done = false;
                        phase2Done = false;
                        phase3Done = false;
                        armed1 = false;
                        armed2 = false;
                        armed3 = false;
                        lastCheckMillis = now;
                        onClick(157, -2, -1, -1);
                    } else if (now - lastCheckMillis >= 10000L) {
                        AutoPlayer.sendMessage(waitLogMessage);
                        lastCheckMillis = now;
                    }
                } else {
                    // Without hints, it resends the chat request when there are several entries,
                    // and every 30 seconds logs and tries the timed sync.
                    if (World.chatEntries.size() > 1) {
                        ServerRequests.getInstance().sendRequestY();
                    }
                    if (now - lastActionMillis >= 30000L) {
                        AutoPlayer.sendMessage(timeoutLogMessage);
                        lastActionMillis = now;
                        trySyncEvent();
                        finishSync();
                    }
                }
            }
        } else if (GameState.currentMap != 157) {
            onClick(157, -2, -1, -1);
        } else if (!hasNearbyTarget() && armed1) {
            phase1Done = true;
            StateManager.sleepMillis(250);
        } else if (!armed1 && !hasNearbyTarget()) {
            attackTarget(199, -1);
        } else if (hasNearbyTarget()) {
            armed1 = true;
            selectNearestTarget();
        }
    }

    /**
     * Needs at least two bytes. Each byte is unmasked using a position term and two seed bytes,
     * the trailing checksum is verified, and the result is read as UTF-8; any failure returns an
     * empty string.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] seed = {};
        if (encoded.length < 2 || seed.length == 0) return "";
        byte[] buf = new byte[len];
        for (int j = 0; j < len; j++) {
            buf[j] = (byte) ((((encoded[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (seed[(j * 7 + 3) & 0xF] & 0xFF))
                    - (seed[j & 0xF] & 0xFF)) & 0xFF);
        }
        // The last two bytes hold a 16-bit checksum of the decoded text.
        int computed = 0;
        for (int j = 0; j < len; j++) {
            computed = ((computed * 31) + (buf[j] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is big-endian: the high byte comes first.
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (computed != stored) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts with a cutoff of 115 and keeps only movements strictly closer than the current best.
     * On the three maps category 19 always qualifies; elsewhere the type must be permitted, or be
     * id 218 in mode 1. With two or fewer empty slots, non-category-19 types are skipped unless
     * hidden and their id is in use.
     */
    public static void selectNearestTarget() {
        Movement nearest = null;
        int nearestDist = 115;
        Player player = Player.getInstance();
        boolean inCombatZone = GameState.currentMap == 157
                || GameState.currentMap == 158
                || GameState.currentMap == 159;
        for (int i = 0; i < World.movements.size(); i++) {
            Movement mob = (Movement) World.movements.elementAt(i);
            int dist = distanceBetween(player.x, player.y, mob.endX, mob.endY);
            boolean effectiveCombat = inCombatZone && mob.type.category == 19;
            if (nearestDist != -1 && dist >= nearestDist) continue;
            if (!(effectiveCombat
                    || AutoPlayer.isPermitted(mob.type)
                    || (player.settings.mode == 1 && mob.type.id == 218))) {
                continue;
            }
            if (AutoPlayer.countEmptySlots() <= 2
                    && mob.type.category != 19
                    && (!mob.type.isHidden
                            || !AutoPlayer.isIdInUse(mob.type.id))) {
                continue;
            }
            nearestDist = dist;
            nearest = mob;
        }
        if (nearest != null) {
            ServerRequests.getInstance().sendShortW(nearest.entityId);
        }
    }

    /**
     * Acts only when syncDone is set and pendingSync is clear: it exits to the parent, waits one
     * second, resumes, then clears syncDone so it runs once.
     */
    public static void finishSync() {
        if (syncDone && !pendingSync) {
            AutoPlayer.exitToParent();
            StateManager.sleepMillis(1000);
            StateManager.resumeOrLog();
            syncDone = false;
        }
    }
}

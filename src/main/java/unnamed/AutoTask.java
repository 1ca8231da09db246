/*
 * Runs one step of an automated routine per tick. The step depends on the character's level, read
 * through findBossTarget. At level 90 and above it works through three stages on screens 157, 158
 * and 159. Below that it travels to, or attacks on, the screen chosen for the level band. Stage
 * progress lives in public static started/done flags shared by runAutoPhase and runStateMachine,
 * and resumed picks which of the two runs. start and resume clear those flags and set resumed,
 * then call requestUpdate so the next live tick first moves to a safe spot.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class AutoTask extends BotBase {

    /**
     * Read by getCalendarField on every hour or minute lookup, so it must be set before any
     * scheduling check runs.
     */
    private static String timeZoneId;
    private static String timeoutNoticeA;
    private static String logMessageC;
    private static String logMessageB;
    private static String waitOutsideNotice;
    private static String labelPrefix;

    /**
     * True selects runAutoPhase and false selects runStateMachine; resume sets it, and start and
     * the static initializer clear it.
     */
    public static boolean resumed;
    public static boolean pendingReset;

    /**
     * A stage is marked started once its screen shows a unit with template type 19, and it becomes
     * done once such a unit is gone.
     */
    public static boolean firstPhaseStarted  = false;
    public static boolean secondPhaseStarted = false;
    public static boolean thirdPhaseStarted  = false;

    /**
     * Stages complete in order; together these three flags pick the branch taken in runAutoPhase
     * and runStateMachine.
     */
    public static boolean firstPhaseDone  = false;
    public static boolean secondPhaseDone = false;
    public static boolean thirdPhaseDone  = false;

    /**
     * checkScheduledEvent acts only when eventScheduled is set and finishScheduled is not;
     * finishEvent acts only in the reverse case.
     */
    public static boolean eventScheduled;
    public static boolean finishScheduled;
    public static boolean optionEnabled;

    /**
     * Millisecond timestamps from System.currentTimeMillis that throttle chat notices (30 s for
     * lastActionTime, 10 s for lastWaitTime) and screen cycling (3 s for lastRetryTime).
     */
    private long lastActionTime;
    private long lastRetryTime = 0;
    private long lastWaitTime;
    private long startTime;
    /**
     * Set by requestUpdate and consumed once, at the start of the next tick that passes the death
     * check.
     */
    private boolean updatePending;

    static {
        // The static initializer runs before any method reads the six strings, so none of them is
        // null when used.
        initStrings();
        resumed = false;
    }

    @Override
    protected void tick() {
        // Potions are used before the death check, on every tick while autoSell is set.
        if (AutoPlayer.autoSell) BotBase.useEmergencyPotions();

        Player me = Player.getInstance();
        if (isDead(me)) { processWaitState(false); return; }

        // A pending update uses up the whole tick only when it actually moved; while the screen is
        // loading or awaiting, the flag is still cleared and the tick goes on.
        if (consumePendingUpdate()) return;

        if (!SettingsForm5.flagD && GameState.notices.size() > 1) {
            ServerRequests.getInstance().sendRequestH();
        }

        // Only level 90+ (result 157) uses the staged routines. For example, at level 45
        // skillIndex is 94 from start: on screen 94 it attacks, otherwise it issues a travel
        // command.
        if (findBossTarget() == 157) {
            if (resumed) runAutoPhase();
            else         runStateMachine();
        } else {
            if (AnimClock.screenId == super.skillIndex) { chooseAttack(-1, -1); return; }
            onCommand(super.skillIndex, super.targetIndex, -1, -1);
        }
    }

    /**
     * Performs at most one action per call. Once all three stages are done, it keeps hunting
     * across the three screens instead of leaving them.
     */
    private void runAutoPhase() {
        // On an event screen with sessionMinutes at zero, any leftover progress is cleared, so a
        // fresh session starts again at stage one.
        if ((AnimClock.screenId == 157 || AnimClock.screenId == 158 || AnimClock.screenId == 159)
                && Player.sessionMinutes == 0
                && (firstPhaseDone || secondPhaseDone || thirdPhaseDone
                    || firstPhaseStarted || secondPhaseStarted || thirdPhaseStarted)) {
            firstPhaseDone = secondPhaseDone = thirdPhaseDone = false;
            firstPhaseStarted = secondPhaseStarted = thirdPhaseStarted = false;
        }

        if (!firstPhaseDone && !secondPhaseDone && !thirdPhaseDone) {
            // Travelling to the stage screen ends the tick; the stage logic runs on a later tick,
            // once screenId matches.
            if (AnimClock.screenId != 157) { onCommand(157, -2, -1, -1); return; }
            // The done check comes before the start check, so a stage only finishes after it was
            // seen started and its type 19 units are gone; the 250 ms sleep delays the next tick.
            if (!hasPriorityUnit() && firstPhaseStarted) {
                firstPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (firstPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { firstPhaseStarted = true; attackNearest(); }
            } else {
                // Not started and no type 19 unit yet: chooseAttack gets 199 here, and 200 and 198
                // in the later stages.
                chooseAttack(199, -1);
            }

        } else if (firstPhaseDone && !secondPhaseDone) {
            if (AnimClock.screenId != 158) { onCommand(158, -2, -1, -1); return; }
            if (!hasPriorityUnit() && secondPhaseStarted) {
                secondPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (secondPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { secondPhaseStarted = true; attackNearest(); }
            } else {
                chooseAttack(200, -1);
            }

        } else if (firstPhaseDone && secondPhaseDone && !thirdPhaseDone) {
            if (AnimClock.screenId != 159) { onCommand(159, -2, -1, -1); return; }
            if (thirdPhaseStarted && !hasPriorityUnit()) {
                thirdPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (thirdPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { thirdPhaseStarted = true; attackNearest(); }
            } else {
                chooseAttack(198, -1);
            }

        } else if (firstPhaseDone && secondPhaseDone && thirdPhaseDone) {
            long now = System.currentTimeMillis();

            if (AnimClock.screenId != 157 && AnimClock.screenId != 158 && AnimClock.screenId != 159) {
                if (SettingsForm5.flagD) {
                    // A positive valueE picks the configured screen with valueF as its sub-target;
                    // otherwise the choice is 157 with -2, the same as in resume.
                    int dstScreen = SettingsForm5.valueE > 0 ? SettingsForm5.valueE : 157;
                    int dstSub    = SettingsForm5.valueE > 0 ? SettingsForm5.valueF : -2;

                    if (AnimClock.screenId != dstScreen) { onCommand(dstScreen, dstSub, -1, -1); return; }

                    // every party member is present -> restart the whole sequence
                    if (allPlayersVisible()) {
                        firstPhaseDone = secondPhaseDone = thirdPhaseDone = false;
                        firstPhaseStarted = secondPhaseStarted = thirdPhaseStarted = false;
                        lastWaitTime = now;
                        onCommand(157, -2, -1, -1);
                        return;
                    }

                    // still waiting for party members: repeat the notice periodically
                    if (now - lastWaitTime >= 10000L) {
                        AutoPlayer.sendChatMessage(logMessageB);
                        lastWaitTime = now;
                    }
                    return;
                }

                if (GameState.notices.size() > 1) ServerRequests.getInstance().sendRequestH();
                // Every 30 s or more it sends waitOutsideNotice, then runs the scheduled-event and
                // finish checks.
                if (now - lastActionTime >= 30000L) {
                    AutoPlayer.sendChatMessage(waitOutsideNotice);
                    lastActionTime = now;
                    checkScheduledEvent();
                    finishEvent();
                }
                return;
            }

            // Only cycling sets lastRetryTime, so this pause applies only within 3 s after a
            // screen switch.
            if (now - lastRetryTime < 3000L) return;

            if (hasPriorityUnit()) { attackNearest(); return; }

            // Runs only when no type 19 unit is present; any selectable army then gets attacked
            // before the bot moves on.
            Army target = findBestTarget();
            if (target != null) {
                setTarget(target);
                chooseAttack(-1, -1);
                return;
            }

            // nothing to fight here: cycle through the three screens
            int nextScreen = AnimClock.screenId == 157 ? 158 : AnimClock.screenId == 158 ? 159 : 157;
            // The timestamp is set before the command, so the next 3 s are skipped while the
            // switch (157→158→159→157) takes effect.
            lastRetryTime = now;
            onCommand(nextScreen, -2, -1, -1);
        }
    }

    /**
     * The start-mode variant. It reads hour and minute once per call for the third stage's time
     * window, and after all stages are done it stays put and sends periodic notices.
     */
    private void runStateMachine() {
        int hour = getCalendarField(11);
        int min  = getCalendarField(12);

        if ((AnimClock.screenId == 157 || AnimClock.screenId == 158 || AnimClock.screenId == 159)
                && Player.sessionMinutes == 0
                && (firstPhaseDone || secondPhaseDone || thirdPhaseDone
                    || firstPhaseStarted || secondPhaseStarted || thirdPhaseStarted)) {
            firstPhaseDone = secondPhaseDone = thirdPhaseDone = false;
            firstPhaseStarted = secondPhaseStarted = thirdPhaseStarted = false;
            // Besides clearing progress, this points skillIndex back at the first stage screen.
            super.skillIndex = 157;
        }

        if (!firstPhaseDone && !secondPhaseDone && !thirdPhaseDone) {
            if (AnimClock.screenId != 157) { onCommand(157, -2, -1, -1); return; }
            if (!hasPriorityUnit() && firstPhaseStarted) {
                firstPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (firstPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { firstPhaseStarted = true; attackNearest(); }
            } else {
                chooseAttack(199, -1);
            }

        } else if (firstPhaseDone && !secondPhaseDone && !thirdPhaseDone) {
            if (AnimClock.screenId != 158) { onCommand(158, -2, -1, -1); return; }
            if (!hasPriorityUnit() && secondPhaseStarted) {
                secondPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (secondPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { secondPhaseStarted = true; attackNearest(); }
            } else {
                chooseAttack(200, -1);
            }

        } else if (firstPhaseDone && secondPhaseDone && !thirdPhaseDone) {
            if (AnimClock.screenId != 159) { onCommand(159, -2, -1, -1); return; }
            if (thirdPhaseStarted && !hasPriorityUnit()) {
                thirdPhaseDone = true;
                Timing.sleepMillis(250L);
                return;
            }
            if (thirdPhaseStarted || hasPriorityUnit()) {
                if (hasPriorityUnit()) { thirdPhaseStarted = true; attackNearest(); }
            } else {
                // The window covers the whole hour valueA plus the first valueB minutes of the
                // next hour; with valueA 20 and valueB 15, times 20:00 to 21:14 are inside and
                // 21:15 is not.
                boolean timeWindow = hour == SettingsForm5.valueA
                                  || (hour == SettingsForm5.valueA + 1 && min < SettingsForm5.valueB);
                if (!timeWindow) {
                    chooseAttack(198, -1);
                } else if (Player.sessionMinutes >= 61) {
                    if (System.currentTimeMillis() - lastActionTime >= 30000L) {
                        AutoPlayer.sendChatMessage(timeoutNoticeA);
                        lastActionTime = System.currentTimeMillis();
                        checkScheduledEvent();
                        finishEvent();
                    }
                } else {
                    chooseAttack(198, -1);
                }
            }

        } else if (firstPhaseDone && secondPhaseDone && thirdPhaseDone) {
            // All stages done: it returns to 157 when off the event screens, otherwise it sends
            // logMessageC every 30 s along with the scheduled checks.
            if (AnimClock.screenId != 157 && AnimClock.screenId != 158 && AnimClock.screenId != 159) {
                onCommand(157, -2, -1, -1);
                return;
            }
            if (System.currentTimeMillis() - lastActionTime >= 30000L) {
                AutoPlayer.sendChatMessage(logMessageC);
                lastActionTime = System.currentTimeMillis();
                checkScheduledEvent();
                finishEvent();
            }
        }
    }

    /**
     * With at most one notice this is true. Otherwise each notice naming a player other than this
     * one needs an exact, case-sensitive name match in GameState.players; notices with a null
     * player are skipped.
     */
    public static boolean allPlayersVisible() {
        if (GameState.notices.size() <= 1) return true;
        for (int i = 0; i < GameState.notices.size(); i++) {
            Notice n = (Notice) GameState.notices.elementAt(i);
            if (n.player != null && n.player != Player.getInstance()) {
                String name = n.player.name;
                boolean found = false;
                for (int k = 0; k < GameState.players.size(); k++) {
                    if (((Player) GameState.players.elementAt(k)).name.equals(name)) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
        }
        return true;
    }

    /**
     * Start mode: the destination comes from the level band with sub-target -2, stage flags are
     * cleared, and a safe-spot move is queued for the next tick.
     */
    public void start() {
        super.resetState();
        super.skillIndex  = findBossTarget();
        screenName = AnimClock.getScreenName(findBossTarget());
        super.targetIndex = -2;
        resumed = false;
        startTime = System.currentTimeMillis();
        firstPhaseDone = secondPhaseDone = thirdPhaseDone = false;
        firstPhaseStarted = secondPhaseStarted = thirdPhaseStarted = false;
        if (pendingReset) pendingReset = false;
        requestUpdate();
    }

    // integer square root of the squared distance (Newton iteration)
    public static int approxDistance(int x1, int y1, int x2, int y2) {
        int squared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // This also stops a division by zero, because root would start at 0 for a squared value of
        // 0; an int overflow that wraps to a non-positive value returns 0 too.
        if (squared <= 0) return 0;
        int root = (squared + 1) / 2;
        int previous;
        do {
            previous = root;
            // Each step adds half of root to squared/(2·root) and stops when two results differ by
            // at most 1; for (0,0) to (3,4) the squared value is 25 and the steps are 13, 6, 5,
            // giving 5.
            root = root / 2 + squared / (root << 1);
        } while (Math.abs(previous - root) > 1);
        return root;
    }

    /**
     * Level bands map to screen ids, and levels below 30 give -1; for example, level 75 gives 125.
     */
    public static int findBossTarget() {
        int lvl = Player.getInstance().level;
        if (lvl >= 30 && lvl <= 39) return 91;
        if (lvl >= 40 && lvl <= 49) return 94;
        if (lvl >= 50 && lvl <= 59) return 105;
        if (lvl >= 60 && lvl <= 69) return 114;
        if (lvl >= 70 && lvl <= 89) return 125;
        if (lvl >= 90)              return 157;
        return -1;
    }

    /**
     * Called once from the static initializer to fill the six string fields.
     */
    private static void initStrings() {
        timeZoneId        = decodeString(new byte[]{});
        timeoutNoticeA    = decodeString(new byte[]{});
        logMessageC       = decodeString(new byte[]{});
        logMessageB       = decodeString(new byte[]{});
        waitOutsideNotice = decodeString(new byte[]{});
        labelPrefix       = decodeString(new byte[]{});
    }

    /**
     * Returns true only when it moved to the safe spot, which tells tick to end this tick.
     */
    private boolean consumePendingUpdate() {
        if (!updatePending) return false;
        updatePending = false;
        if (AnimClock.isLoading(AnimClock.screenId) || AnimClock.isAwaiting(AnimClock.screenId)) return false;
        BotBase.moveToSafeSpot();
        return true;
    }

    /**
     * Callers pass Calendar.HOUR_OF_DAY (11, range 0–23) and Calendar.MINUTE (12).
     * TimeZone.getTimeZone falls back to GMT when the id is not recognized.
     */
    public static int getCalendarField(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return calendar.get(field);
    }

    /**
     * A type 19 unit present on screen marks a stage as started; its absence completes a started
     * stage.
     */
    public static boolean hasPriorityUnit() {
        for (int i = 0; i < GameState.units.size(); i++) {
            if (((Unit) GameState.units.elementAt(i)).template.type == 19) return true;
        }
        return false;
    }

    /**
     * Rejections are checked first: null or empty amount, kind 0 or 1, a SettingsForm6 alert,
     * typeId 202 with kind 8, and typeId 225. After that, elites are always accepted, tiers 0–2
     * follow the player's toggles, and any other tier is rejected.
     */
    private static boolean isSelectable(Army l) {
        if (l == null || l.amount <= 0) return false;
        if (l.kind == 0 || l.kind == 1)  return false;
        if (SettingsForm6.shouldAlert(l)) return false;
        if (l.typeId == 202 && l.kind == 8) return false;
        if (l.typeId == 225) return false;
        if (l.isElite) return true;
        if (l.tier == 0) return Player.tier0Enabled;
        if (l.tier == 1) return Player.tier1Enabled;
        if (l.tier == 2) return Player.tier2Enabled;
        return false;
    }

    /**
     * The bands match findBossTarget; below level 30 the result is "", so toString yields
     * labelPrefix alone.
     */
    public static String levelLabel() {
        int lvl = Player.getInstance().level;
        if (lvl >= 30 && lvl <= 39) return "35";
        if (lvl >= 40 && lvl <= 49) return "45";
        if (lvl >= 50 && lvl <= 59) return "55";
        if (lvl >= 60 && lvl <= 69) return "65";
        if (lvl >= 70 && lvl <= 89) return "75";
        if (lvl >= 90)              return "95";
        return "";
    }

    @Override
    public String toString() { return new StringBuilder(labelPrefix).append(levelLabel()).toString(); }

    /**
     * The nearest elite wins over any normal army. Among normals the highest tier wins, and
     * distance only breaks ties, so a tier 2 army at 50 beats a tier 1 army at 10. Strict
     * comparisons keep the earlier army on a tie, and with no player every distance is 0.
     */
    private Army findBestTarget() {
        Army bestElite = null;
        Army bestNormal = null;
        int bestElitDist = 0;
        int bestNormalDist = 0;
        Player me = Player.getInstance();
        for (int i = 0; i < GameState.armies.size(); i++) {
            Army a = (Army) GameState.armies.elementAt(i);
            if (!isSelectable(a)) continue;
            int dist = me == null ? 0 : MathUtil.distance(me.posX, me.posY, a.posX, a.posY);
            if (a.isElite) {
                if (bestElite == null || dist < bestElitDist) { bestElite = a; bestElitDist = dist; }
            } else {
                if (bestNormal == null
                        || a.tier > bestNormal.tier
                        || (a.tier == bestNormal.tier && dist < bestNormalDist)) {
                    bestNormal = a; bestNormalDist = dist;
                }
            }
        }
        return bestElite != null ? bestElite : bestNormal;
    }

    /**
     * Resume mode uses the configured destination when flagD is on and valueE is positive. A
     * lastRetryTime of 0 lets the first screen cycle happen at once, and the first waiting notice
     * comes 10 s after resuming.
     */
    public void resume() {
        super.resetState();
        super.skillIndex  = SettingsForm5.flagD && SettingsForm5.valueE > 0 ? SettingsForm5.valueE : 157;
        super.targetIndex = SettingsForm5.flagD && SettingsForm5.valueE > 0 ? SettingsForm5.valueF : -2;
        screenName = AnimClock.getScreenName(super.skillIndex);
        resumed = true;
        firstPhaseDone = secondPhaseDone = thirdPhaseDone = false;
        firstPhaseStarted = secondPhaseStarted = thirdPhaseStarted = false;
        lastRetryTime = 0;
        lastWaitTime  = System.currentTimeMillis();
        if (pendingReset) pendingReset = false;
        requestUpdate();
    }

    public static void checkScheduledEvent() {
        int hour = getCalendarField(11);
        int min  = getCalendarField(12);
        // one minute after the configured time
        int targetMin  = (SettingsForm5.valueB + 1) % 60;
        int targetHour = (SettingsForm5.valueA + 1 + (SettingsForm5.valueB + 1) / 60) % 24;
        // Clearing eventScheduled makes this fire at most once, and only if a call lands within
        // the matching minute.
        if (eventScheduled && !finishScheduled && hour == targetHour && min == targetMin) {
            PlayerList members = new PlayerList();
            members.addElement(Player.getInstance());
            // Sends an empty list, a list holding only this player, and the code 2.
            ServerRequests.getInstance().sendRequest(new PlayerList(), members, 2);
            eventScheduled = false;
            AutoPlayer.resetAuto();
        }
    }

    public final void requestUpdate() {
        updatePending = true;
    }

    /**
     * Each output byte XORs data[i] with i*13 and one key byte, then subtracts a second key byte,
     * keeping 8 bits. The last two input bytes hold a big-endian 16-bit checksum, built as
     * checksum*31 plus each byte, masked to 0xffff. A mismatch or a decoding error gives "".
     */
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void attackNearest() {
        // Starting at 115 means only units strictly closer than 115 can be chosen; with none, no
        // attack is sent.
        int bestDist = 115;
        Unit best = null;
        Player me = Player.getInstance();
        boolean onEventScreen = AnimClock.screenId == 157 || AnimClock.screenId == 158 || AnimClock.screenId == 159;
        for (int i = 0; i < GameState.units.size(); i++) {
            Unit u = (Unit) GameState.units.elementAt(i);
            int dist = approxDistance(me.posX, me.posY, u.x, u.y);
            boolean priority = onEventScreen && u.template.type == 19;
            // A unit must be closer than the current best and pass two tests. It must be a type 19
            // unit on an event screen, a target template, or template 218 for profile kind 1. It
            // also needs a target mode above 2, type 19, or a marked template with a target id.
            if ((bestDist == -1 || dist < bestDist)
                    && (priority || AutoPlayer.isTargetTemplate(u.template) || me.profile.kind == 1 && u.template.id == 218)
                    && (AutoPlayer.getTargetMode() > 2 || u.template.type == 19
                        || u.template.marked && AutoPlayer.isTargetId(u.template.id))) {
                bestDist = dist;
                best = u;
            }
        }
        if (best != null) {
            ServerRequests.getInstance().attack(best.unitId);
        }
    }

    /**
     * Runs only when finishScheduled is set and eventScheduled is not. It resets the auto state,
     * waits 1 s, refreshes, and clears the flag so it happens once.
     */
    public static void finishEvent() {
        if (finishScheduled && !eventScheduled) {
            AutoPlayer.resetAuto();
            Timing.sleepMillis(1000L);
            Timing.refresh();
            finishScheduled = false;
        }
    }
}

/*
 * Drives a character through three event screens in a fixed order (157, then 158, then 159) once
 * its level is 90 or more; below that it walks to a level-banded screen and acts there. Each tick,
 * onTick either runs advanceStateMachine, which applies a clock window to the third zone, or runs
 * runWaitPhase, which loops the zones and collects ground items. The wasStarted flag, set by
 * startNew or startWithOptions, picks between them. The six static phase flags are shared by both
 * machines, and each machine resets them when an event screen is reached with Player.eventCount at
 * zero. checkScheduledEvent and finishEvent leave the event through the eventPending and
 * eventRunning flags.
 */
package app.game2;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Task that walks through the event screens 157, 158 and 159 and clears the targets on each of them.
 */
public class TimedEventScreen extends Task {
    /**
     * Chooses the tick handler: true sends level-90 ticks to runWaitPhase, false sends them to
     * advanceStateMachine.
     */
    public static boolean wasStarted;
    // Completion flags for each zone
    public static boolean phase1Done;
    public static boolean phase2Done;
    public static boolean phase3Done;
    // Set once a target has been seen in the zone
    public static boolean phase1Armed;
    public static boolean phase2Armed;
    public static boolean phase3Armed;

    /**
     * Must be true, with eventRunning false, for checkScheduledEvent to act; it is cleared once
     * the leave request has been sent.
     */
    public static boolean eventPending;
    public static boolean sessionOpen;

    /**
     * finishEvent only acts while this is true and eventPending is false, and clears it when done.
     */
    public static boolean eventRunning;

    /**
     * Time of the last periodic chat message; gates the 30-second status and leave attempts in
     * both state machines.
     */
    private long lastActionMillis;
    /**
     * Throttles the final loop of runWaitPhase: after moving to the next event screen it waits 3
     * seconds before scanning again.
     */
    private long lastCheckMillis = 0L;

    private long startMillis;
    /**
     * Time of the last party-wait message or cycle restart at the origin screen; spaces wait
     * messages at least 10 seconds apart.
     */
    private long lastRetryMillis;

    private static String timeZoneId;
    private static String tickLogMessage;
    private static String holdLogMessage;
    private static String waitLogMessage;
    private static String idleLogMessage;
    private static String titlePrefix;
    /**
     * One-shot flag set by requestRefresh and consumed by consumePendingExit on the next tick.
     */
    private boolean refreshPending;
    public static boolean restartRequested;

    static {
        // The strings must be filled before any tick or toString can read them.
        initStrings();
        wasStarted = false;
    }

    /**
     * Each call does at most one step. It finds the first zone not yet done, moves there if
     * elsewhere, and then either triggers its spawn action, targets the nearest target, or marks
     * the zone done. A zone counts as done only when it is armed (a target was seen) and no target
     * remains. A plain empty screen therefore causes a spawn action rather than completion.
     */
    private void advanceStateMachine() {
        int hour = getCalendarField(Calendar.HOUR_OF_DAY);
        int minute = getCalendarField(Calendar.MINUTE);

        // Starts a fresh run from zone 1 when the character is on any event screen with an event
        // count of zero but some progress flags are still set.
        if ((Location.currentScreen == 157 || Location.currentScreen == 158 || Location.currentScreen == 159)
            && Player.eventCount == 0
            && (phase1Done || phase2Done || phase3Done || phase1Armed || phase2Armed || phase3Armed)) {
            phase1Done = false;
            phase2Done = false;
            phase3Done = false;
            phase1Armed = false;
            phase2Armed = false;
            phase3Armed = false;
            super.targetScreen = 157;
        }

        // Zone 1
        if (!phase1Done && !phase2Done && !phase3Done) {
            if (Location.currentScreen != 157) {
                goTo(157, -2, -1, -1);
                return;
            }
            if (!anyTargetPresent() && phase1Armed) {
                phase1Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            if (!phase1Armed && !anyTargetPresent()) {
                performAction(199, -1);
                return;
            }
            if (anyTargetPresent()) {
                phase1Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && !phase2Done && !phase3Done) {
            if (Location.currentScreen != 158) {
                goTo(158, -2, -1, -1);
                return;
            }
            if (!anyTargetPresent() && phase2Armed) {
                phase2Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            if (!phase2Armed && !anyTargetPresent()) {
                performAction(200, -1);
                return;
            }
            if (anyTargetPresent()) {
                phase2Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && phase2Done && !phase3Done) {
            if (Location.currentScreen != 159) {
                goTo(159, -2, -1, -1);
                return;
            }
            if (phase3Armed && !anyTargetPresent()) {
                phase3Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            // The third zone's spawn action 198 is limited by the clock. Inside the window, from
            // hour maxPages up to minute pageLimit of the next hour, it fires only while
            // eventCount is below 61. At 61 or more it sends a chat message and tries to leave at
            // most every 30 seconds. Outside the window it always fires.
            if (!phase3Armed && !anyTargetPresent()) {
                if ((hour == OptionsForm.maxPages)
                    || (hour == OptionsForm.maxPages + 1 && minute < OptionsForm.pageLimit)) {
                    if (Player.eventCount < 61) {
                        performAction(198, -1);
                        return;
                    }
                    // If targets are present this branch does not return, so control falls through
                    // to the targeting check below.
                    if (System.currentTimeMillis() - lastActionMillis >= 30000L) {
                        AutoPlayer.sendChat(tickLogMessage);
                        lastActionMillis = System.currentTimeMillis();
                        checkScheduledEvent();
                        finishEvent();
                    }
                } else {
                    performAction(198, -1);
                }
            }
            if (anyTargetPresent()) {
                phase3Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && phase2Done && phase3Done) {
            if (Location.currentScreen != 157 && Location.currentScreen != 158 && Location.currentScreen != 159) {
                goTo(157, -2, -1, -1);
                return;
            }
            if (System.currentTimeMillis() - lastActionMillis >= 30000L) {
                AutoPlayer.sendChat(holdLogMessage);
                lastActionMillis = System.currentTimeMillis();
                checkScheduledEvent();
                finishEvent();
            }
        }
    }

    /**
     * Returns true with zero or one party member. Otherwise each entry whose target is set and is
     * not the local player must match a visible player by exact name. The first missing name
     * returns false.
     */
    public static boolean allOpponentsPresent() {
        if (GameState.partyMembers.size() <= 1) {
            return true;
        }
        // Every other party member must be among the visible players
        for (int i = 0; i < GameState.partyMembers.size(); i++) {
            LabelEntity entry = (LabelEntity) GameState.partyMembers.elementAt(i);
            if (entry.target == null || entry.target == Player.getInstance()) {
                continue;
            }
            String targetName = entry.target.name;
            boolean found = false;
            for (int j = 0; j < GameState.visiblePlayers.size(); j++) {
                if (((Player) GameState.visiblePlayers.elementAt(j)).name.equals(targetName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepares the plain run. It aims at the level-banded screen, selects advanceStateMachine via
     * wasStarted=false, clears every phase flag, and requests a refresh so the next tick may
     * restart the route.
     */
    public void startNew() {
        super.reset();
        super.targetScreen = screenCodeForRank();
        screenTitle = Location.nameOf(screenCodeForRank());
        super.targetState = -2;
        wasStarted = false;
        startMillis = System.currentTimeMillis();
        phase1Done = false;
        phase2Done = false;
        phase3Done = false;
        phase1Armed = false;
        phase2Armed = false;
        phase3Armed = false;
        if (restartRequested) {
            restartRequested = false;
        }
        requestRefresh();
    }

    /**
     * Computes the distance between two XY points using an integer square root.
     *
     * @param x1 the x coordinate of the first point
     * @param y1 the y coordinate of the first point
     * @param x2 the x coordinate of the second point
     * @param y2 the y coordinate of the second point
     * @return the distance, or 0 if the points are identical
     */
    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        int sqSum = dx * dx + dy * dy;
        if (sqSum <= 0) {
            return 0;
        }
        // Newton iteration for the square root
        int root = (sqSum + 1) / 2;
        int prev;
        do {
            prev = root;
            root = root / 2 + sqSum / (root << 1);
        } while (Math.abs(prev - root) > 1);
        return root;
    }

    /**
     * Maps level bands to screen codes: 30–39→91, 40–49→94, 50–59→105, 60–69→114, 70–89→125, 90
     * and up→157. Below 30 it returns -1. Only the 157 result enables the event state machines in
     * onTick.
     */
    public static int screenCodeForRank() {
        if (Player.getInstance().level >= 30 && Player.getInstance().level <= 39) return 91;
        if (Player.getInstance().level >= 40 && Player.getInstance().level <= 49) return 94;
        if (Player.getInstance().level >= 50 && Player.getInstance().level <= 59) return 105;
        if (Player.getInstance().level >= 60 && Player.getInstance().level <= 69) return 114;
        if (Player.getInstance().level >= 70 && Player.getInstance().level <= 89) return 125;
        if (Player.getInstance().level >= 90) return 157;
        return -1;
    }

    /**
     * Each field comes from decodeString, which returns an empty string when its checksum does not
     * match.
     */
    private static void initStrings() {
        timeZoneId = decodeString(new byte[] {});
        tickLogMessage = decodeString(new byte[] {});
        holdLogMessage = decodeString(new byte[] {});
        waitLogMessage = decodeString(new byte[] {});
        idleLogMessage = decodeString(new byte[] {});
        titlePrefix = decodeString(new byte[] {});
    }

    /**
     * Runs once per requestRefresh. In a town or safe-zone screen it just clears the flag and lets
     * the tick continue. Elsewhere it restarts the route and returns true, so onTick skips the
     * rest of that tick.
     */
    private boolean consumePendingExit() {
        if (!refreshPending) {
            return false;
        }
        refreshPending = false;
        if (Location.isTownScreen(Location.currentScreen) || Location.isSafeZone(Location.currentScreen)) {
            return false;
        }
        Task.restartRoute();
        return true;
    }

    /** Get a calendar field in the configured event time zone. */
    public static int getCalendarField(int field) {
        // A new Calendar is built on every call, and the zone is applied before reading.
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return cal.get(field);
    }

    /**
     * A target here is any track whose unit type has kind 19; an empty track list means none.
     */
    public static boolean anyTargetPresent() {
        for (int i = 0; i < GameState.tracks.size(); i++) {
            Track t = (Track) GameState.tracks.elementAt(i);
            if (t.unitType.kind == 19) return true;
        }
        return false;
    }

    /**
     * Returns true if a ground item may be picked up.
     *
     * @param l the ground item to evaluate
     */
    private static boolean isEligibleTarget(GroundItem l) {
        if (l == null || l.quantity <= 0) return false;
        if (l.category == 0 || l.category == 1) return false;
        if (OptionsForm2.shouldAlert(l)) return false;
        if ((l.itemId == 202 && l.category == 8) || l.itemId == 225) return false;
        if (l.preferred) return true;
        if (l.tier == 0) return Player.pickUpLowTier;
        if (l.tier == 1) return Player.pickUpMidTier;
        if (l.tier == 2) return Player.pickUpHighTier;
        return false;
    }

    /**
     * Uses the same level bands as screenCodeForRank and returns a text label for each; below
     * level 30 it returns an empty string.
     */
    public static String rankLabel() {
        if (Player.getInstance().level >= 30 && Player.getInstance().level <= 39) return "35";
        if (Player.getInstance().level >= 40 && Player.getInstance().level <= 49) return "45";
        if (Player.getInstance().level >= 50 && Player.getInstance().level <= 59) return "55";
        if (Player.getInstance().level >= 60 && Player.getInstance().level <= 69) return "65";
        if (Player.getInstance().level >= 70 && Player.getInstance().level <= 89) return "75";
        if (Player.getInstance().level >= 90) return "95";
        return "";
    }

    @Override
    public String toString() {
        // Builds the task title from the prefix and the rank label, so a level-95 character gets
        // the prefix followed by "95".
        return titlePrefix + rankLabel();
    }

    /**
     * Keeps two candidates. One is the nearest preferred item; the other is the best non-preferred
     * item by highest tier, then smallest distance. A preferred item always wins. For example, a
     * tier-2 item at distance 50 beats a tier-1 item at distance 10, unless any preferred item
     * exists. With no player, every distance is 0, so ties keep the earlier item.
     */
    private GroundItem findBestTarget() {
        GroundItem best = null; // closest preferred item
        GroundItem bestFallback = null;
        int bestD = 0;
        int fallbackD = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < GameState.groundItems.size(); i++) {
            GroundItem l = (GroundItem) GameState.groundItems.elementAt(i);
            if (!isEligibleTarget(l)) continue;
            int d = (player == null) ? 0 : MathUtil.distance(player.x, player.y, l.x, l.y);
            if (l.preferred) {
                if (best == null || d < bestD) { best = l; bestD = d; }
            } else {
                // Highest tier first, then the closest one
                if (bestFallback == null ||
                    l.tier > bestFallback.tier ||
                    (l.tier == bestFallback.tier && d < fallbackD)) {
                    bestFallback = l;
                    fallbackD = d;
                }
            }
        }
        return (best != null) ? best : bestFallback;
    }

    @Override
    protected void onTick() {
        if (AutoPlayer.autoSendFlag) {
            Task.handleAutoSend();
        }
        if (isPlayerBlocked(Player.getInstance())) {
            stop(false);
            return;
        }
        if (consumePendingExit()) {
            return;
        }
        // With hints off and a party present, a signal is sent every tick, before the zone logic
        // runs.
        if (!OptionsForm.showHints && GameState.partyMembers.size() > 1) {
            MessageSender.getInstance().sendSignal10();
        }
        if (screenCodeForRank() == 157) {
            if (wasStarted) {
                runWaitPhase();
                return;
            }
            advanceStateMachine();
        } else {
            if (Location.currentScreen == super.targetScreen) {
                performAction(-1, -1);
                return;
            }
            goTo(super.targetScreen, super.targetState, -1, -1);
        }
    }

    /**
     * Prepares the looping run. The start screen and state come from OptionsForm when hints are on
     * and pageWidth is positive; otherwise screen 157 with state -2. wasStarted=true sends later
     * ticks to runWaitPhase. lastRetryMillis is set to now, so the first wait message is delayed
     * by 10 seconds.
     */
    public void startWithOptions() {
        super.reset();
        super.targetScreen = (OptionsForm.showHints && OptionsForm.pageWidth > 0) ? OptionsForm.pageWidth : 157;
        super.targetState = (OptionsForm.showHints && OptionsForm.pageWidth > 0) ? OptionsForm.pageHeight : -2;
        screenTitle = Location.nameOf(super.targetScreen);
        wasStarted = true;

        phase1Done = false;
        phase2Done = false;
        phase3Done = false;
        phase1Armed = false;
        phase2Armed = false;
        phase3Armed = false;
        lastCheckMillis = 0L;
        lastRetryMillis = System.currentTimeMillis();

        if (restartRequested) {
            restartRequested = false;
        }
        requestRefresh();
    }

    /**
     * Fires only in the minute just after the third-zone window ends. For example, maxPages=20 and
     * pageLimit=30 give 21:31. pageLimit=59 rolls over to minute 0 of hour maxPages+2, which is
     * 22:00 for maxPages=20. It then sends mode 2 with an empty first list and the local player in
     * the second, clears eventPending, and leaves the current state.
     */
    public static void checkScheduledEvent() {
        int hour = TimedEventScreen.getCalendarField(Calendar.HOUR_OF_DAY);
        int minute = TimedEventScreen.getCalendarField(Calendar.MINUTE);
        int targetMinute = (OptionsForm.pageLimit + 1) % 60;
        int targetHour = (OptionsForm.maxPages + 1 + (OptionsForm.pageLimit + 1) / 60) % 24;

        if (!TimedEventScreen.eventPending) return;
        if (TimedEventScreen.eventRunning) return;
        if (hour != targetHour) return;
        if (minute != targetMinute) return;

        EntityList remove = new EntityList();
        remove.addElement(Player.getInstance());
        MessageSender.getInstance().sendTwoListsMode(new EntityList(), remove, 2);
        TimedEventScreen.eventPending = false;
        AutoPlayer.leaveCurrentState();
    }

    public final void requestRefresh() {
        refreshPending = true;
    }

    /**
     * Follows the same per-zone steps as advanceStateMachine, except that the third zone's spawn
     * action has no clock window. Once all zones are done, it keeps cycling the event screens,
     * collecting items and targets, instead of waiting.
     */
    private void runWaitPhase() {
        if ((Location.currentScreen == 157 || Location.currentScreen == 158 || Location.currentScreen == 159)
            && Player.eventCount == 0
            && (phase1Done || phase2Done || phase3Done || phase1Armed || phase2Armed || phase3Armed)) {
            phase1Done = false;
            phase2Done = false;
            phase3Done = false;
            phase1Armed = false;
            phase2Armed = false;
            phase3Armed = false;
        }

        // Zone 1
        if (!phase1Done && !phase2Done && !phase3Done) {
            if (Location.currentScreen != 157) {
                goTo(157, -2, -1, -1);
                return;
            }
            if (!anyTargetPresent() && phase1Armed) {
                phase1Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            if (!phase1Armed && !anyTargetPresent()) {
                performAction(199, -1);
                return;
            }
            if (anyTargetPresent()) {
                phase1Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && !phase2Done) {
            if (Location.currentScreen != 158) {
                goTo(158, -2, -1, -1);
                return;
            }
            if (!anyTargetPresent() && phase2Armed) {
                phase2Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            if (!phase2Armed && !anyTargetPresent()) {
                performAction(200, -1);
                return;
            }
            if (anyTargetPresent()) {
                phase2Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && phase2Done && !phase3Done) {
            if (Location.currentScreen != 159) {
                goTo(159, -2, -1, -1);
                return;
            }
            if (phase3Armed && !anyTargetPresent()) {
                phase3Done = true;
                GameManager.sleepQuietly(250L);
                return;
            }
            if (!phase3Armed && !anyTargetPresent()) {
                performAction(198, -1);
                return;
            }
            if (anyTargetPresent()) {
                phase3Armed = true;
                selectNearestTarget();
                return;
            }
        } else if (phase1Done && phase2Done && phase3Done) {
            long now = System.currentTimeMillis();

            // Off the event screens with hints on, it walks to the configured origin and waits
            // there. The cycle restarts at zone 1 once every party member's target is visible.
            // With hints off, it instead signals the party and tries the scheduled leave every 30
            // seconds.
            if (Location.currentScreen != 157 && Location.currentScreen != 158 && Location.currentScreen != 159) {
                if (OptionsForm.showHints) {
                    // Once on the origin screen, restart the cycle when the party is together.
                    int originScreen = (OptionsForm.pageWidth > 0) ? OptionsForm.pageWidth : 157;
                    int originState = (OptionsForm.pageWidth > 0) ? OptionsForm.pageHeight : -2;
                    if (Location.currentScreen != originScreen) {
                        goTo(originScreen, originState, -1, -1);
                    } else {
                        if (!allOpponentsPresent()) {
                            if (now - lastRetryMillis >= 10000L) {
                                AutoPlayer.sendChat(waitLogMessage);
                                lastRetryMillis = now;
                            }
                        } else {
                            phase1Done = false;
                            phase2Done = false;
                            phase3Done = false;
                            phase1Armed = false;
                            phase2Armed = false;
                            phase3Armed = false;
                            lastRetryMillis = now;
                            goTo(157, -2, -1, -1);
                        }
                    }
                } else {
                    if (GameState.partyMembers.size() > 1) {
                        MessageSender.getInstance().sendSignal10();
                    }
                    if (now - lastActionMillis >= 30000L) {
                        AutoPlayer.sendChat(idleLogMessage);
                        lastActionMillis = now;
                        checkScheduledEvent();
                        finishEvent();
                    }
                }
                return;
            }

            // lastCheckMillis is only updated when moving on, so targeting and pickup keep running
            // every tick until the current screen is empty.
            if (now - lastCheckMillis < 3000L) {
                return;
            }

            if (anyTargetPresent()) {
                selectNearestTarget();
                return;
            }

            GroundItem bestItem = findBestTarget();
            if (bestItem != null) {
                pickUp(bestItem);
                performAction(-1, -1);
                return;
            }

            // Rotates 157→158→159→157 once the current screen has neither targets nor eligible
            // items.
            int nextScreen = (Location.currentScreen == 157) ? 158 : ((Location.currentScreen == 158) ? 159 : 157);

            lastCheckMillis = now;
            goTo(nextScreen, -2, -1, -1);
        }
    }

    /**
     * The last two bytes of the input hold a big-endian 16-bit checksum. The decoded bytes are
     * hashed with multiplier 31, modulo 65536, and compared with it. A mismatch, or a failed UTF-8
     * conversion, yields an empty string instead of an exception.
     */
    private static String decodeString(byte[] data) {
        final byte[] pad = new byte[] {};
        int valueLen = data.length - 2;
        byte[] decoded = new byte[valueLen];
        for (int i = 0; i < valueLen; i++) {
            decoded[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (pad[(i * 7 + 3) & 0xF] & 0xFF)) - (pad[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < valueLen; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expected = (((data[valueLen] & 0xFF) << 8) | (data[valueLen + 1] & 0xFF));
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, valueLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Selects the nearest suitable target closer than 115.
     */
    public static void selectNearestTarget() {
        int bestDistance = 115;
        Track best = null;
        Player player = Player.getInstance();
        boolean onEventScreen = (Location.currentScreen == 157) || (Location.currentScreen == 158) || (Location.currentScreen == 159);

        for (int i = 0; i < GameState.tracks.size(); i++) {
            Track t = (Track) GameState.tracks.elementAt(i);
            int distance = TimedEventScreen.distanceBetween(player.x, player.y, t.endPos, t.endTime);
            boolean isEventTarget = onEventScreen && t.unitType.kind == 19;
            if ((bestDistance == -1 || distance < bestDistance)
                && (isEventTarget
                    || AutoPlayer.removeBot(t.unitType)
                    || player.settings.mode == 1 && t.unitType.id == 218)
                && (AutoPlayer.countEmptySlots() > 2
                    || t.unitType.kind == 19
                    || t.unitType.needsSprite && AutoPlayer.hasSpriteWithId(t.unitType.id))) {
                bestDistance = distance;
                best = t;
            }
        }
        if (best != null) {
            MessageSender.getInstance().sendShortIndex(best.originX);
        }
    }

    /**
     * Acts only while an event is running and no scheduled leave is pending. It leaves the state,
     * pauses one second before resuming, and then clears eventRunning so later calls do nothing.
     */
    public static void finishEvent() {
        if (eventRunning && !eventPending) {
            AutoPlayer.leaveCurrentState();
            GameManager.sleepQuietly(1000L);
            GameManager.checkAndResume();
            eventRunning = false;
        }
    }
}

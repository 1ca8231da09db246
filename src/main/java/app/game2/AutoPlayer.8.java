/*
 * AutoPlayer holds the static state and helpers for automated play, and other code reads its flags
 * (paused, inputBlocked, currentScreen) and the timestamps it writes (frameCounter, idleSince).
 * Its helpers cover several jobs: sizing how many items a tier of units needs, answering a chat
 * stats command and a timed-restart command, and repositioning the player onto a chosen target.
 * performSwapCycle saves the player's map, city and coordinates, hops to a neighbouring map to
 * pick up a ground item, and then returns. It resends the city move until the city matches and
 * puts the player back at the saved spot.
 */
package app.game2;
import java.util.Calendar;
import java.util.TimeZone;

public class AutoPlayer implements Runnable {
    public static short[] blockIds;
    public static boolean autoCollect;
    public static String statusLine;
    /**
     * Read by isBlocked and isNotHalted; volatile so a change made on another thread is seen by
     * the loop that polls it.
     */
    public static volatile boolean paused;
    public static Task currentScreen;
    public static boolean chatEnabled;
    public static int focusedColumnI;
    public static int selectedSlotH;
    public static int retryCount;
    public static boolean inputBlocked;
    public static boolean hasBonus;
    /**
     * Stamped with the current time when performSwapCycle ends, including its early exit when the
     * neighbouring map is not loaded.
     */
    static long idleSince;
    private static Thread worker;
    /**
     * Despite its name, this holds GameState2.currentMap at the start of performSwapCycle, which
     * is the map it returns to.
     */
    private static int startCityId;
    private static int targetX;
    /**
     * Holds GameState2.currentCity saved at the start of performSwapCycle; the cycle retries its
     * city move until the current city equals this again.
     */
    private static int startCityY;
    private static int targetY;
    private static long lastAutoSaveTime;
    /**
     * Despite its name, this holds the System.currentTimeMillis() value from the last time
     * moveToTarget repositioned the player.
     */
    private static volatile long frameCounter;
    /**
     * The routine that resetOwnerState resets, restarts and, if needed, pushes as the current
     * screen.
     */
    private static RoutineTask homeTarget;
    private static WaitTask controller;
    private static String swapStartText;
    private static String startToEndText;
    private static String positionMidText;
    private static String moveCityText;
    private static String elapsedText;
    private static String arrivedSuffix;
    private static String noItemText;
    private static String recheckText;
    private static String notLoadedText;
    private static String cityChangePrefix;
    private static String cityTransitionText;
    private static String retryPrefix;
    private static String retryWaitText;
    private static String retryDoneText;
    private static String cityDoneText;
    private static String timingText;
    private static String noTimeText;
    private static String perHourPrefix;
    private static String hourlySuffix;
    private static String gainPrefix;
    private static String gainSuffix;
    private static String rateSuffix;
    private static String positionPrefix;
    private static String coordSeparator;
    private static String levelPrefix;
    private static String progressPrefix;
    private static String bonusPrefix;
    private static String taskInfoPrefix;
    private static String groupPrefix;
    private static String skillsPrefix;
    private static String alarmPrefix;
    private static String setTimePrefix;
    private static String statusPrefix;
    private static String minutesSuffix;
    private static String timeZoneId;
    private static String followPrefix;
    private static String lootPickupText;
    private static String lootCoordSuffix;
    private static String lootDoneText;
    private static String moveFailedSuffix;
    private static String cancelPrefix;
    private static String restoreText;
    private static String restoreSuffix;
    private static String statsCommand;
    private static String restartSetText;
    private static String restartPrefix;
    private static String restartSuffix;

    /**
     * Adds up a per-unit slot requirement over the player's in-range units of tier unitType, then
     * returns true only when the inventory holds at least that many items of category 26 whose id
     * equals mode.
     */
    private static boolean hasSupportingUnits(int unitType, int mode) {
        Player player;
        // Any missing player, units array or inventory means there is nothing to check, so the
        // answer is false.
        if ((player = Player.getInstance()) == null || player.units == null || player.inventory == null) {
            return false;
        }
        GameConfig config = GameConfig.getInstance();
        int total = 0;
        int armorTotal = 0;
        int count = 0;
        for (int u = 0; u < player.units.length; u++) {
            Unit unit;
            if ((unit = player.units[u]) != null && unit.level == unitType) {
                countUnit: {
                    // Out-of-range units are skipped entirely, so they add nothing to count,
                    // armorTotal or total.
                    if (!isTargetInRange(unit)) {
                        break countUnit;
                    }
                    count++;
                    armorTotal += new UnitStats(unit).armor;
                    int slots = 0;
                    // Fixed tiers 11 to 15 use literal slot counts by unit kind; tier 15 counts
                    // only for mode 7 (basic or farm) or mode 8 (headquarters). Example: a tier 14
                    // farm adds 3.
                    if (unitType == 15) {
                        if (unit.isBasic() && mode == 7) {
                            slots = 4;
                        } else if (unit.isFarm() && mode == 7) {
                            slots = 5;
                        } else if (unit.isHeadquarters() && mode == 8) {
                            slots = 4;
                        }
                    } else if (unitType == 14) {
                        if (unit.isBasic()) {
                            slots = 2;
                        } else if (unit.isFarm()) {
                            slots = 3;
                        } else if (unit.isHeadquarters()) {
                            slots = 7;
                        }
                    } else if (unitType == 13) {
                        if (unit.isBasic()) {
                            slots = 1;
                        } else if (unit.isFarm()) {
                            slots = 2;
                        } else if (unit.isHeadquarters()) {
                            slots = 5;
                        }
                    } else if (unitType == 12) {
                        if (unit.isBasic()) {
                            slots = 1;
                        } else if (unit.isFarm()) {
                            slots = 2;
                        } else if (unit.isHeadquarters()) {
                            slots = 4;
                        }
                    } else if (unitType == 11) {
                        if (unit.isBasic()) {
                            slots = 1;
                        } else if (unit.isFarm()) {
                            slots = 2;
                        } else if (unit.isHeadquarters()) {
                            slots = 5;
                        }
                    } else if (unitType == config.maxTier - 1) {
                        if (unit.isHeadquarters()) {
                            int flagValue = config.defaultSlots;
                            slots = 1;
                        } else if (unit.isFarm()) {
                            slots = config.mediumSlots;
                        } else if (unit.isBasic()) {
                            slots = config.basicSlots;
                        }
                    } else if (unitType == config.minTier + 1) {
                        // At this tier the basic branch needs a unit that is neither headquarters
                        // nor farm; a unit that is headquarters or farm takes mediumSlots - 1
                        // instead.
                        if (!unit.isHeadquarters() && !unit.isFarm() && unit.isBasic()) {
                            slots = config.slotOffset - 10;
                        } else if (unit.isHeadquarters() || unit.isFarm()) {
                            slots = config.mediumSlots - 1;
                        }
                    } else if (unitType == config.specialTier) {
                        // When mode matches specialMode, a plain basic unit takes mediumSlots and
                        // every other unit takes 1; otherwise the slots depend on the unit kind.
                        if (mode == config.specialMode) {
                            if (!unit.isHeadquarters() && !unit.isFarm() && unit.isBasic()) {
                                slots = config.mediumSlots;
                            } else {
                                int flagValue = config.defaultSlots;
                                slots = 1;
                            }
                        } else if (unit.isHeadquarters()) {
                            slots = config.mediumSlots;
                        } else if (unit.isFarm()) {
                            slots = config.slotOffset - 10;
                        } else if (unit.isBasic()) {
                            slots = config.specialTier;
                        }
                    }
                    total += slots;
                }
            }
        }
        // With no in-range unit, or a non-positive sum, there is nothing to supply, so the method
        // reports false rather than true.
        if (count == 0 || total <= 0) {
            return false;
        }
        // The summed armor of the counted units must not exceed the player's level.
        if (armorTotal > player.level) {
            return false;
        }
        int matching = 0;
        for (int s = 0; s < player.inventory.length; s++) {
            Unit item;
            if ((item = player.inventory[s]) != null && item.details != null && item.details.category == 26 && item.details.id == mode) {
                matching++;
            }
        }
        // Example: two in-range tier 14 farms give total 6, so six or more matching inventory
        // items are needed.
        if (matching >= total) {
            return true;
        }
        return false;
    }

    /**
     * Handles two chat commands from recipient. The stats command replies with rates and progress,
     * and the restart command disconnects and restarts the runner after a delay.
     */
    public static void sendStatus(String recipient, String text) {
        // Stats are sent only when the runtime flag is on, the trimmed text equals statsCommand
        // and a task is running, since every rate is measured from that task's start.
        if (EquippedItemForm.initRuntimeFlags && text != null && text.trim().equals(statsCommand) && currentScreen != null) {
            Player player = Player.getInstance();
            int seconds;
            // Whole seconds since the current task started; zero or less would divide by zero
            // below, so only noTimeText is sent and the rate lines are skipped.
            if ((seconds = (int) ((System.currentTimeMillis() - ((Task) currentScreen).startTime) / 1000L)) <= 0) {
                sendMessage(recipient, noTimeText);
            } else {
                long xpGained;
                // Levels gained, scaled to one hour. Example: 2 levels over 1800 seconds gives 2 *
                // 3600 / 1800 = 4.
                long xpPerHour = (xpGained = (long) player.level - ((Task) currentScreen).startLevel) * 3600L / seconds;
                long xpDelta = player.xp - ((Task) currentScreen).startXp;
                long levelXp;
                // Experience gained as a fraction of the class's table value, scaled by 10000; a
                // zero or negative table value yields 0 instead of dividing by it.
                long percentGain = (levelXp = GameState.expTable[player.classIndex]) > 0L ? xpDelta * 10000L / levelXp : 0L;
                // Multiplying before dividing, in long arithmetic, keeps small gains from
                // truncating to zero. Example: 250 xp over 1800 s against 1000 gives 250 * 3600 *
                // 10000 / 1800 / 1000 = 5000.
                long percentPerHour = levelXp > 0L ? xpDelta * 3600L * 10000L / seconds / levelXp : 0L;
                String durationText = formatDuration(seconds);
                sendMessage(recipient, new StringBuilder(perHourPrefix).append(formatNumber(xpPerHour)).append(
                        hourlySuffix).toString());
                sendMessage(recipient, new StringBuilder(perHourPrefix).append(formatCurrency(percentPerHour)).append("%").toString());
                sendMessage(recipient, new StringBuilder(gainPrefix).append(formatNumber(xpGained)).append(
                        gainSuffix).append(durationText).toString());
                sendMessage(recipient, new StringBuilder(gainPrefix).append(formatCurrency(percentGain)).append(
                        rateSuffix).append(durationText).toString());
            }
            sendMessage(recipient, new StringBuilder(positionPrefix).append(GameState2.mapName).append(coordSeparator).append(
                    GameState2.currentCity).toString());
            sendMessage(recipient, new StringBuilder(levelPrefix).append(formatNumber((long) player.level)).toString());
            sendMessage(recipient, new StringBuilder(progressPrefix).append(formatProgress(player)).toString());
            // The lines below are optional, and each is sent only when its own feature flag or
            // task type applies.
            if (hasBonus) {
                sendMessage(recipient, new StringBuilder(bonusPrefix).append(SettingsForm7.timeLimit).append("%").toString());
            }
            if (currentScreen instanceof TargetTask) {
                sendMessage(recipient, new StringBuilder(taskInfoPrefix).append(currentScreen.toString()).toString());
            }
            if (OptionsForm.useCache) {
                sendMessage(recipient, new StringBuilder(groupPrefix).append(buildStatusText()).toString());
            }
            if (OptionsForm2.enabled) {
                sendMessage(recipient, new StringBuilder(skillsPrefix).append(describeSkills()).toString());
            }
            if (SettingsForm2.useCustomTime) {
                sendMessage(recipient, new StringBuilder(alarmPrefix).append(formatTime(
                                SettingsForm2.alarmHour, SettingsForm2.alarmMinute))
                        .toString());
            }
            if (chatEnabled) {
                sendMessage(recipient, new StringBuilder(setTimePrefix).append(formatTime(selectedSlotH, focusedColumnI))
                        .toString());
            }
            if (autoCollect) {
                sendMessage(recipient, new StringBuilder(statusPrefix).append(statusText()).toString());
            }
        }
        // Timed restart command: disconnect now and start the runner again after the given minutes.
        String commandText;
        String[] parts;
        // The restart command is the configured server address text followed by a minute count,
        // split on spaces; an empty address disables it.
        if ((commandText = MainMenu.serverAddress) != null && commandText.length() > 0 && (parts = splitString(text.trim(), " ")).length >= 2
                && parts[0].equals(commandText)) {
            try {
                int minutes;
                // Only 1 to 1440 minutes, at most one day, is accepted; other values are ignored
                // without a reply.
                if ((minutes = Integer.parseInt(parts[1])) > 0 && minutes <= 1440) {
                    sendMessage(recipient, new StringBuilder(restartSetText).append(minutes).append(minutesSuffix).toString());
                    sendChat(new StringBuilder(restartPrefix).append(minutes).append(restartSuffix).append(recipient).toString());
                    // The connection is dropped at once, and the thread below waits the full delay
                    // before starting the runner again.
                    ServerConnection.getInstance().disconnect();
                    new Thread() {
                        private static String stopSuffix;
                        private static String stopPrefix;

                        private static void initStrings() {
                            stopPrefix = decode(new byte[]{});
                            stopSuffix = decode(new byte[]{});
                        }

                        private static String decode(byte[] data) {
                            // The last two bytes of data are not payload: they carry a 16-bit
                            // checksum that the decoded bytes must match.
                            int length = data.length - 2;
                            byte[] out = new byte[length];
                            byte[] key = {};
                            for (int i = 0; i < length; i++) {
                                out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
                                        - (key[i & 0xf] & 0xff) & 0xff);
                            }
                            int checksum = 0;
                            for (int i = 0; i < length; i++) {
                                checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
                            }
                            // A checksum mismatch returns an empty string rather than failing.
                            if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                                return "";
                            }
                            try {
                                return new String(out, 0, length, "UTF-8");
                            } catch (Exception ex) {
                                return "";
                            }
                        }

                        @Override
                        public void run() {
                            // Sleeps for the requested minutes, announces the restart in chat,
                            // then starts the runner; the minutes value is captured from the
                            // enclosing method.
                            GameManager.sleepQuietly(minutes * 60 * 1000L);
                            AutoPlayer.sendChat(new StringBuilder(stopPrefix).append(minutes).append(stopSuffix).toString());
                            GameManager.startRunner();
                        }

                        static {
                            initStrings();
                        }
                    }.start();
                }
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * True while automation is paused or input is blocked; isNotHalted, by contrast, looks only at
     * paused.
     */
    public static boolean isBlocked() {
        if (paused || inputBlocked) {
            return true;
        }
        return false;
    }

    /**
     * Moves the player onto the first target that exists, in this order: follow target, nearest
     * target, home base, nearest NPC. Each move stamps frameCounter, and announce also posts the
     * target's name in chat.
     */
    public static boolean moveToTarget(boolean announce) {
        Player player;
        if ((player = Player.getInstance()) == null) {
            return false;
        }
        if (player.followTarget != null) {
            // Within 50 units on both axes counts as already there, so true is returned without
            // moving or restamping frameCounter.
            if (Math.abs(player.followTarget.x - player.x) <= 50 && Math.abs(player.followTarget.y - player.y) <= 50) {
                return true;
            }
            if (announce) {
                sendChat(new StringBuilder(followPrefix).append(player.followTarget.name).toString());
            }
            Player.setPosition(player.followTarget.x, player.followTarget.y);
            frameCounter = System.currentTimeMillis();
            return true;
        }
        if (player.nearestTarget != null) {
            // If the nearest target's turn has started, the method returns false at once and does
            // not fall back to the home base or NPC.
            if (isTurnStarted(player.nearestTarget)) {
                return false;
            }
            if (announce) {
                sendChat(new StringBuilder(followPrefix).append(player.nearestTarget.name).toString());
            }
            Player.setPosition(player.nearestTarget.x, player.nearestTarget.y);
            frameCounter = System.currentTimeMillis();
            return true;
        }
        if (player.homeBase != null) {
            if (announce) {
                sendChat(new StringBuilder(followPrefix).append(player.homeBase.getInfo().name).toString());
            }
            Player.setPosition(player.homeBase.gridX, player.homeBase.gridY);
            frameCounter = System.currentTimeMillis();
            return true;
        }
        if (player.nearestNpc != null) {
            if (announce) {
                sendChat(new StringBuilder(followPrefix).append(player.nearestNpc.template.name).toString());
            }
            Player.setPosition(player.nearestNpc.posX, player.nearestNpc.posY);
            frameCounter = System.currentTimeMillis();
            return true;
        }
        // False only when no target of any kind exists.
        return false;
    }

    /**
     * Decides whether a message from name should be acted on as coming from the statusLine name.
     * Listed names are always refused.
     */
    public static boolean isFromTarget(String name) {
        if (statusLine != null && !isNameListed(name)) {
            String playerName;
            // When the player is the statusLine name, a sender counts only if containsQueued
            // accepts it.
            if ((playerName = Player.getInstance().name).equals(statusLine)) {
                if (containsQueued(name)) {
                    return true;
                }
            } else if (GameState.partyMembers.size() > 1 && playerName.equals(((LabelEntity) GameState.partyMembers.firstElement()).label)) {
                if (name.equals(statusLine)) {
                    return true;
                }
            } else {
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Only paused halts here; inputBlocked is ignored, unlike in isBlocked.
     */
    public static boolean isNotHalted() {
        if (paused) {
            return false;
        }
        return true;
    }

    /**
     * Leaves for a neighbouring map, picks up the first qualifying ground item, returns to the
     * starting map, resends the city move until the city matches, and restores the saved position.
     * The StringBuilder lines build text but do not send it.
     */
    private static void performSwapCycle() {
        long startMillis = System.currentTimeMillis();
        startCityId = GameState2.currentMap;
        startCityY = GameState2.currentCity;
        AutoPlayer.targetX = Player.getInstance().x;
        targetY = Player.getInstance().y;
        new StringBuilder(swapStartText).append(startCityId).append(startToEndText).append(startCityY).append(positionMidText).append(AutoPlayer.targetX).append(",")
                .append(targetY).append(")");
        int prevCity;
        // The neighbour is the previous map number, or the next one when the start is map 0.
        // Example: starting on map 0 gives map 1.
        if ((prevCity = startCityId - 1) < 0) {
            prevCity = startCityId + 1;
        }
        long moveStart = System.currentTimeMillis();
        // If the neighbouring map does not load, the cycle ends here, stamping idleSince, without
        // returning to the start map or restoring the position.
        if (!GameState2.isLoaded(prevCity)) {
            new StringBuilder(moveCityText).append(prevCity).append(moveFailedSuffix);
            idleSince = System.currentTimeMillis();
            return;
        }
        GameManager.sleepQuietly(500L);
        new StringBuilder(moveCityText).append(prevCity).append(elapsedText).append(System.currentTimeMillis() - moveStart).append(arrivedSuffix)
                .append(GameState2.currentMap);
        GroundItem target = null;
        if (GameState.groundItems != null) {
            for (int i = 0; i < GameState.groundItems.size(); i++) {
                GroundItem item;
                // Takes the first ground item whose kind is neither 0 nor 1.
                if ((item = (GroundItem) GameState.groundItems.elementAt(i)) != null && item.kind != 0 && item.kind != 1) {
                    target = item;
                    break;
                }
            }
        }
        if (target != null) {
            BattleContext battle;
            // An active battle is cancelled by sending its type code before the player is moved to
            // the item.
            if ((battle = Player.getInstance().battle) != null) {
                MessageSender.getInstance().sendShortCodeC(battle.type.code);
                new StringBuilder(cancelPrefix).append(battle.type.code).append(")");
            }
            Player.setPosition(target.gridX, target.gridY);
            GameManager.sleepQuietly(500L);
            SyncVector items;
            (items = new SyncVector()).addElement(target);
            // The pickup request is sent twice, 500 ms apart, with the item as the only entry of
            // the first list.
            MessageSender.getInstance().sendTwoListsMode(items, new SyncVector(), 1);
            new StringBuilder(lootPickupText).append(target.itemId).append(lootCoordSuffix).append(target.gridX).append(",").append(target.gridY)
                    .append(")");
            GameManager.sleepQuietly(500L);
            MessageSender.getInstance().sendTwoListsMode(items, new SyncVector(), 1);
            new StringBuilder(lootDoneText).append(target.itemId);
            GameManager.sleepQuietly(300L);
        } else {
            new StringBuilder(noItemText).append(GameState2.currentMap);
        }
        long loadStart = System.currentTimeMillis();
        // Reloading the starting map is attempted whether or not an item was found.
        if (!GameState2.isLoaded(startCityId)) {
            new StringBuilder(recheckText).append(startCityId).append(notLoadedText);
        } else {
            GameManager.sleepQuietly(500L);
            new StringBuilder(recheckText).append(startCityId).append(elapsedText).append(System.currentTimeMillis() - loadStart).append("");
        }
        if (GameState2.currentCity != startCityY) {
            new StringBuilder(cityChangePrefix).append(GameState2.currentCity).append(cityTransitionText).append(startCityY);
            int blocker;
            Player blockerPlayer;
            int slotIndex;
            // Prefers bot slot 37, then 35; -1 means neither was found.
            if ((slotIndex = findBotSlot(37)) == -1) {
                slotIndex = findBotSlot(35);
            }
            // With no slot, a player found by findPlayer(13) whose classId is not 15 and who is
            // more than 22 units away on some axis draws the player to its position first. In
            // every branch the fallback slot is -1.
            if (slotIndex != -1 || (blockerPlayer = GameState.findPlayer(13)) == null || blockerPlayer.classId == 15
                    || Math.abs(blockerPlayer.x - Player.getInstance().x) <= 22 && Math.abs(blockerPlayer.y - Player.getInstance().y) <= 22) {
                blocker = -1;
            } else {
                Player.setPosition(blockerPlayer.x, blockerPlayer.y);
                GameManager.sleepQuietly(100L);
                blocker = -1;
            }
            int slot = slotIndex == -1 ? blocker : slotIndex;
            MessageSender.getInstance().sendCityMove(startCityY, slot);
            GameState2.waitAtLeast(3000L);
            int attempts = 0;
            // Resends the city move every round, a 3 s sleep plus a wait of at least 3 s, until
            // the current city equals the saved one; attempts counts the resends after the first.
            while (GameState2.currentCity != startCityY) {
                attempts++;
                int pending = MainCanvas.pendingCommand;
                new StringBuilder(retryPrefix).append(attempts).append(retryWaitText);
                GameManager.sleepQuietly(3000L);
                MessageSender.getInstance().sendCityMove(startCityY, slot);
                GameState2.waitAtLeast(3000L);
            }
            new StringBuilder(cityDoneText).append(GameState2.currentCity).append(retryDoneText).append(attempts);
        }
        // Restores the coordinates saved at the start, after the map and city are back.
        Player.setPosition(AutoPlayer.targetX, targetY);
        new StringBuilder(restoreText).append(AutoPlayer.targetX).append(",").append(targetY).append(restoreSuffix);
        idleSince = System.currentTimeMillis();
        new StringBuilder(timingText).append(System.currentTimeMillis() - startMillis).append("");
    }

    /**
     * Returns the day of the month on which the current reset period began, in the timeZoneId
     * zone. Before today's reset time this is yesterday's number. Example: with a reset at 6:30,
     * at 6:15 on the 10th it returns 9.
     */
    public static int getResetDayOfMonth(int resetHour, int resetMinute) {
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // A negative hour or minute disables the reset and gives today's day.
        if (resetHour >= 0 && resetMinute >= 0) {
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            // For a midnight reset, only the minutes past 00:00 before resetMinute belong to the
            // previous day.
            if (resetHour == 0) {
                if (hour == 0 && minute < resetMinute) {
                    return calendar.get(5) - 1;
                }
                return calendar.get(5);
            }
            // The reset has passed once the hour is later, or once the hour is equal and the
            // minute has reached resetMinute.
            if (hour >= resetHour && (hour != resetHour || minute >= resetMinute)) {
                return calendar.get(5);
            }
            return calendar.get(5) - 1;
        }
        return calendar.get(5);
    }

    /**
     * Resets and restarts homeTarget. If a RoutineTask is already on screen, homeTarget takes over
     * that task's parent without a new push; otherwise it is pushed as a new screen.
     */
    private static void resetOwnerState() {
        if (currentScreen instanceof RoutineTask) {
            // The parent is read before homeTarget is reset and assigned to it afterwards, so the
            // reset cannot replace it.
            Task parent = ((Task) currentScreen).parent;
            homeTarget.reset();
            ((Task) homeTarget).parent = parent;
            homeTarget.restart();
            return;
        }
        homeTarget.reset();
        homeTarget.restart();
        pushScreen(homeTarget);
    }
}

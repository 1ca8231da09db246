/*
 * Static controller for an automated game client, where each method reads the shared local player,
 * screen and map state and turns it into commands sent through the MessageSender singleton. Most
 * timed actions keep a last-run timestamp in a static field and compare it with the clock, so
 * callers can invoke them every tick and the work still runs only at its set interval. The current
 * screen works as a stack: pushScreen makes a task current and leaveCurrentState drops back to its
 * parent. Settings and account names are saved as RMS records, and attackRepeatedly runs its send
 * loop on its own thread, guarded by the volatile busy flag.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Every field except startedAt is static, so all callers share one bot configuration and one set
 * of timers.
 */
public class AutoPlayer implements Runnable {
    private static WaitTask controller;
    /**
     * Last time trackBotsTarget sent a pickup request; the next one waits for the ability cooldown
     * plus 3000 ms.
     */
    static long lastTickTimeO;
    private static String pickupLogCooldownSeparator;
    private static long combatCheckStart;
    public static int lastResultCode;
    public static int phase;
    /**
     * Throttle for refreshBotList, which sends at most once per 60000 ms.
     */
    private static long lastActionTime;
    private static String pickupLogDelaySeparator;
    private static boolean stopped;
    public static int buttonIndexR;
    private static String modeKey;
    private static String statusAltText;
    public static boolean autoCollect;
    public static int attemptCount;
    private static String botLogPrefix;
    public static short[] blockedIds;
    private static boolean paused2;
    private static String statusSuffixB;
    private static Thread worker;
    static long lastInfoTime;
    public static short[] typeIds;
    public static AutoAttack itemRegistry;
    private static String teleportErrorPrefix;
    /**
     * Set by attackRepeatedly before it starts its worker and cleared by the worker in its finally
     * block, so a second request while a run is active only gets a chat notice.
     */
    private static volatile boolean busy;
    public static int scrollRowP;
    public static boolean debugOverlay;
    public static String resultText;
    private static String progressSeparator;
    private static String emptySaveKey;
    private static String blockItemMessagePrefix;
    private static MarkPositionTask fightState;
    private static String alreadyRunningMessage;
    public static Task currentScreen;
    private static String modeFlagKey;
    public static int activeRequests;
    private static SyncVector botUnits;
    public static SyncVector[] unitLists;
    private static int comboCounter;
    private static SyncVector pendingIds;
    private static int idleAtStart;
    private static String skillPrefixC;
    /**
     * Bound used by isTargetInRange: a unit passes only if its level is below this value and its
     * capacity is at least this value.
     */
    public static int hpThreshold;
    public static int[] activeLevels;
    public static boolean logEnabled;
    private static long lastCheckTime;
    private static SyncVector activeBots;
    public static int hudTick;
    /**
     * Throttle for refreshRetryList, which scans pending ids at most once per 2000 ms.
     */
    private static long lastAnimTime;
    private static String resultOkText;
    public static volatile boolean paused;
    private static String stopFightMessage;
    /**
     * Read by canContinue (below 2) and isStageBelowThree (below 3).
     */
    public static volatile int mode;
    public static boolean autoEnabled;
    private static String accountSaveKey;
    private static String botLogSeparator;
    private static String skillPrefixB;
    public static long lastUpdateTime;
    private static String resultErrorPrefix;
    private static String teleportErrorSuffix;
    private static String noSkillsText;
    private static String pickupLogPrefix;
    private static String stopBotsMessage;
    private long startedAt;
    private static boolean alertShown2;
    public static int blockItemId;
    private static String blockItemMessageSuffix;
    public static String playerName;
    private static String statusSuffixA;
    private static TargetTask targetScreen;
    public static SyncVector accountNames;
    /**
     * Throttle for checkTargetBot, which acts at most once per 2000 ms.
     */
    private static long lastAlertTime;
    public static boolean autoRestart;
    public static int listCount;
    private static String skillPrefixA;
    public static int scrollRowQ;

    /** Points the attack screen at the given coordinates and makes it the current screen. */
    public static void moveTo(int x, int y) {
        SettingsStore2.clearOverride();
        itemRegistry.setTarget(x, y, MapInfo.mapY);
        pushScreen(itemRegistry);
    }

    private static void checkTargetBot() {
        // Runs only with automation on and a positive block item id, and only while the map is
        // neither flagged nor busy.
        if (!autoEnabled) return;
        if (blockItemId <= 0) return;
        if (MapInfo.hasFlag(MapInfo.mapX) || MapInfo.isBusy(MapInfo.mapX)) return;

        if (System.currentTimeMillis() - lastAlertTime < 2000L) return;
        // The timestamp is stored before the sprite check, so a check that finds the sprite still
        // starts a new 2000 ms wait.
        lastAlertTime = System.currentTimeMillis();
        if (hasSpriteWithId(blockItemId)) return;

        // The chat notice, the reset of attemptCount and the flee happen only while the attack
        // screen is current and no sprite with the id was found.
        if (!(currentScreen instanceof AutoAttack)) return;
        String logMsg = blockItemMessagePrefix + blockItemId + blockItemMessageSuffix;
        sendChat(logMsg);
        attemptCount = 0;
        paused2 = true;
        Task.fleeFromTarget();
    }

    private static boolean updateFollowState() {
        // The flag is armed by pickUpItems. Each exit path below except the map test clears both
        // the flag and the timing window (combatCheckStart 0 means no window is open).
        if (!alertShown2) return false;
        if (isBusyState()) {
            alertShown2 = false;
            combatCheckStart = 0;
            return false;
        }
        if (currentScreen instanceof AutoBattle) {
            alertShown2 = false;
            combatCheckStart = 0;
            return false;
        }
        if (currentScreen instanceof TimedEventScreen) {
            alertShown2 = false;
            combatCheckStart = 0;
            return false;
        }
        if (phase < 2) {
            alertShown2 = false;
            combatCheckStart = 0;
            return false;
        }
        // When the map is neither flagged nor busy, false is returned but the flag stays armed for
        // a later call.
        if (!MapInfo.hasFlag(MapInfo.mapX) && !MapInfo.isBusy(MapInfo.mapX)) return false;
        if (hasActionable(true)) {
            long start = System.currentTimeMillis();
            // The first call with something actionable opens a window and records the empty-slot
            // count. After 30000 ms the wait ends unless empty slots grew. Example: 3 empty at
            // start, still 3 at 31000 ms, so the flag is cleared; with 4 empty it keeps returning
            // true.
            if (combatCheckStart == 0) {
                combatCheckStart = start;
                idleAtStart = countEmptySlots();
            } else if (start - combatCheckStart > 30000L && countEmptySlots() <= idleAtStart) {
                alertShown2 = false;
                combatCheckStart = 0;
                return false;
            }
            return true;
        }
        alertShown2 = false;
        combatCheckStart = 0;
        return false;
    }

    public static void saveSettings() {
        saveAccount();
    }

    private static void pickUpItems(boolean isLightArmy) {
        // Phase 0 disables pickup entirely.
        if (phase == 0) return;

        // A busy screen also drops the follow window, as in updateFollowState.
        if (isBusyState()) {
            alertShown2 = false;
            combatCheckStart = 0;
            return;
        }
        if (currentScreen instanceof AutoBattle) return;
        if (currentScreen instanceof TimedEventScreen) return;

        Unit[] items = Player.getInstance().items;
        if (items == null) return;

        int modeIndex = getModeIndex();
        long now = System.currentTimeMillis();

        // In mode 0, inactive items get sendByteCodeB and comboCounter is bumped. In mode 1 the
        // light-army variant sendByteIntC is sent. Each sent item has createdAt stamped with the
        // same now value.
        if (modeIndex == 0 || modeIndex == 1) {
            for (int i = 0; i < items.length; i++) {
                if (!shouldAttack(items[i])) continue;

                if (modeIndex == 1 && isLightArmy) {
                    items[i].createdAt = now;
                    MessageSender.getInstance().sendByteIntC(items[i].slot, 1);
                } else if (modeIndex == 0 && !items[i].active) {
                    items[i].createdAt = now;
                    MessageSender.getInstance().sendByteCodeB(items[i].slot);
                    comboCounter++;
                }
            }
        }

        // Mode 3 acts only on the attack screen: ready units first, then, for a light army,
        // eligible targets in a second pass.
        if (modeIndex == 3 && currentScreen instanceof AutoAttack) {
            for (int i = 0; i < items.length; i++) {
                Unit u = items[i];
                if (!isUnitReady(u)) continue;
                u.createdAt = now;
                MessageSender.getInstance().sendByteCodeB(u.slot);
            }
            if (isLightArmy) {
                for (int i = 0; i < items.length; i++) {
                    Unit u = items[i];
                    if (!isEligibleTarget(u)) continue;
                    u.createdAt = now;
                    MessageSender.getInstance().sendByteIntC(u.slot, 1);
                }
            }
        }

        // Arms the flag that updateFollowState later reads to decide whether to keep waiting.
        if (isLightArmy && phase >= 2 && hasActionable(true)) {
            alertShown2 = true;
        }

        // Reached on every path that did not return early, including modes that sent nothing.
        updateCombatState(isLightArmy);
    }

    public static void clearSaveData() {
        try {
            byte[] emptyBytes = {};
            // Overwrites the record with a zero-length byte array; any storage error is ignored.
            RMS.write(emptySaveKey, emptyBytes);
        } catch (Exception e) {
        }
    }

    public static boolean isActiveBot(Unit p) {
        // Membership is the SyncVector contains test on activeBots.
        return activeBots.contains(p);
    }

    public static void refreshBotList() {
        // Sends an empty first list and a second list holding only the local player, with mode 2;
        // trackBotsTarget uses the same call in mode 1.
        if (System.currentTimeMillis() - lastActionTime > 60000L) {
            lastActionTime = System.currentTimeMillis();
            SyncVector dummy = new SyncVector();
            dummy.addElement(Player.getInstance());
            MessageSender.getInstance().sendTwoListsMode(new SyncVector(), dummy, 2);
        }
    }

    public static void teleportToPlayer(String name) {
        Player local = Player.getInstance();
        Player target = GameManager.findByName(name);
        // An unknown name produces only the error chat line, and nothing is sent.
        if (target == null) {
            sendChat(teleportErrorPrefix + name + teleportErrorSuffix);
            return;
        }
        int dx = Math.abs(local.x - target.x);
        int dy = Math.abs(local.y - target.y);
        // Teleports only when the gap on either axis exceeds 50. Example: dx 30 and dy 60
        // teleports; dx 30 and dy 40 does not.
        if (dx > 50 || dy > 50) {
            Player.teleport(target.x, target.y);
            GameManager.sleepQuietly(100L);
        }
        MessageSender.getInstance().sendIntCodeJ(target.id);
        long waitStart = System.currentTimeMillis();
        // Each wait below polls every 100 ms and blocks the calling thread until the state changes
        // or its time limit passes.
        while (!GameState.ready) {
            if (System.currentTimeMillis() - waitStart >= 2000L) {
                sendChat(teleportErrorPrefix + target.name + teleportErrorSuffix);
                return;
            }
            GameManager.sleepQuietly(100L);
        }
        // A slot group is drawn with GameUtil.randomBetween from hudTick and activeRequests and
        // sent with a fresh 12-entry unit array.
        int slotGroup = GameUtil.randomBetween(hudTick, activeRequests);
        GameState.currentBattle().slotGroup = slotGroup;
        GameState.unitSlots = new Unit[12];
        MessageSender.getInstance().sendUnitList(slotGroup, GameState.unitSlots);
        GameState.currentBattle().battlePhase = 1;
        long phase1Start = System.currentTimeMillis();
        // If battle state 1 does not arrive within 2000 ms, sendSignal28 is sent and the error is
        // reported in chat.
        while (GameState.currentBattle().battleState != 1) {
            if (System.currentTimeMillis() - phase1Start >= 2000L) {
                MessageSender.getInstance().sendSignal28();
                sendChat(teleportErrorPrefix + target.name + teleportErrorSuffix);
                return;
            }
            GameManager.sleepQuietly(100L);
        }
        MessageSender.getInstance().sendSignal11();
        long timeoutStart = System.currentTimeMillis();
        // The final wait for state 2 allows only 1000 ms and sends sendSignal28 on timeout without
        // a chat line.
        while (GameState.currentBattle().battleState != 2) {
            if (System.currentTimeMillis() - timeoutStart >= 1000L) {
                MessageSender.getInstance().sendSignal28();
                return;
            }
            GameManager.sleepQuietly(100L);
        }
    }

    private static void attackRepeatedly(final int count) {
        // The busy test and set run on the caller's thread before the worker starts.
        if (busy) {
            sendChat(alreadyRunningMessage);
            return;
        }
        busy = true;
        new Thread(new Runnable() {
            private static String workerErrorPrefix;
            private static String workerDoneSuffix;
            private static String workerDoneMessage;

            static {
                // Runs once, when the anonymous class is first initialized, before its first run.
                initStrings();
            }

            @Override
            public void run() {
                try {
                    Player target = GameState.findUnitAt(scrollRowP);
                    // This return still passes through the finally block, so busy is cleared.
                    if (target == null) {
                        sendChat(workerErrorPrefix + scrollRowP);
                        return;
                    }
                    Player.teleport(target.x, target.y);
                    GameManager.sleepQuietly(300L);
                    MessageSender.getInstance().sendShortCodeF(scrollRowP);
                    GameManager.sleepQuietly(300L);
                    // Each send is followed by 100 ms. Example: count 5 takes about 600 ms of
                    // setup plus 500 ms of sends.
                    for (int i = 0; i < count; i++) {
                        MessageSender.getInstance().sendByteTriple2((byte) 0, scrollRowP, scrollRowQ, buttonIndexR);
                        GameManager.sleepQuietly(100L);
                    }
                    sendChat(workerDoneMessage + count + workerDoneSuffix);
                } catch (Exception e) {
                    // a failed run just ends; the busy flag is cleared below
                } finally {
                    busy = false;
                }
            }

            private static void initStrings() {
                workerErrorPrefix = decodeWorkerText(new byte[]{94, 115, -84, 39, 86, 78, -71, 0, 100, 120, -45, -105, 7, 19,
                        -12, 45, -32, -78, -71, -99, 68, 50, -23, 95, -77, -60, 46, -2});
                workerDoneMessage = decodeWorkerText(new byte[]{84, 110, -3, 108, 36, 105, -119, -47, -57, -116, -47, 101, 48,
                        -37, 80, 0});
                workerDoneSuffix = decodeWorkerText(new byte[]{});
            }

            private static String decodeWorkerText(byte[] data) {
                // Same routine as decodeText: the last two bytes hold a big-endian 16-bit checksum
                // of the decoded body, and a mismatch yields empty text.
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
                if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                    return "";
                }
                try {
                    return new String(out, 0, length, "UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }
        }).start();
    }

    private static boolean isBusyState() {
        // Hunting, position-marking and nearby-player screens count as busy; pickup and following
        // back off while one is current.
        return currentScreen instanceof AutoHunt
                || currentScreen instanceof MarkPositionTask
                || currentScreen instanceof NearbyPlayerTask;
    }

    public static String formatLevels() {
        String result = "";
        for (int i = 0; i < activeLevels.length; i++) {
            // Values are joined with single spaces and no trailing space: {3, 5, 7} gives "3 5 7",
            // and an empty array gives empty text.
            result += i == activeLevels.length - 1 ? activeLevels[i] + "" : activeLevels[i] + " ";
        }
        return result;
    }

    private static void trackBotsTarget() {
        long nowMs = System.currentTimeMillis();
        GroundItem item = null;
        if (GameState.groundItems != null) {
            // Picks the first non-null ground item, and below the first known ability; without
            // both, nothing is sent.
            for (int i = 0; i < GameState.groundItems.size(); i++) {
                GroundItem candidate = (GroundItem) GameState.groundItems.elementAt(i);
                if (candidate == null) continue;
                item = candidate;
                break;
            }
        }
        if (item == null) return;

        Ability ability = null;
        if (Player.getInstance().abilities != null && Player.getInstance().abilities.size() > 0) {
            ability = (Ability) Player.getInstance().abilities.elementAt(0);
        }
        if (ability == null) return;

        // The ability code is sent at most once per 60000 ms.
        if (nowMs - lastInfoTime >= 60000L) {
            lastInfoTime = nowMs;
            MessageSender.getInstance().sendShortCodeC(ability.type.code);
            new StringBuilder(botLogPrefix).append(ability.type.code).append(botLogSeparator).append(ability.type.name);
        }

        // Example: a 5000 ms cooldown means the next pickup waits 8000 ms after the last one.
        long nextTime = ability.cooldownMs + 3000L;
        if (nowMs - lastTickTimeO < nextTime) return;

        lastTickTimeO = nowMs;
        SyncVector indices = new SyncVector();
        indices.addElement(item);
        // Only the chosen item is sent, with an empty second list and mode 1.
        MessageSender.getInstance().sendTwoListsMode(indices, new SyncVector(), 1);
        new StringBuilder(pickupLogPrefix).append(item.label).append(pickupLogCooldownSeparator).append(ability.cooldownMs)
                .append(pickupLogDelaySeparator).append(nextTime).append("");
    }

    private static String buildStatusText() {
        String result = OptionsForm.primaryValue + "";
        result += OptionsForm.secondaryValue + "";
        // Without the extra option, statusAltText takes the place of both extra values.
        result += OptionsForm.extraEnabled ? OptionsForm.extraPrimary + "" + OptionsForm.extraSecondary + "" : statusAltText;
        if (OptionsForm.firstOptionEnabled) result += statusSuffixA;
        if (OptionsForm.secondOptionEnabled) result += statusSuffixB;
        return result;
    }

    public static void sendMessage(String recipient, String message) {
        // The line is added to the local menu before the send, and the 20 ms pause spaces out
        // consecutive messages.
        MenuController.getInstance().addLineToItem(recipient, Player.getInstance().getName(), message);
        MessageSender.getInstance().sendStringPairB(recipient, message);
        GameManager.sleepQuietly(20L);
    }

    private static int loadMode() {
        // A stored value from 0 to 3 is used as is and anything else in range order becomes 0: "2"
        // gives 2, "5" gives 0.
        String stored = RMS.read(modeKey);
        if (stored != null) {
            try {
                int parsed = Integer.parseInt(stored);
                return parsed >= 0 && parsed <= 3 ? parsed : 0;
            } catch (Exception ex) {
            }
        }
        try {
            int val = RMS.readFlag(modeFlagKey);
            // A flag of 1 is migrated by writing "1" under the mode key, so later calls take the
            // first path.
            if (val == 1) {
                RMS.write(modeKey, "1");
                return 1;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    private static boolean isTargetInRange(Unit p) {
        // Accepts only categories 0 to 9 and type ids up to 780.
        if (p.type.category < 0 || p.type.category > 9 || p.type.id > 780) return false;
        // Example with hpThreshold 50: level 40 and capacity 60 passes; level 50 fails; capacity
        // 45 fails.
        if (p.level >= hpThreshold || p.getCapacity() < hpThreshold || p.level >= p.getCapacity()) return false;
        return true;
    }

    public static int countEmptySlots() {
        Unit[] items = Player.getInstance().items;
        int count = 0;
        // Null entries in the player's item array are the empty slots.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) count++;
        }
        return count;
    }

    public static boolean canContinue() {
        // True for modes 0 and 1, and for any value below 2.
        return mode < 2;
    }

    private static String describeSkills() {
        String result = "";
        if (OptionsForm2.alertLow) {
            // Entries are comma-joined: low 20 and high 80 enabled gives prefixA + "20%, " +
            // prefixC + "80%"; with none enabled, noSkillsText is returned.
            if (result.length() > 0) result += ", ";
            result += skillPrefixA + OptionsForm2.lowPercent + "%";
        }
        if (OptionsForm2.alertMid) {
            if (result.length() > 0) result += ", ";
            result += skillPrefixB + OptionsForm2.midPercent + "%";
        }
        if (OptionsForm2.alertHigh) {
            if (result.length() > 0) result += ", ";
            result += skillPrefixC + OptionsForm2.highPercent + "%";
        }
        return result.length() > 0 ? result : noSkillsText;
    }

    private static String formatProgress(Player p) {
        long needed = GameState.levelTable[p.levelIndex];
        // A positive deltaA is used negated; otherwise deltaB is the progress value.
        long current = p.deltaA > 0 ? -p.deltaA : p.deltaB;
        // Scaled by 10000, so the value is in hundredths of a percent: 250 of 1000 gives 2500. A
        // needed value of 0 gives 0 instead of dividing.
        long percent = needed > 0 ? (current * 10000L) / needed : 0L;
        return p.levelIndex + progressSeparator + formatCurrency(percent) + "%";
    }

    private static void showResult() {
        targetScreen.start(MapInfo.mapX, MapInfo.mapY, true, false, lastResultCode, resultText);
        // The target screen is pushed only if it is not already current, so repeated results do
        // not stack it.
        if (!(currentScreen instanceof TargetTask)) pushScreen(targetScreen);
        sendChat(lastResultCode == 0 ? resultOkText : resultErrorPrefix + resultText);
    }

    public static void removeBot(Unit p) {
        botUnits.removeElement(p);
    }

    static void refreshRetryList() {
        Player local = Player.getInstance();
        if (System.currentTimeMillis() - lastAnimTime > 2000L) {
            // The labeled continue moves to the next id while leaving the current one in the list.
            nextId: for (int i = 0; i < pendingIds.size(); i++) {
                int typeId = (Integer) pendingIds.elementAt(i);
                BuildingType bt = UnitTypes.getType((short) typeId);
                // An id stays pending only while its sprite is present and either a local effect's
                // template delay equals the type cost or a slot still holds that type (then
                // sendByteCodeG is sent for the slot).
                if (hasSpriteWithId(typeId)) {
                    // still pending while a matching effect is active
                    for (int j = 0; j < local.effects.size(); j++) {
                        ScheduledEffect pe = (ScheduledEffect) local.effects.elementAt(j);
                        if (pe != null && pe.template.delay == bt.cost) continue nextId;
                    }
                    int slot = findBotSlot(typeId);
                    if (slot >= 0) {
                        MessageSender.getInstance().sendByteCodeG(slot);
                        continue;
                    }
                }
                pendingIds.removeElementAt(i);
                // Steps back after removal so the element that shifted into index i is not
                // skipped.
                i--;
            }
            lastAnimTime = System.currentTimeMillis();
        }
    }

    public static int findBotSlot(int typeId) {
        Unit[] items = Player.getInstance().items;
        // Returns the first slot holding the type, or -1 when none does.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            if (items[i].type.id != typeId) continue;
            return i;
        }
        return -1;
    }

    /** Decodes an obfuscated string constant; yields empty text when the checksum does not match. */
    private static String decodeText(byte[] data) {
        // The last two bytes are the checksum trailer, so the text body is two bytes shorter than
        // the input.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling 16-bit checksum: for decoded bytes 1 and 2 it is 1*31+2 = 33, so the trailer
            // must be 0x00 0x21.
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

    private static void saveAccount() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // Record layout: the player name as UTF (empty when null), one byte with the name
            // count, then each account name as UTF.
            dos.writeUTF(playerName != null ? playerName : "");
            dos.writeByte(accountNames.size());
            for (int i = 0; i < accountNames.size(); i++) {
                dos.writeUTF((String) accountNames.elementAt(i));
            }
            dos.flush();
            out.flush();
            // Nothing is written if any step throws, since the exception is ignored before the
            // write is reached.
            RMS.write(accountSaveKey, out.toByteArray());
        } catch (Exception e) {
        }
    }

    public static boolean isIgnored(short typeId) {
        // Linear scan over blockedIds; an empty array ignores nothing.
        for (int i = 0; i < blockedIds.length; i++) {
            if (blockedIds[i] != typeId) continue;
            return true;
        }
        return false;
    }

    public static void leaveCurrentState() {
        // Signals are reset before the pop, so the parent screen starts without pending signals.
        ThreadSignal.resetAll();
        currentScreen = ((Task) currentScreen).parent;
    }

    public static boolean isRestingMap() {
        // True only when screenCodeForRank returns 157.
        return TimedEventScreen.screenCodeForRank() == 157;
    }

    private static void resetEmergency() {
        // Acts only while both the activity flag and the search flag are set, and clears the
        // search flag before fleeing.
        if (Player.inActivity && Task.searching) {
            Task.searching = false;
            Task.fleeFromTarget();
        }
    }

    public static void stopCurrentState() {
        // While marking positions, stopping clears the current screen entirely instead of pushing
        // the fight state.
        if (currentScreen instanceof MarkPositionTask) {
            currentScreen = null;
            sendChat(stopBotsMessage);
            return;
        }
        // The fight state saves its state before it becomes current.
        fightState.saveState();
        pushScreen(fightState);
        sendChat(stopFightMessage);
    }

    public static void pushCarryItems() {
        // The empty-slot test runs once per pass, before batching starts.
        if (Player.storeFlagA && countEmptySlots() > 0) {
            SyncVector found = collectByLevel(455);
            // Units are taken from the end of the list in groups of exactly 9, each in a 24-entry
            // array with the remaining 15 entries null. Each taken slot is cleared locally.
            // Example: 20 found gives two batches and leaves 2 unsent.
            while (found.size() >= 9) {
                Unit[] batch = new Unit[24];
                for (int i = 0; i < 9; i++) {
                    Unit p = (Unit) found.elementAt(found.size() - 1);
                    batch[i] = p;
                    Player.getInstance().items[p.slot] = null;
                    found.removeElementAt(found.size() - 1);
                }
                MessageSender.getInstance().sendUnitsFiltered(batch);
            }
        }
        // The second pass repeats the same batching with the other store flag and level value.
        if (Player.storeFlagB && countEmptySlots() > 0) {
            SyncVector found = collectByLevel(456);
            while (found.size() >= 9) {
                Unit[] batch = new Unit[24];
                for (int i = 0; i < 9; i++) {
                    Unit p = (Unit) found.elementAt(found.size() - 1);
                    batch[i] = p;
                    Player.getInstance().items[p.slot] = null;
                    found.removeElementAt(found.size() - 1);
                }
                MessageSender.getInstance().sendUnitsFiltered(batch);
            }
        }
    }

    public static boolean isStageBelowThree() {
        // True for modes 0, 1 and 2, and for any value below 3.
        return mode < 3;
    }
}

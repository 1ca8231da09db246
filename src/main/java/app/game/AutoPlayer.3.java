package app.game;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class AutoPlayer implements Runnable {
    private static RoutineTask routineTask;
    static long lastPageSyncTime;
    private static String cooldownLabel;
    private static long firstTriggerTime;
    public static int autoMode;
    public static int botState;
    private static long idleSince;
    private static String dropLogFormat;
    private static boolean optionEnabled;
    public static int actionValue;
    private static String modeStorageKey;
    private static String emptyStatusSuffix;
    public static boolean autoSaveEnabled;
    public static int attemptCount;
    private static String bagLogFormat;
    public static short[] blockedIds;
    private static boolean pendingMessagePosted;
    private static String hintsSuffix;
    public static SyncVector[] itemLists;
    static long lastBagRequestTime;
    public static short[] watchedIds;
    public static StageState activeEntity;
    private static String notFoundPrefix;
    /** True while the repeated action thread is running. */
    private static volatile boolean runningRepeat;
    public static int actionTargetId;
    public static boolean autoSkip;
    public static String targetName;
    private static String ratioSeparator;
    private static String optionsKey;
    private static String pendingMessagePrefix;
    private static SpotTask spotTask;
    private static String alreadyRunningMessage;
    public static AutoPlayer2 currentScreen;
    private static String modeFlagKey;
    public static int mapIdMax;
    private static SyncVector dropPieces;
    public static SyncVector[] commandTables;
    private static int storedCount;
    private static SyncVector wantedItemIds;
    private static int emptySlotsAtTrigger;
    private static String threshold2Label;
    public static int targetLevel;
    public static int[] levels;
    public static boolean autoActive;
    private static long lastCheckTime;
    private static SyncVector lockedPieces;
    public static int mapIdMin;
    private static long lastScanTime;
    private static String noTargetMessage;
    public static volatile boolean running;
    private static String closedMessage;
    public static volatile int authLevel;
    public static boolean pendingCheckEnabled;
    private static String namesKey;
    private static String logSeparator;
    private static String threshold1Label;
    public static long lastUpdateTime;
    private static String targetMessagePrefix;
    private static String notFoundSuffix;
    private static String noThresholdsText;
    private static String savedPrefix;
    private static String stoppedMessage;
    private long startTime;
    private static boolean allowAction;
    public static int pendingCount;
    private static String pendingMessageSuffix;
    public static String playerName;
    private static String fullscreenSuffix;
    private static TargetTask targetTask;
    public static SyncVector nameList;
    private static long lastNotifyTime;
    public static boolean notifyEnabled;
    public static int lastSelectedNum;
    private static String threshold0Label;
    public static int actionParam;

    /**
     * Resets the route store, configures the stage screen with the given values
     * and shows it.
     */
    public static void sendLevelCommand(int page, int selectedIndex) {

        RouteStore.reset();

        activeEntity.configure(page, selectedIndex, GameState.subStatus);

        pushScreen(activeEntity);
    }

    /**
     * Outside a fight, at most every two seconds: when the pending id is no longer
     * in use, posts a message about it and flees from the current target.
     */
    private static void checkRetryTimeout() {

        if (!pendingCheckEnabled)
            return;

        if (pendingCount <= 0)
            return;

        if (GameState.isFighting(GameState.status) || GameState.isBattleOver(GameState.status))
            return;

        if (System.currentTimeMillis() - lastNotifyTime < 2000L)
            return;

        lastNotifyTime = System.currentTimeMillis();

        if (!isIdInUse(pendingCount)) {
            if (!(currentScreen instanceof StageState))
                return;
            sendMessage(pendingMessagePrefix + pendingCount + pendingMessageSuffix);
            attemptCount = 0;
            pendingMessagePosted = true;
            AutoPlayer2.fleeFromTarget();
        }
    }

    /**
     * Whether the fight should be kept going. Gives up when 30 seconds pass
     * without the number of empty inventory slots growing.
     */
    private static boolean shouldKeepWaiting() {
        if (!allowAction)
            return false;

        if (isInMenu()) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (currentScreen instanceof AutoPlayer3) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (currentScreen instanceof CycleTask2) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (botState < 2) {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }

        if (!GameState.isFighting(GameState.status) && !GameState.isBattleOver(GameState.status)) {
            return false;
        }

        if (hasActiveUnit(true)) {
            long now = System.currentTimeMillis();
            if (firstTriggerTime == 0L) {
                firstTriggerTime = now;
                // Remember how many slots were empty when waiting started.
                emptySlotsAtTrigger = countEmptySlots();
            } else if (now - firstTriggerTime > 30000L && countEmptySlots() <= emptySlotsAtTrigger) {
                allowAction = false;
                firstTriggerTime = 0L;
                return false;
            }
            return true;
        } else {
            allowAction = false;
            firstTriggerTime = 0L;
            return false;
        }
    }

    public static void saveNameList() {
        writeSavedData();
    }

    /**
     * Stores or uses inventory pieces according to the saved mode.
     */
    private static void processInventory(boolean inFight) {
        if (botState == 0) return;
        if (isInMenu()) {
            allowAction = false;
            firstTriggerTime = 0L;
            return;
        }
        if (currentScreen instanceof AutoPlayer3) return;
        if (currentScreen instanceof CycleTask2) return;

        Piece[] slots = Player.getInstance().inventory;
        if (slots == null)
            return;

        int mode = getModeIndex();
        long now = System.currentTimeMillis();

        // Modes 0 and 1
        if (mode == 0 || mode == 1) {
            for (int i = 0; i < slots.length; i++) {
                if (!shouldAutoPlace(slots[i])) continue;
                if (mode == 1 && inFight) {
                    slots[i].actionTime = now;
                    ServerRequests.getInstance().useItem(slots[i].slot, 1);
                } else if (mode == 0 && !slots[i].equipped) {
                    slots[i].actionTime = now;
                    ServerRequests.getInstance().storeItem(slots[i].slot);
                    storedCount++;
                }
            }
        }

        // Mode 3, only on the stage screen
        if (mode == 3 && currentScreen instanceof StageState) {
            for (int i = 0; i < slots.length; i++) {
                Piece p = slots[i];
                if (canActOn(p)) {
                    p.actionTime = now;
                    ServerRequests.getInstance().storeItem(p.slot);
                }
            }
            if(inFight) {
                for (int i = 0; i < slots.length; i++) {
                    Piece p = slots[i];
                    if (canAutoPlay(p)) {
                        p.actionTime = now;
                        ServerRequests.getInstance().useItem(p.slot, 1);
                    }
                }
            }
        }

        if (inFight && botState >= 2 && hasActiveUnit(true)) {
            allowAction = true;
        }

        updateFightState(inFight);

    }

    /**
     * Overwrites the stored options record with an empty one.
     */
    public static void clearStoredData() {
        try {
            byte[] empty = {};
            RMS.saveBytes(optionsKey, empty);
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static boolean isLocked(Piece item) {
        return lockedPieces.contains(item);
    }

    /**
     * Sends the player to the server at most once every 60 seconds.
     */
    public static void refreshRemoteSlots() {
        if (System.currentTimeMillis() - idleSince > 60000L) {
            idleSince = System.currentTimeMillis();
            SyncVector w1 = new SyncVector();
            w1.addElement(Player.getInstance());
            ServerRequests.getInstance().sendTargets(new SyncVector(), w1, 2);
        }
    }

    /** Goes to the named player and requests a random map between the configured bounds. */
    public static void travelTo(String targetName) {
        Player self = Player.getInstance();

        Player target = StateManager.findPlayerByName(targetName);
        if (target == null) {
            sendMessage(notFoundPrefix + targetName + notFoundSuffix);
            return;
        }
        // Move close to the target first.
        if (Math.abs(self.x - target.x) > 50
                || Math.abs(self.y - target.y) > 50) {
            Player.moveTo(target.x, target.y);
            StateManager.sleepMillis(100L);
        }
        ServerRequests.getInstance().requestJoin(target.id);

        // Wait up to 2 seconds for the world to become ready.
        long tw1 = System.currentTimeMillis();
        while (!World.ready) {
            if (System.currentTimeMillis() - tw1 >= 2000L) {
                sendMessage(notFoundPrefix + target.name + notFoundSuffix);
                return;
            }
            StateManager.sleepMillis(100L);
        }

        int newMapId = GameUtil.randomBetween(mapIdMin, mapIdMax);
        World.getInstance().mapId = newMapId;
        World.mapPieces = new Piece[12];
        ServerRequests.getInstance().requestMap(newMapId, World.mapPieces);

        World.getInstance().mapRequest = 1;
        // Wait up to 2 seconds for map state 1.
        long tw2 = System.currentTimeMillis();
        while (World.getInstance().mapState != 1) {
            if (System.currentTimeMillis() - tw2 >= 2000L) {
                ServerRequests.getInstance().cancelMapRequest();
                sendMessage(notFoundPrefix + target.name + notFoundSuffix);
                return;
            }
            StateManager.sleepMillis(100L);
        }
        ServerRequests.getInstance().confirmMapRequest();

        // Wait up to 1 second for map state 2.
        long tw3 = System.currentTimeMillis();
        while (World.getInstance().mapState != 2) {
            if (System.currentTimeMillis() - tw3 >= 1000L) {
                ServerRequests.getInstance().cancelMapRequest();
                return;
            }
            StateManager.sleepMillis(100L);
        }
    }

    /** Sends the configured action {@code count} times on a background thread, 100 ms apart. */
    private static void runRepeatedAction(final int count) {
        if (runningRepeat) {
            sendMessage(alreadyRunningMessage);
            return;
        }
        runningRepeat = true;
        new Thread(new Runnable() {
            private static String missingPlayerMessage;
            private static String repeatedMessageSuffix;
            private static String repeatedMessagePrefix;

            static {
                initStrings();
            }

            @Override
            public void run() {
                try {
                    Player target = World.findPlayer(actionTargetId);
                    if (target == null) {
                        sendMessage(missingPlayerMessage + actionTargetId);
                        return;
                    }
                    Player.moveTo(target.x, target.y);
                    StateManager.sleepMillis(300L);
                    ServerRequests.getInstance().selectTarget(actionTargetId);
                    StateManager.sleepMillis(300L);

                    for (int i = 0; i < count; i++) {
                        ServerRequests.getInstance().sendAction((byte) 0, actionTargetId,
                                actionParam, actionValue);
                        StateManager.sleepMillis(100L);
                    }
                    sendMessage(repeatedMessagePrefix + count + repeatedMessageSuffix);
                } catch (Exception ignored) {
                } finally {
                    runningRepeat = false;
                }
            }

            private static void initStrings() {
                byte[] encodedMissing = new byte[28];
                encodedMissing[0] = 94;
                encodedMissing[1] = 115;
                encodedMissing[2] = -84;
                encodedMissing[3] = 39;
                encodedMissing[4] = 86;
                encodedMissing[5] = 78;
                encodedMissing[6] = -71;
                encodedMissing[8] = 100;
                encodedMissing[9] = 120;
                encodedMissing[10] = -45;
                encodedMissing[11] = -105;
                encodedMissing[12] = 7;
                encodedMissing[13] = 19;
                encodedMissing[14] = -12;
                encodedMissing[15] = 45;
                encodedMissing[16] = -32;
                encodedMissing[17] = -78;
                encodedMissing[18] = -71;
                encodedMissing[19] = -99;
                encodedMissing[20] = 68;
                encodedMissing[21] = 50;
                encodedMissing[22] = -23;
                encodedMissing[23] = 95;
                encodedMissing[24] = -77;
                encodedMissing[25] = -60;
                encodedMissing[26] = 46;
                encodedMissing[27] = -2;
                missingPlayerMessage = decodeString(encodedMissing);
                byte[] encodedPrefix = new byte[16];
                encodedPrefix[0] = 84;
                encodedPrefix[1] = 110;
                encodedPrefix[2] = -3;
                encodedPrefix[3] = 108;
                encodedPrefix[4] = 36;
                encodedPrefix[5] = 105;
                encodedPrefix[6] = -119;
                encodedPrefix[7] = -47;
                encodedPrefix[8] = -57;
                encodedPrefix[9] = -116;
                encodedPrefix[10] = -47;
                encodedPrefix[11] = 101;
                encodedPrefix[12] = 48;
                encodedPrefix[13] = -37;
                encodedPrefix[14] = 80;
                repeatedMessagePrefix = decodeString(encodedPrefix);
                repeatedMessageSuffix = decodeString(new byte[]{});
            }

            /**
             * Decodes an obfuscated string; the last two bytes hold a checksum and
             * an empty string is returned when it does not match.
             */
            private static String decodeString(byte[] data) {
                int len = data.length - 2;
                byte[] key = {};
                if (data.length < 2 || key.length == 0) return "";
                byte[] result = new byte[len];
                for (int i = 0; i < len; i++) {
                    int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
                    result[i] = (byte) ((xored - (key[i & 0xF] & 0xFF)) & 0xFF);
                }
                int checksum = 0;
                for (int i = 0; i < len; i++) {
                    checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
                }
                int embedded = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
                if (checksum != embedded) return "";
                try {
                    return new String(result, 0, len, "UTF-8");
                } catch (Exception ignored) {
                    return "";
                }
            }
        }).start();
    }

    /**
     * Checks whether one of the menu screens is the current screen.
     */
    private static boolean isInMenu() {
        if (currentScreen instanceof MenuScreen) return true;
        if (currentScreen instanceof SpotTask) return true;
        if (currentScreen instanceof ScanTask) return true;
        return false;
    }

    /**
     * Joins the levels into a space-separated string.
     */
    public static String levelsToString() {
        String s = "";
        for (int i = 0; i < levels.length; i++) {
            if (i == levels.length - 1) s += String.valueOf(levels[i]);
            else s += levels[i] + " ";
        }
        return s;
    }

    /**
     * Uses the first pending drop in the world: requests info on the player's first
     * cooldown every 60 seconds and sends the drop once its cooldown plus 3 seconds passed.
     */
    private static void updateNotifyTimers() {
        long now = System.currentTimeMillis();
        Actor pendingEntity = null;
        if (World.drops != null)
            for (int i = 0; i < World.drops.size(); i++) {
                Actor candidate = (Actor) World.drops.elementAt(i);
                if (candidate != null) {
                    pendingEntity = candidate;
                    break;
                }
            }
        if (pendingEntity != null) {
            CooldownSprite cooldown = null;
            if (Player.getInstance().cooldowns != null
                    && Player.getInstance().cooldowns.size() > 0)
                cooldown = (CooldownSprite) Player.getInstance().cooldowns.elementAt(0);
            if (cooldown != null) {
                if (now - lastBagRequestTime >= 60000L) {
                    lastBagRequestTime = now;
                    ServerRequests.getInstance().requestInfo(cooldown.type.id);
                    new StringBuilder(bagLogFormat).append(cooldown.type.id).append(logSeparator).append(cooldown.type.name);
                }
                long kt = cooldown.cooldownMillis + 3000L;
                if (now - lastPageSyncTime >= kt) {
                    lastPageSyncTime = now;
                    SyncVector w2 = new SyncVector();
                    w2.addElement(pendingEntity);
                    ServerRequests.getInstance().sendTargets(w2, new SyncVector(), 1);
                    new StringBuilder(savedPrefix).append(pendingEntity.id).append(cooldownLabel).append(cooldown.cooldownMillis)
                            .append(dropLogFormat).append(kt).append("");
                }
            }
        }
    }

    /**
     * Builds a string from the current game settings.
     */
    private static String buildStatusKey() {
        String s = SettingsForm4.lives + ""
                + SettingsForm4.maxEnemies + ""
                + (SettingsForm4.vibrateOn
                ? (SettingsForm4.speed + "" + SettingsForm4.bullets + "")
                : emptyStatusSuffix);
        if (SettingsForm4.fullscreen) s += fullscreenSuffix;
        if (SettingsForm4.showHints) s += hintsSuffix;
        return s;
    }

    /**
     * Adds the message to the menu under the player's name and sends it to the server.
     */
    public static void sendChatMessage(String m, String n) {
        Menu.getInstance().addOrUpdateItem(m, Player.getInstance().getName(), n);
        ServerRequests.getInstance().sendChat(m, n);
        StateManager.sleepMillis(20L);
    }

    /**
     * Reads the saved mode (0 to 3) from the record store.
     */
    private static int loadMode() {
        String s = RMS.loadString(modeStorageKey);
        if (s != null) {
            try {
                int mode = Integer.parseInt(s);
                if (mode >= 0 && mode <= 3) return mode;
                return 0;
            } catch (Exception ignored) {
            }
        }
        try {
            if (RMS.loadInt(modeFlagKey) != 1) {
                return 0;
            }
            RMS.saveString(modeStorageKey, "1");
            return 1;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Checks whether the piece is below the target level and can reach it.
     */
    private static boolean isTargetItem(Piece piece) {
        if (piece.type.category < 0
                || piece.type.category > 9 || piece.type.id > 780)
            return false;
        int lvl = piece.level;
        return lvl < targetLevel && piece.getTier() >= targetLevel
                && lvl < piece.getTier();
    }

    /**
     * Counts the inventory slots that currently have nothing in them.
     */
    public static int countEmptySlots() {
        Piece[] slots = Player.getInstance().inventory;
        int n = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) n++;
        }
        return n;
    }

    public static boolean isLowPriority() {
        if (authLevel < 2) return true;
        return false;
    }

    /**
     * Lists the enabled thresholds as percentages.
     */
    private static String buildHudText() {
        String result = "";
        if (SettingsScreen.enabledType0) {
            result += (result.length() > 0 ? ", " : "") + threshold0Label + SettingsScreen.threshold0 + "%";
        }
        if (SettingsScreen.enabledType1) {
            result += (result.length() > 0 ? ", " : "") + threshold1Label + SettingsScreen.threshold1 + "%";
        }
        if (SettingsScreen.enabledType2) {
            result += (result.length() > 0 ? ", " : "") + threshold2Label + SettingsScreen.threshold2 + "%";
        }
        return result.length() > 0 ? result : noThresholdsText;
    }

    /**
     * Formats the player's level and the player's value against that level's
     * threshold, in hundredths of a percent.
     */
    private static String formatRatio(Player player) {
        long threshold = World.levelThresholds[player.level];
        long value = player.experienceDeficit > 0L ? -player.experienceDeficit : player.experience;
        long pct = threshold > 0L ? value * 10000L / threshold : 0L;
        return player.level + ratioSeparator + formatMoney(pct) + "%";
    }

    /**
     * Starts the target screen with the current mode and target, shows it unless
     * it is already the current screen, and reports the target.
     */
    private static void finishBattle() {
        targetTask.start(GameState.status, GameState.subStatus, true, false, autoMode, targetName);
        if (!(currentScreen instanceof TargetTask)) {
            pushScreen(targetTask);
        }
        sendMessage(autoMode == 0 ? noTargetMessage : targetMessagePrefix + targetName);
    }

    public static void removeFromDrops(Piece item) {
        dropPieces.removeElement(item);
    }

    /**
     * Every two seconds, uses the slot of each wanted item whose effect is not active
     * on the player, and drops items that are no longer in use or not found.
     */
    static void cleanupTracked() {
        Player self = Player.getInstance();
        if (System.currentTimeMillis() - lastScanTime > 2000L) {
            for (int i = 0; i < wantedItemIds.size(); i++) {
                int targetId = (Integer) wantedItemIds.elementAt(i);
                ItemType itemType = ItemTypes.getType((short) targetId);
                if (!isIdInUse(targetId)) {
                    wantedItemIds.removeElementAt(i);
                    i--;
                    continue;
                }
                // Skip items whose effect is already active.
                boolean effectActive = false;
                for (int k = 0; k < self.effects.size(); k++) {
                    EffectSlot es = (EffectSlot) self.effects.elementAt(k);
                    if (es != null && es.effect.id == itemType.effectId) {
                        effectActive = true;
                        break;
                    }
                }
                if (!effectActive) {
                    int slot = findSlotOf(targetId);
                    if (slot >= 0) {
                        ServerRequests.getInstance().useSlot(slot);
                    } else {
                        wantedItemIds.removeElementAt(i);
                        i--;
                    }
                }
            }
            lastScanTime = System.currentTimeMillis();
        }
    }

    /**
     * Finds the slot index of the item with the given id.
     */
    public static int findSlotOf(int pieceId) {
        Piece[] items = Player.getInstance().inventory;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].type.id == pieceId)
                return i;
        }
        return -1;
    }

    /**
     * Decodes an obfuscated string; the last two bytes hold a checksum and an
     * empty string is returned when it does not match.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            result[i] = (byte) ((xored - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int embedded = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != embedded) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Writes the player name and the name list to the record store.
     */
    private static void writeSavedData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(playerName == null ? "" : playerName);
            dos.writeByte(nameList.size());
            for (int i = 0; i < nameList.size(); i++) {
                dos.writeUTF((String) nameList.elementAt(i));
            }
            dos.flush();
            baos.flush();
            RMS.saveBytes(namesKey, baos.toByteArray());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true if the id is in the blocked list.
     */
    public static boolean containsBlockedItem(short pieceId) {
        for (int i = 0; i < blockedIds.length; i++) {
            if (blockedIds[i] == pieceId)
                return true;
        }
        return false;
    }

    /**
     * Switches back to the screen the current one returns to.
     */
    public static void exitToParent() {
        ThreadGate.releaseAll();
        currentScreen = ((AutoPlayer2) currentScreen).other;
    }

    public static boolean isInCraftMenu() {
        if (CycleTask2.getMenuId() == 157)
            return true;
        return false;
    }

    private static void resetIfFlagged() {
        if (Player.dead && AutoPlayer2.searching) {
            AutoPlayer2.searching = false;
            AutoPlayer2.fleeFromTarget();
        }
    }

    /**
     * Toggles the spot screen: closes it when it is current, otherwise resets and shows it.
     */
    public static void closeScreen() {
        if (currentScreen instanceof SpotTask) {
            currentScreen = null;
            sendMessage(stoppedMessage);
            return;
        }
        spotTask.reset();
        pushScreen(spotTask);
        sendMessage(closedMessage);
    }

    /**
     * Merges pieces of types 455 and 456 in batches of 9 when the respective option
     * is enabled and there is a free slot.
     */
    public static void moveItemsToStorage() {
        if (Player.combineCrystals && countEmptySlots() > 0) {
            SyncVector crystals = getUnitsOfType(455);
            while (crystals.size() >= 9) {
                Piece[] batch = new Piece[24];
                for (int i = 0; i < 9; i++) {
                    Piece piece = (Piece) crystals.elementAt(crystals.size() - 1);
                    batch[i] = piece;
                    Player.getInstance().inventory[piece.slot] = null;
                    crystals.removeElementAt(crystals.size() - 1);
                }
                ServerRequests.getInstance().mergeItems(batch);
            }
        }
        if (Player.combineRubies && countEmptySlots() > 0) {
            SyncVector rubies = getUnitsOfType(456);
            while (rubies.size() >= 9) {
                Piece[] batch = new Piece[24];
                for (int i = 0; i < 9; i++) {
                    Piece piece = (Piece) rubies.elementAt(rubies.size() - 1);
                    batch[i] = piece;
                    Player.getInstance().inventory[piece.slot] = null;
                    rubies.removeElementAt(rubies.size() - 1);
                }
                ServerRequests.getInstance().mergeItems(batch);
            }
        }
    }

    public static boolean isNotFull() {
        if (authLevel < 3) return true;
        return false;
    }
}

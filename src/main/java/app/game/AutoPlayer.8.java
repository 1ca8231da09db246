package app.game;

import java.util.Calendar;
import java.util.TimeZone;

public class AutoPlayer implements Runnable {
    private static Handler handler;
    private static String scheduleLabel;
    private static String moveTargetPrefix;
    public static int actionHour;
    private static String floorMismatchLog;
    public static boolean actionEnabled;
    private static String homeLogSuffix;
    private static String expectedFloorLabel;
    private static String attemptsLabel;
    private static int savedX;
    private static String ratioValueLabel;
    private static String levelLabel;
    private static String statusLabel;
    public static int dropCount;
    public static boolean forceActive;
    private static int startIndex;
    public static SyncVector[] commandTables;
    private static int startFloor;
    public static short[] shortValues;
    private static String scoreTimeSeparator;
    private static String floorLogLabel;
    public static boolean statusEnabled;
    private static String noElapsedMessage;
    private static String pickupPrefix;
    private static String statusSeparator;
    private static String timeZoneId;
    private static LevelTask2 activeSession;
    private static String moveLogPrefix;
    public static AutoPlayer2 currentScreen;
    private static String posSuffix;
    private static String stateLogPrefix;
    private static String rateSuffix;
    private static volatile long lastMoveTime;
    private static String returnLogPrefix;
    private static int savedY;
    private static String rateLinePrefix;
    private static String noTargetLog;
    private static String ratioLabel;
    private static String posMiddle;
    private static String elapsedSuffix;
    private static String minutesSuffix;
    private static String criticalLabel;
    private static String moveFailSuffix;
    private static String roleLabel;
    private static String stepLogPrefix;
    private static String valueLinePrefix;
    private static String setTimerLog;
    private static String timerMessageSuffix;
    private static String blockedLogSuffix;
    public static boolean lowHp;
    public static volatile boolean running;
    private static String sessionLabel;
    private static String retryLogPrefix;
    private static String rangeLabel;
    private static String commandToken;
    static long lastCycleTime;
    public static String playerName;
    private static String targetSuffix;
    private static String attackLog;
    private static String waitSuffix;
    private static String timeSuffix;
    private static String totalTimeLog;
    private static String featureLabel;
    private static String lootLog;
    private static String finishLog;
    public static int actionMinute;
    private static long savedTime;
    private static String homeLog;

    private static boolean hasSufficientSupply(int unitKind, int mode) {
        Player player;
        if ((player = Player.getInstance()) != null && player.inventory != null && player.bag != null) {
            DefaultConfig config = DefaultConfig.getInstance();
            int supply = 0;
            int cost = 0;
            int count = 0;
            for (int i = 0; i < player.inventory.length; ++i) {
                Task item;
                if ((item = player.inventory[i]) != null && item.level == unitKind && isTargetItem(item)) {
                    ++count;
                    cost += new TileStats(item).requiredLevel;
                    int amount = 0;
                    if (unitKind == 15) {
                        if (item.isEvenKind() && mode == 7) {
                            amount = 4;
                        } else if (item.isCivilian() && mode == 7) {
                            amount = 5;
                        } else if (item.isTypeOne() && mode == 8) {
                            amount = 4;
                        }
                    } else if (unitKind == 14) {
                        if (item.isEvenKind()) {
                            amount = 2;
                        } else if (item.isCivilian()) {
                            amount = 3;
                        } else if (item.isTypeOne()) {
                            amount = 7;
                        }
                    } else if (unitKind == 13) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 5;
                        }
                    } else if (unitKind == 12) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 4;
                        }
                    } else if (unitKind == 11) {
                        if (item.isEvenKind()) {
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = 2;
                        } else if (item.isTypeOne()) {
                            amount = 5;
                        }
                    } else if (unitKind == config.speedHigh - 1) {
                        if (item.isTypeOne()) {
                            int cooldown = config.cooldown;
                            amount = 1;
                        } else if (item.isCivilian()) {
                            amount = config.speedLow;
                        } else if (item.isEvenKind()) {
                            amount = config.sizeTiny;
                        }
                    } else if (unitKind == config.maxMp + 1) {
                        if (!item.isTypeOne() && !item.isCivilian() && item.isEvenKind()) {
                            amount = config.sizeLarge - 10;
                        } else if (item.isTypeOne() || item.isCivilian()) {
                            amount = config.speedLow - 1;
                        }
                    } else if (unitKind == config.sizeMedium) {
                        if (mode == config.sizeSmall) {
                            if (!item.isTypeOne() && !item.isCivilian() && item.isEvenKind()) {
                                amount = config.speedLow;
                            } else {
                                int cooldown = config.cooldown;
                                amount = 1;
                            }
                        } else if (item.isTypeOne()) {
                            amount = config.speedLow;
                        } else if (item.isCivilian()) {
                            amount = config.sizeLarge - 10;
                        } else if (item.isEvenKind()) {
                            amount = config.sizeMedium;
                        }
                    }
                    supply += amount;
                }
            }
            if (count == 0 || supply <= 0) {
                return false;
            }
            if (cost > player.level) {
                return false;
            }
            int matches = 0;
            for (int j = 0; j < player.bag.length; ++j) {
                Task item;
                if ((item = player.bag[j]) != null && item.type != null && item.type.category == 26 && item.type.id == mode) {
                    ++matches;
                }
            }
            return matches >= supply;
        }
        return false;
    }

    public static void handleCommand(String target, String text) {
        if (SettingsStorage.firstRun && text != null && text.trim().equals(commandToken) && currentScreen != null) {
            Player player = Player.getInstance();
            int seconds;
            if ((seconds = (int) ((System.currentTimeMillis() - ((AutoPlayer2) currentScreen).startTime) / 1000L)) <= 0) {
                sendMessage(target, noElapsedMessage);
            } else {
                long gainedLevels;
                long levelsPerHour = (gainedLevels = (long) player.level - ((AutoPlayer2) currentScreen).level) * 3600L / seconds;
                long gainedScore = player.scoreTotal - ((AutoPlayer2) currentScreen).score;
                long ticks;
                long scoreRate = (ticks = World.tickCounts[player.slot]) > 0L ? gainedScore * 10000L / ticks : 0L;
                long scorePerHour = ticks > 0L ? gainedScore * 3600L * 10000L / seconds / ticks : 0L;
                String elapsedText = formatMinutes(seconds);
                sendMessage(target, rateLinePrefix + formatGrouped(levelsPerHour) + rateSuffix);
                sendMessage(target, rateLinePrefix + formatMoney(scorePerHour) + "%");
                sendMessage(target, valueLinePrefix + formatGrouped(gainedLevels) + timeSuffix + elapsedText);
                sendMessage(target, valueLinePrefix + formatMoney(scoreRate) + scoreTimeSeparator + elapsedText);
            }
            sendMessage(target, ratioLabel + GameState.roomCount + statusSeparator + GameState.floor);
            sendMessage(target, levelLabel + formatGrouped((long) player.level));
            sendMessage(target, ratioValueLabel + formatRatio(player));
            if (AutoPlayer.lowHp) {
                sendMessage(target, criticalLabel + SettingsForm7.timeLimit + "%");
            }
            if (currentScreen instanceof TargetTask) {
                sendMessage(target, sessionLabel + currentScreen.toString());
            }
            if (SettingsForm4.soundOn) {
                sendMessage(target, featureLabel + buildStatusKey());
            }
            if (SettingsScreen.alertEnabled) {
                sendMessage(target, roleLabel + buildHudText());
            }
            if (SettingsForm2.scheduleEnabled) {
                sendMessage(target, scheduleLabel + AutoPlayer.formatTime(SettingsForm2.startHour, SettingsForm2.startMinute));
            }
            if (AutoPlayer.actionEnabled) {
                sendMessage(target, rangeLabel + AutoPlayer.formatTime(AutoPlayer.actionHour, AutoPlayer.actionMinute));
            }
            if (AutoPlayer.statusEnabled) {
                sendMessage(target, statusLabel + buildStatusText());
            }
        }
        String command;
        String[] parts;
        if ((command = MainMenuScreen3.accountPassword) != null && command.length() > 0 && (parts = split(text.trim(), " ")).length >= 2 && parts[0].equals(command)) {
            try {
                int minutes;
                if ((minutes = Integer.parseInt(parts[1])) > 0 && minutes <= 1440) {
                    sendMessage(target, setTimerLog + minutes + minutesSuffix);
                    announce(moveLogPrefix + minutes + timerMessageSuffix + target);
                    ServerLink.getInstance().disconnect();
                    new Thread() {
                        private static String stopSuffix;
                        private static String stopPrefix;

                        static {
                            initStrings();
                        }

                        private static void initStrings() {
                            stopPrefix = decodeString(new byte[]{});
                            stopSuffix = decodeString(new byte[]{});
                        }

                        // Decodes an embedded string; returns "" when its trailing checksum does not match.
                        private static String decodeString(byte[] data) {
                            int length = data.length - 2;
                            byte[] key = {};
                            if (data.length < 2 || key.length == 0) return "";
                            byte[] decoded = new byte[length];
                            for (int index = 0; index < length; ++index) {
                                decoded[index] = (byte) ((data[index] & 0xFF ^ index * 13 & 0xFF ^ key[index * 7 + 3 & 0xF] & 0xFF) - (key[index & 0xF] & 0xFF) & 0xFF);
                            }
                            int sum = 0;
                            for (int j = 0; j < length; ++j) {
                                sum = sum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
                            }
                            if (sum != ((data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF))) {
                                return "";
                            }
                            try {
                                return new String(decoded, 0, length, "UTF-8");
                            } catch (Exception ex) {
                                return "";
                            }
                        }

                        @Override
                        public void run() {
                            StateManager.sleepMillis(minutes * 60 * 1000L);
                            AutoPlayer.announce(stopPrefix + minutes + stopSuffix);
                            StateManager.startBackgroundThread();
                        }
                    }.start();
                }
            } catch (NumberFormatException ex2) {
            }
        }
    }

    public static boolean isActive() {
        return AutoPlayer.running || AutoPlayer.forceActive;
    }

    public static boolean moveToTarget(boolean log) {
        Player player;
        if ((player = Player.getInstance()) == null) {
            return false;
        }
        if (player.targetPlayer != null) {
            if (Math.abs(player.targetPlayer.posX - player.posX) <= 50 && Math.abs(player.targetPlayer.posY - player.posY) <= 50) {
                return true;
            }
            if (log) {
                announce(moveTargetPrefix + player.targetPlayer.name);
            }
            Player.moveTo(player.targetPlayer.posX, player.targetPlayer.posY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetMob != null) {
            if (isSpecialItem(player.targetMob)) {
                return false;
            }
            if (log) {
                announce(moveTargetPrefix + player.targetMob.name);
            }
            Player.moveTo(player.targetMob.posX, player.targetMob.posY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetBuilding != null) {
            if (log) {
                announce(moveTargetPrefix + player.targetBuilding.describe().name);
            }
            Player.moveTo(player.targetBuilding.tileX, player.targetBuilding.tileY);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else if (player.targetScreen != null) {
            if (log) {
                announce(moveTargetPrefix + player.targetScreen.owner.label);
            }
            Player.moveTo(player.targetScreen.shakeTicks, player.targetScreen.posYHint);
            AutoPlayer.lastMoveTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAuthorized(String name) {
        if (AutoPlayer.playerName == null) {
            return false;
        }
        if (isNameKnown(name)) {
            return false;
        }
        String current;
        if ((current = Player.getInstance().name).equals(AutoPlayer.playerName)) {
            if (isNameQueued(name)) {
                return true;
            }
        } else if (World.partyMembers.size() > 1 && current.equals(((PartyMember) World.partyMembers.firstElement()).text) && name.equals(AutoPlayer.playerName)) {
            return true;
        }
        return false;
    }

    public static boolean isStopped() {
        return !AutoPlayer.running;
    }

    private static void relocateAndRetry() {
        long startTime = System.currentTimeMillis();
        startIndex = GameState.stageNumber;
        startFloor = GameState.floor;
        savedX = Player.getInstance().posX;
        savedY = Player.getInstance().posY;
        new StringBuilder(stateLogPrefix).append(startIndex).append(floorLogLabel).append(startFloor).append(posMiddle).append(savedX).append(",").append(savedY).append(")");
        int stage;
        if ((stage = startIndex - 1) < 0) {
            stage = startIndex + 1;
        }
        long checkStart = System.currentTimeMillis();
        if (!GameState.isStageReady(stage)) {
            new StringBuilder(stepLogPrefix).append(stage).append(blockedLogSuffix);
            AutoPlayer.lastCycleTime = System.currentTimeMillis();
            return;
        }
        StateManager.sleepMillis(500L);
        new StringBuilder(stepLogPrefix).append(stage).append(elapsedSuffix).append(System.currentTimeMillis() - checkStart).append(posSuffix).append(GameState.stageNumber);
        Building building = null;
        if (World.buildings != null) {
            for (int i = 0; i < World.buildings.size(); ++i) {
                Building candidate;
                if ((candidate = (Building) World.buildings.elementAt(i)) != null && candidate.state != 0 && candidate.state != 1) {
                    building = candidate;
                    break;
                }
            }
        }
        if (building != null) {
            CooldownSprite battle;
            if ((battle = Player.getInstance().battle) != null) {
                ServerRequests.getInstance().sendShortM(battle.type.code);
                new StringBuilder(attackLog).append(battle.type.code).append(")");
            }
            Player.moveTo(building.tileX, building.tileY);
            StateManager.sleepMillis(500L);
            SyncVector items;
            (items = new SyncVector()).addElement(building);
            ServerRequests.getInstance().sendItemsAndUnits(items, new SyncVector(), 1);
            new StringBuilder(pickupPrefix).append(building.label).append(targetSuffix).append(building.tileX).append(",").append(building.tileY).append(")");
            StateManager.sleepMillis(500L);
            ServerRequests.getInstance().sendItemsAndUnits(items, new SyncVector(), 1);
            new StringBuilder(lootLog).append(building.label);
            StateManager.sleepMillis(300L);
        } else {
            new StringBuilder(noTargetLog).append(GameState.stageNumber);
        }
        long afterStage = System.currentTimeMillis();
        if (!GameState.isStageReady(startIndex)) {
            new StringBuilder(returnLogPrefix).append(startIndex).append(moveFailSuffix);
        } else {
            StateManager.sleepMillis(500L);
            new StringBuilder(returnLogPrefix).append(startIndex).append(elapsedSuffix).append(System.currentTimeMillis() - afterStage).append("");
        }
        if (GameState.floor != startFloor) {
            new StringBuilder(floorMismatchLog).append(GameState.floor).append(expectedFloorLabel).append(startFloor);
            int slot;
            if ((slot = findSlotOf(37)) == -1) {
                slot = findSlotOf(35);
            }
            Player other;
            if (slot == -1 && (other = World.findPlayer(13)) != null && other.classId != 15 && (Math.abs(other.posX - Player.getInstance().posX) > 22 || Math.abs(other.posY - Player.getInstance().posY) > 22)) {
                Player.moveTo(other.posX, other.posY);
                StateManager.sleepMillis(100L);
            }
            int targetSlot = slot == -1 ? -1 : slot;
            ServerRequests.getInstance().sendPairBytes(startFloor, targetSlot);
            GameState.waitMillis(3000L);
            int attempts = 0;
            while (GameState.floor != startFloor) {
                ++attempts;
                int pending = GameScreen.pendingEvent;
                new StringBuilder(retryLogPrefix).append(attempts).append(waitSuffix);
                StateManager.sleepMillis(3000L);
                ServerRequests.getInstance().sendPairBytes(startFloor, targetSlot);
                GameState.waitMillis(3000L);
            }
            new StringBuilder(finishLog).append(GameState.floor).append(attemptsLabel).append(attempts);
        }
        Player.moveTo(savedX, savedY);
        new StringBuilder(homeLog).append(savedX).append(",").append(savedY).append(homeLogSuffix);
        AutoPlayer.lastCycleTime = System.currentTimeMillis();
        new StringBuilder(totalTimeLog).append(System.currentTimeMillis() - startTime).append("");
    }

    public static int getGameDay(int cutoffHour, int cutoffMinute) {
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (cutoffHour >= 0 && cutoffMinute >= 0) {
            int currentHour = calendar.get(11);
            int currentMinute = calendar.get(12);
            if (cutoffHour == 0) {
                if (currentHour == 0 && currentMinute < cutoffMinute) {
                    return calendar.get(5) - 1;
                }
                return calendar.get(5);
            } else if (currentHour >= cutoffHour && (currentHour != cutoffHour || currentMinute >= cutoffMinute)) {
                return calendar.get(5);
            } else {
                return calendar.get(5) - 1;
            }
        } else {
            return calendar.get(5);
        }
    }

    private static void restoreState() {
        if (currentScreen instanceof LevelTask2) {
            AutoPlayer2 other = ((AutoPlayer2) currentScreen).other;
            activeSession.reset3();
            ((AutoPlayer2) activeSession).other = other;
            activeSession.markPending();
        } else {
            activeSession.reset3();
            activeSession.markPending();
            pushScreen(activeSession);
        }
    }
}

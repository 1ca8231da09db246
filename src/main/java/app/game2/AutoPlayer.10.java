/*
 * Reads one typed command and carries it out against the game's shared static state. The input is
 * split into a lowercase command word and an optional number. A long chain of equality checks then
 * picks one action. Actions include replacing or clearing `currentScreen`, opening forms on the
 * MIDlet display, flipping flags that are persisted through `RMS` or `GameManager.recordRmsFlag`,
 * moving the player, and starting background threads. Most branches report back through
 * `sendChat`. `handleCommand` returns true when some branch handled the input and false only when
 * nothing matched, so the caller can treat the text as ordinary input.
 */
package app.game2;

import javax.microedition.lcdui.Display;

public class AutoPlayer implements Runnable {
    private static String noSessionMessage;
    private static String nightModeKey;
    private static ModeController modeController;
    private static String ozStartMessage;
    private static String targetAddedMessage;
    private static String readyCommand;
    private static String fbAlias;
    private static String craftMessage;
    private static String targetCommand;
    private static String startingMessage;
    /**
     * Repeat count set by the "c" command; it defaults to 100 when no number is given.
     */
    public static int bulkCount;
    private static String levelResetMessage;
    /**
     * Shared task instance that the `runOptionsCommand` branch runs and then shows; it is reused
     * rather than recreated.
     */
    public static OptionsTask options;
    private static String fbMessage;
    private static String soundToggleCommand;
    private static String itemIdSuffix;
    /**
     * Part of the static state that this class and the tasks it pushes share; none of these
     * statics are synchronized here, although several branches start extra threads.
     */
    public static boolean active;
    private static String closeCommand;
    private static String stepCommand;
    private static String partyListMessage;
    private static String soundCommand;
    private static String scoreSetPrefix;
    /**
     * Set by the "x" command; a missing or zero number is stored as -1.
     */
    public static int selectedIndex;
    /**
     * Always in 0..3, because the cycle command advances it modulo 4 and persists it under
     * `keyFlagG`.
     */
    public static int cycleIndex;
    private static String pendingOnCommand;
    public static long lastUpdate;
    private static String giveRandomMessage;
    private static long lastTick;
    /**
     * Single shared `RetreatState` that the "nw" command re-initialises and pushes each time it is
     * turned on.
     */
    public static RetreatState inventory;
    private static boolean stopped;
    static long startedAt;
    private static String stopFlagMessage;
    public static boolean flagV;
    private static String increaseMessage;
    private static String assignMessage;
    private static String gCountCommand;
    private static String toggleSearchCommand;
    public static boolean animationsOn;
    private static String flagVCommand;
    public static boolean syncEnabled;
    /**
     * Number saved by `levelCommand`; -1 means the feature is off, and any positive value is kept
     * as given.
     */
    private static int autoRefreshLevel;
    private static String dialogCloseMessage;
    private static String unknownIdMessageB;
    private static String clearMessage;
    private static String checkKeyMessage;
    public static boolean debugOverlay;
    private static String noCellMessage;
    private static String guiAlias;
    private static String hsMessage;
    private static String keyFlagG;
    private static String fsMessage;
    private static String debugOverlayKey;
    private static String rightPrefix;
    private static String bonusOffMessage;
    private static String progressSuffix;
    /**
     * Row limit set by the "s" command; only positive numbers are stored, and they also switch
     * `rowLimitEnabled` on.
     */
    public static int maxVisibleRows;
    private static String focusOnCommand;
    /**
     * Reset to 0 together with `searchPaused` whenever `toggleSearchCommand` flips `autoEnabled`,
     * so each toggle restarts the search from the beginning.
     */
    public static int searchStep;
    private static String bonusKey;
    private static String lockOnMessage;
    private static boolean searchPaused;
    private static String flagUKey;
    /**
     * Together with `targetX`, holds the player position captured by `setTargetCommand` at the
     * moment the command ran.
     */
    public static int targetY;
    private static String keepAliveOnMessage;
    public static TimedEventScreen timedEvent;
    private static String noTimeMessage;
    private static String noMapMessage;
    private static String idleOffMessage;
    private static String battleCommand;
    private static String targetSetMessage;
    /**
     * Slot task used by "ak"; the command compares it by identity with `currentScreen` to decide
     * whether to stop or start it.
     */
    private static SlotScreen defaultSlot;
    private static String levelSetMessage;
    private static String fetchMessage;
    private static String addSuffixB;
    private static String fzMessage;
    private static String clearAllMessage;
    private static String moveLeftMessage;
    private static String osMessage;
    private static Thread worker;
    private static String viewOffMessage;
    private static String craftCommand;
    public static long lastSeen;
    /**
     * Y coordinates indexed by map id, kept in step with `itemIds`, which holds the X values; the
     * add and clear commands always change both together so index i in one matches index i in the
     * other.
     */
    public static PointList[] cachedBuffers;
    private static String dMessage;
    public static long activeRequests;
    private static String notLoggedMessage;
    private static String stopCommand;
    private static String sendAttackMessage;
    private static String toggleCommand;
    private static String lcMessage;
    private static String assignCommand;
    private static String flagUCommand;
    private static String buildCommand;
    private static String offText;
    private static String exitCancelMessage;
    private static String gyCommand;
    public static AttackTask autoAttack;
    public static BattleTask battleState;
    private static String debugToggleCommand;
    private static String startNewCommand;
    private static String percentCommand;
    /**
     * Must be above zero before `pageCommand` will call `processPages`.
     */
    public static int pageCount;
    private static String clearCommand;
    private static String cyPrefix;
    private static String perHourSeparator;
    private static String fsAlias;
    private static String progressSeparator;
    /**
     * Id given to `setTargetCommand`; zero or no number is stored as -1.
     */
    public static int targetId;
    private static String oneMessage;
    private static String moveCommand;
    public static MapTask mapState;
    private static String sCommand;
    private static String sourceCommand;
    private static String keepAliveOffMessage;
    private static String wrCommand2;
    /**
     * Shared focus screen that `focusOnCommand` and `focusCommandB` reconfigure with mode 0 or 1
     * before pushing it.
     */
    private static FocusScreen focusedObject;
    public static boolean rowLimitEnabled;
    private static String fCommand;
    private static String twoMessage;
    private static String focusCommand;
    private static String focusPrefix;
    private static String startCommand;
    private static boolean busy;
    private static String stopFlagCommand;
    private static String percentSeparator;
    private static String cancelMessage;
    private static String pollSeparator;
    private static String noCountMessage;
    private static String cPrefix;
    private static String wrCommand;
    private static AutoHunt craftTable;
    private static String toggleHealCommand;
    public static boolean autoSendFlag;
    private static String noFlagMessage;
    private static String debugOffMessage;
    public static IdleState chatView;
    /**
     * Shared counter array; `handleCommand` itself never reads or writes it.
     */
    public static int[] counters;
    public static boolean runEnabled;
    /**
     * The task currently driving automation. Setting it to null stops that task, and several
     * commands stash it in `GameSettings.currentSession` so it can be restored later.
     */
    public static Task currentScreen;
    private static String fMessage;
    private static String limitsCommand;
    private static String soundOnMessage;
    private static String limitSetPrefix;
    private static String countSeparator;
    private static String slotSeparator;
    private static String toggleSearchPrefix;
    private static String limitPrefix;
    /**
     * With `hudTick`, decides whether "at" may start a `NameLookupTask`; both must be zero or less
     * for the command to be refused.
     */
    public static int pendingRequests;
    private static long lastCheck;
    private static PointList pendingPoints;
    private static String crPrefix;
    /**
     * Count set by the "n" command; it defaults to 100 when the number is zero or missing.
     */
    public static int noteCount;

    /**
     * Parses `nickname` and runs the matching command. The non-digit, non-space prefix becomes the
     * lowercase command word, and the digits that follow it become `number`. For example, "WR12"
     * gives command "wr" and number 12. A space stops parsing before any digits, so "ad 3" gives
     * "ad" with number 0. Because '-' counts as a non-digit, `number` is never negative. A digit
     * run too large for an int makes `parseInt` throw, and the catch leaves `number` at 0.
     */
    private static boolean handleCommand(String nickname) {

        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        int pos = 0;
        // Collect the leading non-digit characters into sb and the first run of digits into sb2.
        while (pos < nickname.length()) {
            char ch = nickname.charAt(pos);
            if ((ch < '0' || ch > '9') && ch != ' ') {
                sb.append(ch);
                pos++;
                continue;
            }

            // When the loop stopped on a space, this condition fails at once and `sb2` stays
            // empty.
            for (; pos < nickname.length() &&
                    nickname.charAt(pos) >= '0' &&
                    nickname.charAt(pos) <= '9'; pos++) {
                sb2.append(nickname.charAt(pos));
            }

            break;
        }
        String command = sb.toString().toLowerCase();
        int number = 0;
        // With no digits `number` stays 0, and many branches below read 0 as "use the default".
        if (sb2.length() > 0) {
            try {
                number = Integer.parseInt(sb2.toString());
            } catch (Exception ignored) {
            }
        }
        // The four item commands only act in a town or home map; elsewhere they just report
        // `notLoggedMessage`. The plain forms pass -1 to the task, while the counted forms pass
        // the parsed number.
        if (command.equals(sCommand)) {
            if (GameState2.isTownMap(GameState2.mapId) ||
                    GameState2.isHomeMap(GameState2.mapId)) {
                pushScreen(new ItemPickupTask(-1));
            } else {
                sendChat(notLoggedMessage);
            }
            return true;
        } else if (command.equals(gCommand)) {
            if (GameState2.isTownMap(GameState2.mapId) ||
                    GameState2.isHomeMap(GameState2.mapId)) {
                pushScreen(new ItemUseTask(-1));
            } else {
                sendChat(notLoggedMessage);
            }
            return true;
        } else if (command.equals(wrCommand)) {
            if (GameState2.isTownMap(GameState2.mapId) ||
                    GameState2.isHomeMap(GameState2.mapId)) {
                pushScreen(new ItemPickupTask(number));
            } else {
                sendChat(notLoggedMessage);
            }
            return true;
        } else if (command.equals(gCountCommand)) {
            if (GameState2.isTownMap(GameState2.mapId) ||
                    GameState2.isHomeMap(GameState2.mapId)) {
                pushScreen(new ItemUseTask(number));
            } else {
                sendChat(notLoggedMessage);
            }
            return true;
        } else if (command.equals(stepCommand)) {
            controller.reset();
            pushScreen(controller);
            return true;
        } else if (command.equals("nv")) {
            // The watcher is run once, synchronously on this thread, before it is pushed as a
            // screen.
            SessionWatcher watcher = new SessionWatcher();
            watcher.run();
            pushScreen(watcher);
            return true;
        } else if (command.equals(mapCommand)) {
            // A negative level from `World.findLevel` means nothing was found, and no screen is
            // pushed in that case.
            byte level = World.findLevel();
            if (level < 0) {
                sendChat(noMapMessage);
            } else {
                LevelScreen screen = new LevelScreen();
                screen.setLevel(level);
                pushScreen(screen);
            }
            return true;
        } else if (nickname.equals(runOptionsCommand)) {
            options.run();
            pushScreen(options);
            return true;
        } else if (nickname.equals(battleCommand)) {
            battleState.run();
            pushScreen(battleState);
            return true;
        } else if (nickname.equals(itemsCommand)) {
            mapState.refresh();
            pushScreen(mapState);
            return true;
        } else if (command.equals(soundCommand)) {
            timerManager.restart();
            pushScreen(timerManager);
            return true;
        } else if (command.equals(resetCommand)) {
            resetOwnerState();
            return true;
        } else if (command.equals(focusCommand)) {
            // Stores the number as the static focus value and echoes it back; no screen is pushed.
            FocusScreen.focusValue = number;
            sendChat(focusPrefix +
                    FocusScreen.focusValue);
            return true;
        } else if (command.equals(focusOnCommand)) {
            focusedObject.setFocus(number, 0);
            pushScreen(focusedObject);
            return true;
        } else if (command.equals(focusCommandB)) {
            focusedObject.setFocus(number, 1);
            pushScreen(focusedObject);
            return true;
        } else if (command.equals("hd")) {
            new OptionsForm().show();
            return true;
        } else if (command.equals(closeCommand)) {
            if (currentScreen != null && (
                    currentScreen instanceof TimedEventScreen ||
                            currentScreen instanceof AutoCombatTask)) {
                currentScreen = null;
                ThreadSignal.resetAll();
                sendChat(dialogCloseMessage);
            } else {
                sendCurrentAction(true);
                sendChat(lockOnMessage);
            }
            return true;
        } else if (command.equals("cd")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm5());
            return true;
        } else if (command.equals("ky")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsForm2());
            return true;
        } else if (command.equals(flagVCommand)) {
            // `recordRmsFlag` returns the new flag value, which is stored back into `flagV`; the
            // same pattern is used for the other persisted toggles below.
            flagV = GameManager.recordRmsFlag(flagV, flagVKey, keyFlagM);
            return true;
        } else if (command.equals(percentCommand)) {
            // Values above 100 fall back to 0. For example, 150 saves 0 and reports `offText`,
            // while 40 saves 40 and reports "40%".
            int percent = number;
            if (number < 0 || percent > 100) {
                percent = 0;
            }
            SettingsStore.saveVersion = percent;
            SettingsStore.save();
            sendChat(percentPrefix + (
                    percent > 0 ? percent + "%" : offText));
            return true;
        }

        // Like the earlier raw-input checks, the rank and build commands must match the entire
        // input exactly.
        if (nickname.equals(rankCommand)) {
            pushScreen(new RankScreen());
            return true;
        }
        if (nickname.equals(buildCommand)) {
            pushScreen(new BuildScreen());
            return true;
        } else if (command.equals(levelCommand)) {
            // Zero or a missing number turns the feature off and stores -1 as an int. A positive
            // number is stored as a string under the same `levelKey`.
            if (number <= 0) {
                sendChat(levelResetMessage);
                autoRefreshLevel = -1;
                RMS.putInt(levelKey, -1);
            } else {
                autoRefreshLevel = number;
                sendChat(levelSetMessage + autoRefreshLevel);
                RMS.putString(levelKey, String.valueOf(autoRefreshLevel));
            }
            return true;
        } else if (command.equals(flagUCommand)) {
            autoSendFlag = GameManager.recordRmsFlag(autoSendFlag, flagUKey, keyFlagU);
            return true;
        } else if (command.equals("cs")) {
            animationsOn = GameManager.recordRmsFlag(animationsOn, csKey, keyFlagN);
            return true;
        } else if (command.equals("ln")) {
            debugOverlay = GameManager.recordRmsFlag(debugOverlay, debugOverlayKey, keyFlagTwo);
            return true;
        } else if (command.equals(gyCommand)) {
            SavedTextMenu.getInstance().open();
            return true;
        } else if (command.contains(attackCommand)) {
            if (number == 0) {
                sendChat(noCountMessage);
                return true;
            }
            World.current().perform(38);
            // The timed runner works on its own thread, so this method returns straight away; the
            // reply shows `activeRequests` as it was at launch.
            new Thread(new TimedActionRunner(number)).start();

            sendChat(attackPrefix + number + pollSeparator +
                    activeRequests);
            return true;
        }
        if (command.equals(modeCommand)) {
            // When `SettingsForm5.selection` is 0, the mode command falls back to the step
            // controller. Otherwise numbers 0, 1 and 2 each get their own message, any other
            // number gets none, and every number is still passed to `modeController.start`.
            if (SettingsForm5.selection == 0) {
                sendChat(noModeMessage);
                controller.reset();
                pushScreen(controller);
                return true;
            } else {
                if (number == 1) {
                    sendChat(oneMessage);
                } else if (number == 0) {
                    sendChat(zeroMessage);
                } else if (number == 2) {
                    sendChat(twoMessage);
                }
                modeController.start(number);
                pushScreen(modeController);
                return true;
            }

        }
        // A bare "f", or "f0", opens the menu here. A positive number falls through to the later
        // "f" branch, which calls `World.current().perform(number)` instead.
        if (command.equals("f") && number == 0) {
            sendChat(fMessage);
            showMenu(true, true);
            return true;
        }
        if (command.equals(fCommand)) {
            sendChat(fMessage2);
            showMenu(true, false);
            return true;
        }
        if (command.equals("hd")) {
            new OptionsForm().show();
            return true;
        }
        if (command.equals("s")) {
            // Only a positive number turns the row limit on. Zero just reports `sMessageZero` and
            // leaves any earlier limit in place.
            if (number > 0) {
                rowLimitEnabled = true;
                maxVisibleRows = number;
                sendChat(scoreSetPrefix +
                        maxVisibleRows);
            } else {
                sendChat(sMessageZero);
            }
            return true;
        }
        if (command.equals("pt")) {
            // Party invites are sent only when the player's own name equals `statusLine`. Each
            // saved account name that `isNameListed` does not report gets a `sendName` call.
            if (!Player.self().name
                    .equals(statusLine)) {
                sendChat(ptMessage);
                return true;
            }
            sendChat(partyListMessage);
            for (int i = 0;
                 i < accountNames.size();
                 i++) {
                String name = (String) accountNames.elementAt(i);
                if (!isNameListed(name)) {
                    MessageSender.getInstance().sendName(name);
                }
            }
            return true;
        }
        // This command and "gd" need a current target; "gd" also passes the parsed number to
        // `CollectTask`.
        if (command.equals(targetCommand)) {
            if (Player.self().target

                    != null) {
                pushScreen(new CollectTask(Player.self().target.name));
            } else {
                sendChat(noTargetMessage);
            }
            return true;
        }
        if (command.equals("gd")) {
            if (Player.self().target

                    != null) {
                pushScreen(new CollectTask(Player.self().target.name, number));
            } else {
                sendChat(noTargetMessage);
            }
            return true;
        }
        if (command.equals(startNewCommand)) {
            // Starting a repeat run requires the current `mapId` to equal `GameSettings.fontSize`.
            // An area mismatch only changes the message; the run still starts.
            if (GameState2.mapId != GameSettings.fontSize) {
                sendChat(levelMismatchPrefix +
                        GameSettings.fontSize + levelMismatchSuffix);
                return true;
            }
            sendChat(
                    (GameState2.areaId != GameSettings.viewMode) ?
                            viewOffMessage + GameSettings.viewMode
                            : viewSame);
            // The running task is saved in `GameSettings.currentSession` before it is cleared, so
            // `soundToggleCommand` can restore it later.
            GameSettings.currentSession = currentScreen;
            currentScreen = null;
            pushScreen(new RepeatTask2(GameSettings.fontSize, GameSettings.viewMode));
            return true;
        }
        if (command.equals(kCommand)) {
            // Selects entry 5 both locally and on the server, then sends an action for it; this
            // only happens in a town or home map.
            if (GameState2.isTownMap(GameState2.mapId) ||
                    GameState2.isHomeMap(GameState2.mapId)) {
                World.select(5);
                MessageSender.getInstance().sendSelect(5);
                MessageSender.getInstance().sendAction((byte) 0, 5, 1, 0);
            } else {
                sendChat(notInGameMessage);
            }
            return true;
        }
        if (command.equals(cycleCommand)) {
            // Wraps from 3 back to 0, so the stored value and `getModeName` always see a value in
            // 0..3.
            cycleIndex = (cycleIndex + 1) % 4;
            RMS.putInt(keyFlagG, cycleIndex);
            MainCanvas.showNotice(cyclePrefix + getModeName());
            return true;
        }
        if (command.equals("dv") || command.equals(dvAlias)) {
            Display.getDisplay(GameMidlet.instance).setCurrent(DebugViewForm.getInstance());
            return true;
        }

        if (command.equals("cu")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new CustomForm());
            return true;
        }


        if (command.equals(xyAlias) || command.equals(zaAlias) || command.equals(guiAlias)) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm6());
            return true;
        } else if (command.equals(startCommand)) {
            // A route needs a non-blank `userName`; a null or whitespace-only name stops the
            // command before any state changes.
            if (GameSettings.userName == null ||
                    GameSettings.userName.trim().length() == 0) {
                sendChat(noRoomMessage);
                return true;
            }
            sendChat(startingMessage);
            // Resetting `lastSelectedIndex` to -1 makes the new `RouteTask` begin without a
            // previous selection.
            GameSettings.currentSession = currentScreen;
            GameSettings.lastSelectedIndex = -1;
            currentScreen = null;
            pushScreen(new RouteTask(GameSettings.fontSize, GameSettings.viewMode,
                    GameSettings.userName, GameSettings.currentRoute()));
            return true;
        } else if (command.equals(soundToggleCommand)) {
            // This command does two jobs. While a route or repeat task runs, it restores the
            // session saved when that run started and clears the saved copy and login state.
            // Otherwise it toggles sound and saves the settings.
            if (currentScreen instanceof RouteTask ||
                    currentScreen instanceof RepeatTask2) {
                Task saved = null;
                // The saved session is read before the field is nulled; swapping these two lines
                // would always restore null.
                saved = GameSettings.currentSession;
                GameSettings.currentSession = null;
                GameSettings.lastSelectedIndex = -1;
                GameSettings.loginState = 0;
                currentScreen = saved;
                sendChat(saved == null ?
                        noSaveMessage
                        : restoredMessage);
            } else {
                GameSettings.soundEnabled = !GameSettings.soundEnabled;
                // Sets `dirtyMarker` to -1 before `saveSettings` is called.
                GameSettings.dirtyMarker = -1;
                GameSettings.saveSettings();
                sendChat(GameSettings.soundEnabled ?
                        soundOnMessage
                        :
                        soundOffMessage);
            }
            return true;
        } else if (command.equals(aCommand)) {
            // An active `AutoBattle` is cancelled. Otherwise a retreat, idle or hunt task is
            // dropped first so the alarm screen replaces it, while any other current task is left
            // as it is before `pushScreen`.
            if (currentScreen != null &&
                    currentScreen instanceof AutoBattle) {
                currentScreen = null;
                ThreadSignal.resetAll();
                sendChat(cancelMessage);
            } else {
                if (currentScreen instanceof RetreatState ||
                        currentScreen instanceof IdleState ||
                        currentScreen instanceof AutoHunt) {
                    currentScreen = null;
                }
                // `init` runs before `load`, and both run before `alarmScreen` is pushed.
                alarmScreen.init();
                alarmScreen.load();
                pushScreen(alarmScreen);
                sendChat(alarmOpenMessage);
            }
            return true;
        } else if (command.equals("nw")) {
            // "nw" and "nl" are toggles. Issuing one while its own task is running stops it and
            // resets the thread signals; otherwise it clears the current task and starts its
            // shared instance.
            if (currentScreen != null &&
                    currentScreen instanceof RetreatState) {
                sendChat(retreatOffMessage);
                currentScreen = null;
                ThreadSignal.resetAll();
            } else {
                currentScreen = null;
                inventory.init();
                pushScreen(inventory);
                sendChat(retreatOnMessage);
            }
            return true;
        } else if (command.equals("nl")) {
            if (currentScreen != null &&
                    currentScreen instanceof IdleState) {
                sendChat(idleOffMessage);
                currentScreen = null;
                ThreadSignal.resetAll();
            } else {
                currentScreen = null;
                chatView.init();
                pushScreen(chatView);
                sendChat(chatOpenMessage);
            }
            return true;
        }
        if (command.equals(toggleHealCommand)) {
            // The new state is persisted under `nightModeKey` as 1 for on and -1 for off.
            autoHealEnabled = !autoHealEnabled;
            if (!autoHealEnabled) {
                RMS.putInt(nightModeKey, -1);
                sendChat(healOffMessage);
            } else {
                RMS.putInt(nightModeKey, 1);
                sendChat(healOnMessage);
            }
            return true;
        } else if (command.equals(tooltipsCommand)) {
            tooltipsOn = GameManager.recordRmsFlag(tooltipsOn, tooltipsKey, tooltipsCommand);
            return true;
        } else if (command.equals("f") && number > 0) {
            World.current().perform(number);
            return true;
        } else if (command.equals("ak")) {
            // Stops the slot task only when it is the current screen; in every other case it
            // activates and pushes it.
            if (currentScreen == defaultSlot) {
                sendChat(akOffMessage);
                currentScreen = null;
            } else {
                sendChat(akOnMessage);
                defaultSlot.activate();
                pushScreen(defaultSlot);
            }
            return true;
        } else if (command.equals(toggleCommand)) {
            keepAliveFlag = !keepAliveFlag;
            // Turning keep-alive off also opens an input dialog whose text field is filled with
            // `getRandomDigits()`.
            if (!keepAliveFlag) {
                sendChat(keepAliveOffMessage);
                MainCanvas.dialog.show(inputTitle, new MenuItem2(inputPrompt, 1241), 1);
                MainCanvas.dialog.textField.setText(getRandomDigits());
            } else {
                sendChat(keepAliveOnMessage);
            }
            return true;
        } else if (command.equals("ta")) {
            World.current().perform(9);
            return true;
        } else if (command.equals(setTargetCommand)) {
            // A zero or missing id is stored as -1, and the current player position is captured as
            // the target point.
            if (number == 0) {
                number = -1;
            }
            sendChat(
                    targetSetMessage + number);
            targetX = Player.self().x;
            targetY = Player.self().y;
            targetId = number;
            return true;
        } else if (command.equals(setLimitCommand)) {
            // A positive number sets `SystemStats.limitMinutes`; zero only reports the current
            // limit.
            if (number > 0) {
                SystemStats.limitMinutes = number;
                sendChat(limitPrefix +
                        number +
                        limitSuffix);
            } else {
                sendChat(limitSetPrefix + SystemStats.limitMinutes + limitSuffixB);
            }
            return true;
        }
        if (command.equals(unitCommand)) {
            // The number is cast to short, so values above 32767 wrap; for example 40000 becomes
            // -25536. Nothing is pushed when `getType` returns null.
            UnitType type = UnitTypes.getType((short) number);
            if (type != null) {
                pushScreen(type.id);
                sendChat(itemPrefix +
                        type.displayName +
                        unitSuffix);
            }
            return true;
        } else if (command.equals(debugToggleCommand)) {
            // The value written is the state after the flip, -1 when turning off and 1 when
            // turning on. The flag itself is flipped afterwards, and when connected the new state
            // is sent as 1 or 0.
            if (debugMode) {
                RMS.putInt(keyFlagJ, -1);
                sendChat(debugOnMessage);
            } else {
                RMS.putInt(keyFlagJ, 1);
                sendChat(debugOffMessage);
            }
            debugMode = !debugMode;
            if (Task.isConnected()) {
                MessageSender.getInstance().sendCommand(debugSendPrefix + (debugMode ? 1 : 0));
            }
            return true;
        } else if (command.equals(addItemCommand)) {
            // Stores the player's X in `itemIds` and Y in `cachedBuffers` under the same map id,
            // so the two lists stay the same length. It saves, reports the new count and map, and
            // sends the point when connected.
            itemIds[GameState2.mapId].addElement(new Integer(Player.self().x));
            cachedBuffers[GameState2.mapId].addElement(new Integer(Player.self().y));
            saveSlotData();
            sendChat(itemsCountPrefix + itemIds[GameState2.mapId].size() + slotSeparator + GameState2.mapId);
            if (Task.isConnected()) {
                MessageSender.getInstance().sendCommand(sendItemPrefix + Player.self().x + " " + Player.self().y);
            }
            return true;
        } else if (command.equals(clearItemsCommand)) {
            // Clears both lists for the current map only, keeping them the same length, then
            // saves.
            itemIds[GameState2.mapId].removeAllElements();
            cachedBuffers[GameState2.mapId].removeAllElements();
            saveSlotData();
            sendChat(clearItemsPrefix + GameState2.mapId);
            if (Task.isConnected()) {
                MessageSender.getInstance().sendCommand(clearMessage);
            }
            return true;
        } else if (command.equals(pendingOnCommand)) {
            pendingConnect = true;
            sendChat(pendingOnMessage);
            return true;
        } else if (command.equals(stopFlagCommand)) {
            pendingConnect = false;
            sendChat(stopFlagMessage);
            return true;
        } else if (command.equals("x")) {
            if (number == 0) {
                number = -1;
            }
            selectedIndex = number;
            sendChat(dMessage +
                    selectedIndex);
            return true;
        } else if (command.equals(bonusCommand)) {
            // Same persisted-toggle pattern as the debug flag: write the new state (-1 or 1), then
            // flip `hasBonus`.
            if (hasBonus) {
                RMS.putInt(bonusKey, -1);
                sendChat(bonusOffMessage);
            } else {
                RMS.putInt(bonusKey, 1);
                sendChat(bonusOnMessage);
            }
            hasBonus = !hasBonus;
            return true;
        }
        if (command.equals("a")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm7());
            return true;
        } else if (command.equals(stopCommand)) {
            stopCurrentState();
            return true;
        } else if (command.equals(menuCommand)) {
            backToMenu();
            return true;
        } else if (command.equals(craftCommand)) {
            craftTable.open();
            pushScreen(craftTable);
            sendChat(craftMessage);
            return true;
        } else if (command.equals("cx")) {
            new SettingsForm4().display();
            return true;
        } else if (command.equals(sourceCommand)) {
            SourceForm.open();
            return true;
        } else if (command.equals(settingsCommand)) {
            SettingsForm.open();
            return true;
        } else if (command.equals("at")) {
            // A lookup needs either a positive `hudTick` or pending requests. When both are zero
            // or less, only `noConnMessage` is sent.
            if (hudTick <= 0 && pendingRequests <= 0) {
                sendChat(noConnMessage);
            } else {
                runEnabled = true;
                new Thread(new NameLookupTask()).start();
            }
            return true;
        } else if (command.equals(clearCommand)) {
            sendChat(clearMessageB);
            RecordStore3.clearAll();
            return true;
        } else if (command.equals("ad")) {
            // The count defaults to 5. The name is the second element `splitString` returns for a
            // space separator, or the current target's name when there is no such element. For
            // example, "ad7 bob" adds bob with count 7 and the longer message. With neither a name
            // nor a target, nothing is added.
            int count = 5;
            if (number > 0) {
                count = number;
            }
            String[] parts = splitString(nickname, " ");
            if (parts.length > 1) {
                String name = parts[1];
                if (count == 5) {
                    sendChat(itemPrefix + name + addSuffix);
                } else {
                    sendChat(itemPrefix + name + countSeparator + count + addSuffixB);
                }
                RecordStore3.add(name, count);
            } else if (Player.self().target

                    != null) {
                String name = Player.self().target.name;
                if (count == 5) {
                    sendChat(itemPrefix + name + addSuffix);
                } else {
                    sendChat(itemPrefix + name + countSeparator + count + addSuffixB);
                }
                RecordStore3.add(name, count);
            }
            return true;
        } else if (command.equals("v")) {
            MessageSender.getInstance().sendRequest((short) 101, "", (byte) 0);
            return true;
        } else if (command.equals("t")) {
            sendChat(targetAddedMessage);
            Player target = Player.self().target;
            // With a target, its name is added once, because duplicates are skipped, then sent and
            // saved.
            if (target

                    != null) {
                if (!accountNames.contains(target.name)) {
                    accountNames.addElement(target.name);
                }
                MessageSender.getInstance().sendName(target.name);
                saveAccount();
            } else {
                String[] parts = splitString(nickname, " ");
                // Without a target, the typed name is stored only when the input splits into
                // exactly two parts. More parts trigger `wrongArgsMessage`, yet `parts[1]` is
                // still sent and saved.
                if (parts.length == 2) {
                    if (!accountNames.contains(parts[1])) {
                        accountNames.addElement(parts[1]);
                    }
                } else {
                    sendChat(wrongArgsMessage);
                }
                if (parts.length > 1) {
                    MessageSender.getInstance().sendName(parts[1]);
                    saveAccount();
                }
            }
            return true;
        } else if (command.equals("cn")) {
            sendChat(clearAllMessage);
            // Wipes the whole account setup: `statusLine`, the saved names and auto-connect, then
            // persists the empty state and clears saved data.
            statusLine = null;
            accountNames.removeAllElements();
            autoConnect = false;
            saveAccount();
            clearSaveData();
            return true;
        } else if (command.equals(sourceCommand)) {
            autoConnect = !autoConnect;
            clearSaveData();
            sendChat(autoConnectPrefix +
                    (
                            autoConnect ?
                                    onText
                                    : offText));
            return true;
        } else if (command.equals("sn")) {
            saveAccount();
            sendChat(snMessage);
            return true;
        } else if (command.equals("cy")) {
            if (currentScreen != null) {
                // Kill rate since the current task started. For example, 30 kills in 600 seconds
                // reports 30 and 30*3600/600 = 180 per hour. The `seconds > 0` guard avoids
                // dividing by zero during the first second.
                int gained = Player.self().killCount - ((Task) currentScreen).startKillCount;
                int seconds = (int) ((System.currentTimeMillis() - ((Task) currentScreen).startTime) / 1000);
                if (seconds > 0) {
                    sendChat(cyPrefix + gained +
                            cySeparator +
                            GameUtil.formatDuration(seconds) +
                            perHourSeparator +
                            gained * 3600 / seconds);
                } else {
                    sendChat(noTimeMessage);
                }
            } else {
                sendChat(noSessionMessage);
            }
            return true;
        } else if (command.equals(expCommand)) {
            if (currentScreen != null) {
                long gained = Player.self().exp - ((Task) currentScreen).startExp;
                int seconds = (int) ((System.currentTimeMillis() - ((Task) currentScreen).startTime) / 1000);
                if (seconds > 0) {
                    // Percent of the current level's experience, kept to two decimals by an
                    // integer step and then division by 100.0. For example, 1234 gained against a
                    // table value of 100000 gives 10000*1234/100000 = 123, which becomes 1.23%.
                    // The hourly figure `f2` is derived the same way from `perHour`.
                    float f = 10000L * gained / World.expTable[Player.self().level] / 100.0F;
                    long perHour = 3600L * gained / seconds;
                    float f2 = 10000L * perHour / World.expTable[Player.self().level] / 100.0F;
                    sendChat(cyPrefix + gained + progressSeparator +
                            f + percentSeparator +
                            GameUtil.formatDuration(seconds) + perHourSeparator +
                            perHour + progressSeparator + f2 + "%");
                } else {
                    sendChat(noTimeMessage);
                }
            } else {
                sendChat(noTargetMessage2);
            }
            return true;
        } else if (command.equals("b")) {
            showStartScreen();
            return true;
        } else if (command.equals("cr")) {
            PlayerFlags.crEnabled = !PlayerFlags.crEnabled;
            sendChat(crPrefix +
                    (
                            PlayerFlags.crEnabled ?
                                    TextConstants.onLabel
                                    : TextConstants.offLabel));
            return true;
        } else if (command.equals(readyCommand)) {
            PlayerFlags.readyEnabled = !PlayerFlags.readyEnabled;
            sendChat(readyPrefix +
                    (
                            PlayerFlags.readyEnabled ?
                                    TextConstants.onLabel
                                    : TextConstants.offLabel));
            return true;
        } else if (command.equals("n")) {
            // "n" and "c" default to 100 when no number is given, and each switches on its own
            // feature flag.
            if (number == 0) {
                number = 100;
            }
            sendChat(noteMessage + number);
            noteEnabled = true;
            noteCount = number;
            return true;
        } else if (command.equals("c")) {
            if (number == 0) {
                number = 100;
            }
            sendChat(cPrefix + number);
            bulkEnabled = true;
            bulkCount = number;
            return true;
        } else if (command.equals(clearFlagsCommand)) {
            sendChat(noFlagMessage);
            debugEnabled = false;
            syncEnabled = false;
            return true;
        } else if (command.equals("d")) {
            // The four move commands default to a step of 50. "d" adds to y, "u" subtracts from y,
            // "l" subtracts from x and "r" adds to x. Each teleports from the player's current
            // position.
            if (number == 0) {
                number = 50;
            }
            sendChat(increaseMessage + number);
            Player.teleport(Player.self().x, Player.self().y + number);
            return true;
        } else if (command.equals("u")) {
            if (number == 0) {
                number = 50;
            }
            sendChat(upMessage + number);
            Player.teleport(Player.self().x, Player.self().y - number);
            return true;
        } else if (command.equals("l")) {
            if (number == 0) {
                number = 50;
            }
            sendChat(moveLeftMessage + number);
            Player.teleport(Player.self().x - number, Player.self().y);
            return true;
        } else if (command.equals("r")) {
            if (number == 0) {
                number = 50;
            }
            sendChat(rightPrefix + number);
            Player.teleport(Player.self().x + number, Player.self().y);
            return true;
        } else if (command.equals("fz") || command.equals(fzAlias)) {
            sendChat(fzMessage);
            debugEnabled = true;
            syncEnabled = true;
            refreshPlayers();
            return true;
        } else if (command.equals("fs") || command.equals(fsAlias)) {
            sendChat(fsMessage);
            syncEnabled = true;
            refreshPlayers();
            return true;
        } else if (command.equals("fb") || command.equals(fbAlias)) {
            sendChat(fbMessage);
            debugEnabled = true;
            return true;
        } else if (command.equals(clearFlagsCommand)) {
            sendChat(noFlagMessage);
            debugEnabled = false;
            syncEnabled = false;
            return true;
        } else if (command.equals("g")) {
            moveToTarget(true);
            return true;
        } else if (command.equals(routeCommand)) {
            SettingsStore2.startRoute();
            return true;
        } else if (command.equals("ts")) {
            // A pending exit is cancelled first. An unknown ground item id calls `moveTo(-1,
            // ...)`; a known one moves to the item's destination on the current map.
            if (exiting) {
                exiting = false;
                sendChat(exitCancelMessage);
            }
            GroundItem item = GroundItem.find(number);
            if (item == null) {
                sendChat(unknownIdMessage);
                moveTo(-1, GameState2.mapId);
            } else {
                sendChat(fetchMessage + item.info().name + itemIdSuffix + number);
                moveTo(item.destination, GameState2.mapId);
            }
            return true;
        } else if (command.equals(assignCommand)) {
            if (exiting) {
                exiting = false;
                sendChat(exitCancelMessage);
            }
            // Only a player whose id matches the `ownerId` of the first party member may assign.
            // After moving, the shared `autoAttack` task is armed, and its origin and range are
            // sent.
            if (World.partyMembers.size() > 0 &&
                    ((LabelEntity) World.partyMembers.firstElement()).ownerId
                            == Player.self().id) {
                GroundItem item = GroundItem.find(number);
                if (item == null) {
                    sendChat(unknownIdMessageB);
                    moveTo(-1, GameState2.mapId);
                } else {
                    sendChat(assignMessage + item.info().name + itemIdSuffix + number);
                    moveTo(item.destination, GameState2.mapId);
                }
                autoAttack.armed = true;
                MessageSender.getInstance().sendCommand(sendAttackMessage +
                        ((Task) autoAttack).originX + " " + ((Task) autoAttack).originY + " " +
                        autoAttack.range);
            } else {
                sendChat(notLeaderMessage);
            }
            return true;
        } else if (command.equals(pqCommand)) {
            if (exiting) {
                exiting = false;
                sendChat(exitCancelMessage);
            }
            LevelData level = null;
            // The index is checked against `GroundItem.levels` before use; an out-of-range or null
            // entry falls back to `moveTo(-1, ...)`.
            if (number >= 0 && number < GroundItem.levels.length) {
                level = GroundItem.levels[number];
            }
            if (level == null) {
                sendChat(unknownIdMessage);
                moveTo(-1, GameState2.mapId);
            } else {
                sendChat(fetchMessage + level.name +
                        itemIdSuffixB + number);
                moveTo(level.destinationId, GameState2.mapId);
            }
            return true;
        } else if (command.equals(holdCommand)) {
            if (exiting) {
                exiting = false;
                sendChat(exitCancelMessage);
            }
            // Same leader check and arming sequence as `assignCommand`, but the destination comes
            // from the `levels` table.
            if (World.partyMembers.size() > 0 &&
                    ((LabelEntity) World.partyMembers.firstElement()).ownerId
                            == Player.self().id) {
                LevelData level = null;
                if (number >= 0 && number < GroundItem.levels.length) {
                    level = GroundItem.levels[number];
                }
                if (level == null) {
                    sendChat(unknownIdMessageB);
                    moveTo(-1, GameState2.mapId);
                } else {
                    sendChat(assignMessage + level.name +
                            itemIdSuffixB + number);
                    moveTo(level.destinationId, GameState2.mapId);
                }
                autoAttack.armed = true;
                MessageSender.getInstance().sendCommand(sendAttackMessage +
                        ((Task) autoAttack).originX + " " + ((Task) autoAttack).originY + " " +
                        autoAttack.range);
            } else {
                sendChat(notLeaderMessage);
            }
            return true;
        } else if (command.equals(moveCommand)) {
            navigateOrMove();
            return true;
        } else if (command.equals(toggleSearchCommand)) {
            // Auto search can only be toggled once a cell is set, meaning both `cellX` and `cellY`
            // are non-negative.
            if (cellX < 0 || cellY < 0) {
                sendChat(noCellMessage);
            } else {
                autoEnabled = !autoEnabled;
                searchStep = 0;
                searchPaused = false;
                sendChat(toggleSearchPrefix + (
                        autoEnabled ? onText : offText));
            }
            return true;
        } else if (command.equals(pageCommand)) {
            // The page count defaults to 1 when no positive number is given.
            int pages = 1;
            if (number > 0) {
                pages = number;
            }
            if (pageCount <= 0) {
                sendChat(noPagesMessage);
            } else {
                sendChat(pagePrefix + pageCount + ": " + pages + progressSuffix);
                processPages(pages);
            }
            return true;
        } else if (command.equals(setGCommand)) {
            Display.getDisplay(GameMidlet.instance).setCurrent(SetupForm.getInstance());
            return true;
        } else if (command.equals(limitsCommand)) {
            Display.getDisplay(GameMidlet.instance).setCurrent(LimitsForm2.getInstance());
            return true;
        }
        if (command.equals("gm")) {
            // Travel and hunt commands run on new threads and return immediately; the thread does
            // the actual work.
            new Thread(new MapTravelTask(number)).start();
            return true;
        } else if (command.equals("p") || command.equals("e")) {
            sendChat(exitMessage);
            currentScreen = null;
            return true;
        }
        if (command.equals("k")) {
            new Thread(new HuntTask(number)).start();
            return true;
        } else if (command.equals("nm")) {
            sendChat(nmMessage + number);
            GameState2.jumpToMap(number);
            return true;
        } else if (command.equals(wrCommand2)) {
            // The parsed number is never negative, so this upper-bound check is enough to keep the
            // `frames` index in range.
            if (number < MapSprite.frames.length) {
                sendChat(spawnPrefix +
                        (
                                MapSprite.frames[number]).label);
                World.select(number);
            }
            return true;
        } else if (command.equals("hs")) {
            // Each of these short commands sends its message and then starts a `MapTravelTask`
            // with a fixed map number.
            sendChat(hsMessage);
            new Thread(new MapTravelTask(1)).start();
            return true;
        } else if (command.equals("hr")) {
            sendChat(hrMessage);
            new Thread(new MapTravelTask(27)).start();
            return true;
        } else if (command.equals("oz")) {
            sendChat(ozStartMessage);
            new Thread(new MapTravelTask(72)).start();
            return true;
        } else if (command.equals("kj")) {
            sendChat(kjMessage);
            new Thread(new MapTravelTask(10)).start();
            return true;
        } else if (command.equals("sz")) {
            sendChat(szMessage);
            new Thread(new MapTravelTask(17)).start();
            return true;
        } else if (command.equals("tn")) {
            sendChat(tnMessage);
            new Thread(new MapTravelTask(22)).start();
            return true;
        } else if (command.equals("lc")) {
            sendChat(lcMessage);
            new Thread(new MapTravelTask(32)).start();
            return true;
        } else if (command.equals("ck")) {
            sendChat(checkKeyMessage);
            new Thread(new MapTravelTask(38)).start();
            return true;
        } else if (command.equals("eg")) {
            sendChat(egMessage);
            new Thread(new MapTravelTask(43)).start();
            return true;
        } else if (command.equals("os")) {
            sendChat(osMessage);
            new Thread(new MapTravelTask(48)).start();
            return true;
        } else if (command.equals(giveRandomCommand)) {
            sendChat(giveRandomMessage);
            // Travel starts only when `findFrame(0)` returns a frame, and it uses that frame's
            // `mapNumber`; with no frame, only the message is sent.
            FrameInfo frame = Player.findFrame(0);
            if (frame != null) {
                new Thread(new MapTravelTask(frame.mapNumber)).start();
            }
            return true;
        } else {
            // Returning false tells the caller that no command word matched this input.
            return false;
        }

    }
}

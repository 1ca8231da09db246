/*
 * A background worker that drives automated play in a loop. Each pass of run() first checks daily
 * clock triggers, a battle-result condition and task-panel pushes, any of which may push a screen
 * and restart the pass. When a screen is active, it calls that screen's update() alongside
 * inventory, levelling, merging, repositioning and bonus routines, then does shared housekeeping
 * and sleeps to pace each pass to about 100 ms. Nearly all state is static and shared with classes
 * such as Player, GameSettings, SettingsForm2 and Location. Screens form a linked stack through
 * pushScreen, and saveState persists three fields to record storage.
 */
package app.game2;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class AutoPlayer implements Runnable {
    /**
     * When the current screen is a ModeTask, run() reads this instance's mode, and a mode of 1
     * stops the default action from being forced onto the player.
     */
    private static ModeTask meetsThreshold;
    private static String routeNotice;
    /**
     * Minute of the quiet window's start hour; checkQuietHours reads it together with
     * quietStartHour.
     */
    public static int quietStartMinute;
    /**
     * Hour of the daily event trigger; focusedColumnI supplies its minute, and a negative value in
     * either field disables the trigger.
     */
    public static int selectedSlotH;
    /**
     * Minute of the quiet window's end hour; inside the end hour, times before this minute still
     * count as quiet.
     */
    public static int quietEndMinute;
    /**
     * Gates the daily event trigger in run(), together with selectedSlotH and focusedColumnI being
     * non-negative.
     */
    public static boolean chatEnabled;
    /**
     * Cleared to zero, along with huntCheckTime, before control is handed to drawBuffer.
     */
    private static long huntStartTime;
    private static String separatorText;
    /**
     * Persisted as a single byte by saveState; a value of 1 lets battle-result detection fire only
     * while playerName is non-empty.
     */
    public static int lastResultCode;
    /**
     * Values above 0 enable pickUpItems, 3 blocks runAutoMatch and enables hasUnfinishedUnit, and
     * 2 or more enables hasActionable.
     */
    public static int phase;
    public static long inputDelayMs;
    private static long idleTimeMs;
    public static RetreatState retreatState;
    /**
     * Set once a battle result has been shown so that detection does not fire again on later
     * passes; stop2 clears it.
     */
    private static boolean stopped;
    static long lastActionTime;
    private static String namePrefix;
    private static int autoRefreshLevel;
    /**
     * End hour of the quiet window; when it is below quietStartHour, the window wraps past
     * midnight.
     */
    public static int quietEndHour;
    private static String suffixText;
    /**
     * Day of month on which the event trigger last fired; -1 means it has not been seeded yet.
     */
    public static int focusedItemG;
    public static short[] reservedIds;
    private static boolean markerEnabled;
    private static SideTask sideTask;
    private static String eventNotice;
    private static String statusPrefix;
    /**
     * Thread that stop2 interrupts so that a sleeping loop wakes up and rechecks its condition.
     */
    private static Thread worker;
    public static long lastActionTime2;
    public static SyncVector[] unitGroups;
    /**
     * Volatile so that a request set from another thread is seen here; each request produces one
     * back-off pause.
     */
    public static volatile boolean refreshPending;
    private static String repeatRouteNotice;
    /**
     * Entries below zero never match an id in isHidden, so they act as empty slots.
     */
    public static short[] blockedIds;
    public static StatusPanel statusPanel;
    /**
     * Time of the last observed tile change; the five-minute reposition check measures from here.
     */
    private static long lastCheckA;
    /**
     * Start hour of the quiet window used by checkQuietHours.
     */
    public static int quietStartHour;
    public static boolean autoEnabled;
    public static String playerName;
    /**
     * Instance field holding the time of the last ten-minute notice; it starts at zero, so the
     * first pass enqueues a notice right away.
     */
    private long lastAutosave;
    private static ExtraTask extraTask;
    public static boolean alertShown;
    /**
     * Condition of the run() loop; stop2 clears it to end the loop after the current pass.
     */
    private static boolean debugEnabled;
    /**
     * Time zone applied to every Calendar used for the daily triggers and quiet hours.
     */
    private static String timeZoneId;
    /**
     * AutoHunt screen reused across bonus hand-overs; it is reset to home before each push.
     */
    private static AutoHunt drawBuffer;
    public static boolean alertShown2;
    public static int[] selectedIds;
    /**
     * Top of the screen stack; null means no screen is active, which skips the whole main activity
     * block.
     */
    public static Task currentScreen;
    /**
     * Day of month on which the custom-time push last fired; -1 means it has not been seeded yet.
     */
    public static int focusedPanelF;
    private static long lastAdjustTime;
    public static SyncVector[] pieceGroups;
    private static boolean autoHealEnabled;
    /**
     * Holds distinct Integer ids; queueItem skips any id already present.
     */
    private static SyncVector queuedIds;
    public static boolean chatEnabled2;
    /**
     * Volatile timestamp; the screen's update() runs only once more than 600 ms have passed since
     * this time.
     */
    private static volatile long lastCheckTime;
    private static String saveKey;
    private static String countSuffix;
    private static boolean followEnabled;
    public static int[] markedIds;
    public static boolean autoResumedFromBusy;
    public static boolean alertShown3;
    /**
     * Volatile flag that lets checkIdleTimeout run while the game screen is showing.
     */
    public static volatile boolean idleCheckEnabled;
    private static long lastAutoSaveTime;
    private static SyncVector pendingIds;
    public static boolean syncEnabled;
    public static boolean hasBonus;
    public static volatile boolean workPending;
    /**
     * Last tile seen for the player; it is used both to detect movement and as the target of
     * repositioning.
     */
    private static int lastTileX;
    private static long combatStart;
    public static volatile int mode;
    public static boolean sendEnabled;
    private static long farmStartTime;
    public static long lastMoveTime;
    private static int lastTileY;
    /**
     * Time piece 257 was last used; it limits that use to once per 1200 ms per instance.
     */
    private long instanceTimestamp;
    private static boolean paused;
    private static boolean recoveryEnabled;
    public static long lastSyncTime;
    public static String statusText;
    private static String levelUpPrefix;
    private static long huntCheckTime;
    public static boolean active;
    /**
     * Minute of the daily event trigger; it pairs with selectedSlotH as the hour.
     */
    public static int focusedColumnI;
    private static long lastPollTime;
    private static String chatPrefix;
    private static long lastRetryTime;
    /**
     * Screen pushed by the custom-time trigger; it is reset and told to refresh before each push.
     */
    private static AutoBattle alarmScreen;

    /**
     * Scans the backpack in order and returns true at the first non-null entry that
     * isTargetInRange accepts. It returns false when there is no player, no backpack or no match.
     */
    private static boolean hasReadyUnit()
    {
            Player player = Player.getInstance();
            if (player != null && player.backpack != null)
            {
                for (int i = 0; i < player.backpack.length; i++)
                {
                    if (player.backpack[i] != null && isTargetInRange(player.backpack[i]))
                    {
                        return true;
                    }
                }
            }
            return false;
    }

    /**
     * Checks whether a given entity type should be hidden based on auto-play settings.
     * 检查给定的实体类型是否应根据自动游戏设置被隐藏。
     */
    public static boolean isHidden(UnitType entity) {
        // Check custom blocklist first
        // 首先检查自定义的屏蔽列表
        for (int slot = 0; slot < blockedIds.length; slot++)
        {
            // The blocklist is checked before any category rule, so a blocked id is hidden
            // whatever its category or the settings are.
            if (blockedIds[slot] >= 0 && entity.id == blockedIds[slot])
            {
                return true;
            }
        }
        // Category 26
        // 类别 26
        if (entity.category == 26)
        {
            // With capLevel 10, for example, ids 9 and above are hidden while capEnabled is set.
            // Because this test comes first, a category 26 entity never reaches the group checks
            // below.
            return Player.capEnabled && entity.id >= Player.capLevel - 1;
        }
        // Categories 16 and 17
        // 类别 16 和 17
        if (entity.category == 16 || entity.category == 17)
        {
            // Only entities whose buildLevel is at or above specialLevel are hidden, and only
            // while specialEnabled is set.
            return Player.specialEnabled && entity.buildLevel >= Player.specialLevel;
        }
        // Category 19
        // 类别 19
        if (entity.category == 19)
        {
            return Player.miscAllowed;
        }
        // Check basic group
        // 检查基础组
        if (entity.isBasicGroup())
        {
            // The category tests above take precedence, so this group rule applies only to
            // entities outside categories 16, 17, 19 and 26.
            return Player.basicEnabled && entity.buildLevel >= Player.basicLevel;
        }
        // Check special group
        // 检查特殊组
        if (entity.isSpecialGroup())
        {
            return Player.specialAllowed;
        }
        // Special category 27 with matching prefix name
        // 特殊类别 27，且名称带有指定前缀
        if (entity.category == 27 && entity.displayName.startsWith(namePrefix))
        {
            // Both conditions must hold; a category 27 entity without the prefix falls through to
            // the default setting.
            return Player.namedAllowed;
        }
        // Default
        // 默认
        return Player.defaultAllowed;
    }

    // ── Main loop ───────────────────────────────────────────────────────────

    @Override
    public void run()
    {
        // Any Exception thrown in a pass is absorbed by the catch below, and the loop moves to the
        // next pass without the pacing sleep.
        while (debugEnabled)
        {
            try
            {
                long loopStart = System.currentTimeMillis();

                // ── Back off for a random 3–5 s ──
                // ── 随机等待 3–5 秒 ──
                if (refreshPending)
                {
                    // The flag is cleared before sleeping so that one request causes exactly one
                    // pause, and the continue skips the rest of the pass.
                    refreshPending = false;
                    // Math.random() lies in [0, 1), so the pause ranges from 3000 ms up to just
                    // under 5000 ms.
                    GameManager.sleepQuietly(3000L + (long)(Math.random() * 2000D));
                    continue;
                }

                // ── Custom time auto-push ──
                // ── 自定义时间自动推送 ──
                if (SettingsForm2.useCustomTime && SettingsForm2.alarmHour >= 0 && SettingsForm2.alarmMinute >= 0
                        && !(currentScreen instanceof AutoBattle) && !(currentScreen instanceof RetreatState)
                        && !(currentScreen instanceof IdleState) && !(currentScreen instanceof AutoHunt))
                {
                    // On first use, the stored day is seeded from getResetDayOfMonth for the alarm
                    // time, so the comparison below has a day to test against.
                    if (focusedPanelF == -1)
                    {
                        focusedPanelF = getResetDayOfMonth(SettingsForm2.alarmHour, SettingsForm2.alarmMinute);
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    // Calendar field numbers 5, 11 and 12 are DAY_OF_MONTH, HOUR_OF_DAY and
                    // MINUTE.
                    int day = calendar.get(5);
                    int hour = calendar.get(11);
                    int minute = calendar.get(12);

                    // Fires at most once per stored day, at or after the alarm time. With an alarm
                    // of 6:30, a pass at 6:29 does nothing, while one at 6:30 fires if the day
                    // differs and then stores the day so later passes that day skip.
                    if (day != focusedPanelF && (hour > SettingsForm2.alarmHour || hour == SettingsForm2.alarmHour && minute >= SettingsForm2.alarmMinute))
                    {
                        focusedPanelF = day;
                        // The screen is reset and refreshed before the push; pushScreen keeps the
                        // interrupted screen as its previous.
                        alarmScreen.reset();
                        alarmScreen.requestRefresh();
                        pushScreen(alarmScreen);
                        continue;
                    }
                }

                // ── Battle result detection ──
                // ── 战斗结果检测 ──
                Player player;

                // Fires only while active, not yet stopped and not on a WaitTask, with a battle in
                // state 6. A lastResultCode of 1 also needs a non-empty playerName. The assignment
                // to player happens inside the condition, so it is null-checked before its battle
                // is read.
                if (active && !stopped && !(currentScreen instanceof WaitTask) && (player = Player.getInstance()) != null && player.battle != null && player.battle.state == 6 && (lastResultCode != 1 || playerName != null && playerName.length() != 0))
                {
                    // Set before showResult so that this branch cannot fire again until stop2
                    // clears the flag.
                    stopped = true;
                    showResult();
                    continue;
                }

                // ── Task panel push ──
                // ── 任务面板推送 ──
                if (GameSettings.lastSelectedIndex >= 0 && GameSettings.lastSelectedIndex != 4 && currentScreen == null)
                {
                    // Runs only when no screen is active and a panel index other than 4 is
                    // selected. A new RouteTask is built from the current settings and favourite
                    // ids, and the continue starts a fresh pass.
                    pushScreen(new RouteTask(GameSettings.fontSize, GameSettings.viewMode, GameSettings.userName, GameSettings.loadFavoriteIds()));
                    continue;
                }

                // ── Scheduled action (time-based) ──
                // ── 定时操作（基于时间） ──
                if (GameSettings.soundEnabled && GameSettings.scrollOffset >= 0 && GameSettings.selectedCount >= 0 && !(currentScreen instanceof RouteTask) && !(currentScreen instanceof RepeatTask2))
                {
                    if (GameSettings.dirtyMarker == -1)
                    {
                        // Same seeding as the custom-time trigger, with scrollOffset used as the
                        // hour and selectedCount as the minute.
                        GameSettings.dirtyMarker = getResetDayOfMonth(GameSettings.scrollOffset, GameSettings.selectedCount);
                    }

                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    int day = calendar2.get(5);
                    int hour = calendar2.get(11);
                    int minute = calendar2.get(12);

                    // Same once-per-day rule as the alarm above; for example, a trigger time of
                    // 8:05 fires at the first pass at or after 8:05 on a new stored day.
                    if (day != GameSettings.dirtyMarker && (hour > GameSettings.scrollOffset || hour == GameSettings.scrollOffset && minute >= GameSettings.selectedCount))
                    {
                        GameSettings.dirtyMarker = day;
                        // The interrupted screen is saved in currentSession before currentScreen
                        // is cleared, so the pushed task starts with a null previous.
                        GameSettings.currentSession = currentScreen;
                        // When the configured user name equals the player's own nickname,
                        // RepeatTask2 runs instead of RouteTask. Both branches reset
                        // lastSelectedIndex to -1 so that the task-panel push above does not fire
                        // on the next pass.
                        if (GameSettings.userName != null && Player.getInstance().nickname.equals(GameSettings.userName))
                        {
                            sendChat(repeatRouteNotice);
                            currentScreen = null;
                            GameSettings.lastSelectedIndex = -1;
                            pushScreen(new RepeatTask2(GameSettings.fontSize, GameSettings.viewMode));
                            continue;
                        }
                        sendChat(routeNotice);
                        currentScreen = null;
                        GameSettings.lastSelectedIndex = -1;
                        pushScreen(new RouteTask(GameSettings.fontSize, GameSettings.viewMode, GameSettings.userName, GameSettings.loadFavoriteIds()));
                        continue;
                    }
                }

                // ── Event task ──
                // ── 事件任务 ──
                if (chatEnabled && selectedSlotH >= 0 && focusedColumnI >= 0 && !(currentScreen instanceof RoutineTask))
                {
                    if (focusedItemG == -1)
                    {
                        // Seeds the event trigger's stored day the same way, with selectedSlotH as
                        // the hour and focusedColumnI as the minute.
                        focusedItemG = getResetDayOfMonth(selectedSlotH, focusedColumnI);
                    }

                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    int day = calendar3.get(5);
                    int hour = calendar3.get(11);
                    int minute = calendar3.get(12);

                    if (day != focusedItemG && (hour > selectedSlotH || hour == selectedSlotH && minute >= focusedColumnI))
                    {
                        focusedItemG = day;
                        // The event trigger only resets owner state and sends a notice; it does
                        // not change the screen.
                        resetOwnerState();
                        sendChat(eventNotice);
                        continue;
                    }
                }

                // ── Main activity loop ──
                // ── 主活动循环 ──
                if (currentScreen == null)
                {
                    // No screen active
                }
                else
                {
                    if (hasBonus && !(currentScreen instanceof AutoHunt))
                    {
                        // Experience is multiplied by 100 in long before the integer division, so
                        // 450 of a 500 cap gives 90 rather than 0. A zero cap would throw, and the
                        // outer catch would end the pass.
                        long expPercent = (Player.getInstance().experience * 100L) / GameState.levelCaps[Player.getInstance().level];
                        if (expPercent >= TimeLimitHolder.timeLimit)
                        {
                            paused = false;
                            huntStartTime = 0L;
                            huntCheckTime = 0L;
                            // The interrupted screen is remembered in AutoHunt.pendingTarget
                            // before drawBuffer is reset and pushed on top of it.
                            AutoHunt.pendingTarget = currentScreen;
                            drawBuffer.resetToHome();
                            pushScreen(drawBuffer);
                            continue;
                        }
                    }

                    // Use piece 257 once energy reaches the set level
                    // 能量达到设定值时使用 257 号物品
                    if (autoRefreshLevel > 0 && Player.getInstance().energy >= autoRefreshLevel && System.currentTimeMillis() - instanceTimestamp >= 1200L && findPieceByType(257) != null)
                    {
                        // The timestamp is set before sending, so the 1200 ms throttle counts from
                        // the attempt even if the send fails.
                        instanceTimestamp = System.currentTimeMillis();
                        // A piece's cost field is the value passed here; elsewhere in this class,
                        // units are indexed by cost, so it identifies the piece's slot.
                        MessageSender.getInstance().sendByteCodeG(findPieceByType(257).cost);
                    }

                    NoticeTicker.refreshAll();

                    // The default action is reassigned whenever the current action is null or has
                    // a different typeId. On a ModeTask this is skipped while meetsThreshold.mode
                    // is 1.
                    if (currentScreen instanceof ModeTask)
                    {
                        if (meetsThreshold.mode != 1 && (Player.getInstance().currentAction == null ||
                                Player.getInstance().currentAction.entity.typeId !=
                                Task.defaultAction.entity.typeId))
                        {
                            Player.getInstance().currentAction = Task.defaultAction;
                        }
                    }
                    else if (Player.getInstance().currentAction == null ||
                            Player.getInstance().currentAction.entity.typeId !=
                            Task.defaultAction.entity.typeId)
                    {
                        Player.getInstance().currentAction = Task.defaultAction;
                    }

                    // ── HP threshold check for combat ──
                    // ── 战斗中HP阈值检查 ──
                    boolean hpTooLow = false;
                    // A threshold of 0 or below disables the check, and the maxHp guard avoids
                    // dividing by zero.
                    if (currentScreen instanceof AutoAttack && CombatSettings.lastDecimalSeparatorIndex > 0 && Player.getInstance().maxHp > 0)
                    {
                        // Integer division rounds down; for example, hp 30 of 120 gives 25, which
                        // cancels the attack when the threshold is 25.
                        int hpPercent = Player.getInstance().hp * 100 / Player.getInstance().maxHp;
                        if (hpPercent <= CombatSettings.lastDecimalSeparatorIndex)
                        {
                            currentScreen.handleAction(Location.cancelCode);
                            hpTooLow = true;
                        }
                    }

                    // Delegate to screen's update()
                    // 委托给屏幕的update()方法
                    boolean busy = isBusyState();
                    // Both helpers are called only when not busy and not on a RoutineTask;
                    // following is evaluated first, and refreshing is still evaluated afterwards.
                    boolean following = !busy && !(currentScreen instanceof RoutineTask) && updateFollowState();
                    boolean refreshing = !busy && !(currentScreen instanceof RoutineTask) && shouldRefreshStatus();
                    // The screen's own update is skipped for that pass after an HP cancel, a
                    // follow step or a status refresh, and also within 600 ms of lastCheckTime.
                    if (!hpTooLow && !following && !refreshing && System.currentTimeMillis() - lastCheckTime > 600L)
                    {
                        try
                        {
                            currentScreen.update();
                        }
                        catch (Throwable ignored) { }
                    }
                    // Each helper is isolated so that a failure in one does not stop the others or
                    // the rest of the pass.
                    try { autoUseRecovery(); } catch (Throwable ignored) { }
                    try { processItemSlots(); } catch (Throwable ignored) { }
                    try { resetEmergency(); } catch (Throwable ignored) { }

                    // ── Return simple units when slots run low ──
                    // ── 空位不足时交回简单单位 ──
                    if (autoHealEnabled && currentScreen != null && !following && !busy && !AutoBattle.isSlotLoading())
                    {
                        // Combat tolerates no empty slots, while other screens start returning
                        // units when 2 or fewer are empty.
                        int slotCount = countEmptySlots();
                        boolean inCombat = currentScreen instanceof AutoBattle;
                        if (inCombat && slotCount <= 0 || !inCombat && slotCount <= 2)
                        {
                            int simpleCount = 0;
                            Unit units[] = Player.getInstance().units;
                            for (int i = 0; i < units.length; i++) {
                                if (units[i] != null && units[i].isSimple()) simpleCount++;
                            }
                            if (simpleCount > 0)
                            {
                                // When no task is pending, the code requests one and waits before
                                // checking for free slots.
                                if (Player.getInstance().pendingTask == null)
                                {
                                    MessageSender.getInstance().sendByteCodeK(4);
                                    ThreadSignal.waitLong();
                                }
                                if (countFreeSlots() > 0)
                                {
                                    GameState.sendAction(5, 0, 0);
                                    // The action is sent a second time only when waitForRefresh
                                    // reports true.
                                    if (AutoBattle.waitForRefresh())
                                    {
                                        GameState.sendAction(5, 0, 0);
                                    }
                                    if (AutoBattle.waitForSlots())
                                    {
                                        // Slots are walked from last to first. In combat, a unit
                                        // whose type matches the target card is kept; every other
                                        // simple unit is handed over by its cost, with a short
                                        // wait after each.
                                        int index = units.length - 1;
                                        while (index >= 0)
                                        {
                                            if (units[index] != null && units[index].isSimple() && (!inCombat || AutoBattle.targetCard == null || AutoBattle.targetCard.id != units[index].type.id))
                                            {
                                                MessageSender.getInstance().sendByteCodeH(units[index].cost);
                                                AutoBattle.waitBriefly();
                                            }
                                            index--;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // ── Hand over units whose type is in the recent list ──
                    // ── 交出类型在最近列表中的单位 ──
                    int recentIds[];
                    // Because of short-circuit evaluation, loadRecentIds runs only after every
                    // earlier condition holds, and its result must be non-empty for the block to
                    // run.
                    if (!following && !busy && !AutoBattle.isSlotLoading() && GameSettings.autoCollect && Player.getInstance().pendingTask != null && !(currentScreen instanceof RouteTask) && !(currentScreen instanceof RepeatTask2) && !(currentScreen instanceof CollectTask) && (Location.isFlagSet(Location.currentMode) || Location.hasOption(Location.currentMode)) && countFreeSlots() > 0
                            && (recentIds = GameSettings.loadRecentIds()).length > 0)
                    {
                        Unit units[] = Player.getInstance().units;
                        for (int i = 0; i < units.length; i++)
                        {
                            Unit unit;
                            if ((unit = units[i]) == null)
                            {
                                continue;
                            }
                            for (int j = 0; j < recentIds.length; j++)
                            {
                                // The break stops after the first matching id, so each unit is
                                // sent once. Free slots are not rechecked during the scan.
                                if (unit.type.id == recentIds[j])
                                {
                                    GameState.sendAction(5, 0, 0);
                                    MessageSender.getInstance().sendByteCodeH(unit.cost);
                                    break;
                                }
                            }

                        }
                    }

                    // ── Mode-based auto-collect ──
                    // ── 基于模式的自动收集 ──
                    if (phase > 0 && !busy && !AutoBattle.isSlotLoading())
                    {
                        // The argument is true when the current location mode is flagged or has
                        // the option, which are the same two tests used by the merge block.
                        pickUpItems(Location.isFlagSet(Location.currentMode) || Location.hasOption(Location.currentMode));
                    }

                    // ── Event task runner ──
                    // ── 事件任务运行器 ──
                    if (!busy && !AutoBattle.isSlotLoading())
                    {
                        // Timed tasks and idle actions are skipped while busy or while slots are
                        // loading.
                        tryStartTimedTask();
                        checkIdleAction();
                    }

                    // These two calls run on every pass with an active screen, whatever the busy
                    // or loading state.
                    autoCollect();
                    pushCarryItems();

                    // ── Level-up ──
                    // ── 升级 ──
                    if (Player.xpPopupEnabled && Player.getInstance().carryCount > 0 && currentScreen instanceof ControlScreen && Task.defaultAction != null && Task.defaultAction.stage < Task.defaultAction.entity.baseValue)
                    {
                        ActionType actionType = Task.defaultAction.entity;
                        int placeCount = 0;
                        // The loop has an empty body and only counts stages. Starting after the
                        // current stage, it stops at baseValue, at the first ability above the
                        // player's level, or when carryCount is reached. For example, stage 2,
                        // baseValue 5, carryCount 2 and all levels met give placeCount 2.
                        for (int stageIndex = Task.defaultAction.stage + 1; stageIndex <= actionType.baseValue && actionType.abilities[stageIndex].requiredLevel <= Player.getInstance().level && placeCount < Player.getInstance().carryCount; placeCount++, stageIndex++)
                        {
                        }
                        if (placeCount > 0)
                        {
                            sendChat(levelUpPrefix + actionType.nameKey + " " + placeCount + countSuffix);
                            MessageSender.getInstance().sendShortByte(actionType.typeId, placeCount);
                        }
                    }

                    // ── Spend extra points on skills ──
                    // ── 将额外点数分配给技能 ──
                    if (Player.craftAlert && Player.getInstance().extraCount > 0 && currentScreen instanceof ControlScreen)
                    {
                        // Skill index 0 is used by default and index 3 while riding; both index
                        // the skillNames table used in the notices.
                        int skillIndex = 0;
                        if (Player.getInstance().isRiding())
                        {
                            skillIndex = 3;
                        }

                        // With 100 or more points, 40 go to skill 2 and 60 to the chosen skill;
                        // otherwise all points go to the chosen skill.
                        if (Player.getInstance().extraCount >= 100)
                        {
                            sendChat(statusPrefix + StringConstants.skillNames[skillIndex] + separatorText + StringConstants.skillNames[2] + suffixText);
                            MessageSender.getInstance().sendBytePair(2, 40);
                            MessageSender.getInstance().sendBytePair(skillIndex, 60);
                        }
                        else
                        {
                            sendChat(statusPrefix + StringConstants.skillNames[skillIndex] + " " + Player.getInstance().extraCount + countSuffix);
                            MessageSender.getInstance().sendBytePair(skillIndex, Player.getInstance().extraCount);
                        }
                        ThreadGate.waitLong();
                    }

                    if (autoEnabled && !(currentScreen instanceof AutoBattle))
                    {
                        // For a flagged mode, at least one empty slot is needed. For other modes,
                        // more than one empty slot is needed, or a piece of type 37 or 35.
                        // runAutoMatch runs only when the mode is flagged or has the option.
                        if (phase != 3 && Player.getInstance().pieceCount > 9)
                        {
                            boolean flagSet = Location.isFlagSet(Location.currentMode);
                            boolean hasOption = Location.hasOption(Location.currentMode);

                            boolean hasEquipment = findPieceByType(37) != null || findPieceByType(35) != null;
                            boolean enoughSlots = flagSet ? countEmptySlots() > 0 : countEmptySlots() > 1 || hasEquipment;
                            if (flagSet || hasOption)
                            {
                                if (enoughSlots)
                                {
                                    runAutoMatch();
                                }
                            }
                        }
                    }

                    // ── Auto-pick for assembly/sell modes ──
                    // ── 组装/出售模式的自动拾取 ──
                    if ((Location.isFlagSet(Location.currentMode) || Location.hasOption(Location.currentMode)) && Player.autoPickEnabled && !autoEnabled && countEmptySlots() > 0 && countEmptySlots() < 10 && Player.getInstance().pieceCount > 9 && hasFullLine())
                    {
                            // Type 37 is tried first and then 35. If neither is found, an event
                            // and a request are sent, the code waits up to 2000 ms, and only type
                            // 35 is looked up again.
                            boolean hasOption = Location.hasOption(Location.currentMode);
                            if (hasOption)
                            {
                                Unit equipment = findPieceByType(37);
                                if (equipment == null)
                                {
                                    equipment = findPieceByType(35);
                                }
                                if (equipment == null)
                                {
                                    GameState.sendEvent(4, 0, 0);
                                    GameManager.sleepQuietly(100L);
                                    MessageSender.getInstance().sendByteShortB(9, 6, 1);
                                    ThreadGate.waitForMillis(2000L);
                                    equipment = findPieceByType(35);
                                }
                                if (equipment != null)
                                {
                                    // Hands the found piece over with code 5 and then resets the
                                    // location's pick state.
                                    MessageSender.getInstance().sendBytePairB(equipment.cost, 5);
                                    Location.resetPick();
                                }
                            }
                            if (Location.isFlagSet(Location.currentMode))
                            {
                                GameState.sendEvent(6, 1, 1);
                                ThreadGate.waitForMillis(2000L);
                                // For each type id below the last one, units of that type are
                                // collected and merged in batches while four or more remain.
                                SyncVector sameType = new SyncVector();
                                mergeLoop:
                                for (int typeId = 0; typeId < Player.unitTypeCount - 1; typeId++)
                                {
                                    sameType.removeAllElements();
                                    for (int i = 0; i < Player.getInstance().units.length; i++)
                                    {
                                        Unit candidate;
                                        if ((candidate = Player.getInstance().units[i]) != null && candidate.type.id == typeId)
                                        {
                                            sameType.addElement(candidate);
                                        }
                                    }

                                    while (sameType.size() >= 4)
                                    {
                                        int batchSize = 1;
                                        // The batch size grows by a factor of 4 per tier (1, 4,
                                        // 16) while the tier threshold is within the player's
                                        // power and enough units remain. With 9 units, it becomes
                                        // 4, because 16 exceeds 9. Two batches of 4 are sent, and
                                        // the single leftover unit ends the while loop.
                                        for (int tier = typeId; tier < Player.unitTypeCount - 1 && GameState.levelThresholds[tier] <= Player.getInstance().power && batchSize << 2 <= sameType.size() && batchSize < 16; batchSize <<= 2, tier++)
                                        {
                                        }
                                        if (batchSize == 1)
                                        {
                                            // A batch that cannot grow past 1 ends the whole
                                            // merge, including all later type ids, rather than
                                            // only this type.
                                            break mergeLoop;
                                        }
                                        // Each batch is cleared from the player's slots, using
                                        // cost as the slot index, and from the list before
                                        // sending.
                                        GameState.pendingBuffer = new Unit[24];
                                        for (int i = 0; i < batchSize; i++)
                                        {
                                            Unit batchUnit = (Unit)sameType.elementAt(0);
                                            GameState.pendingBuffer[i] = batchUnit;
                                            Player.getInstance().units[batchUnit.cost] = null;
                                            sameType.removeElementAt(0);
                                        }

                                        MessageSender.getInstance().sendUnitsAllB(GameState.pendingBuffer);
                                        ThreadGate.waitForMillis(2000L);
                                        // After the wait, a non-null first buffer entry is put
                                        // back into its slot.
                                        if (GameState.pendingBuffer[0] != null)
                                        {
                                            Player.getInstance().units[GameState.pendingBuffer[0].cost] = GameState.pendingBuffer[0];
                                        }
                                    }
                                }

                                MainCanvas.clearInputForms();
                            }
                            if (Player.getInstance().pendingTask == null)
                            {
                                MessageSender.getInstance().sendByteCodeK(4);
                                ThreadGate.waitForMillis(7000L);
                            }
                            // When unit 5 is more than 22 tiles away on either axis, the player is
                            // moved onto its tile.
                            if (GameState.findUnitById(5) != null && (Math.abs(GameState.findUnitById(5).tileX - Player.getInstance().tileX) > 22 || Math.abs(GameState.findUnitById(5).tileY - Player.getInstance().tileY) > 22))
                            {
                                Player.setPosition(GameState.findUnitById(5).tileX, GameState.findUnitById(5).tileY);
                            }
                            GameState.getHud().setTab(4);
                            // Units of the last type id are handed over while the free-slot count
                            // lasts; the local counter is decremented instead of the slots being
                            // counted again.
                            int space = countFreeSlots();
                            for (int idx = 0; idx < Player.getInstance().units.length; idx++)
                            {
                                Unit slotUnit;
                                if ((slotUnit = Player.getInstance().units[idx]) != null && slotUnit.type.id == Player.unitTypeCount - 1 && space > 0)
                                {
                                    MessageSender.getInstance().sendByteCodeH(slotUnit.cost);
                                    space--;
                                }
                            }
                            if (hasOption)
                            {
                                Task.stop();
                            }

                            if (Player.autoPickEnabled)
                            {
                                MessageSender.getInstance().sendSignal09();
                            }

                    }

                    // ── Reposition if the player has not moved for five minutes ──
                    // ── 玩家五分钟未移动时重新定位 ──
                    if (!(MainCanvas.currentScreen instanceof GameState) || !followEnabled)
                    {
                        // Not on the game screen or following disabled
                    }
                    else
                    {
                        // Any tile change restarts the five-minute timer and records the new
                        // position.
                        if (Player.getInstance().tileX != lastTileX || Player.getInstance().tileY != lastTileY)
                        {
                            lastCheckA = System.currentTimeMillis();
                            lastTileX = Player.getInstance().tileX;
                            lastTileY = Player.getInstance().tileY;
                        }
                        // After 300000 ms (five minutes) without a tile change, and while no
                        // ground item is placed, the code resets, pauses and re-sets the same
                        // tile, then restarts the timer.
                        if (System.currentTimeMillis() - lastCheckA >= 300000L && !GroundItem.isPlaced())
                        {
                            GroundItem.reset();
                            GameManager.sleepQuietly(500L);
                            Player.setPosition(lastTileX, lastTileY);
                            lastCheckA = System.currentTimeMillis();
                        }
                    }

                    // ── EXP bonus auto-quit ──
                    // ── 经验奖励自动退出 ──
                    if (hasBonus)
                    {
                        // Uses the same percentage as the hand-over above, but with a fixed 90: at
                        // 90% or more, the screen is cleared, the connection is dropped and the
                        // game is resumed.
                        long expPercent = (Player.getInstance().experience * 100L) / GameState.levelCaps[Player.getInstance().level];
                        if (expPercent >= 90L)
                        {
                            currentScreen = null;
                            ServerConnection.getInstance().disconnect();
                            MainCanvas.instance.resumeGame();
                        }
                    }
                }

                // ── Idle timeout ──
                // ── 空闲超时 ──
                if (MainCanvas.currentScreen instanceof GameState && idleCheckEnabled)
                {
                    // The idle timeout is checked only on the game screen and only while
                    // idleCheckEnabled is set, whether or not a screen is active.
                    checkIdleTimeout();
                }

                // These routines run on every pass that gets this far, even when no screen is
                // active.
                syncFriendList();
                refreshRetryList();
                checkTargetBot();
                runAutoClickLoop();
                checkQuietHours();

                // ── Send pending pairs for slots without a tier ──
                // ── 为没有等级的槽位发送待处理对 ──
                if (!GameState.isReady)
                {
                    // Skip
                }
                else
                {
                    // In state 4, the first 16 backpack slots are processed, and in state 5, the
                    // first 5 tool slots. Each unit with a null tier gets its kind and cost sent.
                    if (GameState.stateCode == 4)
                    {
                        for (int i = 0; i < 16; i++)
                        {
                            Unit backpackUnit;
                            if ((backpackUnit = Player.getInstance().backpack[i]) == null || backpackUnit.tier != null)
                            {
                                continue;
                            }
                            MessageSender.getInstance().sendPendingPairs(backpackUnit.kind, backpackUnit.cost);
                        }

                    }
                    if (GameState.stateCode == 5)
                    {
                        for (int i = 0; i < 5; i++)
                        {
                            Unit toolUnit;
                            if ((toolUnit = Player.getInstance().toolSlots[i]) == null || toolUnit.tier != null)
                            {
                                continue;
                            }
                            MessageSender.getInstance().sendPendingPairs(toolUnit.kind, toolUnit.cost);
                        }

                    }
                }
                sendPendingPieces();

                // ── Periodic notice every ten minutes ──
                // ── 每十分钟的定期通知 ──
                if (System.currentTimeMillis() - lastAutosave >= 600000L)
                {
                    lastAutosave = System.currentTimeMillis();
                    // If the image cache is empty, firstElement throws and the pass ends, but
                    // lastAutosave has already moved on, so the next attempt waits another ten
                    // minutes.
                    TopNotice.enqueue(new StringBuilder(chatPrefix).append((String)LoadingScreen.imageCache.firstElement()).toString(), 80, BitmapFont.fontHeading);
                }

                long elapsed = System.currentTimeMillis() - loopStart;
                // Paces each pass to about 100 ms: a 30 ms pass sleeps 70 ms, while a pass of 100
                // ms or more sleeps only 1 ms.
                Thread.sleep(elapsed >= 100L ? 1L : 100L - elapsed);
            }
            catch (Exception exception)
            {
            }
        }

    }

    // ── Navigation ──────────────────────────────────────────────────────────

    public static void pushScreen(Task screen)
    {
        // Does nothing unless getLicenseState returns 1, which leaves the stack unchanged.
        if (LicenseManager.getLicenseState() != 1)
        {
            return;
        }
        // Links the new screen to the old top so that the previous screen can be restored later.
        screen.previous = currentScreen;
        currentScreen = screen;
    }

    public static void queueItem(int id)
    {
        // contains compares with equals, so an id already queued is not added again.
        Integer integer = Integer.valueOf(id);
        if (!queuedIds.contains(integer))
        {
            queuedIds.addElement(integer);
        }
    }

    /** Stop the bot. */
    public void stop2()
    {
        // Clearing the loop flag ends run() after the current pass. An interrupt during
        // Thread.sleep raises InterruptedException, which the loop's catch absorbs before the
        // while condition is checked again.
        debugEnabled = false;
        stopped = false;
        if (worker != null)
        {
            worker.interrupt();
        }
    }

    private static boolean hasUnfinishedUnit()
    {
        // Applies only in phase 3; it returns true at the first unit that isValidUnit accepts and
        // that is not marked dirty.
        if (phase == 3 && Player.getInstance() != null)
        {
            Unit units[];
            if ((units = Player.getInstance().units) == null)
            {
                return false;
            }

            for (int i = 0; i < units.length; i++)
            {
                Unit unit;
                if (isValidUnit(unit = units[i]) && !unit.dirty)
                {
                    return true;
                }
            }

        }
        return false;
    }

    private static boolean hasActionable(boolean strict)
    {
        if (phase >= 2 && Player.getInstance() != null && Player.getInstance().units != null)
        {
            Unit units[] = Player.getInstance().units;
            int modeIdx;
            // Mode index 1 tests isTargetable, mode index 3 tests isUnitEligible with the strict
            // flag, and any other index yields false.
            if ((modeIdx = getModeIndex()) == 1)
            {
                for (int i = 0; i < units.length; i++)
                {
                    if (isTargetable(units[i]))
                    {
                        return true;
                    }
                }

            }
            else if (modeIdx == 3)
            {
                for (int j = 0; j < units.length; j++)
                {
                    if (isUnitEligible(units[j], strict))
                    {
                        return true;
                    }
                }

            }
            return false;
        }
        return false;
    }

    public static int countItemsOfType(int itemTypeId)
    {
        // A unit of an unlocked type adds its quantity, while each unit of a locked type counts as
        // one. For example, stacks of 5 and 3 give 8 when the type is unlocked and 2 when it is
        // not.
        Unit units[] = Player.getInstance().units;
        int total = 0;
        for (int i = 0; i < units.length; i++)
        {
            if (units[i] != null && units[i].type.id == itemTypeId)
            {
                if (units[i].type.unlocked)
                {
                    total += units[i].quantity;
                } else
                {
                    total++;
                }
            }
        }

        return total;
    }

    public static void saveState()
    {
        try
        {
            // The record layout is a boolean, a byte and a UTF string, in that order; a null name
            // is written as an empty string, and any failure leaves storage untouched.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(active);
            // The cast keeps only the low 8 bits, so codes outside -128 to 127 do not round-trip.
            dos.writeByte((byte)lastResultCode);
            dos.writeUTF(playerName == null ? "" : playerName);
            dos.flush();
            RMS.write(saveKey, baos.toByteArray());
        }
        catch (Exception exception)
        {
            // Save failed
        }
    }

    public static boolean isEarlyGame()
    {
        // True for any mode below 2, including negative values.
        if(mode < 2)
        {
            return true;
        }
        return false;
    }

    private static void checkQuietHours()
    {
        // The check does nothing unless alertShown3 is set.
        if (!alertShown3)
        {
            return;
        }
        boolean inQuietHours = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // Three cases are handled: a window that wraps past midnight, a window within the same
        // day, and a window inside a single hour. With 23:30 to 6:15, the times 23:40, 2:00 and
        // 6:10 are quiet, while 6:20 is not.
        if (quietStartHour != quietEndHour)
        {
            if (quietStartHour > quietEndHour)
            {
                if (currentHour == quietStartHour && currentMinute >= quietStartMinute || currentHour > quietStartHour || currentHour < quietEndHour || currentHour == quietEndHour && currentMinute < quietEndMinute)
                {
                    inQuietHours = true;
                }
            }
            else if (currentHour == quietStartHour && currentMinute >= quietStartMinute || currentHour > quietStartHour && currentHour < quietEndHour || currentHour == quietEndHour && currentMinute < quietEndMinute)
            {
                inQuietHours = true;
            }
        }
        else if (currentHour == quietStartHour && currentMinute >= quietStartMinute && currentMinute < quietEndMinute)
        {
            inQuietHours = true;
        }
        if (inQuietHours)
        {
            // Runs on every pass spent inside the window, so the disconnect and runner start
            // repeat until the time leaves it.
            ServerConnection.getInstance().disconnect();
            GameManager.startRunner();
        }
    }

    public static SyncVector collectByLevel(int level)
    {
        // Matches units whose type id equals the argument and returns a new list, which is empty
        // when none match.
        Unit units[] = Player.getInstance().units;
        SyncVector matches = new SyncVector();
        for (int j = 0; j < units.length; j++)
        {
            if (units[j] != null && units[j].type.id == level)
            {
                matches.addElement(units[j]);
            }
        }

        return matches;
    }
}

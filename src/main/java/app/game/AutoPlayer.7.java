package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class AutoPlayer implements Runnable {
    private static RoutineTask routineTask;
    public static LevelAdvanceTask levelAdvanceTask;
    private static long firstTriggerTime;
    public static int autoMode;
    public static int botState;
    private static long lastPauseTime;
    public static GuardTask guardTask;
    private static boolean roundActive;
    static long idleTicks;
    public static boolean extraEnabled;
    public static int maxSlots;
    public static boolean extraActive;
    private static String modeStorageKey;
    private static String chatSuffix;
    private static String modePrefix;
    public static short[] blockedIds2;
    public static CycleTask generalMenu;
    public static boolean autoCycle;
    private static Thread loopThread;
    public static SyncVector[] commandTables;
    static boolean restartPending;
    private static String modeOffMessage;
    public static short[] blockedIds;
    public static boolean upgradeEnabled;
    public static String savedName;
    private static String stateLabelPrefix;
    private static String optionsKey;
    public static int[] dropSlots;
    public static BotTask currentScreen;
    private static String modeFlagKey;
    private static String timeSuffix;
    private static SyncVector monitoredItems;
    public static int minHealth;
    private static String optionsStoreKey;
    public static int[] intScratch;
    private static String waitMessage;
    public static boolean autoSkip;
    private static String idleMessage;
    private static long idleSince;
    private static int lastCount;
    private static String levelMessagePrefix;
    public static volatile boolean running;
    private static int stepCounter;
    public static volatile int authLevel;
    private static boolean allowAction;
    public static long lastCheckTime;
    public static String playerName;
    private static ArcherTask dialogScreen;
    private static long firstSeenTime;
    public static PhaseController combatTask;
    public static SyncVector nameList;
    public static boolean autoCollect;
    public static int cycleMode;
    private static long lastHealTime;

    // Merges groups of four identical bag items with ids below maxId, optionally filling the input slots afterwards.
    private static void claimWS(int maxId, boolean fillInput)
    {
        int emptyCount = getEmptyCount();
        boolean phaseA = GamePhase.isPhaseA(GamePhase.phase);
        Player player = Player.getInstance();
        // Nothing happens without at least one empty bag slot and a level above 9.
        if(emptyCount <= 0 || player.level <= 9)
            return;
        boolean found = false;
        // The first pass only decides whether any id below maxId has four or more pieces.
        // Stackable items count by amount, others one per slot.
        for(int id = 0; id < maxId; id++)
        {
            int count = 0;
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) == null || item.info.id != id)
                    continue;
                if(item.info.stack)
                    count += item.amount;
                else
                    count++;
            }

            if(count >= 4)
            {
                found = true;
                break;
            }
        }

        if(!found)
            return;
        // In phase A, a tool with id 37 is preferred, then id 35. If neither is held, one is
        // requested and the bag is searched again for id 35 only.
        if(phaseA)
        {
            Task tool = null;
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) == null || item.info.id != 37)
                    continue;
                tool = item;
                break;
            }

            if(tool == null)
            {
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) == null || item.info.id != 35)
                        continue;
                    tool = item;
                    break;
                }
            }

            if(tool == null)
            {
                ItemData.prepareBagIfNeeded(4, 0, 0);
                NetworkClient.getInstance().sendByteTriple(9, 6, 1);
                ThreadGate.waitEl();
                SpinLock.sleepMillis(100L);
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) == null || item.info.id != 35)
                        continue;
                    tool = item;
                    break;
                }

            }
            if(tool != null)
            {
                NetworkClient.getInstance().sendByteR(tool.index, 5);
                WaitSignals.waitFor(2000L);
            }
        }
        // Everything below needs phase B. If the phase is not B, the method ends here, without the
        // final request or the flee.
        if(!GamePhase.isPhaseB(GamePhase.phase))
            return;
        ItemData.prepareBagIfNeeded(6, 1, 1);
        ThreadGate.waitEm();
        Vector vector = new Vector();
        merge:
        for(int id = 0; id < maxId; id++)
        {
            // The vector counts slots, not stack amounts, so a stack counts as one piece here even
            // though the first pass counted its full amount.
            vector.removeAllElements();
            for(int slot = 0; slot < player.bag.length; slot++)
            {
                Task item;
                if((item = player.bag[slot]) != null && item.info.id == id)
                    vector.addElement(item);
            }

            while(vector.size() >= 4) 
            {
                // batch grows by a factor of four for every level the player may merge into
                int batch = 1;
                // Worked example: with 20 matching pieces and levelReq met for this id and the
                // next, batch goes 1, 4, 16 and then stops, because 16 is the cap. With 7 pieces
                // it stops at 4, since 16 would exceed the count.
                for(int next = id; next < maxId && ItemData.levelReq[next] <= player.points && batch * 4 <= vector.size() && batch < 16; next++)
                    batch *= 4;

                // A batch of 1 means this id cannot be merged (too few pieces, or levelReq above
                // the player's points). It leaves the whole merge loop, so higher ids are skipped
                // too.
                if(batch == 1)
                    break merge;
                // This is a fresh 24-entry array. Only the first batch entries are filled and the
                // rest stay null.
                ItemData.selectedCard = new Task[24];
                for(int i = 0; i < batch; i++)
                {
                    Task item = (Task)vector.elementAt(0);
                    ItemData.selectedCard[i] = item;
                    // Clearing the bag slot locally keeps later scans from picking the same item
                    // again while the reply is pending.
                    player.bag[item.index] = null;
                    vector.removeElementAt(0);
                }

                NetworkClient.getInstance().sendUnitListB(ItemData.selectedCard);
                WaitSignals.waitFor(2000L);
                // If the first entry is still set after the wait, that item goes back into the bag
                // at its own index.
                if(ItemData.selectedCard[0] != null)
                    player.bag[ItemData.selectedCard[0].index] = ItemData.selectedCard[0];
            }
        }

        SelectionState.clear();
        if(fillInput)
        {
            // countEmptyInputSlots reads inputItem.length, so the input is opened first when it is
            // null.
            if(Player.getInstance().inputItem == null)
            {
                NetworkClient.getInstance().sendOpenInput(4);
                ThreadGate.waitEn();
            }
            int freeSlots;
            if((freeSlots = countEmptyInputSlots()) > 0)
            {
                ItemData.prepareBagIfNeeded(5, 0, 0);
                ThreadGate.waitEm();
                ItemData.prepareBagIfNeeded(5, 0, 0);
                ThreadGate.waitEm();
                // Only items whose id equals maxId itself are placed, and placing stops once the
                // free input slots are used up.
                for(int slot = 0; slot < player.bag.length; slot++)
                {
                    Task item;
                    if((item = player.bag[slot]) != null && item.info.id == maxId)
                    {
                        NetworkClient.getInstance().sendByteK(item.index);
                        WaitSignals.waitFor(2000L);
                        freeSlots--;
                    }
                    if(freeSlots <= 0)
                        break;
                }

                SelectionState.clear();
            }
        }
        NetworkClient.getInstance().sendRequestK();
        ThreadGate.waitEm();
        if(phaseA)
            BotTask.fleeFromTarget();
    }

    /**
     * Priority order is combat, then the general menu for id 157 with bossFlag, then a stage for
     * any other positive id, and otherwise the general menu. Id 157 never gets a StageState.
     * Without bossFlag the menu is started rather than reset.
     */
    public static void selectScreen(boolean announce)
    {
        if(shouldStartCombat())
        {
            combatTask.start();
            setCurrentScreen(combatTask);
            if(announce && BotTask.isGroupLeaderSelf())
            {
                NetworkClient.getInstance().sendStringG(Config.getConfiguredGameCard());
                SpinLock.sleepMillis(150L);
                NetworkClient.getInstance().sendStringG((new StringBuilder(stateLabelPrefix)).append(CycleTask.getStateLabel()).toString());
            }
            return;
        }
        if(Config.bossFlag && CycleTask.currentId() == 157)
        {
            generalMenu.reset();
            setCurrentScreen(generalMenu);
            return;
        }
        int stageId;
        if((stageId = CycleTask.currentId()) > 0 && stageId != 157)
        {
            StageState stage = new StageState();
            stage.setup(-1, stageId, -2);
            stage.inGroup = Config.isUseFlag;
            setCurrentScreen(stage);
            if(announce && BotTask.isGroupLeaderSelf())
                NetworkClient.getInstance().sendStringG((new StringBuilder(levelMessagePrefix)).append(stageId).append(chatSuffix).toString());
            return;
        } else
        {
            generalMenu.start();
            setCurrentScreen(generalMenu);
            return;
        }
    }

    /**
     * The cheap checks run before requestUnitReady, because that call may send a request. Selected
     * items and items under 5 s old never trigger one.
     */
    private static boolean canActOn(Task item)
    {
        if(!isValidUnit(item))
            return false;
        if(item.isSelected || System.currentTimeMillis() - item.startTime < 5000L)
            return false;
        if(!requestUnitReady(item))
            return false;
        return !item.isCopy && item.rank == 5;
    }

    /**
     * Worked example: minHealth 3 with 42 s since idleTicks gives "+3", then timeSuffix, then
     * "42s".
     */
    private static String buildStatusText()
    {
        String text;
        if(!restartPending)
            text = (new StringBuilder()).append("+").append(minHealth).toString();
        else
            text = (new StringBuilder()).append("+").append(minHealth).append(timeSuffix).append((System.currentTimeMillis() - idleTicks) / 1000L).append("s").toString();
        return text;
    }

    public static void loadSettings() {
        try
        {
            byte[] data;
            if((data = RMS.readRecord(optionsStoreKey)) != null && data.length > 0)
            {
                // Record layout is a boolean, then an unsigned byte mode (only 0 or 1 is kept,
                // anything else becomes 0), then a UTF name.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                autoCollect = dis.readBoolean();
                autoMode = dis.readByte() & 255;
                if(autoMode != 0 && autoMode != 1)
                    autoMode = 0;
                savedName = dis.readUTF();
                if(savedName == null)
                    savedName = "";
            }
        }
        // a missing or damaged record leaves the defaults in place
        catch(Exception exception) { }
    }

    /**
     * A request is sent at most once per 5 s per item. The flag returned is the one read right
     * after sending, so a later reply is only seen on a later call.
     */
    private static boolean requestUnitReady(Task item)
    {
        if(item == null)
            return false;
        if(item.isHighlighted)
            return true;
        if(System.currentTimeMillis() - item.lastTime > 5000L)
        {
            item.lastTime = System.currentTimeMillis();
            NetworkClient.getInstance().sendByteByteA(item.state, item.index);
            return item.isHighlighted;
        }
        return false;
    }

    static void checkAutoActions()
    {
        Player player = Player.getInstance();
        // Both automatic actions are skipped in player state 14 or 5, or when curMp is 0 or less.
        if(player.state != 14 && player.state != 5 && player.curMp > 0)
        {
            // Multiplying before dividing keeps integer precision. With maxHp 1000 and healPercent
            // 40, healing starts below 400, at most once every 500 ms.
            if(Player.autoHealEnabled && System.currentTimeMillis() - lastHealTime > 500L && player.curHp < (player.maxHp * Player.healPercent) / 100)
            {
                player.useSkill(17);
                lastHealTime = System.currentTimeMillis();
            }

            if(Player.autoManaEnabled && System.currentTimeMillis() - player.lastUseTime > 2000L && player.curMp < (player.maxMp * Player.manaPercent) / 100)
            {
                boolean buffActive = false;
                int nowSeconds = (int)(System.currentTimeMillis() / 1000L);
                for(int i = 0; i < player.effects.size(); i++)
                {
                    Effect effect;
                    // Remaining buff time is seconds minus the time since posX. Example: a 30 s
                    // effect started 29 s ago has 1 s left, which is under 2, so the skill is used
                    // again.
                    if((effect = (Effect)player.effects.elementAt(i)).type.id == 21 && effect.seconds - (nowSeconds - effect.posX) >= 2)
                    {
                        buffActive = true;
                        break;
                    }
                }
                if(!buffActive)
                {
                    player.useSkill(16);
                    player.lastUseTime = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    /**
     * At authLevel 2 or above, every delay is raised to at least 120 ms.
     */
    public static long clampDelay(long delay)
    {
        if(authLevel >= 2)
            return Math.max(delay, 120L);
        else
            return delay;
    }

    public static int countEmptyInputSlots()
    {
        Task[] slots = Player.getInstance().inputItem;
        int count = 0;
        for(int i = 0; i < slots.length; i++)
            if(slots[i] == null)
                count++;

        return count;
    }

    /**
     * Each category-26 stone weighs 1000 against the summed enhancements. Example: enhancements 3
     * and 5 plus two stones give 2008. Any change restarts the wait in updateTimerState.
     */
    private static int computeThreatScore()
    {
        Player player;
        if((player = Player.getInstance()) == null || player.equipList == null || player.bag == null)
            return 0;
        int enhancementSum = 0;
        for(int i = 0; i < player.equipList.length; i++)
        {
            Task item;
            if((item = player.equipList[i]) != null)
                enhancementSum += item.enhancement;
        }

        int stoneCount = 0;
        for(int i = 0; i < player.bag.length; i++)
        {
            Task item;
            if((item = player.bag[i]) != null && (item.info != null) && item.info.category == 26)
                stoneCount += item.info.stack ? item.amount : 1;
        }

        return enhancementSum + stoneCount * 1000;
    }

    /**
     * allowAction latches, so fleeFromTarget runs once until one of the reset paths clears it. The
     * botState 3 check and the curMp check return without clearing anything.
     */
    private static void updateFightState(boolean force)
    {
        if(botState < 2)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(isBusy())
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(currentScreen instanceof CraftMenu)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(currentScreen instanceof CycleTask)
        {
            allowAction = false;
            firstTriggerTime = 0L;
            firstSeenTime = 0L;
            return;
        }
        if(botState == 3 && !(currentScreen instanceof StageState))
            return;
        if(Player.getInstance() == null || Player.getInstance().curMp <= 0)
            return;
        // In these phases only isInDanger(true) is consulted. It can clear the latch here but
        // never triggers a flee.
        if(GamePhase.isPhaseB(GamePhase.phase) || GamePhase.isPhaseA(GamePhase.phase) || GamePhase.isPhaseC(GamePhase.phase))
        {
            if(!isInDanger(true))
            {
                allowAction = false;
                firstTriggerTime = 0L;
                firstSeenTime = 0L;
            }
            return;
        }
        int emptyCount;
        // More than five empty slots resets only the pressure timer. The latch is kept.
        if((emptyCount = getEmptyCount()) > 5)
        {
            firstSeenTime = 0L;
            return;
        }
        boolean danger = isInDanger(false);
        boolean pressure = isUnderPressure();
        boolean threatened = danger || pressure;
        long now = System.currentTimeMillis();
        // With one or no empty slot, any threat flees at once. Without a threat, waitMessage is
        // sent on every call.
        if(emptyCount <= 1)
        {
            firstSeenTime = 0L;
            if(threatened)
            {
                if(!allowAction)
                {
                    allowAction = true;
                    BotTask.fleeFromTarget();
                }
            } else
            {
                sendMessage(waitMessage);
            }
            return;
        }
        if(!pressure && danger)
        {
            firstSeenTime = 0L;
            if(!allowAction)
            {
                allowAction = true;
                BotTask.fleeFromTarget();
            }
            return;
        }
        if(!threatened)
        {
            firstSeenTime = 0L;
            return;
        }
        // under pressure alone: wait eight seconds before leaving
        if(firstSeenTime == 0L)
            firstSeenTime = now;
        if(!allowAction && now - firstSeenTime >= 8000L)
        {
            allowAction = true;
            BotTask.fleeFromTarget();
        }
    }

    public static void parseIntList(String text)
    {
        String[] parts;
        // The array is sized to the split result. Any part that is not an integer becomes -1.
        intScratch = new int[(parts = split(text, " ")).length];
        for(int i = 0; i < parts.length; i++)
            try
            {
                intScratch[i] = Integer.parseInt(parts[i]);
            }
            catch(Exception exception)
            {
                intScratch[i] = -1;
            }

    }

    static void logMessage(String text)
    {
    }

    // Checks whether the weakest upgradeable equipped item can be raised with the stones in the bag.
    private static boolean hasEligibleUnit()
    {
        if(!upgradeEnabled)
            return false;
        Player player;
        if((player = Player.getInstance()) == null || player.equipList == null || player.bag == null)
            return false;
        if(player.level <= 9)
            return false;
        if(getEmptyCount() <= 0)
            return false;
        Task target = null;
        for(int i = 0; i < player.equipList.length; i++)
        {
            Task candidate;
            // The target is the upgradeable equipped item with the lowest enhancement. On ties the
            // first one wins.
            if((candidate = player.equipList[i]) != null && isUpgradeable(candidate) && (target == null || candidate.enhancement < target.enhancement))
                target = candidate;
        }

        if(target == null)
            return false;
        int[] raiseIds;
        if((raiseIds = getRaiseItemIdsForUpgrade(target)) == null || raiseIds.length == 0)
            return false;
        BoardLayout layout = BoardLayout.getInstance();
        int enhancement = target.enhancement;
        // These enhancement levels are decided by hasSufficientAcquisitionItems. All others use
        // the summed stone chance below.
        if(enhancement == 15 || enhancement >= 11 && enhancement <= 14 || enhancement == layout.speedHigh - 1 || enhancement == layout.maxMp + 1 || enhancement == layout.sizeMedium)
        {
            for(int i = 0; i < raiseIds.length; i++)
                if(hasSufficientAcquisitionItems(enhancement, raiseIds[i]))
                    return true;

        } else
        {
            ItemPower power = new ItemPower(target);
            int chance = 0;
            for(int i = 0; i < player.bag.length; i++)
            {
                Task stone;
                if((stone = player.bag[i]) == null || stone.info == null || stone.info.category != 26)
                    continue;
                for(int j = 0; j < raiseIds.length; j++)
                {
                    if(stone.info.id != raiseIds[j])
                        continue;
                    // Each matching slot adds its chance once, whatever its stack amount.
                    chance += ItemData.acqChance[stone.info.id];
                    break;
                }

            }

            // The long math avoids int overflow. Example: acqItem 2 and acqChance 50 need a chance
            // of at least 1.
            if(power.acqItem > 0 && (long)chance * 100L >= (long)power.acqItem * power.acqChance && power.itemPower <= player.points)
                return true;
        }
        int minId = Integer.MAX_VALUE;
        for(int i = 0; i < raiseIds.length; i++)
            if(raiseIds[i] < minId)
                minId = raiseIds[i];

        // Fallback: a stone below the lowest raise id with four pieces and levelReq met counts as
        // eligible, since it can still be merged.
        if(minId > 0)
        {
            for(int id = 0; id < minId; id++)
            {
                int count = 0;
                for(int i = 0; i < player.bag.length; i++)
                {
                    Task stone;
                    if((stone = player.bag[i]) == null || stone.info == null || stone.info.category != 26 || stone.info.id != id)
                        continue;
                    count += stone.info.stack ? stone.amount : 1;
                }

                if(count >= 4 && id < ItemData.levelReq.length && player.points >= ItemData.levelReq[id])
                    return true;
            }

        }
        return false;
    }

    /**
     * Examples: 59 s gives "1p", 3600 s gives "1h", 3720 s gives "1h2p", and 0 gives "0p".
     */
    private static String formatMinutes(int seconds)
    {
        int minutes = seconds / 60;
        if(seconds > 0 && minutes == 0)
            minutes = 1;
        int hours = minutes / 60;
        int restMinutes = minutes % 60;
        if(hours > 0)
            if(restMinutes > 0)
                return (new StringBuilder()).append(hours).append("h").append(restMinutes).append("p").toString();
            else
                return (new StringBuilder()).append(hours).append("h").toString();
        else
            return (new StringBuilder()).append(minutes).append("p").toString();
    }

    /**
     * Each positive entry moves into the first -1 entry before it, which keeps relative order:
     * [-1,-1,5,7] becomes [5,7,-1,-1]. Zero entries are neither moved nor filled.
     */
    public static void compactSlots()
    {
        for(int i = 0; i < blockedIds2.length; i++)
        {
            if(blockedIds2[i] <= 0)
                continue;
            for(int j = 0; j < i; j++)
            {
                if(blockedIds2[j] != -1)
                    continue;
                blockedIds2[j] = blockedIds2[i];
                blockedIds2[i] = -1;
                break;
            }

        }

    }

    /**
     * Any disqualifying condition clears restartPending. Outside phases A and B the flag stays set
     * but false is returned.
     */
    private static boolean updateTimerState()
    {
        if(!restartPending)
            return false;
        if(!upgradeEnabled)
        {
            restartPending = false;
            return false;
        }
        if(currentScreen instanceof CraftMenu)
        {
            restartPending = false;
            return false;
        }
        if(botState == 3)
        {
            restartPending = false;
            return false;
        }
        if(isBusy())
        {
            restartPending = false;
            return false;
        }
        if(!GamePhase.isPhaseB(GamePhase.phase) && !GamePhase.isPhaseA(GamePhase.phase))
            return false;
        if(!hasEligibleUnit())
        {
            restartPending = false;
            return false;
        }
        long now = System.currentTimeMillis();
        int score;
        // A changed score counts as progress and restarts the thirty-second window.
        if((score = computeThreatScore()) != lastCount)
        {
            idleTicks = now;
            lastCount = score;
            return true;
        }
        // no progress for thirty seconds ends the wait
        if(now - idleTicks > 30000L)
        {
            restartPending = false;
            return false;
        } else
        {
            return true;
        }
    }

    private static void refreshRound(boolean first, boolean second)
    {
        // dialogScreen is restarted on every call, but only switched to when the current screen is
        // not already an ArcherTask.
        dialogScreen.start(GamePhase.phase, GamePhase.pendingMode, first, second);
        if(!(currentScreen instanceof ArcherTask))
            setCurrentScreen(dialogScreen);
    }

    public static void loadOptions()
    {
        try
        {
            byte[] data;
            // Byte 0 holds autoSkip and byte 1 holds cycleMode (0 or 1, anything else becomes 0).
            // Records shorter than 2 bytes are ignored.
            if((data = RMS.readRecord(optionsKey)) != null && data.length >= 2)
            {
                autoSkip = data[0] != 0;
                if((cycleMode = data[1] & 0xff) != 0 && cycleMode != 1)
                    cycleMode = 0;
            }
        }
        // a missing or damaged record leaves the defaults in place
        catch(Exception exception) { }
    }

    public static boolean isUnthrottled()
    {
        return authLevel < 2;
    }

    /**
     * Duplicates are ignored. Any negative entry counts as free here, while the compaction methods
     * treat only -1 as free.
     */
    public static void addBlocked(short id)
    {
        for(int i = 0; i < blockedIds.length; i++)
            if(blockedIds[i] == id)
                return;

        int freeSlot = -1;
        for(int i = 0; i < blockedIds.length; i++)
        {
            if(blockedIds[i] < 0)
            {
                freeSlot = i;
                break;
            }
        }

        // no free entry: grow the table by ten empty entries
        if(freeSlot == -1)
        {
            freeSlot = blockedIds.length;
            // Example: a full table of 20 grows to 30, and the id lands at index 20.
            short[] grown = new short[blockedIds.length + 10];
            System.arraycopy(blockedIds, 0, grown, 0, blockedIds.length);
            for(int i = blockedIds.length; i < grown.length; i++)
                grown[i] = -1;
            blockedIds = grown;
        }
        blockedIds[freeSlot] = id;
    }

    public static boolean isBlocked(short id)
    {
        for(int i = 0; i < blockedIds.length; i++)
            if(blockedIds[i] == id)
                return true;

        return false;
    }

    public static boolean isBelowMaxLevel()
    {
        return authLevel < 3;
    }

    public static boolean isStopped()
    {
        return !running;
    }

    public static void stopRound()
    {
        roundActive = false;
        // The screen is only cleared if it is the round's ArcherTask. Other screens keep running.
        if(currentScreen instanceof ArcherTask)
            currentScreen = null;
        sendMessage(idleMessage);
    }

    public static boolean isMonitored(Task item)
    {
        return monitoredItems.contains(item);
    }

    public static void compactBlocked()
    {
        for(int i = 0; i < blockedIds.length; i++)
        {
            if(blockedIds[i] <= 0)
                continue;
            for(int j = 0; j < i; j++)
            {
                if(blockedIds[j] != -1)
                    continue;
                blockedIds[j] = blockedIds[i];
                blockedIds[i] = -1;
                break;
            }

        }

    }

    /**
     * A valid unit has category 0 to 9 and an id below 780.
     */
    private static boolean isValidUnit(Task item)
    {
        if(item == null)
            return false;
        if(item.info == null)
            return false;
        if(item.info.category < 0 || item.info.category > 9)
            return false;
        return item.info.id < 780;
    }

    /**
     * Enhanced items are never idle. An item that is not highlighted returns the caller's choice,
     * and a highlighted item at rank 5 is not idle.
     */
    private static boolean isUnitIdle(Task item, boolean whenNotHighlighted)
    {
        if(!isValidUnit(item))
            return false;
        if(item.enhancement > 0)
            return false;
        if(!item.isHighlighted)
            return whenNotHighlighted;
        if(item.rank == 5)
            return false;
        return true;
    }

    /**
     * Out-of-range levels fall back to 0. running follows level > 0, and both the level text and
     * the on/off flag are stored.
     */
    public static void setMode(int level)
    {
        if(level < 0 || level > 3)
            level = 0;
        int previous = authLevel;
        authLevel = level;
        running = level > 0;
        RMS.writeRecord(modeStorageKey, String.valueOf(level));
        RMS.writeRecordInt(modeFlagKey, level <= 0 ? -1 : 1);
        // The pause is only set when switching from off to on, not when changing between active
        // levels.
        if(level > 0 && previous <= 0)
            setPaused(true);
        sendMessage(level == 0 ? modeOffMessage : modePrefix.concat(String.valueOf(level)));
    }

    public static void addMonitored(Task item)
    {
        if(!monitoredItems.contains(item))
            monitoredItems.addElement(item);
    }
}

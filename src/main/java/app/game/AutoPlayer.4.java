package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// This file shows one part of the AutoPlayer class: the slot and unit helpers, server command
// handling, item list persistence, settings load and save, and the timed checks. Members used
// here but declared in other parts of the class:
//   public static void sendMessage(String text)
//   public static void pushScreen(AutoPlayer2 screen)
//   public static int countEmptySlots()
//   public static int countUnits(int kind)
//   private static int countItemsOfKind(int kind)
//   private static boolean hasMatchingUnit()
//   private static void updateNotifyTimers()
//   private static void relocateAndRetry()
//   private static boolean requestUnitReady(Piece piece)
//   private static boolean isValidUnit(Piece piece)
//   private static boolean handleCommand(String text)
public class AutoPlayer
 implements Runnable
{

    private static Controller controller;

    public static int mode;
    public static int colorScheme;

    public static boolean active2;

    public static boolean replayMode;
    private static boolean flagBy;
    public static boolean paused;
    public static boolean flagBC;
    public static boolean autoJoin;
    public static int botState;
    public static boolean autoRefill;
    private static Thread loopThread;
    public static boolean actionEnabled;

    private long lastNotifyTime;
    private long lastActionTime;

    public static boolean autoSkip;

    public static short[] blockedIds;
    public static short[] blockedIds2;

    public static StageState activeEntity;
    private static ScanTask session;
    public static ScoreWatchTask activeSession2;
    public static PhaseController combatTask;

    private static ItemList cachedSlot;
    private static ItemList blockedItems;
    private static ItemList deadUnits;
    public static ItemList nameList;
    public static AutoPlayer2 currentScreen;

    public static String playerName;
    private static long lastRoomCheck;
    static long lastCycleTime;
    public static ItemList[] itemLists;
    public static ItemList[] commandTables;

    static void checkAutoJoin()
    {
        if (!autoSkip)
            return;
        
        if (currentScreen instanceof AutoPlayer3 && AutoPlayer3.notifyTimerA == 5)
            return;

        Player player;
        if ((player = Player.getInstance()) == null || player.loginName == null)
            return;

        if (playerName == null || System.currentTimeMillis() - lastRoomCheck <= 5000)
            return;

        if (playerName != null && playerName.length() > 0)
        {
            if (playerName.equals(Player.getInstance().loginName))
            {
                if (World.partyMembers.size() == 0) {
                    ServerRequests.getInstance().sendInventoryRequest();
                    StateManager.sleepMillis(50);
                }

                if (nameList.size() > 0)
                {
                    String temp;
                    for (int i = 0; i < nameList.size(); i++)
                    {
                        if (!containsPlayerName(temp = (String)nameList.elementAt(i)))
                        {
                            ServerRequests.getInstance().sendStringC(temp);
                            StateManager.sleepMillis(50);
                        }
                    }
                }
            }
            else
            {
                if (World.partyMembers.size() <= 0)
                    ServerRequests.getInstance().sendStringE(playerName);
                else if (playerName != null && !playerName.equals(((ChatEntry)World.partyMembers.firstElement()).text))
                    ServerRequests.getInstance().sendRequestY();
            }
        }

        lastRoomCheck = System.currentTimeMillis();
    }

    public static int maxLevel;

    private static String setTargetCommand;
    private static String flagOnValue;
    private static String settingsKey;
    private static String leaveMessage;
    private static String presetCommand;
    private static String positionPrefix;
    private static String modeNameDefault;
    private static String targetCommand;
    private static String replayToggleCommand;
    private static String clearedPrefix;
    private static String sessionStartedMessage;
    private static String exceptionSeparator;
    private static String setCurrentCommand;
    private static String refreshCommand;
    private static String itemListsKey;
    private static String modeNameOne;
    private static String modeNameTwo;
    private static String modeNameThree;
    private static String configCommand;
    private static String addUnitCommand;
    private static String clearUnitCommand;
    private static String startPrefix;
    private static String exceptionPrefix;
    private static String indexSeparator;
    private static String addUnitPrefix;
    private static String configDoneMessage;

    private static long idleSince;
    private static long firstSeenTime;

    private static boolean canAutoPlay(Piece unit)
    {
        if (!isValidUnit(unit))
            return false;

        if (unit.level > 0)
            return false;

        if (!requestUnitReady(unit))
            return false;

        if (unit.extraPoints == 5)
            return false;

        return true;
    }

    public static void removeQueueItem(int kind)
    {
        blockedItems.removeElement(kind);
    }

    public static void removeDeadUnit(Piece unit)
    {
        if (unit != null)
            deadUnits.removeElement(unit);
    }

    public static void pruneStaleEntries()
    {
        Player player = Player.getInstance();
        Piece data;
        int i = 0;
        while (i < cachedSlot.size())
        {
             if ((data = (Piece) cachedSlot.elementAt(i)).gainAmount >= 0 && data.gainAmount < player.pieces.length)
            {
                if (player.pieces[data.gainAmount] != null
                        && ( (player.pieces[data.gainAmount].getCapacity() >= 0  && player.pieces[data.gainAmount].getCapacity() < 9) ||
                             (player.pieces[data.gainAmount].getCapacity() == -1)) )
                    cachedSlot.setElementAt(player.pieces[data.gainAmount], i);
                else
                    cachedSlot.removeElementAt(i--);
            }
            
            i++;
        }
    }

    public static boolean isIdInUse(int typeId)
    {
        Piece[] pieces = Player.getInstance().pieces;
        for (int i = 0; i < pieces.length; i++)
            if (pieces[i] != null && pieces[i].type.typeId == typeId)
                return true;
        
        return false;
    }

    public static boolean hasStackedKind()
    {
        for (int i = 0; i < Player.kindCount - 1; i++)
            if (countUnits(i) >= 4)
                return true;

        return false;
    }

    public void start3()
    {
        if (!flagBy)
        {
            if (currentScreen != null)
                currentScreen.onStart();
            
            flagBy = true;
            AutoPlayer1.loadSettings();
            MemoryMonitor.reportEvent(1, new BasicEntity());
            loopThread = new Thread((Runnable)this);
            loopThread.start();
            lastNotifyTime = System.currentTimeMillis();
            MessageTicker.enqueue(startPrefix + (String)ModeSelectionScreen.imageList.firstElement(), 80, BitmapFont.largeFont);
        }
    }

    public static void leaveGame()
    {
        if (currentScreen instanceof ScanTask) {
            currentScreen = null;
            sendMessage(leaveMessage);
            return;
        }

        session.saveSpot();
        pushScreen(session);
        sendMessage(sessionStartedMessage);
    }

    public static void processCommand(String sender, String text)
    {
        String[] buffer;
        if ((buffer = split(text, " ")) == null || buffer.length == 0)
            return;

        if (AutoPlayer2.isGroupLeaderSelf())
            return;

        if (buffer[0].equals(configCommand))
        {
            try
            {
                if (buffer.length >= 12)
                {
                    LimitsForm2.applySettings(Integer.parseInt(buffer[1]), Integer.parseInt(buffer[2]), Integer.parseInt(buffer[3]), Integer.parseInt(buffer[4]), Integer.parseInt(buffer[5]), Integer.parseInt(buffer[6]),
                            (buffer[7].equals(flagOnValue)), (buffer[8].equals(flagOnValue)), (buffer[9].equals(flagOnValue)), (buffer[10].equals(flagOnValue)), (buffer[11].equals(flagOnValue)));
                    AutoPlayer.sendMessage(configDoneMessage);
                }
            }
            catch (Exception e)
            {
                return;
            }

            return;
        }
        else if (buffer[0].equals(presetCommand))
        {
            if (buffer.length < 2)
                return;

            if (buffer[1].equals("95") && Player.getInstance().level < 90)
                return;

            if (buffer[1].equals("95"))
            {
                combatTask.start();
                pushScreen(combatTask);
            }
            else
            {
                if (AutoPlayer.currentScreen instanceof TargetTask)
                {
                    currentScreen.targetSlot = LimitsForm2.slot > 0 ? LimitsForm2.slot : 72;
                    currentScreen.currentSlot = LimitsForm2.level > 0 ? LimitsForm2.level : 22;
                    currentScreen.disabled = GameState.tileKind(currentScreen.targetSlot);
                }
            }

            return;
        }
        else if (buffer[0].equals(targetCommand))
        {
            if (buffer.length < 4)
                return;

            int kind = StateManager.parseIntOrNegative(buffer[1]);
            int x = StateManager.parseIntOrNegative(buffer[2]);
            int y = StateManager.parseIntOrNegative(buffer[3]);

            if ( (kind == 157 || kind == 158 || kind == 159) && Player.getInstance().level < 90)
                return;

            if (kind == 157 || kind == 158 || kind == 159)
                return;

            if (AutoPlayer.currentScreen instanceof TargetTask)
            {
                currentScreen.targetSlot = kind;
                currentScreen.currentSlot = x;
                currentScreen.disabled = GameState.tileKind(kind);
                return;
            }

            activeEntity.isCellOccupied(y, kind, x);
            activeEntity.entered = true;
            pushScreen(activeEntity);
            return;
        }
        else if (buffer[0].equals("f"))
        {
            if (Player.getInstance().scoreWatch.state == 6)
                refreshRound(true, true);

            return;
        }
        else if (buffer[0].equals(refreshCommand))
        {
            if (Player.getInstance().scoreWatch.state == 6)
                refreshRound(true, false);

            return;
        }
        else if (buffer[0].equals("ts"))
        {
            if (buffer.length < 4)
                return;

            int kind = StateManager.parseIntOrNegative(buffer[1]);
            int x = StateManager.parseIntOrNegative(buffer[2]);
            int y = StateManager.parseIntOrNegative(buffer[3]);

            if ( (kind == 157 || kind == 158 || kind == 159) && Player.getInstance().level < 90)
                return;

            if (AutoPlayer.currentScreen instanceof TargetTask)
            {
                currentScreen.targetSlot = kind;
                currentScreen.currentSlot = x;
                currentScreen.disabled = GameState.tileKind(kind);
                return;
            }

            activeEntity.isCellOccupied(y, kind, x);
            activeEntity.entered = true;
            pushScreen(activeEntity);
            return;
        }
        else if (buffer[0].equals(replayToggleCommand))
        {
            if (buffer.length < 2)
                return;

            try
            {
                replayMode = Integer.parseInt(buffer[1]) == 1;
            }
            catch (NumberFormatException e)
            {
                return;
            }
            return;
        }
        else if (buffer[0].equals(addUnitCommand))
        {
            if (buffer.length < 3)
                return;

            Integer unitId;
            Integer commandId;
            try
            {
                unitId = Integer.valueOf(buffer[1]);
                commandId = Integer.valueOf(buffer[2]);
            }
            catch (NumberFormatException e)
            {
                return;
            }

            sendMessage(addUnitPrefix+itemLists[GameState.selectedIndex].size()+indexSeparator+GameState.selectedIndex);
            itemLists[GameState.selectedIndex].addElement(unitId);
            commandTables[GameState.selectedIndex].addElement(commandId);
            saveRosters();
            return;
        }
        else if (buffer[0].equals(clearUnitCommand))
        {
            sendMessage(clearedPrefix+String.valueOf(GameState.selectedIndex));
            itemLists[GameState.selectedIndex].removeAllElements();
            commandTables[GameState.selectedIndex].removeAllElements();
            saveRosters();
            return;
        }
        else
        {
            if (currentScreen != null && buffer.length >= 2)
            {
                if (buffer[0].equals(setCurrentCommand))
                    currentScreen.currentSlot = StateManager.parseIntOrNegative(buffer[1]);
                else if (buffer[0].equals(setTargetCommand))
                    currentScreen.targetSlot = StateManager.parseIntOrNegative(buffer[1]);
            }
        }
    }

    private static void loadRosters()
    {
        String record;
        if ((record = RMS.loadRecordString(itemListsKey)) != null)
        {
            try
            {
                String[] buffer = split(record, "_");
                for (int i = 0; i < buffer.length; i++)
                {
                    try
                    {
                        if (buffer[i].length() > 0)
                        {
                             String[] temp;
                             int slot = Integer.parseInt((temp = split(buffer[i], ","))[0]);
                             String[] entries = split(temp[1], "@");

                             itemLists[slot].removeAllElements();
                             commandTables[slot].removeAllElements();

                             for (int k = 0; k < entries.length; k++)
                             {
                                 try
                                 {
                                      if (entries[k].length() > 0)
                                      {
                                           temp = split(entries[k], ".");
                                           itemLists[slot].addElement(Integer.valueOf(Integer.parseInt(temp[0])));
                                           commandTables[slot].addElement(Integer.valueOf(Integer.parseInt(temp[1])));
                                      }
                                 }
                                 catch (Exception e) {}
                            }
                        }
                    }
                    catch (Exception e2) {}
                }
            }
            catch (Exception e) {}
        }
    }

    private static void saveRosters()
    {
        String result = "";
        for (int i = 0; i < itemLists.length; i++)
        {
            if (itemLists[i].size() > 0)
            {
                String temp = "";

                for (int k = 0; k < itemLists[i].size(); k++)
                {
                    temp = temp + itemLists[i].elementAt(k) + ".";
                    temp = temp + commandTables[i].elementAt(k) + "@";
                }

                result = result + i + "," + temp + "_";
            }
        }

        RMS.saveRecord(itemListsKey, result);
    }

    public static void loadSettings()
    {
        try
        {
            byte[] data;
            if ((data = RMS.loadRMS(settingsKey)) == null)
                return;

            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            active2 = stream.readBoolean();
            maxLevel = stream.readInt();
            colorScheme = stream.readInt();

            if (maxLevel < 4 || maxLevel > 16)
                maxLevel = 7;

            if (colorScheme != 5 && colorScheme != 6)
                colorScheme = 5;
        }
        catch (Exception e)
        {
            RMS.deleteRMS(settingsKey);
        }
    }

    public static void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeBoolean(active2);
            stream.writeInt(maxLevel);
            stream.writeInt(colorScheme);
            RMS.saveRMS(settingsKey, bytes.toByteArray());
        }
        catch (Exception e) {}
    }

    private static boolean needsProcessing(Piece unit)
    {
        if (currentScreen instanceof TutorialStep)
            return false;

        if (unit == null)
            return false;

        if (unit.level > 0 && unit.type.weight < 100)
        {
            unit.isSelected = true;
            return false;
        }

        for (int i = 0; i < blockedIds2.length; i++)
        {
            if (blockedIds2[i] <= 0)
                continue;

            if (unit.type.typeId == blockedIds2[i])
                return true;
        }

        if (!unit.isSelected && System.currentTimeMillis() - unit.startTime >= 5000)
        {
            if (unit.type.kind == 26 && unit.type.typeId < (Player.altMode ? Player.maxTierAlt : Player.maxTier) - 1)
                return true;

            if (unit.type.kind < 10 || (unit.type.kind >= 29 && unit.type.kind <= 32))
            {
                if (unit.type.kind < 10 && !Player.strictMode)
                {
                    if (unit.type.weight < 50 && unit.type.typeId <= 780)
                        return true;

                    return false;
                }

                if (!requestUnitReady(unit))
                    return false;

                if (unit.hasEffect(85))
                {
                    unit.isSelected = true;
                    return false;
                }

                if (unit.type.kind >= 29 && unit.type.kind <= 32)
                {
                    if (unit.extraPoints != 0)
                    {
                        unit.isSelected = true;
                        return false;
                    }
                    else
                        return true;
                }

                if (unit.extraPoints == 5 && unit.type.typeId <= 780)
                    return true;

                if (unit.countBonusesOfKind(2) == 0)
                    return true;

                if (unit.type.kind == 1)
                {
                    if (!unit.hasEffect(0) || !unit.hasEffect(1))
                        return true;

                    if (!unit.hasEffect(8) && !unit.hasEffect(9))
                        return true;

                    if (!unit.hasEffect(10))
                        return true;

                    unit.isSelected = true;
                    return false;
                }
                else
                {
                    if (!unit.hasEffect(6) || !unit.hasEffect(7))
                        return true;

                    if (unit.countBonusesOfKind(0) < 2)
                        return true;

                    if (unit.type.kind == 8)
                        if (!unit.hasEffect(16))
                            return true;
                }
            }

            unit.isSelected = true;
            return false;
        }

        return false;
    }

    private static boolean isThreatening(Piece unit)
    {
        if (unit == null)
            return false;

        if (currentScreen instanceof TutorialStep)
            return false;

        if (currentScreen instanceof AutoPlayer3)
            return false;

        if (unit.level > 0 && unit.type.weight < 100)
            return false;

        for (int i = 0; i < blockedIds2.length; i++)
        {
            if (blockedIds2[i] <= 0)
                continue;

            if (unit.type.typeId == blockedIds2[i])
                return true;
        }

        if (unit.type.kind == 26)
        {
            if (unit.type.typeId < (Player.altMode ? Player.maxTierAlt : Player.maxTier) - 1)
                return true;

            return false;
        }

        if (unit.type.kind < 10)
        {
            if (!Player.strictMode)
            {
                if (unit.type.weight < 50 && unit.type.typeId <= 780)
                    return true;

                return false;
            }

            if (!unit.isHighlighted)
            {
                if (unit.type.weight < 50 && unit.type.typeId <= 780)
                    return true;

                return false;
            }

            if (unit.hasEffect(85))
                return false;

            if (unit.extraPoints == 5 && unit.type.typeId <= 780)
                return true;

            if (unit.countBonusesOfKind(2) == 0)
                return true;

            if (unit.type.kind == 1)
            {
                if (!unit.hasEffect(0) || !unit.hasEffect(1))
                    return true;

                if (!unit.hasEffect(8) && !unit.hasEffect(9))
                    return true;

                if (!unit.hasEffect(10))
                    return true;

                return false;
            }
            else
            {
                if (!unit.hasEffect(6) || !unit.hasEffect(7))
                    return true;

                if (unit.countBonusesOfKind(0) < 2)
                    return true;

                if (unit.type.kind == 8)
                    if (!unit.hasEffect(16))
                        return true;
            }

            return false;
        }
        else if (unit.type.kind >= 29  && unit.type.kind <= 32)
        {
            if (!unit.isHighlighted)
                return true;

            if (unit.hasEffect(85))
                return false;

            if (unit.extraPoints == 0)
                return true;

            return false;
        }

        return false;
    }

    private static int[] slotIndices(Piece unit)
    {
         DefaultConfig config = DefaultConfig.getInstance();

         int start;
         int end;

         if (unit.level == 15)
         {
             if ( (unit.isEvenKind() || unit.isCivilian()) && !unit.isTypeOne())
                 return new int[] { 7 };

             if (unit.isTypeOne())
                 return new int[] { 8 };

             return null;
         }
         else if (unit.level >= 11 && unit.level <= 14)
         {
             return new int[] { 7 };
         }
         else if (unit.level == config.speedHigh - 1)
         {
             return new int[] { config.sizeSmall };
         }
         else if (unit.level == config.maxMp + 1)
         {
             return new int[] { config.sizeSmall };
         }
         else if (unit.level == config.sizeMedium)
         {
             return new int[] { colorScheme };
         }
         else if (unit.level == config.maxMp)
         {
             if (unit.isTypeOne())
             {
                 start = config.sizeSmall;
                 end = config.sizeMedium;
             }
             else
             {
                 start = config.maxHp - 10;
                 end = config.sizeSmall;
             }
         }
         else if (unit.level == config.sizeSmall)
         {
             start = config.sizeTiny;
             end = config.maxHp - 10;
         }
         else if (unit.level == config.sizeTiny + 1)
         {
             start = config.sizeTiny;
             end = unit.isEvenKind() ? config.maxHp - 10 : config.sizeTiny;
         }
         else if (unit.level == config.sizeTiny)
         {
             start = config.sizeLarge - 10;
             end = config.sizeTiny;
         }
         else if (unit.level == config.sizeLarge - 10)
         {
             start = config.speedLow;
             end = config.sizeTiny;
         }
         else if (unit.level == config.speedLow)
         {
             start = unit.isEvenKind() ? 1 : config.cooldown;
             end = config.sizeTiny;
         }
         else
         {
             start = config.cooldown;
             end = config.sizeTiny;
         }

         int[] result = new int[end - start + 1];
         for (int p = 0; p < result.length; p++)
             result[p] = start + p;

         return result;
    }

    public static String getModeName()
    {
        switch (AutoPlayer.botState)
        {
            case 1:
                return modeNameOne;
            case 2:
                return modeNameTwo;
            case 3:
                return modeNameThree;
            default:
                return modeNameDefault;
        }
    }

    private static int getModeIndex()
    {
        switch (AutoPlayer.botState)
        {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
            default:
                return 2;
        }
    }

    public static boolean containsPlayerName(String name)
    {
        for (int i = 0; i < World.partyMembers.size(); i++)
            if ( ((ChatEntry)World.partyMembers.elementAt(i)).text.equals(name))
                return true;

        return false;
    }

    // Groups the digits in threes with '.' as the separator.
    private static String formatThousands(long value)
    {
        boolean negative = value < 0;
        if (negative)
            value = -value;

        String digits = String.valueOf(value);
        StringBuffer buffer = new StringBuffer();
        int group = 0;
        for (int i = digits.length() - 1; i >= 0; i--)
        {
            if (group == 3)
            {
                buffer.insert(0, '.');
                group = 0;
            }

            buffer.insert(0, digits.charAt(i));
            group++;
        }

        if (negative)
            buffer.insert(0, '-');

        return buffer.toString();
    }

    // Formats a value given in hundredths with two decimal places.
    private static String formatCents(long value)
    {
        boolean negative = value < 0;
        if (negative)
            value = -value;

        long whole = value / 100;
        long cents = value % 100;
        return (negative ? "-" : "") + whole + "." + (cents < 10 ? "0" : "") + cents;
    }

    private static void tickTimer()
    {
        if (mode == 0)
            updateNotifyTimers();
        else if (mode == 1)
        {
            if (System.currentTimeMillis() - lastCycleTime >= 600000L)
                relocateAndRetry();
        }
    }

    public static void sendRaw(byte command, byte[] data)
    {
        if (currentScreen != null)
        {
            try
            {
                currentScreen.writeCommand(command);
                currentScreen.writeData(data);
                currentScreen.flush();
            }
            catch (Exception e) {}
        }
    }

    public static boolean isValidName2(String message)
    {
        try {
            return handleCommand(message);
        } catch (Throwable e) {
            try {
                sendMessage(exceptionPrefix+e.getClass().getSimpleName()+exceptionSeparator+e.getMessage());
            } catch (Exception er) {

            }
        }

        return false;
    }

    public static void sendPosition(int x, int y, int mode)
    {
        ServerRequests.getInstance().sendStringG(positionPrefix+x+" "+y+" "+mode);
    }

    static void tryAutoBuy()
    {
        Player player = Player.getInstance();

        int freeSlots = countEmptySlots();

        int emptySlots;
        if (active2 && hasMatchingUnit())
            emptySlots = 2;
        else
            emptySlots = 1;

        if ((!GameState.canAccept(GameState.selectedIndex) &&
             !GameState.isLocked(GameState.selectedIndex)) ||
             !Player.autoEnabled ||
             freeSlots <= emptySlots)
            return;

        if (player.spareSlots <= 3)
            return;

        if (Player.currentLevel > 50)
            return;

        if (countItemsOfKind(Player.currentLevel) != 0)
            return;

        int maxRerolls = 2;
        for (int i = 0; i < player.effects.size(); i++)
        {
            if ( ((EffectSlot)player.effects.elementAt(i)).type.remaining == 0)
            {
                maxRerolls--;
                break;
            }
        }

        if (active2 && hasMatchingUnit())
        {
            freeSlots -= emptySlots;
            if (freeSlots <= 0)
                return;

            if (maxRerolls > freeSlots)
                maxRerolls = freeSlots;

            if (maxRerolls <= 0)
                return;
        }

        StateManager.sleepMillis(200);
        World.triggerEvent(4, 0, 0);
        StateManager.sleepMillis(200);

        if (Player.currentLevel == 50)
            ServerRequests.getInstance().sendByteTriple(9, 7, maxRerolls);
        else
            ServerRequests.getInstance().sendByteTriple(9, Player.currentLevel / 10, maxRerolls);

        StateManager.sleepMillis(200);
    }

}

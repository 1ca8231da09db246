/*
 * Automates inventory upkeep for the logged-in player. It picks a house and merges item pieces
 * into it, combines level-one pieces into units waiting in a queue, saves the task now and then
 * when the inventory is nearly full, and keeps a growable list of blocked ids. The methods share
 * state through the static fields and through the Player, GameState, GameConfig and MessageSender
 * singletons. Requests go out through MessageSender, and the code waits on ThreadSignal or
 * ThreadGate before it reads or clears inventory slots. The merge path sets pendingSlot to -1,
 * sends a select request, then reads pendingSlot again and stops if it is still negative.
 */
package app.game2;

public class AutoPlayer
        implements Runnable
{
    private static WaitTask controller;
    public static boolean autoMatching;
    public static String statusLine;
    public static Task currentScreen;
    private static Thread worker;
    /**
     * Read by isBusy; volatile makes a write from another thread visible to the thread that reads
     * it.
     */
    public static volatile boolean paused;
    private static boolean cleanupDone;
    private static boolean workerStarted;
    public static boolean suspended;
    public static boolean autoCollect;
    /**
     * Negative entries mark free slots; addBlockedId fills the first free slot or grows the array.
     */
    public static short[] blockedIds;
    /**
     * Time in milliseconds of the last save made by checkIdleAction, which keeps at least 60000 ms
     * between saves.
     */
    private static long lastAutoSaveTime;
    private static long lastStatTime;
    private static String invalidTimeText;
    /**
     * Inventory index of the item to use as merge base, or -1 for none; it is reset at the start
     * of the merge and again after it is read.
     */
    public static int pendingSlot;
    /**
     * Upper material level used when a house's level equals GameConfig specialLevel.
     */
    public static int upgradeTargetLevel;
    
    public static int retryCount;

    /**
     * Only the head of this queue is examined; entries leave it once they can no longer be
     * combined.
     */
    private static UnitQueue activeBots;
    /**
     * Time of the last combine request; sendPendingPieces waits at least 700 ms after it before
     * sending another.
     */
    private static long lastAdjustTime;

    // Picks the lowest-level qualifying house and merges matching items into it until none is left.
    private static void upgradeLowestHouse()
    {
        pendingSlot = -1;
        autoMatching = false;
        while (true)
        {
            // The first qualifying house is the starting candidate and only later indexes are
            // compared, with a strict less-than, so ties keep the earlier one: levels 5, 3, 3 pick
            // the house at index 1.
            int index = 0;
            Unit found;
            while (true)
            {
                if (index >= Player.getInstance().houses.length)
                {
                    found = null;
                    break;
                }
                if ((Player.getInstance().houses[index] == null) || !isTargetInRange(Player.getInstance().houses[index]))
                {
                    index++;
                    continue;
                }
                Unit lowest = Player.getInstance().houses[index];
                for (int t2 = index + 1; t2 < Player.getInstance().houses.length; t2++)
                {
                    if ((Player.getInstance().houses[t2] != null) && isTargetInRange(Player.getInstance().houses[t2]) && (Player.getInstance().houses[t2].level < lowest.level))
                    {
                        lowest = Player.getInstance().houses[t2];
                    }
                }
                found = lowest;
                break;
            }
            Unit house = found;
            // With no qualifying house, the inventory merge runs only for a logged-in player, and the
            // method returns either way.
            if (found == null)
            {
                if (Player.loggedIn)
                {
                    mergeInventory(Player.level - 1, true);
                }
                return;
            }
            // Every level-15 house returns here; a basic or farm house that is not headquarters
            // counts against 7, headquarters against 8, and any other level-15 house makes no
            // call.
            if (house.level == 15)
            {
                if ((house.isBasic() || house.isFarm()) && !house.isHeadquarters())
                {
                    countMatchingItems(house.level, 7);
                }
                if (house.isHeadquarters())
                {
                    countMatchingItems(house.level, 8);
                }
                return;
            }
            // Levels 11 to 14 are checked before the GameConfig levels, so a config level falling
            // in that range never reaches the branches below.
            if ((house.level >= 11) && (house.level <= 14))
            {
                countMatchingItems(house.level, 7);
                return;
            }
            if (house.level == GameConfig.getInstance().topLevel - 1)
            {
                countMatchingItems(house.level, GameConfig.getInstance().advancedLevel);
                return;
            }
            if (house.level == GameConfig.getInstance().highLevel + 1)
            {
                countMatchingItems(house.level, GameConfig.getInstance().advancedLevel);
                return;
            }
            if (house.level == GameConfig.getInstance().specialLevel)
            {
                countMatchingItems(house.level, upgradeTargetLevel);
                return;
            }
            // The remaining branches choose the id range attackFrom..attackTill of category-26
            // items that may serve as material; for a house at middleLevel the range is earlyCap -
            // 10 up to middleLevel.
            int attackFrom;
            int attackTill;
            if (house.level == GameConfig.getInstance().highLevel)
            {
                if (house.isHeadquarters())
                {
                    attackFrom = GameConfig.getInstance().advancedLevel;
                    attackTill = GameConfig.getInstance().specialLevel;
                }
                else
                {
                    attackFrom = GameConfig.getInstance().advancedCap - 10;
                    attackTill = GameConfig.getInstance().advancedLevel;
                }
            }
            else if (house.level == GameConfig.getInstance().advancedLevel)
            {
                attackFrom = GameConfig.getInstance().middleLevel;
                attackTill = GameConfig.getInstance().advancedCap - 10;
            }
            else if (house.level == GameConfig.getInstance().middleLevel + 1)
            {
                attackFrom = GameConfig.getInstance().middleLevel;
                if (house.isBasic())
                {
                    attackTill = GameConfig.getInstance().advancedCap - 10;
                }
                else
                {
                    attackTill = GameConfig.getInstance().middleLevel;
                }
            }
            else if (house.level == GameConfig.getInstance().middleLevel)
            {
                attackFrom = GameConfig.getInstance().earlyCap - 10;
                attackTill = GameConfig.getInstance().middleLevel;
            }
            else if (house.level == GameConfig.getInstance().earlyCap - 10)
            {
                attackFrom = GameConfig.getInstance().earlyLevel;
                attackTill = GameConfig.getInstance().middleLevel;
            }
            else if (house.level == GameConfig.getInstance().earlyLevel)
            {
                // A basic house at earlyLevel widens the range to start at id 1 instead of
                // baseLevel.
                if (house.isBasic())
                {
                    int baseLevel = GameConfig.getInstance().baseLevel;
                    attackFrom = 1;
                }
                else
                {
                    attackFrom = GameConfig.getInstance().baseLevel;
                }
                attackTill = GameConfig.getInstance().middleLevel;
            }
            else
            {
                attackFrom = GameConfig.getInstance().baseLevel;
                attackTill = GameConfig.getInstance().middleLevel;
            }
            UnitStats apple;
            // The stats of the house supply the merge total needed (attack), the gold needed
            // (armor) and the percentage threshold (cost).
            int maxCritters = (apple = new UnitStats(house)).attack;
            int housing = apple.armor;
            int weight = apple.cost;
            int counter = 0;
            // The inventory is totalled first, so nothing is sent unless the materials on hand can
            // reach the threshold.
            for (int t1 = 0; t1 < Player.getInstance().items.length; t1++)
            {
                Unit item;
                if (((item = Player.getInstance().items[t1]) != null) && (item.type.category == 26) && (item.type.id >= attackFrom) && (item.type.id <= attackTill))
                {
                    counter += GameState.mergeValues[item.type.id];
                }
            }
            // The division is done in int before the float cast, so the percentage is truncated:
            // counter 45 with maxCritters 60 gives 75, which fails a weight of 80. A gold balance
            // below housing also stops here, and a positive attackFrom is then passed to
            // mergeInventory.
            if ((maxCritters <= 0) || !((float) (counter * 100 / maxCritters) >= weight) || (housing > Player.getInstance().gold))
            {
                if (attackFrom > 0)
                {
                    mergeInventory(attackFrom, false);
                }
                return;
            }
            // Unit.cost serves as the item's inventory slot index throughout this method, as
            // items[base.cost] shows.
            GameState.selectedSlot = house.cost;
            autoMatching = true;
            MessageSender.getInstance().sendSelect(house.cost);
            Unit base;
            // The merge goes on only when the signal is ready and pendingSlot names a filled slot.
            // Otherwise, if the pending item has the house's type, it is opened and the signal
            // released before returning.
            if (!ThreadSignal.isReady() || (pendingSlot < 0) || ((base = Player.getInstance().items[pendingSlot]) == null))
            {
                if (pendingSlot >= 0)
                {
                    Unit pending = Player.getInstance().items[pendingSlot];
                    pendingSlot = -1;
                    if ((pending != null) && (pending.type.id == house.type.id))
                    {
                        MessageSender.getInstance().sendOpen(pending.cost);
                        ThreadSignal.release();
                        return;
                    }
                    return;
                }
                return;
            }
            pendingSlot = -1;
            // In a buying location an item with id 37 is looked for first, then one with id 35. If
            // neither is found, one is bought and the search for 35 runs again; a piece that is
            // found is used with argument 5, followed by a wait of up to 2000 ms.
            if (Location.canBuy(Location.current))
            {
                Unit sellPiece = null;
                for (int t1 = 0; t1 < Player.getInstance().items.length; t1++)
                {
                    Unit item;
                    if (((item = Player.getInstance().items[t1]) != null) && (item.type.id == 37))
                    {
                        sellPiece = item;
                        break;
                    }
                }
                if (sellPiece == null)
                {
                    for (int t1 = 0; t1 < Player.getInstance().items.length; t1++)
                    {
                        Unit item;
                        if (((item = Player.getInstance().items[t1]) != null) && (item.type.id == 35))
                        {
                            sellPiece = item;
                            break;
                        }
                    }
                }
                if (sellPiece == null)
                {
                    GameState.setView(4, 0, 0);
                    MessageSender.getInstance().sendBuy(9, 6, 1);
                    ThreadSignal.waitWithFlag();
                    GameManager.sleepQuietly(100L);
                    for (int t1 = 0; t1 < Player.getInstance().items.length; t1++)
                    {
                        Unit item;
                        if (((item = Player.getInstance().items[t1]) != null) && (item.type.id == 35))
                        {
                            sellPiece = item;
                            break;
                        }
                    }
                }
                if (sellPiece != null)
                {
                    MessageSender.getInstance().sendUse(sellPiece.cost, 5);
                    ThreadGate.waitForMillis(2000L);
                }
            }
            if (!Location.canMerge(Location.current))
            {
                return;
            }
            GameState.setView(6, 0, 0);
            ThreadSignal.release();
            // The base and each chosen material are cleared from their slots at once, so the local
            // inventory already reflects the merge before any reply arrives.
            GameState.mergeTarget = base;
            Player.getInstance().items[base.cost] = null;
            // Eighteen material slots; the loop stops once the running percentage reaches weight
            // or the slot at index 17 is filled, so count never passes the array's end.
            GameState.mergeMaterials = new Unit[18];
            int count = 0;
            int total = 0;
            float percentage = 0.0F;
            for (int t1 = 0; t1 < Player.getInstance().items.length; t1++)
            {
                Unit item;
                if (((item = Player.getInstance().items[t1]) != null) && (item.type.category == 26) && (item.type.id >= attackFrom) && (item.type.id <= attackTill))
                {
                    GameState.selectedSlot = item.cost;
                    GameState.mergeMaterials[count] = item;
                    Player.getInstance().items[t1] = null;
                    // The running percentage is truncated the same way: total 50 with maxCritters
                    // 60 gives 83.
                    if (((percentage = (total += GameState.mergeValues[item.type.id]) * 100 / maxCritters) >= weight) || (count >= 17))
                    {
                        break;
                    }
                    count++;
                }
            }
            // The merge is sent only when the chosen materials give a truncated percentage of at
            // least 1.
            if (percentage > 0.0F)
            {
                GameManager.sleepQuietly(1000L);
                MessageSender.getInstance().sendMerge(GameState.mergeTarget, GameState.mergeMaterials, false);
                if (ThreadSignal.isReady())
                {
                    GameManager.sleepQuietly(1000L);
                }
            }
            if (GameState.isViewReady())
            {
                GameState.getView().refresh();
            }
            Unit next;
            // The loop repeats only if the base's slot holds an item again after the merge; that
            // item is opened and, when the signal is ready, the house search restarts after a 1000
            // ms pause.
            if ((next = Player.getInstance().items[base.cost]) == null)
            {
                break;
            }
            GameState.selectedSlot = next.cost;
            MessageSender.getInstance().sendOpen(next.cost);
            if (!ThreadSignal.isReady())
            {
                return;
            }
            GameManager.sleepQuietly(1000L);
        }
    }

    /**
     * Saves and commits the task at most once a minute, and only when every gate passes: logged
     * in, not suspended, not on any of the three battle screens, not busy, a positive userId, rank
     * above 9, not in a merge, buy or trade location, at most 5 empty slots and a full line.
     */
    private static void checkIdleAction()
    {
        if (!Player.loggedIn)
        {
            return;
        }
        if (suspended)
        {
            return;
        }
        if (currentScreen instanceof AutoAttack)
        {
            return;
        }
        if (currentScreen instanceof AutoBattle)
        {
            return;
        }
        if (currentScreen instanceof ABbattle)
        {
            return;
        }
        if (isBusyState())
        {
            return;
        }
        Player player = Player.getInstance();
        if ((player == null) || (player.userId <= 0))
		{
			return;
		}
		if (player.rank <= 9){
			return;
		}
        if (Location.canMerge(Location.current) || Location.canBuy(Location.current
                ) || Location.canTrade(Location.current))
        {
            return;
        }
        int eb = countEmptySlots();
        if (eb > 5)
        {
            return;
        }
        if (!hasFullLine())
        {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastAutoSaveTime) < 60000L)
        {
            return;
        }
        // The timestamp is updated before saving, so if the save throws, the next attempt still
        // waits another minute.
        lastAutoSaveTime = currentTime;
        Task.saveTask();
        Task.commit(false);
    }

    /**
     * Pads each part to two digits: (3, 7) gives "03h07p" and (12, 30) gives "12h30p"; a negative
     * part returns invalidTimeText instead.
     */
    private static String formatTime(int hours, int minutes)
    {
        if ((hours < 0) || (minutes < 0))
        {
            return invalidTimeText;
        }
        return (hours < 10 ? "0" : "") + hours + "h" + (minutes < 10 ? "0" : "") + minutes + "p";
    }

    /**
     * Throttled to one combine per 700 ms, and skipped while a dialog, a popup or a busy canvas is
     * showing. The head of activeBots is dropped if it is null, at level 10 or above, no longer in
     * its recorded slot, or has no free level-1 pieces of types 652 to 655 to use.
     */
    private static void sendPendingPieces()
    {
        if (activeBots.size() == 0)
        {
            return;
        }
        if ((System.currentTimeMillis() - lastAdjustTime) < 700L)
        {
            return;
        }
        if ((Player.getInstance() == null) || (Player.getInstance().items == null))
        {
            return;
        }
        if (GameState.isDialogOpen())
        {
            return;
        }
        if (MainCanvas.instance.busy)
        {
            return;
        }
        if (MainCanvas.activePopup != null)
        {
            return;
        }
        Unit[] arrayOfUnit = Player.getInstance().items;
        int t1 = 0;
        // The index never advances; every pass either removes the head or sends a combine and
        // returns, so the loop ends by emptying the queue or by returning.
        while (t1 < activeBots.size())
        {
            Unit ap;
            if (((ap = (Unit) activeBots.elementAt(0)) != null) && (ap.level < 10))
            {
                // Compared by identity: a slot holding a different object means the unit has moved
                // or is gone.
                if ((ap.cost < 0) || (ap.cost >= arrayOfUnit.length) || (arrayOfUnit[ap.cost] != ap))
                {
                    activeBots.removeElementAt(0);
                    continue;
                }
                int t2 = 0;
                for (int t3 = 0; t3 < arrayOfUnit.length; t3++)
                {
                    Unit unit2;
                    if (((unit2 = arrayOfUnit[t3]) != null) && (unit2 != ap) && ((unit2.type.id == 652) || (unit2.type.id == 653) || (unit2.type.id == 654) || (unit2.type.id == 655)) && (unit2.level == 1))
                    {
                        if (!unit2.active)
                        {
                            ++t2;
                        }
                    }
                }
                // With no usable pieces the head is dropped, so the next queued unit is tried in
                // the same call.
                if (t2 == 0)
                {
                    activeBots.removeElementAt(0);
                    continue;
                }
                GameState.getView().playSound(46);
                GameState.upgradeTarget = ap;
                GameState.upgradeMaterials = new Unit[24];
                int t3 = 0;
                // Collects up to 24 matching pieces, skipping active ones and the target itself,
                // and clears each one's slot, using its cost as the index.
                for (int t4 = 0; (t4 < arrayOfUnit.length) && (t3 < 24); t4++)
                {
                    Unit unit3;
                    if (((unit3 = arrayOfUnit[t4]) != null) && (unit3 != ap) && (unit3.level == 1) && !unit3.active && ((unit3.type.id == 652) || (unit3.type.id == 653) || (unit3.type.id == 654) || (unit3.type.id == 655)))
                    {
                        GameState.upgradeMaterials[t3++] = unit3;
                        arrayOfUnit[unit3.cost] = null;
                    }
                }
                GameManager.sleepQuietly(600L);
                MessageSender.getInstance().sendCombine((byte) 1, null, GameState.upgradeTarget, GameState.upgradeMaterials);
                // The head stays queued, so a later call can combine it again if more pieces
                // remain.
                lastAdjustTime = System.currentTimeMillis();
                return;
            }
            activeBots.removeElementAt(0);
        }
    }

    /**
     * True while paused or after cleanup has been marked done.
     */
    public static boolean isBusy()
    {
        return (paused || cleanupDone);
    }

    /**
     * A first pass counts non-overlapping matches to size the array at count + 1, and a second
     * pass fills it. "a,,b" split on "," gives "a", "" and "b"; a trailing delimiter adds an empty
     * last element; with no match the result is s alone; "aaa" split on "aa" gives "" and "a".
     */
    public static String[] splitString(String s, String d)
    {
        int count = 0;
        int dlen = d.length();
        for (int i = s.indexOf(d, 0); i != -1; i = s.indexOf(d, i + dlen))
        {
            count++;
        }
        String[] strings = new String[count + 1];
        int start = 0;
        int end = s.indexOf(d);
        int index = 0;
        while (end != -1)
        {
            strings[index] = s.substring(start, end);
            start = end + dlen;
            end = s.indexOf(d, start);
            index++;
        }
        strings[index] = s.substring(start, s.length());
        return strings;
    }

    /**
     * Counts category-18 items whose buildLevel equals kind; Player.getInstance() is read without
     * a null check.
     */
    private static int countPiecesOfKind(int kind)
    {
        int count = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < player.items.length; i++)
        {
            Unit piece;
            if ((piece = player.items[i]) != null)
            {
                if (piece.type.category == 18)
                {
                    if (piece.type.buildLevel == kind)
                    {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Duplicates are ignored and the first negative slot is reused. A full array grows by 10 with
     * the new entries set to -1: at length 4 it becomes length 14, with n at index 4 and indexes 5
     * to 13 set to -1.
     */
    public static void addBlockedId(short n)
    {
        for (int i = 0; i < blockedIds.length; i++)
        {
            if (blockedIds[i] == n)
            {
                return;
            }
        }
        int slot = -1;
        for (int k = 0; k < blockedIds.length; k++)
        {
            if (blockedIds[k] < 0)
            {
                slot = k;
                break;
            }
        }
        if (slot == -1)
        {
            slot = blockedIds.length;
            short[] newArray = new short[blockedIds.length + 10];
            System.arraycopy(blockedIds, 0, newArray, 0, blockedIds.length);
            for (int fill = blockedIds.length; fill < newArray.length; ++fill)
            {
                newArray[fill] = -1;
            }
            blockedIds = newArray;
        }
        blockedIds[slot] = n;
    }

    /**
     * Returns the lowest-index item with the given type id, or null if there is none.
     */
    public static Unit findPieceByType(int type)
    {
        Unit[] pieces = Player.getInstance().items;
        for (int i = 0; i < pieces.length; i++)
        {
            if ((pieces[i] != null) && (pieces[i].type.id == type))
            {
                return pieces[i];
            }
        }
        return null;
    }
}

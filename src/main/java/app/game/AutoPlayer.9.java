package app.game;

public class AutoPlayer implements Runnable {
    private static RoutineTask    settings;
    public static int           selectedIndex;
    public static int           dropCount;
    public static short[]       blockedIds2;
    private static boolean        busy;
    public static boolean         autoCollect;
    public static ItemList[]      commandTables;
    private static String         invalidTimeText;
    public static boolean         active2;
    public static Connection      currentScreen;
    public static int             colorScheme;
    private static long           lastCheckTime;
    private static ItemList       deadUnits;
    public static volatile boolean running;
    public static boolean         featureEnabled;
    private static boolean        loading;
    public static String          playerName;
    private static long           firstSeenTime;
    private static long           lastAutoTime;

    private static void autoPlay() {
        selectedIndex  = -1;
        autoCollect      = false;
        // Repeats the whole upgrade round until a step fails or nothing is left to do
        while (true) {
            // Each round picks the first target piece, then any later one with a strictly lower
            // level, so ties keep the earliest slot.
            Piece bestUnit = null;
            for (int i = 0; i < Player.getInstance().pieces.length; ++i) {
                if (Player.getInstance().pieces[i] != null && isTargetItem(Player.getInstance().pieces[i])) {
                    bestUnit = Player.getInstance().pieces[i];
                    for(int j = i + 1; j < Player.getInstance().pieces.length; ++j)
                        if (Player.getInstance().pieces[j] != null && isTargetItem(Player.getInstance().pieces[j]) && (Player.getInstance().pieces[j].level < bestUnit.level))
                            bestUnit = Player.getInstance().pieces[j];
                    break;
                }
            }
            // With no target piece left, only an in-game player gets a group pass one level below
            // the current one; the loop then ends either way.
            if (bestUnit == null) {
                if(Player.inGame) processUnitGroups(Player.currentLevel-1, true);
                return;
            }
            // The level checks below return after a single upgrade attempt; only the
            // material-feeding branch at the end can loop again.
            if (bestUnit.level == 0x0f) {
                if (((bestUnit.isEvenKind()) || (bestUnit.isCivilian())) && !bestUnit.isTypeOne())
                    tryUpgradeItems(bestUnit.level, 7);
                if (bestUnit.isTypeOne())
                    tryUpgradeItems(bestUnit.level, 8);
                return;
            }
            if ((bestUnit.level >= 11) && (bestUnit.level <= 14)) {
                tryUpgradeItems(bestUnit.level, 7);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().speedHigh-1) {
                tryUpgradeItems(bestUnit.level, BoardLayout.getInstance().sizeSmall);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().maxMp+1) {
                tryUpgradeItems(bestUnit.level, BoardLayout.getInstance().sizeSmall);
                return;
            }
            if (bestUnit.level == BoardLayout.getInstance().sizeMedium) {
                tryUpgradeItems(bestUnit.level, colorScheme);
                return;
            }
            int lowLevel;
            int highLevel;
            if (bestUnit.level == BoardLayout.getInstance().maxMp) {
                if (bestUnit.isTypeOne()) {
                    lowLevel = BoardLayout.getInstance().sizeSmall; highLevel = BoardLayout.getInstance().sizeMedium;
                } else {
                    lowLevel = BoardLayout.getInstance().maxHp-10; highLevel = BoardLayout.getInstance().sizeSmall;
                }
            } else if (bestUnit.level == BoardLayout.getInstance().sizeSmall){
                lowLevel = BoardLayout.getInstance().sizeTiny; highLevel = BoardLayout.getInstance().maxHp-10;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeTiny+1){
                lowLevel = BoardLayout.getInstance().sizeTiny; if (bestUnit.isEvenKind()) highLevel = BoardLayout.getInstance().maxHp-10; else highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeTiny){
                lowLevel = BoardLayout.getInstance().sizeLarge-10; highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().sizeLarge-10){
                lowLevel = BoardLayout.getInstance().speedLow; highLevel = BoardLayout.getInstance().sizeTiny;
            } else if (bestUnit.level == BoardLayout.getInstance().speedLow){
                if (bestUnit.isEvenKind()) lowLevel = 1; else lowLevel = BoardLayout.getInstance().cooldown;
                highLevel = BoardLayout.getInstance().sizeTiny;
            } else{
                lowLevel = BoardLayout.getInstance().cooldown; highLevel = BoardLayout.getInstance().sizeTiny;
            }
            // The thresholds and ranges below come from the target piece; baseValue is the divisor
            // of the progress percentage.
            ItemInfo obj = new ItemInfo(bestUnit);
            int cnt = obj.baseValue;
            int offset = obj.offset;
            int level = obj.level;

            int maxLevel = 0;
            for (int i = 0; i < Player.getInstance().slots.length; ++i) {
                if (Player.getInstance().slots[i] != null && (Player.getInstance().slots[i].type.category == 26)) {
                    if (Player.getInstance().slots[i].type.id >= lowLevel && Player.getInstance().slots[i].type.id <= highLevel)
                        maxLevel += World.typeCounts[Player.getInstance().slots[i].type.id];
                }
            }
            // The cnt > 0 test guards the division here and the one in the feeding loop, which is
            // only reached through this branch. Integer division happens before the float cast:
            // materials worth 7 with cnt 3 give 233, not 233.33.
            if (cnt > 0 && ((float)(maxLevel*100/cnt) >= level) && offset <= Player.getInstance().maxCount) {
                World.selectedId = bestUnit.gainAmount;
                autoCollect    = true;
                NetworkClient.getInstance().sendCommandByte(bestUnit.gainAmount);
                // Sending the target's id is expected to set selectedIndex, which was reset to -1
                // on entry. If the wait fails or the slot is empty, a half-made selection of the
                // same type is undone before stopping.
                Piece selItem;
                if (!CapabilityChecker.waitEp() || (selectedIndex < 0) || (selItem = Player.getInstance().slots[selectedIndex]) == null) {
                    if (selectedIndex >= 0) {
                        Piece oldItem = Player.getInstance().slots[selectedIndex];
                        selectedIndex = -1;
                        if (oldItem != null && oldItem.type.id == bestUnit.type.id) {
                            NetworkClient.getInstance().sendByteL(oldItem.gainAmount);
                            CapabilityChecker.waitEm();
                        }
                    }
                    return;
                }
                selectedIndex = -1;
                // In state A a tool is found first by id 37, then by 0x23. If neither is held, a
                // request is sent and only 0x23 is searched for again.
                if (GameState2.isStateA(GameState2.stateCode)) {
                    Piece tool = null;
                    for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                        if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 37)) { tool = Player.getInstance().slots[k]; break; }
                    }
                    if (tool == null) {
                        for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                            if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 0x23)) { tool = Player.getInstance().slots[k]; break; }
                        }
                    }
                    if (tool == null)  {
                        World.applyState(0x04, 0, 0);
                        NetworkClient.getInstance().sendByteTriple(0x09, 0x06, 0x01);
                        CapabilityChecker.waitEl();
                        Log.sleepMillis(100L);
                        for (int k = 0; k < Player.getInstance().slots.length; ++k) {
                            if (Player.getInstance().slots[k] != null && (Player.getInstance().slots[k].type.id == 0x23)) { tool = Player.getInstance().slots[k]; break; }
                        }
                    }
                    if (tool != null) {
                        NetworkClient.getInstance().sendByteR(tool.gainAmount, 0x05);
                        Display2.waitFor(2000L);
                    }
                }
                // Feeding only goes ahead in state C; any other state ends the run.
                if (!GameState2.isStateC(GameState2.stateCode)) {
                    return;
                }
                World.applyState(0x06, 0, 0);
                CapabilityChecker.waitEm();
                // The target's slot is cleared so the scan below cannot take the target itself as
                // material.
                World.dropTarget = selItem;
                Player.getInstance().slots[selItem.gainAmount] = null;
                // Materials are taken in slot order and removed from slots as they are picked,
                // until the percentage reaches the threshold. The break at the last index caps the
                // batch at 18 pieces; unused entries stay null.
                World.batch = new Piece[18];
                int batchCount = 0;
                maxLevel = 0;
                float fraction = 0.0F;
                for (int pieceIdx = 0; pieceIdx < Player.getInstance().slots.length; ++pieceIdx) {
                    Piece piece = Player.getInstance().slots[pieceIdx];
                    if (piece != null && (piece.type.category == 26)) {
                        if (piece.type.id >= lowLevel  && piece.type.id <= highLevel) {
                            World.selectedId = piece.gainAmount;
                            World.batch[batchCount] = piece;
                            Player.getInstance().slots[pieceIdx] = null;
                            maxLevel += World.typeCounts[piece.type.id];
                            if ((fraction = (float)(maxLevel * 100 / cnt)) >= level || batchCount >= World.batch.length-1) break;
                            ++batchCount;
                        }
                    }
                }
                // The request goes out only when the picked materials gave a nonzero percentage.
                if (fraction > 0.0F) {
                    Log.sleepMillis(1000L);
                    NetworkClient.getInstance().sendUnitSelectionFlag(World.dropTarget, World.batch, false);
                    if (CapabilityChecker.waitEp())
                        Log.sleepMillis(1000L);
                }
                if (World.hasPending())
                    World.currentScene().refresh();
                // Another round runs only if, after the refresh, the target's slot holds a piece
                // again; that piece is then selected and waited on.
                Piece nextItem = Player.getInstance().slots[selItem.gainAmount];
                if (nextItem == null) return;
                World.selectedId = nextItem.gainAmount;
                NetworkClient.getInstance().sendByteL(nextItem.gainAmount);
                if (!CapabilityChecker.waitEp()) return;
                Log.sleepMillis(1000L);
            } else {
                // Without enough material, or over maxCount, a group pass at the range's low level
                // runs instead, skipped when that level is not positive.
                if (lowLevel > 0) processUnitGroups(lowLevel, false);
                return;
            }
        }
    }

    /**
     * Each guard leaves without refreshing: not in game, active2 set, a loading, message or option
     * screen showing, waiting, no live player, rank 9 or lower, or one of states A, B or C.
     */
    private static void checkAutoRefresh() {
        if (!Player.inGame) {
            return;
        }
        if (active2) {
            return;
        }
        if (currentScreen instanceof LoadingView) {
            return;
        }
        if (currentScreen instanceof MessageView) {
            return;
        }
        if (currentScreen instanceof OptionView) {
            return;
        }
        if (isWaiting()) {
            return;
        }
        Player player;
        if ((player = Player.getInstance()) != null && player.hp > 0) {
            if (player.rank <= 9) {
                return;
            }
            if (!GameState2.isStateC(GameState2.stateCode) && !GameState2.isStateA(GameState2.stateCode) && !GameState2.isStateB(GameState2.stateCode)) {
                if (getQueueSize() > 5) {
                    return;
                }
                if (!canAutoRun()) {
                    return;
                }
                long now;
                // At most once a minute
                if ((now = System.currentTimeMillis()) - lastAutoTime < 60000L) {
                    return;
                }
                // The stamp is taken before the refresh, so a failed refresh still waits a full
                // minute.
                lastAutoTime = now;
                Connection.refresh();
                Connection.setActive(false);
            }
        }
    }

    // Formats hours and minutes as two-digit "HHhMMp"
    private static String formatTime(int hours, int minutes) {
        if (hours >= 0 && minutes >= 0) {
            return (hours < 10 ? "0" : "") + hours + "h" + (minutes < 10 ? "0" : "") + minutes + "p";
        }
        return invalidTimeText;
    }

    /**
     * Works through deadUnits from the head. Entries that are null, level 10 or higher, not in the
     * slot their gainAmount names, or without any free level-1 material are dropped. At most one
     * merge request goes out per call, at least 700 ms apart.
     */
    private static void processDeadUnits() {
        if (deadUnits.size() == 0) {
            return;
        }
        if (System.currentTimeMillis() - lastCheckTime < 700L) {
            return;
        }
        if (Player.getInstance() != null && Player.getInstance().slots != null) {
            if (!World.isBusy() && !Dialogs.main.visible && Dialogs.pending == null) {
                Piece[] slots = Player.getInstance().slots;
                while (0 < deadUnits.size()) {
                    Piece target;
                    if ((target = (Piece) deadUnits.elementAt(0)) != null && target.level < 10) {
                        if (target.gainAmount >= 0 && target.gainAmount < slots.length && slots[target.gainAmount] == target) {
                            int matches = 0;
                            for (int i = 0; i < slots.length; i++) {
                                Piece other;
                                if ((other = slots[i]) != null && other != target && (other.type.id == 652 || other.type.id == 653
                                        || other.type.id == 654 || other.type.id == 655) && other.level == 1 && !other.locked) {
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                deadUnits.removeElementAt(0);
                                continue;
                            }
                            // Up to 24 unlocked level-1 pieces of ids 652 to 655 are moved out of
                            // slots into the merge batch. The head entry stays queued and is
                            // looked at again on a later call.
                            World.currentScene().openPanel(46);
                            World.mergeTarget = target;
                            World.mergeBatch = new Piece[24];
                            int count = 0;
                            for (int i = 0; i < slots.length && count < 24; i++) {
                                Piece other;
                                if ((other = slots[i]) != null && other != target && other.level == 1 && !other.locked && (other.type.id == 652
                                        || other.type.id == 653 || other.type.id == 654 || other.type.id == 655)) {
                                    World.mergeBatch[count++] = other;
                                    slots[other.gainAmount] = null;
                                }
                            }
                            Log.sleepMillis(600L);
                            NetworkClient.getInstance().sendMergeRequest((byte) 1, null, World.mergeTarget, World.mergeBatch);
                            // The throttle stamp is set only when a request was sent, so dropping
                            // entries does not delay the next merge.
                            lastCheckTime = System.currentTimeMillis();
                            return;
                        }
                        deadUnits.removeElementAt(0);
                        continue;
                    }
                    deadUnits.removeElementAt(0);
                }
            }
        }
    }

    public static boolean isActive2() {
        return (running || loading);
    }

    /**
     * Delimiters are counted first to size the array, so n matches give n + 1 parts. For example
     * "a,,b" split on "," gives "a", "", "b"; text without the delimiter gives one part holding
     * all of it.
     */
    public static String[] split(String source, String delimiter) {
        int count = 0;
        int delimLength = delimiter.length();
        for (int pos = source.indexOf(delimiter, 0);
             pos != -1;
             pos = source.indexOf(delimiter, pos+delimLength))
            ++count;
        String[] parts = new String[count+1];
        int pos = source.indexOf(delimiter);
        int start = 0;
        int index;
        for (index = 0;
             pos != -1;
             pos = source.indexOf(delimiter, start = pos+delimLength))
            parts[index++] = source.substring(start, pos);
        parts[index] = source.substring(start, source.length());
        return parts;
    }

    /**
     * A negative entry marks a free cell, and a code already present is not added twice. When no
     * cell is free the array grows by 10, and the new cells are set to -1 so they count as free.
     */
    public static void addSeenCode(short code) {
        boolean found = false;
        for (int i = 0; i < blockedIds2.length; ++i) {
            if (blockedIds2[i] == code) found = true;
        }
        if (!found) {
            int freeIndex = -1;
            for (int i = 0; i < blockedIds2.length; ++i) {
                if ( blockedIds2[i] < 0) {
                    freeIndex = i;
                    break;
                }
            }
            if (freeIndex == -1) {
                freeIndex = blockedIds2.length;
                short[] oldArr = blockedIds2;
                blockedIds2 = new short[oldArr.length+10];
                System.arraycopy(oldArr, 0, blockedIds2, 0, oldArr.length);
                for (int i = oldArr.length; i < blockedIds2.length; ++i) {
                    blockedIds2[i] = -1;
                }
            }
            blockedIds2[freeIndex] = code;
        }
    }

    public static Piece findBlock(int id) {
        Piece[] slots = Player.getInstance().slots;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null && (slots[i].type.id == id)) {
                return slots[i];
            }
        }
        return null;
    }

    /**
     * Counts only category-18 pieces whose tier equals kind; empty slots are skipped.
     */
    private static int countItemsOfKind(int kind) {
        int count = 0;
        Player player = Player.getInstance();
        for (int i = 0; i < player.slots.length; ++i) {
            Piece item = player.slots[i];
            if (item != null && (item.type.category == 18) && item.type.tier == kind) {
                ++count;
            }
        }
        return count;
    }
}

/*
 * Hands inventory units to a named player through the trade window, one step per execute call.
 * Each call either walks toward the player or, once within 50 on both axes, sends a throttled
 * trade request; when World.tradeOpen is set it offers up to 12 eligible units, confirms, waits
 * for the window to close and empties the offered slots. A level of -1 means any non-active unit
 * and never reports to a parent. With a specific level under a RouteTask, results are written to
 * GameSettings fields that RouteTask reads to retry an item or give up.
 */
package app.game2;

/**
 * 采集任务。
 * Collect task.
 * 
 * 查找目标玩家，发起交易并提交背包中的物品。
 * Finds the target player, requests a trade and offers inventory items.
 * 
 * 功能：选择指定等级的物品，走向目标玩家，提交交易并等待交易窗口关闭。
 * Functionality: Selects items of a specific level, walks to the target player, submits the trade and waits for the trade window to close.
 */
public class CollectTask extends Task {
    private static String nameLabel;

    private static String levelLabel;

    private static String interruptedReason;

    private static String timeoutReason;

    private static String completedReason;

    private static String noTargetMessage;

    /**
     * Time the last trade finished; while it is 0 the cooldown test in execute passes.
     */
    private long cooldownEnd = 0;
    /**
     * Starts at 0, so the first trade request goes out at once; later requests are at least 500 ms
     * apart.
     */
    private long lastActionTime;
    private String target;
    /**
     * Item type id to offer, or -1 for any non-active unit.
     */
    private int level;

    static {
        initStrings();
    }

    // 构造函数
    public CollectTask(String target, int level) {
        init();
        this.target = target;
        this.level = level;
    }

    public CollectTask(String target) {
        init();
        this.target = target;
        this.level = -1;
    }


    /**
     * 记录本次采集步骤的最终结果。
     * Records the final result of this collect step.
     * 
     * @param reason 原因 / Reason
     * @param step 提交的物品数量 / Number of offered items
     * @param closeSession 是否关闭交易窗口 / Whether to close the trade window
     */
    private void finishStep(String reason, int step, boolean closeSession) {
        updateGameState(false, reason, step);
        if (closeSession && World.tradeOpen) {
            World.getInstance().closeTrade();
        }
        AutoPlayer.currentScreen = null;
    }

    /**
     * 只在存在父流程时更新运行时状态。
     * Updates runtime state only when a parent flow exists.
     * 
     * @param success 是否成功 / Whether successful
     * @param reason 原因 / Reason
     * @param step 提交的物品数量 / Number of offered items
     */
    private void updateGameState(boolean success, String reason, int step) {
        if (!isParentRoute()) {
            return;
        }
        GameSettings.pendingAction = level;
        GameSettings.pendingStep = step;
        if (success) {
            GameSettings.pendingCount = 0;
        } else {
            GameSettings.pendingCount++;
            if (GameSettings.loginState > 0) {
                GameSettings.loginState--;
            }
        }
    }

    @Override
    protected void execute() {
        final boolean hasParentRoute = isParentRoute();
        // Checked before the abort test; with a level, a stackable unit of quantity 5 counts as 5.
        final boolean hasItems = (level == -1) ? hasItems() : (countItemsAt(level) > 0);
        if (shouldAbort(Player.getInstance())) {
            complete(false);
            return;
        }
        if (hasItems) { // 检查是否有物品
            Unit[] itemsToTrade = new Unit[12]; // 交易物品数组 / Items to trade
            Player closestPlayer;
            if ((closestPlayer = Log.findByName(target)) != null){ // 查找目标玩家
                // Both axis distances must be at most 50; otherwise the player walks toward the
                // target on each tick.
                if (Math.abs(closestPlayer.posX - Player.getInstance().posX) <= 50
                        && Math.abs(closestPlayer.posY - Player.getInstance().posY) <= 50) { // 检查玩家是否在附近
                    if (System.currentTimeMillis() - lastActionTime >= 500 && (cooldownEnd == 0 || System.currentTimeMillis() - cooldownEnd >= 0)) {
                        NetworkClient.getInstance().sendIntCodeJ(closestPlayer.id);
                        lastActionTime = System.currentTimeMillis();
                    }
                } else {
                    Player.moveTo(closestPlayer.posX, closestPlayer.posY);
                }
            }
            // Proceeds only once World.tradeOpen is set; until then later execute calls keep
            // requesting.
            if (World.tradeOpen){
                // For level 5 with two stackable units of quantity 10, countItemsAt gives 20,
                // capped to 12, but selectItems finds only 2 matching slots, so actualCount is 2.
                int itemCount = (level == -1) ? countAllItems() : countItemsAt(level);
                if (itemCount >= 12) // 计算交易物品数量
                    itemCount = 12;
                World.getInstance().tradeAmount = 0;
                itemsToTrade = selectItems(itemCount, level); // 选择交易物品
                int actualCount = countItems(itemsToTrade);
                // Nothing to offer: returns without recording a result.
                if (actualCount <= 0) {
                    if (hasParentRoute) {
                        AutoPlayer.currentScreen = null;
                    }
                    return;
                }
                World.tradeItems = itemsToTrade;
                NetworkClient.getInstance().sendUnitList(0, World.tradeItems);
                World.getInstance().myTradeStage = 1;
                
                // 等待 300 毫秒，期间交易窗口关闭则中断
                {
                    // A window closing during this 300 ms pause counts as an interrupted step.
                    long switchStartTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - switchStartTime < 300) {
                        Log.sleepQuietly(100);
                        if (!World.tradeOpen) {
                            if (hasParentRoute) {
                                finishStep(interruptedReason, actualCount, false);
                            }
                            return;
                        }
                    }
                }
                
                NetworkClient.getInstance().sendSignal11();
                World.getInstance().myTradeStage = 1;
                
                if (!hasParentRoute) {
                    // 无父流程：清空已提交的槽位，并等待交易窗口关闭。
                    // Without a parent route: clears the offered slots and waits for the trade window to close.
                    for (int i = 0; i < 12; i++) {
                        if (itemsToTrade[i] != null) {
                            // Each offered unit's cost field is used as its inventory index, so
                            // those slots are emptied locally.
                            int idx = itemsToTrade[i].cost;
                            Player.getInstance().inventory[idx] = null;
                        }
                    }
                    while (World.tradeOpen) {
                        Log.sleepQuietly(200);
                    }
                    return;
                }

                // Under a parent route the wait is bounded at 15000 ms; on timeout the window is
                // closed and a failure recorded.
                long startTime = System.currentTimeMillis();
                // 带超时等待交易窗口关闭，超时则关闭交易窗口。
                // Waits for the trade window to close with a timeout and closes it on timeout.
                while (World.tradeOpen && System.currentTimeMillis() - startTime < 15000) {
                    Log.sleepQuietly(200);
                }

                if (World.tradeOpen) {
                    finishStep(timeoutReason, actualCount, true);
                    return;
                }

                // Slots are emptied only after the window closed within the timeout, and the step
                // is then recorded as a success.
                for (int i = 0; i < 12; i++) {
                    if (itemsToTrade[i] != null) {
                        int idx = itemsToTrade[i].cost;
                        Player.getInstance().inventory[idx] = null;
                    }
                }
                updateGameState(true, completedReason, actualCount);
                cooldownEnd = System.currentTimeMillis();
            }
        }
        else {
            // 没有物品时提示并退出当前界面。
            // When there is no item, reports it and leaves the current screen.
            AutoPlayer.sendChat(noTargetMessage);
            AutoPlayer.currentScreen = null;
        }
    }

    private int countItems(Unit[] items) {
        int c = 0;
        if (items == null) return 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                c++;
            }
        }
        return c;
    }

    /**
     * Walks the inventory in order, skips null and active units, and copies matching units (any
     * type when level is -1) to the front of a 12-slot array until maxItems runs out; the rest
     * stay null. Callers pass at most 12, keeping count inside the array.
     */
    public Unit[] selectItems(int maxItems, int level) {
        Unit[] inventory = Player.getInstance().inventory;
        Unit[] selected = new Unit[12];
        int count = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == null || inventory[i].active) {
                continue;
            }
            if (maxItems > 0 && (level == -1 || inventory[i].type.id == level)) {
                selected[count++] = inventory[i];
                maxItems--;
            }
        }
        return selected;
    }

    private boolean hasItems() {
        Unit[] inventory = Player.getInstance().inventory;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null && !inventory[i].active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds quantity for stackable units and 1 for others, so it returns an amount, not a slot
     * count.
     */
    private int countItemsAt(int level) {
        Unit[] inventory = Player.getInstance().inventory;
        int c = 0;
        for (int i = 0; i < inventory.length; i++) {
            Unit item = inventory[i];
            if (item == null || item.active || item.type.id != level) {
                continue;
            }
            if (item.type.stackable) {
                c += item.quantity;
            } else {
                c++;
            }
        }
        return c;
    }

    /**
     * True only when started by a RouteTask with a specific level; the one-argument constructor
     * never reports.
     */
    private boolean isParentRoute() {
        return parent instanceof RouteTask && level != -1;
    }

    /**
     * Counts slots, not stack quantities.
     */
    private int countAllItems() {
        Unit[] inventory = Player.getInstance().inventory;
        int c = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null && !inventory[i].active) {
                c++;
            }
        }
        return c;
    }


    @Override
    public String toString() {
        // With level 7 and target "x" the result is levelLabel followed by "7/x".
        if (level == -1) {
            return new StringBuilder(nameLabel).append(target).toString();
        }
        return new StringBuilder(levelLabel).append(level).append("/").append(target).toString();
    }

    /**
     * Each of the first length-2 bytes is XORed with (i*13)&0xFF and the key byte at (i*7+3)&0x0F,
     * then has the key byte at i&0x0F subtracted, modulo 256. A 16-bit checksum (times 31 plus
     * each byte) must equal the last two bytes read big-endian; a mismatch or UTF-8 failure yields
     * an empty string.
     */
    private static String decodeString(byte[] data) {
        int payloadLength = data.length - 2;
        byte[] result = new byte[payloadLength];
        byte[] key = {};
        int checksum = 0;
        for (int i = 0; i < payloadLength; i++) {
            int encoded = data[i] & 0xFF;
            int idxMask = (i * 13) & 0xFF;
            int keyIdx = (i * 7 + 3) & 0x0F;
            int keyVal = key[keyIdx] & 0xFF;
            int decoded = ((encoded ^ idxMask ^ keyVal) - (key[i & 0x0F] & 0xFF)) & 0xFF;
            result[i] = (byte) decoded;
        }
        for (int i = 0; i < payloadLength; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedChecksum = ((data[payloadLength] & 0xFF) << 8) | (data[payloadLength + 1] & 0xFF);
        if (checksum != storedChecksum) {
            return "";
        }
        try {
            return new String(result, 0, payloadLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs once from the static initializer, before any instance uses the labels.
     */
    private static void initStrings() {
        interruptedReason = decodeString(new byte[] {});
        timeoutReason = decodeString(new byte[] {});
        completedReason = decodeString(new byte[] {});
        noTargetMessage = decodeString(new byte[] {});
        nameLabel = decodeString(new byte[] { 52, 122, 112, 75, 88, -50, 82, -14, 93, -105, 125, -77, -29, 23, -69, 114, 125, -8, 116, -78, 24, -25, 91, -38, -4, -48, 17, -95, 71, -118, -114, 0, 10, -58, 27, 27, 113 });
        levelLabel = decodeString(new byte[] {});
    }
}

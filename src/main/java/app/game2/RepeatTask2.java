/*
 * Runs a loop at one map location, driven by state: 0 travels there, 1 completes a trade that
 * offers nothing, 2 handles inventory units and then returns to 1. Each execute call does one
 * step, and a trade cycle can block for about 22 seconds (10 s for the partner, a 2 s pause, 10 s
 * for the close). Leaving the location in state 1 or 2 sends it back to 0. The finished flag is
 * set when a counted cycle moves to state 2 and cleared when state 2 ends.
 */
package app.game2;

/**
 * 循环任务2。
 * Repeat task 2.
 * 
 * 在指定位置循环提交空交易并等待完成。
 * Repeatedly submits an empty trade at a specified location and waits for it to finish.
 * 
 * 功能：
 * Functionality:
 * - 导航到位置
 * - Navigates to the location.
 * - 提交空物品列表并等待交易完成
 * - Submits an empty item list and waits for the trade to finish.
 * - 按设置处理背包中符合条件的物品
 * - Processes matching inventory items when enabled in the settings.
 *
 */
public class RepeatTask2 extends Task {
    /** 循环次数统计。 / Cycle count statistics. */
    private static String cycleCountLabel;
    private static String cycleLabel;

    private final int locX;
    private final int locPlane;

    /**
     * Values other than 0, 1 and 2 make execute do nothing.
     */
    private int state = 0;
    private int cycleCount = 0;

    /** 任务完成标志。 / Task completion flag. */
    public volatile boolean finished = false;

    static {
        initStrings();
    }

    public RepeatTask2(int locX, int locPlane) {
        super.init();
        this.locX = locX;
        this.locPlane = locPlane;
        // Also copies the location into the inherited homeX and homePlane.
        homeX = locX;
        homePlane = locPlane;
    }

    /**
     * Same byte transform and 16-bit checksum test as the other decoders; a mismatch or decoding
     * failure returns an empty string.
     */
    private static String decodeString(byte[] data) {
        int payloadLength = data.length - 2;
        byte[] result = new byte[payloadLength];
        byte[] key = new byte[16];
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
     * 导航到起始位置。
     * Navigates to the start position.
     */
    private void navigateToStart() {
        // Stays in state 0, calling travelTo on each tick, until both coordinates match.
        if (MapLocation.currentX == locX && MapLocation.currentPlane == locPlane) {
            state = 1;
        } else {
            travelTo(locX, locPlane, -1, -1);
        }
    }

    private static void initStrings() {
        cycleCountLabel = decodeString(new byte[] {});
        cycleLabel = decodeString(new byte[] {});
    }

    /** 处理背包中符合条件的物品。 / Processes matching inventory items. */
    private void collectLoot() {
        if (MapLocation.currentX == locX && MapLocation.currentPlane == locPlane) {
            // A location that allows neither pickup nor loot goes straight back to the trade
            // cycle.
            if (!MapLocation.allowsPickup(MapLocation.currentX) && !MapLocation.allowsLoot(MapLocation.currentX)) {
                finished = false;
                state = 1;
                return;
            }

            // Moves toward the entity World.findEntity(5) returns when it is more than 22 away on
            // either axis, and retries next tick.
            if (World.findEntity(5) != null && ((Math.abs(World.findEntity(5).posX - Player.getInstance().posX) > 22) || (Math.abs(World.findEntity(5).posY - Player.getInstance().posY) > 22))) {
                Player.moveTo(World.findEntity(5).posX, World.findEntity(5).posY);
                return;
            }

            World.getInstance().setMode(4);
            // With no free slots nothing is sent; an empty id list matches every non-null unit,
            // otherwise only units whose type id is listed, each sent by its cost field 10 ms
            // apart.
            int[] recentIds = GameSettings.loadRecentIds();
            if (AutoPlayer.countFreeSlots() > 0) {
                Unit[] inventory = Player.getInstance().inventory;
                for (int i = 0; i < inventory.length; i++) {
                    Unit item = inventory[i];
                    if (item != null && (recentIds.length == 0 || contains(item.type.id, recentIds))) {
                        NetworkClient.getInstance().sendByteCodeH(item.cost);
                        Log.sleepQuietly(10);
                    }
                }
            }
            Log.sleepQuietly(1000);
            finished = false;
            state = 1;
            return;
        }
        finished = false;
        state = 0;
    }

    /**
     * 运行循环周期。
     * 发送空物品列表并确认，等待交易完成。
     * Runs a cycle: sends an empty item list, confirms it and waits for the trade to finish.
     */
    private void runCycle() {
        if (MapLocation.currentX == locX && MapLocation.currentPlane == locPlane) {
            // Waits for a later tick until a trade window is open.
            if (!World.tradeOpen) {
                return;
            }
            World.getInstance().tradeAmount = 0;
            Unit[] emptyItems = new Unit[12];
            World.tradeItems = emptyItems;
            NetworkClient.getInstance().sendUnitList(0, World.tradeItems);
            World.getInstance().myTradeStage = 1;
            long startTime = System.currentTimeMillis();
            // Abandons the cycle, still in state 1, if the window closes or 10 s pass before the
            // partner's stage reaches 1.
            while (World.getInstance().partnerTradeStage != 1) {
                Log.sleepQuietly(100);
                if (!World.tradeOpen) {
                    return;
                }
                if (System.currentTimeMillis() - startTime > 10000) {
                    return;
                }
            }
            long waitStartTime = System.currentTimeMillis();
            // A close during this 2 s hold abandons the cycle uncounted.
            while ((System.currentTimeMillis() - waitStartTime) < 2000) {
                Log.sleepQuietly(100);
                if (!World.tradeOpen) {
                    return;
                }
            }
            NetworkClient.getInstance().sendSignal11();
            World.getInstance().myTradeStage = 2;
            long completeStartTime = System.currentTimeMillis();
            while (World.tradeOpen) {
                Log.sleepQuietly(100);
                if (System.currentTimeMillis() - completeStartTime > 10000) {
                    break;
                }
            }
            // Still open after the 10 s wait: not counted, and the cycle repeats next tick.
            if (World.tradeOpen) {
                return;
            }
            cycleCount++;
            // Count 3 gives cycleCountLabel followed by "3)".
            AutoPlayer.sendChat(new StringBuilder(cycleCountLabel).append(cycleCount).append(")").toString());
            // Only with this setting does the task move on to state 2.
            if (GameSettings.musicEnabled) {
                finished = true;
                state = 2;
            }
            return;
        }
        state = 0;
    }

    @Override
    protected void execute() {
        if (shouldAbort(Player.getInstance())) {
            complete(false);
            return;
        }
        switch (state) {
            case 0:
                navigateToStart();
                break;
            case 1:
                runCycle();
                break;
            case 2:
                collectLoot();
                break;
        }
    }

    /**
     * Linear scan; an empty array gives false.
     */
    private static boolean contains(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return cycleLabel;
    }
}

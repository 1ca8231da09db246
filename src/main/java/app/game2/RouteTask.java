/*
 * Drives a run that travels to a location, picks up listed items, walks to a named player and
 * hands each listed item over through CollectTask. The step and its counters are kept in static
 * GameSettings fields, not in the instance: lastSelectedIndex is the step, loginState the index
 * into itemIds, loadState the count of wait ticks and lastUpdateTime the start of the wait. Each
 * execute call does one step or pushes one child task, and CollectTask writes its results back
 * into the same fields. finish resets them and restores GameSettings.parentSession.
 */
package app.game2;

/**
 * 路线任务。
 * Route task.
 * 
 * 在地图之间导航并收集物品。
 * Navigates between maps and collects items.
 * 
 * 用途：在地图之间导航并收集物品。
 * Purpose: Navigates between maps and collects items.
 * 功能：导航到起始位置，拾取物品，到达目标位置，生成 CollectTask 执行。
 * Functionality: Navigates to start location, picks up items, reaches target location, spawns CollectTask to execute.
 *
 */
public class RouteTask extends Task {
    private static String missingTargetMessage;
    private static String waitingMessage;
    private static String waitingSuffix;
    private static String timeoutMessagePrefix;
    private static String timeoutMessageSuffix;
    private static String giveUpMessage;
    private static String failMessage;
    private static String routeLabel;

    private final int locX;
    private final int locPlane;
    private final String targetName;
    private final int[] itemIds;

    static {
        initStrings();
    }
    
    
    /** 构造函数。 / Constructor. */
    public RouteTask(int locX, int locPlane, String targetName, int[] itemIds) {
        init();
        this.locX = locX;
        this.locPlane = locPlane;
        this.targetName = targetName;
        // A null list becomes an empty array, so later steps need no null checks.
        this.itemIds = itemIds == null ? new int[0] : itemIds;
        // A negative step means no run is active, so shared state is reset; a RouteTask built
        // during a run continues at the stored step.
        if (GameSettings.lastSelectedIndex < 0) {
            GameSettings.lastSelectedIndex = 0;
            GameSettings.loginState = 0;
            GameSettings.lastUpdateTime = System.currentTimeMillis();
            GameSettings.loadState = 0;
            GameSettings.resetPending();
        }
    }
    
    /**
     * 导航到起始位置。
     * Navigates to the start location.
     */
    private void navigateToStart() {
        if (MapLocation.currentX == locX && MapLocation.currentPlane == locPlane) {
            // Arrived: the pick-up step starts with item index 0.
            GameSettings.lastSelectedIndex = 1;
            GameSettings.loginState = 0;
        } else {
            travelTo(locX, locPlane, -1, -1);
        }
    }
    
    
    @Override
    public String toString() {
        return routeLabel;
    }
    
    /** 执行路线任务状态机的当前步骤。 / Runs the current step of the route task state machine. */
    @Override
    protected void execute() {
        if (shouldAbort(Player.getInstance())) {
            complete(false);
            return;
        }
        // Steps 0 to 3; 4, -1 and any other value run finish.
        switch (GameSettings.lastSelectedIndex) {
            case 0:
                navigateToStart();
                break;
            case 1:
                pickUpItems();
                break;
            case 2:
                walkToTarget();
                break;
            case 3:
                spawnCollectTasks();
                break;
            default:
                finish();
                break;
        }
    }
    
    /** 走向目标。 / Walks to the target. */
    private void walkToTarget() {
        // loadState 0 marks the first wait tick, so the timeout clock starts then and is not
        // restarted while the target stays missing.
        if (GameSettings.loadState == 0) {
            GameSettings.lastUpdateTime = System.currentTimeMillis();
        }
        if (targetName == null || targetName.trim().length() == 0) {
            AutoPlayer.sendChat(missingTargetMessage);
            GameSettings.lastSelectedIndex = 4;
            return;
        }
        Player targetPlayer;
        if ((targetPlayer = Log.findByName(targetName)) != null) {
            // Within 50 on both axes, moves to the collect step with the item index at 0.
            if (Math.abs(targetPlayer.posX - Player.getInstance().posX) <= 50 && Math.abs(targetPlayer.posY - Player.getInstance().posY) <= 50) {
                GameSettings.lastSelectedIndex = 3;
                GameSettings.loginState = 0;
                return;
            }
            Player.moveTo(targetPlayer.posX, targetPlayer.posY);
            Log.sleepQuietly(300);
            return;
        }
        // The pre-increment sends the waiting message on ticks 1, 11, 21 and so on, roughly every
        // 20 s given the 2 s sleep.
        if (++GameSettings.loadState % 10 == 1) {
            AutoPlayer.sendChat(new StringBuilder(waitingMessage).append(targetName).append(waitingSuffix).toString());
        }
        // Ends the run after 120000 ms without finding the target.
        if (System.currentTimeMillis() - GameSettings.lastUpdateTime > 120000) {
            AutoPlayer.sendChat(new StringBuilder(timeoutMessagePrefix).append(targetName).append(timeoutMessageSuffix).toString());
            GameSettings.lastSelectedIndex = 4;
            return;
        }
        Log.sleepQuietly(2000);
    }
    
    /** 拾取物品。 / Picks up items. */
    private void pickUpItems() {
        // Skipped when there are no item ids or the location allows neither pickup nor loot.
        if (itemIds.length == 0) {
            GameSettings.lastSelectedIndex = 2;
            return;
        }
        if (!MapLocation.allowsPickup(MapLocation.currentX) && !MapLocation.allowsLoot(MapLocation.currentX)) {
            GameSettings.lastSelectedIndex = 2;
            return;
        }
        // Pushes one ItemPickupTask per call and advances loginState first, so the next call takes
        // the next id; after the last id the step moves to 2 with the index reset.
        if (GameSettings.loginState < itemIds.length) {
            int itemId = itemIds[GameSettings.loginState];
            int index = GameSettings.loginState;
            GameSettings.loginState +=1;
            AutoPlayer.pushScreen(new ItemPickupTask(itemId));
            return;
        }
        GameSettings.lastSelectedIndex = 2;
        GameSettings.loginState = 0;
    }
    
    /** 执行采集任务。 / Spawns collect tasks. */
    private void spawnCollectTasks() {
        // pendingCount counts CollectTask failures since the last success: with ids {a, b}, a
        // fails, loginState steps back to 0, a is pushed again and fails, and the run ends here.
        if (GameSettings.pendingCount >= 2) {
            GameSettings.lastSelectedIndex = 4;
            finish();
            return;
        }
        // Ids for which hasSpriteWithId is false are skipped; the first match gets a CollectTask
        // and the index stays past it, so the next call continues with the following id.
        while (GameSettings.loginState < itemIds.length) {
            int itemId = itemIds[GameSettings.loginState];
            int index = GameSettings.loginState;
            GameSettings.loginState +=1;
            if (AutoPlayer.hasSpriteWithId(itemId)) {
                AutoPlayer.pushScreen(new CollectTask(targetName, itemId));
                return;
            }
        }
        GameSettings.lastSelectedIndex = 4;
    }
    
    /** 完成路线任务。 / Finishes the route task. */
    private void finish() {
        // The give-up message only after two straight failures; failMessage otherwise.
        if (GameSettings.pendingCount >= 2) {
            AutoPlayer.sendChat(giveUpMessage);
        } else {
            AutoPlayer.sendChat(failMessage);
        }
        // -1 makes the next RouteTask constructor reset the shared state.
        GameSettings.lastSelectedIndex = -1;
        GameSettings.loginState = 0;
        GameSettings.loadState = 0;
        GameSettings.resetPending();
        // Returns control to a stored parent session if there is one, clearing it so it is used
        // once.
        Task session = GameSettings.parentSession;
        GameSettings.parentSession = null;
        if (session != null) {
            AutoPlayer.currentScreen = session;
        } else {
            AutoPlayer.currentScreen = null;
        }
    }
    
    /**
     * Same transform and checksum test as CollectTask.decodeString.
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

    private static void initStrings() {
        missingTargetMessage = decodeString(new byte[] {});
        waitingMessage = decodeString(new byte[] { 36, 0, -64, 54, 108, -9, 38, -92, 7, -46, 80, -83, 64, 116, -9, 112, -98, -63, -35, -76, -120 });
        waitingSuffix = decodeString(new byte[] {});
        timeoutMessagePrefix = decodeString(new byte[] { 42, 29, -111, 115, -102, -9, -41, -37, -114, 70, 92, 24, 49, 11, 54, -8, 27, -56, -107, -9, 0, -80, 118, -83, -116, -103, 79, -77, -91, 92, 106, -42, 42, 118, 2, -119, 122, 53, 51 });
        timeoutMessageSuffix = decodeString(new byte[] {});
        giveUpMessage = decodeString(new byte[] {});
        failMessage = decodeString(new byte[] {});
        routeLabel = decodeString(new byte[] { 42, 29, -111, 115, -102, -9, -41, -37, -92, -86, 124, -20, 9, 25, 120, 0 });
    }
}

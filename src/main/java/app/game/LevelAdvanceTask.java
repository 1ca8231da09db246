package app.game;

public class LevelAdvanceTask extends AutoPlayer2 {
    private int[] stageX;
    private int[] stageY;
    private int[] targetY;
    private int[] targetX;
    private static String taskName;
    private static int stageIndex;
    private static int bestScore;
    private static String stopMessage;

    static {
        initStrings();
        stageIndex = 0;
    }

    public LevelAdvanceTask() {
        stageX = new int[]{535, 760};
        stageY = new int[]{528, 504};
        targetY = new int[]{528, 480};
        targetX = new int[]{503, 745};
    }

    @Override
    protected void runStrategy() {
        if (AutoPlayer2.canAct()) {
            collectLoot(true);
            return;
        }
        if (targetSlot == GameState.STATE_ACTIVE) {
            if (Player.getCounter(347) >= 99) {
                AutoPlayer.sendMessage(stopMessage);
                AutoPlayer.currentScreen = null;
                return;
            }
            if (Player.getInstance().posX != stageX[stageIndex] || Player.getInstance().posY != stageY[stageIndex]) {
                Player.moveTo(stageX[stageIndex], stageY[stageIndex]);
                return;
            }
            // Player stands at the current stage position
            selectMatchingItems();
            if (Player.getCounter(347) > bestScore) {
                // Counter went up: advance to the next stage
                bestScore = Player.getCounter(347);
                stageIndex++;
                if (stageIndex >= stageX.length) {
                    // Array end
                    stageIndex = 0;
                    currentSlot++;
                    if (currentSlot > 29) {
                        currentSlot = 0;
                    }
                    moveToSpot(currentSlot);
                    return;
                }
            }
        } else {
            onClick(42, -1, -1, -1);
        }
    }

    @Override
    public String toString() {
        return taskName;
    }

    void selectMatchingItems() {
        for (int i = 0; i < World.movements.size(); i++) {
            Movement m;
            if ((m = (Movement) World.movements.elementAt(i)) == null || m.isDone){
                continue;
            }
            else {
                if (m.type.id == 347 && m.endX == targetX[stageIndex] && m.endY == targetY[stageIndex]){
                    Player.getInstance().targetMovement = m;
                    ServerRequests.getInstance().sendShortW(m.entityId);
                }
            }
        }
    }

    public void run() {
        super.reset();
        targetSlot = 42;
        currentSlot = 0;
        bestScore = Player.getCounter(347);
    }

    private static String decodeString(byte[] src) {
        int len = src.length - 2;
        byte[] key = new byte[]{};
        if (src.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[len];
        int i = 0;
        for (; i < len; i++) {
            int b = src[i] & 0xff;
            b ^= (i * 13) & 0xff;
            b ^= key[(i * 7 + 3) & 0x0f] & 0xff;
            buf[i] = (byte) ((b - (key[i & 0x0f] & 0xff)) & 0xff);
        }
        int chk2 = 0;
        for (i = 0; i < len; i++) {
            chk2 = (chk2 * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        int stored = ((src[len] & 0xff) << 8) | (src[len + 1] & 0xff);
        if (chk2 == stored) {
            try {
                return new String(buf, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private static void initStrings() {
        stopMessage = decodeString(new byte[]{});
        taskName = decodeString(new byte[]{});
    }
}

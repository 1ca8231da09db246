package unnamed;

public class ItemQuestStep extends BotBase {
    private static String stepMessage;
    private int[] stageX = new int[]{535, 760};
    private int[] stageY = new int[]{528, 504};
    private int[] itemX = new int[]{503, 745};
    private int[] itemY;
    private static int stageIndex;
    private static int lastCount;
    private static String stepName;

    static {
        initStrings();
        stageIndex = 0;
    }

    public ItemQuestStep() {
        this.itemY = new int[]{528, 480};
    }

    @Override
    protected void tick() {
        if (isSelfDead()) {
            processWaitState(true);
        } else if (skillIndex == AnimClock.targetPage) {
            if (Player.countItem(347) >= 99) {
                AutoPlayer.sendChatMessage(stepMessage);
                AutoPlayer.currentScreen = null;
            } else {
                if (Player.getInstance().posX != this.stageX[stageIndex]
                        || Player.getInstance().posY != this.stageY[stageIndex]) {
                    Player.walkTo(this.stageX[stageIndex],
                            this.stageY[stageIndex]);
                    return;
                }

                this.selectItem();
                if (Player.countItem(347) > lastCount) {
                    lastCount = Player.countItem(347);
                    ++stageIndex;
                    if (stageIndex >= this.stageX.length) {
                        stageIndex = 0;
                        ++targetIndex;
                        if (targetIndex > 29) {
                            targetIndex = 0;
                        }
                        goToPageById(targetIndex);
                    }
                }

            }
        } else {
            onCommand(42, -1, -1, -1);
        }
    }

    @Override
    public String toString() {
        return stepName;
    }

    void selectItem() {
        for (int i = 0; i < GameState.objects.size(); ++i) {
            Tween obj;
            if ((obj = (Tween) GameState.objects.elementAt(i)) != null && !obj.finished && obj.def.id == 347) {
                if (obj.endX == this.itemX[stageIndex] && obj.endY == this.itemY[stageIndex]) {
                    Player.getInstance().targetObject = obj;
                    ServerRequests.getInstance().sendShortW(obj.speedX);

                }
            }
        }

    }

    public void run() {
        super.resetState();
        skillIndex = 42;
        targetIndex = 0;
        lastCount = Player.countItem(347);
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};

        int i;
        for (i = 0; i < len; ++i) {
            out[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        i = 0;

        int h;
        for (h = 0; h < len; ++h) {
            i = i * 31 + (out[h] & 255) & '\uffff';
        }

        h = (data[len] & 255) << 8 | data[len + 1] & 255;
        if (i != h) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    private static void initStrings() {
        stepMessage = decodeString(new byte[]{});
        stepName = decodeString(new byte[]{});
    }
}

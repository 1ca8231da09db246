package unnamed;

public class CollectStep extends BotBase {
    private static String stepMessage;
    private static int lastCount;
    private static String stepName;
    private static boolean triggerPending;

    static {
        initStrings();
    }

    @Override
    protected void tick() {
        if (isSelfDead()) {
            processWaitState(true);
        } else if (skillIndex == AnimClock.targetPage) {
            if (Player.countItem(220) >= 150) {
                AutoPlayer.sendChatMessage(stepMessage);
                AutoPlayer.currentScreen = null;
            } else if (Player.getInstance().posX == 365
                    && Player.getInstance().posY == 335) {
                if (triggerPending) {
                    ServerRequests.getInstance().sendByteL(Player.findItem(219).itemId);
                    SessionManager.sleepMillis(1000L);
                    triggerPending = false;
                }

                if (Player.countItem(220) > lastCount) {
                    lastCount = Player.countItem(220);
                    triggerPending = true;
                }

            } else {
                Player.walkTo(365, 335);
            }
        } else {
            onCommand(24, -1, -1, -1);
        }
    }

    public void run() {
        super.resetState();
        skillIndex = 24;
        targetIndex = 0;
        lastCount = Player.countItem(220);
        triggerPending = true;
    }

    @Override
    public String toString() {
        return stepName;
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

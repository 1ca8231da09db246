package app.game;

public class ItemCheckTask extends AutoPlayer2 {
    private static String stopMessage;
    private static String taskName;

    static {
        initStrings();
    }

    @Override
    protected void runStrategy() {
        if (Player.getInstance().health <= 0) {
            collectLoot(true);
            return;
        }
        if (Player.getInstance().findItemIndex(267) == -1) {
            if (Player.getInstance().findItemIndex(266) == -1) {
                World.spawn(20,0,0);
                ServerRequests.getInstance().sendThreeBytes(20, 0, 0);
                StateManager.sleepMillis(1000);
                return;
            } else {
                Player.moveTo(World.findEntity(20).posX, World.findEntity(20).posY+168);
                StateManager.sleepMillis(500);
                ServerRequests.getInstance().sendByteL(Player.getItem(266).gainAmount);
                StateManager.sleepMillis(2500);
                return;
            }
        } else {
            AutoPlayer.sendMessage(stopMessage);
            AutoPlayer.currentScreen = null;
            return;
        }
    }

    @Override
    public String toString() {
        return taskName;
    }

    private static void initStrings() {
        stopMessage = decodeString(new byte[]{});
        taskName = decodeString(new byte[]{});
    }

    public final void reload() {
        super.reset();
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
}

package app.game2;

/**
 * 物品使用任务。
 * <p>
 * 对物品栏中指定 ID 的物品逐一发送请求；itemId 为 -1 时处理所有物品。
 * 离编号为 5 的对象过远时先传送到它的位置。
 */
public class ItemUseTask extends Task {
    private int itemId;
    private static String label;

    public ItemUseTask(int itemId) {
        this.reset();
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return label;
    }

    static {
        initStrings();
    }

    private static String decodeText(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int k1 = (int) encoded[i] & 0xFF;
            int k2 = (i * 13) & 0xFF;
            int k3 = (int) key[(i * 7 + 3) & 0xF] & 0xFF;
            int k4 = (int) key[i & 0xF] & 0xFF;
            decoded[i] = (byte)((k1 ^ k2 ^ k3) - k4 & 0xFF);
        }

        int expected = ((int) encoded[len] & 0xFF) << 8;
        expected |= (int) encoded[len + 1] & 0xFF;

        int check = 0;
        for (int i = 0; i < len; i++) {
            int b = (int) decoded[i] & 0xFF;
            check = (check * 31 + b) & 0xFFFF;
        }

        if (check != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initStrings() {
        byte[] encoded = {
            (byte)159, (byte)121, (byte)108, (byte)163, (byte)136, (byte)87, (byte)226, (byte)227, (byte)192, (byte)173, (byte)241, (byte)0, (byte)247
        };
        label = decodeText(encoded);
    }

    @Override
    protected void tick() {
        if (Task.isPlayerGone(Player.getInstance())) {
            Task.finish(false);
            return;
        }
        if (World.findObject(5) != null
                && (Math.abs(World.findObject(5).x - Player.getInstance().x) > 22
                || Math.abs(World.findObject(5).y - Player.getInstance().y) > 22)) {
            Player.teleport(World.findObject(5).x, World.findObject(5).y);
        }
        World.getPanel().setMode(4);
        int freeSlots = AutoPlayer.countFreeSlots();
        if (freeSlots > 0) {
            for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                Unit item = Player.getInstance().inventory[i];
                if (this.itemId == -1) {
                    if (item != null) {
                        MessageSender.getInstance().sendByteCodeH(item.cost);
                        GameManager.sleepQuietly(10L);
                    }
                } else if (item != null && item.type.code == this.itemId){
                    MessageSender.getInstance().sendByteCodeH(item.cost);
                    GameManager.sleepQuietly(10L);
                }
            }
        }
        GameManager.sleepQuietly(1000L);
        AutoPlayer.currentScreen = null;
    }
}

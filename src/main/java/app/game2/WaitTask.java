package app.game2;

/**
 * 等待任务。
 * <p>
 * 在记录的地图和场景上等待；若 travelLocked 且已离开该位置，则导航回去。
 */
public class WaitTask extends Task {
    public int mode;
    private static String prefix;
    private static String onText;
    private static String offText;

    public WaitTask() {
    }

    public void start(int mode) {
        super.reset();
        this.map = GameState2.currentMap;
        this.stage = GameState2.currentStage;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return new StringBuilder(prefix).append(this.mode == 1 ? onText : offText).append(")").toString();
    }

    static {
        initStrings();
    }

    @Override
    protected void tick() {
        if (Task.isPlayerGone(Player.getInstance())) {
            Task.finish(true);
        } else {
            if (Player.travelLocked && (GameState2.currentMap != this.map || GameState2.currentStage != this.stage)) {
                this.navigateTo(this.map, this.stage, -1, -1);
            } else {
                this.waitTicks(this.mode);
            }
        }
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
        byte[] encPrefix = {(byte)179, (byte)56, (byte)67, (byte)242, (byte)0, (byte)164, (byte)216, (byte)165, (byte)38, (byte)46, (byte)40, (byte)54, (byte)46, (byte)4, (byte)126, (byte)166, (byte)3, (byte)46, (byte)218, (byte)36, (byte)40, (byte)117, (byte)213};

        byte[] encOn = {};

        byte[] encOff = {};

        prefix = decodeText(encPrefix);
        onText = decodeText(encOn);
        offText = decodeText(encOff);
    }
}

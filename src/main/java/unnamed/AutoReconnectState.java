package unnamed;

public final class AutoReconnectState extends BotBase {

    private static String label;

    private static boolean inWait;
    private long lastActionTime = 0;
    private static boolean inRetry;

    private static void initLabel() {
        byte[] d = new byte[]{};
        label = decodeString(d);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] raw) {
        int contentLen = raw.length - 2;
        byte[] content = new byte[contentLen];
        byte[] k = new byte[]{};
        for (int i = 0; i < contentLen; ++i) {
            content[i] = (byte) ((((raw[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < contentLen; ++i) {
            chk = (chk * 31 + (content[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((raw[contentLen] & 0xFF) << 8) | (raw[contentLen + 1] & 0xFF);
        if (chk != expected) {
            return "";
        }
        try {
            return new String(content, 0, contentLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected final void tick() {
        if (isSelfDead()) {
            if (!(AnimClock.state == 111)) {
                processWaitState(true);
                return;
            }
            if (SettingsForm3.optionEnabled) {
                final boolean wasReady = this.ready;
            }
            return;
        }

        if (!inWait && !inRetry) {
            if (AnimClock.state == 110) {
                inWait = true;
                inRetry = false;
                this.stateStartTime = System.currentTimeMillis();
                return;
            }

            if (AnimClock.state == SettingsForm3.sizeValue && AnimClock.count == SettingsForm3.countLimit) {
                if (!waitDone) {
                    GameState.apply(5, 1, 0);
                    if (WaitGate.waitFiveSeconds()) {
                        this.waitDone = true;
                        SessionManager.sleepMillis(1000L);
                    }
                }
                if (retryCount <= 0) {
                    return;
                }
                ServerRequests.getInstance().sendIntR(retryCount);
                this.retryCount = -1;
                return;
            }
            if (AnimClock.state == 111 || AnimClock.state == 129 || AnimClock.state == 149) {
                SessionManager.sleepMillis(1000L);
                moveToSafeSpot();
                return;
            }
            onCommand(SettingsForm3.sizeValue, SettingsForm3.countLimit, -1, -1);
            return;
        }

        if (inWait && !inRetry) {
            if (AnimClock.state == 111) {
                inWait = true;
                inRetry = true;
                return;
            }
            if (AnimClock.state == 110) {
                final Player slot = GameState.getPlayer(0);
                if (slot == null) {
                    SessionManager.sleepMillis(1000L);
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }

                if (Player.getInstance().tileX == slot.tileX && Player.getInstance().tileY == slot.tileY) {
                    if (System.currentTimeMillis() - lastActionTime < 2000L) return;

                    ServerRequests.getInstance().sendShortStringB((short) 3, String.valueOf(SettingsForm3.delayMillis));
                    GameView.clearKeyHeld();
                    SessionManager.sleepMillis(3000L);
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }

                if (slot != null) {
                    Player.teleport(slot.tileX, slot.tileY);
                }
                SessionManager.sleepMillis(1000L);
                this.lastActionTime = System.currentTimeMillis();
                return;
            }

            if (System.currentTimeMillis() - stateStartTime > 30000L) {
                inWait = false;
                inRetry = false;
            }
            return;
        }

        if (inWait && inRetry && AnimClock.state != 111) {
            inWait = false;
            inRetry = false;
            SessionManager.sleepMillis(1000L);
        }
    }

    @Override
    public final void resetState() {
        super.resetState();
        inWait = false;
        inRetry = false;
        retryCount = -1;
        ready = false;
        waitDone = false;
    }

    @Override
    public final String toString() {
        return label;
    }

    public int retryCount;
    public boolean ready;
    private boolean waitDone;

    private long stateStartTime;

    static {
        initLabel();
        inWait = false;
        inRetry = false;
    }
}

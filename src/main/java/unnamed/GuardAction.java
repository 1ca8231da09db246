/*
 * A bot behaviour bound to a target type and a mode, which isFiltered sets together with the
 * current map and zone. Each tick handles death and recovery first, then walks back if the player
 * has left that map or zone. When at most five inventory slots are empty, it sends a request for
 * each unprocessed message whose id is in AutoPlayer.knownIds. Otherwise it acts by mode, as long
 * as the player is at targetIndex2. If the player is not there, it posts errorMessage to chat and
 * clears AutoPlayer.currentScreen.
 */
package unnamed;

public class GuardAction extends BotBase {
    /**
     * Static, so every instance shares it. It is read by findWeakestPlayer and by the mode-0
     * attack, but it is not assigned in this class.
     */
    public static int targetId;
    private static String title;
    private int targetIndex2;
    private static String errorMessage;
    private int mode;

    static {
        initStrings();
        new SyncVector();

    }

    /**
     * Returns true at the first non-null, unprocessed message whose def id equals a positive entry
     * of knownIds. Zero and negative entries never match.
     */
    boolean hasUnitNearby() {
        Player player = Player.getInstance();

        for(int i = 0; i < player.messages.length; ++i) {
            Message message = player.messages[i];

            for(int j = 0; j < AutoPlayer.knownIds.length; ++j) {
                if (message != null && AutoPlayer.knownIds[j] > 0 && message.def.id == AutoPlayer.knownIds[j] && !message.processed) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resets the base state, then records the target type, the mode and the current map and zone.
     * tick compares against that map and zone to decide whether to move back.
     */
    public void isFiltered(int targetIndex2, int mode) {
        super.resetState();
        this.targetIndex2 = targetIndex2;
        this.skillIndex = GameState2.currentMap;
        this.targetIndex = GameState2.currentZone;
        this.mode = mode;
    }

    private static void initStrings() {
        errorMessage = decodeText(new byte[]{});
        title = decodeText(new byte[]{});
    }

    /**
     * Uses the same match as hasUnitNearby but sends every match instead of stopping at the first.
     * A message that matches two knownIds entries is sent twice. Each send is followed by a 50 ms
     * pause, and the processed flag is not changed here.
     */
    void notifyTargets() {
        Player player = Player.getInstance();

        for(int i = 0; i < player.messages.length; ++i) {
            Message message = player.messages[i];

            for(int j = 0; j < AutoPlayer.knownIds.length; ++j) {
                if (message != null && AutoPlayer.knownIds[j] > 0 && message.def.id == AutoPlayer.knownIds[j] && !message.processed) {
                    ServerRequests.getInstance().sendByteE(message.slotF);
                    SessionManager.sleepMillis(50L);
                }
            }
        }

    }

    @Override
    protected void tick() {
        if (isDead(Player.getInstance())) {
            if (Player.autoRevive) {
                this.processWaitState(false);
            }
        } else if (Player.getInstance().needsRecovery && Player.autoRecover) {
            useQuickSlot();

        } else {
            if (this.skillIndex == GameState2.currentMap && this.targetIndex == GameState2.currentZone) {
                // Having five or fewer empty slots takes the nearly-full branch. A 200 ms pause
                // follows a round of sends.
                if (AutoPlayer.countEmptySlots() <= 5) {
                    if (this.hasUnitNearby()) {
                        this.notifyTargets();

                        SessionManager.sleepMillis(200L);
                    }

                } else {
                    // Modes 0 and 1 are tested separately. Any other mode value does nothing in
                    // this branch.
                    if (this.mode == 0) {
                        if (AutoPlayer.isPlayerAt(this.targetIndex2)) {
                            // If no matching active army is found, the bubble request is sent and
                            // the tick waits 300 ms. Otherwise the bot attacks targetId.
                            if (findWeakestPlayer() == null) {
                                ServerRequests.getInstance().sendByteL(AutoPlayer.findBubbleByType(this.targetIndex2).slotF);


                                SessionManager.sleepMillis(300L);
                            } else {
                                chooseAttack(targetId, this.isThreatened(Player.threatRange, Player.threatLevel, Player.threatMode));
                            }
                        } else {
                            AutoPlayer.sendChatMessage(errorMessage);
                            AutoPlayer.currentScreen = null;

                        }
                    }

                    if (this.mode == 1) {
                        if (AutoPlayer.isPlayerAt(this.targetIndex2)) {
                            ServerRequests.getInstance().sendByteL(AutoPlayer.findBubbleByType(this.targetIndex2).slotF);

                            // A short 25 ms pause paces the repeated requests, since mode 1 sends
                            // one on every tick.
                            SessionManager.sleepMillis(25L);
                            return;
                        } else {
                            AutoPlayer.sendChatMessage(errorMessage);
                            AutoPlayer.currentScreen = null;

                            return;
                        }
                    }
                }
            } else {
                // No position is saved by isFiltered, so -1 is passed for both coordinates.
                this.onCommand(this.skillIndex, this.targetIndex, -1, -1);

            }
        }
    }

    private static String decodeText(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] keystream = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            int idx = (i * 13) & 0xFF;
            int x = encoded[i] & 0xFF;
            keystream[i] = (byte) (((x ^ idx ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int s = 0;
        for (int j = 0; j < n; j++) {
            s = (s * 31 + (keystream[j] & 0xFF)) & 0xFFFF;
        }
        // last two bytes carry a checksum of the decoded text
        int tag = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (tag != s) return "";
        try {
            return new String(keystream, 0, n, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Scans every army and returns the last one whose state is neither 0 nor 1 and whose typeId
     * equals targetId. Returns null when there is none.
     */
    private static Army findWeakestPlayer() {
        Army found = null;
        for(int i = 0; i < GameState.armies.size(); ++i) {
            Army army;
            if ((army = (Army)GameState.armies.elementAt(i)).state != 0 && army.state != 1 && army.typeId == targetId) {
                found = army;
            }
        }

        return found;
    }

    @Override
    public String toString() {
        return title;
    }
}

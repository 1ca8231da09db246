/*
 * Each call checks, in order: stop request, current map, goal count, position, then the
 * use-and-watch cycle. needsUse and lastCount are static and set by run(), so the first call at
 * the spot uses item 219 once before any gain is seen. Every later rise in the count of item 220
 * arms one more use.
 */
package app.game2;

/**
 * Task that stands at (365, 335) and uses item 219 each time the count of item 220 rises,
 * until 150 of item 220 are held.
 */
public class ScoreWatchTask extends Task {
    private static boolean needsUse;
    private static int lastCount;
    private static String chatMessage;
    private static String taskName;

    @Override
    protected void execute() {
        // A stop request finishes the task right away.
        if (Task.isStopRequested()) {
            this.finish(true);
        } else if (this.mapId == GameState2.currentMapId) {
            if (Player.itemCount(220) >= 150) {
                AutoPlayer.sendChat(chatMessage);
                AutoPlayer.currentScreen = null;
            } else if (Player.getInstance().posX != 365 || Player.getInstance().posY != 335) {
                Player.moveTo(365, 335);
            } else {
                // Uses item 219 once, then waits for the next rise of item 220 before using it
                // again.
                if (needsUse) {
                    MessageSender.getInstance().sendByteCodeG(Player.getItem(219).slot);
                    GameManager.sleepQuietly(1000L);
                    needsUse = false;
                }
                // Example: with lastCount 10 and a count of 11 now, lastCount becomes 11 and the
                // next call uses item 219.
                if (Player.itemCount(220) > lastCount) {
                    lastCount = Player.itemCount(220);
                    needsUse = true;
                }
            }
        } else {
            // Off map 24, travel there first.
            this.travelTo(24, -1, -1, -1);
        }
    }

    public void run() {
        super.prepare();
        this.mapId = 24;
        this.zone = 0;
        lastCount = Player.itemCount(220);
        needsUse = true;
    }

    @Override
    public String toString() {
        return taskName;
    }

    /**
     * Same check-summed decoder as the other tasks; a hash mismatch or decoding error yields empty
     * text.
     */
    private static String decodeString(byte[] data) {
        byte keyLength = 16;
        byte checksumLength = 2;
        int length = data.length - checksumLength;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int i = 0; i < length; ++i) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & keyLength - 1] & 255) - (key[i & keyLength - 1] & 255) & 255);
        }

        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = ((data[length] & 255) << 8) + (data[length + 1] & 255);
        if(hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        initStrings();
    }

    private static void initStrings() {
        chatMessage = decodeString(new byte[]{});
        taskName = decodeString(new byte[]{});
    }
}

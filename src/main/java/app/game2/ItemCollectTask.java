/*
 * Automates gathering item 347 on map 42. The player walks to each stand point in targetX/targetY,
 * selects the matching track from the game's track list and sends its index, then moves on once
 * the held count of 347 rises. After the last stand point it wraps to the first and switches to
 * the next zone, cycling zones 0 to 29. It stops with a chat message once 99 are held. stepIndex
 * and lastCount are static, so all instances share them.
 */
package app.game2;

/**
 * Item collection task — visits locations to collect items.
 */
public class ItemCollectTask extends Task {
    private static int stepIndex;
    private static int lastCount;
    private static String chatMessage;
    private static String taskName;
    /**
     * Stand points, indexed by stepIndex; itemX/itemY at the same index give the endPos/endTime of
     * the track to pick there.
     */
    private int[] targetX = new int[]{535, 760};
    private int[] targetY = new int[]{528, 504};
    private int[] itemX = new int[]{503, 745};
    private int[] itemY;

    @Override
    protected void execute() {
        if (Task.isStopRequested()) {
            this.finish(true);
        } else if (this.mapId == GameState2.currentMapId) {
            // Goal reached: send the chat message and clear the current screen.
            if (Player.itemCount(347) >= 99) {
                AutoPlayer.sendChat(chatMessage);
                AutoPlayer.currentScreen = null;
            } else if (Player.getInstance().posX != targetX[stepIndex] || Player.getInstance().posY != targetY[stepIndex]) {
                Player.moveTo(targetX[stepIndex], targetY[stepIndex]);
            } else {
                this.findTargetItem();
                // Only a rise over the last seen count advances the step; otherwise the same point
                // is retried on the next call.
                if (Player.itemCount(347) > lastCount) {
                    lastCount = Player.itemCount(347);
                    ++stepIndex;
                    if (stepIndex >= targetX.length) {
                        stepIndex = 0;
                        ++this.zone;
                        // Zones run 0 to 29, then wrap.
                        if (this.zone > 29) {
                            this.zone = 0;
                        }

                        this.switchZone(this.zone);
                    }
                }

            }
        } else {
            // On any other map, travel to map 42 first.
            this.travelTo(42, -1, -1, -1);
        }
    }

    @Override
    public String toString() {
        return taskName;
    }

    /**
     * Selects every non-looped track of unit type 347 that ends at the current step's item
     * position and sends its originX; when several match, the last one stays selected.
     */
    void findTargetItem() {
        for(int i = 0; i < GameState.tracks.size(); ++i) {
            Track track;
            if((track = (Track)GameState.tracks.elementAt(i)) != null && !track.looped && track.unitType.id == 347 && track.endPos == this.itemX[stepIndex] && track.endTime == this.itemY[stepIndex]) {
                Player.getInstance().selectedTrack = track;
                MessageSender.getInstance().sendShortIndex(track.originX);
            }
        }

    }

    public void run() {
        super.prepare();
        this.mapId = 42;
        this.zone = 0;
        // Sets a baseline count so that only items gained after the start advance the steps.
        lastCount = Player.itemCount(347);
    }

    /**
     * Treats the last two bytes as a big-endian checksum. Each other byte is unmasked with a
     * position-dependent XOR and key bytes. It returns the UTF-8 text only if its 16-bit times-31
     * hash matches the checksum; otherwise it returns an empty string.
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
        stepIndex = 0;
        initStrings();
    }

    private static void initStrings() {
        chatMessage = decodeString(new byte[]{});
        taskName = decodeString(new byte[]{});
    }

    public ItemCollectTask() {
        this.itemY = new int[]{528, 480};
    }
}

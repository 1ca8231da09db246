/*
 * An AutoPlayer2 strategy that works toward the single stage number given to setLevel. Each
 * runStrategy call compares GameState.currentStage with that target. When they match, it sends a
 * message ending in the stage number and "!" and clears AutoPlayer.currentScreen. Otherwise it
 * calls the inherited onClick with the stage and fixed arguments. setLevel resets inherited state
 * before storing the target, so it should be called before the task runs.
 */
package app.game;

public class LevelTask extends AutoPlayer2 {
    private int stage;
    private static String stageMessagePrefix;
    private static String displayName;

    @Override
    protected void runStrategy() {
        if (GameState.currentStage == this.stage) {
            // For stage 4 the message is the prefix followed by "4!".
            AutoPlayer.sendMessage((new StringBuilder(stageMessagePrefix)).append(this.stage).append("!").toString());
            AutoPlayer.currentScreen = null;
        } else {
            this.onClick(this.stage, -2, -1, -1);
        }

    }

    public void setLevel(int stage) {
        // Reset runs before the new stage is stored, so the target is not cleared by the reset.
        super.reset();
        this.stage = stage;
    }

    @Override
    public String toString() {
        return displayName;
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((255 & encoded[index] ^ 255 & index * 13 ^ 255 & key[7 * index + 3 & 15]) - (255 & key[15 & index]) & 255);
        }

        int checksum = 0;

        for (int index = 0; index < length; ++index) {
            checksum = checksum * 31 + (255 & decoded[index]) & '\uffff';
        }

        if (checksum != ((255 & encoded[length]) << 8 | 255 & encoded[length + 1])) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        stageMessagePrefix = decodeString(new byte[]{});
        displayName = decodeString(new byte[]{});
    }

    static {
        initStrings();
    }
}

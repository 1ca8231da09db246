/*
 * Runs one bot step per call and stops once the player's hp is at most 0. When the selected skill
 * and target match the special pair in AnimClock, it walks the player to the home point and, while
 * the player stands there, sends refreshMessage through AutoPlayer. Any other selection is passed
 * to onCommand with the stored coordinates. toString gives the display name.
 */
package unnamed;

public class ReconnectScreen extends BotBase {
    /**
     * Starts at 0, so the first check at the home point sends at once.
     */
    private long lastRefresh;
    private static String refreshMessage;
    private static String displayName;

    static {
        initStrings();
    }

    private static void initStrings() {
        byte[] encoded = new byte[57];
        encoded[0] = 89;
        encoded[1] = -82;
        encoded[2] = -100;
        encoded[3] = -40;
        encoded[4] = 77;
        encoded[5] = -80;
        encoded[6] = 119;
        encoded[7] = -64;
        encoded[9] = 18;
        encoded[10] = 42;
        encoded[11] = -99;
        encoded[12] = 14;
        encoded[13] = -123;
        encoded[14] = 10;
        encoded[15] = 125;
        encoded[16] = -82;
        encoded[17] = 98;
        encoded[18] = 127;
        encoded[19] = -42;
        encoded[20] = 78;
        encoded[21] = 34;
        encoded[22] = -109;
        encoded[23] = 12;
        encoded[24] = 27;
        encoded[25] = 29;
        encoded[26] = -79;
        encoded[27] = 63;
        encoded[28] = 63;
        encoded[29] = 64;
        encoded[30] = 50;
        encoded[31] = -102;
        encoded[32] = -48;
        encoded[33] = 18;
        encoded[34] = 48;
        encoded[35] = -22;
        encoded[36] = 107;
        encoded[37] = 17;
        encoded[38] = 102;
        encoded[39] = 96;
        encoded[40] = -47;
        encoded[41] = -74;
        encoded[42] = -57;
        encoded[43] = -58;
        encoded[44] = -8;
        encoded[45] = -94;
        encoded[46] = -14;
        encoded[47] = -100;
        encoded[48] = -70;
        encoded[49] = -116;
        encoded[50] = 77;
        encoded[51] = -111;
        encoded[52] = -4;
        encoded[53] = 113;
        encoded[54] = 120;
        encoded[55] = -104;
        encoded[56] = -80;
        refreshMessage = decodeString(encoded);
        displayName = decodeString(new byte[]{});
    }

    @Override
    protected void runStep() {
        if (Player.getInstance().hp <= 0) {
            this.finish(true);
        } else if (this.skillIndex == AnimClock.specialSkill && this.targetIndex == AnimClock.specialTarget) {
            if (Player.getInstance().x == AutoPlayer.homeX && Player.getInstance().y == AutoPlayer.homeY) {
                // resend at most once a minute
                if (System.currentTimeMillis() - this.lastRefresh >= 60000L) {
                    AutoPlayer.sendText(refreshMessage);
                    this.lastRefresh = System.currentTimeMillis();
                }
            } else {
                // Each step moves once and waits 500 ms, and later steps repeat the home check
                // until the position matches exactly.
                Player.moveTo(AutoPlayer.homeX, AutoPlayer.homeY);
                SessionManager.sleepMillis(500L);
            }
        } else {
            this.onCommand(this.skillIndex, this.targetIndex, this.lastX, this.lastY);
        }

    }

    /**
     * The payload is every byte but the last two, unmasked with a pos*13 XOR and two key bytes
     * chosen by position. The last two bytes must equal its h*31 + b hash kept to 16 bits, high
     * byte first, or the empty string is returned.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyBytes = "".getBytes();

        int pos;
        int byteVal;
        int checksum;
        for(pos = 0; pos < len; ++pos) {
            byteVal = data[pos] & 255;
            checksum = keyBytes[pos * 7 + 3 & 15] & 255;
            decoded[pos] = (byte)((byteVal ^ pos * 13 & 255 ^ checksum) - (keyBytes[pos & 15] & 255) & 255);
        }

        checksum = 0;

        for(int k = 0; k < len; ++k) {
            checksum = checksum * 31 + (decoded[k] & 255) & '\uffff';
        }

        byteVal = data[len] & 255;
        int lowByte = data[len + 1] & 255;
        if (checksum != (byteVal << 8 | lowByte)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public String toString() {
        return displayName;
    }
}

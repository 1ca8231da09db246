/*
 * Goes through the stored numbered names in order. For each name found in game, it records a value
 * in the menu, sends the pair and teleports to that player; a name that is not found gets a
 * failure chat message. It stops with skipMessage as soon as runEnabled is cleared, and clears
 * runEnabled itself when the list is finished.
 */
package app.game2;

public class NameLookupTask implements Runnable {
    private static String skipMessage;
    private static String failPrefix;
    private static String failSuffix;
    private static String doneMessage;

    static {
        initStrings();
    }

    private static void initStrings() {
        // Decoded once at class load; a checksum mismatch leaves an empty string.
        skipMessage = decodeString(new byte[]{});
        failPrefix = decodeString(new byte[]{});
        failSuffix = decodeString(new byte[]{});
        doneMessage = decodeString(new byte[]{});
    }

    @Override
    public void run() {
        SyncVector names = RecordStore3.getNumberedNames();
        for (int i = 0; i < names.size(); i++) {
            if (!AutoPlayer.runEnabled) {
                AutoPlayer.sendChat(skipMessage);
                return;
            }
            String entry = (String) names.elementAt(i);
            // Drops everything up to the first '.', so "12. name" gives "name". When there is no
            // '.', indexOf returns -1 and the whole trimmed entry is kept.
            String name = entry.substring(entry.indexOf(".") + 1).trim();
            GameUnitBase target = GameManager.findByName(name);
            if (target != null) {
                int value = RecordStore3.getValue(name);
                // A stored value of 5 is replaced by GameUtil.randomBetween(11, 120) before it is
                // sent.
                if (value == 5) {
                    value = GameUtil.randomBetween(11, 120);
                }
                MenuController.getInstance().addLineToItem(name, Player.getInstance().getName(), String.valueOf(value));
                MessageSender.getInstance().sendStringPairB(name, String.valueOf(value));
                AutoPlayer.teleportToPlayer(name);
            } else {
                AutoPlayer.sendChat(failPrefix + name + failSuffix);
            }
        }
        AutoPlayer.sendChat(doneMessage);
        AutoPlayer.runEnabled = false;
    }

    // Decodes an embedded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // The trailing two bytes are a checksum compared against a 16-bit rolling hash of the
        // result.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] k = { };
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ k[index * 7 + 3 & 0xf] & 0xff) - (k[index & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int k2 = 0; k2 < length; k2++) {
            hash = hash * 31 + (decoded[k2] & 0xff) & 0xffff;
        }
        int expected = (data[length] & 0xff) << 8 | (data[length + 1] & 0xff);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

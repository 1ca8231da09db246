/*
 * Decides what to do after authentication. If AuthClient has no usable token, it shows the status
 * message or a default error. If a notice is pending, it shows that notice in a dialog. Otherwise
 * it parses the token as a comma-separated item list into parallel arrays on GameMidlet, then runs
 * the save, entry-store, menu, record-store and game-object setup in a fixed order before entering
 * the start screen. The display strings are decoded once when the class loads, by a
 * checksum-verified routine that both load and showDialog rely on.
 */
package app.game2;

import java.nio.ByteBuffer;

public class GameLoader implements Runnable {
    /**
     * While noticeText is non-empty, load shows it (joined with noticeDetail) instead of parsing
     * the token.
     */
    public static String noticeText;
    public static String noticeDetail;
    public static String pendingText;
    public static String pendingDetail;
    public static GameLoader instance;
    private static String dialogText;
    private static String separator;
    private static String suffix;
    private static String errorPrefix;
    private static String defaultError;
    private static String charsetName;
    private static String prefix;

    static {
        // Decoding runs first in class initialization, so every string field is set before any
        // static method can read it.
        initStrings();
        instance = new GameLoader();
        pendingText = null;
        pendingDetail = null;
        noticeText = null;
        noticeDetail = null;
    }

    /**
     * Clearing the notice first keeps a stale notice from taking the dialog branch, so an
     * authenticated client goes straight to token parsing.
     */
    public static void resetAndLoad() {
        noticeText = null;
        noticeDetail = null;
        load();
    }

    public void showDialog() {
        try {
           // The dialog's item has MainCanvas.instance as its listener and the fixed action
           // 2042002; any exception from showing it is swallowed.
           MainCanvas.showCustomDialog(dialogText, new MenuItem2("", MainCanvas.instance, 2042002, (Object)null));
        } catch (Exception e) {
        }

    }

    /**
     * Chooses one of three paths: an error message when not authenticated or the token is null or
     * empty, a notice dialog when noticeText is set, or the parse-and-start sequence otherwise.
     */
    public static void load() {
        if (AuthClient.authenticated && AuthClient.token != null && !AuthClient.token.isEmpty()) {
            if (noticeText != null && noticeText.length() > 0) {
                String text = noticeText;
                if (noticeDetail != null && noticeDetail.length() > 0) {
                    // Example: noticeText "A" with detail "B" gives "A", then separator, then "B";
                    // a null or empty detail leaves only "A".
                    text = (new StringBuilder(String.valueOf(text))).append(separator).append(noticeDetail).toString();
                }

                // The button's action comes from ServerLink.actionId at this moment, so the
                // listener receives whatever action the server link holds.
                MainCanvas.showCustomDialog(text, new MenuItem2("", MainCanvas.instance, ServerLink.actionId, (Object)null));
            } else {
                String value = AuthClient.token;
                LoadingScreen.statusText = "";
                MainCanvas.activePopup = null;

                try {
                    // Each comma-separated entry has the form name:description:level:type[:extra]
                    String[] entries = AutoPlayer.splitString(value, ",");
                    // All six arrays are sized from the entry count and filled in step, so index i
                    // in each one describes the same entry.
                    GameMidlet.itemNames = new String[entries.length];
                    GameMidlet.itemDescriptions = new String[entries.length];
                    GameMidlet.itemLevels = new short[entries.length];
                    GameMidlet.itemTypes = new byte[entries.length];
                    GameMidlet.itemCounts = new int[entries.length];
                    GameMidlet.itemExtra = new byte[entries.length];

                    for(int index = 0; index < entries.length; ++index) {
                        value = entries[index];
                        value = value.trim();
                        // Example: "Sword:Sharp:12:3" gives name Sword, level 12, type 3 and extra
                        // 0. Fewer than four fields, or a non-numeric level or type, throws; the
                        // catch below then reports it and leaves the arrays partly filled.
                        String[] fields = AutoPlayer.splitString(value, ":");
                        GameMidlet.itemNames[index] = fields[0];
                        GameMidlet.itemDescriptions[index] = fields[1];
                        GameMidlet.itemLevels[index] = Short.parseShort(fields[2]);
                        GameMidlet.itemTypes[index] = Byte.parseByte(fields[3]);
                        GameMidlet.itemExtra[index] = fields.length > 4 ? Byte.parseByte(fields[4]) : 0;
                        // itemCounts records the entry's position in the list, not a value parsed
                        // from the token.
                        GameMidlet.itemCounts[index] = index;
                    }

                    // These calls run only after every entry has parsed; an exception from any of
                    // them skips the rest, including entering the start screen.
                    GameMidlet.saveData();
                    EntryStore.load();
                    EntryStore.applyToGame();
                    MainMenu.restoreSelection();
                    RMS.initialize();
                    MainCanvas.initGameObjects();
                    MainCanvas.startScreen.enter();
                } catch (Exception e) {
                   // The error text is errorPrefix followed by the exception's message.
                   MainCanvas.showMessage((new StringBuilder(String.valueOf(errorPrefix))).append(e.getMessage()).toString());
                }

            }
        } else {
            String message;
            // Falls back to defaultError when AuthClient has no status message or it is empty.
            if ((message = AuthClient.statusMessage) == null || message.isEmpty()) {
                message = defaultError;
            }

           MainCanvas.showMessage(message);
        }
    }

    public void encodeRequest() {
        try {
            ByteBuffer.wrap((new StringBuilder(String.valueOf(prefix))).append(MainMenuScreen.title).append("-").append((String)null).append(suffix).toString().getBytes(charsetName));
            throw new NullPointerException();
        } catch (Exception e) {

        }
    }

    @Override
    public void run() {
    }

    /**
     * Each field is decoded exactly once here; a checksum mismatch leaves it as an empty string,
     * not null.
     */
    private static void initStrings() {
        prefix = decodeString(new byte[]{});
        suffix = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
        defaultError = decodeString(new byte[]{});
        separator = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        dialogText = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        // The last two bytes of the input are the stored checksum, so only the bytes before them
        // are decoded.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            // Per byte: XOR with (index * 13) & 0xff and with the key byte at (index * 7 + 3) &
            // 15, then subtract the key byte at index & 15, modulo 256.
            out[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // A rolling hash h = h * 31 + b, kept to 16 bits, over the decoded bytes.
            checksum = checksum * 31 + (out[index] & 0xff) & 0xffff;
        }
        // The stored checksum is read big-endian: the high byte first, then the low byte.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

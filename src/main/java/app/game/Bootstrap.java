/*
 * Starts the game once the license check has run. When LicenseClient reports authorization and a
 * non-empty token, startGame either shows the pending URL in a dialog or parses the token into
 * GameMidlet's parallel arrays. After parsing it saves, loads and applies records and shows the
 * record-store scene. Otherwise it shows an alert with the client's error text. All state is
 * static, so clearPending drops the pending URL and parameter and reruns startGame, which then
 * takes the parsing path. The static initializer fills the message and separator strings through
 * initStrings.
 */
package app.game;

import java.nio.ByteBuffer;

public class Bootstrap implements Runnable {
    public static Bootstrap instance = new Bootstrap();

    public static String statusText = null;
    public static String resultText = null;
    /**
     * When non-empty, startGame shows this URL (plus pendingParam) in a dialog instead of parsing
     * the token; clearPending resets both fields.
     */
    public static String pendingUrl = null;
    public static String pendingParam = null;

    // Shows the launch dialog that fires action 2042002.
    public void openMenu() {
        try {
            // Any exception from showing the dialog is caught and ignored, so the menu simply does
            // not open.
            GameScreen.showSingle(launchTarget, new MenuItem2("", GameScreen.instance, 2042002, null));
        } catch (Exception e) {
        }
    }

    // Clears any pending url/parameter and proceeds with normal game start.
    public static void clearPending() {
        pendingUrl = null;
        pendingParam = null;
        // startGame checks pendingUrl first, so both fields must be cleared before the call for it
        // to reach the token-parsing branch.
        startGame();
    }

    // Shows the pending dialog, or parses the server list from the token and starts the game, or shows an error.
    public static void startGame() {
        // All three conditions are required; an unauthorized client or a null or empty token falls
        // through to the alert branch.
        if (LicenseClient.authorized && LicenseClient.token != null && !LicenseClient.token.isEmpty()) {
            if (pendingUrl != null && pendingUrl.length() > 0) {
                String url = pendingUrl;

                if (pendingParam != null && pendingParam.length() > 0) {
                    // For example, url "a" and param "b" become "a", joinSeparator, "b"; a null or
                    // empty parameter leaves the URL unchanged.
                    url = url + joinSeparator + pendingParam;
                }

                // The dialog's item uses GameScreen.instance as listener with
                // AccountSync.closeEvent as its action, and the early return skips all parsing.
                GameScreen.showSingle(url, new MenuItem2("", GameScreen.instance, AccountSync.closeEvent, null));
                return;
            }

            String token = LicenseClient.token;
            // The splash title and the active dialog are cleared before parsing, so they stay
            // cleared even if parsing fails.
            SplashScreen.title = "";
            GameScreen.activeDialog = null;

            try {
                // Each comma-separated entry is name:value:level:type with an optional fifth flag,
                // and is trimmed before being split.
                String[] entries = AutoPlayer.split(token, ",");
                int count = entries.length;
                GameMidlet.names = new String[count];
                GameMidlet.values = new String[count];
                GameMidlet.levels = new short[count];
                GameMidlet.types = new byte[count];
                GameMidlet.counts = new int[count];
                GameMidlet.flags = new byte[count];

                // For example, "A:x:3:1,B:y:5:2:1" gives names {A,B}, values {x,y}, levels {3,5},
                // types {1,2}, flags {0,1} and counts {0,1}.
                for (int idx = 0; idx < count; idx++) {
                    String raw = entries[idx].trim();
                    String[] parts = AutoPlayer.split(raw, ":");
                    GameMidlet.names[idx] = parts[0];
                    GameMidlet.values[idx] = parts[1];
                    // An entry with fewer than four parts, or a number that is not numeric or is
                    // outside the short or byte range, throws. The catch then shows an alert,
                    // leaving the freshly allocated arrays only partly filled.
                    GameMidlet.levels[idx] = Short.parseShort(parts[2]);
                    GameMidlet.types[idx] = Byte.parseByte(parts[3]);
                    GameMidlet.flags[idx] = Byte.parseByte(parts.length > 4 ? parts[4] : "0");
                    // counts holds the entry's position in the token, not a parsed value.
                    GameMidlet.counts[idx] = idx;
                }

                // These steps run in a fixed order: records are saved before being reloaded and
                // applied, and screens are initialized before the scene is shown.
                GameMidlet.saveRecords();
                RecordStore3.load();
                RecordStore3.applyToGame();
                MainMenuScreen3.loadSelectedSlot();
                RMS.init();
                GameScreen.initScreens();
                GameScreen.recordStore.showScene();
            } catch (Exception e) {
                // The alert text is errorPrefix followed by the exception message, which for some
                // exceptions is the text "null".
                GameScreen.showAlert(errorPrefix + e.getMessage());
            }

        } else {
            // The client's error detail is preferred; defaultError is used only when it is null or
            // empty.
            String msg = LicenseClient.errorDetail;

            if (msg == null || msg.isEmpty()) {
                msg = defaultError;
            }

            GameScreen.showAlert(msg);
        }
    }

    private static String charsetName;
    private static String defaultError;
    private static String errorPrefix;
    private static String launchTarget;
    private static String joinSeparator;

    static {
        initStrings();
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] k = {};
        if (encoded.length < 2 || k.length == 0) return "";
        byte[] d = new byte[len];
        int i = 0;
        while (i < len) {
            d[i] = (byte) ((((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 15] & 0xFF)) - (k[i & 15] & 0xFF)) & 0xFF);
            ++i;
        }
        int h = 0;
        int j = 0;
        while (j < len) {
            h = (h * 31 + (d[j] & 0xFF)) & 0xFFFF;
            ++j;
        }
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (h != stored) return "";
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void run() {
    }

    private static String urlPrefix;
    private static String urlSuffix;

    public void sendRequest() {
        try {
            ByteBuffer.wrap((urlPrefix + RegisterScreen.titleText + "-" + (String) null + urlSuffix).getBytes(charsetName));
            throw new NullPointerException();
        } catch (Exception ex) {
        }
    }


    private static void initStrings() {
        urlPrefix = decodeString(new byte[]{});
        urlSuffix = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
        defaultError = decodeString(new byte[]{});
        joinSeparator = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        launchTarget = decodeString(new byte[]{});
    }
}

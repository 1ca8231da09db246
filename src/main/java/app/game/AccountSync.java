/*
 * Runs the name entry and check that must pass before the game starts. sendRequest shows a text
 * dialog whose confirm item fires acceptEvent, and accept reads the text. A blank entry gets an
 * error dialog whose button fires declineEvent, which reopens the request. A non-blank name is
 * parked in pendingName with an 800 ms deadline, and a later flushPending call hands it to a
 * worker thread that checks it, then either saves it and starts the game or shows an error. The UI
 * thread and the worker share the volatile fields busy, pendingName and pendingDeadline.
 */
package app.game;

public final class AccountSync {
    // base id for the menu actions issued by this class
    private static final int baseCode = ("c.a".hashCode() ^ 0x5a5a5a5a) & 0x3fff | 0xc000;
    /**
     * Masking with 0x3fff keeps 14 bits and OR-ing 0xc000 sets the top two bits of a 16-bit value,
     * so baseCode lies in 49152..65535 and the codes below it are at least 49147.
     */
    public static final int acceptEvent = baseCode;
    public static final int declineEvent = baseCode - 1;
    public static final int retryEvent = baseCode - 2;
    public static final int closeEvent = baseCode - 5;

    /**
     * True from the start of validateAsync until its check ends; accept ignores input while it is
     * set.
     */
    private static volatile boolean busy = false;
    /**
     * A non-null value is a name waiting for flushPending to start its check.
     */
    private static volatile String pendingName = null;
    /**
     * Wall-clock time in milliseconds before which flushPending leaves pendingName alone.
     */
    private static volatile long pendingDeadline = 0L;

    private AccountSync() {}

    /**
     * Bound to retryEvent, so the dialogs from sendLogout and the request dialog's left button
     * both lead here.
     */
    public static void retry() {
        GameScreen.activeDialog = null;
        LicenseChecker.startVerification();
    }

    public static void sendRequest() {
        // Clears any earlier busy flag and parked name, so a name from a previous attempt is not
        // checked after the dialog reopens.
        busy = false;
        pendingName = null;
        GameScreen.textDialog.show(decodeText(connectTitle), new MenuItem2(decodeText(confirmLabel), GameScreen.instance, acceptEvent, null), 0);
        // Its left button runs the check again, which brings this dialog back when no key is saved.
        GameScreen.textDialog.leftButton.actionId = retryEvent;
    }

    /**
     * Bound to declineEvent through sendLogin: dismisses the error dialog and shows the request
     * dialog again.
     */
    public static void decline() {
        GameScreen.activeDialog = null;
        sendRequest();
    }

    public static void accept() {
        // Blocks a second submission while a check is running.
        if (busy) return;
        String input = GameScreen.textDialog.option.getText();
        if (input == null) {
            input = "";
        }
        // Whitespace-only input trims to length 0 and is handled like a null or empty field.
        input = input.trim();
        if (input.length() == 0) {
            sendLogin(decodeText(emptyError));
            return;
        }
        pendingName = input;
        // The check is not started here. For example, accept at t=1000 lets flushPending start it
        // only at t>=1800.
        pendingDeadline = System.currentTimeMillis() + 800L;
        GameScreen.activeDialog = null;
        GameScreen.showAlert(decodeText(pendingMessage));
    }

    /**
     * Does nothing until it is called at or after the deadline. Copying the name and clearing the
     * field before starting the check means a later call finds null and starts no second thread.
     */
    public static void flushPending() {
        if (pendingName != null && System.currentTimeMillis() >= pendingDeadline) {
            String name = pendingName;
            pendingName = null;
            validateAsync(name);
        }
    }

    private static void validateAsync(final String name) {
        // Set before the thread starts, so an accept arriving while the check runs is ignored.
        busy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean valid = false;
                String statusMsg = null;
                
                try {
                    valid = AutoPlayer.isValidName(name);
                    statusMsg = LicenseClient.errorDetail;
                } catch (Throwable t) {
                    valid = false;
                    String typeName = t.getClass().getName();
                    int dotPos = typeName.lastIndexOf('.');
                    if (dotPos >= 0) {
                        typeName = typeName.substring(dotPos + 1);
                    }
                    String msg = t.getMessage();
                    statusMsg = decodeText(errorPrefix) + typeName + (msg != null ? ": " + msg : "");
                }
                
                // Cleared before either branch so that input from the dialog shown next is
                // accepted.
                busy = false;
                
                if (valid) {
                    // Stores the name with LicenseClient.token and through LicenseChecker, then
                    // closes the dialog and starts the game.
                    SaveStore.save(name, LicenseClient.token);
                    LicenseChecker.storeKey(name);
                    GameScreen.activeDialog = null;
                    Bootstrap.startGame();
                } else {
                    // A failure with no detail text falls back to the default message.
                    if (statusMsg == null || statusMsg.length() == 0) {
                        statusMsg = decodeText(defaultError);
                    }
                    sendLogin(statusMsg);
                }
            }
        }).start();
    }

    /**
     * Shows a one-button dialog whose action is declineEvent, which returns to the request dialog.
     */
    public static void sendLogin(String status) {
        GameScreen.showSingle(status, new MenuItem2("", GameScreen.instance, declineEvent, null));
    }

    /**
     * The button fires retryEvent, which runs retry and restarts verification.
     */
    public static void sendLogout(String message) {
        GameScreen.showSingle(message, new MenuItem2("", GameScreen.instance, retryEvent, null));
    }

    /**
     * XORs each byte with 90 + 7*i and keeps the low 8 bits, so index 0 uses 90 and index 2 uses
     * 104. The result is read in the charset held by charsetName, and any exception yields "".
     */
    private static String decodeText(byte[] data) {
        byte[] decoded = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            decoded[i] = (byte) ((data[i] ^ (90 + i * 7)) & 255);
        }
        try {
            return new String(decoded, charsetName);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The last two bytes of the input hold a big-endian 16-bit checksum of the decoded text; a
     * mismatch yields "".
     */
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] key = new byte[0];
        if (data.length < 2 || key.length == 0) return "";
        byte[] out = new byte[n];
        for (int i = 0; i < n; ++i) {
                // Each byte is XORed with i*13 and with the key byte at (7i+3)&15, then the key
                // byte at i&15 is subtracted.
                out[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
        }

        int hash = 0;
        for (int i = 0; i < n; ++i) {
            // The checksum is hash*31 plus each byte, kept to 16 bits by the 65535 mask.
            hash = (hash * 31 + (out[i] & 255)) & 65535;
        }

        int expected = ((data[n] & 255) << 8) | (data[n + 1] & 255);
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String charsetName;
    private static byte[] connectTitle;
    private static byte[] pendingMessage;
    private static byte[] emptyError;
    private static byte[] defaultError;
    private static byte[] confirmLabel;
    private static byte[] errorPrefix;
    static {
        // Runs once at class load, so the text fields are set before any dialog method reads them.
        initStrings();
    }

    private static void initStrings() {
        // Decoded first because decodeText reads charsetName.
        charsetName = decodeString(new byte[]{});

        connectTitle = new byte[]{};
        pendingMessage = new byte[]{};
        emptyError = new byte[]{};
        defaultError = new byte[]{};
        confirmLabel = new byte[]{};
        errorPrefix = new byte[]{};
    }
}

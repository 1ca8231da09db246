/*
 * Runs on its own thread a loop that repeatedly closes the server link, waits, logs in with the
 * stored account or the guest pair, and then sends the selected save slot name unless a timeout
 * has been set. Each pass reads and writes shared static state: StateManager.started,
 * GameScreen.timeoutSeconds, GameScreen.currentScene and the ServerLink singleton. The loop ends
 * when the session is no longer started or the world scene is current with the link connected. It
 * then clears started and restores the session only if the world scene was reached. The message
 * fields are filled by the static initializer before any instance can run.
 */
package app.game;

public class BotRunner
        implements Runnable {
    /**
     * Text fragments used only in log lines and one alert. Each is set once by initStrings and
     * never changed afterwards.
     */
    private static String msgStatus;
    private static String msgSecretLength;
    private static String msgCycleBegin;
    private static String msgLoginSent;
    private static String msgLogin;
    private static String msgSendSave;
    private static String msgScene;
    private static String msgRunFailed;
    private static String msgConnected;
    private static String msgTitle;
    private static String msgCycleRunning;
    private static String msgSaveSkipped;
    private static String msgFirstTitle;
    private static String msgSleepSuffix;
    private static String msgShowStatus;
    private static String msgCycleEndRunning;
    private static String msgAfterSleep;
    private static String msgBeforeDisconnect;
    private static String msgStart;
    private static String msgInterrupted;
    private static String msgSaveSent;
    private static String msgCycleEnd;
    private static String msgSleep;
    private static String msgRemaining;
    private static String msgSaveName;
    private static String msgConnecting;
    private static String msgNone;
    private static String msgFinishedRunning;
    private static String msgFinished;
    private static String msgAfterDisconnect;
    private static String msgEncrypted;
    private static String msgServer;
    private static String msgAfterStatus;
    private static String msgState;

    // Decodes an obfuscated string; returns an empty string if the checksum in the last two bytes does not match.
    private static String decodeString(byte[] encoded) {
        // The last two bytes hold a checksum and the first k bytes are the payload.
        int k = encoded.length - 2;
        byte[] key = new byte[]{};
        // This check must come before the allocation below, because an array shorter than two
        // bytes gives a negative k and new byte[k] would throw.
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[k];
        for (int m = 0; m < k; m++) {
            // Because & binds tighter than ^ and - binds tighter than &, each byte is the masked
            // input XORed with (m*13)&0xFF and one key byte; a second key byte is subtracted and
            // the result is wrapped to 0..255. Key indexes are reduced to 0..15 by & 0xF.
            decoded[m] = (byte) ((encoded[m] & 0xFF ^ m * 13 & 0xFF ^ key[m * 7 + 3 & 0xF] & 0xFF) - (key[m & 0xF] & 0xFF) & 0xFF);
        }
        int n = 0;
        for (int i1 = 0; i1 < k; i1++) {
            // Rolling hash kept to 16 bits. For the payload {1, 2}: n = 1, then 1*31 + 2 = 33.
            n = n * 31 + (decoded[i1] & 0xFF) & 0xFFFF;
        }
        // The stored checksum is big-endian. A checksum of 33 must be stored as the bytes 0x00,
        // 0x21.
        int i1 = (encoded[k] & 0xFF) << 8 | encoded[(k + 1)] & 0xFF;
        if (n != i1) {
            return "";
        }
        try {
            // If the charset lookup throws, the catch falls through to the empty-string return.
            return new String(decoded, 0, k, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Each array is decoded on its own. Any array shorter than two bytes, or one whose checksum
     * fails, leaves its field as "".
     */
    private static void initStrings() {
        msgRunFailed = decodeString(new byte[]{});
        msgStart = decodeString(new byte[]{});
        msgCycleBegin = decodeString(new byte[]{});
        msgCycleRunning = decodeString(new byte[]{});
        msgScene = decodeString(new byte[]{});
        msgNone = decodeString(new byte[]{});
        msgShowStatus = decodeString(new byte[]{});
        msgStatus = decodeString(new byte[]{});
        msgBeforeDisconnect = decodeString(new byte[]{});
        msgConnecting = decodeString(new byte[]{});
        msgAfterDisconnect = decodeString(new byte[]{});
        msgServer = decodeString(new byte[]{-6, 65, 33, 37, -105, -79, -112, 45, -96, -87, -63, -9, 15, -28, -75, -72, -55, -57, -45, -32, -127, -61, -58, 40, -33, 111, 3, 38, -74, 7, -99, -18, -120, -73, -81, -26, 80, 58, -44, -10, -23, -55, 106, 90, 93, 0, 112, -49, 91});
        msgAfterStatus = decodeString(new byte[]{});
        msgSleep = decodeString(new byte[]{});
        msgSleepSuffix = decodeString(new byte[]{});
        msgAfterSleep = decodeString(new byte[]{});
        msgLogin = decodeString(new byte[]{});
        msgSecretLength = decodeString(new byte[]{});
        msgTitle = decodeString(new byte[]{});
        msgLoginSent = decodeString(new byte[]{});
        msgState = decodeString(new byte[]{-6, 65, 33, 37, -105, -79, -112, 45, -96, -87, -63, -9, 15, -28, -75, -65, -9, -125, -21, -41, -103, -104, -89, 11, -71, -103, 1, 32, 10, 54, -40, 39, 115, -32, -81, -29, 73, 51, -53, -100, 50, 0});
        msgRemaining = decodeString(new byte[]{});
        msgSaveName = decodeString(new byte[]{});
        msgFirstTitle = decodeString(new byte[]{});
        msgConnected = decodeString(new byte[]{});
        msgEncrypted = decodeString(new byte[]{});
        msgSendSave = decodeString(new byte[]{-6, 65, 33, 37, -105, -79, -112, 45, -96, -87, -63, -9, 15, -28, -75, -68, -55, -57, -49, -20, -124, 50, 32, 38, -56, -89, 0, -109, -13, 13, -62, 33, 118, -4, -91, -25, 97, 118, 21, 115});
        msgSaveSent = decodeString(new byte[]{});
        msgSaveSkipped = decodeString(new byte[]{});
        msgCycleEnd = decodeString(new byte[]{});
        msgCycleEndRunning = decodeString(new byte[]{});
        msgInterrupted = decodeString(new byte[]{});
        msgFinished = decodeString(new byte[]{});
        msgFinishedRunning = decodeString(new byte[]{});
    }

    /**
     * Catching Throwable means any error in the loop, including runtime exceptions, is logged and
     * also clears started, so other code sees the session as stopped. A normal exit clears started
     * inside runCycle.
     */
    public void run() {
        try {
            runCycle();
        } catch (Throwable e) {
            StateManager.log(msgRunFailed);
            e.printStackTrace();
            StateManager.started = false;
        }
    }

    private void runCycle() {
        StateManager.log(msgStart + StateManager.started);
        // i counts passes starting from 1. j is the stop flag, worked out at the end of every
        // pass.
        int i = 0;
        int j;
        do {
            i++;
            StateManager.log(msgCycleBegin + i + msgCycleRunning + StateManager.started + msgScene + (GameScreen.currentScene != null ? GameScreen.currentScene.getClass().getName() : msgNone));
            try {
                StateManager.log(msgShowStatus);
                GameScreen.showAlert(msgStatus);
                StateManager.log(msgBeforeDisconnect + ServerLink.getInstance().connected + msgConnecting + ServerLink.getInstance().closed);
                // Each pass starts by closing the link. The log lines before and after record the
                // connected and closed flags.
                ServerLink.getInstance().disconnect();
                StateManager.log(msgAfterDisconnect + ServerLink.getInstance().connected + msgConnecting + ServerLink.getInstance().closed);
                StateManager.log(msgServer + GameMidlet.pendingUrl + ":" + GameMidlet.seed);
                GameScreen.updateStatusLine(5);
                StateManager.log(msgAfterStatus + ServerLink.getInstance().connected + msgConnecting + ServerLink.getInstance().closed);
                // timeoutSeconds is in seconds: 3 becomes 3000 ms, and 0 or a negative value gives
                // the 5000 ms default. Resetting it to 0 lets the check after login tell whether
                // it was set again during this pass.
                long l = GameScreen.timeoutSeconds > 0 ? GameScreen.timeoutSeconds * 1000L : 5000L;
                GameScreen.timeoutSeconds = 0;
                StateManager.log(msgSleep + l + msgSleepSuffix);
                // An interrupt here skips the rest of the pass and goes straight to the stop
                // check.
                Thread.sleep(l);
                StateManager.log(msgAfterSleep + ServerLink.getInstance().connected + msgConnecting + ServerLink.getInstance().closed);
                // Only the password length is logged, or -1 when the password is null.
                StateManager.log(msgLogin + MainMenuScreen3.accountName + msgSecretLength + (MainMenuScreen3.accountPassword != null ? MainMenuScreen3.accountPassword.length() : -1) + msgTitle + RegisterScreen.titleText + ")");
                if (MainMenuScreen3.accountName.equals("")) {
                    // No saved account: the guest pair, as the login menu sends it (MainMenuScreen3, 1000/10001).
                    ServerRequests.getInstance().sendLogin("-1", MainMenuScreen3.defaultHost, RegisterScreen.titleText);
                } else {
                    ServerRequests.getInstance().sendLogin(MainMenuScreen3.accountName, MainMenuScreen3.accountPassword, RegisterScreen.titleText);
                }
                StateManager.log(msgLoginSent);
                // Gives server replies 10 seconds to update the scene and the timeout before they
                // are read below.
                StateManager.waitForMillis(10000L);
                // The first save name is read only when the instance exists and its names array is
                // non-null and non-empty; otherwise msgNone is logged.
                StateManager.log(msgState + (GameScreen.currentScene != null ? GameScreen.currentScene.getClass().getName() : msgNone) + msgRemaining + GameScreen.timeoutSeconds + msgSaveName + SaveSlotScreen.selectedName + msgFirstTitle + (SaveSlotScreen.getInstance() != null && SaveSlotScreen.getInstance().names != null && SaveSlotScreen.getInstance().names.length > 0 ? SaveSlotScreen.getInstance().names[0] : msgNone) + msgConnected + ServerLink.getInstance().connected + msgConnecting + ServerLink.getInstance().closed + msgEncrypted + ServerLink.getInstance().encrypted);
                // A positive value here was set after the reset above. In that case the save
                // request is skipped, and the next pass sleeps for that many seconds.
                if (GameScreen.timeoutSeconds <= 0) {
                    StateManager.log(msgSendSave + SaveSlotScreen.selectedName + "\")");
                    // Sends the selected slot name, then allows 5 seconds for the reply before the
                    // pass ends.
                    ServerRequests.getInstance().sendStringY(SaveSlotScreen.selectedName);
                    StateManager.log(msgSaveSent);
                    StateManager.waitForMillis(5000L);
                } else {
                    StateManager.log(msgSaveSkipped + GameScreen.timeoutSeconds);
                }
                StateManager.log(msgCycleEnd + i + msgCycleEndRunning + StateManager.started + msgScene + (GameScreen.currentScene != null ? GameScreen.currentScene.getClass().getName() : msgNone));
            } catch (InterruptedException e) {
                StateManager.log(msgInterrupted + i);
            }
            // Stop once the session is no longer started or the target scene has been reached with
            // the link up (inside the sleep window the loop closes the link again, and the cycle goes on).
            j = !StateManager.started ? 1 : 0;
            // Both conditions are ORed into j. The scene is compared by identity with World.scene.
            j |= (GameScreen.currentScene == World.scene && ServerLink.getInstance().isConnected() ? 1 : 0);
        } while (j == 0);
        StateManager.log(msgFinished + i + msgFinishedRunning + StateManager.started + msgScene + (GameScreen.currentScene != null ? GameScreen.currentScene.getClass().getName() : msgNone));
        // Cleared on every normal exit, matching the error path in run.
        StateManager.started = false;
        // If the loop stopped only because started was cleared elsewhere, no restore happens.
        if (GameScreen.currentScene == World.scene) {
            StateManager.restoreSession();
        }
    }

    static {
        // Runs when the class is initialised, so the message fields are set before run can log
        // with them.
        initStrings();
    }
}

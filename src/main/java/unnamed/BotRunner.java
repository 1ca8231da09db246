package unnamed;

public class BotRunner
        implements Runnable {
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
        int k = encoded.length - 2;
        byte[] decoded = new byte[k];
        byte[] key = new byte[]{};
        for (int m = 0; m < k; m++) {
            decoded[m] = (byte) ((encoded[m] & 0xFF ^ m * 13 & 0xFF ^ key[m * 7 + 3 & 0xF] & 0xFF) - (key[m & 0xF] & 0xFF) & 0xFF);
        }
        int n = 0;
        for (int i1 = 0; i1 < k; i1++) {
            n = n * 31 + (decoded[i1] & 0xFF) & 0xFFFF;
        }
        int i1 = (encoded[k] & 0xFF) << 8 | encoded[(k + 1)] & 0xFF;
        if (n != i1) {
            return "";
        }
        try {
            return new String(decoded, 0, k, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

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

    public void run() {
        try {
            runCycle();
        } catch (Throwable e) {
            SessionManager.log(msgRunFailed);
            e.printStackTrace();
            SessionManager.running = false;
        }
    }

    private void runCycle() {
        SessionManager.log(msgStart + SessionManager.running);
        int i = 0;
        int j;
        do {
            i++;
            SessionManager.log(msgCycleBegin + i + msgCycleRunning + SessionManager.running + msgScene + (GameView.currentScene != null ? GameView.currentScene.getClass().getName() : msgNone));
            try {
                SessionManager.log(msgShowStatus);
                GameView.showMessage(msgStatus);
                SessionManager.log(msgBeforeDisconnect + ServerConnection.getInstance().connected + msgConnecting + ServerConnection.getInstance().connecting);
                ServerConnection.getInstance().disconnect();
                SessionManager.log(msgAfterDisconnect + ServerConnection.getInstance().connected + msgConnecting + ServerConnection.getInstance().connecting);
                SessionManager.log(msgServer + GameMidlet.baseUrl + ":" + GameMidlet.port);
                GameView.updateStatusText(5);
                SessionManager.log(msgAfterStatus + ServerConnection.getInstance().connected + msgConnecting + ServerConnection.getInstance().connecting);
                long l = GameView.remainingSeconds > 0 ? GameView.remainingSeconds * 1000L : 5000L;
                GameView.remainingSeconds = 0;
                SessionManager.log(msgSleep + l + msgSleepSuffix);
                Thread.sleep(l);
                SessionManager.log(msgAfterSleep + ServerConnection.getInstance().connected + msgConnecting + ServerConnection.getInstance().connecting);
                SessionManager.log(msgLogin + MainMenuScreen2.playerName + msgSecretLength + (MainMenuScreen2.playerSecret != null ? MainMenuScreen2.playerSecret.length() : -1) + msgTitle + AccountScreen.titleText + ")");
                ServerRequests.getInstance().sendLoginDetails(MainMenuScreen2.playerName, MainMenuScreen2.playerSecret, AccountScreen.titleText);
                SessionManager.log(msgLoginSent);
                SessionManager.waitOnMonitor(10000L);
                SessionManager.log(msgState + (GameView.currentScene != null ? GameView.currentScene.getClass().getName() : msgNone) + msgRemaining + GameView.remainingSeconds + msgSaveName + SaveSlotScreen.selectedSaveName + msgFirstTitle + (SaveSlotScreen.getInstance() != null && SaveSlotScreen.getInstance().titles != null && SaveSlotScreen.getInstance().titles.length > 0 ? SaveSlotScreen.getInstance().titles[0] : msgNone) + msgConnected + ServerConnection.getInstance().connected + msgConnecting + ServerConnection.getInstance().connecting + msgEncrypted + ServerConnection.getInstance().encrypted);
                if (GameView.remainingSeconds <= 0) {
                    SessionManager.log(msgSendSave + SaveSlotScreen.selectedSaveName + "\")");
                    ServerRequests.getInstance().sendStringY(SaveSlotScreen.selectedSaveName);
                    SessionManager.log(msgSaveSent);
                    SessionManager.waitOnMonitor(5000L);
                } else {
                    SessionManager.log(msgSaveSkipped + GameView.remainingSeconds);
                }
                SessionManager.log(msgCycleEnd + i + msgCycleEndRunning + SessionManager.running + msgScene + (GameView.currentScene != null ? GameView.currentScene.getClass().getName() : msgNone));
            } catch (InterruptedException e) {
                SessionManager.log(msgInterrupted + i);
            }
            // Stop once the session is no longer running or the target scene has been reached.
            j = !SessionManager.running ? 1 : 0;
            j |= (GameView.currentScene == GameState.targetScene ? 1 : 0);
        } while (j == 0);
        SessionManager.log(msgFinished + i + msgFinishedRunning + SessionManager.running + msgScene + (GameView.currentScene != null ? GameView.currentScene.getClass().getName() : msgNone));
        SessionManager.running = false;
        if (GameView.currentScene == GameState.targetScene) {
            SessionManager.restoreSession();
        }
    }

    static {
        initStrings();
    }
}

/*
 * Runs a background loop that repeatedly drops the server connection, waits, logs back in with the
 * stored player name, address and title, and then either notes a pending countdown or sends the
 * selected save-slot name. The text fields are filled once, when the class loads, by passing byte
 * arrays through the checksum-checked decoder, and are read only to build log lines and the
 * message shown each cycle. Static fields set elsewhere steer the loop: GameManager.busy keeps it
 * going, MainCanvas.countdown sets the next wait, and MainCanvas.currentScreen ends it once it is
 * the main menu screen. On exit the busy flag is cleared.
 */
package app.game2;

public class SessionWatchdog implements Runnable {
    /**
     * Text pieces for log lines and the per-cycle message; initStrings is the only place in this
     * class that assigns them.
     */
    private static String errorLogPrefix;
    private static String startLogPrefix;
    private static String cycleLogPrefix;
    private static String cycleSeparator;
    private static String stateSeparator;
    private static String unknownName;
    private static String stopLogMessage;
    private static String stateCommand;
    private static String preUpdateLogPrefix;
    private static String connectionStateSeparator;
    private static String disconnectedLogPrefix;
    private static String midletLogPrefix;
    private static String afterHideLogPrefix;
    private static String sleepLogPrefix;
    private static String sleepLogSuffix;
    private static String wakeLogPrefix;
    private static String loadLogPrefix;
    private static String labelSeparator;
    private static String titleSeparator;
    private static String pauseLog;
    private static String summaryLogPrefix;
    private static String countdownSeparator;
    private static String selectedNameSeparator;
    private static String detailSeparator;
    private static String summarySeparatorB;
    private static String encryptingSeparator;
    private static String yieldLogPrefix;
    private static String retryLogMessage;
    private static String countdownLogPrefix;
    private static String loopEndLogPrefix;
    private static String endCycleSeparator;
    private static String interruptLogPrefix;
    private static String finalLogPrefix;
    private static String finalSeparator;

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] data) {
        // The last two input bytes hold the checksum, so only the bytes before them are decoded,
        // and the input must be at least two bytes long.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each output byte is the input byte XORed with (i * 13) masked to 8 bits and with a
            // key byte chosen by (i * 7 + 3) & 15, then reduced by the key byte at i & 15. Both
            // key indexes wrap into 0..15; for example, i = 1 gives mask 13 and key indexes 10 and
            // 1.
            decoded[i] = (byte) ((data[i] & 255 ^ ((i * 13) & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255));
        }
        int computed = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash with base 31, kept to 16 bits. For decoded bytes 1 then 2, the value
            // goes 0 to 1, then 1 * 31 + 2 = 33.
            computed = ((computed * 31) + (decoded[i] & 255)) & 65535;
        }
        // The stored checksum is big-endian: bytes 0x01, 0x02 give 258.
        int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        if (computed != expected) {
            return "";
        }
        try {
            // Any failure here also returns an empty string, so callers get text, never an
            // exception, from this method.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Runs once when the class is initialised, so every text field is set before run can use
        // it.
        initStrings();
    }

    private static void initStrings() {
        errorLogPrefix = decodeString(new byte[] {});
        startLogPrefix = decodeString(new byte[] {});
        cycleLogPrefix = decodeString(new byte[] {});
        cycleSeparator = decodeString(new byte[] {});
        stateSeparator = decodeString(new byte[] {});
        unknownName = decodeString(new byte[] {});
        stopLogMessage = decodeString(new byte[] {});
        stateCommand = decodeString(new byte[] {});
        preUpdateLogPrefix = decodeString(new byte[] {});
        connectionStateSeparator = decodeString(new byte[] {});
        disconnectedLogPrefix = decodeString(new byte[] {});
        midletLogPrefix = decodeString(new byte[] {(byte) 250, (byte) 65, (byte) 33, (byte) 37, (byte) 151, (byte) 177, (byte) 144, (byte) 45, (byte) 160, (byte) 169, (byte) 193, (byte) 247, (byte) 15, (byte) 228, (byte) 181, (byte) 184, (byte) 201, (byte) 199, (byte) 211, (byte) 224, (byte) 129, (byte) 195, (byte) 198, (byte) 40, (byte) 223, (byte) 111, (byte) 3, (byte) 38, (byte) 182, (byte) 7, (byte) 157, (byte) 238, (byte) 136, (byte) 183, (byte) 175, (byte) 230, (byte) 80, (byte) 58, (byte) 212, (byte) 246, (byte) 233, (byte) 201, (byte) 106, (byte) 90, (byte) 93, (byte) 0, (byte) 112, (byte) 207, (byte) 91});
        afterHideLogPrefix = decodeString(new byte[] {});
        sleepLogPrefix = decodeString(new byte[] {});
        sleepLogSuffix = decodeString(new byte[] {});
        wakeLogPrefix = decodeString(new byte[] {});
        loadLogPrefix = decodeString(new byte[] {});
        labelSeparator = decodeString(new byte[] {});
        titleSeparator = decodeString(new byte[] {});
        pauseLog = decodeString(new byte[] {});
        summaryLogPrefix = decodeString(new byte[] {(byte) 250, (byte) 65, (byte) 33, (byte) 37, (byte) 151, (byte) 177, (byte) 144, (byte) 45, (byte) 160, (byte) 169, (byte) 193, (byte) 247, (byte) 15, (byte) 228, (byte) 181, (byte) 191, (byte) 247, (byte) 131, (byte) 235, (byte) 215, (byte) 153, (byte) 152, (byte) 167, (byte) 11, (byte) 185, (byte) 153, (byte) 1, (byte) 32, (byte) 10, (byte) 54, (byte) 216, (byte) 39, (byte) 115, (byte) 224, (byte) 175, (byte) 227, (byte) 73, (byte) 51, (byte) 203, (byte) 156, (byte) 50, (byte) 0});
        countdownSeparator = decodeString(new byte[] {});
        selectedNameSeparator = decodeString(new byte[] {});
        detailSeparator = decodeString(new byte[] {});
        summarySeparatorB = decodeString(new byte[] {});
        encryptingSeparator = decodeString(new byte[] {});
        yieldLogPrefix = decodeString(new byte[] {(byte) 250, (byte) 65, (byte) 33, (byte) 37, (byte) 151, (byte) 177, (byte) 144, (byte) 45, (byte) 160, (byte) 169, (byte) 193, (byte) 247, (byte) 15, (byte) 228, (byte) 181, (byte) 188, (byte) 201, (byte) 199, (byte) 207, (byte) 236, (byte) 132, (byte) 50, (byte) 32, (byte) 38, (byte) 200, (byte) 167, (byte) 0, (byte) 147, (byte) 243, (byte) 13, (byte) 194, (byte) 33, (byte) 118, (byte) 252, (byte) 165, (byte) 231, (byte) 97, (byte) 118, (byte) 21, (byte) 115});
        retryLogMessage = decodeString(new byte[] {});
        countdownLogPrefix = decodeString(new byte[] {});
        loopEndLogPrefix = decodeString(new byte[] {});
        endCycleSeparator = decodeString(new byte[] {});
        interruptLogPrefix = decodeString(new byte[] {});
        finalLogPrefix = decodeString(new byte[] {});
        finalSeparator = decodeString(new byte[] {});
    }

    @Override
    public void run() {
        // Catching Throwable means any failure in the loop is logged with its stack trace and busy
        // is cleared instead of being left set.
        try {
            runCycle();
        } catch (Throwable t) {
            GameManager.log(errorLogPrefix);
            t.printStackTrace();
            GameManager.busy = false;
        }
    }

    // Repeatedly disconnects, waits and logs back in until the flag is cleared or the main menu is shown.
    private void runCycle() {
        GameManager.log(startLogPrefix + GameManager.busy);
        // Counts cycles from 1 and is used only in log lines.
        int iteration = 0;
        while (true) {
            iteration++;
            GameManager.log(cycleLogPrefix + iteration + cycleSeparator + GameManager.busy + stateSeparator + (MainCanvas.currentScreen != null ? MainCanvas.currentScreen.getClass().getName() : unknownName));
            try {
                GameManager.log(stopLogMessage);
                MainCanvas.showMessage(stateCommand);
                GameManager.log(preUpdateLogPrefix + ServerConnection.getInstance().connected + connectionStateSeparator + ServerConnection.getInstance().closing);
                // The connection is dropped before the wait and the new login, so each cycle
                // starts from a disconnected state.
                ServerConnection.getInstance().disconnect();
                GameManager.log(disconnectedLogPrefix + ServerConnection.getInstance().connected + connectionStateSeparator + ServerConnection.getInstance().closing);
                GameManager.log(midletLogPrefix + GameMidlet.statusText + ":" + GameMidlet.appId);
                MainCanvas.updateStatusText(5);
                GameManager.log(afterHideLogPrefix + ServerConnection.getInstance().connected + connectionStateSeparator + ServerConnection.getInstance().closing);
                // A positive countdown is treated as seconds and turned into milliseconds, with
                // the cast done before the multiply so it happens in long arithmetic. For example,
                // countdown 3 gives 3000 ms, and a countdown of 0 or below gives the 5000 ms
                // default.
                long waitTime = MainCanvas.countdown > 0 ? (long) MainCanvas.countdown * 1000 : 5000;
                // Resetting the countdown here means that a positive value seen after the login
                // can only have been set during this cycle.
                MainCanvas.countdown = 0;
                GameManager.log(sleepLogPrefix + waitTime + sleepLogSuffix);
                Thread.sleep(waitTime);
                GameManager.log(wakeLogPrefix + ServerConnection.getInstance().connected + connectionStateSeparator + ServerConnection.getInstance().closing);
                GameManager.log(loadLogPrefix + MainMenu.playerName + labelSeparator + (MainMenu.serverAddress != null ? MainMenu.serverAddress.length() : -1) + titleSeparator + MainMenuScreen.title + ")");
                // Logs in again with the player name, server address and menu title kept in static
                // fields.
                MessageSender.getInstance().login(MainMenu.playerName, MainMenu.serverAddress, MainMenuScreen.title);
                GameManager.log(pauseLog);
                // Gives the server ten seconds to answer the login before the screen and
                // connection state are inspected.
                GameManager.waitFor(10000L);
                GameManager.log(summaryLogPrefix + (MainCanvas.currentScreen != null ? MainCanvas.currentScreen.getClass().getName() : unknownName) + countdownSeparator + MainCanvas.countdown + selectedNameSeparator + SaveSlotScreen.selectedName + detailSeparator + ((SaveSlotScreen.getInstance() != null && SaveSlotScreen.getInstance().slotNames != null && SaveSlotScreen.getInstance().slotNames.length > 0) ? SaveSlotScreen.getInstance().slotNames[0] : unknownName) + summarySeparatorB + ServerConnection.getInstance().connected + connectionStateSeparator + ServerConnection.getInstance().closing + encryptingSeparator + ServerConnection.getInstance().encrypting);
                // A positive countdown only gets logged here; its value becomes the sleep time at
                // the start of the next cycle. Otherwise the selected save-slot name is sent,
                // followed by a five-second wait.
                if (MainCanvas.countdown > 0) {
                    GameManager.log(countdownLogPrefix + MainCanvas.countdown);
                } else {
                    GameManager.log(yieldLogPrefix + SaveSlotScreen.selectedName + "\")");
                    MessageSender.getInstance().sendStringK(SaveSlotScreen.selectedName);
                    GameManager.log(retryLogMessage);
                    GameManager.waitFor(5000L);
                }
                GameManager.log(loopEndLogPrefix + iteration + endCycleSeparator + GameManager.busy + stateSeparator + (MainCanvas.currentScreen != null ? MainCanvas.currentScreen.getClass().getName() : unknownName));
            } catch (InterruptedException e) {
                GameManager.log(interruptLogPrefix + iteration);
            }
            // The check comes after each cycle, so at least one full cycle always runs, even if
            // busy was already false when the loop started.
            if (!GameManager.busy || MainCanvas.currentScreen == GameState.mainMenuScreen) {
                break;
            }
        }
        GameManager.log(finalLogPrefix + iteration + finalSeparator + GameManager.busy + stateSeparator + (MainCanvas.currentScreen != null ? MainCanvas.currentScreen.getClass().getName() : unknownName));
        // Cleared on every normal exit, whichever condition ended the loop.
        GameManager.busy = false;
        // The pending handoff runs only when the loop ended on the main menu screen, not when it
        // ended because busy was cleared.
        if (MainCanvas.currentScreen == GameState.mainMenuScreen) {
            GameManager.handOffPending();
        }
    }
}

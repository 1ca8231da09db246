package app.game2;

public final class ServerLink {
    // base id for the menu actions issued by this class
    private static final int baseCode = ("c.a".hashCode() ^ 0x5a5a5a5a) & 0x3fff | 0xc000;
    public static final int modeMain = baseCode;
    public static final int modeAlt = baseCode - 1;
    public static final int modeRetry = baseCode - 2;
    public static final int modeCancel = baseCode - 5;

    private static volatile boolean busy = false;
    private static volatile String pendingName = null;
    private static volatile long pendingDeadline = 0L;

    private ServerLink() {}

    public static void reset() {
        MainCanvas.activePopup = null;
        LicenseManager.startVerification();
    }

    public static void connect() {
        busy = false;
        pendingName = null;
        MainCanvas.inputForm.show(decodeText(connectTitle), new MenuItem2(decodeText(confirmLabel), MainCanvas.instance, modeMain, null), 0);
    }

    public static void reconnect() {
        MainCanvas.activePopup = null;
        connect();
    }

    public static void connectFromField() {
        if (busy) return;
        String input = MainCanvas.inputForm.textField.getText();
        if (input == null) {
            input = "";
        }
        input = input.trim();
        if (input.length() == 0) {
            sendStatus(decodeText(emptyError));
            return;
        }
        pendingName = input;
        pendingDeadline = System.currentTimeMillis() + 800L;
        MainCanvas.activePopup = null;
        MainCanvas.showMessage(decodeText(pendingMessage));
    }

    public static void flushPending() {
        if (pendingName != null && System.currentTimeMillis() >= pendingDeadline) {
            String name = pendingName;
            pendingName = null;
            validateAsync(name);
        }
    }

    private static void validateAsync(final String name) {
        busy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean valid = false;
                String statusMsg = null;
                
                try {
                    valid = AutoPlayer.isValidName(name);
                    statusMsg = AuthClient.statusMessage;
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
                
                busy = false;
                
                if (valid) {
                    SessionStore.save(name, AuthClient.token);
                    LicenseManager.storeVerifiedKey(name);
                    MainCanvas.activePopup = null;
                    app.game2.GameLoader.startGame();
                } else {
                    if (statusMsg == null || statusMsg.length() == 0) {
                        statusMsg = decodeText(defaultError);
                    }
                    sendStatus(statusMsg);
                }
            }
        }).start();
    }

    public static void sendStatus(String status) {
        MainCanvas.showCustomDialog(status, new MenuItem2("", MainCanvas.instance, modeAlt, null));
    }

    public static void sendRetry(String message) {
        MainCanvas.showCustomDialog(message, new MenuItem2("", MainCanvas.instance, modeRetry, null));
    }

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

    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = new byte[0];
        for (int i = 0; i < n; ++i) {
                out[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
        }

        int hash = 0;
        for (int i = 0; i < n; ++i) {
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
        initStrings();
    }

    private static void initStrings() {
        charsetName = decodeString(new byte[]{});

        connectTitle = new byte[]{};
        pendingMessage = new byte[]{};
        emptyError = new byte[]{};
        defaultError = new byte[]{};
        confirmLabel = new byte[]{};
        errorPrefix = new byte[]{};
    }
}

/*
 * Tracks whether a license key has been verified and reports a status code: 1 means verified, 2
 * means a check is running and 3 means not verified. startVerification runs verifyInBackground on
 * a new thread, which loads the stored key, authenticates it through SessionClient and on success
 * calls markValidated before starting the game. getStatus does not trust the state field alone: it
 * re-hashes the stored key and session id against values saved at validation. retryIfDue is meant
 * to be polled and opens the purchase screen once a failed check has set a retry time.
 */
package unnamed;

public final class LicenseManager {

    /**
     * Starts at 3, so getStatus reports not verified until markValidated succeeds.
     */
    private static volatile int state = 3;
    /**
     * Time in milliseconds at or after which retryIfDue may act; 0 means no retry is pending.
     */
    private static volatile long retryAt = 0L;
    private static volatile String licenseKey = null;
    /**
     * Hashes of the key and the session id taken when validation succeeded; getStatus recomputes
     * both and compares them.
     */
    private static volatile int keyHash = 0;
    private static volatile int adKeyHash = 0;
    private static volatile long validatedAt = 0L;
    private static volatile int checkCode = 0;
    private static String knownKey1;
    private static String knownKey2;
    private static String knownKey3;
    private static String knownKey4;
    private static String knownKey5;
    private static String knownKey6;
    private static String knownKey7;
    private static String knownKey8;

    static {
        initKnownKeys();
    }

    public static int getStatus() {
        // A status of 2 or 3 is returned as is; only 1 goes through the checks below, and any
        // failed check reports 3.
        int status = state;
        if (status != 1) {
            return status;
        }
        if (!SessionClient.sessionActive) {
            return 3;
        }
        if (validatedAt <= 0L) {
            return 3;
        }
        if (checkCode == 0) {
            return 3;
        }
        String stored = CredentialStore.loadCredentials();
        if (stored == null || stored.length() == 0) {
            return 3;
        }
        // A key stored after validation that differs from the validated one changes the hash, so
        // the status falls back to 3.
        if (hashKey(stored) != keyHash) {
            return 3;
        }
        String adStored = SessionClient.sessionId;
        if (adStored == null || adStored.length() == 0) {
            return 3;
        }
        if (hashKey(adStored) != adKeyHash) {
            return 3;
        }
        return 1;
    }

    public static void retryIfDue() {
        // Acts only in state 3, and clears retryAt first so that each failure prompts at most once
        // per retry time.
        if (state == 3 && retryAt > 0L && System.currentTimeMillis() >= retryAt) {
            retryAt = 0L;
            promptPurchase();
        }
    }

    private static void initKnownKeys() {
        knownKey1 = decodeString(new byte[] {});
        knownKey2 = decodeString(new byte[] {});
        knownKey3 = decodeString(new byte[] {});
        knownKey4 = decodeString(new byte[] {});
        knownKey5 = decodeString(new byte[] {});
        knownKey6 = decodeString(new byte[] {});
        knownKey7 = decodeString(new byte[] {});
        knownKey8 = decodeString(new byte[] {});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] text = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            int k = (i * 13) & 255;
            int k2 = (i * 7 + 3) & 15;
            text[i] = (byte) (((encoded[i] & 255) ^ k ^ (key[k2] & 255)) - (key[i & 15] & 255));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (text[i] & 255)) & 65535;
        }
        int actual = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
        if (checksum != actual) {
            return "";
        }
        try {
            return new String(text, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares an exact, non-empty string against the eight decoded keys; null or empty input
     * returns false before any comparison.
     */
    private static boolean isKnownKey(String trimmed) {
        if (trimmed == null || trimmed.length() == 0) {
            return false;
        }
        if (knownKey1.equals(trimmed)) {
            return true;
        }
        if (knownKey2.equals(trimmed)) {
            return true;
        }
        if (knownKey3.equals(trimmed)) {
            return true;
        }
        if (knownKey4.equals(trimmed)) {
            return true;
        }
        if (knownKey5.equals(trimmed)) {
            return true;
        }
        if (knownKey6.equals(trimmed)) {
            return true;
        }
        if (knownKey7.equals(trimmed)) {
            return true;
        }
        if (knownKey8.equals(trimmed)) {
            return true;
        }
        return false;
    }

    /**
     * Mixes each char with multiply-by-31, adds it, and XORs in the previous hash shifted right by
     * 17. Null gives 0 and an empty string returns the starting constant unchanged.
     */
    private static int hashKey(String key) {
        if (key == null) return 0;
        int h = 0x9E3779B9;
        for (int i = 0; i < key.length(); i++) {
            h = (h * 31 + key.charAt(i)) ^ (h >>> 17);
        }
        return h;
    }

    public static void startVerification() {
        // The retry time set one second ahead has no effect while the state is 2, because
        // retryIfDue only acts in state 3.
        state = 2;
        retryAt = System.currentTimeMillis() + 1000L;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseManager.verifyInBackground();
            }
        }).start();
    }

    public static void promptPurchase() {
        if (state == 3) {
            Dispatcher.openPurchase();
        }
    }

    private static void verifyInBackground() {
        // The device id is fetched before authentication; its return value is not kept here.
        DeviceIdentifier.getDeviceId();
        String stored = CredentialStore.loadCredentials();
        if (stored != null && !stored.isEmpty()) {
            // On success the credentials are saved with the new session id, and markValidated runs
            // before startGame so that getStatus already reports 1 when the game starts.
            if (SessionClient.authenticate(stored)) {
                CredentialStore.saveCredentials(stored, SessionClient.sessionId);
                markValidated(stored);
                Launcher.startGame();
            } else {
                String code = SessionClient.statusCode;
                String msg = SessionClient.statusDetail;
                // A status code matching a known key clears the stored credentials and shows a
                // plain error; any other failure keeps them and shows a retry error.
                boolean isKnown = isKnownKey(code);
                if (isKnown) {
                    CredentialStore.clearCredentials();
                    licenseKey = null;
                }
                SessionClient.sessionActive = false;
                state = 3;
                // Setting the retry time to now lets the next retryIfDue call open the purchase
                // screen at once.
                retryAt = System.currentTimeMillis();
                if (msg != null && msg.length() > 0) {
                    if (isKnown) {
                        Dispatcher.showError(msg);
                    } else {
                        Dispatcher.showRetryError(msg);
                    }
                }
            }
        } else {
            state = 3;
            retryAt = System.currentTimeMillis();
        }
    }

    /**
     * Must run after a successful authenticate, because it reads the session id and session key
     * that the call filled in.
     */
    static void markValidated(String key) {
        licenseKey = key;
        keyHash = hashKey(key);
        adKeyHash = hashKey(SessionClient.sessionId);
        validatedAt = System.currentTimeMillis();
        checkCode = SessionClient.sessionKey;
        state = 1;
    }
}

/*
 * Tracks whether the saved activation key has been verified, using a state shared across threads:
 * 3 at start and after a failed check, 2 while a check runs, and 1 once storeKey records a
 * success. startVerification sets state 2 and starts a thread that asks LicenseClient to activate
 * the saved key. On success the thread saves the key and token, records their hashes and starts
 * the game. On failure it sets state 3 with a retry deadline, so a later retryIfDue call can run
 * fallbackAction. checkStatus reports 1 only while the current saved key and token still hash to
 * the values recorded at success.
 */
package app.game;

public final class LicenseChecker {
    /**
     * Read by callers of checkStatus and retryIfDue and written by the verification thread, so it
     * is volatile.
     */
    private static volatile int state = 3;
    /**
     * Time in epoch milliseconds after which retryIfDue calls fallbackAction; 0 turns the retry
     * off.
     */
    private static volatile long retryDeadline = 0L;
    private static volatile String cachedKey = null;
    /**
     * Fingerprints of the saved key (hashA) and the token (hashB), taken in storeKey and compared
     * again in checkStatus.
     */
    private static volatile int hashA = 0;
    private static volatile int hashB = 0;
    private static volatile long lastCheckTime = 0L;
    /**
     * Copy of LicenseClient.sessionHash from the last success; checkStatus treats 0 as never
     * verified.
     */
    private static volatile int checkedAt = 0;

    /**
     * Filled once by the static initializer; isKnownKey compares LicenseClient.errorMessage
     * against these.
     */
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

    // Returns 1 only while the verified state still matches the stored key and token.
    public static int checkStatus() {
        // Reading state once into a local gives one consistent value even if the verification
        // thread writes state meanwhile; states 2 and 3 pass straight through.
        int currentState = state;
        if (currentState != 1) {
            return currentState;
        }
        if (!LicenseClient.authorized) {
            return 3;
        }
        if (lastCheckTime <= 0L) {
            return 3;
        }
        if (checkedAt == 0) {
            return 3;
        }
        // The key is loaded again rather than taken from cachedKey, so a key cleared or replaced
        // in SaveStore after success turns the result back to 3.
        String savedKey = SaveStore.load();
        if (savedKey == null || savedKey.length() == 0) {
            return 3;
        }
        if (hashKey(savedKey) != hashA) {
            return 3;
        }
        String tk = LicenseClient.token;
        if (tk == null || tk.length() == 0) {
            return 3;
        }
        if (hashKey(tk) != hashB) {
            return 3;
        }
        return 1;
    }

    public static void retryIfDue() {
        // The deadline is set to 0 before fallbackAction runs, so each deadline fires at most once
        // however often this is polled. While state is 2 nothing fires, even after the one-second
        // deadline set by startVerification.
        if (state == 3 && retryDeadline > 0L
                && System.currentTimeMillis() >= retryDeadline) {
            retryDeadline = 0L;
            fallbackAction();
        }
    }

    private static void initKnownKeys() {
        byte[] enc1 = new byte[]{};
        knownKey1 = decodeString(enc1);
        byte[] enc2 = new byte[]{};
        knownKey2 = decodeString(enc2);
        byte[] enc3 = new byte[]{};
        knownKey3 = decodeString(enc3);
        byte[] enc4 = new byte[]{};
        knownKey4 = decodeString(enc4);
        byte[] enc5 = new byte[]{};
        knownKey5 = decodeString(enc5);
        byte[] enc6 = new byte[]{};
        knownKey6 = decodeString(enc6);
        byte[] enc7 = new byte[]{};
        knownKey7 = decodeString(enc7);
        byte[] enc8 = new byte[]{};
        knownKey8 = decodeString(enc8);
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decodeString(byte[] enc) {
        // The last two bytes hold a checksum, so len counts only the payload; the guard runs
        // before the allocation because len is negative for arrays shorter than 2.
        int len = enc.length - 2;
        byte[] key = new byte[]{};
        if (enc.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a position term (i*13) and one key byte, then a second key
            // byte is subtracted. Both key indices are masked to 0..15. For i = 1 the position
            // term is 13 and the key indices are 10 and 1.
            int decrypted = ((enc[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF);
            out[i] = (byte) (decrypted & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            // A 16-bit rolling hash over the decoded bytes must equal the big-endian value in the
            // two trailing bytes.
            hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int check = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (hash != check) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isKnownKey(String key) {
        // Null or empty input is rejected first. decodeString always returns a non-null String, so
        // the knownKey fields can be the receivers of equals.
        if (key == null || key.length() == 0) {
            return false;
        }
        if (knownKey1.equals(key)) {
            return true;
        }
        if (knownKey2.equals(key)) {
            return true;
        }
        if (knownKey3.equals(key)) {
            return true;
        }
        if (knownKey4.equals(key)) {
            return true;
        }
        if (knownKey5.equals(key)) {
            return true;
        }
        if (knownKey6.equals(key)) {
            return true;
        }
        if (knownKey7.equals(key)) {
            return true;
        }
        if (knownKey8.equals(key)) {
            return true;
        }
        return false;
    }

    private static int hashKey(String s) {
        if (s == null) {
            return 0;
        }
        // Each character is mixed in by multiplying by 31, adding the char, then XORing with the
        // previous h shifted right by 17; null input hashes to 0.
        int h = 0x9E3779B9;
        for (int i = 0; i < s.length(); i++) {
            h = (h * 31 + s.charAt(i)) ^ (h >>> 17);
        }
        return h;
    }

    public static void startVerification() {
        // State 2 is set before the thread starts, so checkStatus reports 2 and retryIfDue stays
        // idle until the thread finishes.
        state = 2;
        retryDeadline = System.currentTimeMillis() + 1000L;
        // Verification runs on a new thread so this returns at once; its results reach other
        // threads through the volatile fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                verifyInBackground();
            }
        }).start();
    }

    public static void fallbackAction() {
        if (state == 3) {
            AccountSync.sendRequest();
        }
    }

    private static void verifyInBackground() {
        DeviceIdProvider.getDeviceId();
        String savedKey = SaveStore.load();
        if (savedKey != null && !savedKey.isEmpty()) {
            // storeKey reads LicenseClient.token, so it must run after activate succeeds; it sets
            // state 1 before startGame runs.
            if (LicenseClient.activate(savedKey)) {
                SaveStore.save(savedKey, LicenseClient.token);
                storeKey(savedKey);
                Bootstrap.startGame();
                return;
            }
            String errorKey = LicenseClient.errorMessage;
            String errorCode = LicenseClient.errorDetail;
            // If the error message matches a known key, the saved key is wiped, so the next
            // attempt has no key to retry.
            boolean wasKnownKey = isKnownKey(errorKey);
            if (wasKnownKey) {
                SaveStore.clear();
                cachedKey = null;
            }
            LicenseClient.authorized = false;
            state = 3;
            // A deadline of now makes the next retryIfDue poll call fallbackAction.
            retryDeadline = System.currentTimeMillis();
            if (errorCode != null && errorCode.length() > 0) {
                // the dialog shown here leads on by itself; a due retry would replace it
                retryDeadline = 0L;
                // The request sent depends on whether the error matched a known key: login if it
                // did, logout if not.
                if (wasKnownKey) {
                    AccountSync.sendLogin(errorCode);
                } else {
                    AccountSync.sendLogout(errorCode);
                }
            }
        } else {
            // With no saved key, activation is skipped and the same failed state with an immediate
            // retry is set.
            state = 3;
            retryDeadline = System.currentTimeMillis();
        }
    }

    static void storeKey(String key) {
        // state is written last; since all fields are volatile, a thread that reads state 1 also
        // sees the hashes, time and session value written before it.
        cachedKey = key;
        hashA = hashKey(key);
        hashB = hashKey(LicenseClient.token);
        lastCheckTime = System.currentTimeMillis();
        checkedAt = LicenseClient.sessionHash;
        state = 1;
    }
}

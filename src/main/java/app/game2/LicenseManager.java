/*
 * Tracks whether a saved key has been verified, as volatile static state shared between a
 * background verification thread and callers polling from other threads. startVerification marks
 * the state as validating, sets a retry deadline and runs verifyInBackground on a new thread. That
 * thread logs in with the key from SessionStore and then either records the verified key through
 * storeVerifiedKey or marks the state invalid. getLicenseState reports VALID only while the
 * recorded hashes still match the current saved key and the AuthClient token. Once the deadline
 * passes with the state invalid, retryPendingCheck calls onVerifyFailed, which connects the server
 * link.
 */
package app.game2;

public final class LicenseManager {
    /**
     * Holds one of the State codes and starts INVALID until a verification succeeds.
     */
    private static volatile int  licenseState = State.INVALID;
    /**
     * Millisecond deadline for retryPendingCheck; zero means no retry is pending.
     */
    private static volatile long retryTime = 0;
    private static volatile String licenseKey = null;
    /**
     * Hash of the key recorded at verification; keyHashB holds the hash of the AuthClient token
     * recorded at the same time.
     */
    private static volatile int keyHashA = 0;
    private static volatile int keyHashB = 0;
    private static volatile long lastVerifiedTime = 0;
    private static volatile int verifiedVersion = 0;

    /**
     * Delay in milliseconds from starting verification to the first retry deadline.
     */
    private static final long RETRY_INTERVAL = 1000;

    private static final class State {
		public static final int VALIDATING  = 2;
        public static final int INVALID     = 3;
		public static final int VALID       = 1;
    }

    /**
     * A stored state other than VALID is returned as is. A VALID state is reported as INVALID if
     * authentication was dropped, no verification time or version was recorded, or the saved key
     * or current token no longer hash to the values stored by storeVerifiedKey. Nothing is written
     * here, so the stored state itself stays VALID.
     */
    public static int getLicenseState() {
        int state = licenseState;
        if(state != State.VALID) {
			return state;
		}
        if(!AuthClient.authenticated) {
            return State.INVALID;
        }
        if(lastVerifiedTime <= 0) {
            return State.INVALID;
        }
        if(verifiedVersion == 0) {
            return State.INVALID;
        }
        String currentKey = SessionStore.loadSavedKey();
        if(currentKey == null || currentKey.length() == 0) {
            return State.INVALID;
        }
        if(hashKey(currentKey) != keyHashA) {
            return State.INVALID;
        }
        String currentToken = AuthClient.token;
        if(currentToken == null || currentToken.length() == 0) {
            return State.INVALID;
        }
        if(hashKey(currentToken) != keyHashB) {
            return State.INVALID;
        }
		return State.VALID;
	}

    /**
     * Fires once per deadline: retryTime is cleared before onVerifyFailed, so later polls do
     * nothing until a new deadline is set.
     */
    public static void retryPendingCheck() {
        if(licenseState == State.INVALID && retryTime > 0 &&
           System.currentTimeMillis() >= retryTime) {
            retryTime = 0;
            onVerifyFailed();
        }
    }

    private static String validKey1, validKey2, validKey3, validKey4;
    private static String validKey5, validKey6, validKey7, validKey8;
    static {
        initKeys();
    }

    /**
     * Runs once from the static initializer, so all eight accepted values are set before
     * isKnownKey can be called.
     */
    private static void initKeys() {
        validKey2 = decodeString(new byte[]{});
        validKey5 = decodeString(new byte[]{});
        validKey4 = decodeString(new byte[]{});
        validKey6 = decodeString(new byte[]{});
        validKey7 = decodeString(new byte[]{});
        validKey1 = decodeString(new byte[]{});
        validKey3 = decodeString(new byte[]{});
        validKey8 = decodeString(new byte[]{});
    }

    /**
     * Each payload byte is XORed with a position-based value and one mask entry, then another mask
     * entry is subtracted. The last two source bytes hold a big-endian 16-bit checksum of the
     * decoded bytes, computed as a base-31 rolling sum masked to 16 bits. A checksum mismatch or a
     * decoding failure yields an empty string.
     */
    private static String decodeString(byte[] src) {
        int payloadLen = src.length - 2;
        byte[] mask = {};
        byte[] buf = new byte[payloadLen];
        for (int pi = 0; pi < payloadLen; pi++) {
            int K1 = (pi * 13) & 0xFF, K2 = mask[(pi * 7 + 3) & 0xF] & 0xFF, K3 = mask[pi & 0xF] & 0xFF;
            buf[pi] = (byte) ((((src[pi] & 0xFF) ^ K1 ^ K2) - K3) & 0xFF);
        }
        int sum = 0;
        for (int pi = 0; pi < payloadLen; pi++) {
            int b = buf[pi] & 0xFF;
            sum = (sum * 31 + b) & 0xFFFF;
        }
        int stored = ((src[payloadLen] & 0xFF) << 8) | (src[payloadLen + 1] & 0xFF);
        if (sum != stored) return "";
        try {
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null or empty input is rejected before any comparison; otherwise the key is compared against
     * all eight decoded values.
     */
    private static boolean isKnownKey(String key) {
        if(key == null || key.length() == 0) return false;
        if(validKey2.equals(key)) return true;
        if(validKey5.equals(key)) return true;
        if(validKey4.equals(key)) return true;
        if(validKey6.equals(key)) return true;
        if(validKey7.equals(key)) return true;
        if(validKey1.equals(key)) return true;
        if(validKey3.equals(key)) return true;
        if(validKey8.equals(key)) return true;
        return false;
    }

    /**
     * Starts from a fixed seed and mixes in each char with a multiply-by-31 step XORed with the
     * high bits shifted down by 17; null hashes to 0.
     */
    private static int hashKey(String s) {
        if(s == null) return 0;
        int h = 0x9e3779b9;
        for(int i = 0; i < s.length(); i++) {
            h = (h * 31 + s.charAt(i)) ^ (h >>> 17);
        }
        return h;
    }

    /**
     * VALIDATING is set before the thread starts, so callers see the check as in progress. The
     * retry deadline is placed one interval ahead.
     */
    public static void startVerification() {
		licenseState = State.VALIDATING;
        retryTime = System.currentTimeMillis() + RETRY_INTERVAL;
        new Thread(new Runnable() {
            public void run() {
                verifyInBackground();
            }
        }).start();
    }

    public static void onVerifyFailed() {
        if(licenseState == State.INVALID) {
			ServerLink.connect();
		}
	}

    /**
     * On login success, this saves the session, records the key hashes and starts the game. On
     * failure, the status string is matched against the known values: a match clears the saved
     * session and key and sends the message via sendStatus, otherwise it goes via sendRetry. Both
     * failure paths and the no-saved-key path leave the state INVALID with a retry deadline of
     * now, so the next retryPendingCheck calls onVerifyFailed.
     */
    private static void verifyInBackground() {
        // The returned id is not used here.
        DeviceFingerprint.getDeviceId();

        String savedKey = SessionStore.loadSavedKey();
        if(savedKey != null && !savedKey.isEmpty()) {
            boolean authSuccess = AuthClient.login(savedKey);

            if(authSuccess) {
                SessionStore.saveSession(savedKey, AuthClient.token);
                storeVerifiedKey(savedKey);
                GameLoader.startGame();
                return;
            }

            String checkStatus = AuthClient.status;
            String checkReason = AuthClient.statusMessage;

            boolean isKnown = isKnownKey(checkStatus);
            if(isKnown) {
                SessionStore.clearSession();
                licenseKey = null;
            }
            AuthClient.authenticated = false;
            licenseState = State.INVALID;
            retryTime = System.currentTimeMillis();

            if(checkReason != null && checkReason.length() > 0) {
                if(isKnown) {
					ServerLink.sendStatus(checkReason);
				} else {
					ServerLink.sendRetry(checkReason);
				}
            }
            return;
        }

        licenseState = State.INVALID;
        retryTime = System.currentTimeMillis();
    }

    /**
     * Reads the token and checksum from AuthClient now, so it must run after login has set them.
     * licenseState is written last, so a thread that reads VALID from this volatile field also
     * sees the hashes and time written before it.
     */
    static void storeVerifiedKey(String key) {
        licenseKey = key;
        keyHashA = hashKey(key);
        keyHashB = hashKey(AuthClient.token);
        lastVerifiedTime = System.currentTimeMillis();
        verifiedVersion = AuthClient.checksum;
        licenseState = State.VALID;
    }

}

/*
 * Drives a name-entry login. startLogin shows an input dialog. submitInput checks the text and
 * queues it for 800 ms while a status message is shown. flushPending, once that delay has passed,
 * hands the text to validateInBackground. That method runs AutoPlayer.isValidName on a new thread:
 * success saves credentials, marks the name validated and starts the game, and failure shows a
 * prompt. The busy and pendingInput flags are volatile and shared between the UI caller and that
 * worker thread.
 */
package unnamed;

public final class LoginController {
	private static String charsetName;

	public static void reportFailure(String errorMessage) {
		// reportFailure and reportRetryFailure differ only in the code on the close item: warnCode
		// here, retryCode there.
		MenuItem closeItem = new MenuItem("", GameView.instance, warnCode, null);
		GameView.showSimplePrompt(errorMessage, closeItem);
	}

	public static void reset() {
		GameView.overlay = null;
		LicenseManager.startVerification();
	}

	private static final byte[] serverUrl = {};

	private static final byte[] statusMessage = {};

	public static final int baseCode;

	private static final int codeSeed;

	static {
		initStrings();
		// The class-name hash is XORed with 0x5a5a5a5a, cut to its low 14 bits, and then 0xC000 is
		// set, so the value lies between 0xC000 and 0xFFFF. warnCode, retryCode and failCode are
		// 1, 2 and 5 below it.
		baseCode = codeSeed = (LoginController.class.getName().hashCode() ^ 0x5a5a5a5a) & 0x3fff | 0xC000;
	}

	public static void startLogin() {

		// Resets the shared state so the new dialog accepts input straight away.
		busy = false;
		pendingInput = null;
		GameView.dialogHost.showEntry(
			decodeBytes(serverUrl),
			new MenuItem(decodeBytes(requestName), GameView.instance, baseCode, null),
			0
		);
	}

	public static final int warnCode = codeSeed - 1;

	public static final int retryCode = codeSeed - 2;

	public static final int failCode = codeSeed - 5;

	private static volatile boolean busy = false;
	private static volatile String pendingInput = null;
	private static volatile long pendingDeadline = 0L;

	public static void retryLogin() {
		GameView.overlay = null;
		startLogin();
	}

	private static final byte[] emptyInputMessage = {};

	private static final byte[] fallbackErrorMessage = {};

	private static final byte[] requestName = {};

	private static final byte[] errorPrefix = {};

	public static void reportRetryFailure(String errorMessage) {
		MenuItem closeItem = new MenuItem("", GameView.instance, retryCode, null);
		GameView.showSimplePrompt(errorMessage, closeItem);
	}

	private static void validateInBackground(final String playerName) {
		busy = true;

		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				String failReason = null;
				try {
					// statusDetail is read right after the check and serves as the failure reason.
					// Any throwable becomes a reason built from the short class name and its
					// message.
					ok = AutoPlayer.isValidName(playerName);
					failReason = SessionClient.statusDetail;
				} catch (Throwable ex) {
					String cls = ex.getClass().getName();
					int dot = cls.lastIndexOf('.');
					if (dot >= 0) cls = cls.substring(dot + 1);
					String errMsg = ex.getMessage() != null ? ": " + ex.getMessage() : "";
					failReason = decodeBytes(errorPrefix) + cls + errMsg;
				}
				busy = false;
				if (ok) {
					CredentialStore.saveCredentials(playerName, SessionClient.sessionId);
					LicenseManager.markValidated(playerName);
					GameView.overlay = null;
					Launcher.startGame();
				} else {
					// A missing or empty reason falls back to a fixed message.
					if (failReason == null || failReason.length() == 0) failReason = decodeBytes(fallbackErrorMessage);
					reportFailure(failReason);
				}
			}
		}).start();
	}

	public static void submitInput() {
		// Input is ignored while busy is set by a running validation.
		if (busy) return;
		String input = GameView.dialogHost.inputField.getText();
		if (input == null) input = "";
		input = input.trim();
		if (input.length() == 0) {
			reportFailure(decodeBytes(emptyInputMessage));
			return;
		}
		pendingInput = input;
		// flushPending must be polled, and it does nothing before this deadline: input submitted
		// at t=1000 is not validated before t=1800.
		pendingDeadline = System.currentTimeMillis() + 800;
		GameView.overlay = null;
		GameView.submitText(decodeBytes(statusMessage));
	}

	public static void flushPending() {
		if (pendingInput == null) return;
		if (System.currentTimeMillis() < pendingDeadline) return;
		// The input is taken and cleared before the thread starts, so a later poll does not
		// validate it a second time.
		String inp = pendingInput;
		pendingInput = null;
		validateInBackground(inp);
	}

	private LoginController() {}

	/**
	 * Each byte is XORed with (90 + 7*i) & 0xFF, so the masks are 90, 97, 104 and so on, and the
	 * result is decoded with charsetName. Any decoding failure gives an empty string.
	 */
	private static String decodeBytes(byte[] e) {
		byte[] o = new byte[e.length];
		for (int i = 0; i < e.length; i++) {
			o[i] = (byte) ((e[i] ^ ((90 + i * 7) & 0xFF)) & 0xFF);
		}

		try { return new String(o, charsetName); } catch (Exception ex) { return ""; }

	}

	private static void initStrings() {
		charsetName = decodeString(new byte[] {});
	}

	/**
	 * Applies the XOR and subtraction steps, checks the result against the 16-bit checksum held in
	 * the last two bytes, and decodes it as UTF-8. Returns an empty string on a mismatch or a
	 * decoding failure.
	 */
	private static String decodeString(byte[] enc) {
		final int n = enc.length - 2;
		byte[] out = new byte[n];
		byte[] key = {};
		for (int i = 0; i < n; i++) {
			out[i] = (byte) ((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
			out[i] = (byte) ((out[i] - ((key[i & 0xF] & 0xFF))) & 0xFF);
		}
		int cs = 0;
		for (int i = 0; i < n; i++) cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
		if (cs != (((enc[n] & 0xFF) << 8) | (enc[n + 1] & 0xFF))) return "";
		try { return new String(out, 0, n, "UTF-8"); } catch (Exception e) { return ""; }
	}

}

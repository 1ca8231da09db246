/*
 * Starts a game session: startGame checks SessionClient state, then either shows an error, shows
 * the pending arguments as a prompt, or parses the session id into parallel per-entry arrays on
 * GameMidlet and runs the loading chain. The static block fills the private text constants through
 * decodeText before anything else can use them. resetArgs clears both argument strings and then
 * calls startGame again, so the next run takes the parsing path.
 */
package unnamed;

import java.nio.ByteBuffer;

public class Launcher implements Runnable {

	public static Launcher instance;
	private static String argSeparator;
	public static String lastError;
	private static String probeSuffix;
	public static String extraArgs;
	public static String serverUrl;
	public static String pendingArgs;
	@Override
	public void run() {
		
	}
	public void sendReport() {
		try {
			// The prompt's button sends action 2042002 to GameView.instance as its ResultListener;
			// any exception is swallowed.
			GameView.showSimplePrompt(reportTitle, new MenuItem("", (ResultListener)GameView.instance, 2042002, null));
		} catch (Exception e) {
			return;
		}
	}
	
	public static void resetArgs() {
		pendingArgs = null;
		extraArgs = null;
		startGame();
	}
	
	static {
		// Runs before the fields declared lower down are read; they have no initializers, so the
		// decoded values are not overwritten afterwards.
		initStrings();
		instance = new Launcher();
		lastError = null;
		serverUrl = null;
		pendingArgs = null;
		extraArgs = null;
	}
	private static String probePrefix;
	private static String reportTitle;
	private static String probeCharset;
	private static String fallbackError;
	private static String startErrorPrefix;
	public static void startGame() {
		// A session id that is null or empty counts as no session. statusDetail is shown when
		// present, otherwise fallbackError.
		if(!SessionClient.sessionActive || SessionClient.sessionId == null || SessionClient.sessionId.isEmpty()) {
			String message;
			if((message = SessionClient.statusDetail) == null || message.isEmpty()) {
				message = fallbackError;
			}

			GameView.showError(message);
		} else {
			// Pending arguments take priority over starting, and extraArgs is appended only when
			// it is non-empty.
			if(Launcher.pendingArgs != null && Launcher.pendingArgs.length() > 0) {
				String prompt = Launcher.pendingArgs;
				if(extraArgs != null && extraArgs.length() > 0) {
					prompt = prompt + argSeparator + extraArgs;
				}

				GameView.showSimplePrompt(prompt, new MenuItem("", (ResultListener)GameView.instance, LoginController.failCode, (Object)null));
			} else {
				String sessionId = SessionClient.sessionId;
				String[] entries;
				String[] parts;

				TitleScreen.notice = "";
				GameView.overlay = null;

				try {
					// comma-separated entries, each made of colon-separated fields
					GameMidlet.names = new String[(entries = AutoPlayer.split(sessionId, ",")).length];
					GameMidlet.values = new String[entries.length];
					GameMidlet.scores = new short[entries.length];
					GameMidlet.flags = new byte[entries.length];
					GameMidlet.counters = new int[entries.length];
					GameMidlet.buffer = new byte[entries.length];

					// Example: "a:b:3:1, c:d:4:0:2" gives names {a,c}, values {b,d}, scores {3,4},
					// flags {1,0}, buffer {0,2} and counters {0,1}.
					for(int index = 0; index < entries.length; ++index) {
						// An entry with fewer than four fields, or a field that is not a number,
						// throws here and ends up in the catch below.
						parts = AutoPlayer.split(entries[index].trim(), ":");
						GameMidlet.names[index] = parts[0];
						GameMidlet.values[index] = parts[1];
						GameMidlet.scores[index] = Short.parseShort(parts[2]);
						GameMidlet.flags[index] = Byte.parseByte(parts[3]);
						GameMidlet.buffer[index] = parts.length > 4?Byte.parseByte(parts[4]):0;
						GameMidlet.counters[index] = index;
					}

					// Saving, loading and screen setup run in this order, and only after every
					// entry has parsed.
					GameMidlet.saveRecords();
					EntryStore.load();
					EntryStore.applyToGame();
					MainMenuScreen2.loadSavedSlot();
					RMS.init();
					GameView.initScreens();
					GameView.stateHandler.start();
				} catch (Exception e) {
					// Any parse or load failure shows startErrorPrefix followed by the exception
					// message.
					GameView.showError(startErrorPrefix + e.getMessage());
					return;
				}
			}

		}
	}
	// Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
	private static String decodeText(byte[] data) {
		int n = data.length - 2;
		byte[] out = new byte[n];
		byte[] key = new byte[] {};
		for (int idx = 0; idx < n; idx++) {
			out[idx] = (byte) ((((data[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[((idx * 7 + 3) & 0xF)] & 0xFF)) - (key[(idx & 0xF)] & 0xFF)) & 0xFF);
		}
		int sum = 0;
		for (int j = 0; j < n; j++) {
			// Rolling hash kept to 16 bits. Example: output {1,2} gives 1, then 1*31+2 = 33, so
			// the trailing bytes must be 0 and 33.
			sum = (sum * 31 + (out[j] & 0xFF)) & 0xFFFF;
		}
		if (sum != (((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(out, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	public void probeNetwork() {
		try {
			ByteBuffer.wrap((probePrefix + AccountScreen.titleText + "-" + (String)null + probeSuffix).getBytes(probeCharset));
			throw new NullPointerException();
		} catch (Exception e) {
			return;
		}
	}

	private static void initStrings() {
		probePrefix = decodeText(new byte[] {});
		probeSuffix = decodeText(new byte[] {});
		probeCharset = decodeText(new byte[] {});
		fallbackError = decodeText(new byte[] {});
		argSeparator = decodeText(new byte[] {});
		startErrorPrefix = decodeText(new byte[] {});
		reportTitle = decodeText(new byte[] {});
	}
}

/*
 * Edits three numeric AutoPlayer settings on a form and, on save, writes them back to AutoPlayer
 * and persists them as one semicolon-joined record under a storage key. The constructor fills each
 * field from the current AutoPlayer values. commandAction parses the fields back with a fallback
 * of 0, and either command returns the display to the game canvas. All labels and the key come
 * from decodeString, run once in the static initializer before any instance is built.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ExtraSettingsForm
	extends Form implements CommandListener {
	private final TextField firstField;
	private final TextField secondField;
	private final TextField thirdField;
	private final Command backCommand;


	private final Command saveCommand;

	public ExtraSettingsForm() {
		super(titleText);
		this.saveCommand = new Command(saveLabel, Command.OK, 1);
		this.backCommand = new Command(backLabel, 3, 2);

		// A maxPages of 0 or less is shown as an empty field, and an empty field parses back to 0,
		// so that value survives a round trip.
		this.firstField = new TextField(firstFieldLabel, AutoPlayer.maxPages > 0 ? String.valueOf(AutoPlayer.maxPages) : "", 8, TextField.NUMERIC);
		append(this.firstField);
		this.secondField = new TextField(secondFieldLabel, String.valueOf(AutoPlayer.pageIndex), 4, TextField.NUMERIC);
		append(this.secondField);
		this.thirdField = new TextField(thirdFieldLabel, String.valueOf(AutoPlayer.pageCount), 4, TextField.NUMERIC);
		append(this.thirdField);
		addCommand(this.saveCommand);
		addCommand(this.backCommand);
		setCommandListener(this);
	}

	private static String titleText;
	private static String saveLabel;
	private static String backLabel;
	private static String firstFieldLabel;
	private static String secondFieldLabel;
	private static String thirdFieldLabel;

	private static String storageKey;
	private static String savedNotice;
	static {
		initStrings();
	}

	/**
	 * Returns defaultVal when the text is empty or not a whole number, e.g. "" or "12a" give
	 * defaultVal, while " 7 " gives 7 after trimming.
	 */
	private static int parseField(TextField field, int defaultVal) {
		try {
			return Integer.parseInt(field.getString().trim());
		} catch (Exception e) {
			return defaultVal;
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.saveCommand) {
			AutoPlayer.maxPages = parseField(this.firstField, 0);
			AutoPlayer.pageIndex = parseField(this.secondField, 0);
			AutoPlayer.pageCount = parseField(this.thirdField, 0);
			// Stored in field order, e.g. 5;2;3 for maxPages 5, pageIndex 2, pageCount 3.
			RMS.save(storageKey,
			                 AutoPlayer.maxPages + ";" +
			                 AutoPlayer.pageIndex + ";" +
			                 AutoPlayer.pageCount);
			AutoPlayer.sendMessage(savedNotice);
		}
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	private static void initStrings() {
		titleText = decodeString(new byte[] {});
		saveLabel = decodeString(new byte[] {});
		backLabel = decodeString(new byte[] {});
		firstFieldLabel = decodeString(new byte[] {});
		secondFieldLabel = decodeString(new byte[] {});
		thirdFieldLabel = decodeString(new byte[] {});
		storageKey = decodeString(new byte[] {});
		savedNotice = decodeString(new byte[] {});
	}

	/**
	 * Reverses a per-byte transform: each byte is XORed with (i*13) and the key byte at
	 * (i*7+3)&15, then the key byte at i&15 is subtracted. The last two bytes hold a big-endian
	 * 16-bit checksum (cs*31+byte, masked to 16 bits) of the result. Returns an empty string when
	 * the input is shorter than two bytes, the key is empty, the checksum differs, or UTF-8
	 * decoding fails.
	 */
	private static String decodeString(byte[] enc) {
		final int n = enc.length - 2;
		byte[] key = {};
		if (enc.length < 2 || key.length == 0) return "";
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			out[i] = (byte) ((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
			out[i] = (byte) ((out[i] - ((key[i & 0xF] & 0xFF))) & 0xFF);
		}
		int cs = 0;
		for (int i = 0; i < n; i++) {
			cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
		}
		if (cs != (((enc[n] & 0xFF) << 8) | (enc[n + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(out, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

}

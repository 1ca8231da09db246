/*
 * Edits five AutoPlayer numbers on a form and, on save, stores them in AutoPlayer and persists
 * them as one semicolon-joined record under a storage key. Negative values are shown as empty
 * fields through formatValue. Empty or invalid input parses to a per-field default, so unset
 * values round-trip as -1 for the first three fields. Saving also resets attemptCount to 0.
 * Labels, the key and the saved notice come from decodeString in the static initializer.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class RangeForm
	extends Form
	implements CommandListener {
	private final Command backCommand;
	private final TextField fourthValueField;
	private final TextField firstValueField;
	private final TextField secondValueField;
	private final TextField thirdValueField;
	private final TextField fifthValueField;

	private final Command saveCommand;

	public RangeForm() {
		super(titleText);

		this.saveCommand = new Command(saveLabel, Command.OK, 1);
		this.backCommand = new Command(backLabel, 3, 2);
		this.firstValueField = new TextField(firstValueLabel, formatValue(AutoPlayer.priorityItem), 8, TextField.NUMERIC);
		append(this.firstValueField);
		this.secondValueField = new TextField(secondValueLabel, formatValue(AutoPlayer.clickX), 8, TextField.NUMERIC);
		append(this.secondValueField);
		this.thirdValueField = new TextField(thirdValueLabel, formatValue(AutoPlayer.clickY), 4, TextField.NUMERIC);
		append(this.thirdValueField);
		this.fourthValueField = new TextField(fourthValueLabel, formatValue(AutoPlayer.maxAttempts), 4, TextField.NUMERIC);
		append(this.fourthValueField);
		this.fifthValueField = new TextField(fifthValueLabel, formatValue(AutoPlayer.pendingCount), 8, TextField.NUMERIC);
		append(this.fifthValueField);
		addCommand(this.saveCommand);
		addCommand(this.backCommand);
		setCommandListener(this);
	}

	/**
	 * Undoes the byte transform (XOR with i*13 and a key byte, then subtract another key byte) and
	 * accepts the result only if its 16-bit checksum matches the last two input bytes. Returns an
	 * empty string on short input, an empty key, a mismatch or a UTF-8 failure.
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

	/**
	 * Negative values display as empty, e.g. -1 gives "" and 0 gives "0".
	 */
	private static String formatValue(int value) {
		return value >= 0 ? String.valueOf(value) : "";
	}

	/**
	 * Trims before parsing; empty or non-numeric text yields defaultVal.
	 */
	private static int parseField(TextField field, int defaultVal) {
		try {
			return Integer.parseInt(field.getString().trim());
		} catch (Exception e) {
			return defaultVal;
		}
	}

	private static String titleText;
	private static String saveLabel;
	private static String backLabel;
	private static String firstValueLabel;
	private static String secondValueLabel;
	private static String thirdValueLabel;
	private static String fourthValueLabel;
	private static String fifthValueLabel;

	private static String storageKey;
	private static String savedNotice;
	static {
		initStrings();
	}
	public void commandAction(Command command, Displayable displayable) {
		if (command == this.saveCommand) {
			AutoPlayer.priorityItem = parseField(this.firstValueField, -1);
			AutoPlayer.clickX = parseField(this.secondValueField, -1);
			AutoPlayer.clickY = parseField(this.thirdValueField, -1);
			// maxAttempts is never below 1: empty input gives 1, and 0 or a negative number is
			// raised to 1.
			AutoPlayer.maxAttempts = Math.max(1, parseField(this.fourthValueField, 1));
			AutoPlayer.pendingCount = parseField(this.fifthValueField, 0);
			// The attempt counter is reset to 0 whenever these settings are saved.
			AutoPlayer.attemptCount = 0;
			// The record has six fields: a leading literal 0, then the five values in field order,
			// e.g. 0;4;120;80;3;0.
			String packed = 0 + ";" + AutoPlayer.priorityItem + ";" +
				AutoPlayer.clickX + ";" + AutoPlayer.clickY + ";" +
				AutoPlayer.maxAttempts + ";" + AutoPlayer.pendingCount;
			RMS.save(storageKey, packed);
			AutoPlayer.sendMessage(savedNotice);
		}
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	private static void initStrings() {
		titleText = decodeString(new byte[] {});
		saveLabel = decodeString(new byte[] {});
		backLabel = decodeString(new byte[] {});
		firstValueLabel = decodeString(new byte[] {});
		secondValueLabel = decodeString(new byte[] {});
		thirdValueLabel = decodeString(new byte[] {});
		fourthValueLabel = decodeString(new byte[] {});
		fifthValueLabel = decodeString(new byte[] {});
		storageKey = decodeString(new byte[] {});
		savedNotice = decodeString(new byte[] { (byte)0x56, (byte)0x28,
		        (byte)0x66, (byte)0xCE, (byte)0x14, (byte)0x64, (byte)0x65,
		        (byte)0xAE, (byte)0xD1, (byte)0x44, (byte)0x29, (byte)0x72,
		        (byte)0x42, (byte)0x37, (byte)0x9D, (byte)0x00, (byte)0x24,
		        (byte)0x16, (byte)0x20, (byte)0x70, (byte)0x26, (byte)0x60,
		        (byte)0x33, (byte)0xBF, (byte)0x3D, (byte)0xE1, (byte)0x1C,
		        (byte)0xC7, (byte)0xCC, (byte)0x67, (byte)0x63, (byte)0xEF,
		        (byte)0x86, (byte)0x69, (byte)0xD9 });
	}

}

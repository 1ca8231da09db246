/*
 * Builds a form for switching automation on or off, picking one of two modes and entering a name,
 * then applies the choices to AutoPlayer and starts or stops it. show() builds a fresh form each
 * time, so the widgets reflect the current AutoPlayer state. It keeps the form in cachedInstance
 * until a command clears it. On save, commandAction checks the combination, writes three
 * AutoPlayer fields, persists them through saveState, then calls start2 or stopAutomation. Both
 * commands return to the game canvas.
 */
package app.game;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class OptionsForm
	extends Form
	implements CommandListener {
	private final Command backCommand;
	private final TextField nameField;
	private final ChoiceGroup boolGroup;
	private final ChoiceGroup modeGroup;

	private final Command saveCommand;

	/**
	 * Holds the form while it is on screen; show sets it and commandAction clears it.
	 */
	private static OptionsForm cachedInstance = null;

	private OptionsForm() {
		super(titleText);

		this.saveCommand = new Command(saveLabel, Command.OK, 1);
		this.backCommand = new Command(backLabel, 3, 2);

		this.boolGroup = new ChoiceGroup(boolOptionLabel, Choice.EXCLUSIVE, new String[] { optionOn, optionOff }, null);

		// Index 0 is the on choice, so true selects 0 and false selects 1; commandAction reads it
		// back with getSelectedIndex()==0.
		this.boolGroup.setSelectedIndex(AutoPlayer.leaveRequested ? 0 : 1, true);
		append(this.boolGroup);

		this.modeGroup = new ChoiceGroup(modeLabel, Choice.EXCLUSIVE, new String[] { modeOptionFirst, modeOptionSecond }, null);

		// Any autoMode other than 1 is shown as the first option, so saving writes it back as 0.
		this.modeGroup.setSelectedIndex(AutoPlayer.autoMode == 1 ? 1 : 0, true);
		append(this.modeGroup);

		// A null name shows as an empty field; input is capped at 32 characters.
		this.nameField = new TextField(nameLabel, AutoPlayer.playerName2 == null ? "" : AutoPlayer.playerName2, 32, TextField.ANY);

		append(this.nameField);
		addCommand(this.saveCommand);
		addCommand(this.backCommand);
		setCommandListener(this);
	}

	private static void initStrings() {
		titleText = decodeString(new byte[] {});
		saveLabel = decodeString(new byte[] {});
		backLabel = decodeString(new byte[] {});
		boolOptionLabel = decodeString(new byte[] {});
		optionOn = decodeString(new byte[] {});
		optionOff = decodeString(new byte[] {});
		modeLabel = decodeString(new byte[] {});
		modeOptionFirst = decodeString(new byte[] {});
		modeOptionSecond = decodeString(new byte[] {});
		nameLabel = decodeString(new byte[] {});
		emptyNameWarning = decodeString(new byte[] { (byte)0x72, (byte)0xF8,
		        (byte)0x79, (byte)0xC4, (byte)0x07, (byte)0xBB, (byte)0x9B,
		        (byte)0x84, (byte)0xEA, (byte)0x80, (byte)0x24, (byte)0xA2,
		        (byte)0xF6, (byte)0xF1, (byte)0x6E, (byte)0x66, (byte)0x8F,
		        (byte)0x90, (byte)0xE5, (byte)0x5F, (byte)0x2C, (byte)0xB1,
		        (byte)0xBD, (byte)0x6E, (byte)0xDB, (byte)0xEA, (byte)0x41,
		        (byte)0x67, (byte)0x4E, (byte)0x26, (byte)0x84, (byte)0x4D,
		        (byte)0x2A, (byte)0x45, (byte)0x81, (byte)0x94, (byte)0xC9,
		        (byte)0x5A, (byte)0x3B, (byte)0x25, (byte)0x4B, (byte)0x7A,
		        (byte)0x43, (byte)0xF8, (byte)0xC6, (byte)0xA2, (byte)0x96,
		        (byte)0xFB, (byte)0x2F, (byte)0x89, (byte)0x47, (byte)0x36,
		        (byte)0x8E, (byte)0xF4, (byte)0xAE, (byte)0x13, (byte)0x00,
		        (byte)0x8C });
	}

	/**
	 * Same scheme as the other decodeString methods: XOR with (i*13) and a key byte, subtract a
	 * second key byte, then check a 16-bit checksum held in the last two bytes. Returns an empty
	 * string on short input, an empty key, a checksum mismatch or a UTF-8 failure.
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

	private static String titleText;
	private static String saveLabel;
	private static String backLabel;
	private static String boolOptionLabel;
	private static String optionOn;
	private static String optionOff;
	private static String modeLabel;
	private static String modeOptionFirst;
	private static String modeOptionSecond;
	private static String nameLabel;
	private static String emptyNameWarning;
	static {
		initStrings();
	}

	public static void show() {
		cachedInstance = new OptionsForm();
		Display.getDisplay(GameMidlet.instance).setCurrent(cachedInstance);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.saveCommand) {
			boolean autoPlayVal = this.boolGroup.getSelectedIndex() == 0;
			int modeVal = this.modeGroup.getSelectedIndex();
			String name = this.nameField.getString().trim();
			// Mode 1 needs a name. With automation on, mode 1 and a blank trimmed name, the mode
			// drops to 0 and a warning is sent, but the other values are still saved.
			if (autoPlayVal && modeVal == 1 && name.length() == 0) {
				modeVal = 0;
				AutoPlayer.sendMessage(emptyNameWarning);
			}
			AutoPlayer.leaveRequested = autoPlayVal;
			AutoPlayer.autoMode = modeVal;
			AutoPlayer.playerName2 = name;
			// State is persisted before start2 or stopAutomation runs, so what is stored matches
			// the values just assigned.
			AutoPlayer.saveState();
			if (autoPlayVal) {
				AutoPlayer.start2();
			} else {
				AutoPlayer.stopAutomation();
			}
		}
		// Cleared for both Save and Back, so the closed form is not kept.
		cachedInstance = null;
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

}

/*
 * Lets the user enter five integer spell ids and keeps them in the static savedValues array, which
 * is shared by the single form instance and the static methods. The ids are persisted as five
 * big-endian ints in an RMS record and pushed into the player's skill slots. getInstance builds
 * the form once and refreshes its fields from savedValues on every call. commandAction saves only
 * on Save, then returns to GameCanvas for either command. loadSettings may run before the form
 * exists and refreshes the fields only when an instance is present.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Settings form for five spell IDs assigned to the skill slots.
 */
public class SettingsForm8 extends Form implements CommandListener
{
	private static SettingsForm8 instance;
	
	private static String recordStoreName;
	/**
	 * Sizes savedValues' use, valueFields and the record layout. The savedValues literal holds
	 * five entries, so both must agree.
	 */
	private static int MAX_SPELLS = 5;
	/**
	 * -1 marks an unset slot: applySavedSelection skips it, and saveSettings stores it for any
	 * field that fails to parse.
	 */
	private static int[] savedValues = new int[]{-1, -1, -1, -1, -1};
	/**
	 * Field i always edits savedValues[i].
	 */
	private final TextField[] valueFields = new TextField[MAX_SPELLS];
	
	private final String[] fieldLabels;
	private static String labelFirst;
	private static String labelSecond;
	private static String labelThird;
	private static String labelFourth;
	private static String fieldLabelSuffix;
	private static String labelSixth;
	private static String saveLabel;
	private static String backLabel;
	private final Command saveCommand;
	private final Command backCommand;
	private static String formTitle;
	private static String loadErrorPrefix;
	private static String savedMessage;
	private static String saveErrorMessage;
	
	private SettingsForm8()
	{
		super(formTitle);
		fieldLabels = new String[MAX_SPELLS];
		fieldLabels[0] = labelFirst;
		fieldLabels[1] = labelSecond;
		fieldLabels[2] = labelThird;
		fieldLabels[3] = labelFourth;
		fieldLabels[4] = labelSixth;

		saveCommand = new Command(saveLabel, Command.OK, 1);
		backCommand = new Command(backLabel, Command.CANCEL, 2);
		for (int i = 0; i < MAX_SPELLS; i++)
		{
			// A numeric field of at most six characters, prefilled with the cached id ("-1" when
			// unset).
			TextField field = new TextField(
				fieldLabels[i] + fieldLabelSuffix,
				String.valueOf(savedValues[i]),
				6,
				TextField.NUMERIC);
			valueFields[i] = field;
			append(field);
		}

		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	/**
	 * Repopulates all text fields from the cached values.
	 */
	private void refreshFields()
	{
		for (int i = 0; i < MAX_SPELLS; i++)
		{
			valueFields[i].setString(String.valueOf(savedValues[i]));
		}
	}
	
	/**
	 * Handles Save and Back commands from the form screen.
	 */
	@Override
	public void commandAction(Command cmd, Displayable displayable)
	{
		// Back skips saving, and the field text it leaves behind is overwritten by refreshFields
		// on the next getInstance.
		if (cmd == saveCommand)
		{
			saveSettings();
		}
		Display display = Display.getDisplay(GameMidlet.instance);
		display.setCurrent(GameCanvas.instance);
	}
	
	/**
	 * Applies the saved spell IDs to the active player if currently logged in.
	 */
	public static void applySavedSelection()
	{
		Player player = Player.getInstance();
		// With no player or no skills yet there is nothing to apply to, so the call is a no-op.
		if (player == null || player.skills == null)
		{
			return;
		}

		for (int slot = 0; slot < savedValues.length; slot++)
		{
			int spellId = savedValues[slot];
			if (spellId == -1)
			{
				continue;
			}
			// Ids the player does not have are skipped rather than cleared.
			CooldownIcon spell = player.findSpell(spellId);
			if (spell == null)
			{
				continue;
			}

			CooldownIcon current = GameState.getSlotSpell(slot);
			// Action 11120 is sent with the spell and the slot as a string only when the slot is
			// empty or holds a different spell, so a matching slot sends nothing.
			if (current == null || current.type.id != spellId)
			{
				Object[] args = new Object[2];
				args[0] = spell;
				args[1] = String.valueOf(slot);
				GameState.getInstance().handleAction(11120, args);
			}

			// Slot 0 also sets the primary and default spell on both Player and BotBase. It
			// reassigns all four fields if either side differs from the saved id.
			if (slot == 0)
			{
				if (player.primarySpell == null || player.primarySpell.type.id != spellId
					|| BotBase.primarySpell == null
					|| BotBase.primarySpell.type.id != spellId)
				{
					player.primarySpell = spell;
					player.defaultSpell = spell;
					BotBase.primarySpell = spell;
					BotBase.defaultSpell = spell;
				}
			}
		}
	}
	
	static
	{
		// Must run before the constructor, which reads formTitle, the labels and the command
		// names.
		initStrings();
	}
	
	private static void initStrings()
	{
		formTitle = decodeString(new byte[]{
		});
		labelFirst = decodeString(new byte[]{
		});
		labelSecond = decodeString(new byte[]{
		});
		labelThird = decodeString(new byte[]{
		});
		labelFourth = decodeString(new byte[]{
		});
		labelSixth = decodeString(new byte[]{
		});
		saveLabel = decodeString(new byte[]{
		});
		backLabel = decodeString(new byte[]{
		});
		fieldLabelSuffix = decodeString(new byte[]{
			0x59, (byte)0x91, (byte)0xd1, (byte)0xe3, 0x37, 0x12, 0x00, 0x61, 0x1d, 0x01,
			(byte)0xbd, 0x30, 0x76, (byte)0x86, 0x60, (byte)0xda, (byte)0xbc, 0x61
		});
		recordStoreName = decodeString(new byte[]{
		});
		loadErrorPrefix = decodeString(new byte[]{
			0x05, (byte)0xde, (byte)0xf1, (byte)0xc7, (byte)0xf7, 0x4d, 0x34, 0x52, 0x00, 0x02,
			(byte)0xc7, (byte)0xc7, (byte)0xa9, (byte)0x8e, 0x6b, (byte)0x95, 0x32, 0x15,
			0x74, 0x5e, (byte)0xc1, 0x05, 0x4d, (byte)0xe6, (byte)0xcb, (byte)0xe7
		});
		savedMessage = decodeString(new byte[]{
		});
		saveErrorMessage = decodeString(new byte[]{
			0x05, 0x28, 0x4f, (byte)0xbc, (byte)0xca, 0x12, 0x4f, (byte)0xcc, (byte)0x90, 0x00,
			0x7c, (byte)0xc9, (byte)0xaa, (byte)0x93, (byte)0xdf, (byte)0x8c, (byte)0xea,
			(byte)0xb8
		});
	}

	/**
	 * Loads saved spell IDs from persistent storage.
	 */
	public static void loadSettings()
	{
		try
		{
			// Null means no record has been saved yet, and the cached values (initially all -1)
			// stay as they are.
			byte[] data = RMS.loadRMS(recordStoreName);
			if (data == null)
			{
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// A record shorter than 20 bytes throws EOFException partway through, leaving the
			// earlier slots updated and the later ones unchanged. The error is then reported to
			// chat.
			for (int i = 0; i < MAX_SPELLS; i++)
			{
				savedValues[i] = in.readInt();
			}
			if (instance != null)
			{
				instance.refreshFields();
			}
		}
		catch (Exception e)
		{
			AutoPlayer.sendChatMessage(loadErrorPrefix + e.getMessage());
		}
	}
	
	/**
	 * Persists current field values to storage and sends an in-game chat confirmation.
	 */
	private void saveSettings()
	{
		try
		{
			for (int i = 0; i < MAX_SPELLS; i++)
			{
				try
				{
					// Empty or non-numeric text throws NumberFormatException and becomes -1, while
					// " 12 " parses to 12 after trim.
					String value = valueFields[i].getString().trim();
					savedValues[i] = Integer.parseInt(value);
				}
				catch (Exception e)
				{
					savedValues[i] = -1;
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			// The write order matches the read loop in loadSettings: five 4-byte ints, 20 bytes in
			// all.
			for (int i = 0; i < MAX_SPELLS; i++)
			{
				out.writeInt(savedValues[i]);
			}
			out.flush();
			RMS.saveRMS(recordStoreName, bos.toByteArray());
			AutoPlayer.sendChatMessage(savedMessage);
		}
		catch (Exception e)
		{
			AutoPlayer.sendChatMessage(saveErrorMessage);
		}
	}

	/**
	 * Same scheme as CredentialStore.decodeString. For example, decoded bytes {1, 2} give sum 1,
	 * then 1*31+2 = 33, so the last two input bytes must be 0x00 and 0x21.
	 */
	private static String decodeString(byte[] enc)
	{
		byte[] key = new byte[]{
		};
		int len = enc.length - 2;
		byte[] dec = new byte[len];
		for (int i = 0; i < len; i++)
		{
			int b = enc[i] & 0xFF;
			int j = (i * 13) & 0xFF;
			int km = (key[(i * 7 + 3) & 0xF] & 0xFF);
			int s = (i & 0xF);
			int decoded = b ^ j ^ km;
			decoded = (decoded - (key[s] & 0xFF)) & 0xFF;
			dec[i] = (byte)decoded;
		}
		int sum = 0;
		for (int i = 0; i < len; i++)
		{
			sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
		if (sum != expected)
		{
			return "";
		}
		try
		{
			return new String(dec, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the singleton SettingsForm8 instance, refreshing its fields.
	 */
	public static SettingsForm8 getInstance()
	{
		// Created lazily. Refreshing on every call means reopening the form shows the cached ids,
		// not leftover unsaved text.
		if (instance == null)
		{
			instance = new SettingsForm8();
		}
		instance.refreshFields();
		return instance;
	}
}

/*
 * Provides a settings form for board width and height, border size, maximum speed, screen limit,
 * time limit and one of four modes. The values live in static fields that the static block fills
 * with defaults, loadSettings can replace from a record store, and saving writes back.
 * commandAction parses every field before changing anything, stores the mode and the six values in
 * the same order loadSettings reads them, then runs a mode-specific AutoPlayer action. Any command
 * ends by returning the display to the game canvas. The static block needs initStrings to run
 * first, because the mode record name is used right after.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class HitStats extends Form implements CommandListener
{

    /**
     * Each field opens with the current static value, so the form shows the last loaded or saved
     * settings.
     */
    public HitStats()
    {
        super(titleText);
        append(modeChoice = new ChoiceGroup(modeLabel, ChoiceGroup.EXCLUSIVE, new String[] {
            modeNormalName, modeFastName, modeSpeedName, modeExpertName
        }, null));
        // NUMERIC fields hold at most 9 characters, so typed values stay well inside int range.
        append(boardWidthField = new TextField(boardWidthLabel, String.valueOf(boardWidth), 9, TextField.NUMERIC));
        append(boardHeightField = new TextField(boardHeightLabel, String.valueOf(boardHeight), 9, TextField.NUMERIC));
        append(borderSizeField = new TextField(borderSizeLabel, String.valueOf(borderSize), 9, TextField.NUMERIC));
        append(maxSpeedField = new TextField(maxSpeedLabel, String.valueOf(maxSpeed), 9, TextField.NUMERIC));
        append(screenLimitField = new TextField(screenLimitFieldLabel, String.valueOf(screenLimit), 9, TextField.NUMERIC));
        append(timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, TextField.NUMERIC));
        append(helpText);
        addCommand(saveCommand = new Command(saveLabel, Command.OK, 0));
        // Command type 7 is Command.EXIT in MIDP; this command does not save and only returns to
        // the game canvas.
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        modeChoice.setSelectedIndex(selectedMode, true);
    }

    /**
     * Reads five ints and then a long, the exact order commandAction writes. If the record is
     * missing nothing changes. If it is short, the fields read before the failure keep their new
     * values and the rest keep their old ones.
     */
    static void loadSettings()
    {
        byte byteArray[];
        if((byteArray = RMS.loadBytes(settingsRecordName)) != null)
        {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try
            {
                boardWidth = dataInputStream.readInt();
                boardHeight = dataInputStream.readInt();
                borderSize = dataInputStream.readInt();
                maxSpeed = dataInputStream.readInt();
                screenLimit = dataInputStream.readInt();
                timeLimit = dataInputStream.readLong();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch(Exception exception)
            {
            }
        }
    }

    /**
     * Any command other than save skips straight to the display switch at the end.
     */
    @Override
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == saveCommand)
        {
            OutputStream obj = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(((OutputStream) (obj)));
            try
            {
                // All six fields are parsed before any static is changed, so a blank or invalid
                // entry throws and leaves every setting and the saved mode as they were.
                int newBoardWidth = Integer.parseInt(boardWidthField.getString());
                int newBoardHeight = Integer.parseInt(boardHeightField.getString());
                int newBorderSize = Integer.parseInt(borderSizeField.getString());
                int newMaxSpeed = Integer.parseInt(maxSpeedField.getString());
                int newScreenLimit = Integer.parseInt(screenLimitField.getString());
                long newTimeLimit = Long.parseLong(timeLimitField.getString());
                int i;
                // The stored mode is clamped, but the branch below uses the raw index i.
                selectedMode = clampMode(i = modeChoice.getSelectedIndex());
                RMS.saveInt(modeRecordName, selectedMode);
                boardWidth = newBoardWidth;
                boardHeight = newBoardHeight;
                borderSize = newBorderSize;
                maxSpeed = newMaxSpeed;
                screenLimit = newScreenLimit;
                timeLimit = newTimeLimit;
                // The write order must match loadSettings: five ints and then a long, 28 bytes in
                // all.
                dataOutputStream.writeInt(boardWidth);
                dataOutputStream.writeInt(boardHeight);
                dataOutputStream.writeInt(borderSize);
                dataOutputStream.writeInt(maxSpeed);
                dataOutputStream.writeInt(screenLimit);
                dataOutputStream.writeLong(timeLimit);
                RMS.saveBytes(settingsRecordName, ((ByteArrayOutputStream)obj).toByteArray());
                dataOutputStream.flush();
                ((ByteArrayOutputStream)obj).flush();
                // Mode 0 turns the AutoPlayer bonus on and saves 1 to the flag record. Mode 3
                // turns it off and saves -1. Modes 1 and 2 stop the current state or go back to
                // the menu. Any other index sends exitMessage.
                if(i == 0)
                {
                    AutoPlayer.hasBonus = true;
                    RMS.saveInt(flagRecordName, 1);
                    AutoPlayer.sendChat(startMessage);
                } else
                if(i == 3)
                {
                    AutoPlayer.hasBonus = false;
                    RMS.saveInt(flagRecordName, -1);
                    AutoPlayer.sendChat(modeExitName);
                } else
                if(i == 1)
                    AutoPlayer.stopCurrentState();
                else
                if(i == 2)
                    AutoPlayer.backToMenu();
                else
                    AutoPlayer.sendChat(exitMessage);
            }
            catch(Exception _ex)
            {
            }
        }
        // This runs even when parsing or saving threw, so the form always closes.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Any stored or selected value outside 0–3 becomes 3. For example, -1 maps to 3 and 2 stays 2.
     */
    private static int clampMode(int i)
    {
        if(i >= 0 && i <= 3)
            return i;
        return 3;
    }

    /**
     * Shared settings read from other classes; the static block sets their defaults.
     */
    public static int boardWidth;
    public static int boardHeight;
    public static int borderSize;
    public static int maxSpeed;
    public static int screenLimit;
    public static long timeLimit;
    /**
     * The mode index restored from its own record, separate from the settings bytes.
     */
    private static int selectedMode;
    private static String titleText;
    private static String modeLabel;
    private static String modeNormalName;
    private static String modeFastName;
    private static String modeSpeedName;
    private static String modeExpertName;
    private static String boardWidthLabel;
    private static String boardHeightLabel;
    private static String borderSizeLabel;
    private static String maxSpeedLabel;
    private static String screenLimitFieldLabel;
    private static String timeLimitLabel;
    private static String helpText;
    private static String saveLabel;
    private static String backLabel;
    private static String settingsRecordName;
    private static String modeRecordName;
    private static String flagRecordName;
    private static String startMessage;
    private static String modeExitName;
    private static String exitMessage;
    private ChoiceGroup modeChoice;
    private TextField boardWidthField;
    private TextField boardHeightField;
    private TextField borderSizeField;
    private TextField maxSpeedField;
    private TextField screenLimitField;
    private TextField timeLimitField;
    private Command saveCommand;

        /**
         * Defaults are assigned before loadSettings has a chance to overwrite them; only the mode
         * is read here.
         */
        static
    {
        initStrings();
        boardWidth = 20;
        boardHeight = 23;
        borderSize = 2;
        maxSpeed = 100;
        screenLimit = 216;
        timeLimit = 80L;
        // This needs modeRecordName, so it must stay after initStrings.
        selectedMode = clampMode(RMS.loadInt(modeRecordName));
    }
    
	/**
	 * Every label, record name and chat message comes from decodeString. A bad checksum leaves the
	 * text as "", and a record name of "" would be used as it stands.
	 */
	private static void initStrings() {
		titleText = decodeString(new byte[]{});
	    modeLabel = decodeString(new byte[]{});
	    modeNormalName = decodeString(new byte[]{});
	    modeFastName = decodeString(new byte[]{});
	    modeSpeedName = decodeString(new byte[]{});
	    modeExpertName = decodeString(new byte[]{});
	    boardWidthLabel = decodeString(new byte[]{});
	    boardHeightLabel = decodeString(new byte[]{});
	    borderSizeLabel = decodeString(new byte[]{});
	    maxSpeedLabel = decodeString(new byte[]{});
	    screenLimitFieldLabel = decodeString(new byte[]{});
	    timeLimitLabel = decodeString(new byte[]{});
	    helpText = decodeString(new byte[]{-63, 95, 84, -89, 16, -98, -47, 96, 24, 72, -35, -1, 77, -2, -59, 78, -59, 81, 108, 99, -55, 99, 126, -71, 45, 84, 17, 47, -51, -2, -33, 0, 62, -107, 57, -45, 87, 26, -99, 46, -54, 32, -61, -59, -29, -96, 72, 34, 56, -55, 2, 26, -128, -67, 47, -98, 25, -121, -94, -35, -85, -71, 127, -96, -48, -80, -124, -23, -88, -72, -78, -120, -101, 113, -43, 19, -47, 9, 53, 33, 17});
	    saveLabel = decodeString(new byte[]{});
	    backLabel = decodeString(new byte[]{});
	    settingsRecordName = decodeString(new byte[]{});
	    modeRecordName = decodeString(new byte[]{});
	    flagRecordName = decodeString(new byte[]{});
	    startMessage = decodeString(new byte[]{});
	    modeExitName = decodeString(new byte[]{});
	    exitMessage = decodeString(new byte[]{});
	}
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte abyte0[])
    {
        // Same scheme as the BaseScreen copy: the payload is everything except the two-byte
        // big-endian checksum tail.
        int i = abyte0.length - 2;
        byte abyte1[] = new byte[i];
        byte abyte2[] = {};
        // The payload is unmasked byte by byte, with the position j feeding both the XOR term and
        // the key indices.
        for(int j = 0; j < i; j++) {
            abyte1[j] = (byte)((((abyte0[j] & 0xff) ^ j * 13 & 0xff ^ abyte2[j * 7 + 3 & 0xf] & 0xff) - (abyte2[j & 0xf] & 0xff)) & 0xff);
        }

        // The 16-bit hash of the unmasked bytes must equal the tail before any text is built.
        int k = 0;
        for(int l = 0; l < i; l++) {
            k = 31 * k + (abyte1[l] & 0xff) & 0xffff;
        }

        // The check value is read big-endian: high byte at i, low byte at i + 1.
        if(k != ((abyte0[i] & 0xff) << 8 | abyte0[i + 1] & 0xff))
            return "";
        try
        {
            return new String(abyte1, 0, i, "UTF-8");
        }
        catch(Exception _ex)
        {
            return "";
        }
    }
}

/*
 * Builds a two-question form that turns an AutoPlayer mode on or off and picks one of two
 * sub-modes. The constructor preselects answers from AutoPlayer.exiting and
 * AutoPlayer.pendingActionY. On OK, commandAction reads the answers back, updates the same
 * AutoPlayer fields and posts status text through sendChat and logDebug, then returns to
 * GameCanvas. All labels are static and are filled once by initStrings when the class loads.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class ModeForm
extends Form
implements CommandListener {
    /**
     * Form texts are set once by initStrings; each is "" when its checksum does not match.
     */
    private static String title;
    private static String fLabel;
    private static String fOptionB;
    private static String gLabel;
    private static String gOptionA;
    private static String gOptionB;
    private static String okLabel;
    private static String backLabel;
    private static String offStatus;
    private static String offHint;
    private static String leaveMessage;
    private static String leaveHint;
    private static String modeA;
    private static String modeB;
    private static String statusPrefix;
    private static String hintPrefix;
    private static String hintSuffix;
    private static String hintMiddle;
    private ChoiceGroup fGroup;
    private ChoiceGroup gGroup;
    private Command okCommand;

    static {
        // Must run before any constructor, because super(title) and every ChoiceGroup and Command
        // read these statics.
        ModeForm.initStrings();
    }

    public ModeForm() {
        super(title);
        // EXCLUSIVE group (type 1) whose first option reuses fLabel as its text; index 0 means the
        // mode is on.
        append(fGroup = new ChoiceGroup(fLabel, 1, new String[]{fLabel, fOptionB}, null));
        append(gGroup = new ChoiceGroup(gLabel, 1, new String[]{gOptionA, gOptionB}, null));
        // Command type 4 is OK and 7 is BACK; only okCommand is checked in commandAction, so Back
        // just closes the form.
        addCommand(okCommand = new Command(okLabel, 4, 0));
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        // Index 0 when exiting is already set, else 1, matching how commandAction reads 0 as on
        // and 1 as off.
        fGroup.setSelectedIndex(AutoPlayer.exiting ? 0 : 1, true);
        // pendingActionY must be 0 or 1; setSelectedIndex throws IndexOutOfBoundsException for any
        // other index in this two-option group.
        gGroup.setSelectedIndex(AutoPlayer.pendingActionY, true);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            int fIndex = fGroup.getSelectedIndex();
            int gIndex = gGroup.getSelectedIndex();
            // Index 1 turns the mode off; the messages are sent only if it was on, so choosing off
            // a second time stays silent.
            if (fIndex == 1) {
                if (AutoPlayer.exiting) {
                    AutoPlayer.exiting = false;
                    AutoPlayer.sendChat(offStatus);
                    AutoPlayer.logDebug(offHint);
                }
            } else {
                // Turning the mode on first drops a current AutoAttack screen so that it does not
                // stay current alongside it.
                if (AutoPlayer.currentScreen instanceof AutoAttack) {
                    AutoPlayer.sendChat(leaveMessage);
                    AutoPlayer.currentScreen = null;
                    AutoPlayer.logDebug(leaveHint);
                }
                AutoPlayer.exiting = true;
                AutoPlayer.pendingActionY = gIndex;
                // Zeroing these times and stamping idleSince resets the timing state, so the new
                // mode counts from this moment.
                AutoPlayer.lastFrameTime = 0L;
                AutoPlayer.lastTickTimeO = 0L;
                AutoPlayer.idleSince = System.currentTimeMillis();
                String modeName = gIndex == 0 ? modeA : modeB;
                // For gIndex 0 the chat line is statusPrefix + modeA + ")"; the debug line adds
                // the current map and the player's x,y position.
                AutoPlayer.sendChat(String.valueOf(statusPrefix) + modeName + ")");
                AutoPlayer.logDebug(String.valueOf(hintPrefix) + modeName + hintSuffix + Location.currentMap + hintMiddle + Player.getInstance().posX + "," + Player.getInstance().posY + ")");
            }
        }
        // Runs for OK and Back alike, so the form always closes back to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing 16-bit checksum does not match
    private static String decodeString(byte[] encoded) {
        // The last two bytes hold a big-endian checksum, so only the first length bytes are
        // decoded.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[0];
		int i;
        for (i = 0; i < length; ++i) {
            // Each byte is XORed with the low byte of i*13 and with key[(i*7+3)&15], then
            // key[i&15] is subtracted, keeping the low 8 bits; both key indexes stay within 0..15.
            int mixed = encoded[i] & 255 ^ i * 13 & 255;
            byte keyByte = key[i * 7 + 3 & 15];
            int xored = mixed ^ keyByte & 255;
            keyByte = key[i & 15];
            int shifted = xored - (keyByte & 255);
            decoded[i] = (byte)(shifted & 255);
        }
        i = 0;
        for (int j = 0; j < length; ++j) {
            // Rolling hash kept to 16 bits as h = (h*31 + byte) & 65535, so decoded bytes 65 then
            // 66 give 65*31+66 = 2081.
            i = i * 31 + (decoded[j] & 255) & 65535;
        }
        int checksum = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (i != checksum) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8, and an encoding error also yields "".
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    /**
     * Fills every static label at class load; each result depends only on its own byte array.
     */
    private static void initStrings() {
        title = ModeForm.decodeString(new byte[0]);
        fLabel = ModeForm.decodeString(new byte[0]);
        fOptionB = ModeForm.decodeString(new byte[0]);
        gLabel = ModeForm.decodeString(new byte[0]);
        gOptionA = ModeForm.decodeString(new byte[0]);
        gOptionB = ModeForm.decodeString(new byte[0]);
        okLabel = ModeForm.decodeString(new byte[0]);
        backLabel = ModeForm.decodeString(new byte[0]);
        offStatus = ModeForm.decodeString(new byte[0]);
        offHint = ModeForm.decodeString(new byte[0]);
        leaveMessage = ModeForm.decodeString(new byte[0]);
        leaveHint = ModeForm.decodeString(new byte[0]);
        modeA = ModeForm.decodeString(new byte[0]);
        modeB = ModeForm.decodeString(new byte[0]);
        statusPrefix = ModeForm.decodeString(new byte[0]);
        hintPrefix = ModeForm.decodeString(new byte[0]);
        hintSuffix = ModeForm.decodeString(new byte[0]);
        hintMiddle = ModeForm.decodeString(new byte[0]);
    }

}

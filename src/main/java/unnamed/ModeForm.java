/*
 * Shows a form with two exclusive choice groups, one turning the auto mode on or off and one
 * picking between two modes. Both groups are preset from AutoPlayer's static fields. The apply
 * command writes the choices back to those fields and reports the change through sendChatMessage
 * and logMessage. Either command then returns the display to the game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class ModeForm extends Form implements CommandListener {
    private static String title;
    private static String enabledGroupTitle;
    private static String enabledOff;
    private static String modeGroupTitle;
    private static String modeOne;
    private static String modeTwo;
    private static String applyCommandLabel;
    private static String backCommandLabel;
    private static String stoppedStatus;
    private static String stoppedHint;
    private static String endSessionStatus;
    private static String endSessionHint;
    private static String modeOneName;
    private static String modeTwoName;
    private static String runningStatusPrefix;
    private static String runningHintPrefix;
    private static String runningHintSuffix;
    private static String runningHintTail;
    private ChoiceGroup enabledGroup;
    private ChoiceGroup modeGroup;
    private Command applyCommand;

    public ModeForm() {
        // Class initialisation runs initStrings before any constructor, so title and the other
        // labels are already assigned here.
        super(title);
        
        // The first group's entries are the group title and the off label; index 0 means on and
        // index 1 means off, and commandAction relies on that order.
        this.append(
                enabledGroup = new ChoiceGroup(enabledGroupTitle, Choice.EXCLUSIVE, new String[]{enabledGroupTitle, enabledOff}, null));
        this.append(
                modeGroup = new ChoiceGroup(modeGroupTitle, Choice.EXCLUSIVE, new String[]{modeOne, modeTwo}, null));
       
        this.addCommand(applyCommand = new Command(applyCommandLabel, Command.OK, 0));
        this.addCommand(new Command(backCommandLabel, Command.EXIT, 0));
        this.setCommandListener(this);
        
        // AutoPlayer.mode is used directly as a selection index, so it must be 0 or 1 for this
        // two-entry group.
        enabledGroup.setSelectedIndex(AutoPlayer.autoFlee ? 0 : 1, true);
        modeGroup.setSelectedIndex(AutoPlayer.mode, true);
    }

    /**
     * Both groups are exclusive, so each always reports one selected index.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == applyCommand) {
            int enabledIndex = enabledGroup.getSelectedIndex();
            int modeIndex = modeGroup.getSelectedIndex();
    
            // Choosing off acts and reports only when the mode was running, so selecting off a
            // second time does nothing.
            if (enabledIndex == 1) {
                if (AutoPlayer.autoFlee) {
                    AutoPlayer.autoFlee = false;
                    AutoPlayer.sendChatMessage(stoppedStatus);
                    AutoPlayer.logMessage(stoppedHint);
                }
            } else {
                // Turning on first clears a current RouteMode screen and reports that, before the
                // new mode state is set.
                if (AutoPlayer.currentScreen instanceof RouteMode) {
                    AutoPlayer.sendChatMessage(endSessionStatus);
                    AutoPlayer.currentScreen = null;
                    AutoPlayer.logMessage(endSessionHint);
                }
                
                AutoPlayer.autoFlee = true;
                AutoPlayer.mode = modeIndex;
                // Both timestamps are reset to zero and idleStamp to the current time on every
                // apply, even when the mode was already running.
                AutoPlayer.lastNetMillis = 0L;
                AutoPlayer.lastRefreshMillis = 0L;
                AutoPlayer.idleStamp = System.currentTimeMillis();
               
                // Index 0 picks the first mode name; any other index picks the second.
                String modeName = (modeIndex == 0 ? modeOneName : modeTwoName);
                AutoPlayer.sendChatMessage(new StringBuilder(runningStatusPrefix).append(modeName).append(")").toString());
                // The log line adds AnimClock.currentValue and the player's position, written as
                // x,y.
                AutoPlayer.logMessage(new StringBuilder(runningHintPrefix).append(modeName).append(runningHintSuffix).append(AnimClock.currentValue).append(runningHintTail)
                                                                          .append((Player.getInstance()).posX).append(",").append((Player.getInstance()).posY).append(")").toString());
            }
        }
        // Runs for every command, including back, so either command closes the form.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // The last two bytes hold a big-endian 16-bit checksum. Each remaining byte is XORed with
        // i*13 and a key byte, then another key byte is subtracted, all modulo 256.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length; ++i) {
            // A rolling hash kept to 16 bits: for decoded bytes 1 and 2 it goes 0*31+1 = 1, then
            // 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[i] & 255) & 0xffff;
        }

        // The stored checksum is read high byte first, so trailing bytes 0 and 33 give 0<<8|33 =
        // 33 and match the example above.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                // A UTF-8 conversion failure also yields the empty string, so this method returns
                // a String in every case.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Assigns every label in declaration order; it is called only from the static block.
     */
    private static void initStrings() {
        title = decode((new byte[]{}));
        enabledGroupTitle = decode((new byte[]{}));
        enabledOff = decode((new byte[]{}));
        modeGroupTitle = decode((new byte[]{}));
        modeOne = decode((new byte[]{}));
        modeTwo = decode((new byte[]{}));
        applyCommandLabel = decode((new byte[]{}));
        backCommandLabel = decode((new byte[]{}));
        stoppedStatus = decode((new byte[]{}));
        stoppedHint = decode((new byte[]{}));
        endSessionStatus = decode((new byte[]{}));
        endSessionHint = decode((new byte[]{}));
        modeOneName = decode((new byte[]{}));
        modeTwoName = decode((new byte[]{}));
        runningStatusPrefix = decode((new byte[]{}));
        runningHintPrefix = decode((new byte[]{}));
        runningHintSuffix = decode((new byte[]{}));
        runningHintTail = decode((new byte[]{}));
    }

    static {
        initStrings();
    }
}

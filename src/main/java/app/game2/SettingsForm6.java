/*
 * Lets the player enter five ability IDs, one per slot, kept in the static values array that every
 * entry point shares. loadSettings fills values from the record store, the form edits them and
 * saveValues writes them back, and syncAbilities applies them by posting slot changes and making
 * slot 0 the current ability. A stored setting is five ints in slot order, with -1 for an empty
 * slot, and labels and messages are decoded once when the class loads.
 */
package app.game2;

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

public class SettingsForm6 extends Form implements CommandListener {
    private final TextField[] fields = new TextField[5];
    private static SettingsForm6 instance;
    private final Command saveCommand;
    private final Command cancelCommand;
    private final String[] labels;
    private static String titleText;
    private static String label0;
    private static String label1;
    private static String label2;
    private static String label3;
    private static String label4;
    private static String saveLabel;
    private static String cancelLabel;
    private static String fieldSuffix;
    private static int[] values;
    private static String storeName;
    private static String errorPrefix;
    private static String savedMessage;
    private static String failedMessage;

    static {
        initStrings();
        values = new int[]{-1, -1, -1, -1, -1};
    }

    private SettingsForm6() {
        super(titleText);
        this.labels = new String[]{label0, label1, label2, label3, label4};
        // Command type 4 is OK and 3 is CANCEL among the LCDUI Command constants; the priorities
        // order them on screen.
        this.saveCommand = new Command(saveLabel, 4, 1);
        this.cancelCommand = new Command(cancelLabel, 3, 2);
        for (int i = 0; i < 5; i++) {
            // TextField constraint 2 is NUMERIC with a six-character limit, and both the
            // constructor and setString reject longer text, so values shown must fit six
            // characters, as -1 does.
            this.fields[i] = new TextField(this.labels[i] + fieldSuffix, String.valueOf(values[i]), 6, 2);
            append(this.fields[i]);
        }
        addCommand(this.saveCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    private void refreshFields() {
        for (int i = 0; i < 5; i++) {
            this.fields[i].setString(String.valueOf(values[i]));
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == this.saveCommand) {
            saveValues();
        }
        // Either command returns to the game canvas; only save stores the entered values.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    public static void syncAbilities() {
        Player player = Player.getInstance();
        if (player == null || player.session == null) {
            return;
        }
        // A slot is acted on only when it has an ID set and the player owns that ability; event
        // 11120 carries the ability and the slot index as a string and is posted only when the
        // slot holds a different ability or none.
        for (int slot = 0; slot < values.length; slot++) {
            int targetId = values[slot];
            if (targetId != -1) {
                Ability ability = player.getAbilityById(targetId);
                if (ability != null) {
                    Ability current = GameState.getAbilitySlot(slot);
                    if (current == null || current.type.id != targetId) {
                        Object[] args = new Object[2];
                        args[0] = ability;
                        args[1] = String.valueOf(slot);
                        GameState.getEventBus().post(11120, args);
                    }
                    if (slot == 0) {
                        // Slot 0 also becomes the primary, secondary, current and selected ability
                        // whenever the primary ability or the current task differs from the target
                        // ID.
                        if (player.primaryAbility == null || player.primaryAbility.type.id != targetId || Task.current == null || Task.current.type.id != targetId) {
                            player.primaryAbility = ability;
                            player.secondaryAbility = ability;
                            Task.current = ability;
                            Task.selected = ability;
                        }
                    }
                }
            }
        }
    }

    private static void initStrings() {

        titleText = decodeString(new byte[]{});
        label0 = decodeString(new byte[]{});
        label1 = decodeString(new byte[]{});
        label2 = decodeString(new byte[]{});
        label3 = decodeString(new byte[]{});
        label4 = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        fieldSuffix = decodeString(new byte[]{89, -111, -47, -29, 55, 18, 0, 97, 29, 1, -67, 48, 118, -122, 96, -38, -68, 97});

        storeName = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{5, -34, -15, -57, -9, 77, 52, 82, 0, 2, -57, -57, -87, -114, 107, -107, 50, 21, 116, 94, -63, 5, 77, -26, -53, -25});

        savedMessage = decodeString(new byte[]{});
        failedMessage = decodeString(new byte[]{5, 40, 79, -68, -54, 18, 79, -52, -112, 0, 124, -55, -86, -109, -33, -116, -22, -72});
    }

    public static void loadSettings() {
        try {
            // Data shorter than five ints makes readInt throw partway, so the values read before
            // that are kept and the error text goes to chat.
            byte[] data = RMS.loadRMS(storeName);
            if (data == null) {
                return;
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 5; i++) {
                values[i] = dis.readInt();
            }
            // Keeps an already built form in step with the loaded values.
            if (instance != null) {
                instance.refreshFields();
            }
        } catch (Exception e) {
            AutoPlayer.sendChat(errorPrefix + e.getMessage());
        }
    }

    private void saveValues() {
        try {
            for (int i = 0; i < 5; i++) {
                try {
                    // An empty or unparsable field is stored as -1.
                    values[i] = Integer.parseInt(this.fields[i].getString().trim());
                } catch (Exception e) {
                    values[i] = -1;
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i2 = 0; i2 < 5; i2++) {
                dos.writeInt(values[i2]);
            }
            dos.flush();
            // All five values, -1 included, are written in slot order, the layout loadSettings
            // reads back.
            RMS.saveRMS(storeName, bos.toByteArray());
            AutoPlayer.sendChat(savedMessage);
        } catch (Exception e2) {
            AutoPlayer.sendChat(failedMessage);
        }
    }

    private static String decodeString(byte[] data) {
        // Same scheme as SessionStore.decodeString: the last two bytes are a big-endian 16-bit
        // check on the decoded payload, and a mismatch gives the empty string.
        int len = data.length - 2;
        byte[] result = new byte[len];
        int hash = 0;

        byte[] keyStream = {};

        for (int idx = 0; idx < len; idx++) {
            int val = (data[idx] & 0xFF) ^ (idx * 13 & 0xFF);
            val ^= keyStream[idx * 7 + 3 & 0xF] & 0xFF;
            result[idx] = (byte)((val - (keyStream[idx & 0xF] & 0xFF)) & 0xFF);
        }

        for (int ix = 0; ix < len; ix++) {
            hash = (hash * 31 + (result[ix] & 0xFF)) & 0xFFFF;
        }

        int storedHash = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (hash != storedHash) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lazily builds the single form and refreshes its fields on every call so they show values
     * changed by loadSettings or saveValues.
     */
    public static SettingsForm6 getInstance() {
        if (instance == null) {
            instance = new SettingsForm6();
        }
        instance.refreshFields();
        return instance;
    }
}

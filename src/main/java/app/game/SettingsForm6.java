/*
 * Lets the user enter five skill type ids, one per slot, stores them in a record as five ints and
 * applies them to the player. values is static and shared by the form, loadSettings and
 * applySelection; -1 marks an empty slot. getInstance builds the single form lazily and refreshes
 * its fields from values. The save command parses the fields, persists them and reports the
 * outcome, and both commands return to GameCanvas. applySelection turns the slot ids into World
 * slot requests and takes the active skill from slot 0.
 */
package app.game;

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
    /**
     * Five slot ids, filled with -1 by the static initializer; the instance and every static
     * method read and write this one array.
     */
    private static int[] values;
    private final TextField[] fields = new TextField[5];
    private final Command saveCommand;
    private final Command backCommand;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SettingsForm6 instance;
 private static String recordName;
    private static String fieldLabel0;
    private static String fieldLabel1;
    private static String fieldLabel2;
    private static String fieldLabel3;
    private static String fieldLabel4;
    private static String labelSuffix;
    private static String saveLabel;
    private static String backLabel;
    private static String title;
    private static String loadErrorPrefix;
    private static String savedMessage;
    private static String saveErrorMessage;
    
    private final String[] fieldLabels;
   
    private SettingsForm6() {
        super(title);
        
        fieldLabels = new String[]{fieldLabel0, fieldLabel1, fieldLabel2, fieldLabel3, fieldLabel4};
        // Command type 4 is Command.OK and 3 is Command.CANCEL; the lower priority value places
        // save ahead of back.
        saveCommand = new Command(saveLabel, 4, 1);
        backCommand = new Command(backLabel, 3, 2);

        for(int i = 0; i < 5; ++i) {
            // Max size 6 and constraint 2 (TextField.NUMERIC) limit each field to a short integer,
            // prefilled with the slot's current id.
            fields[i] = new TextField(fieldLabels[i] + labelSuffix, String.valueOf(values[i]), 6, 2);
            this.append(fields[i]);
        }

        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    private void refreshFields() {
        for(int i = 0; i < 5; ++i) {
            fields[i].setString(String.valueOf(values[i]));
        }

    }

    @Override
    public void commandAction(Command cmd, Displayable frm) {
        // Both commands leave the form; only save persists first.
        if (cmd == saveCommand) {
            saveSettings();
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    public static void applySelection() {
    	Player player;
    	int index;
    	int skillType;
    	BattleContext skill;
    	BattleContext skill2;
    	Object[] params;
    	player = Player.getInstance();
    	if (player == null || player.skills == null) {
    	return;
    	}
    	for (index = 0; index < values.length; index++) {
    	skillType = values[index];
    	// Slots holding -1 are skipped, as are ids the player has no skill for.
    	if (skillType != -1) {
    	skill = player.findSkill(skillType);
    	if (skill != null) {
    	skill2 = World.getSlotSkill(index);
    	// A request goes out only when World's slot is empty or holds another skill type, so
    	// applying the same settings a second time sends nothing.
    	if (skill2 == null || skill2.type.typeId != skillType) {
    	params= new Object[2];
    	params[0] = skill;
    	params[1] = String.valueOf(index);
    	World.getInstance().sendRequest(11120, params);
    	}
    	// The first slot also becomes the active skill
    	if (index == 0) {
    	// All four references are overwritten together whenever any one of them differs from the
    	// slot 0 skill.
    	if (player.selectedSkill == null || 
    	player.selectedSkill.type.typeId != skillType || 
    	AutoPlayer2.activeSkill == null || 
    	AutoPlayer2.activeSkill.type.typeId != skillType) {
    	player.selectedSkill = skill;
    player.lastSkill = skill;
    AutoPlayer2.activeSkill = skill;
    AutoPlayer2.defaultSkill = skill;
    }
    }
    }
    }
    }
    }

    public static void loadSettings() {
        try {
            byte[] data = RMS.loadRMS(recordName);
            // With no record, values keeps its current contents; on first run these are all -1.
            if (data == null) {
                return;
            }

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            for(int i = 0; i < 5; ++i) {
                // A record shorter than 20 bytes throws EOFException partway through, leaving
                // earlier slots updated and later ones unchanged.
                int slot = dis.readInt();
                values[i] = slot;
            }

            if (instance != null) {
                // Keeps an already built form in step with the loaded ids.
                instance.refreshFields();
            }
        } catch (Exception e) {
        	AutoPlayer.sendMessage(loadErrorPrefix + e.getMessage());
        }
    }

    private void saveSettings() {
        try {
        	int j;
            for(j = 0; j < 5; ++j) {
                // Blank or non-numeric text fails to parse and stores -1, an empty slot.
                String text = fields[j].getString().trim();

                try {
                    int slot = Integer.parseInt(text);
                    values[j] = slot;
                } catch (Exception e) {
                    values[j] = -1;
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Writes exactly five 4-byte ints, the 20-byte layout loadSettings reads back.
            for(j = 0; j < 5; ++j) {
                dos.writeInt(values[j]);
            }

            dos.flush();
            RMS.saveRMS(recordName, baos.toByteArray());
            AutoPlayer.sendMessage(savedMessage);
        } catch (Exception e) {
        	AutoPlayer.sendMessage(saveErrorMessage);
        }

    }

    // Decodes an obfuscated byte array; the last two bytes hold a checksum
    private static String decodeString(byte[] src) {
            int encLen = src.length - 2;
            byte[] key = new byte[]{};
            if (src.length < 2 || key.length == 0) return "";
            byte[] dec = new byte[encLen];

            int idx;
            // Each output byte is (src ^ (i*13 & 255) ^ key[(i*7+3) & 15]) minus key[i & 15], kept
            // mod 256; the key indexes wrap at 16.
            for(idx = 0; idx < encLen; ++idx) {
                int b1 = src[idx] & 255;
                int xorKey = idx * 13 & 255;
                int keyVal1 = key[idx * 7 + 3 & 15] & 255;
                int keyVal2 = key[idx & 15] & 255;
                int val = b1 ^ xorKey ^ keyVal1;
                val -= keyVal2;
                dec[idx] = (byte)(val & 255);
            }

            idx = 0;

            for(int i = 0; i < encLen; ++i) {
                // Rolling hash h = h*31 + byte, mod 65536, compared below with the big-endian
                // trailing two bytes.
                idx = (idx * 31 + (dec[i] & 255)) & '\uffff';
            }

            int checksum = ((src[encLen] & 255) << 8) | (src[encLen + 1] & 255);
            if (idx != checksum) {
                return "";
            }

        try {
            return new String(dec, 0, encLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static SettingsForm6 getInstance() {
        if (instance == null) {
            instance = new SettingsForm6();
        }

        // Refreshing on every call shows values that changed since the form was last built, such
        // as by loadSettings.
        instance.refreshFields();
        return instance;
    }
    static {
    	fieldLabel0 = decodeString(new byte[] {
    			});
    	fieldLabel1 = decodeString(new byte[] {
    			});
    	fieldLabel2 = decodeString(new byte[] {
    			});
    	fieldLabel3 = decodeString(new byte[] {
    			});
    	fieldLabel4 = decodeString(new byte[] {
    			});
    	saveLabel = decodeString(new byte[] {
    			});
    	backLabel = decodeString(new byte[] {
    			});
    	labelSuffix = decodeString(new byte[] {
    			89,
    			-111,
    			-47,
    			-29,
    			55,
    			18,
    			0,
    			97,
    			29,
    			1,
    			-67,
    			48,
    			118,
    			-122,
    			96,
    			-38,
    			-68,
    			97
    			});
    	recordName = decodeString(new byte[] {
    			});
    	title = decodeString(new byte[] {
    			});
    	loadErrorPrefix = decodeString(new byte[] {
    			5,
    			-34,
    			-15,
    			-57,
    			-9,
    			77,
    			52,
    			82,
    			0,
    			2,
    			-57,
    			-57,
    			-87,
    			-114,
    			107,
    			-107,
    			50,
    			21,
    			116,
    			94,
    			-63,
    			5,
    			77,
    			-26,
    			-53,
    			-25
    			});
    	savedMessage = decodeString(new byte[] {
    			});
    	saveErrorMessage = decodeString(new byte[] {
    			5,
    			40,
    			79,
    			-68,
    			-54,
    			18,
    			79,
    			-52,
    			-112,
    			0,
    			124,
    			-55,
    			-86,
    			-109,
    			-33,
    			-116,
    			-22,
    			-72
    			});
    	// Each slot starts empty until loadSettings or a save fills it.
    	values = new int[]{-1, -1, -1, -1, -1};
    	}
    }

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class NameListScreen implements CommandListener
{

    public NameListScreen()
    {
        loadNames();
        doneCommand = new Command(doneLabel, 7, 1);
        addCommand = new Command(addLabel, 1, 1);
        removeCommand = new Command(removeLabel, 1, 2);
        confirmCommand = new Command("", 4, 1);
        saveCommand = new Command(saveLabel, 7, 1);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte encoded[])
    {
        int length = encoded.length - 2;
        byte decoded[] = new byte[length];
        byte key[] = new byte[] {};
        for(int i = 0; i < length; i++)
        {
            int j = encoded[i] & 0xff;
            j ^= i * 13 & 0xff;
            j ^= key[i * 7 + 3 & 0xf] & 0xff;
            int k = key[i & 0xf] & 0xff;
            decoded[i] = (byte)((j - k) * 1 + 0 & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < length; i++)
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;

        int expected = (encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff;
        if(checksum != expected)
            return "";
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static void writeRecord(int offset, String s)
    {
        try
        {
            RecordStore store;
            int i;
            if((i = (store = lib.RecordStore.openRecordStore(storeName, true)).getNumRecords()) <= 0)
            {
                byte empty[] = new byte[0];
                for(int j = 0; j < 1 - i; j++)
                    store.addRecord(empty, 0, 0);
            }
            byte bytes[];
            store.setRecord(1, bytes = s.getBytes(charset), 0, bytes.length);
        }
        catch(Exception exception) { }
    }

    private static void initLabels()
    {
        saveLabel = decodeString(new byte[] {
  });
        addLabel = decodeString(new byte[] {
  });
        removeLabel = decodeString(new byte[] {
  });
        doneLabel = decodeString(new byte[] {
  });
        listTitle = decodeString(new byte[] {
  });
        iconPath = decodeString(new byte[] {
  });
        storeName = decodeString(new byte[] {
  });
        returnKey = decodeString(new byte[] {
  });
        addFormTitle = decodeString(new byte[] {
  });
        inputLabel = decodeString(new byte[] {
  });
        defaultValue = decodeString(new byte[] {
  });
        charset = decodeString(new byte[] {
  });
    }

    public static boolean contains(String s)
    {
        return names.contains(ImageCodec.normalize(s));
    }

    private static void loadNames()
    {
        String s;
        if((s = readRecord(1, defaultValue)).equals(defaultValue))
            return;
        String separator = "-";
        Vector vector = new Vector();
        if(!s.endsWith(separator))
            s = s + separator;
        for(int i = 0; (i = s.indexOf(separator)) != -1;)
        {
            vector.addElement(s.substring(0, i).replace('\u0001', '-'));
            s = s.substring(i + separator.length());
        }

        String parts[];
        vector.copyInto(parts = new String[vector.size()]);
        for(int j = 0; j < parts.length; j++)
            names.addElement(parts[j]);

    }

    public static NameListScreen getInstance()
    {
        if(instance == null)
            instance = new NameListScreen();
        return instance;
    }

    private static String readRecord(int offset, String s)
    {
        try
        {
            byte record[] = lib.RecordStore.openRecordStore(storeName, true).getRecord(1);
            return new String(record, charset);
        }
        catch(Exception exception)
        {
            return s;
        }
    }

    private static void deleteStore(String s)
    {
        try
        {
            lib.RecordStore.deleteRecordStore(s);
        }
        catch(Exception exception) { }
    }

    public final void commandAction(Command cmd, Displayable screen)
    {
        if(cmd == saveCommand)
        {
            deleteStore(storeName);
            if(names.size() <= 0)
            {
                writeRecord(1, "");
            } else
            {
                StringBuffer sb;
                (sb = new StringBuffer()).append("");
                for(int i = 0; i < names.size(); i++)
                {
                    String s = (String)names.elementAt(i);
                    sb.append(s.replace('-', '\u0001') + "-");
                }

                String joined = sb.toString();
                writeRecord(1, joined);
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendChatMessage(returnKey);
        }
        if(cmd == addCommand)
        {
            addForm = new Form(addFormTitle);
            nameField = new TextField(inputLabel, null, 5000, 0);
            addForm.append(nameField);
            addForm.addCommand(confirmCommand);
            addForm.addCommand(doneCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }
        if(cmd == removeCommand)
        {
            int i;
            if((i = choiceGroup.getSelectedIndex()) < 0)
                return;
            String selected = choiceGroup.getString(i);
            for(int j = 0; j < names.size(); j++)
            {
                if(!selected.equals((String)names.elementAt(j)))
                    continue;
                names.removeElementAt(j);
                showListForm();
                return;
            }

        }
        if(cmd == doneCommand)
            showListForm();
        if(cmd == confirmCommand)
        {
            String entered;
            if(!(entered = nameField.getString()).equals(""))
                names.addElement(entered);
            showListForm();
            return;
        } else
        {
            return;
        }
    }

    public final void showListForm()
    {
        if(names.size() <= 0)
        {
            listForm = new Form(listTitle);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        } else
        {
            try
            {
                icon = Image.createImage(iconPath);
            }
            catch(Exception exception) { }
            listForm = new Form(listTitle);
            choiceGroup = new ChoiceGroup(null, 1);
            for(int i = 0; i < names.size(); i++)
            {
                String s = (String)names.elementAt(i);
                choiceGroup.append(s, icon);
            }

            listForm.append(choiceGroup);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.addCommand(removeCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
    }

    private static Vector names;
    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String doneLabel;
    private static String listTitle;
    private static String iconPath;
    private static String storeName;
    private static String returnKey;
    private static String addFormTitle;
    private static String inputLabel;
    private static String defaultValue;
    private static String charset;
    private static NameListScreen instance;
    private Command confirmCommand;
    private Command saveCommand;
    private Command doneCommand;
    private Command addCommand;
    private Command removeCommand;
    private ChoiceGroup choiceGroup;
    private Image icon;
    private Form listForm;
    private Form addForm;
    private TextField nameField;

    static 
    {
        initLabels();
        names = new Vector();
        instance = new NameListScreen();
    }
}

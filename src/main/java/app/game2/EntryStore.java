/*
 * Keeps a list of three-string entries (name, description, level text), stores them through RMS as
 * newline-separated records with "|" between fields, and appends them to GameMidlet's parallel
 * item arrays. load rebuilds the list from the stored text. add and removeAt change the list and
 * save it at once. applyToGame builds enlarged copies of the item arrays. The static initializer
 * sets the storage key and creates the list before any method runs.
 */
package app.game2;

public final class EntryStore {
    /**
     * Set once during static initialization and used as the RMS record name by both load and save.
     */
    private static String storeKey;
    public static SyncVector entries;

    public static void add(String s, String s1, String s2)
    {
        entries.addElement(new String[] {
            s, s1, s2
        });
        save();
    }

    /**
     * Each call appends every entry after the current arrays, so a second call appends them again.
     */
    public static void applyToGame()
    {
        if(entries.size() == 0)
            return;
        if(GameMidlet.itemNames == null)
            return;
        int i = GameMidlet.itemNames.length;
        int j = entries.size();
        // Example: 10 existing items and 2 entries give arrays of length 12, with the entries at
        // indexes 10 and 11.
        int k = i + j;
        String as[] = new String[k];
        String as1[] = new String[k];
        short aword0[] = new short[k];
        byte abyte0[] = new byte[k];
        int ai[] = new int[k];
        byte abyte1[] = new byte[k];
        for(int l = 0; l < i; l++)
        {
            as[l] = GameMidlet.itemNames[l];
            as1[l] = GameMidlet.itemDescriptions[l];
            aword0[l] = GameMidlet.itemLevels[l];
            abyte0[l] = GameMidlet.itemTypes[l];
            ai[l] = GameMidlet.itemCounts[l];
            // itemExtra may be null or shorter than the names, and any slot it lacks stays 0.
            if(GameMidlet.itemExtra != null && l < GameMidlet.itemExtra.length)
                abyte1[l] = GameMidlet.itemExtra[l];
        }

        for(int i1 = 0; i1 < j; i1++)
        {
            String as2[] = (String[])entries.elementAt(i1);
            int j1 = i + i1;
            as[j1] = as2[0];
            as1[j1] = as2[1];
            try
            {
                // Level text that is not a valid short, such as "abc" or "40000", becomes 0.
                aword0[j1] = Short.parseShort(as2[2]);
            }
            catch(Exception exception)
            {
                aword0[j1] = 0;
            }
            abyte0[j1] = 0;
            // The count is set to the item's own array index, so the entry at index 11 gets 11.
            ai[j1] = j1;
            abyte1[j1] = 0;
        }

        // The new arrays replace the old ones only after all of them are filled.
        GameMidlet.itemNames = as;
        GameMidlet.itemDescriptions = as1;
        GameMidlet.itemLevels = aword0;
        GameMidlet.itemTypes = abyte0;
        GameMidlet.itemCounts = ai;
        GameMidlet.itemExtra = abyte1;
    }

    public static void load()
    {
        // The list is cleared first, so loading replaces entries instead of adding to them.
        entries.removeAllElements();
        String s = RMS.read(storeKey);
        if(s == null || s.length() == 0)
            return;
        String as[] = split(s, "\n");
        for(int i = 0; i < as.length; i++)
        {
            String as1[] = split(as[i], "|");
            // Lines with fewer than three fields or an empty name or description are skipped, and
            // fields after the third are ignored.
            if(as1.length >= 3 && as1[0].length() > 0 && as1[1].length() > 0)
                entries.addElement(new String[] {
                    as1[0], as1[1], as1[2]
                });
        }

    }

    public static void removeAt(int index)
    {
        // An out-of-range index changes nothing and does not save.
        if(index >= 0 && index < entries.size())
        {
            entries.removeElementAt(index);
            save();
        }
    }

    public static void save()
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < entries.size(); i++)
        {
            String as[] = (String[])entries.elementAt(i);
            // A newline goes only between records, so the text has no trailing empty line.
            if(i > 0)
                stringbuffer.append("\n");
            stringbuffer.append(as[0]).append("|").append(as[1]).append("|").append(as[2]);
        }

        RMS.write(storeKey, stringbuffer.toString());
    }

    /**
     * Keeps empty pieces, so "a||b" gives three parts, "a|" gives "a" and "", and "" gives one
     * empty string.
     */
    private static String[] split(String s, String s1)
    {
        SyncVector syncvector = new SyncVector();
        int i = 0;
        int j;
        while((j = s.indexOf(s1, i)) != -1) 
        {
            syncvector.addElement(s.substring(i, j));
            i = j + s1.length();
        }
        if(i <= s.length())
            syncvector.addElement(s.substring(i));
        String as[] = new String[syncvector.size()];
        for(int k = 0; k < syncvector.size(); k++)
            as[k] = (String)syncvector.elementAt(k);

        return as;
    }

    private static void initStoreKey()
    {
        storeKey = decrypt(new byte[] {
        });
    }

    // Decodes the data bytes with the key; the last two bytes hold a checksum of the result.
    private static String decrypt(byte abyte0[])
    {
        int i = abyte0.length - 2;
        byte abyte1[] = new byte[i];
        byte abyte2[] = new byte[16]; // key placeholder
        for(int j = 0; j < i; j++)
            abyte1[j] = (byte)((abyte0[j] & 0xff ^ j * 13 & 0xff ^ abyte2[j * 7 + 3 & 0xf] & 0xff) - (abyte2[j & 0xf] & 0xff) & 0xff);

        // The checksum is k = k * 31 + byte, kept to 16 bits after each step, and compared with
        // the last two bytes read big-endian.
        int k = 0;
        for(int l = 0; l < i; l++)
            k = k * 31 + (abyte1[l] & 0xff) & 0xffff;

        if(k != ((abyte0[i] & 0xff) << 8 | abyte0[i + 1] & 0xff))
            return "";
        try
        {
            return new String(abyte1, 0, i, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    static {
        initStoreKey();
        entries = new SyncVector();
    }
}

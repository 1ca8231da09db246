/*
 * Keeps the list of chat tabs with the index of the one shown, a duplicate-free list of name
 * strings, and several global flags. The constructor builds four fixed tabs and seeds their intro
 * text. updateEntry creates further tabs on demand when a message arrives for an unknown key.
 * getInstance creates the single instance lazily, and reset drops it so the next call rebuilds the
 * tabs from scratch.
 */
package unnamed;

public final class MenuState {
    public int index;
    private static String maskedName;
    public SyncVector items;
    public SyncVector entries;
    public static boolean ready;
    public static boolean sessionReady;
    public static boolean muted;
    public static boolean active;
    public static boolean closing;
    public static boolean paused;
    public static boolean secretMode;

    private static MenuState instance;

    public MenuState() {
        this.entries = new SyncVector();
        this.index = 0;
        this.items = new SyncVector();
        // The fixed tabs get type codes 0, 1, 3 and 4; type 2 is used by tabs made in createEntry.
        this.entries.addElement(new MenuEntry(StringTable2.firstTabTexts[0], 0));
        this.entries.addElement(new MenuEntry(StringTable2.secondTabTexts[0], 1));
        this.entries.addElement(new MenuEntry(StringTable2.thirdTabTexts[0], 3));
        this.entries.addElement(new MenuEntry(StringTable2.fourthTabTexts[0], 4));
        MenuEntry proto;
        (proto = this.findEntry(StringTable2.thirdTabTexts[0])).appendWrapped(new StringBuilder("").append(StringTable2.thirdTabTexts[1]).toString());
        proto.appendWrapped(new StringBuilder("").append(StringTable2.thirdTabTexts[2]).toString());
        proto.appendWrapped(new StringBuilder("").append(StringTable2.thirdTabTexts[3]).toString());
        this.findEntry(StringTable2.secondTabTexts[0]).appendWrapped(new StringBuilder("").append(StringTable2.secondTabTexts[1]).toString());
        this.findEntry(StringTable2.fourthTabTexts[0]).appendWrapped(new StringBuilder("").append(StringTable2.fourthTabTexts[1]).toString());
        this.findEntry(StringTable2.firstTabTexts[0]).appendWrapped(new StringBuilder("").append(StringTable2.firstTabTexts[1]).toString());
    }

    public final MenuEntry findEntry(String key) {
        for (int i = 0; i < this.entries.size(); i++) {
            MenuEntry e;
            // Searches in creation order and returns null when no key matches, which updateEntry
            // uses as the cue to create a tab.
            if ((e = (MenuEntry)this.entries.elementAt(i)).key.equals(key)) {
                return e;
            }
        }

        return null;
    }

    public final MenuEntry current() {
        return (MenuEntry)this.entries.elementAt(this.index);
    }

    public final void next() {
        this.index++;
        // Wraps around: with four tabs, index 3 goes to 0, and previous from 0 goes to 3.
        if (this.index > this.entries.size() - 1) {
            this.index = 0;
        }
    }

    public final void previous() {
        this.index--;
        if (this.index < 0) {
            this.index = this.entries.size() - 1;
        }
    }

    public final void setCurrent(MenuEntry e) {
        this.index = this.entries.indexOf(e);
    }

    public final void last() {
        this.index = this.entries.size() - 1;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final boolean containsItem(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((String)this.items.elementAt(i)).equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Skips names already present, so items acts as an ordered set.
     */
    public final void addItem(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((String)this.items.elementAt(i)).equals(name)) {
                return;
            }
        }

        this.items.addElement(name);
    }

    public final void removeItem(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((String)this.items.elementAt(i)).equals(name)) {
                this.items.removeElementAt(i);
                return;
            }
        }

    }

    /**
     * The channel argument is not consulted; every channel gets the global muted flag.
     */
    public static boolean isMuted(String channel) {
        return muted;
    }

    public final void updateEntry(String n, String k, String v) {
        MenuEntry proto;
        if ((proto = this.findEntry(n)) == null) {
            proto = this.createEntry(n);
        }

        proto.addLabeled(k, v);
    }

    /**
     * Without a pointer, a new tab starts with a notice line before any message.
     */
    public final MenuEntry createEntry(String name) {
        MenuEntry e = new MenuEntry(name, 2);
        if (!GameView.hasPointer) {
            e.appendWrapped(new StringBuilder("").append(StringTable2.newTabNotice).toString());
        }
        this.entries.addElement(e);
        return e;
    }

    public static void logMessage(String s) {
        if (!muted) {
            ScrollTicker.push(s);
        }

    }

    public static void logEntry(String w, int c, BitmapFont f) {
        if (!muted) {
            ScrollTicker.enqueue(w, c, f);
        }

    }

    //Returns string as secret name if it matches player name
    public static String maskName(String name) {
        Player p = Player.getInstance();
        // The exact player name is replaced by maskedName only when secretMode is on and a player
        // exists. Any other name, or null, comes back unchanged.
        return secretMode && p != null && name != null && name.equals(p.playerName) ? maskedName : name;
    }

    public static void setAllFlags(boolean b) {
        // Touches only ready, sessionReady, muted and active; closing, paused and secretMode keep
        // their values.
        ready = sessionReady = muted = active = b;

    }

    public static boolean allReady() {
        return ready && sessionReady && muted && active;
    }

    /**
     * The last two bytes are a big-endian 16-bit checksum of the unmasked bytes, computed as h =
     * h*31 + b mod 65536. If it does not match, or UTF-8 decoding fails, the result is the empty
     * string.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyBytes = "".getBytes();

        int pos;
        int byteVal;
        int checksum;
        for(pos = 0; pos < len; ++pos) {
            byteVal = data[pos] & 255;
            checksum = keyBytes[pos * 7 + 3 & 15] & 255;
            decoded[pos] = (byte)((byteVal ^ pos * 13 & 255 ^ checksum) - (keyBytes[pos & 15] & 255) & 255);
        }

        checksum = 0;

        for(int k = 0; k < len; ++k) {
            checksum = checksum * 31 + (decoded[k] & 255) & '\uffff';
        }

        byteVal = data[len] & 255;
        int lowByte = data[len + 1] & 255;
        if (checksum != (byteVal << 8 | lowByte)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static void reset() {
        instance = null;
    }

    public static MenuState getInstance() {
        return instance == null ? (instance = new MenuState()) : instance;
    }

    static {
        initStrings();
    }

    private static void initStrings() {
        maskedName = decodeString(new byte[]{});
    }
}

/*
 * Holds one shared list of menu tabs, each a MenuItem with wrapped text lines, along with a cursor
 * into that list and a set of string tags. The constructor builds four fixed tabs of types 0, 1, 3
 * and 4 and gives each its opening lines. Further tabs of type 2 are created when addLineToItem
 * names a title no tab has yet. Static flags decide whether log messages reach the bottom notice
 * area and whether the local player's name is shown as a fixed masked name. getInstance creates
 * the shared object on first use, and resetInstance drops it so the next call rebuilds the default
 * tabs.
 */
package app.game2;

public final class MenuController {
    private static MenuController instance = null;
    public SyncVector items;
    public static boolean busy = false;
    public static boolean muted = false;
    public int selectedIndex;
    public static boolean loaded = false;
    public SyncVector tags;
    private static String maskedName;
    public static boolean hideNames = false;
    public static boolean ready = false;
    public static boolean isLocked = false;
    public static boolean isPaused = false;

    public MenuController() {
        this.items = new SyncVector();
        this.selectedIndex = 0;
        this.tags = new SyncVector();
        this.items.addElement(new MenuItem(StringConstants.firstTabTexts[0], 0));
        this.items.addElement(new MenuItem(StringConstants.secondTabTexts[0], 1));
        this.items.addElement(new MenuItem(StringConstants.thirdTabTexts[0], 3));
        this.items.addElement(new MenuItem(StringConstants.fourthTabTexts[0], 4));
        // Lines are added only after all four tabs are in the list, because findItem looks tabs up
        // by title and returns null for a title not yet added.
        MenuItem item = this.findItem(StringConstants.thirdTabTexts[0]);
        item.addText("" + StringConstants.thirdTabTexts[1]);
        item.addText("" + StringConstants.thirdTabTexts[2]);
        item.addText("" + StringConstants.thirdTabTexts[3]);
        this.findItem(StringConstants.secondTabTexts[0]).addText("" + StringConstants.secondTabTexts[1]);
        this.findItem(StringConstants.fourthTabTexts[0]).addText("" + StringConstants.fourthTabTexts[1]);
        this.findItem(StringConstants.firstTabTexts[0]).addText("" + StringConstants.firstTabTexts[1]);
    }

    /**
     * setSelectedIndex does no bounds check, so an out-of-range index, or an empty list, makes
     * this lookup throw.
     */
    public final MenuItem getSelected() {
        return (MenuItem)this.items.elementAt(this.selectedIndex);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setSelected(MenuItem item) {
        this.selectedIndex = this.items.indexOf(item);
    }

    /**
     * Wraps around the ends. With four tabs, moving next from index 3 goes to 0.
     */
    public final void nextItem() {
        ++this.selectedIndex;
        if (this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = 0;
        }

    }

    /**
     * With four tabs, moving back from index 0 goes to 3.
     */
    public final void previousItem() {
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.size() - 1;
        }

    }

    public final void selectLast() {
        // An empty list sets the index to -1.
        this.selectedIndex = this.items.size() - 1;
    }

    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }

        return instance;
    }

    /**
     * Titles are compared with equals. The first match is returned, or null when none matches.
     */
    public final MenuItem findItem(String title) {
        for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item = (MenuItem)this.items.elementAt(i);
            if (item.title.equals(title)) {
                return item;
            }
        }

        return null;
    }

    public final MenuItem createItem(String title) {
        MenuItem item = new MenuItem(title, 2);
        // On devices without a pointer, a new tab starts with the private-tab hint line.
        if (!MainCanvas.hasPointer) {
            item.addText("" + StringConstants.privateTabHint);
        }

        this.items.addElement(item);
        return item;
    }

    public final void addTag(String tag) {
        // Keeps tags unique: adding a tag that is already present does nothing.
        for(int i = 0; i < this.tags.size(); ++i) {
            if (((String)this.tags.elementAt(i)).equals(tag)) {
                return;
            }
        }

        this.tags.addElement(tag);
    }

    public final void removeTag(String tag) {
        // Removes only the first match. When tags are added only through addTag, that is the only
        // match.
        for(int i = 0; i < this.tags.size(); ++i) {
            if (((String)this.tags.elementAt(i)).equals(tag)) {
                this.tags.removeElementAt(i);
                return;
            }
        }

    }

    public final boolean hasTag(String tag) {
        for(int i = 0; i < this.tags.size(); ++i) {
            if (((String)this.tags.elementAt(i)).equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public final void addLineToItem(String title, String label, String text) {
        // A title with no tab yet gets a new type-2 tab, and the label and text are then appended
        // to it.
        MenuItem item = this.findItem(title);
        if (item == null) {
            item = this.createItem(title);
        }

        item.addLabeledText(label, text);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The name is not consulted; the result is always the global muted flag.
     */
    public static boolean isMuted(String name) {
        return muted;
    }

    public static void setReady(boolean value) {
        // The chained assignment sets all four flags to the same value.
        ready = busy = muted = loaded = value;
    }

    public static boolean isReady() {
        // True only when all four flags are set.
        if (ready && busy && muted && loaded) {
            return true;
        } else {
            return false;
        }
    }

    public static void logMessage(String message) {
        // While muted, messages are dropped, not queued.
        if (!muted) {
            BottomNotice.addNotice(message);
        }

    }

    public static void logEntry(String message, int duration, BitmapFont font) {
        if (!muted) {
            BottomNotice.addTimedNotice(message, duration, font);
        }

    }

    public static String maskName(String name) {
        Player player = Player.getInstance();
        // Only the local player's exact name is masked, and only while hideNames is on. Any other
        // name, or null, comes back unchanged.
        if (hideNames && player != null && name != null && name.equals(player.name)) {
            return maskedName;
        } else {
            return name;
        }
    }

    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[0];

        int checksum;
        for(checksum = 0; checksum < length; ++checksum) {
            decoded[checksum] = (byte)((data[checksum] & 255 ^ checksum * 13 & 255 ^ key[checksum * 7 + 3 & 15] & 255) - (key[checksum & 15] & 255) & 255);
        }

        checksum = 0;

        for(int i = 0; i < length; ++i) {
            checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    private static void initStrings() {
        maskedName = decodeString(new byte[]{});
    }

    static {
        // Runs on class load, so maskedName is set before maskName can return it.
        initStrings();
    }
}

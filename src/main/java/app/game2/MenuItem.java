/*
 * Represents one menu tab: a title, a numeric type and a bounded list of display lines wrapped to
 * 160 pixels in the menu font. When text is appended, the chat view stays pinned to the bottom if
 * it was already showing this tab's last line. The list is then trimmed to 50 lines, keeping the
 * first. The prefix put before labels is set once in the static initializer.
 */
package app.game2;

public final class MenuItem {
    public String title;
    public int itemType;
    public SyncVector textLines;
    private static String itemPrefix;

    public MenuItem(String title, int itemType) {
        this.textLines = new SyncVector();
        this.title = title;
        this.itemType = itemType;
    }

    public MenuItem() {
        this.textLines = new SyncVector();
    }

    public final void addText(String text) {
        boolean atEnd = false;
        // Whether the chat panel shows this tab scrolled to its last line is tested before
        // appending. Once lines are added, size changes and the test would no longer match.
        if (GameState.chatVisible && MenuController.getInstance().getSelected() == this && GameState.chatScrollLine == this.textLines.size() - 1) {
            atEnd = true;
        }

        SyncVector lines = BitmapFont.fontMenu.wrapText(text, 160);

        for(int i = 0; i < lines.size(); ++i) {
            this.textLines.addElement(lines.elementAt(i));
        }

        if (atEnd) {
            // Scrolls only in that case, so a reader who has scrolled up keeps their place.
            GameState.getInstance().scrollChatToEnd();
        }

        this.trimLines();
    }

    public final void addLabeledText(String label, String text) {
        boolean atEnd = false;
        if (GameState.chatVisible && MenuController.getInstance().getSelected() == this && GameState.chatScrollLine == this.textLines.size() - 1) {
            atEnd = true;
        }

        // The label takes a prefixed line of its own and is not wrapped. The text follows on
        // wrapped lines.
        this.textLines.addElement(itemPrefix.concat(String.valueOf(label)));
        SyncVector lines;
        int lineCount = (lines = BitmapFont.fontMenu.wrapText(text, 160)).size();

        for(int i = 0; i < lineCount; ++i) {
            this.textLines.addElement("" + lines.elementAt(i));
        }

        if (atEnd) {
            GameState.getInstance().scrollChatToEnd();
        }

        this.trimLines();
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

    // keeps the first line and drops the oldest ones after it
    private void trimLines() {
        // Removing index 1 over and over shifts later lines down. With 52 lines, the two oldest
        // after the first go and 50 remain.
        while(this.textLines.size() > 50) {
            this.textLines.removeElementAt(1);
        }

    }

    private static void initStrings() {
        itemPrefix = decodeString(new byte[]{});
    }

    static {
        // Sets itemPrefix on class load, before addLabeledText can use it.
        initStrings();
    }
}

/*
 * Holds one chat tab: its key, a type code and a capped list of display lines. Text added through
 * either append method is wrapped to 160 pixels in the chat font. The view stays pinned to the
 * bottom when the reader was already there, and the list is trimmed back to 50 lines.
 */
package unnamed;

public final class MenuEntry {
    public String key;
    public int type;
    public SyncVector lines;
    private static String labelPrefix;

    public MenuEntry(String key, int type) {
        this.lines = new SyncVector();
        this.key = key;
        this.type = type;
    }

    public MenuEntry() {
        this.lines = new SyncVector();
    }

    public final void appendWrapped(String text) {
        boolean a_pos = false;
        // This is checked before adding. The view follows new text only if chat is open, this tab
        // is the one shown and the scroll position is on the last existing line.
        if (GameState.chatOpen && MenuState.getInstance().current() == this && GameState.chatScrollLine == this.lines.size() - 1) {
            a_pos = true;
        }

        SyncVector sa = BitmapFont.fontChat.wrapText(text, 160);
        for(int i = 0; i < sa.size(); ++i) {
            this.lines.addElement(sa.elementAt(i));
        }

        if (a_pos) {
            GameState.getInstance().scrollToBottom();
        }

        this.trimLines();
    }

    public final void addLabeled(String label, String text) {
        boolean a_pos = false;
        if (GameState.chatOpen && MenuState.getInstance().current() == this && GameState.chatScrollLine == this.lines.size() - 1) {
            a_pos = true;
        }

        this.lines.addElement(labelPrefix + label);
        SyncVector sa = BitmapFont.fontChat.wrapText(text, 160);

        for(int i = 0; i < sa.size(); ++i) {
            this.lines.addElement(new StringBuilder("").append(sa.elementAt(i)).toString());
        }

        if (a_pos) {
            GameState.getInstance().scrollToBottom();
        }

        this.trimLines();
    }

    private void trimLines() {
        while(this.lines.size() > 50) {
            // Removes from index 1, so the first line survives every trim. With 52 lines, the
            // lines first at index 1 and 2 go and index 0 stays.
            this.lines.removeElementAt(1);
        }

    }

    /**
     * Treats the last two bytes as a big-endian checksum and unmasks the rest byte by byte using a
     * pos*13 XOR and key bytes at (pos*7+3)&15 and pos&15. The check hashes the result as h = h*31
     * + b mod 65536; bytes 0x41,0x42 give 65 and then 2081, so the trailer must be 0x08,0x21. A
     * mismatch or decoding error returns the empty string.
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

    static {
        initStrings();
    }

    private static void initStrings() {
        labelPrefix = decodeString(new byte[]{});
    }
}

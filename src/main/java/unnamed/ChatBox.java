/*
 * Keeps one shared chat input and turns its two soft buttons into chat actions. start feeds a key
 * into the input and binds the host once text exists, or begin opens the input directly; the
 * button with action 8000 then sends the text through the host with a rate limit, and 8001 deletes
 * a character and closes the chat once the input is empty. draw paints the field only while
 * sending is set.
 */
package unnamed;

public final class ChatBox implements ResultListener {
    public TextInputField input;
    public boolean sending = false;
    public MenuItem sendTimer;
    public MenuItem flushTimer;
    public MenuItem ticker;
    /**
     * Receiver of sent text and of the close call. It is set only by start, so until a start has
     * bound it, onResult does nothing for 8000 and skips closeChatInput.
     */
    GameState host;
    /**
     * Passed to sendChat as the second argument next to the typed text, and copied into input.hint
     * by begin and start.
     */
    public String text;
    private static String inputTitle;

    private static ChatBox instance;

    private long lastSendTime = 0L;

    protected ChatBox() {
        // Action codes 8000 and 8001 come back to onResult. Both buttons sit one pixel below the
        // top of the bottom button row, and the second starts 53 pixels in from the right edge.
        this.flushTimer = new MenuItem(StringTable2.sendLabel, this, 8000, null, 1, GameView.screenHeight - GameView2.buttonRowHeight + 1);
        this.sendTimer = new MenuItem(StringTable2.backLabel, this, 8001, null, GameView.screenWidth - 53, GameView.screenHeight - GameView2.buttonRowHeight + 1);
        this.ticker = null;
        this.input = new TextInputField();
        this.input.title = inputTitle;
        this.input.x = 16;
        // With x at 16, subtracting 32 leaves equal 16-pixel margins, so a logical width of 240
        // gives a 208-wide field.
        this.input.width = GameCanvas.instance.logicalWidth() - 32;
        this.input.height = GameView2.margin + 2;
        this.input.focused = true;
        this.input.setMaxLength(40);
    }

    public static ChatBox getInstance() {
        return instance == null ? (instance = new ChatBox()) : instance;
    }

    public final void draw(ScaledGraphics g) {
        if (this.sending) {
            this.input.paint(g);
        }

    }

    public final void begin(String hint) {
        this.sendTimer.text = StringTable2.deleteLabel;
        this.text = hint;
        if (GameView.overlay == null) {
            this.sending = true;
            if (GameView.hasPointer) {
                this.input.showTextBox();
            }
        }

        this.input.hint = hint;
    }

    public final void onResult(int action, Object data) {
        switch(action) {
            case 8000:
                if (this.host != null) {
                    long a_pos;
                    // ignore sends less than a second apart
                    if ((a_pos = System.currentTimeMillis()) - this.lastSendTime < 1000L) {
                        return;
                    }

                    // Only accepted sends move the timestamp: with sends at 5000 and 5800 ms the
                    // second is dropped, but one at 6000 ms still goes through.
                    this.lastSendTime = a_pos;
                    this.host.sendChat(this.input.getText(), this.text);
                    this.input.setText("");
                    this.sendTimer.text = StringTable2.deleteLabel;
                }
                break;
            case 8001:
                this.input.deleteChar();
                // Deleting from an already empty field also lands here, so pressing this button on
                // empty text closes the chat.
                if (this.input.getText().equals("")) {
                    this.sending = false;
                    if (this.host != null) {
                        this.host.closeChatInput();
                    }
                }
        }

    }

    public final void start(int key, GameState host, String name) {
        this.sendTimer.text = StringTable2.deleteLabel;
        this.text = name;
        this.input.handleKey(key);
        // A key that leaves the field empty does not open the chat, and an open overlay keeps it
        // closed while the key still reaches the input.
        if (!this.input.getText().equals("") && GameView.overlay == null) {
            this.host = host;
            this.sending = true;
        }

        this.input.hint = name;
    }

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
        inputTitle = decodeString(new byte[]{});
    }
}

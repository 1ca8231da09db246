/*
 * Runs a single shared text-entry overlay with a 40-character field and two actions. Action 8000
 * hands the field's text to the GameState listener; action 8001 deletes a character and closes the
 * overlay once the field is empty. open starts editing from a key press, and takes the listener
 * only when that key left text in the field. openWithText starts editing directly and, on pointer
 * devices, brings up the field's text box. Neither starts editing while MainCanvas has an active
 * popup.
 */
package app.game2;

public final class TextInputScreen implements ResultCallback {
    public boolean isEditing = false;
    public TextInputField textField;
    private static TextInputScreen instance;
    public String pendingText;
    public MenuItem2 refreshTask;
    public MenuItem2 openTask;
    private static String fieldId;
    public MenuItem2 timerTask;
    private long lastSendTime = 0L;
    GameState listener;

    protected TextInputScreen() {
        // Both MenuItem2s use this screen as callback with action codes 8000 and 8001, which
        // onResult switches on. The first sits at the left and the second 53 pixels from the
        // right, both in the bottom strip of button height.
        this.openTask = new MenuItem2(StringConstants.sendLabel, this, 8000, null, 1, MainCanvas.screenHeight - TouchControls.buttonHeight + 1);
        this.refreshTask = new MenuItem2(StringConstants.deleteLabel, this, 8001, null, MainCanvas.screenWidth - 53, MainCanvas.screenHeight - TouchControls.buttonHeight + 1);
        this.timerTask = null;
        this.textField = new TextInputField();
        this.textField.title = fieldId;
        this.textField.x = 16;
        // The field spans the logical width less 16 pixels on each side.
        this.textField.width = GameCanvas.instance.getLogicalWidth() - 32;
        this.textField.height = TouchControls.labelHeight + 2;
        this.textField.focused = true;
        this.textField.setMaxLength(40);
    }

    public final void draw(ScaledGraphics graphics) {
        // The field is painted only while editing.
        if (this.isEditing) {
            this.textField.paintWithBorder(graphics);
        }

    }

    public static TextInputScreen getInstance() {
        if (instance == null) {
            instance = new TextInputScreen();
        }

        return instance;
    }

    public final void open(int keyCode, GameState state, String text) {
        this.refreshTask.label = StringConstants.closeLabel;
        this.pendingText = text;
        // The key goes to the field first, so the check below sees any character it produced. A
        // key that leaves the field empty does not start editing and leaves the listener
        // unchanged.
        this.textField.handleKey(keyCode);
        if (!this.textField.getText().equals("") && MainCanvas.activePopup == null) {
            this.listener = state;
            this.isEditing = true;
        }

        // defaultText is set even when editing did not start.
        this.textField.defaultText = text;
    }

    public final void openWithText(String text) {
        this.refreshTask.label = StringConstants.closeLabel;
        this.pendingText = text;
        if (MainCanvas.activePopup == null) {
            this.isEditing = true;
            if (MainCanvas.hasPointer) {
                this.textField.showTextBox();
            }
        }

        this.textField.defaultText = text;
    }

    @Override
    public final void onResult(int action, Object data) {
        switch(action) {
            case 8000:
                // With no listener set, sending does nothing and the text stays in the field.
                if (this.listener != null) {
                    long now;
                    // ignores sends less than a second apart
                    if ((now = System.currentTimeMillis()) - this.lastSendTime < 1000L) {
                        return;
                    }

                    // The time is recorded only for accepted sends. A send at 0 ms is accepted, a
                    // tap at 600 ms is ignored, and a tap at 1000 ms is accepted again.
                    this.lastSendTime = now;
                    // pendingText is passed alongside the typed text, then the field is cleared
                    // for the next message.
                    this.listener.sendMessage(this.textField.getText(), this.pendingText);
                    this.textField.setText("");
                    this.refreshTask.label = StringConstants.closeLabel;
                }
                break;
            case 8001:
                this.textField.deleteChar();
                // The delete that removes the last character also ends editing, and the listener,
                // if set, is told through onInputClosed.
                if (this.textField.getText().equals("")) {
                    this.isEditing = false;
                    if (this.listener != null) {
                        this.listener.onInputClosed();
                    }
                }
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
        fieldId = decodeString(new byte[]{});
    }

    static {
        // Runs on class load, so fieldId is set before the constructor uses it as the field's
        // title.
        initStrings();
    }
}

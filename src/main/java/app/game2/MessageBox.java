/*
 * Popup panel that wraps a message into lines of the compact bitmap font and draws them centred in
 * a panel near the bottom of the screen, above up to three positioned buttons. setMessage must run
 * before render, because it fills the lines and sets the box height. showAsCurrent does this with
 * the continue text and installs the box as the active popup.
 */
package app.game2;

public final class MessageBox extends Screen {

    String[] lines;
    private int boxHeight;
    private int margin = 30;
    public boolean showTitle;
    public int countdown;

    public MessageBox() {
        // Screens 176 pixels wide or less get a 10-pixel side margin instead of 30.
        if (MainCanvas.screenWidth <= 176) {
            this.margin = 10;
        }
    }

    @Override
	public final void render(ScaledGraphics ddd) {
        // The box bottom sits 38 pixels above the screen bottom, which leaves room for the buttons
        // placed at screenHeight - 26.
        int h = MainCanvas.screenHeight - this.boxHeight - 38;
        DialogRenderer.drawPanel(this.margin, h, MainCanvas.screenWidth - (this.margin << 1), this.boxHeight, ddd);
        // Centres the text block vertically inside the box, nudged up 2 pixels.
        int y = h + (this.boxHeight - lines.length * BitmapFont.fontCompact.getGlyphHeight()) / 2 - 2;
        // With the title flag set, the text moves down 8 pixels and a cursor is drawn 12 pixels
        // above the first line.
        if (this.showTitle) {
            y += 8;
            MainCanvas.drawCursor(MainCanvas.centerX, y - 12, ddd, false);
        }
        for (int k = 0; k < lines.length; ++k) {
            BitmapFont.fontCompact.drawText(ddd, lines[k], MainCanvas.centerX, y, 2);
            y += BitmapFont.fontCompact.getGlyphHeight();
        }
        super.render(ddd);
    }

    @Override
	public final void updateInput() {
        // Counts down once per input update. When the count reaches 1, the input forms are cleared
        // and the countdown stops, so a countdown of 3 clears on the second update.
        if (this.countdown > 0 && --this.countdown == 1) {
            MainCanvas.clearInputForms();
            this.countdown = 0;
        }
        super.updateInput();
    }

    public final void showAsCurrent() {
        this.setMessage(StringConstants.continueText, null, null, null);
        MainCanvas.activePopup = this;
    }

    public final void setMessage(String text, MenuItem2 leftButton, MenuItem2 fireButton, MenuItem2 rightButton) {
        // The wrap width leaves both margins plus 40 pixels of padding; a width of 240 with margin
        // 30 allows lines up to 140 pixels.
        lines = BitmapFont.fontCompact.splitText(text, MainCanvas.screenWidth - ((this.margin << 1) + 40));
        super.leftSoftKey = leftButton;
        this.fireKey = fireButton;
        this.rightSoftKey = rightButton;
        // With a fire button, the three buttons sit at centre -115, -35 and +45. Without one, the
        // two soft keys sit at centre -80 and +10.
        if (fireButton != null) {
            this.fireKey.posX = MainCanvas.screenWidth / 2 - 35;
            this.fireKey.posY = MainCanvas.screenHeight - 26;
            if (leftButton != null) {
                super.leftSoftKey.posX = MainCanvas.screenWidth / 2 - 115;
                super.leftSoftKey.posY = MainCanvas.screenHeight - 26;
            }
            if (rightButton != null) {
                this.rightSoftKey.posX = MainCanvas.screenWidth / 2 + 45;
                this.rightSoftKey.posY = MainCanvas.screenHeight - 26;
            }
        } else {
            if (leftButton != null) {
                super.leftSoftKey.posX = MainCanvas.screenWidth / 2 - 80;
                super.leftSoftKey.posY = MainCanvas.screenHeight - 26;
            }
            if (rightButton != null) {
                this.rightSoftKey.posX = MainCanvas.screenWidth / 2 + 10;
                this.rightSoftKey.posY = MainCanvas.screenHeight - 26;
            }
        }
        this.showTitle = false;
        this.boxHeight = 80;
        // Fewer than five lines keep the fixed 80-pixel height. Five or more grow it to the line
        // count times the glyph height, plus 20.
        if (lines.length >= 5) {
            this.boxHeight = lines.length * BitmapFont.fontCompact.getGlyphHeight() + 20;
        }
    }

}

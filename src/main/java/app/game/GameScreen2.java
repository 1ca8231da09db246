/*
 * Draws the shared screen frame, a header line and an action bar of up to three buttons, and turns
 * key codes and pointer presses into button actions. handleKeyPressed records key codes in
 * GameScreen's shared keyHeld and keyPressed slots. updateButtons later reads those slots,
 * together with BaseScreen.isButtonPressed, fires the matching MenuItem2 and then clears all key
 * state. It therefore belongs once per update, after input has been collected.
 */
package app.game;

public abstract class GameScreen2 {
    /**
     * Any of the three may be null; updateButtons then skips that button.
     */
    MenuItem2 leftButton;
    MenuItem2 fireButton;
    MenuItem2 rightButton;

    public void paintScreen(ScaledGraphics g) {
        // Undoes any translation left by earlier drawing, so the header and bar are placed in
        // absolute screen coordinates.
        g.translate(-g.getOriginX(), -g.getOriginY());
        g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        PanelPainter.drawHeaderLine(g);
        PanelPainter.drawActionBar(g, leftButton, fireButton, rightButton);
    }

    public void handleKeyPressed(int keyCode) {
        switch (keyCode) {
            // Each pair of key codes maps to one shared key slot and sets both its held flag and
            // its one-shot pressed flag. Codes not listed here are ignored.
            case -39:
            case -2:
                GameScreen.keyHeld[8] = true;
                GameScreen.keyPressed[8] = true;
                break;
            case -38:
            case -1:
                GameScreen.keyHeld[2] = true;
                GameScreen.keyPressed[2] = true;
                break;
            case -22:
            case -7:
                GameScreen.keyHeld[13] = true;
                GameScreen.keyPressed[13] = true;
                break;
            case -21:
            case -6:
                GameScreen.keyHeld[12] = true;
                GameScreen.keyPressed[12] = true;
                break;
            case 10:
            case -5:
                GameScreen.keyHeld[5] = true;
                GameScreen.keyPressed[5] = true;
        }

    }

    public void updateButtons() {
        // Buttons are checked in the order fire, left, right, and more than one can fire in the
        // same call.
        if (this.fireButton != null && (GameScreen.keyPressed[5] || BaseScreen.isButtonPressed(this.fireButton))) {
            GameScreen.keyPressed[5] = false;
            GameScreen.tapPending = false;
            BaseScreen.activeZone = -1;
            GameScreen.pointerDown = false;
            if (this.fireButton != null) {
                this.fireButton.fire();
            }

            // Reset again after fire, so any zone the action set is dropped.
            BaseScreen.activeZone = -1;
        }

        if (this.leftButton != null && (GameScreen.keyPressed[12] || BaseScreen.isButtonPressed(this.leftButton))) {
            GameScreen.keyPressed[12] = false;
            GameScreen.tapPending = false;
            BaseScreen.activeZone = -1;
            GameScreen.pointerDown = false;
            if (this.leftButton != null) {
                this.leftButton.fire();
            }

            BaseScreen.activeZone = -1;
        }

        if (this.rightButton != null && (GameScreen.keyPressed[13] || BaseScreen.isButtonPressed(this.rightButton))) {
            GameScreen.keyPressed[13] = false;
            GameScreen.pointerDown = false;
            GameScreen.tapPending = false;
            BaseScreen.activeZone = -1;
            if (this.rightButton != null) {
                this.rightButton.fire();
            }

            BaseScreen.activeZone = -1;
        }

        // Clearing afterwards makes each key press act for a single update only.
        GameScreen.resetKeys();
        GameScreen.clearKeyHeld();
    }
}

/*
 * Abstract base for a scene with three optional soft buttons: jump, fire and pause. paint resets
 * translation and clip, then draws the divider and the buttons. onKeyPressed turns raw key codes
 * into flags in GameView's shared keyHeld and keyPressed arrays. updateButtons reads those flags,
 * or a pointer press on a button, and fires the matching button. It then clears GameView's key
 * state, so key events must be recorded before updateButtons runs in the same pass.
 */
package unnamed;

public abstract class BaseScene {
    MenuItem jumpButton;
    MenuItem fireButton;
    MenuItem pauseButton;

    public void paint(ScaledGraphics gc) {
        // Translating by the negated origin cancels any earlier translation, so the panel is drawn
        // in absolute screen coordinates. The clip is widened to the full screen so an earlier
        // clip cannot cut the panel off.
        gc.translate(-gc.getOriginX(), -gc.getOriginY());
        gc.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        PanelRenderer.drawDivider(gc);
        PanelRenderer.drawButtons(gc, jumpButton, fireButton, pauseButton);
    }

    public void onKeyPressed(int keyCode) {
        // Each case maps two key codes to one slot and sets both its held and pressed flags.
        // Unlisted codes are ignored. Slots 2 and 8 are set here, but updateButtons reads only
        // slots 5, 12 and 13.
        switch (keyCode) {
            case -39:
            case -2:
                GameView.keyHeld[8] = true;
                GameView.keyPressed[8] = true;
                break;
            case -38:
            case -1:
                GameView.keyHeld[2] = true;
                GameView.keyPressed[2] = true;
                break;
            case -5:
            case 10:
                GameView.keyHeld[5] = true;
                GameView.keyPressed[5] = true;
                break;
            case -6:
            case -21:
                GameView.keyHeld[12] = true;
                GameView.keyPressed[12] = true;
                break;
            case -7:
            case -22:
                GameView.keyHeld[13] = true;
                GameView.keyPressed[13] = true;
                break;
        }
    }

    public void updateButtons() {
        // The null test comes first, so checkButtonPress never receives a missing button. Before
        // fire runs, the press is consumed by clearing the key slot and the pointer flags and by
        // setting selectedButton to -1. That value is set again after fire returns.
        if (this.fireButton != null && (GameView.keyPressed[5] || GameView2.checkButtonPress(this.fireButton))) {
            GameView.keyPressed[5] = false;
            GameView.pointerDown = false;
            GameView2.selectedButton = -1;
            GameView.pointerUp = false;
            if (this.fireButton != null) {
                this.fireButton.fire();
            }
            GameView2.selectedButton = -1;
        }
        if (this.jumpButton != null && (GameView.keyPressed[12] || GameView2.checkButtonPress(this.jumpButton))) {
            GameView.keyPressed[12] = false;
            GameView.pointerDown = false;
            GameView2.selectedButton = -1;
            GameView.pointerUp = false;
            if (this.jumpButton != null) {
                this.jumpButton.fire();
            }
            GameView2.selectedButton = -1;
        }
        if (this.pauseButton != null && (GameView.keyPressed[13] || GameView2.checkButtonPress(this.pauseButton))) {
            GameView.keyPressed[13] = false;
            GameView.pointerUp = false;
            GameView.pointerDown = false;
            GameView2.selectedButton = -1;
            if (this.pauseButton != null) {
                this.pauseButton.fire();
            }
            GameView2.selectedButton = -1;
        }
        // These calls run on every call, whether or not a button fired.
        GameView.resetKeyStates();
        GameView.clearKeyHeld();
    }
}

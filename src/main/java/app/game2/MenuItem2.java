/*
 * A touchable button with a label or icon, a position, a size and an action code with optional
 * data. Every constructor sizes it from BaseScreen's button dimensions. Screens call handleTouch
 * each frame; it hit-tests through isTouched, which also sets pressed for draw to show, and on a
 * confirmed touch it calls activate. activate sends the action to the listener, or to the current
 * screen's handleAction when there is no listener.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class MenuItem2 {
    private Image hoverIcon;
    public Object data;
    public ResultCallback listener;
    public boolean pressed = false;
    /**
     * activate dispatches only positive values, so an action of 0 makes the item inert.
     */
    public int action;
    public int width;
    public String label;
    public Image icon;
    private Image pressedIcon;
    public String[] options;
    /**
     * The position defaults to 0, and handleTouch ignores items without a positive x and y, so
     * items built without coordinates never fire from touch.
     */
    public int posX = 0;
    public int posY = 0;
    public int height;

    public MenuItem2(String label, ResultCallback listener, int action, Object data, int posX, int posY) {
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.pressed = false;
        this.label = label;
        this.action = action;
        this.listener = listener;
        this.data = data;
        this.posX = posX;
        this.posY = posY;
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.hoverIcon = null;
        this.pressedIcon = null;
    }

    public MenuItem2(String label, ResultCallback listener, int action, Object data) {
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.pressed = false;
        this.label = label;
        this.action = action;
        this.listener = listener;
        this.data = data;
    }

    public MenuItem2(String label, int action, Object data) {
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.pressed = false;
        this.label = label;
        this.action = action;
        this.data = data;
    }

    public MenuItem2(String label, int action) {
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.pressed = false;
        this.label = label;
        this.action = action;
    }

    // The second argument is ignored; such an item has no action
    public MenuItem2(String label, int action, int posX, int posY) {
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.pressed = false;
        this.label = label;
        this.action = 0;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * With anchor 3 (centered both ways), adding half the icon's size puts its top-left corner at
     * posX, posY. Without an icon, the label is drawn at offset (36, 6), over a normal or selected
     * background unless the label is the empty literal.
     */
    public final void draw(ScaledGraphics g) {
        if (this.icon != null) {
            g.drawImage(this.icon, this.posX + ScaledGraphics.getImageWidth(this.icon) / 2, this.posY + ScaledGraphics.getImageHeight(this.icon) / 2, 3);
        } else {
            if (this.label != "") {
                if (!this.pressed) {
                    g.drawImage(GameState.normalImage, this.posX, this.posY, 0);
                } else {
                    g.drawImage(GameState.selectedImage, this.posX, this.posY, 0);
                }
            }

            BitmapFont.fontHeading.drawText(g, this.label, this.posX + 36, this.posY + 6, 2);
        }
    }

    /**
     * The hit area grows by 3 pixels on each side. Example: an item at (10, 20) of size 60x20
     * tests the rectangle (7, 17), 66x26. pressed is reset on every call, so it stays true only
     * while the pointer is down inside; the result is true only once a pointer event was seen and
     * touchValid is set.
     */
    public final boolean isTouched() {
        this.pressed = false;
        if (MainCanvas.isTouchInRect(this.posX - 3, this.posY - 3, this.width + 6, this.height + 6)) {
            if (MainCanvas.pointerDown) {
                this.pressed = true;
            }
            if (MainCanvas.pointerEventSeen && MainCanvas.touchValid) {
                return true;
            }
        }
        return false;
    }

    public final void activate() {
        if (this.action > 0) {
            if (this.listener != null) {
                this.listener.onResult(this.action, this.data);
            } else {
                GameState.getCurrentScreen().handleAction(this.action, this.data);
            }
        }

    }

    public final void handleTouch() {
        if (this.posX > 0 && this.posY > 0 && this.isTouched()) {
            this.activate();
            // Clearing pointerDown and pressed after activation keeps the same touch from drawing
            // the button as pressed or setting it again until pointerDown is raised anew.
            MainCanvas.pointerDown = false;
            this.pressed = false;
        }
    }
}

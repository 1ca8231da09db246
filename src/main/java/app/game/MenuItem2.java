/*
 * A tappable button or plain label with a position, size, caption and action id. Each frame,
 * update() hit-tests the pointer through checkHit. On a tap, fire() passes actionId and actionData
 * to the listener, or to World.handleAction when there is no listener. draw shows the icon if one
 * is set; otherwise it shows the normal or pressed button image, depending on hovered, with the
 * caption.
 */
package app.game;

import javax.microedition.lcdui.Image;

final public class MenuItem2 {
    private Image normalBackground;
    private Image hoverBackground;

    public int posX = 0;
    public int posY = 0;
    /**
     * Field initializers run before every constructor body, so each item starts at the BaseScreen
     * button size and at position 0,0.
     */
    public int width = BaseScreen.buttonWidth;
    public int height = BaseScreen.buttonHeight;
    public boolean hovered = false;
    public String text;
    public int actionId;
    public Callback listener;
    public Object actionData;

    public Image icon;
    public String[] labels;

    // Full constructor: explicit action listener, data, and position.
    public MenuItem2(String s, Callback handler, int id, Object data, int x, int y) {
        this.text = s;
        this.actionId = id;
        this.listener = handler;
        this.actionData = data;
        this.posX = x;
        this.posY = y;
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
        this.normalBackground = null;
        this.hoverBackground = null;
    }

    // Constructor without position (x=0/y=0).
    public MenuItem2(String s, Callback handler, int id, Object data) {
        this.text = s;
        this.actionId = id;
        this.listener = handler;
        this.actionData = data;
    }

    // Constructor without listener; the action goes to the world's default handler.
    public MenuItem2(String s, int id, Object data) {
        this.text = s;
        this.actionId = id;
        this.actionData = data;
    }

    // No-data constructor.
    public MenuItem2(String s, int id) {
        this.text = s;
        this.actionId = id;
    }

    // Label-only constructor with explicit position and no action; the second argument is ignored.
    public MenuItem2(String label, int unused, int x, int y) {
        this.text = label;
        this.actionId = 0;

        this.posX = x;
        this.posY = y;
    }

    public final void draw(ScaledGraphics graphics) {
        if (this.icon != null) {
            // The icon is drawn at the item's origin shifted by half its scaled width and height,
            // and the caption is not drawn in that case.
            graphics.drawImageAt(this.icon, this.posX + ScaledGraphics.getImageWidth(this.icon) / 2, this.posY + ScaledGraphics.getImageHeight(this.icon) / 2, 3);
            return;
        }

        if (this.text != "") {
            if (!this.hovered) {
                graphics.drawImageAt(World.buttonImage, this.posX, this.posY, 0);
            } else {
                graphics.drawImageAt(World.buttonPressedImage, this.posX, this.posY, 0);
            }
        }

        // The caption is always drawn 36 pixels right and 6 pixels below the item's origin,
        // including when no button image was drawn.
        BitmapFont.largeFont.drawText(graphics, this.text, this.posX + 36, this.posY + 6, 2);
    }

    // Hit-tests the pointer against this item's bounds padded by 3 pixels and returns true when tapped.
    public final boolean checkHit() {
        // hovered is cleared on every call, so it stays true only while the pointer is pressed
        // inside the bounds.
        this.hovered = false;
        // The hit area is padded by 3 pixels on each side; an item at (10,20) accepts taps from
        // (7,17) over width+6 by height+6.
        if (GameScreen.isTapInside(this.posX - 3, this.posY - 3, this.width + 6, this.height + 6)) {
            if (GameScreen.pointerPressed) {
                this.hovered = true;
            }
            if (GameScreen.pointerDown && GameScreen.tapPending) {
                return true;
            }
        }
        return false;
    }

    public final void fire() {
        // Items with id 0 or less, such as labels from the four-argument constructor, never
        // dispatch.
        if (this.actionId > 0) {

            if (this.listener != null) {
                this.listener.onResult(this.actionId, this.actionData);
            } else {
                // Without a listener, the action goes to the World singleton's handleAction.
                World.getInstance().handleAction(this.actionId, this.actionData);
            }
        }
    }

    // Per-frame update: checks hit and fires the action, clearing pointer state on success.
    public final void update() {
        // An item at x or y 0, the default for the position-less constructors, is never hit-tested
        // or fired until it is moved.
        if (this.posX > 0 && this.posY > 0 && checkHit()) {
            fire();
            // After firing, the pressed and hover state is cleared so the item is not drawn
            // pressed on the next frame.
            GameScreen.pointerPressed = false;
            this.hovered = false;
        }

    }
}

/*
 * A screen button holding text or an icon, a position and size, and an action id with optional
 * data. isTapped tracks the pointer and sets hovered. tryActivate combines the hit test with fire,
 * which passes the action to the item's listener, or to the current GameState when there is no
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem {

	public int y = 0;
	public int height;
	public ResultListener listener;
	public String text;
	public Image icon;
	private Image hoverIcon;
	public int actionId;
	public Object actionData;
	public int width;
	private Image focusIcon;
	public int x = 0;
	public String[] options;
	public boolean hovered = false;
	
	/**
	 * Only this constructor sets a position. The other four-argument constructor also sets one,
	 * but the remaining constructors leave x and y at 0, so tryActivate ignores those items.
	 */
	public MenuItem(String text, ResultListener listener, int actionId, Object actionData, int x, int y) {
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.text = text;
		this.actionId = actionId;
		this.listener = listener;
		this.actionData = actionData;
		this.x = x;
		this.y = y;
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.hoverIcon = null;
		this.focusIcon = null;
	}

	public MenuItem(String text, ResultListener listener, int actionId, Object actionData) {
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.text = text;
		this.actionId = actionId;
		this.listener = listener;
		this.actionData = actionData;
	}

	public MenuItem(String text, int actionId, Object actionData) {
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.text = text;
		this.actionId = actionId;
		this.actionData = actionData;
	}

	public MenuItem(String text, int actionId) {
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.text = text;
		this.actionId = actionId;
	}

	/**
	 * actionId is fixed at 0 here, so fire never dispatches anything for this item.
	 */
	public MenuItem(String text, int code, int x, int y) {
		this.width = GameView2.buttonWidth;
		this.height = GameView2.buttonRowHeight;
		this.text = text;
		this.actionId = 0;
		this.x = x;
		this.y = y;
	}

	public final void paint(ScaledGraphics g) {
		if(this.icon != null) {
			g.drawImage(this.icon, this.x + ScaledGraphics.getScaledWidth(this.icon) / 2, this.y + ScaledGraphics.getScaledHeight(this.icon) / 2, 3);
		} else {
			if(this.text != "") {
				if(!this.hovered) {
					// The frame image depends on hovered, which isTapped sets while the pointer is
					// held on the item.
					g.drawImage(GameState.normalFrame, this.x, this.y, 0);
				} else {
					g.drawImage(GameState.hoverFrame, this.x, this.y, 0);
				}
			}

			BitmapFont.fontMonospace.drawString(g, this.text, this.x + 36, this.y + 6, 2);
		}
	}

	public final boolean isTapped() {
		// hovered is reset on every call, so it reflects only the current press.
		this.hovered = false;
		// The hit area is 3 px larger on each side. Example: x=10, y=20, width 80, height 30 tests
		// the rectangle 7,17,86,36.
		if(GameView.isPointerInRect(this.x - 3, this.y - 3, this.width + 6, this.height + 6)) {
			if(GameView.pointerDown) {
				this.hovered = true;
			}

			// Counts as a tap only on pointer release while GameView.tapReady is set.
			if(GameView.pointerUp && GameView.tapReady) {
				return true;
			}
		}

		return false;
	}

	public final void fire() {
		// Ids of 0 or below are inert.
		if(this.actionId > 0) {
			if(this.listener != null) {
				this.listener.onResult(this.actionId, this.actionData);
			} else {
				GameState.getCurrent().handleAction(this.actionId, this.actionData);
			}
		}

	}

	public final void tryActivate() {
		if(this.x > 0 && this.y > 0 && this.isTapped()) {
			this.fire();
			// Clears the press after firing so that later checks do not see it as still held.
			GameView.pointerDown = false;
			this.hovered = false;
		}

	}
}

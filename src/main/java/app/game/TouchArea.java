/*
 * Holds a point and decides whether it lies inside the World panel rectangle, with the bottom edge
 * extended 30 pixels past the view height. The constructor scans World.entries for an Actor with
 * templateId 202 and keeps the last match in the shared static blockingEntity. A later
 * construction replaces that actor only when it finds a match. While the actor's state is 8,
 * isInsideArea returns false for every TouchArea.
 */
package app.game;

public final class TouchArea {
	public int posX;

	public static Actor blockingEntity = null;

	public int state;

	public int posY;
	public int extraCount;

	public TouchArea(int x, int y) {
		this.state = 0;
		this.mode = 0;
		this.posX = x;
		this.posY = y;

		for (int i = 0; i < World.entries.size(); i++) {
			Actor ent = (Actor) World.entries.elementAt(i);
			if (ent.templateId == 202) {
				blockingEntity = ent;
			}
		}
	}

	/**
	 * All bounds are inclusive, so a point exactly on a panel edge counts as inside.
	 */
	public final boolean isInsideArea() {
		if (this.posX < World.panelX) {
			return false;
		}
		if (this.posX > World.panelX + World.panelWidth) {
			return false;
		}
		if (this.posY < World.panelY) {
			return false;
		}
		if (this.posY > World.panelY + World.viewHeight + 30) {
			return false;
		}
		if (blockingEntity != null && blockingEntity.state == 8) {
			return false;
		}
		return true;
	}

	public byte mode;

}

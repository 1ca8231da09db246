package unnamed;

public final class TouchArea {
	public int posX;

	public static Army blockingEntity = null;

	public int state;

	public int posY;
	public int extraCount;

	public TouchArea(int x, int y) {
		this.state = 0;
		this.mode = 0;
		this.posX = x;
		this.posY = y;

		for (int i = 0; i < GameState.entities.size(); i++) {
			Army ent = (Army) GameState.entities.elementAt(i);
			if (ent.typeId == 202) {
				blockingEntity = ent;
			}
		}
	}

	public final boolean isInsideArea() {
		if (this.posX < GameState.viewX) {
			return false;
		}
		if (this.posX > GameState.viewX + GameState.viewWidth) {
			return false;
		}
		if (this.posY < GameState.viewY) {
			return false;
		}
		if (this.posY > GameState.viewY + GameState.viewHeight + 30) {
			return false;
		}
		if (blockingEntity != null && blockingEntity.stateCode == 8) {
			return false;
		}
		return true;
	}

	public byte mode;

}

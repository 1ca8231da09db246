/*
 * Allocates the entry array by tile type (0 gives 8, 1 gives 18, 2 gives 10, 3 gives 2); any other
 * type leaves entries null, and the entries themselves start empty.
 */
package app.game2;

public final class TileSet {
	public FrameEntry[] entries;

	public TileSet(int tileType) {
		if (tileType == 0) {
			entries = new FrameEntry[8];
		}

		if (tileType == 1) {
			entries = new FrameEntry[18];
		}

		if (tileType == 2) {
			entries = new FrameEntry[10];
		}

		if (tileType == 3) {
			entries = new FrameEntry[2];
		}
	}
}

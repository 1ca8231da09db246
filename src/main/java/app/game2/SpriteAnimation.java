/*
 * Animates a small sprite of one of six kinds by stepping a frame counter. draw copies that frame
 * out of the kind's sheet in World, where frames are stacked vertically at a fixed height, and
 * advance moves the counter on.
 */
package app.game2;

public final class SpriteAnimation {
	public int frame;

	private int y, ticks, x;
	
	private int kind;

	public SpriteAnimation(int x, int y, int type) {
		this.frame = 0;
		this.ticks = 0;
		this.x = x;
		this.y = y;
		this.kind = type;
	}

	public final void draw(ScaledGraphics g) {
		if (kind == 0) {
			// Source y is frame times frame height, so frame 4 of this 3-pixel strip starts at y
			// 12.
			g.drawRegion(World.sheet0, 0, frame * 3,
					3, 3, 0, x, y, 0);
		} else if (kind == 1) {
			g.drawRegion(World.sheet1, 0, frame * 20, 
					20, 20, 0, x, y, 
					33);
		} else if (kind == 2) {
			// Kinds 2 to 5 draw 20 pixels right of and 4 below the stored point.
			g.drawRegion(World.sheet2, 0, frame * 15, 
					14, 15, 0, x
							+ 20, y + 4, 
					20);
		} else if (kind == 3 || kind == 4) {
			// frame << 3 equals frame * 8; frame 2 starts at y 16.
			g.drawRegion(kind == 3 ? World.sheet3 : World.sheet4, 0, frame << 3, 
					8, 8, 0, x
							+ 20, y + 4,
					20);
		} else if (kind == 5) {
			g.drawRegion(World.sheet5, 0, frame * 14, 
					14, 14, 0, x
							+ 20, y + 4, 
					20);
		}
	}

	/**
	 * Kind 0 steps every call and kinds 1 to 5 every second call. frame is never reset here.
	 */
	public final void advance() {
		if (kind == 1) {
			// advances one frame every second tick
			ticks++;
			if (ticks % 2 == 0) {
				frame++;
			}
		} else if (kind == 0) {
			frame++;
		} else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
			ticks++;
			if (ticks % 2 == 0) {
				frame ++;
			}
		}
	}
}

/*
 * Moves and draws one enemy effect in one of two modes, chosen by the constructor. In mode 1 it
 * first rises a little, then homes in on a given Player until it gets close or its timer runs out.
 * In mode 2 it animates five points that drift upward and sway sideways around a base x. update
 * runs once per frame and removes this object from GameState.enemies when it is done; render
 * alternates frames 1433 and 1434 using MainCanvas.frameCount.
 */
package app.game2;

public final class Enemy {
	private int x;
	private int y;
	private Player target;
	private int baseX, targetY, phase;
	private int[] offsetsX, offsetsY, dirs;
	private int timer;
	private int mode;

	public Enemy(int x, int y, Player playerModel) {
		this.x = x;
		this.y = y;
		this.baseX = x;
		// Phase 1 climbs until y reaches this value, so the rise is 20 plus whatever
		// MathUtil.random(40) returns.
		this.targetY = y
				- (MathUtil.random(40) + 20);
		this.phase = 1;
		this.mode = 1;
		this.target = playerModel;
	}

	public Enemy(int x, int y) {
		this.phase = 1;
		this.mode = 2;
		this.baseX = x;
		this.targetY = y;
		this.offsetsX = new int[5];
		this.offsetsY = new int[5];
		this.dirs = new int[5];
		this.timer = 300;
		for (int i = 0; i < this.offsetsX.length; i++) {
			this.offsetsX[i] = MathUtil.randomRange(x - 20, x + 20);
			this.offsetsY[i] = y - 10;
			this.dirs[i] = (i % 2 == 0 ? 1 : -1);
		}
	}

	public final void update() {
		int dx;
		if (this.mode == 1) {
			if (this.target == null) {
				GameState.enemies.removeElement(this);
				return;
			}
			if (this.phase == 1) {
				if (this.y > this.targetY) {
					this.y -= 2;
					// 1 - frameCount % 3 is 1, 0 or -1, so x jitters by at most one pixel while
					// rising.
					this.x += 1 - MainCanvas.frameCount % 3;
				} else {
					this.phase = 2;
				}
				// The timer is reset on every rising frame, so the homing countdown always starts
				// from 100 when phase 2 begins.
				this.timer = 100;
			} else {
				this.timer -= 1;
				// The step is a quarter of the gap when either axis is within 50, and a tenth
				// otherwise; for example, an x gap of 40 moves 10, while a gap of 80 with y also
				// far moves 8.
				if ((MathUtil.abs(this.target.x - this.x) < 50)
						|| (MathUtil.abs(this.target.y - this.y) < 50)) {
					this.x += (this.target.x - this.x) / 4;
					this.y += (this.target.y - this.y) / 4;
				} else {
					this.x += (this.target.x - this.x) / 10;
					this.y += (this.target.y - this.y) / 10;
				}
				dx = this.target.x - this.x;
				int dy = this.target.y - this.y;
				// The timer first goes negative at -1; from then on the enemy is pinned to the
				// target's mid-height, and it is removed at -6, six frames later.
				if (this.timer < 0) {
					this.x = this.target.x;
					this.y = (this.target.y - this.target.height / 2);
					if (this.timer < -5)
						GameState.enemies.removeElement(this);
				} else if ((MathUtil.abs(dx) < 10)
						&& (MathUtil.abs(dy) < 10)) {
					GameState.enemies.removeElement(this);
				}
			}
		} else if (this.mode == 2) {
			for (int i = 0; i < this.offsetsX.length; i++) {
				// offsetsY drops by frameCount % 5, which is 0 to 4, each frame.
				this.offsetsY[i] -= MainCanvas.frameCount % 5;
				if (this.dirs[i] == -1)
					this.offsetsX[i] -= 1;
				else
					this.offsetsX[i] += 1;
				// Each point bounces between baseX - 20 and baseX + 20 by flipping its direction
				// at either edge.
				if ((this.offsetsX[i] <= this.baseX - 20)
						|| (this.offsetsX[i] >= this.baseX + 20)) {
					this.dirs[i] = (-this.dirs[i]);
				}
				// Once any point climbs above y = 0, the whole enemy is removed.
				if (this.offsetsY[i] < 0) {
					GameState.enemies.removeElement(this);
				}
			}
		}
	}

	public final void render(ScaledGraphics g) {
		int i;
		if (this.mode == 1) {
			// Frame counts 3 and 4 of each group of five draw 1433, and counts 0 to 2 draw 1434.
			if (MainCanvas.frameCount % 5 > 2) {
				ImageAtlas.drawFrame(g, 1433, this.x, this.y, 0, 3);
			} else
				ImageAtlas.drawFrame(g, 1434, this.x, this.y, 0, 3);
		} else
			for (i = 0; i < this.offsetsX.length; i++) {
				if (MainCanvas.frameCount % 5 > 2) {
					ImageAtlas
							.drawFrame(g, 1433, this.offsetsX[i], offsetsY[i],
									0, 3);
				} else
					ImageAtlas
							.drawFrame(g, 1434, this.offsetsX[i], offsetsY[i],
									0, 3);
			}
	}
}

/*
 * Updates one missile per frame. While state is 1 to 3 it flies on an arc: velY grows by 2 each
 * frame and velX is eased toward -2..2. When velY hits 6 it switches state and aims at its target.
 * In any other state it retargets the first player in GameState.players every frame and removes
 * itself from GameState.missiles once inside that player's box.
 */
package app.game2;

// 导弹类，处理导弹的移动和碰撞检测
public final class Missile {
	private static int[] frameSeq = new int[] {
     4, 1, 4 }; // 帧序列
	private int x, y; // 当前坐标
	private int targetX, targetY; // 目标坐标
	private int velX, velY; // X和Y轴速度
	private int state; // 导弹状态
	private int timer; // 计时器
	private int frame; // 当前帧

	public final void update() {
		if (this.state > 0 && this.state < 4) {
			this.x += this.velX;
			this.y += this.velY;
			velY = this.velY + 2; // Y轴加速运动
			if (this.velX < -2)
				this.velX += 1;
			if (this.velX > 2)
				this.velX -= 1;
			// The test is for exactly 6, so it fires only when velY lands on 6 while stepping by
			// 2. State 2 becomes 0; the others become 4, the homing state.
			if (this.velY == 6) { // 当Y速度达到6时
				if (this.state == 2) {
					this.state = 0;
				} else {
					this.state = 4;
				}
				this.timer = 11;
				velX = MathUtil.projectX(
						MathUtil.angle(this.targetX - this.x, this.targetY - this.y),
						this.timer);
				velY = MathUtil.projectY(
						MathUtil.angle(this.targetX - this.x, this.targetY - this.y),
						this.timer);
			}
		} else {
			// 自动瞄准逻辑
			Player p = (Player) GameState.players.elementAt(0);
			this.targetX = p.x;
			this.targetY = p.y - p.halfHeight;
			this.x += this.velX;
			this.y += this.velY;
			// timer grows by one each frame and is passed with the angle to projectX and projectY.
			this.timer += 1;
			velX = MathUtil.projectX(
					MathUtil.angle(this.targetX - this.x, this.targetY - this.y),
					this.timer);
			velY = MathUtil.projectY(
					MathUtil.angle(this.targetX - this.x, this.targetY - this.y),
					this.timer);
			this.frame += 1;
			// frame cycles 0, 1, 2, 3, because frameSeq[0] is 4.
			if (this.frame == frameSeq[0])
				this.frame = 0;
			// 检查是否击中玩家（使用AABB碰撞检测）
			if (this.x < this.targetX + p.halfWidth
					&& this.x > this.targetX - p.halfWidth) {
				if (this.y < this.targetY + p.halfHeight
						&& this.y > this.targetY - p.halfHeight) {
					GameState.missiles.removeElement(this); // 移除导弹
				}
			}
		}
	}
}

/*
 * Runs one of two effects, chosen by constructor. With a target player it rises from its spawn
 * point, chases that player, and leaves World.minions on reaching it or timing out. Without one,
 * five points drift upward, weaving within 20 units of the origin until one passes the top. render
 * alternates two sprite frames.
 */
package app.game;

public final class Minion {
   private int posX;
   private int posY;
   private int state;
   private int life;
   private int[] xs;
   private int[] ys;
   private int[] dirs;
   private int mode;
   private int originX;
   private int originY;
   private Player target;

   public Minion(int x, int y, Player target) {
      this.posX = x;
      this.posY = y;
      this.originX = x;
      // The rise height is 20 plus TrigMath.randomInt(40) above the spawn point.
      this.originY = y - (TrigMath.randomInt(40) + 20);
      this.state = 1;
      this.mode = 1;
      this.target = target;
   }

   public Minion(int x, int y) {
      this.state = 1;
      this.mode = 2;
      this.originX = x;
      this.originY = y;
      this.xs = new int[5];
      this.ys = new int[5];
      this.dirs = new int[5];
      this.life = 300;

      for(int index = 0; index < this.xs.length; ++index) {
         this.xs[index] = TrigMath.randomRange(x - 20, x + 20);
         this.ys[index] = y - 10;
         this.dirs[index] = index % 2 == 0 ? 1 : -1;
      }

   }

   public final void update() {
      if (this.mode == 1) {
         if (this.target == null) {
            World.minions.removeElement(this);
         } else if (this.state == 1) {
            if (this.posY > this.originY) {
               this.posY -= 2;
               // 1 - frameCounter % 3 cycles +1, 0, -1 as sideways jitter. life is reset to 100
               // each rising tick, so the chase countdown starts when state becomes 2.
               this.posX += 1 - GameScreen.frameCounter % 3;
            } else {
               this.state = 2;
            }

            this.life = 100;
         } else {
            --this.life;
            // Moves 1/10 of the gap only when both axes are at least 50 away, else 1/4; e.g. a gap
            // of (200, 100) moves (20, 10). After 101 chase ticks life is below 0 and the minion
            // sticks to the target's middle. It is removed on tick 106 unless it got within 10 on
            // both axes earlier.
            if (TrigMath.abs(this.target.x - this.posX) >= 50 && TrigMath.abs(this.target.y - this.posY) >= 50) {
               this.posX += (this.target.x - this.posX) / 10;
               this.posY += (this.target.y - this.posY) / 10;
            } else {
               this.posX += (this.target.x - this.posX) / 4;
               this.posY += (this.target.y - this.posY) / 4;
            }

            if (this.life < 0) {
               this.posX = this.target.x;
               this.posY = this.target.y - this.target.height / 2;
               if (this.life < -5) {
                  World.minions.removeElement(this);
               }
            } else if (TrigMath.abs(this.target.x - this.posX) < 10 && TrigMath.abs(this.target.y - this.posY) < 10) {
               World.minions.removeElement(this);
            }
         }
      } else if (this.mode == 2) {
         for(int index = 0; index < this.xs.length; ++index) {
            // frameCounter % 5 raises each point 0 to 4 units a tick; direction flips at originX ±
            // 20.
            this.ys[index] -= GameScreen.frameCounter % 5;
            if (this.dirs[index] == -1) {
               --this.xs[index];
            } else {
               ++this.xs[index];
            }

            if (this.xs[index] <= this.originX - 20 || this.xs[index] >= this.originX + 20) {
               this.dirs[index] = -this.dirs[index];
            }

            if (this.ys[index] < 0) {
               World.minions.removeElement(this);
            }
         }
      }

   }

   public final void render(ScaledGraphics graphics) {
      if (this.mode == 1) {
         // Remainders 3 and 4 draw one frame, 0 to 2 the other.
         if (GameScreen.frameCounter % 5 > 2) {
            SpriteDrawer.drawFrame(graphics, 1433, this.posX, this.posY, 0, 3);
         } else {
            SpriteDrawer.drawFrame(graphics, 1434, this.posX, this.posY, 0, 3);
         }

      } else {
         for(int index = 0; index < this.xs.length; ++index) {
            if (GameScreen.frameCounter % 5 > 2) {
               SpriteDrawer.drawFrame(graphics, 1433, this.xs[index], this.ys[index], 0, 3);
            } else {
               SpriteDrawer.drawFrame(graphics, 1434, this.xs[index], this.ys[index], 0, 3);
            }
         }

      }
   }
}

/*
 * Flies a missile ballistically while phase is 1 to 3, then homes it on the first player in
 * World.players. Once the vertical speed reaches 6 it switches to phase 0 or 4, which update
 * treats the same. It removes itself from World.missiles once inside that player's box.
 */
package app.game;

public final class HomingMissile {
   private int targetX;
   private int targetY;
   private int posX;
   private int posY;
   private int velX;
   private int velY;
   private int phase;
   private int timer;
   private int frame;
   private static int[] frameCycle = new int[]{4, 1, 4};

   public final void update() {
      Player player;
      if (this.phase > 0 && this.phase < 4) {
         this.posX += this.velX;
         this.posY += this.velY;
         // Gravity adds 2 to velY each tick while velX decays by 1 toward the range -2..2; e.g.
         // velY -10 reaches 6 after 8 ticks.
         this.velY += 2;
         if (this.velX < -2) {
            ++this.velX;
         }

         if (this.velX > 2) {
            --this.velX;
         }

         if (this.velY == 6) {
            if (this.phase == 2) {
               this.phase = 0;
            } else {
               this.phase = 4;
            }

            this.timer = 11;
            this.velX = TrigMath.sinMul(TrigMath.atan2(this.targetX - this.posX, this.targetY - this.posY), this.timer);
            this.velY = TrigMath.cosMul(TrigMath.atan2(this.targetX - this.posX, this.targetY - this.posY), this.timer);
         }
      } else {
         player = (Player)World.players.elementAt(0);
         this.targetX = player.x;
         this.targetY = player.y - player.halfHeight;
         this.posX += this.velX;
         this.posY += this.velY;
         // timer grows every homing tick and is the scale factor given to sinMul/cosMul, so the
         // missile speeds up. The position moves first, so each new velocity takes effect on the
         // next tick.
         ++this.timer;
         this.velX = TrigMath.sinMul(TrigMath.atan2(this.targetX - this.posX, this.targetY - this.posY), this.timer);
         this.velY = TrigMath.cosMul(TrigMath.atan2(this.targetX - this.posX, this.targetY - this.posY), this.timer);
         ++this.frame;
         // Only frameCycle[0] is read: frame counts 0 to 3 and wraps at 4.
         if (this.frame == frameCycle[0]) {
            this.frame = 0;
         }

         if (this.posX < this.targetX + player.halfWidth && this.posX > this.targetX - player.halfWidth && this.posY < this.targetY + player.halfHeight && this.posY > this.targetY - player.halfHeight) {
            World.missiles.removeElement(this);
         }
      }

   }
}

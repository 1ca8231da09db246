/*
 * Plays frame-set animations as short-lived effects in the inherited active list. The static
 * factories build an effect and append it, update advances its frame and removes it when it ends,
 * and render draws the current frame. An effect runs until a wall-clock deadline when expireTime
 * is non-zero, or for a counted number of passes when it is zero. Effects with an owner follow
 * that player's tile.
 */
package app.game2;

public final class AnimationEffect extends Updatable {
   private FrameSet animation;
   private Player owner;
   private int posX;
   private int posY;
   private long expireTime;
   /**
    * Passes left in counted mode; 0 or a negative count still plays one full pass, because the
    * count is decremented before it is tested.
    */
   private short loopsLeft;
   private int frameIndex;
   /**
    * Multiplies the frame's x offset; 1 draws unmirrored, and any other value, such as -1, flips
    * the offset and passes transform 2.
    */
   private int direction;

   public AnimationEffect() {
      this.direction = 1;
      this.loopsLeft = 0;
      this.expireTime = 0L;
   }

   public static void addLooping(int animIndex, Player p, int loops) {
      AnimationEffect effect = new AnimationEffect();
      effect.animation = GameState.frameSets[animIndex];
      effect.owner = p;
      effect.loopsLeft = (short)loops;
      active.addElement(effect);
   }

   public static void addTimed(int animIndex, Player p, int durationSec) {
      AnimationEffect effect = new AnimationEffect();
      effect.animation = GameState.frameSets[animIndex];
      effect.owner = p;
      // For example, durationSec 3 sets the deadline 3000 ms after now.
      effect.expireTime = System.currentTimeMillis() + durationSec * 1000;
      active.addElement(effect);
   }

   public static void addDirectional(int animIndex, int x, int y, int loops, byte flip) {
      AnimationEffect effect = new AnimationEffect();
      effect.animation = GameState.frameSets[animIndex];
      effect.posX = x;
      effect.posY = y;
      effect.loopsLeft = (short)loops;
      effect.direction = flip;
      active.addElement(effect);
   }

   @Override
   public final void update() {
      if (this.expireTime != 0L) {
         this.frameIndex++;
         if (this.frameIndex >= this.animation.frames.length) {
            this.frameIndex = 0;
         }

         // Frames keep cycling until the deadline passes; loopsLeft plays no part in this mode.
         if (System.currentTimeMillis() - this.expireTime > 0L) {
            if (this.animation.index == 120) {
               MainCanvas.flashing = false;
            }

            active.removeElement(this);
         }
      } else {
         this.frameIndex++;
         if (this.frameIndex >= this.animation.frames.length) {
            this.loopsLeft--;
            if (this.loopsLeft <= 0) {
               if (this.animation.index == 120) {
                  MainCanvas.flashing = false;
               }

               active.removeElement(this);
            } else {
               this.frameIndex = 0;
            }
         }
      }

      // Every 11th canvas frame, an effect whose owner is neither the local player nor in
      // activePlayers is removed.
      if (MainCanvas.frameCount % 11 == 0
         && this.owner != null
         && this.owner != Player.getInstance()
         && !GameState.activePlayers.contains(this.owner)) {
         active.removeElement(this);
      }
   }

   public static void addAt(int animIndex, int x, int y, int loops) {
      AnimationEffect effect = new AnimationEffect();
      effect.animation = GameState.frameSets[animIndex];
      effect.posX = x;
      effect.posY = y;
      effect.loopsLeft = (short)loops;
      active.addElement(effect);
   }

   @Override
   public final void render(ScaledGraphics g) {
      if (this.owner != null) {
         this.posX = this.owner.tileX;
         this.posY = this.owner.tileY;
      }

      // The frame's index is the x offset, its x is the y offset and its y is the image passed to
      // drawFrame; offset 5 with direction -1 gives posX - 5.
      int drawX = this.posX + this.animation.frames[this.frameIndex].index * this.direction;
      int drawY = this.posY + this.animation.frames[this.frameIndex].x;
      if (MainCanvas.isInPlayArea(drawX, drawY)) {
         ImageAtlas.drawFrame(
            g, this.animation.frames[this.frameIndex].y, drawX, drawY, this.direction == 1 ? 0 : 2, 3
         );
      }
   }
}

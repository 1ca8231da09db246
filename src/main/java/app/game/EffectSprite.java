/*
 * Plays an animation from World.animations, either pinned to a Player or at fixed coordinates, as
 * an entry in the shared Effect.effectList. The static factories build one instance and add it to
 * that list. update advances the frame and removes the instance from the list when its life ends,
 * and draw renders the current frame. A nonzero expireTime makes the animation loop until that
 * moment; otherwise damageLeft counts the full passes still to play.
 */
package app.game;

public final class EffectSprite extends Effect {
   private AnimationFrames animation;
   private int frameIndex;
   /**
    * Remaining full passes through the frames; used only while expireTime is 0.
    */
   private short damageLeft;
   private Player target;
   /**
    * Millisecond deadline; 0 selects the pass-counting mode in update.
    */
   private long expireTime;
   /**
    * 1 keeps the frame's horizontal offset and passes transform 0 to the drawer; any other value
    * multiplies the offset by itself and passes 2.
    */
   private int direction = 1;
   private int x;
   private int y;

   public EffectSprite() {
      this.damageLeft = 0;
      this.expireTime = 0L;
   }

   /**
    * Count mode: the effect follows target and plays repeats full passes. A repeats of 0 or less
    * still plays one pass, because the count is decremented before it is tested. Example: repeats
    * 2 removes the effect at the end of the second pass.
    */
   public static void addEffect(int animationId, Player target, int repeats) {
      EffectSprite effect;
      (effect = new EffectSprite()).animation = World.animations[animationId];
      effect.target = target;
      effect.damageLeft = (short)repeats;
      Effect.effectList.addElement(effect);
   }

   public static void addTimedEffect(int animationId, Player target, int seconds) {
      EffectSprite effect;
      (effect = new EffectSprite()).animation = World.animations[animationId];
      effect.target = target;
      // seconds * 1000 is an int product before it is widened to long; 3 seconds gives a deadline
      // 3000 ms from now.
      effect.expireTime = System.currentTimeMillis() + seconds * 1000;
      Effect.effectList.addElement(effect);
   }

   /**
    * Fixed-position count-mode effect; unlike addStaticEffect, it also sets direction.
    */
   public static void addEffectAt(int animationId, int x, int y, int repeats, byte direction) {
      EffectSprite effect;
      (effect = new EffectSprite()).animation = World.animations[animationId];
      effect.x = x;
      effect.y = y;
      effect.damageLeft = (short)repeats;
      effect.direction = direction;
      Effect.effectList.addElement(effect);
   }

   @Override
   public final void update() {
      if (this.expireTime != 0L) {
         ++this.frameIndex;
         if (this.frameIndex >= this.animation.frames.length) {
            this.frameIndex = 0;
         }

         // The deadline counts as passed only once the current time is strictly later than
         // expireTime.
         if (System.currentTimeMillis() - this.expireTime > 0L) {
            // An animation whose frameCount is 120 resets GameScreen.flashing when it ends, in
            // both modes.
            if (this.animation.frameCount == 120) {
               GameScreen.flashing = false;
            }

            Effect.effectList.removeElement(this);
         }
      } else {
         ++this.frameIndex;
         if (this.frameIndex >= this.animation.frames.length) {
            --this.damageLeft;
            if (this.damageLeft <= 0) {
               if (this.animation.frameCount == 120) {
                  GameScreen.flashing = false;
               }

               Effect.effectList.removeElement(this);
            } else {
               this.frameIndex = 0;
            }
         }
      }

      // On every 11th frame counter value, an effect tied to a target that is neither the local
      // player nor in World.activePlayers is dropped, so effects of departed players do not
      // linger.
      if (GameScreen.frameCounter % 11 == 0 && this.target != null && this.target != Player.getInstance() && !World.activePlayers.contains(this.target)) {
         Effect.effectList.removeElement(this);
      }
   }

   public static void addStaticEffect(int animationId, int x, int y, int repeats) {
      EffectSprite effect;
      (effect = new EffectSprite()).animation = World.animations[animationId];
      effect.x = x;
      effect.y = y;
      effect.damageLeft = (short)repeats;
      Effect.effectList.addElement(effect);
   }

   @Override
   public final void draw(ScaledGraphics g) {
      // A followed effect copies the target's current position on every draw, so it moves with the
      // target.
      if (this.target != null) {
         this.x = this.target.posX;
         this.y = this.target.posY;
      }

      // The frame's frameNumber field, times direction, gives the horizontal offset and its
      // offsetX field the vertical one. Frames outside the field area are skipped.
      int drawX = this.x + this.animation.frames[this.frameIndex].frameNumber * this.direction;
      int drawY = this.y + this.animation.frames[this.frameIndex].offsetX;
      if (GameScreen.isFieldArea(drawX, drawY)) {
         SpriteDrawer.drawFrame(g, this.animation.frames[this.frameIndex].duration, drawX, drawY, this.direction == 1 ? 0 : 2, 3);
      }
   }
}

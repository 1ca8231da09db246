/*
 * Holds per-entry state for an entity type: the time of the last hit and its cooldown, sprite size
 * and image references, level and cost figures, and a blink flag. It draws a cooldown overlay and
 * gives default coordinates that AutoPlayer settings can override.
 */
package app.game;

public final class BattleContext {
   public EntityType type;
   public long lastHitTime;
   public int cooldownMillis;
   public int frameIndex;
   public int spriteHeight;
   public int spriteWidth;
   public ResourceRef[] imageRefs;
   public int defaultY;
   public int defaultX;
   public short key;
   public int lifeCounter;
   public int cost;
   public int currentLevel;
   public int requiredLevel;
   public boolean blinking = false;

   public final boolean isCoolingDown() {
      return System.currentTimeMillis() - this.lastHitTime < (long)this.cooldownMillis;
   }

   public final void drawCooldown(int x, int y, ScaledGraphics graphics) {
      SpriteDrawer.drawFrame(graphics, this.type.typeId, x, y, 0, Colors.defaultColor);
      long elapsed;
      if ((elapsed = System.currentTimeMillis() - this.lastHitTime) < (long)this.cooldownMillis) {
         graphics.setColor(3355443);
         // While blinking, the shade switches every three frames: frame counter values whose
         // remainder mod 6 is 3 to 5 use the second color.
         if (this.blinking && GameScreen.frameCounter % 6 > 2) {
            graphics.setColor(4473924);
         }

         // Maps elapsed time onto the 18-pixel box. For example, 500 ms into a 1000 ms cooldown
         // gives passed 9, so only the lower half stays covered and the shading shrinks from the
         // top.
         int passed = (int)(elapsed * 18L / (long)this.cooldownMillis);
         graphics.fillRectangle(x - 9, y - 9 + passed, 18, 18 - passed);
      } else {
         // Once the cooldown is over, the blink flag is cleared, so the next cooldown does not
         // blink unless the flag is set again.
         this.blinking = false;
      }
   }

   public final int getDefaultX() {
      return AutoPlayer.chatDelayEnabled ? AutoPlayer.chatDelay : this.defaultX;
   }

   public final int getDefaultY() {
      return AutoPlayer.npcLimitEnabled ? AutoPlayer.npcLimit : this.defaultY;
   }
}

/*
 * A homing projectile kept in Effect.effectList. Each update turns its heading toward the
 * destination by at most 15 degrees, moves it, and removes it on arrival or once its age passes
 * 60. The anchor constructor (mode 1) marks its target selected on arrival. The player constructor
 * (mode 0) calls onMissileReturn with the stored slot, variant, effect flag and kind. The static
 * power, set by the player spawn, chooses the sprite size and trail particle type for every
 * missile, and all trail particles share one static vector.
 */
package app.game;

import java.util.Vector;

public final class Missile extends Effect {
   private int velX;
   private int velY;
   private int x;
   private int y;
   private int heading;
   private int mode;
   private static int[] sectorAngles;
   private static int[] sectorBounds;
   private static byte[] sectorFrames;
   /**
    * Shared by all missiles: the value last written by any missile is used when drawing every
    * non-effect missile.
    */
   private static int spriteFrame = 0;
   private int frameOffset;
   /**
    * Speed factor in fixed point: the velocity components are scale * sin(heading) >> 10 and scale
    * * cos(heading) >> 10.
    */
   private short scale;
   private boolean exploded;
   private boolean isEffect;
   private int variant;
   private int age;
   private int slot;
   private int kind;
   private Player player;
   private Anchor target;
   private int burstCount;
   /**
    * Static, so each player spawn overwrites it, and all missiles then draw and emit particles by
    * the newest value.
    */
   private static int power;
   /**
    * Trail sprites from all missiles live in this one list; each update adds one particle and
    * advances all of them.
    */
   private static Vector particles;
   private int sectorIndex;

   private Missile(int x, int y, Anchor target) {
      this.scale = 256;
      this.exploded = false;
      this.frameOffset = 0;
      this.burstCount = 1;
      this.mode = 1;
      this.x = x;
      this.y = y;
      this.target = target;
      if (x > target.x) {
         this.setHeading(240);
      } else {
         this.setHeading(300);
      }

      this.scale = 256;
      // The side-based heading chosen above is replaced by 180 and the velocity is recomputed, so
      // an anchor missile starts at 180 whichever side it is on.
      this.heading = 180;
      this.velX = this.scale * TrigMath.sin(this.heading) >> 10;
      this.velY = this.scale * TrigMath.cos(this.heading) >> 10;
   }

   private Missile(int x, int y, boolean fromEffect, short power, int kind, int slot, int stateSnapshot, Player player) {
      this.scale = 256;
      this.exploded = false;
      this.frameOffset = 0;
      this.burstCount = 1;
      this.mode = 0;
      this.x = x;
      this.y = y;
      this.isEffect = fromEffect;
      this.kind = kind;
      this.slot = slot;
      this.variant = stateSnapshot;
      this.player = player;
      if (fromEffect) {
         // burstCount was just set to 1, so each new effect missile gets heading 90.
         this.setHeading(this.burstCount * 90);
         ++this.burstCount;
         if (this.burstCount > 3) {
            this.burstCount = 1;
         }
      } else if (x > player.posX) {
         this.setHeading(240);
      } else {
         this.setHeading(300);
      }

   }

   private void setHeading(int angle) {
      this.heading = angle;
      // With scale 256 and the >> 10 shift, velocity is a quarter of the TrigMath result (256 /
      // 1024).
      this.velX = this.scale * TrigMath.sin(angle) >> 10;
      this.velY = this.scale * TrigMath.cos(angle) >> 10;
   }

   public static void spawn(int x, int y, Anchor target) {
      Effect.effectList.addElement(new Missile(x, y, target));
   }

   @Override
   public final void draw(ScaledGraphics g) {
      if (!this.isEffect) {
         // Power bands choose the region: above 100 draws a 31x23 frame offset by frameOffset
         // rows, 51-100 a 14x14 region, and 1-50 an 8x8 region. Zero or negative power draws
         // nothing.
         if (power > 100) {
            g.drawImageRegion(World.missileSheet, 0, this.frameOffset * 23, 31, 23, spriteFrame, this.x, this.y, 0);
         } else if (power > 50 && power <= 100) {
            g.drawImageRegion(World.missileSheet, 0, 0, 14, 14, spriteFrame, this.x, this.y, 0);
         } else if (power > 30 && power <= 50) {
            g.drawImageRegion(World.missileSheet, 0, 0, 8, 8, spriteFrame, this.x, this.y, 0);
         } else if (power > 0 && power <= 30) {
            g.drawImageRegion(World.missileSheet, 0, 0, 8, 8, spriteFrame, this.x, this.y, 0);
         }

         for(int i = 0; i < particles.size(); ++i) {
            SpriteAnimation2 sprite = (SpriteAnimation2)particles.elementAt(i);
            if (sprite != null) {
               sprite.draw(g);
            }
         }
      } else {
         // Effect missiles animate from the frame counter by kind. For kind 115 the cycle is 20
         // ticks with four 4-tick frames, and ticks 16-19 draw nothing.
         int t = GameScreen.frameCounter % 7;
         if (this.kind == 114) {
            if (t < 4) {
               SpriteDrawer.drawFrame(g, 1299, this.x, this.y, 0, 3);
            } else {
               SpriteDrawer.drawFrame(g, 1307, this.x, this.y, 0, 3);
            }
         } else if (this.kind == 115) {
            t = GameScreen.frameCounter % 20;
            if (t < 4) {
               SpriteDrawer.drawFrame(g, 1379, this.x, this.y, 0, 3);
            } else if (t < 8) {
               SpriteDrawer.drawFrame(g, 1380, this.x, this.y, 0, 3);
            } else if (t < 12) {
               SpriteDrawer.drawFrame(g, 1379, this.x, this.y, 0, 3);
            } else if (t < 16) {
               SpriteDrawer.drawFrame(g, 1382, this.x, this.y, 0, 3);
            }
         } else if (this.kind == 116) {
            t = GameScreen.frameCounter % 17;
            if (t < 4) {
               SpriteDrawer.drawFrame(g, 1399, this.x, this.y, 0, 3);
            } else if (t < 8) {
               SpriteDrawer.drawFrame(g, 1400, this.x, this.y, 0, 3);
            } else if (t < 12) {
               SpriteDrawer.drawFrame(g, 1401, this.x, this.y, 0, 3);
            } else if (t < 16) {
               SpriteDrawer.drawFrame(g, 1402, this.x, this.y, 0, 3);
            }
         } else if (this.kind == 139) {
            t = GameScreen.frameCounter % 20;
            if (t < 4) {
               SpriteDrawer.drawFrame(g, 1459, this.x, this.y, 0, 3);
            } else if (t < 8) {
               SpriteDrawer.drawFrame(g, 1380, this.x, this.y, 0, 3);
            } else if (t < 12) {
               SpriteDrawer.drawFrame(g, 1461, this.x, this.y, 0, 3);
            } else if (t < 16) {
               SpriteDrawer.drawFrame(g, 1382, this.x, this.y, 0, 3);
            }
         } else if (this.kind == 144 || this.kind == 163) {
            t = GameScreen.frameCounter % 20;
            if (t < 4) {
               SpriteDrawer.drawFrame(g, 1459, this.x, this.y, 0, 3);
            } else if (t < 8) {
               SpriteDrawer.drawFrame(g, 1380, this.x, this.y, 0, 3);
            } else if (t < 12) {
               SpriteDrawer.drawFrame(g, 1461, this.x, this.y, 0, 3);
            } else if (t < 16) {
               SpriteDrawer.drawFrame(g, 1382, this.x, this.y, 0, 3);
            }
         }
      }

   }

   public static void spawn(int x, int y, boolean isEffect, short power, int kind, int slot, int stateSnapshot, Player player) {
      Missile.power = power;
      Effect.effectList.addElement(new Missile(x, y, isEffect, power, kind, slot, stateSnapshot, player));
   }

   @Override
   public final void update() {
      // Adds one trail particle per update, its type chosen by the same power bands as draw.
      if (power > 100) {
         SpriteAnimation2 sprite = new SpriteAnimation2(this.x, this.y, 2);
         particles.addElement(sprite);
      } else if (power > 50 && power <= 100) {
         SpriteAnimation2 sprite = new SpriteAnimation2(this.x, this.y, 5);
         particles.addElement(sprite);
      } else if (power > 30 && power <= 50) {
         SpriteAnimation2 sprite = new SpriteAnimation2(this.x, this.y, 4);
         particles.addElement(sprite);
      } else if (power > 0 && power <= 30) {
         SpriteAnimation2 sprite = new SpriteAnimation2(this.x, this.y, 3);
         particles.addElement(sprite);
      }

      int dx;
      int dy;
      int angle;
      // Only player missiles run this steering block, and only while they are 16 px or more away
      // on some axis and their age is at most 60.
      if (this.player != null) {
         dx = this.player.posX - this.x;
         dy = this.player.posY - (this.player.height >> 1) - this.y;
         ++this.age;
         // Steer toward the player's center and pick the sprite frame for the flight direction
         if ((TrigMath.abs(dx) >= 16 || TrigMath.abs(dy) >= 16) && this.age <= 60) {
            angle = TrigMath.atan2(dx, dy);
            // The missile turns only if the target is within 90 degrees of its heading or more
            // than 64 px away (64 squared = 4096). A difference under 15 snaps to the target
            // angle; otherwise the heading moves 15 degrees the shorter way. For example, heading
            // 350 and angle 10 give a difference of -340, which is below -180, so the heading
            // becomes 365 and is then normalized by TrigMath.
            if (Math.abs(angle - this.heading) < 90 || dx * dx + dy * dy > 4096) {
               if (Math.abs(angle - this.heading) < 15) {
                  this.heading = angle;
               } else if (angle - this.heading >= 0 && angle - this.heading < 180 || angle - this.heading < -180) {
                  this.heading = TrigMath.normalizeAngle(this.heading + 15);
               } else {
                  this.heading = TrigMath.normalizeAngle(this.heading - 15);
               }
            }

            // Speed ramps by 1024 per tick until it reaches 8192 or more: 256, 1280, and so on,
            // ending at 8448 after eight steps.
            if (this.scale < 8192) {
               this.scale += 1024;
            }

            this.velX = this.scale * TrigMath.sin(this.heading) >> 10;
            this.velY = this.scale * TrigMath.cos(this.heading) >> 10;
            // The shift binds looser than +, so each step is (dx + velX) >> 10, and the remaining
            // distance contributes along with the velocity.
            int stepX = dx + this.velX >> 10;
            this.x += stepX;
            int stepY = dy + this.velY >> 10;
            this.y += stepY;
            // The angle of the actual step, with Y negated, is matched against sectorBounds to
            // choose the sprite offset and frame; a sector index of 16 or more falls back to 0.
            angle = TrigMath.atan2(stepX, -stepY);

            int sector = 0;
            for(int i = 0; i < sectorBounds.length - 1; ++i) {
               if (angle >= sectorBounds[i] && angle <= sectorBounds[i + 1]) {
                  sector = i >= 16 ? 0 : i;
                  break;
               }
            }

            this.sectorIndex = sector;
            this.frameOffset = sectorFrames[this.sectorIndex];
            spriteFrame = sectorAngles[this.sectorIndex];
         }
      }

      // This second movement pass runs for every missile, with mode choosing the destination, so
      // player missiles move in both passes each update.
      dx = 0;
      dy = 0;
      switch(this.mode) {
      case 0:
         dx = this.player.posX - this.x;
         dy = this.player.posY - 10 - this.y;
         ++this.age;
         // In player states 5 and 14, the missile covers half the remaining distance at once.
         if (this.player.state == 5 || this.player.state == 14) {
            this.x += (this.player.posX - this.x) / 2;
            this.y += (this.player.posY - this.y) / 2;
         }

         // Player missiles gain age in both blocks, two per update, so the 60 limit ends their
         // flight after about 30 updates.
         if (TrigMath.abs(dx) < 16 && TrigMath.abs(dy) < 16 || this.age > 60) {
            this.player.onMissileReturn(this.slot, this.variant, this.isEffect, this.kind);
            Effect.effectList.removeElement(this);
            return;
         }
         break;
      case 1:
         dx = this.target.x - this.x;
         dy = this.target.y - 10 - this.y;
         ++this.age;
         if (TrigMath.abs(dx) < 16 && TrigMath.abs(dy) < 16 || this.age > 60) {
            this.target.selected = true;
            Effect.effectList.removeElement(this);
            return;
         }
      }

      // Uses the same turning rule as the steering block.
      angle = TrigMath.atan2(dx, dy);
      if (Math.abs(angle - this.heading) < 90 || dx * dx + dy * dy > 4096) {
         if (Math.abs(angle - this.heading) < 15) {
            this.heading = angle;
         } else if (angle - this.heading >= 0 && angle - this.heading < 180 || angle - this.heading < -180) {
            this.heading = TrigMath.normalizeAngle(this.heading + 15);
         } else {
            this.heading = TrigMath.normalizeAngle(this.heading - 15);
         }
      }

      // Moves by (dx + velX) >> 10 and (dy + velY) >> 10, using the velocity last computed.
      this.x += dx + this.velX >> 10;
      this.y += dy + this.velY >> 10;

      // Advances each trail particle and drops it once its frame passes 3.
      for(int i = 0; i < particles.size(); ++i) {
         SpriteAnimation2 sprite = (SpriteAnimation2)particles.elementAt(i);
         sprite.advance();
         if (sprite.frame > 3) {
            particles.removeElementAt(i);
         }
      }

   }

   static {
      sectorAngles = new int[]{};
      sectorBounds = new int[]{};
      sectorFrames = new byte[]{};
      // One particle list is created when the class loads and is shared by all instances.
      particles = new Vector();
   }
}

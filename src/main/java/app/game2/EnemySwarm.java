/*
 * Animates Particle objects as a screen-wide overlay chosen by mode. Mode 1 keeps 10 particles
 * falling and drifting sideways through a frame cycle, mode 3 moves depth-layered particles with
 * horizontal parallax and wrap-around, and other modes do nothing. The constructor spawns
 * particles around the camera, update moves and respawns them, and render draws them from sprite
 * sheets shared by all instances and built on first use. Positions are stored times 10, so a tick
 * can move a particle by fractions of a pixel.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class EnemySwarm extends Updatable {
   private static String sprite1Path;
   private static String sprite3Path;
   private int count;
   private static Image image1;
   private static SpriteSheet frames1;
   private static Image image3;
   private static SpriteSheet frames3;
   private byte mode = 0;
   private SyncVector entities;

   static {
      initStrings();
      new Scroller();
      image3 = MainCanvas.loadImage(sprite3Path);
      image1 = MainCanvas.loadImage(sprite1Path);
   }

   private static void initStrings() {
      sprite3Path = decodeString(new byte[]{});
      sprite1Path = decodeString(new byte[]{});
   }

   public EnemySwarm(byte mode, boolean unused, int count) {
      this.count = 0;
      this.entities = new SyncVector();
      this.mode = mode;
      this.count = count;
      switch (mode) {
         case 1:
            // Mode 1 ignores the count argument and always makes 10 particles.
            this.count = count = 10;
            if (frames1 == null) {
               frames1 = new SpriteSheet(image1, 16, 10);
            }
            break;
         case 2:
         default:
            break;
         case 3:
            if (frames3 == null) {
               frames3 = new SpriteSheet(image3, 5, 5);
            }
      }

      for (int i = 0; i < count; i++) {
         Particle p = new Particle(
            (GameState.cameraX + -20 + MathUtil.nextInt((MainCanvas.screenWidth + 40) / 5) * 5) * 10,
            (GameState.cameraY + -20 + MathUtil.nextInt(MainCanvas.screenHeight / 5) * 5) * 10
         );
         if (mode == 3) {
            p.speed = MathUtil.nextInt(3);
         } else {
            p.speed = MathUtil.nextInt(4);
         }

         // Particle fields are reused here: width is the animation cycle length (16 plus a
         // multiple of 4), height the sideways drift in pixels per tick, offsetX the frame counter
         // and speed the depth layer.
         p.width = 16 + (MathUtil.nextInt(3) << 2);
         p.height = MathUtil.nextRange(-1, 1);
         p.offsetX = MathUtil.nextInt(p.width);
         this.entities.addElement(p);
      }
   }

   @Override
   public final void render(ScaledGraphics graphics) {
      // Translating by the negative offset returns drawing to screen coordinates. The clip also
      // admits 200 px above the screen.
      graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
      graphics.setClip(0, -200, MainCanvas.screenWidth, 200 + MainCanvas.screenHeight);
      switch (this.mode) {
         case 1:
            for (int i = 0; i < this.count; i++) {
               Particle p = (Particle)this.entities.elementAt(i);
               frames1
                  .drawRow(
                     p.offsetX / (p.width / 4),
                     p.x / 10 - GameState.cameraX,
                     p.y / 10 - GameState.cameraY,
                     0,
                     3,
                     graphics
                  );
            }
            break;
         case 2:
         default:
            break;
         case 3:
            for (int i = 0; i < this.count; i++) {
               Particle p = (Particle)this.entities.elementAt(i);
               // Layer 0 particles are moved but never drawn.
               if (p.speed > 0) {
                  GameState.updateView();
                  if (Scroller.instance == null) {
                     Scroller.instance = new Scroller();
                  }

                  // The parallax shift scales with 2 - speed: layer 2 gets none and layer 1 gets
                  // one sixth (20/120) of the scroller offset.
                  int bgOffset = Scroller.instance.offsetY * (2 - p.speed) * 20 / 120 - GameState.cameraX;
                  frames3.drawRow(p.speed, bgOffset + p.x / 10, p.y / 10 - GameState.cameraY, 2, 0, graphics);
               }
            }
      }
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] data) {
      int dataLen = data.length - 2;
      byte[] decoded = new byte[dataLen];
      byte[] keyTable = {};
      for (int k = 0; k < dataLen; k++) {
         decoded[k] = (byte)((data[k] & 255 ^ k * 13 & 255 ^ keyTable[k * 7 + 3 & 15] & 255) - (keyTable[k & 15] & 255) & 255);
      }

      int checksum = 0;
      for (int j = 0; j < dataLen; j++) {
         checksum = checksum * 31 + (decoded[j] & 255) & 65535;
      }

      int expected = ((data[dataLen] & 255) << 8) | (data[dataLen + 1] & 255);
      if (checksum != expected) {
         return "";
      }

      try {
         return new String(decoded, 0, dataLen, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   private void resetEntity(Particle p) {
      // Respawned particles start from cameraY - halfHeight, higher than the initial spawn band,
      // and keep their width, drift and frame counter.
      p.x = (GameState.cameraX + -20 + MathUtil.nextInt((MainCanvas.screenWidth + 40) / 5) * 5) * 10;
      p.y = (GameState.cameraY - MainCanvas.halfHeight + MathUtil.nextInt(MainCanvas.screenHeight / 5) * 5)
         * 10;
      if (this.mode == 3) {
         p.speed = MathUtil.nextInt(3);
      } else {
         p.speed = MathUtil.nextInt(4);
      }
   }

   @Override
   public final void update() {
      switch (this.mode) {
         case 1:
            for (int i = 0; i < this.count; i++) {
               Particle p = (Particle)this.entities.elementAt(i);
               p.y += 10;
               p.x += p.height * 10;
               p.offsetX++;
               if (p.offsetX >= p.width) {
                  p.offsetX = 0;
               }

               // A particle respawns when it falls below a depth-dependent line ((3 - speed) * 40
               // px above the screen bottom) or strays more than half a screen beyond either side.
               if (p.y / 10 > GameState.cameraY + MainCanvas.screenHeight - (3 - p.speed) * 40
                  || p.x / 10 < GameState.cameraX - MainCanvas.halfWidth
                  || p.x / 10 > GameState.cameraX + MainCanvas.screenWidth + MainCanvas.halfWidth) {
                  // Past y 24, a respawn also starts a SimpleAction with a new width-200 Particle.
                  if (p.y / 10 > 24) {
                     int cx = p.x / 10 + GameState.cameraX;
                     int cy = p.y / 10 + GameState.cameraY;
                     Particle explosion = new Particle(cx, cy);
                     explosion.width = 200;
                     MathUtil.nextInt(4);
                     new SimpleAction(this, explosion, cx, cy);
                  }

                  this.resetEntity(p);
               }
            }
            break;
         case 2:
         default:
            break;
         case 3:
            for (int i = 0; i < this.count; i++) {
               Particle p = (Particle)this.entities.elementAt(i);
               // Deeper layers fall faster: (speed + 1) * 5 tenths of a pixel down and (speed + 1)
               // << 1 tenths across per tick, since + binds tighter than <<. Layer 0 therefore
               // moves 0.5 px down and 0.2 px across.
               p.y += (p.speed + 1) * 5;
               p.x += p.speed + 1 << 1;
               if (p.y / 10 > GameState.cameraY + MainCanvas.screenHeight - (3 - p.speed) * 30) {
                  this.resetEntity(p);
               }

               // After parallax, each particle is kept within a band 10 px wider than the screen
               // on each side by shifting it a full screenWidth + 20 across.
               int bgOffset = GameState.cameraX * (2 - p.speed) * 20 / 120;
               if (p.x / 10 + bgOffset < GameState.cameraX - 10) {
                  p.x += (MainCanvas.screenWidth + 20) * 10;
               }

               if (p.x / 10 + bgOffset > GameState.cameraX + MainCanvas.screenWidth + 10) {
                  p.x -= (MainCanvas.screenWidth + 20) * 10;
               }
            }
      }
   }
}

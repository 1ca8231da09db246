/*
 * Title screen singleton that loads a level, picks the next scene index from the clock, sizes a
 * centred panel and starts license verification each time it is shown. Every getInstance call also
 * reloads the account logo from a packaged resource, resets the shared cache and starts an
 * ImageCodec thread. Resources are split into lines of comma-separated signed byte values, which
 * loadBytes turns into arrays for Image.createImage. The keys and the separator are unmasked when
 * the class loads.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class TitleScreen extends GameView2 {
   private int panelHeight;
   public static SyncVector cache;
   private int panelX;
   private String label = "";
   public static String notice;
   private int panelY;
   private static String activeKey;
   private int panelWidth;
   private int ticks = 0;
   private static TitleScreen instance;
   private long startTime = 0L;
   private int progress;
   private static String defaultKey;
   private static String recordSeparator;
   private static String imageKey;

   static {
      // Runs first so that the keys are ready before show or loadBytes reads them.
      initKeys();
      activeKey = null;
      cache = new SyncVector();
   }

   @Override
   public final void show() {
      GameState.viewHeight = GameView.screenHeight;
      // Level type 2 always loads level 0. Otherwise the scene index chosen at the previous show
      // is used.
      if (GameView.levelType == 2) {
         GameView.loadLevel(0);
      } else {
         GameView.loadLevel(AnimClock.sceneIndex);
      }

      super.show();
      if (GameState.savedState != null) {
         GameState.savedState = null;
      }

      // Milliseconds modulo 9 gives 0 to 8. Values 5 and 6 are replaced by 4, so 4 comes up about
      // three times as often as the others.
      AnimClock.sceneIndex = (byte)((int)(System.currentTimeMillis() % 9L));
      if (AnimClock.sceneIndex == 5 || AnimClock.sceneIndex == 6) {
         AnimClock.sceneIndex = 4;
      }

      GameState.setEnabled(true);
      GameState.progressValue = 100;
      this.panelWidth = 120;
      this.panelHeight = 38;
      // Centred horizontally and placed 22 pixels below centre. On a 240x320 screen this gives x =
      // 60 and y = 160 - 19 + 22 = 163.
      this.panelX = GameView.screenWidth / 2 - this.panelWidth / 2;
      this.panelY = GameView.screenHeight / 2 - this.panelHeight / 2 + 22;
      this.progress = 0;
      // Static, so only the first show installs the default and later shows keep whatever key is
      // set.
      if (activeKey == null) {
         activeKey = defaultKey;
      }

      LicenseManager.startVerification();
   }

   public static TitleScreen getInstance() {
      AccountScreen.logoImage =
            loadImage(loadBytes(imageKey, 1));
      // A fresh empty cache is in place before the loader thread starts.
      cache = new SyncVector();
      startLoader();
      if (instance == null) {
         instance = new TitleScreen();
      }

      return instance;
   }

   @Override
   public final void onHide() {
      super.onHide();
   }

   private static Image loadImage(byte[] data) {
      // A missing resource line or undecodable data gives a null image, not an exception.
      if (data == null) {
         return null;
      } else {
         ByteArrayInputStream bais = new ByteArrayInputStream(data);

         try {
            return Image.createImage(bais);
         } catch (Exception e) {
            return null;
         }
      }
   }

   private static void startLoader() {
      ImageCodec loader;
      (new Thread(loader = new ImageCodec())).start();
   }

   private static void initKeys() {
      imageKey = decodeString15(new byte[] {});
      recordSeparator = decodeString15(new byte[] {});
      defaultKey = decodeString15(new byte[] {});
   }

   private static byte[] loadBytes(String key, int lineIndex) {
      if (GameMidlet.readResource(key) == null) {
         return null;
      } else {
         // lineIndex is zero-based, so 1 selects the second line. Null is returned when the
         // resource is absent or has too few lines.
         String[] lines = GameMidlet.readResource(key).split(recordSeparator);
         if (lineIndex >= lines.length) {
            return null;
         } else {
            String[] byteStrs;
            byte[] data = new byte[(byteStrs = lines[lineIndex].split(",")).length];

            // "1,2,-3" becomes {1, 2, -3}. Empty entries and anything outside -128..127 or
            // unparseable are left as 0.
            for (int i = 0; i < byteStrs.length; ++i) {
               if (!byteStrs[i].equals("")) {
                  try {
                     data[i] = Byte.parseByte(byteStrs[i]);
                  } catch (Exception ignored) {
                  }
               }
            }

            return data;
         }
      }
   }

   // Unmasks the bytes and checks them against the trailing 16-bit checksum
   private static String decodeString15(byte[] encoded) {
      int encodedLen = encoded.length - 2;
      int i;
      byte[] xorBytes = new byte[encodedLen];
      byte[] keyBytes = {};

      // Same unmasking and 16-bit checksum scheme as RecordStore3.decodeString.
      for (i = 0; i < encodedLen; ++i) {
         int xorByte = encoded[i] & 255;
         int xorByte2 = i * 13 & 255;
         int xorByte3 = keyBytes[i * 7 + 3 & 15] & 255;
         int xorByte4 = keyBytes[i & 15] & 255;
         xorBytes[i] = (byte)((xorByte ^ xorByte2 ^ xorByte3) - xorByte4 & 255);
      }

      int hash = 0;

      for (i = 0; i < encodedLen; ++i) {
         hash = hash * 31 + (xorBytes[i] & 255);
         hash &= 65535;
      }

      int storedChecksum = (encoded[encodedLen] & 255) << 8 | encoded[encodedLen + 1] & 255;
      if (hash != storedChecksum) {
         return "";
      } else {
         try {
            return new String(xorBytes, 0, encodedLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void paint(ScaledGraphics g) {
      // Undoes the current translation so drawing starts at screen origin. The clip extends one
      // row past the screen height.
      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight + 1);
      g.setColor(0);
      g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
      if (GameView.overlay != null) {
         GameView.overlay.paint(g);
      }
   }
}

/*
 * The splash scene shown after loading. getInstance decodes a logo from a numbered record of a
 * text resource, resets imageList, starts a background Device thread and returns the single shared
 * instance. showScene picks the stage, clears world data, rolls a new theme index from the clock,
 * puts the world into loading mode and starts license verification. paint only clears the screen
 * to black and draws any active dialog.
 */
package app.game;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen {
   private int panelHeight;
   private int panelY;
   private int panelX;
   private int progress;
   public static SyncVector imageList;
   private static SplashScreen instance;
   private static String loadingText;
   public static String title;
   private int panelWidth;
   private int tick;
   private String label;
   private long startTime;
   private static String recordSeparator;
   private static String defaultTextKey;
   private static String imageResourceKey;

   static {
      initStrings();
      loadingText = null;
      imageList = new SyncVector();
   }

   public SplashScreen() {
      this.label = "";
      this.tick = 0;
      this.startTime = 0L;
   }

   private static void initStrings() {
      imageResourceKey = decodeString(new byte[]{});
      recordSeparator = decodeString(new byte[]{});
      defaultTextKey = decodeString(new byte[]{});
   }

   @Override
   public final void paint(ScaledGraphics g) {
      // Undoes the current translation so drawing starts at the screen origin; the clip is one
      // pixel taller than the screen.
      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 1);
      g.setColor(0);
      g.fillRectangle(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if (GameScreen.activeDialog != null) {
         GameScreen.activeDialog.paintScreen(g);
      }

   }

   @Override
   public final void showScene() {
      World.lastScreenHeight = GameScreen.screenHeight;
      // Stage 2 is replaced by stage 0, and any other stage uses the current theme index.
      if (GameScreen.stageId == 2) {
         GameScreen.setStage(0);
      } else {
         GameScreen.setStage(GameState.themeIndex);
      }

      super.showScene();
      if (World.worldData != null) {
         World.worldData = null;
      }

      // The theme is the clock modulo 9, with 5 and 6 remapped to 4, so it falls in 0-4 or 7-8; a
      // clock value of 15 gives 6, which becomes 4. setStage has already run, so the new index
      // only takes effect on the next showScene.
      GameState.themeIndex = (byte)((int)(System.currentTimeMillis() % 9L));
      if (GameState.themeIndex == 5 || GameState.themeIndex == 6) {
         GameState.themeIndex = 4;
      }

      World.setLoading(true);
      World.loadProgress = 100;
      this.panelWidth = 120;
      this.panelHeight = 38;
      // Centers a 120x38 panel horizontally, 22 px below the vertical center; on 240x320 that
      // gives x = 60 and y = 160 - 19 + 22 = 163.
      this.panelX = GameScreen.screenWidth / 2 - this.panelWidth / 2;
      this.panelY = GameScreen.screenHeight / 2 - this.panelHeight / 2 + 22;
      this.progress = 0;
      if (loadingText == null) {
         loadingText = defaultTextKey;
      }

      LicenseChecker.startVerification();
   }

   public static SplashScreen getInstance() {
      // The logo is decoded on every call, before the instance check, and each call also replaces
      // imageList and starts another loader thread.
      byte[] imgData = loadBytes(imageResourceKey, 1);
      RegisterScreen.logoImage = decodeImage(imgData);
      imageList = new SyncVector();
      startLoader();
      if (instance == null) {
         instance = new SplashScreen();
      }

      return instance;
   }

   @Override
   public final void onHide() {
      super.onHide();
   }

   private static Image decodeImage(byte[] data) {
      if (data == null) {
         return null;
      } else {
         ByteArrayInputStream bais = new ByteArrayInputStream(data);

         try {
            // Malformed image data yields null instead of an exception.
            return Image.createImage(bais);
         } catch (Exception e) {
            return null;
         }
      }
   }

   private static void startLoader() {
      (new Thread(new Device())).start();
   }

   private static byte[] loadBytes(String rsKey, int record) {
      // The resource is text split by recordSeparator into records, each a comma list of signed
      // byte values. For example, the record "12,-3,,7" gives {12, -3, 0, 7}, because empty or
      // unparsable fields stay 0.
      if (GameMidlet.readResource(rsKey) == null) {
         return null;
      } else {
         String[] parts = GameMidlet.readResource(rsKey).split(recordSeparator);
         if (record >= parts.length) {
            return null;
         } else {
            String[] numbers = parts[record].split(",");
            byte[] bytes = new byte[numbers.length];

            for(int i = 0; i < numbers.length; ++i) {
               if (!numbers[i].equals("")) {
                  try {
                     bytes[i] = Byte.parseByte(numbers[i]);
                  } catch (Exception e) {
                  }
               }
            }

            return bytes;
         }
      }
   }

   private static String decodeString(byte[] encoded) {
      int dataLen = encoded.length - 2;
      byte[] key = new byte[]{};
      if (encoded.length < 2 || key.length == 0) return "";
      byte[] result = new byte[dataLen];

      for(int i = 0; i < dataLen; ++i) {
         byte b = encoded[i];
         int mixed = (b & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255);
         result[i] = (byte)(mixed & 255);
      }

      int checksum = 0;

      for(int i = 0; i < dataLen; ++i) {
         checksum = checksum * 31 + (result[i] & 255) & '\uffff';
      }

      int expectedChecksum = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
      if (checksum != expectedChecksum) {
         return "";
      } else {
         try {
            return new String(result, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}

/*
 * Base class for game scenes that draws the shared bottom action bar and turns soft-key presses or
 * taps in the bottom-bar zones into button actions. showScene makes the object the current scene,
 * and paint and handleInput then work through that shared static state in GameScreen. Input
 * reaches a button in one of two ways: handleInput checks key flags 5, 12 and 13, and
 * isButtonPressed hit-tests taps against three bottom-bar zones. While ChatInput is visible, the
 * chat's three timers take the place of the scene's buttons. Button geometry and the tapped zone
 * live in static fields that every scene shares.
 */
package app.game;

import java.util.Random;

public class BaseScreen {
   /**
    * Prefixes for the three overlay lines that paint draws while a World scene is current;
    * initStrings fills all three once, during static initialization.
    */
   private static String labelFirst;
   private static String labelSecond;
   private static String labelCounts;
   public static int lineHeight;
   public MenuItem2 leftButton;
   public MenuItem2 centerButton;
   public MenuItem2 rightButton;
   public static int pendingTouch;
   public static int buttonWidth;
   public static int buttonHeight;
   /**
    * Bottom-bar zone the latest tap fell in (0 left, 1 center, 2 right); handleInput puts it back
    * to -1 once it has handled a button.
    */
   public static int activeZone;
   public static int blinkTick;

   static {
       initStrings();
       new Random();
       pendingTouch = 0;
       // Row spacing is the font's own line height plus 8 pixels of padding.
       lineHeight = BitmapFont.negativeSpacingFont.getLineHeight() + 8;
       // The zone width follows the drawing scale, so a scale of 2 gives zones 140 pixels wide.
       buttonWidth = 70 * ScaledGraphics.scale;
       // This starting height holds only until updateButtonHeight sets 24 or 26.
       buttonHeight = 22;
       activeZone = -1;
   }

   public void showScene() {
      // Key state is cleared before the switch so that a press which opened this scene is not
      // handled again by it.
      GameScreen.resetKeys();
      GameScreen.clearKeyHeld();
      if(GameScreen.currentScene != null) {
         // The scene being replaced receives onResume, not the one being shown.
         GameScreen.currentScene.onResume();
      }

      GameScreen.currentScene = this;
      GameCanvas.instance.setFullScreenMode(true);
   }

   public void paint(ScaledGraphics g) {
      // Undoes any translation left from earlier drawing, so the coordinates below are screen
      // coordinates; the clip is one pixel taller than the screen.
      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 1);
      // the bottom bar under the buttons (the twin's paintHud draws its status bar here); each scene draws its background first
      PanelPainter.drawHeaderLine(g);

      // Only one source fills the action bar: an open speech bubble first (center slot only), then
      // the chat input's three timers, then this scene's buttons, and those only when no dialog or
      // popup is showing.
      if(SpeechBubble.current != null) {
         PanelPainter.drawActionBar(g, (MenuItem2)null, SpeechBubble.current.timer, (MenuItem2)null);
      } else if(ChatInput.getInstance().visible) {
         PanelPainter.drawActionBar(g, ChatInput.getInstance().refreshTimer, ChatInput.getInstance().sendTimer, ChatInput.getInstance().pollTimer);
      } else if(GameScreen.activeDialog == null && !GameScreen.popupPanel.active) {
         PanelPainter.drawActionBar(g, this.leftButton, this.centerButton, this.rightButton);
      }

      // The overlay lines sit 10 pixels apart at offsets 5, 15 and 25 from the overlay origin, and
      // the third shows current/total, for example "3/10".
      if(GameScreen.currentScene instanceof World) {
         BitmapFont.boldLargeFont.drawTextShadowed(g, new StringBuilder(labelFirst).append(GameState.firstValue).toString(), GameState.overlayX + 5, GameState.overlayY + 5, 0, BitmapFont.italicFont);
         BitmapFont.boldLargeFont.drawTextShadowed(g, new StringBuilder(labelSecond).append(GameState.secondValue).toString(), GameState.overlayX + 5, GameState.overlayY + 15, 0, BitmapFont.italicFont);
         BitmapFont.boldLargeFont.drawTextShadowed(g, new StringBuilder(labelCounts).append(Player.getInstance().currentCount).append("/").append(Player.getInstance().totalCount).toString(), GameState.overlayX + 5, GameState.overlayY + 25, 0, BitmapFont.italicFont);
      }
   }

   public void handleInput() {
      // The test reads the button of the current scene but fires the button of this object; the
      // key flag and the zone test are alternative triggers.
      if(GameScreen.keyPressed[5] || isButtonPressed(GameScreen.currentScene.centerButton)) {
         GameScreen.keyPressed[5] = false;
         activeZone = -1;
         // Clearing the key flag and pointerDown uses up this press, and because the zone tests
         // require pointerDown, the left and right checks below will not fire from the same tap.
         GameScreen.pointerDown = false;
         // While chat is visible the center slot fires its send timer, and the scene's own button
         // is ignored even when the timer is null.
         if(ChatInput.getInstance().visible) {
            if(ChatInput.getInstance().sendTimer != null) {
               ChatInput.getInstance().sendTimer.fire();
            }
         } else if(this.centerButton != null) {
            this.centerButton.fire();
         }
      }

      if(GameScreen.keyPressed[12] || isButtonPressed(GameScreen.currentScene.leftButton)) {
         GameScreen.keyPressed[12] = false;
         activeZone = -1;
         GameScreen.pointerDown = false;
         if(ChatInput.getInstance().visible) {
            if(ChatInput.getInstance().refreshTimer != null) {
               ChatInput.getInstance().refreshTimer.fire();
            }
         } else if(this.leftButton != null) {
            this.leftButton.fire();
         }
      }

      if(GameScreen.keyPressed[13] || isButtonPressed(((BaseScreen)GameScreen.currentScene).rightButton)) {
         GameScreen.keyPressed[13] = false;
         activeZone = -1;
         GameScreen.pointerDown = false;
         if(ChatInput.getInstance().visible) {
            if(ChatInput.getInstance().pollTimer != null) {
               ChatInput.getInstance().pollTimer.fire();
            }
         } else if(this.rightButton != null) {
            this.rightButton.fire();
         }
      }

   }

   public void onKeyPressed(int key) {
   }

   public void onHide() {
   }

   public void onResume() {
   }

   /**
    * A button with nonzero posX and posY hit-tests itself; any other button is matched against the
    * fixed bottom-bar zones, first those of the active dialog if there is one, then those of the
    * current scene.
    */
   public static boolean isButtonPressed(MenuItem2 button) {
      if(button == null) {
         return false;
      } else if(button.posX != 0 && button.posY != 0) {
         return button.checkHit();
      } else {
         if(GameScreen.activeDialog != null) {
            // Zone geometry, worked for a 240x320 screen with scale 1 and height 22: the center
            // zone starts at x (240-70)>>1 = 85, and every zone starts at y 320-22-5 = 293 and is
            // 32 tall. A tap inside a zone sets activeZone even when the button asked for doesn't
            // match.
            if(GameScreen.activeDialog.fireButton != null && GameScreen.isTapInside(GameScreen.screenWidth - buttonWidth >> 1, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 1;
               if(button == GameScreen.activeDialog.fireButton && GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }

            if(((GameScreen2)GameScreen.activeDialog).leftButton != null && GameScreen.isTapInside(0, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 0;
               if(button == ((GameScreen2)GameScreen.activeDialog).leftButton && GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }

            if(((GameScreen2)GameScreen.activeDialog).rightButton != null && GameScreen.isTapInside(GameScreen.screenWidth - buttonWidth, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 2;
               // The right zone of a dialog also accepts the chat's poll timer.
               if((button == ((GameScreen2)GameScreen.activeDialog).rightButton || button == ChatInput.getInstance().pollTimer) && GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }
         } else {
            if(button == GameScreen.currentScene.leftButton && GameScreen.isTapInside(0, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 0;
               if(GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }

            if(button == ((BaseScreen)GameScreen.currentScene).rightButton && GameScreen.isTapInside(GameScreen.screenWidth - buttonWidth, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 2;
               if(GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }

            // While a speech bubble is open, a tap in the center zone counts for any button passed
            // in.
            if((button == GameScreen.currentScene.centerButton || SpeechBubble.current != null) && GameScreen.isTapInside(GameScreen.screenWidth - buttonWidth >> 1, GameScreen.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
               activeZone = 1;
               if(GameScreen.tapPending && GameScreen.pointerDown) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Touch devices get taller zones (26) than key-only devices (24), which replaces the static
    * value of 22.
    */
   public static void updateButtonHeight() {
      if(GameScreen.hasPointer) {
         buttonHeight = 26;
      } else {
         buttonHeight = 24;
      }

   }

   private static void initStrings() {
       labelFirst = decodeString(new byte[]{});
       labelSecond = decodeString(new byte[]{});
       labelCounts = decodeString(new byte[]{});
   }

   // The last two bytes of the input hold a checksum of the decoded text; a mismatch yields "".
   private static String decodeString(byte[] enc) {
       int dataLen = enc.length - 2;
       byte[] key = {};
       if (enc.length < 2 || key.length == 0) return "";
       byte[] decoded = new byte[dataLen];
       // Each byte is XORed with (i*13) and with the key byte at (i*7+3)&15, then has the key byte
       // at i&15 subtracted, all modulo 256.
       for (int i = 0; i < dataLen; i++)
           decoded[i] = (byte)((((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
       int checksum = 0;
       // Checksum is a base-31 running hash kept to 16 bits, compared with the last two input
       // bytes read big-endian.
       for (int j = 0; j < dataLen; j++)
           checksum = (checksum * 31 + (decoded[j] & 0xff)) & 0xffff;
       if (checksum != ((enc[dataLen] & 0xff) << 8 | (enc[dataLen + 1] & 0xff)))
           return "";
       try {
           // Any exception in decoding the bytes as UTF-8 gives "" as well.
           return new String(decoded, 0, dataLen, "UTF-8");
       } catch (Exception e) {
           return "";
       }
   }
}

/*
 * Draws and drives a bottom bar of three soft buttons for a scene, and reports which one was
 * pressed by key or pointer. paint draws a divider and picks the buttons from an open popup, a
 * sending chat box or the scene's own left, middle and right items; on a GameState it also draws
 * three lines of counters. checkButtonPress maps the pointer position to three fixed bottom zones
 * and records the highlighted zone in the shared static selectedButton. processInput joins those
 * hits with key flags 5, 12 and 13 and fires the matching item. show clears input and makes this
 * object the current scene.
 */
package unnamed;

import java.util.Random;

public class GameView2 {
   /**
    * The three labels are filled by initStrings from the static block, which runs before the
    * static field initializers below because it comes first in the text; paint puts them in front
    * of the live counters.
    */
   private static String firstStatLabel;
   private static String secondStatLabel;
   private static String playerStatLabel;

   static {
      initStrings();
      // the instance is created and discarded
      new Random();
   }

   public static int state = 0;
   /**
    * Line height of the outline font plus 8 pixels, read once when the class is initialised.
    */
   public static int margin = BitmapFont.fontOutline.getLineHeight() + 8;
   /**
    * Width of each of the three touch zones used by checkButtonPress; with a scale of 2 it is 140
    * pixels.
    */
   public static int buttonWidth = 70 * ScaledGraphics.scale;
   /**
    * Stays 22 until adjustButtonRowHeight sets 26 for pointer devices or 24 otherwise; every touch
    * zone is this value plus 10 pixels tall.
    */
   public static int buttonRowHeight = 22;
   /**
    * -1 means no zone is highlighted; 0, 1 and 2 are the left, middle and right zones. It is set
    * whenever the pointer is inside a zone and reset to -1 after processInput handles a press.
    */
   public static int selectedButton = -1;
   public MenuItem midButton;
   public MenuItem leftButton;
   public MenuItem rightButton;

   public void paint(ScaledGraphics g) {
      // Undoes any translation left on the graphics so the bar and stats are drawn in screen
      // coordinates; the clip is one row taller than the screen.
      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight + 1);
      PanelRenderer.drawDivider(g);
      // An open popup shows only its button, in the middle slot. Otherwise a sending chat box
      // fills all three slots with its own items. The scene's buttons appear only when there is no
      // overlay and the menu is hidden; in any other case no buttons are drawn.
      if (Popup.current != null) {
         PanelRenderer.drawButtons(g, null, Popup.current.button, null);
      } else if (ChatBox.getInstance().sending) {
         PanelRenderer.drawButtons(g, ChatBox.getInstance().flushTimer, ChatBox.getInstance().ticker, ChatBox.getInstance().sendTimer);
      } else if (GameView.overlay == null && !GameView.menu.visible) {
         PanelRenderer.drawButtons(g, this.leftButton, this.midButton, this.rightButton);
      }

      if (GameView.currentScene instanceof GameState) {
         // Three lines at the clock's text position shifted 5 pixels right and spaced 10 pixels
         // apart (y offsets 5, 15, 25): frame count, tick count, and the player's value over its
         // maximum.
         BitmapFont.fontTimer.drawStringWithShadow(g, firstStatLabel + AnimClock.frameCount, AnimClock.textX + 5, AnimClock.textY + 5, 0, BitmapFont.fontMenu);
         BitmapFont.fontTimer.drawStringWithShadow(g, secondStatLabel + AnimClock.tickCount, AnimClock.textX + 5, AnimClock.textY + 15, 0, BitmapFont.fontMenu);
         BitmapFont.fontTimer.drawStringWithShadow(g, playerStatLabel + Player.getInstance().value + "/" + Player.getInstance().maxValue, AnimClock.textX + 5, AnimClock.textY + 25, 0, BitmapFont.fontMenu);
      }

   }

   public static void adjustButtonRowHeight() {
      if (GameView.hasPointer) {
         buttonRowHeight = 26;
      } else {
         buttonRowHeight = 24;
      }

   }

   public void onHide() {
   }

   public void onEnter() {
   }

   /**
    * Input flags are cleared first so a key still held from the previous scene does not act on
    * this one; the previous scene gets onEnter before this object replaces it as currentScene.
    */
   public void show() {
      GameView.resetKeyStates();
      GameView.clearKeyHeld();
      if (GameView.currentScene != null) {
         GameView.currentScene.onEnter();
      }

      GameView.currentScene = this;
      GameCanvas.instance.setFullScreenMode(true);
   }

   public void onTick(int ticks) {
   }

   private static void initStrings() {
      firstStatLabel = decodeString(new byte[0]);
      secondStatLabel = decodeString(new byte[0]);
      playerStatLabel = decodeString(new byte[0]);
   }

   // returns "" when the trailing checksum does not match
   private static String decodeString(byte[] enc) {
      byte[] k = new byte[0];
      // The last two input bytes are not decoded: they hold a big-endian 16-bit checksum of the
      // decoded bytes.
      int len = enc.length - 2;
      byte[] dec = new byte[len];

      int i;
      for(i = 0; i < len; ++i) {
         // Each byte is XORed with (13*i)&255 and with key byte (i*7+3)&15, then key byte i&15 is
         // subtracted, all modulo 256; for i = 3 the key indices are 8 and 3.
         dec[i] = (byte)((enc[i] & 255 ^ 13 * i & 255 ^ k[i * 7 + 3 & 15] & 255) - (k[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(i = 0; i < len; ++i) {
         // Polynomial hash with base 31 kept to 16 bits; decoded bytes 65 then 66 give 65, then
         // 31*65+66 = 2081.
         hash = 31 * hash + (dec[i] & 255) & '\uffff';
      }

      if (hash != ((enc[len] & 255) << 8 | enc[len + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(dec, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public static boolean checkButtonPress(MenuItem btn) {
      if (btn == null) {
         return false;
      } else if (btn.x != 0 && btn.y != 0) {
         return btn.isTapped();
      } else {
         // Each zone is buttonWidth wide, starts 5 pixels above the row and is row height plus 10
         // tall. On a 240x320 screen with width 70 and row 24, the middle zone is x 85, y 291,
         // height 34, and the right zone starts at x 170. Being inside a zone only sets the
         // highlight; true also needs pointerPressed and pointerUp.
         if (GameView.overlay != null) {
            // With an overlay, the middle, left and right zones map to the overlay's fire, jump
            // and pause buttons; the casts require the overlay to be a BaseScene.
            if (GameView.overlay.fireButton != null && GameView.isPointerInRect((GameView.screenWidth - buttonWidth >> 1) - 0, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 1;
               if (btn == GameView.overlay.fireButton && GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }

            if (((BaseScene)GameView.overlay).jumpButton != null && GameView.isPointerInRect(0, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 0;
               if (btn == ((BaseScene)GameView.overlay).jumpButton && GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }

            if (((BaseScene)GameView.overlay).pauseButton != null && GameView.isPointerInRect(GameView.screenWidth - buttonWidth, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 2;
               // The right zone also accepts the chat box's sendTimer item.
               if ((btn == ((BaseScene)GameView.overlay).pauseButton || btn == ChatBox.getInstance().sendTimer) && GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }
         } else {
            // Without an overlay, the zones map to the current scene's buttons; reading
            // rightButton needs currentScene to be a GameView2.
            if (btn == GameView.currentScene.leftButton && GameView.isPointerInRect(0, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 0;
               if (GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }

            if (btn == ((GameView2)GameView.currentScene).rightButton && GameView.isPointerInRect(GameView.screenWidth - buttonWidth, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 2;
               if (GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }

            // While a popup is open, any button passed in counts as a hit in the middle zone.
            if ((btn == GameView.currentScene.midButton || Popup.current != null) && GameView.isPointerInRect((GameView.screenWidth - buttonWidth >> 1) - 0, GameView.screenHeight - buttonRowHeight - 5, buttonWidth, buttonRowHeight + 10)) {
               selectedButton = 1;
               if (GameView.pointerPressed && GameView.pointerUp) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   public void processInput() {
      // Key index 5 or a middle-zone tap. Clearing the key flag and pointerUp consumes the press
      // so the next call does not fire it again. The three checks are independent, so one call can
      // fire more than one item.
      if (GameView.keys[5] || checkButtonPress(GameView.currentScene.midButton)) {
         GameView.keys[5] = false;
         selectedButton = -1;
         GameView.pointerUp = false;
         // While the chat box is sending, its items take the place of the scene's buttons,
         // matching what paint draws in each slot.
         if (ChatBox.getInstance().sending) {
            if (ChatBox.getInstance().ticker != null) {
               ChatBox.getInstance().ticker.fire();
            }
         } else if (this.midButton != null) {
            this.midButton.fire();
         }
      }

      // Key index 12 or a left-zone tap: fires flushTimer while sending, otherwise leftButton.
      if (GameView.keys[12] || checkButtonPress(GameView.currentScene.leftButton)) {
         GameView.keys[12] = false;
         selectedButton = -1;
         GameView.pointerUp = false;
         if (ChatBox.getInstance().sending) {
            if (ChatBox.getInstance().flushTimer != null) {
               ChatBox.getInstance().flushTimer.fire();
            }
         } else if (this.leftButton != null) {
            this.leftButton.fire();
         }
      }

      // Key index 13 or a right-zone tap: fires sendTimer while sending, otherwise rightButton.
      if (GameView.keys[13] || checkButtonPress(((GameView2)GameView.currentScene).rightButton)) {
         GameView.keys[13] = false;
         selectedButton = -1;
         GameView.pointerUp = false;
         if (!ChatBox.getInstance().sending) {
            if (this.rightButton != null) {
               this.rightButton.fire();
            }
         } else if (ChatBox.getInstance().sendTimer != null) {
            ChatBox.getInstance().sendTimer.fire();
         }
      }

   }
}

/*
 * Keeps one global alert panel as static state: show and its wrappers store the message, optional
 * subtitle and timer, reset clears them, and draw paints the panel each frame in one of three
 * layouts. When visible is set, draw uses the cursor layout and holds the panel back until the
 * timer is 4990 or below.
 */
package app.game2;

public final class AlertOverlay {
   static boolean active;
   public static int timer;
   private static String message;
   private static String subtitle;
   public static boolean visible;

   public static void showDefault() {
      show(StringConstants.defaultMessage, null, 5000);
      visible = true;
   }

   public static void reset() {
      message = "";
      subtitle = null;
      visible = false;
      timer = 0;
      active = false;
   }

   public static void showMessage(String text) {
      show(text, null, 5000);
      visible = true;
   }

   public static void draw(ScaledGraphics g) {
      String text = message;
      // A non-null StatusInfo.hint replaces the stored message in every layout.
      if (StatusInfo.hint != null) {
         text = StatusInfo.hint;
      }

      if (active) {
         // With visible set, a fresh showMessage (timer 5000) stays hidden until the timer has
         // dropped by at least 10.
         if (!visible || timer <= 4990) {
            if (!GameState.suppressAlerts) {
               DialogRenderer.drawPanel(MainCanvas.halfWidth - 64, 10, 128, 40, g);
               if (visible) {
                  MainCanvas.drawCursor(
                     MainCanvas.halfWidth - BitmapFont.fontCompact.textWidth(text) / 2 - 10, 30, g, false
                  );
                  BitmapFont.fontCompact.drawText(g, text, MainCanvas.halfWidth + 5, 23, 2);
               } else if (subtitle != null) {
                  BitmapFont.fontCompact.drawText(g, text, MainCanvas.halfWidth, 18, 2);
                  BitmapFont.fontMenu.drawText(g, subtitle, MainCanvas.halfWidth, 32, 2);
               } else {
                  BitmapFont.fontCompact.drawText(g, text, MainCanvas.halfWidth, 23, 2);
               }
            }
         }
      }
   }

   public static void show(String text, String sub, int duration) {
      // A null text leaves all state unchanged, though showDefault and showMessage still set
      // visible afterwards.
      if (text != null) {
         active = true;
         message = text;
         subtitle = sub;
         timer = duration;
      }
   }
}

/*
 * Keeps static state for one centred 128x40 message frame near the top of the screen. setMessage
 * and its two show helpers fill in the text and set active; render draws nothing until then, and
 * clear drops all the state. When AnimClock.currentLabel is set, it is drawn in place of the
 * stored title.
 */
package unnamed;

public final class MessageBox {
  
  static boolean active = false;
  
  public static boolean visible;
  
  public static int durationMs;
  
  private static String title;
  
  private static String subtitle;
  
  public static void clear() {
    title = "";
    subtitle = null;
    visible = false;
    durationMs = 0;
    active = false;
  }
  
  public static void render(ScaledGraphics g) {
    int width = 128;
    int height = 40;
    int left = GameView.halfWidth - width / 2;
    int top = 10;
    
    String displayText = title;
    if (AnimClock.currentLabel != null) {
      displayText = AnimClock.currentLabel;
    }
    
    if (active) {
      // A visible box whose durationMs is still above 4990 is skipped, so a box just shown with
      // 5000 stays undrawn until durationMs drops to 4990 or below; render itself never changes
      // durationMs.
      if (visible && durationMs > 4990) {
        return;
      }
      
      if (GameState.hidden)
        return;
      
      PanelRenderer.drawFrame(left, top, width, height, g);
      
      if (visible) {
        // Visible mode draws a cursor 10 pixels left of the centred text's left edge, then draws
        // the text shifted 5 pixels right.
        GameView.drawCursor(GameView.halfWidth - (BitmapFont.fontOutline.measureWidth(displayText) / 2) - 10, 30,
            g, false);
        BitmapFont.fontOutline.drawString(g, displayText, GameView.halfWidth + 5, 23, 2);
      } else {
        // Without a subtitle the title sits at y 23; with one, the title and subtitle split to y
        // 18 and y 32.
        if (subtitle != null) {
          BitmapFont.fontOutline.drawString(g, displayText, GameView.halfWidth, 18, 2);
          BitmapFont.fontScore.drawString(g, subtitle, GameView.halfWidth, 32, 2);
        } else {
          BitmapFont.fontOutline.drawString(g, displayText, GameView.halfWidth, 23, 2);
        }
      }
    }
  }
  
  public static void setMessage(String message, String message2, int duration) {
    // A null message changes nothing here, although the show helpers still set visible afterwards.
    if (message != null) {
      active = true;
      title = message;
      subtitle = message2;
      durationMs = duration;
    }
  }
  
  public static void showDefault() {
    setMessage(StringTable2.defaultMessage, null, 5000);
    visible = true;
  }
  
  public static void show(String text) {
    setMessage(text, null, 5000);
    visible = true;
  }
}

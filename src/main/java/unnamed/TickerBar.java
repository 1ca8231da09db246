/*
 * Works like ScrollTicker but along the top of the screen: messages queue, slide in from the
 * right, pause, scroll off to the left, and then the next one starts, using the same phase values.
 * enqueue folds repeats and prefix matches into the current entry or the last queued one. update
 * sets the bar height on pointer devices and then advances the phases, so with a pointer the
 * height becomes 20 on each update and drops to 0 once the queue runs dry.
 */
package unnamed;

public final class TickerBar {
  
  /**
   * Public bar height; update rewrites it on pointer devices.
   */
  public static int height = 15;
  
  private static int phase = 5;
  
  private static int textWidth;
  
  private static int scrollX;
  
  private static int tick;
  
  private static int pauseDuration = 2;
  
  private static MessageEntry current;

  private static SyncVector queue = new SyncVector();

  /**
   * Phase 3 only switches to the fast 6-pixel step once the text's right end is 160 pixels in from
   * the right edge.
   */
  private static void adjustScrollX() {
    if (phase == 0) {
      // Closes a third of the gap per tick and snaps to 2 pixels past the rest x once within 3
      // pixels.
      scrollX += (pauseDuration - scrollX) / 3;
      if (scrollX - pauseDuration < 3) {
        scrollX = pauseDuration + 2;
        phase = 2;
        tick = 0;
      }
    } else if (phase == 2) {
      if (++tick > current.duration) {
        phase = 3;
        tick = 0;
      }
    } else if (phase == 3) {
      if (scrollX + textWidth < pauseDuration + GameView.screenWidth
              - 160) {
        scrollX -= 6;
      } else {
        scrollX -= 2;
      }
      if (scrollX + textWidth < pauseDuration) {
        phase = 4;
        tick = 0;
      }
    } else if (phase == 4) {
      if (++tick > 10) {
        phase = 5;
        tick = 0;
      }
    } else if (phase == 5) {
      if (queue.size() > 0) {
        MessageEntry next = (MessageEntry) queue.firstElement();
        queue.removeElementAt(0);
        // A repeat of the text just shown is dropped, and the phase stays at 5 for the next call.
        if (current != null && next.text.equals(current.text)) {
          return;
        }
        current = next;
        textWidth = current.font.measureWidth(current.text);
        tick = 0;
        phase = 0;
        scrollX = GameView.screenWidth;
        return;
      }
      
      current = null;
      // With a pointer, an empty ticker collapses to zero height until the next update sets it
      // back to 20.
      if (GameView.hasPointer) {
        height = 0;
      }
    }
  }
  
  public static void enqueue(String text, int duration, BitmapFont font) {
    if (MenuState.isMuted(text)) {
      return;
    }
    boolean merged = false;
    
    if (current != null && current.text != null && text.equals(current.text)) {
      merged = true;
    } else if (queue.size() > 0 && text.equals(((MessageEntry) queue.lastElement()).text)) {
      merged = true;
    } else {
      // Unlike ScrollTicker, the prefix scan here does not stop at digits. For "Score: 120" after
      // "Score: 100" it stops at index 8 and appends "20", giving "Score: 100, 20".
      if (text.length() >= 8) {
        String tmp = null;
        if ((current != null) && (current.text != null) && (phase < 3) && (current.text.length() >= 8)
            && (text.substring(0, 8).equals(current.text.substring(0, 8)))) {
          // skip the common prefix
          int i;
          for (i = 7; (i < text.length()) && (i < current.text.length())
              && (text.charAt(i) == current.text.charAt(i)); i++) {}
          
          String tmpNum = text.substring(i, text.length());
          current.text = current.text + ", " + tmpNum;
          // Restarts the current entry's pause; this is only reached before the entry starts
          // scrolling out (phase below 3).
          phase = 2;
          tick = 0;
          merged = true;
        } else if ((queue.size() > 0)
            && (((MessageEntry) queue.lastElement()).text.length() >= 8)
            && (text.substring(0, 8).equals(
                ((MessageEntry) queue.lastElement()).text.substring(0, 8)))) {
          String lastText = ((MessageEntry) queue.lastElement()).text;
          int i;
          for (i = 7; (i < text.length()) && (i < lastText.length())
              && (text.charAt(i) == lastText.charAt(i)); i++) {}
          
          String tmpNum = text.substring(i, text.length());
          ((MessageEntry) queue.lastElement()).text = lastText + ", " + tmpNum;
          merged = true;
        }
      }
    }
    if (!merged) {
      
      if (GameView.screenWidth == 128) {
        pauseDuration = 1;
      }
      
      // Caps the queue at 11 entries by dropping the oldest.
      if (queue.size() > 10) {
        queue.removeElementAt(0);
      }
      
      queue.addElement(new MessageEntry(text, font, duration));
    }
  }
  
  public static void render(ScaledGraphics g) {
    boolean isSmall = GameView.isCompact;
    int width = GameView.screenWidth;
    
    if (current != null) {
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
      // Without a pointer, a frame is drawn starting slightly off the top-left corner; with one, a
      // plain black strip is drawn instead.
      if (!GameView.hasPointer) {
        PanelRenderer.drawFrame(-6, -4, width + 10, height + 8, g);
      } else {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
      }
      
      // The clip is 5 pixels taller than the bar, matching the text's y offset of 5.
      g.setClip(0, 0, width, height + 5);
      current.font.drawString(g, current.text, scrollX, 5, 0);
    }
  }
  
  /**
   * Clears the queue and current and returns to idle; height keeps its value.
   */
  public static void reset() {
    queue.removeAllElements();
    current = null;
    phase = 5;
    tick = 0;
  }
  
  public static void update() {
    if (GameView.hasPointer) {
      height = 20;
    }
    adjustScrollX();
  }
}

/*
 * Runs a queue of short messages that slide in from the right, pause, then scroll off to the left
 * along the bottom of the screen. push and enqueue add entries after folding repeats into the
 * shown entry or the last queued one. update advances a phase machine by one step per call, and
 * render draws the current entry clipped to the bar. The phases run 0 (slide in), 2 (pause for the
 * entry's duration), 3 (scroll out), 4 (10-tick gap) and 5 (idle, take the next entry). All state
 * is static, so there is one ticker for the whole program.
 */
package unnamed;

public final class ScrollTicker {

  private static int height = 20;

  private static int phase = 5;

  private static int textWidth;
  
  private static int scrollX;

  private static int tick;
  
  /**
   * Left x at which sliding text comes to rest; render sets it to 2 pixels inside the bar when a
   * pointer is present, and a 128-wide screen sets it to 1.
   */
  private static int pauseDuration = 2;
  
  private static MessageEntry current;
  
  private static SyncVector queue = new SyncVector();
  
  public static void push(String text) {
    if (MenuState.isMuted(text)) {
      return;
    }
    if (!mergeWithLast(text)) {
      
      if (GameView.screenWidth == 128) {
        pauseDuration = 1;
      }
      
      // The queue holds at most 11 entries: once it has more than 10, the oldest is dropped before
      // the new one is added.
      if (queue.size() > 10) {
        queue.removeElementAt(0);
      }
      
      queue.addElement(new MessageEntry(text));
    }
  }
  
  public static boolean isIdle() {
    if (phase == 5 && queue.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true when the text need not be queued. That is the case for an exact repeat of the
   * shown entry or the last queued one, or for a text whose first 8 characters match one of them,
   * in which case the differing tail is appended after a comma. Appending to the shown entry only
   * happens before it starts scrolling out.
   */
  private static boolean mergeWithLast(String text) {
    if ((current != null) && (current.text != null) && (text.equals(current.text))) {
      return true;
    }
    if ((queue.size() > 0) && (text.equals(((MessageEntry) queue.lastElement()).text))) {
      return true;
    }
    if (text.length() < 8) {
      return false;
    }
    if ((current != null) && (current.text != null) && (phase < 3) && (current.text.length() >= 8)
            && (text.substring(0, 8).equals(current.text.substring(0, 8)))) {
      // skip the common prefix, stopping at the first digit
      int i;
      // i starts at 7 and advances while both strings match and the text has no digit. For "Got
      // coin 5" after "Got coin 3" it stops at 9, so "5" is appended, giving "Got coin 3, 5".
      for (i = 7; (i < text.length()) && (i < current.text.length())
              && ((text.charAt(i) < '0') || (text.charAt(i) > '9'))
              && (text.charAt(i) == current.text.charAt(i)); i++) {}
      
      String tmpNum = text.substring(i, text.length());
      current.text = (current.text + ", " + tmpNum);
      // Going back to the pause with tick 0 gives the longer text a fresh full pause.
      phase = 2;
      tick = 0;
      return true;
    }
    // Same prefix merge against the last queued entry; it has not been shown yet, so the phase is
    // left alone.
    if ((queue.size() > 0)
            && (((MessageEntry) queue.lastElement()).text.length() >= 8)
            && (text.substring(0, 8).equals(
          ((MessageEntry) queue.lastElement()).text.substring(0, 8)))) {
      String lastText = ((MessageEntry) queue.lastElement()).text;
      int i;
      for (i = 7; (i < text.length()) && (i < lastText.length())
              && ((text.charAt(i) < '0') || (text.charAt(i) > '9'))
              && (text.charAt(i) == lastText.charAt(i)); i++) {}
      
      String tmpNum = text.substring(i, text.length());
      ((MessageEntry) queue.lastElement()).text = lastText + ", " + tmpNum;
      return true;
    }
    return false;
  }
  
  public static void enqueue(String text, int duration, BitmapFont font) {
    if (MenuState.isMuted(text)) {
      return;
    }
    if (!mergeWithLast(text)) {
      
      if (GameView.screenWidth == 128) {
        pauseDuration = 1;
      }
      
      if (queue.size() > 10) {
        queue.removeElementAt(0);
      }
      
      queue.addElement(new MessageEntry(text, font, duration));
    }
  }
  
  public static void update() {
    if (phase == 0) {
      // Moves a third of the remaining distance per tick, using Java's truncating division. With a
      // rest x of 2 starting from 240, the steps are 240, 161, 108 and so on, and the text snaps
      // to rest + 2 once it is within 3 pixels.
      scrollX += (pauseDuration - scrollX) / 3;
      if (scrollX - pauseDuration < 3) {
        scrollX = (pauseDuration + 2);
        phase = 2;
        tick = 0;
      }
    } else if (phase == 2) {
      if (++tick > current.duration) {
        phase = 3;
        tick = 0;
      }
    } else if (phase == 3) {
      // Scrolls 2 pixels per tick while the text's right end is still within 20 pixels of the
      // right edge and 6 pixels per tick after that; phase 3 ends once the whole text is left of
      // the rest x.
      if (scrollX + textWidth < pauseDuration + GameView.screenWidth - 20) {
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
        // A dequeued copy of the text already shown is discarded; the phase stays at 5, so the
        // next call tries the following entry.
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
      
      // With the queue empty, current is cleared so that render draws nothing and isIdle can
      // report true.
      current = null;
    }
  }
  
  public static void render(ScaledGraphics g) {
    int x = pauseDuration;
    int y = GameView.screenHeight - 23;
    int width = GameView.screenWidth;
    
    // With a pointer, the bar is inset 130 pixels from each side on screens 450 or wider,
    // otherwise 80 on the left and 90 on the right, and it is raised to 60 pixels above the
    // bottom.
    if (GameView.hasPointer) {
      if (GameView.screenWidth >= 450) {
        x = 130;
        width = GameView.screenWidth - 260;
      } else {
        x = 80;
        width = GameView.screenWidth - 160 - 10;
      }
      
      y = GameView.screenHeight - 60;
      pauseDuration = x + 2;
    }
    
    if (current != null) {
      // Nothing is drawn while GameView.overlay has a fireButton.
      if (GameView.overlay != null) {
        if (GameView.overlay.fireButton != null) {
          return;
        }
      }
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
      
      if (GameView.hasPointer) {
        PanelRenderer.drawFrame(x, y - 4, width + 10, height + 8, g);
      } else {
        g.setColor(0x000000);
        g.fillRect(x - 2, y, width + 2, height);
      }
      
      // The text is clipped to the bar, so the parts of it that are still sliding in or out are
      // hidden.
      g.setClip(x, y, width, height);
      current.font.drawString(g, current.text, scrollX, y + 3, 0);
    }
  }
  
  /**
   * Empties the queue and current and returns to idle; scrollX and pauseDuration keep their
   * values.
   */
  public static void reset() {
    queue.removeAllElements();
    current = null;
    phase = 5;
    tick = 0;
  }
  
}

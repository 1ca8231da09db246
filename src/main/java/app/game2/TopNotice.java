/*
 * Runs the top-of-screen ticker, fed only through enqueue, with the same slide-in, hold,
 * slide-out, pause and idle states (0, 2, 3, 4, 5) as the bottom one. On pointer devices, update
 * sets the bar height to 20 and drops it to 0 when nothing is left to show.
 */
package app.game2;

public final class TopNotice {
   private static NoticeEntry current;
   private static SyncVector queue = new SyncVector();
   private static int state = 5;
   private static int timer;
   private static int slideX;
   private static int textWidth;
   private static int slideTarget = 2;
   public static int height = 15;

   public static void reset() {
      queue.removeAllElements();
      current = null;
      state = 5;
      timer = 0;
   }

   public static void draw(ScaledGraphics g) {
      boolean paused = MainCanvas.pausedRequest;
      int width = MainCanvas.screenWidth;
      if (current != null) {
         g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         if (!MainCanvas.hasPointer) {
            // Without a pointer the bar is a dialog panel overhanging the edges; with one it is a
            // plain black strip, the reverse of the bottom ticker.
            DialogRenderer.drawPanel(-6, -4, width + 10, height + 8, g);
         } else {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
         }

         g.setClip(0, 0, width, height + 5);
         current.font.drawText(g, current.text, slideX, 5, 0);
      }
   }

   public static void update() {
      if (MainCanvas.hasPointer) {
         height = 20;
      }

      if (state == 0) {
         slideX += (slideTarget - slideX) / 3;
         // Integer thirds stall once the gap is under 3, so the position snaps to slideTarget + 2.
         if (slideX - slideTarget < 3) {
            slideX = slideTarget + 2;
            state = 2;
            timer = 0;
         }
      } else if (state == 2) {
         // Holds for duration + 1 ticks.
         if (++timer > current.duration) {
            state = 3;
            timer = 0;
         }
      } else if (state == 3) {
         // The text takes the slow 2 px step while its right end lies within 160 px of the right
         // edge or beyond it.
         if (slideX + textWidth < slideTarget + MainCanvas.screenWidth - 160) {
            slideX -= 6;
         } else {
            slideX -= 2;
         }

         if (slideX + textWidth < slideTarget) {
            state = 4;
            timer = 0;
         }
      } else if (state == 4) {
         if (++timer > 10) {
            state = 5;
            timer = 0;
         }
      } else if (state == 5) {
         if (queue.size() > 0) {
            NoticeEntry entry = (NoticeEntry)queue.firstElement();
            queue.removeElementAt(0);
            // A dequeued duplicate of the finished notice is dropped, leaving the machine in state
            // 5 for the next tick.
            if (current != null && entry.text.equals(current.text)) {
               return;
            }

            current = entry;
            textWidth = entry.font.textWidth(current.text);
            timer = 0;
            state = 0;
            slideX = MainCanvas.screenWidth;
         } else {
            current = null;
            if (MainCanvas.hasPointer) {
               // Read between updates, height is therefore 0 on pointer devices while nothing is
               // queued or shown.
               height = 0;
            }
         }
      }
   }

   public static void enqueue(String text, int duration, BitmapFont font) {
      if (!MenuController.isMuted(text)) {
         boolean merged = false;
         String lastText;
         if (current != null && current.text != null && text.equals(current.text)) {
            merged = true;
         } else if (queue.size() > 0 && text.equals(((NoticeEntry)queue.lastElement()).text)) {
            merged = true;
         } else if (text.length() < 8) {
            merged = false;
         } else if (current != null
            && current.text != null
            && state < 3
            && current.text.length() >= 8
            && text.substring(0, 8).equals(current.text.substring(0, 8))) {
            // Unlike the bottom ticker, this walk also passes over matching digits. For example,
            // current 'Picked up 12 gems' plus 'Picked up 15 gems' becomes 'Picked up 12 gems, 5
            // gems'.
            int pos = 7;

            while (pos < text.length()
               && pos < current.text.length()
               && text.charAt(pos) == current.text.charAt(pos)) {
               pos++;
            }

            String suffix = text.substring(pos, text.length());
            NoticeEntry entry = current;
            entry.text = entry.text + ", " + suffix;
            // Merging into the shown notice is allowed only before slide-out, and it restarts the
            // hold.
            state = 2;
            timer = 0;
            merged = true;
         } else if (queue.size() > 0
            && (lastText = ((NoticeEntry)queue.lastElement()).text).length() >= 8
            && text.substring(0, 8).equals(lastText.substring(0, 8))) {
            int pos = 7;

            while (pos < text.length() && pos < lastText.length() && text.charAt(pos) == lastText.charAt(pos)) {
               pos++;
            }

            String suffix = text.substring(pos, text.length());
            ((NoticeEntry)queue.lastElement()).text = lastText + ", " + suffix;
            merged = true;
         }

         if (!merged) {
            if (MainCanvas.screenWidth == 128) {
               slideTarget = 1;
            }

            if (queue.size() > 10) {
               queue.removeElementAt(0);
            }

            queue.addElement(new NoticeEntry(text, font, duration));
         }
      }
   }
}

/*
 * Runs a bottom-of-screen ticker. The two add methods merge repeated texts or queue new ones,
 * update advances a per-tick state machine, and draw paints the current entry clipped to a bar.
 * The states are 0 slide-in from the right edge, 2 hold, 3 slide-out to the left, 4 pause and 5
 * idle, and only state 5 takes the next queued entry. On pointer devices draw also rewrites
 * slideTarget, so the slide stop follows the panel.
 */
package app.game2;

public final class BottomNotice {
   private static NoticeEntry current;
   private static SyncVector queue = new SyncVector();
   private static int timer;
   private static int slidePos;
   private static int textWidth;
   private static int state = 5;
   private static int slideTarget = 2;
   private static int height = 20;

   public static void addNotice(String text) {
      if (!MenuController.isMuted(text)) {
         if (!isDuplicate(text)) {
            if (MainCanvas.screenWidth == 128) {
               slideTarget = 1;
            }

            // Dropping the oldest entry once more than 10 are waiting keeps the queue at 11
            // entries at most.
            if (queue.size() > 10) {
               queue.removeElementAt(0);
            }

            queue.addElement(new NoticeEntry(text));
         }
      }
   }

   public static boolean isIdle() {
      return state == 5 && queue.size() == 0;
   }

   public static void addTimedNotice(String text, int duration, BitmapFont font) {
      if (!MenuController.isMuted(text)) {
         if (!isDuplicate(text)) {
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

   public static void update() {
      if (state == 0) {
         // Integer division moves a third of the gap per tick: 240 toward target 2 goes 161, 108,
         // 73, 50, and so on. It stalls once the gap is under 3, hence the snap to target + 2.
         slidePos += (slideTarget - slidePos) / 3;
         if (slidePos - slideTarget < 3) {
            slidePos = slideTarget + 2;
            state = 2;
            timer = 0;
         }
      } else if (state == 2) {
         // Because of the pre-increment, the hold lasts duration + 1 ticks, which is 21 for the
         // default of 20.
         if (++timer > current.duration) {
            state = 3;
            timer = 0;
         }
      } else if (state == 3) {
         // The text moves 6 px per tick once its right end is more than 20 px inside the right
         // edge, otherwise 2 px. Slide-out ends when that right end passes slideTarget.
         if (slidePos + textWidth < slideTarget + MainCanvas.screenWidth - 20) {
            slidePos -= 6;
         } else {
            slidePos -= 2;
         }

         if (slidePos + textWidth < slideTarget) {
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
            // An entry equal to the finished one is discarded, and the machine stays in state 5 to
            // try the next entry on the following tick.
            if (current != null && entry.text.equals(current.text)) {
               return;
            }

            current = entry;
            textWidth = entry.font.textWidth(current.text);
            timer = 0;
            state = 0;
            // textWidth is measured once here with the entry's own font, and slide-out relies on
            // it to know when the whole text has left.
            slidePos = MainCanvas.screenWidth;
         } else {
            current = null;
         }
      }
   }

   public static void draw(ScaledGraphics g) {
      int left = slideTarget;
      int top = MainCanvas.screenHeight - 23;
      int width = MainCanvas.screenWidth;
      if (MainCanvas.hasPointer) {
         // Touch layout example: a 480 px screen gives left 130, width 220 and slide stop 132.
         // Narrower screens use left 80 and width screenWidth - 170.
         if (MainCanvas.screenWidth >= 450) {
            left = 130;
            width = MainCanvas.screenWidth - 260;
         } else {
            left = 80;
            width = MainCanvas.screenWidth - 160 - 10;
         }

         top = MainCanvas.screenHeight - 60;
         slideTarget = left + 2;
      }

      // Nothing is drawn while an active popup has a fire key set.
      if (current != null && (MainCanvas.activePopup == null || MainCanvas.activePopup.fireKey == null)) {
         g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         if (MainCanvas.hasPointer) {
            DialogRenderer.drawPanel(left, top - 4, width + 10, height + 8, g);
         } else {
            g.setColor(0);
            g.fillRect(left - 2, top, width + 2, height);
         }

         g.setClip(left, top, width, height);
         current.font.drawText(g, current.text, slidePos, top + 3, 0);
      }
   }

   public static void reset() {
      queue.removeAllElements();
      current = null;
      state = 5;
      timer = 0;
   }

   // Returns true when the text repeats a shown or queued notice; similar texts are merged instead.
   private static boolean isDuplicate(String text) {
      if (current != null && current.text != null && text.equals(current.text)) {
         return true;
      } else if (queue.size() > 0 && text.equals(((NoticeEntry)queue.lastElement()).text)) {
         return true;
      } else if (text.length() < 8) {
         return false;
      } else if (current != null
         && current.text != null
         && state < 3
         && current.text.length() >= 8
         && text.substring(0, 8).equals(current.text.substring(0, 8))) {
         // The merge keeps the common part from index 7 up to the first differing character or
         // digit, then appends the rest. For example, current 'Picked up 12 gems' plus 'Picked up
         // 15 gems' becomes 'Picked up 12 gems, 15 gems'.
         int pos = 7;

         while (pos < text.length()
            && pos < current.text.length()
            && (text.charAt(pos) < 48 || text.charAt(pos) > 57)
            && text.charAt(pos) == current.text.charAt(pos)) {
            pos++;
         }

         String suffix = text.substring(pos, text.length());
         NoticeEntry entry = current;
         entry.text = entry.text + ", " + suffix;
         // Merging into the shown notice is allowed only before slide-out (state below 3). It
         // restarts the hold, jumping straight to it if the text was still sliding in.
         state = 2;
         timer = 0;
         return true;
      } else {
         String lastText;
         if (queue.size() > 0
            && (lastText = ((NoticeEntry)queue.lastElement()).text).length() >= 8
            && text.substring(0, 8).equals(lastText.substring(0, 8))) {
            int pos = 7;

            while (pos < text.length()
               && pos < lastText.length()
               && (text.charAt(pos) < 48 || text.charAt(pos) > 57)
               && text.charAt(pos) == lastText.charAt(pos)) {
               pos++;
            }

            String suffix = text.substring(pos, text.length());
            ((NoticeEntry)queue.lastElement()).text = lastText + ", " + suffix;
            return true;
         } else {
            return false;
         }
      }
   }
}

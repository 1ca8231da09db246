/*
 * A ticker notice: its text, font and hold time in update ticks, defaulting to fontMenu and 20.
 */
package app.game2;

public final class NoticeEntry {
   BitmapFont font;
   public int duration;
   public String text;

   public NoticeEntry(String text) {
      this.font = BitmapFont.fontMenu;
      this.text = text;
      this.duration = 20;
   }

   public NoticeEntry(String text, BitmapFont font, int duration) {
      this.font = font;
      this.text = text;
      this.duration = duration;
   }
}

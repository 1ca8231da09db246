/*
 * Pairs ticker text with the font it is drawn in and the number of ticks it pauses on screen; the
 * one-argument form uses fontScore and 20 ticks.
 */
package unnamed;

public final class MessageEntry {
  
  public int duration;
  
  public String text;

  BitmapFont font;
  
  public MessageEntry(String content) {
    font = BitmapFont.fontScore;
    this.text = content;
    this.duration = 20;
  }
  
  public MessageEntry(String content, BitmapFont fontStyle, int displayDuration) {
    font = fontStyle;
    this.text = content;
    this.duration = displayDuration;
  }
}

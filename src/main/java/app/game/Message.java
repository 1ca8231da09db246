/*
 * Queued text entry with font and hold duration in frames; the one-argument form uses
 * boldMediumFont and 20.
 */
package app.game;

public final class Message
{
	public String text;
	public int duration;
	BitmapFont font;

	public Message(String str)
	{
		font = BitmapFont.boldMediumFont;
		text = str;
		duration = 20;
	}

	public Message(String str, BitmapFont font, int dur)
	{
		this.font = font;
		text = str;
		duration = dur;
	}
}

/*
 * Top-of-screen ticker that uses the same static phase machine as the bottom banner: slide in,
 * hold for the duration, scroll off, pause 10 frames, and pop the next message while idle. There
 * are three differences. enqueue does the duplicate and prefix-merge checks inline, and its merge
 * scan does not stop at digits. The fast-scroll threshold is 160 px. On pointer devices update
 * forces barHeight to 20 and drops it to 0 once nothing is left to show. reset clears the queue
 * and returns to idle.
 */
package app.game;

public final class MessageTicker
{
	private static int phase;
	private static int frameCounter;
	private static SyncVector queue;
	private static Message current;
	private static int textWidth;
	private static int startX;
	private static int scrollX;
	public static int barHeight;

	public MessageTicker()
	{
	}

	public static void reset()
	{
		queue.removeAllElements();
		current = null;
		phase = 5;
		frameCounter = 0;
	}

	public static void render(ScaledGraphics g)
	{
		boolean flagCB = GameScreen.flagCB;
		int i = GameScreen.screenWidth;
		if (current != null)
		{
			g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			// Without a pointer the bar is a framed panel reaching slightly past the top-left
			// corner; with a pointer it is a plain black rectangle.
			if (!GameScreen.hasPointer)
			{
				PanelPainter.drawPanelFrame(-6, -4, i + 10, barHeight + 8, g);
			} else
			{
				g.setColor(0);
				g.fillRectangle(0, 0, i, barHeight);
			}
			// The clip is 5 px taller than the bar so text drawn at y 5 is not cut off at the
			// bottom.
			g.setClipRect(0, 0, i, barHeight + 5);
			BitmapFont font = current.font;
			BitmapFont f = font;
			f.drawText(g, current.text, scrollX, 5, 0);
		}
	}

	public static void update()
	{
		if (GameScreen.hasPointer)
		{
			barHeight = 20;
		}
		if (phase == 0)
		{
			int move = (startX - scrollX) / 3;
			scrollX += move;
			if (scrollX - startX < 3)
			{
				scrollX = startX + 2;
				phase = 2;
				frameCounter = 0;
			}
		} else
		if (phase == 2)
		{
			frameCounter++;
			if (frameCounter > current.duration)
			{
				phase = 3;
				frameCounter = 0;
			}
		} else
		if (phase == 3)
		{
			// Scrolls 6 px per frame once the text's right end is more than 160 px inside the
			// right edge, otherwise 2 px.
			if (scrollX + textWidth < (startX + GameScreen.screenWidth) - 160)
			{
				scrollX -= 6;
			} else
			{
				scrollX -= 2;
			}
			if (scrollX + textWidth < startX)
			{
				phase = 4;
				frameCounter = 0;
			}
		} else
		if (phase == 4)
		{
			frameCounter++;
			if (frameCounter > 10)
			{
				phase = 5;
				frameCounter = 0;
			}
		} else
		if (phase == 5)
		{
			if (queue.size() > 0)
			{
				Message next = (Message)queue.firstElement();
				queue.removeElementAt(0);
				if (current != null && next.text.equals(current.text))
				{
					return;
				}
				current = next;
				BitmapFont font = current.font;
				BitmapFont f = font;
				textWidth = f.measureWidth(current.text);
				scrollX = GameScreen.screenWidth;
				frameCounter = 0;
				phase = 0;
			} else
			{
				current = null;
				// On pointer devices the bar height drops to 0 when idle with an empty queue, and
				// is restored to 20 at the next update.
				if (GameScreen.hasPointer)
				{
					barHeight = 0;
				}
			}
		}
	}

	public static void enqueue(String str, int time, BitmapFont font)
	{
		if (Menu.isMuted(str))
		{
			return;
		}
		// mismatch ends true when the text was absorbed as a duplicate or merged, so it is not
		// queued.
		boolean mismatch = false;
		if (current != null && current.text != null && str.equals(current.text))
		{
			mismatch = true;
		} else
		if (queue.size() > 0 && str.equals(((Message)queue.lastElement()).text))
		{
			mismatch = true;
		} else
		if (str.length() >= 8)
		{
			// The scan from index 7 runs while characters match, digits included. So "Picked up 3
			// gems" then "Picked up 5 gems" stops at index 10 and appends "5 gems". Merging into
			// the current message restarts its hold.
			if (current != null && current.text != null && phase < 3 && current.text.length() >= 8 && str.substring(0, 8).equals(current.text.substring(0, 8)))
			{
				int idx = 7;
				for (; idx < str.length() && idx < current.text.length() && str.charAt(idx) == current.text.charAt(idx); idx++)
				{
				}
				String substring = str.substring(idx, str.length());
				Message message = current;
				message.text = message.text + ", " + substring;
				phase = 2;
				frameCounter = 0;
				mismatch = true;
			} else
			if (queue.size() > 0)
			{
				String lastE = ((Message)queue.lastElement()).text;
				if (lastE.length() >= 8 && str.substring(0, 8).equals(lastE.substring(0, 8)))
				{
					int idx = 7;
					for (; idx < str.length() && idx < lastE.length() && str.charAt(idx) == lastE.charAt(idx); idx++)
					{
					}
					String substring = str.substring(idx, str.length());
					((Message)queue.lastElement()).text = (new StringBuffer(String.valueOf(lastE))).append(", ").append(substring).toString();
					mismatch = true;
				} else
				{
					mismatch = false;
				}
			} else
			{
				mismatch = false;
			}
		}
		if (!mismatch)
		{
			if (GameScreen.screenWidth == 128)
			{
				startX = 1;
			}
			// Drops the oldest entry when more than 10 are queued, leaving at most 11 after
			// adding.
			if (queue.size() > 10)
			{
				queue.removeElementAt(0);
			}
			Message entry = new Message(str, font, time);
			queue.addElement(entry);
		}
	}

	static 
	{
		queue = new SyncVector();
		phase = 5;
		textWidth = 0;
		startX = 2;
		// The bar starts at 15 px until a pointer device sets it in update.
		barHeight = 15;
	}
}

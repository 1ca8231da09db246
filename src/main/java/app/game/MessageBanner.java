/*
 * Bottom-of-screen banner that scrolls queued messages one at a time, with all state static and
 * shared. update runs once per frame and steps a phase machine: 0 slides text in from the right, 2
 * holds it for the message's duration, 3 scrolls it off to the left, 4 waits 10 frames, and 5
 * idles and pops the next message. The enqueue methods drop muted text and duplicates, and merge
 * text that shares an 8-character prefix into the current or last queued message. The queue is
 * capped by dropping its oldest entry. render draws the current message, and reset returns the
 * banner to idle.
 */
package app.game;

public final class MessageBanner
{
	public static void enqueueText(String str)
	{
		if (Menu.isMuted(str))
		{
			return;
		}
		if (!isDuplicate(str))
		{
			// On a 128-px-wide screen the text start is moved to x 1; this persists for later
			// messages.
			if (GameScreen.screenWidth == 128)
			{
				startX = 1;
			}
			// When the queue holds more than 10 entries the oldest is dropped first, so at most 11
			// remain after adding.
			if (queue.size() > 10)
			{
				queue.removeElementAt(0);
			}
			Message msg = new Message(str);
			queue.addElement(msg);
		}
	}

	/**
	 * True only while idle with nothing queued.
	 */
	public static boolean isIdle()
	{
		if (phase == 5 && queue.size() == 0)
		{
			return true;
		}
		return false;
	}

	public static void enqueueFont(String str, int duration, BitmapFont font)
	{
		if (Menu.isMuted(str))
		{
			return;
		}
		if (!isDuplicate(str))
		{
			if (GameScreen.screenWidth == 128)
			{
				startX = 1;
			}
			if (queue.size() > 10)
			{
				queue.removeElementAt(0);
			}
			Message msg = new Message(str, font, duration);
			queue.addElement(msg);
		}
	}

	public static void update()
	{
		if (phase == 0)
		{
			// Each frame moves a third of the remaining distance, truncated toward zero. With
			// startX 2 and scrollX 240, the step is -79 to 161, then -53 to 108. Within 3 px, the
			// text snaps to startX + 2 and the hold begins.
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
			// Scrolls 6 px per frame once the text's right end is more than 20 px inside the bar's
			// right edge, otherwise 2 px. The phase ends when that end passes startX.
			if (scrollX + textWidth < (startX + GameScreen.screenWidth) - 20)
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
				// A popped message with the same text as the current one is discarded; the phase
				// stays 5, so the next entry is tried on the next frame.
				if (current != null && next.text.equals(current.text))
				{
					return;
				}
				current = next;
				BitmapFont f = current.font;
				textWidth = f.measureWidth(current.text);
				frameCounter = 0;
				phase = 0;
				// Starting at screenWidth places the text just beyond the right edge for the
				// slide-in.
				scrollX = GameScreen.screenWidth;
			} else
			{
				// Clearing current hides the bar, since render draws only when current is set.
				current = null;
			}
		}
	}

	public static void render(ScaledGraphics g)
	{
		int x = startX;
		int y = GameScreen.screenHeight - 23;
		int width = GameScreen.screenWidth;
		// With a pointer, the bar is inset to x 130 on screens at least 450 wide, otherwise to 80.
		// startX follows the inset so the scroll targets match the bar.
		if (GameScreen.hasPointer)
		{
			if (GameScreen.screenWidth >= 450)
			{
				x = 130;
				width = GameScreen.screenWidth - 260;
			} else
			{
				x = 80;
				width = (GameScreen.screenWidth - 160) - 10;
			}
			y = GameScreen.screenHeight - 60;
			startX = x + 2;
		}
		// The banner is not drawn while the active dialog has a fire button.
		if (current != null && (GameScreen.activeDialog == null || GameScreen.activeDialog.fireButton == null))
		{
			g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (GameScreen.hasPointer)
			{
				PanelPainter.drawPanelFrame(x, y - 4, width + 10, barHeight + 8, g);
			} else
			{
				g.setColor(0);
				g.fillRectangle(x - 2, y, width + 2, barHeight);
			}
			// Clipping to the bar cuts the scrolling text at its edges.
			g.setClipRect(x, y, width, barHeight);
			BitmapFont f = current.font;
			f.drawText(g, current.text, scrollX, y + 3, 0);
		}
	}

	public static void reset()
	{
		queue.removeAllElements();
		current = null;
		phase = 5;
		frameCounter = 0;
	}

	private static boolean isDuplicate(String str)
	{
		if (current != null && current.text != null && str.equals(current.text))
		{
			return true;
		}
		if (queue.size() > 0 && str.equals(((Message)queue.lastElement()).text))
		{
			return true;
		}
		if (str.length() < 8)
		{
			return false;
		}
		// The merge happens only while the current message is sliding in or holding (phase below
		// 3). Scanning from index 7 stops at the first digit or differing character, and the rest
		// is appended. For example, "Picked up 3 gems" then "Picked up 5 gems" stops at the '5',
		// and current becomes "Picked up 3 gems, 5 gems". The hold then restarts.
		if (current != null && current.text != null && phase < 3 && current.text.length() >= 8 && str.substring(0, 8).equals(current.text.substring(0, 8)))
		{
			int i = 7;
			for (; i < str.length() && i < current.text.length() && (str.charAt(i) < '0' || str.charAt(i) > '9') && str.charAt(i) == current.text.charAt(i); i++)
			{
			}
			String substring = str.substring(i, str.length());
			Message message = current;
			message.text = message.text + ", " + substring;
			phase = 2;
			frameCounter = 0;
			return true;
		}
		// A prefix match with the last queued message is merged the same way, without touching
		// phase.
		if (queue.size() > 0)
		{
			String lastE = ((Message)queue.lastElement()).text;
			if (lastE.length() >= 8 && str.substring(0, 8).equals(lastE.substring(0, 8)))
			{
				int i = 7;
				for (; i < str.length() && i < lastE.length() && (str.charAt(i) < '0' || str.charAt(i) > '9') && str.charAt(i) == lastE.charAt(i); i++)
				{
				}
				String substring = str.substring(i, str.length());
				((Message)queue.lastElement()).text = (new StringBuffer(String.valueOf(lastE))).append(", ").append(substring).toString();
				return true;
			}
		}
		return false;
	}

	private static int startX;
	private static SyncVector queue;
	private static Message current;
	private static int scrollX;
	private static int textWidth;
	private static int frameCounter;
	private static int phase;
	private static int barHeight;

	/**
	 * Starts idle with startX 2 and a 20 px bar.
	 */
	static 
	{
		queue = new SyncVector();
		phase = 5;
		textWidth = 0;
		startX = 2;
		barHeight = 20;
	}
}

/*
 * Static popup panel at the top center of the screen. showWithSubtitle sets the title, subtitle
 * and timeout, and ignores a null title. show and showDefault also set isShowing, which draws an
 * arrow and the title only. render draws only while active and not hidden; GameState.overrideTitle
 * replaces the stored title. clear resets everything.
 */
package app.game;

public final class PopupMessage
{
	public static void showDefault()
	{
		showWithSubtitle(StringConstants.defaultTitle, null, 5000);
		isShowing = true;
	}

	public static void clear()
	{
		title = "";
		subtitle = null;
		isShowing = false;
		timeout = 0;
		active = false;
	}

	public static void show(String title)
	{
		showWithSubtitle(title, null, 5000);
		isShowing = true;
	}

	public static void render(ScaledGraphics g)
	{
		String activeTitle = title;
		if (GameState.overrideTitle != null)
		{
			activeTitle = GameState.overrideTitle;
		}
		// With isShowing set, drawing waits until timeout is 4990 or less; show sets it to 5000.
		if (active && (!isShowing || timeout <= 4990) && !World.hidden)
		{
			byte yPos = 10;
			PanelPainter.drawPanelFrame(GameScreen.centerX - 64, yPos, 128, 40, g);
			if (isShowing)
			{
				// The arrow sits 10 px left of where the centered title would start, and the title
				// is drawn 5 px right of center.
				int arrowX = GameScreen.centerX - BitmapFont.negativeSpacingFont.measureWidth(activeTitle) / 2 - 10;
				GameScreen.drawArrow(arrowX, yPos + 20, g, false);
				BitmapFont f = BitmapFont.negativeSpacingFont;
				f.drawText(g, activeTitle, GameScreen.centerX + 5, yPos + 13, 2);
			} else
			if (subtitle != null)
			{
				BitmapFont f = BitmapFont.negativeSpacingFont;
				f.drawText(g, activeTitle, GameScreen.centerX, yPos + 8, 2);
				BitmapFont f2 = BitmapFont.boldMediumFont;
				f2.drawText(g, subtitle, GameScreen.centerX, yPos + 22, 2);
			} else
			{
				BitmapFont f = BitmapFont.negativeSpacingFont;
				f.drawText(g, activeTitle, GameScreen.centerX, yPos + 13, 2);
			}
		}
	}

	public static void showWithSubtitle(String mainTitle, String sub, int time)
	{
		if (mainTitle == null)
		{
			return;
		}
		active = true;
		title = mainTitle;
		subtitle = sub;
		timeout = time;
	}

	private static String title;
	private static String subtitle;
	public static boolean isShowing;
	static boolean active;
	public static int timeout;
}

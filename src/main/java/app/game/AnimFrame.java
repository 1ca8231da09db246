/*
 * Pairs one image with a long timestamp, forming a single animation frame.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class AnimFrame
{
	public Image image;
	public long timestamp;

	public AnimFrame()
	{
	}
}

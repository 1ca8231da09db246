/*
 * Wraps an image with a creation time stamped at construction and a last-used time starting at
 * zero.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class CachedImage {
	public Image image;
	public long lastUsed;
	public long createdAt;

	public CachedImage() {
		this.image = null;
		this.lastUsed = 0L;
		this.createdAt = System.currentTimeMillis();
	}

}

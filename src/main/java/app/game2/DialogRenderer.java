/*
 * Draws the game's framed panels, tiled buttons, popups and bottom soft-key bar through
 * ScaledGraphics. Most of the layout depends on MainCanvas.hasPointer: touch devices get image
 * buttons, highlight states from TouchControls.pressedButton and decorated panel corners, while
 * key devices get plain text labels and a dark status strip. Button art is cut from
 * GameState.buttonSheet as 29x27 cells, and panel decorations come from MainCanvas.pointerImages.
 * Callers pass MenuItem2 objects and strings, and every method draws straight into the given
 * graphics.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class DialogRenderer {
	/**
	 * Colours are packed RGB integers handed to setColor; they are public and mutable, so any
	 * change affects every later panel drawn.
	 */
	public static int COLOR_BG = 6562304;
	public static int COLOR_SHADOW = 3937280;
	public static int COLOR_HIGHLIGHT = 9581056;
	public static int COLOR_ACCENT = 15224576;
	public static int COLOR_WHITE = 16777215;

	/**
	 * Height in pixels of the key-device bar that drawStatusBar paints at the bottom of the
	 * screen.
	 */
	public static int barHeight = 24;

	/**
	 * Draws up to three soft-key labels. A null item leaves its slot empty, and on touch devices a
	 * label whose text measures zero width is skipped too.
	 */
	public static void drawBottomSlots(ScaledGraphics g, MenuItem2 left, MenuItem2 center, MenuItem2 right) {
		BitmapFont font = (MainCanvas.hasPointer ? BitmapFont.fontHeading: BitmapFont.fontCompact);
		// Vertical nudge added to every label's y so that the taller touch font and the compact
		// key font both sit inside the bar.
		int fontOffset = MainCanvas.hasPointer ? 3 : 1;

		if (MainCanvas.hasPointer) {
			if (left != null) {
				if (font.textWidth(left.label) > 0) {
					// An item with a positive position draws itself; otherwise it uses the fixed
					// slot layout below.
					if ((left.posX > 0) && (left.posY > 0)) {
						left.draw(g);
					} else {
						// Slot indices 0, 1 and 2 (left, centre, right) are matched against the
						// pressed touch button to choose the selected or normal background image.
						if (TouchControls.pressedButton == 0) {
							g.drawImage(GameState.selectedIcon, 1, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						} else {
							g.drawImage(GameState.normalIcon, 1, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						}

						font.drawText(g, left.label, 35, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 2);
					}
				}
			}

			if (center != null) {
				if (font.textWidth(center.label) > 0) {
					if ((center.posX > 0) && (center.posY > 0)) {
						center.draw(g);
					} else {
						if (TouchControls.pressedButton == 1) {
							g.drawImage(GameState.selectedIcon, MainCanvas.centerX - 35, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						} else {
							g.drawImage(GameState.normalIcon, MainCanvas.centerX - 35, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						}

						font.drawText(g, center.label, MainCanvas.centerX, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 2);
					}
				}
			}

			if (right != null) {
				if (font.textWidth(right.label) > 0) {
					if ((right.posX > 0) && (right.posY > 0)) {
						right.draw(g);
					} else {
						if (TouchControls.pressedButton == 2) {
							g.drawImage(GameState.selectedIcon, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						} else {
							g.drawImage(GameState.normalIcon, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - TouchControls.buttonHeight + 1, 0);
						}

						font.drawText(g, right.label, MainCanvas.screenWidth - 35, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 2);
					}
				}
			}

			// Touch devices stop here, so the plain-text layout below runs only on key devices.
			return;
		}

		// On key devices the left label sits 5 px from the left edge, the centre label on centerX
		// and the right label 5 px from the right edge, each with the anchor that suits its side.
		if (left != null) {
			font.drawText(g, left.label, 5, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 0);
		}

		if (center != null) {
			font.drawText(g, center.label, MainCanvas.centerX, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 2);
		}

		if (right != null) {
			// A right item with an icon shows only the image, near the bottom-right corner, and
			// its text is not drawn.
			if (right.icon != null) {
				g.drawImage(right.icon, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5 - 5 - 1, 10);
			} else {
				font.drawText(g, right.label, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - TouchControls.buttonHeight + 4 + fontOffset, 1);
			}
		}		
	}

	/**
	 * Draws a three-slice button from buttonSheet column 0. The active look uses cell rows 3, 4
	 * and 5 (left cap, middle, right cap) and the inactive look uses rows 0, 1 and 2. The art is
	 * always 27 px tall, and the label is placed at anchorX/anchorY, independent of x and y.
	 */
	public static void drawButton(ScaledGraphics g, boolean isActive, int x, int y, int width, int anchorX, int anchorY, String label) {
		g.setColor(0);

		if (isActive) {
			g.drawRegion(GameState.buttonSheet, 0, 27 * 3, 29, 27, 0, x, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 5, 29, 27, 0, x + width - 29, y, 0);
			// An extra middle cell just before the right cap fills the gap that remains when width
			// minus the two caps is not a multiple of 29. For example, width 120 tiles middles at
			// x+29 and x+58, and this cell at x+62 overlaps them up to the cap at x+91.
			g.drawRegion(GameState.buttonSheet, 0, 27 * 4, 29, 27, 0, x + width - 29 - 29, y, 0);

			// Integer division gives the count of whole middle cells; widths under 87 draw none
			// here, and below 58 the caps overlap.
			for (int i = 0; i < (width - 29 - 29) / 29; ++i) {
				g.drawRegion(GameState.buttonSheet, 0, 27 * 4, 29, 27, 0, x + 29 + (i * 29), y, 0);
			}
		} else {
			g.drawRegion(GameState.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 2, 29, 27, 0, x + width - 29, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 1, 29, 27, 0, x + width - 29 - 29, y, 0);

			for (int i = 0; i < (width - 29 - 29) / 29; ++i) {
				g.drawRegion(GameState.buttonSheet, 0, 27 * 1, 29, 27, 0, x + 29 + (i * 29), y, 0);
			}					
		}

		BitmapFont.fontCompact.drawText(g, label, anchorX,  anchorY, 0);
	}

	/**
	 * Same three-slice button as drawButton, but the label is clipped to the button's inner area
	 * using the given height.
	 */
	public static void drawButtonWide(ScaledGraphics g, boolean isActive, int x, int y, int width, int height, int anchorX, int anchorY, String label) {
		g.setColor(0);

		if (isActive) {
			g.drawRegion(GameState.buttonSheet, 0, 27 * 3, 29, 27, 0, x, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 5, 29, 27, 0, x + width - 29, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 4, 29, 27, 0, x + width - 29 - 29, y, 0);

			for (int i = 0; i < (width - 29 - 29) / 29; ++i) {
				g.drawRegion(GameState.buttonSheet, 0, 27 * 4, 29, 27, 0, x + 29 + (i * 29), y, 0);
			}
		} else {
			g.drawRegion(GameState.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 2, 29, 27, 0, x + width - 29, y, 0);
			g.drawRegion(GameState.buttonSheet, 0, 27 * 1, 29, 27, 0, x + width - 29 - 29, y, 0);

			for (int i = 0; i < (width - 29 - 29) / 29; ++i) {
				g.drawRegion(GameState.buttonSheet, 0, 27 * 1, 29, 27, 0, x + 29 + (i * 29), y, 0);
			}					}

		// The clip is left set when this method returns, so a caller that draws more afterwards
		// must reset it.
		g.setClip(x + 3, y + 1, width - 4, height - 4);
		BitmapFont.fontCompact.drawText(g, label, anchorX,  anchorY, 0);
	}

	/**
	 * Draws a panel with centred lines of compact text. With an icon, the panel grows upward by
	 * the icon's height, the text moves up by the same amount and the icon sits below it.
	 */
	public final void drawPopup(ScaledGraphics g, int x, int y, int width, int height, String[] texts, Image icon) {
		if (icon == null) {
			drawPanel(x, y, width, height, g);

			// The first line's baseline starts 20 px below the top minus one glyph height, and
			// each later line moves down by one glyph height.
			int textY = y + 20 - BitmapFont.fontCompact.getGlyphHeight();

			for (int i = 0; i < texts.length; ++i) {
				BitmapFont.fontCompact.drawText(g, texts[i], x + width / 2, textY, 2);
				textY += BitmapFont.fontCompact.getGlyphHeight();
			}

			return;
		}

		// The panel starts icon-height higher and is that much taller, so its bottom edge stays at
		// y + height.
		drawPanel(x, y - icon.getHeight(), width, height + icon.getHeight(), g);

		g.drawImage(icon, x + width / 2, y + height / 2 - 4, 33);

		int textY = y + 20 - BitmapFont.fontCompact.getGlyphHeight();

		for (int i = 0; i < texts.length; ++i) {
			// Text is raised by the icon height so it stays at the top of the enlarged panel.
			BitmapFont.fontCompact.drawText(g, texts[i], x + width / 2, textY - icon.getHeight(), 2);
			textY += BitmapFont.fontCompact.getGlyphHeight();
		}
	}

	/**
	 * Fills a rectangle in the highlight colour, with no border.
	 */
	public static void fillHighlight(int x, int y, int width, int height, ScaledGraphics g) {
		g.setColor(COLOR_HIGHLIGHT);
		g.fillRect(x, y, width, height);
	}

	public static void fillBackground(int x, int y, int width, int height, ScaledGraphics g) {
		g.setColor(COLOR_BG);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Draws three nested outlines, black outermost, then a light ring, then a dark ring on the
	 * rectangle's own edge. Each ring lies one pixel further in, because drawRect covers width+1
	 * by height+1 pixels.
	 */
	public static void drawBorder(int x, int y, int width, int height, ScaledGraphics g) {
		g.setColor(0);
		g.drawRect(x - 2, y - 2, width + 2 + 1, height + 2 + 1);
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		g.setColor(5720393);
		g.drawRect(x, y, width - 1, height - 1);

		// Touch devices add corner ornaments from one corner image, drawn as is for top-left and
		// with transforms 2, 1 and 3 for the other corners, plus a second image centred above the
		// top edge.
		if (MainCanvas.hasPointer) {
			g.drawImage(MainCanvas.pointerImages[0], x - 4, y - 3, 0x14);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 2, x + width + 4, y - 3, Anchors.topRight);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 1, x - 4, y + height + 3, Anchors.bottomLeft);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 3, x + width + 4, y + height + 3, Anchors.bottomRight);
			g.drawImage(MainCanvas.pointerImages[1], x + width / 2, y - 4, Anchors.bottomCenter);
		}
	}

	/**
	 * Fills the background and then draws the same border and ornaments as drawBorder; the two
	 * copies must be kept in step when either one changes.
	 */
	public static void drawPanel(int x, int y, int width, int height, ScaledGraphics g) {
		g.setColor(COLOR_BG);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x - 2, y - 2, width + 2 + 1, height + 2 + 1);
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		g.setColor(5720393);
		g.drawRect(x, y, width - 1, height - 1);

		if (MainCanvas.hasPointer) {
			g.drawImage(MainCanvas.pointerImages[0], x - 4, y - 3, 0x14);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 2, x + width + 4, y - 3, Anchors.topRight);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 1, x - 4, y + height + 3, Anchors.bottomLeft);
			g.drawRegion(MainCanvas.pointerImages[0], 0, 0, MainCanvas.cornerWidth, MainCanvas.cornerHeight, 3, x + width + 4, y + height + 3, Anchors.bottomRight);
			g.drawImage(MainCanvas.pointerImages[1], x + width / 2, y - 4, Anchors.bottomCenter);
		}
	}

	/**
	 * Touch devices draw nothing here; their bottom area is covered by the button images in
	 * drawBottomSlots.
	 */
	public static void drawStatusBar(ScaledGraphics g) {
		if (MainCanvas.hasPointer) {
			return;
		}
		g.setColor(0);
		// The extra row in the height makes the black bar reach the last screen row.
		g.fillRect(0, MainCanvas.screenHeight - barHeight, MainCanvas.screenWidth, barHeight + 1);
		g.setColor(8947848);
		// A one-pixel grey line drawn one row below the bar's top edge.
		g.fillRect(0, MainCanvas.screenHeight - barHeight + 1, MainCanvas.screenWidth, 1);
	}
}

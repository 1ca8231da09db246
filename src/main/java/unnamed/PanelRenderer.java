/*
 * Draws the game's UI chrome on a ScaledGraphics: soft-key buttons, tiled one-row panels from
 * GameState.panelImage, framed list boxes and the bottom divider bar. The layout depends on
 * GameView.hasPointer. Pointer devices get image buttons and corner ornaments on frames; other
 * devices get plain text soft keys and the divider. Every method except drawList is static, and
 * they share only the public colour and row-height fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PanelRenderer {
    public static int colorBorderDark = 6562304;
    public static int colorShadowDark = 3937280;
    public static int colorHighlight = 15224576;
    public static int colorWhite = 16777215;
    public static int colorBorderRed = 9581056;
    /**
     * Height of the bar drawn by drawDivider.
     */
    public static int rowHeight = 24;

    

    /**
     * Without a pointer, labels are drawn as text along the bottom even when empty. With a
     * pointer, a button is skipped when its text measures zero width, and a button with positive x
     * and y paints itself instead of using its fixed slot.
     */
    public static void drawButtons(ScaledGraphics graphics, MenuItem leftButton, MenuItem centerButton, MenuItem rightButton) {
        BitmapFont font = GameView.hasPointer ? BitmapFont.fontMonospace : BitmapFont.fontOutline;
        // Labels are drawn at screenHeight - SoftKeyBar.height + 4 + textOffset, which is 7 pixels
        // into the bar with a pointer and 5 without.
        int textOffset = GameView.hasPointer ? 3 : 1;
        if (!GameView.hasPointer) {
            if (leftButton != null) {
                font.drawString(graphics, leftButton.text, 5, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 0);
            }
            if (centerButton != null) {
                font.drawString(graphics, centerButton.text, GameView.halfWidth, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 2);
            }
            if (rightButton != null) {
                // When present, the icon replaces the right label and is placed 5 pixels from the
                // right edge and 11 pixels above the bottom.
                if (rightButton.icon != null) {
                    graphics.drawImage(rightButton.icon, GameView.screenWidth - 5, GameView.screenHeight - 11, 10);
                } else {
                    font.drawString(graphics, rightButton.text, GameView.screenWidth - 5, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 1);
                }
            }
            return;
        }
        if ((leftButton != null) && (font.measureWidth(leftButton.text) > 0)) {
            if ((leftButton.x > 0) && (leftButton.y > 0)) {
                leftButton.paint(graphics);
            } else {
                // The slot whose index equals SoftKeyBar.focusIndex gets selectedButtonImage: 0 is
                // left, 1 is centre and 2 is right.
                if (SoftKeyBar.focusIndex == 0) {
                    graphics.drawImage(GameState.selectedButtonImage, 1, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                } else {
                    graphics.drawImage(GameState.buttonImage, 1, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                }
                // The fixed slots put the image at x = 1, halfWidth - 35 and screenWidth - 71,
                // with the labels at 35, halfWidth and screenWidth - 35.
                font.drawString(graphics, leftButton.text, 35, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 2);
            }
        }
        if ((centerButton != null) && (font.measureWidth(centerButton.text) > 0)) {
            if ((centerButton.x > 0) && (centerButton.y > 0)) {
                centerButton.paint(graphics);
            } else {
                if (SoftKeyBar.focusIndex == 1) {
                    graphics.drawImage(GameState.selectedButtonImage, GameView.halfWidth - 35, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                } else {
                    graphics.drawImage(GameState.buttonImage, GameView.halfWidth - 35, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                }
                font.drawString(graphics, centerButton.text, GameView.halfWidth, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 2);
            }
        }
        if ((rightButton != null) && (font.measureWidth(rightButton.text) > 0)) {
            if ((rightButton.x > 0) && (rightButton.y > 0)) {
                rightButton.paint(graphics);
            } else {
                if (SoftKeyBar.focusIndex == 2) {
                    graphics.drawImage(GameState.selectedButtonImage, GameView.screenWidth - 71, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                } else {
                    graphics.drawImage(GameState.buttonImage, GameView.screenWidth - 71, (GameView.screenHeight - SoftKeyBar.height) + 1, 0);
                }
                font.drawString(graphics, rightButton.text, GameView.screenWidth - 35, (GameView.screenHeight - SoftKeyBar.height) + 4 + textOffset, 2);
            }
        }
    }
    
    /**
     * Builds a bar 27 pixels high from 29-pixel tiles: a left cap, a right cap, one middle tile
     * ending where the right cap starts, then (width - 58) / 29 middle tiles starting at x + 29.
     * For width 130 that gives tiles at x + 29 and x + 58, the extra tile at x + 72 covering the
     * remainder, and the right cap at x + 101.
     */
    public static void drawPanel(ScaledGraphics graphics, boolean selected, int x, int y, int width, int textX, int textY, String label) {
           
        graphics.setColor(0);
        // Selected panels take their left cap, middle and right cap from source rows 81, 108 and
        // 135; unselected panels use rows 0, 27 and 54.
        if (selected) {
		  graphics.drawImageRegion(GameState.panelImage, 0, 81, 29, 27, 0, x, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 108, 29, 27, 0, x + width - 29 * 2, y, 0);
          for (int k = 0; k < (width - 29 * 2) / 29; k++) {
                graphics.drawImageRegion(GameState.panelImage, 0, 108, 29, 27, 0, x + 29 + k * 29, y, 0);
          }
        } else {
		  graphics.drawImageRegion(GameState.panelImage, 0, 0, 29, 27, 0, x, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 27, 29, 27, 0, x + width - 29 * 2, y, 0);
          for (int k = 0; k < (width - 29 * 2) / 29; k++) {
                graphics.drawImageRegion(GameState.panelImage, 0, 27, 29, 27, 0, x + 29 + k * 29, y, 0);
          }
        }                
        // No clip is set here, unlike in drawBoxedPanel.
        BitmapFont.fontOutline.drawString(graphics, label, textX, textY, 0);
    }
    
    /**
     * Rows are centred on x + w / 2, the first at y + 20 minus one line height and each following
     * row one line lower. With pointerIcon, the frame grows upward by the icon's height and the
     * rows move up by the same amount, while the icon is placed near the middle of the box.
     */
    public final void drawList(ScaledGraphics g, int x, int y, int w, int h, String[] rows, Image pointerIcon) {
        if (pointerIcon == null) {
            drawFrame(x, y, w, h, g);
            int i = (y + 20) - BitmapFont.fontOutline.getLineHeight();
            for (int j = 0; j < rows.length; j++) {
                BitmapFont.fontOutline.drawString(g, rows[j], x + w / 2, i, 2);
                i += BitmapFont.fontOutline.getLineHeight();
            }
        } else {
            drawFrame(x, y - pointerIcon.getHeight(), w, h + pointerIcon.getHeight(), g);
            g.drawImage(pointerIcon, x + w / 2, y + h / 2 - 4, 33);
            int i = (y + 20) - BitmapFont.fontOutline.getLineHeight();
            for (int j = 0; j < rows.length; j++) {
                BitmapFont.fontOutline.drawString(g, rows[j], x + w / 2, i - pointerIcon.getHeight(), 2);
                i += BitmapFont.fontOutline.getLineHeight();
            }
        }

    }

    public static void fillHighlight(int x, int y, int width, int height, ScaledGraphics graphics) {
        graphics.setColor(colorBorderRed);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Fills with colorBorderDark, then draws three nested outlines one pixel apart, starting at x
     * - 2, x - 1 and x, with sizes that differ by 2 from one outline to the next.
     */
    public static void drawFrame(int x, int y, int width, int height, ScaledGraphics graphics) {
        graphics.setColor(colorBorderDark);
        graphics.fillRect(x, y, width, height);

        graphics.setColor(0);
        graphics.drawRect(x - 2, y - 2, width + 3, height + 3);

        graphics.setColor(13948116);
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);

        graphics.setColor(5720393);
        graphics.drawRect(x, y, width - 1, height - 1);

        // Pointer devices also get uiImages[0] at each corner, the last three copies drawn with
        // transform arguments 2, 1 and 3, and uiImages[1] at x + width / 2, 4 pixels above y.
        if (GameView.hasPointer) {

            graphics.drawImage(GameView.uiImages[0], x - 4, y - 3, 20);

            

            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 2, x + width + 4, y - 3, ColorPalette.shadowColor);
            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 1, x - 4, y + height + 3, ColorPalette.whiteColor);
            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 3, x + width + 4, y + height + 3, ColorPalette.highlightColor);

            graphics.drawImage(GameView.uiImages[1], x + width / 2, y - 4, ColorPalette.borderColor);

        }
    }

 /**
  * Draws the same outlines and pointer ornaments as drawFrame without the colorBorderDark fill, so
  * whatever is already drawn inside stays visible.
  */
 public static void drawFrameNoBackground(int x, int y, int width, int height, ScaledGraphics graphics) {
        graphics.setColor(0);
        graphics.drawRect(x - 2, y - 2, width + 3, height + 3);

        graphics.setColor(13948116);
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);

        graphics.setColor(5720393);
        graphics.drawRect(x, y, width - 1, height - 1);

        if (GameView.hasPointer) {

            graphics.drawImage(GameView.uiImages[0], x - 4, y - 3, 20);

            

            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 2, x + width + 4, y - 3, ColorPalette.shadowColor);
            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 1, x - 4, y + height + 3, ColorPalette.whiteColor);
            graphics.drawImageRegion(GameView.uiImages[0], 0, 0, GameView.bgWidth, GameView.bgHeight, 3, x + width + 4, y + height + 3, ColorPalette.highlightColor);

            graphics.drawImage(GameView.uiImages[1], x + width / 2, y - 4, ColorPalette.borderColor);

        }
    }

    /**
     * The same fill drawFrame uses for its background, without any outline.
     */
    public static void fillBackground(int x, int y, int width, int height, ScaledGraphics graphics) {
        graphics.setColor(colorBorderDark);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Drawn only on devices without a pointer. It draws a black bar rowHeight + 1 pixels tall
     * starting at screenHeight - rowHeight, then a one-pixel line one pixel below the bar's top;
     * with rowHeight 24 the line lands at screenHeight - 23.
     */
    public static void drawDivider(ScaledGraphics graphics) {
        if (GameView.hasPointer) {
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, GameView.screenHeight - rowHeight, GameView.screenWidth, rowHeight + 1);
        graphics.setColor(8947848);
        graphics.fillRect(0, GameView.screenHeight - (rowHeight - 1), GameView.screenWidth, 1);

    }


    /**
     * Uses the same tiles as drawPanel; height only sizes the clip rectangle that is set before
     * the label is drawn.
     */
    public static void drawBoxedPanel(ScaledGraphics graphics, boolean selected, int x, int y, int width, int height, int textX, int textY, String label) {

        graphics.setColor(0);
        if (selected) {
		  graphics.drawImageRegion(GameState.panelImage, 0, 81, 29, 27, 0, x, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 108, 29, 27, 0, x + width - 29 * 2, y, 0);
          for (int k = 0; k < (width - 29 * 2) / 29; k++) {
                graphics.drawImageRegion(GameState.panelImage, 0, 108, 29, 27, 0, x + 29 + k * 29, y, 0);
          }
        } else {
		  graphics.drawImageRegion(GameState.panelImage, 0, 0, 29, 27, 0, x, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
          graphics.drawImageRegion(GameState.panelImage, 0, 27, 29, 27, 0, x + width - 29 * 2, y, 0);
          for (int k = 0; k < (width - 29 * 2) / 29; k++) {
                graphics.drawImageRegion(GameState.panelImage, 0, 27, 29, 27, 0, x + 29 + k * 29, y, 0);
          }
        }                
        // The clip spans x + 3 to x + width - 1 and y + 1 to y + height - 3, and it is not
        // restored before returning.
        graphics.setClip(x+3,y+1,width-4,height-4);
        BitmapFont.fontOutline.drawString(graphics, label, textX, textY, 0);
    }

    
}

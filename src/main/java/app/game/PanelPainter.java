/*
 * Draws the shared interface chrome: the bottom soft-key action bar, tiled banners cut from a
 * strip image, framed text boxes, panel borders with corner decorations in pointer mode, and a
 * bottom strip line. Every method except drawTextBox is static. They read screen size, input mode
 * and images from GameScreen, BaseScreen and World, which must be set up before any draw call.
 * Colours are packed RGB ints set once in the static block.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class PanelPainter {
    public static int colorLight;
    public static int colorDark;
    public static int colorMid;
    public static int colorHighlight;
    public static int colorAlt;
    public static int headerHeight;

    static {
        // headerHeight is the pixel height of the bottom strip that drawHeaderLine paints.
        PanelPainter.colorDark = 6562304;
        PanelPainter.colorAlt = 9581056;
        PanelPainter.colorMid = 3937280;
        PanelPainter.colorHighlight = 15224576;
        PanelPainter.colorLight = 16777215;
        PanelPainter.headerHeight = 24;
    }

    public PanelPainter() {
        super();
    }

    /**
     * Without a pointer, the labels are drawn as plain text at the left, centre and right of the
     * bottom bar, and the right slot shows its icon instead of text when it has one. With a
     * pointer, each item with non-empty text gets a button image. That image is shown pressed when
     * BaseScreen.activeZone equals the slot index 0, 1 or 2, unless the item has a positive
     * position, in which case it draws itself.
     */
    public static void drawActionBar(ScaledGraphics g, MenuItem2 leftItem, MenuItem2 centerItem, MenuItem2 rightItem) {
        BitmapFont font = GameScreen.hasPointer ? BitmapFont.largeFont : BitmapFont.negativeSpacingFont;
        // Pointer mode uses the large font and places the text 3 pixels lower inside the button
        // instead of 1.
        int textOffset = GameScreen.hasPointer ? 3 : 1;
        if(!GameScreen.hasPointer) {
            if(leftItem != null) {
                font.drawText(g, leftItem.text, 5, GameScreen.screenHeight - BaseScreen.buttonHeight + 4 + textOffset, 0);
            }

            if(centerItem != null) {
                font.drawText(g, centerItem.text, GameScreen.centerX, GameScreen.screenHeight - BaseScreen.buttonHeight + 4 +
                        textOffset, 2);
            }

            if(rightItem == null) {
                return;
            }

            if(rightItem.icon != null) {
                g.drawImageAt(rightItem.icon, GameScreen.screenWidth - 5, GameScreen.screenHeight - 11, 10);
                return;
            }

            font.drawText(g, rightItem.text, GameScreen.screenWidth - 5, GameScreen.screenHeight - BaseScreen.buttonHeight + 4 +
                    textOffset, 1);
            return;
        }

        // Items whose text measures zero width are skipped, so no blank button is drawn.
        if(leftItem != null && font.measureWidth(leftItem.text) > 0) {
            if(leftItem.posX > 0 && leftItem.posY > 0) {
                leftItem.draw(g);
            }
            else {
                if(BaseScreen.activeZone == 0) {
                    g.drawImageAt(World.buttonPressedImage, 1, GameScreen.screenHeight - BaseScreen.buttonHeight + 1, 0);
                }
                else {
                    g.drawImageAt(World.buttonImage, 1, GameScreen.screenHeight - BaseScreen.buttonHeight + 1, 0);
                }

                // Each label is placed 35 pixels right of its button image's left edge; the same
                // offset is used for the centre button at centerX - 35 and the right one at
                // screenWidth - 71.
                font.drawText(g, leftItem.text, 35, GameScreen.screenHeight - BaseScreen.buttonHeight + 4 + textOffset, 2);
            }
        }

        if(centerItem != null && font.measureWidth(centerItem.text) > 0) {
            if(centerItem.posX > 0 && centerItem.posY > 0) {
                centerItem.draw(g);
            }
            else {
                if(BaseScreen.activeZone == 1) {
                    g.drawImageAt(World.buttonPressedImage, GameScreen.centerX - 35, GameScreen.screenHeight - BaseScreen
                            .buttonHeight + 1, 0);
                }
                else {
                    g.drawImageAt(World.buttonImage, GameScreen.centerX - 35, GameScreen.screenHeight - BaseScreen
                            .buttonHeight + 1, 0);
                }

                font.drawText(g, centerItem.text, GameScreen.centerX, GameScreen.screenHeight - BaseScreen.buttonHeight +
                        4 + textOffset, 2);
            }
        }

        if(rightItem == null || font.measureWidth(rightItem.text) <= 0) {
            return;
        }

        if(rightItem.posX > 0 && rightItem.posY > 0) {
            rightItem.draw(g);
            return;
        }

        if(BaseScreen.activeZone == 2) {
            g.drawImageAt(World.buttonPressedImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - BaseScreen.buttonHeight +
                    1, 0);
        }
        else {
            g.drawImageAt(World.buttonImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - BaseScreen.buttonHeight +
                    1, 0);
        }

        font.drawText(g, rightItem.text, GameScreen.screenWidth - 35, GameScreen.screenHeight - BaseScreen.buttonHeight +
                4 + textOffset, 2);
    }

    /**
     * Builds a horizontal banner from 29 by 27 tiles of World.bannerImage. The normal set uses
     * source rows 0, 27 and 54 for left cap, middle and right cap; the highlighted set uses rows
     * 81, 108 and 135. The right cap goes at width - 29 and one middle tile at width - 58, then
     * (width - 58) / 29 more middle tiles fill from x + 29. For width 160, fills at x+29, x+58 and
     * x+87 leave a gap that the fixed tile at x+102 covers.
     */
    public static void drawTiledBanner(ScaledGraphics g, boolean highlighted, int x, int y, int width, int textX, int textY, String text) {
        g.setColor(0);
        int tile;
        if(highlighted) {
            g.drawImageRegion(World.bannerImage, 0, 81, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            for(tile = 0; tile < (width - 58) / 29; ++tile) {
                g.drawImageRegion(World.bannerImage, 0, 108, 29, 27, 0, x + 29 + tile * 29, y, 0);
            }
        }
        else {
            g.drawImageRegion(World.bannerImage, 0, 0, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            int middleTile;
            for(middleTile = 0; middleTile < (width - 58) / 29; ++middleTile) {
                g.drawImageRegion(World.bannerImage, 0, 27, 29, 27, 0, x + 29 + middleTile * 29, y, 0);
            }
        }

        // The text is drawn last, over the tiles, at caller-given coordinates that do not depend
        // on the banner's position.
        BitmapFont.negativeSpacingFont.drawText(g, text, textX, textY, 0);
    }

    /**
     * Uses the same tiling as drawTiledBanner, then clips the text to the banner interior, inset 3
     * pixels from the left and 1 from the top.
     */
    public static void drawTiledBannerBox(ScaledGraphics g, boolean highlighted, int x, int y, int width, int height, int textX, int textY, String text) {
        g.setColor(0);
        int tile;
        if(highlighted) {
            g.drawImageRegion(World.bannerImage, 0, 81, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            for(tile = 0; tile < (width - 58) / 29; ++tile) {
                g.drawImageRegion(World.bannerImage, 0, 108, 29, 27, 0, x + 29 + tile * 29, y, 0);
            }
        }
        else {
            g.drawImageRegion(World.bannerImage, 0, 0, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawImageRegion(World.bannerImage, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            for(tile = 0; tile < (width - 58) / 29; ++tile) {
                g.drawImageRegion(World.bannerImage, 0, 27, 29, 27, 0, x + 29 + tile * 29, y, 0);
            }
        }

        g.setClipRect(x + 3, y + 1, width - 4, height - 4);
        BitmapFont.negativeSpacingFont.drawText(g, text, textX, textY, 0);
    }

    /**
     * The first line is drawn 20 minus one line height below the top, for example at y + 10 with a
     * 10-pixel line height, and later lines follow one line height apart. With an image, the frame
     * grows upward by the image height and every line shifts up by the same amount. The image
     * itself is drawn at the box centre, 4 pixels above the middle.
     */
    public final void drawTextBox(ScaledGraphics g, int x, int y, int width, int height, String[] lines, Image image) {
        int lineY;
        int line;
        if(image == null) {
            PanelPainter.drawPanelFrame(x, y, width, height, g);
            lineY = y + 20 - BitmapFont.negativeSpacingFont.getLineHeight();
            line = 0;
            while(line < lines.length) {
                BitmapFont.negativeSpacingFont.drawText(g, lines[line], x + width / 2, lineY, 2);
                ++line;
                lineY += BitmapFont.negativeSpacingFont.getLineHeight();
            }
        }
        else {
            PanelPainter.drawPanelFrame(x, y - image.getHeight(), width, height + image.getHeight(), g
            );
            g.drawImageAt(image, x + width / 2, y + height / 2 - 4, 33);
            lineY = y + 20 - BitmapFont.negativeSpacingFont.getLineHeight();
            line = 0;
            while(line < lines.length) {
                BitmapFont.negativeSpacingFont.drawText(g, lines[line], x + width / 2, lineY - image.getHeight(), 2
                );
                ++line;
                lineY += BitmapFont.negativeSpacingFont.getLineHeight();
            }
        }
    }

    /**
     * Fills the area with colorAlt only; no border is drawn.
     */
    public static void fillHighlight(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(PanelPainter.colorAlt);
        g.fillRectangle(x, y, width, height);
    }

    /**
     * Fills the box with colorDark and then draws three nested rectangles in three fixed colours,
     * from 2 pixels outside the box in to its own edge. In pointer mode, the first button icon is
     * drawn at the top-left corner as is. The other three corners reuse a region of the same icon
     * with transform codes 2, 1 and 3, and the second icon is centred on the top edge.
     */
    public static void drawPanelFrame(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(PanelPainter.colorDark);
        g.fillRectangle(x, y, width, height);
        g.setColor(0);
        g.drawRectangle(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRectangle(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRectangle(x, y, width - 1, height - 1);
        if(GameScreen.hasPointer) {
            g.drawImageAt(GameScreen.buttonIcons[0], x - 4, y - 3, 20);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 2, x + width + 4, y - 3, Colors.anchorTopRight);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 1, x - 4, y + height + 3, Colors.anchorBottomLeft);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 3, x + width + 4, y + height + 3, Colors.anchorBottomRight);
            g.drawImageAt(GameScreen.buttonIcons[1], x + width / 2, y - 4, Colors.anchorTopCenter);
        }
    }

    /**
     * Draws the same border and corner pieces as drawPanelFrame but without the background fill,
     * so whatever lies under the box stays visible.
     */
    public static void drawOutline(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(0);
        g.drawRectangle(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRectangle(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRectangle(x, y, width - 1, height - 1);
        if(GameScreen.hasPointer) {
            g.drawImageAt(GameScreen.buttonIcons[0], x - 4, y - 3, 20);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 2, x + width + 4, y - 3, Colors.anchorTopRight);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 1, x - 4, y + height + 3, Colors.anchorBottomLeft);
            g.drawImageRegion(GameScreen.buttonIcons[0], 0, 0, GameScreen.buttonWidth, GameScreen
                    .buttonFrameWidth, 3, x + width + 4, y + height + 3, Colors.anchorBottomRight);
            g.drawImageAt(GameScreen.buttonIcons[1], x + width / 2, y - 4, Colors.anchorTopCenter);
        }
    }

    public static void fillBackground(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(PanelPainter.colorDark);
        g.fillRectangle(x, y, width, height);
    }

    /**
     * Only on devices without a pointer, this paints a black strip headerHeight + 1 pixels tall at
     * the bottom of the screen. It then draws a one-pixel line in another colour one pixel below
     * the strip's top.
     */
    public static void drawHeaderLine(ScaledGraphics g) {
        if(GameScreen.hasPointer) {
            return;
        }

        g.setColor(0);
        g.fillRectangle(0, GameScreen.screenHeight - PanelPainter.headerHeight, GameScreen.screenWidth,
                PanelPainter.headerHeight + 1);
        g.setColor(8947848);
        g.fillRectangle(0, GameScreen.screenHeight - (PanelPainter.headerHeight - 1),
                GameScreen.screenWidth, 1);
    }
}

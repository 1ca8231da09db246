/*
 * Draws one horizontal band of a sheet image, chosen by row number. The constructor splits the
 * image height into whole rows of cellHeight and stores each row's top offset; drawRow draws the
 * cellWidth-wide strip from the left edge at the requested position.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   private Image sheet;
   private int cellWidth;
   private int cellHeight;
   private int imageHeight;
   private int rowCount;
   private int[] rowOffsets;

   public SpriteSheet(Image sheet, int cellWidth, int cellHeight) {
      this.sheet = sheet;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.imageHeight = sheet.getHeight();
      // Integer division drops a partial row: a 50-pixel sheet with 16-pixel cells has 3 rows, and
      // its last 2 pixels are never drawn.
      this.rowCount = this.imageHeight / cellHeight;
      this.rowOffsets = new int[this.rowCount];

      for(int row = 0; row < this.rowCount; ++row) {
         this.rowOffsets[row] = row * cellHeight;
      }

   }

   public final void drawRow(int row, int x, int y, int transform, int anchor, ScaledGraphics graphics) {
      // Row numbers outside 0 to rowCount - 1 draw nothing.
      if(row >= 0 && row < this.rowCount) {
         graphics.drawRegion(this.sheet, 0, this.rowOffsets[row], this.cellWidth, this.cellHeight, transform, x, y, anchor);
      }

   }
}

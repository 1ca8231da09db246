package unnamed;

/**
 * Stores an item's type, its col/row position, its cols/rows size and two text fields; the
 * constructor widens the byte type to int.
 */
public final class ItemRecord {
   public int col;
   public int row;
   public int type;
   public String label;
   public String detail;
   public int cols;
   public int rows;

   public ItemRecord(byte type, int col, int row, String label, String detail, int cols, int rows) {
      this.col = col;
      this.row = row;
      this.type = type;
      this.label = label;
      this.detail = detail;
      this.cols = cols;
      this.rows = rows;
   }
}

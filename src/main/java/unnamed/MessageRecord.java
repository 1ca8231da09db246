/*
 * Stores a message's category, options, indices and flags. The constructor splits the name and
 * description into lines at width 155, using the small font and the large font.
 */
package unnamed;

public final class MessageRecord {
   public int category;
   public String[] names;
   public String[] descriptions;
   public String[] options;
   public short[] indices;
   public short flags;

   public MessageRecord(short id, byte category, String nameText, String descriptionText, String[] options, short[] indices, short flags) {
      this.category = category;
      this.names = BitmapFont.fontSmall.splitLines(nameText, 155);
      this.descriptions = BitmapFont.fontLarge.splitLines(descriptionText, 155);
      this.options = options;
      this.indices = indices;
      this.flags = flags;
   }
}

/*
 * Pairs a string with a byte tag in two public fields.
 */
package app.game2;

public final class TaggedValue {
   public String text;
   public byte tag;

   public TaggedValue(String text, byte tag) {
      this.text = text;
      this.tag = tag;
   }
}

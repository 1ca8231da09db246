/*
 * Pairs a text string with a byte kind tag; both fields are public and can be changed.
 */
package unnamed;

public final class TaggedText {

   public String text;
   public byte kind;

   public TaggedText(String text, byte kind) {
      this.text = text;
      this.kind = kind;
   }
}

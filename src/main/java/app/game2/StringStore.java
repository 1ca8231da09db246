/*
 * Exposes one static text field through a getter; nothing here reassigns it.
 */
package app.game2;

public final class StringStore {
   private static String text = "";

   public static String getText() {
      return text;
   }
}

/*
 * Checks text for banned words by lowercasing it and looking for each word in
 * ImageDecoder.blockedWords as a substring.
 */
package app.game2;

public class WordFilter implements Runnable {
   static {
      new SyncVector();
   }

   public static boolean containsBlockedWord(String text) {
      if(ImageDecoder.blockedWords.size() > 0) {
         for(int i = 0; i < ImageDecoder.blockedWords.size(); ++i) {
            String word = (String)ImageDecoder.blockedWords.elementAt(i);
            // Only the text is lowercased, so a stored word must be lowercase to match; "spam"
            // matches "SPAMMER", "Spam" does not.
            if(text.toLowerCase().indexOf(word) != -1) {
               return true;
            }
         }
      }

      return false;
   }

   // Always throws a NullPointerException.
   public void run() {
      throw null;
   }
}

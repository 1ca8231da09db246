/*
 * containsBlockedWord lowercases the text and returns true as soon as it contains any entry of
 * ImageCodec.blockedWords.
 */
package unnamed;

public class WordFilter implements Runnable {

   static {
      new SyncVector();
   }

   public void run() {
      throw null;
   }

   /**
    * The words are compared as stored, so only lowercase entries can match; an empty list or no
    * match gives false.
    */
   public static boolean containsBlockedWord(String text) {
      if(ImageCodec.blockedWords.size() > 0) {
         for(int i = 0; i < ImageCodec.blockedWords.size(); ++i) {
            String word = (String)ImageCodec.blockedWords.elementAt(i);
            if(text.toLowerCase().indexOf(word) != -1) {
               return true;
            }
         }
      }

      return false;
   }
}

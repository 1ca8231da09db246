/*
 * matchesFilter lowercases the text and returns true on the first word in Device.filterWords found
 * anywhere inside it; words are compared as stored, so only lowercase ones can match.
 */
package app.game;

public class WordFilter implements Runnable {
    static {
        new SyncVector();
    }

    @Override
    public void run() {
        throw null;
    }

    public static boolean matchesFilter(String text) {
        if (Device.filterWords.size() > 0) {
            for (int i = 0; i < Device.filterWords.size(); ++i) {
                String word = (String) Device.filterWords.elementAt(i);
                if (text.toLowerCase().indexOf(word) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

}

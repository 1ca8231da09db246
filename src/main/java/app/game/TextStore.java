/*
 * Holds one static string and hands it out through getText.
 */
package app.game;

public final class TextStore {
    private static String text = "";

    public static String getText() {
        return text;
    }
}

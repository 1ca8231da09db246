package app.game;

// Hands links from server dialogs (actions 8881/8883) to the platform.
public final class LinkHandler {
    private LinkHandler() {
    }

    // Opens a web link through the MIDlet's platformRequest.
    public static void open(String url) {
        GameMidlet.openUrl(url);
    }

    // Opens a message to the short code with the given text (sms: URI of MIDP platformRequest).
    public static void openWithCode(String text, short code) {
        // The text goes in unchanged, e.g. code 1234 and "hi" give "sms:1234?body=hi".
        GameMidlet.openUrl("sms:" + code + "?body=" + text);
    }
}

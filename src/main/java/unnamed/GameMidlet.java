/*
 * MIDlet entry point. The constructor creates the canvas, sets the server connection's listener,
 * starts the game view and installs an exit screen as the first scene, and startApp then shows
 * that canvas. Static fields hold connection settings and parallel arrays of saved links, which
 * saveRecords writes to the record store. Helpers open a URL or read a bundled text resource.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static byte saveVersion = 1;
    public static int port = 14444;
    public static String host = "";
    public static GameMidlet instance;
    public static byte selectedIndex = 0;
    public static String[] strArr1;
    public static String[] strArr2;
    public static short[] linkPorts;
    public static byte[] linkTypes;
    public static int[] linkValues;
    public static byte[] linkExtra;

    /**
     * The order matters: GameCanvas.instance must exist before startApp displays it, and instance
     * must be set before openUrl can use it.
     */
    public GameMidlet() {
        SessionManager.silenceOutput();
        GameCanvas.instance = new GameCanvas();
        ServerConnection.getInstance().setListener(ImageCodec.getInstance());
        instance = this;
        (new GameView()).start5();
        GameTicker.frameCounter = 0;
        GameView.currentScene = new ExitScreen();
    }

    @Override
    protected void destroyApp(boolean unconditional)
    {

    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    /**
     * The view loop is stopped by clearing GameView.running before the MIDlet reports itself
     * destroyed.
     */
    public final void exitGame() {
        GameView.running = false;
        System.gc();
        this.notifyDestroyed();
    }

    /**
     * An empty URL is ignored. After a successful platform request the MIDlet ends itself. Any
     * exception is swallowed, and the app keeps running.
     */
    public static void openUrl(String url) {
        if (!url.equals("")) {
            try {
                instance.platformRequest(url);
                instance.notifyDestroyed();
            } catch (Exception e) {
            }

        }
    }

    /**
     * The name is made absolute with a leading "/". The data is read in a single call sized by
     * available(). A missing resource produces a null stream, and the NullPointerException that
     * follows is caught like any other failure, giving "".
     */
    public static String readResource(String name) {
        InputStream stream = "".getClass().getResourceAsStream("/".concat(String.valueOf(name)));
        String text;
        try {
            byte[] data = new byte[stream.available()];
            stream.read(data);
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            text = "";
        }
        return text;
    }

    /**
     * Layout: one count byte, then for each index two UTF strings, a short, a byte and an int,
     * taken from the parallel arrays; linkExtra is not written. The arrays must be at least as
     * long as strArr1, or the exception silently cancels the save. writeByte keeps only the low 8
     * bits of the length, so 300 entries would be stored as 44.
     */
    public static void saveRecords() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeByte(strArr1.length);

            for(int i = 0; i < strArr1.length; ++i) {
                out.writeUTF(strArr1[i]);
                out.writeUTF(strArr2[i]);
                out.writeShort(linkPorts[i]);
                out.writeByte(linkTypes[i]);
                out.writeInt(linkValues[i]);
            }

            RMS.saveBytes("NJlink", bytes.toByteArray());
            out.close();
            MainMenuScreen2.loadSavedSlot();
        } catch (Exception e) {
        }
    }
}

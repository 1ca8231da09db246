/*
 * Acts as the MIDlet entry point. The constructor creates the canvas, attaches a device listener
 * to the server link, starts the GameScreen thread and sets a loading scene, and startApp then
 * shows that canvas. quit stops the screen loop before notifying destruction. The static helpers
 * open a platform URL, read a bundled UTF-8 resource and write the record tables into the record
 * store.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    public static GameMidlet instance;
    public static String pendingUrl = "";

    /**
     * These are parallel tables indexed together by saveRecords, so values, levels, types and
     * counts must each be at least as long as names.
     */
    public static String[] names;
    public static String[] values;
    public static short[] levels;
    public static byte[] types;
    public static int[] counts;

    public static byte paused = 0;
    public static int seed = 14444;
    public static byte[] flags;
    public static byte difficulty = 1;

    public GameMidlet()
    {
        StateManager.suppressOutput();
        GameCanvas.instance = new GameCanvas();
        ServerLink.getInstance().setListener(Device.create());
        instance = this;
        (new GameScreen()).startThread();
        FrameTicker.tickCount = 0;
        // The loading scene is assigned after the screen thread has already been started.
        GameScreen.currentScene = new LoadingScreen();
    }

    @Override
    protected void destroyApp(boolean byUser)
    {
    }

    @Override
    protected void pauseApp()
    {
    }

    @Override
    protected void startApp()
    {
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    public final void quit()
    {
        GameScreen.running = false;
        System.gc();
        notifyDestroyed();
    }

    public static void openUrl(String url)
    {
        // An empty URL is ignored; after a successful request the app exits, and any failure is
        // swallowed.
        if (!url.equals(""))
        {
            try
            {
                instance.platformRequest(url);
                instance.notifyDestroyed();
            }
            catch (Exception e)
            {
            }
        }
    }

    public static String readResource(String filename)
    {
        // The leading "/" makes the name relative to the jar root; a missing resource gives a null
        // stream, and the resulting exception turns into "".
        InputStream stream = "".getClass().getResourceAsStream("/".concat(String.valueOf(filename)));
        String text;
        try
        {
            // Reads once into a buffer sized by available(), so only the bytes reported as
            // available at that moment are decoded.
            byte[] buf = new byte[stream.available()];
            stream.read(buf);
            text = new String(buf, "UTF-8");
        }
        catch (Exception e)
        {
            text = "";
        }
        return text;
    }

    public static void saveRecords()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            // The count is written as one byte, so only its low 8 bits are stored, and 256 entries
            // would be written as 0.
            dos.writeByte(names.length);

            for (int idx = 0; idx < names.length; idx++)
            {
                dos.writeUTF(names[idx]);
                dos.writeUTF(values[idx]);
                dos.writeShort(levels[idx]);
                dos.writeByte(types[idx]);
                dos.writeInt(counts[idx]);
            }

            // The bytes are written before the stream is closed, and loadSelectedSlot is called
            // only after that write.
            RMS.write("NJlink", baos.toByteArray());
            dos.close();
            MainMenuScreen3.loadSelectedSlot();
        }
        catch (Exception e)
        {
        }
    }
}

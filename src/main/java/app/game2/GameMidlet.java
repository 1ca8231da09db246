/*
 * MIDlet entry point. The constructor builds the canvas, resets the server connection, starts the
 * main canvas thread and shows a splash screen; startApp puts the canvas on the display. Static
 * helpers open a URL through the platform and then exit, read a bundled resource as UTF-8 text,
 * and write the item tables to a record store. The item arrays are parallel and indexed together.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
   public static byte saveVersion = 1;
   public static int appId = 14444;
   public static String statusText = "";
   public static GameMidlet instance;
   public static byte flags = 0;
   public static String[] itemNames;
   public static String[] itemDescriptions;
   public static short[] itemLevels;
   public static byte[] itemTypes;
   public static int[] itemCounts;
   public static byte[] itemExtra;

   public GameMidlet() {
      GameManager.silenceOutput();
      GameCanvas.instance = new GameCanvas();
      ServerConnection.getInstance().resetState(ImageDecoder.create());
      // Assigned before the canvas thread starts.
      instance = this;
      new MainCanvas().startThread();
      TickTask.tickCount2 = 0;
      MainCanvas.currentScreen = new SplashScreen();
   }

   @Override
   protected void destroyApp(boolean unconditional) {
   }

   @Override
   protected void pauseApp() {
   }

   @Override
   protected void startApp() {
      Display.getDisplay(this).setCurrent(GameCanvas.instance);
   }

   public final void exitGame() {
      // Clears the main canvas run flag before the app asks to be destroyed.
      MainCanvas.running = false;
      System.gc();
      this.notifyDestroyed();
   }

   public static void openUrl(String url) {
      // An empty URL does nothing. A failing platformRequest is ignored, and the app keeps
      // running.
      if (!url.equals("")) {
         try {
            instance.platformRequest(url);
            instance.notifyDestroyed();
         } catch (Exception e) {
         }
      }
   }

   public static String readResource(String name) {
      // The name is resolved from the resource root by adding "/". Any failure, including a
      // missing resource, returns the empty string.
      InputStream input = "".getClass().getResourceAsStream("/" + name);
      String text = "";

      try {
         byte[] data = new byte[input.available()];
         input.read(data);
         text = new String(data, "UTF-8");
      } catch (Exception e) {
      }

      return text;
   }

   public static void saveData() {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         // Layout: a one-byte count, then for each entry the name, the description, a short level,
         // a byte type and an int count; itemExtra is not part of the record.
         out.writeByte(itemNames.length);

         for (int i = 0; i < itemNames.length; i++) {
            out.writeUTF(itemNames[i]);
            out.writeUTF(itemDescriptions[i]);
            out.writeShort(itemLevels[i]);
            out.writeByte(itemTypes[i]);
            out.writeInt(itemCounts[i]);
         }

         // Stored under the key "NJlink". An exception here skips both the close and
         // restoreSelection.
         RecordStore2.saveRecord("NJlink", buffer.toByteArray());
         out.close();
         MainMenu.restoreSelection();
      } catch (Exception e) {
      }
   }
}

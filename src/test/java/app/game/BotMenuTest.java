package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BotMenuTest {
    public static class OpenFromGameScreen implements Runnable {
        public void run() {
            GameScreen.instance.onResult(13000712, null);
            GameScreen.instance.onResult(13000713, null);
            SyncVector top = Behind.menu();
            MenuItem2 first = (MenuItem2) top.elementAt(0);
            assertEquals(1800, first.actionId);
            first.fire();
            SyncVector sub = Behind.menu();
            // 1800 opens the bot's navigation menu, whose first entry is the options screen (7777).
            assertEquals(7777, ((MenuItem2) sub.elementAt(0)).actionId);
        }
    }

    @Test
    public void botMenuOpensFromTheGameScreenMenuAndLeadsToItsSubmenus() throws Throwable {
        Emulator.run(OpenFromGameScreen.class);
    }
}

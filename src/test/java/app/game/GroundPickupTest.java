package app.game;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

public class GroundPickupTest {
    public static class HuntFromTheBotMenu implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("gatherer");
                assertEquals(2, World.entities.size());
                // bot menu: the game menu's first entry, then 100 (info), 106 (set), 107 (hunt here)
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(100);
                Behind.choose(106);
                Behind.choose(107);
                assertEquals(GameState.mapId, AutoPlayer.activeEntity.targetSlot);
                Behind.push(AutoPlayer.activeEntity);
                long end = System.currentTimeMillis() + 20000;
                while (World.entities.size() > 0 && System.currentTimeMillis() < end) {
                    // one pass of the bot's loop, which swallows what a pass throws
                    try {
                        AutoPlayer.currentScreen.runStrategy();
                    } catch (Throwable e) {
                    }
                }
                assertEquals(0, World.entities.size());
                int picked = 0;
                Task[] bag = Player.getInstance().inventory;
                for (int i = 0; i < bag.length; i++) {
                    picked += bag[i] != null && bag[i].type.id == 218 ? 1 : 0;
                }
                assertEquals(2, picked);
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void huntFromTheBotMenuPicksUpBothGroundItems() throws Throwable {
        Emulator.run(HuntFromTheBotMenu.class);
    }
}

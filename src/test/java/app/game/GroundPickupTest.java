/*
 * Enters a world where two entities lie, sets the bot to hunt on the current map through its menu
 * entries, and runs the bot's own loop. It then waits up to 20 seconds for the world's entity list
 * to empty.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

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
                // After entry 107 the active entity's target is the current map, and that same
                // entity is then pushed as the bot's task.
                assertEquals(GameState.mapId, AutoPlayer.activeEntity.targetSlot);
                Behind.push(AutoPlayer.activeEntity);
                // the bot's own loop runs the hunt
                Own.loop();
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.entities.size() == 0;
                    }
                }, 20000));
                // The counter for 218 must reach 2, matching the two entities counted on entry.
                assertEquals(2, Player.getCounter(218));
                Own.leave();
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

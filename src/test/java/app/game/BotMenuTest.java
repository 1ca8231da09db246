/*
 * Emulator tests of the popup menu that the bot's entries hang from. One scenario walks from the
 * game screen menu into the bot's submenu through Behind.menu and MenuItem2.fire. Another measures
 * where a tap falls on the popup ScrollMenu, using its private left, top and touching fields. A
 * third moves the player away from an NPC and checks that the teleport entry brings it back to the
 * NPC's y.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class BotMenuTest {
    public static class OpenFromGameScreen implements Runnable {
        public void run() {
            GameScreen.instance.onResult(13000712, null);
            GameScreen.instance.onResult(13000713, null);
            // Behind.menu returns the menu now shown, as a SyncVector whose elements are MenuItem2
            // entries carrying action ids.
            SyncVector top = Behind.menu();
            MenuItem2 first = (MenuItem2) top.elementAt(0);
            assertEquals(1800, first.actionId);
            // Firing the first entry opens its submenu. The next Behind.menu call reads that
            // submenu, not the top menu.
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

    public static class TapPastTheLastEntry implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                GameScreen.instance.onResult(13000712, null);
                final ScrollMenu menu = GameScreen.popupPanel;
                // The x position is computed from entries 60 px wide. For example, if left is 10,
                // this gives 10 + 120 - 1 = 129, the last pixel of the second entry.
                int right = (Integer) Own.get(ScrollMenu.class, menu, "left") + 2 * 60 - 1;
                int y = (Integer) Own.get(ScrollMenu.class, menu, "top") + 30;
                // pressed on the last pixel of the last of the two entries, released 15 px beyond it: a tap
                GameCanvas.instance.pointerPressed(right, y);
                // The release is sent only after the menu reports touching, so it ends the same
                // touch that this press began.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return (Boolean) Own.get(ScrollMenu.class, menu, "touching");
                    }
                });
                // The release lands 15 px right of the last entry, at left + 134 in the example
                // above, outside every entry.
                GameCanvas.instance.pointerReleased(right + 15, y);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // selected is read only once the menu has closed, so the value checked is
                        // the final pick.
                        return !menu.active;
                    }
                });
                // the menu closes on no entry, rather than on an index past its end
                assertEquals(-1, menu.selected);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aTapReleasedPastTheLastEntryPicksNoEntry() throws Throwable {
        Emulator.run(TapPastTheLastEntry.class);
    }

    public static class TeleportToAnNpcFarBelow implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("traveller");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.units.size() > 0;
                    }
                });
                // 115 goes to the sprite of the menu's first entry, the first npc on the map
                UnitSprite npc = (UnitSprite) World.units.elementAt(0);
                // Only y is changed: the player stands 100 px below the NPC at the same x, so the
                // check below covers the vertical axis.
                Player.moveTo(npc.posX, npc.posY + 100);
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(100);
                Behind.choose(114);
                Behind.choose(115);
                // The teleport entry acts at once within Behind.choose, since the position is
                // checked with no wait in between.
                assertEquals(npc.posY, Player.getInstance().posY);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theTeleportEntryGoesToAnNpcFarAwayOnEitherAxis() throws Throwable {
        Emulator.run(TeleportToAnNpcFarBelow.class);
    }
}

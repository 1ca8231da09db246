/*
 * Checks that a party leader's chat lines steer the bot while a stranger's identical line stays
 * plain chat. The scenario starts the game against a local server, enters the world and joins a
 * two-player party through Behind. It then sends lines from both peers and polls shared static
 * state (SettingsForm4, World.chatLines, AutoPlayer.activeEntity) until each effect shows. The
 * order matters: settings line, stranger's line, hunt line, skill form, then the pushed bot screen
 * and loop, which must damage a monster on map 139 within 30 seconds.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class AttackTaskTest {
    public static class LeaderSendsTheHunt implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("hunter");
                Peer leader = new Peer(port, "chief");
                Peer stranger = new Peer(port, "passer");
                Behind.joinParty(leader);
                // the leader's settings line (its word is hidden, "") sets SettingsForm4
                leader.say(" 1 2 3 4 72 22 x x x x x");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return SettingsForm4.lives == 1 && SettingsForm4.maxEnemies == 2 && SettingsForm4.speed == 3;
                    }
                });
                // a stranger's is only chat
                stranger.say(" 9 9 9 9 72 22 x x x x x");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // Passes only if the newest chat entry is the stranger's exact text, so
                        // his line was stored as chat and not read as settings.
                        return World.chatLines.size() > 0
                                && " 9 9 9 9 72 22 x x x x x".equals(((ChatEntry) World.chatLines.lastElement()).text);
                    }
                });
                // the leader's line: hunt in room 139, zone 0, any monster (read after the stranger's)
                leader.say("ts 139 0 -1");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.activeEntity.targetSlot == 139;
                    }
                });
                // Checked again after the stranger's line, so his nines must not have overwritten
                // the leader's values.
                assertEquals(1, SettingsForm4.lives);
                assertEquals(2, SettingsForm4.maxEnemies);
                // the skill the hunt fights with, chosen in the bot menu's skill form (1800, 1801): the plain attack
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1800);
                Behind.choose(1801);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Display.getDisplay(GameMidlet.instance).getCurrent() instanceof SettingsForm6;
                    }
                });
                // The cast is safe to rely on only because the previous check saw a SettingsForm6
                // on screen.
                SettingsForm6 form = (SettingsForm6) Display.getDisplay(GameMidlet.instance).getCurrent();
                ((TextField) form.get(0)).setString("1");
                // The form's save command is read by field name through Own.get and fired with the
                // form itself as the displayable.
                form.commandAction((Command) Own.get(SettingsForm6.class, form, "saveCommand"), form);
                // Puts the active entity on top of AutoPlayer's screen chain, keeping the previous
                // screen in its other field.
                Behind.push(AutoPlayer.activeEntity);
                // the bot's own loop runs the hunt
                Own.loop();
                // Servers.waitFor is called with 30 seconds instead of Behind.check's 5 to leave
                // time for travel; the player must be on map 139 and at least one World.buildings
                // entry must have hp below maxHealth, so an empty list never passes.
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        for (int i = 0; i < World.buildings.size(); i++) {
                            Actor monster = (Actor) World.buildings.elementAt(i);
                            if (GameState.mapId == 139 && monster.hp < monster.maxHealth) {
                                return true;
                            }
                        }
                        return false;
                    }
                }, 30000));
                // Both peers are closed before Own.leave ends the session.
                leader.close();
                stranger.close();
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void onlyTheLeadersLinesAreCommandsAndHisHuntTravelsToTheRoomAndHitsAMonster() throws Throwable {
        // Emulator.run executes the scenario class; an exception thrown inside run() fails this
        // test.
        Emulator.run(LeaderSendsTheHunt.class);
    }
}

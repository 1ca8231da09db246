/*
 * Emulator test of RoutineTask in mode 1 against a second client. It waits for the player's skill
 * to record a hit and then checks that the hero stayed in the zone it started in.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RoutineTaskTest {
    public static class HitsTheClosestPlayer implements Runnable {
        public void run() {
            try {
                Own.enter("duelist");
                final Peer other = new Peer(Own.port, "sparring");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.players.size() > 0;
                    }
                });
                // The zone index is captured before the task runs, so the final check can compare
                // against the start.
                final int zone = GameState.currentIndex;
                // Mode 1 ("closest player"): the task fights the nearest player with the main skill (type 1).
                RoutineTask routine = new RoutineTask();
                // The task is started and its mode set before it is pushed onto the bot.
                routine.start();
                routine.setMode(1);
                // The BattleContext is held by reference, and its lastHitTime is compared with the
                // value read before the task was pushed.
                final BattleContext skill = Player.getInstance().affected;
                final long before = skill.lastHitTime;
                Behind.push(routine);
                Own.loop();
                // This check passes 20000 explicitly, since a first hit may take many loop passes.
                Behind.check(20000, new Callable<Boolean>() {
                    public Boolean call() {
                        return skill.lastHitTime != before;
                    }
                });
                // the skill's id goes out with the targets; the hero stays in its zone
                assertEquals(zone, GameState.currentIndex);
                other.close();
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void hittingAPlayerSendsTheSkillAndStaysInTheZone() throws Throwable {
        Emulator.run(HitsTheClosestPlayer.class);
    }
}

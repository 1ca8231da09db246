/*
 * Drives the bot's battle-finished handling through the leave-when-done option and a leader's
 * remote command. With the option on and the loop running, finishStarted has to stay false until a
 * chat line sets session state 6. After that, the target task's slot must equal the current map. A
 * party leader's "f" must then make that same TargetTask aggressive, and the option is switched
 * off again before leaving.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

import org.junit.Test;

public class BattleStateTest {
    public static class Finished implements Runnable {
        public void run() {
            try {
                Own.enter("fighter");
                Own.loop();
                leaveWhenDone(true);
                // The half-second pause lets the loop run with the option on, so a false
                // finishStarted shows the loop waits for state 6 rather than having not run yet.
                Thread.sleep(500);
                assertEquals(Boolean.FALSE, Own.get(AutoPlayer.class, null, "finishStarted"));
                // the operator line: the battle is finished (state 6); the loop's leave branch starts the finish
                World.getInstance().sendChat("/state 6", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Boolean.TRUE.equals(Own.get(AutoPlayer.class, null, "finishStarted"));
                    }
                });
                assertEquals(6, Player.getInstance().session.state);
                // The task is read once and kept final, so the later check looks at this same
                // object's aggressive field.
                final TargetTask target = (TargetTask) Own.get(AutoPlayer.class, null, "targetTask");
                assertEquals(GameState.mapId, target.targetSlot);
                // the leader's remote "f" in state 6 starts the round again, sweeping and aggressive
                Peer leader = new Peer(Own.port, "leader");
                Behind.joinParty(leader);
                leader.say("f");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Boolean.TRUE.equals(Own.get(TargetTask.class, target, "aggressive"));
                    }
                });
                leader.close();
                // Switching the option back off keeps it from carrying on past this scenario.
                leaveWhenDone(false);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // OptionsForm (bot menu 1817): leave when the battle is done, on or off
        private static void leaveWhenDone(boolean on) throws Exception {
            // Handling 1817 opens the options form, whose instance is then read from
            // cachedInstance; index 0 of boolGroup means on and 1 means off, and the save command
            // applies the choice with a null displayable.
            CommandMenu.getInstance().handleCommand(1817, null);
            Object form = Own.get(OptionsForm.class, null, "cachedInstance");
            ((ChoiceGroup) Own.get(OptionsForm.class, form, "boolGroup")).setSelectedIndex(on ? 0 : 1, true);
            ((OptionsForm) form).commandAction((Command) Own.get(OptionsForm.class, form, "saveCommand"), null);
        }
    }

    @Test
    public void theFinishedStateStartsTheLeaveBranchAndTheLeadersRemoteF() throws Throwable {
        // Runs the scenario in the emulator; any exception it throws fails the test.
        Emulator.run(Finished.class);
    }
}

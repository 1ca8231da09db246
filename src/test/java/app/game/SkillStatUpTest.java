package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class SkillStatUpTest {
    public static class SkillAndStats implements Runnable {
        public void run() {
            try {
                Own.enter("trainer");
                assertEquals(100, Player.getInstance().statPoints);
                assertEquals(2, Player.getInstance().skillPoints);
                // The two options have no word or form that sets them (see README).
                Player.autoSkillUp = true;
                Player.autoStatUp = true;
                // Bot menu 1112 pushes a StepHandler; its start makes the plain attack the active skill.
                Behind.push(new StepHandler());
                Own.loop();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        Player p = Player.getInstance();
                        return p.statPoints == 0 && p.skillPoints == 0 && AutoPlayer2.activeSkill.currentLevel == 3;
                    }
                });
                // 100 points: 40 on stat 2 and 60 on stat 0, once; the answer's 0 points end it.
                Thread.sleep(1000);
                assertArrayEquals(new int[] {60, 0, 40, 0}, server.GameStandIn.heroes.get("trainer").stats);
                Player.autoSkillUp = false;
                Player.autoStatUp = false;
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void levelsTheActiveSkillAndPutsStatPointsFortySixty() throws Throwable {
        Emulator.run(SkillAndStats.class);
    }
}

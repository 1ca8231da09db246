package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MergeTest {
    public static class FourAlike implements Runnable {
        public void run() {
            try {
                Own.enter("smith");
                assertEquals(4, Own.count((short) 0));
                // Bot menu 15174: merge up to skill level 5 (the stand-in's tier 0 needs 5).
                CommandMenu.getInstance().handleCommand(15174, null);
                // No word or form sets the merge option (see README).
                Player.autoFuse = true;
                // A task that stays in town (the quest task StepHandler leaves for the quest npc's map 0).
                Behind.push(new Own.Counting());
                Own.loop();
                // In town the loop sends the four as one merge (20); the answer clears the batch and
                // the new bag holds one item of the next tier, so nothing is left to merge.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Own.count((short) 0) == 0 && Own.count((short) 1) == 1;
                    }
                });
                // The answer must clear the batch, or the loop would send it again.
                assertEquals(null, World.pendingBatch[0]);
                // Reset, since the setting would carry over into later scenarios.
                Player.autoFuse = false;
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void mergesFourAlikeIntoOneOfTheNextTier() throws Throwable {
        Emulator.run(FourAlike.class);
    }
}

/*
 * Plain unit tests of SpriteAnimation.advanceFrame run inside the emulator. A two-entry sequence
 * played once must finish on its second tick. The same sequence given a one-minute duration must
 * not finish on its first tick.
 */
package app.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteAnimationTest {
    public static class OneLoop implements Runnable {
        public void run() {
            // a two-frame sequence played once: the second tick after the start wraps and finishes it
            SpriteAnimation anim = new SpriteAnimation();
            // One frame group built from two empty vectors; both sequence entries point at frame
            // 0.
            anim.frameGroups.addElement(new ListPair(new SyncVector(), new SyncVector()));
            anim.frameSequence = new byte[]{0, 0};
            anim.advanceFrame();
            // After one tick the sequence is on its second entry, not yet past the end.
            assertFalse(anim.finished);
            anim.advanceFrame();
            // The second tick passes the last entry and sets finished.
            assertTrue(anim.finished);
        }
    }

    @Test
    public void aSequenceFinishesOnTheTickThatPassesItsLastFrame() throws Throwable {
        Emulator.run(OneLoop.class);
    }

    public static class Timed implements Runnable {
        public void run() {
            // played for a minute: the first tick is well within it
            SpriteAnimation anim = new SpriteAnimation();
            anim.frameGroups.addElement(new ListPair(new SyncVector(), new SyncVector()));
            anim.frameSequence = new byte[]{0, 0};
            // The duration is 60000 ms, which keeps the animation running well beyond a single
            // tick.
            anim.setDuration(60000L);
            anim.advanceFrame();
            assertFalse(anim.finished);
        }
    }

    @Test
    public void aTimedAnimationRunsForTheDurationSet() throws Throwable {
        Emulator.run(Timed.class);
    }
}

/*
 * Drives the behavior-tree composites and decorators with scripted leaves and fixed tick lengths,
 * asserting each tick's return code and how often each child was ticked. Script replays preset
 * codes and counts its ticks. CloseLeaf counts first closes that only cancel re-arms, so a test
 * can see whether a cancel reached it. tick gathers n results from one component.
 */
package net.misalix.behavior.tree.core;

import static net.misalix.behavior.tree.core.ReturnCode.Failure;
import static net.misalix.behavior.tree.core.ReturnCode.Running;
import static net.misalix.behavior.tree.core.ReturnCode.Success;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

import org.junit.Test;

public class BehaviorTreeTest {
    /** A leaf answering the given codes one per tick, the last one for ever. */
    static class Script implements BehaviorComponent {
        final ReturnCode[] codes;
        /**
         * Counts every behave call and also serves as the index into codes, so the tests assert it
         * to learn how often a parent ticked this leaf.
         */
        int ticks;

        Script(ReturnCode... codes) {
            this.codes = codes;
        }

        @Override
        public ReturnCode behave(float delta) {
            // Math.min pins the index at the last code, so codes (Failure, Success) give Failure,
            // Success, Success and so on.
            return codes[Math.min(ticks++, codes.length - 1)];
        }
    }

    /** Like the tower's CloseTower: succeeds when close, with a first-close action that cancel re-arms. */
    static class CloseLeaf extends BehaviorComponentAdapter {
        int cc;
        int firstCloses;
        boolean close;

        @Override
        public ReturnCode behave(float dt) {
            if (!close) {
                return Failure;
            }
            if (cc == 0) {
                cc++;
                firstCloses++;
            }
            return Success;
        }

        @Override
        public void cancel() {
            cc = 0;
        }
    }

    static ReturnCode[] tick(BehaviorComponent bc, float delta, int n) {
        ReturnCode[] codes = new ReturnCode[n];
        for (int i = 0; i < n; i++) {
            codes[i] = bc.behave(delta);
        }
        return codes;
    }

    @Test
    public void selectorsReEvaluateOrPickOnce() {
        Script move = new Script(Running);
        // The first child is asked again on every tick. It fails twice, so move runs twice and
        // answers Running. On tick 3 it succeeds and move is skipped, which leaves move.ticks at
        // 2.
        assertArrayEquals(new ReturnCode[] {Running, Running, Success},
                tick(new MonitorSelector(new Script(Failure, Failure, Success), move), 0.1f, 3));
        assertEquals(2, move.ticks);
        assertEquals(Failure, new MonitorSelector(new Script(Failure), new Script(Failure)).behave(0.1f));

        Script a = new Script(Running, Success);
        Script b = new Script(Running, Success);
        // The child RandomSelector drew keeps both ticks while it runs, and the other child gets
        // none.
        assertArrayEquals(new ReturnCode[] {Running, Success}, tick(new RandomSelector(a, b), 0.1f, 2));
        assertTrue(a.ticks == 2 && b.ticks == 0 || a.ticks == 0 && b.ticks == 2);
    }

    @Test
    public void sequencesKeepTheirPlace() {
        Script flip = new Script(Success);
        SequenceRepeat repeat = new SequenceRepeat(flip, new NoopTime(0.5f));
        // With 0.25 per tick against a 0.5 wait, flip succeeds on tick 1 and the wait starts. Tick
        // 2 resumes at the wait, which finishes without flip being ticked. Tick 3 starts over at
        // flip, giving 2 flip ticks.
        assertArrayEquals(new ReturnCode[] {Running, Success, Running}, tick(repeat, 0.25f, 3));
        assertEquals(2, flip.ticks);
        Script first = new Script(Success);
        assertArrayEquals(new ReturnCode[] {Failure, Failure},
                tick(new SequenceRepeat(first, new Script(Failure)), 0.1f, 2));
        assertEquals(2, first.ticks);

        Script set = new Script(Success);
        Sequence0 once = new Sequence0(set, new NoopTime(0.5f));
        // After finishing once, Sequence0 keeps answering Success without ticking set again, until
        // cancel rewinds it.
        assertArrayEquals(new ReturnCode[] {Running, Success, Success}, tick(once, 0.25f, 3));
        assertEquals(1, set.ticks);
        once.cancel();
        assertEquals(Running, once.behave(0.25f));
        assertEquals(2, set.ticks);
    }

    @Test
    public void parallelsTickEveryChild() {
        Script shoot = new Script(Success);
        assertArrayEquals(new ReturnCode[] {Running, Running, Success},
                tick(new ParallelSelector1(new Script(Running, Running, Success), shoot), 0.1f, 3));
        assertEquals(3, shoot.ticks);

        Script stones = new Script(Success);
        assertArrayEquals(new ReturnCode[] {Running, Success},
                tick(new ParallelSequence(new Script(Running, Success), stones), 0.1f, 2));
        assertEquals(2, stones.ticks);
        assertEquals(Failure, new ParallelSequence(new Script(Running), new Script(Failure)).behave(0.1f));
    }

    @Test
    public void timersResetTheirChildWhenTimeRunsOut() {
        for (boolean random : new boolean[] {false, true}) {
            Script flip = new Script(Success);
            SequenceRepeat leg = new SequenceRepeat(flip, new Script(Running));
            BehaviorComponent timer = random ? new RandomTimer(leg, 0.5f, 0.5f) : new Timer(leg, 0.5f);
            // The 0.5 s runs out on tick 2, which answers Success although leg still runs. Tick 3
            // restarts leg from flip, so flip counts 2.
            assertArrayEquals(new ReturnCode[] {Running, Success, Running}, tick(timer, 0.25f, 3));
            assertEquals(2, flip.ticks);
        }
    }

    @Test
    public void delaysStartOverAfterEachCompletion() {
        assertEquals(Success, new NoopTime(0).behave(0.01f));
        assertArrayEquals(new ReturnCode[] {Running, Success, Running, Success},
                tick(new NoopTime(0.5f), 0.25f, 4));

        MathUtils.random.setSeed(7);
        RandomDelay delay = new RandomDelay(1, 2);
        int[] lengths = new int[5];
        for (int i = 0; i < lengths.length; i++) {
            int n = 1;
            // n includes the finishing tick. A 1 to 2 s delay at 0.01 per tick takes about 100 to
            // 200 ticks, and the bounds leave room for float rounding.
            while (delay.behave(0.01f) == Running) {
                n++;
            }
            lengths[i] = n;
            assertTrue(n >= 99 && n <= 201);
        }
        assertNotEquals(lengths[0], lengths[1]);
        assertNotEquals(lengths[1], lengths[2]);
    }

    @Test
    public void repeatCountsRunsAndMinusOneNeverEnds() {
        assertArrayEquals(new ReturnCode[] {Running, Running, Success, Running},
                tick(new Repeat(new Script(Success), 3), 0.1f, 4));
        // A count of -1 never finishes, even with a child that succeeds at once.
        Repeat forever = new Repeat(new NoopTime(0), -1);
        for (int i = 0; i < 1000; i++) {
            assertEquals(Running, forever.behave(0.1f));
        }
    }

    @Test
    public void cancelCascadesToTheGameLeaf() {
        // The tower path: root MonitorSelector -> SequenceRepeat -> MonitorSelector(ct, move) -> CloseTower.
        CloseLeaf ct = new CloseLeaf();
        ct.close = true;
        MonitorSelector root = new MonitorSelector(new Script(Failure),
                new SequenceRepeat(new MonitorSelector(ct, new Script(Running)), new Script(Running)));
        tick(root, 0.1f, 3);
        assertEquals(1, ct.firstCloses);
        root.cancel();
        // A second first close after root.cancel needs the cancel to reach ct through the
        // SequenceRepeat and the inner MonitorSelector.
        tick(root, 0.1f, 2);
        assertEquals(2, ct.firstCloses);

        // Every other composite and decorator passes the cancel on as well.
        CloseLeaf leaf = new CloseLeaf();
        leaf.close = true;
        Cancelable[] wrappers = {new Sequence0(leaf), new ParallelSelector1(leaf), new ParallelSequence(leaf),
                new RandomSelector(leaf), new Timer(leaf, 1), new RandomTimer(leaf, 1, 2), new Repeat(leaf, -1)};
        for (Cancelable wrapper : wrappers) {
            // The shared leaf is ticked directly, never through the wrapper. After the previous
            // cancel this sets cc back to 1, so before is read with no first close pending.
            leaf.behave(0.1f);
            int before = leaf.firstCloses;
            wrapper.cancel();
            leaf.behave(0.1f);
            assertEquals(wrapper.getClass().getSimpleName(), before + 1, leaf.firstCloses);
        }
    }
}

/*
 * Drives the game into mode 2 through reflection and checks that once 14 or fewer tiles are left,
 * the board gains 40 tiles, and that the next feed comes no sooner than about 2 s later. The class
 * setup must run first: it starts the emulator, waits for state 5, opens mode 2 and keeps the
 * canvas in game.
 */
package task_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static task_4.Harness.cells;
import static task_4.Harness.tiles;
import static task_4.Harness.type;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4's mode-2 rule: Yellow's feed of 20 pairs every 2 s while 14 tiles or fewer are left. */
public class JewelRulesTest {
    static Object game;

    @BeforeClass
    public static void enterMode2() {
        Harness.start();
        Harness.waitFor(() -> Harness.state() == 5, 20000);
        Harness.call(Harness.canvas(), "setModeAble", (Object) new byte[] {1, 1, 1, 0, 0}); // mode 2 open
        Harness.titleToPlay(2);
        game = Harness.canvas();
        assertEquals(2, Harness.field(game, "gameMode"));
    }

    /** Empties tiles (types below maxType first) until keep are left. */
    static void emptyTo(int keep, int maxType) {
        for (Object[] col : cells()) {
            for (Object c : col) {
                int t = type(c);
                // A tile is emptied only if its type is at least maxType and the count is still
                // above keep, and tiles() is recounted on each pass. With maxType 4, every tile of
                // type 4 or more goes and the sixteen of types 0 to 3 stay; maxType 0 lets any
                // type go and stops at exactly keep.
                if (t >= maxType && tiles() > keep) Harness.setField(c, "type", -1);
            }
        }
    }

    @Test
    public void yellowFeedsTwentyPairsEveryTwoSecondsAtFourteenTilesOrFewer() {
        emptyTo(16, 4); // types 0..3, four each
        Harness.sleep(2500);
        assertEquals("no feed above 14 tiles", 16, tiles());
        emptyTo(14, 0); // the 14th tile is the last write
        Harness.waitFor(() -> tiles() != 14, 3000);
        long first = System.currentTimeMillis();
        // The 40 added tiles are the twenty pairs, on top of the 14 that set off the feed.
        assertEquals(14 + 40, tiles());
        emptyTo(14, 0);
        Harness.waitFor(() -> tiles() != 14, 3000);
        long gap = System.currentTimeMillis() - first;
        assertEquals(14 + 40, tiles());
        assertTrue("every 2 s: " + gap, gap > 1800);
    }
}

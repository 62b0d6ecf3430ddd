/*
 * Puts the shared game into mode-1 play once, then checks what each jewel does when its tile is
 * matched. match lays an equal pair carrying chosen jewels under the cursor and picks it with
 * keys. The tests then watch score, slot contents, key and visibility flags, tile counts and
 * layouts change on the game's own thread. Each match first waits for pending refills, hints and
 * hidden boards to clear, so one test's effects do not spill into the next pick.
 */
package task_4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static task_4.Harness.canvasInt;
import static task_4.Harness.cells;
import static task_4.Harness.tiles;
import static task_4.Harness.type;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4, jewels: mode 1 play, jewels put on an equal pair of tiles that is then picked with keys. */
public class JewelJobsTest {
    /**
     * The game canvas, whose fields hold the score, the flags and the hint cells.
     */
    static Object game;

    @BeforeClass
    public static void enterPlay() {
        Harness.start();
        Harness.waitFor(() -> Harness.state() == 5, 20000);
        Harness.titleToPlay(1); // mode 1
        game = Harness.canvas();
    }

    static Object jewel(String kind) {
        try {
            // Built through the no-argument constructor of the class from the game's loader, so
            // the object is of the type the game itself uses.
            Constructor<?> c = Harness.cls(kind).getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean flag(String name) {
        return (Boolean) Harness.field(game, name);
    }

    static Object[] slots() {
        // The game's static slot array. The tests expect three slots, filled by animated jewels
        // and emptied when their key is used.
        return (Object[]) Harness.get("activeSlots");
    }

    static int[] layout() {
        Object[][] cells = cells();
        int[] t = new int[100];
        // Index i stands for cells[i / 10][i % 10], border included, so sorted copies compare the
        // full set of levels.
        for (int i = 0; i < 100; i++) t[i] = type(cells[i / 10][i % 10]);
        return t;
    }

    /**
     * Once no effect, hint or refill is pending, swaps an equal pair of tiles onto the cursor's cell
     * and its neighbour (so every tile type stays even), puts jewels a and b on them, and picks both
     * with keys: a's cell first.
     */
    static void match(Object a, Object b) {
        Harness.waitFor(() -> !flag("refillPending") && flag("keysEnabled") && flag("fullBoardShown") && canvasInt("hintX1") < 0, 8000);
        Object[][] cells = cells();
        // cursorCol and cursorRow count from 1 with the border, so minus 1 gives the board index.
        // The partner cell is to the right, unless the cursor is in the last inside column 8,
        // where it is to the left.
        int c = canvasInt("cursorCol") - 1, r = canvasInt("cursorRow") - 1, d = c < 8 ? 1 : -1;
        Object p = cells[c][r], q = cells[c + d][r], e = null, f = null;
        // Finds the first two cells of one level, neither being p or q, scanning indices 11 to 88
        // as x * 10 + y; border cells are empty and so skipped.
        for (int i = 11; i < 89 && f == null; i++) {
            for (int j = i + 1; j < 89 && f == null; j++) {
                e = cells[i / 10][i % 10];
                Object o = cells[j / 10][j % 10];
                if (type(e) >= 0 && type(e) == type(o) && e != p && e != q && o != p && o != q) f = o;
            }
        }
        // e takes p's level, f takes q's, and p and q take the pair's level. Every level's count
        // stays the same, and p and q become an equal pair.
        int t = type(e);
        Harness.setField(e, "type", type(p));
        Harness.setField(f, "type", type(q));
        Harness.setField(p, "type", t);
        Harness.setField(q, "type", t);
        Harness.setField(p, "jewelry", a);
        Harness.setField(q, "jewelry", b);
        // Fire on p, one step toward q (-4 when q is to the right, -3 when it is to the left),
        // then fire on q.
        Harness.press(-5);
        Harness.press(d > 0 ? -4 : -3);
        Harness.press(-5);
    }

    @Test
    public void passiveJewelActsAtOnceAnimatedWaitsInASlot() {
        Object purple = jewel("PurpleJewelry"), red = jewel("RedJewelry");
        // Waits so that the caption check below sees only what this match adds.
        Harness.waitFor(() -> ((Vector<?>) Harness.field(game, "effects")).isEmpty(), 20000); // earlier captions gone
        int score = canvasInt("score");
        match(purple, red);
        Harness.waitFor(() -> canvasInt("score") != score, 2000);
        // matchPoints is read after the match and is the value the game adds for the pair.
        assertEquals("match + Purple's 100", score + canvasInt("matchPoints") + 100, canvasInt("score"));
        assertTrue("Purple's caption", ((Vector<?>) Harness.field(game, "effects")).contains(purple));
        Harness.waitFor(() -> slots()[0] == red, 3000);
        int n = tiles();
        // '*' uses slot 0, where Red waits; the pair it removes shows up as two fewer tiles.
        Harness.press('*');
        Harness.waitFor(() -> slots()[0] == null, 2000);
        assertEquals("Red from the slot removes a pair", n - 2, tiles());
    }

    @Test
    public void passiveJewelsAzuryBlackYellow() {
        match(jewel("AzuryJewelry"), jewel("BlackJewelry"));
        long start = System.currentTimeMillis();
        Harness.waitFor(() -> !flag("keysEnabled") && !flag("fullBoardShown"), 2000);
        // Azury and Black both start on the match. Keys stop, so -4 leaves the cursor column
        // unchanged, and only the 3x3 around the cursor's board cell stays visible.
        int c = canvasInt("cursorCol"), r = canvasInt("cursorRow");
        Harness.press(-4);
        assertEquals("Azury: keys frozen", c, canvasInt("cursorCol"));
        Object[][] cells = cells();
        for (int x = 1; x < 9; x++) {
            for (int y = 1; y < 9; y++) {
                boolean near = Math.abs(x - (c - 1)) <= 1 && Math.abs(y - (r - 1)) <= 1;
                assertEquals("Black: only the 3x3 around the cursor shown", near, Harness.field(cells[x][y], "visible"));
            }
        }
        Harness.waitFor(() -> flag("keysEnabled") && flag("fullBoardShown"), 7000);
        // Allows half a second of slack under 5 s for polling and thread timing.
        assertTrue("both last 5 s", System.currentTimeMillis() - start > 4500);
        for (Object[] col : cells) for (Object cell : col) assertEquals(true, Harness.field(cell, "visible"));
        Harness.press(-4);
        assertNotEquals("keys work again", c, canvasInt("cursorCol"));

        // Yellow: 5 pairs go into free cells (first free 12 by removing equal pairs).
        for (int t = 0; tiles() > 52; t++) {
            for (int i = 11, k = 0; i < 89 && k < 2; i++) {
                if (type(cells[i / 10][i % 10]) == t) {
                    Harness.setField(cells[i / 10][i % 10], "type", -1);
                    k++;
                }
            }
        }
        int n = tiles();
        match(jewel("YellowJewelry"), null);
        Harness.waitFor(() -> tiles() != n, 2000);
        // The matched pair leaves and Yellow adds 5 pairs: n - 2 + 10.
        assertEquals(n - 2 + 10, tiles());
    }

    @Test
    public void animatedJewelsFillTheSlotsThatKeysUse() {
        Object green = jewel("GreenJewelry"), smalt = jewel("SmaltJewelry");
        Object red = jewel("RedJewelry"), saffron = jewel("SaffronYellowJewelry");
        // Slots fill from the second pick's jewel, so smalt comes before green.
        match(green, smalt); // the second pick's jewel comes first
        Harness.waitFor(() -> slots()[1] != null, 3000);
        assertArrayEquals(new Object[] {smalt, green, null}, slots());
        // Two held jewels plus two new ones exceed three slots, so smalt, the oldest, is dropped.
        match(red, saffron); // two held + two new: refillSlots drops the oldest
        Harness.waitFor(() -> slots()[2] != null, 3000);
        assertArrayEquals(new Object[] {green, saffron, red}, slots());

        int n = tiles();
        // '#' fires slot 2, '0' slot 1 and '*' slot 0; after each key the slot it used becomes
        // null.
        Harness.press('#'); // Red: a random pair removed
        Harness.waitFor(() -> slots()[2] == null, 2000);
        assertEquals(n - 2, tiles());
        assertArrayEquals(new Object[] {green, saffron, null}, slots());

        int[] before = layout();
        Harness.press('0'); // SaffronYellow: reshuffle
        Harness.waitFor(() -> slots()[1] == null, 2000);
        int[] after = layout();
        // Sorted, the two layouts must hold the same levels, so the reshuffle only moved tiles.
        assertTrue("reshuffled", !Arrays.equals(before, after));
        Arrays.sort(before);
        Arrays.sort(after);
        assertArrayEquals("same tiles", before, after);
        assertArrayEquals(new Object[] {green, null, null}, slots());

        Harness.press('*'); // Green: a hint pair
        Harness.waitFor(() -> slots()[0] == null, 2000);
        Object[][] cells = cells();
        int h = type(cells[canvasInt("hintX1")][canvasInt("hintY1")]);
        assertTrue("hint pair", h >= 0 && h == type(cells[canvasInt("hintX2")][canvasInt("hintY2")]));

        Object smalt2 = jewel("SmaltJewelry");
        match(smalt2, null);
        Harness.waitFor(() -> slots()[0] == smalt2, 3000);
        int cap = canvasInt("timeMax");
        // timeMax is raised for this step so the 10 s gain is not cut by the cap, then restored. A
        // clock tick in between may make the gain 9.
        Harness.setField(game, "timeMax", 1000); // room above the cap
        int time = canvasInt("timeLeft");
        Harness.press('*'); // Smalt: +10 s
        Harness.waitFor(() -> slots()[0] == null, 2000);
        int gain = canvasInt("timeLeft") - time;
        Harness.setField(game, "timeMax", cap);
        assertTrue("+10 s, less a tick: " + gain, gain == 10 || gain == 9);

        int m = tiles();
        // '1' applies Red's effect with no slot involved and removes a pair.
        Harness.press('1'); // a Red effect, no slot
        Harness.waitFor(() -> tiles() != m, 2000);
        assertEquals(m - 2, tiles());
    }
}

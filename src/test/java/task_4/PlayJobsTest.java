/*
 * Plays mode 1 through key and pointer events and checks cursor wrapping, matching, time-outs,
 * level results, pause, sound and touch. It also calls two rules directly: the timer task and the
 * combo bonus. Before each test, menu brings the game back to the main list from wherever the last
 * test stopped, so all tests share one game and their name order matters; for example, a0_ clears
 * the best scores that b_ expects to be empty. lay rewrites the inner board by reflection to set
 * up known pairs, play walks the menus into a level, and probe swaps sound players for logging
 * proxies.
 */
package task_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static task_4.Harness.canvasInt;
import static task_4.Harness.screenState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 5, 6, 15, 16, 19 (play) and the GameTimerTask / applyComboBonus rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    static Object c() {
        return Harness.canvas();
    }

    static void waitSs(int s, long ms) {
        Harness.waitFor(() -> screenState() == s, ms);
    }

    /**
     * Cells are indexed [x][y]; lay only touches indices 1 to 8 on each axis.
     */
    static Object cell(int x, int y) {
        return Harness.cells()[x][y];
    }

    static Object board(String method) {
        return Harness.call(Harness.field(c(), "board"), method);
    }

    static int rec(String getter, int i) {
        Object a = Harness.call(c(), getter);
        // Score getters return int[] and flag getters return byte[]; both are widened to int here.
        return a instanceof int[] ? ((int[]) a)[i] : ((byte[]) a)[i];
    }

    /** Empties the inner 8x8 board (no jewels), then puts the tiles given as x, y, type triples. */
    static void lay(int... xyt) {
        for (int x = 1; x <= 8; x++) {
            for (int y = 1; y <= 8; y++) {
                // jewelry is cleared along with type, so no jewel is left on a cell emptied to -1.
                Harness.setField(cell(x, y), "jewelry", null);
                Harness.setField(cell(x, y), "type", -1);
            }
        }
        for (int i = 0; i < xyt.length; i += 3) {
            Harness.setField(cell(xyt[i], xyt[i + 1]), "type", xyt[i + 2]);
        }
    }

    /** Pair 9 at cells (1,1), (3,2) (cursor 2,2 / 4,3), a 10 below it, two 0s walled in by eight others. */
    static final int[] BLOCKED = {1, 1, 9, 3, 2, 9, 1, 2, 10, 3, 5, 0, 2, 5, 1, 4, 5, 2, 3, 4, 3, 3, 6, 4,
        6, 6, 0, 5, 6, 5, 7, 6, 6, 6, 5, 7, 6, 7, 8};

    /** A Player that logs its calls (the machine has no audio line); getState follows start/stop. */
    static Object probe(List<String> log) {
        Class<?> t;
        try {
            // The proxy implements the declared type of the bgmPlayer field, taken from the game's
            // class loader, so it can be stored in that field and in the two sound-player fields.
            t = Harness.cls("GameCanvas").getDeclaredField("bgmPlayer").getType();
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        // The state is held in a one-element array so the handler can change it. It starts at 400
        // as if playing, and every call except getState returns null.
        int[] state = {400};
        return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t}, (o, m, a) -> {
            log.add(m.getName());
            state[0] = m.getName().equals("start") ? 400 : m.getName().equals("stop") ? 300 : state[0];
            return m.getName().equals("getState") ? (Object) state[0] : null;
        });
    }

    static void tap(int col, int row) {
        // Turns a cursor column and row into a screen point on an 18-pixel grid whose rows begin
        // at y 30; tap(5, 5) presses (80, 111).
        Harness.pointer((col - 1) * 18 + 8, 30 + (row - 1) * 18 + 9);
        Harness.sleep(100);
    }

    /** Key 7 pauses; the remaining time is set to t while paused, and fire resumes. */
    static void timeTo(int t) {
        keys('7');
        assertEquals("paused", 3, screenState());
        Harness.setField(c(), "timeLeft", t);
        keys(-5);
    }

    static void keys(int... codes) {
        for (int k : codes) {
            Harness.press(k);
        }
    }

    /** Back to the main list (6) by keys, from wherever the last test left the game. */
    @Before
    public void menu() {
        Harness.start();
        // The test waits for the state to leave 19 before it picks a route back.
        Harness.waitFor(() -> Harness.state() != 19, 20000);
        if (Harness.state() == 5) {
            go(-5, () -> Harness.state() == 6);
        } else if (Harness.state() == 28) {
            // A paused game (screen state 3) is resumed first, so the following keys act on play.
            if (screenState() == 3) {
                keys(-5);
            }
            // On game over (0) or the all-clear screen (5), down then fire moves to choice 2 and
            // leaves. Otherwise -6 opens the in-play menu, down moves its highlight, and -6
            // leaves.
            if (screenState() == 5 || screenState() == 0) {
                keys(-2, -5);
            } else {
                keys(-6, -2, -6);
            }
        }
        Harness.waitFor(() -> Harness.state() == 6, 5000);
    }

    /** Presses key until cond holds: up to 5 presses, 0.3 s apart, then 0.1 s more. */
    static void go(int key, BooleanSupplier cond) {
        Harness.pressUntil(key, cond, 5, 300, 100);
    }

    /** Main list → mode 1 → sound on → (31: start, or the level list) → play, deal skipped or not. */
    static void play(boolean skipDeal, int step) {
        go(-5, () -> Harness.state() == 11);
        go(-2, () -> canvasInt("modeCursor") == 1);
        // Presses stop once the mode panel's animTick reaches 300 or state 12 appears, and the
        // wait covers the rest of the move.
        go(-5, () -> canvasInt("animTick") >= 300 || Harness.state() == 12);
        Harness.waitFor(() -> Harness.state() == 12, 5000);
        // Fire accepts screen 12's default choice; what follows may be screen 31, which the next
        // branch handles.
        go(-5, () -> Harness.state() != 12);
        if (Harness.state() == 31) {
            // step 0 starts the first level at once, while step 1 goes through the level list
            // (29).
            go(-2, () -> canvasInt("challengeChoice") == step);
            go(-5, () -> Harness.state() != 31);
        }
        fromList(skipDeal);
    }

    static void play(boolean skipDeal) {
        play(skipDeal, 0);
    }

    /** On the level list (29) fire plays the level at its cursor; then into play. */
    static void fromList(boolean skipDeal) {
        if (Harness.state() == 29) {
            go(-5, () -> Harness.state() != 29);
        }
        // Screen state 4 is the deal. Fire skips it; otherwise the deal plays out, and up to 20 s
        // are allowed before screen state 1.
        Harness.waitFor(() -> Harness.state() == 28 && screenState() == 4, 5000);
        if (skipDeal) {
            keys(-5);
        }
        waitSs(1, 20000);
    }

    /** The game's first level cleared by key '1' alone, before any match: the result, then level 2 is dealt. */
    @Test
    public void a0_job05ClearFirstLevelByRedKey() {
        play(true);
        // One pair of type 3, at cells (1,1) and (2,1); key '1' clears the level with no match
        // made.
        lay(1, 1, 3, 2, 1, 3);
        keys('1');
        waitSs(2, 8000);
        // resultStep reaching 10 is taken as the result tally being done, after which -6 moves on.
        Harness.waitFor(() -> canvasInt("resultStep") >= 10, 20000);
        keys(-6);
        waitSs(1, 2000);
        assertEquals("next level", 1, canvasInt("levelIndex"));
        // 64 is the whole 8x8 inner board, dealt for level index 1.
        assertEquals("dealt", 64, Harness.tiles());
        Harness.call(c(), "setLevelScore", (Object) new int[8]); // b_ wants a first best score
    }

    @Test
    public void a_job03PlayLevel() {
        play(false);
        assertEquals(1, Harness.get("gameMode"));
        // The cursor runs from 2 to 9, one more than the cell it stands on, so one step up or left
        // from 2 wraps to 9, and down or right comes back.
        assertEquals(2, canvasInt("cursorCol"));
        keys(-1, -3);
        assertEquals("up wraps", 9, canvasInt("cursorRow"));
        assertEquals("left wraps", 9, canvasInt("cursorCol"));
        keys(-2, -4);
        assertEquals(2, canvasInt("cursorRow"));
        assertEquals(2, canvasInt("cursorCol"));
        lay(BLOCKED);
        // Fire at cursor (2,2) picks cell (1,1), which holds type 9.
        keys(-5);
        assertEquals("first pick", 2, canvasInt("selectedX"));
        // Down moves to the type-10 cell; a pick that does not match is dropped, and selectedX
        // returns to -1.
        keys(-2, -5);
        assertEquals("unequal second pick dropped", -1, canvasInt("selectedX"));
        // Up and fire pick (2,2) again; right twice and down reach (4,3), the other 9.
        keys(-1, -5, -4, -4, -2);
        int t0 = canvasInt("timeLeft");
        keys(-5);
        // After the match, the remaining tiles hold no connectable pair, so a reshuffle follows;
        // the fall in timeLeft is how the test sees it.
        Harness.waitFor(() -> t0 - canvasInt("timeLeft") >= 8, 1000); // reshuffle costs 10 s
        assertEquals("one-turn route scores 2", 2, canvasInt("score"));
        assertTrue("route drawn", (Boolean) Harness.field(c(), "linkDrawn"));
        // BLOCKED lays 13 tiles; after the pair is removed, 11 are left.
        assertEquals("pair gone", 11, board("countTiles"));
        assertNotEquals("reshuffled to a pair", 0, board("findConnectablePair"));
    }

    @Test
    public void b_job06RunOutOfTime() {
        play(true);
        // Two pairs: type 3 at (1,1) and (2,1), and type 4 at (1,2) and (2,2). Matching the first
        // scores 1 and leaves the second, so the level is not cleared.
        lay(1, 1, 3, 2, 1, 3, 1, 2, 4, 2, 2, 4);
        keys(-5, -4, -5);
        assertEquals(1, canvasInt("score"));
        // With 2 s left, the clock runs down to game over (screen state 0).
        timeTo(2);
        waitSs(0, 4000);
        // The single point has become the best score of level 0.
        assertEquals("mode 1 best level score", 1, rec("getLevelScore", 0));
        assertEquals(true, Harness.field(c(), "newHighScore"));
        // gameOverChoice starts at 1 and moves to 2 and back; down then fire on choice 2 returns
        // to the main list.
        assertEquals(1, canvasInt("gameOverChoice"));
        keys(-2);
        assertEquals(2, canvasInt("gameOverChoice"));
        keys(-1);
        assertEquals(1, canvasInt("gameOverChoice"));
        keys(-2, -5);
        Harness.waitFor(() -> Harness.state() == 6, 3000);
    }

    @Test
    public void c_job05ClearLevelNextLevelAllClear() {
        play(true);
        int money = (Integer) Harness.call(c(), "getMoney");
        lay(1, 1, 3, 2, 1, 3);
        // Clearing the board passes through screen state 6 before the result screen (2).
        keys(-5, -4, -5);
        waitSs(6, 2000);
        waitSs(2, 8000);
        Harness.waitFor(() -> canvasInt("resultStep") >= 10, 20000);
        assertEquals("time tallied", 0, canvasInt("timeLeft"));
        int gain = canvasInt("coinGain");
        // For example, with 140 s left and a score of 1, the gain is 140 + 50 + 1 = 191 gold. By
        // the time the tally ends, the remaining time has been counted down to 0.
        assertEquals("time + 50 + score", canvasInt("savedTimeLeft") + 50 + 1, gain);
        assertEquals("level 2 unlocked", 1, rec("getLevelIndex", 1));
        assertEquals("best level score", gain, rec("getLevelScore", 0));
        assertEquals("gold", money + gain, Harness.call(c(), "getMoney"));
        keys(-6);
        waitSs(1, 2000);
        assertEquals("next level", 1, canvasInt("levelIndex"));
        assertEquals(150, canvasInt("timeLeft"));
        // level 2 packs tiles downwards after a match
        lay(1, 1, 3, 2, 1, 3, 1, 3, 4, 3, 3, 4);
        // The pair in row 1 is removed, and the two 4s in row 3 fall to row 8, the bottom of the
        // inner board, leaving (1,3) empty.
        keys(-5, -4, -5);
        assertEquals(-1, Harness.type(cell(1, 3)));
        assertEquals(4, Harness.type(cell(1, 8)));
        assertEquals(4, Harness.type(cell(3, 8)));
        // the last level (8) of mode 1 ends in the all-clear screen
        Harness.setField(c(), "levelIndex", 7);
        lay(1, 1, 3, 2, 1, 3);
        // The cursor is still at (3,2) after the last match, so left brings it back to (2,2)
        // before the pair is picked.
        keys(-3, -5, -4, -5);
        waitSs(5, 8000);
        // Mode row 4 is still locked here; choosing unlockedChoice 2 and pressing fire unlocks it
        // and returns to the main list.
        assertEquals(0, rec("getModeAble", 4));
        go(-2, () -> canvasInt("unlockedChoice") == 2);
        go(-5, () -> Harness.state() == 6);
        assertEquals("fifth mode row unlocked", 1, rec("getModeAble", 4));
        go(-5, () -> Harness.state() == 11);
        // Up from mode row 0 now wraps to row 4, showing that the row can be reached.
        go(-1, () -> canvasInt("modeCursor") == 4);
        go(-7, () -> Harness.state() == 6);
    }

    /** Back to the level list from a list game's result and game over; the next game's clock runs at 1/s. */
    @Test
    public void cc_job05FromLevelList() {
        // step 1 goes through the level list, so the result screen (with -7) and game over (with
        // -6) both lead back to it.
        play(true, 1);
        lay(1, 1, 3, 2, 1, 3);
        keys(-5, -4, -5);
        waitSs(2, 8000);
        go(-7, () -> Harness.state() == 29);
        fromList(true);
        timeTo(1);
        waitSs(0, 3000);
        go(-6, () -> Harness.state() == 29);
        fromList(true);
        int t = canvasInt("timeLeft");
        Harness.sleep(2500);
        int d = t - canvasInt("timeLeft");
        // A fall of more than 3 in 2.5 s would show a second timer counting alongside this one.
        assertTrue("one clock: " + d, d >= 2 && d <= 3);
        // -6 opens the in-play menu, and a second -6 leaves for the main list.
        go(-6, () -> screenState() == 7);
        keys(-6);
        Harness.waitFor(() -> Harness.state() == 6, 3000);
    }

    @Test
    public void d_job15Pause() {
        List<String> log = new ArrayList<>();
        // With the logging proxy as the background player, covering the canvas with a Form must
        // stop it, and showing the canvas again must start it.
        Harness.setField(c(), "bgmPlayer", probe(log));
        Display d = Display.getDisplay(Harness.midlet());
        d.setCurrent(new Form("x"));
        Harness.waitFor(() -> log.contains("stop"), 2000);
        d.setCurrent(Harness.canvas());
        Harness.waitFor(() -> log.contains("start"), 2000);
        play(true);
        keys('7');
        assertEquals(3, screenState());
        int t = canvasInt("timeLeft");
        // While paused, 2.1 s must leave timeLeft unchanged, and the paused span must be added to
        // totalPausedTime.
        Harness.sleep(2100);
        assertEquals("no count while paused", t, canvasInt("timeLeft"));
        keys(-5);
        assertEquals(1, screenState());
        assertTrue((Long) Harness.field(c(), "totalPausedTime") >= 2000);
        Harness.waitFor(() -> canvasInt("timeLeft") < t, 2500);
        // Covering the canvas during play pauses the game (screen state 3), and fire resumes it
        // once the canvas is shown again.
        d.setCurrent(new Form("x"));
        waitSs(3, 2000);
        d.setCurrent(Harness.canvas());
        Harness.sleep(200);
        keys(-5);
        assertEquals(1, screenState());
    }

    @Test
    public void e_job16Sound() {
        play(true);
        assertEquals(true, Harness.field(c(), "soundEnabled"));
        List<String> match = new ArrayList<>();
        List<String> shuffle = new ArrayList<>();
        // Both sound players are swapped after play starts, so only this test's calls are logged.
        Harness.setField(c(), "matchSoundPlayer", probe(match));
        Harness.setField(c(), "shuffleSoundPlayer", probe(shuffle));
        lay(BLOCKED);
        // The same BLOCKED route as a_: fire at (2,2), right twice, down to (4,3), fire. The match
        // plays the match sound, and the reshuffle that follows plays the shuffle sound.
        keys(-5, -4, -4, -2, -5);
        Harness.waitFor(() -> shuffle.contains("start"), 1000);
        assertTrue("match sound " + match, match.contains("start"));
        match.clear();
        shuffle.clear();
        // Key '3' toggles soundEnabled; while it is off, the same match starts neither player.
        keys('3');
        assertEquals(false, Harness.field(c(), "soundEnabled"));
        lay(BLOCKED);
        // The cursor is still at (4,3), so up and left twice bring it back to (2,2) before the
        // same route.
        keys(-1, -3, -3, -5, -4, -4, -2, -5);
        assertTrue("matched", canvasInt("score") > 2);
        assertTrue("silent " + match + shuffle, match.isEmpty() && shuffle.isEmpty());
        keys('3');
        assertEquals(true, Harness.field(c(), "soundEnabled"));
    }

    @Test
    public void f_job19Touch() {
        play(true);
        // Pairs: type 3 at (1,1) and (4,4), and type 5 at (2,2) and (3,3). Tapping cursor (5,5)
        // moves the cursor there and picks cell (4,4).
        lay(1, 1, 3, 4, 4, 3, 2, 2, 5, 3, 3, 5);
        tap(5, 5);
        assertEquals(5, canvasInt("cursorCol"));
        assertEquals(5, canvasInt("cursorRow"));
        assertEquals(5, canvasInt("selectedX"));
        tap(2, 2);
        // The tap at (2,2) picks cell (1,1), the other 3, so only the pair of 5s is left.
        assertEquals("matched by taps", 2, board("countTiles"));
        timeTo(1);
        waitSs(0, 3000);
        Harness.pointer(88, 100);
        Harness.waitFor(() -> Harness.state() == 6, 3000);
    }

    @Test
    public void g_timerTaskRule() throws Exception {
        // The task is built on the live canvas, and run is called directly on the test thread, so
        // each call is one tick.
        Object task = Harness.cls("GameTimerTask").getConstructors()[0].newInstance(c());
        Harness.setField(c(), "timeLeft", 2);
        Harness.set("gameMode", 1);
        Harness.set("screenState", 1);
        Harness.call(task, "run");
        assertEquals("counts in play", 1, canvasInt("timeLeft"));
        // None of screen states 2, 3, 4, 6 and 9 may count, and neither may play in mode 0;
        // timeLeft must still be 1 after all of them.
        for (int s : new int[] {2, 3, 4, 6, 9}) {
            Harness.set("screenState", s);
            Harness.call(task, "run");
        }
        Harness.set("screenState", 1);
        Harness.set("gameMode", 0);
        Harness.call(task, "run");
        assertEquals("not outside play nor in mode 0", 1, canvasInt("timeLeft"));
        Harness.set("gameMode", 1);
        // From 1, one tick in mode 1 in play reaches 0 and sets screen state 0.
        Harness.call(task, "run");
        assertEquals("game over at 0", 0, screenState());
    }

    @Test
    public void h_comboRule() {
        // A stamp of 0 is long past, so the first call returns 5 unchanged. Each later call within
        // 2 s doubles the bonus: 5, then 10, then 20.
        Harness.setField(c(), "lastComboTime", 0L);
        assertEquals(5, Harness.call(c(), "applyComboBonus", 5));
        assertEquals("within 2 s: doubled", 10, Harness.call(c(), "applyComboBonus", 5));
        assertEquals("and again", 20, Harness.call(c(), "applyComboBonus", 5));
        // Moving the stamp 2.1 s back breaks the chain, so the bonus falls back to 5.
        Harness.setField(c(), "lastComboTime", System.currentTimeMillis() - 2100);
        assertEquals("after 2 s: plain", 5, Harness.call(c(), "applyComboBonus", 5));
    }
}

package task_4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Jobs 2, 12, 13, 14 and 18, each from the main list (6) with keys; run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static Object c;

    @BeforeClass
    public static void start() {
        c = toMainList();
    }

    static Object toMainList() {
        Harness.start();
        Harness.waitFor(() -> Harness.state() == 5, 20000);
        key(-5, () -> Harness.state() == 6);
        return Harness.canvas();
    }

    static Object f(String name) {
        return Harness.field(Harness.canvas(), name);
    }

    static int i(String name) {
        return ((Number) f(name)).intValue();
    }

    static Object call(String name, Object... args) {
        return Harness.call(Harness.canvas(), name, args);
    }

    /** Presses until cond holds: a press landing between the game's read and the paint that clears held keys is lost. */
    static void key(int code, BooleanSupplier cond) {
        for (int n = 0; n < 3 && !cond.getAsBoolean(); n++) {
            Harness.press(code);
            long end = System.currentTimeMillis() + 1000;
            while (!cond.getAsBoolean() && System.currentTimeMillis() < end) Harness.sleep(20);
        }
        assertTrue("key " + code + " in state " + Harness.state() + "/" + Harness.get("screenState"), cond.getAsBoolean());
    }

    /** Main list row 0 → mode list (11), waiting for the panel to settle. */
    static void openModeList() {
        key(-5, () -> Harness.state() == 11);
        Harness.waitFor(() -> i("offsetY") == 0 && i("animTick") >= 13, 5000);
    }

    /** In play: end the deal with a key, open the in-play menu and leave it for the main list. */
    static void playToMenu(boolean pickBack) {
        key('9', () -> (Integer) Harness.get("screenState") == 1);
        key(-6, () -> (Integer) Harness.get("screenState") == 7);
        if (pickBack) key(-2, () -> i("highlightIndex") == 2);
        key(-6, () -> Harness.state() == 6);
    }

    @Test
    public void a_settingsMusicAndTileStyle() {
        for (int n = 1; n <= 4; n++) {
            final int row = n;
            key(-2, () -> i("highlightRow") == row);
        }
        key(-5, () -> Harness.state() == 17);
        Object bgm = f("bgmPlayer");
        String[] labels = (String[]) f("menuLabels");
        assertEquals("T\u1eaft nh\u1ea1c", labels[0]);
        assertEquals(400, Harness.call(bgm, "getState"));
        key(-5, () -> labels[0].equals("M\u1edf nh\u1ea1c"));
        assertEquals("music stopped", 300, Harness.call(bgm, "getState"));
        key(-5, () -> labels[0].equals("T\u1eaft nh\u1ea1c"));
        assertEquals("music playing", 400, Harness.call(bgm, "getState"));
        ((byte[]) f("purchased"))[2] = 1; // style 2 owned, style 1 not
        key(-2, () -> i("menuSelection") == 2);
        key(-5, () -> Harness.state() == 30);
        key(-2, () -> i("aiChoice") != 0);
        assertEquals("locked style 1 skipped", 2, i("aiChoice"));
        key(-7, () -> Harness.state() == 17);
        assertEquals("saved", (byte) 2, call("getStyleSelected"));
        key(-2, () -> i("menuSelection") == 3);
        key(-5, () -> Harness.state() == 6);
    }

    @Test
    public void b_shopBuysModeAndStyle() {
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 1});
        call("setMoney", 11000);
        openModeList();
        key(-1, () -> i("valueA") == 4);
        key(-5, () -> Harness.state() == 15);
        assertEquals(11000, i("bestScore"));
        key(-5, () -> i("bestScore") == 3000);
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1}, (byte[]) call("getModeAble"));
        key(-2, () -> i("cursorY") == 2);
        key(-5, () -> i("bestScore") == 0);
        assertArrayEquals(new byte[] {1, 1, 1, 0}, (byte[]) call("getStyleAble"));
        assertEquals(0, call("getMoney"));
        key(-2, () -> i("cursorY") == 3);
        key(-5, () -> Harness.state() == 11);
        Harness.waitFor(() -> i("offsetY") == 0 && i("animTick") >= 13, 5000);
        key(-1, () -> i("valueA") != 4);
        assertEquals("bought mode 2 is open in the list", 2, i("valueA"));
        key(-7, () -> Harness.state() == 6);
    }

    @Test
    public void c_levelListPicksOpenLevel() {
        call("setLevelIndex", (Object) new byte[] {1, 1, 0, 1, 0, 0, 0, 0});
        call("setLevelScore", (Object) new int[] {10, 20, 0, 40, 0, 0, 0, 0});
        openModeList();
        key(-2, () -> i("valueA") == 1);
        key(-5, () -> i("animTick") >= 300 || Harness.state() == 12);
        Harness.waitFor(() -> Harness.state() == 12, 5000);
        key(-5, () -> Harness.state() == 31);
        key(-2, () -> i("challengeStep") == 1);
        key(-5, () -> Harness.state() == 29);
        assertArrayEquals("best scores", new int[] {10, 20, 0, 40, 0, 0, 0, 0}, (int[]) f("boardValues"));
        key(-2, () -> i("boardCursor") == 1);
        key(-2, () -> i("boardCursor") != 1);
        assertEquals("locked level 2 skipped", 3, i("boardCursor"));
        key(-5, () -> Harness.state() != 29);
        Harness.waitFor(() -> Harness.state() == 28, 5000);
        assertEquals(1, Harness.get("gameMode"));
        assertEquals(3, i("levelIndex"));
        assertEquals("level 3 time", 130, i("costCap"));
        playToMenu(false);
    }

    @Test
    public void d_chooseModeThenPlay() {
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 0});
        Harness.setField(c, "aiChoice", 0); // settings cursor away: only the saved style (2) may pick the tiles
        openModeList();
        assertEquals(0, i("valueA"));
        key(-1, () -> i("valueA") != 0);
        assertEquals("locked rows 4, 3, 2 skipped", 1, i("valueA"));
        key(-5, () -> i("animTick") >= 300 || Harness.state() == 12);
        Harness.waitFor(() -> Harness.state() == 12, 5000);
        key(-2, () -> i("choice2") == 2);
        key(-5, () -> Harness.state() == 31);
        key(-1, () -> i("challengeStep") == 0);
        key(-5, () -> Harness.state() != 31);
        Harness.waitFor(() -> Harness.state() == 28, 5000);
        assertEquals(1, Harness.get("gameMode"));
        assertEquals(0, i("levelIndex"));
        assertFalse("sound off", (Boolean) f("soundEnabled"));
        assertEquals("saved tile style", 2, i("aiChoice"));
                playToMenu(true);
    }

    @Test
    public void e_exitEndsLoopAndMidlet() {
        for (int n = 1; n <= 5; n++) {
            final int row = n;
            key(-2, () -> i("highlightRow") == row);
        }
        Thread loop = (Thread) f("gameThread");
        Object midlet = Harness.midlet();
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int n = 0; n < 3 && loop.isAlive(); n++) {
            d.keyPressed(-5); // no release: the MIDlet is gone by then
            Harness.sleep(1000);
        }
        assertFalse("game loop ended", loop.isAlive());
        Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        assertFalse((Boolean) f("appActive"));
    }
}

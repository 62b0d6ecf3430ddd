/*
 * Walks the game's menus with simulated key presses, reading and writing canvas fields by
 * reflection, and checks settings, the shop, the level list, mode choice and exit. All five tests
 * share one running game that is started once in start. The name-ascending order matters because
 * each test begins on the main list (state 6) where the previous one left it, and e_ ends the
 * MIDlet. f and call read fields of the current canvas and invoke its methods, and key repeats a
 * press until its condition holds.
 */
package task_4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static task_4.Harness.canvasInt;
import static task_4.Harness.screenState;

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
    /**
     * The canvas reached at setup; d_ writes selectedStyle on it directly.
     */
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

    static Object call(String name, Object... args) {
        return Harness.call(Harness.canvas(), name, args);
    }

    /** Presses until cond holds: up to 3 presses, 1 s apart, and no wait after the last. */
    static void key(int code, BooleanSupplier cond) {
        Harness.pressUntil(code, cond, 3, 1000, 0);
    }

    /** Main list row 0 → mode list (11), waiting for the panel to settle. */
    static void openModeList() {
        key(-5, () -> Harness.state() == 11);
        // The mode list slides in, and it is taken as settled once offsetY is 0 and animTick is at
        // least 13; only then are cursor keys sent.
        Harness.waitFor(() -> canvasInt("offsetY") == 0 && canvasInt("animTick") >= 13, 5000);
    }

    /** In play: end the deal with a key, open the in-play menu and leave it for the main list. */
    static void playToMenu(boolean pickBack) {
        // Screen state 1 means the deal has ended. -6 then opens the in-play menu (7), and with
        // pickBack the highlight is moved to index 2 before the second -6 returns to state 6.
        key('9', () -> screenState() == 1);
        key(-6, () -> screenState() == 7);
        if (pickBack) key(-2, () -> canvasInt("highlightIndex") == 2);
        key(-6, () -> Harness.state() == 6);
    }

    @Test
    public void a_settingsMusicAndTileStyle() {
        // The highlight steps from row 0 down to row 4 one press at a time, with each step waited
        // on, before fire opens settings (17).
        for (int n = 1; n <= 4; n++) {
            final int row = n;
            key(-2, () -> canvasInt("highlightRow") == row);
        }
        key(-5, () -> Harness.state() == 17);
        Object bgm = f("bgmPlayer");
        String[] labels = (String[]) f("menuLabels");
        assertEquals("T\u1eaft nh\u1ea1c", labels[0]);
        // The player's getState reads 400 while started and 300 when stopped, so each fire on the
        // first row toggles the music and flips the first label between its two strings.
        assertEquals(400, Harness.call(bgm, "getState"));
        key(-5, () -> labels[0].equals("M\u1edf nh\u1ea1c"));
        assertEquals("music stopped", 300, Harness.call(bgm, "getState"));
        key(-5, () -> labels[0].equals("T\u1eaft nh\u1ea1c"));
        assertEquals("music playing", 400, Harness.call(bgm, "getState"));
        ((byte[]) f("purchased"))[2] = 1; // style 2 owned, style 1 not
        key(-2, () -> canvasInt("menuSelection") == 2);
        key(-5, () -> Harness.state() == 30);
        // Style 1 is not owned, so one down press from 0 must land on 2.
        key(-2, () -> canvasInt("selectedStyle") != 0);
        assertEquals("locked style 1 skipped", 2, canvasInt("selectedStyle"));
        key(-7, () -> Harness.state() == 17);
        // Leaving with -7 stores the choice, which is read back through getStyleSelected as a
        // byte.
        assertEquals("saved", (byte) 2, call("getStyleSelected"));
        key(-2, () -> canvasInt("menuSelection") == 3);
        key(-5, () -> Harness.state() == 6);
    }

    @Test
    public void b_shopBuysModeAndStyle() {
        // Mode 2 is locked and mode 4 is open, with 11000 gold. Buying mode 2 leaves 3000 (8000
        // spent), and buying the style on shop row 2 spends the last 3000.
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 1});
        call("setMoney", 11000);
        openModeList();
        // Up from row 0 wraps to row 4, the last open row, and fire there opens the shop (15).
        key(-1, () -> canvasInt("modeCursor") == 4);
        key(-5, () -> Harness.state() == 15);
        assertEquals(11000, canvasInt("gold"));
        key(-5, () -> canvasInt("gold") == 3000);
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1}, (byte[]) call("getModeAble"));
        key(-2, () -> canvasInt("shopCursor") == 2);
        key(-5, () -> canvasInt("gold") == 0);
        assertArrayEquals(new byte[] {1, 1, 1, 0}, (byte[]) call("getStyleAble"));
        assertEquals(0, call("getMoney"));
        key(-2, () -> canvasInt("shopCursor") == 3);
        key(-5, () -> Harness.state() == 11);
        Harness.waitFor(() -> canvasInt("offsetY") == 0 && canvasInt("animTick") >= 13, 5000);
        // Row 3 is still locked, so up from 4 must now stop at the bought row 2.
        key(-1, () -> canvasInt("modeCursor") != 4);
        assertEquals("bought mode 2 is open in the list", 2, canvasInt("modeCursor"));
        key(-7, () -> Harness.state() == 6);
    }

    @Test
    public void c_levelListPicksOpenLevel() {
        // Levels 0, 1 and 3 are open and level 2 is locked; the scores must show up unchanged in
        // levelBestScores.
        call("setLevelIndex", (Object) new byte[] {1, 1, 0, 1, 0, 0, 0, 0});
        call("setLevelScore", (Object) new int[] {10, 20, 0, 40, 0, 0, 0, 0});
        openModeList();
        key(-2, () -> canvasInt("modeCursor") == 1);
        // Presses stop once animTick reaches 300 or state 12 appears, and the wait then lets the
        // move to 12 finish.
        key(-5, () -> canvasInt("animTick") >= 300 || Harness.state() == 12);
        Harness.waitFor(() -> Harness.state() == 12, 5000);
        key(-5, () -> Harness.state() == 31);
        key(-2, () -> canvasInt("challengeChoice") == 1);
        key(-5, () -> Harness.state() == 29);
        assertArrayEquals("best scores", new int[] {10, 20, 0, 40, 0, 0, 0, 0}, (int[]) f("levelBestScores"));
        key(-2, () -> canvasInt("levelCursor") == 1);
        // Down from level 1 must pass over locked level 2 and land on 3.
        key(-2, () -> canvasInt("levelCursor") != 1);
        assertEquals("locked level 2 skipped", 3, canvasInt("levelCursor"));
        key(-5, () -> Harness.state() != 29);
        Harness.waitFor(() -> Harness.state() == 28, 5000);
        assertEquals(1, Harness.get("gameMode"));
        assertEquals(3, canvasInt("levelIndex"));
        assertEquals("level 3 time", 130, canvasInt("timeMax"));
        playToMenu(false);
    }

    @Test
    public void d_chooseModeThenPlay() {
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 0});
        Harness.setField(c, "selectedStyle", 0); // settings cursor away: only the saved style (2) may pick the tiles
        openModeList();
        assertEquals(0, canvasInt("modeCursor"));
        // Up from 0 wraps past the locked rows 4, 3 and 2 to row 1.
        key(-1, () -> canvasInt("modeCursor") != 0);
        assertEquals("locked rows 4, 3, 2 skipped", 1, canvasInt("modeCursor"));
        key(-5, () -> canvasInt("animTick") >= 300 || Harness.state() == 12);
        Harness.waitFor(() -> Harness.state() == 12, 5000);
        // soundToggleChoice 2 on screen 12 is the choice that turns sound off, checked later
        // through soundEnabled.
        key(-2, () -> canvasInt("soundToggleChoice") == 2);
        key(-5, () -> Harness.state() == 31);
        // challengeChoice 0 starts level 0 directly, without the level list.
        key(-1, () -> canvasInt("challengeChoice") == 0);
        key(-5, () -> Harness.state() != 31);
        Harness.waitFor(() -> Harness.state() == 28, 5000);
        assertEquals(1, Harness.get("gameMode"));
        assertEquals(0, canvasInt("levelIndex"));
        assertFalse("sound off", (Boolean) f("soundEnabled"));
        assertEquals("saved tile style", 2, canvasInt("selectedStyle"));
                playToMenu(true);
    }

    @Test
    public void e_exitEndsLoopAndMidlet() {
        // The highlight moves down to row 5, the exit row.
        for (int n = 1; n <= 5; n++) {
            final int row = n;
            key(-2, () -> canvasInt("highlightRow") == row);
        }
        Thread loop = (Thread) f("gameThread");
        Object midlet = Harness.midlet();
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Presses go straight to the display instead of through the harness, and they stop as soon
        // as the game thread has ended: at most three tries, 1 s apart.
        for (int n = 0; n < 3 && loop.isAlive(); n++) {
            d.keyPressed(-5); // no release: the MIDlet is gone by then
            Harness.sleep(1000);
        }
        assertFalse("game loop ended", loop.isAlive());
        // The bridge's current MIDlet changing away from the captured one shows the MIDlet has
        // gone, and appActive false shows the canvas recorded it.
        Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        assertFalse((Boolean) f("appActive"));
    }
}

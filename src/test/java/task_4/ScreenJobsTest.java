/*
 * Checks the screens reached from the main list: the in-play menu, saving a named score, the
 * high-score tabs, help, credits and the idle demo. Setup starts the game once and moves to the
 * main list. Before each test, atMainList waits for state 6, so every test must end there. row
 * moves the highlight from row 0 down n rows, and playMode0 enters play in mode 0 for the tests
 * that need a running game.
 */
package task_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static task_4.Harness.*;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenJobsTest {
    @BeforeClass
    public static void start() {
        Harness.start();
        waitFor(() -> state() == 5, 20000);
        key(-5, () -> state() == 6);
    }

    @Before
    public void atMainList() {
        waitFor(() -> state() == 6, 5000);
    }

    /** Presses a key until done holds: up to 3 presses, 1 s apart, then 1 s more. */
    static void key(int code, BooleanSupplier done) {
        pressUntil(code, done, 3, 1000, 1000);
    }

    /** Main-list row (0 play … 5 exit), selected by keys from row 0; waits for its gameState. */
    static void row(int n, int gameState) {
        if (canvasInt("highlightRow") > 0) key(-1, () -> canvasInt("highlightRow") == 0); // back from help: row 2
        // Down presses are sent without checks; each one moves one row.
        for (int i = 0; i < n; i++) press(-2);
        key(-5, () -> state() == gameState);
    }

    /** Mode 0 (no time limit) from the main list, in play. */
    static void playMode0() {
        row(0, 11);
        // Mode 0 is row 0 of the mode list, so fire is pressed without moving the cursor, and
        // presses stop once animTick reaches 300.
        key(-5, () -> canvasInt("animTick") >= 300);
        waitFor(() -> state() == 12, 8000);
        key(-5, () -> state() != 12);
        waitFor(() -> state() == 28 && screenState() == 1, 20000);
    }

    @Test
    public void inPlayMenuCancelsOrGoesBackWithGold() {
        playMode0();
        int gold = (Integer) call(canvas(), "getMoney");
        // A score of 1234 gives 123 gold on leaving; the tenth is an integer division, so the 4 is
        // dropped.
        setField(canvas(), "score", 1234);
        key(-6, () -> screenState() == 7);
        // -7 in the in-play menu cancels back to play; the menu is then reopened, moved down to
        // index 2, and left with -6.
        key(-7, () -> screenState() == 1);
        key(-6, () -> screenState() == 7);
        key(-2, () -> canvasInt("highlightIndex") == 2);
        key(-6, () -> state() == 6);
        assertEquals("a tenth of the score as gold", gold + 123, call(canvas(), "getMoney"));
    }

    @Test
    public void saveScoreStoresTheNameInModeTable() throws Exception {
        playMode0();
        setField(canvas(), "score", 150);
        key(-6, () -> screenState() == 7);
        // Up to index 1 picks the save entry, and -6 there shows the nameBox TextBox.
        key(-1, () -> canvasInt("highlightIndex") == 1);
        Display d = Display.getDisplay(midlet());
        key(-6, () -> d.getCurrent() instanceof TextBox);
        waitFor(() -> d.getCurrent() == field(canvas(), "nameBox"), 2000);
        TextBox box = (TextBox) d.getCurrent();
        box.setString("Bob");
        // Ok off the event thread, so that the game loop may paint meanwhile, as in the window
        call(canvas(), "commandAction", field(canvas(), "okCommand"), box);
        waitFor(() -> state() == 6 && d.getCurrent() == canvas(), 3000);
        sleep(1500);
        assertTrue("main list still shown, no new name box", d.getCurrent() == canvas());
        // Mode 0 scores go to rmsMode44, and the trailing space stops a score such as Bob:1500
        // from matching.
        assertTrue((scoreRows("rmsMode44") + " ").contains("Bob:150 "));
    }

    @Test
    public void highScoresSwitchTabs() throws Exception {
        // Seven records are written straight into rmsMode22, each a UTF name, an int score and an
        // int 0, with scores 70 down to 64.
        RecordStore rs = RecordStore.openRecordStore("rmsMode22", true);
        for (int i = 0; i < 7; i++) {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
            out.writeUTF("P" + i);
            out.writeInt(70 - i);
            out.writeInt(0);
            rs.addRecord(bos.toByteArray(), 0, bos.size());
        }
        rs.closeRecordStore();
        row(1, 14);
        // On the first tab saveSlots is null; right (-4) to tab 1 loads the seven rows, and left
        // (-3) clears them again.
        assertNull("mode 1 tab empty", field(canvas(), "saveSlots"));
        key(-4, () -> canvasInt("menuIdx") == 1);
        Object[] slots = (Object[]) field(canvas(), "saveSlots");
        assertEquals(7, slots.length);
        assertEquals("P6", field(slots[6], "name"));
        assertEquals(64, field(slots[6], "score"));
        key(-3, () -> canvasInt("menuIdx") == 0);
        assertNull(field(canvas(), "saveSlots"));
        key(-7, () -> state() == 6);
    }

    @Test
    public void helpAnimatedGuideAndTextPages() {
        row(2, 8);
        // screenId 2 is the animated guide; once helpLineIndex is set to 8, it must wrap back to 0
        // within 8 s.
        key(-5, () -> (Integer) get("screenId") == 2);
        setField(canvas(), "helpLineIndex", 8);
        waitFor(() -> canvasInt("helpLineIndex") == 0, 8000);
        key(-7, () -> (Integer) get("screenId") == 0);
        // Down then fire opens screenId 1, whose entries lead to screens 11, 12 and 13; -7 steps
        // back one level each time.
        press(-2);
        key(-5, () -> (Integer) get("screenId") == 1);
        key(-5, () -> (Integer) get("screenId") == 11);
        key(-7, () -> (Integer) get("screenId") == 1);
        press(-2);
        key(-5, () -> (Integer) get("screenId") == 12);
        key(-7, () -> (Integer) get("screenId") == 1);
        press(-2);
        press(-2);
        key(-5, () -> (Integer) get("screenId") == 13);
        for (int i = 0; i < 4; i++) press(-2);
        waitFor(() -> canvasInt("helpPage") == 3, 1000);
        press(-1);
        waitFor(() -> canvasInt("helpPage") == 2, 1000);
        key(-7, () -> (Integer) get("screenId") == 1);
        key(-7, () -> (Integer) get("screenId") == 0);
        key(-7, () -> state() == 6);
    }

    @Test
    public void creditsAndBack() {
        row(3, 16);
        key(-7, () -> state() == 6);
    }

    @Test
    public void idleMainListStartsDemoStarEndsIt() {
        // Left idle on the main list, the game starts a demo (state 28, screen state 9) within 15
        // s; the overlay must slide to -170 or less before the demo scores.
        waitFor(() -> state() == 28 && screenState() == 9, 15000);
        waitFor(() -> canvasInt("overlayOffset") <= -170 && canvasInt("demoSlidePhase") == 1, 5000);
        waitFor(() -> canvasInt("score") > 0, 15000);
        // Key code 42 is '*'; it ends the demo, returns to the main list and drops overlayImage.
        press(42);
        waitFor(() -> state() == 6, 3000);
        assertNull(get("overlayImage"));
    }
}

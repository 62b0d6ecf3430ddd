/*
 * Drives the running game's board directly. A one-time setup walks the menus into play, pauses the
 * game and keeps the freshly dealt picture. Each test then overwrites the cells with lay, calls
 * FlowBoard methods by reflection and compares the result through pic, border or the board
 * buffer's pixels. All tests share one board, so each starts by laying its own picture rather than
 * relying on what an earlier test left. Route checks let the game's drawBoard turn path marks into
 * pixels, then walk the drawn line cell by cell with out and arms, counting steps and turns.
 */
package task_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board rules of the running game's FlowBoard (a mode-0 game, paused with '7' so that its own
 * thread leaves the board alone). Pictures show the 8x8 inside, rows joined by '/', '.' empty,
 * 'a'.. tile levels 0..; missing rows and columns are empty. Coordinates are inside ones (0..7),
 * tryConnect gets them 1-based with the border, as selectTile passes cursorCol/cursorRow.
 */
public class FlowBoardRulesTest {
    /**
     * The game's FlowBoard, fetched once from the canvas; every helper reaches the cells through
     * it.
     */
    private static Object board;
    /**
     * The inside picture and the border as the game dealt them, saved in setup before any test
     * lays its own cells over them.
     */
    private static String dealt;
    private static String dealtBorder;

    @BeforeClass
    public static void startGameAndPause() {
        Harness.start();
        Harness.waitFor(() -> Harness.state() == 5, 20000);
        // fire through title, main list (play), mode list (mode 0) and sound; a press that comes
        // too early is repeated, except on the mode list, where it would restart the slide-out
        for (int s : new int[] {5, 6, 11, 12}) {
            for (int n = 0; Harness.state() == s && n < 10; n++) {
                Harness.press(-5);
                // Polls 20 ms at a time before pressing again: up to 50 rounds (about 1 s), or 400
                // rounds (about 8 s) on the mode list (11) so its slide-out has time to finish.
                for (int t = 0; Harness.state() == s && t < (s == 11 ? 400 : 50); t++) Harness.sleep(20);
            }
        }
        // Play is reached once gameState is 28 with screenState 1. Only then is '7' pressed, and
        // the board is read once the screen state reaches 3, when the game's own thread has
        // stopped changing it.
        Harness.waitFor(() -> Harness.state() == 28 && Harness.screenState() == 1, 20000);
        Harness.press('7');
        Harness.waitFor(() -> Harness.screenState() == 3, 5000);
        board = Harness.field(Harness.canvas(), "board");
        dealt = pic();
        dealtBorder = Arrays.toString(border());
    }

    /**
     * Read afresh on every call and indexed [x][y] over the 10x10 board: 0 and 9 are the border
     * ring, 1..8 the inside.
     */
    private static Object[][] cells() {
        return (Object[][]) Harness.field(board, "cells");
    }

    private static int type(int x, int y) {
        return Harness.type(cells()[x][y]);
    }

    /** Lays the picture on the inside; border -1, no jewels. */
    private static void lay(String pic) {
        // Covers all 100 cells. Picture row y-1 fills board row y, and its char x-1 fills column
        // x, so "a..a" sets cells[1][1] and cells[4][1] to level 0. Every border cell, every cell
        // past a short row and every row past the last becomes -1, and all jewels are dropped.
        String[] rows = pic.split("/");
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                char c = y >= 1 && y <= rows.length && x >= 1 && x <= rows[y - 1].length() ? rows[y - 1].charAt(x - 1) : '.';
                Harness.setField(cells()[x][y], "type", c == '.' ? -1 : c - 'a');
                Harness.setField(cells()[x][y], "jewelry", null);
            }
        }
    }

    /** The inside as a picture: '.' for -1, '*' for a path mark. */
    private static String pic() {
        // Reads only the inside, row by row: 8 rows of 8 chars joined by seven '/', 71 chars in
        // all. Any type below -1 shows as '*', so a test can see whether path marks were left
        // behind.
        StringBuilder b = new StringBuilder();
        for (int y = 1; y <= 8; y++) {
            for (int x = 1; x <= 8; x++) {
                int t = type(x, y);
                b.append(t == -1 ? '.' : t < -1 ? '*' : (char) ('a' + t));
            }
            b.append(y < 8 ? "/" : "");
        }
        return b.toString();
    }

    /**
     * The text Arrays.toString gives for 36 cells of -1, the number of cells in the ring around
     * the 8x8 inside (100 - 64).
     */
    private static final String EMPTY_BORDER = Arrays.toString(new int[36]).replace("0", "-1");

    /**
     * Collects the ring in a fixed order, column by column and top to bottom within each, so two
     * readings compare equal as strings exactly when every border cell matches.
     */
    private static int[] border() {
        int[] b = new int[36];
        int n = 0;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (x == 0 || y == 0 || x == 9 || y == 9) b[n++] = type(x, y);
            }
        }
        return b;
    }

    /**
     * c holds from x, y, to x, y in 0-based inside coordinates. Adding 2 turns them into the
     * 1-based bordered ones tryConnect expects, so inside {0, 0, 3, 0} is passed as 2, 2, 5, 2.
     */
    private static int connect(int[] c, boolean draw) {
        return (Integer) Harness.call(board, "tryConnect", c[0] + 2, c[1] + 2, c[2] + 2, c[3] + 2, draw);
    }

    @Test
    public void dealtBoardHoldsFourOfEachKindAndShuffleKeepsTilesAndJewels() {
        // the board initGrid dealt: 16 kinds four times each inside, border empty
        int[] kinds = new int[16];
        // Counts every char of the dealt picture as a level. An empty '.' would give a negative
        // index and fail, so this also proves the deal fills all 64 cells with 16 kinds times 4.
        for (char c : dealt.replace("/", "").toCharArray()) kinds[c - 'a']++;
        int[] four = new int[16];
        Arrays.fill(four, 4);
        assertEquals(Arrays.toString(four), Arrays.toString(kinds));
        assertEquals(EMPTY_BORDER, dealtBorder);

        // a left-over path mark is cleared first; tiles keep their jewels; the border stays
        lay("aabbccdd/eeffgghh/a");
        Harness.setField(cells()[4][3], "type", -12);
        Object red = ((Object[]) Harness.field(Harness.cls("Jewelry"), "types"))[1];
        Harness.setField(cells()[3][1], "jewelry", red);
        // countTiles must ignore the path mark and give 17, not 18.
        assertEquals(17, Harness.call(board, "countTiles"));
        Harness.call(board, "shuffleCells");
        String after = pic();
        // Sorting removes the order; a mark that shuffleCells failed to clear would leave a '*'
        // and break the sorted string.
        char[] got = after.replaceAll("[./]", "").toCharArray();
        Arrays.sort(got);
        assertEquals("aaabbccddeeffgghh", new String(got));
        assertNotEquals("shuffled", "aabbccdd/eeffgghh/a......./......../......../......../......../........", after);
        assertEquals(EMPTY_BORDER, Arrays.toString(border()));
        // The only jewel on the inside must still sit on a level-1 cell, like the 'b' it was put
        // on.
        int jewels = 0;
        for (int x = 1; x <= 8; x++) {
            for (int y = 1; y <= 8; y++) {
                if (Harness.field(cells()[x][y], "jewelry") == red) {
                    jewels++;
                    assertEquals("the jewel goes with its tile", 1, type(x, y));
                }
            }
        }
        assertEquals(1, jewels);
    }

    @Test
    public void tryConnectFindsEachRouteAndDrawsItThroughItsCells() {
        // Coordinates are inside ones. In "/.....b/////.....b" the b's are in picture rows 2 and 7
        // at char 6, so the route is from {5, 6} to {5, 1}. The expected results 1, 2 and 5 are
        // what tryConnect must give for straight, one-turn and two-turn routes, and the last
        // column is the number of turns the drawn line must show.
        Object[][] cases = {
            // picture, from x, y, to x, y, result, turns
            {"a..a", new int[] {0, 0, 3, 0}, 1, 0},                          // straight along a row
            {"/.....b/////.....b", new int[] {5, 6, 5, 1}, 1, 0},            // straight down a column
            {"//..c/..c", new int[] {2, 2, 2, 3}, 1, 0},                     // neighbours
            {"/.d///....d", new int[] {1, 1, 4, 4}, 2, 1},                   // one turn, corner right of d
            {"/.d..p///....d", new int[] {1, 1, 4, 4}, 2, 1},                // that corner blocked: below
            {"/.d///.p..d", new int[] {4, 4, 1, 1}, 2, 1},                   // only the right one, asked backwards
            {"/....d///.d", new int[] {1, 4, 4, 1}, 2, 1},                   // rising: corner right
            {"/....d///.d..p", new int[] {1, 4, 4, 1}, 2, 1},                // that corner blocked
            {"/.p..d///.d", new int[] {1, 4, 4, 1}, 2, 1},                   // only the right one
            {"//..e/..p//..e", new int[] {2, 2, 2, 5}, 5, 2},                // two turns round a block
            {"//.f.p.f", new int[] {1, 2, 5, 2}, 5, 2},                      // two turns under a block
            {"gp/p////g", new int[] {0, 0, 0, 5}, 5, 2},                     // only round the left border
            {"..h.p.h/..p...p", new int[] {2, 0, 6, 0}, 5, 2},               // only round the top border
        };
        // The canvas's own board image, read back after drawBoard; px is sized to it once and
        // reused for every case.
        Image buffer = (Image) Harness.field(Harness.canvas(), "boardBuffer");
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int[] px = new int[w * h];
        for (Object[] k : cases) {
            String name = k[0] + " " + Arrays.toString((int[]) k[1]);
            lay((String) k[0]);
            String before = pic();
            int[] c = (int[]) k[1];
            // Without draw the route is only found. The same result is expected, and the picture
            // must stay mark-free, so the later call with draw starts from the same cells.
            assertEquals(name, k[2], connect(c, false));
            assertEquals(name + ": no marks without draw", before, pic());
            assertEquals(name, k[2], connect(c, true));
            // let the game's own drawBoard decode the marks into its board buffer, then follow the
            // red line from the first tile: it must reach the second through empty cells only
            Harness.setField(Harness.canvas(), "boardDirty", true);
            // drawBoard needs a Graphics, which a throwaway 176x208 image supplies; the checks
            // read boardBuffer instead.
            Harness.call(Harness.canvas(), "drawBoard", Image.createImage(176, 208).getGraphics());
            buffer.getRGB(px, 0, w, 0, 0, w, h);
            // Counts every cell of the whole 10x10, border included, whose centre shows the line
            // colour. At the end this count must equal the number of steps walked, so the line
            // covers no cell off its route.
            int lines = 0;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) lines += (arms(px, w, h, x, y) & 16) != 0 ? 1 : 0;
            }
            // Board coordinates are inside ones plus 1. dir -1 means no step yet, so out looks for
            // the neighbour whose line points back at the first tile.
            int x = c[0] + 1, y = c[1] + 1, tx = c[2] + 1, ty = c[3] + 1, dir = -1, turns = 0, steps = 0;
            // Walks until it reaches the cell next to the target and the line there leaves toward
            // the target; adjacent tiles end at once with 0 steps. For "a..a" the walk goes from
            // (1,1) right to (2,1) and then (3,1), whose right arm points at (4,1): 2 steps, 0
            // turns and 2 line centres.
            while (Math.abs(x - tx) + Math.abs(y - ty) != 1 || steps > 0 && dir(x, y, tx, ty) != out(px, w, h, x, y, dir)) {
                int next = out(px, w, h, x, y, dir);
                assertTrue(name + ": the line stops at " + x + "," + y, next >= 0);
                // A turn is any change of direction after the first step; leaving the first tile
                // sets the direction without counting.
                turns += steps > 0 && next != dir ? 1 : 0;
                dir = next;
                x += DX[dir];
                y += DY[dir];
                // Each cell entered must have been empty before, so the line never runs through a
                // tile. The border reads as empty, which lets routes round the edge pass.
                assertEquals(name + ": the line crosses a tile at " + x + "," + y, '.', charAt(before, x, y));
                // A line that loops or wanders fails here instead of running forever.
                assertTrue(name + ": a long way", ++steps < 40);
            }
            // The last move into the target counts as a turn when it differs from the way the line
            // was going.
            turns += steps > 0 && dir(x, y, tx, ty) != dir ? 1 : 0;
            assertEquals(name + ": drawn cells", steps, lines);
            assertEquals(name + ": turns", k[3], turns);
            // clampCells must remove every mark while leaving the tiles and the empty border as
            // they were.
            Harness.call(board, "clampCells");
            assertEquals(name + ": clampCells clears the marks", before, pic());
            assertEquals(name, EMPTY_BORDER, Arrays.toString(border()));
        }
    }

    // up, down, left, right: d ^ 1 is the opposite way
    private static final int[] DX = {0, 0, -1, 1};
    private static final int[] DY = {-1, 1, 0, 0};

    /**
     * Direction from x, y toward tx, ty, horizontal first. It is only asked about a neighbouring
     * target, where exactly one axis differs.
     */
    private static int dir(int x, int y, int tx, int ty) {
        return tx > x ? 3 : tx < x ? 2 : ty > y ? 1 : 0;
    }

    /**
     * The one way the line leaves cell x, y, having come in going dir; from the first tile
     * (dir -1), the one neighbour whose line reaches back to it. -1 if none.
     */
    private static int out(int[] px, int w, int h, int x, int y, int dir) {
        // For dir < 0, a neighbour qualifies when its centre and its arm facing back (d ^ 1) are
        // both drawn. Otherwise the cell's own arms count, except the one facing where the line
        // came from (dir ^ 1), so coming in going right ignores the left arm. A second match fails
        // the assertion, which catches a branching line.
        int next = -1;
        for (int d = 0; d < 4; d++) {
            boolean on = dir < 0 ? (arms(px, w, h, x + DX[d], y + DY[d]) & (16 | 1 << (d ^ 1))) == (16 | 1 << (d ^ 1))
                    : d != (dir ^ 1) && (arms(px, w, h, x, y) & 1 << d) != 0;
            if (on) {
                assertEquals("one way on at " + x + "," + y, -1, next);
                next = d;
            }
        }
        return next;
    }

    /** The picture's char at board cell x, y; the border reads as '.'. */
    private static char charAt(String pic, int x, int y) {
        // Each picture row is 8 chars plus '/', 9 in all, so cell x, y sits at (y - 1) * 9 + x -
        // 1; cell (2, 3) reads index 19.
        return x < 1 || y < 1 || x > 8 || y > 8 ? '.' : pic.charAt((y - 1) * 9 + x - 1);
    }

    /** Which parts of board cell x, y the buffer shows in the line colour: bits up 1, down 2, left 4, right 8, centre 16. */
    private static int arms(int[] px, int w, int h, int x, int y) {
        int cw = (Integer) Harness.field(Harness.canvas(), "cellWidth");
        int ch = (Integer) Harness.field(Harness.canvas(), "cellHeight");
        // Maps the board cell into buffer pixels: the cell index times the cell size, plus the
        // board offset, less where the buffer sits on screen.
        int x0 = x * cw + (Integer) Harness.field(Harness.canvas(), "boardOffsetX") - (Integer) Harness.field(Harness.canvas(), "bufferX");
        int y0 = y * ch + (Integer) Harness.field(Harness.canvas(), "boardOffsetY") - (Integer) Harness.field(Harness.canvas(), "bufferY");
        // Samples five points, one pixel inside each edge and one at the middle. For a cell 16
        // wide starting at x0, the centre sample is x0 + 7, the left one x0 + 1 and the right one
        // x0 + 14.
        int cx = x0 + cw / 2 - 1, cy = y0 + ch / 2 - 1;
        int[][] at = {{cx, y0 + 1}, {cx, y0 + ch - 2}, {x0 + 1, cy}, {x0 + cw - 2, cy}, {cx, cy}};
        int color = (Integer) Harness.field(Harness.canvas(), "lineColor");
        int bits = 0;
        for (int i = 0; i < 5; i++) {
            int ax = at[i][0], ay = at[i][1];
            // getRGB gives ARGB, so the alpha byte is masked off before comparing with lineColor;
            // points outside the buffer count as not drawn.
            if (ax >= 0 && ay >= 0 && ax < w && ay < h && (px[ay * w + ax] & 0xffffff) == color) bits |= 1 << i;
        }
        return bits;
    }

    @Test
    public void tryConnectRefusesBlockedMixedEmptyAndSameCell() {
        // In "walled in", the a at inside (2, 3) has p above, left, right and below, so no route
        // reaches the a at (0, 7). Each case uses draw true and must still leave the picture
        // untouched.
        Object[][] cases = {
            {"//..p/.pap/..p///a", new int[] {2, 3, 0, 7}},     // walled in
            {"ab", new int[] {0, 0, 1, 0}},                      // different levels
            {"a..a", new int[] {0, 0, 0, 0}},                    // the same cell
            {"a", new int[] {4, 4, 4, 6}},                       // two empty cells
        };
        for (Object[] k : cases) {
            lay((String) k[0]);
            String before = pic();
            // 0 means the connection is refused.
            assertEquals((String) k[0], 0, connect((int[]) k[1], true));
            assertEquals((String) k[0], before, pic());
        }
    }

    @Test
    public void findConnectablePairPacksTheFirstPairAsRowMajorIndicesOrZero() {
        // the first pair: b at board (3,2) and (6,2); p = y * 10 + x gives 23 and 26 (j comes later)
        lay("/..b..b/acdefghi//j..j");
        assertEquals(23026, Harness.call(board, "findConnectablePair"));
        // 12 tiles: two b, the eight singles and two j.
        assertEquals(12, Harness.call(board, "countTiles"));
        // the game's hint decodes it back to cells[3][2] and cells[6][2]
        Harness.call(Harness.canvas(), "updateHint");
        assertEquals("3 2 6 2", Harness.field(Harness.canvas(), "hintX1") + " " + Harness.field(Harness.canvas(), "hintY1") + " "
                + Harness.field(Harness.canvas(), "hintX2") + " " + Harness.field(Harness.canvas(), "hintY2"));
        // Sixteen different levels with no two equal, so there is no pair and the result is 0.
        lay("abcdefgh/ijklmnop");
        assertEquals(0, Harness.call(board, "findConnectablePair"));
    }

    @Test
    public void applyGravityMovesTilesByEachLevelsPattern() {
        // d (level 3) is at board (5, 4), k at (1, 5) and h at (7, 3), the cells the jewels below
        // are put on.
        String start = "a..b..../......../.c....h./....d..e/k......./..f...../......g./.i.....j";
        String[] want = {
            start,                                                                    // 0: stays
            "......../......../......../......../......../......../ac....he/kifbd.gj", // 1: down
            "ab....../......../ch....../de....../k......./f......./g......./ij......", // 2: left
            "ac.bd.he/......../......../......../......../......../......../kif...gj", // 3: halves apart, up and down
            "ab....../......../c......h/......de/k......./f......./.......g/i......j", // 4: halves apart, left and right
            "......../......../......../ac.bd.he/kif...gj/......../......../........", // 5: halves together, vertically
            "..ab..../......../...ch.../....de../...k..../...f..../....g.../...ij...", // 6: halves together, horizontally
            "ab....../......../ch....../de....../.......k/.......f/.......g/......ij", // 7: top left, bottom right
            "....d.he/......gj/......../......../......../......../ac....../kifb....", // 8: left down, right up
            "acb..dhe/......../......../......../......../......../......../kif...gj", // 9: 3 then 4, to the corners
            "......../......../......../.acbdhe./.kifgj../......../......../........", // 10: 5 then 6, to the middle
        };
        Object[] types = (Object[]) Harness.field(Harness.cls("Jewelry"), "types");
        for (int level = 0; level < want.length; level++) {
            lay(start);
            Harness.setField(cells()[5][4], "jewelry", types[2]);  // on d
            Harness.setField(cells()[1][5], "jewelry", types[0]);  // on k and h: the pieces just matched
            Harness.setField(cells()[7][3], "jewelry", types[1]);
            // The two statics point at the jewels on k and h. applyGravity must drop those jewels
            // and set both statics to null, while the jewel on d rides along with its tile.
            Harness.set("cursorJewel", types[0]);
            Harness.set("selectedJewel", types[1]);
            Harness.call(board, "applyGravity", level);
            assertEquals("level " + level, want[level], pic());
            assertNull(Harness.get("cursorJewel"));
            assertNull(Harness.get("selectedJewel"));
            int jewels = 0;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    Object j = Harness.field(cells()[x][y], "jewelry");
                    // Any jewel left must sit on a level-3 cell and be types[2], the one first put
                    // on d.
                    assertTrue("level " + level + ": jewel at " + x + "," + y, j == null || type(x, y) == 3 && j == types[2]);
                    jewels += j == null ? 0 : 1;
                }
            }
            assertEquals("level " + level + ": the jewel on d moves with it, the matched ones are gone", 1, jewels);
        }
        // mode 2 keeps level 0 and steps through the patterns, five matches each: phase 5 is "down"
        int mode = (Integer) Harness.get("gameMode");
        try {
            Harness.set("gameMode", 2);
            Harness.setField(Harness.cls("FlowBoard"), "phase", 4);
            lay(start);
            Harness.call(board, "applyGravity", 0);
            assertEquals(want[1], pic());
        } finally {
            Harness.set("gameMode", mode);
        }
        assertEquals(5, Harness.field(Harness.cls("FlowBoard"), "phase"));
    }

    @Test
    public void initGridOfAnotherSizeSlidesThatSize() throws Exception {
        // A board of its own, built with 10, 10, 16 and then cleared, so the shared game board is
        // untouched. After initGrid(6, 8) and a downward slide, countTiles must still give 24.
        Object small = Harness.cls("FlowBoard").getConstructor(int.class, int.class, int.class).newInstance(10, 10, 16);
        Harness.call(small, "clearCells");
        Harness.call(small, "initGrid", 6, 8);
        Harness.call(small, "applyGravity", 1);
        assertEquals(24, Harness.call(small, "countTiles"));
    }
}

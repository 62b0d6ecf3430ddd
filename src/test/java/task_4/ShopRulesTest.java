/*
 * Exercises the shop screen (state 15) of a running game with key presses and `call`, checking the
 * order and prices of purchases and the answers of `canAfford`. Both tests share one game, which
 * `toMainList` brings to the main list once. So each test first sets the unlock arrays and gold it
 * relies on.
 */
package task_4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static task_4.Harness.canvasInt;
import static task_4.MenuJobsTest.call;
import static task_4.MenuJobsTest.key;

import org.junit.BeforeClass;
import org.junit.Test;

/** Shop rules (state 15) and canAfford, on a fresh game. */
public class ShopRulesTest {
    @BeforeClass
    public static void start() {
        MenuJobsTest.toMainList();
    }

    /**
     * Expects the cursor to rest on the shop row already. The shown gold must equal `getMoney` on
     * entry.
     */
    static void openShop() {
        key(-5, () -> Harness.state() == 15);
        assertEquals("gold read on entry", call("getMoney"), canvasInt("gold"));
    }

    /**
     * Row 1 is reached with key -1 and any other row with key -2. Confirming succeeds once the
     * shown gold falls to `goldLeft`.
     */
    static void buy(int cursor, int goldLeft) {
        key(cursor == 1 ? -1 : -2, () -> canvasInt("shopCursor") == cursor);
        key(-5, () -> canvasInt("gold") == goldLeft);
        assertEquals(goldLeft, call("getMoney"));
    }

    @Test
    public void modesThenStylesInOrderAtTheirPrices() {
        // Index 4 unlocks the shop row, and modes 2 and 3 remain for sale. 26998 = 8000 + 3 × 3000
        // + 9998.
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 1});
        call("setMoney", 26998);
        MenuJobsTest.openModeList();
        key(-1, () -> canvasInt("modeCursor") == 4);
        openShop();
        buy(1, 18998); // mode 2 first, 8000
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1}, (byte[]) call("getModeAble"));
        buy(2, 15998); // styles 1, 2, 3 at 3000 each
        assertArrayEquals(new byte[] {1, 1, 0, 0}, (byte[]) call("getStyleAble"));
        buy(2, 12998);
        buy(2, 9998);
        assertArrayEquals(new byte[] {1, 1, 1, 1}, (byte[]) call("getStyleAble"));
        key(-1, () -> canvasInt("shopCursor") == 1);
        // A bare press with a fixed wait is used here, because this purchase must leave gold and
        // unlocks unchanged.
        Harness.press(-5); // 9998 is too little for mode 3
        Harness.sleep(300);
        assertEquals(9998, canvasInt("gold"));
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1}, (byte[]) call("getModeAble"));
        // Row 3 leaves the shop back to the mode list (state 11).
        key(-2, () -> canvasInt("shopCursor") == 3);
        key(-5, () -> Harness.state() == 11);
        // 9999 is exactly mode 3's price, so buying it leaves 0.
        call("setMoney", 9999);
        openShop();
        buy(1, 0); // mode 3 at 9999
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, (byte[]) call("getModeAble"));
    }

    /**
     * `canAfford` is false while the shop row is locked, whatever the gold. It turns true at 3000,
     * the style price. It is false again once everything is unlocked.
     */
    @Test
    public void canAffordOnlyWithShopOpenAndSomethingLeft() {
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 0});
        call("setStyleAble", (Object) new byte[] {1, 0, 0, 0});
        assertFalse("shop row locked", (Boolean) call("canAfford", 20000));
        call("setModeAble", (Object) new byte[] {1, 1, 0, 0, 1});
        assertFalse("below the cheapest price", (Boolean) call("canAfford", 2999));
        assertTrue((Boolean) call("canAfford", 3000));
        call("setModeAble", (Object) new byte[] {1, 1, 1, 1, 1});
        call("setStyleAble", (Object) new byte[] {1, 1, 1, 1});
        assertFalse("all bought", (Boolean) call("canAfford", 20000));
    }
}

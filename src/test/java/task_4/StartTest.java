/*
 * Checks the start-up order: the splash (state 19) gives way to the title (5) within 20 seconds,
 * then the confirm key reaches the main list (6).
 */
package task_4;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() {
        Harness.start();
    }

    @Test
    public void splashThenTitleThenMainList() {
        assertEquals("splash", 19, Harness.state());
        Harness.waitFor(() -> Harness.state() != 19, 20000);
        assertEquals("title", 5, Harness.state());
        Harness.pressUntil(-5, () -> Harness.state() == 6, 3, 5000, 0); // a key press can be lost
    }
}

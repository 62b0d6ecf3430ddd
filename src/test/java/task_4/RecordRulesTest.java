/*
 * Calls Utils.saveRecord by reflection into the store rmsMode22 and reads the table back as
 * name:score text. The checks are that the table holds at most seven names in descending order,
 * that each name keeps only its best score, and that a new eighth name replaces the lowest row
 * only when it beats it.
 */
package task_4;

import static org.junit.Assert.assertEquals;
import static task_4.Harness.scoreRows;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordRulesTest {
    @BeforeClass
    public static void start() {
        Harness.start();
    }

    static void save(String name, int score) {
        Harness.call(Harness.cls("Utils"), "saveRecord", name, score, 0, 2, "rmsMode22");
    }

    @Test
    public void saveRecordKeepsSevenRowsBestFirst() throws Exception {
        save("A", 50);
        save("B", 70);
        save("C", 60);
        assertEquals("new names, best first", "B:70 C:60 A:50", scoreRows("rmsMode22"));
        save("A", 80);
        save("B", 10);
        assertEquals("better score kept, worse ignored", "A:80 B:70 C:60", scoreRows("rmsMode22"));
        save("D", 40);
        save("E", 30);
        save("F", 20);
        // G:25 is saved after F:20 but sorts above it.
        save("G", 25);
        assertEquals("A:80 B:70 C:60 D:40 E:30 G:25 F:20", scoreRows("rmsMode22"));
        save("H", 35);
        assertEquals("eighth name displaces the lowest", "A:80 B:70 C:60 D:40 H:35 E:30 G:25", scoreRows("rmsMode22"));
        save("I", 5);
        save("G", 90);
        assertEquals("worse eighth name left out; full table resorted", "G:90 A:80 B:70 C:60 D:40 H:35 E:30",
                scoreRows("rmsMode22"));
    }
}

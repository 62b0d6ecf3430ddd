/*
 * Holds one board square: its tile type, an optional jewel and a visibility flag.
 */
package task_4;

class Cell {
    int type;
    Jewelry jewelry;
    boolean visible = true;
}

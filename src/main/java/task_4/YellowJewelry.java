/*
 * A passive jewel whose apply drops up to pairCount new pairs onto free interior squares, then
 * shuffles until a connectable pair exists. setPairCount changes how many pairs later calls add.
 */
package task_4;

class YellowJewelry extends PassiveJewelry {

    private int pairCount = 5;

    YellowJewelry() {
        spriteIndex = 5;
        description = "5 cặp hộp đã được thêm vào.";
        red = 228;
        green = 223;
        blue = 31;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelryYellow");
        // freeCells counts free interior cells, and at most pairCount pairs are placed. E.g. pairCount 5
        // fills 10 cells with 30 free, or 6 with 6 free.
        int freeCells = (board.boardRows - 2) * (board.boardCols - 2) - board.board.countTiles();
        int cellCount = ((freeCells >= pairCount << 1) ? (pairCount << 1) : freeCells);
        int type = 0;
        for (int i = 0; i < cellCount; i++) {
            // A new type is drawn on each even i, so cells i and i+1 match; an odd freeCells
            // leaves the last tile unpaired.
            if (i % 2 == 0) {
                type = board.board.randomLevel();
            }
            int[] cell = board.board.pickEmptyCell();
            // If pickEmptyCell returns null, that placement is skipped, which can leave its
            // partner alone.
            if (cell != null) {
                board.board.cells[cell[0]][cell[1]].type = type;
            }
        }
        // Unlike RedJewelry's loop, this shuffle loop has no cap on the number of tries.
        while (board.board.findConnectablePair() == 0) {
            board.board.shuffleCells();
        }
    }

    void setPairCount(int n) {
        pairCount = n;
    }

}

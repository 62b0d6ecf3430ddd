/*
 * An animated jewel whose apply removes one random matching pair of tiles from the board interior
 * and records both squares for the explosion. It then plays the match sound and reshuffles if no
 * connectable pair remains.
 */
package task_4;

class RedJewelry extends AnimatedJewelry {

    RedJewelry() {
        spriteIndex = 1;
        description = "Ngẫu nhiên lên một đôi cùng hộp.";
        red = 228;
        green = 31;
        blue = 63;
    }

    void apply(GameCanvas board) {
       
        System.out.println("I am JewelryRed");
        // target picks a random interior cell, leaving out one border row and column on each side. E.g.
        // a 10x8 board gives 8*6 = 48 slots.
        int target = Math.abs(board.random.nextInt()) % ((board.boardCols - 2) * (board.boardRows - 2));
        // scanned counts the visited interior cells in row-major order, so slot 0 is (1,1). For
        // example, on a 10x8 board slot 5 is row 1, column 6.
        int scanned = 0;
        int rowNum = 1, rowNum2 = 1;
        int colNum = 1, colNum2 = 1;
        int type = -1;
        findFirst:
        while (rowNum < (board.boardRows - 1)) {
            for (colNum = 1; colNum < (board.boardCols - 1); ++colNum) {
                // Taking slot modulo the interior size keeps it in step with target, which is
                // reduced by the same modulus.
                int slot = (scanned++) % ((board.boardCols - 2) * (board.boardRows - 2));
                if (slot == target) {
                    if (board.board.cells[rowNum][colNum].type != -1) {
                        type = board.board.cells[rowNum][colNum].type;
                        // Breaking here skips the inner ++colNum, so rowNum and colNum stay on the
                        // chosen square.
                        break findFirst;
                    } else {
                        ++target;
                        target %= (board.boardCols - 2) * (board.boardRows - 2);
                    }
                }
            }
            // wrap around and keep scanning until a filled cell is picked
            ++rowNum;
            rowNum %= (board.boardRows - 1);
        }
        // This finds the first other square in row-major order with the same type. If there is
        // none, both loops run out and leave rowNum2 and colNum2 at boardRows-1 and boardCols-1.
        findPartner:
        for (rowNum2 = 1; rowNum2 < (board.boardRows - 1); ++rowNum2) {
            for (colNum2 = 1; colNum2 < (board.boardCols - 1); ++colNum2) {
                if (board.board.cells[rowNum2][colNum2].type == type) {
                    if (rowNum2 != rowNum || colNum2 != colNum) {
                        break findPartner;
                    }
                }
            }
        }
        board.board.cells[rowNum][colNum].type = -1;
        board.board.cells[rowNum][colNum].jewelry = null;
        board.board.cells[rowNum2][colNum2].type = -1;
        board.board.cells[rowNum2][colNum2].jewelry = null;
        // explosionX1 uses the row and explosionY1 the column; the +1 insets the point by one pixel.
        board.explosionX1 = rowNum * GameCanvas.cellWidth + GameCanvas.boardOffsetX + 1;
        board.explosionY1 = colNum * GameCanvas.cellHeight2 + GameCanvas.boardOffsetY + 1;
        board.explosionX2 = rowNum2 * GameCanvas.cellWidth + GameCanvas.boardOffsetX + 1;
        board.explosionY2 = colNum2 * GameCanvas.cellHeight2 + GameCanvas.boardOffsetY + 1;
        board.explosionFrame = 0;
        board.playSound(board.matchSoundPlayer, 2);
        // With no tiles left the board is cleared, so no reshuffle is tried.
        int tilesLeft = board.board.countTiles();
        if (tilesLeft == 0) {
            return;
        }
        int shuffles = 0;
        // The loop shuffles until findConnectablePair returns nonzero, with at most 12 shuffles;
        // shuffles++ > 10 first holds when the old count is 11.
        while (board.board.findConnectablePair() == 0) {
            board.board.shuffleCells();
            if (shuffles++ > 10) {
                break;
            }
        }
        
    }

}

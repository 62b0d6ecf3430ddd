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
        // z picks a random interior cell, leaving out one border row and column on each side. E.g.
        // a 10x8 board gives 8*6 = 48 slots.
        int z = Math.abs(board.random.nextInt()) % ((board.boardCols - 2) * (board.boardRows - 2));
        int num = 0;
        int rowNum = 1, rowNum2 = 1;
        int colNum = 1, colNum2 = 1;
        int type = -1;
        outter:
        while (rowNum < (board.boardRows - 1)) {
            for (colNum = 1; colNum < (board.boardCols - 1); ++colNum) {
                int num2 = (num++) % ((board.boardCols - 2) * (board.boardRows - 2));
                if (num2 == z) {
                    if (board.board.cells[rowNum][colNum].type != -1) {
                        type = board.board.cells[rowNum][colNum].type;
                        break outter;
                    } else {
                        ++z;
                        z %= (board.boardCols - 2) * (board.boardRows - 2);
                    }
                }
            }
            // wrap around and keep scanning until a filled cell is picked
            ++rowNum;
            rowNum %= (board.boardRows - 1);
        }
        outter2:
        for (rowNum2 = 1; rowNum2 < (board.boardRows - 1); ++rowNum2) {
            for (colNum2 = 1; colNum2 < (board.boardCols - 1); ++colNum2) {
                if (board.board.cells[rowNum2][colNum2].type == type) {
                    if (rowNum2 != rowNum || colNum2 != colNum) {
                        break outter2;
                    }
                }
            }
        }
        board.board.cells[rowNum][colNum].type = -1;
        board.board.cells[rowNum][colNum].jewelry = null;
        board.board.cells[rowNum2][colNum2].type = -1;
        board.board.cells[rowNum2][colNum2].jewelry = null;
        // removedX uses the row and removedY the column; the +1 insets the point by one pixel.
        board.animEndX = rowNum * GameCanvas.cellWidth + GameCanvas.boardOffsetX + 1;
        board.animEndY = colNum * GameCanvas.cellHeight2 + GameCanvas.boardOffsetY + 1;
        board.animFromX = rowNum2 * GameCanvas.cellWidth + GameCanvas.boardOffsetX + 1;
        board.animFromY = colNum2 * GameCanvas.cellHeight2 + GameCanvas.boardOffsetY + 1;
        board.moveFrames = 0;
        board.playSound(board.musicPlayer, 2);
        // A board with no filled cells needs no reshuffle.
        int num3 = board.board.countPositive();
        if (num3 == 0) {
            return;
        }
        int n = 0;
        // Reshuffles until a connectable pair exists, stopping after 12 shuffles at most.
        while (board.board.findConnectablePair() == 0) {
            board.board.shuffleCells();
            if (n++ > 10) {
                break;
            }
        }
        
    }

}

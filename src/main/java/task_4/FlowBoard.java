/*
 * Keeps a grid of cells indexed [column][row] for a tile-pairing game. A type of -1 is empty, 0
 * and above is a tile level, and values below -1 are drawn path marks. initGrid leaves a one-cell
 * border empty, deals levels to the inside in groups of four, and shuffles until
 * findConnectablePair finds a pair. tryConnect tests whether two equal tiles join through empty
 * cells in a straight line, with one or two turns, or out over an edge; it returns a score and can
 * write path marks, which clampCells (also run by shuffleCells) turns back into -1. applyGravity
 * copies the inside into slideBuffer, packs the tiles in a direction chosen by its argument or by
 * the static phase counter, and copies the result back. levels and phase are static, so all boards
 * share them, and applyGravity also clears two static jewel fields of GameCanvas.
 */
package task_4;

import java.util.Random;

// Игровое поле
public class FlowBoard {

    // Массив элементов (клеток) поля
    Cell[][] cells;         // Рабочий массив
    /**
     * slideBuffer covers only the inside, (cols - 2) x (rows - 2), and is rebuilt on each
     * applyGravity.
     */
    Cell[][] slideBuffer;        // Массив для перестановок при "сдвиге"

    /**
     * Grid size including the outer ring. It stays 0 when the constructor rejects an odd cols *
     * rows.
     */
    private int cols = 0;      // Количество колонок
    private int rows = 0;      // Количество строк
    /**
     * Size of the area inside the one-cell ring. initGrid sets these again along with cols and
     * rows.
     */
    private int innerCols;
    private int innerRows;
    /**
     * Static, so every FlowBoard shares it, and each new board resets it. initGrid deals values
     * starting at levels - 1 and going down, and randomLevel takes a value modulo it.
     */
    static int levels = 0;     // Количество уровней
    /**
     * Route scores. They are all positive, so any route tryConnect finds gives a result above 0,
     * which is the test findConnectablePair uses.
     */
    private int scoreStraight = 1;
    private int scoreOneTurn = 2;
    private int scoreTwoTurns = 5;
    /**
     * Path codes that tryConnect writes into cells when draw is true. All are below -1, so
     * clampCells turns them back into -1, countTiles does not count them, and pickEmptyCell does
     * not treat them as empty.
     */
    public int verticalLine = -10;
    public int horizontalLine = -11;
    /**
     * pathBase is only an offset in the edge-endpoint encoding in tryConnect, not a cell code of
     * its own, even though it equals verticalLine.
     */
    public int pathBase = -10;
    /**
     * In each corner code, Left and Right name the neighbour with the smaller or larger column
     * index, and Up and Down the neighbour with the smaller or larger row index, as every
     * placement in tryConnect shows.
     */
    public int cornerLeftDown = -12;
    public int cornerLeftUp = -13;
    public int cornerRightDown = -14;
    public int cornerRightUp = -15;

    /**
     * Shared source of randomness for shuffleCells, pickEmptyCell and randomLevel.
     */
    Random random = new Random();
    int spare = 0;

    /**
     * Static counter that only the gameMode 2 branch of applyGravity advances. It runs 1..49,
     * wraps to 0, and picks a slide pattern that lasts five calls.
     */
    static int phase = 0;

    // Конструктор
    public FlowBoard(int cols, int rows, int levels) {
        // Reset first, so a rejected size leaves levels at 0 even if an earlier board had set it.
        FlowBoard.levels = 0;
        // Only an even cell count is accepted. Otherwise cols, rows and levels stay 0 and cells
        // stays null.
        if (cols * rows % 2 == 0) {
            this.cols = cols;
            this.rows = rows;
            // The slide methods index slideBuffer by these, so they must equal cols - 2 and rows - 2.
            innerCols = this.cols - 2;
            innerRows = this.rows - 2;
            FlowBoard.levels = levels;
            // initGrid sets the sizes again itself, then fills the grid and shuffles it.
            initGrid(this.cols, this.rows);
        }
    }

    //Очистить игровое поле
    public void clearCells() {
        // After this, any method that reaches into cells throws NullPointerException until
        // initGrid runs again.
        cells = null;
    }

    // Получить содержимое предложенной клетки
    public int getCell(int j, int i) {
        // Takes a 1-based column j and row i. An out-of-range position gives -1, the same value as
        // an empty cell, so a caller cannot tell the two apart.
        if (i > rows || i < 1 || j > cols || j < 1) {
            return -1;
        }
        // cells is indexed [column][row] from 0, hence the - 1 on each index.
        return (cells[j - 1][i - 1].type);
    }

    // Записать в клетку значение
    public int setCell(int j, int i, int value) {
        // Uses the same 1-based bounds as getCell. It returns 1 after a write, and returns 0
        // without writing when the position is out of range.
        if (i > rows || i < 1 || j > cols || j < 1) {
            return 0;
        }
        cells[j - 1][i - 1].type = value;
        return 1;
    }

    // Перемешать ячейки и переместить
    public void shuffleCells() {
        int i, j, i2, j2;
        Cell substitute;
        // Path codes are reset first, so only levels and -1 values are moved around.
        clampCells();
        // Every inner cell swaps its type and jewelry with a random inner cell, which may be
        // itself. The border ring never moves.
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                // nextInt() % (cols - 2) lies in -(cols - 3)..(cols - 3), and Math.abs plus 1 maps
                // it to 1..cols - 2, an inner column. With cols = 8, a remainder of -5 gives
                // column 6.
                i2 = Math.abs(random.nextInt() % (cols - 2)) + 1;
                j2 = Math.abs(random.nextInt() % (rows - 2)) + 1;
                // substitute only holds the values during the swap. The Cell objects stay where
                // they are; only their type and jewelry fields are exchanged.
                substitute = new Cell();
                substitute.type = cells[i][j].type;
                substitute.jewelry = cells[i][j].jewelry;
                cells[i][j].type = cells[i2][j2].type;
                cells[i][j].jewelry = cells[i2][j2].jewelry;
                cells[i2][j2].type = substitute.type;
                cells[i2][j2].jewelry = substitute.jewelry;
            }
        }
    }
    private Jewelry lookupEntry(int i, int j) {
        return null;
    }

    // Сбрасываем метки путей (значения меньше -1) в пустые клетки
    public void clampCells() {
        int i, j;
        // Covers the whole grid, border included, so line codes, corner codes and the
        // edge-endpoint codes (around -1010 and -1110) all become -1.
        for (i = 0; i < cols; i++) {
            for (j = 0; j < rows; j++) {
                if (cells[i][j].type < -1) {
                    cells[i][j].type = -1;
                }
            }
        }
    }

    // Пытаемся установить связь двух точек
    public int tryConnect(int fromX, int fromY, int toX, int toY, boolean draw) {
        // Coordinates are 1-based column and row, as in getCell. Returns 0 when no route is found,
        // scoreStraight (1) for a straight line, scoreOneTurn (2) for one turn, and scoreTwoTurns (5) for
        // two turns or a route over the border. With draw false nothing in cells is written.
        int i, offset, k, val;
        int temp;
        // From here on the coordinates are 0-based indices into cells.
        fromX--;
        fromY--;
        toX--;
        toY--;

        // A cell cannot pair with itself.
        if (fromX == toX && fromY == toY) {
            return 0;
        }
        if (fromX < 0 || fromX > cols - 1 || fromY < 0 || fromY > rows - 1
                || toX < 0 || toX > cols - 1 || toY < 0 || toY > rows - 1) {
            return 0;
        }
        // Both endpoints must hold the same level, and the next test also rejects empty cells and
        // path codes as endpoints.
        if (cells[fromX][fromY].type != cells[toX][toY].type) {
            return 0;
        }
        if (cells[fromX][fromY].type < 0 || cells[toX][toY].type < 0) {
            return 0;
        }
        // Проверка на соединение по прямой
        if (fromX == toX) {
            // Puts the rows in order so the loop runs upward. Both endpoints share the column, so
            // the swap only exchanges which one is called from.
            if (fromY > toY) {
                temp = fromY;
                fromY = toY;
                toY = temp;
            }
            // A run of n empty cells sums to -n, which is what the test below compares. For
            // adjacent cells the run is empty, val stays 0, and the test passes.
            val = 0;
            for (i = fromY + 1; i < toY; i++) {
                val += cells[fromX][i].type;
            }
            if (-val == toY - fromY - 1) {
                if (draw) {
                    for (i = fromY + 1; i < toY; i++) {
                        cells[fromX][i].type = verticalLine;
                    }
                }
                // A blocked straight run does not end the search. The checks below may still find
                // a route with turns.
                return (scoreStraight);
            }
        }
        if (fromY == toY) {
            if (fromX > toX) {
                temp = fromX;
                fromX = toX;
                toX = temp;
            }
            val = 0;
            for (i = fromX + 1; i < toX; i++) {
                val += cells[i][fromY].type;
            }
            // Same test along a row. Adjacent columns give an empty run, so the test passes.
            if (-val == toX - fromX - 1) {
                if (draw) {
                    for (i = fromX + 1; i < toX; i++) {
                        cells[i][fromY].type = horizontalLine;
                    }
                }
                return (scoreStraight);
            }
        }
        // Попытки соединения через один угол
        val = 0;
        // Swaps whole endpoints so that fromX <= toX. The pair is the same, but the corner codes
        // drawn below and in the later checks depend on which endpoint is from.
        if (fromX > toX) {
            i = fromX;
            fromX = toX;
            toX = i;
            i = fromY;
            fromY = toY;
            toY = i;
        }
        // First route: along row fromY to column toX, then along column toX to toY, with the
        // corner (toX, fromY) counted in the row loop. It needs (toX - fromX) + (toY - fromY - 1)
        // empty cells; from (1,1) to (3,4) that is 2 + 2 = 4: (2,1), (3,1), (3,2), (3,3).
        if (fromY < toY) {
            for (i = fromX + 1; i <= toX; i++) {
                val += cells[i][fromY].type;
            }
            for (i = fromY + 1; i < toY; i++) {
                val += cells[toX][i].type;
            }
            if (-val == toX - fromX + toY - fromY - 1) {
                if (draw) {
                    for (i = fromX + 1; i <= toX; i++) {
                        cells[i][fromY].type = horizontalLine;
                    }
                    for (i = fromY + 1; i < toY; i++) {
                        cells[toX][i].type = verticalLine;
                    }
                    // The corner is written after both loops so that it replaces the horizontalLine
                    // already placed there.
                    cells[toX][fromY].type = cornerLeftDown;
                }
                return (scoreOneTurn);
            } // Если путь закрыт - пытаемся проложить маршрут по-другому
            // Second route: along column fromX to row toY, then along row toY. The corner (fromX,
            // toY) is counted in the row loop, which starts at fromX.
            val = 0;
            for (i = fromX; i < toX; i++) {
                val += cells[i][toY].type;
            }
            for (i = fromY + 1; i < toY; i++) {
                val += cells[fromX][i].type;
            }
            if (-val == toX - fromX + toY - fromY - 1) {
                if (draw) {
                    for (i = fromX; i < toX; i++) {
                        cells[i][toY].type = horizontalLine;
                    }
                    for (i = fromY + 1; i < toY; i++) {
                        cells[fromX][i].type = verticalLine;
                    }
                    cells[fromX][toY].type = cornerRightUp;
                }
                return (scoreOneTurn);
            }
        } else {
            // The same two routes mirrored for fromY >= toY: first along row fromY and then column
            // toX, otherwise column fromX and then row toY.
            for (i = fromX + 1; i <= toX; i++) {
                val += cells[i][fromY].type;
            }
            for (i = toY + 1; i < fromY; i++) {
                val += cells[toX][i].type;
            }
            if (-val == toX - fromX + fromY - toY - 1) {
                if (draw) {
                    for (i = fromX + 1; i <= toX; i++) {
                        cells[i][fromY].type = horizontalLine;
                    }
                    for (i = toY + 1; i < fromY; i++) {
                        cells[toX][i].type = verticalLine;
                    }
                    cells[toX][fromY].type = cornerLeftUp;
                }
                return (scoreOneTurn);
            } // Если путь закрыт - пытаемся проложить маршрут по-другому
            val = 0;

            for (i = fromX; i < toX; i++) {
                val += cells[i][toY].type;
            }
            for (i = toY + 1; i < fromY; i++) {
                val += cells[fromX][i].type;
            }
            if (-val == toX - fromX + fromY - toY - 1) {
                if (draw) {
                    for (i = fromX; i < toX; i++) {
                        cells[i][toY].type = horizontalLine;
                    }
                    for (i = toY + 1; i < fromY; i++) {
                        cells[fromX][i].type = verticalLine;
                    }
                    cells[fromX][toY].type = cornerRightDown;
                }
                return (scoreOneTurn);
            }
        }
        // Обработка маршрута через две точки разворота
        // со сдвигом по X
        int low, high;
        // low..high is the row span that the connecting column must cover, turn cells included.
        if (fromY > toY) {
            low = toY;
            high = fromY;
        } else {
            low = fromY;
            high = toY;
        }
        // Перебираем клетки возможного разворота
        // по обе стороны от начальной точки: +1, -1, +2, -2, ...
        int fi = fromX;
        offset = 0;
        // offset runs 1, -1, 2, -2, ..., so nearer columns are tried first. Offset 0, the start column
        // itself, is never tried, and offsets that land off the grid are skipped.
        while (Math.abs(offset) < cols) {
            offset = -offset;
            if (offset >= 0) {
                offset++;
            }
            // i is the candidate column for both turns, at (i, fromY) and at (i, toY).
            i = fromX + offset;
            if (i >= cols || i < 0) {
                continue;
            }
            val = 0;
            for (k = low; k <= high; k++) {
                val += cells[i][k].type;
            }
            // The span low..high includes both turn cells, so they are checked here as well as in the
            // row spans below.
            if (-val != high - low + 1) {
                continue;
            }
            val = 0;
            // The run from the start to the turn leaves out the start cell and includes the turn
            // cell, so it needs |fromX - i| empty cells. For example, fromX = 5 and i = 3 checks
            // columns 3 and 4.
            if (fromX > i) {
                for (k = i; k < fromX; k++) {
                    val += cells[k][fromY].type;
                }
            } else {
                for (k = fromX + 1; k <= i; k++) {
                    val += cells[k][fromY].type;
                }
            }
            if (-val != Math.abs(fromX - i)) {
                continue;
            }
            val = 0;
            // The run on row toY, from the target to the turn, is checked the same way.
            if (toX > i) {
                for (k = i; k < toX; k++) {
                    val += cells[k][toY].type;
                }
            } else {
                for (k = toX + 1; k <= i; k++) {
                    val += cells[k][toY].type;
                }
            }
            if (-val == Math.abs(toX - i)) {
                if (draw) {
                    // Each row span is drawn first, and its turn cell is then overwritten with a
                    // corner code. The column loop below skips low and high so those codes survive.
                    if (fromX > i) {
                        for (k = i; k < fromX; k++) {
                            cells[k][fromY].type = horizontalLine;
                        }
                        if (fromY < toY) {
                            cells[i][fromY].type = cornerRightDown;
                        } else {
                            cells[i][fromY].type = cornerRightUp;
                        }
                    } else {
                        for (k = fromX + 1; k <= i; k++) {
                            cells[k][fromY].type = horizontalLine;
                        }
                        if (fromY < toY) {
                            cells[i][fromY].type = cornerLeftDown;
                        } else {
                            cells[i][fromY].type = cornerLeftUp;
                        }
                    }
                    if (toX > i) {
                        for (k = i; k < toX; k++) {
                            cells[k][toY].type = horizontalLine;
                        }
                        if (fromY < toY) {
                            cells[i][toY].type = cornerRightUp;
                        } else {
                            cells[i][toY].type = cornerRightDown;
                        }
                    } else {
                        for (k = toX + 1; k <= i; k++) {
                            cells[k][toY].type = horizontalLine;
                        }
                        if (fromY < toY) {
                            cells[i][toY].type = cornerLeftUp;
                        } else {
                            cells[i][toY].type = cornerLeftDown;
                        }
                    }
                    for (k = low + 1; k < high; k++) {
                        cells[i][k].type = verticalLine;
                    }
                }
                // The first column that fits, in the 1, -1, 2, -2 order, is the one used.
                return (scoreTwoTurns);
            }
        }
        // Через край поля по X (к нулевому индексу)
        val = 0;
        // Edge route toward column 0. Each endpoint needs a clear run along its row up to and
        // including column 0, and the link between the two runs is taken to lie outside the grid.
        // An endpoint already in column 0 needs no run: the loop is empty and 0 == fromX.
        for (i = 0; i < fromX; i++) {
            val += cells[i][fromY].type;
        }
        if (-val == fromX) {
            val = 0;
            for (i = 0; i < toX; i++) {
                val += cells[i][toY].type;
            }
            if (-val == toX) {
                // Only the two runs are drawn, with no corner codes, because the rest of the route
                // lies off the grid.
                if (draw) {
                    for (i = 0; i < fromX; i++) {
                        cells[i][fromY].type = horizontalLine;
                    }
                    if (fromX == 0) {
                        // The endpoint keeps its level inside the code. Since horizontalLine * 100 +
                        // pathBase is -1110, level t becomes -t - 1110: t = 3 gives -1113, and t
                        // = -(value) - 1110. Being below -1, clampCells later turns it into an
                        // empty cell.
                        cells[0][fromY].type = -cells[0][fromY].type + horizontalLine * 100 + pathBase;
                    }
                    for (i = 0; i < toX; i++) {
                        cells[i][toY].type = horizontalLine;
                    }
                    if (toX == 0) {
                        cells[0][toY].type = -cells[0][toY].type + horizontalLine * 100 + pathBase;
                    }
                }
                return (scoreTwoTurns);
            }
        }
        // Через край поля по X (к последнему индексу)
        val = 0;
        // Same route toward the last column: it needs cols - fromX - 1 empty cells, from fromX + 1
        // to cols - 1. With cols = 10 and fromX = 7, those are columns 8 and 9.
        for (i = fromX + 1; i < cols; i++) {
            val += cells[i][fromY].type;
        }
        if (-val == cols - fromX - 1) {
            val = 0;
            for (i = toX + 1; i < cols; i++) {
                val += cells[i][toY].type;
            }
            if (-val == cols - toX - 1) {
                if (draw) {
                    for (i = fromX + 1; i < cols; i++) {
                        cells[i][fromY].type = horizontalLine;
                    }
                    // An endpoint in the last column gets the same encoding as one in column 0
                    // above.
                    if (fromX == cols - 1) {
                        cells[fromX][fromY].type = -cells[fromX][fromY].type + horizontalLine * 100 + pathBase;
                    }
                    for (i = toX + 1; i < cols; i++) {
                        cells[i][toY].type = horizontalLine;
                    }
                    if (toX == cols - 1) {
                        cells[toX][toY].type = -cells[toX][toY].type + horizontalLine * 100 + pathBase;
                    }
                }
                return (scoreTwoTurns);
            }
        }
        //  Проверка разворота со сдвигом по Y
        if (fromX > toX) {
            // Second two-turn search with rows and columns exchanged: a connecting row i must be
            // clear over columns low..high, and each endpoint reaches it by a column run.
            low = toX;
            high = fromX;
        } else {
            low = fromX;
            high = toX;
        }
        // Перебираем клетки возможного разворота
        // по обе стороны от начальной точки: +1, -1, +2, -2, ...
        offset = 0;
        // Same offset order as the column search, but bounded by rows.
        while (Math.abs(offset) < rows) {
            offset = -offset;
            if (offset >= 0) {
                offset++;
            }
            i = fromY + offset;
            if (i >= rows || i < 0) {
                continue;
            }
            val = 0;
            for (k = low; k <= high; k++) {
                val += cells[k][i].type;
            }
            if (-val != high - low + 1) {
                continue;
            }

            // Column run from the start to turn row i: |fromY - i| cells, with the turn cell
            // included and the start cell left out.
            val = 0;
            if (fromY > i) {
                for (k = i; k < fromY; k++) {
                    val += cells[fromX][k].type;
                }
            } else {
                for (k = fromY + 1; k <= i; k++) {
                    val += cells[fromX][k].type;
                }
            }
            if (-val != Math.abs(fromY - i)) {
                continue;
            }
            val = 0;
            if (toY > i) {
                for (k = i; k < toY; k++) {
                    val += cells[toX][k].type;
                }
            } else {
                for (k = toY + 1; k <= i; k++) {
                    val += cells[toX][k].type;
                }
            }
            if (-val == Math.abs(toY - i)) {
                if (draw) {
                    if (fromY > i) {
                        for (k = i; k < fromY; k++) {
                            cells[fromX][k].type = verticalLine;
                        }
                        if (fromX < toX) {
                            cells[fromX][i].type = cornerRightDown;
                        } else {
                            cells[fromX][i].type = cornerLeftDown;
                        }
                    } else {
                        for (k = fromY + 1; k <= i; k++) {
                            cells[fromX][k].type = verticalLine;
                        }
                        if (fromX < toX) {
                            cells[fromX][i].type = cornerRightUp;
                        } else {
                            cells[fromX][i].type = cornerLeftUp;
                        }
                    }
                    if (toY > i) {
                        for (k = i; k < toY; k++) {
                            cells[toX][k].type = verticalLine;
                        }
                        if (fromX < toX) {
                            cells[toX][i].type = cornerLeftDown;
                        } else {
                            cells[toX][i].type = cornerRightDown;
                        }
                    } else {
                        for (k = toY + 1; k <= i; k++) {
                            cells[toX][k].type = verticalLine;
                        }
                        if (fromX < toX) {
                            cells[toX][i].type = cornerLeftUp;
                        } else {
                            cells[toX][i].type = cornerRightUp;
                        }
                    }
                    // Only the columns strictly between low and high are drawn, so the two turn
                    // cells keep their corner codes.
                    for (k = low + 1; k < high; k++) {
                        cells[k][i].type = horizontalLine;
                    }
                }
                return (scoreTwoTurns);
            }
        }
        // Через край поля по Y (к нулевому индексу)
        val = 0;
        // Edge route toward row 0, the column-run mirror of the column-0 route, using the
        // verticalLine encoding.
        for (i = 0; i < fromY; i++) {
            val += cells[fromX][i].type;
        }
        if (-val == fromY) {
            val = 0;
            for (i = 0; i < toY; i++) {
                val += cells[toX][i].type;
            }
            if (-val == toY) {
                if (draw) {
                    for (i = 0; i < fromY; i++) {
                        cells[fromX][i].type = verticalLine;
                    }
                    if (fromY == 0) {
                        // The same encoding with verticalLine: level t becomes -t - 1010.
                        cells[fromX][0].type = -cells[fromX][0].type + verticalLine * 100 + pathBase;
                    }
                    for (i = 0; i < toY; i++) {
                        cells[toX][i].type = verticalLine;
                    }
                    if (toY == 0) {
                        cells[toX][0].type = -cells[toX][0].type + verticalLine * 100 + pathBase;
                    }
                }
                return (scoreTwoTurns);
            }
        }
        // Через край поля по Y (к последнему индексу)
        val = 0;
        // Edge route toward the last row, which needs rows - fromY - 1 and rows - toY - 1 empty
        // cells.
        for (i = fromY + 1; i < rows; i++) {
            val += cells[fromX][i].type;
        }
        if (-val == rows - fromY - 1) {
            val = 0;
            for (i = toY + 1; i < rows; i++) {
                val += cells[toX][i].type;
            }
            if (-val == rows - toY - 1) {
                if (draw) {
                    for (i = fromY + 1; i < rows; i++) {
                        cells[fromX][i].type = verticalLine;
                    }
                    if (fromY == rows - 1) {
                        cells[fromX][fromY].type = -cells[fromX][fromY].type + verticalLine * 100 + pathBase;
                    }
                    for (i = toY + 1; i < rows; i++) {
                        cells[toX][i].type = verticalLine;
                    }
                    if (toY == rows - 1) {
                        cells[toX][toY].type = -cells[toX][toY].type + verticalLine * 100 + pathBase;
                    }
                }
                return (scoreTwoTurns);
            }
        }
        // No route of any kind was found: straight, one turn, two turns, or over any of the four
        // edges.
        return (0);
    }

    // Заполняем поле значениями и заставляем их "работать"
    public void initGrid(int cols, int rows) {
        int i, j, k, level;
        // Sets the size again, so a direct call can give the board new dimensions.
        this.cols = cols;
        this.rows = rows;
        innerCols = this.cols - 2;
        innerRows = this.rows - 2;
        // Every position gets a fresh Cell, so the earlier Cell objects and their jewelry are
        // dropped.
        cells = new Cell[this.cols][this.rows];
        // k counts the cells dealt in the current group and level is the value being dealt.
        // Starting k at -1 makes the first group four cells long, like the others.
        k = -1;
        level = levels - 1;
        // Все клетки изначально пустые
        for (i = 0; i < this.cols; i++) {
            for (j = 0; j < this.rows; j++) {
                cells[i][j] = new Cell();
                cells[i][j].type = -1;
            }
        }
        // Внутренние клетки заполняем группами по четыре одинаковых значения
        for (i = 1; i < this.cols - 1; i++) {
            for (j = 1; j < this.rows - 1; j++) {
                // After each four cells the level drops by one. With levels = 3 and 12 inner
                // cells, the fill order is 2,2,2,2, 1,1,1,1, 0,0,0,0, going column by column.
                if (k++ == 3) {
                    level--;
                    k = 0;
                }
                cells[i][j].type = level;
            }
        }
        // Reshuffles until findConnectablePair reports a pair, so a new board starts with at least
        // one move.
        do {
            shuffleCells(); // mix them up
            // Ensure appropriate starting game board
        } while (findConnectablePair() == 0);
    }

    /**
     * Tries every pair of cells over the whole grid, using linear indices p = row * cols + col,
     * and stops at the first pair that tryConnect accepts without drawing. With cols = 8, p = 19
     * becomes column 4, row 3 in 1-based terms. The search makes on the order of n²/2 tryConnect
     * calls for n = rows * cols.
     */
    public int findConnectablePair() {
        int first,
                second;
        for (first = 0; first < rows * cols; first++) {
            for (second = first + 1; second < rows * cols; second++) {
                if (tryConnect(first % cols + 1, first / cols + 1, second % cols + 1, second / cols + 1, false) > 0) {
                    // Packs both linear indices (p = row * cols + col, 0-based) as first * 1000 + second;
                    // indices 7 and 15 give 7015. Since second > first >= 0, a found pair never yields 0.
                    // Splitting with /1000 and %1000 only holds while rows * cols <= 1000.
                    return (first * 1000 + second);
                }
            }
        }
        // 0 means no pair anywhere on the board can be connected.
        return (0); // sorry, no dice.
    }

    // Возвращаем количество заполненных полей
    public int countTiles() {
        int i,
                count,
                j;
        count = 0;
        // Counts the cells holding a level (type >= 0) over the whole grid, border included.
        for (i = 0; i < cols; i++) {
            for (j = 0; j < rows; j++) {
                if (cells[i][j].type >= 0) {
                    count++;
                }
            }
        }
        return (count);
    }

    // Выбираем случайную пустую ячейку
    public int[] pickEmptyCell() {
        int i,
                pos,
                j,
                count;
        count = 0;
        // Only inner cells with type exactly -1 count here. Path codes below -1 do not count as
        // empty until clampCells runs.
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                if (cells[i][j].type == -1) {
                    count = count + 1;
                }
            }
        }
        // null when the inside has no empty cell.
        if (count == 0) {
            return null;
        }

        // Holds count pairs of (column, row), in scan order.
        int[] emptyCoords = new int[count * 2];
        pos = 0;
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                if (cells[i][j].type == -1) {
                    emptyCoords[pos] = i;
                    emptyCoords[pos + 1] = j;
                    pos = pos + 2;
                }
            }
        }
        // nextInt() % count lies in -(count - 1)..count - 1, so its absolute value is a valid pair
        // index.
        i = Math.abs(random.nextInt() % count);
        pos = i * 2;
        // Returns 0-based cells indices [column, row], each in 1..size - 2, unlike the 1-based
        // arguments of getCell.
        return new int[]{ emptyCoords[pos], emptyCoords[pos + 1]};
    }

    // Возвращаем случайное число от 0 до количества уровней
    public int randomLevel() {
        // levels must be positive; with 0 the modulo throws ArithmeticException.
        return (Math.abs(random.nextInt()) % levels);
    }

    // Сдвиг строк влево
    private void slideDown() {
        int i, j, k;
        for (i = 0; i < innerCols; i++) {
            // Scanning from row 0 means each shift pulls in cells that are already packed, so one
            // pass is enough and tile order is kept.
            for (j = 0; j < innerRows; j++) {
                // Any negative type counts as a gap, path codes included, and the gap's jewelry is
                // dropped. In each column the tiles end at the last row, so [A, -1, B, -1] becomes
                // [-1, -1, A, B].
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k > 0; k--) {
                        slideBuffer[i][k].type = slideBuffer[i][k - 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k - 1].jewelry;
                    }
                    slideBuffer[i][0].type = -1;
                    slideBuffer[i][0].jewelry = null;
                }
            }
        }
    }

    // Сдвиг половины строк к крайним сторонам игровой доски
    private void slideLeftDownRightUp() {
        int i, j, k;
        // Columns 0..innerCols/2 - 1 pack toward the last row, as in slideDown. The rest,
        // including the middle column when innerCols is odd, pack toward row 0.
        for (i = 0; i < innerCols / 2; i++) {
            for (j = 0; j < innerRows; j++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k > 0; k--) {
                        slideBuffer[i][k].type = slideBuffer[i][k - 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k - 1].jewelry;
                    }
                    slideBuffer[i][0].type = -1;
                    slideBuffer[i][0].jewelry = null;
                }
            }
        }
        for (i = innerCols / 2; i < innerCols; i++) {
            // Scans from the last row so the cells pulled down are already packed, and -1 enters
            // at innerRows - 1.
            for (j = innerRows - 1; j >= 0; j--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k < innerRows - 1; k++) {
                        slideBuffer[i][k].type = slideBuffer[i][k + 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k + 1].jewelry;
                    }
                    slideBuffer[i][innerRows - 1].type = -1;
                    slideBuffer[i][innerRows - 1].jewelry = null;
                }
            }
        }
    }

    // Сдвиг столбцов вверх
    private void slideLeft() {
        int i, j, k;
        for (j = 0; j < innerRows; j++) {
            // In each row the tiles pack toward column 0 and -1 enters at innerCols - 1. Scanning
            // from the high end keeps one pass enough, so [A, -1, -1, B] becomes [A, B, -1, -1].
            for (i = innerCols - 1; i >= 0; i--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k < innerCols - 1; k++) {
                        slideBuffer[k][j].type = slideBuffer[k + 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k + 1][j].jewelry;
                    }
                    slideBuffer[innerCols - 1][j].type = -1;
                    slideBuffer[innerCols - 1][j].jewelry = null;
                }
            }
        }
    }

    // Сдвиг половины столбцов к крайним сторонам игровой доски
    private void slideTopLeftBottomRight() {
        int i, j, k;
        // Rows 0..innerRows/2 - 1 pack toward column 0, as in slideLeft. The rest, including the
        // middle row when innerRows is odd, pack toward the last column.
        for (j = 0; j < innerRows / 2; j++) {
            for (i = innerCols - 1; i >= 0; i--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k < innerCols - 1; k++) {
                        slideBuffer[k][j].type = slideBuffer[k + 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k + 1][j].jewelry;
                    }
                    slideBuffer[innerCols - 1][j].type = -1;
                    slideBuffer[innerCols - 1][j].jewelry = null;
                }
            }
        }
        for (j = innerRows / 2; j < innerRows; j++) {
            for (i = 0; i < innerCols; i++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k > 0; k--) {
                        slideBuffer[k][j].type = slideBuffer[k - 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k - 1][j].jewelry;
                    }
                    slideBuffer[0][j].type = -1;
                    slideBuffer[0][j].jewelry = null;
                }
            }
        }
    }

    // Сдвиг строк вправо
    private void slideUp() {
        int i, j, k;
        for (i = 0; i < innerCols; i++) {
            for (j = innerRows - 1; j >= 0; j--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k < innerRows - 1; k++) {
                        slideBuffer[i][k].type = slideBuffer[i][k + 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k + 1].jewelry;
                    }
                    slideBuffer[i][innerRows - 1].type = -1;
                    slideBuffer[i][innerRows - 1].jewelry = null;
                }
            }
        }
    }

    // Сдвиг строк по направлению к центру игровой доски
    private void slideApartVertically() {
        int i, j, k;
        for (i = 0; i < innerCols; i++) {
            // With h = innerRows / 2, rows 0..h - 1 pack toward row 0 and their gaps gather at h -
            // 1. For innerRows = 4, [-1, A, B, -1] becomes [A, -1, -1, B].
            for (j = innerRows / 2 - 1; j >= 0; j--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k < innerRows / 2 - 1; k++) {
                        slideBuffer[i][k].type = slideBuffer[i][k + 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k + 1].jewelry;
                    }
                    slideBuffer[i][innerRows / 2 - 1].type = -1;
                    slideBuffer[i][innerRows / 2 - 1].jewelry = null;
                }
            }
            // Rows h..innerRows - 1 pack toward the last row and their gaps gather at h. When
            // innerRows is odd, the middle row falls in this half.
            for (j = innerRows / 2; j < innerRows; j++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k > innerRows / 2; k--) {
                        slideBuffer[i][k].type = slideBuffer[i][k - 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k - 1].jewelry;
                    }
                    slideBuffer[i][innerRows / 2].type = -1;
                    slideBuffer[i][innerRows / 2].jewelry = null;
                }
            }
        }
    }

    // Сдвиг столбцов по направлению к центру игровой доски
    private void slideApartHorizontally() {
        int i, j, k;
        for (j = 0; j < innerRows; j++) {
            // Same as slideApartVertically, along the first index for each j.
            for (i = innerCols / 2 - 1; i >= 0; i--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k < innerCols / 2 - 1; k++) {
                        slideBuffer[k][j].type = slideBuffer[k + 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k + 1][j].jewelry;
                    }
                    slideBuffer[innerCols / 2 - 1][j].type = -1;
                    slideBuffer[innerCols / 2 - 1][j].jewelry = null;
                }
            }
            // When innerCols is odd, the middle column falls in this half, which packs toward the
            // last column.
            for (i = innerCols / 2; i < innerCols; i++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k > innerCols / 2; k--) {
                        slideBuffer[k][j].type = slideBuffer[k - 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k - 1][j].jewelry;
                    }
                    slideBuffer[innerCols / 2][j].type = -1;
                    slideBuffer[innerCols / 2][j].jewelry = null;
                }
            }
        }
    }

    // Сдвиг строк от центра к краям игровой доски
    private void slideTogetherVertically() {
        int i, j, k;
        for (i = 0; i < innerCols; i++) {
            // The reverse of slideApartVertically: the lower half packs toward h - 1 and the upper
            // half toward h, so the gaps go to both ends. For innerRows = 4, [A, -1, -1, B]
            // becomes [-1, A, B, -1]. With an odd count the middle cell belongs to the upper half.
            for (j = 0; j <= innerRows / 2 - 1; j++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k > 0; k--) {
                        slideBuffer[i][k].type = slideBuffer[i][k - 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k - 1].jewelry;
                    }
                    slideBuffer[i][0].type = -1;
                    slideBuffer[i][0].jewelry = null;
                }
            }
            for (j = innerRows - 1; j >= innerRows / 2; j--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = j; k < innerRows - 1; k++) {
                        slideBuffer[i][k].type = slideBuffer[i][k + 1].type;
                        slideBuffer[i][k].jewelry = slideBuffer[i][k + 1].jewelry;
                    }
                    slideBuffer[i][innerRows - 1].type = -1;
                    slideBuffer[i][innerRows - 1].jewelry = null;
                }
            }
        }
    }

    // Сдвиг столбцов от центра к краям игровой доски
    private void slideTogetherHorizontally() {
        int i, j, k;
        for (j = 0; j < innerRows; j++) {
            // Same as slideTogetherVertically, along the first index for each j.
            for (i = 0; i <= innerCols / 2 - 1; i++) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k > 0; k--) {
                        slideBuffer[k][j].type = slideBuffer[k - 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k - 1][j].jewelry;
                    }
                    slideBuffer[0][j].type = -1;
                    slideBuffer[0][j].jewelry = null;
                }
            }
            // Scans from the last column toward the middle, so the cells pulled in are already
            // packed.
            for (i = innerCols - 1; i >= innerCols / 2; i--) {
                if (slideBuffer[i][j].type < 0) {
                    for (k = i; k < innerCols - 1; k++) {
                        slideBuffer[k][j].type = slideBuffer[k + 1][j].type;
                        slideBuffer[k][j].jewelry = slideBuffer[k + 1][j].jewelry;
                    }
                    slideBuffer[innerCols - 1][j].type = -1;
                    slideBuffer[innerCols - 1][j].jewelry = null;
                }
            }
        }
    }

    // Печать ячеек
    void printCells() {
        int i,
                j;
        // Prints a separator line, then for each inner cell its indices and whether its jewelry is
        // null. Types are not printed.
        System.out.println("99999999999999999999999999999999999999999999999999");
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                System.out.println("i = " + i + " j = " + j + " null = " + (cells[i][j].jewelry == null));
            }
        }
    }

    // Убираем ссылку на элемент из всех внутренних клеток
    public void clearMatching(Jewelry jewelry) {
        int i,
                j;
        // Searches only the inner cells. Matching goes by equals called on jewelry, so jewelry
        // must not be null; applyGravity checks for null before each call.
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                if (jewelry.equals(cells[i][j].jewelry)) {
                    cells[i][j].jewelry = null;
                }
            }
        }
    }

    // Гравитация ячеек
    public void applyGravity(int direction) {
        int i, j;
        // Убираем ссылки на отмеченные элементы из клеток поля
        if (GameCanvas.cursorJewel != null) {
            clearMatching(GameCanvas.cursorJewel);
        }
        if (GameCanvas.selectedJewel != null) {
            clearMatching(GameCanvas.selectedJewel);
        }
        GameCanvas.cursorJewel = GameCanvas.selectedJewel = null;
        // Готовим массив для перестановки
        slideBuffer = new Cell[cols - 2][rows - 2];
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                slideBuffer[i - 1][j - 1] = new Cell();
                slideBuffer[i - 1][j - 1].type = cells[i][j].type;
                slideBuffer[i - 1][j - 1].jewelry = cells[i][j].jewelry;
            }
        }
        // Directions 1 to 20 each pick a fixed slide, and 11 to 15 and 16 to 20 repeat the moves
        // of 6 to 10. Any other value except 0 moves nothing, but the jewels are still cleared and
        // the buffer is still copied back.
        switch (direction) {
            case 0:
                // Outside gameMode 2, direction 0 leaves the inside unchanged and does not advance
                // phase.
                if (GameCanvas.gameMode != 2) {
                    break;
                }
                // phase runs 1..49 and then wraps to 0, so phase / 5 picks a group from 0 to 9 and
                // each group lasts five calls. For example, phase 12 gives group 2, which is
                // slideLeft.
                phase++;
                if (phase >= 50) {
                    phase = 0;
                }
                // Pattern numbers here differ from the direction numbers below. Group 4 runs both
                // apart slides while direction 4 runs only slideApartHorizontally, and group 9
                // matches direction 10.
                switch (phase / 5) {
                    case 0:
                        slideTogetherVertically();
                        break;
                    case 1:
                        slideDown();
                        break;
                    case 2:
                        slideLeft();
                        break;
                    case 3:
                        slideApartVertically();
                        break;
                    case 5:
                        slideTogetherVertically();
                        break;
                    case 6:
                        slideTogetherHorizontally();
                        break;
                    case 7:
                        slideTopLeftBottomRight();
                        break;
                    case 8:
                        slideLeftDownRightUp();
                        break;
                    case 9:
                        slideTogetherVertically();
                        slideTogetherHorizontally();
                        break;
                    case 4:
                        slideApartVertically();
                        slideApartHorizontally();
                        break;
                }
                break;
            case 1:
                slideDown();
                break;
            case 2:
                slideLeft();
                break;
            case 3:
                slideApartVertically();
                break;
            case 5:
                slideTogetherVertically();
                break;
            case 6:
                slideTogetherHorizontally();
                break;
            case 7:
                slideTopLeftBottomRight();
                break;
            case 8:
                slideLeftDownRightUp();
                break;
            case 4:
                slideApartHorizontally();
                break;
            case 9:
                slideApartVertically();
                slideApartHorizontally();
                break;
            case 10:
                slideTogetherVertically();
                slideTogetherHorizontally();
                break;
            case 11:
                slideTogetherHorizontally();
                break;
            case 12:
                slideTopLeftBottomRight();
                break;
            case 13:
                slideLeftDownRightUp();
                break;
            case 15:
                slideTogetherVertically();
                slideTogetherHorizontally();
                break;
            case 14:
                slideApartVertically();
                slideApartHorizontally();
                break;
            case 16:
                slideTogetherHorizontally();
                break;
            case 17:
                slideTopLeftBottomRight();
                break;
            case 18:
                slideLeftDownRightUp();
                break;
            case 20:
                slideTogetherVertically();
                slideTogetherHorizontally();
                break;
            case 19:
                slideApartVertically();
                slideApartHorizontally();
                break;
            default:
                break;
        }
        // Copies the slid values back into the existing inner Cell objects. The border ring is
        // never touched.
        for (i = 1; i < cols - 1; i++) {
            for (j = 1; j < rows - 1; j++) {
                cells[i][j].type = slideBuffer[i - 1][j - 1].type;
                cells[i][j].jewelry = slideBuffer[i - 1][j - 1].jewelry;
            }
        }
    }
}

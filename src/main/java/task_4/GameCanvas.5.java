package task_4;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 游戏主画布
 */
public class GameCanvas extends Canvas
        implements Runnable, CommandListener {

    static int frameCount;
    static int gameMode = 0;
    static int screenState = -1;//界面状态
    static final byte MODE_SHOP = 7;
    int blinkCount;
    int chainTimer;
    int moveCount = 0;
    boolean soundEnabled;// 音效开关
    int cursorCol;
    int cursorRow;
    int hintX1;
    int dstRow;
    int hintX;
    int dstCol;
    int boardRows = 10;//盘面行数
    int boardCols = 10;//盘面列数
    /**
     * Row 1 holds 11 values, the same count as LEVEL_COUNT. Only timeTable[0][0] is read in this
     * class.
     */
    int[][] timeTable = {{100}, {150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85}, {25}, {300}};
    int bestScore = 0;
    int score;
    int coinGain;
    Player musicPlayer2;
    Player bgmPlayer;
    int levelIndex;// 当前关卡索引
    int timeLeft;
    int extraBonus;
    int costCap;
    GameTimerTask gameTask;
    int counter;
    Board board;
    boolean isRunning = false;
    int inputCode = 0;// 按键转换后的输入码
    int animFrame = 0;
    int resumeTick = -100;
    static EpicSpell[] activeSlots;
    boolean cursorFlashEnabled = true;
    boolean autoWrap = true;
    boolean dirty2 = true;
    int keyIndex = 3;
    boolean helpOn = true;
    long elapsedD = 0L;
    long elapsedE = 0L;
    int comboCount = 0;
    int colCount = 0;
    int bonusLevel = 0;
    int countC = 0;
    byte highlightIndex = 1;      // 菜单高亮索引（1 或 2）
    static final int SCREEN_W = 176;//画布宽度
    static final int SCREEN_H = 208;//画布高度
    static int gameState;//界面状态
    static final byte minSlot = 0;
    static final byte LEVEL_COUNT = 11;
    int animTick;
    int menuIdx;
    int aiChoice = 0;
    int menuSelection = 1;// 设置菜单项选择索引
    int cursorX;
    int choice2;
    int boardCursor = 0;
    int challengeStep = 0;
    int choice3;
    int cursorY;
    long timer2;
    /**
     * Indexed by keyToIndex results, so it holds 14 entries.
     */
    boolean[] keyHeld = new boolean[14];
    Image[] images = null;
    boolean canResume = true;
    byte[] offsets = {-20, -15, -10};
    byte[] unlockFlags = null;
    byte[] purchased = null;
    /**
     * menuIdx ranges over 0..3, one index for each of these four keys.
     */
    String[] rmsKeys = {
            "rmsMode11", "rmsMode22", "rmsMode33", "rmsMode44"
    };
    static Image backgroundImage = null;
    static Image foregroundImage = null;
    static int demoCounter = 0;
    int blinkCounter = 0;
    /**
     * 菜单选项文字
     **/
    String[] menuLabels = {
            "Tắt nhạc", "Chọn chủ đề", "Trở lại"
    };
    int purchaseStep = 0;
    int bgmTick = 0;

    public void keyPressed(int keyCode) {
        if (gameState == 28) {
            // On screen 9 only the star key reacts. It drops both static images, resets
            // demoCounter and returns to the menu.
            if (screenState == 9) {
                if (keyCode == Canvas.KEY_STAR) {
                    backgroundImage = null;
                    foregroundImage = null;
                    demoCounter = 0;
                    returnToMenu();
                }
                return;
            }

            // While cursorFlashEnabled is false, play keys are ignored; screen 2 in handleInput
            // sets it back to true.
            if (!cursorFlashEnabled) return;
            // 把按键码转成对局用的输入码
            switch (keyCode) {
                // The two soft key codes trade places: keyCode -7 yields inputCode -6, and -6
                // yields -7. handleInput tests these swapped values, so changing one side means
                // changing the other.
                case -7:
                    inputCode = -6;
                    break;
                case -6:
                    inputCode = -7;
                    break;
                case Canvas.KEY_POUND:
                    inputCode = 33;
                    break;
                case Canvas.KEY_STAR:
                    inputCode = 13;
                    break;
                case Canvas.KEY_NUM0:
                    inputCode = -13;
                    break;
                case Canvas.KEY_NUM1:
                    inputCode = 333;
                    break;
                case Canvas.KEY_NUM3:
                    inputCode = 3;
                    break;
                case Canvas.KEY_NUM7:
                    inputCode = 42;
                    break;
                case Canvas.KEY_NUM9:
                    inputCode = 48;
                    break;
                default:
                    break;
            }
            // A key that also maps to a game action gets that action here, overriding the code set
            // by the switch above. A key matching neither switch leaves inputCode as it was
            // before.
            int ga = getGameAction(keyCode);
            switch (ga) {
                case UP:
                    inputCode = UP;
                    break;
                case LEFT:
                    inputCode = LEFT;
                    break;
                case RIGHT:
                    inputCode = RIGHT;
                    break;
                case DOWN:
                    inputCode = DOWN;
                    break;
                case FIRE:
                    inputCode = FIRE;
                    break;
                default:
                    break;
            }
        } else {
            // Any key pressed outside play resets demoCounter.
            demoCounter = 0;
            // keyToIndex returns -1 for keys without a slot. Any other result must fall within
            // keyHeld's 14 entries.
            int key2 = keyToIndex(keyCode);
            if (key2 != -1) {
                keyHeld[key2] = true;         // 标记按下
            }
        }
    }

    void cancelSelection() {
        // Acts only while no first tile is selected.
        if (hintX1 >= 0) {
            return;
        }
        updateCursor();
        animFrame = 0;
        repaint();
    }

    protected void keyReleased(int keyCode) {
        // During play, keyPressed sets inputCode instead of keyHeld, so releases are ignored
        // there.
        if (gameState == 28) return;
        int idx = keyToIndex(keyCode);
        if (idx != -1) {
            keyHeld[idx] = false;         // 松开标记
        }
    }

    /**
     * 标记已选中的两格，然后重新洗牌直到盘面有可消除的对
     */
    void commitMove() {
        // hintX1 of -1 means no first tile is selected. Once both cells are marked cleared, all
        // four coordinates go back to -1 together.
        if (hintX1 != -1) {
            Tile first = board.cells[hintX1][hintX];
            board.cells[dstRow][dstCol].cleared = true;
            first.cleared = true;
            dstCol = -1;
            hintX = -1;
            dstRow = -1;
            hintX1 = -1;
        }
        // Shuffles until countPairs is nonzero, so this loop ends only once the board holds at
        // least one pair. setup runs after the final shuffle.
        do {
            board.shuffle();
        } while (board.countPairs() == 0);
        board.setup(levelIndex);
        // No sound on screen 9.
        if (screenState != 9) {
            playSound(musicPlayer2, 2);
        }
    }

    public void handleInput() {
        // Screen 4 during play is handled by the gameState switch below, not by the screen switch.
        if (gameState == 28 && screenState != 4) {
            switch (screenState) {
                case 1:
                    switch (inputCode) {
                        case -13:
                            if (activeSlots[1] != null) {
                                activeSlots[1].apply(this);
                                activeSlots[1] = null;
                                // Uses slot 1, then moves slot 2 into slot 1 and empties slot 2.
                                // Slot 0 keeps its item.
                                for (int iii = 1; iii < 3; iii++) {
                                    activeSlots[iii] = (iii == 2) ? null : activeSlots[iii + 1];
                                }
                            }
                            break;
                        case -7:
                            setGameState(7);
                            break;
                        case UP: {
                            cursorRow--;
                            // The cursor stays within 2..boardRows-1 (2..9 for 10 rows) and wraps
                            // at both ends. Columns follow the same rule with boardCols.
                            if (cursorRow < 2)
                                cursorRow = boardRows - 1;
                            // dirty2 is set on a cursor move only while autoWrap is false.
                            if (!autoWrap) dirty2 = true;
                            break;
                        }
                        case LEFT: {
                            cursorCol--;
                            if (cursorCol < 2)
                                cursorCol = boardCols - 1;
                            if (!autoWrap) dirty2 = true;
                            break;
                        }
                        case 3:
                            if (screenState == 1 && screenState != 9) {
                                if (soundEnabled) {
                                    soundEnabled = false;
                                } else if (!soundEnabled) {
                                    soundEnabled = true;
                                }
                            }
                            break;
                        case RIGHT: {
                            cursorCol++;
                            if (cursorCol > boardCols - 1)
                                cursorCol = 2;
                            if (!autoWrap) dirty2 = true;
                            break;
                        }
                        case DOWN: {
                            cursorRow++;
                            if (cursorRow > boardRows - 1)
                                cursorRow = 2;
                            if (!autoWrap) dirty2 = true;
                            break;
                        }
                        case FIRE:
                            selectTile();
                            break;
                        case 13:
                            if (activeSlots[0] != null) {
                                activeSlots[0].apply(this);
                                activeSlots[0] = null;
                                // Uses slot 0 and shifts the rest left: slot 1 to 0, slot 2 to 1,
                                // and slot 2 is emptied. The ternary never reads index 3, so
                                // activeSlots needs at least three entries.
                                for (int iii = 0; iii < 3; iii++) {
                                    activeSlots[iii] = (iii == 2) ? null : activeSlots[iii + 1];
                                }
                            }
                            break;
                        case 33:
                            // Slot 2 is the last one, so it is emptied with no shift.
                            if (activeSlots[2] != null && screenState == 1) {
                                activeSlots[2].apply(this);
                                activeSlots[2] = null;
                            }
                            break;
                        case 35:
                            if (hintX1 >= 0 && hintX >= 0 && dstRow >= 0 && dstCol >= 0) {
                                break;
                            }
                            updateCursor();
                            animFrame = 0;
                            repaint();
                            break;
                        case 42:
                            screenState = 3;
                            // Records the start time in milliseconds for screen 3.
                            elapsedE = System.currentTimeMillis();
                            break;
                        case 55:
                            isRunning = false;
                            repaint();
                            break;
                        case 57:
                            commitMove();
                            repaint();
                            break;
                        case 333:
                            // A new RedJewelry is applied on each press, and no slot is used up.
                            new RedJewelry().apply(this);
                            break;
                        default:
                            break;
                    }
                    break;

                case 2: {
                    cursorFlashEnabled = true;
                    if (gameMode != 1) {
                        // Outside mode 1, any nonzero input continues, but only once moveCount
                        // reaches 10. Both advance paths reset the same counters before
                        // levelIndex++.
                        if (inputCode != 0 && moveCount >= 10) {
                            screenState = 1;
                            frameCount = 0;
                            bonusLevel = 0;
                            countC = 0;
                            elapsedD = 0L;
                            elapsedE = 0L;
                            frameCount = 0;
                            moveCount = 0;
                            blinkCount = 0;
                            chainTimer = 0;
                            levelIndex++;                // 关卡 +1
                            switch (gameMode) {
                                case 0:
                                    // timeTable[0][0] is 100. Mode 0 carries coinGain over as the
                                    // next score.
                                    timeLeft = timeTable[0][0];
                                    score = coinGain;
                                    break;
                                case 3:
                                    score = 0;
                                    timeLeft = extraBonus;
                                    // coinGain / 100 truncates. Example: extraBonus 50 and
                                    // coinGain 2345 give 50 + 23 = 73, and the next line lowers
                                    // that to costCap if costCap is smaller.
                                    timeLeft += coinGain / 100;
                                    timeLeft = timeLeft > costCap ? costCap : timeLeft;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (inputCode == -7 && moveCount >= 10) {
                        // With challengeStep 1, advancing stops once levelIndex reaches 7, the
                        // highest entry the level picker offers. Only inputCode -6 leaves from
                        // there, through resetState and screen 29.
                        if (levelIndex >= 7 && challengeStep == 1) {
                            break;
                        }
                        screenState = 1;
                        frameCount = 0;
                        bonusLevel = 0;
                        countC = 0;
                        elapsedD = 0L;
                        elapsedE = 0L;
                        frameCount = 0;
                        moveCount = 0;
                        blinkCount = 0;
                        chainTimer = 0;
                        levelIndex++;                // 关卡 +1
                        switch (gameMode) {
                            case 1:
                                score = 0;
                                timeLeft = costCap;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (inputCode == -6 && challengeStep == 1) {
                        resetState();
                        setScreen(29);
                    }
                    break;
                }

                case 7: {
                    switch (gameMode) {
                        case 0:
                            switch (inputCode) {
                                case -7:
                                    if (highlightIndex == 1) {
                                        screenState = 13;
                                        // Integer division: a score of 1234 adds 123 to bestScore,
                                        // which setMoney then stores. This happens for both menu
                                        // choices, in mode 0 only.
                                        bestScore += score / 10;
                                        setMoney(bestScore);
                                    } else if (highlightIndex == 2) {
                                        returnToMenu();
                                        bestScore += score / 10;
                                        setMoney(bestScore);
                                    }
                                    break;
                                case -6:
                                    screenState = 1;
                                    break;
                                case UP:
                                    highlightIndex = (byte) (highlightIndex > 1 ? highlightIndex - 1 : 1);
                                    break;
                                case DOWN:
                                    highlightIndex = (byte) (highlightIndex < 2 ? highlightIndex + 1 : 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            if (challengeStep == 0) {
                                switch (inputCode) {
                                    case -7:
                                        if (highlightIndex == 1) {
                                            // 清除当前关之后的解锁记录
                                            byte[] allowLevel = getAllowLevel();
                                            // Example: at levelIndex 3, entries 4 onward are set
                                            // to 0 and the array is saved. Only levels up to the
                                            // current one stay unlocked.
                                            for (int i = levelIndex + 1; i < allowLevel.length; i++) {
                                                allowLevel[i] = 0;
                                            }
                                            setAllowLevel(allowLevel);
                                            screenState = 13;
                                        } else if (highlightIndex == 2) {
                                            returnToMenu();
                                        }
                                        break;
                                    case -6:
                                        screenState = 1;
                                        break;
                                    case UP:
                                        highlightIndex = (byte) (highlightIndex > 1 ? highlightIndex - 1 : 1);
                                        break;
                                    case DOWN:
                                        highlightIndex = (byte) (highlightIndex < 2 ? highlightIndex + 1 : 2);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (challengeStep == 1) {
                                switch (inputCode) {
                                    case -7:
                                        returnToMenu();
                                        break;
                                    case -6:
                                        screenState = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 2:
                            switch (inputCode) {
                                case -7:
                                    returnToMenu();
                                    break;
                                case -6:
                                    screenState = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (inputCode) {
                                case -7:
                                    if (highlightIndex == 1) {
                                        screenState = 13;
                                    } else if (highlightIndex == 2) {
                                        returnToMenu();
                                    }
                                    break;
                                case -6:
                                    screenState = 1;
                                    break;
                                case UP:
                                    highlightIndex = (byte) (highlightIndex > 1 ? highlightIndex - 1 : 1);
                                    break;
                                case DOWN:
                                    highlightIndex = (byte) (highlightIndex < 2 ? highlightIndex + 1 : 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (gameState) {
                case 5:
                    // Every held flag is cleared. Any key leaves this screen for screen 6 after
                    // releasing images and loading menu music.
                    for (int i = 0; i < keyHeld.length; i++) {
                        if (keyHeld[i]) {
                            keyHeld[i] = false;
                            releaseImages();
                            loadMenuMusic();
                            setScreen(6);
                        }
                    }
                    break;
                case 7: {
                    if (keyHeld[10]) {
                        setScreen(6);
                    }
                    break;
                }
                case 11: {  // 模式选择
                    if (keyHeld[2]) {
                        // cursorX wraps over 0..4, and findFreeCell then adjusts it. Its second
                        // argument is 1 when moving up and 0 when moving down.
                        cursorX = cursorX > 0 ? cursorX - 1 : 4;
                        cursorX = findFreeCell(cursorX, 1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        cursorX = cursorX < 4 ? cursorX + 1 : 0;
                        cursorX = findFreeCell(cursorX, 0);
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(6);
                    } else if ((keyHeld[5] || keyHeld[11]) && unlockFlags[cursorX] != 0) {
                        if (cursorX != 4) {
                            animTick = 300;
                        } else {
                            setScreen(15);
                            return;
                        }
                    }
                    break;
                }
                case 12: {
                    if (keyHeld[2]) {
                        choice2 = choice2 > 1 ? choice2 - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        choice2 = choice2 < 2 ? choice2 + 1 : 2;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(11);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        if (cursorX == 1) {
                            // Entry 1 goes to screen 31 when allowLevel[0] is 1. Every other path
                            // starts at level 0 on screen 20.
                            if (getAllowLevel()[0] == 1) {
                                setScreen(31);
                            } else {
                                levelIndex = 0;
                                setScreen(20);
                            }
                        } else {
                            levelIndex = 0;
                            setScreen(20);
                        }
                    }
                    break;
                }
                case 13:
                    if (keyHeld[2]) {
                        choice3 = choice3 > 1 ? choice3 - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        choice3 = choice3 < 2 ? choice3 + 1 : 2;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        gameState = 12;
                    }
                    break;
                case 14: {
                    if (keyHeld[4]) {
                        menuIdx = menuIdx > 0 ? menuIdx - 1 : 0;
                        keyHeld[4] = false;
                        loadRecordStore(rmsKeys[menuIdx]);
                    } else if (keyHeld[6]) {
                        // menuIdx stays within 0..3, the indices of rmsKeys. The store reloads on
                        // every press, even when the index is already at an edge.
                        menuIdx = menuIdx < 3 ? menuIdx + 1 : 3;
                        keyHeld[6] = false;
                        loadRecordStore(rmsKeys[menuIdx]);
                    } else if (keyHeld[10]) {
                        images = null;
                        setScreen(6);
                    }
                    break;
                }
                case 15: {  // 商店
                    if (keyHeld[5] || keyHeld[11]) {
                        switch (cursorY) {
                            case 1:
                                // Each press buys at most one unlock: entry 2 for 8000 first, then
                                // entry 3 for 9999 only once entry 2 is owned.
                                if (unlockFlags[2] == 0) {
                                    if (bestScore >= 8000) {
                                        bestScore -= 8000;
                                        unlockFlags[2] = 1;
                                        blinkCounter = 1;
                                    }
                                } else if (unlockFlags[3] == 0 && bestScore >= 9999) {
                                    bestScore -= 9999;
                                    unlockFlags[3] = 1;
                                    blinkCounter = 1;
                                }
                                // Saved on every confirm, even when nothing was bought.
                                setMoney(bestScore);
                                setAllowGame(unlockFlags);
                                break;
                            case 2: {
                                // 购买第一个未购买的道具
                                for (int i = 1; i <= 3; i++) {
                                    if (purchased[i] == 0) {
                                        if (bestScore >= 3000) {
                                            bestScore -= 3000;
                                            purchased[i] = 1;
                                            blinkCounter = 1;
                                        }
                                        break;
                                    }
                                }
                                setMoney(bestScore);
                                setAllowPlay(purchased);
                                break;
                            }
                            case 3:
                                images = null;
                                setScreen(11);
                                break;
                            default:
                                break;
                        }
                    }
                    if (keyHeld[2]) {
                        cursorY = cursorY > 1 ? cursorY - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        cursorY = cursorY < 3 ? cursorY + 1 : 3;
                        keyHeld[8] = false;
                    }
                    break;
                }
                case 16:
                    if (keyHeld[10]) {
                        setScreen(6);
                        keyHeld[10] = false;
                    }
                    break;
                case 17: {     // 设置菜单
                    if (keyHeld[5] || keyHeld[11]) {
                        switch (menuSelection) {
                            case 1: {     // 音乐开关
                                if (bgmPlayer != null) {
                                    // The player's state decides the action: PREFETCHED starts the
                                    // music and STARTED stops it. Any other state leaves the label
                                    // and canResume unchanged.
                                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                                        menuLabels[0] = "Tắt nhạc";
                                        playMusic();
                                        canResume = true;
                                    } else if (bgmPlayer.getState() == Player.STARTED) {
                                        menuLabels[0] = "Mở nhạc";
                                        stopMusic();
                                        canResume = false;
                                    }
                                }
                                break;
                            }
                            case 2:
                                setScreen(30);
                                break;
                            case 3:
                                images = null;
                                setScreen(6);
                                break;
                            default:
                                break;
                        }
                        // Cleared after any confirm, so one press acts once.
                        keyHeld[11] = false;
                        keyHeld[5] = false;
                    } else if (keyHeld[2]) {
                        menuSelection = menuSelection > 1 ? menuSelection - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        menuSelection = menuSelection < 3 ? menuSelection + 1 : 3;
                        keyHeld[8] = false;
                    }
                    break;
                }
                case 28:
                    onPauseHook();
                    break;
                case 29: {     // 选关
                    if (keyHeld[2]) {
                        // boardCursor wraps over 0..7, and findFreeLevel gets the step direction,
                        // -1 or 1.
                        boardCursor = boardCursor > 0 ? boardCursor - 1 : 7;
                        boardCursor = findFreeLevel(boardCursor, -1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        boardCursor = boardCursor < 7 ? boardCursor + 1 : 0;
                        boardCursor = findFreeLevel(boardCursor, 1);
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(31);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        levelIndex = boardCursor;
                        setScreen(20);
                    }
                    break;
                }
                case 30:  // 主题选择
                    if (keyHeld[2]) {
                        // Arrows act only while menuSelection is 2; otherwise the key flag is just
                        // cleared.
                        if (menuSelection != 2) {
                            keyHeld[2] = false;
                            break;
                        }
                        aiChoice = aiChoice > 0 ? aiChoice - 1 : 3;
                        aiChoice = findFreeTheme(aiChoice, -1);
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        if (menuSelection != 2) {
                            keyHeld[8] = false;
                            break;
                        }
                        aiChoice = aiChoice < 3 ? aiChoice + 1 : 0;
                        aiChoice = findFreeTheme(aiChoice, 1);
                        keyHeld[8] = false;
                    }
                    // This check is not chained to the arrow checks, so back is also handled in a
                    // call that moved aiChoice. On back, aiChoice is saved through setVersion.
                    if (keyHeld[10]) {
                        gameState = 17;
                        setVersion((byte) aiChoice);
                        keyHeld[10] = false;
                    }
                    break;
                case 31: {
                    if (keyHeld[2]) {
                        // With only two values, both directions toggle challengeStep between 0 and
                        // 1.
                        challengeStep = challengeStep > 0 ? challengeStep - 1 : 1;
                        keyHeld[2] = false;
                    } else if (keyHeld[8]) {
                        challengeStep = challengeStep < 1 ? challengeStep + 1 : 0;
                        keyHeld[8] = false;
                    } else if (keyHeld[10]) {
                        setScreen(12);
                    } else if (keyHeld[5] || keyHeld[11]) {
                        // Step 0 starts at level 0 on screen 20; step 1 opens the level picker on
                        // screen 29.
                        if (challengeStep == 0) {
                            levelIndex = 0;
                            setScreen(20);
                        } else {
                            setScreen(29);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}

package task_4;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one part of the GameCanvas class. It covers the result, logo and fading-message
// screens, the explosion and board drawing, and the handling of the active and pending slots.
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    static int frameCount;
    static int gameMode = 0;
    static int screenState = -1;

    static int originX;
    static int originY;
    static int cellHeight = 18;
    static int cellWidth  = 18;

    int blinkCount;
    int chainTimer;

    int   moveCount = 0;                                    // chuyển động trên màn hình end round
    static Jewelry hoverPiece    = null;
    static Jewelry incomingPiece = null;

    int     boardCols  = 10;            // chiều rộng
    int     boardRows  = 10;            // chiều dài
    int     bestScore  = 0;
    int     score;
    int     bonus;
    int     pendingTime = 0;
    boolean     newHighScore = false;      // có điểm cao mới?
    int     levelIndex;
    boolean     firstLevel  = true;
    int     timeLeft;
    int     extraBonus;
    int     costCap;
    Image  borderImage;
    static Image  jewelImage;                  // ảnh ngọc
    Image  logoImage;
    int     phase;

    FlowBoard board;

    int animTimer = 0;
    int moveFrames  = 0;

    /**
     * These start values lie outside the 176 by 208 screen, so nothing shows until real positions
     * are set.
     */
    int animStartX = 1000;
    int animStartY = 1000;
    int animEndX = -100;
    int animEndY = -100;
    int animFromX = -100;
    int animFromY = -100;
    int animPrevEndX = -100;
    int animPrevEndY = -100;
    int animPrevFromX = -100;
    int animPrevFromY = -100;

    static LevelRow[] activeSlots;
    LevelRow[] pendingSlots;

    /**
     * x, y pairs for the three active slots, 15 pixels apart.
     */
    int[]    slotPositions   = { 67, 30, 82, 30, 97, 30 };

    int panelOffset = 37;

    int[][] grid = null;

    int comboCount = 0;
    int bonusLevel = 0;
    boolean autoReturn = false;

    int hintScrollX = 176;

    // Positions and targets of the sliding lines on the result screen
    int titleTargetX;
    int titleX;
    int timeTargetX;
    int timeX;
    int bonusTargetX;
    int bonusX;
    int baseTargetX;
    int baseX;
    int prizeTargetX;
    int prizeX;
    int finalTargetX;
    int finalX;

    static final byte MENU_ITEMS = 14;

    int cursorX;
    int challengeStep = 0;
    boolean       canResume   = true;

    // ==================== Hàm render chính ====================

    void drawResultScreen(Graphics gc) {
        drawHud(gc);
        drawActiveSlots(gc);

        // Small plain system font for all text on the result screen.
        gc.setFont(Font.getFont(0, 0, 8));
        // Each step slides one line in from x = -50 at 3 pixels per frameCount, clamps it to its
        // target and resets frameCount so the next line also starts at -50. A line with target 8
        // arrives after 20 counts, since -50 + 60 = 10.
        switch (moveCount) {
            case 0:
                titleTargetX = 45;
                titleX = -50 + frameCount * 3;
                if (titleX >= titleTargetX) {
                    titleX = titleTargetX;
                    frameCount = 0;
                    timeX = -50 + frameCount;
                    // Mode 0 shows no time line, so it jumps straight to the bonus step and skips
                    // the time countdown.
                    if (gameMode == 0) {
                        moveCount = 3;
                        frameCount = 0;
                        bonusX = -50 + frameCount * 3;
                    } else {
                        moveCount++;
                    }
                }
                break;
            case 1:
                timeTargetX = 8;
                timeX = -50 + frameCount * 3;
                if (timeX >= timeTargetX) {
                    timeX = timeTargetX;
                    frameCount = 0;
                    moveCount++;
                }
                break;
            case 2:
                // Drains the remaining time one unit per call before the bonus line starts.
                timeLeft--;
                if (timeLeft <= 0) {
                    timeLeft = 0;
                    frameCount = 0;
                    moveCount++;
                    bonusX = -50 + frameCount * 3;
                }
                break;
            case 3:
                bonusTargetX = 8;
                bonusX = -50 + frameCount * 3;
                if (bonusX >= bonusTargetX) {
                    bonusX = bonusTargetX;
                    frameCount = 0;
                    moveCount++;
                    baseX = -50 + frameCount * 3;
                }
                break;
            case 4:
                baseTargetX = 8;
                baseX = -50 + frameCount * 3;
                if (baseX >= baseTargetX) {
                    baseX = baseTargetX;
                    frameCount = 0;
                    moveCount++;
                    prizeX = -50 + frameCount * 3;
                }
                break;
            case 5:
                prizeTargetX = 8;
                prizeX = -50 + frameCount * 3;
                if (prizeX >= prizeTargetX) {
                    prizeX = prizeTargetX;
                    frameCount = 0;
                    moveCount++;
                }
                break;
            case 6:
                // Steps 6 to 8 blink slots 2, 1 and 0 in turn. A filled slot toggles for 21 calls,
                // because the check reads blinkCount before the increment. It then adds 50 to
                // chainTimer and is emptied. An empty slot passes on at once.
                if (activeSlots[2] == null) {
                    frameCount = 0;
                    moveCount++;
                    break;
                }
                activeSlots[2].highlighted = !activeSlots[2].highlighted;
                if (blinkCount++ >= 20) {
                    chainTimer += 50;
                    activeSlots[2] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    moveCount++;
                }
                break;
            case 7:
                if (activeSlots[1] == null) {
                    frameCount = 0;
                    moveCount++;
                    break;
                }
                activeSlots[1].highlighted = !activeSlots[1].highlighted;
                if (blinkCount++ >= 20) {
                    chainTimer += 50;
                    activeSlots[1] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    moveCount++;
                }
                break;
            case 8:
                if (activeSlots[0] == null) {
                    frameCount = 0;
                    moveCount++;
                    finalX = -50 + frameCount * 3;
                    break;
                }
                activeSlots[0].highlighted = !activeSlots[0].highlighted;
                if (blinkCount++ >= 20) {
                    chainTimer += 50;
                    activeSlots[0] = null;
                    blinkCount = 0;
                    frameCount = 0;
                    moveCount++;
                    finalX = -50 + frameCount * 3;
                }
                break;
            case 9:
                finalTargetX = 8;
                finalX = -50 + frameCount * 3;
                if (finalX >= finalTargetX) {
                    finalX = finalTargetX;
                    frameCount = 0;
                    moveCount++;
                }
                break;
        }

        int labelOffset = 20;
        int extraIndent = 24;
        switch (gameMode) {
            case 0:
                String text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawOutlinedText(gc, text, titleX, 47);
                // A label appears when its line starts sliding, and its value only once the next
                // step has begun, so the value never shows before the line has stopped.
                if (moveCount >= 3) {
                    drawOutlinedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                }
                if (moveCount >= 4) {
                    // The gift is 50 per bonus level counting from zero, so bonusLevel 2 shows
                    // 150.
                    drawOutlinedText(gc, "" + (bonusLevel + 1) * 50 + "Điểm", bonusX + 102, 85);
                    drawOutlinedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                }
                if (moveCount >= 5) {
                    drawOutlinedText(gc, "" + score + "Điểm", baseX + 102, 105);
                    drawOutlinedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                }
                if (moveCount >= 9) {
                    drawOutlinedText(gc, "" + chainTimer + "Điểm", prizeX + 102, 125);
                    drawOutlinedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                }
                if (moveCount >= 10) {
                    drawOutlinedText(gc, "" + bonus + "Điểm", finalX + 102, 145);
                    // Bit 16 of frameCount flips every 16 counts, so the prompt is shown for 16
                    // counts and hidden for 16.
                    if ((frameCount & 16) == 0) {
                        drawOutlinedText(gc, "Nhấn phím bất kỳ", 33, 180);
                    }
                }
                break;
            case 1:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawOutlinedText(gc, text, titleX, 44);
                // With a new high score the block sits 15 pixels higher, leaving y 165 free for
                // the congratulation line.
                if (newHighScore && !firstLevel) {
                    if (moveCount >= 1) {
                        drawOutlinedText(gc, "Thời gian:", timeX + labelOffset, 65);
                    }
                    if (moveCount >= 3) {
                        drawOutlinedText(gc, "" + extraBonus + "Điểm", timeX + 102, 65);
                        drawOutlinedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                    }
                    if (moveCount >= 4) {
                        drawOutlinedText(gc, "" + (bonusLevel + 1) * 50 + "Điểm", bonusX + 102, 85);
                        drawOutlinedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                    }
                    if (moveCount >= 5) {
                        drawOutlinedText(gc, "" + score + "Điểm", baseX + 102, 105);
                        drawOutlinedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                    }
                    if (moveCount >= 9) {
                        drawOutlinedText(gc, "" + chainTimer + "Điểm", prizeX + 102, 125);
                        drawOutlinedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                    }
                    if (moveCount >= 10) {
                        drawOutlinedText(gc, "" + bonus + "Điểm", finalX + 102, 145);
                        if ((frameCount & 16) == 0) {
                            gc.setColor(0xFF, 0xFF, 0);
                            gc.drawString("Xin chúc mừng làm mới điểm số cao nhất", 36, 165, 20);
                        }
                        gc.setColor(0xFF, 0xFF, 0xFF);
                        // Continue is hidden only when levelIndex is 7 or more and challengeStep
                        // is 1. The right-hand label shows whenever challengeStep is not 0.
                        if (levelIndex < 7 || challengeStep != 1) {
                            gc.drawString("Tiếp tục", 3, 192, 20);
                        }
                        if (challengeStep != 0) {
                            gc.drawString("Chọn tắt", 150, 192, 20);
                        }
                    }
                } else {
                    if (moveCount >= 1) {
                        drawOutlinedText(gc, "Thời gian:", timeX + labelOffset, 80);
                    }
                    if (moveCount >= 3) {
                        drawOutlinedText(gc, "" + extraBonus + "Điểm", timeX + 102, 80);
                        drawOutlinedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 100);
                    }
                    if (moveCount >= 4) {
                        drawOutlinedText(gc, "" + (bonusLevel + 1) * 50 + "Điểm", bonusX + 102, 100);
                        drawOutlinedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 120);
                    }
                    if (moveCount >= 5) {
                        drawOutlinedText(gc, "" + score + "Điểm", baseX + 102, 120);
                        drawOutlinedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 140);
                    }
                    if (moveCount >= 9) {
                        drawOutlinedText(gc, "" + chainTimer + "Điểm", prizeX + 102, 140);
                        drawOutlinedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 160);
                    }
                    if (moveCount >= 10) {
                        drawOutlinedText(gc, "" + bonus + "Điểm", finalX + 102, 160);
                        gc.setColor(0xFF, 0xFF, 0xFF);
                        if (levelIndex < 7 || challengeStep != 1) {
                            gc.drawString("Tiếp tục", 3, 192, 20);
                        }
                        if (challengeStep != 0) {
                            gc.drawString("Chọn tắt", 150, 192, 20);
                        }
                    }
                }
                break;
            case 2:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawOutlinedText(gc, text, titleX, 47);
                if (moveCount >= 1) {
                    drawOutlinedText(gc, "Thời gian:", timeX + labelOffset, 80);
                }
                if (moveCount >= 3) {
                    drawOutlinedText(gc, "" + extraBonus + "Điểm", timeX + 102, 80);
                    drawOutlinedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 100);
                }
                if (moveCount >= 4) {
                    drawOutlinedText(gc, "" + (bonusLevel + 1) * 50 + "Điểm", bonusX + 102, 100);
                    drawOutlinedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 120);
                }
                if (moveCount >= 5) {
                    drawOutlinedText(gc, "" + score + "Điểm", baseX + 102, 120);
                    drawOutlinedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 140);
                }
                if (moveCount >= 9) {
                    drawOutlinedText(gc, "" + chainTimer + "Điểm", prizeX + 102, 140);
                    drawOutlinedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 160);
                }
                if (moveCount >= 10) {
                    drawOutlinedText(gc, "" + bonus + "Điểm", finalX + 102, 160);
                    if ((frameCount & 16) == 0) {
                        drawOutlinedText(gc, "Nhấn phím bất kỳ", 33, 180);
                    }
                }
                break;
            case 3:
                text = "Xin chúc mừng, bạn đã thành công vượt qua rào cản!";
                drawOutlinedText(gc, text, titleX, 44);
                if (moveCount >= 1) {
                    drawOutlinedText(gc, "Thời gian:", timeX + labelOffset, 65);
                }
                if (moveCount >= 3) {
                    drawOutlinedText(gc, "" + extraBonus + "Điểm", timeX + 102, 65);
                    drawOutlinedText(gc, "Tặng: ", bonusX + labelOffset + extraIndent, 85);
                }
                if (moveCount >= 4) {
                    drawOutlinedText(gc, "" + (bonusLevel + 1) * 50 + "Điểm", bonusX + 102, 85);
                    drawOutlinedText(gc, "Điểm cơ bản:", baseX + labelOffset + extraIndent, 105);
                }
                if (moveCount >= 5) {
                    drawOutlinedText(gc, "" + score + "Điểm", baseX + 102, 105);
                    drawOutlinedText(gc, "giải thưởng:", prizeX + labelOffset + extraIndent, 125);
                }
                if (moveCount >= 9) {
                    drawOutlinedText(gc, "" + chainTimer + "Điểm", prizeX + 102, 125);
                    drawOutlinedText(gc, "Final Hệ số:", finalX + labelOffset + extraIndent, 145);
                }
                if (moveCount >= 10) {
                    drawOutlinedText(gc, "" + bonus + "Điểm", finalX + 102, 145);
                    drawOutlinedText(gc, "đổi thời gian:", finalX + labelOffset + extraIndent, 165);
                    // Adds the final bonus to timeLeft at 100 points per second, limited to
                    // costCap. For example, timeLeft 5 with bonus 2350 gives 28.
                    int time = timeLeft + bonus / 100;
                    int cappedTime = time > costCap ? costCap : time;
                    drawOutlinedText(gc, "" + cappedTime + "Giây", finalX + 102, 165);
                    if ((frameCount & 16) == 0) {
                        drawOutlinedText(gc, "Nhấn phím bất kỳ", 33, 190);
                    }
                }
        }
    }

    /**
     * Draws a black copy one pixel down and right first, so the white text drawn over it gets a
     * shadow. Anchor 20 is TOP | LEFT. Leaves the colour set to white.
     */
    void drawOutlinedText(Graphics gc, String text, int x, int y) {
        gc.setColor(0);
        gc.drawString(text, x + 1, y + 1, 20);
        gc.setColor(0xFF, 0xFF, 0xFF);
        gc.drawString(text, x, y, 20);
    }

    void drawLogoScreen(Graphics gc) {
        gc.setColor(0);
        // The screen is taken as 176 by 208. The logo is centred and then raised 14 pixels.
        gc.fillRect(0, 0, 176, 208);
        gc.setColor(0xFF, 0xFF, 0xFF);
        gc.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2 - 14, 0);
        drawScrollingHint(gc);
    }

    // Scrolls the hint from right to left and restarts once it has fully left the screen
    void drawScrollingHint(Graphics gc) {
        // Moves one pixel left per call and wraps to x 176 exactly when x equals minus the text
        // width, which is when the last pixel has left the screen. The test is an equality, so it
        // relies on stepping by exactly one.
        hintScrollX = (-Font.getDefaultFont().stringWidth("Nhấn 5 để tiếp tục") == hintScrollX ? 176 : hintScrollX - 1);
        drawShadowedText(gc, "Nhấn 5 để tiếp tục", 0xFFFFFF, 0xAAAFF0, hintScrollX, 188, 20, Font.getDefaultFont());
    }

    /**
     * Call order sets the layering. The message and explosion go under the board, and the dragged
     * pieces are drawn last so they stay on top.
     */
    void paintGame(Graphics gc) {
        drawHud(gc);
        drawFadingMessage(gc, "" + pendingTime, animStartX, animStartY);
        drawExplosion(gc, animEndX, animEndY, animFromX, animFromY);
        drawBoard(gc);
        drawActiveSlots(gc);
        drawEffects(gc);
        drawDraggedPieces(gc);
    }

    private void drawDraggedPieces(Graphics gc) {
        // A drawEffect result of 0 ends the effect for that piece: it is deselected and its
        // reference cleared so it is not drawn again.
        if (hoverPiece instanceof PurpleJewelry) {
            int result = ((PurpleJewelry) hoverPiece).drawEffect(gc, animPrevEndX, animPrevEndY);
            if (result == 0) {
                hoverPiece.selected = false;
                hoverPiece = null;
            }
        }
        if (incomingPiece instanceof PurpleJewelry) {
            int result = ((PurpleJewelry) incomingPiece).drawEffect(gc, animPrevFromX, animPrevFromY);
            if (result == 0) {
                incomingPiece.selected = false;
                incomingPiece = null;
            }
        }
    }

    /**
     * Moves the pending entries into the free active slots. Only counts are used to find where to
     * write, so the non-null entries of both arrays are expected to sit packed at the front. When
     * both together exceed the slot count, the oldest active entries are dropped from index 0
     * first.
     */
    void refillSlots() {
        int aCount = 0;
        for (int slot = 0; slot < activeSlots.length; slot++) {
            if (activeSlots[slot] != null) {
                aCount++;
            }
        }

        int bCount = 0;
        for (int slot = 0; slot < pendingSlots.length; slot++) {
            if (pendingSlots[slot] != null) {
                bCount++;
            }
        }

        int gap = activeSlots.length - aCount - bCount;

        // With three slots, two active and two pending, gap is -1. One left shift turns [a0, a1,
        // null] into [a1, null, null], and the pending pair then lands at indices 1 and 2.
        if (gap < 0) {
            for (int i = 0; i < Math.abs(gap); i++) {
                for (int j = 0; j < activeSlots.length; j++) {
                    if (j != activeSlots.length - 1) {
                        activeSlots[j] = activeSlots[j + 1];
                    } else {
                        activeSlots[j] = null;
                    }
                }
            }
            for (int i = 0; i < bCount; i++) {
                activeSlots[aCount + gap + i] = pendingSlots[i];
            }
        } else {
            for (int i = 0; i < bCount; i++) {
                activeSlots[aCount + i] = pendingSlots[i];
            }
        }

        // Both dragged pieces are cleared from the board and their references dropped, so the next
        // move starts with no selection.
        if (incomingPiece != null) {
            board.clearMatching(incomingPiece);
        }
        if (hoverPiece != null) {
            board.clearMatching(hoverPiece);
        }
        incomingPiece = null;
        hoverPiece = null;
    }

    /**
     * slotPositions holds one x, y pair per slot, so activeSlots can have at most three entries.
     * imageIndex is 1-based into a strip of 12-pixel sprites, so index 3 reads from x 24. Each
     * filled slot is marked highlighted on every draw.
     */
    void drawActiveSlots(Graphics gc) {
        for (int i = 0; i < activeSlots.length; i++) {
            if (activeSlots[i] != null) {
                activeSlots[i].highlighted = true;
                gc.drawRegion(jewelImage, (activeSlots[i].imageIndex - 1) * 12, 0, 12, 12, 0, slotPositions[i * 2], slotPositions[i * 2 + 1], 20);
            }
        }
    }

    /**
     * Only selected pieces are drawn. row picks the horizontal position and col the vertical one.
     * The 3-pixel inset centres a 12-pixel sprite in an 18-pixel cell.
     */
    void drawBoard(Graphics gc) {
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                if (board.cells[row][col].piece != null && board.cells[row][col].piece.selected) {
                    gc.drawRegion(jewelImage, (board.cells[row][col].piece.spriteIndex - 1) * 12, 0, 12, 12, 0, row * cellWidth + originX + 3, col * cellHeight + originY + 3, 0);
                }
            }
        }
    }

    /**
     * Plays frames 1 to 10 of the 32-pixel border strip at both points, one frame per call since
     * speed is 1. Nothing here resets moveFrames, so once it reaches 11 every later call returns
     * early.
     */
    void drawExplosion(Graphics gc, int x1, int y1, int x2, int y2) {
        autoReturn = false;
        int speed = 1;
        if (moveFrames++ % speed == 0) {
            if (moveFrames / speed >= 11) {
                // autoReturn is cleared at the start of every call, so it is true only after a
                // call that found the animation over. The screen moves to state 6 only if
                // countPositive() returns 0.
                autoReturn = true;
                if (board.countPositive() == 0) {
                    screenState = 6;
                }
                return;
            }
            gc.drawRegion(borderImage, (moveFrames / speed) * 32, 0, 32, 32, 0, x1 - 6, y1 - 6, 20);
            gc.drawRegion(borderImage, (moveFrames / speed) * 32, 0, 32, 32, 0, x2 - 6, y2 - 6, 20);
        }
    }

    /**
     * The text rises one pixel per call for 60 calls, alternating red and yellow, and is then no
     * longer drawn. The bold large font is still set after that.
     */
    void drawFadingMessage(Graphics gc, String text, int startX, int startY) {
        gc.setFont(Font.getFont(0, 1, 16));
        if (++animTimer > 60) {
            return;
        }
        if ((animTimer & 1) == 0) {
            gc.setColor(0xFF0000);
        } else {
            gc.setColor(0xF0F000);
        }
        gc.drawString(text, startX, startY - animTimer, 20);
    }
}

package task_4;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    static final Font labelFont2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int gameMode = 0;
    static int screenState = -1;
    static final byte MODE_SHOP = 7;
    static final byte MODE_FIT = 9;
    static final byte MODE_SAVE = 11;
    int cursorCol;
    int cursorRow;
    static Piece incomingPiece = null;
    int boardCols = 10;
    int boardRows = 10;
    int bestScore = 0;
    int score;
    int pendingTime;
    int comboCount = 0;
    boolean canAdvance = false;
    Board board;
    int animEndX = -100;
    int animEndY = -100;
    int fadeOffset = 37;
    int[][] grid = null;
    int fadeLevel = 0;
    int colCount = 0;
    int difficulty = 1;
    byte highlightIndex = 1;
    int bestScore2 = 0;
    int charCode = 0;
    int bonusBase = 0;
    int anim = 0;
    int bonusSlot = 0;
    int fadeStep = 0;
    int bottomOffset = 55;
    static final int SCREEN_H = 208;
    static int gameState;
    static final byte LIST_ROWS = 11;
    static final byte MODE_LIST = 29;
    static final byte LEVEL_COUNT = 11;
    int animTick;
    int aiChoice = 0;
    int coinGain;
    int challengeStep = 0;
    int aiTimer;
    long startTime;
    Image[] images = null;
    boolean canResume = true;
    byte[] delayTable = new byte[]{-20, -15, -10};
    byte[] unlockFlags = null;
    byte[] purchased = null;
    String[] rmsKeys = {"rmsMode11", "rmsMode22", "rmsMode33", "rmsMode44"};
    static Image backgroundImage = null;
    static Image bottomImage = null;
    int[] limits = new int[]{8000, 9999};
    int[] prices = new int[]{3000, 3000, 3000};
    int introTicks = 0;
    Vector entries = new Vector<>();
    int counter = 0;
    boolean accepting = true;
    int frameCount = 0;
    boolean active = true;

    void returnToMenu() {
        // The steps run in order inside one try. If one throws, the remaining steps are skipped
        // and the exception is only printed.
        try {
            endGame();
            loadMenuMusic();
            resetState();
            setScreen(6);
        } catch (Exception gameException) {
            System.out.println("returnToMenuCanvas error ex = " + gameException);
        }
    }

    void revealAll() {
        // Skips the outer ring of cells, so on a 10x10 board only rows and columns 1..8 change.
        for (int i = 1; i < boardRows - 1; i++) {
            for (int j = 1; j < boardCols - 1; j++) {
                board.cells[i][j].visible = true;
            }
        }
    }

    /**
     * Clears every cell, then shows the 3x3 block centred on (cursorCol-1, cursorRow-1). cursorCol
     * picks the first array index, which the other loops bound by boardRows. Indexes go as low as
     * cursorCol-2 and cursorRow-2, so either cursor value below 2 would index -1 and throw.
     */
    void revealAround() {
        clearReveal();
        int i = cursorCol - 1;
        int j = cursorRow - 1;
        for (int y = i - 1; y <= i + 1; y++) {
            for (int x = j - 1; x <= j + 1; x++) {
                board.cells[y][x].visible = true;
            }
        }
    }

    void clearReveal() {
        for (int i = 1; i < boardRows - 1; i++) {
            for (int j = 1; j < boardCols - 1; j++) {
                board.cells[i][j].visible = false;
            }
        }
    }

    /**
     * Leaving the display mid-game moves state 1 to 3 and state 9 to 11. Only the 9-to-11 change
     * also stops music, while outside state 28 music always stops.
     */
    public void hideNotify() {
        if (gameState == 28) {
            if (screenState == 1) {
                screenState = 3;
            } else if (screenState == 9) {
                screenState = 11;
                stopMusic();
            }
        } else {
            stopMusic();
        }
    }

    /**
     * On return only state 11 goes back to 9; state 3 stays where hideNotify left it. Music
     * restarts only while canResume is set.
     */
    public void showNotify() {
        if (gameState == 28) {
            if (screenState == 11) {
                screenState = 9;

                if (canResume) {
                    playMusic();
                }
            }
        } else if (canResume) {
            playMusic();
        }
    }

    public void paint(Graphics g) {
        if (gameState == 28) {
            drawScreen(g);
        } else {
            switch (gameState) {
                case 0:
                    drawInitLoading(g);
                    break;
                case 1:
                    // Requests another frame from inside paint, so this black screen keeps
                    // repainting.
                    repaint();
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, SCREEN_H);
                    break;
                case 2:
                    // Because of the post-increment, the switch to state 1 happens on the eleventh
                    // paint in state 2.
                    if (introTicks++ == 10) {
                        gameState = 1;
                        introTicks = 0;
                    }
                    break;
                case 3:
                    drawLogo(g);
                    break;
                case 4:
                    drawIntro(g);
                    break;
                case 5:
                    drawTitleScreen(g);
                    break;
                case 6:
                    drawListMenu(g);
                    break;
                case 7:
                    drawBlackScreen(g);
                    break;
                case 8:
                    drawTransition(g);
                    break;
                case 11:
                    drawPauseMenu(g);
                    break;
                case 12:
                    drawSoundToggle(g);
                    break;
                case 13:
                    drawSoundMenu(g);
                    break;
                case 14:
                    drawSaveSlots(g);
                    break;
                case 15:
                    drawSelectMenu(g);
                    break;
                case 16:
                    drawFlash(g);
                    break;
                case 17:
                    drawMainMenu(g);
                    break;
                case 18:
                    drawLoading(g);
                    break;
                case 19:
                    drawSplash(g);
                    break;
                case 20:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, SCREEN_H);
                    break;
                case 29:
                    drawBoard2(g);
                    break;
                case 30:
                    drawShopPanel(g);
                    break;
                case 31:
                    drawStartMenu(g);
                    break;
                default:
                    break;
            }

            // Runs after every paint outside state 28; state 28 goes through drawScreen without
            // it.
            updateFrame();
        }
    }

    void drawShopPanel(Graphics aGraphics) {
        // Despite its name, this value is added to every x coordinate, shifting the panel 20
        // pixels right.
        int lYOffset = 20;
        aGraphics.setColor(0, 0, 0);
        aGraphics.fillRect(0, 0, 176, SCREEN_H);

        for (int i = 0; i < 4; i++) {
            aGraphics.drawRegion(images[2], i * 22, 0, 22, 22, Sprite.TRANS_NONE, 30 + lYOffset, 30 + i * 30, Graphics.TOP | Graphics.LEFT);
            // The cursor frame is drawn 1 pixel left of and 5 pixels above the selected slot.
            if (i == aiChoice) {
                aGraphics.drawImage(images[3], 29 + lYOffset, 25 + i * 30, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Wraps at 640 so that animTick/40 gives frames 0..15, one step every 40 paints. The
        // source x is frame*16; for example, animTick 85 gives frame 2 at x 32. Each strip must
        // therefore be at least 256 pixels wide.
        animTick = ++animTick % 640;
        aGraphics.drawRegion(images[5], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 31, Graphics.TOP | Graphics.LEFT);

        // Locked styles show a still frame and their price, unlocked ones animate
        if (purchased[1] == 0) {
            aGraphics.drawRegion(images[6], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 61, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + lYOffset, 65, 8, 8, prices[0], 1);
        } else {
            aGraphics.drawRegion(images[6], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 61, Graphics.TOP | Graphics.LEFT);
        }

        if (purchased[2] == 0) {
            aGraphics.drawRegion(images[7], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 91, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + lYOffset, 95, 8, 8, prices[1], 1);
        } else {
            aGraphics.drawRegion(images[7], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 91, Graphics.TOP | Graphics.LEFT);
        }

        if (purchased[3] == 0) {
            aGraphics.drawRegion(images[8], 0, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 121, Graphics.TOP | Graphics.LEFT);
            Utils.drawNumber(aGraphics, images[9], 90 + lYOffset, 125, 8, 8, prices[2], 1);
        } else {
            aGraphics.drawRegion(images[8], animTick / 40 * 16, 0, 16, 16, Sprite.TRANS_NONE, 35 + lYOffset, 121, Graphics.TOP | Graphics.LEFT);
        }

        boolean lLocked = false;
        // purchased[0] is checked here even though no row draws it, so any zero entry shows the
        // notice.
        for (int i = 0; i < purchased.length; i++) {
            if (purchased[i] == 0) {
                lLocked = true;
                break;
            }
        }
        if (lLocked) {
            aGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            aGraphics.setColor(0xffffff);
            aGraphics.drawString("Không hoạt động theo phong cách không có sẵn, có thể được phép thuật", 15, 168, 20);
            aGraphics.drawString("Muốn mua tại các cửa hàng!", 15, 188, 20);
        }
    }

    void drawScreen(Graphics g) {
        switch (screenState) {
            case 0:
                drawEndMenu(g);
                break;
            case 1:
            case 6:
                paintGame(g);
                break;
            case 2:
                drawResultScreen(g);
                break;
            case 3:
                drawLogoScreen(g);
                break;
            case 4:
                drawFallback(g);
                break;
            case 5:
                drawUnlocked(g);
                break;
            case 7:
                drawSubMenu(g);
                break;
            case 9:
                paintGame(g);
                g.drawImage(backgroundImage, 0, fadeStep, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bottomImage, 0, bottomOffset, Graphics.TOP | Graphics.LEFT);

                if (fadeStep > 0) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, fadeStep);
                }

                if (bottomOffset < 38) {
                    g.setColor(0, 0, 0);
                    // The fill height is SCREEN_H starting below the bottom image, which runs past
                    // the screen edge; drawing is clipped there.
                    g.fillRect(0, bottomOffset + 170, 176, SCREEN_H);
                }

                int[] lColors = new int[]{72, 73, 72, 101, 101, 101, 169, 169, 169, 255, 255, 255, 169, 169, 169, 101, 101, 101, 72, 73, 72};
                // Step the pulsing hint colour every few frames
                if (bonusBase++ > 2) {
                    bonusBase = 0;
                    anim = (anim >= 6) ? 0 : (anim + 1);
                }
                g.setColor(lColors[anim * 3], lColors[anim * 3 + 1], lColors[anim * 3 + 2]);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Bấm * để kết thúc", 115, 190, 20);
                break;
            case 11:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);
                break;
            case 12:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);
                // The state change runs from inside paint, after this frame has been cleared to
                // black.
                returnToMenu();
                break;
            case 13:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);
                showNameInput();
                break;
            default:
                break;
        }
    }

    void drawSubMenu(Graphics g) {
        switch (gameMode) {
            case 0:
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);

                int[] colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
                // Blink the selected entry
                if ((bestScore2 & 0x14) == 0) {
                    colors[highlightIndex] = 0xffffff;
                }

                // Wraps after 2001, so the counter never grows without bound.
                bestScore2 = (bestScore2 > 2000) ? 0 : bestScore2 + 1;

                g.setColor(255, 255, 255);
                drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 130, 20, labelFont2);
                drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 160, 20, labelFont2);
                g.setColor(255, 255, 255);

                // The gold lines appear only when score is at least 10, and they push the shop
                // hint up 20 pixels to make room.
                if (score / 10 > 0) {
                    g.drawString("Gold Award:" + (score / 10), 53, 81, 20);
                    g.drawString("Hiện có vàng:" + bestScore, 53, 101, 20);
                    if (canAdvance) {
                        g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 31, 20);
                        g.drawString("Mua nhiều phong cách và các mẫu", 30, 51, 20);
                    }
                } else if (canAdvance) {
                    g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 51, 20);
                    g.drawString("Mua nhiều phong cách và các mẫu", 30, 71, 20);
                }

                g.setColor(255, 255, 255);
                g.drawString("Ok", 3, 192, 20);
                g.drawString("Huỷ", 150, 192, 20);
                break;

            case 1:
                if (challengeStep == 0) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, SCREEN_H);

                    colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
                    if ((bestScore2 & 0x14) == 0) {
                        colors[highlightIndex] = 0xffffff;
                    }

                    bestScore2 = (bestScore2 > 2000) ? 0 : bestScore2 + 1;

                    g.setColor(255, 255, 255);
                    drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 130, 20, labelFont2);
                    drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 160, 20, labelFont2);
                    g.setColor(255, 255, 255);

                    if (canAdvance) {
                        g.drawString("Bạn có thể đi đến một cửa hàng ưa thích", 30, 31, 20);
                        g.drawString("Mua nhiều phong cách và các mẫu", 30, 51, 20);
                    }

                    g.setColor(255, 255, 255);
                    g.drawString("Ok", 3, 192, 20);
                    g.drawString("Huỷ", 150, 192, 20);
                } else if (challengeStep == 1) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, SCREEN_H);
                    g.setColor(255, 255, 255);

                    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(f);

                    // Centres the prompt on the 176-pixel width using the current font's measured
                    // string width.
                    g.drawString("trở về menu chính?", (176 - f.stringWidth("trở về menu chính?")) / 2, 80, 20);
                    g.drawString("Có", 3, 193, 20);
                    g.drawString("Không", 161, 193, 20);
                }
                break;

            case 2:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);
                g.setColor(255, 255, 255);

                Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(f);

                g.drawString("trở về menu chính?", (176 - f.stringWidth("trở về menu chính?")) / 2, 80, 20);
                g.drawString("Có", 3, 193, 20);
                g.drawString("Không", 161, 193, 20);
                break;

            case 3:
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, SCREEN_H);
                colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};

                if ((bestScore2 & 0x14) == 0) {
                    colors[highlightIndex] = 0xffffff;
                }

                bestScore2 = (bestScore2 > 2000) ? 0 : bestScore2 + 1;

                g.setColor(255, 255, 255);
                drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 80, 20, labelFont2);
                drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 120, 20, labelFont2);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Ok", 3, 192, 20);
                g.drawString("Huỷ", 150, 192, 20);
                break;

            default:
                break;
        }
    }

    boolean canAfford(int cost) {
        // Reset on every call; nothing in this method sets it back to true.
        canAdvance = false;

        byte[] modes = getModeAble();
        byte[] styles = getStyleAble();

        // Everything is already unlocked
        if (modes[2] == 1 && modes[3] == 1 && styles[1] == 1 && styles[2] == 1 && styles[3] == 1) {
            return false;
        }

        // A cost can only pass when mode 4 is unlocked. The smallest threshold is 3000, so any
        // cost from 3000 up returns true; for example, 3500 fails 8000 and 9999 but passes
        // prices[0].
        if (modes[4] == 1) {
            for (int i = 0; i < limits.length; i++) {
                if (cost >= limits[i]) {
                    return true;
                }
            }

            for (int i = 0; i < prices.length; i++) {
                if (cost >= prices[i]) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    void drawUnlocked(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, SCREEN_H);

        int[] colors = new int[]{0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000, 0xaa0000};
        // Uses the same blink as the other menus, but the counter advances inside the test and is
        // never wrapped here. difficulty must be within 0..4.
        if ((bestScore2++ & 0x14) == 0) {
            colors[difficulty] = 0xffffff;
        }

        g.setColor(255, 255, 255);
        g.drawString("Xin chúc mừng, bạn mở ra!", 48, 40, 20);
        drawOutlinedText(g, "Lưu điểm", 0xffffff, colors[1], 62, 110, 20, labelFont2);
        drawOutlinedText(g, "Quay lại menu", 0xffffff, colors[2], 62, 130, 20, labelFont2);
    }

    void drawFallback(Graphics g) {
        drawJewelAnimation(g);
    }
}

package task_4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Single canvas that draws every screen of the game on a 176x208 area. Anchor 20 is TOP|LEFT and
 * 17 is TOP|HCENTER. Font.getFont(64, 0, 8) is proportional, plain, small.
 */
public class GameCanvas
extends Canvas
implements Runnable,
CommandListener {
    static final byte SLOT_COUNT = 7;
    static final byte ARROW_SIZE = 9;
    static final byte MODE_SAVE = 11;
    static Jewelry activeJewelry = null;
    int bestScore = 0;
    int coinGain;
    byte[] boardFlags;
    int[] boardValues;
    int fadeOffset = 37;
    int comboCount = 0;
    int charCode = 0;
    static final Font titleFont = Font.getFont(64, 0, 8);
    static int gameState = 0;
    static final byte LEVEL_COUNT = 11;
    static final byte TEXT_HEIGHT = 14;
    static final byte LIST_ITEM_HEIGHT = 29;
    static final byte FONT_HEIGHT = 11;
    int animTick;
    int menuIdx;
    int highlightRow;
    int firstRow;
    int lastRow;
    int menuSelection = 1;
    int cursorX = 0;
    int choice2 = 0;
    int boardCursor = 0;
    int challengeStep = 0;
    int choice3 = 0;
    int cursorY;
    long startTime2 = 0;
    Image[] images = null;
    RecordStore recordStore = null;
    ScoreEntry[] saveSlots;
    int delayIndex = 0;
    int offsetY = 0;
    byte[] unlockFlags = null;
    byte[] purchased = null;
    int[] limits = new int[]{8000, 9999};
    int[] prices = new int[]{3000, 3000, 3000};
    int blinkFrame = 0;
    boolean blinkDir = false;
    int blinkCounter = 0;
    String[] menuLabels = new String[]{"T\u1eaft nh\u1ea1c", "Ch\u1ecdn ch\u1ee7 \u0111\u1ec1", "Tr\u1edf l\u1ea1i"};
    Font labelFont = Font.getFont(0, 0, 8);
    int effectTimer = 0;
    Vector effects = new Vector();
    int counter = 0;
    boolean accepting = true;

    /**
     * Drives the menu panel's vertical position through phases keyed by animTick. At 0 it slides
     * in until offsetY reaches 0. At 1 to 12 it plays the bounce table. At 13 to 199 it idles. At
     * 300 to 320 it counts down a short pause. At 500 to 600 it slides out. Values from 200 to 299
     * and from 321 to 499 are left unchanged.
     */
    void stepTransition() {
        // Bounce offsets played once the slide-in has reached its rest position.
        int[] offsets = new int[]{0, -16, -16, -8, -8, -4, -4, 0, 0, -4, -4, 0, 0};
        if (this.animTick == 0) {
            this.offsetY += 4;
            if (this.offsetY >= 0) {
                this.offsetY = 0;
                this.animTick = 1;
            }
        } else if (this.animTick > 0 && this.animTick < offsets.length) {
            this.offsetY = offsets[this.animTick++];
        } else if (this.animTick >= offsets.length && this.animTick < 200) {
            // Loops the idle counter from 199 back to 13 rather than to 1, so the bounce never
            // replays on its own.
            this.animTick = ++this.animTick >= 200 ? offsets.length : this.animTick;
        } else if (this.animTick >= 300 && this.animTick <= 320) {
            // Passing 320 jumps straight to 500, the slide-out phase.
            this.animTick = ++this.animTick > 320 ? 500 : this.animTick;
        } else if (this.animTick >= 500 && this.animTick <= 600) {
            // Keeps animTick between 500 and 599 while offsetY falls 4 px per tick. From rest this
            // takes 63 ticks to pass -250 (63 * 4 = 252).
            this.animTick = ++this.animTick >= 600 ? 500 : this.animTick;
            this.offsetY -= 4;
            if (this.offsetY <= -250) {
                GameCanvas.gameState = 12;
                this.choice2 = 1;
            }
        }
    }

    /**
     * Rebuilds saveSlots from every record in the named store, creating the store if it is absent.
     * An empty store leaves saveSlots null, which drawSaveSlots treats as no entries.
     */
    void loadRecordStore(String name) {
        try {
            this.recordStore = RecordStore.openRecordStore(name, true);
            int n = this.recordStore.getNumRecords();
            if (n == 0) {
                this.saveSlots = null;
            } else {
                this.saveSlots = null;
                this.saveSlots = new ScoreEntry[n];
                // Each record holds a name followed by two ints.
                for (int j = 1; j <= n; ++j) {
                    byte[] byteReader = this.recordStore.getRecord(j);
                    ByteArrayInputStream bais = new ByteArrayInputStream(byteReader);
                    DataInputStream in = new DataInputStream(bais);
                    String name1 = in.readUTF();
                    int yourLevel = in.readInt();
                    int score = in.readInt();
                    this.saveSlots[j - 1] = new ScoreEntry(name1, yourLevel, score);
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("RecordStore open error ! ").append(e).toString());
        }
    }

    void drawSplash(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 20);
        // Post-increment means the switch happens on the 102nd frame. Dropping images[0] first
        // lets the splash bitmap be collected before the next screen loads.
        if (this.animTick++ > 100) {
            this.images[0] = null;
            this.playMusic();
            this.setScreen(5);
        }
    }

    void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        g.setFont(this.labelFont);
        g.drawString("\u0110ang t\u1ea3i", 70, 100, 20);
        g.setColor(85, 85, 85);
        g.fillRect(0, 190, 176, 1);
        g.setColor(255, 255, 255);
        g.fillRect(0, 190, 1, 1);
    }

    void drawMainMenu(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        g.drawImage(this.images[0], 0, 0, 20);
        g.drawImage(this.images[1], (176 - this.images[1].getWidth()) / 2, (208 - this.images[1].getHeight()) / 2, 20);
        g.drawImage(this.images[10], 61, 67, 20);
        g.drawImage(this.images[10], 61, 98, 20);
        g.drawImage(this.images[10], 60, 129, 20);
        g.drawImage(this.images[10], 61, 160, 20);
        g.setColor(255, 255, 255);
        int[] labelXY = new int[]{65, 70, 65, 115, 60, 160};
        for (int i = 0; i < 3; ++i) {
            g.setColor(255, 255, 255);
            // menuSelection is 1-based. The chosen label turns green while bit 3 of animTick is
            // clear, so it alternates every 8 ticks.
            if (i + 1 == this.menuSelection && (this.animTick & 8) == 0) {
                g.setColor(0, 255, 0);
            }
            g.drawString(this.menuLabels[i], labelXY[i * 2], labelXY[i * 2 + 1], 20);
        }
    }

    void drawSelectMenu(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        String[] btnLabels = new String[]{"K\u00edch ho\u1ea1t ch\u1ebf \u0111\u1ed9 m\u1edbi", "K\u00edch ho\u1ea1t ch\u1ee7 \u0111\u1ec1 m\u1edbi", "Tho\u00e1t kh\u1ecfi "};
        String[] values = new String[2];
        String[] statsDraw = this.getStatTexts();
        g.drawImage(this.images[1], 0, 0, 20);
        g.drawImage(this.images[3], (176 - this.images[3].getWidth()) / 2, 0, 20);
        Utils.drawNumber(g, this.images[4], 84, 3, 8, 8, this.bestScore, 1);
        // Clips the 10 tiled strips to a 32 px window, so only part of the tiled row shows.
        g.setClip((176 - this.images[3].getWidth()) / 2 + 61, 13, 32, 8);
        for (int i = 0; i < 10; ++i) {
            g.drawImage(this.images[7], (176 - this.images[3].getWidth()) / 2 + 61 + i * 7, 17, 20);
        }
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.images[0], -1, 56, 20);
        for (int i = 0; i < 3; ++i) {
            if (i != 2) {
                g.drawImage(this.images[2], 90, 40 + i * 52, 20);
            } else {
                // The third button is clipped to 86x24 so only its upper part of the shared image
                // shows.
                g.setClip(90, 40 + i * 52, 86, 24);
                g.drawImage(this.images[2], 90, 40 + i * 52, 20);
                g.setClip(0, 0, 176, 208);
            }
            g.setColor(0);
            // cursorY is 1-based, matching the arrow position cursorY * 52 - 7 below. Row 1 puts
            // the arrow at y 45, 5 px under the first button top at 40.
            if (i + 1 == this.cursorY) {
                if (this.blinkCounter > 0 && (this.blinkCounter & 0x20) != 0) {
                    g.drawString(btnLabels[i], 98, 47 + i * 52, 20);
                } else {
                    g.drawString(btnLabels[i], 98, 47 + i * 52, 20);
                }
            }
            g.setColor(215, 215, 215);
            g.drawString(btnLabels[i], 97, 46 + i * 52, 20);
            // getStatTexts returns two values, so the third row never gets a number.
            if (i < statsDraw.length) {
                this.drawText(g, this.images[6], statsDraw[i], 146, 66 + i * 52);
            }
        }
        g.drawRegion(this.images[5], this.animTick % 5 * 15, 0, 15, 13, 0, 62, this.cursorY * 52 - 7, 20);
    }

    /**
     * Returns two digit strings. The first is the next unlock threshold: limits[0] until flag 2 is
     * set, then limits[1] until flag 3 is set, then "0". The second is the price of the first
     * unbought item among 1 to 3, or "0" once all are bought. Both arrays need at least 4 entries.
     */
    String[] getStatTexts() {
        int a = 0;
        if (this.unlockFlags[2] == 0) {
            a = this.limits[0];
        } else if (this.unlockFlags[3] == 0) {
            a = this.limits[1];
        }
        int b = 0;
        if (this.purchased[1] == 0) {
            b = this.prices[0];
        } else if (this.purchased[2] == 0) {
            b = this.prices[1];
        } else if (this.purchased[3] == 0) {
            b = this.prices[2];
        }
        return new String[]{new StringBuffer().append("").append(a).toString(), new StringBuffer().append("").append(b).toString()};
    }

    // Draws a string of digits with 5x7 glyphs taken from the sprite strip.
    void drawText(Graphics g, Image img, String str, int x, int y) {
        int l = str.length();
        // Glyph x offsets in the strip indexed by digit value. '0' sits at 52, and '1' to '9' at 0
        // to 40. "12" therefore draws from x 0, then from x 5, 6 px further right. Any non-digit
        // character throws NumberFormatException.
        int[] suchado = new int[]{52, 0, 5, 10, 15, 20, 25, 30, 35, 40};
        for (int i = 0; i < l; ++i) {
            g.drawRegion(img, suchado[Integer.parseInt(new StringBuffer().append("").append(str.charAt(i)).toString())], 0, 5, 7, 0, x, y, 20);
            x += 6;
        }
    }

    void drawInitLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        g.drawString("\u0110ang t\u1ea3i...", 93, 171, 17);
        // Switches state from inside the paint, so this screen shows for a single frame.
        GameCanvas.gameState = 1;
    }

    void drawLogo(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 20);
        if (this.animTick++ > 100) {
            this.images[0] = null;
            this.playMusic();
            this.setScreen(5);
        }
    }

    void drawIntro(Graphics g) {
        g.drawImage(this.images[0], 0, 0, 20);
        if (this.animTick++ > 100) {
            this.images[0] = null;
            this.playMusic();
            this.setScreen(5);
        }
    }

    void drawBlackScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        this.drawBackground(g);
    }

    /**
     * Queued effects take priority over the standing AnimatedJewelry. A single effect shows for
     * 150 ticks, after which the queue is cleared and the timer reset for the next batch.
     */
    void drawEffects(Graphics g) {
        if (!this.effects.isEmpty()) {
            switch (this.effects.size()) {
                case 0: {
                    this.effectTimer = 0;
                    break;
                }
                case 1: {
                    if (this.effectTimer++ < 150) {
                        ((Jewelry)this.effects.elementAt(0)).draw(g);
                        break;
                    }
                    this.effects.removeAllElements();
                    this.effectTimer = 0;
                    break;
                }
                // Two effects are shown one after the other, sharing one timer.
                case 2: {
                    if (this.effectTimer++ < 150) {
                        ((Jewelry)this.effects.elementAt(0)).draw(g);
                        break;
                    }
                    if (this.effectTimer++ < 300) {
                        ((Jewelry)this.effects.elementAt(1)).draw(g);
                        break;
                    }
                    this.effects.removeAllElements();
                    this.effectTimer = 0;
                }
            }
        } else if (AnimatedJewelry.instance != null) {
            AnimatedJewelry.instance.drawCurrent(g);
        }
    }

    void drawSaveSlots(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        String[] tabNames = new String[]{"k.tra", "t.\u0111\u1ed9", "T.gian", "M.ph\u00ed"};
        for (int i = 0; i < 4; ++i) {
            g.drawImage(this.images[0], i * 32 + 5 + 2, 9, 20);
            if (i == this.menuIdx) {
                g.drawImage(this.images[3], i * 32 + 5 + 2, 9, 20);
            }
            g.drawString(tabNames[i], i * 32 + 9 + 2, 12, 20);
        }
        g.drawImage(this.images[1], 10, 25, 20);
        g.setColor(255, 255, 255);
        for (int i = 0; i < 7; ++i) {
            g.drawRegion(this.images[2], i * 5, 0, 5, 7, 0, 10, 45 + i * 23, 20);
            g.drawImage(this.images[1], 10, 54 + i * 23, 20);
            // A missing save list, or one shorter than 7 entries, leaves the remaining rows with
            // only their rank digit and frame.
            if (this.saveSlots == null || i >= this.saveSlots.length) continue;
            if (i == 0) {
                // The top entry blinks.
                if ((this.animTick & 0x10) == 0) continue;
                Utils.drawNumber(g, this.images[4], 18, 44 + i * 23, 8, 8, this.saveSlots[i].score, 2);
                g.drawString(this.saveSlots[i].name, 90, 40 + i * 23, 20);
                continue;
            }
            Utils.drawNumber(g, this.images[4], 18, 44 + i * 23, 8, 8, this.saveSlots[i].score, 2);
            g.drawString(this.saveSlots[i].name, 90, 40 + i * 23, 20);
        }
    }

    void drawSoundMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        int[] colors = new int[]{11141120, 11141120, 11141120, 11141120, 11141120};
        // The highlight shows only when bits 2 and 4 of animTick are both clear, which is 8 of
        // every 32 frames, in two runs of 4. choice3 must stay within 0 to 4.
        if ((this.animTick & 0x14) == 0) {
            colors[this.choice3] = 0xFFFFFF;
        }
        Font inLvFont = Font.getDefaultFont();
        this.drawOutlinedText(g, "\u00c2m thanh", 0xFFFFFF, colors[0], 55, 40, 20, inLvFont);
        this.drawOutlinedText(g, "nh\u1eafc [m\u1edf]", 0xFFFFFF, colors[1], 75, 80, 20, GameCanvas.titleFont);
        this.drawOutlinedText(g, "nh\u1eafc [t\u1eaft]", 0xFFFFFF, colors[2], 75, 100, 20, GameCanvas.titleFont);
        ++this.animTick;
    }

    void drawSoundToggle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        int[] colors = new int[]{11141120, 11141120, 11141120, 11141120, 11141120};
        if ((this.animTick & 0x14) == 0) {
            colors[this.choice2] = 0xFFFFFF;
        }
        Font inLvFont = Font.getFont(64, 0, 8);
        // Only indexes 1 and 2 are drawn, so choice2 must be 1 or 2 for a visible highlight.
        this.drawOutlinedText(g, "\u00c2m thanh [m\u1edf]", 0xFFFFFF, colors[1], 65, 80, 20, inLvFont);
        this.drawOutlinedText(g, "\u00c2m thanh [t\u1eaft]", 0xFFFFFF, colors[2], 65, 120, 20, inLvFont);
        ++this.animTick;
    }

    void drawStartMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        int[] colors = new int[]{11141120, 11141120};
        if ((this.animTick & 0x14) == 0) {
            // challengeStep indexes a two-entry array, so it must be 0 or 1.
            colors[this.challengeStep] = 0xFFFFFF;
        }
        Font inLvFont = Font.getFont(64, 0, 8);
        this.drawOutlinedText(g, "B\u1eaft \u0111\u1ea7u", 0xFFFFFF, colors[0], 65, 80, 20, inLvFont);
        this.drawOutlinedText(g, "ti\u1ebfp t\u1ee5c", 0xFFFFFF, colors[1], 65, 120, 20, inLvFont);
        ++this.animTick;
    }

    void drawBoard2(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(this.images[7], 0, 0, 20);
        g.drawImage(this.images[2], (176 - this.images[2].getWidth()) / 2, (208 - this.images[2].getHeight()) / 2, 20);
        g.drawImage(this.images[3], 61, 67, 20);
        g.drawImage(this.images[3], 61, 98, 20);
        g.drawImage(this.images[3], 60, 129, 20);
        g.drawImage(this.images[3], 61, 160, 20);
        g.drawImage(this.images[0], 52, 9, 20);
        // Eight entries in two columns of four, 55 px apart horizontally and 21 px vertically.
        // Flag 1 selects sprite row i, anything else row i + 7, each row 13 px tall.
        for (int i = 0; i < 8; ++i) {
            if (this.boardFlags[i] == 1) {
                g.drawRegion(this.images[1], 0, i * 13, 38, 13, 0, 41 + i / 4 * 55, 103 + i % 4 * 21, 20);
                continue;
            }
            g.drawRegion(this.images[1], 0, (i + 7) * 13, 38, 13, 0, 41 + i / 4 * 55, 103 + i % 4 * 21, 20);
        }
        g.drawRegion(this.images[6], this.animTick % 5 * 15, 0, 15, 13, 0, 23 + this.boardCursor / 4 * 55, 103 + this.boardCursor % 4 * 21, 20);
        this.animTick = this.animTick >= 5 ? 0 : ++this.animTick;
        g.setColor(255, 255, 255);
        Utils.drawNumber(g, this.images[5], 87, 28, 8, 8, this.boardValues[this.boardCursor], 1);
        // counter runs 0 to 35, so counter / 6 * 2 moves the arrows 0 to 10 px in 2 px steps, each
        // held for 6 frames.
        this.counter = ++this.counter % 36;
        int cursorCX = 83;
        int cursorCY = 72;
        // Animated arrows that illustrate the selected entry.
        switch (this.boardCursor) {
            case 0: {
                break;
            }
            case 1: {
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, cursorCX, cursorCY + 10 + this.counter / 6 * 2, 20);
                break;
            }
            case 2: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, cursorCX - 7 - this.counter / 6 * 2, cursorCY + 5, 20);
                break;
            }
            case 3: {
                g.drawRegion(this.images[8], 0, 0, 9, 9, 0, cursorCX, cursorCY - this.counter / 6 * 2, 20);
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, cursorCX, cursorCY + 10 + this.counter / 6 * 2, 20);
                break;
            }
            case 4: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, cursorCX - 7 - this.counter / 6 * 2, cursorCY + 5, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, cursorCX + 7 + this.counter / 6 * 2, cursorCY + 5, 20);
                break;
            }
            case 5: {
                g.drawRegion(this.images[8], 0, 0, 9, 9, 0, cursorCX, cursorCY - this.counter / 6 * 2 + 22, 20);
                g.drawRegion(this.images[8], 9, 0, 9, 9, 0, cursorCX, cursorCY - 5 + this.counter / 6 * 2, 20);
                break;
            }
            case 6: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, cursorCX - 7 - this.counter / 6 * 2 + 25, cursorCY + 5, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, cursorCX + 7 + this.counter / 6 * 2 - 25, cursorCY + 5, 20);
                break;
            }
            case 7: {
                g.drawRegion(this.images[8], 18, 0, 9, 9, 0, cursorCX - 7 - this.counter / 6 * 2 + 20, cursorCY + 5 - 7, 20);
                g.drawRegion(this.images[8], 27, 0, 9, 9, 0, cursorCX + 7 + this.counter / 6 * 2 - 20, cursorCY + 5 + 7, 20);
            }
        }
    }

    void drawPauseMenu(Graphics g) {
        try {
            g.drawImage(this.images[1], 0, 0, 20);
            g.drawImage(this.images[0], 22, 6 + this.offsetY, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 0, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 31, 20);
            g.drawImage(this.images[3], 60, 67 + this.offsetY + 62, 20);
            g.drawImage(this.images[3], 61, 67 + this.offsetY + 93, 20);
            // The rows and the cursor appear only once the panel has settled at offsetY 0.
            if (this.offsetY == 0) {
                for (int i = 0; i < 5; ++i) {
                    if (this.unlockFlags[i] != 0) {
                        if (i != this.cursorX) {
                            g.drawRegion(this.images[4], 0, i * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                            continue;
                        }
                        // The selected unlocked row is steady below 200, hidden from 200 to 299,
                        // and blinks every 4 frames from 300 on. This ties it to the phases set in
                        // stepTransition.
                        if (this.animTick < 200 || this.animTick >= 300 && (this.animTick & 4) == 0) {
                            g.drawRegion(this.images[4], 0, i * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                        }
                        continue;
                    }
                    // Locked entries use the sprite row three below the unlocked ones.
                    g.drawRegion(this.images[4], 0, (i + 3) * 16, 59, 16, 0, 58, 80 + i * 20, 20);
                }
                g.drawRegion(this.images[2], this.animTick % 5 * 15, 0, 15, 13, 0, 38, 81 + this.cursorX * 20, 20);
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("11111111111111111ex = ").append(e).append("len = ").append(this.unlockFlags.length).toString());
        }
    }

    void drawListMenu(Graphics g) {
        try {
            g.drawImage(this.images[1], 0, 0, 20);
            g.drawImage(this.images[0], (176 - this.images[0].getWidth()) / 2, (208 - this.images[0].getHeight()) / 2 + this.offsetY, 20);
            // Shows rows firstRow..lastRow, 31 px apart, relative to the first visible row.
            for (int i = this.firstRow; i <= this.lastRow; ++i) {
                if (i == this.highlightRow) {
                    // animTick swings between 0 and 250 in steps of 40, reversing at the ends.
                    if (!this.blinkDir) {
                        this.animTick += 40;
                        this.blinkDir = this.animTick >= 250;
                        this.animTick = this.animTick >= 250 ? 250 : this.animTick;
                    } else {
                        this.animTick -= 40;
                        this.blinkDir = this.animTick > 10;
                        this.animTick = this.animTick <= 0 ? 0 : this.animTick;
                    }
                    this.blinkFrame = ++this.blinkFrame % 4;
                    g.drawRegion(this.images[3], 0, this.blinkFrame * 29, 69, 29, 0, 54, (i - this.firstRow) * 31 + 60 + this.offsetY, 20);
                    g.setColor(0);
                    // Blanks the frame interior before the label so the animated highlight frame
                    // does not show through it.
                    g.fillRect(61, (i - this.firstRow) * 31 + 60 + this.offsetY + 7, 55, 15);
                    g.drawRegion(this.images[2], 0, i * 15, 55, 15, 0, 62, (i - this.firstRow) * 31 + 67 + this.offsetY, 20);
                    continue;
                }
                g.drawRegion(this.images[3], 0, 0, 69, 29, 0, 54, (i - this.firstRow) * 31 + 60 + this.offsetY, 20);
                g.drawRegion(this.images[2], 0, i * 15, 55, 15, 0, 62, (i - this.firstRow) * 31 + 67 + this.offsetY, 20);
            }
            g.setColor(255, 255, 255);
            // Scroll arrows are drawn only once the list has stopped sliding. The up arrow shows
            // when rows are hidden above, and the down arrow unless lastRow is 5, the last row.
            if (this.offsetY >= 0) {
                // Scroll arrows when more rows lie above or below.
                int x = 43;
                int y = 170;
                if (this.firstRow != 0) {
                    for (int i = 0; i < 5; ++i) {
                        g.drawLine(x - i, y + i, x + i, y + i);
                    }
                }
                x = 133;
                y = 175;
                if (this.lastRow != 5) {
                    for (int i = 0; i < 5; ++i) {
                        g.drawLine(x - i, y - i, x + i, y - i);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("e = ").append(e).toString());
        }
    }
}

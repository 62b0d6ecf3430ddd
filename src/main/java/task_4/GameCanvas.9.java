package task_4;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

/**
 * Main game screen: draws the board, the deal animation, the HUD and the game-over menu on a 176
 * by 208 play area, and loads the images they use.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
	static final Font SMALL_FONT = Font.getFont(64, 0, 8);
	static int gameMode = 0;
	static int playState = -1;
	static int boardOffsetX;
	static int boardOffsetY;
	static int cellHeight = 18;
	static int cellWidth = 18;
	int cursorCol;
	int cursorRow;
	int selectedCol;
	int selectedRow;
	int rowCount = 10;
	int columnCount = 10;
	int score;
	int tileTypeCount = 16;
	int lineThickness;
	int lineColor;
	int cursorColor;
	int selectionColor;
	int timeBarColor;
	Player player;
	int level;
	int timeLeft;
	int timeMax;
	int timeBarWidth;
	GameTimerTask tickTask;
	Timer timer;
	Image tileImage;
	Image tileBackImage;
	Image groundImage;
	Image titleImage;
	Image scoreDigitsImage;
	Image levelDigitsImage;
	Image timeBarImage;
	Image boImage;
	static Image jewelryImage;
	Image pauseImage;
	static Image pearlImage;
	Image backgroundImage;
	Image boardBuffer = null;
	Graphics boardGraphics = null;
	Image dealBuffer = null;
	Graphics dealGraphics = null;
	Board board;
	boolean linkDrawn = false;
	int groundScroll = 0;
	final int[] groundOffsets = {1, 0};
	int stepCount = 0;
	int savedValue = -100;
	Random random = new Random();
	boolean cursorSteady = true;
	TextBox nameBox;
	Command okCommand = new Command("Ok", 2, 2);
	boolean boardDirty = true;
	/**
	 * The board buffer covers the screen rectangle from (3,37) to (173,207); drawing into it
	 * subtracts bufferX and bufferY from screen coordinates.
	 */
	int bufferWidth = 170;
	int bufferHeight = 170;
	int bufferX = 3;
	int bufferY = 37;
	boolean dealDirty = true;
	int[][] dealtTiles = null;
	int flyStartX = 0;
	int flyStartY = 0;
	int flyEndX = 0;
	int flyEndY = 0;
	int blinkCounter = 0;
	int flyX = 0;
	boolean flyNext = true;
	int dealIndex = 0;
	int dealtCount = 0;
	boolean flyRight = false;
	int menuBlink = 0;
	int menuSelection = 1;
	int optionIndex = 1;
	InputStream musicStream = null;
	InputStream soundStream = null;
	static final byte ITEM_COUNT = 14;
	int theme = 0;
	int subState;
	int challengeChoice = 0;
	static MyMIDlet midlet;
	int pageIndex = 0;
	Vector records = new Vector<>();
	int releaseCount = 0;
	/**
	 * Written over the first eight bytes of every image loaded by loadImage.
	 */
	byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};

	void drawGameOver(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		// menuSelection indexes this array, so it must stay within 0..4.
		int[] outlineColors = {11141120, 11141120, 11141120, 11141120, 11141120};
		// blink the outline of the selected option
		if ((menuBlink++ & 0x14) == 0) {
			// The mask 0x14 tests bits 2 and 4, so the white outline shows for 8 of every 32
			// frames: counts 0-3 and 8-11 of each cycle.
			outlineColors[menuSelection] = 16777215;
		}
		String[] modeNames = {"k.tra", "t.\u0111\u1ed9", "T.gian", "M.ph\u00ed"};
		switch (gameMode) {
			case 1:
				if (challengeChoice == 0) {
					drawOutlinedString(graphics, "Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!", 16777215, outlineColors[0],
							(176 - SMALL_FONT.stringWidth("Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!")) / 2, 40, 20,
							Font.getDefaultFont());
					drawOutlinedString(graphics, "L\u01b0u \u0111i\u1ec3m", 16777215, outlineColors[1],
							(176 - SMALL_FONT.stringWidth("L\u01b0u \u0111i\u1ec3m")) / 2, 80, 20, SMALL_FONT);
					drawOutlinedString(graphics, "Quay l\u1ea1i menu", 16777215, outlineColors[2],
							(176 - SMALL_FONT.stringWidth("Quay l\u1ea1i menu")) / 2, 100, 20, SMALL_FONT);
					break;
				}
				drawOutlinedString(graphics, "Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!", 16777215, outlineColors[0],
						(176 - SMALL_FONT.stringWidth("Th\u00e1ch th\u1ee9c kh\u00f4ng th\u00e0nh c\u00f4ng!")) / 2, 40, 20,
						Font.getDefaultFont());
				graphics.setFont(Font.getFont(0, 0, 8));
				graphics.drawString("Ch\u1ecdn t\u1eaft", 3, 192, 20);
				graphics.drawString("Ti\u1ebfp t\u1ee5c", 150, 192, 20);
				break;
			case 2:
			case 3:
				drawOutlinedString(graphics,
						modeNames[gameMode] + "H\u00ecnh th\u1ee9c tr\u00f2 ch\u01a1i l\u00e0 h\u01a1n!", 16777215, outlineColors[0],
						(176 - SMALL_FONT.stringWidth(modeNames[gameMode] + "H\u00ecnh th\u1ee9c tr\u00f2 ch\u01a1i l\u00e0 h\u01a1n!")) / 2,
						25, 20, SMALL_FONT);
				graphics.setColor(255, 255, 255);
				graphics.drawString("s\u1ed1 \u0111i\u1ec3m:" + score, 52, 60, 20);
				drawOutlinedString(graphics, "L\u01b0u \u0111i\u1ec3m", 16777215, outlineColors[1], 55, 100, 20, SMALL_FONT);
				drawOutlinedString(graphics, "Quay l\u1ea1i menu", 16777215, outlineColors[2], 55, 120, 20, SMALL_FONT);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the text four times, shifted one pixel in each direction, in the outline colour, then
	 * once on top. The given font and colour remain set afterwards.
	 */
	void drawOutlinedString(Graphics graphics, String text, int color, int outlineColor, int x, int y, int anchor, Font font) {
		graphics.setFont(font);
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	void drawHud(Graphics graphics) {
		drawBoard(graphics);
		graphics.drawImage(titleImage, (176 - titleImage.getWidth()) / 2, 0, 20);
		graphics.setColor(timeBarColor);
		// the time bar is clipped to the share of time that is left
		graphics.setClip((176 - titleImage.getWidth()) / 2 + 61, 13, timeBarWidth * timeLeft / timeMax, 8);
		for (int i = 0; i < 10; i++) {
			graphics.drawImage(timeBarImage, (176 - titleImage.getWidth()) / 2 + 61 + i * 7, 17, 20);
		}
		graphics.setClip(0, 0, 176, 208);
		DigitPainter.drawNumber(graphics, scoreDigitsImage, 84, 3, 8, 8, score, 1);
		DigitPainter.drawNumber(graphics, levelDigitsImage, 39, 5, 3, 5, level + 1, 1);
		if (gameMode == 0) {
			DigitPainter.drawNumber(graphics, levelDigitsImage, 132, 5, 3, 5, 0, 3);
			DigitPainter.drawNumber(graphics, levelDigitsImage, 136, 5, 3, 5, 0, 3);
			DigitPainter.drawNumber(graphics, levelDigitsImage, 140, 5, 3, 5, 0, 3);
		} else {
			// Three digits at most, for example 125 gives 1, 2, 5. Mode 0 shows 000 instead.
			DigitPainter.drawNumber(graphics, levelDigitsImage, 132, 5, 3, 5, timeLeft / 100, 3);
			DigitPainter.drawNumber(graphics, levelDigitsImage, 136, 5, 3, 5, timeLeft / 10 % 10, 3);
			DigitPainter.drawNumber(graphics, levelDigitsImage, 140, 5, 3, 5, timeLeft % 10, 3);
		}
	}

	void drawBackgroundScrolling(Graphics graphics) {
		int offsetX;
		int offsetY;
		// When drawing into the board buffer, the buffer origin is subtracted so the background
		// lines up with the same picture on screen.
		if (graphics.equals(boardGraphics)) {
			offsetX = this.bufferX;
			offsetY = this.bufferY;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		int stripWidth = 0;
		switch (gameMode) {
			case 0:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			case 1:
				try {
					int half = groundOffsets.length / 2;
					for (int i = 0; i < half; i++) {
						stripWidth += backgroundImage.getWidth();
					}
					// Enough strips to cover the width plus the scrolled-out part. For example, a
					// 60-pixel strip gives 176/60+2 = 4 strips, 240 pixels.
					int count = 176 / stripWidth + 2;
					for (int i = 0; i < count; i++) {
						for (int j = 0; j < half; j++) {
							graphics.drawImage(backgroundImage, i * stripWidth - groundScroll + groundOffsets[j + half] - offsetX,
									208 - offsetY, 36);
						}
					}
					// Only this method advances the scroll, one pixel per call, wrapping at the
					// strip width. drawBackground repeats the same picture without moving it.
					groundScroll++;
					if (groundScroll >= stripWidth) {
						groundScroll = 0;
					}
					break;
				} catch (Exception e1) {
					System.out.println("drawGroundScroll error " + e1);
					break;
				}
			case 2:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			case 3:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			default:
				break;
		}
	}

	/**
	 * Same picture as drawBackgroundScrolling, but leaves groundScroll unchanged, so a second draw
	 * in the same frame does not move the ground.
	 */
	void drawBackground(Graphics graphics) {
		int offsetX;
		int offsetY;
		if (graphics.equals(boardGraphics)) {
			offsetX = this.bufferX;
			offsetY = this.bufferY;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		int stripWidth = 0;
		switch (gameMode) {
			case 0:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			case 1:
				{
					int half = groundOffsets.length / 2;
					for (int i = 0; i < half; i++) {
						stripWidth += backgroundImage.getWidth();
					}
					int count = 176 / stripWidth + 2;
					for (int i = 0; i < count; i++) {
						for (int j = 0; j < half; j++) {
							graphics.drawImage(backgroundImage, i * stripWidth - groundScroll + groundOffsets[j + half] - offsetX,
									208 - offsetY, 36);
						}
					}
					break;
				}
			case 2:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			case 3:
				graphics.drawImage(backgroundImage, 0 - offsetX, 0 - offsetY, 20);
				break;
			default:
				break;
		}
	}

	void drawBoard(Graphics graphics) {
		if (boardDirty) {
			boardDirty = false;
			// Both the screen and the buffer get the background before tiles are drawn over the
			// buffer.
			drawBackgroundScrolling(graphics);
			drawBackgroundScrolling(boardGraphics);
			// In state 2 the tiles are not redrawn and no cursor or selection is drawn; the buffer
			// is shown as it stands.
			if (playState == 2) {
				drawBackground(graphics);
				graphics.drawImage(boardBuffer, bufferX, bufferY, 20);
				return;
			}
			// redraw tiles and link lines into the board buffer
			for (int col = columnCount - 1; col >= 0; col--) {
				for (int row = 0; row < rowCount; row++) {
					// Board cells are 1-based with a border, so screen cell (col,row) is board
					// cell (col+1,row+1).
					int cell = board.getCell(col + 1, row + 1);
					if (cell < board.pathBase * 100) {
						cell = -cell % 100 + board.pathBase;
					}
					if (cell >= 0 && cell < tileTypeCount && board.cells[col][row].visible) {
						boardGraphics.drawImage(tileBackImage, col * cellWidth + boardOffsetX - 4 - bufferX,
								row * cellHeight + boardOffsetY - bufferY, 20);
						// The tile strip holds 16-pixel frames side by side; type n starts at x =
						// n*16. Anchor 0 is taken as top-left.
						boardGraphics.drawRegion(tileImage, cell * 16, 0, 16, 16, 0, col * cellWidth + boardOffsetX + 1 - bufferX,
								row * cellHeight + boardOffsetY + 1 - bufferY, 0);
					}
					if (cell <= board.verticalLine) {
						boardGraphics.setColor(lineColor);
						if (cell == board.verticalLine) {
							int centerX = col * cellWidth + boardOffsetX + cellWidth / 2 - 1;
							boardGraphics.fillRect(centerX - bufferX, row * cellHeight + boardOffsetY - bufferY, lineThickness,
									cellHeight - 1);
							linkDrawn = true;
						}
						if (cell == board.horizontalLine) {
							int centerY = row * cellHeight + boardOffsetY + cellHeight / 2 - 1;
							boardGraphics.fillRect(col * cellWidth + boardOffsetX - bufferX, centerY - bufferY, cellWidth - 1,
									lineThickness);
							linkDrawn = true;
						}
						if (cell == board.cornerLeftDown) {
							boardGraphics.fillRect(col * cellWidth + boardOffsetX - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, cellWidth / 2, lineThickness);
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, lineThickness, cellHeight / 2);
							linkDrawn = true;
						}
						if (cell == board.cornerLeftUp) {
							boardGraphics.fillRect(col * cellWidth + boardOffsetX - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, cellWidth / 2, lineThickness);
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY - bufferY, lineThickness, cellHeight / 2);
							linkDrawn = true;
						}
						if (cell == board.cornerRightDown) {
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, cellWidth / 2, lineThickness);
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, lineThickness, cellHeight / 2);
							linkDrawn = true;
						}
						if (cell == board.cornerRightUp) {
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY + cellHeight / 2 - 1 - bufferY, cellWidth / 2, lineThickness);
							boardGraphics.fillRect(col * cellWidth + boardOffsetX + cellWidth / 2 - 1 - bufferX,
									row * cellHeight + boardOffsetY - bufferY, lineThickness, cellHeight / 2);
							linkDrawn = true;
						}
					}
				}
			}
		}
		drawBackground(graphics);
		graphics.drawImage(boardBuffer, bufferX, bufferY, 20);
		if (playState != 2) {
			if (!cursorSteady) {
				// The blinking cursor shows for 4 frames, then hides for 4.
				if ((blinkCounter++ & 4) == 0) {
					graphics.setColor(cursorColor);
					// Each rectangle is drawn twice, one pixel apart, for a two-pixel outline.
					graphics.drawRect((cursorCol - 1) * cellWidth - 1 + boardOffsetX, (cursorRow - 1) * cellHeight - 1 + boardOffsetY,
							cellWidth - 1, cellHeight - 1);
					graphics.drawRect((cursorCol - 1) * cellWidth + boardOffsetX, (cursorRow - 1) * cellHeight + boardOffsetY,
							cellWidth - 1, cellHeight - 1);
				}
			} else {
				graphics.setColor(cursorColor);
				graphics.drawRect((cursorCol - 1) * cellWidth - 1 + boardOffsetX, (cursorRow - 1) * cellHeight - 1 + boardOffsetY,
						cellWidth - 1, cellHeight - 1);
				graphics.drawRect((cursorCol - 1) * cellWidth + boardOffsetX, (cursorRow - 1) * cellHeight + boardOffsetY,
						cellWidth - 1, cellHeight - 1);
			}
			graphics.setColor(selectionColor);
			graphics.drawRect((selectedCol - 1) * cellWidth + 1 + boardOffsetX, (selectedRow - 1) * cellHeight + 1 + boardOffsetY,
					cellWidth - 3, cellHeight - 3);
			graphics.drawRect((selectedCol - 1) * cellWidth + boardOffsetX, (selectedRow - 1) * cellHeight + boardOffsetY,
					cellWidth - 3, cellHeight - 3);
		}
	}

	void drawDealAnimation(Graphics graphics) {
		// Cells are dealt column by column. With rowCount 10, dealIndex 23 is board cell (3,4).
		int cell = board.getCell(dealIndex / rowCount + 1, dealIndex % rowCount + 1);
		if (flyNext) {
			// Negative cells get no flight, and one is skipped per frame.
			if (cell < 0) {
				dealIndex++;
				return;
			}
			// the next tile starts from a random point and flies to its cell
			flyStartX = Math.abs(random.nextInt() % 200);
			flyStartY = Math.abs(random.nextInt() % 200);
			flyEndX = dealIndex / rowCount * cellWidth + boardOffsetX + 1;
			flyEndY = dealIndex % rowCount * cellHeight + boardOffsetY + 1;
			// A start X equal to the end X would make the slope in drawFlyingTile divide by zero.
			while (flyStartX == flyEndX) {
				flyStartX = Math.abs(random.nextInt() % 200);
			}
			while (flyStartY == flyEndY) {
				flyStartY = Math.abs(random.nextInt() % 200);
			}
		}
		// The backdrop with the landed tiles is redrawn only after a tile lands. Frames in between
		// reuse dealBuffer.
		if (dealDirty) {
			dealDirty = false;
			drawBackgroundScrolling(dealGraphics);
			drawDealtTiles(dealGraphics);
		}
		graphics.drawImage(dealBuffer, 0, 0, 20);
		drawFlyingTile(cell, flyStartX, flyStartY, flyEndX, flyEndY, graphics);
	}

	/**
	 * dealtTiles covers the inner (columnCount-2) by (rowCount-2) cells. Entries stay negative and
	 * hidden until their tile lands. Sprite index is the value minus 1.
	 */
	void drawDealtTiles(Graphics graphics) {
		for (int col = columnCount - 3; col >= 0; col--) {
			for (int row = 0; row < rowCount - 2; row++) {
				if (dealtTiles[col][row] >= 0) {
					graphics.drawImage(tileBackImage, (col + 1) * cellWidth + boardOffsetX - 4, (row + 1) * cellHeight + boardOffsetY, 20);
					graphics.drawRegion(tileImage, (dealtTiles[col][row] - 1) * 16, 0, 16, 16, 0, (col + 1) * cellWidth + boardOffsetX + 1,
							(row + 1) * cellHeight + boardOffsetY + 1, 0);
				}
			}
		}
	}

	/**
	 * Each frame moves the tile 30 pixels in X and takes Y from the line through start and end, in
	 * integer arithmetic. For example, from (10,100) to (100,10) it draws at x = 10, 40 (y = 70),
	 * 70 and 100, then lands on the next frame.
	 */
	void drawFlyingTile(int tile, int startX, int startY, int endX, int endY, Graphics graphics) {
		try {
			if (flyNext) {
				this.flyX = startX;
				flyNext = false;
				flyRight = startX < endX;
			}
			// moves along the line from the start point to the end point, 30 pixels a step
			if ((endY - startY) / (endX - startX) < 0) {
				if (flyRight ? flyX <= endX : flyX >= endX) {
					int intercept = startY - startX * (endY - startY) / (endX - startX);
					graphics.drawRegion(tileImage, tile * 16, 0, 16, 16, 0, flyX, (endY - startY) * flyX / (endX - startX) + intercept, 20);
					flyX = flyRight ? flyX + 30 : flyX - 30;
				} else {
					graphics.drawRegion(tileImage, tile * 16, 0, 16, 16, 0, endX, endY, 20);
					flyNext = true;
					dealIndex++;
					// Landing flips the next entry positive in column-major order of the inner
					// grid. With rowCount 10, dealtCount 13 is [1][5].
					dealtTiles[dealtCount / (rowCount - 2)][dealtCount % (rowCount - 2)] *= -1;
					dealtCount++;
					dealDirty = true;
				}
			} else if (flyRight ? flyX <= endX : flyX >= endX) {
				int intercept = startY - startX * (endY - startY) / (endX - startX);
				graphics.drawRegion(tileImage, tile * 16, 0, 16, 16, 0, flyX, (endY - startY) * flyX / (endX - startX) + intercept, 20);
				flyX = flyRight ? flyX + 30 : flyX - 30;
			} else {
				graphics.drawRegion(tileImage, tile * 16, 0, 16, 16, 0, endX, endY, 20);
				flyNext = true;
				dealIndex++;
				dealtTiles[dealtCount / (rowCount - 2)][dealtCount % (rowCount - 2)] *= -1;
				dealtCount++;
				dealDirty = true;
			}
		} catch (Exception e1) {
			System.out.println("E = " + e1 + " begin_x = " + startX + " begin_y = " + startY + " end_x = " + endX
					+ " end_y = " + endY);
		}
	}

	/**
	 * Drops image references so they can be collected and stops the tick timer. tickTask and timer
	 * must be non-null here.
	 */
	void releaseResources() {
		boardBuffer = null;
		boardGraphics = null;
		dealBuffer = null;
		dealGraphics = null;
		groundImage = null;
		titleImage = null;
		scoreDigitsImage = null;
		levelDigitsImage = null;
		timeBarImage = null;
		boImage = null;
		jewelryImage = null;
		pauseImage = null;
		tileImage = null;
		backgroundImage = null;
		tileBackImage = null;
		try {
			player = null;
			if (musicStream != null) {
				musicStream.close();
			}
			if (soundStream != null) {
				soundStream.close();
			}
		} catch (Exception e1) {}
		tickTask.cancel();
		timer.cancel();
		releaseCount++;
	}

	Image loadImage(String path) {
		try {
			DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
			// The resource starts with a big-endian int holding the full image length. The
			// remaining bytes fill the array from offset 8.
			byte[] data = new byte[stream.readInt()];
			stream.read(data, 8, data.length - 8);
			stream.close();
			System.gc();
			// undo the scrambling of four bytes and restore the PNG signature
			int length = data.length;
			// For example, length 1000 (0x3E8) XORs the bytes at 250..253 with 0x00, 0x00, 0x03
			// and 0xE8.
			data[length >> 2] ^= length >>> 24;
			data[(length >> 2) + 1] ^= length >>> 16;
			data[(length >> 2) + 2] ^= length >>> 8;
			data[(length >> 2) + 3] ^= length;
			System.arraycopy(pngSignature, 0, data, 0, 8);
			return Image.createImage(data, 0, data.length);
		} catch (IOException e1) {
			System.out.println("create image error ex = " + e1);
			// Callers get null on a read error.
			return null;
		}
	}

	void loadImages() {
		try {
			// Buffers are created before images, so any exception leaves every later image in this
			// method unset.
			boardBuffer = Image.createImage(bufferWidth, bufferHeight);
			boardGraphics = boardBuffer.getGraphics();
			dealBuffer = Image.createImage(176, 208);
			dealGraphics = dealBuffer.getGraphics();
			groundImage = loadImage("/res/img/1.bin");
			titleImage = loadImage("/res/title.bin");
			scoreDigitsImage = loadImage("/res/score.bin");
			levelDigitsImage = loadImage("/res/guan.bin");
			timeBarImage = loadImage("/res/timpPace.bin");
			boImage = loadImage("/res/bo.bin");
			jewelryImage = loadImage("/res/jewelries.bin");
			pauseImage = loadImage("/res/img/pause.bin");
			pearlImage = loadImage("/res/zhu.bin");
			// Modes outside 0..3 keep the previous background.
			switch (gameMode) {
				case 0:
					backgroundImage = loadImage("/res/img/BG4.bin");
					break;
				case 1:
					backgroundImage = loadImage("/res/img/1.bin");
					break;
				case 2:
					backgroundImage = loadImage("/res/img/BG2.bin");
					break;
				case 3:
					backgroundImage = loadImage("/res/img/BG3.bin");
					break;
				default:
					break;
			}
			theme = readThemeIndex();
			// Themes outside 0..3 keep the previous tile images.
			switch (theme) {
				case 0:
					tileBackImage = loadImage("/res/img/d1.bin");
					tileImage = loadImage("/res/figs1.bin");
					break;
				case 1:
					tileBackImage = loadImage("/res/img/d2.bin");
					tileImage = loadImage("/res/figs2.bin");
					break;
				case 2:
					tileBackImage = loadImage("/res/img/d3.bin");
					tileImage = loadImage("/res/figs3.bin");
					break;
				case 3:
					tileBackImage = loadImage("/res/img/d4.bin");
					tileImage = loadImage("/res/figs4.bin");
					break;
				default:
					break;
			}
		} catch (Exception e1) {
			System.out.println("load main image error ex = " + e1);
		}
	}

	void showNameInput() {
		// Limits the name to 6 characters; constraint 0 allows any input. This screen replaces the
		// canvas until the command listener switches back.
		nameBox = new TextBox("vui l\u00f2ng nh\u1eadp t\u00ean", "", 6, 0);
		nameBox.addCommand(okCommand);
		nameBox.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(nameBox);
	}
}

package task_4;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, CommandListener {

	static GameCanvas instance;
	static int frameCount;
	static int spareCount = 0;

	static final Font gameMenuFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	// 常量
	static final int STATE_NONE = 0;
	static final int STATE_ONE = 1;
	static final int STATE_TWO = 2;
	static final int STATE_THREE = 3;
	static final int STATE_FOUR = 4;
	static int gameMode = 0;
	static Jewelry[] jewelries;
	static boolean pause = false;
	static int STATE = STATE_NONE;
	static int preState = -1;

	static final byte MODE_NONE = 0;
	static final byte MODE_INTRO = 1;
	static final byte MODE_HELP = 2;
	static final byte MODE_OPTIONS = 3;
	static final byte MODE_BONUS = 4;
	static final byte MODE_CREDITS = 5;
	static final byte MODE_A = 6;
	static final byte MODE_SHOP = 7;
	static final byte MODE_FIT = 9;
	static final byte MODE_SAVE = 11;
	static final byte MODE_D = 12;
	static final byte MODE_E = 13;

	static int originX;
	static int originY;
	static int cellSize = 18;
	static int cellWidth = 18;

	int blinkCount;
	int chainTimer;
	int moveCount = 0;
	int hintCount;
	int tickCount;
	boolean soundEnabled;
	int cursorX2;
	int cursorCol;
	int cursorRow;
	int selectedX;
	int selectedY;
	static Jewelry rightTile = null;
	static Jewelry incomingPiece = null;

	int hintX1;
	int dstRow;
	int hintX;
	int dstCol;

	int cellHeight = 18;
	int cellWidth2 = 18;

	int boardCols = 10;
	int boardRows = 10;

	int[][] levelCosts = { {100}, {
			150, 150, 140, 130, 120, 110, 105, 100, 95, 90, 85}, {25},
			{300}};
	int bestScore = 0;
	int score;
	int coinGain;
	int pendingTime = 0;
	int accumulatedScore = 0;
	boolean canAdvance = false;
	boolean newHighScore = false;
	int gemTypes = 16;

	int baseOffsetX = -1;
	int baseOffsetY = 30;

	int lineThickness;

	int colorA;
	int colorB;
	int colorC;
	int colorD;

	Player musicPlayer;
	Player musicPlayer2;
	Player bgmPlayer;
	int levelIndex;
	boolean firstLevel = true;

	byte[] boardFlags;
	int[] boardValues;

	int timeLeft;
	int extraBonus;
	int costCap;
	int barWidth;

	GameTimerTask gameTask;
	Timer timer;

	Image figureImage;
	Image cellImage;
	Image backdropImage;
	Image titleImage;
	Image scoreIcon;
	Image digitSprites;
	Image frontImage;
	Image borderImage;
	static Image jewelImage;
	Image logoImage;
	static Image bambooImage;
	Image backgroundImage2;
	Image bufferImage = null;
	Graphics bufferGraphics = null;
	Image screenImage = null;
	Graphics screenGraphics = null;
	int phase;
	FlowBoard board;
	Thread gameThread = null;
	boolean isRunning = false;
	int hintTimer = 0;
	int inputCode = 0;
	int animFrame = 0;
	int animDelay = 0;
	int speed = 2;
	int flashCount = 0;
	final int[] directionPair = {1, 0};
	int flashX = 0;

	int animTimer = 0;
	int animFrames = 0;

	int cooldown = 1000;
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
	static AnimatedJewelry[] activeSlots;
	AnimatedJewelry[] pendingSlots;
	/**
	 * Coordinate pairs matching the three icons drawn at (67,30), (82,30) and (97,30) on the
	 * options screen.
	 */
	int[] slotPositions = {67, 30, 82, 30, 97, 30};
	Random random = new Random();
	boolean gameFlag = false;
	boolean cursorFlashEnabled = true;
	boolean autoWrap = true;
	long lastActionTime = 0L;
	long endTime = 0L;

	TextBox nameBox;
	Command okCommand = new Command("Ok", Command.BACK, 2);
	String playerName;

	boolean dirty2 = true;
	int menuCursor = 0;
	int bufferWidth = 170;
	int bufferHeight = 170;
	int keyIndex = 3;
	int fadeOffset = 37;
	boolean helpOn = true;
	int helpPage2 = 0;
	long timeStamp = 0L;
	long pauseStamp = 0L;
	long resumeStamp = 0L;
	long tickStamp = 0L;
	long frameStamp = 0L;

	int[] bounds = {100, 30, 60, 20};

	int[][] grid = null;

	int comboCount = 0;
	int colCount = 0;

	int countA = 0;
	int countB = 0;
	int bonusLevel = 0;
	int countC = 0;
	int bonusCounter = 0;

	int animX = 0;

	boolean fontFlag = true;
	int fontSize = 0;
	int fontStyle = 0;

	boolean pendingFlag = false;

	int animTick2 = 0;

	int menuIndex = 1;

	boolean autoReturn = false;
	int screenWidth = 176;

	int baseX;
	int baseY;
	int bonusX;
	int bonusY;
	int finalX;
	int finalY;
	int prizeX;
	int prizeY;
	int tempA;
	int tempB;
	int tempC;
	int tempD;

	int difficulty = 1;
	byte inputMode = 1;
	int streakCount = 0;
	int bestScore2 = 0;
	long idleStartTime = 0L;
	int ticksLeft = 0;
	long lastComboTime = 0L;
	int comboStreak = 0;
	boolean exitFlag = false;
	InputStream currentStream = null;
	InputStream pendingStream = null;
	int charCode = 0;
	int bonusBase = 0;
	int anim = 0;
	int cursorStep;
	int cursorStepB;

	int pageIndex;
	int pageCount;
	int fadeLevel = 0;
	int fadeStep = 0;
	int bottomOffset = 55;
	int introFrame = 0;
	int phaseTicks = 0;
	int backgroundSet = 0;

	static final int SCREEN_W = 176;
	static final int SCREEN_H = 208;
	static final Font boldFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_LARGE);
	static final Font titleFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	// 场景
	static int gameState;
	static final byte SCENE_SPLASH = 0;
	static final byte SCENE_MAIN = 1;
	static final byte SCENE_HELP = 3;
	static final byte SCENE_SELECT = 4;
	static final byte SCENE_LEVEL = 5;
	static final byte SCENE_RESULT = 6;
	static final byte SCENE_PAUSE = 7;
	static final byte SCENE_SOUND = 8;
	static final byte SCENE_NOTICE = 11;
	static final byte SCENE_TITLE = 12;
	static final byte SCENE_OPTIONS = 13;
	static final byte SCENE_BONUS = 14;
	static final byte SCENE_CREDITS = 15;
	static final byte SCENE_SHOP = 16;
	static final byte SCENE_ENDING = 17;
	static final byte SCENE_LOADING = 28;

	static final byte MODE_LIST = 29;
	static final byte MODE_PLAY = 30;
	static final byte MODE_SETUP = 31;

	static int screenId;

	static final byte PIECE_NONE = 0;
	static final byte PIECE_A = 1;
	static final byte PIECE_B = 11;
	static final byte PIECE_C = 12;
	static final byte PIECE_D = 13;
	static final byte PIECE_E = 2;
	static final byte PIECE_F = 18;
	static final byte PIECE_G = 19;
	static final byte PIECE_H = 20;

	int tickA;
	int tickB;
	int animTick;
	int tickC;
	int menuIdx;
	int tickD;

	int firstRow;
	int lastRow;
	int menuChoice = 0;

	int menuSelection = 1;
	int valueA;
	int choice2;
	int boardCursor = 0;
	int challengeStep = 0;
	int choice3;
	int subOption;
	int cursorY;
	long startTime2;

	/**
	 * Sized 14 to cover the highest index mapKeyCode returns (13).
	 */
	boolean[] keyHeld = new boolean[14];
	static MyMIDlet midlet;

	int selectedIdx = 0;

	Image introImageA;
	Image introImageB;

	Image[] digitImages = new Image[7];

	Image[] images = null;

	/**
	 * Seven x,y pairs, one per entry of digitImages.
	 */
	int[] digitPositions = {
			100, 139,
			109, 142,
			116, 142,
			125, 143,
			106, 150,
			113, 151,
			121, 151
	};

	RecordStore recordStore = null;
	ScoreEntry[] saveSlots;
	int activeCount = 0;
	boolean canResume = true;

	byte[] delayTable = {-20, -15, -10};
	int delayIndex = 0;
	int offsetY = 0;

	byte[] unlockFlags = null;
	byte[] purchased = null;
	String[] rmsKeys = {"rmsMode11", "rmsMode22", "rmsMode33", "rmsMode44"};
	static Image overlayImage = null;
	static Image bottomImage = null;
	static int demoCounter = 0;
	int[] limits = {8000, 9999};
	int[] prices = {3000, 3000, 3000};
	int introTicks = 0;
	int countDown = 0;
	int blinkFrame = 0;
	boolean blinkDir = false;
	int panelWidth = SCREEN_W;
	int blinkCounter = 0;
	String[] menuLabels = {"T\u1eaft nh\u1ea1c", "Ch\u1ecdn ch\u1ee7 \u0111\u1ec1", "Tr\u1edf l\u1ea1i"};
	Font labelFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int demoIndex = 0;
	String[] helpLines = {"\"2\"Di chuy\u1ec3n l\u00ean", "\"4\"Di chuy\u1ec3n tr\u00e1i", "\"6\"Di chuy\u1ec3n ph\u1ea3i",
			"\"8\"Di chuy\u1ec3n xu\u1ed1ng", "\"5\"Ch\u1ecdn", "\"7\"T\u1ea1m d\u00f9ng",
			"\"*\"D\u00f9ng v\u1eadt ph\u1ea9m 1", "\"0\"D\u00f9ng v\u1eadt ph\u1ea9m 2",
			"\"#\"D\u00f9ng v\u1eadt ph\u1ea9m 3"};

	int pageTicks;

	int effectTimer = 0;
	Vector effects = new Vector();

	int counter = 0;

	boolean appActive = true;

	boolean soundOn = true;
	int initCount = 0;
	boolean demoStarted = false;
	Runtime runtime = null;
	int bonusSlot = 0;
	// PNG file signature
	byte pngSignature[] = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
			(byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
	boolean accepting = true;

	/**
	 * Clears every held-key flag except the direction indices 2, 4, 6 and 8 that mapKeyCode
	 * assigns, so a direction still held down keeps acting after the reset.
	 */
	void resetKeyStates() {
		for (int i = 0; i < keyHeld.length; i++) {
			if ((i == 2) || (i == 4) || (i == 8) || (i == 6)) { // 方向键
				continue; // 不重置方向键，保持按住
			}
			keyHeld[i] = false; // 其他所有键全部重置为false

		}
	}

	// Maps a raw key code to an index into keyHeld, or -1 if the key is not used.
	static int mapKeyCode(int keyCode) {
		switch (keyCode) {
		// The digit keys, '*' (42) and '#' (35) arrive as their character codes: '0' (48) gives
		// index 0 and '9' (57) gives index 9.
		case 48:
			return 0;
		case 49:
			return 1;
		case -7:
		case -21:
			return 10;
		case -6:
		case -20:
			return 11;
		case 50:
		case -1:
		case -10:
			return 2;
		case 52:
		case -3:
		case -12:
			return 4;
		case 53:
		case -5:
		case -22:
			return 5;
		case 54:
		case -4:
		case -13:
			return 6;
		case 55:
			return 7;
		case 56:
		case -2:
		case -11:
			return 8;
		case 57:
			return 9;
		case 42:
			return 13;
		case 51:
			return 3;
		case 35:
			return 12;
		// The Canvas game-action values UP (1), LEFT (2), RIGHT (5) and DOWN (6) map to the same
		// indices as keypad 2, 4, 6 and 8, so both routes steer alike.
		case 1:
			return 2;
		case 2:
			return 4;
		case 5:
			return 6;
		case 6:
			return 8;
		}
		return -1;
	}

	/**
	 * Draws the text four times in the outline colour, offset one pixel left, right, up and down,
	 * then once in the text colour on top. That order keeps the fill colour uppermost. The
	 * Graphics is left with this font and textColor set.
	 */
	void drawOutlinedText(Graphics g, String text,
			int textColor, int outlineColor,
			int x, int y, int anchor, Font font) {
		g.setFont(font);
		g.setColor(outlineColor);

		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);

		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	void drawCredits(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(255, 255, 255);
		g.setFont(titleFont);

		drawOutlinedText(g, "T\u00e1c gi\u1ea3", 0xFFFFFF, 0xAA0000, 10, 10, Graphics.TOP | Graphics.LEFT, titleFont);
		drawOutlinedText(g, "*L\u00ea Minh Khoa", 0xFFFFFF, 0xAA0000, 10, 25, Graphics.TOP | Graphics.LEFT, titleFont);
		drawOutlinedText(g, "M\u1ee5c \u0111\u00edch s\u1eeda l\u1ea1i game", 0xFFFFFF, 0xAA0000, 10, 40, Graphics.TOP | Graphics.LEFT,
				titleFont);
		drawOutlinedText(g, "*L\u00e0m t\u1eb7ng b\u00e0 x\u00e3", 0xFFFFFF, 0xAA0000, 10, 55, Graphics.TOP | Graphics.LEFT, titleFont);
		drawOutlinedText(g, "B\u00e0 x\u00e3 \u00e0 !", 0xFFFFFF, 0xAA0000, 10, 70, Graphics.TOP | Graphics.LEFT, titleFont);
		drawOutlinedText(g, "Ox y\u00eau bx l\u1eafm", 0xFFFFFF, 0xAA0000, 10, 85, Graphics.TOP | Graphics.LEFT, titleFont);
		drawOutlinedText(g, "-03/07-19/02-", 0xFFFFFF, 0xAA0000, 10, 100, Graphics.TOP | Graphics.LEFT, titleFont);

	}

	/**
	 * Only screen ids 0, 1, 2, 11, 12 and 13 draw anything. Any other id leaves the frame
	 * untouched.
	 */
	void drawCurrentScreen(Graphics g) {
		switch (screenId) {
			case 0:
				drawHelpMenu(g);
				break;
			case 1:
				drawNoticeMenu(g);
				break;
			case 2:
				drawOptionsMenu(g);
				break;
			case 11:
				drawControlsHelp(g);
				break;
			case 12:
				drawBonusList(g);
				break;
			case 13:
				drawHelpText(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads images[0] through images[6], so the array must hold at least seven loaded images.
	 * demoIndex indexes both helpLines and which, which have nine entries, so it must stay within
	 * 0..8.
	 */
	void drawOptionsMenu(Graphics g) {

		g.setColor(0, 0, 255);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		g.drawImage(
				images[0], (SCREEN_W - images[0].getWidth()) / 2,
				0, Graphics.TOP | Graphics.LEFT);

		Utils.drawNumber(g, images[5], 84, 3, 8, 8, 15679, 1);
		// The 32-pixel clip shows only about five of the ten 7-pixel-spaced copies drawn next. The
		// clip is reset to the full screen right after so later draws are not cut off.
		g.setClip(
				(SCREEN_W - images[0].getWidth()) / 2 + 61, 13,
				32, 8);
		for (int i = 0; i < 10; i++) {
			g
					.drawImage(
							images[6], (SCREEN_W - images[0].getWidth()) / 2 + 61 + i * 7, 17,
							Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		System.out.println("which = " + demoIndex);

		// The bit test animTick & 0x20 flips every 32 ticks. At 2 per draw that is every 16
		// frames, so only the icon for the current help line blinks.
		if (demoIndex == 6) {
			if ((animTick & 0x20) != 0) {
				g.drawRegion(
						images[1], 24, 0, 12, 12,
						0, 67, 30, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawRegion(
					images[1], 24, 0, 12, 12,
					0, 67, 30, Graphics.TOP | Graphics.LEFT);
		}

		if (demoIndex == 7) {
			if ((animTick & 0x20) != 0) {
				g.drawRegion(
						images[1], 48, 0, 12, 12,
						0, 82, 30, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawRegion(
					images[1], 48, 0, 12, 12,
					0, 82, 30, Graphics.TOP | Graphics.LEFT);
		}

		if (demoIndex == 8) {
			if ((animTick & 0x20) != 0) {
				g.drawRegion(
						images[1], 0, 0, 12, 12,
						0, 97, 30, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawRegion(
					images[1], 0, 0, 12, 12, 0,
					97, 30, Graphics.TOP | Graphics.LEFT);
		}

		// Widths of the key glyphs in images[3]
		byte[] digitX = {
				5, 5, 5,
				5, 5, 5,
				5, 5, 5,
				7, 5, 7
		};
		// Keypad cell highlighted for each help line
		int[] which = {1, 3, 5, 7, 4, 6, 9, 10, 11};
		// Running x offset into the glyph strip in images[3]: glyph k starts at the sum of the
		// widths before it. The widths total 64, which fits in a byte. This local shadows the
		// hintX field.
		byte hintX = 0;

		// Lays out a 3-column by 4-row keypad on a 14-pixel pitch. For example, k = 5 is drawn at
		// x = 70 + 2*14 = 98 and y = 90 + 1*14 = 104.
		for (int k = 0; k < 12; k++) {
			int hintY = 0;
			if (k == which[demoIndex]) {
				if ((animTick & 0x20) != 0) {
					g.drawRegion(
							images[2], 12, 0, 12, 12,
							0, k % 3 * 14 + 70, k / 3 * 14 + 90,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(
							images[2], 0, 0, 12, 12, 0,
							k % 3 * 14 + 70, k / 3 * 14 + 90,
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawRegion(
						images[2], 0, 0, 12, 12, 0, k
								% 3 * 14 + 70, k / 3 * 14 + 90,
						Graphics.TOP | Graphics.LEFT);
			}
			// Cells 9 and 11 hold the 7-pixel-wide glyphs, so they are nudged 1 pixel left to stay
			// centred in the 12-pixel cell.
			if (k == 9 || k == 11) {
				hintY = -1;
			}
			g.drawRegion(
					images[3], hintX, 0, digitX[k], 7,
					0, k % 3 * 14 + 73 + hintY,
					(k / 3) * 14 + 92, Graphics.TOP | Graphics.LEFT);
			hintX += digitX[k];
		}

		g.drawImage(
				images[4], (SCREEN_W - images[4].getWidth()) / 2,
				SCREEN_H - images[4].getHeight() - 2,
				Graphics.TOP | Graphics.LEFT);

		g.setColor(0);
		// This also advances the shared animTick by 2 on every draw, which drives both the text
		// reveal and the 0x20 blink below. The reveal width is capped at the text width, so the
		// line stays fully shown once reached.
		int hintX1 = animTick += 2;
		if (hintX1 >= titleFont.stringWidth(helpLines[demoIndex])) {
			hintX1 = titleFont.stringWidth(helpLines[demoIndex]);
		}

		if ((animTick & 0x20) != 0) {
			g.drawLine(20 + hintX1, 195, 30 + hintX1, 195);
		}
		g.setFont(titleFont);
		// The clip grows with hintX1, so the help line appears a little more on each frame. The
		// clip must go back to full screen afterwards or the next frame's background fill would be
		// cut off.
		g.setClip(20, 181, hintX1, 30);
		g.drawString(helpLines[demoIndex], 20, 181, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

	}

	/**
	 * Lines are spaced 20 pixels apart from y = 9, so the tenth line sits at y = 189, inside the
	 * 208-pixel screen height.
	 */
	void drawControlsHelp(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);

		String[] lines = {
				"Ph\u00edm m\u0169i t\u00ean \u0111\u1ec3 \u0111i\u1ec1u khi\u1ec3n chuy\u1ec3n \u0111\u1ed9ng trong h\u1ed9p game",
				"5: Ch\u1ecdn",
				"7: T\u1ea1m d\u1eebng",
				"*: D\u00f9ng c\u00e1c v\u1eadt ph\u1ea9m th\u1ee9 nh\u1ea5t",
				"0: D\u00f9ng c\u00e1c v\u1eadt ph\u1ea9m th\u1ee9 2",
				"#: D\u00f9ng c\u00e1c v\u1eadt ph\u1ea9m th\u1ee9 3",
				"Ph\u00edm ch\u1ecdn tr\u00e1i l\u00e0 menu ch\u1ee9c n\u0103ng",
				",Ch\u1ecdn tr\u00e1i 'ok',ch\u1ecdn ph\u1ea3i tr\u1edf v\u1ec1.",
				"\u0110ang t\u1ea1m d\u1eebng, b\u1ea5m 5 \u0111\u1ec3 tr\u1edf v\u1ec1. ",
				"Ph\u00edm 3 \u0111\u1ec3 b\u1eadt/t\u1eaft \u00e2m thanh"
		};

		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(
					g, lines[i], 0xFFFFFF, 0xAA0000,
					8, 9 + i * 20, Graphics.TOP | Graphics.LEFT,
					titleFont);
		}

	}

	/**
	 * Text starts at x = 25 to leave a 12-pixel icon column at x = 10.
	 */
	void drawBonusList(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		String[] lines = {
				"Ch\u1ec9 ng\u1eabu nhi\u00ean 1 c\u1eb7p c\u00f9ng lo\u1ea1i",
				"S\u1eafp x\u1ebfp l\u1ea1i t\u1ea5t c\u1ea3 c\u00e1c h\u1ed9p",
				"Nh\u1eafc nh\u1edf \u0111\u1ec3 n\u1ed1i v\u1edbi c\u00e1c \u00f4",
				"T\u0103ng 10 gi\u00e2y",
				"T\u0103ng ng\u1eabu nhi\u00ean 5 c\u1eb7p",
				"S\u1ed1 \u0111i\u1ec3m t\u0103ng l\u00ean 100",
				"\u0110\u00f3ng b\u0103ng 5 gi\u00e2y",
				"Ch\u1ec9 c\u00f3 th\u1ec3 th\u1ea5y 3 \u00f4 quanh con tr\u1ecf",
				"Ph\u1ea7n c\u00f2n l\u1ea1i kh\u00f4ng xu\u1ea5t hi\u1ec7n",
				"5 gi\u00e2y"
		};

		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(g, lines[i], 0xFFFFFF, 0xAA0000, 25, 9 + i * 20, Graphics.TOP | Graphics.LEFT,
					titleFont);
		}

		// Icon i comes from the 12-pixel strip in images[0] at x = 12*i and sits at y = 10 + 20*i,
		// one pixel below text line i. Only the first eight lines get an icon.
		for (int i = 0; i < 8; i++) {
			g.drawRegion(
					images[0], i * 12, 0, 12, 12,
					0, 10, 10 + 20 * i, Graphics.TOP | Graphics.LEFT);

		}

	}

}
